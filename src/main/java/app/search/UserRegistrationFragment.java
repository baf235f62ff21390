/*
 * Shows a form that collects a user's first name, last name, email, country, dial code and mobile
 * number, and sends them to the server as a PUT request. When the view is created, it reads the
 * signed-in user's id from the session, binds the fields and fills two searchable spinners from a
 * countries JSON asset. Picking a country moves the dial-code spinner to the matching entry. While
 * the fragment is resumed, text watchers recheck each field as it changes, and the sign-up button
 * runs the same checks before it builds the request body. A status of 200 stores the returned name
 * and email in the session, marks the profile as filled and replaces the screen, and the options
 * menu offers a logout that clears preferences and finishes the activity.
 */
package app.search;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.CountriesWithCode;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Spinner.SearchableSpinner;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.session.PrefsStore;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance listens to both spinners and to the sign-up button, so onItemSelected and
 * onClick each branch on the id of the view that fired.
 */
public class UserRegistrationFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private Context context;
    /**
     * Built over countryCodes, so each row's text is the CountriesWithCode item's toString, as
     * ArrayAdapter does for items that are not strings.
     */
    ArrayAdapter dialCodeAdapter;
    private SessionManager session;
    private TextInputLayout txtInputFirstName, txtInputLastName, txtInputEmail, txtInputContact, txtInputCountry;
    private TextInputEditText edtFirstName, edtLastName, edtEmail, edtContact, edtCountry;
    private FieldTextWatcher firstNameWatcher, lastNameWatcher, emailWatcher, contactWatcher;
    private Button btnSignUp;
    private SearchableSpinner spinnerForCountry, spinnerForMobISD;
    /**
     * An empty string means no country is chosen, and onClick refuses to submit while it stays
     * empty.
     */
    private String selectedCountry = "";
    /**
     * Parallel to countryCodes: index 0 is a blank placeholder and index i+1 holds asset entry i,
     * so one spinner position indexes both lists.
     */
    private List<String> countryList = new ArrayList<>();
    private String selectedDialCode = "";
    private String savedCountry;
    private String savedDialCode;
    private List<CountriesWithCode> countryCodes = new ArrayList<>();
    /**
     * Filled from the session's "uId" entry in onViewCreated; it is appended to the profile URL
     * and passed to the server logout.
     */
    private String userID = "";

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by back or an outside tap, so the
     * user must choose Yes or No.
     */
    private void showLogoutDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.alert)));
        alertDialogBuilder.setMessage(UiUtils.createFontSpan(context,context.getResources().getString(R.string.logoutConfirmation)));
        alertDialogBuilder.setCancelable(false);
        // set positive button: Yes message
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // if this button is clicked, close
                // current activity
                PrefsStore.clearPreferences(context);
                // Local preferences are cleared before the server logout is requested, and the
                // activity is finished last; the cast requires the host activity to be an
                // AppCompatActivity.
                session.logoutWithServer(userID,true);
                ((AppCompatActivity)context).finish();
            }
        });
        // set negative button: No message
        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.noMsg),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // cancel the alert box
                dialog.cancel();
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();
        // getButton returns the dialog's buttons once it has been shown, which is why the typeface
        // is applied after show().
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Rebuilds both lists from scratch, so a repeated call does not stack duplicates. Example: if
     * the asset's first country is X, countryList becomes ["", X, ...] and countryCodes holds X at
     * index 1 with id 1.
     */
    private void loadCountries() {

        countryList = new ArrayList<>();
        countryList.add(0, "");

        countryCodes = new ArrayList<>();
        countryCodes.add(new CountriesWithCode(0, ""));

        String jsonString = UiUtils.readAssetFile(context,"countries.json");

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray arrayCountries = jsonObject.getJSONArray("countries");

            // With an empty "countries" array no spinner is set up at all. If a JSONException
            // occurs (malformed asset or a missing key), it is only logged; entries parsed before
            // it stay in the lists, but the spinners are not set up.
            if (arrayCountries.length() > 0) {
                for (int i = 0; i < arrayCountries.length(); i++) {
                    JSONObject countryObj = arrayCountries.getJSONObject(i);
                    String countryName = countryObj.getString("name");
                    String countryCode = countryObj.getString("code");
                    String countryDialCode = countryObj.getString("dial_code");
                    // At this point the list holds i+1 items, so inserting at i+1 is the same as
                    // appending.
                    countryList.add(i + 1, countryName);
                    countryCodes.add(new CountriesWithCode(i + 1, countryName, countryCode, countryDialCode));
                }
                setupCountrySpinner();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the listener, then attaches an adapter whose closed view uses UiUtils' default
     * font and whose drop-down rows use the Muli font from assets.
     */
    private void setupCountrySpinner() {
        spinnerForCountry.setOnItemSelectedListener(UserRegistrationFragment.this);

        // This is where the adapter string is defined
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.spinner_item, countryList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/Muli-VariableFont_wght.ttf"));
                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(UiUtils.loadDefaultFont(context));
                return v;
            }
        };

        adapter.setDropDownViewResource(R.layout.reg_spinner);

        spinnerForCountry.setAdapter(adapter);

        // Preselects the first entry whose text exactly equals savedCountry; nothing is selected
        // when it is null or has no match.
        if (savedCountry != null && countryList.size() > 0) {
            for (int i = 0; i < countryList.size(); i++) {
                if (savedCountry.equals(countryList.get(i))) {
                    spinnerForCountry.setSelection(i);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();

        // The dial-code spinner is set up only here, after the country spinner, so it never exists
        // without the country one.
        setupDialCodeSpinner();
    }

    private void setupDialCodeSpinner() {
        spinnerForMobISD.setOnItemSelectedListener(UserRegistrationFragment.this);

        // This is where the adapter string is defined
        dialCodeAdapter = new ArrayAdapter(context, R.layout.spinner_item, countryCodes) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/Muli-VariableFont_wght.ttf"));
                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(UiUtils.loadDefaultFont(context));
                return v;
            }
        };

        dialCodeAdapter.setDropDownViewResource(R.layout.reg_spinner);

        spinnerForMobISD.setAdapter(dialCodeAdapter);

        // Matches on dial code alone; when several countries share a code, the first in asset
        // order is selected.
        if (savedDialCode != null && countryCodes.size() > 0) {
            for (int i = 0; i < countryCodes.size(); i++) {
                if (savedDialCode.equals(countryCodes.get(i).getDialCode())) {
                    spinnerForMobISD.setSelection(i);
                    break;
                }
            }
        }
        dialCodeAdapter.notifyDataSetChanged();
    }

    /**
     * For the country spinner, position 0 is the placeholder and clears selectedCountry. Otherwise
     * the name is looked up case-insensitively in countryCodes, and the dial spinner is moved to
     * that index. Example: choosing position 5 moves the dial spinner to 5, whose own callback
     * then sets selectedDialCode.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinnerForCountry:
                if (position > 0) {
                    selectedCountry = parent.getItemAtPosition(position).toString();
                } else {
                    selectedCountry = "";
                }

                if (countryCodes.size() > 0) {
                    for (int i = 0; i < countryCodes.size(); i++) {
                        String strCountry = countryCodes.get(i).getCountryName();
                        if (selectedCountry.equalsIgnoreCase(strCountry)) {
                            spinnerForMobISD.setSelection(i);
                            // Returning here has the same effect as breaking, since nothing
                            // follows the switch.
                            return;
                        }
                    }
                }
                break;
            case R.id.spinnerForMobISD:
                if (position > 0) {
                    // The dial code is read from countryCodes by position rather than from the
                    // adapter item; both agree because the adapter is built over that list.
                    selectedDialCode = countryCodes.get(position).getDialCode();
                } else {
                    selectedDialCode = "";
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private static boolean isValidEmail(String email) {
        // Fails on null or empty input, otherwise defers to Android's built-in EMAIL_ADDRESS
        // pattern.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void sendUserDetails(JSONObject jsonOfObject){
        // The user id is appended to the base URL, so an empty id sends the request to the bare
        // base path.
        String url = ApiUrls.changeShowProfileUrl + userID;

        JsonApi.putJson(getActivity(), url,jsonOfObject,true, new ResponseCallback() {
            @Override
            public void onFailure(String msg) {
                // A failure message equal to the text "null" is shown as the generic server-down
                // string; any other message is shown as given.
                if (msg.equals("null")){
                    ToastUtils.showToast(context, context.getResources().getString(R.string.server_down));
                }else{
                    ToastUtils.showToast(context, msg);
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // The status is a field of the response body, not the HTTP code. If it or
                    // "message" is missing, a JSONException is thrown and caught below, so no
                    // toast is shown.
                    int status = resultObject.getInt("status");
                    String message = resultObject.getString("message");
                    if (status == 200) {
                        ToastUtils.showToast(context, message);
                        JSONObject childObject = resultObject.getJSONObject("data");
                        // Each field stays null when it is absent or JSON null, and that null is
                        // passed on to saveUserInfo.
                        String firstName = null;
                        if (childObject.has("firstName") && !childObject.isNull("firstName")){
                            firstName = childObject.getString("firstName");
                        }
                        String lastName = null;
                        if (childObject.has("lastName") && !childObject.isNull("lastName")){
                            lastName = childObject.getString("lastName");
                        }
                        String email = null;
                        if (childObject.has("email") && !childObject.isNull("email")){
                            email = childObject.getString("email");
                        }

                        session.saveUserInfo(firstName, lastName, email);
                        // The filled flag is stored before the isAdded check, so it is saved even
                        // if the user has already left this screen.
                        PrefsStore.setShowDataFilled(context, true);
                        // A screen the user has left keeps the saved details and is not replaced.
                        if (!isAdded()) return;
                        Fragment fragment = new NotFoundFragment();
                        // On success the screen is replaced with NotFoundFragment, tagged with its
                        // class name, even once its state is saved. It is not added to the back stack.
                        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,
                                NotFoundFragment.class.getName()).commitAllowingStateLoss();
                    }else {
                        ToastUtils.showToast(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_event_user_registration, container, false);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because dialogs, toasts and helpers throughout the fragment use it
        // instead of calling requireContext.
        context = getActivity();
        // This registers the fragment's options menu, so the logout item shown in onPrepareOptionsMenu appears.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_logout){
            if(DialogHelper.isNetworkAvailable(context)){
                showLogoutDialog();
            }else {
                Toast.makeText(context, context.getString(R.string.connection_off),
                        Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Forces the logout item visible every time the menu is prepared while this fragment
        // contributes to it.
        menu.findItem(R.id.action_logout).setVisible(true);
    }

    @Override
    public void onResume() {
        // The views bound in onViewCreated must already exist, since watchers are attached to them
        // here.
        super.onResume();
        // Watchers are added when the fragment resumes and removed when it pauses.
        firstNameWatcher = new FieldTextWatcher(edtFirstName);
        lastNameWatcher = new FieldTextWatcher(edtLastName);
        emailWatcher = new FieldTextWatcher(edtEmail);
        contactWatcher = new FieldTextWatcher(edtContact);
        edtFirstName.addTextChangedListener(firstNameWatcher);
        edtLastName.addTextChangedListener(lastNameWatcher);
        edtEmail.addTextChangedListener(emailWatcher);
        edtContact.addTextChangedListener(contactWatcher);

        // The cast requires the hosting activity to be MainActivity; any other host throws
        // ClassCastException here.
        MainActivity activity = (MainActivity) context;
        activity.setBackArrowMode(true);
    }

    @Override
    public void onPause() {
        // Removing the watchers while paused stops text changes from triggering validation, error
        // display and focus changes off-screen.
        edtFirstName.removeTextChangedListener(firstNameWatcher);
        edtLastName.removeTextChangedListener(lastNameWatcher);
        edtEmail.removeTextChangedListener(emailWatcher);
        edtContact.removeTextChangedListener(contactWatcher);
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context is fetched again here because the view can be created after onCreate. It must be
        // set before the session, the toolbar title and the countries load.
        context = getActivity();
        // Set toolbar title
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.userDetails));

        // Closes any progress dialog still showing from the screen that opened this one.
        DialogHelper.dismissProgressDialog();

        this.session = new SessionManager(context);
        HashMap<String,String> user = session.getUserDetails();

        // Null if the session holds no "uId" entry.
        userID = user.get("uId");

        txtInputFirstName  = view.findViewById(R.id.txtInputFirstName);
        txtInputLastName  = view.findViewById(R.id.txtInputLastName);
        txtInputEmail  = view.findViewById(R.id.txtInputEmail);
        txtInputContact  = view.findViewById(R.id.txtInputContact);
        txtInputCountry  = view.findViewById(R.id.txtInputCountry);
        edtFirstName  = view.findViewById(R.id.edtFirstName);
        edtLastName  = view.findViewById(R.id.edtLastName);
        edtEmail  = view.findViewById(R.id.edtEmail);
        edtContact  = view.findViewById(R.id.edtContact);
        edtCountry  = view.findViewById(R.id.edtCountry);
        // Get reference of search spinner country
        spinnerForCountry = view.findViewById(R.id.spinnerForCountry);
        spinnerForMobISD = view.findViewById(R.id.spinnerForMobISD);
        btnSignUp =  view.findViewById(R.id.btnSignUp);


        // The fragment itself is the click handler; onClick dispatches on the view id.
        btnSignUp.setOnClickListener(this);

        // Runs last because it fills the spinner fields assigned just above.
        loadCountries();
    }

    /**
     * Wraps the fields in an outer object under the key "jsonOfObject", giving a body like
     * {"jsonOfObject":{"firstName":..,"lastName":..,"email":..,"country":..,"mobileCCode":..,"mobileNo":..}}.
     * Text is sent as typed, without the trimming used in validation.
     */
    private void submitForm() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonOfObject = new JSONObject();
            jsonOfObject.put("firstName",edtFirstName.getText().toString());
            jsonOfObject.put("lastName",edtLastName.getText().toString());
            jsonOfObject.put("email",edtEmail.getText().toString());
            jsonOfObject.put("country",selectedCountry);
            jsonOfObject.put("mobileCCode",selectedDialCode);
            jsonOfObject.put("mobileNo",edtContact.getText().toString());

            jsonObject.put("jsonOfObject",jsonOfObject);

            sendUserDetails(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The address is trimmed before both checks. An empty value and an ill-formed one get
     * different error strings, both move focus to the field, and a valid value clears the layout's
     * error.
     */
    private boolean validateEmail() {
        String email = edtEmail.getText().toString().trim();

        if (email.isEmpty()) {
            UiUtils.setLayoutError(context, getString(R.string.err_msg_email), txtInputEmail);
            focusAndShowKeyboard(edtEmail);
            return false;
        } else if (!isValidEmail(email)) {
            UiUtils.setLayoutError(context, getString(R.string.err_msg_valid_email), txtInputEmail);
            focusAndShowKeyboard(edtEmail);
            return false;
        } else {
            txtInputEmail.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Text that is empty after trimming fails with errorString. Otherwise the untrimmed length is
     * compared to lenght, with the message built as "<enter> N <chars>". Every caller here passes
     * 0, and a length is never below 0, so only the emptiness check can fail.
     */
    private boolean validateField(TextInputEditText editText, TextInputLayout textInputLayout, String errorString, int lenght) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            UiUtils.setLayoutError(context, errorString, textInputLayout);
            focusAndShowKeyboard(editText);
            return false;
        } else {
            if(editText.length() < lenght){
                // Example: with lenght 3 and text "ab", the error reads the enter-length string,
                // then 3, then the characters string, separated by spaces.
                String enterMessage = context.getResources().getString(R.string.err_msg_enter_lenght)+" "+lenght + " "+context.getResources().getString(R.string.err_msg_char);
                UiUtils.setLayoutError(context, enterMessage, textInputLayout);
                focusAndShowKeyboard(editText);
                return false;
            }else{
                textInputLayout.setErrorEnabled(false);
                return true;
            }
        }
    }

    /**
     * Acts only when the view actually takes focus, and then sets the window's soft input mode to
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus())
            ((AppCompatActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSignUp:
                if(validateField(edtFirstName, txtInputFirstName, getString(R.string.err_msg_firstname), 0)
                        && validateField(edtLastName, txtInputLastName, getString(R.string.err_msg_lastname), 0)
                        && validateEmail()){
                    // Country and dial code are not text fields, so a missing choice is reported
                    // by toast rather than a layout error.
                    if(selectedCountry.equals("")){
                        ToastUtils.showToast(context,
                                context.getResources().getString(R.string.selectCountry));
                    }else{
                        if(selectedDialCode.equals("")){
                            ToastUtils.showToast(context,
                                    context.getResources().getString(R.string.selectISD));
                        }else{
                            if(validateField(edtContact, txtInputContact, getString(R.string.err_msg_mobile_req), 0)){
                                submitForm();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Bound to one view; afterTextChanged switches on that view's id to call the same validator
     * the sign-up button uses, so errors appear and clear while the user types.
     */
    private class FieldTextWatcher implements TextWatcher {

        private View view;

        public FieldTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            //no implementation
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            //no implementation
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // An id outside the four edit fields does nothing, since such a watcher matches no
            // case.
            switch (view.getId()) {

                case R.id.edtFirstName:
                    validateField(edtFirstName, txtInputFirstName, getString(R.string.err_msg_firstname), 0);
                    break;
                case R.id.edtLastName:
                    validateField(edtLastName, txtInputLastName, getString(R.string.err_msg_lastname), 0);
                    break;
                case R.id.edtEmail:
                    validateEmail();
                    break;
                case R.id.edtContact:
                    validateField(edtContact, txtInputContact, getString(R.string.err_msg_mobile_req), 0);
                    break;
                default:
                    break;
            }
        }
    }
}
