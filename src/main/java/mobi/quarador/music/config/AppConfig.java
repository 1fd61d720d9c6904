package mobi.quarador.music.config;

/**
 * Root of the app config JSON, with each section bound to the key in its annotation. Sections
 * absent from the JSON stay null, so check getter results.
 */
public class AppConfig {

  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "post_interval")
  public PostInterval postInterval;

  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "promotion")
  public Promotion promotion;

  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "comment_interval")
  public CommentInterval commentInterval;

  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "check_version")
  public CheckVersion checkVersion;

  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "misc")
  public Misc misc;

  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "notification")
  public Notification notification;

  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "emoji")
  public Emoji emoji;

  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "subscription")
  public Subscription subscription;

  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "fanfeed")
  public Fanfeed fanfeed;

  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "store")
  public Store store;

  /**
   * feed and heart have no getters and are read through the fields.
   */
  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "feed")
  public FeedConfig feed;

  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "heart")
  public Heart heart;

  @com.google.gson.a.a_2
  @com.google.gson.a.c(a = "translation")
  public Translation translation;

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
