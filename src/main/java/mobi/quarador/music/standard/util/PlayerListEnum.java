/*
 * An enum with no constants, whose fields would describe a bundled song by raw resource name, song
 * name, artwork URI and store URI.
 */
package mobi.quarador.music.standard.util;

/**
 * The songs bundled as raw resources, by resource name. This app bundles none; its playlist comes
 * from the playlist file (PlaylistLoader).
 */
public enum PlayerListEnum {
    /**
     * The lone semicolon ends an empty constant list, so values() returns an empty array.
     */
    ;

    public final String rawName;
    public final String songName;
    public final String artworkUri;
    public final String storeUri;

    PlayerListEnum(String rawName, String songName, String artworkUri, String storeUri) {
        this.rawName = rawName;
        this.songName = songName;
        this.artworkUri = artworkUri;
        this.storeUri = storeUri;
    }
}
