/*
 * Adds only a column count to the base adapter. The page reads it through getNumColumns when it
 * builds the grid, and everything else about the buttons comes from the base.
 */
package com.garmenia.reader.utils.onekeyshare.themes.classic.land;

import com.garmenia.reader.utils.onekeyshare.themes.classic.PlatformPage;
import com.garmenia.reader.utils.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** Landscape platform buttons: the wide screen fits six in a row. */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

    public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> platforms) {
        super(page, platforms);
    }

    @Override
    public int getNumColumns() {
        return 6;
    }
}
