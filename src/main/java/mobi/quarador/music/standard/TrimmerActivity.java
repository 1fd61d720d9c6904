/*
 * Hosts a K4LVideoTrimmer. onCreate points it at the incoming video and at the external cache
 * directory for output. The trimmer then calls back either getResult or cancelAction, and both end
 * the screen.
 */
package mobi.quarador.music.standard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;
import quarador.android.a810dishapatani.R;

/**
 * Trims a picked video (extra EXTRA_VIDEO_PATH) and returns the trimmed file's path as
 * TRIMMER_VIDEO_PATH; a cancel returns nothing.
 */
public class TrimmerActivity extends BaseActivity implements OnTrimVideoListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trimmer_activity);
        K4LVideoTrimmer trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        trimmer.setOnTrimVideoListener(this);
        trimmer.setDestinationPath(getExternalCacheDir().getPath());
        // Uri.parse accepts either a full URI or a plain path; a plain path becomes a URI with no
        // scheme.
        trimmer.setVideoURI(Uri.parse(getIntent().getStringExtra("EXTRA_VIDEO_PATH")));
    }

    @Override
    public void getResult(Uri uri) {
        // getPath drops any scheme and authority, so the caller receives a file path rather than a
        // URI string.
        setResult(RESULT_OK, new Intent().putExtra("TRIMMER_VIDEO_PATH", uri.getPath()));
        finish();
    }

    @Override
    public void cancelAction() {
        // No setResult is called, so the caller gets RESULT_CANCELED with no data.
        finish();
    }
}
