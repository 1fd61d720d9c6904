/*
 * Holds the counting state that UploadTickHandler updates on each tick; start posts the first
 * tick, and each tick then posts the next.
 */
package mobi.quarador.music.standard.eventQueue;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks once a second on the looper and has the event queue upload whenever the interval has
 * passed (see UploadTickHandler).
 */
public final class UploadTimer {
    long elapsedMillis;
    final long intervalMillis;
    final Handler handler;

    /**
     * elapsedMillis is where counting begins: 3000 with an interval of 5000 uploads on the second
     * tick.
     */
    public UploadTimer(long elapsedMillis, long intervalMillis, Looper looper) {
        this.elapsedMillis = elapsedMillis;
        this.intervalMillis = intervalMillis;
        this.handler = new UploadTickHandler(this, looper);
    }

    public void start() {
        handler.sendEmptyMessageDelayed(1, 1000L);
    }
}
