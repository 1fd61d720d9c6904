package mobi.quarador.music.standard;

import static org.junit.Assert.assertEquals;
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

import mobi.quarador.music.Launch;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.viewHolder.NotzzCommentViewHolder;
import server.StandInServer;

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

    @Test
    public void theTutorialOpensOnThePostWithTheUsersRowHighlightedAndBackLeavesIt() {
        Launch.launch();
        Launch.settle(1000);
        long postId = server.store.posts().get(1).id;

        TutorialCommentActivity screen = (TutorialCommentActivity) Launch.follow(
                new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class).putExtra("postId", postId));
        for (int i = 0; i < 50 && screen.commentAdapter == null; i++) {
            Launch.settle(100);
        }
        Launch.settle(300);

        assertEquals(postId, (long) screen.post.getPostId());
        int highlighted = screen.commentAdapter.highlightPosition;
        assertTrue(highlighted >= 0);
        assertSame(SysApplication.getInstance().pendingComment, screen.commentAdapter.items.get(highlighted));

        screen.recyclerView.scrollToPosition(highlighted);
        Launch.settle(100);
        NotzzCommentViewHolder row = (NotzzCommentViewHolder)
                screen.recyclerView.findViewHolderForAdapterPosition(highlighted);
        assertEquals(View.VISIBLE, row.superStarOptionLayout.getVisibility());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
