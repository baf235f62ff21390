package app.search;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import app.model.BidType2;
import app.util.TooltipAnimation;
import app.util.UiUtils;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.PlaceOffer;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;
import com.nordalin.shivamjewels.ViewFile.Tooltip;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidListFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {

    /**
     * These views and the context are static, so every instance of this fragment shares them and
     * the last inflated layout wins.
     */
    private static Context appContext;
    static ImageView secondaryActionIcon;
    static ImageView listActionIcon;
    static ImageView bidActionIcon;
    static ImageView filterIcon;
    static ImageView requestIcon;
    static ImageView extraActionIcon;
    static ImageView viewRequestIcon;
    static ImageView clearFilterIcon;
    static ImageView bidIcon;
    static ImageView lockTermUpIcon;
    static ImageView wvdInfoIcon;
    static ImageView moreActionIcon;
    public static String searchQuery;
    public static boolean dataLoaded;
    TextView wvdTitleText;
    TextView wvdValueText;
    TextView remainingTitleText;
    TextView remainingValueText;
    TextView finalPayableTitleText;
    TextView finalPayableValueText;
    TextView discPerText;
    TextView avgRapText;
    TextView viewRequestText;
    LinearLayout summaryLayout;
    RelativeLayout badgeLayout;
    RelativeLayout tooltipContainer;
    String userId;
    TextView caratAvgText;
    TextView finalText;
    TextView totalText;
    TextView totalCaratText;
    TextView selectedCountText;
    TextView ebidTitleText;
    TextView finalTotalText;
    TextView newArrivalText;
    TextView holdText;
    TextView revisedText;
    TextView twinText;
    Handler handler;
    String volumeDiscountText = "";
    public List<DiscRange> discountRanges = new ArrayList<>();
    public List<SearchResult> results = new ArrayList<>();
    double totalCarat = 0;
    double total = 0;
    double Final = 0;
    double caratAvg = 0;
    double final_total = 0;
    double avg_rap = 0;
    double discPer = 0;
    int totalElements = 0;
    int selectedCount = 0;
    boolean isTwin = false;
    boolean isHold = false;
    boolean isNewArrival = false;
    boolean isRevised = false;
    boolean isInViewing = false;
    /**
     * Pattern "0.00" always prints two decimals, e.g. 3.5 becomes "3.50".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        // Any matching broadcast clears the whole selection state through resetAll.
        @Override
        public void onReceive(Context context, Intent intent) {
            resetAll();
        }

    };
    public BidType2 viewMode;
    JSONObject discountData;

    // Shows the toolbar icons for the current view mode and fills in the selection summary.
    private void refreshView() {
        // In user view-request mode only the view-request and list icons are turned on here; the
        // others keep whatever visibility they already had.
        if (viewMode.equals(BidType2.valueOf("userViewRequest"))) {
            requestIcon.setVisibility(View.GONE);
            bidIcon.setVisibility(View.GONE);
            viewRequestIcon.setVisibility(View.VISIBLE);
            listActionIcon.setVisibility(View.VISIBLE);
        } else if (viewMode.equals(BidType2.valueOf("eBid"))) {
            bidIcon.setVisibility(View.VISIBLE);
            secondaryActionIcon.setVisibility(View.GONE);
            bidActionIcon.setVisibility(View.VISIBLE);
            requestIcon.setVisibility(View.VISIBLE);
            extraActionIcon.setVisibility(View.GONE);
            listActionIcon.setVisibility(View.GONE);
            moreActionIcon.setVisibility(View.GONE);
        } else {
            requestIcon.setVisibility(View.VISIBLE);
            listActionIcon.setVisibility(View.VISIBLE);
            viewRequestIcon.setVisibility(View.GONE);
            bidIcon.setVisibility(View.GONE);
        }
        // Only eBid mode wires the badge texts as click targets; the other modes show the badges
        // without making them clickable here.
        if (viewMode.equals(BidType2.valueOf("eBid"))) {
            newArrivalText.setOnClickListener(this);
            revisedText.setOnClickListener(this);
            viewRequestText.setOnClickListener(this);
            twinText.setOnClickListener(this);
            // In eBid mode with results, the summary is filled and the method returns early, so
            // the zeroing of the WVD, remaining and final-payable rows further down never applies
            // to eBid.
            if (results.size() != 0) {
                updateTitle();
                // The badge flags only ever make views visible here; hiding them is left to
                // resetAll, so a flag turning false does not hide its badge until the next reset.
                if (isHold) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    holdText.setVisibility(View.VISIBLE);
                }
                if (isTwin) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    twinText.setVisibility(View.VISIBLE);
                }
                if (isNewArrival) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    newArrivalText.setVisibility(View.VISIBLE);
                }
                if (isRevised) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    revisedText.setVisibility(View.VISIBLE);
                }
                // While viewing is in progress the view-request badge is hidden rather than shown,
                // so the user cannot request the same view again.
                if (isInViewing) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    viewRequestText.setVisibility(View.GONE);
                }
                selectedCountText.setText(String.valueOf(selectedCount));
                // A total is NaN when an average was computed with no selected stones (0 / 0), so
                // each figure falls back to a literal zero instead of printing "NaN".
                if (Double.isNaN(totalCarat)) {
                    totalCaratText.setText("0");
                } else {
                    // Carat, final and carat-average totals are shown as absolute values, while
                    // total and final total keep their sign.
                    totalCaratText.setText(decimalFormat.format(Math.abs(totalCarat)));
                }
                if (Double.isNaN(total)) {
                    totalText.setText("0");
                } else {
                    totalText.setText(decimalFormat.format(total));
                }
                if (Double.isNaN(final_total)) {
                    finalTotalText.setText("0");
                } else {
                    finalTotalText.setText(decimalFormat.format(final_total));
                }
                if (Double.isNaN(Final)) {
                    finalText.setText("0");
                } else {
                    finalText.setText(decimalFormat.format(Math.abs(Final)));
                }
                if (Double.isNaN(caratAvg)) {
                    caratAvgText.setText("0");
                } else {
                    caratAvgText.setText(decimalFormat.format(Math.abs(caratAvg)));
                }
                if (Double.isNaN(avg_rap)) {
                    avgRapText.setText("$0");
                } else {
                    // String.format uses the default locale, unlike decimalFormat, so the decimal
                    // separator of these two figures can differ from the others on some devices.
                    avgRapText.setText("$" + String.format("%.2f", Double.valueOf(avg_rap)));
                }
                if (Double.isNaN(discPer)) {
                    discPerText.setText("0%");
                    return;
                }
                discPerText.setText(String.format("%.2f", Double.valueOf(discPer)) + "%");
                return;
            }
            // With no results in eBid mode, the stored discount data is reloaded in the background
            // and the title shows the element count kept from the last load.
            if (discountData != null) {
                new DiscountLoadTask(discountData.toString()).execute(new Void[0]);
                if (!viewMode.equals(BidType2.valueOf("eBid"))) {
                    return;
                }
                ebidTitleText.setText(appContext.getResources().getString(R.string.ebid) + "(" + totalElements + ")");
                return;
            }
        } else if (results.size() != 0) {
            updateTitle();
            if (isHold) {
                badgeLayout.setVisibility(View.VISIBLE);
                holdText.setVisibility(View.VISIBLE);
            }
            if (isTwin) {
                badgeLayout.setVisibility(View.VISIBLE);
                twinText.setVisibility(View.VISIBLE);
            }
            if (isNewArrival) {
                badgeLayout.setVisibility(View.VISIBLE);
                newArrivalText.setVisibility(View.VISIBLE);
            }
            if (isRevised) {
                badgeLayout.setVisibility(View.VISIBLE);
                revisedText.setVisibility(View.VISIBLE);
            }
            if (isInViewing) {
                badgeLayout.setVisibility(View.VISIBLE);
                viewRequestText.setVisibility(View.GONE);
            }
            selectedCountText.setText(String.valueOf(selectedCount));
            if (Double.isNaN(totalCarat)) {
                totalCaratText.setText("0");
            } else {
                totalCaratText.setText(decimalFormat.format(Math.abs(totalCarat)));
            }
            if (Double.isNaN(total)) {
                totalText.setText("0");
            } else {
                totalText.setText(decimalFormat.format(total));
            }
            if (Double.isNaN(final_total)) {
                finalTotalText.setText("0");
            } else {
                finalTotalText.setText(decimalFormat.format(final_total));
            }
            if (Double.isNaN(Final)) {
                finalText.setText("0");
            } else {
                finalText.setText(decimalFormat.format(Math.abs(Final)));
            }
            if (Double.isNaN(caratAvg)) {
                caratAvgText.setText("0");
            } else {
                caratAvgText.setText(decimalFormat.format(Math.abs(caratAvg)));
            }
            if (Double.isNaN(avg_rap)) {
                avgRapText.setText("$0");
            } else {
                avgRapText.setText("$" + String.format("%.2f", Double.valueOf(avg_rap)));
            }
            if (Double.isNaN(discPer)) {
                discPerText.setText("0%");
            } else {
                discPerText.setText(String.format("%.2f", Double.valueOf(discPer)) + "%");
            }
            // With zero selected stones, the summary panel is hidden and every money row is reset
            // to "$0", so stale values from an earlier selection never stay on screen.
            if (selectedCount == 0) {
                summaryLayout.setVisibility(View.GONE);
                wvdTitleText.setText(appContext.getResources().getString(R.string.wvd));
                wvdValueText.setText("$0");
                remainingTitleText.setText(appContext.getResources().getString(R.string.remainingToGet));
                remainingValueText.setText("$0");
                finalPayableTitleText.setText(appContext.getResources().getString(R.string.finalPayable));
                finalPayableValueText.setText("$0");
            }
            return;
        }
        // Reached when there are no results and, in eBid mode, no stored discount data either.
        resetAll();
    }

    /**
     * Asks before adding to the cart; the request is sent only on confirm and only when the JSON
     * object has at least one key.
     */
    private void showAddToCartDialog(JSONObject wishlistObj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.styledText(appContext, appContext.getResources().getString(R.string.confirmAddCart)));
        builder.setMessage(UiUtils.styledText(appContext, appContext.getResources().getString(R.string.doYouWantAddStoneCart)));
        builder.setCancelable(false);
        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (wishlistObj != null && wishlistObj.length() > 0) {
                    sendSecondaryRequest(wishlistObj);
                }
            }
        });
        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        // getButton returns the buttons only after show() has built the dialog, so the typeface
        // must be set after this call.
        dialog.show();
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        dialog.getButton(-1).setTypeface(UiUtils.getTypeface(appContext));
        dialog.getButton(-2).setTypeface(UiUtils.getTypeface(appContext));
    }

    /**
     * Shows the volume-discount tooltip anchored to the given view inside tooltipContainer; the
     * text comes from volumeDiscountText, which must already be prepared.
     */
    private void showVolumeDiscountTooltip(View relativeLayout) {
        appContext.getResources().getDimensionPixelOffset(R.dimen.tooltip_width);
        int d = ContextCompat.getColor(appContext, R.color.text_black);
        appContext.getResources().getDimensionPixelOffset(R.dimen.margin_5dp);
        appContext.getResources().getDimensionPixelSize(R.dimen.tip_dimen_small);
        int dimensionPixelSize2 = appContext.getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int dimensionPixelOffset3 = appContext.getResources().getDimensionPixelOffset(R.dimen.tip_radius);
        View inflate = getLayoutInflater().inflate(R.layout.volume_discount_tooltip_layout, null);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.linearToolTip);
        TextView textView = (TextView) inflate.findViewById(R.id.txtVolDisc);
        TextView textView2 = (TextView) inflate.findViewById(R.id.txtVolDiscRange);
        // With no discount ranges, the tooltip is shown with whatever placeholder text the layout
        // holds.
        if (discountRanges.size() > 0) {
            appContext.getResources().getString(R.string.volDiscTitle1);
            discountRanges.get(0).getMin();
            appContext.getResources().getString(R.string.volDiscTitle2);
            textView.setText(volumeDiscountText);
            // The range list is written into a hidden view, so only the summary line is visible.
            textView2.setVisibility(View.GONE);
            // List.toString gives "[a, b]"; removing brackets and commas leaves the items
            // separated by spaces.
            textView2.setText(discountRanges.toString().replace("[", " ").replace(",", "").replace("]", ""));
        }
        new Tooltip.TooltipBuilder(appContext)
                .anchor(relativeLayout, 1).animation(
                    new TooltipAnimation(4, 400)).autoAdjust(true).
                content(inflate).withShadow(true).cancelable(true)
                .tip(new Tooltip.TooltipStyle(dimensionPixelSize2, dimensionPixelSize2, d, dimensionPixelOffset3))
                .into(tooltipContainer).dismissOnTouch(true).show();
    }

    /**
     * Outside eBid mode the user picks wishlist notifications in a dialog; in eBid mode the
     * discounts are sent straight away without a dialog.
     */
    private void showWishlistDialog(List<Discount> wishlistCartDetails) {
        if (!viewMode.equals(BidType2.valueOf("eBid"))) {

            Dialog dialog2 = new Dialog(appContext);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setCancelable(false);
            dialog2.setContentView(R.layout.wishlist_alert_layout);
            ImageView c0ImgClose = (ImageView) dialog2.findViewById(R.id.imgClose);
            TextView c0BtnWishList = (TextView) dialog2.findViewById(R.id.txtWishList);
            TextView discHint = (TextView) dialog2.findViewById(R.id.txtCancel);
            CheckBox checkDisc = (CheckBox) dialog2.findViewById(R.id.chkDisc);
            CheckBox checkPriceRev = (CheckBox) dialog2.findViewById(R.id.chkPriceRevised);
            CheckBox checkBoxAvail = (CheckBox) dialog2.findViewById(R.id.chkAvailable);
            LinearLayout linearDiscount = (LinearLayout) dialog2.findViewById(R.id.discLayout);
            TextView offerStoneId = (TextView) dialog2.findViewById(R.id.offer_stone_id);
            TextView offerDiscount = (TextView) dialog2.findViewById(R.id.offer_discount);
            TextView caratText = (TextView) dialog2.findViewById(R.id.txtCTS);
            EditText discount = (EditText) dialog2.findViewById(R.id.add_disc);
            EditText carat = (EditText) dialog2.findViewById(R.id.edtAddCts);
            discount.setFilters(new InputFilter[]{new DecimalInputFilter(2, 2, discount)});
            carat.setFilters(new InputFilter[]{new DecimalInputFilter(8, 2, carat)});
            checkDisc.setTypeface(UiUtils.getTypeface(appContext));
            checkPriceRev.setTypeface(UiUtils.getTypeface(appContext));
            checkBoxAvail.setTypeface(UiUtils.getTypeface(appContext));
            // Starts true and becomes false as soon as any stone is on hold, so the loop below
            // stops at the first held stone.
            boolean isAllHold = true;
            ArrayList<PlaceOffer> placeOffers = new ArrayList<>();

            int i = 0;
            while (true) {
                if (i >= wishlistCartDetails.size()) {
                    break;
                } else if (((Discount) wishlistCartDetails.get(i)).isHold()) {
                    isAllHold = false;
                    break;
                } else {
                    i++;
                }
            }

            // The availability notification only applies to stones on hold.
            if (isAllHold) {
                checkBoxAvail.setEnabled(false);
                checkBoxAvail.setChecked(false);
                checkBoxAvail.setClickable(false);
            }
            checkBoxAvail.setTextColor(appContext.getResources().getColor(R.color.text_black));
            // Offer fields for discount or per-carat price are only offered for a single stone,
            // because the watchers and submit code read index 0 only.
            if (wishlistCartDetails.size() == 1) {
                checkDisc.setVisibility(View.VISIBLE);
                offerStoneId.setText(wishlistCartDetails.get(0).getSerialNo());
                offerDiscount.setText(wishlistCartDetails.get(0).getDiscount());
                caratText.setText(wishlistCartDetails.get(0).getPerCaratPrice());
            } else {
                checkDisc.setVisibility(View.GONE);
            }
            checkDisc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the discount box shows the discount inputs (0 is View.VISIBLE) and
                    // disables the wishlist button; unchecking hides them (8 is View.GONE) and
                    // enables the button again.
                    TextView textView = c0BtnWishList;
                    int i = 0;
                    if (isChecked) {
                        textView.setEnabled(false);
                        c0BtnWishList.setClickable(false);
                    } else {
                        textView.setEnabled(true);
                        c0BtnWishList.setClickable(true);
                        i = 8;
                    }
                    linearDiscount.setVisibility(i);
                }
            });
            // Discount and per-carat price are mutually exclusive: typing a discount locks the
            // price field, and clearing it unlocks both.
            discount.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString().equals("")) {
                        carat.setEnabled(true);
                        carat.setClickable(true);
                        discount.setEnabled(true);
                        discount.setClickable(true);
                        discount.setHint("");
                        carat.setHint("");
                        // Clearing the field rebuilds the single offer entry for the first stone
                        // with placeholder values and marks the discount as unset.
                        placeOffers.clear();
                        placeOffers.add(0, new PlaceOffer(-999.0D, -999.0D, wishlistCartDetails.get(0).getSerialNo()));
                        placeOffers.get(0).setDiscount(false);
                    } else {
                        carat.setEnabled(false);
                        carat.setClickable(false);
                        discount.setEnabled(true);
                        discount.setClickable(true);
                    }
                    // Runs on every change, including clearing, so the derived price and the
                    // button state follow the discount field.
                    updatePriceFromDiscount(wishlistCartDetails, 0, carat, discount, c0BtnWishList);
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
            });
            // Mirror of the discount watcher: typing a price locks the discount field, and
            // clearing it unlocks both and marks the carat value as unset.
            carat.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().equals("")) {
                        carat.setEnabled(true);
                        carat.setClickable(true);
                        discount.setEnabled(true);
                        discount.setClickable(true);
                        discount.setHint("");
                        carat.setHint("");
                        placeOffers.clear();
                        placeOffers.add(0, new PlaceOffer(-999.0, -999.0, wishlistCartDetails.get(0).getSerialNo()));
                        placeOffers.get(0).setCarat(false);
                    } else {
                        carat.setEnabled(true);
                        carat.setClickable(true);
                        discount.setEnabled(false);
                        discount.setClickable(false);
                    }
                    updateDiscountFromPrice(wishlistCartDetails, 0, carat, discount, c0BtnWishList);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

            c0ImgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
            // Builds two payloads: the first holds per-stone notification settings for every
            // stone, the second holds the user's offered discount and price and is filled only for
            // a single stone.
            c0BtnWishList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double caratDis = 0.0d;
                    boolean isDiscounted = false;
                    if (wishlistCartDetails.size() == 1) {
                        // The price is parsed only to reject non-numeric text; the raw trimmed
                        // string is what gets sent as userPerCaratePrice.
                        if (!TextUtils.isEmpty(carat.getText().toString().trim())) {
                            Double.parseDouble(carat.getText().toString().trim());
                        }
                        // A typed discount wins over the field hint when the discount-change
                        // notification is requested.
                        if (!TextUtils.isEmpty(discount.getText().toString().trim())) {
                            caratDis = Double.parseDouble(discount.getText().toString().trim());
                            isDiscounted = true;
                        }
                    }
                    JSONObject jSONObject = new JSONObject();
                    JSONObject jSONObject2 = new JSONObject();
                    try {
                        jSONObject.put("userId", userId);
                        jSONObject2.put("userId", userId);
                        // flag2 is set only on the offer payload, which keeps it apart from the
                        // notification payload.
                        jSONObject2.put("flag2", true);
                        JSONArray jsonArray = new JSONArray();
                        JSONArray jsonArray2 = new JSONArray();
                        int i = 0;
                        if (wishlistCartDetails.size() == 1) {
                            JSONObject jSONObject3 = new JSONObject();
                            jSONObject3.put("pktMasterId", wishlistCartDetails.get(0).getPktMasterId());
                            // The availability notification can only be true for a stone on hold;
                            // others always send false, whatever the checkbox shows.
                            if (wishlistCartDetails.get(0).isHold()) {
                                jSONObject3.put("isAvailableNoti", checkBoxAvail.isChecked());
                            } else {
                                jSONObject3.put("isAvailableNoti", false);
                            }
                            jSONObject3.put("isPriceRevNoti", checkPriceRev.isChecked());
                            jSONObject3.put("dispDisc", ((Discount) wishlistCartDetails.get(0)).getDiscount());
                            if (checkDisc.isChecked()) {
                                if (isDiscounted) {
                                    jSONObject3.put("discountChangeNoti", caratDis);
                                } else {
                                    jSONObject3.put("discountChangeNoti", discount.getHint().toString().trim());
                                }
                            }
                            jsonArray.put(jSONObject3);
                            JSONObject jSONObject4 = new JSONObject();
                            jSONObject4.put("pktMasterId", wishlistCartDetails.get(0).getPktMasterId());
                            jSONObject4.put("userDiscount", discount.getText().toString().trim());
                            jSONObject4.put("userPerCaratePrice", carat.getText().toString().trim());
                            jsonArray2.put(jSONObject4);
                        } else {
                            while (i < wishlistCartDetails.size()) {
                                JSONObject jSONObject5 = new JSONObject();
                                jSONObject5.put("pktMasterId", wishlistCartDetails.get(i).getPktMasterId());
                                jSONObject5.put("dispDisc", ((Discount) wishlistCartDetails.get(i)).getDiscount());
                                if (((Discount) wishlistCartDetails.get(i)).isHold()) {
                                    jSONObject5.put("isAvailableNoti", checkBoxAvail.isChecked());
                                } else {
                                    jSONObject5.put("isAvailableNoti", false);
                                }
                                jSONObject5.put("isPriceRevNoti", checkPriceRev.isChecked());
                                jsonArray.put(jSONObject5);
                                i++;
                            }
                        }
                        // listOfJsonObject is added only when non-empty, so the offer payload for
                        // several stones carries just the user id and flag.
                        if (jsonArray.length() > 0) {
                            jSONObject.put("listOfJsonObject", jsonArray);
                        }
                        if (jsonArray2.length() > 0) {
                            jSONObject2.put("listOfJsonObject", jsonArray2);
                        }
                        // Tells the confirmation step whether the offer payload should be sent
                        // too: only for one stone with the discount box checked.
                        boolean z = wishlistCartDetails.size() == 1 && checkDisc.isChecked();
                        showWishListConfirm(jSONObject, jSONObject2, z);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog closes even when building the JSON failed, in which case nothing
                    // is sent.
                    dialog2.dismiss();
                }
            });
            discHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
            dialog2.show();
            // Sets width to MATCH_PARENT (-1) and height to WRAP_CONTENT (-2); this must come
            // after show(), because the window layout is applied when the dialog is shown.
            dialog2.getWindow().setLayout(-1, -2);
            return;
        }

        sendDiscounts(wishlistCartDetails);
    }
}
