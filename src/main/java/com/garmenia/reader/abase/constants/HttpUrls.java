/*
 * Builds every server address the app calls from one host value read at class load: REST endpoints
 * under BaseUrl, media upload services under BaseMediaUrl, and the IM host and port. All fields
 * are static and are initialised once, in source order, when the class is first used, so each
 * field may only build on fields declared above it.
 */
package com.garmenia.reader.abase.constants;

/**
 * HOST comes from the garmenia.host system property, read once when the class loads; setting the
 * property afterwards changes none of these strings.
 */
public class HttpUrls {
    /*********************************基本的接口地址********************************************************************************************/
    /** 服务器地址: 系统属性 garmenia.host, 默认 203.0.113.10 */
    public static final String HOST = System.getProperty("garmenia.host", "203.0.113.10");

    /**
     * 主接口地址
     */
    public static final String BaseUrl = "http://" + HOST + ":8189/v1/";

    /** 基本服务地址信息 */
    public static String BaseMediaUrl = "http://" + HOST + ":8080/MediaServer/service";

    /**
     * Host alone, with no scheme or port, for the IM connection; its port is kept separately in
     * IMPort as a string.
     */
    public static String BaseImUrl = HOST;

    public static String IMPort = "6222";

    /** 文件上传 */
    public static String fileUploadUrl = BaseMediaUrl + "/FileService";

    /** 头像上传 */
    public static String avatarUploadUrl = BaseMediaUrl + "/AvatarService";

    public static String updateUrl = BaseUrl+"settings/newversion";
    /*********************************基本的接口地址********************************************************************************************/
    /**--获取注册验证码***/
    public static final String getVerCodeUrl=BaseUrl+"verifycodes/regist";

    /**--注册***/
    public static final String rigsterUrl=BaseUrl+"users/regist";
    /**--登录***/
    public static final String LoginUrl=BaseUrl+"users/login";
    /**--微信登录***/
    public static final String WeiChatLoginUrl = BaseUrl + "users/login/weixin";

    /**--qq登录***/
    public static final String QQLoginUrl = BaseUrl + "users/login/qq";

    /**--退出 ***/
    public static final String LoginOutUrl=BaseUrl+"setting/loginout.action";
    /**
     * LoginOutUrl points at setting/loginout.action while this one points at users/logout; callers
     * pick one by name.
     */
    public static final String loginOut=BaseUrl+"users/logout";
    /**--忘记密码***/
    public static final String forgetPassUrl=BaseUrl+"user/forgetpasswd.action";

    /**
     * Pairs with forgetPassword_Reset: this path asks for a verification code, and the reset path
     * is then called with that code.
     */
    public static final String forgetPassword_Verify_Code=BaseUrl+"verifycodes/reset_passwd";//忘记密码-验证码

    public static final String forgetPassword_Reset=BaseUrl+"users/verifycode/reset_passwd";// 忘记密码-重置
    /**--重置密码***/
    public static final String resetpasswdUrl=BaseUrl+"user/resetpasswd.action";
    /**--设置--意见反馈***/
    public static final String setSuggestUrl=BaseUrl+"feedbacks/add";
    /**--个人信息***/
    public static final String getVcardUrl=BaseUrl+"users/detail_info";
    /**--个人信息详情***/
    public static final String getShortVCardUrl=BaseUrl+"users/simple_info";
    /**--修改个人信息***/
    public static final String setVcardUrl=BaseUrl+"users/update_info";

    /**--用户信息上传***/
    public static final String uploadAppInfo=BaseUrl+"user/uploadsystem.action";
    /**--用户位置信息上传GPS***/
    public static final String uploadGPS=BaseUrl+"user/gps.action";
    public static final String SetinngInfo=BaseUrl+"configs/code";

    /**-- 第三方分享 记录 ***/
    public static final String userShareHostory=BaseUrl+"books/share_history";
    /**-- 查询书籍 ***/
    public static final String bookDetail=BaseUrl+"books/detail_info";
    /**-- 添加书籍 ***/
    public static final String addBook=BaseUrl+"books/add";

    /**--交换书籍确认 ***/
    public static final String Exchangeconfirm=BaseUrl+"books/exchange/confirm";
    /**--交换书籍请求***/
    public static final String exchangeRequest = BaseUrl + "books/exchange/request";

    /**--获取交换信息***/
    public static final String bookRequest = BaseUrl + "books/rquest/list";

    /**--请求消息列表***/
    public static final String GetRequestList=BaseUrl+"books/rquest/get_list";

    /**--发送消息列表***/
    public static final String SendRequestList=BaseUrl+"books/rquest/send_list";

    /**--个人所有书籍列表***/
    public static final String user_book_list=BaseUrl+"books/list/user";

    /**--更新书籍 ***/
    public static final String updateBook=BaseUrl+"books/update";

    /**--附近书籍 ***/
    public static final String NearBook=BaseUrl+"books/near";

    /**--联系人推送设置 ***/
    public static final String setPushState=BaseUrl+"users/setpush";

    /**--获取联系人推送设置 ***/
    public static final String getPushState=BaseUrl+"users/getpush";

    /**--上报本地位置 ***/
    public static final String uploadGps=BaseUrl+"lbs/upload_gps";

    /*****----------------------------首页------------------------------------***/
    public static final String homeBookList=BaseUrl+"books/near/list";
    /*****-----------------------------获取全部书友会------------------------------***/
    public static final String bookClubList=BaseUrl+"infos/list";

    /*****-----------------------------获取书友会详情------------------------------***/
    public static final String bookClubDetail=BaseUrl+"infos/detail";

    /*****-----------------------------搜索请求------------------------------***/
    public static final String SearchRequest=BaseUrl+"search/keyword";
}
