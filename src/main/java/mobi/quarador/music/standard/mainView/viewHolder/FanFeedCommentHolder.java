/*
 * Holds one fan-post comment row's views, found by id once in the constructor, and fills them in
 * bind. FanFeedCommentAdapter uses it for both comment rows and top-fan rows. It calls bind for
 * rows with a comment, sets the fields directly for a fan without one, and itself controls
 * superStarOptionLayout and tvBoostOption's text and listener.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedUser;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.util.AppUtils;
import mobi.quarador.music.standard.util.HtmlUtils;
import mobi.quarador.music.standard.util.StickerUtils;

/**
 * One comment of a fan post, or one of its top fans: picture, name, text, time and superstars,
 * with the boost option that opens under it.
 */
public class FanFeedCommentHolder extends RecyclerView.ViewHolder {
    /** The boost option under the comment; shown for the adapter's boostPosition only. */
    public final View superStarOptionLayout;
    public final View commentLayout;
    public final ImageView ivAvatar;
    public final TextView tvName;
    public final TextView tvText;
    public final TextView tvTime;
    public final TextView tvRank;
    public final TextView tvStars;
    public final TextView tvBoostOption;
    /** A sticker comment's sticker; hidden for text. */
    public final ImageView ivSticker;

    public FanFeedCommentHolder(View itemView) {
        super(itemView);
        superStarOptionLayout = itemView.findViewById(R.id.vBoostOptionLayout);
        commentLayout = itemView.findViewById(R.id.vCommentLayout);
        ivAvatar = (ImageView) itemView.findViewById(R.id.ivCommentAvatar);
        tvName = (TextView) itemView.findViewById(R.id.tvCommentName);
        tvText = (TextView) itemView.findViewById(R.id.tvCommentText);
        tvTime = (TextView) itemView.findViewById(R.id.tvCommentTime);
        tvRank = (TextView) itemView.findViewById(R.id.tvCommentRank);
        tvStars = (TextView) itemView.findViewById(R.id.tvCommentStars);
        tvBoostOption = (TextView) itemView.findViewById(R.id.tvBoostOption);
        ivSticker = (ImageView) itemView.findViewById(R.id.ivCommentSticker);
    }

    /**
     * Shows a comment; rank 0 is a plain comment, a top fan's row shows its rank. A sticker
     * comment (type 4, meta {"articon": name}) shows the sticker, or its name when it is not on
     * this device.
     */
    public void bind(FanFeedComment comment, int rank, int superstars) {
        FanFeedUser user = comment.getUser();
        tvName.setText(user == null ? "" : user.getDisplayName());
        ImageLoader.getInstance().displayImage(user == null ? null : user.getUserIcon(), ivAvatar);
        // A null type counts as not a sticker.
        boolean sticker = comment.getType() != null && comment.getType() == 4;
        // Only type-4 comments have their metadata parsed, reading the "articon" field as the
        // sticker key.
        String stickerKey = sticker ? JsonParser.parseString(comment.getMetadata()).getAsJsonObject().get("articon").getAsString() : "";
        // The sticker view is shown and loaded only for a key StickerUtils recognises.
        ivSticker.setVisibility(StickerUtils.isSticker(stickerKey) ? View.VISIBLE : View.GONE);
        if (StickerUtils.isSticker(stickerKey)) {
            ImageLoader.getInstance().displayImage(StickerUtils.getStickerUrl(stickerKey), ivSticker);
        }
        // Covers three cases: a known sticker shows no text, a sticker with an unknown key shows
        // the raw metadata string, and any other comment shows its article.
        tvText.setText(StickerUtils.isSticker(stickerKey) ? "" : sticker ? comment.getMetadata() : comment.getArticle());
        // A comment with no create time shows an empty time; otherwise the time is relative to now
        // at bind time.
        tvTime.setText(comment.getCreateTime() == null ? ""
                : HtmlUtils.formatTime(System.currentTimeMillis(), comment.getCreateTime(), true));
        tvRank.setText(String.valueOf(rank));
        // The rank text is always set but shown only for ranks above 0.
        tvRank.setVisibility(rank > 0 ? View.VISIBLE : View.GONE);
        tvStars.setText(AppUtils.formatCount(superstars, false));
        // Zero superstars hide the count.
        tvStars.setVisibility(superstars > 0 ? View.VISIBLE : View.GONE);
    }
}
