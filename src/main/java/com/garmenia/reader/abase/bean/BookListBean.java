/*
 * A compact book record shared by several lists, with getters only, filled by reflection. A
 * missing status reads as 0 (exchange) and a missing distance as 0 metres, so callers cannot tell
 * an absent value from a real zero.
 */
package com.garmenia.reader.abase.bean;

/**
 * A book in a list (home feed, a user's books, search, map dialog).
 */
public class BookListBean {
    private int book_id;
    /** owner */
    private int user_id;
    private String user_name;
    private String name;
    private String author;
    private String cover_url;
    private String remark;
    /** 0 exchange, 1 give away, 2 undecided */
    private int status;
    /** metres from the caller */
    private double distance;

    public int getBook_id() {
        return book_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getRemark() {
        return remark;
    }

    public int getStatus() {
        return status;
    }

    public double getDistance() {
        return distance;
    }
}
