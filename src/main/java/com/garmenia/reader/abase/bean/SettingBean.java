/*
 * A key and value pair, both strings set by reflection and read through getters; each is null when
 * absent from the response.
 */
package com.garmenia.reader.abase.bean;

/**
 * One remote config entry from configs/code.
 */
public class SettingBean {
    /** config key: guide_url, hotline or share_url */
    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
