/*
 * Checks with Robolectric where the app goes at start-up. Logged out, the login screen from
 * openLogin swaps its register and login fragments in fl_login_container as its tabs are clicked.
 * Logged in, preferences written before SplashActivity is built lead it to start MainActivity,
 * taken through startNext, whose four bottom tabs are then walked. Both rely on app, openLogin,
 * startNext and waitFor from JobTestSupport.
 */
package com.garmenia.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.and.base.util.PreferenceUtils;
import com.garmenia.reader.ui.LoginActivity;
import com.garmenia.reader.ui.MainActivity;
import com.garmenia.reader.ui.SplashActivity;
import com.garmenia.reader.ui.loginrigster.LoginFragment;
import com.garmenia.reader.ui.loginrigster.RigisterFragment;
import com.garmenia.reader.ui.main.BookClubFragment;
import com.garmenia.reader.ui.main.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher opens the login screen when logged out and the main screen when logged in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends JobTestSupport {

    @Test
    public void loggedOutOpensLoginWithBothPages() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_tab_register).performClick();
        // The fragment swap is checked through waitFor, since a committed fragment transaction
        // need not have run by the time the click returns.
        waitFor("register page", () -> login.getSupportFragmentManager().findFragmentById(R.id.fl_login_container) instanceof RigisterFragment);
        login.findViewById(R.id.tv_tab_login).performClick();
        waitFor("login page again", () -> login.getSupportFragmentManager().findFragmentById(R.id.fl_login_container) instanceof LoginFragment);
    }

    @Test
    public void loggedInOpensMainWithFourTabs() {
        // Written before SplashActivity is built so its start-up finds a stored user; the nickname
        // is the text checked on the mine tab.
        PreferenceUtils.setPrefString(app(), "username", "13800000001");
        PreferenceUtils.setPrefString(app(), "password", "secret");
        PreferenceUtils.setPrefString(app(), "nickname", "Reader One");
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = startNext(MainActivity.class);
        assertEquals(main, MainActivity.instance);
        waitFor("home page", () -> main.getSupportFragmentManager().findFragmentById(R.id.fl_main_container) instanceof HomeFragment);

        ((RadioButton) main.findViewById(R.id.rb_bookclub)).performClick();
        // Any visible BookClubFragment counts, not only the container's current one, so tabs shown
        // by hiding and showing fragments pass too.
        waitFor("book club page", () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof BookClubFragment && f.isVisible()));
        ((RadioButton) main.findViewById(R.id.rb_message)).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_message).getVisibility());
        ((RadioButton) main.findViewById(R.id.rb_mine)).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_mine).getVisibility());
        assertEquals("Reader One", ((TextView) main.findViewById(R.id.tv_nick)).getText().toString());
        assertTrue(main.findViewById(R.id.fl_main_container).getVisibility() != View.VISIBLE);
    }
}
