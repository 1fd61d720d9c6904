/*
 * Immutable message carrying one outcome from its own nested EventType, fixed at construction.
 */
package mobi.quarador.music.standard.event;

/**
 * What SpotifyMusic reports to the music service: sign-in and player outcomes.
 */
public final class SpotifyEvent {
    public final EventType type;

    public SpotifyEvent(EventType type) {
        this.type = type;
    }

    /**
     * Because it is nested, EventType inside this class means this enum and not the package-level
     * one.
     */
    public enum EventType {
        LOGIN_OK,
        LOGIN_NG,
        AUTH_OK,
        AUTH_NG,
        /** The track has played to its end. */
        END_OF_CONTEXT,
        ERROR_PLAYBACK
    }
}
