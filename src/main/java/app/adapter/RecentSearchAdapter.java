/*
 * Shows recent searches in a list built on BaseAdapter, which supplies the inflater and items list
 * used here. Each row shows the search text, an available count and the creation date. Tapping a
 * row sends a local broadcast named historyClick with that row's position, and a registered
 * receiver decides what to do with it.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.RecentSearch;
import com.nordalin.shivamjewels.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.BaseAdapter;

public class RecentSearchAdapter extends BaseAdapter<RecentSearch> {

    private Context context;

    public RecentSearchAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new RecentSearchViewHolder(inflater.inflate(R.layout.recent_search_item, parent, false));
    }

    @Override
    public long getStableItemId(int position) {
        // The recent-search id is each row's stable id, so two entries sharing an rId would be
        // given the same id.
        return items.get(position).getrId();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only holders made by onCreateItemViewHolder are filled; a holder of any other type is
        // left as it is.
        if (holder instanceof RecentSearchViewHolder) {
            RecentSearchViewHolder searchHolder = (RecentSearchViewHolder)holder;
            RecentSearch data = items.get(position);

            searchHolder.dataText.setText(data.getStringData());
            searchHolder.availableText.setText(data.getPktCnt());
            searchHolder.dateText.setText(data.getCreatedDate());

            searchHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("historyClick");
                    // The position is the one captured when this row was bound, so the receiver
                    // has to resolve it against the same items list in its current order.
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

        }
    }

    public class RecentSearchViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mainLayout;
        private TextView dataText, availableText, dateText;

        public RecentSearchViewHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.relMain);
            dataText = itemView.findViewById(R.id.txtData);
            availableText = itemView.findViewById(R.id.txtAvailable);
            dateText = itemView.findViewById(R.id.txtDate);
        }
    }
}
