/*
 * Holds the profile fields and tokens gathered at Facebook sign-in, for ApiCenter.
 */
package mobi.quarador.music.api;

public final class UserInfo {
    String token;
    String name;
    String email;
    String pictureUrl;
    String id;
    String firstName;
    String lastName;
    String link;
    String tokenForBusiness;
}
