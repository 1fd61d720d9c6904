/*
 * Holds one provider per application context, carrying the bundled-songs database helper and the
 * artist info; dbHelper and artistInfo start null and are set from outside.
 */
package mobi.quarador.music.aggregate.provider;

import android.content.Context;

/**
 * What this app tells the other apps of the artist family about its music: its bundled songs
 * (PlaylistDbHelper's table) and its artist. AggregateManager fills it.
 */
public final class MusicProvider {
    public static MusicProvider instance;

    public PlaylistDbHelper dbHelper;
    public final Context context;
    public ArtistInfo artistInfo;

    private MusicProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One for the running application, made on first use. */
    public static synchronized MusicProvider getInstance(Context context) {
        // A different application context replaces the instance, and anything set on the old one's
        // dbHelper and artistInfo is lost with it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MusicProvider(context);
        }
        return instance;
    }
}
