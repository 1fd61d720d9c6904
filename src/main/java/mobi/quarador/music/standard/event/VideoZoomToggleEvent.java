package mobi.quarador.music.standard.event;

/**
 * Asks the comment screen to shrink its video to the corner, or to bring it back.
 */
public final class VideoZoomToggleEvent {
}
