/*
 * Shows and edits a user's notification settings: three switches, two saved-search checkboxes,
 * subscribe-all and unsubscribe-all checkboxes, and a list of notification categories.
 * loadSettings fetches the current settings and the category list through two GET requests and
 * applies them to the controls. Listeners are attached only after the values are applied.
 * onCheckedChanged turns user changes into either a PUT of the full settings snapshot
 * (saveSettings) or a POST of a subscribe-all flag (updateSubscription). A view tag marks a
 * programmatic revert so that the listener skips it. Detaching and reattaching the subscribe
 * listeners keeps programmatic checks from sending requests.
 */
package app.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.NotificationModel;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.NotificationSubscribeAdapter;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import com.google.gson.Gson;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;

/**
 * Acts as the single change listener for all switches and checkboxes and tells them apart by view
 * id.
 */
public class NotificationSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private String userId;
    private SessionManager sessionManager;
    RecyclerView notificationList;
    private SwitchCompat newArrivalSwitch, priceRevisedSwitch, savedSearchSwitch;
    private CheckBox newArrivalCheckBox, reviseCheckBox, subscribeCheckBox, unsubscribeCheckBox;
    private LinearLayout savedSearchLayout;
    private Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings_notification, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.context = getActivity();
        DialogHelper.setAppLocale(getActivity());

        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.settings));
        // session manager get user info
        sessionManager = new SessionManager(context);
        HashMap<String, String> user = sessionManager.getUserDetails();
        // userId holds the session's "uId" value, which every URL and request body below uses.
        userId = user.get("uId");
        //UI Initialize
        savedSearchSwitch = view.findViewById(R.id.switchSavedSearch);
        priceRevisedSwitch = view.findViewById(R.id.switchPriceRevised);
        newArrivalSwitch = view.findViewById(R.id.switchNewArrival);
        savedSearchLayout = view.findViewById(R.id.ssCheckLayout);
        newArrivalCheckBox = view.findViewById(R.id.chkNewArrival);
        reviseCheckBox = view.findViewById(R.id.chkRevise);

        subscribeCheckBox = view.findViewById(R.id.chkSubscribe);
        unsubscribeCheckBox = view.findViewById(R.id.chkUnSubscribe);

        // Only the two saved-search checkboxes get the default font.
        reviseCheckBox.setTypeface(UiUtils.loadDefaultFont(context));
        newArrivalCheckBox.setTypeface(UiUtils.loadDefaultFont(context));

        notificationList = view.findViewById(R.id.rv_noti);

        // Controls show their layout defaults until the responses arrive.
        loadSettings();
    }

    /**
     * Sends two independent requests, one for the switch and checkbox values and one for the
     * category list and the subscribe-all flags; either can finish first.
     */
    public void loadSettings() {

        // Build base URL
        String encodedUserId = Uri.encode(userId);
        String url = ApiUrls.getAllNotiSettingsByUserUrl + encodedUserId;

        JSONObject postdata = new JSONObject();
        JsonApi.getJson(getActivity(), url, postdata, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");

                    if (status == 200) {
                        JSONObject settingsJson = jsonObject.getJSONObject("data");
                        // Each value is applied only when present and non-null; otherwise the
                        // control keeps whatever state it already has.
                        if (settingsJson.has("newArrival") && !settingsJson.isNull("newArrival")) {
                            if (settingsJson.getBoolean("newArrival")) {
                                newArrivalSwitch.setChecked(true);
                            } else {
                                newArrivalSwitch.setChecked(false);
                            }
                        }

                        if (settingsJson.has("priceRevised") && !settingsJson.isNull("priceRevised")) {
                            if (settingsJson.getBoolean("priceRevised")) {
                                priceRevisedSwitch.setChecked(true);
                            } else {
                                priceRevisedSwitch.setChecked(false);
                            }
                        }

                        if (settingsJson.has("savedSearch") && !settingsJson.isNull("savedSearch")) {
                            if (settingsJson.getBoolean("savedSearch")) {
                                savedSearchSwitch.setChecked(true);
                                // The saved-search checkboxes are visible only while the
                                // saved-search switch is on.
                                savedSearchLayout.setVisibility(View.VISIBLE);
                            } else {
                                savedSearchSwitch.setChecked(false);
                                savedSearchLayout.setVisibility(View.GONE);
                            }
                        }

                        if (settingsJson.has("ssNew") && !settingsJson.isNull("ssNew")) {
                            if (settingsJson.getBoolean("ssNew")) {
                                newArrivalCheckBox.setChecked(true);
                            } else {
                                newArrivalCheckBox.setChecked(false);
                            }
                        }

                        if (settingsJson.has("ssRev") && !settingsJson.isNull("ssRev")) {
                            if (settingsJson.getBoolean("ssRev")) {
                                reviseCheckBox.setChecked(true);
                            } else {
                                reviseCheckBox.setChecked(false);
                            }
                        }
                    }

                    // Attached after the values are set, so on the first load these setChecked
                    // calls send nothing to the server. They are attached even when status is not
                    // 200.
                    newArrivalSwitch.setOnCheckedChangeListener(NotificationSettingsFragment.this);
                    priceRevisedSwitch.setOnCheckedChangeListener(NotificationSettingsFragment.this);
                    savedSearchSwitch.setOnCheckedChangeListener(NotificationSettingsFragment.this);

                    reviseCheckBox.setOnCheckedChangeListener(NotificationSettingsFragment.this);
                    unsubscribeCheckBox.setOnCheckedChangeListener(NotificationSettingsFragment.this);
                    subscribeCheckBox.setOnCheckedChangeListener(NotificationSettingsFragment.this);
                    newArrivalCheckBox.setOnCheckedChangeListener(NotificationSettingsFragment.this);

                } catch (Exception e) {
                    ToastUtils.showToast(context, e.getMessage());
                }
            }
        });

        // Category list and subscribe-all state, parsed with Gson into NotificationModel.
        String categoryUrl = ApiUrls.getUserNotiCategoryUrl + Uri.encode(userId);

        JsonApi.getJson(getActivity(), categoryUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String error) { //no toast
            }

            @Override
            public void onSuccess(String response) {
                try {
                    Gson parser = new Gson();
                    NotificationModel model = parser.fromJson(response, NotificationModel.class);

                    if (model.status == 200) {
                        notificationList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                        // model.data is cast to a raw ArrayList for the adapter, which also
                        // receives userId and this fragment.
                        NotificationSubscribeAdapter adapter = new NotificationSubscribeAdapter(getActivity(), (ArrayList) model.data, userId, NotificationSettingsFragment.this);
                        notificationList.setAdapter(adapter);


                        // Both flags are read from the first entry's details, so an empty data
                        // list throws and is reported by the catch below as a toast.
                        boolean subScribeAll = model.data.get(0).mapOfOtherDetails.subScribeAll == true;
                        boolean unSubScribeAll = model.data.get(0).mapOfOtherDetails.unSubScribeAll == true;
                        // Detached so that restoring the server state does not trigger
                        // updateSubscription, then reattached at the end.
                        subscribeCheckBox.setOnCheckedChangeListener(null);
                        unsubscribeCheckBox.setOnCheckedChangeListener(null);
                        if (subScribeAll) {
                            subscribeCheckBox.setChecked(true);
                        } else {
                            subscribeCheckBox.setChecked(false);
                        }

                        if (unSubScribeAll) {
                            unsubscribeCheckBox.setChecked(true);
                        } else {
                            unsubscribeCheckBox.setChecked(false);
                        }
                        subscribeCheckBox.setOnCheckedChangeListener(NotificationSettingsFragment.this);
                        unsubscribeCheckBox.setOnCheckedChangeListener(NotificationSettingsFragment.this);
                    } else {
                        DialogHelper.showToast(getActivity(), model.message);
                    }
                } catch (Exception exception) {
                    ToastUtils.showToast(context, exception.getMessage());
                }
            }
        });
    }


    /**
     * Every saving control skips a change once when its tag is set and clears the tag, so a revert
     * made by saveSettings's error handler is not saved back.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchSavedSearch:
                // The layout is toggled only for a user change; a revert restores the layout in
                // saveSettings instead.
                if (buttonView.getTag() == null) {
                    if (isChecked) {
                        savedSearchLayout.setVisibility(View.VISIBLE);
                        saveSettings(buttonView);
                    } else {
                        savedSearchLayout.setVisibility(View.GONE);
                        saveSettings(buttonView);
                    }
                } else {
                    buttonView.setTag(null);
                }

                break;
            // The saved-search checkboxes, price-revised and new-arrival switches all send the
            // full snapshot through saveSettings.
            case R.id.chkRevise:
                if (buttonView.getTag() == null) {
                    saveSettings(buttonView);
                } else {
                    buttonView.setTag(null);
                }
                break;
            case R.id.chkNewArrival:
                if (buttonView.getTag() == null) {
                    saveSettings(buttonView);
                } else {
                    buttonView.setTag(null);
                }
                break;
            case R.id.switchPriceRevised:
                if (buttonView.getTag() == null) {
                    saveSettings(buttonView);
                } else {
                    buttonView.setTag(null);
                }
                break;
            case R.id.switchNewArrival:
                if (buttonView.getTag() == null) {
                    saveSettings(buttonView);
                } else {
                    buttonView.setTag(null);
                }
                break;
            // Only checking sends the subscribe-all request with flag true; unchecking sends
            // nothing.
            case R.id.chkSubscribe:
                try {
                    if (isChecked) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("flag", true);
                        updateSubscription(jsonObject);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Checking sends flag false; unchecking sends nothing.
            case R.id.chkUnSubscribe:
                if (isChecked) {
                    try {
                        // The subscribe listener is detached before the request is sent. It is
                        // reattached when the request succeeds with status 200 or fails with an
                        // error, so until then
                        // checking subscribe sends nothing.
                        subscribeCheckBox.setOnCheckedChangeListener(null);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("flag", false);
                        updateSubscription(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }

    /**
     * POSTs the subscribe-all flag; on status 200 it reloads every setting so the controls show
     * the server's result.
     */
    private void updateSubscription(JSONObject jsonObject) {
        // Unlike loadSettings, the id is appended here without URL encoding.
        String url = ApiUrls.subscribeOrUnsubscribeAllUrl + userId;
        JsonApi.postJsonPublic(getActivity(), url, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
                subscribeCheckBox.setOnCheckedChangeListener(NotificationSettingsFragment.this);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        // The reload sets both checkboxes while their listeners are detached and
                        // then reattaches them; the two lines below also reattach them at once.
                        loadSettings();
                        subscribeCheckBox.setOnCheckedChangeListener(NotificationSettingsFragment.this);
                        unsubscribeCheckBox.setOnCheckedChangeListener(NotificationSettingsFragment.this);

                    } else {

                        // A non-200 reply shows its message and leaves both checkboxes as the user
                        // set them.
                        String message = jsonObject.getString("message");
                        DialogHelper.showToast(getActivity(), message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends every setting at once, not just the changed control, so the server always gets a full,
     * consistent set; changed is the control to revert if the request fails.
     */
    private void saveSettings(final CompoundButton changed) {
        try {
            JSONObject postData = new JSONObject();
            JSONObject jsonOfObject = new JSONObject();

            jsonOfObject.put("savedSearch", savedSearchSwitch.isChecked());

            // Example: with saved search off and the revise box still checked, ssRev is sent as
            // false; the boxes keep their checked state for when the switch is turned on again.
            if (savedSearchSwitch.isChecked()) {
                jsonOfObject.put("ssRev", reviseCheckBox.isChecked());
                jsonOfObject.put("ssNew", newArrivalCheckBox.isChecked());
            } else {
                jsonOfObject.put("ssRev", false);
                jsonOfObject.put("ssNew", false);
            }

            jsonOfObject.put("newArrival", newArrivalSwitch.isChecked());
            jsonOfObject.put("priceRevised", priceRevisedSwitch.isChecked());

            // The body nests the settings under jsonOfObject next to userId.
            postData.put("jsonOfObject", jsonOfObject);
            postData.put("userId", userId);

            JsonApi.putJson(getActivity(), ApiUrls.addOrUpdNotiSettingsUrl, postData, true, new ResponseCallback() {
                @Override
                public void onError(String error) {
                    ToastUtils.showToast(context, error);
                    // Nothing was saved: the tapped control goes back to its previous state. The
                    // tag keeps onCheckedChanged from saving that state.
                    changed.setTag(true);
                    changed.setChecked(!changed.isChecked());
                    // Needed because the tagged revert skips the layout toggle in
                    // onCheckedChanged, so the layout must follow the restored switch state here.
                    savedSearchLayout.setVisibility(savedSearchSwitch.isChecked() ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");

                        // The server's message is shown for any status value; the status is read
                        // but not compared.
                        ToastUtils.showToast(context, message);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building the body are shown as a toast and no request is sent.
            ToastUtils.showToast(context, e.getMessage());
        }
    }
}
