/*
 * Hosts the app's single content frame and its navigation drawer. Before inflating the layout it
 * applies the stored language, then wires the toolbar, drawer header and language labels, and
 * picks the first screen: registration for guests without details, a web view for a deep link,
 * otherwise the dashboard. Drawer items, the notification action and the profile initial all go
 * through openFragment. openFragment replaces the frame, pushes a back-stack entry and switches
 * the toolbar between hamburger and back arrow via setBackArrowMode. A back press goes first to an
 * open drawer, then to a registered static BackPressHandler, then to the back stack. Network calls
 * fill the version label, the revised-price bid flag used by the e-bid item, and the sales
 * representative dialog.
 */
package com.nordalin.shivamjewels.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.listener.DrawerHost;
import app.listener.NavigationHost;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.model.BidType2;
import app.model.SearchType;
import app.search.BankDetailsFragment;
import app.search.BidCartFragment;
import app.search.BidFragment;
import app.search.BidFragment2;
import app.search.BidListFragment;
import app.search.CartFragment;
import app.search.ChangePasswordFragment;
import app.search.ContactUsFragment;
import app.search.DashboardFragment;
import app.search.DiamondFilterFragment;
import app.search.NotificationFragment;
import app.search.OfferDiscountFragment;
import app.search.PersonalDetailsFragment;
import app.search.ProfileFragment;
import app.search.RecentSearchFragment;
import app.search.SavedSearchFragment;
import app.search.ShippingFragment;
import app.search.AlvoRioFragment;
import app.search.StoneDetailsFragment;
import app.search.SearchResultsFragment;
import app.search.StoneDetailFragment;
import app.search.StoneDetailFragment3;
import app.search.UserRegistrationFragment;
import app.search.WebViewFragment;
import app.search.WishListFragment;
import app.session.PrefsStore;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.graphics.drawable.Drawable;
import com.google.android.material.navigation.NavigationView;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.ViewFile.CustomTypefaceSpan;
import com.nordalin.shivamjewels.ViewFile.RibbonView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer item listener, the NavigationHost and DrawerHost callbacks reached by
 * screens through this activity, and click handling for the two language labels.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, NavigationHost,
        DrawerHost, View.OnClickListener {

    /**
     * Static, so it can be set without a reference to this activity instance. While non-null it
     * takes every back press that is not closing the drawer, and the back stack is then left
     * alone. onDestroy resets it to null.
     */
    public static BackPressHandler backPressHandler;
    SessionManager userSession;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Assigned in onCreateOptionsMenu. Every hide method dereferences it, so calling one before
     * the options menu exists throws a NullPointerException.
     */
    public Menu optionsMenu;
    private ImageView profileImage;
    /**
     * Read from the session each time the drawer opens. Null selects the initial-letter badge
     * instead of the photo.
     */
    private String profileImageUrl;

    TextView navNameView;
    NavigationView navigationView;

    private TextView englishView;
    private TextView chineseView;
    private TextView versionTitleView;
    private TextView versionView;
    DrawerLayout drawerLayout;
    /**
     * userId, firstName and lastName are reloaded from the session when the drawer opens. userId
     * is also read in setupUi and logout before the URLs that use it are built.
     */
    String userId;
    String firstName;
    String lastName;
    private TextView profileInitial;

    Context context;
    /**
     * Records whether the back-arrow click listener is installed. Repeated setBackArrowMode(true)
     * calls then neither reinstall it nor lock the drawer again.
     */
    private boolean isBackArrowShown = false;
    /**
     * Filled by fetchBidStatus and read by the e-bid drawer item. It stays false until that
     * asynchronous response arrives with the flag present.
     */
    boolean isRevisedPriceBid = false;

    /**
     * Holds String.valueOf of the launch intent's data URI. A launch without data therefore stores
     * the four-letter text "null", not a null reference.
     */
    private String deepLinkData;
    public ActionBar actionBar;
    /**
     * Fallback kept when the package lookup in onCreate fails.
     */
    String appVersionName = "1.0";

    boolean isReady = false;
    Fragment currentFragment = null;
    String lastQuery = "";
    /**
     * Set true on every create and set back to false only when a deep link opens the web view.
     */
    Boolean isLaunching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Captured before the UI is built, because setupUi chooses the first screen from it.
        deepLinkData = String.valueOf(getIntent().getData());

        isLaunching = true;

        // An empty stored language is treated as a first run: en_US is stored and read back. Any
        // other stored value, zh included, falls to the Chinese branch, so the locale is always
        // either en-US or plain zh.
        String currentLanguage = PrefsStore.getLanguage(context);
        if (currentLanguage.equals("")) {
            PrefsStore.setLanguage(context, "en_US");
            currentLanguage = PrefsStore.getLanguage(context);
        }
        Locale locale;
        if (currentLanguage.equals("en_US")) {
            locale = new Locale("en", "US");
        } else {
            locale = new Locale("zh");
        }
        // The configuration is updated before setContentView, so the layout inflates with strings
        // for the chosen locale. Done after inflation, the views would keep the previous language
        // until the activity is recreated.
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);

        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_main);

        // Built on the application context, so the session helper does not hold this activity.
        userSession = new SessionManager(getApplicationContext());

        DialogHelper.setAppLocale(MainActivity.this);

        try {
            appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DialogHelper.isNetworkAvailable(context);
        // setupUi binds the views and starts the version request that writes into versionView. The
        // bid status request only stores a flag, so it can follow.
        setupUi();
        fetchBidStatus();
    }

    /**
     * Wraps the item's current title in one span that covers its whole length, so the bundled font
     * applies to every character. INCLUSIVE_INCLUSIVE lets the span also cover text inserted at
     * either end. The typeface is created from assets on each call, that is once per menu item and
     * once per submenu item.
     */
    private void applyMenuFont(MenuItem item) {
        Typeface fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Muli-VariableFont_wght.ttf");
        SpannableString spannableString = new SpannableString(item.getTitle());
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(context, "", fontTypeface);
        spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(spannableString);
    }

    /**
     * Binds the toolbar, drawer and header views, installs the drawer toggle, starts the version
     * request and commits the first screen. That first screen is committed without addToBackStack,
     * so the back stack starts empty and a back press on it finishes the activity.
     */
    private void setupUi() {
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        centerToolbarTitle(toolbar);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only one level of nesting is walked. Submenu children are styled before their parent
        // item, and an item without a submenu is styled once.
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyMenuFont(subMenuItem);
                }
            }
            applyMenuFont(menuItem);
        }
        navigationView.getMenu();
        englishView = findViewById(R.id.txtEnglish);
        chineseView = findViewById(R.id.txtChinese);
        versionTitleView = findViewById(R.id.txtVersionTitle);
        versionView = findViewById(R.id.txtVersion);

        englishView.setOnClickListener(this);
        chineseView.setOnClickListener(this);

        // The active language label is white and the other gray. onCreate already replaced an
        // empty value, so on this path the outer check always passes.
        if (!PrefsStore.getLanguage(context).equals("")) {
            if (PrefsStore.getLanguage(context).equals("en_US")) {
                chineseView.setTextColor(context.getResources().getColor(R.color.gray));
                englishView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                chineseView.setTextColor(context.getResources().getColor(R.color.white));
                englishView.setTextColor(context.getResources().getColor(R.color.gray));
            }
        }

        // Header index 0 holds the profile photo, the initial badge, the name and the guest ribbon
        // looked up below.
        View navHeaderView = navigationView.getHeaderView(0);

        drawerLayout = findViewById(R.id.drawer_layout);
        profileImage = navHeaderView.findViewById(R.id.imgProfile);

        RibbonView view = navHeaderView.findViewById(R.id.rbnGuest);
        view.setTypeface(UiUtils.loadDefaultFont(context));

        navNameView = navHeaderView.findViewById(R.id.txtNavname);
        profileInitial = navHeaderView.findViewById(R.id.txtUserProfile);

        // The initial badge opens the profile with the back arrow shown, the same as choosing
        // Profile from the drawer but without its already-shown and network checks.
        profileInitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).openFragment(new ProfileFragment(), ProfileFragment.class.getName(), true);
            }
        });

        // Ribbon visibility follows the same stored flag that decides, further down, whether the
        // registration screen opens first.
        if (PrefsStore.isShowEvent(context)) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        // The toggle animates the hamburger icon and provides the drawer callbacks. The header is
        // rebuilt on every open rather than once, so it reflects session changes made since
        // launch.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Hides any soft keyboard left open by a form in the content frame, using the root
                // view's window token.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);

                // Refresh the drawer header with the stored user details
                HashMap<String, String> user = userSession.getUserDetails();

                userId = user.get("uId");
                firstName = user.get("firstname");
                lastName = user.get("lastname");
                profileImageUrl = user.get(SessionManager.imageKey);

                // The name text is replaced only when both parts exist; otherwise the previous
                // text stays.
                if (firstName != null && lastName != null) {
                    navNameView.setText(firstName + " " + lastName);
                }

                // A stored image URL shows the photo through Glide, with all disk caching and a
                // white placeholder on error. Without a URL the badge shows the first name's first
                // character uppercased, so a name starting with lowercase k shows K.
                if (profileImageUrl != null) {
                    profileInitial.setVisibility(View.GONE);
                    profileImage.setVisibility(View.VISIBLE);
                    RequestBuilder<Drawable> requestManager = Glide.with(context).load(profileImageUrl)
                            .error(R.color.white)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    requestManager.into(profileImage);
                } else {
                    profileImage.setVisibility(View.GONE);
                    profileInitial.setVisibility(View.VISIBLE);
                    if (firstName != null) {
                        profileInitial.setText(String.valueOf(firstName.charAt(0)).toUpperCase());
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }
        };

        // After the listener is registered, syncState makes the icon match the drawer's current
        // open or closed state.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Read here because fetchAppVersion, called next, builds its URL from userId.
        userId = userSession.getUserDetails().get("uId");
        fetchAppVersion();

        // Guests who have not filled in their details start on the registration screen
        if (PrefsStore.isShowEvent(context) && !PrefsStore.isShowDataFilled(context)) {
            // Like the other first screens, this one is committed without a back-stack entry and
            // so becomes the base of the stack.
            UserRegistrationFragment profileFragment = new UserRegistrationFragment();
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, profileFragment, UserRegistrationFragment.class.getName()).commit();
        } else if (deepLinkData != null) {
            if (deepLinkData.matches("null")) {
                DashboardFragment dashboardFragment = new DashboardFragment();
                FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, dashboardFragment, DashboardFragment.class.getName()).commit();
            } else {
                // The web view receives the full URI text of the deep link.
                isLaunching = false;
                WebViewFragment webViewFragment = new WebViewFragment(deepLinkData);
                FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, webViewFragment, WebViewFragment.class.getName()).commit();
            }
        } else {
            DashboardFragment dashboardFragment = new DashboardFragment();
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, dashboardFragment, DashboardFragment.class.getName()).commit();
        }
    }

    /**
     * Searches the toolbar for views whose text equals the current title, then centers the first
     * match and stretches it to the toolbar's width. If no view matches, for example when the
     * title is empty, nothing changes. The cast assumes the title view's layout params are
     * Toolbar.LayoutParams.
     */
    static void centerToolbarTitle(final Toolbar toolbar) {
        final CharSequence title = toolbar.getTitle();
        final ArrayList<View> outViews = new ArrayList<>(1);
        toolbar.findViewsWithText(outViews, title, View.FIND_VIEWS_WITH_TEXT);
        if (!outViews.isEmpty()) {
            TextView titleTextView = (TextView) outViews.get(0);
            titleTextView.setGravity(Gravity.CENTER);
            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) titleTextView.getLayoutParams();
            layoutParams.width = Toolbar.LayoutParams.MATCH_PARENT;
            toolbar.requestLayout();
        }
    }

    /**
     * Non-cancelable confirmation, so only Yes (which runs logout) or No closes it. Both button
     * typefaces are set after show(), because an AlertDialog returns its buttons from getButton
     * only once it has been shown.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(UiUtils.createFontSpan(this, this.context.getResources().getString(R.string.alert)));
        alertDialogBuilder.setMessage(UiUtils.createFontSpan(this, this.context.getResources().getString(R.string.logoutConfirmation)));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(this.context.getResources().getString(R.string.yes), 
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        alertDialogBuilder.setNegativeButton(this.context.getResources().getString(R.string.noMsg), 
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadFont(this));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadFont(this));
    }

    /**
     * Reloads every drawer title and the version caption from the current resources, so a locale
     * change that does not recreate the activity shows the new language. Each id must exist in the
     * menu, because findItem returning null would make setTitle throw.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            menu.findItem(R.id.nav_home).setTitle(this.context.getResources().getString(R.string.home));
            menu.findItem(R.id.nav_search).setTitle(this.context.getResources().getString(R.string.search));
            menu.findItem(R.id.nav_cart).setTitle(this.context.getResources().getString(R.string.cartMenu));
            menu.findItem(R.id.nav_offer_discount).setTitle(this.context.getResources().getString(R.string.offeredDiscMenu));
            menu.findItem(R.id.nav_short_hold).setTitle(this.context.getResources().getString(R.string.alvoRioMenu));
            menu.findItem(R.id.nav_user_view_request).setTitle(this.context.getResources().getString(R.string.viewReuest));
            menu.findItem(R.id.nav_wishlist).setTitle(this.context.getResources().getString(R.string.wishListMenu));
            menu.findItem(R.id.nav_revised_price).setTitle(this.context.getResources().getString(R.string.revisedPrice));
            menu.findItem(R.id.nav_recent_search).setTitle(this.context.getResources().getString(R.string.recentSearch));
            menu.findItem(R.id.nav_save_search).setTitle(this.context.getResources().getString(R.string.mySaveSearch));
            menu.findItem(R.id.nav_profile).setTitle(this.context.getResources().getString(R.string.profile));
            menu.findItem(R.id.nav_Demand).setTitle(this.context.getResources().getString(R.string.yourDemand));
            menu.findItem(R.id.nav_change_pass).setTitle(this.context.getResources().getString(R.string.changePassword));
            menu.findItem(R.id.nav_contactus).setTitle(this.context.getResources().getString(R.string.FeedbackSuggestion));
            menu.findItem(R.id.nav_help).setTitle(this.context.getResources().getString(R.string.help));
            menu.findItem(R.id.nav_sales_person).setTitle(this.context.getResources().getString(R.string.salesRepresentative));
            menu.findItem(R.id.nav_logout).setTitle(this.context.getResources().getString(R.string.logout));
            menu.findItem(R.id.switch_item).setTitle(this.context.getResources().getString(R.string.touchId));
        }
        if (versionTitleView != null) {
            versionTitleView.setText(getString(R.string.appVersion));
        }
    }

    /**
     * GETs the app dashboard URL with the URL-encoded user id appended. On status 200 it shows
     * data.androidVersion in the drawer footer. A missing or null field leaves the previous text,
     * and failures or malformed JSON only print a stack trace.
     */
    private void fetchAppVersion() {
        String appDashboard = ApiUrls.getAppDashboardUrl + Uri.encode(userId);
        JSONObject jsonObject = new JSONObject();
        JsonApi.getJson(this, appDashboard, jsonObject, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt and getString throw JSONException when status or message is absent,
                    // which skips the update and lands in the catch.
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("androidVersion") && !data.isNull("androidVersion")) {
                            String androidVersion = data.getString("androidVersion");
                            versionView.setText(androidVersion);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * GETs the e-bid countdown and stores data.isRevisedPriceBid, which later chooses between
     * BidListFragment and BidFragment2 for the e-bid drawer item. A response without the flag
     * keeps the previous value rather than resetting it.
     */
    private void fetchBidStatus() {
        JSONObject jsonObject = new JSONObject();
        JsonApi.getJson(this, ApiUrls.getEBidCountDownUrl, jsonObject, false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");

                            String currentTime = "";
                            if (data.has("currentTime") && !data.isNull("currentTime")) {
                                currentTime = data.getString("currentTime");
                            }

                            String endTime = "";
                            if (data.has("endTime") && !data.isNull("endTime")) {
                                endTime = data.getString("endTime");
                            }

                            if (data.has("isRevisedPriceBid") && !data.isNull("isRevisedPriceBid")) {
                                isRevisedPriceBid = data.getBoolean("isRevisedPriceBid");
                            }

                            boolean bidStatus = isRevisedPriceBid;

                            // Parsing is attempted only when both timestamps are non-empty. A null
                            // or absent field leaves its string empty and skips this block.
                            if (!currentTime.isEmpty() && !endTime.isEmpty()) {
                                // Both values must include milliseconds in this exact pattern. A
                                // timestamp without them throws ParseException, which is caught
                                // below after isRevisedPriceBid has already been stored.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                Date currentDateTime = simpleDateFormat.parse(currentTime);
                                Date targetDateTime = simpleDateFormat.parse(endTime);

                                UiUtils.getDateDifference(currentDateTime, targetDateTime);
                            }
                        }
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Each case chooses a fragment, its back-stack tag, redirect (whether to show the back arrow)
     * and open (whether to open at all). After the switch a fragment opens only if one was created
     * and open is true, and the drawer closes in every case. open turns false when the same screen
     * type already fills the frame, so reselecting it does not stack a duplicate. Returning true
     * marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment = null;
        String tag = "";
        boolean open = true;
        Boolean redirect = false;
        // A local lookup of what fills the content frame now. It shadows the field of the same
        // name.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        switch (item.getItemId()) {
            case R.id.nav_change_pass:
                tag = ChangePasswordFragment.class.getName();
                fragment = new ChangePasswordFragment();
                open = !(currentFragment instanceof ChangePasswordFragment);
                redirect = true;
                break;
            case R.id.nav_home:
                fragment = new DashboardFragment();
                tag = DashboardFragment.class.getName();
                open = !(currentFragment instanceof DashboardFragment);
                break;
            case R.id.nav_search:
                // Offline the fragment stays null, so nothing opens whatever open holds and the
                // user sees only the toast.
                if (DialogHelper.isNetworkAvailable(getBaseContext())) {
                    fragment = new DiamondFilterFragment();
                    tag = DiamondFilterFragment.class.getName();
                    open = !(currentFragment instanceof DiamondFilterFragment);
                    redirect = true;
                } else {
                    open = !(currentFragment instanceof DiamondFilterFragment);
                    Toast.makeText(this, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.nav_cart:
                if (DialogHelper.isNetworkAvailable(getBaseContext())) {
                    fragment = new CartFragment(SearchType.CartStone);
                    redirect = true;
                    tag = CartFragment.class.getName();
                } else {
                    Toast.makeText(this, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.nav_offer_discount:
                if (DialogHelper.isNetworkAvailable(getBaseContext())) {
                    fragment = new OfferDiscountFragment(SearchType.OfferDiscStone);
                    redirect = true;
                    tag = OfferDiscountFragment.class.getName();
                } else {
                    Toast.makeText(this, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.nav_revised_price:
                if (DialogHelper.isNetworkAvailable(getBaseContext())) {
                    // The stored filter and sort names are cleared before the revised-price bid
                    // screen opens, so it starts unfiltered.
                    PrefsStore.setFilterName(context, "");
                    PrefsStore.setSortName(context, "");
                    fragment = new BidFragment(BidType2.revisedPrice);
                    redirect = true;
                    tag = BidFragment.class.getName();
                } else {
                    Toast.makeText(this, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            // isRevisedPriceBid comes from fetchBidStatus. Until that response sets it, the value
            // is false and the bid list screen opens.
            case R.id.nav_ebid:
                if (!isRevisedPriceBid) {
                    PrefsStore.setFilterName(context, "");
                    fragment = new BidListFragment(BidType2.eBid);
                    redirect = true;
                    tag = BidListFragment.class.getName();
                } else {
                    PrefsStore.setFilterName(context, "");
                    fragment = new BidFragment2(BidType2.eBid);
                    redirect = true;
                    tag = BidFragment2.class.getName();
                }
                setTitleColor(getApplicationContext().getResources().getColor(R.color.green));
                break;
            case R.id.nav_short_hold:
                fragment = new AlvoRioFragment();
                redirect = true;
                tag = AlvoRioFragment.class.getName();
                open = !(currentFragment instanceof AlvoRioFragment);
                break;
            // Opens without a network check or an already-shown check, so choosing it again pushes
            // another instance.
            case R.id.nav_user_view_request:
                fragment = new BidCartFragment();
                redirect = true;
                tag = BidCartFragment.class.getName();
                break;
            case R.id.nav_wishlist:
                if (DialogHelper.isNetworkAvailable(getBaseContext())) {
                    fragment = new WishListFragment(SearchType.WishListStone, false, "wishListBack");
                    redirect = true;
                    tag = CartFragment.class.getName();
                } else {
                    Toast.makeText(this, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.nav_recent_search:
                if (DialogHelper.isNetworkAvailable(getBaseContext())) {
                    fragment = new RecentSearchFragment();
                    redirect = true;
                    tag = RecentSearchFragment.class.getName();
                    open = !(currentFragment instanceof RecentSearchFragment);
                } else {
                    Toast.makeText(this, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.nav_save_search:
                if (DialogHelper.isNetworkAvailable(getBaseContext())) {
                    fragment = new SavedSearchFragment();
                    redirect = true;
                    tag = SavedSearchFragment.class.getName();
                    open = !(currentFragment instanceof SavedSearchFragment);
                } else {
                    open = !(currentFragment instanceof SavedSearchFragment);
                    Toast.makeText(this, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.nav_profile:
                if (DialogHelper.isNetworkAvailable(getBaseContext())) {
                    fragment = new ProfileFragment();
                    tag = ProfileFragment.class.getName();
                    redirect = true;
                    open = !(currentFragment instanceof ProfileFragment);
                } else {
                    Toast.makeText(this, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                    open = !(currentFragment instanceof ProfileFragment);
                }
                break;
            case R.id.nav_Demand:
                fragment = new BidListFragment(BidType2.DemandList);
                tag = BidListFragment.class.getName();
                redirect = true;
                break;
            case R.id.nav_contactus:
                fragment = new ContactUsFragment();
                tag = ContactUsFragment.class.getName();
                redirect = true;
                open = !(currentFragment instanceof ContactUsFragment);
                break;
            // Only shows the confirmation. No fragment is set, so nothing opens and the drawer
            // still closes.
            case R.id.nav_logout:
                showLogoutDialog();
                break;
            case R.id.nav_help:
                // Re-enable all tutorials, then replay the one for the screen currently shown
                PrefsStore.setDashboardTutorial(context, true);
                PrefsStore.setSearchTutorial(context, true);
                PrefsStore.setSearchResultTutorial(context, true);
                PrefsStore.setStoneDetailTutorial(context, true);
                PrefsStore.setCartTutorial(context, true);
                // All five tutorial flags are first set true. Then the flag for the visible screen
                // is set back to false just before that screen's tour is started directly.
                Fragment currentFrag = findVisibleFragment();
                if (currentFrag != null) {
                    // The dashboard is matched by its toString prefix, not instanceof.
                    // Fragment.toString starts with the simple class name, so only a class whose
                    // name starts with this text matches.
                    if (currentFrag.toString().startsWith("DashboardFragment")) {
                        PrefsStore.setDashboardTutorial(context, false);
                        DashboardFragment.showDashboardTour(false);
                    }
                    // On the filter screen, CartFragment.activeMode equal to SearchStone plays the
                    // selection tour; a null or other mode plays the filter tour.
                    // SearchType.valueOf throws IllegalArgumentException if no constant has the
                    // given name.
                    if (currentFrag instanceof DiamondFilterFragment) {
                       if (CartFragment.activeMode != null && CartFragment.activeMode.equals(SearchType.valueOf("SearchStone"))) {
                            if (CartFragment.activeMode.equals(SearchType.valueOf("SearchStone"))) {
                                PrefsStore.setSearchResultTutorial(context, false);
                                CartFragment.showSelectionTour();
                            }
                        } else {
                            PrefsStore.setSearchTutorial(context, false); 
                            DiamondFilterFragment.showTutorial();
                        }
                    } else if (currentFrag instanceof SearchResultsFragment) {
                        PrefsStore.setSearchResultTutorial(context, false);
                        CartFragment.showSelectionTour();
                    } else if (currentFrag instanceof StoneDetailFragment || currentFrag instanceof StoneDetailFragment3) {
                        PrefsStore.setStoneDetailTutorial(context, false);
                        StoneDetailsFragment.showTutorial(currentFrag);
                    } else if (currentFrag instanceof CartFragment) {
                        // The cart tour plays only in CartStone mode. In other modes no tour
                        // starts and the cart flag stays true.
                        if (CartFragment.activeMode != null && CartFragment.activeMode.equals(SearchType.valueOf("CartStone"))) {
                            PrefsStore.setCartTutorial(context, false);
                            CartFragment.showActionTour();
                        }
                    }
                }
                break;
            case R.id.nav_sales_person:
                // The dialog needs the network because its content comes from a request. Offline
                // only a toast appears.
                if (DialogHelper.isNetworkAvailable(context)) {
                    showSalesPersonDialog();
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                }
                break;
            // Unlisted items leave fragment null, so only the drawer closes.
            default:
                open = true;
                break;
        }

        if (fragment != null && open) {
            openFragment(fragment, tag, redirect);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Returns the first fragment, in the manager's list order, that is added, not hidden and has
     * its view attached and visible. Returns null if none qualifies, for example while a replace
     * is still pending. Child fragments are not searched.
     */
    public Fragment findVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
               return fragment;
            }
        }
        return null;
    }

    /**
     * Fragments call these to hide one toolbar action each. onCreateOptionsMenu calls all seven,
     * so every screen starts with these actions hidden.
     */
    public void hideCartAction() {
        optionsMenu.findItem(R.id.action_cart).setVisible(false);
    }

    public void hideDeleteAction() {
        optionsMenu.findItem(R.id.action_delete).setVisible(false);
    }

    public void hideDoneAction() {
        optionsMenu.findItem(R.id.action_done).setVisible(false);
    }

    public void hideDownloadAction() {
        optionsMenu.findItem(R.id.action_download).setVisible(false);
    }

    public void hideEditAction() {
        optionsMenu.findItem(R.id.action_edit).setVisible(false);
    }

    public void hideEditSearchAction() {
        optionsMenu.findItem(R.id.action_edit_search).setVisible(false);
    }

    public void hideShareAction() {
        optionsMenu.findItem(R.id.action_share).setVisible(false);
    }

    /**
     * Only request code 1 is forwarded. It goes to every fragment the support manager holds,
     * visible or not, so each must ignore results it did not request. Other codes stop at the
     * activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) { 
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, intent);  
            }
        }
    }

    /**
     * The order matters. An open drawer closes first; then a registered handler gets the press;
     * only then is the back stack popped. Popping the last entry restores the hamburger, because
     * the base screen has no back-stack entry. With an empty stack the activity finishes.
     */
    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = drawerLayout;
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (backPressHandler != null) {
            backPressHandler.handleBack();
        } else {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackCount >= 1) {
                getSupportFragmentManager().popBackStack();
                if (backStackCount == 1) {
                    setBackArrowMode(false);
                }

                // popBackStack is asynchronous, so this list still reflects the state before the
                // pop. Any personal, bank or shipping details fragment still held by the manager
                // is removed in its own transaction.
                if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
                    for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                        Fragment currentFragment = getSupportFragmentManager().getFragments().get(i);
                        if (currentFragment != null && (currentFragment instanceof PersonalDetailsFragment ||
                                currentFragment instanceof BankDetailsFragment ||
                                currentFragment instanceof ShippingFragment)) {
                            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
                        }
                    }
                }
            } else {
                finish();
                super.onBackPressed();
            }
        }
    }

    /**
     * Handles only the two language labels: it recolors them, stores the code and applies the
     * locale through UiUtils.setLocale. The stored codes, zh and en_US, are the values onCreate
     * maps to a Locale on the next start.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.txtChinese) {
            chineseView.setTextColor(context.getResources().getColor(R.color.white));
            englishView.setTextColor(context.getResources().getColor(R.color.gray));
            PrefsStore.setLanguage(context, "zh");
            UiUtils.setLocale(context, new Locale("zh"));
        } else if (id == R.id.txtEnglish) {
            chineseView.setTextColor(context.getResources().getColor(R.color.gray));
            englishView.setTextColor(context.getResources().getColor(R.color.white));
            PrefsStore.setLanguage(context, "en_US");
            UiUtils.setLocale(context, new Locale("en", "US"));
        }
    }

    /**
     * Locks the drawer closed so swiping cannot open it while the back arrow is shown, turns off
     * the hamburger indicator and redraws the toggle.
     */
    private void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerToggle.onDrawerStateChanged(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.syncState();
    }

    /**
     * Reverses lockDrawer: swiping opens the drawer again and the hamburger indicator returns.
     */
    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.onDrawerStateChanged(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();
    }

    /**
     * PUTs to the logout URL with the session's user id appended. Success and failure run the same
     * cleanup: clear preferences, end the session and finish this activity. Logout therefore
     * completes locally even when the server cannot be reached.
     */
    private void logout() {
        HashMap<String, String> userDetails = userSession.getUserDetails();
        userId = userDetails.get("uId");
        String logoutUrl = ApiUrls.logoutUrl + userId;
        JSONObject jsonObject = new JSONObject();
        JsonApi.putJson(this, logoutUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // userId was captured before the call, so the session logout still gets it after
                // the preferences are cleared.
                PrefsStore.clearPreferences(context);
                userSession.logoutWithServer(userId, false);
                ((AppCompatActivity) context).finish();
            }

            @Override
            public void onFailure(String error) {
                PrefsStore.clearPreferences(context);
                userSession.logoutWithServer(userId, false);
                ((AppCompatActivity) context).finish();
            }
        });
    }

    /**
     * Keeps the inflated menu in optionsMenu and hides seven actions, leaving visible only the
     * ones not hidden here. Returning true lets the menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        optionsMenu = menu;
        hideDeleteAction();
        hideDoneAction();
        hideEditAction();
        hideEditSearchAction();
        hideShareAction();
        hideDownloadAction();
        hideCartAction();
        return true;
    }

    /**
     * Drops the static handler so it holds no reference to a screen of this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        backPressHandler = null;
        super.onDestroy();
    }

    /**
     * Only the notification action is handled here; offline it shows a toast. Other items go to
     * super. In back-arrow mode the navigation icon uses the toolbar listener set in
     * setBackArrowMode; otherwise the drawer toggle handles it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_notification) {
            if (DialogHelper.isNetworkAvailable(context)) {
                NotificationFragment notificationFragment = new NotificationFragment();
                openFragment(notificationFragment, NotificationFragment.class.getName(), true);
            } else {
                ToastUtils.showToast(context, context.getString(R.string.connection_off));
            }
            return true; 
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the content frame and pushes the transaction onto the back stack under tag, so the
     * next back press returns to the previous screen. The tag names only the back-stack entry; the
     * fragment is added without a tag, so findFragmentByTag with it won't find this fragment.
     * showBackArrow true shows the back arrow and locks the drawer; false restores the hamburger.
     */
    public void openFragment(Fragment fragment, String tag, boolean showBackArrow) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();

        setBackArrowMode(showBackArrow);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 110 is passed on, to every fragment the manager holds.
        if (requestCode == 110) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Enabling hides the hamburger and shows the back icon. On the first enabling call it also
     * installs a listener that hides the keyboard and runs onBackPressed, and it locks the drawer.
     * Later enabling calls skip both because isBackArrowShown is already true. Disabling always
     * removes the listener, shows the hamburger and unlocks the drawer. setupUi must have run
     * first, since drawerToggle and actionBar are set there.
     */
    public void setBackArrowMode(boolean enabled) {
        if (enabled) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (!isBackArrowShown) {
                drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is closed before going back, so the previous screen does
                        // not appear with it still open.
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
                        onBackPressed();
                    }
                });
                isBackArrowShown = true;
                lockDrawer();
            }
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.setToolbarNavigationClickListener(null);
            isBackArrowShown = false;
            unlockDrawer();
        }
    }

    /**
     * Stores into the static field, so only one handler exists at a time and a later call replaces
     * an earlier one. Passing null restores the default back behavior.
     */
    public void setBackPressHandler(BackPressHandler handler) {
        MainActivity.backPressHandler = handler;
    }

    /**
     * Highlights a drawer item without calling onNavigationItemSelected, so no screen opens.
     */
    @Override
    public void setCheckedNavItem(int id) {
        ((NavigationView) findViewById(R.id.nav_view)).setCheckedItem(id);
    }

    /**
     * Does nothing until setupUi has assigned navigationView.
     */
    public void setDemandMenuVisible(boolean flag) {
        if (navigationView != null) {
            navigationView.getMenu().findItem(R.id.nav_Demand).setVisible(flag);
        }
    }

    /**
     * Only opening is supported; false leaves the drawer as it is.
     */
    @Override
    public void setDrawerOpen(boolean open) {
        if (open) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.openDrawer(Gravity.START);
        }
    }

    public void setEbidMenuVisible(boolean flag) {
        if (navigationView != null) {
            navigationView.getMenu().findItem(R.id.nav_ebid).setVisible(flag);
        }
    }

    /**
     * Builds a non-cancelable dialog from the sales representative layout, with window attributes
     * copied from its current ones and then resized and repositioned, and hands its views to
     * loadSalesPerson. The dialog shows at once with empty fields, which the request fills when it
     * returns. Only the OK button closes it.
     */
    public void showSalesPersonDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(1);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.sales_representative_layout);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = -1;
        layoutParams.height = -2;
        layoutParams.gravity = 17;
        dialog.getWindow().setAttributes(layoutParams);
        loadSalesPerson(dialog, (ImageView) dialog.findViewById(R.id.imgSalesProfile),
                (TextView) dialog.findViewById(R.id.txtSalesPerson),
                (TextView) dialog.findViewById(R.id.txtSalesEmail),
                (TextView) dialog.findViewById(R.id.txtSalesContact),
                (TextView) dialog.findViewById(R.id.txtSalesSkype),
                (TextView) dialog.findViewById(R.id.txtSalesAddress));
        ((Button) dialog.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Formats the sales-person URL with the encoded user id. On status 200 it fills the photo,
     * name, mobile number, email, skype and address from data, each only if its key exists. Any
     * other status toasts and dismisses the dialog. A JSON error toasts its message, and a network
     * failure toasts the error and leaves the dialog open. The tap listeners are attached only on
     * success and read data again at tap time.
     */
    private void loadSalesPerson(Dialog dialog, ImageView profileImageView, TextView txtSalesPerson, TextView txtSalesEmail, TextView txtSalesContact, TextView txtSalesSkype, TextView txtSalesAddress) {
        String salesPersonUrl = String.format(ApiUrls.getSalesPersonByUserIdUrl, Uri.encode(userId));
        JsonApi.getJson(this, salesPersonUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        String salesId;
                        if (data.has("id")) {
                            salesId = data.getString("id");
                        }

                        // Disk caching is off for the representative photo, unlike the drawer
                        // photo, so each time the dialog opens the picture is fetched again.
                        if (data.has("dispPicture") && !data.isNull("dispPicture")) {
                            String dispPictureUrl = data.getString("dispPicture");
                            RequestBuilder<Drawable> requestManager = Glide.with(context).load(dispPictureUrl)
                                    .error(R.drawable.ic_profile_not_found)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE);
                            requestManager.into(profileImageView);
                        } else {
                            RequestBuilder<Drawable> requestManager = Glide.with(context).load("")
                                    .error(R.drawable.ic_profile_not_found)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE);
                            requestManager.into(profileImageView);
                        }

                        if (data.has("name")) {
                            String salesName = data.getString("name");
                            txtSalesPerson.setText(salesName);
                        }

                        if (data.has("mobileNo")) {
                            String salesContact = data.getString("mobileNo");
                            txtSalesContact.setText(salesContact);
                        }

                        if (data.has("email")) {
                            String salesEmail = data.getString("email");
                            txtSalesEmail.setText(salesEmail);
                        }

                        if (data.has("skype")) {
                            String salesSkype = data.getString("skype");
                            txtSalesSkype.setText(salesSkype);
                        }

                        if (data.has("qQaddress")) {
                            String salesAddress = data.getString("qQaddress");
                            txtSalesAddress.setText(salesAddress);
                        }

                        // Without CALL_PHONE permission a tap only requests it and does not dial.
                        // Once it is granted, the next tap calls the number read from data.
                        txtSalesContact.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.CALL_PHONE") != 0) {
                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.CALL_PHONE"}, 1);
                                } else {
                                    try {
                                        callIntent.setData(Uri.parse("tel:" + data.getString("mobileNo")));
                                        startActivity(callIntent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        // A missing skype key and a device with no app for the skype scheme both
                        // land in the catch and show the same install message.
                        txtSalesSkype.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent skypeIntent = new Intent(Intent.ACTION_VIEW);
                                    skypeIntent.setData(Uri.parse("skype:" + data.getString("skype")));
                                    startActivity(skypeIntent);
                                } catch (ActivityNotFoundException | JSONException e) {
                                    DialogHelper.showToast(MainActivity.this, "Please Install Skype First.");
                                }
                            }
                        });

                        // Opens a chooser with the address as EXTRA_EMAIL and an empty subject and
                        // body. If reading the email key fails, the intent is sent without a
                        // recipient.
                        txtSalesEmail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setType("plain/text");
                                try {
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{data.getString("email")});
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                            }
                        });
                    } else {
                        // A non-200 status closes the dialog, so the user sees only this toast.
                        ToastUtils.showToast(context, "No Sales person assign to you right now.");
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "Json Error" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.showToast(context, error);
            }
        });
    }

    /**
     * Implemented by screens that take over the back button. It is registered through
     * setBackPressHandler and consulted only when the drawer is closed.
     */
    public interface BackPressHandler {
        void handleBack();
    }
}
