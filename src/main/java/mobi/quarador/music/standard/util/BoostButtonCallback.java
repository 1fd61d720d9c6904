/*
 * Dialog callback that boosts with the controller's live star count instead of a captured one. On
 * confirm it reports onReleaseLongPress with tracking properties, then sends the boost when the
 * balance covers it or starts a purchase otherwise. On dismissal it reports onCancel.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;

import com.tracking.Property;

import java.util.HashMap;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

final class BoostButtonCallback implements BoostDialogListener {
    final BoostRecord boostTarget;
    final Context context;
    final BoostController owner;
    final BoostListener listener;

    BoostButtonCallback(BoostController controller, BoostListener listener, BoostRecord record, Context context) {
        this.owner = controller;
        this.listener = listener;
        this.boostTarget = record;
        this.context = context;
    }

    @Override
    public final void onCancel() {
        if (this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onCancel, null);
        }
    }

    @Override
    public final void onButtonClick() {
        // The count is read from owner.starCount at click time, so it is whatever the controller
        // holds then, such as a count raised by BoostCountUpdater.
        boolean canAfford = AppUtils.canAfford(this.owner.starCount);
        if (this.listener != null) {
            // The properties are copied into a new map, and the cost is the stars times 10, so 4
            // stars report a cost of 40. This report goes out before the boost or purchase starts.
            this.listener.onStatusChanged(BoostStatus.onReleaseLongPress, new HashMap<>(new Property()
                .setContentId(this.boostTarget.postId)
                .setHasCredit(canAfford)
                .setCost(this.owner.starCount * 10).values));
        }
        if (canAfford) {
            this.owner.sendBoost(this.boostTarget, this.owner.starCount, this.listener);
        } else {
            // No confirmation message is passed here, unlike CancelConfirmCallback, which supplies
            // a formatted one.
            this.owner.requestPurchase(this.context, this.boostTarget, this.owner.starCount, this.listener, null);
        }
    }
}
