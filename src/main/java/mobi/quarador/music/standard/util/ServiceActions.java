/*
 * Names the intent action strings of the music service and its broadcasts; senders and receivers
 * must use these same constants for intents to match. Most actions share one prefix. The
 * song-changed value is only a suffix with a leading dot: a package p.q gives p.q.SONG_CHANGED, so
 * each app broadcasts its own action. The foreground action leaves out ".action.", and every app
 * of the family must spell it exactly alike.
 */
package mobi.quarador.music.standard.util;

/**
 * Intent actions of the music service and of the broadcasts around it.
 */
public final class ServiceActions {
    /**
     * Changing this prefix changes every action built from it, so anything that still filters on
     * the old strings stops matching.
     */
    private static final String PREFIX = "mobi.quarador.music.action.";

    /** Sets up the service; must come before the other commands. */
    public static final String ACTION_INIT = PREFIX + "INIT";
    /**
     * Like the other prefixed actions, the value is the prefix followed by the action's own
     * upper-case name.
     */
    public static final String ACTION_START = PREFIX + "START";
    public static final String ACTION_PLAY_PAUSE = PREFIX + "PLAY_PAUSE";
    /** Previous song. */
    public static final String ACTION_PLAY_UP = PREFIX + "PLAY_UP";
    /** Next song. */
    public static final String ACTION_PLAY_DOWN = PREFIX + "PLAY_DOWN";
    /** Plays the song another app of the artist family asked for. */
    public static final String ACTION_PLAY_ASSIGNED = PREFIX + "PLAY_ASSIGNED";
    /** Plays the playlist's current song. */
    public static final String ACTION_PLAY = PREFIX + "PLAY";
    public static final String ACTION_RESUME = PREFIX + "RESUME";
    public static final String ACTION_UPDATE_DB = PREFIX + "UPDATE_DB";
    /**
     * The value is distinct from ACTION_CLOSE, so a receiver can tell an ordinary stop from a stop
     * because the app is closing.
     */
    public static final String ACTION_STOP = PREFIX + "STOP";
    /** Stops the service because the app is being closed. */
    public static final String ACTION_CLOSE = PREFIX + "CLOSE";
    /** Starts the service if the music service setting is on. */
    public static final String MUSIC_SERVICE_AUDIO_ACTION = PREFIX + "MUSIC_SERVICE_AUDIO";
    /** Broadcast after the package name when a new song starts. */
    public static final String ACTION_SONG_CHANGED = ".SONG_CHANGED";
    /** The action of MainActivity intents sent from a notification. */
    public static final String NOTIFICATION_ACTION = PREFIX + "NOTIFICATION";
    /**
     * Broadcast between the artist apps: extra packageName names the app now in the foreground.
     * Every app of the family uses the same action.
     */
    public static final String PACKAGE_FOREGROUND = "mobi.quarador.music.PACKAGE_FOREGROUND";

    /**
     * The constructor is private because the class only holds constants.
     */
    private ServiceActions() {
    }
}
