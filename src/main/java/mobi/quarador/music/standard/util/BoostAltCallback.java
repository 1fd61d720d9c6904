/*
 * Dialog callback that, on confirm, passes a fixed target record, star count and message to the
 * controller's boostWithMessage, and on dismissal reports onCancel to the optional listener. All
 * values are captured at construction, so later changes to the controller's own star count do not
 * affect what this callback sends.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

final class BoostAltCallback implements BoostDialogListener {
    final BoostController owner;
    final int starCount;
    final Context context;
    final BoostListener listener;
    final String message;
    final BoostRecord boostTarget;

    BoostAltCallback(BoostController controller, Context context, BoostRecord record, int starCount, String message, BoostListener listener) {
        this.owner = controller;
        this.context = context;
        this.boostTarget = record;
        this.starCount = starCount;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public final void onButtonClick() {
        this.owner.boostWithMessage(this.context, this.boostTarget, this.starCount, this.message, this.listener);
    }

    @Override
    public final void onCancel() {
        // A null listener is allowed, and cancelling then has no effect from this class.
        if (this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onCancel, null);
        }
    }
}
