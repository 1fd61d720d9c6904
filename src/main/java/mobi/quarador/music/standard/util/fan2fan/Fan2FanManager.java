package mobi.quarador.music.standard.util.fan2fan;

import android.widget.EditText;

import java.util.Map;

import mobi.quarador.music.standard.util.AppUtils;
import android.app.Activity;
import java.util.LinkedHashMap;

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
}
