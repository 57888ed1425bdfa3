/*
 * Shows a grid of local image and video paths as tiles and keeps an ordered multi-selection of
 * them. Each tile's ImageView is tagged with its path, and that tag is used in three places:
 * SDCardImageLoader.loadImage uses it to drop late bitmaps, the click listener reads it to pick or
 * toggle the path, and refreshImageSelectedIndex reads it to number the selection. For PostImage,
 * UserHeadPic and OnlyImage the first position is drawn as a camera entry with no ViewHolder. Each
 * toggle clears isPhotoWallInit, redraws every tile and posts an EventBus message so listeners can
 * read getSelectedImagePathList.
 */
package com.garmenia.reader.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.and.base.util.Logger;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.R;
import com.garmenia.reader.event.EventEmun;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 说明：适配器
 */
public class PhotoWallAdapter extends BaseAdapter {

    private static final String TAG = PhotoWallAdapter.class.getSimpleName();

    /**
     * Number of view types when the camera entry is shown; getViewTypeCount drops to one for other
     * picture types.
     */
    private static final int ITEM_COUNT = 2;
    private static final int ITEM_TYPE_CAMERA = 0;
    private static final int ITEM_TYPE_IMAGE = 1;
    /**
     * 图片数据源
     */
    private ArrayList<String> mImagePathList = new ArrayList<String>();
    /**
     * Selected paths in the order they were tapped; a path's index here plus one is the number
     * drawn on its tile.
     */
    private List<String> mSelectedImagePathList = new ArrayList<String>();
    /**
     * 可以选择的最多图片数
     */
    private int mSelectedImageMaxCount = 1;

    private Context mContext;

    /**
     * When true, image tiles show the default background instead of starting a load;
     * setImagePathList and each selection toggle set it back to false.
     */
    private boolean isPhotoWallInit = false;

    private ChooseAndCropPictrue.PictureType type = ChooseAndCropPictrue.PictureType.PostImage;

    private SDCardImageLoader mSDCardImageLoader;

    private boolean isCanCancel = true;

    public PhotoWallAdapter(Context context, SDCardImageLoader sdCardImageLoader, int selectedImageMaxCount, ChooseAndCropPictrue.PictureType type) {
        super();

        this.mContext = context;
        this.mSDCardImageLoader = sdCardImageLoader;
        this.type = type;
        // A limit of one or less leaves it at 1, and then a tap returns the picked file at once
        // instead of toggling a selection.
        if (selectedImageMaxCount > this.mSelectedImageMaxCount) {
            this.mSelectedImageMaxCount = selectedImageMaxCount;
        }
    }

    public void isCanCancel(boolean isCanCancel) {
        this.isCanCancel = isCanCancel;
    }

    public void setImagePathList(ArrayList<String> imagePathList) {
        this.mImagePathList.clear();
        if (imagePathList != null) {
            this.mImagePathList.addAll(imagePathList);
        }

        // A newly supplied list always binds with real thumbnail loads.
        isPhotoWallInit = false;
    }

    public void setPhotoWallInit(boolean isInit) {
        isPhotoWallInit = isInit;
    }

    public int getCount() {
        return (mImagePathList == null) ? 0 : mImagePathList.size();
    }

    public Object getItem(int position) {
        return mImagePathList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        // PostImage, UserHeadPic and OnlyImage get two view types (camera plus image); every other
        // type uses one.
        return type.ordinal() == ChooseAndCropPictrue.PictureType.PostImage.ordinal() || type.ordinal() == ChooseAndCropPictrue.PictureType.UserHeadPic.ordinal() || type.ordinal() == ChooseAndCropPictrue.PictureType.OnlyImage.ordinal() ? ITEM_COUNT : ITEM_COUNT - 1;
    }

    @Override
    public int getItemViewType(int position) {

        Logger.d(TAG, "getItemViewType --- position =" + position);

        // 这几种类型下第一项为相机入口
        return (position == 0 && (type.ordinal() == ChooseAndCropPictrue.PictureType.PostImage.ordinal() || type.ordinal() == ChooseAndCropPictrue.PictureType.UserHeadPic.ordinal() || type.ordinal() == ChooseAndCropPictrue.PictureType.OnlyImage.ordinal())) ? ITEM_TYPE_CAMERA : ITEM_TYPE_IMAGE;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // The type decides both which layout is inflated and whether the view gets a ViewHolder;
        // the camera layout gets none.
        int viewType = getItemViewType(position);
        String filePath = (String) getItem(position);
        // The list recycles views only within the same view type, so a non-null convertView
        // reaching the image branch carries the ViewHolder set below.
        if (convertView == null) {
            switch (viewType) {
                case ITEM_TYPE_CAMERA:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.adapter_photo_wall_camera_item, null);
                    break;
                case ITEM_TYPE_IMAGE:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.adapter_photo_wall_item, null);

                    ViewHolder holder = new ViewHolder();
                    holder.type_sign = (ImageView) convertView
                            .findViewById(R.id.iv_sign);
                    // Keeps the layout's own badge params so a tile that once showed a video can
                    // get them back when it shows a gif.
                    holder.signParams = holder.type_sign.getLayoutParams();
                    holder.imageView = (ImageView) convertView
                            .findViewById(R.id.iv_photo);
                    holder.tvSelectedIndex = (TextView) convertView
                            .findViewById(R.id.tv_photo_selected_item);
                    // Badge and selection number start hidden; each bind sets them again.
                    holder.tvSelectedIndex.setVisibility(View.GONE);
                    holder.type_sign.setVisibility(View.GONE);
                    convertView.setTag(holder);
                    break;
                default:
                    break;
            }
        }

        switch (viewType) {
            case ITEM_TYPE_IMAGE:
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder == null) {
                    Logger.i("test", "holder为空");
                }
                // SDCardImageLoader compares this tag with the path it finished loading and drops
                // the bitmap if the view has been rebound; the click listener and
                // refreshImageSelectedIndex also read the current path from here.
                holder.imageView.setTag(filePath);

                if (filePath.endsWith(".gif")) {
                    holder.type_sign.setVisibility(View.VISIBLE);
                    holder.type_sign.setLayoutParams(holder.signParams);
                    holder.type_sign.setImageResource(R.mipmap.pic_gif);
                } else if (filePath.endsWith(".mp4")) {
                    holder.type_sign.setVisibility(View.VISIBLE);
                    // Videos centre the badge with fresh params, which is why the gif branch
                    // restores signParams on a reused view.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    holder.type_sign.setLayoutParams(lp);
                    holder.type_sign.setImageResource(R.mipmap.video_small);
                } else {
                    holder.type_sign.setVisibility(View.GONE);
                }
                if (!isPhotoWallInit) {
                    mSDCardImageLoader.loadImage(4, filePath, holder.imageView);
                } else {
                    holder.imageView.setImageResource(R.drawable.default_image_bg);
                }

                holder.imageView
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The path is read from the tag at click time rather than
                                // captured, so a recycled view acts on the path it shows now.
                                if (v.getTag() != null && v.getTag() instanceof String) {
                                    String filePath = (String) v.getTag();
                                    if (!TextUtils.isEmpty(filePath)) {
                                        // With a limit above 1, taps toggle a multi-selection;
                                        // with a limit of 1 the else branch returns the path
                                        // immediately.
                                        if (mSelectedImageMaxCount > 1) {
                                            // A video is accepted only as the first and sole pick
                                            // and closes the screen with its path; a video tapped
                                            // after images are chosen shows a toast and changes
                                            // nothing.
                                            if (mSelectedImagePathList.size() == 0 && filePath.endsWith(".mp4")) {
                                                if (mContext instanceof Activity) {
                                                    Intent intent = new Intent();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("filePath", filePath);
                                                    intent.putExtras(bundle);
                                                    ((Activity) mContext).setResult(Activity.RESULT_OK,
                                                            intent);
                                                    ((Activity) mContext).finish();
                                                }
                                            } else if (mSelectedImagePathList.size() > 0
                                                    && filePath.endsWith(".mp4")) {
                                                Toast.makeText(
                                                        mContext,
                                                        "不能同时选择视频和图片",
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            } else {
                                                // Tapping a chosen path removes it and shifts the
                                                // numbers of later picks down by one; with a limit
                                                // of 3 and three chosen, a fourth new path only
                                                // shows the over-limit message.
                                                if (mSelectedImagePathList
                                                        .contains(filePath)) {
                                                    mSelectedImagePathList
                                                            .remove(filePath);
                                                } else {
                                                    if (mSelectedImagePathList
                                                            .size() >= mSelectedImageMaxCount) {
                                                        ToastUtil
                                                                .toasts(mContext,
                                                                        mContext.getString(R.string.album_photo_over_max_msg, mSelectedImageMaxCount));
                                                    } else {
                                                        mSelectedImagePathList
                                                                .add(filePath);
                                                    }
                                                }

                                                // Resets the flag so the redraw reloads real
                                                // thumbnails, then rebinds every tile to renumber it
                                                // and tells listeners the selection changed.
                                                isPhotoWallInit = false;

                                                notifyDataSetChanged();

                                                // 通知已选图片发生变化
                                                Message message = Message.obtain();
                                                message.what = EventEmun.UI_EVENT_PUBLISH_POSTS_IMAGE_EDIT_REFRESH;
                                                EventBus.getDefault().post(message);
                                            }
                                        } else {
                                            // Single-pick mode returns the tapped path to the
                                            // calling Activity under "filePath" and closes it; if
                                            // the context is not an Activity, the tap does
                                            // nothing.
                                            if (mContext instanceof Activity) {
                                                Intent intent = new Intent();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("filePath", filePath);
                                                intent.putExtras(bundle);
                                                ((Activity) mContext).setResult(Activity.RESULT_OK,
                                                        intent);
                                                ((Activity) mContext).finish();
                                            }
                                        }
                                    }
                                }
                            }
                        });

                // Runs on every bind so numbers stay correct on recycled views.
                refreshImageSelectedIndex(holder);

                break;

            default:
                break;
        }

        return convertView;
    }

    /**
     * Shows the 1-based position of the tile's path in the selection list and hides it for paths
     * that are not selected; with selection [a, b] the tile for b shows 2.
     */
    private void refreshImageSelectedIndex(ViewHolder holder) {

        if (holder != null && holder.imageView != null
                && holder.tvSelectedIndex != null
                && holder.imageView.getTag() != null
                && holder.imageView.getTag() instanceof String) {
            String selectedImagePath = (String) holder.imageView.getTag();
            int index = -1;
            if (mSelectedImagePathList.contains(selectedImagePath)) {
                index = mSelectedImagePathList.indexOf(selectedImagePath);
            }

            if (index >= 0) {
                holder.tvSelectedIndex.setVisibility(View.VISIBLE);
                holder.tvSelectedIndex.setText(String.valueOf(index + 1));
            } else {
                holder.tvSelectedIndex.setVisibility(View.GONE);
                holder.tvSelectedIndex.setText(String.valueOf(0));
            }

        }
    }

    private class ViewHolder {
        private ImageView imageView;
        private ImageView type_sign;
        private ViewGroup.LayoutParams signParams;
        private TextView tvSelectedIndex;
    }

    /**
     * Returns the live list, not a copy, so callers see later toggles and their own changes alter
     * the adapter's selection.
     */
    public List<String> getSelectedImagePathList() {
        return mSelectedImagePathList;
    }


}
