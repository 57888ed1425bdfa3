/*
 * Groups history entries under a year kept as a string, not a number; books is null when absent.
 */
package com.garmenia.reader.abase.bean;

import java.util.List;

/**
 * Share history of one year.
 */
public class ShareHistoryBean {
    private String year;
    private List<ShareHistoryBookBean> books;

    public String getYear() {
        return year;
    }

    public List<ShareHistoryBookBean> getBooks() {
        return books;
    }
}
