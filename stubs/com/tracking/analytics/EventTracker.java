/*
 * Stand-in for the com.tracking analytics SDK's event tracker, which is not served. Tracked
 * events are logged and kept in memory, newest last; nothing is sent anywhere.
 */
package com.tracking.analytics;

import android.util.Log;

import com.tracking.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventTracker {
    public final List<String> events = new ArrayList<>();

    public void track(String event) {
        track(event, new Property());
    }

    public void track(String event, Property property) {
        Log.d("EventTracker", event + " " + property);
        events.add(event);
    }

    public void trackEvent(String event, Property property) {
        track(event, property);
    }

    /** An event whose properties come as a map. */
    public void track(String event, Map<String, Object> properties) {
        Property property = new Property();
        if (properties != null) {
            property.values.putAll(properties);
        }
        track(event, property);
    }

    /** An event without properties. */
    public void trackEvent(String event) {
        track(event);
    }

    public void trackProperty(String event, Property property) {
        track(event, property);
    }

    /** An event whose properties come as a map, as the boost menus hand them over. */
    public void trackParams(String event, Map<String, Object> params) {
        track(event, params);
    }

    /** Sends the events tracked so far at once instead of in the next batch. */
    public void flush() {
        Log.d("EventTracker", "flushed");
    }

    /** Starts a new tracking session, as after a sign-in. */
    public void startSession() {
        Log.d("EventTracker", "session started");
    }

    /** Sends the session's user attributes after the profile changed. */
    public void updateUserProperties() {
        Log.d("EventTracker", "user properties updated");
    }

    /** Sends the session's user attributes again after they changed. */
    public void refreshUserProperties() {
        Log.d("EventTracker", "user properties refreshed");
    }

    /** An event logged outside the current session (outOfSession), as the push services log. */
    public void logEvent(String event, Property property, boolean outOfSession) {
        track(event, property);
    }
}
