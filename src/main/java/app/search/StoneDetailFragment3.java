/*
 * Shows one stone's grading fields, media and price figures, and sends the user's cart, wishlist,
 * hold, view-request, offer and bid actions to the server. onViewCreated binds the views,
 * registers a download-complete receiver, and starts the proportion load that builds detailUrl and
 * the request for the revised-price flag. It then either requests the full stone record or, when
 * showActions is false, fills the views straight from the caller's stoneDetails map. The full load
 * writes each response field into stoneDetails and into one Discount in discounts, replaces
 * pktMasterIds with the stone's id, then calls populateStoneDetails, which copies the map into the
 * TextViews and opens the panel that linkType names. Button taps reach onClick, which reads
 * discounts.get(0) and pktMasterIds to build JSON payloads, usually behind a confirmation dialog,
 * while onTouch drags, pinches and rotates the images through one shared imageMatrix.
 */
package app.search;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.DisplayName;
import com.nordalin.shivamjewels.Entity.InclusionCategory;
import com.nordalin.shivamjewels.Entity.InclusionCircleValue;
import com.nordalin.shivamjewels.Entity.InclusionPloting;
import com.nordalin.shivamjewels.R;

import app.action.ActionDialog;
import app.adapter.EmptyAdapter;
import app.config.ApiUrls;
import app.listener.ItemClickListener;
import app.callback.ResponseCallback;
import app.model.LinkType;
import app.model.SearchSource;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.net.Uri;
import android.util.TypedValue;
import androidx.appcompat.app.AppCompatActivity;
import app.action.TimeSelectionDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.Window;
import com.nordalin.shivamjewels.Entity.FileInfo;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.EditText;
import androidx.fragment.app.FragmentTransaction;
import com.nordalin.shivamjewels.Utility.WheelView;
import app.model.BidType2;
import com.bumptech.glide.Glide;
import java.util.Arrays;
import static android.view.View.GONE;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.action.PhygitalDialog;
import java.util.Locale;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import app.session.PrefsStore;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.util.PermissionHelper3;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import android.content.IntentFilter;
import android.view.ScaleGestureDetector;
import androidx.fragment.app.DialogFragment;
import app.action.PlaceBidDialog;
import app.action.PlaceBidDialogFragment;
import android.content.res.Configuration;
import com.nordalin.shivamjewels.Entity.Data_Search_Result;

/**
 * Stone detail screen: shows stone fields, media (video, image) and action dialogs for cart, short
 * hold, wish list and offers. Fields such as context, the views and pktMasterIds must be set
 * before any of these methods run, since none of them checks for null.
 */
// StoneDetailFragment3.java : View Detail & Add To Bid, Hold, Cart, bid, Timer...
public class StoneDetailFragment3 extends Fragment implements View.OnTouchListener, View.OnClickListener, ItemClickListener {

    /**
     * Assigned in onViewCreated and shown or hidden by the full stone load when the stone is an
     * e-bid. Because they are static, they point at the views of whichever instance ran
     * onViewCreated last. bidIconOne and bidIconThree both open a bid dialog through onClick, and
     * bidMode decides which dialog class opens.
     */
    public static ImageView bidIconOne, bidIconTwo, bidIconThree;
    /**
     * These are static, so their values are shared by every instance of this fragment and survive
     * one instance being replaced by another.
     *
     * Despite the names, loadStoneTerms stores the user's terms in lastDownloadPath and termsDays
     * in lastDownloadName. Both are static, so the values survive across screens.
     */
    public static String lastDownloadPath = "";
    public static String lastDownloadName = "";
    public static boolean refreshRequired = false;

    /**
     * Set from getActivity() in onViewCreated and used by every dialog, toast and Glide call,
     * including those made from network callbacks that run after a request returns. It is null
     * before onViewCreated, so none of these helpers may run earlier.
     */
    private Context context;
    /**
     * Set in onCreate by casting the host activity, so the fragment expects to live inside
     * MainActivity; other code casts context to MainActivity again instead of reading this field.
     */
    MainActivity mainActivity;

    /**
     * Several of these fields point at the same view: onViewCreated binds badgeIcon and
     * imageStoneFront to the same inclusion image, and chartView and imageRing to the same circle
     * overlay, so a change made through one name shows through the other.
     */
    private ImageView detailImageView, chartView, certificateImage, imageStoneFront, imageDiamond, imageRing, imageNecklace, imagePlotting, certificateIcon;
    /**
     * imageHeartTwo and certificateIcon are bound to the next and previous arrows, imageHeartOne
     * to the view-request button and ebidBadgeThree to the short-hold button; onClick tells them
     * apart by view id, not by these names.
     */
    private ImageView imageLeft, imageRight, imageHeartOne, imageHeartTwo, imageWishlist, ebidBadgeThree, imageShare, imageCart, imageDownload, imageOffer,
            imageHold, imageEnquiry, imageVideoPlay, imageZoomIn, imageZoomOut;
    /**
     * colorFullLayout, colorPartialMarker and colorFullMarker are never looked up themselves;
     * onViewCreated makes them aliases of fancyColorLayout, cutLayout and cutLayout2, and the full
     * load toggles them from the stone's codeOfColor. errorLayout, contentLayout and emptyLayout
     * hold the plotting panel, the proportion-and-plotting panel and the plotting not-found panel.
     */
    private LinearLayout imageLayout, actionLayout, detailsLayout, layoutProgress, layoutPlotting, layoutAddons, clarityLayout, colorFullLayout,
            colorPartialMarker, colorFullMarker, emptyLayout, errorLayout, notFoundLayout, bottomUpLayout, contentLayout, actionPanel, layoutMainContainer;
    /** Miscellaneous */
    ScrollView detailFormScroll;

    /**
     * Drives the inclusion sub-category list. onItemClick does nothing until this is non-null, and
     * it calls handleItem with the tapped position before loading that plotting image.
     */
    private EmptyAdapter thumbnailAdapter;
    /**
     * Shown while an image or the proportion page starts loading; the Glide listeners hide it when
     * an image load ends, whether it succeeds or fails.
     */
    private ProgressBar progressBar;
    /**
     * webView plays the regular or alternate video page, and proposalWebView shows the proportion
     * page built from detailUrl. Both are reconfigured and have their cache and history cleared
     * each time they load.
     */
    private WebView webView, proposalWebView;
    /**
     * Taken from the system in onViewCreated; every option in showDownloadDialog enqueues its
     * requests through it.
     */
    private DownloadManager downloadManager;
    /**
     * Holds the id of the latest enqueued download only; the full set of pending ids lives in
     * downloadIds, which is what the completion receiver checks.
     */
    private long downloadId;
    /**
     * The root detail layout, animated with a slide when the previous or next arrow changes the
     * shown stone.
     */
    private RelativeLayout animatedPanel;
    /**
     * The inclusion category and sub-category lists inside the inclusion panel.
     */
    private RecyclerView inclusionCategoryList, inclusionSubCategoryList;
    /**
     * Created in onViewCreated; its user details map supplies userId under the key uId, which
     * almost every request sends.
     */
    private SessionManager sessionManager;

    /**
     * View names do not always match what they show: populateStoneDetails puts the serial number
     * in fluorescenceText, the lab in fluorescenceText2, the stone colour in codeText and the
     * culet code in certificateText. onViewCreated also binds heightText and reportText to the
     * same report view. Check the binding in onViewCreated and the key in populateStoneDetails
     * before changing one.
     */
    private TextView codeText, labelText, caratText, shapeText, colorLabel, colorText, clarityLabel, clarityText,
            cutLabel, cutText, polishLabel, polishText, symLabel, symmText,
            fluorescenceText, amountText, labLabel, reportLabel, floLabel, fluorescenceText2,
            depthText, tableText, crownAngleText, crownHeightText, pavilionAngleText, pavilionHeightText, girdleOpenCodeText, pavOpenCodeText,
            measurementText, fiuText, girdleConditionText, cleanText, lusterText, extraFacetText, culetConditionText, incTableText;

    /**
     * reserveText, locationText and detailLabel receive inclusion codes from the full load, with
     * the text NON when a code is missing. messageText carries the not-found message, which
     * onConfigurationChanged rewords for the current linkType.
     */
    private TextView callText, requestText, commentText, messageText, offerPriceText, discountText, reserveText, certificateText,
            descriptionText, depthLabel, bidTotalText, locationText;
    private TextView cutNameText, girdleDescText, clarityDescText, avgDiaText, heightText, milkyText;
    /**
     * The message and request views of the proportion and plotting panels; tapping a request view
     * sends a media request for that kind through confirmMediaRequest.
     */
    private TextView lowerHalfText, proportionMessageText, proportionRequestText, plottingMessageText, plottingRequestText;
    private TextView starLengthText, keyToSymbolText, shadeText, eyeCleanText, ratioText, priceText, totalText, rapPriceText, lengthText, widthText, commentsText;

    /**
     * categoryId is appended to the cart or wishlist delete URL in removeFromList. stoneId is the
     * id of the shown stone and is replaced by slideAndResetFields and by each full load. serialNo
     * names downloaded files, goes into media-request URLs and keys the first loads in
     * onViewCreated; the arrows do not change it.
     */
    private String categoryId, stoneId, serialNo;
    /**
     * Chooses which media panel populateStoneDetails opens and which label logLinkDownload sends;
     * onClick overwrites it when the user picks another panel. onConfigurationChanged dereferences
     * it, so it must be non-null by then.
     */
    private LinkType linkType;
    /**
     * The list the screen was opened from, such as cart, wishList, ViewRequest or Ebid. It picks
     * the delete-style icons in onViewCreated, turns cart, wishlist and view-request taps into
     * deletes, and decides whether loadStoneTerms recomputes the prices after a load.
     */
    private SearchSource callbackHandler;
    /**
     * Supplied by the caller and filled in place by the full load, which writes a value or a
     * placeholder for every key populateStoneDetails reads. It must be non-null because the load
     * puts into it without a check.
     */
    private HashMap<String, String> stoneDetails;
    /**
     * downloadedFiles is the list of stone ids the previous and next arrows walk through, with
     * mediaIndex as the current position; when it has any entries onViewCreated hides the item
     * actions and shows the arrows. Only the first constructor replaces the empty default.
     */
    private ArrayList<String> downloadedFiles = new ArrayList<>(), downloadedFilesList = new ArrayList<>();

    /**
     * Index into downloadedFiles of the stone on screen; the arrows keep it between 0 and size -
     * 1.
     */
    private int mediaIndex = 0;
    /**
     * hasVideo is true when the record has a videoUrl and hasVideo2 when it has an
     * alternateMp4Url. hasSaveVideo records which of the two is on screen, true for the regular
     * one, and the play button flips it. isEbid comes from the record and hides the cart, offer
     * and video buttons. isReadOnly is set by loadStoneTerms.
     */
    private boolean hasVideo = true, hasVideo2 = false, hasSaveVideo = false, isEbid = false, isReadOnly;
    /**
     * isOfferMode is passed through to OfferDiscountFragment2. bidMode comes from
     * loadRevisedPriceFlag and chooses PlaceBidDialog when true and PlaceBidDialogFragment when
     * false.
     */
    boolean isOfferMode = false, bidMode = false;
    /**
     * When true, onViewCreated fetches the full record from the server; when false, it fills the
     * views straight from the caller's stoneDetails map without a request.
     */
    private boolean showActions = false;
    /**
     * isFavourite becomes true when the record carries an isPhygitalActive value, whatever that
     * value is.
     */
    private boolean isFavourite = false, isInCart = false;
    boolean downloadInProgress = false;
    /**
     * populateStoneDetails copies imageLink, videoLink, certificateUrl, plottingUrl, imageUrl and
     * videoUrl from stoneDetails; detailUrl is built by the proportion load; currentLink follows
     * the download URL of the video on screen; shareLink is the text the share action sends.
     * video360Url starts empty, and the download dialog offers the alternate video only when it is
     * non-empty.
     */
    private String userId, stoneFluorescence = "", searchKey, placeholderText = "-", shareLink = "", imageLink = "", videoLink = "", certificateUrl = "",
            plottingUrl = "", detailUrl = "", videoUrl = "", imageUrl = "", currentLink = "", video360Url = "", shareCode = "",
            shareBaseUrl = "https://store.example/share/phygital/", selectedDurationValue = "30 minutes", cachedDownloadUrl = "", pendingStone = "";
    String bidTime = "";

    /**
     * discountValue holds the record's disc value and discountRate its per-carat price. The
     * non-e-bid path shows both with two decimals after the load, and the e-bid path feeds
     * discountValue into calculateBidPrice.
     */
    double discountValue, discountRate;
    /**
     * Reused by the proportion load to hold the stone's height, which it places in the proportion
     * query.
     */
    private double discountAmount;
    /**
     * Passed as the count argument when showActionDialog opens OfferDiscountFragment2.
     */
    private int pendingCount = 0;
    /**
     * heldCount and retryCount hold the user's used and allowed short-hold counts from
     * loadUsageLimit. onClick zeroes both before each request, so a response without these keys
     * leaves a limit of zero.
     */
    private int heldCount = 0;
    private int retryCount = 0;
    /**
     * Formats with two decimals in the default locale, so in a locale with a decimal comma 1.5
     * becomes 1,50; code that parses a result back replaces the comma with a point first.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * imageMatrix is the transform onTouch currently applies. savedMatrix is its snapshot at the
     * start of a drag or pinch, and each move rebuilds imageMatrix from that snapshot so changes
     * do not pile up across events.
     */
    private Matrix imageMatrix = new Matrix(), savedMatrix = new Matrix();
    /**
     * lastPoint is where a one-finger drag began, and midPoint is the centre between the first two
     * fingers when a pinch began; pinch scaling is done around midPoint.
     */
    private PointF lastPoint = new PointF(), midPoint = new PointF();
    private int touchMode = 0;
    /**
     * currentScale holds the finger spacing in pixels at the start of a pinch rather than a scale,
     * and currentAngle holds the latest two-finger angle used for rotation.
     */
    private float currentScale = 1.0F, rotationStart = 0.0F, currentAngle = 0.0F, zoomScaleValue = 1.0F;
    /**
     * Non-null while two or more fingers are down. It stores their starting x and y, and onTouch
     * rotates only while it is set.
     */
    private float[] matrixValues = null;

    /**
     * After a successful full load this holds exactly one Discount for the shown stone. onClick
     * and the dialogs read discounts.get(0), so those taps need a finished load; each new load
     * replaces the list.
     */
    private List<Discount> discounts = new ArrayList<>();
    private ArrayList<InclusionPloting> inclusionPlotings = new ArrayList<>();
    private ArrayList<InclusionCircleValue> circleValuesList = new ArrayList<>();
    private ArrayList<DisplayName> displayNamesList = new ArrayList<>();
    private ArrayList<InclusionCategory> inclusionCategoriesList = new ArrayList<>();
    private ArrayList<InclusionPloting> secondaryInclusionPlottings = new ArrayList<>();

    /**
     * Ids of downloads started from the download dialog that have not yet reported completion. The
     * receiver removes each finished id and posts one notification when the list becomes empty.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();

    /**
     * pendingTitle holds the view-request id: a constructor or the viewId argument sets it, and
     * the view-request delete sends it as each item's id.
     */
    String pendingTitle, pendingOffPer, pendingShippingCost, pendingTax, pendingNote;
    /**
     * inStock receives the proportion record's isflourColor flag.
     */
    Boolean inStock;
    /**
     * The proportion load stores its values in these fields under unrelated names, for example
     * length in defaultPrice, girdle in lowestPrice, pavHeight in bidPrice, lrHalf in maxPrice,
     * strLength in offerPrice and ratio in basePrice2. The proportion query then reads them back
     * with the same mapping.
     */
    Double cachedtotalPrice, newBidPrice, crHeight, crAngle, depthValue, basePrice2, offerPrice, occupiedTax,
            pendingShipping, pendingOffDiscPrice, pendingVal, lowestPrice, maxPrice;

    /*
     * Shows a notification once every queued download has finished
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override

        public void onReceive(Context context, Intent inMurl) {
            // Reads the finished download's id, or -1 when the broadcast lacks one, in which case
            // nothing matches in the list.
            long DownloadId = inMurl.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);

            // Removes by value, so the matching Long is dropped wherever it sits in the list.
            downloadIds.remove(Long.valueOf(DownloadId));
            // Posts only when this removal leaves the list empty: with two downloads queued, the
            // first completion leaves one id and shows nothing, and the second empties the list
            // and posts the notification.
            if (downloadIds.isEmpty()) {
                // all downloads are finished
                PendingIntent pendingIntent = null;
                // FLAG_IMMUTABLE exists only from API 23, so on older versions the notification is
                // built with no content intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getActivity(StoneDetailFragment3.this.context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
                }

                // The builder and the channel created below must use the same id; on Android 8 and
                // later a notification posted to a channel that does not exist is not shown.
                String channelId = "download_complete";
                // Auto-cancel removes the notification when the user taps it.
                NotificationCompat.Builder myNotification = new NotificationCompat.Builder(StoneDetailFragment3.this.context, channelId)
                        .setSmallIcon(R.drawable.ic_notification2)
                        .setContentTitle("exampleStore")
                        .setContentText("Download completed")
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

                NotificationManager NManager = (NotificationManager) StoneDetailFragment3.this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels exist only from Android 8. Creating a channel that already exists
                // leaves it as it is, so calling this on every completion does not create a second
                // one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NManager.createNotificationChannel(new NotificationChannel(channelId, "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
                }
                // A fixed id, so each new completion notification replaces the previous one
                // instead of stacking.
                int notificationId = 455;
                NManager.notify(notificationId, myNotification.build());

            }

        }

    };

    /**
     * The default selectedDurationValue is the first entry here, "30 minutes"; any other default
     * should also be one of these strings.
     *
     * Five fixed duration labels, ordered from shortest to longest.
     *
     * Each entry must be "<number> <unit>" with one space, because the hold submit splits on the
     * space and reads the first two words.
     */
    private static final String[] durationOptions = {
            "30 minutes",
            "2 hours",
            "4 hours",
            "8 hours",
            "18 hours"
    };


    /**
     * Used by the framework when it recreates the fragment. On that path none of the constructor
     * fields are set, so stoneDetails, linkType and callbackHandler stay null and downloadedFiles
     * stays empty.
     */
    public StoneDetailFragment3() {
    }

    /**
     * postion is the index of this stone in downloadedFiles, the list the arrows move through;
     * this is the only constructor that can turn on browse mode.
     */
    @SuppressLint("ValidFragment")
    public StoneDetailFragment3(int postion, ArrayList<String> downloadedFiles, String categoryId, String stoneId, String serialNo, LinkType linkType,
                               HashMap<String, String> stoneDetails, boolean showActions, SearchSource callbackHandler) {
        this.mediaIndex = postion;
        this.downloadedFiles = downloadedFiles;
        this.categoryId = categoryId;
        this.stoneId = stoneId;
        this.serialNo = serialNo;
        this.linkType = linkType;
        this.stoneDetails = stoneDetails;
        this.showActions = showActions;
        this.callbackHandler = callbackHandler;
    }

    /**
     * pendingTitle is stored as given; a viewId argument read in onViewCreated replaces it.
     */
    @SuppressLint("ValidFragment")
    public StoneDetailFragment3(String pendingTitle,String categoryId,String stoneId, String serialNo, LinkType linkType, HashMap<String, String> stoneDetails,boolean showActions , SearchSource callbackHandler) {
        this.categoryId = categoryId;
        this.stoneId = stoneId;
        this.serialNo = serialNo;
        this.linkType = linkType;
        this.stoneDetails = stoneDetails;
        this.showActions = showActions;
        this.callbackHandler = callbackHandler;
        this.pendingTitle=pendingTitle;

    }

    /**
     * The same as the constructor above but without a title, so pendingTitle stays null unless a
     * "viewId" argument sets it.
     */
    @SuppressLint("ValidFragment")
    public StoneDetailFragment3(String categoryId,String stoneId, String serialNo, LinkType linkType, HashMap<String, String> stoneDetails,boolean showActions , SearchSource callbackHandler) {
        this.categoryId = categoryId;
        this.stoneId = stoneId;
        this.serialNo = serialNo;
        this.linkType = linkType;
        this.stoneDetails = stoneDetails;
        this.showActions = showActions;
        this.callbackHandler = callbackHandler;

    }

   /**
    * Posts the offer-discount request built by the caller and shows the server's message whatever
    * the status. addToWishlist calls it after a successful wishlist add when the enquiry flag is
    * set.
    */
   private void submitEnquiry(JSONObject response) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveOfferDiscountRequestUrl, response, true, new ResponseCallback() {

            @Override
            public void onError(String errorBody) {
                ToastUtils.showToast(context,errorBody);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // A missing status or message key throws JSONException, which lands in the
                    // catch below and shows its text in a toast.
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    // Success and failure statuses show the same toast; neither changes any screen
                    // state.
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Posts the add-to-cart payload from confirmAddToCart and toasts the server message. Unlike
     * the other submit helpers it catches every exception, not only JSONException.
     */
    private void submitFeedback(JSONObject response) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveCartUrl, response, true, new ResponseCallback() {
            @Override
            public void onError(String errorBody) {
                ToastUtils.showToast(context,errorBody);
            }
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        ToastUtils.showToast(context,message);
                    } else{
                        ToastUtils.showToast(context,message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context,"Json Error"+ e.getMessage());
                }
            }
        });
    }


    /**
     * Posts the short-hold payload, carrying the duration number, unit and optional comment added
     * by showHoldDurationDialog, once the user confirms in confirmAlvoRio.
     */
    private void submitAlvoRio(JSONObject response) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveViewRequestUrl, response, true, new ResponseCallback() {

            @Override
            public void onError(String errorBody) {
                ToastUtils.showToast(context,errorBody);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Posts the wishlist request. On a 200 status it fills the heart icon, sends discountObject as
     * an offer enquiry when isEnquiry is true, and reloads the stone so discounts.get(0) reflects
     * the new wishlist state and id.
     */
    private void addToWishlist(JSONObject jsonObject, JSONObject discountObject, boolean isEnquiry) {

        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveWishlistUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String errorBody) {
                ToastUtils.showToast(context,errorBody);
            }
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        // The heart is filled as soon as the server accepts, before the reload
                        // returns.
                        imageWishlist.setImageResource(R.drawable.ic_heart_fill);
                        if (isEnquiry) {
                            submitEnquiry(discountObject);
                        }
                        // The reload replaces discounts and pktMasterIds, so a later removal reads
                        // the wishlist id from the fresh record.
                        loadStoneDetails(stoneId,userId);
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds one entry per Discount with its pktMasterId and displayed discount and both
     * notification flags off, then passes the body to the wishlist confirmation with an empty
     * enquiry and the enquiry flag false, so no offer request follows.
     */
    private void sendDiscountUpdate(List<Discount> discount) {
        JSONObject discountBody = new JSONObject();
        try {
            discountBody.put("userId", userId);
            JSONArray array = new JSONArray();
            JSONArray listArray = new JSONArray();

            for (int i = 0; i < discount.size(); i++) {
                JSONObject dicountObject = new JSONObject();
                dicountObject.put("pktMasterId", discount.get(i).getPktMasterId());
                dicountObject.put("dispDisc", discount.get(i).getDiscount());
                dicountObject.put("isAvailableNoti", false);
                dicountObject.put("isPriceRevNoti", false);
                array.put(dicountObject);
            }
            // With an empty list the array key is left out, but the body still holds userId, so
            // the confirmation's non-empty check passes.
            if (array.length() > 0) {
                discountBody.put("listOfJsonObject", array);
            }

            confirmAddToWishList(discountBody, new JSONObject(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Non-cancelable, so the only way out is the dialog's cancel callback, which closes it and
     * opens NotFoundFragment.
     */
    private void showNoDataDialog(){
        ActionDialog builder =new ActionDialog(getActivity());
        builder.setMessageText(getResources().getString(R.string.nodata));
        builder.setCancelable(false);
        builder.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
                ((MainActivity) context).openFragment(new NotFoundFragment(), NotFoundFragment.class.getName(), false);
            }

            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int selectedPosition) {

            }
        });
        builder.show();
    }

    /**
     * Second step of the short hold: the positive button submits the payload that
     * showHoldDurationDialog filled, and cancel drops it.
     */
    private void confirmAlvoRio(JSONObject jsonObject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.alvoRio)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (jsonObject != null) {
                    submitAlvoRio(jsonObject);
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // The dialog's buttons exist only after show(), so the font must be applied after it;
        // getButton returns null before.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }


    /**
     * Asks before deleting the view request; the positive button sends the payload through
     * postOrder, which pops back to the list on success.
     */
    private void confirmDeleteStone(JSONObject jsonObject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmDeleteTitle)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantDeleteStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                postOrder(jsonObject);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }


    /**
     * Asks before removing the stone from the cart or wishlist the screen was opened from;
     * removeFromList picks the URL from callbackHandler.
     */
    private void confirmDeleteItem() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.delConfirmation)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantDeleteStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                removeFromList();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }
    /**
     * Removes the stone from the wishlist using the wishlist id stored on discounts.get(0) by the
     * last full load, then reloads the stone so the icon and state match the server.
     */
    private void confirmRemoveFromWishlist() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.delConfirmation)));
        builder.setMessage(UiUtils.createFontSpan(context,  "Do you want to Remove from wishlist stone  ?"));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Needs a finished load: with an empty discounts list get(0) throws, and the id is
                // whatever the record's wishListObj carried.
                String wishlistId = discounts.get(0).getWhislistid();
                String removeWishlist = ApiUrls.deleteWishlistUrl + wishlistId;
                if (removeWishlist !=null) {
                    // A PUT with an empty body; the id travels in the URL.
                    JsonApi.putJson(getActivity(), removeWishlist, new JSONObject(), true,new ResponseCallback() {
                        @Override
                        public void onError(String errorBody) {
                            ToastUtils.showToast(context,errorBody);
                        }

                        @Override
                        public void onSuccess(String responseBody) {
                            try {
                                JSONObject responseJson = new JSONObject(responseBody);
                                int status = responseJson.getInt("status");
                                String message = responseJson.getString("message");
                                if (status==200) {
                                    ToastUtils.showToast(context,message);
                                    dialog.cancel();
                                    // The icon returns to the outline only on success; other
                                    // statuses leave it filled.
                                    imageWishlist.setImageResource(R.drawable.ic_dashboard_wishlist);
                                    loadStoneDetails(stoneId,userId);
                                } else{
                                    ToastUtils.showToast(context,message);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToast(context,"Json Error"+ e.getMessage());
                            }

                        }
                    });
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Set from the viewReq value returned by showBidDialog's request and passed to
     * TimeSelectionDialog; it keeps its last value when a response lacks that key.
     */
    String stoneName = "";
    /**
     * Holds only the current stone's id once a load succeeds.
     *
     * When non-empty, this list switches the screen into browse mode, hiding the item actions and
     * showing the previous/next arrows.
     */
    private ArrayList<String> pktMasterIds = new ArrayList<>();
    /**
     * Despite the name, this holds the record's isInLab flag. When true, cart, wishlist, offer and
     * hold taps first show the lab alert dialog, and the view-request tap shows only an
     * information alert.
     */
    boolean isZoomed = false;
    /**
     * depth, currency, averagePrice, defaultPrice and bidPrice are filled by the proportion load;
     * currency holds the girdle description, and the price-named fields hold lengths, heights and
     * angles, following the mapping in that load.
     */
    Double depth;
    String currency;
    Double averagePrice, defaultPrice, bidPrice;
    /**
     * Bound to the video button; an e-bid record hides it together with the cart and offer
     * buttons.
     */
    private ImageView imageCartButton;
    /**
     * The record's totalPrice, shown as the total on the non-e-bid path and when bidFper is off.
     */
    private double basePrice;
    /**
     * captionLabel and captionText are bound to the same symbol view, so the keyToSym text
     * populateStoneDetails writes through captionText is what slideAndResetFields clears through
     * captionLabel.
     */
    private TextView captionLabel, dateText;
     /** Image/UI Elements */
     private ImageView badgeIcon;
    /**
     * Circles for the selected inclusion plotting, refilled by loadInclusionCircles and drawn by
     * drawInclusionCircles.
     */
    private ArrayList<InclusionCircleValue> circleValues = new ArrayList<>();
    /**
     * Filled by the proportion load with the value or a dash, and sent back in the proportion
     * query.
     */
    String culetCondition, girdleCondition, culetName;

    /**
     * lg true sends linkUrl as the media type label, which the plotting and proportion request
     * links use; lg false lets logLinkDownload derive the label from linkType.
     */
    private void confirmMediaRequest(final boolean lg, final String linkUrl) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(UiUtils.createFontSpan(context, "Confirm Request"));
        alertDialogBuilder.setMessage(UiUtils.createFontSpan(context, "Are you sure you want to send request for media?"));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               if (lg) {
                    logDownload(linkUrl);
                } else {
                    logLinkDownload();
                }
            }
        });
        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * The positive button builds one entry per id in pktMasterIds and posts it through
     * submitFeedback. The cart button and the lab alert's addToCart path both lead here.
     */
    private void confirmAddToCart() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmAddCart)));
        alertDialogBuilder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantAddStoneCart)));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no successful load the id list is empty, and confirming does nothing.
                if (pktMasterIds.size() > 0) {
                    org.json.JSONObject jsonData = new org.json.JSONObject();
                    org.json.JSONArray jsonArray;
                    JSONObject jsonObj;
                    try {
                        jsonData.put("userId", userId);
                        jsonArray = new JSONArray();
                        for (int i = 0; i < pktMasterIds.size(); i++) {
                            jsonObj = new JSONObject();
                            jsonObj.put("pktMasterId", pktMasterIds.get(i));
                            jsonArray.put(jsonObj);
                        }
                        if (jsonArray.length() > 0) {
                            jsonData.put("listOfJsonObject", jsonArray);
                        }
                        submitFeedback(jsonData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Draws each circle onto a square bitmap as wide as badgeIcon and shows it in chartView,
     * centred over the plotting image. badgeIcon must already be laid out: a width of 0 makes
     * Bitmap.createBitmap throw IllegalArgumentException.
     */
    private void drawInclusionCircles(ArrayList<InclusionCircleValue> circleDetail) {
        float originalWidthDp = badgeIcon.getWidth();
        float originalHeightDp = badgeIcon.getHeight();

        int originalWidthPx = (int) originalWidthDp;
        int originalHeightPx = (int) originalHeightDp;
        // COMPLEX_UNIT_PX returns the value unchanged, so these lines only round the measured
        // pixel sizes.
        originalWidthPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, originalWidthDp, getResources().getDisplayMetrics()));
        originalHeightPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, originalHeightDp, getResources().getDisplayMetrics()));
        // The source coordinate space is 500 units wide, and this converts that fixed size the
        // same way, giving 500.
        int originalSizeXpx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,500, getResources().getDisplayMetrics()));

        // Set layout params in pixels
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(originalWidthPx, originalWidthPx);
        // Both params use the width, so the overlay is square and centred in its parent whatever
        // the height.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        chartView.setLayoutParams(layoutParams);

        Bitmap mutableBitmap;
        // The canvas draws into mutableBitmap, which chartView displays; every circle lands on
        // this one bitmap.
        Bitmap blankBitmap = Bitmap.createBitmap(originalWidthPx, originalWidthPx, Bitmap.Config.ARGB_8888);
        mutableBitmap = blankBitmap.copy(blankBitmap.getConfig(), true);
        Canvas canvas = new Canvas(mutableBitmap);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        // Circles are drawn in list order, so later circles paint over earlier ones where they
        // overlap.
        for (int i = 0; i < circleDetail.size(); i++) {
            InclusionCircleValue inclusionCircleValue = circleDetail.get(i);
            String lineStyle = inclusionCircleValue.getLineStyle();

            // Each circle needs a lineStyle: D or d draws dashed strokes of 5 pixels on and 5 off,
            // and any other value a solid line. A circle without lineStyle makes toUpperCase throw
            // NullPointerException.
            if (lineStyle.toUpperCase().equalsIgnoreCase("D")) {
                DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 5}, 2);
                paint.setPathEffect(dashPathEffect);
            } else {
                paint.setPathEffect(null);
            }

            // Stroke settings are set on each pass because the paint is shared and the path effect
            // above changes from circle to circle.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);  // Set stroke width in pixels
            paint.setAntiAlias(true);

            // Set once per circle, but all circles go to the same bitmap, so the final invalidate
            // shows them together.
            chartView.setImageBitmap(mutableBitmap);

            // Scale x and y from the 500-unit source coordinates to the actual size; the radius is used as given
            int scaledX = (inclusionCircleValue.getxVal() * originalWidthPx) / originalSizeXpx;
            // Integer arithmetic truncates: with badgeIcon 1000 px wide, xVal 250 gives 250 * 1000
            // / 500 = 500, and xVal 333 gives 666. y is scaled by the width too, which keeps the
            // space square.
            int scaledY = (inclusionCircleValue.getyVal() * originalWidthPx) / originalSizeXpx;
            // The radius comes from the width field without scaling, and the height field is not
            // used.
            int scaledRadius = inclusionCircleValue.getWidth();

            canvas.drawCircle(scaledX, scaledY, scaledRadius, paint);
        }
        chartView.invalidate();
        chartView.setVisibility(View.VISIBLE);
    }

    /**
     * Deletes the view request. On success it pops the back stack only when more than one entry
     * exists, so the list this screen came from is shown again.
     */
    private void postOrder(final JSONObject jsonBody) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.deleteMultipleUserViewRequestUrl, jsonBody, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responsePayload = new JSONObject(response);
                    int statusCode = responsePayload.getInt("status");
                    String message = responsePayload.getString("message");
                    if (statusCode == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        if (getParentFragmentManager().getBackStackEntryCount() > 1) {
                            getParentFragmentManager().popBackStack();
                        }
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.showToast(context, error);
            }
        });
    }

    /**
     * Only the cart and wishList sources have a delete URL; any other source, or a null one, sends
     * nothing and shows nothing.
     */
    private void removeFromList() {
        String deleteUrl = null;
        if (callbackHandler != null) {
            // valueOf looks constants up by exact name, so the source must be cart or wishList
            // with that casing to match.
            if (callbackHandler.equals(SearchSource.valueOf("cart"))) {
                deleteUrl = ApiUrls.deleteCartUrl + categoryId;
            } else if (callbackHandler.equals(SearchSource.valueOf("wishList"))) {
                deleteUrl = ApiUrls.deleteWishlistUrl + categoryId;
            }
        }
        if (deleteUrl != null) {

            JsonApi.putJson(getActivity(), deleteUrl, new org.json.JSONObject(), true, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        org.json.JSONObject responseJson = new org.json.JSONObject(response);
                        int statusCode = responseJson.getInt("status");
                        String message = responseJson.getString("message");
                        if (statusCode == 200) {
                            ToastUtils.showToast(context, message);
                            if (getParentFragmentManager().getBackStackEntryCount() > 1) {
                                getParentFragmentManager().popBackStack();
                            }
                        } else {
                            ToastUtils.showToast(context, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(context, "Json Error" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(String error) {
                    ToastUtils.showToast(context, error);
                }
            });
        }
    }

    /**
     * viewReqJson is the wishlist body and jsonBody the optional offer enquiry; toWishList true
     * makes addToWishlist send the enquiry after the add succeeds.
     */
    private void confirmAddToWishList(final org.json.JSONObject viewReqJson, final org.json.JSONObject jsonBody, boolean toWishList) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmWishListTitle)));
        alertDialogBuilder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantAddStoneWishList)));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null or empty body skips the request, so a caller must put at least userId in
                // it.
                if (viewReqJson != null && viewReqJson.length() > 0) {
                    addToWishlist(viewReqJson, jsonBody, toWishList);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Fetches the same-day, next-day and upcoming slots before opening TimeSelectionDialog with
     * the request payload; missing or null slot keys reach the dialog as empty strings.
     */
    private void showBidDialog(final org.json.JSONObject jsonBody) {

        JsonApi.getJson(getActivity(), ApiUrls.getSameDayNextDayUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int statusCode = jsonObj.getInt("status");
                    String message = jsonObj.getString("message");
                    if (statusCode == 200) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        String sameDay = "", nextDay = "", current = "";
                        // Each slot is taken only when present and non-null; otherwise the empty
                        // default is passed.
                        if (dataObj.has("sameDay") && !dataObj.isNull("sameDay")) {
                            sameDay = dataObj.getString("sameDay");
                        }
                        if (dataObj.has("nextDay") && !dataObj.isNull("nextDay")) {
                            nextDay = dataObj.getString("nextDay");
                        }
                        if (dataObj.has("upcoming") && !dataObj.isNull("upcoming")) {
                            current = dataObj.getString("upcoming");
                        }
                        if (dataObj.has("viewReq") && !dataObj.isNull("viewReq")) {
                            stoneName = dataObj.getString("viewReq");
                        }

                        // e-bid stones open the dialog with the Ebid1 mode string, others with an
                        // empty one; both paths cast context to AppCompatActivity for the fragment
                        // manager.
                        if (isEbid) {
                            TimeSelectionDialog OfferTimerBidDialog = new TimeSelectionDialog(sameDay, nextDay, current, jsonBody, stoneName, "Ebid1");
                            // getTag() on a dialog that has not been added yet is null, so the
                            // dialog is shown without a tag.
                            OfferTimerBidDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), OfferTimerBidDialog.getTag());
                        } else {
                            TimeSelectionDialog OfferTimerBidDialog = new TimeSelectionDialog(sameDay, nextDay, current, jsonBody, stoneName, "");
                            OfferTimerBidDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), OfferTimerBidDialog.getTag());

                        }
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            // On a network failure no dialog opens; the error message is shown instead.
            @Override
            public void onFailure(String error) {
                ToastUtils.showToast(context, error);
            }
        });
    }

    /**
     * Loads whether revised-price bidding is on and stores it in bidMode. Errors and failures are
     * ignored, leaving the previous value, which is false by default.
     */
    private void loadRevisedPriceFlag() {
        JsonApi.getJson(getActivity(), ApiUrls.getEBidCountDownUrl, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int statusCode = jsonObj.getInt("status");
                    // Only a 200 response that has data can change bidMode.
                    if (statusCode == 200 && jsonObj.has("data")) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        if (dataObj.has("isRevisedPriceBid") && !dataObj.isNull("isRevisedPriceBid")) {
                            bidMode = dataObj.getBoolean("isRevisedPriceBid");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Shows the plotting image, hides the video panels and loads the circles for one plotting
     * shape. Clearing first keeps a previous shape's circles out of the new drawing.
     */
    private void loadInclusionCircles(String shapeId) {
        badgeIcon.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
        circleValues.clear();
        // The id is URL-encoded before it is appended to the path.
        final String url = ApiUrls.getInclusionShapeByIdUrl + Uri.encode(shapeId);
        JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new org.json.JSONObject(response);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");
                    if (status == 200) {
                        // A 200 response without data changes nothing and draws nothing.
                        if (responseJson.has("data") && !responseJson.isNull("data")) {
                            org.json.JSONArray jsonArray = responseJson.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                InclusionCircleValue inclusionCircleValue = new InclusionCircleValue();
                                org.json.JSONObject circleJson = jsonArray.getJSONObject(i);

                                // Absent circle fields keep the InclusionCircleValue defaults.
                                if (circleJson.has("id") && !circleJson.isNull("id")) {
                                    inclusionCircleValue.setId(circleJson.getString("id"));
                                }

                                if (circleJson.has("lineStyle") && !circleJson.isNull("lineStyle")) {
                                    inclusionCircleValue.setLineStyle(circleJson.getString("lineStyle"));
                                }
                                if (circleJson.has("xVal") && !circleJson.isNull("xVal")) {
                                    inclusionCircleValue.setxVal(circleJson.getInt("xVal"));
                                }
                                if (circleJson.has("yVal") && !circleJson.isNull("yVal")) {
                                    inclusionCircleValue.setyVal(circleJson.getInt("yVal"));
                                }
                                if (circleJson.has("height") && !circleJson.isNull("height")) {
                                    inclusionCircleValue.setHeight(circleJson.getInt("height"));
                                }

                                if (circleJson.has("width") && !circleJson.isNull("width")) {
                                    inclusionCircleValue.setWidth(circleJson.getInt("width"));
                                }

                                circleValues.add(inclusionCircleValue);
                            }
                            // A response with no circles leaves chartView as it was; onItemClick
                            // hides it before calling here, so nothing is overlaid.
                            if (circleValues.size() > 0) {
                                drawInclusionCircles(circleValues);
                            }
                        }
                    } else {
                        ToastUtils.showToast(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "Json Err : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.showToast(context, error);
            }
        });
    }

    /**
     * Returns the bid discount percent: 100 minus the purchase price as a percent of gRap after
     * three reductions. gRap cancels out, so the result is 100 - (100 - share) * (1 -
     * viewRequest/100) * (1 - signedSale/100). With share 20, no view request (0.5) and a
     * signed-sale value of 1, this is 100 - 80 * 0.995 * 0.99 = 21.196. A gRap of 0 makes the
     * division 0/0 and the result NaN. position must index discounts.
     */
    private double calculateBidPrice(int position, double share) {
        double viewRequestDeduction = 0.0;
        // A stone without a view request gets an extra 0.5 percent reduction.
        if (!discounts.get(position).isHasViewRequest()) {
            viewRequestDeduction = 0.5;
        }
        double sale = discounts.get(position).getgRap();
        double pur = 100 - share;
        double finalValue = 0.0;
        // A stone the user has already bid on uses its own bid terms; otherwise the user's current
        // terms, held statically in BidListFragment, are used.
        if (discounts.get(position).getBidId() != null && !discounts.get(position).getBidId().isEmpty()) {
            double signedSale = BidListFragment.getSignedSaleValue(
                    discounts.get(position).getBidTerms(),
                    discounts.get(position).getBidTermsDay());

            // Example with gRap 5000, share 20 and no view request: 5000 * 0.80 * 0.995 = 3980.
            double calculatedPur = (sale * (pur / 100)) * ((100 - viewRequestDeduction) / 100);
            // With a signed-sale value of 1, 3980 * 0.99 = 3940.2.
            calculatedPur = calculatedPur * ((100 - signedSale) / 100);
            // 3940.2 / 5000 * 100 = 78.804, so the result is 21.196.
            finalValue = 100 - ((calculatedPur / sale) * 100);
        } else {
            /** set signed sale value using the bid terms*/
            double signedSale = BidListFragment.getSignedSaleValue(
                    BidListFragment.bidTerms, BidListFragment.bidTermsDays);

            // Same formula as above; only the source of the signed-sale value differs.
            double calculatedPur = (sale * (pur / 100)) * ((100 - viewRequestDeduction) / 100);
            calculatedPur = calculatedPur * ((100 - signedSale) / 100);
            finalValue = 100 - ((calculatedPur / sale) * 100);
        }

        return finalValue;
    }

    /**
     * Fetches the user's used and allowed short-hold counts, then builds the hold payload from
     * pktMasterIds and opens either the lab alert, whose proceed path opens the hold dialog, or
     * the hold dialog directly. A status other than 200 opens nothing.
     */
    private void loadUsageLimit() {
        String url = ApiUrls.getShUsedCntUrl + userId;
        JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new org.json.JSONObject(response);
                    int status = responseJson.getInt("status");
                    if (status == 200) {
                        if (responseJson.has("data")) {
                            org.json.JSONObject jsonObject = responseJson.getJSONObject("data");
                            if (jsonObject.has("used") && !jsonObject.isNull("used")) {
                                // Absent or null keys leave the zeros that onClick set before the
                                // request.
                                heldCount = jsonObject.getInt("used");
                            }

                            if (jsonObject.has("userLimit") && !jsonObject.isNull("userLimit")) {
                                retryCount = jsonObject.getInt("userLimit");
                            }
                        }

                        // The payload is built after the counts arrive; the hold dialog reads
                        // heldCount and retryCount when it opens, so the counts must be stored
                        // first.
                        org.json.JSONObject jsonData = new org.json.JSONObject();
                        try {
                            jsonData.put("userId", userId);
                            org.json.JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < pktMasterIds.size(); i++) {
                                org.json.JSONObject jsonObj = new org.json.JSONObject();
                                jsonObj.put("pktMasterId", pktMasterIds.get(i));
                                jsonArray.put(jsonObj);
                            }
                            // The array is added only when there is at least one id.
                            if (jsonArray.length() > 0) {
                                jsonData.put("listOfJsonObject", jsonArray);
                            }

                            // isZoomed holds the in-lab flag; a stone in the lab shows the lab
                            // alert before the hold dialog.
                            if (isZoomed) {
                                showActionDialog("addToAlvoRio", jsonData);
                            } else {
                                showHoldDurationDialog(jsonData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.showToast(context, error);
            }
        });
    }

    /**
     * minPrice and cachedWeight are also filled by the proportion load, with pavAngle and table.
     */
    Double  minPrice;
    Double cachedWeight;

  /**
   * Fetches proportion values for a stone and builds detailUrl from them; it does not touch the
   * views, so showProportionAndPlotting uses whatever detailUrl holds when it runs. Missing
   * numbers become 0.0, missing text fields a dash, and a non-200 status clears detailUrl so the
   * not-found message shows.
   */
  private  void loadStoneDetails(String stoneId) {

      // The id is appended as it is.
      String url = ApiUrls.getProportionDetailsByStoneIdUrl+stoneId;

      JsonApi.getJson(getActivity(),url, new JSONObject(), true, new ResponseCallback() {
          @Override
          public void onSuccess(String response) {
              try {
                  JSONObject mainObject = new JSONObject(response);
                  int status = mainObject.getInt("status");
                  String msg = mainObject.getString("message");


                  if (status == 200) {
                      JSONObject dataObject = mainObject.getJSONObject("data");

                      // Every text field falls back to a dash and every number to 0.0, so the
                      // query below always has a value for each parameter.
                      if (dataObject.has("girdleCondition") && !dataObject.isNull("girdleCondition")){
                          girdleCondition= dataObject.getString("girdleCondition");
                      }else {girdleCondition= "-"; }


                      // inStock keeps its previous value when the flag is absent.
                      if (dataObject.has("isflourColor") && !dataObject.isNull("isflourColor")){

                          inStock = dataObject.getBoolean("isflourColor");
                      }


                      if (dataObject.has("culetCondition") && !dataObject.isNull("culetCondition")){
                          culetCondition= dataObject.getString("culetCondition");
                      }else {
                          culetCondition= "-";
                      }

                      if (dataObject.has("culetName") && !dataObject.isNull("culetName")){
                          culetName= dataObject.getString("culetName");
                      }else {
                          culetName= "-";
                      }

                      if (dataObject.has("girdleDescription") && !dataObject.isNull("girdleDescription")){
                          // girdleDescription is stored in the currency field and sent back as
                          // girdleDescription in the query.
                          currency= dataObject.getString("girdleDescription");
                      }else {
                          currency= "-";
                      }
                      if (dataObject.has("girdle") && !dataObject.isNull("girdle")){
                          lowestPrice = dataObject.getDouble("girdle");
                      }else {
                          lowestPrice =0.0;
                      }


                      if (dataObject.has("length") && !dataObject.isNull("length")){
                          defaultPrice = dataObject.getDouble("length");
                      }else {
                          defaultPrice =0.0;
                      }

                      if (dataObject.has("pavAngle") && !dataObject.isNull("pavAngle")){
                          minPrice = dataObject.getDouble("pavAngle");
                      }else {
                          minPrice =0.0;
                      }

                      if (dataObject.has("lrHalf") && !dataObject.isNull("lrHalf")){

                          maxPrice = dataObject.getDouble("lrHalf");
                      }else {
                          maxPrice =0.0;
                      }

                      if ((dataObject.has("pavHeight") && !dataObject.isNull("pavHeight"))){
                          bidPrice = dataObject.getDouble("pavHeight");
                      }else {
                          bidPrice =0.0;
                      }

                      if (dataObject.has("depth") && !dataObject.isNull("depth")){
                          depth = dataObject.getDouble("depth");
                      }else {
                          depth =0.0;
                      }

                      if (dataObject.has("crHT") && !dataObject.isNull("crHT")){
                          crHeight = dataObject.getDouble("crHT");
                      }else {
                          crHeight =0.0;
                      }

                      if (dataObject.has("width")&&!dataObject.isNull("width")){
                          averagePrice = dataObject.getDouble("width");
                      }else {
                          averagePrice =0.0;
                      }

                      if (dataObject.has("crAngle") && !dataObject.isNull("crAngle")){
                          crAngle = dataObject.getDouble("crAngle");
                      }else {
                          crAngle =0.0;
                      }

                      if (dataObject.has("table") && !dataObject.isNull("table")){
                          cachedWeight = dataObject.getDouble("table");
                      }else {
                          cachedWeight =0.0;
                      }

                      if (dataObject.has("strLength") && !dataObject.isNull("strLength")){
                          offerPrice = dataObject.getDouble("strLength");
                      }else {
                          offerPrice =0.0;
                      }

                      if (dataObject.has("ratio") && !dataObject.isNull("ratio")){
                          basePrice2 = dataObject.getDouble("ratio");
                      }else {
                          basePrice2 =0.0;
                      }

                      if (dataObject.has("height") && !dataObject.isNull("height")){
                          discountAmount = dataObject.getDouble("height");
                      }else {
                          discountAmount =0.0;
                      }



                      // build the proportion image query
                      String fontSize="12px";
                      // The Doubles are concatenated with Double.toString, so they always use a
                      // decimal point and a missing value appears as 0.0, e.g. length=0.0; text
                      // values such as the culet condition are inserted as they are.
                      String proportionQuery="imageBig?length="+defaultPrice+"&width="+averagePrice+"&height="+discountAmount+"&crHT="+crHeight+"&table="+cachedWeight+"&strLength="+offerPrice+"&crAngle="+crAngle+"&pavAngle="+minPrice+"&lrHalf="+maxPrice+"&depth="+depth+"&culetCondition="+culetCondition+"&pavHeight="+bidPrice+"&girdleCondition="+girdleCondition+"&girdle="+lowestPrice+"&girdleDescription="+currency+"&ratio="+basePrice2+"&font="+fontSize;
              detailUrl=ApiUrls.proportionBaseUrl+proportionQuery ;

                  } else {
                     // Clearing detailUrl makes showProportionAndPlotting show its not-found
                     // message rather than an old page.
                     detailUrl="";
                  }
              } catch (JSONException e) {
                  e.printStackTrace();
                  ToastUtils.showToast(context,"Json Error" + e.getMessage());
              }catch (NumberFormatException e) {
                  e.printStackTrace();
              }
          }

          @Override
          public void onError(String error) {
          }
      });
  }

    public static String emptyValue="";


  /**
   * Sends a media request labelled by the current linkType: image, 360 video, certificate,
   * plotting or proportion. Any other type, including parameterLink and phygital, sends an empty
   * label.
   */
  private void logLinkDownload(){
         String linkTypeName;

        // The comparisons run in this order and the first match sets the label.
        if(linkType.equals(LinkType.valueOf("imageLink"))){
            linkTypeName="Image";
        }else if(linkType.equals(LinkType.valueOf("videoLink"))){
            linkTypeName ="360 Video";
        }else if(linkType.equals(LinkType.valueOf("pdfLink"))){
            linkTypeName = "Certificate";
        }else if(linkType.equals(LinkType.valueOf("plottingLink"))){
            linkTypeName = "Plotting";
        }else if(linkType.equals(LinkType.valueOf("proportionLink"))){
            linkTypeName = "Proportion";
        }else {
            linkTypeName ="";
        }

        String encodeLinkType= Uri.encode(linkTypeName);
        String encodeUserId = Uri.encode(userId);

      // The format fills the label, the serial number and the user id in that order; the label and
      // user id are URL-encoded, the serial number is not.
      String url = String.format(ApiUrls.generateMediaDemandUrl,encodeLinkType,serialNo,encodeUserId);

      JsonApi.getJson(getActivity(),url, new JSONObject(), true, new ResponseCallback() {
          @Override
          public void onSuccess(String response) {
              try {
                  // The server message is shown whatever the status.
                  JSONObject mainObject = new JSONObject(response);
                  int status = mainObject.getInt("status");
                  String msg = mainObject.getString("message");
                  ToastUtils.showToast(context,msg);

              }catch (JSONException e) {
                  e.printStackTrace();
              }

          }

          @Override
          public void onError(String error) {
              ToastUtils.showToast(context,error);
          }
      });
  }

  /**
   * Same request as logLinkDownload, but with the label given by the caller, Plotting or
   * Proportion from the request links.
   */
  private void logDownload(String type){
          String encodeType = Uri.encode(type);
          String encodeUserId = Uri.encode(userId);
      String url = String.format(ApiUrls.generateMediaDemandUrl,encodeType,serialNo,encodeUserId);

      JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
          @Override
          public void onSuccess(String response) {
              try{
                  JSONObject mainObject = new JSONObject(response);
                  int status = mainObject.getInt("status");
                  String msg = mainObject.getString("message");
                  ToastUtils.showToast(context,msg);
              }catch (JSONException e) {
                  e.printStackTrace();
              }
          }

          @Override
          public void onError(String error) {
              ToastUtils.showToast(context,error);
          }
      });

  }

    // midpoint between the first two touch pointers
    private void computeMidpoint(PointF point, MotionEvent event) {
                // Averages the first two pointers; e.g. (100, 200) and (300, 400) give (200, 300).
                // The event must carry at least two pointers, as ACTION_POINTER_DOWN does.
                float x = event.getX(0) + event.getX(1);
                float y = event.getY(0) + event.getY(1);
                point.set(x / 2, y / 2);
            }

    /**
     * Offers image, video, certificate, alternate video and all-files downloads. Each option
     * enqueues a DownloadManager request into a subfolder of the public Downloads directory, with
     * file names built from the serial number, and adds the id to downloadIds so the receiver can
     * post one notification when all finish.
     */
    private void showDownloadDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);

        TextView txtDownloadImage = (TextView) dialog.findViewById(R.id.txtDownloadImage);
        TextView txtDownloadVideo = (TextView) dialog.findViewById(R.id.txtDownloadVideo);
        TextView txtDownloadCerti = (TextView) dialog.findViewById(R.id.txtDownloadCerti);
        TextView txtDownloadAll = (TextView) dialog.findViewById(R.id.txtDownloadAll);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);

        View viewAlt = dialog.findViewById(R.id.viewAlt);
        TextView txtDownloadAltVideo = (TextView) dialog.findViewById(R.id.txtDownloadAltVideo);

        // The alternate-video option and its divider show only when video360Url is non-empty.
        if (video360Url != null && !video360Url.isEmpty()) {
            txtDownloadAltVideo.setVisibility(View.VISIBLE);
            viewAlt.setVisibility(View.VISIBLE);
        } else {
            txtDownloadAltVideo.setVisibility(View.GONE);
            viewAlt.setVisibility(View.GONE);
        }

        txtDownloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the image option clears downloadIds; the others append, so ids from earlier
                // taps still count toward the single completion notification.
                downloadIds.clear();
                // Only null is rejected here: an empty or non-HTTP URL makes the
                // DownloadManager.Request constructor throw IllegalArgumentException, which the
                // catch prints, so nothing downloads and no toast appears.
                if (imageUrl != null) {

                    try {
                        DownloadManager.Request request = new DownloadManager.Request(parseUri(imageUrl));
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        // Roaming is refused, so while the device roams the download stays queued.
                        request.setAllowedOverRoaming(false);
                        request.setTitle("gemHouse Downloading ");
                        request.setDescription("Downloading " + serialNo + ".png");
                        request.setVisibleInDownloadsUi(true);
                        // The single image option saves as .png, while the all-files option saves
                        // the same image URL as .jpg.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemHouse//" + serialNo + ".png");
                        // enqueue returns the id the completion broadcast will carry; it is kept
                        // so the receiver can match it.
                        downloadId = downloadManager.enqueue(request);
                        downloadIds.add(downloadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        txtDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (videoUrl != null) {

                    try {
                        DownloadManager.Request request = new DownloadManager.Request(parseUri(videoUrl));
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        request.setAllowedOverRoaming(false);
                        request.setTitle("gemHouse Downloading ");
                        request.setDescription("Downloading " + serialNo + ".mp4");
                        request.setVisibleInDownloadsUi(true);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemHouse//" + serialNo + ".mp4");
                        downloadId = downloadManager.enqueue(request);
                        downloadIds.add(downloadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        txtDownloadAltVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null becomes empty so the isEmpty check below can run without a null guard.
                if (video360Url == null) {
                    video360Url = "";
                }
                if (!video360Url.isEmpty()) {
                    try {
                        DownloadManager.Request request = new DownloadManager.Request(parseUri(video360Url));
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        request.setAllowedOverRoaming(false);
                        request.setTitle("gemHouse Downloading ");
                        request.setDescription("Downloading " + serialNo + "-alternate.mp4");
                        request.setVisibleInDownloadsUi(true);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemHouse//" + serialNo + "-alternate.mp4");
                        downloadId = downloadManager.enqueue(request);
                        downloadIds.add(downloadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        txtDownloadCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The certificate option also rejects an empty URL, so among the single options
                // only it shows Not Available for an empty link.
                if (certificateUrl != null && !certificateUrl.equals("")) {
                    try {
                        DownloadManager.Request request = new DownloadManager.Request(parseUri(certificateUrl));
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        request.setAllowedOverRoaming(false);
                        request.setTitle("gemHouse Downloading ");
                        request.setDescription("Downloading " + serialNo + "certi_.jpg");
                        request.setVisibleInDownloadsUi(true);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemHouse//" + serialNo + "certi_.jpg");
                        downloadId = downloadManager.enqueue(request);
                        downloadIds.add(downloadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        txtDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video360Url == null) {
                    video360Url = "";
                }
                ArrayList<FileInfo> fileInfoArrayList = new ArrayList<>();
                String fileImage = serialNo + ".jpg";
                String fileVideo = serialNo + ".mp4";
                String fileCerti = serialNo + "certi_.jpg";
                // Null URLs become empty and are skipped by the loop, so the all-files option
                // downloads only the files that have a URL.
                fileInfoArrayList.add(new FileInfo(fileImage, imageUrl != null ? imageUrl : ""));
                fileInfoArrayList.add(new FileInfo(fileVideo, videoUrl != null ? videoUrl : ""));
                fileInfoArrayList.add(new FileInfo(fileCerti, certificateUrl != null ? certificateUrl : ""));
                // The alternate video is listed only when its URL is non-empty.
                if (!video360Url.isEmpty()) {
                    String fileAltVideo = serialNo + "-alternate.mp4";
                    fileInfoArrayList.add(new FileInfo(fileAltVideo, video360Url != null ? video360Url : ""));
                }
                // One try covers the whole loop, so a URL that makes a request throw stops the
                // files after it from being queued.
                try {
                    for (int i = 0; i < fileInfoArrayList.size(); i++) {
                        if (!fileInfoArrayList.get(i).getFileUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(fileInfoArrayList.get(i).getFileUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemHouse Downloading ");
                            request.setDescription("Downloading " + fileInfoArrayList.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemHouse//" + fileInfoArrayList.get(i).getFileName());
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    // TextViews
    private TextView clarity1Text, pavAngText, crownAngText, infoText, gRapText, carateText, minText, appraisalText, basePriceText, girdleText, detailLabel, typeText, sizeText, reportText;
    // ImageViews
    private ImageView playButton;
    /**
     * Reset each time the hold dialog opens and changed only by the wheel's selection callback;
     * the submit splits it into number and unit.
     */
    private String selectedDuration = "30 minutes";

    private float baseScaleX = 1.0f;

    /**
     * Shows the remaining short-hold count, disables submit when the limit forbids holding the
     * ids, and on submit adds numb, otherData and stringVal to requestJson before asking for
     * confirmation.
     */
    private void showHoldDurationDialog (JSONObject requestJson)
    {
        selectedDuration = "30 minutes";
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Non-cancelable, so only submit and cancel close it.
        dialog.setCancelable(false);
        dialog.setContentView(com.nordalin.shivamjewels.R.layout.hold_duration_layout);

        TextView txtSubmit = dialog.findViewById(com.nordalin.shivamjewels.R.id.txtSubmit);
        TextView txtCancel = dialog.findViewById(com.nordalin.shivamjewels.R.id.txtCancel);
        EditText edtComments = dialog.findViewById(com.nordalin.shivamjewels.R.id.edtComments);
        WheelView whlTime = dialog.findViewById(com.nordalin.shivamjewels.R.id.whlTime);
        TextView txtMsg = dialog.findViewById(com.nordalin.shivamjewels.R.id.txtMsg);
        TextView txtLimit = dialog.findViewById(com.nordalin.shivamjewels.R.id.txtLimit);

        // For example, a limit of 5 with 3 used gives 2 remaining, shown as 2 followed by the
        // remaining-out-of text and 5.
        int remaining = retryCount - heldCount;
        txtLimit.setText(remaining + " "+context.getResources().getString(com.nordalin.shivamjewels.R.string.remainingOutOf) + " " + retryCount);

        boolean isDisable = false;
        String message = "";

        // No holds left: submit is disabled with the count-zero message, whatever the number of
        // ids.
        if (remaining == 0) {
            message = context.getResources().getString(com.nordalin.shivamjewels.R.string.count_0_Msg)+ " "+retryCount+" "+context.getResources().getString(com.nordalin.shivamjewels.R.string.stonesEnd);
            isDisable = true;

        } else if (remaining >= pktMasterIds.size()) {
            // Enough holds left for every id: submit is enabled with no message. With one id and 2
            // remaining this branch runs.
            isDisable = false;

        } else {

            // Reached limit
            if (pktMasterIds.size() >= retryCount) {
                // Reached when remaining is below the id count and the id count is at least the
                // limit, e.g. 2 ids, limit 2 and 1 used: the two-line message shows and submit is
                // disabled.
                String retryMsg = context.getResources().getString(com.nordalin.shivamjewels.R.string.countMsg1)+" "+retryCount+" "+context.getResources().getString(com.nordalin.shivamjewels.R.string.countMsg1_1);
                String remainingMsg = context.getResources().getString(com.nordalin.shivamjewels.R.string.countMsg2)+" "+ remaining +" "+context.getResources().getString(com.nordalin.shivamjewels.R.string.countMsg2_2)+" "+retryCount+" "+context.getResources().getString(com.nordalin.shivamjewels.R.string.stonesEnd);
                message = (retryMsg + "\n" + remainingMsg);
                isDisable = true;
            }

            // Can hold
            else if (pktMasterIds.size() >= retryCount) {
                message = ("");
                isDisable = false;
            }

            // Generic count error
            else {
                // Any other shortfall, including a negative remaining: with 6 used of 5 and one
                // id, remaining is -1, which is neither 0 nor at least 1, and one id is below the
                // limit, so this message shows and submit is disabled.
                String remainingMsg = context.getResources().getString(com.nordalin.shivamjewels.R.string.countMsg2)+" "+ remaining +" "+context.getResources().getString(com.nordalin.shivamjewels.R.string.countMsg2_2)+" "+retryCount+" "+context.getResources().getString(com.nordalin.shivamjewels.R.string.stonesEnd);
                message = (remainingMsg);
                isDisable = true;
            }
        }

        // Apply UI state based on validation
        if (isDisable) {
            // Both enabled and clickable are cleared so taps on the disabled view do nothing.
            txtSubmit.setEnabled(false);
            txtSubmit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(message);
        } else {
            txtSubmit.setEnabled(true);
            txtSubmit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            txtMsg.setText(message);
        }


        // The wheel lists the five duration labels.
        whlTime.setOffset(1);
        whlTime.setItems(java.util.Arrays.asList(durationOptions));
        // Each selection replaces selectedDuration with the chosen label.
        whlTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String item) {
                selectedDuration = item;
            }
        });

        txtSubmit.setOnClickListener(v -> {


            // For 2 hours this gives numb 2 and otherData hours; the labels' single-space format
            // keeps words[1] in range.
            String words[] = selectedDuration.split(" ");

            try {
                // numb and otherData go into the caller's payload, and stringVal only when a
                // comment was typed.
                requestJson.put("numb", words[0]);
                requestJson.put("otherData", words[1]);

                // The comment is sent only when it is non-blank after trimming; otherwise any
                // earlier "stringVal" in requestJson is left as it is.
                if (!edtComments.getText().toString().trim().isEmpty())
                    requestJson.put("stringVal", edtComments.getText().toString().trim());

                requestJson.put("otherData", words[1]);
                // requestJson is changed in place, so the caller's object carries these keys afterward.
                confirmAlvoRio(requestJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The dialog closes even when a JSON put failed, in which case no confirmation
            // appears.
            dialog.dismiss();
        });

        txtCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        // Widens the dialog window to the screen width after show, with the height following its
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * addToCart picks the action, compared ignoring case. An unknown value only dismisses the
     * dialog, and requestJson is used only for the short hold path.
     */
    private void showActionDialog(String addToCart,JSONObject requestJson) {
        // Shows the lab alert; proceed runs the chosen action and then closes the dialog.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(com.nordalin.shivamjewels.R.layout.lab_alert_layout);

        TextView txtProceed = dialog.findViewById(com.nordalin.shivamjewels.R.id.txtProceed);
        TextView txtClose = dialog.findViewById(com.nordalin.shivamjewels.R.id.txtClose);

        txtProceed.setOnClickListener(v -> {
            if(addToCart.equalsIgnoreCase("addToCart"))
            {
                confirmAddToCart();
            }else if (addToCart.equalsIgnoreCase("addToAlvoRio")) {

                showHoldDurationDialog(requestJson);
            }else if (addToCart.equalsIgnoreCase("addToWishList")) {
                com.nordalin.shivamjewels.Utility.DialogHelper.showWishListDialog(getActivity(), discounts, userId);
            }

            else if(addToCart.equalsIgnoreCase("offerSend"))
            {
                String className = OfferDiscountFragment2.class.getName();
                FragmentTransaction fragment = getParentFragmentManager().beginTransaction();
                // This path adds OfferDiscountFragment2 on top of the current fragment with the
                // whole discounts list and pendingCount, while the direct offer tap in onClick
                // replaces the current fragment and passes a one-item copy with count 1.
                fragment.add(com.nordalin.shivamjewels.R.id.content_frame,new OfferDiscountFragment2(isEbid, discounts, pendingCount, isOfferMode, BidType2.stoneDetails));
                fragment.addToBackStack(className);
                fragment.commit();
                ((MainActivity) context).setBackArrowMode(true);

            }

            dialog.dismiss();
        });

        txtClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Information-only alert shown for a view request on a stone in the lab; it has only a close
     * button and sends nothing.
     */
    private void showViewRequestAlert() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(com.nordalin.shivamjewels.R.layout.view_req_lab_alert_layout);

        TextView txtClose = dialog.findViewById(com.nordalin.shivamjewels.R.id.txtClose);

        txtClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }



    // Angle between the first two pointers, in degrees

    private float getRotationAngle(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        // atan2 gives -180 to 180 degrees; pointers at (0, 0) and (100, 0) give deltaX -100,
        // deltaY 0 and 180 degrees.
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }


    /**
     * Loads link into webView and shows the video panel, hiding every other media view. An empty
     * or null link instead shows the not-found panel with the video message and hides the play
     * button.
     */
    private void showVideo(String link) {
        if (link != null && !link.equals("")) {
            notFoundLayout.setVisibility(View.GONE);
            layoutAddons.setVisibility(View.GONE);
            layoutPlotting.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            detailsLayout.setVisibility(View.VISIBLE);
            detailImageView.setVisibility(View.GONE);
            certificateImage.setVisibility(View.GONE);
            proposalWebView.setVisibility(View.GONE);
            imagePlotting.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            badgeIcon.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);

            // Cache and history are cleared so the previous stone's page is neither shown nor
            // reachable by back navigation.
            WebSettings webSettings = webView.getSettings();
            webView.clearCache(true);
            webView.clearHistory();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setMinimumFontSize(10);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            webSettings.setSaveFormData(false);

            // Setting a WebViewClient keeps page navigation inside this WebView instead of handing
            // links to a browser; the overrides only call through.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
            });

            // Load the URL into the WebView
            webView.loadUrl(link);

        }
        else {
            playButton.setVisibility(View.GONE);
            layoutAddons.setVisibility(View.GONE);
            layoutPlotting.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            detailImageView.setVisibility(View.GONE);
            proposalWebView.setVisibility(View.GONE);
            imagePlotting.setVisibility(View.GONE);
            badgeIcon.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);
            messageText.setText(context.getResources().getString(com.nordalin.shivamjewels.R.string.vidNotFound));
            errorLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Same panel switch as showVideo, used by the drag handler. It leaves the plotting panels and
     * the play button as they are and makes webView non-focusable after starting the load.
     */
    private void showVideoNotFocusable(String link) {
        if (link != null && !link.equals("")) {
            notFoundLayout.setVisibility(View.GONE);
            layoutAddons.setVisibility(View.GONE);
            layoutPlotting.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            detailsLayout.setVisibility(View.VISIBLE);
            detailImageView.setVisibility(View.GONE);
            certificateImage.setVisibility(View.GONE);
            proposalWebView.setVisibility(View.GONE);
            imagePlotting.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);
            badgeIcon.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);

            WebSettings webSettings = webView.getSettings();
            webView.clearCache(true);
            webView.clearHistory();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setMinimumFontSize(10);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            webSettings.setSaveFormData(false);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
            });

            // Load the URL into the WebView
            webView.loadUrl(link);
            webView.setFocusable(false);

        } else {
            layoutAddons.setVisibility(View.GONE);
            layoutPlotting.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            detailImageView.setVisibility(View.GONE);
            proposalWebView.setVisibility(View.GONE);
            imagePlotting.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);
            badgeIcon.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
            messageText.setText(context.getResources().getString(com.nordalin.shivamjewels.R.string.vidNotFound));
        }
    }

    /**
     * Switches to another stone: records v as stoneId, slides the panel, blanks the text views so
     * old values do not linger during the request, and reloads. isLeft is true for the next arrow,
     * which slides in from the left, and false for the previous arrow.
     */
    private void slideAndResetFields(boolean isLeft, String v) {
        stoneId = v;
        // Slide animation
        if (isLeft) {
            animatedPanel.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left));
        } else {
            animatedPanel.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right));
        }

        shapeText.setText("");
        codeText.setText("");
        clarityText.setText("");
        clarity1Text.setText("");
        caratText.setText("");
        pavAngText.setText("");
        crownAngText.setText("");
        crownHeightText.setText("");
        cutText.setText("");
        depthText.setText("");
        polishText.setText("");
        symmText.setText("");
        infoText.setText("");
        descriptionText.setText("");
        gRapText.setText("");
        carateText.setText("");
        minText.setText("");
        appraisalText.setText("");
        certificateText.setText("");
        basePriceText.setText("");
        tableText.setText("");
        heightText.setText("");
        pavilionHeightText.setText("");
        measurementText.setText("");
        avgDiaText.setText("");
        discountText.setText("");
        lowerHalfText.setText("");
        fluorescenceText2.setText("");
        girdleOpenCodeText.setText("");
        pavOpenCodeText.setText("");
        girdleDescText.setText("");
        milkyText.setText("");
        labelText.setText("");
        locationText.setText("");
        girdleText.setText("");

        cleanText.setText("");
        fiuText.setText("");
        reserveText.setText("");

        captionLabel.setText("");
        detailLabel.setText("");

        lusterText.setText("");
        extraFacetText.setText("");

        typeText.setText("");
        sizeText.setText("");
        commentText.setText("");
        fluorescenceText.setText("");
        reportText.setText("");
        dateText.setText("");

        // The reload prefers a non-empty searchKey over v when building its URL, so with a search
        // value set the same searched stone is fetched again.
        loadStoneDetails(v, userId);
    }

    /**
     * Shows detailImageView with a progress bar and loads link through Glide without disk caching;
     * an empty or null link shows the image not-found message instead.
     */
    private void showImage(String link) {
        if (link!=null && !link.equals("")) {

            notFoundLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            layoutAddons.setVisibility(View.GONE);
            layoutPlotting.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE);
            detailImageView.setVisibility(View.VISIBLE);
            certificateImage.setVisibility(View.GONE);
            proposalWebView.setVisibility(View.GONE);
            imagePlotting.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // Both listener methods return false, so Glide still puts the error drawable or the
            // loaded image into the view.
            Glide.with(context).load(link)
                    .apply(new RequestOptions().error(com.nordalin.shivamjewels.R.drawable.no_img_vid_diamond).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed( GlideException e, Object o, Target<Drawable> imageTarget, boolean b) {
                            // A disabled view does not receive its OnTouchListener calls, so a
                            // failed image cannot be dragged or zoomed; a successful load enables
                            // it again.
                            detailImageView.setEnabled(false);
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> imageTarget, DataSource dataSource, boolean b) {
                            detailImageView.setEnabled(true);
                            // The MATRIX scale type makes the view draw with the matrix that
                            // onTouch sets.
                            detailImageView.setScaleType(ImageView.ScaleType.MATRIX);
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(detailImageView);
        }
        else {
            notFoundLayout.setVisibility(View.VISIBLE);
            messageText.setText(context.getResources().getString(com.nordalin.shivamjewels.R.string.imgNotFound));
            webView.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            detailImageView.setVisibility(View.GONE);
            certificateImage.setVisibility(View.GONE);
            proposalWebView.setVisibility(View.GONE);
            imagePlotting.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            layoutAddons.setVisibility(View.GONE);
            layoutPlotting.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * These static fields belong to the class, not to one instance, so every instance of this
     * fragment reads and writes the same views and values.
     *
     * These static fields are shared by every instance of this class, so a value set by one detail
     * screen is still there when the next one opens.
     */
    public static ImageView sharedIcon;
    public static String sharedTextValue = "";
    public static String sharedTextExtra = "";
    public static boolean imageClicked = false;
    private TextView fancyColorText;
    private TextView caratText2;
    private TextView sgpCommentText;
    private TextView  captionText;
    /**
     * The phygital panel in populateStoneDetails opens only when this is non-null.
     */
    private String phygitalCode;
    /**
     * Running scale for the certificate pinch listener, kept between 0.1 and 10.
     */
    private float zoomScale = 1.0f;

    /**
     * Copies stoneDetails into the text views and media fields, applies the saved language, then
     * opens the panel that linkType names. A key missing from the map sets empty text. It runs
     * after each full load, and directly from onViewCreated when showActions is false.
     */
    private void populateStoneDetails() {
        // The serial number goes into fluorescenceText; the names of these views do not follow
        // what they show.
        fluorescenceText.setText(stoneDetails.get("serialNo"));
        caratText.setText(stoneDetails.get("weight"));
        shapeText.setText(stoneDetails.get("shapeCode"));
        codeText.setText(stoneDetails.get("stoneColor"));
        fancyColorText.setText(stoneDetails.get("stoneColor"));
        infoText.setText(stoneDetails.get("country"));
        clarityText.setText(stoneDetails.get("stoneClarity"));
        clarity1Text.setText(stoneDetails.get("stoneClarity"));
        cutText.setText(stoneDetails.get("stoneCut"));
        caratText2.setText(stoneDetails.get("stoneCut"));
        polishText.setText(stoneDetails.get("stonePolish"));
        symmText.setText(stoneDetails.get("stoneSym"));
        fluorescenceText2.setText(stoneDetails.get("stoneLab"));
        reportText.setText(stoneDetails.get("stoneReport"));
        fiuText.setText(stoneDetails.get("stoneFluo"));

        milkyText.setText(stoneDetails.get("codeOfMilky"));
        labelText.setText(stoneDetails.get("codeOfShade"));
        cleanText.setText(stoneDetails.get("eyeClean"));
        tableText.setText(stoneDetails.get("tablePercentage"));
        girdleText.setText(stoneDetails.get("girdle"));
        crownAngleText.setText(stoneDetails.get("crownAngle"));
        crownHeightText.setText(stoneDetails.get("crownHeight"));
        pavilionAngleText.setText(stoneDetails.get("pavilionAngle"));
        pavilionHeightText.setText(stoneDetails.get("pavilionHeight"));
        certificateText.setText(stoneDetails.get("codeOfCulet"));
        lusterText.setText(stoneDetails.get("codeOfLuster"));

        measurementText.setText(stoneDetails.get("measurement"));
        avgDiaText.setText(stoneDetails.get("diameter"));
        ratioText.setText(stoneDetails.get("ratio"));
        depthText.setText(stoneDetails.get("totDepth"));
        discountText.setText(stoneDetails.get("strLn"));
        lowerHalfText.setText(stoneDetails.get("lrHalf"));
        captionText.setText(stoneDetails.get("keyToSym"));
        commentText.setText(stoneDetails.get("comment"));
        descriptionText.setText(stoneDetails.get("stock"));

        sgpCommentText.setText(stoneDetails.get("sgpComment"));
        girdleDescText.setText(stoneDetails.get("gridleDesc"));

        // The media fields are refreshed from the map on every call, so the previous stone's links
        // are replaced after each load.
        imageLink = stoneDetails.get("stoneImage");
        videoLink = stoneDetails.get("stoneVideo");
        certificateUrl = stoneDetails.get("stoneCertificate");
        plottingUrl = stoneDetails.get("inclusionPlottingUrl");
        // imageUrl and videoUrl are what the download dialog enqueues; imageLink and videoLink are
        // what the panels display.
        imageUrl = stoneDetails.get("saveImageUrl");
        videoUrl = stoneDetails.get("saveVideoUrl");
        // An empty saved language leaves the locale alone; en_US selects US English, and any other
        // value selects Chinese and is rewritten as zh.
        if(PrefsStore.getLanguage(context).equals("")){
        } else {
            Locale locale;
            if (PrefsStore.getLanguage(context).equals("en_US")){
                locale = new Locale("en", "US");
                PrefsStore.setLanguage(context, "en_US");
            } else {
                locale = new Locale("zh");
                PrefsStore.setLanguage(context, "zh");
            }

            UiUtils.setLocale(context, locale);
        }
        // A null linkType opens no panel.
        if (linkType != null) {
            if (linkType.equals(LinkType.valueOf("videoLink"))) {
                // Each media panel opened here also sends a tracking event naming the stone and
                // the panel.
                logStoneEvent("StoneID : "+stoneId+" Video is checked");

                // A regular video wins over the 360 video. When both exist, the play button is
                // shown so the user can switch to the 360 one.
                if (hasVideo) {
                    // hasSaveVideo true marks the regular video as on screen, so the play button
                    // offers the alternate one.
                    hasSaveVideo = true;
                    currentLink = videoUrl;
                    if (hasVideo2) {
                        playButton.setImageResource(R.drawable.ic_video_m);
                        playButton.setVisibility(View.VISIBLE);
                    } else {
                        playButton.setVisibility(View.GONE);
                    }
                    showVideo(videoLink);
                } else if (hasVideo2) {
                    // Here hasVideo is always false, since the first branch took every case where
                    // it was true, so the play button is hidden.
                    if (hasVideo) {
                        playButton.setImageResource(R.drawable.ic_vid360);
                        playButton.setVisibility(View.VISIBLE);
                    } else {
                        playButton.setVisibility(View.GONE);
                    }
                    hasSaveVideo = false;
                    currentLink = video360Url;

                    showVideo(video360Url);
                } else {
                    // Neither video exists; with video360Url empty, showVideo shows the not-found
                    // message.
                    showVideo(video360Url);
                }
            } else if (linkType.equals(LinkType.valueOf("imageLink"))) {
                logStoneEvent("StoneID : "+stoneId+" Image is checked");

                showImage(imageLink);
            } else if (linkType.equals(LinkType.valueOf("pdfLink"))) {
                logStoneEvent("StoneID : "+stoneId+" Certificate is checked");
                showCertificate(certificateUrl);
            } else if (linkType.equals(LinkType.valueOf("parameterLink"))) {
                // parameterLink shows the table; plottingLink and proportionLink both open the
                // combined proportion and plotting view.
                showParameters();
            } else if (linkType.equals(LinkType.valueOf("plottingLink")) || linkType.equals(LinkType.valueOf("proportionLink"))) {
                showProportionAndPlotting();
            } else if (linkType.equals(LinkType.valueOf("phygital"))) {
                 // The phygital type hides every panel, including the inclusion panel, then shows
                 // the image and opens PhygitalDialog with values read back from the text views
                 // filled above.
                 if (phygitalCode!=null) {
                    actionPanel.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.GONE);
                    imageLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    detailsLayout.setVisibility(View.GONE);
                    detailImageView.setVisibility(View.GONE);
                    certificateImage.setVisibility(View.GONE);
                    proposalWebView.setVisibility(View.GONE);
                    imagePlotting.setVisibility(View.GONE);
                    certificateIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    layoutAddons.setVisibility(View.GONE);
                    layoutPlotting.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(GONE);
                    showImage(imageLink);
                    // Local names do not match the source views. The arguments follow the order
                    // the phygital button in onClick uses, except that the first value here is the
                    // serial number rather than the stock text.
                    String size = shapeText.getText().toString().trim();
                    String weight = caratText.getText().toString().trim();
                    String color = codeText.getText().toString().trim();
                    String clarity = clarityText.getText().toString().trim();
                    String cut = fluorescenceText2.getText().toString().trim();
                    /**
                     * discountValue is the value shown when bidFper is off and the one passed to calculateBidPrice
                     * when it is on.
                     */
                    // The discount comes from the discountValue field, not from discountText. If
                    // discountValue was never assigned it is 0.0.
                    double discount = discountValue;
                    PhygitalDialog phygitalDialog = new PhygitalDialog(fluorescenceText.getText().toString().trim(), size, clarity, weight, color, cut,discount);
                    phygitalDialog.show(getParentFragmentManager(), phygitalDialog.getTag());
                }

            }
        }
    }


    /**
     * Shows the certificate image through Glide with automatic disk caching and a 1500 by 1500
     * target size; an empty or null URL shows the certificate not-found message and makes the
     * image non-clickable.
     */
    private void showCertificate(String certificateUrl) {
        if (certificateUrl == null || certificateUrl.equals("")) {
            notFoundLayout.setVisibility(View.VISIBLE);
            messageText.setText(context.getResources().getString(R.string.certiNotFound));
            webView.setVisibility(GONE);
            detailsLayout.setVisibility(GONE);
            imageLayout.setVisibility(View.GONE);
            detailImageView.setVisibility(GONE);
            certificateImage.setVisibility(View.GONE);
            proposalWebView.setVisibility(GONE);
            imagePlotting.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);
            layoutAddons.setVisibility(View.GONE);
            layoutPlotting.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(GONE);
            emptyLayout.setVisibility(GONE);
            certificateImage.setClickable(false);

        } else {
            errorLayout.setVisibility(GONE);
            contentLayout.setVisibility(GONE);
            emptyLayout.setVisibility(GONE);
            layoutAddons.setVisibility(View.GONE);
            layoutPlotting.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            webView.setVisibility(GONE);
            detailsLayout.setVisibility(GONE);
            detailImageView.setVisibility(GONE);
            certificateImage.setVisibility(View.VISIBLE);
            proposalWebView.setVisibility(GONE);
            imagePlotting.setVisibility(GONE);
            certificateIcon.setVisibility(View.GONE);
            // The progress bar stays visible until one of the listener methods below hides it.
            progressBar.setVisibility(View.VISIBLE);


            int ivWidth = certificateImage.getWidth();

            String url = certificateUrl;
            Glide.with(context).load(url)
                    .apply(
                            new RequestOptions().error(R.drawable.ic_no_image_found)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    ).override(1500,1500).dontAnimate().listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object that,
                                 @NonNull Target<Drawable> target, boolean b) {


                    // A failed certificate load disables the view, which also stops its touch
                    // listener until a later load succeeds.
                    certificateImage.setEnabled(false);
                    progressBar.setVisibility(View.GONE);
                    return false;


                        }

                @Override
                public boolean onResourceReady( Drawable drawable,  Object that,
                                  Target<Drawable> target,
                                  DataSource dataSource, boolean b) {

                    certificateImage.setEnabled(true);

                    // MATRIX lets the drag and pinch handler move the certificate, while
                    // StoneZoomListener scales the view itself.
                    certificateImage.setScaleType(ImageView.ScaleType.MATRIX);
                    progressBar.setVisibility(View.GONE);
                    return false;
                        }
            }).into(certificateImage);


        }
    }

    /**
     * Handles the proportion page and the plotting image separately: each half shows its content
     * when its URL is set and its not-found message otherwise, so either can appear without the
     * other.
     */
    private void showProportionAndPlotting() {
        // detailUrl comes from the asynchronous proportion load; if this runs before that load
        // finishes, the not-found message shows even for a stone that has proportions.
        if (detailUrl == null || detailUrl.equals("")){
            notFoundLayout.setVisibility(GONE);
            proportionMessageText.setText(context.getResources().getString(R.string.proportionNotFound));
            webView.setVisibility(GONE);
            detailsLayout.setVisibility(GONE);
            imageLayout.setVisibility(View.GONE);
            detailImageView.setVisibility(GONE);
            certificateImage.setVisibility(GONE);
            proposalWebView.setVisibility(GONE);
            progressBar.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);
            // In the empty case layoutAddons and layoutPlotting carry the proportion not-found
            // message, so they are made visible.
            layoutAddons.setVisibility(View.VISIBLE);
            layoutPlotting.setVisibility(View.VISIBLE);

        } else {
            notFoundLayout.setVisibility(GONE);
            imageLayout.setVisibility(View.GONE);
            webView.setVisibility(GONE);
            detailsLayout.setVisibility(GONE);
            detailImageView.setVisibility(GONE);
            certificateImage.setVisibility(GONE);
            proposalWebView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            certificateIcon.setVisibility(View.GONE);
            layoutAddons.setVisibility(View.GONE);
            layoutPlotting.setVisibility(View.VISIBLE);

            WebSettings webSettings = proposalWebView.getSettings();
            proposalWebView.clearCache(true);
            proposalWebView.clearHistory();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setMinimumFontSize(10);

            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);

            // Hides the vertical scrollbar
            proposalWebView.setVerticalScrollBarEnabled(false);
            webSettings.setSaveFormData(false);

            proposalWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

            });

            proposalWebView.loadUrl(detailUrl);
        }

        // An empty plottingUrl shows the plotting not-found panel and hides the circle overlay and
        // the plotting image.
        if (plottingUrl == null || plottingUrl.equals("")){
            notFoundLayout.setVisibility(View.GONE);
            plottingMessageText.setText(context.getResources().getString(R.string.plottingNotFound));
            webView.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            detailImageView.setVisibility(View.GONE);
            imagePlotting.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);

            errorLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            badgeIcon.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            notFoundLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE);
            detailImageView.setVisibility(View.GONE);
            certificateImage.setVisibility(View.GONE);
            imagePlotting.setVisibility(View.VISIBLE);
            certificateIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // The plotting image is shown together with badgeIcon and chartView, so any circles
            // drawn earlier stay over it.
            errorLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            badgeIcon.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            Glide.with(context).load(plottingUrl)
                    .apply(
                            new RequestOptions().error(R.drawable.ic_no_image_found)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    ).listener(new RequestListener<Drawable>() {
                // Both outcomes only hide the progress bar; Glide still sets the error or loaded
                // image.
                @Override
                public boolean onLoadFailed( GlideException e,  Object that, @NonNull Target<Drawable> target, boolean b) {

                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady( Drawable drawable, Object that,  Target<Drawable> target,
                                  DataSource dataSource, boolean b) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(imagePlotting);

        }

    }

    /**
     * Sends shareLink as plain text; it stays empty when the record had no shareLink.
     */
    private void shareStone() {
        String shareText = shareLink;
        shareText(shareText);
    }

    /**
     * The chooser lets the user pick the receiving app; startActivity needs the fragment to be
     * attached.
     */
    private void shareText(String shareText) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(intent, "Share Link"));
    }


    /**
     * Shows only the parameter table; every media panel is hidden.
     */
    private void showParameters() {
        notFoundLayout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
        detailImageView.setVisibility(View.GONE);
        certificateImage.setVisibility(View.GONE);
        imagePlotting.setVisibility(View.GONE);
        proposalWebView.setVisibility(View.GONE);
        certificateIcon.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);
        layoutAddons.setVisibility(View.GONE);
        layoutPlotting.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(GONE);
    }

    private float getPinchSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Distance between the first two pointers; (0, 0) and (30, 40) give 50.
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * Posts a tracking event with the user id and the text; success and failure are ignored, and a
     * JSON error only prints.
     */
    private void logStoneEvent(String otherData){
        JSONObject trackingBody = new JSONObject();
        try {
            trackingBody.put("userId", userId);
            trackingBody.put("otherData", otherData);
            JsonApi.postJsonChecked(getActivity(), ApiUrls.saveUserTrackingUrl, trackingBody, true, new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                }
                @Override
                public void onFailure(String result) {
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * View lookups happen in onViewCreated, not here.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.video_layout, container, false);


        return view;
    }

    /**
     * The receiver is registered in onViewCreated with the activity context, and this unregisters
     * it from the same context; unregistering a receiver that was never registered throws
     * IllegalArgumentException, so onViewCreated must have run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
        }
    }


    /**
     * Both actions need a network. On Android 6 and later, missing permissions are requested and
     * the tap ends there, so the user must tap again after granting. result true marks the item as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            case R.id.action_download:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionHelper3 helper = PermissionHelper3.getInstance(getActivity());
                        if (!helper.hasAllPermissions()) {
                            helper.setActivity(getActivity());
                            helper.checkAndRequestPermissions();
                            return true;
                        }
                    }

                    showDownloadDialog();
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                result = true;
                break;

            case R.id.action_share:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionHelper3 helper = PermissionHelper3.getInstance(getActivity());
                        if (!helper.hasAllPermissions()) {
                            helper.setActivity(getActivity());
                            helper.checkAndRequestPermissions();
                            return true;
                        }
                    }
                    shareStone();
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            default:
                // Other items go to the default handling.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Called only because onCreate sets setHasOptionsMenu(true); findItem returns null for an
     * absent item, so both items must exist in the current menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_share).setVisible(true);
        menu.findItem(R.id.action_download).setVisible(true);
    }

    /**
     * Reapplies the title each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        UiUtils.setActionBarTitle(getActivity(), getResources().getString(R.string.stoneDetails));
    }

    private ImageView cartButton;
    private ImageView deleteButton;
    private ImageView imageBackButton;
    private ImageView certificateButton;
    private ImageView imageMenuButton;
    private ImageView imageSortButton;
    private ImageView imageFilterButton;
    private ImageView notFoundImage;
    private ImageView addOffDiscButton;
    /** Layouts */
    private LinearLayout webLayout;
    private LinearLayout fancyColorLayout;
    private LinearLayout cutLayout;
    private LinearLayout cutLayout2;
    private LinearLayout colorCalibrationLayout;

    /** Text / Labels / Numbers */
    private TextView rapTitle, pricePerCaratTitle, textAlert, stoneIdLabel, caratLabel, shapeLabel, sideBlackText, sideOpenText;
    Double          discountPrice;
    Double          finalPrice;
    /**
     * Code-to-label pairs for inclusion types, filled in onViewCreated.
     */
    private ArrayList<DisplayName> displayNames = new ArrayList<>();
    /**
     * The fixed inclusion categories, filled in onViewCreated.
     */
    private ArrayList<InclusionCategory> inclusionCategories = new ArrayList<>();

    /**
     * Binds views, registers the download receiver and starts the loads; several fields alias one
     * view, as noted on the fields.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // context is set here, before anything that uses it.
        context = getActivity();

        UiUtils.setActionBarTitle(context, context.
                getResources().getString(R.string.stoneDetails));
        DialogHelper.setAppLocale(getActivity());
        // Clears the activity's static back-press handler so a handler from another screen does
        // not run while this one is shown.
        MainActivity.backPressHandler = null;
        // Each argument is copied only when present, so searchKey keeps its empty-string default
        // and pendingTitle its constructor value rather than becoming null.
        if (getArguments() != null) {
            if (getArguments().getString("searchValue") != null) {
                searchKey = getArguments().getString("searchValue");
            }
            // The "viewId" argument is the view request's id, which the delete sends.
            if (getArguments().getString("viewId") != null) {
                pendingTitle = getArguments().getString("viewId");

            }
        }
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Paired with the unregister in onDestroy.
        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        sessionManager = new SessionManager(context);
        // userId comes from the saved session, and every request built later sends this value.
        userId = sessionManager.getUserDetails().get("uId");
        girdleOpenCodeText = (TextView) v.findViewById(R.id.txtGirdleOpen);
        girdleDescText = (TextView) v.findViewById(R.id.txtGridleDesc);
        pavOpenCodeText = (TextView) v.findViewById(R.id.txtPavillionOpen);
        animatedPanel = (RelativeLayout) v.findViewById(R.id.detailMainLayout);
        actionLayout = (LinearLayout) v.findViewById(R.id.llPhygital);
        detailsLayout = (LinearLayout) v.findViewById(R.id.table);
        certificateIcon = (ImageView)v.findViewById(R.id.imgPrev);
        imageHeartTwo = (ImageView) v.findViewById(R.id.imgNext);
        certificateImage=(ImageView)v.findViewById(R.id.imageViewCerti);
        cutLayout  = (LinearLayout) v.findViewById(R.id.cutLayout);
        cutLayout2  = (LinearLayout) v.findViewById(R.id.cutLayout2);
        fancyColorLayout  = (LinearLayout) v.findViewById(R.id.fancyColorLayout);
        colorFullLayout = fancyColorLayout;
        colorPartialMarker = cutLayout;
        colorFullMarker = cutLayout2;
        clarityLayout  = (LinearLayout) v.findViewById(R.id.clarityLayout);
        colorCalibrationLayout  = (LinearLayout) v.findViewById(R.id.colCalLayout);
        locationText  = (TextView) v.findViewById(R.id.stone_location);
        clarity1Text  = (TextView) v.findViewById(R.id.stone_calarity1);
        fancyColorText  = (TextView) v.findViewById(R.id.stone_fcolor);
        plottingMessageText = (TextView) v.findViewById(R.id.txtPlottingMessage);
        plottingRequestText = (TextView) v.findViewById(R.id.txtPlottingRequest);
        proportionMessageText = (TextView) v.findViewById(R.id.txtProportionMessage);
        proportionRequestText = (TextView) v.findViewById(R.id.txtProportionRequest);
        layoutAddons = (LinearLayout) v.findViewById(R.id.proportionLayout);
        layoutPlotting = (LinearLayout) v.findViewById(R.id.proportionNotFoundLayout);
        errorLayout = (LinearLayout) v.findViewById(R.id.plottingLayout);
        contentLayout = (LinearLayout) v.findViewById(R.id.ppLayout);
        emptyLayout = (LinearLayout) v.findViewById(R.id.plottingNotFoundLayout);
        inclusionCategoryList = (RecyclerView) v.findViewById(R.id.recInclusionCat);
        inclusionSubCategoryList = (RecyclerView) v.findViewById(R.id.recInclusionSubCat);
        actionPanel = (LinearLayout)  v.findViewById(R.id.inclusionPlotLayout);
        imageNecklace = (ImageView)v.findViewById(R.id.imgShapeImage);
        notFoundImage = (ImageView) v.findViewById(R.id.imageViewNotFound);
        notFoundLayout = (LinearLayout)v.findViewById(R.id.notFoundLayout);
        bottomUpLayout = (LinearLayout)v.findViewById(R.id.bottomUp2);
        messageText = (TextView) v.findViewById(R.id.txtMessage);
        requestText = (TextView) v.findViewById(R.id.txtRequest);
        detailFormScroll=(ScrollView)v.findViewById(R.id.scrDetailForm);
        reserveText=(TextView)v.findViewById(R.id.txtRapRateTitle);
        rapTitle=(TextView)v.findViewById(R.id.txtRapTitle);
        pricePerCaratTitle=(TextView)v.findViewById(R.id.txtPricePerCaratTitle);
        textAlert=(TextView)v.findViewById(R.id.txtTotalTitle);
        gRapText = (TextView) v.findViewById(R.id.stone_raprate);
        infoText = (TextView) v.findViewById(R.id.stone_rap);
        minText = (TextView) v.findViewById(R.id.stone_pricects);
        bidTotalText = (TextView) v.findViewById(R.id.stone_total);
        reportText = (TextView) v.findViewById(R.id.stone_report);
        stoneIdLabel = (TextView) v.findViewById(R.id.txtStoneTitle);
        caratLabel = (TextView) v.findViewById(R.id.txtCaratTitle);
        shapeLabel = (TextView) v.findViewById(R.id.txtShapeTitle);
        colorLabel = (TextView) v.findViewById(R.id.txtColorTitle);
        clarityLabel = (TextView) v.findViewById(R.id.txtClarityTitle);
        cutLabel = (TextView) v.findViewById(R.id.txtCutTitle);
        polishLabel = (TextView) v.findViewById(R.id.txtPolishTilte);
        symLabel = (TextView) v.findViewById(R.id.txtSymTitle);
        labLabel = (TextView) v.findViewById(R.id.txtLabTitle);
        reportLabel = (TextView) v.findViewById(R.id.txtReportTitle);
        floLabel = (TextView) v.findViewById(R.id.txtFluorTitle);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        descriptionText = (TextView) v.findViewById(R.id.stock);
        caratText =  (TextView) v.findViewById(R.id.stone_carat);
        shapeText = (TextView) v.findViewById(R.id.stone_shape);
        codeText = (TextView) v.findViewById(R.id.stone_color);
        clarityText = (TextView) v.findViewById(R.id.stone_clearity);
        cutText = (TextView) v.findViewById(R.id.stone_cut);
        caratText2 = (TextView) v.findViewById(R.id.stone_cut2);
        fluorescenceText = (TextView) v.findViewById(R.id.stone_polish);
        symmText = (TextView) v.findViewById(R.id.stone_symm);
        fluorescenceText2 = (TextView) v.findViewById(R.id.stone_lab);
        // heightText and reportText both refer to the report view; whichever is written last is
        // shown.
        heightText = (TextView) v.findViewById(R.id.stone_report);
        fiuText = (TextView) v.findViewById(R.id.stone_fiu);
        imageBackButton = (ImageView) v.findViewById(R.id.imgStone);
        imageCartButton  =  (ImageView) v.findViewById(R.id.imgVideo);
        certificateButton = (ImageView) v.findViewById(R.id.imgCerti);
        imageMenuButton = (ImageView) v.findViewById(R.id.imgParameter);
        imageSortButton = (ImageView) v.findViewById(R.id.imgPlotting);
        imageFilterButton = (ImageView) v.findViewById(R.id.imgProportion);
        imageDiamond = (ImageView) v.findViewById(R.id.imgPhysical);
        imageStoneFront = (ImageView) v.findViewById(R.id.inclusionImageView);
        imageRing = (ImageView) v.findViewById(R.id.imgInclusionCircle);
        imageLayout  = (LinearLayout) v.findViewById(R.id.parameterLayout);
        milkyText  = (TextView) v.findViewById(R.id.txtMilky);
        lusterText  = (TextView) v.findViewById(R.id.txtLuster);
        cleanText  = (TextView) v.findViewById(R.id.txtClean);
        extraFacetText  = (TextView) v.findViewById(R.id.txtExtraFacet);
        measurementText  = (TextView) v.findViewById(R.id.txtMeasurement);
        avgDiaText  = (TextView) v.findViewById(R.id.txtAvgDia);
        polishText  = (TextView) v.findViewById(R.id.stone_polish_grade);
        depthText  = (TextView) v.findViewById(R.id.txtDepth);
        tableText  = (TextView) v.findViewById(R.id.txtTable);
        crownAngleText  = (TextView) v.findViewById(R.id.txtCAngle);
        crownHeightText  = (TextView) v.findViewById(R.id.txtCHeight);
        pavilionAngleText  = (TextView) v.findViewById(R.id.txtPAngle);
        pavilionHeightText  = (TextView) v.findViewById(R.id.txtPHeight);
        discountText  = (TextView) v.findViewById(R.id.txtSLength);
        lowerHalfText  = (TextView) v.findViewById(R.id.txtLHalf);
        certificateText  = (TextView) v.findViewById(R.id.txtCulet);
        incTableText  = (TextView) v.findViewById(R.id.txtIncTable);
        amountText  = (TextView) v.findViewById(R.id.txtIncTabBlack);
        appraisalText  = (TextView) v.findViewById(R.id.txtIncTabOpen);
        detailLabel  = (TextView) v.findViewById(R.id.txtSide);
        sideBlackText  = (TextView) v.findViewById(R.id.txtSideBlack);
        sideOpenText  = (TextView) v.findViewById(R.id.txtSideOpen);
        captionLabel  = (TextView) v.findViewById(R.id.txtSymbol);
        labelText  = (TextView) v.findViewById(R.id.txtShade);
        commentText  = (TextView) v.findViewById(R.id.txtComment);
        ratioText = (TextView) v.findViewById(R.id.txtRatio);
        // captionText and captionLabel both refer to the symbol view.
        captionText = (TextView) v.findViewById(R.id.txtSymbol);
        sgpCommentText = (TextView) v.findViewById(R.id.txtsgpComment);
        badgeIcon = (ImageView) v.findViewById(R.id.inclusionImageView);
        dateText = (TextView) v.findViewById(R.id.txtDate);
        pavAngText = (TextView) v.findViewById(R.id.txtPavAng);
        crownAngText = (TextView) v.findViewById(R.id.txtCrownAng);
        carateText = (TextView) v.findViewById(R.id.txtCarate);
        basePriceText = (TextView) v.findViewById(R.id.txtBasePrice);
        typeText = (TextView) v.findViewById(R.id.txtType);
        sizeText = (TextView) v.findViewById(R.id.txtSize);
        girdleText  = (TextView) v.findViewById(R.id.txtGridle);
        cartButton = (ImageView)v.findViewById(R.id.imgCart);
        addOffDiscButton = (ImageView)v.findViewById(R.id.imgAddOffDisc);
        imageWishlist = (ImageView)v.findViewById(R.id.imgWishlist);
        deleteButton = (ImageView)v.findViewById(R.id.imgDelete);
        imageHeartOne= (ImageView)v.findViewById(R.id.imgViewRequest);
        ebidBadgeThree = (ImageView) v.findViewById(R.id.imgAlvoRio);
        chartView = (ImageView)v.findViewById(R.id.imgInclusionCircle);
        webLayout = (LinearLayout) v.findViewById(R.id.webLayout);
        webView = (WebView) v.findViewById(R.id.webView);
        proposalWebView = (WebView) v.findViewById(R.id.webPropo);
        playButton = (ImageView)v.findViewById(R.id.imgPlay);
        bidIconOne = (ImageView) v.findViewById(R.id.imgViewMyBid);
        bidIconTwo = (ImageView) v.findViewById(R.id.imgViewMyBidRbid);
        bidIconThree = (ImageView) v.findViewById(R.id.imgeditMyBid);
        detailImageView = v.findViewById(R.id.imageView);
        imagePlotting = v.findViewById(R.id.imageView3);

        // Every button goes to onClick, which branches on the view id.
        ebidBadgeThree.setOnClickListener(this);
        v.findViewById(R.id.imgqc).setOnClickListener(this);
        imageDiamond.setOnClickListener(this);
        requestText.setOnClickListener(this);
        proportionRequestText.setOnClickListener(this);
        imageHeartTwo.setOnClickListener(this);
        certificateIcon.setOnClickListener(this);
        plottingRequestText.setOnClickListener(this);
        imageHeartOne.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);
        addOffDiscButton.setOnClickListener(this);
        imageWishlist.setOnClickListener(this);
        imageBackButton.setOnClickListener(this);
        imageCartButton.setOnClickListener(this);
        certificateButton.setOnClickListener(this);
        imageFilterButton.setOnClickListener(this);
        imageSortButton.setOnClickListener(this);
        imageMenuButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        bidIconOne.setOnClickListener(this);
        bidIconTwo.setOnClickListener(this);
        bidIconThree.setOnClickListener(this);
        // The image, the certificate and the inclusion image share onTouch and one imageMatrix.
        detailImageView.setOnTouchListener(this);
        certificateImage.setOnTouchListener(this);
        imageStoneFront.setOnTouchListener(this);
        new ScaleGestureDetector(getContext(), new StoneZoomListener());

        // Icons follow the source: from the cart, wishlist or view request list, that list's
        // button shows a delete icon, and onClick turns its tap into a delete.
        if (callbackHandler != null) {
            if (callbackHandler.equals(SearchSource.valueOf("cart"))) {
                cartButton.setImageResource(R.drawable.ic_delete);
            } else if (callbackHandler.equals(SearchSource.valueOf("wishList"))) {
                imageWishlist.setImageResource(R.drawable.ic_delete);
            } else if (callbackHandler.equals(SearchSource.valueOf("ViewRequest"))) {
                imageHeartOne.setImageResource(R.drawable.ic_delete);
            } else if (callbackHandler.equals(SearchSource.valueOf("diskOffer"))) {
                imageHeartOne.setImageResource(R.drawable.ic_view_req_white);
            } else if (callbackHandler.equals(SearchSource.valueOf("recommend"))) {
                cartButton.setImageResource(R.drawable.ic_cart);
            } else if (callbackHandler.equals(SearchSource.valueOf("revisedPrice"))) {
                cartButton.setImageResource(R.drawable.ic_cart);
            } else if (callbackHandler.equals(SearchSource.valueOf("twin"))) {
                cartButton.setImageResource(R.drawable.ic_cart);
            }
        }

        // Fixed category and label lists, rebuilt on each view creation; clearing first keeps them
        // from doubling when the view is recreated.
        inclusionCategories.clear();
        inclusionCategories.add(new InclusionCategory("ALL", false));
        inclusionCategories.add(new InclusionCategory("BLACK", false));
        inclusionCategories.add(new InclusionCategory("OTHER", false));
        inclusionCategories.add(new InclusionCategory("OPEN", false));
        displayNames.clear();
        // Each pair maps an inclusion code to the label shown for it; codes with and without the B
        // prefix can share a label, such as BPP and PP.
        displayNames.add(new DisplayName("BPP", "PIN POINT"));
        displayNames.add(new DisplayName("BMED", "MEDIUM"));
        displayNames.add(new DisplayName("BSPR", "SPREADED"));
        displayNames.add(new DisplayName("BHVY", "HEAVY"));
        displayNames.add(new DisplayName("PP", "PIN POINT"));
        displayNames.add(new DisplayName("SPR", "SPREADED"));
        displayNames.add(new DisplayName("CRL", "CRYSTAL"));
        displayNames.add(new DisplayName("FTR", "FEATHER"));
        displayNames.add(new DisplayName("CLO", "CLOUD"));
        displayNames.add(new DisplayName("SPOT", "SPOT"));
        displayNames.add(new DisplayName("G-OPEN", "GIRDLE"));
        displayNames.add(new DisplayName("P-OPEN", "PAVILION"));
        displayNames.add(new DisplayName("T-OPEN", "TABLE"));
        displayNames.add(new DisplayName("S-OPEN", "SIDE"));
        displayNames.add(new DisplayName("NATURAL", "NATURAL"));
        displayNames.add(new DisplayName("E-FACET", "E-FACET"));

        // The proportion load, the revised-price flag and the full load run asynchronously and may
        // finish in any order, so no step may rely on another having completed.
        loadStoneDetails(serialNo);
        loadRevisedPriceFlag();
        // Both paths end in populateStoneDetails; the fetch path calls it when its response
        // arrives.
        if (showActions) {
            loadStoneDetails(serialNo, userId);
        } else {
            populateStoneDetails();
        }
        // A non-empty stone list means browse mode: the item actions and the table layout are
        // hidden and the arrows shown.
        if (downloadedFiles.size() > 0) {
            cartButton.setVisibility(View.GONE);
            addOffDiscButton.setVisibility(View.GONE);
            imageWishlist.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            imageHeartOne.setVisibility(View.GONE);
            ebidBadgeThree.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE);
            imageHeartTwo.setVisibility(View.VISIBLE);
            certificateIcon.setVisibility(View.VISIBLE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Pinch-zoom handler for the certificate image. It multiplies the gesture factor into
     * zoomScale and clamps the result.
     *
     * Scales the certificate image as a view property rather than through imageMatrix, so it does
     * not interact with the drag/pinch state in onTouch.
     */
    private class StoneZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale factors multiply; for example 1.0 after pinches of 2.0 and then 1.5 gives 3.0.
            // The factor is relative to the previous scale event, so it is multiplied into the
            // running scale rather than assigned. Returning true below lets the detector treat
            // each event as the new baseline.
            zoomScale *= detector.getScaleFactor();
            // Clamps to 0.1 to 10; a product of 12 becomes 10.
            zoomScale = Math.max(0.1f, Math.min(zoomScale, 10f));
            // Scales the view itself around its pivot, not the matrix.
            certificateImage.setScaleX(zoomScale);
            certificateImage.setScaleY(zoomScale);
            return true;
        }
    }


    /**
     * Static and set by loadStoneTerms from the user's isBidFper value, so it carries over to
     * later screens until the next terms load.
     */
    public static boolean bidFper = false;


    private ArrayList<InclusionPloting> secondaryInclusionPlotings = new ArrayList<>();


    // Fetches the user's e-bid terms and refreshes the shown bid price fields.
    public void loadStoneTerms() {

        // Fetches the user's e-bid terms; the full load calls this for the Ebid source, and it
        // fills the price views from discounts.get(0).
        String apiUrl = ApiUrls.getEBidTermsUserUrl + userId;
        JSONObject payload = new JSONObject();
        JsonApi.getJson(getActivity(), apiUrl, payload, true, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject responseJson = new JSONObject(data);
                    // Statuses other than 200 change nothing.
                    if (responseJson.getInt("status") == 200) {
                        if (responseJson.has("data")) {
                            JSONObject userData = responseJson.getJSONObject("data");
                            if (userData.has("terms") && !userData.isNull("terms")) {
                                lastDownloadPath = userData.getString("terms");
                            }
                            if (userData.has("termsDays") && !userData.isNull("termsDays")) {
                                lastDownloadName = userData.getString("termsDays");
                            }

                            // isReadOnly is only ever set to true here; a response without both
                            // values leaves its previous value.
                            if (!lastDownloadPath.isEmpty() && !lastDownloadName.isEmpty()) {
                                isReadOnly = true;
                            }
                            // A missing isBidFper leaves the static flag and the price views as
                            // they were.
                            if (userData.has("isBidFper") && !userData.isNull("isBidFper")) {
                                bidFper = userData.getBoolean("isBidFper");
                                // With no loaded Discount the price views are left alone; bidFper
                                // is still updated.
                                if (discounts.isEmpty()) {
                                    return;
                                }

                                // With bidFper on, the shown discount, per-carat price and total
                                // come from calculateBidPrice. For example, gRap 5000 and a
                                // computed 21.20 give a per-carat price of 5000 * 78.80 / 100 =
                                // 3940.00, and a weight of 1.50 gives a total of 5910.00.
                                if (bidFper) {

                                    carateText.setText(String.format("%.2f", calculateBidPrice(0, discountValue)));
                                    double minPriceLocal = discounts.get(0).getgRap() * (100 - calculateBidPrice(0, discountValue)) / 100;
                                    minText.setText(String.format("%.2f", minPriceLocal));
                                    // The weight must be present and numeric (a decimal comma is
                                    // read as a point). A missing key ends in a
                                    // NullPointerException, and bad text throws
                                    // NumberFormatException. Only the NumberFormatException is
                                    // caught below, and it leaves the total unset.
                                    double bidTotal = minPriceLocal * Double.parseDouble(stoneDetails.get("weight").replace(',', '.'));
                                    bidTotalText.setText(String.format("%.2f", bidTotal));
                                } else {
                                    // With bidFper off, the stored per-carat string, the disc
                                    // value and totalPrice are shown unchanged.
                                    minText.setText(discounts.get(0).getPerCaratPrice());
                                    carateText.setText(String.format("%.2f", discountValue));
                                    bidTotalText.setText(String.format("%.2f", basePrice));
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err) {
                // A failed request clears isReadOnly.
                isReadOnly = false;
            }
        });
    }


    /**
     * Handles taps on an inclusion sub-category: hides the old circles, marks the item in the
     * adapter, loads its plotting image into badgeIcon and fetches its circles. position must
     * index secondaryInclusionPlotings.
     */
    @Override
    public void onItemClick(View view, int position) {
        int viewId = view.getId();

        if (viewId == R.id.subCatIncLayout) {
            if (thumbnailAdapter != null) {
                chartView.setVisibility(View.GONE);
                thumbnailAdapter.handleItem(position);
                // Glide caches the plotting image on disk and shows a placeholder until it loads.
                Glide.with(context)
                        .load(secondaryInclusionPlotings.get(position).getUrl())
                        .placeholder(R.drawable.ic_no_image_found)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(badgeIcon);
                loadInclusionCircles(secondaryInclusionPlotings.get(position).getId());
            }
        }
    }


    /**
     * Routes every button tap by view id. Panel buttons also set linkType; action buttons check
     * the network, then branch on callbackHandler and the in-lab flag before opening a dialog.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Panel buttons hide the inclusion panel before switching.
        if (viewId == R.id.imgParameter) {
            actionPanel.setVisibility(View.GONE);
            // linkType is updated so a later configuration change and media request refer to the
            // panel now shown.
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
            // The QC check sends every id in pktMasterIds; with no finished load the list is empty
            // and nothing happens. The tracking event is sent before the confirmation dialog.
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
            // Resets the shared matrices and gives the certificate a fresh identity matrix, so a
            // pan or zoom from another image does not carry over.
            savedMatrix = new Matrix();
            imageMatrix.reset();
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
            // Reopens whichever video was last on screen: the regular one when hasSaveVideo is
            // true, otherwise the alternate. The play button appears only when the other video
            // also exists.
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
            // Toggles between the two videos: from the regular one it switches to the alternate
            // when one exists, and from the alternate it switches to the regular when one exists.
            // With no other video the button is hidden.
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
            if (!DialogHelper.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                return;
            }
            // false makes the request label come from linkType.
            confirmMediaRequest(false, "");

        } else if (viewId == R.id.txtPlottingRequest) {
            if (!DialogHelper.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                return;
            }
            confirmMediaRequest(true, "Plotting");

        } else if (viewId == R.id.txtProportionRequest) {
            if (!DialogHelper.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                return;
            }
            confirmMediaRequest(true, "Proportion");

        } else if (viewId == R.id.imgAlvoRio) {
            if (!DialogHelper.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                return;
            }
            // Counts are zeroed before the request so values from an earlier tap cannot enable the
            // hold dialog.
            retryCount = 0;
            heldCount = 0;
            loadUsageLimit();

        } else if (viewId == R.id.imgViewMyBid) {
            // Needs a finished load, since discounts.get(0) supplies the serial number.
            if (bidMode) {
                DialogFragment bidDialog = new PlaceBidDialog(discounts.get(0).getSerialNo(), userId);
                bidDialog.show(getParentFragmentManager(), bidDialog.getTag());
            } else {
                DialogFragment bidDialog = new PlaceBidDialogFragment(discounts.get(0).getSerialNo(), userId);
                bidDialog.show(getParentFragmentManager(), bidDialog.getTag());
            }
        } else if (viewId == R.id.imgViewRequest) {
            if (!DialogHelper.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                return;
            }

            // From the view request list this tap deletes, sending one item per Discount, each
            // carrying the view request id in pendingTitle and no user id. From any other source
            // it builds a view request payload from pktMasterIds.
            if (callbackHandler != null && callbackHandler.equals(SearchSource.valueOf("ViewRequest"))) {
                try {
                    JSONObject payload = new JSONObject();


                    JSONArray items = new JSONArray();
                    // One item per Discount; after a load that is one item.
                    for (int i = 0; i < discounts.size(); i++) {

                        JSONObject item = new JSONObject();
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

                    if (items.length() > 0) {
                        payload.put("listOfJsonObject", items);
                    }
                    // A stone in the lab shows only the alert; otherwise the slot request runs and
                    // opens the time dialog.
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
            // Clears the video links first so the previous stone's video is not offered before the
            // new load's populateStoneDetails refreshes them.
            if (mediaIndex > 0) {
                webView.setVisibility(View.GONE);
                webView.clearHistory();
                videoLink = "";

                videoUrl = "";
                currentLink = "";

                mediaIndex--;
                // The id at the new index is loaded, and the panel slides out to the right.
                slideAndResetFields(false, downloadedFiles.get(mediaIndex));
            }
        } else if (viewId == R.id.imgNext) {
            // Moves forward only while an entry follows the current one.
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
            if (!DialogHelper.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                return;
            }
            // Needs a finished load, since the wishlist state comes from discounts.get(0). A stone
            // already in the wishlist is removed; otherwise the source and flags choose the
            // action.
            if (discounts.get(0).isInWishlist()) {
                confirmRemoveFromWishlist();
            } else {
                // From the wishlist screen, a stone not marked as in the wishlist is deleted
                // through the list's delete URL.
                if (callbackHandler != null && callbackHandler.equals(SearchSource.valueOf("wishList"))) {
                    confirmDeleteItem();
                } else {
                    if (isZoomed) {
                        showActionDialog("addToWishList", new JSONObject());
                        return;
                    }
                    // e-bid stones go straight to the wishlist confirmation with their discounts;
                    // others open the shared wishlist dialog.
                    if (isEbid) {
                        sendDiscountUpdate(discounts);
                    } else {
                        DialogHelper.showWishListDialog(getActivity(), discounts, userId);
                    }
                }
            }
        } else if (viewId == R.id.imgCart) {
            if (!DialogHelper.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                return;
            }

            // From the cart list this tap deletes; elsewhere an in-lab stone shows the lab alert
            // first, and any other stone goes to the add confirmation.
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
            logStoneEvent("StoneID : " + stoneId + " Video is checked");
            actionPanel.setVisibility(View.GONE);
            webView.clearCache(true);
            webView.clearHistory();
            // Values are read from the text views, so they are whatever the last fill put there.
            String desc = descriptionText.getText().toString().trim();
            String shape = shapeText.getText().toString().trim();
            String carat = caratText.getText().toString().trim();
            String lotId = codeText.getText().toString().trim();
            String clarity = clarityText.getText().toString().trim();
            String fluorescence = fluorescenceText2.getText().toString().trim();

            DialogFragment phygitalDialog = new PhygitalDialog(desc, shape, clarity, carat, lotId, fluorescence, discountValue);
            phygitalDialog.show(getParentFragmentManager(), phygitalDialog.getTag());
        } else if (viewId == R.id.imgAddOffDisc) {
            if (!DialogHelper.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                return;
            }
            if (isZoomed) {
                showActionDialog("offerSend", new JSONObject());
                return;
            }
            String fragmentTag = OfferDiscountFragment2.class.getName();
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            List<Discount> offerDiscounts = new ArrayList<>();

            // Copies the fields of discounts.get(0) into a new Discount, so the offer screen works
            // on a one-item list separate from this fragment's own.
            offerDiscounts.add(new Discount(discounts.get(0).getUserDiscount(), discounts.get(0).isHasViewRequest(), discounts.get(0).getTotal(), discounts.get(0).getAlternateMp4Url(), discounts.get(0).getStoneVideo(), discounts.get(0).getImageUrl(), discounts.get(0).getCertificateUrl(), discounts.get(0).getStocks(), discounts.get(0).getSerialNo(), discounts.get(0).getDiscount(), discounts.get(0).isAvailableInAddToCart(), discounts.get(0).getSearchId(), discounts.get(0).isAvailableInWishList(), discounts.get(0).getPktMasterId(), discounts.get(0).getPerCaratPrice(), discounts.get(0).getgRap(), discounts.get(0).isInLab(), discounts.get(0).isHold()));
            // replace removes this screen from the container, and the back stack entry restores
            // it.
            transaction.replace(R.id.content_frame, new OfferDiscountFragment2(false, offerDiscounts, 1, false, BidType2.stoneDetails));
            transaction.addToBackStack(fragmentTag);
            transaction.commit();
            ((MainActivity) context).setBackArrowMode(true);
        }
    }

    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a pinch; onTouch sets it on pointer events and
     * reads it on moves.
     */
    private int interactionMode = 0;
    /**
     * Despite the name, holds the two-finger angle in degrees from when the second pointer went
     * down; rotation is measured from it.
     */
    private float dragX = 0f;

    /**
     * Returns null when parsing throws, as it does for a null URL; the download code passes that
     * null to the Request constructor inside its try blocks.
     */
    protected Uri parseUri(String url) {
        try {
            return Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Reapplies the label strings so they match the current configuration's resources, and picks
     * the not-found text for the current linkType; linkType must be non-null here.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {

        stoneIdLabel.setText(context.getResources().getString(R.string.stone_id));
        caratLabel.setText(context.getResources().getString(R.string.carat_title));
        shapeLabel.setText(context.getResources().getString(R.string.shapeTitle));
        colorLabel.setText(context.getResources().getString(R.string.colorTilte));
        clarityLabel.setText(context.getResources().getString(R.string.clarityTilte));
        cutLabel.setText(context.getResources().getString(R.string.cut));
        polishLabel.setText(context.getResources().getString(R.string.polish));
        symLabel.setText(context.getResources().getString(R.string.sym));
        labLabel.setText(context.getResources().getString(R.string.lab));
        reportLabel.setText(context.getResources().getString(R.string.report));
        floLabel.setText(context.getResources().getString(R.string.flo));
        if (linkType.equals(LinkType.videoLink)) {
            messageText.setText(context.getResources().getString(R.string.vidNotFound));
        } else if (linkType.equals(LinkType.imageLink)) {
            messageText.setText(context.getResources().getString(R.string.imgNotFound));
        } else if (linkType.equals(LinkType.pdfLink)) {
            messageText.setText(context.getResources().getString(R.string.certiNotFound));
        }

        super.onConfigurationChanged(newConfig);
    }


    /**
     * Handles drag, pinch and three-finger rotation on the image views through the shared
     * imageMatrix, and returns true to receive the whole gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ImageViews are registered with this listener, so the cast holds.
        ImageView view = (ImageView) v;

        String vidlink;
        // ACTION_MASK strips the pointer index, so a second or later finger going down or up
        // matches the POINTER cases.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            // A drag starts from the current matrix: it is saved, and the touch point becomes the
            // origin.
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageMatrix);
                lastPoint.set(event.getX(), event.getY());
                interactionMode = 1;
                matrixValues = null;
                break;

            // Lifting the last finger ends the gesture; the matrix stays where it was.
            case MotionEvent.ACTION_UP:
                interactionMode = 0;
                matrixValues = null;
                break;

            // A pinch starts only when the fingers are more than 10 px apart, which keeps the
            // later spacing ratio from dividing by a near-zero value; closer fingers leave the
            // drag mode unchanged.
            case MotionEvent.ACTION_POINTER_DOWN:
                currentScale = getPinchSpacing(event);
                if (currentScale > 10f) {
                    savedMatrix.set(imageMatrix);
                    computeMidpoint(midPoint, event);
                    interactionMode = 2;
                }

                // The starting finger positions are stored whatever the spacing, which turns on
                // the rotation check in ACTION_MOVE.
                matrixValues = new float[4];
                matrixValues[0] = event.getX(0);
                matrixValues[1] = event.getX(1);
                matrixValues[2] = event.getY(0);
                matrixValues[3] = event.getY(1);
                dragX = getRotationAngle(event);
                break;
                // Lifting any one finger ends the gesture; the remaining finger does not drag
                // again until a new ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
                interactionMode = 0;
                matrixValues = null;
                break;

            case MotionEvent.ACTION_MOVE:
                if (interactionMode == 1) {
                    // Each move rebuilds from the saved matrix and applies the total offset from
                    // the start; e.g. down at (100, 100) and now at (130, 90) translates by 30 and
                    // -10.
                    imageMatrix.set(savedMatrix);
                    float dx = event.getX() - lastPoint.x;
                    float dy = event.getY() - lastPoint.y;
                    imageMatrix.postTranslate(dx, dy);
                    // On the inclusion image every drag move also reloads the regular video, or
                    // the alternate one when only that exists, through showVideoNotFocusable.
                    if (v.getId() == R.id.inclusionImageView) {
                        if (hasVideo) {
                            if (hasVideo2) {
                                playButton.setVisibility(View.VISIBLE);
                                playButton.setImageResource(R.drawable.ic_video_m);
                            } else {
                                playButton.setVisibility(View.GONE);
                            }
                            hasSaveVideo = true;
                            currentLink = videoUrl;
                            vidlink = videoLink;
                            showVideoNotFocusable(vidlink);
                        }else{
                            hasSaveVideo =false;
                        if (hasVideo2) {
                            if (hasVideo) {
                                playButton.setImageResource(R.drawable.ic_vid360);
                                playButton.setVisibility(View.VISIBLE);
                            } else {
                                playButton.setVisibility(View.GONE);
                            }
                            vidlink = video360Url;
                            currentLink=vidlink;
                            showVideoNotFocusable(vidlink);
                        } }
                    }
                } else if (interactionMode == 2) {
                    float spacing = getPinchSpacing(event);
                    // Moves with the fingers 10 px apart or closer keep the previous pinch result.
                    if (spacing > 10f) {
                        imageMatrix.set(savedMatrix);
                        // The scale is the spacing ratio: fingers that started 100 px apart and
                        // are now 150 px apart scale the saved matrix by 1.5 around the starting
                        // midpoint.
                        float scale = spacing / currentScale;
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    if (matrixValues != null) {
                        // Rotation applies only with exactly three fingers down, though the angle
                        // still comes from the first two.
                        if (event.getPointerCount() == 3) {

                            // The angle is measured from the start angle, so a turn from 10 to 40
                            // degrees rotates by 30.
                            currentAngle = getRotationAngle(event);
                            final float angle = currentAngle - dragX;

                            // MTRANS and MSCALE give the matrix's current translation and scale,
                            // from which the pivot is computed.
                            float[] values = new float[9];
                            imageMatrix.getValues(values);
                            float dx = values[Matrix.MTRANS_X];
                            float dy = values[Matrix.MTRANS_Y];
                            float scaleX = values[Matrix.MSCALE_X];
                            // The pivot is the translated image centre. view width / 2 uses
                            // integer division before the float multiply, so a 401 px view with
                            // scale 2 and translation 0 gives 400. The y pivot also uses the x
                            // scale.
                            dx = dx + (view.getWidth() / 2 * scaleX);
                            dy = dy + (view.getHeight() / 2 * scaleX);
                            // When the spacing branch above reset the matrix, the rotation starts
                            // afresh on each move; otherwise it adds to the last result.
                            imageMatrix.postRotate(angle, dx, dy);
                        }
                    }
                }
                break;
        }

        // All three images share imageMatrix, so a pan or zoom done on one is applied to the next
        // image touched.
        view.setImageMatrix(imageMatrix);
        // Returning true keeps the later events of the gesture coming to this listener.
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast runs when the fragment is created, so the host activity must be a MainActivity.
        mainActivity = (MainActivity) getActivity();
        // Needed for onPrepareOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

        Double offerDiscount;
        private ImageView stoneImageView;
        /**
         * Set from the record id by the full load.
         */
        private String pktMasterId;
        private TextView titleText;
        private String digiLink = "";
        private String plottingLink = "";
        /**
         * saveVideoUrl and alternateMp4Url hold the last loaded record's values, or empty strings
         * when absent.
         */
        private String saveVideoUrl = "";
        private String stoneVideoLink = "";
        private String alternateMp4Url = "";
        private String stoneKey;
        /**
         * serialNumber keeps the record's serial number; the serialNo field used for downloads and
         * requests is not changed by a load.
         */
        private String serialNumber;

        /**
         * Fetches the full stone record. It empties discounts at once, sets userId and stoneId
         * from its arguments, and on a response writes every field into stoneDetails, with a
         * placeholder when absent, fills one Discount, adds it and calls populateStoneDetails.
         * After any parsed response it fills the price views, through loadStoneTerms for the Ebid
         * source or directly otherwise.
         */
        private void loadStoneDetails(String stoneIdToLoad, String fallbackUserId) {

                // discounts is emptied before the request, so until the response arrives any tap
                // that reads discounts.get(0) throws IndexOutOfBoundsException.
                discounts = new ArrayList<>();

                // Created before the request and filled by the callback; the same object is added
                // to discounts at the end.
                Discount discount = new Discount();


                String urlToHit = null;

                // userId and stoneId are overwritten from the arguments, so later requests use
                // these values.
                userId = fallbackUserId;
                stoneId = stoneIdToLoad;
                String application_user = Uri.encode(fallbackUserId, "UTF-8");

                // A non-empty search value takes priority over the id argument, so the arrows and
                // reloads then fetch the searched stone.
                if (searchKey != null && !searchKey.equals("")) {
                        urlToHit = String.format(ApiUrls.viewStoneByStoneIdAndUserIdUrl, Uri.encode(searchKey), Uri.encode(application_user));
                } else {
                        urlToHit = String.format(ApiUrls.viewStoneByStoneIdAndUserIdUrl, Uri.encode(stoneIdToLoad), Uri.encode(application_user));
                }

                if (urlToHit != null) {
                        JsonApi.getJson(getActivity(), urlToHit, new JSONObject(), true, new ResponseCallback() {
                                @Override
                                public void onError(String errorMessage) {
                                        ToastUtils.showToast(context, errorMessage);
                                }

                                @Override
                                public void onSuccess(String json) {
                                        try {
                                                JSONObject responseJson = new JSONObject(json);
                                                int status = responseJson.getInt("status");
                                                // Reading message checks that the key exists; a
                                                // missing one throws and ends in the JSON error
                                                // toast.
                                                responseJson.getString("message");

                                                if (status == 200) {
                                                        if (responseJson.has("data") && !responseJson.isNull("data")) {
                                                                JSONObject jsonObject;
                                                                jsonObject = responseJson.getJSONObject("data");

                                                                // An empty data object opens the no-data dialog.
                                                                if (jsonObject.length() > 0) {
                                                                        Data_Search_Result temp = new Data_Search_Result();
                                                                        // id and mapOfOtherDetails are required: getString
                                                                        // and getJSONObject throw when either is missing,
                                                                        // which ends the parse with a JSON error toast and
                                                                        // leaves discounts empty.
                                                                        String pktMasterId = jsonObject.getString("id");

                                                                        temp.setStone_ID(pktMasterId);
                                                                        discount.setPktMasterId(pktMasterId);

                                                                        JSONObject details = jsonObject.getJSONObject("mapOfOtherDetails");

                                                                        if (details.has("shapeCode") && !details.isNull("shapeCode")) {
                                                                                temp.setStone_shape(details.getString("shapeCode"));
                                                                                stoneDetails.put("shapeCode", details.getString("shapeCode"));
                                                                                shapeText.setText(details.getString("shapeCode"));
                                                                        } else {
                                                                                stoneDetails.put("shapeCode", "-");
                                                                                shapeText.setText("-");
                                                                        }

                                                                        // Inclusion codes are written straight to their
                                                                        // views; missing ones read NON.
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

                                                                        // The stone's own bid terms are stored on the
                                                                        // Discount for calculateBidPrice; missing ones
                                                                        // become empty strings.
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


                                                                        // pktMasterIds is replaced by a one-id list, which
                                                                        // the cart, hold, QC and view request taps send.
                                                                        if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                                                                                String temp_pktMasterId = jsonObject.getString("id");
                                                                                StoneDetailFragment3.this.pktMasterId = temp_pktMasterId;
                                                                                pktMasterIds = new ArrayList<String>();
                                                                                pktMasterIds.add(temp_pktMasterId);
                                                                                stoneDetails.put("id", temp_pktMasterId);
                                                                                discount.setSearchId(temp_pktMasterId);
                                                                        } else {
                                                                                stoneDetails.put("id", "-");
                                                                                discount.setSearchId("");
                                                                        }

                                                                        // isInLab goes into isZoomed and the Discount; a
                                                                        // missing key leaves isZoomed as the previous stone
                                                                        // set it.
                                                                        if (jsonObject.has("isInLab") && !jsonObject.isNull("isInLab")) {
                                                                                isZoomed = jsonObject.getBoolean("isInLab");
                                                                                discount.setInLab(isZoomed);
                                                                        }

                                                                        // The heart icon is filled when the stone is in the
                                                                        // wishlist, and the wishlist id is kept on the
                                                                        // Discount for removal.
                                                                        if (jsonObject.has("isInWishlist") && !jsonObject.isNull("isInWishlist")) {
                                                                                boolean isInWishlist = jsonObject.getBoolean("isInWishlist");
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

                                                                        // hasViewRequest decides the 0.5 percent reduction
                                                                        // in calculateBidPrice.
                                                                        if (jsonObject.has("hasViewRequest") && !jsonObject.isNull("hasViewRequest")) {
                                                                                boolean hasViewRequest = jsonObject.getBoolean("hasViewRequest");
                                                                                discount.setHasViewRequest(hasViewRequest);
                                                                        }

                                                                        // The record's stoneId is the stock value shown in
                                                                        // descriptionText.
                                                                        if (jsonObject.has("stoneId") && !jsonObject.isNull("stoneId")) {
                                                                                String stock = jsonObject.getString("stoneId");
                                                                                temp.setstone_stock_name(stock);
                                                                                stoneDetails.put("stock", stock);
                                                                                discount.setStocks(stock);
                                                                        } else {
                                                                                discount.setStocks("");
                                                                                stoneDetails.put("stock", "-");
                                                                        }

                                                                        // The record's serial number goes into the map and
                                                                        // the Discount; this local shadows the serialNo
                                                                        // field, which keeps its value.
                                                                        if (jsonObject.has("serialNo") && !jsonObject.isNull("serialNo")) {
                                                                                String serialNo = jsonObject.getString("serialNo");
                                                                                serialNumber = serialNo;
                                                                                temp.setstone_stock_name(serialNo);
                                                                                stoneDetails.put("serialNo", serialNo);
                                                                                discount.setSerialNo(serialNo);
                                                                        } else {
                                                                                stoneDetails.put("serialNo", "-");
                                                                        }

                                                                        // e-bid stones hide the cart, offer and video
                                                                        // buttons; a record without isEbid shows the bottom
                                                                        // panel instead and leaves isEbid unchanged.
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

                                                                        // From the Ebid source, an existing bid shows the
                                                                        // edit icon and no bid shows the place icon; from
                                                                        // other sources both are hidden. callbackHandler
                                                                        // must be non-null for an e-bid record.
                                                                        if (isEbid) {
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

                                                                        // isPhygitalActive shows or hides the phygital
                                                                        // layout; a missing value hides it.
                                                                        if (jsonObject.has("isPhygitalActive") && !jsonObject.isNull("isPhygitalActive")) {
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

                                                                        // Carat is formatted to two decimals, e.g. 1.5 gives
                                                                        // 1.50, and parsed back after a decimal comma is
                                                                        // replaced; the string goes into the map under
                                                                        // weight.
                                                                        if (jsonObject.has("carat") && !jsonObject.isNull("carat")) {
                                                                                Double carat = jsonObject.getDouble("carat");
                                                                                // This local string shadows the isZoomed field,
                                                                                // which keeps its in-lab value.
                                                                                String isZoomed = String.valueOf(priceFormat.format(carat));
                                                                                temp.setStone_weight(Double.parseDouble(isZoomed.replace(',', '.')));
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
                                                                        if (jsonObject.has("shapeImage")) {
                                                                                String imageUrl = ApiUrls.shapeImageUrl + jsonObject.getString("shapeImage");

                                                                                // A failed shape image load shows the white colour
                                                                                // resource; Glide caches the image on disk.
                                                                                Glide.with(context)
                                                                                        .load(imageUrl)
                                                                                        .apply(new RequestOptions()
                                                                                                .error(com.nordalin.shivamjewels.R.color.white)
                                                                                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                                                                                        .into(imageNecklace);
                                                                        }

                                                                        if (jsonObject.has("codeOfColorForDisplay") && !jsonObject.isNull("codeOfColorForDisplay")) {
                                                                                String color = jsonObject.getString("codeOfColorForDisplay");
                                                                                temp.setStone_color(color);
                                                                                String testColor = "";

                                    String result;

                                    // Splits multi-part colours onto separate lines: D,,F becomes
                                    // D,  ,F, and each comma is then followed by a line break,
                                    // giving three lines with a blank middle one.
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


                                // A colour code of * shows the fancy-colour and clarity layouts
                                // and hides the calibrated colour rows; any other code hides those
                                // two layouts and shows the calibrated colour row and the first
                                // cut row. A missing code leaves the layouts as they were.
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

                                                                        // Missing clarity, cut and fluorescence read *,
                                                                        // while most other fields read a dash.
                                                                        if (jsonObject.has("codeOfClarity") && !jsonObject.isNull("codeOfClarity")) {
                                                                                String clarity = jsonObject.getString("codeOfClarity");
                                                                                temp.setStone_clearity(clarity);
                                                                                stoneDetails.put("stoneClarity", clarity);

                                                                        } else {
                                                                                stoneDetails.put("stoneClarity", "*");
                                                                        }
                                                                        if (jsonObject.has("codeOfCut") && !jsonObject.isNull("codeOfCut")) {
                                                                                String cut = jsonObject.getString("codeOfCut");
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

                                                                        // The image URL is stored under both the display key
                                                                        // and the download key.
                                                                        if (jsonObject.has("imageUrl") && !jsonObject.isNull("imageUrl")) {

                                                                                String Image = jsonObject.getString("imageUrl");
                                                                                stoneDetails.put("stoneImage", Image);
                                                                                stoneDetails.put("saveImageUrl", Image);
                                                                        } else {
                                                                                stoneDetails.put("stoneImage", "");
                                                                                stoneDetails.put("saveImageUrl", "");
                                                                        }

                                                                        // Sets the videoUrl field and hasVideo directly;
                                                                        // populateStoneDetails later replaces videoUrl with
                                                                        // the map's saveVideoUrl value, so after a load the
                                                                        // field holds the download URL and videoLink holds
                                                                        // this one.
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

                                                                        // hasVideo2 follows whether an alternate video
                                                                        // exists.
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

                                                                        // Numeric measurements are formatted with two
                                                                        // decimals in the default locale.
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

                                                                        String l = "";
                                                                        String w = "";
                                                                        String h = "";

                                                                        if (jsonObject.has("length") && !jsonObject.isNull("length")) {
                                                                                l = priceFormat.format(jsonObject.getDouble("length"));
                                                                        }
                                                                        if (jsonObject.has("width") && !jsonObject.isNull("width")) {
                                                                                w = priceFormat.format(jsonObject.getDouble("width"));
                                                                        }
                                                                        if (jsonObject.has("height") && !jsonObject.isNull("height")) {
                                                                                h = priceFormat.format(jsonObject.getDouble("height"));
                                                                        }
                                                                        // Builds length-width*height: 6.5, 6.52 and 4.01
                                                                        // give 6.50-6.52*4.01, and a missing part leaves its
                                                                        // slot empty, e.g. -* when all three are absent.
                                                                        String measurementValue = l + "-" + w + "*" + h;
                                                                        measurementText.setText(measurementValue);

                                                                        stoneDetails.put("measurement", measurementValue);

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

                                                                        // Empty strings count as missing for these fields
                                                                        // and get the placeholder.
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


                                                                        // efCode treats a dash as missing too and stores
                                                                        // NON.
                                                                        if (jsonObject.has("efCode") && !jsonObject.isNull("efCode")) {
                                                                                String efCode = jsonObject.getString("efCode");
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

                                                                        // A missing gRap shows 0 and stores 0.0, which
                                                                        // calculateBidPrice then divides by.
                                                                        if (jsonObject.has("gRap") && !jsonObject.isNull("gRap")) {
                                                                                double gRap = jsonObject.getDouble("gRap");
                                                                                String price = String.valueOf(priceFormat.format(gRap));
                                                                                gRapText.setText(price);
                                                                                discount.setgRap(gRap);
                                                                        } else {
                                                                                gRapText.setText("0");
                                                                                discount.setgRap(0.0);
                                                                        }

                                                                        // A missing per-carat price shows 0 here, but
                                                                        // discountRate keeps its previous value, and the
                                                                        // non-e-bid path below overwrites this text with it.
                                                                        if (jsonObject.has("perCaratePrice") && !jsonObject.isNull("perCaratePrice")) {
                                                                                double perCaratPrice = jsonObject.getDouble("perCaratePrice");
                                                                                discountRate = jsonObject.getDouble("perCaratePrice");
                                                                                discount.setPerCaratPrice(String.valueOf(perCaratPrice));
                                                                        } else {
                                                                                minText.setText("0");
                                                                        }

                                                                        // Only presence is checked: a null disc makes
                                                                        // getDouble throw, ending the parse in the JSON
                                                                        // error toast.
                                                                        if (jsonObject.has("disc")) {
                                                                                double discountValue = jsonObject.getDouble("disc");
                                                                                StoneDetailFragment3.this.discountValue = jsonObject.getDouble("disc");
                                                                                discount.setDiscount(String.valueOf(discountValue));
                                                                        }

                                                                        // totalPrice becomes basePrice, shown as the total
                                                                        // when bidFper is off or the source is not Ebid.
                                                                        if (jsonObject.has("totalPrice") && !jsonObject.isNull("totalPrice")) {
                                                                                double basePrice = jsonObject.getDouble("totalPrice");
                                                                                StoneDetailFragment3.this.basePrice = basePrice;
                                                                        }


                                                                        // Share details

                                                                        if (jsonObject.has("shareLink") && !jsonObject.isNull("shareLink")) {
                                                                                shareLink = jsonObject.getString("shareLink");
                                                                        }

                                                                        // The open codes are stored again under their own
                                                                        // keys; offerObj gives the user's offered discount,
                                                                        // either directly or derived from an offered
                                                                        // per-carat price.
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
                                                                                        if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                                                                                double userDiscount = offerObj.getDouble("userDiscount");
                                                                                                discount.setUserDiscount(userDiscount);
                                                                                        } else if (offerObj.has("userPerCaratePrice") && !offerObj.isNull("userPerCaratePrice")) {

                                                                                                double userPerCaratePrice = offerObj.getDouble("userPerCaratePrice");
                                                                                                // The rap price is read from the record again, so a
                                                                                                // missing gRap throws here even though the earlier
                                                                                                // check stored 0.0.
                                                                                                double rap = jsonObject.getDouble("gRap");

                                                                                                // Discount derived from the offered per-carat price against the rap price
                                                                                                double userDis = 100 - (userPerCaratePrice / rap * 100);
                                                                                                // Rounds the derived discount to two decimals. For
                                                                                                // example, an offer of 4000 per carat against a rap
                                                                                                // of 5000 gives 100 - (4000 / 5000 * 100) = 20,
                                                                                                // stored as 20.00. String.format uses the default
                                                                                                // locale, so a decimal comma is read as a point.
                                                                                                userDis = Double.parseDouble(String.format("%.2f", userDis).replace(',', '.'));

                                                                                                discount.setUserDiscount(userDis);
                                                                                        } else {
                                                                                                discount.setUserDiscount(0.0);
                                                                                        }
                                                                                }
                                                                        }


                                                                        // The filled Discount is added only now, so
                                                                        // discounts stays empty if any step above threw.
                                                                        discounts.add(discount);
                                                                        populateStoneDetails();

                                                                } else {
                                                                        showNoDataDialog();
                                                                }
                                                        } else {
                                                                // A null or missing data object shows a toast and
                                                                // opens NotFoundFragment.
                                                                ToastUtils.showToast(context, context.getResources().getString(R.string.dataNotFound));
                                                                MainActivity activity = ((MainActivity) context);
                                                                NotFoundFragment nextFrag = new NotFoundFragment();
                                                                String tag = NotFoundFragment.class.getName();
                                                                activity.openFragment(nextFrag, tag, false);
                                                        }
                                                } else {
                                                        // Any status other than 200 also ends on
                                                        // NotFoundFragment.
                                                        ToastUtils.showToast(context, context.getResources().getString(R.string.dataNotFound));
                                                        MainActivity activity = ((MainActivity) context);
                                                        NotFoundFragment nextFrag = new NotFoundFragment();
                                                        String tag = NotFoundFragment.class.getName();
                                                        activity.openFragment(nextFrag, tag, false);
                                                }

                                                // Runs for every parsed response, including the
                                                // not-found paths. The Ebid source recomputes the
                                                // prices in loadStoneTerms; others show the
                                                // per-carat price, discount and total with two
                                                // decimals, e.g. 4000 as 4000.00.
                                                if (callbackHandler != null && callbackHandler.equals(SearchSource.valueOf("Ebid"))) {
                                                        loadStoneTerms();
                                                } else {
                                                        minText.setText(String.format("%.2f", discountRate));
                                                        carateText.setText(String.format("%.2f", discountValue));
                                                        bidTotalText.setText(String.format("%.2f", basePrice));
                                                }

                                        } catch (final JSONException e) {
                                                e.printStackTrace();
                                                ToastUtils.showToast(context, "Json Error" + e.getMessage());
                                        } catch (final NumberFormatException e) {
                                                e.printStackTrace();
                                                ToastUtils.showToast(context, context.getResources().getString(R.string.tryAgain));

                                        }
                                }

                        });
                }
        }
}
