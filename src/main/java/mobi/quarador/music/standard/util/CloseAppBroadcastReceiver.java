/*
 * Closes the app when a broadcast names this app's package. It sets a close flag, then either
 * shuts down the running main activity or asks MusicService to close.
 */
package mobi.quarador.music.standard.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.service.MusicService;

public class CloseAppBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("packageName");
        // Broadcasts for other packages, or with no packageName extra, are ignored.
        if (!TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName())) {
            SysApplication.getInstance().shouldClose = true;
            // With no main activity, the close action goes to the service instead.
            if (MainActivity.getInstance() == null) {
                Intent stopIntent = new Intent(context, MusicService.class);
                stopIntent.setAction(ServiceActions.ACTION_CLOSE);
                context.startService(stopIntent);
            } else {
                MainActivity.getInstance().shutdown();
                MainActivity.getInstance().finish();
            }
        }
    }
}
