/*
 * Tests ApiCenter's fan-feed calls against a server that is started, and the app launched, before
 * each test. firstPage requests a page through a Pages listener and polls the looper until one
 * page arrives or about 5 seconds pass. The tests check three things: a page whose posts are all
 * filtered out is replaced by the next page, an expired ticket is renewed with a single retry that
 * the listener never sees fail, and a request for an unknown post answers through onFailure.
 */
package mobi.quarador.music.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.Launch;
import mobi.quarador.music.standard.model.FanFeedPostItem;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class FanFeedApiTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
        Launch.launch();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What a DataListener heard: each page loaded, and how often loading ended without one. */
    private static final class Pages implements DataListener {
        final List<List<FanFeedPostItem>> loaded = new ArrayList<>();
        /**
         * The number of onClear calls, each one a load that ended without a page.
         */
        int cleared;

        @Override
        public void onDataLoaded(List<FanFeedPostItem> posts) {
            loaded.add(posts);
        }

        @Override
        public void onClear() {
            cleared++;
        }
    }

    private Pages firstPage() {
        Pages pages = new Pages();
        ApiCenter.getInstance().getFanFeedPosts(0, 20, pages);
        // The loop stops as soon as one page has arrived, or after 50 rounds of 100 ms, returning
        // an empty Pages instead of failing.
        for (int i = 0; i < 50 && pages.loaded.isEmpty(); i++) {
            Launch.settle(100);
        }
        return pages;
    }

    private static List<Long> ids(List<FanFeedPostItem> posts) {
        List<Long> ids = new ArrayList<>();
        for (FanFeedPostItem post : posts) {
            ids.add(post.id);
        }
        return ids;
    }

    @Test
    public void aPageWhosePostsAreAllFilteredOutIsSkippedForTheNext() {
        // The ids already in the store, in store order, are exactly what the delivered page must
        // hold.
        List<Long> showable = new ArrayList<>();
        for (Store.FanPost post : server.store.fanPosts()) {
            showable.add(post.id);
        }
        // A whole first page of newer posts of a type the app does not show (0).
        long now = System.currentTimeMillis();
        for (int i = 0; i < 20; i++) {
            // Twenty posts fill one whole page of the requested size, and timestamps of now plus i
            // put them ahead of the seeded posts.
            server.store.addFanPost(server.store.fanPosts().get(0).authorId, "text " + i, 0, null, now + i);
        }

        Pages pages = firstPage();
        // Only one page reaches the listener, so the filtered-out page is never delivered, not
        // even as an empty list.
        assertEquals(1, pages.loaded.size());
        assertEquals(showable, ids(pages.loaded.get(0)));
    }

    @Test
    public void anUnauthorizedListRenewsTheTicketAndRetriesOnce() {
        firstPage();
        String oldTicket = ApiCenter.getInstance().getAccessToken();
        server.store.expireAllTickets();

        Pages pages = firstPage();
        // The extra second gives a late second delivery or clear a chance to show up before
        // counting.
        Launch.settle(1000);
        // The listener hears only the retried page, not a failure before it.
        assertEquals(0, pages.cleared);
        assertEquals(1, pages.loaded.size());
        // The retried page holds every fan post in the store, since this test adds none.
        assertEquals(server.store.fanPosts().size(), pages.loaded.get(0).size());
        assertNotEquals(oldTicket, ApiCenter.getInstance().getAccessToken());
        assertNotNull(server.store.memberForTicket(ApiCenter.getInstance().getAccessToken()));
    }

    @Test
    public void aMissingPostIsReportedAsAFailure() {
        firstPage();
        List<Object> failures = new ArrayList<>();
        // 987654 is an id the store is not expected to hold; successes are ignored and only
        // failures counted.
        ApiCenter.getInstance().getFanFeedPost(987654L, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailure(Object o) {
                failures.add(o);
            }
        });
        Launch.settle(1500);
        assertEquals(1, failures.size());
    }
}
