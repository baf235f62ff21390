/*
 * Shows clarity options as rows in a RecyclerView, one row per clarity name. A row gets the
 * selection colour when its clarity is in the caller's selected list. The adapter keeps references
 * to both caller-supplied lists and never modifies either. Selection is therefore tracked outside,
 * and the highlight only redraws when the caller notifies the adapter after editing the selected
 * list.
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

import com.nordalin.shivamjewels.Entity.Clarity;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class ClarityFilterAdapter extends RecyclerView.Adapter<ClarityFilterAdapter.ClarityViewHolder> {

    Context context;
    /**
     * The empty starting list is replaced by the caller's reference in the constructor, so row
     * count and contents follow that list from then on.
     */
    public ArrayList<Clarity> clarities = new ArrayList<>();
    public ArrayList<Clarity> selectedClarities;


    public ClarityFilterAdapter(Context context, ArrayList<Clarity> clarities, ArrayList<Clarity> selectedClarities) {
        this.context = context;
        this.clarities = clarities;
        this.selectedClarities = selectedClarities;
    }


    @Override
    public ClarityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_items_layout, parent, false);
            return new ClarityViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ClarityViewHolder holder, int position) {
        Clarity current = clarities.get(position);
        holder.nameText.setText(current.getName());

        // The match uses contains, so it depends on Clarity's equals. Unselected rows are set back
        // to white because a recycled row may still carry the previous item's highlight.
        holder.itemLayout.setBackgroundColor(selectedClarities.contains(clarities.get(position)) ? ContextCompat.getColor(context, R.color.selection_color) : ContextCompat.getColor(context, R.color.white));

    }


    @Override
    public int getItemCount() {
        return clarities.size();
    }

    public class ClarityViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public LinearLayout itemLayout;

        public ClarityViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.itemName);
            itemLayout = itemView.findViewById(R.id.linearListItem);
        }
    }
}
