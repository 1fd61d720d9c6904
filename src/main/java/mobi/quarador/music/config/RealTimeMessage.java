/*
 * Gson fills this class's single exposed field from the JSON key "enabled" when the config is
 * parsed.
 */
package mobi.quarador.music.config;

/**
 * Real-time messaging (RealTimeMessageUtil): 0 turns it off.
 */
public final class RealTimeMessage {
  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("enabled")
  public int enabled;
}
