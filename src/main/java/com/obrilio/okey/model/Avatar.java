package com.obrilio.okey.model;

/**
 * A competitor persona; avatarIds is the picture's drawable id.
 */
public class Avatar {

    public int avatarIds;
    public String avatarName;
    public int score;
}
