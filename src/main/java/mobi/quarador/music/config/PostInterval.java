package mobi.quarador.music.config;

/**
 * The "post_interval" section of AppConfig. The app reads none of its values, so it binds no keys.
 */
public final class PostInterval {
}
