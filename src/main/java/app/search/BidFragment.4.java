/*
 * Turns one page of a JSON search response into SearchResult rows and shows them in a
 * RecyclerView. Each row is appended to lists that persist across pages, and any badge flag it
 * carries turns on the matching label. On the first page, either a StoneDetailAdapter or an
 * EBidAdapter is built, depending on searchType, together with a pagination listener whose
 * onLoadMore calls loadNextPage. Later pages reuse that adapter, and the refresh broadcast calls
 * resetList. A status other than 200, an empty page or a JSONException ends with the progress
 * dialog dismissed, and the first two also show the empty label.
 */
package app.search;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.adapter.EBidAdapter;
import app.adapter.StoneDetailAdapter;
import app.config.ApiUrls;
import app.util.PaginationListener;
import enums.BidType;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {
    //region Fields
    private Context context;
    /**
     * Decides which adapter is built and whether hold and eBid flags are parsed. It is
     * dereferenced once per parsed row, so it must be non-null before any response is parsed.
     */
    BidType searchType;
    RecyclerView resultsList;
    StoneDetailAdapter adapter;
    EBidAdapter bidAdapter;
    MenuItem searchMenuItem;
    TextView colorText;
    TextView newArrivalLabel, revisedLabel, holdLabel, ebidLabel, twinLabel;
    TextView emptyLabel;
    RelativeLayout badgeLayout;
    ShimmerFrameLayout shimmerLayout;
    LinearLayoutManager layoutManager;

    List<DiscRange> discRanges = new ArrayList<>();
    /**
     * Gets one entry per parsed row on every page. Whichever adapter is created receives this list
     * through setItems.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    /**
     * Holds only the rows whose JSON carried a non-null bidId. Each one is the same SearchResult
     * object that is also added to searchResults and allResults.
     */
    List<SearchResult> bidResults = new ArrayList<>();
    List<SearchResult> allResults = new ArrayList<>();

    /**
     * totalCount and totalElements both take the server's totalElements. resultIdCounter is
     * pre-incremented once per row, so with two pages of ten rows the ids run from 1 to 20.
     */
    int totalCount = 0, resultCount = 0, resultIdCounter = 0, lastStatus = 0, totalElements = 0;
    /**
     * Parsing only ever sets these to true, so a flag raised by one row stays raised while later
     * pages are parsed.
     */
    boolean hasTwin = false, hasHold = false, hasNewArrival = false, hasRevised = false,
            hasInViewing = false, hasEbid = false;
    /**
     * "#.##" drops trailing zeros and keeps at most two decimals, so 6.5 gives "6.5" and 6.456
     * gives "6.46".
     */
    DecimalFormat measureFormat = new DecimalFormat("#.##");
    /**
     * "0.00" always prints two decimals: a price of 1250 gives "1250.00" and a carat weight of 1.5
     * gives "1.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Uses the same pattern as measureFormat and is applied only to the per-carat price, so 4500.0
     * gives "4500".
     */
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    /**
     * Public so it can be registered from outside this class. It ignores the intent's content and
     * calls resetList on every broadcast it receives.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetList();
        }
    };
    private List<String> stringList = new ArrayList<>();
    //endregion

    // ========================== JSON Response Handling ==========================
    private void parseSearchResponse(String response) {
        // Every JSON access in the parse is inside this single try block, so one missing required
        // key or wrongly typed value ends the whole page at the catch below.
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            jsonObject.getString("message");

            // Only status 200 counts as success. Any other status hides the list and shows the
            // empty label without reading data.
            if (status == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray content = data.getJSONArray("content");

                // When the content array is empty, the else branch below runs: it hides the list
                // and shows the empty label, and this happens on a later page too.
                if (content.length() > 0) {
                    emptyLabel.setVisibility(View.GONE);
                    resultsList.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.p();

                    if (content.length() > 0) {
                        // Both counters are overwritten from the server's totalElements on every
                        // non-empty page before showCountToast runs, so they follow the most
                        // recent response.
                        totalCount = data.getInt("totalElements");
                        totalElements = data.getInt("totalElements");
                        showCountToast();
                    }

                    for (int i = 0; i < content.length(); i++) {
                        JSONObject current = content.getJSONObject(i);
                        SearchResult result = new SearchResult();

                        // The id comes from a fragment-wide counter, not from the JSON.
                        result.setId(++resultIdCounter);

                        // These fields test only has(), unlike the later ones that also test
                        // isNull. A missing key falls back to "-" for ids, stock, serial, color
                        // and location.
                        if (current.has("id")) {
                            result.setPktMasterId(current.getString("id"));
                        } else {
                            result.setPktMasterId("-");
                        }

                        if (current.has("pId")) {
                            result.setSearchId(current.getString("pId"));
                        } else {
                            result.setSearchId("-");
                        }

                        if (current.has("shapeImage")) {
                            // The server sends only a file name, and the shape image base URL from
                            // ApiUrls is put in front of it.
                            result.setShapeImageUrl(ApiUrls.shapeImageUrl + current.getString("shapeImage"));
                        } else {
                            result.setShapeImageUrl("");
                        }

                        if (current.has("codeOfShape")) {
                            result.setStoneName(current.getString("codeOfShape"));
                        } else {
                            result.setStoneName("");
                        }

                        if (current.has("stoneId")) {
                            result.setStock(current.getString("stoneId"));
                        } else {
                            result.setStock("-");
                        }

                        if (current.has("serialNo")) {
                            result.setSerialNo(current.getString("serialNo"));
                        } else {
                            result.setSerialNo("-");
                        }

                        // When offerObj is present, userDiscount and userPerCaratePrice each
                        // default to 0.0 if missing or null. isflourColor is then set again below
                        // whether or not offerObj exists, so its final value depends only on
                        // otherDetails.isflourColor, defaulting to true. If mapOfOtherDetails is
                        // absent, isflourColor is not set here at all.
                        if (current.has("mapOfOtherDetails") && !current.isNull("mapOfOtherDetails")) {
                            JSONObject otherDetails = current.getJSONObject("mapOfOtherDetails");
                            if (otherDetails.has("offerObj") && !otherDetails.isNull("offerObj")) {
                                JSONObject offerObj = otherDetails.getJSONObject("offerObj");
                                result.setUserDiscount(offerObj.has("userDiscount") && !offerObj.isNull("userDiscount") ? offerObj.getDouble("userDiscount") : 0.0);
                                result.setUserPerCaratePrice(
                                        offerObj.has("userPerCaratePrice") && !offerObj.isNull("userPerCaratePrice")
                                                ? offerObj.getDouble("userPerCaratePrice")
                                                : 0.0
                                );
                                if (otherDetails.has("isflourColor") && !otherDetails.isNull("isflourColor")) {
                                    if (otherDetails.getBoolean("isflourColor")) {
                                        result.setIsflourColor(true);
                                    } else {
                                        result.setIsflourColor(false);
                                    }
                                } else {
                                    result.setIsflourColor(true);
                                }
                            }
                            if (otherDetails.has("isflourColor") && !otherDetails.isNull("isflourColor")) {
                                if (otherDetails.getBoolean("isflourColor")) {
                                    result.setIsflourColor(true);
                                } else {
                                    result.setIsflourColor(false);
                                }
                            } else {
                                result.setIsflourColor(true);
                            }
                        }

                        if (current.has("codeOfColorForDisplay")) {
                            result.setColor(current.getString("codeOfColorForDisplay"));
                        } else {
                            result.setColor("-");
                        }

                        if (current.has("country")) {
                            result.setLocation(current.getString("country"));
                        } else {
                            result.setLocation("-");
                        }

                        // This is the text of the flourColor field, stored apart from the
                        // isflourColor flag that was parsed above.
                        if (current.has("flourColor")) {
                            result.setflourcolor(current.getString("flourColor"));
                        } else {
                            result.setflourcolor("-");
                        }

                        // Clarity, cut and fluorescence fall back to "*", while polish and
                        // symmetry fall back to an empty string.
                        if (current.has("codeOfClarity")) {
                            result.setClarity(current.getString("codeOfClarity"));
                        } else {
                            result.setClarity("*");
                        }

                        if (current.has("codeOfCut")) {
                            result.setCut(current.getString("codeOfCut"));
                        } else {
                            result.setCut("*");
                        }

                        if (current.has("codeOfPolish")) {
                            result.setPolish(current.getString("codeOfPolish"));
                        } else {
                            result.setPolish("");
                        }

                        if (current.has("codeOfSymmentry")) {
                            result.setSymmetry(current.getString("codeOfSymmentry"));
                        } else {
                            result.setSymmetry("");
                        }

                        // Only the presence of fColor is tested, never its value, so even a JSON
                        // null value marks the row as fancy color.
                        if (current.has("fColor")) {
                            result.setFancyColor(true);
                        } else {
                            result.setFancyColor(false);
                        }

                        // An empty inscription string, or a missing or null key, sets the flag to
                        // true, and any non-empty text sets it to false. For example, "" gives
                        // true and "ABC123" gives false.
                        if (current.has("inscription") && !current.isNull("inscription")) {
                            String inscription = current.getString("inscription");
                            if (inscription.isEmpty()) {
                                result.setInscription(true);
                            } else {
                                result.setInscription(false);
                            }
                        } else {
                            result.setInscription(true);
                        }

                        // gRapAsRapRate feeds setRap and gRap feeds setgRap. Their missing-value
                        // strings differ: "0" for the first and "0.0" for the second.
                        if (current.has("gRapAsRapRate")) {
                            double rap = current.getDouble("gRapAsRapRate");
                            result.setRap(priceFormat.format(rap));
                        } else {
                            result.setRap("0");
                        }
                        if (current.has("gRap") && !current.isNull("gRap")) {
                            double gRap = current.getDouble("gRap");
                            result.setgRap(priceFormat.format(gRap));
                        } else {
                            result.setgRap("0.0");
                        }

                        if (current.has("rapRate")) {
                            double rapRate = current.getDouble("rapRate");
                            result.setRapRate(priceFormat.format(rapRate));
                        } else {
                            result.setRapRate("0");
                        }

                        if (current.has("disc") && !current.isNull("disc")) {
                            double disc = current.getDouble("disc");
                            result.setDisc(priceFormat.format(disc));
                        } else {
                            result.setDisc("0");
                        }

                        if (current.has("totalPrice")) {
                            double totalPrice = current.getDouble("totalPrice");
                            result.setTotal(priceFormat.format(totalPrice));
                        } else {
                            result.setTotal("0");
                        }

                        // The per-carat price goes through setCarat, while the stone's carat
                        // weight goes through setWeight below. The two use different formats, so
                        // 4500.0 gives "4500" and 1.5 gives "1.50".
                        if (current.has("perCaratePrice")) {
                            double perCarat = current.getDouble("perCaratePrice");
                            result.setCarat(caratFormat.format(perCarat));
                        } else {
                            result.setCarat("0");
                        }

                        if (current.has("carat")) {
                            double carat = current.getDouble("carat");
                            result.setWeight(priceFormat.format(carat));
                        } else {
                            result.setWeight("0");
                        }

                        if (current.has("Shape")) {
                            result.setShapeName(current.getString("Shape"));
                        } else {
                            result.setShapeName("-");
                        }

                        // When isInLab is absent or null, the row keeps whatever SearchResult
                        // starts with.
                        if (current.has("isInLab") && !current.isNull("isInLab")) {
                            result.setInLab(current.getBoolean("isInLab"));
                        }

                        if (current.has("saveVideoUrl") && !current.isNull("saveVideoUrl")) {
                            result.setStoneVideo(current.getString("saveVideoUrl"));
                        } else {
                            result.setStoneVideo("");
                        }

                        if (current.has("alternateMp4Url") && !current.isNull("alternateMp4Url")) {
                            result.setAlternateMp4Url(current.getString("alternateMp4Url"));
                        } else {
                            result.setAlternateMp4Url("");
                        }

                        if (current.has("imageUrl") && !current.isNull("imageUrl")) {
                            result.setImageUrl(current.getString("imageUrl"));
                        } else {
                            result.setImageUrl("");
                        }

                        if (current.has("certificateUrl") && !current.isNull("certificateUrl")) {
                            result.setCertificateUrl(current.getString("certificateUrl"));
                        } else {
                            result.setCertificateUrl("");
                        }

                        if (current.has("twinNo") && !current.isNull("twinNo")) {
                            // The twinNo value is read only as an int, and a non-numeric value
                            // throws and aborts the page. After that, only the key's presence
                            // matters.
                            current.getInt("twinNo");
                            result.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinLabel.setVisibility(View.VISIBLE);
                        } else {
                            result.setTwin(false);
                        }
                        // This check always runs after the twinNo check and calls setTwin again:
                        // true only for a positive twinNoSoftware, false otherwise. hasTwin and
                        // the twin label stay visible once either check has raised them.
                        if (current.has("twinNoSoftware") && !current.isNull("twinNoSoftware")) {

                            Integer twinnoSoftware = current.getInt("twinNoSoftware");
                            if (twinnoSoftware.intValue() > 0) {
                                result.setTwin(true);
                                hasTwin = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                twinLabel.setVisibility(View.VISIBLE);
                            } else {
                                result.setTwin(false);
                            }



                        } else {
                            result.setTwin(false);
                        }
                        // The badge layout and label are only ever made visible here, never
                        // hidden. When the key is absent, the row's newArrival value is left
                        // untouched.
                        if (current.has("isNewArrival") && !current.isNull("isNewArrival")) {
                            if (current.getBoolean("isNewArrival")) {
                                hasNewArrival = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                newArrivalLabel.setVisibility(View.VISIBLE);
                                result.setNewArrival(true);
                            } else {
                                result.setNewArrival(false);
                            }
                        }

                        if (current.has("isRevised") && !current.isNull("isRevised")) {
                            if (current.getBoolean("isRevised")) {
                                hasRevised = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedLabel.setVisibility(View.VISIBLE);
                                result.setRevised(true);
                            } else {
                                result.setRevised(false);
                            }
                        }

                        // Unlike the other flags, a row that is in viewing hides colorText instead
                        // of showing a label.
                        if (current.has("isInViewing") && !current.isNull("isInViewing")) {
                            boolean inViewing = current.getBoolean("isInViewing");
                            if (inViewing) {
                                hasInViewing = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                colorText.setVisibility(View.GONE);
                            }
                            result.setisInViewing(inViewing);
                        }

                        // Hold and eBid flags are read only outside eBid mode. BidType.valueOf
                        // throws IllegalArgumentException if no constant has that exact name, and
                        // it is evaluated once per row.
                        if (!searchType.equals(BidType.valueOf("eBid"))) {
                            if (current.has("isHold") && !current.isNull("isHold")) {
                                boolean isHold = current.getBoolean("isHold");
                                if (isHold) {
                                    hasHold = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    holdLabel.setVisibility(View.VISIBLE);
                                }
                                result.setHold(isHold);
                            }

                            if (current.has("isEbid") && !current.isNull("isEbid")) {
                                boolean isEbid = current.getBoolean("isEbid");
                                if (isEbid) {
                                    hasEbid = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    ebidLabel.setVisibility(View.VISIBLE);
                                }
                                result.setEbidActive(isEbid);
                            }
                        }

                        // A phygital flag that is missing or null becomes false.
                        result.setPhygitalActive(current.has("isPhygitalActive") && !current.isNull("isPhygitalActive") ? current.getBoolean("isPhygitalActive") : false);

                        if (current.has("lab") && !current.isNull("lab")) {
                            result.setLab(current.getString("lab"));
                        } else {
                            result.setLab("-");
                        }

                        if (current.has("certNo") && !current.isNull("certNo")) {
                            result.setReport(current.getString("certNo"));
                        } else {
                            result.setReport("-");
                        }

                        if (current.has("codeOfFluorescence")) {
                            result.setFlorescence(current.getString("codeOfFluorescence"));
                        } else {
                            result.setFlorescence("*");
                        }

                        // Each missing or null dimension becomes an empty string, so the
                        // separators below are still written.
                        String length = (current.has("length") && !current.isNull("length"))
                                ? measureFormat.format(current.getDouble("length"))
                                : "";
                        String width = (current.has("width") && !current.isNull("width"))
                                ? measureFormat.format(current.getDouble("width"))
                                : "";
                        String height = (current.has("height") && !current.isNull("height"))
                                ? measureFormat.format(current.getDouble("height"))
                                : "";

                        // The format is length-width*height. For example, 6.512, 6.48 and 4.01
                        // give "6.51-6.48*4.01", and with all three missing the result is "-*".
                        result.setMeasurement(length + "-" + width + "*" + height);

                        // Table percentage, total depth and ratio use measureFormat and become an
                        // empty string when missing or null.
                        if (current.has("tablePercentage") && !current.isNull("tablePercentage")) {
                            double tablePerc = current.getDouble("tablePercentage");
                            result.setTablePercentage(measureFormat.format(tablePerc));
                        } else {
                            result.setTablePercentage("");
                        }

                        if (current.has("totDepth") && !current.isNull("totDepth")) {
                            double depth = current.getDouble("totDepth");
                            result.setTotDepth(measureFormat.format(depth));
                        } else {
                            result.setTotDepth("");
                        }

                        if (current.has("ratio") && !current.isNull("ratio")) {
                            double ratio = current.getDouble("ratio");
                            result.setRatio(measureFormat.format(ratio));
                        } else {
                            result.setRatio("");
                        }

                        // Wishlist and offer flags default to false, and offerDisc defaults to
                        // 0.0.
                        result.setInWishlist(current.has("isInWishlist") && !current.isNull("isInWishlist") ? current.getBoolean("isInWishlist") : false);
                        result.setInOffer(current.has("isInOffer") && !current.isNull("isInOffer") ? current.getBoolean("isInOffer") : false);
                        result.setBidOfferDisc(current.has("offerDisc") && !current.isNull("offerDisc") ? current.getDouble("offerDisc") : 0.0);
                        // When hasViewRequest is absent or null, the row keeps whatever
                        // SearchResult starts with.
                        if (current.has("hasViewRequest") && !current.isNull("hasViewRequest")) {
                            result.setHasViewRequest(current.getBoolean("hasViewRequest"));
                        }
                        // mapOfOtherDetails is read a second time here for the bid terms. A
                        // missing term leaves the field unset rather than giving it a placeholder.
                        if (current.has("mapOfOtherDetails") && !current.isNull("mapOfOtherDetails")) {
                            JSONObject otherDetails = current.getJSONObject("mapOfOtherDetails");
                            if (otherDetails.has("bidTermsDays") && !otherDetails.isNull("bidTermsDays")) {
                                result.setBidTermsDay(otherDetails.getString("bidTermsDays"));
                            }
                            if (otherDetails.has("bidTerms") && !otherDetails.isNull("bidTerms")) {
                                result.setBidTerms(otherDetails.getString("bidTerms"));
                            }
                        }

                        // Only rows that carry a bidId also go into bidResults.
                        if (current.has("bidId") && !current.isNull("bidId")) {
                            String bidId = current.getString("bidId");
                            result.setBidId(bidId);
                            bidResults.add(result);
                        }

                        // Every parsed row, bid or not, is appended to both lists, so they grow
                        // page after page.
                        searchResults.add(result);
                        allResults.add(result);
                    }

                    // Outside eBid mode, the stone adapter is built only on the first page. Later
                    // pages reuse it, so the layout manager and pagination listener are attached
                    // just once.
                    if (!searchType.equals(BidType.valueOf("eBid"))) {
                        if (adapter != null) {
                            adapter.m();
                        } else {
                            layoutManager = new LinearLayoutManager(context);
                            resultsList.setLayoutManager(layoutManager);
                            // The item count passed here is the size of searchResults at the
                            // moment the adapter is created.
                            adapter = new StoneDetailAdapter(context, searchType, searchResults.size());
                            adapter.C(true);
                            adapter.setItems(searchResults);
                            resultsList.setAdapter(adapter);
                            // Scrolling to the end triggers loadNextPage, whose response comes
                            // back through this method. The hide and show callbacks do nothing.
                            resultsList.l(new PaginationListener() {
                                @Override
                                public void onLoadMore() {
                                    loadNextPage();
                                }

                                @Override
                                public void onHide() {
                                }

                                @Override
                                public void onShow() {
                                }
                            });
                        }
                        // In this branch the list is shown again and the shimmer hidden on every
                        // page, not just the first.
                        resultsList.setVisibility(View.VISIBLE);
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.p();
                    } else {
                        if (bidAdapter != null) {
                            // pendingRefresh is a static field on EBidAdapter, so setting it here
                            // affects every instance of that adapter.
                            EBidAdapter.pendingRefresh = true;
                            bidAdapter.m();
                        } else {
                            layoutManager = new LinearLayoutManager(context);
                            resultsList.setLayoutManager(layoutManager);
                            // The eBid adapter also gets searchResults, the list of all rows, and
                            // not bidResults.
                            bidAdapter = new EBidAdapter(context, true);
                            bidAdapter.setItems(searchResults);
                            resultsList.setAdapter(bidAdapter);
                            resultsList.l(new PaginationListener() {
                                @Override
                                public void onLoadMore() {
                                    loadNextPage();
                                }

                                @Override
                                public void onHide() {
                                }

                                @Override
                                public void onShow() {
                                }
                            });
                            // In the eBid branch, visibility is set again only when the adapter is
                            // first built. Later pages rely on the calls made when the content was
                            // found to be non-empty.
                            resultsList.setVisibility(View.VISIBLE);

                            shimmerLayout.setVisibility(View.GONE);
                            shimmerLayout.p();
                        }
                    }
                    // The progress dialog is dismissed on every path: success, empty page, non-200
                    // status and JSONException.
                    DialogHelper.dismissProgressDialog();
                } else {
                    DialogHelper.dismissProgressDialog();
                    emptyLabel.setVisibility(View.VISIBLE);
                    resultsList.setVisibility(View.GONE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.p();
                }
            } else {
                DialogHelper.dismissProgressDialog();
                emptyLabel.setVisibility(View.VISIBLE);
                resultsList.setVisibility(View.GONE);
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.p();
            }
        } catch (JSONException e) {
            // Rows appended before the exception stay in the lists, but no adapter is created or
            // touched for this page. The visibility already set above stays as it was.
            e.printStackTrace();
            DialogHelper.dismissProgressDialog();
        }
    }
}
