package mobi.quarador.music.standard.util.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.ads.NativeAd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.event.AppEvent;
import mobi.quarador.music.standard.event.EventType;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    private StandInServer server;
    private final List<EventType> posted = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onAppEvent(AppEvent event) {
        posted.add(event.type);
    }

    @Test
    public void theEmptyKeyTakesTheErrorPath() {
        NativeAdLoader loader = new NativeAdLoader(RuntimeEnvironment.getApplication(), "feed");
        assertEquals("", loader.getApiKey());
        assertTrue(posted.isEmpty());
        assertNull(loader.getNativeAd());
    }

    @Test
    public void aKeyInTheConfigLoadsTheFeedAds() {
        ConfigManager.cachedConfig.feed.adsKeyAndroid = "feed-key";
        NativeAdLoader loader = new NativeAdLoader(RuntimeEnvironment.getApplication(), "feed");
        assertEquals("feed-key", loader.getApiKey());
        assertEquals(1, posted.size());
        assertEquals(EventType.onAdsLoaded, posted.get(0));
        NativeAd ad = loader.getNativeAd();
        assertNotNull(ad);
        assertNotNull(ad.getAdTitle());
    }
}
