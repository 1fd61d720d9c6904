/*
 * Builds the form for a feed post in the background, hands it to EscapeXApi.uploadFeed, and
 * reports on the main thread. doInBackground checks the link and type, assembles the fields, and
 * reads the flag the lambda takes from parseResponse. parseResponse also leaves errorMessage for
 * onPostExecute to pass on.
 */
package mobi.quarador.music.escapexAPI;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import mobi.quarador.music.standard.util.fan2fan.Fan2FanManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a photo or a sticker to the artist feed through EscapeXApi.uploadFeed. execute takes the
 * photo's URL, or the sticker's file name. The text goes as "article", a JSON array of text and
 * mention parts: the given tags first, then the text with its mentions.
 */
public final class FeedPostTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "FeedPostTask";

    private final FeedPostType type;
    private final String text;
    private final String deepLink;
    private final FeedPostCallback callback;
    private final String permission;
    /**
     * Entries copied to the front of article; may be null.
     */
    private final JSONArray tags;
    private String errorMessage;

    public FeedPostTask(FeedPostType type, String text, String deepLink, FeedPostCallback callback,
                        String permission, JSONArray tags) {
        this.type = type;
        this.text = text;
        this.deepLink = deepLink;
        this.callback = callback;
        this.permission = permission;
        this.tags = tags;
    }

    @Override
    protected Boolean doInBackground(String... links) {
        String link = links.length > 0 ? links[0] : null;
        // A missing link, or a type other than PHOTO or EMOJIS, fails with an empty message before
        // any request is made.
        if (TextUtils.isEmpty(link) || (type != FeedPostType.PHOTO && type != FeedPostType.EMOJIS)) {
            errorMessage = "";
            return false;
        }
        Map<String, String> data = new HashMap<>();
        // The type picks the link's key: PHOTO sends "photo", EMOJIS sends "articon".
        data.put(type == FeedPostType.PHOTO ? "photo" : "articon", link);
        JSONArray article = new JSONArray();
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                // opt copies each element as it is, so tags keep whatever JSON form the caller
                // gave them.
                article.put(tags.opt(i));
            }
        }
        if (!TextUtils.isEmpty(text)) {
            JSONArray parts = Fan2FanManager.getInstance().parseText(text);
            for (int i = 0; i < parts.length(); i++) {
                article.put(parts.opt(i));
            }
        }
        // With no tags and no text, "article" is left out rather than sent as [].
        if (article.length() > 0) {
            data.put("article", article.toString());
        }
        if (!TextUtils.isEmpty(deepLink)) {
            data.put("deep_link", deepLink);
        }
        // feed_permission is always put in the form, whatever else is present.
        data.put("feed_permission", permission);

        // uploadFeed answers on this thread before it returns.
        final boolean[] posted = new boolean[1];
        // If the lambda never runs, posted[0] stays false and errorMessage stays null.
        EscapeXApi.uploadFeed(data, response -> posted[0] = parseResponse(response));
        return posted[0];
    }

    /** {"response":true,...} is a stored post; otherwise error_msg, if any, is the reason. */
    private boolean parseResponse(String response) {
        // Reset first, so an empty or unparseable reply reports an empty message.
        errorMessage = "";
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(response);
            // optBoolean treats a missing key, or any value other than true or "true", as false.
            if (json.optBoolean("response")) {
                return true;
            }
            // optString gives "" when error_msg is absent, so {"response":false} ends in
            // onFailure("").
            errorMessage = json.optString("error_msg");
        } catch (JSONException e) {
            // errorMessage stays empty and the post counts as failed.
            Log.e(TAG, "feedUpload reply: " + e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            callback.onSuccess();
        } else {
            callback.onFailure(errorMessage);
        }
    }
}
