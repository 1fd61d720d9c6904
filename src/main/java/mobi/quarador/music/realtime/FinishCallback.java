/*
 * A signal with no arguments; the outcome of the sync is not passed.
 */
package mobi.quarador.music.realtime;

/**
 * Called when a channel sync has finished.
 */
public interface FinishCallback {
    void onFinish();
}
