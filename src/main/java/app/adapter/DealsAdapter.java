/*
 * Binds deal records to card rows in a RecyclerView list. Each card gets the deal's stone image,
 * shape, stone count, grading fields, prices and a sale-status label, plus a countdown of the deal
 * time. The adapter builds on BaseAdapter, reading its items list and inflater. Taps on a card go
 * to an optional ItemClickListener with the row's adapter position. The running CountDownTimer for
 * each row is kept in the tag of its time TextView, so a later bind of the same holder can find
 * and stop it.
 */
package app.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.BaseAdapter;
import app.util.UiUtils;

import com.nordalin.shivamjewels.Entity.DealsModel;
import com.nordalin.shivamjewels.R;

import app.listener.ItemClickListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;

public class DealsAdapter extends BaseAdapter<DealsModel> {

    int defaultIndex = 1;
    private Context context;
    private ItemClickListener itemClickListener;

    public DealsAdapter(Context mContext) {
        super(mContext);
        context = mContext;
    }

    // Counts down the remaining deal time in the given view, one tick per second
    private void setTimer(long durationMillis, TextView txtView) {

        // The timer ticks every 1000 ms, starts at once and runs for durationMillis. It is created
        // and started inside the setTag call, so the tag is the only reference to it.
        txtView.setTag(new CountDownTimer(durationMillis, 1000) {

            public void onTick(long millisUntilFinished) {
                // Each unit is sliced from the remaining milliseconds. For 90,061,000 ms: days =
                // 1, hours = 25 % 24 = 1, minutes = 1501 % 60 = 1 and seconds = 90061 % 60 = 1,
                // shown as "1 days 01:01:01".
                int days = (int) (millisUntilFinished / (60 * 60 * 24 * 1000));
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);

                if (days > 0) {
                    txtView.setText(days + " days " + String.format("%02d:%02d:%02d", hours, minutes, seconds));
                } else {
                    // Under one day only the clock part shows, so 3,723,000 ms becomes "01:02:03".
                    txtView.setText("" + String.format("%02d:%02d:%02d", hours, minutes, seconds));
                }
            }

            // Nothing is done at the end, so the text keeps whatever the last onTick wrote.
            public void onFinish() {

            }
        }.start());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof DealViewHolder) {
            DealViewHolder dealViewHolder = (DealViewHolder) holder;
            final DealsModel item = items.get(position);

            Glide.with(context)
                    .load(item.getStoneImage())
                    .apply(new RequestOptions())
                    .into(dealViewHolder.shapeImage);
            dealViewHolder.shape.setText(item.getShape());

            dealViewHolder.stoneCount.setText(item.getPktCnt() + " " + context.getResources().getString(R.string.stones));

            // Concatenating with an empty string turns each value into text before setText, so a
            // null field shows as the word null.
            dealViewHolder.dealTitle.setText("" + item.getDealTitle());
            dealViewHolder.carats.setText("" + item.getCarats());
            dealViewHolder.colour.setText("" + item.getColour());
            dealViewHolder.lab.setText("" + item.getLab());
            dealViewHolder.avgRap.setText("" + item.getAvgRap());
            dealViewHolder.avgPrice.setText("" + item.getAvgPrice());
            dealViewHolder.clarity.setText("" + item.getClarity());
            dealViewHolder.cut.setText("" + item.getCut());
            dealViewHolder.flo.setText("" + item.getFlo());
            dealViewHolder.avgDisc.setText("" + item.getAvgDisc());
            dealViewHolder.totalAmount.setText("" + item.getTotalPrice());

            // Sold wins over hold, and hold over active. When none of the three flags is set, the
            // label keeps the text and colour it already had.
            if (item.isSold()) {
                dealViewHolder.available.setText(context.getResources().getString(R.string.sold));
                dealViewHolder.available.setTextColor(context.getResources().getColor(R.color.red));
            } else if (item.isHold()) {
                dealViewHolder.available.setText(context.getResources().getString(R.string.hold));
                dealViewHolder.available.setTextColor(context.getResources().getColor(R.color.hold));
            } else if (item.isActive()) {
                dealViewHolder.available.setText(context.getResources().getString(R.string.available1));
                dealViewHolder.available.setTextColor(context.getResources().getColor(R.color.green));
            }

            // A recycled holder may still carry the timer of its previous row. Cancelling it first
            // stops two timers from writing into the same TextView.
            if (dealViewHolder.timeRemain.getTag() instanceof CountDownTimer) {
                ((CountDownTimer) dealViewHolder.timeRemain.getTag()).cancel();
            }
            // Without both dates no new timer starts, although any old one was already cancelled
            // above. The countdown length is whatever UiUtils.getDateDifference returns for the
            // two dates, and every bind restarts it from that full length.
            if (item.getStartDate() != null && item.getEndDate() != null) {
                long durationInMillis = UiUtils.getDateDifference(item.getStartDate(), item.getEndDate());

                setTimer(durationInMillis, dealViewHolder.timeRemain);
            }
        }
    }

    @Override
    public long getItemViewId(int position) {
        // Supplies the deal id as the row identifier to BaseAdapter.
        return items.get(position).getDealId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {

        View view = inflater.inflate(R.layout.deal_items_detail, parent, false);
        return new DealViewHolder(view);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class DealViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView shapeImage;
        private TextView shape, stoneCount, dealTitle;
        private TextView timeRemain, available;
        private TextView carats, colour, lab, avgRap, avgPrice, cut, clarity, flo, avgDisc, totalAmount;
        private CardView cardView;

        public DealViewHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.cardDeal);
            shapeImage = (ImageView) itemView.findViewById(R.id.imgShape);
            shape = (TextView) itemView.findViewById(R.id.stoneShape);
            stoneCount = (TextView) itemView.findViewById(R.id.stoneCount);
            dealTitle = (TextView) itemView.findViewById(R.id.txtDealTitle);
            timeRemain = (TextView) itemView.findViewById(R.id.txtTimeRemain);
            available = (TextView) itemView.findViewById(R.id.txtAvailable);
            carats = (TextView) itemView.findViewById(R.id.txtCarats);
            colour = (TextView) itemView.findViewById(R.id.txtColour);
            lab = (TextView) itemView.findViewById(R.id.txtLab);
            avgRap = (TextView) itemView.findViewById(R.id.txtAvgRap);
            avgPrice = (TextView) itemView.findViewById(R.id.txtAvgPrice);
            cut = (TextView) itemView.findViewById(R.id.txtCut);
            clarity = (TextView) itemView.findViewById(R.id.txtClarity);
            flo = (TextView) itemView.findViewById(R.id.txtFLo);
            avgDisc = (TextView) itemView.findViewById(R.id.txtAvgDisc);
            totalAmount = (TextView) itemView.findViewById(R.id.txtTotalAmount);

            // Only taps on the card view itself are forwarded to the listener.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, not at bind time, and taps are ignored while no
            // listener is set.
            if (itemClickListener != null) itemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
