/*
 * Binds SavedSearch records from the items list held by BaseAdapter into rows showing the search
 * name, stone counts and a notification icon. BaseAdapter supplies the inflater and items and
 * calls onCreateViewHolder and onBindItemViewHolder, and each record's id serves as its stable id.
 * Taps on the row, the name or any of the three icons all go to one ItemClickListener with the
 * tapped view and position.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.BaseAdapter;

import com.nordalin.shivamjewels.Entity.SavedSearch;
import com.nordalin.shivamjewels.R;

import app.listener.ItemClickListener;

public class SavedSearchAdapter extends BaseAdapter<SavedSearch> {
    private Context context;
    private ItemClickListener itemClickListener;

    public SavedSearchAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new SavedSearchViewHolder(inflater.inflate(R.layout.save_search_items, parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left untouched.
        if (holder instanceof SavedSearchViewHolder) {
            SavedSearchViewHolder viewHolder = (SavedSearchViewHolder) holder;
            SavedSearch savedSearch = items.get(position);

            viewHolder.nameText.setText(savedSearch.getName());
            viewHolder.totalStoneText.setText(savedSearch.getTotalStone());
            viewHolder.totalNewText.setText(savedSearch.getNewArrivalStone());
            viewHolder.revStoneText.setText(savedSearch.getRevisedStone());

            // The fourth column shows the bid total titled BID when one is present, otherwise the
            // twin-stone count titled Twin; for example an empty bid string gives Twin.
            if (!savedSearch.getTotalBid().isEmpty()) {
                viewHolder.fourthLayout.setVisibility(View.VISIBLE);
                viewHolder.twinStoneText.setText(savedSearch.getTotalBid());
                viewHolder.titleText.setText("BID");
            } else {
                viewHolder.fourthLayout.setVisibility(View.VISIBLE);
                viewHolder.twinStoneText.setText(savedSearch.getTwinStone());
                viewHolder.titleText.setText("Twin");
            }

            // The icon is set on every bind in both states, so a recycled row never keeps another
            // search's bell.
            boolean isNotification = savedSearch.isNotify();
            viewHolder.notificationImage.setImageResource(isNotification ? R.drawable.ic_notification_on : R.drawable.ic_notification_off);
        }
    }

    @Override
    public long getStableItemId(int position) {
        return items.get(position).getId();
    }

    public class SavedSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout mainLayout, fourthLayout;
        private TextView nameText, totalStoneText, totalNewText, revStoneText, twinStoneText, titleText;
        private ImageView notificationImage, editImage, deleteImage;

        public SavedSearchViewHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.mainLayout);
            fourthLayout = itemView.findViewById(R.id.fourthLayout);
            nameText = itemView.findViewById(R.id.txtName);
            totalStoneText = itemView.findViewById(R.id.txtTotalStone);
            totalNewText = itemView.findViewById(R.id.txtTotalNew);
            revStoneText = itemView.findViewById(R.id.txtRevStone);
            twinStoneText = itemView.findViewById(R.id.txtTwinStone);
            titleText = itemView.findViewById(R.id.txtTitle1);
            notificationImage = itemView.findViewById(R.id.imgNotification);
            editImage = itemView.findViewById(R.id.imgEdit);
            deleteImage = itemView.findViewById(R.id.imgDelete);

            // All five views share onClick; the listener receives the clicked view itself, not the
            // row, and must check its id to know which action was chosen.
            notificationImage.setOnClickListener(this::onClick);
            editImage.setOnClickListener(this::onClick);
            deleteImage.setOnClickListener(this::onClick);
            mainLayout.setOnClickListener(this::onClick);
            nameText.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row is not bound
                // or an update is pending, so the listener may receive -1.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Can be set after rows exist, since onClick reads the field at click time; null stops
     * forwarding.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
