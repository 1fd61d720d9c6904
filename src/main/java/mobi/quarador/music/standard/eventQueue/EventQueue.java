/*
 * Records app events as small JSON objects in an EventStore and uploads them to the heart_add
 * endpoint, gzip-compressed, Base64-encoded and sent in form fields passed through ParamCipher.
 * logEvent stores one event and calls uploadEvents once the stored count reaches the flush
 * threshold. uploadEvents reads a batch, strips the local ids and sends it asynchronously. On a
 * successful reply with a non-empty body it deletes the stored events up to the last id sent and
 * passes the returned heart count to heartManager. init must run first, because both methods use
 * the store and context it sets.
 */
package mobi.quarador.music.standard.eventQueue;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPOutputStream;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.ApiUrls;
import mobi.quarador.music.standard.crypto.Base64Encoder;
import mobi.quarador.music.standard.crypto.ParamCipher;
import mobi.quarador.music.standard.util.AccountHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores events through EventStore and sends them in batches to heart_add; the uploading flag lets
 * only one batch be prepared and sent at a time.
 */
public final class EventQueue {

    /**
     * Set only by init; logEvent and uploadEvents dereference it, so calling them before init
     * throws.
     */
    protected EventStore eventStore;

    private int maxQueueSize = 10;
    private int flushThreshold = 10;
    private int batchSize = 10;

    /**
     * Used for the network type, the package info and the main looper of the upload callback.
     */
    Context context;

    /**
     * Set by getAndSet in uploadEvents and cleared on every exit path, including the ones inside
     * the HTTP callback.
     */
    AtomicBoolean uploading = new AtomicBoolean(false);
    private boolean initialized = false;

    public static EventQueue instance;

    public final void init(Context context) {
        this.eventStore = EventStore.getInstance(context);
        this.context = context;
    }

    /**
     * With a configured limit of 20, the store may hold 30 events, a flush starts at 20, and each
     * upload sends up to 20.
     */
    public final void updateLimits() {
        int queueSize = ConfigManager.cachedConfig.eventConfig.limit;
        this.maxQueueSize = queueSize + 10;
        this.flushThreshold = queueSize;
        this.batchSize = queueSize;
    }

    /**
     * Returns the store's id for the new event, or -1 when uploads are off, there is no session
     * token, or the store is full.
     */
    public final long logEvent(final EventType eventType) {
        SysApplication sysApplication = SysApplication.getInstance();
        if (!sysApplication.isEventUploadEnabled()) {
            return -1L;
        }
        if (TextUtils.isEmpty(ApiCenter.getInstance().getSessionToken())) {
            return -1;
        }

        // A full store drops the new event and only tries an upload; with the default limits, a
        // store holding 10 events rejects the eleventh.
        if (this.eventStore.getEventCount() >= this.maxQueueSize) {
            uploadEvents();
            return -1;
        }

        String startTs = getTimestamp();
        String endTs = getTimestamp();

        final JSONObject eventTemp = new JSONObject();
        try {
            // The ordinal is sent, so reordering EventQueue.EventType constants changes the
            // numbers sent.
            eventTemp.put("e", eventType.ordinal());
            eventTemp.put("st", startTs);
            eventTemp.put("et", endTs);
            eventTemp.put("n", NetworkState.getType(this.context));
        } catch (JSONException e) {
            Log.e("EventQueue", e.toString());
        }

        long eventId = this.eventStore.addEvent(eventTemp.toString());
        // uploadEvents reads this value back as the first argument to getEvents.
        this.eventStore.putLongValue("last_event_id", eventId);
        long currEventCount = this.eventStore.getEventCount();

        // check if number of events in the db exceeds the upload threshold.
        if (currEventCount >= this.flushThreshold) {
            uploadEvents();
        }

        return eventId;
    }

    /**
     * A new formatter is built on each call; Locale.US keeps the digits ASCII whatever the device
     * language, and the time is local with its zone offset appended.
     */
    private static String getTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
        return simpleDateFormat.format(new Date());
    }

    public final void uploadEvents() {
        SysApplication sysApplication = SysApplication.getInstance();
        if (!sysApplication.isEventUploadEnabled()) {
            return;
        }

        // If another upload already holds the flag, this call returns at once and sends nothing.
        if (!uploading.getAndSet(true)) {
            long numberOfEvents = this.eventStore.getEventCount();
            // With a batch size of 10 and 4 stored events, 4 events are requested.
            long batchUploadSize = Math.min(this.batchSize, numberOfEvents);

            // The flag was set by getAndSet above, so it must be cleared here or no later upload
            // could start.
            if (batchUploadSize <= 0) {
                uploading.set(false);
                return;
            }

            try {
                Long lastEventId = eventStore.getLongValue("last_event_id");
                List<JSONObject> events = eventStore.getEvents(lastEventId == null ? -1l : lastEventId, batchUploadSize);
                long maxEventId = -1l;

                JSONArray mergedEvents = new JSONArray();
                // Moves events from the head of the list until the batch is full or the list runs
                // out; maxEventId ends as the event_id of the last event taken.
                for (int i = 0; i < batchUploadSize && mergedEvents.length() < batchUploadSize; i++) {
                    if (events.isEmpty()) {
                        break;
                    } else {
                        JSONObject event = events.remove(0);
                        // A missing event_id throws JSONException, which the outer catch handles
                        // by clearing the flag.
                        maxEventId = event.getLong("event_id");
                        mergedEvents.put(event);
                    }
                }

                Pair<Long, JSONArray> merged = new Pair<>(maxEventId, mergedEvents);
                if (merged.second.length() == 0) {
                    uploading.set(false);
                    return;
                }

                long maxEventIdSent = merged.first;

                // Strip the local event ids before sending
                for (int i = 0, len = merged.second.length(); i < len; i++) {
                    JSONObject event = merged.second.getJSONObject(i);
                    event.put("event_id", null);
                }

                final String eventJson = merged.second.toString();

                final long finalMaxEventId = maxEventIdSent;

                String base64ed = "";
                try {
                    // The JSON text is gzip-compressed into memory and the bytes are
                    // Base64-encoded; the buffer's starting capacity is the JSON length.
                    ByteArrayOutputStream outStr = new ByteArrayOutputStream(eventJson.length());
                    GZIPOutputStream gzip = new GZIPOutputStream(outStr);
                    gzip.write(eventJson.getBytes());
                    gzip.close();

                    byte[] zipped = outStr.toByteArray();
                    outStr.close();

                    base64ed = Base64Encoder.encode(zipped);
                } catch (IOException e) {
                    Log.e("EventQueue", "makeEventUploadPostRequest - IOException: " + e);
                }

                String fanId = AccountHelper.INSTANCE.getUserAccount();

                try {

                    String packageName = context.getPackageName();
                    // An unknown package name throws here; the catch below clears the flag.
                    String clientVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;

                    FormBody.Builder formBody = new FormBody.Builder();
                    // Each of the four field names and values is passed through
                    // ParamCipher.encrypt.
                    formBody.add(ParamCipher.encrypt("account"), ParamCipher.encrypt(fanId));
                    formBody.add(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getPackageName()));
                    formBody.add(ParamCipher.encrypt("device_id"), ParamCipher.encrypt(SysApplication.getInstance().getDeviceUdid()));
                    formBody.add(ParamCipher.encrypt("event"), ParamCipher.encrypt(base64ed));
                    RequestBody body = formBody.build();

                    Request.Builder builder = new Request.Builder();
                    builder.addHeader("client_version", clientVersion);
                    builder.addHeader("store_package_name", packageName);
                    Request request = builder.url(ApiUrls.getBaseUrl() + "/EMS/heart_add").method("POST", body).build();

                    // enqueue returns at once; the flag is cleared when the reply or the failure
                    // arrives, so no other upload sends the same stored events meanwhile.
                    Call callService = SysApplication.getInstance().createHttpClient("").newCall(request);
                    callService.enqueue(new Callback() {

                        // Holds the id that a successful reply deletes events up to.
                        final long maxEventId = finalMaxEventId;
                        // OkHttp runs callbacks on a background thread, so onApiFailure is posted
                        // to the main looper.
                        android.os.Handler handler = new android.os.Handler(context.getMainLooper());

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("EventQueue", "makeEventUploadPostRequest - onFailure: " + e);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SysApplication.onApiFailure("heart_add");
                                }
                            });
                            // Nothing is deleted on failure, so the next upload resends the same
                            // stored events.
                            uploading.set(false);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Events are kept unless the response succeeds with a non-empty body.
                            if (response.isSuccessful()) {
                                try {
                                    final ResponseBody body = response.body();
                                    try {
                                        String jsonData = body.string();

                                        if (!TextUtils.isEmpty(jsonData)) {
                                            // A decryption failure is caught below before any
                                            // event is deleted.
                                            String mDecryptParam = ParamCipher.decrypt(jsonData);

                                            // Events are deleted before the reply is parsed, so a
                                            // malformed JSON reply still removes the batch.
                                            eventStore.removeEvents(maxEventId);
                                            new StringBuilder("Event count in DB: ").append(eventStore.getEventCount());

                                            JSONObject jsonObj = new JSONObject(mDecryptParam);
                                            // optInt yields 0 when current_heart is absent, and
                                            // that 0 is passed to updateHeart.
                                            int heart = jsonObj.optInt("current_heart");
                                            String errorMsg = jsonObj.optString("error_msg");
                                            int errorCode = jsonObj.optInt("error_code");

                                            SysApplication.getInstance().heartManager.updateHeart(heart);
                                        }
                                    } finally {
                                        // Closing in finally releases the body even when
                                        // decryption or parsing throws.
                                        if (body != null) {
                                            body.close();
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("EventQueue", "makeEventUploadPostRequest - onResponse - Exception: " + e);
                                }
                            } else {
                                Log.e("EventQueue", "makeEventUploadPostRequest - onResponse not successful: " + response);
                            }

                            // Runs on both the successful and unsuccessful branches, so the
                            // connection is released and the next upload can start.
                            response.close();
                            uploading.set(false);
                        }
                    });
                } catch (Exception e) {
                    Log.e("EventQueue", "makeEventUploadPostRequest - Exception: " + e);
                    // Covers failures before enqueue, such as the package lookup or request
                    // building, when no callback will clear the flag.
                    uploading.set(false);
                }
            } catch (JSONException e) {
                // Reached when an event lacks event_id or cannot be modified while the batch is
                // prepared.
                uploading.set(false);
                Log.e("EventQueue", e.toString());
            }
        }
    }

    /** What an event records; its ordinal is sent. */
    public enum EventType {
        /**
         * As sent in the e field, TYPE_TO_FEED is 0, TYPE_TO_ACTIVITY is 1 and TYPE_TO_PLAYER is
         * 2.
         */
        TYPE_TO_FEED,
        TYPE_TO_ACTIVITY,
        TYPE_TO_PLAYER
    }
}
