/*
 * Covers push delivery and realtime channel sync against StandInServer. Firebase messages are
 * built from key-value pairs and delivered to MyFirebaseMessagingService, and the test then checks
 * the notifications posted through NotificationManager's shadow. Token refresh and
 * RealTimeMessageUtil.loadUserChannels sync PubNub channels in the background, so those tests poll
 * with await before asserting. Setup turns all notifications on and gives the device an
 * ANDROID_ID, which the expected token and the device's push channels depend on.
 */
package mobi.quarador.music.standard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pubnub.api.PubNub;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.quarador.music.Launch;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.config.RealTimeMessage;
import mobi.quarador.music.realtime.RealTimeMessageUtil;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.reminder.SplashActivity;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A fresh server per test holds the guest and user channel lists the sync reads.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
        app = RuntimeEnvironment.getApplication();
        // The switch is static and one test turns it off, so each test starts with notifications
        // on.
        SysApplication.switchAllNotification = true;
        // A device has an id; Robolectric's has none until given one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Arguments alternate key and value: message("id", "m-1") gives a bundle with id set to m-1.
     * An odd count makes the last key index past the array's end and throws.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private List<Notification> notifications() {
        // Everything posted through the notification manager so far in this test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void enableRealtime() {
        // Realtime messaging must be enabled in the cached config before any channel sync, and
        // each sync test calls this first.
        ConfigManager.cachedConfig.realTimeMessage = new RealTimeMessage();
        ConfigManager.cachedConfig.realTimeMessage.enabled = 1;
    }

    /** Waits up to 5 s for the background channel sync to bring about the condition. */
    private static void await(BooleanSupplier condition) {
        // The wait is wall-clock and polls the looper in 50 ms steps; on timeout it returns
        // quietly and the assertion that follows reports the failure.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Launch.settle(50);
        }
    }

    @Test
    public void aPushWithADeepLinkPostsANotificationThatOpensTheSplashWithTheLink() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create();
        String link = "quarador://post/3";
        // The meta value is a JSON object with title, context and deeplink, and deliver reports
        // true when the message is handled.
        assertTrue(FirebaseMessagingService.deliver(message("id", "m-1",
                "meta", "{\"title\":\"New post\",\"context\":\"Rehearsal photos\",\"deeplink\":\"" + link + "\"}")));

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("New post", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The intent saved in the notification's PendingIntent shows where a tap leads.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(link, tap.getStringExtra(SplashActivity.EXTRA_DEEP_LINK));
        assertTrue(shadowOf(shown.get(0).contentIntent).isActivity());
        // The PendingIntent must open an activity and be immutable.
        assertTrue(shown.get(0).contentIntent.isImmutable());
    }

    @Test
    public void aPushFromAnotherSenderOrWithNotificationsOffShowsNothing() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create();
        String meta = "{\"title\":\"New post\",\"context\":\"text\",\"deeplink\":\"quarador://post/1\"}";
        // A message whose sender field is someone-else posts nothing.
        FirebaseMessagingService.deliver(message("from", "someone-else", "id", "m-2", "meta", meta));
        assertTrue(notifications().isEmpty());

        SysApplication.switchAllNotification = false;
        // With the switch off, even a message with no sender field posts nothing.
        FirebaseMessagingService.deliver(message("id", "m-3", "meta", meta));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aTokenRefreshStoresTheTokenAndSyncsTheChannels() {
        enableRealtime();
        // With user id 0, the sync uses the guest channels stored for the app's package name.
        SysApplication.userId = 0;
        server.store.setGuestChannels(app.getPackageName(), Arrays.asList("SYSTEM_ACTIVITY-refresh", "news-refresh"));

        // onTokenRefresh is called directly on the created service rather than through Firebase.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();

        String token = FirebaseInstanceId.getInstance().getToken();
        // The token carries the ANDROID_ID set in setup.
        assertEquals("fcm-0123456789abcdef", token);
        // The token is also stored in the default preferences under FCM_LAST_TOKEN.
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString("FCM_LAST_TOKEN", null));
        PubNub pubNub = RealTimeMessageUtil.getPubNub();
        String deviceId = SysApplication.getInstance().getDeviceUdid();
        // Push registration runs in the background, so it is awaited; both channels must be
        // registered for this device, and the SYSTEM_ACTIVITY one must also be subscribed.
        await(() -> pubNub.getPushChannels(deviceId).containsAll(Arrays.asList("SYSTEM_ACTIVITY-refresh", "news-refresh")));
        assertTrue(pubNub.getSubscribedChannels().contains("SYSTEM_ACTIVITY-refresh"));
        Set<String> push = pubNub.getPushChannels(deviceId);
        assertTrue(push.toString(), push.containsAll(Arrays.asList("SYSTEM_ACTIVITY-refresh", "news-refresh")));
    }

    @Test
    public void aSyncAfterTheServerDropsAChannelUnsubscribesFromIt() {
        enableRealtime();
        long userId = 2;
        // User 2 starts with one channel, which the first sync subscribes to.
        server.store.setUserChannels(userId, Collections.singletonList("SYSTEM_ACTIVITY-old"));
        RealTimeMessageUtil.loadUserChannels(userId);
        PubNub pubNub = RealTimeMessageUtil.getPubNub();
        await(() -> pubNub.getSubscribedChannels().contains("SYSTEM_ACTIVITY-old"));
        assertTrue(pubNub.getSubscribedChannels().contains("SYSTEM_ACTIVITY-old"));

        // The server now lists only a new channel, so the next sync must unsubscribe from the old
        // one and subscribe to the new one.
        server.store.setUserChannels(userId, Collections.singletonList("SYSTEM_ACTIVITY-new"));
        RealTimeMessageUtil.loadUserChannels(userId);
        // Leaving the old channel and joining the new one are awaited separately, since either may
        // finish first.
        await(() -> !pubNub.getSubscribedChannels().contains("SYSTEM_ACTIVITY-old"));
        assertFalse(pubNub.getSubscribedChannels().contains("SYSTEM_ACTIVITY-old"));
        await(() -> pubNub.getSubscribedChannels().contains("SYSTEM_ACTIVITY-new"));
        assertTrue(pubNub.getSubscribedChannels().contains("SYSTEM_ACTIVITY-new"));
    }
}
