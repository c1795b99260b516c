package com.obrilio.okey.model;

/**
 * One tile. The same object travels through hand, sections and views, so stones are compared by
 * identity or by CompareUtils, never by equals.
 */
public class StoneModel {

    public static final int BLACK = 0;
    public static final int RED = 1;

    public int number;
    public int color;
    public int row;
    public int secondRow;
    public int imageRes;
    public int smallImageRes;
    public boolean isJoker;
    public boolean isFakeJoker;
    // discard score set by StoneValueGenerator; the lowest is dropped first
    public int value;
}
