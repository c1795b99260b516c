/*
 * Checks, over 40 seeded random deals, that the grouping code in GroupStonesAI only rearranges a
 * hand. The straight and twin sort modes return each hand stone exactly once and leave the input
 * list as it was. The groups a competitor opens draw on distinct hand stones, and each is a
 * same-colour run in either order or a same-number group of at least 3. A last fixed hand checks
 * that an okey fills out a four-colour number group even when a twin of one colour is also held.
 */
package com.obrilio.okey.gameplay;

import com.obrilio.okey.model.Group;
import com.obrilio.okey.model.StoneModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DealtHandGroupingTest {

    // the 106 stones as BaseOkeyGame deals them, with okeys and fake jokers marked
    private static ArrayList<StoneModel> deck(Random random) {
        // Thirteen numbers by four colours by two copies gives 104 stones; the two fake jokers
        // added below bring it to 106.
        ArrayList<StoneModel> stones = new ArrayList<>();
        for (int number = 1; number <= 13; number++) {
            for (int color = 0; color < 4; color++) {
                for (int row = 0; row < 2; row++) {
                    stones.add(StoneRulesTest.stone(number, color, row));
                }
            }
        }
        // The okey is the number after the indicator in the indicator's colour, with 13 wrapping
        // to 1, so an indicator of 13 makes both copies of 1 in that colour okeys.
        StoneModel indicator = stones.get(random.nextInt(stones.size()));
        int jokerNumber = indicator.number == 13 ? 1 : indicator.number + 1;
        for (StoneModel stone : stones) {
            stone.isJoker = stone.number == jokerNumber && stone.color == indicator.color;
        }
        // Fake jokers carry the okey's number and colour in rows 0 and 1 but only the fake flag.
        for (int row = 0; row < 2; row++) {
            StoneModel fake = StoneRulesTest.stone(jokerNumber, indicator.color, row);
            fake.isFakeJoker = true;
            stones.add(fake);
        }
        // Shuffling with the seeded Random keeps each seed's deal the same on every run.
        Collections.shuffle(stones, random);
        return stones;
    }

    // every grouped stone is a hand stone, and none comes twice
    private static void assertFromHandOnce(ArrayList<StoneModel> hand, ArrayList<StoneModel> grouped) {
        // IdentityHashMap compares references, so a stone counts twice only if the same object
        // appears twice, whatever StoneModel.equals does.
        IdentityHashMap<StoneModel, Boolean> seen = new IdentityHashMap<>();
        for (StoneModel stone : grouped) {
            assertTrue(hand.contains(stone));
            assertTrue(seen.put(stone, true) == null);
        }
    }

    @Test
    public void groupingADealtHandKeepsEveryStoneOnce() {
        for (int seed = 0; seed < 40; seed++) {
            Random random = new Random(seed);
            ArrayList<StoneModel> deck = deck(random);
            // Every fourth seed moves both okeys to the front of the deck so they end up in the
            // hand.
            if (seed % 4 == 0) {
                // both okeys in the hand
                ArrayList<StoneModel> jokers = GroupUtils.getJokers(deck);
                deck.removeAll(jokers);
                deck.addAll(0, jokers);
            }
            // Hands alternate between 21 and 22 stones by seed parity, taken from the front of the
            // shuffled deck.
            ArrayList<StoneModel> hand = new ArrayList<>(deck.subList(0, 21 + seed % 2));
            ArrayList<StoneModel> before = new ArrayList<>(hand);

            // the hand is replaced by these lists when it is sorted
            ArrayList<StoneModel> sorted = GroupUtils.getGroupStones(GroupStonesAI.getStraightGroups(hand, false, 4));
            assertEquals(hand.size(), sorted.size());
            assertFromHandOnce(hand, sorted);
            ArrayList<StoneModel> sortedTwins = GroupUtils.getGroupStones(GroupStonesAI.getTwinGroups(hand, false, 4));
            assertEquals(hand.size(), sortedTwins.size());
            assertFromHandOnce(hand, sortedTwins);
            // The grouping calls must not reorder or shrink the hand passed in.
            assertEquals(before, hand);

            // what a competitor opens: disjoint runs or number groups of at least 3
            ArrayList<Group> groups = GroupStonesAI.getStraightGroups(hand, true, 3);
            assertFromHandOnce(hand, GroupUtils.getGroupStones(groups));
            for (Group group : groups) {
                ArrayList<StoneModel> reversed = new ArrayList<>(group.stones);
                Collections.reverse(reversed);
                // A run may come back in descending order, so the reversed copy is also tried
                // against the ascending run check.
                assertTrue(ColorGroupGenerator.isGroupBySameColor(group.stones, 3)
                        || ColorGroupGenerator.isGroupBySameColor(reversed, 3)
                        || NumberGroupGenerator.isGroupBySameNumber(group.stones, 3));
            }
        }

        // an okey completes three colours of a number to four, though a twin comes before it
        StoneModel okey = StoneRulesTest.joker(0);
        ArrayList<StoneModel> hand = StoneRulesTest.list(StoneRulesTest.stone(5, 1, 0), StoneRulesTest.stone(5, 0, 0),
                StoneRulesTest.stone(5, 2, 0), StoneRulesTest.stone(5, 1, 1), okey);
        // The hand holds 5s in colours 1, 0 and 2, a second 5 in colour 1 and the okey; the result
        // is one group of four that uses the okey, not the twin.
        ArrayList<Group> groups = GroupStonesAI.getStraightGroups(hand, true, 3);
        assertEquals(1, groups.size());
        assertEquals(4, groups.get(0).stones.size());
        assertTrue(groups.get(0).stones.contains(okey));
    }
}
