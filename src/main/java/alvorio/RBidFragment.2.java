/*
 * Drives a stone bid list screen. It fetches the user's bid terms and flags from
 * ApiUrls.getEBidTermsUserUrl through JsonApi, then resets running totals and summary labels and
 * restarts loading from page 0 via loadSearchResults. loadTermsAndFlags reads the terms and the
 * fee flag, and when that flag is present it calls loadTerms on the same URL; loadTerms also
 * updates the demand icons and the bid count. The two AsyncTask subclasses wait briefly off the
 * main thread, then clear lists, counters and labels on the UI thread: ResetTask reloads for the
 * active filters, and BidLoadTask parses a response it was given. Many views and flags are static,
 * so every instance of the class shares them.
 */
package alvorio;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.StoneBidAdapter;
import callback.ResponseCallback;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.config.ApiUrls;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import model.BidType2;
import org.json.JSONException;
import org.json.JSONObject;
import app.session.PrefsStore;
import app.util.JsonApi;
import app.util.PaginationListener;

/**
 * Also acts as a click listener and as MainActivity.ContentListener, so other code can call into
 * it. Most state lives in package-private fields that the reset paths below zero one by one, so
 * any new total or list field must be added to each reset block.
 */
public class RBidFragment extends Fragment implements View.OnClickListener,
        MainActivity.ContentListener {

    /**
     * Static and shared. It is set false on any request error and set true only after a successful
     * response whose terms and termsDays are both non-empty; a success with empty values leaves it
     * unchanged.
     */
    public static boolean isAllSelected;
    String userId;
    /**
     * Static value of the server's isBidFper flag. It chooses which settings drawable
     * availableIcon shows.
     */
    public static boolean bidFeeEnabled;
    /**
     * Static value of the server's isMyDemand flag. It decides whether clearFilterIcon or
     * demandOnIcon is shown, depending on isDemandTab.
     */
    public static boolean isBidMode;
    /**
     * These flags choose the UI branches in loadTerms. In ResetTask, each filter flag that is true
     * issues its own reload of page 0.
     */
    boolean isDemandTab = false, hasFilterP = false, isBidClosed = false,
            isNewArrivalFilter = false, isRevisedPriceFilter = false,
            isTwinStoneFilter = false, isSoldFilter = false;
    /**
     * bidCount comes from the server's ebidCnt and appears in the demand label. pageIndex2 is the
     * page passed to loadSearchResults, and every reset path sets it back to 0.
     */
    int bidCount, itemCount, resultIdCounter, pageIndex2;
    /**
     * Running totals for the list and the summary panel. onConfigurationChanged, ResetTask and
     * BidLoadTask each zero them by hand, so they stay consistent only if every block lists every
     * field.
     */
    double grossWeight, discountPercent, goldWeight, averageDiscount,
            totalValue, remainingAmount, finalAmount, adjustedTotal,
            discountTotal, discountAmount, avgDiscount2, avgRate,
            finalAmount2, adjustAmount, discountPercent2, cgstAmount, averageDiscount2, averageRate;
    TextView itemCountText, totalWeightText, totalDiscountText, amountTotalText,
            pricePerCaratText, averageDiscountText, wvdLabel, wvdValue,
            finalPayableText, remainingLabel, remainingValue, payableLabel,
            discountPercentText, amountText, colorText, clarityText, cutText,
            fluorescenceText, polishText, priceLabel, certificateText,
            emptyText, demandLabel;

    LinearLayout summaryLayout;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    StoneBidAdapter stoneAdapter;
    List<SearchResult> bidResults = new ArrayList<>();
    BidType2 bidType;
    /**
     * Static views are shared across instances, so the last instance to assign them owns them. The
     * network callbacks write to them without null checks, except availableIcon.
     */
    static TextView timerText, discountLabel, avgLabel, termsText;
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> searchResults2 = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    static ImageView viewRequestIcon, alertIcon, accountIcon,
            clearFilterIcon, filterIcon2, availableIcon,
            demandOnIcon, cartIcon2;
    /**
     * Assigned in x0 from q() and used for resources and as the AppCompatActivity whose UI thread
     * the tasks post to; the cast in the tasks fails if it holds anything else.
     */
    private static Context appContext;
    static LinearLayout contentLayout;

    ArrayList<Long> downloadIds = new ArrayList<>();
    DecimalFormat priceFormat2 = new DecimalFormat("0.00");
    /**
     * Static, so terms fetched by one instance are visible to others. loadTerms and
     * loadTermsAndFlags overwrite each value only when the response holds a non-null entry for it.
     */
    public static String bidTerms, bidTermsDays;
    /**
     * Only its string form is read here. In loadTerms, a non-null value with content blocks the
     * ebidCnt update, just as a saved revised filter does.
     */
    JSONObject cachedJson;

    @Override
    public void x0(Bundle bundle) {
        // The super call runs before the shared context is captured, and appContext is set on
        // every call, so a later instance replaces an earlier one.
        super.x0(bundle);
        H1(true);
        appContext = q();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Column and empty-state labels are read again from resources, so they match the resources
        // in effect after the configuration change.
        colorText.setText(appContext.getResources().getString(R.string.no));
        clarityText.setText(appContext.getResources().getString(R.string.t_cts));
        cutText.setText(appContext.getResources().getString(R.string.disc));
        polishText.setText(appContext.getResources().getString(R.string.rapRate));
        priceLabel.setText(appContext.getResources().getString(R.string.price_cts));
        fluorescenceText.setText(appContext.getResources().getString(R.string.totalTilte));
        emptyText.setText(appContext.getResources().getString(R.string.stone_not_found));
        // Every total, counter and list is cleared before the reload, so totals summed from the
        // next load start from zero rather than adding to old values.
        itemCount = 0;
        discountPercent = 0;
        goldWeight = 0;
        grossWeight = 0;
        averageRate = 0;
        finalAmount2 = 0;
        averageDiscount = 0;
        totalValue = 0;
        itemCountText.setText(String.valueOf(0));
        totalWeightText.setText(String.valueOf(0));
        totalDiscountText.setText(String.valueOf(0));
        amountTotalText.setText(String.valueOf(0));
        pricePerCaratText.setText(String.valueOf(0));
        averageDiscountText.setText(String.valueOf(0));
        resultIdCounter = 0;
        searchResults.clear();
        searchResults2.clear();
        discounts.clear();
        bidResults.clear();
        isBidClosed = false;
        bidCount = 0;
        pageIndex2 = 0;
        remainingAmount = 0;
        finalAmount = 0;
        adjustedTotal = 0;
        discountTotal = 0;
        discountAmount = 0;
        avgDiscount2 = 0;
        avgRate = 0;
        adjustAmount = 0;
        cgstAmount = 0;
        averageDiscount2 = 0;
        // Amount fields show a literal "$0", while the count and weight fields above show a plain
        // "0".
        amountText.setText("$0");
        discountPercentText.setText("0%");
        summaryLayout.setVisibility(View.GONE);
        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
        wvdValue.setText("$0");
        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
        remainingValue.setText("$0");
        payableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
        finalPayableText.setText("$0");

        // Restarts loading from page 0 with the bid-closed flag that was just reset to false.
        loadSearchResults(pageIndex2, false, isBidClosed, false);
        // BidType2.valueOf("eBid") resolves the enum constant by name. Only types other than eBid
        // get the pagination listener, so an eBid list loads once and never pages on scroll.
        if (!bidType.equals(BidType2.valueOf("eBid"))) {
            recyclerView. u();
            // The listener's onLoadMore triggers loadNextPage; the hide and show hooks do nothing.
            recyclerView. l(new PaginationListener() {
                @Override
                public void onHide() {
                }

                @Override
                public void onLoadMore() {
                    loadNextPage();
                }

                @Override
                public void onShow() {
                }
            });
        }
        // The superclass is notified only after all fields are reset and the reload has been
        // started.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the terms, the fee flag, the demand flag and the bid count for the current userId, and
     * applies each to fields and views. It is reached either directly or from loadTermsAndFlags
     * once the fee flag has been read.
     */
    public void loadTerms() {
        String url = ApiUrls.getEBidTermsUserUrl + userId;
        JSONObject data = new JSONObject();
        // The request body is an empty JSONObject; the user is identified only by the userId
        // appended to the URL.
        JsonApi.getJson(q(), url, data, true, new ResponseCallback() {

            @Override
            public void onError(String error1) {
                // On failure only isAllSelected changes; terms, icons and counts keep their
                // previous values.
                isAllSelected = false;
            }

            @Override
            public void onSuccess(String response1) {
                try {
                    JSONObject jsonObject = new JSONObject(response1);
                    // getInt throws JSONException if status is missing, and the catch below only
                    // prints it, so such a response changes nothing.
                    if (jsonObject.getInt("status") == 200) {
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            if (dataObject.has("terms")) {
                                if (!dataObject.isNull("terms")) {
                                    bidTerms = dataObject.getString("terms");
                                }
                            }
                            if (dataObject.has("termsDays")) {
                                if (!dataObject.isNull("termsDays")) {
                                    bidTermsDays = dataObject.getString("termsDays");
                                }
                            }
                            // Both values must be non-empty to set isAllSelected; one empty value
                            // leaves the flag at its earlier state.
                            if (!bidTerms.isEmpty() && !bidTermsDays.isEmpty()) {
                                isAllSelected = true;
                            }
                            // The drawable is switched only when availableIcon exists;
                            // bidFeeEnabled is updated either way.
                            if (dataObject.has("isBidFper")) {
                                if (!dataObject.isNull("isBidFper")) {
                                    bidFeeEnabled = dataObject.getBoolean("isBidFper");
                                    if (bidFeeEnabled) {
                                        if (availableIcon != null) {
                                            availableIcon. setImageResource(R.drawable.ic_settings_red);
                                        }

                                    } else {

                                        if (availableIcon != null) {
                                            availableIcon. setImageResource(R.drawable.ic_settings);
                                        }
                                    }
                                }
                            }
                            if (dataObject.has("isMyDemand")) {
                                if (!dataObject.isNull("isMyDemand")) {
                                    isBidMode = dataObject.getBoolean("isMyDemand");

                                    // With demand on, the demand tab shows demandOnIcon and other
                                    // tabs show clearFilterIcon; with demand off, only
                                    // clearFilterIcon is hidden and demandOnIcon keeps its state.
                                    if (isBidMode) {
                                        if (isDemandTab) {
                                            clearFilterIcon.setVisibility(View.GONE);
                                            demandOnIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            clearFilterIcon.setVisibility(View.VISIBLE);
                                            demandOnIcon.setVisibility(View.GONE);
                                        }
                                    } else {
                                        clearFilterIcon.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // A closed bid or the demand tab takes priority, so in that case the
                            // ebidCnt count from this response is not applied.
                            if (isBidClosed || isDemandTab) {

                                // The label is the yourDemand string followed by the current count
                                // in brackets; for example, bidCount 5 gives the string followed
                                // by " (5)".
                                if (isDemandTab) {
                                    demandLabel.setText(appContext.getResources()
                                            .getString(R.string.yourDemand) + " (" + bidCount + ")");
                                } else {
                                    clearFilterIcon.setVisibility(View.GONE);
                                    filterIcon2.setVisibility(View.GONE);
                                }
                            } else {
                                // The count is applied only with no active filter: both the saved
                                // revised filter and the string form of cachedJson must be null or
                                // empty.
                                String revisedFilter = PrefsStore.getRevisedFilterObject(appContext);
                                String filterNormalB = "";
                                if (cachedJson != null)
                                    filterNormalB = cachedJson.toString();

                                if ((revisedFilter == null || revisedFilter.isEmpty()) && (filterNormalB == null || filterNormalB.isEmpty())) {
                                    if (dataObject.has("ebidCnt")) {
                                        if (!dataObject.isNull("ebidCnt")) {
                                            // ebidCnt is read as a string and parsed to an int,
                                            // and updateTabTitle then runs with the new bidCount.
                                            bidCount = Integer.parseInt(dataObject.getString("ebidCnt"));
                                            updateTabTitle();
                                        }
                                    }
                                }
                            }

                            // Shows terms and days joined by a hyphen; for example, terms "X" and
                            // days "30" give "X-30".
                            termsText.setText(bidTerms + "-" + bidTermsDays);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Performs the same request and the same handling of terms and the fee flag as loadTerms, but
     * not the demand or count handling. Those happen only when it goes on to call loadTerms.
     */
    public void loadTermsAndFlags() {
        String url = ApiUrls.getEBidTermsUserUrl + userId;
        JSONObject data = new JSONObject();
        JsonApi.getJson(q(), url, data, true, new ResponseCallback() {

            @Override
            public void onError(String error1) {
                isAllSelected = false;
            }

            @Override
            public void onSuccess(String response1) {
                try {
                    JSONObject jsonObject = new JSONObject(response1);
                    if (jsonObject.getInt("status") == 200) {
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            if (dataObject.has("terms")) {
                                if (!dataObject.isNull("terms")) {
                                    bidTerms = dataObject.getString("terms");
                                }
                            }
                            if (dataObject.has("termsDays")) {
                                if (!dataObject.isNull("termsDays")) {
                                    bidTermsDays = dataObject.getString("termsDays");
                                }
                            }
                            if (!bidTerms.isEmpty() && !bidTermsDays.isEmpty()) {
                                isAllSelected = true;
                            }
                            if (dataObject.has("isBidFper")) {
                                if (!dataObject.isNull("isBidFper")) {
                                    bidFeeEnabled = dataObject.getBoolean("isBidFper");
                                    if (bidFeeEnabled) {
                                        if (availableIcon != null) {
                                            availableIcon. setImageResource(R.drawable.ic_settings_red);
                                        }

                                    } else {

                                        if (availableIcon != null) {
                                            availableIcon. setImageResource(R.drawable.ic_settings);
                                        }
                                    }
                                    // Reached only when isBidFper is present and non-null, so a
                                    // response without it never triggers the second request or the
                                    // demand and count updates.
                                    loadTerms();
                                }
                            }

                            // Runs after loadTerms has been started but before its response
                            // arrives, so the text shows the values from this response.
                            termsText.setText(bidTerms + "-" + bidTermsDays);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the discount typed for the row at selectedPos, shows the resulting rate as a hint in
     * edittext, and enables offer only while the discount stays within 5 points above that row's
     * listed discount.
     */
    void validateDiscount2(List<Discount> discounts, int selectedPos, EditText edittext, EditText discount, TextView offer) {

        // -999 marks an empty discount field
        double discount2 = -999;

        // Input is trimmed first, so a field holding only spaces counts as empty and keeps the
        // -999 marker.
        if (!discount.getText().toString().trim().isEmpty()) {
            String strDisc = discount.getText().toString().trim();
            // Any input that starts with a dot is replaced by "0", both in the variable and in the
            // field, so ".5" becomes 0 rather than 0.5.
            if (strDisc.startsWith(".")) {
                strDisc = "0";
                discount.setText("0");
            }
            discount2 = Double.parseDouble(strDisc);
        }
        if (discount2 != -999) {

            // Rate = gRap × (100 − discount) / 100. For example, gRap 1000 and discount 10 give
            // 900, shown as "900.00" through the two-decimal format.
            double offeredRate = discounts.get(selectedPos).getgRap() * (100 - discount2) / 100;
            edittext.setHint(String.valueOf(priceFormat2.format(offeredRate)));

            // The listed discount is a string parsed to a double, and the limit is that value plus
            // 5. For a listed "20", the limit is 25: 25 keeps offer enabled and 26 disables it.
            if (discount2 > (Double.valueOf(discounts.get(selectedPos).getDiscount()) + 5)) {
                discount.requestFocus();
                offer.setEnabled(false);
                offer.setClickable(false);
            } else {
                discount.setError(null);
                offer.setEnabled(true);
                offer.setClickable(true);
            }
        } else {
            // An empty field clears any error and the hint and disables offer, so no offer can be
            // made without a discount.
            discount.setError(null);
            edittext.setHint("");
            offer.setEnabled(false);
            offer.setClickable(false);
        }
    }

    /**
     * Wipes the list, totals and labels and rebuilds the layout manager, then reloads page 0 for
     * each active filter.
     */
    private class ResetTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(q());
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The 600 ms pause runs on the background thread. All view and list changes after
                // it are posted to the UI thread, because views must only be touched there.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The progress dialog is shown again here and dismissed at the end of this
                        // block; onPostExecute also dismisses it.
                        DialogHelper.showProgressDialog(q());
                        // Selection flags are cleared on each row before the list is emptied. The
                        // adapter call after it gets the range 0 to the old size, so it must run
                        // before clear().
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(false);
                        }
                        stoneAdapter.q(0, searchResults.size());
                        searchResults.clear();
                        discounts.clear();

                        recyclerView.removeAllViewsInLayout();
                        recyclerView.getRecycledViewPool().b();
                        // A new LinearLayoutManager replaces the old one, and the field is updated
                        // so later code uses the new instance.
                        layoutManager = new LinearLayoutManager(appContext);
                        recyclerView.setLayoutManager(layoutManager);

                        pageIndex2 = 0;
                        itemCount = 0;
                        discountPercent = 0;
                        goldWeight = 0;
                        grossWeight = 0;
                        averageRate = 0;
                        finalAmount2 = 0;
                        averageDiscount = 0;
                        totalValue = 0;
                        bidCount = 0;
                        resultIdCounter = 0;
                        remainingAmount = 0;
                        finalAmount = 0;
                        adjustedTotal = 0;
                        discountTotal = 0;
                        discountAmount = 0;
                        avgDiscount2 = 0;
                        avgRate = 0;
                        discountLabel.setText("0");
                        avgLabel.setText("0");
                        itemCountText.setText(String.valueOf(itemCount));
                        totalWeightText.setText("0");
                        totalDiscountText.setText("0");
                        amountTotalText.setText("0");
                        pricePerCaratText.setText("0");
                        averageDiscountText.setText("0");
                        adjustAmount = 0;
                        cgstAmount = 0;
                        averageDiscount2 = 0;
                        amountText.setText("$0");
                        discountPercentText.setText("0%");
                        summaryLayout.setVisibility(View.GONE);
                        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
                        wvdValue.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
                        remainingValue.setText("$0");
                        payableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                        finalPayableText.setText("$0");
                        // Only for eBid, and only when bidType is non-null, is the adapter
                        // detached and dropped, so the next eBid load needs a new adapter.
                        if (bidType != null && bidType.equals(BidType2.valueOf("eBid"))) {
                            recyclerView.setAdapter(null);
                            stoneAdapter = null;
                        }

                        // isBidClosed is cleared before any reload, so the loads below never run
                        // in closed mode.
                        isBidClosed = false;
                        // Each true flag makes its own loadSearchResults call for page 0, so two
                        // true flags mean two calls. With no flag set, the list stays empty.
                        if (isRevisedPriceFilter) {
                            loadSearchResults(pageIndex2, true, false, false);
                        }
                        if (isTwinStoneFilter) {
                            loadSearchResults(pageIndex2, true, false, false);
                        }
                        if (isSoldFilter) {
                            loadSearchResults(pageIndex2, true, false, false);
                        }
                        if (isNewArrivalFilter) {
                            loadSearchResults(pageIndex2, true, false, false);
                        }
                        if (hasFilterP) {
                            loadSearchResults(pageIndex2, true, false, false);
                        }

                        // Dismissed at the end of the UI block; an exception skips this and
                        // reaches only the print in the catch.
                        DialogHelper.dismissProgressDialog();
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
            DialogHelper.dismissProgressDialog();

        }

    }


    /**
     * Clears all list state and totals, then parses a JSON response string supplied by the caller,
     * but only when bidType is eBid.
     */
    private class BidLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Raw response kept from construction until the UI block parses it.
         */
        String responseJson;

        public BidLoadTask(String responseJson) {
            this.responseJson = responseJson;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(q());
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        DialogHelper.showProgressDialog(q());
                        // The adapter is removed and set to null on every run, whatever bidType
                        // is, so the parse below starts without an adapter.
                        searchResults.clear();
                        searchResults2.clear();
                        recyclerView.removeAllViewsInLayout();
                        recyclerView.getRecycledViewPool().b();
                        recyclerView.setAdapter(null);
                        stoneAdapter = null;
                        itemCount = 0;
                        discountPercent = 0;
                        goldWeight = 0;
                        grossWeight = 0;
                        averageRate = 0;
                        finalAmount2 = 0;
                        averageDiscount = 0;
                        totalValue = 0;
                        bidCount = 0;
                        resultIdCounter = 0;
                        discounts.clear();
                        bidResults.clear();
                        isBidClosed = false;
                        remainingAmount = 0;
                        finalAmount = 0;
                        adjustedTotal = 0;
                        discountTotal = 0;
                        discountAmount = 0;
                        avgDiscount2 = 0;
                        avgRate = 0;
                        adjustAmount = 0;
                        cgstAmount = 0;
                        averageDiscount2 = 0;
                        amountText.setText("$0");
                        discountPercentText.setText("0%");
                        itemCountText.setText(String.valueOf(itemCount));
                        totalWeightText.setText("0");
                        totalDiscountText.setText("0");
                        amountTotalText.setText("0");
                        pricePerCaratText.setText("0");
                        averageDiscountText.setText("0");
                        summaryLayout.setVisibility(View.GONE);
                        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
                        wvdValue.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
                        remainingValue.setText("$0");
                        payableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                        finalPayableText.setText("$0");
                        discountLabel.setText("0");
                        avgLabel.setText("0");
                        // Unlike ResetTask, this path also hides the discount and average labels.
                        discountLabel.setVisibility(View.GONE);
                        avgLabel.setVisibility(View.GONE);
                        pageIndex2 = 0;
                        // Guarded because layoutManager may still be null if no code has assigned
                        // it yet.
                        if (layoutManager != null) {
                            layoutManager.z2(0, 0);
                        }
                        // The dialog is dismissed before parsing starts, so parseSearchResponse
                        // runs with no progress dialog from this block.
                        DialogHelper.dismissProgressDialog();
                        // A malformed string throws JSONException here; the catch only prints it,
                        // leaving the screen cleared and empty.
                        JSONObject jsonObject = new JSONObject(responseJson);
                        // For any type other than eBid the response is ignored after the reset.
                        if (bidType.equals(BidType2.valueOf("eBid"))) {
                            parseSearchResponse(jsonObject);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closes the dialog opened in onPreExecute; the UI block has usually already dismissed
            // it.
            DialogHelper.dismissProgressDialog();

        }

    }

}
