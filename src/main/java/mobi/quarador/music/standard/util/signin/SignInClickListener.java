/*
 * Handles the sign-in button: logs the choice, starts the web-mode login on the shared
 * SpotifyMusic instance, flushes the tracker, and only then dismisses the shared dialog.
 */
package mobi.quarador.music.standard.util.signin;

import android.annotation.TargetApi;
import android.view.View;

import mobi.quarador.music.standard.stream.SpotifyMusic;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

public final class SignInClickListener implements View.OnClickListener {

    @Override
    @TargetApi(21)
    public final void onClick(View view) {
        AmplitudeTracker.logEvent("SPOTIFY_OPTION", "singin");
        SpotifyMusic.getShared().startLogin(SpotifyMusic.AuthMode.MODE_FROM_WEB);
        AmplitudeTracker.flushEvents();
        SignInDialogState.dismiss();
    }
}
