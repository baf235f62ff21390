/*
 * Holds the state and server actions for a list of stones shown in a RecyclerView, which can act
 * as a bid, hold, cart or confirm list. User actions go through a non-cancellable confirmation
 * dialog first, then through a JsonApi call. Every call expects a JSON reply with "status" and
 * "message". A status of 200 either rebuilds the adapter and resets the totals, or runs ResetTask,
 * and every other reply is shown as a toast. The fragment keeps its shared state in fields: the
 * result lists, the paging counters, the filter body reused for each page request, the static
 * bid-terms list and the price totals that feed the offer dialog.
 */
package app.search;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import app.action.TimeSelectionDialog;
import app.adapter.ViewRequestAdapter;
import app.config.ApiUrls;
import app.widget.PopupDialog;
import app.model.SearchType;
import app.callback.ResponseCallback;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.Logger;
import app.util.ToastUtils;
import app.util.UiUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.Dialog;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import app.adapter.SearchResultAdapter;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Utility.WheelView;
import java.util.Arrays;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.session.PrefsStore;
import app.util.PaginationListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.widget.Button;
import androidx.core.content.ContextCompat;
import com.nordalin.shivamjewels.ViewFile.Tooltip;
import app.util.TooltipAnimation;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.action.ActionDialog;
import android.os.Build;
import android.view.Gravity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import app.util.PermissionHelper3;
import app.model.BidType2;
import android.content.res.Configuration;
import android.os.AsyncTask;

/**
 * Most fields are package-visible or public, so other classes in the package can read and change
 * them. The calculation fields keep their values between calls until resetCalculations runs.
 *
 * Holds the screen's view references plus the selection, hold-quota and download state that the
 * dialogs below read and write. It is declared as a View.OnClickListener for its own views.
 *
 * The fragment is its own click listener, so every view registered in setClickListeners is handled
 * by this fragment's onClick.
 *
 * Holds the list widgets, badge labels, summary text views and the parse state in plain fields.
 * The parse method writes to these fields directly, so they must be bound before a response is
 * handled.
 *
 * Fragment that also acts as a click listener; the fields below hold views, filter flags and
 * running money values that its methods read and write in turn.
 *
 * Handles its own clicks: onClick tells views apart only by id, so a new clickable view needs a
 * case there as well as this fragment set as its listener.
 *
 * Screen fragment that keeps a working list of search results for bids, plus running totals, and
 * shows them with count and summary text views. ResetTask and RefreshTask both wait 600 ms off the
 * main thread and then post their view changes to the UI thread. ResetTask sets every total,
 * counter, flag and list back to its start value and requests page 0 again. RefreshTask appends
 * allResults or deliveryResults to the shown list, depending on hasPending. All of these share the
 * fragment's fields without locking, so the posted runnables are the only place they run.
 */
public class BidCartFragment extends Fragment implements View.OnClickListener {

    public boolean isSelectAll = false;
    public boolean isSorted = false;
    public boolean isFiltered = false;
    public boolean isGridView = false;
    /**
     * Read by loadPage to choose the first format argument of the search URL. It starts as true.
     */
    public boolean isActiveOnly = true;
    /**
     * Set to true by loadPage when a page's response can't be parsed as JSON, so that page marks
     * the end of the list.
     */
    public boolean isLastPage = false;
    public boolean isExporting = false;
    /**
     * Static, so every instance of this fragment and any other class share the same list.
     * loadBidTerms clears it and fills it again on each call.
     *
     * Static list of bid terms shared by all instances; fetchAdditionalDiscount searches it by
     * type name and days, ignoring case.
     *
     * Static and public, so the list is shared by every instance and outlives any one fragment;
     * showTermDaysDialog reads from it by bid type name.
     *
     * This list is static, so every instance of the fragment shares it. The reset code never
     * clears it.
     */
    public static List<BidTermsData> bidTerms2 = new ArrayList<>();
    ImageView imageIcon;
    /**
     * Filled from the "viewReq" key of the delivery-options reply and passed on to
     * TimeSelectionDialog. If a later reply lacks the key, it keeps the value from the earlier
     * one.
     */
    String viewRequest = "";
    int heldCount = 0;
    /**
     * Starts at the first entry of durationOptions.
     */
    String selectedDurationHour = "30 minutes";
    RecyclerView recyclerView;
    TextView emptyView;
    ShimmerFrameLayout shimmerLayout;

    /**
     * Id of the most recently enqueued download. Each request in a batch overwrites it, so after a
     * batch it holds only the last id, while downloadIds holds all of them.
     */
    long downloadId;
    /**
     * Must be assigned before any download option is tapped. If it is null, enqueue throws inside
     * the try block, the exception is printed, and the dialog is dismissed with nothing queued.
     */
    DownloadManager downloadManager;
    /**
     * Ids from the latest download tap only. Every download handler clears this list before it
     * enqueues anything.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();

    View loadingView;
    List<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    /**
     * Volume discount tiers; the tooltip checks only whether the list is empty and reads its
     * string form.
     *
     * Only a non-empty list lets the WVD info tap open the volume tooltip.
     */
    List<DiscRange> discountRanges = new ArrayList<>();
    /**
     * The current selection. Every batch action reads pktMasterId from it (requestId for delete,
     * serialNo for QC) and refuses to run when it is empty.
     *
     * Each entry gives a pktMasterId, plus a discount for confirm, and inLab/hold flags; when empty,
     * both hold and confirm stop with a toast.
     *
     * Stones that the download and hold dialogs act on. Its size decides whether the alternate
     * video option appears and whether the remaining hold quota is enough.
     *
     * One Discount per checked row. Removal matches on pktMasterId, and any entry marked hold
     * disables the cart and add icons.
     *
     * Items whose totals and view-request flags applyTotalDiscount folds into eligibleWvdBase.
     *
     * The current selection. Every action requires it to be non-empty and reads each item's
     * pktMasterId, searchId, serialNo or isInLab from it.
     */
    List<Discount> discounts = new ArrayList<>();
    /**
     * When hasPending is true, loadCounts shows totalElements on the counter of the tab in view
     * instead of the server count.
     */
    /**
     * Set true when a parsed row is a new arrival, and that same value is then stored as the row's
     * new-arrival flag.
     */
    /**
     * setupAdapter reads this flag to decide whether newArrivalLabel is shown, and
     * resetCalculations sets it back to false.
     */
    //endregion
    public boolean isLoading = false;
    public boolean isBidList = false;
    public boolean isHoldList = false;
    public boolean isCartList = false;
    public boolean isConfirmList = false;
    public boolean isEbid = false;
    public boolean isTwin = false;
    public boolean isNewArrival = false;
    public boolean isRevised = false;


    /**
     * The list the adapter rows index into. endHoldReceiver reads it by the position sent in the
     * broadcast.
     *
     * Rows behind adapter. The select-all checkbox flips the selected flag on every element.
     *
     * Rows bound to the adapter; the position given to toggleItemSelection is an index into this
     * list.
     *
     * Every parsed row is added to both lists as the same object, so a change made through one
     * list is seen through the other.
     *
     * Every parsed row is added to both this list and deliveryResults, so the two lists share the
     * same SearchResult objects, and a change made through one shows in the other.
     *
     * Emptied before every filter or sort refetch, so the list is rebuilt rather than appended to.
     *
     * searchResults is the list that gets shown. allResults and deliveryResults are the sources
     * RefreshTask appends into it.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    /**
     * Rows currently checked. Membership is tested by serial number, and when its size equals
     * searchResults the select-all box is checked.
     *
     * All loaded rows. It must be non-empty before the sort tap does anything, and its searchIds,
     * not just the selected ones, feed the end-hold request.
     */
    List<SearchResult> allResults = new ArrayList<>();
    List<SearchResult> deliveryResults = new ArrayList<>();

    /**
     * Reused as the POST body for every page request. loadPage writes "userId" into it on each
     * call, so the body also carries any filter keys put there before.
     *
     * Reused across page requests; only userId is rewritten each time, so any other keys carry over
     * between calls.
     *
     * Filter flags as JSON keys. The toggles put or remove single keys, and the tab switches
     * replace the whole object with an empty one.
     */
    JSONObject filterParams = new JSONObject();

    /**
     * currentPage and pageSize go into the search URL. The default page size is 50 rows.
     *
     * Incremented just before each next-page request, so it always holds the page most recently
     * requested.
     *
     * currentPage decides whether the select-all pass runs. It is read here and never changed by
     * the parse method.
     */
    int currentPage = 0;
    int pageSize = 50;
    /**
     * Compared with searchResults.size() to decide whether another page exists.
     *
     * Server-reported row count across all pages; a response that lacks the key or has it null
     * keeps the previous value.
     *
     * Local element total that replaces a server count in loadCounts for the tab in view when
     * pending or filtered.
     */
    int totalElements = 0;
    int selectedCount = 0;

    /**
     * Fixed labels ordered from shortest to longest duration; static final, so every instance shares
     * one array.
     *
     * Each entry must be "<number> <unit>" with exactly one space, because the hold submit handler
     * splits on the space. For example "2 hours" becomes numb "2" and otherData "hours". An entry
     * without a space would throw ArrayIndexOutOfBoundsException at count[1], which the
     * JSONException catch does not handle.
     */
    static final String[] durationOptions = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    public boolean isFirstLoad = true;


    Handler handler;

    /**
     * Running id source for parsed rows. The parse method pre-increments it, so the first row gets
     * id 1, and nothing shown resets it, so ids keep climbing across responses.
     *
     * Local row id given by pre-increment, so the first parsed row gets 1 and later pages keep
     * counting upward instead of starting again at 1.
     *
     * Pre-incremented per parsed stone, so the first row gets id 1 and numbering continues across
     * pages: with 20 stones per page, page one gets ids 1 to 20 and page two starts at 21.
     */
    int resultIdCounter = 0;


    double averageDiscount = 0.0;
    double totalPrice = 0.0;
    double maxPrice = 0.0;
    double minPrice = 0.0;

    double bidRate = 0.0;
    double bidAmount = 0.0;

    double averageRatePerCarat = 0.0;
    /**
     * The "#.##" pattern prints at most two decimals and drops trailing zeros: 1.5 becomes "1.5"
     * and 2.0 becomes "2". The "0.00" pattern below always prints two decimals, so 2 becomes
     * "2.00".
     *
     * Same pattern as decimalFormat; handleSearchResponse uses it only for perCaratePrice.
     */
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    /**
     * Two fixed decimals, so 1.5 is shown as "1.50" and 22 as "22.00".
     *
     * "0.00" always prints two decimals, so 1234.5 becomes "1234.50". It is used for price, rap
     * and weight text.
     *
     * Pattern "0.00" always prints two decimals, so 1.5 becomes "1.50" and 0 becomes "0.00".
     *
     * Always gives two decimals, so 12.5 becomes "12.50" and 0.0 becomes "0.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    DecimalFormat percentFormat = new DecimalFormat("#.##");


    ImageView lockIcon;

    TextView codeText, dateText, bidText, minBidText;
    TextView dueLabel, dueView;
    TextView currentCountText;
    TextView amountView;
    TextView finalPayableLabelText;
    TextView discountPercentText;
    TextView commonFeePercentText;
    TextView remainingLabel;
    TextView additionalDiscountText;
    TextView totalDiscountTitle;
    TextView holdLabel, twinLabel, ebidLabel, newArrivalLabel, revisedLabel;
    TextView profitView;
    TextView totalCaratText, totalAmountText, averageDiscountText, selectedCountText;
    ImageView editIcon, holdButton, deleteIcon;
    LinearLayout holdLayout;
    LinearLayout summaryLayout, bidLayout;
    RelativeLayout bottomBar;
    double balanceAmount = 0.0;


    TextView countView, netView;
    LinearLayout cartLayout;
    LinearLayout addToCartLayout;
    LinearLayout filterLayout;
    ImageView addIcon;

    CheckBox selectAllCheckBox;
    int itemCount = 0;
    TextView actionButton;
    View currentLayout;

    /**
     * Message shown in the volume-discount tooltip, but only when discountRanges has at least one
     * entry.
     */
    String discountText = "";
    TextView clearButton;
    SessionManager session;
    /**
     * Sent as the userId field in the payload that postOtherData posts.
     *
     * Sent as "userId" in every JSON payload built by the selection actions.
     */
    String userId = "";


    PopupDialog bidAdapter=null;
    /**
     * cartAdapter, bidAdapter and activeTask are the popups that onPause dismisses if they are
     * showing.
     */
    PopupDialog cartAdapter;
    PopupDialog activeTask=null;


    /**
     * May still be null when a tab is switched, so setMode calls are guarded there.
     */
    ViewRequestAdapter adapter;

    HorizontalScrollView badgeScroll;
    /**
     * Holds the type names of the bid terms whose bid-screen flag is set. loadBidTerms keeps only
     * one copy of each name, in the order it first appears.
     *
     * Each entry becomes one item in showTermsDialog; its text is later matched against bid term
     * type names.
     */
    List<String> bidTypeNames = new ArrayList<String>();

    /**
     * These price fields feed applyDiscount. amount and discountPercent are its outputs, and the
     * rest are inputs set elsewhere.
     */
    double profit = 0.0;
    View headerView;


    /**
     * Running price figures. confirmStone passes bidRate, bidAmount, netAmount and netDiscount to
     * OfferDialogFragment when the server reports that the offer was not accepted.
     */
    double makingCharge = 0.0, shippingCost = 0.0, amount = 0.0;

    double totalCarat = 0.0;
    double totalRapAmount = 0.0;
    double netAmount = 0.0;
    double netDiscount = 0.0;
    double averageRap = 0.0;
    double discountAmount = 0.0;
    double volumeDiscountValue = 0.0;
    double additionalDiscount = 0.0;
    double commonFee = 0.0;
    double finalAmount = 0.0;
    double payableAmount = 0.0;
    double averagePricePerCarat = 0.0;
    double totalDiscount = 0.0;


    ImageView qcIcon;
    ImageView lockTermIcon;
    ImageView checkIcon;
    ImageView editButton;
    ImageView addIcon2;
    ImageView certIcon;

    ImageView cartIcon;


    /**
     * Static, so one menu item reference is shared by every instance of this class.
     *
     * Static, so one value is shared by every instance of this fragment.
     */
    static MenuItem optionsMenuItem;

    /**
     * Null until the first status-200 terms response; each such response replaces it with a new
     * object.
     *
     * Bid term that was last matched. Its sale value becomes salePercent in toggleItemSelection,
     * and while it is null that percentage stays 0.
     *
     * May be null. The breakdown popup then uses 0 for the terms benefit, and the selected-term
     * popup is not shown.
     */
    BidTermsData bidTerms;

    /**
     * Handles a broadcast to end the short hold on one row. It reads "itemPosition", using 0 when
     * the extra is absent, and looks that row up in searchResults only when the list is not empty.
     * Without a network connection it shows the connection-off toast and opens no dialog.
     */
    public BroadcastReceiver endHoldReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(context)) {
                // Missing extras fall back to position 0 and unchecked, so an intent without extras
                // unchecks the first row.
                int position = intent.getIntExtra("itemPosition", 0);
                if (searchResults.size() > 0) {
                    String searchId = searchResults.get(position).getSearchId();
                    showEndAlvoRioDialog(searchId);
                }
            } else {
                DialogHelper.showToast(getActivity(), getString(R.string.connection_off));
            }
        }
    };

    // Receives the checked state of a list item by its position
    // Receives check state changes of list items
    /**
     * Passes the row position and its checked state from the broadcast to toggleItemSelection. A
     * missing "itemCheckedOrNot" extra counts as unchecked.
     *
     * Passes the row position and its checked state from the broadcast to onItemCheckedChanged. A
     * missing "itemCheckedOrNot" extra counts as unchecked.
     */
    public BroadcastReceiver itemCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("itemPosition", 0);
            boolean checked = intent.getBooleanExtra("itemCheckedOrNot", false);
            toggleItemSelection(position, checked);
        }
    };

    /**
     * Posts the given body to the update-stone endpoint. A 200 reply toasts the server message and
     * rebuilds every row. The success toast uses getContext(), while the failure toast uses the
     * context passed in.
     */
    private void updateStoneAndRefresh(Context context, JSONObject body) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.editUserViewRequestUrl, body, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // getInt and getString throw JSONException if "status" or "message" is
                    // missing. The catch below only prints the stack trace, so the user sees no
                    // message in that case.
                    int status = jsonResponse.getInt("status");
                    String message = jsonResponse.getString("message");
                    if (status == 200) {
                        ToastUtils.showToast(getContext(), message);
                        // Refresh UI
                        recyclerView.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                        resetCalculations();
                    } else {
                        ToastUtils.showToast(context, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(getContext(), error);

            }

        });
    }


    /**
     * Asks the user to confirm a short hold on the given stone. The dialog can't be dismissed by
     * back or by an outside tap, so the user must press one of the buttons. Confirm calls
     * submitData only when the stone is not null, and cancel just closes the dialog.
     */
    private void showAlvoRioDialog(final JSONObject stone) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.alvoRio)
                )
        );

        alertDialogBuilder.setMessage(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.doYouWantConfirmAlvoRioStone)
                )
        );

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(
                getActivity().getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // invoke API here
                        if (stone != null) {
                            submitRequest(stone);
                        }
                    }
                }
        );

        alertDialogBuilder.setNegativeButton(
                getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // getButton is called after show(), when the dialog's buttons exist, so that both buttons
        // use the app's default font.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
    }


    /**
     * Posts the stone to the confirm endpoint. On a 200 reply, a "data" value of false opens
     * OfferDialogFragment with the current bid and net figures and resets the totals. A "data"
     * value of true, or a "data" that is missing or null, opens CartFragment in ConfirmStone
     * mode with the argument "confirmed_stone" set to "true".
     */
    private void confirmStone(JSONObject object) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveConfirmOrderUrl, object, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int status = jsonResponse.getInt("status");
                    String message = jsonResponse.getString("message");

                    if (status == 200) {
                        DialogHelper.showToast(getActivity(), message);
                        if (jsonResponse.has("data") && !jsonResponse.isNull("data")) {
                            // getBoolean throws JSONException when "data" is neither a boolean nor
                            // a "true"/"false" string. The catch below then shows "Json Error"
                            // followed by the exception message.
                            if (!jsonResponse.getBoolean("data")) {
                                OfferDialogFragment offerDialogFragment = new OfferDialogFragment(bidRate, bidAmount, netAmount, netDiscount);
                                offerDialogFragment.show(getParentFragmentManager(), offerDialogFragment.getTag());
                                resetCalculations();
                            } else {
                                CartFragment newFragment = new CartFragment(SearchType.ConfirmStone);
                                Bundle bundle = new Bundle();
                                bundle.putString("confirmed_stone", "true");
                                newFragment.setArguments(bundle);
                                ((MainActivity) getActivity()).openFragment(newFragment, CartFragment.class.getName(), true);
                            }
                        } else {
                            CartFragment newFragment = new CartFragment(SearchType.ConfirmStone);
                            Bundle bundle = new Bundle();
                            bundle.putString("confirmed_stone", "true");
                            newFragment.setArguments(bundle);
                            ((MainActivity) getActivity()).openFragment(newFragment, CartFragment.class.getName(), true);
                        }
                    } else {
                        DialogHelper.showToast(getActivity(), message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showToast(getActivity(), "Json Error" + e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                DialogHelper.showToast(getActivity(), error);

            }

        });
    }


    /**
     * Confirms ending every short hold described by the request. The positive button starts
     * endAllAlvoRio and then closes the dialog itself, and the network call goes on after the
     * dialog is gone.
     */
    private void showEndAlvoRioAllDialog(final JSONObject request) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.endAlvoRioTitleAll)
                )
        );

        alertDialogBuilder.setMessage(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.doYouWantEndStoneAll)
                )
        );

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(
                getActivity().getResources().getString(R.string.end),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        endAllAlvoRio(request);
                        dialog.cancel();
                    }
                }
        );

        alertDialogBuilder.setNegativeButton(
                getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
    }


    /**
     * Confirms ending the short hold on one stone, identified by its search id. The positive
     * button calls endAlvoRio(id) and leaves closing the dialog to the framework.
     */
    private void showEndAlvoRioDialog(final String id) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.endAlvoRioTitle)
                )
        );

        alertDialogBuilder.setMessage(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.doYouWantEndStone)
                )
        );

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(
                getActivity().getResources().getString(R.string.end),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        endAlvoRio(id);
                    }
                }
        );

        alertDialogBuilder.setNegativeButton(
                getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
    }


    /**
     * Confirms deleting the given stones. On confirm, the ids are wrapped as
     * {"listOfJsonObject":[{"id":id1},{"id":id2}]} and sent to deleteStones. An empty id list
     * sends an empty array, and a JSON error only prints a stack trace, so no request is sent.
     */
    private void showDeleteDialog(final ArrayList<String> ids) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.confirmDeleteTitle)
                )
        );

        alertDialogBuilder.setMessage(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.doYouWantDeleteStone)
                )
        );

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(
                getActivity().getResources().getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            JSONArray idArray = new JSONArray();
                            for (int j = 0; j < ids.size(); j++) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", ids.get(j));
                                idArray.put(jsonObject);
                            }
                            JSONObject response = new JSONObject();
                            response.put("listOfJsonObject", idArray);
                            deleteStones(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        alertDialogBuilder.setNegativeButton(
                getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
    }


    /**
     * Confirms adding a stone to the cart. submitStoneRequest runs only when the stone object is
     * non-null and has at least one key, since length() counts the object's keys.
     */
    private void showAddCartDialog(final JSONObject stone) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.confirmAddCart)
                )
        );

        alertDialogBuilder.setMessage(
                UiUtils.createFontSpan(
                        getActivity(),
                        getActivity().getResources().getString(R.string.doYouWantAddStoneCart)
                )
        );

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(
                getActivity().getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // invoke API here
                        if (stone != null && stone.length() > 0) {
                            submitStoneRequest(stone);
                        }
                    }
                }
        );

        alertDialogBuilder.setNegativeButton(
                getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(getActivity()));
    }


    /**
     * Posts the list of ids to delete. Both outcomes toast the server message, and only a 200
     * reply runs ResetTask to reload the list. Any exception, including a missing key, is caught
     * and only printed.
     */
    private void deleteStones(JSONObject object) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.deleteUserViewRequestsUrl, object, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int status = jsonResponse.getInt("status");
                    String message = jsonResponse.getString("message");

                    if (status == 200) {
                        DialogHelper.showToast(getActivity(), message);
                        new ResetTask().execute();
                    } else {
                        DialogHelper.showToast(getActivity(), message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogHelper.showToast(getActivity(), error);

            }

        });
    }


    /**
     * Posts the end-all request. The server message is always shown, whatever the status, and only
     * a 200 reply runs ResetTask.
     */
    private void endAllAlvoRio(JSONObject object) {

        String url = ApiUrls.endSelectedUrl;

        JsonApi.postJsonChecked(getActivity(), url, object, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int status = jsonResponse.getInt("status");
                    String message = jsonResponse.getString("message");

                    DialogHelper.showToast(getActivity(), message);

                    if (status == 200) {
                        new ResetTask().execute();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogHelper.showToast(getActivity(), error);

            }

        });
    }


    /**
     * Sends a PUT with an empty JSON body. The stone id is concatenated straight onto the
     * deleteViewRequestUrl path, so the constant must already end in whatever separator the endpoint
     * expects.
     */
    private void endAlvoRio(String id) {
        String url = ApiUrls.deleteViewRequestUrl + id;
        JSONObject object = new JSONObject();

        JsonApi.putJson(getActivity(), url, object, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int status = jsonResponse.getInt("status");
                    String message = jsonResponse.getString("message");

                    ToastUtils.showToast(getActivity(), message);

                    if (status == 200) {
                        new ResetTask().execute();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(getActivity(), error);

            }

        });
    }


    /**
     * Reloads the bid terms. Both lists are cleared before the request starts, so they stay empty
     * until the reply arrives and stay empty if the call fails. The fourth argument is false here,
     * where most other calls in this class pass true.
     */
    private void loadBidTerms() {


        bidTerms2.clear();
        bidTypeNames.clear();

        String url = ApiUrls.getTermsUrl;

        JsonApi.getJson(getActivity(), url, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {

                // The anonymous TypeToken subclass keeps the generic type
                // BaseModelAPIResponse<BidTermsData>, so Gson builds BidTermsData elements instead
                // of generic maps.
                Type type = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();

                BaseModelAPIResponse<BidTermsData> result = new GsonBuilder().create().fromJson(response, type);


                if (result.getData() != null && result.getData().size() > 0) {
                    for (int i = 0; i < result.getData().size(); i++) {
                        // Only terms flagged for the bid screen are kept. Each kept term adds one
                        // entry to bidTerms2 and its type name to bidTypeNames.
                        if (result.getData().get(i).getWebIsBidScr()) {
                            bidTerms2.add(result.getData().get(i));
                            bidTypeNames.add(result.getData().get(i).getWebTYPENAME());
                        }

                    }

                    // A LinkedHashSet removes duplicate names but keeps the order in which they
                    // first appeared, so ["A","B","A"] becomes ["A","B"]. bidTerms2 itself is not
                    // deduplicated, so it can still hold several terms of the same type.
                    LinkedHashSet<String> hashSet = new LinkedHashSet<>(bidTypeNames);
                    bidTypeNames.clear(); // Clear the existing list
                    bidTypeNames.addAll(hashSet);

                }
            }

            @Override
            public void onError(String error) {
                Logger.log("TAG", "getTermsBid onError: " + error);
                ToastUtils.showToast(getActivity(), error);

            }

        });
    }


    /**
     * Requests one page of results and passes the parsed reply to parseSearchResponse. The
     * isFirstLoad argument is forwarded as the fourth JsonApi argument. It hides the shimmer
     * placeholder before sending the request.
     */
    private void loadPage(final int page, boolean isFirstLoad) {
        try {

            shimmerLayout.setVisibility(View.GONE);
            shimmerLayout.startShimmer();

            // getAllUserViewRequestPastOrCurrentUrl takes a boolean, the page number and the page size. When
            // isActiveOnly is true the boolean is false, and when it is false the boolean is true.
            // For example, page 2 with the default size fills the format with (false, 2, 50).
            isActiveOnly = currentTab;
            String urlTemplate = isActiveOnly
                    ? String.format(ApiUrls.getAllUserViewRequestPastOrCurrentUrl, false, page, pageSize)
                    : String.format(ApiUrls.getAllUserViewRequestPastOrCurrentUrl, true, page, pageSize);

            // Writing userId into the shared filterParams on each call makes sure every page
            // request carries the current user, even after other code has changed the filter body.
            filterParams.put("userId", userId);

            JsonApi.postJsonChecked(getActivity(), urlTemplate, filterParams, isFirstLoad, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        parseSearchResponse(jsonObject);
                    } catch (JSONException e) {
                        // If the reply is not valid JSON, no rows are added and isLastPage is set.
                        // A JSONException thrown inside parseSearchResponse ends up here as well.
                        e.printStackTrace();
                        isLastPage = true;
                    }


                }

                @Override
                public void onError(String error) {
                    DialogHelper.showToast(getActivity(), error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the delivery slots with a GET that sends an empty JSON object. The object argument
     * is not sent with the request. It is passed on to TimeSelectionDialog together with the slots
     * the server returns.
     */
    private void loadDeliveryOptions(JSONObject object) {

        JsonApi.getJson(getActivity(), ApiUrls.getSameDayNextDayUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int status = jsonResponse.getInt("status");
                    String message = jsonResponse.getString("message");

                    if (status == 200) {
                        JSONObject jsonObject = jsonResponse.getJSONObject("data");

                        // A slot that is missing or JSON null becomes an empty string. The dialog
                        // therefore always receives three non-null strings.
                        String sameDay = jsonObject.has("sameDay") && !jsonObject.isNull("sameDay") ? jsonObject.getString("sameDay") : "";

                        String nextDay = jsonObject.has("nextDay") && !jsonObject.isNull("nextDay") ? jsonObject.getString("nextDay") : "";

                        String upcoming = jsonObject.has("upcoming") && !jsonObject.isNull("upcoming") ? jsonObject.getString("upcoming") : "";

                        if (jsonObject.has("viewReq") && !jsonObject.isNull("viewReq")) {
                            viewRequest = jsonObject.getString("viewReq");

                        }

                        // The dialog's last argument is "Ebid" for e-bid lists and an empty string
                        // otherwise. Apart from that, both branches build the same dialog.
                        if (isEbid) {
                            TimeSelectionDialog sheet = new TimeSelectionDialog(sameDay, nextDay, upcoming, object, viewRequest, "Ebid");
                            // Showing the sheet needs the activity's support fragment manager, so
                            // the host must be an AppCompatActivity.
                            sheet.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), sheet.getTag());

                        } else {
                            TimeSelectionDialog sheet = new TimeSelectionDialog(sameDay, nextDay, upcoming, object, viewRequest, "");
                            sheet.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), sheet.getTag());

                        }


                    } else {
                        // A non-200 reply shows the generic try-again text instead of the server's
                        // message.
                        DialogHelper.showToast(getActivity(), getActivity().getResources().getString(R.string.tryAgain));

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showToast(getActivity(), "Json Error" + e.getMessage());

                }

            }

            @Override
            public void onError(String error) {

            }

        });

    }

    /*
     * Shows a list of selected stones and sends them to the server for hold or confirmation, loading
     * the list one page at a time. A broadcast receiver passes each item's position and checked state
     * to toggleItemSelection, and the selected entries are kept in discounts. fetchWvdDetails,
     * checkUserLimitAndHold and loadUserBidTerms each send a GET request and write the parsed values into
     * fields that later requests and the UI read. Paging uses currentPage, pageSize and totalElements,
     * and groupedMode decides which loader runs. showConfirmDialog builds its request from the
     * selection and from rate fields set elsewhere in the class.
     */

  /**
   * Static, so one reference is shared by all instances of this fragment and outlives any one of
   * them.
   */
  static MenuItem menuItem;

  /**
   * Besides paging, this flag decides whether the confirm request carries "total" with flag true
   * (when false) or just flag false (when true).
   */
  public boolean canLoadMore = true;
  public boolean colorFilter = false;
  /**
   * When true, confirm skips the held-stone check and adds "from" = "sh" to the request.
   *
   * Chooses between the current and past layouts in updateTabTitle and is passed to the adapter;
   * groupedMode takes precedence over it.
   *
   * Picks which tab label gets the "(count)" suffix. When true it is currentCountText; when
   * false it is bidText.
   */
  public boolean currentTab = true;
  /**
   * Cleared at the start of loadNextPage and set when a stone page response fails to parse.
   */
  public boolean hasError = false;
  /**
   * Chooses loadStonesPage over loadPage when fetching the next page.
   *
   * Selects loadStonesPage over loadPage in resetCalculations, the fixed toolbar icon set in
   * updateToolbarIcons, and the header view in updateTabTitle.
   *
   * groupedMode takes precedence over currentTab in loadCounts: when true, the QC layout is the
   * one shown.
   *
   * When true a reset reloads through loadStonesPage; otherwise it reloads through loadPage.
   */
  public boolean groupedMode = false;
  PopupDialog popupDialog;
  /**
   * heldCount is read from "used" and holdCount from "userLimit"; each keeps its old value when
   * its key is absent.
   *
   * Both counters are reset to zero right before each short-hold run starts.
   */
  int holdCount = 0;

  /**
   * bidRate is sent as "percent", extraC as "doubleValue", and extraF as "total" in the confirm
   * request.
   */
  double extraC = 0.00, extraF = 0.00;
  double cgst = 0.00, igst = 0.00, remainingAmount = 0.00;

  /**
   * Resets the estimate fields, requests them for userId and the given percent, and passes the
   * deducted value to applyDiscount.
   */
  private void fetchWvdDetails(double percent) {
    // Zeroed first, so a key missing from the response, or a failed request, leaves 0 instead of a
    // value from an earlier call.
    cgst = 0.00;
    discountAmount = 0.00;
    igst = 0.00;
    remainingAmount = 0.00;
    makingCharge = 0.00;
    shippingCost = 0.00;

    // userId fills the first placeholder and percent the second.
    String wvdDetailUrl = String.format(ApiUrls.getEstimationWvdUrl, userId, percent);
    JsonApi.getJson(getActivity(), wvdDetailUrl, new JSONObject(), false, new ResponseCallback() {
      @Override
      public void onError(String errorResponse) {

      }

      @Override
      public void onSuccess(String successResponse) {
        try {

          JSONObject responseObject = new JSONObject(successResponse);
          int status = responseObject.getInt("status");

          if(status == 200) {

            if(responseObject.has("data")) {

              JSONObject dataObject = responseObject.getJSONObject("data");
               // Keys map to fields as follows: WVD_PER to discountAmount, WVD_AMOUNT to igst,
               // REMAINING_AMT to remainingAmount, REMAINING_PER to makingCharge, DEDUCT_WVD_PER
               // to cgst, TOTAL_CONFIRM_AMOUNT to shippingCost.
               if(dataObject.has("WVD_PER") && !dataObject.isNull("WVD_PER")) {
                 discountAmount = dataObject.getDouble("WVD_PER");
               }

               if(dataObject.has("WVD_AMOUNT") && !dataObject.isNull("WVD_AMOUNT")) {
                 igst = dataObject.getDouble("WVD_AMOUNT");
               }

               if(dataObject.has("REMAINING_AMT") && !dataObject.isNull("REMAINING_AMT")) {
                 remainingAmount = dataObject.getDouble("REMAINING_AMT");
               }

               if(dataObject.has("REMAINING_PER") && !dataObject.isNull("REMAINING_PER")) {
                 makingCharge = dataObject.getDouble("REMAINING_PER");
               }

               if(dataObject.has("DEDUCT_WVD_PER") && !dataObject.isNull("DEDUCT_WVD_PER")) {
                 cgst = dataObject.getDouble("DEDUCT_WVD_PER");
               }

               if(dataObject.has("TOTAL_CONFIRM_AMOUNT") && !dataObject.isNull("TOTAL_CONFIRM_AMOUNT")) {
                 shippingCost = dataObject.getDouble("TOTAL_CONFIRM_AMOUNT");
               }

              // Runs only on status 200 with a "data" object, and receives the DEDUCT_WVD_PER
              // value, or 0 when that key was absent.
              applyDiscount(cgst);
            }

          }

        }catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }


  /**
   * Reads the user's hold usage and limit, then builds a hold request from the current selection
   * and opens the in-lab or duration dialog.
   */
  private void checkUserLimitAndHold() {

    String userLimitUrl = ApiUrls.getShUsedCntUrl + userId;
    JsonApi.getJson(getActivity(), userLimitUrl, new JSONObject(), true, new ResponseCallback() {

      @Override
      public void onError(String errorResponse) {
        DialogHelper.showToast(getActivity(), errorResponse);
      }

      @Override
      public void onSuccess(String successResponse) {

        try {

          JSONObject responseObject = new JSONObject(successResponse);
          int status = responseObject.getInt("status");
          if(status == 200) {

            if(responseObject.has("data")) {

              JSONObject dataObject = responseObject.getJSONObject("data");

              if (dataObject.has("used") && !dataObject.isNull("used")) {
                heldCount = dataObject.getInt("used");
              }

              if (dataObject.has("userLimit") && !dataObject.isNull("userLimit")) {
                holdCount = dataObject.getInt("userLimit");
              }
            }

            // The empty-selection check runs only after a status-200 reply, so an empty selection
            // still costs one request.
            if(discounts.size() > 0) {

              JSONObject reqObj = new JSONObject();
              try {

                reqObj.put("userId", userId);

                JSONArray stoneArray = new JSONArray();

                boolean isInLab = false;

                // Every selected entry is added; a single in-lab entry is enough to send the whole
                // request down the in-lab dialog path.
                for (int i = 0; i < discounts.size(); i++) {

                  if(discounts.get(i).isInLab()) {
                    isInLab = true;
                  }

                  JSONObject innerObject = new JSONObject();
                  innerObject.put("pktMasterId", discounts.get(i).getPktMasterId());
                  stoneArray.put(innerObject);

                }

                if(stoneArray.length() > 0) {
                  reqObj.put("listOfJsonObject", stoneArray);
                }

                if(isInLab) {
                  showConfirmDialog("addToAlvoRio", reqObj);
                } else{
                  showHoldDurationDialog(reqObj);
                }

              }  catch (JSONException e) {
                e.printStackTrace();
              }

            } else{
              DialogHelper.showToast(getActivity(), getActivity().getString(R.string.select_one_stone));
            }

          }

        }  catch (JSONException e) {
          e.printStackTrace();
        }

      }
    });
  }

  /**
   * Fetches bid terms into a new BidTermsData, switches between the lock icon and edit button,
   * then starts loadBidTerms.
   */
  private void loadUserBidTerms() {

    String bidTermsUrl = ApiUrls.getEBidTermsUserUrl + userId;
    JsonApi.getJson(getActivity(), bidTermsUrl, new JSONObject(), false, new ResponseCallback() {

      @Override
      public void onError(String errorResponse) {
      }

      @Override
      public void onSuccess(String successResponse) {

        try {

          JSONObject responseObject = new JSONObject(successResponse);
          int status = responseObject.getInt("status");
          if(status == 200) {

            // Created on every status-200 reply even when "data" is missing, so bidTerms is then
            // non-null but has no values set.
            bidTerms = new BidTermsData();

            if(responseObject.has("data")) {

              JSONObject dataObject = responseObject.getJSONObject("data");

              if (dataObject.has("is_CHARGE") && !dataObject.isNull("is_CHARGE")) {
                boolean isCharge = dataObject.getBoolean("is_CHARGE");
                bidTerms.setIsCHARGE(isCharge);
              }

              if (dataObject.has("sale_TYPE") && !dataObject.isNull("sale_TYPE")) {
                String saleType = dataObject.getString("sale_TYPE");
                bidTerms.setSaleTYPE(saleType);
              }

              if (dataObject.has("sale_TYPE_CODE") && !dataObject.isNull("sale_TYPE_CODE")) {
                String saleTypeCode = dataObject.getString("sale_TYPE_CODE");
                bidTerms.setSaleTYPECODE(saleTypeCode);
              }

              if (dataObject.has("sale_TYPE_VALUE") && !dataObject.isNull("sale_TYPE_VALUE")) {
                String saleTypeValue = dataObject.getString("sale_TYPE_VALUE");
                bidTerms.setSaleTYPEVALUE(saleTypeValue);
              }

              if (dataObject.has("webIsConfirmScr") && !dataObject.isNull("webIsConfirmScr")) {
                boolean isConfirmScr = dataObject.getBoolean("webIsConfirmScr");
                bidTerms.setWebIsConfirmScr(isConfirmScr);
              }

              if (dataObject.has("webIsBidScr") && !dataObject.isNull("webIsBidScr")) {
                boolean isBidScr = dataObject.getBoolean("webIsBidScr");
                bidTerms.setWebIsBidScr(isBidScr);
              }

              if (dataObject.has("web_TYPE_DAYS") && !dataObject.isNull("web_TYPE_DAYS")) {
                String typeDays = dataObject.getString("web_TYPE_DAYS");
                bidTerms.setWebTYPEDAYS(typeDays);
              }

              if (dataObject.has("web_TYPE_NAME") && !dataObject.isNull("web_TYPE_NAME")) {
                String typeName = dataObject.getString("web_TYPE_NAME");
                bidTerms.setWebTYPENAME(typeName);
              }

              // A missing or null isLock is handled the same as false: edit button shown, icon
              // hidden.
              if (dataObject.has("isLock") && !dataObject.isNull("isLock")) {
                boolean isLock = dataObject.getBoolean("isLock");

                if(isLock) {
                  lockTermIcon.setVisibility(View.VISIBLE);
                  editButton.setVisibility(View.GONE);
                } else{
                  lockTermIcon.setVisibility(View.GONE);
                  editButton.setVisibility(View.VISIBLE);
                }

              } else{
                lockTermIcon.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
              }

            }

          }

          // bidTerms can only be null here if no status-200 reply has arrived yet, so the terms
          // dialog opens only in that case.
          if(bidTerms == null) {
            if (bidTerms2.size() > 0 && bidTypeNames.size() > 0) {
              showTermsDialog();
            }
          }

        }  catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
    // Runs as soon as getJson returns, not from inside the callback, so it does not wait for this
    // response's result.
    loadBidTerms();
  }

  /**
   * Posts filterParams to the paged stone endpoint and passes the parsed response to
   * handleSearchResponse.
   */
  private void loadStonesPage(int pageNum, boolean showLoader) {

    try {

      // Format arguments are page number, page size and the constant true, in that order.
      String url = String.format(ApiUrls.getStonesViaLazyLoadingPageUrl, pageNum, pageSize, true);

      // Writing userId into the shared filterParams means it is added to every later request that
      // uses this object.
      filterParams.put("userId", userId);
      JsonApi.postJsonChecked(getActivity(), url, filterParams, showLoader, new ResponseCallback() {

        @Override
        public void onError(String errorResponse) {
          DialogHelper.showToast(getActivity(), errorResponse);
        }

        @Override
        public void onSuccess(String successResponse) {

          try {

            JSONObject responseObject = new JSONObject(successResponse);
            handleSearchResponse(responseObject);

          } catch (JSONException e) {
            e.printStackTrace();
            // Only parse failures set hasError; a network error shows a toast and leaves the flag
            // unchanged.
            hasError = true;
          }
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Requests the next page when fewer results are loaded than totalElements; otherwise clears the
   * adapter's loading state.
   */
  private void loadNextPage() {

    hasError = false;

    // For example, 50 loaded of 120 fetches page currentPage+1; 120 of 120 only clears the loading
    // flag.
    if (searchResults.size() < totalElements) {

      adapter.setFooterVisible(true);

      adapter.notifyDataSetChanged();

      // The page counter is incremented inside the posted runnable, so it changes only when the
      // request is about to be made.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          currentPage = currentPage + 1;

          if (groupedMode) {
            loadStonesPage(currentPage, true);
          } else {
            loadPage(currentPage, true);
          }

        }
      }, 1);

    } else {

      adapter.setFooterVisible(false);

    }

  }

  /**
   * Asks for confirmation, then checks the selection and builds the confirm request from the rate
   * fields and each entry's id and discount.
   */
  private void showConfirmDialog() {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(UiUtils.createFontSpan(getActivity(), getActivity().getResources().getString(R.string.confirmStoneTitle)));
    builder.setMessage(UiUtils.createFontSpan(getActivity(), getActivity().getResources().getString(R.string.doYouWantConfirmStone)));
    builder.setCancelable(false);
    builder.setPositiveButton(getActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {

        if(discounts.size() > 0) {
          boolean hasHeld = false;

          // Held stones are checked only when currentTab is false; a held entry there blocks the
          // confirm with a toast.
          if (!currentTab) {
            for (int i1 = 0; i1 < discounts.size(); i1++) {
              if (discounts.get(i1).isHold()) {
                hasHeld = true;
                break;
              }
            }
          }

          if (!hasHeld) {

            JSONObject reqObject = new JSONObject();
            try {

              reqObject.put("userId", userId);
              if(!canLoadMore) {
                reqObject.put("total", extraF);
                reqObject.put("flag", true);
              }else{
                reqObject.put("flag", false);
              }

              reqObject.put("percent", bidRate);
              reqObject.put("doubleValue", extraC);

              if(currentTab) {
                reqObject.put("from", "sh");
              }

              JSONArray array = new JSONArray();
              boolean isInLab = false;
              for (int i1 = 0; i1 < discounts.size(); i1++) {

                if(discounts.get(i1).isInLab()) {
                  isInLab = true;
                }

                JSONObject innerObject = new JSONObject();
                innerObject.put("pktMasterId",discounts.get(i1).getPktMasterId());
                innerObject.put("discount",discounts.get(i1).getDiscount());
                array.put(innerObject);

              }

              if(array.length() > 0) {
                reqObject.put("listOfJsonObject", array);
              }

              // The request is always encrypted, but only confirmStone receives the encData
              // wrapper; the in-lab path gets the plain reqObject.
              String encData = UiUtils.encryptAes(reqObject.toString());
              JSONObject encObj = new JSONObject();
              try {
                encObj.put("encData", encData);
              }catch (JSONException e) {
                e.printStackTrace();
              }

              if(isInLab) {
                showConfirmDialog("addToConfirm", reqObject);
              } else{
                confirmStone(encObj);
              }

            }  catch (JSONException e) {
              e.printStackTrace();
            }

          } else {
            DialogHelper.showToast(getActivity(), getResources().getString(R.string.err_hold_stone));
          }

        } else{
          DialogHelper.showToast(getActivity(), getResources().getString(R.string.select_one_stone));
        }

      }
    });
    builder.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
      }
    });

    AlertDialog alertDialog = builder.create();
    alertDialog.show();
    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(getActivity()));
    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(getActivity()));

  }

    /*
     * Runs a cart screen for selected stones with two modal flows. One is a download chooser that
     * queues image, video, alternate video or certificate files for each entry in `discounts` through
     * the system DownloadManager. The other is a hold-duration picker that checks the remaining
     * short-hold quota and then passes an enriched JSON request on to showAlvoRioDialog. Both
     * dialogs treat the shared `discounts` list as the current selection and read fields that must
     * already be set, such as downloadManager, holdAlvoRioLimit and alvoRioSelectedCount.
     * initViews binds the layout widgets and wires the select-all checkbox to `searchResults` and
     * `adapter`.
     */

    //region Views(Common)
    ImageView qcImage;
    View currentView;
    View pastView;
    View qcView;
    RecyclerView alvoRioRecycler;
    LinearLayout totalDisplayLayout;
    LinearLayout remainingLayout;
    LinearLayout totalPayableLayout;
    View pastLayout;
    LinearLayout qcLayout;
    TextView activeBidText;
    TextView businessText;
    TextView twinText;
    TextView arrivalText;
    TextView revisedText;
    TextView noText;
    TextView totalDiscountText;
    TextView oldTotalDiscountText;
    TextView totalRapRateText;
    TextView pricePerCaratText;
    TextView oldPricePerCaratText;
    TextView totalAllText;
    TextView wdvTitleText;
    TextView wdvTotalText;
    TextView remainingTitleText;
    TextView remainingTotalText;
    TextView totalPayableTitleText;
    TextView totalPayableText;
    TextView currentText;
    TextView pastText;
    TextView qcText;
    TextView noDataText;
    TextView titleTotalDiscountText;
    TextView selectedTermText;
    TextView commonFeeAmountText;
    TextView titleNoText;
    TextView inViewText;
    ImageView cartImage;
    HorizontalScrollView topScrollLayout;
    ImageView addImage;
    RelativeLayout holdMainLayout;
    ImageView wishlistImage;
    ImageView moreImage;
    ImageView wvdInfoImage;
    ImageView lockTermImage;
    ImageView editTermBottomImage;
    ImageView wvdBreakOutImage;
    ImageView alvoRioImage;
    ImageView deleteImage;
    ImageView deleteQcImage;
    ImageView viewRequestImage;

    //region AlvoRio Dialog
    String selectedDuration = "30 minutes";
    /**
     * Total short holds allowed. The dialog shows the remaining amount as this value minus
     * alvoRioSelectedCount.
     */
    int holdAlvoRioLimit = 0;
    int alvoRioSelectedCount = 0;
    //endregion

    //region Dialog For Download Option
    private void showDownloadOptionsDialog() {
        // setCancelable(false) means a back press or an outside touch will not close this dialog,
        // so every option handler and the close icon must call dismiss themselves.
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);
        TextView txtDownloadImage = dialog.findViewById(R.id.txtDownloadImage);
        TextView txtDownloadVideo = dialog.findViewById(R.id.txtDownloadVideo);
        TextView txtDownloadCerti = dialog.findViewById(R.id.txtDownloadCerti);
        TextView txtDownloadAll = dialog.findViewById(R.id.txtDownloadAll);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        View viewAlt = dialog.findViewById(R.id.viewAlt);
        TextView txtDownloadAltVideo = dialog.findViewById(R.id.txtDownloadAltVideo);

        // The alternate video option is only offered for a single stone
        if (discounts.size() == 1) {
            // The separator view and the option text are always shown or hidden together, so the
            // menu never shows a stray divider.
            if (!discounts.get(0).getAlternateMp4Url().isEmpty()) {
                viewAlt.setVisibility(View.VISIBLE);
                txtDownloadAltVideo.setVisibility(View.VISIBLE);
            } else {
                viewAlt.setVisibility(View.GONE);
                txtDownloadAltVideo.setVisibility(View.GONE);
            }
        } else {
            viewAlt.setVisibility(View.GONE);
            txtDownloadAltVideo.setVisibility(View.GONE);
        }
        txtDownloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Clearing first makes downloadIds describe only this batch and not ids left from
                // an earlier tap.
                downloadIds.clear();

                try {
                    for (int i = 0; i < discounts.size(); i++) {

                        // A stone with an empty image URL is skipped, so downloadIds can end up
                        // shorter than discounts.
                        if (!discounts.get(i).getImageUrl().isEmpty()) {
                            Uri uri = parseUri(discounts.get(i).getImageUrl());
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            // The download may use Wi-Fi or mobile data but not roaming, and it is
                            // listed in the system downloads UI.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            // The file is saved in the public Downloads directory under a folder,
                            // named by stock value with a .png extension. For example, stock "A12"
                            // gives A12.png. Two stones with the same stock value would target the
                            // same file name.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(i).getStocks() + ".png");
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                dialog.dismiss();
            }
        });

        txtDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                downloadIds.clear();

                try {
                    for (int i = 0; i < discounts.size(); i++) {

                        // Same flow as the image option but uses the stone video URL and saves
                        // <stock>.mp4.
                        if (!discounts.get(i).getStoneVideo().isEmpty()) {
                            Uri uri = parseUri(discounts.get(i).getStoneVideo());
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(i).getStocks() + ".mp4");
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                dialog.dismiss();
            }
        });

        txtDownloadAltVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();

                try {
                    // This loop covers every discount, but the option is only visible when there
                    // is exactly one stone, so in practice it queues at most one file.
                    for (int i = 0; i < discounts.size(); i++) {

                        if (!discounts.get(i).getAlternateMp4Url().isEmpty()) {
                            Uri uri = parseUri(discounts.get(i).getAlternateMp4Url());
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            // The "-alternate" suffix keeps this file from overwriting the regular
                            // <stock>.mp4 video saved by the video option.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(i).getStocks() + "-alternate.mp4");
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                dialog.dismiss();
            }
        });

        txtDownloadCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();
                try {
                    for (int i = 0; i < discounts.size(); i++) {

                        // Certificates are saved as <stock>.certi_.jpg. Stones without a
                        // certificate URL are skipped.
                        if (!discounts.get(i).getCertificateUrl().isEmpty()) {
                            Uri uri = parseUri(discounts.get(i).getCertificateUrl());
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".certi_.jpg");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(i).getStocks() + ".certi_.jpg");
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                dialog.dismiss();
            }
        });

        txtDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Download All first builds every (file name, URL) pair and then queues them in
                // one loop. Each stone adds three pairs, and a single stone with an alternate URL
                // adds a fourth, so two stones give 6 pairs and one stone with an alternate gives
                // 4.
                ArrayList<FileInfo> fileInfoArrayList = new ArrayList<>();
                for (int i = 0; i < discounts.size(); i++) {

                    // Define file names
                    if (discounts.size() == 1) {
                        if (!discounts.get(i).getAlternateMp4Url().isEmpty()) {
                            String FileName = discounts.get(i).getStocks() + "-alternate.mp4";
                            fileInfoArrayList.add(new FileInfo(FileName, discounts.get(i).getAlternateMp4Url()));
                        }
                    }
                    // These names differ from the single-option handlers. The image here is
                    // <stock>.jpg rather than .png, and the certificate is <stock>certi_.jpg with
                    // no dot before certi_, so the two paths produce different file names.
                    String JpgNames = discounts.get(i).getStocks() + ".jpg";
                    String StoneVideoName = discounts.get(i).getStocks() + ".mp4";
                    String CertificateUrlName = discounts.get(i).getStocks() + "certi_.jpg";

                    fileInfoArrayList.add(new FileInfo(JpgNames, discounts.get(i).getImageUrl()));
                    fileInfoArrayList.add(new FileInfo(StoneVideoName, discounts.get(i).getStoneVideo()));
                    fileInfoArrayList.add(new FileInfo(CertificateUrlName, discounts.get(i).getCertificateUrl()));
                }
                downloadIds.clear();

                try {
                    for (int i = 0; i < fileInfoArrayList.size(); i++) {

                        // Empty URLs are filtered here rather than when the list is built, so
                        // stones with missing media still add entries that are then skipped.
                        if (!fileInfoArrayList.get(i).getFileUrl().isEmpty()) {
                            Uri uri = parseUri(fileInfoArrayList.get(i).getFileUrl());
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + fileInfoArrayList.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + fileInfoArrayList.get(i).getFileName());
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }
    //endregion

    //endregion
    //region AlvoRio Dialog
    //region AlvoRio Dialog
    private void showHoldDurationDialog(JSONObject objHold) {
        // Reset to the first option every time the dialog opens, so a duration chosen in an
        // earlier dialog is not submitted by mistake.
        selectedDuration = durationOptions[0];
        Dialog dialog = new Dialog(requireActivity());
        boolean isNotEnough = false;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.hold_duration_layout);
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        TextView limitText = dialog.findViewById(R.id.txtLimit);
        TextView txtSubmit = dialog.findViewById(R.id.txtSubmit);
        TextView txtCancel = dialog.findViewById(R.id.txtCancel);
        EditText edtComments = dialog.findViewById(R.id.edtComments);
        WheelView whlTime = dialog.findViewById(R.id.whlTime);
        // Remaining holds for this user. For example, a limit of 5 with 3 already used gives 2,
        // and the label reads "2 <remainingOutOf> 5". If the used count exceeds the limit, the
        // result is negative.
        holdAlvoRioLimit = holdCount;
        alvoRioSelectedCount = heldCount;
        int count = holdAlvoRioLimit - alvoRioSelectedCount;
        String holdRulesMsg = "";


        limitText.setText(count + " " + requireActivity().getResources().getString(R.string.remainingOutOf) + " " + holdAlvoRioLimit);

        //Handle the messages when exceed limit or same as available stocks.
        if (count == 0) {
            // With no holds left, submit is always disabled and the message states the limit.
            isNotEnough = true;
            holdRulesMsg = requireActivity().getResources().getString(R.string.count_0_Msg) + " " + holdAlvoRioLimit + " " + requireActivity().getResources().getString(R.string.stonesEnd);

        } else {
            // Submit stays enabled only when the remaining count covers the whole selection. For
            // example, with count 2 and 2 stones, this block is skipped. With count 2, 3 stones
            // and a limit of 5, the final else applies. With count 2, 6 stones and a limit of 5,
            // the first branch gives a two-line message. A negative count always lands in one of
            // the disabling branches.
            if (count < discounts.size()) {
                //count selection exceed the remaining limit
                if (discounts.size() >= holdAlvoRioLimit) {
                    isNotEnough = true;
                    String StrCount1 = requireActivity().getResources().getString(R.string.countMsg1) + " " + holdAlvoRioLimit + " " + requireActivity().getResources().getString(R.string.countMsg1_1);
                    String StrCount2 = requireActivity().getResources().getString(R.string.countMsg2) + " " + count + " " + requireActivity().getResources().getString(R.string.countMsg2_2) + " " + holdAlvoRioLimit + " " + requireActivity().getResources().getString(R.string.stonesEnd);

                    holdRulesMsg = StrCount1 + "\n" + StrCount2;

                }
                //count selection is same as available stones limit
                else if (discounts.size() >= holdAlvoRioLimit) {
                    isNotEnough = false;

                } else {
                    isNotEnough = true;
                    holdRulesMsg = requireActivity().getResources().getString(R.string.countMsg2) + " " + count + " " + requireActivity().getResources().getString(R.string.countMsg2_2) + " " + holdAlvoRioLimit + " " + requireActivity().getResources().getString(R.string.stonesEnd);
                }
            }
        }
        if (isNotEnough) {
            // Both enabled and clickable are turned off so the submit listener cannot fire while
            // the quota is short.
            txtSubmit.setEnabled(false);
            txtSubmit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(holdRulesMsg);

        } else {
            txtSubmit.setEnabled(true);
            txtSubmit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            txtMsg.setText(holdRulesMsg);
        }

        whlTime.setOffset(1);
        // The wheel shows the same strings as durationOptions, and the listener stores the chosen
        // string unchanged into selectedDuration.
        whlTime.setItems(Arrays.asList(durationOptions));
        whlTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                selectedDuration = item;
            }
        });

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local array splits the duration text. It is separate from the
                // remaining-hold count above. For example, "30 minutes" becomes ["30", "minutes"].
                String[] count = selectedDuration.split(" ");
                try {

                    // The caller's objHold is changed in place, so the caller sees numb, otherData
                    // and possibly stringVal after submit.
                    objHold.put("numb", count[0]);
                    objHold.put("otherData", count[1]);
                    // A comment is added only when it is not blank after trimming. Otherwise the
                    // stringVal key is left unchanged on objHold.
                    if (!(edtComments.getText().toString().trim().isEmpty())) {

                        objHold.put("stringVal", edtComments.getText().toString().trim());
                    }

                    objHold.put("otherData", count[1]);

                    // The next dialog in the hold flow gets the same JSON object. If a
                    // JSONException occurs, that step is skipped, but this dialog is still
                    // dismissed.
                    showAlvoRioDialog(objHold);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Makes the dialog window fill the screen width while its height wraps the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    //endregion

    //region Views(Init)
    private void initViews(View view) {
        // Every field below is looked up in the given root view. This must run before any handler
        // or dialog uses these fields, and an id missing from the layout leaves its field null.
        titleTotalDiscountText = view.findViewById(R.id.txtTitleTotalDiscount);
        lockTermImage = view.findViewById(R.id.imglockTerm);
        cartImage = view.findViewById(R.id.cart);
        addImage = view.findViewById(R.id.add);
        wishlistImage = view.findViewById(R.id.wishlist);
        moreImage = view.findViewById(R.id.imgMore);
        qcImage = view.findViewById(R.id.imgqc);
        selectedTermText = view.findViewById(R.id.txtSelectedTermView);
        commonFeePercentText = view.findViewById(R.id.txtCommonFPer);
        commonFeeAmountText = view.findViewById(R.id.txtCommonFAmount);
        editTermBottomImage = view.findViewById(R.id.imgEditTermbottom);
        wvdBreakOutImage = view.findViewById(R.id.imgWvdBrekOut);
        holdMainLayout = view.findViewById(R.id.holdMainLayout);
        topScrollLayout = view.findViewById(R.id.srcTopLayout);
        noDataText = view.findViewById(R.id.txtNoData);
        currentText = view.findViewById(R.id.txtCurrent);
        pastText = view.findViewById(R.id.txtPast);
        qcText = view.findViewById(R.id.txtqc);
        currentView = view.findViewById(R.id.currentView);
        pastView = view.findViewById(R.id.pastView);
        qcView = view.findViewById(R.id.qcView);
        currentLayout = view.findViewById(R.id.currentLayout);
        pastLayout = view.findViewById(R.id.pastLayout);
        qcLayout = view.findViewById(R.id.qcLayout);
        businessText = view.findViewById(R.id.txtBusiness);
        activeBidText = view.findViewById(R.id.txtActiveBid);
        twinText = view.findViewById(R.id.txtTwin);
        arrivalText = view.findViewById(R.id.txtArrival);
        revisedText = view.findViewById(R.id.txtRevised);
        inViewText = view.findViewById(R.id.txtisInView);
        noText = view.findViewById(R.id.txtNo);
        totalCaratText = view.findViewById(R.id.txtTotalCarat);
        totalDiscountText = view.findViewById(R.id.txtTotalDiscount);
        oldTotalDiscountText = view.findViewById(R.id.txtOldTotalDiscount);
        totalRapRateText = view.findViewById(R.id.txtTotalRapRate);
        pricePerCaratText = view.findViewById(R.id.txtPricePerCarat);
        oldPricePerCaratText = view.findViewById(R.id.txtOldPricePerCarat);
        totalAllText = view.findViewById(R.id.txtTotalAll);
        wdvTitleText = view.findViewById(R.id.txtWDVTitle);
        wdvTotalText = view.findViewById(R.id.txtWDVTotal);
        remainingTotalText = view.findViewById(R.id.txtRemainingTotal);
        totalPayableText = view.findViewById(R.id.txtTotalPayable);
        totalPayableTitleText = view.findViewById(R.id.txtTotalPayableTitle);
        remainingTitleText = view.findViewById(R.id.txtTitleRemaining);
        totalDisplayLayout = view.findViewById(R.id.display_total2);
        remainingLayout = view.findViewById(R.id.remainingLayout);
        totalPayableLayout = view.findViewById(R.id.totalPayableLayout);
        wvdInfoImage = view.findViewById(R.id.imgWVDInfo);
        shimmerLayout = view.findViewById(R.id.shimmerSavedSearchLayout);
        alvoRioRecycler = view.findViewById(R.id.AlvoRioRecycler);
        alvoRioImage = view.findViewById(R.id.imgAlvoRio);
        deleteImage = view.findViewById(R.id.imgDelete);
        deleteQcImage = view.findViewById(R.id.imgDeleteqc);
        viewRequestImage = view.findViewById(R.id.imgViewRequest);
        recyclerView = alvoRioRecycler;
        emptyView = noDataText;
        currentCountText = currentText;
        pastCountText = pastText;
        qcCountText = qcText;
        bidText = pastText;
        minBidText = qcText;
        cartLayout = view.findViewById(R.id.currentLayout);
        bidLayout = view.findViewById(R.id.pastLayout);
        addToCartLayout = qcLayout;
        currentLayout = currentView;
        loadingView = pastLayout = pastView;
        headerView = qcView;
        holdLabel = businessText;
        twinLabel = twinText;
        newArrivalLabel = arrivalText;
        revisedLabel = revisedText;
        ebidLabel = activeBidText;
        additionalDiscountText = inViewText;
        badgeScroll = topScrollLayout;
        summaryLayout = totalDisplayLayout;
        totalDiscountTitle = titleTotalDiscountText;
        cartIcon = cartImage;
        addIcon = addImage;
        deleteIcon = deleteImage;
        endIcon = view.findViewById(R.id.txtEnd);
        countView = noText;
        profitView = totalCaratText;
        discountPercentText = totalDiscountText;
        netView = pricePerCaratText;
        clarityText = totalRapRateText;
        purityText = totalAllText;
        dueLabel = wdvTitleText;
        dueView = wdvTotalText;
        remainingLabel = remainingTitleText;
        finalPayableLabelText = totalPayableTitleText;
        lockTermIcon = lockTermImage;
        editButton = editTermBottomImage;
        holdButton = wvdBreakOutImage;
        checkIcon = wvdInfoImage;
        clearButton = selectedTermText;
        imageIcon = alvoRioImage;
        certIcon = deleteQcImage;
        editIcon = viewRequestImage;
        qcIcon = qcImage;
        lockIcon = moreImage;
        view.findViewById(R.id.txtConfirmFromCart).setOnClickListener(this);
        wishlistImage.setOnClickListener(this);
        imgedit = moreImage;
        imgSVol = wvdBreakOutImage;
        cartButtonbid = lockTermImage;
        amountView = view.findViewById(R.id.amountView);
        codeText = view.findViewById(R.id.codeText);
        colorText = view.findViewById(R.id.colorText);
        cutText = view.findViewById(R.id.cutText);
        dateText = view.findViewById(R.id.dateText);
        holdbutton = view.findViewById(R.id.holdbutton);
        titleNoText = view.findViewById(R.id.txtTitleNo);
        actionButton = titleNoText;
        // The label is built from a string resource followed by a fixed suffix.
        titleNoText.setText(requireActivity().getResources().getString(R.string.no) + "^V");
        selectAllCheckBox = view.findViewById(R.id.all_stone_check);
        // The adapter must be assigned before this checkbox can be toggled, or the notify call
        // fails. With an empty searchResults list, the listener does nothing.
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Select or clear every stone, then update each row
                if (isChecked) {
                    for (int i = 0; i < searchResults.size(); i++) {
                        searchResults.get(i).setSelected(true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    for (int i = 0; i < searchResults.size(); i++) {
                        searchResults.get(i).setSelected(false);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs only after every row's flag has been set, so each toggleItemSelection call
                // for index i sees the whole list already in its new state.
                for (int i = 0; i < searchResults.size(); i++) {
                    toggleItemSelection(i, isChecked);
                }
            }
        });
    }

    /*
     * Keeps a list of search results with a checkbox per row and a running summary of the checked
     * rows: summed weight, summed totals, summed rap rates, average discount, per-carat rate, and a
     * balance that applies a bid-term sale percentage and a 0.5% cut for rows without a view request.
     * toggleItemSelection adds one row's figures to the shared double fields and the discounts list,
     * or subtracts them, then derives the averages again and redraws the summary text views.
     * resetCalculations zeroes all of that state, clears the lists and restarts paging at page 0 in
     * grouped or normal mode. setupAdapter builds the adapter and either starts the first load or
     * redraws the totals already held. fetchAdditionalDiscount sends a PUT and, on status 200, picks
     * the matching bid term and applies its percentage again to the current selection.
     *
     * The badge flags below are only ever set to true in the parse method and are never cleared
     * there, so once a badge has appeared it stays raised for later pages.
     *
     * Set true when any parsed row has isHold true, at the same moment holdLabel is made visible;
     * the shown methods never set it back to false.
     */
    public boolean hasBadgeR = false;
    /**
     * Set true when a parsed row has isRevised true, together with showing revisedLabel.
     */
    public boolean hasBadgeT = false;
    /**
     * When true, setupAdapter shows the badge strip but hides additionalDiscountText.
     */
    public boolean hasInViewing = false;
    /**
     * Set true when a row has a positive twinNoSoftware or any non-null twinNo, together with
     * showing twinLabel.
     */
    public boolean hasBadgeV = false;
    /**
     * Set true when a parsed row has isEbid true, together with showing ebidLabel.
     */
    public boolean ebidFilter = false;
    public boolean hasPending = false;
    ImageView endIcon;
    /**
     * profit holds summed weight, totalPrice summed totals, minPrice summed rap rates, extraH
     * summed weight times gRap, balanceAmount the discounted gRap value, and eligibleWvdBase the
     * sale-term base passed to fetchWvdDetails.
     */
    double discount = 0, extraD = 0, basePrice = 0, extraG = 0, extraH = 0, eligibleWvdBase = 0, discountPercent = 0;
    /**
     * In toggleItemSelection, countView shows the count, profitView the weight,
     * discountPercentText the average discount, netView the per-carat rate, clarityText the
     * discounted rate and purityText the summed total.
     */
    TextView clarityText, purityText, cutText, colorText;

    /**
     * Shows an untitled dialog that cannot be cancelled, so only its two buttons close it. Proceed
     * carries on with the action named by message, using jsonObject, before dismissing; Close only
     * dismisses.
     */
    private void showConfirmDialog(String message,JSONObject jsonObject) {
        final Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.lab_alert_layout);
        TextView proceed_tv = (TextView) dialog.findViewById(R.id.txtProceed);
        TextView close_tv = (TextView) dialog.findViewById(R.id.txtClose);

        proceed_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if ("addToWishList".equals(message)) {
                    DialogHelper.showWishListDialog(requireActivity(), discounts, userId);
                } else if ("addToCart".equals(message)) {
                    showAddCartDialog(jsonObject);
                } else if ("addToAlvoRio".equals(message)) {
                    showHoldDurationDialog(jsonObject);
                } else if ("offerSend".equals(message)) {
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame,
                            new OfferDiscountFragment2(false, discounts, discounts.size(), false, BidType2.viewRequest));
                    transaction.addToBackStack(OfferDiscountFragment2.class.getName());
                    transaction.commit();
                    ((MainActivity) requireActivity()).setBackArrowMode(true);
                } else if ("addToConfirm".equals(message) && jsonObject.length() == 0) {
                    showConfirmDialog();
                } else {
                    showConfirmDialog(jsonObject);
                }
                dialog.dismiss();

            }
        });
        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Sizes the dialog window to full screen width and content height once it is showing.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * cartIcon, addIcon and deleteIcon are always visible. In grouped mode the rest are fixed
     * whatever isSelected is; otherwise isSelected toggles qcIcon and imageIcon in opposite
     * directions.
     */
    private void updateToolbarIcons(boolean isSelected) {
        if (groupedMode) {
            cartIcon.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
            qcIcon.setVisibility(View.GONE);
            certIcon.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.VISIBLE);
            imageIcon.setVisibility(View.VISIBLE);
            lockIcon.setVisibility(View.GONE);
        } else {
            cartIcon.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
            if (isSelected) {
                qcIcon.setVisibility(View.VISIBLE);
                certIcon.setVisibility(View.GONE);
                editIcon.setVisibility(View.VISIBLE);
                imageIcon.setVisibility(View.GONE);
            } else {
                qcIcon.setVisibility(View.GONE);
                certIcon.setVisibility(View.GONE);
                editIcon.setVisibility(View.VISIBLE);
                imageIcon.setVisibility(View.VISIBLE);
            }
            // Only the non-grouped branch saves the flag, so in grouped mode the stored selection
            // stays unchanged.
            PrefsStore.setViewRequestSelection(requireActivity(), isSelected);
        }
    }

    /**
     * Shows a notice dialog that cannot be cancelled, full width, whose only control is a Close
     * button.
     */
    private void showViewRequestDialog(JSONObject jsonObject) {
        final Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_req_lab_alert_layout);
        TextView close_tv = (TextView) dialog.findViewById(R.id.txtClose);
        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Every view here must already be bound, because a null field throws NullPointerException on
     * setOnClickListener.
     */
    private void setClickListeners() {
        totalDiscountTitle.setOnClickListener(this);
        holdButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        checkIcon.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        bidLayout.setOnClickListener(this);
        addToCartLayout.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        endIcon.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        lockTermIcon.setOnClickListener(this);
        lockIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        qcIcon.setOnClickListener(this);
        certIcon.setOnClickListener(this);
        imageIcon.setOnClickListener(this);
        holdLabel.setOnClickListener(this);
        twinLabel.setOnClickListener(this);
        newArrivalLabel.setOnClickListener(this);
        revisedLabel.setOnClickListener(this);
        additionalDiscountText.setOnClickListener(this);
        ebidLabel.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    /**
     * Clears both lists and the discounts, zeroes every total, counter and flag, then redraws the
     * summary and reloads from page 0. The fields are zeroed before the views are written, so each
     * NaN check below takes the formatted branch.
     */
    private void resetCalculations() {
        discounts.clear();
        searchResults.clear();
        allResults.clear();
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
        hasPending = false;
        selectAllCheckBox.setChecked(false);
        profit = 0;
        balanceAmount = 0;
        averageDiscount = 0;
        discount = 0;
        totalPrice = 0;
        eligibleWvdBase = 0;
        amount = 0;
        discountPercent = 0;
        minPrice = 0;
        maxPrice = 0;
        // Allows paging again after a previous run reached the last page.
        canLoadMore = true;
        bidRate = 0;
        bidAmount = 0;
        extraC = 0;
        extraD = 0;
        basePrice = 0;
        extraF = 0;
        extraG = 0;
        extraH = 0;
        averageRatePerCarat = 0;
        // Reset before the reload at the end, so the first request is always page 0.
        currentPage = 0;
        itemCount = 0;
        resultIdCounter = 0;
        totalElements = 0;
        hasBadgeR = false;
        hasBadgeV = false;
        isLoading = false;
        hasBadgeT = false;
        countView.setText(String.valueOf(0));
        // After the zeroing above the values are finite, so these show "0.00", and "$0.00" and
        // "0.00%" for amount and fee.
        if (Double.isNaN(profit)) {
            profitView.setText("0");
        } else {
            profitView.setText(priceFormat.format(Math.abs(profit)));
        }
        if (Double.isNaN(averageDiscount)) {
            discountPercentText.setText("0");
        } else {
            discountPercentText.setText(priceFormat.format(averageDiscount));
        }
        if (Double.isNaN(averageRatePerCarat)) {
            netView.setText("0");
        } else {
            netView.setText(priceFormat.format(averageRatePerCarat));
        }
        if (Double.isNaN(discount)) {
            clarityText.setText("0");
        } else {
            clarityText.setText(priceFormat.format(Math.abs(discount)));
        }
        if (Double.isNaN(totalPrice)) {
            purityText.setText("0");
        } else {
            purityText.setText(priceFormat.format(Math.abs(totalPrice)));
        }
        if (Double.isNaN(amount)) {
            amountView.setText("$" + 0);
        } else {
            amountView.setText("$" + String.format("%.2f", amount));
        }
        if (Double.isNaN(discountPercent)) {
            commonFeePercentText.setText(0 + "%");
        } else {
            commonFeePercentText.setText(String.format("%.2f", discountPercent) + "%");
        }
        summaryLayout.setVisibility(View.GONE);
        // Restores the three summary labels to their string resources and their values to "$0".
        dueLabel.setText(getResources().getString(R.string.wvd));
        dueView.setText("$0");
        remainingLabel.setText(getResources().getString(R.string.remainingToGet));
        dateText.setText("$0");
        finalPayableLabelText.setText(getResources().getString(R.string.finalPayable));
        codeText.setText("$0");
        cutText.setText("0");
        colorText.setText("0");
        cutText.setVisibility(View.GONE);
        colorText.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.GONE);
        totalElements = 0;
        // Grouped mode loads through loadStonesPage and normal mode through loadPage, both
        // starting at page 0 with the true flag.
        if (groupedMode) {
            loadStonesPage(currentPage, true);
        } else {
            loadPage(currentPage, true);
        }
        // Its onLoadMore calls loadNextPage; onShow and onHide do nothing.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }
        });
        // Restores the cart and add icons that toggleItemSelection may have dimmed to alpha 128
        // for held items.
        cartIcon.setClickable(true);
        cartIcon.setAlpha(255);
        lockTermIcon.setClickable(true);
        lockTermIcon.setAlpha(255);
        addIcon.setClickable(true);
        addIcon.setAlpha(255);
    }

    /**
     * Sends {"numb": num} to changeConTermsUrl plus userId. The response reports success through a
     * status field, and only status 200 updates bidTerms; any other status shows the server
     * message.
     */
    private void fetchAdditionalDiscount(String num,String webTYPENAME,String webTYPEDAYS) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only this put can throw here, and if it does no request is sent.
            jsonObject.put("numb", num);
            String url = ApiUrls.changeConTermsUrl + userId;
            JsonApi.putJson(requireActivity(), url, jsonObject, true, new ResponseCallback() {
                @Override
                public void onError(String message) {
                    ToastUtils.showToast(requireActivity(), message);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String msg = jsonObject.getString("message");
                        if (status == 200) {
                            String bidPersentage = "0";
                            // Takes the first term whose name and days match, ignoring case. For
                            // example, a term with name "A", days "30" and value "1.5" gives the
                            // toast "you will get 1.5% additional discount" and
                            // applyTotalDiscount(1.5). With no match the percentage stays "0" and the
                            // earlier bidTerms is kept.
                            if(bidTerms2.size()>0){
                                for(int i=0;i<bidTerms2.size();i++){
                                    if(bidTerms2.get(i).getWebTYPENAME().equalsIgnoreCase(webTYPENAME) &&
                                            bidTerms2.get(i).getWebTYPEDAYS().equalsIgnoreCase(webTYPEDAYS)){
                                        bidPersentage = bidTerms2.get(i).getSaleTYPEVALUE();
                                        bidTerms = bidTerms2.get(i);
                                        break;
                                    }
                                }
                            }
                            Toast.makeText(requireActivity(), "you will get " + bidPersentage + "% additional discount", Toast.LENGTH_LONG).show();
                            // Applied only when rows are checked; otherwise the new bidTerms takes
                            // effect on the next toggle.
                            if (discounts.size() > 0) {
                                applyTotalDiscount(Double.parseDouble(bidPersentage));
                            }
                        } else {
                            Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        // A malformed response body shows the parser message instead of a result.
                        e.printStackTrace();
                        Toast.makeText(requireActivity(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter from currentTab, groupedMode and this fragment. With no rows yet it
     * calls loadPage, whatever groupedMode is, and shows the shimmer. With rows it hides the
     * shimmer and redraws badges and totals from the fields held in memory.
     */
    private void setupAdapter() {
        adapter = new ViewRequestAdapter(requireActivity(), currentTab, groupedMode, this);
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
        if (searchResults.size() == 0) {
            loadPage(currentPage, true);
            shimmerLayout.startShimmer();
            shimmerLayout.setVisibility(View.VISIBLE);
        } else {
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
            // Each set flag shows the badge strip and its own label; nothing here hides the strip
            // again.
            if (hasBadgeR) {
                badgeScroll.setVisibility(View.VISIBLE);
                holdLabel.setVisibility(View.VISIBLE);
            }
            if (hasBadgeV) {
                badgeScroll.setVisibility(View.VISIBLE);
                twinLabel.setVisibility(View.VISIBLE);
            }
            if (ebidFilter) {
                badgeScroll.setVisibility(View.VISIBLE);
                ebidLabel.setVisibility(View.VISIBLE);
            }
            if (isLoading) {
                badgeScroll.setVisibility(View.VISIBLE);
                newArrivalLabel.setVisibility(View.VISIBLE);
            }
            if (hasBadgeT) {
                badgeScroll.setVisibility(View.VISIBLE);
                revisedLabel.setVisibility(View.VISIBLE);
            }
            if (hasInViewing) {
                badgeScroll.setVisibility(View.VISIBLE);
                additionalDiscountText.setVisibility(View.GONE);
            }
            // Same NaN-guarded formatting as toggleItemSelection, so a NaN left by an earlier
            // division shows as "0".
            countView.setText(String.valueOf(itemCount));
            if (Double.isNaN(profit)) {
                profitView.setText("0");
            } else {
                profitView.setText(priceFormat.format(Math.abs(profit)));
            }
            if (Double.isNaN(averageDiscount)) {
                discountPercentText.setText("0");
            } else {
                discountPercentText.setText(priceFormat.format(averageDiscount));
            }
            if (Double.isNaN(averageRatePerCarat)) {
                netView.setText("0");
            } else {
                netView.setText(priceFormat.format(averageRatePerCarat));
            }
            if (Double.isNaN(discount)) {
                clarityText.setText("0");
            } else {
                clarityText.setText(priceFormat.format(Math.abs(discount)));
            }
            if (Double.isNaN(totalPrice)) {
                purityText.setText("0");
            } else {
                purityText.setText(priceFormat.format(Math.abs(totalPrice)));
            }
            if (Double.isNaN(amount)) {
                amountView.setText("$" + 0);
            } else {
                amountView.setText("$" + String.format("%.2f", amount));
            }
            if (Double.isNaN(discountPercent)) {
                commonFeePercentText.setText(0 + "%");
            } else {
                commonFeePercentText.setText(String.format("%.2f", discountPercent) + "%");
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        adapter.setHasStableIds(true);
        adapter.setItems(searchResults);
        recyclerView.setAdapter(adapter);
        // As in resetCalculations, onLoadMore calls loadNextPage.
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }
        });
    }

    /**
     * Adds one row to the running totals or removes it, then derives the averages again, syncs the
     * select-all box and enables or disables the cart icons.
     */
    private void toggleItemSelection(int position, boolean isChecked) {
        // The row's serial number is passed to String.matches, so it is read as a regular
        // expression against each checked row's serial.
        boolean itemExists = false;
        for (int i = 0; i < allResults.size(); i++) {
            if (allResults.get(i).getSerialNo().matches(searchResults.get(position).getSerialNo())) {
                itemExists = true;
            }
        }
        double salePercent = 0, total, rapRate, gRap, dis, viewRequestDiscount, weight;
        try {
            SearchResult searchResult = searchResults.get(position);
            // The result is discarded. A non-numeric rap rate throws here, before the selected
            // flag is set, and the empty catch then skips both branches.
            Double.parseDouble(searchResult.getRapRate());
            // A null bidTerms or a null sale value leaves salePercent at 0.
            if (bidTerms != null) {
                if (bidTerms.getSaleTYPEVALUE() != null) {
                    salePercent = Double.parseDouble(bidTerms.getSaleTYPEVALUE());
                }
            }
            searchResult.setSelected(isChecked);
            // Unchecking subtracts exactly what checking added. Rows without a view request get
            // 0.5, so rate is 0.995.
            if (!searchResult.isSelected() && !itemExists) {
                // the row is not in the selection, so there is nothing to take off
            } else if (!searchResult.isSelected()) {
                allResults.remove(searchResults.get(position));
                itemCount--;
                weight = Double.parseDouble(searchResult.getWeight());
                total = Double.parseDouble(searchResult.getTotal());
                rapRate = Double.parseDouble(searchResult.getRapRate());
                gRap = Double.parseDouble(searchResult.getgRap());
                viewRequestDiscount = searchResult.isHasViewRequest() ? 0 : 0.5;
                dis = Double.parseDouble(searchResult.getDisc());
                // Example: disc 20, gRap 5000, weight 1.2 and no view request give calc 4000, so
                // balanceAmount drops by 4000 × 0.995 × 1.2 = 4776.
                double calc = (100 - dis) / 100 * gRap, rate = (100 - viewRequestDiscount) / 100;
                balanceAmount -= calc * rate * weight;
                profit -= weight;
                totalPrice -= total;
                minPrice -= rapRate;
                extraH -= weight * gRap;
                // Example: salePercent 2, total 4800 and rate 0.995 remove 0.98 × 4800 × 0.995 =
                // 4680.48.
                eligibleWvdBase -= (100 - salePercent) / 100 * total * rate;
                // Amount and fee percentage are zeroed on every uncheck.
                amount = 0;
                discountPercent = 0;
                // drop the matching entry from the selected discounts
                int removeIndex = -1;
                // The outer index is unused; the inner search stops at the first Discount whose
                // pktMasterId equals this row's.
                boolean found = false;
                for (int i = 0; i < searchResults.size(); i++) {
                    for (int j = 0; j < discounts.size(); j++) {
                        if (searchResult.getPktMasterId().equals(discounts.get(j).getPktMasterId())) {
                            removeIndex = j;
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                discounts.remove(removeIndex);
            } else if (!itemExists) {
                allResults.add(searchResults.get(position));
                itemCount++;
                weight = Double.parseDouble(searchResult.getWeight());
                total = Double.parseDouble(searchResult.getTotal());
                rapRate = Double.parseDouble(searchResult.getRapRate());
                gRap = Double.parseDouble(searchResult.getgRap());
                viewRequestDiscount = searchResult.isHasViewRequest() ? 0 : 0.5;
                double rate = (100 - viewRequestDiscount) / 100;
                double baseRate2 = (100 - salePercent) / 100 * total * rate;
                dis = Double.parseDouble(searchResult.getDisc());
                // Same value as calc × rate × weight in the uncheck branch, so adding and removing
                // the same row cancel out.
                double updatedB = (100 - dis) / 100 * gRap * rate * weight;
                balanceAmount += updatedB;
                profit += weight;
                totalPrice += total;
                minPrice += rapRate;
                eligibleWvdBase += baseRate2;
                extraH += weight * gRap;
                // Snapshot of the row at check time, with gRap stored as a double.
                Discount discount = new Discount(searchResult.getUserDiscount(),searchResult.isHasViewRequest(),
                        searchResult.getTotal(), searchResult.getAlternateMp4Url(), searchResult.getStoneVideo(), searchResult.getImageUrl(),
                        searchResult.getCertificateUrl(), searchResult.getStock(), searchResult.getSerialNo(),
                        searchResult.getDisc(), searchResult.isAvailableInAddToCart(), searchResult.getSearchId(),
                        searchResult.isAvailableInWishList(), searchResult.getPktMasterId(),searchResult.getCarat(),Double.parseDouble(searchResult.getgRap()),
                        searchResult.isInLab(), searchResult.isHold());
                discounts.add(discount);
            }

        } catch (Exception e) {
        }
        averageRatePerCarat = 0;
        // Zero or fewer rows zeroes every total and hides the summary.
        if (itemCount <= 0) {
            itemCount = 0;
            summaryLayout.setVisibility(View.GONE);
            averageDiscount = 0;
            discount = 0;
            profit = 0;
            balanceAmount = 0;
            extraH = 0;
            totalPrice = 0;
            minPrice = 0;
            averageRatePerCarat = 0;
            eligibleWvdBase = 0;
            amount = 0;
            discountPercent = 0;
            selectAllCheckBox.setChecked(false);
        } else {
            // Example: totals 4800 and 3000 against rap rates 6000 and 4000 give averageDiscount
            // (1 − 7800/10000) × 100 = 22. Weights 1.2 and 0.8 give averageRatePerCarat 10000/2 =
            // 5000, and discount 5000 × 0.78 = 3900.
            averageDiscount = (1 - totalPrice / minPrice) * 100;
            averageRatePerCarat = minPrice / profit;
            discount = averageRatePerCarat * ((100 - averageDiscount) / 100);
        }
        countView.setText(String.valueOf(itemCount));
        // A 0/0 from zero sums gives NaN, which is shown as "0" rather than "NaN".
        if (Double.isNaN(profit)) {
            profitView.setText("0");
        } else {
            profitView.setText(priceFormat.format(Math.abs(profit)));
        }
        if (Double.isNaN(averageDiscount)) {
            discountPercentText.setText("0");
        } else {
            discountPercentText.setText(priceFormat.format(averageDiscount));
        }
        if (Double.isNaN(averageRatePerCarat)) {
            netView.setText("0");
        } else {
            netView.setText(priceFormat.format(averageRatePerCarat));
        }
        if (Double.isNaN(discount)) {
            clarityText.setText("0");
        } else {
            clarityText.setText(priceFormat.format(Math.abs(discount)));
        }
        if (Double.isNaN(totalPrice)) {
            purityText.setText("0");
        } else {
            purityText.setText(priceFormat.format(Math.abs(totalPrice)));
        }
        // A positive base goes to fetchWvdDetails; otherwise the amount reads "$0", the fee "0%"
        // and cgst is cleared.
        if (eligibleWvdBase > 0) {
            fetchWvdDetails(eligibleWvdBase);
        } else {
            amountView.setText("$" + 0);
            commonFeePercentText.setText(0 + "%");
            cgst = 0;
        }
        if (allResults.size() == 0) {
            selectAllCheckBox.setChecked(false);
        }
        // With all rows checked the box is checked and its current listener stays attached.
        if (allResults.size() == searchResults.size()) {
            selectAllCheckBox.setChecked(true);
        } else {
            // The listener is removed first so that unchecking the box here does not fire a mass
            // toggle, then it is attached again.
            selectAllCheckBox.setOnCheckedChangeListener(null);
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Sets every row's flag, then passes each index through toggleItemSelection.
                    // When checking, rows already in allResults are skipped by the serial test.
                    if (isChecked) {
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(true);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    for (int i = 0; i < searchResults.size(); i++) {
                        toggleItemSelection(i, isChecked);
                    }
                }
            });
        }
        // A single held row among the checked ones dims the cart and add icons to alpha 128 and
        // makes them unclickable; with none they are restored at 255.
        boolean onsite=false;
        for(int i=0; i<discounts.size(); i++){
            if(discounts.get(i).isHold()){
                onsite=true;
            }
        }
        if(onsite){
            cartIcon.setClickable(false);
            cartIcon.setAlpha(128);
            lockTermIcon.setClickable(false);
            lockTermIcon.setAlpha(128);
            addIcon.setClickable(false);
            addIcon.setAlpha(128);
        } else {
            cartIcon.setClickable(true);
            cartIcon.setAlpha(255);
            lockTermIcon.setClickable(true);
            lockTermIcon.setAlpha(255);
            addIcon.setClickable(true);
            addIcon.setAlpha(255);
        }
    }

    /**
     * Sets the title, then shows exactly one of the header, current or past views with
     * totalElements appended. For example, 42 in the current tab shows the current label followed
     * by "(42)".
     */
    private void updateTabTitle() {
        UiUtils.setActionBarTitle(requireActivity(), getResources().getString(R.string.set_adddic_title));
        if (groupedMode) {
            currentLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
            minBidText.setText(getResources().getString(R.string.Qualitycheck) + "(" + totalElements + ")");
        } else if (currentTab) {
            currentLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            currentCountText.setText(getResources().getString(R.string.current) + "(" + totalElements + ")");
        } else {
            currentLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
            bidText.setText(getResources().getString(R.string.past) + "(" + totalElements + ")");
        }
    }

    /*
     * Turns a paged search response into SearchResult rows for a RecyclerView list, and keeps the
     * surrounding views in step with what was loaded. parseSearchResponse checks the status and reads
     * the total count. It then builds one SearchResult per content entry from that entry's pktMaster
     * object, appends it to both result lists, and refreshes the adapter once at the end. While
     * parsing, it raises badge flags and shows the matching labels and the badge strip whenever a
     * stone carries a badge. On later pages it also selects items when select-all is checked.
     * applyDiscount works separately, on the stored price fields, and writes a discounted amount and
     * its percentage into two text views.
     *
     * If any of these filter flags, or colorFilter, clarityFilter, isFiltered or cutFilter, is
     * true, handleSearchResponse calls loadCounts right after it reads totalElements.
     *
     * If any of these six filter flags is true, loadCounts takes its filtered branch rather than
     * the plain layout switch.
     *
     * Despite its name, this flag tracks the new-arrival toggle on txtArrival; it is true only
     * while isNewArrivalFilter is set in filterParams.
     */
    public boolean hasShapeFilter = false;
    public boolean hasColorFilter = false;
    public boolean colorFilter6 = false;
    public boolean clarityFilter = false;
    public boolean cutFilter = false;

    /**
     * "#.##" drops trailing zeros and keeps at most two decimals, so 6.50 becomes "6.5" and 6.0
     * becomes "6".
     *
     * Pattern "#.##" keeps at most two decimals and drops trailing zeros, so 5.10 becomes "5.1"
     * and 5.0 becomes "5".
     *
     * Allows at most two fraction digits and drops trailing zeros; for example, 123.456 formats as
     * "123.46" and 7.0 as "7".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");

    /**
     * Takes a percentage off eligibleWvdBase and shows the result. For example, a base of 1000
     * with discount 10 gives 1000 - 0.1 * 1000 = 900.
     */
    private void applyDiscount(double discount) {
        amount = eligibleWvdBase - (discount / 100) * eligibleWvdBase;
        // Algebraically this is 100 - 100 * amount / extraH, because profit cancels out. With
        // amount 900 and extraH 1200 it gives 100 - 75 = 25. When profit is 0, both divisions give
        // infinity and their quotient is NaN, which the check below turns into "0%".
        discountPercent = 100 - (amount / profit / (extraH / profit / 100));

        // NaN appears only when an input is NaN or a zero meets an infinity. In that case the view
        // shows "$0" instead of the text "NaN".
        if (Double.isNaN(amount))
            amountView.setText("$" + 0);
        else
            amountView.setText("$" + String.format("%.2f", (amount)));

        if (Double.isNaN(discountPercent))
            commonFeePercentText.setText("0%");
        else
            commonFeePercentText.setText(String.format("%.2f", (discountPercent)) + "%");
    }


    /**
     * Every failure path ends in the catch blocks below. A missing status, message, data, content
     * or pktMaster key throws JSONException. Rows added before the exception stay in both lists,
     * but the adapter is not notified for them.
     */
    private void parseSearchResponse(JSONObject response) {
        try {
            int status = response.getInt("status");
            // message is read even on success, so a response without it is rejected as a JSON
            // error.
            String message = response.getString("message");

            if (status == 200) {
                JSONObject data = response.getJSONObject("data");

                // totalElements keeps its previous value when the key is absent or null.
                if (data.has("totalElements") && !data.isNull("totalElements")) {
                    int totalEle = data.getInt("totalElements");
                    totalElements = totalEle;

                    // loadCounts runs only while at least one of these six filter flags is set,
                    // and only when a total count was present.
                    if (hasShapeFilter || hasColorFilter || colorFilter || clarityFilter || isFiltered || cutFilter) {
                        loadCounts();
                    }
                }

                JSONArray itemArr = data.getJSONArray("content");

                // A non-empty page shows the list and hides the shimmer and the empty view before
                // any rows are parsed.
                if (itemArr.length() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);

                    for (int i = 0; i < itemArr.length(); i++) {
                        JSONObject jsonObject = itemArr.getJSONObject(i);

                        SearchResult sr = new SearchResult();

                        // Keys checked only with has also accept an explicit JSON null. With
                        // Android's org.json, getString then returns the text "null", while
                        // getDouble or getInt throws JSONException and aborts the whole parse.
                        if (jsonObject.has("id")) {
                            sr.setSearchId(jsonObject.getString("id"));
                        } else {
                            sr.setSearchId("-");
                        }
                        if (jsonObject.has("currentDateTime") && !jsonObject.isNull("currentDateTime")) {
                            String st = jsonObject.getString("currentDateTime");
                            // The date text must match this pattern exactly, including
                            // milliseconds, for example "2021-03-04 10:15:30.123". It is read in
                            // the default time zone. A mismatch throws ParseException, which stops
                            // the loop and shows no message.
                            Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(st);
                            sr.setStartDate(startDate);
                        }
                        if (jsonObject.has("endDate") && !jsonObject.isNull("endDate")) {
                            String e = jsonObject.getString("endDate");
                            Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(e);
                            sr.setEndDate(endDate);
                        }
                        if (jsonObject.has("isFlexible") && !jsonObject.isNull("isFlexible")) {
                            boolean r = jsonObject.getBoolean("isFlexible");
                            sr.setFlexible(r);
                        }

                        // Every stone field below comes from this nested object. An entry without
                        // it throws and ends parsing.
                        JSONObject stoneMaster = jsonObject.getJSONObject("pktMaster");

                        int id = ++resultIdCounter;
                        sr.setId(id);

                        if (stoneMaster.has("id")) {
                            sr.setPktMasterId(stoneMaster.getString("id"));
                        } else {
                            sr.setPktMasterId("-");
                        }

                        if (stoneMaster.has("shapeImage")) {
                            // The image name is appended directly to the configured base URL, with
                            // no separator added.
                            String su = ApiUrls.shapeImageUrl + stoneMaster.getString("shapeImage");
                            sr.setShapeImageUrl(su);
                        } else {
                            sr.setShapeImageUrl("");
                        }

                        // Missing fields get different placeholders: "-" for ids, stock, serial,
                        // colour and location, "*" for clarity, cut and fluorescence, and "" for
                        // polish, symmetry and media URLs.
                        if (stoneMaster.has("codeOfShape")) {
                            sr.setStoneName(stoneMaster.getString("codeOfShape"));
                        } else {
                            sr.setStoneName("");
                        }

                        if (stoneMaster.has("stoneId")) {
                            sr.setStock(stoneMaster.getString("stoneId"));
                        } else {
                            sr.setStock("-");
                        }

                        if (stoneMaster.has("hasViewRequest") && !stoneMaster.isNull("hasViewRequest")) {
                            sr.setHasViewRequest(stoneMaster.getBoolean("hasViewRequest"));
                        }

                        if (stoneMaster.has("serialNo")) {
                            sr.setSerialNo(stoneMaster.getString("serialNo"));
                        } else {
                            sr.setSerialNo("-");
                        }

                        if (stoneMaster.has("mapOfOtherDetails") && !stoneMaster.isNull("mapOfOtherDetails")) {
                            JSONObject offerDetails = stoneMaster.getJSONObject("mapOfOtherDetails");

                            // The user discount and per-carat defaults of 0 apply only when
                            // offerObj itself is present. Without it, neither setter is called.
                            if (offerDetails.has("offerObj") && !offerDetails.isNull("offerObj")) {
                                JSONObject offerObj = offerDetails.getJSONObject("offerObj");

                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    sr.setUserDiscount(offerObj.getDouble("userDiscount"));
                                } else {
                                    sr.setUserDiscount(0);
                                }

                                if (offerObj.has("userPerCaratePrice") && !offerObj.isNull("userPerCaratePrice")) {
                                    sr.setUserPerCaratePrice(offerObj.getDouble("userPerCaratePrice"));
                                } else {
                                    sr.setUserPerCaratePrice(0);
                                }
                            }
                            // A missing or null isflourColor counts as true. This default applies
                            // only when mapOfOtherDetails exists; otherwise the setter is never
                            // called.
                            if (offerDetails.has("isflourColor") && !offerDetails.isNull("isflourColor")) {
                                if (offerDetails.getBoolean("isflourColor")) {
                                    sr.setIsflourColor(true);
                                } else {
                                    sr.setIsflourColor(false);
                                }
                            } else {
                                sr.setIsflourColor(true);
                            }
                        }


                        if (stoneMaster.has("codeOfColorForDisplay")) {
                            sr.setColor(stoneMaster.getString("codeOfColorForDisplay"));
                        } else {
                            sr.setColor("-");
                        }

                        boolean isInOffer = false;
                        if (stoneMaster.has("isInOffer") && !stoneMaster.isNull("isInOffer")) {
                            isInOffer = stoneMaster.getBoolean("isInOffer");
                        }
                        sr.setInOffer(isInOffer);

                        boolean isInWishlist = false;
                        if (stoneMaster.has("isInWishlist") && !stoneMaster.isNull("isInWishlist")) {
                            isInWishlist = stoneMaster.getBoolean("isInWishlist");
                        }
                        sr.setInWishlist(isInWishlist);

                        if (stoneMaster.has("country")) {
                            sr.setLocation(stoneMaster.getString("country"));
                        } else {
                            sr.setLocation("-");
                        }

                        if (stoneMaster.has("flourColor")) {
                            sr.setflourcolor(stoneMaster.getString("flourColor"));
                        } else {
                            sr.setflourcolor("-");
                        }

                        if (stoneMaster.has("codeOfClarity")) {
                            sr.setClarity(stoneMaster.getString("codeOfClarity"));
                        } else {
                            sr.setClarity("*");
                        }

                        if (stoneMaster.has("codeOfCut")) {
                            sr.setCut(stoneMaster.getString("codeOfCut"));
                        } else {
                            sr.setCut("*");
                        }

                        if (stoneMaster.has("codeOfPolish")) {
                            sr.setPolish(stoneMaster.getString("codeOfPolish"));
                        } else {
                            sr.setPolish("");
                        }

                        if (stoneMaster.has("codeOfSymmentry")) {
                            sr.setSymmetry(stoneMaster.getString("codeOfSymmentry"));
                        } else {
                            sr.setSymmetry("");
                        }

                        // Only the presence of fColor matters. Its value, even null, is never
                        // read.
                        if (stoneMaster.has("fColor")) {
                            sr.setFancyColor(true);
                        } else {
                            sr.setFancyColor(false);
                        }

                        // The flag is true when there is no inscription text. An empty string, a
                        // null or a missing key give true, and "ABC123" gives false.
                        if (stoneMaster.has("inscription") && !stoneMaster.isNull("inscription")) {
                            String inscription = stoneMaster.getString("inscription");
                            if (inscription.isEmpty()) {
                                sr.setInscription(true);
                            } else {
                                sr.setInscription(false);
                            }
                        } else {
                            sr.setInscription(true);
                        }

                        // The gRap default is "0.0", while the other price fields below default to
                        // "0". The two read differently in the list.
                        String rapAmt = "0.0";

                        if (stoneMaster.has("gRap") && !stoneMaster.isNull("gRap")) {
                            double r = stoneMaster.getDouble("gRap");
                            rapAmt = priceFormat.format(r);
                        }

                        sr.setgRap(rapAmt);

                        // gRapAsRapRate, rapRate, totalPrice, perCaratePrice and carat are checked
                        // with has only, so an explicit null for any of them throws and ends the
                        // parse.
                        if (stoneMaster.has("gRapAsRapRate")) {
                            double rapA = stoneMaster.getDouble("gRapAsRapRate");
                            sr.setRap(priceFormat.format(rapA));
                        } else {
                            sr.setRap("0");
                        }

                        if (stoneMaster.has("rapRate")) {
                            double rap = stoneMaster.getDouble("rapRate");
                            sr.setRapRate(priceFormat.format(rap));
                        } else {
                            sr.setRapRate("0");
                        }

                        if (stoneMaster.has("disc") && !stoneMaster.isNull("disc")) {
                            // This local shadows the discount field, so the field used by
                            // applyDiscount is not touched here.
                            double discount = stoneMaster.getDouble("disc");
                            sr.setDisc(priceFormat.format(discount));
                        } else {
                            sr.setDisc("0");
                        }

                        if (stoneMaster.has("totalPrice")) {
                            double price = stoneMaster.getDouble("totalPrice");
                            sr.setTotal(priceFormat.format(price));
                        } else {
                            sr.setTotal("0");
                        }

                        if (stoneMaster.has("perCaratePrice")) {
                            Double carat = stoneMaster.getDouble("perCaratePrice");
                            sr.setCarat(caratFormat.format(carat));
                        } else {
                            sr.setCarat("0");
                        }

                        if (stoneMaster.has("carat")) {
                            double weight = stoneMaster.getDouble("carat");
                            sr.setWeight(priceFormat.format(weight));
                        } else {
                            sr.setWeight("0");
                        }

                        if (stoneMaster.has("Shape")) {
                            sr.setShapeName(stoneMaster.getString("Shape"));
                        } else {
                            sr.setShapeName("-");
                        }

                        boolean isPhygitalActive = false;
                        if (stoneMaster.has("isPhygitalActive") && !stoneMaster.isNull("isPhygitalActive")) {
                            isPhygitalActive = stoneMaster.getBoolean("isPhygitalActive");
                        }
                        sr.setPhygitalActive(isPhygitalActive);

                        if (stoneMaster.has("lab") && !stoneMaster.isNull("lab")) {
                            sr.setLab(stoneMaster.getString("lab"));
                        } else {
                            sr.setLab("-");
                        }

                        if (stoneMaster.has("certNo") && !stoneMaster.isNull("certNo")) {
                            sr.setReport(stoneMaster.getString("certNo"));
                        } else {
                            sr.setReport("-");
                        }

                        if (stoneMaster.has("codeOfFluorescence")) {
                            sr.setFlorescence(stoneMaster.getString("codeOfFluorescence"));
                        } else {
                            sr.setFlorescence("*");
                        }

                        String length = "", width = "", height = "";

                        if (stoneMaster.has("length") && !stoneMaster.isNull("length")) {
                            double l = stoneMaster.getDouble("length");
                            length = decimalFormat.format(l);
                        }

                        if (stoneMaster.has("width") && !stoneMaster.isNull("width")) {
                            double w = stoneMaster.getDouble("width");
                            width = decimalFormat.format(w);
                        }

                        if (stoneMaster.has("height") && !stoneMaster.isNull("height")) {
                            double h = stoneMaster.getDouble("height");
                            height = decimalFormat.format(h);
                        }

                        // Dimensions are joined as length-width*height. For example, 6.52, 6.55
                        // and 4.01 give "6.52-6.55*4.01", and with all three missing the text is
                        // "-*".
                        String measure = length + "-" + width + "*" + height;
                        sr.setMeasurement(measure);

                        if (stoneMaster.has("tablePercentage") && !stoneMaster.isNull("tablePercentage")) {
                            Double table = stoneMaster.getDouble("tablePercentage");
                            sr.setTablePercentage(decimalFormat.format(table));
                        } else {
                            sr.setTablePercentage("");
                        }

                        if (stoneMaster.has("totDepth") && !stoneMaster.isNull("totDepth")) {
                            Double depth = stoneMaster.getDouble("totDepth");
                            sr.setTotDepth(decimalFormat.format(depth));
                        } else {
                            sr.setTotDepth("");
                        }

                        if (stoneMaster.has("ratio") && !stoneMaster.isNull("ratio")) {
                            Double ratio = stoneMaster.getDouble("ratio");
                            sr.setRatio(decimalFormat.format(ratio));
                        } else {
                            sr.setRatio("");
                        }

                        // Each badge below does three things when set: it raises its flag, shows
                        // the badge strip, and shows that badge's own label. It never hides them
                        // again.
                        if (stoneMaster.has("isNewArrival") && !stoneMaster.isNull("isNewArrival")) {
                            if (stoneMaster.getBoolean("isNewArrival")) {
                                isLoading = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                newArrivalLabel.setVisibility(View.VISIBLE);
                                // isLoading is always true at this point, so the row is marked as
                                // a new arrival.
                                sr.setNewArrival(isLoading);
                            }
                        }

                        if (stoneMaster.has("isRevised") && !stoneMaster.isNull("isRevised")) {
                            if (stoneMaster.getBoolean("isRevised")) {
                                hasBadgeT = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                revisedLabel.setVisibility(View.VISIBLE);
                                sr.setRevised(hasBadgeT);
                            }
                        }

                        // Unlike the other badges, a stone in viewing hides additionalDiscountText
                        // instead of showing a label. The row's flag is stored whether the value
                        // is true or false.
                        if (stoneMaster.has("isInViewing") && !stoneMaster.isNull("isInViewing")) {
                            boolean is = stoneMaster.getBoolean("isInViewing");
                            if (is) {
                                hasInViewing = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                additionalDiscountText.setVisibility(View.GONE);
                            }
                            sr.setisInViewing(is);
                        }

                        // The hold flag is written to the row only when it is true. A false value
                        // leaves the row's hold setting untouched.
                        if (stoneMaster.has("isHold") && !stoneMaster.isNull("isHold")) {
                            boolean isHold = stoneMaster.getBoolean("isHold");
                            if (isHold) {
                                hasBadgeR = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                holdLabel.setVisibility(View.VISIBLE);
                                sr.setHold(isHold);
                            }
                        }

                        if (stoneMaster.has("isEbid") && !stoneMaster.isNull("isEbid")) {
                            if (stoneMaster.getBoolean("isEbid")) {
                                ebidFilter = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                ebidLabel.setVisibility(View.VISIBLE);
                                sr.setEbidActive(true);
                            } else {
                                sr.setEbidActive(false);
                            }
                        }

                        // The twin state is set in two passes. A positive twinNoSoftware sets it,
                        // zero or less leaves it unset, and an absent or null key sets it false.
                        // Any non-null twinNo then forces it true, so with twinNoSoftware absent
                        // and twinNo 3 the row ends up as a twin.
                        if (stoneMaster.has("twinNoSoftware") && !stoneMaster.isNull("twinNoSoftware")) {
                            Integer twin = stoneMaster.getInt("twinNoSoftware");
                            if (twin > 0) {
                                sr.setTwin(true);
                                hasBadgeV = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                twinLabel.setVisibility(View.VISIBLE);
                            }
                        } else {
                            sr.setTwin(false);
                        }

                        if (stoneMaster.has("twinNo") && !stoneMaster.isNull("twinNo")) {
                            // read for validation only; a non-numeric value raises JSONException
                            stoneMaster.getInt("twinNo");
                            sr.setTwin(true);
                            hasBadgeV = true;
                            badgeScroll.setVisibility(View.VISIBLE);
                            twinLabel.setVisibility(View.VISIBLE);
                        }

                        if (stoneMaster.has("saveVideoUrl") && !stoneMaster.isNull("saveVideoUrl")) {
                            sr.setStoneVideo(stoneMaster.getString("saveVideoUrl"));
                        } else {
                            sr.setStoneVideo("");
                        }

                        if (stoneMaster.has("alternateMp4Url") && !stoneMaster.isNull("alternateMp4Url")) {
                            sr.setAlternateMp4Url(stoneMaster.getString("alternateMp4Url"));
                        } else {
                            sr.setAlternateMp4Url("");
                        }

                        if (stoneMaster.has("imageUrl") && !stoneMaster.isNull("imageUrl")) {
                            sr.setImageUrl(stoneMaster.getString("imageUrl"));
                        } else {
                            sr.setImageUrl("");
                        }

                        if (stoneMaster.has("certificateUrl") && !stoneMaster.isNull("certificateUrl")) {
                            sr.setCertificateUrl(stoneMaster.getString("certificateUrl"));
                        } else {
                            sr.setCertificateUrl("");
                        }

                        if (jsonObject.has("appointmentDate") && !jsonObject.isNull("appointmentDate")) {
                            sr.setAppointmentDate(jsonObject.getString("appointmentDate"));
                        } else {
                            sr.setAppointmentDate("");
                        }

                        searchResults.add(sr);
                        deliveryResults.add(sr);

                        // The guard keeps the start index from going negative. Page 0 would start
                        // at -50, and get(-50) would throw.
                        if (currentPage != 0) {
                            // This pass runs inside the item loop. Each new row extends the
                            // selected range to the end of the list, so on page 2 every index from
                            // 50 up is selected. Nothing runs if the start index is past the list
                            // size.
                            if (selectAllCheckBox.isChecked()) {
                                // pages hold 50 items; select everything loaded from the current page on
                                for (int j = (currentPage - 1) * 50; j < searchResults.size(); j++) {
                                    searchResults.get(j).setSelected(true);
                                    toggleItemSelection(j, true);
                                }
                            }
                        }
                    }

                    // The adapter is refreshed once after all rows are added, rather than once per
                    // row.
                    adapter.notifyDataSetChanged();
                    // hasError ends up true on every path through this method, success included.
                    hasError = true;
                } else {
                    hasError = true;
                    // An empty page shows the empty view only when earlier pages loaded nothing.
                    // Otherwise the existing list stays visible.
                    if (searchResults.size() <= 0) {
                        recyclerView.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                hasError = true;
                // Any status other than 200 shows the server's message and adds no rows.
                DialogHelper.showToast(requireActivity(), message);
            }
        } catch (JSONException e) {
            hasError = true;
            e.printStackTrace();
            // The toast shows the exception text appended directly after "Json Error", with no
            // separator.
            Toast.makeText(requireActivity(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (ParseException e) {
            // A bad date ends the parse with only a stack trace, and the user sees no message.
            hasError = true;
            e.printStackTrace();
        }


    }

    /*
     * Turns a paged stone search response into SearchResult rows for a list, shows badge labels when
     * rows carry flags, works out a discounted base amount for a fee lookup, and posts tracking data
     * and cart submissions to server endpoints. handleSearchResponse is the entry point for server
     * JSON: it checks the status, appends each content row to both searchResults and deliveryResults,
     * and then notifies the adapter once. The badge booleans and label visibilities are shared state
     * that parsing only ever sets to true or VISIBLE, and nothing here resets them, so they build up
     * across pages. applyDiscount2 folds the discounts list into eligibleWvdBase before handing it to
     * fetchWvdDetails, while showConfirmDialog guards the call to confirmStone behind an explicit user
     * confirmation.
     */

    /**
     * Reads status and message first. A missing key makes getInt or getString throw JSONException,
     * which jumps to the catch, so no partial parsing happens. Only status 200 goes on to read
     * data.
     */
    private void handleSearchResponse(JSONObject responseJson) {
        try {
            int status = responseJson.getInt("status");
            String message = responseJson.getString("message");

            if (status == 200) {

                JSONObject data = responseJson.getJSONObject("data");
                if (data.has("totalElements") && !data.isNull("totalElements")) {
                    this.totalElements = data.getInt("totalElements");
                    // The count refresh runs only when a filter is active, and it runs before the
                    // content array is read.
                    if (hasShapeFilter || hasColorFilter || this.colorFilter || this.clarityFilter || this.isFiltered || this.cutFilter) {
                        loadCounts();
                    }
                }

                // content is required: if it is missing, getJSONArray throws and the catch shows a
                // JSON error toast.
                JSONArray content = data.getJSONArray("content");
                if (content.length() > 0) {

                    // A non-empty page shows the list and hides both the shimmer and the empty
                    // view before any row is parsed.
                    recyclerView.setVisibility(View.VISIBLE);

                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);

                    for (int i = 0; i < content.length(); i++) {

                        JSONObject SearchResultRow = content.getJSONObject(i);

                        SearchResult itemSearchResult = new SearchResult();

                        // Missing string keys get placeholder values ("-", "*" or ""), so later
                        // display code always has text to work with rather than null.
                        if (SearchResultRow.has("id")) {
                            itemSearchResult.setSearchId(SearchResultRow.getString("id"));
                        } else {
                            itemSearchResult.setSearchId("-");
                        }

                        // The timestamp must match the pattern exactly. If it does not,
                        // ParseException leaves the loop and is caught below; rows already
                        // appended stay in both lists, but the adapter call after the loop is
                        // skipped.
                        if (SearchResultRow.has("currentDateTime") && !SearchResultRow.isNull("currentDateTime")) {
                            String startDate = SearchResultRow.getString("currentDateTime");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            Date parsed = sdf.parse(startDate);
                            itemSearchResult.setStartDate(parsed);
                        }

                        if (SearchResultRow.has("endDate") && !SearchResultRow.isNull("endDate")) {
                            String endDate = SearchResultRow.getString("endDate");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            Date parsed = sdf.parse(endDate);
                            itemSearchResult.setEndDate(parsed);
                        }

                        if (SearchResultRow.has("isFlexible") && !SearchResultRow.isNull("isFlexible")) {
                            itemSearchResult.setFlexible(SearchResultRow.getBoolean("isFlexible"));
                        }
                        // pktMaster is required: if it is missing, JSONException ends parsing at
                        // this row, and earlier rows stay in the lists.
                        JSONObject pktMaster = SearchResultRow.getJSONObject("pktMaster");
                        // The local id is given only after pktMaster has been read, so a row that
                        // fails on a missing pktMaster does not use up a counter value.
                        itemSearchResult.setId(++resultIdCounter);

                        if (pktMaster.has("id")) {
                            itemSearchResult.setPktMasterId(pktMaster.getString("id"));
                        } else {
                            itemSearchResult.setPktMasterId("-");
                        }

                        if (pktMaster.has("shapeImage")) {
                            // The stored shape image value is shapeImageUrl with the shapeImage
                            // value appended to the end.
                            String shapeImage = ApiUrls.shapeImageUrl + pktMaster.getString("shapeImage");
                            itemSearchResult.setShapeImageUrl(shapeImage);
                        } else {
                            itemSearchResult.setShapeImageUrl("");
                        }

                        if (pktMaster.has("codeOfShape")) {
                            itemSearchResult.setStoneName(pktMaster.getString("codeOfShape"));
                        } else {
                            itemSearchResult.setStoneName("");
                        }

                        if (pktMaster.has("stoneId")) {
                            itemSearchResult.setStock(pktMaster.getString("stoneId"));
                        } else {
                            itemSearchResult.setStock("-");
                        }

                        if (pktMaster.has("hasViewRequest") && !pktMaster.isNull("hasViewRequest")) {
                            itemSearchResult.setHasViewRequest(pktMaster.getBoolean("hasViewRequest"));
                        }

                        if (pktMaster.has("serialNo")) {
                            itemSearchResult.setSerialNo(pktMaster.getString("serialNo"));
                        } else {
                            itemSearchResult.setSerialNo("-");
                        }

                        // If mapOfOtherDetails is missing or null, neither the offer prices nor
                        // isflourColor are set, and the row keeps whatever SearchResult holds by
                        // default.
                        if (pktMaster.has("mapOfOtherDetails") && !pktMaster.isNull("mapOfOtherDetails")) {

                            JSONObject mapOfOtherDetails = pktMaster.getJSONObject("mapOfOtherDetails");

                            if (mapOfOtherDetails.has("offerObj") && !mapOfOtherDetails.isNull("offerObj")) {
                                JSONObject offerObj = mapOfOtherDetails.getJSONObject("offerObj");

                                // When offerObj is present, each missing or null offer price is
                                // stored as 0.
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    double userDiscount = offerObj.getDouble("userDiscount");
                                    itemSearchResult.setUserDiscount(userDiscount);
                                } else {
                                    itemSearchResult.setUserDiscount(0);
                                }

                                if (offerObj.has("userPerCaratePrice") && !offerObj.isNull("userPerCaratePrice")) {
                                    double userPerCaratePrice = offerObj.getDouble("userPerCaratePrice");
                                    itemSearchResult.setUserPerCaratePrice(userPerCaratePrice);
                                } else {
                                    itemSearchResult.setUserPerCaratePrice(0);
                                }
                            }

                            if (mapOfOtherDetails.has("isflourColor") && !mapOfOtherDetails.isNull("isflourColor")) {
                                Boolean isflourColor = mapOfOtherDetails.getBoolean("isflourColor");
                                if (isflourColor) {
                                    itemSearchResult.setIsflourColor(true);
                                } else {
                                    itemSearchResult.setIsflourColor(false);
                                }
                            } else {
                                // Inside a present mapOfOtherDetails, a missing or null
                                // isflourColor falls back to true, not false.
                                itemSearchResult.setIsflourColor(true);
                            }
                        }

                        if (pktMaster.has("codeOfColorForDisplay")) {
                            itemSearchResult.setColor(pktMaster.getString("codeOfColorForDisplay"));
                        } else {
                            itemSearchResult.setColor("-");
                        }

                        if (pktMaster.has("isInOffer") && !pktMaster.isNull("isInOffer")) {
                            itemSearchResult.setInOffer(pktMaster.getBoolean("isInOffer"));
                        } else {
                            itemSearchResult.setInOffer(false);
                        }

                        if (pktMaster.has("isInWishlist") && !pktMaster.isNull("isInWishlist")) {
                            itemSearchResult.setInWishlist(pktMaster.getBoolean("isInWishlist"));
                        } else {
                            itemSearchResult.setInWishlist(false);
                        }

                        if (pktMaster.has("country")) {
                            itemSearchResult.setLocation(pktMaster.getString("country"));
                        } else {
                            itemSearchResult.setLocation("-");
                        }

                        if (pktMaster.has("flourColor")) {
                            itemSearchResult.setflourcolor(pktMaster.getString("flourColor"));
                        } else {
                            itemSearchResult.setflourcolor("-");
                        }

                        if (pktMaster.has("codeOfClarity")) {
                            itemSearchResult.setClarity(pktMaster.getString("codeOfClarity"));
                        } else {
                            itemSearchResult.setClarity("*");
                        }

                        if (pktMaster.has("codeOfCut")) {

                            itemSearchResult.setCut(pktMaster.getString("codeOfCut"));
                        } else {

                            itemSearchResult.setCut("*");
                        }

                        if (pktMaster.has("codeOfPolish")) {
                            itemSearchResult.setPolish(pktMaster.getString("codeOfPolish"));
                        } else {
                            itemSearchResult.setPolish("");
                        }

                        if (pktMaster.has("codeOfSymmentry")) {
                            itemSearchResult.setSymmetry(pktMaster.getString("codeOfSymmentry"));
                        } else {
                            itemSearchResult.setSymmetry("");
                        }

                        // Only the presence of the key is checked, so an fColor key with a null
                        // value still sets the fancy-color flag to true.
                        if (pktMaster.has("fColor")) {
                            itemSearchResult.setFancyColor(true);
                        } else {
                            itemSearchResult.setFancyColor(false);
                        }

                        // Mapping is reversed from presence: an empty string, a null value or a
                        // missing key all set true, and only non-empty inscription text sets
                        // false.
                        if (pktMaster.has("inscription") && !pktMaster.isNull("inscription")) {
                            String inscription = pktMaster.getString("inscription");
                            if (inscription.isEmpty()) {
                                itemSearchResult.setInscription(true);
                            } else {
                                itemSearchResult.setInscription(false);
                            }
                        } else {
                            itemSearchResult.setInscription(true);
                        }

                        // The default here is the literal "0.0", while a present value goes
                        // through priceFormat and gets two decimals, e.g. 12 becomes "12.00".
                        String gRap = "0.0";
                        if (pktMaster.has("gRap") && !pktMaster.isNull("gRap")) {
                            double v = pktMaster.getDouble("gRap");
                            gRap = priceFormat.format(v);
                        }
                        itemSearchResult.setgRap(gRap);

                        // This check and several below test has() only, so a key that is present
                        // with a null value makes getDouble throw JSONException, which stops
                        // parsing at this row.
                        if (pktMaster.has("gRapAsRapRate")) {
                            double v = pktMaster.getDouble("gRapAsRapRate");
                            itemSearchResult.setRap(priceFormat.format(v));
                        } else {
                            itemSearchResult.setRap("0");
                        }

                        if (pktMaster.has("rapRate")) {
                            double v = pktMaster.getDouble("rapRate");
                            itemSearchResult.setRapRate(priceFormat.format(v));
                        } else {
                            itemSearchResult.setRapRate("0");
                        }

                        if (pktMaster.has("disc") && !pktMaster.isNull("disc")) {
                            double v = pktMaster.getDouble("disc");
                            itemSearchResult.setDisc(priceFormat.format(v));
                        } else {
                            itemSearchResult.setDisc("0");
                        }

                        if (pktMaster.has("totalPrice")) {
                            double v = pktMaster.getDouble("totalPrice");
                            itemSearchResult.setTotal(priceFormat.format(v));
                        } else {
                            itemSearchResult.setTotal("0");
                        }

                        // perCaratePrice is stored through setCarat with caratFormat (e.g. 4200.5
                        // gives "4200.5"), while carat below is stored through setWeight with
                        // priceFormat (e.g. 1.5 gives "1.50").
                        if (pktMaster.has("perCaratePrice")) {
                            double v = pktMaster.getDouble("perCaratePrice");
                            itemSearchResult.setCarat(caratFormat.format(v));
                        } else {
                            itemSearchResult.setCarat("0");
                        }

                        if (pktMaster.has("carat")) {
                            double v = pktMaster.getDouble("carat");
                            itemSearchResult.setWeight(priceFormat.format(v));
                        } else {
                            itemSearchResult.setWeight("0");
                        }

                        if (pktMaster.has("Shape")) {

                            itemSearchResult.setShapeName(pktMaster.getString("Shape"));
                        } else {
                            itemSearchResult.setShapeName("-");
                        }

                        if (pktMaster.has("isPhygitalActive") && !pktMaster.isNull("isPhygitalActive")) {
                            itemSearchResult.setPhygitalActive(pktMaster.getBoolean("isPhygitalActive"));
                        } else {
                            itemSearchResult.setPhygitalActive(false);
                        }

                        if (pktMaster.has("lab") && !pktMaster.isNull("lab")) {
                            itemSearchResult.setLab(pktMaster.getString("lab"));
                        } else {
                            itemSearchResult.setLab("-");
                        }

                        if (pktMaster.has("certNo") && !pktMaster.isNull("certNo")) {
                            itemSearchResult.setReport(pktMaster.getString("certNo"));
                        } else {
                            itemSearchResult.setReport("-");
                        }

                        if (pktMaster.has("codeOfFluorescence")) {
                            itemSearchResult.setFlorescence(pktMaster.getString("codeOfFluorescence"));
                        } else {
                            itemSearchResult.setFlorescence("*");
                        }

                        // Measurement is built as length-width*height, so 6.1, 6.15 and 3.8 give
                        // "6.1-6.15*3.8". Missing parts stay empty, so a row with only a length
                        // gives "6.1-*".
                        String length = "";
                        String width = "";
                        String height = "";
                        if (pktMaster.has("length") && !pktMaster.isNull("length")) {
                            length = decimalFormat.format(pktMaster.getDouble("length"));
                        }
                        if (pktMaster.has("width") && !pktMaster.isNull("width")) {
                            width = decimalFormat.format(pktMaster.getDouble("width"));
                        }
                        if (pktMaster.has("height") && !pktMaster.isNull("height")) {
                            height = decimalFormat.format(pktMaster.getDouble("height"));
                        }
                        itemSearchResult.setMeasurement(length + "-" + width + "*" + height);
                        if (pktMaster.has("tablePercentage") && !pktMaster.isNull("tablePercentage")) {
                            double tablePercentage = pktMaster.getDouble("tablePercentage");
                            itemSearchResult.setTablePercentage(decimalFormat.format(tablePercentage));
                        } else {
                            itemSearchResult.setTablePercentage("");
                        }

                        if (pktMaster.has("totDepth") && !pktMaster.isNull("totDepth")) {
                            double totDepth = pktMaster.getDouble("totDepth");
                            itemSearchResult.setTotDepth(decimalFormat.format(totDepth));
                        } else {
                            itemSearchResult.setTotDepth("");
                        }

                        if (pktMaster.has("ratio") && !pktMaster.isNull("ratio")) {
                            double ratio = pktMaster.getDouble("ratio");
                            itemSearchResult.setRatio(decimalFormat.format(ratio));
                        } else {
                            itemSearchResult.setRatio("");
                        }

                        // For each badge flag, a true value sets the shared boolean and makes
                        // badgeScroll and the matching label visible. A false or missing value
                        // never hides them, so badges shown by earlier rows or pages stay visible.
                        if (pktMaster.has("isNewArrival") && !pktMaster.isNull("isNewArrival")) {
                            if (pktMaster.getBoolean("isNewArrival")) {
                                isLoading = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                newArrivalLabel.setVisibility(View.VISIBLE);
                                // isLoading is always true at this point, so the row is marked as
                                // a new arrival.
                                itemSearchResult.setNewArrival(isLoading);
                            }
                        }

                        if (pktMaster.has("isRevised") && !pktMaster.isNull("isRevised")) {
                            if (pktMaster.getBoolean("isRevised")) {
                                hasBadgeT = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                revisedLabel.setVisibility(View.VISIBLE);
                                itemSearchResult.setRevised(hasBadgeT);
                            }
                        }

                        if (pktMaster.has("isHold") && !pktMaster.isNull("isHold")) {
                            boolean isHold = pktMaster.getBoolean("isHold");
                            if (isHold) {
                                hasBadgeR = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                holdLabel.setVisibility(View.VISIBLE);
                                itemSearchResult.setHold(isHold);
                            }
                        }

                        // An explicit false sets ebid off for the row, while a missing or null key
                        // leaves the row's value unchanged.
                        if (pktMaster.has("isEbid") && !pktMaster.isNull("isEbid")) {
                            if (pktMaster.getBoolean("isEbid")) {
                                ebidFilter = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                ebidLabel.setVisibility(View.VISIBLE);
                                itemSearchResult.setEbidActive(true);
                            } else {
                                itemSearchResult.setEbidActive(false);
                            }
                        }

                        // A missing or null twinNoSoftware sets twin to false, and zero or a
                        // negative number leaves it unchanged. The twinNo check below can then set
                        // it to true, overriding that false.
                        if (pktMaster.has("twinNoSoftware") && !pktMaster.isNull("twinNoSoftware")) {
                            Integer twinValue = pktMaster.getInt("twinNoSoftware");
                            if (twinValue > 0) {
                                itemSearchResult.setTwin(true);
                                hasBadgeV = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                twinLabel.setVisibility(View.VISIBLE);
                            }
                        } else {
                            itemSearchResult.setTwin(false);
                        }
                        // Any non-null twinNo counts as a twin, whatever its numeric value,
                        // including zero.
                        if (pktMaster.has("twinNo") && !pktMaster.isNull("twinNo")) {
                            int twinValue = pktMaster.getInt("twinNo");
                            itemSearchResult.setTwin(true);
                            hasBadgeV = true;
                            badgeScroll.setVisibility(View.VISIBLE);
                            twinLabel.setVisibility(View.VISIBLE);
                        }

                        // Media and certificate links fall back to empty strings when missing or
                        // null, matching the existing note on alternateMp4Url.
                        if (pktMaster.has("saveVideoUrl") && !pktMaster.isNull("saveVideoUrl")) {
                            itemSearchResult.setStoneVideo(pktMaster.getString("saveVideoUrl"));
                        } else {
                            itemSearchResult.setStoneVideo("");
                        }

                        if (pktMaster.has("alternateMp4Url") && !pktMaster.isNull("alternateMp4Url")) {
                            itemSearchResult.setAlternateMp4Url(pktMaster.getString("alternateMp4Url"));
                        } else {
                            // don't leave it null
                            itemSearchResult.setAlternateMp4Url("");
                        }

                        if (pktMaster.has("imageUrl") && !pktMaster.isNull("imageUrl")) {
                            itemSearchResult.setImageUrl(pktMaster.getString("imageUrl"));
                        } else {
                            itemSearchResult.setImageUrl("");
                        }

                        if (pktMaster.has("certificateUrl") && !pktMaster.isNull("certificateUrl")) {
                            itemSearchResult.setCertificateUrl(pktMaster.getString("certificateUrl"));
                        } else {
                            itemSearchResult.setCertificateUrl("");
                        }

                        // appointmentDate is read from the outer row, not from pktMaster, like id,
                        // the dates and isFlexible above.
                        if (SearchResultRow.has("appointmentDate") && !SearchResultRow.isNull("appointmentDate")) {
                            itemSearchResult.setAppointmentDate(SearchResultRow.getString("appointmentDate"));
                        } else {
                            itemSearchResult.setAppointmentDate("");
                        }

                        // The same object goes into both lists, and rows are appended rather than
                        // replacing earlier ones, so each page adds to what is already held.
                        searchResults.add(itemSearchResult);
                        deliveryResults.add(itemSearchResult);
                    }

                    // Called once per page after all rows are appended, not once per row.
                    adapter.notifyDataSetChanged();

                    hasError = true;

                } else {
                    hasError = true;
                    // An empty page shows the empty view only if nothing has been loaded yet, so
                    // an empty later page leaves the rows already shown in place.
                    if (searchResults.size() <= 0) {
                        recyclerView.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A non-200 status shows the server's message and leaves the list and its
                // placeholders as they were.
                hasError = true;
                DialogHelper.showToast(requireActivity(), message);
            }
        } catch (JSONException e) {
            hasError = true;
            e.printStackTrace();
            // The exception text is added to the toast so the user sees which key or value failed.
            Toast.makeText(requireActivity(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (ParseException e) {
            hasError = true;
            e.printStackTrace();
        }
    }

    /**
     * Builds a tooltip anchored to targetView and drawn inside bottomBar, using the text_black
     * colour and arrow and radius sizes from dimension resources. When discountRanges is empty,
     * the inflated layout keeps its own default text.
     */
    private void showVolumeTooltip(View targetView) {
        final int color = ContextCompat.getColor(requireActivity(), R.color.text_black);
        int arrowWidth = requireActivity().getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int tipRadius = requireActivity().getResources().getDimensionPixelOffset(R.dimen.tip_radius);

        View tipView = getLayoutInflater().inflate(R.layout.volume_discount_tooltip_layout, null);
        LinearLayout toolTipLayout = tipView.findViewById(R.id.linearToolTip);
        TextView volDisc = tipView.findViewById(R.id.txtVolDisc);
        TextView volDiscRange = tipView.findViewById(R.id.txtVolDiscRange);

        // volDisc shows discountText. The range view is hidden but still filled with the list's
        // string form with brackets and commas stripped, so a list that prints as "[A, B]" becomes
        // " A B ".
        if (discountRanges.size() > 0) {
            requireActivity().getResources().getString(R.string.volDiscTitle1);
            discountRanges.get(0).getMin();
            requireActivity().getResources().getString(R.string.volDiscTitle2);
            String temp = discountText ;
            volDisc.setText(temp);
            volDiscRange.setVisibility(View.GONE);
            volDiscRange.setText(discountRanges.toString().replace("[", " ").replace(",", "").replace("]", ""));
        }
        // autoAdjust and checkForPreDraw are enabled, and cancelable lets the user dismiss the
        // tip.
        new Tooltip.TooltipBuilder(requireActivity())
                .anchor(targetView, 1)
                .animate(new TooltipAnimation(4, 400))
                .autoAdjust(true)
                .content(tipView)
                .cancelable(true)
                .checkForPreDraw(true)
                .withTip(new Tooltip.TooltipStyle(arrowWidth, arrowWidth, color, tipRadius))
                .into(bottomBar)
                .debug(true)
                .show();
    }

    /**
     * Shows a tooltip with the same styling and anchoring as the volume tooltip, but its content
     * is the fixed shipping layout and no text is set from code.
     */
    private void showShippingTooltip(View targetView) {
        final int color = ContextCompat.getColor(requireActivity(), R.color.text_black);
        int arrowWidth = requireActivity().getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int tipRadius = requireActivity().getResources().getDimensionPixelOffset(R.dimen.tip_radius);

        View tipView = getLayoutInflater().inflate(R.layout.shipping_cost_tooltip_layout, null);

        new Tooltip.TooltipBuilder(requireActivity())
                .anchor(targetView, 1)
                .animate(new TooltipAnimation(4, 400))
                .autoAdjust(true)
                .content(tipView)
                .cancelable(true)
                .checkForPreDraw(true)
                .withTip(new Tooltip.TooltipStyle(arrowWidth, arrowWidth, color, tipRadius))
                .into(bottomBar)
                .debug(true)
                .show();
    }

    /**
     * Posts the tracking payload and ignores the result, since both callbacks are empty. Errors
     * while building the JSON or starting the post are caught and only logged, so a tracking
     * failure never reaches the user.
     */
    private void postOtherData(final String data) {

        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("otherData", data);

            JsonApi.postJsonChecked(
                    requireActivity(),
                    ApiUrls.saveUserTrackingUrl,
                    json,
                    false,
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each item's total is reduced first by totalDiscount and then by its own extra percent.
     * Example: with totalDiscount 10 and a total of "1000", an item without a view request adds
     * 1000 × 0.90 × 0.995 = 895.5, and one with a view request adds 900.
     */
    private void applyTotalDiscount(double totalDiscount) {
                eligibleWvdBase = 0.0;

                for (int i = 0; i < discounts.size(); i++) {
                    // items without a view request get a further 0.5% off
                    double discountPercent = discounts.get(i).isHasViewRequest() ? 0.00 : 0.50;

                        // getTotal is parsed with Double.valueOf, so a total that is not numeric
                        // throws NumberFormatException, which nothing in this method catches.
                        eligibleWvdBase += Double.valueOf(discounts.get(i).getTotal())
                                * ((100.0 - totalDiscount) / 100.0)
                                * ((100.0 - discountPercent) / 100.0);

                }

                // An empty discounts list, or totals that sum to zero or less, skips
                // fetchWvdDetails and instead shows "$0" and "0%" and clears cgst.
                if (eligibleWvdBase > 0) {
                    fetchWvdDetails(eligibleWvdBase);
                } else {
                    amountView.setText("$0");
                    commonFeePercentText.setText("0%");
                    cgst = 0.00;
                }
            }

    /**
     * Posts the cart payload to saveCartUrl. Status 200 shows the server message and starts a new
     * ResetTask; any other status shows the message only; a transport failure shows errorMsg
     * through ToastUtils; a malformed body shows a JSON error toast.
     */
    private void submitStoneRequest(JSONObject jsonData) {
        JsonApi.postJsonChecked(
                requireActivity(),
                ApiUrls.saveCartUrl,
                jsonData,
                true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            int status = responseJson.getInt("status");
                            String message = responseJson.getString("message");

                            if (status == 200) {
                                Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();
                                new ResetTask().execute();
                            } else {
                                Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(requireActivity(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        ToastUtils.showToast(requireActivity(), errorMsg);
                    }
                }
        );
    }

    /**
     * Builds a non-cancelable dialog, so the user has to choose a button. Confirm calls
     * confirmStone only when object is not null, and Cancel only closes the dialog.
     */
    private void showConfirmDialog(final JSONObject object) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());

        alertDialogBuilder.setTitle(UiUtils.createFontSpan(requireActivity(), getResources().getString(R.string.confirmStoneTitle)));
        alertDialogBuilder.setMessage(UiUtils.createFontSpan(requireActivity(), getResources().getString(R.string.doYouWantConfirmStone)));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (null != object) {
                    confirmStone(object);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // The buttons are read after show() because AlertDialog creates its buttons only when it
        // is shown; before that, getButton returns null and setTypeface would fail.
        Button buttonbackground = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonbackground.setTypeface(UiUtils.loadDefaultFont(requireActivity()));
        Button buttonbackground1 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonbackground1.setTypeface(UiUtils.loadDefaultFont(requireActivity()));
    }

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
    /**
     * Static, so it holds the item found by the most recent onPrepareOptionsMenu across all
     * instances of this fragment.
     */
    static MenuItem qcMenuItem;
    TextView holdCountText;
    TextView usdRatePriceText;
    TextView pastCountText;
    TextView qcCountText;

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
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveViewRequestUrl, object, true, new ResponseCallback() {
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
        builder.setTitle(UiUtils.createFontSpan(getContext(),
                getContext().getResources().getString(R.string.conformationmessage)));
        builder.setMessage(UiUtils.createFontSpan(getContext(),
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
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(getContext()));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(getContext()));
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
            String name = QualityCheckFragment.class.getName();
            ((MainActivity) getContext()).openFragment(new QualityCheckFragment(), name, true);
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
        loadUserBidTerms();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DialogHelper.setAppLocale(getActivity());

        // The no-argument Handler binds to the looper of the calling thread, which here is the
        // main thread.
        handler = new Handler();
        // The user id must be set before loadCounts, because the counts URL is built from it.
        userId = (session = new SessionManager(getActivity())).getUserDetails().get("uId");
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        // Views are bound before loadCounts so the response callback can write to the counter
        // labels and layouts.
        initViews(view);
        setClickListeners();
        loadCounts();
        setupAdapter();
    }

    // Shows the term-days options of the chosen bid type
    public void showTermDaysDialog(String typeName) {
        ActionDialog dialog = new ActionDialog(getActivity());
        dialog.setMessageText(getActivity().getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTerms2.size() > 0) {
            for (int i = 0; i < bidTerms2.size(); i++) {
                if (bidTerms2.get(i).getWebTYPENAME().equalsIgnoreCase(typeName)) {
                    dialog.addAction(bidTerms2.get(i).getWebTYPEDAYS(), bidTerms2.get(i).getSaleTYPECODE());
                }
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog actionDialog) {
                actionDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog actionDialog, ActionDialog.ActionItem item, int position) {
                // item.value holds the sale type code that was attached when the options were
                // added.
                BidCartFragment.this.fetchAdditionalDiscount(item.value.toString(), typeName, item.text);
            }
        });
        dialog.show();
    }

    // Shows the available bid types; picking one opens its term-days dialog
    public void showTermsDialog() {
        ActionDialog dialog = new ActionDialog(getActivity());
        dialog.setTitleText(getActivity().getResources().getString(R.string.TermTitle));
        dialog.setMessageText(getActivity().getResources().getString(R.string.ebidTermMsg));
        if (bidTypeNames.size() > 0) {
            for (int i = 0; i < bidTypeNames.size(); i++) {
                dialog.addItem(bidTypeNames.get(i));
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog actionDialog) {
                actionDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog actionDialog, ActionDialog.ActionItem item, int position) {
                // The label is passed on as the type name, so bidTypeNames entries must equal bid
                // term type names, ignoring case, or the next dialog shows no options.
                BidCartFragment.this.showTermDaysDialog(item.text);
            }
        });
        dialog.show();
    }

    // Loads the current, past and quality-check counters and shows the matching layout
    public void loadCounts() {
        String url = String.format(ApiUrls.getCounterByScreenCategoryUrl, userId, "vr");
        JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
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
                    UiUtils.setActionBarTitle(fragment.getActivity(),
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
                                hiddenView = fragment.headerView;
                            } else {
                                fragment.currentLayout.setVisibility(View.GONE);
                                fragment.pastLayout.setVisibility(View.VISIBLE);
                                hiddenView = fragment.headerView;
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

    /*
     * Runs a bid and cart screen where the user picks stones and then acts on that selection, all
     * through one click dispatcher. The broadcast receiver passes row check changes into the
     * selection. Each action reads the shared discounts list and sends its pktMasterId or searchId
     * values as JSON payloads to dialogs and helpers. An empty selection or a lost connection shows a
     * message instead. Six toggle views edit the shared filterParams object, three layout views change
     * the tab mode and start a reset task, and several info views format stored totals into anchored
     * popups.
     */
    /**
     * Mostly popup anchors: imgedit anchors the more menu, imgSVol the WVD breakout, cartButtonbid
     * the term lock message and txtshowsearch the volume tooltip. holdbutton is hidden while the
     * in-view filter is on.
     */
    ImageView imgSVol,holdbutton,cartButtonbid,txtshowsearch,imgedit;
    /**
     * Totals read by the info popups: averageRatePerCarat and averageDiscount are printed
     * directly, extraH and remainingAmount produce the blind-adjusted percent, and eligibleWvdBase
     * is the base amount for the eligible WVD figure.
     */
    double base_price = 0.0;
    /**
     * Each field keeps the most recent popup of one kind: bidAdapter the discount breakdown,
     * activeTask the selected-term message and wvdPopup the WVD breakout.
     */
    PopupDialog wvdPopup=null;
    /**
     * The WVD breakout prints cgst as the WVD percent, discountAmount as the slab percent, igst as
     * total WVD dollars and ph as total confirmation dollars. All of these are zeroed when
     * eligibleWvdBase is zero. discountPercent is the final percent in the breakdown.
     */
    double avg_RAP_DISCOUNT = 0.0, makingcharges = 0.0, ph = 0.0, vol = 0.0;
    List<VolumeDiscount> volumeDisc = new ArrayList<>();
    /**
     * Receives row check changes from the list and applies them through toggleItemSelection. This
     * is how the discounts selection stays in step with the checkboxes.
     */
    public BroadcastReceiver broadReceiverViewRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to position 0 and unchecked, so an intent without extras
            // unchecks the first row.
            int position = intent.getIntExtra("itemPosition", 0);
            boolean isChecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            BidCartFragment.this.toggleItemSelection(position, isChecked);
        }
    };

    /**
     * Dispatches by view id. Most selection actions first check the network, then check that at
     * least one stone is selected, and otherwise show connection_off or select_one_stone. The QC
     * add, cart confirm and end-hold cases skip the network check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgMore:
                // The menu is always anchored to imgedit, whichever view carried the imgMore id.
                PopupMenu popupMenu = new PopupMenu(requireActivity(), imgedit);
                popupMenu.getMenuInflater().inflate(R.menu.more_option_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        FragmentActivity activity;
                        String message;

                        // Both handled items and the fallthrough return false, so the listener
                        // never reports the click as consumed.
                        int itemId = item.getItemId();
                        if (itemId == R.id.action_excel) {
                            if (DialogHelper.isNetworkAvailable(requireActivity())) {
                                // The Excel export needs a selection. The payload is userId plus
                                // listOfStrings, holding the raw pktMasterId values rather than
                                // wrapped objects.
                                if (discounts.size() > 0) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("userId", userId);
                                        JSONArray jsonIds = new JSONArray();
                                        for (int i = 0; i < discounts.size(); i++) {
                                            jsonIds.put(discounts.get(i).getPktMasterId());
                                        }
                                        // Always true here because discounts is non-empty, so
                                        // listOfStrings is always present in the export payload.
                                        if (jsonIds.length() > 0) {
                                            jsonObject.put("listOfStrings", jsonIds);
                                        }

                                        DialogHelper.postWithJsonErrorToast(requireActivity(), jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // handle empty selection
                                    activity = requireActivity();
                                    message = requireActivity().getString(R.string.select_one_stone);
                                    DialogHelper.showToast(activity, message);
                                }
                            } else {
                                // handle no internet
                                activity = requireActivity();
                                message = requireActivity().getString(R.string.connection_off);
                                DialogHelper.showToast(activity, message);
                            }
                            return false;
                        }

                        else if (itemId == R.id.action_vid_download) {
                            if (DialogHelper.isNetworkAvailable(requireActivity())) {
                                // Sets the video download limit: at most five selected stones. For
                                // example, six selected shows maxsizeVideo and downloads nothing.
                                int VIDEO_SIZE = 5;
                                if (discounts.size() > 0) {
                                    if (VIDEO_SIZE >= discounts.size()) {

                                        // Runtime permissions exist only from API 23, so older
                                        // devices go straight to the download options.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                       PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(requireActivity());
                                        // If the permissions are missing they are requested and
                                        // the tap ends. The download dialog appears only on a
                                        // later tap once the permissions are held.
                                        if (!permissionHelper.hasAllPermissions()) {
                                            permissionHelper.setActivity(requireActivity());
                                            permissionHelper.checkAndRequestPermissions();
                                            return false;
                                        }
                                        }
                                        showDownloadOptionsDialog();

                                    } else {
                                        activity = requireActivity();
                                        message = requireActivity().getString(R.string.maxsizeVideo);
                                        DialogHelper.showToast(activity, message);
                                    }

                                } else {
                                    activity = requireActivity();
                                    message = requireActivity().getString(R.string.select_one_stone);
                                    DialogHelper.showToast(activity, message);
                                }
                            } else {
                                // handle no internet
                                activity = requireActivity();
                                message = requireActivity().getString(R.string.connection_off);
                                DialogHelper.showToast(activity, message);
                            }
                            return false;
                        }

                        return false;
                    }
                });
                popupMenu.show();
                break;
            case R.id.txtTitleTotalDiscount:
                // Format the values to 2 decimal places before parsing
                double extraaa = bidTerms != null && bidTerms.getSaleTYPEVALUE() != null ? Double.parseDouble(bidTerms.getSaleTYPEVALUE()) : 0;
                // Rounds remainingAmount to at most two decimals; for example, 899.996 becomes
                // 900.0.
                double dTotal = Math.round(remainingAmount * 100.0) / 100.0;
                double dExtraH = extraH;
                // Computes the blind-adjusted percent as the share of extraH that was taken off.
                // For example, extraH 1000 and remainingAmount 900 give (1000 - 900) / 1000 * 100
                // = 10.
                double totalDDD = ((dExtraH - dTotal) / dExtraH) * 100;
                // When both values are zero the division is 0/0, which gives NaN; it is shown as
                // 0.00 instead.
                if (Double.isNaN(totalDDD)) {
                    totalDDD = 0.0;
                }

                // Builds one popup text with a title line, a blank line, then one line per figure.
                // Every figure except cgst is printed with two decimals.
                String value = getResources().getString(R.string.discountBreakout) + "\n";
                value = value + "\n" + getResources().getString(R.string.avgRapTitle) + " $" + String.format("%.2f", averageRatePerCarat);
                value = value + "\n" + getResources().getString(R.string.discTitle) + String.format("%.2f", averageDiscount) + "%";
                value = value + "\n" + getResources().getString(R.string.blindAdjusted) + String.format("%.2f", totalDDD) + "%";
                value = value + "\n" + getResources().getString(R.string.termsBenifit) + String.format("%.2f", extraaa) + "%";
                // cgst is concatenated without a format, so it prints with Java's default double
                // text, for example "1.5%".
                value = value + "\n" + getResources().getString(R.string.wvdTitle) + cgst + "%";
                value = value + "\n" + getResources().getString(R.string.fPerTitle) + String.format("%.2f", discountPercent) + "%";


                // The popup is anchored above totalDiscountTitle, closes on outside touch and does not
                // take focus.
                bidAdapter =new PopupDialog.Builder(requireActivity())
                        .anchor(totalDiscountTitle)
                        .text(value)
                        .gravity(Gravity.TOP)
                        .dismissOnOutsideTouch(true)
                        .setFocusable(false)
                        .build();
                bidAdapter.show();
                break;

            // Toggles the new-arrival filter. Switching it on sets only isNewArrivalFilter, clears
            // the other five filter keys and refreshes the tab title. Switching it off removes all
            // six keys and reloads the counts. Either way the list is emptied and the running
            // totals are reset.
            case R.id.txtArrival:
                hasColorFilter = false;
                isFiltered = false;
                clarityFilter = false;
                colorFilter = false;
                cutFilter = false;
                // The flag is read before the other flags are cleared, so a second tap on the same
                // view switches the filter off.
                if (hasShapeFilter==false) {
                    hasShapeFilter = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    // Installs a fresh vertical, non-reversed layout manager before the refill.
                    // The same step appears in every toggle.
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), 1, false));
                    try {
                        filterParams.put("isNewArrivalFilter", true);
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isRegularStone");
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Totals are reset before the title update so the new filter starts from zero
                    // sums.
                    resetCalculations();
                    updateTabTitle();
                } else {
                    hasShapeFilter = false;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), 1, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    // The off branch reloads counts instead of only updating the title, because no
                    // filter key is left.
                    resetCalculations();
                    loadCounts();
                }
                break;
                
            // Toggles the revised-price filter. It follows the same on/off scheme as the
            // new-arrival toggle, with isRevisedPriceFilter as its only key.
            case R.id.txtRevised:
                hasShapeFilter = false;
                clarityFilter = false;
                isFiltered = false;
                colorFilter  = false;
                cutFilter = false;
                if (!hasColorFilter) {
                    hasColorFilter = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), 1, false));
                    try {
                        filterParams.put("isRevisedPriceFilter", true);
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isRegularStone");
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resetCalculations();
                    updateTabTitle();
                } else {
                    hasColorFilter = false;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), 1, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    resetCalculations();
                    loadCounts();
                }
                break;

            // Toggles the in-view filter. holdbutton stays hidden while the filter is on and is
            // shown again when it is switched off. Its key is isInViewFilter.
            case R.id.txtisInView:
                holdbutton.setVisibility(View.GONE);
                hasShapeFilter = false;
                isFiltered = false;
                colorFilter  = false;
                hasColorFilter = false;
                clarityFilter = false;
                if (!cutFilter) {
                    cutFilter = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), 1, false));
                    try {
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isRegularStone");
                        filterParams.put("isInViewFilter",true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resetCalculations();
                    updateTabTitle();
                } else {
                    cutFilter = false;
                    holdbutton.setVisibility(View.VISIBLE);
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), 1, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    resetCalculations();
                    loadCounts();
                }
                break;

            // Toggles the twin-stone filter under the key isTwinStoneFilter, using the same on/off
            // scheme.
            case R.id.txtTwin:
                hasShapeFilter = false;
                hasColorFilter = false;
                clarityFilter = false;
                isFiltered = false;
                cutFilter = false;
                if (!colorFilter) {
                    colorFilter = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), 1, false));
                    try {
                        filterParams.remove("isAvailableOnly");
                        filterParams.put("isTwinStoneFilter", true);
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isRegularStone");
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resetCalculations();
                    updateTabTitle();
                } else {
                    colorFilter = false;
                    searchResults.clear();

                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), 1, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    resetCalculations();
                    loadCounts();
                }
                break;

            // Toggles the regular-stone filter. Unlike the other toggles, it sets isRegularStone
            // to false rather than true.
            case R.id.txtActiveBid:
                hasShapeFilter = false;
                isFiltered = false;
                colorFilter  = false;
                hasColorFilter = false;
                cutFilter = false;
                if (!clarityFilter) {
                    clarityFilter = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), 1, false));
                    try {
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isAvailableOnly");
                        filterParams.remove("isTwinStoneFilter");
                        // The false value is the filter itself. Removing the key, as the off
                        // branch does, means no restriction at all.
                        filterParams.put("isRegularStone",false);
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resetCalculations();
                    updateTabTitle();
                }else {
                    clarityFilter = false;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), 1, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                    resetCalculations();
                    loadCounts();
                }
                break;
                

            // Toggles the isAvailableOnly=false filter. Unlike the other toggles, both branches
            // end with resetCalculations and loadCounts, and the title is not refreshed.
            case R.id.txtBusiness:
                hasShapeFilter = false;
                hasColorFilter = false;
                colorFilter  = false;
                clarityFilter = false;
                cutFilter = false;

                if (!isFiltered) {
                    isFiltered = true;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), 1, false));

                    try {
                        // put on a JSONObject declares JSONException, so every toggle wraps its
                        // puts in this catch.
                        filterParams.put("isAvailableOnly", false);
                        filterParams.remove("isTwinStoneFilter");
                        filterParams.remove("isNewArrivalFilter");
                        filterParams.remove("isRevisedPriceFilter");
                        filterParams.remove("isRegularStone");
                        filterParams.remove("isInViewFilter");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    isFiltered = false;
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), 1, false));
                    filterParams.remove("isRevisedPriceFilter");
                    filterParams.remove("isAvailableOnly");
                    filterParams.remove("isTwinStoneFilter");
                    filterParams.remove("isNewArrivalFilter");
                    filterParams.remove("isRegularStone");
                    filterParams.remove("isInViewFilter");
                }
                resetCalculations();
                loadCounts();
                break;

            // Switches to the past tab (currentTab false, groupedMode false). All toggle flags
            // are cleared, and filters start over with an empty object.
            case R.id.pastLayout:
                currentTab=false;
                groupedMode=false;
                hasShapeFilter = false;
                hasColorFilter = false;
                colorFilter = false;
                clarityFilter = false;
                isFiltered = false;
                cutFilter = false;
                // The object is replaced rather than emptied, so any payload already built from
                // the old object keeps its keys.
                filterParams = new JSONObject();  // Reset filters
                currentLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.GONE);
                // The adapter gets the new mode before the reset task starts, so the task runs
                // against an adapter already in the past-tab mode.
                if (adapter != null)
                    adapter.setMode(currentTab, groupedMode);
               new ResetTask().execute();
                // Toolbar icons follow currentTab, here false.
                updateToolbarIcons(currentTab);
                break;

            // Adds the selection to the wishlist. The payload is userId plus listOfJsonObject
            // holding {pktMasterId} objects. If any stone is in the lab, a confirmation opens with
            // the "addToWishList" action and this payload. Otherwise DialogHelper receives the
            // discounts list and userId directly, and the payload goes unused.
            case R.id.wishlist:
                if (DialogHelper.isNetworkAvailable(requireActivity())) {

                    if (discounts.size() > 0) {

                        JSONObject jsonObject = new JSONObject();
                        JSONArray jsonIds = null;
                        boolean isInLab = false;

                        try {
                            jsonObject.put("userId", userId);
                            jsonIds = new JSONArray();

                            // There is no early exit, because every id must go into the payload
                            // even after a lab stone is found.
                            for (int i = 0; i < discounts.size(); i++) {

                                // Check if any item is in lab
                                if (discounts.get(i).isInLab()) {
                                    isInLab = true;
                                }

                                JSONObject idArray = new JSONObject();
                                idArray.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonIds.put(idArray);
                            }

                            if (jsonIds.length() > 0) {
                                jsonObject.put("listOfJsonObject", jsonIds);
                            }

                            if (isInLab) {

                                showConfirmDialog("addToWishList", jsonObject);

                            } else {

                                DialogHelper.showWishListDialog(
                                        requireActivity(),
                                        discounts,
                                        userId
                                );
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {

                        String message_redeem = requireActivity().getString(R.string.select_one_stone);
                        DialogHelper.showToast(requireActivity(), message_redeem);
                    }

                } else {

                    String message_redeem = requireActivity().getString(R.string.connection_off);
                    DialogHelper.showToast(requireActivity(), message_redeem);
                }
                break;


            // Opens the make-offer screen for the selection. A lab stone first opens an
            // "offerSend" confirmation with an empty payload. Otherwise a MakeOfferFragment is
            // built from the whole discounts list and its size with BidType2.viewRequest, and back
            // navigation is enabled on MainActivity.
            // Opens the make-offer screen for the selection. A lab stone first opens an
            // "offerSend" confirmation with an empty payload. Otherwise a OfferDiscountFragment2 is
            // built from the whole discounts list and its size with BidType2.viewRequest, and back
            // navigation is enabled on MainActivity.
            case R.id.add:
                if (DialogHelper.isNetworkAvailable(requireActivity())) {

                    if (discounts.size() > 0) {
                        boolean isInLab = false;
                        // Only the lab check matters here, so the loop stops at the first lab
                        // stone.
                        for (int i = 0; i < discounts.size(); i++) {

                            // Check if any item is in lab
                            if (discounts.get(i).isInLab()) {
                                isInLab = true;
                                break;
                            }
                        }
                        if (isInLab) {
                            showConfirmDialog("offerSend", new JSONObject());
                        } else {
                            String fragmentTag = OfferDiscountFragment2.class.getName();
                            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame,
                                    new OfferDiscountFragment2(false, discounts, discounts.size(), false, BidType2.viewRequest));
                            transaction.addToBackStack(fragmentTag);
                            transaction.commit();
                            ((MainActivity) requireActivity()).setBackArrowMode(true);
                        }

                    } else {

                        String message_redeem = requireActivity().getString(R.string.select_one_stone);
                        DialogHelper.showToast(requireActivity(), message_redeem);
                    }

                } else {

                    String message_redeem = requireActivity().getString(R.string.connection_off);
                    DialogHelper.showToast(requireActivity(), message_redeem);
                }
                break;


            // Adds the selection to the cart using the same {pktMasterId} payload as the wishlist.
            // A lab stone routes to an "addToCart" confirmation, and otherwise showAddCartDialog
            // gets the payload.
            case R.id.cart:
                if (DialogHelper.isNetworkAvailable(requireActivity())) {

                    if (discounts.size() > 0) {

                        JSONObject jsonObject = new JSONObject();
                        JSONArray jsonIds = null;
                        boolean isInLab = false;

                        try {
                            jsonObject.put("userId", userId);
                            jsonIds = new JSONArray();

                            for (int i = 0; i < discounts.size(); i++) {

                                // Check if any item is in lab
                                if (discounts.get(i).isInLab()) {
                                    isInLab = true;
                                }

                                JSONObject idArray = new JSONObject();
                                idArray.put("pktMasterId", discounts.get(i).getPktMasterId());
                                jsonIds.put(idArray);
                            }

                            if (jsonIds.length() > 0) {
                                jsonObject.put("listOfJsonObject", jsonIds);
                            }

                            if (isInLab) {

                                showConfirmDialog("addToCart", jsonObject);

                            } else {

                                showAddCartDialog(jsonObject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {

                        String message_redeem = requireActivity().getString(R.string.select_one_stone);
                        DialogHelper.showToast(requireActivity(), message_redeem);
                    }

                } else {
                    // This case reports a missing connection with a long toast, not the message
                    // dialog the other cases use.
                    Toast.makeText(
                            requireActivity(),
                            requireActivity().getString(R.string.connection_off),
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;

            // Confirms from the cart with no network check. A lab stone opens an "addToConfirm"
            // confirmation with an empty payload, and otherwise the cart confirm dialog opens.
            case R.id.txtConfirmFromCart:

                if (discounts.size() > 0) {
                        boolean isInLab=false;
                        for (int i = 0; i < discounts.size(); i++) {

                            // Check if any item is in lab
                            if (discounts.get(i).isInLab()) {
                                isInLab = true;
                                break;
                            }
                        }
                        if (isInLab) {
                            showConfirmDialog("addToConfirm", new JSONObject());
                        } else {
                            showConfirmDialog();
                        }

                } else {

                    String message_redeem = requireActivity().getString(R.string.select_one_stone);
                    DialogHelper.showToast(requireActivity(), message_redeem);
                }
                break;

            // Adds the selection to QC check with no network check. The same loop builds the
            // {pktMasterId} list and a list of serial numbers used only for the log text.
            case R.id.imgqc:

                if (discounts.size() > 0) {

                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonIds = null;

                    try {
                        jsonObject.put("userId", userId);
                        jsonIds = new JSONArray();
                        JSONArray postArray = new JSONArray();

                        for (int i = 0; i < discounts.size(); i++) {
                            JSONObject idArray = new JSONObject();
                            idArray.put("pktMasterId", discounts.get(i).getPktMasterId());
                            postArray.put(discounts.get(i).getSerialNo());
                            jsonIds.put(idArray);
                        }
                        // The JSONArray becomes JSON text in the log line; for example, two
                        // serials give StoneID :["A1","B2"]  Added in QC check.
                        String otherData = "StoneID :"+postArray+"  Added in QC check";

                        // The log is posted before the QC request is made, and even if adding the
                        // key then fails.
                        postOtherData(otherData);

                        if (jsonIds.length() > 0) {
                            jsonObject.put("listOfJsonObject", jsonIds);
                            DialogHelper.confirmQualityCheck(requireActivity(),jsonObject);
                        }
                        else {

                            String message_redeem=requireActivity().getString(R.string.select_one_stone);
                            DialogHelper.showToast(requireActivity(),message_redeem);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    String message_redeem=requireActivity().getString(R.string.select_one_stone);
                    DialogHelper.showToast(requireActivity(),message_redeem);
                }
                break;

            // Requests a view of the selection. The payload is built as for the cart. A lab stone
            // shows the view-request dialog with the payload, and otherwise delivery options are
            // loaded with it.
            case R.id.imgViewRequest:
                if(DialogHelper.isNetworkAvailable(requireActivity())) {

                    if (discounts.size() > 0) {

                        JSONObject jsonObject = new JSONObject();
                        JSONArray jsonIds = null;
                        boolean isInLab = false;

                        try {
                            jsonObject.put("userId", userId);
                            jsonIds = new JSONArray();

                            for (int i = 0; i < discounts.size(); i++) {

                                // Check lab condition
                                if (discounts.get(i).isInLab()) {
                                    isInLab = true;
                                }

                                JSONObject idArray = new JSONObject();
                                idArray.put(
                                        "pktMasterId",
                                        discounts.get(i).getPktMasterId()
                                );
                                jsonIds.put(idArray);
                            }

                            if (jsonIds.length() > 0) {
                                jsonObject.put("listOfJsonObject", jsonIds);
                            }

                            if (isInLab) {

                                showViewRequestDialog(jsonObject);

                            } else {

                                loadDeliveryOptions(jsonObject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {

                        String message = requireActivity().getString(R.string.select_one_stone);
                        DialogHelper.showToast(requireActivity(),message);
                    }

                } else {
                    String message=requireActivity().getString(R.string.connection_off);
                    DialogHelper.showToast(requireActivity(),message);
                }
                break;

            // Deletes from the QC list. It sends searchId values, not pktMasterId, under
            // listOfStrings, and a confirmation dialog runs before anything is deleted.
            case R.id.imgDeleteqc:
                if (DialogHelper.isNetworkAvailable(requireActivity())) {

                    if (discounts.size() > 0) {

                        if (discounts.size() > 0) {

                            try {

                                JSONObject jsonObject = new JSONObject();
                                JSONArray jsonIds = new JSONArray();

                                for (int i = 0; i < discounts.size(); i++) {
                                    jsonIds.put(discounts.get(i).getSearchId());
                                }

                                if (jsonIds.length() > 0) {
                                    jsonObject.put("listOfStrings", jsonIds);

                                   confirmDeleteQc(jsonObject);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {

                        String message = requireActivity().getString(R.string.select_one_stone);
                        DialogHelper.showToast(requireActivity(), message);
                    }

                } else {
                    String message = requireActivity().getString(R.string.connection_off);
                    DialogHelper.showToast(requireActivity(), message);
                }

                break;

            // Deletes the selection by passing its searchIds to the delete dialog as a plain list,
            // not as JSON.
            case R.id.imgDelete:
                if (DialogHelper.isNetworkAvailable(requireActivity())) {

                    if (discounts.size() > 0) {

                        if (discounts.size() > 0) {

                            ArrayList<String> jsonIds = new ArrayList<>();

                            for (int i = 0; i < discounts.size(); i++) {
                                jsonIds.add(discounts.get(i).getSearchId());
                            }

                            showDeleteDialog(jsonIds);
                        }

                    } else {

                        String message = requireActivity().getString(R.string.select_one_stone);
                        DialogHelper.showToast(requireActivity(), message);
                    }

                } else {
                    String message = requireActivity().getString(R.string.connection_off);
                    DialogHelper.showToast(requireActivity(), message);
                }
                break;

            // Switches to the current tab (currentTab true, groupedMode false). The filter flags
            // are cleared, filterParams starts empty, and the shimmer placeholder is shown while
            // the reset task refills the list.
            case R.id.currentLayout:
                hasShapeFilter = false;
                hasColorFilter = false;
                colorFilter = false;
                clarityFilter = false;
                isFiltered = false;
                cutFilter = false;
                currentTab = true;
                groupedMode = false;
                filterParams = new JSONObject();  // Reset filters
                shimmerLayout.setVisibility(View.VISIBLE);
                shimmerLayout.startShimmer();
                currentLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                headerView.setVisibility(View.GONE);
                if (adapter != null)
                    adapter.setMode(currentTab, groupedMode);
                new ResetTask().execute();
                updateToolbarIcons(currentTab);
                break;

            // Switches to the QC tab (currentTab false, groupedMode true) and logs that it was
            // opened. Unlike the other tab switches, it also reloads the counts after starting the
            // reset task.
            case R.id.qcLayout:
                postOtherData("User Opened QC check View");

                currentTab = false;
                groupedMode=true;
                hasShapeFilter = false;
                hasColorFilter = false;
                colorFilter = false;
                clarityFilter = false;
                isFiltered = false;
                cutFilter = false;
                filterParams = new JSONObject();  // Reset filters
                currentLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
                if (adapter != null)
                  adapter.setMode(currentTab, groupedMode);
                new ResetTask().execute();
                updateToolbarIcons(currentTab);
                loadCounts();
                break;

            case R.id.imgEditTermbottom:
                showTermsDialog();
                break;

            // Shows the WVD breakout built from the stored WVD fields.
            case R.id.imgWvdBrekOut:

                // If eligibleWvdBase is zero, reset the breakout values
                if (eligibleWvdBase == 0) {
                    // With no eligible base there is nothing to break out, so the figures are
                    // zeroed and the popup shows zeros instead of values left over from earlier.
                    cgst = 0.0;
                    discountAmount = 0.0;
                    igst = 0.0;
                    avg_RAP_DISCOUNT = 0.0;
                    makingcharges = 0.0;
                    ph = 0.0;
                }

                // Calculate eligible WVD amount
                double totalEligibleAmount = eligibleWvdBase * (discountAmount / 100.0);

                // Calculate additional WVD required
                double remainingWVD = igst - Math.abs(totalEligibleAmount);

                // Prepare description
                String description = getResources().getString(R.string.wvdBreakOut) + "\n";
                // The eligible amount is eligibleWvdBase times discountAmount percent, and the
                // additional amount is igst minus that. For example, a base of 10000 at 2% gives
                // 200 eligible, and igst 350 leaves 150 additional, printed as an absolute value.
                description += "\n" + getResources().getString(R.string.totalConfirmation)
                        + " $" + String.format("%.2f", ph);

                description += "\n" + getResources().getString(R.string.wvdSlab)
                        + " " + String.format("%.2f", discountAmount) + "%";

                description += "\n" + getResources().getString(R.string.eligableWvd)
                        + " $" + String.format("%.2f", totalEligibleAmount);

                description += "\n" + getResources().getString(R.string.additionalWvd)
                        + " $" + String.format("%.2f", Math.abs(remainingWVD));

                // igst is concatenated unformatted, so it prints with Java's default double text
                // rather than two decimals.
                description += "\n" + getResources().getString(R.string.totalWvd)
                        + " $" + igst;

                // Unlike the breakdown popup, this WVD percent is shown with four decimals.
                description += "\n" + getResources().getString(R.string.wvdTitle)
                        + " " + String.format("%.4f", cgst) + "%";

                // Show popup
                wvdPopup = new PopupDialog.Builder(requireActivity())
                        .anchor(imgSVol)
                        .text(description)
                        .gravity(Gravity.TOP)
                        .dismissOnOutsideTouch(true)
                        .setFocusable(false)
                        .build();

                // The popup is stored in wvdPopup and anchored above imgSVol.
                wvdPopup.show();
                break;


            // Nothing happens until the discount ranges have been loaded.
            case R.id.imgWVDInfo:
                if(discountRanges.size()>0){
                    showVolumeTooltip(txtshowsearch);
                }
                break;

            // Shows the chosen sale type, anchored to the tapped view itself. Nothing is shown
            // while bidTerms is null.
            case R.id.txtSelectedTermView:
                if (bidTerms != null) {

                    // Build message
                    String message = getResources().getString(R.string.yourSelectedTerm)
                            + "\n"
                            + bidTerms.getSaleTYPE();

                    // Show popup anchored to the clicked view
                    activeTask = new PopupDialog.Builder(requireActivity())
                            .anchor(v)
                            .text(message)
                            .gravity(Gravity.TOP)
                            .dismissOnOutsideTouch(true)
                            .setFocusable(false)
                            .build();

                    activeTask.show();
                }
                break;

            case R.id.imglockTerm:
                // The lock message popup is kept only in a local variable, not in a field.
                PopupDialog lockPopup =  new PopupDialog.Builder(requireActivity())
                        .anchor(cartButtonbid)
                        .text(getResources().getString(R.string.termLockMsg))
                        .gravity(Gravity.TOP)
                        .dismissOnOutsideTouch(true)
                        .setFocusable(false)
                        .build();

                lockPopup.show();
                break;

            // Flips the sort direction and refetches. The count and action texts are recolored
            // even when there is nothing to sort.
            case R.id.txtTitleNo:
                countView.setTextColor(requireActivity().getResources().getColor(R.color.colorPrimaryDark));
                actionButton.setTextColor(requireActivity().getResources().getColor(R.color.colorPrimaryDark));
                // Sorting needs loaded rows. The list is emptied and the selections are cleared
                // before the refresh, so the selection does not carry over into the new order.
                if(allResults.size()>0){
                    searchResults.clear();
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
                    adapter.notifyDataSetChanged();
                    // The arrow suffix tracks the direction: the first tap shows "V^" and sets
                    // hasPending, and the next tap shows "^V" and clears it. Both start the same
                    // refresh task.
                    if (hasPending == false) {
                        actionButton.setText(requireActivity().getResources().getString(R.string.no) +"V^");
                        hasPending = true;
                        new RefreshTask().execute();
                    } else {
                        actionButton.setText(requireActivity().getResources().getString(R.string.no)+"^V");
                        hasPending = false;
                        new RefreshTask().execute();
                    }
                }
                else{
                    ToastUtils.showToast(requireActivity(),requireActivity().getResources().getString(R.string.select_one_stone) );
                }
                break;

            // Ends the short hold. The guard needs a selection, but the ids come from every loaded
            // row in allResults. The request carries the fixed otherData text and goes to a
            // confirmation dialog first.
            case R.id.txtEnd:
                if (discounts.size() > 0) {
                    try {
                        ArrayList<String> holdIds = new ArrayList<>();

                        for (int i = 0; i < allResults.size(); i++) {
                            holdIds.add(allResults.get(i).getSearchId());
                        }

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("listOfStrings", new JSONArray(holdIds));
                        jsonObject.put("otherData", "Weak Inclusion");
                        showEndAlvoRioAllDialog(jsonObject);

                    } catch (Exception e) {
                        // This catch covers any exception, not just JSON ones. A failure only logs
                        // the stack trace and shows no dialog.
                        e.printStackTrace();
                    }
                }

                break;

            // Starts a short hold once a connection is confirmed. The counters are zeroed first so
            // the run counts from scratch.
            case R.id.imgAlvoRio:
                if(DialogHelper.isNetworkAvailable(requireActivity())) {

                    holdCount = 0;
                    heldCount = 0;
                    checkUserLimitAndHold();
                }
                else {
                    String message=requireActivity().getString(R.string.connection_off);
                    DialogHelper.showToast(requireActivity(),message);
                }


                break;
            // Opens the shipping tooltip anchored to the tapped view. No selection or network is
            // needed.
            case R.id.imgShippingSummary:

                        showShippingTooltip(v);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UiUtils.setActionBarTitle(requireActivity(), requireActivity().getResources().getString(R.string.viewReuest));
        // Only one tab label is rebuilt, using the same count. With totalElements = 7 and
        // currentTab true, currentCountText reads the current string followed by "(7)".
        if (currentTab)
            currentCountText.setText(requireActivity().getResources().getString(R.string.current) + "(" + totalElements + ")");
        else
            bidText.setText(requireActivity().getResources().getString(R.string.past) + "(" + totalElements + ")");
        // Runs after the title and label text so the totals are worked out again once the
        // configuration has changed.
        resetCalculations();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Wipes the list, totals and labels and rebuilds the layout manager, then reloads page 0 for
     * each active filter.
     */
    private class ResetTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Sleeps on the AsyncTask worker thread. An interrupt only prints a stack trace,
                // and the UI work below is still posted.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // update UI on main thread
            ((AppCompatActivity) requireActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        recyclerView.setVisibility(View.VISIBLE);
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        // The order matters. Every field is cleared before the badge checks and
                        // the text updates below, so those read the new zero values.
                        hasError = false;
                        DialogHelper.showProgressDialog(requireActivity());
                        discounts.clear();
                        deliveryResults.clear();
                        allResults.clear();
                        selectAllCheckBox.setChecked(false);
                        profit = 0.0;
                        balanceAmount = 0.0;
                        averageDiscount = 0.0;
                        discount = 0.0;
                        totalPrice = 0.0;
                        eligibleWvdBase = 0.0;
                        amount = 0.0;
                        discountPercent = 0.0;
                        minPrice = 0.0;
                        maxPrice = 0.0;
                        canLoadMore = true;
                        bidRate = 0.0;
                        bidAmount = 0.0;
                        extraC = 0.0;
                        extraD = 0.0;
                        basePrice = 0.0;
                        extraF = 0.0;
                        extraG = 0.0;
                        extraH = 0.0;
                        averageRatePerCarat = 0.0;
                        currentPage = 0;
                        itemCount = 0;
                        resultIdCounter = 0;
                        totalElements = 0;
                        hasBadgeR = false;
                        hasBadgeV = false;
                        isLoading = false;
                        hasBadgeT = false;
                        ebidFilter = false;
                        // New lists replace the old ones that were just cleared. Any other holder
                        // of the old references keeps the empty old lists.
                        allResults = new ArrayList<>();
                        discounts = new ArrayList<>();

                        // The flags were all set to false just above, so each of these five checks
                        // takes its else branch and hides its label. badgeScroll's visibility is
                        // not changed by the reset.
                        if (hasBadgeR) {
                            badgeScroll.setVisibility(View.VISIBLE);
                            holdLabel.setVisibility(View.VISIBLE);
                        } else
                            holdLabel.setVisibility(View.GONE);

                        if (hasBadgeV) {
                            badgeScroll.setVisibility(View.VISIBLE);
                            twinLabel.setVisibility(View.VISIBLE);
                        } else
                            twinLabel.setVisibility(View.GONE);

                        // isLoading, not a badge flag, decides whether newArrivalLabel is shown.
                        if (isLoading) {
                            badgeScroll.setVisibility(View.VISIBLE);
                            newArrivalLabel.setVisibility(View.VISIBLE);
                        } else
                            newArrivalLabel.setVisibility(View.GONE);

                        if (hasBadgeT) {
                            badgeScroll.setVisibility(View.VISIBLE);
                            revisedLabel.setVisibility(View.VISIBLE);
                        } else
                            revisedLabel.setVisibility(View.GONE);

                        if (ebidFilter) {
                            badgeScroll.setVisibility(View.VISIBLE);
                            ebidLabel.setVisibility(View.VISIBLE);
                        } else
                            ebidLabel.setVisibility(View.GONE);

                        countView.setText(String.valueOf(itemCount));
                        // Each value was set to 0.0 above, so the format branch is taken. This
                        // writes "0.00". The NaN branch writes a plain "0".
                        if (Double.isNaN(profit)) {
                            profitView.setText("0");
                        } else {
                            // Math.abs drops the sign, so a profit of -3.456 would show as "3.46".
                            profitView.setText(priceFormat.format(Math.abs(profit)));
                        }

                        if (Double.isNaN(averageDiscount)) {
                            discountPercentText.setText("0");
                        } else {
                            discountPercentText.setText(priceFormat.format(averageDiscount));
                        }

                        if (Double.isNaN(averageRatePerCarat)) {
                            netView.setText("0");
                        } else {
                            netView.setText(priceFormat.format(averageRatePerCarat));
                        }

                        if (Double.isNaN(discount)) {
                            clarityText.setText("0");
                        } else {
                            clarityText.setText(priceFormat.format(Math.abs(discount)));
                        }

                        if (Double.isNaN(totalPrice)) {
                            purityText.setText("0");
                        } else {
                            purityText.setText(priceFormat.format(Math.abs(totalPrice)));
                        }

                        if (Double.isNaN(amount)) {
                            amountView.setText("$0");
                        } else {
                            // String.format uses the default locale, so 0.0 shows as "$0.00" here.
                            // In locales that use a comma for decimals it shows as "$0,00".
                            amountView.setText("$" + String.format("%.2f", amount));
                        }
                        if (Double.isNaN(discountPercent)) {
                            commonFeePercentText.setText("0%");
                        } else {
                            commonFeePercentText.setText(String.format("%.2f", discountPercent) + "%");
                        }
                        // summaryLayout is hidden here and again further down after the remaining
                        // fields are reset.
                        summaryLayout.setVisibility(View.GONE);

                        dueLabel.setText(getResources().getString(R.string.wvd));
                        dueView.setText("$0");
                        remainingLabel.setText(getResources().getString(R.string.remainingToGet));
                        dateText.setText("$0");
                        finalPayableLabelText.setText(getResources().getString(R.string.finalPayable)); // static label
                        codeText.setText("$0");
                        cutText.setText("0");
                        colorText.setText("0");
                        // cutText and colorText are set to "0" and then hidden, so they stay
                        // hidden until other code shows them.
                        cutText.setVisibility(View.GONE);
                        colorText.setVisibility(View.GONE);
                        summaryLayout.setVisibility(View.GONE);

                        // The shown list is emptied before the adapter is told, so the adapter
                        // never binds rows the reset has already removed.
                        searchResults.clear();
                        recyclerView.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                        // The counters are set to zero a second time just before the reload, so
                        // the first request always asks for page 0.
                        totalElements = 0;
                        currentPage = 0;
                        itemCount = 0;
                        // The second argument is true in both paths, and currentPage is 0 at this
                        // point.
                        if (groupedMode)
                            loadStonesPage(currentPage, true);
                        else
                            loadPage(currentPage, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground returns. This is once the runnable has
            // been posted, not once it has finished.
            DialogHelper.dismissProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the 600 ms wait, so the progress dialog covers the
            // delay.
            DialogHelper.showProgressDialog(requireActivity());
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // update UI on main thread
            ((AppCompatActivity) requireActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When hasPending is true, the count comes from allResults. With 25 items
                        // in allResults and currentTab true, currentCountText shows the current
                        // string followed by "(25)".
                        if (hasPending) {
                            totalElements = allResults.size();
                            if (currentTab)
                                currentCountText.setText(requireActivity().getResources().getString(R.string.current) + "(" + totalElements + ")");
                            else
                                bidText.setText(requireActivity().getResources().getString(R.string.past) + "(" + totalElements + ")");
                            // addAll appends and does not check for duplicates. Running this twice
                            // without clearing searchResults shows every item in allResults twice.
                            searchResults.addAll(allResults);
                            adapter.notifyDataSetChanged();
                            // The range begins at 0 and spans the whole list after the append, so
                            // every row is covered, not only the new ones.
                            adapter.notifyItemRangeChanged(0, searchResults.size());
                        } else {
                            // When nothing is pending, deliveryResults is appended instead. The
                            // adapter is set up again and the totals are worked out from the list
                            // that now includes those items.
                            searchResults.addAll(deliveryResults);
                            recyclerView.clearOnScrollListeners();
                            setupAdapter();
                            resetCalculations();
                        }
                    } catch (Exception e) {
                        // An exception here is printed and the rest of the refresh is skipped. Any
                        // items already appended to searchResults stay there.
                        e.printStackTrace();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closes the dialog that onPreExecute opened. This happens on the main thread once the
            // posting background step has returned.
            DialogHelper.dismissProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(requireActivity());
        }
    }

}
