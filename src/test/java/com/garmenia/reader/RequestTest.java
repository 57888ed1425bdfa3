/*
 * Tests the request flows between two accounts that take turns on one app instance: switchTo
 * clears the login and registers or logs in the other user. Setup steps such as adding books and
 * sending requests go straight to the API through the app's HttpUtils with signed params, while
 * the steps under test are done on the screens. Lists are read through their adapters: find gives
 * the index of the first matching item and rowView builds that row from the adapter so it can be
 * clicked. Request states are read from RequesBookBean status values, and statusOf gives -9 when
 * no row matches.
 */
package com.garmenia.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.and.base.util.PreferenceUtils;
import com.garmenia.reader.abase.bean.BookListBean;
import com.garmenia.reader.abase.bean.RequesBookBean;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.bean.ShareHistoryBookBean;
import com.garmenia.reader.abase.constants.HttpUrls;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.service.XmppService;
import com.garmenia.reader.ui.BookDetailActivity;
import com.garmenia.reader.ui.BookDetailChangeActivity;
import com.garmenia.reader.ui.MainActivity;
import com.garmenia.reader.ui.MyBookActivity;
import com.garmenia.reader.ui.RequestNoticeActivity;
import com.garmenia.reader.ui.SelectBookActivity;
import com.garmenia.reader.ui.hometab.SearchFragment;
import com.garmenia.reader.ui.main.HomeFragment;
import com.garmenia.reader.ui.mybook.BookManagerFragment;
import com.garmenia.reader.ui.mybook.ShareHistoryFragment;
import com.garmenia.reader.ui.requestnotice.GetReuestFragment;
import com.garmenia.reader.ui.requestnotice.SendRequestFragment;
import com.garmenia.reader.utils.HttpUtils;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** J14, J16-J18: asking for a book, the request lists, answering requests and the request notice. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest extends JobTestSupport {
    /**
     * One password for every account, so switchTo can always log a user back in.
     */
    private static final String PW = "pass1394";

    /** J14: B asks for A's book from its page; A's own page of that book lists the request. */
    @Test
    public void requestFromTheBookPageShowsOnTheOwnersBookPage() {
        register("13940000011", PW);
        addBook("换书J14", 0);
        switchTo("13940000012", true);

        // MainActivity.instance is read after switchTo, so it is the main screen of the user who
        // just logged in.
        BookDetailChangeActivity page = openFromSearch(MainActivity.instance, "换书J14", BookDetailChangeActivity.class);
        // The page fills its name field after its own request completes, so the test waits for
        // that before tapping.
        waitFor("the book's page", () -> text(page.findViewById(android.R.id.content), R.id.tv_name).contains("换书J14"));
        page.findViewById(R.id.btn_change).performClick();
        // The latest dialog is the confirmation the request button just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor("the request is sent", () -> "发生请求成功".equals(lastToast()));

        switchTo("13940000011", false);
        // The same search opens BookDetailActivity for the owner and BookDetailChangeActivity for
        // another user, and startNext checks which one was started.
        BookDetailActivity own = openFromSearch(MainActivity.instance, "换书J14", BookDetailActivity.class);
        waitFor("the request on the own book's page", () -> find(own.findViewById(android.R.id.content),
                (RequesBookBean r) -> r.getUser_name().equals("书友0012") && r.getMessage().contains("换书J14")) >= 0);
    }

    /** J14 rules: an undecided book offers no request; asking twice for a book shows the server's refusal. */
    @Test
    public void undecidedBookOffersNoRequestAndARepeatedRequestIsRefused() {
        register("13940000051", PW);
        // The uid is read right after registration, while this user is still logged in.
        int owner = Integer.parseInt(MyApplication.getApplication().getUid());
        addBook("待定J14", 2);
        int gift = addBook("赠书J14", 1);
        switchTo("13940000052", true);
        // B asks for the gift book through the API first, so the later request made on its page is
        // a repeat and the server refuses it.
        request(owner, gift, 0, 0);

        BookDetailChangeActivity undecided = openFromSearch(MainActivity.instance, "待定J14", BookDetailChangeActivity.class);
        waitFor("the book's page", () -> text(undecided.findViewById(android.R.id.content), R.id.tv_name).contains("待定J14"));
        // The request button is hidden as INVISIBLE, not GONE, on the book the test treats as
        // undecided.
        assertEquals(View.INVISIBLE, undecided.findViewById(R.id.btn_change).getVisibility());
        undecided.finish();

        BookDetailChangeActivity asked = openFromSearch(MainActivity.instance, "赠书J14", BookDetailChangeActivity.class);
        waitFor("the book's page", () -> text(asked.findViewById(android.R.id.content), R.id.tv_name).contains("赠书J14"));
        asked.findViewById(R.id.btn_change).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor("the refusal", () -> "你已发送过请求，请等待对方确认".equals(lastToast()));
    }

    /** J16: the Messages tab opens the request lists: A's received one and B's sent one. */
    @Test
    public void messagesTabOpensReceivedAndSentRequests() {
        register("13940000021", PW);
        int book = addBook("赠书J16", 1);
        int owner = Integer.parseInt(MyApplication.getApplication().getUid());
        switchTo("13940000022", true);
        request(owner, book, 0, 0);

        RequestNoticeActivity requests = openRequests(MainActivity.instance);
        requests.findViewById(R.id.rb_sendRequest).performClick();
        // fragment waits until the sent-request fragment exists and has a view, since the radio
        // click attaches it asynchronously.
        View sent = fragment(requests, SendRequestFragment.class).getView();
        waitFor("the sent request", () -> find(sent, (RequesBookBean r) -> r.getUser_name().equals("书友0021")) >= 0);
        // Row 0 is checked because B has sent exactly one request.
        assertEquals("等待对方确认", text(rowView(sent, 0), R.id.tv_hint));

        switchTo("13940000021", false);
        View received = fragment(openRequests(MainActivity.instance), GetReuestFragment.class).getView();
        waitFor("the received request", () -> find(received, (RequesBookBean r) -> r.getUser_name().equals("书友0022")) >= 0);
        View row = rowView(received, 0);
        assertEquals("同意", text(row, R.id.btn_select));
        // laid out as its list lays it out, each button leaves its words room
        row.measure(View.MeasureSpec.makeMeasureSpec(received.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        for (int id : new int[]{R.id.btn_select, R.id.btn_chat}) {
            TextView button = (TextView) row.findViewById(id);
            int room = button.getHeight() - button.getCompoundPaddingTop() - button.getCompoundPaddingBottom();
            assertTrue(button.getText() + ": " + room + " < " + button.getLayout().getHeight(), room >= button.getLayout().getHeight());
        }
    }

    /**
     * J17: A agrees to a gift, refuses B's counter-offer and answers an exchange with one of B's
     * books; B agrees to that; the books and share histories follow.
     */
    @Test
    public void answeringRequestsMovesTheBooks() {
        register("13940000031", PW);
        int a = Integer.parseInt(MyApplication.getApplication().getUid());
        int gift = addBook("赠书J17", 1);
        int swap = addBook("换书J17", 0);
        int kept = addBook("留书J17", 0);
        switchTo("13940000032", true);
        int b = Integer.parseInt(MyApplication.getApplication().getUid());
        // B's token is saved now, while B is logged in, so the test can later act as B without
        // logging in again.
        String bToken = PreferenceUtils.getPrefString(app(), "token", "");
        addBook("乙书J17", 0);
        int wanted = addBook("乙换J17", 0);
        // B asks for the gift with type 0 and for the swap book with type 1, both as new requests
        // (pid 0).
        request(a, gift, 0, 0);
        request(a, swap, 1, 0);
        switchTo("13940000031", false);
        // A's request for B's book returns its id, and B then answers that id with a request for
        // A's kept book, which becomes the counter-offer A refuses.
        int mine = request(b, wanted, 1, 0);
        switchTo("13940000032", false);
        request(a, kept, 1, mine);

        switchTo("13940000031", false);
        View received = fragment(openRequests(MainActivity.instance), GetReuestFragment.class).getView();
        waitFor("three requests", () -> find(received, (RequesBookBean r) -> r.getMessage().contains("赠书J17")) >= 0
                && find(received, (RequesBookBean r) -> r.getMessage().contains("换书J17")) >= 0
                && find(received, (RequesBookBean r) -> r.getMessage().contains("留书J17")) >= 0);
        rowView(received, find(received, (RequesBookBean r) -> r.getMessage().contains("赠书J17")))
                .findViewById(R.id.btn_select).performClick();
        waitFor("the gift is agreed", () -> "赠送书籍成功".equals(lastToast()));
        // After agreeing, the list reloads, and the gift request must show status 0.
        waitFor("the list reloads", () -> statusOf(received, "赠书J17") == 0);
        rowView(received, find(received, (RequesBookBean r) -> r.getMessage().contains("留书J17")))
                .findViewById(R.id.btn_select).performClick();
        // The same select button on the counter-offer row refuses it, and its status must become
        // 1.
        waitFor("the counter-offer is refused", () -> statusOf(received, "留书J17") == 1);
        rowView(received, find(received, (RequesBookBean r) -> r.getMessage().contains("换书J17")))
                .findViewById(R.id.btn_select).performClick();
        // Answering the exchange request opens a screen for picking one of B's books.
        SelectBookActivity select = startNext(SelectBookActivity.class);
        View books = select.findViewById(android.R.id.content);
        waitFor("B's books", () -> find(books, (BookListBean x) -> x.getName().equals("乙书J17")) >= 0);
        rowView(books, find(books, (BookListBean x) -> x.getName().equals("乙书J17"))).performClick();
        // B adds a book meanwhile (signed as B); a refresh shifts the rows, and the pick must not
        // move to another of B's books
        String[] asA = {MyApplication.getApplication().getUid(), PreferenceUtils.getPrefString(app(), "token", "")};
        PreferenceUtils.setPrefString(app(), "uid", "" + b);
        PreferenceUtils.setPrefString(app(), "token", bToken);
        addBook("乙新J17", 0);
        PreferenceUtils.setPrefString(app(), "uid", asA[0]);
        PreferenceUtils.setPrefString(app(), "token", asA[1]);
        // The refresh brings in B's new book and shifts the rows under the earlier pick.
        select.onRefresh();
        waitFor("B's new book", () -> find(books, (BookListBean x) -> x.getName().equals("乙新J17")) >= 0);
        select.findViewById(R.id.tv_finish).performClick();
        // Finishing right after the refresh must show the no-pick toast, so the pick was dropped
        // rather than moved to whichever book now sits at its old index.
        assertEquals("请先选择要交换的书籍", lastToast());
        rowView(books, find(books, (BookListBean x) -> x.getName().equals("乙书J17"))).performClick();
        select.findViewById(R.id.tv_finish).performClick();
        waitFor("the counter-offer is sent", () -> "已发出请求交换".equals(lastToast()));
        // The exchange request A answered must show status 0 in A's received list.
        waitFor("the exchange request is answered", () -> statusOf(received, "换书J17") == 0);

        switchTo("13940000032", false);
        View toB = fragment(openRequests(MainActivity.instance), GetReuestFragment.class).getView();
        // A's answer reaches B as a received request with status -1 until B acts on it.
        waitFor("A's counter-offer", () -> statusOf(toB, "乙书J17") == -1);
        // On this row btn_chat is what the test taps, and the wait that follows expects the
        // exchange to be agreed.
        rowView(toB, find(toB, (RequesBookBean r) -> r.getMessage().contains("乙书J17")))
                .findViewById(R.id.btn_chat).performClick();
        waitFor("the exchange is agreed", () -> "交换书籍成功".equals(lastToast()));

        MyBookActivity myBooks = openMyBooks(MainActivity.instance);
        View owned = fragment(myBooks, BookManagerFragment.class).getView();
        waitFor("B's books after the exchange", () -> find(owned, (BookListBean x) -> x.getName().equals("换书J17")) >= 0
                && find(owned, (BookListBean x) -> x.getName().equals("赠书J17")) >= 0);
        // B's own traded book must be gone from B's list, so find returns -1.
        assertEquals(-1, find(owned, (BookListBean x) -> x.getName().equals("乙书J17")));
        View history = fragment(myBooks, ShareHistoryFragment.class).getView();
        waitFor("B's share history", () -> find(history, (ShareHistoryBookBean h) -> h.getName().equals("赠书J17") && h.getAction().equals("获赠")) >= 0
                && find(history, (ShareHistoryBookBean h) -> h.getName().equals("乙书J17") && h.getAction().equals("已交换")) >= 0);
    }

    /**
     * J18: with A's IM link up, B's request reaches A as a notice: the red dot on the Messages
     * page and a notification whose tap opens the request lists, which clear the dot.
     */
    @Test
    public void requestNoticeShowsTheDotAndOpensTheRequests() {
        register("13940000042", PW);
        // B registers first, and its uid and token are kept so the request can later be signed as
        // B.
        String[] b = {MyApplication.getApplication().getUid(), PreferenceUtils.getPrefString(app(), "token", "")};
        switchTo("13940000041", true);
        MainActivity main = MainActivity.instance;
        int a = Integer.parseInt(MyApplication.getApplication().getUid());
        int book = addBook("赠书J18", 1);
        // The connectivity broadcast is sticky, so a receiver the service registers later still
        // receives it.
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ServiceController<XmppService> service = Robolectric.buildService(XmppService.class).create().startCommand(0, 0);
        try {
            waitFor("the IM login", () -> XmppMSGManager.getInstence().isLogined());
            View dot = main.findViewById(R.id.tv_req_red_point);
            assertEquals(View.GONE, dot.getVisibility());

            // The signed fields are built while B's uid and token are stored, and A's are restored
            // before sending, so A stays logged in for the IM link while the request goes out as
            // B.
            String[] mine = {MyApplication.getApplication().getUid(), PreferenceUtils.getPrefString(app(), "token", "")};
            PreferenceUtils.setPrefString(app(), "uid", b[0]);
            PreferenceUtils.setPrefString(app(), "token", b[1]);
            List<Param> params = requestParams(a, book, 0, 0);
            PreferenceUtils.setPrefString(app(), "uid", mine[0]);
            PreferenceUtils.setPrefString(app(), "token", mine[1]);
            // A List argument selects this class's post(String, List) over the inherited varargs
            // post.
            post("books/exchange/request", params);

            ((TextView) main.findViewById(R.id.rb_message)).performClick();
            waitFor("the red dot", () -> dot.getVisibility() == View.VISIBLE);
            NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            // Exactly one notification must exist before its text and intent are read.
            waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
            List<Notification> shown = shadowOf(nm).getAllNotifications();
            assertTrue(shadowOf(shown.get(0)).getContentText().toString().contains("赠书J18"));

            // Sending the content intent stands in for a tap; a cancelled intent throws
            // CanceledException, which is turned into an AssertionError below.
            shown.get(0).contentIntent.send();
            waitFor("the screen the tap opens", () -> shadowOf(app()).peekNextStartedActivity() != null);
            RequestNoticeActivity requests = startNext(RequestNoticeActivity.class);
            View received = fragment(requests, GetReuestFragment.class).getView();
            waitFor("the request", () -> find(received, (RequesBookBean r) -> r.getMessage().contains("赠书J18")) >= 0);
            waitFor("the red dot cleared", () -> dot.getVisibility() == View.GONE);
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        } finally {
            // The service is destroyed and the shared IM manager cleared even when the test fails,
            // so later tests don't start with A's IM login.
            service.destroy();
            XmppMSGManager.getInstence().clear();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Logs out the current user and registers or logs in another; leaves MainActivity.instance set. */
    private static void switchTo(String phone, boolean isNew) {
        // cleanLoginMsg drops the stored login first, so the next register or login starts from a
        // logged-out app.
        MyApplication.getApplication().cleanLoginMsg(app());
        if (isNew) {
            register(phone, PW);
        } else {
            login(phone, PW);
        }
    }

    /** Setup only: the logged-in user adds a book through the app's own HTTP classes. */
    private static int addBook(String name, int shareType) {
        // The parameters are collected in a fixed order and then signed; the empty cover URL and
        // the empty JSON array "[]" leave the book without images. The returned book_id is what
        // requests refer to.
        List<Param> params = new ArrayList<>();
        params.add(new Param("name", name));
        params.add(new Param("author", "作者"));
        params.add(new Param("share_type", "" + shareType));
        params.add(new Param("remark", "好书"));
        params.add(new Param("cover_url", ""));
        params.add(new Param("brief_imgs", "[]"));
        return post("books/add", CommonHttpParams.getSortParams(params)).get("book_id").getAsInt();
    }

    /** Setup only: the logged-in user asks for a book (pid 0) or answers request pid with one. */
    private static int request(int tuid, int book, int type, int pid) {
        // pid 0 makes a new request; the returned req_id can be passed as pid to answer that
        // request.
        return post("books/exchange/request", requestParams(tuid, book, type, pid)).get("req_id").getAsInt();
    }

    private static List<Param> requestParams(int tuid, int book, int type, int pid) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("tuid", "" + tuid));
        params.add(new Param("book_id", "" + book));
        params.add(new Param("type", "" + type));
        params.add(new Param("pid", "" + pid));
        return CommonHttpParams.getSortParams(params);
    }

    /**
     * Unlike the inherited post, both outcomes fill answer: the data on result 1, otherwise the
     * server's error message or the exception text. A String then fails the instanceof assertion
     * with that text in its message. A successful answer with null data leaves answer null, and
     * waitFor times out.
     */
    private static JsonObject post(String endpoint, List<Param> signed) {
        final Object[] answer = {null};
        HttpUtils.postAsyn(HttpUrls.BaseUrl + endpoint, signed, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                answer[0] = e.toString();
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                answer[0] = response.getResult() == 1 ? response.getData() : response.getError().getMsg();
            }
        });
        waitFor(endpoint, () -> answer[0] != null);
        assertTrue(endpoint + ": " + answer[0], answer[0] instanceof JsonObject);
        return (JsonObject) answer[0];
    }

    /** Home, search, the book's row; returns the page it opens. */
    private static <T extends FragmentActivity> T openFromSearch(MainActivity main, String name, Class<T> page) {
        // The main container must hold HomeFragment; any other fragment there throws
        // ClassCastException.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
        home.getView().findViewById(R.id.ib_search).performClick();
        // SearchFragment is a child of HomeFragment, so it is looked up in home's child fragment
        // manager.
        View search = fragment(home, SearchFragment.class).getView();
        ((EditText) search.findViewById(R.id.et_search)).setText(name);
        // Only the text is set, with no submit tap, so the wait covers the search request and the
        // list update.
        waitFor("the book among the results", () -> find(search, (BookListBean b) -> b.getName().equals(name)) >= 0);
        rowView(search, find(search, (BookListBean b) -> b.getName().equals(name))).performClick();
        return startNext(page);
    }

    /** Messages tab, then its request entry. */
    private static RequestNoticeActivity openRequests(MainActivity main) {
        ((TextView) main.findViewById(R.id.rb_message)).performClick();
        main.findViewById(R.id.rl_request_notice).performClick();
        return startNext(RequestNoticeActivity.class);
    }

    /** Mine tab, then its first row. */
    private static MyBookActivity openMyBooks(MainActivity main) {
        ((TextView) main.findViewById(R.id.rb_mine)).performClick();
        // The Mine list is read through its adapter, so row 0 is built whether or not it is on
        // screen.
        rowView(main.findViewById(R.id.ll_mine), R.id.lv_mine, 0).findViewById(R.id.rl_layout).performClick();
        return startNext(MyBookActivity.class);
    }

    private static <F extends Fragment> F fragment(Object host, Class<F> type) {
        // Fragments are attached asynchronously, so the test waits until one of the type has a
        // view and then looks it up again.
        waitFor(type.getSimpleName(), () -> find(host, type) != null);
        return find(host, type);
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F find(Object host, Class<F> type) {
        // An activity host uses its support fragment manager; any other host is cast to Fragment
        // and its child manager is searched, so a wrong host type throws ClassCastException.
        List<Fragment> all = host instanceof FragmentActivity
                ? ((FragmentActivity) host).getSupportFragmentManager().getFragments()
                : ((Fragment) host).getChildFragmentManager().getFragments();
        for (Fragment f : all) {
            // A fragment without a view is skipped, so callers can always call getView on the
            // result.
            if (type.isInstance(f) && f.getView() != null) {
                return (F) f;
            }
        }
        return null;
    }

    private static Adapter adapter(View root, int listId) {
        ListAdapter a = ((ListView) root.findViewById(listId)).getAdapter();
        // Unwrapping a header adapter makes indexes count items only: with one header, item 0 sits
        // at list position 1 but is index 0 here, which is what getItem and rowView use.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Index of the first row of root's R.id.listView whose item matches, or -1. */
    @SuppressWarnings("unchecked")
    private static <T> int find(View root, Predicate<T> match) {
        // Always searches the list with id listView under root; a list with no adapter yet gives
        // -1.
        Adapter a = adapter(root, R.id.listView);
        for (int i = 0; a != null && i < a.getCount(); i++) {
            try {
                // The cast to T is unchecked, so an item of another type shows up as a
                // ClassCastException inside match.test, is caught, and that row is skipped.
                if (a.getItem(i) != null && match.test((T) a.getItem(i))) {
                    return i;
                }
            } catch (ClassCastException otherKind) {
                // a row of another kind (the search list mixes users and books)
            }
        }
        return -1;
    }

    private static int statusOf(View root, String book) {
        int i = find(root, (RequesBookBean r) -> r.getMessage().contains(book));
        // -9 is the no-match value, kept apart from the -1, 0 and 1 statuses the tests wait for.
        return i < 0 ? -9 : ((RequesBookBean) adapter(root, R.id.listView).getItem(i)).getStatus();
    }

    private static View rowView(View root, int index) {
        return rowView(root, R.id.listView, index);
    }

    private static View rowView(View root, int listId, int index) {
        ListView list = (ListView) root.findViewById(listId);
        // With a null convertView the adapter builds a new row that is not attached to the list;
        // clicks on it still reach the listeners getView set.
        return adapter(root, listId).getView(index, null, list);
    }

    /**
     * Reads a TextView by id inside a row or page; a view of another type throws
     * ClassCastException and a missing id throws NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
