package app.search;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import app.adapter.StoneDetailAdapter;
import app.config.ApiUrls;
import app.util.LoadingIndicator;
import app.util.UiUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidListFragment extends Fragment
        implements View.OnClickListener, MainActivity.ContentListener {

    // E. Bid
    TextView twinBadge, holdBadge, ebidBadge;
    RelativeLayout badgeLayout;
    private static Context appContext;

    int totalElements = 0;
    int resultIdCounter = 0;

    double discountPercent2 = 0, finalPriceOrCarat = 0, finalTotal = 0, finalRapRate = 0;
    TextView finalTctsText, caratsValue, finalRapRateText, caratText, averagePriceView;

    List<SearchResult> results = new ArrayList<>();
    List<SearchResult> allResults = new ArrayList<>();
    StoneDetailAdapter resultAdapter;
    TextView emptyText, demandTitle;

    LoadingIndicator loadingDialog;
    RecyclerView recyclerView;
    ShimmerFrameLayout shimmerLayout;

    double finalTcts;

    static ImageView bidIcon, headerIcon, toolbarIcon, actionIcon, optionsIcon, wvdInfoIcon;

    DecimalFormat measureFormat = new DecimalFormat("#.##");
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    DecimalFormat caratFormat = new DecimalFormat("#.##");

    boolean hasTwin = false, hasHold = false, hasEbid = false, hasSeparator = false;

    Handler handler;

    private void parseSearchResponse(JSONObject response) {
        try {
            int status = response.getInt("status");
            String message = response.getString("message");

            // A non-200 status shows the server message and leaves the current list and views
            // untouched.
            if (status == 200) {
                JSONObject data = response.getJSONObject("data");

                // The count shown in both titles comes from the server total, not from the number
                // of rows parsed, so it can exceed the loaded list size while pages are still
                // coming.
                if (data.has("totalElements") && !data.isNull("totalElements")) {
                    totalElements = data.getInt("totalElements");
                    updateTitle();
                    demandTitle.setText(appContext.getResources().getString(R.string.yourDemand) + "(" + totalElements + ")");
                }

                JSONArray dataArray = data.getJSONArray("content");
                // An empty page only shows the empty state when nothing was loaded before; an
                // empty later page leaves the existing rows on screen.
                if (dataArray.length() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.p();

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject contentObj = dataArray.getJSONObject(i);

                        SearchResult result = new SearchResult();

                        if (contentObj.has("id") && !contentObj.isNull("id")) {
                            result.setRequestId(contentObj.getString("id"));
                        } else {
                            result.setRequestId("");
                        }

                        // getJSONObject throws when pktMaster is absent or null, which aborts the
                        // whole page into the catch block; stones already added from this page
                        // stay in the lists.
                        JSONObject pktMaster = contentObj.getJSONObject("pktMaster");

                        // pktMaster id feeds both searchId and pktMasterId with the same "-"
                        // fallback, so the two always hold the same value.
                        if (pktMaster.has("id"))
                            result.setSearchId(pktMaster.getString("id"));
                        else
                            result.setSearchId("-");

                        // The counter is a field and is never reset here, so local ids keep
                        // increasing across pages and stay unique within this fragment's lifetime
                        // even when the server id is missing.
                        result.setId(++resultIdCounter);

                        if (pktMaster.has("id"))
                            result.setPktMasterId(pktMaster.getString("id"));
                        else
                            result.setPktMasterId("-");

                        // The image path is appended to the base URL only when the key exists; a
                        // JSON null here becomes the text "null" after the base URL, since only
                        // has() is checked.
                        if (pktMaster.has("shapeImage"))
                            result.setShapeImageUrl(ApiUrls.shapeImageUrl + pktMaster.getString("shapeImage"));
                        else
                            result.setShapeImageUrl("");

                        if (pktMaster.has("stoneId"))
                            result.setStock(pktMaster.getString("stoneId"));
                        else
                            result.setStock("-");

                        if (pktMaster.has("serialNo"))
                            result.setSerialNo(pktMaster.getString("serialNo"));
                        else
                            result.setSerialNo("-");

                        if (pktMaster.has("mapOfOtherDetails")
                                && !pktMaster.isNull("mapOfOtherDetails")) {
                            JSONObject mapOther = pktMaster.getJSONObject("mapOfOtherDetails");
                            // userDiscount stays at the SearchResult default when any level of
                            // this nesting is missing or null.
                            if (mapOther.has("offerObj") && !mapOther.isNull("offerObj")) {
                                JSONObject offerObj = mapOther.getJSONObject("offerObj");
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    result.setUserDiscount(offerObj.getDouble("userDiscount"));
                                }
                            }
                        }

                        if (pktMaster.has("codeOfColorForDisplay"))
                            result.setColor(pktMaster.getString("codeOfColorForDisplay"));
                        else
                            result.setColor("-");

                        if (pktMaster.has("country"))
                            result.setLocation(pktMaster.getString("country"));
                        else
                            result.setLocation("-");

                        if (pktMaster.has("codeOfClarity"))
                            result.setClarity(pktMaster.getString("codeOfClarity"));
                        else
                            result.setClarity("*");

                        if (pktMaster.has("codeOfCut"))
                            result.setCut(pktMaster.getString("codeOfCut"));
                        else
                            result.setCut("*");

                        if (pktMaster.has("codeOfPolish"))
                            result.setPolish(pktMaster.getString("codeOfPolish"));
                        else
                            result.setPolish("");

                        if (pktMaster.has("codeOfSymmentry"))
                            result.setSymmetry(pktMaster.getString("codeOfSymmentry"));
                        else
                            result.setSymmetry("");

                        if (pktMaster.has("fColor"))
                            result.setFancyColor(true);
                        else
                            result.setFancyColor(false);

                        // The flag is true when the inscription is missing, null or empty and
                        // false when it has text, so it marks the absence of an inscription.
                        if (pktMaster.has("inscription") && !pktMaster.isNull("inscription")) {
                            if (pktMaster.getString("inscription").isEmpty())
                                result.setInscription(true);
                            else
                                result.setInscription(false);
                        } else
                            result.setInscription(true);

                        // Keys checked only with has() still throw on a JSON null, because
                        // getDouble cannot convert it, which sends the page to the catch block.
                        if (pktMaster.has("gRapAsRapRate")) {
                            double ramPrice = pktMaster.getDouble("gRapAsRapRate");
                            // priceFormat always keeps two decimals, for example 1234.5 becomes
                            // "1234.50", while caratFormat and measureFormat drop trailing zeros,
                            // so 1234.5 becomes "1234.5" and 6.0 becomes "6".
                            String formatedRamPrice = priceFormat.format(ramPrice);
                            result.setRap(formatedRamPrice);
                        } else
                            result.setRap("0");

                        // The missing-value fallbacks differ between fields ("0", "0.0", "-", "*",
                        // ""), and adapters comparing these strings must expect each form.
                        if (pktMaster.has("gRap") && !pktMaster.isNull("gRap")) {
                            double gRap = pktMaster.getDouble("gRap");
                            String formatedGRamPrice = priceFormat.format(gRap);
                            result.setgRap(formatedGRamPrice);
                        } else
                            result.setgRap("0.0");

                        if (pktMaster.has("rapRate")) {
                            double rap = pktMaster.getDouble("rapRate");
                            String formatedRap = priceFormat.format(rap);
                            result.setRapRate(formatedRap);
                        } else
                            result.setRapRate("0");

                        if (pktMaster.has("disc") && !pktMaster.isNull("disc")) {
                            double disc = pktMaster.getDouble("disc");
                            String formatedDisc = priceFormat.format(disc);
                            result.setDisc(formatedDisc);
                        } else
                            result.setDisc("0");

                        if (pktMaster.has("totalPrice")) {
                            double total = pktMaster.getDouble("totalPrice");
                            String formatedTotal = priceFormat.format(total);
                            result.setTotal(formatedTotal);
                        } else
                            result.setTotal("0");

                        if (pktMaster.has("perCaratePrice")) {
                            double carat = pktMaster.getDouble("perCaratePrice");
                            String formatedCarat = caratFormat.format(carat);
                            result.setCarat(formatedCarat);
                        } else
                            result.setCarat("0");

                        if (pktMaster.has("carat")) {
                            double weight = pktMaster.getDouble("carat");
                            String formatedWeight = priceFormat.format(weight);
                            result.setWeight(formatedWeight);
                        } else
                            result.setWeight("0");

                        if (pktMaster.has("Shape"))
                            result.setShapeName(pktMaster.getString("Shape"));
                        else
                            result.setShapeName("-");

                        // inLab is left at its default when the key is missing, unlike most flags,
                        // which are set to false explicitly.
                        if (pktMaster.has("isInLab") && !pktMaster.isNull("isInLab")) {
                            boolean isLab = pktMaster.getBoolean("isInLab");
                            result.setInLab(isLab);
                        }

                        if (pktMaster.has("saveVideoUrl") && !pktMaster.isNull("saveVideoUrl")) {
                            String video = pktMaster.getString("saveVideoUrl");
                            result.setStoneVideo(video);
                        } else
                            result.setStoneVideo("");

                        if (pktMaster.has("alternateMp4Url") && !pktMaster.isNull("alternateMp4Url")) {
                            String alternateMp4Url = pktMaster.getString("alternateMp4Url");
                            result.setAlternateMp4Url(alternateMp4Url);
                        } else
                            result.setAlternateMp4Url("");

                        if (pktMaster.has("imageUrl") && !pktMaster.isNull("imageUrl")) {
                            String image = pktMaster.getString("imageUrl");
                            result.setImageUrl(image);
                        } else
                            result.setImageUrl("");

                        if (pktMaster.has("certificateUrl") && !pktMaster.isNull("certificateUrl")) {
                            String certi = pktMaster.getString("certificateUrl");
                            result.setCertificateUrl(certi);
                        } else
                            result.setCertificateUrl("");

                        // The badge flags only ever move from false to true here, so one eBid,
                        // hold or twin stone on any page keeps its badge visible for the rest of
                        // the list.
                        if (pktMaster.has("isEbid") && !pktMaster.isNull("isEbid")) {
                            boolean isEbid = pktMaster.getBoolean("isEbid");
                            if (isEbid) {
                                hasEbid = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                ebidBadge.setVisibility(View.VISIBLE);
                            }
                            result.setEbidActive(isEbid);
                        }

                        if (pktMaster.has("isHold") && !pktMaster.isNull("isHold")) {
                            boolean isHold = pktMaster.getBoolean("isHold");
                            if (isHold) {
                                hasHold = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                holdBadge.setVisibility(View.VISIBLE);
                            }
                            result.setHold(isHold);
                        }

                        // The value itself is discarded; a non-numeric twinNo throws and fails the
                        // whole page rather than marking the stone as a twin.
                        if (pktMaster.has("twinNo") && !pktMaster.isNull("twinNo")) {
                            // Throws when twinNo is not a number
                            pktMaster.getInt("twinNo");
                            result.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinBadge.setVisibility(View.VISIBLE);
                        } else
                            result.setTwin(false);

                        if (pktMaster.has("isPhygitalActive") && !pktMaster.isNull("isPhygitalActive")) {
                            boolean isPhygitalActive = pktMaster.getBoolean("isPhygitalActive");
                            result.setPhygitalActive(isPhygitalActive);
                        } else
                            result.setPhygitalActive(false);

                        if (pktMaster.has("lab") && !pktMaster.isNull("lab")) {
                            result.setLab(pktMaster.getString("lab"));
                        } else
                            result.setLab("-");

                        if (pktMaster.has("certNo") && !pktMaster.isNull("certNo")) {
                            result.setReport(pktMaster.getString("certNo"));
                        } else
                            result.setReport("-");

                        if (pktMaster.has("codeOfFluorescence"))
                            result.setFlorescence(pktMaster.getString("codeOfFluorescence"));
                        else
                            result.setFlorescence("*");
                        String length = "", width = "", height = "";

                        if (pktMaster.has("length") && !pktMaster.isNull("length"))
                            length = measureFormat.format(pktMaster.getDouble("length"));
                        if (pktMaster.has("width") && !pktMaster.isNull("width"))
                            width = measureFormat.format(pktMaster.getDouble("width"));
                        if (pktMaster.has("height") && !pktMaster.isNull("height"))
                            height = measureFormat.format(pktMaster.getDouble("height"));

                        // Missing dimensions become empty strings, so a stone with no measurements
                        // shows just "-*"; the separators are always present.
                        result.setMeasurement(length + "-" + width + "*" + height);

                        if (pktMaster.has("tablePercentage") && !pktMaster.isNull("tablePercentage")) {
                            double tablePer = pktMaster.getDouble("tablePercentage");
                            result.setTablePercentage(measureFormat.format(tablePer));
                        } else
                            result.setTablePercentage("");

                        if (pktMaster.has("totDepth") && !pktMaster.isNull("totDepth")) {
                            double totDepth = pktMaster.getDouble("totDepth");
                            result.setTotDepth(measureFormat.format(totDepth));
                        } else
                            result.setTotDepth("");

                        String ratio = "";
                        if (pktMaster.has("ratio") && !pktMaster.isNull("ratio")) {
                            double rt = pktMaster.getDouble("ratio");
                            ratio = measureFormat.format(rt);
                        }
                        result.setRatio(ratio);

                        // Summary values are read only from the first stone added while the list
                        // is empty, so every stone must carry the same totals for the whole
                        // selection; later rows and later pages never overwrite the summary views.
                        if (this.results.size() == 0) {
                            if (pktMaster.has("finalTCTS")) {
                                finalTcts = pktMaster.getDouble("finalTCTS");
                                finalTctsText.setText(String.valueOf(priceFormat.format(finalTcts)));
                            }
                            if (pktMaster.has("finalDiscountPercentage")) {
                                discountPercent2 = pktMaster.getDouble("finalDiscountPercentage");
                                caratsValue.setText(String.valueOf(priceFormat.format(discountPercent2)));
                            }
                            if (pktMaster.has("finalRapRate")) {
                                finalRapRate = pktMaster.getDouble("finalRapRate");
                                finalRapRateText.setText(String.valueOf(priceFormat.format(finalRapRate)));
                            }
                            // Only the absolute value is shown for the average price and the
                            // total, so a negative server value shows as positive while the stored
                            // field keeps its sign.
                            if (pktMaster.has("finalPriceOrFinalCarat")) {
                                finalPriceOrCarat = pktMaster.getDouble("finalPriceOrFinalCarat");
                                averagePriceView.setText(priceFormat.format(Math.abs(finalPriceOrCarat)));
                            }
                            if (pktMaster.has("finalTotal")) {
                                finalTotal = pktMaster.getDouble("finalTotal");
                                caratText.setText(priceFormat.format(Math.abs(finalTotal)));
                            }
                        }

                        // Each parsed stone goes into both lists; allResults keeps the full set,
                        // so filtering of results must not remove from it.
                        this.results.add(result);
                        this.allResults.add(result);
                    }
                    // The adapter is notified and the loader dismissed once per page, after all
                    // rows are added, rather than per row.
                    resultAdapter.m();
                    loadingDialog.dismiss();
                } else {
                    loadingDialog.dismiss();
                    if (this.results.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.p();
                    }
                }
            } else {
                loadingDialog.dismiss();
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            loadingDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(x(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The request body is held by the dialog callback and sent only when Delete is pressed; Cancel
     * just closes the dialog.
     */
    private void showDeleteConfirm(JSONObject param) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.applyCustomFont(appContext, appContext.getResources().getString(R.string.confirmDeleteTitle)));
        builder.setMessage(UiUtils.applyCustomFont(appContext, appContext.getResources().getString(R.string.doYouWantDeleteStone)));
        // Not cancelable, so back and outside taps cannot dismiss it; the user must pick one of
        // the two buttons.
        builder.setCancelable(false);

        builder.setPositiveButton(appContext.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                submitRequest(param);
            }
        });
        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();

        // getButton returns the buttons only after show(), so the typeface is applied after the
        // dialog appears.
        dialog.show();

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTypeface(UiUtils.getTypeface(appContext));
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTypeface(UiUtils.getTypeface(appContext));
    }
}
