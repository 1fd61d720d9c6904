/*
 * Stand-in for the com.tracking analytics SDK's tracker registry, which is not served: the
 * property tracker, the event tracker and the event logger. Events are logged, not sent.
 */
package com.tracking.analytics;

public final class Trackers {
    private static final EventTracker PROPERTY_TRACKER = new EventTracker();
    private static final EventTracker EVENT_TRACKER = new EventTracker();

    private Trackers() {
    }

    public static EventTracker propertyTracker() {
        return PROPERTY_TRACKER;
    }

    public static EventTracker eventTracker() {
        return EVENT_TRACKER;
    }

    /** The event logger, also held in LoggerHolder.logger. */
    public static LoggerHolder logger() {
        return LoggerHolder.logger;
    }
}
