/*
 * Stones plus flags that the grouping passes set; stones starts as an empty list.
 */
package com.obrilio.okey.model;

import java.util.ArrayList;

public class Group {

    public ArrayList<StoneModel> stones = new ArrayList<>();
    public boolean excluded;
    public boolean isGrouped;
    public boolean isColorGrouped;
    public boolean isNumberGrouped;
}
