/*
 * Stand-in for the app's small HTTP helper library (an in-house helper over okhttp3 and Gson):
 * the callback of one request. The type argument of the (anonymous) subclass is the type the
 * response body is parsed into; String means the raw body (or, for a download, the saved file's path).
 * All three methods are called on the main thread; onFinish comes after either outcome.
 */
package com.zhy.http.okhttp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;

public abstract class ResultCallback<T> {

    final Type mType;

    public ResultCallback() {
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);

    public void onFinish() {
    }
}
