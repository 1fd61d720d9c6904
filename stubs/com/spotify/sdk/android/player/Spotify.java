/*
 * Stand-in for the Spotify Android player SDK's Spotify, which is not served. The stand-in makes
 * no players (no token is ever issued), so there is none to destroy.
 */
package com.spotify.sdk.android.player;

public final class Spotify {

    private Spotify() {
    }

    public static void destroyPlayer(Object owner) {
    }
}
