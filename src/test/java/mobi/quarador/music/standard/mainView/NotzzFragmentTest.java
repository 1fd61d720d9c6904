/*
 * Robolectric tests of the main feed tab, NotzzFragment, with a StandInServer per test.
 * openFeedTab launches the app, finds the tab in MainActivity.tabFragments and polls its adapter
 * until rows appear. Shown posts are read from SysApplication's shared posts list, which the tab
 * fills. The tests compare order and texts with the server. They check that a served config with
 * an ad key puts a sponsored row at position 1 whose tap logs AdClick, and that a tap opens
 * NotzzSinglePageActivity with the post id. They also check that scheduleUpdate reloads only after
 * needsRefresh is set.
 */
package mobi.quarador.music.standard.mainView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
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
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.FeedPostItem;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class NotzzFragmentTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The main screen from the launcher, once its feed tab has shown the server's posts. */
    private NotzzFragment openFeedTab() {
        Activity main = Launch.launch();
        NotzzFragment tab = null;
        // If more than one NotzzFragment is listed, the last one wins; if none is, the assert
        // below stops the test.
        for (Fragment fragment : MainActivity.tabFragments) {
            if (fragment instanceof NotzzFragment) {
                tab = (NotzzFragment) fragment;
            }
        }
        assertNotNull("MainActivity has no Notzz tab", tab);
        // Up to 50 settles of 100 for the first load.
        for (int i = 0; i < 50 && tab.adapter.getItemCount() == 0; i++) {
            Launch.settle(100);
        }
        Launch.settle(200);
        return tab;
    }

    private List<Long> serverPostIds() {
        List<Long> ids = new ArrayList<>();
        for (Store.Post post : server.store.posts()) {
            ids.add(post.id);
        }
        return ids;
    }

    private static List<Long> shownPostIds() {
        List<Long> ids = new ArrayList<>();
        // Reads the app-wide list rather than the adapter, so ad rows are not counted here.
        for (FeedPostItem post : SysApplication.getInstance().posts) {
            ids.add(post.getPostId());
        }
        return ids;
    }

    @Test
    public void theTabListsTheServersPostsNewestFirst() {
        NotzzFragment tab = openFeedTab();
        // The app keeps the server's newest-first order.
        assertEquals(serverPostIds(), shownPostIds());
        // The bundled config's ad key is empty: no ad loads, and every row is a post.
        assertEquals(server.store.posts().size(), tab.adapter.getItemCount());

        RecyclerView list = tab.recyclerView;
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertNotNull(first);
        Store.Post newest = server.store.posts().get(0);
        assertEquals(newest.message, ((TextView) first.itemView.findViewById(R.id.tvFeedText)).getText().toString());
        // The star count is shown as decimal text.
        assertEquals(String.valueOf(server.store.superstarCount(newest.id)),
                ((TextView) first.itemView.findViewById(R.id.tvFeedStarCount)).getText().toString());
    }

    @Test
    public void aKeyInTheServedConfigShowsAnAdAfterTheNewestPostAndItsTapIsAClick() {
        // A served config whose feed ad key is not empty.
        server.config.setFile("app_config.json", "{\"feed\": {\"ads_key_android\": \"feed-key\"}}");
        // The app's start fetched its config before the server was up: it is fetched as the start does.
        new ConfigLoadHandler(ConfigManager.instance, null).onLoaded(null);
        // Polls until the fetched config has filled the cached ad key.
        for (int i = 0; i < 50 && ConfigManager.cachedConfig.feed.adsKeyAndroid.isEmpty(); i++) {
            Launch.settle(100);
        }
        RecyclerView list = openFeedTab().recyclerView;
        Launch.settle(300);

        List<String> expected = new ArrayList<>();
        for (Store.Post post : server.store.posts()) {
            expected.add(post.message);
        }
        // Expected rows are the posts in server order with the ad text inserted at index 1, so A,
        // B, C becomes A, Sponsored 1, B, C.
        expected.add(1, "Sponsored 1");
        List<String> shown = new ArrayList<>();
        // Each row is scrolled to before it is read, since a view holder exists only for a bound
        // row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Launch.settle(50);
            shown.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvFeedText))
                    .getText().toString());
        }
        assertEquals(expected, shown);

        list.scrollToPosition(1);
        Launch.settle(50);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Flushes queued tracker events so they appear in the log under the AmplitudeTracker tag.
        AmplitudeTracker.flushEvents();
        boolean clicked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AmplitudeTracker")) {
            // Any logged message equal to AdClick counts as the click.
            clicked |= "AdClick".equals(item.msg);
        }
        assertTrue(clicked);
    }

    @Test
    public void aTapOpensThePostsPage() {
        NotzzFragment tab = openFeedTab();
        // Row 1 is the second post, because no ad key is served in this test.
        RecyclerView.ViewHolder second = tab.recyclerView.findViewHolderForAdapterPosition(1);
        second.itemView.performClick();
        Intent started = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals("mobi.quarador.music.standard.NotzzSinglePageActivity", started.getComponent().getClassName());
        // The extra defaults to 0 when absent, so a matching id shows the intent carried it.
        assertEquals(server.store.posts().get(1).id, started.getLongExtra("postId", 0));
    }

    @Test
    public void aScheduledUpdateReloadsOnlyWhenAnotherScreenMarkedThePostsStale() {
        NotzzFragment tab = openFeedTab();
        long deleted = server.store.posts().get(0).id;
        // Deleted on the server only; the app still holds the post.
        server.store.deletePost(deleted);

        // With needsRefresh unset, the update keeps the cached list, so the deleted id is still
        // shown.
        tab.scheduleUpdate(0);
        Launch.settle(1000);
        assertTrue(shownPostIds().contains(deleted));

        // needsRefresh is static; setting it the way another screen would makes the next update
        // reload.
        NotzzFragment.needsRefresh = true;
        tab.scheduleUpdate(0);
        Launch.settle(1500);
        assertEquals(serverPostIds(), shownPostIds());
        // No ad key is served here, so adapter rows and posts are equal in number.
        assertEquals(server.store.posts().size(), tab.adapter.getItemCount());
    }
}
