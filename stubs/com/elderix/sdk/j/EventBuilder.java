/*
 * Stand-in for the ad SDK's EventBuilder, which is not served.
 */
package com.elderix.sdk.j;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Builds one tracking event as JSON.
 */
public final class EventBuilder {
    public final JSONObject json = new JSONObject();

    EventBuilder(AdEventType type, EventSource source) throws JSONException {
        json.put("event", type.name());
        json.put("source", source.name());
    }

    public EventBuilder a(EventField field, Object value) throws JSONException {
        json.put(EventField.a(field), value);
        return this;
    }

    /** Copies every field of props into the event. */
    public EventBuilder a(JSONObject props) throws JSONException {
        Iterator<String> keys = props.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            json.put(key, props.get(key));
        }
        return this;
    }
}
