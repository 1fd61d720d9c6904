/*
 * Gives the player the video address of one post it can play.
 */
package mobi.quarador.music.standard.video;

/**
 * A post whose video the shared player plays.
 */
public interface VideoEntry {
    String getVideoUrl();
}
