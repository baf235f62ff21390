/*
 * Builds a settings screen whose rows open other screens, toggle a stored secure-login flag,
 * switch the app language, log out or request account deletion. After the view is inflated,
 * onViewCreated binds the views, makes this fragment the click handler for the rows and reads the
 * user id from the session. onClick then routes each row by its view id. Logout and deletion each
 * go through a confirmation alert and then a JsonApi.putJson call to a URL ending in the user id.
 * A successful deletion request opens the returned link and then runs the same logout path.
 */
package app.search;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import app.config.ApiUrls;
import app.session.PrefsStore;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.UiUtils;
import app.util.ToastUtils;
import app.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing View.OnClickListener here lets one onClick dispatch every settings row by its view
 * id instead of one anonymous listener per row.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    TextView deleteUserText, notificationText, dashboardText, profileText,
            languageText, secureLoginText, logoutText;
    LinearLayout profileLayout, notificationLayout, dashboardLayout, languageLayout,
            logoutLayout, passwordLayout, mainLayout;
    RelativeLayout secureLoginLayout;
    WebView webView;
    /**
     * Every dialog, toast, resource lookup and cast to MainActivity or AppCompatActivity goes
     * through this field. It is only assigned in onViewCreated, so none of those paths works
     * before that has run.
     */
    Context context;
    SessionManager session;
    SwitchCompat secureLoginSwitch;
    /**
     * Read from the session's "uId" entry in onViewCreated and read again before each network
     * call, so each request URL uses the value stored at that moment.
     */
    String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        View rootView = inflater.inflate(
                R.layout.fragment_settings, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // Runs before any resource string below is read, including the action bar title.
        DialogHelper.setAppLocale(getActivity());


        // bindViews must run before setListeners, because setListeners dereferences every field
        // that bindViews assigns.
        bindViews(view);

        //ActionBar title
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.settings));

        // The session is only created here, so performLogout and openDeleteAccountPage depend on
        // onViewCreated having run before any dialog button is pressed.
        session = new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        userId = user.get("uId");

        // setListeners runs only after the stored state is applied, so setChecked here does not
        // fire onCheckedChanged and no toast is shown when the screen opens.
        if (PrefsStore.isFingerTouch(context)) {
            secureLoginSwitch.setChecked(true);
        } else {
            secureLoginSwitch.setChecked(false);
        }
        setListeners();

        // The secure-login row is shown only on API 23 (Build.VERSION_CODES.M) and above. Below
        // that it is set to GONE, so it takes no space in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            secureLoginLayout.setVisibility(View.VISIBLE);
        } else {
            secureLoginLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each cast must match the view type declared in fragment_settings, or a ClassCastException is
     * thrown here. An id missing from the layout gives null and fails later when setListeners uses
     * the field.
     */
    private void bindViews(View view) {
        deleteUserText = (TextView) view.findViewById(R.id.txtdelete_user);
        notificationText = (TextView) view.findViewById(R.id.txtNotification);
        dashboardText = (TextView) view.findViewById(R.id.txtDashboard);
        profileText = (TextView) view.findViewById(R.id.txtProfile);
        languageText = (TextView) view.findViewById(R.id.txtLanguage);
        secureLoginText = (TextView) view.findViewById(R.id.txtSecureLogin);
        logoutText = (TextView) view.findViewById(R.id.txtLogout);
        profileLayout = (LinearLayout) view.findViewById(R.id.profileLayout);
        notificationLayout = (LinearLayout) view.findViewById(R.id.notificationLayout);
        dashboardLayout = (LinearLayout) view.findViewById(R.id.dashboardLayout);
        languageLayout = (LinearLayout) view.findViewById(R.id.languageLayout);
        secureLoginLayout = (RelativeLayout) view.findViewById(R.id.secureLoginLayout);
        secureLoginSwitch = (SwitchCompat) view.findViewById(R.id.switchSecureLogin);
        logoutLayout = (LinearLayout) view.findViewById(R.id.logoutLayout);
        passwordLayout = (LinearLayout) view.findViewById(R.id.passwordLayout);
        mainLayout = (LinearLayout) view.findViewById(R.id.main);
        webView = (WebView) view.findViewById(R.id.webview);
    }

    /**
     * Six layouts and the delete text are routed to onClick. The switch gets its own listener that
     * persists each change through PrefsStore at once and confirms it with a toast.
     */
    private void setListeners() {
        profileLayout.setOnClickListener(this);
        dashboardLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        deleteUserText.setOnClickListener(this);

        secureLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsStore.setFingerTouch(context, true);
                    ToastUtils.showToast(context, context.getResources().getString(R.string.finger_enable));
                } else {
                    PrefsStore.setFingerTouch(context, false);
                    ToastUtils.showToast(context, context.getResources().getString(R.string.finger_disable));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each navigation case opens a new fragment instance through MainActivity.openFragment,
        // using the fragment's class name as the tag string.
        switch (v.getId()) {
            case R.id.passwordLayout:
                ((MainActivity) context).openFragment(new ChangePasswordFragment(),
                        ChangePasswordFragment.class.getName(), true);
                break;
            case R.id.profileLayout:
                ((MainActivity) context).openFragment(new ProfileFragment(),
                        ProfileFragment.class.getName(), true);
                break;
            case R.id.dashboardLayout:
                ((MainActivity) context).openFragment(new DashboardFragment2(),
                        DashboardFragment2.class.getName(), true);
                break;
            case R.id.notificationLayout:
                ((MainActivity) context).openFragment(new NotificationSettingsFragment(),
                        NotificationSettingsFragment.class.getName(), true);
                break;
            case R.id.languageLayout:
                showLanguageDialog();
                break;
            case R.id.logoutLayout:
                // Logout passes false, so after a successful request performLogout calls
                // session.logoutWithServer and keeps the activity open. Deletion passes true, so
                // performLogout clears preferences and finishes the activity instead.
                showLogoutConfirm(false);
                break;
            case R.id.txtdelete_user:
                showDeleteAccountConfirm(true);
                break;
        }
    }

    /**
     * Shows an untitled, non-cancelable dialog, so pressing back does not close it; the close icon
     * or a language choice is the only way out. Each choice stores its code through PrefsStore,
     * applies it through UiUtils.setLocale and then dismisses the dialog.
     */
    private void showLanguageDialog() {
        //Creating the instance of Dialog
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_language_alert);
        ImageView close = (ImageView) dialog.findViewById(R.id.imgClose);
        final TextView english = (TextView) dialog.findViewById(R.id.txtEnglish);
        final TextView chinese = (TextView) dialog.findViewById(R.id.txtChinese);

        // Only the exact stored value "en_US" highlights English; any other stored value
        // highlights Chinese. getLanguage must not return null here, since equals is called on its
        // result.
        if (PrefsStore.getLanguage(context).equals("en_US")) {
            chinese.setTextColor(context.getResources().getColor(R.color.text_black));
            english.setTextColor(context.getResources().getColor(R.color.white));
            english.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            chinese.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            english.setTextColor(context.getResources().getColor(R.color.text_black));
            chinese.setTextColor(context.getResources().getColor(R.color.white));
            chinese.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            english.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        chinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight is swapped first so the choice is visible. Then "zh" is both
                // stored and applied before the dialog closes.
                english.setTextColor(context.getResources().getColor(R.color.gray));
                chinese.setTextColor(context.getResources().getColor(R.color.white));
                chinese.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                english.setBackgroundColor(context.getResources().getColor(R.color.white));

                Locale locale = new Locale("zh");
                PrefsStore.setLanguage(context, "zh");
                UiUtils.setLocale(context, locale);
                dialog.dismiss();
            }
        });

        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chinese.setTextColor(context.getResources().getColor(R.color.gray));
                english.setTextColor(context.getResources().getColor(R.color.white));
                english.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                chinese.setBackgroundColor(context.getResources().getColor(R.color.white));

                // Stores "en_US", the same string the highlight check at the top of this method
                // compares against, so reopening the dialog highlights English.
                Locale locale = new Locale("en", "US");
                PrefsStore.setLanguage(context, "en_US");
                UiUtils.setLocale(context, locale);
                dialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Stretch the dialog to the full screen width
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Only the yes listener leads anywhere: it calls openDeleteAccountPage with the flag it was
     * given. The no listener just cancels the dialog.
     */
    private void showDeleteAccountConfirm(final boolean isFinish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.alert)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.deleteaccountConfirmation)));
        builder.setCancelable(false);

        // onClick always passes true here, so a completed deletion ends in finishing the hosting
        // activity.
        builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openDeleteAccountPage(isFinish);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.noMsg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Rereads the user id, appends it to the delete-account URL and sends an empty JSON object.
     * Only a response whose status is 200 and whose data holds a link gets that link opened with
     * ACTION_VIEW. Any other status, a missing field, an unparsable body or onFailure shows the
     * same toast and leaves the session as it was.
     */
    private void openDeleteAccountPage(final boolean isFinish) {
        HashMap<String, String> user = session.getUserDetails();
        userId = user.get("uId");

        // The id is appended with no separator. For example, with uId "42" the URL is
        // deleteAccountRequestLinkUrl immediately followed by 42; a missing entry appends "null".
        String urlLink = ApiUrls.accountDeleteRequestLinkUrl + userId;

        JSONObject params = new JSONObject();

        JsonApi.putJson(getActivity(), urlLink, params, true, new ResponseCallback() {
            @Override
            public void onFailure(String response) {
                DialogHelper.showToast(getActivity(), "Application can not handle this request. Please install a web browser.");
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 200) {
                        try {
                            String weburl = jsonObject.getString("data");
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(weburl));
                            startActivity(sendIntent);
                            // performLogout is only reached when startActivity did not throw, so
                            // if no activity can handle the link the user stays logged in.
                            performLogout(isFinish);
                        } catch (ActivityNotFoundException activityException) {
                            DialogHelper.showToast(getActivity(), "Application can not handle this request. Please install a web browser.");
                            activityException.printStackTrace();
                        }
                    } else {
                        DialogHelper.showToast(getActivity(), "Application can not handle this request. Please install a web browser.");
                    }
                } catch (Exception e) {
                    // Catches JSONException from parsing, and anything else thrown in the try
                    // block outside the inner ActivityNotFoundException handler.
                    DialogHelper.showToast(getActivity(), "Application can not handle this request. Please install a web browser.");
                }
            }
        });
    }

    /**
     * Same alert shape as the delete confirmation. Its yes listener calls performLogout with
     * isFinish, which onClick always passes as false.
     */
    private void showLogoutConfirm(final boolean isFinish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.alert)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.logoutConfirmation)));
        builder.setCancelable(false);

        builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                performLogout(isFinish);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.noMsg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Sends the logout request for the current user id with an empty JSON body. onFailure clears
     * preferences, calls session.logoutWithServer and finishes the hosting activity. onSuccess
     * first reads status, then lets isFinish choose the next step.
     */
    private void performLogout(final boolean isFinish) {
        HashMap<String, String> user = session.getUserDetails();
        userId = user.get("uId");

        String urlLink = ApiUrls.logoutUrl + userId;

        JSONObject params = new JSONObject();

        JsonApi.putJson(getActivity(), urlLink, params, true, new ResponseCallback() {
            @Override
            public void onFailure(String response) {
                PrefsStore.clearPreferences(context);
                // context is cast to AppCompatActivity for finish, so the host activity must be
                // one.
                session.logoutWithServer(userId, false);
                ((AppCompatActivity) context).finish();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The value is not compared, but getInt throws JSONException when status is
                    // missing or not numeric. That skips the preference clearing below.
                    jsonObject.getInt("status");

                    // isFinish is true only on the deletion path, which clears preferences and
                    // finishes the activity without logoutWithServer. From the logout row it is
                    // false, so preferences are cleared and logoutWithServer is called while the
                    // activity stays open.
                    if (isFinish) {
                        PrefsStore.clearPreferences(context);
                        ((AppCompatActivity) context).finish();
                    } else {
                        PrefsStore.clearPreferences(context);
                        session.logoutWithServer(userId, false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lifecycle methods
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Relabels six text views from the current resources so a language change shows without
        // rebuilding the view; deleteUserText is not relabelled. It assumes bindViews and
        // onViewCreated have run, since context and the fields are dereferenced directly.
        super.onConfigurationChanged(newConfig);

        notificationText.setText(context.getResources().getString(R.string.notification));
        dashboardText.setText(context.getResources().getString(R.string.dashboard));
        profileText.setText(context.getResources().getString(R.string.profile));
        languageText.setText(context.getResources().getString(R.string.selectLanguage));
        secureLoginText.setText(context.getResources().getString(R.string.touchId));
        logoutText.setText(context.getResources().getString(R.string.logout));
    }
}
