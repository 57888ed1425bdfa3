/*
 * Gives the Robolectric job tests one StubServer for the whole JVM, plus helpers that drive the
 * app as a user would: they start the launcher, type into fields, tap views and follow each
 * activity the app starts. Waiting works by idling the main looper, checking a condition and
 * sleeping, repeated until a deadline, so callbacks that network threads post to the main looper
 * get to run. Activities created by startNext are kept with their controllers so leaveAndComeBack
 * can drive their lifecycle. After each test every window is removed.
 */
package com.garmenia.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManagerGlobal;

import android.widget.EditText;

import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.constants.HttpUrls;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.ui.LoginActivity;
import com.garmenia.reader.ui.MainActivity;
import com.garmenia.reader.ui.SplashActivity;

import com.garmenia.reader.utils.HttpUtils;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.net.Socket;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.Request;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Shared set-up of the job tests: the server stand-in on 127.0.0.1 (once per JVM), and helpers
 * that let the app's main looper run while it waits for the network.
 */
public abstract class JobTestSupport {
    /**
     * Created lazily by server() and never stopped here, so accounts and books a test leaves on it
     * stay visible to every later test in the JVM.
     */
    protected static StubServer server;
    /**
     * Maps each activity built by startNext to its controller, compared by identity;
     * leaveAndComeBack needs it, and it is emptied after every test.
     */
    private static final Map<Activity, ActivityController<?>> shown = new IdentityHashMap<>();

    /**
     * Probes the port first: if the connect succeeds, something already listens there and the test
     * fails instead of talking to it; fail throws an AssertionError, which the IOException catch
     * does not swallow. Only a refused connect starts the server, on the host named by the system
     * property.
     */
    protected static synchronized StubServer server() {
        if (server == null) {
            String host = System.getProperty("garmenia.host");
            try (Socket ignored = new Socket(host, 8189)) {
                fail("port 8189 is taken by another server");
            } catch (java.io.IOException free) {
                server = StubServer.start(host, 8189, 8080, 6222);
                // the installed version: only the update test offers a newer one
                server.setVersionCode(1);
            }
        }
        return server;
    }

    /**
     * Every test instance calls server(), so the first test of any class starts the server before
     * it runs.
     */
    protected JobTestSupport() {
        server();
    }

    /**
     * The SMS countdown of the register and reset pages ticks for 60 s on its own thread and sets the
     * button text each second; a tick after the test would lay out a window of this test while the
     * next test is being set up, so the windows are closed here.
     */
    @After
    public void closeWindows() {
        // Dropping the controllers keeps this test's activities from being reached later; removing
        // every root view ends what the windows would still draw.
        shown.clear();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The looper is idled before each check so that answers already posted are handled first.
        // For example, a condition that turns true during the third pass returns after about 40 ms
        // of sleep, while one that never holds fails after ten seconds with "timed out waiting
        // for" and the given text.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Registers a new account through the register page, as a user does; ends on the main screen. */
    protected static MainActivity register(String phone, String password) {
        // Registration is complete once the login screen finishes, so awaitMain waits for that and
        // then expects MainActivity as the next started activity.
        return awaitMain(submitRegister(phone, password));
    }

    /** Fills the register page with the SMS code the server sent and taps register; the login screen. */
    protected static LoginActivity submitRegister(String phone, String password) {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_tab_register).performClick();
        // The tab click swaps in the register page without blocking, so the test waits for its
        // button before typing.
        waitFor("register page", () -> login.findViewById(R.id.btn_rigster) != null);
        type(login, R.id.et_rigster_telphone, phone);
        login.findViewById(R.id.tv_get_code).performClick();
        // The server records the code it issued for this phone, and the test reads it back instead
        // of receiving an SMS.
        waitFor("the SMS code", () -> server().lastVerifyCode(phone) != null);
        type(login, R.id.et_verify, server().lastVerifyCode(phone));
        type(login, R.id.et_password, password);
        type(login, R.id.et_password_again, password);
        // The outcome is not awaited here; register waits for the page to finish, and other
        // callers can inspect the page after a refusal.
        login.findViewById(R.id.btn_rigster).performClick();
        return login;
    }

    /** Logs in through the login page, as a user does; ends on the main screen. */
    protected static MainActivity login(String phone, String password) {
        LoginActivity login = openLogin();
        type(login, R.id.et_login_telphone, phone);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return awaitMain(login);
    }

    /** Starts the app from its launcher while logged out. */
    protected static LoginActivity openLogin() {
        // Setup takes the splash screen through create, start and resume; with no stored login it
        // starts LoginActivity, which startNext then picks up.
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = startNext(LoginActivity.class);
        waitFor("login page", () -> login.findViewById(R.id.btn_login) != null);
        return login;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The finishing login or register page is the success signal; after that the next started
     * activity must be MainActivity, or startNext fails.
     */
    private static MainActivity awaitMain(Activity from) {
        waitFor("the main screen", from::isFinishing);
        return startNext(MainActivity.class);
    }

    /** Set-up only: one API call through the app's own HttpUtils as the logged-in user; returns its data. */
    protected static Object post(String endpoint, String... fields) {
        // Fields alternate between name and value: ("a", "1", "b", "2") gives two params. An odd
        // count throws ArrayIndexOutOfBoundsException on the missing value.
        List<Param> params = new ArrayList<>();
        for (int i = 0; i < fields.length; i += 2) {
            params.add(new Param(fields[i], fields[i + 1]));
        }
        AtomicReference<ResultBean<Object>> answer = new AtomicReference<>();
        // The params are signed with CommonHttpParams as the app signs them. If onError runs,
        // answer stays null and waitFor fails by timeout even when the thrown error goes unseen.
        HttpUtils.postAsyn(HttpUrls.BaseUrl + endpoint, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<Object>>() {
            @Override
            public void onError(Request request, Exception e) {
                throw new AssertionError(endpoint, e);
            }

            @Override
            public void onResponse(ResultBean<Object> response) {
                answer.set(response);
            }
        });
        waitFor(endpoint, () -> answer.get() != null);
        // A result of 1 is the success code; the data is returned untyped, and num reads numbers
        // out of it as a map.
        assertEquals(endpoint, 1, answer.get().getResult());
        return answer.get().getData();
    }

    /**
     * Data parsed from JSON may hold an Integer or a Double; both go through Number, so 3 and 3.0
     * both give 3.0. A missing key throws NullPointerException.
     */
    protected static double num(Object data, String key) {
        return ((Number) ((Map<?, ?>) data).get(key)).doubleValue();
    }

    /** The text of the latest toast. */
    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity the app started, created and shown as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started activities in order; null means none is left.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        // Building with the app's own intent passes its extras on, and setup takes the activity
        // through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        shown.put(controller.get(), controller);
        return controller.get();
    }

    /** The user goes from this screen to another one and back, as the system drives it. */
    protected static void leaveAndComeBack(Activity screen) {
        // Works only for activities created by startNext; any other activity has no controller
        // here and throws NullPointerException.
        shown.get(screen).pause().stop().restart().resume();
    }
}
