package mobi.quarador.music.api;

import java.util.concurrent.Callable;

/**
 * Forwards the account to ApiCenter only when the check on googleApiClient passes. The finally
 * block calls g() even when the check fails or throws.
 */
final class GoogleSignInCallback implements Callable<Void> {

  @Override
  public Void call() throws Exception {
    try {
      if (FacebookSignIn.googleApiClient.f().b()) {
        com.google.android.gms.auth.api.signin.e account =
            (com.google.android.gms.auth.api.signin.e) com.google.android.gms.auth.api.a_2.h
                .b(FacebookSignIn.googleApiClient)
                .a();

        ApiCenter.getInstance().onGoogleSignIn(account);
      }

    } finally {
      FacebookSignIn.googleApiClient.g();
    }

    return null;
  }
}
