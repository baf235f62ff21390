/*
 * Shows one shipment's sale date, HAWB number and party name, plus an invoice row that opens the
 * invoice link. The four values travel through the argument bundle: the value constructor writes
 * them to both fields and bundle, and onCreateView copies them back from the bundle before
 * inflating. onViewCreated then sets the action bar title and fills the views.
 */
package fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.UiUtils;

import com.nordalin.shivamjewels.R;

/**
 * Shows the shipment of one confirmed sale: its sale date, airway bill (HAWB) number and party,
 * and opens the sale's invoice link in the browser when it has one.
 */
public class ShipmentTrackFragment extends Fragment {

    String saleDate;
    String hawbNo;
    String partyName;
    String invoiceLink;

    /**
     * Used when the framework rebuilds the fragment; the values then come only from the restored
     * arguments.
     */
    public ShipmentTrackFragment() {
    }

    /** The values are kept in the arguments too, so a fragment the framework rebuilds reads them back. */
    public ShipmentTrackFragment(String saleDate, String hawbNo, String partyName, String invoiceLink) {
        this.saleDate = saleDate;
        this.hawbNo = hawbNo;
        this.partyName = partyName;
        this.invoiceLink = invoiceLink;
        Bundle args = new Bundle();
        args.putString("sale_date", saleDate);
        args.putString("hawb_no", hawbNo);
        args.putString("party_name", partyName);
        args.putString("invoice_link", invoiceLink);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bundle wins over the fields, so a rebuilt fragment shows the same values. Without
        // arguments the fields stay as they are, possibly null, and a TextView shows a null text
        // as empty.
        if (getArguments() != null) {
            saleDate = getArguments().getString("sale_date");
            hawbNo = getArguments().getString("hawb_no");
            partyName = getArguments().getString("party_name");
            invoiceLink = getArguments().getString("invoice_link");
        }
        return inflater.inflate(R.layout.fragment_shipment_track, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setActionBarTitle(requireActivity(), getString(R.string.trackShipment));

        TextView dateText = view.findViewById(R.id.tv_track_date);
        TextView hawbText = view.findViewById(R.id.tv_track_hawb);
        TextView partyText = view.findViewById(R.id.tv_track_party);
        TextView invoiceText = view.findViewById(R.id.tv_track_invoice);

        dateText.setText(saleDate);
        hawbText.setText(hawbNo);
        partyText.setText(partyName);
        // A null or empty link hides the invoice row. Any other text is parsed as a URI and handed
        // to whatever activity handles ACTION_VIEW for it.
        if (invoiceLink == null || invoiceLink.isEmpty()) {
            invoiceText.setVisibility(View.GONE);
        } else {
            invoiceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(invoiceLink)));
                }
            });
        }
    }
}
