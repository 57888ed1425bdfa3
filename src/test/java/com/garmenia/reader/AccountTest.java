/*
 * Drives the account screens end to end through the real activities under Robolectric, against the
 * server reached through server(). It covers registering with the SMS code the server recorded,
 * logging in, failing with a wrong code or password, resetting a password, logging out and editing
 * the profile. Each test types into the actual views and clicks, then uses waitFor to let the
 * asynchronous HTTP answers arrive. Only then does it check toasts, finishing pages, the session
 * in MyApplication and what the server returns. The private helpers lay out list rows, fill the
 * input dialog and query users/simple_info directly.
 */
package com.garmenia.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.bean.UserBean;
import com.garmenia.reader.abase.constants.HttpUrls;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.sqlite.SQLiteDBService;
import com.garmenia.reader.ui.ForgetPasswordOneActivity;
import com.garmenia.reader.ui.ForgetPasswordTwoActivity;
import com.garmenia.reader.ui.LoginActivity;
import com.garmenia.reader.ui.MainActivity;
import com.garmenia.reader.ui.UserInfoActivity;
import com.garmenia.reader.utils.HttpUtils;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J2-J6: the account jobs. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends JobTestSupport {

    /** J2: the code from the SMS log registers the phone; the app opens on the new user's own database. */
    @Test
    public void registerOpensMainOnTheNewUsersDatabase() {
        SQLiteDBService.initLoginUserId("9999"); // someone else used this device before
        // register returns the MainActivity it lands on; the equality with MainActivity.instance
        // shows that this screen is the one the app now treats as current.
        MainActivity main = register("13910000001", "pass1234");
        assertEquals(main, MainActivity.instance);
        String uid = MyApplication.getApplication().getUid();
        // The database file is checked after the message tab opens, and its name comes from the
        // new uid, so a file named only for the earlier id 9999 would not pass.
        main.findViewById(R.id.rb_message).performClick();
        assertTrue(app().getDatabasePath(uid + ".sqlite").exists());
    }

    /** J3: a registered account logs in with the password as it was typed, edge spaces included. */
    @Test
    public void logInWithThePasswordAsTyped() {
        register("13910000002", " pass1234 ");
        // cleanLoginMsg drops the session the registration left, so the login below has to
        // authenticate afresh with the same spaced password.
        MyApplication.getApplication().cleanLoginMsg(app());
        MainActivity main = login("13910000002", " pass1234 ");
        assertEquals(main, MainActivity.instance);
    }

    /** A wrong SMS code and a wrong password each show the server's message and stay on the page. */
    @Test
    public void wrongCodeOrPasswordShowsTheServersMessage() {
        String phone = "13910000003";
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_tab_register).performClick();
        waitFor("register page", () -> login.findViewById(R.id.btn_rigster) != null);
        type(login, R.id.et_rigster_telphone, phone);
        login.findViewById(R.id.tv_get_code).performClick();
        // The server records the code it sends for each phone, and the test reads it from there
        // instead of from an SMS.
        waitFor("the SMS code", () -> server().lastVerifyCode(phone) != null);
        String code = server().lastVerifyCode(phone);
        // Swapping the first digit between 1 and 2 yields a code of the same length that always
        // differs: 123456 becomes 223456, and 456789 becomes 156789.
        type(login, R.id.et_verify, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        type(login, R.id.et_password, "pass1234");
        type(login, R.id.et_password_again, "pass1234");
        login.findViewById(R.id.btn_rigster).performClick();
        waitFor("the code error", () -> "失败:验证码错误或已过期".equals(lastToast()));
        // isFinishing stays false while the page is kept open after the error; it turns true only
        // once a successful answer moves the app on, which the wait below relies on.
        assertFalse(login.isFinishing());
        type(login, R.id.et_verify, code);
        login.findViewById(R.id.btn_rigster).performClick();
        waitFor("the main screen", login::isFinishing);

        // After this logout the same phone is used again, now as a registered number, for the
        // refused-code and wrong-password cases.
        MyApplication.getApplication().cleanLoginMsg(app());
        LoginActivity again = openLogin();
        again.findViewById(R.id.tv_tab_register).performClick();
        waitFor("register page", () -> again.findViewById(R.id.btn_rigster) != null);
        type(again, R.id.et_rigster_telphone, phone);
        again.findViewById(R.id.tv_get_code).performClick();
        waitFor("the registered phone refused", () -> "获取验证码失败:该手机号已注册".equals(lastToast()));
        again.findViewById(R.id.tv_tab_login).performClick();
        waitFor("login page", () -> again.findViewById(R.id.et_login_telphone) != null);
        type(again, R.id.et_login_telphone, phone);
        // This password differs from the registered pass1234, so the server's user-or-password
        // error is expected and the page must stay open.
        type(again, R.id.et_login_password, "pass4321");
        again.findViewById(R.id.btn_login).performClick();
        waitFor("the password error", () -> "用户名或密码错误".equals(lastToast()));
        assertFalse(again.isFinishing());
    }

    /** J4: a forgotten password is reset with an SMS code; the new one logs in, the old one no longer. */
    @Test
    public void resetForgottenPasswordThenLogIn() {
        String phone = "13910000004";
        register(phone, "oldpass1");
        MyApplication.getApplication().cleanLoginMsg(app());
        // Saved so that the wait below can tell when lastVerifyCode has moved on from the
        // registration code to the reset code.
        String registerCode = server().lastVerifyCode(phone);
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_froget_password).performClick();
        ForgetPasswordOneActivity one = startNext(ForgetPasswordOneActivity.class);
        // A number that was never registered must be refused before any code is sent.
        type(one, R.id.et_rigster_telphone, "13910000099");
        one.findViewById(R.id.tv_get_code).performClick();
        waitFor("the unknown phone refused", () -> "获取验证码失败:该手机号未注册".equals(lastToast()));
        type(one, R.id.et_rigster_telphone, phone);
        one.findViewById(R.id.tv_get_code).performClick();
        waitFor("the reset code", () -> !registerCode.equals(server().lastVerifyCode(phone)));
        type(one, R.id.et_verify, server().lastVerifyCode(phone));
        one.findViewById(R.id.btn_Next).performClick();
        ForgetPasswordTwoActivity two = startNext(ForgetPasswordTwoActivity.class);
        type(two, R.id.et_password, "newpass1");
        type(two, R.id.et_password_again, "newpass1");
        two.findViewById(R.id.btn_Sure).performClick();
        waitFor("the reset", () -> "找回密码成功".equals(lastToast()));

        // A successful reset returns the app to the login page, which startNext takes as the next
        // started activity.
        LoginActivity back = startNext(LoginActivity.class);
        waitFor("login page", () -> back.findViewById(R.id.btn_login) != null);
        type(back, R.id.et_login_telphone, phone);
        // The old password is tried first on the same page, so its refusal is seen before the new
        // password finishes the page.
        type(back, R.id.et_login_password, "oldpass1");
        back.findViewById(R.id.btn_login).performClick();
        waitFor("the old password refused", () -> "用户名或密码错误".equals(lastToast()));
        type(back, R.id.et_login_password, "newpass1");
        back.findViewById(R.id.btn_login).performClick();
        waitFor("the main screen", back::isFinishing);
        // Finishing the login page must also have started MainActivity.
        startNext(MainActivity.class);
    }

    /** J5: Mine's log-out row ends the session on the server and here; the launcher then opens Login. */
    @Test
    public void logOutThenSplashOpensLogin() {
        MainActivity main = register("13910000005", "pass1234");
        main.findViewById(R.id.rb_mine).performClick();
        // Position 3 of the Mine list is taken as the log-out row; row lays the list out first so
        // that the row exists.
        row((ListView) main.findViewById(R.id.lv_mine), 3).findViewById(R.id.rl_layout).performClick();
        // Log-out asks for confirmation in a dialog, and clicking its confirm button is what ends
        // the session.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor("the log out", main::isFinishing);
        startNext(LoginActivity.class);
        // isLogined is checked after LoginActivity has started, so the local session must already
        // be gone when the login page appears.
        assertFalse(MyApplication.getApplication().isLogined());
        openLogin();
    }

    /** J6: a new avatar, nickname and signature show in Mine's header and come back from the server. */
    @Test
    public void editOwnProfile() throws IOException {
        MainActivity main = register("13910000006", "pass1234");
        String uid = MyApplication.getApplication().getUid();
        main.findViewById(R.id.rb_mine).performClick();
        main.findViewById(R.id.rl_mine_head).performClick();
        UserInfoActivity info = startNext(UserInfoActivity.class);
        ListView rows = (ListView) info.findViewById(R.id.lv_userinfo);

        // Rows 1 and 2 open the nickname and signature input dialogs, and row 0 opens the avatar
        // chooser; confirmInput fills whichever dialog the click just opened.
        row(rows, 1).findViewById(R.id.rl_item).performClick();
        confirmInput("新昵称");
        waitFor("the nickname", () -> "新昵称".equals(MyApplication.getApplication().getUserBean().getNick()));
        row(rows, 2).findViewById(R.id.rl_item).performClick();
        confirmInput("爱读书");
        waitFor("the signature", () -> "爱读书".equals(MyApplication.getApplication().getUserBean().getSignature()));

        row(rows, 0).findViewById(R.id.rl_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice_head_icon_album).performClick();
        // The album choice must start a content picker for a result; the test answers that request
        // itself instead of showing a picker.
        ShadowActivity.IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // A 40 by 40 ARGB bitmap written as PNG into the cache directory gives the picker result a
        // real image file to upload.
        File png = new File(info.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // A non-empty small avatar on the app's user shows that the upload finished and the
        // profile was updated.
        waitFor("the avatar", () -> !android.text.TextUtils.isEmpty(MyApplication.getApplication().getUserBean().getSmall_avatar()));

        // The header is read from the MainActivity still behind UserInfoActivity, so it must have
        // refreshed without being reopened.
        assertEquals("新昵称", ((TextView) main.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("爱读书", ((TextView) main.findViewById(R.id.tv_signature)).getText().toString());
        UserBean served = simpleInfo(uid);
        assertEquals("新昵称", served.getNick());
        assertEquals("爱读书", served.getSignature());
        // The avatar the server returns must be the very one the app stored, not just any avatar.
        assertEquals(MyApplication.getApplication().getUserBean().getSmall_avatar(), served.getSmall_avatar());

        row(rows, 2).findViewById(R.id.rl_item).performClick();
        confirmInput(""); // the user clears the signature
        // The wait and the assert pass only if the empty signature reaches both the header and the
        // server.
        waitFor("the cleared signature", () -> "".equals(((TextView) main.findViewById(R.id.tv_signature)).getText().toString()));
        assertEquals("", simpleInfo(uid).getSignature());
    }

    /** The register answer that comes after the user went to the login tab keeps the new account. */
    @Test
    public void registerAnswerAfterLeavingThePage() {
        String phone = "13910000007";
        LoginActivity login = submitRegister(phone, "pass1234");
        // Switching to the login tab right after submitting leaves the register answer still to
        // come. isLogined turning true shows that the late answer was still applied.
        login.findViewById(R.id.tv_tab_login).performClick();
        waitFor("the new account", () -> MyApplication.getApplication().isLogined());
        assertEquals(phone, MyApplication.getApplication().getUserBean().getPhone());
    }

    /** The list row at this position as the list shows it. */
    private static View row(ListView list, int position) {
        // Measuring and laying the list out at 1080 by 1920 makes it create its child rows.
        // getChildAt needs the position relative to the first visible one; no header offset is
        // added here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("no row " + position, row);
        return row;
    }

    /** Types into the open input dialog and confirms it. */
    private static void confirmInput(String text) {
        // Takes the latest dialog, so it relies on the click just before having opened the input
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText(text);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    /** What users/simple_info answers for this user, asked with the session the app holds. */
    private static UserBean simpleInfo(String uid) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("user_id", uid));
        List<ResultBean<UserBean>> answer = new ArrayList<>();
        // postAsyn answers on its own schedule, so the answer is collected into a list and waited
        // for; an error fails the test from inside the callback.
        HttpUtils.postAsyn(HttpUrls.BaseUrl + "users/simple_info", CommonHttpParams.getSortParams(params),
                new ResultCallback<ResultBean<UserBean>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onResponse(ResultBean<UserBean> response) {
                        answer.add(response);
                    }
                });
        waitFor("users/simple_info", () -> !answer.isEmpty());
        // A result of 1 is taken as success; any other value fails before the data is read.
        assertEquals(1, answer.get(0).getResult());
        return answer.get(0).getData();
    }
}
