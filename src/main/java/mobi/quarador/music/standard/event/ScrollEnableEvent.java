/*
 * Immutable message with one flag fixed at construction: true turns scrolling on, false turns it
 * off.
 */
package mobi.quarador.music.standard.event;

/**
 * Turns the scrolling of the comment list on or off, e.g. off while a boost button is held.
 */
public final class ScrollEnableEvent {
    public final boolean enable;

    public ScrollEnableEvent(boolean enable) {
        this.enable = enable;
    }
}
