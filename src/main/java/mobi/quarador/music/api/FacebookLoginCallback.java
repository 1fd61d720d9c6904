/*
 * Reacts to the result of a Facebook login. Success goes on to fetch the profile. Cancel and error
 * both clear the current user, mark the app logged out and reopen CentralizeLoginActivity with
 * login type 0.
 */
package mobi.quarador.music.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import mobi.quarador.music.standard.application.SysApplication;

final class FacebookLoginCallback implements FacebookCallback {

  final Activity activity;

  FacebookLoginCallback(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(Object o) {
    // The profile fetch is asynchronous, so the user is recorded only when its Graph reply
    // arrives.
    FacebookSignIn.fetchFacebookProfile(activity);
  }

  @Override
  public void onCancel() {
    ApiCenter.getInstance().setCurrentUser(null);
    SysApplication.getInstance().setLoggedIn(false);

    // The login screen is started from the same activity that began the login, with window
    // animation turned off.
    Intent intent = new Intent(activity, CentralizeLoginActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.putExtra("EXTRA_LOGIN_TYPE", 0);
    activity.startActivity(intent);
  }

  @Override
  public void onError(FacebookException exception) {
    Log.e("AuthUtility", "doFacebookSignIn onError", exception);
    ApiCenter.getInstance().setCurrentUser(null);
    SysApplication.getInstance().setLoggedIn(false);

    Intent intent = new Intent(activity, CentralizeLoginActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.putExtra("EXTRA_LOGIN_TYPE", 0);
    activity.startActivity(intent);
  }
}
