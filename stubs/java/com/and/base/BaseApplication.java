/* Stand-in for the private base library's application class: keeps the application instance and
 * the list of live activities, and initialises Universal-Image-Loader. */
package com.and.base;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends Application {

    public static BaseApplication application;

    protected String TAG = getClass().getSimpleName();

    /** Live activities, in creation order. Fed by BaseActivity and BaseFragmentActivity. */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static BaseApplication getInstance() {
        return application;
    }

    /**
     * Colour resource id used as the window background of the base activities.
     */
    public abstract int getBackgroundColor();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // The app displays images through ImageLoader everywhere but never configures it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    public void addActivity(Activity activity) {
        synchronized (activities) {
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /**
     * Finishes every live activity.
     */
    public void finishAllActis() {
        List<Activity> copy;
        synchronized (activities) {
            copy = new ArrayList<Activity>(activities);
            activities.clear();
        }
        for (Activity activity : copy) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every activity and ends the process.
     */
    public void quitApp() {
        finishAllActis();
        exitProcess();
    }

    /**
     * The last step of quitApp. Kills the own process only (no System.exit), so under Robolectric,
     * where killProcess is recorded rather than done, the test JVM keeps running.
     */
    protected void exitProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
