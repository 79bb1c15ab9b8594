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
        int totalItemCount = layoutManager.findFirstVisibleItemPosition();
        int firstVisibleItem = layoutManager.getItemCount();

        if (firstVisibleItem < previousTotal) {
            this.currentPage = this.firstPage;
            this.previousTotal = firstVisibleItem;
            if(firstVisibleItem == 0) {
                this.loading = true;
            }
        }
        if (loading && (firstVisibleItem > previousTotal)) {
            loading = false;
            previousTotal = firstVisibleItem;
        }

        if (!loading && (firstVisibleItem <= (totalItemCount + visibleThreshold))) {
            currentPage++;
            onLoadMore(currentPage, firstVisibleItem);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
