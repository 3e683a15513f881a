/*
 * RecyclerView that asks its listener for another page when the last item comes into view during
 * scrolling. A flag is set before each request and blocks further requests until the owner reports
 * back through loadFinish. This keeps paging to one request at a time.
 */
package com.zh.bt.scale.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 滑到最后一条时自动加载下一页；一次加载结束（loadFinish）之前不再重复请求
 */
public class AutoLoadRecyclerView extends RecyclerView implements LoadFinishCallBack {

    private onLoadMoreListener loadMoreListener;
    /**
     * True from a request until loadFinish(false) is called; if it is left true, no further pages
     * are ever requested.
     */
    private boolean isLoadingMore;

    public AutoLoadRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public AutoLoadRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLoadRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Scroll watching is installed in the constructor that the other two delegate to, so every
        // construction path gets it.
        addOnScrollListener(new AutoLoadScrollListener());
    }

    public void setLoadMoreListener(onLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void loadFinish(boolean isLoadingMore) {
        this.isLoadingMore = isLoadingMore;
    }

    private class AutoLoadScrollListener extends OnScrollListener {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only linear layouts are handled; grids pass this check too, since GridLayoutManager
            // extends LinearLayoutManager.
            if (!(getLayoutManager() instanceof LinearLayoutManager) || loadMoreListener == null || isLoadingMore) {
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int itemCount = layoutManager.getItemCount();
            // Fires only when the final item is on screen, for example with 20 items once position
            // 19 is the last visible; an empty list never triggers loading.
            if (itemCount > 0 && layoutManager.findLastVisibleItemPosition() == itemCount - 1) {
                // Set before calling out, so a listener that scrolls synchronously cannot cause a
                // second request.
                isLoadingMore = true;
                loadMoreListener.loadMore();
            }
        }
    }

    public interface onLoadMoreListener {
        void loadMore();
    }
}
