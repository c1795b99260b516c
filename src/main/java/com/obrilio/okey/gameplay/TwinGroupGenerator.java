package com.obrilio.okey.gameplay;

import com.obrilio.okey.model.Group;
import com.obrilio.okey.model.StoneModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Pairs: two tiles of one face, or a real stone with an okey.
 */
public class TwinGroupGenerator {

    /**
     * Disjoint pairs: first the real twins, then each okey with an unpaired stone, highest number
     * first. Two okeys are not paired together, so nothing pairs up again among the leftovers.
     */
    public static ArrayList<Group> generateTwinGroups(ArrayList<StoneModel> stones) {
        ArrayList<Group> twinGroups = new ArrayList<>();
        ArrayList<StoneModel> singleStones = new ArrayList<>();
        ArrayList<StoneModel> jokers = GroupUtils.getJokers(stones);

        for (int i = 0; i < stones.size(); i++) {
            StoneModel stone = stones.get(i);
            if (stone.isJoker) {
                continue;
            }
            StoneModel twin = null;
            for (int j = 0; j < singleStones.size(); j++) {
                if (CompareUtils.isTwinStone(stone, singleStones.get(j)) && !CompareUtils.isSameStone(stone, singleStones.get(j))) {
                    twin = singleStones.get(j);
                    break;
                }
            }
            if (twin != null) {
                singleStones.remove(twin);
                twinGroups.add(newTwinGroup(twin, stone));
            } else {
                singleStones.add(stone);
            }
        }

        // high stones cost most when left in hand, so the okeys cover them first
        Collections.sort(singleStones, new Comparator<StoneModel>() {
            @Override
            public int compare(StoneModel stone, StoneModel stone2) {
                return Integer.compare(stone2.number, stone.number);
            }
        });
        for (int i = 0; i < jokers.size() && i < singleStones.size(); i++) {
            twinGroups.add(newTwinGroup(singleStones.get(i), jokers.get(i)));
        }
        return twinGroups;
    }

    /**
     * Two different tiles of one face, or two tiles of which at least one is an okey.
     */
    public static boolean isGroupByTwinStones(ArrayList<StoneModel> stones) {
        if (stones.size() != 2) {
            return false;
        }
        StoneModel stone = stones.get(0);
        StoneModel stone2 = stones.get(1);
        if (CompareUtils.isSameStone(stone, stone2)) {
            return false;
        }
        return CompareUtils.isTwinStone(stone, stone2) || stone.isJoker || stone2.isJoker;
    }

    private static Group newTwinGroup(StoneModel stone, StoneModel stone2) {
        Group group = new Group();
        group.stones.add(stone);
        group.stones.add(stone2);
        return group;
    }
}
