/*
 * Shows image URLs as square tiles in a grid and, on a tap, opens the animated gallery at the
 * tapped picture. setData replaces the URL list that getCount, getItem and the click handler read.
 * For each URL, the click handler builds an AnimationRect from the matching on-screen tile, so the
 * gallery can animate from that tile's position.
 */
package com.garmenia.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.and.base.view.gallery.AnimationRect;
import com.and.base.view.gallery.GalleryAnimationActivity;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.views.SquareImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PictureGridAdapter extends CommonAdapter<String> {
    /**
     * Backing list for the count and items; the base adapter is given null.
     */
    private List<String> urls = new ArrayList<>();
    private Context mContext;

    public PictureGridAdapter(Context context) {
        super(context, null);
        this.mContext = context;
    }

    /**
     * Replaces rather than appends. A null list throws from addAll after the old URLs are already
     * cleared.
     */
    public void setData(List<String> datas) {
        this.urls.clear();
        this.urls.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_picturegrid;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final int position, String item) {
        final SquareImageView imageView = viewHolder.findViewById(R.id.iv_image);
        Glide.with(mContext).load(item).asBitmap().into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<AnimationRect> animationRectArrayList = new ArrayList<>();
                ArrayList<String> largePics = new ArrayList<>();
                // The grid is taken as the image view's grandparent, so the item layout must keep
                // exactly one container between them.
                AdapterView<?> grid = (AdapterView<?>) ((View) imageView.getParent()).getParent();
                // 图片点击,使用动画
                for (int i = 0; i < urls.size(); i++) {
                    // AnimationRect为用于动画计算的图片坐标及宽高信息对象
                    View tile = grid.getChildAt(i - grid.getFirstVisiblePosition());
                    // Only visible rows exist as grid children, at index = adapter position minus
                    // first visible position. With first visible 4, URL 6 maps to child 2, while
                    // URL 1 gives -3; getChildAt returns null there, so off-screen tiles pass a
                    // null image view.
                    AnimationRect animationRect = AnimationRect.buildFromImageView(context,
                            tile == null ? null : (ImageView) tile.findViewById(R.id.iv_image));
                    // Rects and URLs are added in step, so index i in both lists refers to the
                    // same picture. The tapped position then selects the gallery's starting page.
                    animationRectArrayList.add(animationRect);
                    // 图片地址
                    largePics.add(urls.get(i));
                }
                // 跳转到动画预览页面
                Intent intent = GalleryAnimationActivity.newIntent(context, largePics, animationRectArrayList, position);
                context.startActivity(intent);
            }
        });
    }
}
