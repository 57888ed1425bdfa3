/* Stand-in for the private base library's activity base class: an AppCompatActivity (through
 * BaseFragmentActivity, which registers it with BaseApplication's activity list) that routes
 * clicks to click(View) and shows toasts. */
package com.and.base;

import android.view.View;

import com.and.base.util.ToastUtil;

public abstract class BaseActivity extends BaseFragmentActivity implements View.OnClickListener {

    protected String TAG = getClass().getSimpleName();

    private boolean swipeBackEnable = false;

    /**
     * Subclasses call initTitleView() and initView() themselves after setContentView; onCreate
     * here does not, since the views do not exist yet at that point.
     */
    protected abstract void initView();

    protected abstract void initTitleView();

    protected abstract void click(View v);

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
}
