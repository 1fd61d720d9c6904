/*
 * Shows one comment and its replies in a single RecyclerView: row 0 is the comment and row i is
 * replies[i - 1], so every insert or removal notice is shifted by one. onCreate reads the ids,
 * sets up the input and the mention helper, then starts loading the comment and the newest
 * replies. Replies come from getReplies newest first and are reversed to read oldest first.
 * replyOffset drives paging, and endReached stops it after a short page. Sent and deleted replies
 * change the list locally and adjust the reply count on both the comment and the cached post.
 */
package mobi.quarador.music.standard;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.refresh.LoadMoreRecyclerView;

import quarador.android.a810dishapatani.R;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetCommentResponse;
import io.swagger.client.feed.model.FeedGetRepliesResponse;
import io.swagger.client.feed.model.FeedReply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.escapexAPI.ApiCallback;
import mobi.quarador.music.escapexAPI.CommentReplyListener;
import mobi.quarador.music.escapexAPI.CommentReplyTask;
import mobi.quarador.music.escapexAPI.CommentType;
import mobi.quarador.music.escapexAPI.EscapeXApi;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.viewHolder.NotzzCommentViewHolder;
import mobi.quarador.music.standard.model.FeedPostItem;
import mobi.quarador.music.standard.util.AppUtils;
import mobi.quarador.music.standard.util.ArticonSender;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.fan2fan.Fan2FanManager;

/**
 * The reply thread of one comment on an artist post: the comment, then its replies oldest first,
 * 20 at a time (pull down for older ones), and the input that sends a reply through
 * CommentReplyTask. Extras: postId, commentId, commentUserId (the comment's author) and, to start
 * the reply with a mention, mentionUserId and mentionName.
 */
public class CommentReplyActivity extends BaseHeaderActivity {
    /** Replies are read this many at a time. */
    private static final int PAGE_SIZE = 20;

    RelativeLayout mainCoverLayout;
    ProgressBar progressBar;
    SwipeRefreshLayout mSwipeRefreshLayout;
    LoadMoreRecyclerView recyclerView;
    LinearLayout commentEditLayout;
    ImageView boostButton;
    TextView myStarCountView;
    ImageView articonButton;
    EditText editText;
    ImageView sendButton;
    ConstraintLayout commentLayout;

    /**
     * Taken from the intent extras; 0 when an extra is missing.
     */
    long postId;
    long commentId;
    long commentUserId;
    /** The comment answered; null until it has loaded. */
    FeedComment comment;
    /** Oldest first. */
    final List<FeedReply> replies = new ArrayList<>();
    final ReplyAdapter adapter = new ReplyAdapter();
    /** How many replies, newest first, have been read. */
    int replyOffset;
    /**
     * Starts true so that no older page is requested before the first page has arrived.
     */
    boolean endReached = true;
    /**
     * Blocks a second older-page request while one is still running.
     */
    boolean isLoadingMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notzz_comment_list);
        ButterKnife.bind(this);
        setPageTitle(R.string.comment_reply);

        postId = getIntent().getLongExtra("postId", 0);
        commentId = getIntent().getLongExtra("commentId", 0);
        commentUserId = getIntent().getLongExtra("commentUserId", 0);

        // Stickers are not offered here: the send button stays.
        articonButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(v -> sendReply());
        editText.setHint(R.string.comment_hint);
        showMyStars();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Older replies sit above the top of the list, so pulling down loads them.
        mSwipeRefreshLayout.setOnRefreshListener(this::loadOlderReplies);

        Fan2FanManager.getInstance().attach(editText, this);
        long mentionUserId = getIntent().getLongExtra("mentionUserId", 0);
        String mentionName = getIntent().getStringExtra("mentionName");
        // A mention is inserted only when both an id above 0 and a non-empty name are given.
        if (mentionUserId > 0 && !TextUtils.isEmpty(mentionName)) {
            Fan2FanManager.getInstance().insertMention(mentionUserId, mentionName, editText);
        }

        // Until comment arrives, row 0 is laid out but invisible.
        loadComment();
        loadReplies();
    }

    /** The superstars the user has given the post, beside the input. */
    private void showMyStars() {
        FeedPostItem post = SysApplication.getInstance().getPost(postId);
        // Falls back to 0 when the post is not cached or has no me entry; e.g. 3 boosts show the
        // superstar icon, 0 shows notzz_unlike.
        int boosted = post != null && post.getMe() != null ? post.getMe().getBoosted() : 0;
        myStarCountView.setText(AppUtils.formatCount(boosted, false));
        boostButton.setImageResource(boosted > 0 ? R.drawable.superstar_boost : R.drawable.notzz_unlike);
    }

    private void loadComment() {
        ApiCenter.getInstance().getFeedApi().getComment(postId, commentId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                comment = ((FeedGetCommentResponse) result).getData();
                // Only row 0 is redrawn; the reply rows are not touched.
                adapter.notifyItemChanged(0);
            }

            @Override
            public void onFailure(Object result) {
                Log.e("CommentReplyActivity", "loadComment: " + result);
            }
        });
    }

    /** The newest page of replies. */
    private void loadReplies() {
        progressBar.setVisibility(View.VISIBLE);
        ApiCenter.getInstance().getReplies(postId, commentId, 0, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                progressBar.setVisibility(View.GONE);
                List<FeedReply> data = ((FeedGetRepliesResponse) result).getData();
                // The list is replaced, not appended, so this also serves as a full reload.
                replies.clear();
                replies.addAll(data);
                // A newest-first page becomes oldest first, with the newest reply last.
                Collections.reverse(replies);
                // Counted from the newest reply, so the next request skips this many.
                replyOffset = data.size();
                // A full page means older replies may remain.
                endReached = data.size() < PAGE_SIZE;
                adapter.notifyDataSetChanged();
                // The last row is the newest reply, so the list opens at the bottom.
                recyclerView.scrollToItem(adapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(Object result) {
                progressBar.setVisibility(View.GONE);
                Log.e("CommentReplyActivity", "loadReplies: " + result);
            }
        });
    }

    /** The next page of older replies, put above the ones shown. */
    void loadOlderReplies() {
        if (endReached || isLoadingMore) {
            // The swipe gesture has already started the spinner, so it must be stopped even when
            // nothing is requested.
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        isLoadingMore = true;
        ApiCenter.getInstance().getReplies(postId, commentId, replyOffset, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                isLoadingMore = false;
                mSwipeRefreshLayout.setRefreshing(false);
                List<FeedReply> data = ((FeedGetRepliesResponse) result).getData();
                // Grows by the whole page, duplicates included, to follow the server's position:
                // e.g. offset 20 and a page of 20 give 40.
                replyOffset += data.size();
                endReached = data.size() < PAGE_SIZE;
                List<FeedReply> older = new ArrayList<>();
                for (FeedReply reply : data) {
                    // Replies sent from this screen shift the server's newest-first order, so a
                    // page can repeat rows already shown; these are skipped by id.
                    if (indexOf(reply.getReplyId()) < 0) {
                        // Adding at the front turns the newest-first page into oldest first.
                        older.add(0, reply);
                    }
                }
                replies.addAll(0, older);
                // Row 0 is the comment.
                adapter.notifyItemRangeInserted(1, older.size());
            }

            @Override
            public void onFailure(Object result) {
                isLoadingMore = false;
                mSwipeRefreshLayout.setRefreshing(false);
                Log.e("CommentReplyActivity", "loadOlderReplies: " + result);
            }
        });
    }

    /**
     * A linear scan by reply id that returns -1 when the id is absent.
     */
    private int indexOf(long replyId) {
        for (int i = 0; i < replies.size(); i++) {
            if (replies.get(i).getReplyId() == replyId) {
                return i;
            }
        }
        return -1;
    }

    /** Sends the input as a reply; an empty input, or the reply just sent again, is not sent. */
    void sendReply() {
        // Trimmed, so input of only spaces counts as empty.
        final String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)
                || !ArticonSender.getInstance().checkSend(text, this, editText, articonButton, sendButton)) {
            return;
        }
        // The task gets the plain text as its input and this mention-encoded text as its execute
        // argument.
        String posted = Fan2FanManager.getInstance().encodeMentions(text).toString();
        new CommentReplyTask(postId, commentId, commentUserId, CommentType.Message, text, new CommentReplyListener() {
            @Override
            public void onSuccess(FeedReply reply) {
                // Only a successful send is reported to ArticonSender.
                ArticonSender.getInstance().onSent(text);
                replies.add(reply);
                // The new reply's row equals the new list size, because row 0 is the comment: e.g.
                // 5 replies after adding means row 5.
                adapter.notifyItemInserted(replies.size());
                recyclerView.scrollToItem(adapter.getItemCount() - 1);
                countReply(1);
            }

            @Override
            public void onFailure(String message) {
                Log.e("CommentReplyActivity", "sendReply: " + message);
            }

            @Override
            public void onBlocked() {
                DialogUtil.showMessage(CommentReplyActivity.this, getString(R.string.feed_block_notify),
                        getString(R.string.ok), null);
            }
        }).execute(posted);
        // Cleared at once, before the task answers; on failure the text is not put back.
        editText.setText("");
        Fan2FanManager.getInstance().reset();
    }

    /** The comment's reply count, here and in the post's comments the comment screen shows. */
    private void countReply(int change) {
        // Before loadComment succeeds, only the cached post's copy is updated.
        if (comment != null) {
            comment.setReplyCount(comment.getReplyCount() + change);
            adapter.notifyItemChanged(0);
        }
        FeedPostItem post = SysApplication.getInstance().getPost(postId);
        if (post != null) {
            // Every cached comment with this id is updated.
            for (FeedComment loaded : post.loadedComments) {
                if (loaded.getCommentId() == commentId) {
                    loaded.setReplyCount(loaded.getReplyCount() + change);
                }
            }
        }
    }

    /** Deletes one of the user's replies (any, for the artist) on the server and from the list. */
    void deleteReply(FeedReply reply) {
        // The request and the local removal do not wait for each other: the row goes at once,
        // whatever the server answers.
        Map<String, String> params = new HashMap<>();
        params.put("replyId", String.valueOf(reply.getReplyId()));
        EscapeXApi.deleteReply(params, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(Object result) {
                Log.e("CommentReplyActivity", "deleteReply: " + result);
            }
        });
        int index = replies.indexOf(reply);
        replies.remove(index);
        // The row index is the list index + 1, because row 0 is the comment.
        adapter.notifyItemRemoved(index + 1);
        countReply(-1);
    }

    /** Row 0 is the comment, then the replies. */
    final class ReplyAdapter extends RecyclerView.Adapter<NotzzCommentViewHolder> {
        @Override
        public int getItemCount() {
            return 1 + replies.size();
        }

        @Override
        public NotzzCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NotzzCommentViewHolder(this, LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notzz_comment_item, parent, false));
        }

        @Override
        public void onBindViewHolder(NotzzCommentViewHolder holder, int position) {
            // Holders are reused between the comment row and reply rows, so every bind first
            // resets the reply button, count, delete and block controls.
            holder.setTranslateLabel(null);
            holder.replyButton.setVisibility(View.GONE);
            holder.setReplyCount(0, null);
            holder.deleteLayout.setOnClickListener(null);
            holder.blockLayout.setVisibility(View.GONE);
            // INVISIBLE keeps row 0's space while the comment loads, so the replies do not jump
            // when it appears.
            holder.itemView.setVisibility(position == 0 && comment == null ? View.INVISIBLE : View.VISIBLE);
            if (position == 0) {
                if (comment != null) {
                    holder.bindComment(comment, editText);
                }
                return;
            }
            FeedReply reply = replies.get(position - 1);
            holder.bindReply(reply, editText);
            // Compares the author's id with SysApplication.userId; a reply without an author is
            // never counted as the user's.
            boolean mine = reply.getAuthor() != null && reply.getAuthor().getUserId() == SysApplication.userId;
            // Deletion is offered for the user's own replies, or for any reply to an admin, and
            // only when the reply id is above 0.
            if ((mine || SysApplication.getInstance().isAdmin()) && reply.getReplyId() > 0) {
                holder.deleteLayout.setOnClickListener(v -> deleteReply(reply));
            }
        }
    }
}
