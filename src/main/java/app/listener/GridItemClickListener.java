package app.listener;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The same tap handling as RecyclerItemClickListener, for grid lists.
 */
public class GridItemClickListener extends RecyclerItemClickListener {

    public GridItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        super(context, recyclerView, listener);
    }
}
