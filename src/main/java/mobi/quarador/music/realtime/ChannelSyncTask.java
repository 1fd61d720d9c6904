/*
 * Works out the wanted channel list, compares it with the list stored last time, and applies the
 * difference. New channels are subscribed and registered for push with the device id; channels no
 * longer wanted are unsubscribed. RealTimeMessageUtil does the network work, while this task
 * orders the steps and stores the result.
 */
package mobi.quarador.music.realtime;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import io.swagger.client.rms.model.ChannelInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * Brings the realtime channels in line with the server's list: the user's channels (or the
 * store's guest channels for walletId 0, and also with unmuteGuestFriendMusic). New channels are
 * subscribed and registered for push, gone ones unsubscribed. The synced list is kept in
 * preferences for the next sync.
 */
final class ChannelSyncTask extends AsyncTask<String, Void, Void> {
    private static final String PREF_CHANNELS = "Pref_Realtime_Channels";
    /**
     * Above 0 for a signed-in user; 0 or less uses the guest channels.
     */
    private final long walletId;
    private final boolean unmuteGuestFriendMusic;

    ChannelSyncTask(long walletId, boolean unmuteGuestFriendMusic) {
        this.walletId = walletId;
        this.unmuteGuestFriendMusic = unmuteGuestFriendMusic;
    }

    @Override
    protected Void doInBackground(String... tokens) {
        List<ChannelInfo> infos = new ArrayList<>();
        if (walletId > 0) {
            List<ChannelInfo> userChannels = RealTimeMessageUtil.getUserChannels(walletId);
            // A null list ends the task without touching subscriptions or the stored set, so the
            // next run compares against the same old list.
            if (userChannels == null) {
                return null;
            }
            infos.addAll(userChannels);
        }
        // Guest channels are added for a signed-out user, or next to the user's own when
        // unmuteGuestFriendMusic is set.
        if (walletId <= 0 || unmuteGuestFriendMusic) {
            List<ChannelInfo> guestChannels = RealTimeMessageUtil.getGuestChannels();
            if (guestChannels == null) {
                return null;
            }
            infos.addAll(guestChannels);
        }
        List<String> channels = new ArrayList<>();
        for (ChannelInfo info : infos) {
            channels.add(info.getChannel());
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SysApplication.getAppContext());
        // Copied, because the set getStringSet returns must not be modified.
        List<String> synced = new ArrayList<>(preferences.getStringSet(PREF_CHANNELS, new HashSet<>()));
        // Channels wanted but not yet stored; only these are subscribed and registered for push
        // below.
        List<String> added = RealTimeMessageUtil.subtractChannels(channels, synced);
        RealTimeMessageUtil.unsubscribeChannels(RealTimeMessageUtil.subtractChannels(synced, channels));
        RealTimeMessageUtil.syncSubChannels(added);
        // Push registration is keyed to this device's id.
        RealTimeMessageUtil.subscribeGcmChannels(added, SysApplication.getInstance().getDeviceUdid());
        // Saved only after the subscription calls have been made; apply writes the preference
        // asynchronously.
        preferences.edit().putStringSet(PREF_CHANNELS, new HashSet<>(channels)).apply();
        return null;
    }
}
