/*
 * Plain fields for one row's views, filled once, so rebinding a row skips repeated findViewById
 * lookups.
 */
package mobi.quarador.music.standard.subview;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of one history row, kept in the row's tag.
 */
final class RecordViewHolder {
    LinearLayout layout;
    ImageView image;
    ProgressBar progressBar;
    TextView titleText;
    TextView timeText;
}
