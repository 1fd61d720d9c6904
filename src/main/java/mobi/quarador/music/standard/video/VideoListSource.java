/*
 * Maps a list row position to the video entry that row can play.
 */
package mobi.quarador.music.standard.video;

/**
 * A list whose rows may play their post's video.
 */
public interface VideoListSource {
    VideoEntry getVideo(int position);
}
