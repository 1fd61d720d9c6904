package mobi.quarador.music.config;

public final class FeedConfig {
  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "ads_key_android")
  public String adsKeyAndroid;

  /**
   * Integer rather than int, so null means the key was absent.
   */
  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "superstar_length")
  public Integer superstarLength;

  /**
   * Primitive booleans stay false when the key is absent.
   */
  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "is_hide_other_fans_superstar_number")
  public boolean hideOtherFansSuperstarNumber;

  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "is_auto_boost")
  public boolean autoBoost;

  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "boost_accelerate")
  public Integer boostAccelerate;
}
