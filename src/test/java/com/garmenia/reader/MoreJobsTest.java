/*
 * Drives four jobs end to end: the book club list and a post's page with its share picker, the
 * Mine rows that open help and mail, emptying the picture cache from Settings, and the update
 * check with a newer or the same version on the server. Each test registers a fresh account, then
 * finds views by id, by class or by exact text in live view trees and follows started activities
 * through startNext. Dialogs are looked up by the text they contain among those Robolectric
 * recorded as shown.
 */
package com.garmenia.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.and.base.ui.CustomWebviewActivity;
import com.and.base.util.FileCacheUtil;
import com.garmenia.reader.abase.views.recycler.AutoLoadListView;
import com.garmenia.reader.ui.MainActivity;
import com.garmenia.reader.ui.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J23-J26: book club, help and contact, clearing the cache, the update check. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest extends JobTestSupport {

    /** J23: the book club lists the posts (the next page adds none twice); a post opens its page and shares it. */
    @Test
    public void bookClubPostOpensAndShares() {
        // Each test registers its own phone number because the server keeps accounts across tests.
        MainActivity main = register("13960000023", "pass1234");
        ((RadioButton) main.findViewById(R.id.rb_bookclub)).performClick();
        // The list must exist and hold exactly three posts (footer rows excluded) before paging is
        // tried.
        waitFor("the book club list", () -> main.findViewById(R.id.listView) != null && posts(main) == 3);
        ((AutoLoadListView) main.findViewById(R.id.listView)).getAutoLoadListener().loadMore();
        waitFor("the next page", () -> !((AutoLoadListView) main.findViewById(R.id.listView)).isLoading());
        // Once loading ends, the count is still three, so the next page added no row.
        assertEquals(3, posts(main));

        ListView list = (ListView) main.findViewById(R.id.listView);
        // getChildAt counts visible children, so child 0 is post 0 only while the first visible
        // position is 0.
        waitFor("the first row", () -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        CustomWebviewActivity page = startNext(CustomWebviewActivity.class);
        // The post's page must load the server's page URL for post 1 into its WebView.
        assertEquals(server().getBaseUrl() + "/v1/infos/page/1", shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        // the post's long title stays between the back and share buttons, cut with an ellipsis
        waitFor("the page laid out", () -> page.getWindow().getDecorView().getWidth() > 0);
        TextView title = (TextView) text(page.getWindow().getDecorView(), "春日读书会：交换一本你最喜欢的书");
        // The title must start at or after the right edge of the back text and end at or before
        // the left edge of the share text.
        assertTrue(title.getLeft() >= text(page.getWindow().getDecorView(), "\u2039").getRight());
        assertTrue(title.getRight() <= text(page.getWindow().getDecorView(), "分享").getLeft());
        assertTrue(title.getLayout().getEllipsisCount(0) > 0);

        text(page.getWindow().getDecorView(), "分享").performClick();
        // The picker is the showing dialog that contains a GridView; get() throws
        // NoSuchElementException when there is none.
        Dialog picker = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && find(d.getWindow().getDecorView(), GridView.class) != null).findFirst().get();
        // activityOf unwraps the dialog's context, so the assertion holds only if the dialog was
        // built on the post's page and not on an earlier screen.
        assertSame("the picker shows over the post's page", page, activityOf(picker.getContext()));
        GridView platforms = find(picker.getWindow().getDecorView(), GridView.class);
        // Builds the first platform's view straight from the adapter and clicks it; the listener
        // set by getView runs without the view being attached.
        platforms.getAdapter().getView(0, null, platforms).performClick();
        waitFor("the share outcome", () -> "分享完成".equals(lastToast()));
    }

    /** J24: Mine row 1 opens the help page from configs/code, row 2 offers to mail the contact address. */
    @Test
    public void helpPageAndContactMail() {
        MainActivity main = register("13960000024", "pass1234");
        ((RadioButton) main.findViewById(R.id.rb_mine)).performClick();
        ListView rows = (ListView) main.findViewById(R.id.lv_mine);
        // Waiting until position 2 is visible makes children 1 and 2 exist; with first position 0
        // they are rows 1 and 2.
        waitFor("the Mine rows", () -> rows.getLastVisiblePosition() >= 2);
        rows.getChildAt(1).findViewById(R.id.rl_layout).performClick();
        // peekNextStartedActivity leaves the intent in place, so startNext can still take it.
        waitFor("the help page", () -> shadowOf(app()).peekNextStartedActivity() != null);
        CustomWebviewActivity help = startNext(CustomWebviewActivity.class);
        assertEquals(server().getBaseUrl() + "/help.html", shadowOf(find(help.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        rows.getChildAt(2).findViewById(R.id.rl_layout).performClick();
        // dialogWith returns null if no showing dialog has this text, which turns into a
        // NullPointerException here.
        dialogWith("邮箱:help@reader.example").findViewById(R.id.btn_confirm).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        // The app starts a chooser, and the mail intent travels inside it as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@reader.example", mail.getDataString());
    }

    /** J25: Settings row 0 empties the cache once confirmed. */
    @Test
    public void settingsClearsTheCache() throws IOException {
        MainActivity main = register("13960000025", "pass1234");
        // Puts a 100-byte file in the picture cache so the test can watch it disappear once the
        // clear is confirmed.
        File cached = new File(FileCacheUtil.getInstance().getPicCacheDir(), "old.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[100]);
        }
        ((RadioButton) main.findViewById(R.id.rb_mine)).performClick();
        main.findViewById(R.id.tv_settings).performClick();
        SettingsActivity settings = startNext(SettingsActivity.class);
        ListView rows = (ListView) settings.findViewById(R.id.lv_settings);
        waitFor("the settings rows", () -> rows.getChildCount() > 0);
        // Row 0 of the settings list is tapped, and a confirmation dialog must appear with the
        // expected text.
        rows.getChildAt(0).performClick();
        dialogWith("确定清除缓存?").findViewById(R.id.btn_confirm).performClick();
        waitFor("the cache emptied", () -> !cached.exists());
    }

    /** J26: a newer version on the server is offered, downloaded into the cache and handed to the installer. */
    @Test
    public void newerVersionDownloadsAndInstalls() {
        // setVersionCode returns the previous value, and the finally block restores it as soon as
        // the offer is shown or the wait fails, so later tests never see the raised version.
        int installed = server().setVersionCode(2);
        try {
            register("13960000026", "pass1234");
            waitFor("the update offer", () -> dialogWith("发现新版本") != null);
        } finally {
            server().setVersionCode(installed);
        }
        dialogWith("发现新版本").findViewById(R.id.btn_confirm).performClick();
        // The toast is checked right away, with no waiting, so the confirm click must show it
        // before returning.
        assertEquals("后台下载中...", lastToast());
        waitFor("the download", () -> dialogWith("新版本已下载完成，马上安装?") != null);
        dialogWith("新版本已下载完成，马上安装?").findViewById(R.id.btn_confirm).performClick();
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The expected path joins the root cache dir and the file name with no separator, so the
        // root dir must already end in one.
        assertEquals(FileCacheUtil.getInstance().getRootCacheDir() + "reader-1.1.apk", apk.getPath());
        assertTrue(apk.length() > 0);
    }

    /** J26: when the server's version is the installed one, the check says nothing. */
    @Test
    public void currentVersionSaysNothing() {
        register("13960000126", "pass1234");
        // Nothing will happen to wait for, so the looper runs for a fixed two seconds before the
        // test checks that no offer appeared.
        settle(2000);
        assertNull(dialogWith("发现新版本"));
    }

    /** A shown dialog holding this text, or null. */
    private static Dialog dialogWith(String text) {
        // The record can hold dialogs that are no longer showing, so isShowing filters those out
        // before the text search.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && text(d.getWindow().getDecorView(), text) != null) {
                return d;
            }
        }
        return null;
    }

    /** Lets the main looper run for a while (for answers that should change nothing). */
    private static void settle(long millis) {
        // Unlike waitFor it has no condition and always runs for the full time, idling every 20
        // ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Footer views such as a loading row are counted by getCount and subtracted here; header views
     * are not.
     */
    private static int posts(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        return list.getCount() - list.getFooterViewsCount();
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return (V) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches only the whole text of a TextView, so a view holding a longer string containing the
     * text is not found.
     */
    private static View text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; a context that is neither gives
     * ClassCastException at the cast, and a null base context gives null.
     */
    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
