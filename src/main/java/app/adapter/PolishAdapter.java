/*
 * Binds Polish entries into name rows for a RecyclerView, shading the rows whose entry is in the
 * caller's selection list. The text comes from getItemName. Both lists are the caller's own
 * references, and the selection is re-read on each bind. The adapter also exposes the holder it
 * bound most recently.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.Polish;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class PolishAdapter extends RecyclerView.Adapter<PolishAdapter.PolishViewHolder>
{
    Context context;
    public ArrayList<Polish> items = new ArrayList<>();
    public ArrayList<Polish> selectedItems;
    /**
     * Set on every bind to the holder just bound. RecyclerView binds rows in its own order and
     * reuses them, so this need not match any particular position.
     */
    public PolishAdapter.PolishViewHolder boundHolder;
    public class PolishViewHolder extends RecyclerView.ViewHolder
    {
        public TextView name;
        public LinearLayout itemLayout;

        public PolishViewHolder(View view)
        {
            super(view);

            name = view.findViewById(R.id.itemName);
            itemLayout = view.findViewById(R.id.linearListItem);
        }
    }

    public PolishAdapter(Context context, ArrayList<Polish> model, ArrayList<Polish> selectedItems)
    {
        this.context = context;
        // The caller's list is kept, not copied, so getItemCount reflects any later change to it.
        items = model;
        this.selectedItems  = selectedItems;
    }

    @Override
    public void onBindViewHolder(PolishAdapter.PolishViewHolder holder, int position)
    {
        boundHolder = holder;
        Polish pp = items.get(position);
        holder.name.setText(pp.getItemName());

        // Checks selection by Polish equals. Both colours are set explicitly so a recycled row
        // never carries a stale tint.
        if(selectedItems.contains(items.get(position))){
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selection_color));
        }else{
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray_white));
        }
    }

    @Override
    public PolishAdapter.PolishViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates without attaching; RecyclerView adds the row to parent itself.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fancy_color_items, parent, false);
        return new PolishAdapter.PolishViewHolder(layoutView);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

}
