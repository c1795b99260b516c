package com.obrilio.okey.model;

import java.util.ArrayList;

/**
 * The points of one hand, index = seat.
 */
public class Result {

    public int handCount;
    public ArrayList<Integer> results;
}
