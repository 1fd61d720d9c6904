/*
 * Mutable record of one event: its type, taken from the constructor argument, plus an optional
 * boost payload, feed holder, start and end times and post id.
 */
package mobi.quarador.music.standard.event;

import mobi.quarador.music.standard.mainView.viewHolder.FanFeedHolder;
import mobi.quarador.music.standard.model.BoostRecord;

public final class EventRecord {
    public EventRecord(EventType eventType) {
        this.type = eventType;
    }

    public EventType type = EventType.none;
    public BoostRecord payload;
    public FanFeedHolder feedHolder;
    public long startTime;
    public long endTime;
    /** The post the event is about. */
    public long postId;
}
