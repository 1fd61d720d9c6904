/*
 * Stand-in for the com.tracking analytics SDK's event tracker, which is not served. Tracked
 * events are logged and kept in memory, newest last; nothing is sent anywhere.
 */
package com.tracking.analytics;

import android.util.Log;

import com.tracking.Property;

import java.util.ArrayList;
import java.util.List;

public class EventTracker {
    public final List<String> events = new ArrayList<>();

    public void track(String event) {
        track(event, new Property());
    }

    public void track(String event, Property property) {
        Log.d("EventTracker", event + " " + property);
        events.add(event);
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
}
