/*
 * Unit checks of the stone comparison and grouping helpers: CompareUtils identity, twin and
 * place-order tests, GroupUtils list operations, run validity in ColorGroupGenerator,
 * GroupStonesAI reading groups off a rack, and pair finding in TwinGroupGenerator. The static
 * builders stone, joker and list are also used by DealtHandGroupingTest. stone sets row and
 * secondRow to the same value, and joker flags an 8 of colour 2 as an okey, so the assertions can
 * show that the flag, not the face, makes it wild.
 */
package com.obrilio.okey.gameplay;

import com.obrilio.okey.model.Group;
import com.obrilio.okey.model.Section;
import com.obrilio.okey.model.StoneModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StoneRulesTest {

    private static final int RED = StoneModel.RED;
    private static final int BLACK = StoneModel.BLACK;
    private static final int YELLOW = 2;

    static StoneModel stone(int number, int color, int row) {
        StoneModel stone = new StoneModel();
        stone.number = number;
        stone.color = color;
        stone.row = row;
        // Two copies of one face differ only in this row value, which the sameness checks rely on.
        stone.secondRow = row;
        return stone;
    }

    static StoneModel joker(int row) {
        StoneModel stone = stone(8, YELLOW, row);
        stone.isJoker = true;
        return stone;
    }

    @SafeVarargs
    static <T> ArrayList<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void sameTileIsNotSameFace() {
        StoneModel r5 = stone(5, RED, 0);
        StoneModel r5b = stone(5, RED, 1);
        StoneModel b7 = stone(7, BLACK, 0);
        // fake jokers as dealt: rows 0 and 1
        StoneModel fakeC = stone(8, YELLOW, 0);
        fakeC.isFakeJoker = true;
        StoneModel fakeD = stone(8, YELLOW, 1);
        fakeD.isFakeJoker = true;

        // Twins share number and colour, while being the same stone also needs the same row; a new
        // red 5 in row 0 counts as the same stone as r5.
        assertTrue(CompareUtils.isTwinStone(r5, r5b));
        assertFalse(CompareUtils.isSameStone(r5, r5b));
        assertTrue(CompareUtils.isSameStone(r5, stone(5, RED, 0)));
        assertFalse(CompareUtils.isSameStone(fakeC, fakeD));
        assertFalse(CompareUtils.isSameStone(joker(0), stone(8, YELLOW, 0)));

        // removing one copy keeps the other
        assertEquals(list(r5, b7), GroupUtils.getNewStonesWithoutSameStones(list(r5, r5b, b7), list(r5b)));
        Group group = new Group();
        group.stones.add(r5b);
        // The ungrouped group is the hand minus the grouped stones, in the hand's order.
        assertEquals(list(r5, b7), GroupUtils.generateUnGroupedGroup(list(r5, r5b, b7), list(group)).stones);
    }

    @Test
    public void spareCopies() {
        StoneModel r5 = stone(5, RED, 0);
        StoneModel r5b = stone(5, RED, 1);
        StoneModel b7 = stone(7, BLACK, 0);
        StoneModel fakeC = stone(8, YELLOW, 0);
        fakeC.isFakeJoker = true;
        StoneModel fakeD = stone(8, YELLOW, 1);
        fakeD.isFakeJoker = true;
        // The hand holds red 5 twice, both fake jokers and both okeys, in a mixed order.
        ArrayList<StoneModel> hand = list(r5b, b7, joker(0), joker(1), fakeC, r5, fakeD);

        // one copy of each face held twice; okeys are never spares
        ArrayList<StoneModel> sameStones = GroupUtils.getSameStones(hand);
        assertEquals(2, sameStones.size());
        // Each spare is the copy found later in the hand: r5 comes after r5b and fakeD after
        // fakeC, and they are listed in that order.
        assertSame(r5, sameStones.get(0));
        assertSame(fakeD, sameStones.get(1));
    }

    @Test
    public void runDetection() {
        StoneModel r4 = stone(4, RED, 0);
        StoneModel r5 = stone(5, RED, 0);
        StoneModel r6 = stone(6, RED, 0);
        StoneModel j = joker(0);
        StoneModel j2 = joker(1);

        // A run must rise by one in a single colour and have at least 3 stones; the descending
        // order fails.
        assertTrue(ColorGroupGenerator.isGroupBySameColor(list(r4, r5, r6), 3));
        assertFalse(ColorGroupGenerator.isGroupBySameColor(list(r6, r5, r4), 3));
        assertFalse(ColorGroupGenerator.isGroupBySameColor(list(r4, r6, stone(7, RED, 0)), 3));
        assertFalse(ColorGroupGenerator.isGroupBySameColor(list(r4, stone(5, BLACK, 0), r6), 3));
        assertFalse(ColorGroupGenerator.isGroupBySameColor(list(r4, r5), 3));
        // jokers fill gaps and ends
        assertTrue(ColorGroupGenerator.isGroupBySameColor(list(r4, j, r6), 3));
        assertTrue(ColorGroupGenerator.isGroupBySameColor(list(j, r5, r6), 3));
        assertTrue(ColorGroupGenerator.isGroupBySameColor(list(stone(1, RED, 0), j, j2), 3));
        // bounds: nothing below 1 or above 13, no 13-1 wrap
        assertFalse(ColorGroupGenerator.isGroupBySameColor(list(j, j2, stone(1, RED, 0)), 3));
        assertFalse(ColorGroupGenerator.isGroupBySameColor(list(stone(12, RED, 0), stone(13, RED, 0), j), 3));
        assertFalse(ColorGroupGenerator.isGroupBySameColor(list(stone(12, RED, 0), stone(13, RED, 0), stone(1, RED, 0)), 3));
        ArrayList<StoneModel> full = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {
            full.add(stone(i, RED, 0));
        }
        // All 13 numbers in order form a valid run, but one more stone would need a 14.
        assertTrue(ColorGroupGenerator.isGroupBySameColor(full, 3));
        full.add(j);
        assertFalse(ColorGroupGenerator.isGroupBySameColor(full, 3));

        // on the rack, an okey ending the first row joins a run that goes on in the second
        ArrayList<Section> rack = new ArrayList<>();
        for (int i = 0; i < 41; i++) {
            rack.add(new Section());
        }
        rack.get(9 + 14).addStone(r4);
        rack.get(9 + 15).addStone(j);
        rack.get(9 + 16).addStone(r6);
        // getMyGroups reads the rack in section order and returns the three stones as one run
        // across the row break.
        assertEquals(list(r4, j, r6), GroupStonesAI.getMyGroups(rack, false).get(0).stones);

        // The group colour comes from its real stones; a group holding only an okey has no colour
        // and gives -1.
        assertEquals(RED, ColorGroupGenerator.getGroupColor(list(j, r5)));
        assertEquals(-1, ColorGroupGenerator.getGroupColor(list(j)));

        // every candidate is an ascending run of hand stones; the hand is left as it was
        StoneModel b1 = stone(1, BLACK, 0);
        StoneModel b2 = stone(2, BLACK, 0);
        ArrayList<StoneModel> hand = list(r6, b2, r4, j, r5, b1, stone(3, RED, 0));
        ArrayList<StoneModel> before = new ArrayList<>(hand);
        // An empty second list is passed; every candidate must be a valid, colour-flagged run with
        // no stone repeated.
        ArrayList<Group> groups = ColorGroupGenerator.getColorGroups(hand, new ArrayList<StoneModel>(), 3);
        assertEquals(before, hand);
        boolean hasR456 = false;
        boolean hasB12J = false;
        for (Group group : groups) {
            assertTrue(ColorGroupGenerator.isGroupBySameColor(group.stones, 3));
            assertTrue(group.isColorGrouped);
            assertTrue(ColorGroupGenerator.getGroupColor(group.stones) != -1);
            for (StoneModel stone : group.stones) {
                assertTrue(hand.contains(stone));
                assertEquals(group.stones.indexOf(stone), group.stones.lastIndexOf(stone));
            }
            // The generator must find both red 4-5-6 and black 1-2 completed by the okey.
            hasR456 |= group.stones.equals(list(r4, r5, r6));
            hasB12J |= group.stones.equals(list(b1, b2, j));
        }
        assertTrue(hasR456 && hasB12J);
    }

    @Test
    public void pairingIsDisjointAndComplete() {
        StoneModel r5 = stone(5, RED, 0);
        StoneModel r5b = stone(5, RED, 1);
        StoneModel b13 = stone(13, BLACK, 0);
        StoneModel y9 = stone(9, YELLOW, 0);
        StoneModel b2 = stone(2, BLACK, 0);
        StoneModel j = joker(0);
        StoneModel j2 = joker(1);
        ArrayList<StoneModel> hand = list(r5, j, b2, y9, r5b, j2, b13);

        // Seven stones: a red 5 pair, two okeys and three singles; each okey takes one single,
        // giving three pairs.
        ArrayList<Group> pairs = TwinGroupGenerator.generateTwinGroups(hand);
        assertEquals(3, pairs.size());
        ArrayList<StoneModel> paired = GroupUtils.getGroupStones(pairs);
        for (Group pair : pairs) {
            assertTrue(TwinGroupGenerator.isGroupByTwinStones(pair.stones));
        }
        for (StoneModel stone : paired) {
            assertEquals(paired.indexOf(stone), paired.lastIndexOf(stone));
        }
        // okeys go with the highest single stones
        assertTrue(paired.contains(b13) && paired.contains(y9) && !paired.contains(b2));

        // Only b2, the lowest single, is left over, and a single stone makes no pair.
        ArrayList<StoneModel> leftover = GroupUtils.generateUnGroupedGroup(hand, pairs).stones;
        assertEquals(list(b2), leftover);
        assertEquals(0, TwinGroupGenerator.generateTwinGroups(leftover).size());
        // two okeys alone make no pair
        assertEquals(0, TwinGroupGenerator.generateTwinGroups(list(j, j2)).size());

        // A pair is two stones, either twins or one stone with an okey; the same object twice or
        // three stones fails.
        assertTrue(TwinGroupGenerator.isGroupByTwinStones(list(r5, r5b)));
        assertTrue(TwinGroupGenerator.isGroupByTwinStones(list(b2, j)));
        assertFalse(TwinGroupGenerator.isGroupByTwinStones(list(r5, stone(6, RED, 0))));
        assertFalse(TwinGroupGenerator.isGroupByTwinStones(list(r5, r5)));
        assertFalse(TwinGroupGenerator.isGroupByTwinStones(list(r5, r5b, j)));
    }

    @Test
    public void placeOrderOfFourTotals() {
        // The place is the count of the other totals strictly below the first one, so the lowest
        // total ranks 0: -101 ranks 0, and 80 among -101, 40 and 60 ranks 3.
        assertEquals(0, CompareUtils.getPointOrder(-101, 40, 60, 80));
        assertEquals(3, CompareUtils.getPointOrder(80, -101, 40, 60));
        assertEquals(1, CompareUtils.getPointOrder(40, -101, 60, 80));
        // ties share the better place
        assertEquals(0, CompareUtils.getPointOrder(50, 50, 50, 50));
        // Only 10 is below 50 here, so 50 takes place 1 although another total is also 50.
        assertEquals(1, CompareUtils.getPointOrder(50, 10, 50, 90));
    }
}
