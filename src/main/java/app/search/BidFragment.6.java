/*
 * Turns a paged search response into SearchResult rows for a RecyclerView, with badge labels and a
 * strip of summary totals, and sends stone requests to the server. parseSearchResponse appends
 * rows to searchResults and allResults. While doing so it sets the badge flags (hasHold, hasTwin,
 * hasEbid) and copies the summary figures from the first row, then calls the adapter and dismisses
 * the progress dialog. updateSummary later redraws the badges and totals from those same fields,
 * so the lists, flags and numeric fields are state shared by every method here. submitRequest and
 * refreshReceiver both end in resetList. Every view field is used without a null check, so the
 * views must be bound before any of these methods runs.
 */
package app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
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
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.ViewFile.Tooltip;
import app.adapter.StoneDetailAdapter;
import app.config.ApiUrls;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.TooltipAnimation;
import app.util.UiUtils;
import dialog.PopupDialog;
import callback.ResponseCallback;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment acts as its own View.OnClickListener and as a MainActivity.BackPressHandler, so it
 * must supply the callback methods of both interfaces.
 */
public class BidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler{

    /**
     * Used for resources, toasts and dialogs in almost every method, so it must be non-null before
     * parsing, summary drawing or dialogs start.
     */
    private Context context;
    /**
     * Static, so one value is shared by all instances of the fragment in the process and outlives
     * any single instance.
     */
    public static String defaultTerms;
    /**
     * Becomes the headline text of the volume-discount tooltip; it starts empty.
     */
    String searchText = "";
    /**
     * The tooltip fills its texts only when this list has at least one entry; its toString output,
     * with brackets and commas stripped, becomes the range text.
     */
    List<DiscRange> discRanges = new ArrayList<>();
    /**
     * Rows from every parsed page, in arrival order. An empty list marks the first row, which
     * supplies the summary totals, and decides whether the empty label is shown.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    /**
     * Receives the same SearchResult objects as searchResults, in the same order, so a change to a
     * row is seen through both lists.
     */
    List<SearchResult> allResults = new ArrayList<>();
    /**
     * Drawn by updateSummary into caratTotalView as an absolute value, or as "0" when NaN.
     */
    double totalCarats = 0.00;
    /**
     * Set from the first row's finalDiscountPercentage and drawn into caratCountView, both at
     * parse time and by updateSummary.
     */
    double discountPercent = 0.00;
    double finalPrice = 0.00;
    double finalTotal=0;
    double finalRapRate=0.00;
    double avgRapPrice = 0.00;
    /**
     * Comes from the response's totalElements, the server's count across all pages rather than the
     * size of one page, and is set before showCountToast runs.
     */
    int totalCount = 0;
    /**
     * Drives countText, and when it is zero updateSummary hides summaryLayout and resets the
     * payable rows to "$0".
     */
    int resultCount = 0;
    /**
     * Pre-incremented for each parsed row, so the first row gets id 1 and every later row,
     * including rows from later pages, gets the next number.
     */
    int resultIdCounter = 0;
    int lastStatus = 0;

    /**
     * Each flag is only ever set to true by the parser, so a badge turned on by one page stays on
     * for later pages. hasNewArrival, hasRevised and hasInViewing are read by updateSummary but
     * not set by parseSearchResponse.
     */
    boolean hasTwin = false;
    boolean hasHold = false;
    boolean hasNewArrival = false;
    boolean hasRevised = false;
    boolean hasInViewing = false;
    boolean hasEbid = false;

    /**
     * "#.##" keeps at most two decimals and drops trailing zeros: 6.50 gives "6.5" and 57.0 gives
     * "57".
     */
    DecimalFormat measureFormat = new DecimalFormat("#.##");
    /**
     * "0.00" always prints two decimals: 1.5 gives "1.50" and 0.3 gives "0.30".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Same pattern as measureFormat, so a per-carat price of 5200.50 shows as "5200.5" and 5200.0
     * as "5200".
     */
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    String userId;
    PopupDialog discountDialog;
    PopupDialog offerAdapter;
    /**
     * Taken from the first row's finalTCTS and written to caratTotalView. updateSummary writes
     * totalCarats to the same view, so whichever runs last decides what is shown.
     */
    double finalTcts;
    /**
     * Expects {status, message, data:{totalElements, content:[{id, pktMaster:{...}}]}} and parses
     * rows only when status is 200. Rows are appended rather than replacing earlier ones, so
     * successive pages build up in the same lists. A missing status, message, data, content or
     * pktMaster throws JSONException, which lands in the catch below: the progress dialog is
     * dismissed and a toast shown. Rows parsed before the failure stay in both lists, but the
     * adapter call after the loop is skipped.
     */
    private void parseSearchResponse(JSONObject jsonResponse) {
        try {
            int status = jsonResponse.getInt("status");
            // Read before the status test, so a response without "message" fails as a JSON error
            // even when status is 200.
            String responseMessage = jsonResponse.getString("message");
            if (status == 200) {
                JSONObject dataObject = jsonResponse.getJSONObject("data");

                // Update total count
                if (dataObject.has("totalElements") && !dataObject.isNull("totalElements"))        {
                    // Guarded by has and isNull, so a page without this key keeps the previous
                    // total and skips the count toast.
                    totalCount = dataObject.getInt("totalElements");
                    showCountToast();
                }
                // Process content array
                JSONArray contentArray = dataObject.getJSONArray("content");

                // An empty page shows the empty label only when no rows were loaded before;
                // earlier pages stay visible otherwise.
                if (contentArray.length() > 0) {
                    resultsList.setVisibility(View.VISIBLE);
                    emptyLabel.setVisibility(View.GONE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.p();
                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject itemObject = contentArray.getJSONObject(i);
                        // Create new SearchResult object
                        SearchResult result = new SearchResult();

                        // Set basic properties
                        if (itemObject.has("id") && !itemObject.isNull("id"))
                            result.setRequestId(itemObject.getString("id"));
                        else result.setRequestId("");

                        // Set pktMaster properties
                        JSONObject pktMasterObject = itemObject.getJSONObject("pktMaster");

                        // SearchId
                        if (pktMasterObject.has("id")) {
                            // The pktMaster "id" feeds both the search id here and the packet
                            // master id below, so the two fields always hold the same value, or
                            // "-" when the key is absent.
                            result.setSearchId(pktMasterObject.getString("id"));
                        } else {
                            result.setSearchId("-");
                        }

                        // Set ID-related properties
                        result.setId(++resultIdCounter);

                        // Set packet properties
                        if (pktMasterObject.has("id")) {
                            result.setPktMasterId(pktMasterObject.getString("id"));
                        } else {
                            result.setPktMasterId("-");
                        }

                        // Shape properties
                        if (pktMasterObject.has("shapeImage")) {
                            // The shapeImage value is appended straight to IMAGE_BASE_URL with no
                            // separator added. Only has() is checked here, unlike the media URLs
                            // below, which also reject JSON null.
                            String image = ApiUrls.IMAGE_BASE_URL+pktMasterObject.getString("shapeImage");
                            result.setShapeImageUrl(image);
                        } else {
                            result.setShapeImageUrl("");
                        }

                        // Stock and packet info
                        if (pktMasterObject.has("stoneId")) {
                            // The stone id is shown as the stock label; "-" marks a missing value.
                            result.setStock(pktMasterObject.getString("stoneId"));
                        } else {
                            result.setStock("-");
                        }

                        if (pktMasterObject.has("serialNo")) {
                            result.setSerialNo(pktMasterObject.getString("serialNo"));
                        } else {
                            result.setSerialNo("-");
                        }

                        // OfferObj
                        if (pktMasterObject.has("mapOfOtherDetails") && !pktMasterObject.isNull("mapOfOtherDetails")) {
                            JSONObject mapOfOtherDetailsObject = pktMasterObject.getJSONObject("mapOfOtherDetails");
                            if (mapOfOtherDetailsObject.has("offerObj") && !mapOfOtherDetailsObject.isNull("offerObj")) {
                                JSONObject offerObj = mapOfOtherDetailsObject.getJSONObject("offerObj");
                                // The user discount is only set when present and non-null;
                                // otherwise the row keeps whatever value SearchResult starts with.
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    double userDiscount = offerObj.getDouble("userDiscount");
                                    result.setUserDiscount(userDiscount);
                                }
                            }
                            if (mapOfOtherDetailsObject.has("isflourColor") && !mapOfOtherDetailsObject.isNull("isflourColor")) {
                                Boolean isflourcolor = mapOfOtherDetailsObject.getBoolean("isflourColor");
                                if (isflourcolor) {
                                    result.setIsflourColor(true);
                                } else {
                                    result.setIsflourColor(false);
                                }
                            } else {
                                // A details map without isflourColor counts as true, the same as
                                // an explicit true.
                                result.setIsflourColor(true);
                            }
                        }

                        // Color and characteristics
                        if (pktMasterObject.has("codeOfColorForDisplay")) {
                            result.setColor(pktMasterObject.getString("codeOfColorForDisplay"));
                        } else {
                            result.setColor("-");
                        }

                        if (pktMasterObject.has("country")) {
                            result.setLocation(pktMasterObject.getString("country"));
                        } else {
                            result.setLocation("-");
                        }

                        // The fluorescence colour text is stored separately from the isflourColor
                        // flag above; both can be set on one row.
                        if (pktMasterObject.has("flourColor")) {
                            result.setflourcolor(pktMasterObject.getString("flourColor"));
                        } else {
                            result.setflourcolor("-");
                        }
                        // Placeholders differ by field: clarity, cut and fluorescence use "*",
                        // polish and symmetry use "", and most other text fields use "-".
                        if (pktMasterObject.has("codeOfClarity")) {
                            result.setClarity(pktMasterObject.getString("codeOfClarity"));
                        } else {
                            result.setClarity("*");
                        }

                        if (pktMasterObject.has("codeOfCut")) {
                            result.setCut(pktMasterObject.getString("codeOfCut"));
                        } else {
                            result.setCut("*");
                        }

                        if (pktMasterObject.has("codeOfPolish")) {
                            result.setPolish(pktMasterObject.getString("codeOfPolish"));
                        } else {
                            result.setPolish("");
                        }

                        if (pktMasterObject.has("codeOfSymmentry")) {
                            result.setSymmetry(pktMasterObject.getString("codeOfSymmentry"));
                        } else {
                            result.setSymmetry("");
                        }
                        // Presence of the key alone sets the fancy-colour flag, even if its value
                        // is null or empty.
                        if (pktMasterObject.has("fColor")) {
                            result.setFancyColor(true);
                        } else {
                            result.setFancyColor(false);
                        }
                        // Inscription
                        if (pktMasterObject.has("inscription") && !pktMasterObject.isNull("inscription")) {
                            if (pktMasterObject.getString("inscription").isEmpty()) {
                                result.setInscription(true);
                            } else {
                                result.setInscription(false);
                            }
                        } else {
                            result.setInscription(true);
                        }

                        // Prices and ratings
                        if (pktMasterObject.has("gRapAsRapRate")) {
                            // Two-decimal formatting: 4500 gives "4500.00". A missing key gives
                            // "0", while a missing gRap below gives "0.0", so the zero strings
                            // differ between the two fields.
                            double gRapRap = pktMasterObject.getDouble("gRapAsRapRate");
                            String formattedGRap = priceFormat.format(gRapRap);
                            result.setRap(formattedGRap);
                        } else {
                            result.setRap("0");
                        }

                        if (pktMasterObject.has("gRap") && !pktMasterObject.isNull("gRap")) {
                            double gRap = pktMasterObject.getDouble("gRap");
                            String formattedGRap = priceFormat.format(gRap);
                            result.setgRap(formattedGRap);
                        } else
                            result.setgRap("0.0");

                        // Only has() is checked, so a key present with JSON null makes getDouble
                        // throw and ends the whole parse in the catch block.
                        if (pktMasterObject.has("rapRate")) {
                            double rapRate = pktMasterObject.getDouble("rapRate");
                            String formattedRapRate = priceFormat.format(rapRate);
                            result.setRapRate(formattedRapRate);
                        } else {
                            result.setRapRate("0");
                        }

                        if (pktMasterObject.has("disc") && !pktMasterObject.isNull("disc")) {
                            // The sign is kept: a disc of -32.456 is stored as "-32.46".
                            double disc = pktMasterObject.getDouble("disc");
                            String formattedDisc = priceFormat.format(disc);
                            result.setDisc(formattedDisc);
                        } else {
                            result.setDisc("0");
                        }

                        // Total price and carat price
                        if (pktMasterObject.has("totalPrice")) {
                            double totalPrice = pktMasterObject.getDouble("totalPrice");
                            String formattedTotal = priceFormat.format(totalPrice);
                            result.setTotal(formattedTotal);
                        } else {
                            result.setTotal("0");
                        }

                        // The per-carat price goes into the carat field through caratFormat, so
                        // trailing zeros are dropped, unlike the two-decimal total above.
                        if (pktMasterObject.has("perCaratePrice")) {
                            double perCarat = pktMasterObject.getDouble("perCaratePrice");
                            String formattedCaratS = caratFormat.format(perCarat);
                            result.setCarat(formattedCaratS);
                        } else {
                            result.setCarat("0");
                        }

                        // Weight
                        if (pktMasterObject.has("carat")) {
                            // The carat weight goes into the weight field with two fixed decimals:
                            // 1.5 gives "1.50".
                            double carat = pktMasterObject.getDouble("carat");
                            String formattedWeight = priceFormat.format(carat);
                            result.setWeight(formattedWeight);
                        } else {
                            result.setWeight("0");
                        }

                        // Shape name
                        if (pktMasterObject.has("Shape")) {
                            // JSON keys are case-sensitive, so only a key spelled "Shape" with a
                            // capital S is read; anything else gives "-".
                            result.setShapeName(pktMasterObject.getString("Shape"));
                        } else {
                            result.setShapeName("-");
                        }

                        // Boolean flags
                        if (pktMasterObject.has("isInLab") && !pktMasterObject.isNull("isInLab")) {
                            // isInLab is only set when present and non-null; otherwise the
                            // SearchResult default stays.
                            result.setInLab(pktMasterObject.getBoolean("isInLab"));
                        }

                        // Media URLs
                        if (pktMasterObject.has("saveVideoUrl") && !pktMasterObject.isNull("saveVideoUrl")) {
                            // Media URLs check both has and isNull and fall back to "", so the
                            // adapter always receives a non-null string.
                            result.setStoneVideo(pktMasterObject.getString("saveVideoUrl"));
                        } else {
                            result.setStoneVideo("");
                        }

                        if (pktMasterObject.has("alternateMp4Url") && !pktMasterObject.isNull("alternateMp4Url")) {
                            result.setAlternateMp4Url(pktMasterObject.getString("alternateMp4Url"));
                        } else {
                            result.setAlternateMp4Url("");
                        }

                        if (pktMasterObject.has("imageUrl") && !pktMasterObject.isNull("imageUrl")) {
                            result.setImageUrl(pktMasterObject.getString("imageUrl"));
                        } else {
                            result.setImageUrl("");
                        }

                        if (pktMasterObject.has("certificateUrl") && !pktMasterObject.isNull("certificateUrl")) {
                            result.setCertificateUrl(pktMasterObject.getString("certificateUrl"));
                        } else {
                            result.setCertificateUrl("");
                        }

                        // E-bid flag
                        if (pktMasterObject.has("isEbid") && !pktMasterObject.isNull("isEbid")) {
                            // A true value turns on the e-bid badge and flag for the whole screen;
                            // a false value only updates this row.
                            boolean isEbid = pktMasterObject.getBoolean("isEbid");
                            if (isEbid) {
                                hasEbid = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                ebidLabel.setVisibility(View.VISIBLE);
                            }
                            result.setEbidActive(isEbid);
                        }

                        // Hold status
                        if (pktMasterObject.has("isHold") && !pktMasterObject.isNull("isHold")) {
                            boolean isHold = pktMasterObject.getBoolean("isHold");
                            if (isHold) {
                                hasHold = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                holdLabel.setVisibility(View.VISIBLE);
                            }
                            result.setHold(isHold);
                        }

                        // Twin status
                        if (pktMasterObject.has("twinNo") && !pktMasterObject.isNull("twinNo")) {
                            // Any non-null twinNo marks the row as a twin and shows the twin
                            // badge, whatever its number is.
                            int twinNo = pktMasterObject.getInt("twinNo");
                            result.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinLabel.setVisibility(View.VISIBLE);
                        } else {
                            result.setTwin(false);
                        }

                        // Phygital status
                        boolean isPhygitalActive = pktMasterObject.has("isPhygitalActive") && !pktMasterObject.isNull("isPhygitalActive") ?
                                pktMasterObject.getBoolean("isPhygitalActive") : false;
                        // Missing or null counts as false.
                        result.setPhygitalActive(isPhygitalActive);

                        // Lab and certificate
                        if (pktMasterObject.has("lab") && !pktMasterObject.isNull("lab")) {
                            result.setLab(pktMasterObject.getString("lab"));
                        } else {
                            result.setLab("-");
                        }

                        if (pktMasterObject.has("certNo") && !pktMasterObject.isNull("certNo")) {
                            result.setReport(pktMasterObject.getString("certNo"));
                        } else {
                            result.setReport("-");
                        }

                        // A missing fluorescence code is stored as "*", the same placeholder used
                        // for clarity and cut.
                        if (pktMasterObject.has("codeOfFluorescence")) {
                            result.setFlorescence(pktMasterObject.getString("codeOfFluorescence"));
                        } else {
                            result.setFlorescence("*");
                        }

                        // Measurements
                        String measurement = "";

                        // Length
                        if (pktMasterObject.has("length") && !pktMasterObject.isNull("length")) {
                            double length = pktMasterObject.getDouble("length");
                            measurement = measureFormat.format(length);
                        }
                        measurement += "-";

                        // Width
                        if (pktMasterObject.has("width") && !pktMasterObject.isNull("width")) {
                            double width = pktMasterObject.getDouble("width");
                            measurement += measureFormat.format(width);
                        }
                        measurement += "*";

                        // Height
                        if (pktMasterObject.has("height") && !pktMasterObject.isNull("height")) {
                            double height = pktMasterObject.getDouble("height");
                            measurement += measureFormat.format(height);
                        }

                        // The separators are always appended, so missing parts leave gaps. Length
                        // 6.5, width 6.52 and height 4.01 give "6.5-6.52*4.01"; with only a height
                        // of 4.0 the result is "-*4".
                        result.setMeasurement(measurement);

                        // Table percentage
                        if (pktMasterObject.has("tablePercentage") && !pktMasterObject.isNull("tablePercentage")) {
                            double tablePercent = pktMasterObject.getDouble("tablePercentage");
                            // measureFormat drops trailing zeros, so a table of 57.0 is stored as
                            // "57" and 57.25 as "57.25".
                            result.setTablePercentage(measureFormat.format(tablePercent));
                        } else {
                            result.setTablePercentage("");
                        }

                        // Depth
                        if (pktMasterObject.has("totDepth") && !pktMasterObject.isNull("totDepth")) {
                            double depth = pktMasterObject.getDouble("totDepth");
                            result.setTotDepth(measureFormat.format(depth));
                        } else {
                            result.setTotDepth("");
                        }

                        // Ratio
                        if (pktMasterObject.has("ratio") && !pktMasterObject.isNull("ratio")) {
                            double ratio = pktMasterObject.getDouble("ratio");
                            result.setRatio(measureFormat.format(ratio));
                        } else {
                            result.setRatio("");
                        }
                        // Summary totals are taken from the first result only
                        if(searchResults.size() == 0){
                            // Because searchResults is checked, this block runs only for the first
                            // row of the first non-empty page. Later pages leave these totals as
                            // they were, and a summary key missing from that first row keeps the
                            // field's previous value.
                            if (pktMasterObject.has("finalTCTS")) {
                                finalTcts = pktMasterObject.getDouble("finalTCTS");
                                caratTotalView.setText(String.valueOf(priceFormat.format(finalTcts)));
                            }
                            if (pktMasterObject.has("finalDiscountPercentage")) {
                                discountPercent = pktMasterObject.getDouble("finalDiscountPercentage");
                                caratCountView.setText(String.valueOf(priceFormat.format(discountPercent)));
                            }

                            if (pktMasterObject.has("finalRapRate")) {
                                finalRapRate = pktMasterObject.getDouble("finalRapRate");
                                marginText.setText(String.valueOf(priceFormat.format(finalRapRate)));
                            }

                            if (pktMasterObject.has("finalPriceOrFinalCarat")) {
                                finalPrice = pktMasterObject.getDouble("finalPriceOrFinalCarat");
                                // Math.abs drops the sign, so -12345.678 is shown as "12345.68";
                                // the field itself keeps the signed value.
                                netValueText.setText(priceFormat.format(Math.abs(finalPrice)));
                            }
                            if (pktMasterObject.has("finalTotal")) {
                                finalTotal = pktMasterObject.getDouble("finalTotal");
                                closeText.setText(priceFormat.format(Math.abs(finalTotal)));
                            }
                        }
                        // Add result to lists
                        searchResults.add(result);
                        // The same object goes into both lists, so the lists stay the same length
                        // as long as rows are only added here.
                        allResults.add(result);
                    }
                    adapter.m();
                    // The progress dialog is dismissed on every path of this method: here, in the
                    // empty-page, non-200 and JSON-error branches.
                    DialogHelper.dismissProgressDialog();

                } else {
                    DialogHelper.dismissProgressDialog();
                    // An empty page that follows loaded rows changes no views, so the existing
                    // rows stay on screen.
                    if (searchResults.size() == 0){
                        resultsList.setVisibility(View.GONE);
                        emptyLabel.setVisibility(View.VISIBLE);
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.p();
                    }
                }

            } else {
                DialogHelper.dismissProgressDialog();
                // A non-200 status only shows the server message; the lists, flags and views are
                // left unchanged.
                Toast.makeText(context, responseMessage, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A failure part-way through the loop leaves the rows parsed so far in both lists, and
            // the summary values read from the first row stay set.
            DialogHelper.dismissProgressDialog();
            e.printStackTrace();
            Toast.makeText(x(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The container the volume-discount tooltip is drawn into, so it must be bound before the
     * tooltip is shown.
     */
    RelativeLayout snackbarParent;

    TextView newArrivalLabel ;
    TextView holdLabel ;
    TextView revisedLabel ;
    TextView inViewingLabel ;
    TextView twinLabel ;
    TextView ebidLabel ;
     /**
      * Made visible and the empty label hidden as soon as a page has at least one row.
      */
     RecyclerView resultsList ;

    StoneDetailAdapter adapter ;
    RelativeLayout badgeLayout ;
     /**
      * countText shows resultCount; colorText is rewritten on every updateSummary call.
      */
     TextView countText,colorText ;
    /**
     * caratTotalView shows finalTcts or totalCarats, caratCountView discountPercent, marginText
     * finalRapRate or avgRapPrice, netValueText finalPrice and closeText finalTotal.
     */
    TextView caratTotalView ;
     TextView caratCountView ;
    TextView marginText ;
    TextView netValueText ;
    TextView closeText ;
     /**
      * These payable, remaining and final-payable rows are reset to "$0" by updateSummary whenever
      * resultCount is zero.
      */
     TextView payableLabelText ,payableText ;
    TextView remainingLabelView ,remainingText;
    TextView finalPayableLabelView ,finalPayableText;
     LinearLayout summaryLayout ;
    TextView emptyLabel;
    /**
     * These show discountedPrice and discountedPercent with a "$" prefix and a "%" suffix.
     */
    TextView percentText,amountText;
    /**
     * Hidden as soon as a page yields rows or the first page turns out empty.
     */
    ShimmerFrameLayout shimmerLayout;

    /**
     * Redraws the badges and totals from fields already set and recomputes nothing. With no rows
     * it hands over to resetList; otherwise it re-shows the count toast and fills every summary
     * view.
     */
    private void updateSummary() {
        // Runs before the empty check, so colorText is set even when the list is reset.
        colorText.setText(context.getResources().getString(R.string.no)+"^V");
        if(searchResults.size() == 0){
            resetList();
        }else {
            showCountToast();
            // Labels are only made visible here; a flag that is false leaves its label as it
            // already is.
            if(hasHold){
                badgeLayout.setVisibility(View.VISIBLE);
                holdLabel.setVisibility(View.VISIBLE);
            }
            if(hasTwin){
                badgeLayout.setVisibility(View.VISIBLE);
                twinLabel.setVisibility(View.VISIBLE);
            }
            if(hasNewArrival){
                badgeLayout.setVisibility(View.VISIBLE);
                newArrivalLabel.setVisibility(View.VISIBLE);
            }
            if(hasRevised){
                badgeLayout.setVisibility(View.VISIBLE);
                revisedLabel.setVisibility(View.VISIBLE);
            }
            if(hasInViewing){
                badgeLayout.setVisibility(View.VISIBLE);
                inViewingLabel.setVisibility(View.GONE);
            }
            countText.setText(String.valueOf(resultCount));
            // A NaN value, such as the result of 0.0/0.0, is shown as "0" rather than
            // DecimalFormat's NaN symbol.
            if(Double.isNaN(totalCarats)){
                caratTotalView.setText("0");
            }else
                caratTotalView.setText(priceFormat.format(Math.abs(totalCarats)));
            if(Double.isNaN(discountPercent)){
                caratCountView.setText("0");
            }else
                caratCountView.setText(priceFormat.format(discountPercent));

            if(Double.isNaN(avgRapPrice)){
                marginText.setText("0");
            }else
                marginText.setText(priceFormat.format(avgRapPrice));
            if(Double.isNaN(finalPrice)){
                netValueText.setText("0");
            }else
                netValueText.setText(priceFormat.format(Math.abs(finalPrice)));
            if(Double.isNaN(finalTotal)){
                closeText.setText("0");
            }else
                closeText.setText(priceFormat.format(Math.abs(finalTotal)));
            if(Double.isNaN(discountedPrice)){
                amountText.setText("$0");
            }else
                amountText.setText("$" + String.format("%.2f", discountedPrice));
            if(Double.isNaN(discountedPercent)){
                percentText.setText("0%");
            }else
                percentText.setText(String.format("%.2f", discountedPercent) + "%");
            // Reset the payable summary when nothing is counted
            if(resultCount == 0){
                summaryLayout.setVisibility(View.GONE);
                payableLabelText.setText(context.getResources().getString(R.string.wvd));
                payableText.setText("$0");
                remainingLabelView.setText(context.getResources().getString(R.string.remainingToGet));
                remainingText.setText("$0");
                finalPayableLabelView.setText(context.getResources().getString(R.string.finalPayable));
                finalPayableText.setText("$0");
            }
        }

    }
    /**
     * Declared after the methods that read them; Java field order doesn't matter. Until they are
     * assigned, the summary shows "$0.00" and "0.00%".
     */
    double discountTotal = 0.0;
    double discountedPrice = 0.0;
    double discountedPercent = 0.0;

    /**
     * Reads dimension and colour resources, inflates the tooltip layout and fills its texts from
     * searchText and discRanges. It then builds a Tooltip anchored to anchorView and drawn into
     * snackbarParent, which is cancelable and set with checkForPrevious.
     */
    private void showVolumeDiscountTooltip(View anchorView) {
        int tooltipWidth = context.getResources().getDimensionPixelOffset(R.dimen.tooltip_width);
        int backgroundColor = ContextCompat.getColor(context,R.color.text_black);
        int maxWidth = context.getResources().getDimensionPixelOffset(R.dimen.margin_5dp);
        int triangleWidth = context.getResources().getDimensionPixelSize(R.dimen.tip_dimen_small);
        int triangleHeight = context.getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.tip_radius);

        // Inflate your custom layout
        View customView = H().inflate(
                R.layout.volume_discount_tooltip_layout , null);

        // Find views by their respective IDs
         LinearLayout ll = customView.findViewById(R.id.linearToolTip);
         TextView txtVolDisc = customView.findViewById(R.id.txtVolDisc);
         TextView txtVolDiscRange = customView.findViewById(R.id.txtVolDiscRange);
        // With an empty discRanges the inflated layout keeps its own default texts.
        if(discRanges.size() > 0){
            String totalPcs1 = context.getResources().getString(R.string.volDiscTitle1);
            discRanges.get(0).getMin();
            String totalPcs2 = context.getResources().getString(R.string.volDiscTitle2);
            txtVolDisc.setText(searchText);
            txtVolDiscRange.setVisibility(View.GONE);
            // The list's toString is stripped of brackets and commas: a list printing as "[A, B]"
            // becomes " A B", with a leading space where the bracket was.
            txtVolDiscRange.setText(discRanges.toString()
                    .replace("[", " ")
                    .replace(",", "")
                    .replace("]", ""));
        }

        // Build and show the tooltip
        new Tooltip.TooltipBuilder(context)
                .anchor(anchorView, 1)
                .animation(new TooltipAnimation(4,400))
                .autoAdjust(true)
                .content(customView)
                .cancelable(true)
                .checkForPrevious(true)
                .style(new Tooltip.TooltipStyle(triangleHeight, triangleHeight, backgroundColor, cornerRadius))
                .into(snackbarParent)
                .debug(true)
                .show();

    }

    private void submitRequest(JSONObject requestPayload) {
        // Posts the payload and handles the result in callbacks. A transport error only shows a
        // toast, while a parsed reply is checked for status 200.
        JsonApi.postJsonChecked(q(), ApiUrls.SUBMIT_REQUEST_URL, requestPayload, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(context, errorMessage);
            }

            @Override
            public void onSuccess(String responseBody) {

                try {
                    JSONObject jsonResponse = new JSONObject(responseBody);
                    int status = jsonResponse.getInt("status");
                    String responseMessage = jsonResponse.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, responseMessage, Toast.LENGTH_LONG).show();
                        // resetList runs only after a 200 reply; other statuses and bad JSON just
                        // show a toast and leave the list as it was.
                        resetList();
                    } else {
                        Toast.makeText(context, responseMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Asks the user to confirm before confirmStoneRequest is called. The dialog cannot be
     * dismissed by back or an outside tap, so one of the two buttons must be chosen.
     */
    private void confirmStone(JSONObject requestData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmStoneTitle)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantConfirmStone)));
        builder.setCancelable(false);

        builder.setPositiveButton(context.getResources().getString(R.string.confirm), (dialog, which) -> {
            // A null requestData makes Confirm simply close the dialog without sending anything.
            if (requestData != null) {
                confirmStoneRequest(requestData);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // AlertDialog buttons exist only after show(), which is why the typefaces are set after
        // the dialog is shown.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTypeface(UiUtils.loadDefaultFont(context));
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Every broadcast it receives calls resetList, whatever the intent holds. The context
     * parameter shadows the context field inside onReceive.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetList();
        }
    };

    private void sendOtherData(String otherData) {
        // Builds {userId, otherData} and posts it. Any exception while building or posting is only
        // printed, and the caller gets nothing back.
        try {
            JSONObject requestPayload = new JSONObject();
            // org.json's put with a null value removes the key, so a null userId sends a payload
            // without "userId".
            requestPayload.put("userId", userId);
            requestPayload.put("otherData", otherData);

            JsonApi.postJsonChecked(q(), ApiUrls.OTHER_DATA_URL, requestPayload, false, new ResponseCallback() {
                @Override
                public void onError(String errorMessage) {

                }

                @Override
                public void onSuccess(String responseBody) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each fragment instance gets its own list, which starts empty.
     */
    private List<String> selectedIds = new ArrayList<>();

}
