/*
 * Plain holder of a player's score and their win, loss and game counts.
 */
package com.obrilio.okey.model;

public class Scores {

    public long score;
    public long win;
    public long lose;
    public long totalPlayedCount;
}
