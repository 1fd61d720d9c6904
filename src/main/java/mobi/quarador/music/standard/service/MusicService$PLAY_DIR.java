package mobi.quarador.music.standard.service;

/**
 * Where MusicService moves in the playlist before playing: nowhere (the current song), to the
 * previous or the next song, or to the song another app asked for.
 */
enum MusicService$PLAY_DIR {
    NONE,
    UP,
    DOWN,
    ASSIGNED
}
