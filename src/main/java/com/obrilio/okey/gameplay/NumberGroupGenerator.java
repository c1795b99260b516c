package com.obrilio.okey.gameplay;

import com.obrilio.okey.base.BaseOkeyGame;
import com.obrilio.okey.model.Group;
import com.obrilio.okey.model.StoneModel;

import java.util.ArrayList;

/**
 * Builds same-number groups of groupSize to 4 stones in which no two non-joker stones are twins.
 */
public class NumberGroupGenerator {
    /**
     * Appends sameStones to the caller's stonesForGrouping, so that list grows with every call.
     */
    public static ArrayList<Group> getNumberGroups(ArrayList<StoneModel> stonesForGrouping, ArrayList<StoneModel> sameStones, int groupSize) {
        ArrayList<Group> numberGroups = new ArrayList<>();

        stonesForGrouping.addAll(sameStones);

        //set numbers
        ArrayList<StoneModel> jokers = GroupUtils.getJokers(stonesForGrouping);

        // Numbers 1–13; the first four non-jokers of a number are its candidates (the appended
        // sameStones come last), and every joker joins every number's candidates, so one joker
        // can appear in groups of different numbers.
        for(int i=0;i < BaseOkeyGame.TOTAL_STONE_COUNT_PER_COLOR;i++) {
            Group groupNumber = new Group();
            groupNumber.stones = new ArrayList<>();

            for(int j=0;j < stonesForGrouping.size();j++) {
                StoneModel stone = stonesForGrouping.get(j);
                if(!stone.isJoker && (stone.number == (i + 1)) && groupNumber.stones.size() < 4) {
                    groupNumber.stones.add(stone);
                }
            }

            for(int k = 0;k < jokers.size();k++) {
                groupNumber.stones.add(jokers.get(k));
            }

            if(groupNumber.stones.size() > groupSize - 1) {
                numberGroups.add(groupNumber);
            }
        }

        // Every combination of groupSize to 4 of each number's candidates.
        ArrayList<Group> finalNumberGroups = new ArrayList<>();
        ArrayList<Group> combNumberGroups = new ArrayList<>();
        for(int t=0; t < numberGroups.size();t++) {
            Group group = numberGroups.get(t);
            // Every candidate, jokers too, enters the combinations; a group holds at most four
            // stones.
            int max = 4;
            if(group.stones.size() < 4) {
                max = group.stones.size();
            }
            for(int size=max; size > groupSize - 1; size--) {
                // The index lists from Combination.combine are used 1-based here, hence the -1
                // below. size runs from max down to groupSize.
                ArrayList<ArrayList<Integer>> combs=Combination.combine(group.stones.size(),size);

                for(int g=0; g < combs.size(); g++) {
                    ArrayList<Integer> indexes = combs.get(g);

                    ArrayList<StoneModel> combStones=new ArrayList<>();

                    for(int f=0; f < indexes.size();f++) {
                        combStones.add(group.stones.get(indexes.get(f) - 1));
                    }
                    Group newG=new Group();
                    newG.stones = new ArrayList<>();
                    newG.stones.addAll(combStones);
                    combNumberGroups.add(newG);
                }
            }
        }

        // Drops any combination with two non-joker twins; jokers never count as duplicates.
        for(int t=0; t < combNumberGroups.size();t++) {
            ArrayList<StoneModel> localData = combNumberGroups.get(t).stones;
            boolean hasSame=false;
            for(int i=0;i< localData.size() - 1;i++) {
                for(int j=i+1;j < localData.size();j++) {
                    StoneModel stone = localData.get(i);
                    StoneModel stone2 = localData.get(j);
                    if(CompareUtils.isTwinStone(stone, stone2)
                            && !stone.isJoker
                            && !stone2.isJoker) {
                        hasSame = true;
                    }
                }
            }

            if(!hasSame) {
                Group ng = new Group();
                ng.stones = new ArrayList<>();
                ng.stones.addAll(localData);

                ng.isColorGrouped = false;
                ng.isNumberGrouped = true;

                finalNumberGroups.add(ng);
            }
        }
        return finalNumberGroups;
    }

    /**
     * True when the size lies between groupSize and 4, all non-jokers share one number and no two
     * non-jokers are twins; a group of jokers only passes.
     */
    public static boolean isGroupBySameNumber(ArrayList<StoneModel> stones, int groupSize) {
        if(stones.size() > 4 || stones.size() < groupSize)
            return false;

        int lastNumber=-1;
        boolean isByNumber=true;

        for(int i=0;i < stones.size();i++) {
            StoneModel stone = stones.get(i);
            if(!stone.isJoker) {
                if (lastNumber == -1) {
                    lastNumber = stone.number;
                } else if (lastNumber != stone.number) {
                    isByNumber = false;
                }
            }
        }

        if(isByNumber) {
            boolean hasSame=false;

            for(int i=0;i < stones.size() - 1;i++) {
                for(int j=i+1;j < stones.size();j++) {
                    StoneModel stone = stones.get(i);
                    StoneModel stone2 = stones.get(j);
                    if(CompareUtils.isTwinStone(stone, stone2)
                            && !stone.isJoker
                            && !stone2.isJoker) {
                        hasSame = true;
                    }
                }
            }

            if(hasSame) {
                isByNumber=false;
            }
        }

        return isByNumber;
    }
}
