/*
 * Two callbacks, one for each dialog button; the dialog's result arrives through one of them.
 */
package mobi.quarador.music.standard.util;

/**
 * The answer to a confirm dialog: its confirm button, or its cancel button.
 */
public interface BlockCallback {
    void onConfirm();

    void onCancel();
}
