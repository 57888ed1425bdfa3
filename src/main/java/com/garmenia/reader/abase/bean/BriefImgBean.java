/*
 * Wraps a single url string behind a getter; it is set by reflection and stays null if absent.
 */
package com.garmenia.reader.abase.bean;

/**
 * One brief picture of a book, as in the brief_imgs JSON array.
 */
public class BriefImgBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
