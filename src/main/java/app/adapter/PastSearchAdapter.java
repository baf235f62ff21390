/*
 * Lists saved past searches with their stone counts. When a row is tapped, it fetches that search
 * by id from the server and opens it in a CartFragment inside MainActivity. The adapter holds
 * the dialog it is shown in and closes it only after a successful load, so a failed request leaves
 * the list open with a toast. The context passed in must be a MainActivity, because loadItem casts
 * it to both Activity and MainActivity.
 */
package app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ApiUrls;
import app.search.CartFragment;
import app.callback.ResponseCallback;
import app.model.SearchType;
import app.session.PrefsStore;
import app.util.JsonApi;
import app.util.ToastUtils;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.PastSearchModel;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PastSearchAdapter extends RecyclerView.Adapter<PastSearchAdapter.PastSearchViewHolder> {

    Context context;
    ArrayList<PastSearchModel.Datum> items;
    /**
     * The dialog hosting this list; it is dismissed only when the response status is 200.
     */
    Dialog dialog;
    /**
     * Written into the fetched data object before that object is handed to CartFragment.
     */
    String userId;

    public PastSearchAdapter(Context context, ArrayList<PastSearchModel.Datum> items, String userId, Dialog dialog) {
        this.context = context;
        this.items = items;
        this.userId = userId;
        this.dialog = dialog;
    }

    class PastSearchViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, totalAvailableView, revisedPriceView, valueView, newArrivalView, titleView;

        public PastSearchViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_Name);
            totalAvailableView = itemView.findViewById(R.id.tv_TotalStone);
            newArrivalView = itemView.findViewById(R.id.tv_TotalNew);
            revisedPriceView = itemView.findViewById(R.id.tv_RevStone);
            valueView = itemView.findViewById(R.id.tv_TwinStone);
            titleView = itemView.findViewById(R.id.tv_title_bid);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final PastSearchViewHolder holder, final int position) {
        holder.nameView.setText(items.get(position).name);
        holder.totalAvailableView.setText(items.get(position).totalAvailable);
        holder.newArrivalView.setText(items.get(position).totalNewArrival);
        holder.revisedPriceView.setText(items.get(position).totalRevisedPrice);

        // A non-null totalBid switches the last column to the bid title and value; otherwise that
        // column shows the twin title and totalTwin.
        if (items.get(position).totalBid != null) {
            holder.titleView.setText(R.string.bid);
            holder.valueView.setText(items.get(position).totalBid);
        } else {
            holder.titleView.setText(R.string.twin);
            holder.valueView.setText(items.get(position).totalTwin);
        }

        // The click handler uses the position captured at bind time to pick which item's id is
        // loaded.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadItem(items.get(position).id);
            }
        });
    }


    @NonNull
    @Override
    public PastSearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adpater_pastsearch, null);
        return new PastSearchViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void loadItem(String id) {
        // The id is URL-encoded before it is inserted into the format string, so an id with spaces
        // or slashes stays a single value in the URL.
        String url = String.format(ApiUrls.getSearchHistoryByIdUrl, Uri.encode(id));
        JsonApi.getJson((Activity) context, url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both status and message are read before branching, so a response missing
                    // either key throws JSONException and ends in the catch below.
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    // The status field in the response body decides success. For example, a body
                    // with status 404 shows its own message as a toast and leaves the dialog open.
                    if (status == 200) {
                        dialog.dismiss();
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Adds userId to the server's data object, so the fragment receives it
                        // together with the rest of the fetched fields.
                        data.put("userId", userId);
                        PrefsStore.setRevisedFilterObject(context, "");
                        SearchType searchType = SearchType.saveStone;
                        // The fragment's class name is used as the back stack name when
                        // MainActivity opens it.
                        String backstackName = CartFragment.class.getName();
                        CartFragment stoneListFragment = new CartFragment(data, searchType);
                        ((MainActivity) context).openFragment(stoneListFragment, backstackName, true);
                    } else {
                        ToastUtils.showToast(context, message);
                    }
                } catch (JSONException e) {
                    // A parse failure is shown to the user with the exception's message, as well
                    // as being printed.
                    e.printStackTrace();
                    ToastUtils.showToast(context, e.getMessage());
                }
            }
        });
    }
}
