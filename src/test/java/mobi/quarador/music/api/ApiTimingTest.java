/*
 * Drives the APITest timing screen and ApiCenter calls against a server started before each test
 * and stopped after it. Each screen test launches the app through its start screens, builds
 * APITest on top, clicks a button and settles the looper so the reply can come back. The status
 * texts are checked for a duration with two decimals and " s", and the screen's post list is
 * compared with the server's posts. The recorder turns callback answers into a list, so each test
 * can assert both which answer arrived and that exactly one did.
 */
package mobi.quarador.music.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import io.swagger.client.membership.model.Body1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.quarador.music.Launch;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ApiTimingTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Every test gets its own server on the same fixed port.
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private APITest openTimingScreen() {
        // The app's start-up runs before the timing screen is built over it.
        Launch.launch();
        return Robolectric.buildActivity(APITest.class).setup().get();
    }

    /** Records each answer a call gives, as "success" or "failure". */
    private static ResultCallback recorder(List<String> answers) {
        // The payload is ignored; only the kind and number of answers are checked.
        return new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                answers.add("success");
            }

            @Override
            public void onFailure(Object o) {
                answers.add("failure");
            }
        };
    }

    @Test
    public void getPostsShowsTheTimeAndTheServersPosts() {
        APITest screen = openTimingScreen();
        screen.getPostsButton.performClick();
        Launch.settle(2000);
        // The status must read like "0.42 s": digits, a dot, exactly two decimals, a space and s.
        // The text is also the failure message, so a mismatch shows what was displayed.
        assertTrue(screen.postsStatus.getText().toString(), screen.postsStatus.getText().toString().matches("\\d+\\.\\d\\d s"));
        assertEquals(server.store.posts().size(), screen.postIds.size());
    }

    @Test
    public void combinedCommentsBeforeAPostIsPickedShowNoData() {
        APITest screen = openTimingScreen();
        screen.combineCommentsButton.performClick();
        Launch.settle(2000);
        // With no post picked yet, the combine call ends with "No data" after the time.
        assertTrue(screen.combineStatus.getText().toString(), screen.combineStatus.getText().toString().matches("\\d+\\.\\d\\d s No data"));
    }

    @Test
    public void aPreferenceNeverSetIsReportedAsAFailure() {
        openTimingScreen();
        List<String> answers = new ArrayList<>();
        // This install's member never set the preference, and the answer is expected through
        // onFailure, once.
        ApiCenter.getInstance().getPreferences("FEED_TUTORIAL_COUNT", recorder(answers));
        Launch.settle(2000);
        assertEquals(Arrays.asList("failure"), answers);
    }

    @Test
    public void anUploadLinkRequestThatCannotReachTheServerFails() {
        Launch.launch();
        // Stopping the server after launch makes the request fail at the connection; exactly one
        // failure and no success must follow.
        server.stop();
        List<String> answers = new ArrayList<>();
        ApiCenter.getInstance().membershipApi.getMemberMeUploadLink(MembershipApiManager.getAuthorizationHeader(),
                "image/jpeg", new Body1(), recorder(answers));
        Launch.settle(1500);
        assertEquals(Arrays.asList("failure"), answers);
    }

    @Test
    public void setPreferencesStoresTheValueForTheMember() {
        APITest screen = openTimingScreen();
        // The feed call gets the guest its ticket.
        screen.getPostsButton.performClick();
        Launch.settle(2000);
        screen.setPreferencesButton.performClick();
        Launch.settle(2000);
        // The member is found by the ticket the client now holds, and the set button must have
        // stored 1 for it.
        Store.Member member = server.store.memberForTicket(ApiCenter.getInstance().getAccessToken());
        assertEquals(Integer.valueOf(1), server.store.preference(member.id, "FEED_TUTORIAL_COUNT"));
    }

    @Test
    public void anExpiredTicketIsRenewedAndTheCallRetried() {
        APITest screen = openTimingScreen();
        screen.getPostsButton.performClick();
        Launch.settle(2000);
        String ticket = ApiCenter.getInstance().getAccessToken();
        // With every ticket expired, the next feed call is rejected. The client is expected to get
        // a new ticket and repeat the call, so the token changes and the cleared list fills up
        // again with all the server's posts.
        server.store.expireAllTickets();
        screen.postIds.clear();
        screen.getPostsButton.performClick();
        Launch.settle(2000);
        assertNotEquals(ticket, ApiCenter.getInstance().getAccessToken());
        assertEquals(server.store.posts().size(), screen.postIds.size());
    }
}
