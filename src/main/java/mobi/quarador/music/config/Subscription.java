/*
 * Gson fills sku from the key "sku" and enabled from the key "enabled"; absent keys leave them
 * null and false.
 */
package mobi.quarador.music.config;

/**
 * The superfan subscription: its product id and whether the app offers it.
 */
public final class Subscription {
  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("sku")
  public String sku;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("enabled")
  public boolean enabled;
}
