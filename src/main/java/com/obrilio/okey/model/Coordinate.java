/*
 * A mutable x/y pair with public fields that default to zero.
 */
package com.obrilio.okey.model;

public class Coordinate {

    public int x;
    public int y;
}
