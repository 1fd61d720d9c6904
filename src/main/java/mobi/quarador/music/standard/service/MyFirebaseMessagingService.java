/*
 * Turns incoming push messages into status-bar notifications. onMessageReceived first rebuilds the
 * data map from the raw bundle when needed, logs receipt, and acts only on messages from the app's
 * own sender id while notifications are enabled. A non-null "meta" entry takes the JSON path that
 * opens SplashActivity; otherwise a "noti_msg" entry goes to showNotiMessage, which opens
 * MainActivity. Both paths create the channels, scale the same large icon, post under the shared
 * notificationId and log a NotificationRCV event.
 */
package mobi.quarador.music.standard.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.HtmlUtils;
import mobi.quarador.music.standard.util.NotificationChannels;
import mobi.quarador.music.standard.util.ServiceActions;
import mobi.quarador.music.standard.util.reminder.SplashActivity;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Never changed in this class, so every notification uses id 1000 and replaces the one still
     * shown.
     */
    private static int notificationId = 1000;

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {

        // Collect the string data entries of the message, skipping reserved keys
        if (remoteMessage.data == null) {
            // For a bundle holding from=X, id="7" and a numeric google.sent_time, the map ends up
            // as just {id=7}; it is stored back on the message so later reads reuse it.
            remoteMessage.data = new android.support.v4.util.ArrayMap<>();
            for (String key : remoteMessage.bundle.keySet()) {
                Object value = remoteMessage.bundle.get(key);
                if (value instanceof String) {
                    String stringValue = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        remoteMessage.data.put(key, stringValue);
                    }
                }
            }
        }
        Map<String, String> extras = remoteMessage.data;
        // Sender and target are read from the bundle itself, since "from" is left out of the data
        // map.
        String from = remoteMessage.bundle.getString("from");
        String to = remoteMessage.bundle.getString("google.to");
        final Property property = new Property();
        property.put("senderId", from);
        property.put("getTo", to);
        SysApplication.getInstance().tracker.logEvent("SystemNotificationRCV", property, true);
        // Messages from any other sender are logged above but produce no badge and no
        // notification.
        if (getString(R.string.gcm_defaultSenderId).equals(from)) {
            // Sets the launcher badge to 1 rather than adding to a count, for every message from
            // this sender, even when notifications are switched off.
            ShortcutBadger.applyCount(getApplicationContext(), 1);

            if (SysApplication.switchAllNotification) {

                final String id = extras.get("id");
                final String meta = extras.get("meta");

                // new GCM message
                if (meta != null) {
                    // An empty meta string shows nothing and, being non-null, does not fall
                    // through to the legacy branch.
                    if (!TextUtils.isEmpty(meta)) {
                        String title = "";
                        String context = "";
                        String deeplink = "";
                        final Property notificationProperty = new Property();
                        // A parse failure or non-object JSON is logged and leaves title, context
                        // and deeplink empty, so a notification with blank text is still posted.
                        try {
                            final JSONParser parser = new JSONParser();
                            final Object obj = parser.parse(meta);
                            if (obj instanceof JSONObject) {
                                final JSONObject jsonObject = (JSONObject) obj;
                                if (jsonObject.containsKey("title")) {
                                    title = HtmlUtils.decode(String.valueOf(jsonObject.get("title")));
                                }
                                if (jsonObject.containsKey("context")) {
                                    context = HtmlUtils.decode(String.valueOf(jsonObject.get("context")));
                                }
                                if (jsonObject.containsKey("deeplink")) {
                                    // Unlike title and context, the deeplink is passed on without
                                    // HTML decoding.
                                    deeplink = String.valueOf(jsonObject.get("deeplink"));
                                }
                            }
                        } catch (ParseException e) {
                            Log.e("MessagingService", "ParseException ==".concat(String.valueOf(e)));
                        } catch (Exception e) {
                            Log.e("MessagingService", "Exception ==".concat(String.valueOf(e)));
                        }

                        final Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        intent.setAction("NOTIFICATION");
                        if (!TextUtils.isEmpty(id)) {
                            intent.putExtra("MESSAGE_ID", id);
                            notificationProperty.put("messageid", id);
                        }
                        if (!TextUtils.isEmpty(deeplink)) {
                            intent.putExtra("DEEP_LINK_SCHEME", deeplink);
                            notificationProperty.put("deeplink", deeplink);
                        }

                        // A fresh request code per message gives each PendingIntent its own
                        // extras; reusing a code with FLAG_IMMUTABLE and no update flag would
                        // return an earlier intent still carrying the old MESSAGE_ID and deeplink.
                        // The cast keeps only the low 32 bits of the millisecond time.
                        final int requestCode = (int) System.currentTimeMillis();

                        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                                requestCode, intent, PendingIntent.FLAG_IMMUTABLE);

                        // Channels are created before building so the builder's channel id exists
                        // on platforms that require one.
                        NotificationChannels.createChannels(getApplicationContext());
                        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                                getApplicationContext().getString(R.string.contentChannelNotify));
                        // builder and notificationBuilder are the same object, so the later
                        // setters on builder are part of the notification built from
                        // notificationBuilder.
                        final NotificationCompat.Builder builder = notificationBuilder.setContentTitle(title)
                                .setContentText(context)
                                .setSmallIcon(R.drawable.push_icon)
                                .setAutoCancel(true);

                        builder.setContentIntent(pendingIntent);
                        builder.setLargeIcon(createLargeIcon());

                        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(context);
                        builder.setStyle(style).setAutoCancel(true);


                        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        final Notification built = notificationBuilder.build();
                        notificationManager.notify(notificationId, built);
                        SysApplication.getInstance().tracker.logEvent("NotificationRCV", notificationProperty, true);
                    }
                } else { // legacy

                    // Legacy payloads carry a JSON string in noti_msg; a message with neither meta
                    // nor noti_msg is dropped.
                    final String noti_msg = extras.get("noti_msg");

                    if (noti_msg != null) {

                        showNotiMessage(noti_msg);
                    }
                }
            }
        }

    }

    /**
     * Decodes gcm_icon and scales it to half the platform's large-icon width and height; for a 128
     * by 128 pixel large-icon size the result is 64 by 64, scaled without filtering.
     */
    private Bitmap createLargeIcon() {
        final Bitmap tempLargeIcon =
                BitmapFactory.decodeResource(getResources(), R.drawable.gcm_icon);
        final Resources res = getResources();
        final int iconHeight = (int) res.getDimension(android.R.dimen.
                notification_large_icon_height);
        final int iconWidth = (int) res.getDimension(android.R.dimen.
                notification_large_icon_width);
        return Bitmap.createScaledBitmap(tempLargeIcon, iconWidth / 2, iconHeight / 2, false);
    }

    /**
     * Shows a notification built from a legacy JSON "noti_msg" payload.
     *
     * @param msg JSON text with "function", "title" and "subtitle" entries
     */
    private void showNotiMessage(final String msg) {

        if (TextUtils.isEmpty(msg)) {
            return;
        }
        String funcName = "";
        String title = "";
        String desc = "";

        try {

            final JSONParser parser = new JSONParser();
            final Map<String, String> jsonObj = new HashMap<String, String>();
            // The parsed object is copied into a String-keyed map; a payload that is not a JSON
            // object, or a value that is not a string, raises an exception that is logged, keeping
            // the fields read so far.
            final Map json = (Map) parser.parse(msg);
            jsonObj.putAll(json);

            final Set<String> keys = jsonObj.keySet();
            for (final String key : keys) {

                // Keys match case-insensitively, so "Title" and "TITLE" both set the title; if
                // both appear, whichever the HashMap visits last wins.
                if ("function".equalsIgnoreCase(key)) {
                    funcName = jsonObj.get(key);
                } else if ("title".equalsIgnoreCase(key)) {
                    title = jsonObj.get(key);
                    title = HtmlUtils.decode(title);
                } else if ("subtitle".equalsIgnoreCase(key)) {
                    desc = jsonObj.get(key);
                    desc = HtmlUtils.decode(desc);
                }
            }

        } catch (ParseException e) {

            Log.e("MessagingService", "doGCMFromNotiMsg ParseException ==".concat(String.valueOf(e)));
        } catch (Exception e) {

            Log.e("MessagingService", "doGCMFromNotiMsg Exception ==".concat(String.valueOf(e)));
        }

        // As on the meta path, a notification is posted even when parsing failed, with empty title
        // and text.
        NotificationChannels.createChannels(getApplicationContext());

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                getApplicationContext().getString(R.string.contentChannelNotify))
                .setContentTitle(title).setContentText(desc).setSmallIcon(R.drawable.push_icon).setAutoCancel(true);

        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setLargeIcon(createLargeIcon());
        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(desc);
        final NotificationCompat.Builder styledBuilder = notificationBuilder.setStyle(style);
        styledBuilder.setAutoCancel(true);
        // Resolve Intent
        final Intent intentFromNoti = new Intent(this, MainActivity.class);
        // Only "playlist" and "notzz" are passed to MainActivity as gcmFunction; any other value,
        // including the empty default, sets mainToMenu instead.
        switch (funcName) {

            case "playlist":
            case "notzz":
                intentFromNoti.putExtra("gcmFunction", funcName);
                break;
            default:
                intentFromNoti.putExtra("mainToMenu", true);
                break;
        }
        intentFromNoti.setAction(ServiceActions.NOTIFICATION_ACTION);
        try {

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every legacy
            // notification and overwrites its extras with this message's function.
            final PendingIntent pendingIntentFromNoti =
                    PendingIntent.getActivity(this, 0, intentFromNoti, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            styledBuilder.setContentIntent(pendingIntentFromNoti);
            final Notification built = styledBuilder.build();
            final NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notificationId, built);
        } catch (SecurityException e) {
            Log.e("MessagingService", "SecurityException - e: ".concat(String.valueOf(e)));
        } catch (Exception e) {
            Log.e("MessagingService", "Exception- e: ".concat(String.valueOf(e)));
        }

        // Logged with no properties, and logged even if posting the notification failed above.
        SysApplication.getInstance().tracker.logEvent("NotificationRCV", null, true);
    }
}
