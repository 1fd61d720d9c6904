/*
 * Immutable message holding one EventType, set when it is built and never changed.
 */
package mobi.quarador.music.standard.event;

/**
 * An app-wide event, such as native ads having loaded.
 */
public final class AppEvent {
    public final EventType type;

    public AppEvent(EventType type) {
        this.type = type;
    }
}
