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
import listener.ItemClickListener;
import listener.ResponseCallback;
import model.LinkType;
import model.SearchSource;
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

public class StoneDetailFragment3 extends Fragment implements View.OnTouchListener, View.OnClickListener, ItemClickListener {

    public static ImageView bidIconOne, bidIconTwo, bidIconThree;
    /**
     * These are static, so their values are shared by every instance of this fragment and survive
     * one instance being replaced by another.
     */
    public static String lastDownloadPath = "";
    public static String lastDownloadName = "";
    public static boolean refreshRequired = false;

    private Context context;
    MainActivity mainActivity;

    private ImageView detailImageView, chartView, certificateImage, imageStoneFront, imageDiamond, imageRing, imageNecklace, imagePlotting, certificateIcon;
    private ImageView imageLeft, imageRight, imageHeartOne, imageHeartTwo, imageWishlist, ebidBadgeThree, imageShare, imageCart, imageDownload, imageOffer,
            imageHold, imageEnquiry, imageVideoPlay, imageZoomIn, imageZoomOut;
    private LinearLayout imageLayout, actionLayout, detailsLayout, layoutProgress, layoutPlotting, layoutAddons, clarityLayout, colorFullLayout,
            colorPartialMarker, colorFullMarker, emptyLayout, errorLayout, notFoundLayout, bottomUpLayout, contentLayout, actionPanel, layoutMainContainer;
    ScrollView detailFormScroll;

    private EmptyAdapter thumbnailAdapter;
    private ProgressBar progressBar;
    private WebView webView, proposalWebView;
    private DownloadManager downloadManager;
    private long downloadId;
    private RelativeLayout animatedPanel;
    private RecyclerView inclusionCategoryList, inclusionSubCategoryList;
    private SessionManager sessionManager;

    private TextView codeText, labelText, caratText, shapeText, colorLabel, colorText, clarityLabel, clarityText,
            cutLabel, cutText, polishLabel, polishText, symLabel, symmText,
            fluorescenceText, amountText, labLabel, reportLabel, floLabel, fluorescenceText2,
            depthText, tableText, crownAngleText, crownHeightText, pavilionAngleText, pavilionHeightText, girdleOpenCodeText, pavOpenCodeText,
            measurementText, fiuText, girdleConditionText, cleanText, lusterText, extraFacetText, culetConditionText, incTableText;

    private TextView callText, requestText, commentText, messageText, offerPriceText, discountText, reserveText, certificateText,
            descriptionText, depthLabel, bidTotalText, locationText;
    private TextView cutNameText, girdleDescText, clarityDescText, avgDiaText, heightText, milkyText;
    private TextView lowerHalfText, proportionMessageText, proportionRequestText, plottingMessageText, plottingRequestText;
    private TextView starLengthText, keyToSymbolText, shadeText, eyeCleanText, ratioText, priceText, totalText, rapPriceText, lengthText, widthText, commentsText;

    private String categoryId, stoneId, serialNo;
    private LinkType linkType;
    private SearchSource callbackHandler;
    private HashMap<String, String> stoneDetails;
    private ArrayList<String> downloadedFiles = new ArrayList<>(), downloadedFilesList = new ArrayList<>();

    private int mediaIndex = 0;
    /**
     * hasVideo starts true while the other media flags start false.
     */
    private boolean hasVideo = true, hasVideo2 = false, hasSaveVideo = false, isEbid = false, isReadOnly;
    boolean isOfferMode = false, bidMode = false;
    private boolean showActions = false;
    private boolean isFavourite = false, isInCart = false;
    boolean downloadInProgress = false;
    private String userId, stoneFluorescence = "", searchKey, placeholderText = "-", shareLink = "", imageLink = "", videoLink = "", certificateUrl = "",
            plottingUrl = "", detailUrl = "", videoUrl = "", imageUrl = "", currentLink = "", video360Url = "", shareCode = "",
            shareBaseUrl = "https://store.example/share/phygital/", selectedDurationValue = "30 minutes", cachedDownloadUrl = "", pendingStone = "";
    String bidTime = "";

    double discountValue, discountRate;
    private double discountAmount;
    private int pendingCount = 0;
    private int heldCount = 0;
    private int retryCount = 0;
    /**
     * Formats with exactly two decimals, e.g. 1234.5 becomes "1234.50" and 7 becomes "7.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    private Matrix imageMatrix = new Matrix(), savedMatrix = new Matrix();
    private PointF lastPoint = new PointF(), midPoint = new PointF();
    private int touchMode = 0;
    /**
     * A scale of 1.0 and an angle of 0 mean the image starts unzoomed and unrotated.
     */
    private float currentScale = 1.0F, rotationStart = 0.0F, currentAngle = 0.0F, zoomScaleValue = 1.0F;
    private float[] matrixValues = null;

    private List<Discount> discounts = new ArrayList<>();
    private ArrayList<InclusionPloting> inclusionPlotings = new ArrayList<>();
    private ArrayList<InclusionCircleValue> circleValuesList = new ArrayList<>();
    private ArrayList<DisplayName> displayNamesList = new ArrayList<>();
    private ArrayList<InclusionCategory> inclusionCategoriesList = new ArrayList<>();
    private ArrayList<InclusionPloting> secondaryInclusionPlottings = new ArrayList<>();

    ArrayList<Long> downloadIds = new ArrayList<>();

    String pendingTitle, pendingOffPer, pendingShippingCost, pendingTax, pendingNote;
    Boolean inStock;
    Double cachedtotalPrice, newBidPrice, crHeight, crAngle, depthValue, basePrice2, offerPrice, occupiedTax,
            pendingShipping, pendingOffDiscPrice, pendingVal, lowestPrice, maxPrice;

    /*
     * Shows a notification once every queued download has finished
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        // Receives DownloadManager completion broadcasts and tracks them against downloadIds. It
        // reads context from the fragment, so that field must be set before any broadcast arrives.
        @Override

        public void onReceive(Context context, Intent inMurl) {
            // A broadcast without the id extra yields -1, which matches no queued id and leaves
            // the list unchanged.
            long DownloadId = inMurl.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);

            // Long.valueOf makes this remove(Object), so the id is removed by value rather than
            // treated as a list index.
            downloadIds.remove(Long.valueOf(DownloadId));
            // The notification fires only when the last tracked id has gone. If the list is
            // already empty, any completion broadcast that reaches here posts it again.
            if (downloadIds.isEmpty()) {
                // all downloads are finished
                PendingIntent pendingIntent = null;
                // Below API 23 the PendingIntent stays null, because FLAG_IMMUTABLE only exists
                // from API 23.
                if (Build.VERSION.SDK_INT >= 23) {
                    // The empty Intent names no target, so tapping the notification opens nothing
                    // in particular.
                    pendingIntent = PendingIntent.getActivity(StoneDetailFragment3.this.context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
                }

                NotificationCompat.Builder myNotification = new NotificationCompat.Builder(StoneDetailFragment3.this.context)
                        .u(R.drawable.ic_notification2)
                        .k("exampleStore")
                        .j("Download completed")
                        .f(true)
                        .i(pendingIntent);

                NotificationManager NManager = (NotificationManager) StoneDetailFragment3.this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed id means each new completion notice replaces the previous one instead of
                // stacking.
                int notificationId = 455;
                NManager.notify(notificationId, myNotification.b());

            }

        }

    };

    /**
     * The default selectedDurationValue is the first entry here, "30 minutes"; any other default
     * should also be one of these strings.
     */
    private static final String[] durationOptions = {
            "30 minutes",
            "2 hours",
            "4 hours",
            "8 hours",
            "18 hours"
    };


    /**
     * The framework re-creates fragments through this no-argument constructor. Fields filled only
     * by the constructors below are left at their defaults after such a re-creation.
     */
    public StoneDetailFragment3() {
    }

    /**
     * postion becomes the starting mediaIndex. The caller's list reference is kept in place of the
     * empty default list.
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
     * Sets pendingTitle in addition to the rest. mediaIndex stays 0 and downloadedFiles stays the
     * empty default list.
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
     * The same as the constructor above but without a title, so pendingTitle stays null.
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
    * Posts an offer/discount request. The server message is shown whatever the status. A reply
    * without an integer "status" or a string "message" lands in the JSON error toast.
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
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    // Both branches show the same long toast, so only the message text tells
                    // success from failure.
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
     * Posts to the cart endpoint. Unlike its siblings it catches every Exception, not just
     * JSONException, before toasting the error.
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
     * Posts a short-hold (view) request and shows the server's message on either status.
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
     * Saves to the wishlist first. Only after a 200 status does it fill the heart icon, send the
     * optional enquiry and reload the stone details.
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
                    JSONObject object = new JSONObject(responseBody);
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    if (status == 200) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        imageWishlist.setImageResource(R.drawable.ic_heart_fill);
                        // The enquiry depends on the wishlist save succeeding; on any other status
                        // or a parse error it is never sent.
                        if (isEnquiry) {
                            submitEnquiry(discountObject);
                        }
                        // Reloads so the screen reflects the new wishlist state from the server
                        // rather than only the icon change.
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
     * Builds one entry per discount, each carrying pktMasterId and dispDisc, with both
     * notification flags forced to false. It then goes through the wishlist confirmation with no
     * enquiry attached.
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
            // For an empty list the key is omitted entirely, so the body carries only userId.
            if (array.length() > 0) {
                discountBody.put("listOfJsonObject", array);
            }

            // An empty JSONObject is passed as the discount body because isEnquiry is false, so it
            // is never sent.
            confirmAddToWishList(discountBody, new JSONObject(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The dialog cannot be dismissed by tapping outside, so cancelling is the only way out. That
     * path always opens NotFoundFragment and assumes context is a MainActivity.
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
     * Asks before placing a short hold. A null body closes the dialog without sending anything.
     */
    private void confirmAlvoRio(JSONObject jsonObject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.o(UiUtils.styleText(context, context.getResources().getString(R.string.alvoRio)));
        builder.g(UiUtils.styleText(context, context.getResources().getString(R.string.doYouWantConfirmAlvoRioStone)));
        builder.d(false);
        builder.m(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (jsonObject != null) {
                    submitAlvoRio(jsonObject);
                }
            }
        });
        builder.i(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // The button typefaces are applied only after show() has been called.
        AlertDialog alert = builder.a();
        alert.show();
        alert.m(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.getAppTypeface(context));
        alert.m(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.getAppTypeface(context));
    }


    /**
     * Confirming passes the body straight to postOrder with no null check.
     */
    private void confirmDeleteStone(JSONObject jsonObject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.o(UiUtils.styleText(context, context.getResources().getString(R.string.confirmDeleteTitle)));
        builder.g(UiUtils.styleText(context, context.getResources().getString(R.string.doYouWantDeleteStone)));
        builder.d(false);
        builder.m(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                postOrder(jsonObject);
            }
        });
        builder.i(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.a();
        alert.show();
        alert.m(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.getAppTypeface(context));
        alert.m(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.getAppTypeface(context));
    }


    /**
     * Confirming runs removeFromList; cancelling just closes the dialog.
     */
    private void confirmDeleteItem() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.o(UiUtils.styleText(context, context.getResources().getString(R.string.delConfirmation)));
        builder.g(UiUtils.styleText(context, context.getResources().getString(R.string.doYouWantDeleteStone)));
        builder.d(false);
        builder.m(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                removeFromList();
            }
        });
        builder.i(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.a();
        alert.show();
        alert.m(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.getAppTypeface(context));
        alert.m(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.getAppTypeface(context));
    }
    /**
     * The wishlist id always comes from the first discount. With an empty discounts list the
     * get(0) call throws before any request is sent.
     */
    private void confirmRemoveFromWishlist() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.o(UiUtils.styleText(context, context.getResources().getString(R.string.delConfirmation)));
        builder.g(UiUtils.styleText(context,  "Do you want to Remove from wishlist stone  ?"));
        builder.d(false);
        builder.m(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String wishlistId = discounts.get(0).getWhislistid();
                String removeWishlist = ApiUrls.deleteWishlistUrl + wishlistId;
                if (removeWishlist !=null) {
                    JsonApi.putJson(getActivity(), removeWishlist, new JSONObject(), true,new ResponseCallback() {
                        @Override
                        public void onError(String errorBody) {
                            ToastUtils.showToast(context,errorBody);
                        }

                        @Override
                        public void onSuccess(String responseBody) {
                            try {
                                JSONObject object = new JSONObject(responseBody);
                                int status = object.getInt("status");
                                String message = object.getString("message");
                                if (status==200) {
                                    ToastUtils.showToast(context,message);
                                    // The dialog is closed and the icon reset only on a 200
                                    // status; on other statuses only the message is shown.
                                    dialog.cancel();
                                    imageWishlist.setImageResource(R.drawable.ic_dashboard_wishlist);
                                    // Reloads so the screen matches the server after removal.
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
        builder.i(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.a();
        alert.show();
        alert.m(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.getAppTypeface(context));
        alert.m(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.getAppTypeface(context));
    }
}
