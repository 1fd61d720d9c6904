/*
 * Checks that SplashActivity, started with the NOTIFICATION action and a deep-link extra, opens
 * both the main screen and the linked post. The test pops the intents the splash started from its
 * shadow: first the post page, whose postId must be the id in the link's path, then MainActivity.
 * No looper is run, so both starts have to happen during setup.
 */
package mobi.quarador.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.util.reminder.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashDeepLinkTest {
    @Test
    public void aNotificationStartOpensTheMainScreenAndTheLinkedPost() {
        // setAction replaces ACTION_MAIN, so the splash sees NOTIFICATION as the action; the
        // message id is passed as a string.
        Intent start = new Intent(Intent.ACTION_MAIN).setAction("NOTIFICATION")
                .putExtra("MESSAGE_ID", "7").putExtra("DEEP_LINK_SCHEME", "esc://a810dishapatani/feed/3/");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        // The last started comes back first: the post over the main screen.
        Intent post = shadowOf(splash).getNextStartedActivity();
        assertEquals("mobi.quarador.music.standard.NotzzSinglePageActivity", post.getComponent().getClassName());
        // getLongExtra falls back to 0 when the extra is missing or stored under another type, so
        // a postId sent as a string or int would fail here.
        assertEquals(3L, post.getLongExtra("postId", 0L));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
