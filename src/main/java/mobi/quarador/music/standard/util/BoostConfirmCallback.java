package mobi.quarador.music.standard.util;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

 /**
  * Dialog callbacks that boost an existing record by val$chatId once the user confirms.
  */
 final class BoostConfirmCallback implements  BoostDialogListener {
    final BoostManager owner;
    final BoostRecord val$item;
    final int val$chatId;
    final BoostListener val$listener;

    BoostConfirmCallback( BoostManager  manager,  BoostRecord  boostRecord,  int  chatId,  BoostListener  listener) {
        this.owner = manager;
        this.val$item = boostRecord;
        this.val$chatId = chatId;
        this.val$listener = listener;
    }

    @Override
    public final void onButtonClick() {
        // userId must be set before callBoostApi() runs, so it already holds this record's user.
        this.owner.userId = this.val$item.userId;
        this.owner.callBoostApi( this.val$item,  this.val$chatId,  this.val$listener);
    }

    @Override
    public final void onCancel() {
        // Cancel only notifies the listener; with a null listener nothing is reported.
        if ( this.val$listener != null) {
            this.val$listener.onStatusChanged(BoostStatus.onCancel,  null);
        }
    }
}
