/*
 * Finishes a Facebook sign-in by fetching the user's profile from the Graph API and handing it to
 * ApiCenter. A non-null reply records the login type and gender in tracking and preferences,
 * starts a tracking session, logs LoginSuccess and passes a filled UserInfo to
 * ApiCenter.onFacebookSignIn. A null reply shows an error toast, marks the app logged out and
 * reopens the login screen. The static googleApiClient is shared with GoogleSignInCallback, which
 * connects it for a silent Google sign-in and then disconnects it.
 */
package mobi.quarador.music.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.tracking.Property;
import com.tracking.TrackingSession;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.CameraPrefUtil;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

public final class FacebookSignIn {

  public static CallbackManager callbackManager;

  /**
   * Connected, used and disconnected inside GoogleSignInCallback.call; its disconnect runs in a
   * finally block.
   */
  static GoogleApiClient googleApiClient;

  /**
   * Signs in with the live access token the SDK already holds: its profile is all that is left
   * to fetch.
   */
  static void loginWithAccessToken(final Activity activity) {
    fetchFacebookProfile(activity);
  }

  /**
   * Sends a Graph "me" request for the current access token with the fields listed below, and
   * handles the reply on the request's callback.
   */
  static void fetchFacebookProfile(final Activity activity) {
    final AccessToken accessToken = AccessToken.getCurrentAccessToken();
    final GraphRequest request =
        GraphRequest.newMeRequest(accessToken, (object, result) -> {
          // A null object means the Graph call gave no usable profile, so the sign-in is undone
          // the same way as a cancelled login.
          if (object == null) {
            ToastUtil.makeText(activity, R.string.err_login_facebook_object_null,
                Toast.LENGTH_LONG).show();
            ApiCenter.getInstance().setCurrentUser(null);
            SysApplication.getInstance().setLoggedIn(false);

            Intent intent = new Intent(activity, CentralizeLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("EXTRA_LOGIN_TYPE", 0);
            activity.startActivity(intent);

            return;
          }

          // ApiCenter is told of the sign-in before any profile field is read.
          ApiCenter.getInstance().onSignedIn();

          final String name = object.optString("name");

          final String email = object.optString("email");

          // The picture URL is built from the token's user id rather than from the reply, asking
          // for a 100 by 100 image.
          final String pictureUrl = "http://graph.facebook.com/"
              + AccessToken.getCurrentAccessToken().getUserId() + "/picture?height=100&width=100";

          final String id = object.optString("id");

          final String firstName = object.optString("first_name");

          final String lastName = object.optString("last_name");

          final String link = object.optString("link");

          final String token = AccessToken.getCurrentAccessToken().getToken();

          final String tokenForBusiness = object.optString("token_for_business");

          // The chained assignment sets both TrackingSession.loginType and value to "Facebook"
          // before the value is saved to preferences.
          String value = TrackingSession.getInstance().loginType = "Facebook";
          CameraPrefUtil.saveLoginType(SysApplication.getInstance(), value);
          // Gender comes from the raw response JSON; optString gives an empty string when the key
          // is absent, and that empty value is still stored.
          String gender = result.getJSONObject().optString("gender");
          TrackingSession.getInstance().setGender(gender);
          CameraPrefUtil.saveGender(SysApplication.getInstance(), gender);
          // The session is started before LoginSuccess is tracked, so the event belongs to the new
          // session.
          SysApplication.getInstance().tracker.startSession();
          SysApplication.getInstance().tracker.track("LoginSuccess", new Property().setLoginType("facebook"));

          UserInfo userInfo = new UserInfo();
          userInfo.token = token;
          userInfo.name = name;
          userInfo.email = email;
          userInfo.pictureUrl = pictureUrl;
          userInfo.id = id;
          userInfo.firstName = firstName;
          userInfo.lastName = lastName;
          userInfo.link = link;
          userInfo.tokenForBusiness = tokenForBusiness;


          ApiCenter.getInstance().onFacebookSignIn(userInfo);
        });
    Bundle parameters = new Bundle();
    // Only these fields come back in object; a field dropped from this list reads as an empty
    // string through optString above.
    parameters.putString("fields",
        "id,name,link,email,last_name,first_name,token_for_business");
    request.setParameters(parameters);
    request.executeAsync();
  }
}
