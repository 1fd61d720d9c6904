/*
 * Pages fan posts into a RecyclerView through FanFeedAdapter. refresh and loadMore both go through
 * load, which asks ApiCenter for PAGE_SIZE posts from an offset. onPageLoaded replaces the list
 * for offset 0 or appends unseen posts otherwise, then onLoadEnded clears loading and the spinner.
 * The loading flag keeps scroll-triggered pages from overlapping, and hasMore stops paging after
 * an empty page.
 */
package mobi.quarador.music.standard.mainView;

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

import java.util.ArrayList;
import java.util.List;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.DataListener;
import mobi.quarador.music.standard.event.EventRecord;
import mobi.quarador.music.standard.mainView.adapter.FanFeedAdapter;
import mobi.quarador.music.standard.model.FanFeedPostItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The list of fan posts, newest first, a page at a time: pulled down it loads again from the
 * start; scrolled near its end it loads the next page.
 */
public class FanFeedListFragment extends Fragment {
    /** Posts asked for per page. */
    static final int PAGE_SIZE = 20;
    /** The next page is loaded when this few rows are left below the last one shown. */
    private static final int LOAD_AHEAD = 3;

    /** Set while the list is not in front; rows shown meanwhile are not counted as viewed. */
    public static boolean isPaused = true;

    public RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    final List<FanFeedPostItem> posts = new ArrayList<>();
    FanFeedAdapter adapter;
    /**
     * A main-looper handler, shared with the adapter.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The offset of the next page. */
    private int nextStart;
    private boolean hasMore = true;
    /**
     * True from load until onLoadEnded; loadMore does nothing meanwhile.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fanfeed_list_fragment, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fanfeed_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.fanfeed_recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FanFeedAdapter(getContext(), handler, posts, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                // Only downward scrolls count. With 20 rows, count - 1 - LOAD_AHEAD is 16, so the
                // next page is asked for once row 16 is visible.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1 - LOAD_AHEAD) {
                    loadMore();
                }
            }
        });
        refreshLayout.setOnRefreshListener(this::refresh);
        refresh();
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

    @Override
    public void onResume() {
        super.onResume();
        // isPaused is static, so it is shared by every instance of this list.
        isPaused = false;
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }

    /** Loads the first page again; the list is replaced when it comes. */
    public void refresh() {
        // Clearing loading lets a pull or refresh go ahead even while a page is still loading.
        loading = false;
        load(0);
    }

    void loadMore() {
        if (hasMore && !loading) {
            load(nextStart);
        }
    }

    private void load(final int start) {
        loading = true;
        // Only a load from the start shows the spinner; refreshLayout is null before the view
        // exists.
        if (refreshLayout != null && start == 0) {
            refreshLayout.setRefreshing(true);
        }
        ApiCenter.getInstance().getFanFeedPosts(start, PAGE_SIZE, new DataListener() {
            @Override
            public void onDataLoaded(List<FanFeedPostItem> page) {
                onPageLoaded(start, page);
            }

            @Override
            public void onClear() {
                // onClear ends the load without changing the list.
                onLoadEnded();
            }
        });
    }

    /**
     * A page that the API took from further on (it skips pages whose posts the app cannot show)
     * may repeat posts already listed; those are left out.
     */
    void onPageLoaded(int start, List<FanFeedPostItem> page) {
        // A first page replaces the list rather than adding to it.
        if (start == 0) {
            posts.clear();
        }
        // An empty or null page ends paging until a later page that has posts sets it again.
        hasMore = page != null && !page.isEmpty();
        if (page != null) {
            for (FanFeedPostItem post : page) {
                // Posts already listed, matched by id, are skipped, so the list keeps the first
                // copy.
                if (indexOf(post.id) < 0) {
                    posts.add(post);
                }
            }
        }
        // Advances by PAGE_SIZE from the requested offset, not by how many posts were added:
        // loading from 20 sets it to 40 even if all 20 were repeats.
        nextStart = start + PAGE_SIZE;
        adapter.notifyDataSetChanged();
        onLoadEnded();
    }

    private void onLoadEnded() {
        loading = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * A linear search by id; -1 when the post is not listed.
     */
    private int indexOf(long postId) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).id == postId) {
                return i;
            }
        }
        return -1;
    }

    /** Other screens tell the list to go to its top or to show what they changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRecord(EventRecord event) {
        // Events that come before onCreateView has run are ignored.
        if (adapter == null) {
            return;
        }
        switch (event.type) {
            case scrollToTop:
                recyclerView.smoothScrollToPosition(0);
                break;
            case notifyItemChanged:
                int index = indexOf(event.postId);
                // A change to a post that is not listed is ignored.
                if (index >= 0) {
                    adapter.notifyItemChanged(index);
                }
                break;
            case notifyDataSetChanged:
            // A boost redraws every row.
            case boostSuccess:
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
