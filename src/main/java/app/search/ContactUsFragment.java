/*
 * Runs a feedback and suggestion form inside a fragment. onCreateView calls setupViews, which
 * reads the signed-in user from the session, binds and prefills the fields, builds the topic
 * spinner and then loads the user's profile from the server. The profile response fills the
 * contact fields and stores companyName and mobileNumber. The anonymous checkbox later uses these
 * stored values, together with the session email and identifier, to restore the fields. The send
 * button checks the network and then calls submitFeedback, which validates the feedback text,
 * wraps the form in JSON and hands it to postFeedback; a status of 200 clears the form. The
 * spinner writes its choice into suggestionFor, which the submit step reads.
 */
package app.search;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import app.config.ApiUrls;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;
import app.listener.NavigationHost;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    /**
     * Set in onCreate and again in setupViews. Every click, validation and network callback uses
     * it for resources and toasts.
     */
    Context context;
    TextInputLayout companyNameLayout,telCodeLayout,contactPersonLayout
            ,emailLayout, feedbackLayout,addressLayout,telAreaCodeLayout,telephoneLayout;
    TextInputEditText edtAdd,edtTelCCode,edtTelACode,edtTelephone,companyNameEditText, contactPersonEditText , emailEditText, feedbackEditText;
    Button sendButton;
    Spinner spnSuggestion;
    /**
     * Index 0 holds the placeholder text, and each spinner position maps to the entry at that
     * index. This is a field that outlives the view, so setupSuggestionSpinner clears it before
     * refilling.
     */
    ArrayList<String> suggestionList=new ArrayList<String>();

    /**
     * Reapplies localized text to the title, hints and button. Validation is re-run only for
     * layouts that already show an error, so the message is reloaded in the current locale. Each
     * re-run can also move focus to that field.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        UiUtils.setActionBarTitle(context,context.getResources().getString(R.string.contactUs));
        companyNameLayout.setHint(context.getResources().getString(R.string.companyname) );
        contactPersonLayout.setHint(context.getResources().getString(R.string.contactperson)  );
        emailLayout.setHint(context.getResources().getString(R.string.contact_email) );
        telephoneLayout.setHint(context.getResources().getString(R.string.telephone_number) );
        feedbackLayout.setHint( context.getResources().getString(R.string.contact_feedback) );
        sendButton.setText(context.getResources().getString(R.string.btn_send) );
        if (contactPersonLayout.getError() != null) {
            validateField(contactPersonEditText, contactPersonLayout, getString(R.string.err_msg_personName));
        }
        if (addressLayout.getError() != null) {
            validateField(edtAdd, addressLayout, getString(R.string.err_msg_add));
        }
        if (feedbackLayout.getError() != null) {
            validateField(feedbackEditText, feedbackLayout, getString(R.string.err_msg_feedback));
        }
        super.onConfigurationChanged(newConfig);
    }

    static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Created in setupViews and read there only, for the stored user details.
     */
    SessionManager session;
    //compound button
    CheckBox anonymousCheckBox;

    /**
     * userId comes from the session key "uId". It is URL-encoded into the profile request and sent
     * as "userId" in every payload.
     */
    String userId = "";
    String userEmail = "";
    String userIdentifier = "";
    /**
     * An empty string means no topic was chosen, and submitFeedback then leaves the key out. It is
     * set by onItemSelected and reset after a successful post.
     */
    String suggestionFor = "";
    /**
     * Filled by the profile response and read back when the anonymous box is unchecked. An empty
     * value there leaves the restored field editable.
     */
    String companyName = "";
    String mobileNumber = "";

    public ContactUsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because onCreateView casts it to NavigationHost before setupViews assigns
        // it again.
        context=getActivity();

    }

    /**
     * The cast of context to NavigationHost requires the host activity to implement it, otherwise
     * a ClassCastException is thrown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((NavigationHost) context).setCheckedNavItem(R.id.nav_contactus);
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        String title = context.getResources().getString(R.string.FeedbackSuggestion);
        UiUtils.setActionBarTitle(context,title);
        setupViews(view);
        // These watchers must be added after setupViews has bound the fields. Only the person and
        // feedback fields get live validation.
        contactPersonEditText.addTextChangedListener(new ValidationWatcher(contactPersonEditText));
        feedbackEditText.addTextChangedListener(new ValidationWatcher(feedbackEditText));
        return view;
    }

    /**
     * Only the feedback text is checked here. An empty or whitespace-only feedback stops the send
     * and puts focus on that field.
     */
    void submitFeedback()
    {
        boolean valid = validateField(feedbackEditText,feedbackLayout, getString(R.string.err_msg_feedback));
        if(!valid)return;

        JSONObject jObject = new JSONObject();
        try {
            JSONObject data =new JSONObject();

            if(anonymousCheckBox.isChecked())
            {
                // Android's JSONObject.put with a null value removes the key, so an anonymous
                // payload carries only contactPerson, feedback, userId and perhaps suggestionFor.
                data.put("companyName", null);
                data.put("contactPerson", "Anonymous");
                data.put("email", null);
                data.put("telephone", null);
            }
            else
            {
                data.put("companyName", companyNameEditText.getText().toString());
                data.put("contactPerson", contactPersonEditText.getText().toString());
                data.put("email", emailEditText.getText().toString());
                data.put("telephone", edtTelephone.getText().toString());
            }

            data.put("feedback", feedbackEditText.getText().toString());
            data.put("userId", userId);

             if(!suggestionFor.isEmpty())
                 data.put("suggestionFor", suggestionFor);

            // The server receives the fields nested one level down, as {"jsonOfObject": {...}}.
            jObject.put("jsonOfObject", data);

            postFeedback(jObject);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a response of the form {status, message, data}. Only status 200 touches the fields,
     * and each field is filled only when its key is present in data. A missing status or message
     * throws JSONException, which the catch turns into a toast.
     */
    void fetchUserDetails()
    {
        String fetchApi = String.format(ApiUrls.getClientByIdWithProfileUpdateStatusUrl, Uri.encode(userId));

        JsonApi.getJson(getActivity(), fetchApi, new JSONObject(),true,new ResponseCallback() {
        @Override
        public void onSuccess(String result) {
            try {
                JSONObject  responseObject=new JSONObject(result);

                int status= responseObject.getInt("status");
                String message= responseObject.getString("message");


                if (status== 200) {

                    final JSONObject user_details=responseObject.getJSONObject("data");
                    String contactPerson = "";
                    if(user_details.has("username")){
                        contactPerson= user_details.getString("username");
                        contactPersonEditText.setText(contactPerson);
                    }
                    if(user_details.has("companyName")) {
                        companyName = user_details.getString("companyName");
                        companyNameEditText.setText(companyName);
                    }

                   String email="";
                    if(user_details.has("email")) {
                        email = user_details.getString("email");
                        emailEditText.setText(email);
                    }

                    // The fetched number is kept in mobileNumber so that unchecking the anonymous
                    // box can restore it. The phone field stays editable only when that number is
                    // empty.
                    if(user_details.has("mobileNo")) {
                        mobileNumber = user_details.getString("mobileNo");
                        edtTelephone.setText(mobileNumber);
                        edtTelephone.setEnabled(TextUtils.isEmpty(mobileNumber));
                    }


                } else {
                    ToastUtils.showToast(context,message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showToast(context,"Json Error" + e.getMessage());
            }
        }

        @Override
        public void onError(String message) {
            ToastUtils.showToast(context,message);
        }
    });
    }

    /**
     * Session values are read first, because the prefill steps below depend on them. The spinner
     * is built before the profile request starts.
     */
    void setupViews(View view)
    {
        DialogHelper.setAppLocale(getActivity());

        context = getActivity();

        session = new SessionManager(context);


        HashMap<String, String> user = session.getUserDetails();
        // HashMap.get returns null for a missing key, which is why the email and identifier
        // branches below check for null before comparing.
        userId = user.get("uId");
        userEmail= user.get("email");
        userIdentifier=user.get("idOfUser");


        //fragment_contact_us.xml
        companyNameLayout = view.findViewById(R.id.input_company_name);
        contactPersonLayout =view.findViewById(R.id.input_contact_person);
        emailLayout = view.findViewById(R.id.input_contact_email);
        feedbackLayout = view.findViewById(R.id.input_contact_feedback);
        addressLayout = view.findViewById(R.id.txtInputAdd);
        telCodeLayout = view.findViewById(R.id.txtInputTelCCode);
        telAreaCodeLayout = view.findViewById(R.id.txtInputTelACode);
        telephoneLayout = view.findViewById(R.id.txtInputTelephone);

        companyNameEditText = view.findViewById(R.id.edt_company_name);
        contactPersonEditText = view.findViewById(R.id.edt_contact_person);
        emailEditText = view.findViewById(R.id.edt_contact_email);
        feedbackEditText = view.findViewById(R.id.edt_contact_feedback);
        edtAdd = view.findViewById(R.id.edtAdd);
        edtTelCCode = view.findViewById(R.id.edtTelCCode);
        edtTelACode = view.findViewById(R.id.edtTelACode);
        edtTelephone = view.findViewById(R.id.edtTelephone);
        spnSuggestion=view.findViewById(R.id.spnSuggestion);

        sendButton = view.findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this);

        anonymousCheckBox=view.findViewById(R.id.chkSuggest);
        anonymousCheckBox.setTypeface(UiUtils.loadDefaultFont(context));

        anonymousCheckBox.setOnCheckedChangeListener(this);

        companyNameEditText.setTextColor(context.getResources().getColor(R.color.text_black) );
        // A non-empty session email is shown and locked, while an empty one leaves the field
        // editable. A null email skips the whole branch.
        if (userEmail != null){
            if( !userEmail.equals("")){
                emailEditText.setText(userEmail);
                emailEditText.setEnabled(false);
                emailEditText.setTextColor(context.getResources().getColor(R.color.text_black));
            }
            else{
                emailEditText.setEnabled(true);
            }
        }
        // The session identifier follows the same rule as the email, but fills the contact person
        // field.
        if(userIdentifier !=null)
        {
            if( !userIdentifier.equals("")){
                contactPersonEditText.setText(userIdentifier);
                contactPersonEditText.setEnabled(false);
                contactPersonEditText.setTextColor(context.getResources().getColor(R.color.text_black));
            }
            else{
                contactPersonEditText.setEnabled(true);
            }
        }
        // mobileNumber still holds its initial empty string at this point, so the phone field
        // starts editable; a number fetched below fills it and locks it.
        if( mobileNumber != null ){
            if( !mobileNumber.equals("") ){
                edtTelephone.setText(mobileNumber);
                edtTelephone.setEnabled(false);
                edtTelephone.setTextColor(context.getResources().getColor(R.color.text_black));
            }
            else{
                edtTelephone.setEnabled(true);
            }
        }

        setupSuggestionSpinner();
        fetchUserDetails();


    }//end of setupviews

    /**
     * Only when the view accepts focus does it set the window's soft input mode to always hidden.
     * The method never opens a keyboard, and the cast requires an AppCompatActivity host.
     */
    void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            (((AppCompatActivity) context)).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Status 200 resets the feedback, anonymous box, topic and address and telephone-code fields,
     * while any other status only shows the server message. Failures from the request arrive in
     * onError as a toast.
     */
    void postFeedback(JSONObject data) {

        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveSuggestionFeedbackUrl,data,true, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject  responseObject=new JSONObject(result);

                    int status= responseObject.getInt("status");
                    String message= responseObject.getString("message");

                    if (status== 200) {
                        ToastUtils.showToast(context,message);
                        // Clearing the text fires the feedback watcher, which flags the now-empty
                        // field as an error. The next line removes that error again.
                        feedbackEditText.setText("");
                        feedbackLayout.setErrorEnabled(false);

                        // Unchecking fires onCheckedChanged, which refills the contact fields from
                        // the stored profile values.
                        anonymousCheckBox.setChecked(false);
                        spnSuggestion.setSelection(0);
                        // Set directly so the reset holds even if the spinner's listener does not
                        // fire for the same position.
                        suggestionFor="";

                        edtAdd.setText("");
                        addressLayout.setErrorEnabled(false);
                        edtTelACode.setText("");
                        edtTelCCode.setText("");
                    } else {
                        ToastUtils.showToast(context,message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context,"Json Error" + e.getMessage());
                }
            }



            @Override
            public void onError(String message) {
                ToastUtils.showToast(context,message);
            }
        });

    }

    /**
     * The closed spinner uses spinner_item and the open list uses reg_spinner. The listener is
     * attached before the adapter.
     */
    void setupSuggestionSpinner()
    {
        spnSuggestion.setOnItemSelectedListener(ContactUsFragment.this);
        // onCreateView can run again for the same fragment instance, and without this clear the
        // topics would be appended twice.
        suggestionList.clear();
        suggestionList.add("Suggestion For");
        suggestionList.add("General features");
        suggestionList.add("Search filter page");
        suggestionList.add("Stone Results Page");
        suggestionList.add("Stone Details Page");
        suggestionList.add("Single Stone View");
        suggestionList.add("New Arrivals/ Price revised ");
        suggestionList.add("Cart/Wishlist");
        suggestionList.add("Dashboard");
        suggestionList.add("Actions: View Request/Short Hold");
        suggestionList.add("Deals page");

                ArrayAdapter suggestionAdapter = new ArrayAdapter(context, R.layout.spinner_item, suggestionList) {
                    // Returns true for every position, so the placeholder can be picked. Picking
                    // it maps back to an empty suggestionFor.
                    public boolean isEnabled(int position) {
                        if (position == 0) {
                            // First item is used as a hint but stays selectable
                            return true;
                        } else {
                            return true;
                        }
                    }

                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) v;
                        // The font is loaded from assets on each call for every dropdown row.
                        Typeface myFontFamily = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                        // Position 0 is drawn gray as a placeholder and all other rows are drawn
                        // black.
                        if (position == 0) {
                            // Set the hint text color gray
                            tv.setTextColor(Color.GRAY);
                        } else {
                            tv.setTextColor(Color.BLACK);
                        }
                        tv.setTypeface(myFontFamily);
                        return v;
                    }

                    // The closed spinner's text uses the app default font rather than the asset
                    // font.
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View rowView = super.getView(position, convertView, parent);
                        Typeface font = UiUtils.loadDefaultFont(context);
                        ((TextView) rowView).setTypeface(font);
                        return rowView;
                    }
                };


        suggestionAdapter.setDropDownViewResource(R.layout.reg_spinner);
        spnSuggestion.setAdapter(suggestionAdapter);
    }

    boolean validateEmail()
    {
        String email =emailEditText.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            UiUtils.setLayoutError(context,getString(R.string.err_msg_valid_email), emailLayout);
            focusAndShowKeyboard(emailEditText);
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Returns false for text that is blank after trimming, so "   " counts as empty and shows the
     * message. Any other text clears the layout's error.
     */
    boolean validateField(TextInputEditText editText,TextInputLayout layout, String message)
    {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            UiUtils.setLayoutError(context,message, layout);
            focusAndShowKeyboard(editText);
            return false;
        } else {
            layout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Checking the box disables all four contact fields, blanks them and sets the name to
     * "Anonymous". Unchecking restores the stored profile and session values, which may be null or
     * empty, and leaves company name, email and phone editable where no value is stored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.chkSuggest:
                if (isChecked) {
                    companyNameEditText.setText("");
                    emailEditText.setText("");
                    edtTelephone.setText("");
                    // Writing "Anonymous" fires the person watcher, which clears any name error
                    // because the text is non-empty.
                    contactPersonEditText.setText("Anonymous");

                    companyNameEditText.setEnabled(false);
                    emailEditText.setEnabled(false);
                    edtTelephone.setEnabled(false);
                    contactPersonEditText.setEnabled(false);

                } else {
                    companyNameEditText.setText(companyName);
                    emailEditText.setText(userEmail);
                    // When userIdentifier is empty, the watcher on this field raises the
                    // name-required error and takes focus.
                    contactPersonEditText.setText(userIdentifier);
                    edtTelephone.setText(mobileNumber);

                    companyNameEditText.setEnabled(TextUtils.isEmpty(companyName));
                    emailEditText.setEnabled(TextUtils.isEmpty(userEmail));
                    edtTelephone.setEnabled(TextUtils.isEmpty(mobileNumber));
                    // The contact person field stays disabled in both branches, whatever value is
                    // restored.
                    contactPersonEditText.setEnabled(false);
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id= v.getId();
        switch (id) {

            case R.id.btnSend:
                // Without a network only a long toast is shown, and no validation or request takes
                // place.
                if (DialogHelper.isNetworkAvailable(context)) {
                    submitFeedback();

                }
                else {
                    String message = context.getString(R.string.connection_off);
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                }
                break;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int spnID = parent.getId();
        switch (spnID)
        {
            case R.id.spnSuggestion:
                // Position 0 gives "" and any other position gives its list text, for example
                // position 3 gives "Stone Results Page".
                suggestionFor=position>0?suggestionList.get(position):"";
                break;
        }
    }

    /**
     * Leaves suggestionFor as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Validates a field live on every edit, picking the check by view id. Only the person and
     * feedback fields get a watcher in onCreateView, so the email and address cases never run from
     * here.
     */
    public class ValidationWatcher implements TextWatcher {
        /**
         * Only this view's id selects the check. The listed field references are what actually get
         * validated.
         */
        View v;

        public ValidationWatcher(View view) {
            this.v = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Runs after every change, including setText calls from the profile fetch, the checkbox
         * and the reset after a post.
         */
        @Override
        public void afterTextChanged(Editable s) {

            switch (v.getId()) {
                case R.id.edt_contact_person:
                    validateField(contactPersonEditText, contactPersonLayout, getString(R.string.err_msg_personName));
                    break;

                case R.id.edt_contact_email:
                    validateEmail();
                    break;

                case R.id.edtAdd:
                    validateField(edtAdd, addressLayout, getString(R.string.err_msg_add));
                    break;

                case R.id.edt_contact_feedback:
                    validateField(feedbackEditText, feedbackLayout, getString(R.string.err_msg_feedback));
                    break;
            }
        }
    }
}//end of class fragment
