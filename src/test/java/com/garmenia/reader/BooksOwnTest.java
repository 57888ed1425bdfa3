package com.garmenia.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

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
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J11-J13, J15: the own books: add, list and share history, edit, share. */
@RunWith(RobolectricTestRunner.class)
public class BooksOwnTest extends JobTestSupport {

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

        pickCover(add, picture("cover", Color.RED));
        add.findViewById(R.id.iv_pic1).performClick();
        answerPicker(add, new Intent().putStringArrayListExtra("filePathList",
                new ArrayList<>(Arrays.asList(picture("p1", Color.GREEN), picture("p2", Color.BLUE)))));
        waitFor("two photos", () -> add.findViewById(R.id.iv_pic2_delete).getVisibility() == View.VISIBLE);

        add.findViewById(R.id.btn_finish).performClick();
        waitFor("the book to be added", add::isFinishing);
        assertEquals("添加书籍成功", lastToast());

        waitFor("the new book in the list", () -> items(list).getCount() == 1);
        BookListBean book = (BookListBean) items(list).getItem(0);
        assertEquals("Walden", book.getName());
        assertTrue(book.getCover_url(), book.getCover_url().startsWith("http://" + System.getProperty("garmenia.host") + ":8080/files/"));
        assertTrue(fetch(book.getCover_url()) > 0);
    }

    /** The list's own adapter, without the header and footer rows. */
    private static ListAdapter items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Mine tab, row 0 ("my books"). */
    private static MyBookActivity openMyBooks(MainActivity main) {
        main.findViewById(R.id.rb_mine).performClick();
        ListView mine = (ListView) main.findViewById(R.id.lv_mine);
        shadowOf(mine).populateItems();
        mine.getChildAt(0).findViewById(R.id.rl_layout).performClick();
        return startNext(MyBookActivity.class);
    }

    /** The view of one of the pages of the my-books screen, once it is created. */
    private static View page(MyBookActivity myBooks, Class<? extends Fragment> type) {
        waitFor(type.getSimpleName(), () -> myBooks.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return myBooks.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get().getView();
    }

    /** Taps the cover slot, picks one picture in the photo wall and confirms the crop screen. */
    private static void pickCover(AddBookActivity add, String path) {
        add.findViewById(R.id.iv_up).performClick();
        answerPicker(add, new Intent().putExtra("filePath", path));
        waitFor("the crop screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent cropIntent = shadowOf(app()).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The crop box is placed when the crop view draws its first frame, which Robolectric never renders.
        View cropView = crop.findViewById(R.id.crop_image);
        cropView.draw(new Canvas(Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888)));
        crop.findViewById(R.id.btn_select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(add).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        waitFor("the cover", () -> add.findViewById(R.id.iv_up_delete).getVisibility() == View.VISIBLE);
    }

    /** Answers the photo wall the activity just opened, as the photo wall would. */
    private static void answerPicker(Activity activity, Intent result) {
        Intent picker = shadowOf(app()).getNextStartedActivity();
        assertEquals(PhotoWallActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /** A real JPEG picture on the device's storage. */
    private static String picture(String name, Color color) throws IOException {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 400, 300);
        g.dispose();
        File file = new File(app().getExternalFilesDir(null), name + ".jpg");
        ImageIO.write(img, "jpg", file);
        return file.getAbsolutePath();
    }

    /** The size of what the stand-in serves at this URL. */
    private static int fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes().length;
        }
    }
}
