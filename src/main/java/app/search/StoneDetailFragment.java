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
import app.listener.ResponseCallback;
import app.model.LinkType;
import app.model.SearchSource;

/**
 * The static fields declared below belong to the class rather than to an instance, so they keep
 * their values across fragment instances and after any one instance is gone.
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
     */
    private Context context;
    private SessionManager sessionManager;
    private DownloadManager downloadManager;
    private long downloadId;
    private String selectedId;
    private String userId;
    String searchText="";
    String certificateNo;
    String girdleCondition, culetCondition, cartStoneId, shareUrl;
    /**
     * Stone ids sent by confirmAddToCart; when this list is empty, confirming the cart dialog
     * posts nothing.
     */
    private ArrayList<String> cartStoneIds = new ArrayList<>();
    boolean inLab=false;
    /**
     * Matrix, point, distance and angle values kept as fields so the View.OnTouchListener this
     * class implements can carry them from one call to the next.
     */
    private Matrix drawMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private int mode = 0;
    private PointF start = new PointF();
    private PointF midPoint = new PointF();
    private float oldDist = 1f, oldAngle = 0f, newAngle = 0f;
    private float[] matrixValues = null;
    private String lastSearch = "", stoneImageUrl = "", videoUrl = "", certificateUrl = "", inclusionUrl = "", detailUrl = "", certificateLab = "";
    private String defaultVideoUrl = "", imageUrl = "", activeVideoUrl = "",video360Url="",certUrl="";
    private String shareBaseUrl = "https://gems.example/share/phygital/";
    private boolean isWishlistLoaded = false;
    /**
     * Always two decimals and no grouping separator, so 1234.5 formats as "1234.50" and 3 as
     * "3.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Set from the constructor's bid_allowed argument; the no-argument constructor leaves it
     * false.
     */
    private boolean isHoldAllowed = false;
    /**
     * confirmRemoveWishlist reads the wishlist id from the first entry, and sendDiscountUpdate
     * turns each entry into one request object.
     */
    private List<Discount> discounts = new ArrayList<>();
    private String discountCode = "";
    private ArrayList<InclusionPloting> plottingList = new ArrayList<>();
    private ArrayList<InclusionCircleValue> circleValueList = new ArrayList<>();
    private ArrayList<DisplayName> displayNameList = new ArrayList<>();
    private ArrayList<InclusionCategory> categoryList = new ArrayList<>();
    private ArrayList<InclusionPloting> inclusionList = new ArrayList<>();
    /**
     * Starts at the same text as durationOptions[0].
     */
    private String bidDuration = "30 minutes";
    private ArrayList<String> errorMessages = new ArrayList<>();
    private int currentIndex = 0;
    private boolean hasVideo = true, has360 = false,hasVideoUrl = false;
    /**
     * The download receiver posts its notification only when this list is empty.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    private int doneCount = 0;
    private int retryCount = 0;
    boolean isEbid=false;
    private boolean inWishlist;
    private boolean isDownloading = false;
    double basePrice, discountRate;
    private double totalPrice;
    /**
     * These are boxed Double values, so each starts as null rather than 0; unboxing one that was
     * never assigned throws NullPointerException.
     */
    Double avgPrice, rapPrice, offerPrice, currentPrice, depth, maxPrice, crownAngle, length, girdle, finalPrice,
            crownHeight, height, width;
    Boolean flourColor;
    private String pendingMediaUrl = "";
    /**
     * Runs for each download broadcast it is registered for, but posts a notification only when
     * downloadIds is empty at that moment.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            // Notify only once every queued download has finished
            if (downloadIds.isEmpty()) {
                // PendingIntent.FLAG_IMMUTABLE exists only from API 23 (M). Below that the content
                // intent is null, so tapping the notification just clears it through
                // setAutoCancel.
                PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE) : null;
                // The notification id is fixed at 455, so a later completion replaces the earlier
                // notification instead of adding a second one.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification2).setContentTitle("Gem Vault")
                        .setContentText("Download completed").setAutoCancel(true).setContentIntent(pendingIntent);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(455, notificationBuilder.build());
            }
        }
    };
    private String cachedStoneId;
    private String stoneId;
    private String accountId;
    private LinkType linkType;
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
        // The bid_allowed flag is stored under the hold flag and controls nothing else in this
        // constructor.
        this.isHoldAllowed = bid_allowed;
        this.searchSource = search_source;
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
    private  void submitCart(JSONObject object){
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveCartUrl, object, true, new ResponseCallback() {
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
            JSONArray jsonArray = new JSONArray(); JSONArray jsonArray2 = new JSONArray();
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
    private void confirmAlvoRio(JSONObject   object) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.alvoRio)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (object != null) {
                    submitAlvoRio(object);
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

}
