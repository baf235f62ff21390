/*
 * Shows booking time slots as labels coloured by availability; tapping a bookable slot passes its
 * getTime24 value and position to the caller's listener. When bookingType is "Ebid", a slot must
 * also report itself available for ebid. Otherwise only its remaining places and whether it is
 * past decide if it can be booked. Slots that cannot be booked are grey and have no click handler.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.timePick;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.TimeSlotViewHolder>
{

    public class TimeSlotViewHolder extends RecyclerView.ViewHolder
    {
        TextView timeText;

        public TimeSlotViewHolder(View itemView)
        {
            super(itemView);

            timeText = itemView.findViewById(R.id.tvTime);
        }
    }

    public interface OnTimeSlotSelectedListener
    {
        void onTimeSelected(String time, int position);
    }

    private ArrayList<timePick> timeSlots;
    private Activity activity;
    /**
     * Called without a null check in onSlotClicked, so it must be set before any bookable slot is
     * tapped.
     */
    public OnTimeSlotSelectedListener listener;

    /**
     * Compared case-sensitively with "Ebid" on every bind; any other value, e.g. "ebid", takes the
     * non-ebid rules, and null throws.
     */
    private String bookingType;

    public TimeSlotAdapter(Activity activity, ArrayList<timePick> data, OnTimeSlotSelectedListener listener, String bookingType)
    {
        this.activity = activity;
        this.timeSlots = data;
        this.listener = listener;
        this.bookingType = bookingType;
    }

    @Override
    public TimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_select_time, parent, false);
        return new TimeSlotViewHolder(layoutView);
    }
    /**
     * Looks up the slot again at tap time and forwards its getTime24 value with the position.
     */
    private void onSlotClicked(int position, View view)
    {
        listener.onTimeSelected(timeSlots.get(position).getTime24(), position);
    }

    @Override
    public void onBindViewHolder(TimeSlotViewHolder holder, int position)
    {
        holder.timeText.setText(timeSlots.get(position).getTime());

        // The lambda captures the bind-time position and is attached only to bookable slots.
        View.OnClickListener listener = v -> onSlotClicked(position, v);

        if(bookingType.equals("Ebid")) {
            if (timeSlots.get(position).getSlotAvailable() > 0
                    && !timeSlots.get(position).getIsPast()
                    && timeSlots.get(position).getIsAvailableForEbid()) {
                // Orange marks exactly one place left and light green two or more, e.g. 1 gives
                // orange and 3 gives green.
                if (timeSlots.get(position).getSlotAvailable() == 1)
                    holder.timeText.setBackgroundColor(activity.getResources().getColor(R.color.orange));
                else
                    holder.timeText.setBackgroundColor(activity.getResources().getColor(R.color.light_green));


                holder.timeText.setOnClickListener(listener);
            } else {
                // Full, past or ebid-closed slots turn grey. Setting the listener to null also
                // clears a handler left by a recycled row.
                holder.timeText.setBackgroundColor(activity.getResources().getColor(R.color.gray));
                holder.timeText.setOnClickListener(null);
            }
        }else{
            // Outside ebid booking the ebid flag is ignored, so any slot with places left that is
            // not past can be booked.
            if (timeSlots.get(position).getSlotAvailable() > 0
                    && !timeSlots.get(position).getIsPast()
                    ) {
                if (timeSlots.get(position).getSlotAvailable() == 1)
                    holder.timeText.setBackgroundColor(activity.getResources().getColor(R.color.orange));
                else
                    holder.timeText.setBackgroundColor(activity.getResources().getColor(R.color.light_green));


                holder.timeText.setOnClickListener(listener);
            } else {
                holder.timeText.setBackgroundColor(activity.getResources().getColor(R.color.gray));
                holder.timeText.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return timeSlots.size();
    }

}
