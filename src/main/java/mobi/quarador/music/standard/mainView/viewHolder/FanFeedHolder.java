package mobi.quarador.music.standard.mainView.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One row of the fan feed.
 */
public class FanFeedHolder extends RecyclerView.ViewHolder {
    public FanFeedHolder(View itemView) {
        super(itemView);
    }
}
