/*
 * Write-only rows: Area and its nested Province have setters but no getters, so the code reading
 * the database fills them one column at a time. The nested static Province is unrelated to the
 * region package's Province class of the same name, so an import must pick the right one.
 */
package com.garmenia.reader.abase.bean.region;

/**
 * A city row of the public database's area table; father is its province's provinceID.
 */
public class Area {
    private String id;
    private String cityID;
    private String city;
    private String father;

    public void setId(String id) {
        this.id = id;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setFather(String father) {
        this.father = father;
    }

    /**
     * A row of the public database's province table.
     */
    public static class Province {
        private String id;
        private String provinceID;
        private String province;

        public void setId(String id) {
            this.id = id;
        }

        public void setProvinceID(String provinceID) {
            this.provinceID = provinceID;
        }

        public void setProvince(String province) {
            this.province = province;
        }
    }
}
