/*
 * Shows Lab entries as RecyclerView rows with each entry's name, and tints each row by whether
 * that entry is in a selection list the caller supplies. The constructor keeps the caller's two
 * lists as they are, not copies. onBindViewHolder checks the selection again on every bind, so a
 * change to that list shows up on a row only when the row is next bound.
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

import com.nordalin.shivamjewels.Entity.Lab;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class LabAdapter extends RecyclerView.Adapter<LabAdapter.LabViewHolder>
{
    Context context;
    /**
     * The empty initializer is immediately replaced by the constructor argument, so items is the
     * caller's list itself.
     */
    public ArrayList<Lab> items = new ArrayList<>();
    /**
     * contains uses Lab's equals, so an equal but distinct Lab object also counts as selected.
     */
    public ArrayList<Lab> selectedItems;

    public class LabViewHolder extends RecyclerView.ViewHolder
    {
        public TextView name;
        public LinearLayout itemLayout;

        public LabViewHolder(View view)
        {
            super(view);

            name = view.findViewById(R.id.itemName);
            itemLayout = view.findViewById(R.id.linearListItem);
        }
    }

    public LabAdapter(Context context, ArrayList<Lab> model, ArrayList<Lab> selectedItems)
    {
        this.context = context;
        items = model;
        this.selectedItems  = selectedItems;
    }

    @Override
    public void onBindViewHolder(LabViewHolder holder, int position)
    {
        Lab pp = items.get(position);
        holder.name.setText(pp.getName());

        // Both branches set a colour because rows are recycled: without the else, a row reused for
        // an unselected entry would keep the selection tint.
        if(selectedItems.contains(items.get(position))){
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selection_color));
        }else{
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray_white));
        }
    }

    @Override
    public LabAdapter.LabViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params resolve against it.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lab_items, parent, false);
        return new LabAdapter.LabViewHolder(layoutView);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

}
