/*
 * Robolectric tests of the main menu, each started from the package's launch intent so the
 * manifest's launcher entry is exercised too. A test first seeds values through
 * ProfileInfoSharedPreferences, then starts GameMenuActivity through start. start runs the
 * lifecycle and advances the main looper 100 ms. The test then reads views by id, inspects intents
 * the activity started through its shadow, or takes the latest dialog from ShadowDialog. setUp
 * signs out of Google before each test, so the menu begins with the local player unless a test
 * signs in. Delayed behaviour such as ad loading, the tutorial and the review prompt is reached by
 * idling the looper for a chosen time.
 */
package com.obrilio.okey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.obrilio.okey.base.BaseGameActivity;
import com.obrilio.okey.components.LeaderboardsDialog;
import com.obrilio.okey.components.OkeyAlertDialog;
import com.obrilio.okey.components.SettingsDialog;
import com.obrilio.okey.model.Level;
import com.obrilio.okey.model.Scores;
import com.obrilio.okey.utils.ProfileInfoSharedPreferences;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rankserver.RankServer;

/**
 * What the menu does, through GameMenuActivity as the launcher starts it, with a local player unless
 * a test signs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameMenuActivityTest {

    /**
     * The application context; values written through it land in the same preferences file the
     * activity reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Signs out first so the menu opens with the local player.
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    /**
     * Must run before start, because the menu reads the local name and scores when it is created;
     * totalPlayedCount is not stored.
     */
    private void storeLocalPlayer(String name, long score, long win, long lose) {
        ProfileInfoSharedPreferences.setProfileLocalName(context, name);
        Scores scores = new Scores();
        scores.score = score;
        scores.win = win;
        scores.lose = lose;
        ProfileInfoSharedPreferences.setLocalScores(context, scores);
    }

    private Intent launcher() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * setup() runs create, start and resume. The 100 ms idle then lets work posted during startup
     * run before the test looks at views.
     */
    private static GameMenuActivity start(Intent intent) {
        GameMenuActivity activity = Robolectric.buildActivity(GameMenuActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis, running every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The owner must be an Activity or a Dialog and the id must name a TextView; anything else
     * throws a ClassCastException.
     */
    private static String text(Object owner, int id) {
        View view = owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((Dialog) owner).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * The order is fixed as name, score, won, lost, level, percent and rank, because tests compare
     * the list and its sublists by position.
     */
    private static List<String> profile(Activity a) {
        return Arrays.asList(text(a, R.id.profileNameTV), text(a, R.id.scoreTV), text(a, R.id.wonCountTV),
                text(a, R.id.lostCountTV), text(a, R.id.levelTV), text(a, R.id.percentTV), text(a, R.id.rankingTV));
    }

    @Test
    public void profileCardShowsTheStoredLocalPlayer() {
        storeLocalPlayer("Deniz", 250, 7, 3);
        ProfileInfoSharedPreferences.setProfileLocalRank(context, 42);

        // 250 points: level 2 spans 100..300, so 75% done, and the bar fills 75% of its track
        GameMenuActivity menu = start(launcher());
        assertEquals(Arrays.asList("Deniz", "250", "7", "3", "Seviye 2", "%75", "42"), profile(menu));
        // The cast truncates in the same way an integer layout width does, e.g. a 201 px track
        // gives 150.
        assertEquals((int) (0.75f * menu.findViewById(R.id.percentRootLL).getWidth()),
                menu.findViewById(R.id.percentLL).getWidth());
    }

    @Test
    public void playStartsTheTableWithTheProfile() {
        storeLocalPlayer("Deniz", 250, 7, 3);
        GameMenuActivity menu = start(launcher());
        View root = menu.findViewById(R.id.rootFL);

        menu.findViewById(R.id.playButton).performClick();

        // Play is expected to start the table for a result; the next assertions check its request
        // code, class and extras.
        IntentForResult play = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(9005, play.requestCode);
        assertEquals(OkeyActivity.class.getName(), play.intent.getComponent().getClassName());
        // Level 2 comes from the 250 stored points, the same derivation the profile card test
        // checks.
        assertEquals(2, ((Level) play.intent.getSerializableExtra("level")).level);
        assertEquals(Arrays.asList(250L, 7L, 3L), Arrays.asList(play.intent.getLongExtra("score", -1),
                play.intent.getLongExtra("win", -1), play.intent.getLongExtra("lose", -1)));
        assertTrue(root.getHeight() > 0);
        // The width extra is the root's longer side and the height its shorter, whatever the
        // orientation, e.g. an 800 by 480 root gives 800 and 480.
        assertEquals(Arrays.asList(Math.max(root.getWidth(), root.getHeight()), Math.min(root.getWidth(), root.getHeight())),
                Arrays.asList(play.intent.getIntExtra("width", -1), play.intent.getIntExtra("height", -1)));
    }

    @Test
    public void signInShowsTheGooglePlayerAndSignOutBringsTheLocalOneBack() {
        storeLocalPlayer("Deniz", 40, 1, 2);
        GameMenuActivity menu = start(launcher());
        // the settings offer sign-out only to a signed-in player
        menu.findViewById(R.id.settingsButton).performClick();
        idle(100);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.googleAccountRootLL).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        // the Play Games server already holds this player's score and one loss, no win
        Games.getLeaderboardsClient(menu, null).submitScore(menu.getString(R.string.score_leaderboard), 777);
        Games.getEventsClient(menu, null).increment(menu.getString(R.string.lost_event), 1);

        menu.findViewById(R.id.signinBtn).performClick();
        IntentForResult signIn = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(BaseGameActivity.RC_SIGN_IN, signIn.requestCode);
        // Delivers a successful sign-in result carrying a display name. After it the card shows
        // the Google name with 777 points, 0 wins and 1 loss instead of the stored local values.
        shadowOf(menu).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("displayName", "Google Oyuncu"));
        idle(100);
        assertEquals(Arrays.asList("Google Oyuncu", "777", "0", "1"), profile(menu).subList(0, 4));

        menu.findViewById(R.id.settingsButton).performClick();
        idle(100);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof SettingsDialog);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.googleAccountRootLL).getVisibility());
        // Tapping the account entry signs out; the dialog closes and the card returns to the
        // stored local name and scores.
        settings.findViewById(R.id.googleAccountTV).performClick();
        idle(100);
        assertFalse(settings.isShowing());
        assertEquals(Arrays.asList("Deniz", "40", "1", "2"), profile(menu).subList(0, 4));
    }

    @Test
    public void leaderboardsComeFromTheRankServerThenFromTheCacheWithinTheHour() throws Exception {
        GameMenuActivity menu = start(launcher());
        // The row carrying the app's own uid is second of the three, which is why the rank view is
        // later expected to read 2.
        String uid = ((OkeyApplication) menu.getApplication()).getUid();
        Path users = Files.createTempFile("users", ".txt");
        // The temp file is deleted when the JVM exits.
        users.toFile().deleteOnExit();
        Files.write(users, Arrays.asList("u1;Ali;900;9;1;2", uid + ";Ben;500;5;5;0", "u3;Can;100;1;9;3"));
        RankServer server = null;
        try {
            server = RankServer.start(RankServer.DEFAULT_PORT, users);
        } catch (BindException e) {
            // A BindException means another process holds the port; the test fails with a message
            // that says so.
            fail("port 8089 (R.string.rank_service_url) is busy: " + e);
        }
        Dialog first = null;
        try {
            menu.findViewById(R.id.leaderBoardsButton).performClick();
            // Polls up to 250 times, about 5 s of real time, because the response arrives in real
            // time and the dialog appears only after its result runs on the main looper.
            for (int i = 0; i < 250 && !(first instanceof LeaderboardsDialog); i++) {
                Thread.sleep(20);
                idle(10);
                first = ShadowDialog.getLatestDialog();
            }
        } finally {
            server.stop();
        }
        assertTrue(first instanceof LeaderboardsDialog && first.isShowing());
        assertEquals(3, ((ListView) first.findViewById(R.id.leaderboardsLV)).getAdapter().getCount());
        // The fetched list is also cached in preferences, which is what lets the second opening
        // skip the server.
        assertEquals("Ali", ProfileInfoSharedPreferences.getLeaderboardsData(menu).get(0).name);
        assertEquals("2", text(menu, R.id.rankingTV));

        first.dismiss();
        idle(2100);
        menu.findViewById(R.id.leaderBoardsButton).performClick();
        // no request: the list opens at once, with the server stopped
        Dialog second = ShadowDialog.getLatestDialog();
        // Each opening builds a new dialog, here from the cached list, since the server has
        // already stopped.
        assertNotSame(first, second);
        assertTrue(second instanceof LeaderboardsDialog && second.isShowing());
    }

    @Test
    public void achievementsWithoutGoogleStartSignIn() {
        GameMenuActivity menu = start(launcher());

        menu.findViewById(R.id.achievementsButton).performClick();

        // Without a Google account, achievements cannot open and the menu starts the sign-in flow
        // instead.
        assertEquals(BaseGameActivity.RC_SIGN_IN, shadowOf(menu).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void rewardedVideoAddsFivePoints() {
        storeLocalPlayer("Deniz", 10, 0, 0);
        GameMenuActivity menu = start(launcher());
        idle(3100); // the ad loads 3 s after the start
        View button = menu.findViewById(R.id.showRewardVideoButton);
        // The button is expected to show only once the ad has loaded.
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        idle(100);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof OkeyAlertDialog);
        offer.findViewById(R.id.btnPositive).performClick();
        // 1.1 s lets the reward callback run; 10 stored points plus 5 gives the 15 checked on
        // screen and in preferences.
        idle(1100);

        assertEquals("15", text(menu, R.id.scoreTV));
        assertEquals(15, ProfileInfoSharedPreferences.getLocalScores(menu).score);
    }

    @Test
    public void startsAskForAReviewOnTheFifthOnlyAndForNotificationsFromTheThird() {
        // The test context is the application itself, so calling onCreate again stands in for a
        // fresh launch and raises the stored start count.
        OkeyApplication app = (OkeyApplication) context;
        List<String> shown = new ArrayList<>();
        for (int start = 1; start <= 6; start++) {
            if (start > 1) {
                app.onCreate(); // the next start of the app
            }
            assertEquals(start, ProfileInfoSharedPreferences.getAppStartCount(app));
            GameMenuActivity menu = start(launcher());
            idle(1100);
            // Each entry reads rate-popup flag, number of ReviewManager log lines and whether a
            // permission was requested, joined with slashes.
            shown.add(ProfileInfoSharedPreferences.getIsRatePopupShown(app) + "/" + ShadowLog.getLogsForTag("ReviewManager").size()
                    + "/" + (shadowOf(menu).getLastRequestedPermission() != null));
        }
        // the review flow is launched once, at the fifth start; notifications are asked for from the third
        assertEquals(Arrays.asList("false/0/false", "false/0/false", "false/0/true", "false/0/true", "true/1/true", "true/1/true"),
                shown);
    }

    @Test
    public void firstStartTutorialWalksThroughTheMenuOnce() {
        GameMenuActivity menu = start(launcher());
        // The tutorial appears after a delay, so 1.5 s of looper time passes before looking for
        // it.
        idle(1500);
        View screen = menu.getWindow().getDecorView();
        List<String> steps = new ArrayList<>();
        // Each btnNext press moves to the next step; the loop ends when the last press removes the
        // step view.
        while (screen.findViewById(R.id.tvContent) != null) {
            steps.add(((TextView) screen.findViewById(R.id.tvContent)).getText().toString());
            screen.findViewById(R.id.btnNext).performClick();
        }
        assertEquals(Arrays.asList(context.getString(R.string.tutorialMessage5), context.getString(R.string.tutorialMessage6),
                context.getString(R.string.tutorialMessage7), context.getString(R.string.tutorialMessage8)), steps);
        // Finishing the tutorial sets the avatar tips flag, which is why the second start shows no
        // step.
        assertTrue(ProfileInfoSharedPreferences.isAvatarTipsShown(context));

        GameMenuActivity again = start(launcher());
        idle(1500);
        assertEquals(null, again.getWindow().getDecorView().findViewById(R.id.tvContent));
    }

    @Test
    public void actionNotificationOpensTheActionPopupOnColdStart() {
        // These extras mirror a notification payload; type "2" is the kind this test expects to
        // open an action popup with the given title and button text.
        Intent intent = launcher().putExtra("title", "Yeni Tema").putExtra("body", "Mor masa geldi")
                .putExtra("type", "2").putExtra("actionLink", "https://example.com/tema")
                .putExtra("positiveButtonText", "Git");
        GameMenuActivity menu = start(intent);

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof OkeyAlertDialog && popup.isShowing());
        assertEquals(Arrays.asList("Yeni Tema", "Git"), Arrays.asList(text(popup, R.id.titleTV), text(popup, R.id.btnPositive)));
        popup.findViewById(R.id.btnPositive).performClick();
        // The positive button is expected to start an activity whose data is the notification's
        // action link.
        assertEquals("https://example.com/tema", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void pointEarnedAtGameEndReachesTheProfile() {
        storeLocalPlayer("Deniz", 90, 0, 0);
        GameMenuActivity menu = start(launcher());
        menu.findViewById(R.id.playButton).performClick();
        IntentForResult play = shadowOf(menu).getNextStartedActivityForResult();
        // Builds the table from the exact intent the menu sent, so the table starts with the same
        // score, level and size.
        Activity table = Robolectric.buildActivity(OkeyActivity.class, play.intent).setup().get();

        ((BaseGameActivity) table).addPlayerPoint(30); // as OkeyGame.checkGameOver does
        // Returning the result makes the menu reload the score: 90 plus 30 gives 120, still inside
        // level 2's 100 to 300 span.
        shadowOf(menu).receiveResult(play.intent, Activity.RESULT_OK, null);
        idle(100);

        assertEquals(Arrays.asList("120", "Seviye 2"), Arrays.asList(text(menu, R.id.scoreTV), text(menu, R.id.levelTV)));
    }
}
