package mobi.quarador.music.aggregate.playlist;

/**
 * Declaration order fixes each constant's ordinal, so reordering changes ordinal() values.
 */
public enum PlaylistItem$ItemType {
        TYPE_ID,
        TYPE_MY_MUSIC,
        TYPE_SOUNDCLOUD_LINK,
        TYPE_IN_STREAM,
        TYPE_MYMUSIC_TO_ALBUM,
        TYPE_NO_DEFINE,
        TYPE_FROM_REWARD
    }
