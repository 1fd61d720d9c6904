/*
 * Stores a manager, a record, a star count and a listener. Confirming copies the record's user id
 * onto the manager and then calls its boost API; cancelling reports onCancel.
 */
package mobi.quarador.music.standard.util;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

 /**
  * Dialog callbacks that boost an existing record by starCount once the user confirms.
  */
 final class BoostConfirmCallback implements  BoostDialogListener {
    final BoostManager owner;
    final BoostRecord boostRecord;
    final int starCount;
    final BoostListener listener;

    /**
     * The listener may be null. Only onCancel checks for that here, and callBoostApi receives it
     * as given.
     */
    BoostConfirmCallback( BoostManager  manager,  BoostRecord  boostRecord,  int  starCount,  BoostListener  listener) {
        this.owner = manager;
        this.boostRecord = boostRecord;
        this.starCount = starCount;
        this.listener = listener;
    }

    @Override
    public final void onButtonClick() {
        // userId must be set before callBoostApi() runs, so it already holds this record's user.
        this.owner.userId = this.boostRecord.userId;
        // The star count is passed on unchanged, with no balance check here, unlike the auto-boost
        // confirm.
        this.owner.callBoostApi( this.boostRecord,  this.starCount,  this.listener);
    }

    @Override
    public final void onCancel() {
        // Cancel only notifies the listener; with a null listener nothing is reported.
        if ( this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onCancel,  null);
        }
    }
}
