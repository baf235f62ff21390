/*
 * Passes ItemTouchHelper drag events to an ItemMoveListener. Each step over another row passes
 * both adapter positions, a drag start passes the held WidgetViewHolder, and the end of the drag
 * passes it again for clearing. Swipe and long-press drag are both off, so a drag begins only when
 * ItemTouchHelper.startDrag is called.
 */
package app.listener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.WidgetsAdapter;

/**
 * Drag-to-reorder for the dashboard widget list: rows move up and down, a drag starts from the
 * row's handle (the adapter calls startDrag), the moved row is highlighted while it is held.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemMoveListener listener;

    public ItemMoveCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the rows were swapped, so the listener must reorder
        // its data and notify the adapter itself. A holder that is being laid out can report -1
        // (NO_POSITION), and that value is passed on unchecked.
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On the idle state the holder is null, and the instanceof test filters that out too, so
        // the listener is called only when a widget row is picked up.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof WidgetsAdapter.WidgetViewHolder) {
            listener.onItemSelected((WidgetsAdapter.WidgetViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first, so ItemTouchHelper resets its own changes to the row before the
        // listener removes the highlight.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof WidgetsAdapter.WidgetViewHolder) {
            listener.onItemClear((WidgetsAdapter.WidgetViewHolder) viewHolder);
        }
    }

    public interface ItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);

        void onItemSelected(WidgetsAdapter.WidgetViewHolder holder);

        void onItemClear(WidgetsAdapter.WidgetViewHolder holder);
    }
}
