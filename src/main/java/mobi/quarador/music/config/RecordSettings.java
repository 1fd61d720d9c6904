/*
 * Gson binds the JSON key "max_duration" to maxDuration; an absent key leaves it at 0.
 */
package mobi.quarador.music.config;

/**
 * Video recording on the camera tab: maxDuration is the longest clip, in seconds.
 */
public final class RecordSettings {
  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("max_duration")
  public int maxDuration;
}
