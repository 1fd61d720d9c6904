/*
 * Stand-in for the com.refresh load-more RecyclerView widget, which is not served: a RecyclerView
 * that tells a listener when the user drags past its end, and a scroll listener when either end
 * is reached.
 */
package com.refresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import mobi.quarador.music.standard.util.listener.OnRcvScrollListener;

public class LoadMoreRecyclerView extends RecyclerView {
    private boolean loadEnabled = true;
    /** Told when the user has dragged the list past its last item. */
    public interface LoadingListener {
        void onLoading();
    }

    private LoadingListener loadingListener;
    private boolean loading;
    private boolean dragged;

    public LoadMoreRecyclerView(Context context) {
        super(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setEnableLoad(boolean enabled) {
        loadEnabled = enabled;
    }

    /** One call per drag past the end, until refreshComplete. */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            dragged = true;
        } else if (state == SCROLL_STATE_IDLE) {
            if (loadEnabled && dragged && !loading && loadingListener != null && !canScrollVertically(1)) {
                loading = true;
                loadingListener.onLoading();
            }
            dragged = false;
        }
    }

    /** The load the listener started has ended. */
    public void refreshComplete() {
        loading = false;
    }

    public void addScrollListener(final OnRcvScrollListener listener) {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy < 0 && !canScrollVertically(-1)) {
                    listener.onTopReached();
                } else if (dy > 0 && !canScrollVertically(1)) {
                    listener.onBottomReached();
                }
            }
        });
    }

    public void scrollToItem(int position) {
        scrollToPosition(position);
    }
}
