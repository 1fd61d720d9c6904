/*
 * Collects named values in insertion order through chained put calls, then copies them all into an
 * Intent as extras in one pass. A repeated key keeps its first position but takes the last value.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Intent;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extras for a screen, built as a chain of put calls and then put into its intent.
 */
public final class ExtraMap {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public ExtraMap put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /** Long, Integer, Boolean and String values keep their type; others go in as Serializable. */
    public void putInto(Intent intent) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Long) {
                // The unboxing cast makes Java pick the primitive putExtra overload rather than
                // the Serializable one, so the receiver reads the value with the typed getter.
                intent.putExtra(entry.getKey(), (long) (Long) value);
            } else if (value instanceof Integer) {
                intent.putExtra(entry.getKey(), (int) (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(entry.getKey(), (boolean) (Boolean) value);
            } else if (value instanceof String) {
                intent.putExtra(entry.getKey(), (String) value);
            } else {
                // Null and every other type land here; a value that is not Serializable makes this
                // cast throw ClassCastException.
                intent.putExtra(entry.getKey(), (Serializable) value);
            }
        }
    }
}
