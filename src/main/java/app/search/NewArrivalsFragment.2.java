package app.search;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.StoneSearchAdapter;
import app.config.ApiUrls;
import x6.SearchType;

/**
 * Fragment that lists new-arrival stones from a search response and shows badge labels for stone
 * states such as hold, e-bid, twin, revised and in-viewing. Pages are appended to the lists rather
 * than replacing them.
 */
public class NewArrivalsFragment extends Fragment implements View.OnClickListener {

    public SearchType imageLoader;

    private LinearLayout shapeLayout;
    RecyclerView recyclerView;
    ImageView errorImage;
    TextView noDataText;
    StoneSearchAdapter adapter;
    ImageView emptyImage;
    MenuItem searchItem;
    /**
     * Every parsed item is added to both lists as the same SearchResult object, so a change made
     * through one list is seen through the other.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> displayedResults = new ArrayList<>();
    SearchResult currentResult;
    /**
     * Set from the response's totalElements, which is the total count, not a page index.
     */
    int page = 0;
    int itemCounter = 0;
    ShimmerFrameLayout shimmerLayout;
    int selectedCount = 0;
    double minPrice = 0.0;
    double maxPrice = 0.0;

    boolean isLoaded = false;

    RelativeLayout statusBadgeLayout;

    TextView activeBidText, businessText, bonusLabel,
            finalPriceLabel, arrivalText;
    boolean hasSearchFilter = false;
    boolean hasColorFilter = false;
    boolean hasClarityFilter = false;
    boolean hasCutFilter = false;
    boolean hasShapeFilter = false;
    boolean ebidFlag = false;

    TextView emptyText;
    /**
     * The "#.##" format keeps at most two decimals and drops trailing zeros, so 6.50 becomes "6.5"
     * and 4.0 becomes "4".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    DecimalFormat caratFormat = new DecimalFormat("#.##");
    /**
     * The "0.00" format always shows two decimals, so 1.5 becomes "1.50" and 0 becomes "0.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    private boolean firstLoad = true;


    Boolean allSelected = false;

    double discountSum = 0.0;

    boolean availableInOffer;
    boolean availableInCart;
    boolean availableInWishList;

    private LinearLayout checkedLayout;


    /**
     * Parses one search response and appends its items to searchResults and displayedResults. A
     * status other than 200 shows the server message as a toast. A JSONException shows a toast,
     * and items added before the failing field stay in the lists. That includes a missing status,
     * message or data key.
     */
    private void parseSearchResponse(JSONObject response) {
        try {
            int status = response.getInt("status");
            String message = response.getString("message");

            if (status == 200) {
                JSONArray content = null;
                JSONObject dataObj = response.getJSONObject("data");

                // content is only assigned in newArrival mode. In any other mode it stays null, so
                // the method falls through to the empty-state branch.
                if (imageLoader.equals(SearchType.valueOf("newArrival"))) {

                    // A missing or null totalElements also leaves content null, so the page is
                    // treated as empty even if items were sent.
                    if (dataObj.has("totalElements") && !dataObj.isNull("totalElements")) {
                        page = dataObj.getInt("totalElements");
                        // page and selectedCount both hold the same total. The title is refreshed
                        // before this page's items are appended.
                        selectedCount = dataObj.getInt("totalElements");
                        content = dataObj.getJSONArray("content");

                        updateNewArrivalsTitle();
                    }
                }

                // An empty page hides nothing when earlier pages already filled the list. The
                // no-data state is shown only while searchResults is still empty.
                if ( (content != null && content.length() > 0)) {
                    shimmerLayout.p();
                    recyclerView.setVisibility(View.VISIBLE);

                    shimmerLayout.p();
                    shimmerLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);


                    for (int i = 0; i < content.length(); i++) {
                        JSONObject itemData = content.getJSONObject(i);

                        currentResult = new SearchResult();
                        // The pre-increment makes ids start at 1. Because itemCounter is a field
                        // and is not reset here, ids keep counting across pages, e.g. a second
                        // page of 20 starts at 21.
                        currentResult.setId(++itemCounter);

                        if (itemData.has("id")) {
                            String pktMstrId = itemData.getString("id");
                            currentResult.setPktMasterId(pktMstrId);
                        } else {
                            currentResult.setPktMasterId("-");
                        }
                        if (itemData.has("pId")) {
                            String Pid = itemData.getString("pId");
                            currentResult.setSearchId(Pid);
                        } else {
                            currentResult.setSearchId("-");
                        }
                        if (itemData.has("shapeImage")) {
                            String shapeimage = ApiUrls.shapeImageUrl + itemData.getString("shapeImage");
                            currentResult.setShapeImageUrl(shapeimage);
                        } else {
                            currentResult.setShapeImageUrl("");
                        }
                        if (itemData.has("codeOfShape")) {
                            String shapename = itemData.getString("codeOfShape");
                            currentResult.setStoneName(shapename);
                        } else {
                            currentResult.setStoneName("");
                        }
                        if (itemData.has("stoneId")) {
                            String stock = itemData.getString("stoneId");
                            currentResult.setStock(stock);
                        } else {
                            currentResult.setStock("-");
                        }
                        if (itemData.has("serialNo")) {
                            String serialNo = itemData.getString("serialNo");
                            currentResult.setSerialNo(serialNo);
                        } else {
                            currentResult.setSerialNo("-");
                        }

                        // When mapOfOtherDetails is missing or null, none of the user discount,
                        // per-carat price or isflourColor setters run. The SearchResult keeps
                        // whatever its own defaults are.
                        if (itemData.has("mapOfOtherDetails")&&!itemData.isNull("mapOfOtherDetails")) {
                            JSONObject OtherDetails = itemData.getJSONObject("mapOfOtherDetails");
                            if (OtherDetails.has("offerObj") && !OtherDetails.isNull("offerObj")) {
                                JSONObject offerObj = OtherDetails.getJSONObject("offerObj");
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    double userDiscount = offerObj.getDouble("userDiscount");
                                    currentResult.setUserDiscount(userDiscount);
                                } else {
                                    currentResult.setUserDiscount(0.0);
                                }

                                if (offerObj.has("userPerCaratePrice") && !offerObj.isNull("userPerCaratePrice")) {
                                    double userPerCaratePrice = offerObj.getDouble("userPerCaratePrice");
                                    currentResult.setUserPerCaratePrice(userPerCaratePrice);
                                } else {
                                    currentResult.setUserPerCaratePrice(0.0);
                                }
                            }

                            // A missing isflourColor counts as true, which is the opposite of the
                            // false default used for most other flags.
                            if (OtherDetails.has("isflourColor") && !OtherDetails.isNull("isflourColor")) {
                                boolean isflourColor = OtherDetails.getBoolean("isflourColor");
                                currentResult.setIsflourColor(isflourColor);
                            } else {
                                currentResult.setIsflourColor(true);
                            }
                        }

                        if (itemData.has("codeOfColorForDisplay")) {
                            String color = itemData.getString("codeOfColorForDisplay");
                            currentResult.setColor(color);
                        } else {
                            currentResult.setColor("-");
                        }

                        if (itemData.has("country")) {
                            String location = itemData.getString("country");
                            currentResult.setLocation(location);
                        } else {
                            currentResult.setLocation("-");
                        }
                        if (itemData.has("flourColor")) {
                            String flourcolor = itemData.getString("flourColor");
                            currentResult.setflourcolor(flourcolor);
                        } else {
                            currentResult.setflourcolor("-");
                        }

                        if (itemData.has("codeOfClarity")) {
                            String clarity = itemData.getString("codeOfClarity");
                            currentResult.setClarity(clarity);
                        } else {
                            currentResult.setClarity("*");
                        }

                        if (itemData.has("codeOfCut")) {
                            String cut = itemData.getString("codeOfCut");
                            currentResult.setCut(cut);
                        } else {
                            currentResult.setCut("*");
                        }

                        if (itemData.has("codeOfPolish")) {
                            String polish = itemData.getString("codeOfPolish");
                            currentResult.setPolish(polish);
                        } else {
                            currentResult.setPolish("");
                        }
                        if (itemData.has("codeOfSymmentry")) {
                            String symmetry = itemData.getString("codeOfSymmentry");
                            currentResult.setSymmetry(symmetry);
                        } else {
                            currentResult.setSymmetry("");
                        }
                        {
                            // Only the presence of fColor matters. Even a null or empty value
                            // marks the stone as fancy colour.
                            if (itemData.has("fColor")) {
                                currentResult.setFancyColor(true);
                            } else {
                                currentResult.setFancyColor(false);
                            }
                        }

                        // The flag is inverted relative to the field name: true means the
                        // inscription is blank or absent, false means text is present.
                        if (itemData.has("inscription")&&!itemData.isNull("inscription")) {
                            String inscription = itemData.getString("inscription");

                            if (inscription.isEmpty()) {
                                currentResult.setInscription(true);  // Blank string
                            } else {
                                currentResult.setInscription(false);  // Filled string
                            }
                        } else {
                            currentResult.setInscription(true);  // No key
                        }

                        // These fields use different fallbacks. Missing gRapAsRapRate gives "0"
                        // but missing gRap gives "0.0". Only gRap is checked for JSON null; a null
                        // gRapAsRapRate or rapRate throws and aborts the parse.
                        if (itemData.has("gRapAsRapRate")) {
                            double rap = itemData.getDouble("gRapAsRapRate");
                            String displayRap = priceFormat.format(rap);
                            currentResult.setRap(displayRap);
                        } else {
                            currentResult.setRap("0");
                        }

                        if (itemData.has("gRap") && !itemData.isNull("gRap")) {
                            double growRate = itemData.getDouble("gRap");
                            String strgrow = priceFormat.format(growRate);
                            currentResult.setgRap(strgrow);
                        } else {
                            currentResult.setgRap("0.0");
                        }
                        if (itemData.has("rapRate")) {
                            double rapRate = itemData.getDouble("rapRate");
                            String strGrap = priceFormat.format(rapRate);
                            currentResult.setRapRate(strGrap);
                        } else {
                            currentResult.setRapRate("0");
                        }
                        // The discount is kept twice: as a double for arithmetic and as a
                        // two-decimal string for display, e.g. -32.5 becomes "-32.50".
                        if (itemData.has("disc") && !itemData.isNull("disc")) {
                            double disc = itemData.getDouble("disc");
                            currentResult.setStoneDisc(disc);
                            String strdisc = priceFormat.format(disc);
                            currentResult.setDisc(strdisc);
                        } else {
                            currentResult.setStoneDisc(0.0);
                            currentResult.setDisc("0");
                        }
                        if (itemData.has("totalPrice")) {
                            double totalValue = itemData.getDouble("totalPrice");
                            String strTotal = priceFormat.format(totalValue);
                            currentResult.setTotal(strTotal);
                        } else {
                            currentResult.setTotal("0");
                        }
                        // The per-carat price uses the trimming format, so 4200.50 is shown as
                        // "4200.5". The carat weight below keeps two decimals, e.g. 1.5 becomes
                        // "1.50".
                        if (itemData.has("perCaratePrice")) {
                            double total = itemData.getDouble("perCaratePrice");
                            String strPrice = caratFormat.format(total);
                            currentResult.setCarat(strPrice);
                        } else {
                            currentResult.setCarat("0");
                        }
                        if (itemData.has("carat")) {
                            double carat = itemData.getDouble("carat");
                            String strWeight = priceFormat.format(carat);
                            currentResult.setWeight(strWeight);
                        } else {
                            currentResult.setWeight("0");
                        }
                        if (itemData.has("Shape")) {
                            String shape = itemData.getString("Shape");
                            currentResult.setShapeName(shape);
                        } else {
                            currentResult.setShapeName("-");
                        }
                        // The offer flag is stored only in the fragment field, not on the item.
                        // After the loop the field holds the value of the last item that carried
                        // the key.
                        if (itemData.has("isAvailableInOfferedDiscount") && !itemData.isNull("isAvailableInOfferedDiscount")) {
                            boolean IsAvailableInOffer = itemData.getBoolean("isAvailableInOfferedDiscount");
                            availableInOffer = IsAvailableInOffer;
                        }
                        // These fields are also shared across items. When the key is absent, the
                        // item's setter is not called and the field keeps the previous item's
                        // value.
                        if (itemData.has("isAvailableInAddToCart") && !itemData.isNull("isAvailableInAddToCart")) {
                            boolean IsAvailableInAddToCart = itemData.getBoolean("isAvailableInAddToCart");
                            availableInCart = IsAvailableInAddToCart;
                            currentResult.setAvailableInAddToCart(availableInCart);
                        }
                        if (itemData.has("isAvailableInWishList") && !itemData.isNull("isAvailableInWishList")) {
                            boolean IsAvailableInWishList = itemData.getBoolean("isAvailableInWishList");
                            availableInWishList = IsAvailableInWishList;
                            currentResult.setAvailableInWishList(availableInWishList);
                        }
                        if (itemData.has("isInLab") && !itemData.isNull("isInLab")) {
                            boolean IsInLab = itemData.getBoolean("isInLab");
                            currentResult.setInLab(IsInLab);
                        }
                        if (itemData.has("saveVideoUrl") && !itemData.isNull("saveVideoUrl")) {
                            String videoUrl = itemData.getString("saveVideoUrl");
                            currentResult.setStoneVideo(videoUrl);
                        } else {
                            currentResult.setStoneVideo("");
                        }
                        if (itemData.has("alternateMp4Url") && !itemData.isNull("alternateMp4Url")) {
                            String altStoneVideo = itemData.getString("alternateMp4Url");
                            currentResult.setAlternateMp4Url(altStoneVideo);
                        } else {
                            currentResult.setAlternateMp4Url("");
                        }


                        if (itemData.has("imageUrl") && !itemData.isNull("imageUrl")) {
                            String imageUrl = itemData.getString("imageUrl");
                            currentResult.setImageUrl(imageUrl);
                        } else {
                            currentResult.setImageUrl("");
                        }

                        if (itemData.has("certificateUrl") && !itemData.isNull("certificateUrl")) {
                            String imageUrl = itemData.getString("certificateUrl");
                            currentResult.setCertificateUrl(imageUrl);
                        } else {
                            currentResult.setCertificateUrl("");
                        }

                        // The status badges work one way. Any single item with a true flag makes
                        // the badge layout and its label visible. Nothing in this loop hides them
                        // again for later items or pages.
                        if (itemData.has("isHold") && !itemData.isNull("isHold")) {
                            boolean isHold = itemData.getBoolean("isHold");
                            if (isHold) {
                                hasSearchFilter = true;
                                statusBadgeLayout.setVisibility(View.VISIBLE);
                                businessText.setVisibility(View.VISIBLE);
                                currentResult.setHold(true);
                            } else {
                                currentResult.setHold(false);
                            }
                        }

                        if (itemData.has("isEbid") && !itemData.isNull("isEbid")) {
                            boolean ebid = itemData.getBoolean("isEbid");

                            if (ebid) {
                                ebidFlag = true;
                                statusBadgeLayout.setVisibility(View.VISIBLE);
                                activeBidText.setVisibility(View.VISIBLE);
                                currentResult.setEbidActive(true);
                            } else {
                                currentResult.setEbidActive(false);
                            }
                        }

                        // The int read throws a JSONException for a value that is not numeric.
                        // That ends the whole parse with the JSON error toast, not just this item.
                        if (itemData.has("twinNo") && !itemData.isNull("twinNo")) {
                            // Read as int only to reject non-numeric twin numbers
                            itemData.getInt("twinNo");
                            currentResult.setTwin(true);
                            hasShapeFilter = true;
                            statusBadgeLayout.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            currentResult.setTwin(false);
                        }

                        // The new-arrival badge is read only when not in newArrival mode, since
                        // every item in that list would carry it.
                        if (!imageLoader.equals(SearchType.valueOf("newArrival"))) {
                            if (itemData.has("isNewArrival") && !itemData.isNull("isNewArrival")) {
                                boolean isEnabled = itemData.getBoolean("isNewArrival");
                                if (isEnabled) {
                                    hasColorFilter = true;
                                    statusBadgeLayout.setVisibility(View.VISIBLE);
                                    arrivalText.setVisibility(View.VISIBLE);
                                    currentResult.setNewArrival(true);
                                } else {
                                    currentResult.setNewArrival(false);
                                }
                            }
                        }
                        if (itemData.has("isRevised") && !itemData.isNull("isRevised")) {
                            boolean revised = itemData.getBoolean("isRevised");
                            if (revised) {
                                hasClarityFilter = true;
                                statusBadgeLayout.setVisibility(View.VISIBLE);
                                finalPriceLabel.setVisibility(View.VISIBLE);
                                currentResult.setRevised(true);
                            } else {
                                currentResult.setRevised(false);
                            }
                        }
                        if (itemData.has("isInViewing") && !itemData.isNull("isInViewing")) {
                            boolean isInviewingVideo = itemData.getBoolean("isInViewing");
                            // Unlike the other badges, an in-viewing stone hides bonusLabel rather
                            // than showing a label, though it still makes the badge layout
                            // visible.
                            if (isInviewingVideo) {
                                hasCutFilter = true;
                                statusBadgeLayout.setVisibility(View.VISIBLE);
                                bonusLabel.setVisibility(View.GONE);
                            }
                            // The item flag is set for both true and false, unlike hold or e-bid,
                            // where the flag is left untouched when the key is absent.
                            currentResult.setisInViewing(isInviewingVideo);
                        }
                        if (itemData.has("isPhygitalActive") && !itemData.isNull("isPhygitalActive")) {
                            boolean phygitalAvailable = itemData.getBoolean("isPhygitalActive");
                            currentResult.setPhygitalActive(phygitalAvailable);
                        } else {
                            currentResult.setPhygitalActive(false);
                        }
                        if (itemData.has("lab") && !itemData.isNull("lab")) {
                            String strLab = itemData.getString("lab");
                            currentResult.setLab(strLab);
                        } else {
                            currentResult.setLab("-");
                        }
                        if (itemData.has("certNo") && !itemData.isNull("certNo")) {
                            String report = itemData.getString("certNo");
                            currentResult.setReport(report);
                        } else {
                            currentResult.setReport("-");
                        }
                        if (itemData.has("codeOfFluorescence")) {
                            String fl = itemData.getString("codeOfFluorescence");
                            currentResult.setFlorescence(fl);
                        } else {
                            currentResult.setFlorescence("*");
                        }
                        // Missing dimensions become empty strings, so the separators still appear.
                        // For example, 6.5, 6.48 and 4.0 give "6.5-6.48*4", and all three missing
                        // give "-*".
                        String length = itemData.has("length") && !itemData.isNull("length") ? decimalFormat.format(itemData.getDouble("length")) : "";
                        String width = itemData.has("width") && !itemData.isNull("width") ? decimalFormat.format(itemData.getDouble("width")) : "";
                        String height = itemData.has("height") && !itemData.isNull("height") ? decimalFormat.format(itemData.getDouble("height")) : "";
                        String measurements = length + "-" + width + "*" + height;

                        currentResult.setMeasurement(measurements);

                        // Table, depth and ratio use the trimming format and an empty string when
                        // absent. This keeps the display blank rather than showing "0".
                        if (itemData.has("tablePercentage") && !itemData.isNull("tablePercentage")) {
                            double tablePer = itemData.getDouble("tablePercentage");
                            currentResult.setTablePercentage(decimalFormat.format(tablePer));
                        } else {
                            currentResult.setTablePercentage("");
                        }

                        if (itemData.has("totDepth") && !itemData.isNull("totDepth")) {
                            double totDepth = itemData.getDouble("totDepth");
                            currentResult.setTotDepth(decimalFormat.format(totDepth));
                        } else {
                            currentResult.setTotDepth("");
                        }
                        if (itemData.has("ratio") && !itemData.isNull("ratio")) {
                            double ratio = itemData.getDouble("ratio");
                            currentResult.setRatio(decimalFormat.format(ratio));
                        } else {
                            currentResult.setRatio("");
                        }
                        if (itemData.has("isInWishlist") && !itemData.isNull("isInWishlist")) {
                            boolean isInWishlist = itemData.getBoolean("isInWishlist");
                            currentResult.setInWishlist(isInWishlist);
                        } else {
                            currentResult.setInWishlist(false);
                        }
                        if (itemData.has("isInOffer") && !itemData.isNull("isInOffer")) {
                            boolean isInOffer = itemData.getBoolean("isInOffer");
                            currentResult.setInOffer(isInOffer);
                        } else {
                            currentResult.setInOffer(false);
                        }

                        // When hasViewRequest is absent, the item keeps the SearchResult default.
                        if (itemData.has("hasViewRequest") && !itemData.isNull("hasViewRequest")) {
                            boolean hasViewRequest = itemData.getBoolean("hasViewRequest");
                            currentResult.setHasViewRequest(hasViewRequest);
                        }

                        searchResults.add(currentResult);
                        displayedResults.add(currentResult);
                    }
                    // Auto-selection runs once, after every item on this page is in the lists, so
                    // it sees the whole page.
                    adapter.autoSelect();
                } else {
                    // The loading shimmer, list, error image, empty image and checked layout are
                    // all hidden together, leaving only the no-data text.
                    if (searchResults.size() <= 0) {
                        noDataText.setVisibility(View.VISIBLE);
                        errorImage.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        shimmerLayout.p();
                        shimmerLayout.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                        checkedLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                DialogHelper.showToast(q(), message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The exception message is appended directly after "Json Error" with no separator.
            DialogHelper.showToast(q(), "Json Error" + e.getMessage());
        }
    }

}
