/*
 * Stand-in for ExoMedia (not served; it plays through ExoPlayer, which cannot render here).
 */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
