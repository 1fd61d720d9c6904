/*
 * Dialog callback that retries a boost with a captured star count. On confirm it records the
 * target's user id on the controller and sends the boost. On dismissal it reports onCancel.
 */
package mobi.quarador.music.standard.util;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

final class BoostRetryCallback implements BoostDialogListener {
    final int starCount;
    final BoostRecord boostTarget;
    final BoostController owner;
    final BoostListener listener;

    BoostRetryCallback(BoostController controller, BoostRecord record, int starCount, BoostListener listener) {
        this.owner = controller;
        this.boostTarget = record;
        this.starCount = starCount;
        this.listener = listener;
    }

    @Override
    public final void onButtonClick() {
        // This is set before sendBoost, so the controller already holds the target user when the
        // request starts.
        this.owner.targetUserId = this.boostTarget.userId;
        this.owner.sendBoost(this.boostTarget, this.starCount, this.listener);
    }

    @Override
    public final void onCancel() {
        if (this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onCancel, null);
        }
    }
}
