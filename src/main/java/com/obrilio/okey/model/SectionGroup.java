package com.obrilio.okey.model;

import java.util.ArrayList;

/**
 * One table row. groupType: 0 empty, 1 color run, 2 number group, 3 pair.
 */
public class SectionGroup {

    public ArrayList<Section> sections;
    public int groupType;
}
