/*
 * One callback that carries the picked sticker's file and a Context to act with.
 */
package mobi.quarador.music.standard.sticker;

import android.content.Context;

import java.io.File;

/**
 * Told which sticker the user picked.
 */
public interface StickerSelectionListener {
    void onStickerFileSelected(Context ctx, File data);
}
