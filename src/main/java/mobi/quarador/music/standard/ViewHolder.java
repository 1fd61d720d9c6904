package mobi.quarador.music.standard;

import android.widget.Button;
import android.widget.TextView;

/**
 * Row views found once at inflation and kept in the row's tag.
 */
final class ViewHolder {
    final PurchaseAdapter outer;
    TextView text;
    Button button;

    ViewHolder(PurchaseAdapter adapter) {
        this.outer = adapter;
    }
}
