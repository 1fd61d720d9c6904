/*
 * Caches a row's title and price button so recycled adapter rows skip lookups.
 */
package mobi.quarador.music.standard;

import android.widget.Button;
import android.widget.TextView;

final class ViewHolder {
    TextView text;
    Button button;
}
