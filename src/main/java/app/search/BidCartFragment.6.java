/*
 * Turns a paged stone search response into SearchResult rows for a list, shows badge labels when
 * rows carry flags, works out a discounted base amount for a fee lookup, and posts tracking data
 * and cart submissions to server endpoints. handleSearchResponse is the entry point for server
 * JSON: it checks the status, appends each content row to both searchResults and deliveryResults,
 * and then notifies the adapter once. The badge booleans and label visibilities are shared state
 * that parsing only ever sets to true or VISIBLE, and nothing here resets them, so they build up
 * across pages. applyDiscount2 folds the discounts list into eligibleWvdBase before handing it to
 * fetchWvdDetails, while showConfirmDialog guards the call to confirmStone behind an explicit user
 * confirmation.
 */
package app.search;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.ViewFile.Tooltip;
import app.adapter.ViewRequestAdapter;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.dialog.PopupDialog;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.TooltipAnimation;
import app.util.UiUtils;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also acts as a click listener; the fields below hold views, filter flags and
 * running money values that its methods read and write in turn.
 */
public class BidCartFragment extends Fragment implements
        View.OnClickListener  {

    RecyclerView recyclerView;
    PopupDialog cartAdapter;
    /**
     * Set true when any parsed row has isHold true, at the same moment holdLabel is made visible;
     * the shown methods never set it back to false.
     */
    public boolean hasBadgeR = false;
    TextView emptyView;
    ShimmerFrameLayout shimmerLayout;
    /**
     * Set true when a parsed row is a new arrival, and that same value is then stored as the row's
     * new-arrival flag.
     */
    public boolean isLoading = false;

    HorizontalScrollView badgeScroll;
    TextView newArrivalLabel;
    TextView revisedLabel;
    TextView holdLabel;
    TextView twinLabel;
    TextView ebidLabel;
    TextView amountView;
    /**
     * Set true when a parsed row has isRevised true, together with showing revisedLabel.
     */
    public boolean hasBadgeT = false;
    /**
     * Set true when a row has a positive twinNoSoftware or any non-null twinNo, together with
     * showing twinLabel.
     */
    public boolean hasBadgeV = false;
    /**
     * Set true when a parsed row has isEbid true, together with showing ebidLabel.
     */
    public boolean ebidFilter = false;
    /**
     * If any of these filter flags, or colorFilter, clarityFilter, isFiltered or cutFilter, is
     * true, handleSearchResponse calls loadCounts right after it reads totalElements.
     */
    public boolean hasShapeFilter = false;
    public boolean hasColorFilter = false;
    public boolean colorFilter = false;
    public boolean clarityFilter = false;
    public boolean cutFilter = false;
    public boolean isFiltered = false;
    public boolean hasError = false;
    /**
     * Sent as the userId field in the payload that postOtherData posts.
     */
    String userId = "";
    /**
     * Message shown in the volume-discount tooltip, but only when discountRanges has at least one
     * entry.
     */
    String discountText = "";
    RelativeLayout bottomBar;
    /**
     * Server-reported row count across all pages; a response that lacks the key or has it null
     * keeps the previous value.
     */
    int totalElements = 0;

    /**
     * Local row id given by pre-increment, so the first parsed row gets 1 and later pages keep
     * counting upward instead of starting again at 1.
     */
    int resultIdCounter = 0;
    /**
     * Pattern "#.##" keeps at most two decimals and drops trailing zeros, so 5.10 becomes "5.1"
     * and 5.0 becomes "5".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * Pattern "0.00" always prints two decimals, so 1.5 becomes "1.50" and 0 becomes "0.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Same pattern as decimalFormat; handleSearchResponse uses it only for perCaratePrice.
     */
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    double discount = 0.00;
    double totalPrice = 0.00;
    double bidAmount = 0.00;
    /**
     * Sum of the discounted item totals built by applyDiscount2, which resets it to zero at the
     * start of every call.
     */
    double eligibleWvdBase = 0.00;
    /**
     * Set to zero by applyDiscount2 when there is no positive eligible base.
     */
    double cgst = 0.00;
    double shippingCost = 0.00;
    double amount = 0.00;

    /**
     * Volume discount tiers; the tooltip checks only whether the list is empty and reads its
     * string form.
     */
    List<DiscRange> discountRanges = new ArrayList<>();
    /**
     * Items whose totals and view-request flags applyDiscount2 folds into eligibleWvdBase.
     */
    List<Discount> discounts = new ArrayList<>();
    /**
     * Every parsed row is added to both this list and deliveryResults, so the two lists share the
     * same SearchResult objects, and a change made through one shows in the other.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> deliveryResults = new ArrayList<>();
    ViewRequestAdapter adapter ;
    TextView commonFeePercentText ;
    TextView discountText2;

    /**
     * Reads status and message first. A missing key makes getInt or getString throw JSONException,
     * which jumps to the catch, so no partial parsing happens. Only status 200 goes on to read
     * data.
     */
    private void handleSearchResponse(JSONObject obj) {
        try {
            int status = obj.getInt("status");
            String message = obj.getString("message");

            if (status == 200) {

                JSONObject data = obj.getJSONObject("data");
                if (data.has("totalElements") && !data.isNull("totalElements")) {
                    this.totalElements = data.getInt("totalElements");
                    // The count refresh runs only when a filter is active, and it runs before the
                    // content array is read.
                    if (hasShapeFilter || hasColorFilter || this.colorFilter || this.clarityFilter || this.isFiltered || this.cutFilter) {
                        loadCounts();
                    }
                }

                // content is required: if it is missing, getJSONArray throws and the catch shows a
                // JSON error toast.
                JSONArray content = data.getJSONArray("content");
                if (content.length() > 0) {

                    // A non-empty page shows the list and hides both the shimmer and the empty
                    // view before any row is parsed.
                    recyclerView.setVisibility(View.VISIBLE);

                    shimmerLayout.p();
                    shimmerLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);

                    for (int i = 0; i < content.length(); i++) {

                        JSONObject SearchResultRow = content.getJSONObject(i);

                        SearchResult itemSearchResult = new SearchResult();

                        // Missing string keys get placeholder values ("-", "*" or ""), so later
                        // display code always has text to work with rather than null.
                        if (SearchResultRow.has("id")) {
                            itemSearchResult.setSearchId(SearchResultRow.getString("id"));
                        } else {
                            itemSearchResult.setSearchId("-");
                        }

                        // The timestamp must match the pattern exactly. If it does not,
                        // ParseException leaves the loop and is caught below; rows already
                        // appended stay in both lists, but the adapter call after the loop is
                        // skipped.
                        if (SearchResultRow.has("currentDateTime") && !SearchResultRow.isNull("currentDateTime")) {
                            String startDate = SearchResultRow.getString("currentDateTime");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            Date parsed = sdf.parse(startDate);
                            itemSearchResult.setStartDate(parsed);
                        }

                        if (SearchResultRow.has("endDate") && !SearchResultRow.isNull("endDate")) {
                            String endDate = SearchResultRow.getString("endDate");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            Date parsed = sdf.parse(endDate);
                            itemSearchResult.setEndDate(parsed);
                        }

                        if (SearchResultRow.has("isFlexible") && !SearchResultRow.isNull("isFlexible")) {
                            itemSearchResult.setFlexible(SearchResultRow.getBoolean("isFlexible"));
                        }
                        // pktMaster is required: if it is missing, JSONException ends parsing at
                        // this row, and earlier rows stay in the lists.
                        JSONObject pktMaster = SearchResultRow.getJSONObject("pktMaster");
                        // The local id is given only after pktMaster has been read, so a row that
                        // fails on a missing pktMaster does not use up a counter value.
                        itemSearchResult.setId(++resultIdCounter);

                        if (pktMaster.has("id")) {
                            itemSearchResult.setPktMasterId(pktMaster.getString("id"));
                        } else {
                            itemSearchResult.setPktMasterId("-");
                        }

                        if (pktMaster.has("shapeImage")) {
                            // The stored shape image value is shapeImageUrl with the shapeImage
                            // value appended to the end.
                            String shapeImage = ApiUrls.shapeImageUrl + pktMaster.getString("shapeImage");
                            itemSearchResult.setShapeImageUrl(shapeImage);
                        } else {
                            itemSearchResult.setShapeImageUrl("");
                        }

                        if (pktMaster.has("codeOfShape")) {
                            itemSearchResult.setStoneName(pktMaster.getString("codeOfShape"));
                        } else {
                            itemSearchResult.setStoneName("");
                        }

                        if (pktMaster.has("stoneId")) {
                            itemSearchResult.setStock(pktMaster.getString("stoneId"));
                        } else {
                            itemSearchResult.setStock("-");
                        }

                        if (pktMaster.has("hasViewRequest") && !pktMaster.isNull("hasViewRequest")) {
                            itemSearchResult.setHasViewRequest(pktMaster.getBoolean("hasViewRequest"));
                        }

                        if (pktMaster.has("serialNo")) {
                            itemSearchResult.setSerialNo(pktMaster.getString("serialNo"));
                        } else {
                            itemSearchResult.setSerialNo("-");
                        }

                        // If mapOfOtherDetails is missing or null, neither the offer prices nor
                        // isflourColor are set, and the row keeps whatever SearchResult holds by
                        // default.
                        if (pktMaster.has("mapOfOtherDetails") && !pktMaster.isNull("mapOfOtherDetails")) {

                            JSONObject mapOfOtherDetails = pktMaster.getJSONObject("mapOfOtherDetails");

                            if (mapOfOtherDetails.has("offerObj") && !mapOfOtherDetails.isNull("offerObj")) {
                                JSONObject offerObj = mapOfOtherDetails.getJSONObject("offerObj");

                                // When offerObj is present, each missing or null offer price is
                                // stored as 0.
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    double userDiscount = offerObj.getDouble("userDiscount");
                                    itemSearchResult.setUserDiscount(userDiscount);
                                } else {
                                    itemSearchResult.setUserDiscount(0);
                                }

                                if (offerObj.has("userPerCaratePrice") && !offerObj.isNull("userPerCaratePrice")) {
                                    double userPerCaratePrice = offerObj.getDouble("userPerCaratePrice");
                                    itemSearchResult.setUserPerCaratePrice(userPerCaratePrice);
                                } else {
                                    itemSearchResult.setUserPerCaratePrice(0);
                                }
                            }

                            if (mapOfOtherDetails.has("isflourColor") && !mapOfOtherDetails.isNull("isflourColor")) {
                                Boolean isflourColor = mapOfOtherDetails.getBoolean("isflourColor");
                                if (isflourColor) {
                                    itemSearchResult.setIsflourColor(true);
                                } else {
                                    itemSearchResult.setIsflourColor(false);
                                }
                            } else {
                                // Inside a present mapOfOtherDetails, a missing or null
                                // isflourColor falls back to true, not false.
                                itemSearchResult.setIsflourColor(true);
                            }
                        }

                        if (pktMaster.has("codeOfColorForDisplay")) {
                            itemSearchResult.setColor(pktMaster.getString("codeOfColorForDisplay"));
                        } else {
                            itemSearchResult.setColor("-");
                        }

                        if (pktMaster.has("isInOffer") && !pktMaster.isNull("isInOffer")) {
                            itemSearchResult.setInOffer(pktMaster.getBoolean("isInOffer"));
                        } else {
                            itemSearchResult.setInOffer(false);
                        }

                        if (pktMaster.has("isInWishlist") && !pktMaster.isNull("isInWishlist")) {
                            itemSearchResult.setInWishlist(pktMaster.getBoolean("isInWishlist"));
                        } else {
                            itemSearchResult.setInWishlist(false);
                        }

                        if (pktMaster.has("country")) {
                            itemSearchResult.setLocation(pktMaster.getString("country"));
                        } else {
                            itemSearchResult.setLocation("-");
                        }

                        if (pktMaster.has("flourColor")) {
                            itemSearchResult.setflourcolor(pktMaster.getString("flourColor"));
                        } else {
                            itemSearchResult.setflourcolor("-");
                        }

                        if (pktMaster.has("codeOfClarity")) {
                            itemSearchResult.setClarity(pktMaster.getString("codeOfClarity"));
                        } else {
                            itemSearchResult.setClarity("*");
                        }

                        if (pktMaster.has("codeOfCut")) {

                            itemSearchResult.setCut(pktMaster.getString("codeOfCut"));
                        } else {

                            itemSearchResult.setCut("*");
                        }

                        if (pktMaster.has("codeOfPolish")) {
                            itemSearchResult.setPolish(pktMaster.getString("codeOfPolish"));
                        } else {
                            itemSearchResult.setPolish("");
                        }

                        if (pktMaster.has("codeOfSymmentry")) {
                            itemSearchResult.setSymmetry(pktMaster.getString("codeOfSymmentry"));
                        } else {
                            itemSearchResult.setSymmetry("");
                        }

                        // Only the presence of the key is checked, so an fColor key with a null
                        // value still sets the fancy-color flag to true.
                        if (pktMaster.has("fColor")) {
                            itemSearchResult.setFancyColor(true);
                        } else {
                            itemSearchResult.setFancyColor(false);
                        }

                        // Mapping is reversed from presence: an empty string, a null value or a
                        // missing key all set true, and only non-empty inscription text sets
                        // false.
                        if (pktMaster.has("inscription") && !pktMaster.isNull("inscription")) {
                            String inscription = pktMaster.getString("inscription");
                            if (inscription.isEmpty()) {
                                itemSearchResult.setInscription(true);
                            } else {
                                itemSearchResult.setInscription(false);
                            }
                        } else {
                            itemSearchResult.setInscription(true);
                        }

                        // The default here is the literal "0.0", while a present value goes
                        // through priceFormat and gets two decimals, e.g. 12 becomes "12.00".
                        String gRap = "0.0";
                        if (pktMaster.has("gRap") && !pktMaster.isNull("gRap")) {
                            double v = pktMaster.getDouble("gRap");
                            gRap = priceFormat.format(v);
                        }
                        itemSearchResult.setgRap(gRap);

                        // This check and several below test has() only, so a key that is present
                        // with a null value makes getDouble throw JSONException, which stops
                        // parsing at this row.
                        if (pktMaster.has("gRapAsRapRate")) {
                            double v = pktMaster.getDouble("gRapAsRapRate");
                            itemSearchResult.setRap(priceFormat.format(v));
                        } else {
                            itemSearchResult.setRap("0");
                        }

                        if (pktMaster.has("rapRate")) {
                            double v = pktMaster.getDouble("rapRate");
                            itemSearchResult.setRapRate(priceFormat.format(v));
                        } else {
                            itemSearchResult.setRapRate("0");
                        }

                        if (pktMaster.has("disc") && !pktMaster.isNull("disc")) {
                            double v = pktMaster.getDouble("disc");
                            itemSearchResult.setDisc(priceFormat.format(v));
                        } else {
                            itemSearchResult.setDisc("0");
                        }

                        if (pktMaster.has("totalPrice")) {
                            double v = pktMaster.getDouble("totalPrice");
                            itemSearchResult.setTotal(priceFormat.format(v));
                        } else {
                            itemSearchResult.setTotal("0");
                        }

                        // perCaratePrice is stored through setCarat with caratFormat (e.g. 4200.5
                        // gives "4200.5"), while carat below is stored through setWeight with
                        // priceFormat (e.g. 1.5 gives "1.50").
                        if (pktMaster.has("perCaratePrice")) {
                            double v = pktMaster.getDouble("perCaratePrice");
                            itemSearchResult.setCarat(caratFormat.format(v));
                        } else {
                            itemSearchResult.setCarat("0");
                        }

                        if (pktMaster.has("carat")) {
                            double v = pktMaster.getDouble("carat");
                            itemSearchResult.setWeight(priceFormat.format(v));
                        } else {
                            itemSearchResult.setWeight("0");
                        }

                        if (pktMaster.has("Shape")) {

                            itemSearchResult.setShapeName(pktMaster.getString("Shape"));
                        } else {
                            itemSearchResult.setShapeName("-");
                        }

                        if (pktMaster.has("isPhygitalActive") && !pktMaster.isNull("isPhygitalActive")) {
                            itemSearchResult.setPhygitalActive(pktMaster.getBoolean("isPhygitalActive"));
                        } else {
                            itemSearchResult.setPhygitalActive(false);
                        }

                        if (pktMaster.has("lab") && !pktMaster.isNull("lab")) {
                            itemSearchResult.setLab(pktMaster.getString("lab"));
                        } else {
                            itemSearchResult.setLab("-");
                        }

                        if (pktMaster.has("certNo") && !pktMaster.isNull("certNo")) {
                            itemSearchResult.setReport(pktMaster.getString("certNo"));
                        } else {
                            itemSearchResult.setReport("-");
                        }

                        if (pktMaster.has("codeOfFluorescence")) {
                            itemSearchResult.setFlorescence(pktMaster.getString("codeOfFluorescence"));
                        } else {
                            itemSearchResult.setFlorescence("*");
                        }

                        // Measurement is built as length-width*height, so 6.1, 6.15 and 3.8 give
                        // "6.1-6.15*3.8". Missing parts stay empty, so a row with only a length
                        // gives "6.1-*".
                        String length = "";
                        String width = "";
                        String height = "";
                        if (pktMaster.has("length") && !pktMaster.isNull("length")) {
                            length = decimalFormat.format(pktMaster.getDouble("length"));
                        }
                        if (pktMaster.has("width") && !pktMaster.isNull("width")) {
                            width = decimalFormat.format(pktMaster.getDouble("width"));
                        }
                        if (pktMaster.has("height") && !pktMaster.isNull("height")) {
                            height = decimalFormat.format(pktMaster.getDouble("height"));
                        }
                        itemSearchResult.setMeasurement(length + "-" + width + "*" + height);
                        if (pktMaster.has("tablePercentage") && !pktMaster.isNull("tablePercentage")) {
                            double tablePercentage = pktMaster.getDouble("tablePercentage");
                            itemSearchResult.setTablePercentage(decimalFormat.format(tablePercentage));
                        } else {
                            itemSearchResult.setTablePercentage("");
                        }

                        if (pktMaster.has("totDepth") && !pktMaster.isNull("totDepth")) {
                            double totDepth = pktMaster.getDouble("totDepth");
                            itemSearchResult.setTotDepth(decimalFormat.format(totDepth));
                        } else {
                            itemSearchResult.setTotDepth("");
                        }

                        if (pktMaster.has("ratio") && !pktMaster.isNull("ratio")) {
                            double ratio = pktMaster.getDouble("ratio");
                            itemSearchResult.setRatio(decimalFormat.format(ratio));
                        } else {
                            itemSearchResult.setRatio("");
                        }

                        // For each badge flag, a true value sets the shared boolean and makes
                        // badgeScroll and the matching label visible. A false or missing value
                        // never hides them, so badges shown by earlier rows or pages stay visible.
                        if (pktMaster.has("isNewArrival") && !pktMaster.isNull("isNewArrival")) {
                            if (pktMaster.getBoolean("isNewArrival")) {
                                isLoading = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                newArrivalLabel.setVisibility(View.VISIBLE);
                                // isLoading is always true at this point, so the row is marked as
                                // a new arrival.
                                itemSearchResult.setNewArrival(isLoading);
                            }
                        }

                        if (pktMaster.has("isRevised") && !pktMaster.isNull("isRevised")) {
                            if (pktMaster.getBoolean("isRevised")) {
                                hasBadgeT = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                revisedLabel.setVisibility(View.VISIBLE);
                                itemSearchResult.setRevised(hasBadgeT);
                            }
                        }

                        if (pktMaster.has("isHold") && !pktMaster.isNull("isHold")) {
                            boolean isHold = pktMaster.getBoolean("isHold");
                            if (isHold) {
                                hasBadgeR = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                holdLabel.setVisibility(View.VISIBLE);
                                itemSearchResult.setHold(isHold);
                            }
                        }

                        // An explicit false sets ebid off for the row, while a missing or null key
                        // leaves the row's value unchanged.
                        if (pktMaster.has("isEbid") && !pktMaster.isNull("isEbid")) {
                            if (pktMaster.getBoolean("isEbid")) {
                                ebidFilter = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                ebidLabel.setVisibility(View.VISIBLE);
                                itemSearchResult.setEbidActive(true);
                            } else {
                                itemSearchResult.setEbidActive(false);
                            }
                        }

                        // A missing or null twinNoSoftware sets twin to false, and zero or a
                        // negative number leaves it unchanged. The twinNo check below can then set
                        // it to true, overriding that false.
                        if (pktMaster.has("twinNoSoftware") && !pktMaster.isNull("twinNoSoftware")) {
                            Integer twinValue = pktMaster.getInt("twinNoSoftware");
                            if (twinValue > 0) {
                                itemSearchResult.setTwin(true);
                                hasBadgeV = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                twinLabel.setVisibility(View.VISIBLE);
                            }
                        } else {
                            itemSearchResult.setTwin(false);
                        }
                        // Any non-null twinNo counts as a twin, whatever its numeric value,
                        // including zero.
                        if (pktMaster.has("twinNo") && !pktMaster.isNull("twinNo")) {
                            int twinValue = pktMaster.getInt("twinNo");
                            itemSearchResult.setTwin(true);
                            hasBadgeV = true;
                            badgeScroll.setVisibility(View.VISIBLE);
                            twinLabel.setVisibility(View.VISIBLE);
                        }

                        // Media and certificate links fall back to empty strings when missing or
                        // null, matching the existing note on alternateMp4Url.
                        if (pktMaster.has("saveVideoUrl") && !pktMaster.isNull("saveVideoUrl")) {
                            itemSearchResult.setStoneVideo(pktMaster.getString("saveVideoUrl"));
                        } else {
                            itemSearchResult.setStoneVideo("");
                        }

                        if (pktMaster.has("alternateMp4Url") && !pktMaster.isNull("alternateMp4Url")) {
                            itemSearchResult.setAlternateMp4Url(pktMaster.getString("alternateMp4Url"));
                        } else {
                            // don't leave it null
                            itemSearchResult.setAlternateMp4Url("");
                        }

                        if (pktMaster.has("imageUrl") && !pktMaster.isNull("imageUrl")) {
                            itemSearchResult.setImageUrl(pktMaster.getString("imageUrl"));
                        } else {
                            itemSearchResult.setImageUrl("");
                        }

                        if (pktMaster.has("certificateUrl") && !pktMaster.isNull("certificateUrl")) {
                            itemSearchResult.setCertificateUrl(pktMaster.getString("certificateUrl"));
                        } else {
                            itemSearchResult.setCertificateUrl("");
                        }

                        // appointmentDate is read from the outer row, not from pktMaster, like id,
                        // the dates and isFlexible above.
                        if (SearchResultRow.has("appointmentDate") && !SearchResultRow.isNull("appointmentDate")) {
                            itemSearchResult.setAppointmentDate(SearchResultRow.getString("appointmentDate"));
                        } else {
                            itemSearchResult.setAppointmentDate("");
                        }

                        // The same object goes into both lists, and rows are appended rather than
                        // replacing earlier ones, so each page adds to what is already held.
                        searchResults.add(itemSearchResult);
                        deliveryResults.add(itemSearchResult);
                    }

                    // Called once per page after all rows are appended, not once per row.
                    adapter.m();

                    hasError = true;

                } else {
                    hasError = true;
                    // An empty page shows the empty view only if nothing has been loaded yet, so
                    // an empty later page leaves the rows already shown in place.
                    if (searchResults.size() <= 0) {
                        recyclerView.setVisibility(View.GONE);
                        shimmerLayout.p();
                        shimmerLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A non-200 status shows the server's message and leaves the list and its
                // placeholders as they were.
                hasError = true;
                DialogHelper.showToast(q(), message);
            }
        } catch (JSONException e) {
            hasError = true;
            e.printStackTrace();
            // The exception text is added to the toast so the user sees which key or value failed.
            Toast.makeText(q(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (ParseException e) {
            hasError = true;
            e.printStackTrace();
        }
    }

    /**
     * Builds a tooltip anchored to targetView and drawn inside bottomBar, using the text_black
     * colour and arrow and radius sizes from dimension resources. When discountRanges is empty,
     * the inflated layout keeps its own default text.
     */
    private void showVolumeTooltip(View targetView) {
        final int color = ContextCompat.getColor(q(), R.color.text_black);
        int arrowWidth = q().getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int tipRadius = q().getResources().getDimensionPixelOffset(R.dimen.tip_radius);

        View tipView = H().inflate(R.layout.volume_discount_tooltip_layout, null);
        LinearLayout toolTipLayout = tipView.findViewById(R.id.linearToolTip);
        TextView volDisc = tipView.findViewById(R.id.txtVolDisc);
        TextView volDiscRange = tipView.findViewById(R.id.txtVolDiscRange);

        // volDisc shows discountText. The range view is hidden but still filled with the list's
        // string form with brackets and commas stripped, so a list that prints as "[A, B]" becomes
        // " A B ".
        if (discountRanges.size() > 0) {
            q().getResources().getString(R.string.volDiscTitle1);
            discountRanges.get(0).getMin();
            q().getResources().getString(R.string.volDiscTitle2);
            String temp = discountText ;
            volDisc.setText(temp);
            volDiscRange.setVisibility(View.GONE);
            volDiscRange.setText(discountRanges.toString().replace("[", " ").replace(",", "").replace("]", ""));
        }
        // autoAdjust and checkForPreDraw are enabled, and cancelable lets the user dismiss the
        // tip.
        new Tooltip.TooltipBuilder(q())
                .anchor(targetView, 1)
                .animate(new TooltipAnimation(4, 400))
                .autoAdjust(true)
                .content(tipView)
                .cancelable(true)
                .checkForPreDraw(true)
                .withTip(new Tooltip.TooltipStyle(arrowWidth, arrowWidth, color, tipRadius))
                .into(bottomBar)
                .debug(true)
                .show();
    }

    /**
     * Shows a tooltip with the same styling and anchoring as the volume tooltip, but its content
     * is the fixed shipping layout and no text is set from code.
     */
    private void showShippingTooltip(View targetView) {
        final int color = ContextCompat.getColor(q(), R.color.text_black);
        int arrowWidth = q().getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int tipRadius = q().getResources().getDimensionPixelOffset(R.dimen.tip_radius);

        View tipView = H().inflate(R.layout.shipping_cost_tooltip_layout, null);

        new Tooltip.TooltipBuilder(q())
                .anchor(targetView, 1)
                .animate(new TooltipAnimation(4, 400))
                .autoAdjust(true)
                .content(tipView)
                .cancelable(true)
                .checkForPreDraw(true)
                .withTip(new Tooltip.TooltipStyle(arrowWidth, arrowWidth, color, tipRadius))
                .into(bottomBar)
                .debug(true)
                .show();
    }

    /**
     * Posts the tracking payload and ignores the result, since both callbacks are empty. Errors
     * while building the JSON or starting the post are caught and only logged, so a tracking
     * failure never reaches the user.
     */
    private void postOtherData(final String data) {

        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("otherData", data);

            JsonApi.postJsonChecked(
                    q(),
                    ApiUrls.saveUserTrackingUrl,
                    json,
                    false,
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each item's total is reduced first by totalDiscount and then by its own extra percent.
     * Example: with totalDiscount 10 and a total of "1000", an item without a view request adds
     * 1000 × 0.90 × 0.995 = 895.5, and one with a view request adds 900.
     */
    private void applyDiscount2(double totalDiscount) {
                eligibleWvdBase = 0.0;

                for (int i = 0; i < discounts.size(); i++) {
                    // items without a view request get a further 0.5% off
                    double discountPercent = discounts.get(i).isHasViewRequest() ? 0.00 : 0.50;

                        // getTotal is parsed with Double.valueOf, so a total that is not numeric
                        // throws NumberFormatException, which nothing in this method catches.
                        eligibleWvdBase += Double.valueOf(discounts.get(i).getTotal())
                                * ((100.0 - totalDiscount) / 100.0)
                                * ((100.0 - discountPercent) / 100.0);

                }

                // An empty discounts list, or totals that sum to zero or less, skips
                // fetchWvdDetails and instead shows "$0" and "0%" and clears cgst.
                if (eligibleWvdBase > 0) {
                    fetchWvdDetails(eligibleWvdBase);
                } else {
                    amountView.setText("$0");
                    commonFeePercentText.setText("0%");
                    cgst = 0.00;
                }
            }

    /**
     * Posts the cart payload to saveCartUrl. Status 200 shows the server message and starts a new
     * ResetTask; any other status shows the message only; a transport failure shows errorMsg
     * through ToastUtils; a malformed body shows a JSON error toast.
     */
    private void submitStoneRequest(JSONObject jsonData) {
        JsonApi.postJsonChecked(
                q(),
                ApiUrls.saveCartUrl,
                jsonData,
                true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            int status = obj.getInt("status");
                            String message = obj.getString("message");

                            if (status == 200) {
                                Toast.makeText(q(), message, Toast.LENGTH_LONG).show();
                                new ResetTask().execute();
                            } else {
                                Toast.makeText(q(), message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(q(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        ToastUtils.showToast(q(), errorMsg);
                    }
                }
        );
    }

    /**
     * Builds a non-cancelable dialog, so the user has to choose a button. Confirm calls
     * confirmStone only when object is not null, and Cancel only closes the dialog.
     */
    private void showConfirmDialog(final JSONObject object) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(q());

        alertDialogBuilder.setTitle(UiUtils.createFontSpan(q(), S().getString(R.string.confirmStoneTitle)));
        alertDialogBuilder.setMessage(UiUtils.createFontSpan(q(), S().getString(R.string.doYouWantConfirmStone)));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(S().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (null != object) {
                    confirmStone(object);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(S().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // The buttons are read after show() because AlertDialog creates its buttons only when it
        // is shown; before that, getButton returns null and setTypeface would fail.
        Button buttonbackground = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonbackground.setTypeface(UiUtils.loadDefaultFont(q()));
        Button buttonbackground1 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonbackground1.setTypeface(UiUtils.loadDefaultFont(q()));
    }

}
