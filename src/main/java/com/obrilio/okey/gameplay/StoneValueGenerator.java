package com.obrilio.okey.gameplay;

import com.obrilio.okey.model.SectionGroup;
import com.obrilio.okey.model.StoneModel;

import java.util.ArrayList;

/**
 * Discard scores on StoneModel.value: the lowest value is dropped first.
 */
public class StoneValueGenerator {

    private static final int JOKER_VALUE = 1000;
    private static final int PROCESS_VALUE = 100;
    private static final int DROPPED_TWIN_VALUE = 2;
    private static final int DROPPED_NEAR_VALUE = 1;

    public static void clearStonesValue(ArrayList<StoneModel> stones) {
        for (int i = 0; i < stones.size(); i++) {
            stones.get(i).value = 0;
        }
    }

    /**
     * Okeys and stones that fit an opened table group (ProcessStonesAI.canStoneProcess) are kept:
     * throwing a processable stone costs a penalty and feeds the others.
     */
    public static void setStonesValueForOwnStones(int openStonesStatus, ArrayList<SectionGroup> straightSectionGroups, ArrayList<SectionGroup> twinSectionGroups, ArrayList<StoneModel> stones) {
        for (int i = 0; i < stones.size(); i++) {
            StoneModel stone = stones.get(i);
            if (stone.isJoker) {
                stone.value += JOKER_VALUE;
            } else if (ProcessStonesAI.canStoneProcess(twinSectionGroups, straightSectionGroups, stone)) {
                stone.value += PROCESS_VALUE;
            }
        }
    }

    /**
     * A stone whose twin or same-color neighbours (one or two apart) lie on the discard piles has
     * less chance to be grouped.
     */
    public static void setStonesValueForDroppedStones(ArrayList<StoneModel> stones, ArrayList<StoneModel> droppedStones) {
        for (int i = 0; i < stones.size(); i++) {
            StoneModel stone = stones.get(i);
            if (stone.isJoker) {
                continue;
            }
            for (int j = 0; j < droppedStones.size(); j++) {
                StoneModel droppedStone = droppedStones.get(j);
                if (droppedStone.isJoker || droppedStone.color != stone.color) {
                    continue;
                }
                int distance = Math.abs(droppedStone.number - stone.number);
                if (distance == 0) {
                    stone.value -= DROPPED_TWIN_VALUE;
                } else if (distance <= 2) {
                    stone.value -= DROPPED_NEAR_VALUE;
                }
            }
        }
    }

    /**
     * The stone of lowest value; on a tie the higher number, then the earlier one. Null for an
     * empty list.
     */
    public static StoneModel getStoneWhichIsMinValue(ArrayList<StoneModel> stones) {
        StoneModel minStone = null;
        for (int i = 0; i < stones.size(); i++) {
            StoneModel stone = stones.get(i);
            if (minStone == null || stone.value < minStone.value
                    || (stone.value == minStone.value && stone.number > minStone.number)) {
                minStone = stone;
            }
        }
        return minStone;
    }
}
