/*
 * Checks that following the launcher intent through Launch.launch ends on MainActivity and that
 * its tab layout holds exactly one tab per entry of MainActivity.tabFragments. No server is
 * started, so only what the screen builds without replies is checked.
 */
package mobi.quarador.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainActivityWithOneTabPerFragment() {
        Activity activity = Launch.launch();
        assertTrue(activity instanceof MainActivity);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(MainActivity.tabFragments.size(), tabs.getTabCount());
    }
}
