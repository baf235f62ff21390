/*
 * Binds a list of notification entries to rows that show a description, an optional detail line
 * and a creation time reformatted for display. Tapping a row whose stoneOrUserId holds a single id
 * with no comma opens StoneDetailFragment3 for that id through the hosting MainActivity. The view
 * holder sends taps on its inner layout to an optional ItemClickListener, or replays them as a tap
 * on the whole row when none is set. The adapter keeps the caller's list object, so changes to
 * that list need a matching notify call.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.LinkType;
import app.model.SearchSource;
import app.search.StoneDetailFragment3;
import app.listener.ItemClickListener;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Notifications;
import com.nordalin.shivamjewels.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * Used for inflation and, on a row tap, cast to MainActivity, so it has to be that activity.
     */
    private Context context;
    List<Notifications.Content> notifications;
    /**
     * Optional target for inner-layout taps; while it is null those taps fall through to the row's
     * own click handler.
     */
    private ItemClickListener listener;

    public NotificationAdapter(Context context,
                               List<Notifications.Content> notifications) {
        this.context = context;
        this.notifications = notifications;

    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.notification_item,null);
        NotificationViewHolder myViewHolder = new NotificationViewHolder(view);
        return myViewHolder;

    }

    @Override
    public void onBindViewHolder( NotificationViewHolder holder,  @SuppressLint("RecyclerView") int position) {
        holder.descriptionText.setText(notifications.get(position).description);
        // When extraDetails is null the details text is cleared.
        if(notifications.get(position).extraDetails!=null){
            holder.stoneIdText.setText(notifications.get(position).extraDetails);
        } else {
            holder.stoneIdText.setText("");
        }

        // The input must match the pattern exactly, for example "2020-01-05 14:03:22.123". That
        // value is shown as "Jan-05 14:03". On any parse failure the raw value is shown instead.
        String inputPattern = "yyyy-MM-dd HH:mm:ss.SSS";
        String outputPattern = "MMM-dd HH:mm";
        try {
            // Both formatters use the device's default locale and time zone, so the month
            // abbreviation in the output follows the device language.
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
            Date date = null;
            date = inputFormat.parse(notifications.get(position).createdDate);
            String str = outputFormat.format(date);
            holder.dateTimeText.setText(str);

        } catch (Exception ignored) {
            holder.dateTimeText.setText(notifications.get(position).createdDate);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a single id opens the detail screen: "A123" opens it, while "A123,B456" or
                // a null value leaves the tap with no effect.
                if(notifications.get(position).stoneOrUserId!=null && !(notifications.get(position).stoneOrUserId).contains(",")) {
                    LinkType linkType;
                    linkType = LinkType.videoLink;
                    String stockId = notifications.get(position).stoneOrUserId;
                    String tag = StoneDetailFragment3.class.getName();
                    // The cast throws ClassCastException if the adapter was created with any other
                    // context.
                    MainActivity mainActivity = ((MainActivity) context);
                    // The notification's id goes in the third argument, with empty strings for the
                    // first two and the wishList source.
                    mainActivity.openFragment(new StoneDetailFragment3("",
                            "",
                            stockId,
                            linkType,
                            new HashMap<>(), true, SearchSource.wishList), tag, true);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private TextView categoryText,descriptionText,stoneIdText,dateTimeText;
        private LinearLayout notificationLayout;

        public NotificationViewHolder(View view) {
            super(view);
            categoryText = view.findViewById(R.id.txtCat);
            descriptionText = view.findViewById(R.id.txtDesc);
            stoneIdText = view.findViewById(R.id.txtStoneId);
            dateTimeText = view.findViewById(R.id.txtDateTime);
            notificationLayout = view.findViewById(R.id.notificationLayout);
            // The inner layout's click goes to the optional listener, or to the item view when no
            // listener is set. A click elsewhere on the row
            // goes to the item-view handler set in onBindViewHolder.
            notificationLayout.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() returns RecyclerView.NO_POSITION when the holder is no longer
            // bound to a row, and that value is passed on unchanged.
            if (listener != null)
                listener.onItemClick(view, getAdapterPosition());
            else
                itemView.performClick();
        }
    }
}
