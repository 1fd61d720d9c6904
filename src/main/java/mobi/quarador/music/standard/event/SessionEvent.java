/*
 * Immutable message with one flag fixed at construction; false means the user logged in before the
 * screen closed.
 */
package mobi.quarador.music.standard.event;

/**
 * Posted when the login screen closes: cancelled when the user left it without logging in.
 */
public final class SessionEvent {
    public final boolean cancelled;

    public SessionEvent(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
