/*
 * Handles the tutorial boost dialog for BoostManager. A click reports the click status, records
 * the boosted user on the manager and, unless a boost is already running, sends the tutorial boost
 * request, updates the local record and reports success. A cancel only reports the cancel status.
 * The shared boostRunning flag on the owner is what keeps repeat taps apart.
 */
package mobi.quarador.music.standard.util;

import com.tracking.Property;

import java.util.HashMap;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

 /**
  * Tutorial boost dialog; a confirmed boost always reports an amount of 1.
  */
 final class TutorialBoostConfirmCallback implements  BoostDialogListener {
    final BoostManager owner;
    final BoostListener listener;
    final BoostRecord boostRecord;

    TutorialBoostConfirmCallback( BoostManager  manager,  BoostListener  listener,  BoostRecord  boostRecord) {
        this.owner = manager;
        this.listener = listener;
        this.boostRecord = boostRecord;
    }

    @Override
    public final void onButtonClick() {
        // The scope property's values are copied into a new map, so the listener gets a map of its
        // own.
        this.listener.onStatusChanged(BoostStatus.onClick,  new HashMap<>(new  Property().setScope("all").values));
        // The user id is written on every tap, including repeat taps while a boost is running.
        this.owner.userId = this.boostRecord.userId;
        // boostRunning stops a repeat tap from calling the API again. While it is set, only the
        // onClick status is sent.
        if (!this.owner.boostRunning) {
            this.owner.boostRunning = true;
            if ( this.listener != null) {
                // The listener hears that the call is starting before the request is sent.
                this.listener.onStatusChanged(BoostStatus.onCallApiStart,  null);
            }
            ApiCenter  center = ApiCenter.getInstance();
            long  postId = this.boostRecord.postId;
            // The API gets no callback and no result is read from it. The local record is updated
            // and success reported within this same click.
            center.getFeedApi().getBoostTutorial(postId,  null);
            // The local record is updated right after the request is sent, whatever the server
            // returns later.
            BoostManager.updateLocalBoost( this.boostRecord);
            // Cleared before onBoostSuccess, so the flag never stays set after this handler.
            this.owner.boostRunning = false;
            if ( this.listener != null) {
                this.listener.onBoostSuccess(1);
            }
        }
    }

    @Override
    public final void onCancel() {
        // A cancel leaves boostRunning and the owner's user id as they were.
        if ( this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onCancel,  null);
        }
    }
}
