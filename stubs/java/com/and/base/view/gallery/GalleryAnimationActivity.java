/* Stand-in for the private base library's full-screen picture viewer: a pager of pictures on a
 * black background, starting at the given position, that grows the first picture out of its
 * thumbnail and closes on a tap. Views are built in code. */
package com.and.base.view.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GalleryAnimationActivity extends Activity {

    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_RECTS = "rects";
    private static final String EXTRA_POSITION = "position";

    private ArrayList<String> urls;
    private ArrayList<AnimationRect> rects;
    private TextView indicator;

    public static Intent newIntent(Context context, ArrayList<String> urls,
                                   ArrayList<AnimationRect> rects, int initPosition) {
        Intent intent = new Intent(context, GalleryAnimationActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        intent.putParcelableArrayListExtra(EXTRA_RECTS, rects);
        intent.putExtra(EXTRA_POSITION, initPosition);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        rects = getIntent().getParcelableArrayListExtra(EXTRA_RECTS);
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (position < 0 || position >= urls.size()) {
            position = 0;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PicturePagerAdapter());
        pager.setCurrentItem(position);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        int margin = (int) (24 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = margin;
        root.addView(indicator, indicatorParams);
        updateIndicator(position);

        setContentView(root);
        if (savedInstanceState == null) {
            growFromThumbnail(pager, position);
        }
    }

    private void updateIndicator(int position) {
        indicator.setVisibility(urls.size() > 1 ? View.VISIBLE : View.GONE);
        indicator.setText((position + 1) + "/" + urls.size());
    }

    /** Scales the pager from the thumbnail's on-screen bounds up to full screen. */
    private void growFromThumbnail(final View pager, int position) {
        if (rects == null || position >= rects.size() || rects.get(position) == null) {
            return;
        }
        final Rect from = rects.get(position).imageViewEntireRect;
        if (from == null || from.isEmpty()) {
            return;
        }
        pager.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                pager.getLocationOnScreen(location);
                if (pager.getWidth() == 0 || pager.getHeight() == 0) {
                    return;
                }
                pager.setPivotX(0);
                pager.setPivotY(0);
                pager.setScaleX((float) from.width() / pager.getWidth());
                pager.setScaleY((float) from.height() / pager.getHeight());
                pager.setTranslationX(from.left - location[0]);
                pager.setTranslationY(from.top - location[1]);
                pager.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0)
                        .setDuration(250).start();
            }
        });
    }

    private class PicturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(GalleryAnimationActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            String url = urls.get(position);
            if (url != null && url.startsWith("/")) {
                url = "file://" + url;
            }
            ImageLoader.getInstance().displayImage(url, imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
