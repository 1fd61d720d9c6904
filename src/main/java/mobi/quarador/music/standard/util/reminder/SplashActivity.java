/*
 * Runs once per launch and then closes itself. It marks the first open in the default preferences
 * and builds the intent for MainActivity, copying the message id and deep link onto it only for a
 * notification start. It then starts the main screen, routes any deep link and finishes so that
 * Back skips it.
 */
package mobi.quarador.music.standard.util.reminder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.tracking.Property;

import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.util.deeplink.DeepLinkRouter;

/**
 * The launcher. It opens MainActivity; a notification's start (action NOTIFICATION) also
 * carries its message id and deep link on to it, and DeepLinkRouter opens the linked page over
 * the main screen.
 */
public class SplashActivity extends Activity {
    public static final String ACTION_NOTIFICATION = "NOTIFICATION";
    public static final String EXTRA_MESSAGE_ID = "MESSAGE_ID";
    public static final String EXTRA_DEEP_LINK = "DEEP_LINK_SCHEME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Set once, on the very first open; the main pager clears it.
        if (!preferences.contains("first_time_open")) {
            preferences.edit().putBoolean("first_time_open", true).apply();
        }
        Intent intent = new Intent(this, MainActivity.class);
        Intent start = getIntent();
        if (ACTION_NOTIFICATION.equals(start.getAction())) {
            intent.putExtra(EXTRA_MESSAGE_ID, start.getStringExtra(EXTRA_MESSAGE_ID));
            intent.putExtra(EXTRA_DEEP_LINK, start.getStringExtra(EXTRA_DEEP_LINK));
        }
        startActivity(intent);
        // Read back from the outgoing intent, so a deep link is routed only on a notification
        // start that carried one; starting MainActivity first puts the linked page above it.
        String deepLink = intent.getStringExtra(EXTRA_DEEP_LINK);
        if (deepLink != null) {
            DeepLinkRouter.open(this, DeepLinkRouter.parse(deepLink), Property.PVSource.deeplink);
        }
        finish();
    }
}
