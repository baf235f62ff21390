/*
 * Shows one stone's detail screen: it swaps which panels are visible depending on whether a detail
 * page link and an inclusion image link are present, and it shares a text link or opens a download
 * dialog from the menu. It also checks a discount the user types against the allowed discount, and
 * fetches bid terms that decide how bid prices are shown. Bid amounts come from basePrice,
 * totalPrice, the first Discount entry and the "weight" entry of stoneDetails, so these must be
 * filled before loadTerms replies. lastStoneId, currentVideoUrl and bidFper are static, so their
 * values stay shared across every instance of the fragment.
 */
package app.search;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.R;

import app.config.ApiUrls;
import app.image.ImageLoader;
import app.listener.ItemClickListener;
import app.listener.ResponseCallback;
import app.util.JsonApi;
import app.util.NetworkUtil;
import app.util.PermissionHelper3;
import imaging.engine.CacheStrategy;
import imaging.engine.ImageLoadException;
import imaging.request.ImageLoadListener;
import imaging.request.ImageOptions;
import imaging.source.DataSource;
import imaging.target.ImageTarget;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class StoneDetailFragment extends Fragment implements View.OnTouchListener,
        View.OnClickListener, ItemClickListener {

    /**
     * Two matrices kept as fields so that a transform can be carried from one touch event to the
     * next; they start as identity matrices.
     */
    private Matrix drawMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();


    private WebView webView, webView2;


    private Context context;
    private ImageView stoneImageView;
    /**
     * Static, so a value stored by one loadTerms reply stays visible to later fragments until it
     * is overwritten; loadTerms stores the server's "terms" string here.
     */
    public static String lastStoneId = "";
    /**
     * Static like lastStoneId; loadTerms stores the server's "termsDays" string here, and
     * inWishlist becomes true only when both fields are non-empty.
     */
    public static String currentVideoUrl = "";
    private ImageView certificateIcon;
    private String lastSearch = "";
    private ProgressBar progressBar;
    private String inclusionUrl = "";
    private String detailUrl = "";
    private TextView infoLabel, cutTypeText, colorText, clarityLabelText, proportionMessage, polishText;
    private TextView avgDiaText, bottomLabel, bidText, amountView, discountTagLabel;
    private LinearLayout bottomLayout;
    private LinearLayout mediaLayout, detailsLayout;
    private LinearLayout actionLayout;
    private LinearLayout plotInfoLayout, circleLayout;
    private LinearLayout plotSectionLayout, contentLayout;
    private ImageView baseImage, backIcon, backIcon2;
    private ImageView backupIcon;
    private ImageView homeIcon, compareIcon, closeIcon;
    private String certificateLab = "";
    private String certUrl = "";
    private String userId;
    private String shareBaseUrl = "https://jeweler.example/share/phygital/";

    /**
     * Five fixed duration labels, ordered from shortest to longest.
     */
    private static final String[] durationOptions = {
            "30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"
    };
    /**
     * Static flag read and written by loadTerms; it chooses whether bid prices are derived from a
     * discount percentage or taken as stored.
     */
    public static boolean bidFper = false;

    double basePrice;
    private double totalPrice;
    /**
     * Always formats with exactly two decimals, so 17 becomes "17.00" and 3.456 becomes "3.46".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    private boolean inWishlist;
    Double girdle, crownHeight, finalPrice;
    private List<Discount> discounts = new ArrayList<>();
    private HashMap<String, String> stoneDetails;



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

            WebSettings settings2 = webView2.getSettings();
            // Passing true also clears the WebView's disk cache, so the page is fetched again
            // rather than served from an earlier load.
            webView2.clearCache(true);
            webView2.clearHistory();
            settings2.setJavaScriptEnabled(true);
            settings2.setDomStorageEnabled(true);
            // Wide viewport plus overview mode fits a desktop-width page to the screen; zoom stays
            // available by pinch while the on-screen zoom buttons are hidden.
            settings2.setMinimumFontSize(10);
            settings2.setLoadWithOverviewMode(true);
            settings2.setUseWideViewPort(true);
            settings2.setBuiltInZoomControls(true);
            settings2.setDisplayZoomControls(false);
            webView2.setVerticalScrollBarEnabled(false);
            settings2.setSaveFormData(false);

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
            ImageLoader.with(context).load(inclusionUrl).apply(new ImageOptions().placeholder(R.drawable.ic_no_image_found).diskCacheStrategy(CacheStrategy.DEFAULT_CACHE)).listener(new ImageLoadListener<Drawable>() {

                @Override
                public boolean onLoadFailed(ImageLoadException exception, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {

                    // Hides the progress indicator on failure too, so a broken link never leaves
                    // the spinner showing.
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target, DataSource dataSource, boolean isFirstResource) {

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
        // Shares whatever text lastSearch holds when the menu item is tapped.
        shareText(lastSearch);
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
    private void sendUserData(String lastSearch) {
        JSONObject js = new JSONObject();
        try {
            js.put("userId", userId);
            js.put("otherData", lastSearch);

            JsonApi.postJsonChecked(q(), ApiUrls.saveUserTrackingUrl, js, true, new ResponseCallback() {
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
    public void C0() {
        // Unregisters downloadReceiver from context only when one has been set, since
        // unregistering a receiver that was never registered throws.
        super.C0();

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
            if (NetworkUtil.isNetworkAvailable(context)) {
                // Below API 23 permissions are granted at install time, so the action runs
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(q());
                    if (!permissionHelper.hasAllPermissions()) {
                        permissionHelper.setActivity(q());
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
            if (NetworkUtil.isNetworkAvailable(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(q());
                    if (!permissionHelper.hasAllPermissions()) {
                        permissionHelper.setActivity(q());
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
    public void S0() {
        super.S0();

    }

    /**
     * Converts a price the user typed into a discount against the row's gRap value: discount = 100
     * - (typed / gRap) * 100. With gRap 1000 and 800 typed the discount is 20, shown as the hint
     * "20.00". If the row's allowed discount is "12", the limit is 17, so 20 sets an error and
     * disables btn. Typing 850 gives 15, which enables btn. An empty field clears the error and
     * hint and disables btn.
     */
    void validateDiscount(List<Discount> discounts, int position, EditText finalDis, EditText amont, TextView btn) {
        double d = 0;
        // -999 marks an empty entry
        if (!finalDis.getText().toString().trim().isEmpty()) {
            String s = finalDis.getText().toString().trim();
            // Input starting with a dot is replaced by "0" in both the value and the field, so
            // ".5" is treated as zero rather than 0.5.
            if (s.startsWith(".")) {
                s = "0";
                finalDis.setText("0");
            }
            d = Double.parseDouble(s);
        } else {
            d = -999;
        }

        if (d != -999) {
            double disFroUser = (100 - (d / discounts.get(position).getgRap()) * 100);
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
        JsonApi.getJson(q(), url, new JSONObject(), true, new ResponseCallback() {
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
                            if (bidFper) {
                                // When bidFper is true, calculateBidPrice's result is shown as the
                                // amount and used as a percentage off gRap. With gRap 5000 and a
                                // result of 20, the per-carat price is 5000 * 80 / 100 = 4000, and
                                // a weight of 1.5 gives a total of 6000.00.
                                amountView.setText(String.format("%.2f", calculateBidPrice(0, basePrice)));
                                double price = discounts.get(0).getgRap();
                                price = (price * (100 - calculateBidPrice(0, basePrice))) / 100;
                                bidText.setText(String.format("%.2f", price));
                                // The "weight" entry must be a numeric string, because it is
                                // multiplied directly into the total.
                                double aFloat = Double.parseDouble(stoneDetails.get("weight"));
                                discountTagLabel.setText(String.format("%.2f", price * aFloat));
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



}
