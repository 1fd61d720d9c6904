/*
 * Binds one comment, top-fan entry or reply of an artist post into a list row. The three public
 * bind methods share a private bind for picture, name, text or sticker, and time. Each then sets
 * its own extras: the rank for top fans, the superstar count for top fans and comments, and hiding
 * the reply controls for replies. The adapter wires the translate, reply-count, delete and block
 * listeners. Those listeners decide whether the long-press option row can open at all, and each
 * bind closes it again.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedMessageContext;
import io.swagger.client.feed.model.FeedReply;
import io.swagger.client.feed.model.FeedStarUser;

import org.joda.time.DateTime;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.AppUtils;
import mobi.quarador.music.standard.util.HtmlUtils;
import mobi.quarador.music.standard.util.StickerUtils;
import mobi.quarador.music.standard.util.fan2fan.Fan2FanManager;

/**
 * One comment of an artist post, one of its top fans (with a rank and superstars) or one reply:
 * picture, name, text, time, translate and reply links. A long press opens the delete/block row;
 * the boost options open under the row.
 */
public class NotzzCommentViewHolder extends RecyclerView.ViewHolder {
    /**
     * Long-press target; its listener toggles optionLayout.
     */
    public final View commentLayout;
    /** The boost options under the row (BoostManager.showBoostOptions). */
    public final View superStarOptionLayout;
    public final ImageView iconImageView;
    /** A sticker comment's sticker; hidden for text. */
    public final ImageView stickerView;
    public final TextView replyButton;
    public final LinearLayout deleteLayout;
    public final LinearLayout blockLayout;
    /**
     * The delete/block row the long press toggles and every bind closes.
     */
    private final View optionLayout;
    private final TextView rankView;
    private final TextView messageView;
    private final TextView timeView;
    private final TextView translateView;
    private final TextView replyCountView;
    private final TextView starsView;
    /**
     * The label last given to setTranslateLabel, kept so setTranslating(false) can put it back.
     */
    private String translateLabel;

    /** adapter: the list the row belongs to. */
    public NotzzCommentViewHolder(RecyclerView.Adapter<?> adapter, View itemView) {
        super(itemView);
        commentLayout = itemView.findViewById(R.id.vCommentLayout);
        superStarOptionLayout = itemView.findViewById(R.id.vBoostOptionLayout);
        iconImageView = (ImageView) itemView.findViewById(R.id.ivIcon);
        stickerView = (ImageView) itemView.findViewById(R.id.ivCommentSticker);
        replyButton = (TextView) itemView.findViewById(R.id.tvReply);
        deleteLayout = (LinearLayout) itemView.findViewById(R.id.vDeleteLayout);
        blockLayout = (LinearLayout) itemView.findViewById(R.id.vBlockLayout);
        optionLayout = itemView.findViewById(R.id.vOptionLayout);
        rankView = (TextView) itemView.findViewById(R.id.tvRank);
        messageView = (TextView) itemView.findViewById(R.id.tvMessage);
        timeView = (TextView) itemView.findViewById(R.id.tvTime);
        translateView = (TextView) itemView.findViewById(R.id.tvTranslate);
        replyCountView = (TextView) itemView.findViewById(R.id.tvReplyCount);
        starsView = (TextView) itemView.findViewById(R.id.tvStars);
        // Delete and block are offered only where the list set them up.
        commentLayout.setOnLongClickListener(v -> {
            // Returning false leaves the long press unconsumed, so nothing opens on rows whose
            // delete button has no listener.
            if (!deleteLayout.hasOnClickListeners()) {
                return false;
            }
            // Each long press flips the row: a second press closes it again.
            optionLayout.setVisibility(optionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        });
    }

    /** A top fan: the comment beside the record, its rank and its superstars. */
    public void bindBoost(BoostRecord entry, EditText editText) {
        // A top fan is drawn from the comment the record carries, with the author, text and time
        // of that comment.
        bind(entry.comment.getAuthor(), entry.comment.getContext(), entry.comment.getCreatedAt(), editText);
        // rank counts from 1, so the best fan shows "1".
        rankView.setText(String.valueOf(entry.rank));
        rankView.setVisibility(View.VISIBLE);
        // Shows the record's own superstar count, not the count stored on the comment's author.
        setStars(entry.boostCount);
    }

    public void bindComment(FeedComment comment, EditText editText) {
        bind(comment.getAuthor(), comment.getContext(), comment.getCreatedAt(), editText);
        rankView.setVisibility(View.GONE);
        // A top fan's placeholder comment has no count of its own.
        Integer boosted = comment.getAuthor().getBoosted();
        // Null counts as 0, and setStars hides the stars at 0.
        setStars(boosted == null ? 0 : boosted);
    }

    public void bindReply(FeedReply reply, EditText editText) {
        bind(reply.getAuthor(), reply.getContext(), reply.getCreatedAt(), editText);
        // Replies show no rank, stars, reply link or reply count; the view holder is shared with
        // comments, so each of these must be hidden explicitly.
        rankView.setVisibility(View.GONE);
        starsView.setVisibility(View.GONE);
        replyButton.setVisibility(View.GONE);
        replyCountView.setVisibility(View.GONE);
    }

    private void bind(FeedStarUser author, FeedMessageContext context, DateTime createdAt, EditText editText) {
        // A recycled row may still have its delete/block row open from the last item it showed.
        hideOptions();
        String name = AppUtils.getAuthorDisplayName(author.getArtist(), author.getUserId(), author.getDisplayName());
        ImageLoader.getInstance().displayImage(author.getPortraitUrl(), iconImageView);
        String message = context.getMessage();
        // The translation replaces the text only when the toggle is on and a translation has
        // arrived; otherwise the original text stays.
        if (context.getTranslationToggle() && !TextUtils.isEmpty(context.getTranslatedMessage())) {
            message = context.getTranslatedMessage();
        }
        // The name in bold, then the text; a sticker comment shows its sticker under the name.
        String stickerKey = StickerUtils.getStickerKey(context.getMacroArguments());
        // The sticker key comes from the macro arguments; when it names a sticker, the text is
        // dropped and only the bold name is shown above the sticker image.
        if (StickerUtils.isSticker(stickerKey)) {
            stickerView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(StickerUtils.getStickerUrl(stickerKey), stickerView);
            messageView.setText(AppUtils.formatAuthorText(name, null));
        } else {
            // Hidden explicitly, because the row may have shown a sticker for the item it was last
            // bound to.
            stickerView.setVisibility(View.GONE);
            messageView.setText(Fan2FanManager.getInstance().formatMessage(name, message, context.getMacroArguments(), editText));
        }
        // Needed for the clickable spans in the formatted message to react to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // A comment without a creation time shows an empty time rather than a stale one.
        timeView.setText(createdAt == null ? "" : HtmlUtils.formatTime(System.currentTimeMillis(), createdAt.getMillis(), true));
    }

    private void setStars(int stars) {
        // The count goes through AppUtils.formatCount, and a count of 0 or less hides the view, so
        // bindComment's null-to-0 default shows no stars.
        starsView.setText(AppUtils.formatCount(stars, false));
        starsView.setVisibility(stars > 0 ? View.VISIBLE : View.GONE);
    }

    /** The replies link; hidden without replies. */
    public void setReplyCount(int count, View.OnClickListener listener) {
        // The count is formatted into the comment_replies string even at 0; the view is then
        // hidden, but the listener is still set.
        replyCountView.setText(itemView.getContext().getString(R.string.comment_replies, count));
        replyCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        replyCountView.setOnClickListener(listener);
    }

    /** While a translation is asked for, the link says so instead of its label. */
    public void setTranslating(boolean translating) {
        // Passing false restores translateLabel, so setTranslateLabel must have been called first
        // for the link to get its label back.
        translateView.setText(translating ? itemView.getContext().getString(R.string.comment_translating) : translateLabel);
    }

    public void setTranslateLabel(String label) {
        translateLabel = label;
        translateView.setText(label);
    }

    public void setTranslateClickListener(View.OnClickListener listener) {
        translateView.setOnClickListener(listener);
    }

    /** Closes the delete/block row. */
    public void hideOptions() {
        optionLayout.setVisibility(View.GONE);
    }
}
