/*
 * Shows a list of searched stones with a selection footer, and handles confirm, e-bid, short-hold
 * and delete actions on them. bindViews must run first, with context already set, because it
 * creates the session and reads the user id from it. Each action opens a non-cancelable dialog
 * whose positive button calls a network helper; on a server status of 200 the list is reset or the
 * screen moves on to a StoneListFragment. searchResults, selectedDiscounts and the static
 * defaultTerms and allSelected flags are shared by the dialogs, the select-all checkbox and the
 * two broadcast receivers, and recalculateTotals folds selectedDiscounts into a single commission
 * figure.
 */
package app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import app.adapter.StoneDetailAdapter;
import app.config.ApiUrls;
import app.model.SearchType;
import app.network.ResponseCallback;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * bindViews registers this fragment as the click listener on the lock-term image. It also
 * implements MainActivity's back-press contract.
 */
public class BidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {
    ImageView imageView, closeIcon, deleteImage, backgroundImage, moreImage;
    ImageView actionIconLeft, actionIconMiddle, actionIconRight, filterIcon, infoIcon, headerImage, moreIcon, viewRequestIcon;
    LinearLayout closeLayout,bottomUpLayout,bottomLayout,summaryLayout,remainingLayout,discountLayout;
    TextView countText2,payableLabelText,offerText;
    TextView priceLabelView,remainingLabelView,discountAnchor,finalPayableLabelView,titleTotalAllText,wdvTitleText;
    TextView titleTotalCaratText,grossText,marginText,netValueText,remainingText,payableText,finalPayableText,emptyLabel;
    Button bidButton;
    CheckBox selectAllBox;
    RelativeLayout badgeLayout, snackbarParent;
    RecyclerView resultsList;
    TextView closeText, certText;
    TextView selectedTermText,amountText,percentText;
    TextView newArrivalLabel, ebidLabel, holdLabel, revisedLabel, twinLabel, caratCountView, countText, extraTotalView,colorText,countBadge;
    ShimmerFrameLayout shimmerLayout;
    Handler handler;
    /**
     * Taken from the session's user details under the "uId" key when bindViews runs; it stays null
     * until then.
     */
    String userId;
    Button addButton;
    /**
     * Running sum written only by recalculateTotals; it is zeroed at the start of every call, so
     * it never carries over between calls.
     */
    double commissionTotal = 0.0;
    SessionManager session;
    int resultIdCounter = 0;
    /**
     * These lists are created empty with the fragment; the select-all listener and
     * recalculateTotals loop over them by index, so an empty list means no work and a zero total.
     */
    List<DiscRange> discRanges = new ArrayList<>();
    List<SearchResult> searchResults = new ArrayList<>();
    List<Discount> selectedDiscounts = new ArrayList<>();
    List<String> stringList = new ArrayList<>();
    private Context context;
    private JSONObject customParams = new JSONObject();
    boolean hasHold = false;
    /**
     * Static, so it is shared by every instance of the fragment; sendAlvoRio refuses to post
     * while it is null.
     */
    public static String defaultTerms;
    /**
     * Always prints two decimals, so 1234.5 formats as "1234.50" and 0 as "0.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    StoneDetailAdapter adapter;
    private boolean allSelected3 = false;
    int lastStatus = 0;
    double basePrice = 0.0,deductWvdPer = 0.0, rapDiscount = 0.0;
    private JSONObject deleteRequest;
    /**
     * Static and public, so its value survives across fragment instances and can be read or
     * changed outside this class.
     */
    public static boolean allSelected = false;
    double wvdAmount = 0.0,wvdPercentage = 0.0, remainingTotal = 0.0, payableTotal = 0.0;

    /**
     * Shows a single-OK, non-cancelable dialog with the given text. The title and message go
     * through UiUtils.createFontSpan, and the buttons are given the default font only after
     * show(), because the button views are built when the dialog is created and shown.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(UiUtils.createFontSpan(context, "Northstar Gems"));
        alertDialog.setMessage(UiUtils.createFontSpan(context, message));
        // Non-cancelable, so back or outside taps do not close it; only the OK button does.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
        AlertDialog dia = alertDialog.create();
        dia.show();
        Button btn = dia.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setTypeface(UiUtils.loadDefaultFont(context));
        // The negative button is styled too, even though none is set here, so the code matches the
        // two-button dialogs below.
        btn = dia.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn.setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Rebuilds commissionTotal from every entry in selectedDiscounts, applying the given
     * percentage and a per-stone factor. The sum then either feeds loadWvdAmounts or resets the
     * footer to zero.
     */
    private void recalculateTotals(double newPercentage) {
        // Reset first so repeated calls, e.g. each time the percentage changes, do not add on top
        // of an earlier total.
        commissionTotal = 0;
        for (int i= 0; i< selectedDiscounts.size(); i++){
            // An entry whose hasViewRequest flag is true gets a factor of 0, and every other entry
            // gets 0.50.
            boolean isEbid = selectedDiscounts.get(i).isHasViewRequest();
            double factor;
            if (isEbid) factor = 0.00;
            else factor = 0.50;
            // getTotal() must hold a numeric string; Double.valueOf throws NumberFormatException
            // otherwise, and nothing here catches it.
            double rate = Double.valueOf(selectedDiscounts.get(i).getTotal());
            // Commission = (Total * (100 - CrDrPer) / 100) * ((100 - commission) / 100)
            double commission = (rate * ((100 - newPercentage) / 100)) * ((100 - factor)/100);
            commissionTotal =commissionTotal  + commission;
        }

        // Only a positive sum goes on to loadWvdAmounts. Zero, which includes an empty selection,
        // and a negative sum (possible when newPercentage is above 100) both take the reset
        // branch.
        if (commissionTotal > 0) {
            loadWvdAmounts(commissionTotal);
        } else {
            amountText.setText("$0");
            percentText.setText("0%");
            deductWvdPer = 0;
        }
    }

    /**
     * Same layout as showMessageDialog but with a fixed message. It tells the user that every
     * stone needs a new discount or price per carat.
     */
    private void showDiscountRequiredDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(UiUtils.createFontSpan(context, "Northstar Gems"));
        alertDialog.setMessage(UiUtils.createFontSpan(context, "New Discounts Or $/CTS. For All Stones(s) Are Required"));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
        AlertDialog dia = alertDialog.create();
        dia.show();
        Button btn = dia.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setTypeface(UiUtils.loadDefaultFont(context));
        btn = dia.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn.setTypeface(UiUtils.loadDefaultFont(context));
    }


    /**
     * Passed as they stand into OfferDialogFragment when confirmStoneRequest gets a false data
     * flag; all four start at 0.
     */
    double discountRate = 0, maxPrice = 0, shippingCost = 0, adjustedTotal = 0;

    /**
     * Asks the user to confirm a short hold; the confirm button forwards the request unchanged to
     * sendAlvoRio.
     */
    private void showAlvoRioDialog(JSONObject request) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.alvoRio)));
        alertDialog.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.confirm), (dialog, which) -> {
            // With a null request, confirming just closes the dialog and nothing is sent.
            if (request != null) {
                sendAlvoRio(request);
            }
        });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        AlertDialog dia = alertDialog.create();
        dia.show();

        Button yesBtn = dia.getButton(AlertDialog.BUTTON_POSITIVE);
        yesBtn.setTypeface(UiUtils.loadDefaultFont(context));

        Button noBtn = dia.getButton(AlertDialog.BUTTON_NEGATIVE);
        noBtn.setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Posts the short-hold request to saveViewRequestUrl. The server's message is always toasted,
     * and a status of 200 also triggers resetList so the list reloads.
     */
    private void sendAlvoRio(JSONObject object) {
        // Gate on the static terms value: while it is null no request is made and only a short
        // toast appears.
        if (defaultTerms != null) {
            JsonApi.postJsonChecked(q(), ApiUrls.saveViewRequestUrl, object, true,  new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // getInt and getString throw JSONException when the keys are missing; the
                        // catch below turns that into a toast.
                        int status = json.getInt("status");
                        String message = json.getString("message");

                        // Only 200 counts as success; any other status shows the same message but
                        // leaves the list as it is.
                        if (status == 200) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            resetList();
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(String error) {
                    ToastUtils.showToast(context, error);
                }
            });
        } else {
            Toast.makeText(context, "Terms are not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts a confirm-order request and routes on the reply. A status other than 200 only shows
     * the server message. Status 200 shows a toast and then either opens OfferDialogFragment or
     * moves to the confirmed-stone list, depending on the data field.
     */
    private void confirmStoneRequest(JSONObject request) {
        JsonApi.postJsonChecked(q(), ApiUrls.saveConfirmOrderUrl, request, true,  new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    String message = json.getString("message");

                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        // data decides the next screen: false opens the offer dialog, and true,
                        // absent or JSON null all lead to the confirmed list.
                        if (json.has("data") && !json.isNull("data")) {
                            boolean isUnlocked = json.getBoolean("data");
                            // getBoolean also accepts the strings "true"/"false"; any other value
                            // throws JSONException and ends in the error toast.
                            if (!isUnlocked) {
                                OfferDialogFragment bidDialog = new OfferDialogFragment(discountRate, maxPrice, shippingCost, adjustedTotal);
                                bidDialog.m2(F(), bidDialog.Z());
                            } else {
                                Fragment fragment = new StoneListFragment(SearchType.ConfirmStone);
                                Bundle bundle = new Bundle();
                                bundle.putString("confirmed_stone", "true");
                                fragment.F1(bundle);
                                String fragmentName = StoneListFragment.class.getName();
                                ((MainActivity) context).openFragment(fragment, fragmentName, true);
                            }
                        } else {
                            Fragment fragment = new StoneListFragment(SearchType.ConfirmStone);
                            Bundle bundle = new Bundle();
                            bundle.putString("confirmed_stone", "true");
                            fragment.F1(bundle);
                            String fragmentName = StoneListFragment.class.getName();
                            ((MainActivity) context).openFragment(fragment, fragmentName, true);
                        }
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Looks up every view from the inflated layout v and wires the listeners. context must be set
     * beforehand, because SessionManager and the session lookup use it.
     */
    private void bindViews(View v) {
        imageView = (ImageView) v.findViewById(R.id.imglockTerm);
        // Clicks on the lock-term image are routed to this fragment's onClick.
        imageView.setOnClickListener(this);
        selectedTermText = (TextView) v.findViewById(R.id.txtSelectedTermView);
        percentText = (TextView) v.findViewById(R.id.txtCommonFPer);
        amountText = (TextView) v.findViewById(R.id.txtCommonFAmount);
        closeLayout = (LinearLayout) v.findViewById(R.id.display_totalNew);
        infoIcon = (ImageView) v.findViewById(R.id.imgEditTermbottom);
        moreIcon = (ImageView) v.findViewById(R.id.imgViewMyBid);
        closeIcon = (ImageView) v.findViewById(R.id.imgWvdBrekOut);
        countBadge = (TextView) v.findViewById(R.id.txtOldPricePerCarat);
        extraTotalView = (TextView) v.findViewById(R.id.txtOldTotalDiscount);
        summaryLayout = (LinearLayout) v.findViewById(R.id.display_total2);
        remainingLayout = (LinearLayout) v.findViewById(R.id.remainingLayout);
        bottomLayout = (LinearLayout) v.findViewById(R.id.totalPayableLayout);
        discountLayout = (LinearLayout) v.findViewById(R.id.timerLayout);
        offerText = (TextView) v.findViewById(R.id.txtTerms);
        countText2 = (TextView) v.findViewById(R.id.timerText);
        wdvTitleText = (TextView) v.findViewById(R.id.txtWDVTitle);
        payableText = (TextView) v.findViewById(R.id.txtWDVTotal);
        remainingLabelView = (TextView) v.findViewById(R.id.txtTitleRemaining);
        remainingText = (TextView) v.findViewById(R.id.txtRemainingTotal);
        finalPayableLabelView = (TextView) v.findViewById(R.id.txtTotalPayableTitle);
        finalPayableText = (TextView) v.findViewById(R.id.txtTotalPayable);
        headerImage = (ImageView) v.findViewById(R.id.imgWVDInfo);
        // Created here, so it is tied to the thread that runs bindViews.
        handler = new Handler();
        snackbarParent = (RelativeLayout) v.findViewById(R.id.frame);
        badgeLayout = (RelativeLayout) v.findViewById(R.id.topLinearLayout);
        newArrivalLabel = (TextView) v.findViewById(R.id.txtArrival);
        holdLabel = (TextView) v.findViewById(R.id.txtBusiness);
        twinLabel = (TextView) v.findViewById(R.id.txtTwin);
        ebidLabel = (TextView) v.findViewById(R.id.txtActiveBid);
        revisedLabel = (TextView) v.findViewById(R.id.txtRevised);
        colorText = (TextView) v.findViewById(R.id.txtisInView);
        session = new SessionManager(context);
        // The session value is cast straight to String; userId stays null if the key is absent.
        userId = (String) session.getUserDetails().get("uId");
        caratCountView = (TextView) v.findViewById(R.id.txtTotalCarat);
        countText = (TextView) v.findViewById(R.id.txtNo);
        resultsList = (RecyclerView) v.findViewById(R.id.serachresultrecylcer);
        payableLabelText = (TextView) v.findViewById(R.id.txtNoFound);
        closeText = (TextView) v.findViewById(R.id.txtTotalAll);
        netValueText = (TextView) v.findViewById(R.id.txtPricePerCarat);
        marginText = (TextView) v.findViewById(R.id.txtTotalRapRate);
        certText = (TextView) v.findViewById(R.id.txtTitleNo);
        titleTotalCaratText = (TextView) v.findViewById(R.id.txtTitleTotalCarat);
        discountAnchor = (TextView) v.findViewById(R.id.txtTitleTotalDiscount);
        grossText = (TextView) v.findViewById(R.id.txtTitleTotalRapRate);
        priceLabelView = (TextView) v.findViewById(R.id.txtTitlePricePerCarat);
        titleTotalAllText = (TextView) v.findViewById(R.id.txtTitleTotalAll);
        emptyLabel = (TextView) v.findViewById(R.id.txtTotalDiscount);
        bottomUpLayout = (LinearLayout) v.findViewById(R.id.bottomUp2);
        addButton = (Button) v.findViewById(R.id.btn_mydemand);
        bidButton = (Button) v.findViewById(R.id.btn_Ebid);
        actionIconLeft = (ImageView) v.findViewById(R.id.cart);
        actionIconRight = (ImageView) v.findViewById(R.id.add);
        filterIcon = (ImageView) v.findViewById(R.id.wishlist);
        moreImage = (ImageView) v.findViewById(R.id.imgMore);
        viewRequestIcon = (ImageView) v.findViewById(R.id.imgViewRequest);
        actionIconMiddle = (ImageView) v.findViewById(R.id.imgAlvoRio);
        backgroundImage = (ImageView) v.findViewById(R.id.imgqc);
        deleteImage = (ImageView) v.findViewById(R.id.imgDelete);
        shimmerLayout = (ShimmerFrameLayout) v.findViewById(R.id.shimmerSavedSearchLayout);
        // The shimmer placeholder starts visible, so loading is shown until later code hides it.
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.o();

        selectAllBox = (CheckBox) v.findViewById(R.id.all_stone_check);

        // Toggling select-all first sets every result's selected flag and then calls
        // updateSelection once per index, so the per-item bookkeeping sees the new flags. adapter
        // must already be assigned when the list is non-empty, or the adapter call throws
        // NullPointerException.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches call adapter.m() once per item inside the loop, not once after it.
                if (isChecked) {
                    for (int i = 0; i < searchResults.size(); i++) {
                        searchResults.get(i).setSelected(true);
                        adapter.m();
                    }
                } else {
                    for (int i = 0; i < searchResults.size(); i++) {
                        searchResults.get(i).setSelected(false);
                        adapter.m();
                    }
                }

                // Runs for every index whatever the checkbox state, so checking and unchecking
                // both pass through updateSelection.
                for (int i = 0; i < searchResults.size(); i++) {
                    updateSelection(i, isChecked);
                }
            }
        });
    }


    /**
     * Public so it can be registered from outside this class; any broadcast it receives reloads
     * the list through resetList, whatever the intent holds.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetList();
        }
    };


    /**
     * Applies one row's checkbox change sent as a broadcast. It mirrors the select-all loop, but
     * for a single position.
     */
    public BroadcastReceiver checkDemandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to position 0 and unchecked, so an intent without them
            // unchecks the first row.
            int position = intent.getIntExtra("itemPosition", 0);
            boolean isChecked = intent.getBooleanExtra("itemCheckedOrNot", false);
            updateSelection(position, isChecked);
        }
    };

    /**
     * After confirmation, wraps the single stone id in a one-element array under "listOfStrings"
     * and hands it to addToCart.
     */
    private void showDeleteStoneDialog(String stoneId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmDeleteTitle)));
        alertDialog.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantDeleteStone)));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.delete), (dialog, which) -> {
            try {
                // Built inside try so that a JSONException from put is only printed, and the
                // dialog still closes.
                JSONObject obj = new JSONObject();
                JSONArray array = new JSONArray();
                array.put(stoneId);
                obj.put("listOfStrings", array);

                addToCart(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        AlertDialog dia = alertDialog.create();
        dia.show();

        Button yesBtn = dia.getButton(AlertDialog.BUTTON_POSITIVE);
        yesBtn.setTypeface(UiUtils.loadDefaultFont(context));

        Button noBtn = dia.getButton(AlertDialog.BUTTON_NEGATIVE);
        noBtn.setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Confirms an e-bid. A non-empty stoneId leads to updateBidStatus with the stone data, while a
     * null or empty id leads to sendBidRequest with the stone alone.
     */
    private void showEbidDialog(String stoneId, JSONObject stone) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmEBidTitle)));
        alertDialog.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantConfirmEbidStone)));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.confirm), (dialog, which) -> {
            // The null check comes first, so isEmpty() is never called on a null id.
            if (stoneId != null && !stoneId.isEmpty()) {
                updateBidStatus(stone, stoneId);
            } else {
                sendBidRequest(stone);
            }
            // The dialog is dismissed after the chosen request call returns.
            dialog.dismiss();
        });

        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        AlertDialog dia = alertDialog.create();
        dia.show();

        Button yesBtn = dia.getButton(AlertDialog.BUTTON_POSITIVE);
        yesBtn.setTypeface(UiUtils.loadDefaultFont(context));

        Button noBtn = dia.getButton(AlertDialog.BUTTON_NEGATIVE);
        noBtn.setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Confirms a delete and passes the given object unchanged to removeStone; cancel closes the
     * dialog with no request.
     */
    private void showDeleteObjectDialog(JSONObject object) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmDeleteTitle)));
        alertDialog.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantDeleteStone)));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.delete), (dialog, which) -> {
            removeStone(object);
        });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        AlertDialog dia = alertDialog.create();
        dia.show();

        Button btnYes = dia.getButton(AlertDialog.BUTTON_POSITIVE);
        btnYes.setTypeface(UiUtils.loadDefaultFont(context));

        Button btnNo = dia.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNo.setTypeface(UiUtils.loadDefaultFont(context));
    }

}
