/*
 * Carries one EventType, which is none unless the constructor is given one.
 */
package mobi.quarador.music.standard.event;

public final class EventMessage {
    public EventType type = EventType.none;

    public EventMessage() {
    }

    public EventMessage(EventType type) {
        this.type = type;
    }
}
