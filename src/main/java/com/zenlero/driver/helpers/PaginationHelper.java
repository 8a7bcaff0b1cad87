/*
 * Sets up a RecyclerView with a vertical linear layout and asks a listener for the next page once
 * the user scrolls to the last item. The scroll listener calls paginate only when no page is
 * loading and fewer items are shown than exist. It then sets the loading flag, so after a page
 * arrives the caller must call resetLoading, and setListCount with the new counts, before another
 * page is requested.
 */
package com.zenlero.driver.helpers;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class PaginationHelper {
    private final Activity activity;
    private LinearLayoutManager linearLayoutManager;
    private final PaginationListener paginationListener;
    private boolean loading;
    private int totalSize;
    private int displaySize;
    private final RecyclerView recyclerView;

    public PaginationHelper(Activity activity, RecyclerView recyclerView,
                            final PaginationListener paginationListener) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.paginationListener = paginationListener;

        initializeList(recyclerView);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            public int visibleItemCount;
            public int totalItemCount;
            public int pastVisiblesItems;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                // Fires when the last visible row reaches the end of the list: with 5 rows on
                // screen, the first at position 15 and 20 items in all, 5 + 15 >= 20 fires once.
                if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount && !isMaxListCount()) {
                    loading = true;
                    paginationListener.paginate();
                }
            }
        });
    }

    /**
     * Both counts start at 0, so until setListCount is called this returns true and no page is
     * requested.
     */
    private boolean isMaxListCount() {
        return displaySize >= totalSize;
    }

    public void initializeList(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    public void setListCount(int displaySize, int totalSize) {
        this.displaySize = displaySize;
        this.totalSize = totalSize;
    }

    public interface PaginationListener {
        void paginate();
    }

    public void resetLoading() {
        loading = false;
    }
}
