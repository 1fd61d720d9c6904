/*
 * Immutable message with one flag fixed at construction; false means the renewal ended without
 * authorization.
 */
package mobi.quarador.music.standard.event;

/**
 * Posted when a ticket renewal ends: true when the user is authorized again.
 */
public final class AuthStateEvent {
    public final boolean authorized;

    public AuthStateEvent(boolean authorized) {
        this.authorized = authorized;
    }
}
