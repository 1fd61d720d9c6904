/*
 * Stand-in for the Spotify Android player SDK's Error, which is not served: the errors the app and
 * the stand-in player name.
 */
package com.spotify.sdk.android.player;

public enum Error {
    kSpErrorNotActiveDevice,
    kSpErrorNeedsPremium
}
