/*
 * Calls onLoadMore with the next page number when a list laid out by a LinearLayoutManager is
 * scrolled to within ten items of its end. It then waits for the item count to grow before it can
 * fire again.
 */
package com.pelnotra.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold = 10;
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;
    private int firstPage = 0;

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // A shrinking count means the list was reset: paging starts over from firstPage, and an
        // empty list waits for its first load.
        if (totalItemCount < previousTotal) {
            this.currentPage = this.firstPage;
            this.previousTotal = totalItemCount;
            if(totalItemCount == 0) {
                this.loading = true;
            }
        }
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // For example, 20 items with item 10 first visible gives 20 <= 20, so page 1 is requested.
        if (!loading && (totalItemCount <= (firstVisibleItem + visibleThreshold))) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
