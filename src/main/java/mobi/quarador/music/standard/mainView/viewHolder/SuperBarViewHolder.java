/*
 * Controls the "more"/"less" links above a post's top fans and the two message texts. Taps go to
 * the EntryPager: "more" asks it to load further entries and uses the answer to decide whether
 * "more" stays, and "less" trims the list and brings "more" back. The two flags are set
 * independently, and update recomputes both links from them after any change.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.mainView.adapter.EntryPager;

/**
 * The bar above a post's top fans. With more than three fans it offers more of them, a few at a
 * time, and once all are shown, fewer again.
 */
public class SuperBarViewHolder extends RecyclerView.ViewHolder {
    private final TextView moreView;
    private final TextView lessView;
    private final TextView commentsMessageView;
    private final TextView starUsersMessageView;
    /**
     * Whether the pager can still load more fans; starts false.
     */
    private boolean hasMore;
    /**
     * Whether the bar offers more or fewer fans at all; while false, both links are hidden.
     */
    private boolean showMore;

    public SuperBarViewHolder(EntryPager pager, View itemView) {
        super(itemView);
        moreView = (TextView) itemView.findViewById(R.id.tvMoreFans);
        lessView = (TextView) itemView.findViewById(R.id.tvLessFans);
        commentsMessageView = (TextView) itemView.findViewById(R.id.tvCommentsMessage);
        starUsersMessageView = (TextView) itemView.findViewById(R.id.tvStarUsersMessage);
        // loadMoreEntries returns whether further fans remain; false swaps "more" for "less".
        moreView.setOnClickListener(v -> setHasMore(pager.loadMoreEntries()));
        lessView.setOnClickListener(v -> {
            pager.trimEntries();
            // After a trim, further fans can be loaded again.
            setHasMore(true);
        });
    }

    /** Whether more fans than the shown ones can be loaded. */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        update();
    }

    /** Whether the post has more than three fans, so the bar offers more or fewer at all. */
    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
        update();
    }

    public void setCommentsMessage(String message) {
        commentsMessageView.setText(message);
    }

    public void setStarUsersMessage(String message) {
        starUsersMessageView.setText(message);
    }

    private void update() {
        // At most one link shows: showMore true and hasMore true shows "more", showMore true and
        // hasMore false shows "less", and showMore false hides both.
        moreView.setVisibility(showMore && hasMore ? View.VISIBLE : View.GONE);
        lessView.setVisibility(showMore && !hasMore ? View.VISIBLE : View.GONE);
    }
}
