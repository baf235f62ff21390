/*
 * Loads the user's grouped notifications from the server once the view exists and lists them as
 * expandable category groups, with the action bar title showing the group count. loadNotifications
 * builds the request URL, and its callback parses the JSON with Gson, rebuilds each group opened,
 * and installs a fresh adapter when the status is 200; otherwise it may show the empty-state text.
 */
package app.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.Notifications;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import app.adapter.NotificationAdapter2;
import app.listener.ItemClickListener;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import com.google.gson.Gson;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotificationFragment extends Fragment implements ItemClickListener {
    RecyclerView notificationRecycler;
    TextView emptyText;
    Context context;
    SessionManager session;

    String userId = "";
    int currentPage = 0;
    /**
     * Sent as the page size on every request.
     */
    int pageSize = 20;
    int notificationCount = 0;
    int loadedCount = 0;
    Handler handler;
    List<Notifications> notifications = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        // The title shows a count of 0 until a response replaces it.
        UiUtils.setActionBarTitle(context,context.getResources().getString(R.string.notification) + "(" + notificationCount + ")");
        session = new SessionManager(context);
        // The session's "uId" entry identifies whose notifications are requested.
        userId = session.getUserDetails().get("uId");
        handler = new Handler();

        notificationRecycler = view.findViewById(R.id.recNotification);
        emptyText = view.findViewById(R.id.txtNotFound);
        // Requests the first page with the loading indicator shown.
        loadNotifications(currentPage, true);
        DialogHelper.setAppLocale(getActivity());
    }

    private void loadNotifications(int pageCount, boolean showLoader) {
        // Arguments fill the URL template in order: encoded user id, a false flag, page index and
        // page size, e.g. page 0 with 20 items.
        String url = String.format(ApiUrls.getAllNotificationGroupedUrl, Uri.encode(userId), Boolean.FALSE, pageCount, pageSize);
        JsonApi.getJson(getActivity(), url, new JSONObject(), showLoader, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(final String response) {
                // The list is made visible before the status is checked.
                emptyText.setVisibility(View.GONE);
                notificationRecycler.setVisibility(View.VISIBLE);
                Gson parser = new Gson();
                Notifications notificationsData = parser.fromJson(response, Notifications.class);
                // The number shown is the count of groups, not of individual notifications.
                UiUtils.setActionBarTitle(context,context.getResources().getString(R.string.notification) + "("+notificationsData.data.size()+")");
                ArrayList<Notifications.Datum> groups = new ArrayList<Notifications.Datum>();

                // The response's data list is read before the status check, so it must be present
                // even in non-200 responses.
                for (int i = 0; i < notificationsData.data.size(); i++) {
                    Notifications.Datum group = new Notifications.Datum();
                    group.setCategory(notificationsData.data.get(i).category);
                    // Every group starts opened.
                    group.setExpand(true);
                    group.setContent(notificationsData.data.get(i).getContent());
                    groups.add(group);
                }

                if (notificationsData.status == 200) {
                    // Each successful response installs a new adapter holding only this response's
                    // groups.
                    NotificationAdapter2 adapter = new NotificationAdapter2(getActivity(), groups);
                    notificationRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                    notificationRecycler.setAdapter(adapter);
                } else {
                    // The empty message appears only on a non-200 status while the local list
                    // holds nothing.
                    if (notifications.size() <= 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        notificationRecycler.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.notificationLayout:
                try {
                    notifications.size();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
