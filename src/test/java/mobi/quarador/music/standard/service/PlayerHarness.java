/*
 * Plays the part of the system for MusicServiceTest and SettingsPlayOnStartTest. It launches the
 * app, opens the Image tab, and simulates taps and long presses on songs in AggregateManager's
 * list. Each deliver drains the start and stop intents Robolectric recorded and replays them on a
 * single ServiceController, so MusicService is created once and destroyed when stopped. settle
 * alternates Launch.settle with deliver, so server replies and the intents they trigger keep
 * moving. The constructor installs StandInAudio before anything plays.
 */
package mobi.quarador.music.standard.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.Launch;
import mobi.quarador.music.aggregate.AggregateManager;
import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;

/**
 * Runs the music player as the system would in Robolectric: the app is started from its launcher,
 * and every intent the app starts (or stops) MusicService with is handed to one ServiceController.
 * MediaPlayer plays what the stand-in server serves (StandInAudio).
 */
final class PlayerHarness {
    /**
     * All started and stopped service intents are read back through this application's shadow.
     */
    final Application app = RuntimeEnvironment.getApplication();
    Activity mainScreen;
    /**
     * Non-null only while MusicService is running; destroy resets it, so the next start intent
     * creates a new service.
     */
    private ServiceController<MusicService> controller;
    /**
     * Increases with each delivered start, as the system gives each start command a fresh id.
     */
    private int startId;

    PlayerHarness() {
        // The media info provider is a Robolectric-wide setting, so each new harness installs it
        // again before a player is given a source.
        StandInAudio.install();
    }

    /** Starts the app and lets its first requests (the SoundCloud id list) come back. */
    PlayerHarness launch() {
        mainScreen = Launch.launch();
        // The Image tab's list exists once the user opens that tab.
        for (int i = 0; i < MainActivity.tabFragments.size(); i++) {
            // Tabs are matched by the "name" argument of their fragment; selecting the Image tab
            // builds the list that tap and longPress search.
            if ("Image".equals(MainActivity.tabFragments.get(i).getArguments().getString("name"))) {
                ((TabLayout) mainScreen.findViewById(R.id.tabLayout)).getTabAt(i).select();
            }
        }
        // 1500 ms lets the first server replies, such as the SoundCloud id list, arrive and the
        // service handle its first start.
        settle(1500);
        return this;
    }

    MusicService service() {
        // A null result means no MusicService is running.
        return controller == null ? null : controller.get();
    }

    /**
     * Hands over the MusicService intents started or stopped so far. Intents the service starts
     * meanwhile (a skip after a failed song) wait for the next call, as they wait for the next turn
     * of the main thread on a device.
     */
    void deliver() {
        // Both queues are drained before any intent is handled, so intents the service starts
        // while handling these stay queued until the next call.
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent);
        }
        List<Intent> stopped = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(intent);
        }
        for (Intent intent : started) {
            // Intents for other services are dropped.
            if (!isMusicService(intent)) {
                continue;
            }
            if (controller == null) {
                // The first start intent creates the service with that intent, as the system
                // would.
                controller = Robolectric.buildService(MusicService.class, intent).create();
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            // A service that called stopSelf during this command is destroyed at once, so
            // service() then returns null.
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                destroy();
            }
        }
        for (Intent intent : stopped) {
            // A stop for MusicService when none is running is ignored.
            if (isMusicService(intent) && controller != null) {
                destroy();
            }
        }
    }

    private static boolean isMusicService(Intent intent) {
        // Only explicit intents that name MusicService's class match; an intent with no component
        // is skipped.
        return intent.getComponent() != null
                && MusicService.class.getName().equals(intent.getComponent().getClassName());
    }

    private void destroy() {
        controller.destroy();
        controller = null;
    }

    /** Runs the main looper for a while (replies from the server come in), handing intents over. */
    void settle(long millis) {
        // Time is measured by the wall clock, not the looper, and the loop runs at least once:
        // settle(300) gives about six rounds of 50 ms looper work, each followed by deliver.
        long end = System.currentTimeMillis() + millis;
        do {
            Launch.settle(50);
            deliver();
        } while (System.currentTimeMillis() < end);
    }

    /** Taps a song in the Image tab's list, as a user would. */
    void tap(String song) {
        ExpandableListView list = AggregateManager.getInstance().listView;
        int flat = open(list, song);
        // The click passes no view, only the flat position and its adapter id.
        list.performItemClick(null, flat, list.getAdapter().getItemId(flat));
        deliver();
    }

    /** Long-presses a song in the Image tab's list. */
    void longPress(String song) {
        ExpandableListView list = AggregateManager.getInstance().listView;
        int flat = open(list, song);
        // The list's long-click listener is called directly, again with no view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, flat, list.getAdapter().getItemId(flat));
        deliver();
    }

    /** Opens the song's group and returns the song's flat list position. */
    private static int open(ExpandableListView list, String song) {
        AggregateManager manager = AggregateManager.getInstance();
        // Every group and child of the playlist adapter is searched in order, and the first item
        // whose song title matches wins, so with a duplicate title the earlier one is used.
        for (int group = 0; group < manager.playlistAdapter.getGroupCount(); group++) {
            for (int child = 0; child < manager.playlistAdapter.getChildrenCount(group); child++) {
                PlaylistItem item = (PlaylistItem) manager.playlistAdapter.getChild(group, child);
                if (item.song.equals(song)) {
                    // Expanding the group first puts the child into the flat list, so the flat
                    // position returned can be clicked.
                    list.expandGroup(group);
                    return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                }
            }
        }
        // An unknown title fails the test here instead of clicking a wrong row.
        throw new AssertionError("no song " + song);
    }

    static PlaylistItem current() {
        // The item at the playlist's current index, read directly from the Playlist singleton.
        return Playlist.getInstance().currentItem();
    }
}
