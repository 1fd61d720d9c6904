/*
 * Shows SysApplication.posts in a RecyclerView, with one native ad row placed among them when an
 * ad has loaded. refresh asks ApiCenter for the newest PAGE_SIZE posts and, on success, rebuilds
 * the shared posts list in place and redraws; loading keeps refreshes from overlapping. Other
 * screens mark the list stale with needsRefresh, and a single delayed task on the main-looper
 * handler reloads it on resume or when scheduleUpdate is called. EventBus events, received between
 * onStart and onStop, scroll to the top or bring in the ad.
 */
package mobi.quarador.music.standard.mainView;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.swagger.client.feed.model.FeedGetPostsResponse;
import io.swagger.client.feed.model.FeedPost;

import java.util.List;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.AppEvent;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.FeedEvent;
import mobi.quarador.music.standard.model.FeedPostItem;
import mobi.quarador.music.standard.util.HtmlUtils;
import mobi.quarador.music.standard.util.MainPageContentUtil;
import mobi.quarador.music.standard.util.ads.NativeAdLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "Notzz" tab: the artist's posts from the feed API, newest first, pulled down to load them
 * again. A tap opens the post's page. The loaded posts are the application's post cache
 * (SysApplication.posts), which the post screens read. A loaded native ad shows as a row among
 * them.
 */
public class NotzzFragment extends Fragment {
    /** Posts loaded per request. */
    static final int PAGE_SIZE = 20;

    /**
     * Set by the screens that change posts (a delete, a new post, a boost); the tab loads its
     * posts again when it is shown next.
     */
    public static boolean needsRefresh;

    /** The ad's row comes after this many posts. */
    static final int AD_POSITION = 1;

    private static final String notzzTabName = MainPageContentUtil.MainPageEnum.Notzz.pageName;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending update and at most one
     * stays queued.
     */
    private final Runnable updateTask = this::updateIfNeeded;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    final PostAdapter adapter = new PostAdapter();
    /**
     * True from the start of refresh until its callback runs.
     */
    private boolean loading;
    /**
     * Created in onCreateView and null until then, so onAppEvent ignores ad events that come
     * before it.
     */
    NativeAdLoader adLoader;
    /**
     * Null while no ad is loaded; PostAdapter adds the ad row only when it is set.
     */
    NativeAd nativeAd;

    public static synchronized NotzzFragment newInstance() {
        NotzzFragment fragment = new NotzzFragment();
        final Bundle args = new Bundle();
        args.putInt("position", 0);
        args.putString("tabName", SysApplication.getInstance().getString(R.string.NavigatorFeed));
        args.putString("tabNormal", "notzz_tab_feed_0");
        args.putString("tabFocus", "notzz_tab_feed_1");
        args.putString("name", notzzTabName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notzz_feed_fragment, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.notzz_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.notzz_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this::refresh);
        // The first load starts before adLoader exists; the ad comes later through onAppEvent.
        refresh();
        adLoader = new NativeAdLoader(getContext(), "feed");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** Coming back from a post's page shows what it changed. */
    @Override
    public void onResume() {
        super.onResume();
        // With no delay, the check runs on a later main-loop turn, after the resume has finished.
        scheduleUpdate(0);
    }

    @Override
    public void onDestroyView() {
        // A queued update must not run refresh after the views are gone.
        handler.removeCallbacks(updateTask);
        super.onDestroyView();
    }

    /** The tab became the shown page: the cached posts are shown again, as screens change them. */
    public void onPageSelected() {
        // Nothing is loaded here; only the rows are redrawn from the cache.
        adapter.notifyDataSetChanged();
    }

    /** After delayMillis, loads the posts again if another screen has marked them stale. */
    public void scheduleUpdate(long delayMillis) {
        // A new call replaces any pending one: calling with 500 and then 0 runs the check once,
        // right away.
        handler.removeCallbacks(updateTask);
        handler.postDelayed(updateTask, delayMillis);
    }

    private void updateIfNeeded() {
        // recyclerView is null before onCreateView, when refreshLayout, which refresh uses, is not
        // set yet.
        if (needsRefresh && recyclerView != null) {
            refresh();
        }
    }

    /** The tab's button was tapped again while shown. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedEvent(FeedEvent event) {
        if (event.type == EventType.scrollToTop && recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /** The feed's ads have loaded: one shows among the posts. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppEvent(AppEvent event) {
        if (event.type == EventType.onAdsLoaded && adLoader != null) {
            // The redraw shows the ad row once nativeAd is set.
            nativeAd = adLoader.getNativeAd();
            adapter.notifyDataSetChanged();
        }
    }

    /** Loads the newest posts; one load at a time. */
    void refresh() {
        // A second call while one is in flight is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        // Cleared before the request, so a screen that marks the list stale during the load still
        // gets a later reload.
        needsRefresh = false;
        refreshLayout.setRefreshing(true);
        ApiCenter.getInstance().getPosts(0, PAGE_SIZE, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                loading = false;
                refreshLayout.setRefreshing(false);
                // A response of another type, or one with null data, keeps the current posts; the
                // spinner is already off.
                List<FeedPost> data = response instanceof FeedGetPostsResponse
                        ? ((FeedGetPostsResponse) response).getData() : null;
                if (data == null) {
                    return;
                }
                // The application's list is refilled in place, so anything reading
                // SysApplication.posts sees the new posts.
                List<FeedPostItem> posts = SysApplication.getInstance().posts;
                posts.clear();
                for (FeedPost post : data) {
                    posts.add(new FeedPostItem(post));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object error) {
                // A failure keeps the current posts.
                loading = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    void openPost(FeedPostItem post) {
        // Started by name: the post page is built with the boost screens it opens.
        Intent intent = new Intent().setClassName(getActivity(), "mobi.quarador.music.standard.NotzzSinglePageActivity");
        // The post id goes in as a long extra named postId.
        intent.putExtra("postId", (long) post.getPostId());
        startActivity(intent);
    }

    /**
     * One holder type serves both post rows and the ad row, since both inflate the same layout.
     */
    static final class PostHolder extends RecyclerView.ViewHolder {
        final ImageView ivPhoto;
        final ImageView ivVideo;
        final TextView tvText;
        final TextView tvTime;
        final TextView tvStarCount;
        final TextView tvCommentCount;

        PostHolder(View view) {
            super(view);
            ivPhoto = (ImageView) view.findViewById(R.id.ivFeedPhoto);
            ivVideo = (ImageView) view.findViewById(R.id.ivFeedVideo);
            tvText = (TextView) view.findViewById(R.id.tvFeedText);
            tvTime = (TextView) view.findViewById(R.id.tvFeedTime);
            tvStarCount = (TextView) view.findViewById(R.id.tvFeedStarCount);
            tvCommentCount = (TextView) view.findViewById(R.id.tvFeedCommentCount);
        }
    }

    /** Shows SysApplication.posts, with the ad's row (view type 1) after AD_POSITION of them. */
    final class PostAdapter extends RecyclerView.Adapter<PostHolder> {
        private boolean showsAd() {
            // The ad row needs at least AD_POSITION posts above it, so with no posts and an ad
            // loaded, no row is added.
            return nativeAd != null && SysApplication.getInstance().posts.size() >= AD_POSITION;
        }

        @Override
        public int getItemViewType(int position) {
            // With AD_POSITION 1, row 1 is the ad and every other row is a post.
            return showsAd() && position == AD_POSITION ? 1 : 0;
        }

        @Override
        public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PostHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notzz_feed_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PostHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                bindAd(holder);
                return;
            }
            // Rows after the ad shift down by one: with an ad, row 0 is post 0, row 1 the ad and
            // row 2 post 1; without one, row n is post n.
            FeedPostItem post = SysApplication.getInstance().posts.get(showsAd() && position > AD_POSITION ? position - 1 : position);
            // A post with no multimedia passes a null URL to the image loader.
            String imageUrl = post.getMultimedia() == null ? null : post.getMultimedia().getMediaPhotoThumbnailUrl();
            ImageLoader.getInstance().displayImage(imageUrl, holder.ivPhoto);
            // Both video and live posts show the video mark.
            boolean isVideo = post.getPostType() == FeedPost.PostTypeEnum.VIDEO
                    || post.getPostType() == FeedPost.PostTypeEnum.LIVE;
            holder.ivVideo.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            // A post with no context shows empty text.
            holder.tvText.setText(post.getContext() == null ? "" : post.getContext().getMessage());
            // getCreatedAt must not be null here; the time is shown relative to now.
            holder.tvTime.setText(HtmlUtils.formatTimeAgo(System.currentTimeMillis(), post.getCreatedAt().getMillis(), false));
            holder.tvStarCount.setText(HtmlUtils.formatCount(post.getSuperstarCount()));
            holder.tvCommentCount.setText(HtmlUtils.formatCount(post.getEngagementCount()));
            // The click captures this row's post, not its position.
            holder.itemView.setOnClickListener(v -> openPost(post));
        }

        /** The ad's title and image in a post's row; a tap is the ad's click. */
        private void bindAd(PostHolder holder) {
            // The post-only fields are blanked so the row shows just the ad's title and image.
            holder.ivPhoto.setImageDrawable(nativeAd.getAdCoverImage());
            holder.ivVideo.setVisibility(View.GONE);
            holder.tvText.setText(nativeAd.getAdTitle());
            holder.tvTime.setText("");
            holder.tvStarCount.setText("");
            holder.tvCommentCount.setText("");
            nativeAd.registerViewForInteraction(holder.itemView);
        }

        @Override
        public int getItemCount() {
            // One more row than there are posts while the ad shows.
            return SysApplication.getInstance().posts.size() + (showsAd() ? 1 : 0);
        }
    }
}
