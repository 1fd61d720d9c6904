/*
 * Stand-in for the Facebook SDK's GraphRequest, which is not served and needs a Facebook account.
 * Only the /me request is made; it is answered here, without network, from the token's local
 * identity (see LoginManager), with the fields asked for in "fields" (default "id,name").
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
            GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The answer reaches the callback later on the main thread, as the real request's does.
     */
    public void executeAsync() {
        // Returns nothing, where the SDK's executeAsync returns a GraphRequestAsyncTask for the
        // running call.
        new Handler(Looper.getMainLooper()).post(() -> {
            final JSONObject me = readMe();
            callback.onCompleted(me, new GraphResponse(me));
        });
    }

    /**
     * Null without a live token, as the real Graph API refuses such a request. Fields it does not
     * know are left out.
     */
    private JSONObject readMe() {
        if (accessToken == null || accessToken.isExpired()) {
            return null;
        }
        final String userId = accessToken.getUserId();
        final JSONObject me = new JSONObject();
        try {
            // Each value is fixed or built from the token's user id, not read from any account's
            // profile as the Graph API does.
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", userId);
                        break;
                    case "name":
                        me.put("name", "Local User");
                        break;
                    case "first_name":
                        me.put("first_name", "Local");
                        break;
                    case "last_name":
                        me.put("last_name", "User");
                        break;
                    case "email":
                        me.put("email", userId + "@example.com");
                        break;
                    case "link":
                        me.put("link", "https://www.facebook.com/" + userId);
                        break;
                    case "token_for_business":
                        me.put("token_for_business", "tfb-" + userId);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
