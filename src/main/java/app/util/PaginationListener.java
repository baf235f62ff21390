/*
 * Watches a RecyclerView's scrolling for two jobs: asking for the next page when the last items
 * come near, and hiding or showing controls when the user scrolls down or up. On each call it
 * reads positions and counts from a grid or linear layout manager into fields. The loading flag
 * blocks repeat page requests until the item count grows. Hide and show each pass through a chain
 * of overridable hooks that ends at onStart or onEnd.
 */
package app.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PaginationListener extends RecyclerView.OnScrollListener {
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private int hideThreshold = 40;
    private int scrolledDistance = 0;
    private int previousTotal = 0; // The total number of items in the dataset after the last load

    /**
     * Because this starts true, the first scroll that sees items records their count in
     * previousTotal before any end check runs.
     */
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    // How many items before the end of the list the listener will start fetching more.
    private int visibleThreshold = 2;
    private boolean enabled = true;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        visibleItemCount = recyclerView.getChildCount();

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
            totalItemCount = gridLayoutManager.getItemCount();
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            totalItemCount = linearLayoutManager.getItemCount();
        }

        if (enabled) {
            // If a load adds no items, totalItemCount never passes previousTotal, so loading stays
            // true and onLoadMore is not called again.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Example: with 20 items, 5 visible and the first visible at 13, 20 - 5 = 15 is at
            // most 13 + 2, so the next page is asked for.
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                onLoadMore();
                loading = true;
            }
        }

        // At the top of the list the controls are shown at once, whatever distance has built up.
        if (firstVisibleItem == 0) {
            if (!controlsVisible) {
                onShow();
                controlsVisible = true;
            }
        } else {
            // Toggle the controls once the accumulated scroll passes 20 pixels
            if (scrolledDistance > 20 && controlsVisible) {
                onHide();
                controlsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance < -20 && !controlsVisible) {
                onShow();
                controlsVisible = true;
                scrolledDistance = 0;
            }

            // Only scrolling toward the next toggle is added: down while shown, up while hidden.
            // The check runs before this, so three 8-pixel steps down reach 24 and the fourth
            // event hides the controls.
            if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                scrolledDistance += dy;
            }

        }

    }

    public abstract void onLoadMore();

    // Subclasses override one of the names in each chain below.
    public void onHide() { onScrollDown(); }

    public void onShow() { onScrollUp(); }

    public void onScrollDown() { onScrolledDown(); }

    public void onScrollUp() { onScrolledUp(); }

    public void onScrolledDown() { onScrollStart(); }

    public void onScrolledUp() { onScrollEnd(); }

    public void onScrollStart() { onScrollStarted(); }

    public void onScrollEnd() { onScrollStopped(); }

    public void onScrollStarted() { onStart(); }

    public void onScrollStopped() { onEnd(); }

    public void onStart() { }

    public void onEnd() { }
}
