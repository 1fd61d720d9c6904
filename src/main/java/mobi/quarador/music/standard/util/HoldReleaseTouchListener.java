/*
 * Attached as the touch listener for a long-press boost. When the finger lifts or the gesture is
 * cancelled, it asks BoostManager.confirmHoldBoost to show the confirmation.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostListener;

 /**
  * Acts only when a press ends. ACTION_UP (1) and ACTION_CANCEL (3) fall through to confirmHoldBoost;
  * every other action returns early.
  */
 final class HoldReleaseTouchListener implements  View.OnTouchListener {
    final BoostManager owner;
    final Context context;
    final BoostRecord boostRecord;
    final BoostListener listener;

    HoldReleaseTouchListener( BoostManager  manager,  Context  context,  BoostRecord  boostRecord,  BoostListener  listener) {
        this.owner = manager;
        this.context = context;
        this.boostRecord = boostRecord;
        this.listener = listener;
    }

    @Override
    public final boolean onTouch( View  view,  MotionEvent  motionEvent) {
        // The default branch comes first but only catches actions other than the two listed cases.
        // Those two have no body, so they leave the switch and reach the call below.
        switch (motionEvent.getAction()) {
            default: {
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
        }
        // confirmHoldBoost is static, so the owner is passed explicitly. It runs once for each UP
        // or CANCEL event this view receives.
        BoostManager.confirmHoldBoost( this.owner,  this.context,  this.boostRecord,  this.listener);
        // Always returns false, so the touch is not consumed and the view's own handling still
        // runs.
        return false;
    }
}
