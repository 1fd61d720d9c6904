package mobi.quarador.music.standard.util;

import android.content.Context;

import com.tracking.Property;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

 /**
  * Confirms a long-press boost, using owner.boostStarCount as it stands at click time.
  */
 final class BoostManager$3 implements  BoostDialogListener {
    final BoostManager owner;
    final BoostListener val$listener;
    final BoostRecord val$item;
    final Context val$context;

    BoostManager$3( BoostManager  manager,  BoostListener  listener,  BoostRecord  boostRecord,  Context  context) {
        this.owner = manager;
        this.val$listener = listener;
        this.val$item = boostRecord;
        this.val$context = context;
    }

    @Override
    public final void onButtonClick() {
        // The balance is checked once, and that result drives both the tracked property and the
        // branch below.
        boolean  enough = AppUtils.hasEnoughStars(this.owner.boostStarCount);
        if ( this.val$listener != null) {
            // Cost is reported as boostStarCount * 10, so 5 gives 50.
            this.val$listener.onStatusChanged(BoostStatus.onReleaseLongPress,  new  Property().setContentId(this.val$item.chatId).setHasCredit(enough).setCost(this.owner.boostStarCount * 10));
        }
        if (enough) {
            this.owner.boost( this.val$item,  this.owner.boostStarCount,  this.val$listener);
            return;
        }
        // Without enough balance, this goes to access$3000 with no description.
        BoostManager.access$3000( this.owner,  this.val$context,  this.val$item,  this.owner.boostStarCount,  this.val$listener,  null);
    }

    @Override
    public final void onCancel() {
        if ( this.val$listener != null) {
            this.val$listener.onStatusChanged(BoostStatus.onCancel,  null);
        }
    }
}
