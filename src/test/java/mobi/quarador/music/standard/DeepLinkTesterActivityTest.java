/*
 * Tests the deep link tester screen, opened after the app has launched and settled. The views are
 * found by walking the window's view tree, because the fields only appear after a password is
 * entered and Unlock is tapped. The unlocked fields and a checkbox build a link that is shown
 * after a "deeplink : " prefix. The tests check the link's form, the rejection of a wrong
 * password, and what each button starts: a comment screen, a notification that opens the splash
 * screen, or the tutorial.
 */
package mobi.quarador.music.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mobi.quarador.music.Launch;
import mobi.quarador.music.standard.util.reminder.SplashActivity;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTesterActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private DeepLinkTesterActivity open() {
        Launch.launch();
        Launch.settle(1000);
        return (DeepLinkTesterActivity) Launch.follow(
                new Intent(RuntimeEnvironment.getApplication(), DeepLinkTesterActivity.class));
    }

    /** The views of this type on the screen now, in layout order. */
    private static <T extends View> List<T> all(View root, Class<T> type) {
        // Walks depth first, adding each view before its children, so the order follows the
        // layout; subclasses count too, so CheckBox is found as a Button.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static View content(DeepLinkTesterActivity screen) {
        return screen.getWindow().getDecorView();
    }

    private static void tap(DeepLinkTesterActivity screen, String label) {
        for (Button button : all(content(screen), Button.class)) {
            // CheckBox is a subclass of Button, so it is skipped to avoid tapping it by its label.
            if (label.equals(button.getText().toString()) && !(button instanceof CheckBox)) {
                button.performClick();
                Launch.settle(100);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Unlocks the fields; they are, in order: UI, Feed Id, Comment Id, Reply Id. */
    private static List<EditText> unlock(DeepLinkTesterActivity screen) {
        // Before unlocking, the password box is the only EditText; the list is read again
        // afterwards because new fields have appeared.
        all(content(screen), EditText.class).get(0).setText("8086");
        tap(screen, "Unlock");
        return all(content(screen), EditText.class);
    }

    private static String link(DeepLinkTesterActivity screen) {
        for (TextView text : all(content(screen), TextView.class)) {
            if (text.getText().toString().startsWith("deeplink : ")) {
                // Returns the link without its prefix; throws if no such text is shown.
                return text.getText().toString().substring("deeplink : ".length());
            }
        }
        throw new AssertionError("no link shown");
    }

    @Test
    public void aWrongPasswordIsRefusedAnd8086ShowsTheFields() {
        DeepLinkTesterActivity screen = open();
        all(content(screen), EditText.class).get(0).setText("1234");
        tap(screen, "Unlock");
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        // After a wrong password, the password box is still the only field.
        assertEquals(1, all(content(screen), EditText.class).size());

        List<EditText> fields = unlock(screen);
        assertEquals(4, fields.size());
        // The UI field starts as "feed", so the link below has no ids yet.
        assertEquals("feed", fields.get(0).getText().toString());
        assertEquals(1, all(content(screen), CheckBox.class).size());
    }

    @Test
    public void theFieldsBuildTheLink() {
        DeepLinkTesterActivity screen = open();
        List<EditText> fields = unlock(screen);
        assertEquals("esc://a810dishapatani/feed/", link(screen));

        fields.get(1).setText("42");
        all(content(screen), CheckBox.class).get(0).setChecked(true);
        // Ticking the box adds the comment part after the feed id; the comment and reply ids then
        // extend it.
        assertEquals("esc://a810dishapatani/feed/42/comment/", link(screen));

        fields.get(2).setText("7");
        fields.get(3).setText("3");
        assertEquals("esc://a810dishapatani/feed/42/comment/7/reply/3/", link(screen));
    }

    @Test
    public void startDeepLinkOpensThePostsComments() {
        DeepLinkTesterActivity screen = open();
        // A real post id from the store, so the started screen has a post to show.
        long postId = server.store.posts().get(0).id;
        List<EditText> fields = unlock(screen);
        fields.get(1).setText(String.valueOf(postId));
        all(content(screen), CheckBox.class).get(0).setChecked(true);
        tap(screen, "Start deep link");

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(postId, next.getLongExtra("postId", -1L));
        // The source extra marks the start as coming from a deep link.
        assertEquals("deeplink", next.getStringExtra("source"));
    }

    @Test
    public void createNotificationPostsOneThatOpensTheSplashScreenWithTheLink() {
        DeepLinkTesterActivity screen = open();
        List<EditText> fields = unlock(screen);
        fields.get(1).setText("42");
        tap(screen, "Create notification");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow NotificationManager returns the notification posted under this id, or null if
        // none was posted.
        Notification notification = shadowOf(manager).getNotification(1000);
        assertNotNull(notification);
        // Checks the auto-cancel bit, so a tap removes the notification.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // getSavedIntent gives the intent the notification's PendingIntent would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("NOTIFICATION", tap.getAction());
        // With the box left unticked, the link ends at the feed id.
        assertEquals("esc://a810dishapatani/feed/42/", tap.getStringExtra("DEEP_LINK_SCHEME"));
    }

    @Test
    public void startTutorialOpensTheTutorialOnTheFeedId() {
        DeepLinkTesterActivity screen = open();
        List<EditText> fields = unlock(screen);
        fields.get(1).setText("42");
        tap(screen, "Start tutorial");

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // The tutorial gets the feed id as a long postId; -1 is the default if it is missing.
        assertEquals(42L, next.getLongExtra("postId", -1L));
    }
}
