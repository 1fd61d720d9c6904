/*
 * Runs each tick of an UploadTimer on its looper: it adds a second to the timer's elapsed count,
 * asks EventQueue.instance to upload once the count reaches the interval, and posts the next tick.
 */
package mobi.quarador.music.standard.eventQueue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class UploadTickHandler extends Handler {
    final UploadTimer timer;

    UploadTickHandler(final UploadTimer timer, final Looper looper) {
        super(looper);
        this.timer = timer;
    }

    @Override
    public final void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // Handles only message 1; anything else neither counts nor reschedules.
        if (msg.what != 1) return;
        // Each tick counts as exactly 1000 ms, whatever time really passed between ticks.
        this.timer.elapsedMillis += 1000L;
        if(this.timer.elapsedMillis >= this.timer.intervalMillis) {
            // Subtracting keeps any overshoot; with an interval of 5000, elapsed goes from 5000
            // back to 0.
            this.timer.elapsedMillis -= this.timer.intervalMillis;
            EventQueue.instance.uploadEvents();
        }
        // Reschedules on every tick, including ticks that upload.
        this.timer.handler.sendEmptyMessageDelayed(1, 1000L);
    }
}
