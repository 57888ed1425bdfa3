package com.garmenia.reader.abase.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.and.base.view.TitleBarView;
import com.garmenia.reader.R;

/**
 * Base fragment for map pages: as BaseCommonFragment, but initView gets the saved state, which a
 * MapView needs in its onCreate. initView runs once per instance; a re-created view returns the
 * same baseView (and the same MapView).
 */
public abstract class BaseCommonMapFragment extends Fragment implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();
    protected View baseView;
    protected TitleBarView titleBarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (baseView == null) {
            if (showTitleBar()) {
                View titleLayout = inflater.inflate(R.layout.abase_titlebar, null);
                titleBarView = (TitleBarView) titleLayout.findViewById(R.id.titleBar);
                titleBarView.getCenterTitle().setTextColor(getResources().getColor(R.color.colorPrimary));
                titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        getActivity().finish();
                    }
                });
                LinearLayout ll_container = new LinearLayout(getActivity());
                ll_container.setBackgroundColor(getResources().getColor(R.color.white));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ll_container.setLayoutParams(params);
                ll_container.setOrientation(LinearLayout.VERTICAL);
                ll_container.addView(titleLayout);
                ll_container.addView(inflater.inflate(getLayoutId(), null), params);
                baseView = ll_container;
            } else {
                baseView = inflater.inflate(getLayoutId(), container, false);
            }
            initView(savedInstanceState);
        } else if (baseView.getParent() != null) {
            ((ViewGroup) baseView.getParent()).removeView(baseView);
        }
        return baseView;
    }

    @Override
    public void onClick(View v) {
        click(v);
    }

    protected abstract void click(View view);

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected boolean showTitleBar() {
        return false;
    }
}
