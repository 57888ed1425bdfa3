/*
 * show stores the context and builds the page in onCreate. onCreate lists every platform ShareSDK
 * knows, asks the subclass for an adapter, and shows it in a GridView inside a plain Dialog. When
 * the adapter reports a tap, onPlatformClick closes the dialog and passes the platform to the
 * theme to share. onPlatformClick needs onCreate to have run first, because the dialog is only
 * created there.
 */
package com.garmenia.reader.utils.onekeyshare.themes.classic;

import android.app.Dialog;
import android.content.Context;
import android.widget.GridView;

import com.garmenia.reader.utils.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;
import java.util.Arrays;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * The platform picker: a dialog with one button per share platform; picking one closes it and
 * shares to that platform. Subclasses choose the orientation and supply the adapter.
 */
public abstract class PlatformPage {

    private final OnekeyShareThemeImpl impl;
    private Context context;
    private Dialog dialog;

    public PlatformPage(OnekeyShareThemeImpl impl) {
        this.impl = impl;
    }

    public void show(Context context) {
        this.context = context;
        onCreate();
    }

    public void onCreate() {
        // The platforms are copied into a new ArrayList, so the adapter holds a list of its own.
        ArrayList<Object> platforms = new ArrayList<Object>(Arrays.asList(ShareSDK.getPlatformList()));
        PlatformPageAdapter adapter = newAdapter(platforms);
        GridView gridView = new GridView(context);
        // The column count comes from the subclass's adapter, which is how orientation changes the
        // layout.
        gridView.setNumColumns(adapter.getNumColumns());
        gridView.setAdapter(adapter);
        dialog = new Dialog(context);
        dialog.setTitle("分享到");
        dialog.setContentView(gridView);
        dialog.show();
    }

    protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> platforms);

    public Context getContext() {
        return context;
    }

    /** Called by the adapter when a platform is picked. */
    public void onPlatformClick(Platform platform) {
        dialog.dismiss();
        impl.share(platform);
    }

    // The theme picks the page for the orientation the screen already has, and the page is a
    // dialog over the calling screen, so these requests are already met and turn nothing.

    protected void requestPortraitOrientation() {
    }

    protected void requestLandscapeOrientation() {
    }
}
