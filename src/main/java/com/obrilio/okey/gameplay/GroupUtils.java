package com.obrilio.okey.gameplay;

import com.obrilio.okey.model.Group;
import com.obrilio.okey.model.StoneModel;

import java.util.ArrayList;

/**
 * List helpers of the grouping passes. Every result is a new list holding the given stone objects.
 */
public class GroupUtils {

    public static ArrayList<StoneModel> getJokers(ArrayList<StoneModel> stones) {
        ArrayList<StoneModel> jokers = new ArrayList<>();
        for (int i = 0; i < stones.size(); i++) {
            if (stones.get(i).isJoker) {
                jokers.add(stones.get(i));
            }
        }
        return jokers;
    }

    /**
     * The stones found in none of the groups, as a leftover group with isGrouped false.
     */
    public static Group generateUnGroupedGroup(ArrayList<StoneModel> stones, ArrayList<Group> groups) {
        Group unGroupedGroup = new Group();
        ArrayList<StoneModel> groupStones = getGroupStones(groups);
        for (int i = 0; i < stones.size(); i++) {
            if (!containsStone(groupStones, stones.get(i))) {
                unGroupedGroup.stones.add(stones.get(i));
            }
        }
        return unGroupedGroup;
    }

    /**
     * All stones of the groups in group order, without removing duplicates.
     */
    public static ArrayList<StoneModel> getGroupStones(ArrayList<Group> groups) {
        ArrayList<StoneModel> stones = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            stones.addAll(groups.get(i).stones);
        }
        return stones;
    }

    /**
     * A copy to start a grouping pass from; the caller's list is never handed back.
     */
    public static ArrayList<StoneModel> setStonesUnGrouped(ArrayList<StoneModel> stones) {
        return new ArrayList<>(stones);
    }

    /**
     * The spare copies: of two tiles with the same face the later one. Jokers are never spares.
     */
    public static ArrayList<StoneModel> getSameStones(ArrayList<StoneModel> stones) {
        ArrayList<StoneModel> sameStones = new ArrayList<>();
        for (int i = 1; i < stones.size(); i++) {
            StoneModel stone = stones.get(i);
            if (stone.isJoker) {
                continue;
            }
            for (int j = 0; j < i; j++) {
                StoneModel stone2 = stones.get(j);
                if (!stone2.isJoker && CompareUtils.isTwinStone(stone, stone2) && !CompareUtils.isSameStone(stone, stone2)) {
                    sameStones.add(stone);
                    break;
                }
            }
        }
        return sameStones;
    }

    /**
     * The stones minus the given tiles, matched by tile and not by face.
     */
    public static ArrayList<StoneModel> getNewStonesWithoutSameStones(ArrayList<StoneModel> stones, ArrayList<StoneModel> sameStones) {
        ArrayList<StoneModel> newStones = new ArrayList<>();
        for (int i = 0; i < stones.size(); i++) {
            if (!containsStone(sameStones, stones.get(i))) {
                newStones.add(stones.get(i));
            }
        }
        return newStones;
    }

    public static void setGroupGrouped(ArrayList<Group> groups) {
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).isGrouped = true;
        }
    }

    private static boolean containsStone(ArrayList<StoneModel> stones, StoneModel stone) {
        for (int i = 0; i < stones.size(); i++) {
            if (CompareUtils.isSameStone(stones.get(i), stone)) {
                return true;
            }
        }
        return false;
    }
}
