/*
 * Robolectric tests for the fan post comment screen, reached from the SocialMedia tab as a
 * signed-in member. openNewestPost taps the first post's description and checks that the started
 * intent carries the id of the member's newest post. It then opens that screen and waits for its
 * comments to load. The tests send a comment, boost the post, and run out of hearts into an unpaid
 * purchase, and each one checks both the server's store and the screen's own post fields.
 */
package mobi.quarador.music.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import io.swagger.client.fanfeed.model.FanFeedComment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.Launch;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.SocialMediaFragment;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class FanFeedCommentActivityTest {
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
     * From the app's start, signed in (boosts go to the signed-in fan): the SocialMedia tab, then
     * a tap on the newest post's text.
     */
    private FanFeedCommentActivity openNewestPost() {
        Activity main = Launch.launch();
        // Signing in right after launch means comments and boosts belong to a known member, whom
        // me() finds by the current access token.
        PlayStoreScreens.signIn();
        SocialMediaFragment tab = null;
        for (Fragment fragment : MainActivity.tabFragments) {
            if (fragment instanceof SocialMediaFragment) {
                tab = (SocialMediaFragment) fragment;
            }
        }
        assertNotNull(tab);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.tabFragments.indexOf(tab));
        // Waits up to five seconds for the feed's first description view to appear.
        for (int i = 0; i < 50 && tab.getView().findViewById(R.id.tvDescription) == null; i++) {
            Launch.settle(100);
        }
        tab.getView().findViewById(R.id.tvDescription).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FanFeedCommentActivity.class.getName(), opened.getComponent().getClassName());
        // The default of 0 makes a missing extra fail this comparison.
        assertEquals(newest().id, opened.getLongExtra("fanFeedId", 0));
        FanFeedCommentActivity screen = (FanFeedCommentActivity) Launch.follow(opened);
        // The null check comes first so the loop does not read comments before the adapter exists;
        // the extra 500 ms lets the rest of the screen finish loading.
        for (int i = 0; i < 50 && (screen.commentAdapter == null || screen.commentAdapter.comments.isEmpty()); i++) {
            Launch.settle(100);
        }
        Launch.settle(500);
        return screen;
    }

    private Store.FanPost newest() {
        // Index 0 of the member's fan posts is taken as the newest, matching the feed's first row.
        return server.store.fanPostsFor(me().id).get(0);
    }

    private Store.Member me() {
        return server.store.memberForTicket(ApiCenter.getInstance().getAccessToken());
    }

    @Test
    public void aCommentSentOnAFanPostIsListedAndStored() {
        FanFeedCommentActivity screen = openNewestPost();
        long postId = screen.post.id;
        // Taken before sending so the count check is relative to whatever comments the store
        // already holds.
        int before = server.store.fanCommentCount(postId);

        screen.editText.setText("Counting the days!");
        screen.sendButton.performClick();
        Launch.settle(1500);

        // The member's first comment on the post is read as the one just sent, so the store is
        // expected to list newest first.
        Store.FanComment stored = server.store.fanComments(postId, 0, me().id).get(0);
        assertEquals("Counting the days!", stored.article);
        assertEquals(me().id, stored.authorId);
        assertEquals(0, stored.type);
        assertEquals(before + 1, server.store.fanCommentCount(postId));

        boolean listed = false;
        for (FanFeedComment comment : screen.commentAdapter.comments) {
            // |= keeps listed true once any entry matches both the stored comment's id and its
            // text.
            listed |= comment.getCommentId() == stored.id && "Counting the days!".equals(comment.getArticle());
        }
        assertTrue(listed);
        assertEquals(before + 1, screen.post.commentCount);
    }

    @Test
    public void aBoostMovesStarsOnTheServer() {
        FanFeedCommentActivity screen = openNewestPost();
        long postId = screen.post.id;
        Store.Member me = me();
        // The balance is set on the store's member object directly, giving a known 100 before the
        // boost.
        me.hearts = 100;
        int starsBefore = server.store.fanSuperstarCount(postId);

        screen.boostButton.performClick();
        Launch.settle(1500);

        // One boost is expected to take 10 hearts, 100 → 90, and the app's heartManager must show
        // the same 90 as the server.
        assertEquals(90, me.hearts);
        assertEquals(1, server.store.fanSuperstars(postId, me.id));
        assertEquals(starsBefore + 1, server.store.fanSuperstarCount(postId));
        assertEquals(1, screen.post.myStarCount);
        assertEquals("1", ((TextView) screen.findViewById(R.id.comment_my_star_count)).getText().toString());
        assertEquals(90.0, SysApplication.getInstance().heartManager.getHearts(), 0.0);
    }

    @Test
    public void tooFewHeartsLeadToBuyingThemAndAnUnpaidPurchaseChangesNothing() throws Exception {
        FanFeedCommentActivity screen = openNewestPost();
        long postId = screen.post.id;
        Store.Member me = me();
        // Ten hearts pay for exactly one boost, so the next boost has nothing left to spend.
        me.hearts = 10;
        // The first superstar uses the last 10 hearts; the boost options open after it.
        screen.boostButton.performClick();
        Launch.settle(1500);
        assertEquals(0, me.hearts);
        assertTrue(screen.commentPopup.isShowing());

        screen.commentPopup.getContentView().findViewById(R.id.vOneButton).performClick();
        Launch.settle(300);
        AlertDialog noStars = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.boost_no_stars), shadowOf(noStars).getMessage().toString());
        // The positive button of the no-stars dialog is what starts buying hearts.
        noStars.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.settle(2000);

        // The store's purchase screen was opened; it answers unpaid.
        ShadowActivity.IntentSenderRequest request = shadowOf(screen).getLastIntentSenderRequest();
        assertNotNull(request);
        // The pending intent is unwrapped to find the purchase activity, which is built and run;
        // its result code and intent are fed back to the screen under the original request code.
        Intent store = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        Activity answer = Robolectric.buildActivity(
                Class.forName(store.getComponent().getClassName()).asSubclass(Activity.class), store).setup().get();
        shadowOf(screen).callOnActivityResult(request.requestCode, shadowOf(answer).getResultCode(),
                shadowOf(answer).getResultIntent());
        Launch.settle(1500);

        // After the unpaid answer, the balance, the stored superstars and the screen's count stay
        // as they were after the first boost.
        assertEquals(0, me.hearts);
        assertEquals(1, server.store.fanSuperstars(postId, me.id));
        assertEquals(1, screen.post.myStarCount);
    }
}
