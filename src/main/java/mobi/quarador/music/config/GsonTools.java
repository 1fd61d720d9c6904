/*
 * A recursive, in-place JSON object merge: merge walks each source's entries and either recurses
 * into nested objects or overwrites the destination's key.
 */
package mobi.quarador.music.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Merges JSON trees, as the config managers do with a fetched config over the current one.
 */
public final class GsonTools {

    /**
     * The only strategy; merge takes it but never branches on it.
     */
    public enum ConflictStrategy {
        /** A key in a later object wins unless its value is null. */
        PREFER_SECOND_NON_NULL
    }

    private GsonTools() {
    }

    /**
     * Copies every key of each source into destination, in order. Where both hold an object the
     * two are merged key by key; otherwise the source value replaces the destination one.
     */
    public static void merge(JsonObject destination, ConflictStrategy strategy, JsonObject... sources) {
        for (JsonObject source : sources) {
            for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
                String key = entry.getKey();
                JsonElement value = entry.getValue();
                JsonElement current = destination.get(key);
                // Null values are skipped, so a source never erases a key, e.g. merging {"a":null}
                // into {"a":1} leaves 1.
                if (value.isJsonNull()) {
                    continue;
                }
                if (current != null && current.isJsonObject() && value.isJsonObject()) {
                    // Nested objects merge into the destination's own child, so keys only the
                    // destination has survive, e.g. {"x":{"a":1}} merged with {"x":{"b":2}} gives
                    // {"x":{"a":1,"b":2}}.
                    merge(current.getAsJsonObject(), strategy, value.getAsJsonObject());
                } else {
                    // Arrays and primitives are replaced whole, and the source element itself is
                    // stored, so later changes to it show in destination.
                    destination.add(key, value);
                }
            }
        }
    }
}
