/*
 * Posts a reply to a comment on a post in the background and reports the outcome to a
 * CommentReplyListener on the main thread. doInBackground checks the ids and the input, then picks
 * the request fields by CommentType. sendRequest passes those fields to EscapeXApi.addReply with
 * parseResponse as its handler. parseResponse fills the reply and errorMessage fields, and
 * onPostExecute reads them to choose between onSuccess, onBlocked and onFailure. The optional
 * first execute argument holds the original message text and is used only for the Message type.
 */
package mobi.quarador.music.escapexAPI;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import io.swagger.client.feed.model.FeedReply;

import java.util.HashMap;
import java.util.Map;

import mobi.quarador.music.standard.util.AppUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommentReplyTask extends AsyncTask<String, Void, Boolean> {

    private final String logTag;
    private long postId;
    private long commentId;
    private long commentUserId;
    private CommentType type;
    private String input;

    // response
    private FeedReply reply;
    /**
     * Set by the first failed check or by a server error_msg. It stays null when the response is
     * empty, "fail", has no response key, or is false without error_msg, so onFailure can receive
     * null.
     */
    private String errorMessage;
    private CommentReplyListener callback;

    public CommentReplyTask(long postId,
                            long commentId,
                            long commentUserId,
                            CommentType type,
                            String input,
                            CommentReplyListener callback) {
        logTag = "ReplyUploadTask";
        this.postId = postId;
        this.commentId = commentId;
        this.commentUserId = commentUserId;
        this.type = type;
        this.input = input;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // The checks run in this order and only the first failure's message is kept. Zero and
        // negative ids are both rejected.
        if (postId <= 0) {
            errorMessage = "postId error";
            return false;
        }

        if (commentId <= 0) {
            errorMessage = "commentId error";
            return false;
        }

        if (commentUserId <= 0) {
            errorMessage = "commentUserId error";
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

        // For Articon the input is sent as the articon field on its own. For Message the input is
        // sent as message, and this argument is sent as msg and also becomes the reply context.
        String oriinput = strings.length > 0 ? strings[0] : null;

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

    private boolean sendRequest(String articon, String message, String oriinput){
        Map<String, String> data = new HashMap<>();
        // required
        data.put("notzz_id", String.valueOf(postId));
        data.put("comment_id", String.valueOf(commentId));
        data.put("comment_user_id", String.valueOf(commentUserId));
        // Only one branch is sent: a non-empty articon excludes both message and msg.
        if (!TextUtils.isEmpty(articon))
            data.put("articon", articon);
        else {
            if (!TextUtils.isEmpty(message)) {
                data.put("message", message);
            }
            // 也送出原始訊息
            if (!TextUtils.isEmpty(oriinput))
                data.put("msg", oriinput);
        }

        // A one-element array lets the lambda set the value this method returns. It stays false
        // unless parseResponse records success.
        final boolean[] states = new boolean[1];

        EscapeXApi.addReply(data, response -> parseResponse(articon, oriinput, states, response));
        return states[0];
    }

    private void parseResponse(String articon, String oriinput, boolean[] states, String response){
        JSONObject j;
        try {
            if (TextUtils.isEmpty(response) || "fail".equalsIgnoreCase(response)) {
                return;
            }
            j = new JSONObject(response);
            // A missing or null response key leaves states false and sets no message.
            if (!j.isNull("response")) {
                boolean success = j.getBoolean("response");
                long replyId = j.optLong("id", 0);
                if (success) {
                    // The reply is built locally from this task's ids, the returned id (0 when
                    // absent), AppUtils helpers and the current time in UTC.
                    reply = new FeedReply()
                            .postId(postId)
                            .commentId(commentId)
                            .replyId(replyId)
                            .author(AppUtils.createAuthor(postId))
                            .context(AppUtils.createReplyContext(articon, oriinput))
                            .createdAt(new DateTime(System.currentTimeMillis(), DateTimeZone.UTC));
                    states[0] = true;
                    return;
                } else if (!j.isNull("error_msg")) {
                    errorMessage = j.getString("error_msg");
                }
            }
        } catch (JSONException e) {
            // A malformed body is reported as a failure with this fixed message and logged with
            // the exception.
            errorMessage = "JSONException";
            Log.e(logTag,  errorMessage + e);
        }
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        if (callback != null) {
            if (result) {
                callback.onSuccess(reply);
            } else {
                // Any error text containing "block" in any letter case goes to onBlocked instead
                // of onFailure; for example "User Blocked" does.
                if (!TextUtils.isEmpty(errorMessage) && errorMessage.toLowerCase().contains("block")) {
                    callback.onBlocked();
                } else {
                    callback.onFailure(errorMessage);
                }
            }
        }
    }
}
