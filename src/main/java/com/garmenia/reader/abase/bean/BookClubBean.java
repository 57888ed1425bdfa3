/*
 * Holds four strings behind getters, with no setters or constructor, so the private fields can
 * only be filled from outside by reflection, as a JSON mapper does; an absent key leaves its field
 * null.
 */
package com.garmenia.reader.abase.bean;

/**
 * An article of the book club feed (infos/list).
 */
public class BookClubBean {
    private String picture;
    private String title;
    private String brief;
    private String detail_url;

    public String getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public String getDetail_url() {
        return detail_url;
    }
}
