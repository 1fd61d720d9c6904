package mobi.quarador.music.standard.mainView.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedUser;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.util.AppUtils;
import mobi.quarador.music.standard.util.HtmlUtils;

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
    }

    /**
     * Shows a comment; rank 0 is a plain comment, a top fan's row shows its rank. A sticker
     * comment (type 4) shows the sticker's name.
     */
    public void bind(FanFeedComment comment, int rank, int superstars) {
        FanFeedUser user = comment.getUser();
        tvName.setText(user == null ? "" : user.getDisplayName());
        ImageLoader.getInstance().displayImage(user == null ? null : user.getUserIcon(), ivAvatar);
        tvText.setText(comment.getType() != null && comment.getType() == 4 ? comment.getMetadata() : comment.getArticle());
        tvTime.setText(comment.getCreateTime() == null ? ""
                : HtmlUtils.formatTime(System.currentTimeMillis(), comment.getCreateTime(), true));
        tvRank.setText(String.valueOf(rank));
        tvRank.setVisibility(rank > 0 ? View.VISIBLE : View.GONE);
        tvStars.setText(AppUtils.formatCount(superstars, false));
        tvStars.setVisibility(superstars > 0 ? View.VISIBLE : View.GONE);
    }
}
