/*
 * Registers two channels with the system NotificationManager, with ids and names taken from string
 * resources: a low-importance one for playback and a default-importance one for content.
 */
package mobi.quarador.music.standard.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import quarador.android.a810dishapatani.R;

/**
 * The app's notification channels: the music player's, and the one for news from the artist.
 * Creating a channel that exists already changes nothing, so this may run before every post.
 */
public final class NotificationChannels {
    private NotificationChannels() {
    }

    public static void createChannels(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Low importance shows the playback notification without sound.
        manager.createNotificationChannel(new NotificationChannel(
                context.getString(R.string.playbackChannel),
                context.getString(R.string.playbackChannelName),
                NotificationManager.IMPORTANCE_LOW));
        // Posts must use these same resource ids; a changed id registers a new channel and leaves
        // the old one on the device.
        manager.createNotificationChannel(new NotificationChannel(
                context.getString(R.string.contentChannelNotify),
                context.getString(R.string.contentChannelName),
                NotificationManager.IMPORTANCE_DEFAULT));
    }
}
