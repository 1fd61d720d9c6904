package mobi.quarador.music.standard.util;

import android.content.Context;

import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

 /**
  * Auto-boost box: confirming boosts val$chatId if the balance allows. Otherwise it shows a
  * no-stars dialog that leads to AutoBoostNoStarsCallback.
  */
 final class AutoBoostConfirmCallback implements  BoostDialogListener {
    final BoostManager owner;
    final BoostListener val$listener;
    final int val$chatId;
    final BoostRecord val$item;
    final Context val$context;

    AutoBoostConfirmCallback( BoostManager  manager,  BoostListener  listener,  int  chatId,  BoostRecord  boostRecord,  Context  context) {
        this.owner = manager;
        this.val$listener = listener;
        this.val$chatId = chatId;
        this.val$item = boostRecord;
        this.val$context = context;
    }

    @Override
    public final void onButtonClick() {
        boolean  enough = AppUtils.canAfford( this.val$chatId);
        // Tracked before branching, so both outcomes are logged, with hasCredit telling them
        // apart.
        SysApplication.getInstance().tracker.track("CommentAutoBoostBoxTap",  new  Property().setContentId( this.val$item.postId).setHasCredit(enough).setPosition("top"));
        if (enough) {
            this.owner.callBoostApi( this.val$item,  this.val$chatId,  this.val$listener);
            return;
        }
        if ( this.val$listener != null) {
            // onShowNoCreditDialog is sent before the dialog appears.
            this.val$listener.onStatusChanged(BoostStatus.onShowNoCreditDialog,  null);
        }
        DialogUtil.showDialog( this.val$context,  SysApplication.getInstance().getString(R.string.boost_no_stars),
                SysApplication.getInstance().getString(R.string.boost_no_stars_button),  new  AutoBoostNoStarsCallback( this.owner,  this.val$context,  this.val$item,  this.val$chatId,  this.val$listener));
    }

    @Override
    public final void onCancel() {
        if ( this.val$listener != null) {
            this.val$listener.onStatusChanged(BoostStatus.onCancel,  null);
        }
    }
}
