/*
 * Tests signing in with the Facebook button against the server and what follows from it. Before
 * each test the Facebook token is cleared, the app is launched, and the looper settles so the
 * start's own calls finish with a guest ticket. The checks cover the login state in SysApplication
 * and the preferences, what a newly built MembershipApiManager reads back, a comment editor held
 * back until sign-in, a cancelled sign-in, logout, a nickname change, the migration screen and
 * repeated ticket renewal. Members are looked up in the server's store by the ticket the client
 * holds. The after-step resets the cancel hook so a cancelling test cannot affect the next one.
 */
package mobi.quarador.music.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import io.swagger.client.membership.model.UpdateMemberMe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.quarador.music.Launch;
import mobi.quarador.music.standard.CommentActivity;
import mobi.quarador.music.standard.LoginActivity;
import mobi.quarador.music.standard.NotzzSinglePageActivity;
import mobi.quarador.music.standard.application.SysApplication;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StandInServer server;
    /**
     * The screen the launch stopped on, used as the context for intents and as the activity whose
     * started intents are inspected.
     */
    private Activity main;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
        // The Facebook SDK keeps its token; each test starts signed out of it.
        AccessToken.setCurrentAccessToken(null);
        main = Launch.launch();
        // The start's own calls get the install its guest ticket first.
        Launch.settle(2000);
    }

    @After
    public void stopServer() {
        LoginManager.setCancelNext(false);
        server.stop();
    }

    /** The drawer's login item: LoginActivity, then the choice screen, where Facebook is tapped. */
    private CentralizeLoginActivity openLoginScreen() {
        Intent login = new Intent(main, LoginActivity.class);
        // The cast throws if following LoginActivity stops on any screen other than
        // CentralizeLoginActivity.
        return (CentralizeLoginActivity) Launch.follow(login);
    }

    private Store.Member signInWithFacebook() {
        CentralizeLoginActivity screen = openLoginScreen();
        screen.findViewById(quarador.android.a810dishapatani.R.id.btnFacebook).performClick();
        Launch.settle(2000);
        // The member is looked up by the ticket held after the sign-in; the result is null if the
        // store does not know that ticket.
        return server.store.memberForTicket(ApiCenter.getInstance().getAccessToken());
    }

    @Test
    public void facebookSignInLogsInAsThatMember() {
        Store.Member member = signInWithFacebook();
        assertTrue(SysApplication.isLogin);
        assertEquals("facebook", member.idProvider);
        // The profile read after the sign-in gives the member's id, which the debug screen shows.
        assertEquals(member.id, SysApplication.userId);
        // The sign-in must also be saved under "userId" in the default preferences, where 0 means
        // nothing was saved.
        assertEquals(member.id, PreferenceManager.getDefaultSharedPreferences(main).getLong("userId", 0));
        // A restarted app reads the saved sign-in and ticket back.
        MembershipApiManager restarted = new MembershipApiManager();
        assertEquals(LoginType.TYPE_FB, restarted.loginType);
        assertEquals(ApiCenter.getInstance().getAccessToken(), restarted.getServiceTicket());
    }

    @Test
    public void aGatedActionRunsAfterTheSignIn() {
        Intent open = new Intent(main, NotzzSinglePageActivity.class).putExtra("postId", 4L);
        // The post page is built directly rather than through follow, so the intents it starts
        // stay on its shadow to be inspected.
        Activity post = Robolectric.buildActivity(NotzzSinglePageActivity.class, open).setup().get();
        Launch.settle(1500);
        post.findViewById(quarador.android.a810dishapatani.R.id.notzz_edit_comment_layout).performClick();
        // Logged out, the comment editor waits behind the login screen.
        Intent login = shadowOf(post).getNextStartedActivity();
        assertEquals(CentralizeLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is built from the captured intent, and the editor start is then
        // expected on the post page's shadow, not on the login screen's.
        CentralizeLoginActivity screen = Robolectric.buildActivity(CentralizeLoginActivity.class, login).setup().get();
        screen.findViewById(quarador.android.a810dishapatani.R.id.btnFacebook).performClick();
        Launch.settle(2500);
        assertTrue(SysApplication.isLogin);
        Intent editor = shadowOf(post).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), editor.getComponent().getClassName());
    }

    @Test
    public void cancelledSignInStaysLoggedOut() {
        // The next Facebook login is answered as cancelled; stopServer turns this off again.
        LoginManager.setCancelNext(true);
        CentralizeLoginActivity screen = openLoginScreen();
        screen.findViewById(quarador.android.a810dishapatani.R.id.btnFacebook).performClick();
        Launch.settle(1000);
        assertFalse(SysApplication.isLogin);
        // The cancel brings the choice screen back.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CentralizeLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logoutDropsTheMembersTicket() {
        Store.Member member = signInWithFacebook();
        // The logout request is the "loginEvent" extra, and isLogin is checked right after setup
        // with no settle, so logging out must happen while the activity is being set up.
        Intent logout = new Intent(main, LoginActivity.class).putExtra("loginEvent", "logout");
        Robolectric.buildActivity(LoginActivity.class, logout).setup();
        assertFalse(SysApplication.isLogin);
        // The feed call, with no listener, makes the client get a new ticket, which must belong to
        // another member who did not sign in with Facebook.
        ApiCenter.getInstance().getPosts(0, 20, null);
        Launch.settle(1500);
        Store.Member now = server.store.memberForTicket(ApiCenter.getInstance().getAccessToken());
        assertNotEquals(member.id, now.id);
        assertNotEquals("facebook", now.idProvider);
    }

    @Test
    public void aNicknameChangeIsStoredOnTheServer() {
        Store.Member member = signInWithFacebook();
        ApiCenter.getInstance().getMembership().updateMemberMe(new UpdateMemberMe().nickName("Neo"), main);
        Launch.settle(1500);
        // The store hands back the member object it keeps, so the nickname the server stores shows
        // directly on member.
        assertEquals("Neo", member.nickName);
    }

    @Test
    public void aFlaggedOldAccountLeadsToTheMigrationScreen() {
        Store.Member member = signInWithFacebook();
        // With the member flagged and every ticket expired, the next call's renewal meets the
        // flag.
        member.migrationPending = true;
        server.store.expireAllTickets();
        ApiCenter.getInstance().getPosts(0, 20, null);
        Launch.settle(2000);
        Intent started = shadowOf(main).getNextStartedActivity();
        // main may have started other screens, so intents are skipped until LoginProgressActivity
        // appears or none are left.
        while (started != null && !LoginProgressActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(started);
        assertTrue(started.getStringExtra("MigrationInput").contains(member.account));
    }

    @Test
    public void eachExpiredTicketIsRenewedAgain() {
        Store.Member member = signInWithFacebook();
        // Two rounds show that a ticket renewed once can expire and be renewed again, still for
        // the same member.
        for (int renewal = 0; renewal < 2; renewal++) {
            String ticket = ApiCenter.getInstance().getAccessToken();
            server.store.expireAllTickets();
            ApiCenter.getInstance().getPosts(0, 20, null);
            Launch.settle(2000);
            assertNotEquals(ticket, ApiCenter.getInstance().getAccessToken());
            assertEquals(member.id, server.store.memberForTicket(ApiCenter.getInstance().getAccessToken()).id);
        }
    }
}
