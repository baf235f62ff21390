/*
 * Binds a list of WidgetsName entries to rows that show a name, an add icon and a visibility
 * switch. Each flip of a switch is written straight to a WidgetStore created from the adapter's
 * context, and a failed write is reported with a toast. Taps on the add icon go to the
 * ItemClickListener given through setListener. That field is read at click time, so the listener
 * may be set after the adapter is built.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import app.util.ToastUtils;
import app.util.WidgetStore;

import com.nordalin.shivamjewels.Entity.WidgetsName;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class WidgetsAdapter2 extends RecyclerView.Adapter<WidgetsAdapter2.WidgetViewHolder> {
    private Context context;
    private ArrayList<WidgetsName> widgets;
    private ItemClickListener listener;
    /**
     * Created once in the constructor and shared by every row's switch callback, so all visibility
     * writes go through the same store instance.
     */
    private WidgetStore widgetRepository;

    public WidgetsAdapter2(Context context, ArrayList<WidgetsName> widgets) {
        this.context = context;
        this.widgets = widgets;
        widgetRepository = new WidgetStore(context);
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.other_widget_item, parent, false);
        return new WidgetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        final WidgetsName widget = widgets.get(position);
        holder.nameText.setText(widget.getName());
        // Only an isAdd value of 0 shows the add icon; any other value, for example 1 or 2, hides
        // it.
        if (widget.getIsAdd() == 0) {
            holder.addIcon.setVisibility(View.VISIBLE);
        } else {
            holder.addIcon.setVisibility(View.GONE);
        }

        // Detach the listener of a recycled holder so setting the state does not update its previous widget
        holder.visibilitySwitch.setOnCheckedChangeListener(null);
        // Only isVisible 1 checks the switch; 0 or any other value leaves it unchecked. This runs
        // while no listener is attached, so setting the bound state never writes to the store.
        if (widget.getIsVisible() == 1) {
            holder.visibilitySwitch.setChecked(true);
        } else {
            holder.visibilitySwitch.setChecked(false);
        }

        // The new listener captures this row's widget, so later flips write the widget bound now
        // rather than one from an earlier bind of this holder.
        holder.visibilitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Starts at 0 so that a missing store counts as a failure and still shows the
                // toast.
                long isUpdate = 0;
                if (widgetRepository != null) {
                    isUpdate = widgetRepository.updateWidgetVisibility(
                            isChecked ? widget.getwId() : widget.getwId(),
                            isChecked ? 1 : 0);
                }
                // A result of 0 or less is treated as failure; only the toast signals it, because
                // the switch keeps its new position. A saved flip is kept in the widget, so a
                // rebind shows the stored state.
                if (isUpdate <= 0) {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.somethingWrong));
                } else {
                    widget.setIsVisible(isChecked ? 1 : 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return widgets.size();
    }

    public class WidgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView addIcon;
        private TextView nameText;
        private SwitchCompat visibilitySwitch;
        private View otherWidgetView;

        public WidgetViewHolder(View view) {
            super(view);
            addIcon = view.findViewById(R.id.imgAdd);
            nameText = view.findViewById(R.id.txtName);
            visibilitySwitch = view.findViewById(R.id.switchItem);
            otherWidgetView = view.findViewById(R.id.otherWidgetView);
            // Hidden for every row built by this adapter; nothing else here shows it again.
            otherWidgetView.setVisibility(View.GONE);
            // Only the add icon forwards clicks to the listener; the rest of the row has no click
            // handler from this holder.
            addIcon.setOnClickListener(WidgetViewHolder.this::onClick);
        }

        @Override
        public void onClick(View v) {
            // The listener is optional; without one, taps on the add icon are ignored.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
