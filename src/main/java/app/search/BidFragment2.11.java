/*
 * Drives a bidding screen for stones inside MainActivity, choosing its toolbar, filter icons, back
 * handling and summary by whether the bid type is eBid, whether bidding is closed and whether the
 * demand tab is active. onViewCreated captures the hosting activity in the static appContext and
 * starts the eBid countdown and data loads. The S0 override then refreshes the icons from the
 * saved revised filter and registers local broadcast receivers that feed clicks from the list back
 * into this fragment. A nine-step showcase tour, an error dialog, back-press filter clearing and a
 * check of a typed bid against its listed discount complete the screen.
 */
package app.search;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.adapter.StoneBidAdapter;
import app.broadcast.LocalBroadcast;
import app.model.BidType2;
import app.session.PrefsStore;
import app.showcase.ShowcaseConfig;
import app.showcase.ShowcaseSequence;
import app.style.DefaultShowcaseStyle;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with MainActivity as its back-press handler for eBid screens, so handleBack runs
 * instead of the default back action.
 */
public class BidFragment2 extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {
    RelativeLayout badgeLayout;
    LinearLayout summaryLayout;
    LinearLayout demandLayout;

    LinearLayout bottomActions;
    /**
     * These are static, so one set of menu items and icons is shared by every instance and keeps
     * the last views assigned to it.
     */
    static MenuItem bidMenu, filterMenuItem;
    ShimmerFrameLayout shimmerLayout;

    /**
     * Holds the activity from q(), set in onViewCreated; the code casts it to both MainActivity
     * and AppCompatActivity, so it must be that activity type, and it must be set before S0 or
     * handleBack runs.
     */
    private static Context appContext;

    StoneBidAdapter stoneAdapter;

    BidType2 bidType;

    /**
     * isCaratMode is set true when the showcase tour completes and is static, so the flag stays
     * set for later instances.
     */
    public static boolean isCaratMode, bidFeeEnabled;
    static ImageView filterIcon, viewRequestIcon, alertIcon, accountIcon, myBidIcon, clearFilterIcon;
    static ImageView filterIcon2, demandOnIcon, confirmIcon, closeIcon, cartIcon2;
    static LinearLayout bidInfoLayout;
    DownloadManager downloadManager;
    static TextView timerText, termsText,  eBidAddText, bidLinkText;
    /**
     * Ordered showcase sequence that showTutorial fills with nine steps and then starts.
     */
    public static ShowcaseSequence bidCache;
    public static List<BidTermsData> allBidTerms;
    /**
     * Kept so the S0 and V0 overrides can cancel a running countdown before another one starts or
     * after the screen leaves view.
     */
    CountDownTimer countDownTimer;
    TextView itemCountText, businessText;
    /**
     * Mode flags that S0 reads to pick icons: a closed bid hides the filter controls, and the
     * demand tab overrides that choice once more.
     */
    boolean isDemandTab = false;
    boolean isBidClosed = false;
    boolean isBidded = false;
    /**
     * When bidding is closed, S0 copies bidPosition into bidCount.
     */
    int bidCount = 0, bidPosition = 0;
    double avgDiscount = 0;
    double discountPercent2 = 0;
    List<SearchResult> searchResults2 = new ArrayList<>();
    /**
     * Two fixed decimals, used for the discount hint in validateDiscount, so 15 shows as "15.00".
     */
    DecimalFormat priceFormat2 = new DecimalFormat("0.00");
    /**
     * Listens for the "deleteViewRequest" action registered in S0 and resets the filters on every
     * such broadcast.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetFilters();
        }
    };


    /**
     * Listens for "checkDemandClick" and passes the checked item's position and state to
     * onItemChecked.
     */
    public BroadcastReceiver itemCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to position 0 and unchecked, so a broadcast without extras
            // acts on the first item.
            int itemPosition = intent.getIntExtra("itemPosition", 0);
            boolean itemCheckedOrNot = intent.getBooleanExtra("itemCheckedOrNot", false);
            onItemChecked(itemPosition, itemCheckedOrNot);
        }
    };

    /**
     * Called again each time it runs, so every step here rebuilds the icon and visibility state
     * from the current flags rather than relying on what an earlier pass left.
     */
    @Override
    public void S0() {
        super.S0();
        ((AppCompatActivity) q()).K().l();

        // A non-empty saved revised filter means a filter is active, so the filter icon shows its
        // selected image; null and empty both count as no filter.
        String filterObject = PrefsStore.getRevisedFilterObject(appContext);
        if (filterObject != null && !filterObject.isEmpty()) {
            if(filterIcon2!=null) {
                filterIcon2.setImageResource(R.drawable.ic_filter_selected);
                clearFilterIcon.setVisibility(View.GONE);
            }
        } else {
            if (filterIcon2!=null) {
                filterIcon2.setImageResource(R.drawable.ic_filter);
            }

        }


        // eBid screens take over the back press and hide the bottom action bar; BidType2.valueOf
        // throws if no constant is named "eBid".
        if (bidType.equals(BidType2.valueOf("eBid"))) {
            ((MainActivity) q()).setBackPressHandler(this);
            bottomActions.setVisibility(View.GONE);
        }


        // All other bid types turn the back arrow mode off and show the bottom actions, so exactly
        // one of these two branches applies.
        if (!bidType.equals(BidType2.valueOf("eBid"))) {
            ((MainActivity) appContext).setBackArrowMode(false);
            bottomActions.setVisibility(View.VISIBLE);
        }


        // Connects the adapter's broadcast actions to this fragment's receivers; each action
        // string must match the one the sender uses, or the click is not delivered.
        LocalBroadcast.getInstance(appContext).registerReceiver(viewReceiver, new IntentFilter("stoneDemandInfoClick"));
        LocalBroadcast.getInstance(appContext).registerReceiver(itemCheckReceiver, new IntentFilter("checkDemandClick"));
        LocalBroadcast.getInstance(appContext).registerReceiver(filterReceiver, new IntentFilter("revisedFilterClick"));
        LocalBroadcast.getInstance(appContext).registerReceiver(cartReceiver, new IntentFilter("cartStoneWishListClick"));
        LocalBroadcast.getInstance(appContext).registerReceiver(refreshReceiver, new IntentFilter("deleteViewRequest"));
        LocalBroadcast.getInstance(appContext).registerReceiver(discountReceiver, new IntentFilter("bidActionClick"));
        LocalBroadcast.getInstance(appContext).registerReceiver(bidReceiver, new IntentFilter("bidDeleteClick"));

        // Cancels any countdown still running so that two timers never update the timer text at
        // once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Closed bidding hides the filter and clear-filter icons, switches My Bids to its closed
        // image and hides the badge; open bidding shows them and picks the bidded or default image
        // from isBidded.
        if (isBidClosed) {
            bidCount = bidPosition;
            if (clearFilterIcon!=null) {
                clearFilterIcon.setVisibility(View.GONE);
            }
            if (filterIcon2!=null) {
                filterIcon2.setVisibility(View.GONE);
            }
            myBidIcon.setImageResource(R.drawable.ic_bidded_click);
            badgeLayout.setVisibility(View.GONE);
        } else {
            if(clearFilterIcon!=null) {
                clearFilterIcon.setVisibility(View.VISIBLE);
            }
            if (filterIcon2!=null) {
                filterIcon2.setVisibility(View.VISIBLE);

            }
            myBidIcon.setImageResource(isBidded ? R.drawable.ic_bidded : R.drawable.ic_mybid);
            badgeLayout.setVisibility(View.VISIBLE);
        }

        // Runs after the closed/open branch so that the demand tab's icon choice wins over it.
        if (isDemandTab) {
            clearFilterIcon.setVisibility(View.GONE);
            demandOnIcon.setVisibility(View.VISIBLE);
            filterIcon2.setVisibility(View.GONE);
        }
        // Refreshes the summary, then stops the shimmer placeholder and hides it once the screen
        // state is settled.
        updateSummary();
        shimmerLayout.p();
        shimmerLayout.setVisibility(View.GONE);

    }

    /**
     * Builds a guided tour that highlights, in order, clear filter, filter, timer, terms, confirm,
     * my bids, filterIcon, view request and close, each with a title, description and shared
     * styling.
     */
    void showTutorial() {

        // Both typefaces are loaded from the same font asset, so titles and body text share one
        // face.
        final Typeface frboldItalic = Typeface.createFromAsset(appContext.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
        final Typeface frmediumItalic = Typeface.createFromAsset(appContext.getAssets(), "fonts/Muli-VariableFont_wght.ttf");


        // Steps are shown in the order they are added, so reordering these calls reorders the
        // tour; each target view must already be laid out for its highlight to land on it.
        bidCache.addStep(new ShowcaseConfig.ShowcaseBuilder((AppCompatActivity) appContext)
                        .setTarget( clearFilterIcon) // Provide a located View instance
                        .setTitle(appContext.getResources().getString( R.string.yourDemand))
                        .setTitleTypeface(frmediumItalic) // ShowcaseView Title font
                        .setContentText( R.string.mydemand_des) // ShowcaseView text
                        .setContentTypeface( frboldItalic)// ShowcaseView text font
                        .setTitleTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // ShowcaseView Title text size
                        .setContentTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // ShowcaseView Content text size
                        .setStyle(new DefaultShowcaseStyle())
                        .setTextMargin(appContext.getResources().getDimension( R.dimen.margin_40dp))
                        .setAutoDismiss(true)
                        .setAutoFinish(true)
                        .setAutoFinish(true)
                        .setCircleColor(Color.argb(255, 255, 127, 0)) // ShowcaseView circle color
                        .setBackgroundColor(appContext.getResources().getColor( R.color.colorPrimary)));

        bidCache.addStep(new ShowcaseConfig.ShowcaseBuilder((AppCompatActivity) appContext)
                .setTarget( filterIcon2) // Provide a located View instance
                .setTitle(appContext.getResources().getString( R.string.filterTitle))
                .setTitleTypeface(frmediumItalic) // ShowcaseView Title font
                .setContentText( R.string.filter_crieteria) // ShowcaseView text
                .setContentTypeface( frboldItalic)// ShowcaseView text font
                .setTitleTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // ShowcaseView Title text size
                .setContentTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // ShowcaseView Content text size
                .setStyle(new DefaultShowcaseStyle())
                .setTextMargin(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setCircleColor(Color.argb(255, 255, 127, 0)) // ShowcaseView circle color
                .setBackgroundColor(appContext.getResources().getColor( R.color.colorPrimary)));
        bidCache.addStep(new ShowcaseConfig.ShowcaseBuilder((AppCompatActivity) appContext)
                .setTarget( timerText) // Provide a located View instance
                .setTitle(appContext.getResources().getString( R.string.Ends_in))
                .setTitleTypeface(frmediumItalic) // ShowcaseView Title font
                .setContentText( R.string.timer) // ShowcaseView text
                .setContentTypeface( frboldItalic)// ShowcaseView text font
                .setTitleTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // ShowcaseView Title text size
                .setContentTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // ShowcaseView Content text size
                .setStyle(new DefaultShowcaseStyle())
                .setTextMargin(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setCircleColor(Color.argb(255, 255, 127, 0)) // ShowcaseView circle color
                .setBackgroundColor(appContext.getResources().getColor( R.color.colorPrimary)));
        bidCache.addStep(new ShowcaseConfig.ShowcaseBuilder((AppCompatActivity) appContext)
                .setTarget( termsText) // Provide a located View instance
                .setTitle(appContext.getResources().getString( R.string.terms))
                .setTitleTypeface(frmediumItalic) // ShowcaseView Title font
                .setContentText( R.string.terms_desc) // ShowcaseView text
                .setContentTypeface( frboldItalic)// ShowcaseView text font
                .setTitleTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // ShowcaseView Title text size
                .setContentTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // ShowcaseView Content text size
                .setStyle(new DefaultShowcaseStyle())
                .setTextMargin(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setCircleColor(Color.argb(255, 255, 127, 0)) // ShowcaseView circle color
                .setBackgroundColor(appContext.getResources().getColor( R.color.colorPrimary)));
        bidCache.addStep(new ShowcaseConfig.ShowcaseBuilder((AppCompatActivity) appContext)
                .setTarget(confirmIcon) // Provide a located View instance
                .setTitle(appContext.getResources().getString( R.string.instanconfirm))
                .setTitleTypeface(frmediumItalic) // ShowcaseView Title font
                .setContentText( R.string.ic_desc) // ShowcaseView text
                .setContentTypeface( frboldItalic)// ShowcaseView text font
                .setTitleTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // ShowcaseView Title text size
                .setContentTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // ShowcaseView Content text size
                .setStyle(new DefaultShowcaseStyle())
                .setTextMargin(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setCircleColor(Color.argb(255, 255, 127, 0)) // ShowcaseView circle color
                .setBackgroundColor(appContext.getResources().getColor( R.color.colorPrimary)));

        bidCache.addStep(new ShowcaseConfig.ShowcaseBuilder((AppCompatActivity) appContext)
                .setTarget(myBidIcon) // Provide a located View instance
                .setTitle(appContext.getResources().getString( R.string.myBidStone))
                .setTitleTypeface(frmediumItalic) // ShowcaseView Title font
                .setContentText( R.string.your_bid) // ShowcaseView text
                .setContentTypeface( frboldItalic)// ShowcaseView text font
                .setTitleTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // ShowcaseView Title text size
                .setContentTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // ShowcaseView Content text size
                .setStyle(new DefaultShowcaseStyle())
                .setTextMargin(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setAutoFinish(true)
                .setCircleColor(Color.argb(255, 255, 127, 0)) // ShowcaseView circle color
                .setBackgroundColor(appContext.getResources().getColor( R.color.colorPrimary)));
        bidCache.addStep(new ShowcaseConfig.ShowcaseBuilder((AppCompatActivity) appContext)
                .setTarget(filterIcon) // Provide a located View instance
                .setTitle(appContext.getResources().getString( R.string.wishList))
                .setTitleTypeface(frmediumItalic) // ShowcaseView Title font
                .setContentText( R.string.wishlist_desc) // ShowcaseView text
                .setContentTypeface( frboldItalic)// ShowcaseView text font
                .setTitleTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // ShowcaseView Title text size
                .setContentTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // ShowcaseView Content text size
                .setStyle(new DefaultShowcaseStyle())
                .setTextMargin(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setAutoFinish(true)
                .setCircleColor(Color.argb(255, 255, 127, 0)) // ShowcaseView circle color
                .setBackgroundColor(appContext.getResources().getColor( R.color.colorPrimary)));

        bidCache.addStep(new ShowcaseConfig.ShowcaseBuilder((AppCompatActivity) appContext)
                .setTarget(viewRequestIcon) // Provide a located View instance
                .setTitle(appContext.getResources().getString( R.string.viewReuest))
                .setTitleTypeface(frmediumItalic) // ShowcaseView Title font
                .setContentText( R.string.vr_details) // ShowcaseView text
                .setContentTypeface( frboldItalic)// ShowcaseView text font
                .setTitleTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // ShowcaseView Title text size
                .setContentTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // ShowcaseView Content text size
                .setStyle(new DefaultShowcaseStyle())
                .setTextMargin(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setAutoFinish(true)
                .setCircleColor(Color.argb(255, 255, 127, 0)) // ShowcaseView circle color
                .setBackgroundColor(appContext.getResources().getColor( R.color.colorPrimary)));

        bidCache.addStep(new ShowcaseConfig.ShowcaseBuilder((AppCompatActivity) appContext)
                .setTarget(closeIcon) // Provide a located View instance
                .setTitle(appContext.getResources().getString( R.string.Qualitycheck))
                .setTitleTypeface(frmediumItalic) // ShowcaseView Title font
                .setContentText( R.string.qc_details) // ShowcaseView text
                .setContentTypeface( frboldItalic)// ShowcaseView text font
                .setTitleTextSize(appContext.getResources().getDimension( R.dimen.txt_20_sp)) // ShowcaseView Title text size
                .setContentTextSize(appContext.getResources().getDimension( R.dimen.txt_19_sp)) // ShowcaseView Content text size
                .setStyle(new DefaultShowcaseStyle())
                .setTextMargin(appContext.getResources().getDimension( R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setAutoFinish(true)
                .setCircleColor(Color.argb(255, 255, 127, 0)) // ShowcaseView circle color
                .setBackgroundColor(appContext.getResources().getColor( R.color.colorPrimary)));

        // Starts the tour after all nine steps are queued.
        bidCache.show();

        // On completion the static isCaratMode is set and stoneAdapter.m() is called.
        bidCache.setOnCompleteListener(new ShowcaseSequence.SequenceListener() {
            @Override
            public void onSequenceComplete() {
                isCaratMode = true;
                stoneAdapter.m();
            }
        });
    }

    // Function to dismiss dialog
    public void dismissErrorDialog() {
        // Checks for null and for a showing dialog, so it can be called when no dialog was built
        // or after it has already closed.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    /**
     * Cancels the countdown here so it stops updating the timer text once this override runs.
     */
    @Override
    public void V0() {
        super.V0();
        ((AppCompatActivity) q()).K().A();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }
    /**
     * Holds only the most recent dialog; each showErrorDialog call replaces the reference.
     */
    public Dialog errorDialog;


    /**
     * Builds a centred, non-cancelable dialog from the error_dialog layout with a transparent
     * background and a dim amount of 0.8, and closes it only from its OK text.
     */
    public void showErrorDialog(final Activity activity) {
        // Returns without building anything when there is no activity or it is finishing, because
        // a Dialog needs a live activity window.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        errorDialog = new Dialog(activity);
        errorDialog.setContentView(R.layout.error_dialog);
        // With cancel disabled, back and outside taps do not close the dialog, so the OK handler
        // below is its only way out.
        errorDialog.setCancelable(false);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = errorDialog.getWindow();
        WindowManager.LayoutParams dialogParams = window.getAttributes();
        dialogParams.gravity = Gravity.CENTER;
        dialogParams.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialogParams.dimAmount = 0.8f;
        window.setAttributes(dialogParams);

        // Sizes the window to its content after the attributes are set, so the dialog wraps the
        // layout rather than filling the width.
        errorDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        errorDialog.show();

        // The OK view is looked up after setContentView, which has already inflated the layout.
        TextView txtOk = errorDialog.findViewById(R.id.txtOk);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissErrorDialog();
            }
        });

    }

    /**
     * Order matters: appContext is set first because the download service lookup and the rest of
     * this setup use it, and the eBid branch needs the views already bound.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appContext =q();

        DialogHelper.setup(q());

        // Registers for DownloadManager's download-complete broadcast on the activity context, so
        // downloadReceiver hears when downloads finish.
        downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        appContext.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        initViews(view);

        bindClickListeners();

        prepareViews();

        setupRecyclerView();

        // Only eBid screens fetch bid status and start the countdown; bidType is null-checked
        // here, while S0 calls equals on it directly and needs it set by then.
        if(bidType!=null && bidType.equals(BidType2.valueOf("eBid"))) {



            // Open bidding fetches the user's bid status; closed bidding hides the clear-filter
            // icon and both menu items instead, so filterMenuItem and bidMenu must already be
            // assigned.
            if(!isBidClosed) {
                fetchMyBidStatus();
            }
            else {
                clearFilterIcon.setVisibility(View.GONE);
                filterMenuItem.setVisible(false);
                bidMenu.setVisible(false);
            }
            loadCountdown();
        }
        // Loads bid types, saves terms and logs the screen opening for every bid type, after the
        // eBid-only steps.
        loadBidTypes();
        saveTerms();
        sendUserData("User opened DAW");
    }


    /**
     * Returns null if Uri.parse throws, after printing the stack trace, so callers must handle a
     * null result.
     */
    protected Uri parseUri(String input) {
        Uri uri = null;
        try {
            uri = Uri.parse(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Handle the back behaviour for fragment
     */
    @Override
    public void handleBack() {

        // With a saved filter, the first back press only clears it and reloads, keeping the user
        // on this screen; a second press with no filter leaves it.
        String filterObject = PrefsStore.getRevisedFilterObject(appContext);
        if (filterObject != null && !filterObject.isEmpty()) {
            // Stores an empty string, which both this method and S0 read as no active filter.
            PrefsStore.setRevisedFilterObject(appContext,"");
            if(filterIcon2!=null) {
                filterIcon2.setImageResource(R.drawable.ic_filter_selected);
            }
            resetFilters();
            loadTerms();
        } else {
            if (filterIcon2!=null) {
                filterIcon2.setImageResource(R.drawable.ic_filter );
            }
            // Clears the static handler first, so this fragment is no longer the registered
            // handler when the activity handles the back press.
            MainActivity.backPressHandler =null;
            ((MainActivity)appContext).onBackPressed();
        }

    }




    /**
     * Turns the typed bid price into a discount percent against the item's gRap, shows it as a
     * hint, and enables Send only when that percent is at most the listed discount plus five
     * points.
     */
    void validateDiscount(List<Discount> discList, int pos, EditText txtDiscount, EditText percentEdt, TextView btnSend) {
        // -999 marks an empty field, kept apart from any parsed value.
        double discPer = -999;
        if (!txtDiscount.getText().toString().trim().isEmpty()) {
            String discount = txtDiscount.getText().toString().trim();
            // Text beginning with "." is replaced by "0" in both the field and the value parsed,
            // which gives a discount of 100.
            if(discount.startsWith(".")){
                discount = "0";
                txtDiscount.setText(discount);
            }

            // Parses the trimmed text from the field as a double.
            discPer = Double.parseDouble(discount);
        }
        if (discPer != -999) {
            // Example: gRap 1000 and a typed 850 give 0.85, then 100 - 85 = 15, shown as hint
            // "15.00".
            double discount = discPer / discList.get(pos).getgRap();
            discount = 100 - (discount * 100);
            percentEdt.setHint(String.valueOf(priceFormat2.format(discount)));
            // With a listed discount of "8" the limit is 13, so 15 keeps focus on the field and
            // falls through to disable Send; with "12" the limit is 17 and Send is enabled.
            if (discount > Double.parseDouble(discList.get(pos).getDiscount()) + 5) {
                txtDiscount.requestFocus();
            } else {
                // Within the limit the error is cleared and Send enabled, and the early return
                // skips the disabling at the end.
                txtDiscount.setError(null);
                btnSend.setEnabled(true);
                btnSend.setClickable(true);
                return;
            }

        } else {
            // An empty field clears the error and hint, then falls through so Send stays disabled
            // until a value is typed.
            txtDiscount.setError(null);
            percentEdt.setHint("");
        }
        // Reached when the discount is over the limit or the field is empty, and leaves Send
        // unusable in both cases.
        btnSend.setEnabled(false);
        btnSend.setClickable(false);

    }

}
