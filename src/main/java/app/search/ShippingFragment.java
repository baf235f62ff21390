/*
 * Edits the user's shipping address: street, city, state and a country picked from a searchable
 * spinner. The country list comes from the bundled countries.json with a placeholder prompt at
 * index 0, and the current address is fetched from the server to fill the fields and preselect the
 * matching country. State and city are validated as the user types while the fragment is resumed
 * and again when Update is tapped. The update then requires a chosen country and PUTs the address
 * wrapped in a JSON object.
 */
package app.search;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Spinner.SearchableSpinner;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the Update button tap and the country spinner's selection.
 */
public class ShippingFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private Context context;
    private TextInputLayout streetLayout, cityLayout, stateLayout, countryLayout;
    private SearchableSpinner countrySpinner;
    ArrayAdapter countryAdapter;
    private TextView updateButton;
    private SessionManager session;
    /**
     * selectedCountry is empty while no real country is chosen; serverCountry keeps the country
     * name from the last loaded address.
     */
    private String serverCountry, selectedCountry = "";
    private String userId;
    private TextInputEditText streetInput, stateInput, cityInput, countryInput;
    private List<String> countryNames = new ArrayList<>();
    private FieldWatcher stateWatcher, cityWatcher;
    /**
     * Set by the adapter's isEnabled override each time the spinner asks about position 0 or any
     * other row.
     */
    private boolean placeholderSelected = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shipping, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        DialogHelper.setAppLocale(getActivity());
        session = new SessionManager(context);
        userId = session.getUserDetails().get("uId");
        streetLayout = view.findViewById(R.id.txtInputStreet);
        streetInput = view.findViewById(R.id.edtStreet);

        cityLayout = view.findViewById(R.id.txtInputCity);
        cityInput = view.findViewById(R.id.edtCity);

        stateLayout = view.findViewById(R.id.txtInputState);
        stateInput = view.findViewById(R.id.edtState);

        countryLayout = view.findViewById(R.id.txtInputCountry);
        countryInput = view.findViewById(R.id.edtCountry);
        countrySpinner = view.findViewById(R.id.spinnerForCountry);

        updateButton = view.findViewById(R.id.txtUpdate);
        updateButton.setOnClickListener(this);
        // Tints a new drawable built from the background's constant state with colorPrimaryDark
        // (SRC_ATOP) and sets it as the spinner background.
        Drawable drawable = countrySpinner.getBackground().getConstantState().newDrawable();
        drawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        countrySpinner.setBackground(drawable);
        // Countries must load first: the server callback matches against countryNames and notifies
        // countryAdapter.
        loadCountries();
        loadShippingDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watchers are added when the fragment resumes and removed when it pauses.
        stateWatcher = new FieldWatcher(stateInput);
        // Each resume makes new watchers, and onPause removes those same instances, so watchers
        // never pile up across pause and resume.
        cityWatcher = new FieldWatcher(cityInput);
        stateInput.addTextChangedListener(stateWatcher);
        cityInput.addTextChangedListener(cityWatcher);
    }

    @Override
    public void onPause() {
        stateInput.removeTextChangedListener(stateWatcher);
        cityInput.removeTextChangedListener(cityWatcher);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtUpdate:
                // The && stops at the first failure, so city is checked only when state passes.
                if (validateField(stateInput, stateLayout, getString(R.string.err_msg_state), 0)
                        && validateField(cityInput, cityLayout, getString(R.string.err_msg_city), 0)) {
                    // Position 0 leaves selectedCountry empty, so the placeholder counts as no
                    // choice.
                    if (selectedCountry.equals("")) {
                        countryInput.setError(context.getResources().getString(R.string.selectCountry));
                        countryInput.requestFocus();
                    } else {
                        countryInput.clearFocus();
                        countryInput.setError(null);
                        submitShippingDetails();
                    }
                }
                break;
        }
    }

    private void focusAndShowKeyboard(View view) {
        // Moves focus to the field and, only if focus was granted, sets the window's soft input
        // mode to always hidden.
        if (view.requestFocus()) {
            ((AppCompatActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private void setupCountrySpinner() {
        Drawable drawable = countrySpinner.getBackground().getConstantState().newDrawable();
        drawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        countrySpinner.setBackground(drawable);
        countrySpinner.setOnItemSelectedListener(this);
        // The adapter is backed by countryNames, so index 0 is the placeholder prompt and real
        // countries start at 1.
        countryAdapter = new ArrayAdapter(context, R.layout.spinner_item, countryNames){
            @Override
            public View getDropDownView(int position, View convertView,ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // The asset font is loaded again for each dropdown row.
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                // The placeholder row is greyed out; real countries use the normal text color.
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(context.getResources().getColor(R.color.text_black));
                }
                tv.setTypeface(typeface);
                return view;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                Typeface myCustomFont = UiUtils.loadDefaultFont(context);
                tv.setTypeface(myCustomFont);
                return view;
            }
            @Override
            public boolean isEnabled(int position) {
                // Disabling position 0 keeps the placeholder from being picked in the dropdown.
                if(position == 0) {
                    placeholderSelected = true;
                    return false;
                }
                else {placeholderSelected = false; return true;}
            }
        };
        countryAdapter.setDropDownViewResource(R.layout.reg_spinner);
        countrySpinner.setAdapter(countryAdapter);
    }

    private void loadCountries() {
        // A new list each call, with the placeholder prompt put at index 0.
        countryNames = new ArrayList<>();
        String firstItem = context.getResources().getString(R.string.country_input);
        countryNames.add(0, firstItem);
        String json = UiUtils.readAssetFile(context, "countries.json");
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonArray = jsonObj.getJSONArray("countries");
            // The adapter is built only when the asset holds at least one country; if the JSON is
            // empty or fails to parse, countryAdapter stays unset.
            if(jsonArray.length() > 0)
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject dataObj = jsonArray.getJSONObject(i);
                    String cName = dataObj.getString("name");
                    // Index i + 1 appends after the placeholder, e.g. three countries give a list
                    // of four, with the countries at 1 to 3.
                    countryNames.add(i + 1, cName);
                }
                setupCountrySpinner();
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadShippingDetails() {
        // The user id is URL-encoded into the request path.
        String url = String.format(ApiUrls.getClientByIdWithProfileUpdateStatusUrl, Uri.encode(userId));
        JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing status or message throws JSONException, which the catch below
                    // reports as a toast.
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        JSONObject objData = jsonObject.getJSONObject("data");
                        // Checking both has and isNull avoids a JSONException when the key is
                        // present but null.
                        if (objData.has("userShippingDetails") && !objData.isNull("userShippingDetails")) {
                            JSONObject shippingDetails = objData.getJSONObject("userShippingDetails");
                            // Each field is filled only if the server sent it; missing fields keep
                            // their current contents.
                            if (shippingDetails.has("country")) {
                                serverCountry = shippingDetails.getString("country");
                            }
                            if (shippingDetails.has("state")) {
                                String state = shippingDetails.getString("state");
                                stateInput.setText(state);
                            }
                            if (shippingDetails.has("street")) {
                                String street = shippingDetails.getString("street");
                                streetInput.setText(street);
                            }
                            if (shippingDetails.has("city")) {
                                String city = shippingDetails.getString("city");
                                cityInput.setText(city);
                            }

                            if(serverCountry != null) {
                                    if(countryNames.size() > 0){
                                        for(int i=0; i < countryNames.size(); i++) {
                                            // Case-insensitive match, e.g. "india" from the server
                                            // selects "India"; the spinner reports the new
                                            // position to onItemSelected, which fills
                                            // selectedCountry.
                                            if(serverCountry.toLowerCase().equals(countryNames.get(i).toLowerCase())) {
                                                countrySpinner.setSelection(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            countryAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showToast(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "Json Error" + e.getMessage());
                }
            }
        });
    }

    private void submitShippingDetails() {
        // Values are trimmed, so whitespace-only input is sent as empty.
        String street = streetInput.getText().toString().trim();
        String city = cityInput.getText().toString().trim();
        String state = stateInput.getText().toString().trim();

        try {
            JSONObject shippingDetails = new JSONObject();
            // Street is optional and left out when blank; city, state and country are always sent,
            // and onClick has already ensured the country is not empty.
            if (!TextUtils.isEmpty(street)) {
                shippingDetails.put("street", street);
            }
            shippingDetails.put("city", city);
            shippingDetails.put("state", state);
            shippingDetails.put("country", selectedCountry);

            JSONObject postData = new JSONObject();
            // The address goes to the server nested under the "jsonOfObject" key.
            postData.put("jsonOfObject", shippingDetails);
            if (postData.length() > 0) {
                saveShippingDetails(postData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveShippingDetails(JSONObject postData) {
        // Unlike the load request, the user id is appended to the URL without encoding.
        String url = ApiUrls.changeClientShippingDetailUrl + userId;
        JsonApi.putJson(getActivity(), url, postData, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    // The server's message is shown whatever the status.
                    if (status == 200) {
                        ToastUtils.showToast(context, message);
                    } else {
                        ToastUtils.showToast(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, e.getMessage());
                }
            }
        });
    }

    /**
     * Re-validates the field it was built for after each edit, choosing the check by that view's
     * id.
     */
    private class FieldWatcher implements TextWatcher {

        private View view;

        public FieldWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()){
                case R.id.edtState:
                    validateField(stateInput,stateLayout, getString(R.string.err_msg_state), 0);
                    break;
                case R.id.edtCity:
                    validateField(cityInput,cityLayout, getString(R.string.err_msg_city), 0);
                    break;

            }
        }
    }

    /**
     * Returns true only when the trimmed text is non-empty and the raw length is at least
     * minLength; with the 0 passed everywhere here, only emptiness matters, e.g. "  " fails.
     */
    private boolean validateField(TextInputEditText editText, TextInputLayout textInputLayout, String message, int minLength) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            UiUtils.setLayoutError(context, message, textInputLayout);
        } else {
            // Uses the untrimmed length, so surrounding spaces count toward minLength.
            if (editText.length() < minLength) {
                String msg = context.getResources().getString(R.string.err_msg_enter_lenght) + " " + minLength + " " + context.getResources().getString(R.string.err_msg_char);
                UiUtils.setLayoutError(context, msg, textInputLayout);
            } else {
                textInputLayout.setErrorEnabled(false);
                return true;
            }
        }
        // On failure the field gets focus through focusAndShowKeyboard.
        focusAndShowKeyboard(editText);
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hints are reloaded so they follow the new configuration's resources.
        cityLayout.setHint(context.getResources().getString(R.string.city_input));
        stateLayout.setHint(context.getResources().getString(R.string.state_input));
        streetLayout.setHint(context.getResources().getString(R.string.street));

        // Only fields already showing an error are checked again, which sets their message from
        // the current resources.
        if (stateLayout.getError() != null) {
            validateField(stateInput,stateLayout, getString(R.string.err_msg_state), 0);
        }
        if (cityLayout.getError() != null) {
            validateField(cityInput, cityLayout, getString(R.string.err_msg_city), 0);
        }
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinnerForCountry:
                // Position 0 is the placeholder, so choosing or returning to it clears
                // selectedCountry.
                if (position > 0) {
                    String countryName = parent.getItemAtPosition(position).toString();
                    selectedCountry = countryName;
                } else {
                    selectedCountry = "";
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
