/*
 * Finds and scores groupings of a player's stones and uses them for play decisions.
 * getStraightGroups repeatedly asks ColorGroupGenerator and NumberGroupGenerator for candidates
 * through generateBestGroups, which keeps the highest-valued set of groups sharing no stone, as
 * scored by getTotalValueOfGroups; getTwinGroups does the same with TwinGroupGenerator.
 * getBestChooseForDrop and shouldTakeDroppedStone compare these groupings to pick a stone to
 * discard or to decide whether to take a dropped one, while getMyGroups, getSortedGroups and
 * generateIndexes read groups from the rack slots, attach leftover stones to pairs and map groups
 * to slot indexes. State is shared through flags on Group objects (excluded, isGrouped) and
 * through in-place changes to the lists and groups passed in, so callers can see reordered or
 * extended stone lists after these calls.
 */
package com.obrilio.okey.gameplay;

import android.util.Log;

import com.obrilio.okey.base.BaseOkeyGame;
import com.obrilio.okey.model.Group;
import com.obrilio.okey.model.Player;
import com.obrilio.okey.model.Section;
import com.obrilio.okey.model.SectionGroup;
import com.obrilio.okey.model.StoneModel;

import java.util.ArrayList;
import java.util.Collections;

//grouping stones
public class GroupStonesAI {
    /**
     * Pools color and number candidates and, letting each group of the sorted pool lead in turn,
     * greedily keeps a set whose groups share no stone; the set with the highest
     * getTotalValueOfGroups wins, ties going to the set with more color groups. Returns an empty
     * list when there are no candidates or sorting fails twice.
     */
    private static ArrayList<Group> generateBestGroups(ArrayList<StoneModel> stonesForGrouping, ArrayList<StoneModel> sameStones, int groupSize) {
        ArrayList<Group> bestColorGroups = ColorGroupGenerator.getColorGroups(stonesForGrouping, sameStones, groupSize);
        ArrayList<Group> bestNumberGroups = NumberGroupGenerator.getNumberGroups(stonesForGrouping, sameStones, groupSize);

        ArrayList<Group> bestGroups = new ArrayList<>();
        ArrayList<Group> alGroups = new ArrayList<>();
        if (bestColorGroups != null && bestColorGroups.size() > 0) {
            alGroups.addAll(bestColorGroups);
        }
        if (bestNumberGroups != null && bestNumberGroups.size() > 0) {
            alGroups.addAll(bestNumberGroups);
        }
        if (alGroups.size() == 0) {
            return new ArrayList<>();
        }

        try {
            // The system property requests the JDK's legacy merge sort, which does not throw on a
            // comparator that breaks its contract; should the sort still throw
            // IllegalArgumentException it is tried once more, and a second failure returns an
            // empty list instead of unsorted candidates. Other exception types from the first sort
            // are not caught.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(alGroups, new SortUtils.SortGroupValueComparator());
        } catch (IllegalArgumentException e) {
            try {
                Collections.sort(alGroups, new SortUtils.SortGroupValueComparator());
            } catch (Exception ex) {
                return new ArrayList<>();
            }
        }

        // alGroups already holds the candidate objects, so only the generators' own lists are
        // emptied.
        bestColorGroups.clear();
        bestNumberGroups.clear();

        // try every rotation of the sorted groups and keep the most valuable non-overlapping selection
        for (int loop = 0; loop < alGroups.size(); loop++) {
            ArrayList<Group> firstGroups = new ArrayList<>();
            ArrayList<Group> bestSubGroups = new ArrayList<>();

            // excluded marks a group left out in the current rotation; it lives on the shared Group
            // objects, so the previous rotation's marks must be cleared first.
            for (int i = 0; i < alGroups.size(); i++) {
                alGroups.get(i).excluded = false;
            }

            // firstGroups is copied before the rotation at the end of the pass, so each pass scans
            // one fixed order and the rotation shapes only the next pass.
            firstGroups.addAll(alGroups);

            //bu taşları gruplamak istiyoruz
            for (int s = 0; s < firstGroups.size() - 1; s++) {
                if (!firstGroups.get(s).excluded) {
                    // isGrouped is set on the shared Group objects and never cleared in this
                    // method, so after all passes it is true on every group that led in any pass,
                    // even one missing from the returned set; the last group of a pass never
                    // leads, so that pass does not set it.
                    firstGroups.get(s).isGrouped = true;
                    for (int j = s + 1; j < firstGroups.size(); j++) {
                        if (!firstGroups.get(s).excluded) {
                            Group parentGroup = firstGroups.get(s);
                            Group newGroup = firstGroups.get(j);
                            boolean sharesStone = false;
                            for (int k = 0; k < parentGroup.stones.size(); k++) {
                                for (int m = 0; m < newGroup.stones.size(); m++) {
                                    if (CompareUtils.isSameStone(parentGroup.stones.get(k), newGroup.stones.get(m))) {
                                        sharesStone = true;
                                    }
                                }
                            }
                            if (sharesStone) {
                                firstGroups.get(j).excluded = true;
                                continue;
                            }
                        }
                    }
                }
            }

            //en iyi grubu bul'a başla
            for (int i = 0; i < firstGroups.size(); i++) {
                // The groups left unexcluded are pairwise disjoint: for any two, the earlier one
                // led over the later and would have excluded it had they shared a stone.
                if (!firstGroups.get(i).excluded) {
                    bestSubGroups.add(firstGroups.get(i));
                }
            }

            // Rotating by size - 1 moves the first group to the end, e.g. [A,B,C] becomes [B,C,A],
            // so after size passes every group has led once.
            Collections.rotate(alGroups, alGroups.size() - 1);

            // getTotalValueOfGroups can reverse a group's stone list in place, so stones of the
            // shared groups may change order here. On the first pass bestGroups is empty with
            // value 0, so any set of positive value is taken.
            if (getTotalValueOfGroups(bestSubGroups) > getTotalValueOfGroups(bestGroups)) {
                //en iyileri ekle
                bestGroups.clear();
                bestGroups.addAll(bestSubGroups);
                bestSubGroups.clear();
            } else if (getTotalValueOfGroups(bestSubGroups) == getTotalValueOfGroups(bestGroups)) {

                // On equal value the set with more color groups replaces the current best; with
                // equal counts the earlier set stays.
                int subColorCount = 0;
                for (int i = 0; i < bestSubGroups.size(); i++) {
                    if (bestSubGroups.get(i).isColorGrouped) {
                        subColorCount++;
                    }
                }
                int bestColorCount = 0;
                for (int i = 0; i < bestGroups.size(); i++) {
                    if (bestGroups.get(i).isColorGrouped) {
                        bestColorCount++;
                    }
                }

                if (subColorCount > bestColorCount) {
                    //en iyileri ekle
                    bestGroups.clear();
                    bestGroups.addAll(bestSubGroups);
                    bestSubGroups.clear();
                }
            }
        }

        return bestGroups;
    }

    /**
     * Maps each stone of the groups, in order, to a rack slot index starting at 0, one entry per
     * stone. Example: sizes 3 and 4 give 0,1,2, then, if 7 is below OWN_SECTION_COUNT, one empty
     * slot and 4,5,6,7.
     */
    public static ArrayList<Integer> generateIndexes(ArrayList<Group> groups) {
        ArrayList<Integer> indexes = new ArrayList<>();

        if (groups != null) {
            int totalSize = 0;
            int itemIndex = -1;
            for (int i = 0; i < groups.size(); i++) {
                ArrayList<StoneModel> stones = groups.get(i).stones;
                // A group whose stones would run past slot 15 into slot 16 starts at slot 16
                // instead, slot 15 ending the first row: after a group ending at slot 12, a group
                // of 4 would take 13 to 16, so itemIndex becomes 15 and it takes 16 to 19. Groups
                // of more than 16 stones are not moved.
                if (itemIndex <= 15 && (itemIndex + stones.size() > 15) && stones.size() <= 16) {
                    itemIndex = 15;
                }
                for (int j = 0; j < stones.size(); j++) {
                    itemIndex++;
                    indexes.add(itemIndex);
                }
                totalSize++;
                // subTotalSize counts the stones still to place after this group, and
                // groups.size() - totalSize counts the groups still to place, each needing one
                // gap.
                int subTotalSize = 0;
                if ((i + 1) < groups.size()) {
                    for (int t = (i + 1); t < groups.size(); t++) {
                        subTotalSize += groups.get(t).stones.size();
                    }
                }
                // An empty slot is left after the group only if the remaining stones plus one gap
                // per remaining group still fit below OWN_SECTION_COUNT; no gap follows a group
                // ending at slot 15, where the row change already separates it.
                if (itemIndex != 15 && (itemIndex + subTotalSize + (groups.size() - totalSize)) < Section.OWN_SECTION_COUNT) {
                    itemIndex++;
                }
            }
        }
        return indexes;
    }

    /**
     * Picks the stone to discard: stone values are reset, then set from the open table groups
     * passed in and from the dropped stones, and the lowest-valued stone among those outside full
     * groups is returned.
     */
    public static StoneModel getBestChooseForDrop(Player player, ArrayList<StoneModel> stones, ArrayList<StoneModel> droppedStones, ArrayList<SectionGroup> straightSectionGroups, ArrayList<SectionGroup> twinSectionGroups) {
        ArrayList<StoneModel> leftStones = new ArrayList<>();
        leftStones.addAll(stones);

        //reset all values
        StoneValueGenerator.clearStonesValue(leftStones);
        //find own stones with group placed on the table
        StoneValueGenerator.setStonesValueForOwnStones(player.getOpenStonesStatus(), straightSectionGroups, twinSectionGroups, leftStones);
        //find dropped stones and check for own hand
        StoneValueGenerator.setStonesValueForDroppedStones(leftStones, droppedStones);


        ArrayList<Group> straightGroups = null;
        ArrayList<Group> twinGroups = null;
        Group ungroupedStraights;
        Group ungroupedTwins;
        ArrayList<StoneModel> mustHaveGroupedStones;

        // Which kinds of group protect a stone depends on the open status: not yet opened counts
        // straight and twin groups, straight-opened only straight groups, and any other status
        // only twin groups.
        if (player.getOpenStonesStatus() == Player.NOT_OPENED_STONES) {
            straightGroups = getStraightGroups(leftStones, true, 2);
            twinGroups = getTwinGroups(leftStones, true, 2);
            //unneeded ungrouped stones
            ungroupedTwins = GroupUtils.generateUnGroupedGroup(leftStones, twinGroups);
            ungroupedStraights = GroupUtils.generateUnGroupedGroup(leftStones, straightGroups);

            mustHaveGroupedStones = new ArrayList<>();
            // A stone outside both kinds of group is added twice, once from each leftover.
            mustHaveGroupedStones.addAll(ungroupedStraights.stones);
            mustHaveGroupedStones.addAll(ungroupedTwins.stones);
            // When every stone sits in a group, all stones become candidates so a discard is still
            // chosen.
            if (mustHaveGroupedStones.size() == 0) {
                mustHaveGroupedStones.addAll(leftStones);
            }
        } else if (player.getOpenStonesStatus() == Player.STRAIGHT_OPENED_STONES) {
            straightGroups = getStraightGroups(leftStones, true, 2);
            ungroupedStraights = GroupUtils.generateUnGroupedGroup(leftStones, straightGroups);
            mustHaveGroupedStones = new ArrayList<>();
            mustHaveGroupedStones.addAll(ungroupedStraights.stones);
            if (mustHaveGroupedStones.size() == 0) {
                mustHaveGroupedStones.addAll(leftStones);
            }
        } else {
            twinGroups = getTwinGroups(leftStones, true, 2);
            //unneeded ungrouped stones
            ungroupedTwins = GroupUtils.generateUnGroupedGroup(leftStones, twinGroups);

            mustHaveGroupedStones = new ArrayList<>();
            mustHaveGroupedStones.addAll(ungroupedTwins.stones);
            if (mustHaveGroupedStones.size() == 0) {
                mustHaveGroupedStones.addAll(leftStones);
            }
        }

        return StoneValueGenerator.getStoneWhichIsMinValue(mustHaveGroupedStones);
    }

    /**
     * Rebuilds groups from the rack as laid out: scanning the own slots in order, each run of
     * occupied slots becomes a candidate holding the first stone of each slot, and the candidates
     * are then filtered by the mode isTwinGroups selects.
     */
    public static ArrayList<Group> getMyGroups(ArrayList<Section> allSections, boolean isTwinGroups) {
        ArrayList<Group> mygroups = new ArrayList<>();

        ArrayList<Group> groups = new ArrayList<>();
        Group newGroup = new Group();
        newGroup.stones = new ArrayList<>();

        //1. find possible groups
        for (int i = 0; i < Section.OWN_SECTION_COUNT; i++) {
            // Own slots sit in allSections from OWN_SECTION_START_ID onward, so i is the slot
            // number within the rack.
            Section currentSection = allSections.get(i + Section.OWN_SECTION_START_ID);
            if (currentSection.getStones().size() > 0) {
                // Slot 15 ends the first row: the run carries on into slot 16 only if slot 16
                // holds the same color with number one higher, otherwise the group closes after
                // slot 15. With a joker in slot 15, slot 14's stone is compared with slot 16
                // instead, which must then be two higher. An empty slot 16 causes no split here,
                // as the empty slot closes the group on the next step.
                if(i == 15) {
                    StoneModel currentStone = currentSection.getStones().get(0);
                    newGroup.stones.add(currentStone);

                    Section nextSection = allSections.get(i + Section.OWN_SECTION_START_ID + 1);
                    if (nextSection.getStones().size() > 0) {
                        StoneModel nextStone = nextSection.getStones().get(0);
                        if (!currentStone.isJoker) {
                            if (currentStone.color != nextStone.color || currentStone.number + 1 != nextStone.number) {
                                if (newGroup != null && newGroup.stones != null && newGroup.stones.size() > 0) {
                                    //firstRow ile son kategori kontrolü
                                    groups.add(newGroup);
                                }
                                newGroup = new Group();
                                newGroup.stones = new ArrayList<>();
                            }
                        } else {
                            Section previousSection = allSections.get(i + Section.OWN_SECTION_START_ID - 1);
                            if(previousSection.getStones().size() > 0) {
                                StoneModel previousStone = previousSection.getStones().get(0);
                                if(previousStone!=null && (previousStone.color != nextStone.color || previousStone.number + 2 != nextStone.number)) {
                                    if (newGroup != null && newGroup.stones != null && newGroup.stones.size() > 0) {
                                        //firstRow ile son kategori kontrolü
                                        groups.add(newGroup);
                                    }
                                    //reset
                                    newGroup = new Group();
                                    newGroup.stones = new ArrayList<>();
                                }
                            }
                        }
                    }
                }else {
                    StoneModel currentStone = currentSection.getStones().get(0);
                    newGroup.stones.add(currentStone);
                }
            } else {
                // An empty slot ends the current run; a run is kept only if it has stones, so
                // consecutive empty slots add nothing.
                if (newGroup != null && newGroup.stones != null && newGroup.stones.size() > 0) {
                    groups.add(newGroup);
                }
                //reset
                newGroup = new Group();
                newGroup.stones = new ArrayList<>();
            }
        }
        // The last run is flushed here, since no empty slot follows it when the rack ends
        // occupied.
        if (newGroup != null && newGroup.stones != null && newGroup.stones.size() > 0) {
            groups.add(newGroup);
        }

        //last cycle
        if (!isTwinGroups) {
            for (int z =0; z < groups.size();z++){
                ArrayList<StoneModel> gs = groups.get(z).stones;
                if (ColorGroupGenerator.isGroupBySameColor(gs, 3) ||
                        NumberGroupGenerator.isGroupBySameNumber(gs, 3)) {
                    mygroups.add(groups.get(z));
                }else {
                    ArrayList<StoneModel> reversedStones = new ArrayList<>();
                    reversedStones.addAll(gs);
                    Collections.reverse(reversedStones);

                    if(ColorGroupGenerator.isGroupBySameColor(reversedStones, 3)) {
                        mygroups.add(groups.get(z));
                    }
                }
            }
        }else {
            // Twin mode keeps a run only when TwinGroupGenerator.isGroupByTwinStones accepts it.
            for (int z =0; z < groups.size();z++) {
                ArrayList<StoneModel> gs = groups.get(z).stones;

                if (TwinGroupGenerator.isGroupByTwinStones(gs)) {
                    mygroups.add(groups.get(z));
                }
            }
        }

        return mygroups;
    }

    /**
     * Takes out the first group not marked isGrouped as the leftover stones, tries to attach each
     * leftover stone to a grouped pair, and puts what remains back as the last group. The input
     * list and its groups change in place and the same list is returned.
     */
    public static ArrayList<Group> getSortedGroups(ArrayList<Group> ugroups) {
        Group ungroup = null;
        boolean found=false;
        // When every group is marked isGrouped the list is returned untouched.
        for(int i=0;i<ugroups.size();i++) {
            Group ug = ugroups.get(i);
            if (!ug.isGrouped) {
                found=true;
                ugroups.remove(ug);
                ungroup = ug;
                break;
            }
        }
        if(!found) {
            return ugroups;
        }
        ArrayList<StoneModel> ungroupedStones = ungroup.stones;
        ArrayList<StoneModel> remainingStones = new ArrayList<>();
        remainingStones.addAll(ungroupedStones);

        for (int i = 0; i < ungroupedStones.size(); i++) {
            StoneModel currentStone = ungroupedStones.get(i);
            boolean isFitted = false;

            for (int j = 0; j < ugroups.size(); j++) {
                Group g = ugroups.get(j);
                // Only two-stone groups are extended; once a stone is added the group has three
                // and no later stone is tried on it.
                if (g.isGrouped && g.stones.size() == 2) {
                    // A pair holding a twin of the stone is skipped, so the stone never joins a
                    // pair that already has its twin.
                    boolean isTwin = false;
                    for (int t = 0; t < g.stones.size();t++) {
                        if (CompareUtils.isTwinStone(currentStone, g.stones.get(t))) {
                            isTwin = true;
                            break;
                        }
                    }
                    if (!isTwin) {
                        for (int k = 0; k < g.stones.size(); k++) {
                            // The first member near the stone by isNearStone decides the side:
                            // near the first member the stone goes in front, near the second at
                            // the end. Each stone joins at most one pair.
                            if (CompareUtils.isNearStone(currentStone, g.stones.get(k))) {
                                isFitted = true;
                                remainingStones.remove(currentStone);

                                if (k == 0) {
                                    g.stones.add(0, currentStone);
                                } else {
                                    //k =1
                                    g.stones.add(currentStone);
                                }
                            }
                            if (isFitted) {
                                break;
                            }
                        }
                    }
                    if (isFitted) {
                        break;
                    }
                }
            }
        }
        // Stones that joined no pair go back as the final group.
        ungroup.stones = remainingStones;
        ugroups.add(ungroup);
        return ugroups;
    }

    /**
     * Groups in passes over the stones still ungrouped: two passes with a minimum of 3, then,
     * unless onlyFullGroups, two passes with a minimum of 2. With onlyFullGroups only groups are
     * returned; otherwise the leftover stones are appended as the last group.
     */
    public static ArrayList<Group> getStraightGroups(ArrayList<StoneModel> stonesForGrouping, boolean onlyFullGroups, int groupSize) {
        // A null input yields an empty list, with no leftover group even when onlyFullGroups is
        // false.
        if (stonesForGrouping == null) {
            return new ArrayList<>();
        }

        ArrayList<Group> groups2 = null;
        ArrayList<Group> groups3 = null;
        Group ungroupedStones = null;
        ArrayList<StoneModel> onlyNeededStones;

        //number and value fit; better prefer combination of equal colors
        {
            // Each pass sets apart the stones getSameStones reports and hands them to
            // generateBestGroups separately, grouping only stones earlier passes left.
            // NumberGroupGenerator.getNumberGroups appends those stones to the list it is given,
            // so onlyNeededStones holds them after each generateBestGroups call; it is cleared or
            // replaced before every reuse.
            ArrayList<StoneModel> specialStones = GroupUtils.setStonesUnGrouped(stonesForGrouping);
            //same stones are unusual and should not grouped with others
            ArrayList<StoneModel> sameStones = GroupUtils.getSameStones(specialStones);
            //take only set stones in stones for grouping
            onlyNeededStones = GroupUtils.getNewStonesWithoutSameStones(specialStones, sameStones);

            groups3 = generateBestGroups(onlyNeededStones, sameStones, 3);

            // Leftovers are taken against the full input, so stones in any group found so far stay
            // out of the next pass.
            Group ungroupedStones3 = GroupUtils.generateUnGroupedGroup(stonesForGrouping, groups3);
            onlyNeededStones.clear();
            onlyNeededStones.addAll(ungroupedStones3.stones);

            //number and value fit; better prefer combination of equal colors
            //same stones are unusual and should not grouped with others
            specialStones = GroupUtils.setStonesUnGrouped(onlyNeededStones);
            sameStones = GroupUtils.getSameStones(specialStones);

            //take only set stones in stones for grouping
            onlyNeededStones = GroupUtils.getNewStonesWithoutSameStones(specialStones, sameStones);
            // Second size-3 pass over the first pass's leftovers, with the same stones recomputed
            // from those leftovers.
            ArrayList<Group> secondGroups3 = generateBestGroups(onlyNeededStones, sameStones, 3);
            if (secondGroups3 != null) {
                groups3.addAll(secondGroups3);//may be same okey stones
                secondGroups3.clear();
            }

            //update grouping for stones for grouping
            GroupUtils.setGroupGrouped(groups3);
        }

        //update ungrouped stones
        ungroupedStones = GroupUtils.generateUnGroupedGroup(stonesForGrouping, groups3);

        // With onlyFullGroups the result holds only the size-3 passes' groups and no leftover
        // group.
        if (onlyFullGroups) {
            return groups3;
        }
        /**
         * we reach here when onlyFullGroups is false
         */
        //number and value fit; better prefer combination of equal colors
        {
            onlyNeededStones.clear();
            onlyNeededStones.addAll(ungroupedStones.stones);
            ArrayList<StoneModel> specialStones = GroupUtils.setStonesUnGrouped(onlyNeededStones);
            //same stones are unusual and should not grouped with others
            ArrayList<StoneModel> sameStones = GroupUtils.getSameStones(specialStones);
            onlyNeededStones = GroupUtils.getNewStonesWithoutSameStones(specialStones, sameStones);

            // Two pair passes follow: groupSize 2 lowers the minimum size passed to the
            // generators, and every group found is appended to groups3.
            groups2 = generateBestGroups(onlyNeededStones, sameStones, 2);
            if (groups2 != null) {
                groups3.addAll(groups2);
                groups2.clear();
            }
        }

        //update ungrouped stones after group stuff
        ungroupedStones = GroupUtils.generateUnGroupedGroup(stonesForGrouping, groups3);

        //number and value fit; better prefer combination of equal colors
        {
            onlyNeededStones.clear();
            onlyNeededStones.addAll(ungroupedStones.stones);
            ArrayList<StoneModel> specialStones = GroupUtils.setStonesUnGrouped(onlyNeededStones);
            //same stones are unusual and should not grouped with others
            ArrayList<StoneModel> sameStones = GroupUtils.getSameStones(specialStones);
            onlyNeededStones = GroupUtils.getNewStonesWithoutSameStones(specialStones, sameStones);

            groups2 = generateBestGroups(onlyNeededStones, sameStones, 2);
            if (groups2 != null) {
                groups3.addAll(groups2);
                groups2.clear();
            }
        }

        //all stones lay there. When some of them same stones, requires attention
        ungroupedStones = GroupUtils.generateUnGroupedGroup(stonesForGrouping, groups3);

        //next steps now  free groups2
        if (groups2 != null) {
            groups2.clear();
        }

        GroupUtils.setGroupGrouped(groups3);

        // The stones left after all four passes become the last group; setGroupGrouped ran before
        // it was added, so that call does not include it.
        groups3.add(ungroupedStones);

        return groups3;
    }

    /**
     * Sums a score over the groups using only the first non-joker stone of each: a group
     * isGroupBySameColor accepts, in either order, scores the sum of its consecutive numbers, and
     * any other group scores that stone's number times the group size. A group of jokers only
     * scores 0.
     */
    public static int getTotalValueOfGroups(ArrayList<Group> groups) {
        int totalValue = 0;

        for (int i = 0; i < groups.size(); i++) {
            ArrayList<StoneModel> stones = groups.get(i).stones;
            boolean isSuitGroup = ColorGroupGenerator.isGroupBySameColor(stones, 3);

            if (!isSuitGroup) {
                ArrayList<StoneModel> stones2 = new ArrayList<>();
                stones2.addAll(stones);
                Collections.reverse(stones2);
                isSuitGroup = ColorGroupGenerator.isGroupBySameColor(stones2, 3);
                if (isSuitGroup) {
                    // When only the reversed order passes, the group's own stone list is reversed
                    // in place, so j below matches the accepted order and the caller's group keeps
                    // that order.
                    Collections.reverse(stones);
                }
            }
            for (int j = 0; j < stones.size(); j++) {
                StoneModel stone = stones.get(j);
                if (!stone.isJoker) {
                    if (isSuitGroup) {
                        // sum of the consecutive run, derived from the first non-joker stone
                        int netDegerlendirme = stone.number - j;
                        // netDegerlendirme is the number in slot 0, jokers filling gaps, and the
                        // sum is (first + last) times half the size. Example: joker, 5, 6 gives j
                        // 1, netDegerlendirme 4, toplam 4 + 6 = 10, times 1.5 = 15, which is 4 + 5
                        // + 6.
                        int toplam = netDegerlendirme + (netDegerlendirme + (stones.size() - 1));
                        totalValue += (int) (toplam * (stones.size() / 2.0F));
                    } else {
                        //same numbered related
                        int asilSayi = stone.number;
                        // Example: two 7s of different colors and a joker score 7 times 3 = 21.
                        totalValue += (asilSayi * stones.size());
                    }
                    break;
                }
            }
        }

        return totalValue;
    }

    /**
     * Runs TwinGroupGenerator twice, the second time on the stones the first left over. With
     * skipUngrouped false the leftover of the first pass is appended as the last group.
     */
    public static ArrayList<Group> getTwinGroups(ArrayList<StoneModel> stonesForGrouping, boolean skipUngrouped, int groupSize) {
        ArrayList<Group> twinGroups = null;

        if (stonesForGrouping == null) {
            return new ArrayList<>();
        }

        ArrayList<StoneModel> specialStones = GroupUtils.setStonesUnGrouped(stonesForGrouping);//normal ones

        twinGroups = TwinGroupGenerator.generateTwinGroups(specialStones);

        // Leftovers are computed against the full input after the first pass only.
        Group ungroupedStones3 = GroupUtils.generateUnGroupedGroup(stonesForGrouping, twinGroups);
        specialStones.clear();
        specialStones.addAll(ungroupedStones3.stones);

        //we reach here for twinGroups2
        twinGroups.addAll(TwinGroupGenerator.generateTwinGroups(GroupUtils.setStonesUnGrouped(specialStones)));

        if (!skipUngrouped) {
            twinGroups.add(ungroupedStones3);
        }
        return twinGroups;
    }

    /**
     * Decides whether to take droppedStone. takeType 2 skips the straight check, 1 skips the twin
     * check, and only 0 applies the thresholds from game; other values run both checks without
     * thresholds. On every return path myStones contains droppedStone, since the twin check
     * removes and re-adds it.
     */
    public static boolean shouldTakeDroppedStone(int turn, BaseOkeyGame game, ArrayList<StoneModel> myStones, StoneModel droppedStone, int takeType) {
        if(takeType != 2){
            // The grouping before the take is computed first, because the next step adds
            // droppedStone to the caller's myStones.
            ArrayList<Group> myOldGroups = getStraightGroups(myStones, true, 1);
            ArrayList<StoneModel> oldGroupedStones = GroupUtils.getGroupStones(myOldGroups);

            myStones.add(droppedStone);
            ArrayList<Group> myNewGroups = getStraightGroups(myStones, true, 1);

            Group remaining = GroupUtils.generateUnGroupedGroup(myStones, myNewGroups);
            // When every stone, the dropped one included, is grouped, one is taken away: after
            // sorting with SortSizeComparator the first group loses its first stone if it has more
            // than 3, otherwise the whole group leaves myNewGroups.
            if (remaining.stones.size() == 0 ) {
                try {
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    Collections.sort(myNewGroups, new SortUtils.SortSizeComparator());
                } catch (Exception e1) {
                    e1.printStackTrace();
                    try {
                        Collections.sort(myNewGroups, new SortUtils.SortSizeComparator());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                if(myNewGroups.get(0).stones.size() > 3) {
                    myNewGroups.get(0).stones.remove(0);
                }else {
                    myNewGroups.remove(0);
                }
            }

            ArrayList<StoneModel> newGroupedStones = GroupUtils.getGroupStones(myNewGroups);
            // Taking counts only if the dropped stone ends up grouped and the grouped stone count
            // grows; with takeType 0 the new groups' total value must also exceed
            // game.getOpenStonesTotalCount().
            if (newGroupedStones.contains(droppedStone) && newGroupedStones.size() > oldGroupedStones.size()) {
                int totalValue = getTotalValueOfGroups(myNewGroups);
                if(takeType == 0) {
                    Log.d("TAKE, STRAIGHT", "turn:" + turn + " total value:" + totalValue);
                    if (totalValue > game.getOpenStonesTotalCount()) {
                        return true;
                    }
                }else {
                    return true;
                }
            }
        }

        if(takeType != 1){
            // The baseline without the stone is recomputed; when the straight check did not run,
            // the stone was never added and the removal changes nothing.
            myStones.remove(droppedStone);
            ArrayList<Group> myOldGroups2 = getTwinGroups(myStones, true, 1);
            ArrayList<StoneModel> oldGroupedStones2 = GroupUtils.getGroupStones(myOldGroups2);

            myStones.add(droppedStone);
            ArrayList<Group> myNewGroups2 = getTwinGroups(myStones, true, 1);

            Group remaining2 = GroupUtils.generateUnGroupedGroup(myStones, myNewGroups2);
            // With every stone in a twin group, the first twin group is dropped from the new
            // grouping before counting.
            if (remaining2.stones.size() == 0 ) {
                myNewGroups2.remove(0);
            }
            ArrayList<StoneModel> newGroupedStones2 = GroupUtils.getGroupStones(myNewGroups2);

            // With takeType 0 taking also needs more twin groups than
            // game.getOpenTwinStonesGroupCount(); otherwise any gain in grouped stones that
            // includes the dropped stone suffices.
            if (newGroupedStones2.contains(droppedStone) && newGroupedStones2.size() > oldGroupedStones2.size()) {
                if(takeType == 0) {
                    Log.d("TAKE, TWIN", "turn:" + turn + " total cift count:" + myNewGroups2.size());
                    if(myNewGroups2.size() <= game.getOpenTwinStonesGroupCount()) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
