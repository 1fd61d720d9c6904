/*
 * Reads from the default shared preferences whether the music service may start; a missing value
 * counts as enabled.
 */
package mobi.quarador.music.standard.util.audio;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's setting whether the music service may start, kept in the default preferences; on
 * unless turned off.
 */
public final class MusicServiceToggle {
    static final String KEY = "musicServiceEnabled";

    private final Context context;

    public MusicServiceToggle(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        // The preferences are read on every call, so a change to the setting takes effect on the
        // next check.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, true);
    }
}
