package app.search;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.ApiUrls;
import app.util.JsonApi;
import app.util.ToastUtils;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Data_Search_Result;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.R;
import enums.SearchSource;
import imaging.ImageLoader;
import listeners.ItemClickListener;
import listeners.ResponseCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

// Loads a stone's details from the server and fills the screen with them.
// showNoDataDialog(), populateStoneDetails() and loadStoneTerms() are declared
// in the other parts of this class.
public class StoneDetailFragment extends Fragment implements View.OnTouchListener,
        View.OnClickListener, ItemClickListener {

        /**
         * Static, so these views outlive the fragment instance and are shared by every instance.
         */
        public static ImageView bidIconOne;
        public static ImageView bidIconTwo;
        public static ImageView bidIconThree;
        private TextView caratLabel;
        private ImageView cartButton;
        private ImageView addOffDiscButton;
        private ImageView imageWishlist;
        private LinearLayout actionLayout;
        private ImageView imageCartButton;
        private TextView pavOpenCodeText;
        private TextView girdleOpenCodeText;
        private String userId;
        private LinearLayout bottomUpLayout;
        double discountValue;
        private ImageView imageNecklace;
        double discountRate;
        private TextView shapeText;
        private double basePrice;
        private TextView extraFacetText;
        private TextView measurementText;
        Double offerPrice;
        Double offerDiscount;
        private TextView priceText;
        private TextView detailLabel;
        private TextView locationText;
        private TextView reserveText;
        private ImageView stoneImageView;
        private TextView incTableText;
        private TextView amountText;
        private Context context;
        private TextView appraisalText;
        private LinearLayout colorFullLayout;
        private LinearLayout colorCalibrationLayout;
        private LinearLayout colorPartialMarker;
        private String pktMasterId;
        private LinearLayout colorFullMarker;
        private LinearLayout clarityLayout;
        private WebView webView;
        private TextView gRapText;
        private TextView carateText;
        private TextView titleText;
        private TextView minText;
        /**
         * Holds only the current stone's id once a load succeeds.
         */
        private ArrayList<String> pktMasterIds = new ArrayList<>();
        boolean isZoomed = false;
        private String shareLink = "";
        private String videoUrl = "";
        private String digiLink = "";
        private String plottingLink = "";
        private String saveVideoUrl = "";
        private String stoneVideoLink = "";
        private String alternateMp4Url = "";
        private boolean isFavourite = false;
        /**
         * Formats prices and measurements with two decimal places. For example, 12.5 becomes
         * "12.50".
         */
        DecimalFormat priceFormat = new DecimalFormat("0.00");
        private List<Discount> discounts = new ArrayList<>();
        private String searchKey = "";
        private boolean hasVideo = true;
        private boolean hasVideo2 = false;
        private boolean hasSaveVideo = false;
        boolean isEbid = false;
        private String stoneKey;
        private String stoneId;
        private String serialNumber;
        /**
         * Used with put on every load, so it must be created before loadStoneDetails runs.
         */
        private HashMap<String, String> stoneDetails;
        private SearchSource callbackHandler;

        /**
         * Fetches one stone for the given id and user, fills the views, stoneDetails and a single
         * Discount entry, then fills the screen. Failures show a toast and may navigate to the
         * not-found screen.
         */
        private void loadStoneDetails(String stoneIdToLoad, String fallbackUserId) {

                // The list is rebuilt on every load and receives exactly one entry, at the end of
                // a successful parse. It stays empty if parsing stops early.
                discounts = new ArrayList<>();

                // Created before the request and captured by the callback, which fills it in field
                // by field before adding it to discounts.
                Discount discount = new Discount();


                String urlToHit = null;

                userId = fallbackUserId;
                stoneId = stoneIdToLoad;
                // The second argument of Uri.encode is the set of characters left unescaped, so U,
                // T, F, - and 8 pass through as they are. The result is encoded again when the URL
                // is built, so a space becomes "%20" here and then "%2520" in the request.
                String application_user = Uri.encode(fallbackUserId, "UTF-8");

                // A non-empty searchKey takes precedence over the stone id passed in. The stone id
                // is still stored in the stoneId field either way.
                if (searchKey != null && !searchKey.equals("")) {
                        urlToHit = String.format(ApiUrls.viewStoneByStoneIdAndUserIdUrl, Uri.encode(searchKey), Uri.encode(application_user));
                } else {
                        urlToHit = String.format(ApiUrls.viewStoneByStoneIdAndUserIdUrl, Uri.encode(stoneIdToLoad), Uri.encode(application_user));
                }

                if (urlToHit != null) {
                        // The callback writes to views and fields of this fragment, so they must
                        // still be bound when the response arrives.
                        JsonApi.getJson(getActivity(), urlToHit, new JSONObject(), true, new ResponseCallback() {
                                @Override
                                public void onError(String errorMessage) {
                                        ToastUtils.showToast(context, errorMessage);
                                }

                                @Override
                                public void onSuccess(String json) {
                                        try {
                                                JSONObject responseJson = new JSONObject(json);
                                                // getInt and getString throw JSONException when
                                                // "status" or "message" is missing. The catch below
                                                // then shows an error toast and no navigation
                                                // happens.
                                                int status = responseJson.getInt("status");
                                                responseJson.getString("message");

                                                // A non-200 status and a 200 without data both lead
                                                // to the same toast and jump to NotFoundFragment. An
                                                // empty data object is handled separately with the
                                                // no-data dialog.
                                                if (status == 200) {
                                                        if (responseJson.has("data") && !responseJson.isNull("data")) {
                                                                JSONObject jsonObject;
                                                                jsonObject = responseJson.getJSONObject("data");

                                                                // An empty data object produces the no-data dialog,
                                                                // not the not-found screen.
                                                                if (jsonObject.length() > 0) {
                                                                        Data_Search_Result temp = new Data_Search_Result();
                                                                        String pktMasterId = jsonObject.getString("id");

                                                                        temp.setStone_ID(pktMasterId);
                                                                        discount.setPktMasterId(pktMasterId);

                                                                        // mapOfOtherDetails is required: getJSONObject
                                                                        // throws when it is missing, and parsing stops
                                                                        // before any field is shown.
                                                                        JSONObject details = jsonObject.getJSONObject("mapOfOtherDetails");

                                                                        if (details.has("shapeCode") && !details.isNull("shapeCode")) {
                                                                                temp.setStone_shape(details.getString("shapeCode"));
                                                                                stoneDetails.put("shapeCode", details.getString("shapeCode"));
                                                                                shapeText.setText(details.getString("shapeCode"));
                                                                        } else {
                                                                                stoneDetails.put("shapeCode", "-");
                                                                                shapeText.setText("-");
                                                                        }

                                                                        if (details.has("tinCodeSn") && !details.isNull("tinCodeSn")) {
                                                                                incTableText.setText(details.getString("tinCodeSn"));
                                                                        } else {
                                                                                incTableText.setText("NON");
                                                                        }

                                                                        if (details.has("tbinCodeSn") && !details.isNull("tbinCodeSn")) {
                                                                                amountText.setText(details.getString("tbinCodeSn"));
                                                                        } else {
                                                                                amountText.setText("NON");
                                                                        }

                                                                        if (details.has("sbinCodeSn") && !details.isNull("sbinCodeSn")) {
                                                                                locationText.setText(details.getString("sbinCodeSn"));
                                                                        } else {
                                                                                locationText.setText("NON");
                                                                        }

                                                                        if (details.has("soinCodeSn") && !details.isNull("soinCodeSn")) {
                                                                                reserveText.setText(details.getString("soinCodeSn"));
                                                                        } else {
                                                                                reserveText.setText("NON");
                                                                        }

                                                                        if (details.has("toinCodeSn") && !details.isNull("toinCodeSn")) {
                                                                                appraisalText.setText(details.getString("toinCodeSn"));
                                                                        } else {
                                                                                appraisalText.setText("NON");
                                                                        }

                                                                        if (details.has("sinCodeSn") && !details.isNull("sinCodeSn")) {
                                                                                detailLabel.setText(details.getString("sinCodeSn"));
                                                                        } else {
                                                                                detailLabel.setText("NON");
                                                                        }

                                                                        if (details.has("extraFacetSn") && !details.isNull("extraFacetSn")) {
                                                                                extraFacetText.setText(details.getString("extraFacetSn"));
                                                                        } else {
                                                                                extraFacetText.setText("NON");
                                                                        }

                                                                        if (details.has("girdleOpenCodeSn") && !details.isNull("girdleOpenCodeSn")) {
                                                                                girdleOpenCodeText.setText(details.getString("girdleOpenCodeSn"));
                                                                        } else {
                                                                                girdleOpenCodeText.setText("NON");
                                                                        }

                                                                        if (details.has("pavOpenCodeSn") && !details.isNull("pavOpenCodeSn")) {
                                                                                pavOpenCodeText.setText(details.getString("pavOpenCodeSn"));
                                                                        } else {
                                                                                pavOpenCodeText.setText("NON");
                                                                        }

                                                                        if (details.has("bidTermsDays") && !details.isNull("bidTermsDays")) {
                                                                                discount.setBidTermsDay(details.getString("bidTermsDays"));
                                                                        } else {
                                                                                discount.setBidTermsDay("");
                                                                        }

                                                                        if (details.has("bidTerms") && !details.isNull("bidTerms")) {
                                                                                discount.setBidTerms(details.getString("bidTerms"));
                                                                        } else {
                                                                                discount.setBidTerms("");
                                                                        }


                                                                        // "id" was already read without a guard above, so
                                                                        // this branch always runs when execution gets here.
                                                                        // It resets pktMasterIds to hold only this stone.
                                                                        if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                                                                                String temp_pktMasterId = jsonObject.getString("id");
                                                                                StoneDetailFragment.this.pktMasterId = temp_pktMasterId;
                                                                                pktMasterIds = new ArrayList<String>();
                                                                                pktMasterIds.add(temp_pktMasterId);
                                                                                stoneDetails.put("id", temp_pktMasterId);
                                                                                discount.setSearchId(temp_pktMasterId);
                                                                        } else {
                                                                                stoneDetails.put("id", "-");
                                                                                discount.setSearchId("");
                                                                        }

                                                                        // isZoomed changes only when isInLab is present;
                                                                        // otherwise it keeps its previous value.
                                                                        if (jsonObject.has("isInLab") && !jsonObject.isNull("isInLab")) {
                                                                                isZoomed = jsonObject.getBoolean("isInLab");
                                                                                discount.setInLab(isZoomed);
                                                                        }

                                                                        if (jsonObject.has("isInWishlist") && !jsonObject.isNull("isInWishlist")) {
                                                                                boolean isInWishlist = jsonObject.getBoolean("isInWishlist");
                                                                                // Only switches the icon to filled. A false value
                                                                                // never resets it to the empty heart here.
                                                                                if (isInWishlist) {
                                                                                        imageWishlist.setImageResource(R.drawable.ic_heart_fill);
                                                                                }
                                                                                discount.setInWishlist(isInWishlist);

                                                                                if (jsonObject.has("mapOfOtherDetails") && !jsonObject.isNull("mapOfOtherDetails")) {
                                                                                        JSONObject self = jsonObject.getJSONObject("mapOfOtherDetails");
                                                                                        if (self.has("wishListObj") && !self.isNull("wishListObj")) {
                                                                                                JSONObject data = self.getJSONObject("wishListObj");
                                                                                                if (data.has("id") && !data.isNull("id")) {
                                                                                                        discount.setWhislistid(data.getString("id"));
                                                                                                }
                                                                                        }
                                                                                }
                                                                        }

                                                                        if (jsonObject.has("hasViewRequest") && !jsonObject.isNull("hasViewRequest")) {
                                                                                boolean hasViewRequest = jsonObject.getBoolean("hasViewRequest");
                                                                                discount.setHasViewRequest(hasViewRequest);
                                                                        }

                                                                        if (jsonObject.has("stoneId") && !jsonObject.isNull("stoneId")) {
                                                                                String stock = jsonObject.getString("stoneId");
                                                                                temp.setstone_stock_name(stock);
                                                                                stoneDetails.put("stock", stock);
                                                                                discount.setStocks(stock);
                                                                        } else {
                                                                                discount.setStocks("");
                                                                                stoneDetails.put("stock", "-");
                                                                        }

                                                                        // When both are present, the serial number replaces
                                                                        // the stock name set on temp just above.
                                                                        if (jsonObject.has("serialNo") && !jsonObject.isNull("serialNo")) {
                                                                                String serialNo = jsonObject.getString("serialNo");
                                                                                serialNumber = serialNo;
                                                                                temp.setstone_stock_name(serialNo);
                                                                                stoneDetails.put("serialNo", serialNo);
                                                                                discount.setSerialNo(serialNo);
                                                                        } else {
                                                                                stoneDetails.put("serialNo", "-");
                                                                        }

                                                                        // If isEbid is absent, the field keeps its previous
                                                                        // value, the cart buttons are left as they were, and
                                                                        // only bottomUpLayout is shown.
                                                                        if (jsonObject.has("isEbid") && !jsonObject.isNull("isEbid")) {
                                                                                isEbid = jsonObject.getBoolean("isEbid");
                                                                                if (isEbid) {
                                                                                        cartButton.setVisibility(View.GONE);
                                                                                        addOffDiscButton.setVisibility(View.GONE);
                                                                                        imageCartButton.setVisibility(View.GONE);
                                                                                } else {
                                                                                        cartButton.setVisibility(View.VISIBLE);
                                                                                        addOffDiscButton.setVisibility(View.VISIBLE);
                                                                                        imageCartButton.setVisibility(View.VISIBLE);
                                                                                }
                                                                        } else {
                                                                                bottomUpLayout.setVisibility(View.VISIBLE);
                                                                        }

                                                                        // Uses the field, so an isEbid left over from a
                                                                        // previous load still drives the bid icons.
                                                                        // callbackHandler must be non-null here.
                                                                        if (isEbid) {
                                                                                // From an Ebid search, a stone with a bidId shows
                                                                                // the third bid icon; otherwise it shows the first.
                                                                                // From any other source, both icons are hidden and
                                                                                // only the bidId is recorded.
                                                                                if (callbackHandler.equals(SearchSource.valueOf("Ebid"))) {
                                                                                        if (jsonObject.has("bidId") && !jsonObject.isNull("bidId")) {
                                                                                                discount.setBidId(jsonObject.getString("bidId"));
                                                                                                bidIconOne.setVisibility(View.GONE);
                                                                                                bidIconThree.setVisibility(View.VISIBLE);
                                                                                        } else {
                                                                                                bidIconThree.setVisibility(View.GONE);
                                                                                                bidIconOne.setVisibility(View.VISIBLE);
                                                                                        }
                                                                                } else {
                                                                                        if (jsonObject.has("bidId") && !jsonObject.isNull("bidId")) {
                                                                                                discount.setBidId(jsonObject.getString("bidId"));
                                                                                                bidIconOne.setVisibility(View.GONE);
                                                                                                bidIconThree.setVisibility(View.GONE);
                                                                                        } else {
                                                                                                bidIconThree.setVisibility(View.GONE);
                                                                                                bidIconOne.setVisibility(View.GONE);
                                                                                        }
                                                                                }
                                                                        }

                                                                        if (jsonObject.has("isHold") && !jsonObject.isNull("isHold")) {
                                                                                boolean isHold = jsonObject.getBoolean("isHold");
                                                                                discount.setHold(isHold);
                                                                        }

                                                                        if (jsonObject.has("isPhygitalActive") && !jsonObject.isNull("isPhygitalActive")) {
                                                                                // Set true whenever the key is present, regardless
                                                                                // of whether its value is true or false.
                                                                                isFavourite = true;
                                                                                boolean isPhygitalActive = jsonObject.getBoolean("isPhygitalActive");
                                                                                if (isPhygitalActive) {
                                                                                        actionLayout.setVisibility(View.VISIBLE);
                                                                                } else {
                                                                                        actionLayout.setVisibility(View.GONE);
                                                                                }
                                                                        } else {
                                                                                actionLayout.setVisibility(View.GONE);
                                                                        }

                                                                        // The local isZoomed shadows the boolean field and
                                                                        // holds the carat as text. Formatting and parsing
                                                                        // back rounds it to two decimals, for example 0.456
                                                                        // becomes "0.46" and then 0.46.
                                                                        if (jsonObject.has("carat") && !jsonObject.isNull("carat")) {
                                                                                Double carat = jsonObject.getDouble("carat");
                                                                                String isZoomed = String.valueOf(priceFormat.format(carat));
                                                                                temp.setStone_weight(Double.parseDouble(isZoomed));
                                                                                stoneDetails.put("weight", isZoomed);
                                                                        } else {
                                                                                stoneDetails.put("weight", "-");
                                                                        }
                                                                        if (jsonObject.has("country") && !jsonObject.isNull("country")) {
                                                                                String country = jsonObject.getString("country");
                                                                                stoneDetails.put("country", country);
                                                                        } else {
                                                                                stoneDetails.put("country", "-");
                                                                        }
                                                                        // Only presence is checked here, not null, unlike
                                                                        // the neighbouring fields.
                                                                        if (jsonObject.has("shapeImage")) {
                                                                                String imageUrl = ApiUrls.shapeImageUrl + jsonObject.getString("shapeImage");

                                                                                ImageLoader.with(context)
                                                                                        .u(imageUrl)
                                                                                        .c(new o1.f_2()
                                                                                                .k(com.nordalin.shivamjewels.R.color.white)
                                                                                                .g(y0.j_2.a))
                                                                                        .x0(imageNecklace);
                                                                        }

                                                                        if (jsonObject.has("codeOfColorForDisplay") && !jsonObject.isNull("codeOfColorForDisplay")) {
                                                                                String color = jsonObject.getString("codeOfColorForDisplay");
                                                                                temp.setStone_color(color);
                                                                                String testColor = "";

                                    String result;

                                    // Pads empty entries so each line has text. For example,
                                    // "D,,E" becomes "D,  ,E" here, and then "D,\n  ,\nE" after
                                    // the next step, one entry per line.
                                    if (color.contains(",,")) {
                                        result = color.replace(",,", ",  ,");
                                    } else {
                                        result = color;
                                    }


                                    if (color.contains(",")) {
                                        testColor = result.replace(",", ",\n");
                                    } else {
                                        testColor = result;
                                    }

                                    stoneDetails.put("stoneColor", testColor);
                                } else {
                                    stoneDetails.put("stoneColor", "-");
                                }


                                // The "*" value selects the full-colour and clarity layouts. Any
                                // other value selects the calibration layout and the partial
                                // marker. A missing value leaves all five layouts as they were.
                                if (jsonObject.has("codeOfColor") && !jsonObject.isNull("codeOfColor")) {
                                    String color = jsonObject.getString("codeOfColor");
                                    if (color.equals("*")) {
                                        colorFullLayout.setVisibility(View.VISIBLE);
                                        colorCalibrationLayout.setVisibility(View.GONE);
                                        colorPartialMarker.setVisibility(View.GONE);
                                        colorFullMarker.setVisibility(View.GONE);
                                        clarityLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        clarityLayout.setVisibility(View.GONE);
                                        colorFullLayout.setVisibility(View.GONE);
                                        colorFullMarker.setVisibility(View.GONE);
                                        colorCalibrationLayout.setVisibility(View.VISIBLE);
                                        colorPartialMarker.setVisibility(View.VISIBLE);
                                    }
                                }

                                                                        // The fallback for clarity, cut and fluorescence is
                                                                        // "*", while most other fields fall back to "-".
                                                                        if (jsonObject.has("codeOfClarity") && !jsonObject.isNull("codeOfClarity")) {
                                                                                String clarity = jsonObject.getString("codeOfClarity");
                                                                                temp.setStone_clearity(clarity);
                                                                                stoneDetails.put("stoneClarity", clarity);

                                                                        } else {
                                                                                stoneDetails.put("stoneClarity", "*");
                                                                        }
                                                                        if (jsonObject.has("codeOfCut") && !jsonObject.isNull("codeOfCut")) {
                                                                                String cut = jsonObject.getString("codeOfCut");
                                                                                // An empty cut string is stored as "*", the same as
                                                                                // a missing one.
                                                                                if (!cut.equals("")) {
                                                                                        stoneDetails.put("stoneCut", cut);
                                                                                } else {
                                                                                        stoneDetails.put("stoneCut", "*");
                                                                                }
                                                                        } else {
                                                                                stoneDetails.put("stoneCut", "*");
                                                                        }

                                                                        if (jsonObject.has("codeOfPolish") && !jsonObject.isNull("codeOfPolish")) {
                                                                                String polish = jsonObject.getString("codeOfPolish");
                                                                                stoneDetails.put("stonePolish", polish);
                                                                        } else {
                                                                                stoneDetails.put("stonePolish", "-");
                                                                        }

                                                                        if (jsonObject.has("codeOfSymmentry") && !jsonObject.isNull("codeOfSymmentry")) {
                                                                                String sym = jsonObject.getString("codeOfSymmentry");
                                                                                stoneDetails.put("stoneSym", sym);
                                                                        } else {
                                                                                stoneDetails.put("stoneSym", "-");
                                                                        }

                                                                        if (jsonObject.has("lab") && !jsonObject.isNull("lab")) {
                                                                                String lab = jsonObject.getString("lab");
                                                                                stoneDetails.put("stoneLab", lab);
                                                                        } else {
                                                                                stoneDetails.put("stoneLab", "-");
                                                                        }

                                                                        if (jsonObject.has("certNo") && !jsonObject.isNull("certNo")) {
                                                                                String cert = jsonObject.getString("certNo");
                                                                                stoneDetails.put("stoneReport", cert);
                                                                        } else {
                                                                                stoneDetails.put("stoneReport", "-");
                                                                        }

                                                                        if (jsonObject.has("codeOfFluorescence") && !jsonObject.isNull("codeOfFluorescence")) {
                                                                                String fluoro = jsonObject.getString("codeOfFluorescence");
                                                                                stoneDetails.put("stoneFluo", fluoro);
                                                                        } else {
                                                                                stoneDetails.put("stoneFluo", "*");
                                                                        }

                                                                        // Missing image, video and certificate links are
                                                                        // stored as empty strings, not "-". This lets later
                                                                        // code test for an empty value.
                                                                        if (jsonObject.has("imageUrl") && !jsonObject.isNull("imageUrl")) {

                                                                                String Image = jsonObject.getString("imageUrl");
                                                                                stoneDetails.put("stoneImage", Image);
                                                                                stoneDetails.put("saveImageUrl", Image);
                                                                        } else {
                                                                                stoneDetails.put("stoneImage", "");
                                                                                stoneDetails.put("saveImageUrl", "");
                                                                        }

                                                                        // hasVideo and hasSaveVideo follow videoUrl only.
                                                                        // saveVideoUrl below does not change either flag.
                                                                        if (jsonObject.has("videoUrl") && !jsonObject.isNull("videoUrl")) {
                                                                                videoUrl = jsonObject.getString("videoUrl");
                                                                                stoneDetails.put("stoneVideo", videoUrl);
                                                                                hasVideo = true;
                                                                                hasSaveVideo = true;
                                                                        } else {
                                                                                stoneDetails.put("stoneVideo", "");
                                                                                videoUrl = "";
                                                                                hasSaveVideo = false;
                                                                                hasVideo = false;
                                                                        }

                                                                        if (jsonObject.has("certNo") && !jsonObject.isNull("certNo")) {
                                                                                jsonObject.getString("certNo");

                                                                        }

                                                                        if (jsonObject.has("certificateUrl") && !jsonObject.isNull("certificateUrl")) {
                                                                                String certificate = jsonObject.getString("certificateUrl");
                                                                                stoneDetails.put("stoneCertificate", certificate);
                                                                        } else {
                                                                                stoneDetails.put("stoneCertificate", "");
                                                                        }

                                                                        if (jsonObject.has("saveVideoUrl") && !jsonObject.isNull("saveVideoUrl")) {
                                                                                saveVideoUrl = jsonObject.getString("saveVideoUrl");
                                                                                stoneDetails.put("saveVideoUrl", saveVideoUrl);
                                                                                discount.setStoneVideo(saveVideoUrl);
                                                                        } else {
                                                                                saveVideoUrl = "";
                                                                                stoneDetails.put("saveVideoUrl", "");
                                                                                discount.setStoneVideo(saveVideoUrl);
                                                                        }

                                                                        if (jsonObject.has("alternateMp4Url") && !jsonObject.isNull("alternateMp4Url")) {
                                                                                alternateMp4Url = jsonObject.getString("alternateMp4Url");
                                                                                stoneDetails.put("alternateMp4Url", alternateMp4Url);
                                                                                hasVideo2 = true;
                                                                        } else {
                                                                                alternateMp4Url = "";
                                                                                stoneDetails.put("alternateMp4Url", "");
                                                                                hasVideo2 = false;
                                                                        }

                                                                        if (jsonObject.has("codeOfMilky") && !jsonObject.isNull("codeOfMilky")) {
                                                                                stoneDetails.put("codeOfMilky", jsonObject.getString("codeOfMilky"));
                                                                        } else {
                                                                                stoneDetails.put("codeOfMilky", "-");

                                                                        }
                                                                        if (jsonObject.has("codeOfShade") && !jsonObject.isNull("codeOfShade")) {
                                                                                stoneDetails.put("codeOfShade", jsonObject.getString("codeOfShade"));
                                                                        } else {
                                                                                stoneDetails.put("codeOfShade", "-");

                                                                        }

                                                                        if (jsonObject.has("eyeClean") && !jsonObject.isNull("eyeClean")) {
                                                                                String eyeClean = jsonObject.getString("eyeClean");
                                                                                stoneDetails.put("eyeClean", eyeClean);
                                                                        } else {
                                                                                stoneDetails.put("eyeClean", "-");
                                                                        }

                                                                        // These measurements pass through priceFormat, so
                                                                        // they show two decimals. For example, 57.5 becomes
                                                                        // "57.50".
                                                                        if (jsonObject.has("tablePercentage") && !jsonObject.isNull("tablePercentage")) {
                                                                                double table = jsonObject.getDouble("tablePercentage");
                                                                                stoneDetails.put("tablePercentage", priceFormat.format(table));
                                                                        } else {
                                                                                stoneDetails.put("tablePercentage", "-");
                                                                        }

                                                                        if (jsonObject.has("girdle") && !jsonObject.isNull("girdle")) {
                                                                                double girdleValue = jsonObject.getDouble("girdle");
                                                                                stoneDetails.put("girdle", priceFormat.format(girdleValue));
                                                                        } else {
                                                                                stoneDetails.put("girdle", "-");
                                                                        }

                                                                        if (jsonObject.has("crownAngle") && !jsonObject.isNull("crownAngle")) {
                                                                                double crownAngleValue = jsonObject.getDouble("crownAngle");
                                                                                stoneDetails.put("crownAngle", priceFormat.format(crownAngleValue));
                                                                        } else {
                                                                                stoneDetails.put("crownAngle", "-");
                                                                        }

                                                                        if (jsonObject.has("crownHeight") && !jsonObject.isNull("crownHeight")) {
                                                                                double crownHeightValue = jsonObject.getDouble("crownHeight");
                                                                                stoneDetails.put("crownHeight", priceFormat.format(crownHeightValue));
                                                                        } else {
                                                                                stoneDetails.put("crownHeight", "-");
                                                                        }

                                                                        if (jsonObject.has("pavilionAngle") && !jsonObject.isNull("pavilionAngle")) {
                                                                                double pavilionAngleValue = jsonObject.getDouble("pavilionAngle");
                                                                                stoneDetails.put("pavilionAngle", priceFormat.format(pavilionAngleValue));
                                                                        } else {
                                                                                stoneDetails.put("pavilionAngle", "-");
                                                                        }

                                                                        if (jsonObject.has("pavilionHeight") && !jsonObject.isNull("pavilionHeight")) {
                                                                                double pavilionHeightValue = jsonObject.getDouble("pavilionHeight");
                                                                                stoneDetails.put("pavilionHeight", priceFormat.format(pavilionHeightValue));
                                                                        } else {
                                                                                stoneDetails.put("pavilionHeight", "-");
                                                                        }
                                                                        if (jsonObject.has("codeOfCulet") && !jsonObject.isNull("codeOfCulet")) {
                                                                                stoneDetails.put("codeOfCulet", jsonObject.getString("codeOfCulet"));
                                                                        } else {
                                                                                stoneDetails.put("codeOfCulet", "-");

                                                                        }

                                                                        if (jsonObject.has("codeOfLuster") && !jsonObject.isNull("codeOfLuster")) {
                                                                                stoneDetails.put("codeOfLuster", jsonObject.getString("codeOfLuster"));
                                                                        } else {
                                                                                stoneDetails.put("codeOfLuster", "-");

                                                                        }

                                                                        // Each part stays empty when its key is missing, so
                                                                        // the separators still appear.
                                                                        String l = "";
                                                                        String w = "";
                                                                        String d = "";

                                                                        if (jsonObject.has("length") && !jsonObject.isNull("length")) {
                                                                                l = priceFormat.format(jsonObject.getDouble("length"));
                                                                        }
                                                                        if (jsonObject.has("width") && !jsonObject.isNull("width")) {
                                                                                w = priceFormat.format(jsonObject.getDouble("width"));
                                                                        }
                                                                        if (jsonObject.has("height") && !jsonObject.isNull("height")) {
                                                                                d = priceFormat.format(jsonObject.getDouble("height"));
                                                                        }
                                                                        // Builds length-width*height. For example, 5.1, 5.2
                                                                        // and 3.1 give "5.10-5.20*3.10". With only width
                                                                        // known, it gives "-5.20*".
                                                                        String measurementValue = l + "-" + w + "*" + d;
                                                                        measurementText.setText(measurementValue);

                                                                        stoneDetails.put("measurement", measurementValue);

                                                                        // diameter and ratio are stored as the raw string,
                                                                        // with no two-decimal formatting.
                                                                        if (jsonObject.has("diameter") && !jsonObject.isNull("diameter")) {
                                                                                stoneDetails.put("diameter", jsonObject.getString("diameter"));
                                                                        } else {
                                                                                stoneDetails.put("diameter", "-");
                                                                        }

                                                                        if (jsonObject.has("ratio") && !jsonObject.isNull("ratio")) {
                                                                                stoneDetails.put("ratio", jsonObject.getString("ratio"));
                                                                        } else {
                                                                                stoneDetails.put("ratio", "-");
                                                                        }

                                                                        if (jsonObject.has("totDepth") && !jsonObject.isNull("totDepth")) {
                                                                                stoneDetails.put("totDepth", priceFormat.format(jsonObject.getDouble("totDepth")));
                                                                        } else {
                                                                                stoneDetails.put("totDepth", "-");
                                                                        }

                                                                        if (jsonObject.has("sgpComment") && !jsonObject.isNull("sgpComment")) {
                                                                                stoneDetails.put("sgpComment", jsonObject.getString("sgpComment"));
                                                                        } else {
                                                                                stoneDetails.put("sgpComment", "-");
                                                                        }

                                                                        if (jsonObject.has("gridleDesc") && !jsonObject.isNull("gridleDesc")) {
                                                                                stoneDetails.put("gridleDesc", jsonObject.getString("gridleDesc"));
                                                                        } else {
                                                                                stoneDetails.put("gridleDesc", "-");
                                                                        }

                                                                        if (jsonObject.has("strLn") && !jsonObject.isNull("strLn")) {
                                                                                String strLn = jsonObject.getString("strLn");
                                                                                if (!strLn.equals("")) {
                                                                                        stoneDetails.put("strLn", strLn);
                                                                                } else {
                                                                                        stoneDetails.put("strLn", "-");
                                                                                }
                                                                        } else {
                                                                                stoneDetails.put("strLn", "-");
                                                                        }

                                                                        if (jsonObject.has("lrHalf") && !jsonObject.isNull("lrHalf")) {
                                                                                String lrHalf = jsonObject.getString("lrHalf");
                                                                                if (!lrHalf.equals("")) {
                                                                                        stoneDetails.put("lrHalf", lrHalf);
                                                                                } else {
                                                                                        stoneDetails.put("lrHalf", "-");
                                                                                }
                                                                        } else {
                                                                                stoneDetails.put("lrHalf", "-");
                                                                        }


                                                                        if (jsonObject.has("efCode") && !jsonObject.isNull("efCode")) {
                                                                                String efCode = jsonObject.getString("efCode");
                                                                                // A "-" from the server is treated like an empty
                                                                                // value and stored as "NON".
                                                                                if (!efCode.equals("") && !efCode.equals("-")) {
                                                                                        stoneDetails.put("efCode", efCode);
                                                                                } else {
                                                                                        stoneDetails.put("efCode", "NON");
                                                                                }
                                                                        } else {
                                                                                stoneDetails.put("efCode", "NON");
                                                                        }

                                                                        if (jsonObject.has("keyToSym") && !jsonObject.isNull("keyToSym")) {
                                                                                String keyToSym = jsonObject.getString("keyToSym");
                                                                                if (!keyToSym.equals("")) {
                                                                                        stoneDetails.put("keyToSym", keyToSym);
                                                                                } else {
                                                                                        stoneDetails.put("keyToSym", "-");
                                                                                }
                                                                        } else {
                                                                                stoneDetails.put("keyToSym", "-");
                                                                        }

                                                                        if (jsonObject.has("comment") && !jsonObject.isNull("comment")) {
                                                                                String comment = jsonObject.getString("comment");
                                                                                if (!comment.equals("")) {
                                                                                        stoneDetails.put("comment", comment);
                                                                                } else {
                                                                                        stoneDetails.put("comment", "-");
                                                                                }
                                                                        } else {
                                                                                stoneDetails.put("comment", "-");
                                                                        }

                                                                        if (jsonObject.has("tinName") && !jsonObject.isNull("tinName")) {
                                                                                String tinName = jsonObject.getString("tinName");
                                                                                if (!tinName.equals("")) {
                                                                                        stoneDetails.put("tinName", tinName);
                                                                                } else {
                                                                                        stoneDetails.put("tinName", "NON");
                                                                                }
                                                                        } else {
                                                                                stoneDetails.put("tinName", "NON");
                                                                        }

                                                                        if (jsonObject.has("tbinName") && !jsonObject.isNull("tbinName")) {
                                                                                String tbinName = jsonObject.getString("tbinName");
                                                                                if (!tbinName.equals("")) {
                                                                                        stoneDetails.put("tbinName", tbinName);
                                                                                } else {
                                                                                        stoneDetails.put("tbinName", "NON");
                                                                                }
                                                                        } else {
                                                                                stoneDetails.put("tbinName", "NON");
                                                                        }

                                                                        if (jsonObject.has("toinName") && !jsonObject.isNull("toinName")) {
                                                                                String toinName = jsonObject.getString("toinName");
                                                                                if (!toinName.equals("")) {
                                                                                        stoneDetails.put("toinName", toinName);
                                                                                } else {
                                                                                        stoneDetails.put("toinName", "NON");
                                                                                }
                                                                        } else {
                                                                                stoneDetails.put("toinName", "NON");
                                                                        }

                                                                        if (jsonObject.has("sinName") && !jsonObject.isNull("sinName")) {
                                                                                String sinName = jsonObject.getString("sinName");
                                                                                if (!sinName.equals("")) {
                                                                                        stoneDetails.put("sinName", sinName);
                                                                                } else {
                                                                                        stoneDetails.put("sinName", "NON");
                                                                                }
                                                                        } else {
                                                                                stoneDetails.put("sinName", "NON");
                                                                        }

                                                                        if (jsonObject.has("sbinName") && !jsonObject.isNull("sbinName")) {
                                                                                String sbinName = jsonObject.getString("sbinName");
                                                                                if (!sbinName.equals("")) {
                                                                                        stoneDetails.put("sbinName", sbinName);
                                                                                } else {
                                                                                        stoneDetails.put("sbinName", "NON");
                                                                                }
                                                                        } else {
                                                                                stoneDetails.put("sbinName", "NON");
                                                                        }

                                                                        if (jsonObject.has("soinName") && !jsonObject.isNull("soinName")) {
                                                                                String soinName = jsonObject.getString("soinName");
                                                                                if (!soinName.equals("")) {
                                                                                        stoneDetails.put("soinName", soinName);
                                                                                } else {
                                                                                        stoneDetails.put("soinName", "NON");
                                                                                }
                                                                        } else {
                                                                                stoneDetails.put("soinName", "NON");
                                                                        }

                                                                        if (jsonObject.has("inclusionPlottingUrl") && !jsonObject.isNull("inclusionPlottingUrl")) {
                                                                                String plottingUrl = jsonObject.getString("inclusionPlottingUrl");
                                                                                stoneDetails.put("inclusionPlottingUrl", plottingUrl);
                                                                        } else {
                                                                                stoneDetails.put("inclusionPlottingUrl", "");
                                                                        }

                                                                        // A missing gRap is shown as "0" and stored as 0.0.
                                                                        if (jsonObject.has("gRap") && !jsonObject.isNull("gRap")) {
                                                                                double gRap = jsonObject.getDouble("gRap");
                                                                                String price = String.valueOf(priceFormat.format(gRap));
                                                                                gRapText.setText(price);
                                                                                discount.setgRap(gRap);
                                                                        } else {
                                                                                gRapText.setText("0");
                                                                                discount.setgRap(0.0);
                                                                        }

                                                                        // discountRate holds the per-carat price, and
                                                                        // minText shows it below for non-Ebid sources.
                                                                        if (jsonObject.has("perCaratePrice") && !jsonObject.isNull("perCaratePrice")) {
                                                                                double perCaratPrice = jsonObject.getDouble("perCaratePrice");
                                                                                discountRate = jsonObject.getDouble("perCaratePrice");
                                                                                discount.setPerCaratPrice(String.valueOf(perCaratPrice));
                                                                        } else {
                                                                                minText.setText("0");
                                                                        }

                                                                        // Only presence is checked. A JSON null here makes
                                                                        // getDouble throw, which ends parsing before the
                                                                        // discount entry is added.
                                                                        if (jsonObject.has("disc")) {
                                                                                double discountValue = jsonObject.getDouble("disc");
                                                                                // Copies into the field, which the local of the same
                                                                                // name shadows. The field is what gets shown below.
                                                                                StoneDetailFragment.this.discountValue = jsonObject.getDouble("disc");
                                                                                discount.setDiscount(String.valueOf(discountValue));
                                                                        }

                                                                        if (jsonObject.has("totalPrice") && !jsonObject.isNull("totalPrice")) {
                                                                                double basePrice = jsonObject.getDouble("totalPrice");
                                                                                StoneDetailFragment.this.basePrice = basePrice;
                                                                        }


                                                                        // Share details

                                                                        if (jsonObject.has("shareLink") && !jsonObject.isNull("shareLink")) {
                                                                                shareLink = jsonObject.getString("shareLink");
                                                                        }

                                                                        // mapOfOtherDetails is read again here to store the
                                                                        // open codes under their own keys and to parse the
                                                                        // offer.
                                                                        if (jsonObject.has("mapOfOtherDetails") && !jsonObject.isNull("mapOfOtherDetails")) {
                                                                                JSONObject self = jsonObject.getJSONObject("mapOfOtherDetails");
                                                                                if (self.has("pavOpenCodeSn") && !self.isNull("pavOpenCodeSn")) {
                                                                                        stoneDetails.put("pavOpenCodeSn", self.getString("pavOpenCodeSn"));
                                                                                } else {
                                                                                        stoneDetails.put("pavOpenCodeSn", "NON");
                                                                                }

                                                                                if (self.has("girdleOpenCodeSn") && !self.isNull("girdleOpenCodeSn")) {
                                                                                        stoneDetails.put("girdleOpenCodeSn", self.getString("girdleOpenCodeSn"));
                                                                                } else {
                                                                                        stoneDetails.put("girdleOpenCodeSn", "NON");
                                                                                }

                                                                                if (self.has("offerObj") && !self.isNull("offerObj")) {

                                                                                        JSONObject offerObj = self.getJSONObject("offerObj");
                                                                                        // userDiscount takes priority over
                                                                                        // userPerCaratePrice. The per-carat offer is
                                                                                        // converted to a discount only when no direct
                                                                                        // discount is given. When an offerObj has neither,
                                                                                        // the user discount is set to 0.0. When there is no
                                                                                        // offerObj, it is never set.
                                                                                        if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                                                                                double userDiscount = offerObj.getDouble("userDiscount");
                                                                                                discount.setUserDiscount(userDiscount);
                                                                                        } else if (offerObj.has("userPerCaratePrice") && !offerObj.isNull("userPerCaratePrice")) {

                                                                                                double userPerCaratePrice = offerObj.getDouble("userPerCaratePrice");
                                                                                                // Reads gRap directly, without the has/isNull guard
                                                                                                // used elsewhere. If the offer carries only
                                                                                                // userPerCaratePrice and gRap is absent, the
                                                                                                // JSONException ends parsing in the catch below, and
                                                                                                // discounts stays empty.
                                                                                                double rap = jsonObject.getDouble("gRap");

                                                                                                // Discount derived from the offered per-carat price against the rap price
                                                                                                double userDis = 100 - (userPerCaratePrice / rap * 100);
                                                                                                // Rounds the derived discount to two decimals. For
                                                                                                // example, an offer of 4000 per carat against a rap
                                                                                                // of 5000 gives 100 - (4000 / 5000 * 100) = 20,
                                                                                                // stored as 20.00. String.format uses the default
                                                                                                // locale, so the text must still parse back as a
                                                                                                // double.
                                                                                                userDis = Double.parseDouble(String.format("%.2f", userDis));

                                                                                                discount.setUserDiscount(userDis);
                                                                                        } else {
                                                                                                discount.setUserDiscount(0.0);
                                                                                        }
                                                                                }
                                                                        }


                                                                        // Added only after every field above parsed without
                                                                        // an exception, and before the screen is filled from
                                                                        // stoneDetails.
                                                                        discounts.add(discount);
                                                                        populateStoneDetails();

                                                                } else {
                                                                        showNoDataDialog();
                                                                }
                                                        } else {
                                                                ToastUtils.showToast(context, context.getResources().getString(R.string.dataNotFound));
                                                                // The hosting context must be a MainActivity, or
                                                                // this cast throws.
                                                                MainActivity activity = ((MainActivity) context);
                                                                NotFoundFragment nextFrag = new NotFoundFragment();
                                                                String tag = NotFoundFragment.class.getName();
                                                                activity.openFragment(nextFrag, tag, false);
                                                        }
                                                } else {
                                                        ToastUtils.showToast(context, context.getResources().getString(R.string.dataNotFound));
                                                        MainActivity activity = ((MainActivity) context);
                                                        NotFoundFragment nextFrag = new NotFoundFragment();
                                                        String tag = NotFoundFragment.class.getName();
                                                        activity.openFragment(nextFrag, tag, false);
                                                }

                                                // Runs after every parsed response, including the
                                                // not-found and no-data branches. For a non-Ebid
                                                // source it prints whatever discountRate,
                                                // discountValue and basePrice hold. These fields
                                                // keep their values from an earlier load when this
                                                // response lacked the keys.
                                                if (callbackHandler.equals(SearchSource.valueOf("Ebid"))) {
                                                        loadStoneTerms();
                                                } else {
                                                        // Overwrites the "0" placed in minText when
                                                        // perCaratePrice is missing, so on this path that
                                                        // earlier value never stays visible.
                                                        minText.setText(String.format("%.2f", discountRate));
                                                        carateText.setText(String.format("%.2f", discountValue));
                                                        caratLabel.setText(String.format("%.2f", basePrice));
                                                }

                                        } catch (final JSONException e) {
                                                e.printStackTrace();
                                                ToastUtils.showToast(context, "Json Error" + e.getMessage());
                                        } catch (final NumberFormatException e1) {

                                        }
                                }

                        });
                }
        }


}
