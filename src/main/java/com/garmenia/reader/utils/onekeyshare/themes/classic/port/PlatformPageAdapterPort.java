/*
 * Differs from the landscape adapter only in the column count that the page reads when it sets up
 * the GridView; button building and tap handling are inherited.
 */
package com.garmenia.reader.utils.onekeyshare.themes.classic.port;

import com.garmenia.reader.utils.onekeyshare.themes.classic.PlatformPage;
import com.garmenia.reader.utils.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** Portrait platform buttons: three in a row. */
public class PlatformPageAdapterPort extends PlatformPageAdapter {

    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> platforms) {
        super(page, platforms);
    }

    @Override
    public int getNumColumns() {
        return 3;
    }
}
