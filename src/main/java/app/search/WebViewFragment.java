/*
 * Shows a single web page in a WebView. The URL given to the constructor is parsed and stored in
 * the fragment's arguments, onCreate reads it back from them, and onViewCreated configures the
 * WebView and loads it, or shows a connection toast when no URL is present.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

public class WebViewFragment extends Fragment  implements View.OnClickListener{

   Context context;
   WebView webView;
   Uri uri;

    /**
     * Leaves uri null; it is set only if arguments carrying a "uri" entry reach onCreate.
     */
    public WebViewFragment(){
    }

    /**
     * The URL is parsed once, here, and kept in the arguments, so a fragment the framework
     * rebuilds through the no-argument constructor reads it back in onCreate.
     */
    public WebViewFragment(String url){
        uri = Uri.parse(url);
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        setArguments(args);
    }
    private void initViews(View view){

        webView = (WebView)view.findViewById( R.id.webViewfordeeplink );
    }
    private void setupListeners(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        DialogHelper.setAppLocale( getActivity() );
        initViews(view);
        setupListeners();

        // uri is null when no arguments carried one, for instance after the no-argument
        // constructor.
        if(uri!=null){
            WebSettings settings = webView.getSettings();
            // Cache and back history are cleared so the load starts without pages or entries left
            // from an earlier load in this WebView.
            webView.clearCache(true);
            webView.clearHistory();

            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setMinimumFontSize(10);
            // Wide viewport with overview mode fits the page width to the screen; pinch zoom works
            // while the on-screen zoom buttons stay hidden.
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            settings.setSaveFormData(false);

            // Setting a WebViewClient keeps links the page follows inside this WebView instead of
            // handing them to another app.
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
            });

            webView.loadUrl(String.valueOf(uri));
        }else{
            DialogHelper.showToast((Activity)context, getString(R.string.connection_off));
        }
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The stored Parcelable overwrites the constructor's value with the same parsed URL,
            // and supplies it when the framework recreated the fragment.
            uri = getArguments().getParcelable("uri");
        }
    }
}
