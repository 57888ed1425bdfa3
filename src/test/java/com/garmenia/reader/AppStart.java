/*
 * Runs as a single Robolectric test that either signs in an account taken from the start.account
 * property or follows the launcher's first hop. It then draws the resulting window into a PNG and
 * prints the screen's class name and the file path.
 */
package com.garmenia.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garmenia.reader.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the server stand-in comes up, the app starts from its launcher
 * in Robolectric, and the screen it lands on is printed and drawn to target/screen.png. With
 * -Dstart.account=PHONE,PASSWORD it first registers (or logs in) that account through the app.
 * Not part of the test run (its name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends JobTestSupport {

    @Test
    public void start() throws Exception {
        Activity screen;
        String account = System.getProperty("start.account", "");
        if (account.contains(",")) {
            // A split limit of 2 keeps any later comma inside the password. A phone with no code
            // recorded by the server is registered; otherwise it is logged in.
            String[] pair = account.split(",", 2);
            screen = server().lastVerifyCode(pair[0]) == null ? register(pair[0], pair[1]) : login(pair[0], pair[1]);
        } else {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // SplashActivity only starts the next screen, so the intent it started is rebuilt as
            // that activity, with the same extras, to show where the launcher leads.
            Intent next = shadowOf(app()).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        Activity shown = screen;
        waitFor("the screen to settle", () -> true);
        View decor = shown.getWindow().getDecorView();
        // The decor view is drawn at its laid-out size into an ARGB bitmap; the screenshot.path
        // property overrides the default file.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot.path", "target/screen.png"));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screen shown: " + shown.getClass().getSimpleName() + " -> " + out.getAbsolutePath());
    }
}
