/*
 * Replaces the signed-in user's avatar, and optionally the nickname and sex, by fetching an image
 * from a URL, uploading it and sending the new avatar addresses to the server. A single shared
 * instance holds the inputs, so callers set url, nickName and sex through the setters before
 * calling downAnduploadImage. The image loader delivers the bitmap, which is compressed into a
 * temporary JPEG, and FileUploadUtils then returns the small and large avatar addresses.
 * setUserInfo posts these to users/update_info, and on a successful reply the application's user
 * is replaced and an UPDATA_AVATAR message goes out on the default EventBus.
 */
package com.garmenia.reader.utils;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.ImageTools;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.utils.FileUploadUtils;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.event.EventEmun;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DownAndupLoadUtils {
    private static DownAndupLoadUtils downAndupLoadUtils;
    private String url;
    private String nickName;
    private String sex;
    private DownAndupLoadUtils() {

    }

    /**
     * The instance is created lazily on the first call, and every caller then shares its url,
     * nickName, sex and flag, so values set by one caller remain for the next.
     */
    public static DownAndupLoadUtils getInstance(){
        if (downAndupLoadUtils == null) {
            downAndupLoadUtils = new DownAndupLoadUtils();
        }
        return downAndupLoadUtils;
    }

    /**
     * 设置头像图片的url
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }
    //昵称
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    //性别
    public void setSex(String Sex) {
        this.sex = Sex;
    }
    public void downAnduploadImage(){
        // An empty or unset url makes the call do nothing, with no callback and no event.
        if (!TextUtils.isEmpty(url)) {
            //1. 下载这张图片,2.压缩成文件,3,上传图片（获取url地址）
            ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null && !loadedImage.isRecycled()) {
                        // The temp name joins the cache root directly, with no separator, to
                        // temp_upload plus the current time in seconds, so two uploads in the same
                        // second share one file. deleteOnExit removes the file only when the VM
                        // terminates normally.
                        File tempFile = new File(FileCacheUtil.getInstance().getRootCacheDir() +
                                "temp_upload" + (System.currentTimeMillis() / 1000) + ".jpg");
                        //退出时删除临时文件
                        tempFile.deleteOnExit();
                        //压缩图片写入文件
                        ImageTools.compressBmpToFile(loadedImage, tempFile);
                        FileUploadUtils.getInstance().uploadAvatar(tempFile.getAbsolutePath(), new FileUploadUtils.UpLoadListener() {
                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                            @Override
                            public void onSuccess(String small, String large) {
                                // Nick and sex go into the payload only when non-empty. Their
                                // fields are read when the upload succeeds, so setter calls made
                                // in the meantime are picked up.
                                JSONObject jsonObject = new JSONObject();

                                try {
                                    jsonObject.put("small_avatar", small);
                                    jsonObject.put("large_avatar", large);
                                    if (!TextUtils.isEmpty(nickName)) {
                                        jsonObject.put("nick", nickName);
                                    }
                                    if (!TextUtils.isEmpty(sex)) {
                                        jsonObject.put("sex", sex);
                                    }
                                    setUserInfo(jsonObject.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onFail() {
                                super.onFail();
                            }
                        });
                        // The loaded bitmap is recycled right after the upload starts; from here
                        // on, only the temp file path is used.
                        if (loadedImage != null) {
                            loadedImage.recycle();
                        }
                    }
                }
            });
        }
    }
    private int flag = -1; //更新用户信息成功后重置为-1

    /**
     * 设置标志位
     * @param flag
     */
    public void setFlag(int flag){
        // The class itself only resets flag to -1; setting it and reading it are left to callers.
        this.flag = flag;
    }
    //获取标志位
    public int getFlag() {
        return flag;
    }
    /**
     * Posts the JSON payload as the single data parameter, passed through
     * CommonHttpParams.getSortParams. Errors and non-success results are dropped silently, leaving
     * the stored user and flag unchanged.
     */
    private void setUserInfo(String data) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("data", data));
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "users/update_info", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<Object>>() {

            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(ResultBean<Object> response) {
                // A result of 1 counts as success. The payload is parsed again to recover the
                // avatar addresses, and a fresh UserBean holding the avatars plus the current sex
                // and nick, even if they are empty, is handed to the application.
                if (response.getResult() == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String small_avatar = jsonObject.optString("small_avatar");
                        String large_avatar = jsonObject.optString("large_avatar");
                        UserBean userBean = new UserBean();
                        userBean.setSmall_avatar(small_avatar);
                        userBean.setLarge_avatar(large_avatar);
                        userBean.setSex(sex);
                        userBean.setNick(nickName);
                        MyApplication.getApplication().setUserBean(userBean);
                        // Subscribers receive an Android Message whose what is UPDATA_AVATAR, and
                        // flag goes back to -1 only on this path.
                        Message message = Message.obtain();
                        message.what = EventEmun.UPDATA_AVATAR;
                        EventBus.getDefault().post(message);
                        flag = -1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    if (response.getError() != null) {
                    }
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
