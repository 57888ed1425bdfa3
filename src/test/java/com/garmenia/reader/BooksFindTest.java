/*
 * Drives the book-finding screens against owners created through the app. Each test places owners
 * at set distances east or west of a centre point and stands the test user at the centre through
 * the amap.lat and amap.lng properties. It then registers and checks what the home page's map,
 * nearby list and search show, and what a person's page shows. Positions come from standAt, and
 * owners from owner, which records book ids in bookIds. The screen helpers read adapter rows and
 * rows laid out on screen, and drag lists to load further pages.
 */
package com.garmenia.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.and.base.util.PreferenceUtils;
import com.garmenia.reader.abase.views.recycler.AutoLoadListView;
import com.garmenia.reader.ui.BookDetailChangeActivity;
import com.garmenia.reader.ui.MainActivity;
import com.garmenia.reader.ui.PersonHomeActivity;
import com.garmenia.reader.ui.hometab.BookListFragment;
import com.garmenia.reader.ui.hometab.SearchFragment;
import com.garmenia.reader.ui.main.HomeFragment;
import com.garmenia.reader.utils.MarkerUtil;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J7-J10: finding books: the map, the nearby list, search and a user's home page. */
@RunWith(RobolectricTestRunner.class)
public class BooksFindTest extends JobTestSupport {

    @After
    public void resetPosition() {
        System.clearProperty("amap.lat");
        System.clearProperty("amap.lng");
    }

    @Test
    public void mapShowsNearbyOwnersAndOpensTheirBooks() {
        // Robolectric never destroys the map pages of earlier tests, so the marker helper they
        // shared is released here as their onDestroy would have done.
        MarkerUtil.getInstance(app()).onDestory();
        // Owners sit 1100 m east, 600 m west and 6700 m east of the centre. far is kept only for
        // its coordinate, since owner moves the position again itself.
        double lat = 31.2304, lng = 121.4737;
        int east = owner("13920000701", lat, lng, 1100, null, "海边的书一", "甲", "海边的书二", "乙");
        owner("13920000702", lat, lng, -600, null, "山里的书", "丙");
        double[] far = standAt(lat, lng, 6700);
        owner("13920000704", lat, lng, 6700, null, "远方的书", "丁");
        // Standing at 0 must come after the owners, because each owner call leaves the position at
        // that owner's spot.
        standAt(lat, lng, 0);
        MainActivity main = register("13920000703", "pass1234");
        AMap map = ((MapView) home(main).getChildFragmentManager().findFragmentByTag("nearBookFragment")
                .getView().findViewById(R.id.map)).getMap();
        waitFor("the owners' markers", () -> map.getMapScreenMarkers().size() == 3);
        assertEquals(lat, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(lng, map.getCameraPosition().target.longitude, 1e-6);
        // a map that finishes loading only after the fix keeps the camera on the user
        ReflectionHelpers.callInstanceMethod(map, "notifyMapLoaded");
        assertEquals(lat, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(lng, map.getCameraPosition().target.longitude, 1e-6);

        Marker eastMarker = null;
        for (Marker m : map.getMapScreenMarkers()) {
            // At this latitude 0.005 degrees of longitude is about 475 m (0.005 × π/180 × 6371000
            // × cos 31.23°), so a marker past it lies east of the user, never the owner 600 m
            // west.
            if (m.getPosition().longitude > lng + 0.005) eastMarker = m;
        }
        map.performMarkerClick(eastMarker);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("书友0701", text(dialog.findViewById(R.id.tv_name)));
        // The 1100 m between the user and the owner is shown as 1.1km.
        assertEquals("1.1km", text(dialog.findViewById(R.id.tv_distance)));
        ListView books = (ListView) dialog.findViewById(R.id.lv_list);
        assertEquals(2, books.getAdapter().getCount());
        View row = shown(books, 0);
        String name = text(row.findViewById(R.id.tv_name));
        // Either of the owner's two books may come first, so the name is matched against both.
        assertTrue(name, name.matches("《海边的书[一二]》"));
        row.performClick();
        assertFalse(dialog.isShowing());
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(BookDetailChangeActivity.class.getName(), open.getComponent().getClassName());
        // Stripping the first and last character removes the title brackets and gives the key
        // bookIds was filled with: 《海边的书一》 gives 海边的书一.
        assertEquals((int) bookIds.get(name.substring(1, name.length() - 1)), open.getIntExtra("bookId", 0));
        // the user goes back before the book's details arrive, which then come to a closed page
        ActivityController<BookDetailChangeActivity> detail = Robolectric.buildActivity(BookDetailChangeActivity.class, open)
                .create().start().resume();
        // Finishing and destroying the detail page straight after resume means its details answer
        // arrives at a destroyed activity. The wait then requires the refresh spinner on that page
        // to be off.
        detail.get().finish();
        detail.pause().stop().destroy();
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) detail.get().findViewById(R.id.refreshLayout);
        waitFor("the late details", () -> !spinner.isRefreshing());

        // Clicking the same marker again reopens the owner dialog, and its avatar leads to the
        // owner's page carrying the owner's uid.
        map.performMarkerClick(eastMarker);
        dialog.findViewById(R.id.civ_head).performClick();
        PersonHomeActivity person = startNext(PersonHomeActivity.class);
        assertEquals(east, person.getIntent().getIntExtra("user_id", 0));

        // dragged over to a far owner, whose distance is still measured from the user
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(far[0], far[1]), map.getCameraPosition().zoom));
        // A one-element array lets the lambda keep the marker it finds.
        Marker[] farMarker = new Marker[1];
        waitFor("the far owner's marker", () -> {
            for (Marker m : map.getMapScreenMarkers()) {
                // Here 0.05 degrees is about 4.75 km, which lies between the 1100 m and 6700 m
                // owners, so only the far owner's marker passes.
                if (m.getPosition().longitude > lng + 0.05) farMarker[0] = m;
            }
            return farMarker[0] != null;
        });
        map.performMarkerClick(farMarker[0]);
        // The camera is now over the far owner, yet the distance is still 6700 m from the user's
        // position, shown as 6.7km.
        assertEquals("6.7km", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_distance)));
    }

    @Test
    public void listShowsNearbyBooksNearestFirstPageByPage() {
        double lat = 30.5728, lng = 104.0668;
        // Seven books lie 500 m east and five 300 m west. Nearest first, page one of 10 starts
        // with the five west books at 300 m, and page two adds the last 2 east books, making 12
        // rows.
        owner("13920000801", lat, lng, 500, null, "东一", "甲", "东二", "甲", "东三", "甲", "东四", "甲", "东五", "甲",
                "东六", "甲", "东七", "甲");
        owner("13920000802", lat, lng, -300, null, "西一", "乙", "西二", "乙", "西三", "乙", "西四", "乙", "西五", "乙");
        standAt(lat, lng, 0);
        MainActivity main = register("13920000803", "pass1234");
        HomeFragment home = home(main);
        // The list is opened only after the app has stored the position's longitude in its
        // preferences, so the query is made from the user's spot.
        waitFor("the location fix", () -> String.valueOf(lng).equals(PreferenceUtils.getPrefString(app(), "longitude", "")));
        main.findViewById(R.id.tv_bookList).performClick();
        ListView list = (ListView) fragment(home, BookListFragment.class).getView().findViewById(R.id.listView);
        waitFor("the first page", () -> rows(list) == 10);
        assertEquals("距我300m", text(row(list, 0).findViewById(R.id.tv_distance)));
        // With no nick set, the owner shows under the fixed prefix followed by the last four
        // digits of the phone, here 0802.
        assertEquals("书友0802", text(row(list, 0).findViewById(R.id.tv_author)));

        dragToEnd(list);
        waitFor("the second page", () -> rows(list) == 12);
        assertEquals("距我500m", text(row(list, 11).findViewById(R.id.tv_distance)));
        assertEquals("书友0801", text(row(list, 11).findViewById(R.id.tv_author)));
    }

    @Test
    public void searchFindsUsersAndBooksHighlightsTheKeyAndPagesOnce() {
        double lat = 23.1291, lng = 113.2644;
        // The key matches one nick and 12 book names, 7 from the first owner and 5 from the
        // second, so page one holds 10 books and page two holds 2.
        owner("13920000901", lat, lng, 200, "鲸落读者", "鲸落一", "甲", "鲸落二", "甲", "鲸落三", "甲", "鲸落四", "甲",
                "鲸落五", "甲", "鲸落六", "甲", "鲸落七", "甲");
        owner("13920000902", lat, lng, -400, null, "听鲸落一", "乙", "听鲸落二", "乙", "听鲸落三", "乙", "听鲸落四", "乙",
                "听鲸落五", "乙");
        standAt(lat, lng, 0);
        MainActivity main = register("13920000903", "pass1234");
        HomeFragment home = home(main);
        main.findViewById(R.id.ib_search).performClick();
        View search = fragment(home, SearchFragment.class).getView();
        ListView list = (ListView) search.findViewById(R.id.listView);
        ((EditText) search.findViewById(R.id.et_search)).setText("鲸落");
        // users label, 1 user, books label, 10 books
        waitFor("the first page", () -> rows(list) == 13);
        assertHighlighted(((TextView) row(list, 1).findViewById(R.id.tv_nickName)).getText(), "鲸落读者", 0);
        TextView book = null;
        // Rows 3 to 12 are the ten books. The last one whose shown name begins with the bracket
        // and then the key is checked, so its highlight starts at 1, just after the bracket, and
        // spans the key's two characters.
        for (int i = 3; i < 13; i++) {
            TextView name = (TextView) row(list, i).findViewById(R.id.tv_name);
            if (name.getText().toString().startsWith("《鲸落")) book = name;
        }
        assertHighlighted(book.getText(), book.getText().toString(), 1);

        dragToEnd(list);
        waitFor("the second page", () -> rows(list) == 15);
        dragToEnd(list);
        // The third drag fetches an empty page; the wait ends when loading stops, and the count
        // must still be 15.
        waitFor("the last (empty) page", () -> !loadingMore(list));
        assertEquals(15, rows(list));
    }

    @Test
    public void personHomeShowsTheUserAndAllTheirBooks() {
        double lat = 34.3416, lng = 108.9398;
        // Eleven books make one full page of ten and a second page of one.
        int reader = owner("13920001001", lat, lng, 100, "夜航船主", "书一", "甲", "书二", "甲", "书三", "甲", "书四", "甲",
                "书五", "甲", "书六", "甲", "书七", "甲", "书八", "甲", "书九", "甲", "书十", "甲", "书十一", "甲");
        owner("13920001002", lat, lng, -100, null, "别人的书", "乙");
        standAt(lat, lng, 0);
        MainActivity main = register("13920001003", "pass1234");
        main.findViewById(R.id.ib_search).performClick();
        View search = fragment(home(main), SearchFragment.class).getView();
        ListView results = (ListView) search.findViewById(R.id.listView);
        ((EditText) search.findViewById(R.id.et_search)).setText("夜航船主");
        // Two rows are expected: the users label and the one matching user, because the other
        // owner has no nick.
        waitFor("the user found", () -> rows(results) == 2);
        // shown gives the row the list laid out on screen, so the click goes through the list
        // itself, unlike a view freshly bound by row.
        shown(results, 1).performClick();
        PersonHomeActivity person = startNext(PersonHomeActivity.class);
        assertEquals(reader, person.getIntent().getIntExtra("user_id", 0));
        waitFor("the profile", () -> "夜航船主".equals(text(person.findViewById(R.id.tv_nick))));
        // owner sets no remark, so the page must fall back to the default remark string.
        assertEquals(person.getString(R.string.default_remark), text(person.findViewById(R.id.tv_remark)));
        ListView list = (ListView) person.findViewById(R.id.listView);
        waitFor("the first page", () -> rows(list) == 10);
        // The last book added comes first, so the list is newest first: 《书十一》 heads page one and
        // 《书一》 is row 10 on page two.
        assertEquals("《书十一》", text(row(list, 0).findViewById(R.id.tv_name)));
        assertEquals("待交换", text(row(list, 0).findViewById(R.id.tv_author)));
        dragToEnd(list);
        waitFor("the second page", () -> rows(list) == 11);
        assertEquals("《书一》", text(row(list, 10).findViewById(R.id.tv_name)));
    }

    // ------------------------------------------------------------------ screen helpers

    private static HomeFragment home(MainActivity main) {
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
    }

    /** The home page's shown child page of this type. */
    private static <T extends Fragment> T fragment(HomeFragment home, Class<T> type) {
        // Waits until a visible fragment of the type is among the home page's children, then
        // returns the first fragment of that type it finds.
        waitFor(type.getSimpleName(), () -> home.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.isVisible()));
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The adapter's rows, without the list's header and footer. */
    private static int rows(ListView list) {
        // Expects the list to wrap its adapter for header and footer views; counting the wrapped
        // adapter leaves those out.
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return adapter.getCount();
    }

    /** The adapter's row at position, bound as the list binds it. */
    private static View row(ListView list, int position) {
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Binds a new view from the adapter with no convertView, so the result is not one of the
        // list's children.
        return adapter.getView(position, null, list);
    }

    /** The row the list has laid out on screen for this adapter position. */
    private static View shown(ListView list, int position) {
        // Idling the main looper for 100 ms lets pending layout run so that children exist.
        // Example: position 1 with one header and first visible position 0 gives child index 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static boolean loadingMore(ListView list) {
        return ((AutoLoadListView) list).isLoading();
    }

    /**
     * Requires exactly one coloured span, starting at at and two characters long, which is the
     * length of the search keys used here.
     */
    private static void assertHighlighted(CharSequence shown, String expected, int at) {
        assertEquals(expected, shown.toString());
        assertTrue("not highlighted: " + shown, shown instanceof Spanned);
        ForegroundColorSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(at, ((Spanned) shown).getSpanStart(spans[0]));
        assertEquals(at + 2, ((Spanned) shown).getSpanEnd(spans[0]));
    }

    /** Drags the list upwards slowly, as a finger does, until its end shows, and lets go. */
    private static void dragToEnd(ListView list) {
        // Lets layout finish first, so the width and height used below are real.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int x = list.getWidth() / 2;
        float top = list.getHeight() * 0.2f, bottom = list.getHeight() * 0.8f;
        // At least one gesture always runs, and at most 20, stopping once the last adapter
        // position is visible. Example: a 1000 px list is dragged from y 800 to y 200 in ten 60 px
        // moves, 100 ms apart.
        for (int round = 0; round == 0 || round < 20 && list.getLastVisiblePosition() < list.getCount() - 1; round++) {
            long down = SystemClock.uptimeMillis(), t = down;
            list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
            for (int i = 1; i <= 10; i++) {
                t += 100;
                list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, bottom - (bottom - top) * i / 10, 0));
            }
            t += 100;
            list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, x, top, 0));
            // The idle after each release lets the list settle and any load-more request start
            // before the loop tests for the end again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    // ------------------------------------------------------------------ set-up helpers

    /** The ids the stand-in gave the books added in set-up, by name. */
    private static final Map<String, Integer> bookIds = new HashMap<>();

    /** Sets the position the location stand-in reports: metres east of (lat, lng). */
    private static double[] standAt(double lat, double lng, double eastMetres) {
        // Converts metres east into degrees of longitude on a 6371 km sphere. At latitude 31.2304
        // one degree spans about 95 km, so 1100 m adds about 0.0116 degrees.
        double at = lng + Math.toDegrees(eastMetres / (6371000 * Math.cos(Math.toRadians(lat))));
        // The properties stay set for the rest of the test, until resetPosition clears them after
        // it.
        System.setProperty("amap.lat", String.valueOf(lat));
        System.setProperty("amap.lng", String.valueOf(at));
        return new double[]{lat, at};
    }

    /**
     * Set-up only: registers an owner standing eastMetres east of (lat, lng) through the app, then
     * over the API, signed as the app signs, stores that position, sets the nick (unless null) and
     * adds the owner's books (name, author pairs); logs out. Returns the owner's uid.
     */
    private static int owner(String phone, double lat, double lng, double eastMetres, String nick, String... namesAndAuthors) {
        double[] at = standAt(lat, lng, eastMetres);
        register(phone, "pass1234");
        // The position uploaded is the shifted one that standAt has just set.
        post("lbs/upload_gps", "lng", "" + at[1], "lat", "" + at[0]);
        if (nick != null) {
            post("users/update_info", "data", "{\"nick\":\"" + nick + "\"}");
        }
        for (int i = 0; i < namesAndAuthors.length; i += 2) {
            // Each add returns the new book's id in book_id, stored under the book's name; a name
            // added again later replaces the earlier id.
            bookIds.put(namesAndAuthors[i], (int) num(post("books/add", "name", namesAndAuthors[i], "author", namesAndAuthors[i + 1], "share_type", "0", "remark", "备注"), "book_id"));
        }
        // The uid is read before cleanLoginMsg ends the owner's session, so the next owner or the
        // test user starts from a logged-out app.
        int uid = Integer.parseInt(MyApplication.getApplication().getUid());
        MyApplication.getApplication().cleanLoginMsg(app());
        return uid;
    }

}
