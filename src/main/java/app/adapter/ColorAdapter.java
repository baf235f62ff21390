/*
 * Shows a list of colors as text rows and highlights each row whose color is also in a selection
 * list supplied by the caller. The adapter holds references to the caller's two lists and keeps no
 * copy, so every bind reads their current contents. A caller that changes the selection must
 * notify the adapter before the highlight changes on screen.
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

import com.nordalin.shivamjewels.Entity.Color;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    /**
     * Public so callers can read the lists the rows are drawn from; the constructor replaces both
     * empty initial lists with the caller's.
     */
    public ArrayList<Color> colors=new ArrayList<>();
    public ArrayList<Color> selected=new ArrayList<>();
    Context context;

    public ColorAdapter(Context context, ArrayList<Color> colors, ArrayList<Color> selected) {
        this.context = context;
        this.colors = colors;
        this.selected=selected;
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.fancy_color_items,parent,false);
        ColorViewHolder myViewHolder=new ColorViewHolder(listItem);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, final int position) {
        Color color=colors.get(position);
        holder.nameView.setText(color.getcName());

        // Membership is decided by Color's equals; both branches set a background so a recycled
        // row never keeps an earlier row's highlight.
        if (selected.contains(colors.get(position))){
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.selection_color));
        }else{
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.light_gray_white));
        }

    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public LinearLayout rowLayout;

        public ColorViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding only sets text and color.
            nameView=(TextView)itemView.findViewById(R.id.itemName);
            rowLayout=(LinearLayout)itemView.findViewById(R.id.linearListItem);
        }
    }
}
