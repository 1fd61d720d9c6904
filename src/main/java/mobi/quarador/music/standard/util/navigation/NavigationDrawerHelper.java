/*
 * Sets up and drives the side navigation drawer for one activity. The constructor finds the drawer
 * and its NavigationView, pushes the header down by the activity's top offset, applies a font
 * asset to every menu title, shows or hides entries by playback, subscription, store and login
 * state, and installs the selection listener. Selecting an item logs an analytics event, then
 * either starts a screen at once or builds an Intent that is launched after the drawer closes.
 * Logging out goes through a confirmation dialog. The activity passed in must be a BaseActivity
 * holding the drawer_layout and nvView views.
 */
package mobi.quarador.music.standard.util.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.Session;
import com.uservoice.uservoicesdk.activity.ContactActivity;
import com.uservoice.uservoicesdk.babayaga.Babayaga;

import quarador.android.a810dishapatani.R;

import java.util.HashMap;

import mobi.quarador.music.api.ApiCenter.EntryType;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.DebugActivity;
import mobi.quarador.music.standard.FanBoardActivity;
import mobi.quarador.music.standard.HistoryActivity;
import mobi.quarador.music.standard.LoginActivity;
import mobi.quarador.music.standard.SettingsActivity;
import mobi.quarador.music.standard.WebViewActivityNew;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.BaseActivity;
import mobi.quarador.music.standard.subscribe.SubscribeActivity;
import mobi.quarador.music.standard.util.CommentNavigator;
import mobi.quarador.music.standard.util.AccountHelper;
import mobi.quarador.music.standard.util.ColorUtil;
import mobi.quarador.music.standard.util.cache.ConfigCache;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.extendobject.CustomTypefaceSpan;

public final class NavigationDrawerHelper {
    public Activity activity;
    /**
     * Tap counter for the header image, kept per helper instance and never reset.
     */
    private int clickCount;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;

    public NavigationDrawerHelper(final Activity activity2) {
        this.activity = activity2;
        this.clickCount = 0;
        this.drawerLayout = (DrawerLayout) activity2.findViewById(R.id.drawer_layout);
        this.navigationView = (NavigationView) activity2.findViewById(R.id.nvView);
        // The header is adjusted only when one exists; casting the activity to BaseActivity and
        // the header's layout params to MarginLayoutParams throws if either assumption fails.
        if (this.navigationView.getHeaderCount() > 0) {
            LinearLayout header = (LinearLayout) this.navigationView.getHeaderView(0).findViewById(R.id.header);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
            // Only the top margin comes from the activity's top offset; left, right and bottom
            // margins are set to zero.
            layoutParams.setMargins(0, ((BaseActivity) activity2).getTopOffset(), 0, 0);
            header.setLayoutParams(layoutParams);
            ((ImageView) this.navigationView.getHeaderView(0).findViewById(R.id.imageView)).setOnClickListener(view -> NavigationDrawerHelper.this.onHeaderImageClicked(activity2, view));
        }

        Menu menu = this.navigationView.getMenu();
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            SubMenu subMenu = item.getSubMenu();
            // An item with a non-empty submenu gets each child restyled first, then the parent
            // itself, so both levels use the font.
            if (!(subMenu == null || subMenu.size() <= 0)) {
                for (int i2 = 0; i2 < subMenu.size(); i2++) {
                    this.applyFontToMenuItem(subMenu.getItem(i2));
                }
            }
            this.applyFontToMenuItem(item);
        }
        // The playback check runs once here, so a later change in playback leaves the hearts item
        // as it was.
        if (SysApplication.isMusicPlaying()) {
            menu.findItem(R.id.nav_hearts).setVisible(false);
        }
        // Superfan stays visible only for a non-subscribed user while subscriptions are enabled in
        // the cached config.
        if (SysApplication.getInstance().isSubscribed() || !ConfigManager.cachedConfig.subscription.enabled) {
            menu.findItem(R.id.nav_superfan).setVisible(false);
        }
        // The store entry is tinted and shown only when SysApplication.hasStoreUrl() returns
        // true.
        if (SysApplication.hasStoreUrl()) {
            MenuItem findItem = menu.findItem(R.id.nav_store);
            ColorUtil.tintMenuItem(findItem);
            findItem.setVisible(true);
        }
        this.updateLoginMenuTitle();
        // The login title is set to match the login state even though the item is then hidden; its
        // case in the selection handler runs only if the item is made visible again.
        menu.findItem(R.id.nav_login).setVisible(false);
        this.navigationView.setNavigationItemSelectedListener(menuItem -> NavigationDrawerHelper.this.onNavigationItemSelected(menuItem));
    }

    // Repeated taps on the header image open the debug screen
    private void onHeaderImageClicked(Activity activity, View view) {
        this.clickCount++;
        // Taps one to fourteen only raise the count; the fifteenth and every later tap each start
        // DebugActivity.
        if (this.clickCount >= 15) {
            activity.startActivity(new Intent(activity, DebugActivity.class));
        }
    }

    /**
     * Public so the title can be refreshed after the login state changes; it picks the logout or
     * login string from SysApplication.isLogin and restyles it with the font.
     */
    public final void updateLoginMenuTitle() {
        applyFontToMenuItem(this.navigationView.getMenu().findItem(R.id.nav_login), this.activity.getString(SysApplication.isLogin ? R.string.menu_logout : R.string.menu_login));
    }

    /**
     * Runs only from the dialog's OK button: starts the login screen carrying the logout request,
     * then logs the logout event.
     */
    private void onLogoutConfirmed(Intent intent, DialogInterface dialogInterface, int i) {
        this.activity.startActivity(intent);
        AmplitudeTracker.logEvent("LOG_IN_OUT_STATUS", "Logout");
    }

    private boolean onNavigationItemSelected(MenuItem menuItem) {
        // Set by cases that defer their launch; it stays null for items that start their screen
        // themselves or when the current activity already is the target.
        Intent intent = null;
        // Most cases log their event first and skip navigation when the current activity is
        // already the target, so picking the open screen only closes the drawer.
        switch (menuItem.getItemId()) {
            case R.id.nav_hearts:
                AmplitudeTracker.logEvent("Hearts");
                if (!(this.activity instanceof HistoryActivity)) {
                    CommentNavigator.openHistory(this.activity, EntryType.TYPE_MENU_STAR);
                    break;
                }
                break;
            case R.id.nav_www:
                AmplitudeTracker.logEvent("Help");
                String string = this.activity.getString(R.string.FaqLink);
                if (!(this.activity instanceof WebViewActivityNew)) {
                    intent = new Intent(this.activity, WebViewActivityNew.class);
                    intent.putExtra("url", string);
                    break;
                }
                break;
            case R.id.nav_feedback:
                AmplitudeTracker.logEvent("Feedback");
                final SysApplication instance = SysApplication.getInstance();
                // Resets the value stored under key 1 of the shared count map to zero before
                // feedback opens.
                ConfigCache.getInstance().counts.put(1, 0);
                // Custom fields sent with the feedback form: user and device ids, display name,
                // member code, device maker and model, OS release, app name and version.
                HashMap hashMap = new HashMap();
                hashMap.put("userId", String.valueOf(SysApplication.userId));
                hashMap.put("deviceUdid", instance.getDeviceUdid());
                hashMap.put("displayName", SysApplication.getInstance().getDisplayName());
                hashMap.put("memberCode", AccountHelper.INSTANCE.getMemberCode());
                hashMap.put("Device model name", Build.MANUFACTURER + "(" + Build.MODEL + ")");
                hashMap.put("OS version", Build.VERSION.RELEASE);
                hashMap.put("App name", SysApplication.shortPackageName);
                hashMap.put("App version", SysApplication.getInstance().getVersionName());
                Config config = new Config("feedback.example");
                config.customFields = hashMap;
                // Set up a fresh UserVoice session with this config and remember its site
                Context context = this.activity;
                Session.instance = null;
                Session session = Session.getInstance();
                session.config = config;
                session.open(context, config.key, config.secret);
                config.persist(session.getSharedPreferences(context), "config", "config");
                // commit writes synchronously, so the persisted config and the stored site are
                // both on disk before Babayaga.init and ContactActivity start.
                SharedPreferences.Editor editor = context.getSharedPreferences("uv_site", 0).edit();
                editor.putString("site", session.config.site);
                editor.commit();
                Babayaga.init(context);
                this.activity.startActivity(new Intent(this.activity, ContactActivity.class));
                break;
            case R.id.nav_store:
                // Hands the cached store URL to whichever app handles ACTION_VIEW; no analytics
                // event is logged for this item.
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigManager.cachedConfig.store.url)));
                break;
            case R.id.nav_login:
                AmplitudeTracker.logEvent("SOCIAL_LOGIN_PV", "Menu");
                if (!(this.activity instanceof LoginActivity)) {
                    intent = new Intent(this.activity, LoginActivity.class);
                    intent.putExtra("nav_login", "nav_login");
                    intent.putExtra("action", "finish");
                    intent.putExtra("EXTRA_ENTRY_TYPE", EntryType.TYPE_MENU_LOGIN.ordinal());
                    // When logged in, the request is marked as a logout, which routes it through
                    // the confirmation dialog below; a logged-out user goes straight to
                    // LoginActivity.
                    if (SysApplication.isLogin) {
                        intent.putExtra("loginEvent", "logout");
                        break;
                    }
                }
                break;
            case R.id.nav_superfan:
                AmplitudeTracker.logEvent("SOCIAL_LOGIN_PV", "Menu");
                AmplitudeTracker.logEvent("Superfan");
                AmplitudeTracker.logEvent("SUBSCRIBE_PAGE_PV", "Menu");
                // Logged-out users go through CommentNavigator with the subscription entry type;
                // logged-in users get a direct intent launched after the drawer closes.
                if (!SysApplication.isLogin) {
                    CommentNavigator.navigate(this.activity, SubscribeActivity.class, EntryType.TYPE_MENU_SUBSCRIPTION);
                    break;
                } else {
                    intent = new Intent(this.activity, SubscribeActivity.class);
                    break;
                }
            case R.id.nav_server_hint:
                // Returns before the shared tail, so the drawer stays open and the item's
                // checkable flag is left untouched.
                return true;
            case R.id.nav_settings:
                AmplitudeTracker.logEvent("Menu_Notifications");
                if (!(this.activity instanceof SettingsActivity)) {
                    intent = new Intent(this.activity, SettingsActivity.class);
                    break;
                }
                break;
            case R.id.nav_fanboard:
                AmplitudeTracker.logEvent("FanBoard");
                if (!(this.activity instanceof FanBoardActivity)) {
                    CommentNavigator.navigate(this.activity, FanBoardActivity.class, EntryType.TYPE_MENU_FANBOARD);
                    break;
                }
                break;
        }
        // Clearing checkable keeps the item from showing as checked even though true is returned;
        // the drawer closes before any deferred screen starts.
        menuItem.setCheckable(false);
        this.drawerLayout.closeDrawers();
        if (intent != null) {
            String string2 = this.activity.getString(R.string.logout_confirm);
            // Both extras are set only by the login case for a logged-in user, so only that path
            // asks for confirmation; every other intent starts at once.
            if ("nav_login".equals(intent.getStringExtra("nav_login")) && "logout".equals(intent.getStringExtra("loginEvent"))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setMessage(string2);
                final Intent logoutIntent = intent;
                builder.setNeutralButton(android.R.string.ok, (dialogInterface, i) -> NavigationDrawerHelper.this.onLogoutConfirmed(logoutIntent, dialogInterface, i));
                // Cancel only dismisses the dialog; nothing is started or logged.
                builder.setNegativeButton(android.R.string.cancel, NavigationDrawerHelper::onCancelClicked);
                builder.create().show();
            } else {
                this.activity.startActivity(intent);
            }
            // Both branches return true, as does an unknown item id, so every selection is
            // reported as handled.
            return true;
        }
        return true;
    }

    private static void onCancelClicked(DialogInterface dialogInterface, int i) {
    }

    /**
     * Overload that takes the title text separately, used when the shown title depends on state
     * rather than the menu resource.
     */
    private void applyFontToMenuItem(MenuItem menuItem, String str) {
        // A new Typeface is built from the asset named by the font_type string on every call, once
        // per restyled menu item.
        Typeface createFromAsset = Typeface.createFromAsset(this.activity.getAssets(), this.activity.getString(R.string.font_type));
        SpannableString spannableString = new SpannableString(str);
        // The font span covers the whole title.
        spannableString.setSpan(new CustomTypefaceSpan("", createFromAsset), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(spannableString);
    }

    private void applyFontToMenuItem(MenuItem menuItem) {
        Typeface createFromAsset = Typeface.createFromAsset(this.activity.getAssets(), this.activity.getString(R.string.font_type));
        // Reuses the item's current title, so the constructor's pass keeps the menu resource's
        // wording and changes only the font.
        SpannableString spannableString = new SpannableString(menuItem.getTitle());
        spannableString.setSpan(new CustomTypefaceSpan("", createFromAsset), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(spannableString);
    }
}
