package mobi.quarador.music.standard.util;

/**
 * Fades the current song in from silence to a volume, in ten steps 100 ms apart. It stops if
 * another song has started meanwhile.
 */
public final class MusicExoPlayer$3 implements Runnable {
    private static final int STEPS = 10;

    private final MusicExoPlayer player;
    private final MediaPlayerHolder song;
    private final float volume;
    private int step;

    /** The song goes silent at once; the first run starts raising it. */
    public MusicExoPlayer$3(MusicExoPlayer player, float volume) {
        this.player = player;
        this.song = player.mediaPlayer;
        this.volume = volume;
        player.setVolume(0f);
    }

    @Override
    public void run() {
        if (player.mediaPlayer != song) {
            return;
        }
        step++;
        player.setVolume(volume * step / STEPS);
        if (step < STEPS) {
            player.handler.postDelayed(this, 100L);
        }
    }
}
