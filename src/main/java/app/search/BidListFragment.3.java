package app.search;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.StoneDetailAdapter;
import app.config.ApiUrls;
import app.model.BidType2;
import app.util.LoadingIndicator;
import app.util.UiUtils;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidListFragment extends Fragment implements View.OnClickListener, MainActivity.ContentListener {

    public BidType2 bidType;
    LoadingIndicator loadingDialog;
    TextView ebidBadge, newArrivalBadge, revisedBadge, viewingBadge, emptyText;
    RecyclerView recyclerView;
    Handler handler;
    /**
     * "#.##" drops trailing zeros, e.g. 6.5 prints as "6.5" and 6.0 as "6", while "0.00" always
     * keeps two decimals, e.g. 6.5 prints as "6.50".
     */
    DecimalFormat measureFormat = new DecimalFormat("#.##");
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    TextView twinBadge, holdBadge, demandTitle, finalTctsText, finalRapRateText, averagePriceView, caratText;

    /**
     * Static so the context outlives a single instance; every dialog and toast in this class uses
     * it except the JSON error toast, which uses getContext().
     */
    private static Context appContext;


    StoneDetailAdapter resultAdapter;
    List<SearchResult> results = new ArrayList<>();
    List<SearchResult> allResults = new ArrayList<>();
    /**
     * These summary values persist across calls and are only replaced by fields present on the
     * first stone.
     */
    double finalTcts, discountPercent2 = 0, finalPriceOrCarat = 0, finalTotal = 0, finalRapRate = 0; int totalElements = 0;
    private void parseResults(JSONObject response) {
        try {
            int status = response.getInt("status");
            String message = response.getString("message");
            // Any status other than 200 only hides the indicator and shows the server message; the
            // lists and views stay as they were.
            if (status == 200) {
                JSONObject dataObject = response.getJSONObject("data");
                // totalElements, the title and the demand count are left unchanged when the field
                // is missing or null.
                if(dataObject.has("totalElements") && !dataObject.isNull("totalElements")){
                    totalElements = dataObject.getInt("totalElements");
                    updateTitle();
                    // The demand count reflects totalElements from the server, not the number of
                    // stones parsed so far.
                    demandTitle.setText(appContext.getResources().getString(R.string.yourDemand) + "(" + totalElements + ")");
                }
                JSONArray content = dataObject.getJSONArray("content");
                // An empty page only shows the empty text when nothing was loaded before, so a
                // later empty page keeps the stones already listed and does not hide the loading
                // indicator.
                if (content.length() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject object = content.getJSONObject(i);
                        SearchResult result = new SearchResult();
                        // searchId and pktMasterId both come from the same "id" field, falling
                        // back to "-" when it is absent.
                        if (object.has("id"))
                            result.setSearchId(object.getString("id"));
                        else
                            result.setSearchId("-");
                        // mainId is only ever incremented and never reset here, so local ids keep
                        // counting across pages, e.g. two pages of 20 give ids 1 to 40.
                        result.setId(++mainId);
                        if (object.has("id"))
                            result.setPktMasterId(object.getString("id"));
                        else
                            result.setPktMasterId("-");
                        if (object.has("shapeImage"))
                            result.setShapeImageUrl(ApiUrls.shapeImageUrl + object.getString("shapeImage"));
                        else
                            result.setShapeImageUrl("");
                        if (object.has("stoneId"))
                            result.setStock(object.getString("stoneId"));
                        else
                            result.setStock("-");
                        if (object.has("serialNo"))
                            result.setSerialNo(object.getString("serialNo"));
                        else
                            result.setSerialNo("-");
                        if(object.has("mapOfOtherDetails") && !object.isNull("mapOfOtherDetails")){
                            JSONObject mapOfOtherDetails = object.getJSONObject("mapOfOtherDetails");
                            if(mapOfOtherDetails.has("offerObj") && !mapOfOtherDetails.isNull("offerObj")){
                                JSONObject offerObj = mapOfOtherDetails.getJSONObject("offerObj");
                                if(offerObj.has("userDiscount") && !offerObj.isNull("userDiscount"))
                                    result.setUserDiscount(offerObj.getDouble("userDiscount"));
                            }
                        }
                        if (object.has("codeOfColorForDisplay"))
                            result.setColor(object.getString("codeOfColorForDisplay"));
                        else
                            result.setColor("-");
                        if (object.has("country"))
                            result.setLocation(object.getString("country"));
                        else
                            result.setLocation("-");
                        if (object.has("codeOfClarity"))
                            result.setClarity(object.getString("codeOfClarity"));
                        else
                            result.setClarity("*");
                        if (object.has("codeOfCut"))
                            result.setCut(object.getString("codeOfCut"));
                        else
                            result.setCut("*");
                        if(object.has("codeOfPolish"))
                            result.setPolish(object.getString("codeOfPolish"));
                        else
                           result.setPolish("");
                        if(object.has("codeOfSymmentry"))
                            result.setSymmetry(object.getString("codeOfSymmentry"));
                        else
                            result.setSymmetry("");
                        if (object.has("fColor"))
                            result.setFancyColor(true);
                        else
                            result.setFancyColor(false);
                        if(object.has("inscription") && !object.isNull("inscription")){
                            // The inscription flag is true when the field is missing, null or an
                            // empty string, and false only when it holds text.
                            if(object.getString("inscription").isEmpty())
                                result.setInscription(true);
                            else
                                result.setInscription(false);
                        } else
                            result.setInscription(true);
                        // Fields checked with has() alone, without isNull(), throw a JSONException
                        // on an explicit null, which ends the whole parse and shows the error
                        // toast.
                        if (object.has("gRapAsRapRate")) {
                            double gRapAsRapRate = object.getDouble("gRapAsRapRate");
                            result.setRap(priceFormat.format(gRapAsRapRate));
                        } else
                            result.setRap("0");
                        String grap = "0.0";
                        if (object.has("gRap") && !object.isNull("gRap")) {
                            double gRapAsRapRate = object.getDouble("gRap");
                            grap = priceFormat.format(gRapAsRapRate);
                        }
                        result.setgRap(grap);
                        if (object.has("rapRate")) {
                            double rapRate = object.getDouble("rapRate");
                            result.setRapRate(priceFormat.format(rapRate));
                        } else
                            result.setRapRate("0");
                        if (object.has("disc") && !object.isNull("disc")) {
                            double disc = object.getDouble("disc");
                            result.setDisc(priceFormat.format(disc));
                        } else
                            result.setDisc("0");
                        if (object.has("totalPrice")) {
                            double totalPrice = object.getDouble("totalPrice");
                            result.setTotal(priceFormat.format(totalPrice));
                        } else
                            result.setTotal("0");
                        if (object.has("perCaratePrice")) {
                            double perCaratePrice = object.getDouble("perCaratePrice");
                            // Per-carat price uses the "#.##" pattern while every other price uses
                            // "0.00", so 1200.5 shows as "1200.5" here but would be "1200.50"
                            // elsewhere.
                            result.setCarat(caratFormat.format(perCaratePrice));
                        } else
                            result.setCarat("0");
                        if (object.has("carat")) {
                            double weight = object.getDouble("carat");
                            result.setWeight(priceFormat.format(weight));
                        } else
                            result.setWeight("0");
                        if (object.has("Shape"))
                            result.setShapeName(object.getString("Shape"));
                        else
                            result.setShapeName("-");
                        if(object.has("isInLab") && !object.isNull("isInLab"))
                            result.setInLab(object.getBoolean("isInLab"));
                        if(object.has("saveVideoUrl") && !object.isNull("saveVideoUrl"))
                            result.setStoneVideo(object.getString("saveVideoUrl"));
                        else
                            result.setStoneVideo("");
                        if(object.has("alternateMp4Url") && !object.isNull("alternateMp4Url"))
                            result.setAlternateMp4Url(object.getString("alternateMp4Url"));
                        else
                            result.setAlternateMp4Url("");
                        if(object.has("imageUrl") && !object.isNull("imageUrl"))
                            result.setImageUrl(object.getString("imageUrl"));
                        else
                            result.setImageUrl("");
                        if(object.has("certificateUrl") && !object.isNull("certificateUrl"))
                           result.setCertificateUrl(object.getString("certificateUrl"));
                        else
                            result.setCertificateUrl("");
                        // eBid and hold badges are only collected outside the eBid list; in the
                        // eBid list isEbid and isHold are not read at all, so those result flags
                        // keep whatever SearchResult starts with.
                        if(!bidType.equals(BidType2.valueOf("eBid"))){
                            if (object.has("isEbid") && !object.isNull("isEbid")) {
                                boolean isEbid = object.getBoolean("isEbid");
                                if (isEbid) {
                                    hasEbid = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    ebidBadge.setVisibility(View.VISIBLE);
                                }
                                result.setEbidActive(isEbid);
                            }
                            if (object.has("isHold") && !object.isNull("isHold")) {
                                boolean isHold = object.getBoolean("isHold");
                                if (isHold) {
                                    hasHold = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    holdBadge.setVisibility(View.VISIBLE);
                                }
                                result.setHold(isHold);
                            }
                        }
                        if(object.has("twinNo") && !object.isNull("twinNo")){
                            // The value is read only so a twinNo that is not an integer throws a
                            // JSONException and aborts parsing; any integer marks the stone as a
                            // twin.
                            object.getInt("twinNo");
                            result.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinBadge.setVisibility(View.VISIBLE);
                        } else {
                            result.setTwin(false);
                        }
                        if (object.has("isNewArrival") && !object.isNull("isNewArrival")) {
                            boolean isNewArrival = object.getBoolean("isNewArrival");
                            if (isNewArrival) {
                                hasNewArrival = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                newArrivalBadge.setVisibility(View.VISIBLE);
                                result.setNewArrival(true);
                            } else
                                result.setNewArrival(false);
                        }
                        if (object.has("isRevised") && !object.isNull("isRevised")) {
                            boolean isRevised = object.getBoolean("isRevised");
                            if (isRevised){
                                hasRevised = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedBadge.setVisibility(View.VISIBLE);
                                result.setRevised(true);
                            } else
                                result.setRevised(false);
                        }
                        if (object.has("isInViewing") && !object.isNull("isInViewing")) {
                            boolean isInViewing = object.getBoolean("isInViewing");
                            if (isInViewing) {
                                hasInViewing = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                // The viewing flag makes the badge row visible but sets the
                                // viewing badge itself to GONE, so a page with only viewing stones
                                // shows the row with no viewing badge.
                                viewingBadge.setVisibility(View.GONE);
                            }
                            result.setisInViewing(isInViewing);
                        }
                        if (object.has("isPhygitalActive") && !object.isNull("isPhygitalActive"))
                            result.setPhygitalActive(object.getBoolean("isPhygitalActive"));
                        else
                            result.setPhygitalActive(false);
                        if(object.has("lab") && !object.isNull("lab"))
                            result.setLab(object.getString("lab"));
                        else
                            result.setLab("-");
                        if (object.has("certNo") && !object.isNull("certNo"))
                            result.setReport(object.getString("certNo"));
                        else
                            result.setReport("-");
                        if(object.has("codeOfFluorescence"))
                            result.setFlorescence(object.getString("codeOfFluorescence"));
                        else
                            result.setFlorescence("*");
                        String length = "", width = "", height = "";
                        if(object.has("length") && !object.isNull("length"))
                            length = measureFormat.format(object.getDouble("length"));
                        if(object.has("width") && !object.isNull("width"))
                            width = measureFormat.format(object.getDouble("width"));
                        if(object.has("height") && !object.isNull("height"))
                            height = measureFormat.format(object.getDouble("height"));
                        // Missing dimensions stay empty, so a stone with only a length of 6.5
                        // shows "6.5-*".
                        result.setMeasurement(length + "-" + width + "*" + height);
                        if(object.has("tablePercentage") && !object.isNull("tablePercentage")){
                            double tablePercentage = object.getDouble("tablePercentage");
                            result.setTablePercentage(measureFormat.format(tablePercentage));
                        } else
                            result.setTablePercentage("");
                        if(object.has("totDepth") && !object.isNull("totDepth")){
                            double totDepth = object.getDouble("totDepth");
                            result.setTotDepth(measureFormat.format(totDepth));
                        } else
                            result.setTotDepth("");
                        if(object.has("ratio") && !object.isNull("ratio")){
                            double ratio = object.getDouble("ratio");
                            result.setRatio(measureFormat.format(ratio));
                        } else
                            result.setRatio("");
                        boolean isInWishlist = false;
                        if(object.has("isInWishlist") && !object.isNull("isInWishlist"))
                            isInWishlist = object.getBoolean("isInWishlist");
                        result.setInWishlist(isInWishlist);
                        boolean isInOffer = false;
                        if(object.has("isInOffer") && !object.isNull("isInOffer"))
                            isInOffer = object.getBoolean("isInOffer");
                        result.setInOffer(isInOffer);
                        // The summary totals are read from the first stone of the list
                        if(results.size() == 0) {
                            if (object.has("finalTCTS")) {
                                finalTcts = object.getDouble("finalTCTS");
                                finalTctsText.setText(String.valueOf(priceFormat.format(finalTcts)));
                            }
                            if (object.has("finalDiscountPercentage")) {
                                discountPercent2 = object.getDouble("finalDiscountPercentage");
                                caratsValue.setText(String.valueOf(priceFormat.format(discountPercent2)));
                            }
                            if (object.has("finalRapRate")) {
                                finalRapRate = object.getDouble("finalRapRate");
                                finalRapRateText.setText(String.valueOf(priceFormat.format(finalRapRate)));
                            }
                            if (object.has("finalPriceOrFinalCarat")) {
                                finalPriceOrCarat = object.getDouble("finalPriceOrFinalCarat");
                                // The average is shown as an absolute value, so a negative value
                                // of -350 displays as "350.00"; the signed value stays in
                                // finalPriceOrCarat.
                                averagePriceView.setText(priceFormat.format(Math.abs(finalPriceOrCarat)));
                            }
                            if (object.has("finalTotal")) {
                                finalTotal = object.getDouble("finalTotal");
                                caratText.setText(String.valueOf(priceFormat.format(finalTotal)));
                            }
                        }
                        // Each stone goes into both lists; allResults keeps the full set while
                        // results is what the adapter displays.
                        results.add(result);
                        allResults.add(result);
                    }
                    // The adapter is refreshed once per page after all stones are added rather
                    // than per item.
                    resultAdapter.notifyDataSetChanged();
                    loadingDialog.hide();
                } else {
                    if(results.size() == 0) {
                        loadingDialog.hide();
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                loadingDialog.hide();
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            loadingDialog.hide();
            e.printStackTrace();
            Toast.makeText(getContext(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    int mainId = 0;
    boolean hasTwin = false, hasHold = false, hasNewArrival = false, hasRevised = false, hasEbid = false, isInViewFilter = false, hasInViewing = false;
    static ImageView actionIcon, secondActionIcon, wvdInfoIcon, thirdActionIcon;
    RelativeLayout badgeLayout;
    TextView caratsValue;

    /**
     * Asks for confirmation before a short hold; the dialog cannot be dismissed by back or outside
     * touch, only by its buttons.
     */
    private void showAlvoRioDialog(JSONObject jsonObject) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
        dialog.setTitle(UiUtils.getStyledText(appContext, appContext.getResources().getString(R.string.alvoRio)));
        dialog.setMessage(UiUtils.getStyledText(appContext, appContext.getResources()
                .getString(R.string.doYouWantConfirmAlvoRioStone)));
        dialog.setCancelable(false);
        dialog.setPositiveButton(appContext.getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null request object makes the confirm button close the dialog without
                        // submitting.
                        if(jsonObject != null)
                            submitDemand(jsonObject);
                    }
                });
        dialog.setNegativeButton(appContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog1 = dialog.create();
        // The buttons exist only after show(), so the typeface must be applied after it or
        // getButton returns null.
        dialog1.show();
        dialog1.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.getTypeface(appContext));
        dialog1.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.getTypeface(appContext));
    }
}
