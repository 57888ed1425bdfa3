/*
 * Backs the picker's GridView with the platform list given by the page. Each cell is a padded,
 * centred TextView showing the platform's name, and a tap calls the page's onPlatformClick with
 * that platform. Subclasses only supply getNumColumns.
 */
package com.garmenia.reader.utils.onekeyshare.themes.classic;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * The platform buttons of the picker, one per platform, labelled with its name; a tap hands the
 * platform to the page. Subclasses set how many fit in a row.
 */
public abstract class PlatformPageAdapter extends BaseAdapter {

    private final PlatformPage page;
    private final ArrayList<Object> platforms;

    public PlatformPageAdapter(PlatformPage page, ArrayList<Object> platforms) {
        this.page = page;
        this.platforms = platforms;
    }

    /** How many platform buttons sit in one row. */
    public abstract int getNumColumns();

    @Override
    public int getCount() {
        return platforms.size();
    }

    @Override
    public Object getItem(int position) {
        return platforms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused, but its padding, text and listener are all set again below,
        // so it never shows or sends a stale platform.
        TextView button = convertView != null ? (TextView) convertView : new TextView(page.getContext());
        final Platform platform = (Platform) platforms.get(position);
        // This converts 16 dp to pixels; for example, it gives 32 px at density 2.0, and the cast
        // truncates.
        int padding = (int) (16 * page.getContext().getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setGravity(Gravity.CENTER);
        button.setText(platform.getName());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.onPlatformClick(platform);
            }
        });
        return button;
    }
}
