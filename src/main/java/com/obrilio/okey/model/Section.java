/*
 * Models one board slot holding a list of stone models, plus the constants that name the fixed
 * slot ids and slot types. Stones are matched on number, color, row, secondRow and both joker
 * flags when adding without a position or removing by model.
 */
package com.obrilio.okey.model;

import java.util.ArrayList;

public class Section {

    /**
     * Slot ids used by Player as list positions: 0 indicator, 1 reversed pile, 2 the dropped pile
     * a seat may take from, 3 to 5 the other dropped piles, 6 to 8 the competitors, and 9 onward
     * the 32 own slots (9 to 40).
     */
    public static final int OWN_SECTION_COUNT = 32;
    public static final int OWN_SECTION_START_ID = 9;
    public static final int FIRST_COMPETITOR_SECTION_ID = 6;
    public static final int SECOND_COMPETITOR_SECTION_ID = 7;
    public static final int THIRD_COMPETITOR_SECTION_ID = 8;
    public static final int REVERSE_SECTION_ID = 1;
    public static final int DROPPED_DISABLE_SECTION_START_ID = 3;
    public static final int DROPPED_ENABLE_SECTION_ID = 2;
    public static final int INDICATOR_SECTION_ID = 0;
    public static final int REVERSE_SECTION_TYPE = 0;
    public static final int INDICATOR_SECTION_TYPE = 1;
    public static final int OWN_SECTION_TYPE = 2;
    public static final int DROPPED_DISABLE_SECTION_TYPE = 3;
    public static final int DROPPED_ENABLE_SECTION_TYPE = 4;
    public static final int COMPETITOR_SECTION_TYPE = 5;
    public static final int PROCESSED_SECTION_TYPE = 6;
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    private int index;
    private int id;
    private Coordinate coordinate;
    private int type;
    private int floor;
    /**
     * setStones can make this the caller's own list, so several holders may share it.
     */
    private ArrayList<StoneModel> stones = new ArrayList<>();
    private int categoryIndex;

    /**
     * Inserts at the given position without a duplicate check; a position larger than the size
     * throws.
     */
    public void addStone(StoneModel stoneModel, int selectedIndex) {
        stones.add(selectedIndex, stoneModel);
    }

    /**
     * Only an empty list is guarded; an index outside a non-empty list still throws.
     */
    public void removeStone(int index) {
        if (stones.size() > 0) {
            stones.remove(index);
        }
    }

    /**
     * A stone equal on all six fields to one already held is ignored.
     */
    public void addStone(StoneModel stoneModel) {
        boolean isDuplicated = false;
        for (int i = 0; i < stones.size(); i++) {
            StoneModel stoneModelInList = stones.get(i);
            if (stoneModelInList.number == stoneModel.number && stoneModelInList.color ==
                    stoneModel.color &&
                    stoneModelInList.row == stoneModel.row &&
                    stoneModelInList.secondRow == stoneModel.secondRow &&
                    stoneModelInList.isFakeJoker == stoneModel.isFakeJoker &&
                    stoneModelInList.isJoker == stoneModel.isJoker) {
                isDuplicated = true;
            }
        }
        if (!isDuplicated) {
            stones.add(stoneModel);
        }
    }

    /**
     * Removes only the first matching stone; no match leaves the list unchanged.
     */
    public void removeStone(StoneModel stoneModel) {
        for (int i = 0; i < stones.size(); i++) {
            StoneModel stone = stones.get(i);
            if (stone.number == stoneModel.number && stone.color == stoneModel.color &&
                    stone.row == stoneModel.row && stone.secondRow == stoneModel.secondRow &&
                    stone.isFakeJoker == stoneModel.isFakeJoker &&
                    stone.isJoker == stoneModel.isJoker) {
                stones.remove(i);
                return;
            }
        }
    }

    /**
     * Empties the current list in place, so any other holder of the same list sees it emptied too.
     */
    public void clear() {
        stones.clear();
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public ArrayList<StoneModel> getStones() {
        return stones;
    }

    /**
     * Keeps the given list object rather than copying it.
     */
    public void setStones(ArrayList<StoneModel> stones) {
        this.stones = stones;
    }

    /**
     * Swaps in a new list, leaving the old one untouched for any other holder.
     */
    public void removeStones() {
        this.stones = new ArrayList<>();
    }

}
