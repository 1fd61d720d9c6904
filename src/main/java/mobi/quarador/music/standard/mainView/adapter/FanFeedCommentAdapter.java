/*
 * Builds and binds the rows of a fan post's comment screen from one FanFeedPostItem, and runs the
 * boost option that opens under a fan's row. reloadData derives topFans, topFanCommentIds and
 * comments from the post. getItemCount, getItemViewType and onBindViewHolder all read those same
 * values to map a position to a row, so the values must change together and be followed by a
 * notify call. A tap on a row's picture calls showBoostOption or closeBoostOption, which keep the
 * open row in boostPosition and redraw the old and new rows. The option's tap goes to
 * onOptionTapped, and every boost reports back through boostListener, whose success clears
 * boostPosition and rebuilds the rows.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.FanFeedCommentActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.viewHolder.FanFeedCommentHolder;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.model.FanFeedPostItem;
import mobi.quarador.music.standard.util.AppUtils;
import mobi.quarador.music.standard.util.BoostController;
import mobi.quarador.music.standard.util.HtmlUtils;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

/**
 * The rows of a fan post's comment screen: row 0 is the post, rows 1..comments.size() are its
 * comments, oldest first, then the top fan bar when the post has fans, then its top fans, best
 * first. With 5 comments and 3 fans: post 0, comments 1-5, bar 6, fans 7-9. A top fan's comment
 * shows in the fan rows only.
 */
public final class FanFeedCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder. VIEW_TYPE_COMMENT and
     * VIEW_TYPE_TOP_FAN both reach the default case, so both use FanFeedCommentHolder.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_COMMENT = 1;
    private static final int VIEW_TYPE_TOP_FAN_BAR = 2;
    private static final int VIEW_TYPE_TOP_FAN = 3;
    /** Top fans shown under the comments. */
    private static final int TOP_FAN_ROWS = 3;

    public final FanFeedCommentActivity activity;
    public final FanFeedPostItem post;
    /** Ids of the comments the top fan rows show, left out of the comment rows. */
    public final Set<Long> topFanCommentIds = new HashSet<>();
    /**
     * Holds at most TOP_FAN_ROWS records from post.topFans, filled by reloadData. A fan row's
     * index is its position minus comments.size() minus 1, minus 1 more when the bar is shown.
     */
    public final List<BoostRecord> topFans = new ArrayList<>();
    /**
     * Row p, for 1 ≤ p ≤ comments.size(), shows comments.get(p - 1).
     */
    public final List<FanFeedComment> comments = new ArrayList<>();
    /**
     * Set in onAttachedToRecyclerView, and null before the adapter is attached.
     */
    public RecyclerView recyclerView;
    /**
     * Set by buildTopFans to true when any fan row exists. It adds the bar row and shifts every
     * fan row down by one.
     */
    public boolean hasTopFanHeader;
    /** The row whose boost option is open; -1 for none. */
    public int boostPosition = -1;
    /** The open option boosts one superstar straight away: the first boost after a comment. */
    private boolean firstBoostOption;

    public FanFeedCommentAdapter(FanFeedCommentActivity activity, FanFeedPostItem post) {
        this.activity = activity;
        this.post = post;
        // Filling the rows here means they exist before the RecyclerView first asks for
        // getItemCount.
        reloadData();
    }

    /** The post's first fans by superstars, best first; their comment ids go into topFanCommentIds. */
    public List<BoostRecord> buildTopFans(FanFeedPostItem post) {
        List<BoostRecord> fans = new ArrayList<>();
        // Caps the rows at TOP_FAN_ROWS: with 5 fans in the post only the first 3 become rows, and
        // with 2 fans both do.
        int count = Math.min(post.topFans.size(), TOP_FAN_ROWS);
        for (int i = 0; i < count; i++) {
            BoostRecord record = post.topFans.get(i);
            // Writes the rank into the shared record itself, so post.topFans.get(0) gets rank 1.
            // onBoostSuccess later reads this value as the old rank.
            record.rank = i + 1;
            // A fan with no comment adds no id, so no comment row is hidden for that fan.
            if (record.fanFeedComment != null) {
                topFanCommentIds.add(record.fanFeedComment.getCommentId());
            }
            fans.add(record);
        }
        // Set here rather than in reloadData, so any call to buildTopFans also changes the row
        // layout.
        hasTopFanHeader = !fans.isEmpty();
        return fans;
    }

    /** The post's loaded comments oldest first, without the top fans' comments. */
    public List<FanFeedComment> buildComments(FanFeedPostItem post) {
        return filterNewComments(post.getComments());
    }

    /** Comments in the order the server sends them (newest first) made into rows, oldest first. */
    public List<FanFeedComment> filterNewComments(List<FanFeedComment> newComments) {
        List<FanFeedComment> rows = new ArrayList<>();
        for (FanFeedComment comment : newComments) {
            // Relies on topFanCommentIds being filled already, so buildTopFans must run first;
            // reloadData keeps that order.
            if (!topFanCommentIds.contains(comment.getCommentId())) {
                rows.add(comment);
            }
        }
        // Reversal happens after filtering. For input [c3, c2, c1], where c2 is a top fan's
        // comment, the result is [c1, c3].
        Collections.reverse(rows);
        return rows;
    }

    public void updateHeader() {
        // Position 0 is always the post row, so only that row is redrawn.
        notifyItemChanged(0);
    }

    /** Builds the fan and comment rows again from the post. */
    public void reloadData() {
        // Clearing the ids first means a fan who dropped out of the top three no longer hides
        // their comment. Comments are rebuilt after topFans so they see the new ids.
        topFanCommentIds.clear();
        topFans.clear();
        topFans.addAll(buildTopFans(post));
        comments.clear();
        comments.addAll(buildComments(post));
        // Uses a full refresh because the row count and every position after the post can shift.
        notifyDataSetChanged();
    }

    public void closeBoostOption() {
        BoostController.dismiss();
        // The old row is redrawn so onBindViewHolder hides its option. When no option was open
        // (-1), nothing is redrawn.
        int position = boostPosition;
        boostPosition = -1;
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /** A fan has moved from rank oldRank (0: unranked) up to newRank: the fan rows are built again. */
    public void moveRank(int newRank, int oldRank) {
        reloadData();
    }

    /**
     * The first boost after sending a comment. With auto-boost the top-fan amount is offered at
     * once; otherwise the comment's option boosts one superstar.
     */
    public void showFirstBoostOption(View optionLayout, View commentLayout, BoostRecord record, int position,
                                     boolean isAutoBoost) {
        // The loading state is cleared in both branches.
        activity.showLoading(false);
        if (isAutoBoost) {
            // The amount comes from AppUtils.getPostBoostCount for this user and their current
            // boostCount. The listener handles loading and the reload on success.
            BoostController.getInstance().autoBoost(activity, record,
                    AppUtils.getPostBoostCount(post, record.userId, record.boostCount), boostListener(record));
            return;
        }
        // Passing true makes onBindViewHolder label the option FanFeedBoostFirst and makes
        // onOptionTapped boost one superstar.
        openOption(optionLayout, position, true);
    }

    /** Opens the boost option under a row; it offers the boost menu for the row's user. */
    public void showBoostOption(View optionLayout, View commentLayout, BoostRecord record, int position) {
        activity.showLoading(false);
        openOption(optionLayout, position, false);
    }

    /**
     * Keeps only one option open at a time. With the option open on row 4 and a tap on row 7, rows
     * 4 and 7 are both rebound; a second call for row 7 rebinds only row 7. The given layout is
     * made visible at once, ahead of the rebind that notifyItemChanged asks for.
     */
    private void openOption(View optionLayout, int position, boolean first) {
        int previous = boostPosition;
        boostPosition = position;
        firstBoostOption = first;
        if (optionLayout != null) {
            optionLayout.setVisibility(View.VISIBLE);
        }
        if (previous >= 0 && previous != position) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // For example, 5 comments and 3 fans give 1 + 5 + 1 + 3 = 10 rows. With no fans the count
        // is 1 + 5 = 6, since no bar is shown.
        return 1 + comments.size() + (hasTopFanHeader ? 1 : 0) + topFans.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }
        // Positions 1 through comments.size() inclusive are comments, because row 0 is the post.
        if (position <= comments.size()) {
            return VIEW_TYPE_COMMENT;
        }
        if (hasTopFanHeader && position == comments.size() + 1) {
            return VIEW_TYPE_TOP_FAN_BAR;
        }
        // Every position past the bar, or past the comments when there is no bar, is a fan row.
        return VIEW_TYPE_TOP_FAN;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return new HeaderHolder(inflater.inflate(R.layout.fanfeed_comment_header, parent, false));
            case VIEW_TYPE_TOP_FAN_BAR:
                return new BarHolder(inflater.inflate(R.layout.fanfeed_top_fan_bar, parent, false));
            // Comments and top fans share one layout; bind shows the rank and stars only when they
            // are above zero.
            default:
                return new FanFeedCommentHolder(inflater.inflate(R.layout.fanfeed_comment_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeaderHolder) {
            ((HeaderHolder) viewHolder).bind(post);
            return;
        }
        // The bar row has nothing to bind.
        if (!(viewHolder instanceof FanFeedCommentHolder)) {
            return;
        }
        FanFeedCommentHolder holder = (FanFeedCommentHolder) viewHolder;
        BoostRecord record;
        // Uses the same split as getItemViewType: positions up to comments.size() are comments,
        // and later ones are fans.
        if (position <= comments.size()) {
            FanFeedComment comment = comments.get(position - 1);
            FanFeedUser user = comment.getUser();
            // A comment with no user looks up the record for user id 0.
            long userId = user == null ? 0 : user.getMemberAppProfileId();
            // The count comes from the app's stored boost record for this post and user. When no
            // record is found, the row shows 0 and record stays null, which leaves the option
            // closed and the picture tap off below.
            record = SysApplication.getInstance().getBoostRecord(1, post.id, userId);
            holder.bind(comment, 0, record == null ? 0 : record.boostCount);
        } else {
            // With 5 comments and the bar, position 7 maps to 7 - 5 - 1 - 1 = 0, the first fan.
            record = topFans.get(position - comments.size() - 1 - (hasTopFanHeader ? 1 : 0));
            if (record.fanFeedComment != null) {
                holder.bind(record.fanFeedComment, record.rank, record.boostCount);
            } else {
                holder.tvName.setText(record.displayName);
                ImageLoader.getInstance().displayImage(record.portraitUrl, holder.ivAvatar);
                holder.tvText.setText("");
                holder.tvTime.setText("");
                holder.tvRank.setText(String.valueOf(record.rank));
                holder.tvRank.setVisibility(View.VISIBLE);
                holder.tvStars.setText(AppUtils.formatCount(record.boostCount, false));
                holder.tvStars.setVisibility(View.VISIBLE);
            }
        }
        // The option is open only on boostPosition, never for an artist or for a row without a
        // record. Every bind sets the visibility, label and listener, so a recycled holder carries
        // none of them over.
        boolean open = position == boostPosition && record != null && !isArtist(record);
        holder.superStarOptionLayout.setVisibility(open ? View.VISIBLE : View.GONE);
        final BoostRecord target = record;
        holder.tvBoostOption.setText(open && firstBoostOption ? R.string.FanFeedBoostFirst : R.string.FanFeedBoostMenu);
        holder.tvBoostOption.setOnClickListener(open ? v -> onOptionTapped(holder, target) : null);
        // A tap on the picture of a fan who can be boosted opens or closes that row's option.
        holder.ivAvatar.setOnClickListener(record == null || isArtist(record) ? null : v -> {
            // getAdapterPosition is read at tap time, not the bound position, so the tap follows
            // the row's current place in the list.
            if (boostPosition == holder.getAdapterPosition()) {
                closeBoostOption();
            } else {
                showBoostOption(holder.superStarOptionLayout, holder.commentLayout, target, holder.getAdapterPosition());
            }
        });
    }

    /**
     * A fan with no comment, or whose comment has no user or no artist flag, counts as not an
     * artist.
     */
    private static boolean isArtist(BoostRecord record) {
        FanFeedComment comment = record.fanFeedComment;
        return comment != null && comment.getUser() != null && Boolean.TRUE.equals(comment.getUser().getIsArtist());
    }

    /** The first option boosts one superstar; the others open the boost menu for the row's user. */
    private void onOptionTapped(FanFeedCommentHolder holder, BoostRecord record) {
        // firstBoostOption is one flag shared by all rows, set by the last openOption; only the
        // open row has a listener that reaches here.
        if (firstBoostOption) {
            BoostController.getInstance().boost(record, 1, boostListener(record));
            return;
        }
        // The menu gets two amounts: toFirst, from AppUtils.getBoostCount with the post's total
        // and this user's current count, and all, from AppUtils.getTipCount. The same listener
        // serves two options, and a PopupClosingListener wrapping it serves the third, so only
        // that option's success dismisses the popup here.
        PopupWindow popup = AppUtils.createBoostPopup(activity);
        int toFirst = AppUtils.getBoostCount(AppUtils.getTotalIntegral(post), record.userId, record.boostCount);
        int all = AppUtils.getTipCount();
        BoostListener listener = boostListener(record);
        BoostController.getInstance().showBoostMenu(activity, record, popup, toFirst, listener, all, listener,
                new PopupClosingListener(popup, listener));
        // The popup drops down from the row's option layout.
        popup.showAsDropDown(holder.superStarOptionLayout);
    }

    /**
     * Hears a boost started from a row: the loading dialog while it runs, the new ranks and the
     * user's own count once it went through. Too few stars lead back to the boost menu, whose
     * options offer to buy hearts.
     */
    private BoostListener boostListener(final BoostRecord record) {
        return new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> params) {
                switch (status) {
                    case onClick:
                        // The tap is tracked with the params the controller passed, and then
                        // loading is shown.
                        SysApplication.getInstance().tracker.trackParams("FanCommentPortraitBoostMenuItemTap", params);
                        activity.showLoading(true);
                        break;
                    case onCallApiStart:
                        activity.showLoading(true);
                        break;
                    case onFail:
                        activity.showLoading(false);
                        // Only failures whose params hold the isNoCredit key switch every row from
                        // the first-boost option to the menu option. Other failures just hide
                        // loading.
                        if (params != null && params.containsKey("isNoCredit")) {
                            firstBoostOption = false;
                            notifyDataSetChanged();
                        }
                        break;
                    case onCancel:
                        activity.showLoading(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onBoostSuccess(int added) {
                // oldRank must be read before reloadData rewrites record.rank. newRank is the
                // record's index in post.topFans plus one, so index 1 gives rank 2 and a record
                // not in the list gives 0.
                int oldRank = record.rank;
                int newRank = post.topFans.indexOf(record) + 1;
                // Cleared before the reload so the rebuilt rows show no open option.
                boostPosition = -1;
                moveRank(newRank, oldRank);
                // Only when the boosted row belongs to the signed-in user does the activity's
                // count update, taken from post.myStarCount.
                if (record.userId == SysApplication.userId) {
                    activity.updateStarCount(post.myStarCount);
                }
                activity.showLoading(false);
                ToastUtil.makeText(activity, R.string.boost_completed, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /** The one-star option's listener, which also closes the popup once the boost has gone through. */
    private static final class PopupClosingListener implements BoostListener {
        private final PopupWindow popup;
        private final BoostListener listener;

        PopupClosingListener(PopupWindow popup, BoostListener listener) {
            this.popup = popup;
            this.listener = listener;
        }

        @Override
        public void onStatusChanged(BoostStatus status, HashMap<String, Object> params) {
            // Every status passes straight through; only success adds the dismiss.
            listener.onStatusChanged(status, params);
        }

        @Override
        public void onBoostSuccess(int added) {
            // The popup is dismissed before the wrapped listener rebuilds the rows.
            popup.dismiss();
            listener.onBoostSuccess(added);
        }
    }

    /** Row 0: the post itself. */
    static final class HeaderHolder extends RecyclerView.ViewHolder {
        final ImageView ivAvatar;
        final TextView tvName;
        final TextView tvTime;
        final TextView tvText;
        final ImageView ivImage;

        HeaderHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.ivHeaderAvatar);
            tvName = (TextView) itemView.findViewById(R.id.tvHeaderName);
            tvTime = (TextView) itemView.findViewById(R.id.tvHeaderTime);
            tvText = (TextView) itemView.findViewById(R.id.tvHeaderText);
            ivImage = (ImageView) itemView.findViewById(R.id.ivHeaderImage);
        }

        void bind(FanFeedPostItem post) {
            // post.post is the wrapped server post; a missing author shows an empty name.
            FanFeedUser author = post.post.getUser();
            tvName.setText(author == null ? "" : author.getDisplayName());
            ImageLoader.getInstance().displayImage(post.authorAvatar, ivAvatar);
            // The time is computed relative to now on each bind, so redrawing row 0 through
            // updateHeader also refreshes it.
            tvTime.setText(HtmlUtils.formatTime(System.currentTimeMillis(), post.createdTime, false));
            tvText.setText(post.getDescription());
            // Hidden when the description is null or empty.
            tvText.setVisibility(TextUtils.isEmpty(post.getDescription()) ? View.GONE : View.VISIBLE);
            // A video post shows its video above the list instead.
            ivImage.setVisibility(TextUtils.isEmpty(post.mediaUrl) || !TextUtils.isEmpty(post.videoUrl)
                    ? View.GONE : View.VISIBLE);
            ImageLoader.getInstance().displayImage(post.mediaUrl, ivImage);
        }
    }

    /** The "top fans" bar above the fan rows. */
    static final class BarHolder extends RecyclerView.ViewHolder {
        /**
         * Binds nothing; the bar is static layout.
         */
        BarHolder(View itemView) {
            super(itemView);
        }
    }
}
