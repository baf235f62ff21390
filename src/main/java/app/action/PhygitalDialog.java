/*
 * Shows one stone's attributes above a web page for that stone, full screen with a light theme and
 * no title bar. The constructor stores the attributes and mirrors them into a string array
 * argument, and onCreate reads them back from it, so a new and a re-created dialog end up with the
 * same values. onViewCreated fills the labels, loads baseUrl plus the stone id into the WebView
 * and posts a tracking event. The share icon sends that same URL through a chooser, and the cancel
 * icon or the back key closes the dialog.
 */
package app.action;

import androidx.fragment.app.DialogFragment;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.ApiUrls;
import app.callback.ResponseCallback;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.LoadingIndicator;

import com.nordalin.shivamjewels.R;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;
import com.bumptech.glide.Glide;

public class PhygitalDialog extends DialogFragment implements View.OnClickListener {
    private String shapeValue;
    private String caratValue;
    private String clarityValue;
    private String colorValue;
    private String labValue;
    private String discValue;
    private String stoneId;

    /**
     * Set from getActivity() in both onCreate and onViewCreated; used for the loader and the title
     * string.
     */
    private Context context;
    private WebView phygitalWebView;
    private TextView stoneShapeText, stoneCaratText, stoneColorText, stoneClarityText, stoneLabText, stoneDiscText, titleText;
    private ImageView cancelImage, shareImage, logoImage;

    /**
     * baseUrl followed directly by the stone id gives both the page that is loaded and the link
     * that is shared.
     */
    private String baseUrl = ApiUrls.shareBaseUrl;
    SessionManager session;
    private String userId;

    /**
     * The parameter order differs from the field names: clr is stored as clarity and cl as color.
     * The discount is stringified, so null becomes "null". The values are also kept in the
     * arguments, from which a dialog that the framework re-creates reads them back.
     */
    public PhygitalDialog(String stnId, String shp, String clr, String crt, String cl, String lb, Double dso) {
        this.stoneId = stnId;
        this.shapeValue = shp;
        this.clarityValue = clr;
        this.caratValue = crt;
        this.colorValue = cl;
        this.labValue = lb;
        this.discValue = String.valueOf(dso);
        Bundle args = new Bundle();
        // The index order is id, shape, clarity, carat, color, lab, discount; onCreate reads the
        // array back with the same indexes.
        args.putStringArray("stone", new String[]{stoneId, shapeValue, clarityValue, caratValue, colorValue, labValue, discValue});
        setArguments(args);

    }

    /**
     * Used by the framework when it re-creates the dialog; onCreate then fills every field from
     * the restored arguments.
     */
    public PhygitalDialog() {
    }

    /**
     * The style must be set in onCreate, before the dialog is created, for the theme to apply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
        // requireArguments throws when no arguments were set. The no-arg constructor therefore
        // depends on re-creation, where the framework restores the arguments.
        String[] stone = requireArguments().getStringArray("stone");
        stoneId = stone[0];
        shapeValue = stone[1];
        clarityValue = stone[2];
        caratValue = stone[3];
        colorValue = stone[4];
        labValue = stone[5];
        discValue = stone[6];
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phyigtal_view, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back is handled here because setCancelable(false) in onViewCreated would otherwise make
        // the dialog ignore it. Returning true consumes the key so nothing else reacts, and each
        // resume installs a fresh listener in place of the old one.
        Objects.requireNonNull(getDialog()).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    PhygitalDialog.this.dismiss();
                    return true;
                } else
                    return false;
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog; otherwise the window
        // fills the screen.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            Objects.requireNonNull(dialog.getWindow()).setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        setCancelable(false);
        com.nordalin.shivamjewels.Utility.DialogHelper.setAppLocale(getActivity());
        session = new SessionManager(getContext());
        HashMap<String, String> user = session.getUserDetails();
        userId = user.get("uId");
        shareImage = view.findViewById(R.id.imgShare);
        stoneShapeText = view.findViewById(R.id.stone_shape);
        stoneCaratText = view.findViewById(R.id.stone_carat);
        stoneColorText = view.findViewById(R.id.stone_color);
        stoneClarityText = view.findViewById(R.id.stone_clarity);
        stoneLabText = view.findViewById(R.id.stone_lab);
        stoneDiscText = view.findViewById(R.id.stone_disc);
        phygitalWebView = view.findViewById(R.id.webPhygital);
        cancelImage = view.findViewById(R.id.imgCancel);
        titleText = view.findViewById(R.id.txtTitle);

        cancelImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);

        logoImage = view.findViewById(R.id.imgLogo);

        // Glide.with(this) ties the GIF load to this fragment's lifecycle, so the load stops when
        // the fragment goes away.
        Glide.with(this).asGif().load(R.drawable.ic_phygital_logo_star).into(logoImage);

        stoneShapeText.setText(shapeValue);
        stoneCaratText.setText(caratValue);
        stoneColorText.setText(colorValue);
        stoneClarityText.setText(clarityValue);
        stoneLabText.setText(labValue);
        stoneDiscText.setText(discValue);

        phygitalWebView.clearCache(true);
        phygitalWebView.clearHistory();

        // The title is the phygital string followed by the stone id in parentheses.
        titleText.setText(context.getResources().getString(R.string.phygital) + " (" + stoneId + ")");

        // No separator is added between baseUrl and the id.
        loadWebPage(baseUrl + stoneId);

        // Each time the view is created, one tracking event naming the stone id is posted.
        sendCheckEvent("StoneID :" + stoneId + " Phygital is checked");

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage(String phygitalLink) {
        // An empty link loads nothing and creates no loader.
        if (phygitalLink != null && !phygitalLink.equals("")) {

            // One loader serves every page of this WebView. It shows at each page start and hides
            // at each finish, so a redirect shows and hides it again.
            final LoadingIndicator loader = new LoadingIndicator(context);

            WebSettings webSettings = phygitalWebView.getSettings();
            phygitalWebView.clearCache(true);
            phygitalWebView.clearHistory();

            // JavaScript and DOM storage are on for the page. Overview mode with a wide viewport
            // fits the page to the screen width, pinch zoom works without on-screen buttons, and
            // form data is not saved.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setMinimumFontSize(10);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            phygitalWebView.setVerticalScrollBarEnabled(false);
            webSettings.setSaveFormData(false);

            phygitalWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    loader.dismiss();

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    loader.show("Loading");
                }
            });

            phygitalWebView.loadUrl(phygitalLink);

            phygitalWebView.setFocusable(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the dialog's content is set, which happens
        // after this method.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Set background color and transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.imgCancel:
                this.dismiss();
                break;

            case R.id.imgShare:
                // Shares the same URL the WebView loaded.
                String stoneDetailsUrl = baseUrl + stoneId;
                shareLink(stoneDetailsUrl);
                break;
        }
    }

    private void shareLink(String url) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = url;
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // ACTION_SEND with text/plain lets the user pick, from the chooser, any app that accepts
        // shared text.
        this.startActivity(Intent.createChooser(sharingIntent, "Share Link"));

    }

    /**
     * Sends a tracking record of the user id and event text without waiting on it. Both callbacks
     * are empty, so neither outcome changes the screen. The catch covers errors from building the
     * JSON or starting the request, and a null userId makes put drop that key.
     */
    private void sendCheckEvent(String eventName) {

        JSONObject jsonTrack = new JSONObject();
        try {
            jsonTrack.put("userId", userId);
            jsonTrack.put("otherData", eventName);

            JsonApi.postJsonChecked(getActivity(), ApiUrls.saveUserTrackingUrl, jsonTrack, false, new ResponseCallback() {
                @Override
                public void onSuccess(String json) {
                }

                @Override
                public void onError(String message) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
