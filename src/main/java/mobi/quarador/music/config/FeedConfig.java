/*
 * Gson model of the "feed" config section, holding an ads key, superstar and boost numbers, and
 * three flags.
 */
package mobi.quarador.music.config;

public final class FeedConfig {
  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("ads_key_android")
  public String adsKeyAndroid;

  /**
   * Integer fields stay null when their key is absent, while the boolean flags default to false.
   */
  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("superstar_length")
  public Integer superstarLength;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("is_hide_other_fans_superstar_number")
  public boolean hideOtherFansSuperstarNumber;

  /**
   * The JSON key's "is_" prefix is dropped from these field names.
   */
  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("is_auto_boost")
  public boolean autoBoost;

  /**
   * When stars run short, true shows the no-credit dialog first; false goes straight to buying.
   */
  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("is_show_no_credit_dialog")
  public boolean showNoCreditDialog;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("boost_accelerate")
  public Integer boostAccelerate;
}
