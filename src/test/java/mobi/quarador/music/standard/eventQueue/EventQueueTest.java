/*
 * Robolectric tests of EventQueue.instance uploading logged events to a StandInServer. Setup sets
 * an Android ID, launches the app and makes one feed call so the install holds a ticket. It then
 * looks up the matching Store member, whose events list records each upload. Each test sets
 * SysApplication's logged-in flag first, because logging and uploading depend on it. With the flag
 * on, an event is logged, sent once and removed locally, and two uploads in a row still send it
 * once. With it off, logEvent returns -1 and nothing is sent.
 */
package mobi.quarador.music.standard.eventQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.quarador.music.Launch;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class EventQueueTest {
    private StandInServer server;
    /**
     * The server record that uploads land in, read after each settle.
     */
    private Store.Member member;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
        // A device always has its id; Robolectric's has none until one is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Launch.launch();
        // A feed call gets the install its ticket, and with it the member's account.
        ApiCenter.getInstance().getPosts(0, 20, null);
        Launch.settle(1500);
        // Must come after the settle, because the ticket arrives with the feed response.
        member = server.store.memberForTicket(ApiCenter.getInstance().getAccessToken());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loggedEventsAreUploadedAndRemoved() {
        SysApplication.getInstance().setLoggedIn(true);
        // Set on the server before the upload; the app's heart count matching it afterwards shows
        // the upload's response carried it back.
        member.hearts = 120;
        EventQueue queue = EventQueue.instance;
        assertTrue(queue.logEvent(EventQueue.EventType.TYPE_TO_PLAYER) > 0);
        queue.uploadEvents();
        Launch.settle(1500);
        assertEquals(1, member.events.size());
        // The uploaded JSON for TYPE_TO_PLAYER carries the field e with the value 2.
        assertTrue(member.events.get(0).contains("\"e\":2"));
        assertEquals(0, queue.eventStore.getEventCount());
        assertEquals(120.0, SysApplication.getInstance().heartManager.getHearts(), 0.0);
    }

    @Test
    public void aSecondUploadWhileTheFirstIsOnTheWaySendsNothingAgain() {
        SysApplication.getInstance().setLoggedIn(true);
        EventQueue queue = EventQueue.instance;
        assertTrue(queue.logEvent(EventQueue.EventType.TYPE_TO_FEED) > 0);
        queue.uploadEvents();
        // Called again before the first upload's response can arrive.
        queue.uploadEvents();
        Launch.settle(1500);
        assertEquals(1, member.events.size());
        assertEquals(0, queue.eventStore.getEventCount());
    }

    @Test
    public void nothingIsLoggedOrSentWhileUploadIsOff() {
        SysApplication.getInstance().setLoggedIn(false);
        EventQueue queue = EventQueue.instance;
        assertEquals(-1L, queue.logEvent(EventQueue.EventType.TYPE_TO_FEED));
        queue.uploadEvents();
        Launch.settle(1000);
        assertEquals(0, member.events.size());
    }
}
