/*
 * Builds every k-element subset of 1..n by depth-first backtracking over one shared list that each
 * recursion level extends and then undoes.
 */
package com.obrilio.okey.gameplay;

import java.util.ArrayList;

public class Combination {

    /**
     * Every k-element subset of 1..n, each ascending, in lexicographic order.
     */
    public static ArrayList<ArrayList<Integer>> combine(int n, int k) {
        ArrayList<ArrayList<Integer>> combs = new ArrayList<>();
        addCombinations(combs, new ArrayList<Integer>(), 1, n, k);
        return combs;
    }

    private static void addCombinations(ArrayList<ArrayList<Integer>> combs, ArrayList<Integer> current, int start, int n, int k) {
        if (current.size() == k) {
            // Copies the list because current keeps changing after this; combine(3, 2) yields
            // [1,2], [1,3], [2,3], and k greater than n yields nothing.
            combs.add(new ArrayList<>(current));
            return;
        }
        for (int i = start; i <= n; i++) {
            current.add(i);
            addCombinations(combs, current, i + 1, n, k);
            // Undoes the choice so the next i builds on the same prefix.
            current.remove(current.size() - 1);
        }
    }
}
