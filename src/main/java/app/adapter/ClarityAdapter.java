/*
 * Shows a list of Clarity entries as rows with a name, tinting each row's background to mark
 * whether the entry is in a selection list supplied by the caller. Both lists are held by
 * reference, so the caller changes the selection and then asks the adapter to rebind; binding only
 * reads them.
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

public class ClarityAdapter extends RecyclerView.Adapter<ClarityAdapter.ClarityViewHolder> {

    Context context;
    public ArrayList<Clarity> items = new ArrayList<>();
    /**
     * Same list object the caller passed in; membership is tested with contains, so it depends on
     * Clarity's equals.
     */
    public ArrayList<Clarity> selectedItems;

    public ClarityAdapter(Context context, ArrayList<Clarity> items, ArrayList<Clarity> selectedClarities) {

        this.context = context;
        // Replaces the empty list from the field initializer.
        this.items = items;
        this.selectedItems = selectedClarities;
    }

    @Override
    public ClarityAdapter.ClarityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fancy_color_items, parent, false);
        return new ClarityAdapter.ClarityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClarityAdapter.ClarityViewHolder holder, int position) {
        Clarity clarity = items.get(position);
        holder.nameText.setText(clarity.getName());

        // Selection is checked again on every bind, so each recycled row gets either the highlight
        // or the default colour and never keeps a stale tint.
        boolean isSelected = selectedItems.contains(items.get(position));
        holder.colorLayout.setBackgroundColor(isSelected ? ContextCompat.getColor(context, R.color.selection_color) : ContextCompat.getColor(context, R.color.light_gray_white));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ClarityViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public LinearLayout colorLayout;

        public ClarityViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.itemName);
            colorLayout = itemView.findViewById(R.id.linearListItem);

        }


    }
}
