/*
 * Shows the dashboard widget settings as two lists: widgets currently on the dashboard, which can
 * be reordered by drag, and the other stored widgets, which can be added back. On first use it
 * seeds WidgetStore with six default widgets and sets a PrefsStore flag so the seeding runs once.
 * onViewCreated reads the stored widgets, splits them by getIsAdd() into dashboardWidgets (sorted
 * by getListOrder()) and otherWidgets, and binds each list to its adapter. Add and remove taps
 * reach onItemClick, which updates the store first, then moves the entry between the two in-memory
 * lists and refreshes both adapters.
 */
package app.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.WidgetsName;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import app.adapter.WidgetsAdapter;
import app.adapter.WidgetsAdapter2;
import app.listener.DragHandler;
import app.listener.ItemClickListener;
import app.listener.ItemMoveCallback;
import app.session.PrefsStore;
import app.util.ToastUtils;
import app.util.UiUtils;
import app.util.WidgetStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Both adapters report taps to onItemClick, and the dashboard adapter also reports drag starts to
 * onStartDrag.
 */
public class DashboardFragment2 extends Fragment implements View.OnClickListener, ItemClickListener, DragHandler {
    private Context context;
    private LinearLayout dashboardLayout, otherWidgetLayout;
    private RecyclerView dashboardRecycler, otherWidgetRecycler;
    private ArrayList<WidgetsName> allWidgets = new ArrayList<>();
    /**
     * These two lists are the ones handed to the adapters, so they are changed in place and
     * followed by notify calls rather than being replaced.
     */
    private ArrayList<WidgetsName> otherWidgets = new ArrayList<>();
    private ArrayList<WidgetsName> dashboardWidgets = new ArrayList<>();
    private WidgetStore widgetDatabase;
    private WidgetsAdapter dashboardAdapter;
    private WidgetsAdapter2 otherWidgetsAdapter;
    /**
     * Built only together with dashboardAdapter, which is also the only adapter given onStartDrag.
     */
    ItemTouchHelper dragTouchHelper;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        DialogHelper.setAppLocale(getActivity());
        UiUtils.setActionBarTitle(context,context.getResources().getString(R.string.settings));

        widgetDatabase = new WidgetStore(context);
        dashboardLayout = view.findViewById(R.id.linearDashboardView);
        otherWidgetLayout = view.findViewById(R.id.linearOtherWidget);
        dashboardRecycler = view.findViewById(R.id.recDashboard);
        otherWidgetRecycler = view.findViewById(R.id.recOtherWidget);

        // The fragment instance can outlive its view, so clearing keeps a recreated view from
        // appending duplicates to lists it still holds.
        otherWidgets.clear();
        if (!PrefsStore.isDashboardSettingUpdate(context)) {
            // The table is wiped before seeding so older rows cannot mix with the defaults.
            widgetDatabase.deleteAllWidgets();
            ArrayList<WidgetsName> defaultList = createDefaultWidgets();
            for (int i = 0; i < defaultList.size(); i++) {
                WidgetsName widget = defaultList.get(i);
                // Ids follow list position, so the six defaults get ids 1 to 6.
                widget.setwId(i + 1);
                widgetDatabase.insertWidget(widget);
            }
            PrefsStore.setDashboardSettingUpdate(context, true);
        }

        // The lower list starts from the stored widgets that are hidden from the dashboard.
        for (WidgetsName storedWidget : widgetDatabase.getAllWidgets()) {
            if (storedWidget.getIsAdd() != 1) {
                otherWidgets.add(storedWidget);
            }
        }

        // A second read builds the dashboard list; its test is the complement of the loop above,
        // so a widget from one read cannot be placed in both lists.
        ArrayList<WidgetsName> dbWidgets = widgetDatabase.getAllWidgets();
        dashboardWidgets.clear();
        for (int i = 0; i < dbWidgets.size(); i++) {
            if (dbWidgets.get(i).getIsAdd() == 1) {
                dashboardWidgets.add(dbWidgets.get(i));
            }
        }

        if (dashboardWidgets.size() > 0) {
            dashboardLayout.setVisibility(View.VISIBLE);
            // Ascending by list order, e.g. stored orders 3, 1, 2 end up shown as 1, 2, 3.
            Collections.sort(dashboardWidgets, new Comparator() {
                public int compare(Object o1, Object o2) {
                    WidgetsName p1 = (WidgetsName) o1;
                    WidgetsName p2 = (WidgetsName) o2;
                    return p1.getListOrder() - p2.getListOrder(); // Ascending
                }
            });
            dashboardRecycler.setLayoutManager(new LinearLayoutManager(context));
            dashboardAdapter = new WidgetsAdapter(context, dashboardWidgets, this::onStartDrag);
            // ItemMoveCallback wraps the adapter so drag moves reach it, and the helper is
            // attached so drags on this RecyclerView are tracked.
            ItemMoveCallback callback = new ItemMoveCallback(dashboardAdapter);
            dragTouchHelper = new ItemTouchHelper(callback);
            dragTouchHelper.attachToRecyclerView(dashboardRecycler);
            dashboardRecycler.setAdapter(dashboardAdapter);
            dashboardAdapter.setListener(DashboardFragment2.this::onItemClick);
        } else {
            // With no visible widgets, dashboardAdapter stays null, and onItemClick builds it when
            // the first widget is added.
            dashboardLayout.setVisibility(View.GONE);
        }

        // The lower list is always bound, even when empty, so widgets removed from the dashboard
        // have an adapter to appear in.
        otherWidgetRecycler.setLayoutManager(new LinearLayoutManager(context));
        otherWidgetsAdapter = new WidgetsAdapter2(context, otherWidgets);
        otherWidgetRecycler.setAdapter(otherWidgetsAdapter);
        otherWidgetsAdapter.setListener(DashboardFragment2.this);

        if (otherWidgets.size() > 0) {
            otherWidgetLayout.setVisibility(View.VISIBLE);
        } else {
            otherWidgetLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Builds six widgets with localized titles and layout keys; the last constructor argument runs
     * from 1 to 6 in list order.
     */
    private ArrayList<WidgetsName> createDefaultWidgets() {
        ArrayList<WidgetsName> widgets = new ArrayList<>();

        widgets.add(new WidgetsName(context.getResources().getString(R.string.userRelatedWidget), "userIconsLayout", 1, 1, 1));
        widgets.add(new WidgetsName(context.getResources().getString(R.string.weeklyVolumeDisc), "weeklyVolumeDiscLayout", 1, 1, 2));
        widgets.add(new WidgetsName(context.getResources().getString(R.string.searchCatWidget), "searchCategoryIconsLayout", 1, 1, 3));
        widgets.add(new WidgetsName(context.getResources().getString(R.string.saveSearchWidget), "savedSearchLayout", 1, 1, 4));
        widgets.add(new WidgetsName(context.getResources().getString(R.string.featuredWidget), "featuredLayout", 1, 1, 5));
        widgets.add(new WidgetsName(context.getResources().getString(R.string.promotionBannerWidget), "promotionBannerLayout", 1, 1, 6));

        return widgets;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.imgAdd:
                try {
                    long res = 0;
                    if (widgetDatabase != null) {
                        if (otherWidgets.size() > 0) {
                            // The last argument is one past the current dashboard count, e.g. with
                            // 3 widgets shown the added one gets 4.
                            res = widgetDatabase.updateWidgetState(otherWidgets.get(position).getwId(), 1, 1, (dashboardWidgets.size() + 1));
                            otherWidgets.get(position).setIsAdd(1);
                            otherWidgetsAdapter.notifyDataSetChanged();
                            // The same object moves to the end of the dashboard list after being
                            // flagged as added.
                            dashboardWidgets.add(otherWidgets.get(position));

                            if (dashboardAdapter != null) {
                                dashboardAdapter.notifyDataSetChanged();
                            } else {
                                dashboardLayout.setVisibility(View.VISIBLE);
                                dashboardRecycler.setLayoutManager(new LinearLayoutManager(context));
                                dashboardAdapter = new WidgetsAdapter(context, dashboardWidgets, DashboardFragment2.this::onStartDrag);
                                ItemMoveCallback callback = new ItemMoveCallback(dashboardAdapter);
                                dragTouchHelper = new ItemTouchHelper(callback);
                                dragTouchHelper.attachToRecyclerView(dashboardRecycler);
                                dashboardRecycler.setAdapter(dashboardAdapter);
                                dashboardAdapter.setListener(DashboardFragment2.this::onItemClick);
                            }

                            otherWidgetsAdapter.notifyItemRemoved(position);
                            otherWidgets.remove(position);
                            otherWidgetsAdapter.notifyDataSetChanged();
                            dashboardLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // res stays 0 when the store is null or the list is empty, so those cases also
                    // show the error toast.
                    if (res <= 0) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.somethingWrong));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context, e.getMessage());
                }
                // Hides the lower section once its last widget has been moved up.
                if (otherWidgets.size() > 0) {
                    otherWidgetLayout.setVisibility(View.VISIBLE);
                } else {
                    otherWidgetLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.imgRemove:
                try {
                    long res = 0;
                    if (widgetDatabase != null) {
                        if (dashboardWidgets.size() > 0) {
                            // Removed widgets are stored with flags 0 and the value 99 instead of
                            // a running position.
                            res = widgetDatabase.updateWidgetState(dashboardWidgets.get(position).getwId(), 0, 0, 99);

                            int widgetId = dashboardWidgets.get(position).getwId();
                            // The entry is appended before its id lookup, so the search always
                            // finds a match and clears its flag.
                            otherWidgets.add(dashboardWidgets.get(position));

                            for (int j = 0; j < otherWidgets.size(); j++) {
                                if (widgetId == otherWidgets.get(j).getwId()) {
                                    otherWidgets.get(j).setIsAdd(0);
                                    break;
                                }
                            }
                            // Removed from the dashboard only after being copied into the lower
                            // list.
                            dashboardWidgets.remove(position);
                            dashboardAdapter.notifyDataSetChanged();

                            if (otherWidgetsAdapter != null) {
                                otherWidgetsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    if (res <= 0) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.somethingWrong));
                    }
                    if (otherWidgets.size() > 0) {
                        otherWidgetLayout.setVisibility(View.VISIBLE);
                    } else {
                        otherWidgetLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context, e.getMessage());
                }
                break;
        }
    }
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called through the dashboard adapter, which exists only alongside this helper.
        dragTouchHelper.startDrag(viewHolder);
    }
}
