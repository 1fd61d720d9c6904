/*
 * Dialog callback for the auto-boost box. Confirming logs a tap event, then sends the boost when
 * the balance covers the captured star count. Otherwise it reports onShowNoCreditDialog and opens
 * a no-stars dialog whose confirm is handled by CancelConfirmCallback. Dismissing reports
 * onCancel.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;

import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

final class NoCreditBoostCallback implements BoostDialogListener {
    final BoostRecord boostTarget;
    final int starCount;
    final Context context;
    final BoostController owner;
    final BoostListener listener;

    NoCreditBoostCallback(BoostController controller, BoostListener listener, int starCount, BoostRecord record, Context context) {
        this.owner = controller;
        this.listener = listener;
        this.starCount = starCount;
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
        boolean canAfford = AppUtils.canAfford(this.starCount);
        // The tap is tracked before the branch, so it is recorded whether or not the user has
        // credit. It carries the credit flag and a fixed "top" position.
        SysApplication.getInstance().tracker.track("FanCommentAutoBoostBoxTap", new Property()
            .setContentId(this.boostTarget.postId)
            .setHasCredit(canAfford)
            .setPosition("top"));
        if (canAfford) {
            this.owner.sendBoost(this.boostTarget, this.starCount, this.listener);
        } else {
            if (this.listener != null) {
                // The listener hears about the no-credit dialog before it opens. With a null
                // listener the dialog still opens.
                this.listener.onStatusChanged(BoostStatus.onShowNoCreditDialog, null);
            }
            DialogUtil.showDialog(this.context, 
                SysApplication.getInstance().getString(R.string.boost_no_stars), 
                SysApplication.getInstance().getString(R.string.boost_no_stars_button), 
                new CancelConfirmCallback(this.owner, this.context, this.boostTarget, this.starCount, this.listener));
        }
    }
}
