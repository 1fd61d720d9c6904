/*
 * Wraps one MutableLiveData string that HeartManager posts into. Because the posts are async,
 * getState may return the previous value, or null before the first post.
 */
package mobi.quarador.music.standard.application;

import android.arch.lifecycle.MutableLiveData;

/**
 * The signed-in user's state as the header shows it: the heart balance as text.
 */
public final class Session {
    public final MutableLiveData<String> stateLive = new MutableLiveData<>();

    public String getState() {
        return stateLive.getValue();
    }
}
