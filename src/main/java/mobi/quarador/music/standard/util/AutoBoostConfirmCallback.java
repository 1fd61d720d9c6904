/*
 * Built with the BoostManager, listener, star count, record and context it needs, and checks the
 * heart balance when the box is confirmed. With enough hearts it goes straight to the manager's
 * boost call. With too few, it reports onShowNoCreditDialog and opens a dialog whose confirm goes
 * on to a purchase. Cancel reports onCancel when there is a listener.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;

import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

 /**
  * Auto-boost box: confirming boosts starCount if the balance allows. Otherwise it shows a
  * no-stars dialog that leads to AutoBoostNoStarsCallback.
  */
 final class AutoBoostConfirmCallback implements  BoostDialogListener {
    final BoostManager owner;
    final BoostListener listener;
    final int starCount;
    final BoostRecord boostRecord;
    final Context context;

    AutoBoostConfirmCallback( BoostManager  manager,  BoostListener  listener,  int  starCount,  BoostRecord  boostRecord,  Context  context) {
        this.owner = manager;
        this.listener = listener;
        this.starCount = starCount;
        this.boostRecord = boostRecord;
        this.context = context;
    }

    @Override
    public final void onButtonClick() {
        // At 10 hearts a star, a 3-star boost needs 30 hearts.
        boolean  enough = AppUtils.canAfford( this.starCount);
        // Tracked before branching, so both outcomes are logged, with hasCredit telling them
        // apart.
        SysApplication.getInstance().tracker.track("CommentAutoBoostBoxTap",  new  Property().setContentId( this.boostRecord.postId).setHasCredit(enough).setPosition("top"));
        if (enough) {
            // The return keeps the no-credit path from running after a boost has been sent.
            this.owner.callBoostApi( this.boostRecord,  this.starCount,  this.listener);
            return;
        }
        if ( this.listener != null) {
            // onShowNoCreditDialog is sent before the dialog appears.
            this.listener.onStatusChanged(BoostStatus.onShowNoCreditDialog,  null);
        }
        // The new callback gets the same owner, record, count and listener, so the next step works
        // on the same boost.
        DialogUtil.showDialog( this.context,  SysApplication.getInstance().getString(R.string.boost_no_stars),
                SysApplication.getInstance().getString(R.string.boost_no_stars_button),  new  AutoBoostNoStarsCallback( this.owner,  this.context,  this.boostRecord,  this.starCount,  this.listener));
    }

    @Override
    public final void onCancel() {
        if ( this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onCancel,  null);
        }
    }
}
