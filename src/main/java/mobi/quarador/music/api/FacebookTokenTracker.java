/*
 * A Facebook AccessTokenTracker whose only job is to make each reported new token the SDK's
 * current one; the old token is ignored.
 */
package mobi.quarador.music.api;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

final class FacebookTokenTracker extends AccessTokenTracker {

  @Override
  public void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
      AccessToken currentAccessToken) {
    // Every token change reported by the SDK becomes the current token.
    AccessToken.setCurrentAccessToken(currentAccessToken);
  }
}
