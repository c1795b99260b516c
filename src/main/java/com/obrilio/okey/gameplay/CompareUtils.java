package com.obrilio.okey.gameplay;

import com.obrilio.okey.model.StoneModel;

public class CompareUtils {

    /**
     * Same physical tile: the field tuple Section and Player compare. The two copies of a face
     * differ in row.
     */
    public static boolean isSameStone(StoneModel stone, StoneModel stone2) {
        return stone.number == stone2.number && stone.color == stone2.color
                && stone.row == stone2.row && stone.secondRow == stone2.secondRow
                && stone.isJoker == stone2.isJoker && stone.isFakeJoker == stone2.isFakeJoker;
    }

    /**
     * Same face: number and color equal, whichever copy.
     */
    public static boolean isTwinStone(StoneModel stone, StoneModel stone2) {
        return stone.number == stone2.number && stone.color == stone2.color;
    }

    /**
     * Run neighbour: same color, numbers one apart; jokers are never near.
     */
    public static boolean isNearStone(StoneModel stone, StoneModel stone2) {
        if (stone.isJoker || stone2.isJoker) {
            return false;
        }
        return stone.color == stone2.color && Math.abs(stone.number - stone2.number) == 1;
    }

    /**
     * 0-based place of myPoint among the four totals. Points are penalties, so only a strictly
     * lower total places above; ties share the better place.
     */
    public static int getPointOrder(int myPoint, int point2, int point3, int point4) {
        int order = 0;
        if (point2 < myPoint) {
            order++;
        }
        if (point3 < myPoint) {
            order++;
        }
        if (point4 < myPoint) {
            order++;
        }
        return order;
    }
}
