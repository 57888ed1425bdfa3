/*
 * Captures the savedInstanceState passed to onCreateView before the base class calls initView(),
 * then hands it to initView(Bundle). initView() is final, so subclasses implement only the Bundle
 * variant.
 */
package com.garmenia.reader.abase.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment for map pages: as BaseCommonFragment, but initView gets the saved state, which a
 * MapView needs in its onCreate.
 */
public abstract class BaseCommonMapFragment extends BaseCommonFragment {

    /**
     * The subclass's simple name, computed per instance, for use as a log tag.
     */
    protected final String TAG = getClass().getSimpleName();
    private Bundle savedInstanceState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Has to be stored before the super call, because super calls initView() during the first
        // inflation.
        this.savedInstanceState = savedInstanceState;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected final void initView() {
        initView(savedInstanceState);
    }

    protected abstract void initView(Bundle savedInstanceState);
}
