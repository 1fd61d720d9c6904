package mobi.quarador.music.standard.application;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.tracking.analytics.EventTracker;

import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.standard.util.ForegroundTracker;

/**
 * The application. It creates the app's singletons once, when the app starts, and holds the
 * state the screens share.
 */
public class SysApplication extends Application {
    private static SysApplication instance;

    public static boolean isLogin;
    public static long userId;
    public static String shortPackageName;

    /** Header screens, from their onCreate to their onDestroy. */
    public final List<Activity> listeners = new ArrayList<>();
    public final Session session = new Session();
    public final HeartManager heartManager = new HeartManager(session);
    /** The header shows the balance; each start or stop of a header screen refreshes it. */
    public final HeartManager refresher = heartManager;
    public final EventTracker analytics = new EventTracker();
    public Activity currentActivity;
    public Boolean showActionDot;

    public static SysApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String packageName = getPackageName();
        shortPackageName = packageName.substring(packageName.lastIndexOf('.') + 1);
        ForegroundTracker.instance = new ForegroundTracker();
        heartManager.load(this);
    }

    public void register(Activity activity) {
        listeners.add(activity);
    }

    /** The cover sits over the header until a panel such as the sticker panel needs it. */
    public void setupCoverLayout(View coverLayout) {
        coverLayout.setVisibility(View.GONE);
    }
}
