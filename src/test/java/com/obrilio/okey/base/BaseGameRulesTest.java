/*
 * Checks two rules of BaseGameActivity under Robolectric: calculateLevel, which maps a score to a
 * level number and a progress rate within that level, and withLocalUser, which merges the locally
 * stored profile into a leaderboard list. The level test pins exact thresholds, then sweeps many
 * scores to show the rate stays in [0, 1) and the level never drops. The leaderboard test stores
 * the local name, rank and scores in ProfileInfoSharedPreferences first, then builds the real menu
 * activity so the application supplies the uid that marks the local entry.
 */
package com.obrilio.okey.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obrilio.okey.GameMenuActivity;
import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.model.Level;
import com.obrilio.okey.model.Scores;
import com.obrilio.okey.model.User;
import com.obrilio.okey.utils.ProfileInfoSharedPreferences;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules the menu rests on: levels and the local entry of the leaderboard list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BaseGameRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Level is compared exactly and rate within 0.001, so expected values such as 0.995 need not
     * match the float bit for bit.
     */
    private static void assertLevel(long score, int level, float rate) {
        Level actual = BaseGameActivity.calculateLevel(score);
        assertEquals("level of " + score, level, actual.level);
        assertEquals("rate of " + score, rate, actual.rate, 0.001f);
    }

    @Test
    public void levelThresholdsAndRate() {
        assertLevel(0, 1, 0f);
        assertLevel(99, 1, 0.99f);
        assertLevel(100, 2, 0f);
        // Level 2 spans 100 to 299, twice as wide as level 1, so 299 gives (299 - 100) / 200 =
        // 0.995.
        assertLevel(299, 2, 0.995f);
        assertLevel(300, 3, 0f);
        // A negative score stays at level 1 with zero progress rather than giving a negative rate.
        assertLevel(-50, 1, 0f);
        int previous = 1;
        // A step of 37 lands at varied offsets inside each level up to 20000; every sample must
        // keep the rate in [0, 1) and never go below the previous sample's level.
        for (long score = 0; score < 20000; score += 37) {
            Level level = BaseGameActivity.calculateLevel(score);
            assertTrue(level.rate >= 0f && level.rate < 1f && level.level >= previous);
            previous = level.level;
        }
        assertEquals("Seviye 3", BaseGameActivity.setLevel(context, 3));
    }

    @Test
    public void withLocalUserAddsOrRefreshesTheLocalEntry() {
        // The local profile must be stored before the activity is built, since withLocalUser takes
        // its values from these preferences.
        ProfileInfoSharedPreferences.setProfileLocalName(context, "Deniz");
        ProfileInfoSharedPreferences.setProfileLocalRank(context, 12);
        Scores scores = new Scores();
        scores.score = 500;
        scores.win = 5;
        scores.lose = 4;
        ProfileInfoSharedPreferences.setLocalScores(context, scores);
        // Robolectric does not install content providers unless asked, so Picasso's provider is
        // set up by hand before the menu is built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        BaseGameActivity menu = Robolectric.buildActivity(GameMenuActivity.class).setup().get();
        // The application's uid is the key that tells the local entry apart from other players.
        String uid = ((OkeyApplication) menu.getApplication()).getUid();

        // A null list yields a new list holding only the local entry, with the stored rank 12.
        ArrayList<User> fromNull = menu.withLocalUser(null);
        assertEquals(1, fromNull.size());
        assertEquals(Arrays.asList(uid, "Deniz", 500L, 5L, 4L, 12L), entry(fromNull.get(0)));

        User other = user("u1", "Ali", 900, 3);
        User stale = user(uid, "Eski", 100, 7);
        // When an entry already carries the uid, that same object is refreshed in place at its
        // position: name, score, wins and losses change, but its rank 7 is kept instead of the
        // stored 12, and other entries are untouched.
        ArrayList<User> withStale = menu.withLocalUser(new ArrayList<>(Arrays.asList(other, stale)));
        assertEquals(2, withStale.size());
        assertSame(stale, withStale.get(1));
        assertEquals(Arrays.asList(uid, "Deniz", 500L, 5L, 4L, 7L), entry(stale));
        assertEquals("Ali", other.name);

        // With no matching uid, a local entry with the stored rank is appended after the existing
        // ones.
        ArrayList<User> without = menu.withLocalUser(new ArrayList<>(Arrays.asList(user("u1", "Ali", 900, 1))));
        assertEquals(2, without.size());
        assertEquals(Arrays.asList(uid, "Deniz", 500L, 5L, 4L, 12L), entry(without.get(1)));
    }

    private static User user(String id, String name, long score, long rank) {
        User user = new User();
        user.userId = id;
        user.name = name;
        user.score = score;
        user.rank = rank;
        return user;
    }

    /**
     * Flattens the compared fields into one list, so a single assertEquals checks them all and
     * shows which value differs.
     */
    private static java.util.List<Object> entry(User user) {
        return Arrays.asList(user.userId, user.name, user.score, user.win, user.lose, user.rank);
    }
}
