package com.obrilio.okey.model;

/**
 * One row of the ranking; level is the display label, score the game's running total.
 */
public class OrderModel {

    public int turn;
    public int avatarIndex;
    public String level;
    public float rate;
    public String name;
    public int score;
}
