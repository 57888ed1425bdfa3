/*
 * Has the same shape as the list item, but carries the full content and a datetime string instead
 * of the brief and link; it has getters only, so its fields are set by reflection.
 */
package com.garmenia.reader.abase.bean;

/**
 * A book club article (infos/detail).
 */
public class BookClubDetailBean {
    private String title;
    private String datetime;
    private String content;
    private String picture;

    public String getTitle() {
        return title;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getContent() {
        return content;
    }

    public String getPicture() {
        return picture;
    }
}
