/*
 * Lists the step names passed to BoostListener.onStatusChanged; for some steps the listener gets
 * extra values in its map, as noted on those constants.
 */
package mobi.quarador.music.standard.util.listener;

/**
 * The steps of a boost that a BoostListener hears before the boost itself succeeds.
 */
public enum BoostStatus {
    /** An option was tapped; its tracking properties come along. */
    onClick,
    onCallApiStart,
    onCancel,
    /** With "isNoCredit" in the map when the stars did not cover it. */
    onFail,
    onIAPSuccess,
    /** A hold on the one-star option was released; its tracking properties come along. */
    onReleaseLongPress,
    onShowNoCreditDialog,
    onShowConfirmDialog,
    /** The buy button of the no-credit dialog was tapped. */
    onClickNoCreditDialogYesButton
}
