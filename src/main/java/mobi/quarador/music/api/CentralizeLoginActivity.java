/*
 * Each button stores its login type and this activity on the shared MembershipApiManager, then
 * calls createServiceTicket. Success posts a non-cancelled SessionEvent and closes the screen;
 * failure shows a toast and keeps the screen open for another try. onCreate also copies the entry
 * type extra onto the manager, so the manager carries it during this login.
 */
package mobi.quarador.music.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.event.SessionEvent;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The login choice screen: Facebook, Google or phone. A choice signs in with that type through
 * MembershipApiManager, and the screen closes once the service ticket has come back. Closing it
 * posts SessionEvent, cancelled when the user left without logging in.
 * Extras: EXTRA_LOGIN_TYPE and EXTRA_ENTRY_TYPE (ordinals), LOGIN_BEFORE_USE.
 */
public class CentralizeLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centralize_login);
        findViewById(R.id.btnFacebook).setOnClickListener(view -> login(LoginType.TYPE_FB));
        findViewById(R.id.btnGoogle).setOnClickListener(view -> login(LoginType.TYPE_GOOGLE));
        findViewById(R.id.btnPhone).setOnClickListener(view -> login(LoginType.TYPE_PHONE));
        // -1 when the extra is absent, which leaves entryType null; any other value indexes
        // EntryType by ordinal, e.g. 1 gives TYPE_FEED_CONTENT.
        int entryType = getIntent().getIntExtra("EXTRA_ENTRY_TYPE", -1);
        MembershipApiManager membership = ApiCenter.getInstance().getMembership();
        membership.entryType = entryType < 0 ? null : ApiCenter.EntryType.values()[entryType];
    }

    @Override
    public void onBackPressed() {
        // SessionEvent(true) marks the login as cancelled and is posted before the activity
        // finishes.
        EventBus.getDefault().post(new SessionEvent(true));
        super.onBackPressed();
    }

    private void login(LoginType type) {
        MembershipApiManager membership = ApiCenter.getInstance().getMembership();
        // Login type and activity are set on the shared manager before createServiceTicket is
        // called.
        membership.loginType = type;
        membership.activity = this;
        membership.createServiceTicket(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                EventBus.getDefault().post(new SessionEvent(false));
                finish();
            }

            @Override
            public void onFailure(Object result) {
                ToastUtil.makeText(CentralizeLoginActivity.this, R.string.err_login_server_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
