package mobi.quarador.music.config;

/**
 * The "check_version" section of AppConfig. The app reads none of its values, so it binds no keys.
 */
public final class CheckVersion {
}
