/*
 * A search-results fragment for bids that binds its views, shows font-styled confirmation dialogs
 * and a volume-discount tooltip, and posts JSON requests to the server through JsonApi. Every
 * dialog, toast, resource lookup and callback reads the static appContext, so it must be set
 * before any method here runs. initViews also reads bidType, so bidType must be assigned before
 * the views are bound. The dialogs only collect a user's choice and then hand off to the request
 * methods: sendBidRequest for a short hold, removeMyBid for a delete. confirmStone turns the
 * server's reply into either a new StoneListFragment or an OfferDialogFragment.
 */
package app.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.ViewFile.Tooltip.TooltipBuilder;
import com.nordalin.shivamjewels.ViewFile.Tooltip.TooltipStyle;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.model.BidType2;
import app.model.TRANSACTION_TYPE_CONT;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.TooltipAnimation;
import app.util.UiUtils;

/**
 * The fragment is the click listener for the views that initViews registers: certificateIcon,
 * cartIcon2, editTermIcon and dateText. Taps on them therefore arrive at this class's onClick. It
 * also takes part in MainActivity's back-press handling through BackPressHandler.
 */
public class BidFragment2 extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {

    public static final String LOG_TAG;
    /**
     * Shared by every instance because it is static. confirmStone casts it to MainActivity on its
     * success path, so it must hold that activity when a confirm reply arrives, or the cast throws
     * ClassCastException.
     */
    private static Context appContext;

    /**
     * These view references are static, so each call to initViews replaces them for every instance
     * of the fragment, not just the one being bound.
     */
    static LinearLayout timerContainer, footerLayout;
    static TextView timerText, oldPricePerCaratText, oldTotalDiscountText, termsText, stoneLbpText, eBidAddText, bidLinkText;

    LinearLayout contentLayout, summaryLayout, demandLayout, priceLayout, actionLayout, bottomUpLayout;
    RelativeLayout badgeLayout, rootLayout;
    Handler handler;
    Button submitButton, cancelButton;
    RecyclerView recyclerView;
    TextView itemCountText, dateText, emptyText, arrivalText, businessText, twinText, soldText, activeBidText, certificateText;
    TextView fluorescenceText, pricePerCaratText, totalDiscountText, colorText, clarityText, cutText, polishText;
    TextView demandLabel, averageDiscountText, priceLabel;
    TextView discountPercentText, countText, wvdValue;
    TextView wvdLabel, remainingLabel, finalPayableText, payableLabel, remainingValue;
    TextView selectedTermText, commonFPercentText, commonFAmountText;

    ShimmerFrameLayout shimmerLayout;
    String searchText = "";
    String userId;

    static ImageView cartIcon, addIcon, filterIcon, searchIcon, backIcon, viewRequestIcon, bidIcon, compareIcon, editTermBottomIcon, closeIcon, myBidIcon, certificateIcon;
    static ImageView editTermIcon, backButtonIcon, clearFilterIcon, filterIcon2, availableIcon;
    static ImageView demandOnIcon, confirmIcon, qcIcon, cartIcon2;

    /**
     * initViews sets pageSize to 50 on both bidType branches, so it stays 50 whichever type is
     * active.
     */
    int pageIndex = 0, pageSize = 50;
    BidType2 bidType;
    /**
     * remainingAmount, finalAmount, avgDiscount2 and avgRate are passed in that order to
     * OfferDialogFragment when a confirm reply has data false. If nothing has assigned them, the
     * dialog receives the 0.0 defaults.
     */
    double avgDiscount = 0.0, remainingAmount = 0.00, finalAmount = 0.0, avgDiscount2 = 0.0, avgRate = 0.0;
    double discountPercent2 = 0.0, averageDiscount2 = 0.0;

    SessionManager prefsManager;

    /**
     * showVolumeDiscountTooltip reads this list. While it is empty, the tooltip keeps the text its
     * layout was inflated with.
     */
    List<DiscRange> discountRanges = new ArrayList<>();
    List<SearchResult> searchResults = new ArrayList<>();

    /**
     * Shows a non-cancelable notice with a single Ok button that just dismisses it, so the user
     * must tap Ok to leave it.
     */
    private void showDiscountRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, "Northwind Gems"));
        builder.setMessage(UiUtils.createFontSpan(appContext, "New Discounts Or $/CTS. For All Stones(s) Are Required"));
        builder.setCancelable(false);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // The buttons are looked up only after show(), because AlertDialog creates its button
        // views when it is shown; before that getButton returns null and setTypeface would throw.
        Button buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setTypeface(UiUtils.loadDefaultFont(appContext));
        Button buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNegative.setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    /**
     * Builds a custom tooltip view and anchors it to the tapped view inside rootLayout. When
     * discountRanges has entries, the heading text is set from searchText and the range line is
     * filled but hidden.
     */
    private void showVolumeDiscountTooltip(View view) {
        Resources res = appContext.getResources();

        res.getDimensionPixelOffset(R.dimen.tooltip_width);
        int textColor = ContextCompat.getColor(appContext, R.color.text_black);
        res.getDimensionPixelOffset(R.dimen.margin_5dp);

        res.getDimensionPixelSize(R.dimen.tip_dimen_small);
        int tipRegular = res.getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int tipRadius = res.getDimensionPixelOffset(R.dimen.tip_radius);

        // Inflate the custom layout
        View customView = H().inflate(R.layout.volume_discount_tooltip_layout, null);

        LinearLayout linearToolTip = customView.findViewById(R.id.linearToolTip);
        TextView txtVolDisc = customView.findViewById(R.id.txtVolDisc);
        TextView txtVolDiscRange = customView.findViewById(R.id.txtVolDiscRange);

        if (discountRanges.size() > 0) {

            appContext.getResources().getString(R.string.volDiscTitle1);
            discountRanges.get(0).getMin();

            appContext.getResources().getString(R.string.volDiscTitle2);

            String volDiscTitle = searchText;
            txtVolDisc.setText(volDiscTitle);
            txtVolDiscRange.setVisibility(View.GONE);
            // The range text is the list's toString with brackets turned into spaces and commas
            // removed. For example, a list printing as "[A, B]" becomes " A, B]", then " A B]",
            // then " A B ".
            txtVolDiscRange.setText(discountRanges.toString().replace("[", " ").replace(",", "").replace("]", ""));
        }

        // The tooltip is drawn into rootLayout, so initViews must have run first or into receives
        // null. The tip uses tipRegular for both of its size arguments, plus the text colour and
        // tipRadius read above. It closes on a click or on a touch outside it.
        new TooltipBuilder(appContext)
                .anchor(view, 1)
                .animation(new TooltipAnimation(4, 400))
                .autoAdjust(true)
                .customView(customView)
                .dismissOnClick(true)
                .dismissOnTouchOutside(true)
                .withTip(new TooltipStyle(tipRegular, tipRegular, textColor, tipRadius))
                .into(rootLayout)
                .withShadow(true)
                .show();
    }

    /**
     * Binds every view from the inflated layout, registers this fragment as the listener for four
     * of them, reads the user id from the session and starts the shimmer placeholder. bidType must
     * be non-null here, because calling equals on it throws NullPointerException otherwise.
     */
    private void initViews(View view) {
        certificateIcon = (ImageView) view.findViewById(R.id.imglockTerm);
        cartIcon2 = (ImageView) view.findViewById(R.id.imglockTermup);

        certificateIcon.setOnClickListener(this);
        cartIcon2.setOnClickListener(this);

        contentLayout = (LinearLayout) view.findViewById(R.id.display_totalNew);
        timerContainer = (LinearLayout) view.findViewById(R.id.llTimer);

        footerLayout = (LinearLayout) view.findViewById(R.id.llTerms);

        selectedTermText = (TextView) view.findViewById(R.id.txtSelectedTermView);

        commonFPercentText = (TextView) view.findViewById(R.id.txtCommonFPer);
        commonFAmountText = (TextView) view.findViewById(R.id.txtCommonFAmount);

        editTermBottomIcon = (ImageView) view.findViewById(R.id.imgEditTermbottom);
        closeIcon = (ImageView) view.findViewById(R.id.imgWvdBrekOut);
        myBidIcon = (ImageView) view.findViewById(R.id.imgViewMyBid);
        confirmIcon = (ImageView) view.findViewById(R.id.imgInstantConfirm);

        oldPricePerCaratText = (TextView) view.findViewById(R.id.txtOldPricePerCarat);
        oldTotalDiscountText = (TextView) view.findViewById(R.id.txtOldTotalDiscount);

        summaryLayout = (LinearLayout) view.findViewById(R.id.display_total2);
        demandLayout = (LinearLayout) view.findViewById(R.id.remainingLayout);

        priceLayout = (LinearLayout) view.findViewById(R.id.totalPayableLayout);
        actionLayout = (LinearLayout) view.findViewById(R.id.timerLayout);

        termsText = (TextView) view.findViewById(R.id.txtTerms);
        bidLinkText = (TextView) view.findViewById(R.id.termtitleup);
        timerText = (TextView) view.findViewById(R.id.timerText);

        wvdLabel = (TextView) view.findViewById(R.id.txtWDVTitle);
        wvdValue = (TextView) view.findViewById(R.id.txtWDVTotal);

        remainingLabel = (TextView) view.findViewById(R.id.txtTitleRemaining);
        remainingValue = (TextView) view.findViewById(R.id.txtRemainingTotal);

        payableLabel = (TextView) view.findViewById(R.id.txtTotalPayableTitle);
        finalPayableText = (TextView) view.findViewById(R.id.txtTotalPayable);

        backIcon = (ImageView) view.findViewById(R.id.imgWVDInfo);

        // The no-argument Handler constructor binds to the looper of the thread running initViews,
        // so posted work runs on that thread.
        handler = new Handler();

        rootLayout = (RelativeLayout) view.findViewById(R.id.frame);

        badgeLayout = (RelativeLayout) view.findViewById(R.id.topLinearLayout);
        arrivalText = (TextView) view.findViewById(R.id.txtArrival);
        businessText = (TextView) view.findViewById(R.id.txtBusiness);
        twinText = (TextView) view.findViewById(R.id.txtTwin);
        soldText = (TextView) view.findViewById(R.id.txtSold);
        activeBidText = (TextView) view.findViewById(R.id.txtActiveBid);
        certificateText = (TextView) view.findViewById(R.id.txtRevised);

        prefsManager = new SessionManager(appContext);
        // The session's user-details map is read under the key "uId" and cast to String. The
        // result is kept for sendUserData.
        userId = (String) prefsManager.getUserDetails().get("uId");

        averageDiscountText = (TextView) view.findViewById(R.id.txtTotalAll);
        pricePerCaratText = (TextView) view.findViewById(R.id.txtPricePerCarat);
        totalDiscountText = (TextView) view.findViewById(R.id.txtTotalRapRate);

        colorText = (TextView) view.findViewById(R.id.txtTitleNo);
        clarityText = (TextView) view.findViewById(R.id.txtTitleTotalCarat);
        cutText = (TextView) view.findViewById(R.id.txtTitleTotalDiscount);
        polishText = (TextView) view.findViewById(R.id.txtTitleTotalRapRate);
        priceLabel = (TextView) view.findViewById(R.id.txtTitlePricePerCarat);
        fluorescenceText = (TextView) view.findViewById(R.id.txtTitleTotalAll);

        discountPercentText = (TextView) view.findViewById(R.id.txtTotalDiscount);
        countText = (TextView) view.findViewById(R.id.txtTotalCarat);
        itemCountText = (TextView) view.findViewById(R.id.txtNo);
        dateText = (TextView) view.findViewById(R.id.txtisInView);

        recyclerView = (RecyclerView) view.findViewById(R.id.serachresultrecylcer);
        emptyText = (TextView) view.findViewById(R.id.txtNoFound);
        demandLabel = (TextView) view.findViewById(R.id.txtTitle);

        stoneLbpText = (TextView) view.findViewById(R.id.stone_LBP);
        eBidAddText = (TextView) view.findViewById(R.id.txtEBidAdd);

        bottomUpLayout = (LinearLayout) view.findViewById(R.id.bottomUp2);
        submitButton = (Button) view.findViewById(R.id.btn_mydemand);
        cancelButton = (Button) view.findViewById(R.id.btn_Ebid);

        editTermIcon = (ImageView) view.findViewById(R.id.imgeditterm);
        editTermIcon.setOnClickListener(this);
        dateText.setOnClickListener(this);

        // Only the eBid type shows the bottom action bar with the demand and eBid buttons; every
        // other type hides it.
        if (bidType.equals(BidType2.valueOf("eBid"))) {
            bottomUpLayout.setVisibility(View.VISIBLE);
            pageSize = 50;
        } else {
            pageSize = 50;
            bottomUpLayout.setVisibility(View.GONE);
        }

        cartIcon = (ImageView) view.findViewById(R.id.cart);
        addIcon = (ImageView) view.findViewById(R.id.add);
        filterIcon = (ImageView) view.findViewById(R.id.wishlist);
        searchIcon = (ImageView) view.findViewById(R.id.imgMore);
        viewRequestIcon = (ImageView) view.findViewById(R.id.imgViewRequest);
        bidIcon = (ImageView) view.findViewById(R.id.imgAlvoRio);
        qcIcon = (ImageView) view.findViewById(R.id.imgqc);
        compareIcon = (ImageView) view.findViewById(R.id.imgDelete);

        shimmerLayout = (ShimmerFrameLayout) view.findViewById(R.id.shimmerSavedSearchLayout);
        // The shimmer placeholder is made visible and started here, before any results are shown
        // in the list.
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.o();

        backButtonIcon = (ImageView) view.findViewById(R.id.iv_back_button);
        clearFilterIcon = (ImageView) view.findViewById(R.id.iv_mydemand);
        filterIcon2 = (ImageView) view.findViewById(R.id.iv_filter);
        availableIcon = (ImageView) view.findViewById(R.id.iv_settings);
        demandOnIcon = (ImageView) view.findViewById(R.id.iv_mydemand_red);
    }

    /**
     * Asks the user to confirm a short hold, with texts taken from string resources. Confirm
     * forwards the stone parameters to sendBidRequest; Cancel only closes the dialog.
     */
    private void showAlvoRioDialog(final JSONObject stoneParam) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

        // Set the dialog title and message
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.alvoRio)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        builder.setCancelable(false);

        // Set the positive (confirm) button and its click listener
        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A null parameter object makes Confirm close the dialog without sending anything,
                // because AlertDialog dismisses itself after a button click.
                if (stoneParam != null) {
                    sendBidRequest(stoneParam);
                }
            }
        });

        // Set the negative (cancel) button and its click listener
        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        Button buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setTypeface(UiUtils.loadDefaultFont(appContext));
        Button buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNegative.setTypeface(UiUtils.loadDefaultFont(appContext));
    }


    /**
     * Posts the stone parameters to the confirm-order URL and reacts to the reply. A transport
     * error shows its message in a long toast. A reply must carry "status" and "message", or
     * JSONException is caught and shown as "Json Error" followed by the exception text.
     */
    private void confirmStone(JSONObject stoneParam) {

        JsonApi.postJsonChecked(q(), ApiUrls.saveConfirmOrderUrl, stoneParam, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String message) {
                try {
                    JSONObject jObj = new JSONObject(message);

                    int statusCode = jObj.getInt("status");
                    String msg = jObj.getString("message");

                    // Status 200 shows the message briefly and then picks the next screen from
                    // "data". For example, {"status":200,"message":"ok","data":false} opens the
                    // offer dialog, while data true or a missing or null data opens the
                    // confirmed-stone list.
                    if (statusCode == 200) {

                        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();

                        // getBoolean throws JSONException if data is neither a boolean nor a
                        // "true"/"false" string, and that lands in the catch block below.
                        if (jObj.has("data") && !jObj.isNull("data")) {
                            boolean stoneExists = jObj.getBoolean("data");
                            if (stoneExists) {
                                // The list fragment is created for the ConfirmStone transaction
                                // type with "confirmed_stone" set to the string "true" in its
                                // bundle. It is then opened through MainActivity under
                                // StoneListFragment's class name.
                                Fragment fragment = new StoneListFragment(TRANSACTION_TYPE_CONT.ConfirmStone);
                                Bundle bundle = new Bundle();
                                bundle.putString("confirmed_stone", "true");
                                fragment.F1(bundle);
                                ((MainActivity) appContext).openFragment(fragment, StoneListFragment.class.getName(), true);
                            } else {
                                // The offer dialog receives the fragment's current remaining and
                                // final amounts, the average discount and the average rate.
                                OfferDialogFragment offerDialog = new OfferDialogFragment(remainingAmount, finalAmount, avgDiscount2, avgRate);
                                offerDialog.m2(BidFragment2.this.F(), offerDialog.Z());
                            }
                        } else {
                            // With no data field the reply is treated like data true, so the same
                            // confirmed-stone list opens.
                            Fragment fragment = new StoneListFragment(TRANSACTION_TYPE_CONT.ConfirmStone);
                            Bundle bundle = new Bundle();
                            bundle.putString("confirmed_stone", "true");
                            fragment.F1(bundle);
                            ((MainActivity) appContext).openFragment(fragment, StoneListFragment.class.getName(), true);
                        }


                    } else {
                        // Any status other than 200 shows the server's message in a long toast and
                        // goes no further.
                        Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Asks the user to confirm deleting a stone. On Delete, the single key is wrapped as
     * {"listOfStrings":[stoneParam]} and passed with type to removeMyBid.
     */
    private void showDeleteDialog(final String stoneParam, final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

        // Set the dialog title and message
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmDeleteTitle)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantDeleteStone)));
        builder.setCancelable(false);

        // Set the positive (delete) button and its click listener
        builder.setPositiveButton(appContext.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JSONObject mJsonObject = new JSONObject();
                    JSONArray keys = new JSONArray();
                    keys.put(stoneParam);
                    mJsonObject.put("listOfStrings", keys);

                    removeMyBid(mJsonObject, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Set the negative (cancel) button and its click listener
        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        Button buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setTypeface(UiUtils.loadDefaultFont(appContext));
        Button buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNegative.setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    /**
     * Posts the user id and a free-form otherData string to the user-tracking URL. Both callbacks
     * are empty, so success and failure alike are ignored.
     */
    private void sendUserData(String otherData) {
        JSONObject mJsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so if the session had no "uId"
            // the request goes out without a userId field.
            mJsonObject.put("userId", userId);
            mJsonObject.put("otherData", otherData);

            JsonApi.postJsonChecked(q(), ApiUrls.saveUserTrackingUrl, mJsonObject, false, new ResponseCallback() {
                @Override
                public void onError(String message) {
                }

                @Override
                public void onSuccess(String message) {

                }
            });

        } catch (Exception e) {
            // Failures while building the body are printed and swallowed, and nothing is sent in
            // that case.
            e.printStackTrace();
        }
    }
}
