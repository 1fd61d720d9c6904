/*
 * Tests the debug screen: the app is launched, a userId of 4711 is written to the default shared
 * preferences, and DebugActivity is opened. Its ListView rows show a title in text1 and a value in
 * text2. The tests check that a long press copies a row as "title - value" with a toast, and that
 * the deeplink tool row starts DeepLinkTesterActivity.
 */
package mobi.quarador.music.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mobi.quarador.music.Launch;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private DebugActivity open() {
        Launch.launch();
        Launch.settle(1000);
        // Written after launch has settled and before the screen opens, so the list is built with
        // this value; commit writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putLong("userId", 4711L).commit();
        return (DebugActivity) Launch.follow(new Intent(RuntimeEnvironment.getApplication(), DebugActivity.class));
    }

    /**
     * Each row is built fresh with getView and no recycled view, and its text1 is compared with
     * the title; a missing title throws AssertionError.
     */
    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void theListShowsTheStoredUserIdAndALongPressCopiesIt() {
        DebugActivity screen = open();
        ListView list = screen.getListView();
        int row = rowOf(list, "userId");
        View view = list.getAdapter().getView(row, null, list);
        assertEquals("4711", ((TextView) view.findViewById(android.R.id.text2)).getText().toString());

        // Calls the listener directly; true means the press was handled. The row index also serves
        // as the id.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, view, row, row));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("userId - 4711", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDeeplinkToolRowOpensTheTester() {
        DebugActivity screen = open();
        ListView list = screen.getListView();
        int row = rowOf(list, "deeplink tool");
        // performItemClick makes the list's click listener start the next activity.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeepLinkTesterActivity.class.getName(), next.getComponent().getClassName());
    }
}
