/*
 * Shows notification categories as expandable headers, each holding a nested vertical RecyclerView
 * that lists the category's entries through NotificationAdapter. Whether a header is open is read
 * from the item's isExpand flag at bind time. Tapping the arrow replaces that item with a copy
 * whose flag is flipped, then redraws the whole list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.Notifications;
import com.nordalin.shivamjewels.R;

import java.util.List;

public class NotificationAdapter2 extends RecyclerView.Adapter<NotificationAdapter2.NotificationHeaderViewHolder> {
    Context context;
    List<Notifications.Datum> items;
    private int expandedPosition = -1;

    public NotificationAdapter2(Context context, List<Notifications.Datum> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final NotificationHeaderViewHolder holder, final int position) {
        holder.title.setText(items.get(position).category);

        // Expanded rows show the child list with an up arrow. Collapsed rows hide it with
        // View.GONE, so it takes no space.
        if (items.get(position).isExpand()) {
            holder.childList.setVisibility(View.VISIBLE);
            holder.arrowIcon.setImageResource(R.drawable.ic_arrow_drop_up);
        } else {
            holder.childList.setVisibility(View.GONE);
            holder.arrowIcon.setImageResource(R.drawable.ic_arrow_drop_down);
        }

        // Toggles the expanded state by replacing the item with a copy
        holder.arrowIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                expandedPosition = position;
                // Only content, category and the flipped flag go into the new object, so no other
                // field of the original item is carried over. The copy then takes the original's
                // place in the shared items list.
                Notifications.Datum notification = new Notifications.Datum();
                notification.setContent(items.get(position).getContent());
                notification.setCategory(items.get(position).category);
                notification.setExpand(!items.get(position).isExpand());
                items.set(position, notification);

                // notifyDataSetChanged rebinds every row, which is what makes the new flag show.
                notifyDataSetChanged();
            }
        });

        // A new child adapter and layout manager are created on each bind, over the content list
        // the item holds.
        NotificationAdapter childAdapter = new NotificationAdapter(context, items.get(position).content);
        holder.childList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        holder.childList.setAdapter(childAdapter);
    }

    @Override
    public NotificationHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adpater_notification_header, null);
        return new NotificationHeaderViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class NotificationHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView arrowIcon;
        RecyclerView childList;

        public NotificationHeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            arrowIcon = itemView.findViewById(R.id.iv_arrow);
            childList = itemView.findViewById(R.id.rv_child);
        }
    }
}
