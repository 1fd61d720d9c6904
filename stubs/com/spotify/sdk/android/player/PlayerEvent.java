/*
 * Stand-in for the Spotify Android player SDK's PlayerEvent, which is not served.
 */
package com.spotify.sdk.android.player;

public enum PlayerEvent {
    kSpPlaybackNotifyPlay,
    kSpPlaybackNotifyPause,
    kSpPlaybackNotifyTrackDelivered
}
