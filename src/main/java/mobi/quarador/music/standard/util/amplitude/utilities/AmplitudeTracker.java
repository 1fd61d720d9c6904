/*
 * Holds the app's analytics data in memory and hands it to the log. Static methods keep user
 * properties and pending events, guarded by the class lock, while the instance builds one event's
 * properties at a time for send. flushEvents empties the event list, but flushUserProperties keeps
 * the properties.
 */
package mobi.quarador.music.standard.util.amplitude.utilities;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.standard.model.FeedPostItem;

/**
 * The app's usage counters and user properties, kept for the analytics session. Counters are
 * user properties that hold a number.
 */
public final class AmplitudeTracker {
    private static final String TAG = "AmplitudeTracker";
    private static final AmplitudeTracker instance = new AmplitudeTracker();
    /**
     * User properties are held as text, and counters are stored as the decimal string of a long.
     */
    static final Map<String, String> userProperties = new HashMap<>();
    static final List<String> pendingEvents = new ArrayList<>();

    /** The properties of the next send(), in the order they were set. */
    private final Map<String, String> eventProperties = new LinkedHashMap<>();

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
        // An absent counter becomes "1", and "4" becomes "5". A non-numeric value set through
        // setValue makes parseLong throw here.
        setValue(name, String.valueOf(value == null ? 1L : Long.parseLong(value) + 1L));
    }

    /** Keeps an event until the next flushEvents. */
    public static synchronized void logEvent(String name) {
        pendingEvents.add(name);
    }

    /** Keeps an event with its one value ("name:value") until the next flushEvents. */
    public static synchronized void logEvent(String name, String value) {
        pendingEvents.add(name + ":" + value);
    }

    /** Hands the kept events over (to the log) and forgets them. */
    public static synchronized void flushEvents() {
        for (String event : pendingEvents) {
            Log.d(TAG, event);
        }
        // The list is cleared only after every event has been logged.
        pendingEvents.clear();
    }

    /** Hands the user properties over (to the log); they stay set. */
    public static synchronized void flushUserProperties() {
        Log.d(TAG, "user properties " + userProperties);
    }

    /**
     * Logged at once and never added to the pending list.
     */
    public static void logHeaderTap() {
        Log.d(TAG, "HeaderTap");
    }

    public static void logPageSelected() {
        Log.d(TAG, "PageSelected");
    }

    /** Names the event the next send() reports, as its "event" property. */
    public synchronized void setEventName(String name) {
        // "event" is an ordinary key in the same map, so a later setProperty("event", ...)
        // replaces the name.
        eventProperties.put("event", name);
    }

    /** Sets a property for the next send(). */
    public synchronized void setProperty(String name, String value) {
        eventProperties.put(name, value);
    }

    /** Hands the properties set since the last send over (to the log) and forgets them. */
    public synchronized void send() {
        Log.d(TAG, "send " + eventProperties);
        // Cleared after logging, so each send starts from no properties.
        eventProperties.clear();
    }

    /** Keeps an event until the next flushEvents. */
    public void trackEvent(String name) {
        // Goes into the shared static event list, not into this instance's properties.
        logEvent(name);
    }

    /** The post's type as events name it: "photo", "video" or "live". */
    public String getPostTypeLabel(FeedPostItem post) {
        return post.getPostTypeName();
    }
}
