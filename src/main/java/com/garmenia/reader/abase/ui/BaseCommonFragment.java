/*
 * Subclasses provide the layout, the view setup and the click handling. onCreateView builds and
 * caches the root view, and onClick routes every click to click(), so a subclass registers the
 * fragment itself as listener on its views. Loading dialog calls are posted to a main-thread
 * Handler, so show and dismiss run on the UI thread in the order they were called.
 */
package com.garmenia.reader.abase.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.and.base.view.TitleBarView;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.utils.DialogUtil;

/**
 * Base fragment. The layout of getLayoutId() is inflated once per instance, optionally under a
 * TitleBarView as BaseCommonAcitivty does, and initView() runs once on that first inflation; a
 * re-created view (back stack, pager) returns the same baseView without another initView().
 */
public abstract class BaseCommonFragment extends Fragment implements View.OnClickListener {

    /**
     * The cached root, returned on every onCreateView. It outlives view destruction, so before it
     * is reused it has to be detached from any old parent.
     */
    protected View baseView;
    protected Context context;
    protected TitleBarView titleBarView;
    /**
     * Created by the first showLoadingDialog and reused after that; the msg of later calls is
     * ignored.
     */
    private Dialog loadingDialog;
    /**
     * Bound to the main looper when the fragment is constructed, so posting to it works from any
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken from getActivity(), so context is the host activity, and it is null until onAttach
        // runs.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (baseView == null) {
            if (showTitleBar()) {
                // Inflated with a null parent, so its root layout params are ignored; addView
                // below gives it the vertical LinearLayout defaults of full width and wrapped
                // height.
                View titleLayout = inflater.inflate(R.layout.abase_titlebar, null);
                // Precondition: abase_titlebar must contain a TitleBarView with id titleBar.
                titleBarView = (TitleBarView) titleLayout.findViewById(R.id.titleBar);
                titleBarView.getCenterTitle().setTextColor(getResources().getColor(R.color.colorPrimary));
                titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back arrow finishes the whole host activity, not just this fragment.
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
                // The page gets MATCH_PARENT params, so it fills the height the title bar leaves.
                ll_container.addView(inflater.inflate(getLayoutId(), null), params);
                baseView = ll_container;
            } else {
                // Inflated against container so it gets the right layout params, but not attached;
                // the fragment manager attaches the returned view.
                baseView = inflater.inflate(getLayoutId(), container, false);
            }
            // Runs only on the first inflation. Subclasses find their views here and must not
            // expect it to run again when the view is re-created.
            initView();
        } else if (baseView.getParent() != null) {
            ((ViewGroup) baseView.getParent()).removeView(baseView);
        }
        // A reused baseView still attached to an old container is detached first; returning it
        // still attached would make adding it to the new container throw, because a child can have
        // only one parent.
        return baseView;
    }

    @Override
    public void onClick(View v) {
        // Every click on a view that uses this fragment as listener is forwarded to click().
        click(v);
    }

    protected abstract void click(View view);

    protected abstract int getLayoutId();

    protected abstract void initView();

    /**
     * Override to return true to wrap the layout under the title bar; it is checked only on the
     * first inflation.
     */
    protected boolean showTitleBar() {
        return false;
    }

    /**
     * Posted to the main thread so workers and SDK callbacks can call it. The dialog is created
     * once, with the first msg, like BaseCommonAcitivty.
     */
    protected void showLoadingDialog(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The post can run after the fragment is detached, and then there is no activity
                // to build or show the dialog on.
                if (getActivity() == null) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = DialogUtil.getCenterProgressDialog(getActivity(), msg, true);
                }
                // Repeated calls do not stack dialogs; an open one is left as it is.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Can be called from any thread. Does nothing if no dialog was ever created.
     */
    protected void dismissLoadingDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted like show, so a show followed by a dismiss runs in that order even when
                // both come from a worker thread.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
