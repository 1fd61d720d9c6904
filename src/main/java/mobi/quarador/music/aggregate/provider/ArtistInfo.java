package mobi.quarador.music.aggregate.provider;

import java.util.List;

/**
 * This app's artist and the songs it bundles, as MusicProvider tells the other apps of the family.
 */
public final class ArtistInfo {
    /**
     * An immutable triple of package, artist name and song list; the list reference is stored as
     * given, so later changes to the caller's list show through.
     */
    public final String packageName;
    public final String artistName;
    public final List<String> songs;

    public ArtistInfo(String packageName, String artistName, List<String> songs) {
        this.packageName = packageName;
        this.artistName = artistName;
        this.songs = songs;
    }
}
