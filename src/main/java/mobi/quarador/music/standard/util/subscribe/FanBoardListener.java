/*
 * A single callback with the loaded entries; any view work inside it needs the UI thread, which
 * the task's thread may not be.
 */
package mobi.quarador.music.standard.util.subscribe;

import java.util.ArrayList;

import mobi.quarador.music.standard.util.board.FanBoardEntry;

/**
 * Told by FanBoardTask when the fan board has loaded, on the task's own thread.
 */
public interface FanBoardListener {
    void onFanBoardLoaded(ArrayList<FanBoardEntry> entries);
}
