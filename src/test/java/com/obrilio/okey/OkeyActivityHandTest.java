/*
 * Robolectric tests that drive the game table in OkeyActivity directly. start builds the activity
 * with the extras the menu would send, takes the OkeyGame view and player 0, and lets 2.5 s of
 * looper time pass for the deal. Helpers then change the game's model and views in place: deal
 * rebuilds the player's rack from compact codes, emptyStack drains the draw stack, and drag feeds
 * real MotionEvents to a StoneView. That way each test sets up an exact hand before pressing the
 * table's controls. From the helpers, section 1 is the stack, 2 the left pile, 3 the discard
 * target, and 9 to 40 the rack.
 */
package com.obrilio.okey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.obrilio.okey.components.RankingLayout;
import com.obrilio.okey.components.StoneView;
import com.obrilio.okey.model.Level;
import com.obrilio.okey.model.Player;
import com.obrilio.okey.model.Scores;
import com.obrilio.okey.model.Section;
import com.obrilio.okey.model.SectionGroup;
import com.obrilio.okey.model.StoneModel;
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
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game table's hand: lay-off, take back, sound and score overlay, hand and game end, ads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class OkeyActivityHandTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private OkeyActivity act;
    private OkeyGame game;
    private Player me;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Signs out so the table plays with the local player and writes local scores.
        GoogleSignIn.getClient(Robolectric.buildActivity(Activity.class).get(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    /** Starts OkeyActivity as GameMenuActivity does, with the hand count setting (an index) given, and waits for the first move. */
    private void start(int handCountIndex) {
        // Stored before the activity is built, because the table reads the setting when it starts;
        // the tests use indexes 0, 1 and 5.
        PreferencesUtils.setPreferredHandCount(ctx, handCountIndex);
        Intent intent = new Intent(ctx, OkeyActivity.class).putExtra("level", new Level()).putExtra("score", 0L)
                .putExtra("win", 0L).putExtra("lose", 0L).putExtra("width", 800).putExtra("height", 480);
        act = Robolectric.buildActivity(OkeyActivity.class, intent).setup().get();
        // Relies on OkeyGame being the first child of the game container.
        game = (OkeyGame) ((ViewGroup) act.findViewById(R.id.gameContainer)).getChildAt(0);
        me = game.getPlayers().get(0);
        // 2.5 s lets the deal and its animations finish before the test acts.
        run(2500);
    }

    private static void run(long millis) {
        // Advances in 50 ms steps and rounds up to a whole step, e.g. run(30) still advances 50 ms
        // and run(1000) takes 20 steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void until(BooleanSupplier condition) {
        // Checks at most 600 times, 50 ms apart, which is 30 s of looper time; the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            run(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Section sec(int index) {
        return game.getSections().get(index);
    }

    private StoneView view(StoneModel stone) {
        return (StoneView) game.getStoneView(stone);
    }

    private void touch(View view, int action, int x, int y) {
        // Down time, event time and meta state are all 0; the event is recycled after dispatch so
        // it goes back to the pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The player's drag of a stone onto a section, through the stone's touch handling. */
    private void drag(StoneModel stone, Section to) {
        StoneView v = view(stone);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        // The press starts where the stone sits, and the move and release happen at the target
        // section's coordinate, as a player's drag would.
        touch(v, MotionEvent.ACTION_DOWN, lp.leftMargin, lp.topMargin);
        touch(v, MotionEvent.ACTION_MOVE, to.getCoordinate().x, to.getCoordinate().y);
        run(50);
        touch(v, MotionEvent.ACTION_UP, to.getCoordinate().x, to.getCoordinate().y);
        // One second lets the drop animation and any turn change run.
        run(1000);
    }

    /** An empty rack slot, with an empty neighbour where there is one. */
    private Section freeSlot() {
        Section free = null;
        // Scans rack slots from 40 down to 10. The first empty slot with an empty left neighbour
        // is returned at once. Failing that, the lowest empty slot seen is returned, or null if
        // there is none. E.g. slot 40 empty with 39 full, and 25 and 24 empty, gives 25.
        for (int i = 40; i > 9; i--) {
            if (sec(i).getStones().isEmpty()) {
                if (sec(i - 1).getStones().isEmpty()) {
                    return sec(i);
                }
                free = sec(i);
            }
        }
        return free;
    }

    private void click(int id) {
        act.findViewById(id).performClick();
        // 1.5 s after each button press lets the table's animations settle.
        run(1500);
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static TextView findText(View root, String prefix) {
        // Depth first: the root is tested before its children, and the first match in child order
        // wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Empties the stack as drawing does, one top stone after another. */
    private void emptyStack() {
        List<StoneModel> stack = sec(1).getStones();
        while (!stack.isEmpty()) {
            // Index 0 is the top of the stack; its view and its model are removed together so
            // neither outlives the other.
            game.getStonesFL().removeView(view(stack.get(0)));
            sec(1).removeStone(stack.get(0));
        }
        // Rebuilds the stack counter so the screen shows the new count.
        game.generateStoneCountTextView();
    }

    private boolean onTable(StoneModel stone) {
        // Only the sections of the straight rows count as on the table.
        for (SectionGroup row : game.getProcessedStraightSections()) {
            for (Section s : row.sections) {
                if (s.getStones().contains(stone)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lays the player's rack anew from rack slot 0 on, swapping the stones with the other hands and the stack. A code is
     * number * 10 + k (k-th colour that is not the indicator's), 99 an okey, 0 an empty slot. Returns the stones in code order.
     */
    private List<StoneModel> deal(int... codes) {
        // A copy of the current hand, so stones can be moved out of it while it is searched.
        List<StoneModel> old = new ArrayList<>(me.getStones());
        for (StoneModel s : old) {
            game.getStonesFL().removeView(view(s));
        }
        // Clears only the models of the rack sections; the views were removed just above.
        for (int i = 9; i < 41; i++) {
            sec(i).getStones().clear();
        }
        // the stack's two top stones have views: take them off and lay them anew at the end, as the game lays them
        List<StoneModel> stack = sec(1).getStones();
        game.getStonesFL().removeView(view(stack.get(0)));
        game.getStonesFL().removeView(view(stack.get(1)));
        List<List<StoneModel>> holders = Arrays.asList(old, game.getPlayers().get(1).getStones(),
                game.getPlayers().get(2).getStones(), game.getPlayers().get(3).getStones(), stack);
        int ic = game.getIndicatorStone().color;
        List<StoneModel> hand = new ArrayList<>();
        for (int slot = 0; slot < codes.length; slot++) {
            // k counts only the colours other than the indicator's, so colours at or above the
            // indicator colour shift up by one. With indicator colour 1, k 0 gives 0, k 1 gives 2
            // and k 2 gives 3; code 52 is a 5 of the third such colour.
            int code = codes[slot], k = code % 10, color = k >= ic ? k + 1 : k;
            StoneModel found = null;
            for (List<StoneModel> holder : holders) {
                for (StoneModel s : holder) {
                    // Holders are searched in order: the old hand, then the other three players,
                    // then the stack. Code 99 takes any okey, and any other code excludes okeys
                    // and fake okeys.
                    if (found == null && code > 0 && (code == 99 ? s.isJoker
                            : s.number == code / 10 && s.color == color && !s.isJoker && !s.isFakeJoker)) {
                        found = s;
                        holder.remove(s);
                        // A stone taken from another holder is replaced by one from the old hand,
                        // so every holder keeps its size.
                        if (holder != old) {
                            holder.add(old.remove(0));
                        }
                        break;
                    }
                }
            }
            // An empty slot still uses up a slot index, so later stones keep their rack positions;
            // its search finds nothing because code is 0.
            if (code == 0) {
                continue;
            }
            hand.add(found);
            sec(9 + slot).addStone(found);
            // The stone's index is its position in the dealt hand, matching the order returned to
            // the test.
            game.getStonesFL().addView(new StoneView(act, game, found, hand.size() - 1, sec(9 + slot), null, 0, 0, false));
        }
        for (int i = 0; i < 2; i++) {
            // Re-adds views for the two top stack stones, with index 1 first and the top stone
            // last, so the top one is drawn above it.
            game.getStonesFL().addView(new StoneView(act, game, stack.get(1 - i), 0, sec(1), -1, 1, i, false));
        }
        // The player's list becomes the dealt stones in code order, leaving out empty slots.
        me.setStones(new ArrayList<>(hand));
        return hand;
    }

    @Test
    public void doubleTapTurnsTheOkeyOver() {
        start(5);
        StoneView okey = view(deal(99, 10).get(0));
        int type = okey.getStoneType();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) okey.getLayoutParams();
        // Two down and up pairs with no time between them form a double tap.
        for (int tap = 0; tap < 2; tap++) {
            touch(okey, MotionEvent.ACTION_DOWN, lp.leftMargin, lp.topMargin);
            touch(okey, MotionEvent.ACTION_UP, lp.leftMargin, lp.topMargin);
        }
        run(1000);
        assertNotEquals(type, okey.getStoneType());
    }

    @Test
    public void layOffPlacesFittingStonesSwapsTheOkeyAndUndoes() {
        start(5);
        // three runs worth 110 (10-13, 10-13, 5-okey-7), then 9 and 6 that fit them, then stones that fit nothing
        List<StoneModel> h = deal(100, 110, 120, 130, 0, 101, 111, 121, 131, 0, 52, 99, 72, 0, 0, 0,
                90, 62, 10, 30, 50, 11, 31, 51, 12, 32, 122);
        // Indices into the dealt order with the zeros skipped: 9 is the okey, 11 the 9, 12 the 6
        // and 13 the 1.
        StoneModel okey = h.get(9), nine = h.get(11), six = h.get(12), one = h.get(13);
        // Pressing the array control is expected to open the grouped runs.
        click(R.id.arrayLL);
        assertEquals(Player.STRAIGHT_OPENED_STONES, me.getOpenStonesStatus());
        assertTrue(onTable(okey));
        // the stones that can be laid off carry the dot
        assertEquals(View.VISIBLE, view(nine).getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, view(six).getChildAt(1).getVisibility());
        assertEquals(View.GONE, view(one).getChildAt(1).getVisibility());

        // the first press lays the 9 onto its run, the second swaps the 6 for the okey
        click(R.id.processLL);
        assertTrue(onTable(nine));
        click(R.id.processLL);
        assertTrue(onTable(six));
        assertFalse(onTable(okey));
        assertTrue(me.getStones().contains(okey));
        // 22 stones dealt, 11 opened, the 9 laid off and the 6 swapped for the okey leave 10.
        assertEquals(10, me.getStones().size());

        // undo takes back the last lay-off only: the 6 returns to the rack, the okey to the table
        click(R.id.backLL);
        assertTrue(onTable(okey));
        assertFalse(onTable(six));
        assertTrue(me.getStones().contains(six));
        assertTrue(onTable(nine));
        assertSame(six, view(six).getStoneModel());
        assertTrue(view(six).getSection().getIndex() >= 9);
        assertEquals(10, me.getStones().size());
    }

    @Test
    public void aStoneDrawnFromTheLeftPileCanBePutBack() {
        start(5);
        // The first discard of the opening hand; after it the test waits for the turn to come
        // back.
        drag(me.getStones().get(0), sec(3));
        // Waits until the other three players have moved and it is the player's first step again.
        until(() -> game.getTurn() == 0 && game.getStep() == 0);
        List<StoneModel> left = sec(2).getStones();
        // The last element of the left pile is its top stone.
        StoneModel taken = left.get(left.size() - 1);
        int pile = left.size();
        drag(taken, freeSlot());
        assertEquals(22, me.getStones().size());
        assertEquals(1, game.getStep());
        // the drawn stone may not be discarded at once
        drag(taken, sec(3));
        assertTrue(me.getStones().contains(taken));

        // The take-back control is the parent of the first TextView whose text starts with that
        // prefix.
        View takeBack = (View) findText(game, "GER").getParent();
        takeBack.performClick();
        run(1000);
        assertEquals(21, me.getStones().size());
        assertEquals(pile, left.size());
        assertSame(taken, left.get(left.size() - 1));
        assertSame(sec(2), view(taken).getSection());
        assertEquals(0, game.getStep());
        assertEquals(0, game.getTurn());
        assertFalse(me.isNeedOpenStones());
        // After use the control is taken off the table.
        assertNull(takeBack.getParent());
        // the player may now draw from the stack instead
        drag(sec(1).getStones().get(0), freeSlot());
        assertEquals(22, me.getStones().size());
        assertEquals(1, game.getStep());
    }

    @Test
    public void soundTogglesAndTheOverlayShowsTheTotals() {
        start(5);
        ImageView sound = act.findViewById(R.id.soundImg);
        click(R.id.soundImg);
        assertFalse(PreferencesUtils.getPreferredSoundEffect(act));
        assertEquals(R.drawable.volume_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        click(R.id.soundImg);
        assertTrue(PreferencesUtils.getPreferredSoundEffect(act));
        assertEquals(R.drawable.volume_on, shadowOf(sound.getDrawable()).getCreatedFromResId());

        for (int i = 0; i < 4; i++) {
            // The totals become -50, 50, 150 and 250 for players 0 to 3.
            game.getPlayerPoints().set(i, 100 * i - 50);
        }
        // the overlay slides in over the table with the four totals, and goes again after a while
        act.findViewById(R.id.rankingImg).performClick();
        ViewGroup overlay = act.findViewById(R.id.rankingLayoutFL);
        View shown = overlay.getChildAt(overlay.getChildCount() - 1);
        assertTrue(shown instanceof RankingLayout);
        assertEquals("-50", text(shown, R.id.ownPlayerScoreTV));
        assertEquals("50", text(shown, R.id.firstPlayerScoreTV));
        assertEquals("150", text(shown, R.id.secondPlayerScoreTV));
        assertEquals("250", text(shown, R.id.thirdPlayerScoreTV));
        // After 4 s the overlay has left its parent.
        run(4000);
        assertNull(shown.getParent());
    }

    @Test
    public void aHandEndsWhenTheStackRunsOut() {
        start(1);
        emptyStack();
        drag(me.getStones().get(0), sec(3));
        // nobody opened: 202 to each
        assertEquals(Arrays.asList(202, 202, 202, 202), game.getPlayerPoints());
        assertEquals("202", text(act.getWindow().getDecorView(), R.id.ownCompetitorScoreTV));
        Dialog d = dialog();
        assertEquals(act.getString(R.string.handOver), text(d.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("Son 2 El", text(d.getWindow().getDecorView(), R.id.tvSubTitle));
        assertEquals("202", text(d.getWindow().getDecorView(), R.id.thirdPlayerScoreTV));
        assertEquals(View.GONE, d.findViewById(R.id.btnNewGame).getVisibility());
        d.findViewById(R.id.btnContinue).performClick();
        assertFalse(d.isShowing());
        assertEquals(2, game.getHandCount());
        // Continuing deals the next hand, so the stack and the other hands are full again.
        assertEquals(20, sec(1).getStones().size());
        assertEquals(22, game.getPlayers().get(1).getStones().size());
    }

    @Test
    public void theLastHandEndsTheGameWithAWinOrALoss() {
        // Two earlier first places, so the win below is the third in a row.
        ProfileInfoSharedPreferences.setStrikeCount(ctx, 2);
        start(0);
        // 1-13 and 1-8 of two colours, 21 stones grouped, and one to discard
        List<StoneModel> h = deal(10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 0, 0, 0,
                11, 21, 31, 41, 51, 61, 71, 81, 0, 122);
        click(R.id.arrayLL);
        // 21 stones laid down and one 12 left to discard.
        assertEquals(1, me.getStones().size());
        drag(h.get(21), sec(3));

        // out on the first shot while nobody opened: doubled, -202 to the player, 404 to the others
        assertEquals(Arrays.asList(-202, 404, 404, 404), game.getPlayerPoints());
        // first place: 5 points, plus 15 for the third first place in a row
        Dialog d = dialog();
        View root = d.getWindow().getDecorView();
        assertEquals("20 PUAN KAZANDINIZ", text(root, R.id.tvTitle));
        assertEquals("1. Oldunuz", text(root, R.id.tvSubTitle));
        assertEquals(View.GONE, d.findViewById(R.id.btnContinue).getVisibility());
        Scores scores = ProfileInfoSharedPreferences.getLocalScores(ctx);
        assertEquals(20, scores.score);
        assertEquals(1, scores.win);
        // The streak rises from 2 to 3 with this win.
        assertEquals(3, ProfileInfoSharedPreferences.getStrikeCount(ctx));

        // a new game; the player opens, keeps both okeys and the stack runs out
        d.findViewById(R.id.btnNewGame).performClick();
        assertEquals(Arrays.asList(0, 0, 0, 0), game.getPlayerPoints());
        me = game.getPlayers().get(0);
        run(2500);
        // Opens three runs of 11 stones, keeps two okeys, and leaves 3, 5, 1, 3, 5, 1, 3 and 2
        // after the discarded 1.
        h = deal(100, 110, 120, 130, 0, 101, 111, 121, 131, 0, 112, 122, 132, 0, 0, 0,
                99, 10, 99, 30, 50, 11, 31, 51, 12, 32, 22);
        click(R.id.arrayLL);
        emptyStack();
        drag(h.get(12), sec(3));
        // opened: the numbers left plus 101 for each okey; the others never opened: 202
        assertEquals(Arrays.asList(225 + 2 * game.getJokerStones().get(0).number, 202, 202, 202), game.getPlayerPoints());
        d = dialog();
        root = d.getWindow().getDecorView();
        assertEquals("0 PUAN KAZANDINIZ", text(root, R.id.tvTitle));
        assertEquals("4. Oldunuz", text(root, R.id.tvSubTitle));
        scores = ProfileInfoSharedPreferences.getLocalScores(ctx);
        assertEquals(20, scores.score);
        assertEquals(1, scores.lose);
        // A loss resets the streak to 0.
        assertEquals(0, ProfileInfoSharedPreferences.getStrikeCount(ctx));

        // leaving after the game counts no further loss
        d.findViewById(R.id.btnMainMenu).performClick();
        run(500);
        assertTrue(act.isFinishing());
        // The count stays at the one loss already recorded.
        assertEquals(1, ProfileInfoSharedPreferences.getLocalScores(ctx).lose);
    }

    @Test
    public void anInterstitialFollowsEverySecondHandAndTheMrecShowsInTheRanking() {
        start(1);
        OkeyApplication app = (OkeyApplication) act.getApplication();
        // the MREC loads after the sixth discard of the hand
        drag(me.getStones().get(0), sec(3));
        // Two more turns of drawing from the stack and discarding; the second turn drains the
        // stack first, so its discard ends the hand.
        for (int turn = 0; turn < 2; turn++) {
            until(() -> game.getTurn() == 0 && game.getStep() == 0);
            StoneModel drawn = sec(1).getStones().get(0);
            drag(drawn, freeSlot());
            if (turn == 1) {
                emptyStack();
            }
            drag(drawn, sec(3));
        }
        // Nine discards: the player's three, and three by the others after each of the player's
        // first two.
        assertEquals(9, game.getDropStoneCount());
        Dialog d = dialog();
        ViewGroup adBox = d.findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, adBox.getVisibility());
        assertSame(act.getMaxMRECAd(), adBox.getChildAt(0));
        run(1500);
        // No interstitial after the first hand.
        assertEquals(0, app.getAdShowCount());

        d.findViewById(R.id.btnContinue).performClick();
        emptyStack();
        // Waits while the others finish the second hand with an empty stack and its result is
        // recorded.
        until(() -> game.getHandCount() == 2 && game.getResults().size() == 2);
        run(1500);
        assertEquals(1, app.getAdShowCount());
        assertTrue(act.isAdShown());
        // The ranking dialog after the interstitial keeps its ad box hidden.
        assertEquals(View.GONE, dialog().findViewById(R.id.adViewContainer).getVisibility());
    }
}
