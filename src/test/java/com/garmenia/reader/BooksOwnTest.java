/*
 * Drives the own-book screens end to end under Robolectric against a live server, with account,
 * HTTP and wait helpers from JobTestSupport. Each test starts from a fresh account and reaches the
 * lists through openMyBooks and page. Books are created either by posting to the server or through
 * AddBookActivity. Robolectric only records the activities a screen starts, so the photo wall,
 * camera and crop screens are answered by hand through answerPicker, shoot and confirmCrop. These
 * must be called in the order the screen opens them, because each consumes the next started
 * activity. Results are checked against what the server serves back: the share page's HTML and the
 * colours of the uploaded JPEGs.
 */
package com.garmenia.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.and.base.util.PreferenceUtils;
import com.garmenia.reader.abase.bean.ShareHistoryBookBean;
import com.garmenia.reader.ui.BookDetailActivity;
import com.garmenia.reader.ui.mybook.ShareHistoryFragment;

import com.garmenia.reader.abase.bean.BookListBean;
import com.garmenia.reader.imagepicker.CropImageActivity;
import com.garmenia.reader.imagepicker.PhotoWallActivity;
import com.garmenia.reader.ui.AddBookActivity;
import com.garmenia.reader.ui.MainActivity;
import com.garmenia.reader.ui.MyBookActivity;
import com.garmenia.reader.ui.mybook.BookManagerFragment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** J11-J13, J15: the own books: add, list and share history, edit, share. */
@RunWith(RobolectricTestRunner.class)
public class BooksOwnTest extends JobTestSupport {

    /** The user granted what AddBookActivity asks for on an earlier visit. */
    @Before
    public void grantPermissions() {
        // Runs before every test so AddBookActivity finds these already granted; the camera
        // permission is granted later and only by shoot.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Checks the validation order (name first, then cover), a post refused by the server, and a
     * retry whose photos replace the ones picked before.
     */
    @Test
    public void addBookWithCoverAndPhotos() throws IOException {
        MainActivity main = register("13930000011", "pass1234");
        MyBookActivity myBooks = openMyBooks(main);
        View page = page(myBooks, BookManagerFragment.class);
        ListView list = (ListView) page.findViewById(R.id.listView);
        waitFor("the empty book list", () -> page.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.ll_add).performClick();
        AddBookActivity add = startNext(AddBookActivity.class);
        add.findViewById(R.id.btn_finish).performClick();
        assertEquals("书名不能为空", lastToast());

        type(add, R.id.et_book_name, "Walden");
        type(add, R.id.et_book_author, "Thoreau");
        type(add, R.id.et_book_memo, "A year by the pond");
        add.findViewById(R.id.btn_finish).performClick();
        assertEquals("必须上传封面图片", lastToast());

        // the first post is refused (the session ran out); the user swaps both photos for two
        // camera shots and sends again: the book gets the shots, once
        String token = PreferenceUtils.getPrefString(app(), "token", "");
        // A token the server does not accept makes the save fail; the real token is kept so it can
        // be restored before the retry.
        PreferenceUtils.setPrefString(app(), "token", "ended");
        pickCoverAndPhotos(add, Color.BLACK, Color.WHITE);
        add.findViewById(R.id.btn_finish).performClick();
        // Waiting for the finish button to be enabled again as well as for the toast ensures the
        // screen has finished handling the failure before the next tap.
        waitFor("the refused post", () -> "请重新登录".equals(lastToast()) && add.findViewById(R.id.btn_finish).isEnabled());
        PreferenceUtils.setPrefString(app(), "token", token);
        // Tapping the first slot's delete twice is expected to clear both photos, so the second
        // photo must move into the first slot once the first is removed; the two shots below then
        // fill slots 1 and 2.
        add.findViewById(R.id.iv_pic1_delete).performClick();
        add.findViewById(R.id.iv_pic1_delete).performClick();
        shoot(add, R.id.iv_pic1, R.id.iv_pic1_delete, Color.GREEN);
        shoot(add, R.id.iv_pic2, R.id.iv_pic2_delete, Color.BLUE);
        add.findViewById(R.id.btn_finish).performClick();
        // isFinishing turns true only when the screen closes itself after a successful save.
        waitFor("the book to be saved", add::isFinishing);
        assertEquals("添加书籍成功", lastToast());

        waitFor("the new book in the list", () -> items(list).getCount() == 1);
        BookListBean book = (BookListBean) items(list).getItem(0);
        assertEquals("Walden", book.getName());
        // The upload URL is built from the host in that system property, port 8080 and the files
        // path; the URL itself is the assertion message, so a mismatch shows what was returned.
        assertTrue(book.getCover_url(), book.getCover_url().startsWith("http://" + System.getProperty("garmenia.host") + ":8080/files/"));
        assertColour(Color.RED, book.getCover_url());
        // Exactly two photos, green then blue, shows that the black and white picks from the
        // refused attempt were dropped and that the shots were stored once and in slot order.
        List<String> photos = photos(fetchText(server().getBaseUrl() + "/share/" + book.getBook_id()));
        assertEquals(2, photos.size());
        assertColour(Color.GREEN, photos.get(0));
        assertColour(Color.BLUE, photos.get(1));
    }

    @Test
    public void ownBooksAndShareHistory() {
        // The owner's uid is read before logging out so the second account can address its request
        // to it.
        MainActivity main = register("13930000021", "pass1234");
        String owner = MyApplication.getApplication().getUid();
        // share_type 1 posts a book to give away and 0 one to swap; only the given book's id is
        // kept for the request below.
        int given = (int) num(post("books/add", "name", "Dune", "author", "Herbert", "share_type", "1", "remark", "to give",
                "cover_url", "", "brief_imgs", "[]"), "book_id");
        post("books/add", "name", "Emma", "author", "Austen", "share_type", "0", "remark", "to swap",
                "cover_url", "", "brief_imgs", "[]");
        // Logs the owner out so register can create and log in the second account on the same app.
        MyApplication.getApplication().cleanLoginMsg(app());
        register("13930000022", "pass1234");
        // The second user asks for the given book, and the owner confirms it after logging back
        // in; the own-books list should then hold only the swap book.
        int req = (int) num(post("books/exchange/request", "tuid", owner, "book_id", "" + given, "type", "0", "pid", "0"), "req_id");
        MyApplication.getApplication().cleanLoginMsg(app());
        main = login("13930000021", "pass1234");
        post("books/exchange/confirm", "req_id", "" + req, "flag", "0");

        MyBookActivity myBooks = openMyBooks(main);
        ListView books = (ListView) page(myBooks, BookManagerFragment.class).findViewById(R.id.listView);
        waitFor("the own books", () -> items(books).getCount() > 0);
        assertEquals(1, items(books).getCount());
        assertEquals("Emma", ((BookListBean) items(books).getItem(0)).getName());

        myBooks.findViewById(R.id.rb_shareHistory).performClick();
        ListView history = (ListView) page(myBooks, ShareHistoryFragment.class).findViewById(R.id.listView);
        // Three history rows are expected once the list loads: the given book on top and a publish
        // entry in the third row.
        waitFor("the share history", () -> items(history).getCount() == 3);
        View first = items(history).getView(0, null, history);
        // Every event happened during this run, so the year label must be the current year.
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), text(first, R.id.tv_year));
        // the year's ring looks the same each time it is drawn
        Drawable ring = first.findViewById(R.id.tv_year).getBackground();
        // Both bitmaps have the drawable's intrinsic size; a drawable with no intrinsic size (−1
        // or 0) would make createBitmap throw here.
        Bitmap once = Bitmap.createBitmap(ring.getIntrinsicWidth(), ring.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Bitmap again = Bitmap.createBitmap(once.getWidth(), once.getHeight(), Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(once));
        ring.draw(new Canvas(again));
        // sameAs compares pixels, so any state that a draw changes and a later draw picks up would
        // show as a difference.
        assertTrue("the year's ring drawn again", once.sameAs(again));
        assertEquals("Dune", ((ShareHistoryBookBean) items(history).getItem(0)).getName());
        assertEquals("赠出", text(first, R.id.tv_status));
        assertEquals("发布", text(items(history).getView(2, null, history), R.id.tv_status));
        // laid out as the list lays them out (a year's first row and a plain one): the connector crosses
        // the picture's middle, the date just above it, the status just below
        for (int i = 0; i < 2; i++) {
            // Rows 0 and 1 cover both layouts: a row that opens a year and a plain row.
            View row = items(history).getView(i, null, history);
            // Exact list width and unbounded height, followed by layout at the origin, give the
            // children real positions without the list attaching the row.
            row.measure(View.MeasureSpec.makeMeasureSpec(history.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            View line = row.findViewById(R.id.v_vline), picture = row.findViewById(R.id.iv_image);
            // The centres may differ by up to one dp, measured in pixels through the density.
            assertEquals((picture.getTop() + picture.getBottom()) / 2f, (line.getTop() + line.getBottom()) / 2f,
                    row.getResources().getDisplayMetrics().density);
            assertTrue(row.findViewById(R.id.tv_date).getBottom() <= line.getTop());
            assertTrue(line.getBottom() <= row.findViewById(R.id.tv_status).getTop());
        }
    }

    @Test
    public void editOwnBook() throws IOException {
        // addOneBook leaves the owner logged in and the own-books list on screen, holding this one
        // book.
        ListView list = addOneBook("13930000031", "Ulysses", "Joyce", "Long");

        items(list).getView(0, null, list).performClick();
        BookDetailActivity detail = startNext(BookDetailActivity.class);
        waitFor("the book detail", () -> detail.findViewById(R.id.listView).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.ib_edit).performClick();
        // The edit screen is started asynchronously after the tap, so the test waits for it to
        // appear before startNext takes it.
        waitFor("the edit screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        AddBookActivity edit = startNext(AddBookActivity.class);
        assertEquals("Ulysses", ((EditText) edit.findViewById(R.id.et_book_name)).getText().toString());
        // In edit mode the form is preloaded: the cover and both photos show delete icons.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_up_delete).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_pic2_delete).getVisibility());
        type(edit, R.id.et_book_name, "Dubliners");
        // Changes the share status; the detail page shows the matching status label afterwards.
        edit.findViewById(R.id.rb_unsure).performClick();
        edit.findViewById(R.id.btn_finish).performClick();
        waitFor("the book to be saved", edit::isFinishing);
        assertEquals("修改书籍成功", lastToast());

        waitFor("the detail to show the new name", () -> text(detail.findViewById(R.id.tv_name)).contains("Dubliners"));
        assertTrue(text(detail.findViewById(R.id.tv_status)).contains("待定"));
        // the photos are taken off elsewhere: a refresh of the page shows none
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_row1).getVisibility());
        // Clears the photos on the server while the page is still open; only onRefresh below
        // reloads them, after which the photo row is hidden.
        post("books/update", "book_id", "" + ((BookListBean) items(list).getItem(0)).getBook_id(), "brief_imgs", "[]");
        detail.onRefresh();
        waitFor("the photos gone from the page", () -> detail.findViewById(R.id.ll_row1).getVisibility() == View.GONE);
        // The own-books list behind the detail page must also pick up the rename.
        waitFor("the list to show the new name", () -> ((BookListBean) items(list).getItem(0)).getName().equals("Dubliners"));
    }

    /** Edit mode uploads only what changed: a new cover alone is sent, and the book keeps its photos. */
    @Test
    public void editingOnlyTheCoverKeepsThePhotos() throws IOException {
        // Covers edit mode when the server's copy has changed under the form: the sixth photo must
        // survive because only the cover is sent.
        ListView list = addOneBook("13930000051", "Middlemarch", "Eliot", "Town life");
        BookListBean book = (BookListBean) items(list).getItem(0);
        String oldCover = book.getCover_url();
        String sharePage = server().getBaseUrl() + "/share/" + book.getBook_id();
        // The two photo URLs uploaded by addOneBook are reused to make six distinct entries.
        List<String> twoPhotos = photos(fetchText(sharePage));
        assertEquals(2, twoPhotos.size());
        // meanwhile the book got six photos elsewhere, and its cover went missing from the media store
        List<String> six = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Alternates the two URLs and appends ?0 to ?5, so the six entries differ; for example
            // i = 3 gives the second URL plus "?3".
            six.add("{\"url\":\"" + twoPhotos.get(i % 2) + "?" + i + "\"}");
        }
        // List.toString joins the entries with ", " inside brackets, which yields a JSON array;
        // the cover URL gets a suffix that makes it unfetchable.
        post("books/update", "book_id", "" + book.getBook_id(), "cover_url", oldCover + "-gone", "brief_imgs", six.toString());
        // Read after the update, so it holds the six photos that must still be there at the end.
        List<String> oldPhotos = photos(fetchText(sharePage));

        items(list).getView(0, null, list).performClick();
        BookDetailActivity detail = startNext(BookDetailActivity.class);
        waitFor("the book detail", () -> detail.findViewById(R.id.listView).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.ib_edit).performClick();
        waitFor("the edit screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        AddBookActivity edit = startNext(AddBookActivity.class);
        // no cover (it could not be fetched) and the five photos the form holds
        assertEquals(View.GONE, edit.findViewById(R.id.iv_up_delete).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_pic5_delete).getVisibility());
        pickCover(edit, picture("cover2", Color.YELLOW));
        // the first save is refused (the session ran out), the second goes through
        String token = PreferenceUtils.getPrefString(app(), "token", "");
        PreferenceUtils.setPrefString(app(), "token", "ended");
        edit.findViewById(R.id.btn_finish).performClick();
        waitFor("the refused save", () -> "请重新登录".equals(lastToast()) && edit.findViewById(R.id.btn_finish).isEnabled());
        PreferenceUtils.setPrefString(app(), "token", token);
        edit.findViewById(R.id.btn_finish).performClick();
        waitFor("the book to be saved", edit::isFinishing);
        assertEquals("修改书籍成功", lastToast());

        // The list refreshes asynchronously; a changed cover URL marks the save as having reached
        // it.
        waitFor("the list to show the new cover", () -> !((BookListBean) items(list).getItem(0)).getCover_url().equals(oldCover));
        String newCover = ((BookListBean) items(list).getItem(0)).getCover_url();
        assertTrue(fetch(newCover) > 0);
        String shown = fetchText(sharePage);
        // The cover is the only image on the share page at 60% width, while photos use 30% (see
        // photos).
        assertTrue(shown.contains("<img src='" + newCover + "' width='60%'>"));
        // Equal to the six URLs read before editing, in the same order, so no photo was
        // re-uploaded or dropped.
        assertEquals(oldPhotos, photos(shown));
    }

    @Test
    public void shareBook() {
        MainActivity main = register("13930000041", "pass1234");
        // The book is created by posting directly, with no cover or photos, and its id is kept to
        // fetch the share page.
        int id = (int) num(post("books/add", "name", "Persuasion", "author", "Austen", "share_type", "0", "remark", "mine",
                "cover_url", "", "brief_imgs", "[]"), "book_id");
        MyBookActivity myBooks = openMyBooks(main);
        ListView list = (ListView) page(myBooks, BookManagerFragment.class).findViewById(R.id.listView);
        waitFor("the own books", () -> items(list).getCount() == 1);
        items(list).getView(0, null, list).performClick();
        BookDetailActivity detail = startNext(BookDetailActivity.class);
        waitFor("the book detail", () -> detail.findViewById(R.id.listView).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.ib_share).performClick();
        // The picker is ready only when a dialog is showing and its window holds a GridView;
        // findGrid returns null until then.
        waitFor("the platform picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        // The share base URL must already be stored in preferences when the picker is shown, and
        // it must point at this server's share path.
        String shareUrl = PreferenceUtils.getPrefString(app(), "share_setting", "");
        assertEquals(server().getBaseUrl() + "/share", shareUrl);
        GridView platforms = findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The first platform's view comes from the grid's adapter, and a click on it is expected
        // to complete the share at once, with the toast.
        platforms.getAdapter().getView(0, null, platforms).performClick();
        assertEquals("分享完成", lastToast());
        assertTrue(fetchText(shareUrl + "/" + id).contains("Persuasion"));
    }

    /** The list's own adapter, without the header and footer rows. */
    private static ListAdapter items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    /**
     * Searches depth-first, children in index order, and returns the first GridView found, or null
     * when the tree has none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /** A new user adds one book through My books and the add screen; the own-books list showing it. */
    private static ListView addOneBook(String phone, String name, String author, String memo) throws IOException {
        // Registering makes this a new account, which is why the list is expected to reach exactly
        // one row.
        View page = page(openMyBooks(register(phone, "pass1234")), BookManagerFragment.class);
        ListView list = (ListView) page.findViewById(R.id.listView);
        page.findViewById(R.id.ll_add).performClick();
        AddBookActivity add = startNext(AddBookActivity.class);
        type(add, R.id.et_book_name, name);
        type(add, R.id.et_book_author, author);
        type(add, R.id.et_book_memo, memo);
        // Leaves the red cover, a green photo and a blue photo on the book; other tests read those
        // colours back.
        fillPicturesAndFinish(add);
        waitFor("the new book in the list", () -> items(list).getCount() == 1);
        return list;
    }

    /** Fills the cover and two photos, then taps finish and waits until the screen closes. */
    private static void fillPicturesAndFinish(AddBookActivity add) throws IOException {
        pickCoverAndPhotos(add, Color.GREEN, Color.BLUE);
        add.findViewById(R.id.btn_finish).performClick();
        waitFor("the book to be saved", add::isFinishing);
    }

    /** Picks a red cover, then two photos of these colours from the photo wall. */
    private static void pickCoverAndPhotos(AddBookActivity add, Color first, Color second) throws IOException {
        // The cover goes first, because pickCover consumes its own photo wall and crop screen
        // before the photo slot opens the next wall.
        pickCover(add, picture("cover", Color.RED));
        add.findViewById(R.id.iv_pic1).performClick();
        // Multi-select returns a list of paths, and photos go into their slots without a crop
        // screen.
        answerPicker(add, new Intent().putStringArrayListExtra("filePathList",
                new ArrayList<>(Arrays.asList(picture("p1", first), picture("p2", second)))));
        // A delete icon on the second slot shows that both paths were taken.
        waitFor("two photos", () -> add.findViewById(R.id.iv_pic2_delete).getVisibility() == View.VISIBLE);
    }

    /** Mine tab, row 0 ("my books"). */
    private static MyBookActivity openMyBooks(MainActivity main) {
        main.findViewById(R.id.rb_mine).performClick();
        ListView mine = (ListView) main.findViewById(R.id.lv_mine);
        // Makes the ListView create its child views so that row 0 can be reached with getChildAt.
        shadowOf(mine).populateItems();
        mine.getChildAt(0).findViewById(R.id.rl_layout).performClick();
        return startNext(MyBookActivity.class);
    }

    /** The view of one of the pages of the my-books screen, once it is created. */
    private static View page(MyBookActivity myBooks, Class<? extends Fragment> type) {
        // Fragments are added asynchronously and their views come later, so the test waits for
        // both; the get below cannot fail once this returns.
        waitFor(type.getSimpleName(), () -> myBooks.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return myBooks.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get().getView();
    }

    /** Taps the cover slot, picks one picture in the photo wall and confirms the crop screen. */
    private static void pickCover(AddBookActivity add, String path) {
        ImageView cover = (ImageView) add.findViewById(R.id.iv_up);
        // The drawable before the pick is kept so the wait below notices the cropped picture
        // replacing it.
        Drawable before = cover.getDrawable();
        cover.performClick();
        answerPicker(add, new Intent().putExtra("filePath", path));
        confirmCrop(add);
        // Both a new drawable and the visible delete icon are required, because either alone can
        // change before the cover is fully set.
        waitFor("the cover", () -> cover.getDrawable() != before && add.findViewById(R.id.iv_up_delete).getVisibility() == View.VISIBLE);
    }

    /** Taps a photo slot, picks the camera in the photo wall, takes a picture of this colour and confirms the crop. */
    private static void shoot(AddBookActivity add, int slot, int slotDelete, Color color) throws IOException {
        // The camera is offered only with both the permission and the system feature present.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        add.findViewById(slot).performClick();
        // Answering the photo wall with the camera flag makes the screen start the camera itself,
        // with an output file in EXTRA_OUTPUT.
        answerPicker(add, new Intent().putExtra("isOpenCamera", true));
        waitFor("the camera", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent camera = shadowOf(app()).getNextStartedActivity();
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the test JPEG where the camera would have saved; REPLACE_EXISTING lets the copy
        // succeed if the screen already created that file.
        Files.copy(Paths.get(picture("shot", color)), Paths.get(photo.getPath()), StandardCopyOption.REPLACE_EXISTING);
        // The camera's result carries no data, because the picture is already at the output path.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent());
        confirmCrop(add);
        waitFor("the shot in its slot", () -> add.findViewById(slotDelete).getVisibility() == View.VISIBLE);
    }

    /** Confirms the crop screen the activity just opened, as the user does. */
    private static void confirmCrop(Activity activity) {
        // The crop screen may start after the result is handled, so the test waits for it before
        // taking it off the queue.
        waitFor("the crop screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent cropIntent = shadowOf(app()).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The crop box is placed when the crop view draws its first frame, which Robolectric never renders.
        View cropView = crop.findViewById(R.id.crop_image);
        // The view was laid out by setup, so its size is non-zero here; a zero width or height
        // would make createBitmap throw.
        cropView.draw(new Canvas(Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888)));
        crop.findViewById(R.id.btn_select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Passes the crop screen's own result intent back, just as the system would on finish.
        shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    /** Answers the photo wall the activity just opened, as the photo wall would. */
    private static void answerPicker(Activity activity, Intent result) {
        // There is no wait here, so the photo wall must already have been started by the tap just
        // before; any other activity fails the assertion.
        Intent picker = shadowOf(app()).getNextStartedActivity();
        assertEquals(PhotoWallActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /** A real JPEG picture on the device's storage. */
    private static String picture(String name, Color color) throws IOException {
        // A single solid colour keeps the middle pixel close to that colour after JPEG
        // compression, within the tolerance in assertColour.
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 400, 300);
        g.dispose();
        // The file name picks the file, so calling again with the same name overwrites the earlier
        // picture.
        File file = new File(app().getExternalFilesDir(null), name + ".jpg");
        ImageIO.write(img, "jpg", file);
        return file.getAbsolutePath();
    }

    private static String fetchText(String url) {
        // Any IOException becomes an AssertionError carrying the URL, so a failed fetch fails the
        // test with the address it tried.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(url, e);
        }
    }

    /** The photo URLs on the stand-in's page of a book. */
    private static List<String> photos(String html) {
        List<String> urls = new ArrayList<>();
        // Only img tags at 30% width count as photos, in page order; the 60% cover tag does not
        // match.
        Matcher m = Pattern.compile("<img src='([^']*)' width='30%'>").matcher(html);
        while (m.find()) {
            urls.add(m.group(1));
        }
        return urls;
    }

    /** The picture the stand-in serves at this URL shows this colour in its middle, as picked. */
    private static void assertColour(Color expected, String url) throws IOException {
        // ImageIO.read returns null when the bytes are not a readable image; the assertion below
        // reports that with the URL.
        BufferedImage img = ImageIO.read(new URL(url));
        assertNotNull(url, img);
        Color middle = new Color(img.getRGB(img.getWidth() / 2, img.getHeight() / 2));
        String seen = url + ": " + middle;
        // Each channel may be off by 12 for JPEG loss; for red (255, 0, 0), red values 243 to 255
        // pass and green and blue must be 0 to 12.
        assertEquals(seen, expected.getRed(), middle.getRed(), 12);
        assertEquals(seen, expected.getGreen(), middle.getGreen(), 12);
        assertEquals(seen, expected.getBlue(), middle.getBlue(), 12);
    }

    /** The size of what the stand-in serves at this URL. */
    private static int fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 response fails before the body is read, so a returned size always comes from a
        // successful response.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes().length;
        }
    }
}
