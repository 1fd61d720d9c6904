/*
 * Keeps the UI in step with playback. It swaps the play panel's button icon, writes the current
 * song into the panel's title, refreshes the playlist, and rebuilds the music service's
 * notification while notificationEnabled is set. The panel views are static fields of
 * PlayPanelLayout and are skipped when null, so these calls do nothing before the panel exists.
 * Both the panel and the notification take their song text from Playlist's current item.
 */
package mobi.quarador.music.standard.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.PlayPanelLayout;

/**
 * Shows the player's state: the play panel's button and song, and the music service's
 * notification.
 */
public final class PlaybackController {
    /** The music service's foreground notification. */
    public static final int NOTIFICATION_ID = 1001;
    /**
     * Created eagerly, and getInstance always returns this one object, so notificationEnabled is
     * shared across the app.
     */
    private static final PlaybackController instance = new PlaybackController();

    /** Whether the service's notification is up, so song changes update it. */
    public boolean notificationEnabled;

    private PlaybackController() {
    }

    public static PlaybackController getInstance() {
        return instance;
    }

    /** "pause" shows the pause button (something plays); "play" shows the play button. */
    public static void updatePlayButton(String command) {
        if (PlayPanelLayout.playButton != null) {
            // Any command other than "pause", including null, shows the play icon. The selected
            // state mirrors the same choice for the button's state drawables.
            boolean playing = "pause".equals(command);
            PlayPanelLayout.playButton.setImageResource(playing
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            PlayPanelLayout.playButton.setSelected(playing);
        }
    }

    /** Shows the current song in the panel, the playlist and, while it is up, the notification. */
    public void notifyMusicInfo() {
        Playlist.getInstance().refresh(false);
        if (PlayPanelLayout.titleView != null) {
            PlayPanelLayout.titleView.setText(songLine());
        }
        // While the flag is off nothing is posted, so a song change cannot bring the notification
        // back after cancelNotification.
        if (notificationEnabled) {
            Context context = SysApplication.getAppContext();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with the same id replaces the shown notification instead of adding
            // another.
            manager.notify(NOTIFICATION_ID, buildNotification(context));
        }
    }

    /** "Song - Artist", or empty with no song. */
    private static String songLine() {
        PlaylistItem item = Playlist.getInstance().currentItem();
        // The song field comes first, then title, joined by " - ". With no current item, the empty
        // text makes the notification fall back to music_playing.
        return item == null ? "" : item.song + " - " + item.title;
    }

    /** The service's notification; it opens the main screen. */
    public Notification buildNotification(Context context) {
        // Makes sure the playback channel exists before the notification names it.
        NotificationChannels.createChannels(context);
        // Tapping the notification opens MainActivity; FLAG_IMMUTABLE means whoever sends the
        // intent cannot fill it in.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        String song = songLine();
        return new NotificationCompat.Builder(context, context.getString(R.string.playbackChannel))
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(song.isEmpty() ? context.getString(R.string.music_playing) : song)
                .setContentIntent(open)
                .setOngoing(true)
                .build();
    }

    public void cancelNotification() {
        Context context = SysApplication.getAppContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        // Cleared after cancelling, so later song changes do not post the notification again.
        notificationEnabled = false;
    }
}
