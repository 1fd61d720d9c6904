/*
 * Handles the confirm dialog for a long-press boost. Its button either calls the owner's boost API
 * or starts a purchase, and cancel reports onCancel to the listener. All state is held in the four
 * final fields captured at construction; only owner.boostStars is read later, at click time.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;

import com.tracking.Property;

import java.util.HashMap;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

 /**
  * Confirms a long-press boost, using owner.boostStars as it stands at click time.
  */
 final class HoldBoostConfirmCallback implements  BoostDialogListener {
    final BoostManager owner;
    final BoostListener listener;
    final BoostRecord boostRecord;
    final Context context;

    HoldBoostConfirmCallback( BoostManager  manager,  BoostListener  listener,  BoostRecord  boostRecord,  Context  context) {
        this.owner = manager;
        this.listener = listener;
        this.boostRecord = boostRecord;
        this.context = context;
    }

    @Override
    public final void onButtonClick() {
        // The balance is checked once, and that result drives both the tracked property and the
        // branch below.
        boolean  enough = AppUtils.canAfford(this.owner.boostStars);
        if ( this.listener != null) {
            // Cost is reported as boostStars * 10, so 5 gives 50.
            this.listener.onStatusChanged(BoostStatus.onReleaseLongPress,  new HashMap<>(new  Property().setContentId(this.boostRecord.postId).setHasCredit(enough).setCost(this.owner.boostStars * 10).values));
        }
        if (enough) {
            // Returning here keeps an affordable boost from also starting a purchase.
            this.owner.callBoostApi( this.boostRecord,  this.owner.boostStars,  this.listener);
            return;
        }
        // Without enough balance, this goes to purchaseForHoldBoost with no description.
        BoostManager.purchaseForHoldBoost( this.owner,  this.context,  this.boostRecord,  this.owner.boostStars,  this.listener,  null);
    }

    @Override
    public final void onCancel() {
        // The listener may be null, so every report is guarded. On cancel, nothing else happens.
        if ( this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onCancel,  null);
        }
    }
}
