package com.obrilio.okey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilio.okey.base.BaseGameActivity;
import com.obrilio.okey.base.BaseOkeyGame;
import com.obrilio.okey.components.StoneView;
import com.obrilio.okey.gameplay.GroupStonesAI;
import com.obrilio.okey.model.Avatar;
import com.obrilio.okey.model.Group;
import com.obrilio.okey.model.Level;
import com.obrilio.okey.model.Player;
import com.obrilio.okey.model.Section;
import com.obrilio.okey.model.SectionGroup;
import com.obrilio.okey.model.StoneModel;
import com.obrilio.okey.okey.OkeyGame;
import com.obrilio.okey.utils.AvatarsBuilder;
import com.obrilio.okey.utils.PreferencesUtils;
import com.obrilio.okey.utils.ProfileInfoSharedPreferences;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The game table, set-up, turns, sorting and opening: OkeyActivity started as GameMenuActivity starts it, played
 * through its views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class OkeyActivityTableTest {

    // runs worth 110 (red and blue 9-13), four pairs and four single stones: 22 stones for the player who starts
    private static final String RUNS_AND_PAIRS = "r9 r10 r11 r12 r13 b9 b10 b11 b12 b13 k2 k2 y4 y4 k6 k6 y8 y8 r1 b3 y1 k4";

    private ActivityController<OkeyActivity> controller;
    private OkeyActivity activity;
    private OkeyGame game;

    /**
     * Starts OkeyActivity with GameMenuActivity's extras. Once the hand is dealt (onCreate), the player i gets the stones of
     * hands[i] ("r9" = red 9; k black, r red, y yellow, b blue; "ok" an okey) by swapping dealt stones between hands and stack
     * (hands[4]: the bottom of the stack); a deal that cannot give them (an okey or the indicator in the way) is dealt again.
     */
    private void start(String... hands) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        for (int attempt = 0; ; attempt++) {
            Level level = new Level();
            level.level = 2;
            level.rate = 0.5f;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OkeyActivity.class)
                    .putExtra("level", level).putExtra("score", 300L).putExtra("win", 2L).putExtra("lose", 1L)
                    .putExtra("width", 800).putExtra("height", 480);
            controller = Robolectric.buildActivity(OkeyActivity.class, intent).create();
            activity = controller.get();
            game = (OkeyGame) ((ViewGroup) activity.findViewById(R.id.gameContainer)).getChildAt(0);
            if (give(hands)) {
                break;
            }
            assertTrue("no deal fits " + String.join("/", hands), attempt < 50);
            controller.destroy();
        }
        controller.start().postCreate(null).resume().visible();
        run(3000);
    }

    private boolean give(String... hands) {
        List<List<StoneModel>> holders = new ArrayList<>();
        for (Player player : game.getPlayers()) {
            holders.add(player.getStones());
        }
        List<StoneModel> stack = game.getSections().get(1).getStones();
        holders.add(stack.subList(2, stack.size())); // the two top stones already have views
        Set<StoneModel> given = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int p = 0; p < hands.length; p++) {
            String[] wanted = hands[p].isEmpty() ? new String[0] : hands[p].split(" ");
            List<StoneModel> hand = holders.get(p);
            for (int w = 0; w < wanted.length; w++) {
                int at = p < 4 ? w : hand.size() - 1 - w;
                boolean okey = wanted[w].equals("ok");
                int color = "kryb".indexOf(wanted[w].charAt(0));
                int number = okey ? 0 : Integer.parseInt(wanted[w].substring(1));
                boolean found = false;
                for (int h = 0; h < holders.size() && !found; h++) {
                    List<StoneModel> holder = holders.get(h);
                    for (int i = 0; i < holder.size() && !found; i++) {
                        StoneModel stone = holder.get(i);
                        if ((okey ? stone.isJoker : stone.number == number && stone.color == color && !stone.isJoker)
                                && !given.contains(stone)) {
                            holder.set(i, hand.get(at));
                            hand.set(at, stone);
                            given.add(stone);
                            found = true;
                        }
                    }
                }
                if (!found) {
                    return false;
                }
            }
        }
        return true;
    }

    private void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void touch(View view, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags a stone onto a section through the stone's touch handling, once the stones have settled. */
    private void drag(StoneModel stone, Section to) {
        run(1000);
        StoneView view = (StoneView) game.getStoneView(stone);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        touch(view, MotionEvent.ACTION_DOWN, params.leftMargin, params.topMargin);
        touch(view, MotionEvent.ACTION_MOVE, to.getCoordinate().x, to.getCoordinate().y);
        run(50);
        touch(view, MotionEvent.ACTION_UP, to.getCoordinate().x, to.getCoordinate().y);
        run(100);
    }

    private Section section(int index) {
        return game.getSections().get(index);
    }

    private List<StoneModel> rack() {
        List<StoneModel> stones = new ArrayList<>();
        for (int i = Section.OWN_SECTION_START_ID; i < Section.OWN_SECTION_START_ID + Section.OWN_SECTION_COUNT; i++) {
            stones.addAll(section(i).getStones());
        }
        return stones;
    }

    /** An empty rack slot, with empty neighbours where there is one. */
    private Section freeSlot() {
        Section free = null;
        for (int i = 40; i > 9; i--) {
            if (section(i).getStones().isEmpty()) {
                if (section(i - 1).getStones().isEmpty() && (i == 40 || section(i + 1).getStones().isEmpty())) {
                    return section(i);
                }
                free = section(i);
            }
        }
        return free;
    }

    private StoneModel inRack(int number, int color) {
        for (StoneModel stone : rack()) {
            if (stone.number == number && stone.color == color) {
                return stone;
            }
        }
        throw new AssertionError("not in rack: " + number + "/" + color);
    }

    /** Plays the bots' turns until the player's; false when a bot went out first. */
    private boolean untilMyTurn() {
        for (int i = 0; i < 400 && !(game.getTurn() == 0 && game.getStep() == 0) && !game.isHandOver(); i++) {
            run(50);
        }
        if (game.isHandOver()) {
            return false;
        }
        assertEquals(0, game.getTurn());
        assertEquals(0, game.getStep());
        return true;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        run(1500);
    }

    /** The three labels of total_value_layout: rack total, series bar, pairs bar. */
    private String label(int which) {
        int found = 0;
        for (int i = 0; i < game.getChildCount(); i++) {
            TextView text = game.getChildAt(i).findViewById(R.id.totalValueTV);
            if (text != null && found++ == which) {
                return text.getText().toString();
            }
        }
        throw new AssertionError();
    }

    /** The count shown on the stack. */
    private String stackCount() {
        for (int i = 0; i < game.getStonesFL().getChildCount(); i++) {
            View child = game.getStonesFL().getChildAt(i);
            if (child instanceof TextView && child.isShown()) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    private int drawableOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void tileFacesTellNeighbouringNumbersAndTheColoursApart() throws IOException {
        // the faces as the deal hands them out: index (number - 1) * 4 + colour, colours black, red, yellow, blue
        float[][] hueBands = {{0, 360}, {330, 380}, {35, 65}, {180, 260}};
        for (int[] faces : new int[][]{BaseOkeyGame.cardDrawables, BaseOkeyGame.smallCardDrawables}) {
            Color[] fill = new Color[faces.length];
            for (int i = 0; i < faces.length; i++) {
                BufferedImage face = ImageIO.read(RuntimeEnvironment.getApplication().getResources().openRawResource(faces[i]));
                fill[i] = new Color(face.getRGB(face.getWidth() / 2, face.getHeight() / 2));
                float[] hsb = Color.RGBtoHSB(fill[i].getRed(), fill[i].getGreen(), fill[i].getBlue(), null);
                float hue = hsb[0] * 360 < 180 && i % 4 == 1 ? hsb[0] * 360 + 360 : hsb[0] * 360;
                float[] band = hueBands[i % 4];
                assertTrue("face " + i, i % 4 == 0 ? hsb[1] < 0.1f : hsb[1] > 0.3f && hue >= band[0] && hue <= band[1]);
                if (i >= 4) {
                    int dr = fill[i].getRed() - fill[i - 4].getRed();
                    int dg = fill[i].getGreen() - fill[i - 4].getGreen();
                    int db = fill[i].getBlue() - fill[i - 4].getBlue();
                    assertTrue("faces " + (i - 4) + " and " + i, Math.sqrt(dr * dr + dg * dg + db * db) > 40);
                }
            }
        }
    }

    @Test
    public void tableIsSetUp() {
        ProfileInfoSharedPreferences.setAvatarIndex(RuntimeEnvironment.getApplication(), 4);
        PreferencesUtils.setPreferredTheme(RuntimeEnvironment.getApplication(), 0);
        start();
        for (int i = 0; i < 20; i++) { // Picasso loads the avatars on its own threads
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
            run(50);
        }

        // three competitors: distinct avatars, never the player's, with names and level bars
        List<Avatar> avatars = activity.getAvatars();
        assertEquals(3, avatars.size());
        int[] imageIds = {R.id.firstCompetitorImageIV, R.id.secondCompetitorImageIV, R.id.thirdCompetitorImageIV};
        int[] nameIds = {R.id.firstCompetitorNameTV, R.id.secondCompetitorNameTV, R.id.thirdCompetitorNameTV};
        int[] levelIds = {R.id.firstCompetitorLevelTV, R.id.secondCompetitorLevelTV, R.id.thirdCompetitorLevelTV};
        int[] barIds = {R.id.firstCompetitorPercentLL, R.id.secondCompetitorPercentLL, R.id.thirdCompetitorPercentLL};
        Level[] levels = {activity.getFirstCompLevel(), activity.getSecondCompLevel(), activity.getThirdCompLevel()};
        float barWidth = (int) (activity.getResources().getDimension(R.dimen.playerComponentWidth)
                - activity.getResources().getDimension(R.dimen.barDiff));
        for (int i = 0; i < 3; i++) {
            assertNotEquals(AvatarsBuilder.avatarIds[4], avatars.get(i).avatarIds);
            assertNotEquals(avatars.get(i).avatarIds, avatars.get((i + 1) % 3).avatarIds);
            BitmapDrawable image = (BitmapDrawable) ((ImageView) activity.findViewById(imageIds[i])).getDrawable();
            assertEquals(avatars.get(i).avatarIds, shadowOf(image.getBitmap()).getCreatedFromResId());
            assertEquals(avatars.get(i).avatarName, ((TextView) activity.findViewById(nameIds[i])).getText().toString());
            assertEquals(avatars.get(i).avatarName, game.getPlayers().get(i + 1).getName());
            assertEquals(BaseGameActivity.calculateLevel(avatars.get(i).score).level, levels[i].level);
            assertEquals(activity.getString(R.string.level_format, levels[i].level),
                    ((TextView) activity.findViewById(levelIds[i])).getText().toString());
            assertEquals((int) (barWidth * levels[i].rate), activity.findViewById(barIds[i]).getLayoutParams().width);
        }

        // 22 stones to the player on turn, 21 to each other; the indicator with its okeys; 20 on the stack
        assertEquals(0, game.getTurn());
        assertEquals(22, game.getPlayers().get(0).getStones().size());
        for (int i = 1; i < 4; i++) {
            assertEquals(21, game.getPlayers().get(i).getStones().size());
        }
        StoneModel indicator = game.getIndicatorStone();
        assertSame(indicator, section(0).getStones().get(0));
        assertNotNull(game.getStoneView(indicator));
        assertEquals(2, game.getJokerStones().size());
        assertEquals(indicator.number % 13 + 1, game.getJokerStones().get(0).number);
        assertEquals(20, section(1).getStones().size());
        assertEquals("20", stackCount());

        // the own rack: every stone of the hand in a rack slot with its view
        List<StoneModel> rack = rack();
        assertEquals(22, rack.size());
        assertTrue(rack.containsAll(game.getPlayers().get(0).getStones()));
        for (StoneModel stone : rack) {
            assertSame(stone, game.getStoneView(stone).getStoneModel());
        }

        // the player starts by discarding: the arrow points at the right pile, which is highlighted
        assertEquals(1, game.getStep());
        assertEquals(View.VISIBLE, game.arrowsLayout.findViewById(R.id.bottomRightArrowImg).getVisibility());
        assertEquals(View.INVISIBLE, game.arrowsLayout.findViewById(R.id.rightArrowImg).getVisibility());
        assertEquals(R.drawable.game_turn_signal_bg, drawableOf(game.getSectionView(section(3))));
        assertEquals(R.drawable.game_profile_bg, drawableOf(activity.findViewById(R.id.firstCompetitorProfileLL)));
        // the piles take the blue theme chosen in the settings
        assertEquals(R.drawable.section_blue_bg, shadowOf(game.getSectionView(section(4)).getDrawable()).getCreatedFromResId());

        // shown again after it was taken off, the overlay points at the next player
        game.arrowsLayout.dismiss();
        game.arrowsLayout.show(1, 0);
        assertSame(game, game.arrowsLayout.getParent());
        assertEquals(View.VISIBLE, game.arrowsLayout.findViewById(R.id.rightArrowImg).getVisibility());
    }

    @Test
    public void aTurnGoesRoundTheTable() {
        // the player opens red and blue 9-13 at once; the first bot holds doubled black and yellow 11-13 (never
        // thrown) and a red 8; the other red 8, 9 and 10 and the okeys lie at the bottom of the stack, so no run but the
        // player's takes that 8
        PreferencesUtils.setPreferredKatlamalı(RuntimeEnvironment.getApplication(), true); // bots open from round 2
        start(RUNS_AND_PAIRS.replace("k2 k2 y4 y4 k6 k6 y8 y8 r1 b3 y1 k4", "k8 k8 y8 y8 k2 k4 y1 y3 r1 r7 b3 b5"),
                "k11 k11 k12 k12 k13 k13 y11 y11 y12 y12 y13 y13 r8 k1 k3 y1 y3 b2 b4 r2 r4", "", "", "r8 r9 r10 ok ok");
        Player me = game.getPlayers().get(0);
        StoneModel red9 = inRack(9, StoneModel.RED);
        click(R.id.arrayLL);
        assertEquals(Player.STRAIGHT_OPENED_STONES, me.getOpenStonesStatus());

        // the starter discards onto the right pile; then a drop out of turn is refused
        StoneModel first = inRack(7, StoneModel.RED);
        drag(first, section(3));
        assertTrue(section(3).getStones().contains(first));
        assertEquals(11, me.getStones().size());
        assertEquals(1, game.getTurn());
        assertEquals(View.VISIBLE, game.arrowsLayout.findViewById(R.id.rightArrowImg).getVisibility());
        assertEquals(R.drawable.game_profile_green_bg, drawableOf(activity.findViewById(R.id.firstCompetitorProfileLL)));
        StoneModel kept = inRack(8, StoneModel.BLACK);
        drag(kept, section(3));
        assertEquals(activity.getString(R.string.notYourTurn), ShadowToast.getTextOfLatestToast());
        assertTrue(rack().contains(kept));

        Player bot = game.getPlayers().get(1);
        for (int round = 2; round <= 5 && bot.getOpenStonesStatus() == 0 && untilMyTurn(); round++) {
            // before drawing, a discard is refused
            drag(kept, section(3));
            assertEquals(activity.getString(R.string.youMustTakeStoneFirst), ShadowToast.getTextOfLatestToast());
            assertTrue(rack().contains(kept));
            // draw the stack's top stone into the rack, then discard it
            StoneModel drawn = section(1).getStones().get(0);
            int stack = section(1).getStones().size();
            drag(drawn, freeSlot());
            assertEquals(1, game.getStep());
            assertEquals(stack - 1, section(1).getStones().size());
            assertEquals(String.valueOf(stack - 1), stackCount());
            assertTrue(me.getStones().contains(drawn));
            drag(drawn, section(3));
            assertTrue(section(3).getStones().contains(drawn));
            assertEquals(11, me.getStones().size());
        }
        untilMyTurn();

        // the first bot opened its runs and laid a red 8 off onto the player's red run (it may have gone out since)
        assertEquals(Player.STRAIGHT_OPENED_STONES, bot.getOpenStonesStatus());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.firstPlayerOpenLayout).getVisibility());
        assertTrue(Integer.parseInt(((TextView) activity.findViewById(R.id.firstPlayerOpenNumberTV)).getText().toString()) > 100);
        boolean laidOff = false;
        for (SectionGroup row : game.getProcessedStraightSections()) {
            if (row.sections.get(8).getStones().contains(red9)) {
                List<StoneModel> eight = row.sections.get(7).getStones();
                laidOff = eight.size() == 1 && eight.get(0).number == 8 && eight.get(0).color == StoneModel.RED;
            }
        }
        assertTrue(laidOff);
        // every bot has played its turns: each holds 21 stones again or has opened
        for (int i = 1; i < 4; i++) {
            Player other = game.getPlayers().get(i);
            assertTrue(other.getStones().size() == 21 || other.getOpenStonesStatus() != 0);
        }
    }

    @Test
    public void sortButtonsRegroupTheRack() {
        PreferencesUtils.setPreferredAutoSort(RuntimeEnvironment.getApplication(), false);
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.sortLL).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ciftSortLL).getVisibility());
        controller.pause().stop().destroy();

        PreferencesUtils.setPreferredAutoSort(RuntimeEnvironment.getApplication(), true);
        start(RUNS_AND_PAIRS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sortLL).getVisibility());
        // dealt sorted as series; sort pairs sets the four pairs side by side, sort series the two runs
        assertEquals(0, GroupStonesAI.getMyGroups(game.getSections(), true).size());
        click(R.id.ciftSortLL);
        ArrayList<Group> pairs = GroupStonesAI.getMyGroups(game.getSections(), true);
        assertEquals(4, pairs.size());
        assertEquals(0, GroupStonesAI.getMyGroups(game.getSections(), false).size());
        click(R.id.sortLL);
        ArrayList<Group> runs = GroupStonesAI.getMyGroups(game.getSections(), false);
        assertEquals(2, runs.size());
        assertEquals(110, GroupStonesAI.getTotalValueOfGroups(runs));
        assertEquals("110", label(0));
        // the views moved with their stones
        for (int i = 9; i < 41; i++) {
            for (StoneModel stone : section(i).getStones()) {
                assertSame(section(i), game.getStoneView(stone).getSection());
            }
        }
    }

    @Test
    public void openingNeedsTheBar() {
        PreferencesUtils.setPreferredKatlamalı(RuntimeEnvironment.getApplication(), true);
        start(RUNS_AND_PAIRS);
        Player me = game.getPlayers().get(0);
        assertEquals("101", label(1));
        assertEquals("5", label(2));

        // four pairs are not enough
        click(R.id.ciftSortLL);
        click(R.id.arrayTwinLL);
        assertEquals("En az 5 çiftin olmalı!", ShadowToast.getTextOfLatestToast());
        assertEquals(Player.NOT_OPENED_STONES, me.getOpenStonesStatus());

        // runs worth 97 are not enough
        click(R.id.sortLL);
        StoneModel red13 = inRack(13, StoneModel.RED);
        Section place = game.getStoneView(red13).getSection();
        drag(red13, freeSlot());
        click(R.id.arrayLL);
        assertEquals("Serilerin toplamı en az 101 olmalı!", ShadowToast.getTextOfLatestToast());
        assertEquals(22, rack().size());

        // 110 opens: the runs stand on the table and the series bar becomes 111
        drag(red13, place);
        click(R.id.arrayLL);
        assertEquals(Player.STRAIGHT_OPENED_STONES, me.getOpenStonesStatus());
        assertEquals(12, rack().size());
        assertEquals(12, me.getStones().size());
        int onTable = 0;
        for (SectionGroup row : game.getProcessedStraightSections()) {
            for (Section slot : row.sections) {
                for (StoneModel stone : slot.getStones()) {
                    onTable++;
                    assertSame(slot, game.getStoneView(stone).getSection());
                }
            }
        }
        assertEquals(10, onTable);
        assertEquals("111", label(1));
        controller.pause().stop().destroy();

        // five pairs open, and the pairs bar becomes 6
        start(RUNS_AND_PAIRS.replace("r1 b3", "r1 r1"));
        me = game.getPlayers().get(0);
        click(R.id.ciftSortLL);
        click(R.id.arrayTwinLL);
        assertEquals(Player.TWIN_OPENED_STONES, me.getOpenStonesStatus());
        assertEquals(12, rack().size());
        onTable = 0;
        for (SectionGroup row : game.getProcessedTwinSections()) {
            for (Section slot : row.sections) {
                onTable += slot.getStones().size();
            }
        }
        assertEquals(10, onTable);
        assertEquals("6", label(2));
    }
}
