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

  public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { this.activity.refreshDeepLinkText(); }

  public final void afterTextChanged(Editable editable) {}

  public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
}
