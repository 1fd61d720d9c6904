/*
 * Immutable message holding only the new height, fixed at construction; it carries no width.
 */
package mobi.quarador.music.standard.event;

/**
 * The shown video's height in pixels has changed.
 */
public final class VideoSizeChangeEvent {
    public final int height;

    public VideoSizeChangeEvent(int height) {
        this.height = height;
    }
}
