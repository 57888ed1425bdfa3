/*
 * A SwipeRefreshLayout with no added behaviour. The two constructors cover building in code and
 * inflating from XML, so refresh listening and the indicator all come from the parent class.
 */
package com.garmenia.reader.abase.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container of the list pages (id refreshLayout in their layouts). Loading more
 * is done by the AutoLoadListView inside it.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
