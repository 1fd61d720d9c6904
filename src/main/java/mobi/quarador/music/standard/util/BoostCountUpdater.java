/*
 * Runnable that raises the controller's shared star count on each run and shows it in a single
 * reused toast. Each call moves an internal clock forward by 0.05, recomputes the count from a
 * quadratic in that clock, and queues the toast update on the anchor view.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import quarador.android.a810dishapatani.R;

final class BoostCountUpdater implements Runnable {
    final BoostController owner;
    double elapsedTime;
    final double growthRate;
    final View anchorView;
    final Context context;

    BoostCountUpdater(BoostController controller, double growth, View view, Context context) {
        this.owner = controller;
        this.growthRate = growth;
        this.anchorView = view;
        this.context = context;
        this.elapsedTime = 0.0;
    }

    @Override
    public final void run() {
        BoostController controller = this.owner;
        // The count is truncate(t + t² × growthRate + 2), so it starts at 2. With growthRate 2.5
        // and t near 1.0 it is truncate(5.5) = 5. The clock never resets inside this class.
        double t = this.elapsedTime + 0.05;
        this.elapsedTime = t;
        controller.starCount = (int) (t + t * t * this.growthRate + 2.0);
        View anchor = this.anchorView;
        Context ctx = this.context;
        BoostCountUpdater updater = this;
        // Posting through the view runs the toast work on the view's UI thread.
        anchor.post(() -> updater.showBoostToast(ctx));
    }

    private void showBoostToast(Context context) {
        String message = String.format(context.getString(R.string.FlexibleBoostIncreaseToast), this.owner.starCount);
        // The toast is stored on the controller, so repeated runs update one toast instead of
        // stacking new ones. It sits 100 px above the bottom.
        if (this.owner.toast == null) {
            this.owner.toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            this.owner.toast.setGravity(Gravity.BOTTOM, 0, 100);
        } else {
            this.owner.toast.setText(message);
        }
        this.owner.toast.show();
    }
}
