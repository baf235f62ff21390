package app.search;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StoneSearchAdapter;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.dialog.PopupDialog;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.TooltipAnimation;
import app.util.UiUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.ViewFile.Tooltip;
import com.nordalin.shivamjewels.ViewFile.UnderlinedTextView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class NewArrivalsFragment extends Fragment implements View.OnClickListener {
    public static final String TAG;
    private static Context appContext;
    private static LinearLayout bottomLayout;
    private static ImageView sortIcon, addIcon, cartIcon, checkAllIcon, checkIcon;
    private boolean hasMorePages = true;
    List<SearchResult> searchResults = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    private List<DiscRange> discountRanges = new ArrayList<>();
    TextView emptyText, activeBidText, averageRapLabel, titleTotalCaratText, discountLabel, rapRateLabel, priceCaratsLabel, titleTotalAllText, payableLabel, discountLabel2, avgPriceText, caratLabel, caratTotalText, noDataText, avgRateText, arrivalText, businessText, finalPriceLabel, bonusLabel;
    private TextView hintText, discountText, oldTotalDiscountText, confirmFromCartText, selectedTermText, commonDiscountPercentText, commonDiscountAmountText, totalCountText, carats, remainingLabel, clarityText, finalPayableLabel, finalPayableText;
    private UnderlinedTextView shippingCostText;
    ImageView emptyImage, errorImage, moreIcon, deleteIcon, bidButton, deleteIcon2, closeIcon;
    private ImageView wvdInfoIcon, checkIcon2, rightArrow, editTermIcon, lockTermIcon;
    RecyclerView recyclerView;
    MenuItem menuItem;
    ShimmerFrameLayout shimmerLayout;
    CheckBox selectAllCheckBox;
    StoneSearchAdapter adapter;
    int pageCount = 0, totalCount = 0;
    LinearLayout bottomLayout2;
    private LinearLayout checkedLayout, bottomUpCartLayout, bottomLayout3, emptyLayout2, emptyLayout3, emptyLayout;
    RelativeLayout rootLayout, confirmLayout, statusBadgeLayout;
    /**
     * "#.##" drops trailing zeros (2.50 shows as 2.5), while priceFormat always keeps two
     * decimals.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    PopupDialog dataHolder;
    double minPrice = 0, maxPrice = 0;
    String userId, confirmedStone;
    private String filterJson2 = "";
    boolean isLoaded = false, hasColorFilter = false, hideLayoutFlag = false, availableInCart;
    private List<String> selectedIds = new ArrayList<>();
    private boolean firstLoad = true;
    private double baseTotal = 0.0;


    /**
     * Builds and shows the volume-discount tooltip anchored to the given view inside rootLayout.
     * Sizes and colour come from resources, so they follow the device density.
     */
    private void showVolumeDiscountTooltip(View anchor) {
        int width = appContext.getResources().getDimensionPixelOffset(R.dimen.tooltip_width);
        int color = ContextCompat.getColor(appContext, R.color.text_black);
        int padding = appContext.getResources().getDimensionPixelOffset(R.dimen.tooltip_padding);
        int triangle_small = appContext.getResources().getDimensionPixelSize(R.dimen.tip_dimen_small);
        int triangle_regular = appContext.getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int radius = appContext.getResources().getDimensionPixelOffset(R.dimen.tip_radius);

        View view = getLayoutInflater().inflate(R.layout.volume_discount_tooltip_layout, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearToolTip);
        TextView volDiscTitle = (TextView) view.findViewById(R.id.txtVolDisc);
        TextView volDiscRange = (TextView) view.findViewById(R.id.txtVolDiscRange);

        // The text views are filled only when ranges exist. With an empty list the inflated layout
        // is shown with its default text.
        if (discountRanges.size() > 0) {
            String sTitle1 = appContext.getResources().getString(R.string.volDiscTitle1);
            discountRanges.get(0).getMin();
            String sTitle2 = appContext.getResources().getString(R.string.volDiscTitle2);
            volDiscTitle.setText(filterJson2);
            volDiscRange.setVisibility(View.GONE);
            // Turns the list's toString into space-separated text by replacing the brackets with
            // spaces and removing the commas. For example, "[a, b]" becomes " a  b ". The view is
            // hidden just before, so this text is not visible unless the visibility changes.
            volDiscRange.setText(discountRanges.toString().replace("[", " ").replace(",", "").replace("]", ""));
        }
        // The tooltip can be cancelled, responds to touches outside it and takes focus, so a tap
        // outside dismisses it.
        new Tooltip.TooltipBuilder(appContext)
                .anchorTo(anchor, 1)
                .animation(new TooltipAnimation(4, 400))
                .cancelable(true)
                .contentView(view)
                .outsideTouchable(true)
                .focusable(true)
                .style(new Tooltip.TooltipStyle(triangle_regular, triangle_regular, color, radius))
                .parentView(rootLayout)
                .arrow(true)
                .show();
    }

    /**
     * Same tooltip setup as the volume-discount one, with a fixed layout and no dynamic text.
     */
    private void showShippingCostTooltip(View anchor) {
        int color = ContextCompat.getColor(appContext, R.color.text_black);
        int triangle_regular = appContext.getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int radius = appContext.getResources().getDimensionPixelOffset(R.dimen.tip_radius);

        View view = getLayoutInflater().inflate(R.layout.shipping_cost_tooltip_layout, null);

        new Tooltip.TooltipBuilder(appContext)
                .anchorTo(anchor, 1)
                .animation(new TooltipAnimation(4, 400))
                .cancelable(true)
                .contentView(view)
                .outsideTouchable(true)
                .focusable(true)
                .style(new Tooltip.TooltipStyle(triangle_regular, triangle_regular, color, radius))
                .parentView(rootLayout)
                .arrow(true)
                .show();
    }

    /**
     * Sends a tracking record to the server. Both callbacks are empty, so the result is ignored
     * and nothing is shown to the user.
     */
    private void postOtherData(String otherData) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("otherData", otherData);
            JsonApi.postJsonChecked(getActivity(), ApiUrls.saveUserTrackingUrl, json, false, new ResponseCallback() {
                @Override
                public void onError(String errorMessage) {

                }

                @Override
                public void onSuccess(String serverResponse) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Running sum written by recalculateTotalDiscount; it holds the last computed value between
     * calls.
     */
    private double discount = 0.0;
    double deductWvdPer = 0;


    /**
     * Rebuilds the total from scratch on every call. Each entry's total is reduced by baseConstant
     * percent, then by a further 0.5 percent unless the entry has a view request. For example, a
     * total of 1000 with baseConstant 2 and no view request gives 1000 × 0.98 × 0.995 = 975.1.
     * With a view request it gives 980.
     */
    private void recalculateTotalDiscount(double baseConstant) {
        // Reset first so repeated calls do not add onto the previous sum.
        discount = 0;
        for (int i = 0; i < discounts.size(); i++) {
            double viewRequestDiscountPercent = 0.5;
            if (discounts.get(i).isHasViewRequest()) {
                viewRequestDiscountPercent = 0;
            }
            // getTotal() is parsed with Double.valueOf, so a total that is not numeric throws
            // NumberFormatException out of this method.
            double finalDisc = Double.valueOf(discounts.get(i).getTotal()) * ((100 - baseConstant) / 100) * ((100 - viewRequestDiscountPercent) / 100);
            discount += finalDisc;
        }
        // Only a positive sum goes on to loadWvdDetails. An empty list or an all-zero sum resets
        // the shown amount, the shown percent and deductWvdPer to zero instead.
        if (discount > 0) {
            loadWvdDetails(discount);
        } else {
            commonDiscountAmountText.setText("$0");
            commonDiscountPercentText.setText("0%");
            deductWvdPer = 0;
        }
    }


    private void bindViews(View rootView) {

        bottomLayout3 = (LinearLayout) rootView.findViewById(R.id.display_totalNew);
        selectedTermText = (TextView) rootView.findViewById(R.id.txtSelectedTermView);
        commonDiscountPercentText = (TextView) rootView.findViewById(R.id.txtCommonFPer);
        commonDiscountAmountText = (TextView) rootView.findViewById(R.id.txtCommonFAmount);
        checkIcon2 = (ImageView) rootView.findViewById(R.id.imgEditTermbottom);
        rightArrow = (ImageView) rootView.findViewById(R.id.imgWvdBrekOut);
        editTermIcon = (ImageView) rootView.findViewById(R.id.imgShippingSummary);
        lockTermIcon = (ImageView) rootView.findViewById(R.id.imglockTerm);

        discountText = (TextView) rootView.findViewById(R.id.txtOldPricePerCarat);
        oldTotalDiscountText = (TextView) rootView.findViewById(R.id.txtOldTotalDiscount);
        bottomUpCartLayout = (LinearLayout) rootView.findViewById(R.id.bottomUpCart);
        confirmFromCartText = (TextView) rootView.findViewById(R.id.txtConfirmFromCart);
        shippingCostText = (UnderlinedTextView) rootView.findViewById(R.id.txtShippingCost);
        checkedLayout = (LinearLayout) rootView.findViewById(R.id.notifyLayout);
        hintText = (TextView) rootView.findViewById(R.id.txtSaveSearchButton);
        emptyLayout2 = (LinearLayout) rootView.findViewById(R.id.display_total2);
        emptyLayout3 = (LinearLayout) rootView.findViewById(R.id.remainingLayout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.totalPayableLayout);
        totalCountText = (TextView) rootView.findViewById(R.id.txtWDVTitle);
        carats = (TextView) rootView.findViewById(R.id.txtWDVTotal);
        remainingLabel = (TextView) rootView.findViewById(R.id.txtTitleRemaining);
        clarityText = (TextView) rootView.findViewById(R.id.txtRemainingTotal);
        finalPayableLabel = (TextView) rootView.findViewById(R.id.txtTotalPayableTitle);
        finalPayableText = (TextView) rootView.findViewById(R.id.txtTotalPayable);
        wvdInfoIcon = (ImageView) rootView.findViewById(R.id.imgWVDInfo);


        bottomLayout2 = (LinearLayout) rootView.findViewById(R.id.bottomUp2);
        confirmLayout = (RelativeLayout) rootView.findViewById(R.id.confirmLayout);
        checkIcon = (ImageView) rootView.findViewById(R.id.imgCheck);
        statusBadgeLayout = (RelativeLayout) rootView.findViewById(R.id.topLinearLayout);
        arrivalText = (TextView) rootView.findViewById(R.id.txtArrival);
        businessText = (TextView) rootView.findViewById(R.id.txtBusiness);
        emptyText = (TextView) rootView.findViewById(R.id.txtTwin);
        finalPriceLabel = (TextView) rootView.findViewById(R.id.txtRevised);
        bonusLabel = (TextView) rootView.findViewById(R.id.txtisInView);
        activeBidText = (TextView) rootView.findViewById(R.id.txtActiveBid);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.frame);

        payableLabel = (TextView) rootView.findViewById(R.id.txtTotalAll);
        discountLabel2 = (TextView) rootView.findViewById(R.id.txtPricePerCarat);
        avgRateText = (TextView) rootView.findViewById(R.id.txtTotalRapRate);
        averageRapLabel = (TextView) rootView.findViewById(R.id.txtTitleNo);
        titleTotalCaratText = (TextView) rootView.findViewById(R.id.txtTitleTotalCarat);

        discountLabel = (TextView) rootView.findViewById(R.id.txtTitleTotalDiscount);
        discountLabel.setOnClickListener(this);

        rapRateLabel = (TextView) rootView.findViewById(R.id.txtTitleTotalRapRate);
        priceCaratsLabel = (TextView) rootView.findViewById(R.id.txtTitlePricePerCarat);
        titleTotalAllText = (TextView) rootView.findViewById(R.id.txtTitleTotalAll);
        avgPriceText = (TextView) rootView.findViewById(R.id.txtTotalDiscount);
        caratLabel = (TextView) rootView.findViewById(R.id.txtTotalCarat);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.linearNumberLayout);
        caratTotalText = (TextView) rootView.findViewById(R.id.txtNo);
        errorImage = (ImageView) rootView.findViewById(R.id.imgMore_300);
        emptyImage = (ImageView) rootView.findViewById(R.id.imgNoStoneFound);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.serachresultrecylcer);
        noDataText = (TextView) rootView.findViewById(R.id.txtNoFound);
        sortIcon = (ImageView) rootView.findViewById(R.id.cart);
        addIcon = (ImageView) rootView.findViewById(R.id.add);
        cartIcon = (ImageView) rootView.findViewById(R.id.wishlist);
        checkAllIcon = (ImageView) rootView.findViewById(R.id.chkAll);
        moreIcon = (ImageView) rootView.findViewById(R.id.imgMore);
        deleteIcon = (ImageView) rootView.findViewById(R.id.imgViewRequest);
        bidButton = (ImageView) rootView.findViewById(R.id.imgAlvoRio);
        closeIcon = (ImageView) rootView.findViewById(R.id.imgqc);
        deleteIcon2 = (ImageView) rootView.findViewById(R.id.imgDelete);


        shimmerLayout = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmerSavedSearchLayout);


        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.all_stone_check);
        // Select-all handler. It first sets every result's selected flag, then runs
        // toggleItemSelection for every index with the same state, so toggleItemSelection sees the
        // flags already updated.
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    {
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setSelected(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    for (int j = 0; j < searchResults.size(); j++) {
                        searchResults.get(j).setSelected(false);
                        adapter.notifyDataSetChanged();
                    }
                }
                // This loop runs for both the checked and the unchecked case, over the whole
                // current result list. An empty list makes it do nothing.
                for (int i = 0; i < searchResults.size(); i++) {

                    toggleItemSelection(i, isChecked);
                }

            }
        });
    }

    /**
     * Refreshes the totals area. It also sets the label text on each call.
     */
    private void updateTotalsVisibility() {
        averageRapLabel.setText(appContext.getResources().getString(R.string.no) + "^V");

        // A confirmed stone shows the confirm layout, but hideLayoutFlag is checked afterwards, so
        // hiding always wins when both apply.
        if (confirmedStone != null) {
            confirmLayout.setVisibility(View.VISIBLE);
        }
        if (hideLayoutFlag) {
            confirmLayout.setVisibility(View.GONE);
        }

        // With no pages loaded, the second totals row is hidden and the WVD, remaining and final
        // payable figures are reset to "$0" with their labels.
        if (pageCount == 0) {
            emptyLayout2.setVisibility(View.GONE);

            totalCountText.setText(appContext.getResources().getString(R.string.wvd));
            carats.setText("$0");
            remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
            clarityText.setText("$0");
            finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
            finalPayableText.setText("$0");
        }

    }


    /**
     * Posts the cart parameters. availableInCart becomes true only on status 200; the server
     * message is shown in either case.
     */
    private void addToCart(JSONObject params) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveCartUrl, params, true, new ResponseCallback() {
            @Override
            public void onSuccess(String serverResponse) {
                try {
                    // A reply missing "status" or "message", or one that is not JSON, throws
                    // JSONException and shows the parse error instead of the server message.
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        availableInCart = true;
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showError(appContext, errorMessage);
            }
        });
    }
    /**
     * Posts a view request. The server message is shown whatever the status, and no fragment state
     * changes.
     */
    private void submitOrderRequest(JSONObject params) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveViewRequestUrl, params, true, new ResponseCallback() {
            @Override
            public void onSuccess(String serverResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showError(appContext, errorMessage);
            }
        });
    }

    /**
     * Asks for confirmation before adding to the cart. Nothing is posted unless the user presses
     * confirm.
     */
    private void showAddCartConfirmDialog(JSONObject param) {
        AlertDialog.Builder a = new AlertDialog.Builder(appContext);
        a.setTitle(UiUtils.styledText(appContext, appContext.getResources().getString(R.string.confirmAddCart)));
        a.setMessage(UiUtils.styledText(appContext, appContext.getResources().getString(R.string.doYouWantAddStoneCart)));

        // Not cancelable, so back or an outside tap does not dismiss the dialog; only the two
        // buttons close it.
        a.setCancelable(false);

        a.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // A null or empty parameter object is dropped silently and no request is made.
                if (param != null && param.length() > 0) {
                    addToCart(param);
                }
            }
        });
        a.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // The buttons are looked up after show(), because AlertDialog creates them only when it is
        // shown; before that, getButton returns null.
        AlertDialog alertDialog = a.create();
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTypeface(UiUtils.getTypeface(appContext));
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTypeface(UiUtils.getTypeface(appContext));
    }


    /**
     * Posts the selected stones to the email endpoint. On success the server message appears as a
     * short toast, and on any other status as a long toast.
     */
    private void sendRequestAndShowToast(JSONObject param) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.emailSelectedStoneUrl, param, true, new ResponseCallback() {
            @Override
            public void onSuccess(String serverResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onError(String errorMessage) {
                // Network errors are shown as a plain long toast here, not through
                // ToastUtils.showError as in the other requests.
                Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

}
