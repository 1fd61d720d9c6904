/*
 * Drives SettingsActivity's switches and checks the code that reads them: SysApplication's static
 * flags, its musicServiceToggle, and whether a freshly launched player starts playing. Each set
 * opens a new settings screen and flips one switch, and the saved choice is then read at the next
 * PlayerHarness launch or by SysApplication.readSwitches. Setup starts StandInServer and makes the
 * music stream audible, because a muted device would only remember the play.
 */
package mobi.quarador.music.standard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.standard.SettingsActivity;
import mobi.quarador.music.standard.application.SysApplication;
import server.StandInServer;

/**
 * The settings' switches, from the settings screen to the code that reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPlayOnStartTest {
    /**
     * Serves the songs the launched player fetches when play on start is on.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
        // The music is audible (a muted device only remembers the play for later).
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The volume must be nonzero, or play on start would only be remembered and the state
        // would not become playing.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the settings and sets the switch. */
    private static void set(int id, boolean on) {
        // A new settings screen per call, so each switch is set through its own fully set-up
        // activity.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CompoundButton button = (CompoundButton) settings.findViewById(id);
        // Setting the opposite value first makes the second call always change state, so the
        // switch's listener runs even when it already held the wanted value.
        button.setChecked(!on);
        button.setChecked(on);
    }

    @Test
    public void withPlayOnStartOnTheMusicPlaysWhenTheAppStarts() {
        set(R.id.switchPlayOnStart, true);
        // The launch reads the saved switch; its 1500 ms settle is enough for playback to start.
        new PlayerHarness().launch();
        assertEquals(Playlist.STATE_PLAYING, Playlist.getInstance().state);
    }

    @Test
    public void withPlayOnStartOffTheMusicDoesNotPlay() {
        set(R.id.switchPlayOnStart, false);
        new PlayerHarness().launch();
        // With the switch off, the playlist stays stopped after launch.
        assertEquals(Playlist.STATE_STOPPED, Playlist.getInstance().state);
    }

    @Test
    public void eachSwitchSetsItsReaderAndIsReadBackAtTheNextStart() {
        set(R.id.switchVideoPlayOnStart, true);
        set(R.id.switchAllNotification, false);
        // Both static flags change as soon as their switches are flipped.
        assertTrue(SysApplication.switchVideoPlayOnStart);
        assertFalse(SysApplication.switchAllNotification);
        set(R.id.switchMusicService, false);
        // The music service switch turns off SysApplication's musicServiceToggle.
        assertFalse(SysApplication.getInstance().musicServiceToggle.isEnabled());

        // The next start reads the saved settings.
        SysApplication.switchVideoPlayOnStart = false;
        SysApplication.switchAllNotification = true;
        SysApplication.readSwitches(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        assertTrue(SysApplication.switchVideoPlayOnStart);
        assertFalse(SysApplication.switchAllNotification);
    }
}
