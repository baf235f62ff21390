/*
 * Lists volume discount tiers, one per row. Each row reads as a green percentage followed by the
 * dollar amount it applies to, built as HTML and rendered with Html.fromHtml.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import com.nordalin.shivamjewels.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class VolumeDiscountAdapter extends RecyclerView.Adapter<VolumeDiscountAdapter.VolumeDiscountViewHolder> {

    private ArrayList<VolumeDiscount> discounts;
    private Context context;

    /**
     * "#.##" prints at most two decimals, drops trailing zeros and rounds half-even, so 2.50
     * prints "2.5" and 1000.0 prints "1000".
     */
    DecimalFormat format= new DecimalFormat("#.##");

    public VolumeDiscountAdapter(Context context, ArrayList<VolumeDiscount> discounts) {
        this.context=context;
        this.discounts=discounts;
    }

    @NonNull
    @Override
    public VolumeDiscountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.volume_discount_items,parent,false);
        VolumeDiscountViewHolder myViewHolder=new VolumeDiscountViewHolder(listItem);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final VolumeDiscountViewHolder holder, final int position) {
        VolumeDiscount discount=discounts.get(position);
        // For example, a discount of 2.5 and an amount of 1000 give " 2.5% for $1000", with "
        // 2.5%" shown in green.
        String range="<font color=\"#27B740\"> "+format.format(discount.getDiscount())+"%</font> for $"+format.format(discount.getAmount());
        // Passing SPANNABLE keeps the font color span from the parsed HTML in the displayed text.
        holder.rangeText.setText(Html.fromHtml(range), TextView.BufferType.SPANNABLE);

    }

    @Override
    public int getItemCount() {
        return discounts.size();
    }

    public class VolumeDiscountViewHolder extends RecyclerView.ViewHolder {

        private TextView rangeText;
        public VolumeDiscountViewHolder(View itemView) {
            super(itemView);
            rangeText =(TextView)itemView.findViewById(R.id.txtVolDiscRange);
        }
    }
}
