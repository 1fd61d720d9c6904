/*
 * Stand-in for the Spotify Android player SDK's Metadata, which is not served.
 */
package com.spotify.sdk.android.player;

public final class Metadata {
    /** Null while nothing is playing. */
    public Track currentTrack;

    public static final class Track {
        public long durationMs;
    }
}
