/*
 * Pauses the shared ImageLoader while a RecyclerView scrolls and resumes it when scrolling stops.
 * The two constructor flags choose whether the drag and settle states pause loading. When a flag
 * is false, that state resumes loading instead.
 */
package com.garmenia.reader.abase.views.recycler;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 根据RecyclerView的滚动状态暂停或恢复图片加载
 */
public class OnPauseScrollListener extends RecyclerView.OnScrollListener {

    private ImageLoader imageLoader;
    private boolean pauseDragging;
    private boolean pauseSetting;

    public  OnPauseScrollListener(boolean pauseDragging, boolean pauseSetting) {
        this.pauseDragging = pauseDragging;
        this.pauseSetting = pauseSetting;
        imageLoader = ImageLoader.getInstance();
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState){
            // Idle resumes loading whatever the flags are.
            case RecyclerView.SCROLL_STATE_IDLE:
                imageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if(pauseDragging){
                    imageLoader.pause();
                }else{
                    imageLoader.resume();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if(pauseSetting){
                    imageLoader.pause();
                }else{
                    imageLoader.resume();
                }
                break;
        }
    }
}
