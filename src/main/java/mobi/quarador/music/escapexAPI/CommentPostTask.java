/*
 * Checks a comment's post id, type and text in the background, builds the form for
 * EscapeXApi.addComment, and turns the JSON reply into a FeedComment built on the device.
 * doInBackground picks the fields by CommentType. sendRequest relies on addComment calling back
 * before it returns, and reads the flag that parseResponse set. onPostExecute then maps the result
 * on the main thread to success, blocked or failure. The comment and errorMessage fields carry the
 * outcome from the background thread to onPostExecute.
 */
package mobi.quarador.music.escapexAPI;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import io.swagger.client.feed.model.FeedComment;

import java.util.HashMap;
import java.util.Map;

import mobi.quarador.music.standard.util.AppUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a comment on an artist post, as either an articon or a text message, through
 * EscapeXApi.addComment. The outcome is reported through CommentPostCallback.
 */
public final class CommentPostTask extends AsyncTask<String, Void, Boolean> {

    private final String logTag;
    private long postId;
    /**
     * Chooses which fields the request carries; a null type fails the checks.
     */
    private CommentType type;
    /**
     * The sticker name for Articon, the raw text for Message.
     */
    private String input;

    // response
    private FeedComment comment;
    /**
     * Set by a failed check, by a JSON error or from error_msg; stays null when no reason is
     * known.
     */
    private String errorMessage;
    private CommentPostCallback callback;

    public CommentPostTask(long postId, CommentType type, String input, CommentPostCallback callback) {
        logTag = "CommentPostTask";
        this.postId = postId;
        this.type = type;
        this.input = input;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Each failed check sets errorMessage and stops before any request is sent.
        if (postId <= 0) {
            errorMessage = "postId error";
            return false;
        }

        if (type == null) {
            errorMessage = "input type error";
            return false;
        }

        if (TextUtils.isEmpty(input)) {
            errorMessage = "user input is empty";
            return false;
        }

        // The optional first argument is the text as posted (mentions converted). Only the Message
        // type sends it, as "msg".
        String oriinput = strings.length > 0 ? strings[0] : null;

        // An Articon sends the input as the sticker. A Message sends the raw input as "message"
        // and the converted text as "msg".
        switch (type) {
            case Articon:
                return sendRequest(input, null, null);
            case Message:
                return sendRequest(null, input, oriinput);
            default:
                errorMessage = "Please check input type";
                return false;
        }
    }

    /**
     * An articon takes priority over a message. With no articon, "message" and "msg" are each
     * added only if non-empty.
     */
    private boolean sendRequest(String articon, String message, String oriinput) {
        Map<String, String> data = new HashMap<>();
        // The post id is sent as a decimal string, e.g. 42 becomes "42".
        data.put("notzz_id", String.valueOf(postId));
        if (!TextUtils.isEmpty(articon)) {
            data.put("articon", articon);
        } else {
            if (!TextUtils.isEmpty(message)) {
                data.put("message", message);
            }
            if (!TextUtils.isEmpty(oriinput)) {
                data.put("msg", oriinput);
            }
        }

        // addComment answers on this thread before it returns.
        final boolean[] states = new boolean[1];
        // The one-element array lets the lambda hand back the result. If the lambda is never
        // invoked, states[0] stays false and errorMessage stays null.
        EscapeXApi.addComment(data, response -> parseResponse(articon, message, oriinput, states, response));
        return states[0];
    }

    private void parseResponse(String articon, String message, String oriinput, boolean[] states, String response) {
        try {
            // An empty reply or the literal "fail" leaves states[0] false and errorMessage
            // unchanged, so onPostExecute calls onFailure with whatever was set before, usually
            // null.
            if (TextUtils.isEmpty(response) || "fail".equalsIgnoreCase(response)) {
                return;
            }
            JSONObject j = new JSONObject(response);
            // A missing or JSON-null "response" key counts as a failure with no message.
            if (!j.isNull("response")) {
                if (j.getBoolean("response")) {
                    // The reply supplies only the new id, which falls back to 0. Post id, author
                    // and text are filled locally; the text shown is msg when present, else
                    // message.
                    comment = new FeedComment()
                            .postId(postId)
                            .commentId(j.optLong("id", 0))
                            .author(AppUtils.createAuthor(postId))
                            .context(AppUtils.createReplyContext(articon, TextUtils.isEmpty(oriinput) ? message : oriinput));
                    comment.setReplyCount(0);
                    // The creation time is the device's current time, in UTC.
                    comment.setCreatedAt(new DateTime(System.currentTimeMillis(), DateTimeZone.UTC));
                    states[0] = true;
                } else if (!j.isNull("error_msg")) {
                    // onPostExecute routes this text to onBlocked when it contains "block".
                    errorMessage = j.getString("error_msg");
                }
            }
        } catch (JSONException e) {
            // Reached on malformed JSON, or when "response" is not a boolean; states[0] stays
            // false.
            errorMessage = "JSONException";
            Log.e(logTag, errorMessage + e);
        }
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // With a null callback the result is dropped.
        if (callback != null) {
            if (result) {
                callback.onSuccess(comment);
            } else if (!TextUtils.isEmpty(errorMessage) && errorMessage.toLowerCase().contains("block")) {
                callback.onBlocked();
            } else {
                callback.onFailure(errorMessage);
            }
        }
    }
}
