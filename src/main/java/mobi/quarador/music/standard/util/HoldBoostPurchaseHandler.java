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
  * Purchase result for a pending boost of val$chatId, with an optional description for the cancel
  * case.
  */
 final class HoldBoostPurchaseHandler implements  IapListener {
    final BoostManager owner;
    final BoostListener val$listener;
    final int val$chatId;
    final BoostRecord val$item;
    final Context val$context;
    final String val$desc;

    HoldBoostPurchaseHandler( BoostManager  manager,  BoostListener  listener,  int  chatId,  BoostRecord  boostRecord,  Context  context,  String  desc) {
        this.owner = manager;
        this.val$listener = listener;
        this.val$chatId = chatId;
        this.val$item = boostRecord;
        this.val$context = context;
        this.val$desc = desc;
    }

    @Override
    public final void onIapStatus( IAPStatus  iAPStatus) {
        switch (iAPStatus) {
            case onSuccess: {
                if ( this.val$listener != null) {
                    // onIAPSuccess is sent before the balance check, whichever branch follows.
                    this.val$listener.onStatusChanged(BoostStatus.onIAPSuccess,  null);
                }
                // After buying, this boosts only if the balance now covers val$chatId. Otherwise
                // purchaseForHoldBoost runs again with the same desc.
                if (AppUtils.canAfford( this.val$chatId)) {
                    this.owner.callBoostApi( this.val$item,  this.val$chatId,  this.val$listener);
                    return;
                }
                BoostManager.purchaseForHoldBoost( this.owner,  this.val$context,  this.val$item,  this.val$chatId,  this.val$listener,  this.val$desc);
                return;
            }
            case onCancel: {
                // A cancelled purchase with a non-empty desc shows it in a dialog. onCancel is not
                // sent here; the dialog's listener takes over: its button buys again.
                if (!TextUtils.isEmpty( this.val$desc)) {
                    DialogUtil.showDialog( this.val$context, null,  this.val$desc,  this.val$context.getString(R.string.BoostDBConfirm),  new BoostDialogListener() {
                        @Override
                        public void onButtonClick() {
                            BoostManager.purchaseForHoldBoost(owner, val$context, val$item, val$chatId, val$listener, val$desc);
                        }

                        @Override
                        public void onCancel() {
                            if (val$listener != null) {
                                val$listener.onStatusChanged(BoostStatus.onCancel, null);
                            }
                        }
                    });
                    return;
                }
                // With desc null or empty, cancel is reported directly.
                if ( this.val$listener == null) return;
                this.val$listener.onStatusChanged(BoostStatus.onCancel,  null);
                return;
            }
            case onFail: {
                if ( this.val$listener != null) {
                    this.val$listener.onStatusChanged(BoostStatus.onFail,  null);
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
