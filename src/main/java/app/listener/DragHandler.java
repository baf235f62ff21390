/*
 * Single-method callback that receives the RecyclerView row holder to start dragging.
 */
package app.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface DragHandler {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
