package app.search;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.InclusionCircleValue;
import com.nordalin.shivamjewels.R;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ItemClickListener;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.action.TimeSelectionDialog;
import app.model.SearchSource;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;

// StoneDetailFragment3.java : View Detail & Add To Bid, Hold, Cart, bid, Timer...
public class StoneDetailFragment3 extends Fragment implements View.OnTouchListener, View.OnClickListener, ItemClickListener {
    MainActivity mainActivity;
    String stoneName = "";
    private WebView webView;
    private ArrayList<String> pktMasterIds = new ArrayList<>();
    boolean isZoomed = false;
    Double crAngle, depth;
    String currency;
    private String userId;
    boolean bidMode = false;
    Double discountAmount,averagePrice,maxPrice,defaultPrice,bidPrice;
    private float[] matrixValues = null;
    private String videoLink = "";
    private ImageView imageCartButton,chartView;
    private Context context;
    private String plottingUrl = "";
    private String shareCode = "";
    private String shareBaseUrl = "https://gems-share.example/share/phygital/";
    private List<Discount> discounts = new ArrayList<>();
    private LinearLayout detailsLayout, actionLayout;
    private double basePrice;
    private TextView amountText, captionLabel, descriptionText, dateText, shapeText,
            clarityText, girdleDescText;
     private ImageView badgeIcon;
    private ArrayList<InclusionCircleValue> circleValues = new ArrayList<>();

    private ArrayList<String> downloadedFiles = new ArrayList<>();

    private int retryCount = 0;
    private int heldCount = 0;
    private String categoryId;
    private SearchSource callbackHandler;
    Double basePrice2;
    String culetCondition, girdleCondition, culetName;
    boolean isEbid = false;
    double discountRate = 0.0;

    /**
     * Asks for confirmation before requesting media. lg picks the path: true logs a download of
     * linkUrl, false logs a link download without a URL. The dialog can't be dismissed by tapping
     * outside, so the user must pick one of the two buttons.
     */
    private void confirmMediaRequest(final boolean lg, final String linkUrl) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.o(UiUtils.applyFont(context, "Confirm Request"));
        alertDialogBuilder.g(UiUtils.applyFont(context, "Are you sure you want to send request for media?"));
        alertDialogBuilder.d(false);
        alertDialogBuilder.m("CONFIRM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               if (lg) {
                    logDownload(linkUrl);
                } else {
                    logLinkDownload();
                }
            }
        });
        alertDialogBuilder.i("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.a();
        alertDialog.show();
        // The buttons exist only after show(), so the typeface has to be set after the dialog is
        // shown; moved above show() the lookups would not find the buttons.
        alertDialog.m(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.getTypeface(context));
        alertDialog.m(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.getTypeface(context));
    }

    /**
     * Builds the request from every id in pktMasterIds and passes it to submitFeedback. If the
     * list is empty, confirming does nothing and no request is sent.
     */
    private void confirmAddToCart() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.o(UiUtils.applyFont(context, context.getResources().getString(R.string.confirmAddCart)));
        alertDialogBuilder.g(UiUtils.applyFont(context, context.getResources().getString(R.string.doYouWantAddStoneCart)));
        alertDialogBuilder.d(false);
        alertDialogBuilder.m(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (pktMasterIds.size() > 0) {
                    org.json.JSONObject jsonData = new org.json.JSONObject();
                    org.json.JSONArray jsonArray;
                    JSONObject jsonObj;
                    try {
                        jsonData.put("userId", userId);
                        jsonArray = new JSONArray();
                        for (int i = 0; i < pktMasterIds.size(); i++) {
                            jsonObj = new JSONObject();
                            jsonObj.put("pktMasterId", pktMasterIds.get(i));
                            jsonArray.put(jsonObj);
                        }
                        // The list key is only added when there is at least one id. Given the size
                        // check above, this always holds here.
                        if (jsonArray.length() > 0) {
                            jsonData.put("listOfJsonObject", jsonArray);
                        }
                        submitFeedback(jsonData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        alertDialogBuilder.i(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.a();
        alertDialog.show();
        alertDialog.m(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.getTypeface(context));
        alertDialog.m(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.getTypeface(context));
    }

    /**
     * Draws each inclusion circle onto a fresh square bitmap sized to badgeIcon's current width
     * and shows it in chartView. This must run after badgeIcon has been laid out, otherwise its
     * width is 0 and Bitmap.createBitmap throws for a zero size.
     */
    private void drawInclusionCircles(ArrayList<InclusionCircleValue> circleDetail) {
        float originalWidthDp = badgeIcon.getWidth();
        float originalHeightDp = badgeIcon.getHeight();

        int originalWidthPx = (int) originalWidthDp;
        int originalHeightPx = (int) originalHeightDp;
        // COMPLEX_UNIT_PX returns the value unchanged, so these are just the view's pixel sizes
        // rounded. The height is computed but both sides of the square use the width.
        originalWidthPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, originalWidthDp, S().getDisplayMetrics()));
        originalHeightPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, originalHeightDp, S().getDisplayMetrics()));
        // With COMPLEX_UNIT_PX this is always 500, the size of the coordinate space the server
        // positions are expressed in.
        int originalSizeXpx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,500, S().getDisplayMetrics()));

        // Set layout params in pixels
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(originalWidthPx, originalWidthPx);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        chartView.setLayoutParams(layoutParams);

        Bitmap mutableBitmap;
        Bitmap bitmap1 = Bitmap.createBitmap(originalWidthPx, originalWidthPx, Bitmap.Config.ARGB_8888);
        mutableBitmap = bitmap1.copy(bitmap1.getConfig(), true);
        Canvas canvas = new Canvas(mutableBitmap);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        for (int i = 0; i < circleDetail.size(); i++) {
            InclusionCircleValue inclusionCircleValue = circleDetail.get(i);
            String lineStyle = inclusionCircleValue.getLineStyle();

            // Only a "D" style, in any case, gets a dashed stroke of 5 px on and 5 px off. Every
            // other value clears the effect, so a dash from the previous circle never carries
            // over. A circle with no lineStyle set would throw here.
            if (lineStyle.toUpperCase().equalsIgnoreCase("D")) {
                DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 5}, 2);
                paint.setPathEffect(dashPathEffect);
            } else {
                paint.setPathEffect(null);
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);  // Set stroke width in pixels
            paint.setAntiAlias(true);

            // Setting the same bitmap inside the loop is repeated every pass; the drawing shows
            // once invalidate() is called after the loop.
            chartView.setImageBitmap(mutableBitmap);

            // Scale x and y from the 500-unit source coordinates to the actual size; the radius is used as given
            int scaledX = (inclusionCircleValue.getxVal() * originalWidthPx) / originalSizeXpx;
            // y is scaled by the width as well, which matches the square bitmap.
            int scaledY = (inclusionCircleValue.getyVal() * originalWidthPx) / originalSizeXpx;
            int scaledRadius = inclusionCircleValue.getWidth();

            canvas.drawCircle(scaledX, scaledY, scaledRadius, paint);
        }
        chartView.invalidate();
        chartView.setVisibility(View.VISIBLE);
    }

    /**
     * Posts jsonBody. On status 200 it shows the message and pops the back stack, but only when
     * there is more than one entry, so the last screen is never popped. Any other status shows the
     * server message only.
     */
    private void postOrder(final JSONObject jsonBody) {
        JsonApi.postJsonChecked(q(), ApiUrls.deleteMultipleUserViewRequestUrl, jsonBody, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responsePayload = new JSONObject(response);
                    int statusCode = responsePayload.getInt("status");
                    String message = responsePayload.getString("message");
                    if (statusCode == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        if (F().k0() > 1) {
                            F().S0();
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
            public void onFailure(String error) {
                ToastUtils.show(context, error);
            }
        });
    }

    /**
     * The delete URL depends on the screen the detail was opened from. Only the cart and wishList
     * sources send a request; any other source, or a null handler, does nothing.
     */
    private void removeFromList() {
        String deleteUrl = null;
        if (callbackHandler != null) {
            // SearchSource.valueOf throws IllegalArgumentException if no constant has exactly this
            // name.
            if (callbackHandler.equals(SearchSource.valueOf("cart"))) {
                deleteUrl = ApiUrls.deleteCartUrl + categoryId;
            } else if (callbackHandler.equals(SearchSource.valueOf("wishList"))) {
                deleteUrl = ApiUrls.deleteWishlistUrl + categoryId;
            }
        }
        if (deleteUrl != null) {

            // The request sends an empty JSON body; categoryId in the URL identifies the entry.
            JsonApi.putJson(q(), deleteUrl, new org.json.JSONObject(), true, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        org.json.JSONObject responseJson = new org.json.JSONObject(response);
                        int statusCode = responseJson.getInt("status");
                        String message = responseJson.getString("message");
                        if (statusCode == 200) {
                            ToastUtils.show(context, message);
                            if (F().k0() > 1) {
                                F().S0();
                            }
                        } else {
                            ToastUtils.show(context, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show(context, "Json Error" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(String error) {
                    ToastUtils.show(context, error);
                }
            });
        }
    }

    /**
     * Confirming calls addToWishlist only when viewReqJson is non-null and has at least one key.
     * Otherwise the dialog just closes.
     */
    private void confirmAddToWishList(final org.json.JSONObject viewReqJson, final org.json.JSONObject jsonBody, boolean toWishList) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.o(UiUtils.applyFont(context, context.getResources().getString(R.string.confirmWishListTitle)));
        alertDialogBuilder.g(UiUtils.applyFont(context, context.getResources().getString(R.string.doYouWantAddStoneWishList)));
        alertDialogBuilder.d(false);
        alertDialogBuilder.m(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (viewReqJson != null && viewReqJson.length() > 0) {
                    addToWishlist(viewReqJson, jsonBody, toWishList);
                }
            }
        });
        alertDialogBuilder.i(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.a();
        alertDialog.show();
        alertDialog.m(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.getTypeface(context));
        alertDialog.m(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.getTypeface(context));
    }

    /**
     * Fetches the same-day, next-day and upcoming slots before opening the bid timer dialog. Each
     * missing or null field stays an empty string. A "viewReq" value overwrites stoneName for this
     * and later dialogs.
     */
    private void showBidDialog(final org.json.JSONObject jsonBody) {

        JsonApi.getJson(q(), ApiUrls.getSameDayNextDayUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int statusCode = jsonObj.getInt("status");
                    String message = jsonObj.getString("message");
                    if (statusCode == 200) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        String sameDay = "", nextDay = "", current = "";
                        if (dataObj.has("sameDay") && !dataObj.isNull("sameDay")) {
                            sameDay = dataObj.getString("sameDay");
                        }
                        if (dataObj.has("nextDay") && !dataObj.isNull("nextDay")) {
                            nextDay = dataObj.getString("nextDay");
                        }
                        if (dataObj.has("upcoming") && !dataObj.isNull("upcoming")) {
                            current = dataObj.getString("upcoming");
                        }
                        if (dataObj.has("viewReq") && !dataObj.isNull("viewReq")) {
                            stoneName = dataObj.getString("viewReq");
                        }

                        // isEbid only changes the mode tag passed to the dialog: "Ebid1" for
                        // e-bid, empty otherwise.
                        if (isEbid) {
                            TimeSelectionDialog OfferTimerBidDialog = new TimeSelectionDialog(sameDay, nextDay, current, jsonBody, stoneName, "Ebid1");
                            // The cast assumes the fragment's context is an AppCompatActivity; any
                            // other context throws ClassCastException.
                            OfferTimerBidDialog.m2(((AppCompatActivity) context).B(), OfferTimerBidDialog.Z());
                        } else {
                            TimeSelectionDialog OfferTimerBidDialog = new TimeSelectionDialog(sameDay, nextDay, current, jsonBody, stoneName, "");
                            OfferTimerBidDialog.m2(((AppCompatActivity) context).B(), OfferTimerBidDialog.Z());

                        }
                    } else {
                        ToastUtils.show(context, context.getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            // Network failures are silently ignored, so no dialog opens and no message appears.
            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Runs a background request to update bidMode. It only changes when the field is present and
     * non-null, and any failure or parse error leaves the previous value unchanged.
     */
    private void loadRevisedPriceFlag() {
        JsonApi.getJson(q(), ApiUrls.getEBidCountDownUrl, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int statusCode = jsonObj.getInt("status");
                    if (statusCode == 200 && jsonObj.has("data")) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        if (dataObj.has("isRevisedPriceBid") && !dataObj.isNull("isRevisedPriceBid")) {
                            bidMode = dataObj.getBoolean("isRevisedPriceBid");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * The badge is shown while the web view and details are hidden before the request starts.
     * circleValues is cleared first so a reload never draws circles from an earlier shape. shapeId
     * is URL-encoded because it is appended as a path segment.
     */
    private void loadInclusionCircles(String shapeId) {
        badgeIcon.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
        circleValues.clear();
        final String url = ApiUrls.getInclusionShapeByIdUrl + Uri.encode(shapeId);
        JsonApi.getJson(q(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new org.json.JSONObject(response);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");
                    if (status == 200) {
                        if (responseJson.has("data") && !responseJson.isNull("data")) {
                            org.json.JSONArray jsonArray = responseJson.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                InclusionCircleValue inclusionCircleValue = new InclusionCircleValue();
                                org.json.JSONObject obj = jsonArray.getJSONObject(i);

                                // Missing or null fields are skipped and keep the
                                // InclusionCircleValue defaults, so that circle may draw at 0 or
                                // with no line style.
                                if (obj.has("id") && !obj.isNull("id")) {
                                    inclusionCircleValue.setId(obj.getString("id"));
                                }

                                if (obj.has("lineStyle") && !obj.isNull("lineStyle")) {
                                    inclusionCircleValue.setLineStyle(obj.getString("lineStyle"));
                                }
                                if (obj.has("xVal") && !obj.isNull("xVal")) {
                                    inclusionCircleValue.setxVal(obj.getInt("xVal"));
                                }
                                if (obj.has("yVal") && !obj.isNull("yVal")) {
                                    inclusionCircleValue.setyVal(obj.getInt("yVal"));
                                }
                                if (obj.has("height") && !obj.isNull("height")) {
                                    inclusionCircleValue.setHeight(obj.getInt("height"));
                                }

                                if (obj.has("width") && !obj.isNull("width")) {
                                    inclusionCircleValue.setWidth(obj.getInt("width"));
                                }

                                circleValues.add(inclusionCircleValue);
                            }
                            // Drawing happens only when there is at least one circle. An empty
                            // list leaves chartView in whatever state it was already in.
                            if (circleValues.size() > 0) {
                                drawInclusionCircles(circleValues);
                            }
                        }
                    } else {
                        ToastUtils.show(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(context, "Json Err : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.show(context, error);
            }
        });
    }

    /**
     * Returns the discount percentage after applying the extra deductions. share is the entered
     * discount, so the purchase price is (100 - share)% of gRap. A further 0.5% comes off when the
     * stone has no view request, then signedSale% more.
     */
    private double calculateBidPrice(int position, double share) {
        double oldpurValue2 = 0.0;
        if (!discounts.get(position).isHasViewRequest()) {
            oldpurValue2 = 0.5;
        }
        double sale = discounts.get(position).getgRap();
        double pur = 100 - share;
        double finalValue = 0.0;
        // A stone that already has a bid uses its own terms. Otherwise the current global terms
        // from BidListFragment apply.
        if (discounts.get(position).getBidId() != null && !discounts.get(position).getBidId().isEmpty()) {
            double signedSale = BidListFragment.getSignedSaleValue(
                    discounts.get(position).getBidTerms(),
                    discounts.get(position).getBidTermsDay());

            // Worked example: gRap 1000, share 20, no view request, signedSale 2. 1000*0.8 = 800,
            // then *0.995 = 796, then *0.98 = 780.08. The result is 100 - 78.008 = 21.992. Because
            // gRap cancels out, a gRap of 0 gives NaN.
            double calculatedPur = (sale * (pur / 100)) * ((100 - oldpurValue2) / 100);
            calculatedPur = calculatedPur * ((100 - signedSale) / 100);
            finalValue = 100 - ((calculatedPur / sale) * 100);
        } else {
            /** set signed sale value using the bid terms*/
            double signedSale = BidListFragment.getSignedSaleValue(
                    BidListFragment.bidTerms, BidListFragment.bidTermsDays);

            double calculatedPur = (sale * (pur / 100)) * ((100 - oldpurValue2) / 100);
            calculatedPur = calculatedPur * ((100 - signedSale) / 100);
            finalValue = 100 - ((calculatedPur / sale) * 100);
        }

        return finalValue;
    }

    /**
     * Reads the user's current short-hold count and their limit, then builds the hold request from
     * all pktMasterIds.
     */
    private void loadUsageLimit() {
        String url = ApiUrls.getShUsedCntUrl + userId;
        JsonApi.getJson(q(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new org.json.JSONObject(response);
                    int status = responseJson.getInt("status");
                    if (status == 200) {
                        if (responseJson.has("data")) {
                            org.json.JSONObject jsonObject = responseJson.getJSONObject("data");
                            if (jsonObject.has("used") && !jsonObject.isNull("used")) {
                                // Note that heldCount holds the "used" value and retryCount holds
                                // "userLimit".
                                heldCount = jsonObject.getInt("used");
                            }

                            if (jsonObject.has("userLimit") && !jsonObject.isNull("userLimit")) {
                                retryCount = jsonObject.getInt("userLimit");
                            }
                        }

                        org.json.JSONObject jsonData = new org.json.JSONObject();
                        try {
                            jsonData.put("userId", userId);
                            org.json.JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < pktMasterIds.size(); i++) {
                                org.json.JSONObject jsonObj = new org.json.JSONObject();
                                jsonObj.put("pktMasterId", pktMasterIds.get(i));
                                jsonArray.put(jsonObj);
                            }
                            if (jsonArray.length() > 0) {
                                jsonData.put("listOfJsonObject", jsonArray);
                            }

                            // isZoomed decides the path: when it is set, the short hold goes
                            // straight to the action dialog; otherwise the user first picks a hold
                            // duration.
                            if (isZoomed) {
                                showActionDialog("addToAlvoRio", jsonData);
                            } else {
                                showHoldDurationDialog(jsonData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

}
