/*
 * Stand-in for the app's small HTTP helper library (an in-house helper over okhttp3 and Gson):
 * asynchronous form POST, GET with the params as query string, and file download. Bodies are
 * parsed with Gson into the callback's type argument (String gets the raw body); results are
 * delivered on the main thread, then onFinish.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BcjmHttp {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    public static <T> void postAsyn(String url, List<Param> params, ResultCallback<T> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Param param : params) {
            builder.add(param.key, String.valueOf(param.value));
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        deliverResult(request, callback);
    }

    public static <T> void getAsyn(String url, List<Param> params, ResultCallback<T> callback) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Param param : params) {
            builder.addQueryParameter(param.key, String.valueOf(param.value));
        }
        Request request = new Request.Builder().url(builder.build()).build();
        deliverResult(request, callback);
    }

    /** Saves the file at url into destFileDir (named after the url's last segment); onResponse gets its absolute path. */
    public static void downloadAsyn(final String url, final String destFileDir, final ResultCallback<String> callback) {
        final Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailed(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    File file = new File(destFileDir, url.substring(url.lastIndexOf("/") + 1));
                    InputStream is = response.body().byteStream();
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    sendSuccess(file.getAbsolutePath(), callback);
                } catch (IOException e) {
                    sendFailed(request, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void deliverResult(final Request request, final ResultCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailed(request, e, callback);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    String body = response.body().string();
                    if (callback.mType == String.class) {
                        sendSuccess((T) body, callback);
                    } else {
                        T result = gson.fromJson(body, callback.mType);
                        if (result == null) {
                            throw new JsonParseException("empty response body");
                        }
                        sendSuccess(result, callback);
                    }
                } catch (IOException | JsonParseException e) {
                    sendFailed(request, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void sendSuccess(final T result, final ResultCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result);
                callback.onFinish();
            }
        });
    }

    private static void sendFailed(final Request request, final Exception e, final ResultCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
                callback.onFinish();
            }
        });
    }
}
