/*
 * Builds the avatar list by zipping three parallel arrays index by index, so entry i pairs picture
 * i, name i and score i.
 */
package com.obrilio.okey.utils;

import com.obrilio.okey.R;
import com.obrilio.okey.model.Avatar;

import java.util.ArrayList;

/**
 * The twelve avatars: the player's choices and the bots' personas.
 */
public class AvatarsBuilder {

    /**
     * Public so other code can map an avatar index to its drawable; the name and score arrays must
     * keep the same order and length as this one.
     */
    public static int[] avatarIds = {R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3,
            R.drawable.avatar_4, R.drawable.avatar_5, R.drawable.avatar_6, R.drawable.avatar_7,
            R.drawable.avatar_8, R.drawable.avatar_9, R.drawable.avatar_10, R.drawable.avatar_11,
            R.drawable.avatar_12};

    private static final String[] avatarNames = {"Ahmet", "Ay\u015fe", "Mehmet", "Fatma", "Mustafa", "Zeynep",
            "Emre", "Elif", "Hakan", "Selin", "Murat", "Derya"};

    // bot scores, turned into their levels by calculateLevel
    private static final int[] avatarScores = {150, 420, 880, 1350, 2100, 2900, 3600, 4700, 5600, 7200, 8800, 12000};

    /**
     * Returns a new list on each call, so callers may change it without affecting later calls.
     */
    public static ArrayList<Avatar> getAvatars() {
        ArrayList<Avatar> avatars = new ArrayList<>();
        // avatarIds sets the count, so a shorter names or scores array would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < avatarIds.length; i++) {
            Avatar avatar = new Avatar();
            avatar.avatarIds = avatarIds[i];
            avatar.avatarName = avatarNames[i];
            avatar.score = avatarScores[i];
            avatars.add(avatar);
        }
        return avatars;
    }
}
