/*
 * Lists the comments shown in the comment tutorial and draws the tutorial boost panel on one
 * highlighted row. refreshItems builds items from the post. filterNew and positionOf let the
 * caller add comments without duplicates and find a row by comment id. highlightPosition picks the
 * row that onBindViewHolder hands to BoostManager's tutorial panel. A successful boost on that
 * panel adds to the author's count, clears highlightPosition, redraws every row and posts a
 * BoostCountEvent on EventBus with the new count.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedMessageContext;
import io.swagger.client.feed.model.FeedStarUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.TutorialCommentActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.BoostCountEvent;
import mobi.quarador.music.standard.mainView.viewHolder.NotzzCommentViewHolder;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.model.FeedPostItem;
import mobi.quarador.music.standard.util.AppUtils;
import mobi.quarador.music.standard.util.BoostManager;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

import org.greenrobot.eventbus.EventBus;

/**
 * The comment tutorial's list (the tutorial copy of CommentAdapter): the post's loaded comments,
 * then the comments of its boost records. The highlighted row carries the tutorial boost panel,
 * whose only live button gives one superstar.
 */
public final class TutorialCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final TutorialCommentActivity activity;
    public final FeedPostItem post;
    /** The rows, top to bottom. */
    public final List<FeedComment> items = new ArrayList<>();
    /** The row showing the tutorial boost panel; -1 for none. */
    public int highlightPosition = -1;

    /**
     * The rows stay empty until refreshItems is called.
     */
    public TutorialCommentAdapter(TutorialCommentActivity activity, FeedPostItem post) {
        this.activity = activity;
        this.post = post;
    }

    /**
     * A stand-in comment ("⭐️", comment id 0) for a boost record that has none; like
     * CommentAdapter's, such rows offer no reply, delete or block.
     */
    public static FeedComment createBoostComment(long postId, long userId, String displayName, String portraitUrl) {
        return CommentAdapter.createSuperFanComment(postId, userId, displayName, portraitUrl, false);
    }

    /** Rebuilds the rows from the post: its loaded comments, then its boost records' comments. */
    public void refreshItems() {
        items.clear();
        // Loaded comments come first, in their own order; boost records' comments follow, in
        // record order.
        items.addAll(post.loadedComments);
        for (BoostRecord record : post.getBoostRecords()) {
            // contains relies on FeedComment's equals, so a record whose comment is already loaded
            // adds no second row, and a record with no comment adds none.
            if (record.comment != null && !items.contains(record.comment)) {
                items.add(record.comment);
            }
        }
        notifyDataSetChanged();
    }

    /** The row of the comment with this id; -1 when it is not shown. */
    public int positionOf(long commentId) {
        for (int i = 0; i < items.size(); i++) {
            // Ids are boxed: a null id never matches, and a non-null one is unboxed and compared
            // by value.
            Long id = items.get(i).getCommentId();
            if (id != null && id == commentId) {
                return i;
            }
        }
        return -1;
    }

    /** The comments not yet shown, by id, in their order. */
    public List<FeedComment> filterNew(List<FeedComment> comments) {
        // The set is seeded with every shown id and then grows as comments are taken, so
        // duplicates within the new list are dropped too. Shown ids {1, 2} and input [2, 3, 3]
        // give [3].
        Set<Long> shown = new HashSet<>();
        for (FeedComment item : items) {
            shown.add(item.getCommentId());
        }
        List<FeedComment> added = new ArrayList<>();
        for (FeedComment comment : comments) {
            if (shown.add(comment.getCommentId())) {
                added.add(comment);
            }
        }
        return added;
    }

    /** The screen is back: the highlighted row is drawn again, so its panel shows again. */
    public void resume() {
        // The range check skips an index left over after items shrank.
        if (highlightPosition >= 0 && highlightPosition < items.size()) {
            notifyItemChanged(highlightPosition);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder and layout.
        return new NotzzCommentViewHolder(this,
                LayoutInflater.from(parent.getContext()).inflate(R.layout.notzz_comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotzzCommentViewHolder commentHolder = (NotzzCommentViewHolder) holder;
        FeedComment comment = items.get(position);
        commentHolder.bindComment(comment, activity.editText);
        if (position == highlightPosition) {
            showTutorialBoost(commentHolder, comment);
        } else {
            commentHolder.superStarOptionLayout.setVisibility(View.GONE);
            commentHolder.commentLayout.setBackground(null);
        }
    }

    private void showTutorialBoost(NotzzCommentViewHolder holder, FeedComment comment) {
        FeedStarUser author = comment.getAuthor();
        // A new record is built from the comment's author on every bind and tied to this post and
        // comment.
        BoostRecord record = AppUtils.toBoostRecord(author);
        record.postId = post.getPostId();
        record.commentId = comment.getCommentId();
        record.comment = comment;
        // No bounce: the bounce restarts itself at each end and never lets the main looper idle.
        BoostManager.getInstance().showTutorialBoost(activity, record, holder.superStarOptionLayout,
                holder.commentLayout, 0, 1, new BoostListener() {
                    @Override
                    public void onStatusChanged(BoostStatus status, HashMap<String, Object> params) {
                    }

                    @Override
                    public void onBoostSuccess(int added) {
                        // The tutorial ends with the first superstar: the panel closes and the
                        // header shows the new count.
                        record.boostCount += added;
                        // The author keeps the new count after this record, which is rebuilt on
                        // each bind, is dropped.
                        author.setBoosted(record.boostCount);
                        highlightPosition = -1;
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new BoostCountEvent(record.postId, record.userId, record.boostCount));
                    }
                }, false);
    }
}
