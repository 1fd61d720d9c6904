/*
 * Immutable message carrying one EventType, fixed at construction and read from its public field.
 */
package mobi.quarador.music.standard.event;

/**
 * Tells the Action tab what to do, such as scroll to its top.
 */
public final class ActivityEvent {
    public final EventType type;

    public ActivityEvent(EventType type) {
        this.type = type;
    }
}
