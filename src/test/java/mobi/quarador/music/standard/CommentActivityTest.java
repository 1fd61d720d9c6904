/*
 * Robolectric tests that drive the comment screen from start to finish against a StandInServer,
 * which is started fresh before each test and stopped after it. Each test signs in through the
 * launched app, walks from the feed tab to a post's page and then to its comment screen, and acts
 * on real views. It then checks both what the screen's adapter holds and what the server's Store
 * has recorded. Asynchronous loads are awaited by polling Launch.settle in 100 ms steps, at most
 * 50 times, so a single wait gives up after about five seconds. The main field must be set, by
 * start or by Launch.launch, before openComments is called.
 */
package mobi.quarador.music.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedReply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import quarador.android.a810dishapatani.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.Launch;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.mainView.viewHolder.NotzzCommentViewHolder;
import mobi.quarador.music.standard.model.BoostRecord;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    private StandInServer server;

    /**
     * Runs before every test: it switches the listeners back on first, then binds the server on
     * the fixed StandInServer.PORT, which stopServer frees again after the test.
     */
    @Before
    public void startServer() throws Exception {
        // ButterKnife's click listeners stay off after a test that ended before they were re-enabled.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // The field is not public, so reflection has to open it; setBoolean with a null receiver
        // works because the field is static.
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Store.Member me() {
        // Looks up the member by the app's current access token, so it only gives the signed-in
        // user after start or an artist sign-in.
        return server.store.memberForTicket(ApiCenter.getInstance().getAccessToken());
    }

    /**
     * The launched activity whose feed openComments reads and whose started intents it follows.
     */
    private Activity main;

    /** The app from its start, its user signed in and known by id. */
    private void start() {
        main = Launch.launch();
        PlayStoreScreens.signIn();
    }

    /** A post (by its place in the feed, newest 0) from the feed tab: its page, then its comments. */
    private CommentActivity openComments(int place) {
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.notzz_recycler_view);
        // Waits until the feed holds more than place items; if it never does, the click below
        // fails because no view holder exists at that position.
        for (int i = 0; i < 50 && feed.getAdapter().getItemCount() <= place; i++) {
            Launch.settle(100);
        }
        // Scrolling and then settling gets the row laid out; findViewHolderForAdapterPosition
        // returns null for positions that are not bound.
        feed.scrollToPosition(place);
        Launch.settle(100);
        feed.findViewHolderForAdapterPosition(place).itemView.performClick();
        // getNextStartedActivity takes the intent the click started, and Launch.follow starts that
        // activity.
        NotzzSinglePageActivity page = (NotzzSinglePageActivity) Launch.follow(shadowOf(main).getNextStartedActivity());
        // The comment area is only tapped once the page has its post, with the same five-second
        // limit.
        for (int i = 0; i < 50 && page.post == null; i++) {
            Launch.settle(100);
        }
        page.findViewById(R.id.notzz_comment_layout).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        // Checking the target first turns a wrong screen into a clear assertion failure instead of
        // a ClassCastException.
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
        return follow(opened);
    }

    private static CommentActivity follow(Intent intent) {
        CommentActivity screen = (CommentActivity) Launch.follow(intent);
        // Waits until the adapter exists and the first load is over, then settles a further 300 ms
        // so that late rows and top fans are bound. Used both for screens reached by taps and for
        // intents built with only a postId.
        for (int i = 0; i < 50 && (screen.commentAdapter == null || screen.isInitialLoading); i++) {
            Launch.settle(100);
        }
        Launch.settle(300);
        return screen;
    }

    /** The comments a comment screen shows, as rows and beside its top fans. */
    private static List<FeedComment> shown(CommentActivity screen) {
        // Lists the regular comments first and then each top fan's comment, so a comment held in
        // both lists appears twice.
        List<FeedComment> comments = new ArrayList<>(screen.commentAdapter.comments);
        for (BoostRecord entry : screen.commentAdapter.entries) {
            comments.add(entry.comment);
        }
        return comments;
    }

    private static boolean shows(CommentActivity screen, long commentId, String message) {
        for (FeedComment comment : shown(screen)) {
            // A match needs both the id and the message in the comment's data, not in the text
            // drawn on screen.
            if (comment.getCommentId() == commentId && message.equals(comment.getContext().getMessage())) {
                return true;
            }
        }
        return false;
    }

    private static NotzzCommentViewHolder row(CommentActivity screen, long commentId) {
        int position = -1;
        // Adapter position 0 is not a comment, so comment i sits at 1 + i; with comments 10, 11,
        // 12, id 11 gives position 2.
        for (int i = 0; i < screen.commentAdapter.comments.size(); i++) {
            if (screen.commentAdapter.comments.get(i).getCommentId() == commentId) {
                position = 1 + i;
            }
        }
        // A top fan's comment is among the rows below the others.
        List<BoostRecord> entries = screen.commentAdapter.entries;
        // Top fans fill the last entries.size() positions; with 8 items and 3 entries, entry 1 is
        // at 8 - 3 + 1 = 6. If an id is in both lists, this later match wins.
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).comment.getCommentId() == commentId) {
                position = screen.commentAdapter.getItemCount() - entries.size() + i;
            }
        }
        assertTrue("comment " + commentId + " is not a row", position >= 0);
        screen.recyclerView.scrollToPosition(position);
        Launch.settle(100);
        return (NotzzCommentViewHolder) screen.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Tests pass the same place to this method and to openComments, which relies on the store's
     * post order matching the feed's, newest first.
     */
    private Store.Post post(int place) {
        return server.store.posts().get(place);
    }

    @Test
    public void theCommentScreenOfAPostListsItsCommentsAndTopFans() {
        start();
        Store.Post stored = post(1);
        CommentActivity screen = openComments(1);

        assertEquals(stored.id, (long) screen.post.getPostId());
        for (Store.Comment comment : server.store.comments(stored.id)) {
            assertTrue(comment.message, shows(screen, comment.id, comment.message));
        }
        // The top fans, the first ranked last (nearest the input).
        List<Long> starUsers = server.store.starUsers(stored.id);
        List<BoostRecord> entries = screen.commentAdapter.entries;
        assertEquals(3, entries.size());
        // Rank r is at entries.size() - r, so star users a, b, c appear in the entries as c, b, a.
        for (int rank = 1; rank <= 3; rank++) {
            assertEquals((long) starUsers.get(rank - 1), entries.get(entries.size() - rank).userId);
        }
    }

    @Test
    public void aCommentSentIsListedStoredAndShownAgainOnReopening() {
        start();
        Store.Post stored = post(0);
        CommentActivity screen = openComments(0);
        // The count is taken after the screen has loaded, so the poll below only ends when the
        // send has reached the store.
        int before = server.store.comments(stored.id).size();

        screen.editText.setText("See you at the show!");
        screen.sendButton.performClick();
        for (int i = 0; i < 50 && server.store.comments(stored.id).size() == before; i++) {
            Launch.settle(100);
        }
        Launch.settle(500);

        // Index 0 is taken to be the new comment, which relies on comments() listing the newest
        // first.
        Store.Comment sent = server.store.comments(stored.id).get(0);
        assertEquals("See you at the show!", sent.message);
        assertEquals(me().id, sent.authorId);
        assertTrue(shows(screen, sent.id, "See you at the show!"));
        assertEquals("", screen.editText.getText().toString());

        // A new screen built from an intent that carries only the postId shows the comment only if
        // it comes back from the server.
        CommentActivity again = follow(new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("postId", stored.id));
        assertTrue(shows(again, sent.id, "See you at the show!"));
    }

    @Test
    public void olderCommentsComeInAPageAtATime() {
        long first = post(3).id;
        Store.Member leo = server.store.memberByIdentity("seed:leo");
        long now = System.currentTimeMillis();
        // Seeded before start so the first load sees them; the times run from 30 minutes ago (i =
        // 0) to 6 minutes ago (i = 24), so they are in order and all in the past. With the post's
        // one seeded comment, that makes 26.
        for (int i = 0; i < 25; i++) {
            server.store.addComment(first, leo.id, "Comment " + i, "en", now - 60000L * (30 - i));
        }
        start();
        CommentActivity screen = openComments(3);
        assertEquals(20, screen.post.loadedComments.size());
        // endReached is static on CommentActivity, so it is read straight after each load it
        // belongs to.
        assertFalse(CommentActivity.endReached);

        screen.loadMoreComments();
        for (int i = 0; i < 50 && screen.post.loadedComments.size() == 20; i++) {
            Launch.settle(100);
        }

        // First page 20 plus a second page of 6 gives 26; a page shorter than 20 ends the paging.
        assertEquals(26, screen.post.loadedComments.size());
        assertTrue(CommentActivity.endReached);
        // Oldest first: the seeded comment, then the 25 in order.
        assertEquals("The lighting looks amazing", screen.post.loadedComments.get(0).getContext().getMessage());
        assertEquals("Comment 24", screen.post.loadedComments.get(25).getContext().getMessage());
        for (Store.Comment comment : server.store.comments(first)) {
            assertTrue(comment.message, shows(screen, comment.id, comment.message));
        }
    }

    @Test
    public void aCommentIsTranslatedAndBack() {
        start();
        Store.Comment korean = server.store.comments(post(2).id).get(0);
        CommentActivity screen = openComments(2);
        // row() is called again after every change because the row's holder can be rebound.
        NotzzCommentViewHolder row = row(screen, korean.id);
        TextView translate = (TextView) row.itemView.findViewById(R.id.tvTranslate);
        assertEquals(screen.getString(R.string.TranslationTap), translate.getText().toString());

        translate.performClick();
        Launch.settle(1500);
        row = row(screen, korean.id);
        TextView message = (TextView) row.itemView.findViewById(R.id.tvMessage);
        // Only the end of the text is checked, so whatever the row puts before the message does
        // not matter.
        assertTrue(message.getText().toString(), message.getText().toString().endsWith("[en] " + korean.message));
        assertEquals(screen.getString(R.string.OriginalTap),
                ((TextView) row.itemView.findViewById(R.id.tvTranslate)).getText().toString());

        row.itemView.findViewById(R.id.tvTranslate).performClick();
        Launch.settle(200);
        row = row(screen, korean.id);
        message = (TextView) row.itemView.findViewById(R.id.tvMessage);
        assertTrue(message.getText().toString().endsWith(korean.message));
        assertFalse(message.getText().toString().contains("[en]"));
    }

    @Test
    public void theUserDeletesTheirComment() {
        Store.Post stored = post(2);
        start();
        // Added after sign-in, so that me() exists, and before the screen opens, so that the first
        // load includes it.
        Store.Comment mine = server.store.addComment(stored.id, me().id, "Typo", "en", System.currentTimeMillis());
        CommentActivity screen = openComments(2);
        assertTrue(shows(screen, mine.id, "Typo"));

        row(screen, mine.id).deleteLayout.performClick();
        Launch.settle(1000);
        assertNull(server.store.comment(mine.id));
        assertFalse(shows(screen, mine.id, "Typo"));
    }

    @Test
    public void theArtistDeletesAFansCommentAndBlocksTheFan() {
        Store.Post stored = post(2);
        Store.Comment mina = server.store.comments(stored.id).get(0);
        // Launches without start(), because start() would sign in as a regular user.
        main = Launch.launch();
        PlayStoreScreens.signInAsArtist(server.store);
        CommentActivity screen = openComments(2);

        row(screen, mina.id).blockLayout.performClick();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.feed_block_message), shadowOf(reasons).getMessage().toString());
        // The positive button confirms; this should both delete the comment and record the artist
        // as blocking its author.
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.settle(1000);
        assertNull(server.store.comment(mina.id));
        assertTrue(server.store.isBlocked(me().id, mina.authorId));
        assertFalse(shows(screen, mina.id, mina.message));
    }

    @Test
    public void aReplyOpensTheThreadWhereAReplyIsSentAndListed() {
        start();
        Store.Post stored = post(1);
        Store.Comment mina = null;
        // Finds the comment by its text; if it were missing, mina would stay null and row() would
        // throw.
        for (Store.Comment comment : server.store.comments(stored.id)) {
            if (comment.message.equals("The first single, definitely")) {
                mina = comment;
            }
        }
        CommentActivity screen = openComments(1);

        row(screen, mina.id).replyButton.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentReplyActivity.class.getName(), opened.getComponent().getClassName());
        // The extras default to 0 here, so a missing extra fails the comparison.
        assertEquals(mina.id, opened.getLongExtra("commentId", 0));
        assertEquals(mina.authorId, opened.getLongExtra("mentionUserId", 0));
        CommentReplyActivity thread = (CommentReplyActivity) Launch.follow(opened);
        for (int i = 0; i < 50 && thread.comment == null; i++) {
            Launch.settle(100);
        }
        assertEquals(mina.message, thread.comment.getContext().getMessage());
        // The input starts with a mention of the author and a trailing space, which append keeps.
        assertEquals("@Mina ", thread.editText.getText().toString());

        thread.editText.append("Fighting!");
        thread.sendButton.performClick();
        // Three replies means the two already stored plus the one sent.
        for (int i = 0; i < 50 && server.store.replies(mina.id).size() < 3; i++) {
            Launch.settle(100);
        }
        Launch.settle(300);

        // Newest first: the one sent, then the two before it.
        List<Store.Reply> storedReplies = server.store.replies(mina.id);
        Store.Reply reply = storedReplies.get(0);
        assertEquals("@Mina Fighting!", reply.message);
        assertEquals(me().id, reply.authorId);
        // The thread lists the newest reply last, while the store lists it first.
        FeedReply listed = thread.replies.get(thread.replies.size() - 1);
        assertEquals(reply.id, (long) listed.getReplyId());
        assertEquals(3, (int) thread.comment.getReplyCount());
        // The replies may come before the comment: the row laid out for the unread comment is
        // then reused for a reply.
        FeedComment read = thread.comment;
        List<FeedReply> shownReplies = new ArrayList<>(thread.replies);
        thread.comment = null;
        thread.replies.clear();
        thread.adapter.notifyDataSetChanged();
        Launch.settle(100);
        thread.replies.addAll(shownReplies);
        thread.adapter.notifyDataSetChanged();
        // With the comment at 0, the last reply is at position replies.size(); with 3 replies,
        // that is position 3.
        thread.recyclerView.scrollToItem(shownReplies.size());
        Launch.settle(100);
        thread.comment = read;
        thread.adapter.notifyItemChanged(0);
        // Every reply's row shows, with its text.
        for (int i = 0; i < storedReplies.size(); i++) {
            thread.recyclerView.scrollToPosition(1 + i);
            Launch.settle(100);
            View row = thread.recyclerView.findViewHolderForAdapterPosition(1 + i).itemView;
            assertEquals(View.VISIBLE, row.getVisibility());
            String shown = ((TextView) row.findViewById(R.id.tvMessage)).getText().toString();
            // Row 1 + i shows store reply size - 1 - i; with 3 replies, row 1 shows store index 2,
            // the oldest.
            assertTrue(shown, shown.endsWith(storedReplies.get(storedReplies.size() - 1 - i).message));
        }
    }

    @Test
    public void aFansCommentIsKeptTo500CharactersAnd7LinesButTheArtistsIsNot() {
        start();
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 600; i++) {
            longText.append('a');
        }
        String nineLines = "1\n2\n3\n4\n5\n6\n7\n8\n9";
        CommentActivity fan = openComments(0);
        fan.editText.setText(longText);
        // A fan's 600 characters are cut to 500, and nine lines are cut to the first seven.
        assertEquals(500, fan.editText.getText().length());
        fan.editText.setText(nineLines);
        assertEquals("1\n2\n3\n4\n5\n6\n7", fan.editText.getText().toString());

        PlayStoreScreens.signInAsArtist(server.store);
        // The artist gets a new screen after signing in, and here neither limit applies.
        CommentActivity artist = follow(new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("postId", post(0).id));
        artist.editText.setText(longText);
        assertEquals(600, artist.editText.getText().length());
        artist.editText.setText(nineLines);
        assertEquals(nineLines, artist.editText.getText().toString());
    }

    @Test
    public void aCommentThatFailsToSendStaysInTheInput() {
        start();
        Store.Post stored = post(0);
        CommentActivity screen = openComments(0);
        // Deleting the post after the screen opens makes the send fail, so the text has to stay
        // and the failure toast has to show.
        server.store.deletePost(stored.id);

        screen.editText.setText("Lost?");
        screen.sendButton.performClick();
        Launch.settle(1500);

        assertEquals("Lost?", screen.editText.getText().toString());
        assertEquals(screen.getString(R.string.comment_send_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        start();
        Store.Post stored = post(0);
        CommentActivity screen = openComments(0);
        int before = server.store.comments(stored.id).size();

        // Input made only of spaces and newlines counts as empty.
        screen.editText.setText("  \n  ");
        screen.sendButton.performClick();
        Launch.settle(1000);

        assertEquals(before, server.store.comments(stored.id).size());
    }

    @Test
    public void aFullPageOf20AsksForMoreAndAShorterOneDoesNot() {
        long first = post(3).id;
        Store.Member jae = server.store.memberByIdentity("seed:jae");
        // With the post's one seeded comment, 19 more make exactly 20; their times run from 20 s
        // to 2 s ago.
        for (int i = 0; i < 19; i++) {
            server.store.addComment(first, jae.id, "More " + i, "en", System.currentTimeMillis() - 1000L * (20 - i));
        }
        start();
        CommentActivity full = openComments(3);
        assertEquals(20, full.post.loadedComments.size());
        assertFalse(CommentActivity.endReached);
        // The next page is empty: paging ends.
        full.loadMoreComments();
        Launch.settle(1500);
        assertTrue(CommentActivity.endReached);

        CommentActivity shortPage = follow(new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("postId", post(0).id));
        // A post with fewer than 20 comments loads all of them in one page.
        assertEquals(server.store.comments(post(0).id).size(), shortPage.post.loadedComments.size());
        assertTrue(CommentActivity.endReached);
    }
}
