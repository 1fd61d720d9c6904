/*
 * One shared map of integers for the whole run, held in memory only.
 */
package mobi.quarador.music.standard.util.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Small values the screens share while the app runs. It is one map; callers name it values,
 * entries, counts or flags.
 */
public final class ConfigCache {
    private static final ConfigCache instance = new ConfigCache();

    public final Map<Integer, Integer> values = new HashMap<>();
    /**
     * These names all point at the same map object, so a put through counts is seen through flags,
     * and two callers using the same key overwrite each other.
     */
    public final Map<Integer, Integer> entries = values;
    public final Map<Integer, Integer> counts = values;
    public final Map<Integer, Integer> flags = values;

    private ConfigCache() {
    }

    public static ConfigCache getInstance() {
        return instance;
    }
}
