/*
 * Checks the ProcessStonesUtils rules that decide whether a stone can join a pair, a same-colour
 * run or a same-number group already on the table, and the discard choice of StoneValueGenerator.
 * The local helpers group and row build a Group from stones or a SectionGroup of slots, and stone,
 * joker and list come from StoneRulesTest. The last test reads rows into groups with
 * getProcessedGroups. It then clears a hand's values, scores the hand against run and pair rows,
 * asks for the lowest stone, adds a thrown stone and asks again.
 */
package com.obrilio.okey.gameplay;

import com.obrilio.okey.model.Group;
import com.obrilio.okey.model.Section;
import com.obrilio.okey.model.SectionGroup;
import com.obrilio.okey.model.StoneModel;

import org.junit.Test;

import java.util.ArrayList;

import static com.obrilio.okey.gameplay.StoneRulesTest.joker;
import static com.obrilio.okey.gameplay.StoneRulesTest.list;
import static com.obrilio.okey.gameplay.StoneRulesTest.stone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TableRulesTest {

    private static final int RED = StoneModel.RED;
    private static final int BLACK = StoneModel.BLACK;
    /**
     * YELLOW and BLUE are plain numbers, not StoneModel constants, so they must stay distinct from
     * RED and BLACK for the four-colour number-group cases to hold.
     */
    private static final int YELLOW = 2;
    private static final int BLUE = 3;

    /**
     * Builds a Group whose stones list is made from the given stones in order; group() with no
     * arguments gives the empty group used in the pair test.
     */
    private static Group group(StoneModel... stones) {
        Group group = new Group();
        group.stones = list(stones);
        return group;
    }

    // a table row of slotCount slots with the stones from slot firstSlot on
    private static SectionGroup row(int slotCount, int firstSlot, int groupType, StoneModel... stones) {
        SectionGroup sectionGroup = new SectionGroup();
        sectionGroup.sections = new ArrayList<>();
        sectionGroup.groupType = groupType;
        for (int i = 0; i < slotCount; i++) {
            Section section = new Section();
            // Slot i gets stones[i - firstSlot] only while that index is in range, e.g. row(13, 3,
            // 1, a, b, c) fills slots 3, 4 and 5 and leaves the other ten sections empty.
            if (i >= firstSlot && i - firstSlot < stones.length) {
                section.addStone(stones[i - firstSlot]);
            }
            sectionGroup.sections.add(section);
        }
        return sectionGroup;
    }

    @Test
    public void pairOnTableTakesOnlyTheOkeysPartner() {
        StoneModel r5 = stone(5, RED, 0);
        StoneModel r5b = stone(5, RED, 1);
        // The okey may sit on either side of the pair; the only stone taken is one equal in number
        // and colour to its partner, whatever its third argument.
        assertTrue(ProcessStonesUtils.checkIsStoneCanProcessTwin(group(r5, joker(0)), r5b));
        assertTrue(ProcessStonesUtils.checkIsStoneCanProcessTwin(group(joker(0), r5), r5b));
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessTwin(group(r5, joker(0)), stone(6, RED, 0)));
        // A second okey is refused, so an okey is only ever swapped for a real stone.
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessTwin(group(r5, joker(0)), joker(1)));
        // no okey to swap
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessTwin(group(r5, r5b), stone(5, RED, 1)));
        // With two okeys there is no real partner to match, and with no stones there is nothing to
        // swap.
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessTwin(group(joker(0), joker(1)), r5));
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessTwin(group(), r5));
    }

    @Test
    public void runOnTableTakesEndsAndOkeySwaps() {
        Group run = group(stone(4, RED, 0), stone(5, RED, 0), stone(6, RED, 0));
        // The red 4-5-6 run takes a red stone at either end or an okey, but refuses a 5 it already
        // holds, a stone of another colour and 8, which leaves a gap.
        assertTrue(ProcessStonesUtils.checkIsStoneCanProcessColorGroup(run, stone(3, RED, 1)));
        assertTrue(ProcessStonesUtils.checkIsStoneCanProcessColorGroup(run, stone(7, RED, 1)));
        assertTrue(ProcessStonesUtils.checkIsStoneCanProcessColorGroup(run, joker(0)));
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessColorGroup(run, stone(5, RED, 1)));
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessColorGroup(run, stone(7, BLACK, 0)));
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessColorGroup(run, stone(8, RED, 0)));

        Group withOkey = group(stone(4, RED, 0), joker(0), stone(6, RED, 0));
        // The okey stands for the missing 5, so only a red 5 may replace it.
        assertTrue(ProcessStonesUtils.checkIsStoneCanProcessColorGroup(withOkey, stone(5, RED, 1)));
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessColorGroup(withOkey, stone(5, BLUE, 1)));

        // ends: 13 has no successor, 1 no predecessor, a full row takes no okey
        Group top = group(stone(11, RED, 0), stone(12, RED, 0), stone(13, RED, 0));
        // There is no wrap from 13 back to 1, while 10 still extends the low end.
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessColorGroup(top, stone(1, RED, 0)));
        assertTrue(ProcessStonesUtils.checkIsStoneCanProcessColorGroup(top, stone(10, RED, 0)));
        assertTrue(ProcessStonesUtils.checkIsStoneCanProcessColorGroup(top, joker(0)));
        // Relies on new Group() giving an empty, non-null stones list, since stones are added
        // without setting one.
        Group full = new Group();
        for (int i = 1; i <= 13; i++) {
            full.stones.add(stone(i, RED, 0));
        }
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessColorGroup(full, joker(0)));

        // a number group is no run
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessColorGroup(group(stone(5, RED, 0), stone(5, BLACK, 0), stone(5, BLUE, 0)), stone(6, RED, 0)));
    }

    @Test
    public void numberGroupOnTableTakesMissingColorsAndOkeySwaps() {
        Group three = group(stone(5, RED, 0), stone(5, BLACK, 0), stone(5, BLUE, 0));
        // Red, black and blue 5s take the missing yellow 5 or an okey, but no repeated colour and
        // no other number.
        assertTrue(ProcessStonesUtils.checkIsStoneCanProcessNumberGroup(three, stone(5, YELLOW, 0)));
        assertTrue(ProcessStonesUtils.checkIsStoneCanProcessNumberGroup(three, joker(0)));
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessNumberGroup(three, stone(5, RED, 1)));
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessNumberGroup(three, stone(6, YELLOW, 0)));

        // The okey fills the fourth colour, so a yellow 5 can swap it out, while a repeated red or
        // a second okey is refused.
        Group fullWithOkey = group(stone(5, RED, 0), stone(5, BLACK, 0), joker(0), stone(5, BLUE, 0));
        assertTrue(ProcessStonesUtils.checkIsStoneCanProcessNumberGroup(fullWithOkey, stone(5, YELLOW, 0)));
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessNumberGroup(fullWithOkey, stone(5, RED, 1)));
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessNumberGroup(fullWithOkey, joker(1)));

        // All four colours are present, so neither a stone nor an okey fits.
        Group full = group(stone(1, RED, 0), stone(1, BLACK, 0), stone(1, YELLOW, 0), stone(1, BLUE, 0));
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessNumberGroup(full, stone(1, RED, 1)));
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessNumberGroup(full, joker(0)));

        // A run handed to the number-group check is refused, as a number group is refused by the
        // run check.
        assertFalse(ProcessStonesUtils.checkIsStoneCanProcessNumberGroup(group(stone(4, RED, 0), stone(5, RED, 0), stone(6, RED, 0)), stone(7, RED, 0)));
    }

    @Test
    public void tableRowsReadSlotByRowAndDiscardKeepsProcessable() {
        StoneModel r4 = stone(4, RED, 0);
        // The straight rows are one empty row and a red 4-6 run starting at slot 3; the pair rows
        // are a blue 9 with an okey and an empty two-slot row.
        ArrayList<SectionGroup> straightRows = list(row(13, 0, 0), row(13, 3, 1, r4, stone(5, RED, 0), stone(6, RED, 0)));
        ArrayList<SectionGroup> twinRows = list(row(2, 0, 3, stone(9, BLUE, 0), joker(0)), row(2, 0, 0));

        // One group comes back for each row, even an empty one, holding the row's stones in slot
        // order; assertSame shows it is the same r4 object, not an equal stone.
        ArrayList<Group> groups = ProcessStonesUtils.getProcessedGroups(straightRows);
        assertEquals(2, groups.size());
        assertEquals(0, groups.get(0).stones.size());
        assertSame(r4, groups.get(1).stones.get(0));
        assertEquals(3, groups.get(1).stones.size());

        // r13 fits a run row of 10-12, b13 the pair row's okey
        straightRows.add(row(13, 9, 1, stone(10, RED, 0), stone(11, RED, 0), stone(12, RED, 0)));
        twinRows.add(row(2, 0, 3, stone(13, BLUE, 0), joker(0)));
        StoneModel r13 = stone(13, RED, 0);
        StoneModel b13 = stone(13, BLUE, 1);
        StoneModel y12 = stone(12, YELLOW, 0);
        StoneModel k2 = stone(2, BLACK, 0);
        ArrayList<StoneModel> hand = list(r13, joker(1), b13, k2, y12);
        StoneValueGenerator.clearStonesValue(hand);
        StoneValueGenerator.setStonesValueForOwnStones(1, straightRows, twinRows, hand);
        // processable stones and the okey are kept; on equal value the higher number goes
        assertSame(y12, StoneValueGenerator.getStoneWhichIsMinValue(hand));
        // a stone whose neighbour was thrown is worth less
        StoneValueGenerator.setStonesValueForDroppedStones(hand, list(stone(3, BLACK, 0)));
        // A black 3 was thrown, so the black 2 beside it now ranks below the yellow 12.
        assertSame(k2, StoneValueGenerator.getStoneWhichIsMinValue(hand));
        hand.remove(k2);
        hand.remove(y12);
        // With only the two 13s and the okey left, r13 is picked over b13 and the okey.
        assertSame(r13, StoneValueGenerator.getStoneWhichIsMinValue(hand));
    }
}
