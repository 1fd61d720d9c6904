package mobi.quarador.music.standard.util.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import quarador.android.a810dishapatani.R;

import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.Launch;
import mobi.quarador.music.config.ConfigLoadHandler;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The feed tab, from the app's start, once its posts have loaded. */
    private RecyclerView feed() {
        Activity main = Launch.launch();
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.notzz_recycler_view);
        for (int i = 0; i < 50 && feed.getAdapter().getItemCount() < server.store.posts().size(); i++) {
            Launch.settle(100);
        }
        Launch.settle(500);
        return feed;
    }

    /** The texts of the feed's rows, top down. */
    private static List<String> rows(RecyclerView feed) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            Launch.settle(50);
            texts.add(((TextView) feed.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvFeedText))
                    .getText().toString());
        }
        return texts;
    }

    private List<String> posts() {
        List<String> texts = new ArrayList<>();
        for (Store.Post post : server.store.posts()) {
            texts.add(post.message);
        }
        return texts;
    }

    @Test
    public void aKeyInTheServedConfigShowsAnAdAmongThePostsAndItsTapIsAClick() {
        server.config.setFile("app_config.json", "{\"feed\": {\"ads_key_android\": \"feed-key\"}}");
        // The app's start fetched its config before the server was up: it is fetched as the start does.
        new ConfigLoadHandler(ConfigManager.instance, null).onLoaded(null);
        for (int i = 0; i < 50 && ConfigManager.cachedConfig.feed.adsKeyAndroid.isEmpty(); i++) {
            Launch.settle(100);
        }
        RecyclerView feed = feed();

        List<String> expected = posts();
        // The ad comes after the newest post.
        expected.add(1, "Sponsored 1");
        assertEquals(expected, rows(feed));

        feed.scrollToPosition(1);
        Launch.settle(50);
        feed.findViewHolderForAdapterPosition(1).itemView.performClick();
        AmplitudeTracker.flushEvents();
        boolean clicked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AmplitudeTracker")) {
            clicked |= "AdClick".equals(item.msg);
        }
        assertTrue(clicked);
    }

    @Test
    public void withTheEmptyKeyTheFeedShowsOnlyPosts() {
        assertEquals(posts(), rows(feed()));
    }
}
