package mobi.quarador.music.standard.service;

/**
 * A song, which has a length and can be sought in, or a radio stream, which has neither.
 */
enum MusicService$MusicType {
    BASIC,
    RADIO
}
