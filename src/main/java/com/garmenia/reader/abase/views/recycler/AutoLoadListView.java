/*
 * A ListView that asks its listener for more rows when scrolling stops with the last row in view,
 * and shows a footer row while loading. The private scroll listener records the first and last
 * visible positions in onScroll. It pauses the shared ImageLoader during flings, resumes it
 * otherwise, and calls loadMore when idle. isLoading blocks repeat triggers until the caller calls
 * setLoadComplete, which hides the footer again. Every scroll callback is also forwarded to the
 * listener given to setExternalListener, because this view takes its own OnScrollListener slot.
 */
package com.garmenia.reader.abase.views.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garmenia.reader.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用来给ListView添加加载更多的尾部
 */
public class AutoLoadListView extends ListView {

    private ImageLoader imageLoader;  // imageLoader 图片加载器
    private View footerView;  //  footerView 尾部布局
    private AutoLoadListener autoLoadListener; // autoLoadListener 加载更多的监听事件
    private boolean isLoading = false;  // isLoading 是否正在加载
    private AbsListView.OnScrollListener externalListener; // externalListener 外部滚动事件

    public AutoLoadListView(Context context) {
        super(context);
        init();
    }

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoLoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     *  初始化
     */
    private void init() {
        // In the layout editor no loader or footer is set up, and no scroll listener is attached.
        if (isInEditMode()) {
            return;
        }
        // 配置图片加载器
        imageLoader = ImageLoader.getInstance();
        // 设置滚动监听
        setOnScrollListener(onScrollListener);
        // 初始化尾部布局
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.load_more_footer, null);
        // 添加底部控件
        addFooterView(footerView);
        // 设置分割线
        setFooterDividersEnabled(false);
        // 加载完毕，隐藏尾部
        setLoadComplete();
    }


    /**
     *  实现AbsListView.OnScrollListener 接口
     */
    private OnScrollListener onScrollListener = new OnScrollListener() {

        // Positions saved by onScroll and read in onScrollStateChanged when the list comes to
        // rest.
        private int firstVisibleItem = 0;
        private int lastItemIndex = 0;

        /**
         * 当前listview可滚动的状态发生改变
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    imageLoader.resume();
                    // 如果是最后一个item,并且不在加载中
                    if (lastItemIndex == getAdapter().getCount() - 1 && !isLoading && firstVisibleItem != 0) {
                        // With no listener set, the stop is ignored and isLoading stays false, so
                        // the next stop checks again.
                        if (null != autoLoadListener) {
                            // 标记为正在加载
                            isLoading = true;
                            // 加载更多数据
                            showFooter();
                            // isLoading is set before loadMore, so a stop during the load cannot
                            // start a second one. Only setLoadComplete or setLoading(false) clears
                            // it.
                            autoLoadListener.loadMore();
                        }
                    }
                    break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    imageLoader.resume();
                    break;
                case OnScrollListener.SCROLL_STATE_FLING:
                    // Image loading is paused only during a fling; touch scrolling and idle both
                    // resume it.
                    imageLoader.pause();
                    break;
            }

            if (null != externalListener) {
                externalListener.onScrollStateChanged(view, scrollState);
            }


        }

        /**
         * 正在滚动的时候回调
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 算出最后可见Item的下标
            lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            // 记录最上层的Item下标
            this.firstVisibleItem = firstVisibleItem;
            if (null != externalListener) {
                externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    /**
     * 设置外部监听
     */
    public void setExternalListener(OnScrollListener externalListener) {
        this.externalListener = externalListener;
    }

    /**
     *  显示尾部控件
     */
    private void showFooter() {
        footerView.setVisibility(VISIBLE);
        footerView.setPadding(0, 0, 0, 0);
    }

    /**
     *  隐藏尾部控件
     */
    private void hideFooter() {
        footerView.setVisibility(GONE);
        // A negative top padding equal to the footer's height collapses its space, and showFooter
        // resets it to zero. On the first call from init the view has not been laid out, so
        // getHeight is 0.
        footerView.setPadding(0, -footerView.getHeight(), 0, 0);
    }

    /**
     *  加载完毕
     */
    public void setLoadComplete() {
        isLoading = false;
        hideFooter();
    }


    /**
     *  获取是否正在加载
     */
    public boolean isLoading() {
        return isLoading;
    }

    /**
     *  设置加载状态
     */
    public void setLoading(boolean isLoading) {
        // Changes the flag without showing or hiding the footer, unlike setLoadComplete.
        this.isLoading = isLoading;
    }

    /**
     *  获取加载监听
     */
    public AutoLoadListener getAutoLoadListener() {
        return autoLoadListener;
    }

    /**
     *  设置加载监听
     */
    public void setAutoLoadListener(AutoLoadListener autoLoadListener) {
        this.autoLoadListener = autoLoadListener;
    }

    /**
     * 自动加载监听器
     */
    public interface AutoLoadListener {
        void loadMore();
    }

}
