/*
 * Receives the outcome of a purchase started by BoostManager.purchaseForHoldBoost and finishes the
 * pending boost. On success it boosts through owner.callBoostApi if the balance covers starCount,
 * and otherwise starts another purchase. On cancel it either reports onCancel or, when a
 * confirmMessage is set, asks again through DialogUtil.showDialog; on failure it reports onFail.
 * Every retry gets the same fields, so it continues the same boost.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.text.TextUtils;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.IAPStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.IapListener;

 /**
  * Purchase result for a pending boost of starCount, with an optional description for the cancel
  * case.
  */
 final class HoldBoostPurchaseHandler implements  IapListener {
    final BoostManager owner;
    final BoostListener listener;
    final int starCount;
    final BoostRecord boostRecord;
    final Context context;
    /**
     * A null or empty confirmMessage means a cancelled purchase gets no retry dialog.
     */
    final String confirmMessage;

    HoldBoostPurchaseHandler( BoostManager  manager,  BoostListener  listener,  int  starCount,  BoostRecord  boostRecord,  Context  context,  String  confirmMessage) {
        this.owner = manager;
        this.listener = listener;
        this.starCount = starCount;
        this.boostRecord = boostRecord;
        this.context = context;
        this.confirmMessage = confirmMessage;
    }

    @Override
    public final void onIapStatus( IAPStatus  iAPStatus) {
        switch (iAPStatus) {
            case onSuccess: {
                if ( this.listener != null) {
                    // onIAPSuccess is sent before the balance check, whichever branch follows.
                    this.listener.onStatusChanged(BoostStatus.onIAPSuccess,  null);
                }
                // After buying, this boosts only if the balance now covers starCount. Otherwise
                // purchaseForHoldBoost runs again with the same confirmMessage.
                if (AppUtils.canAfford( this.starCount)) {
                    this.owner.callBoostApi( this.boostRecord,  this.starCount,  this.listener);
                    return;
                }
                BoostManager.purchaseForHoldBoost( this.owner,  this.context,  this.boostRecord,  this.starCount,  this.listener,  this.confirmMessage);
                return;
            }
            case onCancel: {
                // A cancelled purchase with a non-empty confirmMessage shows it in a dialog. onCancel is not
                // sent here; the dialog's listener takes over: its button buys again.
                if (!TextUtils.isEmpty( this.confirmMessage)) {
                    // Both the dialog's Cancel button and back reach its onCancel, so the listener
                    // still hears exactly one onCancel when the user gives up.
                    DialogUtil.showDialog( this.context, null,  this.confirmMessage,  this.context.getString(R.string.BoostDBConfirm),  new BoostDialogListener() {
                        @Override
                        public void onButtonClick() {
                            // Each retry passes the same values on, so the dialog can come back
                            // after every cancelled purchase for as long as the user keeps
                            // pressing its button.
                            BoostManager.purchaseForHoldBoost(owner, context, boostRecord, starCount, listener, confirmMessage);
                        }

                        @Override
                        public void onCancel() {
                            if (listener != null) {
                                listener.onStatusChanged(BoostStatus.onCancel, null);
                            }
                        }
                    });
                    return;
                }
                // With confirmMessage null or empty, cancel is reported directly.
                if ( this.listener == null) return;
                this.listener.onStatusChanged(BoostStatus.onCancel,  null);
                return;
            }
            case onFail: {
                if ( this.listener != null) {
                    // A failed purchase is reported with no retry and no dialog.
                    this.listener.onStatusChanged(BoostStatus.onFail,  null);
                }
                return;
            }
            // Any other status is ignored, and the listener hears nothing.
            default: {
                return;
            }
        }
    }
}
