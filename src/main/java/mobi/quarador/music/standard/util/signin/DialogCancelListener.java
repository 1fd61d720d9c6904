/*
 * Handles cancelling of the dialog by logging the option event with the value "back" and then
 * flushing the tracker, leaving SignInDialogState untouched.
 */
package mobi.quarador.music.standard.util.signin;

import android.content.DialogInterface;

import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        AmplitudeTracker.logEvent("SPOTIFY_OPTION", "back");
        AmplitudeTracker.flushEvents();
    }
}
