/*
 * Robolectric tests of the fan feed list inside MainActivity's SocialMedia tab, with a
 * StandInServer per test. openTab launches the app, finds the tab in the static
 * MainActivity.tabFragments, switches the pager to it and polls until the list fragment has posts.
 * The tests compare the shown ids and the first row's texts with the server's Store. They also
 * check that hiding a post through its popup menu records the hide on the server, drops the post
 * at once and keeps it out after the reload.
 */
package mobi.quarador.music.standard.mainView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import quarador.android.a810dishapatani.R;

import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.Launch;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.model.FanFeedPostItem;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class FanFeedTabTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The main screen from the launcher, moved to the SocialMedia tab once it lists posts. */
    private FanFeedListFragment openTab() {
        Activity main = Launch.launch();
        SocialMediaFragment tab = null;
        // Scans the static tab list; if more than one entry is a SocialMediaFragment, the last one
        // wins.
        for (Fragment fragment : MainActivity.tabFragments) {
            if (fragment instanceof SocialMediaFragment) {
                tab = (SocialMediaFragment) fragment;
            }
        }
        assertNotNull("MainActivity has no SocialMedia tab", tab);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.tabFragments.indexOf(tab));
        // Lets the pager attach the tab so that its list fragment exists.
        Launch.settle(200);
        FanFeedListFragment list = tab.getListFragment();
        assertNotNull(list);
        // Up to 50 settles for the first page of posts; returns even if the list is still empty,
        // and the tests' asserts then decide.
        for (int i = 0; i < 50 && list.posts.isEmpty(); i++) {
            Launch.settle(100);
        }
        Launch.settle(300);
        return list;
    }

    private Store.Member me() {
        // Needs the ticket that the launch stored in ApiCenter.
        return server.store.memberForTicket(ApiCenter.getInstance().getAccessToken());
    }

    private List<Long> serverPostIds() {
        List<Long> ids = new ArrayList<>();
        // Kept in the server's order for this member, so comparing the lists checks order as well
        // as membership.
        for (Store.FanPost post : server.store.fanPostsFor(me().id)) {
            ids.add(post.id);
        }
        return ids;
    }

    private static List<Long> shownPostIds(FanFeedListFragment list) {
        List<Long> ids = new ArrayList<>();
        for (FanFeedPostItem post : list.posts) {
            ids.add(post.id);
        }
        return ids;
    }

    @Test
    public void theTabListsTheServersFanPosts() {
        FanFeedListFragment list = openTab();
        assertFalse(list.posts.isEmpty());
        // The same ids, in the same order the server gives them.
        assertEquals(serverPostIds(), shownPostIds(list));

        RecyclerView.ViewHolder first = list.recyclerView.findViewHolderForAdapterPosition(0);
        assertNotNull(first);
        Store.FanPost newest = server.store.fanPostsFor(me().id).get(0);
        assertEquals(newest.article, ((TextView) first.itemView.findViewById(R.id.tvDescription)).getText().toString());
        // Counts are shown as plain decimal text, so 3 stars must read "3".
        assertEquals(String.valueOf(server.store.fanSuperstarCount(newest.id)),
                ((TextView) first.itemView.findViewById(R.id.tvStarCount)).getText().toString());
        assertEquals(String.valueOf(server.store.fanCommentCount(newest.id)),
                ((TextView) first.itemView.findViewById(R.id.tvCommentCount)).getText().toString());
        assertEquals(server.store.member(newest.authorId).nickName,
                ((TextView) first.itemView.findViewById(R.id.tvAuthorName)).getText().toString());
    }

    @Test
    public void hideRemovesAPostFromTheList() {
        FanFeedListFragment list = openTab();
        // The id is kept before the click, because the row leaves the list afterwards.
        long hidden = list.posts.get(0).id;
        RecyclerView.ViewHolder first = list.recyclerView.findViewHolderForAdapterPosition(0);
        first.itemView.findViewById(R.id.ivMore).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem hide = null;
        // Finds the hide entry by its string-resource title rather than by its menu position.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (list.getString(R.string.FanFeedHidePost).equals(menu.getMenu().getItem(i).getTitle().toString())) {
                hide = menu.getMenu().getItem(i);
            }
        }
        assertNotNull(hide);
        // Calls the popup's click listener, fetched through its shadow, with the found item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(hide);
        Launch.settle(1000);
        // The server has recorded the hide for this member.
        assertTrue(server.store.hiddenFanPosts(me().id).contains(hidden));
        // The post is dropped locally before any reload.
        assertFalse(shownPostIds(list).contains(hidden));

        // The list is loaded again after a removal; the server leaves the post out too.
        Launch.settle(2000);
        // After the reload the list still lacks the post and matches the server's list exactly.
        assertFalse(shownPostIds(list).contains(hidden));
        assertEquals(serverPostIds(), shownPostIds(list));
    }
}
