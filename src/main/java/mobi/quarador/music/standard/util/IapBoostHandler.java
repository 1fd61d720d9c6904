/*
 * Purchase-result listener that resumes a boost once a purchase finishes. On success it checks the
 * balance again against the captured star count and chooses the controller's credit path or its
 * message path. Cancel and fail are passed to the optional listener as the matching BoostStatus.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.IAPStatus;
import mobi.quarador.music.standard.util.listener.IapListener;

final class IapBoostHandler implements IapListener {
    final BoostController owner;
    final int starCount;
    final Context context;
    final BoostRecord boostTarget;
    final String message;
    final BoostListener listener;

    IapBoostHandler(BoostController controller, int i, Context context, BoostRecord record, String s, BoostListener listener) {
        this.owner = controller;
        this.starCount = i;
        this.context = context;
        this.boostTarget = record;
        this.message = s;
        this.listener = listener;
    }

    @Override
    public final void onIapStatus(IAPStatus status) {
        switch (status) {
            case onSuccess:
                // A successful purchase does not by itself mean there are enough stars. If the
                // balance is still short, boostWithMessage is used instead of boostWithCredit,
                // with the same arguments.
                if (AppUtils.canAfford(this.starCount)) {
                    this.owner.boostWithCredit(this.context, this.boostTarget, this.starCount, this.message, this.listener);
                } else {
                    this.owner.boostWithMessage(this.context, this.boostTarget, this.starCount, this.message, this.listener);
                }
                break;
            // Nothing is sent to the controller on cancel or fail. Only the listener hears about
            // it, and only if it is not null.
            case onCancel:
                if (this.listener != null) {
                    this.listener.onStatusChanged(BoostStatus.onCancel, null);
                }
                break;
            case onFail:
                if (this.listener != null) {
                    this.listener.onStatusChanged(BoostStatus.onFail, null);
                }
                break;
        }
    }
}
