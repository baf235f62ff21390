/*
 * Shows and edits the profile of the user held in the session. onViewCreated binds the views,
 * fills the prefix, country, dial-code and business-type spinners from fixed lists and asset JSON,
 * then fetches the stored profile and selects the matching spinner rows. Spinner choices reach the
 * selected* fields through onItemSelected, and watched text fields are rechecked on each edit
 * while the fragment is resumed. The update button runs a short-circuiting chain of checks, then
 * PUTs a body holding the profile object and, if one was picked, a base64 image. Other controls
 * open a picker that loads the image through a background thread, send email or WhatsApp OTPs, and
 * toggle notification preferences.
 */
package app.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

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

import app.action.EmailVerifyDialog;
import app.action.VerifyWhatsappDialog;
import app.config.ApiUrls;
import app.callback.ResponseCallback;
import app.session.SessionManager;
import app.util.FileUtils;
import app.util.JsonApi;
import app.util.LoadingIndicator;
import app.util.PermissionHelper;
import app.util.ToastUtils;
import app.util.UiUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for checkboxes, clicks and every spinner, so each callback
 * branches on the id of the view or spinner that fired it.
 */
public class PersonalDetailsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener
{

    private TextInputLayout mobCodeLayout1;
    /**
     * A single adapter serves the mobile, WhatsApp and telephone dial-code spinners, so one notify
     * refreshes all three. Each row shows its CountriesWithCode item through toString, as
     * ArrayAdapter does by default.
     */
    ArrayAdapter<CountriesWithCode> isdAdapter;
    private TextInputLayout contactLayout;
    private TextInputLayout whatsappLayout;
    /**
     * Index 0 is an empty placeholder, and entry i+1 is the country at index i of the asset array.
     * countriesWithCode uses the same positions, so one spinner position indexes both lists.
     */
    private ArrayList<String> countryNames = new ArrayList<>();
    private ArrayList<CountriesWithCode> countriesWithCode = new ArrayList<>();
    private List<String> businessTypes = new ArrayList<String>();
    /**
     * Stays empty until a picked image has been decoded and encoded. collectProfileData adds it to
     * the request only when it is non-empty, so an update without a new pick sends no image.
     */
    private String base64Image = "";
    private String imagePath;
    private Bitmap profileBitmap;
    /**
     * Each holds the text of the current choice in its spinner, or the dial code for the mobile
     * spinner. It is empty when the placeholder row 0 is chosen. validateAndSubmit stops on an
     * empty prefix, business type or country.
     */
    private String selectedBusinessType = "", selectedPrefix = "", selectedCountry = "", selectedMobCode = "";
    private TextInputLayout pincodeLayout;
    private TextInputEditText firstNameEdit, lastNameEdit, emailEdit, userIdEdit, profileIdEdit, companyNameEdit;
    private TextInputEditText addressEdit, businessTypeEdit, countryEdit, stateEdit, cityEdit, pincodeEdit;
    private TextInputEditText telCodeEdit, telAreaCodeEdit, telephoneEdit, mobCodeEdit, mobCodeEdit1,contactEdit, whatsappEdit;
    private TextInputEditText designationEdit;
    private TextInputLayout firstNameLayout, lastNameLayout, emailLayout, userIdLayout, photoIdLayout, companyNameLayout, addressLayout;
    private TextInputLayout businessTypeLayout, countryLayout;
    TextView verifyWappButton;
    private Spinner prefixSpinner;
    private String mobileCountryCode;
    /**
     * Dial codes as received from the server. They are only used to select the matching row in the
     * WhatsApp and telephone dial spinners once the reply is parsed.
     */
    private String serverWappCode;
    private String serverTelCode;
    /**
     * Stays null until the WhatsApp dial spinner reports a selection, and is empty for its
     * placeholder row. Both the OTP request and the profile body read it, and JSONObject.put with
     * a null value drops the key.
     */
    private String selectedWappCode;
    private String selectedTelCode;
    private EditText prefixEdit;
    private Spinner businessTypeSpinner;
    private SearchableSpinner countrySpinner, mobIsdSpinner,mobIsdSpinner1, telIsdSpinner;
    private TextInputLayout stateLayout, cityLayout;
    private TextInputLayout telCodeLayout, telAreaCodeLayout, telephoneLayout, mobCodeLayout;
    private TextInputLayout prefixLayout;
    private TextInputLayout designationLayout;
    private RadioGroup genderGroup;
    private RadioButton maleRadio, femaleRadio;
    private CheckBox emailCheckBox, smsCheckBox;
    /**
     * Set when the photo field is tapped, so further taps start no second permission prompt or
     * picker. It is cleared on resume, after a successful pick, and by the settings button of the
     * denial dialog.
     */
    private boolean isPickingImage = false;
    private ImageView profileImage;
    private boolean placeholderSelected = true;
    private String username, email, userId, gender;
    private Context context;
    private SessionManager sessionManager;
    /**
     * Created in onViewCreated, which runs on the main thread, so it posts to the main looper.
     * ImageLoadThread posts its runnable here, which brings the image handling back onto that
     * thread.
     */
    Handler handler;
    TextView demandText, changePassText, updateButton;
    TextView verifyEmailButton;
    private String businessType;
    private String countryName;
    TextView notificationLabel;
    TextView statusText;
    private boolean isDialogShowing = false;
    private PermissionHelper permissionHelper;
    /**
     * Rebuilt in each onResume and detached in onPause. At most one set of watchers is attached at
     * a time, and none while the fragment is paused.
     */
    private FieldWatcher[] fieldWatchers;

    ArrayAdapter businessTypeAdapter;
    ArrayAdapter<String> countryAdapter;
    /**
     * Revalidates one field after every edit. afterTextChanged maps the watched view's id to its
     * edit text, layout and error message, then calls validateTextField with a minimum length of
     * 0, so only emptiness is reported. The email field goes through the format check instead.
     */
    private class FieldWatcher implements TextWatcher
    {
        private View target;

        public FieldWatcher(View view)
        {
            this.target = view;
        }

        public void afterTextChanged(Editable editable)
        {
            TextInputEditText textInputEditText;
            TextInputLayout textInputLayout;
            String message;
            // Any id that has no case here falls to default and returns without validating
            // anything.
            switch (target.getId())
            {
                case R.id.edtAdd:
                    textInputEditText = addressEdit;
                    textInputLayout = addressLayout;
                    message = getString(R.string.err_msg_add);
                    break;
                case R.id.edtCity:
                    textInputEditText = cityEdit;
                    textInputLayout = cityLayout;
                    message = getString(R.string.err_msg_city);
                    break;
                case R.id.edtCompanyName:
                    textInputEditText = companyNameEdit;
                    textInputLayout = companyNameLayout;
                    message = getString(R.string.err_msg_company);
                    break;
                case R.id.edtContact:
                    textInputEditText = contactEdit;
                    textInputLayout = contactLayout;
                    message = getString(R.string.err_msg_mobile_req);
                    break;
                case R.id.edtCountry:
                textInputEditText = countryEdit;
                textInputLayout = countryLayout;
                message = getString(R.string.err_msg_country);
                break;
                case R.id.edtEmail:
                    // Email needs a format check, not just an emptiness check, so it returns here
                    // rather than falling through to the shared call below.
                    validateEmail();
                    return;
                case R.id.edtFirstName:
                    textInputEditText = firstNameEdit;
                    textInputLayout = firstNameLayout;
                    message = getString(R.string.err_msg_firstname);
                    break;
                case R.id.edtLastName:
                    textInputEditText = lastNameEdit;
                    textInputLayout = lastNameLayout;
                    message = getString(R.string.err_msg_lastname);
                    break;
                case R.id.edtState:
                    textInputEditText = stateEdit;
                    textInputLayout = stateLayout;
                    message = getString(R.string.err_msg_state);
                    break;
                case R.id.edtUserId:
                    textInputEditText = userIdEdit;
                    textInputLayout = userIdLayout;
                    message = getString(R.string.err_msg_userId);
                    break;
                case  R.id.edtwhatsapp:
                    textInputEditText = whatsappEdit;
                    textInputLayout = whatsappLayout;
                    message = "Whatsapp number is required";
                    break;
                default:
                    return;
            }
            validateTextField(textInputEditText, textInputLayout, message, 0);
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
        }
    }

    /**
     * Returns true only when the trimmed text matches the platform email pattern. An empty value
     * and a malformed one get different messages; e.g. input "   " trims to empty and gets
     * err_msg_email. On failure it sets the layout error and focuses the field. In the submit
     * chain, the first invalid field therefore ends up focused.
     */
    private boolean validateEmail()
    {
        Context errorContext;
        int messageId;
        String emailText = this.emailEdit.getText().toString().trim();
        if (emailText.trim().isEmpty())
        {
            errorContext = this.context;
            messageId = R.string.err_msg_email;
        }
        else if (isValidEmail(emailText))
        {
            this.emailLayout.setErrorEnabled(false);
            return true;
        }
        else
        {
            errorContext = this.context;
            messageId = R.string.err_msg_valid_email;
        }
        UiUtils.setLayoutError(errorContext, getString(messageId), this.emailLayout);
        requestFocus(this.emailEdit);
        return false;
    }

    /**
     * Emptiness is tested on the trimmed text, but the length test uses the untrimmed field.
     * Example: minLength 5 with " ab " gives "ab", which is not empty, but the length is 4, which
     * is under 5, so the error reads the length message, then 5, then the char message. Every
     * caller passes 0, so any non-empty value passes. The field takes focus whenever this returns
     * false.
     */
    private boolean validateTextField(TextInputEditText textInputEditText, TextInputLayout textInputLayout, String errorMessage, int minLength)
    {
        String text = textInputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text))
        {
            UiUtils.setLayoutError(this.context, errorMessage, textInputLayout);
        }
        else
        {
            if (textInputEditText.length() >= minLength)
            {
                textInputLayout.setErrorEnabled(false);
                return true;
            }
            UiUtils.setLayoutError(this.context, this.context.getResources().getString(R.string.err_msg_enter_lenght) + " " + minLength + " " + this.context.getResources().getString(R.string.err_msg_char), textInputLayout);
        }
        requestFocus(textInputEditText);
        return false;
    }

    /**
     * Must run before any other setup, since every later method reads these fields. findViewById
     * returns null for an id that is missing from the inflated layout, and the matching field is
     * then null.
     */
    private void bindViews(View view)
    {
        this.statusText = (TextView) view.findViewById(R.id.tv_status);
        this.profileImage = (ImageView) view.findViewById(R.id.imgProfile);
        this.prefixLayout = (TextInputLayout) view.findViewById(R.id.txtPrefix);
        this.prefixEdit = (EditText) view.findViewById(R.id.edtPrefix);
        this.prefixSpinner = (Spinner) view.findViewById(R.id.selectPrefix);
        this.verifyWappButton = (TextView) view.findViewById(R.id.tv_verify_wapp);
        this.firstNameLayout = (TextInputLayout) view.findViewById(R.id.txtInputFirstName);
        this.firstNameEdit = (TextInputEditText) view.findViewById(R.id.edtFirstName);
        this.lastNameLayout = (TextInputLayout) view.findViewById(R.id.txtInputLastName);
        this.lastNameEdit = (TextInputEditText) view.findViewById(R.id.edtLastName);
        this.genderGroup = (RadioGroup) view.findViewById(R.id.radGender);
        this.maleRadio = (RadioButton) view.findViewById(R.id.rdMale);
        this.femaleRadio = (RadioButton) view.findViewById(R.id.rdFemale);
        this.emailLayout = (TextInputLayout) view.findViewById(R.id.txtInputEmail);
        this.emailEdit = (TextInputEditText) view.findViewById(R.id.edtEmail);
        this.userIdLayout = (TextInputLayout) view.findViewById(R.id.txtInputUserId);
        this.userIdEdit = (TextInputEditText) view.findViewById(R.id.edtUserId);
        this.photoIdLayout = (TextInputLayout) view.findViewById(R.id.txtInputPhotoId);
        this.profileIdEdit = (TextInputEditText) view.findViewById(R.id.edtPhotoId);
        this.companyNameLayout = (TextInputLayout) view.findViewById(R.id.txtInputCompanyName);
        this.companyNameEdit = (TextInputEditText) view.findViewById(R.id.edtCompanyName);
        this.designationLayout = (TextInputLayout) view.findViewById(R.id.txtInputDesignation);
        this.designationEdit = (TextInputEditText) view.findViewById(R.id.edtDesignation);
        this.addressLayout = (TextInputLayout) view.findViewById(R.id.txtInputAdd);
        this.addressEdit = (TextInputEditText) view.findViewById(R.id.edtAdd);
        this.businessTypeLayout = (TextInputLayout) view.findViewById(R.id.txtInputBusinessType);
        this.businessTypeEdit = (TextInputEditText) view.findViewById(R.id.edtBusinessType);
        this.businessTypeSpinner = (Spinner) view.findViewById(R.id.spinnerForBusinessType);
        this.countryLayout = (TextInputLayout) view.findViewById(R.id.txtInputCountry);
        this.countryEdit = (TextInputEditText) view.findViewById(R.id.edtCountry);
        this.countrySpinner = (SearchableSpinner) view.findViewById(R.id.spinnerForCountry);
        this.mobIsdSpinner = (SearchableSpinner) view.findViewById(R.id.spinnerForMobISD);
        this.mobIsdSpinner1 = (SearchableSpinner) view.findViewById(R.id.spinnerForMobISD1);
        this.telIsdSpinner = (SearchableSpinner) view.findViewById(R.id.spinnerForTelISD);
        this.stateLayout = (TextInputLayout) view.findViewById(R.id.txtInputState);
        this.stateEdit = (TextInputEditText) view.findViewById(R.id.edtState);
        this.cityLayout = (TextInputLayout) view.findViewById(R.id.txtInputCity);
        this.cityEdit = (TextInputEditText) view.findViewById(R.id.edtCity);
        this.pincodeLayout = (TextInputLayout) view.findViewById(R.id.txtInputPincode);
        this.pincodeEdit = (TextInputEditText) view.findViewById(R.id.edtPincode);
        this.telCodeLayout = (TextInputLayout) view.findViewById(R.id.txtInputTelCCode);
        this.telCodeEdit = (TextInputEditText) view.findViewById(R.id.edtTelCCode);
        this.telAreaCodeLayout = (TextInputLayout) view.findViewById(R.id.txtInputTelACode);
        this.telAreaCodeEdit = (TextInputEditText) view.findViewById(R.id.edtTelACode);
        this.telephoneLayout = (TextInputLayout) view.findViewById(R.id.txtInputTelephone);
        this.telephoneEdit = (TextInputEditText) view.findViewById(R.id.edtTelephone);
        this.mobCodeLayout = (TextInputLayout) view.findViewById(R.id.txtInputMobCode);
        this.mobCodeEdit = (TextInputEditText) view.findViewById(R.id.edtMobCode);
        this.contactLayout = (TextInputLayout) view.findViewById(R.id.txtInputContact);
        this.contactEdit = (TextInputEditText) view.findViewById(R.id.edtContact);
        this.whatsappLayout = (TextInputLayout) view.findViewById(R.id.txtInputwhatsapp);
        this.whatsappEdit = (TextInputEditText) view.findViewById(R.id.edtwhatsapp);
        this.mobCodeLayout1 = (TextInputLayout) view.findViewById(R.id.txtInputMobCode1);
        this.mobCodeEdit1 = (TextInputEditText) view.findViewById(R.id.edtMobCode1);
        this.notificationLabel = (TextView) view.findViewById(R.id.txtNotification);
        this.emailCheckBox = (CheckBox) view.findViewById(R.id.chkEmail);
        this.smsCheckBox = (CheckBox) view.findViewById(R.id.chkSms);
        this.demandText = (TextView) view.findViewById(R.id.txtDemand);
        this.changePassText = (TextView) view.findViewById(R.id.txtChangePass);
        this.updateButton = (TextView) view.findViewById(R.id.txtUpdate);
        this.prefixSpinner = (Spinner) view.findViewById(R.id.selectPrefix);
        this.verifyEmailButton = (TextView) view.findViewById(R.id.tv_verify_email);
    }

    /**
     * Turning off focusable-in-touch-mode on the photo field makes a single tap fire onClick,
     * instead of the first tap only taking focus for typing.
     */
    private void setClickListeners()
    {
        this.emailCheckBox.setOnCheckedChangeListener(this);
        this.smsCheckBox.setOnCheckedChangeListener(this);
        this.demandText.setOnClickListener(this);
        this.changePassText.setOnClickListener(this);
        this.updateButton.setOnClickListener(this);
        this.profileIdEdit.setFocusableInTouchMode(false);
        this.profileIdEdit.setOnClickListener(this);
        this.prefixSpinner.setOnItemSelectedListener(this);
        this.businessTypeSpinner.setOnItemSelectedListener(this);
        this.verifyWappButton.setOnClickListener(this);
        this.verifyEmailButton.setOnClickListener(this);
    }

    /**
     * Name, email and username become read-only. They are still filled from the session and the
     * server, and still sent in the update body.
     */
    private void disableProfileFields()
    {
        this.firstNameEdit.setEnabled(false);
        this.firstNameEdit.setClickable(false);
        this.lastNameEdit.setEnabled(false);
        this.lastNameEdit.setClickable(false);
        this.emailEdit.setEnabled(false);
        this.emailEdit.setClickable(false);
        this.userIdEdit.setEnabled(false);
        this.userIdEdit.setClickable(false);
        this.profileIdEdit.setFocusable(false);
    }

    private void applyTypeface()
    {
        this.maleRadio.setTypeface(UiUtils.loadDefaultFont(this.context));
        this.femaleRadio.setTypeface(UiUtils.loadDefaultFont(this.context));
        this.emailCheckBox.setTypeface(UiUtils.loadDefaultFont(this.context));
        this.smsCheckBox.setTypeface(UiUtils.loadDefaultFont(this.context));
    }

    /**
     * Builds two parallel lists from assets/countries.json, each with a placeholder at index 0, so
     * spinner position p is country p-1 in the file. Example: a file with three countries leaves
     * four entries in each list. Adapters are attached only when the array is non-empty. A JSON
     * error is printed, and the lists keep just their placeholders.
     */
    private void loadCountries()
    {
        int current;
        this.countryNames = new ArrayList<>();
        this.countryNames.add(0, "");
        this.countriesWithCode = new ArrayList<>();
        this.countriesWithCode.add(new CountriesWithCode(0,""));
        String json = UiUtils.readAssetFile(this.context,"countries.json");
        try
        {
            JSONArray jsonArray = new JSONObject(json).getJSONArray("countries");
            if (jsonArray.length() > 0)
            {
                // The index advances through current, which each pass sets to index, so the loop
                // steps by one like index++.
                for (int index = 0; index < jsonArray.length(); index = current + 1)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String name = jsonObject.getString("name");
                    String code = jsonObject.getString("code");
                    String dialCode = jsonObject.getString("dial_code");
                    // Inserting at index+1 is the same as appending, since the list already holds
                    // index+1 entries at this point. This keeps both lists aligned with the
                    // placeholder at 0.
                    int position = index + 1;
                    this.countryNames.add(position, name);
                    current = index;
                    // Each entry stores its own spinner position along with its name, ISO-style
                    // code and dial code.
                    this.countriesWithCode.add(new CountriesWithCode(position, name, code, dialCode));
                }
                setupCountrySpinner();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Also sets up the dial-code spinners, so they receive adapters only when the country list
     * loaded and had entries.
     */
    private void setupCountrySpinner()
    {
        this.countrySpinner.setOnItemSelectedListener(this);
        this.countryAdapter = new ArrayAdapter<>(this.context, R.layout.spinner_item, this.countryNames);
        this.countryAdapter.setDropDownViewResource(R.layout.reg_spinner);
        this.countrySpinner.setAdapter(countryAdapter);
        this.countryAdapter.notifyDataSetChanged();
        setupIsdSpinners();
    }

    /**
     * All three spinners share the adapter over countriesWithCode. Position i therefore means the
     * same country in each, which is what onItemSelected relies on when it calls
     * countriesWithCode.get(position).
     */
    private void setupIsdSpinners()
    {
        this.mobIsdSpinner.setOnItemSelectedListener(this);
        this.mobIsdSpinner1.setOnItemSelectedListener(this);
        this.telIsdSpinner.setOnItemSelectedListener(this);
        this.isdAdapter = new ArrayAdapter<>(this.context,R.layout.spinner_item,this.countriesWithCode);
        this.isdAdapter.setDropDownViewResource(R.layout.reg_spinner);
        this.mobIsdSpinner.setAdapter(this.isdAdapter);
        this.mobIsdSpinner1.setAdapter(isdAdapter);
        this.telIsdSpinner.setAdapter(this.isdAdapter);

    }

    /**
     * Row 0 is a placeholder that the drop-down shows in grey and isEnabled makes unselectable.
     * Rows 1 to 3 are the prefixes, which onItemSelected maps to gender and loadProfile selects
     * from the server value. The background is tinted through a new drawable made from its
     * constant state.
     */
    private void setupPrefixSpinner() {
        // Apply styling to the spinner
        Drawable background = prefixSpinner.getBackground().getConstantState().newDrawable();
        background.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        prefixSpinner.setBackground(background);

        // Set the listener for item selection
        prefixSpinner.setOnItemSelectedListener(this);

        // Prepare data for the spinner
        List<String> prefixes = new ArrayList<>();
        prefixes.add(0, "Prefix");  // Placeholder text
        prefixes.add(1, "MR.");
        prefixes.add(2, "MISS");
        prefixes.add(3, "MRS.");

        // Create and set up the adapter
        ArrayAdapter<String> prefixAdapter = new ArrayAdapter<String>(
                context, R.layout.spinner_item, prefixes
        ) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // The font is loaded from assets again for every drop-down row that is bound.
                Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                // The grey text marks the placeholder row in the open list.
                tv.setTextColor(position == 0 ? Color.GRAY : Color.BLACK);
                tv.setTypeface(font);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(UiUtils.loadDefaultFont(context));
                return view;
            }

            // Returning false for row 0 stops the user from picking that row in the drop-down. The
            // flag set here is also written by the business-type adapter.
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    placeholderSelected = true;
                    return false;
                } else {
                    placeholderSelected = false;
                    return true;
                }
            }
        };

        // Set dropdown layout and adapter
        prefixAdapter.setDropDownViewResource(R.layout.reg_spinner);
        prefixSpinner.setAdapter(prefixAdapter);
    }

    /**
     * Requests both storage permissions with request code 110. The helper calls onGranted to open
     * the picker or onDenied to show the settings dialog. onRequestPermissionsResult passes the
     * system's answer to this same helper instance.
     */
    private void requestStoragePermission() {
        permissionHelper.checkPermissions(
                (AppCompatActivity) context,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                110,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onDenied() {
                        showPermissionSettingsDialog();
                    }

                    @Override
                    public void onGranted() {
                        openImagePicker();
                    }
                }
        );
    }

    /**
     * The dialog cannot be cancelled and has only a settings button, so the only way out is to
     * open app settings. That button also clears isPickingImage, so the photo field can be tapped
     * again after returning.
     */
    private void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(UiUtils.createFontSpan(this.context, this.context.getResources().getString(R.string.permission)));
        builder.setMessage(UiUtils.createFontSpan(this.context, this.context.getResources().getString(R.string.permissionRequired)));
        builder.setCancelable(false);
        builder.setPositiveButton(this.context.getResources().getString(R.string.settings), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                UiUtils.openAppSettings(context);
                dialogInterface.dismiss();
                isPickingImage = false;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog's buttons are read only after show(), so the font is applied to buttons that
        // already exist.
        TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        positiveButton.setTypeface(UiUtils.loadDefaultFont(this.context));
        negativeButton.setTypeface(UiUtils.loadDefaultFont(this.context));
    }

    /**
     * Fetches the profile for userId, which is URL-encoded into the format string. On status 200
     * it fills the text fields, verification marks, checkboxes and gender, and stores the country,
     * business type and dial codes, then selects the matching spinner rows. onViewCreated loads
     * the lists before this call, and matching happens in the reply callback, so the spinners
     * already hold their rows. Any other status shows the server message.
     */
    private void loadProfile() {
        String url = String.format(ApiUrls.getClientByIdWithProfileUpdateStatusUrl, Uri.encode(userId));
        JSONObject checkValue = new JSONObject();
        JsonApi.getJson(getActivity(), url, checkValue, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    // The message is read before the status check, so a reply without it fails as
                    // a JSON error even when the status is 200.
                    String message = responseJson.getString("message");
                    if (status == 200) {
                        JSONObject jsonObject = responseJson.getJSONObject("data");
                        if (jsonObject.has("username")) {
                            String value = jsonObject.getString("username");
                            userIdEdit.setText(value);
                        }
                        if(jsonObject.has("prefix")) {
                            String value = jsonObject.getString("prefix");
                            // MR. and MRS. must match exactly, while any value starting with MISS
                            // selects row 2. Other values leave the spinner where it was. A
                            // changed selection later reaches onItemSelected, which also sets
                            // gender from the prefix.
                            if (value.equals("MR.")) prefixSpinner.setSelection(1);
                            if (value.startsWith("MISS")) prefixSpinner.setSelection(2);
                            if (value.equals("MRS.")) prefixSpinner.setSelection(3);
                        }
                        // getBoolean throws if the key is missing. Both verification flags must
                        // therefore be present, or the rest of the fill is skipped in the catch,
                        // and fields set above stay filled.
                        if(jsonObject.getBoolean("isEmailVerified"))
                        {
                            verifyEmailButton.setVisibility(View.GONE);
                            // A verified address shows a tick at the end of the field and hides
                            // the verify button. An unverified one clears the icon and shows the
                            // button.
                            emailEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_correct, 0);
                        }
                        else{
                            verifyEmailButton.setVisibility(View.VISIBLE);
                            emailEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
                        }
                        if(jsonObject.getBoolean("isWhatsAppVerified"))
                        {
                            verifyWappButton.setVisibility(View.GONE);
                            whatsappEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_correct, 0);
                        }
                        else{
                            verifyWappButton.setVisibility(View.VISIBLE);
                            whatsappEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
                        }
                        if (jsonObject.has("firstName")) {
                            String value = jsonObject.getString("firstName");
                            firstNameEdit.setText(value);
                        }
                        if (jsonObject.has("lastName")) {
                            String value = jsonObject.getString("lastName");
                            lastNameEdit.setText(value);
                        }
                        if (jsonObject.has("companyName")) {
                            String value = jsonObject.getString("companyName");
                            companyNameEdit.setText(value);
                        }
                        if (jsonObject.has("email")) {
                            String value = jsonObject.getString("email");
                            emailEdit.setText(value);
                        }
                        if (jsonObject.has("companyAddress")) {
                            String value = jsonObject.getString("companyAddress");
                            addressEdit.setText(value);
                        }
                        // Country and business type are only stored here. They are matched against
                        // the spinner lists after all fields are read.
                        if (jsonObject.has("country")) {
                            countryName = jsonObject.getString("country");
                        }
                        if (jsonObject.has("businessType")) {
                            businessType = jsonObject.getString("businessType");
                        }
                        if (jsonObject.has("profile")) {
                            String value = jsonObject.getString("profile");
                            profileIdEdit.setText(value);
                        }
                        if (jsonObject.has("state")) {
                            String value = jsonObject.getString("state");
                            stateEdit.setText(value);
                        }
                        if (jsonObject.has("city")) {
                            String value = jsonObject.getString("city");
                            cityEdit.setText(value);
                        }
                        if(jsonObject.has("mobileCCode"))
                        {
                            // Selects a row in both the mobile and the WhatsApp dial spinners
                            // below. A separate WhatsApp code from the server then moves the
                            // WhatsApp spinner again.
                            mobileCountryCode = jsonObject.getString("mobileCCode");
                        }
                        if(jsonObject.has("wappCCode"))
                        {
                            serverWappCode = jsonObject.getString("wappCCode");
                        }
                        if (jsonObject.has("mobileNo"))
                        {
                            String value = jsonObject.getString("mobileNo");
                            contactEdit.setText(value);
                        }
                        if (jsonObject.has("mobileNo"))
                        {
                            String value = jsonObject.getString("mobileNo");
                            contactEdit.setText(value);
                        }
                        if (jsonObject.has("wappNo"))
                        {
                            String value = jsonObject.getString("wappNo");
                            whatsappEdit.setText(value);
                        }
                        if (jsonObject.has("teleCCode"))
                        {
                            serverTelCode = jsonObject.getString("teleCCode");
                        }
                        if (jsonObject.has("teleCCode")) {
                            String telCodeValue = jsonObject.getString("teleCCode");
                        }
                        if (jsonObject.has("phoneNo")) {
                            String value = jsonObject.getString("phoneNo");
                            telephoneEdit.setText(value);
                        }
                        // A JSON null is skipped, since getString on it would return the text
                        // "null" and put that into the field.
                        if (jsonObject.has("pinCode") && !jsonObject.isNull("pinCode")) {
                            String value = jsonObject.getString("pinCode");
                            pincodeEdit.setText(value);
                        }
                        if (jsonObject.has("designation") && !jsonObject.isNull("designation")) {
                            String value = jsonObject.getString("designation");
                            designationEdit.setText(value);
                        }
                        if (jsonObject.has("isEmailNotificaion") && !jsonObject.isNull("isEmailNotificaion")) {
                            if (jsonObject.getBoolean("isEmailNotificaion")) {
                                // Setting the checked state here also fires onCheckedChanged. The
                                // box is not pressed at that moment, so no preference request is
                                // sent.
                                emailCheckBox.setChecked(true);
                            } else {
                                emailCheckBox.setChecked(false);
                            }
                        }
                        if (jsonObject.has("isSmsNotification") && !jsonObject.isNull("isSmsNotification")) {
                            if (jsonObject.getBoolean("isSmsNotification")) {
                                smsCheckBox.setChecked(true);
                            } else {
                                smsCheckBox.setChecked(false);
                            }
                        }
                        if (jsonObject.has("gender"))
                        {
                            String value = jsonObject.getString("gender");
                            // Only the literal value "Male" checks the male radio; a value
                            // starting with "Female" checks female. Any other value leaves both
                            // radios and the gender field unchanged.
                            if(value.equals("Male"))
                            {
                                gender = "Male";
                                maleRadio.setChecked(true);
                            }
                            if (value.startsWith("Female"))
                            {
                                gender = "Female";
                                femaleRadio.setChecked(true);
                            }
                        }
                        // Shows the approval state of the latest detail change: "pending",
                        // "approved", or any other value, which is shown as rejected.
                        if (jsonObject.has("mapOfOtherDetails") && !jsonObject.isNull("mapOfOtherDetails")) {
                            JSONObject jsonData = jsonObject.getJSONObject("mapOfOtherDetails");
                            if (jsonData.has("status") && !jsonData.isNull("status")) {
                                String approvalStatus = jsonData.getString("status");
                                if (approvalStatus.equals("pending")) {
                                    statusText.setText("*Update request is sent successfully, changes will reflect after approval.");
                                }
                                else if (approvalStatus.equals("approved")) {
                                    statusText.setText("*your detail request is approved by admin.");
                                }
                                else {
                                    statusText.setText("*your detail request was Rejected by admin.");
                                }
                            }
                        }

                        // Compares ignoring case against the loaded list and takes the first
                        // match; e.g. a server value "abc" selects a row "ABC". No match leaves
                        // the spinner on its current row.
                        if(businessType != null && businessTypes.size() > 0) {
                            for(int j=0; j<businessTypes.size(); j++) {
                                if(businessType.toLowerCase().equals(businessTypes.get(j).toLowerCase())) {
                                    businessTypeSpinner.setSelection(j);
                                    break;
                                }
                            }
                        }
                        businessTypeAdapter.notifyDataSetChanged();
                        // Row 0 is the empty string, so an empty country from the server matches
                        // and selects the placeholder.
                        if(countryName != null && countryNames.size() > 0) {
                            for(int i=0; i<countryNames.size(); i++) {
                                if(countryName.toLowerCase().equals(countryNames.get(i).toLowerCase())) {
                                    countrySpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                        countryAdapter.notifyDataSetChanged();
                        // Dial codes must match exactly, and the first match wins. The WhatsApp
                        // spinner takes the mobile code here, and the next loop moves it if the
                        // server sent its own WhatsApp code.
                        if(mobileCountryCode != null && countriesWithCode.size() > 0) {
                            for(int i=0; i<countriesWithCode.size(); i++) {
                                if(mobileCountryCode.equals(countriesWithCode.get(i).getDialCode())) {
                                    mobIsdSpinner.setSelection(i);
                                    mobIsdSpinner1.setSelection(i);
                                    break;
                                }
                            }
                        }
                        if(serverWappCode != null && countriesWithCode.size() > 0) {
                            for(int i=0; i<countriesWithCode.size(); i++) {
                                if(serverWappCode.equals(countriesWithCode.get(i).getDialCode())) {
                                    mobIsdSpinner1.setSelection(i);
                                    break;
                                }
                            }
                        }
                        if(serverTelCode != null && countriesWithCode.size() > 0) {
                            for(int i=0; i<countriesWithCode.size(); i++) {
                                if(serverTelCode.equals(countriesWithCode.get(i).getDialCode())) {
                                    telIsdSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                        // One notify covers all three dial spinners, since they share this
                        // adapter.
                        isdAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "Json Error" + e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }
        });

    }


    /**
     * Only inflates the layout. Binding and loading wait for onViewCreated, once the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        return layoutInflater.inflate(R.layout.fragment_personal_details, viewGroup, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the helper that made the request, so its granted or denied callback
        // can run.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs each time this lifecycle callback fires, so it resets the picker guard and adds a set
     * of watchers, which onPause removes. Only some fields are watched.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        isPickingImage = false;
        // Watchers also fire on setText. Values that loadProfile fills in while the fragment is
        // resumed are therefore checked too, and an empty one shows its error and takes focus.
        fieldWatchers = new FieldWatcher[]{new FieldWatcher(this.userIdEdit), new FieldWatcher(this.firstNameEdit),
                new FieldWatcher(this.lastNameEdit), new FieldWatcher(this.companyNameEdit),
                new FieldWatcher(this.emailEdit), new FieldWatcher(this.addressEdit),
                new FieldWatcher(this.stateEdit), new FieldWatcher(this.cityEdit), new FieldWatcher(this.contactEdit)};
        for (FieldWatcher watcher : fieldWatchers)
            ((TextView) watcher.target).addTextChangedListener(watcher);

    }

    @Override
    public void onPause()
    {
        // Removes exactly the instances that onResume added. The lifecycle always runs onResume
        // before onPause, so the array is set here.
        for (FieldWatcher watcher : fieldWatchers)
            ((TextView) watcher.target).removeTextChangedListener(watcher);
        super.onPause();
    }

    /**
     * The order matters. context and the session values must be set before bindViews and the setup
     * methods that use them. The countries and business types must be loaded before loadProfile,
     * so its reply can select rows. Email and username come from the session at once, and the
     * server reply may overwrite them.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        this.context = getActivity();
        DialogHelper.setAppLocale(getActivity());
        this.handler = new Handler();
        this.sessionManager = new SessionManager(this.context);
        this.permissionHelper = new PermissionHelper();
        HashMap<String, String> userDetails = this.sessionManager.getUserDetails();
        // userId is appended to every request URL, and username goes into the update body.
        this.userId = userDetails.get("uId");
        this.username = userDetails.get("idOfUser");
        this.email = userDetails.get("email");
        bindViews(view);
        disableProfileFields();
        applyTypeface();
        setClickListeners();

        // Apply styling to the prefix spinner
        Drawable prefixBackground = prefixSpinner.getBackground().getConstantState().newDrawable();
        prefixBackground.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        prefixSpinner.setBackground(prefixBackground);
        // Apply styling to the businessType spinner
        Drawable businessTypeBackground = businessTypeSpinner.getBackground().getConstantState().newDrawable();
        businessTypeBackground.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        businessTypeSpinner.setBackground(businessTypeBackground);

        if(email != null)
        {
            emailEdit.setText(email);
        }
        if(username != null)
        {
            userIdEdit.setText(username);
        }
        this.addressEdit.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (v.getId() == R.id.edtAdd)
                {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // The parent may not intercept while
                    // the address field is touched, so the field can scroll its own text;
                    // interception is allowed again when the finger lifts.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
                    {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false lets the field handle the touch as usual, so typing and cursor
                // placement still work.
                return false;
            }
        });
        setupPrefixSpinner();
        loadCountries();
        loadBusinessTypes();
        loadProfile();
    }

    /**
     * Only a box the user has pressed sends an update. A check made from code, such as in
     * loadProfile, arrives with isPressed false and is ignored. Each box sends the key the server
     * uses for its preference.
     */
    public void onCheckedChanged(CompoundButton compoundButton,boolean isChecked) {
        int id=compoundButton.getId();
        if(id==R.id.chkEmail){
            if (!compoundButton.isPressed()){
                return;
            }
            updateNotificationPreference("isEmailNotificaion", isChecked);
            return;
        }
        if(id==R.id.chkSms&&compoundButton.isPressed()){
            updateNotificationPreference("isSmsNotification", isChecked);
        }
    }

    /**
     * Sends the preference key and the new flag as a PUT to the notification URL for userId. The
     * server's message is shown whatever the status, and a JSON error is shown as its text.
     */
    private void updateNotificationPreference(String selectedPreference, boolean status) {
        try {
            JSONObject mainObject = new JSONObject();
            mainObject.put("otherData", selectedPreference);
            mainObject.put("flag", status);

            String url = ApiUrls.changeClientNotificationUrl + userId;
            JsonApi.putJson(getActivity(), url, mainObject, true, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        int status = mainObj.getInt("status");
                        String message = mainObj.getString("message");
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

                @Override
                public void onError(String error) {
                    ToastUtils.showToast(context, error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on the view id through nested checks. Email verify opens the email OTP dialog when
     * the field has text, and WhatsApp verify sends an OTP when the number is long enough. The
     * photo field starts the pick flow, change-password and demand open fragments through
     * MainActivity, and update runs validateAndSubmit. Other ids do nothing.
     */
    public void onClick(View view)
    {
        MainActivity mainActivity;
        int id = view.getId();
        if (id != R.id.tv_verify_email)  {
            if (id != R.id.tv_verify_wapp) {
                if (id == R.id.edtPhotoId) {
                    // The guard stays set until a result, a resume or the settings button clears
                    // it. Taps while a prompt or the picker is open are dropped.
                    if (!isPickingImage)
                    {
                        isPickingImage = true;
                        requestStoragePermission();
                    }
                    return;
                } else if (id != R.id.txtChangePass) {
                    if (id == R.id.txtDemand)
                    {
                        String tag = DiamondFilterFragment.class.getName();
                        // The host activity must be a MainActivity, or this cast throws
                        // ClassCastException.
                        mainActivity = (MainActivity) this.context;
                        mainActivity.openFragment(new DiamondFilterFragment(true), tag, true);
                        return;
                    } else {
                        if (id != R.id.txtUpdate) {
                            return;
                        }
                        validateAndSubmit();
                        return;
                    }
                }
                String tag = ChangePasswordFragment.class.getName();
                mainActivity = (MainActivity) this.context;
                mainActivity.openFragment(new ChangePasswordFragment(), tag, true);
                return;
            }
            // Emptiness is checked on the trimmed text, but the length on the raw text. Any value
            // of 10 or more characters passes, longer ones too; e.g. "98765 4321" is 10 characters
            // and is accepted.
            if (whatsappEdit.getText().toString().trim().equals("") || whatsappEdit.getText().toString().length() < 10) {
                DialogHelper.showToast(getActivity(),"Mobile number must be 10 digit!!");
                return;
            }
            sendWhatsappOtp();
        }
        else {
            if (emailEdit.getText().toString().trim().equals("")) {
                DialogHelper.showToast(getActivity(), "First enter your email");
                return;
            }
            // show verification otp dialog
            EmailVerifyDialog dialog = new EmailVerifyDialog();
            dialog.show(getFragmentManager(), dialog.getTag());
            return;
        }
    }

    /**
     * Wraps the WhatsApp dial code and number in jsonOfObject and PUTs them to the resend URL for
     * userId. On status 200 it opens the WhatsApp verification dialog with the number and code,
     * and any other status shows the server message. A null selectedWappCode drops its key from
     * the request.
     */
    private void sendWhatsappOtp() {

        JSONObject jsonObject = new JSONObject();
        JSONObject mainObj = new JSONObject();
        try {

            jsonObject.put("wappCCode", selectedWappCode);
            jsonObject.put("wappNo", whatsappEdit.getText().toString());
            mainObj.put("jsonOfObject", jsonObject);

        } catch (Exception e) {

        }

        String url = ApiUrls.resendVerificationWhatsappUrl + userId;
        JsonApi.putJson(getActivity(), url, mainObj, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    int status = mainObject.getInt("status");
                    if(status == 200) {
                        // The number is read from the field again when the reply arrives, so the
                        // dialog gets the field's text at that moment.
                        VerifyWhatsappDialog dialog = new VerifyWhatsappDialog(whatsappEdit.getText().toString(), selectedWappCode);
                        dialog.show(getFragmentManager(), dialog.getTag());
                        DialogHelper.showToast(getActivity(),mainObject.getString("message"));
                    }else{
                        DialogHelper.showToast(getActivity(),mainObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                DialogHelper.showToast(getActivity(), error);
            }
        });
    }

    /**
     * Reloads every label from resources, so the texts follow the current configuration. It then
     * reruns only the checks whose layouts already show an error. Those messages come back in the
     * current resources without flagging fields that were never touched.
     */
    public void onConfigurationChanged(Configuration configuration)
    {
        UiUtils.setActionBarTitle(this.context, this.context.getResources().getString(R.string.profile));
        this.firstNameLayout.setHint(this.context.getResources().getString(R.string.first_name));
        this.lastNameLayout.setHint(this.context.getResources().getString(R.string.last_name));
        this.emailLayout.setHint(this.context.getResources().getString(R.string.email));
        this.userIdLayout.setHint(this.context.getResources().getString(R.string.username));
        this.companyNameLayout.setHint(this.context.getResources().getString(R.string.company_name));
        this.addressLayout.setHint(this.context.getResources().getString(R.string.address));
        this.stateLayout.setHint(this.context.getResources().getString(R.string.state_input));
        this.cityLayout.setHint(this.context.getResources().getString(R.string.city_input));
        this.pincodeLayout.setHint(this.context.getResources().getString(R.string.pincode));
        this.telCodeLayout.setHint(this.context.getResources().getString(R.string.tel_c_code));
        this.telAreaCodeLayout.setHint(this.context.getResources().getString(R.string.tel_a_code));
        this.telephoneLayout.setHint(this.context.getResources().getString(R.string.telephone_number));
        this.mobCodeLayout.setHint(this.context.getResources().getString(R.string.mob_code));
        this.mobCodeLayout1.setHint(this.context.getResources().getString(R.string.mob_code));
        this.contactLayout.setHint(this.context.getResources().getString(R.string.contact_number));
        this.whatsappLayout.setHint("Whatsapp Number *");
        this.photoIdLayout.setHint(this.context.getResources().getString(R.string.photoProof));
        this.designationLayout.setHint(this.context.getResources().getString(R.string.designation));
        this.notificationLabel.setHint(this.context.getResources().getString(R.string.recvNotification));
        this.emailCheckBox.setText(this.context.getResources().getString(R.string.emailTitle));
        this.smsCheckBox.setText(this.context.getResources().getString(R.string.sms));
        this.changePassText.setText(this.context.getResources().getString(R.string.changePassword));
        this.updateButton.setText(this.context.getResources().getString(R.string.btn_update));
        // This overrides the resource hint set above, so the area-code layout always reads ISD.
        this.telAreaCodeLayout.setHint("ISD");
        if (this.firstNameLayout.getError() != null)
        {
            validateTextField(this.firstNameEdit, this.firstNameLayout, getString(R.string.err_msg_firstname), 0);
        }
        if (this.lastNameLayout.getError() != null)
        {
            validateTextField(this.lastNameEdit, this.lastNameLayout, getString(R.string.err_msg_lastname), 0);
        }
        if (this.emailLayout.getError() != null)
        {
            validateEmail();
        }
        if (this.companyNameLayout.getError() != null)
        {
            validateTextField(this.companyNameEdit, this.companyNameLayout, getString(R.string.err_msg_company), 0);
        }
        if (this.addressLayout.getError() != null)
        {
            validateTextField(this.addressEdit, this.addressLayout, getString(R.string.err_msg_add), 0);
        }
        if (this.stateLayout.getError() != null)
        {
            validateTextField(this.stateEdit, this.stateLayout, getString(R.string.err_msg_state), 0);
        }
        if (this.cityLayout.getError() != null)
        {
            validateTextField(this.cityEdit, this.cityLayout, getString(R.string.err_msg_city), 0);
        }
        if (this.contactLayout.getError() != null)
        {
            validateTextField(this.contactEdit, this.contactLayout, getString(R.string.err_msg_mobile_req), 0);
        }
        if(this.whatsappLayout.getError() != null)
        {
            validateTextField(this.whatsappEdit, this.whatsappLayout, "Whatsapp number is required.", 0);
        }
        super.onConfigurationChanged(configuration);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }


    /**
     * Every spinner here uses row 0 as its placeholder, so position 0 clears the matching selected
     * field. Any other position stores the row's text or dial code; e.g. prefix position 2 stores
     * "MISS" and checks the female radio. Dial-code rows index countriesWithCode directly, which
     * works because the shared adapter is built over that list.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.selectPrefix) {
            if (position > 0) {
                // A valid option is selected
                selectedPrefix = parent.getItemAtPosition(position).toString();
                // Set gender based on the prefix selected
                if (position == 1) {
                    gender = "Male"; // MR.
                    maleRadio.setChecked(true);
                } else if (position == 2 || position == 3) {
                    gender = "Female"; // MISS and MRS.
                    femaleRadio.setChecked(true);
                }
            } else {
                // Placeholder selected, no valid option chosen
                selectedPrefix = "";
            }
        } else if (parent.getId() == R.id.spinnerForBusinessType) {
            if (position > 0) {
                selectedBusinessType = parent.getItemAtPosition(position).toString();
            } else {
                selectedBusinessType = "";
            }
        } else if (parent.getId() == R.id.spinnerForCountry) {
            if (position > 0) {
                selectedCountry = parent.getItemAtPosition(position).toString();
            } else {
                selectedCountry = "";
            }
        } else if (parent.getId() == R.id.spinnerForMobISD) {
            // Each dial spinner writes only its own field, so the mobile, WhatsApp and telephone
            // codes can differ.
            if (position > 0) selectedMobCode = countriesWithCode.get(position).getDialCode();
            else selectedMobCode = "";
        } else if (parent.getId() == R.id.spinnerForMobISD1) {
            if (position > 0) selectedWappCode = countriesWithCode.get(position).getDialCode();
            else selectedWappCode = "";
        } else if (parent.getId() == R.id.spinnerForTelISD) {
            if (position > 0) selectedTelCode = countriesWithCode.get(position).getDialCode();
            else selectedTelCode = "";
        }
    }

    /**
     * Builds the list from assets/business_types.json after a localized placeholder at index 0.
     * Example: a file with two types gives three rows, the placeholder and then the two in file
     * order. The adapter is attached only when the array is non-empty, and a JSON error is
     * printed.
     */
    private void loadBusinessTypes() {
        this.businessTypes = new ArrayList<>();
        businessTypes.add(0, context.getResources().getString(R.string.business_type_input));
        String json = UiUtils.readAssetFile(this.context, "business_types.json");
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("types");
            if(jsonArray.length() > 0) {
                for(int i=0; i<jsonArray.length(); i++) {
                    JSONObject typeJson = jsonArray.getJSONObject(i);
                    String value = typeJson.getString("name");
                    businessTypes.add(i+1, value);
                }
                setupBusinessTypeSpinner();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same placeholder handling as the prefix adapter: row 0 is grey and cannot be chosen
     * from the drop-down.
     */
    private void setupBusinessTypeSpinner() {
        businessTypeSpinner.setOnItemSelectedListener(this);
        businessTypeAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, businessTypes) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                // Other rows take the text colour from app resources, not the plain black used in
                // the prefix list.
                tv.setTextColor(position == 0 ? Color.GRAY : context.getResources().getColor(R.color.text_black));
                tv.setTypeface(font);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(UiUtils.loadDefaultFont(context));
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    placeholderSelected = true;
                    return false;
                } else {
                    placeholderSelected = false;
                    return true;
                }
            }
        };

        businessTypeAdapter.setDropDownViewResource(R.layout.reg_spinner);
        businessTypeSpinner.setAdapter(businessTypeAdapter);
        businessTypeAdapter.notifyDataSetChanged();

    }

    /**
     * Stops at the first failure. The prefix is checked first, then the text fields in screen
     * order through an && chain. Because the chain short-circuits, only the first failing field
     * shows an error and takes focus. Business type and country are checked last. The WhatsApp
     * field reuses the mobile-required message. The body is built and sent only when every check
     * passes.
     */
    private void validateAndSubmit() {
        if (this.selectedPrefix.equals("")) {
            // The missing-prefix error goes on prefixEdit, not on the spinner, and that field
            // takes focus.
            this.prefixEdit.setError(this.context.getResources().getString(R.string.selectPrefix));
            this.prefixEdit.requestFocus();
            return;
        } else {
            this.prefixEdit.clearFocus();
            this.prefixEdit.setError(null);
        }
        if (validateTextField(this.firstNameEdit, this.firstNameLayout, getString(R.string.err_msg_firstname), 0) && validateTextField(this.lastNameEdit, this.lastNameLayout, getString(R.string.err_msg_lastname), 0) && validateEmail() && validateTextField(this.userIdEdit, this.userIdLayout, getString(R.string.err_msg_userId), 0) && validateTextField(this.companyNameEdit, this.companyNameLayout, getString(R.string.err_msg_company), 0) && validateTextField(this.addressEdit, this.addressLayout, getString(R.string.err_msg_add), 0) && validateTextField(this.stateEdit, this.stateLayout, getString(R.string.err_msg_state), 0) && validateTextField(this.cityEdit, this.cityLayout, getString(R.string.err_msg_city), 0) && validateTextField(this.contactEdit, this.contactLayout, getString(R.string.err_msg_mobile_req), 0) && validateTextField(this.whatsappEdit, this.whatsappLayout, getString(R.string.err_msg_mobile_req), 0))
        {
            if (this.selectedBusinessType.equals("")) {
                this.businessTypeEdit.setError(this.context.getResources().getString(R.string.selectBusinessType));
                this.businessTypeEdit.requestFocus();
                return;
            } else {
                this.businessTypeEdit.clearFocus();
                this.businessTypeEdit.setError(null);
            }
            if (this.selectedCountry.equals("")) {
                this.countryEdit.setError(this.context.getResources().getString(R.string.selectCountry));
                this.countryEdit.requestFocus();
                return;
            } else {
                this.countryEdit.clearFocus();
                this.countryEdit.setError(null);
            }
            collectProfileData();
        }
    }

    /**
     * Compressed as JPEG to match the data URI prefix image/jpeg. Base64.NO_WRAP leaves the
     * output without line breaks.
     */
    private String encodeBitmapToBase64(Bitmap bitmap)
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        // Quality 100 is the highest JPEG setting. The decode step has already shrunk the bitmap,
        // which keeps the string smaller.
        return "data:image/jpeg;base64," + Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1 is the request code passed in openImagePicker. A cancelled pick leaves
        // isPickingImage set until the next resume.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // data is the result intent from the chooser, and getData gives the picked content
            // Uri, which is passed to the background load.
            uploadProfileImage(data.getData());
            isPickingImage = false;
        }
    }

    private void openImagePicker()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 is the value onActivityResult checks. The chooser lists apps that can
        // return any image type.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }

    /**
     * Shows the indicator, then starts ImageLoadThread, whose posted runnable calls
     * handleSelectedImage on the handler's thread and then dismisses the indicator. Nothing is
     * sent to the server here. The image only goes out with the next profile update.
     */
    private void uploadProfileImage(final Uri pickedImage) {
        final LoadingIndicator loadingIndicator = new LoadingIndicator(this.context);
        loadingIndicator.show("Loading...");
        new ImageLoadThread(this, pickedImage, loadingIndicator).start();
    }

    /**
     * Reads the display name and byte size from the content provider. It rejects files above 20480
     * once divided by 1000, then decodes the file and stores its base64 form for the next submit.
     * Example: 5,000,000 bytes gives 5000 and is accepted, while 25,000,000 gives 25000 and shows
     * err_file_size.
     */
    final void handleSelectedImage(Uri uri) {
        Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
        // A null cursor returns without a message. The runnable still dismisses the indicator
        // afterwards.
        if (cursor == null)
            return;
        int nameIndex = cursor.getColumnIndex("_display_name");
        int sizeIndex = cursor.getColumnIndex("_size");
        cursor.moveToFirst();
        long sizeKb = cursor.getLong(sizeIndex) / 1000;
        long sizeMb = sizeKb / 1000;
        if (sizeKb <= 20480)
        {
            String displayName = cursor.getString(nameIndex);
            cursor.close();
            // A null name leaves the field and the stored image as they were.
            if (displayName != null) {
                try {
                    this.profileIdEdit.setText(displayName);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 8 decodes one pixel in eight along each side, so a
                    // 4000x3000 image becomes 500x375 and needs a sixty-fourth of the memory.
                    options.inSampleSize = 8;
                    // The bitmap is decoded from a file path that FileUtils resolves, not from the
                    // Uri's stream. Any exception here, including a null bitmap failing in
                    // encoding, clears the field and shows a toast.
                    this.imagePath = FileUtils.getPath(this.context, uri);
                    this.profileBitmap = BitmapFactory.decodeFile(this.imagePath, options);
                    this.base64Image = encodeBitmapToBase64(this.profileBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.profileIdEdit.setText("");
                    ToastUtils.showToast(this.context, "Unable to load the selected image");
                }
            }
            return;
        }
        cursor.close();
        Context errorContext = this.context;
        ToastUtils.showToast(errorContext, errorContext.getResources().getString(R.string.err_file_size));
    }

    /**
     * Fixed keys always go in. Optional ones, such as designation, mobile code and number, area
     * code and phone number, are added only when non-empty. The telephone country code prefers the
     * spinner choice and falls back to the typed code. A null gender or WhatsApp code drops its
     * key. The profile is sent as jsonOfObject next to an optional base64string.
     */
    private void collectProfileData() {
        try {
            JSONObject profileJson = new JSONObject();
            profileJson.put("prefix", selectedPrefix);
            profileJson.put("businessType", selectedBusinessType);
            profileJson.put("firstName", firstNameEdit.getText().toString());
            profileJson.put("id", userId);
            profileJson.put("lastName", lastNameEdit.getText().toString());
            profileJson.put("username", username);
            profileJson.put("companyName", companyNameEdit.getText().toString());
            profileJson.put("email", emailEdit.getText().toString());
            profileJson.put("gender", gender);
            profileJson.put("companyAddress", addressEdit.getText().toString());
            profileJson.put("country", selectedCountry);
            profileJson.put("state", stateEdit.getText().toString());
            profileJson.put("city", cityEdit.getText().toString());
            profileJson.put("pinCode", pincodeEdit.getText().toString());
            profileJson.put("wappCCode", selectedWappCode);
            profileJson.put("wappNo", whatsappEdit.getText().toString());


            if(!designationEdit.getText().toString().trim().isEmpty())
                profileJson.put("designation", designationEdit.getText().toString());
            if(!selectedMobCode.equals(""))
                profileJson.put("mobileCCode", selectedMobCode);
            if(!contactEdit.getText().toString().isEmpty())
                profileJson.put("mobileNo", contactEdit.getText().toString());
            if(!telAreaCodeEdit.getText().toString().isEmpty())
                profileJson.put("teleACode", telAreaCodeEdit.getText().toString());
            if(selectedTelCode != null && !selectedTelCode.equals(""))
                profileJson.put("teleCCode", selectedTelCode);
            else if(!telCodeEdit.getText().toString().isEmpty())
                profileJson.put("teleCCode", telCodeEdit.getText().toString());
            if(!telephoneEdit.getText().toString().isEmpty())
                profileJson.put("phoneNo", telephoneEdit.getText().toString());

            HashMap<String, String> hashMap = new HashMap<>();
            if(base64Image != null && !base64Image.equals("" )) {
                hashMap.put("base64string", base64Image);
            }
            // The map gives the outer object base64string when an image was picked this session,
            // and no keys otherwise.
            JSONObject mainObj = new JSONObject(hashMap);
            mainObj.put("jsonOfObject", profileJson);
            submitProfile(mainObj);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showToast(this.context, e.getMessage());
        }
    }

    /**
     * PUTs the body to the profile URL for userId. On status 200 it saves the first name, last
     * name and email shown in the fields into the session. Any other status, or a JSON error, only
     * shows a toast.
     */
    private void submitProfile(JSONObject profileBody)
    {
        String url = ApiUrls.changeClientProfileUrl + this.userId;
        JsonApi.putJson(getActivity(), url, profileBody, true, new ResponseCallback() {
            public void onSuccess(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    int status = responseObject.getInt("status");
                    String message = responseObject.getString("message");
                    if (status == 200) {
                        ToastUtils.showToast(PersonalDetailsFragment.this.context, message);
                        String firstName = PersonalDetailsFragment.this.firstNameEdit.getText().toString();
                        String lastName = PersonalDetailsFragment.this.lastNameEdit.getText().toString();
                        String emailText = PersonalDetailsFragment.this.emailEdit.getText().toString();
                        PersonalDetailsFragment.this.sessionManager.saveUserInfo(firstName, lastName, emailText);
                        return;
                    }
                    ToastUtils.showToast(PersonalDetailsFragment.this.context, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(PersonalDetailsFragment.this.context, e.getMessage());
                }
            }

            public void onError(String error) {
                ToastUtils.showToast(PersonalDetailsFragment.this.context, error);
            }
        });
    }

    private static boolean isValidEmail(String str)
    {
        // Empty or null strings are rejected before the match against the platform email pattern.
        return !TextUtils.isEmpty(str) && Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    /**
     * The soft-input mode is set only when the view actually takes focus. It is set on the host
     * window, and the host must be an AppCompatActivity for the cast to succeed.
     */
    private void requestFocus(View view)
    {
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard hidden whenever the field takes
        // focus.
        if (view.requestFocus())
        {
            ((AppCompatActivity) this.context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
}
