/*
 * Runs the home dashboard screen: it reads the signed-in user from the session, binds views, then
 * adds the user's chosen widgets in list order and fills each one from a JSON endpoint through
 * JsonApi callbacks. onViewCreated fixes the order: context is stored first, then initUserData,
 * bindViews, updateUserName, setupListeners and fetchUserStatusFlags. setupListeners adds the
 * first three widgets at once and the rest on the first scroll; each goes through addWidgetBelow,
 * which positions it and then calls showWidgetLayout to start its fetch. Views, the user icon list
 * and context are static fields, so the static tour methods work on whatever the latest
 * onViewCreated bound. onResume cancels both countdowns, then reloads the flags and the bid
 * schedule, which start new ones; clicks open other screens through MainActivity.openFragment.
 */
package app.search;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.SavedSearch;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.UserIcon;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import com.nordalin.shivamjewels.Entity.WidgetsName;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.Utility.GifImageView;

import app.action.BiometricPromptDialog;
import app.action.EmailVerifyDialog;
import app.action.PastSearchDialog;
import app.action.PromoDialog;
import app.adapter.SavedSearchAdapter;
import app.adapter.StoneFeatureAdapter;
import app.adapter.UserIconAdapter;
import app.adapter.VolumeDiscountAdapter;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;
import app.config.ApiUrls;
import app.model.BidType2;
import app.model.LinkType;
import app.model.SearchSource;
import app.model.SearchType;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.listener.DrawerHost;
import app.listener.ItemClickListener;
import app.listener.NavigationHost;
import app.callback.ResponseCallback;
import app.session.PrefsStore;
import app.session.SessionManager;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import app.util.JsonApi;
import app.util.NotificationUtils;
import app.util.ToastUtils;
import app.util.UiUtils;
import app.util.WidgetStore;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main Dashboard Fragment
 */
public class DashboardFragment extends Fragment implements ItemClickListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Static, so they belong to the class, not to one instance; every onViewCreated rebinds them
     * through bindViews, so they refer to the most recently created dashboard view.
     */
    static RecyclerView savedSearchRecycler, featuredRecycler, userIconsRecycler;
    /**
     * Used by showFeatureTour, which scrolls back to this layout's top once its prompt sequence
     * completes.
     */
    static RelativeLayout mainRelLayout;
    /**
     * Carries the one-shot scroll listener that loads widgets beyond the first three, and is
     * scrolled by the tour completion callbacks.
     */
    static NestedScrollView scrollView;
    /**
     * Assigned the hosting activity at the start of onViewCreated; the static tour methods cast it
     * to AppCompatActivity and other code casts it to MainActivity, so none of them can run before
     * that assignment.
     */
    private static Context context;
    /**
     * Static so the static tour methods can target these layouts; bindViews assigns them, and
     * addWidgetBelow positions the widget layouts among them.
     */
    static LinearLayout bottomViewLayout, userTapLayout, cartLayout, wishlistLayout, offerDiscLayout,
            confirmedLayout, alvoRioLayout, viewRequestLayout, pastSearchLayout, searchLayout,
            searchCategoryLayout, weeklyVolumeDiscLayout, savedSearchLayout, promotionBannerLayout, ebidLayout,
            ebidFutureLayout, dealsLayout, arrivalLayout, featuredLayout, recommendedLayout, twinLayout,
            revisedPriceLayout;
    /**
     * Index order is fixed by buildUserIcons (0 cart, 1 wishList, 2 offerDisc, 3 confirmed, 4
     * alvoRio, 5 viewRequest); the counter fetches write badges by these indexes and onItemClick
     * reads the click key by position.
     */
    static ArrayList<UserIcon> userIcons = new ArrayList<>();
    EditText serchEdt;
    TextView featuredTitle, featuredViewAll, saveSearchTitle, saveSearchViewAll, userProfileText, userNameText,
            eligibleTitle, eligibleDiscText, daysText, totalTitle, totalPurchaseText, finalDescText,
            weeklyVolumeTitle, dimSearchButton, rcTitle, twinTitle, ebidResultText, newArrivalButton, revisedTitle,
            ebidTitle, dealsTitle, ebidStonesText, ebidCheckButton, ebidTimerText, ebidFutureTimerText, welcomeText,
            cartCountText, wishlistCountText, offerCountText, confirmedCountText, alvoRioCountText,
            viewRequestCountText, promotionText, bidFutureTitle, exploreDawText, hoursText, minsText, secsText;
    ImageView searchImage, bannerImage, eBidCardImgHomePg, pastSearchImage, drawerImage, notificationImage,
            settingsImage, bidResultImage, dawResultImage, promoImage, ebidFutureImage;
    RecyclerView weeklyRangeRecycler;
    LinearLayout userIconsLayout, stoneIdLayout, ebidResultLayout, promoLayout;
    ShimmerFrameLayout featuredShimmer, savedSearchShimmer;
    WebView webPromotion;
    ProgressDialog progressDialog;
    SessionManager userPrefs;
    /**
     * userAccountId comes from the session key idOfUser and is used only for the app dashboard
     * endpoint; userId comes from uId and goes into the counter, saved search, featured and client
     * endpoints.
     */
    String userAccountId, userId, extraUserInfo, firstName, lastName;
    UserIconAdapter userIconAdapter;
    StoneFeatureAdapter featuredAdapter;
    SavedSearchAdapter savedSearchAdapter;
    VolumeDiscountAdapter volumeAdapter;
    WidgetStore widgetStore;
    /**
     * Set by the eBid flag and both timer fetches; the timer fetches set it to true on either
     * branch.
     */
    boolean isEbidActive;
    /**
     * Countdown to the end of the running eBid; startEbidCountdown replaces it and the lifecycle
     * callbacks cancel it.
     */
    CountDownTimer countdownTimer;
    /**
     * Countdown to the start of the scheduled bid; kept separate from countdownTimer so the two
     * cards tick independently.
     */
    CountDownTimer bidCountdownTimer;
    /**
     * When non-null at onViewCreated, a WebViewFragment for this value replaces the activity's
     * root content.
     */
    String pendingDeepLink;
    /**
     * findWidgetLayout and showWidgetLayout both overwrite selectedWidgetLayout; widgetLayout
     * holds the layout that addWidgetBelow is positioning right now.
     */
    LinearLayout selectedWidgetLayout = null, widgetLayout = null;
    /**
     * lastWidgetName is null until the first widget is placed; every later widget is anchored
     * below the layout of this name, then takes its place.
     */
    String volumeDiscountMsg = "", appVersionName = "", lastWidgetName = null;
    /**
     * isResumed gates the email dialog in checkEmailVerification; hasLoadedWidgets makes the
     * scroll load run once; isRevisedPriceBid selects the detail fragment in performSearch and the
     * bid screen in onClick.
     */
    boolean isResumed = false, hasLoadedWidgets = false, isRevisedPriceBid = false;
    /**
     * Drops trailing zeros and keeps at most two decimals: 1500.0 formats as 1500 and 2.5 as 2.5;
     * used for money amounts and discount percentages.
     */
    DecimalFormat priceFormat = new DecimalFormat("#.##");
    /**
     * Always two decimals: 1.5 formats as 1.50 and 0.0 as 0.00; used for the featured stones'
     * discount and carat weight.
     */
    DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    /**
     * Shown under the total as the number of days left, followed by a line break and the localized
     * days label.
     */
    int remainingDays = 0;
    /**
     * fetchVolumeDiscounts reads pastSixDaysTotal to pick the current tier, so
     * fetchWeeklyVolumeDiscount sets it before calling that method; vdWalletBalance keeps the
     * rounded absolute wallet value.
     */
    double pastSixDaysTotal = 0.0, vdWalletBalance = 0.0;
    /**
     * Backs the featured adapter; onItemClick indexes it with the clicked adapter position.
     */
    ArrayList<SearchResult> searchResults = new ArrayList<SearchResult>();
    /**
     * Backs the saved search adapter; item clicks, the notify dialog and deletion all index it by
     * adapter position, so it must match the adapter's rows.
     */
    ArrayList<SavedSearch> savedSearches = new ArrayList<>();
    /**
     * volumeDiscounts keeps the tiers in server order; topVolumeDiscounts holds up to five tiers
     * above the current one, or the first five when no tier matches.
     */
    ArrayList<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    ArrayList<VolumeDiscount> topVolumeDiscounts = new ArrayList<>();
    Fragment pendingFragment = null;
    String pendingQuery = "";
    Boolean defaultFlag = false;
    /**
     * One range per tier, from its amount to one below the next tier's amount; the last range has
     * equal minimum and maximum.
     */
    private List<DiscRange> discRanges = new ArrayList<>();

    /**
     * Fetches all volume discount tiers from the server and populates the weekly volume discount widget,
     * including the discount range table, best applicable discount, and top volume discount tiers.
     */
    private void fetchVolumeDiscounts() {
        // Replaces all three lists on each call, so a reload starts from empty lists and does not
        // add tiers to those of an earlier load.
        volumeDiscounts = new ArrayList<>();
        topVolumeDiscounts = new ArrayList<>();
        discRanges = new ArrayList<>();

        JSONObject requestBody = new JSONObject();

        JsonApi.getJson(getActivity(), ApiUrls.getAllVolumeDiscountUrl, requestBody, false, new ResponseCallback() {
            @Override
            public void onError(String error) {
                // A failed request hides the whole weekly volume widget, not just the tier table.
                weeklyVolumeDiscLayout.setVisibility(GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");

                    // The check is on the status field inside the JSON body; a non-200 value here
                    // leaves the widget in whatever state it had before.
                    if (statusCode == 200) {
                        weeklyVolumeDiscLayout.setVisibility(VISIBLE);
                        if (jsonObject.has("data")) {

                            // Tiers are kept in server order; the range building below reads that
                            // order as ascending by amount.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonData = jsonArray.getJSONObject(i);
                                VolumeDiscount volumeDiscount = new VolumeDiscount();
                                volumeDiscount.setId(jsonData.getString("id"));
                                volumeDiscount.setAmount(jsonData.getDouble("amount"));
                                volumeDiscount.setDiscount(jsonData.getDouble("discount"));
                                volumeDiscounts.add(volumeDiscount);
                            }

                            if (volumeDiscounts.size() > 0) {
                                for (int i = 0; i < volumeDiscounts.size(); i++) {
                                    DiscRange discRange;
                                    // The last tier gets the same minimum and maximum, which the
                                    // tier search treats as open-ended. For amounts 0, 5000 and
                                    // 10000 with discounts 0, 1 and 2, the ranges are [0,4999],
                                    // [5000,9999] and [10000,10000].
                                    if (volumeDiscounts.size() == i + 1) {
                                        discRange = new DiscRange(volumeDiscounts.get(i).getAmount(),
                                                volumeDiscounts.get(i).getAmount(),
                                                volumeDiscounts.get(i).getDiscount());
                                    } else {
                                        // A middle tier ends one unit below the next tier's
                                        // amount, so the ranges do not overlap.
                                        discRange = new DiscRange(volumeDiscounts.get(i).getAmount(),
                                                volumeDiscounts.get(i + 1).getAmount() - 1,
                                                volumeDiscounts.get(i).getDiscount());
                                    }
                                    discRanges.add(discRange);
                                }
                            }

                            // Finds the tier that holds the six-day total and stops at the first
                            // match. With the ranges above, a total of 7200 falls in [5000,9999],
                            // so index is 1; a total of 12000 fits no closed range but reaches the
                            // open last tier, so index is 2.
                            int index = 0;
                            Boolean diff = false;
                            // A total of zero skips the search, so diff stays false and the
                            // eligible text shows 0%.
                            if (pastSixDaysTotal > 0.0) {
                                for (int i = 0; i < discRanges.size(); i++) {
                                    if ((pastSixDaysTotal >= discRanges.get(i).getMin() && pastSixDaysTotal <= discRanges.get(i).getMax())) {
                                        diff = true;
                                        index = i;
                                        break;
                                    } else if (i + 1 == discRanges.size() && discRanges.get(i).getMin() == discRanges.get(i).getMax()) {
                                        if (pastSixDaysTotal >= discRanges.get(i).getMin()) {
                                            diff = true;
                                            index = i;
                                            break;
                                        }
                                    }
                                }
                            }
                            // With a tier found, the eligible discount is that tier's percent, and
                            // up to five tiers after it go to topVolumeDiscounts (j runs from 0 to
                            // 4). With eight tiers and index 1, tiers 2 to 6 are taken.
                            if (diff) {
                                int j = 0;
                                for (int i = 0; i < volumeDiscounts.size(); i++) {
                                    if (i > index && j <= 4) {
                                        topVolumeDiscounts.add(volumeDiscounts.get(i));
                                        j++;
                                    }
                                    if (i == index) {
                                        eligibleDiscText.setText(priceFormat.format(volumeDiscounts.get(i).getDiscount()) + "%");
                                    }
                                }

                            } else {
                                // Without a matching tier, the first five tiers (indexes 0 to 4)
                                // are the targets and the eligible discount is 0%.
                                for (int i = 0; i < volumeDiscounts.size(); i++) {
                                    if (i <= 4) {
                                        topVolumeDiscounts.add(volumeDiscounts.get(i));
                                    }
                                }

                                eligibleDiscText.setText("0%");
                            }

                            // The first target is the next tier up, shown as a sentence, for
                            // example Additional 2% for weekly purchase more than $10000. It is
                            // then removed, so the table below starts from the tier after it.
                            if (topVolumeDiscounts.size() > 0) {
                                finalDescText.setText("Additional " + priceFormat.format(topVolumeDiscounts.get(0).getDiscount()) + "% for weekly purchase more than $" + priceFormat.format(topVolumeDiscounts.get(0).getAmount()));
                                topVolumeDiscounts.remove(0);
                            } else {
                                // When no higher tier is left, the sentence is hidden instead of
                                // showing an empty offer.
                                finalDescText.setVisibility(GONE);
                            }


                            ArrayList<VolumeDiscount> volumeDiscountList = new ArrayList<>();
                            List<VolumeDiscount> tempList = new ArrayList<>();

                            // Builds the table rows: the first remaining target, plus some higher
                            // tiers from the full list. With amounts 0, 5k, 10k, 20k, 30k, 50k,
                            // 75k and 100k and a total of 7200, the targets after removal start at
                            // 20k. The candidates are 30k, 50k, 75k and 100k; after sorting, 100k
                            // and 50k are taken, so the table shows 100k, 50k and 20k.
                            if (topVolumeDiscounts.size() > 0) {
                                volumeDiscountList.add(topVolumeDiscounts.get(0));
                                if (topVolumeDiscounts.size() > 1) {
                                    for (int i = 0; i < volumeDiscounts.size(); i++) {
                                        // Only tiers at list position 2 or later whose amount is
                                        // above the first remaining target qualify, so the table
                                        // does not repeat tiers below that target.
                                        if (i > 1 && volumeDiscounts.get(i).getAmount() > topVolumeDiscounts.get(0).getAmount()) {
                                            tempList.add(volumeDiscounts.get(i));
                                        }
                                    }

                                    if (tempList.size() > 0) {
                                        // Sorts by descending amount; the difference is cast to
                                        // int, so amounts less than one unit apart compare equal.
                                        Collections.sort(tempList, new Comparator() {
                                            public int compare(Object o1, Object o2) {
                                                VolumeDiscount x1 = (VolumeDiscount) o1;
                                                VolumeDiscount x2 = (VolumeDiscount) o2;
                                                int sComp = (int) (x2.getAmount() - x1.getAmount());

                                                if (sComp != 0) {
                                                    return sComp;
                                                }
                                                return 0;
                                            }
                                        });

                                        // takes every other tier, at most three
                                        int j = 0;
                                        for (int i = 0; i < tempList.size(); i++) {
                                            if (j < 3) {
                                                volumeDiscountList.add(tempList.get(i));
                                                // Together with the loop's own increment, this moves
                                                // i forward by two after each pick; with four
                                                // candidates, indexes 0 and 2 are taken.
                                                i++;
                                                j++;
                                            }
                                        }
                                    }
                                }

                            } else {
                                // Reached only when topVolumeDiscounts is empty, so the table list
                                // stays empty and no new adapter is set below.
                                volumeDiscountList.addAll(topVolumeDiscounts);
                            }

                            // Orders the final rows by descending amount, so the highest tier is
                            // at the top of the table.
                            Collections.sort(volumeDiscountList, new Comparator() {
                                public int compare(Object o1, Object o2) {

                                    VolumeDiscount x1 = (VolumeDiscount) o1;
                                    VolumeDiscount x2 = (VolumeDiscount) o2;
                                    int sComp = (int) (x2.getAmount() - x1.getAmount());

                                    if (sComp != 0) {
                                        return sComp;
                                    }
                                    return 0;
                                }
                            });

                            // The adapter is created only when there is at least one row;
                            // otherwise the recycler keeps any adapter it had.
                            if (volumeDiscountList.size() > 0) {
                                weeklyRangeRecycler.setLayoutManager(new LinearLayoutManager(context));
                                volumeAdapter = new VolumeDiscountAdapter(context, volumeDiscountList);
                                weeklyRangeRecycler.setAdapter(volumeAdapter);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while parsing or building, not only a JSON error, hides the
                    // whole widget.
                    e.printStackTrace();
                    weeklyVolumeDiscLayout.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Fetches the cart, wishlist and offer discount counts and the bid schedule flag from the
     * dashboard counter endpoint, updates the user icon badges, then loads the view request count.
     */
    private void fetchUserCounts() {

        JSONObject requestBody = new JSONObject();
        // userId is URL-encoded before it goes into the format string of the dashboard counter
        // endpoint.
        String url = String.format(ApiUrls.getCounterForDashboardUrl, Uri.encode(userId));

        JsonApi.getJson(getActivity(), url, requestBody, false, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(getContext(), error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");

                    if (statusCode == 200) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");

                        String count;

                        // Only the exact lowercase text true counts as set, because matches needs
                        // the whole string to match. A true value starts the scheduled bid
                        // countdown, any other value hides the future bid card, and a missing key
                        // leaves the card unchanged.
                        if (jsonData.has("bidSchedule") && !jsonData.isNull("bidSchedule")) {
                            boolean booleanValue = jsonData.getString("bidSchedule").matches("true");
                            if (booleanValue) {
                                fetchBidScheduleTimer();
                            } else {
                                ebidFutureLayout.setVisibility(GONE);
                            }
                        }

                        // Badge writes use the fixed indexes from buildUserIcons: 2 is offerDisc,
                        // 1 is wishList and 0 is cart. The size guards skip the write when the
                        // icon list has not been filled yet.
                        if (jsonData.has("offerDiscount") && !jsonData.isNull("offerDiscount")) {
                            count = jsonData.getString("offerDiscount");
                            if (userIcons.size() > 1) {
                                userIcons.get(2).setCounter(count);
                                offerCountText.setText(count);
                            }

                        }
                        if (jsonData.has("wishlist") && !jsonData.isNull("wishlist")) {
                            count = jsonData.getString("wishlist");
                            if (userIcons.size() > 1) {
                                userIcons.get(1).setCounter(count);
                                wishlistCountText.setText(count);
                            }
                        }
                        if (jsonData.has("cart") && !jsonData.isNull("cart")) {
                            count = jsonData.getString("cart");
                            if (userIcons.size() > 0) {
                                userIcons.get(0).setCounter(count);
                                cartCountText.setText(count);
                            }
                        }

                        // The adapter is refreshed once after all three badges are set. The view
                        // request fetch is then started, and it starts the alvoRio fetch in turn,
                        // so the counts load one after another.
                        userIconAdapter.notifyDataSetChanged();
                        fetchViewRequestCount();
                    } else {

                        // A non-200 status shows the server-down message and stops the chain, so
                        // the later counts are not requested.
                        ToastUtils.showToast(context, context.getResources().getString(R.string.server_down));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Fetches the short hold count and shows it on the matching user icon badge.
     */
    private void fetchAlvoRioCount() {

        JSONObject requestBody = new JSONObject();
        String url = String.format(ApiUrls.getCounterForDashboard2Url, Uri.encode(userId));

        JsonApi.getJson(getActivity(), url, requestBody, false, new ResponseCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");

                    if (statusCode == 200) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        String count;

                        // Writes index 4, the alvoRio icon in buildUserIcons order; this is the
                        // last request in the chain started by fetchUserCounts.
                        if (jsonData.has("alvoRio") && !jsonData.isNull("alvoRio")) {
                            count = jsonData.getString("alvoRio");
                            if (userIcons.size() > 3) {
                                userIcons.get(4).setCounter(count);
                                alvoRioCountText.setText(count);
                            }
                            // Refreshes the adapter only when the key was present; with no key, no
                            // badge changed.
                            userIconAdapter.notifyDataSetChanged();
                        }

                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.server_down));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the view request count and triggers a short hold count fetch afterwards.
     */
    private void fetchViewRequestCount() {

        JSONObject requestBody = new JSONObject();
        String url = String.format(ApiUrls.getCounterForDashboard3Url, Uri.encode(userId));

        JsonApi.getJson(getActivity(), url, requestBody, false, new ResponseCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");

                    if (statusCode == 200) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        String count;

                        // Writes index 5, the viewRequest icon in buildUserIcons order.
                        if (jsonData.has("viewRequest") && !jsonData.isNull("viewRequest")) {
                            count = jsonData.getString("viewRequest");
                            if (userIcons.size() > 4) {
                                userIcons.get(5).setCounter(count);
                                viewRequestCountText.setText(count);
                            }
                            userIconAdapter.notifyDataSetChanged();
                        }
                        // The alvoRio fetch starts whether or not viewRequest was present, but
                        // only when the status is 200.
                        fetchAlvoRioCount();
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.server_down));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches user-specific feature flags from the dashboard endpoint, including
     * feedback message flag, demand widget state, eBid active status, and eBid result availability.
     */
    private void fetchUserStatusFlags() {
        JSONObject requestBody = new JSONObject();
        // Calls the same endpoint as fetchUserCounts but reads a different set of keys from the
        // response.
        String url = String.format(ApiUrls.getCounterForDashboardUrl, Uri.encode(userId));

        JsonApi.getJson(getActivity(), url, requestBody, false, new ResponseCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");

                    if (statusCode == 200) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");

                        String count, value;
                        Boolean booleanFlag;

                        // Only a true value sets the preference, and a false value does not clear
                        // it; initUserData shows the feedback dialog on the next dashboard
                        // creation and clears the flag.
                        if (jsonData.has("feedBackMsg") && !jsonData.isNull("feedBackMsg")) {
                            count = jsonData.getString("feedBackMsg");
                            if (count.equalsIgnoreCase("true")) {
                                PrefsStore.setFeedbackMsg(context, true);
                            }
                        }

                        // Shows or hides the demand entry in the host activity's menu according to
                        // the flag.
                        if (jsonData.has("demandWidget") && !jsonData.isNull("demandWidget")) {
                            value = jsonData.getString("demandWidget");
                            if (value.equalsIgnoreCase("true")) {
                                ((MainActivity) context).setDemandMenuVisible(true);
                            } else {
                                ((MainActivity) context).setDemandMenuVisible(false);
                            }

                        }
                        if (jsonData.has("isEBid") && !jsonData.isNull("isEBid")) {
                            value = jsonData.getString("isEBid");

                            // An active eBid shows the bid card, hides the future card, starts its
                            // timer and stone count, and makes the check button clickable
                            // (setupListeners disables it). If the user is past first login and
                            // the tutorial is still pending, the flag is cleared first, so the
                            // full tour runs only once.
                            if (value.equalsIgnoreCase("true")) {
                                ((MainActivity) context).setEbidMenuVisible(true);
                                isEbidActive = true;

                                if (!PrefsStore.isFirstTimeLogin(context) && PrefsStore.isDashboardTutorial(context)) {
                                    PrefsStore.setDashboardTutorial(context, false);
                                    showDashboardTour(false);
                                }
                                ebidLayout.setVisibility(View.VISIBLE);
                                ebidFutureLayout.setVisibility(GONE);
                                fetchEbidTimer();
                                fetchEbidStoneCount();
                                ebidCheckButton.setClickable(true);
                            } else {
                                ((MainActivity) context).setEbidMenuVisible(false);
                                ebidLayout.setVisibility(View.GONE);
                                isEbidActive = false;

                                if (!PrefsStore.isFirstTimeLogin(context) && PrefsStore.isDashboardTutorial(context)) {
                                    PrefsStore.setDashboardTutorial(context, false);
                                    showDashboardTourCompact(false);
                                }
                            }
                        }
                        if (jsonData.has("ebidResult") && !jsonData.isNull("ebidResult")) {
                            value = jsonData.getString("ebidResult");

                            // A value of 1 shows the regular bid result image.
                            if (value.equals("1")) {
                                dawResultImage.setVisibility(View.GONE);
                                bidResultImage.setVisibility(View.VISIBLE);
                                ebidResultLayout.setVisibility(View.VISIBLE);
                                bidResultImage.setImageResource(R.drawable.ic_ebid_result_dashboard);
                            }

                            // Checked only when ebidResult is present; a published revised bid
                            // replaces the regular result image with the revised one, since it
                            // runs after it.
                            if (jsonData.has("isRevisedBidPublished") && !jsonData.isNull("isRevisedBidPublished")) {
                                booleanFlag = jsonData.getString("isRevisedBidPublished").equalsIgnoreCase("true");
                                if (booleanFlag) {
                                    ebidResultLayout.setVisibility(View.VISIBLE);
                                    dawResultImage.setVisibility(View.VISIBLE);
                                    bidResultImage.setVisibility(View.GONE);
                                    dawResultImage.setImageResource(R.drawable.dawresult);
                                }
                            }
                        }
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.server_down));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the current eBid countdown timer and determines whether the eBid is
     * a revised-price bid, then starts the countdown.
     */
    private void fetchEbidTimer() {

        JSONObject requestBody = new JSONObject();
        JsonApi.getJson(getActivity(), ApiUrls.getEBidCountDownUrl, requestBody, false, new ResponseCallback() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");

                    if (statusCode == 200) {
                        if (jsonObject.has("data")) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            // Both start empty, so a missing or null time skips the countdown.
                            String currentTime = "", endTime = "";

                            if (jsonData.has("currentTime") && !jsonData.isNull("currentTime")) {
                                currentTime = jsonData.getString("currentTime");
                            }

                            if (jsonData.has("endTime") && !jsonData.isNull("endTime")) {
                                endTime = jsonData.getString("endTime");
                            }
                            // If the key is absent, the value from an earlier fetch stays;
                            // performSearch and onClick also read this field.
                            if (jsonData.has("isRevisedPriceBid") && !jsonData.isNull("isRevisedPriceBid")) {
                                isRevisedPriceBid = jsonData.getBoolean("isRevisedPriceBid");
                            }

                            // Chooses the card animation by bid type; both branches cache every
                            // form of the image on disk.
                            if (isRevisedPriceBid) {
                                Glide.with(getActivity())
                                        .load(R.drawable.daw)
                                        .placeholder(R.drawable.daw)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(eBidCardImgHomePg);
                                isEbidActive = true;

                            } else {
                                Glide.with(getActivity())
                                        .load(R.drawable.imgpsh_fullsize_anim)
                                        .placeholder(R.drawable.imgpsh_fullsize_anim)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(eBidCardImgHomePg);
                                isEbidActive = true;
                            }

                            // Both times come from the server, so the countdown does not depend on
                            // the device clock. The value UiUtils.getDateDifference returns for
                            // the pair is passed to startEbidCountdown as the countdown length in
                            // milliseconds.
                            if (!currentTime.isEmpty() && !endTime.isEmpty()) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                Date start = formatter.parse(currentTime);
                                Date end = formatter.parse(endTime);

                                long startTime = UiUtils.getDateDifference(start, end);
                                startEbidCountdown(startTime);
                            }
                        }
                    }
                } catch (JSONException | ParseException e) {
                    // A JSON or date parsing failure leaves the timer text as it was and starts no
                    // countdown.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the eBid stone count and shows it on the eBid card.
     */
    private void fetchEbidStoneCount() {
        JSONObject requestBody = new JSONObject();

        // Calls the same counter endpoint as fetchAlvoRioCount but reads the eBid count key.
        String url = String.format(ApiUrls.getCounterForDashboard2Url, Uri.encode(userId));

        JsonApi.getJson(getActivity(), url, requestBody, false, new ResponseCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");

                    if (statusCode == 200) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");

                        if (jsonData.has("ebidCnt") && !jsonData.isNull("ebidCnt")) {
                            // get is used instead of getString, so a numeric or string value both
                            // appear as text, for example 25 Stones.
                            ebidStonesText.setText(jsonData.get("ebidCnt") + " Stones");
                        }

                    } else {

                        ToastUtils.showToast(context, context.getResources().getString(R.string.server_down));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches the bid schedule countdown timer and updates the bid future card,
     * determining whether it is a revised-price bid or a regular eBid.
     */
    private void fetchBidScheduleTimer() {
        JSONObject requestBody = new JSONObject();
        String url = ApiUrls.getFutureEBidCountDownUrl;
        JsonApi.getJson(getActivity(), url, requestBody, false, new ResponseCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");

                    if (statusCode == 200) {
                        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            // Here the end of the countdown is the scheduled start time, so the
                            // card counts down to when the bid opens.
                            String currentTime = "", startTime = "";

                            if (jsonData.has("currentTime") && !jsonData.isNull("currentTime")) {
                                currentTime = jsonData.getString("currentTime");
                            }

                            if (jsonData.has("startTime") && !jsonData.isNull("startTime")) {
                                startTime = jsonData.getString("startTime");
                            }
                            if (jsonData.has("isRevisedPriceBid") && !jsonData.isNull("isRevisedPriceBid")) {
                                isRevisedPriceBid = jsonData.getBoolean("isRevisedPriceBid");
                            }

                            // A revised-price bid hides the bid title and shows the explore link;
                            // a regular eBid shows the eBid title and hides the link.
                            if (isRevisedPriceBid) {
                                Glide.with(getActivity())
                                        .load(R.drawable.daw)
                                        .placeholder(R.drawable.daw)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(ebidFutureImage);
                                isEbidActive = true;

                                bidFutureTitle.setVisibility(GONE);
                                exploreDawText.setVisibility(VISIBLE);
                            } else {
                                Glide.with(getActivity())
                                        .load(R.drawable.ebid_future)
                                        .placeholder(R.drawable.ebid_future)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(ebidFutureImage);
                                isEbidActive = true;

                                bidFutureTitle.setText(R.string.ebid);
                                exploreDawText.setVisibility(GONE);
                            }

                            // Time parsing matches fetchEbidTimer, but the result goes to
                            // startBidCountdown, which fills the separate hour, minute and second
                            // fields.
                            if (!currentTime.isEmpty() && !startTime.isEmpty()) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                Date start = formatter.parse(currentTime);
                                Date end = formatter.parse(startTime);

                                long startC = UiUtils.getDateDifference(start, end);
                                startBidCountdown(startC);
                            }
                        }
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the first page of featured stones and populates the featured recycler view.
     */
    private void fetchFeaturedStones() {
        // Cleared before the request, so a click that arrives before the response finds an empty
        // list and the guard in onItemClick does nothing.
        searchResults.clear();
        // Requests page 0 with a size of 10 for this user.
        String url = String.format(ApiUrls.getAllFeaturedOrTopNewUrl,
                0, 10, Uri.encode(userId));

        JSONObject requestBody = new JSONObject();

        JsonApi.getJson(getActivity(), url, requestBody, false, new ResponseCallback() {


            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
                featuredShimmer.setVisibility(GONE);
            }

            @Override
            public void onSuccess(String response) {
                JSONArray jsonArray;
                JSONObject jsonObject;
                JSONObject jsonData;
                int statusCode;
                int totalElements = 0;
                try {
                    jsonObject = new JSONObject(response);
                    statusCode = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (statusCode == 200) {
                        try {
                            jsonData = jsonObject.getJSONObject("data");

                            if (jsonData.has("totalElements") && !jsonData.isNull("totalElements")) {
                                totalElements = jsonData.getInt("totalElements");
                            }

                            jsonArray = jsonData.getJSONArray("content");

                            // Each stone gets a placeholder for a missing key: a dash for ids and
                            // shape code, an asterisk for clarity and cut, and an empty string for
                            // polish and symmetry. A key that is present with a JSON null value is
                            // read as the text null by getString, except for disc, lab and
                            // imageUrl, which check isNull.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);

                                    SearchResult searchResult = new SearchResult();

                                    if (jsonObject.has("id")) {
                                        searchResult.setPktMasterId(jsonObject.getString("id"));
                                    } else {
                                        searchResult.setPktMasterId("-");
                                    }
                                    if (jsonObject.has("pId")) {
                                        searchResult.setSearchId(jsonObject.getString("pId"));
                                    } else {
                                        searchResult.setSearchId("-");
                                    }
                                    if (jsonObject.has("shape")) {
                                        searchResult.setStoneName(jsonObject.getString("shape"));
                                    } else {
                                        searchResult.setStoneName("");
                                    }
                                    if (jsonObject.has("stoneId")) {
                                        searchResult.setStock(jsonObject.getString("stoneId"));
                                    } else {
                                        searchResult.setStock("-");
                                    }
                                    if (jsonObject.has("serialNo")) {
                                        searchResult.setSerialNo(jsonObject.getString("serialNo"));
                                    } else {
                                        searchResult.setSerialNo("-");
                                    }
                                    if (jsonObject.has("codeOfColorForDisplay")) {
                                        searchResult.setColor(jsonObject.getString("codeOfColorForDisplay"));
                                    } else {
                                        searchResult.setColor("-");
                                    }
                                    if (jsonObject.has("codeOfClarity")) {
                                        searchResult.setClarity(jsonObject.getString("codeOfClarity"));
                                    } else {
                                        searchResult.setClarity("*");
                                    }
                                    if (jsonObject.has("codeOfCut")) {
                                        searchResult.setCut(jsonObject.getString("codeOfCut"));
                                    } else {
                                        searchResult.setCut("*");
                                    }
                                    if (jsonObject.has("codeOfPolish")) {
                                        searchResult.setPolish(jsonObject.getString("codeOfPolish"));
                                    } else {
                                        searchResult.setPolish("");
                                    }
                                    if (jsonObject.has("codeOfSymmentry")) {
                                        searchResult.setSymmetry(jsonObject.getString("codeOfSymmentry"));
                                    } else {
                                        searchResult.setSymmetry("");
                                    }
                                    // Only the presence of fColor is checked; its value is not
                                    // read.
                                    if (jsonObject.has("fColor")) {
                                        searchResult.setFancyColor(true);
                                    } else {
                                        searchResult.setFancyColor(false);
                                    }

                                    // The discount is shown with two decimals, so -12.5 becomes
                                    // -12.50; a missing or null discount becomes 0.
                                    if (jsonObject.has("disc") && !jsonObject.isNull("disc")) {
                                        double discountPrice = jsonObject.getDouble("disc");
                                        searchResult.setDisc(twoDecimalFormat.format(discountPrice));
                                    } else {
                                        searchResult.setDisc("0");
                                    }

                                    // Carat weight is shown with two decimals, so 0.5 becomes
                                    // 0.50; a missing key becomes 0.
                                    if (jsonObject.has("carat")) {
                                        double carats = jsonObject.getDouble("carat");
                                        searchResult.setWeight(twoDecimalFormat.format(carats));
                                    } else {
                                        searchResult.setWeight("0");
                                    }

                                    if (jsonObject.has("codeOfShape")) {
                                        searchResult.setShapeName(jsonObject.getString("codeOfShape"));
                                    } else {
                                        searchResult.setShapeName("-");
                                    }
                                    if (jsonObject.has("lab") && !jsonObject.isNull("lab")) {
                                        searchResult.setLab(jsonObject.getString("lab"));
                                    } else {
                                        searchResult.setLab("-");
                                    }
                                    if (jsonObject.has("imageUrl") && !jsonObject.isNull("imageUrl")) {
                                        searchResult.setImageUrl(jsonObject.getString("imageUrl"));
                                    } else {
                                        searchResult.setImageUrl("");
                                    }

                                    searchResults.add(searchResult);
                                }
                                // The adapter is recreated on each successful load, and this
                                // fragment receives its clicks through onItemClick under the card
                                // id.
                                if (searchResults.size() > 0) {
                                    featuredLayout.setVisibility(VISIBLE);
                                    featuredShimmer.stopShimmer();
                                    featuredShimmer.setVisibility(GONE);
                                    featuredRecycler.setVisibility(VISIBLE);
                                    featuredRecycler.setLayoutManager(new LinearLayoutManager(
                                            context, LinearLayoutManager.HORIZONTAL, false));
                                    featuredAdapter = new StoneFeatureAdapter(context, searchResults);
                                    featuredRecycler.setAdapter(featuredAdapter);
                                    featuredAdapter.setClickListener(DashboardFragment.this);
                                    // View all appears when the server reports more than five
                                    // stones in total, even though this page loads up to ten.
                                    if (totalElements > 5) {
                                        featuredViewAll.setVisibility(VISIBLE);
                                    } else {
                                        featuredViewAll.setVisibility(GONE);
                                    }
                                }
                            } else {
                                // An empty content array hides both the widget and its shimmer
                                // placeholder.
                                featuredLayout.setVisibility(GONE);
                                featuredShimmer.setVisibility(GONE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // A non-200 status also hides the widget and its shimmer.
                        featuredLayout.setVisibility(GONE);
                        featuredShimmer.setVisibility(GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds and returns the list of user dashboard icons with their labels, keys, and icon res IDs.
     *
     * @return an ArrayList of UserIcon objects for the user icons widget.
     */
    private ArrayList<UserIcon> buildUserIcons() {
        // The order here fixes the indexes that fetchUserCounts, fetchViewRequestCount and
        // fetchAlvoRioCount use, and the third constructor argument is the key onItemClick
        // switches on.
        ArrayList<UserIcon> userIcons = new ArrayList<>();
        userIcons.add(new UserIcon(1, context.getResources().getString(R.string.cartTilte), "cart", R.drawable.home_cart_new));
        userIcons.add(new UserIcon(2, context.getResources().getString(R.string.wishList), "wishList", R.drawable.home_wishlist_new));
        userIcons.add(new UserIcon(3, context.getResources().getString(R.string.offerDisc), "offerDisc", R.drawable.home_disc_new));
        userIcons.add(new UserIcon(4, context.getResources().getString(R.string.confirmed), "confirmed", R.drawable.home_confiremd_new));
        userIcons.add(new UserIcon(5, context.getResources().getString(R.string.alvoRio), "alvoRio", R.drawable.ic_short_hold_black));
        userIcons.add(new UserIcon(6, context.getResources().getString(R.string.viewReuest), "viewRequest", R.drawable.ic_user_view_req));
        return userIcons;
    }

    /**
     * Builds and returns the default list of dashboard widgets with their titles,
     * layout name identifiers and list order.
     *
     * @return an ArrayList of WidgetsName objects representing all available dashboard widgets.
     */
    private ArrayList<WidgetsName> buildWidgetList() {
        // Used only when WidgetStore returns no saved widgets. Each layout name here must match a
        // key in findWidgetLayout and showWidgetLayout, or addWidgetBelow skips that widget.
        ArrayList<WidgetsName> widgetsNames = new ArrayList<>();
        widgetsNames.add(new WidgetsName(context.getResources().getString(R.string.userRelatedWidget), "userIconsLayout", 1, 1, 1));
        widgetsNames.add(new WidgetsName(context.getResources().getString(R.string.weeklyVolumeDisc), "weeklyVolumeDiscLayout", 1, 1, 2));
        widgetsNames.add(new WidgetsName(context.getResources().getString(R.string.searchCatWidget), "searchCategoryIconsLayout", 1, 1, 3));
        widgetsNames.add(new WidgetsName(context.getResources().getString(R.string.saveSearchWidget), "savedSearchLayout", 1, 1, 4));
        widgetsNames.add(new WidgetsName(context.getResources().getString(R.string.featuredWidget), "featuredLayout", 1, 1, 5));
        widgetsNames.add(new WidgetsName(context.getResources().getString(R.string.promotionBannerWidget), "promotionBannerLayout", 1, 1, 6));
        return widgetsNames;
    }

    /**
     * Fetches the past six days confirm order total and volume discount wallet balance
     * from the server, and populates the weekly volume discount widget's total purchase
     * and days remaining text, then loads the volume discount tiers.
     */
    private void fetchWeeklyVolumeDiscount() {

        JSONObject requestBody = new JSONObject();
        String url = String.format(ApiUrls.getPastSixDaysConfirmOrderTotalUrl, userId);

        JsonApi.getJson(getActivity(), url, requestBody, false, new ResponseCallback() {
            @Override
            public void onError(String error) {
                weeklyVolumeDiscLayout.setVisibility(GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");

                    // Status 200 always leads to fetchVolumeDiscounts below, even when data is
                    // missing; in that case the total from an earlier load, or 0, is used.
                    if (statusCode == 200) {

                        if (jsonObject.has("data")) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            String value;
                            // The total is shown with a dollar sign through priceFormat, so 7200.5
                            // shows as $7200.5.
                            if (jsonData.has("pastSixDaysTotal") && !jsonData.isNull("pastSixDaysTotal")) {
                                pastSixDaysTotal = jsonData.getDouble("pastSixDaysTotal");
                                totalPurchaseText.setText("$" + priceFormat.format(pastSixDaysTotal));
                            }

                            if (jsonData.has("vdvMsg") && !jsonData.isNull("vdvMsg")) {
                                volumeDiscountMsg = jsonData.getString("vdvMsg");
                            }
                            // A missing or null value resets the days to 0, so an old count is not
                            // shown.
                            if (jsonData.has("remainingDays") && !jsonData.isNull("remainingDays")) {
                                remainingDays = jsonData.getInt("remainingDays");
                            } else {
                                remainingDays = 0;
                            }
                            daysText.setText(remainingDays + "\n" + context.getResources().getString(R.string.days));

                            if (jsonData.has("vdWallet") && !jsonData.isNull("vdWallet")) {
                                // The wallet value is made positive, rounded to a whole number,
                                // formatted and parsed back. For -123.6 the steps give 123.6, then
                                // 124, then the text 124, then 124.0. A parse failure is caught
                                // below and hides the widget.
                                value = priceFormat.format(Math.round(Math.abs(jsonData.getDouble("vdWallet"))));
                                if (!value.equals("")) {
                                    vdWalletBalance = Double.valueOf(value);
                                }
                            }
                        }
                        // The tier request starts only after pastSixDaysTotal is set, because the
                        // tier search reads that field.
                        fetchVolumeDiscounts();
                    } else {
                        weeklyVolumeDiscLayout.setVisibility(GONE);
                    }
                    System.out.println("PPPPPPPPPP" + pastSixDaysTotal);
                    System.out.println("VVVVVVVVV" + vdWalletBalance);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    // Only a number parse failure hides the widget; a JSON error is only logged
                    // and leaves the widget as it was.
                    weeklyVolumeDiscLayout.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Fetches the dashboard promotion banner data from the server for the current user's
     * account id and loads either a video (WebView) or image banner from the response.
     */
    private void fetchPromotionBanner() {
        JSONObject requestBody = new JSONObject();
        // Same account-level endpoint as checkAppVersion; here only the eventApp field is read.
        String url = ApiUrls.getAppDashboardUrl + Uri.encode(userAccountId);
        JsonApi.getJson(getActivity(), url, requestBody, false, new ResponseCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                JSONObject jsonData;
                int statusCode;
                try {
                    jsonObject = new JSONObject(response);
                    statusCode = jsonObject.getInt("status");
                    if (statusCode == 200) {
                        jsonData = jsonObject.getJSONObject("data");
                        // If eventApp is missing, the banner layout keeps the visibility
                        // showWidgetLayout gave it.
                        if (jsonData.has("eventApp") && !jsonData.isNull("eventApp")) {
                            String value = jsonData.getString("eventApp");
                            if (!value.isEmpty()) {
                                String imgUrl = jsonData.getString("eventApp");
                                // Only the last path segment is checked for .mp4. A URL ending in
                                // promo.mp4 is loaded as a video; one ending in banner.jpg is
                                // loaded as an image, even if a folder name contains .mp4.
                                int index = imgUrl.lastIndexOf('/');
                                if (index > -1) {
                                    imgUrl = imgUrl.substring(index + 1);
                                }
                                if (imgUrl.contains(".mp4")) {
                                    loadPromoContent(value);
                                } else {
                                    webPromotion.setVisibility(GONE);
                                    bannerImage.setVisibility(VISIBLE);
                                    // Images skip the disk cache, so a new banner at the same URL
                                    // is fetched again, and a failed load shows the error
                                    // placeholder.
                                    Glide.with(context).load(value)
                                            .placeholder(R.color.light_gray)
                                            .error(R.drawable.no_img_vid_diamond)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(bannerImage);
                                }
                                // The layout is shown for both video and image banners; an empty
                                // eventApp hides it.
                                promotionBannerLayout.setVisibility(VISIBLE);
                            } else {
                                promotionBannerLayout.setVisibility(GONE);
                            }
                        }
                    } else {
                        promotionBannerLayout.setVisibility(GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The exception message is shown to the user as well as logged.
                    ToastUtils.showToast(context, e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the saved search criteria by the given ID and opens the stone list
     * fragment with the retrieved search criteria for the current user.
     *
     * @param saveId the ID of the saved search criteria to load.
     */
    private void openSavedSearchStones(String saveId) {
        JSONObject requestBody = new JSONObject();

        // The saved search id is URL-encoded into the criteria-by-id endpoint.
        String url = String.format(ApiUrls.searchCriteriaGetByIdUrl, Uri.encode(saveId));

        JsonApi.getJson(getActivity(), url, requestBody, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                JSONObject jsonData;

                int statusCode;
                String message;
                try {
                    jsonObject = new JSONObject(response);
                    statusCode = jsonObject.getInt("status");
                    message = jsonObject.getString("message");

                    if (statusCode == 200) {

                        jsonData = jsonObject.getJSONObject("data");
                        // The stored criteria are sent on with the current userId added, and
                        // CartFragment runs them as a saved-stone search.
                        jsonData.put("userId", userId);

                        String className = CartFragment.class.getName();
                        CartFragment fragment = new CartFragment(jsonData, SearchType.saveStone);
                        ((MainActivity) context).openFragment(fragment, className, true);

                    } else {
                        // A non-200 status shows the server's message and opens nothing.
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
     * Fetches the first 3 saved search criteria for the current user and populates
     * the saved search widget.
     */
    private void fetchSavedSearches() {
        // Cleared before the request, so positions from the old list do not match any row until
        // the reload finishes.
        savedSearches.clear();
        JSONObject requestBody;
        requestBody = new JSONObject();
        // Requests page 0 with a size of 3, which limits the widget to three rows.
        String url = String.format(ApiUrls.getAllSaveSearchPaginatedUrl,
                Uri.encode(userId), (0), (3));

        JsonApi.getJson(getActivity(), url, requestBody, true, new ResponseCallback() {


            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                JSONArray jsonArray;
                JSONObject jsonObject;
                JSONObject jsonData;
                int statusCode;
                int totalElements = 0;
                try {
                    jsonObject = new JSONObject(response);
                    statusCode = jsonObject.getInt("status");
                    if (statusCode == 200) {
                        jsonData = jsonObject.getJSONObject("data");

                        if (jsonData.has("totalElements")) {
                            totalElements = jsonData.getInt("totalElements");
                        }

                        if (jsonData.has("content")) {

                            jsonArray = jsonData.getJSONArray("content");
                            if (jsonArray.length() > 0) {
                                // Local ids are 1, 2, 3 in response order and are separate from
                                // the server's saveId, which the click and delete paths use.
                                int id = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);

                                    SavedSearch savedSearch = new SavedSearch();
                                    id = id + 1;
                                    savedSearch.setId(id);

                                    if (jsonObject.has("id")) {
                                        savedSearch.setSaveId(jsonObject.getString("id"));
                                    }
                                    if (jsonObject.has("name")) {
                                        savedSearch.setName(jsonObject.getString("name"));
                                    }
                                    if (jsonObject.has("totalAvailable")) {
                                        savedSearch.setTotalStone(jsonObject.getString("totalAvailable"));
                                    }
                                    if (jsonObject.has("totalTwin")) {
                                        savedSearch.setTwinStone(jsonObject.getString("totalTwin"));
                                    }
                                    if (jsonObject.has("totalNewArrival")) {
                                        savedSearch.setNewArrivalStone(jsonObject.getString("totalNewArrival"));
                                    }
                                    if (jsonObject.has("totalRevisedPrice")) {
                                        savedSearch.setRevisedStone(jsonObject.getString("totalRevisedPrice"));
                                    }
                                    if (jsonObject.has("totalBid") && !jsonObject.isNull("totalBid")) {
                                        savedSearch.setTotalBid(jsonObject.getString("totalBid"));
                                    }
                                    if (jsonObject.has("notifyMe")) {
                                        savedSearch.setNotify(jsonObject.getBoolean("notifyMe"));
                                    }
                                    // A missing or null timing becomes an empty string, so the
                                    // equals checks in showNotifyMeDialog get a non-null string.
                                    if (jsonObject.has("notifyTiming") && !jsonObject.isNull("notifyTiming")) {
                                        savedSearch.setNotifyTiming(jsonObject.getString("notifyTiming"));
                                    } else {
                                        savedSearch.setNotifyTiming("");
                                    }

                                    savedSearches.add(savedSearch);
                                }
                                if (savedSearches.size() > 0) {
                                    savedSearchShimmer.stopShimmer();
                                    savedSearchLayout.setVisibility(VISIBLE);
                                    savedSearchShimmer.setVisibility(GONE);
                                    savedSearchRecycler.setVisibility(VISIBLE);
                                    savedSearchRecycler.setLayoutManager(new LinearLayoutManager(context));
                                    savedSearchAdapter = new SavedSearchAdapter(context);
                                    // Stable ids are turned on before the items and the adapter
                                    // are set.
                                    savedSearchAdapter.setHasStableIds(true);
                                    savedSearchAdapter.setItems(savedSearches);
                                    savedSearchRecycler.setAdapter(savedSearchAdapter);
                                    // Row clicks come back to onItemClick, which tells them apart
                                    // by the clicked view's id.
                                    savedSearchAdapter.setItemClickListener(DashboardFragment.this);
                                    // View all appears only when the server reports more than the
                                    // three rows loaded here.
                                    if (totalElements > 3) {
                                        saveSearchViewAll.setVisibility(VISIBLE);
                                    } else {
                                        saveSearchViewAll.setVisibility(GONE);
                                    }
                                }
                            } else {
                                // An empty content array hides the widget and its placeholder.
                                savedSearchShimmer.stopShimmer();
                                savedSearchLayout.setVisibility(GONE);
                                savedSearchShimmer.setVisibility(GONE);
                            }
                        } else {
                            return;
                        }
                    } else {
                        savedSearchShimmer.stopShimmer();
                        savedSearchLayout.setVisibility(GONE);
                        savedSearchShimmer.setVisibility(GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, e.getMessage());
                }
            }
        });
    }

    /**
     * Builds and displays a sequential showcase feature tour highlighting key dashboard
     * widgets including weekly volume discount, new arrivals, revised price, recommended, and twin stone layouts.
     */
    private static void showFeatureTour() {
        // Static, so it reads the static context and layouts set by the latest onViewCreated; both
        // typefaces load the same font asset.
        final Typeface regularTypeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
        final Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");

        // Every prompt in this tour uses the same settings: touches outside are captured, the
        // circle prompt closes and finishes by itself, and the focal and background colours are
        // fixed.
        MaterialTapTargetPrompt.Builder config1 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(weeklyVolumeDiscLayout)
                .setPrimaryText(context.getResources().getString(R.string.weeklyVolumeDisc))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("Weekly volume Discount Details you can check here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config2 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(arrivalLayout)
                .setPrimaryText(context.getResources().getString(R.string.newArrivals))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("You can check New Arrival stones here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config3 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(revisedPriceLayout)
                .setPrimaryText(context.getResources().getString(R.string.revisedPrice))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("You can check Revised Price stones here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config4 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(recommendedLayout)
                .setPrimaryText(context.getResources().getString(R.string.recommendedStones))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("You can check Recommended stones here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config5 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(twinLayout)
                .setPrimaryText(context.getResources().getString(R.string.twinStone))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("You can check Twin stones here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        // The prompts run in order: weekly volume discount, new arrivals, revised price,
        // recommended, then twin stones.
        new MaterialTapTargetSequence()
                .addPrompt(config1)
                .addPrompt(config2)
                .addPrompt(config3)
                .addPrompt(config4)
                .addPrompt(config5)
                .setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {

                    @Override
                    public void onSequenceComplete() {
                        // The scroll is posted so it runs after the view hierarchy has been laid
                        // out.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, mainRelLayout.getTop());
                            }
                        });
                    }

                })
                .show();

    }

    /**
     * Sends a PUT request to update the notification settings for a saved search,
     * then updates the local saved search notify state on success.
     *
     * @param jsonObject the JSON body containing updated notify settings.
     * @param saveId     the ID of the saved search to update.
     * @param position   the adapter position of the saved search item.
     * @param notify     whether notifications should be enabled.
     */
    private void updateSavedSearchNotify(JSONObject jsonObject, String saveId, int position, boolean notify) {

        // The saved search id is URL-encoded and appended to the update URL; the body is the flag
        // and timing built by showNotifyMeDialog.
        String url = ApiUrls.updateNotifyMeUrl + Uri.encode(saveId);


        JsonApi.putJson(getActivity(), url, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }

            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    // The server's message is shown whatever the status is.
                    ToastUtils.showToast(context, message);
                    if (statusCode == 200) {
                        // Local state and the list change only on status 200, so a rejected update
                        // keeps the old switch state on screen.
                        savedSearches.get(position).setNotify(notify);
                        savedSearchAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, e.getMessage());
                }

            }
        });
    }

    /**
     * Shows a feedback alert dialog prompting the user to visit the contact-us screen
     * to share their feedback or cancel and mark it as seen.
     */
    private void showFeedbackDialog() {
        final View layout = LayoutInflater.from(context)
                .inflate(R.layout.feedback_alert_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        // The dialog cannot be dismissed without a choice, so one of the two buttons is needed to
        // close it.
        builder.setCancelable(false);

        final TextView btnFeedback = (TextView) layout.findViewById(R.id.txtFeedBack);
        final TextView btnCancel = (TextView) layout.findViewById(R.id.txtCancel);
        final AlertDialog dialog = builder.create();

        btnFeedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((MainActivity) context).openFragment(new ContactUsFragment(), ContactUsFragment.class.getName(), false);
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the cancel path tells the server the feedback prompt was handled; the
                // feedback button does not.
                markFeedbackSeen();
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * Shows a fingerprint authentication dialog with options to enable fingerprint login
     * or skip the setup, and continues the first-time login flow accordingly.
     */
    private void showFingerprintDialog() {

        final View layout = LayoutInflater.from(context)
                .inflate(R.layout.finger_alert_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setCancelable(false);

        GifImageView fingerGif = (GifImageView) layout.findViewById(R.id.imgFinger);
        fingerGif.setImageResource(R.drawable.fingerprint_dialog);

        final Button btnEnable = (Button) layout.findViewById(R.id.btnEnable);
        final Button btnSkip = (Button) layout.findViewById(R.id.btnSkip);
        final AlertDialog dialog = builder.create();

        btnEnable.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Enabling stores the fingerprint preference before the dialog closes.
                PrefsStore.setFingerTouch(context, true);

                // Enable and skip both go on to the full tour if the tutorial is still pending,
                // with true as the argument, so the tour can also show the verification or event
                // dialog.
                if (PrefsStore.isDashboardTutorial(context)) {
                    PrefsStore.setDashboardTutorial(context, false);
                    showDashboardTour(true);
                }

                dialog.dismiss();

            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefsStore.isDashboardTutorial(context)) {
                    PrefsStore.setDashboardTutorial(context, false);
                    showDashboardTour(true);
                }
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * Shows a notification permission alert dialog directing the user to the app's notification settings.
     */
    private void showNotificationDialog() {
        final View layout = LayoutInflater.from(context)
                .inflate(R.layout.notification_alert_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setCancelable(false);

        final TextView btnSetting = (TextView) layout.findViewById(R.id.txtSettings);
        final TextView btnCancel = (TextView) layout.findViewById(R.id.txtCancel);
        final AlertDialog dialog = builder.create();

        btnSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens this app's system settings, where notifications can be turned on.
                UiUtils.openAppSettings(context);
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * Shows a notify-me dialog allowing the user to enable or disable notifications
     * for a saved search and choose the notification timing frequency.
     *
     * @param savedSearch the SavedSearch entity to configure notifications for.
     * @param position    the adapter position of the saved search item.
     */
    private void showNotifyMeDialog(SavedSearch savedSearch, int position) {

        Dialog settingsDialog = new Dialog(context);
        // Makes the dialog window full width with height set by its content.
        settingsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.notify_me_dialog);
        settingsDialog.setCancelable(false);

        Switch switchNotify = (Switch) settingsDialog.findViewById(R.id.switch1);
        RadioButton rbInstantly = (RadioButton) settingsDialog.findViewById(R.id.rdInstantly);
        RadioButton rbDaily = (RadioButton) settingsDialog.findViewById(R.id.rdDaily);
        RadioButton rbWeekly = (RadioButton) settingsDialog.findViewById(R.id.rdWeekly);
        LinearLayout layoutTiming = (LinearLayout) settingsDialog.findViewById(R.id.timingLayout);

        // The switch and timing radios start from the saved search's stored state; a stored timing
        // outside the three known values leaves every radio unchecked.
        if (savedSearch.isNotify()) {
            switchNotify.setChecked(true);
            layoutTiming.setVisibility(VISIBLE);

            if (savedSearch.getNotifyTiming().equals("Instantly")) {
                rbInstantly.setChecked(true);
                rbDaily.setChecked(false);
                rbWeekly.setChecked(false);
            } else if (savedSearch.getNotifyTiming().equals("Daily")) {
                rbInstantly.setChecked(false);
                rbDaily.setChecked(true);
                rbWeekly.setChecked(false);
            } else if (savedSearch.getNotifyTiming().equals("Weekly")) {
                rbInstantly.setChecked(false);
                rbDaily.setChecked(false);
                rbWeekly.setChecked(true);
            }


        } else {
            layoutTiming.setVisibility(GONE);
            switchNotify.setChecked(false);
        }

        switchNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning the switch on selects the stored timing, or Instantly when none is
                // stored. Turning it off hides the timing row and unchecks every radio, so a save
                // then sends no timing.
                if (isChecked) {
                    layoutTiming.setVisibility(VISIBLE);
                    if (savedSearch.getNotifyTiming().equals("") || savedSearch.getNotifyTiming().equals("Instantly")) {
                        rbInstantly.setChecked(true);
                        rbDaily.setChecked(false);
                        rbWeekly.setChecked(false);
                    } else if (savedSearch.getNotifyTiming().equals("Daily")) {
                        rbInstantly.setChecked(false);
                        rbDaily.setChecked(true);
                        rbWeekly.setChecked(false);
                    } else if (savedSearch.getNotifyTiming().equals("Weekly")) {
                        rbInstantly.setChecked(false);
                        rbDaily.setChecked(false);
                        rbWeekly.setChecked(true);
                    }
                } else {
                    layoutTiming.setVisibility(GONE);
                    rbInstantly.setChecked(false);
                    rbDaily.setChecked(false);
                    rbWeekly.setChecked(false);
                }
            }
        });

        TextView btnSave = (TextView) settingsDialog.findViewById(R.id.btnSave);
        TextView btnCancel = (TextView) settingsDialog.findViewById(R.id.btnCancel);

        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    JSONObject jsonObject = new JSONObject();
                    if (switchNotify.isChecked()) {
                        jsonObject.put("flag", true);
                    } else {
                        jsonObject.put("flag", false);
                    }

                    // If no radio is checked, otherData is given null; org.json's put removes the
                    // key for a null value, so the body then has only the flag.
                    if (rbInstantly.isChecked()) {
                        jsonObject.put("otherData", "Instantly");
                    } else if (rbDaily.isChecked()) {
                        jsonObject.put("otherData", "Daily");
                    } else if (rbWeekly.isChecked()) {
                        jsonObject.put("otherData", "Weekly");
                    } else {
                        jsonObject.put("otherData", null);
                    }

                    // When offline, the dialog stays open with a message, so the user can retry
                    // without choosing again.
                    if (DialogHelper.isNetworkAvailable(context)) {
                        updateSavedSearchNotify(jsonObject, savedSearch.getSaveId(), position, switchNotify.isChecked());
                        settingsDialog.dismiss();
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                settingsDialog.dismiss();
            }
        });

        settingsDialog.show();

    }

    /**
     * Checks the locally installed app version against the version returned by the
     * server and shows an update dialog if they differ.
     */
    private void checkAppVersion() {
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            // If the package lookup fails, appVersionName keeps its initial empty value, so any
            // version the server returns counts as different.
            appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject requestBody;
        String url;

        requestBody = new JSONObject();
        url = ApiUrls.getAppDashboardUrl + Uri.encode(userAccountId);

        JsonApi.getJson(getActivity(), url, requestBody, false, new ResponseCallback() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String response) {
                String value;
                Boolean booleanFlag;
                JSONObject jsonObject;
                JSONObject jsonData;
                int statusCode;
                try {
                    jsonObject = new JSONObject(response);
                    statusCode = jsonObject.getInt("status");
                    if (statusCode == 200) {
                        jsonData = jsonObject.getJSONObject("data");
                        if (jsonData.has("androidVersion") && !jsonData.isNull("androidVersion")) {
                            value = jsonData.getString("androidVersion");
                            // Any difference between the local and server version names, not only
                            // a newer server version, shows the update dialog. A missing force
                            // flag throws and is caught below, so no dialog appears.
                            if (!appVersionName.equals(value)) {
                                booleanFlag = jsonData.getBoolean("isForceUpdateAndroid");
                                DialogHelper.showUpdateDialog(getActivity(), booleanFlag);

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Reads the search input, splits it by comma, newline, or space delimiters,
     * and either performs a multi-stone list search or a single stone search
     * depending on the number of tokens found.
     */
    private void performSearch() {

        String inputText = serchEdt.getText().toString().trim();
        List<String> searchParts = new ArrayList<>();
        String tempText = inputText;

        // Each delimiter splits the whole trimmed text on its own, and all the pieces are added to
        // one list. For A,B C the comma split gives A and B C, and the space split gives A,B and
        // C, so four parts are sent.
        if (tempText.contains(",")) {
            final String[] array = tempText.split(",");
            for (final String part : array) {
                searchParts.add(part);
            }
        }

        if (tempText.contains("\n")) {
            final String[] array = tempText.split("\n");
            for (final String part : array) {
                searchParts.add(part);
            }
        }

        if (tempText.contains(" ")) {
            final String[] array = tempText.split(" ");
            for (final String part : array) {
                searchParts.add(part);
            }
        }

        // More than one part opens a list search for all the ids through CartFragment. Text with
        // no delimiter leaves the list empty, and A, gives one part, so both open a single stone.
        if (searchParts.size() > 1) {
            JSONObject requestJson = null;
            try {
                requestJson = new JSONObject();
                requestJson.put("userId", userId);
                requestJson.put("listOfStoneId", new JSONArray(searchParts));

                String className = CartFragment.class.getName();
                CartFragment fragment = new CartFragment(requestJson, SearchType.SearchStone);
                ((MainActivity) context).openFragment(fragment, className, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String billId = "";
            String className = "";
            Fragment nextFragment = null;
            // A revised-price bid opens StoneDetailFragment, otherwise StoneDetailFragment3. Both
            // get the text before the first comma as the id and the full text in the searchValue
            // argument.
            if (isRevisedPriceBid) {
                billId = inputText.split(",")[0];
                LinkType type = LinkType.videoLink;
                Bundle bundle = new Bundle();
                bundle.putString("searchValue", inputText);
                className = StoneDetailFragment.class.getName();
                nextFragment = new StoneDetailFragment("", billId, billId, type, new HashMap<String, String>(), true, SearchSource.search);
                nextFragment.setArguments(bundle);
            } else {
                billId = inputText.split(",")[0];
                LinkType type = LinkType.videoLink;
                Bundle bundle = new Bundle();
                bundle.putString("searchValue", inputText);
                className = StoneDetailFragment3.class.getName();
                nextFragment = new StoneDetailFragment3("", billId, billId, type, new HashMap<String, String>(), true, SearchSource.search);
                nextFragment.setArguments(bundle);
            }
            ((MainActivity) context).openFragment(nextFragment, className, true);
        }
        // After the search the field loses focus, the keyboard is hidden, and the text and any
        // error are cleared, so the field is ready for the next query.
        serchEdt.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(serchEdt.getWindowToken(), 0);
        serchEdt.setText("");
        serchEdt.setError(null);
        serchEdt.clearFocus();
    }

    /**
     * Binds all view references from the given root view to their corresponding
     * class-level fields using findViewById.
     *
     * @param view the inflated root view of the fragment.
     */
    private void bindViews(View view) {
        // Must run before updateUserName, setupListeners and any fetch, since they all use these
        // fields; the static ones are reassigned for every new view.
        ebidResultText = (TextView) view.findViewById(R.id.txtEBidResult);
        ebidResultLayout = (LinearLayout) view.findViewById(R.id.layoutEBidResult);
        promoLayout = (LinearLayout) view.findViewById(R.id.layoutPromo);
        stoneIdLayout = (LinearLayout) view.findViewById(R.id.stoneIdLayout);
        bottomViewLayout = (LinearLayout) view.findViewById(R.id.linearBottomView);
        cartLayout = (LinearLayout) view.findViewById(R.id.llCart);
        wishlistLayout = (LinearLayout) view.findViewById(R.id.llWishlist);
        offerDiscLayout = (LinearLayout) view.findViewById(R.id.llOfferdisc);
        confirmedLayout = (LinearLayout) view.findViewById(R.id.llConfirmed);
        alvoRioLayout = (LinearLayout) view.findViewById(R.id.llAlvorio);
        viewRequestLayout = (LinearLayout) view.findViewById(R.id.llViewrequest);
        mainRelLayout = (RelativeLayout) view.findViewById(R.id.mainRelLayout);
        drawerImage = (ImageView) view.findViewById(R.id.imgDrawer);
        notificationImage = (ImageView) view.findViewById(R.id.imgNotification);
        settingsImage = (ImageView) view.findViewById(R.id.imgSettings);
        userProfileText = (TextView) view.findViewById(R.id.txtUserProfile);
        userNameText = (TextView) view.findViewById(R.id.txtUserName);
        welcomeText = (TextView) view.findViewById(R.id.txtWelcome);
        eBidCardImgHomePg = (ImageView) view.findViewById(R.id.ivEBid);
        ebidStonesText = (TextView) view.findViewById(R.id.txtEBidStones);
        ebidCheckButton = (TextView) view.findViewById(R.id.txtEBidCheck);
        ebidTimerText = (TextView) view.findViewById(R.id.txtEBidTimer);
        ebidFutureTimerText = (TextView) view.findViewById(R.id.txtEBidStonesfutureTimer);
        searchImage = (ImageView) view.findViewById(R.id.imgSearch);
        bidResultImage = (ImageView) view.findViewById(R.id.imgBidResult);
        dawResultImage = (ImageView) view.findViewById(R.id.imgDAWResult);
        serchEdt = (EditText) view.findViewById(R.id.edtSearch);
        dimSearchButton = (TextView) view.findViewById(R.id.btnDimSearch);
        revisedTitle = (TextView) view.findViewById(R.id.txtRevTitle);
        ebidTitle = (TextView) view.findViewById(R.id.txtEBid);
        dealsTitle = (TextView) view.findViewById(R.id.txtDeal);
        newArrivalButton = (TextView) view.findViewById(R.id.btnNewArrival);
        rcTitle = (TextView) view.findViewById(R.id.txtRCTitle);
        twinTitle = (TextView) view.findViewById(R.id.txtTwinTitle);
        searchLayout = (LinearLayout) view.findViewById(R.id.layoutSearch);
        arrivalLayout = (LinearLayout) view.findViewById(R.id.layoutArrival);
        dealsLayout = (LinearLayout) view.findViewById(R.id.layoutDeals);
        searchCategoryLayout = (LinearLayout) view.findViewById(R.id.searchCategoryIconsLayout);
        recommendedLayout = (LinearLayout) view.findViewById(R.id.layoutRecommendedStone);
        twinLayout = (LinearLayout) view.findViewById(R.id.layoutTwinStone);
        revisedPriceLayout = (LinearLayout) view.findViewById(R.id.layoutRevisedPrice);
        ebidLayout = (LinearLayout) view.findViewById(R.id.layoutEBid);
        ebidFutureLayout = (LinearLayout) view.findViewById(R.id.layoutEBidfuture);
        pastSearchLayout = (LinearLayout) view.findViewById(R.id.linear_past_search);
        userTapLayout = (LinearLayout) view.findViewById(R.id.userLinearTapLayout);
        weeklyVolumeDiscLayout = (LinearLayout) view.findViewById(R.id.weeklyVolumeDiscLayout);
        eligibleTitle = (TextView) view.findViewById(R.id.txtTitleEligible);
        eligibleDiscText = (TextView) view.findViewById(R.id.txtEligibleDisc);
        daysText = (TextView) view.findViewById(R.id.txtDays);
        weeklyRangeRecycler = (RecyclerView) view.findViewById(R.id.recRange);
        totalTitle = (TextView) view.findViewById(R.id.txtTitleTotal);
        totalPurchaseText = (TextView) view.findViewById(R.id.txtTotalPurchase);
        finalDescText = (TextView) view.findViewById(R.id.txtFinalDesc);
        weeklyVolumeTitle = (TextView) view.findViewById(R.id.txtTitleWVD);
        savedSearchShimmer = (ShimmerFrameLayout) view.findViewById(R.id.shimmerSavedSearchLayout);
        savedSearchLayout = (LinearLayout) view.findViewById(R.id.savedSearchLayout);
        saveSearchTitle = (TextView) view.findViewById(R.id.txtTitleSaveSearch);
        saveSearchViewAll = (TextView) view.findViewById(R.id.txtSaveSearchViewAll);
        savedSearchRecycler = (RecyclerView) view.findViewById(R.id.recSaveSearch);
        userIconsLayout = (LinearLayout) view.findViewById(R.id.userIconsLayout);
        userIconsRecycler = (RecyclerView) view.findViewById(R.id.recUserIcons);
        featuredShimmer = (ShimmerFrameLayout) view.findViewById(R.id.shimmerFeatureFrameLayout);
        featuredLayout = (LinearLayout) view.findViewById(R.id.featuredLayout);
        featuredTitle = (TextView) view.findViewById(R.id.txtTitleFeatured);
        featuredViewAll = (TextView) view.findViewById(R.id.txtFeaturedViewAll);
        featuredRecycler = (RecyclerView) view.findViewById(R.id.recFeatured);
        promotionBannerLayout = (LinearLayout) view.findViewById(R.id.promotionBannerLayout);
        bannerImage = (ImageView) view.findViewById(R.id.imgBanner);
        webPromotion = (WebView) view.findViewById(R.id.webPromotion);
        scrollView = (NestedScrollView) view.findViewById(R.id.scrForm);
        pastSearchImage = (ImageView) view.findViewById(R.id.iv_past_search);
        cartCountText = (TextView) view.findViewById(R.id.tv_cartCount);
        wishlistCountText = (TextView) view.findViewById(R.id.tv_WLCount);
        offerCountText = (TextView) view.findViewById(R.id.tv_ODCount);
        confirmedCountText = (TextView) view.findViewById(R.id.tv_confirmedCount);
        alvoRioCountText = (TextView) view.findViewById(R.id.tv_SHCount);
        viewRequestCountText = (TextView) view.findViewById(R.id.tv_VRCount);
        promotionText = (TextView) view.findViewById(R.id.txtpromotion);
        promoImage = (ImageView) view.findViewById(R.id.imgpromo);
        ebidFutureImage = (ImageView) view.findViewById(R.id.ivEBidfuture);
        bidFutureTitle = (TextView) view.findViewById(R.id.bidfuturetitle);
        exploreDawText = (TextView) view.findViewById(R.id.txtexploreDaw);
        hoursText = (TextView) view.findViewById(R.id.txthours);
        minsText = (TextView) view.findViewById(R.id.txtmins);
        secsText = (TextView) view.findViewById(R.id.txtsecs);
    }

    /**
     * Shows the appropriate widget layout based on the widget layout name key
     * and loads its data from the server.
     *
     * @param key the layout name key identifying the widget (e.g. "userIconsLayout").
     * @return the shown LinearLayout widget, or null if the key is unrecognized.
     */
    private LinearLayout showWidgetLayout(String key) {

        // Returns the layout and starts its content load; weekly volume and user icons become
        // visible in their own loaders, while the other widgets are shown here before their fetch.
        LinearLayout result = null;
        if (key.equalsIgnoreCase("userIconsLayout")) {
            result = userIconsLayout;
            // loadUserIcons makes the layout visible and starts the counter chain.
            loadUserIcons();
        } else if (key.equalsIgnoreCase("weeklyVolumeDiscLayout")) {
            result = weeklyVolumeDiscLayout;
            // The weekly widget becomes visible only when the tier request returns status 200.
            fetchWeeklyVolumeDiscount();
        } else if (key.equalsIgnoreCase("searchCategoryIconsLayout")) {
            result = searchCategoryLayout;
            // The search category widget has no data to fetch; showing it is enough.
            result.setVisibility(VISIBLE);
        } else if (key.equalsIgnoreCase("savedSearchLayout")) {
            result = savedSearchLayout;
            result.setVisibility(VISIBLE);
            // The shimmer starts before the request, and fetchSavedSearches stops it once a
            // response is handled.
            savedSearchShimmer.startShimmer();
            fetchSavedSearches();
        } else if (key.equalsIgnoreCase("featuredLayout")) {
            result = featuredLayout;
            result.setVisibility(VISIBLE);
            featuredShimmer.startShimmer();
            fetchFeaturedStones();
        } else if (key.equalsIgnoreCase("promotionBannerLayout")) {
            result = promotionBannerLayout;
            result.setVisibility(VISIBLE);
            fetchPromotionBanner();
        }
        // Records the layout last handled, overwriting whatever findWidgetLayout stored.
        selectedWidgetLayout = result;
        return selectedWidgetLayout;
    }

    /**
     * Attaches click listeners to the interactive dashboard views, hides the promo
     * layout during 2023, and adds the saved widget layouts in their list order:
     * the first three at once, the rest on the first scroll.
     */
    private void setupListeners() {
        ebidResultText.setOnClickListener(this);
        promoLayout.setOnClickListener(this);
        promotionText.setOnClickListener(this);
        notificationImage.setOnClickListener(this);
        settingsImage.setOnClickListener(this);
        drawerImage.setOnClickListener(this);
        // The eBid check button stays unclickable until fetchUserStatusFlags sees an active eBid.
        ebidCheckButton.setClickable(false);
        searchImage.setOnClickListener(this);
        exploreDawText.setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();
        int gigin = calendar.get(Calendar.MONTH);
        // Only the year from this calendar is used, to hide the promo layout in one fixed year.
        int thisYear = calendar.get(Calendar.YEAR);
        int gigin1 = calendar.get(Calendar.DATE);
        int gigin2 = calendar.get(Calendar.ERA);
        int year = calendar.get(Calendar.DAY_OF_MONTH);

        if (thisYear == 2023) {
            promoLayout.setVisibility(GONE);
        }
        // The keyboard's search action runs the same checks as the search icon: blank text shows
        // an error and keeps focus, and any other text runs performSearch.
        serchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (!serchEdt.getText().toString().trim().isEmpty()) {
                        performSearch();
                    } else {
                        serchEdt.setError(context.getResources().getString(R.string.searchRequired));
                        serchEdt.requestFocus();
                    }

                    // Returning true marks the search action as handled; other actions return
                    // false and keep their default handling.
                    return true;
                }
                return false;
            }
        });

        searchLayout.setOnClickListener(this);
        arrivalLayout.setOnClickListener(this);
        dealsLayout.setOnClickListener(this);
        saveSearchViewAll.setOnClickListener(this);
        featuredViewAll.setOnClickListener(this);
        recommendedLayout.setOnClickListener(this);
        twinLayout.setOnClickListener(this);
        revisedPriceLayout.setOnClickListener(this);
        ebidCheckButton.setOnClickListener(this);
        selectedWidgetLayout = null;

        // Saved widget choices come first; when none are stored, the default list is used.
        ArrayList<WidgetsName> savedWidgetList = widgetStore.getAllWidgets();
        if (savedWidgetList.size() == 0) {
            savedWidgetList.addAll(buildWidgetList());
        }

        // Ascending listOrder sets the order in which widgets are stacked below each other.
        Collections.sort(savedWidgetList, new Comparator() {
            public int compare(Object o1, Object o2) {

                WidgetsName x1 = (WidgetsName) o1;
                WidgetsName x2 = (WidgetsName) o2;
                int sComp = (int) (x1.getListOrder() - x2.getListOrder());

                if (sComp != 0) {
                    return sComp;
                }
                return 0;
            }
        });

        // The first three widgets in order are placed at once, which needs at least three entries
        // in the list; the default list has six. A widget with isAdd other than 1 is skipped, and
        // the next one is placed below the last widget actually added.
        for (int i = 0; i < 3; i++) {
            if (savedWidgetList.get(i).getIsAdd() == 1) {
                addWidgetBelow(i, savedWidgetList.get(i).getLayoutName());
            }
        }

        hasLoadedWidgets = false;
        // The first scroll event of any kind places the remaining widgets; the flag stops later
        // events from adding them again.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                if (!hasLoadedWidgets) {
                    hasLoadedWidgets = true;
                    for (int i = 3; i < savedWidgetList.size(); i++) {
                        if (savedWidgetList.get(i).getIsAdd() == 1) {
                            String key = savedWidgetList.get(i).getLayoutName();
                            addWidgetBelow(i, key);
                        }
                    }
                }


            }
        });

        pastSearchImage.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        wishlistLayout.setOnClickListener(this);
        offerDiscLayout.setOnClickListener(this);
        confirmedLayout.setOnClickListener(this);
        alvoRioLayout.setOnClickListener(this);
        viewRequestLayout.setOnClickListener(this);
    }

    /**
     * Returns the LinearLayout matching the given layout name key and sets it as the
     * currently selected widget layout.
     *
     * @param key the layout name key to look up.
     * @return the matching LinearLayout, or null if the key is unrecognized.
     */
    private LinearLayout findWidgetLayout(String key) {

        // Looks up the layout without loading anything, and also records it as the selected
        // widget.
        LinearLayout result = null;
        if (key.equalsIgnoreCase("userIconsLayout")) {
            result = userIconsLayout;
        } else if (key.equalsIgnoreCase("weeklyVolumeDiscLayout")) {
            result = weeklyVolumeDiscLayout;
        } else if (key.equalsIgnoreCase("searchCategoryIconsLayout")) {
            result = searchCategoryLayout;
        } else if (key.equalsIgnoreCase("savedSearchLayout")) {
            result = savedSearchLayout;
        } else if (key.equalsIgnoreCase("featuredLayout")) {
            result = featuredLayout;
        } else if (key.equalsIgnoreCase("promotionBannerLayout")) {
            result = promotionBannerLayout;
        }
        selectedWidgetLayout = result;
        return selectedWidgetLayout;
    }

    /**
     * Loads the given promotional video URL into the WebView of the promotion banner layout,
     * or hides the banner when the URL is empty.
     *
     * @param url the video URL to load.
     */
    private void loadPromoContent(String url) {
        // A null or empty URL hides the banner, the WebView and the image.
        if (url != null && !url.equals("")) {
            promotionBannerLayout.setVisibility(VISIBLE);
            webPromotion.setVisibility(VISIBLE);
            bannerImage.setVisibility(GONE);

            WebSettings webSetting = webPromotion.getSettings();
            // Cache and history are cleared before every load, so a new video URL does not show
            // stale content.
            webPromotion.clearCache(true);
            webPromotion.clearHistory();
            // JavaScript and DOM storage are turned on for the video page; a wide viewport with
            // overview mode fits the page to the banner width, and pinch zoom works without
            // on-screen buttons.
            webSetting.setJavaScriptEnabled(true);
            webSetting.setDomStorageEnabled(true);
            webSetting.setMinimumFontSize(10);
            webSetting.setLoadWithOverviewMode(true);
            webSetting.setUseWideViewPort(true);
            webSetting.setBuiltInZoomControls(true);
            webSetting.setDisplayZoomControls(false);
            webPromotion.setVerticalScrollBarEnabled(false);
            webSetting.setSaveFormData(false);
            // Setting a WebViewClient keeps page navigation inside this WebView instead of sending
            // it to an outside browser.
            webPromotion.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap a) {
                    super.onPageStarted(view, url, a);
                }

            });
            webPromotion.loadUrl(url);
        } else {
            promotionBannerLayout.setVisibility(GONE);
            webPromotion.setVisibility(GONE);
            bannerImage.setVisibility(GONE);
        }
    }

    /**
     * Places the specified widget layout below the previously added widget (the first one
     * below the stone id layout) and loads the widget's content.
     *
     * @param index  the position index of the widget in the widget list.
     * @param weekly the layout name key identifying the widget to show.
     */
    private void addWidgetBelow(int index, String weekly) {
        RelativeLayout.LayoutParams params;
        try {
            // New parameters are made for every call; width matches the parent and height wraps
            // the content.
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The first widget actually added anchors below the stone id layout. Each later one
            // anchors below the last widget actually added, so skipped widgets leave no gap.
            if (index == 0 || lastWidgetName == null) {
                // The stone id layout is the fixed anchor for the first widget placed; later
                // widgets chain below it through lastWidgetName.
                lastWidgetName = weekly;
                widgetLayout = (LinearLayout) findWidgetLayout(weekly);
                params.addRule(RelativeLayout.BELOW, stoneIdLayout.getId());
                widgetLayout.setLayoutParams(params);
                // Loading starts only after the layout parameters are set, so the widget appears
                // in its final place.
                showWidgetLayout(weekly);

            } else if (index == 1) {
                widgetLayout = (LinearLayout) findWidgetLayout(weekly);
                // Looks up the anchor by name; this also overwrites selectedWidgetLayout, which
                // showWidgetLayout then resets. Branches 1 to 6 do the same work, and an index
                // above 6 places nothing.
                params.addRule(RelativeLayout.BELOW, findWidgetLayout(lastWidgetName).getId());
                widgetLayout.setLayoutParams(params);
                showWidgetLayout(weekly);
                // The name is updated after placement, so the next widget goes below this one. For
                // userIcons with isAdd 1, weekly with isAdd 0 and searchCategory with isAdd 1,
                // searchCategory ends up below userIcons.
                lastWidgetName = weekly;
            } else if (index == 2) {
                widgetLayout = (LinearLayout) findWidgetLayout(weekly);
                params.addRule(RelativeLayout.BELOW, findWidgetLayout(lastWidgetName).getId());
                widgetLayout.setLayoutParams(params);
                showWidgetLayout(weekly);
                lastWidgetName = weekly;
            } else if (index == 3) {
                widgetLayout = (LinearLayout) findWidgetLayout(weekly);
                params.addRule(RelativeLayout.BELOW, findWidgetLayout(lastWidgetName).getId());
                widgetLayout.setLayoutParams(params);
                showWidgetLayout(weekly);
                lastWidgetName = weekly;
            } else if (index == 4) {
                widgetLayout = (LinearLayout) findWidgetLayout(weekly);
                params.addRule(RelativeLayout.BELOW, findWidgetLayout(lastWidgetName).getId());
                widgetLayout.setLayoutParams(params);
                showWidgetLayout(weekly);
                lastWidgetName = weekly;
            } else if (index == 5) {
                widgetLayout = (LinearLayout) findWidgetLayout(weekly);
                params.addRule(RelativeLayout.BELOW, findWidgetLayout(lastWidgetName).getId());
                widgetLayout.setLayoutParams(params);
                showWidgetLayout(weekly);
                lastWidgetName = weekly;
            } else if (index == 6) {
                widgetLayout = (LinearLayout) findWidgetLayout(weekly);
                params.addRule(RelativeLayout.BELOW, findWidgetLayout(lastWidgetName).getId());
                widgetLayout.setLayoutParams(params);
                showWidgetLayout(weekly);
                lastWidgetName = weekly;
            }
        } catch (Exception e) {
            // An unknown layout name makes findWidgetLayout return null; the exception that
            // follows is caught here, so that widget is skipped and the rest still load.
            e.printStackTrace();
        }
    }

    /**
     * Displays the user's full name and first initial as their profile initial
     * in the dashboard header views.
     */
    private void updateUserName() {
        // The full name is shown only when both parts exist; the avatar text is the first
        // character of the first name in upper case, so a name starting with a lowercase m shows
        // M.
        if (firstName != null && lastName != null) {
            userNameText.setText(firstName + " " + lastName);
        }
        if (firstName != null) {
            userProfileText.setText(String.valueOf(firstName.charAt(0)).toUpperCase());
        }

    }

    /**
     * Primes the user icons list from the built icons model, sets up the grid
     * recycler view, then fires a network call to populate their counts.
     */
    private void loadUserIcons() {
        // The static list is emptied and refilled in place with fresh icons, so every badge starts
        // with the counts built into the icons until the counter chain updates them.
        userIcons.clear();
        userIcons.addAll(buildUserIcons());
        // A three-column grid puts the six icons in two rows.
        userIconsRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        userIconAdapter = new UserIconAdapter(context, userIcons);
        userIconsRecycler.setAdapter(userIconAdapter);
        userIconAdapter.setItemClickListener(DashboardFragment.this);
        userIconsLayout.setVisibility(VISIBLE);
        // Starts the cart, wishlist and offer count fetch, which then chains the view request and
        // alvoRio counts.
        fetchUserCounts();
    }

    /**
     * Initializes shared preferences, fetches user credentials from the session manager,
     * and decides whether to show fingerprint setup, feedback, or notification prompts
     * based on first-login state and notification reminder timing.
     */
    private void initUserData() {
        // WidgetStore must exist before setupListeners reads the saved widget list, which is why
        // onViewCreated calls this method first.
        widgetStore = new WidgetStore(context);
        userPrefs = new SessionManager(context);
        HashMap<String, String> user = userPrefs.getUserDetails();
        // Reads the ids, name parts and image entry from the session map; a missing key gives
        // null.
        userAccountId = user.get("idOfUser");
        userId = user.get("uId");
        firstName = user.get("firstname");
        lastName = user.get("lastname");
        extraUserInfo = user.get(SessionManager.imageKey);

        // On API 23 and later, the first login clears its flag and checks fingerprint support, and
        // the tour follows from that dialog. Older versions show the tour directly if it is still
        // pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PrefsStore.isFirstTimeLogin(context)) {
                PrefsStore.setFirstTimeLogin(context, false);
                checkFingerprintSupport();
            }
        } else {
            if (PrefsStore.isDashboardTutorial(context)) {
                PrefsStore.setDashboardTutorial(context, false);
                showDashboardTour(true);
            }
        }

        // The count is stored as text and parsed here, so a stored value that is not a number
        // throws.
        int count = Integer.parseInt(PrefsStore.getNotificationCount(context));

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 0);
        // Today's date as day, short month and year, compared with the stored last date to count
        // each calendar day once.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
        String curDate = format.format(cal.getTime());

        // Checked before this visit is counted: when 30 days have been counted, the date and count
        // reset and the notification prompt appears if notifications are off. The reset date then
        // makes the step below count today as 1.
        if (count == 30) {
            PrefsStore.setLastDate(context, "");
            PrefsStore.setNotificationCount(context, String.valueOf(0));
            boolean isEnable = NotificationUtils.isNotificationAllowed(context);

            if (!isEnable) {
                showNotificationDialog();
            }
        }

        // One-shot flag set by fetchUserStatusFlags; it is cleared before the dialog is shown, so
        // the dialog appears once per flag.
        if (PrefsStore.isFeedbackMsg(context)) {
            PrefsStore.setFeedbackMsg(context, false);
            showFeedbackDialog();
        }

        // The count goes up at most once per calendar day, however many times the dashboard is
        // created that day.
        if (PrefsStore.getLastDate(context).isEmpty() || !PrefsStore.getLastDate(context).equals(curDate)) {
            count += 1;
            PrefsStore.setNotificationCount(context, String.valueOf(count));
            PrefsStore.setLastDate(context, curDate);
        }
    }

    /**
     * Starts the guided showcase feature tour for the full dashboard layout.
     * After the first step it optionally shows an email verification or event dialog,
     * and when the tour ends it continues with the feature tour.
     *
     * @param isEmailVerified flag indicating whether to show the dialog after the first step.
     */
    public static void showDashboardTour(boolean isEmailVerified) {
        // Static, so it uses the static context and layouts from the latest onViewCreated; both
        // typefaces load the same font asset.
        final Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
        final Typeface regularTypeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");

        // The first prompt highlights the diamond search entry and uses localized text; it sets no
        // focal colour, unlike the later prompts.
        MaterialTapTargetPrompt.Builder config1 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(searchLayout)
                .setPrimaryText(context.getResources().getString(R.string.dimondSearch))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText(context.getResources().getString(R.string.dimondSearchDes))
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config2 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(pastSearchLayout)
                .setPrimaryText(context.getResources().getString(R.string.pastSearches))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("It will show you the past searches you have done.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config3 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(ebidLayout)
                .setPrimaryText(context.getResources().getString(R.string.bid))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("You can check bid here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config4 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(cartLayout)
                .setPrimaryText(context.getResources().getString(R.string.cartTilte))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("Your carted stones you can check here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config5 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(wishlistLayout)
                .setPrimaryText(context.getResources().getString(R.string.wishList))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("You can check your wishlisted stones here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config6 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(offerDiscLayout)
                .setPrimaryText(context.getResources().getString(R.string.offerDisc))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("You can check Offer Discount stones here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config7 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(confirmedLayout)
                .setPrimaryText(context.getResources().getString(R.string.confirmed))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("You can check Confirmed stones here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config8 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(alvoRioLayout)
                .setPrimaryText(context.getResources().getString(R.string.alvoRio))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("You can check your onHold stones here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config9 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(viewRequestLayout)
                .setPrimaryText(context.getResources().getString(R.string.viewReuest))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("Your requested to view stones are shown here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        // The prompts run in order: search, past searches, bid card, cart, wishlist, offer
        // discount, confirmed, alvoRio and view requests.
        new MaterialTapTargetSequence()
                .addPrompt(config1)
                .setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {

                    @Override
                    public void onSequenceComplete() {
                        // Below API 23, initUserData does not clear the first-login flag, so it is
                        // cleared here. An unverified user then gets the email verification
                        // dialog, or the biometric dialog when the show-event flag is set.
                        if (isEmailVerified) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                PrefsStore.setFirstTimeLogin(context, false);
                            }
                            if (!PrefsStore.isVerify(context)) {
                                DialogFragment dialog;
                                if (!PrefsStore.isShowEvent(context)) {
                                    dialog = new EmailVerifyDialog();
                                } else {
                                    dialog = new BiometricPromptDialog();
                                }
                                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), dialog.getTag());
                            }
                        }
                    }

                })
                .addPrompt(config2)
                .addPrompt(config3)
                .addPrompt(config4)
                .addPrompt(config5)
                .addPrompt(config6)
                .addPrompt(config7)
                .addPrompt(config8)
                .addPrompt(config9)
                .show()
                .setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {

                    @Override
                    public void onSequenceComplete() {
                        // Posted so the scroll runs after layout; it scrolls to the bottom of the
                        // search category widget, where the feature tour's targets are, and then
                        // starts that tour.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, searchCategoryLayout.getBottom());
                                showFeatureTour();
                            }
                        });
                    }

                });
    }

    /**
     * Starts the guided showcase feature tour for the dashboard without the bid card.
     * After the first step it optionally shows an email verification or event dialog,
     * and when the tour ends it continues with the feature tour.
     *
     * @param isEmailVerified flag indicating whether to show the dialog after the first step.
     */
    public static void showDashboardTourCompact(boolean isEmailVerified) {
        // Same as showDashboardTour but without the bid card prompt; fetchUserStatusFlags uses it
        // when no eBid is active.
        final Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
        final Typeface regularTypeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");

        MaterialTapTargetPrompt.Builder config1 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(searchLayout)
                .setPrimaryText(context.getResources().getString(R.string.dimondSearch))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText(context.getResources().getString(R.string.dimondSearchDes))
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config2 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(pastSearchLayout)
                .setPrimaryText(context.getResources().getString(R.string.pastSearches))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("It will show you the past searches you have done.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config4 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(cartLayout)
                .setPrimaryText(context.getResources().getString(R.string.cartTilte))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("Your carted stones you can check here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config5 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(wishlistLayout)
                .setPrimaryText(context.getResources().getString(R.string.wishList))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("You can check your wishlisted stones here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config6 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(offerDiscLayout)
                .setPrimaryText(context.getResources().getString(R.string.offerDisc))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("You can check Offer Discount stones here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config7 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(confirmedLayout)
                .setPrimaryText(context.getResources().getString(R.string.confirmed))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("You can check Confirmed stones here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config8 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(alvoRioLayout)
                .setPrimaryText(context.getResources().getString(R.string.alvoRio))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("You can check your onHold stones here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        MaterialTapTargetPrompt.Builder config9 = new MaterialTapTargetPrompt.Builder((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(viewRequestLayout)
                .setPrimaryText(context.getResources().getString(R.string.viewReuest))
                .setPrimaryTextTypeface(regularTypeface1)
                .setSecondaryText("Your requested to view stones are shown here.")
                .setSecondaryTextTypeface(regularTypeface)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setFocalColour(Color.argb(255, 255, 127, 0))
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary));

        new MaterialTapTargetSequence()
                .addPrompt(config1)
                .setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {

                    @Override
                    public void onSequenceComplete() {
                        // Same pending-dialog logic as the full tour: the first-login flag is
                        // cleared below API 23, and an unverified user gets the verification or
                        // event dialog.
                        if (isEmailVerified) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                PrefsStore.setFirstTimeLogin(context, false);
                            }
                            if (!PrefsStore.isVerify(context)) {
                                DialogFragment dialog;
                                if (!PrefsStore.isShowEvent(context)) {
                                    dialog = new EmailVerifyDialog();
                                } else {
                                    dialog = new BiometricPromptDialog();
                                }
                                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), dialog.getTag());
                            }
                        }
                    }

                })
                .addPrompt(config2)
                .addPrompt(config4)
                .addPrompt(config5)
                .addPrompt(config6)
                .addPrompt(config7)
                .addPrompt(config8)
                .addPrompt(config9)
                .show()
                .setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {

                    @Override
                    public void onSequenceComplete() {
                        // As in the full tour, the view scrolls to the search category widget and
                        // then the feature tour starts.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, searchCategoryLayout.getBottom());
                                showFeatureTour();
                            }
                        });
                    }

                });
    }

    /**
     * Opens the given fragment through the main activity.
     *
     * @param fragment the fragment to navigate to.
     * @param tag      the transaction tag for back-stack management.
     */
    private void pushFragment(Fragment fragment, String tag) {
        ((MainActivity) context).openFragment(fragment, tag, true);
    }

    /**
     * Opens the given fragment through the main activity.
     *
     * @param fragment the fragment to navigate to.
     * @param tag      the transaction tag for back-stack management.
     */
    private void pushFragmentCopy(Fragment fragment, String tag) {
        ((MainActivity) context).openFragment(fragment, tag, true);
    }

    /**
     * Checks whether the current user's email is verified; stores the flag if it is,
     * otherwise shows a verification dialog while the fragment is resumed.
     */
    private void checkEmailVerification() {

        JSONObject requestBody;
        String url;

        requestBody = new JSONObject();
        // userId is URL-encoded into the client endpoint, which returns the isEmailVerified flag.
        url = String.format(ApiUrls.getClientByIdUrl, Uri.encode(userId));

        JsonApi.getJson(getActivity(), url, requestBody, false, new ResponseCallback() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                JSONObject jsonData;
                int statusCode;
                try {
                    jsonObject = new JSONObject(response);
                    statusCode = jsonObject.getInt("status");
                    if (statusCode == 200) {
                        jsonData = jsonObject.getJSONObject("data");

                        if (jsonData.has("isEmailVerified") && !jsonData.isNull("isEmailVerified")) {

                            boolean isEmailVerified = jsonData.getBoolean("isEmailVerified");

                            if (isEmailVerified) {
                                // Storing the verified flag stops onResume from asking again on
                                // later resumes.
                                PrefsStore.setVerify(context, true);
                            } else {

                                // The dialog is shown only while the fragment is resumed, so a
                                // response that arrives after onPause shows nothing.
                                if (isResumed) {
                                    EmailVerifyDialog dialog = new EmailVerifyDialog();
                                    dialog.show(getFragmentManager(), dialog.getTag());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, e.getMessage());
                }
            }
        });
    }

    /**
     * Checks whether the device supports fingerprint authentication and that at least
     * one fingerprint is enrolled before showing the fingerprint enablement dialog.
     */
    private void checkFingerprintSupport() {
        // Both services are fetched before the checks; this runs only on API 23 and later, as
        // initUserData ensures.
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

        // Checks run in this order and stop at the first failure with a message: sensor,
        // permission, enrolled fingerprint, then secure lock screen.
        if (!fingerprintManager.isHardwareDetected()) {
            ToastUtils.showToast(context, "Your Device does not have a Fingerprint Sensor");
        } else if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showToast(context, "Fingerprint authentication permission not enabled");
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            ToastUtils.showToast(context, "Register at least one fingerprint in Settings");
        } else if (!keyguardManager.isKeyguardSecure()) {
            ToastUtils.showToast(context, "Lock screen security not enabled in Settings");
        } else {
            // The enable dialog appears only when all four checks pass.
            showFingerprintDialog();
        }
    }

    /**
     * Sends a PUT request to close the feedback message for the current user.
     */
    private void markFeedbackSeen() {

        JSONObject requestBody;
        String url;

        requestBody = new JSONObject();
        // userId is appended without encoding; both callbacks ignore the result.
        url = ApiUrls.closeFeedBackUrl + userId;

        JsonApi.putJson(getActivity(), url, requestBody, false, new ResponseCallback() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String response) {

            }
        });
    }

    /**
     * Shows a confirmation dialog asking whether the user wants to delete the selected
     * saved search; proceeds with deletion if confirmed.
     *
     * @param position the adapter position of the saved search to delete.
     */
    private void confirmDeleteSavedSearch(int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Title and message get the app font through UiUtils.createFontSpan.
        builder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.delConfirmation)));
        builder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.searchDeleteMsg)));

        builder.setCancelable(false);

        builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion starts from the confirm button, with the position captured when the
                // dialog was opened.
                deleteSavedSearch(position);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Buttons can only be fetched after show, since an AlertDialog creates them when it is
        // shown; their font is set then.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Starts the countdown until the running eBid ends and shows it as hh:mm:ss.
     *
     * @param millis the remaining time in milliseconds.
     */
    private void startEbidCountdown(long millis) {
        // Each countdown has its own field, and an earlier one is cancelled before a new one
        // starts. The lifecycle callbacks cancel both.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Ticks once per second for the given length; onFinish is empty, so the text keeps its
        // last value.
        countdownTimer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // For 3725000 ms, seconds is 3725 mod 60 = 5, minutes is 62 mod 60 = 2 and hours
                // is 1, so the text reads Ends In : 01:02:05. Hours are not wrapped, so 100 hours
                // shows three digits.
                int seconds = (int) (millisUntilFinished / 1000L) % 60;
                int minutes = (int) (millisUntilFinished / 60000L % 60L);
                int hours = (int) (millisUntilFinished / 3600000L);
                ebidTimerText.setText("Ends In : "
                        + String.format("%02d:%02d:%02d", hours, minutes, seconds));
            }
        };
        countdownTimer.start();
    }

    /**
     * Starts the countdown until the scheduled bid begins; the user counts are
     * reloaded once the countdown shows zero.
     *
     * @param millis the remaining time in milliseconds.
     */
    private void startBidCountdown(long millis) {
        // An earlier schedule countdown is cancelled first, so only one updates the fields.
        if (bidCountdownTimer != null) {
            bidCountdownTimer.cancel();
        }
        bidCountdownTimer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Same split as the eBid countdown, but each field is padded to two digits by
                // hand: 7 becomes 07 and 12 stays 12.
                int seconds = (int) (millisUntilFinished / 1000L) % 60;
                int minutes = (int) (millisUntilFinished / 60000L % 60L);
                int hours = (int) (millisUntilFinished / 3600000L);
                String hoursValue = String.valueOf(hours);
                String minutesValue = String.valueOf(minutes);
                String secondsValue = String.valueOf(seconds);
                hoursText.setText(hours < 10 ? "0" + hoursValue : hoursValue);
                minsText.setText(minutes < 10 ? "0" + minutesValue : minutesValue);
                secsText.setText(seconds < 10 ? "0" + secondsValue : secondsValue);
                // The unpadded strings are compared with 0, so this fires on a tick where less
                // than one second is left. Reloading the counts may start a new schedule timer,
                // which cancels this one.
                if (hoursValue.matches("0") && minutesValue.matches("0") && secondsValue.matches("0")) {
                    fetchUserCounts();
                }
            }
        };
        bidCountdownTimer.start();
    }

    /**
     * Deletes the saved search at the given position and reloads the saved search widget.
     *
     * @param position the adapter position of the saved search to delete.
     */
    private void deleteSavedSearch(int position) {
        // Nothing is sent when the list is empty, for example while a reload is under way.
        if (savedSearches.size() > 0) {
            // The server's saveId for the row is appended to the delete URL.
            String url = ApiUrls.deleteSearchCriteriaUrl + savedSearches.get(position).getSaveId();
            JSONObject requestBody = new JSONObject();
            JsonApi.putJson(getActivity(), url, requestBody, true, new ResponseCallback() {
                @Override
                public void onError(String error) {
                    ToastUtils.showToast(context, error);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (statusCode == 200) {
                            ToastUtils.showToast(context, message);
                            // On success the list is cleared, the adapter notified and recycled
                            // rows dropped before the reload, so no old row view is reused with a
                            // shifted position.
                            savedSearches.clear();
                            savedSearchAdapter.notifyDataSetChanged();
                            savedSearchRecycler.getRecycledViewPool().clear();
                            fetchSavedSearches();
                        } else {
                            // A non-200 status only shows the server's message; the list stays as
                            // it was.
                            ToastUtils.showToast(context, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(context, e.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all binding and loading happens in onViewCreated.
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    /**
     * Cancels the running countdowns.
     */
    @Override
    public void onDestroy() {
        // Both countdowns are cancelled here as well, since the timers would otherwise keep
        // posting ticks to views of a destroyed fragment.
        super.onDestroy();

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (bidCountdownTimer != null) {
            bidCountdownTimer.cancel();
        }
    }

    /**
     * Hides the action bar, marks the fragment as not resumed and cancels the running countdowns.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((AppCompatActivity) context).getSupportActionBar().show();
        // Cleared so a late email check does not open a dialog on a screen that is no longer
        // shown.
        isResumed = false;

        // Both countdowns stop while the screen is paused; onResume fetches fresh times and starts
        // new ones.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (bidCountdownTimer != null) {
            bidCountdownTimer.cancel();
        }
    }

    /**
     * Checks the app version, shows the pending verification or event dialog
     * and reloads the dashboard flags and bid schedule.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Any keyboard left open by the previous screen is hidden.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
        // The version check runs on every resume.
        checkAppVersion();
        ((AppCompatActivity) context).getSupportActionBar().hide();
        isResumed = true;

        // Runs only once first login and the tutorial are done: the biometric dialog is shown when
        // the show-event flag is set, otherwise an unverified user's status is checked.
        if (!PrefsStore.isFirstTimeLogin(context) && !PrefsStore.isDashboardTutorial(context)) {
            if (!PrefsStore.isShowEvent(context)) {
                if (!PrefsStore.isVerify(context)) {

                    checkEmailVerification();
                }
            } else {
                final BiometricPromptDialog dialog = new BiometricPromptDialog();
                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), dialog.getTag());
            }
        }

        // Both countdowns are cancelled before the fetches below start new ones, so no two timers
        // update the same fields.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (bidCountdownTimer != null) {
            bidCountdownTimer.cancel();
        }
        // Reloads the eBid flags, which restart the eBid timer, and the bid schedule, which
        // restarts its countdown.
        fetchUserStatusFlags();
        fetchBidScheduleTimer();
    }

    /**
     * Hides the action bar and cancels the running countdowns.
     */
    @Override
    public void onStop() {
        // The action bar, hidden in onResume, is shown again for the next screen, and both
        // countdowns stop.
        super.onStop();

        ((AppCompatActivity) context).getSupportActionBar().show();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (bidCountdownTimer != null) {
            bidCountdownTimer.cancel();
        }
    }

    /**
     * Sets up the user data, views, listeners and dashboard flags, and opens the
     * pending web page if there is one.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context must be set first, since every step below reads it, directly or through the
        // static field.
        context = getActivity();
        DialogHelper.setAppLocale(getActivity());
        ((NavigationHost) context).setCheckedNavItem(R.id.nav_home);

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        // initUserData runs before setupListeners because it creates widgetStore; bindViews runs
        // before updateUserName and setupListeners because they use the bound views.
        initUserData();
        bindViews(view);
        updateUserName();
        setupListeners();
        // The flags are also requested here, on top of the onResume call.
        fetchUserStatusFlags();
        // A pending page replaces the activity's root content with a web view screen, on top of
        // the dashboard.
        if (pendingDeepLink != null) {
            WebViewFragment fragment = new WebViewFragment(pendingDeepLink);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onItemClick(View view, int position) {

        // The keyboard is hidden before any adapter click is handled.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
        String className = "";
        // Adapter clicks are told apart by the clicked view's id; the position indexes the list
        // behind that adapter.
        switch (view.getId()) {
            case R.id.cardHomeFeatured:

                // The guard skips clicks while the list is cleared for a reload.
                if (searchResults.size() > 0) {
                    String stkId = searchResults.get(position).getStock();
                    String certNo = searchResults.get(position).getSerialNo();
                    String billId = searchResults.get(position).getSearchId();

                    className = StoneDetailFragment3.class.getName();
                    LinkType type = LinkType.videoLink;
                    HashMap<String, String> extra = new HashMap<>();
                    boolean showBack = true;
                    SearchSource source = SearchSource.search;

                    // The detail screen gets the pId, stoneId and serialNo values, in that order.
                    Fragment fragment = new StoneDetailFragment3(billId, stkId, certNo, type, extra, showBack, source);
                    ((MainActivity) context).openFragment(fragment, className, true);
                }
                break;

            case R.id.txtName:
            case R.id.mainLayout: {

                // Opening a saved search first clears the stored filter, sort and order
                // preferences, so the result screen starts unfiltered.
                if (DialogHelper.isNetworkAvailable(context)) {
                    PrefsStore.setFilterName(context, "");
                    PrefsStore.setSortName(context, "");
                    PrefsStore.setShortOrder(context, "");
                    if (savedSearches.size() > 0) {
                        openSavedSearchStones(savedSearches.get(position).getSaveId());
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                }
                break;
            }

            // Opens the filter screen in edit mode, with the saved search's id and name passed as
            // arguments.
            case R.id.imgEdit: {
                if (DialogHelper.isNetworkAvailable(context)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("historySearchId", savedSearches.get(position).getSaveId());
                    bundle.putString("SaveSearchName", savedSearches.get(position).getName());
                    bundle.putString("result", "saveSearch");
                    Fragment nextFragment = new DiamondFilterFragment();
                    nextFragment.setArguments(bundle);
                    className = DiamondFilterFragment.class.getName();
                    ((MainActivity) context).openFragment(nextFragment, className, true);
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                }
                break;
            }
            case R.id.imgNotification: {
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (savedSearches.size() > 0) {
                        showNotifyMeDialog(savedSearches.get(position), position);
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                }
                break;
            }
            case R.id.imgDelete: {
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (savedSearches.size() > 0) {
                        confirmDeleteSavedSearch(position);
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.connection_off));
                }
                break;
            }
            // The icon's click key picks the screen; the cart, wishlist, offer discount and
            // confirmed screens need the network, while alvoRio and view requests open without a
            // check.
            case R.id.userLinearTapLayout: {
                String key = userIcons.get(position).getLayoutNameForClick();
                switch (key) {
                    case "cart":
                        if (DialogHelper.isNetworkAvailable(context)) {
                            Fragment nextFragment = new CartFragment(SearchType.CartStone);
                            pushFragmentCopy(nextFragment, CartFragment.class.getName());
                        } else {
                            Toast.makeText(context, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                        }
                        break;

                    case "wishList": {
                        if (DialogHelper.isNetworkAvailable(context)) {
                            // The wishlist, and offerDisc below, are opened with CartFragment's
                            // class name as the transaction tag.
                            Fragment nextFragment = new WishListFragment(SearchType.WishListStone, false, "wishListBack");
                            pushFragmentCopy(nextFragment, CartFragment.class.getName());
                        } else {
                            Toast.makeText(context, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                        }
                        break;
                    }


                    case "confirmed": {
                        if (DialogHelper.isNetworkAvailable(context)) {
                            Fragment nextFragment = new ConfirmedFragment();
                            pushFragmentCopy(nextFragment, ConfirmedFragment.class.getName());
                        } else {
                            Toast.makeText(context, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    case "alvoRio": {
                        className = AlvoRioFragment.class.getName();
                        ((MainActivity) context).openFragment(new AlvoRioFragment(), className, true);
                        break;
                    }
                    case "viewRequest":
                        className = BidCartFragment.class.getName();
                        ((MainActivity) context).openFragment(new BidCartFragment(), className, true);
                        break;
                    case "offerDisc":
                        if (DialogHelper.isNetworkAvailable(context)) {
                            Fragment nextFragment = new OfferDiscountFragment(SearchType.OfferDiscStone);
                            pushFragmentCopy(nextFragment, CartFragment.class.getName());
                        } else {
                            Toast.makeText(context, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any view click is handled.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
        String className = "";

        switch (view.getId()) {
            // The drawer is unlocked on the main activity before it is opened.
            case R.id.imgDrawer: {
                ((MainActivity) context).unlockDrawer();
                ((DrawerHost) context).setDrawerOpen(true);
                break;
            }
            // Blank text shows the required error and keeps focus; any other text runs
            // performSearch.
            case R.id.imgSearch: {

                if (!serchEdt.getText().toString().trim().isEmpty()) {
                    performSearch();
                } else {
                    serchEdt.setError(context.getResources().getString(R.string.searchRequired));
                    serchEdt.requestFocus();
                }
                break;
            }
            case R.id.txtEBidResult: {
                className = BidResultFragment.class.getName();
                ((MainActivity) context).openFragment(new BidResultFragment(), className, true);
                break;
            }
            // Both branches clear the stored filter name; a revised-price bid opens BidFragment2,
            // otherwise the bid list opens.
            case R.id.txtEBidCheck: {
                if (!isRevisedPriceBid) {
                    PrefsStore.setFilterName(context, "");
                    className = BidListFragment.class.getName();
                    ((MainActivity) context).openFragment(new BidListFragment(BidType2.eBid), className, true);
                } else {
                    PrefsStore.setFilterName(context, "");
                    className = BidFragment2.class.getName();
                    ((MainActivity) context).openFragment(new BidFragment2(BidType2.eBid), className, true);
                }
                break;
            }
            case R.id.layoutPromo: {
                className = PromoDialog.class.getName();
                ((MainActivity) context).openFragment(new PromoDialog(), className, true);
                break;
            }
            case R.id.imgNotification: {

                className = NotificationFragment.class.getName();
                ((MainActivity) context).openFragment(new NotificationFragment(), className, true);
                break;
            }
            case R.id.imgSettings: {

                className = SettingsFragment.class.getName();
                ((MainActivity) context).openFragment(new SettingsFragment(), className, true);
                break;
            }
            case R.id.layoutDeals: {
                className = DealsFragment.class.getName();
                ((MainActivity) context).openFragment(new DealsFragment(), className, true);
                break;
            }
            // New arrivals need the network, clear the filter name first and use CartFragment's
            // class name as the tag.
            case R.id.layoutArrival:
                if (DialogHelper.isNetworkAvailable(context)) {
                    PrefsStore.setFilterName(context, "");
                    Fragment nextFragment = new NewArrivalsFragment(SearchType.newArrival);
                    pushFragmentCopy(nextFragment, CartFragment.class.getName());
                } else {
                    Toast.makeText(context, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.layoutTwinStone:
                PrefsStore.setFilterName(context, "");
                className = TwinStoneFragment.class.getName();
                ((MainActivity) context).openFragment(new TwinStoneFragment(), className, true);
                break;

            // Revised price clears both the filter and sort names before it opens.
            case R.id.layoutRevisedPrice:
                PrefsStore.setFilterName(context, "");
                PrefsStore.setSortName(context, "");
                className = BidFragment.class.getName();
                ((MainActivity) context).openFragment(new BidFragment(BidType2.revisedPrice), className, true);
                break;

            case R.id.layoutRecommendedStone:
                className = StoneSearchFragment2.class.getName();
                ((MainActivity) context).openFragment(new StoneSearchFragment2(BidType2.recommendedStone), className, true);
                break;

            // Past searches open as a dialog over the dashboard, not as a new screen.
            case R.id.iv_past_search:
                PrefsStore.setFilterName(context, "");
                PastSearchDialog dialog = new PastSearchDialog();
                dialog.show(getFragmentManager(), dialog.getTag());
                break;
            case R.id.layoutSearch:
                if (DialogHelper.isNetworkAvailable(context)) {
                    pushFragment(new DiamondFilterFragment(), DiamondFilterFragment.class.getName());
                } else {
                    Toast.makeText(context, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.llViewrequest:
                className = BidCartFragment.class.getName();
                ((MainActivity) context).openFragment(new BidCartFragment(), className, true);
                break;
            case R.id.llAlvorio:
                className = AlvoRioFragment.class.getName();
                ((MainActivity) context).openFragment(new AlvoRioFragment(), className, true);
                break;
            case R.id.llOfferdisc:
                if (DialogHelper.isNetworkAvailable(context)) {
                    Fragment nextFragment = new OfferDiscountFragment(SearchType.OfferDiscStone);
                    pushFragmentCopy(nextFragment, CartFragment.class.getName());
                } else {
                    Toast.makeText(context, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.llConfirmed:
                if (DialogHelper.isNetworkAvailable(context)) {
                    Fragment nextFragment = new ConfirmedFragment();
                    pushFragmentCopy(nextFragment, ConfirmedFragment.class.getName());
                } else {
                    Toast.makeText(context, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.llWishlist:
                if (DialogHelper.isNetworkAvailable(context)) {
                    Fragment nextFragment = new WishListFragment(SearchType.WishListStone, false, "wishListBack");
                    pushFragmentCopy(nextFragment, CartFragment.class.getName());
                } else {
                    Toast.makeText(context, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.llCart:
                if (DialogHelper.isNetworkAvailable(context)) {
                    Fragment nextFragment = new CartFragment(SearchType.CartStone);
                    pushFragmentCopy(nextFragment, CartFragment.class.getName());
                } else {
                    Toast.makeText(context, getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.txtFeaturedViewAll:
                className = StoneSearchFragment2.class.getName();
                ((MainActivity) context).openFragment(new StoneSearchFragment2(BidType2.FeaturedStones), className, true);
                break;
            case R.id.txtSaveSearchViewAll:
                PrefsStore.setFilterName(context, "");
                className = SavedSearchFragment.class.getName();
                ((MainActivity) context).openFragment(new SavedSearchFragment(), className, true);
                break;
            // Opens a fixed web page in an outside browser app through ACTION_VIEW.
            case R.id.txtexploreDaw: {
                String url = "https://diamond-store.example/ads/daw/";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Refreshes every static label from resources, so a locale change shows up without
        // rebuilding the view.
        serchEdt.setHint(context.getResources().getString(R.string.searchStoneId_certificateNo));
        weeklyVolumeTitle.setText(context.getResources().getString(R.string.weeklyVolumeDisc));
        eligibleTitle.setText(context.getResources().getString(R.string.eligiableWVD));
        totalTitle.setText(context.getResources().getString(R.string.totalPurchase));
        dimSearchButton.setText(context.getResources().getString(R.string.dimondSearch));
        newArrivalButton.setText(context.getResources().getString(R.string.newArrivalsHome));
        rcTitle.setText(context.getResources().getString(R.string.recommendedStones1));
        twinTitle.setText(context.getResources().getString(R.string.twinStone));
        revisedTitle.setText(context.getResources().getString(R.string.revisedPrice));
        ebidTitle.setText(context.getResources().getString(R.string.ebid));
        dealsTitle.setText("Deals");
        saveSearchTitle.setText(context.getResources().getString(R.string.saveSearch));
        saveSearchViewAll.setText(context.getResources().getString(R.string.viewAll));
        featuredTitle.setText(context.getResources().getString(R.string.featuredStone));
        featuredViewAll.setText(context.getResources().getString(R.string.viewAll));
        welcomeText.setText(context.getResources().getString(R.string.welcome));
        serchEdt.setHint(context.getResources().getString(R.string.searchStoneId_certificateNo));
        // Rebuilds the icons to pick up localized labels; this also clears the badge counts and
        // fetches them again.
        loadUserIcons();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // a tap on the search field's left drawable starts the search
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getRawX() >= serchEdt.getLeft() - serchEdt.getCompoundDrawables()[0].getBounds().width()) {
            // Same check as the search icon and the keyboard action: blank text shows the required
            // error, and any other text runs performSearch.
            if (!serchEdt.getText().toString().trim().isEmpty()) {
                performSearch();
            } else {
                serchEdt.setError(context.getResources().getString(R.string.searchRequired));
                serchEdt.requestFocus();
            }
            // The tap is consumed only when it reaches the search branch; other touches return
            // false and keep their default handling.
            return true;
        }
        return false;
    }
}
