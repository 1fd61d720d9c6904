/*
 * Resolves one redirect hop for a URL in the background and passes the outcome to the listener on
 * the main thread. doInBackground uses only the first argument. onPostExecute forwards the result,
 * which may be null, when a listener is set.
 */
package mobi.quarador.music.standard.util.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import mobi.quarador.music.standard.util.listener.OnUrlClickListener;

public final class RedirectChecker extends AsyncTask<String, Void, String> {

    private OnUrlClickListener listener;

    public RedirectChecker(OnUrlClickListener onUrlClickListener) {
        listener = onUrlClickListener;
    }

    // Returns the Location header target, the given URL when there is none, or null on failure.
    private static String resolveRedirect(String url) {
        HttpURLConnection connection = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            // With automatic following off, a 3xx response's own Location header stays readable.
            // Only one hop is read, so chained redirects are not followed.
            connection.setInstanceFollowRedirects(false);

            // Reading a header makes the connection send the request, so no explicit connect call
            // is needed.
            String redirHeader = connection.getHeaderField("Location");

            if (redirHeader != null) {
                // A relative Location such as "/next" has no protocol, so new URL throws
                // MalformedURLException and the result is null.
                return new URL(redirHeader).toString();
            }

            return url;

        } catch (MalformedURLException ex) {
            Log.e("CheckRedirectTask", "checkRedirect - MalformedURLException - ex: " + ex);
            return null;
        } catch (IOException ex) {
            Log.e("CheckRedirectTask", "checkRedirect - IOException - ex: " + ex);
            return null;
        } finally {
            if (connection != null) {
                // This runs on every path, including the returns inside the try.
                connection.disconnect();
            }
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        // At least one URL must be passed to execute, or indexing the array fails.
        return resolveRedirect(urls[0]);
    }

    @Override
    protected void onPostExecute(String url) {
        if (listener != null) {
            listener.onUrlClick(url);
        }
    }
}
