package mobi.quarador.music.standard.util;

/**
 * Fades the current song out from a volume to silence over the given time, in ten steps. It stops
 * if another song has started meanwhile.
 */
public final class MusicExoPlayer$2 implements Runnable {
    private static final int STEPS = 10;

    private final MusicExoPlayer player;
    private final MediaPlayerHolder song;
    private final long stepMs;
    private final float volume;
    private int step;

    public MusicExoPlayer$2(MusicExoPlayer player, int durationMs, float volume) {
        this.player = player;
        this.song = player.mediaPlayer;
        this.stepMs = Math.max(durationMs, 0) / STEPS;
        this.volume = volume;
    }

    @Override
    public void run() {
        if (player.mediaPlayer != song) {
            return;
        }
        step++;
        player.setVolume(volume * (STEPS - step) / STEPS);
        if (step < STEPS) {
            player.handler.postDelayed(this, stepMs);
        }
    }
}
