/*
 * Abstract raw RecyclerView adapter whose handleItem, unless overridden, throws
 * NullPointerException.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class EmptyAdapter extends RecyclerView.Adapter {
    public void handleItem(int position) {
        throw null;
    }
}
