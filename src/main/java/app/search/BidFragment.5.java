/*
 * Turns one page of a stone search or e-bid response into SearchResult rows and shows them in a
 * RecyclerView, along with shimmer, empty-state and badge views. handleSearchResponse parses each
 * JSON item field by field, filling in defaults for missing keys. It appends the same object to
 * searchResults and allResults, and also to bidResults when the item carries a bidId. The first
 * non-empty page builds the layout manager, the EBidAdapter and a PaginationListener whose
 * onLoadMore calls loadNextPage; later pages only notify the existing adapter. The lists,
 * resultIdCounter and badge flags persist across pages, and any broadcast delivered to
 * refreshReceiver calls resetList.
 */
package app.search;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.adapter.EBidAdapter;
import app.config.ApiUrls;
import app.util.PaginationListener;
import app.model.BidType2;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {

    /**
     * Used for the Toasts, the LinearLayoutManager and the EBidAdapter built in
     * handleSearchResponse, so it needs to be set before a response is handled.
     */
    private Context context;

    ShimmerFrameLayout shimmerLayout;

    RecyclerView resultsList;

    /**
     * Container for the twin, new-arrival and revised labels; it is made visible as soon as any
     * item on a page carries one of those markers or is in viewing.
     */
    RelativeLayout badgeLayout;

    TextView newArrivalLabel;

    TextView twinLabel;

    TextView revisedLabel;

    TextView colorText;

    /**
     * Shown only when a page comes back with an empty content array while no results have been
     * collected yet; hidden again once a page has items.
     */
    TextView emptyLabel;


    // ── Adapters ──
    EBidAdapter bidAdapter;
    LinearLayoutManager layoutManager;


    /**
     * Overwritten with the response's path on every status-200 response, before the items are
     * parsed.
     */
    String currentUrl = "";

    List<DiscRange> discRanges = new ArrayList<>();


    /**
     * The list handed to the adapter; each parsed item is appended here and to allResults, so the
     * two grow in step within this handler.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    /**
     * Holds only items whose JSON has a non-null bidId; its entries are the same objects as in
     * searchResults, not copies.
     */
    List<SearchResult> bidResults     = new ArrayList<>();
    List<SearchResult> allResults = new ArrayList<>();

    // Counters
    int totalCount = 0, resultCount = 0, resultIdCounter = 0, lastStatus = 0;

    // Badge flags
    boolean hasTwin = false, hasNewArrival = false, hasRevised = false, hasInViewing = false;

    /**
     * Chooses where the item array sits in the response; handleSearchResponse calls equals on it
     * for every status-200 response, so it has to be set beforehand.
     */
    BidType2 searchType;

    /**
     * priceFormat always keeps two decimals (12.5 becomes "12.50"), while measureFormat and
     * caratFormat drop trailing zeros and keep at most two (6.456 becomes "6.46", 4.0 becomes "4",
     * 1200.0 becomes "1200").
     */
    DecimalFormat measureFormat = new DecimalFormat("#.##"),
            priceFormat   = new DecimalFormat("0.00"),
            caratFormat   = new DecimalFormat("#.##");


    MenuItem searchMenuItem;



    // =========================================================================
    // INNER CLASSES
    // =========================================================================

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's action and extras are ignored; any delivery triggers resetList.
            resetList();
        }
    };


    // =========================================================================
    // JSON  →  SearchResult
    // =========================================================================

    private void handleSearchResponse(JSONObject response) {
        // Every required key read with a get method throws JSONException when absent, which skips
        // the rest of the page and lands in the catch; optional fields are guarded with has and
        // isNull instead.
        try {
            int status = response.getInt("status");
            // The message is read before the status is checked, so a 200 response with no message
            // key also ends in the catch block.
            String message = response.getString("message");

            if (status == 200) {

                JSONObject stones = response.getJSONObject("data");
                JSONObject paginationObj = null;
                JSONArray array;

                currentUrl = response.getString("path");

                // For eBid the items sit one level deeper, at data.content.content, and that
                // middle object also carries the paging totals; every other type reads
                // data.content as the array directly, leaving paginationObj null.
                if (searchType.equals(BidType2.valueOf("eBid"))) {
                    paginationObj = stones.getJSONObject("content");
                    array = paginationObj.getJSONArray("content");

                } else {
                    array = stones.getJSONArray("content");
                }

                // Only the eBid path can reach this, so totalCount and the count toast change only
                // for eBid responses; a missing or null totalElements leaves the previous total in
                // place.
                if (paginationObj != null && paginationObj.has("totalElements") && !paginationObj.isNull("totalElements")) {

                    totalCount = paginationObj.getInt("totalElements");
                    showCountToast();
                }

                // A non-empty page swaps the shimmer placeholder and the empty label for the list
                // before any item is parsed.
                if (array.length() > 0) {
                    resultsList.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.p();
                    emptyLabel.setVisibility(View.GONE);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject ob = array.getJSONObject(i);
                        SearchResult result = new SearchResult();

                        // Pre-increment makes the first id 1, and because the counter is a field
                        // the ids keep climbing across pages: a second page of 20 after a first
                        // page of 20 starts at 21.
                        result.setId(++resultIdCounter);

                        // Missing text fields fall back to "-", "*" or "" depending on the field,
                        // so these placeholders rather than null are stored on the result.
                        if (ob.has("id")) {
                            result.setPktMasterId(ob.getString("id"));
                        } else {
                            result.setPktMasterId("-");
                        }

                        if (ob.has("pId")) {
                            result.setSearchId(ob.getString("pId"));
                        } else {
                            result.setSearchId("-");
                        }

                        // The server sends only a file name; prefixing ApiUrls.shapeImageUrl turns
                        // it into a full URL, while a missing name gives an empty string rather
                        // than the bare prefix.
                        if (ob.has("shapeImage")) {
                            result.setShapeImageUrl(ApiUrls.shapeImageUrl  + ob.getString("shapeImage"));
                        } else {
                            result.setShapeImageUrl("");
                        }

                        if (ob.has("codeOfShape")) {
                            result.setStoneName(ob.getString("codeOfShape"));
                        } else {
                            result.setStoneName("");
                        }

                        if (ob.has("stoneId")) {
                            result.setStock(ob.getString("stoneId"));
                        } else {
                            result.setStock("-");
                        }

                        if (ob.has("serialNo")) {
                            result.setSerialNo(ob.getString("serialNo"));
                        } else {
                            result.setSerialNo("-");
                        }

                        // mapOfOtherDetails is read twice, here for the discount and the colour
                        // flag and again further down for the bid terms; when it is absent,
                        // neither userDiscount nor the isflourColor flag is set on the result.
                        if (ob.has("mapOfOtherDetails") && !ob.isNull("mapOfOtherDetails")) {
                            JSONObject mapOtherDetail = ob.getJSONObject("mapOfOtherDetails");

                            if (mapOtherDetail.has("offerObj") && !mapOtherDetail.isNull("offerObj")) {

                                JSONObject offerObject = mapOtherDetail.getJSONObject("offerObj");

                                if (offerObject.has("userDiscount") && !offerObject.isNull("userDiscount")) {
                                    double userDiscountObj = offerObject.getDouble("userDiscount");

                                    result.setUserDiscount(userDiscountObj);
                                }
                            }
                            // With mapOfOtherDetails present, a missing or null isflourColor
                            // defaults to true, the same value an explicit true gives.
                            if (mapOtherDetail.has("isflourColor") && !mapOtherDetail.isNull("isflourColor")) {

                                boolean flourColor =  mapOtherDetail.getBoolean("isflourColor");

                                if (flourColor) {
                                    result.setIsflourColor(true);
                                } else {
                                    result.setIsflourColor(false);
                                }

                            }else{
                                result.setIsflourColor(true);
                            }
                        }

                        if (ob.has("codeOfColorForDisplay")) {
                            result.setColor(ob.getString("codeOfColorForDisplay"));
                        } else {
                            result.setColor("-");
                        }

                        if (ob.has("country")) {
                            result.setLocation(ob.getString("country"));
                        } else {
                            result.setLocation("-");
                        }

                        if (ob.has("flourColor")) {
                            result.setflourcolor(ob.getString("flourColor"));
                        } else {
                            result.setflourcolor("-");
                        }

                        if (ob.has("codeOfClarity")) {
                            result.setClarity(ob.getString("codeOfClarity"));
                        } else {
                            result.setClarity("*");
                        }

                        if (ob.has("codeOfCut")) {
                            result.setCut(ob.getString("codeOfCut"));
                        } else {
                            result.setCut("*");
                        }

                        if (ob.has("codeOfPolish")) {
                            result.setPolish(ob.getString("codeOfPolish"));
                        } else {
                            result.setPolish("");
                        }


                        if (ob.has("codeOfSymmentry")) {
                            result.setSymmetry(ob.getString("codeOfSymmentry"));
                        } else {
                            result.setSymmetry("");
                        }

                        // Only the presence of fColor matters; its value is never read, so any
                        // fColor key, even one holding false or null, marks the stone as fancy
                        // colour.
                        if (ob.has("fColor")) {
                            result.setFancyColor(true);
                        } else {
                            result.setFancyColor(false);
                        }



                        // The flag runs opposite to the text: an empty inscription, a null one or
                        // no key at all gives true, and any non-empty inscription gives false.
                        if (ob.has("inscription") && !ob.isNull("inscription")) {
                            if ((ob.getString("inscription")).isEmpty()) {
                                result.setInscription(true);
                            } else {
                                result.setInscription(false);
                            }

                        } else {
                            result.setInscription(true);
                        }

                        // These numeric keys are checked only with has, so a key present with a
                        // null value makes getDouble throw and abandons the whole page; absent
                        // keys store the string "0", or "0.0" for gRap.
                        if (ob.has("gRapAsRapRate")) {
                            double Rap = ob.getDouble("gRapAsRapRate");
                            String RapCal = priceFormat.format(Rap);
                            result.setRap(RapCal);

                        } else {
                            result.setRap("0");
                        }

                        if (ob.has("gRap") && !ob.isNull("gRap")) {
                            double g = ob.getDouble("gRap");
                            result.setgRap(priceFormat.format(g));
                        } else {
                            result.setgRap("0.0");
                        }

                        if (ob.has("rapRate")) {
                            double RapRate = ob.getDouble("rapRate");
                            String RapCal = priceFormat.format(RapRate);
                            result.setRapRate(RapCal);

                        } else {
                            result.setRapRate("0");
                        }

                        // disc is kept twice: as the raw double for arithmetic and as the
                        // two-decimal string for display, so -12.5 is stored as -12.5 and as
                        // "-12.50".
                        if (ob.has("disc") && !ob.isNull("disc")) {
                            double disc = ob.getDouble("disc");
                            result.setStoneDisc(disc);
                            String stoneDisc = priceFormat.format(disc);
                            result.setDisc(stoneDisc);

                        } else {
                            result.setStoneDisc(0.0);
                            result.setDisc("0");
                        }

                        if (ob.has("totalPrice")) {
                            double Total = ob.getDouble("totalPrice");
                            String totalCal = priceFormat.format(Total);
                            result.setTotal(totalCal);

                        } else {
                            result.setTotal("0");
                        }

                        // perCaratePrice goes through caratFormat, so 4850.0 shows as "4850"
                        // without decimals, unlike the price fields above.
                        if (ob.has("perCaratePrice")) {
                            double carat = ob.getDouble("perCaratePrice");
                            String caratCal = caratFormat.format(carat);
                            result.setCarat(caratCal);
                        } else {
                            result.setCarat("0");
                        }

                        // Carat weight goes through priceFormat, so 1.5 becomes "1.50".
                        if (ob.has("carat")) {
                            double Weight = ob.getDouble("carat");
                            String weightCal = priceFormat.format(Weight);
                            result.setWeight(weightCal);

                        } else {
                            result.setWeight("0");
                        }

                        if (ob.has("Shape")) {
                            result.setShapeName(ob.getString("Shape"));
                        } else {
                            result.setShapeName("-");
                        }

                        if (ob.has("isAvailableInOfferedDiscount") && !ob.isNull("isAvailableInOfferedDiscount")) {
                            boolean isOfferDiscount = ob.getBoolean("isAvailableInOfferedDiscount");

                        }

                        if (ob.has("isAvailableInAddToCart") && !ob.isNull("isAvailableInAddToCart")) {
                            result.setAvailableInAddToCart(ob.getBoolean("isAvailableInAddToCart"));
                        }
                        if (ob.has("isAvailableInWishList") && !ob.isNull("isAvailableInWishList")) {
                            result.setAvailableInWishList(ob.getBoolean("isAvailableInWishList"));
                        }
                        if (ob.has("isInLab") && !ob.isNull("isInLab")) {
                            result.setInLab(ob.getBoolean("isInLab"));
                        }



                        if (ob.has("saveVideoUrl") && !ob.isNull("saveVideoUrl")) {
                            result.setStoneVideo(ob.getString("saveVideoUrl"));
                        } else {
                            result.setStoneVideo("");
                        }

                        if (ob.has("alternateMp4Url") && !ob.isNull("alternateMp4Url")) {
                            result.setAlternateMp4Url(ob.getString("alternateMp4Url"));
                        } else {
                            result.setAlternateMp4Url("");
                        }

                        if (ob.has("imageUrl") && !ob.isNull("imageUrl")) {
                            result.setImageUrl(ob.getString("imageUrl"));
                        } else {
                            result.setImageUrl("");
                        }

                        if (ob.has("certificateUrl") && !ob.isNull("certificateUrl")) {
                            result.setCertificateUrl(ob.getString("certificateUrl"));
                        } else {
                            result.setCertificateUrl("");
                        }

                        // isEbid, isAvailableInAddToCart and similar flags are set only when
                        // present and non-null; otherwise the SearchResult keeps whatever default
                        // it starts with.
                        if (ob.has("isEbid") && !ob.isNull("isEbid")) {
                             boolean  activeBid = ob.getBoolean("isEbid");
                              result.setEbidActive(activeBid);
                        }


                        // ── Twin ──────────────────────────────────────────────────
                        if (ob.has("twinNo") && !ob.isNull("twinNo")) {
                            // A value that getInt cannot convert throws and ends the page;
                            // otherwise any non-null twinNo counts as a twin.
                            ob.getInt("twinNo");
                            result.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinLabel.setVisibility(View.VISIBLE);
                        } else {
                            result.setTwin(false);
                        }

                        // ── New Arrival ───────────────────────────────────────────
                        if (ob.has("isNewArrival") && !ob.isNull("isNewArrival")) {
                            // Badge views are only switched on inside this loop and nothing in
                            // this handler hides them again, so one new arrival on any page keeps
                            // its label visible while later pages load.
                            if (ob.getBoolean("isNewArrival")) {
                                hasNewArrival = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                newArrivalLabel.setVisibility(View.VISIBLE);
                                result.setNewArrival(true);

                            } else {
                                result.setNewArrival(false);
                            }
                        }

                        // ── Revised ───────────────────────────────────────────────
                        if (ob.has("isRevised") && !ob.isNull("isRevised")) {
                            if (ob.getBoolean("isRevised")) {
                                hasRevised = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedLabel.setVisibility(View.VISIBLE);
                                result.setRevised(true);
                            } else {
                                result.setRevised(false);
                            }
                        }

                        // An item in viewing shows the badge area but hides colorText; a false
                        // value changes no view but is still stored on the result.
                        if (ob.has("isInViewing") && !ob.isNull("isInViewing")) {
                            boolean  inViewing = ob.getBoolean("isInViewing");
                            if (inViewing) {
                                hasInViewing = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                colorText.setVisibility(View.GONE);


                            }
                            result.setisInViewing(inViewing);

                        }

                        // Absent or null booleans here default to false explicitly, unlike the
                        // flags above, which are left unset.
                        boolean isPhygitalActive = ob.has("isPhygitalActive") && !ob.isNull("isPhygitalActive")
                                ? ob.getBoolean("isPhygitalActive")
                                : false;
                        result.setPhygitalActive(isPhygitalActive);


                        if (ob.has("lab") && !ob.isNull("lab")) {
                            result.setLab(ob.getString("lab"));
                        } else {
                            result.setLab("-");
                        }

                        if (ob.has("certNo") && !ob.isNull("certNo")) {
                            result.setReport(ob.getString("certNo"));
                        } else {
                            result.setReport("-");
                        }

                        if (ob.has("codeOfFluorescence")) {
                            result.setFlorescence(ob.getString("codeOfFluorescence"));
                        } else {
                            result.setFlorescence("*");
                        }
                        // ── Measurements ─────────────────────────────────────────
                        {
                            // Each dimension is formatted with measureFormat or left empty, then
                            // joined as length-width*height: 6.5, 6.48 and 4.0 give "6.5-6.48*4",
                            // and no dimensions at all give "-*".
                            String l = ob.has("length") && !ob.isNull("length") ? measureFormat.format(ob.getDouble("length")) : "";
                            String w = ob.has("width") && !ob.isNull("width") ? measureFormat.format(ob.getDouble("width")) : "";
                            String h = ob.has("height") && !ob.isNull("height") ? measureFormat.format(ob.getDouble("height")) : "";
                            result.setMeasurement(l + "-" + w + "*" + h);
                        }

                       // A table of 57.0 is stored as "57" and 57.25 as "57.25"; an absent or null
                       // value stores an empty string.
                       if (ob.has("tablePercentage") && !ob.isNull("tablePercentage")) {
                            double tablePercent = ob.getDouble("tablePercentage");
                            String table = measureFormat.format(tablePercent);
                            result.setTablePercentage(String.valueOf(table));
                        } else {
                            result.setTablePercentage("");
                        }

                        if (ob.has("totDepth") && !ob.isNull("totDepth")) {
                            double depth = ob.getDouble("totDepth");
                            String totDepth = measureFormat.format(depth);
                            result.setTotDepth(totDepth);
                        } else {
                            result.setTotDepth("");
                        }

                        if (ob.has("ratio") && !ob.isNull("ratio")) {
                            double ratioObj = ob.getDouble("ratio");
                            String ratio = measureFormat.format(ratioObj);
                            result.setRatio(ratio);
                        } else {
                            result.setRatio("");
                        }


                        boolean wishList = ob.has("isInWishlist") && !ob.isNull("isInWishlist")
                                ? ob.getBoolean("isInWishlist")
                                : false;
                        result.setInWishlist(wishList);

                        boolean isOffer  = ob.has("isInOffer") && !ob.isNull("isInOffer")
                                ? ob.getBoolean("isInOffer")
                                : false;
                        result.setInOffer(isOffer);


                        boolean viewRequest  = ob.has("hasViewRequest") && !ob.isNull("hasViewRequest")
                                ? ob.getBoolean("hasViewRequest")
                                : false;
                        result.setHasViewRequest(viewRequest);

                        // offerDisc defaults to 0.0 when missing, so the result always carries a
                        // number.
                        if (ob.has("offerDisc") && !ob.isNull("offerDisc")) {
                            result.setBidOfferDisc(ob.getDouble("offerDisc"));
                        } else {
                            result.setBidOfferDisc(0.0);
                        }

                        if (ob.has("hasViewRequest") && !ob.isNull("hasViewRequest")) {
                            result.setHasViewRequest(ob.getBoolean("hasViewRequest"));
                        }

                        // Bid terms come from the same mapOfOtherDetails object as the offer data;
                        // getString also accepts a numeric bidTermsDays and stores it as text.
                        if (ob.has("mapOfOtherDetails") && !ob.isNull("mapOfOtherDetails")) {
                            JSONObject mapOtherDetail = ob.getJSONObject("mapOfOtherDetails");

                            if (mapOtherDetail.has("bidTermsDays") && !mapOtherDetail.isNull("bidTermsDays")) {
                                String bidTermsDay = mapOtherDetail.getString("bidTermsDays");
                                result.setBidTermsDay(bidTermsDay);
                            }

                            if (mapOtherDetail.has("bidTerms") && !mapOtherDetail.isNull("bidTerms")) {
                                String bidTermsDay = mapOtherDetail.getString("bidTerms");
                                result.setBidTerms(bidTermsDay);
                            }
                        }

                        // Only items with a non-null bidId enter bidResults, but every item, with
                        // or without one, is still added to the two lists below.
                        if (ob.has("bidId") && !ob.isNull("bidId")){
                            result.setBidId(ob.getString("bidId"));

                            bidResults.add(result);

                        }


                        searchResults.add(result);
                        allResults.add(result);

                    }
                    // bidAdapter doubles as the first-page marker: null means nothing has been
                    // shown yet, so the adapter and scroll listener are built once and later pages
                    // reuse them.
                    if (bidAdapter != null) {
                        // The static pendingRefresh flag is raised before notifyDataSetChanged so
                        // it is already set when the adapter rebinds its rows.
                        EBidAdapter.pendingRefresh = true;

                        bidAdapter.notifyDataSetChanged();
                        DialogHelper.dismissProgressDialog();

                    } else {
                        layoutManager=new LinearLayoutManager(context);
                        resultsList.setLayoutManager(layoutManager);

                          // The adapter receives searchResults itself, the same list that later
                          // pages keep appending to.
                          bidAdapter = new EBidAdapter(context,true);
                            bidAdapter.setData(searchResults);
                            resultsList.setAdapter(bidAdapter);

                        // onHide and onShow do nothing; only onLoadMore has an effect, asking for
                        // the next page each time the listener reports that more is needed.
                        resultsList.l(new PaginationListener() {
                            @Override
                            public void onHide() {
                            }

                            @Override
                            public void onShow() {
                            }

                            @Override
                            public void onLoadMore() {
                                loadNextPage();
                            }
                        });

                        resultsList.setVisibility(View.VISIBLE);
                        DialogHelper.dismissProgressDialog();
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.p();

                    }

                } else {
                    // An empty page still dismisses the progress dialog; if earlier pages already
                    // filled the list, the list stays on screen and the empty label is not shown.
                    DialogHelper.dismissProgressDialog();
                    if (searchResults.size() > 0 || searchType == null)
                        return;
                    resultsList.setVisibility(View.GONE);
                    emptyLabel.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.p();
                }

            } else {
                // For a non-200 status the server's message is toasted, and the lists, counters
                // and views are left untouched.
                DialogHelper.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Items parsed before the failing one stay in the lists, but the adapter is not
            // notified of them in this call.
            DialogHelper.dismissProgressDialog();
            e.printStackTrace();
            Toast.makeText(x(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
