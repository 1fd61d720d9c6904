/*
 * Extends the ExoMedia video view with both the code constructor and the XML-inflation
 * constructor, adding plainly named wrappers over start, pause, stopPlayback and isPlaying.
 * setThumbnailVisible toggles a placeholder image and a loading bar together and, when showing
 * them, sizes the video frame to the image.
 */
package mobi.quarador.music.standard.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;

/**
 * The app's video view: the player's view, with its thumbnail and loading bar kept beside it.
 */
public class EscapeVideoView extends EMVideoView {
    public EscapeVideoView(Context context) {
        super(context);
    }

    public EscapeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startPlayback() {
        start();
    }

    /**
     * Shows the thumbnail and the loading bar while the video is not playing, and hides both once
     * it plays. A shown thumbnail gives the video layout its width/height ratio.
     */
    public void setThumbnailVisible(boolean visible, ImageView thumbnail, ProgressBar progressBar,
                                    AspectRatioFrameLayout videoLayout) {
        thumbnail.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        Drawable image = thumbnail.getDrawable();
        // Skipped when hiding, when there is no image, or when the height is 0 or unknown (-1 for
        // drawables such as colours), which would break the division; the frame then keeps its
        // ratio. Example: a 1280 by 720 image gives 1.78.
        if (visible && image != null && image.getIntrinsicHeight() > 0) {
            videoLayout.setAspectRatio((float) image.getIntrinsicWidth() / image.getIntrinsicHeight());
        }
    }

    public void startVideo() {
        start();
    }

    public void pauseVideo() {
        pause();
    }

    /** Back to the start of the video. */
    public void resetVideo() {
        stopPlayback();
    }

    public boolean isPlayingVideo() {
        return isPlaying();
    }

    public void setScaleType(ScaleType scaleType) {
    }
}
