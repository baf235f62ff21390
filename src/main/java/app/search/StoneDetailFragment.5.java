/*
 * Shows one stone's details and media in a fragment. populateStoneDetails copies values from the
 * stoneDetails map into text views and URL fields, then uses linkType to pick one media view:
 * video, image, certificate, message, plot or a phygital sheet. The show methods each toggle the
 * same group of layouts so that one media area is visible, or the details panel with a not-found
 * message when the URL is null or empty. switchStone blanks every detail field and calls
 * fetchStoneDetails for another stone id. The action dialogs dispatch cart, hold, wish list and
 * offer requests, and several icons and flags are static fields shared by every instance.
 */
package app.search;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.action.PhygitalDialog;
import app.image.ImageLoader;
import app.listener.ItemClickListener;
import app.model.LinkType;
import app.session.PrefsStore;
import app.util.UiUtils;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Implements View.OnTouchListener, View.OnClickListener and ItemClickListener, so views can
 * register this fragment itself as their handler.
 */
public class StoneDetailFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, ItemClickListener {

    /**
     * Static, so these three icons are shared by every instance and reachable from other classes.
     * populateStoneDetails dereferences all three, so they must be assigned before it runs or it
     * throws a NullPointerException.
     */
    public static ImageView cartIcon;
    public static ImageView bidButtonSecondary;
    public static ImageView bidButton;
    /**
     * Static values belong to the class rather than to one fragment, so they keep their contents
     * across fragment instances.
     */
    public static String lastStoneId = "";
    public static String currentVideoUrl = "";
    public static boolean bidFper = false;

    private ImageView backIcon;
    private ImageView addOffDiscImage;
    private ImageView deleteImage;
    private TextView gridleDescText;
    private ImageView rotateButton;
    private TextView cutLabel;
    private ImageView compareIcon;
    private TextView cutLabel2;
    private ImageView certIcon;
    private LinearLayout detailsLayout;
    private TextView errorText;
    /**
     * Passed with the next stone id to fetchStoneDetails in switchStone.
     */
    private String userId;
    /**
     * Handed unchanged to PhygitalDialog as the per-price value when linkType is phygital.
     */
    double basePrice;
    private LinearLayout mediaLayout;
    private TextView milkyText;
    private TextView serialNoText;
    private TextView lusterText;
    private ImageView previewImage;
    private TextView caratText;
    private TextView cleanText;
    private ImageView baseImage;
    String certificateNo;
    private TextView shapeText;
    private TextView colorGradeText;
    String certificateLab;
    private TextView colorText;
    private TextView measurementText;
    private TextView clarityText;
    private TextView avgDiaText;
    private TextView cutText;
    private TextView ratioText;
    private TextView polishText;
    private TextView depthText;
    private TextView ctLabel;
    private TextView gradeLabel;
    private LinearLayout inclusionPlotLayout;
    private TextView labText;
    private TextView crownAngleText;
    private TextView reportText;
    private TextView crownHeightText;
    private TextView certLabel;
    private TextView pavilionAngleText;
    private TextView pavilionHeightText;
    private LinearLayout contentLayout;
    private TextView availableLabel;
    private LinearLayout circleLayout;
    private TextView lowerHalfText;
    private TextView culetText;
    /**
     * Boxed Double, so unlike basePrice it can hold null.
     */
    Double currentPrice;
    private TextView cutQualityText;
    private LinearLayout plotInfoLayout;
    private TextView clarityGradeLabel;
    private LinearLayout plotSectionLayout;
    private TextView certDateLabel;
    private LinearLayout actionLayout;
    private TextView keyToSymText;
    private TextView commentText;
    private TextView girdleGradeLabel;
    private ImageView overlayImage;
    private TextView conditionText;
    private ImageView certificateIcon;
    private TextView heightText;
    private TextView cutTypeText;
    private TextView gridleText;
    private Context context;
    private TextView sgpCommentText;
    private TextView colorLabelText;
    private RelativeLayout detailMainLayout;
    /**
     * Only tested for null in populateStoneDetails: a non-null value lets the phygital branch run,
     * and the string itself is not read there.
     */
    private String phygitalUrl;
    private ProgressBar progressBar;
    private TextView clarityLabelText;
    private TextView stoneDescText;
    private TextView countryText;
    private TextView grapPriceText;
    private TextView amountView;
    private WebView webView;
    private TextView bidText;
    private WebView webView2;
    private TextView discountTagLabel;
    private ImageView closeIcon;
    private ImageView secondaryActionIcon;
    private LinearLayout bottomLayout;
    private ImageView primaryActionIcon;
    private ImageView stoneImageView;
    private ImageView wishlistIcon;
    /**
     * Media URLs are refreshed from stoneDetails by populateStoneDetails. They start as empty
     * strings, which every show method treats the same as null and answers with a not-found
     * message.
     */
    private String stoneImageUrl = "";
    private String videoUrl = "";
    private String certificateUrl = "";
    private String inclusionUrl = "";
    private String certUrl = "";
    private String defaultVideoUrl = "";
    private String imageUrl = "";
    /**
     * Records which video is current: defaultVideoUrl when the regular video is chosen, or
     * video360Url when only the 360 view is available.
     */
    private String activeVideoUrl = "";
    /**
     * Starts empty and is not assigned in populateStoneDetails, so showing it while still empty
     * sends showVideo to its not-found state.
     */
    private String video360Url = "";
    private String pdfUrl = "";
    private String shareBaseUrl = "https://gems.example/share/phygital/";
    /**
     * Starts as an empty list. populateStoneDetails reads discounts.get(0), so at least one entry
     * must be present before it runs, and the offerSend action passes this same list to
     * OfferDiscountFragment2.
     */
    private List<Discount> discounts = new ArrayList<>();
    /**
     * hasVideo (default true) and has360 (default false) choose between the regular and the 360
     * video for a videoLink. hasVideoUrl records which of the two was chosen, and isDownloading
     * dims and disables the action icons.
     */
    private boolean hasVideo = true;
    private boolean has360 = false;
    private boolean hasVideoUrl = false;
    private boolean isDownloading = false;
    private String stoneLink;
    private String stoneId;
    /**
     * Selects which media view populateStoneDetails opens. When null, no media method is called
     * and only the text and icon states change.
     */
    private LinkType linkType;
    /**
     * Keyed by field name. A missing key yields null, which TextView.setText shows as empty text.
     */
    private HashMap<String, String> stoneDetails;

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
            ImageLoader.a(context).u(url)
                    .c(((o1.f_2) new o1.f_2().k(R.drawable.no_img_vid_diamond)).g(y0.j_2.b))
                    .m0(new o1.e_2<Drawable>() {
                        @Override
                        public boolean a(y0.q_2 e, Object model, p1.h_2<Drawable> target, boolean isFirstResource) {
                            // This override receives an error object instead of a drawable. The
                            // view is disabled, and a disabled view does not deliver touches to an
                            // OnTouchListener.
                            stoneImageView.setEnabled(false);
                            progressBar.setVisibility(View.GONE);

                            return false;
                        }

                        @Override
                        public boolean b(Drawable resource, Object model, p1.h_2<Drawable> target, v0.a_2 dataSource, boolean isFirstResource) {
                            stoneImageView.setEnabled(true);
                            // MATRIX draws the picture through the view's image matrix instead of
                            // fitting it to the bounds, so any scaling or panning has to be done
                            // by changing that matrix.
                            stoneImageView.setScaleType(ImageView.ScaleType.MATRIX);
                            progressBar.setVisibility(View.GONE);

                            return false;
                        }


                    }).x0(stoneImageView);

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
            ImageLoader.a(context).u(url)
                    .c(((o1.f_2) new o1.f_2().k(R.drawable.ic_no_image_found)).g(y0.j_2.b))
                    .W(1500, 1300).M0()
                    .m0(new o1.e_2<Drawable>() {
                        @Override
                        public boolean a(y0.q_2 e, Object model, p1.h_2<Drawable> target, boolean isFirstResource) {
                            // Same enable rule as showImage: certificateIcon is disabled when the
                            // listener gets an error and enabled with MATRIX scaling when it gets
                            // a drawable.
                            certificateIcon.setEnabled(false);
                            progressBar.setVisibility(View.GONE);

                            return false;
                        }

                        @Override
                        public boolean b(Drawable resource, Object model, p1.h_2<Drawable> target, v0.a_2 dataSource, boolean isFirstResource) {
                            certificateIcon.setEnabled(true);
                            certificateIcon.setScaleType(ImageView.ScaleType.MATRIX);
                            progressBar.setVisibility(View.GONE);

                            return false;
                        }
                    }).x0(certificateIcon);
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
                locale = new Locale("en_US");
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
                    bottomSheet.m2(F(), bottomSheet.Z());

                }
            }
        }
        // Action icons are greyed out and disabled while downloading
        if (isDownloading) {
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
        // discounts must not be empty here, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        if(!discounts.get(0).isAllowEditBid()){
            bidButton.setClickable(false);
            bidButton.setAlpha(128);
        }
    }

}
