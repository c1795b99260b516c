package com.obrilio.okey.gameplay;

import com.obrilio.okey.model.Group;
import com.obrilio.okey.model.Section;
import com.obrilio.okey.model.SectionGroup;
import com.obrilio.okey.model.StoneModel;

import java.util.ArrayList;

/**
 * Reads the table rows and tells which stone may be added to an opened group. The callers take a
 * stone's position in group.stones as its slot offset in the row.
 */
public class ProcessStonesUtils {

    /**
     * The first stone of every non-empty section, in row order.
     */
    public static Group getProcessedGroup(ArrayList<Section> sections) {
        Group group = new Group();
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            if (section.getStones().size() > 0) {
                group.stones.add(section.getStones().get(0));
            }
        }
        return group;
    }

    /**
     * One group per row, empty rows included, so index i stays row i.
     */
    public static ArrayList<Group> getProcessedGroups(ArrayList<SectionGroup> sectionGroups) {
        ArrayList<Group> groups = new ArrayList<>();
        for (int i = 0; i < sectionGroups.size(); i++) {
            groups.add(getProcessedGroup(sectionGroups.get(i).sections));
        }
        return groups;
    }

    /**
     * A pair takes only a real stone of its face, in place of its okey.
     */
    public static boolean checkIsStoneCanProcessTwin(Group group, StoneModel stoneModel) {
        if (stoneModel.isJoker || group.stones.size() != 2) {
            return false;
        }
        StoneModel stone = group.stones.get(0);
        StoneModel stone2 = group.stones.get(1);
        if (stone.isJoker == stone2.isJoker) {
            return false;
        }
        return CompareUtils.isTwinStone(stoneModel, stone.isJoker ? stone2 : stone);
    }

    /**
     * A run takes a joker while one end is free, and a real stone of its color at either end or in
     * place of the okey holding its number.
     */
    public static boolean checkIsStoneCanProcessColorGroup(Group group, StoneModel stoneModel) {
        ArrayList<StoneModel> stones = group.stones;
        if (!ColorGroupGenerator.isGroupBySameColor(stones, 3)) {
            return false;
        }

        int startNumber = 1;
        for (int i = 0; i < stones.size(); i++) {
            if (!stones.get(i).isJoker) {
                startNumber = stones.get(i).number - i;
                break;
            }
        }
        int endNumber = startNumber + stones.size() - 1;

        if (stoneModel.isJoker) {
            return startNumber > 1 || endNumber < 13;
        }
        if (stoneModel.color != ColorGroupGenerator.getGroupColor(stones)) {
            return false;
        }
        if (stoneModel.number == startNumber - 1 || stoneModel.number == endNumber + 1) {
            return true;
        }
        if (stoneModel.number >= startNumber && stoneModel.number <= endNumber) {
            return stones.get(stoneModel.number - startNumber).isJoker;
        }
        return false;
    }

    /**
     * A number group below four takes any stone that keeps it a number group; a full group takes
     * only a real stone in place of its first okey.
     */
    public static boolean checkIsStoneCanProcessNumberGroup(Group group, StoneModel stoneModel) {
        if (!NumberGroupGenerator.isGroupBySameNumber(group.stones, 3)) {
            return false;
        }

        ArrayList<StoneModel> stones = new ArrayList<>();
        stones.addAll(group.stones);
        if (stones.size() < 4) {
            stones.add(stoneModel);
            return NumberGroupGenerator.isGroupBySameNumber(stones, 3);
        }
        if (stoneModel.isJoker) {
            return false;
        }
        for (int i = 0; i < stones.size(); i++) {
            if (stones.get(i).isJoker) {
                stones.set(i, stoneModel);
                return NumberGroupGenerator.isGroupBySameNumber(stones, 3);
            }
        }
        return false;
    }
}
