/*
 * Delegates every asynchronous POST to BcjmHttp, passing the url, form parameters and callback
 * through unchanged, so all API calls share that client's behaviour.
 */
package com.garmenia.reader.utils;

import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.List;

/**
 * The app's entry point for API calls: an asynchronous form POST whose JSON answer is parsed into
 * the callback's type and delivered on the main thread.
 */
public class HttpUtils {

    public static <T> void postAsyn(String url, List<Param> params, ResultCallback<T> callback) {
        BcjmHttp.postAsyn(url, params, callback);
    }
}
