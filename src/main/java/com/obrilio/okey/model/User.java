package com.obrilio.okey.model;

/**
 * One leaderboard entry, read from JSON and the preferences cache by field name.
 */
public class User {

    public String userId;
    public String name;
    public long score;
    public long win;
    public long lose;
    public long rank;
    public int avatarIndex;
}
