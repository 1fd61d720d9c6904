/*
 * Tests how ConfigManager replaces the config read from assets with the copy fetched from the
 * server. The server starts only after the app has started, so each test begins with the assets
 * config cached. refresh calls ConfigLoadHandler.onLoaded directly, and the tests rely on that
 * fetching the config again. waitForStoreUrl polls until the cached store URL matches, and the
 * assertions then check whether the cache changed.
 */
package mobi.quarador.music.config;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.quarador.music.Launch;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    /**
     * The store URL that the config in assets holds.
     */
    private static final String ASSET_STORE_URL = "https://example.com/store";
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void refresh() {
        new ConfigLoadHandler(ConfigManager.instance, null).onLoaded(null);
    }

    private static void waitForStoreUrl(String url) {
        // The wait stops on a match or after 100 rounds of 50 ms; it never fails by itself, so the
        // assertion after it catches a timeout.
        for (int i = 0; i < 100 && !url.equals(ConfigManager.cachedConfig.store.url); i++) {
            Launch.settle(50);
        }
    }

    @Test
    public void assetsConfigIsReplacedByTheFetchedOne() {
        // The app started before the server, so it runs on the config from assets.
        assertEquals(ASSET_STORE_URL, ConfigManager.cachedConfig.store.url);
        // The server's copy holds only the store URL, so the subscription from assets must survive
        // the merge.
        server.config.setFile("app_config.json", "{\"store\": {\"url\": \"https://example.com/new-store\"}}");
        refresh();
        waitForStoreUrl("https://example.com/new-store");
        assertEquals("https://example.com/new-store", ConfigManager.cachedConfig.store.url);
        // Only what the fetched copy holds changes.
        assertEquals("superfan_monthly", ConfigManager.cachedConfig.subscription.sku);
    }

    @Test
    public void notModifiedKeepsTheCachedConfig() {
        // The first refresh caches the server's unchanged copy, and the settle lets it finish
        // before the local edit.
        refresh();
        waitForStoreUrl(ASSET_STORE_URL);
        Launch.settle(500);
        // The cached config is edited locally; a second refresh that finds nothing modified must
        // leave the edit in place.
        ConfigManager.cachedConfig.store.url = "https://example.com/cached";
        refresh();
        Launch.settle(1000);
        assertEquals("https://example.com/cached", ConfigManager.cachedConfig.store.url);
    }
}
