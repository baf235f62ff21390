/*
 * Shows a list of Cut items, one name per row, and highlights the ones found in a separate
 * selection list. The constructor stores both lists by reference, so the caller changes a
 * selection by editing its own selectedCuts and then notifying the adapter. Binding only reads the
 * lists and never changes them.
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

import com.nordalin.shivamjewels.Entity.Cut;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class CutAdapter extends RecyclerView.Adapter<CutAdapter.CutViewHolder> {

    public ArrayList<Cut> cuts = new ArrayList<>();
    public ArrayList<Cut> selectedCuts = new ArrayList<>();
    Context context;

    public CutAdapter(Context context, ArrayList<Cut> cuts, ArrayList<Cut> selectedCuts) {
        this.context = context;
        this.cuts = cuts;
        this.selectedCuts = selectedCuts;
    }

    @NonNull
    @Override
    public CutAdapter.CutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows use the fancy_color_items layout, which must contain the itemName text view and the
        // linearListItem layout that the view holder looks up.
        View cutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fancy_color_items, parent, false);
        return new CutViewHolder(cutView);
    }

    @Override
    public void onBindViewHolder(@NonNull CutAdapter.CutViewHolder holder, int position) {
        Cut cut = cuts.get(position);
        holder.itemNameText.setText(cut.getItemName());
        // ArrayList.contains decides membership through Cut's equals. Every bind sets one of the
        // two colors, so a recycled row never keeps the highlight of the item it showed before.
        if (selectedCuts.contains(cuts.get(position))) {
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selection_color));
        } else {
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray_white));
        }
    }

    @Override
    public int getItemCount() {
        return cuts.size();
    }

    public class CutViewHolder extends RecyclerView.ViewHolder {
        public TextView itemNameText;
        public LinearLayout rowLayout;

        public CutViewHolder(@NonNull View itemView) {
            super(itemView);

            itemNameText = itemView.findViewById(R.id.itemName);
            rowLayout = itemView.findViewById(R.id.linearListItem);

        }
    }

}
