package mobi.quarador.music.config;

/**
 * The "heart" section of AppConfig. The app reads none of its values, so it binds no keys.
 */
public final class Heart {
}
