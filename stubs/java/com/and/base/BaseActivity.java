/* Stand-in for the private base library's activity base class: an AppCompatActivity that routes
 * clicks to click(View), shows toasts and registers itself with BaseApplication's activity list. */
package com.and.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.and.base.util.ToastUtil;
import com.and.base.util.systembartint.SystemBarTintManager;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected String TAG = getClass().getSimpleName();

    private boolean swipeBackEnable = false;
    private SystemBarTintManager tintManager;

    /**
     * Subclasses call initTitleView() and initView() themselves after setContentView; onCreate
     * here does not, since the views do not exist yet at that point.
     */
    protected abstract void initView();

    protected abstract void initTitleView();

    protected abstract void click(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().addActivity(this);
        }
    }

    @Override
    public void onClick(View v) {
        click(v);
    }

    protected void showToast(String msg) {
        ToastUtil.toasts(this, msg);
    }

    protected void showToast(int resId) {
        ToastUtil.toasts(this, resId);
    }

    /**
     * Only records the wish: no swipe-to-close gesture is attached.
     */
    protected void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    /**
     * Turns the status bar tint view on or off (it only shows on API 19+ with a translucent
     * status bar).
     */
    protected void setStatusBarTintEnabled(boolean enabled) {
        if (tintManager == null) {
            if (!enabled) {
                return;
            }
            tintManager = new SystemBarTintManager(this);
        }
        tintManager.setStatusBarTintEnabled(enabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().removeActivity(this);
        }
    }
}
