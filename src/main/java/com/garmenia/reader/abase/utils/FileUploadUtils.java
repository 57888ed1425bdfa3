/*
 * Uploads a local file through UploadTools with the current uid and the file's name as form
 * fields, and turns the upload callbacks into calls on an UpLoadListener. Cancel and done outcomes
 * are re-posted through one Handler, so the listener's terminal callbacks run on the thread that
 * first created the singleton. uploadAvatar also relays count and progress, and parses the
 * server's JSON reply into small and large URLs. Callers subclass UpLoadListener and override only
 * the callbacks they need, since each one is an empty default.
 */
package com.garmenia.reader.abase.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.and.base.util.FileHelper;
import com.and.base.util.upload.OnUploadListener;
import com.and.base.util.upload.UploadTools;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.abase.constants.HttpUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadUtils {
    /**
     * Created on the first getInstance call and reused for every later upload.
     */
    private static FileUploadUtils fileUploadUtils = null;
    /**
     * new Handler() binds to the Looper of the thread that runs the first getInstance call, so
     * that thread needs a Looper, normally the main thread; every posted listener callback runs
     * there.
     */
    private Handler handler = new Handler();

    public static FileUploadUtils getInstance() {
        if (fileUploadUtils == null) {
            fileUploadUtils = new FileUploadUtils();
        }
        return fileUploadUtils;
    }

    private FileUploadUtils() {
    }

    /**
     * 文件上传
     */
    public void uploadFile(final String filePath, String fileType, final UpLoadListener upLoadListener) {
        // uid comes from the application's current user and filename is derived from filePath by
        // FileHelper.getName; both are sent to the server with the file.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", MyApplication.getApplication().getUid());
        params.put("filename", FileHelper.getName(filePath));
        // fileType is passed straight to UploadTools; count and progress are ignored here, so the
        // listener only sees onSuccess(String), onFail and onFinish.
        UploadTools.getInstance().uploadFile(filePath, HttpUrls.fileUploadUrl, params, fileType, new OnUploadListener() {
            @Override
            public void initUpload(int count) {

            }

            @Override
            public void onUploadCancer(Object cancerObject) {
                // A cancel is reported as a failure followed by onFinish, on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (upLoadListener != null) {
                            upLoadListener.onFail();
                            upLoadListener.onFinish();
                        }
                    }
                });
            }

            @Override
            public void onUploadProcess(int uploadSize) {

            }

            @Override
            public void onUploadDone(int responseCode, final String message, String fileType) {
                // Only responseCode 1 counts as success, and only with a non-empty body, so code 1
                // with "" still ends in onFail; any other code, e.g. 0 or 500, takes the default
                // branch.
                switch (responseCode) {
                    case 1:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (upLoadListener != null) {
                                    if (!TextUtils.isEmpty(message)) {
                                        // The raw response body is handed over unparsed, and
                                        // onFinish always follows the outcome callback in this
                                        // method.
                                        upLoadListener.onSuccess(message);
                                        upLoadListener.onFinish();
                                    } else {
                                        upLoadListener.onFail();
                                        upLoadListener.onFinish();
                                    }
                                }
                            }
                        });
                        break;
                    default:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (upLoadListener != null) {
                                    upLoadListener.onFail();
                                    upLoadListener.onFinish();
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * 头像文件上传
     */
    public void uploadAvatar(final String filePath, final UpLoadListener upLoadListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", MyApplication.getApplication().getUid());
        params.put("filename", FileHelper.getName(filePath));
        // The avatar upload always sends fileType "image" to the avatar URL, and it forwards the
        // upload count and progress to the listener.
        UploadTools.getInstance().uploadFile(filePath, HttpUrls.avatarUploadUrl, params, "image", new OnUploadListener() {
            @Override
            public void initUpload(final int count) {
                // Called directly on whatever thread UploadTools uses, not through the handler, so
                // onInit and onProgress may arrive on a different thread from the other callbacks.
                if (upLoadListener != null) {
                    upLoadListener.onInit(count);
                }
            }

            @Override
            public void onUploadCancer(Object cancerObject) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (upLoadListener != null) {
                            upLoadListener.onFail();
                            upLoadListener.onFinish();
                        }
                    }
                });
            }

            @Override
            public void onUploadProcess(final int uploadSize) {
                if (upLoadListener != null) {
                    upLoadListener.onProgress(uploadSize);
                }
            }

            @Override
            public void onUploadDone(int responseCode, final String message, String fileType) {
                switch (responseCode) {
                    case 1:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (upLoadListener != null) {
                                    // Here onFinish comes before the outcome. The body must be
                                    // JSON with "result" 1 and a "data" object holding "large" and
                                    // "small" strings; e.g.
                                    // {"result":1,"data":{"small":"s.jpg","large":"l.jpg"}} yields
                                    // onSuccess("s.jpg","l.jpg"). Malformed JSON or a missing key
                                    // throws JSONException, which is printed, and the code falls
                                    // through to onFail.
                                    if (!TextUtils.isEmpty(message)) {
                                        upLoadListener.onFinish();
                                        try {
                                            JSONObject result = new JSONObject(message);
                                            if (result.optInt("result") == 1) {
                                                JSONObject data = result.getJSONObject("data");
                                                if (data != null) {
                                                    String large = data.getString("large");
                                                    String small = data.getString("small");
                                                    upLoadListener.onSuccess(small, large);
                                                    // Returning skips the onFail below; every other path
                                                    // in this branch reaches it.
                                                    return;
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        upLoadListener.onFail();
                                    } else {
                                        upLoadListener.onFinish();
                                        upLoadListener.onFail();
                                    }
                                }
                            }
                        });
                        break;
                    default:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (upLoadListener != null) {
                                    upLoadListener.onFail();
                                    upLoadListener.onFinish();
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Abstract only so it must be subclassed; every callback is a no-op by default.
     * onSuccess(String) gets the raw body from uploadFile, and onSuccess(String, String) gets the
     * small URL and then the large one from uploadAvatar.
     */
    public abstract static class UpLoadListener {
        public void onSuccess(String content) {
        }

        public void onSuccess(String samllUrl, String largeUrl) {
        }

        public void onFail() {
        }

        public void onProgress(int progress) {
        }

        public void onInit(int count) {
        }

        public void onFinish() {
        }

    }
}
