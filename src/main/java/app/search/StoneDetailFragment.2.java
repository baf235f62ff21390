/*
 * Handles actions on selected stones: alerts for availability, price revision and discount
 * targets, removing a stone from the cart or wishlist, deleting view requests, picking a viewing
 * time, drawing inclusion circles over the stone image and computing a bid price.
 * showWishListDialog turns checkboxes and inputs into two JSON payloads, showConfirmDialog asks
 * for confirmation, and addToWishlist receives them; in ebid mode the list goes to
 * sendDiscountUpdate instead. loadInclusionCircles fills circleValueList from the server and
 * passes it to drawInclusionCircles. The discounts list and context are shared by all of these,
 * and every server reply is read as status, message and optional data.
 */
package app.search;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.c_2;
import androidx.appcompat.app.d_2;
import androidx.fragment.app.Fragment;
import app.action.TimeSelectionDialog;
import app.broadcast.LocalBroadcast;
import app.config.ApiUrls;
import app.model.SearchSource;
import app.network.ItemClickListener;
import app.network.ResponseCallback;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.InclusionCircleValue;
import com.nordalin.shivamjewels.Entity.PlaceOffer;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Wishlist and confirmation dialogs, drawing inclusion circles, the view-request
// sheet, loading inclusion circles, and the bid price calculation.
public class StoneDetailFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, ItemClickListener {

    /**
     * Used for every dialog, toast and resource lookup below; showViewRequestSheet also casts it
     * to d_2, so it must be an instance of that type when a view request is opened.
     */
    private Context context;
    private ProgressBar progressBar;
    private WebView webView;
    private LinearLayout bottomLayout;
    private ImageView baseImage;
    private ImageView backupIcon;
    /**
     * Default text for the time-selection sheet; showViewRequestSheet overwrites it with the
     * server's viewReq value when one is returned, and otherwise passes the previous value on.
     */
    String searchText = "";
    private String userId;
    private TextView shapeText;
    private TextView polishText;
    private ImageView backImage;
    private ImageView backIcon2;
    private ImageView cartImage;
    public static ImageView bidButtonAlt;
    private String lastSearch = "";
    private String detailUrl = "";
    private boolean inWishlist;
    private boolean isHoldAllowed = false;
    private TextView cutLabel2;
    private TextView clarityLabelText;
    private TextView certDateLabel;
    private TextView infoLabel;
    Double maxPrice;
    Double finalPrice;
    private boolean has360 = false;
    /**
     * Chooses the path in showWishListDialog: when true no dialog is shown and the stones go
     * straight to sendDiscountUpdate.
     */
    boolean isEbid = false;
    Double basePrice2;
    Double basePrice3;
    Double offerPrice;
    Double rapPrice;
    Double caratPrice;
    Double totalAmount;
    Double discountValue;
    String selectedId;
    String selectedValue;
    /**
     * Stones that the dialogs and the bid calculation act on. Its size picks the payload shape in
     * showWishListDialog: exactly one stone gets discount-target and price fields, any other count
     * gets only per-stone notification flags.
     */
    private List<Discount> discounts = new ArrayList<>();

    /**
     * Appended to the cart or wishlist delete URL in removeStoneFromList.
     */
    private String cachedStoneId;
    /**
     * Filled by loadInclusionCircles and handed to drawInclusionCircles; it is cleared before
     * every load so circles from an earlier shape are not drawn again.
     */
    private ArrayList<InclusionCircleValue> circleValueList = new ArrayList<>();
    private String bidDuration = "30 minutes";

    /**
     * Selects which delete URL removeStoneFromList uses; null, or any value other than cart and
     * wishList, means no request is sent.
     */
    private SearchSource actionType;

    /**
     * Collects notification choices for the stones in discounts and turns them into two JSON
     * payloads for showConfirmDialog. The dialog's views are captured by the listeners below, so
     * all working state lives in the dialog and in discounts.
     */
    private void showWishListDialog() {


        if (!isEbid) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            // Not cancelable, so only the close icon, the cancel text or the wishlist button
            // dismisses it.
            dialog.setContentView(R.layout.wishlist_alert_layout);

            ImageView imgClose = dialog.findViewById(R.id.imgClose);
            TextView txtWishList = dialog.findViewById(R.id.txtWishList);
            TextView txtCancel = dialog.findViewById(R.id.txtCancel);
            CheckBox chkDisc = dialog.findViewById(R.id.chkDisc);
            CheckBox chkPriceRevised = dialog.findViewById(R.id.chkPriceRevised);
            CheckBox chkAvailable = dialog.findViewById(R.id.chkAvailable);
            LinearLayout discLayout = dialog.findViewById(R.id.discLayout);
            TextView stoneId = dialog.findViewById(R.id.offer_stone_id);
            TextView offerDiscount = dialog.findViewById(R.id.offer_discount);
            TextView cts = dialog.findViewById(R.id.txtCTS);
            EditText latestDiscount = dialog.findViewById(R.id.add_disc);
            EditText latestCts = dialog.findViewById(R.id.edtAddCts);

            latestDiscount.setFilters(new InputFilter[]{new DecimalInputFilter(2, 2, latestDiscount)});
            latestCts.setFilters(new InputFilter[]{new DecimalInputFilter(8, 2, latestCts)});

            chkDisc.setTypeface(UiUtils.loadDefaultFont(context));
            chkPriceRevised.setTypeface(UiUtils.loadDefaultFont(context));
            chkAvailable.setTypeface(UiUtils.loadDefaultFont(context));

            // The availability notification only applies when at least one stone is on hold
            boolean noneOnHold = true;
            ArrayList<PlaceOffer> placeOfferArrayList = new ArrayList<>();
            // Stops at the first stone on hold; with an empty discounts list the flag stays true
            // and the availability box is disabled.
            for (int i = 0; i < discounts.size(); i++) {
                if (discounts.get(i).isHold()) {
                    noneOnHold = false;
                    break;
                }
            }

            if (noneOnHold) {
                chkAvailable.setEnabled(false);
                chkAvailable.setChecked(false);
                chkAvailable.setClickable(false);
            }

            chkAvailable.setTextColor(context.getResources().getColor(R.color.text_black));

            // The discount-target box and its stone id, discount and per-carat text only apply to
            // one stone, so any other count, zero included, hides the box.
            if (discounts.size() == 1) {
                chkDisc.setVisibility(View.VISIBLE);
                stoneId.setText(discounts.get(0).getSerialNo());
                offerDiscount.setText(discounts.get(0).getDiscount());
                cts.setText(discounts.get(0).getPerCaratPrice());
            } else {
                chkDisc.setVisibility(View.GONE);
            }

            // While a discount target is requested the wishlist button is disabled and the input
            // row shown; both watchers below pass txtWishList to their helpers as the user types.
            chkDisc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        txtWishList.setEnabled(false);
                        txtWishList.setClickable(false);
                        discLayout.setVisibility(View.VISIBLE);
                    } else {
                        txtWishList.setEnabled(true);
                        txtWishList.setClickable(true);
                        discLayout.setVisibility(View.GONE);
                    }
                }
            });

            // Discount and per-carat price are mutually exclusive: typing a discount locks the
            // per-carat field, and clearing it unlocks both fields and wipes both hints.
            latestDiscount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString().equals("")) {
                        latestCts.setEnabled(true);
                        latestCts.setClickable(true);
                        latestDiscount.setEnabled(true);
                        latestDiscount.setClickable(true);
                        latestDiscount.setHint("");
                        latestCts.setHint("");
                        placeOfferArrayList.clear();
                        // Both watchers reset the local offer list to one entry for the first
                        // stone. discounts.get(0) needs a non-empty list, which holds when the row
                        // is reached through chkDisc, since that box is shown only for a single
                        // stone.
                        placeOfferArrayList.add(0, new PlaceOffer(-999.0, -999.0, discounts.get(0).getSerialNo()));
                        placeOfferArrayList.get(0).setDiscount(false);
                    } else {
                        latestCts.setEnabled(false);
                        latestCts.setClickable(false);
                        latestDiscount.setEnabled(true);
                        latestDiscount.setClickable(true);
                    }
                    // Runs after every change, the clearing branch included, so hint and button
                    // state follow each keystroke.
                    updateDiscountHint(discounts, 0, latestCts, latestDiscount, txtWishList);
                }
            });

            // Mirror of the discount watcher: typing a per-carat price locks the discount field;
            // this side calls validateDiscount instead of updateDiscountHint.
            latestCts.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString().equals("")) {
                        latestCts.setEnabled(true);
                        latestCts.setClickable(true);
                        latestDiscount.setEnabled(true);
                        latestDiscount.setClickable(true);
                        latestDiscount.setHint("");
                        latestCts.setHint("");
                        placeOfferArrayList.clear();
                        placeOfferArrayList.add(0, new PlaceOffer(-999.0, -999.0, discounts.get(0).getSerialNo()));
                        placeOfferArrayList.get(0).setCarat(false);
                    } else {
                        latestCts.setEnabled(true);
                        latestCts.setClickable(true);
                        latestDiscount.setEnabled(false);
                        latestDiscount.setClickable(false);
                    }

                    validateDiscount(discounts, 0, latestCts, latestDiscount, txtWishList);
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Builds discountNoti with notification flags per stone and priceNoti with the user's
            // own figures, hands both to the confirmation dialog and closes this one.
            txtWishList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    double tempDiscount = 0;
                    boolean isDiscountEntered = false;

                    // Typed values are read only for a single stone; otherwise tempDiscount stays
                    // 0 and isDiscountEntered stays false.
                    if (discounts.size() == 1) {
                        if (!TextUtils.isEmpty(latestCts.getText().toString().trim())) {
                            double tempCaratPrice = Double.parseDouble(latestCts.getText().toString().trim());
                        }
                        if (!TextUtils.isEmpty(latestDiscount.getText().toString().trim())) {
                            tempDiscount = Double.parseDouble(latestDiscount.getText().toString().trim());
                            isDiscountEntered = true;
                        }
                    }

                    JSONObject discountNoti = new JSONObject();
                    JSONObject priceNoti = new JSONObject();
                    try {
                        discountNoti.put("userId", userId);
                        priceNoti.put("userId", userId);
                        priceNoti.put("flag2", true);
                        JSONArray discountNotiArray = new JSONArray();
                        JSONArray priceNotiArray = new JSONArray();
                        if (discounts.size() == 1) {
                            JSONObject object = new JSONObject();
                            object.put("pktMasterId", discounts.get(0).getPktMasterId());
                            // Availability alerts follow the checkbox only for a stone on hold; a
                            // stone not on hold always sends false, in line with the box being
                            // disabled when none is on hold.
                            if (discounts.get(0).isHold()) {
                                object.put("isAvailableNoti", chkAvailable.isChecked());
                            } else {
                                object.put("isAvailableNoti", false);
                            }
                            object.put("isPriceRevNoti", chkPriceRevised.isChecked());
                            object.put("dispDisc", discounts.get(0).getDiscount());

                            // A typed discount is sent as a number, for example "12.5" becomes
                            // 12.5; with the field empty the hint text is sent as a string
                            // instead.
                            if (chkDisc.isChecked()) {
                                if (isDiscountEntered) {
                                    object.put("discountChangeNoti", tempDiscount);
                                } else {
                                    object.put("discountChangeNoti", latestDiscount.getHint().toString().trim());
                                }
                            }
                            discountNotiArray.put(object);

                            JSONObject priceObj = new JSONObject();
                            priceObj.put("pktMasterId", discounts.get(0).getPktMasterId());
                            // Raw trimmed strings, so an empty field is sent as an empty string.
                            priceObj.put("userDiscount", latestDiscount.getText().toString().trim());
                            priceObj.put("userPerCaratePrice", latestCts.getText().toString().trim());
                            priceNotiArray.put(priceObj);

                        } else {
                            // With several stones only flags are sent, so priceNotiArray stays
                            // empty and priceNoti gets no listOfJsonObject.
                            for (int i = 0; i < discounts.size(); i++) {
                                JSONObject object = new JSONObject();
                                object.put("pktMasterId", discounts.get(i).getPktMasterId());
                                object.put("dispDisc", discounts.get(i).getDiscount());

                                if (discounts.get(i).isHold()) {
                                    object.put("isAvailableNoti", chkAvailable.isChecked());
                                } else {
                                    object.put("isAvailableNoti", false);
                                }
                                object.put("isPriceRevNoti", chkPriceRevised.isChecked());
                                discountNotiArray.put(object);
                            }
                        }
                        // listOfJsonObject is added only when there are entries; with an empty
                        // discounts list discountNoti holds just userId.
                        if (discountNotiArray.length() > 0)
                            discountNoti.put("listOfJsonObject", discountNotiArray);
                        if (priceNotiArray.length() > 0)
                            priceNoti.put("listOfJsonObject", priceNotiArray);

                        // True only for one stone with the discount target checked.
                        boolean sendDiscount = discounts.size() == 1 && chkDisc.isChecked();
                        showConfirmDialog(discountNoti, priceNoti, sendDiscount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismissed even when a JSONException skips the confirmation, so the user has
                    // to reopen the dialog to try again.
                    dialog.dismiss();
                }
            });
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            // Sizing the window after show() makes it fill the screen width while wrapping its
            // content height.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // In ebid mode the whole discounts list goes to sendDiscountUpdate with no dialog.
            sendDiscountUpdate(discounts);
        }
    }

    /**
     * Paints the inclusion circles onto a new bitmap shown in backupIcon, centred in its parent.
     * It reads baseImage's laid-out size, so it must run after layout: Bitmap.createBitmap throws
     * on a zero width.
     */
    private void drawInclusionCircles(ArrayList<InclusionCircleValue> circleValueArrayList) {

        int width = baseImage.getWidth();
        int height = baseImage.getHeight();

        // COMPLEX_UNIT_PX returns the value unchanged, so gridWidth is baseImage's width in pixels
        // and px is 500; both overlay sides take that width, which makes the overlay square.
        int gridWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, width, getResources().getDisplayMetrics()));
        int gridHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, width, getResources().getDisplayMetrics()));
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 500, getResources().getDisplayMetrics()));
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(gridWidth, gridHeight);
        // -1 is RelativeLayout.TRUE, so the rule centres backupIcon in its parent.
        parms.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        backupIcon.setLayoutParams(parms);

        Bitmap bitmap = Bitmap.createBitmap(gridWidth, gridHeight, Bitmap.Config.ARGB_8888);
        // Passing true to copy gives a mutable bitmap, which a Canvas needs to draw into.
        Bitmap immutableBitmap = bitmap.copy(bitmap.getConfig(), true);

        Canvas canvas = new Canvas(immutableBitmap);
        InclusionCircleValue circleValue;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        for (int i = 0; i < circleValueArrayList.size(); i++) {
            circleValue = circleValueArrayList.get(i);

            // A lineStyle of D, in either case, sets a dash of 5 px on and 5 px off with phase 2.
            if (circleValue.getLineStyle().toUpperCase().equalsIgnoreCase("D")) {
                paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 2));
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setAntiAlias(true);

            backupIcon.setImageBitmap(immutableBitmap);

            // Worked example: with baseImage 1000 px wide and xVal 250, the centre x is 250 * 1000
            // / 500 = 500 px. Integer division drops fractions before drawCircle, and the radius
            // is getWidth() unscaled.
            int xVal = circleValue.getxVal();
            int yVal = circleValue.getyVal();

            // Circle coordinates come on a 500 px grid and are scaled to the image size
            canvas.drawCircle(((xVal * gridWidth) / px), ((yVal * gridWidth) / px), circleValue.getWidth(), paint);
        }
        // invalidate makes backupIcon redraw the bitmap the canvas just changed.
        backupIcon.invalidate();
        backupIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the given view-request selection for deletion. On status 200 it shows the server
     * message, calls F().S0() when F().k0() is above 1 and sends a deleteViewRequest broadcast
     * through LocalBroadcast; any other status only shows the message.
     */
    private void sendDeleteRequest(JSONObject jsonObject) {
        JsonApi.postJsonChecked(q(), ApiUrls.deleteMultipleUserViewRequestUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onFailure(String message) {
                ToastUtils.showToast(context, message);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        if (F().k0() > 1)
                            F().S0();

                        Intent intent = new Intent("deleteViewRequest");
                        LocalBroadcast.getInstance(context).sendBroadcast(intent);
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response shows its parse error in a toast.
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Deletes cachedStoneId from the cart or the wishlist, chosen by actionType; the stone id
     * travels in the URL and the PUT body is an empty object.
     */
    private void removeStoneFromList() {
        String apiUrl = null;
        if (actionType != null) {
            if (actionType.equals(SearchSource.valueOf("cart")))
                apiUrl = ApiUrls.deleteCartUrl + cachedStoneId;
            else if (actionType.equals(SearchSource.valueOf("wishList")))
                apiUrl = ApiUrls.deleteWishlistUrl + cachedStoneId;
        }
        // No request is made when actionType is null or matches neither list.
        if (apiUrl != null) {

            JSONObject object = new JSONObject();

            JsonApi.putJson(q(), apiUrl, object, true, new ResponseCallback() {
                @Override
                public void onFailure(String message) {
                    ToastUtils.showToast(context, message);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status == 200) {
                            ToastUtils.showToast(context, message);
                            // On success the same F().k0() and F().S0() step as in
                            // sendDeleteRequest runs, but no broadcast is sent here.
                            if (F().k0() > 1)
                                F().S0();
                        } else {
                            ToastUtils.showToast(context, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(context, "Json Error" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Asks the user to confirm before addToWishlist receives both payloads and the sendDiscount
     * flag; cancel only closes this dialog.
     */
    private void showConfirmDialog(final JSONObject discountNoti, final JSONObject priceNoti, final boolean sendDiscount) {

        c_2.a_2 builder = new c_2.a_2(context);
        builder.o(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmWishListTitle)));
        builder.g(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantAddStoneWishList)));
        builder.d(false);
        builder.m(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // JSONObject.length() counts top-level keys, and showWishListDialog always puts
                // userId first, so this passes for any payload that method builds.
                if (discountNoti != null && discountNoti.length() > 0) {
                    addToWishlist(discountNoti, priceNoti, sendDiscount);
                }
            }
        });
        builder.i(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        final c_2 dialog = builder.a();
        dialog.show();
        dialog.m(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        dialog.m(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Fetches the same-day, next-day and upcoming values and opens TimeSelectionDialog with them,
     * the given viewRequest and searchText. A failed request shows nothing and opens no sheet.
     */
    private void showViewRequestSheet(JSONObject viewRequest) {

        JSONObject obj = new JSONObject();
        JsonApi.getJson(q(), ApiUrls.getSameDayNextDayUrl, obj, true, new ResponseCallback() {
            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        JSONObject object = jsonObject.getJSONObject("data");

                        // Missing or null fields become empty strings, so the sheet always gets
                        // non-null text.
                        String sameDay = (!object.has("sameDay") || (object.isNull("sameDay"))) ? "" : object.getString("sameDay");
                        String nextDay = (!object.has("nextDay") || (object.isNull("nextDay"))) ? "" : object.getString("nextDay");
                        String upcoming = (!object.has("upcoming") || (object.isNull("upcoming"))) ? "" : object.getString("upcoming");
                        // searchText keeps its previous value when viewReq is absent or null.
                        if (object.has("viewReq") && !object.isNull("viewReq"))
                            searchText = object.getString("viewReq");

                        TimeSelectionDialog timeSelectionDialog = new TimeSelectionDialog(sameDay, nextDay, upcoming, viewRequest, searchText, "Ebid1");
                        // The cast to d_2 throws ClassCastException if context is any other kind
                        // of Context.
                        timeSelectionDialog.m2(((d_2) context).B(), timeSelectionDialog.Z());
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Shows the plain stone image for the given shape, fetches its inclusion circles and draws
     * them. The views switch before the request returns, so the image stays visible even if the
     * fetch fails.
     */
    private void loadInclusionCircles(String shape) {
        baseImage.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        circleValueList.clear();
        // Uri.encode escapes the shape so characters such as spaces or slashes stay inside one
        // path segment.
        String getUrl = ApiUrls.getInclusionShapeByIdUrl + Uri.encode(shape);

        JsonApi.getJson(q(), getUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onFailure(String message) {
                ToastUtils.showToast(context, message);
            }

            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (status == 200) {
                        // A missing or null data field ends quietly with nothing drawn.
                        if (jsonObject.has("data") && !(jsonObject.isNull("data"))) {

                            JSONArray dataArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < dataArray.length(); i++) {
                                InclusionCircleValue circleValue = new InclusionCircleValue();
                                JSONObject object = dataArray.getJSONObject(i);

                                // Each field is set only when present and non-null; getInt throws
                                // JSONException for a non-numeric value, which stops the loop,
                                // skips drawing and shows the error toast.
                                if (object.has("id") && !object.isNull("id"))
                                    circleValue.setId(object.getString("id"));

                                if (object.has("lineStyle") && !object.isNull("lineStyle"))
                                    circleValue.setLineStyle(object.getString("lineStyle"));

                                if (object.has("xVal") && !object.isNull("xVal"))
                                    circleValue.setxVal(object.getInt("xVal"));

                                if (object.has("yVal") && !object.isNull("yVal"))
                                    circleValue.setyVal(object.getInt("yVal"));

                                if (object.has("height") && !object.isNull("height"))
                                    circleValue.setHeight(object.getInt("height"));

                                if (object.has("width") && !object.isNull("width"))
                                    circleValue.setWidth(object.getInt("width"));

                                circleValueList.add(circleValue);
                            }
                            // Drawing is skipped for an empty result, and nothing here clears
                            // backupIcon, so an earlier overlay stays as it was.
                            if (circleValueList.size() > 0)
                                drawInclusionCircles(circleValueList);
                        }
                    } else {
                        ToastUtils.showToast(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "Json Err : " + e.getMessage());
                }
            }
        });
    }

    // Applies the view-request allowance and the signed sale value of the bid terms
    // (the stone's own terms if it has a bid, else the default ones) to the minimum bid.
    private double calculateBidPrice(int position, double minimumBid) {
        // percent is the view-request allowance: 0 when the stone already has a view request,
        // otherwise 0.5 percent taken off.
        double percent = discounts.get(position).isHasViewRequest() ? 0 : 0.5;
        discounts.get(position).getgRap();
        // minimumBid is a discount percentage, so bidDis is the share of gRap kept: a minimum bid
        // of 10 leaves 90.
        double bidDis = 100 - minimumBid;
        double discountedGrap;
        String bidTerms;
        String bidTermsDay;
        // A stone with a non-empty bidId uses its own terms; otherwise the shared terms in
        // BidListFragment apply. Both branches compute discountedGrap the same way and differ only
        // in which terms reach the return line.
        if (discounts.get(position).getBidId() != null && !discounts.get(position).getBidId().isEmpty()) {
            BidListFragment.getSignedSaleValue(discounts.get(position).getBidTerms(), discounts.get(position).getBidTermsDay());
            discountedGrap = discounts.get(position).getgRap() * (bidDis / 100) * ((100 - percent) / 100);
            bidTerms = discounts.get(position).getBidTerms();
            bidTermsDay = discounts.get(position).getBidTermsDay();
        } else {
            BidListFragment.getSignedSaleValue(BidListFragment.bidTerms, BidListFragment.bidTermsDays);
            discountedGrap = discounts.get(position).getgRap() * (bidDis / 100) * ((100 - percent) / 100);
            bidTerms = BidListFragment.bidTerms;
            bidTermsDay = BidListFragment.bidTermsDays;
        }
        // gRap cancels out: with minimumBid 10, percent 0.5 and a signed sale value of 2, the
        // result is 100 - 0.90 * 0.995 * 0.98 * 100 = 12.241. A gRap of 0 gives 0/0 and returns
        // NaN.
        return 100 - discountedGrap * ((100 - BidListFragment.getSignedSaleValue(bidTerms, bidTermsDay)) / 100) / discounts.get(position).getgRap() * 100;
    }

}
