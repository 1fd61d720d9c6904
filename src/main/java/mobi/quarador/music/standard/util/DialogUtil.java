/*
 * Builds and shows platform AlertDialogs and routes their buttons to callback interfaces:
 * BlockCallback gets onConfirm or onCancel, BoostDialogListener gets onButtonClick or onCancel,
 * and the one-button forms take a click listener or a Runnable. Every method calls show() itself,
 * so callers get no dialog handle back and each call opens a new dialog. The context must be able
 * to host a dialog. showReportDialog and showApiError are built on the generic two-button and
 * one-button forms.
 */
package mobi.quarador.music.standard.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import io.swagger.client.ApiException;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

/**
 * The app's small dialogs.
 */
public final class DialogUtil {
    private DialogUtil() {
    }

    /**
     * A dialog with an optional title (null for none), a message and two buttons; the callback
     * hears which was pressed.
     */
    public static void showConfirmDialog(Context context, String title, String message, String cancelText,
                                         String confirmText, BlockCallback callback) {
        // Only the two buttons call back here. No cancel listener is set, so closing the dialog
        // with back or by touching outside calls neither callback method.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(cancelText, (dialog, which) -> callback.onCancel())
                .setPositiveButton(confirmText, (dialog, which) -> callback.onConfirm())
                .show();
    }

    /**
     * Asks whether to report the post. A report is tracked as event with property, and thanked
     * for; nothing is tracked when the user cancels.
     */
    public static void showReportDialog(Activity activity, String event, Property property) {
        // The dialog has no title, and its message and both button labels come from string
        // resources of the activity.
        showConfirmDialog(activity, null, activity.getString(R.string.ReportPostConfirm),
                activity.getString(R.string.cancel), activity.getString(R.string.ReportPostAction),
                new BlockCallback() {
                    @Override
                    public void onConfirm() {
                        // Tracking happens only here, before the thank-you toast is shown.
                        SysApplication.getInstance().tracker.track(event, property);
                        ToastUtil.makeText(activity, R.string.ReportPostThanks, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * A dialog with an optional title (null for none), a message, its button and Cancel; the
     * listener hears the button, or a cancel (Cancel or back).
     */
    public static void showDialog(Context context, String title, String message, String button,
                                  BoostDialogListener listener) {
        // Pressing Cancel dismisses the dialog rather than cancelling it, so listener.onCancel
        // runs once, from the button. Only back or an outside touch reaches it through the cancel
        // listener.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> listener.onCancel())
                .setPositiveButton(button, (dialog, which) -> listener.onButtonClick())
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }

    public static void showDialog(Context context, String message, String button, BoostDialogListener listener) {
        // Passes a null title, so this form shows no title.
        showDialog(context, null, message, button, listener);
    }

    /**
     * Like showDialog, with the action text under the message and the button in color (the
     * tutorial's colors).
     */
    public static void showColoredDialog(Context context, String message, String action, String button, int color,
                                         BoostDialogListener listener) {
        // The message and the action are joined by a blank line, so "Boost?" and "Tap" become
        // "Boost?\n\nTap".
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message + "\n\n" + action)
                .setNegativeButton(context.getString(R.string.cancel), (d, which) -> listener.onCancel())
                .setPositiveButton(button, (d, which) -> listener.onButtonClick())
                .setOnCancelListener(d -> listener.onCancel())
                .show();
        // getButton returns the button only once the dialog is shown, which is why the color is
        // set after show() in the builder chain.
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(color);
    }

    /** A message with one button; listener (may be null) hears the button. */
    public static void showMessage(Context context, String message, String button,
                                   DialogInterface.OnClickListener listener) {
        // A null listener still closes the dialog, because AlertDialog dismisses itself on a
        // button click.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .show();
    }

    /**
     * A message with an optional title (null for none) and one button, which runs onButton; a
     * dialog that is not cancelable stays until the button is pressed.
     */
    public static void showDialog(Context context, String title, String message, String button, boolean cancelable,
                                  Runnable onButton) {
        // With cancelable false, back and outside touches do nothing, so the button is the only
        // way out. onButton runs on every press and must not be null.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(button, (dialog, which) -> onButton.run())
                .show();
    }

    /** The error of an API call: the server's text, else the exception's message. */
    public static void showApiError(Context context, ApiException error) {
        // isEmpty treats both a null and an empty body as missing, and the exception's message is
        // used in both cases.
        String message = TextUtils.isEmpty(error.getResponseBody()) ? error.getMessage() : error.getResponseBody();
        showMessage(context, message, context.getString(R.string.ok), null);
    }

    /**
     * Asks why a user is blocked: the first reason (spam) is the confirm button, the second
     * (abusive) the other one. Back closes it without an answer.
     */
    public static void showBlockDialog(Activity activity, String message, String spamLabel, String abusiveLabel,
                                       BlockCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(spamLabel, (dialog, which) -> callback.onConfirm())
                .setNegativeButton(abusiveLabel, (dialog, which) -> callback.onCancel())
                .show();
    }
}
