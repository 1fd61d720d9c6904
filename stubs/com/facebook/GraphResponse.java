/*
 * Stand-in for the Facebook SDK's GraphResponse, which is not served: the answer to a
 * GraphRequest.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * Has no getError, unlike the SDK's response.
 */
public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /** Null when the request failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
