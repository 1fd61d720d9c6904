/*
 * Tests boosting posts and commenters from a post page and its comment screen against the server.
 * start launches the app, signs the member in, sets the member's hearts, optionally seeds earlier
 * boosts, and signs in again so the app reads those hearts. openPage and openComments follow an
 * intent to the screen and poll until its data is loaded. awaitBoosted polls the store until a
 * member's superstars on a post reach a count. Every star costs 10 hearts, so the tests check
 * heart balances such as 100 to 90 for one star and 1000 to 880 for twelve.
 */
package mobi.quarador.music.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import quarador.android.a810dishapatani.R;

import java.lang.reflect.Field;

import mobi.quarador.music.Launch;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.viewHolder.NotzzCommentViewHolder;
import mobi.quarador.music.standard.util.AppUtils;
import server.StandInServer;
import server.Store;

/**
 * Boosts of artist posts (BoostManager) from a post's page and its comment screen, against the
 * stand-in server: 10 hearts buy a star.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // ButterKnife's debouncing listener keeps a static flag that is off after a click until a
        // posted task turns it back on. Setting it true here keeps a state left by an earlier test
        // from swallowing this test's first click.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Store.Member me() {
        // After a sign-in the held ticket belongs to the signed-in member, so this returns that
        // member.
        return server.store.memberForTicket(ApiCenter.getInstance().getAccessToken());
    }

    /**
     * The app from its start, its user signed in with these hearts and these superstars already
     * given to the post.
     */
    private Store.Member start(int hearts, long postId, int boosted) {
        Launch.launch();
        PlayStoreScreens.signIn();
        Store.Member me = me();
        // The store's own member object is changed, so the server charges and reports from these
        // hearts.
        me.hearts = hearts;
        if (boosted > 0) {
            // The earlier boosts are seeded in the store before any screen reads the post.
            server.store.boost(postId, me.id, boosted);
            // The feed tab read the post before: the screens read it again.
            SysApplication.getInstance().posts.clear();
        }
        // Signing in again reads the member's profile, with these hearts, again.
        PlayStoreScreens.signIn();
        return me;
    }

    private static NotzzSinglePageActivity openPage(long postId) {
        NotzzSinglePageActivity page = (NotzzSinglePageActivity) Launch.follow(
                new Intent(RuntimeEnvironment.getApplication(), NotzzSinglePageActivity.class).putExtra("postId", postId));
        // The poll runs up to 50 rounds of 100 ms until the page has its post; the last settle
        // lets the views show it.
        for (int i = 0; i < 50 && page.post == null; i++) {
            Launch.settle(100);
        }
        Launch.settle(300);
        return page;
    }

    private static CommentActivity openComments(long postId) {
        CommentActivity screen = (CommentActivity) Launch.follow(
                new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("postId", postId));
        // The poll waits until the adapter exists and the first load has ended.
        for (int i = 0; i < 50 && (screen.commentAdapter == null || screen.isInitialLoading); i++) {
            Launch.settle(100);
        }
        Launch.settle(300);
        return screen;
    }

    /** Waits until the member's superstars on the post reach the count. */
    private void awaitBoosted(long postId, long memberId, int boosted) {
        // The wait returns once the count is reached and never fails by itself; the assertions
        // after it do.
        for (int i = 0; i < 50 && server.store.boosted(postId, memberId) < boosted; i++) {
            Launch.settle(100);
        }
        Launch.settle(300);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aOneStarBoostTakesAStarsHeartsAndRaisesThePostsCount() {
        long postId = server.store.posts().get(0).id;
        Store.Member me = start(100, postId, 0);
        int before = server.store.superstarCount(postId);
        NotzzSinglePageActivity page = openPage(postId);

        // With no earlier boost, the first tap boosts one star directly, with no options shown.
        page.findViewById(R.id.notzz_like_layout).performClick();
        awaitBoosted(postId, me.id, 1);

        // 100 - 10 = 90 hearts. The store, the page's star count and the heart manager must all
        // agree.
        assertEquals(90, me.hearts);
        assertEquals(1, server.store.boosted(postId, me.id));
        assertEquals(before + 1, server.store.superstarCount(postId));
        assertEquals(String.valueOf(before + 1), text(page.getWindow().getDecorView(), R.id.tvStarCount));
        assertEquals(90.0, SysApplication.getInstance().heartManager.getHearts(), 0.0);

        CommentActivity comments = openComments(postId);
        assertEquals("1", text(comments.getWindow().getDecorView(), R.id.comment_my_star_count));
    }

    @Test
    public void tooFewStarsEndAtTheNoCreditDialogAndChangeNothing() {
        long postId = server.store.posts().get(0).id;
        // The member has no hearts and one earlier boost, so the tap opens the options instead of
        // boosting.
        Store.Member me = start(0, postId, 1);
        int before = server.store.superstarCount(postId);
        NotzzSinglePageActivity page = openPage(postId);

        // After a first boost the options open; one more star needs 10 hearts.
        page.findViewById(R.id.notzz_like_layout).performClick();
        Launch.settle(200);
        assertNotNull(page.explainPopup);
        // The one-star option needs 10 hearts, which the member lacks.
        page.explainPopup.getContentView().findViewById(R.id.vOneButton).performClick();
        Launch.settle(200);

        AlertDialog noCredit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.boost_no_stars), shadowOf(noCredit).getMessage().toString());
        // Its button buys hearts; the store's billing answers unpaid, so nothing is charged.
        noCredit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.settle(2000);
        // Nothing changed: still 0 hearts, 1 superstar from this member and the same post count.
        assertEquals(0, me.hearts);
        assertEquals(1, server.store.boosted(postId, me.id));
        assertEquals(before, server.store.superstarCount(postId));
    }

    @Test
    public void afterABoostASecondOneStarts() {
        long postId = server.store.posts().get(0).id;
        Store.Member me = start(100, postId, 0);
        NotzzSinglePageActivity page = openPage(postId);
        page.findViewById(R.id.notzz_like_layout).performClick();
        awaitBoosted(postId, me.id, 1);

        // The second goes through the options: one star needs no confirmation.
        page.findViewById(R.id.notzz_like_layout).performClick();
        Launch.settle(200);
        page.explainPopup.getContentView().findViewById(R.id.vOneButton).performClick();
        awaitBoosted(postId, me.id, 2);

        assertEquals(2, server.store.boosted(postId, me.id));
        // 100 - 10 - 10 = 80 hearts, and the page's own post object must show 2 boosts too.
        assertEquals(80, me.hearts);
        assertEquals(2, (int) page.post.getMe().getBoosted());
    }

    @Test
    public void aCommentersPortraitBoostsThem() {
        // The third newest post: Mina 12, Jae 5, Leo 1 superstars, each beside their comment.
        long postId = server.store.posts().get(1).id;
        Store.Member jae = server.store.memberByIdentity("seed:jae");
        Store.Member me = start(100, postId, 0);
        CommentActivity screen = openComments(postId);
        // The entries are ranked from the bottom row: Jae is second.
        int row = screen.commentAdapter.getItemCount() - 2;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled into view first.
        screen.recyclerView.scrollToPosition(row);
        Launch.settle(100);
        NotzzCommentViewHolder holder = (NotzzCommentViewHolder) screen.recyclerView.findViewHolderForAdapterPosition(row);
        // The entry at that row must belong to the member seeded as "seed:jae".
        assertEquals(jae.id, screen.commentAdapter.entries.get(screen.commentAdapter.entries.size() - 2).userId);

        holder.iconImageView.performClick();
        Launch.settle(200);
        assertEquals(View.VISIBLE, holder.superStarOptionLayout.getVisibility());
        holder.superStarOptionLayout.findViewById(R.id.vOneButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The one-star option for a commenter asks for confirmation naming them.
        assertEquals(String.format(screen.getString(R.string.boost_friend), "Jae"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 5 seeded + 1 = 6 superstars go to the commenter, while the 10 hearts come from the
        // signed-in member, who keeps 0 stars of their own.
        awaitBoosted(postId, jae.id, 6);

        assertEquals(6, server.store.boosted(postId, jae.id));
        assertEquals(0, server.store.boosted(postId, me.id));
        assertEquals(90, me.hearts);
    }

    @Test
    public void toFirstPlaceIsOneMoreThanTheTopFansStars() {
        // The third newest post's top fan has 12 superstars.
        long postId = server.store.posts().get(1).id;
        Store.Member me = start(1000, postId, 1);
        NotzzSinglePageActivity page = openPage(postId);
        // The top fan has 12 superstars, and a member who already has 1 needs 12 - 1 + 1 = 12 more
        // to lead.
        assertEquals(12, AppUtils.getPostBoostInfo(page.post));
        assertEquals(12, AppUtils.getResidualGiantCredit(AppUtils.getPostBoostInfo(page.post), me.id, 1));

        page.findViewById(R.id.notzz_like_layout).performClick();
        Launch.settle(200);
        View first = page.explainPopup.getContentView().findViewById(R.id.vFirstButton);
        assertEquals("+12", text(first, R.id.tvFirstButtonSuperstar));
        // 12 stars at 10 hearts each = 120 hearts.
        assertEquals("120", text(first, R.id.tvFirstButtonCredit));

        first.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.format(page.getString(R.string.boost_self_to_first), 120), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitBoosted(postId, me.id, 13);

        // 1 + 12 = 13 superstars put the member first in starUsers, at 1000 - 120 = 880 hearts.
        assertEquals(13, server.store.boosted(postId, me.id));
        assertEquals((long) me.id, (long) server.store.starUsers(postId).get(0));
        assertEquals(880, me.hearts);
    }

    @Test
    public void aCommentIsAutoBoostedOnlyWhenTheSwitchIsOn() {
        // The newest post's top fan has 3 superstars; the user has 1.
        long postId = server.store.posts().get(0).id;
        Store.Member me = start(100, postId, 1);
        CommentActivity screen = openComments(postId);

        // With the switch off, sending shows no dialog and neither boosts nor charges.
        screen.tvOff.performClick();
        screen.editText.setText("Without a boost");
        screen.sendButton.performClick();
        Launch.settle(1500);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog is null when none has been shown yet.
        assertTrue(shown == null || !shown.isShowing());
        assertEquals(1, server.store.boosted(postId, me.id));
        assertEquals(100, me.hearts);

        screen.tvOn.performClick();
        screen.editText.setText("With a boost");
        screen.sendButton.performClick();
        Launch.settle(1500);
        AlertDialog autoBoost = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(autoBoost.isShowing());
        assertEquals(screen.getString(R.string.CommentAutoBoost), shadowOf(autoBoost).getTitle().toString());
        autoBoost.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitBoosted(postId, me.id, 4);

        // To first place: 3 - 1 + 1 stars.
        assertEquals(4, server.store.boosted(postId, me.id));
        // 3 stars at 10 hearts each, so 100 - 30 = 70.
        assertEquals(70, me.hearts);
    }
}
