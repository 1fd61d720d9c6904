/*
 * Holds the boost in progress. On confirm it passes the boost, together with a formatted cost
 * text, to the static BoostManager.purchaseForHoldBoost; cancel reports onCancel to a listener
 * that is not null.
 */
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
    /**
     * The manager is passed explicitly to the static purchase helper instead of being called
     * directly.
     */
    final BoostManager owner;
    final Context context;
    final BoostRecord boostRecord;
    final int starCount;
    final BoostListener listener;

    /**
     * Context comes second here, unlike in AutoBoostConfirmCallback's constructor, so callers must
     * match this order.
     */
    AutoBoostNoStarsCallback( BoostManager  manager,  Context  context,  BoostRecord  boostRecord,  int  starCount,  BoostListener  listener) {
        this.owner = manager;
        this.context = context;
        this.boostRecord = boostRecord;
        this.starCount = starCount;
        this.listener = listener;
    }

    @Override
    public final void onButtonClick() {
        // Passes a non-empty description, unlike HoldBoostConfirmCallback, which passes null. It shows the
        // cost as starCount * 10 in CurrencyBasic, so 3 gives 30.
        BoostManager.purchaseForHoldBoost( this.owner,  this.context,  this.boostRecord,  this.starCount,  this.listener,  String.format(this.context.getString(R.string.CommentAutoBoostCancelDB),  Integer.valueOf(this.starCount * 10),  this.context.getString(R.string.CurrencyBasic)));
    }

    @Override
    public final void onCancel() {
        // Cancel only notifies: no purchase starts and no other dialog is shown.
        if ( this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onCancel,  null);
        }
    }
}
