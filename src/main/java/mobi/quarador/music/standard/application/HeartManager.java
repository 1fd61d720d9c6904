/*
 * Holds a heart count as a double and persists it as raw long bits under one key. It pushes the
 * whole-number text to Session.stateLive on load, on every set and on refresh. load must run
 * before setHearts, because load opens the preferences.
 */
package mobi.quarador.music.standard.application;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.quarador.music.escapexAPI.EscapeXApi;
import mobi.quarador.music.standard.util.ForegroundTracker;

/**
 * Keeps the user's heart balance, stored in preferences, and publishes it to the session.
 */
public final class HeartManager {
    private static final String PREF_HEARTS = "hearts";
    private final Session session;
    private SharedPreferences preferences;
    private double hearts;

    HeartManager(Session session) {
        this.session = session;
    }

    void load(Context context) {
        preferences = context.getSharedPreferences("heart", Context.MODE_PRIVATE);
        // Storing doubleToLongBits lets a double fit getLong; a missing key reads as bits 0, which
        // decode to 0.0.
        hearts = Double.longBitsToDouble(preferences.getLong(PREF_HEARTS, 0L));
        publish();
    }

    public double getHearts() {
        return hearts;
    }

    public void setHearts(double hearts) {
        this.hearts = hearts;
        preferences.edit().putLong(PREF_HEARTS, Double.doubleToLongBits(hearts)).apply();
        publish();
    }

    public void updateHeart(int hearts) {
        // The int widens to a double; this path differs from setHearts only in its parameter type.
        setHearts(hearts);
    }

    /** Shows the stored balance, and asks the server for it while a screen is in front. */
    public void refresh() {
        publish();
        if (ForegroundTracker.instance.isForeground()) {
            // The query runs only while the tracker reports a screen in front.
            EscapeXApi.queryAccount(null);
        }
    }

    private void publish() {
        // The cast truncates toward zero, so 12.9 shows as "12"; postValue may be called off the
        // main thread, and observers get the value later.
        session.stateLive.postValue(String.valueOf((long) hearts));
    }
}
