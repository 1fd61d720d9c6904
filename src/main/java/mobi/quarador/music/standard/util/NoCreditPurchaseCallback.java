/*
 * Captures a BoostManager, the boost target and a listener. On confirm, it reports the yes-button
 * status, then passes the captured arguments to purchaseForBoost. On cancel, it only reports
 * onCancel. The listener may be null; then nothing is reported, but the purchase still starts.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

 /**
  * Dialog whose confirm button only starts a purchase with the captured arguments. Cancel reports
  * onCancel.
  */
 final class NoCreditPurchaseCallback implements  BoostDialogListener {
    /**
     * The fields are fixed at construction, so every click starts the purchase with the same
     * arguments.
     */
    final BoostManager owner;
    final Context context;
    final BoostRecord boostRecord;
    final int starCount;
    final String confirmMessage;
    final BoostListener listener;

    NoCreditPurchaseCallback( BoostManager  manager,  Context  context,  BoostRecord  boostRecord,  int  starCount,  String  confirmMessage,  BoostListener  listener) {
        this.owner = manager;
        this.context = context;
        this.boostRecord = boostRecord;
        this.starCount = starCount;
        this.confirmMessage = confirmMessage;
        this.listener = listener;
    }

    @Override
    public final void onButtonClick() {
        if ( this.listener != null) {
            // Reported before the purchase starts, so the listener hears of the click ahead of
            // anything purchaseForBoost reports.
            this.listener.onStatusChanged(BoostStatus.onClickNoCreditDialogYesButton,  null);
        }
        // Unlike BoostConfirmCallback, this neither sets userId nor calls callBoostApi().
        this.owner.purchaseForBoost( this.context,  this.boostRecord,  this.starCount,  this.confirmMessage,  this.listener);
    }

    @Override
    public final void onCancel() {
        if ( this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onCancel,  null);
        }
    }
}
