package mobi.quarador.music.standard.util;

import android.content.Context;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

 /**
  * Confirm button of the no-stars dialog opened by AutoBoostConfirmCallback.
  */
 final class AutoBoostNoStarsCallback implements  BoostDialogListener {
    final BoostManager owner;
    final Context val$context;
    final BoostRecord val$item;
    final int val$chatId;
    final BoostListener val$listener;

    AutoBoostNoStarsCallback( BoostManager  manager,  Context  context,  BoostRecord  boostRecord,  int  chatId,  BoostListener  listener) {
        this.owner = manager;
        this.val$context = context;
        this.val$item = boostRecord;
        this.val$chatId = chatId;
        this.val$listener = listener;
    }

    @Override
    public final void onButtonClick() {
        // Passes a non-empty description, unlike HoldBoostConfirmCallback, which passes null. It shows the
        // cost as val$chatId * 10 in CurrencyBasic, so 3 gives 30.
        BoostManager.purchaseForHoldBoost( this.owner,  this.val$context,  this.val$item,  this.val$chatId,  this.val$listener,  String.format(this.val$context.getString(R.string.CommentAutoBoostCancelDB),  Integer.valueOf(this.val$chatId * 10),  this.val$context.getString(R.string.CurrencyBasic)));
    }

    @Override
    public final void onCancel() {
        if ( this.val$listener != null) {
            this.val$listener.onStatusChanged(BoostStatus.onCancel,  null);
        }
    }
}
