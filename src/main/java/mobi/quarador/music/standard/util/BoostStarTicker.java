/*
 * Computes a growing star count for a held boost and shows it in a single reused toast. Each run
 * moves t forward by a fixed step, turns it into owner.boostStars with a quadratic formula, and
 * posts the toast update to the view's thread.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import quarador.android.a810dishapatani.R;

 /**
  * Runnable that advances t by 0.05 on each run and recomputes owner.boostStars from it.
  */
 final class BoostStarTicker implements  Runnable {
    final BoostManager owner;
    final double acceleration;
    final View view;
    final Context context;
    /**
     * Starts at 0 for each ticker, so a new ticker starts counting from the beginning.
     */
    double  t = 0.0;

    BoostStarTicker( BoostManager  manager,  double  acceleration,  View  view,  Context  context) {
        this.owner = manager;
        this.acceleration = acceleration;
        this.view = view;
        this.context = context;
    }

    @Override
    public final void run() {
        double  d;
        BoostManager  manager = this.owner;
        this.t = d = this.t + 0.05;
        // The star count grows quadratically with the time the button is held
        manager.boostStars = (int) (d + d * d * this.acceleration + 2.0);
        // The toast is posted through the view so it is shown on the view's UI thread.
        this.view.post(() -> {
            showToast( this.context);
        });
    }

    private void showToast( Context  context) {
        String  text = String.format(context.getString(R.string.FlexibleBoostIncreaseToast),  Integer.valueOf(this.owner.boostStars));
        // One Toast is kept and only its text changed, so each tick updates the message instead of
        // stacking new toasts.
        if (this.owner.toast == null) {
            this.owner.toast = Toast.makeText(context,  text,  Toast.LENGTH_SHORT);
            // Placed at the bottom, raised 100 px, so it stays clear of the button being held.
            this.owner.toast.setGravity(Gravity.BOTTOM,  0,  100);
        } else {
            this.owner.toast.setText(text);
        }
        this.owner.toast.show();
    }
}
