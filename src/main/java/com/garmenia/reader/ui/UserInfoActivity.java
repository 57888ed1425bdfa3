/*
 * Shows the signed-in user's avatar, nickname and signature as three list rows and sends changes
 * to each to the server. An avatar change runs in this order: a gallery or camera intent, then
 * onActivityResult, then CropHelper, then cropHandler, then photoUpload, then FileUploadUtils, and
 * finally setUserInfo with type 0. Nickname and signature edits come from input dialogs and call
 * setUserInfo with type 1 or 2. On success setUserInfo rewrites the matching row, stores the new
 * field in the app-wide UserBean and posts an EventBus message so subscribers can react.
 * userBeanArrayList, the adapter and mCropParams are shared across these steps.
 */
package com.garmenia.reader.ui;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.ImageTools;
import com.and.base.util.ToastUtil;
import com.and.base.util.corp.CropHandler;
import com.and.base.util.corp.CropHelper;
import com.and.base.util.corp.CropParams;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;
import com.garmenia.reader.abase.utils.DialogUtil;
import com.garmenia.reader.abase.utils.FileUploadUtils;
import com.garmenia.reader.abase.utils.PermissionUtils;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.adapter.UserInfoListAdapter;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.utils.HttpUtils;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseCommonAcitivty {
    private ListView lv_userinfo;
    private UserInfoListAdapter adapter;
    /**
     * Holds the row values in a fixed order: index 0 is the small avatar URL, 1 the nickname and 2
     * the signature. setUserInfo writes back by these same indexes.
     */
    private ArrayList<String> userBeanArrayList;
    /**
     * Crop settings shared by the pick intents and by cropHandler.getCropParams, so CropHelper
     * reads back the same uri it was handed; created in onCreate before any dialog can open.
     */
    private CropParams mCropParams;
    /**
     * Built on the first showTakePhotoDialog call and reused after that.
     */
    private Dialog takePicDialog;
    private Bitmap avatarBitmap;
    /**
     * Receives CropHelper's outcome once onActivityResult hands it the result. A successful crop
     * is decoded from its uri and uploaded, a cancel does nothing, and a failure shows a toast.
     */
    private CropHandler cropHandler = new CropHandler() {
        @Override
        public void onPhotoCropped(Uri uri) {
            try {
                avatarBitmap = CropHelper.decodeUriAsBitmap(UserInfoActivity.this, uri);
                // A null decode ends the flow quietly, with no upload and no loading dialog.
                if (avatarBitmap != null) {
                    photoUpload(avatarBitmap);
                }
            } catch (IOException e) {
                // An IOException from decoding or from writing the temp file is only logged; the
                // user sees no message.
                e.printStackTrace();
            }
        }

        @Override
        public void onCropCancel() {

        }

        @Override
        public void onCropFailed(String message) {
            ToastUtil.toasts(UserInfoActivity.this, "获取照片失败");
        }

        @Override
        public CropParams getCropParams() {
            return mCropParams;
        }

        @Override
        public Activity getContext() {
            return UserInfoActivity.this;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(true);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_userinfo);
        mCropParams = new CropParams();
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        lv_userinfo = (ListView) findViewById(R.id.lv_userinfo);
        adapter = new UserInfoListAdapter(this);
        lv_userinfo.setAdapter(adapter);
        // With no signed-in UserBean the list stays empty and userBeanArrayList stays null.
        if(MyApplication.getApplication().getUserBean()!=null){
            bindData(MyApplication.getApplication().getUserBean());
        }
    }

    /**
     * Reuses one list instance, cleared and refilled in the index order setUserInfo relies on, and
     * passes it to the adapter. A null bean leaves the current rows as they were.
     */
    private void bindData(UserBean userBean){
        if(userBean!=null){
            if(userBeanArrayList==null){
                userBeanArrayList = new ArrayList<>();
            }
            userBeanArrayList.clear();
            userBeanArrayList.add(userBean.getSmall_avatar());
            userBeanArrayList.add(userBean.getNick());
            userBeanArrayList.add(userBean.getSignature());
            adapter.setDatas(userBeanArrayList);
        }
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle(getResources().getString(R.string.userinfo));
        }
    }

    @Override
    protected void click(View view) {

    }


    /**
     * Both choices close the dialog, clear the cached crop file at mCropParams.uri so an old crop
     * is not picked up again, and start an activity. Its request code, 125 or 126, comes back
     * through onActivityResult to CropHelper.handleResult.
     */
    public void showTakePhotoDialog() {
        if (takePicDialog == null) {
            takePicDialog = DialogUtil.getTakePhotoDialog(UserInfoActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (takePicDialog != null && takePicDialog.isShowing()) {
                        takePicDialog.dismiss();
                    }
                    CropHelper.clearCachedCropFile(mCropParams.uri);
                    Intent intent = CropHelper.buildFromGalleryIntent(mCropParams);
                    startActivityForResult(intent, 125);

                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without camera permission only a toast appears and the dialog stays open.
                    // The gallery choice above has no such check.
                    if (PermissionUtils.checkCameraPermission(UserInfoActivity.this)) {
                        if (takePicDialog != null && takePicDialog.isShowing()) {
                            takePicDialog.dismiss();
                        }
                        CropHelper.clearCachedCropFile(mCropParams.uri);
                        Intent captureIntent = CropHelper.buildCaptureIntent(mCropParams.uri);
                        startActivityForResult(captureIntent, 126);
                    } else {
                        ToastUtil.toasts(UserInfoActivity.this, "请先允许访问相机权限");
                    }
                }
            });
        }

        takePicDialog.show();
    }

    /**
     * Prefills the input with the current nickname from the app-wide UserBean. The confirm
     * listener is given a View, and only a TextView's text is read. That text is trimmed, wrapped
     * as a JSON object with key nick and sent with type 1. A blank entry is sent as an empty
     * string.
     */
    public void showEditNicknameDialog(){
        UserBean userBean = MyApplication.getApplication().getUserBean();
        DialogUtil.showConfirmInputDialog(this, "昵称", "请输入昵称", userBean.getNick(), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof TextView) {
                    String nick = ((TextView) v).getText().toString().trim();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("nick", nick);
                        setUserInfo(jsonObject.toString(),1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Same flow as showEditNicknameDialog, with key signature and type 2, which matches row index
     * 2.
     */
    public void showEditSignatureDialog(){
        UserBean userBean = MyApplication.getApplication().getUserBean();
        DialogUtil.showConfirmInputDialog(this, "个性签名", "请输入个性签名", userBean.getSignature(), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof TextView) {
                    String signature = ((TextView) v).getText().toString().trim();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("signature", signature);
                        setUserInfo(jsonObject.toString(),2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CropHelper.handleResult(cropHandler, requestCode, resultCode, data);

    }
    /**
     * Shows a loading dialog, writes the bitmap as a compressed file and uploads that file's path.
     * On success the returned small and large URLs go to setUserInfo with type 0, whose onFinish
     * closes the dialog. On failure the dialog is closed here and a toast is shown.
     */
    private void photoUpload(Bitmap photo) throws IOException {
        showLoadingDialog("上传中..");
        // The name is fixed, so each upload overwrites the previous temp file.
        File tempFile = new File(FileCacheUtil.getInstance().getRootCacheDir()
                + "temp_upload.jpg");
        tempFile.deleteOnExit();
        ImageTools.compressBmpToFile(photo, tempFile);
        FileUploadUtils.getInstance().uploadAvatar(tempFile.getAbsolutePath(), new FileUploadUtils.UpLoadListener(){
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String small,String large) {
                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("small_avatar", small);
                    jsonObject.put("large_avatar", large);
                    setUserInfo(jsonObject.toString(), 0);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                dismissLoadingDialog();
                ToastUtil.toasts(UserInfoActivity.this, "头像上传失败");
            }
        });
        // The bitmap is recycled only after compressBmpToFile has written it to disk, because the
        // upload reads the file and not the bitmap.
        if (photo != null) {
            photo.recycle();
        }

    }

    /**
     * Posts the JSON string as the single data parameter to users/update_info. type decides what
     * follows success: 0 for the avatar, 1 for the nickname, 2 for the signature, and any other
     * value only shows the success toast. The row, the bean and the event all come from re-parsing
     * the data that was sent, not from the response body. Example: data {"nick":"abc"} with type 1
     * sets row 1 to abc.
     */
    public void setUserInfo(final String data,final int type){
        List<Param> params = new ArrayList<>();
        params.add(new Param("data", data));
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "users/update_info",
                CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<Object>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(UserInfoActivity.this, "设置失败:" + e.getMessage());
            }

            @Override
            public void onResponse(ResultBean<Object> response) {
                // Only result 1 counts as success. Otherwise an error toast appears only when the
                // response carries an error object.
                if (response.getResult() == 1) {
                    //头像修改
                    if(type==0){
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String small_avatar = jsonObject.optString("small_avatar");
                            String large_avatar = jsonObject.optString("large_avatar");

                            // Index 0 is where bindData put the small avatar. large_avatar is not
                            // shown in the list and goes only into the stored bean.
                            userBeanArrayList.set(0,small_avatar);
                            adapter.setDatas(userBeanArrayList);
                            // setUserBean copies only the fields set below into the stored
                            // UserBean; the others stay.
                            UserBean userBean = new UserBean();
                            userBean.setSmall_avatar(small_avatar);
                            userBean.setLarge_avatar(large_avatar);
                            MyApplication.getApplication().setUserBean(userBean);
                            //发送头像换
                            Message message = Message.obtain();
                            message.what = EventEmun.UPDATA_AVATAR;
                            // Posted on the default bus so any subscriber can refresh its own copy
                            // of the avatar.
                            EventBus.getDefault().post(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //昵称
                    }else if(type==1){
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String nick = jsonObject.optString("nick");

                            // Index 1 is the nickname row from bindData.
                            userBeanArrayList.set(1,nick);
                            adapter.setDatas(userBeanArrayList);
                            UserBean userBean = new UserBean();
                            userBean.setNick(nick);
                            MyApplication.getApplication().setUserBean(userBean);
                            Message message = Message.obtain();
                            message.what = EventEmun.UPDATA_NICK;
                            EventBus.getDefault().post(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if(type==2){
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String signatureStr = jsonObject.optString("signature");
                            // Index 2 is the signature row from bindData.
                            userBeanArrayList.set(2,signatureStr);
                            adapter.setDatas(userBeanArrayList);
                            UserBean userBean = new UserBean();
                            userBean.setSignature(signatureStr);
                            MyApplication.getApplication().setUserBean(userBean);
                            Message message = Message.obtain();
                            message.what = EventEmun.UPDATA_SIGN;
                            EventBus.getDefault().post(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Shown for every result of 1, including a type outside 0 to 2.
                    ToastUtil.toasts(UserInfoActivity.this, "设置成功");
                } else {
                    if (response.getError() != null) {
                        ToastUtil.toasts(UserInfoActivity.this, "设置失败:" + response.getError().getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }
}
