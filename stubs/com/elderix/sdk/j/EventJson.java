/*
 * Stand-in for the ad SDK's event JSON readers, which is not served.
 */
package com.elderix.sdk.j;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the event properties a message carries: "props" for the ad network, "ad_props" for the
 * ad itself.
 */
public final class EventJson {
    private EventJson() {
    }

    /** The ad's properties of an ad event. */
    public static JSONObject a(Bundle data) throws JSONException {
        return read(data, "ad_props");
    }

    /** True when the message has no properties for the ad itself. */
    public static boolean b(Bundle data) {
        return !data.containsKey("ad_props");
    }

    /** The network's properties of an ad event. */
    public static JSONObject c(Bundle data) throws JSONException {
        return read(data, "props");
    }

    /** The ad's properties of a video view. */
    public static JSONObject d(Bundle data) throws JSONException {
        return read(data, "ad_props");
    }

    /** The network's properties of a video view. */
    public static JSONObject e(Bundle data) throws JSONException {
        return read(data, "props");
    }

    private static JSONObject read(Bundle data, String key) throws JSONException {
        String props = data.getString(key);
        return props == null ? new JSONObject() : new JSONObject(props);
    }
}
