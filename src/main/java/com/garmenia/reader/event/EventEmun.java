/*
 * Integer codes for UI events, such as profile updates, home tab switches and book changes. The
 * codes run from 1001 to 1014 in steps of one, so each constant has a distinct value.
 */
package com.garmenia.reader.event;

public class EventEmun {

    /**
     * The lowest code; every other constant here counts up by one from it.
     */
    public static final int EVENTUI_START = 1001;
    //上传/更改头像
    public static final int UPDATA_AVATAR = 1002;
    //上传/更改昵称
    public static final int UPDATA_NICK = 1003;
    //上传/更改签名
    public static final int UPDATA_SIGN = 1004;
    //帖子图片编辑后刷新
    public static final int UI_EVENT_PUBLISH_POSTS_IMAGE_EDIT_REFRESH = 1005;
    //切换主页标签
    public static final int SWITCH_HOME_TAB = 1006;
    //关闭书籍对话框
    public static final int UI_EVENT_DISMISS_BOOK_DIALOG = 1007;
    //加入书架成功
    public static final int UI_EVENT_ADD_BOOK_FINISH = 1008;
    //修改书籍
    public static final int UI_EVENT_MODIFY_BOOK_FINISH = 1009;

    /**
     * Codes 1010 to 1014 continue the same sequence, so a new code should take 1015 to stay
     * distinct.
     */
    public static final int UI_EVENT_REFRESH_REQUEST_GET = 1010;

    public static final int UI_EVENT_REFRESH_REQUEST_SEND = 1011;

    public static final int UI_EVENT_GET_SETTING_INFO = 1012;


    public static final int UI_CLEAR_MESSAGE_EXCHNAGE_RED_POINT = 1013;
    // 更新 im 会话
    public static final int UI_UPDATE_CONVATION = 1014;

}
