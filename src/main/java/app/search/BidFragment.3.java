/*
 * Turns a paged stone-search response into SearchResult rows for a RecyclerView, and updates the
 * bid screen's summary bar and badge labels. parseSearchResults checks the status, then walks
 * data.content. It copies each item's fields into a SearchResult, with fallbacks for absent keys,
 * and appends it to both searchResults and allResults. The lists, the id counter and the has*
 * badge flags are fields shared across calls, so successive pages add to the same list and
 * continue the same id sequence. The summary figures are filled only while the list is still
 * empty, and any broadcast to refreshReceiver calls resetList.
 */
package app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.StoneDetailAdapter;
import app.config.ApiUrls;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import model.BidType2;

/**
 * The parsing code below calls methods on the view fields directly, so they must already be bound
 * when a response arrives or those calls fail.
 */
public class BidFragment extends Fragment implements View.OnClickListener,
        MainActivity.BackPressHandler {

    /**
     * Shows the finalTCTS of the first parsed item, formatted with two decimals.
     */
    TextView caratTotalView;
    /**
     * Shows the finalDiscountPercentage of the first parsed item, so 12.5 appears as "12.50".
     */
    TextView caratCountView;
    RecyclerView resultsList;
    StoneDetailAdapter adapter;
    /**
     * These badge labels are made visible when any parsed item is flagged as a new arrival or as
     * revised; nothing in the parser hides them again.
     */
    TextView newArrivalLabel, revisedLabel;
    TextView twinLabel, holdLabel;
    /**
     * netValueText gets the absolute value of finalPriceOrFinalCarat, closeText gets finalTotal
     * and marginText gets finalRapRate, all taken from the first item only.
     */
    TextView netValueText, closeText, marginText;
    List<DiscRange> discRanges = new ArrayList<>();
    /**
     * Both lists receive every parsed result in the same order; the parser uses the size of
     * searchResults to tell whether the summary totals were already taken.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> allResults = new ArrayList<>();

    /**
     * Used for the server-message toast when the response status is not 200.
     */
    private Context context;

    /**
     * Hidden as soon as any item reports isInViewing.
     */
    TextView colorText;
    /**
     * Holds the badge labels and is shown as soon as any item sets a twin, hold, eBid,
     * new-arrival, revised or in-viewing flag.
     */
    RelativeLayout badgeLayout;

    /**
     * Summary values copied from the first result; each keeps its previous value when the first
     * item lacks the matching key.
     */
    double discountPercent = 0, finalPrice = 0, finalTotal = 0;
    double finalRapRate = 0, finalTcts;
    /**
     * Set from data.totalElements when that key is present and non-null, just before
     * showCountToast runs.
     */
    int totalCount = 0;
    int resultCount = 0;
    /**
     * Pre-incremented for every parsed item and never reset in the parser, so ids run 1, 2, 3 on
     * the first page and continue 4, 5 on the next.
     */
    int resultIdCounter = 0;
    int lastStatus = 0;

    /**
     * Each flag only goes from false to true inside the parser, recording that at least one loaded
     * item carried that badge.
     */
    boolean hasTwin = false;
    boolean hasHold = false;
    boolean hasNewArrival = false;
    boolean hasRevised = false;
    boolean hasInViewing = false;
    boolean hasEbid = false;

    /**
     * When this equals the eBid constant, the parser skips the isEbid and isHold fields entirely.
     */
    BidType2 searchType;
    /**
     * Shown in place of resultsList only when the very first page comes back with no content.
     */
    TextView emptyLabel;

    TextView ebidLabel;

    /**
     * "#.##" drops trailing zeros, so 6.50 becomes "6.5" and 4.0 becomes "4", while "0.00" always
     * prints two decimals, so 0.3 becomes "0.30".
     */
    DecimalFormat measureFormat = new DecimalFormat("#.##");
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    DecimalFormat caratFormat = new DecimalFormat("#.##");

    /**
     * Public so the host can register it; every broadcast it receives triggers resetList, whatever
     * the intent carries.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetList();
        }
    };

    /**
     * Expects an int status and a string message, and reads both before checking the status, so a
     * response lacking either goes straight to the JSONException handler. On status 200 it also
     * requires data to be an object whose content is an array.
     */
    private void parseSearchResults(JSONObject response) {
        try {
            int status = response.getInt("status");
            String message = response.getString("message");

            if (status == 200) {
                // getJSONObject throws when data is absent or not an object, which sends control
                // to the catch block.
                JSONObject dataObj = response.getJSONObject("data");

                // totalElements is optional; when it is missing or null, totalCount keeps its
                // earlier value and no count toast is shown.
                if (dataObj.has("totalElements") && !dataObj.isNull("totalElements")) {
                    totalCount = dataObj.getInt("totalElements");
                    showCountToast();
                }

                JSONArray contentArray = dataObj.getJSONArray("content");

                // An empty content array on a later page leaves the current list and views
                // untouched; only an empty first page switches to the empty label.
                if (contentArray.length() > 0) {
                    resultsList.setVisibility(View.VISIBLE);
                    emptyLabel.setVisibility(View.GONE);

                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject item = contentArray.getJSONObject(i);
                        // Keys are matched case-sensitively, including "Shape", "codeOfSymmentry"
                        // and "perCaratePrice", and the fallback text for a missing key differs by
                        // field: "-", "*" or an empty string.
                        SearchResult result = new SearchResult();

                        // Search ID
                        result.setSearchId(item.has("id")
                                ? item.getString("id") : "-");

                        // Sequential ID
                        result.setId(++resultIdCounter);

                        // PKT Master ID
                        result.setPktMasterId(item.has("id")
                                ? item.getString("id") : "-");

                        // Shape Image URL
                        result.setShapeImageUrl(item.has("shapeImage")
                                ? ApiUrls.shapeImageUrl + item.getString("shapeImage") : "");

                        // Stock
                        result.setStock(item.has("stoneId")
                                ? item.getString("stoneId") : "-");

                        // Serial No
                        result.setSerialNo(item.has("serialNo")
                                ? item.getString("serialNo") : "-");

                        // Offer Object
                        if (item.has("mapOfOtherDetails") && !item.isNull("mapOfOtherDetails")) {
                            // The offer discount and the fluorescence-colour flag come from this
                            // nested object; when the object is absent or null, neither setter is
                            // called.
                            JSONObject otherDetails = item.getJSONObject("mapOfOtherDetails");

                            if (otherDetails.has("offerObj") && !otherDetails.isNull("offerObj")) {
                                JSONObject offerObj = otherDetails.getJSONObject("offerObj");
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    result.setUserDiscount(offerObj.getDouble("userDiscount"));
                                }
                            }

                            // is Fluorescence Color
                            if (otherDetails.has("isflourColor") && !otherDetails.isNull("isflourColor")) {
                                Boolean isflourColor = otherDetails.getBoolean("isflourColor");
                                if (isflourColor) {
                                    result.setIsflourColor(true);
                                } else {
                                    result.setIsflourColor(false);
                                }
                            } else {
                                // When the nested object exists but has no usable isflourColor,
                                // the flag defaults to true.
                                result.setIsflourColor(true);
                            }
                        }

                        // color
                        result.setColor(item.has("codeOfColorForDisplay")
                                ? item.getString("codeOfColorForDisplay") : "-");

                        // Location
                        result.setLocation(item.has("country")
                                ? item.getString("country") : "-");

                        //fl color
                        result.setflourcolor(item.has("flourColor")
                                ? item.getString("flourColor") : "-");

                        // clarity
                        result.setClarity(item.has("codeOfClarity")
                                ? item.getString("codeOfClarity") : "*");

                        // cut
                        result.setCut(item.has("codeOfCut")
                                ? item.getString("codeOfCut") : "*");

                        // polish
                        result.setPolish(item.has("codeOfPolish")
                                ? item.getString("codeOfPolish") : "");

                        // symmetry
                        result.setSymmetry(item.has("codeOfSymmentry")
                                ? item.getString("codeOfSymmentry") : "");

                        // isFancyColor
                        if (item.has("fColor")) {
                            // Only the presence of the fColor key counts; its value, even null, is
                            // never read.
                            result.setFancyColor(true);
                        } else {
                            result.setFancyColor(false);
                        }

                        // inscription
                        if (item.has("inscription") && !item.isNull("inscription")) {
                            if (item.getString("inscription").isEmpty()) {
                                result.setInscription(true);
                            } else {
                                result.setInscription(false);
                            }
                        } else {
                            result.setInscription(true);
                        }

                        // rap
                        if (item.has("gRapAsRapRate")) {
                            // A missing key gives the string "0", while a present value is
                            // formatted with two decimals, so 4200 becomes "4200.00".
                            Double rap = item.getDouble("gRapAsRapRate");
                            result.setRap(priceFormat.format(rap));
                        } else {
                            result.setRap("0");
                        }

                        // gRap
                        String gRap = "0.0";
                        // A null gRap is tolerated and leaves the "0.0" default, which differs
                        // from the "0" used by the neighbouring price fields.
                        if (item.has("gRap") && !item.isNull("gRap")) {
                            double gRapValue = item.getDouble("gRap");
                            gRap = priceFormat.format(gRapValue);
                        }
                        result.setgRap(gRap);

                        // rapRate
                        if (item.has("rapRate")) {
                            Double rapRate = item.getDouble("rapRate");
                            result.setRapRate(priceFormat.format(rapRate));
                        } else {
                            result.setRapRate("0");
                        }

                        // discount %
                        if (item.has("disc") && !item.isNull("disc")) {
                            // A null disc is tolerated here and shows as "0"; a value of 7.5 shows
                            // as "7.50".
                            Double disc = item.getDouble("disc");
                            result.setDisc(priceFormat.format(disc));
                        } else {
                            result.setDisc("0");
                        }

                        // total
                        if (item.has("totalPrice")) {
                            Double total = item.getDouble("totalPrice");
                            result.setTotal(priceFormat.format(total));
                        } else {
                            result.setTotal("0");
                        }

                        // price per carat
                        if (item.has("perCaratePrice")) {
                            Double carat = item.getDouble("perCaratePrice");
                            // The per-carat price uses the "#.##" format, so 5100.0 shows as
                            // "5100" rather than "5100.00".
                            result.setCarat(caratFormat.format(carat));
                        } else {
                            result.setCarat("0");
                        }

                        // weight
                        if (item.has("carat")) {
                            Double wt = item.getDouble("carat");
                            // Carat weight keeps two decimals, so 1.5 becomes "1.50".
                            result.setWeight(priceFormat.format(wt));
                        } else {
                            result.setWeight("0");
                        }

                        // shapeName
                        result.setShapeName(item.has("Shape")
                                ? item.getString("Shape") : "-");

                        // inLab
                        if (item.has("isInLab") && !item.isNull("isInLab")) {
                            // Without a usable isInLab value the setter is not called at all.
                            result.setInLab(item.getBoolean("isInLab"));
                        }

                        // video
                        result.setStoneVideo(item.has("saveVideoUrl")
                                && !item.isNull("saveVideoUrl")
                                ? item.getString("saveVideoUrl") : "");

                        // alternate video
                        result.setAlternateMp4Url(item.has("alternateMp4Url")
                                && !item.isNull("alternateMp4Url")
                                ? item.getString("alternateMp4Url") : "");

                        // image
                        result.setImageUrl(item.has("imageUrl")
                                && !item.isNull("imageUrl")
                                ? item.getString("imageUrl") : "");

                        // certificate
                        result.setCertificateUrl(item.has("certificateUrl")
                                && !item.isNull("certificateUrl")
                                ? item.getString("certificateUrl") : "");

                        // isEbid & isHold
                        if (!searchType.equals(BidType2.valueOf("eBid"))) {
                            // These two flags are read only outside the eBid search type. A true
                            // value also reveals the badge container and its label, and the result
                            // records the value either way.
                            if (item.has("isEbid") && !item.isNull("isEbid")) {
                                Boolean isEbid = item.getBoolean("isEbid");
                                if (isEbid) {
                                    hasEbid = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    ebidLabel.setVisibility(View.VISIBLE);
                                }
                                result.setEbidActive(isEbid);
                            }

                            if (item.has("isHold") && !item.isNull("isHold")) {
                                Boolean isHold = item.getBoolean("isHold");
                                if (isHold) {
                                    hasHold = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    holdLabel.setVisibility(View.VISIBLE);
                                }
                                result.setHold(isHold);
                            }
                        }

                        // isTwin
                        if (item.has("twinNo") && !item.isNull("twinNo")) {
                            item.getInt("twinNo");
                            // Any non-null twinNo marks the result as a twin; the number itself is
                            // not stored on the result.
                            result.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinLabel.setVisibility(View.VISIBLE);
                        } else {
                            result.setTwin(false);
                        }

                        // isNewArrival
                        if (item.has("isNewArrival") && !item.isNull("isNewArrival")) {
                            // For new-arrival and revised, a present false sets the result to
                            // false, while an absent or null key leaves the setter uncalled.
                            Boolean isNewArrival = item.getBoolean("isNewArrival");
                            if (isNewArrival) {
                                hasNewArrival = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                newArrivalLabel.setVisibility(View.VISIBLE);
                                result.setNewArrival(true);
                            } else {
                                result.setNewArrival(false);
                            }
                        }

                        // isRevised
                        if (item.has("isRevised") && !item.isNull("isRevised")) {
                            Boolean isRevised = item.getBoolean("isRevised");
                            if (isRevised) {
                                hasRevised = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedLabel.setVisibility(View.VISIBLE);
                                result.setRevised(true);
                            } else {
                                result.setRevised(false);
                            }
                        }

                        // isInViewing
                        if (item.has("isInViewing") && !item.isNull("isInViewing")) {
                            Boolean isInViewing = item.getBoolean("isInViewing");
                            if (isInViewing) {
                                hasInViewing = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                // An in-viewing item shows the badge container but hides colorText
                                // instead of revealing a label.
                                colorText.setVisibility(View.GONE);
                            }
                            result.setisInViewing(isInViewing);
                        }

                        // isPhygitalActive
                        boolean isPhygital = item.has("isPhygitalActive") && !item.isNull("isPhygitalActive") &&
                                item.getBoolean("isPhygitalActive");
                        // The phygital, wishlist and offer flags treat a missing key, a null value
                        // and false alike as false, because the && chain stops before getBoolean.
                        result.setPhygitalActive(isPhygital);

                        // labName
                        result.setLab(item.has("lab")
                                && !item.isNull("lab")
                                ? item.getString("lab") : "-");

                        // certificate number
                        result.setReport(item.has("certNo")
                                && !item.isNull("certNo")
                                ? item.getString("certNo") : "-");

                        // fluorescence
                        result.setFlorescence(item.has("codeOfFluorescence")
                                ? item.getString("codeOfFluorescence") : "*");

                        // measurement
                        String lengthVal = item.has("length") && !item.isNull("length")
                                ? measureFormat.format(item.getDouble("length")) : "";
                        String widthVal = item.has("width") && !item.isNull("width")
                                ? measureFormat.format(item.getDouble("width")) : "";
                        String heightVal = item.has("height") && !item.isNull("height")
                                ? measureFormat.format(item.getDouble("height")) : "";
                        // Joins the three dimensions as length-width*height, so 6.5, 6.52 and 4.0
                        // give "6.5-6.52*4", and all three missing give "-*".
                        result.setMeasurement(lengthVal + "-" + widthVal + "*" + heightVal);

                        // table
                        if (item.has("tablePercentage") && !item.isNull("tablePercentage")) {
                            // Table, depth and ratio fall back to an empty string rather than "0".
                            Double table = item.getDouble("tablePercentage");
                            result.setTablePercentage(measureFormat.format(table));
                        } else {
                            result.setTablePercentage("");
                        }

                        // depth
                        if (item.has("totDepth") && !item.isNull("totDepth")) {
                            Double depth = item.getDouble("totDepth");
                            result.setTotDepth(measureFormat.format(depth));
                        } else {
                            result.setTotDepth("");
                        }

                        // ratioValue
                        if (item.has("ratio") && !item.isNull("ratio")) {
                            Double ratio = item.getDouble("ratio");
                            result.setRatio(measureFormat.format(ratio));
                        } else {
                            result.setRatio("");
                        }

                        // isInWishlist
                        boolean isInWishlist = item.has("isInWishlist") && !item.isNull("isInWishlist") &&
                                item.getBoolean("isInWishlist");
                        result.setInWishlist(isInWishlist);

                        // isInOffer
                        boolean isInOffer = item.has("isInOffer") && !item.isNull("isInOffer") &&
                                item.getBoolean("isInOffer");
                        result.setInOffer(isInOffer);

                        // summary totals are taken from the first result only
                        if (searchResults.size() == 0) {
                            // Runs only for the item added while the list is still empty, so later
                            // items and later pages never overwrite the summary bar.
                            if (item.has("finalTCTS")) {
                                finalTcts = item.getDouble("finalTCTS");
                                String tcts = priceFormat.format(finalTcts);
                                caratTotalView.setText(String.valueOf(tcts));
                            }

                            if (item.has("finalDiscountPercentage")) {
                                discountPercent = item.getDouble("finalDiscountPercentage");
                                String disc = priceFormat.format(discountPercent);
                                caratCountView.setText(String.valueOf(disc));
                            }

                            if (item.has("finalRapRate")) {
                                finalRapRate = item.getDouble("finalRapRate");
                                String rate = priceFormat.format(finalRapRate);
                                marginText.setText(String.valueOf(rate));
                            }

                            if (item.has("finalPriceOrFinalCarat")) {
                                finalPrice = item.getDouble("finalPriceOrFinalCarat");
                                // The sign is dropped for display, so -12.5 shows as "12.50" while
                                // finalPrice keeps the negative value.
                                String amount = priceFormat.format(Math.abs(finalPrice));
                                netValueText.setText(amount);
                            }

                            if (item.has("finalTotal")) {
                                finalTotal = item.getDouble("finalTotal");
                                String tot = priceFormat.format(finalTotal);
                                closeText.setText(String.valueOf(tot));
                            }
                        }

                        // The result is appended after the summary check, so the size test above
                        // saw the list as it was before this item.
                        searchResults.add(result);
                        allResults.add(result);
                    }

                    // The progress dialog is dismissed only after every item of the page is added
                    // and the adapter's m() call is made.
                    adapter.m();
                    DialogHelper.dismissProgressDialog();
                } else if (searchResults.size() == 0) {
                    // Reached only when content is empty and nothing has been loaded yet.
                    DialogHelper.dismissProgressDialog();
                    resultsList.setVisibility(View.GONE);
                    emptyLabel.setVisibility(View.VISIBLE);
                }
            } else {
                // A non-200 status shows the server's message as a short toast and adds nothing to
                // the lists.
                DialogHelper.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Any parse failure, including a missing required key partway through the loop,
            // dismisses the dialog and shows the exception text. Items added before the failure
            // stay in both lists, but the adapter call after the loop is skipped.
            DialogHelper.dismissProgressDialog();
            e.printStackTrace();
            Toast.makeText(x(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
