/*
 * An image view based on Fresco's DraweeView, so its image comes from a controller set by callers.
 */
package mobi.quarador.music.standard.util.amplitude.utilities;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.DraweeView;

/**
 * The app's image view for post media, loaded through a Drawee controller.
 */
public class EscapeImageView extends DraweeView {
    public EscapeImageView(Context context) {
        super(context);
    }

    /**
     * This constructor is the one XML inflation uses.
     */
    public EscapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
