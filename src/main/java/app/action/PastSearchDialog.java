/*
 * Lists the signed-in user's past searches in a titleless dialog with a transparent inset
 * background. onCreateView inflates the layout, binds the views, wires the close icon and starts
 * the request, so loading begins before the view is returned. The GET reply is parsed with Gson
 * into a PastSearchModel. Its data list feeds the adapter together with the user id and this
 * dialog, and a shimmer covers the list while it loads.
 */
package app.action;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PastSearchAdapter;
import app.config.ApiUrls;
import app.callback.ResponseCallback;
import app.session.PrefsStore;
import app.session.SessionManager;
import app.util.JsonApi;
import com.google.gson.Gson;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Entity.PastSearchModel;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class PastSearchDialog extends androidx.fragment.app.DialogFragment {
    RecyclerView pastSearchList;
    ImageView closeButton;
    ShimmerFrameLayout loadingShimmer;
    SessionManager session;
    /**
     * Starts empty and is replaced in loadPastSearches by the session's "uId" entry, which can be
     * null.
     */
    String userId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_past_search_dialog, container, false);

        DialogHelper.setAppLocale(getActivity());
        bindViews(view);
        setupCloseButton();
        // bindViews must come first, since loadPastSearches starts the shimmer and its callbacks
        // fill the bound list.
        loadPastSearches();

        return view;
    }

    /**
     * The window width is MATCH_PARENT (-1) and the height is a fixed 1500 px. The layout is set
     * after super.onResume(), when the dialog window exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        Objects.requireNonNull(getDialog()).getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 1500);
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ColorDrawable colorDrawable = new ColorDrawable(0);
        // A fully transparent color inset 60 px on each side becomes the window background. It
        // replaces the transparent one set above and leaves a 60 px margin around the content.
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 60);
        dialog.getWindow().setBackgroundDrawable(insetDrawable);

        return dialog;
    }

    private void bindViews(View view) {
        pastSearchList = view.findViewById(R.id.rv_pastsearch);
        closeButton = view.findViewById(R.id.iv_close);
        loadingShimmer = view.findViewById(R.id.shimmerSavedSearchLayout);
    }

    private void setupCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }

    /**
     * Shows and starts the shimmer before reading the session, so it is visible for the whole
     * request.
     */
    private void loadPastSearches() {
        loadingShimmer.setVisibility(View.VISIBLE);
        loadingShimmer.startShimmer();
        session = new SessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        userId = user.get("uId");

        // The user id fills the placeholder in the URL template.
        String Url = String.format(ApiUrls.getPastSearchWithAllCountUrl, userId);

        JSONObject params = new JSONObject();
        JsonApi.getJson(getActivity(), Url, params, true, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                Gson parser = new Gson();
                PastSearchModel datares = parser.fromJson(json, PastSearchModel.class);

                // The shimmer keeps running unless status is 200. A network error stops it and
                // shows the message in onError.
                if (datares.status == 200) {
                    loadingShimmer.setVisibility(View.GONE);
                    loadingShimmer.stopShimmer();
                    // A successful load stores an empty past-search count in preferences.
                    PrefsStore.setPastSearchCount(getContext(), "");
                    // The raw cast needs data to be an ArrayList at runtime, which Gson produces
                    // for List fields by default.
                    PastSearchAdapter adapter = new PastSearchAdapter(getActivity(), (ArrayList) datares.data, userId, getDialog());
                    pastSearchList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                    pastSearchList.setAdapter(adapter);
                } else {
                    DialogHelper.showToast(getActivity(), datares.message);
                }
            }

            @Override
            public void onError(String message) {
                // Any request error stops the shimmer and toasts the message; the list stays
                // empty.
                loadingShimmer.setVisibility(View.GONE);
                loadingShimmer.stopShimmer();
                DialogHelper.showToast(getActivity(), message);
            }
        });

    }
}
