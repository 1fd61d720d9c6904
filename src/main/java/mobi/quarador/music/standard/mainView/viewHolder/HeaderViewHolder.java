/*
 * Holds the first row of a post's comment list: the post's text, a time relative to now, and a
 * hint about earlier comments. The adapter sets messageView directly and calls refresh before
 * rebinding, so a recycled row never shows the last post's text.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.util.HtmlUtils;

/**
 * The first row of a post's comments: the post's text and time, and the hint that earlier
 * comments can be pulled in.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView messageView;
    private final TextView timeView;
    private final View earlierView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        messageView = (TextView) itemView.findViewById(R.id.tvHeaderMessage);
        timeView = (TextView) itemView.findViewById(R.id.tvHeaderTime);
        earlierView = itemView.findViewById(R.id.tvEarlierComments);
    }

    /** Shows the hint that pulling down loads earlier comments. */
    public void setEarlierCommentsVisible(boolean visible) {
        earlierView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Clears the texts of an earlier binding. */
    public void refresh() {
        // A recycled header would otherwise keep the previous post's text until the new one is
        // set.
        messageView.setText("");
        timeView.setText("");
    }

    public void setTimestamp(long millis) {
        // The time is relative to the clock at bind time and is not updated while the row stays on
        // screen; the comment rows pass true as the last argument where this passes false.
        timeView.setText(HtmlUtils.formatTime(System.currentTimeMillis(), millis, false));
    }
}
