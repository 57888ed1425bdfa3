/* Stand-in for the private base library's file uploader: a multipart/form-data POST with okhttp3.
 * Parts: every entry of params as a form field, "type" = fileType, and the file itself as part
 * "file" (its file name as filename). Callbacks run on the okhttp worker thread. */
package com.and.base.util.upload;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class UploadTools {

    public static final int UPLOAD_SUCCESS_CODE = 1;
    public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    public static final int UPLOAD_SERVER_ERROR_CODE = 3;

    private static UploadTools instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private UploadTools() {
    }

    public static synchronized UploadTools getInstance() {
        if (instance == null) {
            instance = new UploadTools();
        }
        return instance;
    }

    public void uploadFile(String filePath, String url, Map<String, String> params,
                           final String fileType, final OnUploadListener listener) {
        final File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            if (listener != null) {
                listener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "file not exists", fileType);
            }
            return;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        if (fileType != null) {
            builder.addFormDataPart("type", fileType);
        }
        RequestBody fileBody = new ProgressBody(
                RequestBody.create(MediaType.parse("application/octet-stream"), file), listener);
        builder.addFormDataPart("file", file.getName(), fileBody);

        Request request;
        try {
            request = new Request.Builder().url(url).post(builder.build()).build();
        } catch (IllegalArgumentException e) {
            if (listener != null) {
                listener.onUploadCancer(e);
            }
            return;
        }
        if (listener != null) {
            listener.initUpload((int) file.length());
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onUploadCancer(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body() == null ? "" : response.body().string();
                } finally {
                    response.close();
                }
                if (listener == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    listener.onUploadDone(UPLOAD_SUCCESS_CODE, body, fileType);
                } else {
                    listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE,
                            "HTTP " + response.code() + " " + body, fileType);
                }
            }
        });
    }

    /** Reports the bytes written so far through onUploadProcess. */
    private static class ProgressBody extends RequestBody {

        private final RequestBody delegate;
        private final OnUploadListener listener;

        ProgressBody(RequestBody delegate, OnUploadListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            Sink counting = new ForwardingSink(sink) {
                private long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (listener != null) {
                        listener.onUploadProcess((int) written);
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
