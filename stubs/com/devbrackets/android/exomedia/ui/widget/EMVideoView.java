/*
 * Stand-in for ExoMedia's EMVideoView (not served; it plays through ExoPlayer, which cannot
 * decode or render video here). No frames are shown: a set URI counts as prepared once the main
 * thread comes round to it, or fails with an error when it is empty; start and pause only change
 * the playing state.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class EMVideoView extends RelativeLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Uri videoUri;
    private boolean playing;
    private OnPreparedListener onPreparedListener;
    /**
     * Stored but never called, so playback never completes, unlike ExoMedia, which calls it when
     * the media ends.
     */
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public EMVideoView(Context context) {
        super(context);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        playing = false;
        handler.post(() -> {
            if (uri != videoUri) {
                return;
            }
            if (uri == null || TextUtils.isEmpty(uri.toString())) {
                if (onErrorListener != null) {
                    onErrorListener.onError(new IllegalArgumentException("No video URI"));
                }
            } else if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
        });
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void start() {
        playing = videoUri != null;
    }

    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
