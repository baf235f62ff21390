/*
 * Lists Milky entries by name in a RecyclerView, highlighting the rows whose entry appears in a
 * separate selection list. Both lists come from the caller and are held by reference. Each bind
 * reads the current selection, so a row's tint follows the list as it stands at the time the row
 * is bound.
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

import com.nordalin.shivamjewels.Entity.Milky;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class MilkyAdapter extends RecyclerView.Adapter<MilkyAdapter.MilkyViewHolder>
{
    Context context;
    /**
     * Overwritten in the constructor; the initial empty list only matters if the constructor is
     * bypassed, which it cannot be here.
     */
    public ArrayList<Milky> items = new ArrayList<>();
    public ArrayList<Milky> selectedItems;

    public class MilkyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView name;
        public LinearLayout itemLayout;

        public MilkyViewHolder(View view)
        {
            super(view);

            name = view.findViewById(R.id.itemName);
            itemLayout = view.findViewById(R.id.linearListItem);
        }
    }

    public MilkyAdapter(Context context, ArrayList<Milky> model, ArrayList<Milky> selectedItems)
    {
        this.context = context;
        items = model;
        this.selectedItems  = selectedItems;
    }

    @Override
    public void onBindViewHolder(MilkyViewHolder holder, int position)
    {
        Milky pp = items.get(position);
        holder.name.setText(pp.getName());

        // Matching goes through Milky's equals, so selection is by equality, not by identity. The
        // else branch is needed because a recycled row could otherwise keep a previous entry's
        // highlight.
        if(selectedItems.contains(items.get(position))){
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selection_color));
        }else{
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray_white));
        }
    }

    @Override
    public MilkyAdapter.MilkyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Rows reuse the fancy_color_items layout, which must contain itemName and linearListItem
        // or the holder's fields are null.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fancy_color_items, parent, false);
        return new MilkyAdapter.MilkyViewHolder(layoutView);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

}
