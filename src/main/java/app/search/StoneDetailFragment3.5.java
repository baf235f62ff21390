package app.search;

import static android.view.View.GONE;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import app.config.ApiUrls;
import com.nordalin.shivamjewels.R;
import app.action.PhygitalDialog;
import imaging.ImageLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import listeners.ItemClickListener;
import listeners.ResponseCallback;
import models.LinkType;
import o1.e_2;
import o1.f_2;
import org.json.JSONObject;
import p1.h_2;
import app.session.PrefsStore;
import app.util.JsonApi;
import app.util.NetworkUtil;
import app.util.PermissionHelper3;
import app.util.UiUtils;
import v0.a_2;
import y0.j_2;
import y0.q_2;

/**
 * Fragment that shows one stone's details. The value of linkType decides which panel is visible:
 * video, image, certificate, parameters, proportion and plotting, or the phygital dialog.
 */
public class StoneDetailFragment3 extends Fragment implements ItemClickListener, View.OnTouchListener, View.OnClickListener {

    /**
     * These static fields belong to the class, not to one instance, so every instance of this
     * fragment reads and writes the same views and values.
     */
    public static ImageView bidIconOne;
    public static ImageView bidIconTwo;
    public static ImageView sharedIcon;
    public static String sharedTextValue = "";
    public static String sharedTextExtra = "";
    public static boolean imageClicked = false;
    private String userId;
    private Context context;
    private TextView codeText, fluorescenceText, caratText,
            shapeText, clarityText, cutText, polishText,
            symmText, fluorescenceText2, reportText, fiuText,
            milkyText, labelText, cleanText, tableText, girdleText,
            crownAngleText, crownHeightText, pavilionAngleText, pavilionHeightText,
            certificateText, lusterText,infoText,discountText,clarity1Text,
            messageText, plottingMessageText,  proportionMessageText, commentText, captionLabel;
    private String shareLink ="", currentLink ="", video360Url ="", shareBaseUrl = "https://store.example/share/phygital/";
    private ImageView bidIconThree, badgeIcon,certificateImage, imagePlotting, certificateIcon;
    private String imageLink ="", videoLink ="", certificateUrl ="", plottingUrl ="", detailUrl ="", videoUrl ="", imageUrl ="";
    private ArrayList<String> downloadedFiles = new ArrayList<>();
    private TextView fancyColorText;
    private TextView caratText2;
    private TextView avgDiaText;
    private TextView depthText;
    private TextView ratioText;
    private TextView lowerHalfText;
    private TextView measurementText;
    private TextView girdleDescText;
    private TextView sgpCommentText;
    Double cachedWeight;
    private  WebView webView, proposalWebView;
    private ImageView detailImageView;
    private float[] matrixValues = null;
    private LinearLayout imageLayout, detailsLayout, emptyLayout, notFoundLayout,
            contentLayout , errorLayout,layoutAddons, layoutPlotting, actionPanel;
    private ProgressBar progressBar;
    private TextView  captionText;
    private ImageView chartView;
    boolean isZoomed = false;
    private String stoneId, phygitalCode;
    private boolean hasVideo = true;
    private boolean hasVideo2 = false;
    double discountValue ;
    private boolean hasSaveVideo = false;
    private HashMap<String, String> stoneDetails;
    private LinkType linkType;
    private float zoomScale = 1.0f;

    private void populateStoneDetails() {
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

        sgpCommentText.setText(stoneDetails.get("sgpComment"));
        girdleDescText.setText(stoneDetails.get("gridleDesc"));

        imageLink = stoneDetails.get("stoneImage");
        videoLink = stoneDetails.get("stoneVideo");
        certificateUrl = stoneDetails.get("stoneCertificate");
        plottingUrl = stoneDetails.get("inclusionPlottingUrl");
        imageUrl = stoneDetails.get("saveImageUrl");
        videoUrl = stoneDetails.get("saveVideoUrl");
        // An empty saved language leaves the locale unchanged. "en_US" is applied and saved as it
        // is. Any other non-empty value is applied and saved as "zh".
        if(PrefsStore.getLanguage(context).equals("")){
        } else {
            Locale locale;
            if (PrefsStore.getLanguage(context).equals("en_US")){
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
                logStoneEvent("StoneID : "+stoneId+" Video is checked");

                // A regular video wins over the 360 video. When both exist, bidIconThree is shown
                // so the user can switch to the 360 one.
                if (hasVideo) {
                    hasSaveVideo = true;
                    currentLink = videoUrl;
                    if (hasVideo2) {
                        bidIconThree.setImageResource(R.drawable.ic_video_m);
                        bidIconThree.setVisibility(View.VISIBLE);
                    } else {
                        bidIconThree.setVisibility(View.GONE);
                    }
                    showVideo(videoLink);
                } else if (hasVideo2) {
                    if (hasVideo) {
                        bidIconThree.setImageResource(R.drawable.ic_vid360);
                        bidIconThree.setVisibility(View.VISIBLE);
                    } else {
                        bidIconThree.setVisibility(View.GONE);
                    }
                    hasSaveVideo = false;
                    currentLink = video360Url;

                    showVideo(video360Url);
                } else {
                    showVideo(video360Url);
                }
            } else if (linkType.equals(LinkType.valueOf("imageLink"))) {
                logStoneEvent("StoneID : "+stoneId+" Image is checked");

                showImage(imageLink);
            } else if (linkType.equals(LinkType.valueOf("pdfLink"))) {
                logStoneEvent("StoneID : "+stoneId+" Certificate is checked");
                showCertificate(certificateUrl);
            } else if (linkType.equals(LinkType.valueOf("parameterLink"))) {
                showParameters();
            } else if (linkType.equals(LinkType.valueOf("plottingLink")) || linkType.equals(LinkType.valueOf("proportionLink"))) {
                showProportionAndPlotting();
            } else if (linkType.equals(LinkType.valueOf("phygital"))) {
                 // Nothing happens in phygital mode unless phygitalCode is set. Every panel is
                 // hidden first, so only the image and the dialog remain.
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
                    // The dialog takes its values back from the TextViews filled at the top of
                    // this method. That fill must therefore run before this point. The values are
                    // trimmed, so surrounding spaces never reach the dialog.
                    String size = shapeText.getText().toString().trim();
                    String weight = caratText.getText().toString().trim();
                    String color = codeText.getText().toString().trim();
                    String clarity = clarityText.getText().toString().trim();
                    String cut = fluorescenceText2.getText().toString().trim();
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
     * A null or empty URL shows the certificate-not-found message. The certificate image is also
     * made non-clickable, so it cannot be used while nothing is loaded.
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
            progressBar.setVisibility(View.VISIBLE);


            int ivWidth = certificateImage.getWidth();

            String url = certificateUrl;
            ImageLoader.with(context).u(url)
                    .c(
                            new f_2().k(R.drawable.ic_no_image_found)
                                    .g(j_2.e)
                    ).W(1500,1500).M0().
                    m0(new e_2<Drawable>() {

                // On a load failure the image is disabled, so touches on the placeholder do
                // nothing. The progress bar is hidden either way.
                @Override
                public boolean a(@Nullable q_2 e, @Nullable Object that,
                                 @NonNull h_2<Drawable> target, boolean b) {


                    certificateImage.setEnabled(false);
                    progressBar.setVisibility(View.GONE);
                    return false;


                        }

                @Override
                public boolean b( Drawable drawable,  Object that,
                                  h_2<Drawable> target,
                                  a_2 dataSource, boolean b) {

                    certificateImage.setEnabled(true);

                    // The MATRIX scale type draws the image through an image matrix instead of
                    // fitting it to the view. This lets the touch handling pan and zoom the loaded
                    // certificate.
                    certificateImage.setScaleType(ImageView.ScaleType.MATRIX);
                    progressBar.setVisibility(View.GONE);
                    return false;
                        }
            }).x0(certificateImage);


        }
    }

    /**
     * The proportion block and the plotting block run one after the other. The plotting block runs
     * second, so its visibility settings win for views both blocks touch, such as progressBar and
     * notFoundLayout.
     */
    private void showProportionAndPlotting() {
        // With no proportion URL, only the message text is set. notFoundLayout stays hidden, and
        // the add-on and plotting layouts stay visible.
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
            // The cache and history are cleared before each load. This stops an earlier stone's
            // page from showing or being reachable with back navigation.
            proposalWebView.clearCache(true);
            proposalWebView.clearHistory();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setMinimumFontSize(10);

            // Overview mode together with a wide viewport fits the page to the view's width. Pinch
            // zoom stays on, but the on-screen zoom buttons are hidden.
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

        // With no plotting URL, the chart and badge are hidden and the empty layout is shown
        // inside the error and content layouts.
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
            // The progress bar shown here is hidden by whichever load callback fires. It can also
            // replace the progress state set by the proportion block above.
            imagePlotting.setVisibility(View.VISIBLE);
            certificateIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            errorLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            badgeIcon.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            ImageLoader.with(context).u(plottingUrl)
                    .c(
                            new f_2().k(R.drawable.ic_no_image_found)
                                    .g(j_2.b)
                    ).m0(new e_2<Drawable>() {
                @Override
                public boolean a( q_2 e,  Object that, @NonNull h_2<Drawable> target, boolean b) {

                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean b( Drawable drawable, Object that,  h_2<Drawable> target,
                                  a_2 dataSource, boolean b) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).x0(imagePlotting);

        }

    }

    /**
     * Shares shareLink as plain text through the system chooser. Its default is the empty string,
     * so an unset link shares empty text.
     */
    private void shareStone() {
        String shareText = shareLink;
        shareText(shareText);
    }

    private void shareText(String shareText) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(intent, "Share Link"));
    }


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

    /**
     * Returns the straight-line distance between the first two pointers. The event must hold at
     * least two pointers, or getX(1) throws. For example, points (0,0) and (3,4) give 5.
     */
    private float getPinchSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * Posts a tracking event with the user id and a free-text note. Both callbacks ignore the
     * result, so a failed post does not affect the screen. Exceptions from building the JSON are
     * only printed.
     */
    private void logStoneEvent(String otherData){
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("otherData", otherData);
            JsonApi.postJsonChecked(getActivity(), ApiUrls.saveUserTrackingUrl, object, true, new ResponseCallback() {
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

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.video_layout, container, false);


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only when one exists. Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions check the network first. Without a connection they only show a toast, and
        // the item still counts as handled.
        final boolean result;
        switch (item.getItemId()) {
            case R.id.action_download:
                if (NetworkUtil.isNetworkAvailable(context)) {
                    // Runtime permissions apply from API 23 onward. If the permission is missing,
                    // it is requested and the method returns right away. The download does not
                    // start, so the user has to tap again after granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionHelper3 helper = PermissionHelper3.forActivity(getActivity());
                        if (!helper.isGranted()) {
                            helper.request(getActivity());
                            helper.onRequested();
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
                if (NetworkUtil.isNetworkAvailable(context)) {
                    // This is the same permission gate as download. Sharing text runs only once
                    // the permission is already granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionHelper3 helper = PermissionHelper3.forActivity(getActivity());
                        if (!helper.isGranted()) {
                            helper.request(getActivity());
                            helper.onRequested();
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
                // Items this fragment does not handle are passed to the default handling, whose
                // return value is passed back unchanged.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Share and download are always shown for this screen, whatever state the menu had before.
        menu.findItem(R.id.action_share).setVisible(true);
        menu.findItem(R.id.action_download).setVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on each resume so it is restored when the user returns from another
        // screen.
        UiUtils.setActionBarTitle(getActivity(), getResources().getString(R.string.stoneDetails));
    }


}
