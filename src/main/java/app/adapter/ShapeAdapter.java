/*
 * Shows shape choices, each as an image with a name, and marks the rows whose shape is in a
 * selection list supplied by the caller by recoloring both image and text. Row 0 always shows a
 * bundled icon, and every other row loads its shape URL through Glide with full disk caching. On
 * API 21 and later the image gets a color filter; older versions tint a wrapped copy of the
 * drawable instead. Both lists are the caller's own, so changes to the selection need an adapter
 * notification before they show.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.Shape;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {

    public ArrayList<Shape> shapes=new ArrayList<>();
    public ArrayList<Shape> selectedShapes=new ArrayList<>();
    Context context;

    public ShapeAdapter(Context context, ArrayList<Shape> shapes, ArrayList<Shape> selectedShapes) {
        this.context = context;
        this.shapes = shapes;
        this.selectedShapes=selectedShapes;
    }

    @NonNull
    @Override
    public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shape_items,parent,false);
        ShapeAdapter.ShapeViewHolder myViewHolder=new ShapeAdapter.ShapeViewHolder(listItem);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ShapeViewHolder holder, final int position) {
        Shape shape=shapes.get(position);
        holder.name.setText(shape.getName());
        // Position 0 always uses the bundled icon, whatever its URL holds. Clearing first cancels
        // any Glide load still pending on a recycled holder, which could otherwise overwrite the
        // icon later.
        if(position!=0){
            Glide.with(context).load(shape.getShapeUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
        }else{
            Glide.with(context).clear(holder.image);
            holder.image.setImageResource(R.drawable.ic_all_shapes);
        }


        // Membership is decided by Shape's equals. Each branch sets both image and text color, so
        // a recycled row drops the previous row's coloring.
        if(selectedShapes.contains(shapes.get(position))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setColorFilter with a single color uses SRC_ATOP, painting every opaque pixel of
                // the image in the selection color.
                holder.image.setColorFilter(context.getResources().getColor(R.color.image_selection_color));
                holder.name.setTextColor(context.getResources().getColor(R.color.image_selection_color));
            } else {
                // With no drawable there is nothing to tint, so only the name is recolored.
                if (holder.image.getDrawable() == null) {
                    holder.name.setTextColor(context.getResources().getColor(R.color.image_selection_color));
                } else {
                    // pre-Lollipop: tint the drawable instead of using a color filter
                    ColorStateList colorStateList = ContextCompat.getColorStateList(context,
                            R.color.image_selection_color);
                    // The wrapped drawable accepts a tint on older platforms; it must be set back
                    // on the ImageView for the tint to appear.
                    Drawable wrapped = DrawableCompat.wrap(holder.image.getDrawable());
                    DrawableCompat.setTintList(wrapped, colorStateList);
                    holder.image.setImageDrawable(wrapped);
                    holder.name.setTextColor(context.getResources().getColor(R.color.image_selection_color));
                }
            }
        }else{

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Unselected rows are painted black so a recycled row loses any earlier selection
                // color.
                holder.image.setColorFilter(context.getResources().getColor(R.color.text_black));
                holder.name.setTextColor(context.getResources().getColor(R.color.text_black));
            } else {
                if (holder.image.getDrawable() == null) {
                    holder.name.setTextColor(context.getResources().getColor(R.color.text_black));
                } else {
                    // pre-Lollipop: tint the drawable instead of using a color filter
                    ColorStateList colorStateList = ContextCompat.getColorStateList(context,
                            R.color.text_black);
                    Drawable wrapped = DrawableCompat.wrap(holder.image.getDrawable());
                    DrawableCompat.setTintList(wrapped, colorStateList);
                    holder.image.setImageDrawable(wrapped);
                    holder.name.setTextColor(context.getResources().getColor(R.color.text_black));
                }
            }
        }

    }



    @Override
    public int getItemCount() {
        return shapes.size();
    }

    public class ShapeViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public ImageView image;
        public LinearLayout listItem;
        public ShapeViewHolder(View itemView) {
            super(itemView);
            image=(ImageView)itemView.findViewById(R.id.img_shape);
            name=(TextView)itemView.findViewById(R.id.shape_name);
            listItem=(LinearLayout)itemView.findViewById(R.id.linearListItem);
        }
    }
}
