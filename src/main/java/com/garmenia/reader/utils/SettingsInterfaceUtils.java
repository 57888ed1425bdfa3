/*
 * Asks the server in one POST for three config values (guide_url, hotline, share_url) and stores
 * each under its own preference key. The outcome is posted on the default EventBus as an android
 * Message with what set to UI_EVENT_GET_SETTING_INFO and arg1 set to 1 for success or 0 for
 * failure. arg2 carries back the caller's type unchanged, so subscribers can tell which request a
 * reply answers.
 */
package com.garmenia.reader.utils;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.os.Message;

import com.and.base.util.PreferenceUtils;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.bean.SettingBean;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.event.EventEmun;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

//设置的接口请求

public class SettingsInterfaceUtils {

    public static void getSettingsInfo(final int type) {
        List<Param> params = new ArrayList<Param>();
        //新建一个JSONArray
        JSONArray jsonArray = new JSONArray();
        //将数据添加到jsonArray内
        jsonArray.put("guide_url");
        jsonArray.put("hotline");
        jsonArray.put("share_url");

        // The code parameter is the array's JSON text, ["guide_url","hotline","share_url"].
        params.add(new Param("code", jsonArray.toString()));
        // The parameter list is passed through CommonHttpParams.getSortParams before the request
        // is sent.
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "configs/code", CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<List<SettingBean>>>() {
            @Override
            public void onError(Request request, Exception e) {
                    // A request or parse error reports failure with the same what and arg2 as a
                    // success.
                    Message message=Message.obtain();
                    message.arg1=0;//表示请求失败
                    message.arg2=type;
                message.what=EventEmun.UI_EVENT_GET_SETTING_INFO;
                EventBus.getDefault().post(message);
            }

            @Override
            public void onResponse(ResultBean<List<SettingBean>> response) {
                //请求结果为1并且数据不为空的时候
                if (response!=null&&response.getResult() == 1) {

                    List<SettingBean> data = response.getData();
                    // A result of 1 with a null or empty data list still counts as failure.
                    if(data!=null&&data.size()>0){
                         String guideValue;
                         String hotlineValue;
                         String ShareUrlValue;
                        //获取返回的结果
                        for (int i = 0; i < data.size(); i++) {
                            // Codes other than the three are ignored. A duplicated code leaves its
                            // last value in the preferences, and a code that is absent leaves its
                            // stored preference unchanged.
                            if (data.get(i).getCode().equals("guide_url")) {
                                guideValue = data.get(i).getValue();
                                PreferenceUtils.setPrefString(MyApplication.getInstance(), "guide_setting", guideValue);

                            } else if (data.get(i).getCode().equals("hotline")) {
                                hotlineValue = data.get(i).getValue();
                                PreferenceUtils.setPrefString(MyApplication.getInstance(), "hotline_setting", hotlineValue);
                            } else if (data.get(i).getCode().equals("share_url")) {
                                ShareUrlValue = data.get(i).getValue();
                                PreferenceUtils.setPrefString(MyApplication.getInstance(), "share_setting", ShareUrlValue);
                            }
                        }

                        // Success is posted even when no known code matched; for example, data
                        // holding only unknown codes still gives arg1 = 1 with nothing stored.
                        Message message=Message.obtain();
                        message.arg1=1;//表示请求成功
                        message.arg2=type;
                        message.what=EventEmun.UI_EVENT_GET_SETTING_INFO;
                        EventBus.getDefault().post(message);

                    }else {
                        Message message=Message.obtain();
                        message.arg1=0;//表示请求失败
                        message.arg2=type;
                        message.what=EventEmun.UI_EVENT_GET_SETTING_INFO;
                        EventBus.getDefault().post(message);
                    }
                }else {
                    // A null response or any result other than 1 reports failure.
                    Message message=Message.obtain();
                    message.arg1=0;//表示请求失败
                    message.arg2=type;
                    message.what=EventEmun.UI_EVENT_GET_SETTING_INFO;
                    EventBus.getDefault().post(message);
                }
            }
        });
    }
}
