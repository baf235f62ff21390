/*
 * Shows a list of Country names in a RecyclerView and highlights each row whose country is also in
 * a separate selection list. The adapter reads both lists on every bind and never changes them, so
 * the caller owns them and updates them.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.Country;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

    /**
     * This is the caller's list object itself, not a copy, so the caller's additions and removals
     * are seen at the next bind.
     */
    public ArrayList<Country> selectedCountries;
    public ArrayList<Country> countries = new ArrayList<>();
    Context context;

    public CountryAdapter(Context context, ArrayList<Country> countrydata, ArrayList<Country> sc) {
        new ArrayList<>();
        this.context = context;
        this.countries = countrydata;
        // After changing sc, the caller has to notify the adapter, because rows only recolour when
        // they are bound again.
        this.selectedCountries = sc;
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int i) {
        Country items = countries.get(i);
        holder.nameText.setText(items.getName());

        // Whether a country counts as selected is decided by ArrayList.contains, which uses
        // Country.equals.
        if (selectedCountries.contains(countries.get(i))) {
            holder.itemLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.selection_color));
        } else {
            holder.itemLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.light_gray_white));
        }
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View viewHolder = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.country_items, viewGroup, false);
        return new CountryViewHolder(viewHolder);
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }


    /**
     * Looks up the name text and the row layout once per inflated row so each bind only sets their
     * text and colour.
     */
    public class CountryViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public LinearLayout itemLayout;

        public CountryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.itemName);
            itemLayout = itemView.findViewById(R.id.linearListItem);
        }
    }
}
