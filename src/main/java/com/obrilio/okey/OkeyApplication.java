package com.obrilio.okey;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.obrilio.okey.model.Scores;
import com.obrilio.okey.utils.ProfileInfoSharedPreferences;

import java.util.UUID;

/**
 * Application of the game: holds the current player's scores, the session ad counters and the
 * activity in the foreground.
 */
public class OkeyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private Scores scores;
    private String uid;
    private Activity currentActivity;

    private int adShowCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        // count app starts
        ProfileInfoSharedPreferences.increaseAppStartCount(this);
        ProfileInfoSharedPreferences.setAppStartCountForRewardedRateApp(this,
                ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(this) + 1);

        registerActivityLifecycleCallbacks(this);
    }

    public static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static void infoLog(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, msg);
        }
    }

    /**
     * Id of the player's user node and of the rank query. Made once and kept in preferences.
     */
    public String getUid() {
        if (uid == null) {
            uid = ProfileInfoSharedPreferences.getUid(this);
            if (uid == null || uid.equals("")) {
                uid = UUID.randomUUID().toString();
                ProfileInfoSharedPreferences.setUid(this, uid);
            }
        }
        return uid;
    }

    /**
     * Never null. A Google player's scores come from Play Games, so they start empty; a local
     * player's scores are loaded from preferences.
     */
    public Scores getScores() {
        if (scores == null) {
            if (ProfileInfoSharedPreferences.isLogin(this)) {
                scores = new Scores();
            } else {
                scores = ProfileInfoSharedPreferences.getLocalScores(this);
            }
        }
        return scores;
    }

    public void setScores(Scores scores) {
        this.scores = scores;
    }

    /**
     * Real full-screen size in landscape, so width is the larger side.
     */
    public int getWidth() {
        DisplayMetrics dm = getRealMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    public int getHeight() {
        DisplayMetrics dm = getRealMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    private DisplayMetrics getRealMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The game calls this when an interstitial shows; nothing reads it back, the game keeps its
     * own flag.
     */
    public void setAdShown(boolean adShown) {
    }

    public void increaseAdShowCount() {
        adShowCount++;
    }

    public int getAdShowCount() {
        return adShowCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
