/*
 * Binds a list of fan posts into RecyclerView rows, each showing either a video thumbnail or a
 * main image loaded through Fresco, plus avatar, post time, star and comment counts. Attach and
 * detach callbacks keep a visibility map keyed by adapter position. For position 0, a delayed
 * check posted on the shared handler confirms the row is still on top, and trackItemView then
 * sends one "FanPostView" event. recyclerView is captured in onAttachedToRecyclerView, and
 * updateMyStars reads it. removeItem drops a post and schedules a fragment refresh on the same
 * handler.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import java.util.List;

import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.FanFeedListFragment;
import mobi.quarador.music.standard.mainView.viewHolder.FanFeedHolder;
import mobi.quarador.music.standard.mainView.viewHolder.FanFeedImageListener;
import mobi.quarador.music.standard.mainView.viewHolder.FanFeedThumbnailListener;
import mobi.quarador.music.standard.model.FanFeedPostItem;
import mobi.quarador.music.standard.util.HtmlUtils;
import mobi.quarador.music.standard.util.AppUtils;
import mobi.quarador.music.standard.video.VideoEntry;
import mobi.quarador.music.standard.video.VideoListSource;

/**
 * Also acts as a VideoListSource: getVideo hands out the same post objects as getItem, typed as
 * VideoEntry.
 */
public final class FanFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements VideoListSource {


    /**
     * 每個article的在螢幕中出現記錄
     * 若article正在螢幕中出現，則為true，否則為false
     */
    private LongSparseArray<Boolean> visibilityMap = new LongSparseArray<>();
    private Context context;
    public List<FanFeedPostItem> posts;


    public FanFeedListFragment fragment;
    public RecyclerView recyclerView;
    /**
     * Used only for delayed work; when it is null, view tracking and the refresh after a removal
     * are both skipped.
     */
    private Handler handler;

    public FanFeedAdapter(Context context,
                          Handler handler,
                          List<FanFeedPostItem> posts,
                          FanFeedListFragment fragment) {
        this.fragment = fragment;
        this.context = context;
        this.handler = handler;
        this.posts = posts;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each holder keeps a reference to this adapter.
        return new FanFeedHolder(this, inflater.inflate(R.layout.fanfeed_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Holders of any other type are left unbound.
        if (!(viewHolder instanceof FanFeedHolder))
            return;

        FanFeedHolder holder = (FanFeedHolder) viewHolder;
        FanFeedPostItem item = posts.get(position);

        if (SysApplication.getInstance().isDebugMode()) {
            holder.idView.setText(String.valueOf(item.id));
            holder.idView.setVisibility(View.VISIBLE);

            // Debug rows label type 1 as VIDEO, 2 as LIVE and 3 as IMAGE; any other value shows
            // UNKNOWN.
            String type = "UNKNOWN";
            switch (item.type) {
                case 1:
                    type = "VIDEO";
                    break;
                case 2:
                    type = "LIVE";
                    break;
                case 3:
                    type = "IMAGE";
                    break;
            }
            holder.tvPostType.setText(type);
            holder.tvPostType.setVisibility(View.VISIBLE);
        }

        // Tagging the row view with its holder lets code that only has the view get back to the
        // holder.
        holder.itemView.setTag(holder);

        String imgUrl;
        // Types 1 and 2 take the video branch; every other value, including 3, falls to the image
        // branch.
        switch (item.type) {
            case 1:
            case 2:
                /** show video **/
                holder.vImageGroup.setVisibility(View.GONE);
                holder.vVideoGroup.setVisibility(View.VISIBLE);
                holder.setClickListener(holder.videoLayout, item);
                holder.setClickListener(holder.ivVideoThumbnail, item);
                String thumbnailUrl = item.mediaUrl;
                holder.setPostId(item.id);
                // An empty thumbnail URL clears the thumbnail a recycled row may still show.
                if (!TextUtils.isEmpty(thumbnailUrl)) {
                    holder.videoLayout.setVisibility(View.VISIBLE);
                    holder.ivVideoThumbnail.setVisibility(View.VISIBLE);
                    // The progress bar is shown before the request starts; the thumbnail listener
                    // is built with the holder so it can update the row once loading ends.
                    holder.pbVideo.setVisibility(View.VISIBLE);
                    FanFeedThumbnailListener thumbnailListener = new FanFeedThumbnailListener(holder);
                    try {
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbnailUrl))
                                .setProgressiveRenderingEnabled(true)
                                .build();
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .setControllerListener(thumbnailListener)
                                .setAutoPlayAnimations(true)
                                .build();
                        holder.ivVideoThumbnail.setController(controller);
                    } catch (Exception e) {
                        Log.e("FanFeedHolder", "showVideoThumbnail Exception:" + e);
                    }
                } else {
                    holder.ivVideoThumbnail.setController(null);
                    // No load will finish here, so the progress bar is hidden directly.
                    holder.pbVideo.setVisibility(View.GONE);
                }
                break;
            default:
                /** show image **/
                holder.vVideoGroup.setVisibility(View.GONE);
                imgUrl = item.mediaUrl;
                // Only URLs beginning with "http" (which also matches "https") are loaded; any
                // other or empty value hides the image group.
                if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http")) {
                    ViewGroup.LayoutParams params = holder.vImageGroup.getLayoutParams();
                    // The group height comes from the application-wide image height, so every
                    // image row has the same fixed height before its picture arrives.
                    params.height = SysApplication.getInstance().getImageHeight();
                    holder.vImageGroup.setLayoutParams(params);
                    holder.vImageGroup.setVisibility(View.VISIBLE);
                    holder.pbImage.setVisibility(View.VISIBLE);
                    holder.setClickListener(holder.vImageGroup, item);
                    FanFeedImageListener imageListener = new FanFeedImageListener(holder, item);
                    try {
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrl))
                                .setProgressiveRenderingEnabled(true)
                                .build();
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .setOldController(holder.ivMainImage.getController())
                                .setControllerListener(imageListener)
                                .setTapToRetryEnabled(true)
                                .setAutoPlayAnimations(true)
                                .build();
                        holder.ivMainImage.setController(controller);
                    } catch (ClassCastException e) {
                        Log.e("FanFeedHolder", "setMainImage ClassCastException e = " + e);
                    }
                } else {
                    holder.vImageGroup.setVisibility(View.GONE);
                }
                break;
        }

        // The attachment is passed only when hasAttachment is set; otherwise the holder receives
        // null.
        holder.setAttachment(item.hasAttachment ? item.attachment : null);
        holder.setMyStars(item.myStarCount);
        holder.imageLoader.displayImage(
                AppUtils.getAvatarUrl(false, item.authorId, item.authorAvatar),
                holder.ivAuthorAvatar,
                holder.avatarOptions);

        // Time is formatted against the clock at bind time, so the text changes only when the row
        // is bound again.
        holder.tvPostTime.setText(HtmlUtils.formatTime(System.currentTimeMillis(), item.createdTime, false));
        holder.ivSubscribeBadge.setVisibility(item.subscribed ? View.VISIBLE : View.GONE);
        holder.bindPost(item);
        holder.setDescription(item.getDescription());
        holder.tvStarCount.setText(String.valueOf(item.starCount));
        holder.tvCommentCount.setText(String.valueOf(item.commentCount));
        // The star button state depends on both the signed-in user id and the post author id.
        holder.updateStarButton(SysApplication.userId, item.authorId);
    }

    @Override
    public final int getItemCount() {
        return (posts == null) ? 0 : posts.size();
    }

    @Override
    public final VideoEntry getVideo(int position) {
        // Returns null for out-of-range positions, through getItem.
        return getItem(position);
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();

        // The map is keyed by adapter position, not by post id.
        visibilityMap.put(position, true); /* 把這個article設為visible狀態*/

        // A view check is scheduled only while the "SocialMedia" tab is current, the fragment is
        // not paused and the row is at position 0. For example, the first row attaching leads to
        // notifyIfVisible(0) being called 1500 ms later.
        if ("SocialMedia".equalsIgnoreCase(MainActivity.currentTabName) && !FanFeedListFragment.isPaused) {
            if (handler != null && position == 0) {
                handler.postDelayed(() -> notifyIfVisible(position), 1500);
            }
        }
    }

    /**
     * Check if the target item is still visible after the delay;
     * if it is visible, we track its view.
     * we don't track short appearances as they may be caused by scrolling
     *
     */
    private void notifyIfVisible(int targetPosition) {
        boolean visible = false;
        // Reads the fragment's RecyclerView rather than the adapter's own field.
        if (fragment.recyclerView != null) {
            RecyclerView.LayoutManager lm = fragment.recyclerView.getLayoutManager();
            if (lm != null && lm instanceof LinearLayoutManager) {
                /* 判斷Article是否仍可見 */
                LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
                int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Either test is enough. If the top row is scrolled halfway out, the first visible
                // position is 0 while the first completely visible one is 1, and the row still
                // counts as visible.
                if (targetPosition == first
                        || targetPosition == layoutManager.findFirstVisibleItemPosition()) {
                    visible = true;
                }
            }
        }

        // The pause flag is checked again because it can change during the delay.
        if (visible && !FanFeedListFragment.isPaused) {
            trackItemView(targetPosition);
        }
    }


    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);/* 判斷Article是否由可見轉為不可見*/
        int bindingAdapterPosition = holder.getAdapterPosition();
        // Once the key is removed, trackItemView ignores this position until the row attaches
        // again.
        visibilityMap.remove(bindingAdapterPosition); /*移除visibility map的item狀態 (不可見)*/
    }

    public final FanFeedPostItem getItem(int position) {
        // Out-of-range positions, negatives included, yield null instead of throwing.
        return (position < 0 || position >= getItemCount()) ? null : posts.get(position);
    }

    /**
     * 移除item
     *
     */
    public final void removeItem(FanFeedPostItem item) {
        // The index is read before removal because notifyItemRemoved needs the post's old
        // position.
        int index = posts.indexOf(item);
        posts.remove(item);
        // The application's current post is cleared along with the removed item.
        SysApplication.getInstance().setCurrentPost(null);
        notifyItemRemoved(index);

        if (handler != null) {
            // The fragment reloads 1500 ms after the removal has been notified.
            handler.postDelayed(() -> refreshFragment(), 1500);
        }
    }

    private void refreshFragment() {
        fragment.refresh();
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so updateMyStars can look up the holders currently shown.
        this.recyclerView = recyclerView;
    }

    /**
     * 更新按讚數量
     */
    public final void updateMyStars(LongSparseArray<Integer> myPostsStars) {
        FanFeedPostItem item;
        int star;
        int size = posts.size();
        RecyclerView.ViewHolder vh;
        for (int position = 0; position < size; position++) {
            item = posts.get(position);
            // Posts missing from the map are reset to zero. With a map of {42: 3}, post 42 gets 3
            // and every other post gets 0.
            star = myPostsStars.get(item.id, 0);
            item.myStarCount = star;
            // Holders on screen are updated in place; for rows without a holder, notifyItemChanged
            // makes the next bind read the updated myStarCount.
            vh = recyclerView.findViewHolderForAdapterPosition(position);
            if (vh instanceof FanFeedHolder) {
                ((FanFeedHolder) vh).setMyStars(star);
                ((FanFeedHolder) vh).updateStarButton(SysApplication.userId, item.authorId);
            } else {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * 追蹤物件是否lasts於畫面上
     * 使用visibilitymap確定article狀態
     */
    public final void trackItemView(int index) {
        FanFeedPostItem item;
        // Reads true only for a row that is attached and not yet tracked. Setting the entry to
        // false makes repeat calls do nothing: row 0 attaches (true), is tracked (false), and is
        // not sent again until it detaches and reattaches.
        if (visibilityMap.get(index, false)) {
            visibilityMap.put(index, false); /*標記為已追蹤，避免重複記錄*/
            // Guards the list lookup, because the map key may not match the current list size.
            if (index >= 0 && index < posts.size()) {
                item = posts.get(index);
                // Sends the view event with the post attached as its property.
                SysApplication.getInstance().tracker.track("FanPostView", new Property().withPost(item));
            }
        }
    }
}
