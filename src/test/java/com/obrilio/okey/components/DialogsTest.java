/*
 * Drives the app's dialogs through Robolectric the way a user would: building GameMenuActivity
 * from the launcher intent, clicking the views that open each dialog, and reading results from the
 * dialog views, from ProfileInfoSharedPreferences and PreferencesUtils, and from the activities
 * Robolectric records as started. The helpers share one pattern: perform a click, advance the main
 * looper in 100 ms steps with idle, then take ShadowDialog's latest dialog as the one just opened.
 * Game tests reach OkeyActivity through the intent the menu's play button starts, so the game
 * receives the same extras it gets in the app.
 */
package com.obrilio.okey.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.obrilio.okey.GameMenuActivity;
import com.obrilio.okey.OkeyActivity;
import com.obrilio.okey.R;
import com.obrilio.okey.model.Coordinate;
import com.obrilio.okey.model.User;
import com.obrilio.okey.okey.OkeyGame;
import com.obrilio.okey.utils.PreferencesUtils;
import com.obrilio.okey.utils.ProfileInfoSharedPreferences;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The settings, rules, avatar, leaderboard, quit and offer dialogs, opened from the screens that open them in the
 * app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DialogsTest {

    /**
     * Robolectric gives each test a fresh application, so preferences written by one test do not
     * reach the next.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Signing out first means the menu starts with no signed-in Google account.
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        // Robolectric does not install content providers by itself, so Picasso's is set up before
        // any activity is built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // a returning player: the menu tutorial is done
        ProfileInfoSharedPreferences.setIsAvatarTipsShown(app, true);
    }

    @Test
    public void settingsChangeTheStoredPreferences() {
        GameMenuActivity menu = menu();
        Dialog s = open(menu.findViewById(R.id.settingsButton));

        // Each toggle is checked against the value read just before the click, so the test holds
        // whatever the default is.
        boolean sound = PreferencesUtils.getPreferredSoundEffect(app);
        click(s, R.id.soundImg);
        assertEquals(!sound, PreferencesUtils.getPreferredSoundEffect(app));
        // The icon follows the new state: if sound was on, the click turns it off and shows the
        // off drawable.
        assertEquals(sound ? R.drawable.sound_off_button : R.drawable.sound_on_button, imageRes(s, R.id.soundImg));
        boolean vibration = PreferencesUtils.getPreferredVibration(app);
        click(s, R.id.vibrateImg);
        assertEquals(!vibration, PreferencesUtils.getPreferredVibration(app));
        assertEquals(vibration ? R.drawable.vibrate_off_button : R.drawable.vibrate_on_button, imageRes(s, R.id.vibrateImg));

        // The toggle buttons write their checked state straight to the stored preference, with no
        // confirm step.
        click(s, R.id.handOpenToggleBtn);
        assertEquals(((ToggleButton) s.findViewById(R.id.handOpenToggleBtn)).isChecked(), PreferencesUtils.getPreferredKatlamalı(app));
        click(s, R.id.autoSortToggleBtn);
        assertEquals(((ToggleButton) s.findViewById(R.id.autoSortToggleBtn)).isChecked(), PreferencesUtils.getPreferredAutoSort(app));

        // Choosing the red swatch stores theme index 2, gives red the selected background and blue
        // the unselected one.
        click(s, R.id.redSmallImg);
        assertEquals(2, PreferencesUtils.getPreferredTheme(app));
        assertEquals(R.drawable.settings_selection_on_button, backgroundRes(s, R.id.redSmallImg));
        assertEquals(R.drawable.settings_selection_off_button, backgroundRes(s, R.id.blueSmallImg));

        // hand count: pick the last item and confirm; then pick the first and close
        int last = PreferencesUtils.gameHandCountsArray.length - 1;
        // The stored value is the list position, while the settings label shows the array entry at
        // that position.
        pick(open(s.findViewById(R.id.handCountTV)), last, R.id.btnConfirm);
        assertEquals(last, PreferencesUtils.getPreferredHandCount(app));
        assertEquals(PreferencesUtils.gameHandCountsArray[last], text(s, R.id.handCountTV));
        // Close throws away the pick of index 0, so both the stored index and the label still show
        // the last item.
        pick(open(s.findViewById(R.id.handCountTV)), 0, R.id.btnClose);
        assertEquals(last, PreferencesUtils.getPreferredHandCount(app));
        assertEquals(PreferencesUtils.gameHandCountsArray[last], text(s, R.id.handCountTV));

        // Game speed follows the same rule: confirm stores index 2 and relabels, close keeps it.
        pick(open(s.findViewById(R.id.gameVelocityTV)), 2, R.id.btnConfirm);
        assertEquals(2, PreferencesUtils.getPreferredGameVelocity(app));
        assertEquals(PreferencesUtils.gameVelocityArray[2], text(s, R.id.gameVelocityTV));
        pick(open(s.findViewById(R.id.gameVelocityTV)), 0, R.id.btnClose);
        assertEquals(2, PreferencesUtils.getPreferredGameVelocity(app));
    }

    @Test
    public void rulesOpenAndClose() {
        Dialog rules = open(menu().findViewById(R.id.rulesButton));
        assertTrue(rules instanceof RulesDialog);
        // The rules dialog shows the whole rules string resource.
        assertEquals(app.getString(R.string.rules_text), text(rules, R.id.rulesTV));
        click(rules, R.id.btnClose);
        assertFalse(rules.isShowing());
    }

    @Test
    public void avatarAndNameChangeIsSavedAndShownOnTheMenu() {
        GameMenuActivity menu = menu();
        Dialog d = open(menu.findViewById(R.id.editNameImg));
        ((EditText) d.findViewById(R.id.profileNameET)).setText("Deniz");
        // Picking avatar5Img stores avatar index 4; the positive button saves name and avatar and
        // also updates the name label on the menu behind the dialog.
        click(d, R.id.avatar5Img);
        click(d, R.id.btnPositive);
        assertEquals("Deniz", ProfileInfoSharedPreferences.getProfileLocalName(app));
        assertEquals(4, ProfileInfoSharedPreferences.getAvatarIndex(app));
        assertEquals("Deniz", text(menu, R.id.profileNameTV));
    }

    @Test
    public void leaderboardRowOpensThePlayersProfile() {
        ArrayList<User> users = new ArrayList<>();
        users.add(user("first-player", "Ayşe", 1234));
        users.add(user("second-player", "Mert", 900));
        // The cached leaderboard and a rank update time one hour ahead are stored before the menu
        // is built, so the dialog has this data to list.
        ProfileInfoSharedPreferences.setLeaderboardsData(app, users);
        ProfileInfoSharedPreferences.setRankUpdateHour(app, System.currentTimeMillis() + 3600000);

        Dialog board = open(menu().findViewById(R.id.leaderBoardsButton));
        ListView list = (ListView) board.findViewById(R.id.leaderboardsLV);
        assertEquals(3, list.getCount()); // the two players and the local one
        // The players were stored without a rank, yet the profile opened from the first row shows
        // "# 1" along with that player's name and score.
        list.getChildAt(0).performClick();
        idle(2);
        Dialog profile = ShadowDialog.getLatestDialog();
        assertTrue(profile instanceof UserProfileDialog);
        assertEquals("Ayşe", text(profile, R.id.userNameTV));
        assertEquals("1234", text(profile, R.id.userScoreTV));
        assertEquals("# 1", text(profile, R.id.userRankTV));
    }

    @Test
    public void quitDialogOnBackDuringAGameCountsALoss() {
        // A strike count of 2 is stored so the test can see it reset to 0 when the player quits.
        ProfileInfoSharedPreferences.setStrikeCount(app, 2);
        OkeyActivity game = game();
        // A stone is discarded first so the back press falls during a game already under way.
        discardAStone(game);

        // Back opens the quit dialog; the negative button keeps the game running and records no
        // loss.
        game.onBackPressed();
        idle(2);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.quitMessage), text(quit, R.id.messageTV));
        click(quit, R.id.btnNegative);
        assertFalse(game.isFinishing());
        assertEquals(0, ProfileInfoSharedPreferences.getLocalScores(app).lose);

        // A second back press, this time confirmed: the activity finishes, one loss is added to
        // the local scores and the strike count resets to 0.
        game.onBackPressed();
        idle(2);
        click(ShadowDialog.getLatestDialog(), R.id.btnPositive);
        assertTrue(game.isFinishing());
        assertEquals(1, ProfileInfoSharedPreferences.getLocalScores(app).lose);
        assertEquals(0, ProfileInfoSharedPreferences.getStrikeCount(app));
    }

    @Test
    public void downloadOkeyOfferOpensTheStore() {
        // With no remote flag stored, the offer button is hidden.
        assertEquals(View.GONE, menu().findViewById(R.id.yuzbirDownloadButton).getVisibility());
        // the remote flag, under the key its getter reads
        app.getSharedPreferences("profile_info", Context.MODE_PRIVATE).edit().putInt("show_okey_download_button", 1).commit();
        // The flag is stored before a second menu is built, and that menu shows the button.
        GameMenuActivity menu = menu();
        View button = menu.findViewById(R.id.yuzbirDownloadButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Clears the activities recorded so far, so the next one read is the one the offer starts.
        shadowOf(menu).clearNextStartedActivities();
        click(open(button), R.id.btnPositive);
        Intent store = shadowOf(menu).getNextStartedActivity();
        // Accepting the offer starts a view intent for the app's store listing.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.obrilio.okey", store.getDataString());
    }

    @Test
    public void rewardedRateOfferAddsPointsOnAccept() {
        OkeyActivity game = game();
        long score = ProfileInfoSharedPreferences.getLocalScores(app).score;
        shadowOf(game).clearNextStartedActivities();
        // Accepting adds exactly 500 points to the local score, marks the offer as accepted and
        // opens the store listing of another package.
        click(rewardedOffer(game), R.id.btnPositive);
        assertEquals(score + 500, ProfileInfoSharedPreferences.getLocalScores(app).score);
        assertTrue(ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(app));
        assertEquals("market://details?id=com.obrilio.okey.yuzbir", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void rewardedRateOfferCountsDeclines() {
        OkeyActivity game = game();
        // Each decline raises the decline count by one; only the third also sets the
        // positive-clicked flag, and no points are ever added.
        for (int i = 1; i <= 3; i++) {
            click(rewardedOffer(game), R.id.btnNegative);
            assertEquals(i, ProfileInfoSharedPreferences.getRewardedRatePopupNegativeButtonClickCount(app));
            assertEquals(i == 3, ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(app));
            if (i < 3) {
                // After the first and second declines the app start count tied to this offer is 0.
                assertEquals(0, ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(app));
            }
        }
        assertEquals(0, ProfileInfoSharedPreferences.getLocalScores(app).score);
    }

    // ---- helpers

    private GameMenuActivity menu() {
        // Using the launcher intent starts the menu as the home screen would; idle(3) then runs
        // the work it posts to the main looper.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        GameMenuActivity menu = Robolectric.buildActivity(GameMenuActivity.class, launcher).setup().get();
        idle(3);
        return menu;
    }

    /** The game as the menu's play button starts it. */
    private OkeyActivity game() {
        GameMenuActivity menu = menu();
        menu.findViewById(R.id.playButton).performClick();
        // The menu starts the game for a result, and the recorded intent carries the extras the
        // play button set.
        Intent play = shadowOf(menu).getNextStartedActivityForResult().intent;
        OkeyActivity game = Robolectric.buildActivity(OkeyActivity.class, play).setup().get();
        // Thirty idle steps give the game three seconds of looper time to run the work it posts
        // while starting.
        idle(30);
        return game;
    }

    private Dialog rewardedOffer(OkeyActivity game) {
        // The offer is opened directly with an 800 by 480 size, matching the screen configured for
        // this class.
        RateMePopup.showRewarded(game, 800, 480);
        idle(2);
        Dialog offer = ShadowDialog.getLatestDialog();
        // The expected title tells this rewarded offer apart from any other dialog that may be
        // latest.
        assertEquals("500 PUAN KAZAN", text(offer, R.id.titleTV));
        return offer;
    }

    /** Drags a rack stone onto the player's discard spot (section 3). */
    private void discardAStone(OkeyActivity game) {
        // OkeyGame is found by walking the window's view tree, since the test holds no direct
        // reference to it.
        OkeyGame okeyGame = find(game.getWindow().getDecorView(), OkeyGame.class);
        FrameLayout stones = okeyGame.getStonesFL();
        StoneView stone = null;
        // Takes the first stone whose section has type 2, the rack, as the stone to drag.
        for (int i = 0; stone == null && i < stones.getChildCount(); i++) {
            View v = stones.getChildAt(i);
            if (v instanceof StoneView && ((StoneView) v).getSection().getType() == 2) {
                stone = (StoneView) v;
            }
        }
        // The stone's left and top margins are its position in the FrameLayout and serve as the
        // touch-down point.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) stone.getLayoutParams();
        Coordinate target = okeyGame.getSections().get(3).getCoordinate();
        // Down on the stone, move to the discard section's coordinate, then up there, with looper
        // steps between so the drag runs as it does in the app.
        touch(stone, MotionEvent.ACTION_DOWN, lp.leftMargin, lp.topMargin);
        touch(stone, MotionEvent.ACTION_MOVE, target.x, target.y);
        idle(1);
        touch(stone, MotionEvent.ACTION_UP, target.x, target.y);
        idle(10);
    }

    private static void touch(View v, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same uptime value; the last argument is the meta state,
        // 0 for no modifier keys.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // recycle returns the event to MotionEvent's pool once it has been dispatched.
        e.recycle();
    }

    /**
     * Depth-first search that tests the view itself before its children and returns the first
     * match, or null if no view of that type exists.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Win, lose and rank keep their defaults; only id, name and score are set.
     */
    private static User user(String id, String name, long score) {
        User u = new User();
        u.userId = id;
        u.name = name;
        u.score = score;
        return u;
    }

    /** Clicks a view that opens a dialog and returns the dialog. */
    private static Dialog open(View opener) {
        opener.performClick();
        idle(2);
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing, which fails the test if the click opened nothing new
        // and a dismissed dialog is returned.
        assertTrue(d.isShowing());
        return d;
    }

    /** Picks an item of a SettingsDetailDialog, then presses confirm or close. */
    private static void pick(Dialog detail, int position, int button) {
        ListView items = (ListView) detail.findViewById(R.id.itemsLV);
        // performItemClick needs an item view, so one is built from the adapter; the position
        // doubles as the id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        click(detail, button);
        // Confirm and close both dismiss the detail dialog.
        assertFalse(detail.isShowing());
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle(2);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int imageRes(Dialog d, int id) {
        // Robolectric records the resource a drawable was created from, so the test can compare
        // drawable ids.
        return shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int backgroundRes(Dialog d, int id) {
        return shadowOf(d.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void idle(int steps) {
        for (int i = 0; i < steps; i++) {
            // Each step moves the paused main looper's clock 100 ms ahead and runs whatever became
            // due, so idle(n) covers n times 100 ms of posted and delayed work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
