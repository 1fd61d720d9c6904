/*
 * Gson binds the JSON key "client_id" to clientId; an absent key leaves it null.
 */
package mobi.quarador.music.config;

/**
 * Spotify sign-in: the app's client id.
 */
public final class Spotify {
  @com.google.gson.annotations.Expose
  @com.google.gson.annotations.SerializedName("client_id")
  public String clientId;
}
