/*
 * Tests the Playlist singleton after AggregateManager loads the shipped data. Every test starts
 * with currentIndex set back to 0, because the singleton keeps its state between tests. The repeat
 * and shuffle choices are written to the default SharedPreferences before moveDown and moveUp are
 * called. Marks are changed on the items in memory, saved through AggregateManager.saveNewDbData
 * and reloaded with load(false).
 */
package mobi.quarador.music.aggregate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.quarador.music.aggregate.playlist.Playlist;

/**
 * How the playlist picks the next song (the "repeatFunction" and "isShuffle" preferences, the
 * rotation, a failed song), and that the user's marks are kept in its database.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private Playlist playlist;
    private SharedPreferences preferences;

    @Before
    public void load() {
        AggregateManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The shipped data seeds the five songs the first test expects.
        AggregateManager.getInstance().initData(false);
        playlist = Playlist.getInstance();
        playlist.currentIndex = 0;
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theShippedPlaylistIsSeededInOrder() {
        assertEquals(5, playlist.items.size());
        assertEquals("First Light", playlist.items.get(0).song);
        assertEquals("Guest Artist", playlist.items.get(4).title);
        assertTrue(playlist.items.get(0).selected);
    }

    @Test
    public void repeatAllMovesOnAndStartsOverAfterTheLastSong() {
        // With no repeatFunction stored, moving wraps around both ends: 0 goes to 1, 4 goes down
        // to 0, and 0 goes up to 4.
        playlist.moveDown();
        assertEquals(1, playlist.currentIndex);
        playlist.currentIndex = 4;
        playlist.moveDown();
        assertEquals(0, playlist.currentIndex);
        playlist.moveUp();
        assertEquals(4, playlist.currentIndex);
    }

    @Test
    public void repeatOneStaysUnlessTheSongFailed() {
        // commit writes the value synchronously, before the move reads it.
        preferences.edit().putInt("repeatFunction", Playlist.REPEAT_ONE).commit();
        playlist.currentIndex = 2;
        playlist.moveDown();
        assertEquals(2, playlist.currentIndex);
        // After a failed song, repeat-one moves on from 2 to 3 instead of replaying it.
        playlist.setPlayError(true);
        playlist.moveDown();
        assertEquals(3, playlist.currentIndex);
    }

    @Test
    public void shuffleTakesAnotherSongOfTheRotationAtRandom() {
        preferences.edit().putBoolean("isShuffle", true).commit();
        // With song 3 out of the rotation, the candidates are 0, 1, 2 and 4. Each of the 60 moves
        // must land on a candidate other than the current one, and across all moves every
        // candidate must appear.
        playlist.items.get(3).selected = false;
        Set<Integer> picked = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            int before = playlist.currentIndex;
            playlist.moveDown();
            assertNotEquals(before, playlist.currentIndex);
            assertNotEquals(3, playlist.currentIndex);
            picked.add(playlist.currentIndex);
        }
        assertEquals(4, picked.size());
    }

    @Test
    public void songsOutOfTheRotationAreSkipped() {
        // With song 1 out of the rotation, moving down from 0 jumps to 2 and moving up from 2
        // jumps back to 0.
        playlist.items.get(1).selected = false;
        playlist.moveDown();
        assertEquals(2, playlist.currentIndex);
        playlist.moveUp();
        assertEquals(0, playlist.currentIndex);
    }

    @Test
    public void theMarksAreSavedAndReadBack() {
        playlist.items.get(1).selected = false;
        playlist.items.get(2).liked = true;
        // dirty flags the in-memory marks as unsaved, and saving is expected to clear it.
        playlist.dirty = true;
        AggregateManager.saveNewDbData();
        assertFalse(playlist.dirty);

        // Changing the mark after the save shows that load(false) reads the database: item 1 comes
        // back unselected and item 2 liked.
        playlist.items.get(1).selected = true;
        playlist.load(false);
        assertEquals(5, playlist.items.size());
        assertFalse(playlist.items.get(1).selected);
        assertTrue(playlist.items.get(2).liked);
    }
}
