/*
 * Static accessors that keep the player's profile, local scores, tip flags, rating and start
 * counters, ad settings and a cached leaderboard in one private SharedPreferences file. Every call
 * looks the file up through prefs, and every setter commits with apply(), so later reads in the
 * same process see a new value at once while the disk write finishes in the background. Getters
 * return a fixed default when a key is absent. The defaults differ by key, so check each one
 * before relying on it. No instance is kept, so any Context that reaches the application's
 * preferences can be passed.
 */
package com.obrilio.okey.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrilio.okey.model.Scores;
import com.obrilio.okey.model.User;

import java.util.ArrayList;

/**
 * Profile and state of the player, kept in one preferences file.
 */
public class ProfileInfoSharedPreferences {

    /**
     * Name of the preferences file; changing it leaves every value stored under the old name
     * unread.
     */
    private static final String PREFS_NAME = "profile_info";

    /**
     * Each constant is the key under which a value is stored; renaming a key makes the getters
     * fall back to their defaults for existing installs.
     */
    private static final String UID = "uid";
    private static final String IS_LOGIN = "is_login";
    private static final String PROFILE_NAME = "profile_name";
    private static final String PROFILE_IMAGE_URL = "profile_image_url";
    private static final String PROFILE_RANK = "profile_rank";
    private static final String PROFILE_LOCAL_NAME = "profile_local_name";
    private static final String PROFILE_LOCAL_RANK = "profile_local_rank";
    private static final String PROFILE_LEVEL = "profile_level";
    private static final String PROFILE_LEVEL_PERCENT = "profile_level_percent";
    private static final String AVATAR_INDEX = "avatar_index";
    private static final String LEADERBOARDS_DATA = "leaderboards_data";
    private static final String RANK_UPDATE_HOUR = "rank_update_hour";
    private static final String STRIKE_COUNT = "strike_count";
    private static final String AVATAR_TIPS_SHOWN = "avatar_tips_shown";
    private static final String OKEY_TIPS_SHOWN = "okey_tips_shown";
    private static final String PROCESS_STONES_TIP_SHOWN = "process_stones_tip_shown";
    private static final String RATE_POPUP_SHOWN = "rate_popup_shown";
    private static final String REWARDED_RATE_POSITIVE_CLICKED = "rewarded_rate_positive_clicked";
    private static final String REWARDED_RATE_NEGATIVE_CLICK_COUNT = "rewarded_rate_negative_click_count";
    private static final String APP_START_COUNT_FOR_REWARDED_RATE = "app_start_count_for_rewarded_rate";
    private static final String APP_START_COUNT = "app_start_count";
    private static final String SHOW_OKEY_DOWNLOAD_BUTTON = "show_okey_download_button";
    private static final String SHOW_REWARDED_VIDEO_BUTTON = "show_rewarded_video_button";
    private static final String AD_SHOW_HAND_COUNT = "ad_show_hand_count";
    private static final String AD_COUNT_IN_SESSION = "ad_count_in_session";
    private static final String REJECT_SIGN_IN = "reject_sign_in";
    private static final String LOCAL_SCORE = "local_score";
    private static final String LOCAL_WIN = "local_win";
    private static final String LOCAL_LOSE = "local_lose";

    /**
     * Resolves the file by name on each call; Android keeps one SharedPreferences instance per
     * name, so these repeated lookups all share the same in-memory map.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getUid(Context context) {
        // The default is null rather than "", so a caller can tell an id that was never stored
        // from one that was.
        return prefs(context).getString(UID, null);
    }

    public static void setUid(Context context, String uid) {
        prefs(context).edit().putString(UID, uid).apply();
    }

    public static boolean isLogin(Context context) {
        return prefs(context).getBoolean(IS_LOGIN, false);
    }

    public static void setIsLogin(Context context, boolean isLogin) {
        prefs(context).edit().putBoolean(IS_LOGIN, isLogin).apply();
    }

    public static String getProfileName(Context context) {
        // Returns "" when nothing is stored, so a caller can use the result without a null check.
        return prefs(context).getString(PROFILE_NAME, "");
    }

    public static void setProfileName(Context context, String name) {
        prefs(context).edit().putString(PROFILE_NAME, name).apply();
    }

    public static String getProfileImageUrl(Context context) {
        return prefs(context).getString(PROFILE_IMAGE_URL, "");
    }

    public static void setProfileImageUrl(Context context, String url) {
        prefs(context).edit().putString(PROFILE_IMAGE_URL, url).apply();
    }

    public static long getProfileRank(Context context) {
        return prefs(context).getLong(PROFILE_RANK, 0);
    }

    public static void setProfileRank(Context context, long rank) {
        prefs(context).edit().putLong(PROFILE_RANK, rank).apply();
    }

    /**
     * Never null: callers compare the result with equals.
     */
    public static String getProfileLocalName(Context context) {
        return prefs(context).getString(PROFILE_LOCAL_NAME, "");
    }

    public static void setProfileLocalName(Context context, String name) {
        // Passing null removes the key, after which getProfileLocalName returns "" again.
        prefs(context).edit().putString(PROFILE_LOCAL_NAME, name).apply();
    }

    public static long getProfileLocalRank(Context context) {
        // Defaults to 0 when no local rank has been stored; the menu test stores 42 here and
        // expects the ranking view to show "42".
        return prefs(context).getLong(PROFILE_LOCAL_RANK, 0);
    }

    public static void setProfileLocalRank(Context context, long rank) {
        prefs(context).edit().putLong(PROFILE_LOCAL_RANK, rank).apply();
    }

    public static int getProfileLevel(Context context) {
        return prefs(context).getInt(PROFILE_LEVEL, 0);
    }

    public static void setProfileLevel(Context context, int level) {
        prefs(context).edit().putInt(PROFILE_LEVEL, level).apply();
    }

    /**
     * Progress on a 0-100 scale.
     */
    public static float getProfileLevelPercent(Context context) {
        return prefs(context).getFloat(PROFILE_LEVEL_PERCENT, 0f);
    }

    public static void setProfileLevelPercent(Context context, float percent) {
        // Stores the value unchecked; nothing here clamps it to the range given on the getter.
        prefs(context).edit().putFloat(PROFILE_LEVEL_PERCENT, percent).apply();
    }

    public static int getAvatarIndex(Context context) {
        return prefs(context).getInt(AVATAR_INDEX, 0);
    }

    public static void setAvatarIndex(Context context, int avatarIndex) {
        prefs(context).edit().putInt(AVATAR_INDEX, avatarIndex).apply();
    }

    /**
     * Cached leaderboard list, null when nothing is stored.
     */
    public static ArrayList<User> getLeaderboardsData(Context context) {
        // A null string means either nothing was ever cached or setLeaderboardsData was given
        // null.
        String json = prefs(context).getString(LEADERBOARDS_DATA, null);
        if (json == null) {
            return null;
        }
        // The anonymous TypeToken subclass carries the full generic type, so Gson builds User
        // elements rather than generic maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<User>>() {
        }.getType());
    }

    public static void setLeaderboardsData(Context context, ArrayList<User> users) {
        // A null list is stored as null, which removes the key, so getLeaderboardsData returns
        // null again; any other list is saved as Gson JSON text.
        prefs(context).edit().putString(LEADERBOARDS_DATA, users == null ? null : new Gson().toJson(users)).apply();
    }

    /**
     * Epoch millis until which the cached leaderboard is used.
     */
    public static long getRankUpdateHour(Context context) {
        // 0 when never set, which is earlier than any current epoch time.
        return prefs(context).getLong(RANK_UPDATE_HOUR, 0);
    }

    public static void setRankUpdateHour(Context context, long time) {
        prefs(context).edit().putLong(RANK_UPDATE_HOUR, time).apply();
    }

    public static int getStrikeCount(Context context) {
        // Counts first places in a row; the hand test shows a win raising it from 2 to 3 and a
        // loss setting it back to 0.
        return prefs(context).getInt(STRIKE_COUNT, 0);
    }

    public static void setStrikeCount(Context context, int strikeCount) {
        prefs(context).edit().putInt(STRIKE_COUNT, strikeCount).apply();
    }

    public static boolean isAvatarTipsShown(Context context) {
        return prefs(context).getBoolean(AVATAR_TIPS_SHOWN, false);
    }

    public static void setIsAvatarTipsShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(AVATAR_TIPS_SHOWN, shown).apply();
    }

    public static boolean isOkeyTipsShown(Context context) {
        return prefs(context).getBoolean(OKEY_TIPS_SHOWN, false);
    }

    public static void setIsOkeyTipsShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(OKEY_TIPS_SHOWN, shown).apply();
    }

    public static boolean isProcessStonesTipShown(Context context) {
        return prefs(context).getBoolean(PROCESS_STONES_TIP_SHOWN, false);
    }

    public static void setProcessStonesTipShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(PROCESS_STONES_TIP_SHOWN, shown).apply();
    }

    public static boolean getIsRatePopupShown(Context context) {
        return prefs(context).getBoolean(RATE_POPUP_SHOWN, false);
    }

    public static void setIsRatePopupShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(RATE_POPUP_SHOWN, shown).apply();
    }

    public static boolean getIsRewardedRatePopupPositiveButtonClicked(Context context) {
        return prefs(context).getBoolean(REWARDED_RATE_POSITIVE_CLICKED, false);
    }

    public static void setIsRewardedRatePopupPositiveButtonClicked(Context context, boolean clicked) {
        prefs(context).edit().putBoolean(REWARDED_RATE_POSITIVE_CLICKED, clicked).apply();
    }

    public static int getRewardedRatePopupNegativeButtonClickCount(Context context) {
        return prefs(context).getInt(REWARDED_RATE_NEGATIVE_CLICK_COUNT, 0);
    }

    public static void setRewardedRatePopupNegativeButtonClickCount(Context context, int count) {
        prefs(context).edit().putInt(REWARDED_RATE_NEGATIVE_CLICK_COUNT, count).apply();
    }

    public static int getAppStartCountForRewardedRateApp(Context context) {
        return prefs(context).getInt(APP_START_COUNT_FOR_REWARDED_RATE, 0);
    }

    public static void setAppStartCountForRewardedRateApp(Context context, int count) {
        prefs(context).edit().putInt(APP_START_COUNT_FOR_REWARDED_RATE, count).apply();
    }

    public static int getAppStartCount(Context context) {
        return prefs(context).getInt(APP_START_COUNT, 0);
    }

    public static void increaseAppStartCount(Context context) {
        // Reads the current count and writes one more, so the first call on a fresh file stores 1;
        // the menu test expects the count to equal the number of application starts.
        prefs(context).edit().putInt(APP_START_COUNT, getAppStartCount(context) + 1).apply();
    }

    /**
     * Remote flags: read from preferences, nothing in the app writes them.
     */
    public static int getShowOkeyDownloadButton(Context context) {
        return prefs(context).getInt(SHOW_OKEY_DOWNLOAD_BUTTON, 0);
    }

    public static int getShowRewardedVideoButton(Context context) {
        // Defaults to 1, unlike the neighbouring flags, so the rewarded video button setting
        // counts as on until a value is stored.
        return prefs(context).getInt(SHOW_REWARDED_VIDEO_BUTTON, 1);
    }

    public static int getAdShowHandCount(Context context) {
        return prefs(context).getInt(AD_SHOW_HAND_COUNT, 0);
    }

    public static int getAdCountInSession(Context context) {
        // Defaults to 3 when no value has been stored.
        return prefs(context).getInt(AD_COUNT_IN_SESSION, 3);
    }

    public static void setRejectSignIn(Context context, boolean reject) {
        prefs(context).edit().putBoolean(REJECT_SIGN_IN, reject).apply();
    }

    /**
     * Scores of the player who is not signed in with Google.
     */
    public static Scores getLocalScores(Context context) {
        Scores scores = new Scores();
        // Each field is read with its own default of 0, so a fresh install gets an all-zero score.
        scores.score = prefs(context).getLong(LOCAL_SCORE, 0);
        scores.win = prefs(context).getLong(LOCAL_WIN, 0);
        scores.lose = prefs(context).getLong(LOCAL_LOSE, 0);
        // The played count is not stored; it is rebuilt on every read, e.g. 7 wins and 3 losses
        // give 10.
        scores.totalPlayedCount = scores.win + scores.lose;
        return scores;
    }

    public static void setLocalScores(Context context, Scores scores) {
        // Writes score, win and lose in one apply(); totalPlayedCount is left out because the
        // getter derives it. scores must not be null.
        prefs(context).edit().putLong(LOCAL_SCORE, scores.score).putLong(LOCAL_WIN, scores.win)
                .putLong(LOCAL_LOSE, scores.lose).apply();
    }

    /**
     * Clears only what came from Google; the local name, avatar and scores stay.
     */
    public static void clearAllUserData(Context context) {
        // Removed keys fall back to their getter defaults (not logged in, empty name and URL,
        // rank, level and percent 0). The uid, local rank, cached leaderboard, counters and tip
        // flags are also kept.
        prefs(context).edit().remove(IS_LOGIN).remove(PROFILE_NAME).remove(PROFILE_IMAGE_URL)
                .remove(PROFILE_RANK).remove(PROFILE_LEVEL).remove(PROFILE_LEVEL_PERCENT).apply();
    }
}
