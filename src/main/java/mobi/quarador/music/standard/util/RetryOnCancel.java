/*
 * Dialog callback for IapResultHandler's cancel prompt. Confirming calls requestPurchase again
 * with all of that handler's values, including its confirmation message. Dismissing reports
 * onCancel to the handler's listener.
 */
package mobi.quarador.music.standard.util;

import mobi.quarador.music.standard.util.listener.BoostStatus;

final class RetryOnCancel implements BoostDialogListener {
    final IapResultHandler parent;

    RetryOnCancel(IapResultHandler handler) {
        this.parent = handler;
    }

    @Override
    public final void onCancel() {
        if (this.parent.listener != null) {
            this.parent.listener.onStatusChanged(BoostStatus.onCancel, null);
        }
    }

    @Override
    public final void onButtonClick() {
        this.parent.owner.requestPurchase(this.parent.context, this.parent.boostTarget, this.parent.starCount, this.parent.listener, this.parent.confirmMessage);
    }
}
