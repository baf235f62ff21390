/*
 * Shows each UserIcon as a row with an image tinted text_black, a name and a counter, and hides
 * the counter for the "confirmed" entry. Taps on a row's tap area go to an optional
 * ItemClickListener together with the row position, so the adapter itself takes no action on a
 * tap.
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

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import androidx.appcompat.content.res.AppCompatResources;

import com.nordalin.shivamjewels.Entity.UserIcon;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class UserIconAdapter extends RecyclerView.Adapter<UserIconAdapter.UserIconHolder> {

    private Context context;
    private ArrayList<UserIcon> icons;
    private ItemClickListener listener;

    /**
     * The list is kept by reference, so later changes show only after the adapter is notified;
     * taps do nothing until setItemClickListener is called.
     */
    public UserIconAdapter(Context context, ArrayList<UserIcon> icons) {
        this.context = context;
        this.icons = icons;
    }

    @Override
    public void onBindViewHolder(UserIconAdapter.UserIconHolder holder, int position) {

        UserIcon userIcon = icons.get(position);

        // From Lollipop on, a color filter on the ImageView tints whatever drawable it shows,
        // including the one set further down; older versions wrap the current drawable with
        // DrawableCompat and apply a tint list instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            holder.iconImage.setColorFilter(context.getResources().getColor(R.color.text_black));

        } else {

            // The null check skips tinting while the view has no drawable yet, since
            // DrawableCompat.wrap needs one.
            if (holder.iconImage.getDrawable() != null) {
                ColorStateList iconLight = AppCompatResources.getColorStateList(context, R.color
                        .text_black);
                Drawable wrappedDr = DrawableCompat.wrap(holder.iconImage.getDrawable());
                DrawableCompat.setTintList(wrappedDr, iconLight);

                holder.iconImage.setImageDrawable(wrappedDr);
            }
        }

        // getLayoutNameForClick must not return null, because equals is called on its result.
        holder.counterLayout.setVisibility(userIcon.getLayoutNameForClick().equals("confirmed") ?
                View.GONE : View.VISIBLE);

        holder.iconImage.setImageResource(userIcon.getImgRes());
        holder.nameText.setText(userIcon.getName());
        // getCounter must not return null, because isEmpty is called on it; an empty counter is
        // shown as empty text.
        holder.countText.setText(!userIcon.getCounter().isEmpty() ? userIcon.getCounter() : "");


    }

    @Override
    public UserIconAdapter.UserIconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserIconAdapter.UserIconHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_icons_item,
                parent, false));
    }

    /**
     * Optional; until it is set, the null check in the holder drops taps.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    public class UserIconHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout userTapLayout, counterLayout;
        private ImageView iconImage;
        private TextView nameText, countText;

        public UserIconHolder(View itemView) {
            super(itemView);
            userTapLayout = (LinearLayout) itemView.findViewById(R.id.userLinearTapLayout);
            counterLayout = (LinearLayout) itemView.findViewById(R.id.counterLayout);
            iconImage = (ImageView) itemView.findViewById(R.id.imgIcon);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            countText = (TextView) itemView.findViewById(R.id.txtCount);

            // Only the tap area receives clicks, not the whole item view; the method reference
            // hands them to this holder's onClick.
            userTapLayout.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View view) {

            if (listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION, which is -1, while the
                // item is being removed or before layout, so the listener may receive -1.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
