package mobi.quarador.music.standard.service;

/**
 * Which player MusicService is using: none yet, the app's own (MusicExoPlayer) or Spotify's.
 */
public enum MusicService$MusicPlayer {
    NONE,
    EXO,
    SPOTIFY
}
