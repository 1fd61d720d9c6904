package mobi.quarador.music.config;

/**
 * One entry of AdPlacementConfig.placements. The app reads none of its values, so it binds no
 * keys.
 */
public final class AdPlacement {
}
