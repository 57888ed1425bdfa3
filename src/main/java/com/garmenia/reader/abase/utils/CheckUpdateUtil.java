/*
 * Asks the update server for the newest app version and, when its numeric code is higher than the
 * installed version code, walks the user through downloading and installing it. Control runs
 * checkUpdate, then the request callback, then showUpdateDialog, then download, then the download
 * callback's confirm dialog, and finally installApk, which hands the saved package to the system
 * installer. All steps share the Activity held in context. Each step that shows UI first checks
 * that the Activity is non-null and not finishing, because the replies can arrive after the screen
 * has closed.
 */
package com.garmenia.reader.abase.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.Logger;
import com.and.base.util.SystemUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.constants.HttpUrls;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class CheckUpdateUtil{

    private static final String TAG = CheckUpdateUtil.class.getSimpleName();

    /**
     * Supplies the request parameters, hosts the dialogs and toasts, and starts the installer; it
     * is kept for the whole life of this object.
     */
    private Activity context;

    public CheckUpdateUtil(Activity context){
        this.context = context;
    }

    public void checkUpdate(){
        List<Param> params = new ArrayList<>();
        // The common request parameters come first, then os=android is appended to them.
        params.addAll(CommonHttpParams.getParams(context));
        params.add(new Param("os", "android"));
        BcjmHttp.getAsyn(HttpUrls.updateUrl, params, new ResultCallback<ResultBean<JsonObject>>() {

            @Override
            public void onError(Request request, Exception e) {
                Logger.e(TAG, "检查更新失败:" + e.getMessage());
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                // A null data object or a missing code, download or desc field throws inside this
                // block and is only printed, so a malformed reply shows no dialog at all.
                try {
                    JsonObject versionInfo = response.getData();
                    int new_version = versionInfo.get("code").getAsInt();
                    int version = SystemUtils.getVersionCode(context);
                    // Only a strictly greater code prompts the user; for example, a server code of
                    // 12 against an installed 12 does nothing.
                    if (new_version > version) {
                        String url = versionInfo.get("download").getAsString();
                        String msg = versionInfo.get("desc").getAsString();
                        showUpdateDialog(msg,url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }


    private void showUpdateDialog(String msg,final String url) {
        if(context==null || context.isFinishing())
            return;
        DialogUtil.showConfirmDialog(context, "发现新版本", msg,"下载","取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(url);
                ToastUtil.toasts(context, "后台下载中...");
            }
        });
    }

    private void download(String url) {
        // The package is saved under FileCacheUtil's root cache directory.
        String filePath = FileCacheUtil.getInstance().getRootCacheDir();
        BcjmHttp.downloadAsyn(url, filePath, new ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                Logger.e(TAG, "安装包下载失败:" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // The response string is used as the path of the saved file, and the same check is
                // done again because the download can outlast the Activity.
                if (response != null && context!=null && !context.isFinishing()) {
                    DialogUtil.showConfirmDialog(context, "下载完成", "新版本已下载完成，马上安装?","安装","取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            installApk(response);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void installApk(String filePath) {
        if(context==null || context.isFinishing())
            return;
        File apkfile = new File(filePath);
        // If the downloaded file is gone by the time the user taps install, a toast is shown
        // instead of starting the installer.
        if (!apkfile.exists()) {
            ToastUtil.toasts(context, "要安装的文件不存在，请检查路径");
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Builds a file URI from the path and tags it with the APK MIME type so that the
            // system's package installer handles the view intent.
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }


}
