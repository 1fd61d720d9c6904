/*
 * Touch listener that tells the controller a long press has ended, on either lift or cancel, and
 * passes along the captured context, target and listener.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostListener;

final class BoostTouchListener implements View.OnTouchListener {
    final BoostController owner;
    final Context context;
    final BoostRecord boostTarget;
    final BoostListener listener;

    BoostTouchListener(BoostController controller, Context context, BoostRecord record, BoostListener listener) {
        this.owner = controller;
        this.context = context;
        this.boostTarget = record;
        this.listener = listener;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Cancel is handled like lift so the press still ends, for example when a parent view
        // takes over the gesture.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.owner.onLongPressReleased(this.context, this.boostTarget, this.listener);
        }
        // Returning false leaves the event unconsumed, so the view's other touch handling still
        // runs.
        return false;
    }
}
