/*
 * A named province with its cities, read from region.txt. It is distinct from Area.Province, which
 * models a database row instead.
 */
package com.garmenia.reader.abase.bean.region;

import java.util.List;

/**
 * A province of region.txt.
 */
public class Province {
    private String name;
    private List<City> city;

    public String getName() {
        return name;
    }

    public List<City> getCity() {
        return city;
    }
}
