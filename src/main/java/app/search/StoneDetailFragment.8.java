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
package app.search;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.action.PhygitalDialog;
import app.action.PlaceBidDialog;
import app.adapter.EmptyAdapter;
import listener.ItemClickListener;
import loader.ImageLoader;
import type.LinkType;
import type.SearchSource;
import app.util.NetworkUtil;
import app.util.ToastUtils;

import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.InclusionPloting;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the click, touch and item-click listener for its own views, so the fields below
 * carry state from one callback to the next.
 */
public class StoneDetailFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, ItemClickListener {

    public static ImageView bidButtonSecondary = null;
    public static ImageView bidButtonAlt = null;

    private static final String[] durationOptions = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    /**
     * The wishlist and both bid buttons read index 0, so those clicks need at least one entry
     * here.
     */
    private List<Discount> discounts = new ArrayList<>();
    private WebView webView;
    private TextView errorLabel;
    private TextView errorText;
    private TextView commentText;
    private TextView countLabel;
    private TextView caratLabel;
    private TextView rateLabel;
    private TextView colorLabel2;
    private TextView clarityLabel2;
    private TextView cutLabel2;
    private TextView polishLabel;
    private TextView priceLabel;
    private TextView labLabel;
    private TextView colorLabel;
    private TextView floLabel;
    private TextView discountLabel;
    private TextView depthGradeLabel;
    private TextView certDateLabel;
    private TextView shapeText;
    private TextView caratText;
    private TextView colorText;
    private TextView clarityText;
    private TextView keyToSymText;
    public static String lastStoneId = "";
    private TextView labText;
    private TextView serialNoText;
    public static String currentVideoUrl = "";
    public static boolean needsRefresh = false;
    Double depth;
    Double crownAngle;
    Double tableValue;
    String girdleCondition;
    String culetCondition;
    /**
     * Sent as the rate to PhygitalDialog when the physical button is pressed.
     */
    double basePrice;
    Double basePrice3;
    double lastPrice;
    String certificateNo;
    private ImageView stoneImageView, homeIcon, backIcon2, baseImage;
    private ImageView closeIcon, certificateIcon, backupIcon;
    private LinearLayout inclusionPlotLayout;
    private EmptyAdapter relatedAdapter;
    /**
     * Each id becomes an object with a single pktMasterId key in the view-request and
     * quality-check payloads.
     */
    private ArrayList<String> cartStoneIds = new ArrayList<>();
    String selectedId, cartStoneId;
    private String stoneId;
    private double totalPrice;
    /**
     * When true, the offer, cart, wishlist and view-request buttons open a dialog instead of their
     * usual flow.
     */
    boolean inLab = false;
    /**
     * drawMatrix is the transform applied to the touched image after every event; savedMatrix is
     * its copy taken when a gesture starts, so each move is applied to that fixed starting point.
     */
    private Matrix drawMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    // 0 = idle, 1 = dragging, 2 = pinch zoom
    private int touchMode = 0;
    /**
     * Where the first finger went down; the drag offset is always measured from here.
     */
    private PointF startPoint = new PointF();
    /**
     * Pivot for pinch scaling, set when the second finger lands.
     */
    private PointF midPoint = new PointF();
    /**
     * Despite its name this holds the finger spacing at pinch start, and the current spacing is
     * divided by it to get the scale.
     */
    private float currentScale = 1.0F;
    /**
     * Finger angle when the second pointer went down; rotation uses the difference from this.
     */
    private float oldAngle = 0.0F;
    private float newAngle = 0.0F;
    /**
     * Finger coordinates saved on pointer down; a non-null value is what allows rotation in the
     * move handler, and it is cleared when any finger lifts.
     */
    private float[] matrixValues = null;
    private String stoneImageUrl = "";
    private String videoUrl = "";
    private String certificateUrl = "";
    private String certificateLab = "";
    private String defaultVideoUrl = "";
    /**
     * The video link currently chosen, either defaultVideoUrl or video360Url.
     */
    private String activeVideoUrl = "";
    private String video360Url = "";
    /**
     * Two decimals with no grouping, so 1234.5 is shown as 1234.50.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    private android.content.Context context;
    /**
     * Indexed by the adapter position given to onItemClick.
     */
    private ArrayList<InclusionPloting> inclusionList = new ArrayList();

    /**
     * Entries are handed to switchStone by the previous and next buttons, in list order.
     */
    private ArrayList<String> errorMessages = new ArrayList<>();

    private LinkType linkType;
    private SearchSource searchSource;
    private String userId;
    /**
     * The previous and next guards keep this between 0 and errorMessages.size() - 1.
     */
    private int currentIndex = 0;
    private boolean hasVideo = true;
    private boolean has360 = false;
    /**
     * Records which video is showing: true for the regular video, false for the 360 video. The
     * play button flips it.
     */
    private boolean hasVideoUrl = false;
    /**
     * Both counters are reset to 0 before every short-hold check.
     */
    private int retryCount = 0;
    private int doneCount = 0;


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
                this.relatedAdapter.bindEmpty(position);
                ImageLoader.with(this.context).u(this.inclusionList.get(position).getUrl()).k(R.drawable.ic_no_image_found).g(y0.j_2.a).x0(this.baseImage);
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
                    if (NetworkUtil.isNetworkAvailable(this.context)) {
                        // In the lab view the offer goes through an empty-payload action dialog;
                        // otherwise a DiscountFragment is opened with the current discounts. That
                        // path casts context to MainActivity.
                        if (this.inLab) {
                            jsonObject = new JSONObject();
                            this.showActionDialog("offerSend", jsonObject);
                        } else {
                            fragmentName = DiscountFragment.class.getName();
                            DiscountFragment discountFragment = new DiscountFragment(this.discounts, 1);
                            ((MainActivity) this.context).openFragment(discountFragment, fragmentName, true);
                        }
                    } else {
                        ToastUtils.showToast(this.context, this.context.getResources().getString(R.string.connection_off));
                    }
                    break;
                case R.id.imgCart:
                    if (NetworkUtil.isNetworkAvailable(this.context)) {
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
                    phygitalDialog.m2(this.F(), phygitalDialog.Z());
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
                    if (NetworkUtil.isNetworkAvailable(this.context)) {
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
                    phygitalDialog.m2(this.F(), phygitalDialog.Z());
                    break;
                case R.id.imgViewRequest:
                    if (NetworkUtil.isNetworkAvailable(this.context)) {
                        // From the view-request list this builds a delete payload with one
                        // selectedId entry for each discount. The list key is added only when at
                        // least one entry exists.
                        if (this.searchSource != null && this.searchSource.equals(SearchSource.valueOf("ViewRequest"))) {
                            jsonObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();

                            for (int i = 0; i < this.discounts.size(); ++i) {
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("id", this.selectedId);
                                jsonArray.put(jsonObject1);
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
                    if (NetworkUtil.isNetworkAvailable(this.context)) {
                        // A stone already in the wishlist always asks for removal first, before
                        // the source or lab checks are tried.
                        if (this.discounts.get(0).isInWishlist()) {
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
                    phygitalDialog.m2(this.F(), phygitalDialog.Z());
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
                            DialogHelper.confirmQualityCheck(this.q(), jsonObject);
                        }
                    }
                    break;
                case R.id.txtPlottingRequest:
                    if (NetworkUtil.isNetworkAvailable(this.context)) {
                        // The plotting and proportion requests pass true with their type name, and
                        // the general request below passes false with an empty type.
                        this.confirmMediaRequest(true, "Plotting");
                    } else {
                        ToastUtils.showToast(this.context, this.context.getResources().getString(R.string.connection_off));
                    }
                    break;
                case R.id.txtProportionRequest:
                    if (NetworkUtil.isNetworkAvailable(this.context)) {
                        this.confirmMediaRequest(true, "Proportion");
                    } else {
                        ToastUtils.showToast(this.context, this.context.getResources().getString(R.string.connection_off));
                    }
                    break;
                case R.id.txtRequest:
                    if (NetworkUtil.isNetworkAvailable(this.context)) {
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
        this.rateLabel.setText(this.context.getResources().getString(R.string.shapeTitle));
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
    public void x0(Bundle bundle) {
        this.H1(true);
        super.x0(bundle);
    }
}
