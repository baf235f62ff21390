/*
 * Lists the dashboard widgets in their saved order, each row showing a name, a drag handle and,
 * for most widgets, a remove icon. Touching the handle asks the DragHandler to start a drag;
 * ItemMoveCallback then reports each move to onItemMove, which reorders the list and writes every
 * widget's new position to WidgetStore. onItemSelected and onItemClear tint the dragged row and
 * restore it afterwards. Remove-icon taps go to the ItemClickListener given through setListener,
 * together with the adapter position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.DragHandler;
import app.listener.ItemClickListener;
import app.listener.ItemMoveCallback;
import app.util.ToastUtils;
import app.util.WidgetStore;

import com.nordalin.shivamjewels.Entity.WidgetsName;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;
import java.util.Collections;

public class WidgetsAdapter extends RecyclerView.Adapter<WidgetsAdapter.WidgetViewHolder>
        implements ItemMoveCallback.ItemMoveListener {

    private Context context;
    private ArrayList<WidgetsName> widgets;
    private ItemClickListener listener;
    private final DragHandler dragListener;
    /**
     * Created in the constructor from the same context and used to store the order after each
     * move.
     */
    private WidgetStore dbHelper;

    public WidgetsAdapter(Context context,
                          ArrayList<WidgetsName> widgets, DragHandler dragListener) {
        this.context = context;
        this.widgets = widgets;
        this.dragListener = dragListener;
        this.dbHelper = new WidgetStore(context);
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_widget_item, parent,
                        false);
        WidgetViewHolder viewHolder = new WidgetViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final WidgetViewHolder holder,
                                 int position) {
        final WidgetsName name = widgets.get(position);
        holder.nameText.setText(name.getName());

        // Rows for "userIconsLayout" and "searchCategoryIconsLayout" have no remove icon; every
        // other layout name shows it.
        if(name.getLayoutName().equals("userIconsLayout")||name.getLayoutName().equals("searchCategoryIconsLayout")){
            holder.removeImage.setVisibility(View.GONE);
        }else {
            holder.removeImage.setVisibility(View.VISIBLE);
        }

        holder.dragImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,
                                   MotionEvent event) {
                // Only ACTION_DOWN starts a drag, so the drag is requested as soon as the handle
                // is pressed; returning false leaves the event unconsumed.
                if (event
                        .getAction() == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return widgets
                .size();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public class WidgetViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageView removeImage;
        private ImageView dragImage;
        private TextView nameText;
        private View otherWidgetView;
        View rootView;

        public WidgetViewHolder(View view) {
            super(view);

            rootView = view;
            this.removeImage = view
                    .findViewById(R.id.imgRemove);
            this.dragImage = view
                    .findViewById(R.id.imgDrag);
            this.nameText = view
                    .findViewById(R.id.txtName);
            this.otherWidgetView = view.findViewById(R.id.otherWidgetView);
            // Hidden on creation; nothing in this adapter shows it again.
            otherWidgetView.setVisibility(View.GONE);
            this.removeImage
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WidgetViewHolder.this.onClick(v);
                        }
                    });
        }

        @Override
        public void onClick(View v) {
            // With no listener set, remove taps are ignored.
            if(listener!=null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public void onItemMove(int fromPosition,
                           int toPosition) {
        // Adjacent swaps move one item and shift the ones between: moving from 1 to 3 in [A,B,C,D]
        // gives [A,C,B,D] then [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(widgets, i, i + 1);
            }

        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(widgets, i, i - 1);
            }
        }

        // persist the new order of every widget
        for (int index = 0; index < widgets.size(); index++){
            if(dbHelper != null) {
                long id = dbHelper.updateWidgetOrder(widgets.get(index).getwId(), (index+1));
                if(id <= 0)
                    ToastUtils.showToast(context, context.getResources().getString(R.string.somethingWrong));
            }
        }

        // Called after the list is reordered so the RecyclerView animates a single move from the
        // old to the new position.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSelected(WidgetViewHolder holder) {
        // Tints the row being dragged; onItemClear resets it when the drag ends.
        holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
    }


    @Override
    public void onItemClear(WidgetViewHolder holder) {
        // Resets to plain white rather than to any earlier background.
        holder.rootView.setBackgroundColor(Color.WHITE);
    }
}
