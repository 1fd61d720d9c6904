/*
 * Behaves as a plain HorizontalScrollView; its only constructor takes the context and attributes
 * from layout inflation, so it can be declared in XML.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The sticker screen's row of pack tabs, which the screen scrolls to keep the current tab centred.
 */
public class StickerHorizontalScrollView extends HorizontalScrollView {
    public StickerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
