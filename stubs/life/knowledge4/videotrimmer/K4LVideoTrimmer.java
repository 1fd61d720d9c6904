/*
 * Stand-in for the video trimmer library's K4LVideoTrimmer view (life.knowledge4.videotrimmer).
 * No video is decoded here, so nothing is cut: Save hands back a copy of the whole clip in the
 * destination folder, Cancel hands back nothing.
 */
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class K4LVideoTrimmer extends LinearLayout {
    private OnTrimVideoListener listener;
    private String destinationPath;
    private Uri videoUri;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> listener.cancelAction());
        addView(cancel);
        Button save = new Button(context);
        save.setText("Save");
        save.setOnClickListener(v -> save());
        addView(save);
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
    }

    private void save() {
        File trimmed = new File(destinationPath, "trimmed_" + System.currentTimeMillis() + ".mp4");
        try {
            // The copy runs here on the click's thread before getResult is called, where the
            // library trims in a background task.
            Files.copy(new File(videoUri.getPath()).toPath(), trimmed.toPath());
        } catch (IOException e) {
            listener.cancelAction();
            return;
        }
        listener.getResult(Uri.fromFile(trimmed));
    }
}
