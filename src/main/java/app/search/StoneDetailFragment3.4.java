package app.search;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Utility.WheelView;
import enums.BidType2;
import images.ImageLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import listeners.ItemClickListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stone detail screen: shows stone fields, media (video, image) and action dialogs for cart, short
 * hold, wish list and offers. Fields such as context, the views and pktMasterIds must be set
 * before any of these methods run, since none of them checks for null.
 */
public class StoneDetailFragment3 extends Fragment implements View.OnTouchListener, View.OnClickListener, ItemClickListener {

    public static ImageView bidIconOne;

    /**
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

    private Context context;

    private double basePrice;

    // TextViews
    private TextView shapeText, codeText, clarityText, clarity1Text, caratText, pavAngText, crownAngText, crownHeightText, cutText, depthText, polishText, symmText, infoText, descriptionText, gRapText, carateText, minText, appraisalText, certificateText, basePriceText, tableText, heightText, pavilionHeightText, measurementText, avgDiaText, discountText, lowerHalfText, fluorescenceText2, girdleOpenCodeText, pavOpenCodeText, girdleDescText, milkyText, labelText, locationText, girdleText, cleanText, fiuText, reserveText, captionLabel, detailLabel, lusterText, extraFacetText, typeText, sizeText, commentText, fluorescenceText, reportText, dateText, bidTotalText;
    private TextView messageText;
    // ImageViews
    private ImageView detailImageView, imagePlotting, certificateImage, playButton;
    private ImageView badgeIcon, chartView, certificateIcon;
    private RelativeLayout animatedPanel;
    private WebView webView, proposalWebView;
    private ProgressBar progressBar;
    private LinearLayout detailsLayout, notFoundLayout, imageLayout, layoutPlotting, layoutAddons, contentLayout, errorLayout, emptyLayout;

    ArrayList<String> pktMasterIds = new ArrayList<>();
    boolean isZoomed = false, bidMode = false;
    private String certificateUrl = "", imageUrl = "", currentLink = "";

    private List<Discount> discounts = new ArrayList<>();
    /**
     * Default hold duration; it must match the first entry of durationOptions, because it is sent
     * if the wheel is never moved.
     */
    private String selectedDuration1 = "30 minutes";
    private String stoneId, userId;

    ArrayList<String> downloadedFiles = new ArrayList<>();
    private boolean isOfferMode = false;

    private int retryCount = 0, heldCount = 0;
    private int pendingCount = 0;
    boolean isEbid = false;
    Boolean inStock;

    private String cachedDownloadUrl = "";
    private float baseScaleX = 1.0f;
    Double lowestPrice, basePrice2, discountAmount;

    private void showHoldDurationDialog (JSONObject obj)
    {
        // Reset on every open, so a duration picked in an earlier dialog is not carried into this
        // hold.
        selectedDuration1 = "30 minutes";
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(com.nordalin.shivamjewels.R.layout.hold_duration_layout);

        TextView txtSubmit = dialog.findViewById(com.nordalin.shivamjewels.R.id.txtSubmit);
        TextView txtCancel = dialog.findViewById(com.nordalin.shivamjewels.R.id.txtCancel);
        EditText edtComments = dialog.findViewById(com.nordalin.shivamjewels.R.id.edtComments);
        WheelView whlTime = dialog.findViewById(com.nordalin.shivamjewels.R.id.whlTime);
        TextView txtMsg = dialog.findViewById(com.nordalin.shivamjewels.R.id.txtMsg);
        TextView txtLimit = dialog.findViewById(com.nordalin.shivamjewels.R.id.txtLimit);

        // Holds still allowed, e.g. retryCount 5 and heldCount 3 give 2, shown as "2 ... 5". A
        // negative value skips the zero check and falls into the later branches.
        int remaining = retryCount - heldCount;
        txtLimit.setText(remaining + " "+context.getResources().getString(com.nordalin.shivamjewels.R.string.remainingOutOf) + " " + retryCount);

        boolean isDisable = false;
        String message = "";

        // No holds left: submit is disabled whatever is selected.
        if (remaining == 0) {
            message = context.getResources().getString(com.nordalin.shivamjewels.R.string.count_0_Msg)+ " "+retryCount+" "+context.getResources().getString(com.nordalin.shivamjewels.R.string.stonesEnd);
            isDisable = true;

        } else if (remaining >= pktMasterIds.size()) {
            isDisable = false;

        } else {

            // Reached limit
            if (pktMasterIds.size() >= retryCount) {
                String msg1 = context.getResources().getString(com.nordalin.shivamjewels.R.string.countMsg1)+" "+retryCount+" "+context.getResources().getString(com.nordalin.shivamjewels.R.string.countMsg1_1);
                String msg2 = context.getResources().getString(com.nordalin.shivamjewels.R.string.countMsg2)+" "+ remaining +" "+context.getResources().getString(com.nordalin.shivamjewels.R.string.countMsg2_2)+" "+retryCount+" "+context.getResources().getString(com.nordalin.shivamjewels.R.string.stonesEnd);
                message = (msg1 + "\n" + msg2);
                isDisable = true;
            }

            // Can hold
            else if (pktMasterIds.size() >= retryCount) {
                message = ("");
                isDisable = false;
            }

            // Generic count error
            else {
                String msg1 = context.getResources().getString(com.nordalin.shivamjewels.R.string.countMsg2)+" "+ remaining +" "+context.getResources().getString(com.nordalin.shivamjewels.R.string.countMsg2_2)+" "+retryCount+" "+context.getResources().getString(com.nordalin.shivamjewels.R.string.stonesEnd);
                message = (msg1);
                isDisable = true;
            }
        }

        // Apply UI state based on validation
        if (isDisable) {
            // Both enabled and clickable are cleared, so the listener set below cannot fire while
            // the message is shown.
            txtSubmit.setEnabled(false);
            txtSubmit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(message);
        } else {
            txtSubmit.setEnabled(true);
            txtSubmit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            // Text is set even when hidden, so a later reveal never shows a stale message.
            txtMsg.setText(message);
        }


        // One padding row is shown above and below the selected wheel item.
        whlTime.setOffset(1);
        whlTime.setItems(java.util.Arrays.asList(durationOptions));
        whlTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(int position, String item) {
                selectedDuration1 = item;
            }
        });

        txtSubmit.setOnClickListener(v -> {


            // "30 minutes" gives words[0] "30" and words[1] "minutes". An entry without a space
            // would throw ArrayIndexOutOfBounds, which the JSONException catch does not handle.
            String words[] = selectedDuration1.split(" ");

            try {
                obj.put("numb", words[0]);
                obj.put("otherData", words[1]);

                // The comment is sent only when it is non-blank after trimming; otherwise any
                // earlier "stringVal" in obj is left as it is.
                if (!edtComments.getText().toString().trim().isEmpty())
                    obj.put("stringVal", edtComments.getText().toString().trim());

                obj.put("otherData", words[1]);
                // obj is changed in place, so the caller's object carries these keys afterward.
                confirmAlvoRio(obj);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Dismissed even when put fails, so a failed submit closes silently after only the
            // stack trace is logged.
            dialog.dismiss();
        });

        txtCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        // Layout is applied after show(), so the dialog spans the full screen width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * addToCart picks the action, compared ignoring case. An unknown value only dismisses the
     * dialog, and obj is used only for the short hold path.
     */
    private void showActionDialog(String addToCart,JSONObject obj) {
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

                // Opens the hold dialog; the hold itself is confirmed only from that dialog.
                showHoldDurationDialog(obj);
            }else if (addToCart.equalsIgnoreCase("addToWishList")) {
                com.nordalin.shivamjewels.Utility.DialogHelper.showWishListDialog(q(), discounts, userId);
            }

            else if(addToCart.equalsIgnoreCase("offerSend"))
            {
                String className = OfferDiscountFragment2.class.getName();
                // Replaces content_frame and adds the step to the back stack under the class name,
                // so Back returns to this screen.
                FragmentTransaction fragment = F().l();
                fragment.b(com.nordalin.shivamjewels.R.id.content_frame,new OfferDiscountFragment2(isEbid, discounts, pendingCount, isOfferMode, BidType2.stoneDetails));
                fragment.addToBackStack(className);
                fragment.i();
                ((MainActivity) context).setBackArrowMode(true);

            }

            // Runs after every branch, including the fragment switch, so this dialog never stays
            // over the new screen.
            dialog.dismiss();
        });

        txtClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Info-only dialog: its only control is close.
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
        // Requires at least two pointers. getX(1) throws on a single-touch event, so callers must
        // check the pointer count.
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        // atan2 gives a result in -180..180 degrees, e.g. deltaX 1 and deltaY 1 give 45.
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }


    /**
     * Null or empty link shows the "video not found" panel; any other value is loaded in webView
     * with every other media view hidden.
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

            WebSettings webSettings = webView.getSettings();
            // Cache and history are cleared before each load, so switching stones never shows the
            // previous video or lets Back return to it.
            webView.clearCache(true);
            webView.clearHistory();
            // JavaScript and DOM storage are needed by the video player page; overview mode and
            // the wide viewport fit that page to the view width.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setMinimumFontSize(10);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            // Pinch zoom works, but the on-screen zoom buttons stay hidden.
            webSettings.setDisplayZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            webSettings.setSaveFormData(false);

            // Setting a client keeps navigation inside this WebView instead of handing it to an
            // external browser. The overrides only call super.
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
            // Unlike the other failure paths, this one also hides the play button.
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
     * Same as showVideo, but the WebView cannot take focus, and the error, content and empty
     * layouts keep their current visibility.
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
            // Set after loadUrl, so focus is removed once the page starts loading.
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
     * Moves to another stone: it stores the new id, animates the panel, clears every field, then
     * reloads. Fields are cleared first so values from the old stone never show while the new
     * details load.
     */
    private void slideAndResetFields(boolean isLeft, String v) {
        stoneId = v;
        // Slide animation
        if (isLeft) {
            // Left uses slide_in_left and the other direction uses slide_out_right.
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

        // Reloads with the current userId; v becomes the new stoneId.
        loadStoneDetails(v, userId);
    }

    /**
     * Null or empty link shows the "image not found" panel; otherwise the image loads into
     * detailImageView with a spinner shown until it finishes.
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

            ImageLoader.with(context).load(link)
                    .apply(new o1.f_2().k(com.nordalin.shivamjewels.R.drawable.no_img_vid_diamond).g(y0.j_2.b))
                    .listener(new o1.e_2<Drawable>() {
                        @Override
                        public boolean a(y0.q_2 e, Object o, p1.h_2<Drawable> imageTarget, boolean b) {
                            // On failure the image is disabled so it cannot be touched; returning
                            // false lets the loader still apply the placeholder.
                            detailImageView.setEnabled(false);
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean b(Drawable drawable, Object o, p1.h_2<Drawable> imageTarget, v0.a_2 dataSource, boolean b) {
                            detailImageView.setEnabled(true);
                            // Matrix scale type lets the touch handler pan and zoom through the
                            // image matrix; it is set only once a real image has loaded.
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


}
