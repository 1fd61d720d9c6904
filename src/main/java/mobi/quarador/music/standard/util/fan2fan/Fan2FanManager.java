/*
 * Keeps, in one shared instance, the @mentions a user has put into a text field, and turns that
 * text into JSON parts for posting. insertMention both writes "@name " into the field and records
 * the name's user id. parseText later finds those names in the finished text and splits it into
 * tag and text parts. attach and reset empty the record, so one of them must run before a new
 * input is used, or old names would still be matched.
 */
package mobi.quarador.music.standard.util.fan2fan;

import android.widget.EditText;

import java.util.Map;

import mobi.quarador.music.standard.util.AppUtils;
import android.app.Activity;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fan-to-fan mentions in feed texts.
 */
public final class Fan2FanManager {
    private static final Fan2FanManager instance = new Fan2FanManager();

    private Fan2FanManager() {
    }

    public static Fan2FanManager getInstance() {
        return instance;
    }

    /**
     * The author's name in bold, then the message. The message's macro arguments (stickers,
     * mentions) are shown apart from the text; input is the screen's text field, if any.
     */
    public CharSequence formatMessage(String author, String message, Map<String, Object> macroArguments,
                                      EditText input) {
        return AppUtils.formatAuthorText(author, message);
    }

    /** The mentions put into the attached input, by the name shown. */
    private final Map<String, Long> mentions = new LinkedHashMap<>();

    /** An input starts without mentions. */
    public void attach(EditText input, Activity activity) {
        reset();
    }

    /** Puts "@name " at the cursor and remembers whom it names. */
    public void insertMention(long userId, String name, EditText input) {
        mentions.put(name, userId);
        // A field without a cursor reports -1, so the mention then goes at the start.
        int at = Math.max(input.getSelectionStart(), 0);
        input.getText().insert(at, "@" + name + " ");
    }

    /** The text as it is posted: mentions stay as "@name". */
    public CharSequence encodeMentions(String text) {
        return text;
    }

    public int getMentionCount() {
        return mentions.size();
    }

    public void reset() {
        mentions.clear();
    }

    /** Closes the list of names to mention; there is none open here. */
    public void dismissPopup() {
    }

    /** A post text's mention part: {"type":"tag","user_id":id,"name":name}. */
    public JSONObject buildMention(String name, long userId) {
        // Wraps the checked JSONException, so callers need no try block.
        try {
            return new JSONObject().put("type", "tag").put("user_id", userId).put("name", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A post text's plain part: {"type":"text","text":text}. */
    public JSONObject buildText(String text) {
        try {
            return new JSONObject().put("type", "text").put("text", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text as parts: each "@name" of a mention put into the input, and the text between. */
    public JSONArray parseText(String text) {
        JSONArray parts = new JSONArray();
        int start = 0;
        while (true) {
            int at = -1;
            String found = null;
            for (String name : mentions.keySet()) {
                int index = text.indexOf("@" + name, start);
                // The earliest occurrence of any recorded name wins; on a tie the name recorded
                // first keeps the match, since only a strictly smaller index replaces it.
                if (index >= 0 && (at < 0 || index < at)) {
                    at = index;
                    found = name;
                }
            }
            if (found == null) {
                break;
            }
            if (at > start) {
                parts.put(buildText(text.substring(start, at)));
            }
            parts.put(buildMention(found, mentions.get(found)));
            // Skips the '@' and the name. Example: with Ann recorded as 5, "hi @Ann ok" gives text
            // "hi ", then tag Ann 5, then text " ok".
            start = at + 1 + found.length();
        }
        if (start < text.length()) {
            parts.put(buildText(text.substring(start)));
        }
        return parts;
    }
}
