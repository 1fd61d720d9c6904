package mobi.quarador.music.config;

/**
 * The "comment_interval" section of AppConfig. The app reads none of its values, so it binds no keys.
 */
public final class CommentInterval {
}
