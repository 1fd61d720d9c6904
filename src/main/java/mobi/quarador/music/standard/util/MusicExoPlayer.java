/*
 * Wraps one android.media.MediaPlayer behind a shared instance. toggleRelease is the command
 * entry: it starts a new player from sourceUrl through start, or it pauses, resumes or releases
 * the current one. playWhenReady records what the caller wants, so the asynchronous prepared
 * callback knows whether to begin. Completion and errors are passed on to playingListener. FadeOut
 * and FadeIn step the volume through setVolume on the main-thread handler, and each stops once
 * mediaPlayer no longer holds the song it began with.
 */
package mobi.quarador.music.standard.util;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

/**
 * The app's one audio player. It plays sourceUrl through android.media.MediaPlayer, one song at a
 * time, and tells playingListener when the song ends or fails.
 */
public final class MusicExoPlayer {
    /**
     * What MusicExoPlayer is playing: a song, or a Spotify preview, which fades in and out.
     */
    public enum PlayingType {
        NONE,
        SPOTIFY_PREVIEW
    }

    public static final MusicExoPlayer instance = new MusicExoPlayer();

    /** What the next start plays: a URL or a file URI. */
    public String sourceUrl;
    public PlayingType playingType = PlayingType.NONE;
    /** The current song's player, or null when none is loaded. */
    public MediaPlayerHolder mediaPlayer;
    /** Runs the fades, on the main thread. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PlaybackListener playingListener;
    /** Whether the song plays as soon as it can: true while playing or preparing to play. */
    private boolean playWhenReady;
    private float volume = 1f;

    private MusicExoPlayer() {
    }

    public boolean isPlaying() {
        // Reports intent, not sound: this is true while still preparing, and false after
        // completion even though the player stays loaded.
        return mediaPlayer != null && playWhenReady;
    }

    /**
     * Plays or pauses. With release, a playing song is released rather than paused, and otherwise
     * sourceUrl starts anew. Without it, the loaded song is paused or resumed, and with none loaded
     * sourceUrl starts.
     */
    public void toggleRelease(boolean release) {
        if (isPlaying()) {
            if (release) {
                release();
            } else {
                playWhenReady = false;
                // An unprepared player cannot be paused. Clearing playWhenReady alone is enough,
                // because it keeps the prepared listener from starting the song.
                if (mediaPlayer.prepared) {
                    mediaPlayer.player.pause();
                }
            }
        } else if (release || mediaPlayer == null) {
            start();
        } else {
            playWhenReady = true;
            // Before preparation, setting playWhenReady is enough, since the prepared listener
            // will start the song. After completion, MediaPlayer.start plays the song again from
            // its beginning.
            if (mediaPlayer.prepared) {
                mediaPlayer.player.start();
            }
        }
    }

    /** Loads sourceUrl at full volume and plays it once prepared. */
    private void start() {
        // Frees any previous player first, so only one song ever holds audio resources.
        release();
        MediaPlayer player = new MediaPlayer();
        MediaPlayerHolder holder = new MediaPlayerHolder(player);
        // Set before the listeners are attached, so they and any fade see the new holder; a fade
        // begun on the old song stops at its next step.
        mediaPlayer = holder;
        playWhenReady = true;
        // Resets any volume a fade left lowered and applies it to the new player.
        setVolume(1f);
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnPreparedListener(mp -> {
            // playWhenReady is read at the moment preparation ends, so a pause issued while
            // loading keeps the song from starting.
            holder.prepared = true;
            if (playWhenReady) {
                mp.start();
            }
        });
        player.setOnCompletionListener(mp -> {
            // The holder stays loaded after the end, so isPlaying turns false while
            // toggleRelease(false) can still replay the song.
            playWhenReady = false;
            if (playingListener != null) {
                playingListener.onStateChanged(PlaybackListener.STATE_ENDED);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e("MusicExoPlayer", "error " + what + "/" + extra + " - " + sourceUrl);
            fail();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(sourceUrl);
            // Preparation runs asynchronously; from here the prepared or error listener takes
            // over.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e("MusicExoPlayer", "cannot load " + sourceUrl + ": " + e);
            // Told after the caller's command has finished, as a player error would be.
            handler.post(this::fail);
        }
    }

    private void fail() {
        // Release comes first so that a listener which starts another song inside onError does not
        // have that new song freed afterwards.
        release();
        if (playingListener != null) {
            playingListener.onError();
        }
    }

    public float getVolume() {
        return volume;
    }

    void setVolume(float volume) {
        this.volume = volume;
        // With no song loaded, only the stored value changes.
        if (mediaPlayer != null) {
            mediaPlayer.player.setVolume(volume, volume);
        }
    }

    /** Stops and frees the current song, if any. */
    public void release() {
        playWhenReady = false;
        if (mediaPlayer != null) {
            mediaPlayer.player.release();
            mediaPlayer = null;
        }
    }

    /**
     * Fades the current song out from a volume to silence over the given time, in ten steps. It stops
     * if another song has started meanwhile.
     */
    public static final class FadeOut implements Runnable {
        private static final int STEPS = 10;

        private final MusicExoPlayer player;
        private final MediaPlayerHolder song;
        private final long stepMs;
        private final float volume;
        /**
         * Counts runs and is never reset, so each instance makes one fade.
         */
        private int step;

        public FadeOut(MusicExoPlayer player, int durationMs, float volume) {
            this.player = player;
            // Captured so that run can tell whether the song it is fading is still the current
            // one.
            this.song = player.mediaPlayer;
            // Integer division: 1000 ms gives 100 ms per step and 95 ms gives 9. A negative
            // duration gives 0, so all the steps follow at once.
            this.stepMs = Math.max(durationMs, 0) / STEPS;
            this.volume = volume;
        }

        @Override
        public void run() {
            if (player.mediaPlayer != song) {
                return;
            }
            step++;
            // From volume 0.8 the steps go 0.72, 0.64 and so on, down to 0 at step 10; after that
            // no further run is posted.
            player.setVolume(volume * (STEPS - step) / STEPS);
            if (step < STEPS) {
                player.handler.postDelayed(this, stepMs);
            }
        }
    }

    /**
     * Fades the current song in from silence to a volume, in ten steps 100 ms apart. It stops if
     * another song has started meanwhile.
     */
    public static final class FadeIn implements Runnable {
        private static final int STEPS = 10;

        private final MusicExoPlayer player;
        private final MediaPlayerHolder song;
        private final float volume;
        private int step;

        /** The song goes silent at once; the first run starts raising it. */
        public FadeIn(MusicExoPlayer player, float volume) {
            this.player = player;
            this.song = player.mediaPlayer;
            this.volume = volume;
            player.setVolume(0f);
        }

        @Override
        public void run() {
            // This also stops the fade after release, which sets mediaPlayer to null.
            if (player.mediaPlayer != song) {
                return;
            }
            step++;
            // For volume 1 the runs give 0.1, 0.2 and so on, up to 1.0 on the tenth. After the
            // first run, the remaining nine follow 100 ms apart, about 0.9 s in all.
            player.setVolume(volume * step / STEPS);
            if (step < STEPS) {
                player.handler.postDelayed(this, 100L);
            }
        }
    }
}
