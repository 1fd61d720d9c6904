/*
 * Stand-in for the Spotify Android player SDK's Player, which is not served: its callbacks.
 */
package com.spotify.sdk.android.player;

public interface Player {

    interface NotificationCallback {
        void onPlaybackEvent(PlayerEvent event);

        void onPlaybackError(Error error);
    }

    interface OperationCallback {
        void onSuccess();

        void onError(Error error);
    }
}
