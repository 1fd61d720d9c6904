/*
 * Holds one fan feed row's views and the actions on them. Public views and setters are filled from
 * outside, while bindPost adds the author name, the taps that open FanFeedCommentActivity and the
 * overflow menu. Menu actions call ApiCenter. On success only, they either remove the post through
 * the adapter or have the adapter's fragment reload the feed; failures change nothing.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.standard.FanFeedCommentActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.adapter.FanFeedAdapter;
import mobi.quarador.music.standard.model.FanFeedPostItem;

/**
 * One row of the fan feed: the author, the time, the picture or video thumbnail, the text, the
 * star and comment counts, and the post's menu (delete your own, hide, unhide all, block).
 */
public class FanFeedHolder extends RecyclerView.ViewHolder {
    /**
     * These are the item ids added to the PopupMenu and matched in onMenuItem; they only need to
     * differ from one another.
     */
    static final int MENU_DELETE = 1;
    static final int MENU_HIDE = 2;
    static final int MENU_UNHIDE_ALL = 3;
    static final int MENU_BLOCK = 4;

    /**
     * Receives removeItem calls, and its fragment field is used for reloads.
     */
    final FanFeedAdapter adapter;
    public final TextView idView;
    public final TextView tvPostType;
    public final TextView tvPostTime;
    public final TextView tvStarCount;
    public final TextView tvCommentCount;
    public final View vImageGroup;
    public final View vVideoGroup;
    public final View videoLayout;
    public final ProgressBar pbVideo;
    public final ProgressBar pbImage;
    public final DraweeView ivVideoThumbnail;
    public final DraweeView ivMainImage;
    public final ImageView ivAuthorAvatar;
    public final ImageView ivSubscribeBadge;
    final TextView tvAuthorName;
    final TextView tvDescription;
    final TextView tvAttachment;
    final ImageView ivStar;
    final View ivMore;
    public final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatar images are cached in memory and on disk and follow EXIF orientation.
     */
    public final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    /** The id of the post the row shows. */
    long postId;
    /** The superstars the user has on the post. */
    int myStars;

    public FanFeedHolder(FanFeedAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        idView = (TextView) itemView.findViewById(R.id.tvPostId);
        tvPostType = (TextView) itemView.findViewById(R.id.tvPostType);
        tvPostTime = (TextView) itemView.findViewById(R.id.tvPostTime);
        tvStarCount = (TextView) itemView.findViewById(R.id.tvStarCount);
        tvCommentCount = (TextView) itemView.findViewById(R.id.tvCommentCount);
        vImageGroup = itemView.findViewById(R.id.vImageGroup);
        vVideoGroup = itemView.findViewById(R.id.vVideoGroup);
        videoLayout = itemView.findViewById(R.id.videoLayout);
        pbVideo = (ProgressBar) itemView.findViewById(R.id.pbVideo);
        pbImage = (ProgressBar) itemView.findViewById(R.id.pbImage);
        ivVideoThumbnail = (DraweeView) itemView.findViewById(R.id.ivVideoThumbnail);
        ivMainImage = (DraweeView) itemView.findViewById(R.id.ivMainImage);
        ivAuthorAvatar = (ImageView) itemView.findViewById(R.id.ivAuthorAvatar);
        ivSubscribeBadge = (ImageView) itemView.findViewById(R.id.ivSubscribeBadge);
        tvAuthorName = (TextView) itemView.findViewById(R.id.tvAuthorName);
        tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
        tvAttachment = (TextView) itemView.findViewById(R.id.tvAttachment);
        ivStar = (ImageView) itemView.findViewById(R.id.ivStar);
        ivMore = itemView.findViewById(R.id.ivMore);
    }

    /** A tap on the view opens the post's comments. */
    public void setClickListener(View view, FanFeedPostItem post) {
        view.setOnClickListener(v -> openComments(post));
    }

    private void openComments(FanFeedPostItem post) {
        // The post is stored in SysApplication before the activity starts, and only its id travels
        // in the intent, under "fanFeedId".
        SysApplication.getInstance().putFanFeedPost(post);
        SysApplication.getInstance().setCurrentPost(post);
        Context context = itemView.getContext();
        context.startActivity(new Intent(context, FanFeedCommentActivity.class).putExtra("fanFeedId", post.id));
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    /** A link that comes with the post, or null for none. */
    public void setAttachment(String attachment) {
        tvAttachment.setText(attachment);
        // Only null hides the link; an empty string leaves the view visible.
        tvAttachment.setVisibility(attachment == null ? View.GONE : View.VISIBLE);
    }

    public void setMyStars(int myStars) {
        this.myStars = myStars;
    }

    /** The parts of the row that the adapter leaves to the holder: author, text taps and menu. */
    public void bindPost(FanFeedPostItem post) {
        // Overwrites postId, just as setPostId does.
        postId = post.id;
        tvAuthorName.setText(post.post.getUser() == null ? "" : post.post.getUser().getDisplayName());
        // Tapping the description or the comment count opens the same comment screen.
        setClickListener(tvDescription, post);
        setClickListener(tvCommentCount, post);
        // The menu captures this post, so a recycled holder must go through bindPost again.
        ivMore.setOnClickListener(v -> showMenu(post));
    }

    public void setDescription(String description) {
        tvDescription.setText(description);
        // Hidden when the description is null or empty.
        tvDescription.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
    }

    /** The star is filled once the user has given superstars on the post, or for their own post. */
    public void updateStarButton(long me, long owner) {
        // With myStars at 0, the star is filled only when me equals owner.
        ivStar.setImageResource(myStars > 0 || me == owner ? R.drawable.superstar : R.drawable.notzz_unlike);
    }

    /** Deleting is offered on your own posts, blocking on others'. */
    private void showMenu(FanFeedPostItem post) {
        PopupMenu menu = new PopupMenu(itemView.getContext(), ivMore);
        Context context = itemView.getContext();
        // Authorship is decided by comparing the post's authorId with SysApplication.userId.
        boolean mine = post.authorId == SysApplication.userId;
        if (mine) {
            // Items appear in the order delete, hide, unhide all, block, with the first and last
            // never shown together.
            menu.getMenu().add(Menu.NONE, MENU_DELETE, Menu.NONE, context.getString(R.string.PostActionMoreDeletePost));
        }
        menu.getMenu().add(Menu.NONE, MENU_HIDE, Menu.NONE, context.getString(R.string.FanFeedHidePost));
        menu.getMenu().add(Menu.NONE, MENU_UNHIDE_ALL, Menu.NONE, context.getString(R.string.FanFeedUnhideAll));
        if (!mine) {
            menu.getMenu().add(Menu.NONE, MENU_BLOCK, Menu.NONE, context.getString(R.string.FanFeedBlockUser));
        }
        // Returns onMenuItem's result, which is true for the four known ids.
        menu.setOnMenuItemClickListener(item -> onMenuItem(item.getItemId(), post));
        menu.show();
    }

    /** Delete and hide take the post out of the list; unhide all and block load the list again. */
    private boolean onMenuItem(int itemId, FanFeedPostItem post) {
        ApiCenter api = ApiCenter.getInstance();
        switch (itemId) {
            case MENU_DELETE:
                // Delete and hide both hand this post to RemoveOnSuccess, so the row goes only
                // after the server call succeeds.
                api.deleteFanFeedPost(post.id, new RemoveOnSuccess(post));
                return true;
            case MENU_HIDE:
                api.hideFanFeedPost(post.id, new RemoveOnSuccess(post));
                return true;
            case MENU_UNHIDE_ALL:
                // Unhide all is not tied to this post, so the whole list is reloaded instead.
                api.fanFeed().unhideAllPosts(new RefreshOnSuccess());
                return true;
            case MENU_BLOCK:
                // Block sends this post's id together with a reason string taken from resources.
                api.blockFanFeedPost(post.id, itemView.getContext().getString(R.string.FanFeedBlockReason), new RefreshOnSuccess());
                return true;
            default:
                // Unknown ids return false and are left unhandled here.
                return false;
        }
    }

    private final class RemoveOnSuccess implements ResultCallback {
        private final FanFeedPostItem post;

        RemoveOnSuccess(FanFeedPostItem post) {
            this.post = post;
        }

        @Override
        public void onSuccess(Object result) {
            // Removes the post captured when the menu item was chosen, not whatever the holder
            // shows now.
            adapter.removeItem(post);
        }

        /**
         * A failure leaves the list as it is.
         */
        @Override
        public void onFailure(Object result) {
        }
    }

    private final class RefreshOnSuccess implements ResultCallback {
        @Override
        public void onSuccess(Object result) {
            // Reloads the feed through the adapter's fragment.
            adapter.fragment.refresh();
        }

        @Override
        public void onFailure(Object result) {
        }
    }
}
