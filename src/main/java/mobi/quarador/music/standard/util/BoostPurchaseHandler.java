package mobi.quarador.music.standard.util;

import android.content.Context;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.IAPStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.IapListener;

 /**
  * Handles the purchase result for a pending boost of val$chatId.
  */
 final class BoostPurchaseHandler implements  IapListener {
    final BoostManager owner;
    final BoostListener val$listener;
    final int val$chatId;
    final Context val$context;
    final BoostRecord val$item;
    final String val$desc;

    BoostPurchaseHandler( BoostManager  manager,  BoostListener  listener,  int  chatId,  Context  context,  BoostRecord  boostRecord,  String  desc) {
        this.owner = manager;
        this.val$listener = listener;
        this.val$chatId = chatId;
        this.val$context = context;
        this.val$item = boostRecord;
        this.val$desc = desc;
    }

    @Override
    public final void onIapStatus( IAPStatus  iAPStatus) {
        switch (iAPStatus) {
            case onSuccess: {
                if ( this.val$listener != null) {
                    // onIAPSuccess is reported before the balance check, so the listener gets it
                    // even when another purchase follows.
                    this.val$listener.onStatusChanged(BoostStatus.onIAPSuccess,  null);
                }
                // The balance is checked again after buying. If it still falls short of
                // val$chatId, another purchase is requested instead of failing.
                if (AppUtils.canAfford( this.val$chatId)) {
                    this.owner.confirmBoost( this.val$context,  this.val$item,  this.val$chatId,  this.val$desc,  this.val$listener);
                    return;
                }
                this.owner.boostAfterAd( this.val$context,  this.val$item,  this.val$chatId,  this.val$desc,  this.val$listener);
                return;
            }
            case onCancel: {
                if ( this.val$listener != null) {
                    this.val$listener.onStatusChanged(BoostStatus.onCancel,  null);
                }
                return;
            }
            case onFail: {
                if ( this.val$listener != null) {
                    this.val$listener.onStatusChanged(BoostStatus.onFail,  null);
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
