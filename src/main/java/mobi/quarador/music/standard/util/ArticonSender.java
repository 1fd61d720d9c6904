/*
 * A process-wide singleton that holds the last sent text, its send time and the post quota.
 * Callers ask checkSend before sending and call onSent afterwards, so the same text sent again
 * within three seconds is refused. setPostsRemaining updates the quota that canPost reads.
 */
package mobi.quarador.music.standard.util;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Guards comment texts and stickers against being sent twice: the text just sent is refused
 * for a few seconds. Also keeps the fan post limit.
 */
public final class ArticonSender {
    /**
     * Three seconds, measured with elapsedRealtime, so changes to the wall clock do not shift the
     * window.
     */
    private static final long REPEAT_MILLIS = 3000;
    private static final ArticonSender instance = new ArticonSender();

    private String lastSent;
    private long lastSentAt;
    /** Fan posts the member may still make, from the quota after a post; -1 is no limit. */
    private int postsRemaining = -1;

    private ArticonSender() {
    }

    public static ArticonSender getInstance() {
        return instance;
    }

    /** Whether the text may be sent now: it is not blank, and it is not the text just sent. */
    public boolean checkSend(String text, Activity activity, EditText editText, ImageView articonButton,
                             ImageView sendButton) {
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
            return false;
        }
        // E.g. the same text 2500 ms after onSent is refused and at 3000 ms it passes; a different
        // non-blank text always passes.
        return !(text.equals(lastSent) && SystemClock.elapsedRealtime() - lastSentAt < REPEAT_MILLIS);
    }

    /** The text has been sent. */
    public void onSent(String text) {
        lastSent = text;
        lastSentAt = SystemClock.elapsedRealtime();
    }

    /** Whether the fan post limit still allows a post. */
    public boolean canPost() {
        return postsRemaining != 0;
    }

    public void setPostsRemaining(int postsRemaining) {
        this.postsRemaining = postsRemaining;
    }
}
