/*
 * Shows a full-screen dialog that the user cannot dismiss with back or an outside touch, with a
 * WebView loading promoUrl, a progress bar during each page load and a close icon. onCreate
 * applies a light no-title theme and onCreateDialog strips the window title and background.
 * onCreateView inflates the layout, onViewCreated binds the views, wires the close icon and calls
 * loadPage, and onStart stretches the window to the whole screen. loadPage must run after the
 * views are bound, because its WebViewClient drives progressBar.
 */
package app.action;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.UiUtils;

import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

public class PromoDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Holds the hosting activity, taken in onCreate and again in onViewCreated, and used for
     * resource lookups and the action bar title.
     */
    private Context context;
    /** Web Views */
    private WebView webView;
    private ImageView cancelButton;
    private ProgressBar progressBar;
    private TextView titleText;

    /**
     * The page opened by onViewCreated; loadPage ignores a null or empty value, which leaves the
     * WebView blank.
     */
    private String promoUrl = "http://events.example/#/home";

    public PromoDialog() {
        // Required empty public constructor
    }

    /**
     * Does nothing for a null or empty url. Otherwise it clears the cache and history, turns on
     * JavaScript and DOM storage, fits the page to the screen width, allows pinch zoom without
     * on-screen buttons, installs a client that shows the progress bar for each load, and then
     * starts loading.
     */
    private void loadPage(String url) {
        if (url != null && !url.equals("")) {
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
            webView.setVerticalScrollBarEnabled(false); // Vertical bar
            webSettings.setSaveFormData(false);

            // Any WebViewClient set here keeps link navigation inside this WebView. The two
            // overrides show progressBar when a page starts and hide it when that page finishes,
            // so it also reappears for pages the user navigates to.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            webView.loadUrl(url);
            // Focus is turned off only after the load is started.
            webView.setFocusable(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_promo_view, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog is null when the fragment is not shown as a dialog. MATCH_PARENT in both
            // directions fills the screen with the window.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        context = getActivity();

        // Back presses and outside touches are ignored, so the close icon is the user's way out.
        setCancelable(false);
        DialogHelper.setAppLocale(getActivity());
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.shivamramkatha));

        webView = (WebView)view.findViewById(R.id.webpromo);
        cancelButton = (ImageView)view.findViewById(R.id.imgCancel);
        titleText = (TextView)view.findViewById(R.id.txtTitle);
        progressBar = (ProgressBar)view.findViewById(R.id.progressbar);

        cancelButton.setOnClickListener(this);

        webView.clearCache(true);
        webView.clearHistory();

        titleText.setText(context.getResources().getString(R.string.ramkatha));

        loadPage(promoUrl);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before any content is added to the window, and onCreateDialog
        // runs before the inflated view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background and shape show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // imgCancel is the only view given this listener, so any other id falls through with no
        // action.
        switch (id) {
            case R.id.imgCancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        context = getActivity();
        super.onCreate(savedInstance);
        // STYLE_NORMAL combined with this theme gives a light full-screen dialog with no title
        // bar.
        int style = android.R.style.Theme_Light_NoTitleBar;
        setStyle(STYLE_NORMAL, style);
    }
}
