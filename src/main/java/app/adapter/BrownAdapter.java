/*
 * Shows each Brown entry as a row with its name, and paints rows whose entry is in a separate
 * selection list with a highlight color. The caller owns both lists and the adapter keeps
 * references to them, so a change to selectedList shows only when the affected rows are bound
 * again.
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

import com.nordalin.shivamjewels.Entity.Brown;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class BrownAdapter extends RecyclerView.Adapter<BrownAdapter.BrownHolder> {

    public ArrayList<Brown> brownList = new ArrayList<Brown>();
    public ArrayList<Brown> selectedList = new ArrayList<Brown>();
    /*for Context*/
    Context context;


    /**
     * Replaces the default empty lists with the caller's lists. Neither may be null, because
     * binding and counting call methods on them.
     */
    public BrownAdapter(Context context, ArrayList<Brown> brownList, ArrayList<Brown> selectedList) {
        this.context = context;
        this.brownList = brownList;
        this.selectedList = selectedList;
    }

    @Override
    public void onBindViewHolder(BrownAdapter.BrownHolder holder, int position) {
        Brown brown = brownList.get(position);

        holder.brownName.setText(brown.getBrnName());

        // contains matches through equals on Brown, so a selected entry must be equal to the entry
        // in brownList, not just carry the same name.
        boolean isSelected = selectedList.contains(brownList.get(position));


        // Both branches set a color, so a recycled row never keeps the highlight of the item it
        // showed before.
        holder.rowLayout.setBackgroundColor(isSelected ? ContextCompat
                .getColor(context, R.color.selection_color) : ContextCompat.getColor(context,
                R.color.light_gray_white));

    }

    @Override
    public BrownAdapter.BrownHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BrownAdapter.BrownHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fancy_color_items,
                parent, false));
    }

    @Override
    public int getItemCount() {
        return brownList.size();
    }

    public class BrownHolder extends RecyclerView.ViewHolder {
        public TextView brownName;
        public LinearLayout rowLayout;

        public BrownHolder(View itemView) {
            super(itemView);

            brownName = (TextView) itemView.findViewById(R.id.itemName);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.linearListItem);

        }
    }
}
