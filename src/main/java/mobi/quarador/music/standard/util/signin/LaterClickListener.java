/*
 * Handles the "later" button: logs the choice, flushes the tracker and dismisses the shared
 * dialog, leaving the dropped flag unchanged.
 */
package mobi.quarador.music.standard.util.signin;

import android.annotation.TargetApi;
import android.view.View;

import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

public final class LaterClickListener implements View.OnClickListener {

    @Override
    @TargetApi(21)
    public final void onClick(View view) {
        AmplitudeTracker.logEvent("SPOTIFY_OPTION", "later");
        AmplitudeTracker.flushEvents();
        SignInDialogState.dismiss();
    }
}
