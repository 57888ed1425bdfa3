/*
 * Carries what BookListBean carries, plus the owner's vartar and the brief_imgs pictures, behind
 * getters only, so the fields are set by reflection. Because status and distance are primitives, a
 * response that lacks them reads as 0, which means exchange and zero metres, indistinguishable
 * from real values.
 */
package com.garmenia.reader.abase.bean;

import java.util.List;

/**
 * Detail of one book from books/detail_info.
 */
public class BookDetailBean {
    private int book_id;
    /** owner */
    private int user_id;
    private String user_name;
    /** owner avatar URL */
    private String vartar;
    private String name;
    private String author;
    private String cover_url;
    /** 0 exchange, 1 give away, 2 undecided */
    private int status;
    private String remark;
    /** metres from the caller */
    private double distance;
    /**
     * Null when the response has no brief_imgs; the getter hands out this list itself, so callers
     * share and can change it.
     */
    private List<BriefImgBean> brief_imgs;

    public int getBook_id() {
        return book_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getVartar() {
        return vartar;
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

    public int getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public double getDistance() {
        return distance;
    }

    public List<BriefImgBean> getBrief_imgs() {
        return brief_imgs;
    }
}
