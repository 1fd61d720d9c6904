/*
 * Stand-in for the Spotify Android player SDK's SpotifyPlayer, which is not served. Its account is
 * not premium: it never logs in, and every request to play a track fails with
 * kSpErrorNeedsPremium, so only previews can be heard. It sends no notifications, so it keeps no
 * callbacks.
 */
package com.spotify.sdk.android.player;

public class SpotifyPlayer implements Player {

    public boolean isLoggedIn() {
        return false;
    }

    /** The stand-in never shuts down. */
    public boolean isShutdown() {
        return false;
    }

    public void playUri(OperationCallback callback, String uri, int index, int positionMs) {
        callback.onError(Error.kSpErrorNeedsPremium);
    }

    public void pause(OperationCallback callback) {
        callback.onSuccess();
    }

    public void resume(OperationCallback callback) {
        callback.onError(Error.kSpErrorNeedsPremium);
    }

    public void seekToPosition(OperationCallback callback, int positionMs) {
        callback.onError(Error.kSpErrorNeedsPremium);
    }

    /** Nothing ever plays, so there is no current track. */
    public Metadata getMetadata() {
        return new Metadata();
    }

    public PlaybackState getPlaybackState() {
        // positionMs is always 0, unlike a real player's current position.
        return new PlaybackState();
    }

    public void removeConnectionStateCallback(ConnectionStateCallback callback) {
    }

    public void removeNotificationCallback(NotificationCallback callback) {
    }
}
