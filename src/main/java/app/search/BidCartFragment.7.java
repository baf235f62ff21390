/*
 * Shows a user's requests in three tabs (current, past and quality check), keeps the tab counters
 * and visible layout in step with the server, offers bid-type and term-day pickers, and sends
 * submit and QC-delete requests. onViewCreated reads the user id, binds views and starts the first
 * count load. onResume registers two local broadcast receivers and reloads bid terms, and onPause
 * dismisses open popups and unregisters the receivers, so each receiver is registered only while
 * the fragment is resumed. The flags hasPending, groupedMode and currentTab, the filter flags and
 * totalElements are set elsewhere in the class, and together they decide which counter shows a
 * local total and which layout is visible.
 */
package app.search;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import d7.PopupDialog;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import u6.ResponseCallback;
import app.config.ApiUrls;
import app.action.ActionDialog;

public class BidCartFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so it holds the item found by the most recent onPrepareOptionsMenu across all
     * instances of this fragment.
     */
    static MenuItem qcMenuItem;
    static final String[] durationOptions = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    /**
     * Static and public, so the list is shared by every instance and outlives any one fragment;
     * showTermDaysDialog reads from it by bid type name.
     */
    public static List<BidTermsData> bidTerms2 = new ArrayList<>();
    /**
     * cartAdapter, bidAdapter and activeTask are the popups that onPause dismisses if they are
     * showing.
     */
    PopupDialog cartAdapter;
    View currentLayout;
    PopupDialog bidAdapter;
    View pastLayout;
    PopupDialog activeTask;
    View qcLayout;
    SessionManager session;
    Handler handler;
    TextView revisedLabel;
    DownloadManager downloadManager;
    TextView twinLabel;
    TextView ebidLabel;
    TextView holdCountText;
    TextView usdRatePriceText;
    TextView currentCountText;
    TextView pastCountText;
    TextView qcCountText;
    TextView minBidText;
    /**
     * When hasPending is true, loadCounts shows totalElements on the counter of the tab in view
     * instead of the server count.
     */
    public boolean isLoading = false;
    /**
     * If any of these six filter flags is true, loadCounts takes its filtered branch rather than
     * the plain layout switch.
     */
    public boolean hasShapeFilter = false;
    public boolean hasColorFilter = false;
    public boolean colorFilter = false;
    public boolean clarityFilter = false;
    public boolean cutFilter = false;
    public boolean isFiltered = false;
    public boolean hasPending = false;
    public boolean currentTab = true;
    /**
     * groupedMode takes precedence over currentTab in loadCounts: when true, the QC layout is the
     * one shown.
     */
    public boolean groupedMode = false;
    String userId = "";
    /**
     * Local element total that replaces a server count in loadCounts for the tab in view when
     * pending or filtered.
     */
    int totalElements = 0;
    int resultIdCounter = 0;
    int holdCount = 0;
    int heldCount = 0;
    double totalPrice = 0.0;
    double bidAmount = 0.0;
    double discountAmount = 0.0;
    double discountPercent = 0.0;
    double balanceAmount = 0.0;
    /**
     * Each entry becomes one item in showTermsDialog; its text is later matched against bid term
     * type names.
     */
    List<String> bidTypeNames = new ArrayList<>();

    // Receives check/uncheck events for hold items from the list adapter
    public BroadcastReceiver checkHoldReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to position 0 and unchecked, and those values are passed on
            // unchanged.
            int position = intent.getIntExtra("itemPosition", 0);
            boolean checked = intent.getBooleanExtra("itemCheckedOrNot", false);
            BidCartFragment.this.toggleItemSelection(position, checked);
        }
    };

    /**
     * Posts the given JSON to the submit endpoint and reports the outcome only through toasts;
     * nothing in the fragment's state is changed.
     */
    private void submitRequest(JSONObject object) {
        JsonApi.postRequest(getActivity(), ApiUrls.SUBMIT_REQUEST_URL, object, true, new ResponseCallback() {
            @Override
            public void onError(String response) {
                // The raw error response from the request layer is shown as a short toast.
                ToastUtils.showToast(BidCartFragment.this.getActivity(), response);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    // Either status leads to the same long toast carrying the server's message
                    // text.
                    String message = json.getString("message");
                    (status == 200
                            ? Toast.makeText(BidCartFragment.this.getActivity(), message, Toast.LENGTH_LONG)
                            : Toast.makeText(BidCartFragment.this.getActivity(), message, Toast.LENGTH_LONG))
                            .show();
                } catch (JSONException e) {
                    // Reached if the body is not JSON or lacks an int "status" or a string
                    // "message"; the parser's message is appended to "Json Error".
                    e.printStackTrace();
                    Toast.makeText(BidCartFragment.this.getActivity(), "Json Error" + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Asks the user to confirm a QC delete and, on confirmation, hands the request to
     * updateStoneAndRefresh; a null request makes the delete button do nothing.
     */
    private void confirmDeleteQc(JSONObject request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(UiUtils.styledText(getContext(),
                getContext().getResources().getString(R.string.conformationmessage)));
        builder.setMessage(UiUtils.styledText(getContext(),
                getContext().getResources().getString(R.string.wanttodeleteQC)));
        // The back key and outside taps cannot close the dialog, so the user must choose delete or
        // cancel.
        builder.setCancelable(false);
        builder.setPositiveButton(getContext().getResources().getString(R.string.delete),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request != null) {
                    BidCartFragment fragment = BidCartFragment.this;
                    fragment.updateStoneAndRefresh(fragment.getContext(), request);
                }
            }
        });
        builder.setNegativeButton(getContext().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog's buttons are only available once it has been shown, so the typeface is
        // applied after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.getTypeface(getContext()));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.getTypeface(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_view_request, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Casting the context to MainActivity requires that this fragment is always hosted by
        // MainActivity; any other host throws ClassCastException.
        if (item.getItemId() == R.id.qc_details) {
            String name = QcFragment.class.getName();
            ((MainActivity) getContext()).loadFragment(new QcFragment(), name, true);
            ToastUtils.showToast(getContext(), "QC Fragment under development");
        }
        // The result comes from super even when the QC item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The popups are closed so they do not stay attached to a window after the fragment leaves
        // the foreground.
        super.onPause();
        PopupDialog cart = cartAdapter;
        if (cart != null && cart.isShowing()) {
            cartAdapter.dismiss();
        }
        PopupDialog task = activeTask;
        if (task != null && task.isShowing()) {
            activeTask.dismiss();
        }
        PopupDialog bid = bidAdapter;
        if (bid != null && bid.isShowing()) {
            bidAdapter.dismiss();
        }
        // Pairs with the registrations in onResume; unregistering on every pause keeps broadcasts
        // from reaching a fragment that is not resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(endHoldReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(checkHoldReceiver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        (qcMenuItem = menu.findItem(R.id.qc_details)).setVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume, so the adapter's "EndHoldStoneClick" and "checkHoldClick"
        // broadcasts are only handled while the fragment is in the foreground.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(endHoldReceiver, new IntentFilter("EndHoldStoneClick"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(checkHoldReceiver, new IntentFilter("checkHoldClick"));
        // Bid terms are fetched again on every resume, not only on first creation.
        loadBidTerms2();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DialogHelper.setAppLocale(getActivity());

        // The no-argument Handler binds to the looper of the calling thread, which here is the
        // main thread.
        handler = new Handler();
        // The user id must be set before loadCounts, because the counts URL is built from it.
        userId = (String) (session = new SessionManager(getActivity())).getUserDetails().get("uId");
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        // Views are bound before loadCounts so the response callback can write to the counter
        // labels and layouts.
        bindViews(view);
        setClickListeners();
        loadCounts();
        setupAdapter();
    }

    // Shows the term-days options of the chosen bid type
    public void showTermDaysDialog(String typeName) {
        ActionDialog dialog = new ActionDialog(getActivity());
        dialog.setMessage(getActivity().getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTerms2.size() > 0) {
            for (int i = 0; i < bidTerms2.size(); i++) {
                if (bidTerms2.get(i).getWebTYPENAME().equalsIgnoreCase(typeName)) {
                    dialog.addOption(bidTerms2.get(i).getWebTYPEDAYS(), bidTerms2.get(i).getSaleTYPECODE());
                }
            }
        }
        dialog.setListener(new ActionDialog.Listener() {
            @Override
            public void onDismissClicked(ActionDialog actionDialog) {
                actionDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog actionDialog, ActionDialog.Item item, int position) {
                // item.data holds the sale type code that was attached when the options were
                // added.
                BidCartFragment.this.fetchAdditionalDiscount(item.data.toString(), typeName, item.label);
            }
        });
        dialog.show();
    }

    // Shows the available bid types; picking one opens its term-days dialog
    public void showTermsDialog() {
        ActionDialog dialog = new ActionDialog(getActivity());
        dialog.setHeading(getActivity().getResources().getString(R.string.TermTitle));
        dialog.setMessage(getActivity().getResources().getString(R.string.ebidTermMsg));
        if (bidTypeNames.size() > 0) {
            for (int i = 0; i < bidTypeNames.size(); i++) {
                dialog.addItem(bidTypeNames.get(i));
            }
        }
        dialog.setListener(new ActionDialog.Listener() {
            @Override
            public void onDismissClicked(ActionDialog actionDialog) {
                actionDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog actionDialog, ActionDialog.Item item, int position) {
                // The label is passed on as the type name, so bidTypeNames entries must equal bid
                // term type names, ignoring case, or the next dialog shows no options.
                BidCartFragment.this.showTermDaysDialog(item.label);
            }
        });
        dialog.show();
    }

    // Loads the current, past and quality-check counters and shows the matching layout
    public void loadCounts() {
        String url = String.format(ApiUrls.COUNTS_URL, userId, "vr");
        JsonApi.getRequest(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String response) {}

            @Override
            public void onSuccess(String response) {
                try {
                    // The response must hold a "data" object with int fields vrActive, vrInActive
                    // and qcRequest; otherwise the JSONException handler below is used.
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    int activeCount = data.getInt("vrActive");
                    int inactiveCount = data.getInt("vrInActive");
                    int qcCount = data.getInt("qcRequest");
                    BidCartFragment fragment = BidCartFragment.this;
                    UiUtils.setScreenTitle(fragment.getActivity(),
                            fragment.getResources().getString(R.string.set_adddic_title));
                    TextView pastText;
                    String pastLabel;
                    // With pending items, the tab in view shows totalElements: QC when grouped,
                    // else current or past by currentTab. Example: totalElements 12, vrActive 30,
                    // vrInActive 5, qcRequest 2 and currentTab true give current "(12)", past
                    // "(5)" and QC "(2)".
                    if (fragment.hasPending) {
                        if (fragment.groupedMode) {
                            fragment.qcCountText.setText(fragment.getResources().getString(R.string.Qualitycheck)
                                    + "(" + String.valueOf(fragment.totalElements) + ")");
                            fragment.currentCountText.setText(fragment.getResources().getString(R.string.current)
                                    + "(" + String.valueOf(activeCount) + ")");
                            pastText = fragment.pastCountText;
                            pastLabel = fragment.getResources().getString(R.string.past) + "("
                                    + String.valueOf(inactiveCount) + ")";
                        } else if (fragment.currentTab) {
                            fragment.qcCountText.setText(fragment.getResources().getString(R.string.Qualitycheck)
                                    + "(" + String.valueOf(qcCount) + ")");
                            fragment.currentCountText.setText(fragment.getResources().getString(R.string.current)
                                    + "(" + String.valueOf(fragment.totalElements) + ")");
                            pastText = fragment.pastCountText;
                            pastLabel = fragment.getResources().getString(R.string.past) + "("
                                    + String.valueOf(inactiveCount) + ")";
                        } else {
                            fragment.qcCountText.setText(fragment.getResources().getString(R.string.Qualitycheck)
                                    + "(" + String.valueOf(qcCount) + ")");
                            fragment.currentCountText.setText(fragment.getResources().getString(R.string.current)
                                    + "(" + String.valueOf(activeCount) + ")");
                            pastText = fragment.pastCountText;
                            pastLabel = fragment.getResources().getString(R.string.past) + "("
                                    + String.valueOf(fragment.totalElements) + ")";
                        }
                    } else {
                        fragment.qcCountText.setText(fragment.getResources().getString(R.string.Qualitycheck) + "("
                                + String.valueOf(qcCount) + ")");
                        fragment.currentCountText.setText(fragment.getResources().getString(R.string.current) + "("
                                + String.valueOf(activeCount) + ")");
                        pastText = fragment.pastCountText;
                        pastLabel = fragment.getResources().getString(R.string.past) + "("
                                + String.valueOf(inactiveCount) + ")";
                    }
                    pastText.setText(pastLabel);
                    View shownView;
                    View hiddenView;
                    // No filter is active, so only the layout is chosen: current or past by
                    // currentTab, with an early return, or the QC layout when grouped.
                    if (!fragment.hasShapeFilter && !fragment.hasColorFilter && !fragment.colorFilter
                            && !fragment.clarityFilter && !fragment.isFiltered && !fragment.cutFilter) {
                        if (!fragment.groupedMode) {
                            if (fragment.currentTab) {
                                fragment.currentLayout.setVisibility(View.VISIBLE);
                                fragment.pastLayout.setVisibility(View.GONE);
                                hiddenView = fragment.qcLayout;
                            } else {
                                fragment.currentLayout.setVisibility(View.GONE);
                                fragment.pastLayout.setVisibility(View.VISIBLE);
                                hiddenView = fragment.qcLayout;
                            }
                            hiddenView.setVisibility(View.GONE);
                            return;
                        }
                        fragment.currentLayout.setVisibility(View.GONE);
                        fragment.pastLayout.setVisibility(View.GONE);
                        shownView = fragment.qcLayout;
                    } else if (fragment.groupedMode) {
                        fragment.qcCountText.setText(fragment.getResources().getString(R.string.Qualitycheck) + "("
                                + String.valueOf(fragment.totalElements) + ")");
                        fragment.currentCountText.setText(fragment.getResources().getString(R.string.current) + "("
                                + String.valueOf(activeCount) + ")");
                        fragment.pastCountText.setText(fragment.getResources().getString(R.string.past) + "("
                                + String.valueOf(inactiveCount) + ")");
                        fragment.currentLayout.setVisibility(View.GONE);
                        fragment.pastLayout.setVisibility(View.GONE);
                        shownView = fragment.qcLayout;
                    } else {
                        // The filtered, ungrouped current tab shows the local total on the current
                        // counter and hides the past layout, then returns before the common
                        // visibility step.
                        if (fragment.currentTab) {
                            fragment.currentCountText.setText(fragment.getResources().getString(R.string.current)
                                    + "(" + String.valueOf(fragment.totalElements) + ")");
                            fragment.pastCountText.setText(fragment.getResources().getString(R.string.past) + "("
                                    + String.valueOf(inactiveCount) + ")");
                            fragment.qcCountText.setText(fragment.getResources().getString(R.string.Qualitycheck)
                                    + "(" + String.valueOf(qcCount) + ")");
                            fragment.currentLayout.setVisibility(View.VISIBLE);
                            hiddenView = fragment.pastLayout;
                            hiddenView.setVisibility(View.GONE);
                            return;
                        }
                        // The filtered past tab shows the local total on the past counter, and the
                        // past layout becomes the one made visible.
                        fragment.pastCountText.setText(fragment.getResources().getString(R.string.past) + "("
                                + String.valueOf(fragment.totalElements) + ")");
                        fragment.currentCountText.setText(fragment.getResources().getString(R.string.current) + "("
                                + String.valueOf(activeCount) + ")");
                        fragment.qcCountText.setText(fragment.getResources().getString(R.string.Qualitycheck)
                                + "(" + String.valueOf(qcCount) + ")");
                        fragment.currentLayout.setVisibility(View.GONE);
                        shownView = fragment.pastLayout;
                    }
                    shownView.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs at once, before the response arrives, using the value of currentTab at call time.
        updateToolbarIcons(currentTab);
    }

    /**
     * Any exception thrown while parsing is logged and null is returned instead, so callers must
     * handle a null result.
     */
    protected Uri parseUri(String value) {
        try {
            return Uri.parse(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
