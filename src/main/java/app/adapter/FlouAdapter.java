/*
 * Lists Flou items by name, using the same row layout and the same two-color selection marking as
 * the cut list. The item list and the selected list both come from the caller and are kept by
 * reference, so any change to the selection made outside must be followed by a notify call before
 * rows are drawn again.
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

import com.nordalin.shivamjewels.Entity.Flou;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class FlouAdapter extends RecyclerView.Adapter<FlouAdapter.FlouViewHolder> {

    public ArrayList<Flou> flous = new ArrayList<>();
    public ArrayList<Flou> selectedFlous = new ArrayList<>();
    Context context;

    public FlouAdapter(Context context, ArrayList<Flou> flous, ArrayList<Flou> selectedFlous) {
        this.context = context;
        this.flous = flous;
        this.selectedFlous = selectedFlous;
    }

    @NonNull
    @Override
    public FlouAdapter.FlouViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The shared fancy_color_items layout must provide both the itemName and linearListItem
        // views, or the holder's fields are null.
        View flouView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fancy_color_items, parent, false);
        return new FlouViewHolder(flouView);
    }

    @Override
    public void onBindViewHolder(@NonNull FlouAdapter.FlouViewHolder holder, int position) {
        Flou flou = flous.get(position);
        holder.itemNameText.setText(flou.getItemName());

        // Selection is tested with contains, which relies on Flou's equals. Both branches set a
        // color, so a reused row is always repainted.
        if (selectedFlous.contains(flous.get(position))) {
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selection_color));
        } else {
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray_white));
        }

    }

    @Override
    public int getItemCount() {
        return flous.size();
    }

    public class FlouViewHolder extends RecyclerView.ViewHolder {
        public TextView itemNameText;
        public LinearLayout rowLayout;

        public FlouViewHolder(@NonNull View itemView) {
            super(itemView);

            itemNameText = itemView.findViewById(R.id.itemName);
            rowLayout = itemView.findViewById(R.id.linearListItem);

        }
    }
}
