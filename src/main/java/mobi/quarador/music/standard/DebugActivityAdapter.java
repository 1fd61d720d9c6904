/*
 * Backs a debug list with SimpleAdapter, using the platform's two-line row layout for every entry.
 */
package mobi.quarador.music.standard;

import android.app.Activity;
import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * DebugActivity's rows: two-line list items, each key of from shown in the view of to at the same
 * index (TITLE in text1, SUBTITLE in text2). The rows are inflated from the activity.
 */
public class DebugActivityAdapter extends SimpleAdapter {

    public DebugActivityAdapter(Context context, Activity activity, List<? extends Map<String, ?>> data,
                                String[] from, int[] to) {
        // SimpleAdapter keeps data by reference, so later changes to the list show only after
        // notifyDataSetChanged.
        super(activity, data, android.R.layout.simple_list_item_2, from, to);
    }
}
