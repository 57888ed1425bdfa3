/* Stand-in for the private base library's fragment-host base class: an AppCompatActivity that
 * registers itself with BaseApplication's activity list. */
package com.and.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.and.base.util.systembartint.SystemBarTintManager;

public class BaseFragmentActivity extends AppCompatActivity {

    private SystemBarTintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().addActivity(this);
        }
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
