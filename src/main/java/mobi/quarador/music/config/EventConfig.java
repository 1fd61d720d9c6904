/*
 * Gson fills limit from the "limit" key; if the key is missing, limit stays 0.
 */
package mobi.quarador.music.config;

/**
 * The event queue (EventQueue.updateLimits): limit is its flush point and batch size.
 */
public final class EventConfig {
  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("limit")
  public int limit;
}
