/*
 * Turns paged JSON stone-search responses into SearchResult rows, shows them in a RecyclerView
 * backed by StoneBidAdapter, and fills the bid summary and badge views. parseSearchResponse reads
 * the status, picks the content array (nested one level deeper for eBid), and maps each stone to a
 * SearchResult with a default for every missing key. Each row is appended to searchResults and
 * searchResults2, and also to bidResults when it carries a bidId. The first non-empty page builds
 * the adapter and a pagination listener whose onLoadMore calls loadNextPage; later pages go
 * through the existing adapter. Fields shared across pages (the lists, the id counter and the
 * badge flags) keep growing for the fragment's lifetime, and updateSummary reads them along with
 * the static toolbar icons.
 */
package app.search;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StoneBidAdapter;
import app.config.ApiUrls;
import app.util.PaginationListener;
import app.util.UiUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.BidType2;

/**
 * Fragment that shows bid search results and also serves as a view click listener and as
 * MainActivity's back-press handler.
 */
public class BidFragment2 extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {

    /**
     * Static toolbar icons shared by every instance; updateSummary dereferences several of them
     * without null checks, so they must be assigned before it runs.
     */
    static ImageView cartIcon, addIcon, filterIcon, viewRequestIcon, bidIcon, alertIcon, accountIcon, myBidIcon, backButtonIcon;
    /**
     * Static context used for toasts, the dialog builder, the layout manager and the adapter;
     * parseSearchResponse and updateSummary both need it set first.
     */
    private static Context appContext;
    public static boolean isBidMode = false;
    static MenuItem filterMenuItem;
    TextView emptyText, wvdLabel,wvdValue,remainingLabel,remainingValue ,payableLabel ,finalPayableText, discountPercentText ,amountText;

    static TextView   timerText ;

    /**
     * Replaced with the response's "path" value on every successful response; that key is
     * required, and a response without it falls into the JSONException catch.
     */
    String path = "";

    RecyclerView recyclerView;

    RelativeLayout badgeLayout;
    LinearLayout summaryLayout;

    ShimmerFrameLayout shimmerLayout;

    LinearLayoutManager layoutManager;
    TextView averageDiscountText, pricePerCaratText, totalDiscountText, totalWeightText, itemCountText, amountTotalText,
            arrivalText, businessText, actionText;
    /**
     * parseSearchResponse only ever sets these to true, so once any stone on any page has the
     * attribute the flag stays set; updateSummary reads them to show the matching badge labels.
     */
    boolean hasTwin = false, hasHold = false, hasNewArrival = false, hasSold = false;

    StoneBidAdapter stoneAdapter;


    /**
     * bidCount comes from totalElements, and only eBid responses carry it; when itemCount is 0,
     * updateSummary hides the summary block and resets its amounts to $0.
     */
    int bidCount = 0, itemCount = 0;
    /**
     * Pre-incremented per parsed stone, so the first row gets id 1 and numbering continues across
     * pages: with 20 stones per page, page one gets ids 1 to 20 and page two starts at 21.
     */
    int resultIdCounter = 0;

    /**
     * Totals shown by updateSummary; any of them that is NaN is printed as "0" (or "$0" / "0%")
     * rather than as NaN.
     */
    double grossWeight = 0.0, discountPercent = 0.0, goldWeight = 0.0, averageDiscount = 0.0, avgDiscount = 0.0, discountPercent2 = 0.0, cgstAmount = 0.0, averageDiscount2 = 0.0;
    /**
     * Every parsed row goes into both searchResults and searchResults2 as the same object;
     * bidResults receives only rows with a bidId, also as the same instances, so a change to a row
     * shows in every list that holds it.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> bidResults = new ArrayList<>();
    List<SearchResult> searchResults2 = new ArrayList<>();
    /**
     * "#.##" drops trailing zeros (2.50 prints as "2.5"), while "0.00" always keeps two decimals
     * (2.5 prints as "2.50"); both round to two places and use the default locale's decimal
     * separator.
     */
    DecimalFormat priceFormat = new DecimalFormat("#.##");
    DecimalFormat priceFormat2 = new DecimalFormat("0.00");
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    private List<String> bidTypeNames = new ArrayList<>();
    /**
     * Chooses the response shape parseSearchResponse expects; equals is called on it before any
     * null check, so it must be set before a response is parsed.
     */
    BidType2 bidType;

    /**
     * Only status 200 produces rows; any other status shows the server's message as a toast. A
     * missing required key or a value of the wrong type throws JSONException, which drops the
     * whole page and shows a "Json Error" toast.
     */
    private void parseSearchResponse(JSONObject response) {
        try {
            // Both status and message are read up front, so a response missing either goes
            // straight to the catch block.
            int status = response.getInt("status");
            String message = response.getString("message");

            if (status == 200) {
                JSONObject data = response.getJSONObject("data");

                path = response.getString("path");

                JSONArray contentArray;

                JSONObject obj = null;
                // eBid responses wrap the page as data.content.content, with paging data on the
                // middle object; every other type reads data.content directly and leaves obj null.
                if (bidType.equals(BidType2.valueOf("eBid"))) {

                    obj = data.getJSONObject("content");
                    contentArray = obj.getJSONArray("content");
                } else {
                    contentArray = data.getJSONArray("content");
                }

                // Because obj is null for non-eBid types, only eBid responses update bidCount and
                // refresh the tab title here.
                if (obj != null && obj.has("totalElements") && !obj.isNull("totalElements")) {
                    bidCount = obj.getInt("totalElements");
                    updateTabTitle();
                }

                // A non-empty page swaps the shimmer placeholder and the empty text for the list
                // before the rows are built.
                if (contentArray.length() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);

                    shimmerLayout.p();
                    emptyText.setVisibility(View.GONE);

                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject stone = contentArray.getJSONObject(i);
                        SearchResult searchResult = new SearchResult();

                        searchResult.setId(++resultIdCounter);
                        // Text fields fall back to a placeholder when their key is absent: "-" for
                        // ids and names, "*" for clarity, cut and fluorescence, and "" for polish,
                        // symmetry and URLs. These checks use has() only, so a key that is present
                        // but null gets no placeholder.
                        if (stone.has("id")) {
                            searchResult.setPktMasterId(stone.getString("id"));
                        } else {
                            searchResult.setPktMasterId("-");
                        }


                        if (stone.has("pId")) {
                            searchResult.setSearchId(stone.getString("pId"));
                        } else {
                            searchResult.setSearchId("-");
                        }

                        if (stone.has("shapeImage")) {
                            // The shape image URL is the ApiUrls.shapeImageUrl prefix followed by
                            // the stone's shapeImage value.
                            String shapeImageUrl = ApiUrls.shapeImageUrl + stone.getString("shapeImage");
                            searchResult.setShapeImageUrl(shapeImageUrl);
                        } else {
                            searchResult.setShapeImageUrl("");
                        }


                        if (stone.has("codeOfShape")) {
                            String stoneName = stone.getString("codeOfShape");
                            searchResult.setStoneName(stoneName);
                        } else {
                            searchResult.setStoneName("");
                        }

                        if (stone.has("stoneId")) {
                            searchResult.setStock(stone.getString("stoneId"));
                        } else {
                            searchResult.setStock("-");
                        }

                        if (stone.has("serialNo")) {
                            searchResult.setSerialNo(stone.getString("serialNo"));
                        } else {
                            searchResult.setSerialNo("-");
                        }

                        // If mapOfOtherDetails is missing or null, none of the three setters below
                        // run and the SearchResult keeps its own defaults. If the map exists,
                        // isflourColor and isAllowEditBid default to true when absent or null,
                        // while userDiscount is set only when offerObj holds it.
                        if (stone.has("mapOfOtherDetails") && !stone.isNull("mapOfOtherDetails")) {
                            JSONObject mapOfOtherDetails = stone.getJSONObject("mapOfOtherDetails");

                            if (mapOfOtherDetails.has("offerObj") && !mapOfOtherDetails.isNull("offerObj")) {
                                JSONObject offerObj = mapOfOtherDetails.getJSONObject("offerObj");

                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    double disc = offerObj.getDouble("userDiscount");
                                    searchResult.setUserDiscount(disc);
                                }
                            }
                            if (mapOfOtherDetails.has("isflourColor") && !mapOfOtherDetails.isNull("isflourColor")) {
                                if (mapOfOtherDetails.getBoolean("isflourColor")) {
                                    searchResult.setIsflourColor(true);
                                } else {
                                    searchResult.setIsflourColor(false);
                                }
                            } else {
                                searchResult.setIsflourColor(true);
                            }
                            if (mapOfOtherDetails.has("isAllowEditBid") && !mapOfOtherDetails.isNull("isAllowEditBid")) {
                                searchResult.setBideditallow(mapOfOtherDetails.getBoolean("isAllowEditBid"));
                            } else {
                                searchResult.setBideditallow(true);
                            }
                        }

                        if (stone.has("codeOfColorForDisplay")) {
                            searchResult.setColor(stone.getString("codeOfColorForDisplay"));
                        } else {
                            searchResult.setColor("-");
                        }

                        if (stone.has("country")) {
                            String location = stone.getString("country");
                            searchResult.setLocation(location);
                        } else {
                            searchResult.setLocation("-");
                        }

                        if (stone.has("codeOfClarity")) {
                            String clarity = stone.getString("codeOfClarity");
                            searchResult.setClarity(clarity);
                        } else {
                            searchResult.setClarity("*");
                        }

                        if (stone.has("codeOfCut")) {
                            String cut = stone.getString("codeOfCut");
                            searchResult.setCut(cut);
                        } else {
                            searchResult.setCut("*");
                        }

                        if (stone.has("codeOfPolish")) {
                            String polish = stone.getString("codeOfPolish");
                            searchResult.setPolish(polish);
                        } else {
                            searchResult.setPolish("");
                        }

                        if (stone.has("codeOfSymmentry")) {
                            String symmentry = stone.getString("codeOfSymmentry");
                            searchResult.setSymmetry(symmentry);
                        } else {
                            searchResult.setSymmetry("");
                        }

                        // Presence of the key alone decides this, so even an fColor of false or
                        // null marks the stone as fancy colour.
                        if (stone.has("fColor")) {
                            searchResult.setFancyColor(true);
                        } else {
                            searchResult.setFancyColor(false); // Set Fancy Color To False If Missing
                        }

                        // The flag is inverted against the text: it is true when the inscription
                        // is empty, missing or null, and false when any inscription text exists.
                        if (stone.has("inscription") && !stone.isNull("inscription")) {
                            String inscription = stone.getString("inscription");
                            if (inscription.isEmpty()) {
                                searchResult.setInscription(true); // Set True If Empty
                            } else {
                                searchResult.setInscription(false); // Set False If Not Empty
                            }
                        } else {
                            searchResult.setInscription(true); // Set True If Missing
                        }

                        // Numeric price fields are checked with has() alone; if the key holds JSON
                        // null, getDouble throws and the page falls into the catch block.
                        if (stone.has("gRapAsRapRate")) {
                            double rap = stone.getDouble("gRapAsRapRate");
                            searchResult.setRap(priceFormat2.format(rap) + "");
                        } else {
                            searchResult.setRap("0");
                        }
                        // When gRap is missing the stored text is "0.0", since a double is
                        // concatenated with "", unlike the "0" other price fields use.
                        if (stone.has("gRap") && !stone.isNull("gRap")) {
                            double gRap = stone.getDouble("gRap");
                            searchResult.setgRap(priceFormat2.format(gRap) + "");
                        } else {
                            // Fallback when "gRap" key is missing or null
                            double fallbackValue = 0.0;
                            searchResult.setgRap(fallbackValue + "");
                        }
                        if (stone.has("rapRate")) {
                            double rapPrice = stone.getDouble("rapRate");
                            String formattedRapPrice = priceFormat2.format(rapPrice);
                            searchResult.setRapRate(formattedRapPrice);
                        } else {
                            searchResult.setRapRate("0");
                        }
                        // The discount is kept both as a number and as text; -12.5 becomes the
                        // number -12.5 and the string "-12.50".
                        if (stone.has("disc") && !stone.isNull("disc")) {
                            double disc = stone.getDouble("disc");
                            searchResult.setStoneDisc(disc);
                            searchResult.setDisc(priceFormat2.format(disc));
                        } else {
                            searchResult.setStoneDisc(0);
                            searchResult.setDisc("0");
                        }

                        if (stone.has("totalPrice")) {
                            double price = stone.getDouble("totalPrice");
                            searchResult.setTotal(priceFormat2.format(price) + "");
                        } else {
                            searchResult.setTotal("0");
                        }
                        // The per-carat price is stored through setCarat using caratFormat
                        // (4520.456 becomes "4520.46", and 4520.5 becomes "4520.5"), while the
                        // carat weight below goes to setWeight with two fixed decimals.
                        if (stone.has("perCaratePrice")) {
                            double perCarate = stone.getDouble("perCaratePrice");
                            searchResult.setCarat(caratFormat.format(perCarate) + "");
                        } else {
                            searchResult.setCarat("0");
                        }
                        if (stone.has("carat")) {
                            double weight = stone.getDouble("carat");
                            searchResult.setWeight(priceFormat2.format(weight) + "");
                        } else {
                            searchResult.setWeight("0");
                        }
                        if (stone.has("Shape")) {
                            searchResult.setShapeName(stone.getString("Shape"));
                        } else {
                            searchResult.setShapeName("-");
                        }
                        if (stone.has("isAvailableInOfferedDiscount") && !stone.isNull("isAvailableInOfferedDiscount")) {
                            boolean isAvailableInOfferedDiscount = stone.getBoolean("isAvailableInOfferedDiscount");
                        }
                        if (stone.has("isAvailableInAddToCart") && !stone.isNull("isAvailableInAddToCart")) {
                            searchResult.setAvailableInAddToCart(stone.getBoolean("isAvailableInAddToCart"));
                        }

                        if (stone.has("isAvailableInWishList") && !stone.isNull("isAvailableInWishList")) {
                            searchResult.setAvailableInWishList(stone.getBoolean("isAvailableInWishList"));

                        }
                        if (stone.has("isInLab") && !stone.isNull("isInLab")) {
                            boolean isInLab = stone.getBoolean("isInLab");
                            searchResult.setInLab(isInLab);
                        }

                        if (stone.has("saveVideoUrl") && !stone.isNull("saveVideoUrl")) {
                            String stoneVideo = stone.getString("saveVideoUrl");
                            searchResult.setStoneVideo(stoneVideo);
                        } else {
                            searchResult.setStoneVideo("");
                        }


                        if (stone.has("alternateMp4Url") && !stone.isNull("alternateMp4Url")) {
                            String stoneVideo = stone.getString("alternateMp4Url");
                            searchResult.setAlternateMp4Url(stoneVideo);
                        } else {
                            searchResult.setAlternateMp4Url("");
                        }


                        if (stone.has("imageUrl") && !stone.isNull("imageUrl")) {
                            String stoneImage = stone.getString("imageUrl");
                            searchResult.setImageUrl(stoneImage);
                        } else {
                            searchResult.setImageUrl("");
                        }
                        if (stone.has("certificateUrl") && !stone.isNull("certificateUrl")) {
                            String certificateImage = stone.getString("certificateUrl");
                            searchResult.setCertificateUrl(certificateImage);
                        } else {
                            searchResult.setCertificateUrl("");
                        }

                        if (stone.has("isEbid") && !stone.isNull("isEbid")) {
                            searchResult.setEbidActive(stone.getBoolean("isEbid"));
                        }

                        // Only the presence of a twin number matters: it marks the row as a twin
                        // and shows the twin badge at once. The number itself is read but not
                        // stored.
                        if (stone.has("twinNo") && !stone.isNull("twinNo")) {
                            int twinNo = stone.getInt("twinNo");

                            searchResult.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            actionText.setVisibility(View.VISIBLE);
                        } else {
                            searchResult.setTwin(false);
                        }

                        // A true value marks the row and shows the new-arrival badge; if the key
                        // is absent or null, setNewArrival is not called.
                        if (stone.has("isNewArrival") && !stone.isNull("isNewArrival")) {
                            boolean isNewArrival = stone.getBoolean("isNewArrival");
                            if (isNewArrival) {
                                hasNewArrival = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                arrivalText.setVisibility(View.VISIBLE);
                                searchResult.setNewArrival(true);
                            } else {
                                searchResult.setNewArrival(false);
                            }
                        }
                        // A sold stone sets hasSold, but no badge is shown for it here.
                        if (stone.has("isSold") && !stone.isNull("isSold")) {
                            boolean isSold = stone.getBoolean("isSold");

                            if (isSold) {
                                hasSold = true;
                                searchResult.setSold(true);
                            } else {
                                searchResult.setSold(false);
                            }
                        }


                        if (stone.has("isPhygitalActive") && !stone.isNull("isPhygitalActive")) {
                            boolean phygitalActive = stone.getBoolean("isPhygitalActive");
                            searchResult.setPhygitalActive(phygitalActive);
                        } else {
                            searchResult.setPhygitalActive(false); // default value
                        }

                        if (stone.has("lab") && !stone.isNull("lab")) {
                            searchResult.setLab(stone.getString("lab"));
                        } else {
                            searchResult.setLab("-");
                        }

                        if (stone.has("certNo") && !stone.isNull("certNo")) {
                            searchResult.setReport(stone.getString("certNo"));
                        } else {
                            searchResult.setReport("-");
                        }

                        if (stone.has("codeOfFluorescence")) {
                            searchResult.setFlorescence(stone.getString("codeOfFluorescence"));
                        } else {
                            searchResult.setFlorescence("*");
                        }

                        // Each dimension is formatted with "#.##" and becomes "" when absent, so
                        // 6.5, 6.52 and 4.01 give "6.5-6.52*4.01", and a stone with no dimensions
                        // gives "-*".
                        String length = (stone.has("length") && !stone.isNull("length")) ? priceFormat.format(stone.getDouble("length")) : "";
                        String width = (stone.has("width") && !stone.isNull("width")) ? priceFormat.format(stone.getDouble("width")) : "";
                        String height = (stone.has("height") && !stone.isNull("height")) ? priceFormat.format(stone.getDouble("height")) : "";

                        searchResult.setMeasurement(length + "-" + width + "*" + height);

                        if (stone.has("tablePercentage") && !stone.isNull("tablePercentage")) {
                            double tablePercentage = stone.getDouble("tablePercentage");
                            String formattedTableValue = priceFormat.format(tablePercentage);
                            searchResult.setTablePercentage(formattedTableValue);
                        } else {
                            searchResult.setTablePercentage("");
                        }

                        if (stone.has("totDepth") && !stone.isNull("totDepth")) {
                            double totDepth = stone.getDouble("totDepth");
                            String formattedTotDepth = priceFormat.format(totDepth);
                            searchResult.setTotDepth(formattedTotDepth);
                        } else {
                            searchResult.setTotDepth("");
                        }

                        if (stone.has("ratio") && !stone.isNull("ratio")) {
                            double ratio = stone.getDouble("ratio");
                            searchResult.setRatio(priceFormat.format(ratio));
                        } else {
                            searchResult.setRatio("");
                        }
                        // Wishlist and offer flags default to false when the key is missing or
                        // null.
                        searchResult.setInWishlist(stone.has("isInWishlist") && !stone.isNull("isInWishlist") ? stone.getBoolean("isInWishlist") : false);

                        searchResult.setInOffer(stone.has("isInOffer") && !stone.isNull("isInOffer") ? stone.getBoolean("isInOffer") : false);
                        if (stone.has("offerDisc") && !stone.isNull("offerDisc")) {
                            double offerDisc = stone.getDouble("offerDisc");
                            searchResult.setBidOfferDisc(offerDisc);
                        } else {
                            searchResult.setBidOfferDisc(0.0); // Default value
                        }


                        //view request
                        if (stone.has("hasViewRequest") && !stone.isNull("hasViewRequest")) {
                            searchResult.setHasViewRequest(stone.getBoolean("hasViewRequest"));

                        }

                        // mapOfOtherDetails is read again here, and each bid-terms field is set
                        // only when present, leaving the SearchResult default otherwise.
                        if (stone.has("mapOfOtherDetails") && !stone.isNull("mapOfOtherDetails")) {
                            JSONObject mapOfOtherDetails = stone.getJSONObject("mapOfOtherDetails");

                            if (mapOfOtherDetails.has("bidTermsDays") && !mapOfOtherDetails.isNull("bidTermsDays")) {
                                String bidTermsDay = mapOfOtherDetails.getString("bidTermsDays");
                                searchResult.setBidTermsDay(bidTermsDay);
                            }
                        }
                        if (stone.has("mapOfOtherDetails") && !stone.isNull("mapOfOtherDetails")) {
                            JSONObject mapOfOtherDetails = stone.getJSONObject("mapOfOtherDetails");

                            if (mapOfOtherDetails.has("bidTerms") && !mapOfOtherDetails.isNull("bidTerms")) {
                                String bidTerm = mapOfOtherDetails.getString("bidTerms");
                                searchResult.setBidTerms(bidTerm);
                            }
                        }


                        // Rows with a bidId also go into bidResults, which is a subset of
                        // searchResults made of the same objects.
                        if (stone.has("bidId") && !stone.isNull("bidId")) {
                            searchResult.setBidId(stone.getString("bidId"));

                            bidResults.add(searchResult);
                        }
                        searchResults.add(searchResult);
                        searchResults2.add(searchResult);
                    }

                    // On later pages the adapter already exists: the static refresh flag is set,
                    // the adapter is notified and the method returns, so the shimmer call further
                    // down runs only on the first-page path.
                    if (stoneAdapter != null) {
                        StoneBidAdapter.isRefreshing = true;
                        stoneAdapter.m();
                        return;
                    } else {
                        // First non-empty page: build the layout manager and the adapter over
                        // searchResults, attach it, and register a pagination listener whose
                        // onLoadMore calls loadNextPage; onShow and onHide do nothing.
                        layoutManager = new LinearLayoutManager(appContext);
                        recyclerView.setLayoutManager(layoutManager);
                        stoneAdapter = new StoneBidAdapter(appContext, true,this);
                        stoneAdapter.setItems(searchResults);

                        recyclerView.setAdapter(stoneAdapter);
                        recyclerView.u();

                        recyclerView.l(new PaginationListener() {
                            @Override
                            public void onLoadMore() {
                                loadNextPage();
                            }

                            @Override
                            public void onShow() {
                                // no-op
                            }

                            @Override
                            public void onHide() {
                                // no-op
                            }
                        });

                        recyclerView.setVisibility(View.VISIBLE);
                        shimmerLayout.setVisibility(View.GONE);

                    }

                    shimmerLayout.p();
                } else {
                    // An empty page after earlier pages leaves the rows already loaded on screen;
                    // the empty message appears only when nothing has been loaded at all. The
                    // method also returns quietly when bidType is null.
                    if (searchResults.size() > 0 || bidType == null) {
                        return;
                    }
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.p();
                }

            } else {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(x(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Shows a message in an alert dialog with an "Ok" button that dismisses it; the title and
     * message are wrapped with UiUtils.createFontSpan, and the button text uses the default font
     * from UiUtils.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.o(UiUtils.createFontSpan(appContext, "Example Gems"));
        builder.g(UiUtils.createFontSpan(appContext, message));
        builder.d(false);
        builder.m("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.a();
        dialog.show();
        Button okButton = dialog.m(AlertDialog.BUTTON_POSITIVE);
        okButton.setTypeface(UiUtils.loadDefaultFont(appContext));

        Button cancelButton = dialog.m(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setTypeface(UiUtils.loadDefaultFont(appContext));

    }
    /**
     * Sets the toolbar for the bid view, with my-bid, filter and view-request icons shown and
     * cart, bid and add icons hidden. It then resets filters when there are no rows, or refreshes
     * the tab title, badges and totals otherwise.
     */
    private void updateSummary() {
        myBidIcon.setVisibility(View.VISIBLE);
        cartIcon.setVisibility(View.GONE);
        filterIcon.setVisibility(View.VISIBLE);

        viewRequestIcon.setVisibility(View.VISIBLE);
        bidIcon.setVisibility(View.GONE);
        addIcon.setVisibility(View.GONE);



        if(searchResults.size()==0){
            resetFilters();
        }else {
            updateTabTitle();
            // These checks only make badge labels visible and never hide them, so labels shown for
            // an earlier page stay shown.
            if (this.hasHold == true) {
                badgeLayout.setVisibility(View.VISIBLE);
                businessText.setVisibility(View.VISIBLE);
            }
            if (this.hasTwin == true) {
                badgeLayout.setVisibility(View.VISIBLE);
                actionText.setVisibility(View.VISIBLE);
            }
            if (this.hasNewArrival == true) {
                badgeLayout.setVisibility(View.VISIBLE);
                arrivalText.setVisibility(View.VISIBLE);
            }
            itemCountText.setText(String.valueOf(itemCount));

            // Weight, gold weight and average discount are printed as absolute values (-3.456
            // shows as "3.46"), while discountPercent and avgDiscount keep their sign.
            if (Double.isNaN(grossWeight)) {
                totalWeightText.setText("0");

            } else {
                totalWeightText.setText(priceFormat2.format(Math.abs(grossWeight)));
            }

            if (Double.isNaN(discountPercent)) {
                totalDiscountText.setText("0");

            } else {
                totalDiscountText.setText(priceFormat2.format((discountPercent)));
            }

            if (Double.isNaN(avgDiscount)) {
                amountTotalText.setText("0");

            } else {
                amountTotalText.setText(priceFormat2.format((avgDiscount)));
            }

            if (Double.isNaN(goldWeight)) {
                pricePerCaratText.setText("0");

            } else {
                pricePerCaratText.setText(priceFormat2.format(Math.abs(goldWeight)));

            }

            if (Double.isNaN(averageDiscount)) {
                averageDiscountText.setText("0");

            } else {
                averageDiscountText.setText(priceFormat2.format(Math.abs(averageDiscount)));
            }
            // Formatted with two decimals in the default locale and no grouping, prefixed with
            // "$": 1234.5 shows as "$1234.50".
            if (Double.isNaN(cgstAmount)) {
                amountText.setText("$0");
            } else {
                String formattedValue = String.format("%.2f", cgstAmount);
                amountText.setText("$" + formattedValue);
            }
            // The discount is shown with two decimals and a percent sign, so 7.456 becomes
            // "7.46%".
            if (Double.isNaN(averageDiscount2)) {
                discountPercentText.setText("0%");
            } else {
                String formattedDiscount = String.format("%.2f", averageDiscount2) + "%";
                discountPercentText.setText(formattedDiscount);
            }

            // Even when rows exist, an itemCount of zero hides the summary block and resets its
            // three labels to their string resources, each with "$0".
            if (itemCount == 0) {
                summaryLayout.setVisibility(View.GONE);

                wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
                wvdValue.setText("$0");

                remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
                remainingValue.setText("$0");

                payableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                finalPayableText.setText("$0");
            }
        }
    }
}
