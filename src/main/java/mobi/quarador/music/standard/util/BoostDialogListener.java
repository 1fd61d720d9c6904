/*
 * Two callbacks a boost dialog calls: its button, or cancel.
 */
package mobi.quarador.music.standard.util;

/**
 * The answer to a boost dialog: its button, or a cancel.
 */
public interface BoostDialogListener {
    void onButtonClick();

    void onCancel();
}
