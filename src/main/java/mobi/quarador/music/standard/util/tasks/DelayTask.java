/*
 * Sleeps in the background for the number of milliseconds given as the first execute argument,
 * then calls the listener on the main thread.
 */
package mobi.quarador.music.standard.util.tasks;

import android.os.AsyncTask;

/**
 * 延迟线程
 */
public final class DelayTask extends AsyncTask<Integer, Void, Boolean> {

    private CompleteListener listener;

    public DelayTask(CompleteListener listener) {
        this.listener = listener;
    }

    private static Boolean waitDelay(Integer[] params) {
        // With no arguments it returns false, so the listener is not called.
        if (params.length == 0)
            return false;
        try {
            Thread.sleep(params[0]);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected Boolean doInBackground(Integer[] params) {
        return waitDelay(params);
    }

    @Override
    protected void onPostExecute(Boolean aVoid) {
        super.onPostExecute(aVoid);
        if (aVoid) listener.onComplete();
    }
}
