/*
 * Lists colour options in a RecyclerView, one row per colour name. A row is tinted with the
 * selection colour when that colour appears in the selected list handed in by the caller. Both
 * lists belong to the caller and are only read here, so after changing the selection the caller
 * must notify the adapter for rows to repaint.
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

import com.nordalin.shivamjewels.Entity.Color;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class ColorFilterAdapter extends RecyclerView.Adapter<ColorFilterAdapter.ColorViewHolder> {

    Context context;
    /**
     * Overwritten in the constructor with the caller's list, so getItemCount and binding always
     * read that list, not this empty one.
     */
    public ArrayList<Color> colors = new ArrayList<>();
    public ArrayList<Color> selectedColors;


    public ColorFilterAdapter(Context context, ArrayList<Color> colors, ArrayList<Color> selectedColors) {
        this.context = context;
        this.colors = colors;
        this.selectedColors = selectedColors;
    }


    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_items_layout, parent, false);
            return new ColorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        Color current = colors.get(position);
        holder.nameText.setText(current.getcName());

        // Both branches set a colour so a reused row loses any earlier highlight. Whether a colour
        // counts as selected depends on Color's equals, as used by contains.
        holder.itemLayout.setBackgroundColor(selectedColors.contains(colors.get(position)) ? ContextCompat.getColor(context, R.color.selection_color) : ContextCompat.getColor(context, R.color.white));

    }


    @Override
    public int getItemCount() {
        return colors.size();
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public LinearLayout itemLayout;

        public ColorViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.itemName);
            itemLayout = itemView.findViewById(R.id.linearListItem);
        }
    }
}
