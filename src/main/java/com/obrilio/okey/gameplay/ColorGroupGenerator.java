package com.obrilio.okey.gameplay;

import com.obrilio.okey.model.Group;
import com.obrilio.okey.model.StoneModel;

import java.util.ArrayList;

/**
 * Color runs: one color, numbers rising by one within 1..13, jokers standing in for missing ones.
 */
public class ColorGroupGenerator {

    /**
     * True when gsize <= size <= 13, all non-jokers share one color and, counted from the first
     * non-joker (start = its number minus its position), each non-joker at position i holds
     * start + i, with the run inside 1..13. A group of jokers only passes.
     */
    public static boolean isGroupBySameColor(ArrayList<StoneModel> stones, int gsize) {
        if (stones.size() < gsize || stones.size() > 13) {
            return false;
        }

        boolean found = false;
        int color = 0;
        int startNumber = 1;
        for (int i = 0; i < stones.size(); i++) {
            StoneModel stone = stones.get(i);
            if (stone.isJoker) {
                continue;
            }
            if (!found) {
                found = true;
                color = stone.color;
                startNumber = stone.number - i;
            } else if (stone.color != color || stone.number != startNumber + i) {
                return false;
            }
        }

        return startNumber >= 1 && startNumber + stones.size() - 1 <= 13;
    }

    /**
     * Color of the first non-joker, -1 when there is none.
     */
    public static int getGroupColor(ArrayList<StoneModel> stones) {
        for (int i = 0; i < stones.size(); i++) {
            if (!stones.get(i).isJoker) {
                return stones.get(i).color;
            }
        }
        return -1;
    }

    /**
     * Every ascending run of groupSize to 13 stones per color that holds at least one real stone,
     * with the jokers of the list filling the missing numbers. Runs may share stones; the caller
     * picks a disjoint set. sameStones, the spare copies, are not used here.
     */
    public static ArrayList<Group> getColorGroups(ArrayList<StoneModel> stonesForGrouping, ArrayList<StoneModel> sameStones, int groupSize) {
        ArrayList<Group> colorGroups = new ArrayList<>();
        ArrayList<StoneModel> jokers = GroupUtils.getJokers(stonesForGrouping);

        for (int color = 0; color < 4; color++) {
            // the stone of each number in this color, index = number
            StoneModel[] line = new StoneModel[14];
            for (int i = 0; i < stonesForGrouping.size(); i++) {
                StoneModel stone = stonesForGrouping.get(i);
                if (!stone.isJoker && stone.color == color && line[stone.number] == null) {
                    line[stone.number] = stone;
                }
            }

            for (int start = 1; start <= 13; start++) {
                for (int end = start + groupSize - 1; end <= 13; end++) {
                    int missingCount = 0;
                    boolean hasStone = false;
                    for (int n = start; n <= end; n++) {
                        if (line[n] == null) {
                            missingCount++;
                        } else {
                            hasStone = true;
                        }
                    }
                    // a longer run only misses more
                    if (missingCount > jokers.size()) {
                        break;
                    }
                    if (!hasStone) {
                        continue;
                    }

                    Group group = new Group();
                    int jokerIndex = 0;
                    for (int n = start; n <= end; n++) {
                        group.stones.add(line[n] != null ? line[n] : jokers.get(jokerIndex++));
                    }
                    group.isColorGrouped = true;
                    colorGroups.add(group);
                }
            }
        }
        return colorGroups;
    }
}
