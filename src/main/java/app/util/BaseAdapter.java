/*
 * RecyclerView adapter base that shows a list of items followed by one extra footer row holding a
 * loading indicator. View type 1 marks item rows, which are built and bound through the
 * overridable chains starting at createItemViewHolder and bindItemViewHolder. Type 2 marks the
 * footer, inflated here as a LoaderViewHolder whose indicator follows footerVisible. setItems and
 * the footer setters only store values; this class sends no change notification, and the stored
 * list is the caller's own reference.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.R;

import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected boolean footerVisible;
    protected List<T> items;
    protected LayoutInflater inflater;
    Context context;

    // Subclasses override one of the names in each chain below.
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) { onBindItemViewHolder(holder, position); }

    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) { }

    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup) { return onCreateItemViewHolder(viewGroup); }

    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) { return onCreateViewHolder(parent); }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) { return null; }

    public long getItemViewId(int position) { return getStableItemId(position); }

    public long getStableItemId(int position) { return getStableId(position); }

    /**
     * By default an item's id is its position, so ids shift when items are inserted or removed
     * before it.
     */
    public long getStableId(int position) { return position; }

    public BaseAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setFooterVisible(boolean visible) {
        this.footerVisible = visible;
    }

    /**
     * setLoading, setLoadingMore, setLoadingVisible and setLoadingEnabled all set the same footer
     * flag.
     */
    public void setLoading(boolean visible) { setFooterVisible(visible); }

    public void setLoadingMore(boolean visible) { setFooterVisible(visible); }

    public void setLoadingVisible(boolean visible) { setFooterVisible(visible); }

    public void setLoadingEnabled(boolean visible) { setFooterVisible(visible); }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // A null or empty list yields no rows at all, so the footer is absent without items.
        if (this.items == null || this.items.size() == 0) {
            return 0;
        }
        // One extra row for the loading footer
        return this.items.size() + 1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int position) {
        // Only the last row is the footer. With three items the count is 4: positions 0 to 2 take
        // ids from getItemViewId and position 3 gets -1. Position 0 is always an item, because a
        // non-empty list gives at least two rows.
        if (position == 0 || position != getItemCount() - 1) {
            return getItemViewId(position);
        }
        return -1L;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // Uses the same split as getItemId: the last position is type 2 and every other position
        // is type 1.
        if (position == 0 || position != getItemCount() - 1) {
            return 1;
        }
        return 2;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoaderViewHolder) {
            LoaderViewHolder loaderViewHolder = (LoaderViewHolder) holder;
            // A hidden footer still counts as a row.
            loaderViewHolder.loader.setVisibility(this.footerVisible ? View.VISIBLE : View.GONE);
            return;
        }
        bindItemViewHolder(holder, position);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = this.inflater.inflate(R.layout.loader_item_layout, parent, false);
            return new LoaderViewHolder(view);
        }
        if (viewType == 1) {
            return createItemViewHolder(parent);
        }
        throw new IllegalArgumentException("Invalid ViewType: " + viewType);
    }
}
