/*
 * Gson binds the JSON key "url" to url; when the key is absent it stays null.
 */
package mobi.quarador.music.config;

/**
 * The store page the drawer opens in the browser.
 */
public final class Store {
  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("url")
  public String url;
}
