/*
 * Lets the user pick pictures or videos from the device's MediaStore, grouped into albums, and
 * hands the choice back through the activity result. onCreate reads the picking mode from the
 * intent and builds PhotoWallAdapter with any preselected paths. It then loads all albums and
 * shows the first one, which always holds every item. AlbumAdapter draws the album switcher from
 * the same albumList and shares the image loader with the grid. The confirm label follows the
 * selection through EventBus events, so the registration in onCreate is matched by unregister in
 * onDestroy.
 */
package com.garmenia.reader.imagepicker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.and.base.util.DensityUtil;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.imagepicker.ChooseAndCropPictrue.PictureType;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Album grid started by ChooseAndCropPictrue.openImagePicker (request ACTION_IMAGE_PICKER).
 * Extras in: pictureType (PictureType), hasSelectedPicturePathList, selectecMaxCount, isCanCancel.
 * Result: "filePath" for a single pick (set by PhotoWallAdapter), "filePathList" from the confirm
 * button when more than one may be picked, or "isOpenCamera" from the camera cell, which is
 * position 0 for PostImage, UserHeadPic and OnlyImage (the grid list gets a placeholder path
 * there, since the adapter reads an item for it).
 */
public class PhotoWallActivity extends BaseCommonAcitivty {

    private TextView tv_cancel, tv_album, tv_confirm;
    private GridView gv_photo;
    private ListView lv_album;

    private PhotoWallAdapter adapter;
    private SDCardImageLoader loader;
    /**
     * Mode kept when the intent carries no PictureType.
     */
    private PictureType pictureType = PictureType.PostImage;
    private int selectedMaxCount = 1;
    private boolean isCanCancel = true;
    /**
     * Whether grid position 0 is the camera cell instead of a picture; fixed for the activity's
     * lifetime.
     */
    private boolean hasCameraItem;
    /**
     * Index 0 is always the all-items album, followed by one album per folder.
     */
    private List<PhotoAlbumLVItem> albumList = new ArrayList<>();

    @Override
    protected void initView() {
    }

    @Override
    protected void initTitleView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setContentView(R.layout.activity_photo_wall);
        tv_cancel = (TextView) findViewById(R.id.tv_photo_wall_cancel);
        tv_album = (TextView) findViewById(R.id.tv_photo_wall_album);
        tv_confirm = (TextView) findViewById(R.id.tv_photo_wall_confirm);
        gv_photo = (GridView) findViewById(R.id.gv_photo_wall);
        lv_album = (ListView) findViewById(R.id.lv_photo_album);

        Intent intent = getIntent();
        // A missing extra gives null, and the instanceof check then keeps the default mode.
        Serializable type = intent.getSerializableExtra(ChooseAndCropPictrue.PICTURE_TYPE);
        if (type instanceof PictureType) {
            pictureType = (PictureType) type;
        }
        selectedMaxCount = intent.getIntExtra("selectecMaxCount", 1);
        isCanCancel = intent.getBooleanExtra("isCanCancel", true);
        // Same rule as PhotoWallAdapter.getItemViewType.
        hasCameraItem = pictureType == PictureType.PostImage || pictureType == PictureType.UserHeadPic
                || pictureType == PictureType.OnlyImage;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // One loader serves both the grid adapter and the album rows, and it is released in
        // onDestroy.
        loader = new SDCardImageLoader(dm.widthPixels, dm.heightPixels);
        adapter = new PhotoWallAdapter(this, loader, selectedMaxCount, pictureType);
        adapter.isCanCancel(isCanCancel);
        ArrayList<String> hasSelected = intent.getStringArrayListExtra("hasSelectedPicturePathList");
        if (hasSelected != null) {
            // Preselected paths go into the list the adapter returns before the grid is attached,
            // so the confirm count set below already includes them.
            adapter.getSelectedImagePathList().addAll(hasSelected);
        }
        gv_photo.setAdapter(adapter);
        // Image cells handle their own taps in the adapter; only the camera cell comes here.
        gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 leads here only when it is the camera cell; the result then carries
                // isOpenCamera instead of a path.
                if (position == 0 && hasCameraItem) {
                    Intent data = new Intent();
                    data.putExtra("isOpenCamera", true);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        // loadAlbums always puts the all-items album first, so the get(0) below works even when
        // the device has no media.
        albumList = loadAlbums();
        lv_album.setAdapter(new AlbumAdapter());
        lv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching albums also hides the album list and scrolls the grid back to the top.
                showAlbum(albumList.get(position));
            }
        });
        showAlbum(albumList.get(0));

        tv_cancel.setVisibility(isCanCancel ? View.VISIBLE : View.GONE);
        // With a limit of one there is no confirm button; the single pick ends the screen from the
        // adapter instead.
        tv_confirm.setVisibility(selectedMaxCount > 1 ? View.VISIBLE : View.GONE);
        tv_cancel.setOnClickListener(this);
        tv_album.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        refreshSelectedCount();
        // Registered last, after the adapter and the confirm label exist, since handleUIEvent
        // reads both.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.tv_photo_wall_cancel:
                finish();
                break;
            case R.id.tv_photo_wall_album:
                lv_album.setVisibility(lv_album.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_photo_wall_confirm:
                Intent data = new Intent();
                // The selection is copied into a new list, so later changes to the adapter's list
                // do not reach the result.
                data.putStringArrayListExtra("filePathList", new ArrayList<>(adapter.getSelectedImagePathList()));
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open album list; when cancelling is not allowed it otherwise does
        // nothing, leaving a pick or confirm as the only way out.
        if (lv_album.getVisibility() == View.VISIBLE) {
            lv_album.setVisibility(View.GONE);
        } else if (isCanCancel) {
            super.onBackPressed();
        }
    }

    /**
     * 已选图片发生变化 (posted by PhotoWallAdapter)
     */
    @Subscribe
    public void handleUIEvent(Message msg) {
        // Other Message events on the bus are ignored here.
        if (msg.what == EventEmun.UI_EVENT_PUBLISH_POSTS_IMAGE_EDIT_REFRESH) {
            refreshSelectedCount();
        }
    }

    private void refreshSelectedCount() {
        // Shows the selected count over the maximum; two picked with a maximum of nine gives 2/9
        // in the parentheses.
        tv_confirm.setText("完成(" + adapter.getSelectedImagePathList().size() + "/" + selectedMaxCount + ")");
    }

    private void showAlbum(PhotoAlbumLVItem album) {
        ArrayList<String> paths = new ArrayList<>();
        // Added for every album, so the camera cell stays at position 0 whichever album is shown.
        if (hasCameraItem) {
            paths.add("");
        }
        paths.addAll(album.getImagePathList());
        adapter.setImagePathList(paths);
        adapter.notifyDataSetChanged();
        gv_photo.setSelection(0);
        tv_album.setText(album.getPathName() + " ▾");
        lv_album.setVisibility(View.GONE);
    }

    /**
     * All pictures (and mp4 videos for PostImage / PostVideo; no gifs for OnlyImage / UserHeadPic,
     * which go to the crop screen), newest first: the album "全部" followed by one album per folder.
     */
    private List<PhotoAlbumLVItem> loadAlbums() {
        List<String[]> entries = new ArrayList<>();
        // Images are read for every mode but PostVideo; the gif test ignores case, so IMG.GIF is
        // dropped as well.
        if (pictureType != PictureType.PostVideo) {
            boolean withGif = pictureType != PictureType.OnlyImage && pictureType != PictureType.UserHeadPic;
            for (String[] entry : queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                if (withGif || !entry[1].toLowerCase().endsWith(".gif")) {
                    entries.add(entry);
                }
            }
        }
        // Videos only for the two post modes, and only paths ending in lower-case .mp4 are kept.
        if (pictureType == PictureType.PostImage || pictureType == PictureType.PostVideo) {
            for (String[] entry : queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                if (entry[1].endsWith(".mp4")) {
                    entries.add(entry);
                }
            }
        }
        // Newest first by the date-added value parsed back from text, so 200 sorts before 100. The
        // sort is stable, so equal dates keep images ahead of videos.
        Collections.sort(entries, new Comparator<String[]>() {
            @Override
            public int compare(String[] lhs, String[] rhs) {
                return Long.compare(Long.parseLong(rhs[0]), Long.parseLong(lhs[0]));
            }
        });

        ArrayList<String> all = new ArrayList<>();
        // LinkedHashMap keeps folders in order of first appearance; because entries are already
        // newest first, each folder is placed by its newest item.
        Map<String, ArrayList<String>> folders = new LinkedHashMap<>();
        for (String[] entry : entries) {
            all.add(entry[1]);
            // The key is the full parent directory, so same-named folders in different places stay
            // separate albums; only the shown name is cut to the last path segment below.
            String folder = new File(entry[1]).getParent();
            if (!folders.containsKey(folder)) {
                folders.put(folder, new ArrayList<String>());
            }
            folders.get(folder).add(entry[1]);
        }
        List<PhotoAlbumLVItem> albums = new ArrayList<>();
        // Every entry lands in this album and in exactly one folder album, so this album's count
        // is the sum of all the others.
        albums.add(new PhotoAlbumLVItem("全部", all));
        for (Map.Entry<String, ArrayList<String>> folder : folders.entrySet()) {
            albums.add(new PhotoAlbumLVItem(new File(folder.getKey()).getName(), folder.getValue()));
        }
        return albums;
    }

    /**
     * {date added, file path} of every row of a MediaStore table.
     */
    private List<String[]> queryMedia(Uri uri) {
        List<String[]> entries = new ArrayList<>();
        // The projection fixes the column order, date added at index 0 and path at index 1, which
        // the reads below rely on. No filter or sort order is passed, because sorting happens in
        // loadAlbums.
        Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATA},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows without a path are dropped, so every entry has a path at index 1.
                if (path != null) {
                    entries.add(new String[]{String.valueOf(cursor.getLong(0)), path});
                }
            }
            // Closed once all rows are copied, since the returned list holds only plain strings.
            cursor.close();
        }
        return entries;
    }

    @Override
    protected void onDestroy() {
        // Stops selection events before the loader is released and the activity goes away.
        EventBus.getDefault().unregister(this);
        loader.onRelease();
        super.onDestroy();
    }

    /**
     * Album switcher rows: first picture and "name (count)"; rows are built in code.
     */
    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads albumList directly, so it shows the list built in onCreate before this adapter
            // was set.
            return albumList.size();
        }

        @Override
        public Object getItem(int position) {
            return albumList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built once and then recycled, with the image as child 0 and the label as
            // child 1, which the lookups below rely on.
            if (convertView == null) {
                int padding = DensityUtil.dipToPixels(PhotoWallActivity.this, 10);
                int size = DensityUtil.dipToPixels(PhotoWallActivity.this, 60);
                LinearLayout row = new LinearLayout(PhotoWallActivity.this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                ImageView iv = new ImageView(PhotoWallActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(iv, new LinearLayout.LayoutParams(size, size));
                TextView tv = new TextView(PhotoWallActivity.this);
                tv.setTextSize(16);
                tv.setTextColor(0xFF333333);
                tv.setPadding(padding, 0, 0, 0);
                row.addView(tv);
                convertView = row;
            }
            PhotoAlbumLVItem album = albumList.get(position);
            ImageView iv = (ImageView) ((ViewGroup) convertView).getChildAt(0);
            TextView tv = (TextView) ((ViewGroup) convertView).getChildAt(1);
            tv.setText(album.getPathName() + " (" + album.getFileCount() + ")");
            // The path is stored on the view before loading, so a recycled row's ImageView carries
            // the path it now stands for.
            iv.setTag(album.getFirstImagePath());
            loader.loadImage(4, album.getFirstImagePath(), iv);
            return convertView;
        }
    }
}
