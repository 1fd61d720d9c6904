/*
 * Builds and shows a loading dialog in code that the user cannot cancel. show assembles a centred
 * vertical column holding a spinner and, if given, a line of text. It sets that column as the
 * untitled dialog's content, applies the chosen dim level and returns the shown dialog so the
 * caller can dismiss it.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner, with an optional message, over the screen dimmed by a chosen amount; it cannot be
 * cancelled by the user.
 */
public class CustomProgressDialog extends Dialog {
    /** How dark the screen behind gets. */
    public enum TRANSPARENCY {
        /**
         * Each constant carries the window dim amount, from 0 (no dimming) to 1 (black), so
         * SEVENTY darkens the background most.
         */
        THIRTY(0.3f), FIFTY(0.5f), SEVENTY(0.7f);

        final float dimAmount;

        TRANSPARENCY(float dimAmount) {
            this.dimAmount = dimAmount;
        }
    }

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog show(Context context, String message, TRANSPARENCY transparency) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        // The title feature must be requested before setContentView, or the window rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            content.addView(text);
        }
        dialog.setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back presses and outside taps do nothing, so only the caller's dismiss closes it.
        dialog.setCancelable(false);
        dialog.getWindow().setDimAmount(transparency.dimAmount);
        dialog.show();
        return dialog;
    }
}
