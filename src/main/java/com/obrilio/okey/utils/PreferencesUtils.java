/*
 * Wraps one private SharedPreferences file, where each setting has a getter that supplies a
 * default when the key is unset and a setter that writes with apply(). Theme, hand count and
 * velocity are stored as positions in the public arrays here, so the order of those arrays is part
 * of the stored data. Competitor avatars and names are kept in three independent slots.
 */
package com.obrilio.okey.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrilio.okey.R;
import com.obrilio.okey.base.BaseOkeyGame;

/**
 * Game settings kept in preferences, and the tables the settings index.
 */
public class PreferencesUtils {

    /**
     * All settings live in this one file, so renaming it or any key below makes stored values
     * unreadable and brings back the defaults.
     */
    private static final String PREFS_NAME = "game_settings";

    private static final String SOUND_EFFECT = "sound_effect";
    private static final String VIBRATION = "vibration";
    private static final String KATLAMALI = "katlamali";
    private static final String AUTO_SORT = "auto_sort";
    private static final String THEME = "theme";
    private static final String HAND_COUNT = "hand_count";
    private static final String GAME_VELOCITY = "game_velocity";
    private static final String FIRST_COMP_AVATAR = "first_comp_avatar";
    private static final String SECOND_COMP_AVATAR = "second_comp_avatar";
    private static final String THIRD_COMP_AVATAR = "third_comp_avatar";
    private static final String FIRST_COMP_NAME = "first_comp_name";
    private static final String SECOND_COMP_NAME = "second_comp_name";
    private static final String THIRD_COMP_NAME = "third_comp_name";

    // index = stored theme: blue 0, green 1, red 2, purple 3, yellow 4
    public static int[] themeImageResArray = {R.drawable.theme_bg_blue, R.drawable.theme_bg_green,
            R.drawable.theme_bg_red, R.drawable.theme_bg_purple, R.drawable.theme_bg_yellow};

    /**
     * Kept in the same order as themeImageResArray, so one stored theme index selects both the
     * background and the table image.
     */
    public static int[] tableThemeImageResArray = {R.drawable.table_blue, R.drawable.table_green,
            R.drawable.table_red, R.drawable.table_purple, R.drawable.table_yellow};

    /**
     * Labels for the hand-count choice: entry i shows gameHandCountsIntArray[i], so the two arrays
     * must change together.
     */
    public static String[] gameHandCountsArray = {"1 EL", "3 EL", "5 EL", "7 EL", "9 EL", "11 EL"};

    public static int[] gameHandCountsIntArray = {1, 3, 5, 7, 9, 11};

    /**
     * The stored value is an index, and 5 selects the last entry of both hand-count arrays.
     */
    private static final int DEFAULT_HAND_COUNT = 5; // 11 hands

    /**
     * Labels for the three speeds, in the same order as gameVelocityValueArray.
     */
    public static String[] gameVelocityArray = {"YAVA\u015e", "NORMAL", "HIZLI"};

    private static final float[] gameVelocityValueArray = {BaseOkeyGame.SLOW, BaseOkeyGame.NORMAL, BaseOkeyGame.FAST};

    /**
     * Index 1 is the middle entry of both velocity arrays.
     */
    private static final int DEFAULT_GAME_VELOCITY = 1;

    /**
     * Looked up on every call instead of cached, so any Context works and no static reference to
     * it is held.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Unset keys fall back to the second argument: sound and auto sort start on, while vibration
     * and katlamalı start off.
     */
    public static boolean getPreferredSoundEffect(Context context) {
        return prefs(context).getBoolean(SOUND_EFFECT, true);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so an
     * immediate get already sees the new value.
     */
    public static void setPreferredSoundEffect(Context context, boolean value) {
        prefs(context).edit().putBoolean(SOUND_EFFECT, value).apply();
    }

    public static boolean getPreferredVibration(Context context) {
        return prefs(context).getBoolean(VIBRATION, false);
    }

    public static void setPreferredVibration(Context context, boolean value) {
        prefs(context).edit().putBoolean(VIBRATION, value).apply();
    }

    public static boolean getPreferredKatlamalı(Context context) {
        return prefs(context).getBoolean(KATLAMALI, false);
    }

    public static void setPreferredKatlamalı(Context context, boolean value) {
        prefs(context).edit().putBoolean(KATLAMALI, value).apply();
    }

    public static boolean getPreferredAutoSort(Context context) {
        return prefs(context).getBoolean(AUTO_SORT, true);
    }

    public static void setPreferredAutoSort(Context context, boolean value) {
        prefs(context).edit().putBoolean(AUTO_SORT, value).apply();
    }

    /**
     * Returns the theme index exactly as stored, defaulting to 0, so callers that index the theme
     * arrays rely on setters having written a value in 0..4.
     */
    public static int getPreferredTheme(Context context) {
        return prefs(context).getInt(THEME, 0);
    }

    public static void setPreferredTheme(Context context, int theme) {
        prefs(context).edit().putInt(THEME, theme).apply();
    }

    /**
     * Index into gameHandCountsArray and gameHandCountsIntArray.
     */
    public static int getPreferredHandCount(Context context) {
        return prefs(context).getInt(HAND_COUNT, DEFAULT_HAND_COUNT);
    }

    /**
     * index is a position in the hand-count arrays, not the number of hands.
     */
    public static void setPreferredHandCount(Context context, int index) {
        prefs(context).edit().putInt(HAND_COUNT, index).apply();
    }

    /**
     * Index into gameVelocityArray.
     */
    public static int getPreferredGameVelocity(Context context) {
        return prefs(context).getInt(GAME_VELOCITY, DEFAULT_GAME_VELOCITY);
    }

    public static void setPreferredGameVelocity(Context context, int index) {
        prefs(context).edit().putInt(GAME_VELOCITY, index).apply();
    }

    /**
     * Multiplier of every delay and animation time: bigger is slower.
     */
    public static float getPreferredGameVelocityValue(Context context) {
        // Maps the stored index through gameVelocityValueArray; the default 1 yields
        // BaseOkeyGame.NORMAL, and an index outside 0..2 throws ArrayIndexOutOfBoundsException.
        return gameVelocityValueArray[getPreferredGameVelocity(context)];
    }

    /**
     * All three competitor avatar slots default to index 0 when unset.
     */
    public static int getPreferredFirstCompAvatar(Context context) {
        return prefs(context).getInt(FIRST_COMP_AVATAR, 0);
    }

    public static void setPreferredFirstCompAvatar(Context context, int index) {
        prefs(context).edit().putInt(FIRST_COMP_AVATAR, index).apply();
    }

    public static int getPreferredSecondCompAvatar(Context context) {
        return prefs(context).getInt(SECOND_COMP_AVATAR, 0);
    }

    public static void setPreferredSecondCompAvatar(Context context, int index) {
        prefs(context).edit().putInt(SECOND_COMP_AVATAR, index).apply();
    }

    public static int getPreferredThirdCompAvatar(Context context) {
        return prefs(context).getInt(THIRD_COMP_AVATAR, 0);
    }

    public static void setPreferredThirdCompAvatar(Context context, int index) {
        prefs(context).edit().putInt(THIRD_COMP_AVATAR, index).apply();
    }

    /**
     * Names default to the empty string, so callers get a non-null value before any name is saved.
     */
    public static String getPreferredFirstCompName(Context context) {
        return prefs(context).getString(FIRST_COMP_NAME, "");
    }

    public static void setPreferredFirstCompName(Context context, String name) {
        prefs(context).edit().putString(FIRST_COMP_NAME, name).apply();
    }

    public static String getPreferredSecondCompName(Context context) {
        return prefs(context).getString(SECOND_COMP_NAME, "");
    }

    public static void setPreferredSecondCompName(Context context, String name) {
        prefs(context).edit().putString(SECOND_COMP_NAME, name).apply();
    }

    public static String getPreferredThirdCompName(Context context) {
        return prefs(context).getString(THIRD_COMP_NAME, "");
    }

    /**
     * Each competitor slot has its own keys, so the three slots are read and written
     * independently.
     */
    public static void setPreferredThirdCompName(Context context, String name) {
        prefs(context).edit().putString(THIRD_COMP_NAME, name).apply();
    }
}
