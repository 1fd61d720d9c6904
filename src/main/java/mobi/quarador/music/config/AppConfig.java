/*
 * Gson model of the app config that ConfigManager loads, merges and saves, with one field per
 * top-level JSON section named in its SerializedName. Each section is a model of its own. A
 * section missing from the JSON stays null, except realTimeMessage, which starts as an empty
 * instance. Getters hand back the stored references themselves.
 */
package mobi.quarador.music.config;

public class AppConfig {

  /**
   * The SerializedName is the JSON key both when parsing and when ConfigManager.mergeConfig turns
   * this object back into JSON, so renaming it changes which server key is merged in.
   */
  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("post_interval")
  public PostInterval postInterval;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("promotion")
  public Promotion promotion;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("comment_interval")
  public CommentInterval commentInterval;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("check_version")
  public CheckVersion checkVersion;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("misc")
  public Misc misc;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("notification")
  public Notification notification;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("emoji")
  public Emoji emoji;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("subscription")
  public Subscription subscription;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("fanfeed")
  public Fanfeed fanfeed;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("store")
  public Store store;

  /**
   * feed, heart, realTimeMessage, eventConfig, recordSettings and spotify have no getter; callers
   * read these public fields directly.
   */
  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("feed")
  public FeedConfig feed;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("heart")
  public Heart heart;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("translation")
  public Translation translation;

  /**
   * Gson builds AppConfig through its no-arg constructor, so this default survives when
   * "real_time_message" is absent, while sections without an initializer are left null.
   */
  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("real_time_message")
  public RealTimeMessage realTimeMessage = new RealTimeMessage();

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("event_config")
  public EventConfig eventConfig;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("record_settings")
  public RecordSettings recordSettings;

  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("spotify")
  public Spotify spotify;

  public final PostInterval getPostInterval() {
    return postInterval;
  }


  public final Promotion getPromotion() {
    return promotion;
  }

  public final CommentInterval getCommentInterval() {
    return commentInterval;
  }

  public final CheckVersion getCheckVersion() {
    return checkVersion;
  }

  public final Misc getMisc() {
    return misc;
  }

  public final Notification getNotification() {
    return notification;
  }

  public final Emoji getEmoji() {
    return emoji;
  }

  public final Subscription getSubscription() {
    return subscription;
  }

  public final Fanfeed getFanfeed() {
    return fanfeed;
  }

  public final Store getStore() {
    return store;
  }

  public final Translation getTranslation() {
    return translation;
  }

}
