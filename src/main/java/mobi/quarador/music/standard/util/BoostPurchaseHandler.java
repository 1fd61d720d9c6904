/*
 * Carries a boost on after a heart purchase, through the BoostManager it was given. A success
 * reports onIAPSuccess, then goes to confirmBoost if the stars now suffice, or back to
 * purchaseForBoost if they do not. Cancel and failure only reach the listener. All fields are
 * fixed at construction.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.IAPStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.IapListener;

 /**
  * Handles the purchase result for a pending boost of starCount.
  */
 final class BoostPurchaseHandler implements  IapListener {
    final BoostManager owner;
    final BoostListener listener;
    final int starCount;
    final Context context;
    final BoostRecord boostRecord;
    /**
     * Passed unchanged to both confirmBoost and purchaseForBoost, so a repeat purchase keeps the
     * original confirmation text.
     */
    final String confirmMessage;

    BoostPurchaseHandler( BoostManager  manager,  BoostListener  listener,  int  starCount,  Context  context,  BoostRecord  boostRecord,  String  confirmMessage) {
        this.owner = manager;
        this.listener = listener;
        this.starCount = starCount;
        this.context = context;
        this.boostRecord = boostRecord;
        this.confirmMessage = confirmMessage;
    }

    @Override
    public final void onIapStatus( IAPStatus  iAPStatus) {
        switch (iAPStatus) {
            case onSuccess: {
                // The listener may be null; every branch checks it before reporting.
                if ( this.listener != null) {
                    // onIAPSuccess is reported before the balance check, so the listener gets it
                    // even when another purchase follows.
                    this.listener.onStatusChanged(BoostStatus.onIAPSuccess,  null);
                }
                // The balance is checked again after buying. If it still falls short of
                // starCount, another purchase is requested instead of failing.
                if (AppUtils.canAfford( this.starCount)) {
                    this.owner.confirmBoost( this.context,  this.boostRecord,  this.starCount,  this.confirmMessage,  this.listener);
                    return;
                }
                // Nothing here limits how many times this path repeats while canAfford stays false
                // after each success.
                this.owner.purchaseForBoost( this.context,  this.boostRecord,  this.starCount,  this.confirmMessage,  this.listener);
                return;
            }
            case onCancel: {
                // A cancel ends the flow here; no boost and no further purchase follow.
                if ( this.listener != null) {
                    this.listener.onStatusChanged(BoostStatus.onCancel,  null);
                }
                return;
            }
            case onFail: {
                // A failure, like a cancel, starts no further step.
                if ( this.listener != null) {
                    this.listener.onStatusChanged(BoostStatus.onFail,  null);
                }
                return;
            }
            // Any other status is ignored, and the listener is not told.
            default: {
                return;
            }
        }
    }
}
