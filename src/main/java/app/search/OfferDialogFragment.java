/*
 * Shows a full-screen, non-cancelable dialog that reports a discount or payable amount and
 * collects a satisfaction survey. The survey has an overall smiley rating, three ratings picked
 * from radio groups, and optional free text. The amounts arrive through the four-argument
 * constructor and are also stored as arguments, so onCreate can restore them when the framework
 * rebuilds the dialog with the empty constructor. Each rating listener updates its field and calls
 * updateSubmitState, which enables submit only when all four ratings are non-zero. Submit posts
 * the ratings and, on a 200 status, dismisses the dialog and opens ConfirmedFragment; skip opens
 * it without sending anything.
 */
package app.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.config.ApiUrls;
import app.callback.ResponseCallback;
import app.model.SearchType;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.Utility.SmileRating;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferDialogFragment extends DialogFragment implements View.OnClickListener, SmileRating.OnSmileySelectionListener, SmileRating.OnRatingSelectedListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Read from the session in onViewCreated and sent with the ratings.
     */
    private String userId;
    private Context context;
    private SessionManager session;
    private TextView amountMessage, submitText, skipText;
    private RadioGroup ratingGroup;
    private RadioButton firstEmoji, secondEmoji, thirdEmoji, fourthEmoji, fifthEmoji;
    private SmileRating smileRating;
    private RadioGroup friendlyGroup, informationGroup, convenienceGroup;
    private RadioButton friendlyOption1, friendlyOption2, friendlyOption3, friendlyOption4, friendlyOption5;
    private RadioButton informationOption1, informationOption2, informationOption3, informationOption4, informationOption5;
    private RadioButton convenienceOption1, convenienceOption2, convenienceOption3, convenienceOption4, convenienceOption5;
    private EditText feedbackEdit;

    /**
     * Each rating stays 0 until its question is answered, and updateSubmitState treats 0 as
     * unanswered.
     */
    private int overallRating = 0, friendlyRating = 0, informationRating = 0, convenienceRating = 0;

    /**
     * Used when the framework recreates the fragment. The amounts then come from the arguments in
     * onCreate.
     */
    public OfferDialogFragment() {
    }


    /**
     * Sets the fields for this instance and copies the values into the arguments bundle under the
     * keys that onCreate reads back.
     */
    @SuppressLint("ValidFragment")
    public OfferDialogFragment(double payable, double discountPercent, double orderVal, double remainingDisc) {
        this.payableAmount = payable;
        this.discountPercent = discountPercent;
        this.orderValue = orderVal;
        this.remainingDiscount = remainingDisc;
        Bundle args = new Bundle();
        args.putDouble("payableAmount", payable);
        args.putDouble("discountPercent", discountPercent);
        args.putDouble("orderValue", orderVal);
        args.putDouble("remainingDiscount", remainingDisc);
        setArguments(args);
    }

    /**
     * Java runs these initializers before the constructor body, so values set in the constructor
     * are not reset to 0 even though this declaration comes later in the file.
     */
    double payableAmount = 0, discountPercent = 0, orderValue = 0, remainingDiscount = 0;
    /**
     * Formats with exactly two decimals, e.g. 150.5 becomes "150.50".
     */
    DecimalFormat amountFormat = new DecimalFormat("0.00");

    private void updateSubmitState() {
        // Submit is both enabled and clickable only when every rating is non-zero, and clearing
        // any rating to 0 disables it again.
        boolean enabled =
                overallRating != 0 &&
                        friendlyRating != 0 &&
                        informationRating != 0 &&
                        convenienceRating != 0;

        submitText.setEnabled(enabled);
        submitText.setClickable(enabled);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_rating, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the window to the full screen once the dialog starts. getDialog() returns null
        // when the fragment is shown as an ordinary view, hence the check.
        Dialog dialog = getDialog();
        if (dialog != null) dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        context = this.requireActivity();
        // Back presses and outside touches do not close the dialog. Only a successful submit or
        // skip dismisses it.
        setCancelable(false);

        session = new SessionManager(context);
        HashMap<String, String> details = session.getUserDetails();
        userId = details.get("uId");
        amountMessage = (TextView) view.findViewById(R.id.txtAmountMsg);
        submitText = (TextView) view.findViewById(R.id.txtSubmit);
        skipText = (TextView) view.findViewById(R.id.txtSkip);

        // A non-zero remaining discount wins: it is shown as an absolute value with two decimals,
        // followed by discountPercent and %. For -150.5 and 10.0 this reads 150.50 and 10.0%.
        // Otherwise the line is hidden if either the payable amount or the order value is 0; if
        // not, the payable amount is shown unformatted, e.g. 1200.0.
        if (remainingDiscount != 0) {
            amountMessage.setText(context.getResources().getString(R.string.remaingDisc1) + " " + amountFormat.format(Math.abs(remainingDiscount)) + " " + context.getResources().getString(R.string.remaingDisc2) + " " + discountPercent + "%");
        } else if (payableAmount == 0 || orderValue == 0) {
            amountMessage.setVisibility(View.GONE);
        } else {
            amountMessage.setText(context.getResources().getString(R.string.payable1) + " " + payableAmount + context.getResources().getString(R.string.payable2));
        }
        ratingGroup = (RadioGroup) view.findViewById(R.id.radAns1);
        firstEmoji = (RadioButton) view.findViewById(R.id.rdFirstEmoji);
        secondEmoji = (RadioButton) view.findViewById(R.id.rdSecondEmoji);
        thirdEmoji = (RadioButton) view.findViewById(R.id.rdThirdEmoji);
        fourthEmoji = (RadioButton) view.findViewById(R.id.rdFourthEmoji);
        fifthEmoji = (RadioButton) view.findViewById(R.id.rdFifthEmoji);
        smileRating = (SmileRating) view.findViewById(R.id.ratingView);
        // Both listeners are set, but only onSmileySelected records the overall rating.
        smileRating.setOnSmileySelectionListener(this);
        smileRating.setOnRatingSelectedListener(this);
        smileRating.setTypeface(UiUtils.loadDefaultFont(context));
        friendlyGroup = (RadioGroup) view.findViewById(R.id.radAns2);
        friendlyOption1 = (RadioButton) view.findViewById(R.id.rdAns2_1);
        friendlyOption2 = (RadioButton) view.findViewById(R.id.rdAns2_2);
        friendlyOption3 = (RadioButton) view.findViewById(R.id.rdAns2_3);
        friendlyOption4 = (RadioButton) view.findViewById(R.id.rdAns2_4);
        friendlyOption5 = (RadioButton) view.findViewById(R.id.rdAns2_5);
        informationGroup = (RadioGroup) view.findViewById(R.id.radAns3);
        informationOption1 = (RadioButton) view.findViewById(R.id.rdAns3_1);
        informationOption2 = (RadioButton) view.findViewById(R.id.rdAns3_2);
        informationOption3 = (RadioButton) view.findViewById(R.id.rdAns3_3);
        informationOption4 = (RadioButton) view.findViewById(R.id.rdAns3_4);
        informationOption5 = (RadioButton) view.findViewById(R.id.rdAns3_5);
        convenienceGroup = (RadioGroup) view.findViewById(R.id.radAns4);
        convenienceOption1 = (RadioButton) view.findViewById(R.id.rdAns4_1);
        convenienceOption2 = (RadioButton) view.findViewById(R.id.rdAns4_2);
        convenienceOption3 = (RadioButton) view.findViewById(R.id.rdAns4_3);
        convenienceOption4 = (RadioButton) view.findViewById(R.id.rdAns4_4);
        convenienceOption5 = (RadioButton) view.findViewById(R.id.rdAns4_5);
        feedbackEdit = (EditText) view.findViewById(R.id.edtFeedback);

        friendlyOption1.setTypeface(UiUtils.loadDefaultFont(context));
        friendlyOption2.setTypeface(UiUtils.loadDefaultFont(context));
        friendlyOption3.setTypeface(UiUtils.loadDefaultFont(context));
        friendlyOption4.setTypeface(UiUtils.loadDefaultFont(context));
        friendlyOption5.setTypeface(UiUtils.loadDefaultFont(context));
        informationOption1.setTypeface(UiUtils.loadDefaultFont(context));
        informationOption2.setTypeface(UiUtils.loadDefaultFont(context));
        informationOption3.setTypeface(UiUtils.loadDefaultFont(context));
        informationOption4.setTypeface(UiUtils.loadDefaultFont(context));
        informationOption5.setTypeface(UiUtils.loadDefaultFont(context));
        convenienceOption1.setTypeface(UiUtils.loadDefaultFont(context));
        convenienceOption2.setTypeface(UiUtils.loadDefaultFont(context));
        convenienceOption3.setTypeface(UiUtils.loadDefaultFont(context));
        convenienceOption4.setTypeface(UiUtils.loadDefaultFont(context));
        convenienceOption5.setTypeface(UiUtils.loadDefaultFont(context));

        // The three question groups share onCheckedChanged, which tells them apart by group id.
        friendlyGroup.setOnCheckedChangeListener(this);
        informationGroup.setOnCheckedChangeListener(this);
        convenienceGroup.setOnCheckedChangeListener(this);
        skipText.setOnClickListener(this);
        submitText.setOnClickListener(this);
        // Keep the scrolling parent from taking touches while the feedback box is touched
        feedbackEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edtFeedback) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // The action is masked so that pointer-index bits cannot hide ACTION_UP. On
                    // ACTION_UP, interception is handed back to the parent once the finger lifts.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves the event to the EditText itself, so typing, cursor
                // placement and scrolling inside the box still work.
                return false;
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        Dialog dialog = super.onCreateDialog(savedState);
        // The title feature must be requested before any content is set on the dialog, which is
        // why it is done as soon as the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onRatingSelected(int level, boolean reselected) {
    }

    @Override
    public void onSmileySelected(int smiley, boolean reselected) {
        // The smiley value becomes the overall rating. A value of 0 keeps submit disabled.
        overallRating = smiley;
        updateSubmitState();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.radAns2:
                // The rating is the number printed on the chosen button's label, so a button
                // labelled "4" gives 4. The labels must be plain integers for parseInt to succeed.
                RadioButton frButton = group.findViewById(checkedId);
                if (frButton.isChecked())
                    friendlyRating = Integer.parseInt(frButton.getText().toString());
                else
                    friendlyRating = 0;
                break;
            case R.id.radAns3:
                RadioButton infButton = group.findViewById(checkedId);
                if (infButton.isChecked())
                    informationRating = Integer.parseInt(infButton.getText().toString());
                else
                    informationRating = 0;
                break;
            case R.id.radAns4:
                RadioButton cnvButton = group.findViewById(checkedId);
                if (cnvButton.isChecked())
                    convenienceRating = Integer.parseInt(cnvButton.getText().toString());
                else
                    convenienceRating = 0;
                break;
            default:
                // A group that is not one of the three returns here, before updateSubmitState.
                return;
        }
        updateSubmitState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtSubmit:
                if (DialogHelper.isNetworkAvailable(context)) {
                    try {
                        JSONObject jsonOfObject = new JSONObject();
                        // The ratings go in an inner object, which is posted nested under the key
                        // jsonOfObject in the outer body.
                        JSONObject json = new JSONObject();
                        json.put("userId", userId);
                        json.put("overAllSatisfaction", overallRating);
                        json.put("userFriendly", friendlyRating);
                        json.put("informationAvailability", informationRating);
                        json.put("convenience", convenienceRating);
                        // The feedback is sent trimmed and may be an empty string.
                        if (feedbackEdit.getText().toString().trim() != null)
                            json.put("additionalFeedback", feedbackEdit.getText().toString().trim());

                        jsonOfObject.put("jsonOfObject", json);
                        JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveUserRatingUrl, jsonOfObject, true, new ResponseCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject responseObj = new JSONObject(response);
                                    int status = responseObj.getInt("status");
                                    String message = responseObj.getString("message");
                                    // The server message is shown for every status, but only 200
                                    // dismisses the dialog and navigates.
                                    ToastUtils.showToast(context, message);
                                    if (status == 200) {
                                        // The dialog is dismissed before navigation. The context
                                        // is cast to MainActivity, so this dialog must be shown
                                        // from that activity.
                                        dismiss();
                                        Fragment fragment = new CartFragment(SearchType.ConfirmStone);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("confirmed_stone", "true");
                                        fragment.setArguments(bundle);
                                        String backStateName = ConfirmedFragment.class.getName();
                                        ((MainActivity) requireContext()).openFragment(new ConfirmedFragment(), backStateName, true);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(String errMessage) {
                                ToastUtils.showToast(context, errMessage);
                            }
                        });
                    } catch (JSONException e) {
                        // If building the body fails, the error is only logged and nothing is
                        // posted.
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                }
                break;
            case R.id.txtSkip:
                // Skip leaves without sending any ratings but takes the same navigation as a
                // successful submit.
                dismiss();
                Fragment fragment = new CartFragment(SearchType.ConfirmStone);
                Bundle bundle = new Bundle();
                bundle.putString("confirmed_stone", "true");
                fragment.setArguments(bundle);
                String backStateName = ConfirmedFragment.class.getName();
                ((MainActivity) requireContext()).openFragment(new ConfirmedFragment(), backStateName, true);
                break;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        // Taken before super.onCreate. requireActivity throws if the fragment is not attached.
        context = this.requireActivity();
        super.onCreate(savedState);
        Bundle args = getArguments();
        if (args != null) {
            // Each read falls back to the current field. A missing key keeps what the constructor
            // set, or 0 after the empty constructor.
            payableAmount = args.getDouble("payableAmount", payableAmount);
            discountPercent = args.getDouble("discountPercent", discountPercent);
            orderValue = args.getDouble("orderValue", orderValue);
            remainingDiscount = args.getDouble("remainingDiscount", remainingDiscount);
        }

        //Set Locale
        DialogHelper.setAppLocale(requireActivity());

        // style id
        int style = 0;
        // setStyle must be called before onCreateDialog runs, which is why it is called in
        // onCreate. Style 0 is DialogFragment.STYLE_NORMAL, and the theme is a full-screen one
        // without a title bar.
        int theme = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
        setStyle(style, theme);
    }
}
