package app.search;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.action.PhygitalDialog;
import app.action.PlaceBidDialog;
import app.action.PlaceBidDialogFragment;
import app.adapter.EmptyAdapter;
import app.config.ApiUrls;
import app.image.ImageLoader;
import app.listener.ItemClickListener;
import app.listener.ResponseCallback;
import app.model.BidType2;
import app.model.LinkType;
import app.model.SearchSource;
import app.util.JsonApi;
import app.util.NetworkUtil;
import app.util.ToastUtils;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.InclusionPloting;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one stone; it acts as the listener for touches, clicks and inclusion thumbnail
 * taps. Most actions read only the first entry of discounts, so that list must be filled before
 * any click arrives.
 */
public class StoneDetailFragment3 extends Fragment implements View.OnTouchListener, View.OnClickListener, ItemClickListener {


    private boolean isReadOnly;
    private Context context;
    String currency;
    private ImageView certificateImage;
    private TextView dateText;
    private TextView captionLabel;
    private TextView minText;
    private TextView carateText;
    private TextView bidTotalText;

    /**
     * These static fields are shared by every instance of this class, so a value set by one detail
     * screen is still there when the next one opens.
     */
    public static ImageView bidIconThree;


    private EmptyAdapter thumbnailAdapter;

    public static ImageView bidIconOne;


    private LinearLayout actionPanel;

    /**
     * bidFper is static and is set from the terms response. It keeps its last value when a later
     * response leaves out isBidFper.
     */
    public static boolean bidFper = false;
    /**
     * Despite the names, loadStoneTerms stores the user's terms in lastDownloadPath and termsDays
     * in lastDownloadName. Both are static, so the values survive across screens.
     */
    public static String lastDownloadPath = "";
    public static String lastDownloadName = "";
    private TextView descriptionText;
    private TextView shapeText;
    private TextView caratText;
    private TextView codeText;
    private TextView clarityText;
    private TextView certificateText;

    private TextView fluorescenceText2;

    private TextView pavOpenCodeText;
    private TextView lowerHalfText;
    private ImageView chartView;
    private ImageView badgeIcon;
    private WebView webView;
    Double discountAmount;
    private double basePrice;

    private ImageView playButton;
    private String userId;


    private ArrayList<String> pktMasterIds = new ArrayList<>();
    private HashMap<String, String> stoneDetails;
    private LinkType linkType;

    String pendingTitle;

    boolean isZoomed = false;
    boolean bidMode = false;
    private Matrix savedMatrix = new Matrix();

    private String imageLink = "";
    private String videoLink = "";
    private String certificateUrl = "";
    private String plottingUrl = "";
    private String detailUrl = "";
    private String videoUrl = "";
    private String currentLink = "";
    private String video360Url = "";


    private List<Discount> discounts = new ArrayList<>();

    private String stoneId;


    private ArrayList<InclusionPloting> secondaryInclusionPlotings = new ArrayList<>();
    private ArrayList<String> downloadedFiles = new ArrayList<>();

    private int mediaIndex = 0;
    private boolean hasVideo = true, hasVideo2 = false, hasSaveVideo = false;
    /**
     * Hold durations offered to the user, in the order the user sees them.
     */
    private static final String[] durationOptions = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    private int retryCount = 0;
    private int heldCount = 0;

    boolean isEbid = false;
    private float zoomScale = 1f;


    private SearchSource callbackHandler;

    /**
     * discountValue is the value shown when bidFper is off and the one passed to calculateBidPrice
     * when it is on.
     */
    double discountRate, discountValue;
    Double minPrice, maxPrice, bidPrice, depth;
    Boolean inStock;


    // Fetches the user's e-bid terms and refreshes the shown bid price fields.
    public void loadStoneTerms() {

        // The user id is added to the end of the URL, so userId must be set before this runs.
        String apiUrl = ApiUrls.getEBidTermsUserUrl + userId;
        JSONObject payload = new JSONObject();
        JsonApi.getJson(getActivity(), apiUrl, payload, true, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject responseJson = new JSONObject(data);
                    // Fields are read only on a 200 status with a data object. Any other response
                    // changes nothing and reports no error.
                    if (responseJson.getInt("status") == 200) {
                        if (responseJson.has("data")) {
                            JSONObject userData = responseJson.getJSONObject("data");
                            if (userData.has("terms") && !userData.isNull("terms")) {
                                lastDownloadPath = userData.getString("terms");
                            }
                            if (userData.has("termsDays") && !userData.isNull("termsDays")) {
                                lastDownloadName = userData.getString("termsDays");
                            }

                            // Read-only mode turns on only when both terms and termsDays are
                            // non-empty. Because the static values persist, values from an earlier
                            // response also count here.
                            if (!lastDownloadPath.isEmpty() && !lastDownloadName.isEmpty()) {
                                isReadOnly = true;
                            }
                            // When isBidFper is missing or null, the price fields are not updated
                            // at all.
                            if (userData.has("isBidFper") && !userData.isNull("isBidFper")) {
                                bidFper = userData.getBoolean("isBidFper");

                                if (bidFper) {

                                    // The bid percentage is taken off gRap to give a per-carat
                                    // price. For example, gRap 1000 and a bid of 30 give 1000 *
                                    // (100 - 30) / 100 = 700. With a weight of 1.5 the total is
                                    // 700 * 1.5 = 1050.
                                    carateText.setText(String.format("%.2f", calculateBidPrice(0, discountValue)));
                                    double minPriceLocal = discounts.get(0).getgRap() * (100 - calculateBidPrice(0, discountValue)) / 100;
                                    minText.setText(String.format("%.2f", minPriceLocal));
                                    // The weight must be present and numeric. A missing key ends
                                    // in a NullPointerException, and bad text throws
                                    // NumberFormatException. Neither is caught, because only
                                    // JSONException is handled here.
                                    double bidTotal = minPriceLocal * Double.parseDouble(stoneDetails.get("weight"));
                                    bidTotalText.setText(String.format("%.2f", bidTotal));
                                } else {
                                    // When bidFper is off, the list prices are shown as they are,
                                    // with no bid applied.
                                    minText.setText(discounts.get(0).getPerCaratPrice());
                                    carateText.setText(String.format("%.2f", discountValue));
                                    bidTotalText.setText(String.format("%.2f", basePrice));
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err) {
                // A failed request clears read-only mode but leaves the static terms fields as
                // they were.
                isReadOnly = false;
            }
        });
    }


    @Override
    public void onSubCategoryClick(View view, int position) {
        int viewId = view.getId();

        if (viewId == R.id.subCatIncLayout) {
            // Taps are ignored until the thumbnail adapter exists. The position must be a valid
            // index into secondaryInclusionPlotings.
            if (thumbnailAdapter != null) {
                chartView.setVisibility(View.GONE);
                thumbnailAdapter.bindEmpty(position);
                ImageLoader.with(context)
                        .load(secondaryInclusionPlotings.get(position).getUrl())
                        .placeholder(R.drawable.ic_no_image_found)
                        .options(y0.j_2.a)
                        .into(badgeIcon);
                // The circles are loaded using the id of the plotting that was tapped, so the
                // overlay matches the image just shown.
                loadInclusionCircles(secondaryInclusionPlotings.get(position).getId());
            }
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.imgParameter) {
            actionPanel.setVisibility(View.GONE);
            linkType = LinkType.parameterLink;
            showParameters();
        } else if (viewId == R.id.imgProportion) {
            actionPanel.setVisibility(View.GONE);
            linkType = LinkType.proportionLink;
            showProportionAndPlotting();
        } else if (viewId == R.id.imgPlotting) {
            actionPanel.setVisibility(View.GONE);
            linkType = LinkType.plottingLink;
            showProportionAndPlotting();
        } else if (viewId == R.id.imgqc) {
            // The QC request is sent only when there is at least one pktMasterId. The event is
            // logged before the dialog opens, so it is logged even if the user cancels.
            if (!pktMasterIds.isEmpty()) {
                try {
                    JSONObject payload = new JSONObject();
                    payload.put("userId", userId);

                    JSONArray items = new JSONArray();
                    for (String id : pktMasterIds) {
                        JSONObject item = new JSONObject();
                        item.put("pktMasterId", id);
                        items.put(item);
                    }
                    logStoneEvent("StoneID :" + stoneId + "  Added in QC check");
                    if (items.length() > 0) {
                        payload.put("listOfJsonObject", items);
                        DialogHelper.confirmQualityCheck(getActivity(), payload);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (viewId == R.id.imgStone) {
            logStoneEvent("StoneID : " + stoneId + " Image is checked");

            showImage(imageLink);
            actionPanel.setVisibility(View.GONE);
            linkType = LinkType.imageLink;


        } else if (viewId == R.id.imgCerti) {
            logStoneEvent("StoneID : " + stoneId + " Certificate is checked");
            // The zoom matrix is reset so the certificate opens at normal scale, not at the zoom
            // left from an earlier view.
            savedMatrix = new Matrix();
            certificateImage.setImageMatrix(savedMatrix);
            actionPanel.setVisibility(View.GONE);
            showCertificate(certificateUrl);
            linkType = LinkType.pdfLink;
            webView.clearCache(true);
            webView.clearHistory();
        } else if (viewId == R.id.imgVideo) {
            logStoneEvent("StoneID : " + stoneId + " Video is checked");
            actionPanel.setVisibility(View.GONE);
            linkType = LinkType.videoLink;
            webView.clearCache(true);
            webView.clearHistory();
            // hasSaveVideo chooses which video is showing. When it is true, the regular video
            // plays and the play button switches to 360. When it is false, the 360 video plays and
            // the button switches to the regular one.
            if (hasSaveVideo) {
                currentLink = videoUrl;
                showVideo(videoLink);
                if (hasVideo2) {
                    playButton.setImageResource(R.drawable.ic_video_m);
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);

                }
            } else {
                if (hasVideo) {
                    playButton.setImageResource(R.drawable.ic_vid360);
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }
                currentLink = video360Url;
                showVideo(video360Url);

            }

        } else if (viewId == R.id.imgPlay) {
            // The play button toggles between the two videos. The icon shows which video a tap
            // will switch to, and the button is hidden when that target video does not exist.
            if (hasSaveVideo) {
                if (hasVideo2) {
                    hasSaveVideo = false;
                    currentLink = video360Url;
                    showVideo(video360Url);
                    if (hasVideo) {
                        playButton.setImageResource(R.drawable.ic_vid360);
                        playButton.setVisibility(View.VISIBLE);
                    } else {
                        playButton.setVisibility(View.GONE);
                    }

                } else {
                    playButton.setVisibility(View.GONE);
                    return;
                }


            } else {


                // The flag is set before hasVideo is checked, so it stays true even when there is
                // no regular video to show.
                hasSaveVideo = true;
                if (hasVideo) {
                    hasSaveVideo = true;
                    currentLink = videoUrl;
                    showVideo(videoLink);
                    if (hasVideo2) {
                        playButton.setImageResource(R.drawable.ic_video_m);
                        playButton.setVisibility(View.VISIBLE);
                    } else {
                        playButton.setVisibility(View.GONE);
                    }

                } else {
                    playButton.setVisibility(View.GONE);
                    return;

                }
            }
        } else if (viewId == R.id.txtRequest) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastUtils.show(context, context.getResources().getString(R.string.connection_off));
                return;
            }
            confirmMediaRequest(false, "");

        } else if (viewId == R.id.txtPlottingRequest) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastUtils.show(context, context.getResources().getString(R.string.connection_off));
                return;
            }
            confirmMediaRequest(true, "Plotting");

        } else if (viewId == R.id.txtProportionRequest) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastUtils.show(context, context.getResources().getString(R.string.connection_off));
                return;
            }
            confirmMediaRequest(true, "Proportion");

        } else if (viewId == R.id.imgAlvoRio) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastUtils.show(context, context.getResources().getString(R.string.connection_off));
                return;
            }
            retryCount = 0;
            heldCount = 0;
            loadUsageLimit();

        } else if (viewId == R.id.imgViewMyBid) {
            // bidMode decides which bid dialog opens. Both dialogs receive the first discount's
            // serial number.
            if (bidMode) {
                DialogFragment bidDialog = new PlaceBidDialog(discounts.get(0).getSerialNo(), userId);
                bidDialog.show(getParentFragmentManager(), bidDialog.getTag());
            } else {
                DialogFragment bidDialog = new PlaceBidDialogFragment(discounts.get(0).getSerialNo(), userId);
                bidDialog.show(getParentFragmentManager(), bidDialog.getTag());
            }
        } else if (viewId == R.id.imgViewRequest) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastUtils.show(context, context.getResources().getString(R.string.connection_off));
                return;
            }

            // When the screen was opened from the ViewRequest list, this button removes the
            // request instead of creating one. One item is sent per discount, and each item
            // carries pendingTitle as its id.
            if (callbackHandler != null && callbackHandler.equals(SearchSource.valueOf("ViewRequest"))) {
                try {
                    JSONObject payload = new JSONObject();


                    JSONArray items = new JSONArray();
                    for (int i = 0; i < discounts.size(); i++) {

                        JSONObject item = new JSONObject();
                        // Every item gets the same pendingTitle, so more than one discount
                        // produces duplicate ids.
                        item.put("id", pendingTitle);
                        items.put(item);
                    }

                    if (items.length() > 0) {
                        payload.put("listOfJsonObject", items);
                    }
                    confirmDeleteStone(payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject payload = new JSONObject();
                    payload.put("userId", userId);

                    JSONArray items = new JSONArray();
                    for (int i = 0; i < pktMasterIds.size(); i++) {

                        JSONObject item = new JSONObject();
                        item.put("pktMasterId", pktMasterIds.get(i));
                        items.put(item);
                    }

                    // The list is added only when it is non-empty. An empty pktMasterIds still
                    // reaches the dialog, just without listOfJsonObject.
                    if (items.length() > 0) {
                        payload.put("listOfJsonObject", items);
                    }
                    // In zoomed mode an alert is shown instead of the request dialog.
                    if (isZoomed) {
                        showViewRequestAlert();
                    } else
                        showBidDialog(payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (viewId == R.id.imgeditMyBid) {
            if (bidMode) {
                DialogFragment bidDialog = new PlaceBidDialog(discounts.get(0).getSerialNo(), userId);
                bidDialog.show(getParentFragmentManager(), bidDialog.getTag());
            } else {
                DialogFragment bidDialog = new PlaceBidDialogFragment(discounts.get(0).getSerialNo(), userId);
                bidDialog.show(getParentFragmentManager(), bidDialog.getTag());
            }
        } else if (viewId == R.id.imgPrev) {
            if (mediaIndex > 0) {
                // Moving between stones hides the web view and clears the video links, so media
                // from the previous stone is not shown.
                webView.setVisibility(View.GONE);
                webView.clearHistory();
                videoLink = "";

                videoUrl = "";
                currentLink = "";

                mediaIndex--;
                slideAndResetFields(false, downloadedFiles.get(mediaIndex));
            }
        } else if (viewId == R.id.imgNext) {
            // The index stays within 0 to size - 1 of downloadedFiles. At either end the tap does
            // nothing.
            if (mediaIndex < downloadedFiles.size() - 1) {
                webView.setVisibility(View.GONE);
                webView.clearHistory();
                videoLink = "";
                videoUrl = "";
                currentLink = "";


                mediaIndex++;
                slideAndResetFields(true, downloadedFiles.get(mediaIndex));
            }
        } else if (viewId == R.id.imgWishlist) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastUtils.show(context, context.getResources().getString(R.string.connection_off));
                return;
            }
            // When the stone is already in the wishlist, this button asks to remove it. Otherwise
            // its action depends on where the screen was opened from.
            if (discounts.get(0).isInWishlist()) {
                confirmRemoveFromWishlist();
            } else {
                if (callbackHandler != null && callbackHandler.equals(SearchSource.valueOf("wishList"))) {
                    confirmDeleteItem();
                } else {
                    if (isZoomed) {
                        showActionDialog("addToWishList", new JSONObject());
                        return;
                    }
                    // E-bid stones send a discount update directly, skipping the wishlist dialog.
                    if (isEbid) {
                        sendDiscountUpdate(discounts);
                    } else {
                        DialogHelper.showWishListDialog(getActivity(), discounts, userId);
                    }
                }
            }
        } else if (viewId == R.id.imgCart) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastUtils.show(context, context.getResources().getString(R.string.connection_off));
                return;
            }

            // When opened from the cart, this button removes the item instead of adding it.
            if (callbackHandler != null && callbackHandler.equals(SearchSource.valueOf("cart"))) {
                confirmDeleteItem();
            } else {
                if (isZoomed) {
                    showActionDialog("addToCart", new JSONObject());
                    return;
                }
                confirmAddToCart();
            }

        } else if (viewId == R.id.imgPhysical) {
            // The log message says "Video" even though this branch opens the phygital dialog.
            logStoneEvent("StoneID : " + stoneId + " Video is checked");
            actionPanel.setVisibility(View.GONE);
            webView.clearCache(true);
            webView.clearHistory();
            String desc = descriptionText.getText().toString().trim();
            String shape = shapeText.getText().toString().trim();
            String carat = caratText.getText().toString().trim();
            String lotId = codeText.getText().toString().trim();
            String clarity = clarityText.getText().toString().trim();
            // The label values are trimmed before being passed, so the dialog does not get padded
            // text.
            String fluorescence = fluorescenceText2.getText().toString().trim();

            DialogFragment phygitalDialog = new PhygitalDialog(desc, shape, clarity, carat, lotId, fluorescence, discountValue);
            phygitalDialog.show(getParentFragmentManager(), phygitalDialog.getTag());
        } else if (viewId == R.id.imgAddOffDisc) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastUtils.show(context, context.getResources().getString(R.string.connection_off));
                return;
            }
            if (isZoomed) {
                showActionDialog("offerSend", new JSONObject());
                return;
            }
            String fragmentTag = OfferDiscountFragment2.class.getName();
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            List<Discount> offerDiscounts = new ArrayList<>();

            // A new Discount is built field by field from the first entry, so the offer screen
            // gets its own object. It receives exactly one stone.
            offerDiscounts.add(new Discount(discounts.get(0).getUserDiscount(), discounts.get(0).isHasViewRequest(), discounts.get(0).getTotal(), discounts.get(0).getAlternateMp4Url(), discounts.get(0).getStoneVideo(), discounts.get(0).getImageUrl(), discounts.get(0).getCertificateUrl(), discounts.get(0).getStocks(), discounts.get(0).getSerialNo(), discounts.get(0).getDiscount(), discounts.get(0).isAvailableInAddToCart(), discounts.get(0).getSearchId(), discounts.get(0).isAvailableInWishList(), discounts.get(0).getPktMasterId(), discounts.get(0).getPerCaratPrice(), discounts.get(0).getgRap(), discounts.get(0).isInLab(), discounts.get(0).isHold()));
            // This screen is replaced, and the transaction is added to the back stack so Back
            // returns here.
            transaction.replace(R.id.content_frame, new OfferDiscountFragment2(false, offerDiscounts, 1, false, BidType2.stoneDetails));
            transaction.addToBackStack(fragmentTag);
            transaction.commit();
            ((MainActivity) context).setBackArrowMode(true);
        }
    }

}
