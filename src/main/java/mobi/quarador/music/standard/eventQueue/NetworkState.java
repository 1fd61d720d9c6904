/*
 * Reports the active network's ConnectivityManager type number, or -1 when there is no active
 * network or it is not connected; the class holds only this static lookup.
 */
package mobi.quarador.music.standard.eventQueue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network an event happened on: ConnectivityManager's type number, or -1 for none.
 */
final class NetworkState {
    private NetworkState() {
    }

    static int getType(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network == null || !network.isConnected() ? -1 : network.getType();
    }
}
