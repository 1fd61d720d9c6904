/*
 * Tests NotzzSinglePageActivity, the page for one feed post, against a StandInServer. Setup turns
 * ButterKnife clicks back on, starts the server, launches the app and waits, so the feed's first
 * load can fill SysApplication's post list. The page either shows a cached FeedPostItem from that
 * list or fetches the post itself. Tests edit or clear the cache to pick the path, then call
 * open(), which waits for screen.post. Sign-in state, the premium flag and
 * NotzzFragment.needsRefresh are app-wide, so each test sets the ones it depends on.
 */
package mobi.quarador.music.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import io.swagger.client.feed.model.FeedPost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import quarador.android.a810dishapatani.R;

import java.lang.reflect.Field;
import java.util.List;

import mobi.quarador.music.Launch;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.model.FeedPostItem;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class NotzzSinglePageActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // ButterKnife's click listeners ignore clicks until a posted runnable re-enables them; a
        // test that ended before its looper ran that runnable leaves them off for the next one.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so null stands for the instance and the reset covers every
        // listener.
        enabled.setBoolean(null, true);
        server = StandInServer.start(StandInServer.PORT);
        Launch.launch();
        // The 1500 ms settle gives launch time to load the feed, so cached() can find posts by id.
        Launch.settle(1500);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Intent postIntent(long postId) {
        // Only the postId extra is set; no source extra is passed.
        return new Intent(RuntimeEnvironment.getApplication(), NotzzSinglePageActivity.class).putExtra("postId", postId);
    }

    /** Opens a post's page and waits until it shows the post. */
    private static NotzzSinglePageActivity open(long postId) {
        // Polls up to 50 times at 100 ms (5 s) for the page to set post. The extra 300 ms lets the
        // views bound after it arrives catch up, and the assertion fails the test if the post
        // never came.
        NotzzSinglePageActivity screen = (NotzzSinglePageActivity) Launch.follow(postIntent(postId));
        for (int i = 0; i < 50 && screen.post == null; i++) {
            Launch.settle(100);
        }
        Launch.settle(300);
        assertNotNull(screen.post);
        return screen;
    }

    /** The feed tab's copy of a post, which the page shows without loading it. */
    private static FeedPostItem cached(long postId) {
        // Returns the first item with a matching id; edits on it take effect only if made before
        // open(), since the page reads the item when it starts.
        for (FeedPostItem post : SysApplication.getInstance().posts) {
            if (post.getPostId() == postId) {
                return post;
            }
        }
        throw new AssertionError("post " + postId + " is not cached");
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void thePageShowsThePostsTextAndTopCommentsFromTheServer() {
        // Not cached: the page loads the post itself.
        SysApplication.getInstance().posts.clear();
        // The second post in the Store's list order is used.
        Store.Post stored = server.store.posts().get(1);
        NotzzSinglePageActivity screen = open(stored.id);
        View root = screen.getWindow().getDecorView();

        assertTrue(text(root, R.id.tvArticle).contains(stored.message));
        List<Store.Comment> comments = server.store.comments(stored.id);
        // A precondition on the seeded data: with exactly three comments, all of them fit the
        // three comment rows.
        assertEquals(3, comments.size());
        // The three newest comments, oldest of them first.
        assertTrue(text(root, R.id.tvComment1).endsWith(comments.get(2).message));
        assertTrue(text(root, R.id.tvComment2).endsWith(comments.get(1).message));
        assertTrue(text(root, R.id.tvComment3).endsWith(comments.get(0).message));
        // The shown count adds comments and replies; for example, 3 comments and 2 replies would
        // read "5".
        assertEquals(String.valueOf(comments.size() + server.store.replyCountOfPost(stored.id)), text(root, R.id.tvCommentCount));
        assertEquals(String.valueOf(server.store.superstarCount(stored.id)), text(root, R.id.tvStarCount));
        assertEquals(View.VISIBLE, root.findViewById(R.id.vFan1).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.lock_layout).getVisibility());
    }

    @Test
    public void translateShowsTheServersTranslationAndBack() {
        // Takes the last post with locale "ko"; if the seeded data has none, korean stays null and
        // open throws.
        Store.Post korean = null;
        for (Store.Post post : server.store.posts()) {
            if ("ko".equals(post.locale)) {
                korean = post;
            }
        }
        NotzzSinglePageActivity screen = open(korean.id);
        View root = screen.getWindow().getDecorView();
        View translate = root.findViewById(R.id.translate);
        assertEquals(View.VISIBLE, translate.getVisibility());
        assertEquals(screen.getString(R.string.TranslationTap), text(root, R.id.translate));

        // The first tap fetches the server's translation, which the server marks with a "[en] "
        // prefix before the original text.
        translate.performClick();
        Launch.settle(1500);
        assertTrue(text(root, R.id.tvArticle), text(root, R.id.tvArticle).endsWith("[en] " + korean.message));
        assertEquals(screen.getString(R.string.OriginalTap), text(root, R.id.translate));

        // The second tap switches back with only 200 ms allowed, and no "[en]" marker may remain.
        translate.performClick();
        Launch.settle(200);
        assertTrue(text(root, R.id.tvArticle).endsWith(korean.message));
        assertFalse(text(root, R.id.tvArticle).contains("[en]"));
    }

    /** Deletes the post from its more menu and waits up to six seconds for the page to close. */
    private static void delete(NotzzSinglePageActivity screen) {
        // Opens the more menu and taps its last entry, so this relies on delete being listed last.
        screen.findViewById(R.id.more_image).performClick();
        Launch.settle(100);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(menu.getListView().getCount() - 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.feed_delete_confirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The loop does not assert; callers check isFinishing themselves, so the refused-delete
        // test can use it too.
        for (int i = 0; i < 60 && !screen.isFinishing(); i++) {
            Launch.settle(100);
        }
    }

    @Test
    public void theArtistsDeleteRemovesThePostFromTheServer() {
        // Signs in as an artist, the role for which the menu offers delete.
        PlayStoreScreens.signInAsArtist(server.store);
        // Cleared first so the later assertion proves the delete set it.
        NotzzFragment.needsRefresh = false;
        long postId = server.store.posts().get(0).id;
        NotzzSinglePageActivity screen = open(postId);
        delete(screen);

        assertNull(server.store.post(postId));
        assertTrue(screen.isFinishing());
        assertTrue(NotzzFragment.needsRefresh);
    }

    @Test
    public void aDeleteTheServerRefusesKeepsThePage() {
        PlayStoreScreens.signInAsArtist(server.store);
        NotzzFragment.needsRefresh = false;
        long postId = server.store.posts().get(0).id;
        NotzzSinglePageActivity screen = open(postId);
        // Artist rights are taken away on the server only after the page has opened, so the menu
        // still offers delete but the server refuses it.
        server.store.memberForTicket(ApiCenter.getInstance().getAccessToken()).artist = false;
        delete(screen);

        assertNotNull(server.store.post(postId));
        assertFalse(screen.isFinishing());
        assertFalse(NotzzFragment.needsRefresh);
    }

    @Test
    public void aPostWithoutTextOrTopCommentsShows() {
        long postId = server.store.posts().get(0).id;
        // Null text and null top comments must not break the page; with no text there is nothing
        // to translate, so the button is hidden.
        cached(postId).setContext(null);
        cached(postId).setTopComments(null);
        NotzzSinglePageActivity screen = open(postId);
        assertEquals(View.GONE, screen.findViewById(R.id.translate).getVisibility());
    }

    @Test
    public void aSignInFromThePageShowsTheMembersStarsOnAPostWithoutBoostData() {
        PlayStoreScreens.signIn();
        long postId = server.store.posts().get(0).id;
        // Gives the signed-in member a 4-star boost on the server, then marks the app signed out
        // and drops the cached item's member data. Tapping the comment area forces a sign-in,
        // after which the page has to fetch the member's stars itself.
        server.store.boost(postId, server.store.memberForTicket(ApiCenter.getInstance().getAccessToken()).id, 4);
        SysApplication.isLogin = false;
        cached(postId).setMe(null);
        NotzzSinglePageActivity screen = open(postId);
        screen.findViewById(R.id.notzz_comment_layout).performClick();
        PlayStoreScreens.signIn();

        assertEquals("4", text(screen.getWindow().getDecorView(), R.id.tvMyStar));
        Intent started = shadowOf(screen).getNextStartedActivity();
        // The match is on the class name's ending only, because CommentActivity's package is not
        // named here.
        assertTrue(started.getComponent().getClassName().endsWith(".CommentActivity"));
    }

    @Test
    public void copyLinkPutsThePostsLinkOnTheClipboard() {
        // Marked signed in directly, without the sign-in screens.
        SysApplication.isLogin = true;
        long postId = server.store.posts().get(0).id;
        // The copy-link entry copies whatever shared URL the cached item holds, and it is the
        // first entry in the more menu.
        cached(postId).setSharedUrl("http://127.0.0.1:" + StandInServer.PORT + "/posts/" + postId);
        NotzzSinglePageActivity screen = open(postId);

        screen.findViewById(R.id.more_image).performClick();
        Launch.settle(100);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.CopyPostLink), menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);

        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1:" + StandInServer.PORT + "/posts/" + postId,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aMissingPostIdClosesThePage() {
        // With no postId extra, the page finishes at once and never loads a post.
        NotzzSinglePageActivity screen = (NotzzSinglePageActivity) Launch.follow(
                new Intent(RuntimeEnvironment.getApplication(), NotzzSinglePageActivity.class));
        assertTrue(screen.isFinishing());
        assertNull(screen.post);
    }

    @Test
    public void aSubscriberOnlyPostIsLockedForANonSubscriber() {
        // A new photo post that the lock checks below treat as subscriber-only.
        Store.Post locked = server.store.addPost(FeedPost.PostTypeEnum.PHOTO, "For superfans", "en",
                System.currentTimeMillis(), true);
        SysApplication.isLogin = true;
        // Signed in but not premium, so the lock and the artist badge both show.
        SysApplication.getInstance().setPremiumUser(false);
        NotzzSinglePageActivity screen = open(locked.id);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lock_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.artist_badge).getVisibility());

        // Its comments need the subscription: the tap leads to the subscription screen.
        screen.findViewById(R.id.notzz_comment_layout).performClick();
        Launch.settle(100);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("mobi.quarador.music.standard.subscribe.SubscribeActivity", started.getComponent().getClassName());
    }

    @Test
    public void aSubscriberOnlyPostIsOpenForASubscriber() {
        Store.Post locked = server.store.addPost(FeedPost.PostTypeEnum.PHOTO, "For superfans", "en",
                System.currentTimeMillis(), true);
        // Only the premium flag is set here; with it, the lock layout stays hidden.
        SysApplication.getInstance().setPremiumUser(true);
        NotzzSinglePageActivity screen = open(locked.id);
        assertEquals(View.GONE, screen.findViewById(R.id.lock_layout).getVisibility());
    }

    @Test
    public void aWebLinkOpensInTheBrowserAfterItsRedirectIsResolved() {
        SysApplication.isLogin = true;
        long postId = server.store.posts().get(0).id;
        // A link to an image the local server serves; a deep link on the post makes the go button
        // visible.
        String link = "http://127.0.0.1:" + StandInServer.PORT + "/media/" + postId + ".png";
        cached(postId).setDeepLink(link);
        NotzzSinglePageActivity screen = open(postId);
        View go = screen.findViewById(R.id.tvGo);
        assertEquals(View.VISIBLE, go.getVisibility());

        go.performClick();
        // Polls up to 5 s, because the redirect is resolved over the network before the browser
        // intent starts.
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            Launch.settle(100);
            started = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getDataString());
        // No component means an implicit VIEW intent for any browser, whose data is the unchanged
        // link.
        assertNull(started.getComponent());
    }

    @Test
    public void anAppLinkOpensItsPageInTheApp() {
        SysApplication.isLogin = true;
        long postId = server.store.posts().get(0).id;
        long linked = server.store.posts().get(2).id;
        cached(postId).setDeepLink("esc://" + SysApplication.shortPackageName + "/feed/" + linked + "/");
        NotzzSinglePageActivity screen = open(postId);

        screen.findViewById(R.id.tvGo).performClick();
        Launch.settle(100);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(NotzzSinglePageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(linked, started.getLongExtra("postId", 0));
        assertEquals("organic", started.getStringExtra("source"));
    }
}
