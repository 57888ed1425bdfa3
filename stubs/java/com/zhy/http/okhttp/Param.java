/*
 * Stand-in for the app's small HTTP helper library (an in-house helper over okhttp3 and Gson):
 * one request parameter, a key and its value, sent in list order.
 */
package com.zhy.http.okhttp;

public class Param {

    public String key;
    public String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
