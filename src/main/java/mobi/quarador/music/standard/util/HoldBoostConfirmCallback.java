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
    final BoostListener val$listener;
    final BoostRecord val$item;
    final Context val$context;

    HoldBoostConfirmCallback( BoostManager  manager,  BoostListener  listener,  BoostRecord  boostRecord,  Context  context) {
        this.owner = manager;
        this.val$listener = listener;
        this.val$item = boostRecord;
        this.val$context = context;
    }

    @Override
    public final void onButtonClick() {
        // The balance is checked once, and that result drives both the tracked property and the
        // branch below.
        boolean  enough = AppUtils.canAfford(this.owner.boostStars);
        if ( this.val$listener != null) {
            // Cost is reported as boostStars * 10, so 5 gives 50.
            this.val$listener.onStatusChanged(BoostStatus.onReleaseLongPress,  new HashMap<>(new  Property().setContentId(this.val$item.postId).setHasCredit(enough).setCost(this.owner.boostStars * 10).values));
        }
        if (enough) {
            this.owner.callBoostApi( this.val$item,  this.owner.boostStars,  this.val$listener);
            return;
        }
        // Without enough balance, this goes to purchaseForHoldBoost with no description.
        BoostManager.purchaseForHoldBoost( this.owner,  this.val$context,  this.val$item,  this.owner.boostStars,  this.val$listener,  null);
    }

    @Override
    public final void onCancel() {
        if ( this.val$listener != null) {
            this.val$listener.onStatusChanged(BoostStatus.onCancel,  null);
        }
    }
}
