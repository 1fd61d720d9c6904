/*
 * Backs a RecyclerView for one feed post: row 0 is the post header, then the visible comments,
 * then an optional super bar row, then the boost entries. Entries are held in reverse rank order,
 * so rank 1 sits in the last row. reloadComments builds the entries first and records their
 * comment ids in hiddenCommentIds, so the comment rows built after them leave out any comment
 * already shown as a top entry. Binding wires each comment or entry row to reply, translate,
 * delete, block and boost actions, and the boost callbacks feed back into loadEntryRange,
 * refreshEntries or reloadComments to reorder rows. selectedPosition names the row whose boost
 * menu stays open across rebinds, and loadMoreEntries and trimEntries shift it as entry rows are
 * inserted or removed.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedMessageContext;
import io.swagger.client.feed.model.FeedStarUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.escapexAPI.ApiCallback;
import mobi.quarador.music.escapexAPI.EscapeXApi;
import mobi.quarador.music.standard.CommentActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.EventMessage;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.mainView.viewHolder.HeaderViewHolder;
import mobi.quarador.music.standard.mainView.viewHolder.NotzzCommentViewHolder;
import mobi.quarador.music.standard.mainView.viewHolder.SuperBarViewHolder;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.model.FeedPostItem;
import mobi.quarador.music.standard.util.AppUtils;
import mobi.quarador.music.standard.util.BlockCallback;
import mobi.quarador.music.standard.util.BoostController;
import mobi.quarador.music.standard.util.BoostManager;
import mobi.quarador.music.standard.util.CommentNavigator;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.TranslationCallback;
import mobi.quarador.music.standard.util.TranslationUtil;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.extendobject.ExtraMap;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.Fan2FanManager;
import mobi.quarador.music.standard.util.fan2fan.usertagging.UserTaggingLocal;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

import org.greenrobot.eventbus.EventBus;

/**
 * The RecyclerView shows the post header, its comments and the top three boost entries.
 * Each call to loadMoreEntries adds up to three more entries from the post.
 */
public final class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EntryPager {
    /**
     * Entry rows use the same layout and holder class as comment rows; getItemViewType tells them
     * apart only by position.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_COMMENT_CELL = 1;
    private static final int VIEW_TYPE_SUPER_BAR = 2;
    private static final int VIEW_TYPE_ENTRIES = 3;

    public CommentActivity activity;
    public FeedPostItem post;
    public List<FeedComment> comments = new ArrayList<>();
    public List<BoostRecord> entries = new ArrayList<>();
    /**
     * Comment ids currently shown as top boost entries; filterHiddenComments drops these from the
     * comment rows so one comment is not drawn twice.
     */
    public Set<Long> hiddenCommentIds = new HashSet<>();
    public RecyclerView recyclerView;
    public NotzzCommentViewHolder commentHolder;
    /**
     * Adapter position of the row whose boost menu is open, or -1 for none; binding that row
     * reopens the menu, because holders are recycled.
     */
    public int selectedPosition = -1;
    /**
     * Set true once the post has any boost record and never reset in this class; it adds the super
     * bar row between comments and entries, which shifts every entry position by one.
     */
    public boolean hasSuperFanBar;
    /**
     * True when the post has more than three boost records; passed to the super bar as its
     * show-more flag.
     */
    private boolean hasMoreEntries;
    /**
     * Option and comment views of the row whose boost menu was last opened, compared by identity
     * in showBoostMenu and switchSelection.
     */
    private View selectedOptionLayout, selectedCommentLayout;
    /**
     * Read once when the adapter is created; comments by these users get no reply button and no
     * thread click.
     */
    private Set<Long> hiddenUserIds = SysApplication.getInstance().getBlockedUserIds();
    private TranslationUtil translationUtil;

    /**
     * With a null post, every list stays empty and no rows but the header are drawn; user tagging
     * is refreshed in either case.
     */
    public CommentAdapter(CommentActivity activity, FeedPostItem post) {
        this.activity = activity;

        if (post != null) {
            this.post = post;
            reloadComments();
        }
        refreshUserTagging();

        //获取翻译进程
        translationUtil = SysApplication.getInstance().getTranslationUtil();
    }

    /**
     * 切换到指定的消息菜单
     */
    private void switchSelection(View optionLayout, View commentLayout) {
        // Acts only when a different row is selected: the open menu is closed and the previously
        // selected views get their tutorial back before the new views are stored. A repeat call
        // with the same views does nothing.
        if (this.selectedOptionLayout != optionLayout || this.selectedCommentLayout != commentLayout) {
            BoostController.dismiss();
            BoostController.showTutorial(selectedOptionLayout, selectedCommentLayout);
            selectedOptionLayout = optionLayout;
            selectedCommentLayout = commentLayout;
        }
    }

    /**
     * Builds a list with the top three boost entries.
     */
    public final List<BoostRecord> buildTopEntries(FeedPostItem post) {
        List<BoostRecord> topEntries = new ArrayList<>();
        if (post == null) {
            return topEntries;
        }
        // Besides returning the entries, this sets hasSuperFanBar and hasMoreEntries and, through
        // collectEntries with start 1, adds to hiddenCommentIds; callers that filter comments must
        // call it first.
        List<BoostRecord> entries = post.getBoostRecords();
        if (entries != null && entries.size() > 0) {
            hasSuperFanBar = true;
            // Example: 5 records set hasMoreEntries and return records 1 to 3, ordered as ranks 3,
            // 2, 1.
            hasMoreEntries = entries.size() > 3;
            topEntries.addAll(collectEntries(1, entries));
        }
        return topEntries;
    }

    /**
     * Builds a placeholder comment for a boost record that has none of its own. Comment id 0 marks
     * it: such rows get no reply button, no delete or block actions, and reportComment skips them.
     * The message is a single star.
     */
    public static FeedComment createSuperFanComment(long postId, long userId, String displayName, String portraitUrl, boolean superFan) {
        return new FeedComment()
                .postId(postId)
                .commentId(0L)
                .context(new FeedMessageContext().message("⭐️"))
                .author(new FeedStarUser()
                        .userId(userId)
                        .displayName(displayName)
                        .portraitUrl(portraitUrl)
                        .superFan(superFan));
    }

    /**
     * 汇总收藏列表
     *
     * @param startIndex 排名起始位置, 第x个
     * @param entries    当前可见收藏列表
     * @return 返回前3个收藏项（倒序）
     */
    private List<BoostRecord> collectEntries(int startIndex, List<BoostRecord> entries) {
        List<BoostRecord> list = new ArrayList<>();
        if (entries == null) {
            return list;
        }
        // 返回前3个消息收藏
        int max = Math.min(entries.size(), 3);
        // Each entry is inserted at index 0, reversing the order: input ranks 1, 2, 3 come back as
        // 3, 2, 1, which matches the rows, where rank 1 is drawn last.
        for (int i = 0; i < max; i++) {
            BoostRecord entry = entries.get(i);
            // 如果不存在消息，则使用消息收藏记录构造消息
            FeedComment comment = entry.comment;
            if (comment == null) {
                // The created comment is stored on the record, so later calls and loadEntryRange
                // reuse it rather than building another.
                comment = createSuperFanComment(entry.postId, entry.userId, entry.getDisplayName(), entry.getAvatarUrl(), entry.badgeType == BoostRecord.BADGE_SUPER_FAN);
                entry.comment = comment;
            } else {
                // 更新用户信息
                FeedStarUser author = comment.getAuthor();
                if (author != null) {
                    // When a comment exists, its author wins: the record's name, portrait and
                    // badge are overwritten from it, and a null super-fan flag counts as no badge.
                    entry.displayName = author.getDisplayName();
                    entry.portraitUrl = author.getPortraitUrl();
                    entry.badgeType = Boolean.TRUE.equals(author.getSuperFan()) ? BoostRecord.BADGE_SUPER_FAN : BoostRecord.BADGE_NONE;
                }
            }
            // Only a batch starting at rank 1 is registered as hidden; batches added later by
            // loadMoreEntries start higher, so their comments also stay in the comment rows.
            if (startIndex == 1) {
                //添加到隐藏评论列表中
                hiddenCommentIds.add(comment.getCommentId());
            }
            list.add(0, entry);
        }
        return list;
    }

    /**
     * 返回可见评论列表
     */
    public final List<FeedComment> getVisibleComments(FeedPostItem post) {
        List<FeedComment> allComments = new ArrayList<>();
        if (post == null) {
            return allComments;
        }
        allComments.addAll(filterHiddenComments(post.loadedComments));
        return allComments;
    }

    public final List<FeedComment> filterHiddenComments(List<FeedComment> comments) {
        // Returns a new list and leaves the input as it is; a null input gives an empty list.
        List<FeedComment> list = new ArrayList<>();
        if (comments == null) {
            return list;
        }
        for (FeedComment comment : comments) {
            // hiddenCommentIds是否存在当前评论ID
            if (!hiddenCommentIds.contains(comment.getCommentId())) {
                list.add(comment);
            }
        }
        return list;
    }

    /**
     * 用户@提及功能，管理消息+收藏列表
     */
    public final void refreshUserTagging() {
        // Pushes the current comment and entry lists to the user-tagging store; it runs after
        // every full rebuild of both lists.
        UserTaggingLocal.INSTANCE.updateData(this.comments, this.entries);
    }

    /**
     * 重新加载评论列表
     */
    public final void reloadComments() {
        // Order matters: hiddenCommentIds is cleared, then refilled by buildTopEntries, and only
        // then are the comments filtered against it. Filtering first would show top-entry comments
        // both as entries and as comment rows.
        hiddenCommentIds.clear();
        entries.clear();
        entries.addAll(buildTopEntries(post));
        comments.clear();
        comments.addAll(getVisibleComments(post));
        refreshUserTagging();
        notifyDataSetChanged();
    }

    final void refreshEntries() {
        // Rebuilds only the top three entries and redraws; hiddenCommentIds gains the new entries'
        // ids, but the comment list is not filtered again, so the comment rows stay as they are.
        entries.clear();
        entries.addAll(buildTopEntries(post));
        notifyDataSetChanged();
    }

    /**
     * Creates the missing comments for a range of boost records and refreshes the entries.
     * @param startRank the starting rank
     * @param endRank the end rank, which is the old rank
     */
    public final void loadEntryRange(int startRank, int endRank) {
        List<BoostRecord> postEntries = post.getBoostRecords();
        // Ranks count from 1; rank r is the post's record r - 1, and endRank is clamped to the
        // last one. The records list must not be null here.
        int maxRank = postEntries.size();
        if (endRank > maxRank) {
            endRank = maxRank;
        }
        // Example: with 4 records, loadEntryRange(2, 6) clamps endRank to 4 and visits records 1
        // to 3; a startRank above endRank visits none.
        for (int rank = Math.max(startRank, 1); rank <= endRank; rank++) {
            BoostRecord entry = postEntries.get(rank - 1);
            if (entry.comment == null) {
                entry.comment = createSuperFanComment(entry.postId, entry.userId, entry.getDisplayName(), entry.getAvatarUrl(), entry.badgeType == BoostRecord.BADGE_SUPER_FAN);
            }
        }
        // An endRank inside the loaded entries only needs the entries put back in rank order (rank
        // 1 last) and a redraw. Otherwise the top three are rebuilt from the post's records.
        if (endRank > 0 && endRank <= entries.size()) {
            // Ascending boostCount puts the largest count last, where rank 1 is drawn;
            // Collections.sort is stable, so ties keep their current order.
            Collections.sort(entries, (a, b) -> Integer.compare(a.boostCount, b.boostCount));
            notifyDataSetChanged();
        } else {
            refreshEntries();
        }
    }

    /**
     * 移除指定的评论 ，刷新UI 和收藏列表
     */
    final void removeComment(FeedComment comment) {
        // commentId stays -1 when the comment is not among the comment rows, so the removal loop
        // below matches nothing there; the post's lists, counts and entries are still updated.
        Long commentId = -1L;
        int cRow = -1, eRow = -1;
        // 移除评论
        for (int j = 0; j < comments.size(); j++) {
            if (comment.getCommentId().equals(comments.get(j).getCommentId())) {
                commentId = comment.getCommentId();
                cRow = j;
                break;
            }
        }
        // Removes the row found by the loop above.
        for (int j = 0; j < comments.size(); j++) {
            if (commentId.equals(comments.get(j).getCommentId())) {
                comments.remove(j);
                break;
            }
        }
        List<FeedComment> feedComments = post.getTopComments();
        // Each of these loops breaks right after removing, which avoids the
        // ConcurrentModificationException a for-each loop throws on its next step once the list
        // has changed.
        for (FeedComment c : feedComments) {
            if (c.getCommentId().equals(comment.getCommentId())) {
                post.getTopComments().remove(c);
                break;
            }
        }
        List<FeedComment> fcs = post.loadedComments;
        for (FeedComment c : fcs) {
            if (c.getCommentId().equals(comment.getCommentId())) {
                post.loadedComments.remove(c);
                break;
            }
        }
        // Updates the comment count.
        post.setCommentCount(post.getCommentCount() - 1);
        post.setEngagementCount(post.getEngagementCount() - 1);

        // Posts a notifyDataSetChanged event on the default EventBus for its subscribers.
        EventBus.getDefault().post(new EventMessage(EventType.notifyDataSetChanged));

        // Replaces the entry with the default super fan bar comment.先移除评论，转换为收藏列表项
        for (int j = 0; j < entries.size(); j++) {
            // Entries built by collectEntries always carry a comment, so no null check is made
            // here; eRow records the row for the redraw below.
            FeedComment c = entries.get(j).comment;
            if (comment.getCommentId().equals(c.getCommentId())) {
                entries.get(j).commentId = 0L;
                c.setCommentId(0L);
                c.getContext().setMessage("⭐️");
                eRow = j;
                break;
            }
        }
        // The same change on the post's own records, where comment can still be null for ranks
        // that were never built.
        for (int j = 0; j < post.getBoostRecords().size(); j++) {
            FeedComment c = post.getBoostRecords().get(j).comment;
            if (c != null && comment.getCommentId().equals(c.getCommentId())) {
                post.getBoostRecords().get(j).commentId = 0L;
                c.setCommentId(0L);
                c.getContext().setMessage("⭐️");
                break;
            }
        }
        // The record returned by activity.getMySuperstar() is also reset if it points at the
        // deleted comment.
        if (activity.getMySuperstar() != null && activity.getMySuperstar().comment != null) {
            if (activity.getMySuperstar().comment.getCommentId().equals(comment.getCommentId())) {
                activity.getMySuperstar().commentId = 0L;
                activity.getMySuperstar().comment.setCommentId(0L);
                activity.getMySuperstar().comment.getContext().setMessage("⭐️");
            }
        }

        // Row indexes follow the layout after removal. Example: 5 comments with the bar, removing
        // the comment at cRow 1 and the entry at eRow 0: row 2 is removed, then row 4 + 0 + 1 + 1
        // = 6 changes, the first entry after the header, 4 comments and the bar at 5.
        if (cRow >= 0) {
            notifyItemRemoved(1 + cRow);
        }
        if (eRow >= 0) {
            notifyItemChanged(comments.size() + eRow + 1 + (hasSuperFanBar ? 1 : 0));
        }
    }

    //普通控件项数量
    @Override
    public final int getItemCount() {
        // Header plus comments plus entries plus the bar; example: 4 comments, 3 entries and the
        // bar give 9 rows.
        return 1 + (comments == null ? 0 : comments.size()) + (entries == null ? 0 : entries.size()) +
                (hasSuperFanBar ? 1 : 0);
    }

    //item 的视图类型
    @Override
    public final int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }
        int commentSize = 0;
        if (comments != null) {
            //获取评论控件中评论列表的数量
            commentSize = comments.size();
        }
        //存在SuperFan
        if (hasSuperFanBar && position == 1 + commentSize) {
            return VIEW_TYPE_SUPER_BAR;
        }
        if (position > commentSize + (hasSuperFanBar ? 1 : 0)) {
            // Entries row.
            return VIEW_TYPE_ENTRIES;
        }
        // Comments row.
        return VIEW_TYPE_COMMENT_CELL;
    }

    //根据position返回 返回控件对象
    public final Object getItemAt(int position) {
        // Maps a position to the post, a FeedComment or a BoostRecord. Negative positions, the bar
        // row (which lands on -1 after the bar is subtracted) and positions past the end give
        // null.
        if (position < 0) {
            return null;
        }
        //是第一条
        if (position == 0) {
            return post;
        }
        position -= 1;
        //是否在评论控件中评论列表范围内
        if (position < comments.size()) {
            return comments.get(position);
        }
        //收藏控件中收藏列表的范围
        position -= comments.size();
        //存在SuperFan
        if (hasSuperFanBar) {
            position -= 1;
        }

        if (position < 0 || position >= entries.size()) {
            return null;
        }
        return entries.get(position);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * 创建不同的控件布局
     *
     * @param parent   viewgroup
     * @param viewType 视图类型
     * @return 返回一个ViewHolder
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Comment and entry rows share one layout and holder class; onBindViewHolder decides which
        // data each gets.
        switch (viewType) {
            //comment header
            case VIEW_TYPE_HEADER:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comment_header_layout, parent, false));
            case VIEW_TYPE_COMMENT_CELL:
            case VIEW_TYPE_ENTRIES:
                // 评论/收藏
                return new NotzzCommentViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.notzz_comment_item, parent, false));
            case VIEW_TYPE_SUPER_BAR:
                //打赏数列
                return new SuperBarViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.notzz_comment_super_bar, parent, false));
            default:
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }
    }

    /**
     * 根据position绑定不同类型的数据
     *
     * @param holder   item view
     * @param position item 的index
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotzzCommentViewHolder) {
            Object object = getItemAt(position);
            // Null covers the bar position and out-of-range rows, and leaves the holder untouched.
            if (object == null) {
                return;
            }
            NotzzCommentViewHolder commentHolder = (NotzzCommentViewHolder) holder;
            FeedComment comment;
            BoostRecord entry = null;
            if (object instanceof BoostRecord) {
                // 绑定收藏
                entry = (BoostRecord) object;
                comment = entry.comment;
                if (comment == null) {
                    return;
                }
                // Entries fill the end of the list in reverse rank order, so rank is the distance
                // from the bottom: with 9 rows, position 8 is rank 1 and position 6 is rank 3. The
                // boost callbacks later read this stored value as the old rank.
                entry.rank = getItemCount() - position;
                commentHolder.bindBoost(entry, activity.editText);
            } else if (object instanceof FeedComment) {
                // 绑定评论
                comment = (FeedComment) object;
                FeedStarUser author = comment.getAuthor();
                // For a plain comment, the author's boost record comes from the application; a
                // missing author uses user id 0.
                entry = SysApplication.getInstance().getBoostRecord(0, comment.getPostId().longValue(), author != null ? author.getUserId().longValue() : 0L);
                commentHolder.bindComment(comment, activity.editText);
            } else {
                return;
            }

            View commentLayout = commentHolder.commentLayout;
            View superStarOptionLayout = commentHolder.superStarOptionLayout;
            ImageView portraitImageView = commentHolder.iconImageView;

            FeedStarUser author = comment.getAuthor();
            final String displayName = author == null ? "" : author.getDisplayName();
            final long userId = author == null ? 0L : author.getUserId();
            final boolean isArtist = author != null && Boolean.TRUE.equals(author.getArtist());
            // A row counts as a booster only when a record exists, the author has a non-empty name
            // and the record's user id is positive. Boosting also needs a positive boost count and
            // a non-artist author.
            final boolean isSuperStar = (entry != null && !TextUtils.isEmpty(displayName)) ? entry.userId > 0L : false;//存在收藏列表 && 收藏用户名不为空
            final boolean canBoost = !isArtist && isSuperStar && entry.boostCount > 0;
            final boolean isYourself = isSuperStar && entry.userId == SysApplication.userId;
            // Lambdas need effectively final values, so entry is copied here.
            final BoostRecord entryHolder = entry;

            // Holders are recycled, so each bind restores the menu state: the selected row reopens
            // its boost menu, and any other boostable row closes it and shows the tutorial.
            if (canBoost) {
                entry.displayName = displayName;
                if (position == selectedPosition) {
                    showBoostMenu(superStarOptionLayout, commentLayout, entry, position);
                } else {
                    BoostController.dismiss();
                    BoostController.showTutorial(superStarOptionLayout, commentLayout);
                }
            }
            portraitImageView.setOnClickListener(v -> onPortraitTapped(comment, isArtist, canBoost, isYourself,
                    superStarOptionLayout, commentLayout, position, entryHolder, v));
            // Reply button.
            TextView replyButton = commentHolder.replyButton;
            // Placeholder entries with comment id 0, and comments from blocked users, get no reply
            // button, no reply count and no thread click.
            if (comment.getCommentId() == 0L || hiddenUserIds.contains(userId)) {
                replyButton.setVisibility(View.GONE);
                commentHolder.setReplyCount(0, null);
                commentLayout.setOnClickListener(null);
            } else {
                replyButton.setVisibility(View.VISIBLE);
                replyButton.setOnClickListener(v -> {
                    //文字跳转
                    mentionInFeed(comment, isArtist, userId, displayName, v);
                });
                commentHolder.setReplyCount(comment.getReplyCount(), v -> {
                    mentionInThread(comment, isArtist, userId, displayName, v);
                });
                commentLayout.setOnClickListener(v -> {
                    onThreadTapped(comment, commentHolder, isArtist, userId, displayName, v);
                });
            }
            // Binding always clears the translating spinner, so the redraw after a translation
            // request finishes is what ends it.
            commentHolder.setTranslating(false);
            // The label offers the opposite of what is shown: the original-text label while the
            // translation is on, the translation label otherwise.
            commentHolder.setTranslateLabel(comment.getContext().getTranslationToggle() ? activity.getString(R.string.OriginalTap) : activity.getString(R.string.TranslationTap));
            commentHolder.setTranslateClickListener(v -> {
                translateComment(comment, commentHolder, v);
            });
            //delete , block zone
            boolean isAdmin = SysApplication.getInstance().isAdmin();

            // && binds tighter than ||, so this reads: (own comment or admin) and a positive
            // comment id. Placeholders with id 0 never get delete or block.
            boolean isMine = (author != null && SysApplication.userId == author.getUserId() || isAdmin) && comment.getCommentId() > 0L;
            LinearLayout deleteLayout = commentHolder.deleteLayout;
            LinearLayout blockLayout = commentHolder.blockLayout;
            if (isMine) {
                deleteLayout.setOnClickListener(v -> deleteComment(commentHolder, comment, v));
                blockLayout.setOnClickListener(v -> blockUser(commentHolder, comment, v));
            } else {
                // Listeners are cleared on other rows because a recycled holder may still carry
                // those of an earlier row.
                deleteLayout.setOnClickListener(null);
                blockLayout.setOnClickListener(null);
            }
        } else if (holder instanceof SuperBarViewHolder) {
            // Super Bar （load more super fans  收藏列表）
            int count = Math.min(post.getBoostRecords().size(), 20);
            ((SuperBarViewHolder) holder).setHasMore(count > entries.size());
            ((SuperBarViewHolder) holder).setShowMore(hasMoreEntries);//控件展开标志
            ((SuperBarViewHolder) holder).setCommentsMessage(activity.commentsMessage);
            ((SuperBarViewHolder) holder).setStarUsersMessage(activity.starUsersMessage);
        } else if (holder instanceof HeaderViewHolder) {
            // Header view.
            HeaderViewHolder commentHeader = ((HeaderViewHolder) holder);
            //消息数量 > 消息大小
            commentHeader.setEarlierCommentsVisible(!CommentActivity.endReached && post.getEngagementCount() > post.loadedComments.size());
            commentHeader.refresh();
            //设置消息评论时间
            commentHeader.setTimestamp(post.getCreatedAt().getMillis());
            //消息文字
            TextView headerTextView = commentHeader.messageView;
            // The message stays empty without a context; the TextUtils.isEmpty check below also
            // treats a null message as empty.
            String message = "";
            if (post.getContext() != null) {
                message = post.getContext().getMessage();
            }
            //消息宏
            Map macroArguments = null;
            if (post.getContext() != null) {
                macroArguments = post.getContext().getMacroArguments();
            }
            // Only a non-empty message is formatted with its macro arguments and given clickable
            // links; otherwise only the author text is set.
            if (!TextUtils.isEmpty(message)) {
                FeedMessageContext context = post.getContext();
                //存在译文且已开启翻译时显示译文
                if (context != null && !TextUtils.isEmpty(context.getTranslatedMessage()) &&
                        context.getTranslationToggle()) {
                    message = context.getTranslatedMessage();
                }
                headerTextView.setText(Fan2FanManager.getInstance().formatMessage(activity.getString(R.string.notzz_name), message, macroArguments, activity.editText));
                headerTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                headerTextView.setText(AppUtils.formatAuthorText(activity.getString(R.string.notzz_name), message));
            }
        }
    }

    private void onPortraitTapped(FeedComment comment, boolean isArtist, boolean canBoost, boolean isYourself, View superStarOptionLayout, View commentLayout, int position, BoostRecord entry, View v) {
        // The tap is tracked as admin for an artist, boosted when the row can be boosted or is the
        // user's own, and unboosted otherwise.
        SysApplication.getInstance().tracker.track("CommentPortraitTap", new Property()
                .withPostId(post.getPostId())
                .withCommentId(comment.getCommentId())
                .withPortraitBoostType(isArtist ? Property.PortraitBoostType.admin.toString()
                        : canBoost || isYourself ? Property.PortraitBoostType.boosted.toString()
                        : Property.PortraitBoostType.unboosted.toString()));
        // A boostable row toggles its menu, using the option layout's visibility as the open state
        // and setting selectedPosition to match. The user's own row that cannot be boosted starts
        // a single boost through boostComment.
        if (canBoost) {
            if (superStarOptionLayout.getVisibility() == View.VISIBLE) {
                selectedPosition = -1;
                BoostController.dismiss();
                BoostController.showTutorial(superStarOptionLayout, commentLayout);
            } else {
                selectedPosition = position;
                showBoostMenu(superStarOptionLayout, commentLayout, entry, position);
            }
        } else if (isYourself) {
            boostComment(superStarOptionLayout, commentLayout, entry, position, false);
        }
    }

    private void mentionInFeed(FeedComment comment, boolean isArtist, long userId, String displayName, View v) {
        // Opens the comment's thread with the author prefilled as a mention; artists get no
        // mention extras. mentionInThread does the same and sets the same user property.
        AmplitudeTracker.setValue("Mentioned_In_Feed_Page_Comment", "Auto_Mentioned");
        AmplitudeTracker.flushUserProperties();

        //文字跳转
        CommentNavigator.navigate(activity, comment, isArtist ? null : new ExtraMap().put("mentionUserId", userId).put("mentionName", displayName));
    }

    private void mentionInThread(FeedComment comment, boolean isArtist, long userId, String displayName, View v) {
        AmplitudeTracker.setValue("Mentioned_In_Feed_Page_Comment", "Auto_Mentioned");
        AmplitudeTracker.flushUserProperties();

        CommentNavigator.navigate(activity, comment, isArtist ? null : new ExtraMap().put("mentionUserId", userId).put("mentionName", displayName));
    }

    private void onThreadTapped(FeedComment comment, NotzzCommentViewHolder commentHolder, boolean isArtist, long userId, String displayName, View v) {
        SysApplication.getInstance().tracker.track("CommentThreadTap", new Property()
                .withPostId(post.getPostId())
                .withCommentId(comment.getCommentId()));
        // Closes the row's open options before opening the thread.
        commentHolder.hideOptions();
        CommentNavigator.navigate(activity, comment, isArtist ? null : new ExtraMap().put("mentionUserId", userId).put("mentionName", displayName));
    }

    private void translateComment(FeedComment comment, NotzzCommentViewHolder commentHolder, View v) {
        long commentId = comment.getCommentId();
        FeedMessageContext context = comment.getContext();

        Property property = new Property();
        // Three cases. Toggle off with no translation: a request is sent and the spinner shown.
        // Toggle off with a translation already present: the toggle turns on. Toggle on: it turns
        // off. Each case ends with a redraw of the comment's rows, either at once or from the
        // callback.
        if (!context.getTranslationToggle()) {
            if (context.getTranslatedMessage() == null) {
                commentHolder.setTranslating(true);
                // 译文为null时，请求翻译
                TranslationCallback callback = new TranslationCallback() {
                    @Override
                    public void onSuccess() {
                        // A success with an empty translation leaves the toggle off, so the row
                        // keeps showing the original.
                        if (!TextUtils.isEmpty(context.getTranslatedMessage())) {
                            context.setTranslationToggle(true);
                        }
                        refreshCommentRow(comment.getCommentId());
                    }

                    @Override
                    public void onFailure() {
                        // On failure, the row is redrawn only to clear the spinner.
                        refreshCommentRow(comment.getCommentId());
                    }
                };
                ApiCenter apiCenter = ApiCenter.getInstance();
                apiCenter.getFeedApi().translateComment(comment.getPostId(), commentId,
                        translationUtil.new TranslationResponseHandler(comment, callback, commentId));
            } else {
                context.setTranslationToggle(true);
                refreshCommentRow(comment.getCommentId());
            }
            property.type("Translation");
        } else {
            context.setTranslationToggle(false);
            refreshCommentRow(comment.getCommentId());
            property.type("Original");
        }

        // The tap is tracked right away with the chosen type, before any requested translation
        // returns.
        String locale = context.getLocale();
        if (!TextUtils.isEmpty(locale)) {
            property.locale(locale);
        }
        property.setCommentId(commentId);
        property.setPostId(comment.getPostId());
        SysApplication.getInstance().tracker.track("CommentTranslateTap", property);
    }

    private void deleteComment(NotzzCommentViewHolder commentHolder, FeedComment comment, View v) {
        // The row is removed locally right after the delete request is sent; reportComment's
        // callbacks are empty, so the server's answer is not acted on.
        commentHolder.hideOptions();
        //删除评论
        reportComment(comment.getCommentId(), false, null);
        //删除列表
        removeComment(comment);
    }

    private void blockUser(NotzzCommentViewHolder commentHolder, FeedComment comment, View v) {
        final String spamLabel = activity.getString(R.string.feed_block_spam);
        final String abusiveLabel = activity.getString(R.string.feed_block_abusive);
        // Both dialog outcomes block: confirm sends the spam reason and cancel the abusive reason.
        // Either way the row's options close and the comment is removed locally.
        DialogUtil.showBlockDialog(activity, activity.getString(R.string.feed_block_message), spamLabel, abusiveLabel,
                new BlockCallback() {
                    @Override
                    public void onConfirm() {
                        block(spamLabel);
                    }

                    @Override
                    public void onCancel() {
                        block(abusiveLabel);
                    }

                    private void block(String reason) {
                        commentHolder.hideOptions();

                        reportComment(comment.getCommentId(), true, reason);
                        removeComment(comment);
                    }
                });
    }

    public final void boostComment(View optionLayout, View commentLayout, BoostRecord entry, int position, boolean useExistingTier) {
        // Sends a single boost. A failure flagged isNoCredit redraws the whole list, and cancel or
        // failure hides the loading indicator.
        BoostManager.getInstance().callBoostApi(entry, 1, new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> extra) {
                switch (status) {
                    case onCancel:
                    case onFail:
                        if (status == BoostStatus.onFail) {
                            if (extra != null && extra.containsKey("isNoCredit")) {
                                notifyDataSetChanged();
                            }
                        }
                        activity.showLoading(false);
                        break;
                    case onCallApiStart:
                        activity.showLoading(true);
                        break;
                }
            }

            @Override
            public void onBoostSuccess(int addBoostNum) {
                activity.setBoostCount(entry.boostCount);
                // With useExistingTier, the success goes on into boostCommentOnce; otherwise the
                // row is selected, the list redrawn and the row's boost menu opened and scrolled
                // to.
                if (useExistingTier) {
                    boostCommentOnce(optionLayout, commentLayout, entry, position);
                } else {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    showBoostMenu(optionLayout, commentLayout, entry, position);
                    activity.scrollToComment(position);
                    activity.showLoading(false);
                }
                AmplitudeTracker.setValue("sso_Status", "Success");
                AmplitudeTracker.setValue("sso_Total_of_heart", "0");
                AmplitudeTracker.flushUserProperties();

            }
        });
    }

    public final void boostCommentOnce(View optionLayout, View commentLayout, BoostRecord entry, int position) {
        // On cancel or failure, the row stays selected and is redrawn, so its menu reopens when it
        // is bound.
        BoostManager.getInstance().onBoostRequested(activity, entry, new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> extra) {
                switch (status) {
                    case onCancel:
                    case onFail:
                        if (status == BoostStatus.onFail) {
                            if (extra != null && extra.containsKey("isNoCredit")) {
                                notifyDataSetChanged();
                            }
                        }
                        selectedPosition = position;
                        notifyItemChanged(position);
                        activity.showLoading(false);
                        break;
                    case onCallApiStart:
                        activity.showLoading(true);
                        break;
                }
            }

            @Override
            public void onBoostSuccess(int addBoostNum) {
                // A position past the comment rows is the bar or an entry, so only the entries are
                // rebuilt; a boost from a comment row can move a comment into the top entries, so
                // everything is reloaded.
                if (position > comments.size()) {
                    refreshEntries();
                } else {
                    reloadComments();
                }
                activity.setBoostCount(entry.boostCount);
                activity.showLoading(false);
                ToastUtil.makeText(activity, R.string.boost_completed, Toast.LENGTH_SHORT).show();
                // After a success, the selection moves to the last row, which is rank 1, and the
                // menu opens there.
                selectedPosition = getItemCount() - 1;
                activity.scrollToComment(selectedPosition);
                showBoostMenu(optionLayout, commentLayout, entry, selectedPosition);
            }
        });
    }

    public final void clearSelectedPosition() {
        // The old row is redrawn after the reset, so binding finds it unselected and closes its
        // menu.
        int position = selectedPosition;
        selectedPosition = -1;
        notifyItemChanged(position);
    }

    /**
     * 显示收藏选项
     */
    final void showBoostMenu(View optionLayout, View commentLayout, BoostRecord entry, int position) {
        // switchSelection runs only when the menu moves to another row, so reopening on the same
        // row does not close and reopen it.
        if (selectedOptionLayout != optionLayout || selectedCommentLayout != commentLayout) {
            switchSelection(optionLayout, commentLayout);
        }
        //最多收藏数
        int maxCredits = AppUtils.getResidualGiantCredit(AppUtils.getPostBoostInfo(post), entry.userId, entry.boostCount);
        //可用收藏点数
        int credits = AppUtils.getResidualSuperCredit();
        // maxCredits comes from the post's boost info for this user and count, and credits is the
        // user's remaining super credit; a limit of zero or less passes null in place of that
        // part's listener.
        BoostManager.getInstance().showBoostOptions(activity, entry, optionLayout, commentLayout, maxCredits, maxCredits <= 0 ? null : new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> extra) {
                switch (status) {
                    case onCancel:
                    case onFail:
                        if (status == BoostStatus.onFail) {
                            if (extra != null && extra.containsKey("isNoCredit")) {
                                notifyDataSetChanged();
                            }
                        }
                        activity.showLoading(false);
                        break;
                    case onClick:
                        SysApplication.getInstance().tracker.track("CommentPortraitBoostMenuItemTap", extra);
                        activity.showLoading(true);
                        break;
                    case onIAPSuccess:
                        AppUtils.trackPurchase("Comment");
                        break;
                }
            }

            @Override
            public void onBoostSuccess(int addBoostNum) {
                // entry.rank is the rank stored at the last bind, and newRank is the record's
                // place in the post after the boost, or 0 if absent. A rise in rank, or an old
                // rank of 0, reloads that range; otherwise only a plain redraw runs.
                int originalRank = entry.rank;
                int newRank = post.getBoostRecords().indexOf(entry) + 1;
                if (originalRank == 0 || newRank < originalRank) {
                    if (selectedPosition > comments.size()) {
                        // Entry rows are in reverse rank order, so rising from rank 3 to rank 1
                        // moves the row down 2 positions, and a selection among the entries
                        // follows it.
                        selectedPosition += originalRank - newRank;
                    }
                    loadEntryRange(newRank, originalRank);
                } else {
                    notifyDataSetChanged();
                }
                if (entry.userId == SysApplication.userId) {
                    activity.setBoostCount(entry.boostCount);
                }
                activity.scrollToComment(selectedPosition);
                activity.showLoading(false);
                ToastUtil.makeText(activity, R.string.boost_completed, Toast.LENGTH_SHORT).show();
            }
        }, credits, credits <= 0 ? null : new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> extra) {
                switch (status) {
                    case onCancel:
                    case onFail:
                        if (status == BoostStatus.onFail) {
                            if (extra != null && extra.containsKey("isNoCredit")) {
                                notifyDataSetChanged();
                            }
                        }
                        activity.showLoading(false);
                        break;
                    case onClick:
                        SysApplication.getInstance().tracker.track("CommentPortraitBoostMenuItemTap", extra);
                        activity.showLoading(true);
                        break;
                    case onIAPSuccess:
                        AppUtils.trackPurchase("Comment");
                        break;
                }
            }

            @Override
            public void onBoostSuccess(int addBoostNum) {
                // Same rank handling as the first listener's success.
                int originalRank = entry.rank;
                int newRank = post.getBoostRecords().indexOf(entry) + 1;
                if (originalRank == 0 || newRank < originalRank) {
                    if (selectedPosition > comments.size()) {
                        selectedPosition += originalRank - newRank;
                    }
                    loadEntryRange(newRank, originalRank);
                } else {
                    notifyDataSetChanged();
                }
                if (entry.userId == SysApplication.userId) {
                    activity.setBoostCount(entry.boostCount);
                }
                activity.scrollToComment(selectedPosition);
                activity.showLoading(false);
                ToastUtil.makeText(activity, R.string.boost_completed, Toast.LENGTH_SHORT).show();
            }
        }, new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> extra) {
                switch (status) {
                    // Unlike the other two, this listener also shows loading on onCallApiStart and
                    // tracks the release of a long press.
                    case onCallApiStart:
                        activity.showLoading(true);
                        break;
                    case onCancel:
                    case onFail:
                        if (status == BoostStatus.onFail) {
                            if (extra != null && extra.containsKey("isNoCredit")) {
                                notifyDataSetChanged();
                            }
                        }
                        activity.showLoading(false);
                        break;
                    case onClick:
                        SysApplication.getInstance().tracker.track("CommentPortraitBoostMenuItemTap", extra);
                        activity.showLoading(true);
                        break;
                    case onReleaseLongPress:
                        SysApplication.getInstance().tracker.track("CommentPortraitBoostMenuItemPress", extra);
                        break;
                    case onIAPSuccess:
                        AppUtils.trackPurchase("Comment");
                        break;
                }
            }

            @Override
            public void onBoostSuccess(int addBoostNum) {
                int originalRank = entry.rank;
                int newRank = post.getBoostRecords().indexOf(entry) + 1;
                if (originalRank == 0 || newRank < originalRank) {
                    if (selectedPosition > comments.size()) {
                        selectedPosition += originalRank - newRank;
                    }
                    loadEntryRange(newRank, originalRank);
                } else {
                    notifyDataSetChanged();
                }
                if (entry.userId == SysApplication.userId) {
                    activity.setBoostCount(entry.boostCount);
                }
                activity.scrollToComment(selectedPosition);
                activity.showLoading(false);
                ToastUtil.makeText(activity, R.string.boost_completed, Toast.LENGTH_SHORT).show();
            }

        });
        // Scrolls to the row as soon as the menu opens, before any callback.
        activity.scrollToComment(position);
    }

    @Override
    public final boolean loadMoreEntries() {
        if (post == null || post.getBoostRecords() == null) {
            return false;
        }
        List<BoostRecord> entries = post.getBoostRecords();
        int total = entries.size();
        // Only the top 20 records are ever shown.
        if (total > 20) {
            total = 20;
        }
        int start = this.entries.size();
        int count = 0;
        if (total > start) {
            // Example: 8 records and 3 entries take records 4 to 6 (subList 3 to 6) and return
            // true, since 6 < 8; the next call takes records 7 and 8 and returns false.
            int end = start + 3;
            if (end > total) {
                end = total;
            }
            // start + 1 is above 1 whenever entries already exist, so these comments are not added
            // to hiddenCommentIds.
            List<BoostRecord> newEntries = collectEntries(start + 1, entries.subList(start, end));
            count = newEntries.size();
            //更新收藏选择器索引
            int indexOffset = 1 + comments.size();
            if (selectedPosition > indexOffset) {
                selectedPosition += count;
            }
            // The new, lower-ranked entries go to the front in reverse order, so they are drawn
            // just under the bar and above the existing entries.
            this.entries.addAll(0, newEntries);
            notifyItemRangeInserted(1 + indexOffset, count);
            start += count;
        }

        // start now counts the shown entries; the return tells the caller whether more remain
        // within the cap.
        SysApplication.getInstance().tracker.track("CommentMoreTap", new Property().postAndCount(post.getPostId(), start));
        return start < total;
    }

    @Override
    public final void trimEntries() {
        int offset = 1 + comments.size();
        int count = 0;
        // Removes from the front, which holds the lowest ranks, until only the top three remain.
        while (entries.size() > 3) {
            entries.remove(0);
            count++;
        }
        // Example: 4 comments (offset 5) and 6 entries: rows 6 to 8 are removed, a selection at 9
        // becomes 6, and one at 7 is cleared.
        if (selectedPosition > offset + count) {
            selectedPosition -= count;
        } else if (selectedPosition > offset) {
            selectedPosition = -1;
        }
        if (count > 0) {
            notifyItemRangeRemoved(1 + offset, count);
        }

        // Tracked with a count of 3 whether or not any rows were removed.
        SysApplication.getInstance().tracker.track("CommentMoreTap", new Property().postAndCount(post.getPostId(), 3));
    }

    final void reportComment(long commentId, boolean blockUser, String reason) {
        // Ids of zero or less, such as placeholders, are never sent.
        if (commentId <= 0L) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("commentId", String.valueOf(commentId));
        // Deleting and blocking use the same request; blocking adds the flag, sent as the string
        // true, and the reason.
        if (blockUser) {
            params.put("blockUser", String.valueOf(blockUser));
            params.put("blockReason", reason);
        }
        EscapeXApi.deleteComment(params, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
            }

            @Override
            public void onFailure(Object object) {
            }
        });
    }

    final void refreshCommentRow(long commentId) {
        // A comment can be both a comment row and an entry, so both lists are searched: the
        // comment loop breaks at the first match, while the entry loop returns.
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCommentId() == commentId) {
                notifyItemChanged(1 + i);
                break;
            }
        }
        for (int i = 0; i < entries.size(); i++) {
            FeedComment comment = entries.get(i).comment;
            if (comment != null && comment.getCommentId() == commentId) {
                // The extra 1 after the comments skips the super bar row that comes before the
                // entries.
                notifyItemChanged(1 + comments.size() + (i) + 1);
                return;
            }
        }
    }
}
