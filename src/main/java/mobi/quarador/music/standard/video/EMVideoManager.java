/*
 * Holds, in one lazily created instance, two shared video views built on the application context
 * so they outlive any screen. getVideoView hands out the per-post view and resets its prepared and
 * started state when the post changes. pauseVideo acts only after onVideoStarted has been called.
 * The comment-screen view is separate: setupPlayer must run before startPlayback, pause or
 * stopPlayback, which do nothing while that view is null.
 */
package mobi.quarador.music.standard.video;

import mobi.quarador.music.standard.application.SysApplication;
import android.app.Activity;

/**
 * The one video view the screens share, and the post it plays. A screen moves the view into its
 * own layout.
 */
public final class EMVideoManager {
    private static EMVideoManager instance;

    public EscapeVideoView currentVideoView;
    /** The post whose video the view plays. */
    public VideoEntry videoInfo;
    private long currentPostId;
    private boolean prepared;
    private boolean started;

    private EMVideoManager() {
    }

    /**
     * Synchronized so that first calls from two threads cannot create two instances.
     */
    public static synchronized EMVideoManager getInstance() {
        if (instance == null) {
            instance = new EMVideoManager();
        }
        return instance;
    }

    /**
     * The shared view, made on first use. Asked for another post, it stops what it played and
     * starts unprepared.
     */
    public EscapeVideoView getVideoView(long postId) {
        if (currentVideoView == null) {
            currentVideoView = new EscapeVideoView(SysApplication.getInstance());
        } else if (postId != currentPostId) {
            currentVideoView.stopPlayback();
        }
        // Runs for a newly made view too. Example: while showing post 7, a request for post 9
        // stops playback, records 9 and clears both flags; asking for 9 again keeps the state.
        if (postId != currentPostId) {
            currentPostId = postId;
            prepared = false;
            started = false;
        }
        return currentVideoView;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void onVideoStarted() {
        started = true;
    }

    /** Pauses the shared video if it has started playing. */
    public void pauseVideo() {
        if (currentVideoView != null && started) {
            currentVideoView.pause();
            // Cleared so a second pause does nothing until onVideoStarted is called again.
            started = false;
        }
    }

    // The comment screens' use of the shared video (FanFeedCommentActivity).
    /** The shared view the comment screens move into their layout. */
    public EscapeVideoView videoView;
    public final Controller controller = new Controller();
    public String thumbnail;
    public String currentUrl;
    public boolean isSmallVideo;
    public boolean isLandscape;
    public boolean isActive;
    public boolean commentPageActive;
    public Activity activity;
    private boolean fullscreen;
    private boolean controlsEnabled;
    private boolean muted;
    private boolean foreground;

    /** The playback controls over the video. */
    public static final class Controller {
        public void refresh() {
        }
    }

    public boolean isVerticalVideo() {
        // Uses the laid-out size, so it is false before the first layout, when both sizes are 0.
        return videoView != null && videoView.getHeight() > videoView.getWidth();
    }

    public boolean isCurrentUrl(String url) {
        // A null url never matches, even when currentUrl is null too.
        return url != null && url.equals(currentUrl);
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setControlsEnabled(boolean enabled) {
        controlsEnabled = enabled;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void startPlayback() {
        if (videoView != null) {
            videoView.start();
        }
    }

    public void stopPlayback() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    public void resume() {
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    /** The view is made on first use. */
    public void setupPlayer() {
        if (videoView == null) {
            videoView = new EscapeVideoView(SysApplication.getInstance());
        }
    }

    public void detachActivity(Activity activity) {
        // Only the registered activity can clear itself, so an older screen closing after a newer
        // one has registered does not wipe the newer one.
        if (this.activity == activity) {
            this.activity = null;
        }
    }
}
