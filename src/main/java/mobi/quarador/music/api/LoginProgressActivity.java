/*
 * Displays one text view filled from the MigrationInput string extra; it starts no work of its own
 * and closes only when finished by the user or its caller.
 */
package mobi.quarador.music.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import quarador.android.a810dishapatani.R;

/**
 * Shown while an old account is moved to the signed-in member: it shows the server's
 * migration answer, extra "MigrationInput".
 */
public class LoginProgressActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or findViewById would find no tvMigration.
        setContentView(R.layout.activity_login_progress);
        ((TextView) findViewById(R.id.tvMigration)).setText(getIntent().getStringExtra("MigrationInput"));
    }
}
