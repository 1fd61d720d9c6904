package mobi.quarador.music.config;

/**
 * The "promotion" section of AppConfig. The app reads none of its values, so it binds no keys.
 */
public final class Promotion {
}
