/*
 * Scroll listener for a grid RecyclerView that calls onLoadMore once the last item comes into
 * view, and pauses or resumes the shared ImageLoader by scroll state. Load detection keeps
 * isLoading and previousTotal across calls. After a trigger it waits until the item count grows
 * past the last recorded total, then arms again.
 */
package com.garmenia.reader.abase.views.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * GridLayout  LoadMore
 */
public abstract class GridRecycleViewLoadListener extends RecyclerView.OnScrollListener {

    private int previousTotal = 0;
    /**
     * Starting true makes the first onScrolled record the initial count in previousTotal before
     * any load can fire. An empty list has a count of 0, which is not above 0, so nothing fires
     * until items arrive.
     */
    private boolean isLoading = true;

    private GridLayoutManager gridLayoutManager;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    private ImageLoader imageLoader;
    private boolean pauseDragging;
    private boolean pauseSetting;

    public GridRecycleViewLoadListener(GridLayoutManager gridLayoutManager, boolean pauseDragging, boolean pauseSetting) {
        super();
        this.gridLayoutManager = gridLayoutManager;
        imageLoader = ImageLoader.getInstance();
        this.pauseDragging = pauseDragging;
        this.pauseSetting = pauseSetting;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState){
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

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        totalItemCount = gridLayoutManager.getItemCount();
        visibleItemCount = gridLayoutManager.getChildCount();
        firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
        Log.e("ScrollDebug", "totalItemCount-------"+totalItemCount);
        Log.e("ScrollDebug", "visibleItemCount------"+visibleItemCount);
        Log.e("ScrollDebug", "firstVisibleItem------"+firstVisibleItem);
        Log.e("ScrollDebug", "previousTotal------"+previousTotal);

        Log.e("ScrollDebug", "isLoading------"+isLoading);

        if(isLoading){
            // For example, previousTotal is 20 and a load appends 10, so the next scroll sees 30,
            // clears the flag and records 30. If a load adds nothing, the flag stays set and no
            // further load fires.
            if(totalItemCount > previousTotal){
                isLoading = false;
                previousTotal = totalItemCount;
            }
        }

        // Fires when the first visible position plus the number of attached children reaches the
        // total, for example first 12 with 8 children and 20 items.
        if(!isLoading && firstVisibleItem + visibleItemCount >=  totalItemCount){
            onLoadMore();
            isLoading = true;
        }
    }

    public abstract void onLoadMore();
}
