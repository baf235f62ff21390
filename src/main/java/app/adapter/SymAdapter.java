/*
 * Shows a list of named items as text rows, using the same row layout as the color list, and
 * highlights each item found in a selection list supplied by the caller. Both lists are the
 * caller's, read fresh on each bind, so a selection change needs an adapter notification before it
 * shows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.Sym;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class SymAdapter extends RecyclerView.Adapter<SymAdapter.SymViewHolder> {

    /**
     * Public so callers can read the lists; the constructor replaces both empty initial lists with
     * the caller's.
     */
    public ArrayList<Sym> items=new ArrayList<>();
    public ArrayList<Sym> selected=new ArrayList<>();
    Context context;

    public SymAdapter(Context context, ArrayList<Sym> items,  ArrayList<Sym> selected) {
        this.context = context;
        this.items = items;
        this.selected=selected;
    }

    @NonNull
    @Override
    public SymViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.fancy_color_items,parent,false);
        SymViewHolder myViewHolder=new SymViewHolder(listItem);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SymViewHolder holder, final int position) {
        Sym item=items.get(position);
        holder.nameView.setText(item.getItemName());

        // Membership uses Sym's equals; setting a color in both branches clears a highlight left
        // on a recycled row.
        if (selected.contains(items.get(position))){
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.selection_color));
        }else{
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.light_gray_white));
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SymViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public LinearLayout rowLayout;

        public SymViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once here, so each bind only sets text and color.
            nameView=(TextView)itemView.findViewById(R.id.itemName);
            rowLayout=(LinearLayout)itemView.findViewById(R.id.linearListItem);
        }
    }
}
