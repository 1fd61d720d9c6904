package mobi.quarador.music.standard.util.amplitude.utilities;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's usage counters and user properties, kept for the analytics session. Counters are
 * user properties that hold a number.
 */
public final class AmplitudeTracker {
    private static final String TAG = "AmplitudeTracker";
    private static final AmplitudeTracker instance = new AmplitudeTracker();
    static final Map<String, String> userProperties = new HashMap<>();

    private AmplitudeTracker() {
    }

    public static AmplitudeTracker getInstance() {
        return instance;
    }

    public static synchronized void setValue(String name, String value) {
        userProperties.put(name, value);
    }

    public static void setUserProperty(String name, String value) {
        setValue(name, value);
    }

    public static synchronized void increment(String name) {
        String value = userProperties.get(name);
        setValue(name, String.valueOf(value == null ? 1L : Long.parseLong(value) + 1L));
    }

    public static void logHeaderTap() {
        Log.d(TAG, "HeaderTap");
    }

    public static void logPageSelected() {
        Log.d(TAG, "PageSelected");
    }
}
