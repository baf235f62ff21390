/*
 * Shows the full details of one stone. fetchStoneDetails requests the stone for a user. Its
 * callback copies each field of the JSON reply into on-screen text views, into the values map
 * keyed by field name, and into one Discount record. It falls back to "-", "NON", "*" or an empty
 * string when a field is absent or null, and switches the cart, bid, offer, certificate, phygital
 * and colour/clarity layouts from the reply's flags as it goes. Fields it sets (userId, inLab,
 * cartStoneIds and the three prices) stay on the fragment as shared state. checkUsageLimit later
 * reads that state to build its hold request, so a details load has to finish first for that
 * request to name the current stone.
 */
package app.search;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.ApiUrls;
import image.ImageLoader;
import listener.ItemClickListener;
import listener.ResponseCallback;
import model.SearchSource;
import app.util.JsonApi;
import app.util.ToastUtils;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Data_Search_Result;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed state of a single stone between the details request and the actions that
 * follow. Almost every field is written inside a network callback rather than at construction, so
 * it holds its default until a reply has been handled.
 */
public class StoneDetailFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, ItemClickListener {
    /**
     * Filled directly from codes in mapOfOtherDetails. shapeText shows "-" when its code is
     * missing or null, and the other seven show "NON".
     */
    private TextView shapeText, conditionText, certDateLabel, clarityGradeLabel, cutTypeText, cutQualityText, heightText, extraFacetText;
    /**
     * These views are static, so every instance of the fragment shares them and each load
     * overwrites whatever the previous instance left on them.
     */
    public static ImageView cartIcon, bidButtonSecondary;
    /**
     * Also static. It is shown only for ebid stones whose reply carries a bidId, and it is made
     * unclickable and dimmed when isAllowEditBid is false. Because it is shared, that state
     * carries over into the next instance until a later reply changes it.
     */
    public static ImageView bidButtonAlt;
    private ImageView wishlistIcon;
    /**
     * Set at the start of fetchStoneDetails. checkUsageLimit appends it to its URL and writes it
     * into the hold payload.
     */
    private String userId;
    /**
     * Holds the reply's "disc" value. It is written to amountView with two decimals after a
     * non-Ebid load, and it keeps its earlier value when the reply has no "disc".
     */
    double basePrice;
    /**
     * Holds perCaratePrice from the reply and is written to bidText with two decimals. When the
     * reply lacks that key, the previous stone's value, or 0.0, stays.
     */
    double lastPrice;
    /**
     * Replaced on every reply that carries an id by a one-element list holding that id.
     * checkUsageLimit turns each entry into an object {"pktMasterId": id}.
     */
    private ArrayList<String> cartStoneIds = new ArrayList<>();

    Double currentPrice, avgPrice, finalPrice;
    private Context context;
    private LinearLayout bottomUpLayout, colorCalLayout, actionLayout2, phygitalLayout, clarityLayout, colorValueLayoutB;
    private ImageView backIcon2, closeIcon, addOffDiscImage, cartImage, certIcon, backImage, pinIcon;
    /**
     * Receives the stone's id from the reply, not a separate URL field.
     */
    private String phygitalUrl;
    /**
     * Copied from the reply's totalPrice and shown in discountTagLabel. It keeps its earlier value
     * when the key is missing.
     */
    private double totalPrice;

    private TextView amountView, bidText, discountTagLabel, clarityLabel, cutLabel, cutLabel2, measurementText, grapPriceText;
    /**
     * Chooses which dialog checkUsageLimit opens: the short-hold action dialog when true, the hold
     * dialog when false. It is only overwritten when the reply has isInLab.
     */
    boolean inLab = false;
    /**
     * lastSearch takes shareLink. videoUrl, defaultVideoUrl (from saveVideoUrl) and video360Url
     * (from alternateMp4Url) are each reset to "" when their key is absent, so they never carry a
     * previous stone's link.
     */
    private String lastSearch = "", videoUrl = "", certificateLab = "", defaultVideoUrl = "", video360Url = "", certUrl = "";
    /**
     * Becomes true whenever the reply contains an isPhygitalActive value, whatever that value is.
     */
    private boolean isWishlistLoaded = false;
    /**
     * Always formats with exactly two decimals, so 1.5 becomes "1.50" and 6.456 becomes "6.46". It
     * is used for carat, angles, heights, measurements and gRap, not only for prices.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Recreated at the start of every load. After a successful parse it holds exactly one
     * Discount, the record for the shown stone.
     */
    private List<Discount> discounts = new ArrayList<>();
    /**
     * When non-empty, this code is formatted into the details URL in place of the stone id.
     */
    private String discountCode = "";
    /**
     * hasVideo and hasVideoUrl both follow the presence of videoUrl in the reply, and has360
     * follows alternateMp4Url. All three are rewritten on every parsed reply.
     */
    private boolean hasVideo = true, has360 = false, hasVideoUrl = false;
    /**
     * retryCount receives the reply's userLimit and doneCount receives used. Each keeps its
     * earlier value when its key is missing or null.
     */
    private int retryCount = 0, doneCount = 0;
    /**
     * Only overwritten when the reply has isEbid. Otherwise the value from an earlier load still
     * decides the bid/cart icon swap.
     */
    boolean isEbid = false;
    /**
     * Holds the reply's isSold flag, and false when the key is absent or null.
     */
    private boolean isDownloading = false;
    private String cachedStoneId;
    /**
     * The id that was requested. Parsing declares a local of the same name for the reply's id, so
     * this field keeps the argument.
     */
    private String stoneId;
    /**
     * Holds the reply's serialNo.
     */
    private String accountId;
    /**
     * Maps a field name to its display string. Each parsed field writes exactly one entry, with a
     * placeholder when the field is missing, so a full parse always produces the same key set.
     */
    private HashMap<String, String> values;
    /**
     * Decides the last step after parsing: an Ebid source calls loadTerms, and any other source
     * writes the three price labels.
     */
    private SearchSource actionType;

    /**
     * Fetches the user's usage counts, stores them, then builds a hold payload from cartStoneIds
     * and opens a dialog. Because it reads userId, cartStoneIds and inLab, call it after
     * fetchStoneDetails has handled a reply. Otherwise the list is empty, inLab is false and the
     * hold dialog gets a payload with only userId.
     */
    private void checkUsageLimit() {
        // The raw userId is appended to the base URL as is, with no encoding.
        String apiUrl = ApiUrls.getShUsedCntUrl + userId;
        // An empty JSON object is sent as the request body.
        JSONObject body = new JSONObject();

        // The request is asynchronous. Everything below runs later, in the callback, with the
        // fragment's fields as they are at that moment.
        JsonApi.getJson(q(), apiUrl, body, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // Only status 200 continues. Any other status ends the callback with nothing
                    // shown.
                    if (jsonObj.getInt("status") == 200) {
                        if (jsonObj.has("data")) {
                            JSONObject data = jsonObj.getJSONObject("data");
                            // Keys that are missing or JSON null are skipped, so a reply of
                            // {"used":3} sets doneCount to 3 and leaves retryCount unchanged.
                            if (data.has("used") && !data.isNull("used")) {
                                int usedToday = data.getInt("used");
                                doneCount = usedToday;
                            }
                            // With used 3 and userLimit 10, the fields end as doneCount 3 and
                            // retryCount 10. The dialog below opens either way, even when data is
                            // absent.
                            if (data.has("userLimit") && !data.isNull("userLimit")) {
                                int dailyLimit = data.getInt("userLimit");
                                retryCount = dailyLimit;
                            }
                        }
                        // The payload is built from fragment state, not from the usage reply.
                        JSONObject finalObj = new JSONObject();
                        try {
                            finalObj.put("userId", userId);
                            JSONArray listArray = new JSONArray();

                            // For cartStoneIds ["123"] the loop builds [{"pktMasterId":"123"}],
                            // giving {"userId":u,"listOfJsonObject":[{"pktMasterId":"123"}]}.
                            for (int i = 0; i < cartStoneIds.size(); i++) {
                                JSONObject obj = new JSONObject();
                                obj.put("pktMasterId", cartStoneIds.get(i));
                                listArray.put(obj);
                            }
                            // With an empty list the key is left out entirely, so the payload is
                            // just {"userId":u}.
                            if (listArray.length() > 0) {
                                finalObj.put("listOfJsonObject", listArray);
                            }
                            // Both branches receive the same payload. Only inLab selects whether
                            // it goes to the "addToAlvoRio" action dialog or the hold dialog.
                            if (inLab) {
                                showActionDialog("addToAlvoRio", finalObj);
                            } else {
                                showHoldDialog(finalObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored, so a failed request leaves the counts unchanged and
            // opens no dialog.
            @Override
            public void onError(String error) {
            }
        });
    }


    /**
     * Records the ids, requests one stone, and in the callback parses the reply into views, values
     * and a Discount before calling populateStoneDetails. It then either calls loadTerms or writes
     * the price labels. A missing data object opens NotFoundFragment, and so does any status other
     * than 200. An empty data object shows the no-data dialog instead.
     */
    private void fetchStoneDetails(String stonedId, String userId) {
        // Reset before the request, so a failed or empty reply leaves discounts empty rather than
        // holding the previous stone.
        discounts = new ArrayList<>();
        // The callback captures this record, fills it field by field while parsing, and adds it to
        // discounts only once the whole parse succeeds.
        Discount d = new Discount();
        // Both fields are stored before the request is sent, so other methods see the new ids even
        // when the request fails.
        this.userId = userId;
        stoneId = stonedId;

        // The user id is encoded here and passed through Uri.encode again when the URL is
        // formatted.
        String finalUserId = Uri.encode(userId, "UTF-8");
        String url;
        // When discountCode is non-empty it takes the stone id's place in the template. Otherwise
        // the encoded stone id is used, and either way the user id fills the second slot.
        if (discountCode != null && !discountCode.equals("")) {
            url = String.format(ApiUrls.viewStoneByStoneIdAndUserIdUrl, Uri.encode(discountCode), Uri.encode(finalUserId));
        } else {
            url = String.format(ApiUrls.viewStoneByStoneIdAndUserIdUrl, Uri.encode(stonedId), Uri.encode(finalUserId));
        }
        if (url != null) {
            // Sent with an empty JSON body. The reply is handled asynchronously in onSuccess
            // below.
            JsonApi.getJson(q(), url, new JSONObject(), true, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {

                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // getInt and getString throw when status or message is missing. That
                        // JSONException lands in the handler at the end, which shows a toast.
                        int status = jsonObj.getInt("status");
                        String message = jsonObj.getString("message");
                        MainActivity mainActivity;
                        // There are three outcomes: status 200 with a non-empty data object is
                        // parsed, 200 with missing or null data goes to the not-found screen with
                        // a toast, and any other status goes there without one.
                        if (status == 200) {
                            if (jsonObj.has("data") && !jsonObj.isNull("data")) {
                                JSONObject obj = jsonObj.getJSONObject("data");
                                // A present but empty data object, {}, shows the no-data dialog
                                // instead of parsing.
                                if (obj.length() > 0) {
                                    Data_Search_Result searchResult = new Data_Search_Result();

                                    // Set StoneId
                                    String stoneId = obj.getString("id");
                                    // The reply's id is required. getString throws when it is
                                    // missing, which ends the parse in the JSON handler. It fills
                                    // the result and the Discount's pktMasterId.
                                    searchResult.setStone_ID(stoneId);
                                    d.setPktMasterId(stoneId);

                                    // getJSONObject throws when mapOfOtherDetails is missing or is
                                    // not an object, ending the parse with a toast before any view
                                    // is updated.
                                    JSONObject details = obj.getJSONObject("mapOfOtherDetails");
                                    // The shape code is written to both the label and values. A
                                    // missing code shows "-" in both.
                                    if (details.has("shapeCode") && !details.isNull("shapeCode")) {
                                        String shapeCode = details.getString("shapeCode");
                                        searchResult.setStone_shape(shapeCode);
                                        values.put("shapeCode", shapeCode);
                                        shapeText.setText(details.getString("shapeCode"));
                                    } else {
                                        values.put("shapeCode", "-");
                                        shapeText.setText("-");
                                    }
                                    // Each code label that follows shows its code when present and
                                    // non-null, and "NON" otherwise.
                                    if (details.has("tinCodeSn") && !details.isNull("tinCodeSn")) {
                                        conditionText.setText(details.getString("tinCodeSn"));
                                    } else {
                                        conditionText.setText("NON");
                                    }
                                    if (details.has("tbinCodeSn") && !details.isNull("tbinCodeSn")) {
                                        certDateLabel.setText(details.getString("tbinCodeSn"));
                                    } else {
                                        certDateLabel.setText("NON");
                                    }
                                    if (details.has("sbinCodeSn") && !details.isNull("sbinCodeSn")) {
                                        clarityGradeLabel.setText(details.getString("sbinCodeSn"));
                                    } else {
                                        clarityGradeLabel.setText("NON");
                                    }
                                    if (details.has("soinCodeSn") && !details.isNull("soinCodeSn")) {
                                        cutTypeText.setText(details.getString("soinCodeSn"));
                                    } else {
                                        cutTypeText.setText("NON");
                                    }
                                    if (details.has("toinCodeSn") && !details.isNull("toinCodeSn")) {
                                        cutQualityText.setText(details.getString("toinCodeSn"));
                                    } else {
                                        cutQualityText.setText("NON");
                                    }
                                    if (details.has("sinCodeSn") && !details.isNull("sinCodeSn")) {
                                        heightText.setText(details.getString("sinCodeSn"));
                                    } else {
                                        heightText.setText("NON");
                                    }
                                    if (details.has("extraFacetSn") && !details.isNull("extraFacetSn")) {
                                        extraFacetText.setText(details.getString("extraFacetSn"));
                                    } else {
                                        extraFacetText.setText("NON");
                                    }
                                    if (details.has("girdleOpenCodeSn") && !details.isNull("girdleOpenCodeSn")) {
                                        cutLabel.setText(details.getString("girdleOpenCodeSn"));
                                    } else {
                                        cutLabel.setText("NON");
                                    }
                                    if (details.has("pavOpenCodeSn") && !details.isNull("pavOpenCodeSn")) {
                                        clarityLabel.setText(details.getString("pavOpenCodeSn"));
                                    } else {
                                        clarityLabel.setText("NON");
                                    }
                                    // Bid terms and term days go into the Discount as strings,
                                    // with "" when absent.
                                    if (details.has("bidTermsDays") && !details.isNull("bidTermsDays")) {
                                        d.setBidTermsDay(details.getString("bidTermsDays"));
                                    } else {
                                        d.setBidTermsDay("");
                                    }
                                    if (details.has("bidTerms") && !details.isNull("bidTerms")) {
                                        d.setBidTerms(details.getString("bidTerms"));
                                    } else {
                                        d.setBidTerms("");
                                    }
                                    // Only an explicit false disables and dims the alt bid button.
                                    // True, or a missing key, leaves the button as the previous
                                    // load set it.
                                    if (details.has("isAllowEditBid") && !details.isNull("isAllowEditBid")) {
                                        d.setAllowEditBid(details.getBoolean("isAllowEditBid"));
                                        if (!details.getBoolean("isAllowEditBid")) {
                                            bidButtonAlt.setClickable(false);
                                            bidButtonAlt.setAlpha(128);
                                        }
                                    }
                                    // A present id rewrites phygitalUrl, replaces cartStoneIds
                                    // with a list of just this id, and sets the Discount's
                                    // searchId. When it is absent, values gets "-" and searchId
                                    // gets "", but cartStoneIds keeps its old contents.
                                    if (obj.has("id") && !obj.isNull("id")) {
                                        String id = obj.getString("id");
                                        phygitalUrl = id;
                                        cartStoneIds = new ArrayList<>();
                                        cartStoneIds.add(id);
                                        values.put("id", id);

                                        d.setSearchId(id);
                                    } else {
                                        values.put("id", "-");
                                        d.setSearchId("");
                                    }
                                    //inLab
                                    if (obj.has("isInLab") && !obj.isNull("isInLab")) {
                                        // Only changed when the key is present. A reply without
                                        // isInLab keeps the previous stone's inLab for
                                        // checkUsageLimit.
                                        inLab = obj.getBoolean("isInLab");
                                        d.setInLab(inLab);
                                    }
                                    if (obj.has("isSold") && !obj.isNull("isSold")) {
                                        // The reply's isSold flag is stored in isDownloading, with
                                        // false as the default.
                                        isDownloading = obj.getBoolean("isSold");
                                    } else {
                                        isDownloading = false;
                                    }

                                    // Set iswhislist
                                    if (obj.has("isInWishlist") && !obj.isNull("isInWishlist")) {
                                        // True switches the icon to the filled heart. False leaves
                                        // the icon as it was and records false in the Discount.
                                        boolean iswishList = obj.getBoolean("isInWishlist");

                                        if (iswishList) {
                                            wishlistIcon.setImageResource(R.drawable.ic_heart_fill);
                                        }

                                        d.setInWishlist(iswishList);
                                        // The wishlist entry id is read only when isInWishlist is
                                        // present and wishListObj holds an id.
                                        if (obj.has("mapOfOtherDetails") && !obj.isNull("mapOfOtherDetails")) {
                                            JSONObject mapOfOtherDetails = obj.getJSONObject("mapOfOtherDetails");
                                            if (mapOfOtherDetails.has("wishListObj") && !mapOfOtherDetails.isNull("wishListObj")) {

                                                JSONObject wishListObj = mapOfOtherDetails.getJSONObject("wishListObj");
                                                if (wishListObj.has("id") && !wishListObj.isNull("id")) {
                                                    String wishlistid = wishListObj.getString("id");
                                                    d.setWhislistid(wishlistid);
                                                }
                                            }

                                        }
                                    }

                                    //has ve view request
                                    if (obj.has("hasViewRequest") && !obj.isNull("hasViewRequest")) {
                                        // Recorded in the Discount only. A missing key leaves the
                                        // Discount's default.
                                        boolean hasViewReq = obj.getBoolean("hasViewRequest");

                                        d.setHasViewRequest(hasViewReq);
                                    }

                                    // The stock code comes from the reply's "stoneId" key, which
                                    // is separate from its "id".
                                    if (obj.has("stoneId") && !obj.isNull("stoneId")) {
                                        String stock_code = obj.getString("stoneId");
                                        searchResult.setstone_stock_name(stock_code);
                                        values.put("stock", stock_code);

                                        d.setStocks(stock_code);
                                    } else {
                                        d.setStocks("");
                                        values.put("stock", "-");
                                    }
                                    // When both keys exist, serialNo overwrites the stock name set
                                    // from stoneId just above, so serialNo wins. It is also kept
                                    // in accountId.
                                    if (obj.has("serialNo") && !obj.isNull("serialNo")) {
                                        String serialNo = obj.getString("serialNo");
                                        accountId = serialNo;
                                        searchResult.setstone_stock_name(serialNo);
                                        values.put("serialNo", serialNo);

                                        d.setSerialNo(serialNo);
                                    } else {
                                        values.put("serialNo", "-");
                                    }
                                    //Check for isEbid
                                    if (obj.has("isEbid") && !obj.isNull("isEbid")) {
                                        // For an ebid stone, the cart, add-offer and certificate
                                        // icons are hidden. Otherwise they are shown.
                                        isEbid = obj.getBoolean("isEbid");
                                        if (isEbid) {
                                            cartImage.setVisibility(View.GONE);
                                            addOffDiscImage.setVisibility(View.GONE);
                                            certIcon.setVisibility(View.GONE);
                                        } else {
                                            cartImage.setVisibility(View.VISIBLE);
                                            addOffDiscImage.setVisibility(View.VISIBLE);
                                            certIcon.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // With no isEbid key, the bottom layout is shown and
                                        // isEbid keeps its earlier value, which the next block
                                        // still reads.
                                        bottomUpLayout.setVisibility(View.VISIBLE);

                                    }

                                    // An ebid stone with a bidId shows the alt bid button instead
                                    // of the cart icon. One without a bidId shows the cart icon.
                                    // Non-ebid stones leave both alone.
                                    if (isEbid) {
                                        if (obj.has("bidId") && !obj.isNull("bidId")) {
                                            d.setBidId(obj.getString("bidId"));
                                            cartIcon.setVisibility(View.GONE);
                                            bidButtonAlt.setVisibility(View.VISIBLE);
                                        } else {
                                            bidButtonAlt.setVisibility(View.GONE);
                                            cartIcon.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    //for isHold
                                    if (obj.has("isHold") && !obj.isNull("isHold")) {
                                        // Recorded in the Discount only.
                                        boolean isHold = obj.getBoolean("isHold");
                                        d.setHold(isHold);
                                    }

                                    //Check for isPhycital active
                                    if (obj.has("isPhygitalActive") && !obj.isNull("isPhygitalActive")) {
                                        // The phygital layout is visible only when the flag is
                                        // present and true. False or a missing key hides it.
                                        isWishlistLoaded = true;
                                        boolean isPhygitalActive = obj.getBoolean("isPhygitalActive");
                                        if (isPhygitalActive) {
                                            phygitalLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            phygitalLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        phygitalLayout.setVisibility(View.GONE);
                                    }

                                    //Set stones weight
                                    if (obj.has("carat") && !obj.isNull("carat")) {
                                        // The carat is rounded to two decimals, formatted, and
                                        // parsed back into a double, so 1.234 becomes "1.23" in
                                        // values and 1.23 on the result.
                                        Double stone_weight = obj.getDouble("carat");
                                        String res = String.valueOf(priceFormat.format(stone_weight));
                                        Double stweight = Double.parseDouble(res);
                                        searchResult.setStone_weight(stweight.doubleValue());
                                        values.put("weight", res);
                                    } else {
                                        values.put("weight", "-");
                                    }

                                    // The country is copied as text, with "-" when it is missing.
                                    if (obj.has("country") && !obj.isNull("country")) {
                                        String stone_country = obj.getString("country");
                                        values.put("country", stone_country);
                                    } else {
                                        values.put("country", "-");
                                    }

                                    //View shape image
                                    if (obj.has("shapeImage")) {
                                        // The image name is appended to the shape image base URL
                                        // and loaded into pinIcon. Only presence is checked, not
                                        // null.
                                        String shapeImg = ApiUrls.shapeImageUrl + obj.getString("shapeImage");
                                        ImageLoader.with(context).u(shapeImg)
                                                .c(new o1.f_2()
                                                        .k(R.color.white).g(y0.j_2.a))
                                                .x0(pinIcon);
                                    }
                                    //Set Stones Color
                                    if (obj.has("codeOfColorForDisplay") && !obj.isNull("codeOfColorForDisplay")) {
                                        // The display colour is reformatted for line breaks. For
                                        // example, "D,,F" first becomes "D,  ,F" so the empty slot
                                        // keeps a gap, and then "D,\n  ,\nF" so each entry sits on
                                        // its own line.
                                        String stone_color = obj.getString("codeOfColorForDisplay");
                                        searchResult.setStone_color(stone_color);
                                        String stoneColor;

                                        // Padding the double comma first keeps an empty slot from
                                        // collapsing into a blank line next to a comma.
                                        if (stone_color.contains(",,")) {
                                            stoneColor = stone_color.replace(",,", ",  ,");
                                        } else {
                                            stoneColor = stone_color;
                                        }
                                        // This tests the original string, but any string that had
                                        // ",," also had ",", so the newline step always runs after
                                        // padding. "D,E" becomes "D,\nE".
                                        if (stone_color.contains(",")) {
                                            stoneColor = stoneColor.replace(",", ",\n");
                                        }
                                        values.put("stoneColor", stoneColor);
                                    } else {
                                        values.put("stoneColor", "-");
                                    }

                                    // A "*" colour code shows actionLayout2 and the clarity layout
                                    // and hides both colour layouts. Any other code does the
                                    // reverse. A missing code leaves all four as they were.
                                    if (obj.has("codeOfColor") && !obj.isNull("codeOfColor")) {
                                        if (obj.getString("codeOfColor").equals("*")) {
                                            actionLayout2.setVisibility(View.VISIBLE);
                                            colorCalLayout.setVisibility(View.GONE);
                                            colorValueLayoutB.setVisibility(View.GONE);
                                            clarityLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            clarityLayout.setVisibility(View.GONE);
                                            actionLayout2.setVisibility(View.GONE);
                                            colorCalLayout.setVisibility(View.VISIBLE);
                                            colorValueLayoutB.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    //Set Stones Clearity
                                    if (obj.has("codeOfClarity") && !obj.isNull("codeOfClarity")) {
                                        // Missing clarity is stored as "*", not "-".
                                        String stone_clearity = obj.getString("codeOfClarity");
                                        searchResult.setStone_clearity(stone_clearity);
                                        values.put("stoneClarity", stone_clearity);
                                    } else {
                                        values.put("stoneClarity", "*");
                                    }

                                    // Cut is stored as "-" both when the key is missing and when
                                    // the string is empty.
                                    if (obj.has("codeOfCut") && !obj.isNull("codeOfCut")) {
                                        String stone_cut_polish = obj.getString("codeOfCut");
                                        if (!stone_cut_polish.equals("")) {
                                            values.put("stoneCut", stone_cut_polish);
                                        } else {
                                            values.put("stoneCut", "-");
                                        }
                                    } else {
                                        values.put("stoneCut", "-");
                                    }

                                    // Polish and symmetry are copied as text, with "-" for
                                    // missing.
                                    if (obj.has("codeOfPolish") && !obj.isNull("codeOfPolish")) {
                                        String stone_polish = obj.getString("codeOfPolish");
                                        values.put("stonePolish", stone_polish);
                                    } else {
                                        values.put("stonePolish", "-");
                                    }

                                    if (obj.has("codeOfSymmentry") && !obj.isNull("codeOfSymmentry")) {
                                        String stone_symmetry = obj.getString("codeOfSymmentry");
                                        values.put("stoneSym", stone_symmetry);
                                    } else {
                                        values.put("stoneSym", "-");
                                    }

                                    //Set Certificate Name (LAB)
                                    if (obj.has("lab") && !obj.isNull("lab")) {
                                        // The lab name goes under stoneLab and the certificate
                                        // number under stoneReport.
                                        String stone_lab = obj.getString("lab");
                                        values.put("stoneLab", stone_lab);
                                    } else {
                                        values.put("stoneLab", "-");
                                    }
                                    if (obj.has("certNo") && !obj.isNull("certNo")) {
                                        String certNo = obj.getString("certNo");
                                        values.put("stoneReport", certNo);
                                    } else {
                                        values.put("stoneReport", "-");
                                    }

                                    //Set Stone Fluorecence
                                    if (obj.has("codeOfFluorescence") && !obj.isNull("codeOfFluorescence")) {
                                        // Missing fluorescence is stored as "*".
                                        String stone_fluo = obj.getString("codeOfFluorescence");
                                        values.put("stoneFluo", stone_fluo);
                                    } else {
                                        values.put("stoneFluo", "*");
                                    }

                                    // The same image URL is stored under two keys, and both become
                                    // "" when it is absent.
                                    if (obj.has("imageUrl") && !obj.isNull("imageUrl")) {
                                        String stoneImage = obj.getString("imageUrl");
                                        values.put("stoneImage", stoneImage);
                                        values.put("saveImageUrl", stoneImage);
                                    } else {
                                        values.put("stoneImage", "");
                                        values.put("saveImageUrl", "");
                                    }
                                    // A present videoUrl sets both video flags true. An absent one
                                    // clears the URL and both flags, so they never describe the
                                    // previous stone.
                                    if (obj.has("videoUrl") && !obj.isNull("videoUrl")) {
                                        videoUrl = obj.getString("videoUrl");
                                        values.put("stoneVideo", videoUrl);
                                        hasVideoUrl = true;
                                        hasVideo = true;
                                    } else {
                                        values.put("stoneVideo", "");
                                        videoUrl = "";
                                        hasVideoUrl = false;
                                        hasVideo = false;
                                    }

                                    if (obj.has("certNo") && !obj.isNull("certNo")) {
                                        String certNo = obj.getString("certNo");
                                    }
                                    // The certificate link is stored under stoneCertificate, with
                                    // "" when it is missing.
                                    if (obj.has("certificateUrl") && !obj.isNull("certificateUrl")) {
                                        String url = obj.getString("certificateUrl");
                                        values.put("stoneCertificate", url);
                                    } else {
                                        values.put("stoneCertificate", "");

                                    }
                                    // The save-video link is kept in a field, in values and in the
                                    // Discount. It is "" in all three when absent.
                                    if (obj.has("saveVideoUrl") && !obj.isNull("saveVideoUrl")) {
                                        defaultVideoUrl = obj.getString("saveVideoUrl");
                                        values.put("saveVideoUrl", defaultVideoUrl);
                                        d.setStoneVideo(defaultVideoUrl);
                                    } else {
                                        defaultVideoUrl = "";
                                        values.put("saveVideoUrl", "");
                                        d.setStoneVideo(defaultVideoUrl);
                                    }
                                    // The alternate MP4 link fills video360Url and sets has360.
                                    // When absent, both are cleared.
                                    if (obj.has("alternateMp4Url") && !obj.isNull("alternateMp4Url")) {
                                        video360Url = obj.getString("alternateMp4Url");
                                        values.put("alternateMp4Url", video360Url);
                                        has360 = true;
                                    } else {
                                        video360Url = "";
                                        values.put("alternateMp4Url", "");
                                        has360 = false;
                                    }

                                    // Milky and shade codes are copied as raw text, with "-" when
                                    // missing.
                                    if (obj.has("codeOfMilky") && !obj.isNull("codeOfMilky")) {
                                        values.put("codeOfMilky", obj.getString("codeOfMilky"));
                                    } else {
                                        values.put("codeOfMilky", "-");
                                    }

                                    if (obj.has("codeOfShade") && !obj.isNull("codeOfShade")) {
                                        values.put("codeOfShade", obj.getString("codeOfShade"));
                                    } else {
                                        values.put("codeOfShade", "-");
                                    }

                                    // eyeClean is kept as text, so "true" or "false" stays a
                                    // string.
                                    if (obj.has("eyeClean") && !obj.isNull("eyeClean")) {
                                        String eyeClean = obj.getString("eyeClean");
                                        values.put("eyeClean", eyeClean);
                                    } else {
                                        values.put("eyeClean", "-");
                                    }

                                    // Numeric proportions from here to pavilionHeight are
                                    // formatted with two decimals, so 57 becomes "57.00". Missing
                                    // values become "-".
                                    if (obj.has("tablePercentage") && !obj.isNull("tablePercentage")) {
                                        double tablePercentage = obj.getDouble("tablePercentage");
                                        values.put("tablePercentage", priceFormat.format(tablePercentage));
                                    } else {
                                        values.put("tablePercentage", "-");
                                    }

                                    if (obj.has("girdle") && !obj.isNull("girdle")) {
                                        double girdle = obj.getDouble("girdle");
                                        values.put("girdle", priceFormat.format(girdle));
                                    } else {
                                        values.put("girdle", "-");
                                    }

                                    if (obj.has("crownAngle") && !obj.isNull("crownAngle")) {
                                        double crownAngle = obj.getDouble("crownAngle");
                                        values.put("crownAngle", priceFormat.format(crownAngle));
                                    } else {
                                        values.put("crownAngle", "-");
                                    }

                                    if (obj.has("crownHeight") && !obj.isNull("crownHeight")) {
                                        double crownHeight = obj.getDouble("crownHeight");
                                        values.put("crownHeight", priceFormat.format(crownHeight));
                                    } else {
                                        values.put("crownHeight", "-");
                                    }

                                    if (obj.has("pavilionAngle") && !obj.isNull("pavilionAngle")) {
                                        double pavilionAngle = obj.getDouble("pavilionAngle");
                                        values.put("pavilionAngle", priceFormat.format(pavilionAngle));
                                    } else {
                                        values.put("pavilionAngle", "-");
                                    }

                                    if (obj.has("pavilionHeight") && !obj.isNull("pavilionHeight")) {
                                        double pavilionHeight = obj.getDouble("pavilionHeight");
                                        values.put("pavilionHeight", priceFormat.format(pavilionHeight));
                                    } else {
                                        values.put("pavilionHeight", "-");
                                    }

                                    // Culet and luster are copied as raw text, with "-" for
                                    // missing.
                                    if (obj.has("codeOfCulet") && !obj.isNull("codeOfCulet")) {
                                        values.put("codeOfCulet", obj.getString("codeOfCulet"));
                                    } else {
                                        values.put("codeOfCulet", "-");
                                    }

                                    if (obj.has("codeOfLuster") && !obj.isNull("codeOfLuster")) {
                                        values.put("codeOfLuster", obj.getString("codeOfLuster"));
                                    } else {
                                        values.put("codeOfLuster", "-");
                                    }

                                    // Each dimension starts as "" so a missing one leaves an empty
                                    // slot in the measurement string rather than a placeholder.
                                    String l = "";
                                    String w = "";
                                    String h = "";

                                    if (obj.has("length") && !obj.isNull("length")) {
                                        l = priceFormat.format(obj.getDouble("length"));
                                    }

                                    if (obj.has("width") && !obj.isNull("width")) {
                                        w = priceFormat.format(obj.getDouble("width"));
                                    }

                                    if (obj.has("height") && !obj.isNull("height")) {
                                        h = priceFormat.format(obj.getDouble("height"));
                                    }
                                    // Length 6.5, width 6.52 and height 4.03 give
                                    // "6.50-6.52*4.03". A missing width gives "6.50-*4.03", and
                                    // nothing present gives "-*".
                                    String s = l + "-" + w + "*" + h;
                                    measurementText.setText(s);
                                    values.put("measurement", s);

                                    // Diameter and ratio are read as strings without formatting.
                                    // totDepth, just below, is the one formatted number in this
                                    // group.
                                    if (obj.has("diameter") && !obj.isNull("diameter")) {
                                        values.put("diameter", obj.getString("diameter"));
                                    } else {
                                        values.put("diameter", "-");
                                    }

                                    if (obj.has("ratio") && !obj.isNull("ratio")) {
                                        values.put("ratio", obj.getString("ratio"));
                                    } else {
                                        values.put("ratio", "-");
                                    }

                                    if (obj.has("totDepth") && !obj.isNull("totDepth")) {
                                        values.put("totDepth", priceFormat.format(obj.getDouble("totDepth")));
                                    } else {
                                        values.put("totDepth", "-");
                                    }

                                    // Comments and girdle description are copied as text, with "-"
                                    // when missing.
                                    if (obj.has("sgpComment") && !obj.isNull("sgpComment")) {
                                        values.put("sgpComment", obj.getString("sgpComment"));
                                    } else {
                                        values.put("sgpComment", "-");
                                    }

                                    if (obj.has("gridleDesc") && !obj.isNull("gridleDesc")) {
                                        values.put("gridleDesc", obj.getString("gridleDesc"));
                                    } else {
                                        values.put("gridleDesc", "-");
                                    }

                                    // From here, an empty string is treated like a missing key.
                                    // strLn, lrHalf, keyToSym and comment become "-".
                                    if (obj.has("strLn") && !obj.isNull("strLn")) {
                                        String strLn = obj.getString("strLn");
                                        if (!strLn.equals("")) {
                                            values.put("strLn", strLn);
                                        } else {
                                            values.put("strLn", "-");
                                        }
                                    } else {
                                        values.put("strLn", "-");
                                    }

                                    if (obj.has("lrHalf") && !obj.isNull("lrHalf")) {
                                        String lrHalf = obj.getString("lrHalf");
                                        if (!lrHalf.equals("")) {
                                            values.put("lrHalf", lrHalf);
                                        } else {
                                            values.put("lrHalf", "-");
                                        }
                                    } else {
                                        values.put("lrHalf", "-");
                                    }

                                    // efCode also treats a literal "-" as empty, so "", "-" and a
                                    // missing key all become "NON".
                                    if (obj.has("efCode") && !obj.isNull("efCode")) {
                                        String efCode = obj.getString("efCode");
                                        if (!efCode.equals("") && !efCode.equals("-")) {
                                            values.put("efCode", efCode);
                                        } else {
                                            values.put("efCode", "NON");
                                        }
                                    } else {
                                        values.put("efCode", "NON");
                                    }

                                    if (obj.has("keyToSym") && !obj.isNull("keyToSym")) {
                                        String keyToSym = obj.getString("keyToSym");
                                        if (!keyToSym.equals("")) {
                                            values.put("keyToSym", keyToSym);
                                        } else {
                                            values.put("keyToSym", "-");
                                        }
                                    } else {
                                        values.put("keyToSym", "-");
                                    }

                                    if (obj.has("comment") && !obj.isNull("comment")) {
                                        String comment = obj.getString("comment");
                                        if (!comment.equals("")) {
                                            values.put("comment", comment);
                                        } else {
                                            values.put("comment", "-");
                                        }
                                    } else {
                                        values.put("comment", "-");
                                    }

                                    // The six name fields use "NON" for both empty and missing
                                    // values.
                                    if (obj.has("tinName") && !obj.isNull("tinName")) {
                                        String tinName = obj.getString("tinName");
                                        if (!tinName.equals("")) {
                                            values.put("tinName", tinName);
                                        } else {
                                            values.put("tinName", "NON");
                                        }
                                    } else {
                                        values.put("tinName", "NON");
                                    }

                                    if (obj.has("tbinName") && !obj.isNull("tbinName")) {
                                        String tbinName = obj.getString("tbinName");
                                        if (!tbinName.equals("")) {
                                            values.put("tbinName", tbinName);
                                        } else {
                                            values.put("tbinName", "NON");
                                        }
                                    } else {
                                        values.put("tbinName", "NON");
                                    }

                                    if (obj.has("toinName") && !obj.isNull("toinName")) {
                                        String toinName = obj.getString("toinName");
                                        if (!toinName.equals("")) {
                                            values.put("toinName", toinName);
                                        } else {
                                            values.put("toinName", "NON");
                                        }
                                    } else {
                                        values.put("toinName", "NON");
                                    }

                                    if (obj.has("sinName") && !obj.isNull("sinName")) {
                                        String sinName = obj.getString("sinName");
                                        if (!sinName.equals("")) {
                                            values.put("sinName", sinName);
                                        } else {
                                            values.put("sinName", "NON");
                                        }
                                    } else {
                                        values.put("sinName", "NON");
                                    }

                                    if (obj.has("sbinName") && !obj.isNull("sbinName")) {
                                        String sbinName = obj.getString("sbinName");
                                        if (!sbinName.equals("")) {
                                            values.put("sbinName", sbinName);
                                        } else {
                                            values.put("sbinName", "NON");
                                        }
                                    } else {
                                        values.put("sbinName", "NON");
                                    }

                                    if (obj.has("soinName") && !obj.isNull("soinName")) {
                                        String soinName = obj.getString("soinName");
                                        if (!soinName.equals("")) {
                                            values.put("soinName", soinName);
                                        } else {
                                            values.put("soinName", "NON");
                                        }
                                    } else {
                                        values.put("soinName", "NON");
                                    }

                                    // The inclusion plotting link is stored as "" when absent.
                                    if (obj.has("inclusionPlottingUrl") && !obj.isNull("inclusionPlottingUrl")) {
                                        String inclusionPlottingUrl = obj.getString("inclusionPlottingUrl");
                                        values.put("inclusionPlottingUrl", inclusionPlottingUrl);
                                    } else {
                                        values.put("inclusionPlottingUrl", "");
                                    }

                                    // gRap is shown with two decimals and stored in the Discount.
                                    // When it is missing, the label reads "0" and the Discount
                                    // gets 0.0.
                                    if (obj.has("gRap") && !obj.isNull("gRap")) {
                                        double rapPrice = obj.getDouble("gRap");
                                        String grapPrice = String.valueOf(priceFormat.format(rapPrice));
                                        grapPriceText.setText(grapPrice);
                                        d.setgRap(rapPrice);
                                    } else {
                                        grapPriceText.setText("0");
                                        d.setgRap(0.0);
                                    }

                                    //Set Stone Price PerCarat Rate
                                    if (obj.has("perCaratePrice") && !obj.isNull("perCaratePrice")) {
                                        // Per-carat price is kept as a double for bidText and as
                                        // text in the Discount. Without the key, neither changes.
                                        double stone_price_percent = obj.getDouble("perCaratePrice");
                                        lastPrice = obj.getDouble("perCaratePrice");
                                        d.setPerCaratPrice(String.valueOf(stone_price_percent));
                                    }

                                    //Set Stone Price with Discount
                                    if (obj.has("disc")) {
                                        // The "disc" value is kept both as basePrice for
                                        // amountView and as text in the Discount.
                                        double baseValues = obj.getDouble("disc");
                                        basePrice = obj.getDouble("disc");
                                        d.setDiscount(String.valueOf(baseValues));
                                    }

                                    // The reply's total is kept for discountTagLabel. Without the
                                    // key, the previous total stays.
                                    if (obj.has("totalPrice") && !obj.isNull("totalPrice")) {
                                        double totalPriceSc = obj.getDouble("totalPrice");
                                        totalPrice = totalPriceSc;
                                    }

                                    //Set LastSearch
                                    if (obj.has("shareLink") && !obj.isNull("shareLink")) {
                                        // The share link is stored in lastSearch, and the old one
                                        // stays if the reply has none.
                                        lastSearch = obj.getString("shareLink");
                                    }

                                    // A second read of mapOfOtherDetails. The girdle and pavilion
                                    // open codes already shown in labels are also stored in
                                    // values, and the offer's userDiscount goes into the Discount
                                    // when present.
                                    if (obj.has("mapOfOtherDetails") && !obj.isNull("mapOfOtherDetails")) {
                                        JSONObject mapOfOtherDetails = obj.getJSONObject("mapOfOtherDetails");

                                        if (mapOfOtherDetails.has("pavOpenCodeSn") && !mapOfOtherDetails.isNull("pavOpenCodeSn")) {
                                            String pavOpenCodeSn = mapOfOtherDetails.getString("pavOpenCodeSn");
                                            values.put("pavOpenCodeSn", pavOpenCodeSn);
                                        } else {
                                            values.put("pavOpenCodeSn", "NON");
                                        }

                                        if (mapOfOtherDetails.has("girdleOpenCodeSn") && !mapOfOtherDetails.isNull("girdleOpenCodeSn")) {
                                            String girdleOpenCodeSn = mapOfOtherDetails.getString("girdleOpenCodeSn");
                                            values.put("girdleOpenCodeSn", girdleOpenCodeSn);
                                        } else {
                                            values.put("girdleOpenCodeSn", "NON");
                                        }

                                        if (mapOfOtherDetails.has("offerObj") && !mapOfOtherDetails.isNull("offerObj")) {
                                            JSONObject offerObj = mapOfOtherDetails.getJSONObject("offerObj");
                                            if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                                d.setUserDiscount(offerObj.getDouble("userDiscount"));
                                            }
                                        }
                                    }
                                    // The record joins the list that was emptied at the start, so
                                    // discounts now holds just this stone.
                                    discounts.add(d);
                                    // Runs only after every values entry and the Discount have
                                    // been written for this stone.
                                    populateStoneDetails();
                                } else {
                                    showNoDataDialog();
                                }
                            } else {
                                // Missing or null data shows the "data not found" text, then
                                // replaces this screen.
                                ToastUtils.showToast(context, context.getResources().getString(R.string.dataNotFound));
                                // This cast requires the fragment's context to be a MainActivity.
                                // Any other host throws ClassCastException here.
                                mainActivity = (MainActivity) context;
                                mainActivity.openFragment(new NotFoundFragment(), NotFoundFragment.class.getName(), false);
                            }
                        } else {
                            // A non-200 status replaces this screen with NotFoundFragment without
                            // a toast.
                            mainActivity = (MainActivity) context;
                            mainActivity.openFragment(new NotFoundFragment(), NotFoundFragment.class.getName(), false);
                        }

                        // Runs after every outcome above, including the not-found ones. An Ebid
                        // source loads terms, and any other source writes the stored prices.
                        if (actionType.equals(SearchSource.valueOf("Ebid"))) {
                            loadTerms();
                        } else {
                            // With lastPrice 1234.5 the label reads "1234.50". On failed or
                            // partial replies these fields still hold the previous stone's values,
                            // or 0.0.
                            bidText.setText(String.format("%.2f", lastPrice));
                            amountView.setText(String.format("%.2f", basePrice));
                            discountTagLabel.setText(String.format("%.2f", totalPrice));
                        }
                    } catch (JSONException e) {
                        // Any missing required key or bad type ends parsing here. The views keep
                        // what was already set, and the exception message is shown in a toast.
                        e.printStackTrace();
                        ToastUtils.showToast(context, "Json Error" + e.getMessage());
                    } catch (NumberFormatException e) {

                    }
                }

                // Request failures only show the error text. No view or field is changed.
                @Override
                public void onError(String error) {
                    ToastUtils.showToast(context, error);
                }
            });
        }
    }
}
