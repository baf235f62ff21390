/*
 * Shows the details of one stone and lets the user act on it: discount and price hints, image,
 * certificate and video panes, and cart, wishlist, offer, hold, bid, quality-check and
 * media-request actions. onClick routes each button by view id to a helper, and every action that
 * needs the server first checks NetworkUtil and shows a toast when offline. linkType records which
 * media pane was opened last, and onConfigurationChanged reads it to pick the not-found message.
 * hasVideo, has360 and hasVideoUrl together decide whether the web view plays the regular video or
 * the 360 video, and which icon offers the other one. onTouch moves, scales and rotates an
 * ImageView through drawMatrix and savedMatrix across the events of one gesture.
 */
/*
 * Sets up the stone-detail screen once its view exists. onViewCreated reads "searchValue" and
 * "viewId" from the arguments, listens for finished downloads, and reads the user id from the
 * session. It then binds every widget, routing taps to onClick and touches to onTouch, and fills
 * two lookup lists. Next it calls loadStoneDetails and then either fetchStoneDetails or
 * populateStoneDetails. Last, it hides or shows the action icons and the media panel based on
 * errorMessages.
 */
/*
 * Shows one stone's detail screen: it swaps which panels are visible depending on whether a detail
 * page link and an inclusion image link are present, and it shares a text link or opens a download
 * dialog from the menu. It also checks a discount the user types against the allowed discount, and
 * fetches bid terms that decide how bid prices are shown. Bid amounts come from basePrice,
 * totalPrice, the first Discount entry and the "weight" entry of stoneDetails, so these must be
 * filled before loadTerms replies. lastStoneId, currentVideoUrl and bidFper are static, so their
 * values stay shared across every instance of the fragment.
 */
/*
 * Shows one stone's details and media in a fragment. populateStoneDetails copies values from the
 * stoneDetails map into text views and URL fields, then uses linkType to pick one media view:
 * video, image, certificate, message, plot or a phygital sheet. The show methods each toggle the
 * same group of layouts so that one media area is visible, or the details panel with a not-found
 * message when the URL is null or empty. switchStone blanks every detail field and calls
 * fetchStoneDetails for another stone id. The action dialogs dispatch cart, hold, wish list and
 * offer requests, and several icons and flags are static fields shared by every instance.
 */
/*
 * Shows one stone's details and acts on them. It fetches proportion measurements and builds an
 * image URL from them, asks the server to generate media of a chosen type, and queues file
 * downloads through the system DownloadManager. It also collects a hold duration and a comment,
 * which it passes on to confirmAlvoRio. The network methods go through JsonApi.getJson with a
 * ResponseCallback and report results as toasts or by storing them in fields such as detailUrl.
 * The dialogs read context, accountId, userId and the media URL fields, so those must be filled
 * before a dialog opens. The ids of queued downloads collect in downLoadIds, and retryCount,
 * doneCount and cartStoneIds decide whether the hold dialog lets the user submit.
 */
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
/*
 * Handles actions on selected stones: alerts for availability, price revision and discount
 * targets, removing a stone from the cart or wishlist, deleting view requests, picking a viewing
 * time, drawing inclusion circles over the stone image and computing a bid price.
 * showWishListDialog turns checkboxes and inputs into two JSON payloads, showConfirmDialog asks
 * for confirmation, and addToWishlist receives them; in ebid mode the list goes to
 * sendDiscountUpdate instead. loadInclusionCircles fills circleValueList from the server and
 * passes it to drawInclusionCircles. The discounts list and context are shared by all of these,
 * and every server reply is read as status, message and optional data.
 */
/*
 * Shows one stone's detail screen and sends the user's actions on that stone to the server: offer
 * enquiries, cart additions, short holds, and adding to or removing from the wishlist. Most
 * actions go through an AlertDialog confirmation first. Its positive button builds or forwards a
 * JSON body to a posting method, which calls JsonApi and shows the server's "message" field in a
 * toast. Wishlist changes also swap the heart icon and call fetchStoneDetails(stoneId, userId),
 * and adding to the wishlist can chain an enquiry post. The fields context, userId and the
 * constructor arguments are read by every callback, so they must be set before any dialog or
 * request runs. A broadcast receiver posts a single completion notification when the download id
 * list is empty.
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

import app.action.ActionDialog;
import app.adapter.EmptyAdapter;
import app.config.ApiUrls;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.DisplayName;
import com.nordalin.shivamjewels.Entity.InclusionCategory;
import com.nordalin.shivamjewels.Entity.InclusionCircleValue;
import com.nordalin.shivamjewels.Entity.InclusionPloting;
import com.nordalin.shivamjewels.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.listener.ItemClickListener;
import app.callback.ResponseCallback;
import app.model.LinkType;
import app.model.SearchSource;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import app.action.TimeSelectionDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.nordalin.shivamjewels.Entity.PlaceOffer;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;
import com.bumptech.glide.Glide;
import com.nordalin.shivamjewels.Entity.Data_Search_Result;
import android.os.Environment;
import android.view.MotionEvent;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Utility.WheelView;
import java.util.Arrays;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import app.action.PhygitalDialog;
import app.session.PrefsStore;
import java.util.Locale;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.util.PermissionHelper3;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import android.content.IntentFilter;
import android.content.res.Configuration;
import androidx.fragment.app.DialogFragment;
import app.action.PlaceBidDialog;

// Shows the details of a single stone.
// Wishlist and confirmation dialogs, drawing inclusion circles, the view-request
// sheet, loading inclusion circles, and the bid price calculation.
/**
 * The static fields declared below belong to the class rather than to an instance, so they keep
 * their values across fragment instances and after any one instance is gone.
 *
 * Holds the parsed state of a single stone between the details request and the actions that
 * follow. Almost every field is written inside a network callback rather than at construction, so
 * it holds its default until a reply has been handled.
 *
 * Holds one stone's parsed proportion values, its media URLs and the hold-limit counters as
 * instance state, which the network callbacks write and the dialogs read.
 *
 * Implements View.OnTouchListener, View.OnClickListener and ItemClickListener, so views can
 * register this fragment itself as their handler.
 *
 * One instance is the click, touch and item-click listener for its own views, so the fields below
 * carry state from one callback to the next.
 */
public class StoneDetailFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, ItemClickListener {
    /**
     * Because these are static, they hold whichever views were last assigned to them, even from an
     * earlier instance of this fragment.
     */
    public static ImageView bidButtonPrimary, bidButtonSecondary, bidButtonAlt;
    /**
     * The first entry equals the default of bidDuration, so an untouched duration choice and the
     * list's first option agree.
     */
    private static final String[] durationOptions = { "30 minutes", "2 hours", "4 hours", "8 hours","18 hours"};
    /**
     * Both start as empty strings and are shared by every instance through the class.
     *
     * Static like lastStoneId; loadTerms stores the server's "termsDays" string here, and
     * inWishlist becomes true only when both fields are non-empty.
     */
    public static String lastStoneId="", currentVideoUrl = "";
    public static boolean refreshList = false;
    /**
     * The heart icon wishlistIcon is switched to ic_heart_fill after a successful wishlist add and
     * back to ic_dashboard_wishlist after a successful removal.
     */
    private ImageView mediaImage, zoomImageView, backIcon, shareIcon, fullscreenIcon, pinIcon, rotateButton, playIcon, compareIcon, homeIcon, cartIcon, downloadIcon, stoneImageView, wishlistIcon,
            addOffDiscImage,certificateIcon,parameterImage,certiImage,proportionImage, backIcon1, wishlistIcon1, addOffDiscImage1, nextImage, deleteImage;
    ScrollView nsvBody;
    private TextView shapeText, caratText, colorText, clarityText, cutText, polishText, symmetryText, fluorescenceText, labText, ratioText, depthText,
            tableText, crownAngleText, crownHeightText, pavilionAngleText, pavilionHeightText, girdleText, culetText, measurementText, keyToSymText, commentText, lusterText, milkyText, shadeText,
            priceLabel, amountText,
            rapPriceText, discountText, pricePerCaratText, totalAmountText, certificateNoText, reportDateText, serialNoText, locationText, eyeCleanText, blackInclusionText, whiteInclusionText, openInclusionText, naturalText,
            indentedNaturalText, laserInscriptionText, avgDiaText, lowerHalfText, starLengthText, girdleConditionText, culetConditionText, subShadeText, subCommentText, sgpCommentText, reportCommentText, offerPriceText, stonePriceText,
            clarityGradeText, colorGradeText, cutGradeText, polishGradeText, symmetryGradeText, fluorescenceGradeText, depthGradeText, tableGradeText, ratioGradeText, proportionMessageText,
            emptyLabel, emptyText, basicText, bidText, downloadLabel, descriptionLabel, stonePriceLabel;
    private LinearLayout mediaLayout, detailsLayout, bottomLayout, inclusionSection, inclusionPlotLayout, circleLayout, plotInfoLayout, commentLayout, lusterLayout, basicLayout,
            actionLayout, actionLayout2, phygitalLayout, subCleanLayout, menuLayout, mediaPanel;
    private RelativeLayout detailMainLayout;
    private RecyclerView inclusionCatList, discountList;
    private EmptyAdapter relatedAdapter;
    private WebView mediaWebView, certificateWebView;
    private ProgressBar mediaProgress;
    /**
     * Every toast, dialog builder and notification in this class reads this field, so it must be
     * non-null before any response callback or dialog runs.
     *
     * Used for every dialog, toast and resource lookup below.
     */
    private Context context;
    private SessionManager sessionManager;
    private DownloadManager downloadManager;
    /**
     * Id of the most recently queued download; each option overwrites it and also adds it to
     * downLoadIds.
     */
    private long downloadId;
    private String selectedId;
    /**
     * Set at the start of fetchStoneDetails. checkUsageLimit appends it to its URL and writes it
     * into the hold payload.
     *
     * Passed with the next stone id to fetchStoneDetails in switchStone.
     *
     * Read from the session map key "uId" during onViewCreated and handed to fetchStoneDetails.
     */
    private String userId;
    String searchText="";
    String certificateNo;
    String girdleCondition, culetCondition, cartStoneId, shareUrl;
    /**
     * Stone ids sent by confirmAddToCart; when this list is empty, confirming the cart dialog
     * posts nothing.
     *
     * Replaced on every reply that carries an id by a one-element list holding that id.
     * checkUsageLimit turns each entry into an object {"pktMasterId": id}.
     *
     * Each id becomes an object with a single pktMasterId key in the view-request and
     * quality-check payloads.
     */
    private ArrayList<String> cartStoneIds = new ArrayList<>();
    boolean inLab=false;
    /**
     * Matrix, point, distance and angle values kept as fields so the View.OnTouchListener this
     * class implements can carry them from one call to the next.
     *
     * Two matrices kept as fields so that a transform can be carried from one touch event to the
     * next; they start as identity matrices.
     *
     * drawMatrix is the transform applied to the touched image after every event; savedMatrix is
     * its copy taken when a gesture starts, so each move is applied to that fixed starting point.
     */
    private Matrix drawMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private int mode = 0;
    private PointF start = new PointF();
    /**
     * Pivot for pinch scaling, set when the second finger lands.
     */
    private PointF midPoint = new PointF();
    private float oldDist = 1f, oldAngle = 0f, newAngle = 0f;
    /**
     * Finger coordinates saved on pointer down; a non-null value is what allows rotation in the
     * move handler, and it is cleared when any finger lifts.
     */
    private float[] matrixValues = null;
    private String stoneShareLink = "", stoneImageUrl = "", videoUrl = "", certificateUrl = "", inclusionUrl = "", detailUrl = "", certificateLab = "";
    private String defaultVideoUrl = "", imageUrl = "", activeVideoUrl = "",video360Url="",certUrl="";
    private String shareBaseUrl = "https://gems.example/share/phygital/";
    /**
     * Becomes true whenever the reply contains an isPhygitalActive value, whatever that value is.
     */
    private boolean isWishlistLoaded = false;
    /**
     * Always two decimals and no grouping separator, so 1234.5 formats as "1234.50" and 3 as
     * "3.00".
     *
     * Always formats with exactly two decimals, so 1.5 becomes "1.50" and 6.456 becomes "6.46". It
     * is used for carat, angles, heights, measurements and gRap, not only for prices.
     *
     * Always formats with exactly two decimals, so 17 becomes "17.00" and 3.456 becomes "3.46".
     *
     * Two decimals with no grouping, so 1234.5 is shown as 1234.50.
     *
     * Formats prices and measurements with two decimal places. For example, 12.5 becomes
     * "12.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Set from the constructor's bid_allowed argument; the no-argument constructor leaves it
     * false.
     *
     * Chooses which detail call runs after loadStoneDetails: true calls fetchStoneDetails, false
     * (the default) calls populateStoneDetails.
     *
     * Set from the constructor's bid_allowed argument; the no-argument constructor leaves it
     * false.
     */
    private boolean isHoldAllowed = false;
    /**
     * confirmRemoveWishlist reads the wishlist id from the first entry, and sendDiscountUpdate
     * turns each entry into one request object.
     *
     * Stones that the dialogs and the bid calculation act on. Its size picks the payload shape in
     * showWishListDialog: exactly one stone gets discount-target and price fields, any other count
     * gets only per-stone notification flags.
     *
     * Recreated at the start of every load. After a successful parse it holds exactly one
     * Discount, the record for the shown stone.
     *
     * Starts as an empty list. populateStoneDetails reads discounts.get(0), so at least one entry
     * must be present before it runs, and the offerSend action passes this same list to
     * OfferDiscountFragment2.
     *
     * The wishlist and both bid buttons read index 0, so those clicks need at least one entry
     * here.
     *
     * Starts as an empty list. populateStoneDetails reads discounts.get(0), so at least one entry
     * must be present before it runs, and the offerSend action passes this same list to
     * OfferDiscountFragment2.
     */
    private List<Discount> discounts = new ArrayList<>();
    /**
     * When non-empty, this code is formatted into the details URL in place of the stone id.
     *
     * Stays "" unless the "searchValue" argument is present and non-null, so later code never sees
     * null here from the arguments.
     */
    private String discountCode = "";
    private ArrayList<InclusionPloting> plottingList = new ArrayList<>();
    /**
     * Filled by loadInclusionCircles and handed to drawInclusionCircles; it is cleared before
     * every load so circles from an earlier shape are not drawn again.
     */
    private ArrayList<InclusionCircleValue> circleValueList = new ArrayList<>();
    /**
     * Maps short inclusion codes to the labels shown to the user; filled in onViewCreated.
     */
    private ArrayList<DisplayName> displayNameList = new ArrayList<>();
    /**
     * The four inclusion filter categories, each created with false; filled in onViewCreated.
     */
    private ArrayList<InclusionCategory> categoryList = new ArrayList<>();
    /**
     * Indexed by the adapter position given to onItemClick.
     */
    private ArrayList<InclusionPloting> inclusionList = new ArrayList<>();
    /**
     * Starts at the same text as durationOptions[0].
     *
     * Holds the current wheel choice in "<count> <unit>" form. showHoldDialog resets it to "30
     * minutes" each time it opens, and the submit handler splits it on the space.
     */
    private String bidDuration = "30 minutes";
    /**
     * Checked at the end of onViewCreated; any entry present by then hides the action icons and
     * the media panel and shows the previous/next arrows instead.
     *
     * Entries are handed to switchStone by the previous and next buttons, in list order.
     */
    private ArrayList<String> errorMessages = new ArrayList<>();
    /**
     * The previous and next guards keep this between 0 and errorMessages.size() - 1.
     */
    private int currentIndex = 0;
    /**
     * hasVideo and hasVideoUrl both follow the presence of videoUrl in the reply, and has360
     * follows alternateMp4Url. All three are rewritten on every parsed reply.
     */
    private boolean hasVideo = true, has360 = false,hasVideoUrl = false;
    /**
     * Not read by the download receiver; the ids it tracks are kept in downLoadIds.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    private int doneCount = 0;
    /**
     * retryCount is the hold limit and doneCount the number already used; showHoldDialog takes
     * their difference as the remaining allowance and compares it with cartStoneIds.size().
     *
     * Both counters are reset to 0 before every short-hold check.
     */
    private int retryCount = 0;
    /**
     * Chooses the path in showWishListDialog: when true no dialog is shown and the stones go
     * straight to sendDiscountUpdate.
     *
     * Only overwritten when the reply has isEbid. Otherwise the value from an earlier load still
     * decides the bid/cart icon swap.
     */
    boolean isEbid=false;
    private boolean inWishlist;
    /**
     * Holds the reply's isSold flag, and false when the key is absent or null.
     */
    private boolean isSold = false;
    double basePrice, discountRate;
    /**
     * Copied from the reply's totalPrice and shown in discountTagLabel. It keeps its earlier value
     * when the key is missing.
     */
    private double totalPrice;
    /**
     * These are boxed Double values, so each starts as null rather than 0; unboxing one that was
     * never assigned throws NullPointerException.
     */
    Double avgPrice, rapPrice, offerPrice, currentPrice, depth, maxPrice, crownAngle, length, girdle, finalPrice,
            crownHeight, height, width;
    /**
     * Unlike the other parsed fields, this gets no default: when "isflourColor" is absent or null
     * it keeps its earlier value, which starts as null.
     */
    Boolean flourColor;
    private String pendingMediaUrl = "";
    /**
     * Runs for each download broadcast it is registered for, but posts a notification only when
     * the finished download was one of downLoadIds and no queued id remains.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            long finishedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            // Notify only once every queued download has finished
            if (downLoadIds.remove(Long.valueOf(finishedId)) && downLoadIds.isEmpty()) {
                // PendingIntent.FLAG_IMMUTABLE exists only from API 23 (M). Below that the content
                // intent is null, so tapping the notification just clears it through
                // setAutoCancel.
                PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE) : null;
                // The notification id is fixed at 455, so a later completion replaces the earlier
                // notification instead of adding a second one.
                String channelId = "download_complete";
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_notification2).setContentTitle("Gem Vault")
                        .setContentText("Download completed").setAutoCancel(true).setContentIntent(pendingIntent);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
                }
                notificationManager.notify(455, notificationBuilder.build());
            }
        }
    };
    /**
     * Appended to the cart or wishlist delete URL in removeStoneFromList.
     */
    private String cachedStoneId;
    /**
     * The id that was requested. Parsing declares a local of the same name for the reply's id, so
     * this field keeps the argument.
     */
    private String stoneId;
    /**
     * Holds the reply's serialNo.
     *
     * Passed to both loadStoneDetails and fetchStoneDetails; nothing in onViewCreated assigns it.
     */
    private String accountId;
    /**
     * Selects which media view populateStoneDetails opens. When null, no media method is called
     * and only the text and icon states change.
     */
    private LinkType linkType;
    /**
     * Keyed by field name. A missing key yields null, which TextView.setText shows as empty text.
     *
     * Used with put on every load, so it must be created before loadStoneDetails runs.
     */
    private HashMap<String, String> stoneDetails;
    private SearchSource searchSource;

    /**
     * The framework recreates fragments through this no-argument constructor. A recreated instance
     * has null stone ids, link type, attributes and search source, and isHoldAllowed is false.
     */
    public StoneDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments are kept only in fields, not in a Bundle, so they survive only as long as this
     * instance does; the lint suppression silences the warning about non-default constructors.
     */
    @SuppressLint("ValidFragment")
    public StoneDetailFragment(String cached_stone_id, String stone_id, String account_id, LinkType link_type, HashMap<String, String> stoneattributes, boolean bid_allowed, SearchSource search_source) {
        this.cachedStoneId = cached_stone_id;
        this.stoneId = stone_id;
        this.accountId = account_id;
        this.linkType = link_type;
        this.stoneDetails = stoneattributes;
        this.values = stoneattributes;
        // The bid_allowed flag is stored under the hold flag and controls nothing else in this
        // constructor.
        this.isHoldAllowed = bid_allowed;
        this.searchSource = search_source;
        this.actionType = search_source;
    }
    /**
     * Posts an offer or discount enquiry to saveOfferDiscountRequestUrl and shows the server's
     * message as a long toast for any status. A response that is not valid JSON, or that lacks
     * status or message, shows "Json Error" followed by the exception text.
     */
    private void sendEnquiry(JSONObject   json) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveOfferDiscountRequestUrl, json, true, new ResponseCallback() {

            @Override
            public void onError(String error) {
                // Transport or server errors from JsonApi are passed straight to a toast; nothing
                // is retried.
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int status = jo.getInt("status");
                    String message = jo.getString("message");
                    Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                    if(status==200){
                         toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                    }
                    toast.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        });
    }
    /**
     * Posts the cart body built by confirmAddToCart to saveCartUrl. The server message is shown
     * whether or not status is 200. Any exception while parsing, not only JSONException, ends in
     * the "Json Error" toast.
     */
    private  void submitCart(JSONObject cartBody){
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveCartUrl, cartBody, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int status = jo.getInt("status");
                    String message = jo.getString("message");
                    if (status == 200) {
                        ToastUtils.showToast(context, message);

                    } else {
                        ToastUtils.showToast(context, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "Json Error" + e.getMessage());
                }
            }
        });
    }
    /**
     * Posts a short-hold request to saveViewRequestUrl and, as in sendEnquiry, shows the server's
     * message as a long toast whatever the status.
     */
    private void submitAlvoRio(JSONObject json) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveViewRequestUrl, json, true, new ResponseCallback() {

            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int status = jo.getInt("status");
                    String message = jo.getString("message");
                    Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                    if(status==200){
                        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                    }
                    toast.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        });
    }
    /**
     * Adds the stone to the wishlist. Only on status 200 does it fill the heart icon, post
     * jsonEnqury through sendEnquiry when callOfferForSave is true, and then call
     * fetchStoneDetails. With any other status only the message toast appears, and no enquiry is
     * sent.
     */
    private void addToWishlist(JSONObject json,JSONObject jsonEnqury, boolean callOfferForSave) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveWishlistUrl, json, true, new ResponseCallback() {


            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int status = jo.getInt("status");
                    String message = jo.getString("message");
                    if (status == 200) {
                        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                        toast.show();
                        wishlistIcon.setImageResource(R.drawable.ic_heart_fill);
                        // The enquiry is sent only after the wishlist save succeeds, so a failed
                        // save never produces an offer request.
                        if (callOfferForSave) {
                            sendEnquiry(jsonEnqury);
                        }
                        fetchStoneDetails(stoneId, userId);
                     } else {
                        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                        toast.show();
                      }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
      }
    /**
     * Builds one request object per discount, carrying pktMasterId, the displayed discount and
     * both notification flags set to false, under a body that holds userId. It then hands the body
     * to showConfirmDialog with an empty enquiry and false. For two discounts, listOfJsonObject
     * holds two objects. A JSONException is only logged, and no dialog opens.
     */
    private void sendDiscountUpdate(List<Discount> discounts) {
        JSONObject json = new JSONObject();
        try {
             json.put("userId", userId);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < discounts.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pktMasterId", discounts.get(i).getPktMasterId());
                jsonObject.put("dispDisc", discounts.get(i).getDiscount());
                jsonObject.put("isAvailableNoti", false);
                jsonObject.put("isPriceRevNoti", false);
                jsonArray.put(jsonObject);
            }
            // With an empty discount list, the listOfJsonObject key is left out entirely, but the
            // dialog is still shown with a body that holds only userId.
            if (jsonArray.length() > 0) {
                json.put("listOfJsonObject", jsonArray);
            } showConfirmDialog(json, new JSONObject(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    } private void showNoDataDialog( ) {
        ActionDialog dialog = new ActionDialog(getActivity());
        dialog.setMessageText(getResources().getString(R.string.nodata));
        dialog.setCancelable(false);
        dialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onItemSelected(ActionDialog dialog, ActionDialog.ActionItem item, int position) {

            }

            @Override
            public void onCancelled(ActionDialog dialog) {
                dialog.dismiss();
                ((MainActivity) context).openFragment(new NotFoundFragment(), NotFoundFragment.class.getName(), false);
            }
        });
        dialog.show();
    }
    /**
     * Asks before a short hold. Confirming with a null object closes the dialog without posting
     * anything.
     */
    private void confirmAlvoRio(JSONObject   alvoRioBody) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.alvoRio)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (alvoRioBody != null) {
                    submitAlvoRio(alvoRioBody);
                }
             }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // getButton returns the button only after show() has created the dialog, so the typefaces
        // are set after showing; the other dialogs below follow the same order.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
      }
    /**
     * Confirming hands the given body unchanged to sendDeleteRequest; cancelling only closes the
     * dialog.
     */
    private void confirmDeleteStone(JSONObject json) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmDeleteTitle)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantDeleteStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendDeleteRequest(json);

            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));

    }

    /**
     * Uses the same message as confirmDeleteStone but a different title. Confirming calls
     * removeStoneFromList, and no request body is involved.
     */
    private void confirmClearStone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.delConfirmation)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantDeleteStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                removeStoneFromList();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Asks before removing the stone from the wishlist. Confirming sends a PUT with an empty JSON
     * body to deleteWishlistUrl followed by the wishlist id. On status 200 it outlines the heart
     * icon and calls fetchStoneDetails.
     */
    private void confirmRemoveWishlist() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.delConfirmation)));
        builder.setMessage(UiUtils.createFontSpan(context, "Do you want to Remove from wishlist stone  ?"));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The wishlist id comes from discounts.get(0), so the list must hold at least one
                // entry when the user confirms, or an IndexOutOfBoundsException is thrown.
                String url = ApiUrls.deleteWishlistUrl + discounts.get(0).getWhislistid();
                if (url != null) {
                    JsonApi.putJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {


                        @Override
                        public void onError(String error) {
                            ToastUtils.showToast(context, error);
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {

                                JSONObject jo = new JSONObject(response);
                                int status = jo.getInt("status");
                                String message = jo.getString("message");
                                if (status == 200) {
                                    ToastUtils.showToast(context, message);
                                    // The dialog captured from onClick is cancelled only after a
                                    // 200 response; any other status leaves the message toast as
                                    // the only feedback.
                                    dialog.cancel();
                                    wishlistIcon.setImageResource(R.drawable.ic_dashboard_wishlist);
                                    fetchStoneDetails(stoneId, userId);
                                } else {
                                    ToastUtils.showToast(context, message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToast(context, "Json Error" + e.getMessage());
                            }
                        }
                    });
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Asks before a media request. When isDownload is true it calls sendDownloadRequest with the
     * given url; otherwise it calls sendLinkRequest, and url is not used.
     */
    private void confirmMediaRequest(boolean isDownload, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, "Confirm Request"));
        builder.setMessage(UiUtils.createFontSpan(context, "Are you sure you want to send request for media?"));
        builder.setCancelable(false);
        builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (isDownload) {
                    sendDownloadRequest(url);
                } else {
                    sendLinkRequest();
                }
             }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Asks before adding to the cart, then builds a body with userId and one object per id in
     * cartStoneIds. For example, ids "A1" and "B2" give listOfJsonObject
     * [{pktMasterId:"A1"},{pktMasterId:"B2"}]. If the list is empty, confirming posts nothing.
     */
    private void confirmAddToCart() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmAddCart)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantAddStoneCart)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (cartStoneIds.size() > 0) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("userId", userId);
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < cartStoneIds.size(); i++) {
                            JSONObject j = new JSONObject();
                            j.put("pktMasterId", cartStoneIds.get(i));
                            jsonArray.put(j);
                        }
                        if (jsonArray.length() > 0) {
                            json.put("listOfJsonObject", jsonArray);
                        }
                        submitCart(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    private ProgressBar progressBar;
    private WebView webView;
    private ImageView baseImage;
    private ImageView backupIcon;
    private ImageView backImage;
    private ImageView backIcon2;
    private ImageView cartImage;
    private TextView cutLabel2;
    private TextView clarityLabelText;
    private TextView certDateLabel;
    private TextView infoLabel;
    /**
     * Holds the reply's "disc" value. It is written to amountView with two decimals after a
     * non-Ebid load, and it keeps its earlier value when the reply has no "disc".
     *
     * Handed unchanged to PhygitalDialog as the per-price value when linkType is phygital.
     *
     * Sent as the rate to PhygitalDialog when the physical button is pressed.
     */
    Double basePrice2;
    Double basePrice3;
    /**
     * Boxed Double, so unlike basePrice it can hold null.
     */
    Double caratPrice;
    Double totalAmount;
    Double discountValue;
    String selectedValue;

    /**
     * Selects which delete URL removeStoneFromList uses; null, or any value other than cart and
     * wishList, means no request is sent.
     *
     * Decides the last step after parsing: an Ebid source calls loadTerms, and any other source
     * writes the three price labels.
     */
    private SearchSource actionType;

    /**
     * Collects notification choices for the stones in discounts and turns them into two JSON
     * payloads for showConfirmDialog. The dialog's views are captured by the listeners below, so
     * all working state lives in the dialog and in discounts.
     */
    private void showWishListDialog() {


        if (!isEbid) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            // Not cancelable, so only the close icon, the cancel text or the wishlist button
            // dismisses it.
            dialog.setContentView(R.layout.wishlist_alert_layout);

            ImageView imgClose = dialog.findViewById(R.id.imgClose);
            TextView txtWishList = dialog.findViewById(R.id.txtWishList);
            TextView txtCancel = dialog.findViewById(R.id.txtCancel);
            CheckBox chkDisc = dialog.findViewById(R.id.chkDisc);
            CheckBox chkPriceRevised = dialog.findViewById(R.id.chkPriceRevised);
            CheckBox chkAvailable = dialog.findViewById(R.id.chkAvailable);
            LinearLayout discLayout = dialog.findViewById(R.id.discLayout);
            TextView stoneId = dialog.findViewById(R.id.offer_stone_id);
            TextView offerDiscount = dialog.findViewById(R.id.offer_discount);
            TextView cts = dialog.findViewById(R.id.txtCTS);
            EditText latestDiscount = dialog.findViewById(R.id.add_disc);
            EditText latestCts = dialog.findViewById(R.id.edtAddCts);

            latestDiscount.setFilters(new InputFilter[]{new DecimalInputFilter(2, 2, latestDiscount)});
            latestCts.setFilters(new InputFilter[]{new DecimalInputFilter(8, 2, latestCts)});

            chkDisc.setTypeface(UiUtils.loadDefaultFont(context));
            chkPriceRevised.setTypeface(UiUtils.loadDefaultFont(context));
            chkAvailable.setTypeface(UiUtils.loadDefaultFont(context));

            // The availability notification only applies when at least one stone is on hold
            boolean noneOnHold = true;
            ArrayList<PlaceOffer> placeOfferArrayList = new ArrayList<>();
            // Stops at the first stone on hold; with an empty discounts list the flag stays true
            // and the availability box is disabled.
            for (int i = 0; i < discounts.size(); i++) {
                if (discounts.get(i).isHold()) {
                    noneOnHold = false;
                    break;
                }
            }

            if (noneOnHold) {
                chkAvailable.setEnabled(false);
                chkAvailable.setChecked(false);
                chkAvailable.setClickable(false);
            }

            chkAvailable.setTextColor(context.getResources().getColor(R.color.text_black));

            // The discount-target box and its stone id, discount and per-carat text only apply to
            // one stone, so any other count, zero included, hides the box.
            if (discounts.size() == 1) {
                chkDisc.setVisibility(View.VISIBLE);
                stoneId.setText(discounts.get(0).getSerialNo());
                offerDiscount.setText(discounts.get(0).getDiscount());
                cts.setText(discounts.get(0).getPerCaratPrice());
            } else {
                chkDisc.setVisibility(View.GONE);
            }

            // While a discount target is requested the wishlist button is disabled and the input
            // row shown; both watchers below pass txtWishList to their helpers as the user types.
            chkDisc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        txtWishList.setEnabled(false);
                        txtWishList.setClickable(false);
                        discLayout.setVisibility(View.VISIBLE);
                    } else {
                        txtWishList.setEnabled(true);
                        txtWishList.setClickable(true);
                        discLayout.setVisibility(View.GONE);
                    }
                }
            });

            // Discount and per-carat price are mutually exclusive: typing a discount locks the
            // per-carat field, and clearing it unlocks both fields and wipes both hints.
            latestDiscount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString().equals("")) {
                        latestCts.setEnabled(true);
                        latestCts.setClickable(true);
                        latestDiscount.setEnabled(true);
                        latestDiscount.setClickable(true);
                        latestDiscount.setHint("");
                        latestCts.setHint("");
                        placeOfferArrayList.clear();
                        // Both watchers reset the local offer list to one entry for the first
                        // stone. discounts.get(0) needs a non-empty list, which holds when the row
                        // is reached through chkDisc, since that box is shown only for a single
                        // stone.
                        placeOfferArrayList.add(0, new PlaceOffer(-999.0, -999.0, discounts.get(0).getSerialNo()));
                        placeOfferArrayList.get(0).setDiscount(false);
                    } else {
                        latestCts.setEnabled(false);
                        latestCts.setClickable(false);
                        latestDiscount.setEnabled(true);
                        latestDiscount.setClickable(true);
                    }
                    // Runs after every change, the clearing branch included, so hint and button
                    // state follow each keystroke.
                    updateDiscountHint(discounts, 0, latestCts, latestDiscount, txtWishList);
                }
            });

            // Mirror of the discount watcher: typing a per-carat price locks the discount field;
            // this side calls validateDiscount instead of updateDiscountHint.
            latestCts.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString().equals("")) {
                        latestCts.setEnabled(true);
                        latestCts.setClickable(true);
                        latestDiscount.setEnabled(true);
                        latestDiscount.setClickable(true);
                        latestDiscount.setHint("");
                        latestCts.setHint("");
                        placeOfferArrayList.clear();
                        placeOfferArrayList.add(0, new PlaceOffer(-999.0, -999.0, discounts.get(0).getSerialNo()));
                        placeOfferArrayList.get(0).setCarat(false);
                    } else {
                        latestCts.setEnabled(true);
                        latestCts.setClickable(true);
                        latestDiscount.setEnabled(false);
                        latestDiscount.setClickable(false);
                    }

                    validateDiscount(discounts, 0, latestCts, latestDiscount, txtWishList);
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Builds discountNoti with notification flags per stone and priceNoti with the user's
            // own figures, hands both to the confirmation dialog and closes this one.
            txtWishList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    double tempDiscount = 0;
                    boolean isDiscountEntered = false;

                    // Typed values are read only for a single stone; otherwise tempDiscount stays
                    // 0 and isDiscountEntered stays false.
                    if (discounts.size() == 1) {
                        if (!TextUtils.isEmpty(latestCts.getText().toString().trim())) {
                            double tempCaratPrice = Double.parseDouble(latestCts.getText().toString().trim());
                        }
                        if (!TextUtils.isEmpty(latestDiscount.getText().toString().trim())) {
                            tempDiscount = Double.parseDouble(latestDiscount.getText().toString().trim());
                            isDiscountEntered = true;
                        }
                    }

                    JSONObject discountNoti = new JSONObject();
                    JSONObject priceNoti = new JSONObject();
                    try {
                        discountNoti.put("userId", userId);
                        priceNoti.put("userId", userId);
                        priceNoti.put("flag2", true);
                        JSONArray discountNotiArray = new JSONArray();
                        JSONArray priceNotiArray = new JSONArray();
                        if (discounts.size() == 1) {
                            JSONObject stoneNoti = new JSONObject();
                            stoneNoti.put("pktMasterId", discounts.get(0).getPktMasterId());
                            // Availability alerts follow the checkbox only for a stone on hold; a
                            // stone not on hold always sends false, in line with the box being
                            // disabled when none is on hold.
                            if (discounts.get(0).isHold()) {
                                stoneNoti.put("isAvailableNoti", chkAvailable.isChecked());
                            } else {
                                stoneNoti.put("isAvailableNoti", false);
                            }
                            stoneNoti.put("isPriceRevNoti", chkPriceRevised.isChecked());
                            stoneNoti.put("dispDisc", discounts.get(0).getDiscount());

                            // A typed discount is sent as a number, for example "12.5" becomes
                            // 12.5; with the field empty the hint text is sent as a string
                            // instead.
                            if (chkDisc.isChecked()) {
                                if (isDiscountEntered) {
                                    stoneNoti.put("discountChangeNoti", tempDiscount);
                                } else {
                                    stoneNoti.put("discountChangeNoti", latestDiscount.getHint().toString().trim());
                                }
                            }
                            discountNotiArray.put(stoneNoti);

                            JSONObject priceObj = new JSONObject();
                            priceObj.put("pktMasterId", discounts.get(0).getPktMasterId());
                            // Raw trimmed strings, so an empty field is sent as an empty string.
                            priceObj.put("userDiscount", latestDiscount.getText().toString().trim());
                            priceObj.put("userPerCaratePrice", latestCts.getText().toString().trim());
                            priceNotiArray.put(priceObj);

                        } else {
                            // With several stones only flags are sent, so priceNotiArray stays
                            // empty and priceNoti gets no listOfJsonObject.
                            for (int i = 0; i < discounts.size(); i++) {
                                JSONObject stoneNoti = new JSONObject();
                                stoneNoti.put("pktMasterId", discounts.get(i).getPktMasterId());
                                stoneNoti.put("dispDisc", discounts.get(i).getDiscount());

                                if (discounts.get(i).isHold()) {
                                    stoneNoti.put("isAvailableNoti", chkAvailable.isChecked());
                                } else {
                                    stoneNoti.put("isAvailableNoti", false);
                                }
                                stoneNoti.put("isPriceRevNoti", chkPriceRevised.isChecked());
                                discountNotiArray.put(stoneNoti);
                            }
                        }
                        // listOfJsonObject is added only when there are entries; with an empty
                        // discounts list discountNoti holds just userId.
                        if (discountNotiArray.length() > 0)
                            discountNoti.put("listOfJsonObject", discountNotiArray);
                        if (priceNotiArray.length() > 0)
                            priceNoti.put("listOfJsonObject", priceNotiArray);

                        // True only for one stone with the discount target checked.
                        boolean sendDiscount = discounts.size() == 1 && chkDisc.isChecked();
                        showConfirmDialog(discountNoti, priceNoti, sendDiscount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismissed even when a JSONException skips the confirmation, so the user has
                    // to reopen the dialog to try again.
                    dialog.dismiss();
                }
            });
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            // Sizing the window after show() makes it fill the screen width while wrapping its
            // content height.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // In ebid mode the whole discounts list goes to sendDiscountUpdate with no dialog.
            sendDiscountUpdate(discounts);
        }
    }

    /**
     * Paints the inclusion circles onto a new bitmap shown in backupIcon, centred in its parent.
     * It reads baseImage's laid-out size, so it must run after layout: Bitmap.createBitmap throws
     * on a zero width.
     */
    private void drawInclusionCircles(ArrayList<InclusionCircleValue> circleValueArrayList) {

        int width = baseImage.getWidth();
        int height = baseImage.getHeight();

        // COMPLEX_UNIT_PX returns the value unchanged, so gridWidth is baseImage's width in pixels
        // and px is 500; both overlay sides take that width, which makes the overlay square.
        int gridWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, width, getResources().getDisplayMetrics()));
        int gridHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, width, getResources().getDisplayMetrics()));
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 500, getResources().getDisplayMetrics()));
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(gridWidth, gridHeight);
        // -1 is RelativeLayout.TRUE, so the rule centres backupIcon in its parent.
        parms.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        backupIcon.setLayoutParams(parms);

        Bitmap bitmap = Bitmap.createBitmap(gridWidth, gridHeight, Bitmap.Config.ARGB_8888);
        // Passing true to copy gives a mutable bitmap, which a Canvas needs to draw into.
        Bitmap immutableBitmap = bitmap.copy(bitmap.getConfig(), true);

        Canvas canvas = new Canvas(immutableBitmap);
        InclusionCircleValue circleValue;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        for (int i = 0; i < circleValueArrayList.size(); i++) {
            circleValue = circleValueArrayList.get(i);

            // A lineStyle of D, in either case, sets a dash of 5 px on and 5 px off with phase 2.
            if (circleValue.getLineStyle().toUpperCase().equalsIgnoreCase("D")) {
                paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 2));
            } else {
                paint.setPathEffect(null);
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setAntiAlias(true);

            backupIcon.setImageBitmap(immutableBitmap);

            // Worked example: with baseImage 1000 px wide and xVal 250, the centre x is 250 * 1000
            // / 500 = 500 px. Integer division drops fractions before drawCircle, and the radius
            // is getWidth() unscaled.
            int xVal = circleValue.getxVal();
            int yVal = circleValue.getyVal();

            // Circle coordinates come on a 500 px grid and are scaled to the image size
            canvas.drawCircle(((xVal * gridWidth) / px), ((yVal * gridWidth) / px), circleValue.getWidth(), paint);
        }
        // invalidate makes backupIcon redraw the bitmap the canvas just changed.
        backupIcon.invalidate();
        backupIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the given view-request selection for deletion. On status 200 it shows the server
     * message, calls getParentFragmentManager().popBackStack() when the screen is still shown and getParentFragmentManager().getBackStackEntryCount() is above 1 and sends a deleteViewRequest broadcast
     * through LocalBroadcast; any other status only shows the message.
     */
    private void sendDeleteRequest(JSONObject jsonObject) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.deleteMultipleUserViewRequestUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onFailure(String message) {
                ToastUtils.showToast(context, message);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        if (isAdded() && !isStateSaved() && getParentFragmentManager().getBackStackEntryCount() > 1)
                            getParentFragmentManager().popBackStack();

                        Intent intent = new Intent("deleteViewRequest");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response shows its parse error in a toast.
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Deletes cachedStoneId from the cart or the wishlist, chosen by actionType; the stone id
     * travels in the URL and the PUT body is an empty object.
     */
    private void removeStoneFromList() {
        String apiUrl = null;
        if (actionType != null) {
            if (actionType.equals(SearchSource.valueOf("cart")))
                apiUrl = ApiUrls.deleteCartUrl + cachedStoneId;
            else if (actionType.equals(SearchSource.valueOf("wishList")))
                apiUrl = ApiUrls.deleteWishlistUrl + cachedStoneId;
        }
        // No request is made when actionType is null or matches neither list.
        if (apiUrl != null) {

            JSONObject emptyBody = new JSONObject();

            JsonApi.putJson(getActivity(), apiUrl, emptyBody, true, new ResponseCallback() {
                @Override
                public void onFailure(String message) {
                    ToastUtils.showToast(context, message);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status == 200) {
                            ToastUtils.showToast(context, message);
                            // On success the same getParentFragmentManager().getBackStackEntryCount() and getParentFragmentManager().popBackStack() step as in
                            // sendDeleteRequest runs, but no broadcast is sent here.
                            if (getParentFragmentManager().getBackStackEntryCount() > 1)
                                getParentFragmentManager().popBackStack();
                        } else {
                            ToastUtils.showToast(context, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(context, "Json Error" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Asks the user to confirm before addToWishlist receives both payloads and the sendDiscount
     * flag; cancel only closes this dialog.
     */
    private void showConfirmDialog(final JSONObject discountNoti, final JSONObject priceNoti, final boolean sendDiscount) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmWishListTitle)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantAddStoneWishList)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // JSONObject.length() counts top-level keys, and showWishListDialog always puts
                // userId first, so this passes for any payload that method builds.
                if (discountNoti != null && discountNoti.length() > 0) {
                    addToWishlist(discountNoti, priceNoti, sendDiscount);
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Fetches the same-day, next-day and upcoming values and opens TimeSelectionDialog with them,
     * the given viewRequest and searchText. A failed request shows nothing and opens no sheet.
     */
    private void showViewRequestSheet(JSONObject viewRequest) {

        JSONObject params = new JSONObject();
        JsonApi.getJson(getActivity(), ApiUrls.getSameDayNextDayUrl, params, true, new ResponseCallback() {
            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");

                        // Missing or null fields become empty strings, so the sheet always gets
                        // non-null text.
                        String sameDay = (!dataJson.has("sameDay") || (dataJson.isNull("sameDay"))) ? "" : dataJson.getString("sameDay");
                        String nextDay = (!dataJson.has("nextDay") || (dataJson.isNull("nextDay"))) ? "" : dataJson.getString("nextDay");
                        String upcoming = (!dataJson.has("upcoming") || (dataJson.isNull("upcoming"))) ? "" : dataJson.getString("upcoming");
                        // searchText keeps its previous value when viewReq is absent or null.
                        if (dataJson.has("viewReq") && !dataJson.isNull("viewReq"))
                            searchText = dataJson.getString("viewReq");

                        TimeSelectionDialog timeSelectionDialog = new TimeSelectionDialog(sameDay, nextDay, upcoming, viewRequest, searchText, "Ebid1");
                        // The cast to AppCompatActivity throws ClassCastException if context is any other kind
                        // of Context.
                        timeSelectionDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), timeSelectionDialog.getTag());
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Shows the plain stone image for the given shape, fetches its inclusion circles and draws
     * them. The views switch before the request returns, so the image stays visible even if the
     * fetch fails.
     */
    private void loadInclusionCircles(String shape) {
        baseImage.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        circleValueList.clear();
        // Uri.encode escapes the shape so characters such as spaces or slashes stay inside one
        // path segment.
        String getUrl = ApiUrls.getInclusionShapeByIdUrl + Uri.encode(shape);

        JsonApi.getJson(getActivity(), getUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onFailure(String message) {
                ToastUtils.showToast(context, message);
            }

            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (status == 200) {
                        // A missing or null data field ends quietly with nothing drawn.
                        if (jsonObject.has("data") && !(jsonObject.isNull("data"))) {

                            JSONArray dataArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < dataArray.length(); i++) {
                                InclusionCircleValue circleValue = new InclusionCircleValue();
                                JSONObject circleJson = dataArray.getJSONObject(i);

                                // Each field is set only when present and non-null; getInt throws
                                // JSONException for a non-numeric value, which stops the loop,
                                // skips drawing and shows the error toast.
                                if (circleJson.has("id") && !circleJson.isNull("id"))
                                    circleValue.setId(circleJson.getString("id"));

                                if (circleJson.has("lineStyle") && !circleJson.isNull("lineStyle"))
                                    circleValue.setLineStyle(circleJson.getString("lineStyle"));

                                if (circleJson.has("xVal") && !circleJson.isNull("xVal"))
                                    circleValue.setxVal(circleJson.getInt("xVal"));

                                if (circleJson.has("yVal") && !circleJson.isNull("yVal"))
                                    circleValue.setyVal(circleJson.getInt("yVal"));

                                if (circleJson.has("height") && !circleJson.isNull("height"))
                                    circleValue.setHeight(circleJson.getInt("height"));

                                if (circleJson.has("width") && !circleJson.isNull("width"))
                                    circleValue.setWidth(circleJson.getInt("width"));

                                circleValueList.add(circleValue);
                            }
                            // Drawing is skipped for an empty result, and nothing here clears
                            // backupIcon, so an earlier overlay stays as it was.
                            if (circleValueList.size() > 0)
                                drawInclusionCircles(circleValueList);
                        }
                    } else {
                        ToastUtils.showToast(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "Json Err : " + e.getMessage());
                }
            }
        });
    }

    // Applies the view-request allowance and the signed sale value of the bid terms
    // (the stone's own terms if it has a bid, else the default ones) to the minimum bid.
    private double calculateBidPrice(int position, double minimumBid) {
        // percent is the view-request allowance: 0 when the stone already has a view request,
        // otherwise 0.5 percent taken off.
        double percent = discounts.get(position).isHasViewRequest() ? 0 : 0.5;
        discounts.get(position).getgRap();
        // minimumBid is a discount percentage, so bidDis is the share of gRap kept: a minimum bid
        // of 10 leaves 90.
        double bidDis = 100 - minimumBid;
        double discountedGrap;
        String bidTerms;
        String bidTermsDay;
        // A stone with a non-empty bidId uses its own terms; otherwise the shared terms in
        // BidListFragment apply. Both branches compute discountedGrap the same way and differ only
        // in which terms reach the return line.
        if (discounts.get(position).getBidId() != null && !discounts.get(position).getBidId().isEmpty()) {
            BidListFragment.getSignedSaleValue(discounts.get(position).getBidTerms(), discounts.get(position).getBidTermsDay());
            discountedGrap = discounts.get(position).getgRap() * (bidDis / 100) * ((100 - percent) / 100);
            bidTerms = discounts.get(position).getBidTerms();
            bidTermsDay = discounts.get(position).getBidTermsDay();
        } else {
            BidListFragment.getSignedSaleValue(BidListFragment.bidTerms, BidListFragment.bidTermsDays);
            discountedGrap = discounts.get(position).getgRap() * (bidDis / 100) * ((100 - percent) / 100);
            bidTerms = BidListFragment.bidTerms;
            bidTermsDay = BidListFragment.bidTermsDays;
        }
        // gRap cancels out: with minimumBid 10, percent 0.5 and a signed sale value of 2, the
        // result is 100 - 0.90 * 0.995 * 0.98 * 100 = 12.241. A gRap of 0 gives 0/0 and returns
        // NaN.
        return 100 - discountedGrap * ((100 - BidListFragment.getSignedSaleValue(bidTerms, bidTermsDay)) / 100) / discounts.get(position).getgRap() * 100;
    }

    /**
     * Filled directly from codes in mapOfOtherDetails. shapeText shows "-" when its code is
     * missing or null, and the other seven show "NON".
     */
    private TextView conditionText, clarityGradeLabel, cutTypeText, cutQualityText, heightText, extraFacetText;
    /**
     * Holds perCaratePrice from the reply and is written to bidText with two decimals. When the
     * reply lacks that key, the previous stone's value, or 0.0, stays.
     */
    double lastPrice;
    private LinearLayout bottomUpLayout, colorCalLayout, clarityLayout, colorValueLayoutB;
    private ImageView closeIcon, certIcon;
    /**
     * Receives the stone's id from the reply, not a separate URL field.
     *
     * Only tested for null in populateStoneDetails: a non-null value lets the phygital branch run,
     * and the string itself is not read there.
     */
    private String phygitalUrl;

    private TextView amountView, discountTagLabel, clarityLabel, cutLabel, grapPriceText;
    /**
     * Maps a field name to its display string. Each parsed field writes exactly one entry, with a
     * placeholder when the field is missing, so a full parse always produces the same key set.
     */
    private HashMap<String, String> values;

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
        JsonApi.getJson(getActivity(), apiUrl, body, true, new ResponseCallback() {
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
                                JSONObject stoneIdJson = new JSONObject();
                                stoneIdJson.put("pktMasterId", cartStoneIds.get(i));
                                listArray.put(stoneIdJson);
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

            // A network error is shown as a toast; the counts stay unchanged and no dialog opens.
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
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
        Discount discount = new Discount();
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
            JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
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
                                JSONObject stoneJson = jsonObj.getJSONObject("data");
                                // A present but empty data object, {}, shows the no-data dialog
                                // instead of parsing.
                                if (stoneJson.length() > 0) {
                                    Data_Search_Result searchResult = new Data_Search_Result();

                                    // Set StoneId
                                    String stoneId = stoneJson.getString("id");
                                    // The reply's id is required. getString throws when it is
                                    // missing, which ends the parse in the JSON handler. It fills
                                    // the result and the Discount's pktMasterId.
                                    searchResult.setStone_ID(stoneId);
                                    discount.setPktMasterId(stoneId);

                                    // getJSONObject throws when mapOfOtherDetails is missing or is
                                    // not an object, ending the parse with a toast before any view
                                    // is updated.
                                    JSONObject details = stoneJson.getJSONObject("mapOfOtherDetails");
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
                                        discount.setBidTermsDay(details.getString("bidTermsDays"));
                                    } else {
                                        discount.setBidTermsDay("");
                                    }
                                    if (details.has("bidTerms") && !details.isNull("bidTerms")) {
                                        discount.setBidTerms(details.getString("bidTerms"));
                                    } else {
                                        discount.setBidTerms("");
                                    }
                                    // Only an explicit false disables and dims the alt bid button.
                                    // True, or a missing key, leaves the button as the previous
                                    // load set it.
                                    if (details.has("isAllowEditBid") && !details.isNull("isAllowEditBid")) {
                                        discount.setAllowEditBid(details.getBoolean("isAllowEditBid"));
                                        if (!details.getBoolean("isAllowEditBid")) {
                                            bidButtonAlt.setClickable(false);
                                            bidButtonAlt.setAlpha(128);
                                        }
                                    }
                                    // A present id rewrites phygitalUrl, replaces cartStoneIds
                                    // with a list of just this id, and sets the Discount's
                                    // searchId. When it is absent, values gets "-" and searchId
                                    // gets "", but cartStoneIds keeps its old contents.
                                    if (stoneJson.has("id") && !stoneJson.isNull("id")) {
                                        String id = stoneJson.getString("id");
                                        phygitalUrl = id;
                                        cartStoneIds = new ArrayList<>();
                                        cartStoneIds.add(id);
                                        values.put("id", id);

                                        discount.setSearchId(id);
                                    } else {
                                        values.put("id", "-");
                                        discount.setSearchId("");
                                    }
                                    //inLab
                                    if (stoneJson.has("isInLab") && !stoneJson.isNull("isInLab")) {
                                        // Only changed when the key is present. A reply without
                                        // isInLab keeps the previous stone's inLab for
                                        // checkUsageLimit.
                                        inLab = stoneJson.getBoolean("isInLab");
                                        discount.setInLab(inLab);
                                    }
                                    if (stoneJson.has("isSold") && !stoneJson.isNull("isSold")) {
                                        // The reply's isSold flag is stored in isSold, with
                                        // false as the default.
                                        isSold = stoneJson.getBoolean("isSold");
                                    } else {
                                        isSold = false;
                                    }

                                    // Set iswhislist
                                    if (stoneJson.has("isInWishlist") && !stoneJson.isNull("isInWishlist")) {
                                        // True switches the icon to the filled heart. False leaves
                                        // the icon as it was and records false in the Discount.
                                        boolean iswishList = stoneJson.getBoolean("isInWishlist");

                                        if (iswishList) {
                                            wishlistIcon.setImageResource(R.drawable.ic_heart_fill);
                                        }

                                        discount.setInWishlist(iswishList);
                                        // The wishlist entry id is read only when isInWishlist is
                                        // present and wishListObj holds an id.
                                        if (stoneJson.has("mapOfOtherDetails") && !stoneJson.isNull("mapOfOtherDetails")) {
                                            JSONObject mapOfOtherDetails = stoneJson.getJSONObject("mapOfOtherDetails");
                                            if (mapOfOtherDetails.has("wishListObj") && !mapOfOtherDetails.isNull("wishListObj")) {

                                                JSONObject wishListObj = mapOfOtherDetails.getJSONObject("wishListObj");
                                                if (wishListObj.has("id") && !wishListObj.isNull("id")) {
                                                    String wishlistid = wishListObj.getString("id");
                                                    discount.setWhislistid(wishlistid);
                                                }
                                            }

                                        }
                                    }

                                    //has ve view request
                                    if (stoneJson.has("hasViewRequest") && !stoneJson.isNull("hasViewRequest")) {
                                        // Recorded in the Discount only. A missing key leaves the
                                        // Discount's default.
                                        boolean hasViewReq = stoneJson.getBoolean("hasViewRequest");

                                        discount.setHasViewRequest(hasViewReq);
                                    }

                                    // The stock code comes from the reply's "stoneId" key, which
                                    // is separate from its "id".
                                    if (stoneJson.has("stoneId") && !stoneJson.isNull("stoneId")) {
                                        String stock_code = stoneJson.getString("stoneId");
                                        searchResult.setstone_stock_name(stock_code);
                                        values.put("stock", stock_code);

                                        discount.setStocks(stock_code);
                                    } else {
                                        discount.setStocks("");
                                        values.put("stock", "-");
                                    }
                                    // When both keys exist, serialNo overwrites the stock name set
                                    // from stoneId just above, so serialNo wins. It is also kept
                                    // in accountId.
                                    if (stoneJson.has("serialNo") && !stoneJson.isNull("serialNo")) {
                                        String serialNo = stoneJson.getString("serialNo");
                                        accountId = serialNo;
                                        searchResult.setstone_stock_name(serialNo);
                                        values.put("serialNo", serialNo);

                                        discount.setSerialNo(serialNo);
                                    } else {
                                        values.put("serialNo", "-");
                                    }
                                    //Check for isEbid
                                    if (stoneJson.has("isEbid") && !stoneJson.isNull("isEbid")) {
                                        // For an ebid stone, the cart, add-offer and certificate
                                        // icons are hidden. Otherwise they are shown.
                                        isEbid = stoneJson.getBoolean("isEbid");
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
                                        if (stoneJson.has("bidId") && !stoneJson.isNull("bidId")) {
                                            discount.setBidId(stoneJson.getString("bidId"));
                                            cartIcon.setVisibility(View.GONE);
                                            bidButtonAlt.setVisibility(View.VISIBLE);
                                        } else {
                                            bidButtonAlt.setVisibility(View.GONE);
                                            cartIcon.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    //for isHold
                                    if (stoneJson.has("isHold") && !stoneJson.isNull("isHold")) {
                                        // Recorded in the Discount only.
                                        boolean isHold = stoneJson.getBoolean("isHold");
                                        discount.setHold(isHold);
                                    }

                                    //Check for isPhycital active
                                    if (stoneJson.has("isPhygitalActive") && !stoneJson.isNull("isPhygitalActive")) {
                                        // The phygital layout is visible only when the flag is
                                        // present and true. False or a missing key hides it.
                                        isWishlistLoaded = true;
                                        boolean isPhygitalActive = stoneJson.getBoolean("isPhygitalActive");
                                        if (isPhygitalActive) {
                                            phygitalLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            phygitalLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        phygitalLayout.setVisibility(View.GONE);
                                    }

                                    //Set stones weight
                                    if (stoneJson.has("carat") && !stoneJson.isNull("carat")) {
                                        // The carat is rounded to two decimals, formatted, and
                                        // parsed back into a double, so 1.234 becomes "1.23" in
                                        // values and 1.23 on the result.
                                        Double stone_weight = stoneJson.getDouble("carat");
                                        String weightText = String.valueOf(priceFormat.format(stone_weight));
                                        Double stweight = Double.parseDouble(weightText.replace(',', '.'));
                                        searchResult.setStone_weight(stweight.doubleValue());
                                        values.put("weight", weightText);
                                    } else {
                                        values.put("weight", "-");
                                    }

                                    // The country is copied as text, with "-" when it is missing.
                                    if (stoneJson.has("country") && !stoneJson.isNull("country")) {
                                        String stone_country = stoneJson.getString("country");
                                        values.put("country", stone_country);
                                    } else {
                                        values.put("country", "-");
                                    }

                                    //View shape image
                                    if (stoneJson.has("shapeImage")) {
                                        // The image name is appended to the shape image base URL
                                        // and loaded into pinIcon. Only presence is checked, not
                                        // null.
                                        String shapeImg = ApiUrls.shapeImageUrl + stoneJson.getString("shapeImage");
                                        Glide.with(context).load(shapeImg)
                                                .apply(new RequestOptions()
                                                        .error(R.color.white).diskCacheStrategy(DiskCacheStrategy.ALL))
                                                .into(pinIcon);
                                    }
                                    //Set Stones Color
                                    if (stoneJson.has("codeOfColorForDisplay") && !stoneJson.isNull("codeOfColorForDisplay")) {
                                        // The display colour is reformatted for line breaks. For
                                        // example, "D,,F" first becomes "D,  ,F" so the empty slot
                                        // keeps a gap, and then "D,\n  ,\nF" so each entry sits on
                                        // its own line.
                                        String stone_color = stoneJson.getString("codeOfColorForDisplay");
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
                                    if (stoneJson.has("codeOfColor") && !stoneJson.isNull("codeOfColor")) {
                                        if (stoneJson.getString("codeOfColor").equals("*")) {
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
                                    if (stoneJson.has("codeOfClarity") && !stoneJson.isNull("codeOfClarity")) {
                                        // Missing clarity is stored as "*", not "-".
                                        String stone_clearity = stoneJson.getString("codeOfClarity");
                                        searchResult.setStone_clearity(stone_clearity);
                                        values.put("stoneClarity", stone_clearity);
                                    } else {
                                        values.put("stoneClarity", "*");
                                    }

                                    // Cut is stored as "-" both when the key is missing and when
                                    // the string is empty.
                                    if (stoneJson.has("codeOfCut") && !stoneJson.isNull("codeOfCut")) {
                                        String stone_cut_polish = stoneJson.getString("codeOfCut");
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
                                    if (stoneJson.has("codeOfPolish") && !stoneJson.isNull("codeOfPolish")) {
                                        String stone_polish = stoneJson.getString("codeOfPolish");
                                        values.put("stonePolish", stone_polish);
                                    } else {
                                        values.put("stonePolish", "-");
                                    }

                                    if (stoneJson.has("codeOfSymmentry") && !stoneJson.isNull("codeOfSymmentry")) {
                                        String stone_symmetry = stoneJson.getString("codeOfSymmentry");
                                        values.put("stoneSym", stone_symmetry);
                                    } else {
                                        values.put("stoneSym", "-");
                                    }

                                    //Set Certificate Name (LAB)
                                    if (stoneJson.has("lab") && !stoneJson.isNull("lab")) {
                                        // The lab name goes under stoneLab and the certificate
                                        // number under stoneReport.
                                        String stone_lab = stoneJson.getString("lab");
                                        values.put("stoneLab", stone_lab);
                                    } else {
                                        values.put("stoneLab", "-");
                                    }
                                    if (stoneJson.has("certNo") && !stoneJson.isNull("certNo")) {
                                        String certNo = stoneJson.getString("certNo");
                                        values.put("stoneReport", certNo);
                                    } else {
                                        values.put("stoneReport", "-");
                                    }

                                    //Set Stone Fluorecence
                                    if (stoneJson.has("codeOfFluorescence") && !stoneJson.isNull("codeOfFluorescence")) {
                                        // Missing fluorescence is stored as "*".
                                        String stone_fluo = stoneJson.getString("codeOfFluorescence");
                                        values.put("stoneFluo", stone_fluo);
                                    } else {
                                        values.put("stoneFluo", "*");
                                    }

                                    // The same image URL is stored under two keys, and both become
                                    // "" when it is absent.
                                    if (stoneJson.has("imageUrl") && !stoneJson.isNull("imageUrl")) {
                                        String stoneImage = stoneJson.getString("imageUrl");
                                        values.put("stoneImage", stoneImage);
                                        values.put("saveImageUrl", stoneImage);
                                    } else {
                                        values.put("stoneImage", "");
                                        values.put("saveImageUrl", "");
                                    }
                                    // A present videoUrl sets both video flags true. An absent one
                                    // clears the URL and both flags, so they never describe the
                                    // previous stone.
                                    if (stoneJson.has("videoUrl") && !stoneJson.isNull("videoUrl")) {
                                        videoUrl = stoneJson.getString("videoUrl");
                                        values.put("stoneVideo", videoUrl);
                                        hasVideoUrl = true;
                                        hasVideo = true;
                                    } else {
                                        values.put("stoneVideo", "");
                                        videoUrl = "";
                                        hasVideoUrl = false;
                                        hasVideo = false;
                                    }

                                    if (stoneJson.has("certNo") && !stoneJson.isNull("certNo")) {
                                        String certNo = stoneJson.getString("certNo");
                                    }
                                    // The certificate link is stored under stoneCertificate, with
                                    // "" when it is missing.
                                    if (stoneJson.has("certificateUrl") && !stoneJson.isNull("certificateUrl")) {
                                        String url = stoneJson.getString("certificateUrl");
                                        values.put("stoneCertificate", url);
                                    } else {
                                        values.put("stoneCertificate", "");

                                    }
                                    // The save-video link is kept in a field, in values and in the
                                    // Discount. It is "" in all three when absent.
                                    if (stoneJson.has("saveVideoUrl") && !stoneJson.isNull("saveVideoUrl")) {
                                        defaultVideoUrl = stoneJson.getString("saveVideoUrl");
                                        values.put("saveVideoUrl", defaultVideoUrl);
                                        discount.setStoneVideo(defaultVideoUrl);
                                    } else {
                                        defaultVideoUrl = "";
                                        values.put("saveVideoUrl", "");
                                        discount.setStoneVideo(defaultVideoUrl);
                                    }
                                    // The alternate MP4 link fills video360Url and sets has360.
                                    // When absent, both are cleared.
                                    if (stoneJson.has("alternateMp4Url") && !stoneJson.isNull("alternateMp4Url")) {
                                        video360Url = stoneJson.getString("alternateMp4Url");
                                        values.put("alternateMp4Url", video360Url);
                                        has360 = true;
                                    } else {
                                        video360Url = "";
                                        values.put("alternateMp4Url", "");
                                        has360 = false;
                                    }

                                    // Milky and shade codes are copied as raw text, with "-" when
                                    // missing.
                                    if (stoneJson.has("codeOfMilky") && !stoneJson.isNull("codeOfMilky")) {
                                        values.put("codeOfMilky", stoneJson.getString("codeOfMilky"));
                                    } else {
                                        values.put("codeOfMilky", "-");
                                    }

                                    if (stoneJson.has("codeOfShade") && !stoneJson.isNull("codeOfShade")) {
                                        values.put("codeOfShade", stoneJson.getString("codeOfShade"));
                                    } else {
                                        values.put("codeOfShade", "-");
                                    }

                                    // eyeClean is kept as text, so "true" or "false" stays a
                                    // string.
                                    if (stoneJson.has("eyeClean") && !stoneJson.isNull("eyeClean")) {
                                        String eyeClean = stoneJson.getString("eyeClean");
                                        values.put("eyeClean", eyeClean);
                                    } else {
                                        values.put("eyeClean", "-");
                                    }

                                    // Numeric proportions from here to pavilionHeight are
                                    // formatted with two decimals, so 57 becomes "57.00". Missing
                                    // values become "-".
                                    if (stoneJson.has("tablePercentage") && !stoneJson.isNull("tablePercentage")) {
                                        double tablePercentage = stoneJson.getDouble("tablePercentage");
                                        values.put("tablePercentage", priceFormat.format(tablePercentage));
                                    } else {
                                        values.put("tablePercentage", "-");
                                    }

                                    if (stoneJson.has("girdle") && !stoneJson.isNull("girdle")) {
                                        double girdle = stoneJson.getDouble("girdle");
                                        values.put("girdle", priceFormat.format(girdle));
                                    } else {
                                        values.put("girdle", "-");
                                    }

                                    if (stoneJson.has("crownAngle") && !stoneJson.isNull("crownAngle")) {
                                        double crownAngle = stoneJson.getDouble("crownAngle");
                                        values.put("crownAngle", priceFormat.format(crownAngle));
                                    } else {
                                        values.put("crownAngle", "-");
                                    }

                                    if (stoneJson.has("crownHeight") && !stoneJson.isNull("crownHeight")) {
                                        double crownHeight = stoneJson.getDouble("crownHeight");
                                        values.put("crownHeight", priceFormat.format(crownHeight));
                                    } else {
                                        values.put("crownHeight", "-");
                                    }

                                    if (stoneJson.has("pavilionAngle") && !stoneJson.isNull("pavilionAngle")) {
                                        double pavilionAngle = stoneJson.getDouble("pavilionAngle");
                                        values.put("pavilionAngle", priceFormat.format(pavilionAngle));
                                    } else {
                                        values.put("pavilionAngle", "-");
                                    }

                                    if (stoneJson.has("pavilionHeight") && !stoneJson.isNull("pavilionHeight")) {
                                        double pavilionHeight = stoneJson.getDouble("pavilionHeight");
                                        values.put("pavilionHeight", priceFormat.format(pavilionHeight));
                                    } else {
                                        values.put("pavilionHeight", "-");
                                    }

                                    // Culet and luster are copied as raw text, with "-" for
                                    // missing.
                                    if (stoneJson.has("codeOfCulet") && !stoneJson.isNull("codeOfCulet")) {
                                        values.put("codeOfCulet", stoneJson.getString("codeOfCulet"));
                                    } else {
                                        values.put("codeOfCulet", "-");
                                    }

                                    if (stoneJson.has("codeOfLuster") && !stoneJson.isNull("codeOfLuster")) {
                                        values.put("codeOfLuster", stoneJson.getString("codeOfLuster"));
                                    } else {
                                        values.put("codeOfLuster", "-");
                                    }

                                    // Each dimension starts as "" so a missing one leaves an empty
                                    // slot in the measurement string rather than a placeholder.
                                    String l = "";
                                    String w = "";
                                    String h = "";

                                    if (stoneJson.has("length") && !stoneJson.isNull("length")) {
                                        l = priceFormat.format(stoneJson.getDouble("length"));
                                    }

                                    if (stoneJson.has("width") && !stoneJson.isNull("width")) {
                                        w = priceFormat.format(stoneJson.getDouble("width"));
                                    }

                                    if (stoneJson.has("height") && !stoneJson.isNull("height")) {
                                        h = priceFormat.format(stoneJson.getDouble("height"));
                                    }
                                    // Length 6.5, width 6.52 and height 4.03 give
                                    // "6.50-6.52*4.03". A missing width gives "6.50-*4.03", and
                                    // nothing present gives "-*".
                                    String measurement = l + "-" + w + "*" + h;
                                    measurementText.setText(measurement);
                                    values.put("measurement", measurement);

                                    // Diameter and ratio are read as strings without formatting.
                                    // totDepth, just below, is the one formatted number in this
                                    // group.
                                    if (stoneJson.has("diameter") && !stoneJson.isNull("diameter")) {
                                        values.put("diameter", stoneJson.getString("diameter"));
                                    } else {
                                        values.put("diameter", "-");
                                    }

                                    if (stoneJson.has("ratio") && !stoneJson.isNull("ratio")) {
                                        values.put("ratio", stoneJson.getString("ratio"));
                                    } else {
                                        values.put("ratio", "-");
                                    }

                                    if (stoneJson.has("totDepth") && !stoneJson.isNull("totDepth")) {
                                        values.put("totDepth", priceFormat.format(stoneJson.getDouble("totDepth")));
                                    } else {
                                        values.put("totDepth", "-");
                                    }

                                    // Comments and girdle description are copied as text, with "-"
                                    // when missing.
                                    if (stoneJson.has("sgpComment") && !stoneJson.isNull("sgpComment")) {
                                        values.put("sgpComment", stoneJson.getString("sgpComment"));
                                    } else {
                                        values.put("sgpComment", "-");
                                    }

                                    if (stoneJson.has("gridleDesc") && !stoneJson.isNull("gridleDesc")) {
                                        values.put("gridleDesc", stoneJson.getString("gridleDesc"));
                                    } else {
                                        values.put("gridleDesc", "-");
                                    }

                                    // From here, an empty string is treated like a missing key.
                                    // strLn, lrHalf, keyToSym and comment become "-".
                                    if (stoneJson.has("strLn") && !stoneJson.isNull("strLn")) {
                                        String strLn = stoneJson.getString("strLn");
                                        if (!strLn.equals("")) {
                                            values.put("strLn", strLn);
                                        } else {
                                            values.put("strLn", "-");
                                        }
                                    } else {
                                        values.put("strLn", "-");
                                    }

                                    if (stoneJson.has("lrHalf") && !stoneJson.isNull("lrHalf")) {
                                        String lrHalf = stoneJson.getString("lrHalf");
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
                                    if (stoneJson.has("efCode") && !stoneJson.isNull("efCode")) {
                                        String efCode = stoneJson.getString("efCode");
                                        if (!efCode.equals("") && !efCode.equals("-")) {
                                            values.put("efCode", efCode);
                                        } else {
                                            values.put("efCode", "NON");
                                        }
                                    } else {
                                        values.put("efCode", "NON");
                                    }

                                    if (stoneJson.has("keyToSym") && !stoneJson.isNull("keyToSym")) {
                                        String keyToSym = stoneJson.getString("keyToSym");
                                        if (!keyToSym.equals("")) {
                                            values.put("keyToSym", keyToSym);
                                        } else {
                                            values.put("keyToSym", "-");
                                        }
                                    } else {
                                        values.put("keyToSym", "-");
                                    }

                                    if (stoneJson.has("comment") && !stoneJson.isNull("comment")) {
                                        String comment = stoneJson.getString("comment");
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
                                    if (stoneJson.has("tinName") && !stoneJson.isNull("tinName")) {
                                        String tinName = stoneJson.getString("tinName");
                                        if (!tinName.equals("")) {
                                            values.put("tinName", tinName);
                                        } else {
                                            values.put("tinName", "NON");
                                        }
                                    } else {
                                        values.put("tinName", "NON");
                                    }

                                    if (stoneJson.has("tbinName") && !stoneJson.isNull("tbinName")) {
                                        String tbinName = stoneJson.getString("tbinName");
                                        if (!tbinName.equals("")) {
                                            values.put("tbinName", tbinName);
                                        } else {
                                            values.put("tbinName", "NON");
                                        }
                                    } else {
                                        values.put("tbinName", "NON");
                                    }

                                    if (stoneJson.has("toinName") && !stoneJson.isNull("toinName")) {
                                        String toinName = stoneJson.getString("toinName");
                                        if (!toinName.equals("")) {
                                            values.put("toinName", toinName);
                                        } else {
                                            values.put("toinName", "NON");
                                        }
                                    } else {
                                        values.put("toinName", "NON");
                                    }

                                    if (stoneJson.has("sinName") && !stoneJson.isNull("sinName")) {
                                        String sinName = stoneJson.getString("sinName");
                                        if (!sinName.equals("")) {
                                            values.put("sinName", sinName);
                                        } else {
                                            values.put("sinName", "NON");
                                        }
                                    } else {
                                        values.put("sinName", "NON");
                                    }

                                    if (stoneJson.has("sbinName") && !stoneJson.isNull("sbinName")) {
                                        String sbinName = stoneJson.getString("sbinName");
                                        if (!sbinName.equals("")) {
                                            values.put("sbinName", sbinName);
                                        } else {
                                            values.put("sbinName", "NON");
                                        }
                                    } else {
                                        values.put("sbinName", "NON");
                                    }

                                    if (stoneJson.has("soinName") && !stoneJson.isNull("soinName")) {
                                        String soinName = stoneJson.getString("soinName");
                                        if (!soinName.equals("")) {
                                            values.put("soinName", soinName);
                                        } else {
                                            values.put("soinName", "NON");
                                        }
                                    } else {
                                        values.put("soinName", "NON");
                                    }

                                    // The inclusion plotting link is stored as "" when absent.
                                    if (stoneJson.has("inclusionPlottingUrl") && !stoneJson.isNull("inclusionPlottingUrl")) {
                                        String inclusionPlottingUrl = stoneJson.getString("inclusionPlottingUrl");
                                        values.put("inclusionPlottingUrl", inclusionPlottingUrl);
                                    } else {
                                        values.put("inclusionPlottingUrl", "");
                                    }

                                    // gRap is shown with two decimals and stored in the Discount.
                                    // When it is missing, the label reads "0" and the Discount
                                    // gets 0.0.
                                    if (stoneJson.has("gRap") && !stoneJson.isNull("gRap")) {
                                        double rapPrice = stoneJson.getDouble("gRap");
                                        String grapPrice = String.valueOf(priceFormat.format(rapPrice));
                                        grapPriceText.setText(grapPrice);
                                        discount.setgRap(rapPrice);
                                    } else {
                                        grapPriceText.setText("0");
                                        discount.setgRap(0.0);
                                    }

                                    //Set Stone Price PerCarat Rate
                                    if (stoneJson.has("perCaratePrice") && !stoneJson.isNull("perCaratePrice")) {
                                        // Per-carat price is kept as a double for bidText and as
                                        // text in the Discount. Without the key, neither changes.
                                        double stone_price_percent = stoneJson.getDouble("perCaratePrice");
                                        lastPrice = stoneJson.getDouble("perCaratePrice");
                                        discount.setPerCaratPrice(String.valueOf(stone_price_percent));
                                    }

                                    //Set Stone Price with Discount
                                    if (stoneJson.has("disc") && !stoneJson.isNull("disc")) {
                                        // The "disc" value is kept both as basePrice for
                                        // amountView and as text in the Discount.
                                        double baseValues = stoneJson.getDouble("disc");
                                        basePrice = stoneJson.getDouble("disc");
                                        discount.setDiscount(String.valueOf(baseValues));
                                    }

                                    // The reply's total is kept for discountTagLabel. Without the
                                    // key, the previous total stays.
                                    if (stoneJson.has("totalPrice") && !stoneJson.isNull("totalPrice")) {
                                        double totalPriceSc = stoneJson.getDouble("totalPrice");
                                        totalPrice = totalPriceSc;
                                    }

                                    //Set the share link
                                    if (stoneJson.has("shareLink") && !stoneJson.isNull("shareLink")) {
                                        // The share link is stored in stoneShareLink, and the old one
                                        // stays if the reply has none.
                                        stoneShareLink = stoneJson.getString("shareLink");
                                    }

                                    // A second read of mapOfOtherDetails. The girdle and pavilion
                                    // open codes already shown in labels are also stored in
                                    // values, and the offer's userDiscount goes into the Discount
                                    // when present.
                                    if (stoneJson.has("mapOfOtherDetails") && !stoneJson.isNull("mapOfOtherDetails")) {
                                        JSONObject mapOfOtherDetails = stoneJson.getJSONObject("mapOfOtherDetails");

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
                                                discount.setUserDiscount(offerObj.getDouble("userDiscount"));
                                            }
                                        }
                                    }
                                    // The record joins the list that was emptied at the start, so
                                    // discounts now holds just this stone.
                                    discounts.add(discount);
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

    private LinearLayout mainLayout;
    private ImageView actionBarBackIcon;
    private ImageView deleteIcon;

    private TextView stockIdLabel;
    private String mediaLink = "";
    /**
     * Ids returned by DownloadManager.enqueue. Only the single-image option clears the list first;
     * every other option appends to it.
     */
    ArrayList<Long> downLoadIds = new ArrayList<>();


    /**
     * The parameter shadows the accountId field, so the id passed in, not the field, is appended
     * to the details URL.
     */
    private void loadStoneDetails(String accountId) {
        String url = ApiUrls.getProportionDetailsByStoneIdUrl + accountId;
        JSONObject params = new JSONObject();
        // The callback runs after the request completes, so detailUrl and the parsed fields are
        // only valid once a response has arrived.
        JsonApi.getJson(getActivity(), url, params, true, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    String msg = responseJson.getString("message");
                    // Only status 200 fills the fields; any other status sets detailUrl to "" and
                    // leaves the parsed fields as they were.
                    if (status == 200) {
                        JSONObject dataObject = responseJson.getJSONObject("data");
                        // Each key is checked with has() and isNull(), so a missing key and an
                        // explicit JSON null both take the default instead of throwing
                        // JSONException.
                        if (dataObject.has("girdleCondition") && !dataObject.isNull("girdleCondition")) {
                            girdleCondition = dataObject.getString("girdleCondition");
                        }else{
                            girdleCondition = "-";
                        }
                        if(dataObject.has("isflourColor") && !dataObject.isNull("isflourColor")){
                            flourColor = dataObject.getBoolean("isflourColor");
                        }
                        if (dataObject.has("culetCondition") && !dataObject.isNull("culetCondition")) {
                            culetCondition = dataObject.getString("culetCondition");
                        }else{
                            culetCondition = "-";
                        }


                        if (dataObject.has("culetName") && !dataObject.isNull("culetName")) {
                            cartStoneId = dataObject.getString("culetName");
                        } else {
                            cartStoneId = "-";
                        }

                        if (dataObject.has("girdleDescription") && !dataObject.isNull("girdleDescription")) {
                            certificateNo = dataObject.getString("girdleDescription");
                        } else {
                            certificateNo = "-";
                        }

                        if (dataObject.has("girdle") && !dataObject.isNull("girdle")) {
                            girdle = dataObject.getDouble("girdle");
                        } else {
                            girdle = 0.0;
                        }
                        if (dataObject.has("length") && !dataObject.isNull("length")) {
                            length = dataObject.getDouble("length");
                        } else {
                            length = 0.0;
                        }
                        if (dataObject.has("pavAngle") && !dataObject.isNull("pavAngle")) {
                            maxPrice = dataObject.getDouble("pavAngle");
                        } else {
                            maxPrice = 0.0;
                        }
                        if (dataObject.has("lrHalf") && !dataObject.isNull("lrHalf")) {
                            basePrice2 = dataObject.getDouble("lrHalf");
                        } else {
                            basePrice2 = 0.0;
                        }
                        if (dataObject.has("pavHeight") && !dataObject.isNull("pavHeight")) {
                            discountRate = dataObject.getDouble("pavHeight");
                        } else {
                            discountRate = 0.0;
                        }
                        if (dataObject.has("depth") && !dataObject.isNull("depth")) {
                            depth = dataObject.getDouble("depth");
                        } else {
                            depth = 0.0;
                        }
                        if(dataObject.has("crHT") && !dataObject.isNull("crHT")){
                            crownHeight = dataObject.getDouble("crHT");
                        }else{
                            crownHeight = 0.0;
                        }
                        if(dataObject.has("width") && !dataObject.isNull("width")){
                            basePrice3 = dataObject.getDouble("width");
                        }else{
                            basePrice3 = 0.0;
                        }
                        if(dataObject.has("crAngle") && !dataObject.isNull("crAngle")){
                            crownAngle = dataObject.getDouble("crAngle");
                        }else{
                            crownAngle = 0.0;
                        }
                        if(dataObject.has("table") && !dataObject.isNull("table")){
                            avgPrice = dataObject.getDouble("table");
                        }else{
                            avgPrice = 0.0;
                        }
                        if(dataObject.has("strLength") && !dataObject.isNull("strLength")){
                            finalPrice = dataObject.getDouble("strLength");
                        }else{
                            finalPrice = 0.0;
                        }
                        if(dataObject.has("ratio") && !dataObject.isNull("ratio")){
                            currentPrice = dataObject.getDouble("ratio");
                        }else{
                            currentPrice = 0.0;
                        }
                        if(dataObject.has("height") && !dataObject.isNull("height")){
                            height = dataObject.getDouble("height");
                        }else{
                            height = 0.0;
                        }

                        // Proportion image URL built from the parsed measurements
                        String urlNew = "imageBig?length="+length+"&" +"width="+basePrice3+"&"+"height="+height+"&"+"crHT="+crownHeight+"&"+"table="+avgPrice+"&" +"strLength="+finalPrice+"&" +"crAngle="+crownAngle+"&" +"pavAngle="+maxPrice+"&" +"lrHalf="+basePrice2+"&" +"depth="+depth+"&" +"culetCondition="+culetCondition+"&" +"pavHeight="+discountRate+"&" +"girdleCondition="+girdleCondition+"&" +"girdle="+girdle+"&"+"girdleDescription="+certificateNo+"&" +"ratio="+currentPrice+"&" +"font=12px";
                        // Values are concatenated as they are. A length of 6.5 appears as
                        // "length=6.5", a missing value as "0.0", and string fields such as
                        // culetCondition are inserted without Uri.encode. An example start is
                        // "imageBig?length=6.5&width=6.52&...&font=12px".
                        detailUrl = ApiUrls.proportionBaseUrl+urlNew;
                    } else {
                        detailUrl = "";
                    }
                } catch (JSONException e) {
                    // A parse failure prints the trace and shows the exception text as a toast.
                    // Fields assigned before the failing key keep their new values.
                    e.printStackTrace();
                    ToastUtils.showToast(context, "Json Error" + e.getMessage());

                } catch (NumberFormatException ne) {
                    // A NumberFormatException is only printed, with no toast.
                    ne.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void sendLinkRequest() {
        // Maps linkType to the label the server expects. If linkType matches none of the five
        // constants, mediaType stays "" and the request is still sent, while a null linkType
        // throws at equals().
        String mediaType = "";
            if (linkType.equals(LinkType.valueOf("imageLink"))) {
                mediaType = "Image";
            } else if (linkType.equals(LinkType.valueOf("videoLink"))) {
                mediaType = "360 Video";
            } else if (linkType.equals(LinkType.valueOf("pdfLink"))) {
                mediaType = "Certificate";
            } else if (linkType.equals(LinkType.valueOf("plottingLink"))) {
                mediaType = "Plotting";
            } else if (linkType.equals(LinkType.valueOf("proportionLink"))) {
                mediaType = "Proportion";
            }

            // The format string's three placeholders take, in order, the encoded media label, the
            // raw accountId and the encoded userId. For example, "360 Video" becomes
            // "360%20Video".
            String url = String.format(ApiUrls.generateMediaDemandUrl, Uri.encode(mediaType), accountId, Uri.encode(userId));
        JSONObject params = new JSONObject();
        JsonApi.getJson(getActivity(), url, params, true, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    String msg = responseJson.getString("message");
                    // The server's message is shown whatever the status value is, so a failure
                    // status still appears as a toast instead of an error.
                    ToastUtils.showToast(context, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }
        });
    }



    /**
     * Sends the same media-demand request as sendLinkRequest, but the caller passes the media
     * label directly instead of deriving it from linkType.
     */
    private void sendDownloadRequest(String mediaType) {
        String url = String.format(ApiUrls.generateMediaDemandUrl, Uri.encode(mediaType), accountId, Uri.encode(userId));
        JSONObject params = new JSONObject();
        JsonApi.getJson(getActivity(), url, params, true, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    String msg = responseJson.getString("message");
                    ToastUtils.showToast(context, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }
        });
    }

    /**
     * Writes the midpoint of the first two pointers into pointF. Pointers at (100,200) and
     * (300,400) give (200,300). The event must contain at least two pointers, or getX(1) fails.
     */
    private void midpoint(PointF pointF, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        pointF.set(x / 2, y / 2);
    }

    /**
     * Builds a non-cancelable dialog, so only an option or the close icon dismisses it. Every
     * option dismisses the dialog after trying to queue its files, whether the queueing succeeded
     * or not.
     */
    private void showDownloadDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);

        TextView downloadImage = (TextView) dialog.findViewById(R.id.txtDownloadImage);
        TextView downloadVideo = (TextView) dialog.findViewById(R.id.txtDownloadVideo);
        TextView downloadCerti = (TextView) dialog.findViewById(R.id.txtDownloadCerti);
        TextView downloadAll = (TextView) dialog.findViewById(R.id.txtDownloadAll);
        ImageView close = (ImageView) dialog.findViewById(R.id.imgClose);
        View alternateViewLine = dialog.findViewById(R.id.viewAlt);
        TextView alternateVideo = (TextView) dialog.findViewById(R.id.txtDownloadAltVideo);

        // The alternate-video option and its divider line are shown only when video360Url is
        // non-null and non-empty.
        if (video360Url != null && !video360Url.isEmpty()) {
            alternateVideo.setVisibility(View.VISIBLE);
            alternateViewLine.setVisibility(View.VISIBLE);
        } else {
            alternateVideo.setVisibility(View.GONE);
            alternateViewLine.setVisibility(View.GONE);
        }

        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing first means that after this option downLoadIds holds only the image
                // download; a failed enqueue leaves the list empty.
                downLoadIds.clear();
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    try {
                        DownloadManager.Request reqImage = new DownloadManager.Request(parseUri(imageUrl));
                        reqImage.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        reqImage.setAllowedOverRoaming(false);
                        reqImage.setTitle("acmeGems Downloading ");
                        reqImage.setDescription("Downloading " + accountId + ".png");

                        reqImage.setVisibleInDownloadsUi(true);
                        // The file lands under the public Downloads folder in a subfolder, named
                        // after accountId. An accountId of "A12" gives "A12.png".
                        reqImage.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeGems//" + accountId + ".png");

                        downloadId = downloadManager.enqueue(reqImage);
                        downLoadIds.add(downloadId);
                    } catch (Exception e) {
                        // Any failure building or enqueuing the request is printed only, with no
                        // message to the user.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        downloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty link is treated as unavailable here, and the file is saved as
                // accountId + ".mp4".
                if (defaultVideoUrl != null && !defaultVideoUrl.isEmpty()) {
                    try {
                        DownloadManager.Request requestVideo = new DownloadManager.Request(parseUri(defaultVideoUrl));
                        requestVideo.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        requestVideo.setAllowedOverRoaming(false);
                        requestVideo.setTitle("acmeGems Downloading ");
                        requestVideo.setDescription("Downloading " + accountId + ".mp4");
                        requestVideo.setVisibleInDownloadsUi(true);
                        requestVideo.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeGems//" + accountId + ".mp4");
                        downloadId = downloadManager.enqueue(requestVideo);
                        downLoadIds.add(downloadId);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        alternateVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turning null into "" lets the single isEmpty() check below cover both missing
                // cases. It also updates the field itself.
                if (video360Url == null) {
                    video360Url = "";
                }
                if (!video360Url.isEmpty()) {
                    try {
                        DownloadManager.Request requestVideo = new DownloadManager.Request(parseUri(video360Url));
                        requestVideo.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        requestVideo.setAllowedOverRoaming(false);
                        requestVideo.setTitle("acmeGems Downloading ");
                        requestVideo.setDescription("Downloading " + accountId + "-alternate.mp4");
                        requestVideo.setVisibleInDownloadsUi(true);
                        // The "-alternate" suffix keeps this file from overwriting the default
                        // video saved as accountId + ".mp4".
                        requestVideo.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeGems//" + accountId + "-alternate.mp4");
                        downloadId = downloadManager.enqueue(requestVideo);
                        downLoadIds.add(downloadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        });


        downloadCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The certificate needs a URL that is both non-null and non-empty before anything
                // is queued.
                if (certificateUrl != null && !certificateUrl.equals("")) {
                    try {
                        DownloadManager.Request requestCerti = new DownloadManager.Request(parseUri(certificateUrl));
                        requestCerti.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        requestCerti.setAllowedOverRoaming(false);
                        requestCerti.setTitle("acmeGems Downloading ");
                        requestCerti.setDescription("Downloading " + accountId + "certi_.jpg");
                        requestCerti.setVisibleInDownloadsUi(true);
                        // The name has no separator before the suffix, so accountId "A12" becomes
                        // "A12certi_.jpg".
                        requestCerti.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeGems//" + accountId + "certi_.jpg");

                        downloadId = downloadManager.enqueue(requestCerti);
                        downLoadIds.add(downloadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();

            }
        });

        downloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normalising null to "" here is what makes the isEmpty() check on the alternate
                // video below safe.
                if (video360Url == null) {
                    video360Url = "";
                }

                // Collects up to four name/URL pairs. The image is named accountId + ".jpg" here,
                // unlike the ".png" name used by the single-image option.
                ArrayList<FileInfo> allFiles = new ArrayList<FileInfo>();
                String bigImageName = accountId + ".jpg";
                String fullImageName = accountId + ".mp4";
                String certificateName = accountId + "certi_.jpg";

                // Null URLs are replaced with "" so the loop's isEmpty() check skips them instead
                // of throwing.
                allFiles.add(new FileInfo(bigImageName, imageUrl != null ? imageUrl : ""));
                allFiles.add(new FileInfo(fullImageName, defaultVideoUrl != null ? defaultVideoUrl : ""));
                allFiles.add(new FileInfo(certificateName, certificateUrl != null ? certificateUrl : ""));

                // The alternate video is added as a fourth entry only when its URL is present.
                if (!video360Url.isEmpty()) {
                    String hdImageName = accountId + "-alternate.mp4";
                    allFiles.add(new FileInfo(hdImageName, video360Url != null ? video360Url : ""));
                }

                // One try surrounds the whole loop, so an exception on one file stops the
                // remaining files from being queued, although the ones already queued stay in
                // downLoadIds.
                try {

                    // Files without a URL are skipped
                    for (int i = 0; i < allFiles.size(); i++) {
                        if (!allFiles.get(i).getFileUrl().isEmpty()) {
                            DownloadManager.Request requestCerti = new DownloadManager.Request(parseUri(allFiles.get(i).getFileUrl()));
                            requestCerti.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            requestCerti.setAllowedOverRoaming(false);
                            requestCerti.setTitle("acmeGems Downloading ");
                            requestCerti.setDescription("Downloading " + allFiles.get(i).getFileName());
                            requestCerti.setVisibleInDownloadsUi(true);
                            requestCerti.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeGems//" + allFiles.get(i).getFileName());

                            downloadId = downloadManager.enqueue(requestCerti);
                            downLoadIds.add(downloadId);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.dismiss();


            }
        });

        // Closing is the only way out of the dialog without choosing an option, because it is not
        // cancelable.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Opens a non-cancelable dialog for choosing a hold duration and an optional comment. The
     * submit handler adds them to the caller's params object and forwards it to confirmAlvoRio.
     */
    private void showHoldDialog(JSONObject params) {
        // Resetting the duration means an earlier dialog's choice never carries over. bidDuration
        // changes only when the wheel's onSelected fires, so submitting without a selection sends
        // "30 minutes".
        bidDuration = "30 minutes";
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.hold_duration_layout);
        TextView submit = (TextView) dialog.findViewById(R.id.txtSubmit);
        TextView cancel = (TextView) dialog.findViewById(R.id.txtCancel);
        EditText edtComments = (EditText) dialog.findViewById(R.id.edtComments);
        WheelView wheelTime = (WheelView) dialog.findViewById(R.id.whlTime);
        TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
        TextView txtLimit = (TextView) dialog.findViewById(R.id.txtLimit);

        // With retryCount 10 and doneCount 7 the remaining allowance is 3, and the label reads "3
        // <remainingOutOf> 10".
        int remainingDoneHolds = retryCount - doneCount;
        txtLimit.setText(remainingDoneHolds + " " + context.getResources().getString(R.string.remainingOutOf) + " " + retryCount);

        // Submitting is blocked while a limit message is shown
        String message = "";
        boolean isShowMessage = false;
        // No allowance left always blocks submit. With an allowance of 3 and 5 stones in
        // cartStoneIds against a limit of 10, the last branch builds the single-part message and
        // blocks. With 12 stones, the two-part message is built instead. An allowance at least as
        // large as the stone count shows no message.
        if (remainingDoneHolds == 0) {
            message = context.getResources().getString(R.string.count_0_Msg) + " " + retryCount + " " + context.getResources().getString(R.string.stonesEnd);
            isShowMessage = true;
        } else {
            if (remainingDoneHolds < cartStoneIds.size()) {
                if (cartStoneIds.size() >= retryCount) {
                    String retryMsg = context.getResources().getString(R.string.countMsg1) + " " + retryCount + " " + context.getResources().getString(R.string.countMsg1_1);
                    String remainingMsg = context.getResources().getString(R.string.countMsg2) + " " + remainingDoneHolds + " " + context.getResources().getString(R.string.countMsg2_2) + " " + retryCount + " " + context.getResources().getString(R.string.stonesEnd);
                    message = retryMsg + "\n" + remainingMsg;
                    isShowMessage = true;
                } else if (cartStoneIds.size() >= retryCount) {

                } else {
                    message = context.getResources().getString(R.string.countMsg2) + " " + remainingDoneHolds + " " + context.getResources().getString(R.string.countMsg2_2) + " " + retryCount + " " + context.getResources().getString(R.string.stonesEnd);
                    isShowMessage = true;
                }
            }
        }

        // Both setEnabled and setClickable are set together, so the blocked state covers both ways
        // a TextView can react to taps.
        if (isShowMessage) {
            submit.setEnabled(false);
            submit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(message);

        } else {
            submit.setEnabled(true);
            submit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            txtMsg.setText(message);
        }

        wheelTime.setOffset(1);
        // The wheel shows the five fixed durationOptions, whose text goes into bidDuration
        // unchanged.
        wheelTime.setItems(Arrays.asList(durationOptions));
        wheelTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                bidDuration = item;
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "2 hours" splits into ["2", "hours"], so "numb" becomes "2" and "otherData"
                // becomes "hours", both as strings.
                String[] bidTime = bidDuration.split(" ");
                try {
                    params.put("numb", bidTime[0]);
                    params.put("otherData", bidTime[1]);
                    // The comment is trimmed and written only when something remains, otherwise
                    // "stringVal" is not written by this handler.
                    if (!edtComments.getText().toString().trim().isEmpty()) {
                        params.put("stringVal", edtComments.getText().toString().trim());
                    }
                    params.put("otherData", bidTime[1]);
                    confirmAlvoRio(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The window is resized after show(), to the full screen width and the height of its
        // content.
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Also static. It is shown only for ebid stones whose reply carries a bidId, and it is made
     * unclickable and dimmed when isAllowEditBid is false. Because it is shared, that state
     * carries over into the next instance until a later reply changes it.
     *
     * Static, so a single ImageView reference is shared through the class by every instance rather
     * than held per fragment.
     *
     * Static, so these three icons are shared by every instance and reachable from other classes.
     * populateStoneDetails dereferences all three, so they must be assigned before it runs or it
     * throws a NullPointerException.
     *
     * Static, so each onViewCreated overwrites it with the newest view's widget; code elsewhere
     * that reads it gets whichever fragment view was bound last.
     *
     * Static, so these views outlive the fragment instance and are shared by every instance.
     */
    public static ImageView bidButton;
    /**
     * Static flag read and written by loadTerms; it chooses whether bid prices are derived from a
     * discount percentage or taken as stored.
     */
    public static boolean bidFper = false;
    private TextView gridleDescText;
    private TextView errorText;
    private ImageView previewImage;
    private TextView cleanText;
    private TextView ctLabel;
    private TextView gradeLabel;
    private TextView reportText;
    private TextView certLabel;
    private LinearLayout contentLayout;
    private TextView availableLabel;
    private LinearLayout plotSectionLayout;
    private TextView girdleGradeLabel;
    private ImageView overlayImage;
    private TextView gridleText;
    private TextView colorLabelText;
    private TextView stoneDescText;
    private TextView countryText;
    private WebView webView2;
    private ImageView secondaryActionIcon;
    private ImageView primaryActionIcon;
    /**
     * The media URLs start as "" rather than null, and detailUrl is overwritten by every
     * status-200 or non-200 response from loadStoneDetails.
     *
     * Records which video is current: defaultVideoUrl when the regular video is chosen, or
     * video360Url when only the 360 view is available.
     *
     * Starts empty and is not assigned in populateStoneDetails, so showing it while still empty
     * sends showVideo to its not-found state.
     *
     * The video link currently chosen, either defaultVideoUrl or video360Url.
     */
    private String pdfUrl = "";
    private String stoneLink;

    /**
     * Shows a non-cancelable confirm dialog for one named action; only its two buttons close it.
     * Proceed compares actionName case-insensitively, runs the first match and then always
     * dismisses. Any name other than the four checked just closes the dialog, and data is read
     * only by the hold action.
     */
    private void showActionDialog(String actionName, JSONObject data) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.lab_alert_layout);

        TextView btnProceed = dialog.findViewById(R.id.txtProceed);
        TextView btnClose = dialog.findViewById(R.id.txtClose);

        btnProceed.setOnClickListener(v -> {
            if (actionName.equalsIgnoreCase("addToCart")) {
                confirmAddToCart();
            } else if (actionName.equalsIgnoreCase("addToAlvoRio")) {
                showHoldDialog(data);
            } else if (actionName.equalsIgnoreCase("addToWishList")) {
                showWishListDialog();
            } else if (actionName.equalsIgnoreCase("offerSend")) {
                // The offer screen is opened through MainActivity, so context must be a
                // MainActivity or the cast throws ClassCastException.
                String tag = OfferDiscountFragment2.class.getName();
                OfferDiscountFragment2 fragment = new OfferDiscountFragment2(discounts, 1);
                ((MainActivity) context).openFragment(fragment, tag, true);
            }
            dialog.dismiss();
        });

        btnClose.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        // Applied after show() to stretch the dialog window to full width while keeping its height
        // to the content.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Informational variant with only a close button. Like showActionDialog, it cannot be
     * dismissed by the back key or an outside touch.
     */
    private void showViewRequestDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_req_lab_alert_layout);

        TextView tvClose = dialog.findViewById(R.id.txtClose);
        tvClose.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    // Angle in degrees of the line between the first two touch pointers
    private float getRotationAngle(MotionEvent event) {
        // Subtracts pointer 1 from pointer 0, so swapping the fingers shifts the result by 180
        // degrees. atan2 keeps the sign of both axes and returns a value from -180 to 180 degrees.
        // Example: pointer 0 at (100, 100) and pointer 1 at (0, 0) give atan2(100, 100) = π/4,
        // which is 45 degrees. The event must hold at least two pointers.
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }
    /**
     * Switches the screen to the main WebView loading path, or to the details panel with the
     * video-not-found text when path is null or empty. Each branch sets a fixed list of views, and
     * any view not listed keeps its previous visibility, so a new panel has to be hidden in every
     * show method.
     */
    private void showVideo(String path) {
        if (path == null || path.equals("")) {
            // closeIcon is hidden only on this empty path, so the icon state chosen in
            // populateStoneDetails stays on screen while a video plays.
            closeIcon.setVisibility(View.GONE);
            circleLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
            stoneImageView.setVisibility(View.GONE);
            webView2.setVisibility(View.GONE);
            backIcon.setVisibility(View.GONE);
            baseImage.setVisibility(View.GONE);
            overlayImage.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
            errorText.setText(context.getResources().getString(R.string.vidNotFound));
            plotSectionLayout.setVisibility(View.GONE);
            plotInfoLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setVisibility(View.GONE);
            circleLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            stoneImageView.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);
            webView2.setVisibility(View.GONE);
            backIcon.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
            plotSectionLayout.setVisibility(View.GONE);
            plotInfoLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            baseImage.setVisibility(View.GONE);
            overlayImage.setVisibility(View.GONE);
            WebSettings webSettings = webView.getSettings();
            // Cache and history are cleared before each load, so a previous stone's page is
            // neither reused from cache nor reachable through back navigation.
            webView.clearCache(true);
            webView.clearHistory();
            // JavaScript and DOM storage let the loaded page run its scripts and keep local
            // storage. Overview mode plus a wide viewport fit the page to the screen width, and
            // built-in zoom without the on-screen controls leaves pinch zoom only.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setMinimumFontSize(10);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            webSettings.setSaveFormData(false);
            // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app; both overrides only call super.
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
            webView.loadUrl(path);
        }
    }
    /**
     * Same view switch and WebView setup as showVideo, used for a general page URL. Unlike
     * showVideo, it leaves closeIcon and the plot and action layouts as they were, and its empty
     * branch does not hide certificateIcon.
     */
    private void showWebView(String url) {
        if (url == null || url.equals("")) {
            circleLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
            webView2.setVisibility(View.GONE);
            backIcon.setVisibility(View.GONE);
            baseImage.setVisibility(View.GONE);
            overlayImage.setVisibility(View.GONE);
            stoneImageView.setVisibility(View.GONE);
            errorText.setText(context.getResources().getString(R.string.vidNotFound));
        } else {
            detailsLayout.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
            circleLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            stoneImageView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            certificateIcon.setVisibility(View.GONE);
            webView2.setVisibility(View.GONE);
            backIcon.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
            baseImage.setVisibility(View.GONE);
            overlayImage.setVisibility(View.GONE);
            WebSettings webPdfSettings = webView.getSettings();
            webView.clearCache(true);
            webView.clearHistory();
            webPdfSettings.setJavaScriptEnabled(true);
            webPdfSettings.setDomStorageEnabled(true);
            webPdfSettings.setMinimumFontSize(10);
            webPdfSettings.setLoadWithOverviewMode(true);
            webPdfSettings.setUseWideViewPort(true);
            webPdfSettings.setBuiltInZoomControls(true);
            webPdfSettings.setDisplayZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            webPdfSettings.setSaveFormData(false);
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
            webView.loadUrl(url);
            // Set after the load is started, so the WebView does not take focus from the
            // surrounding views.
            webView.setFocusable(false);
        }
    }
    /**
     * Loads url into stoneImageView through ImageLoader, showing progressBar until one of the two
     * listener overrides runs; both hide it again. A null or empty url shows the image-not-found
     * text instead, with the progress bar hidden.
     */
    private void showImage(String url) {
        if (url == null || url.equals("")) {
            detailsLayout.setVisibility(View.VISIBLE);
            errorText.setText(context.getResources().getString(R.string.imgNotFound));
            webView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
            stoneImageView.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);
            webView2.setVisibility(View.GONE);
            backIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
            circleLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            plotSectionLayout.setVisibility(View.GONE);
            plotInfoLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);

        } else {
            detailsLayout.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
            circleLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            plotSectionLayout.setVisibility(View.GONE);
            plotInfoLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            stoneImageView.setVisibility(View.VISIBLE);
            certificateIcon.setVisibility(View.GONE);
            webView2.setVisibility(View.GONE);
            backIcon.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
            // The progress bar is shown before the request starts, and only the listener overrides
            // below hide it.
            progressBar.setVisibility(View.VISIBLE);
            // The no_img_vid_diamond drawable is supplied with the request options. The listener
            // decides whether stoneImageView ends up enabled.
            Glide.with(context).load(url)
                    .apply(new RequestOptions().error(R.drawable.no_img_vid_diamond).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed( GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // This override receives an error object instead of a drawable. The
                            // view is disabled, and a disabled view does not deliver touches to an
                            // OnTouchListener.
                            stoneImageView.setEnabled(false);
                            progressBar.setVisibility(View.GONE);

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            stoneImageView.setEnabled(true);
                            // MATRIX draws the picture through the view's image matrix instead of
                            // fitting it to the bounds, so any scaling or panning has to be done
                            // by changing that matrix.
                            stoneImageView.setScaleType(ImageView.ScaleType.MATRIX);
                            progressBar.setVisibility(View.GONE);

                            return false;
                        }


                    }).into(stoneImageView);

        }
    }
    /**
     * Mirror of showImage for certificateIcon with the condition inverted. A non-empty url is
     * loaded with the ic_no_image_found drawable in its options; otherwise the
     * certificate-not-found text is shown and the progress bar stays hidden.
     */
    private void showCertificate(String url) {
        if (url != null && !url.equals("")) {
            plotSectionLayout.setVisibility(View.GONE);
            plotInfoLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            circleLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            stoneImageView.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.VISIBLE);
            webView2.setVisibility(View.GONE);
            backIcon.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(context).load(url)
                    .apply(new RequestOptions().error(R.drawable.ic_no_image_found).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .override(1500, 1300).dontAnimate()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed( GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Same enable rule as showImage: certificateIcon is disabled when the
                            // listener gets an error and enabled with MATRIX scaling when it gets
                            // a drawable.
                            certificateIcon.setEnabled(false);
                            progressBar.setVisibility(View.GONE);

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            certificateIcon.setEnabled(true);
                            certificateIcon.setScaleType(ImageView.ScaleType.MATRIX);
                            progressBar.setVisibility(View.GONE);

                            return false;
                        }
                    }).into(certificateIcon);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
            errorText.setText(context.getResources().getString(R.string.certiNotFound));
            webView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
            stoneImageView.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);
            webView2.setVisibility(View.GONE);
            backIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
            circleLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            plotSectionLayout.setVisibility(View.GONE);
            plotInfoLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Moves to another stone: it stores the id, animates detailMainLayout with slide_in_left for
     * next or slide_out_right for previous, and blanks the detail text views so the old stone's
     * values are not left on screen. populateStoneDetails builds its sendUserData messages from
     * stoneId, so stoneId is assigned before anything else.
     */
    private void switchStone(boolean isNext, String nextStoneId) {
        stoneId = nextStoneId;
        if (isNext) {
            detailMainLayout.startAnimation(
                    AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left));
        } else {
            detailMainLayout.startAnimation(
                    AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right));
        }
        shapeText.setText("");
        colorText.setText("");
        clarityText.setText("");
        clarityLabelText.setText("");
        caratText.setText("");
        labText.setText("");
        reportText.setText("");
        certLabel.setText("");
        cutText.setText("");
        polishText.setText("");
        ctLabel.setText("");
        countryText.setText("");
        serialNoText.setText("");
        grapPriceText.setText("");
        amountView.setText("");
        bidText.setText("");
        discountTagLabel.setText("");
        culetText.setText("");
        depthText.setText("");
        crownAngleText.setText("");
        pavilionHeightText.setText("");
        avgDiaText.setText("");
        gradeLabel.setText("");
        crownHeightText.setText("");
        availableLabel.setText("");
        ratioText.setText("");
        gridleText.setText("");
        pavilionAngleText.setText("");
        lowerHalfText.setText("");
        measurementText.setText("");
        keyToSymText.setText("");
        commentText.setText("");
        sgpCommentText.setText("");
        cutLabel2.setText("");
        cutLabel.setText("");
        gridleDescText.setText("");
        milkyText.setText("");
        conditionText.setText("");
        clarityGradeLabel.setText("");
        cutTypeText.setText("");
        cleanText.setText("");
        girdleGradeLabel.setText("");
        heightText.setText("");
        certDateLabel.setText("");
        cutQualityText.setText("");
        colorGradeText.setText("");
        lusterText.setText("");
        // Called last, after every field has been blanked.
        fetchStoneDetails(nextStoneId, userId);
    }
    /**
     * Must run after stoneDetails is filled. Several views are named differently from the keys
     * they show, so go by the key: ctLabel shows stoneSym, certLabel shows stoneFluo, gradeLabel
     * shows tablePercentage, girdleGradeLabel shows codeOfShade and availableLabel shows strLn.
     */
    private void populateStoneDetails() {
        serialNoText.setText(stoneDetails.get("serialNo"));
        caratText.setText(stoneDetails.get("weight"));
        shapeText.setText(stoneDetails.get("shapeCode"));
        colorText.setText(stoneDetails.get("stoneColor"));
        colorLabelText.setText(stoneDetails.get("stoneColor"));
        countryText.setText(stoneDetails.get("country"));
        clarityText.setText(stoneDetails.get("stoneClarity"));
        clarityLabelText.setText((stoneDetails.get("stoneClarity")));
        cutText.setText((stoneDetails.get("stoneCut")));
        polishText.setText((stoneDetails.get("stonePolish")));
        ctLabel.setText((stoneDetails.get("stoneSym")));
        labText.setText((stoneDetails.get("stoneLab")));
        reportText.setText((stoneDetails.get("stoneReport")));
        certLabel.setText((stoneDetails.get("stoneFluo")));
        milkyText.setText((stoneDetails.get("codeOfMilky")));
        girdleGradeLabel.setText((stoneDetails.get("codeOfShade")));
        cleanText.setText((stoneDetails.get("eyeClean")));
        gradeLabel.setText((stoneDetails.get("tablePercentage")));
        gridleText.setText((stoneDetails.get("girdle")));
        crownAngleText.setText((stoneDetails.get("crownAngle")));
        crownHeightText.setText((stoneDetails.get("crownHeight")));
        pavilionAngleText.setText((stoneDetails.get("pavilionAngle")));
        pavilionHeightText.setText((stoneDetails.get("pavilionHeight")));
        culetText.setText((stoneDetails.get("codeOfCulet")));
        lusterText.setText((stoneDetails.get("codeOfLuster")));
        measurementText.setText((stoneDetails.get("measurement")));
        avgDiaText.setText((stoneDetails.get("diameter")));
        ratioText.setText((stoneDetails.get("ratio")));
        depthText.setText((stoneDetails.get("totDepth")));
        availableLabel.setText((stoneDetails.get("strLn")));
        lowerHalfText.setText((stoneDetails.get("lrHalf")));
        keyToSymText.setText((stoneDetails.get("keyToSym")));
        commentText.setText((stoneDetails.get("comment")));
        sgpCommentText.setText((stoneDetails.get("sgpComment")));
        gridleDescText.setText((stoneDetails.get("gridleDesc")));
        // The URL fields are refreshed here, before the linkType branch below chooses which one to
        // show.
        stoneImageUrl = stoneDetails.get("stoneImage");
        videoUrl = stoneDetails.get("stoneVideo");
        certificateUrl = stoneDetails.get("stoneCertificate");
        inclusionUrl = stoneDetails.get("inclusionPlottingUrl");
        imageUrl = stoneDetails.get("saveImageUrl");

        defaultVideoUrl = stoneDetails.get("saveVideoUrl");
        // A non-empty stored language is reduced to one of two values: en_US stays en_US and
        // anything else is rewritten as zh, and the matching Locale is then applied through
        // UiUtils.setLocale. An empty stored value leaves the locale untouched.
        if (!PrefsStore.getLanguage(context).equals("")) {
            Locale locale = null;
            if (PrefsStore.getLanguage(context).equals("en_US")) {
                locale = new Locale("en", "US");
                PrefsStore.setLanguage(context, "en_US");
            } else {
                locale = new Locale("zh");
                PrefsStore.setLanguage(context, "zh");
            }
            UiUtils.setLocale(context, locale);
        }
        if (linkType != null) {
            if (linkType.equals(LinkType.valueOf("videoLink"))) {
                sendUserData("StoneID : " + stoneId + " Video is checked");
                // The regular video wins when hasVideo is set. activeVideoUrl becomes
                // defaultVideoUrl while videoUrl is what actually plays, and closeIcon shows
                // ic_video_m only when a 360 view also exists. Example: hasVideo true and has360
                // false give hasVideoUrl true, closeIcon gone and showVideo(videoUrl).
                if (hasVideo) {
                    hasVideoUrl = true;
                    activeVideoUrl = defaultVideoUrl;
                    if (has360) {
                        closeIcon.setImageResource(R.drawable.ic_video_m);
                        closeIcon.setVisibility(View.VISIBLE);
                    } else {
                        closeIcon.setVisibility(View.GONE);
                    }
                    showVideo(videoUrl);
                } else if (has360) {
                    if (hasVideo) {
                        closeIcon.setImageResource(R.drawable.ic_vid360);
                        closeIcon.setVisibility(View.VISIBLE);
                    } else {
                        closeIcon.setVisibility(View.GONE);
                    }
                    hasVideoUrl = false;
                    activeVideoUrl = video360Url;
                    showVideo(video360Url);
                } else {
                    // Neither flag is set, so video360Url is passed as is; an empty value ends in
                    // the not-found panel.
                    showVideo(video360Url);
                }
            } else if (linkType.equals(LinkType.valueOf("imageLink"))) {
                sendUserData("StoneID : " + stoneId + " Image is checked");
                showImage(stoneImageUrl);
            } else if (linkType.equals(LinkType.valueOf("pdfLink"))) {
                sendUserData("StoneID : " + stoneId + " Certificate is checked");
                showCertificate(certificateUrl);
            } else if (linkType.equals(LinkType.valueOf("parameterLink"))) {
                // parameterLink shows the parameters through showMessageOnly, while plottingLink
                // and proportionLink share updateMediaViews.
                showMessageOnly();
            } else if (linkType.equals(LinkType.valueOf("plottingLink"))
                    || linkType.equals(LinkType.valueOf("proportionLink"))) {
                updateMediaViews();
            } else if (linkType.equals(LinkType.valueOf("phygital"))) {
                // Hides every panel, then lets showImage bring back the stone image. It opens
                // PhygitalDialog with the serial number, shape, clarity, size, colour and lab read
                // back from the TextViews filled above, so these lines must stay after those
                // setText calls. The constructor takes clarity before size, and per_price comes
                // from basePrice.
                if (phygitalUrl != null) {
                    inclusionPlotLayout.setVisibility(View.GONE);
                    detailsLayout.setVisibility(View.GONE);
                    mediaLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    stoneImageView.setVisibility(View.GONE);
                    certificateIcon.setVisibility(View.GONE);
                    webView2.setVisibility(View.GONE);
                    backIcon.setVisibility(View.GONE);
                    previewImage.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    circleLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    plotSectionLayout.setVisibility(View.GONE);
                    plotInfoLayout.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.GONE);
                    showImage(stoneImageUrl);
                    String shape = shapeText.getText().toString().trim();
                    String size = caratText.getText().toString().trim();
                    String color = colorText.getText().toString().trim();
                    String clarity = clarityText.getText().toString().trim();
                    String lab = labText.getText().toString().trim();
                    double per_price = basePrice;
                    PhygitalDialog bottomSheet = new PhygitalDialog(serialNoText.getText().toString().trim(), shape,clarity, size, color, lab, per_price);
                    bottomSheet.show(getParentFragmentManager(), bottomSheet.getTag());

                }
            }
        }
        // Action icons are greyed out and disabled for a sold stone
        if (isSold) {
            // ImageView.setAlpha(int) uses a 0 to 255 scale, so 128 is about half opacity and 255
            // is fully opaque. setClickable(false) blocks the clicks, and the alpha only shows
            // that state.
            primaryActionIcon.setClickable(false);
            primaryActionIcon.setAlpha(128);
            secondaryActionIcon.setClickable(false);
            secondaryActionIcon.setAlpha(128);
            wishlistIcon.setClickable(false);
            wishlistIcon.setAlpha(128);
            addOffDiscImage.setClickable(false);
            addOffDiscImage.setAlpha(128);
            deleteImage.setClickable(false);
            deleteImage.setAlpha(128);
            rotateButton.setClickable(false);
            rotateButton.setAlpha(128);
            compareIcon.setClickable(false);
            compareIcon.setAlpha(128);
            certIcon.setClickable(false);
            certIcon.setAlpha(128);
            cartIcon.setClickable(false);
            cartIcon.setAlpha(128);
            bidButtonSecondary.setClickable(false);
            bidButtonSecondary.setAlpha(128);
            bidButton.setClickable(false);
            bidButton.setAlpha(128);

        } else {
            // Both branches must list the same icons; an icon left out here would stay dimmed and
            // unclickable after a download ends.
            primaryActionIcon.setClickable(true);
            primaryActionIcon.setAlpha(255);
            secondaryActionIcon.setClickable(true);
            secondaryActionIcon.setAlpha(255);

            wishlistIcon.setClickable(true);
            wishlistIcon.setAlpha(255);

            addOffDiscImage.setClickable(true);
            addOffDiscImage.setAlpha(255);

            deleteImage.setClickable(true);
            deleteImage.setAlpha(255);

            rotateButton.setClickable(true);
            rotateButton.setAlpha(255);

            compareIcon.setClickable(true);
            compareIcon.setAlpha(255);

            certIcon.setClickable(true);
            certIcon.setAlpha(255);

            cartIcon.setClickable(true);
            cartIcon.setAlpha(255);

            bidButtonSecondary.setClickable(true);
            bidButtonSecondary.setAlpha(255);

            bidButton.setClickable(true);
            bidButton.setAlpha(255);

        }
        // Runs after the download block so it can override it: when the first discount does not
        // allow bid editing, bidButton is dimmed and unclickable even when nothing is downloading.
        // An empty discounts list skips this check.
        if(!discounts.isEmpty() && !discounts.get(0).isAllowEditBid()){
            bidButton.setClickable(false);
            bidButton.setAlpha(128);
        }
    }

    private TextView proportionMessage;
    private TextView bottomLabel;



    /**
     * Runs two independent blocks, one after the other. The first chooses between the detail page
     * in webView2 and the "proportion not found" message. The second chooses between the inclusion
     * image and the "plotting not found" message. Because the second block runs last, its settings
     * win for the views both blocks touch, such as progressBar and compareIcon. With an inclusion
     * link but no detail link, for example, the progress bar ends up visible.
     */
    private void updateMediaViews() {
        if (detailUrl != null && !detailUrl.equals("")) {
            detailsLayout.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            stoneImageView.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);
            webView2.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            compareIcon.setVisibility(View.GONE);
            circleLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            WebSettings webSettings = webView2.getSettings();
            // Passing true also clears the WebView's disk cache, so the page is fetched again
            // rather than served from an earlier load.
            webView2.clearCache(true);
            webView2.clearHistory();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // Wide viewport plus overview mode fits a desktop-width page to the screen; zoom stays
            // available by pinch while the on-screen zoom buttons are hidden.
            webSettings.setMinimumFontSize(10);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webView2.setVerticalScrollBarEnabled(false);
            webSettings.setSaveFormData(false);

            // Setting any WebViewClient keeps navigation inside this WebView instead of handing
            // links to an external browser; both overrides only call super.
            webView2.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                }
            });
            // Loads asynchronously. Nothing in this document hides progressBar when the page
            // finishes; only the image listener below does.
            webView2.loadUrl(detailUrl);
        } else {
            detailsLayout.setVisibility(View.GONE);
            proportionMessage.setText(context.getResources().getString(R.string.proportionNotFound));
            webView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
            stoneImageView.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);
            webView2.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            compareIcon.setVisibility(View.GONE);
            circleLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);

        }
        if (inclusionUrl != null && !inclusionUrl.equals("")) {
            detailsLayout.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            stoneImageView.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);
            backIcon.setVisibility(View.VISIBLE);
            compareIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            plotSectionLayout.setVisibility(View.VISIBLE);
            plotInfoLayout.setVisibility(View.VISIBLE);
            baseImage.setVisibility(View.VISIBLE);
            backupIcon.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);

            // The placeholder appears in backIcon until the inclusion image arrives; the disk
            // cache follows the loader's default strategy.
            Glide.with(context).load(inclusionUrl).apply(new RequestOptions().placeholder(R.drawable.ic_no_image_found).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {

                    // Hides the progress indicator on failure too, so a broken link never leaves
                    // the spinner showing.
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(backIcon);
        } else {
            detailsLayout.setVisibility(View.GONE);
            bottomLabel.setText(context.getResources().getString(R.string.plottingNotFound));
            webView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
            stoneImageView.setVisibility(View.GONE);
            certificateIcon.setVisibility(View.GONE);
            backIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            compareIcon.setVisibility(View.GONE);
            plotSectionLayout.setVisibility(View.VISIBLE);
            plotInfoLayout.setVisibility(View.VISIBLE);
            baseImage.setVisibility(View.GONE);
            backupIcon.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);

        }
    }

    private void shareLink() {
        // Shares whatever text stoneShareLink holds when the menu item is tapped.
        shareText(stoneShareLink);
    }

    private void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the intent in a chooser asks the user to pick a target app every time instead
        // of reusing a saved default.
        startActivity(Intent.createChooser(intent, "Share Link"));
    }

    /**
     * Hides every content panel and shows only mediaLayout, leaving the screen with just that
     * layout's message.
     */
    private void showMessageOnly() {
        detailsLayout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        stoneImageView.setVisibility(View.GONE);
        certificateIcon.setVisibility(View.GONE);
        webView2.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
        compareIcon.setVisibility(View.GONE);
        mediaLayout.setVisibility(View.VISIBLE);
        circleLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        plotSectionLayout.setVisibility(View.GONE);
        plotInfoLayout.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);

    }

    /**
     * Straight-line distance between the first two pointers, e.g. (0,0) and (3,4) give 5. Callers
     * must make sure the event has at least two pointers, because index 1 is read unconditionally.
     */
    private float fingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Posts the user id and the given text to the tracking endpoint; both callbacks are empty, so
     * the outcome is ignored.
     */
    private void sendUserData(String trackingText) {
        JSONObject js = new JSONObject();
        try {
            js.put("userId", userId);
            js.put("otherData", trackingText);

            JsonApi.postJsonChecked(getActivity(), ApiUrls.saveUserTrackingUrl, js, true, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onError(String error) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // container is passed only so the layout parameters resolve.
        return inflater.inflate(R.layout.fragment_stone_deatailsfor_rbid, container, false);
    }


    @Override
    public void onDestroy() {
        // Unregisters downloadReceiver from context only when one has been set, since
        // unregistering a receiver that was never registered throws.
        super.onDestroy();

        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Share and download follow the same gate: with no network a toast is shown; on API 23 and
     * above, if permissions are missing, they are requested and the tap is consumed without
     * acting, so the user must tap again after granting.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            if (DialogHelper.isNetworkAvailable(context)) {
                // Below API 23 permissions are granted at install time, so the action runs
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(getActivity());
                    if (!permissionHelper.hasAllPermissions()) {
                        permissionHelper.setActivity(getActivity());
                        permissionHelper.checkAndRequestPermissions();
                        return true;
                    }
                    shareLink();
                } else {
                    shareLink();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (id == R.id.action_download) {
            if (DialogHelper.isNetworkAvailable(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(getActivity());
                    if (!permissionHelper.hasAllPermissions()) {
                        permissionHelper.setActivity(getActivity());
                        permissionHelper.checkAndRequestPermissions();
                        return true;
                    }
                    showDownloadDialog();
                } else {
                    showDownloadDialog();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Forces both actions visible whenever the menu is prepared, whatever state the screen is
        // in.
        menu.findItem(R.id.action_share).setVisible(true);
        menu.findItem(R.id.action_download).setVisible(true);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Converts a price the user typed into a discount against the row's gRap value: discount = 100
     * - (typed / gRap) * 100. With gRap 1000 and 800 typed the discount is 20, shown as the hint
     * "20.00". If the row's allowed discount is "12", the limit is 17, so 20 sets an error and
     * disables btn. Typing 850 gives 15, which enables btn. An empty field clears the error and
     * hint and disables btn.
     */
    void validateDiscount(List<Discount> discounts, int position, EditText finalDis, EditText amont, TextView btn) {
        double typedPrice = 0;
        // -999 marks an empty entry
        if (!finalDis.getText().toString().trim().isEmpty()) {
            String typedText = finalDis.getText().toString().trim();
            // Input starting with a dot is replaced by "0" in both the value and the field, so
            // ".5" is treated as zero rather than 0.5.
            if (typedText.startsWith(".")) {
                typedText = "0";
                finalDis.setText("0");
            }
            typedPrice = Double.parseDouble(typedText);
        } else {
            typedPrice = -999;
        }

        if (typedPrice != -999) {
            double disFroUser = (100 - (typedPrice / discounts.get(position).getgRap()) * 100);
            amont.setHint(String.valueOf(priceFormat.format(disFroUser)));

            // The user may go up to 5 percentage points past the discount stored for this row; the
            // stored discount is parsed from text on every call.
            if (disFroUser > (Double.parseDouble(discounts.get(position).getDiscount()) + 5)) {
                finalDis.setError(context.getResources().getString(R.string.discountError));
                finalDis.requestFocus();

            } else {
                finalDis.setError(null);
                btn.setEnabled(true);
                btn.setClickable(true);
                // Returning here skips the disabling at the end, so only an accepted discount
                // leaves the button enabled.
                return;
            }

        } else {
            finalDis.setError(null);
            amont.setHint("");
        }
        // Reached for both an over-limit discount and an empty field, so the button stays off
        // until a valid value is entered.
        btn.setEnabled(false);
        btn.setClickable(false);

    }

    /**
     * Fetches this user's bid terms and updates the static fields plus the bid labels; callers
     * must have filled discounts, basePrice, totalPrice and stoneDetails first, because the reply
     * reads them directly.
     */
    public void loadTerms() {
        String url = ApiUrls.getEBidTermsUserUrl + userId;
        JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int status = jsonResponse.getInt("status");
                    if (status == 200 && jsonResponse.has("data")) {
                        JSONObject wishlistArray = jsonResponse.getJSONObject("data");
                        if (wishlistArray.has("terms") && !wishlistArray.isNull("terms")) {
                            // Absent or null keys leave the static fields at their previous
                            // values, which may come from an earlier fragment.
                            lastStoneId = wishlistArray.getString("terms");
                        }
                        if (wishlistArray.has("termsDays") && !wishlistArray.isNull("termsDays")) {
                            currentVideoUrl = wishlistArray.getString("termsDays");
                        }
                        if (!lastStoneId.isEmpty() && !currentVideoUrl.isEmpty()) {
                            inWishlist = true;
                        }

                        if (wishlistArray.has("isBidFper") && !wishlistArray.isNull("isBidFper")) {

                            bidFper = wishlistArray.getBoolean("isBidFper");
                            if (discounts.isEmpty()) {
                                return;
                            }
                            if (bidFper) {
                                // When bidFper is true, calculateBidPrice's result is shown as the
                                // amount and used as a percentage off gRap. With gRap 5000 and a
                                // result of 20, the per-carat price is 5000 * 80 / 100 = 4000, and
                                // a weight of 1.5 gives a total of 6000.00.
                                amountView.setText(String.format("%.2f", calculateBidPrice(0, basePrice)));
                                double price = discounts.get(0).getgRap();
                                price = (price * (100 - calculateBidPrice(0, basePrice))) / 100;
                                bidText.setText(String.format("%.2f", price));
                                // The "weight" entry is multiplied into the total; a non-numeric
                                // entry such as the "-" placeholder shows "-" as the total.
                                try {
                                    double aFloat = Double.parseDouble(stoneDetails.get("weight").replace(',', '.'));
                                    discountTagLabel.setText(String.format("%.2f", price * aFloat));
                                } catch (NumberFormatException e) {
                                    discountTagLabel.setText("-");
                                }
                            } else {
                                // Otherwise the stored per-carat price, basePrice and totalPrice
                                // are shown unchanged.
                                bidText.setText(discounts.get(0).getPerCaratPrice());
                                amountView.setText(String.format("%.2f", basePrice));
                                discountTagLabel.setText(String.format("%.2f", totalPrice));
                            }

                        }

                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged; any labels already set stay as they were.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                // Only inWishlist is reset on a network error; the static fields keep their
                // earlier values.
                inWishlist = false;

            }
        });
    }

    private TextView commentLabel;
    private TextView rapTitle;
    private TextView rateLabel;
    private TextView discountLabel;
    private TextView depthGradeLabel;
    private TextView proportionRequestText;
    private TextView countLabel;
    private TextView caratLabel;
    private TextView shapeLabel;
    private TextView colorLabel2;
    private TextView clarityLabel2;
    private TextView polishLabel;
    private TextView labLabel;
    private TextView colorLabel;
    private TextView floLabel;
    ScrollView contentScroll;
    /**
     * The SessionManager created in onViewCreated and used there to
     * read the user details map.
     */
    private SessionManager userSession;
    private ImageView videoImage;
    private ImageView fullscreenIcon2;

    /**
     * Static like cartIcon and reassigned in onViewCreated, so they always point at the most
     * recently bound view.
     */
    public static ImageView viewMyBidRbidIcon, editMyBidIcon;

    /**
     * Runs every time the fragment's view is created. Arguments and the session must be readable
     * at this point, because later steps depend on discountCode, selectedId and userId.
     * Widgets are bound before any listener is set or any load call is made, because the load
     * calls and the visibility switch at the end use those fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stores the context once so that resources, system services and the session below all use
        // the same one.
        context = getActivity();
        UiUtils.setActionBarTitle(this.context, this.context.getResources().getString(R.string.stoneDetails));
        DialogHelper.setAppLocale(getActivity());
        // Clears the activity's static back-press handler, so a handler left by an earlier screen
        // does not run while this one is shown.
        MainActivity.backPressHandler = null;
        // Each key is null-checked before use. A missing or null value keeps the field's default
        // ("" for discountCode, none for the view request's selectedId).
        if (getArguments() != null) {
            if (getArguments().getString("searchValue") != null) {
                discountCode = getArguments().getString("searchValue");
            }
            if (getArguments().getString("viewId") != null) {
                selectedId = getArguments().getString("viewId");
            }
        }
        // The DownloadManager service and a receiver for ACTION_DOWNLOAD_COMPLETE are set up here.
        // Every finished system download is then broadcast to downloadReceiver while it stays
        // registered. Each view creation registers it again.
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // A fresh SessionManager is built on each view creation. Reading "uId" into the String userId fails
        // with ClassCastException if the stored value has another type.
        userSession = new SessionManager(context);
        userId = userSession.getUserDetails().get("uId");
        // Field names here do not always match their layout ids. For example, cutLabel is bound to
        // txtGirdleOpen and clarityLabel to txtPavillionOpen, so go by the id when tracing a
        // widget.
        gridleDescText = (TextView) view.findViewById(R.id.txtGridleDesc);
        cutLabel = (TextView) view.findViewById(R.id.txtGirdleOpen);
        clarityLabel = (TextView) view.findViewById(R.id.txtPavillionOpen);
        detailMainLayout = (RelativeLayout) view.findViewById(R.id.detailMainLayout);
        phygitalLayout = (LinearLayout) view.findViewById(R.id.llPhygital);
        mediaPanel = (LinearLayout) view.findViewById(R.id.table);
        // nextImage is bound to imgPrev and fullscreenIcon2 to imgNext. These are the two arrows
        // the error branch at the end makes visible.
        nextImage = (ImageView) view.findViewById(R.id.imgPrev);
        fullscreenIcon2 = (ImageView) view.findViewById(R.id.imgNext);
        certificateIcon = (ImageView) view.findViewById(R.id.imageViewCerti);
        colorValueLayoutB = (LinearLayout) view.findViewById(R.id.cutLayout);
        actionLayout2 = (LinearLayout) view.findViewById(R.id.fancyColorLayout);
        clarityLayout = (LinearLayout) view.findViewById(R.id.clarityLayout);
        colorCalLayout = (LinearLayout) view.findViewById(R.id.colCalLayout);
        countryText = (TextView) view.findViewById(R.id.stone_location);
        clarityLabelText = (TextView) view.findViewById(R.id.stone_calarity1);
        colorLabelText = (TextView) view.findViewById(R.id.stone_fcolor);
        bottomLabel = (TextView) view.findViewById(R.id.txtPlottingMessage);
        depthGradeLabel = (TextView) view.findViewById(R.id.txtPlottingRequest);
        proportionMessage = (TextView) view.findViewById(R.id.txtProportionMessage);
        proportionRequestText = (TextView) view.findViewById(R.id.txtProportionRequest);
        contentLayout = (LinearLayout) view.findViewById(R.id.proportionLayout);
        circleLayout = (LinearLayout) view.findViewById(R.id.proportionNotFoundLayout);
        plotSectionLayout = (LinearLayout) view.findViewById(R.id.plottingLayout);
        plotInfoLayout = (LinearLayout) view.findViewById(R.id.ppLayout);
        actionLayout = (LinearLayout) view.findViewById(R.id.plottingNotFoundLayout);
        inclusionCatList = (RecyclerView) view.findViewById(R.id.recInclusionCat);
        discountList = (RecyclerView) view.findViewById(R.id.recInclusionSubCat);
        inclusionPlotLayout = (LinearLayout) view.findViewById(R.id.inclusionPlotLayout);
        pinIcon = (ImageView) view.findViewById(R.id.imgShapeImage);
        compareIcon = (ImageView) view.findViewById(R.id.imageViewNotFound);
        detailsLayout = (LinearLayout) view.findViewById(R.id.notFoundLayout);
        bottomUpLayout = (LinearLayout) view.findViewById(R.id.bottomUp2);
        errorText = (TextView) view.findViewById(R.id.txtMessage);
        discountLabel = (TextView) view.findViewById(R.id.txtRequest);
        // The this::onClick method reference and passing this both send clicks to the same
        // onClick. Which widget was tapped must therefore be told apart by its view there.
        discountLabel.setOnClickListener(this::onClick);
        proportionRequestText.setOnClickListener(this::onClick);
        nextImage.setOnClickListener(this::onClick);
        fullscreenIcon2.setOnClickListener(this::onClick);
        depthGradeLabel.setOnClickListener(this::onClick);

        // Price section: the titles use the Title ids and the values use the stone_ ids, for
        // example stone_rap feeds amountView.
        contentScroll = (ScrollView) view.findViewById(R.id.scrDetailForm);
        commentLabel = (TextView) view.findViewById(R.id.txtRapRateTitle);
        rapTitle = (TextView) view.findViewById(R.id.txtRapTitle);
        emptyLabel = (TextView) view.findViewById(R.id.txtPricePerCaratTitle);
        infoLabel = (TextView) view.findViewById(R.id.txtTotalTitle);
        grapPriceText = (TextView) view.findViewById(R.id.stone_raprate);
        amountView = (TextView) view.findViewById(R.id.stone_rap);
        bidText = (TextView) view.findViewById(R.id.stone_pricects);
        rateLabel = (TextView) view.findViewById(R.id.stone_total);

        sgpCommentText = (TextView) view.findViewById(R.id.txtsgpComment);
        countLabel = (TextView) view.findViewById(R.id.txtStoneTitle);
        caratLabel = (TextView) view.findViewById(R.id.txtCaratTitle);
        shapeLabel = (TextView) view.findViewById(R.id.txtShapeTitle);
        colorLabel2 = (TextView) view.findViewById(R.id.txtColorTitle);
        clarityLabel2 = (TextView) view.findViewById(R.id.txtClarityTitle);
        cutLabel2 = (TextView) view.findViewById(R.id.txtCutTitle);
        polishLabel = (TextView) view.findViewById(R.id.txtPolishTilte);
        priceLabel = (TextView) view.findViewById(R.id.txtSymTitle);
        labLabel = (TextView) view.findViewById(R.id.txtLabTitle);
        colorLabel = (TextView) view.findViewById(R.id.txtReportTitle);
        floLabel = (TextView) view.findViewById(R.id.txtFluorTitle);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

        // Core grading values. ctLabel is bound to stone_symm and certLabel to stone_fiu despite
        // their names.
        serialNoText = (TextView) view.findViewById(R.id.stock);
        caratText = (TextView) view.findViewById(R.id.stone_carat);
        shapeText = (TextView) view.findViewById(R.id.stone_shape);
        colorText = (TextView) view.findViewById(R.id.stone_color);
        clarityText = (TextView) view.findViewById(R.id.stone_clearity);
        cutText = (TextView) view.findViewById(R.id.stone_cut);
        polishText = (TextView) view.findViewById(R.id.stone_polish);
        ctLabel = (TextView) view.findViewById(R.id.stone_symm);
        labText = (TextView) view.findViewById(R.id.stone_lab);
        reportText = (TextView) view.findViewById(R.id.stone_report);
        certLabel = (TextView) view.findViewById(R.id.stone_fiu);
        stoneImageView = (ImageView) view.findViewById(R.id.imageView);
        videoImage = (ImageView) view.findViewById(R.id.imgVideo);
        certiImage = (ImageView) view.findViewById(R.id.imgCerti);
        parameterImage = (ImageView) view.findViewById(R.id.imgParameter);
        backImage = (ImageView) view.findViewById(R.id.imgPlotting);
        proportionImage = (ImageView) view.findViewById(R.id.imgProportion);
        fullscreenIcon = (ImageView) view.findViewById(R.id.imgPhysical);
        baseImage = (ImageView) view.findViewById(R.id.inclusionImageView);
        backupIcon = (ImageView) view.findViewById(R.id.imgInclusionCircle);
        mediaLayout = (LinearLayout) view.findViewById(R.id.parameterLayout);

        milkyText = (TextView) view.findViewById(R.id.txtMilky);
        lusterText = (TextView) view.findViewById(R.id.txtLuster);
        cleanText = (TextView) view.findViewById(R.id.txtClean);
        extraFacetText = (TextView) view.findViewById(R.id.txtExtraFacet);
        measurementText = (TextView) view.findViewById(R.id.txtMeasurement);
        avgDiaText = (TextView) view.findViewById(R.id.txtAvgDia);
        ratioText = (TextView) view.findViewById(R.id.txtRatio);
        depthText = (TextView) view.findViewById(R.id.txtDepth);
        gradeLabel = (TextView) view.findViewById(R.id.txtTable);
        crownAngleText = (TextView) view.findViewById(R.id.txtCAngle);
        crownHeightText = (TextView) view.findViewById(R.id.txtCHeight);
        pavilionAngleText = (TextView) view.findViewById(R.id.txtPAngle);
        pavilionHeightText = (TextView) view.findViewById(R.id.txtPHeight);
        availableLabel = (TextView) view.findViewById(R.id.txtSLength);
        lowerHalfText = (TextView) view.findViewById(R.id.txtLHalf);
        culetText = (TextView) view.findViewById(R.id.txtCulet);

        // Inclusion text fields for table, side, symbol, shade, comment and girdle. certDateLabel
        // and clarityGradeLabel hold the "Black" counts despite their names.
        conditionText = (TextView) view.findViewById(R.id.txtIncTable);
        certDateLabel = (TextView) view.findViewById(R.id.txtIncTabBlack);
        cutQualityText = (TextView) view.findViewById(R.id.txtIncTabOpen);
        heightText = (TextView) view.findViewById(R.id.txtSide);
        clarityGradeLabel = (TextView) view.findViewById(R.id.txtSideBlack);
        cutTypeText = (TextView) view.findViewById(R.id.txtSideOpen);
        keyToSymText = (TextView) view.findViewById(R.id.txtSymbol);
        girdleGradeLabel = (TextView) view.findViewById(R.id.txtShade);
        commentText = (TextView) view.findViewById(R.id.txtComment);
        girdleText = (TextView) view.findViewById(R.id.txtGridle);
        gridleText = girdleText;
        bidButton = view.findViewById(R.id.bidButton);
        bidButtonAlt = view.findViewById(R.id.imgeditMyBid);
        bidButtonSecondary = view.findViewById(R.id.bidButtonSecondary);
        colorGradeText = view.findViewById(R.id.colorGradeText);
        discountTagLabel = view.findViewById(R.id.discountTagLabel);
        overlayImage = view.findViewById(R.id.overlayImage);
        previewImage = view.findViewById(R.id.previewImage);
        primaryActionIcon = view.findViewById(R.id.primaryActionIcon);
        secondaryActionIcon = view.findViewById(R.id.secondaryActionIcon);

        // Action icons. Each gets its listener right after lookup, so a tap can reach onClick even
        // before the load calls below finish.
        cartImage = (ImageView) view.findViewById(R.id.imgCart);
        cartImage.setOnClickListener(this::onClick);
        addOffDiscImage = (ImageView) view.findViewById(R.id.imgAddOffDisc);
        addOffDiscImage.setOnClickListener(this::onClick);
        wishlistIcon = (ImageView) view.findViewById(R.id.imgWishlist);
        wishlistIcon.setOnClickListener(this::onClick);
        deleteImage = (ImageView) view.findViewById(R.id.imgDelete);
        deleteImage.setOnClickListener(this::onClick);
        rotateButton = (ImageView) view.findViewById(R.id.imgViewRequest);
        rotateButton.setOnClickListener(this::onClick);

        // certIcon is bound to imgAlvoRio and playIcon to imgqc. fullscreenIcon, bound earlier
        // to imgPhysical, gets its listener here.
        certIcon = (ImageView) view.findViewById(R.id.imgAlvoRio);
        playIcon = (ImageView) view.findViewById(R.id.imgqc);
        certIcon.setOnClickListener(this::onClick);
        playIcon.setOnClickListener(this::onClick);
        fullscreenIcon.setOnClickListener(this::onClick);

        // Swap the action icon according to the search source
        if (searchSource != null) {
            // Runs only when searchSource is non-null. The first matching case wins and changes a
            // single icon. For example, "cart" turns the cart icon into a delete icon, and
            // "diskOffer" puts the view-request image on rotateButton. No case matches for other
            // sources, and every icon keeps its layout image.
            if (searchSource.equals(SearchSource.valueOf("cart"))) {
                cartImage.setImageResource(R.drawable.ic_delete);
            } else if (searchSource.equals(SearchSource.valueOf("wishList"))) {
                wishlistIcon.setImageResource(R.drawable.ic_delete);
            } else if (searchSource.equals(SearchSource.valueOf("ViewRequest"))) {
                rotateButton.setImageResource(R.drawable.ic_delete);
            } else if (searchSource.equals(SearchSource.valueOf("diskOffer"))) {
                rotateButton.setImageResource(R.drawable.ic_view_req_white);
            } else if (searchSource.equals(SearchSource.valueOf("recommend"))) {
                // "recommend" and "revisedPrice" both set the plain cart image on cartImage.
                cartImage.setImageResource(R.drawable.ic_cart);
            } else if (searchSource.equals(SearchSource.valueOf("revisedPrice"))) {
                cartImage.setImageResource(R.drawable.ic_cart);
            }
        }
        bottomLayout = (LinearLayout) view.findViewById(R.id.webLayout);
        webView = (WebView) view.findViewById(R.id.webView);
        webView2 = (WebView) view.findViewById(R.id.webPropo);
        closeIcon = (ImageView) view.findViewById(R.id.imgPlay);
        // The static fields are reassigned here from this view, replacing references to any
        // earlier view's widgets.
        cartIcon = (ImageView) view.findViewById(R.id.imgViewMyBid);
        bidButtonPrimary = cartIcon;
        viewMyBidRbidIcon = (ImageView) view.findViewById(R.id.imgViewMyBidRbid);
        editMyBidIcon = (ImageView) view.findViewById(R.id.imgeditMyBid);

        // Media and bid icons use the fragment itself as the listener. Their taps arrive in
        // onClick like the method-reference ones above.
        view.findViewById(R.id.imgStone).setOnClickListener(this);
        videoImage.setOnClickListener(this);
        certiImage.setOnClickListener(this);
        proportionImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        parameterImage.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        viewMyBidRbidIcon.setOnClickListener(this);
        editMyBidIcon.setOnClickListener(this);
        backIcon = (ImageView) view.findViewById(R.id.imageView3);
        backIcon2 = (ImageView) view.findViewById(R.id.imageView3);
        // Only these three views send touches to onTouch. backIcon2 is looked up but given no
        // listener here.
        backIcon.setOnTouchListener(this);
        certificateIcon.setOnTouchListener(this);
        baseImage.setOnTouchListener(this);
        // The lists are instance fields that outlive the view, and onViewCreated can run again on
        // the same instance. Clearing first keeps a recreated view from ending up with eight
        // categories instead of four.
        categoryList.clear();
        categoryList.add(new InclusionCategory("ALL", false));
        categoryList.add(new InclusionCategory("BLACK", false));
        categoryList.add(new InclusionCategory("OTHER", false));
        categoryList.add(new InclusionCategory("OPEN", false));
        displayNameList.clear();
        // Several codes share a label: BPP and PP both show PIN POINT, and BSPR and SPR both show
        // SPREADED. Do not search this list by label expecting a unique code. The -OPEN codes map
        // to the facet where the opening is (GIRDLE, PAVILION, TABLE, SIDE).
        displayNameList.add(new DisplayName("BPP", "PIN POINT"));
        displayNameList.add(new DisplayName("BMED", "MEDIUM"));
        displayNameList.add(new DisplayName("BSPR", "SPREADED"));
        displayNameList.add(new DisplayName("BHVY", "HEAVY"));
        displayNameList.add(new DisplayName("PP", "PIN POINT"));
        displayNameList.add(new DisplayName("SPR", "SPREADED"));
        displayNameList.add(new DisplayName("CRL", "CRYSTAL"));
        displayNameList.add(new DisplayName("FTR", "FEATHER"));
        displayNameList.add(new DisplayName("CLO", "CLOUD"));
        displayNameList.add(new DisplayName("SPOT", "SPOT"));
        displayNameList.add(new DisplayName("G-OPEN", "GIRDLE"));
        displayNameList.add(new DisplayName("P-OPEN", "PAVILION"));
        displayNameList.add(new DisplayName("T-OPEN", "TABLE"));
        displayNameList.add(new DisplayName("S-OPEN", "SIDE"));
        displayNameList.add(new DisplayName("NATURAL", "NATURAL"));
        displayNameList.add(new DisplayName("E-FACET", "E-FACET"));

        // loadStoneDetails always runs first. Then exactly one of the two detail calls runs,
        // chosen by isHoldAllowed. Because isHoldAllowed starts false and is not set above,
        // populateStoneDetails is the path taken unless something changes the flag before this
        // line.
        loadStoneDetails(accountId);
        if (isHoldAllowed) {
            fetchStoneDetails(accountId, userId);
        } else {
            populateStoneDetails();
        }
        // This check comes after the load calls, so errors recorded before this point decide the
        // layout. When there are none, only mediaPanel is shown, and the arrows and action icons
        // keep their layout visibility.
        if (errorMessages.size() > 0) {
            cartImage.setVisibility(View.GONE);
            addOffDiscImage.setVisibility(View.GONE);
            wishlistIcon.setVisibility(View.GONE);
            deleteImage.setVisibility(View.GONE);
            rotateButton.setVisibility(View.GONE);
            certIcon.setVisibility(View.GONE);
            mediaPanel.setVisibility(View.GONE);
            // In the error case, the two arrow views (imgNext and imgPrev) are made visible while
            // the media panel is hidden.
            fullscreenIcon2.setVisibility(View.VISIBLE);
            nextImage.setVisibility(View.VISIBLE);
        } else {
            // No errors: the media panel is shown. The other icons are not touched on this branch.
            mediaPanel.setVisibility(View.VISIBLE);
        }
    }

    private TextView errorLabel;
    public static boolean needsRefresh = false;
    Double tableValue;
    // 0 = idle, 1 = dragging, 2 = pinch zoom
    private int touchMode = 0;
    /**
     * Where the first finger went down; the drag offset is always measured from here.
     */
    private PointF startPoint = new PointF();
    /**
     * Despite its name this holds the finger spacing at pinch start, and the current spacing is
     * divided by it to get the scale.
     */
    private float currentScale = 1.0F;


    /**
     * Recomputes the price hint each time the discount changes, as gRap reduced by the discount
     * percent. Submit is enabled only when the discount is no more than the listed discount plus
     * 5. position must be a valid index into discountList.
     */
    void updateDiscountHint(List<Discount> discountList, int position, EditText priceInput, EditText discountInput, TextView submitButton) {
        // -999 marks an empty discount input
        double discountValue = -999.0D;
        if (!discountInput.getText().toString().trim().isEmpty()) {
            String discountText = discountInput.getText().toString().trim();
            // Text that starts with a dot, such as ".5", is replaced by 0 and the field is
            // rewritten, so it is parsed as 0 and not 0.5.
            if (discountText.startsWith(".")) {
                discountText = "0";
                discountInput.setText("0");
            }

            discountValue = Double.parseDouble(discountText);
        }

        if (discountValue != -999.0D) {
            // Example: gRap 1000 with a 12 percent discount gives 1000 * 88 / 100 = 880, shown as
            // 880.00.
            double calculatedPrice = discountList.get(position).getgRap() * (100.0D - discountValue) / 100.0D;
            priceInput.setHint(String.valueOf(priceFormat.format(calculatedPrice)));
            // The test is strict, so the limit itself passes. With a listed discount of 5, an
            // entry of 10 is accepted and 10.5 sets the error and disables submit.
            if (discountValue > Double.valueOf((Double.valueOf(discountList.get(position).getDiscount()) + 5.0D))) {
                discountInput.setError(this.context.getResources().getString(R.string.discountError));
                discountInput.requestFocus();
                submitButton.setEnabled(false);
                submitButton.setClickable(false);
            } else {
                discountInput.setError(null);
                submitButton.setEnabled(true);
                submitButton.setClickable(true);
            }
        } else {
            // An empty field clears the error and the hint, but submit still stays disabled.
            discountInput.setError(null);
            priceInput.setHint("");
            submitButton.setEnabled(false);
            submitButton.setClickable(false);
        }
    }

    /**
     * Only taps on subCatIncLayout do anything, and only after the adapter exists. The same
     * position selects the adapter row and the inclusionList entry.
     */
    @Override
    public void onItemClick(View view, int position) {
        int id = view.getId();
        if (id != R.id.catIncLayout) {
            if (id == R.id.subCatIncLayout && this.relatedAdapter != null) {
                this.backupIcon.setVisibility(View.GONE);
                // Marks the tapped row, then loads that inclusion's image into baseImage with a
                // no-image fallback, then loads the circles for that inclusion's id.
                this.relatedAdapter.handleItem(position);
                Glide.with(this.context).load(this.inclusionList.get(position).getUrl()).error(R.drawable.ic_no_image_found).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.baseImage);
                this.loadInclusionCircles(this.inclusionList.get(position).getId());
            }
        }
    }

    /**
     * All JSON building shares one try, so a JSONException in any case ends that click after
     * printing the stack trace, with nothing sent.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        JSONObject jsonObject;
        DialogFragment phygitalDialog;
        String fragmentName;
        try {
            switch (id) {
                case R.id.imgAddOffDisc:
                    if (DialogHelper.isNetworkAvailable(this.context)) {
                        // In the lab view the offer goes through an empty-payload action dialog;
                        // otherwise a OfferDiscountFragment2 is opened with the current discounts. That
                        // path casts context to MainActivity.
                        if (this.inLab) {
                            jsonObject = new JSONObject();
                            this.showActionDialog("offerSend", jsonObject);
                        } else {
                            fragmentName = OfferDiscountFragment2.class.getName();
                            OfferDiscountFragment2 discountFragment = new OfferDiscountFragment2(this.discounts, 1);
                            ((MainActivity) this.context).openFragment(discountFragment, fragmentName, true);
                        }
                    } else {
                        ToastUtils.showToast(this.context, this.context.getResources().getString(R.string.connection_off));
                    }
                    break;
                case R.id.imgCart:
                    if (DialogHelper.isNetworkAvailable(this.context)) {
                        // When the stone was reached from the cart, this button removes it instead
                        // of adding it.
                        if (this.searchSource != null && this.searchSource.equals(SearchSource.valueOf("cart"))) {
                            this.confirmClearStone();
                        } else if (this.inLab) {
                            jsonObject = new JSONObject();
                            this.showActionDialog("addToCart", jsonObject);
                        } else {
                            this.confirmAddToCart();
                        }
                    } else {
                        ToastUtils.showToast(this.context, this.context.getResources().getString(R.string.connection_off));
                    }
                    break;
                case R.id.imgCerti:
                    // Logs the view, resets the certificate image to the identity matrix, and sets
                    // linkType to pdfLink so a later configuration change shows the
                    // certificate-not-found text.
                    this.sendUserData("StoneID : " + this.stoneId + " Certificate is checked");
                    this.savedMatrix = new Matrix();
                    this.certificateIcon.setImageMatrix(this.savedMatrix);
                    this.inclusionPlotLayout.setVisibility(View.GONE);
                    this.showCertificate(this.certificateUrl);
                    this.linkType = LinkType.valueOf("pdfLink");
                    this.webView.clearCache(true);
                    this.webView.clearHistory();
                    break;
                case R.id.imgNext:
                    // Next moves on only while a later entry exists. The video links are emptied
                    // first so none from the current stone remains when switchStone runs.
                    if (this.currentIndex < this.errorMessages.size() - 1) {
                        this.webView.setVisibility(View.GONE);
                        this.webView.clearHistory();
                        this.videoUrl = "";
                        this.defaultVideoUrl = "";
                        this.activeVideoUrl = "";
                        ++this.currentIndex;
                        this.switchStone(true, this.errorMessages.get(this.currentIndex));
                    }
                    break;
                case R.id.imgParameter:
                    this.inclusionPlotLayout.setVisibility(View.GONE);
                    this.linkType = LinkType.valueOf("parameterLink");
                    this.showMessageOnly();
                    break;
                case R.id.imgPhysical:
                    this.sendUserData("StoneID : " + this.stoneId + " Video is checked");
                    this.inclusionPlotLayout.setVisibility(View.GONE);
                    this.webView.clearCache(true);
                    this.webView.clearHistory();
                    // Everything passed to PhygitalDialog is read from the labels on screen, so
                    // the dialog shows whatever those labels currently hold.
                    String shape = this.shapeText.getText().toString().trim();
                    String carat = this.caratText.getText().toString().trim();
                    String color = this.colorText.getText().toString().trim();
                    String clarity = this.clarityText.getText().toString().trim();
                    String lab = this.labText.getText().toString().trim();
                    String serialNo = this.serialNoText.getText().toString().trim();
                    double rate = this.basePrice;
                    phygitalDialog = new PhygitalDialog(serialNo, shape, clarity, carat, color, lab, rate);
                    phygitalDialog.show(getParentFragmentManager(), phygitalDialog.getTag());
                    break;
                case R.id.imgPlay:
                    // The play button toggles between the two videos. If the regular video is
                    // showing and a 360 video exists, it switches to the 360 one, and the close
                    // icon then offers the regular video only when hasVideo is set.
                    if (this.hasVideoUrl) {
                        if (this.has360) {
                            this.hasVideoUrl = false;
                            this.activeVideoUrl = this.video360Url;
                            this.showVideo(this.activeVideoUrl);
                            if (this.hasVideo) {
                                this.closeIcon.setImageResource(R.drawable.ic_vid360);
                                this.closeIcon.setVisibility(View.VISIBLE);
                            } else {
                                this.closeIcon.setVisibility(View.GONE);
                            }
                        } else {
                            this.closeIcon.setVisibility(View.GONE);
                        }
                    } else {
                        // The flag is set to true even when hasVideo is false; in that case
                        // nothing is loaded and the icon is hidden.
                        this.hasVideoUrl = true;
                        if (this.hasVideo) {
                            this.hasVideoUrl = true;
                            // The active link is recorded as defaultVideoUrl, while the web view
                            // is loaded with videoUrl.
                            this.activeVideoUrl = this.defaultVideoUrl;
                            this.showVideo(this.videoUrl);
                            if (this.has360) {
                                this.closeIcon.setImageResource(R.drawable.ic_video_m);
                                this.closeIcon.setVisibility(View.VISIBLE);
                            } else {
                                this.closeIcon.setVisibility(View.GONE);
                            }
                        } else {
                            this.closeIcon.setVisibility(View.GONE);
                        }
                    }
                    break;
                case R.id.imgPlotting:
                    this.inclusionPlotLayout.setVisibility(View.GONE);
                    // linkType is set before updateMediaViews runs; proportion below does the same
                    // with its own type.
                    this.linkType = LinkType.valueOf("plottingLink");
                    this.updateMediaViews();
                    break;
                case R.id.imgPrev:
                    // Previous works only above index 0 and clears the video links in the same way
                    // as next.
                    if (this.currentIndex > 0) {
                        this.webView.setVisibility(View.GONE);
                        this.webView.clearHistory();
                        this.videoUrl = "";
                        this.defaultVideoUrl = "";
                        this.activeVideoUrl = "";
                        --this.currentIndex;
                        this.switchStone(false, this.errorMessages.get(this.currentIndex));
                    }
                    break;
                case R.id.imgProportion:
                    this.inclusionPlotLayout.setVisibility(View.GONE);
                    this.linkType = LinkType.valueOf("proportionLink");
                    this.updateMediaViews();
                    break;
                case R.id.imgAlvoRio:
                    if (DialogHelper.isNetworkAvailable(this.context)) {
                        // Both counters start from zero on each tap before the usage limit is
                        // checked.
                        this.retryCount = 0;
                        this.doneCount = 0;
                        this.checkUsageLimit();
                    } else {
                        ToastUtils.showToast(this.context, this.context.getResources().getString(R.string.connection_off));
                    }
                    break;
                case R.id.imgStone:
                    this.sendUserData("StoneID : " + this.stoneId + " Image is checked");
                    // Resets the stone image to the identity matrix before loading it, then marks
                    // the image pane as current.
                    this.savedMatrix = new Matrix();
                    this.stoneImageView.setImageMatrix(this.savedMatrix);
                    this.showImage(this.stoneImageUrl);
                    this.inclusionPlotLayout.setVisibility(View.GONE);
                    this.linkType = LinkType.valueOf("imageLink");
                    break;
                case R.id.imgVideo:
                    this.sendUserData("StoneID : " + this.stoneId + " Video is checked");
                    this.inclusionPlotLayout.setVisibility(View.GONE);
                    this.linkType = LinkType.valueOf("videoLink");
                    this.webView.clearCache(true);
                    this.webView.clearHistory();
                    // Plays the regular video when the flag is true, otherwise the 360 video. The
                    // close icon shows the icon of the video that is not playing, when that video
                    // exists.
                    if (this.hasVideoUrl) {
                        this.activeVideoUrl = this.defaultVideoUrl;
                        this.showVideo(this.videoUrl);
                        if (this.has360) {
                            this.closeIcon.setImageResource(R.drawable.ic_video_m);
                            this.closeIcon.setVisibility(View.VISIBLE);
                        } else {
                            this.closeIcon.setVisibility(View.GONE);
                        }
                    } else {
                        if (this.hasVideo) {
                            this.closeIcon.setImageResource(R.drawable.ic_vid360);
                            this.closeIcon.setVisibility(View.VISIBLE);
                        } else {
                            this.closeIcon.setVisibility(View.GONE);
                        }

                        this.activeVideoUrl = this.video360Url;
                        this.showVideo(this.activeVideoUrl);
                    }
                    break;
                case R.id.imgViewMyBid:
                    // Both bid buttons open the same dialog, using the serial number of the first
                    // discount entry.
                    phygitalDialog = new PlaceBidDialog(this.discounts.get(0).getSerialNo(), this.userId);
                    phygitalDialog.show(getParentFragmentManager(), phygitalDialog.getTag());
                    break;
                case R.id.imgViewRequest:
                    if (DialogHelper.isNetworkAvailable(this.context)) {
                        // From the view-request list this builds a delete payload with one
                        // selectedId entry for each discount. The list key is added only when at
                        // least one entry exists.
                        if (this.searchSource != null && this.searchSource.equals(SearchSource.valueOf("ViewRequest"))) {
                            jsonObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();

                            for (int i = 0; i < this.discounts.size(); ++i) {
                                JSONObject selectedIdJson = new JSONObject();
                                selectedIdJson.put("id", this.selectedId);
                                jsonArray.put(selectedIdJson);
                            }

                            if (jsonArray.length() > 0) {
                                jsonObject.put("listOfJsonObject", jsonArray);
                            }

                            this.confirmDeleteStone(jsonObject);
                        } else {
                            // Otherwise the payload carries userId and the cart ids. The lab view
                            // opens a dialog without it, and the normal view passes it to the
                            // sheet.
                            jsonObject = new JSONObject();
                            jsonObject.put("userId", this.userId);
                            JSONArray stoneArray = new JSONArray();

                            for (int i = 0; i < this.cartStoneIds.size(); ++i) {
                                JSONObject stoneObject = new JSONObject();
                                stoneObject.put("pktMasterId", this.cartStoneIds.get(i));
                                stoneArray.put(stoneObject);
                            }

                            if (stoneArray.length() > 0) {
                                jsonObject.put("listOfJsonObject", stoneArray);
                            }

                            if (this.inLab) {
                                this.showViewRequestDialog();
                            } else {
                                this.showViewRequestSheet(jsonObject);
                            }
                        }
                    } else {
                        ToastUtils.showToast(this.context, this.context.getResources().getString(R.string.connection_off));
                    }
                    break;
                case R.id.imgWishlist:
                    if (DialogHelper.isNetworkAvailable(this.context)) {
                        // A stone already in the wishlist always asks for removal first, before
                        // the source or lab checks are tried.
                        if (!this.discounts.isEmpty() && this.discounts.get(0).isInWishlist()) {
                            this.confirmRemoveWishlist();
                        } else if (this.searchSource != null && this.searchSource.equals(SearchSource.valueOf("wishList"))) {
                            this.confirmClearStone();
                        } else if (this.inLab) {
                            jsonObject = new JSONObject();
                            this.showActionDialog("addToWishList", jsonObject);
                        } else {
                            this.showWishListDialog();
                        }
                    } else {
                        ToastUtils.showToast(this.context, this.context.getResources().getString(R.string.connection_off));
                    }
                    break;
                case R.id.imgeditMyBid:
                    phygitalDialog = new PlaceBidDialog(this.discounts.get(0).getSerialNo(), this.userId);
                    phygitalDialog.show(getParentFragmentManager(), phygitalDialog.getTag());
                    break;
                case R.id.imgqc:
                    // Quality check runs only when there are cart ids; the payload has the same
                    // shape as the view-request one.
                    if (this.cartStoneIds.size() > 0) {
                        jsonObject = new JSONObject();
                        jsonObject.put("userId", this.userId);
                        JSONArray qcArray = new JSONArray();

                        for (int i = 0; i < this.cartStoneIds.size(); ++i) {
                            JSONObject stoneObject = new JSONObject();
                            stoneObject.put("pktMasterId", this.cartStoneIds.get(i));
                            qcArray.put(stoneObject);
                        }

                        this.sendUserData("StoneID :" + this.stoneId + "  Added in QC check");
                        if (qcArray.length() > 0) {
                            jsonObject.put("listOfJsonObject", qcArray);
                            DialogHelper.confirmQualityCheck(this.getActivity(), jsonObject);
                        }
                    }
                    break;
                case R.id.txtPlottingRequest:
                    if (DialogHelper.isNetworkAvailable(this.context)) {
                        // The plotting and proportion requests pass true with their type name, and
                        // the general request below passes false with an empty type.
                        this.confirmMediaRequest(true, "Plotting");
                    } else {
                        ToastUtils.showToast(this.context, this.context.getResources().getString(R.string.connection_off));
                    }
                    break;
                case R.id.txtProportionRequest:
                    if (DialogHelper.isNetworkAvailable(this.context)) {
                        this.confirmMediaRequest(true, "Proportion");
                    } else {
                        ToastUtils.showToast(this.context, this.context.getResources().getString(R.string.connection_off));
                    }
                    break;
                case R.id.txtRequest:
                    if (DialogHelper.isNetworkAvailable(this.context)) {
                        this.confirmMediaRequest(false, "");
                    } else {
                        ToastUtils.showToast(this.context, this.context.getResources().getString(R.string.connection_off));
                    }
            }
        } catch (JSONException error) {
            error.printStackTrace();
        }

    }

    /**
     * Reloads each label from resources so the texts follow the new configuration. The error text
     * changes only for the video, image and pdf link types; any other type keeps its current text.
     * linkType must already be set when this runs.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        this.countLabel.setText(this.context.getResources().getString(R.string.stone_id));
        this.caratLabel.setText(this.context.getResources().getString(R.string.carat_title));
        this.shapeLabel.setText(this.context.getResources().getString(R.string.shapeTitle));
        this.colorLabel2.setText(this.context.getResources().getString(R.string.colorTilte));
        this.clarityLabel2.setText(this.context.getResources().getString(R.string.clarityTilte));
        this.cutLabel2.setText(this.context.getResources().getString(R.string.cut));
        this.polishLabel.setText(this.context.getResources().getString(R.string.polish));
        this.priceLabel.setText(this.context.getResources().getString(R.string.sym));
        this.labLabel.setText(this.context.getResources().getString(R.string.lab));
        this.colorLabel.setText(this.context.getResources().getString(R.string.report));
        this.floLabel.setText(this.context.getResources().getString(R.string.flo));
        if (this.linkType.equals(LinkType.valueOf("videoLink"))) {
            this.errorText.setText(this.context.getResources().getString(R.string.vidNotFound));
        } else if (this.linkType.equals(LinkType.valueOf("imageLink"))) {
            this.errorText.setText(this.context.getResources().getString(R.string.imgNotFound));
        } else if (this.linkType.equals(LinkType.valueOf("pdfLink"))) {
            this.errorText.setText(this.context.getResources().getString(R.string.certiNotFound));
        }

        super.onConfigurationChanged(configuration);
    }

    /**
     * Masking with 0xFF drops the pointer index from the action, so second-finger down and up
     * events match their cases. Every event ends by applying drawMatrix to the view, and returning
     * true keeps the gesture's events coming here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView touchImageView = (ImageView) view;
        switch (event.getAction() & 0x000000FF) {
            case MotionEvent.ACTION_DOWN:
                // The drag starts from the current transform, so an earlier zoom or pan is kept.
                this.savedMatrix.set(this.drawMatrix);
                this.startPoint.set(event.getX(), event.getY());
                this.touchMode = 1;
                this.matrixValues = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only when the fingers are more than 10 pixels apart. At 10 or
                // less the mode stays as it was, and the finger coordinates below are still saved.
                this.currentScale = this.fingerSpacing(event);
                if (this.currentScale > 10.0f) {
                    this.savedMatrix.set(this.drawMatrix);
                    this.midpoint(this.midPoint, event);
                    this.touchMode = 2;
                }
                // If multiple fingers, then handle rotation.

                matrixValues = new float[4];

                // Saved in the order first x, second x, first y, second y; only whether this array
                // exists is checked later.
                matrixValues[0] = event.getX(0);
                matrixValues[1] = event.getX(1);
                matrixValues[2] = event.getY(0);
                matrixValues[3] = event.getY(1);

                // Initial rotation angle of the fingers.
                oldAngle = getRotationAngle(event);
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger, including one of two during a pinch, ends the gesture, so the
            // remaining finger does not drag until it is pressed again.
            case MotionEvent.ACTION_POINTER_UP:
                this.touchMode = 0;
                this.matrixValues = null;

                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == 1) {
                    // Restoring the snapshot before translating makes the offset total, not per
                    // event. Start (100,100) and now (130,90) moves the image 30 right and 10 up
                    // from where it began.
                    this.drawMatrix.set(this.savedMatrix);
                    float moveX = event.getX() - this.startPoint.x;
                    float moveY = event.getY() - this.startPoint.y;
                    this.drawMatrix.postTranslate(moveX, moveY);

                    // On the inclusion image a drag also loads video into the web view on every
                    // move event: the regular video if hasVideo is set, otherwise the 360 video if
                    // it exists.
                    if (view.getId() == R.id.inclusionImageView) {
                        if (hasVideo) {
                            if (has360) {
                                this.closeIcon.setVisibility(View.VISIBLE);
                                this.closeIcon.setImageResource(R.drawable.ic_video_m);
                            } else {
                                this.closeIcon.setVisibility(View.GONE);
                            }


                            hasVideoUrl = true;
                            activeVideoUrl = defaultVideoUrl;
                            showWebView(videoUrl);
                        } else {
                            hasVideoUrl = false;
                            if (has360) {
                                if (hasVideo) {
                                    this.closeIcon.setImageResource(R.drawable.ic_vid360);
                                    this.closeIcon.setVisibility(View.VISIBLE);
                                } else {
                                    this.closeIcon.setVisibility(View.GONE);
                                }
                                activeVideoUrl = video360Url;
                                showWebView(video360Url);
                            }
                        }
                    }

                } else {
                    if (this.touchMode == 2) {

                        float newDistance = this.fingerSpacing(event);
                        if (newDistance > 10f) {
                            this.drawMatrix.set(this.savedMatrix);
                            // Example: a start spacing of 200 and a current spacing of 300 give a
                            // scale of 1.5 about the saved midpoint. A spacing of 10 or less
                            // leaves the matrix unchanged.
                            float scale = newDistance / this.currentScale;
                            this.drawMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        }

                        if (matrixValues != null) {
                            // Rotation needs a third pointer. The pivot is the matrix translation
                            // plus half the view size times the x scale; for example a width of
                            // 400 at scale 1.5 adds 200 * 1.5 = 300, and the height uses the same
                            // x scale.
                            if (event.getPointerCount() == 3) { // if three fingers touch the screen then do rotation.
                                this.newAngle = getRotationAngle(event);
                                float angle = this.newAngle - this.oldAngle;
                                float values[] = new float[9];
                                this.drawMatrix.getValues(values);
                                float tX = values[2];
                                float tY = values[5];

                                float xScale = values[Matrix.MSCALE_X];
                                float xAxisAngle = touchImageView.getWidth() / 2 * xScale;
                                float yAxisAngle = touchImageView.getHeight() / 2 * xScale;
                                this.drawMatrix.postRotate(angle, tX + xAxisAngle, tY + yAxisAngle);
                            }
                        }
                        // This break is reached only in pinch mode; drag and idle moves leave the
                        // switch after their own branch.
                        break;
                    }
                }
        }
        touchImageView.setImageMatrix(this.drawMatrix);
        return true;
    }

    /**
     * Returns null when parsing throws, so callers must handle a null result.
     */
    protected Uri parseUri(final String videoUrl) {
        Uri uri = null;
        try {
            uri = Uri.parse(videoUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    @Override
    public void onCreate(Bundle bundle) {
        this.setHasOptionsMenu(true);
        super.onCreate(bundle);
    }
}
