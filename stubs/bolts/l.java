/*
 * Stand-in for the Bolts Task (obfuscated l), which is not served. a(callable) =
 * Task.callInBackground: runs it on a background thread. Nothing here reads the task, so an
 * exception is only logged.
 */
package bolts;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class l {

    private static final ExecutorService BACKGROUND_EXECUTOR = Executors.newCachedThreadPool();

    private l() {
    }

    public static <T> void a(Callable<T> callable) {
        BACKGROUND_EXECUTOR.execute(() -> {
            try {
                callable.call();
            } catch (Exception e) {
                Log.w("bolts", "background task failed", e);
            }
        });
    }
}
