/*
 * Four strings describing one history row. date and action are kept raw, so formatting and
 * interpreting them is left to the caller.
 */
package com.garmenia.reader.abase.bean;

/**
 * One entry of the share history.
 */
public class ShareHistoryBookBean {
    private String cover_url;
    private String name;
    private String date;
    private String action;

    public String getCover_url() {
        return cover_url;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getAction() {
        return action;
    }
}
