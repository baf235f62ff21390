/*
 * Lists confirmed sales, one header row per sale showing its date, piece count and total amount.
 * Inside each header is a nested vertical list of that sale's stones, drawn by StoneAdapter. Each
 * row's track link asks the hosting MainActivity to open a ShipmentTrackFragment for that sale,
 * passing its saleDate, accHawbNo, partyName and invoiceLink. The back arrow is then switched on.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.ConfirmedstoneEntity;
import com.nordalin.shivamjewels.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.search.OfferDiscountFragment2;
import fragment.ShipmentTrackFragment;

public class ConfirmedAdapter extends RecyclerView.Adapter<ConfirmedAdapter.ConfirmedViewHolder> {

    Context context;
    ArrayList<ConfirmedstoneEntity.Datum> items;
    MainActivity activity;

    public ConfirmedAdapter(Context context, ArrayList<ConfirmedstoneEntity.Datum> items, MainActivity activity) {
        this.context = context;
        this.items = items;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ConfirmedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adpater_confirm_header, viewGroup, false);
        return new ConfirmedViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull final ConfirmedViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Any failure here clears the row's date, pcs, amount and child list. That
        // includes a saleDate not matching "yyyy-MM-dd HH:mm:ss.SSS", a null field or a missing
        // pktData. A recycled holder then shows no values from another sale.
        try {
            // New formatters are built on every bind; the parsed time of day is dropped, and only
            // day, month and two-digit year are shown.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
            Date madeParsedDate = formatter.parse(items.get(position).saleDate);
            String formattedDate = sdf.format(madeParsedDate);

            holder.dateText.setText(formattedDate);
            holder.pcsText.setText(String.valueOf(items.get(position).pcs));
            // The amount is shown with two decimals after a dollar sign, so 1234.5 becomes "$
            // 1234.50"; String.format uses the default locale, so the separator may be a comma.
            holder.amountText.setText("$ "+String.format("%.2f",items.get(position).totalAmount));

            //adpter for child data
            StoneAdapter stoneAdapter = new StoneAdapter(context,(ArrayList) items.get(position).mapOfOtherDetails.pktData);
            // A new StoneAdapter and layout manager are attached on each bind, so the nested list
            // always matches this row's pktData. The raw ArrayList cast throws ClassCastException
            // if pktData is another List type, and the catch below handles that.
            holder.childList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            holder.childList.setAdapter(stoneAdapter);


        } catch (Exception e) {
            e.printStackTrace();
            holder.dateText.setText("");
            holder.pcsText.setText("");
            holder.amountText.setText("");
            // Detaching the adapter leaves the nested list empty.
            holder.childList.setAdapter(null);
        }


        // Set outside the try, so the track link still works when the row's values could not be
        // shown.
        holder.trackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentFragment = OfferDiscountFragment2.class.getName();
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

                List<Fragment> myfragment = new ArrayList<>();
                String fragmentName = OfferDiscountFragment2.class.getName();


        ((MainActivity) context).openFragment(new ShipmentTrackFragment(items.get(position).saleDate,items.get(position).accHawbNo,items.get(position).partyName,items.get(position).invoiceLink),fragmentName,true);
                // Navigation itself is done by openFragment; this transaction is committed after a
                // back-stack entry named after OfferDiscountFragment2 is added.
                transaction.addToBackStack(currentFragment);
                transaction.commit();
                ((MainActivity) context).setBackArrowMode(true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ConfirmedViewHolder extends RecyclerView.ViewHolder {
        TextView dateText, pcsText, amountText, trackView;
        RecyclerView childList;


        public ConfirmedViewHolder(@NonNull View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            pcsText = (TextView) itemView.findViewById(R.id.tv_pcs);
            amountText = (TextView) itemView.findViewById(R.id.tv_tot_amt);
            trackView = (TextView) itemView.findViewById(R.id.tv_track);
            childList = (RecyclerView) itemView.findViewById(R.id.rv_child);
        }
    }
}
