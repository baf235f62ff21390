/*
 * Shows plain strings as selectable RecyclerView rows, tinting those found in a caller-supplied
 * selection list. Each row's text is the string itself. Both lists are the caller's references,
 * and the tint is worked out afresh on each bind. The holder bound last is kept in a public field.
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

import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class StringAdapter extends RecyclerView.Adapter<StringAdapter.StringViewHolder>
{
    Context context;
    /**
     * Replaced by the constructor's list; the caller's later changes to that list change what
     * getItemCount and binding see.
     */
    public ArrayList<String> items = new ArrayList<>();
    public ArrayList<String> selectedItems;
    /**
     * Overwritten by every bind, so it holds the last holder RecyclerView bound, whatever its
     * position.
     */
    public StringViewHolder boundHolder;
    public class StringViewHolder extends RecyclerView.ViewHolder
    {
        public TextView name;
        public LinearLayout itemLayout;

        public StringViewHolder(View view)
        {
            super(view);

            name = view.findViewById(R.id.itemName);
            itemLayout = view.findViewById(R.id.linearListItem);
        }
    }

    public StringAdapter(Context context, ArrayList<String> model, ArrayList<String> selectedItems)
    {
        this.context = context;
        items = model;
        this.selectedItems  = selectedItems;
    }

    @Override
    public void onBindViewHolder(StringViewHolder holder, int position)
    {
        boundHolder = holder;
        String pp = items.get(position);
        holder.name.setText(pp);

        // String equality is exact and case-sensitive: with "Red" selected, a row "red" stays
        // unhighlighted.
        if(selectedItems.contains(items.get(position))){
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selection_color));
        }else{
            // This branch resets recycled rows that were highlighted for an earlier string.
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray_white));
        }
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Uses fancy_color_items, which must provide itemName and linearListItem.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fancy_color_items, parent, false);
        return new StringAdapter.StringViewHolder(layoutView);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

}
