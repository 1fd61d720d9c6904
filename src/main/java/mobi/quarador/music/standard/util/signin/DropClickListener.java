/*
 * Handles the "drop" button: logs the choice, raises the shared SignInDialogState.dropped flag,
 * flushes the tracker, then dismisses the shared dialog.
 */
package mobi.quarador.music.standard.util.signin;

import android.annotation.TargetApi;
import android.view.View;

import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

public final class DropClickListener implements View.OnClickListener {

    @Override
    @TargetApi(21)
    public final void onClick(View view) {
        AmplitudeTracker.logEvent("SPOTIFY_OPTION", "drop");
        SignInDialogState.dropped = true;
        AmplitudeTracker.flushEvents();
        SignInDialogState.dismiss();
    }
}
