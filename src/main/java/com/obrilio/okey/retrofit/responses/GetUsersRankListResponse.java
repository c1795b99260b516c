package com.obrilio.okey.retrofit.responses;

import com.obrilio.okey.model.User;

import java.util.ArrayList;

/**
 * index: the player's 1-based rank, 0 when unknown. userList: the top ten, then the players
 * around the player.
 */
public class GetUsersRankListResponse {

    public int index;

    public ArrayList<User> userList;
}
