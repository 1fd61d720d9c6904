/*
 * A sticky, unbindable service that announces this app's package name in a PACKAGE_FOREGROUND
 * broadcast when created and stops itself when it hears that broadcast from any other package. Its
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package mobi.quarador.music.standard.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import mobi.quarador.music.standard.util.ServiceActions;

public class PreLaunchService extends Service {

    @Override
    public IBinder onBind(final Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and the announcement again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        //Register the receiver
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ServiceActions.PACKAGE_FOREGROUND);
        // Registering before sending means the service also receives its own broadcast, which the
        // package check in the receiver ignores.
        registerReceiver(receiver, intentFilter);
        //Send package name to all listeners
        final Intent broadcastIntent = new Intent(ServiceActions.PACKAGE_FOREGROUND);
        broadcastIntent.putExtra("packageName", getPackageName());
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        unregisterReceiver(receiver);
    }

    //A receiver to listen to other packages
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent broadcastIntent) {

            if (ServiceActions.PACKAGE_FOREGROUND.equals(broadcastIntent.getAction())) {
                final String packageName = broadcastIntent.getStringExtra("packageName");
                // An empty or missing package name is ignored as well.
                if (!TextUtils.isEmpty(packageName) && !packageName.equals(getPackageName())) {
                    stopSelf();
                }
            }
        }
    };
}
