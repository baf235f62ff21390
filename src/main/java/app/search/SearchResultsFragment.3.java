/*
 * Shows the stones returned by a search in a paged list and keeps running totals for the stones
 * the user ticks. Each tick goes through updateSelection. It adds or subtracts the stone's weight,
 * amounts and rates in the shared double fields, mirrors the stone into selectedResults and
 * discounts, and then redraws the summary texts and the select-all box. fetchBidTermDiscount
 * stores the chosen bid term in bidTerms, which later selections read for their deduction, and
 * applyDiscount turns the accumulated totals into a final amount and percent. Dialogs confirm
 * actions, save the current criteria through saveSearchToServer, and open DiscountFragment with
 * the selected discounts.
 */
package app.search;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StoneListAdapter;
import app.config.ApiUrls;
import app.util.JsonApi;
import app.util.PaginationListener;
import app.util.ToastUtils;
import app.util.UiUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import callback.ResponseCallback;
import enums.BidType2;
import enums.SearchType;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsFragment extends Fragment implements View.OnClickListener {

    RecyclerView resultsRecycler;
    LinearLayoutManager layoutManager;
    ShimmerFrameLayout shimmerLayout;
    StoneListAdapter stoneAdapter;
    TextView bidCountText, averagePriceText, bidTotalText, savingsText, commonPercentText, commonAmountText
            , bidCountLabel, discountAmountText, payableText, rapRateText, itemCountText;
    MenuItem menuItem;
    ImageView filterIcon, headerIcon, cartIcon2, addButton2;
    /**
     * These views and appContext are held in static fields, so they are shared by every instance
     * of the fragment and outlive any single one; updateSelection enables or dims addButton and
     * addToCartIcon through them.
     */
    private static ImageView addButton;
    private static ImageView addToCartIcon;
    private static LinearLayout bottomBar2;
    CheckBox allStoneCheckBox;
    private boolean isRefreshing;
    LinearLayout discountLayout;

    List<SearchResult> searchResults = new ArrayList<>();
    private List<Discount> discounts = new ArrayList<>();
    private static Context appContext;
    /**
     * Static and public, so one bid terms list is shared by all instances; fetchBidTermDiscount
     * searches it by name and days.
     */
    public static List<BidTermsData> bidTermsList = new ArrayList<>();
    /**
     * The bid term matched by the last successful fetchBidTermDiscount; it stays null until then,
     * and while it is null updateSelection applies no bid-term percent.
     */
    private BidTermsData bidTerms;
    private boolean holdConfirmed;

    /**
     * Holds the stones ticked in the list, in the same order as discounts; updateSelection adds
     * and removes entries in both lists together.
     */
    private List<SearchResult> selectedResults = new ArrayList<>();

    JSONObject searchParams;
    /**
     * Gives every summary text two fixed decimals, e.g. 12.5 shows as 12.50.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    int resultCount = 0, resultCount2 = 0, selectedCount = 0, filterCount = 0, cartCount = 0;
    /**
     * Running sums over the selected stones, kept by updateSelection: minCarat is total weight,
     * minDiscount sums getTotal, maxDiscount sums getRapRate, caratAlt sums weight times gRap,
     * discountedTotal sums the price after each stone's disc and the 0.5 percent cut, and
     * discountableTotal sums getTotal after the bid-term percent and the same cut. bidAmount,
     * averagePrice and averagePricePerCarat are recomputed from these sums after every tick.
     */
    double minCarat = 0, caratAlt = 0, bidAmount = 0, averagePricePerCarat = 0, minDiscount = 0, maxDiscount = 0,
            discountedTotal = 0, averagePrice = 0, averageDiscount = 0, maxLength = 0, maxDiscount2 = 0, discountableTotal = 0;
    double deductWvdPercent = 0, remainingPercent = 0;
    /**
     * Results of applyDiscount; they are also zeroed when a stone is unticked or the selection
     * empties.
     */
    double totalAmount = 0;
    double totalPercent = 0;
    private boolean discountApplied = false;
    private boolean isFirstLoad = false;
    private boolean hasAlvoRioItems = false;
    private boolean hasOfferItems = false;
    private boolean hasLabItems = false;
    private boolean hasMoreItems = false;
    private boolean isCartMode = false;

    private boolean isResultsLoaded = false;
    private boolean hideConfirmLayout = false;
    private boolean isFirstLoad2 = true;
    private boolean clearSearchOnExit = true;
    private boolean isBidMode = true;
    private boolean inSelectionMode = false; // false = all results, true = selected stones only
    private boolean isClarityVisible = false;

    /**
     * Passed to the adapter and checked by showResultCount, which sets a title only for the
     * SearchStone and saveStone types.
     */
    public SearchType searchType;
    private boolean autoRefresh = true;
    private boolean isBidTermsApplied = false;
    private boolean dataLoaded;
    String userId;

    /**
     * Builds a non-cancelable confirm dialog from lab_alert_layout. Only the proceed button acts
     * on action, and both buttons close the dialog.
     */
    private void showActionDialog(final String action, final JSONObject data, final List<Discount> items) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.lab_alert_layout);
        Button proceedButton = (Button) dialog.findViewById(R.id.txtProceed);
        Button closeButton = (Button) dialog.findViewById(R.id.txtClose);
        proceedButton.getBackground().setLevel(5);
        closeButton.getBackground().setLevel(6);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action string is matched case-insensitively; a value that matches no branch
                // falls through, and the dialog just closes.
                if (action.equalsIgnoreCase("addToCart")) {
                    showAddToCartDialog(data);
                } else if (action.equalsIgnoreCase("addToAlvoRio")) {
                    showHoldDialog(data);
                } else if (action.equalsIgnoreCase("addToWishList")) {
                    DialogHelper.showWishListDialog(q(), items, userId);
                } else if (action.equalsIgnoreCase("offerSend")) {
                    // Replaces the content frame with a DiscountFragment built from the current
                    // discounts, count and selection mode, and adds it to the back stack under its
                    // class name so that back returns here. The cast on the next lines requires
                    // appContext to be a MainActivity.
                    String key = DiscountFragment.class.getName();
                    FragmentTransaction fragmentTransaction = F().l();
                    fragmentTransaction.b(R.id.content_frame, new DiscountFragment(dataLoaded, discounts, resultCount, inSelectionMode, BidType2.searchResult));
                    fragmentTransaction.addToBackStack(key);
                    fragmentTransaction.i();
                    ((MainActivity) appContext).setBackArrowMode(true);
                }
                // Runs after any branch, closing this dialog while any dialog that a branch opened
                // stays up.
                dialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Width and height are set after show(), so the dialog spans the screen width and wraps
        // its content height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows a non-cancelable notice from view_req_lab_alert_layout that only its txtClose view can
     * dismiss.
     */
    private void showViewRequestDialog(JSONObject data) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_req_lab_alert_layout);
        TextView okButton = (TextView) dialog.findViewById(R.id.txtClose);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks for a name and, on save, sends searchParams under that name to the server; the dialog
     * can only be left through its two buttons.
     */
    private void showSaveSearchDialog(final String tag) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.save_search_dialog);
        dialog.setCancelable(false);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.txtDialogTitle);
        final TextInputLayout nameLayout = dialog.findViewById(R.id.txtInputSearchName);
        final TextInputEditText nameEdit = dialog.findViewById(R.id.edtSearchName);
        Button saveButton = (Button) dialog.findViewById(R.id.btnSave);
        Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);


        dialogTitle.setText(appContext.getResources().getString(R.string.saveSearch));
        nameLayout.setHint(appContext.getResources().getString(R.string.searchName));

        saveButton.getBackground().setLevel(5);
        cancelButton.getBackground().setLevel(6);


        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Validates on every edit: a blank or whitespace-only name shows the
                // err_nsg_save_name error, and any other text clears it.
                if (!TextUtils.isEmpty(editable.toString().trim())) {
                    nameLayout.setErrorEnabled(false);
                } else {
                    String errorMsg = appContext.getResources().getString(R.string.err_nsg_save_name);
                    UiUtils.setLayoutError(appContext, errorMsg, nameLayout);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String saveSearchName = nameEdit.getText().toString().trim();
                // Repeats the watcher's check, because the user can press save without ever
                // typing, and then the watcher never runs.
                if (!TextUtils.isEmpty(saveSearchName)) {
                    nameLayout.setErrorEnabled(false);
                    try {
                        // The name is written into searchParams itself, not a copy, and the paging
                        // keys startPosition and noOfRecords are removed, so the saved criteria
                        // carry no page position.
                        searchParams.put("name", saveSearchName);
                        searchParams.remove("startPosition");
                        searchParams.remove("noOfRecords");
                        saveSearchToServer(searchParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    nameEdit.setText("");
                    nameLayout.setErrorEnabled(false);
                    dialog.dismiss();
                } else {
                    String errorMsg = appContext.getResources().getString(R.string.err_nsg_save_name);
                    UiUtils.setLayoutError(appContext, errorMsg, nameLayout);
                }
            }
        }); //Click listener end here

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });//Click listener end here

        dialog.show();
    }

    //save search to Server Here
    private void saveSearchToServer(JSONObject jsonObject) {
        // The true flag is formatted into saveSearchCriteriaAddNotifyUrl. The request goes through
        // postJsonChecked, and the reply's message is shown whatever its status.
        final boolean ispckMasId = true;
        String url = String.format(ApiUrls.saveSearchCriteriaAddNotifyUrl, ispckMasId);
        JsonApi.postJsonChecked(q(), url, jsonObject, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonRes = new JSONObject(response);
                    int status = jsonRes.getInt("status");
                    String message = jsonRes.getString("message");
                    DialogHelper.showToast(q(), message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(appContext, e.getMessage());
                }
            }

            @Override
            public void onError(String errorMessage) {
                DialogHelper.showToast(q(), errorMessage);
            }
        });
    }

    /**
     * Sends the chosen term value as numb in a PUT to changeConTermsUrl plus userId. On a 200
     * reply it finds the matching term in bidTermsList to learn its percent.
     */
    private void fetchBidTermDiscount(final String value, final String name, final String days) {
        String fetchBidTermUrl = ApiUrls.changeConTermsUrl + userId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("numb", value);

            JsonApi.putJson(q(), fetchBidTermUrl, jsonObject, false, new ResponseCallback() {
                @Override
                public void onError(String errorMessage) {
                    DialogHelper.showToast(q(), errorMessage);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonRoot = new JSONObject(response);
                        int status = jsonRoot.getInt("status");
                        String message = jsonRoot.getString("message");
                        if (status == 200) {
                            // Defaults to 0. When no term matches name and days, the toast reports
                            // 0 and bidTerms keeps its previous value.
                            String newDiscount = "0";
                            if (bidTermsList.size() > 0) {
                                for (int i = 0; i < bidTermsList.size(); i++) {
                                    // Name and days are both compared case-insensitively, and the
                                    // first match wins. Its saleTYPEVALUE becomes the new percent,
                                    // and the term itself is kept in bidTerms for updateSelection.
                                    if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(name)
                                            && bidTermsList.get(i).getWebTYPEDAYS().equalsIgnoreCase(days)) {
                                        newDiscount = bidTermsList.get(i).getSaleTYPEVALUE();
                                        bidTerms = bidTermsList.get(i);
                                        break;
                                    }
                                }
                            }
                            // The toast shows the stored string as it is, e.g. a value of 2 reads
                            // "you will get 2% additional discount".
                            DialogHelper.showToast(q(), "you will get " + newDiscount + "% additional discount");
                            // applyDiscount2 is called only when something is selected, because
                            // discounts holds exactly the selected stones.
                            if (discounts.size() > 0) {
                                applyDiscount2(Double.parseDouble(newDiscount));
                            }
                        } else {
                            // A non-200 status shows the server's message and changes no state.
                            DialogHelper.showToast(q(), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(q(), e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds searchResults to a new adapter with stable IDs. It attaches a pagination listener
     * whose load-more hook asks for the next page.
     */
    private void setupResultsList() {
        // Next code add for recyclerview get data for lList
        layoutManager = new LinearLayoutManager(appContext);
        resultsRecycler.setLayoutManager(layoutManager);
        stoneAdapter = new StoneListAdapter(appContext, searchType);
        stoneAdapter.setHasStableIds(true);
        stoneAdapter.setItems(searchResults);
        resultsRecycler.setAdapter(stoneAdapter);
        resultsRecycler.l(new PaginationListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onLoadMore() {
                // loadMoreStones fetches the next page, and the shimmer layout is then set to
                // GONE.
                loadMoreStones();
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.p();
            }
        });
    }

    // To create adapter
    private void setupResultsView() {
        // Next code add for recyclerview get data for lList
        layoutManager = new LinearLayoutManager(appContext);
        resultsRecycler.setLayoutManager(layoutManager);
        stoneAdapter = new StoneListAdapter(appContext, searchType);
        stoneAdapter.setHasStableIds(true);
        stoneAdapter.setItems(searchResults);
        resultsRecycler.setAdapter(stoneAdapter);
        resultsRecycler.l(new PaginationListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onLoadMore() {
                loadMoreStones();
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.p();
            }
        });
    }

    /**
     * Takes a list position and its new tick state. It first checks by serial number whether the
     * stone is already in selectedResults, so that a repeated tick is not counted twice.
     */
    private void updateSelection(int position, boolean checked) {
        boolean isExistSearchResult = false;
        for (int i = 0; i < selectedResults.size(); i++) {
            if (selectedResults.get(i).getSerialNo().matches(searchResults.get(position).getSerialNo())) {
                isExistSearchResult = true;
            }
        }
        try {
            SearchResult searchResult = this.searchResults.get(position);
            double rapPrice = Double.parseDouble(searchResult.getRapRate());
            double discountValue = 0;
            // The bid-term percent comes from the last term matched in fetchBidTermDiscount; with
            // no term it stays 0, and only the 0.5 percent cut applies.
            if (bidTerms != null) {
                if (bidTerms.getSaleTYPEVALUE() != null && bidTerms != null) {
                    discountValue = Double.parseDouble(bidTerms.getSaleTYPEVALUE());
                }
            }
            // The model's flag is set before branching, so the row shows the new state even when
            // the stone was already counted.
            searchResult.setSelected(checked);
            // Unticking subtracts exactly what the tick branch added, using the same formulas, so
            // the sums go back to their earlier values.
            if (!searchResult.isSelected()) {
                this.selectedResults.remove(this.searchResults.get(position));
                this.selectedCount--;
                double wtValue = Double.parseDouble(searchResult.getWeight());
                double amountValue = Double.parseDouble(searchResult.getTotal());
                double rapValue = Double.parseDouble(searchResult.getRapRate());
                double gRapValue = Double.parseDouble(searchResult.getgRap());
                // Every stone gets a 0.5 percent cut unless it has a view request, in which case
                // it gets none.
                double discountPer = 0.5;
                if (searchResult.isHasViewRequest()) {
                    discountPer = 0;
                }
                // Worked example: gRap 1000, disc 20 and the 0.5 cut give 1000 × 0.80 × 0.995 =
                // 796 per carat, and at weight 2 totalPrice is 1592.
                double ppc2 = gRapValue * ((100 - Double.parseDouble(searchResult.getDisc())) / 100) * ((100 - discountPer) / 100);
                double totalPrice = ppc2 * wtValue;

                this.discountedTotal = this.discountedTotal - totalPrice;
                this.minCarat = this.minCarat - wtValue;
                this.minDiscount = this.minDiscount - amountValue;
                this.maxDiscount = this.maxDiscount - rapValue;
                this.caratAlt = this.caratAlt - wtValue * gRapValue;
                // Example: a total of 800 with a 2 percent bid term and the 0.5 cut takes away 800
                // × 0.98 × 0.995 = 780.08.
                this.discountableTotal = discountableTotal - (amountValue * ((100 - discountValue) / 100) * ((100 - discountPer) / 100));

                // The applyDiscount outputs are cleared because they no longer match the smaller
                // selection.
                totalAmount = 0;
                totalPercent = 0;
                boolean foundSaveItem = false;
                // Finds the first Discount whose pktMasterId equals this stone's and removes it,
                // which keeps discounts in step with selectedResults.
                int index = -1;
                for (int i = 0; i < searchResults.size(); i++) {
                    for (int k = 0; k < discounts.size(); k++) {
                        if (searchResult.getPktMasterId().equals(discounts.get(k).getPktMasterId())) {
                            foundSaveItem = true;
                            index=k;
                            break;
                        }
                    }
                    if (foundSaveItem){
                        break;
                    }
                }
                discounts.remove(index);
            } else {
                // Stones already present are skipped, so ticking the same stone twice leaves the
                // sums unchanged.
                if (!isExistSearchResult) {
                    this.selectedResults.add(this.searchResults.get(position));
                    this.selectedCount++;
                    double wtValue = Double.parseDouble(searchResult.getWeight());
                    double amountValue = Double.parseDouble(searchResult.getTotal());
                    double rapValue = Double.parseDouble(searchResult.getRapRate());
                    double gRapValue = Double.parseDouble(searchResult.getgRap());
                    double discountPer = 0.5;
                    if (searchResult.isHasViewRequest()) {
                        discountPer = 0;
                    }
                    double ppc2 = gRapValue * ((100 - Double.parseDouble(searchResult.getDisc())) / 100) * ((100 - discountPer) / 100);
                    double totalPrice = ppc2 * wtValue;

                    this.discountedTotal = this.discountedTotal + totalPrice;
                    this.minCarat = this.minCarat + wtValue;
                    this.minDiscount = this.minDiscount + amountValue;
                    this.maxDiscount = this.maxDiscount + rapValue;
                    this.discountableTotal = discountableTotal + (amountValue * ((100 - discountValue) / 100) * ((100 - discountPer) / 100));
                    this.caratAlt = this.caratAlt + wtValue * gRapValue;

                    // Stores a Discount copy of the stone, with gRap parsed to a double; discounts
                    // is the list that showActionDialog hands to DiscountFragment.
                    discounts.add(new Discount(searchResult.getUserDiscount(), searchResult.isHasViewRequest(), searchResult.getTotal(), searchResult.getAlternateMp4Url(),
                            searchResult.getStoneVideo(), searchResult.getImageUrl(), searchResult.getCertificateUrl(), searchResult.getStock(), searchResult.getSerialNo(),
                            searchResult.getDisc(), searchResult.isAvailableInAddToCart(), searchResult.getSearchId(), searchResult.isAvailableInWishList(),
                            searchResult.getPktMasterId(), searchResult.getCarat(), Double.parseDouble(searchResult.getgRap()), searchResult.isInLab(), searchResult.isHold()));
                }
            }
        } catch (Exception e) {
        }

        this.averagePrice = 0;

        // When the count reaches zero or below, every sum is reset instead of kept. This also
        // clears the floating-point leftovers that repeated subtraction can leave, and the count
        // texts are hidden.
        if (this.selectedCount <= 0) {
            this.selectedCount = 0;
            discountLayout.setVisibility(View.GONE);
            this.bidAmount = 0;
            this.averagePricePerCarat = 0;
            this.minCarat = 0;
            this.discountedTotal = 0;
            this.caratAlt = 0;
            this.minDiscount = 0;
            this.maxDiscount = 0;
            this.maxLength = 0;
            this.maxDiscount2 = 0;
            this.discountableTotal = 0;
            this.totalAmount = 0;
            this.totalPercent = 0;
            this.averagePrice = 0;
            itemCountText.setText("0");
            rapRateText.setText("0");
            rapRateText.setVisibility(View.GONE);
            itemCountText.setVisibility(View.GONE);
            allStoneCheckBox.setChecked(false);
        } else {
            // Example: totals of 800 against rap rates of 1000 over 2 carats give bidAmount (1 −
            // 0.8) × 100 = 20, averagePrice 1000 / 2 = 500 and averagePricePerCarat 500 × 0.80 =
            // 400.
            this.bidAmount = (1 - this.minDiscount / this.maxDiscount) * 100;
            this.averagePrice = this.maxDiscount / this.minCarat;
            this.averagePricePerCarat = (this.averagePrice * ((100 - this.bidAmount) / 100));
        }

        this.bidCountLabel.setText("" + this.selectedCount);
        // Zero-over-zero divisions produce NaN, so each text falls back to 0, and Math.abs keeps
        // small negative leftovers from showing a minus sign.
        if (Double.isNaN(minCarat)) discountAmountText.setText("0");
        else discountAmountText.setText(priceFormat.format(Math.abs(minCarat)));

        if (Double.isNaN(bidAmount)) payableText.setText("0");
        else payableText.setText("" + this.priceFormat.format(bidAmount));

        if (Double.isNaN(averagePrice)) averagePriceText.setText("0");
        else averagePriceText.setText("" + this.priceFormat.format(averagePrice));

        if (Double.isNaN(averagePricePerCarat)) bidTotalText.setText("0");
        else bidTotalText.setText("" + this.priceFormat.format(Math.abs(averagePricePerCarat)));

        if (Double.isNaN(minDiscount)) savingsText.setText("0");
        else savingsText.setText("" + this.priceFormat.format(Math.abs(minDiscount)));

        // When something is discountable, fetchDeductionDetails fills the deduction texts;
        // otherwise they show zero and deductWvdPercent is cleared.
        if (discountableTotal > 0) {
            fetchDeductionDetails(discountableTotal);
        } else {
            commonAmountText.setText("$0");
            commonPercentText.setText("0%");
            deductWvdPercent=0;
        }

        boolean isHold = false;
        if (this.selectedResults.size() == 0) {
            allStoneCheckBox.setChecked(false);
        }

        // When every row is ticked, the select-all box is checked. Otherwise its listener is
        // detached before the box is unchecked, so the change does not fire it and untick every
        // stone, and it is attached again afterwards.
        if (this.selectedResults.size() == this.searchResults.size()) {
            allStoneCheckBox.setChecked(true);
        } else {
            allStoneCheckBox.setOnCheckedChangeListener(null);
            allStoneCheckBox.setChecked(false);
            allStoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Ticking or unticking select-all sets every row's flag and asks the adapter
                    // to redraw. It then runs updateSelection on each position so the sums follow.
                    if (b) {
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(true);
                            stoneAdapter.m();
                        }
                    } else {
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(false);
                            stoneAdapter.m();
                        }
                    }
                    for (int i = 0; i < searchResults.size(); i++) {
                        updateSelection(i, b);
                    }
                }
            });
        }

        // If any selected stone is on hold, the three add icons are disabled and drawn at alpha
        // 128 out of 255; otherwise they are enabled and fully opaque.
        for (int i = 0; i < discounts.size(); i++) {
            if (discounts.get(i).isHold()) {
                isHold = true;
            }
        }
        if (isHold) {
            addToCartIcon.setClickable(false);
            addToCartIcon.setAlpha(128);
            addButton2.setClickable(false);
            addButton2.setAlpha(128);
            addButton.setClickable(false);
            addButton.setAlpha(128);
        } else {
            addToCartIcon.setClickable(true);
            addToCartIcon.setAlpha(255);
            addButton2.setClickable(true);
            addButton2.setAlpha(255);
            addButton.setClickable(true);
            addButton.setAlpha(255);
        }
    }

    /**
     * Acts only for the SearchStone and saveStone types, and always ends by showing bottomBar2 for
     * them.
     */
    private void showResultCount() {
        if (searchType != null && (searchType.equals(SearchType.valueOf("SearchStone")) || searchType.equals(SearchType.valueOf("saveStone")))) {
            // The title first reflects the selection mode: the selected count when only selected
            // stones are listed, else resultCount2.
            if (inSelectionMode) {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResultsSelected) + "(" + selectedResults.size() + ")");
            } else {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount2 + ")");
            }

            // Each check below sets the title to the full resultCount, and the last call wins. The
            // title from selection mode survives only when discountApplied, isFirstLoad,
            // hasOfferItems, hasAlvoRioItems and hasLabItems are all true.
            if (!this.discountApplied) {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount + ")");
            }

            if (!this.isFirstLoad) {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount + ")");
            }

            if (!this.hasOfferItems) {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount + ")");
            }

            if (!this.hasAlvoRioItems) {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount + ")");
            }
            if (!this.hasLabItems) {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.searchResults) + "(" + resultCount + ")");
            }
            bottomBar2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes percentVdp off discountableTotal and states the result as a percent below the
     * weight-averaged gRap. Example: discountableTotal 1000 at 2 percent gives 980. With 2 carats
     * and caratAlt 2000 the average gRap is 1000, so 980 / 2 = 490 per carat is 51 percent below
     * it.
     */
    private void applyDiscount(double percentVdp) {
        totalAmount = discountableTotal - percentVdp / 100 * discountableTotal;
        totalPercent = 100 - totalAmount / minCarat / (caratAlt / minCarat / 100);
        if (Double.isNaN(totalAmount)) {
            commonAmountText.setText("$" + 0);
        } else {
            commonAmountText.setText("$" + String.format("%.2f", totalAmount));
        }
        // totalPercent is NaN when minCarat and caratAlt are both zero, as after the selection is
        // cleared, and is then shown as 0%.
        if (Double.isNaN(totalPercent)) {
            commonPercentText.setText("" + 0 + "%");
        } else {
            commonPercentText.setText(String.format("%.2f", totalPercent) + "%");
        }

    }

}
