/*
 * Starts the app's MainActivity against a StandInServer and takes its NavigationDrawerHelper. tap
 * opens the drawer, fires one menu entry and reads, from the main screen's Robolectric shadow, the
 * next activity it started. That shadow hands out started activities one at a time, so start first
 * drains those left from launch, and each test sees only what its own tap started. Most tests
 * compare the started intent's component class; the store entry is checked by action and URL, and
 * the server hint by starting nothing.
 */
package mobi.quarador.music.standard.util.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.Launch;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.FanBoardActivity;
import mobi.quarador.music.standard.HistoryActivity;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.SettingsActivity;
import mobi.quarador.music.standard.WebViewActivityNew;
import mobi.quarador.music.standard.subscribe.SubscribeActivity;
import server.StandInServer;

/**
 * The navigation drawer over the main screen, from the app's start: each entry opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerHelperTest {
    /**
     * Started in start and stopped in stop, so each test gets its own server.
     */
    private StandInServer server;
    private MainActivity main;
    private NavigationDrawerHelper drawer;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
        // launch returns the activity it opened; the cast fails the setup if that is not
        // MainActivity.
        main = (MainActivity) Launch.launch();
        Launch.settle(500);
        drawer = main.drawerHolder;
        // getNextStartedActivity removes what it returns, so this loop empties the list; without
        // it, a test's first tap could read an activity that the launch had started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Forget what the start opened.
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the drawer, taps the entry and returns what it started. */
    private Intent tap(int id) {
        // Opened without animation (false), so the drawer counts as open at once and the server
        // hint test can find it still open.
        drawer.drawerLayout.openDrawer(Gravity.START, false);
        drawer.navigationView.getMenu().performIdentifierAction(id, 0);
        Launch.settle(100);
        // Null when the entry started nothing, which the server hint test relies on.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Throws on a null intent or one that names no component, so it suits only entries that
        // start an activity of a known class.
        return intent.getComponent().getClassName();
    }

    @Test
    public void heartsOpensTheHistory() {
        assertEquals(HistoryActivity.class.getName(), target(tap(R.id.nav_hearts)));
    }

    @Test
    public void helpOpensTheFaqPageInTheWebScreen() {
        Intent intent = tap(R.id.nav_www);
        assertEquals(WebViewActivityNew.class.getName(), target(intent));
        assertEquals(main.getString(R.string.FaqLink), intent.getStringExtra("url"));
        // Launch.follow opens the started activity, so the next check sees the URL that its
        // WebView actually loaded, not only the extra.
        WebViewActivityNew page = (WebViewActivityNew) Launch.follow(intent);
        assertEquals(main.getString(R.string.FaqLink), shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void feedbackOpensTheContactForm() {
        // Named as a string because that class is not imported here.
        assertEquals("com.uservoice.uservoicesdk.activity.ContactActivity", target(tap(R.id.nav_feedback)));
    }

    @Test
    public void storeOpensTheConfiguredUrl() {
        // The entry must be visible before it is tapped; its URL comes from
        // ConfigManager.cachedConfig as loaded at the app's start.
        assertTrue(drawer.navigationView.getMenu().findItem(R.id.nav_store).isVisible());
        Intent intent = tap(R.id.nav_store);
        // This intent is checked by action and data rather than with target.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(ConfigManager.cachedConfig.store.url, intent.getDataString());
    }

    @Test
    public void superfanOpensTheSubscription() {
        assertTrue(drawer.navigationView.getMenu().findItem(R.id.nav_superfan).isVisible());
        assertEquals(SubscribeActivity.class.getName(), target(tap(R.id.nav_superfan)));
    }

    @Test
    public void settingsOpensTheSettings() {
        assertEquals(SettingsActivity.class.getName(), target(tap(R.id.nav_settings)));
    }

    @Test
    public void fanBoardOpensTheFanBoard() {
        assertEquals(FanBoardActivity.class.getName(), target(tap(R.id.nav_fanboard)));
    }

    @Test
    public void loginStaysHiddenWithItsTitleFollowingTheLoginState() {
        Menu menu = drawer.navigationView.getMenu();
        // Hidden from the start, yet its title is the logged-out text menu_login.
        assertFalse(menu.findItem(R.id.nav_login).isVisible());
        assertEquals(main.getString(R.string.menu_login), menu.findItem(R.id.nav_login).getTitle().toString());
    }

    @Test
    public void theServerHintLeavesTheDrawerOpen() {
        // Tapping the hint starts no activity and leaves the drawer open, unlike the entries
        // above.
        assertNull(tap(R.id.nav_server_hint));
        assertTrue(drawer.drawerLayout.isDrawerOpen(Gravity.START));
    }

    @Test
    public void theFifteenthHeaderTapOpensTheDebugScreen() {
        ImageView image = (ImageView) drawer.navigationView.getHeaderView(0).findViewById(R.id.imageView);
        // Fourteen taps start nothing; the fifteenth opens the debug screen, which is checked by
        // class name because DebugActivity is not imported.
        for (int i = 0; i < 14; i++) {
            image.performClick();
        }
        assertNull("the 14th tap opens nothing", shadowOf(main).getNextStartedActivity());
        image.performClick();
        assertEquals("mobi.quarador.music.standard.DebugActivity", target(shadowOf(main).getNextStartedActivity()));
    }
}
