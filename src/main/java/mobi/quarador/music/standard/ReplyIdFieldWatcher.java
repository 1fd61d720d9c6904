/*
 * Keeps the activity given at construction and calls its refreshDeepLinkText from onTextChanged,
 * so the preview follows every keystroke, paste or deletion in the field.
 */
package mobi.quarador.music.standard;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Rebuilds the deep link preview on every change to the Reply Id field. The before and after
 * callbacks are left empty.
 */
final class ReplyIdFieldWatcher implements TextWatcher {

  ReplyIdFieldWatcher(final DeepLinkTesterActivity activity) {
    this.activity = activity;
  }

  final DeepLinkTesterActivity activity;

  /**
   * Android calls this after the text has changed, so any read of the field from
   * refreshDeepLinkText sees the new value; start, before and count are ignored.
   */
  public final void onTextChanged(CharSequence text, int start, int before, int count) { this.activity.refreshDeepLinkText(); }

  public final void afterTextChanged(Editable editable) {}

  public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}
}
