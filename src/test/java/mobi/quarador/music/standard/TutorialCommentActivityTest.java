/*
 * Robolectric tests of the tutorial comment screen, run against a StandInServer restarted around
 * each test. open starts a given screen class with a postId extra and polls until commentAdapter
 * exists. The tests check three things: a pending comment held on SysApplication is shown and
 * highlighted in TutorialActivity; without one only the post's comments appear; and repeated
 * fetchOlderComments calls load every stored comment. Each test launches the app and settles
 * first, so the install has its ticket before the screen loads.
 */
package mobi.quarador.music.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.swagger.client.feed.model.FeedComment;

import java.util.HashSet;
import java.util.Set;

import mobi.quarador.music.Launch;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.viewHolder.NotzzCommentViewHolder;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class TutorialCommentActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Takes the class so both TutorialActivity and TutorialCommentActivity can be opened;
     * whichever starts is cast to TutorialCommentActivity.
     */
    private static TutorialCommentActivity open(Class<?> screenClass, long postId) {
        TutorialCommentActivity screen = (TutorialCommentActivity) Launch.follow(
                new Intent(RuntimeEnvironment.getApplication(), screenClass).putExtra("postId", postId));
        for (int i = 0; i < 50 && screen.commentAdapter == null; i++) {
            Launch.settle(100);
        }
        Launch.settle(300);
        return screen;
    }

    @Test
    public void theTutorialOpensOnThePostWithTheUsersRowHighlightedAndBackLeavesIt() {
        Launch.launch();
        Launch.settle(1000);
        // Index 1 of the server's post list, not the newest post.
        long postId = server.store.posts().get(1).id;

        TutorialCommentActivity screen = open(TutorialActivity.class, postId);

        assertEquals(postId, (long) screen.post.getPostId());
        // A non-negative position means the adapter placed the pending comment among its items.
        int highlighted = screen.commentAdapter.highlightPosition;
        assertTrue(highlighted >= 0);
        // assertSame requires the very object held by SysApplication, not an equal copy.
        assertSame(SysApplication.getInstance().pendingComment, screen.commentAdapter.items.get(highlighted));

        screen.recyclerView.scrollToPosition(highlighted);
        Launch.settle(100);
        NotzzCommentViewHolder row = (NotzzCommentViewHolder)
                screen.recyclerView.findViewHolderForAdapterPosition(highlighted);
        // Only the highlighted row is checked for a visible superstar option layout.
        assertEquals(View.VISIBLE, row.superStarOptionLayout.getVisibility());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAPendingCommentThePostsCommentsShow() {
        Launch.launch();
        Launch.settle(1000);
        // Cleared before opening; the contains(null) check below confirms that no empty slot
        // stands in for it.
        SysApplication.getInstance().pendingComment = null;
        TutorialCommentActivity screen = open(TutorialCommentActivity.class, server.store.posts().get(1).id);

        assertTrue(screen.commentAdapter.items.size() > 0);
        assertFalse(screen.commentAdapter.items.contains(null));
    }

    @Test
    public void pullingDownLoadsEveryOlderComment() {
        Store.Post stored = server.store.posts().get(3);
        Store.Member leo = server.store.memberByIdentity("seed:leo");
        // Adds 25 comments one minute apart, from 30 minutes back to 6: i=0 is stamped now minus
        // 1,800,000 ms and i=24 now minus 360,000 ms.
        for (int i = 0; i < 25; i++) {
            server.store.addComment(stored.id, leo.id, "Comment " + i, "en", System.currentTimeMillis() - 60000L * (30 - i));
        }
        Launch.launch();
        Launch.settle(1000);
        TutorialCommentActivity screen = open(TutorialActivity.class, stored.id);

        // Three older-page fetches, each given time to finish, are expected to reach the oldest
        // comment here.
        for (int page = 0; page < 3; page++) {
            screen.fetchOlderComments();
            Launch.settle(1500);
        }
        Set<Long> loaded = new HashSet<>();
        for (FeedComment comment : screen.post.loadedComments) {
            loaded.add(comment.getCommentId());
        }
        // Every stored comment, seeded or added, must be loaded; the assert message names any that
        // is missing.
        for (Store.Comment comment : server.store.comments(stored.id)) {
            assertTrue(comment.message, loaded.contains(comment.id));
        }
    }
}
