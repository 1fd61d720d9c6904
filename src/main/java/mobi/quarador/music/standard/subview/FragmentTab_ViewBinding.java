/*
 * Connects FragmentTab's listView and noRecord fields to views in an inflated layout, and clears
 * them again on unbind.
 */
package mobi.quarador.music.standard.subview;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import quarador.android.a810dishapatani.R;

public class FragmentTab_ViewBinding implements Unbinder {
  private FragmentTab target;

  public FragmentTab_ViewBinding(FragmentTab target, View source) {
    // Kept so unbind can later release the target's views.
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.history_fragment_listview, "field 'listView'", ListView.class);
    target.noRecord = Utils.findRequiredViewAsType(source, R.id.no_record, "field 'noRecord'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentTab target = this.target;
    // Clearing the target first makes a second unbind do nothing.
    this.target = null;
    if (target != null) {
      target.listView = null;
      target.noRecord = null;
    }
  }

}
