/*
 * Stand-in for the video trimmer library's OnTrimVideoListener
 * (life.knowledge4.videotrimmer.interfaces): the trimmed file, or the user's cancel.
 */
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    void getResult(Uri uri);

    void cancelAction();
}
