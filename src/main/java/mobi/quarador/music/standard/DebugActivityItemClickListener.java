/*
 * Routes taps on the debug list by the row's TITLE string; a row whose title matches neither name
 * does nothing.
 */
package mobi.quarador.music.standard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.GsonBuilder;

import java.util.Map;

import mobi.quarador.music.config.ConfigManager;

/**
 * Taps on DebugActivity's rows: "deeplink tool" opens DeepLinkTesterActivity and "app config"
 * shows the current config as JSON. The value rows are only read (a long press copies them).
 */
public class DebugActivityItemClickListener implements AdapterView.OnItemClickListener {
    private final Activity activity;

    public DebugActivityItemClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each item must be a Map, as DebugActivityAdapter's rows are, or the cast throws; a row
        // without TITLE gives null and matches no branch.
        Object title = ((Map<?, ?>) parent.getItemAtPosition(position)).get("TITLE");
        if ("deeplink tool".equals(title)) {
            // Started by name, like DeepLinkRouter's screens, so this list builds without the tester.
            activity.startActivity(new Intent().setClassName(activity, "mobi.quarador.music.standard.DeepLinkTesterActivity"));
        } else if ("app config".equals(title)) {
            // Reads ConfigManager.cachedConfig at tap time, so the dialog shows the config as it
            // stands at that moment; Gson prints a null config as the text null.
            String config = new GsonBuilder().setPrettyPrinting().create().toJson(ConfigManager.cachedConfig);
            // With a null listener, the OK button only closes the dialog.
            new AlertDialog.Builder(activity)
                    .setTitle("app config")
                    .setMessage(config)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
