package mobi.quarador.music.api;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.util.concurrent.Callable;

/**
 * Forwards the sign-in result to ApiCenter only when googleApiClient connects. The finally
 * block disconnects it even when connecting fails or throws.
 */
final class GoogleSignInCallback implements Callable<Void> {

  @Override
  public Void call() throws Exception {
    try {
      if (FacebookSignIn.googleApiClient.blockingConnect().isSuccess()) {
        GoogleSignInResult result =
            Auth.GoogleSignInApi
                .silentSignIn(FacebookSignIn.googleApiClient)
                .await();

        ApiCenter.getInstance().onGoogleSignIn(result);
      }

    } finally {
      FacebookSignIn.googleApiClient.disconnect();
    }

    return null;
  }
}
