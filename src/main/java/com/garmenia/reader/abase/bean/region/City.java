/*
 * One class serves both levels: each district is itself a City, whose own district list is left
 * null. An absent key also leaves the list null.
 */
package com.garmenia.reader.abase.bean.region;

import java.util.List;

/**
 * A city (or district) of region.txt.
 */
public class City {
    private String name;
    /** districts; only their names are set */
    private List<City> district;

    public String getName() {
        return name;
    }

    public List<City> getDistrict() {
        return district;
    }
}
