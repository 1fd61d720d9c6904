/*
 * Shows no screen of its own: onCreate either logs out and posts an AccountEvent with success
 * true, or starts CentralizeLoginActivity, and then finishes.
 */
package mobi.quarador.music.standard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.CentralizeLoginActivity;
import mobi.quarador.music.standard.util.account.AccountEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The drawer's login item. With extra loginEvent "logout" it logs the user out; otherwise it
 * opens the login choice screen. Either way it closes itself.
 */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent start = getIntent();
        // A missing extra reads as null and takes the login branch.
        if ("logout".equals(start.getStringExtra("loginEvent"))) {
            ApiCenter.getInstance().logout();
            AccountEvent event = new AccountEvent();
            event.success = true;
            EventBus.getDefault().post(event);
        } else {
            Intent login = new Intent(this, CentralizeLoginActivity.class);
            // Passes the caller's entry type on, or -1 if the caller gave none.
            login.putExtra("EXTRA_ENTRY_TYPE", start.getIntExtra("EXTRA_ENTRY_TYPE", -1));
            startActivity(login);
        }
        // Finishing here removes this activity from the back stack right away.
        finish();
    }
}
