/*
 * Gives screens a shared header and ties them to the application singleton: onCreate registers the
 * activity and copies each new session state string into the header's star label. onStart and
 * onStop flip a foreground flag and then ask the application's refresher to refresh, and onResume
 * records the activity as the current one. Subclasses call setPageTitle or setupHeader once their
 * layout holds the header views. After that, the back button and left area go back, the middle
 * area opens the history screen, and the promotion image is hidden.
 */
package mobi.quarador.music.standard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.CommentNavigator;
import mobi.quarador.music.standard.util.ForegroundTracker;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

public class BaseHeaderActivity extends BaseActivity {
    /**
     * Application singleton whose session, refresher, analytics and listener list are used
     * throughout.
     */
    private SysApplication app = SysApplication.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app.register(this);
        // With this activity as the lifecycle owner, updates follow its lifecycle, and each state
        // string goes straight into the header label.
        this.app.session.stateLive.observe(this, state -> this.setStarsText(state));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is set before refresh is called, both here and in onStop, so each refresh runs
        // after the foreground state has changed.
        ForegroundTracker.instance.setForeground(true);
        this.app.refresher.refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        ForegroundTracker.instance.setForeground(false);
        this.app.refresher.refresh();
    }

    @Override
    public void onDestroy() {
        // Drops this activity from the application's listener list before the base teardown runs.
        this.app.listeners.remove(this);
        super.onDestroy();
    }

    /**
     * Needs the header layout already set, because a null from findViewById would fail at setText.
     */
    final void setPageTitle(int titleId) {
        this.setupHeader(titleId);
    }

    final void setupHeader(int titleId) {
        TextView titleView = (TextView)this.findViewById(R.id.backpress_pagename);
        titleView.setText(titleId);
        this.app.setupCoverLayout(this.findViewById(R.id.main_cover_layout));
        this.findViewById(R.id.backpress_image_btn).setOnClickListener(view -> this.onBackClick(view));
        this.findViewById(R.id.header_layout_left).setOnClickListener(view -> this.onHeaderLeftClick(view));
        this.findViewById(R.id.header_layout_middle).setOnClickListener(view -> this.onHeartLogoClick(view));
        ImageView promotionView = (ImageView)this.findViewById(R.id.ivPromotion);
        promotionView.setVisibility(View.GONE);
        promotionView.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the application's current activity follows whichever screen is
        // in front.
        this.app.currentActivity = this;
    }

    private void onBackClick(View view) {
        this.onBackPressed();
    }

    private void onHeaderLeftClick(View view) {
        this.onBackPressed();
    }

    // Opens the history screen, unless it is already the current one.
    private void onHeartLogoClick(View view) {
        if(!(this instanceof HistoryActivity)) {
            this.app.analytics.track("HeaderCreditTap", (new Property()).setState(this.app.session.getState()));
            AmplitudeTracker.increment("ClicksOnHeartLogo");
            AmplitudeTracker.logHeaderTap();
            CommentNavigator.navigate(this, HistoryActivity.class, ApiCenter.EntryType.TYPE_CENTER_STAR);
        }

    }

    private void setStarsText(String text) {
        View view = this.findViewById(R.id.tvHeaderStars);
        // A null result, when the layout has no star label, also fails this check, so the update
        // is simply skipped.
        if(view instanceof TextView) {
            ((TextView)view).setText(text);
        }

    }
}
