/*
 * Turns a tapped notification broadcast into an activity launch. With the app in the background it
 * restarts at the splash screen. In the foreground the integer "type" extra picks the screen: 1
 * opens private chat and passes the serialized "userbean" extra on as "toChatBean", 2 opens the
 * request notice screen, and anything else, including a missing extra read as 0, opens the main
 * screen.
 */
package com.garmenia.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.and.base.util.SystemUtils;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.ui.SplashActivity;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(!SystemUtils.isAppOnForeground(context)){
            Intent splashIntent = new Intent(context, SplashActivity.class);
            // A receiver's context has no activity task, so FLAG_ACTIVITY_NEW_TASK is required to
            // start an activity from it.
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(splashIntent);
        }else{
            if(intent != null){
                int type = intent.getIntExtra("type",0);
                Intent targetIntent = new Intent();
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(type == 1){ //跳转到私聊页面
                    targetIntent.setComponent(new ComponentName("com.garmenia.reader", "com.garmenia.reader.ui.chat.ChatActivity"));
                    UserBean userBean = (UserBean) intent.getSerializableExtra("userbean");
                    targetIntent.putExtra("toChatBean", userBean);
                }else if(type == 2){ //跳转到请求通知页面
                    targetIntent.setComponent(new ComponentName("com.garmenia.reader", "com.garmenia.reader.ui.RequestNoticeActivity"));
                }else{  //跳转到应用首页
                    targetIntent.setComponent(new ComponentName("com.garmenia.reader", "com.garmenia.reader.ui.MainActivity"));
                }
                context.startActivity(targetIntent);
            }



        }

    }


}
