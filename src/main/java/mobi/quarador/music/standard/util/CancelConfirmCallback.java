/*
 * Dialog callback used by NoCreditBoostCallback's no-stars dialog. Confirming starts a purchase
 * with a formatted confirmation message, and dismissing reports onCancel to the optional listener.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

final class CancelConfirmCallback implements BoostDialogListener {
    final Context context;
    final BoostRecord boostTarget;
    final int starCount;
    final BoostController owner;
    final BoostListener listener;

    CancelConfirmCallback(BoostController controller, Context context, BoostRecord record, int starCount, BoostListener listener) {
        this.owner = controller;
        this.context = context;
        this.boostTarget = record;
        this.starCount = starCount;
        this.listener = listener;
    }

    @Override
    public final void onButtonClick() {
        // The message is built from CommentAutoBoostCancelDB, filled with the cost at ten per star
        // and the name of the basic currency, so 3 stars format as 30. The captured star count,
        // not the controller's, is used.
        this.owner.requestPurchase(this.context, this.boostTarget, this.starCount, this.listener, 
            String.format(this.context.getString(R.string.CommentAutoBoostCancelDB), this.starCount * 10, this.context.getString(R.string.CurrencyBasic)));
    }

    @Override
    public final void onCancel() {
        if (this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onCancel, null);
        }
    }
}
