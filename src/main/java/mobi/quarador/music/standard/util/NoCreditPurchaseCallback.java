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
    final BoostManager owner;
    final Context val$context;
    final BoostRecord val$item;
    final int val$chatId;
    final String val$desc;
    final BoostListener val$listener;

    NoCreditPurchaseCallback( BoostManager  manager,  Context  context,  BoostRecord  boostRecord,  int  chatId,  String  desc,  BoostListener  listener) {
        this.owner = manager;
        this.val$context = context;
        this.val$item = boostRecord;
        this.val$chatId = chatId;
        this.val$desc = desc;
        this.val$listener = listener;
    }

    @Override
    public final void onButtonClick() {
        if ( this.val$listener != null) {
            this.val$listener.onStatusChanged(BoostStatus.onClickNoCreditDialogYesButton,  null);
        }
        // Unlike BoostConfirmCallback, this neither sets userId nor calls callBoostApi().
        this.owner.boostAfterAd( this.val$context,  this.val$item,  this.val$chatId,  this.val$desc,  this.val$listener);
    }

    @Override
    public final void onCancel() {
        if ( this.val$listener != null) {
            this.val$listener.onStatusChanged(BoostStatus.onCancel,  null);
        }
    }
}
