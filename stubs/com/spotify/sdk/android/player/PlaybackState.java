/*
 * Stand-in for the Spotify Android player SDK's PlaybackState, which is not served.
 */
package com.spotify.sdk.android.player;

public final class PlaybackState {
    public long positionMs;
}
