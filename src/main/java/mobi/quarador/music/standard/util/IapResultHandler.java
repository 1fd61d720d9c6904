/*
 * Purchase-result listener that keeps a boost going across purchases. On success it reports
 * onIAPSuccess, then sends the boost if the stars now cover it, or calls requestPurchase again
 * with the same confirmation message. On cancel it either ends with onCancel or, when a
 * confirmation message exists, shows it in a dialog whose confirm restarts the purchase through
 * RetryOnCancel. Its fields are package-private so RetryOnCancel can read them.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.text.TextUtils;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.IAPStatus;
import mobi.quarador.music.standard.util.listener.IapListener;

final class IapResultHandler implements IapListener {
    final BoostListener listener;
    final int starCount;
    final BoostRecord boostTarget;
    final Context context;
    final String confirmMessage;
    final BoostController owner;

    IapResultHandler(BoostController controller, BoostListener listener, int i, BoostRecord record, Context context, String s) {
        this.owner = controller;
        this.listener = listener;
        this.starCount = i;
        this.boostTarget = record;
        this.context = context;
        this.confirmMessage = s;
    }

    @Override
    public final void onIapStatus(IAPStatus status) {
        switch (status) {
            case onSuccess:
                if (this.listener != null) {
                    this.listener.onStatusChanged(BoostStatus.onIAPSuccess, null);
                }
                // If the balance is still short after the purchase, requestPurchase is called
                // again instead of ending, and the confirmation message is carried along.
                if (AppUtils.canAfford(this.starCount)) {
                    this.owner.sendBoost(this.boostTarget, this.starCount, this.listener);
                } else {
                    this.owner.requestPurchase(this.context, this.boostTarget, this.starCount, this.listener, this.confirmMessage);
                }
                break;
            case onCancel:
                // TextUtils.isEmpty treats null and "" alike, so both end the flow with onCancel
                // and show no dialog.
                if (TextUtils.isEmpty(this.confirmMessage)) {
                    if (this.listener != null) {
                        this.listener.onStatusChanged(BoostStatus.onCancel, null);
                    }
                } else {
                    DialogUtil.showDialog(this.context, null, this.confirmMessage, this.context.getString(R.string.BoostDBConfirm), new RetryOnCancel(this));
                }
                break;
            case onFail:
                if (this.listener != null) {
                    this.listener.onStatusChanged(BoostStatus.onFail, null);
                }
                break;
        }
    }
}
