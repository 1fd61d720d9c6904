/*
 * Robolectric tests of the sticker features, run against a StandInServer that is started before
 * each test and stopped after it. They send a sticker as a post comment and as a fan-post comment,
 * and check the packs the sticker screen lists, the share sheet a pick opens and the order of the
 * recent tab. The helpers chain: start launches the app and signs in, openComments walks from a
 * feed row to the post page to the comment screen, and openStickerScreen goes through the launcher
 * alias. Each helper polls with Launch.settle until its screen's data is present. Storage
 * permission is granted before any sticker grid is read.
 */
package mobi.quarador.music.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quarador.android.a810dishapatani.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.Launch;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.viewHolder.FanFeedCommentHolder;
import mobi.quarador.music.standard.mainView.viewHolder.NotzzCommentViewHolder;
import mobi.quarador.music.standard.util.StickerUtils;
import mobi.quarador.music.standard.util.adapter.FanTabPagerAdapter;
import mobi.quarador.music.standard.util.fragment.FanTabFragment;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class StickersTest {
    /**
     * Both storage permissions, granted through the shadow application and also passed to
     * onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * A fresh server for each test; its store is read to check what the app sent.
     */
    private StandInServer server;
    /**
     * Set by start; openComments reads the feed from it, so start must run first.
     */
    private Activity main;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The server record behind the app's current access token; it is only found after a sign-in
     * has stored a ticket.
     */
    private Store.Member me() {
        return server.store.memberForTicket(ApiCenter.getInstance().getAccessToken());
    }

    /** The app from its start, its user signed in. */
    private void start() {
        main = Launch.launch();
        PlayStoreScreens.signIn();
    }

    /** The newest post's comments, opened from the feed tab. */
    private CommentActivity openComments() {
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.notzz_recycler_view);
        // Polls up to 50 settles of 100 for the feed's first load, then clicks row 0 whether or
        // not rows arrived.
        for (int i = 0; i < 50 && feed.getAdapter().getItemCount() == 0; i++) {
            Launch.settle(100);
        }
        // Row 0 is the post the first test reads as server.store.posts().get(0).
        feed.findViewHolderForAdapterPosition(0).itemView.performClick();
        NotzzSinglePageActivity page = (NotzzSinglePageActivity) Launch.follow(shadowOf(main).getNextStartedActivity());
        // The page loads its post after it starts, so its comment button is clicked only once post
        // is set.
        for (int i = 0; i < 50 && page.post == null; i++) {
            Launch.settle(100);
        }
        page.findViewById(R.id.notzz_comment_layout).performClick();
        return follow(shadowOf(page).getNextStartedActivity());
    }

    private static CommentActivity follow(Intent intent) {
        CommentActivity screen = (CommentActivity) Launch.follow(intent);
        // Waits until the adapter exists and the first load has ended, then settles once more so
        // the rows are bound.
        for (int i = 0; i < 50 && (screen.commentAdapter == null || screen.isInitialLoading); i++) {
            Launch.settle(100);
        }
        Launch.settle(300);
        return screen;
    }

    /** The sticker screen, from its own launcher item (an alias of it). */
    private ArticonActivity openStickerScreen() {
        // Lists this package's launcher entries and takes the one whose targetActivity is
        // ArticonActivity, so the screen is reached through its alias entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo item : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            if (ArticonActivity.class.getName().equals(item.activityInfo.targetActivity)) {
                // Starts the entry by the alias's target class name.
                ArticonActivity screen = (ArticonActivity) Launch.follow(launcher.setClassName(item.activityInfo.packageName, item.activityInfo.targetActivity));
                Launch.settle(1000);
                return screen;
            }
        }
        // Reached only when no launcher entry points at ArticonActivity.
        throw new AssertionError("no launcher item for the sticker screen");
    }

    private static FanTabPagerAdapter pager(ArticonActivity screen) {
        return (FanTabPagerAdapter) ((ViewPager) screen.findViewById(R.id.articons_pager)).getAdapter();
    }

    /** The pack folders the sticker screen's tabs show, as folder/NN, after the recent tab. */
    private static List<String> packsShown(ArticonActivity screen) {
        List<String> packs = new ArrayList<>();
        // Starts at 1 to skip the recent tab; each later tab's title is a pack folder path, so a
        // title ending in generic/01 becomes the entry generic/01.
        for (int i = 1; i < pager(screen).getCount(); i++) {
            File pack = new File(((FanTabFragment) pager(screen).getItem(i)).getTitle());
            packs.add(pack.getParentFile().getName() + "/" + pack.getName());
        }
        return packs;
    }

    /** Picks a sticker of the sticker screen's page. */
    private static File pick(ArticonActivity screen, int page, int place) {
        ((ViewPager) screen.findViewById(R.id.articons_pager)).setCurrentItem(page, false);
        // Lets the pager create the page's fragment before its grid is read.
        Launch.settle(200);
        GridView grid = (GridView) ((FanTabFragment) pager(screen).pages.get(page)).getView();
        // Read before the click so the test can return the file the click is about.
        File sticker = (File) grid.getItemAtPosition(place);
        // Clicks by position with no row view; only the position is supplied.
        grid.performItemClick(null, place, 0);
        Launch.settle(200);
        return sticker;
    }

    @Test
    public void aStickerFromTheCommentPanelIsStoredAndListedAsAnImage() {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Store.Post stored = server.store.posts().get(0);
        CommentActivity screen = openComments();

        // The sticker button opens the panel once the keyboard is up; a tap on it then shows it.
        screen.articonButton.performClick();
        // Robolectric raises no soft keyboard, so the panel's flag is set by hand between the two
        // clicks.
        screen.stickerPanel.keyboardShown = true;
        screen.articonButton.performClick();
        assertTrue(screen.stickerPanel.isShowing());
        View panel = screen.stickerPanel.getContentView();
        ((LinearLayout) panel.findViewById(R.id.sticker_panel_tabs)).getChildAt(1).performClick();
        // Tab 1 was chosen just above, so this grid holds that tab's stickers.
        GridView grid = (GridView) panel.findViewById(R.id.sticker_grid);
        File sticker = (File) grid.getItemAtPosition(0);
        grid.performItemClick(null, 0, 0);
        // The comment reaches the server after a request, so the store is polled until the post
        // has one.
        for (int i = 0; i < 50 && server.store.comments(stored.id).isEmpty(); i++) {
            Launch.settle(100);
        }
        Launch.settle(300);

        // Takes the post's first stored comment and checks it carries the picked file's name and
        // the signed-in member as author.
        Store.Comment sent = server.store.comments(stored.id).get(0);
        assertEquals(sticker.getName(), sent.sticker);
        assertEquals(me().id, sent.authorId);

        // A new comment screen for the same post, loaded from the server, shows how the stored
        // sticker is listed.
        CommentActivity again = follow(new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("postId", stored.id));
        // Stays -1 if the sent comment is not in the list, which leaves position 0 to be checked.
        int index = -1;
        for (int i = 0; i < again.commentAdapter.comments.size(); i++) {
            if (again.commentAdapter.comments.get(i).getCommentId() == sent.id) {
                index = i;
            }
        }
        // The adapter has one row before the comments, so the comment at list index 3 sits at
        // position 4.
        again.recyclerView.scrollToPosition(1 + index);
        Launch.settle(500);
        NotzzCommentViewHolder row = (NotzzCommentViewHolder) again.recyclerView.findViewHolderForAdapterPosition(1 + index);
        assertEquals(View.VISIBLE, row.stickerView.getVisibility());
        // A BitmapDrawable shows the sticker image was decoded into the row.
        assertTrue(row.stickerView.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aStickerOnAFanPostIsStoredWithItsNameAndListedAsAnImage() {
        // Same steps as start(), but the main activity is not kept because this test does not use
        // it.
        Launch.launch();
        PlayStoreScreens.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The first fan post the server lists for this member.
        Store.FanPost post = server.store.fanPostsFor(me().id).get(0);
        // Opened directly with the fan post's id instead of through the tabs.
        FanFeedCommentActivity screen = (FanFeedCommentActivity) Launch.follow(
                new Intent(RuntimeEnvironment.getApplication(), FanFeedCommentActivity.class).putExtra("fanFeedId", post.id));
        Launch.settle(1000);

        screen.articonButton.performClick();
        screen.stickerPanel.keyboardShown = true;
        screen.articonButton.performClick();
        View panel = screen.stickerPanel.getContentView();
        ((LinearLayout) panel.findViewById(R.id.sticker_panel_tabs)).getChildAt(1).performClick();
        GridView grid = (GridView) panel.findViewById(R.id.sticker_grid);
        File sticker = (File) grid.getItemAtPosition(0);
        grid.performItemClick(null, 0, 0);
        Launch.settle(1500);

        Store.FanComment sent = server.store.fanComments(post.id, 0, me().id).get(0);
        // The fan comment is stored with type 4, and its metadata is JSON naming the sticker; a
        // file s.png gives {"articon":"s.png"}.
        assertEquals(4, sent.type);
        assertEquals("{\"articon\":\"" + sticker.getName() + "\"}", sent.metadata);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.comment_recyclerview);
        // Position equal to the comment count is the last row, since one row comes before the
        // comments; with 5 comments the new one is at position 5.
        int row = screen.commentAdapter.comments.size();
        list.scrollToPosition(row);
        Launch.settle(300);
        ImageView shown = ((FanFeedCommentHolder) list.findViewHolderForAdapterPosition(row)).ivSticker;
        assertEquals(View.VISIBLE, shown.getVisibility());
    }

    @Test
    public void theStickerScreenListsThePacksTheServerAllows() {
        start();
        // Before the storage permission nothing is shown; its grant shows the packs.
        ArticonActivity screen = openStickerScreen();
        // Without the permission no pager adapter is set, so pager() returns null.
        assertEquals(null, pager(screen));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // grantPermissions alone does not call the screen back, so the result callback is invoked
        // directly with both grants.
        screen.onRequestPermissionsResult(100, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Launch.settle(500);
        String app = SysApplication.shortPackageName;
        // The app's own pack comes first, then generic; packsShown already leaves out the recent
        // tab.
        assertEquals(List.of(app + "/01", "generic/01"), packsShown(screen));

        // Changing the member's packs on the server affects only a newly opened screen; the server
        // name app/02 shows up under the app's short package name folder, before its 01 pack.
        me().stickerPacks.add("app/02");
        assertEquals(List.of(app + "/02", app + "/01", "generic/01"), packsShown(openStickerScreen()));
    }

    @Test
    public void pickingAStickerOpensTheShareSheet() {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ArticonActivity screen = openStickerScreen();
        // Page 1 is the first pack after the recent tab, and place 1 is its second sticker.
        File sticker = pick(screen, 1, 1);

        // The bottom sheet is held statically on ArticonActivity.
        assertTrue(ArticonActivity.getBottomSheet().isSheetShowing());
        ImageView shown = (ImageView) screen.findViewById(R.id.sticker_share_image);
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
        // The picked file's name must be one StickerUtils recognises as a sticker.
        assertTrue(StickerUtils.isSticker(sticker.getName()));
    }

    @Test
    public void theRecentTabHasTheLastPickFirst() {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ArticonActivity screen = openStickerScreen();
        // Two picks from different packs, so the recent tab's order shows which pick came last.
        File first = pick(screen, 1, 0);
        File last = pick(screen, 2, 1);
        // Finished so that the next openStickerScreen starts a new instance, which reads the
        // recent list again.
        screen.finish();

        screen = openStickerScreen();
        // A reopened screen starts on the recent tab, at index 0.
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.articons_pager)).getCurrentItem());
        GridView recent = (GridView) ((FanTabFragment) pager(screen).pages.get(0)).getView();
        // The newest pick comes first, then the earlier one.
        assertEquals(last, recent.getItemAtPosition(0));
        assertEquals(first, recent.getItemAtPosition(1));
    }
}
