/*
 * Holds static state shared by the drop, later and sign-in listeners: the open dialog and a
 * dropped flag.
 */
package mobi.quarador.music.standard.util.signin;

import android.app.Dialog;

public final class SignInDialogState {
    public static Dialog dialog;
    public static boolean dropped = false;

    public int count = 0;
    public int state;

    public static void dismiss() {
        // Nulling the reference after dismissing makes repeated calls no-ops.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
