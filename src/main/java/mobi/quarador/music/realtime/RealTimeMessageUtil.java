/*
 * Static helpers around PubNub real-time messaging and the server's channel subscription API. The
 * Retrofit SubscribeApi and the PubNub client are each built lazily once and cached in static
 * fields. PubNub is built only when the cached config enables real-time messaging and both keys
 * are present, and the subscribe and unsubscribe helpers return quietly when it is unavailable.
 * loadUserChannelsTask hands channel syncing to ChannelSyncTask with the user token, while
 * package-level helpers fetch channel lists, compute differences and subscribe.
 */
package mobi.quarador.music.realtime;

import android.text.TextUtils;
import android.util.Log;

import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.builder.SubscribeBuilder;
import com.pubnub.api.endpoints.push.AddChannelsToPush;
import com.pubnub.api.enums.PNPushType;

import io.swagger.client.rms.api.SubscribeApi;
import io.swagger.client.rms.model.ChannelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.ApiUrls;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class RealTimeMessageUtil
{
    private static Retrofit   retrofit;
    private static SubscribeApi subscribeApi;
    private static PubNub   pubNub;

    private static SubscribeApi getSubscribeApi()
    {
        if (subscribeApi == null)
        {
            // The access token is read only here, on first build; later calls reuse this Retrofit.
            if (retrofit == null)
            {
                final String accessToken = ApiCenter.getInstance().getAccessToken();
                final Retrofit.Builder builder = new Retrofit.Builder().baseUrl(String.format("%s/rms/v1/", ApiUrls.getBaseUrl()));
                retrofit = builder.addConverterFactory(SysApplication.getConverterFactory()).client(SysApplication.getInstance().createHttpClient(accessToken)).build();
            }
            subscribeApi = retrofit.create(SubscribeApi.class);
        }
        return subscribeApi;
    }

    public static PubNub getPubNub()
    {
        try
        {
            if (pubNub != null) return pubNub;

            // A null return means real-time messaging is off, a key is missing or setup threw;
            // callers skip their work on null.
            if (ConfigManager.cachedConfig.realTimeMessage.enabled == 0) return null;

            final String subKey = SysApplication.getInstance().getPubNubSubscribeKey();
            final String pubKey = SysApplication.getInstance().getPubNubPublishKey();

            if (TextUtils.isEmpty(subKey) || TextUtils.isEmpty(pubKey)) return null;

            final PNConfiguration configuration = new PNConfiguration();
            configuration.setSubscribeKey(subKey); configuration.setPublishKey(pubKey);
            pubNub = new PubNub(configuration);
            return pubNub;
        } catch (Exception e)
        {
            Log.e("RealTimeMessageUtil", "getPubNub Exception: " + e);
            return null;
        }
    }

    public static void loadUserChannels(final long walletId) {
        loadUserChannelsTask(walletId, SysApplication.getInstance().isUnmuteGuestFriendMusic());
    }

    public static void loadUserChannelsTask(final long walletId, final boolean unmuteGuestFriendMusic)
    {
        if (ConfigManager.cachedConfig.realTimeMessage.enabled == 0) return;

        new ChannelSyncTask(walletId, unmuteGuestFriendMusic).execute(new String[]{MainActivity.getUserToken()});
    }

    /**
     * Set difference left minus right: duplicates collapse and order is lost, so left [a, b, a, c]
     * and right [b] give a and c in any order.
     */
    static ArrayList<String> subtractChannels(List<String> left, List<String> right) { Set<String> leftSet = new HashSet<String>(left); leftSet.removeAll(right); return new ArrayList<String>(leftSet); }

    /**
     * Subscribes only the first channel starting with SYSTEM_ACTIVITY- and then stops; each call
     * adds another SystemActivityListener to the client.
     */
    static void syncSubChannels(List<String> channnels) {
        if (channnels == null || channnels.size() == 0) return;

        for(String channel: channnels){
            if(channel.startsWith("SYSTEM_ACTIVITY-")){
                final SystemActivityListener listener = new SystemActivityListener();
                if (!TextUtils.isEmpty(channel)) {
                    final PubNub pubNub = getPubNub();
                    if (pubNub != null) {
                        pubNub.subscribe().channels(Collections.singletonList(channel)).execute();
                        pubNub.addListener(listener);
                    }
                }
                break;
            }
        }
    }

    /**
     * The call runs synchronously, so it belongs off the main thread; it returns null on any
     * exception and otherwise the response body, which Retrofit leaves null for unsuccessful
     * responses.
     */
    static List<ChannelInfo> getUserChannels(final long walletId)
    {
        List<ChannelInfo> list = null;
        try {
            Call<List<ChannelInfo>> userChannels = getSubscribeApi().usersUserIdChannelsGet(walletId, SysApplication.getInstance().getPackageName());
            Response<List<ChannelInfo>> response = userChannels.execute();
            list = response.body();
        } catch (Exception e) {
            Log.e("RealTimeMessageUtil", "getEscapexChannels error: " + e);
        }
        return list;
    }

    /**
     * Same pattern as getUserChannels, keyed only by this app's package name.
     */
    static List<ChannelInfo> getGuestChannels() {
        List<ChannelInfo> list = null;
        try {
            Call<List<ChannelInfo>> userChannels = getSubscribeApi().guestStorePackageNameChannelsGet(SysApplication.getInstance().getPackageName());
            Response<List<ChannelInfo>> response = userChannels.execute();
            list = response.body();
        } catch (Exception e) {
            Log.e("RealTimeMessageUtil", "getGuestChannels error: " + e);
        }
        return list;
    }

    public static void notifyFinish(final FinishCallback finishCallback) {
        if (finishCallback != null) finishCallback.onFinish();
    }

    /**
     * Registers the device for GCM push on the given channels; it needs a non-empty list, an
     * available PubNub client and a device id, and the result goes to PushChannelsCallback.
     */
    public static void subscribeGcmChannels(final List<String> channels, final String deviceId) {
        if (channels == null || channels.size() <= 0) return;

        final PubNub pubNub = getPubNub(); if (pubNub == null) return;

        if (TextUtils.isEmpty(deviceId)) return;

        final AddChannelsToPush push = pubNub.addPushNotificationsOnChannels();
        push.pushType(PNPushType.GCM);
        push.channels(channels);
        push.deviceId(deviceId);
        push.async(new PushChannelsCallback());
    }

    public static void subscribeChannel(final String channel)
    {
        if (TextUtils.isEmpty(channel)) return;

        final PubNub pubNub = getPubNub(); if (pubNub == null) return;

        final SubscribeBuilder subscribe = pubNub.subscribe().channels(Collections.singletonList(channel));
        // Presence makes join and leave events for this channel arrive too.
        subscribe.withPresence();
        subscribe.execute();
    }

    static void unsubscribeChannels(final List<String> channels)
    {
        if (channels == null || channels.size() == 0) return;

        final PubNub pubNub = getPubNub(); if (pubNub == null) return;

        pubNub.unsubscribe().channels(channels).execute();
    }

    /**
     * Wraps the channel in a list so the shared list and client checks apply.
     */
    public static void unsubscribeChannel(final String channel)
    {
        if (TextUtils.isEmpty(channel)) return;

        unsubscribeChannels(Collections.singletonList(channel));
    }
}
