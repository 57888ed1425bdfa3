/*
 * Root of the tree Region, then Province, then City, then district City; the list is null if
 * absent, and the getter returns it directly.
 */
package com.garmenia.reader.abase.bean.region;

import java.util.ArrayList;

/**
 * Region data as stored in assets/region.txt.
 */
public class Region {
    private ArrayList<Province> province;

    public ArrayList<Province> getProvince() {
        return province;
    }
}
