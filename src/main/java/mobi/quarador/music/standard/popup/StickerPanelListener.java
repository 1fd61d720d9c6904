/*
 * Two callbacks, one as the sticker panel appears and one as it goes away.
 */
package mobi.quarador.music.standard.popup;

/**
 * Told when the sticker panel over the keyboard opens and closes.
 */
public interface StickerPanelListener {
    void onPanelShown();

    void onPanelHidden();
}
