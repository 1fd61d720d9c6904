/*
 * Stand-in for the ad SDK's EventTracker, which is not served.
 */
package com.elderix.sdk.j;

import com.intowow.sdk.InternalRequestInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the SDK's tracking events and the request records of each placement.
 */
public final class EventTracker {
    /** Video views shorter than this (ms) are not reported. */
    public int b = 0;
    public final Map<String, PlacementRecord> h_3 = new HashMap<>();
    public final List<JSONObject> events = new ArrayList<>();
    private int recordUpdates;

    public EventBuilder a(AdEventType type, EventSource source) throws JSONException {
        return new EventBuilder(type, source);
    }

    public synchronized void a(EventBuilder builder) {
        events.add(builder.json);
    }

    /** Adds the request's placement and cue point to the event. */
    public static void a(EventBuilder builder, InternalRequestInfo requestInfo) throws JSONException {
        if (requestInfo != null) {
            builder.a(EventField.PLACEMENT, requestInfo.placement);
            builder.json.put("cue_point_time", requestInfo.getCuePointTime());
        }
    }

    /** Notes that a placement record changed. */
    public synchronized void a() {
        recordUpdates++;
    }

    /** Reports the placement records as one event once they have changed. */
    public synchronized void b() {
        if (recordUpdates == 0) {
            return;
        }
        recordUpdates = 0;
        JSONObject event = new JSONObject();
        try {
            event.put("event", "REQUEST_SUMMARY");
            for (Map.Entry<String, PlacementRecord> entry : h_3.entrySet()) {
                event.put(entry.getKey(), entry.getValue().d);
            }
        } catch (JSONException e) {
            return;
        }
        events.add(event);
    }
}
