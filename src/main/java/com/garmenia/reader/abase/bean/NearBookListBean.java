/*
 * Pairs one owner's position with the books found there; name and cover_url repeat the first
 * book's, so a marker can show something without walking books. lat and lng are doubles that
 * default to 0 when absent, and like every field here they have getters only.
 */
package com.garmenia.reader.abase.bean;

import java.util.List;

/**
 * One map marker of books/near: an owner's position and books.
 */
public class NearBookListBean {
    private int user_id;
    private String user_name;
    private String small_avatar;
    /** metres from the caller */
    private double distance;
    private double lat;
    private double lng;
    /** number of books at this marker */
    private int count;
    /** first book's name */
    private String name;
    /** first book's cover */
    private String cover_url;
    /**
     * Entries have the BookListBean shape. count is a separate field and is never derived from
     * this list's size, so the two can disagree.
     */
    private List<BookListBean> books;

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getSmall_avatar() {
        return small_avatar;
    }

    public double getDistance() {
        return distance;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getCover_url() {
        return cover_url;
    }

    public List<BookListBean> getBooks() {
        return books;
    }
}
