package mobi.quarador.music.standard.popup;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import java.io.File;

/**
 * The sticker panel that opens over the keyboard of a comment screen, in the screen's cover
 * layout. This is its plainest form: it opens and closes and switches between the stickers and
 * the keyboard; the stickers themselves come with the sticker panel's own work.
 */
public class CoverPopup {
    /** Handed the sticker file the user picked. */
    public interface StickerCallback {
        void onSticker(File file);
    }

    public StickerPanelListener listener;
    public StickerCallback stickerCallback;
    /** Whether the keyboard, rather than the stickers, is shown under the input. */
    public boolean keyboardShown;

    private final View coverLayout;
    private PopupWindow.OnDismissListener dismissListener;
    private boolean showing;

    public CoverPopup(View coverLayout, Activity activity) {
        this.coverLayout = coverLayout;
    }

    /** Starts closed, with the stickers (not the keyboard) chosen. */
    public void init() {
        showing = false;
        keyboardShown = false;
        coverLayout.setVisibility(View.GONE);
    }

    public void show() {
        showing = true;
        coverLayout.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onPanelShown();
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        coverLayout.setVisibility(View.GONE);
        if (listener != null) {
            listener.onPanelHidden();
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void switchToStickers() {
        keyboardShown = false;
    }

    public void switchToKeyboard() {
        keyboardShown = true;
    }
}
