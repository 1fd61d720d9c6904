/*
 * Immutable message carrying one EventType, set in the constructor and read from its public field.
 */
package mobi.quarador.music.standard.event;

/**
 * Tells the artist feed tab what to do, such as scroll to its top.
 */
public final class FeedEvent {
    public final EventType type;

    public FeedEvent(EventType type) {
        this.type = type;
    }
}
