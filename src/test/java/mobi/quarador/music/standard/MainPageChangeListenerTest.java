/*
 * Drives MainActivity under Robolectric against a StandInServer on a fixed local port. Each test
 * starts the server, launches the main screen and signs in. It then switches tabs, calls the
 * server's HTTP endpoints or follows intents, and checks both the views and the server's Store.
 * The helpers turn a MainPageEnum into a tab index through each tab fragment's "name" argument, so
 * they work only after launch has filled MainActivity.tabFragments. Static state such as
 * tabFragments, currentTabName and ArticonSender's post counter outlives a single test, which is
 * why setup resets the counter.
 */
package mobi.quarador.music.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import quarador.android.a810dishapatani.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import mobi.quarador.music.Launch;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.ActionFragment;
import mobi.quarador.music.standard.util.ArticonSender;
import mobi.quarador.music.standard.util.MainPageContentUtil;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class MainPageChangeListenerTest {
    private StandInServer server;
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        // The server must be listening before launch, because the app's first API calls go to this
        // port.
        server = StandInServer.start(StandInServer.PORT);
        // Resets the shared post counter before launch, so a value set by an earlier test, such as
        // the 0 in pastThePostLimitTheCameraTabGoesBack, does not carry over.
        ArticonSender.getInstance().setPostsRemaining(-1);
        main = (MainActivity) Launch.launch();
        // Signing in leaves an access token in ApiCenter, which me() uses to find the member on
        // the server.
        PlayStoreScreens.signIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Maps the app's current access token back to the Store's member, so it is valid only after
     * signIn has run.
     */
    private Store.Member me() {
        return server.store.memberForTicket(ApiCenter.getInstance().getAccessToken());
    }

    /**
     * Scans tabFragments in order and returns the first index whose "name" argument equals the
     * page's pageName; it throws an AssertionError that names the page rather than returning -1,
     * so a missing tab fails the test clearly.
     */
    private int tab(MainPageContentUtil.MainPageEnum page) {
        for (int i = 0; i < MainActivity.tabFragments.size(); i++) {
            if (page.pageName.equals(MainActivity.tabFragments.get(i).getArguments().getString("name"))) {
                return i;
            }
        }
        throw new AssertionError("no tab " + page);
    }

    private void select(MainPageContentUtil.MainPageEnum page) {
        // Changing the pager's item fires the page-change listener; the 300 ms settle lets the
        // work it posts run before the test asserts.
        main.viewPager.setCurrentItem(tab(page));
        Launch.settle(300);
    }

    private View dot(MainPageContentUtil.MainPageEnum page) {
        // The unread dot is the notify_icon view inside the tab's custom view; a tab without a
        // custom view would throw here.
        return main.tabLayout.getTabAt(tab(page)).getCustomView().findViewById(R.id.notify_icon);
    }

    private int drawerLock() {
        // Only the start-side drawer is checked, which is the one the Camera and Notzz tabs lock
        // and unlock.
        return main.drawerHolder.drawerLayout.getDrawerLockMode(GravityCompat.START);
    }

    @Test
    public void switchingToEachTabRunsThatTabsWork() {
        select(MainPageContentUtil.MainPageEnum.Action);
        assertEquals("Action", MainActivity.currentTabName);
        // Selecting Action also tells the server the activity was read, recorded in activityReadAt
        // under the member's id.
        assertTrue("activityRead did not reach the server", server.store.activityReadAt.containsKey(me().id));

        select(MainPageContentUtil.MainPageEnum.Camera);
        // The Camera tab locks the drawer closed and hides the header, and it must request a
        // permission, though which one is not checked.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());
        assertEquals(View.GONE, main.findViewById(R.id.header_layout).getVisibility());
        assertNotNull("the camera flow asked for no permission", shadowOf(main).getLastRequestedPermission());

        // Order matters: coming from Camera, the Image tab has to bring back the header that
        // Camera hid.
        select(MainPageContentUtil.MainPageEnum.Image);
        assertEquals(View.VISIBLE, main.findViewById(R.id.footer_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.header_layout).getVisibility());

        select(MainPageContentUtil.MainPageEnum.Notzz);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
        assertEquals(View.GONE, main.findViewById(R.id.footer_layout).getVisibility());
    }

    @Test
    public void theActionTabListsACommentOnTheMembersPostAndReadingItClearsTheDot() throws Exception {
        // The signed-in member owns this post, so a comment on it by someone else is what the
        // Action tab should list.
        Store.FanPost post = server.store.addFanPost(me().id, "My banner", 3, null, System.currentTimeMillis());
        Store.Member jae = server.store.addMember("facebook:jae", "facebook", "Jae", null);
        // The comment is sent over plain HTTP as a second member, Jae; the path names the app's
        // forum by shortPackageName and the post by its id.
        URL url = new URL("http://127.0.0.1:" + StandInServer.PORT + "/fanfeed_prod/v1/forums/"
                + SysApplication.shortPackageName + "/posts/" + post.id + "/comments");
        HttpURLConnection comment = (HttpURLConnection) url.openConnection();
        comment.setRequestMethod("POST");
        // The bearer token is issued for Jae, so the commenter differs from the signed-in owner.
        comment.setRequestProperty("Authorization", "Bearer " + server.store.issueTicket(jae.id).value);
        comment.setRequestProperty("Content-Type", "application/json");
        comment.setDoOutput(true);
        comment.getOutputStream().write("{\"article\":\"Love it\",\"type\":0}".getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the reply, so the comment is stored
        // before the tab starts loading.
        assertEquals(200, comment.getResponseCode());

        select(MainPageContentUtil.MainPageEnum.Action);
        ActionFragment action = (ActionFragment) MainActivity.tabFragments.get(tab(MainPageContentUtil.MainPageEnum.Action));
        // Polls up to 30 times at 100 ms (3 s) until the fragment has loaded its messages,
        // stopping as soon as one arrives.
        for (int i = 0; i < 30 && action.messages.isEmpty(); i++) {
            Launch.settle(100);
        }
        assertEquals(1, action.messages.size());
        assertEquals("Jae commented: Love it", action.messages.get(0).getContent());
        assertEquals(View.VISIBLE, dot(MainPageContentUtil.MainPageEnum.Action).getVisibility());

        ListView list = (ListView) action.getView();
        // Taps the first row; the 800 ms settle lets the tap mark the item read on the server and
        // start the comment screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Launch.settle(800);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FanFeedCommentActivity.class.getName(), opened.getComponent().getClassName());
        // A default of 0 makes a missing fanFeedId extra fail the comparison.
        assertEquals(post.id, opened.getLongExtra("fanFeedId", 0));
        // Exactly one inbox item now carries "read", and that same change clears the tab's dot.
        assertTrue(server.store.inbox(me().id, java.util.Collections.singleton("read")).size() == 1);
        assertEquals(View.GONE, dot(MainPageContentUtil.MainPageEnum.Action).getVisibility());
    }

    @Test
    public void pastThePostLimitTheCameraTabGoesBack() {
        select(MainPageContentUtil.MainPageEnum.SocialMedia);
        // The counter drops to 0 only after SocialMedia is shown, so SocialMedia is the tab the
        // cool-down dialog must return to.
        ArticonSender.getInstance().setPostsRemaining(0);
        select(MainPageContentUtil.MainPageEnum.Camera);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.cool_down_wording_post), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launch.settle(300);
        assertEquals(tab(MainPageContentUtil.MainPageEnum.SocialMedia), main.viewPager.getCurrentItem());
    }

    @Test
    public void aNotificationOrAnAppLinkOpensWhatItNames() {
        // A notification intent whose gcmFunction is "playlist" should open the Image tab with the
        // drawer shut.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(mobi.quarador.music.standard.util.ServiceActions.NOTIFICATION_ACTION)
                .putExtra("gcmFunction", "playlist");
        MainActivity opened = (MainActivity) Launch.follow(intent);
        assertEquals(tab(MainPageContentUtil.MainPageEnum.Image), opened.viewPager.getCurrentItem());
        assertFalse(opened.drawerHolder.drawerLayout.isDrawerOpen(GravityCompat.START));

        // A VIEW link of the form /feed/12/ makes MainActivity forward to the single-post page
        // with postId 12.
        MainActivity linked = (MainActivity) Launch.follow(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("esc://a810dishapatani/feed/12/"), RuntimeEnvironment.getApplication(), MainActivity.class));
        Intent post = shadowOf(linked).getNextStartedActivity();
        assertEquals(NotzzSinglePageActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(12, post.getLongExtra("postId", 0));
    }
}
