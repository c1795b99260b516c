/*
 * Comparators that order groups in descending order, either by a score from GroupStonesAI or by
 * stone count, so a sort puts the best or largest group first.
 */
package com.obrilio.okey.gameplay;

import com.obrilio.okey.model.Group;

import java.util.ArrayList;
import java.util.Comparator;

public class SortUtils {

    /**
     * Most valuable group first, valued by GroupStonesAI.getTotalValueOfGroups.
     */
    public static class SortGroupValueComparator implements Comparator<Group> {
        @Override
        public int compare(Group group, Group group2) {
            // The arguments are swapped to get descending order, and Integer.compare avoids the
            // overflow of subtracting.
            return Integer.compare(getGroupValue(group2), getGroupValue(group));
        }
    }

    /**
     * Biggest group first.
     */
    public static class SortSizeComparator implements Comparator<Group> {
        @Override
        public int compare(Group group, Group group2) {
            return Integer.compare(group2.stones.size(), group.stones.size());
        }
    }

    private static int getGroupValue(Group group) {
        // Wraps the group in a one-element list because the scorer takes a list.
        ArrayList<Group> groups = new ArrayList<>();
        groups.add(group);
        return GroupStonesAI.getTotalValueOfGroups(groups);
    }
}
