/*
 * Base of the game screens. onCreate builds a Retrofit client whose callbacks run on the main
 * thread. onStart reads the last Google account, sets or clears the Play Games clients, and only
 * then calls the subclass's onConnected or onDisconnected. Score and win/loss changes go into the
 * Scores held by OkeyApplication and then either to Play Games (signed in) or to preferences and
 * the player's Firebase node under users/uid (not signed in). backgroundInit fills a SoundPool off
 * the UI thread and publishes it through a volatile field for the play methods; static helpers
 * show toasts and popups and compute levels.
 */
package com.obrilio.okey.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.R;
import com.obrilio.okey.components.OkeyAlertDialog;
import com.obrilio.okey.model.Level;
import com.obrilio.okey.model.Scores;
import com.obrilio.okey.model.User;
import com.obrilio.okey.utils.ProfileInfoSharedPreferences;

import java.util.ArrayList;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the game screens: Google sign-in and Play Games, the local player's store, sounds and
 * the shared popups.
 */
public abstract class BaseGameActivity extends ComponentActivity {

    /**
     * Request code used to start the sign-in activity; onActivityResult only handles results that
     * carry this code.
     */
    public static final int RC_SIGN_IN = 9001;

    /**
     * Point unit of the level curve: level L spans LEVEL_STEP * L points.
     */
    private static final long LEVEL_STEP = 100;

    /**
     * Firebase node that holds one child per player, keyed by the uid from OkeyApplication.
     */
    private static final String USERS = "users";

    /**
     * These four clients are non-null only after setGoogleClients. Each call through them checks
     * for null first, and isGoogleConnected also needs playersClient.
     */
    protected PlayersClient playersClient;
    protected LeaderboardsClient leaderboardsClient;
    protected AchievementsClient achievementsClient;
    protected EventsClient eventsClient;

    protected MaxRewardedAd rewardedAd;
    protected MaxInterstitialAd interstitialAd;

    /**
     * Reference to the users node. It is set by initializeFireBaseStore, or lazily by
     * saveLocalScores if that method runs first.
     */
    protected DatabaseReference userDatabase;
    protected Retrofit retrofit;

    protected FrameLayout rootFL;

    protected long rank;
    /**
     * Set by the subclass; revealLevelAchievements returns early while it is null.
     */
    protected Level currentLevel;
    /**
     * Copies of the fields of the application's Scores, refreshed after each change so subclasses
     * can read them without the application object.
     */
    protected long winCount, loseCount, scoreCount;

    /**
     * Volatile because backgroundInit writes these fields on a worker thread and the play methods
     * read them on the UI thread. playSound skips a null pool and an id of 0, which is the default
     * until loading finishes.
     */
    private volatile SoundPool soundPool;
    private volatile int botMoveSoundId, botDrawSoundId, touchSoundId;

    public abstract void onConnected(GoogleSignInAccount googleSignInAccount);

    public abstract void onDisconnected();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // callbacks are posted to the main thread, whatever thread the call ends on
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // With mainHandler::post as the callback executor, rank service responses can update views
        // directly.
        retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.rank_service_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }

    /**
     * Silent sign-in: runs after the subclass's onCreate, so its views exist.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            setGoogleClients(account);
            // The clients are set before onConnected, so the subclass can use them inside that
            // callback.
            onConnected(account);
        } else {
            clearGoogleClients();
            // Clearing the clients first means isGoogleConnected is already false when
            // onDisconnected runs.
            onDisconnected();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive flags are applied again on resume and on each focus gain, because the system
        // can clear them while the window is not in front.
        hideSystemUI();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Sets the games clients for a successful sign-in; the subclass calls onConnected itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled sign-ins and other request codes are ignored, so the scores are reset only for
        // a real sign-in.
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws on a failed task, so isSuccessful is checked first.
            if (task.isSuccessful() && task.getResult() != null) {
                setGoogleClients(task.getResult());
                // a new Google player's scores come from Play Games
                ((OkeyApplication) getApplication()).setScores(new Scores());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the pool after release makes later playSound calls do nothing instead of using a
        // released pool.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    private void setGoogleClients(GoogleSignInAccount account) {
        playersClient = Games.getPlayersClient(this, account);
        leaderboardsClient = Games.getLeaderboardsClient(this, account);
        achievementsClient = Games.getAchievementsClient(this, account);
        eventsClient = Games.getEventsClient(this, account);
    }

    private void clearGoogleClients() {
        playersClient = null;
        leaderboardsClient = null;
        achievementsClient = null;
        eventsClient = null;
    }

    protected void startSignIn() {
        try {
            startActivityForResult(GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent(), RC_SIGN_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isGoogleConnected() {
        // Both checks are needed because the client fields can outlive an account that was signed
        // out through another path.
        return playersClient != null && GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    protected void disconnectGoogleClient() {
        // The clients are cleared before signOut so that isGoogleConnected turns false at once,
        // even while sign-out is still running.
        clearGoogleClients();
        try {
            GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Store of the player who is not signed in with Google: loads the local scores and mirrors the
     * profile to the user's node.
     */
    protected void initializeFireBaseStore() {
        OkeyApplication app = (OkeyApplication) getApplication();
        Scores scores = ProfileInfoSharedPreferences.getLocalScores(this);
        app.setScores(scores);
        scoreCount = scores.score;
        winCount = scores.win;
        loseCount = scores.lose;

        try {
            // A Firebase failure is caught and printed. The scores are still set on the
            // application and saved to preferences below.
            userDatabase = FirebaseDatabase.getInstance().getReference(USERS);
            DatabaseReference user = userDatabase.child(app.getUid());
            user.child("name").setValue(ProfileInfoSharedPreferences.getProfileLocalName(this));
            user.child("avatarIndex").setValue(ProfileInfoSharedPreferences.getAvatarIndex(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Writes the loaded scores back, so the player's node gets score, win, lose and
        // lastUpdateTime before the first game.
        saveLocalScores(scores);
    }

    /**
     * Keeps the local scores in preferences and in the user's node.
     */
    private void saveLocalScores(Scores scores) {
        // Preferences are written first, so the local copy is kept even if the Firebase write
        // throws.
        ProfileInfoSharedPreferences.setLocalScores(this, scores);
        try {
            if (userDatabase == null) {
                userDatabase = FirebaseDatabase.getInstance().getReference(USERS);
            }
            DatabaseReference user = userDatabase.child(((OkeyApplication) getApplication()).getUid());
            user.child("score").setValue(scores.score);
            user.child("win").setValue(scores.win);
            user.child("lose").setValue(scores.lose);
            user.child("lastUpdateTime").setValue(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPlayerPoint(long points) {
        Scores scores = ((OkeyApplication) getApplication()).getScores();
        // Points add onto the stored total; for example, 250 plus 40 gives 290, and a negative
        // value lowers it.
        scores.score += points;
        ((OkeyApplication) getApplication()).setScores(scores);
        scoreCount = scores.score;

        // A Google player's total goes only to the leaderboard. Otherwise the total is saved to
        // preferences and Firebase.
        if (isGoogleConnected() && leaderboardsClient != null) {
            leaderboardsClient.submitScore(getString(R.string.score_leaderboard), scores.score);
        } else {
            saveLocalScores(scores);
        }
    }

    public void incrementPlayerEvent(String eventId) {
        Scores scores = ((OkeyApplication) getApplication()).getScores();
        // Any other event id changes neither count, but is still sent to Play Games when signed
        // in.
        if (eventId.equals(getString(R.string.won_event))) {
            scores.win++;
        } else if (eventId.equals(getString(R.string.lost_event))) {
            scores.lose++;
        }
        // totalPlayedCount is rebuilt from wins and losses each time, so it always matches their
        // sum.
        scores.totalPlayedCount = scores.win + scores.lose;
        ((OkeyApplication) getApplication()).setScores(scores);
        winCount = scores.win;
        loseCount = scores.lose;

        if (isGoogleConnected() && eventsClient != null) {
            eventsClient.increment(eventId, 1);
        } else {
            saveLocalScores(scores);
        }
    }

    public void unlockAchievement(String id) {
        if (isGoogleConnected() && achievementsClient != null) {
            achievementsClient.unlock(id);
        }
    }

    /**
     * value is the achievement's worth as set on Play Games; it gives no game points.
     */
    public void unlockAchievement(String id, int value) {
        unlockAchievement(id);
    }

    public void incrementAchievement(String id, int value) {
        if (isGoogleConnected() && achievementsClient != null) {
            achievementsClient.increment(id, value);
        }
    }

    public void revealBonusAchievements() {
        if (isGoogleConnected() && achievementsClient != null) {
            achievementsClient.reveal(getString(R.string.strike_3));
            achievementsClient.reveal(getString(R.string.strike_5));
            achievementsClient.reveal(getString(R.string.strike_10));
        }
    }

    /**
     * Unlocks the achievement of each level reached.
     */
    protected void revealLevelAchievements() {
        if (currentLevel == null || !isGoogleConnected() || achievementsClient == null) {
            return;
        }
        String[] ids = getResources().getStringArray(R.array.level_achievements);
        // Level 3 unlocks ids 0 to 2; the array length caps the loop if the level goes past the
        // listed achievements.
        for (int i = 0; i < currentLevel.level && i < ids.length; i++) {
            achievementsClient.unlock(ids[i]);
        }
    }

    protected void setPlayerWinCount(long winCount) {
        this.winCount = winCount;
    }

    /**
     * Runs off the UI thread: loads the sound effects.
     */
    protected void backgroundInit(Context context) {
        // At most three sounds play at once, with game audio usage.
        SoundPool pool = new SoundPool.Builder().setMaxStreams(3)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                .build();
        botMoveSoundId = pool.load(context, R.raw.bot_move, 1);
        botDrawSoundId = pool.load(context, R.raw.bot_draw, 1);
        touchSoundId = pool.load(context, R.raw.touch, 1);
        // The pool is published only after all three loads have been queued, so the play methods
        // never see a partly set up pool.
        soundPool = pool;
    }

    protected void maybeLoadInterstitialAd() {
        // Loads an ad only while this session's shown count, raised through increaseAdShowCount,
        // is below the limit stored in preferences.
        if (interstitialAd != null && ((OkeyApplication) getApplication()).getAdShowCount()
                < ProfileInfoSharedPreferences.getAdCountInSession(this)) {
            interstitialAd.loadAd();
        }
    }

    public void playBotMoveSound() {
        playSound(botMoveSoundId);
    }

    public void playBotDrawSound() {
        playSound(botDrawSoundId);
    }

    public void playTouchSound() {
        playSound(touchSoundId);
    }

    private void playSound(int soundId) {
        SoundPool pool = soundPool;
        if (pool != null && soundId != 0) {
            pool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    /**
     * The server list with the local player's own entry, refreshed from the local profile.
     */
    protected ArrayList<User> withLocalUser(ArrayList<User> users) {
        // A null input gives a new list; any other list is changed in place and returned.
        ArrayList<User> list = users == null ? new ArrayList<User>() : users;
        OkeyApplication app = (OkeyApplication) getApplication();
        String uid = app.getUid();

        User localUser = null;
        for (User user : list) {
            if (user != null && user.userId != null && user.userId.equals(uid)) {
                localUser = user;
                break;
            }
        }
        // If the player is missing from the server list, an entry is appended at the end with the
        // rank stored in preferences.
        if (localUser == null) {
            localUser = new User();
            localUser.userId = uid;
            localUser.rank = ProfileInfoSharedPreferences.getProfileLocalRank(this);
            list.add(localUser);
        }

        // Profile and score fields are overwritten even on an entry the server returned, so the
        // player's row always shows the local values.
        Scores scores = app.getScores();
        localUser.name = ProfileInfoSharedPreferences.getProfileLocalName(this);
        localUser.avatarIndex = ProfileInfoSharedPreferences.getAvatarIndex(this);
        localUser.score = scores.score;
        localUser.win = scores.win;
        localUser.lose = scores.lose;
        return list;
    }

    /**
     * duration 0 short, 1 and 2 (tips and info) long.
     */
    public static void showToast(final Context ctx, final String msg, final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            }
        };
        // A toast must be created on the main thread, so calls from other threads are posted
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * Notification popup whose positive button opens actionLink. A size of 0 falls back to the
     * screen size in OkeyAlertDialog.
     */
    public static void showActionPopup(final Activity activity, String title, String body, final String actionLink,
                                       String positiveButtonText, int width, int height) {
        try {
            new OkeyAlertDialog(activity, title, body, new OkeyAlertDialog.OnPositiveButtonListener() {
                @Override
                public void click() {
                    try {
                        // A link that no activity can open throws here; the exception is caught so
                        // the dialog has already closed without crashing.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionLink)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, positiveButtonText, null, activity.getString(R.string.close), width, height).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notification popup with one button that closes it.
     */
    public static void showInfoPopup(Activity activity, String title, String body) {
        int width = 0;
        int height = 0;
        // In landscape the larger side of the root layout is the width. The size stays 0 when
        // rootFL is null or not yet laid out, and FullScreenDialog then uses the screen size.
        if (activity instanceof BaseGameActivity && ((BaseGameActivity) activity).rootFL != null) {
            width = Math.max(((BaseGameActivity) activity).rootFL.getWidth(), ((BaseGameActivity) activity).rootFL.getHeight());
            height = Math.min(((BaseGameActivity) activity).rootFL.getWidth(), ((BaseGameActivity) activity).rootFL.getHeight());
        }
        try {
            new OkeyAlertDialog(activity, title, body, null, activity.getString(R.string.ok), null, null,
                    width, height).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Level L starts at 50*L*(L-1) points and needs 100*L more; rate is the 0..1 share done.
     */
    public static Level calculateLevel(long score) {
        Level level = new Level();
        // Negative scores count as 0, which gives level 1 at rate 0.
        long points = Math.max(score, 0);
        int lvl = 1;
        // Raises the level while the score reaches the next level's start. For 250 points: 250 is
        // at least 100, so level 2; 250 is below 300, so it stops at level 2.
        while (points >= LEVEL_STEP * (lvl + 1) * lvl / 2) {
            lvl++;
        }
        long levelStart = LEVEL_STEP * lvl * (lvl - 1) / 2;
        level.level = lvl;
        // Continuing the example, level 2 starts at 100, so the rate is (250 - 100) / 200 = 0.75;
        // the cap keeps the rate at 1 or below.
        level.rate = Math.min(1f, (float) (points - levelStart) / (LEVEL_STEP * lvl));
        return level;
    }

    public static String setLevel(Context ctx, int level) {
        // Puts the level number into the level_format string resource.
        return String.format(ctx.getString(R.string.level_format), level);
    }
}
