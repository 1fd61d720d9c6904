/*
 * Stand-in for the Facebook login SDK's AccessTokenTracker, which is not served. A tracker
 * starts tracking when built and hears every change of the current AccessToken.
 */
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {

    /**
     * The SDK's stopTracking can unregister a tracker; nothing ever leaves this list.
     */
    private static final List<AccessTokenTracker> trackers = new CopyOnWriteArrayList<>();

    public AccessTokenTracker() {
        trackers.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
            AccessToken currentAccessToken);

    static void currentAccessTokenChanged(AccessToken oldAccessToken,
            AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
