/*
 * Fetches one diamond's grading, pricing and inclusion details from the server and shows them. The
 * screen also lets the user add the stone to the cart or wish list, remove it from either, open a
 * discount offer, or view its image, video or certificate. initViews binds every view, reads the
 * stone key from the fragment arguments and adjusts the bottom action bar for the source page,
 * then calls loadStoneDetails. Its success callback fills the views and the shared state (stoneId,
 * pktMasterIds, discounts, detailsMap and the availability flags) that the click handlers read
 * later. pageType must be assigned before the view is created, because initViews and most later
 * branches compare against it. A static context and three static image views let the static
 * showTutorial walk the user through the media icons after the first successful load.
 */
package app.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Data_Search_Result;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.ViewFile.CustomTypefaceSpan;

import app.session.PrefsStore;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;
import app.config.ApiUrls;

import app.listener.NavigationHost;
import app.callback.ResponseCallback;

import app.model.LinkType;
import app.model.SearchSource;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the three media icons and the three bottom-bar buttons, and
 * onClick dispatches on the view id. Until loadStoneDetails succeeds, stoneId is null and both
 * pktMasterIds and discounts are empty, so the confirm dialogs send nothing and the media screens
 * receive a null id.
 */
public class StoneDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Formats displayed numbers with exactly two decimals in the device's default locale. For
     * example, 1.5 becomes "1.50" and -23.456 becomes "-23.46". In a locale whose decimal
     * separator is a comma, the text reads "1,50" instead.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Static so the static showTutorial can target them. showTutorial(Fragment) rebinds these
     * three fields to another screen's icons, so after it runs they refer to that screen's views
     * rather than this fragment's.
     */
    private static ImageView stoneImageView;
    private static ImageView stoneVideoView;
    private static ImageView stoneCertiView;
    /**
     * Static activity reference, set in onCreate and again by showTutorial(Fragment). Every
     * instance and both tutorial methods share it. All resource lookups, toasts and the
     * MainActivity and NavigationHost casts go through it.
     */
    private static Context context;
    private TextView stockView;
    private TextView caratView;
    private TextView shapeView;
    private TextView colorView;
    private TextView clarityView;
    private TextView cutView;
    private TextView symmetryView;
    private TextView labView;
    private TextView reportView;
    /**
     * Label views that hold no stone data; they are bound only so onConfigurationChanged can
     * reload their text from resources.
     */
    private TextView stoneTitle,caratTitle,shapeTitle,colorTitle,clarityTitle,
            cutTitle,polishTitle,symTitle,labTitle,reportTitle,fluorTitle,rapRateTitle,rapTitle,pricePerCaratTitle,
            totalTitle,parameterTitle,measurementTitle,ratioTitle,avgDiaTitle,depthTitle,
            tableTitle,crownAngleTitle,crownHeightTitle,pavilionAngleTitle,pavilionHeightTitle,lHalfTitle,strLengthTitle,
            shadeTitle, cleanTitle, extraFacetTitle, tableInclusionTitle, tableOpenTitle, symbolTitle, commentTitle,sideOpenTitle ;
    /**
     * The girdle label and its value; the value comes from the numeric "girdle" key and is shown
     * with two decimals.
     */
    private TextView gridleTitle,gridleView;
    private TextView fluorView;
    private ImageView stoneImg;
    private TextView rapRateView;
    private TextView rapView;
    private TextView pricePerCaratView;
    private TextView totalView;
    /**
     * Container of all detail rows, and also the anchor for the "already requested" snackbar. On
     * the homeSearch page its visibility follows whether the server found the stone.
     */
    private LinearLayout detailsLayout;
    /**
     * Bottom bar holding the cart, add and wish-list buttons. It is hidden on the Confirm and
     * recentDiscount pages, for a held stone on the search page, and on homeSearch when the stone
     * is not found.
     */
    private LinearLayout bottomLayout;
    private ProgressDialog progressDialog;
    private SessionManager sessionManager;
    /**
     * Not-found image, made visible only on the homeSearch page when the details request returns a
     * status other than 200.
     */
    private ImageView noStoneImage;
    /**
     * Display strings keyed by field name, handed to StoneDetailFragment whenever a media icon is
     * tapped. Most absent fields are stored as "-", and clarity and fluorescence as "*", so the
     * receiving screen gets a placeholder instead of a missing key.
     */
    private HashMap<String, String> detailsMap = new HashMap<>();
    /**
     * Taken from the session's "uId" entry in initViews. It is reused in the details URL and in
     * both the add-to-cart and wish-list request bodies.
     */
    String userId;
    private TextView polishView,sgpCommentView;
    private TextView milkyView,shadeView,lusterView,cleanView,extraFacetView,measurementView,avgDiaView,ratioView,depthView,
            tableView,crownAngleView,crownHeightView,pavilionAngleView,pavilionHeightView,strLengthView,lHalfView,
            culetView,incTableView,incTableBlackView,incTableOpenView,sideView,sideBlackView,sideOpenView,symbolView,commentView;
    private TextView milkyTitle,lusterTitle,culetTitle,otherDetailsView,tableSubtitle,tableBlackTitle;

    /**
     * Media links copied from the details response. Each stays "" until its key arrives with a
     * non-null value, and each is also stored in detailsMap for the media screen.
     */
    private String imageUrl = "";
    private String videoUrl ="";
    private String certificateUrl = "";
    private String proportionUrl = "";
    private String inclusionPlottingUrl = "";
    /**
     * Starts as the "stondId" argument and is replaced by the response's "stoneId" when that key
     * is present. It is passed to StoneDetailFragment as the second constructor argument.
     */
    private String stoneKey;
    /**
     * The response's "id" value. It is appended to the delete URL and passed to the media screens,
     * and stays null until a load succeeds.
     */
    private String stoneId;
    /**
     * The screen that opened this one; the caller must set it before onCreateView runs, because
     * initViews dereferences it. It decides which bottom button deletes, whether the bar is shown,
     * and which stone key the request uses.
     */
    public SearchSource pageType;
    // used for tracking media inquiries
    private String serialNo;
    /**
     * Read from "isAvailableInOfferedDiscount". When true, the add button only shows a snackbar
     * instead of opening the offer screen. It stays false when the key is missing or null.
     */
    private boolean offeredDiscountAvailable;
    /**
     * Set from the details response, then overwritten by each add-to-cart result: true on status
     * 200, false on any other status.
     */
    private boolean addToCartAvailable;
    /**
     * Set from the details response, then overwritten by each add-to-wish-list result: true on
     * status 200, false otherwise.
     */
    private boolean wishListAvailable;
    /**
     * Copy of the argument key used only by the homeSearch request. Unlike stoneKey, the response
     * never replaces it.
     */
    private String homeStoneId;
    /**
     * Holds at most one Discount. Each load replaces it with a new empty list and adds one entry
     * on success, and the whole list is handed to OfferDiscountFragment2.
     */
    private List<Discount> discounts= new ArrayList<Discount>();
    private ImageView cartButton;
    private ImageView addButton;
    private ImageView wishListButton;
    /**
     * On success this becomes a one-element list holding the response "id". The confirm dialogs
     * send a request only while it is non-empty.
     */
    private ArrayList<String> pktMasterIds = new ArrayList<>();
    /**
     * Read from "isHold". On the search page a held stone hides the bottom bar; other pages ignore
     * it.
     */
    private boolean onHold;

    /**
     * Fragments are created through this no-argument constructor, so state such as pageType has to
     * be assigned by the caller after construction.
     */
    public StoneDetailsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured here so onCreateView can cast it to NavigationHost and MainActivity. It is the
        // host activity, because onCreate runs after the fragment is attached.
        super.onCreate(savedInstanceState);
        context = getActivity();

    }

    /**
     * Marks search as the checked navigation item, which requires the host activity to implement
     * NavigationHost. It then inflates and binds the layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((NavigationHost)context).setCheckedNavItem(R.id.nav_search);
        View view = inflater.inflate(R.layout.stone_details_view, container, false);
        // initViews also starts the network request, so the stone details arrive asynchronously
        // after this view has been returned.
        initViews(view);
        return view;
    }


    /**
     * Binds views in an order the later calls rely on. The session and userId must exist, and the
     * stone key must be read from the arguments, before loadStoneDetails runs. The bottom buttons
     * must be bound before the pageType checks change their icons.
     */
    private void initViews(View view) {
        // Called before the action bar title or any other string is read from resources.
        DialogHelper.setAppLocale(getActivity());
        UiUtils.setActionBarTitle(context,context.getResources().getString(R.string.stoneDetails));
        sessionManager = new SessionManager(context);
        // userId is whatever the session map holds under "uId"; it is used unchanged in the URL
        // and request bodies.
        HashMap<String, String> user = sessionManager.getUserDetails();
        userId = user.get("uId");
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        // detailsLayout and bottomLayout are bound early because the homeSearch branches of
        // loadStoneDetails toggle them.
        detailsLayout = view.findViewById(R.id.lineardetails);
        bottomLayout = view.findViewById(R.id.bottomUp);
        sgpCommentView = view.findViewById(R.id.txtsgpComment);

        // Title labels follow; their text is set only by the layout and by onConfigurationChanged.
        stoneTitle = view.findViewById(R.id.txtStoneTitle);
        caratTitle = view.findViewById(R.id.txtCaratTitle);
        shapeTitle = view.findViewById(R.id.txtShapeTitle);
        colorTitle = view.findViewById(R.id.txtColorTitle);
        clarityTitle = view.findViewById(R.id.txtClarityTitle);
        cutTitle = view.findViewById(R.id.txtCutTitle);
        polishTitle = view.findViewById(R.id.txtPolishTilte);
        symTitle = view.findViewById(R.id.txtSymTitle);
        labTitle = view.findViewById(R.id.txtLabTitle);
        reportTitle = view.findViewById(R.id.txtReportTitle);
        fluorTitle = view.findViewById(R.id.txtFluorTitle);
        rapRateTitle = view.findViewById(R.id.txtRapRateTitle);
        rapTitle = view.findViewById(R.id.txtRapTitle);
        pricePerCaratTitle = view.findViewById(R.id.txtPricePerCaratTitle);
        totalTitle = view.findViewById(R.id.txtTotalTitle);
        parameterTitle = view.findViewById(R.id.txtParaTitle);
        measurementTitle = view.findViewById(R.id.txtMeasurementTilte);
        ratioTitle = view.findViewById(R.id.txtRatioTitle);
        avgDiaTitle = view.findViewById(R.id.txtAvgDiaTitle);
        depthTitle = view.findViewById(R.id.txtDepthTitle);
        tableTitle = view.findViewById(R.id.txtTableTitle);
        crownAngleTitle = view.findViewById(R.id.txtCAngleTitle);
        crownHeightTitle = view.findViewById(R.id.txtCHeightTitle);
        pavilionAngleTitle = view.findViewById(R.id.txtPAngleTitle);
        pavilionHeightTitle = view.findViewById(R.id.txtPHeightTitle);
        strLengthTitle = view.findViewById(R.id.txtSLengthTitle);
        lHalfTitle = view.findViewById(R.id.txtLHalfTitle);
        culetTitle = view.findViewById(R.id.txtCuletTitle);
        otherDetailsView = view.findViewById(R.id.otherView);
        lusterTitle = view.findViewById(R.id.txtLusterTitle);
        milkyTitle = view.findViewById(R.id.txtMilkyTitle);
        shadeTitle = view.findViewById(R.id.txtShadeTitle);
        cleanTitle = view.findViewById(R.id.txtCleanTitle);
        extraFacetTitle = view.findViewById(R.id.txtExtraFacetTitle);
        tableInclusionTitle = view.findViewById(R.id.txtTableInclTitle);
        tableSubtitle = view.findViewById(R.id.txtTableTitle2);
        tableBlackTitle = view.findViewById(R.id.txtTableBlackTitle);
        tableOpenTitle = view.findViewById(R.id.txtTableOpenTitle);
        symbolTitle = view.findViewById(R.id.txtSymbolTitle);
        commentTitle = view.findViewById(R.id.txtCommentTitle);
        sideOpenTitle = view.findViewById(R.id.txtSideOpenTitle);
        gridleTitle = view.findViewById(R.id.txtGridleTitle);
        gridleView = view.findViewById(R.id.txtGridle);


        // Value views follow. The load callback writes to each of them without null checks, so
        // every id must exist in the stone_details_view layout.
        noStoneImage = view.findViewById(R.id.imgNoStoneFound);
        // The thumbnail that receives the shape image loaded by Glide; its field is declared
        // further down the class.
        stoneThumbView = view.findViewById(R.id.imgStone);
        stockView = view.findViewById(R.id.stock);
        caratView = view.findViewById(R.id.stone_carat);
        shapeView = view.findViewById(R.id.stone_shape);
        colorView = view.findViewById(R.id.stone_color);
        clarityView = view.findViewById(R.id.stone_clearity);
        cutView = view.findViewById(R.id.stone_cut);
        polishView = view.findViewById(R.id.stone_polish);
        symmetryView = view.findViewById(R.id.stone_symm);
        labView = view.findViewById(R.id.stone_lab);
        reportView = view.findViewById(R.id.stone_report);
        fluorView = view.findViewById(R.id.stone_fiu);
        stoneImg = view.findViewById(R.id.stone_img);
        rapRateView = view.findViewById(R.id.stone_raprate);
        rapView = view.findViewById(R.id.stone_rap);
        pricePerCaratView = view.findViewById(R.id.stone_pricects);
        totalView = view.findViewById(R.id.stone_total);
        shadeView = view.findViewById(R.id.txtShade);
        stoneImageView = view.findViewById(R.id.stoneImage);
        stoneVideoView = view.findViewById(R.id.stoneVideo);
        stoneCertiView = view.findViewById(R.id.stoneCerti);
        // These three icons are also the tutorial targets, because they are stored in the static
        // fields shown above.
        stoneImageView.setOnClickListener(this);
        stoneVideoView.setOnClickListener(this);
        stoneCertiView.setOnClickListener(this);

        milkyView = view.findViewById(R.id.txtMilky);
        lusterView = view.findViewById(R.id.txtLuster);
        cleanView = view.findViewById(R.id.txtClean);
        extraFacetView = view.findViewById(R.id.txtExtraFacet);
        measurementView = view.findViewById(R.id.txtMeasurement);
        avgDiaView = view.findViewById(R.id.txtAvgDia);
        ratioView = view.findViewById(R.id.txtRatio);
        depthView = view.findViewById(R.id.txtDepth);
        tableView = view.findViewById(R.id.txtTable);
        crownAngleView = view.findViewById(R.id.txtCAngle);
        crownHeightView = view.findViewById(R.id.txtCHeight);
        pavilionAngleView = view.findViewById(R.id.txtPAngle);
        pavilionHeightView = view.findViewById(R.id.txtPHeight);
        strLengthView = view.findViewById(R.id.txtSLength);
        lHalfView = view.findViewById(R.id.txtLHalf);
        culetView = view.findViewById(R.id.txtCulet);
        incTableView = view.findViewById(R.id.txtIncTable);
        incTableBlackView = view.findViewById(R.id.txtIncTabBlack);
        incTableOpenView = view.findViewById(R.id.txtIncTabOpen);
        sideView = view.findViewById(R.id.txtSide);
        sideBlackView = view.findViewById(R.id.txtSideBlack);
        sideOpenView = view.findViewById(R.id.txtSideOpen);
        symbolView = view.findViewById(R.id.txtSymbol);
        commentView = view.findViewById(R.id.txtComment);
        Bundle bundle = getArguments();
        // Without arguments, stoneKey and homeStoneId both stay null. The key "stondId" must match
        // what the caller puts in the bundle.
        if (bundle != null) {
            stoneKey = bundle.getString("stondId");
            // Kept separately because stoneKey is overwritten once the response arrives.
            homeStoneId = stoneKey;
        }

        cartButton = view.findViewById(R.id.cart);
        addButton = view.findViewById(R.id.add);
        wishListButton = view.findViewById(R.id.wishlist);
        // All three bottom buttons route to onClick, which decides between adding and deleting
        // from pageType.
        cartButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        wishListButton.setOnClickListener(this);

        // SearchSource.valueOf looks up an enum constant by its exact name and throws
        // IllegalArgumentException for an unknown name. On the cart page the cart icon becomes a
        // delete icon. The Confirm and recentDiscount pages hide the whole bottom bar, and on the
        // wishList page the wish-list icon becomes a delete icon.
        if(pageType.equals(SearchSource.valueOf("cart"))) {
            cartButton.setImageResource(R.drawable.ic_delete);
        } else if(pageType.equals(SearchSource.valueOf("Confirm")) || pageType.equals(SearchSource.valueOf("recentDiscount"))) {
            bottomLayout.setVisibility(View.GONE);
        } else if(pageType.equals(SearchSource.valueOf("wishList"))) {
            wishListButton.setImageResource(R.drawable.ic_delete);
        }


        // stoneKey from the arguments is passed into the parameter named stoneId. On the
        // homeSearch page the parameter is ignored and homeStoneId is used instead.
        loadStoneDetails(stoneKey, userId);

    }

    /**
     * The media cases open their screen without a network check. The cart, add and wish-list cases
     * first check connectivity and show a long "connection off" toast when it is unavailable.
     */
    @Override
    public void onClick(View v) {
        MainActivity mainActivity;
        String fragmentTag;
        // All three media cases open the same StoneDetailFragment and differ only in the LinkType.
        // stoneId is the "id" of the loaded stone, or null before the details have loaded.
        switch (v.getId()) {
            case R.id.stoneImage:
                LinkType imageLink = LinkType.imageLink;
                fragmentTag = StoneDetailFragment.class.getName();
                mainActivity = ((MainActivity) context);
                StoneDetailFragment cfragment = new StoneDetailFragment(stoneId, stoneKey, serialNo, imageLink, detailsMap, false, pageType);
                mainActivity.openFragment(cfragment, fragmentTag,true);
                break;
            case R.id.stoneVideo:
                LinkType videoLink = LinkType.videoLink;
                fragmentTag = StoneDetailFragment.class.getName();
                mainActivity = ((MainActivity) context);
                StoneDetailFragment vfragment = new StoneDetailFragment(stoneId, stoneKey, serialNo, videoLink, detailsMap, false, pageType);
                mainActivity.openFragment(vfragment, fragmentTag,true);
                break;
            case R.id.stoneCerti:
                LinkType pdfLink = LinkType.pdfLink;
                fragmentTag = StoneDetailFragment.class.getName();
                mainActivity = ((MainActivity) context);
                StoneDetailFragment pfragment = new StoneDetailFragment(stoneId, stoneKey, serialNo, pdfLink, detailsMap, false ,pageType);
                mainActivity.openFragment(pfragment, fragmentTag,true);
                break;
            // On the cart page this button removes the stone; on every other page it asks to add
            // the stone to the cart.
            case R.id.cart:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if(pageType.equals(SearchSource.valueOf("cart"))) {
                        showDeleteDialog();
                    } else {
                        showAddToCartDialog();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.add:
                if (DialogHelper.isNetworkAvailable(context)) {
                    // Uses the flag from the last load. If the stone is already offered, a short
                    // snackbar appears on the details layout. Otherwise the offer screen opens
                    // with the discounts list, which is empty if the details never loaded.
                    if (offeredDiscountAvailable) {
                        Snackbar.make(detailsLayout, context.getString(R.string.already_in_view_req), Snackbar.LENGTH_SHORT).show();
                    } else {
                        fragmentTag = OfferDiscountFragment2.class.getName();
                        mainActivity = (MainActivity) context;
                        OfferDiscountFragment2 discountFragment = new OfferDiscountFragment2(discounts, 1);
                        mainActivity.openFragment(discountFragment, fragmentTag,true);
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
                break;
            // Mirrors the cart case: on the wishList page this button removes the stone, and
            // elsewhere it asks to add it to the wish list.
            case R.id.wishlist:
                if (DialogHelper.isNetworkAvailable(context)) {
                    if(pageType.equals(SearchSource.valueOf("wishList"))) {
                        showDeleteDialog();
                    } else {
                        showAddToWishListDialog();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;

        }

    }

    /**
     * Posts the prepared body to the save-cart URL. The response must be JSON with an int "status"
     * and a string "message", and the message is toasted whatever the status. A missing key or
     * malformed body ends in the catch, which shows "Json Error" followed by the exception text.
     * Transport failures go to onError, which toasts the given message.
     */
    private void addToCart(JSONObject detailsObj) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveCartUrl, detailsObj, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(context, message);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        addToCartAvailable = true;
                        ToastUtils.showToast(context, message);
                    } else {
                        addToCartAvailable = false;
                        ToastUtils.showToast(context, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "Json Error" + e.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as addToCart against the save-wish-list URL. Status 200 sets wishListAvailable to
     * true, any other status sets it false, and malformed JSON shows the "Json Error" toast.
     */
    private void addToWishList(JSONObject detailsObj) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveWishlistUrl, detailsObj, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(context, message);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 200) {
                        ToastUtils.showToast(context, message);
                        wishListAvailable = true;
                    } else {
                        wishListAvailable = false;
                        ToastUtils.showToast(context, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "Json Error" + e.getMessage());
                }
            }
        });
    }

    /**
     * Non-cancelable confirmation, so only its buttons close it. Delete calls deleteStone, which
     * picks the cart or wish-list URL from pageType. Cancel only dismisses the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.delConfirmation)));
        dialogBuilder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantDeleteStone)));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteStone();
            }
        });
        dialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.cancel();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        // AlertDialog creates its buttons during show(), so getButton is called afterwards to
        // apply the default font to both.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTypeface(UiUtils.loadDefaultFont(context));
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTypeface(UiUtils.loadDefaultFont(context));
    }
    /**
     * Confirm builds {"userId": userId, "listOfJsonObject": [{"pktMasterId": id}]} from
     * pktMasterIds and posts it. For example, id "123" gives a one-entry array. If the list is
     * empty because the details never loaded, confirming sends nothing and shows nothing.
     */
    private void showAddToCartDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmAddCart)));
        dialogBuilder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantAddStoneCart)));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (pktMasterIds.size() > 0) {
                    JSONObject detailsObj = new JSONObject();
                    try {
                        detailsObj.put("userId", userId);
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < pktMasterIds.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("pktMasterId", pktMasterIds.get(i));
                            jsonArray.put(jsonObject);
                        }
                        if (jsonArray.length() > 0) {
                            detailsObj.put("listOfJsonObject", jsonArray);
                        }
                        addToCart(detailsObj);
                    } catch (JSONException e) {
                        // A JSONException from building the body is only printed, so the request
                        // is not sent and the user sees no message.
                        e.printStackTrace();
                    }
                }
            }
        });
        dialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTypeface(UiUtils.loadDefaultFont(context));
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTypeface(UiUtils.loadDefaultFont(context));
    }
    /**
     * Builds the same body as the cart dialog, with userId and one pktMasterId entry per stored
     * id, and passes it to addToWishList. With an empty pktMasterIds list, confirming does
     * nothing.
     */
    private void showAddToWishListDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmWishListTitle)));
        dialogBuilder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantAddStoneWishList)));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (pktMasterIds.size() > 0) {
                    JSONObject detailsObj = new JSONObject();
                    try {
                        detailsObj.put("userId", userId);
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < pktMasterIds.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("pktMasterId", pktMasterIds.get(i));
                            jsonArray.put(jsonObject);
                        }
                        if (jsonArray.length() > 0) {
                            detailsObj.put("listOfJsonObject", jsonArray);
                        }
                        addToWishList(detailsObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTypeface(UiUtils.loadDefaultFont(context));
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTypeface(UiUtils.loadDefaultFont(context));
    }


    /**
     * Appends stoneId, the response's "id", directly to the base URL, giving for example base +
     * "123". Only the cart and wishList pages produce a URL. For any other page the URL stays null
     * and no request is made. The call is a PUT with an empty JSON body.
     */
    private void deleteStone() {
        String apiURL = null;
        if(pageType.equals(SearchSource.valueOf("cart"))) {
             apiURL = ApiUrls.deleteCartUrl + stoneId;
        } else if(pageType.equals(SearchSource.valueOf("wishList"))) {
             apiURL = ApiUrls.deleteWishlistUrl + stoneId;
        }

        if (apiURL != null) {
            JsonApi.putJson(getActivity(), apiURL, new JSONObject(), true, new ResponseCallback() {
                @Override
                public void onError(String s) {
                    ToastUtils.showToast(context, s);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status == 200) {
                            ToastUtils.showToast(context, message);
                            // Goes back only when the back stack holds more than one entry. With a
                            // single entry the user stays on this screen and sees only the success
                            // toast.
                            if (getParentFragmentManager().getBackStackEntryCount() > 1) {
                                getParentFragmentManager().popBackStack();
                            }
                        } else {
                            ToastUtils.showToast(context, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(context, "Json Error" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Replays the tour on a stone detail screen that is shown (StoneDetailFragment or
     * StoneDetailFragment3): its image, video and certificate icons become the three targets.
     */
    public static void showTutorial(Fragment shown) {
        // requireActivity and requireView throw IllegalStateException if the fragment is detached
        // or has no view, so call this while the given screen is displayed. The targets are looked
        // up by the ids imgStone, imgVideo and imgCerti in that screen's layout. In this
        // fragment's own layout, imgStone is the shape thumbnail.
        context = shown.requireActivity();
        stoneImageView = shown.requireView().findViewById(R.id.imgStone);
        stoneVideoView = shown.requireView().findViewById(R.id.imgVideo);
        stoneCertiView = shown.requireView().findViewById(R.id.imgCerti);
        showTutorial();
    }

    /**
     * Chains three prompts that appear one after another in the order added: image, video,
     * certificate. Each prompt captures touches outside itself, closes on a tap or on back, and
     * uses the primary colour as its background. context must be an AppCompatActivity, and the
     * three static views must already be bound by initViews or showTutorial(Fragment).
     */
    public static void showTutorial() {
        // Both typefaces are created from the same font asset; each createFromAsset call reads it
        // from the assets again.
        Typeface typeFaceTitle = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
        Typeface typeFaceToolTip = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
        new MaterialTapTargetSequence().addPrompt(new MaterialTapTargetPrompt.Builder ((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(stoneImageView)
                .setPrimaryText(context.getResources().getString(R.string.image))
                .setPrimaryTextTypeface(typeFaceToolTip)
                .setSecondaryText(context.getResources().getString(R.string.stoneImage))
                .setSecondaryTextTypeface(typeFaceTitle)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalPadding(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setBackButtonDismissEnabled(true)
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary))
        ).addPrompt(new MaterialTapTargetPrompt.Builder ((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(stoneVideoView)
                .setPrimaryText(context.getResources().getString(R.string.video))
                .setPrimaryTextTypeface(typeFaceToolTip)
                .setSecondaryText(context.getResources().getString(R.string.stoneVideo))
                .setSecondaryTextTypeface(typeFaceTitle)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalPadding(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setBackButtonDismissEnabled(true)
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary))
        ).addPrompt(new MaterialTapTargetPrompt.Builder ((AppCompatActivity) context)
                .setCaptureTouchEventOutsidePrompt(true)
                .setTarget(stoneCertiView)
                .setPrimaryText(context.getResources().getString(R.string.certificate))
                .setPrimaryTextTypeface(typeFaceToolTip)
                .setSecondaryText(context.getResources().getString(R.string.viewCerti))
                .setSecondaryTextTypeface(typeFaceTitle)
                .setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp))
                .setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp))
                .setPromptBackground(new CirclePromptBackground())
                .setPromptFocal(new CirclePromptFocal())
                .setFocalPadding(context.getResources().getDimension(R.dimen.margin_40dp))
                .setAutoDismiss(true)
                .setBackButtonDismissEnabled(true)
                .setBackgroundColour(context.getResources().getColor(R.color.colorPrimary))
        ).show();
    }

    /**
     * Fetches one stone and writes each field both into its view and into detailsMap. The
     * parameter is used only when pageType is not homeSearch, because homeSearch uses homeStoneId
     * instead. The results arrive in the callback, so stoneId, pktMasterIds, discounts and the
     * flags are valid only after it has run.
     */
    private void loadStoneDetails(String stoneId,String userId) {
        // A fresh list for each load, so the offer screen never receives entries from an earlier
        // response.
        discounts = new ArrayList<Discount>();
        // Final so the callback can fill it field by field; it is added to discounts once, at the
        // end of the success path.
        final Discount discount = new Discount();
        String encodeUserId = Uri.encode(userId, "UTF-8");
        String apiUrl = null;
        if(pageType.equals(SearchSource.valueOf("homeSearch"))) {
            // The stone id is percent-encoded before it is placed in the format string, so a key
            // such as "AB 12" becomes "AB%2012" and cannot change the URL's path.
            apiUrl = String.format(ApiUrls.viewStoneByStoneIdAndUserIdUrl,Uri.encode(homeStoneId),Uri.encode(encodeUserId));
        } else {
            apiUrl = String.format(ApiUrls.viewStoneByStoneIdAndUserIdUrl,Uri.encode(stoneId),Uri.encode(encodeUserId));
        }
        if (apiUrl != null) {
            JsonApi.getJson(getActivity(), apiUrl, new JSONObject(), true, new ResponseCallback() {
                @Override
                public void onError(String s) {
                    ToastUtils.showToast(context, s);
                }

                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        // Only status 200 fills the screen. Any other status either switches the
                        // homeSearch page to its not-found state or toasts the server message.
                        if (status == 200) {

                            // A missing or null "data" field, or an empty object, counts as not
                            // found: a toast is shown and the activity's onBackPressed leaves the
                            // screen.
                            if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                if (dataObject.length() > 0) {
                                    // On homeSearch the details and the bottom bar are made
                                    // visible and the not-found image is hidden, the reverse of
                                    // the non-200 branch below.
                                    if (pageType.equals(SearchSource.valueOf("homeSearch"))) {
                                        noStoneImage.setVisibility(View.GONE);
                                        detailsLayout.setVisibility(View.VISIBLE);
                                        bottomLayout.setVisibility(View.VISIBLE);
                                    }
                                    Data_Search_Result search_result = new Data_Search_Result();
                                    // getString throws JSONException when "id" is absent, which
                                    // stops the rest of the fill in the catch below.
                                    String stone_id = dataObject.getString("id");
                                    search_result.setStone_ID(stone_id);
                                    discount.setPktMasterId(stone_id);
                                    if (dataObject.has("id") && !dataObject.isNull("id")) {
                                        // The list is replaced rather than appended to, so it
                                        // holds exactly one id. The same value becomes stoneId for
                                        // the delete and media calls.
                                        pktMasterIds = new ArrayList<String>();
                                        String v = dataObject.getString("id");
                                        pktMasterIds.add(v);
                                        // The qualified field name is needed because the method
                                        // parameter called stoneId hides the field.
                                        StoneDetailsFragment.this.stoneId = v;
                                        detailsMap.put("id", v);
                                    } else {
                                        detailsMap.put("id", "-");
                                    }
                                    // stoneKey takes the server's "stoneId", so the media screens
                                    // receive the server value rather than the original argument.
                                    if (dataObject.has("stoneId") && !dataObject.isNull("stoneId")) {
                                        String v = dataObject.getString("stoneId");
                                        stoneKey = v;
                                        search_result.setstone_stock_name(v);
                                        detailsMap.put("stock", v);
                                        discount.setStocks(v);
                                    } else {
                                        detailsMap.put("stock", "-");
                                    }
                                    // The stock label shows "serialNo", not "stoneId". serialNo is
                                    // also kept for the media screens and copied into the
                                    // discount.
                                    if (dataObject.has("serialNo") && !dataObject.isNull("serialNo")) {
                                        String v = dataObject.getString("serialNo");
                                        serialNo = v;
                                        search_result.setstone_stock_name(v);
                                        stockView.setText(v);
                                        detailsMap.put("serialNo", v);
                                        discount.setSerialNo(v);
                                    } else {
                                        stockView.setText("-");
                                        detailsMap.put("serialNo", "-");
                                    }
                                    // The label uses the default-locale format. The separate
                                    // Locale.ROOT format exists because Double.parseDouble accepts
                                    // only a dot. For example, 1.5 formats to "1.50" and parses
                                    // back to 1.5, whereas a comma-locale "1,50" would throw
                                    // NumberFormatException.
                                    if (dataObject.has("carat") && !dataObject.isNull("carat")) {
                                        Double a = dataObject.getDouble("carat");
                                        String carat = String.valueOf(decimalFormat.format(a));
                                        search_result.setStone_weight(Double.parseDouble(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ROOT)).format(a)));
                                        caratView.setText(carat);
                                        detailsMap.put("weight", carat);
                                    } else {
                                        caratView.setText("-");
                                        detailsMap.put("weight", "-");
                                    }
                                    // The shape code is shown and stored unchanged; an empty
                                    // string is displayed as is.
                                    if (dataObject.has("shapeCode") && !dataObject.isNull("shapeCode")) {
                                        String v = dataObject.getString("shapeCode");
                                        search_result.setStone_shape(v);
                                        shapeView.setText(v);
                                        detailsMap.put("shapeCode", v);
                                    } else {
                                        shapeView.setText("-");
                                        detailsMap.put("shapeCode", "-");
                                    }
                                    // A missing or null shape image leaves the thumbnail
                                    // unloaded.
                                    if (dataObject.has("shapeImage") && !dataObject.isNull("shapeImage")) {
                                        // The thumbnail URL is the shape base URL followed by the
                                        // "shapeImage" value. Glide shows a white placeholder
                                        // while loading and lets its automatic disk-cache strategy
                                        // decide what to cache.
                                        String iurl = ApiUrls.shapeImageUrl +dataObject.getString("shapeImage");
                                        Glide.with(context).load(iurl)
                                                .apply(new RequestOptions()
                                                        .placeholder(R.color.white).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                                                .into(stoneThumbView);
                                    }
                                    // Each comma starts a new line, and an empty entry between two
                                    // commas is first padded with spaces. For example, "D,E" shows
                                    // as "D,\nE", and "D,,E" becomes "D,  ,E" and then "D,\n
                                    // ,\nE". A value without commas is shown unchanged.
                                    if (dataObject.has("codeOfColorForDisplay") && !dataObject.isNull("codeOfColorForDisplay")) {
                                        String v = dataObject.getString("codeOfColorForDisplay");
                                        String colorText;
                                        search_result.setStone_color(v);
                                        if (v.contains(",,")) {
                                            colorText = v.replace(",,", ",  ," );
                                        } else {
                                            colorText = v;
                                        }
                                        if (v.contains(",")) {
                                            colorText = colorText.replace(",", ",\n");
                                        }
                                        colorView.setText(colorText);
                                        detailsMap.put("stoneColor", colorText);
                                    } else {
                                        colorView.setText("-");
                                        detailsMap.put("stoneColor", "-");
                                    }
                                    if (dataObject.has("codeOfClarity") && !dataObject.isNull("codeOfClarity")) {
                                        String v = dataObject.getString("codeOfClarity");
                                        search_result.setStone_clearity(v);
                                        clarityView.setText(v);
                                        detailsMap.put("stoneClarity", v);
                                    } else {
                                        // Clarity uses "*" as its placeholder instead of "-", and
                                        // fluorescence does the same.
                                        clarityView.setText("*");
                                        detailsMap.put("stoneClarity", "*");
                                    }
                                    if (dataObject.has("codeOfCut") && !dataObject.isNull("codeOfCut")) {
                                        String vc = dataObject.getString("codeOfCut");
                                        // An empty cut string is shown as "-", just like a missing
                                        // one. The same empty check applies to strLn, lrHalf,
                                        // keyToSym, comment and the inclusion names. Most other
                                        // text fields display "" as it is.
                                        if (!vc.equals("")) {
                                            cutView.setText(vc);
                                            detailsMap.put("stoneCut", vc);
                                        } else {
                                            cutView.setText("-");
                                            detailsMap.put("stoneCut", "-");
                                        }
                                    } else {
                                        cutView.setText("-");
                                        detailsMap.put("stoneCut", "-");
                                    }
                                    if (dataObject.has("codeOfPolish") && !dataObject.isNull("codeOfPolish")) {
                                        String v = dataObject.getString("codeOfPolish");
                                        polishView.setText(v);
                                        detailsMap.put("stonePolish", v);
                                    } else {
                                        polishView.setText("-");
                                        detailsMap.put("stonePolish", "-");
                                    }
                                    if (dataObject.has("codeOfSymmentry") && !dataObject.isNull("codeOfSymmentry")) {
                                        String vc = dataObject.getString("codeOfSymmentry");
                                        symmetryView.setText(vc);
                                        detailsMap.put("stoneSym", vc);
                                    } else {
                                        detailsMap.put("stoneSym", "-");
                                        symmetryView.setText("-");
                                    }
                                    if (dataObject.has("lab") && !dataObject.isNull("lab")) {
                                        String vc = dataObject.getString("lab");
                                        labView.setText(vc);
                                        detailsMap.put("stoneLab", vc);
                                    } else {
                                        labView.setText("-");
                                        detailsMap.put("stoneLab", "-");
                                    }
                                    // The certificate number is shown in the report view and
                                    // stored under "stoneReport".
                                    if (dataObject.has("certNo") && !dataObject.isNull("certNo")) {
                                        String vc = dataObject.getString("certNo");
                                        reportView.setText(vc);
                                        detailsMap.put("stoneReport", vc);
                                    } else {
                                        reportView.setText("-");
                                        detailsMap.put("stoneReport", "-");
                                    }
                                    // A missing or null fluorescence shows "*" in both the view
                                    // and detailsMap.
                                    if (dataObject.has("codeOfFluorescence") && !dataObject.isNull("codeOfFluorescence")) {
                                        String v = dataObject.getString("codeOfFluorescence");
                                        fluorView.setText(v);
                                        detailsMap.put("stoneFluo", v);
                                    } else {
                                        fluorView.setText("*");
                                        detailsMap.put("stoneFluo", "*");
                                    }
                                    if (dataObject.has("rapRate") && !dataObject.isNull("rapRate")) {
                                        dataObject.getDouble("rapRate");
                                    }

                                    // A missing or null "disc" shows "0". The displayed value
                                    // is rounded to two decimals while the discount keeps the raw
                                    // double.
                                    if (dataObject.has("disc") && !dataObject.isNull("disc")) {
                                        // For example, -23.456 is shown as "-23.46" while the
                                        // discount keeps "-23.456". A missing discount leaves the
                                        // Discount's discount unset.
                                        double dv = dataObject.getDouble("disc");
                                        String disc = decimalFormat.format(dv);
                                        rapView.setText(disc);
                                        discount.setDiscount(String.valueOf(dv));
                                    } else {
                                        rapView.setText("0");
                                    }
                                    // The price fields (disc, totalPrice, gRap, perCaratePrice)
                                    // fall back to "0" rather than "-", and none of them is put
                                    // into detailsMap.
                                    if (dataObject.has("totalPrice") && !dataObject.isNull("totalPrice")) {
                                        double totalPrice = dataObject.getDouble("totalPrice");
                                        String price = String.valueOf(decimalFormat.format(totalPrice));
                                        totalView.setText(price);
                                    } else {
                                        totalView.setText("0");
                                    }
                                    // The "gRap" value is what the rap-rate view displays.
                                    if (dataObject.has("gRap") && !dataObject.isNull("gRap")) {
                                        double grp = dataObject.getDouble("gRap");
                                        String grate = String.valueOf(decimalFormat.format(grp));
                                        rapRateView.setText(grate);
                                    } else {
                                        rapRateView.setText("0");
                                    }
                                    if (dataObject.has("perCaratePrice") && !dataObject.isNull("perCaratePrice")) {
                                        double perCarat = dataObject.getDouble("perCaratePrice");
                                        String pcarat = decimalFormat.format(perCarat);
                                        pricePerCaratView.setText(pcarat);
                                        // Unlike the discount value, the per-carat price is stored
                                        // in its two-decimal display form, so 4321.987 is stored
                                        // as "4321.99".
                                        discount.setPerCaratPrice(String.valueOf(pcarat));
                                    } else {
                                        pricePerCaratView.setText("0");
                                    }
                                    // The image link is stored under two keys, one used as the
                                    // display image and one used for saving.
                                    if(dataObject.has("imageUrl") && !dataObject.isNull("imageUrl")) {
                                        imageUrl = dataObject.getString("imageUrl");
                                        detailsMap.put("stoneImage", imageUrl);
                                        detailsMap.put("saveImageUrl", imageUrl);
                                    }
                                    if(dataObject.has("videoUrl") && !dataObject.isNull("videoUrl")) {
                                        videoUrl = dataObject.getString("videoUrl");
                                        detailsMap.put("stoneVideo", videoUrl);
                                    }
                                    if (dataObject.has("certNo") && !dataObject.isNull("certNo")) {
                                        dataObject.getString("certNo");
                                    }
                                    if(dataObject.has("certificateUrl") && !dataObject.isNull("certificateUrl")) {
                                        certificateUrl = dataObject.getString("certificateUrl");
                                        detailsMap.put("stoneCertificate", certificateUrl);
                                    }
                                    if(dataObject.has("inclusionPlottingUrl") && !dataObject.isNull("inclusionPlottingUrl")) {
                                        inclusionPlottingUrl = dataObject.getString("inclusionPlottingUrl");
                                        detailsMap.put("inclusionPlottingUrl", inclusionPlottingUrl);
                                    }
                                    if(dataObject.has("proportionUrl") && !dataObject.isNull("proportionUrl")) {
                                        proportionUrl = dataObject.getString("proportionUrl");
                                        detailsMap.put("proportionUrl", proportionUrl);
                                    }
                                    // The save-video link has no field of its own and reaches the
                                    // media screen only through detailsMap.
                                    if(dataObject.has("saveVideoUrl") && !dataObject.isNull("saveVideoUrl")) {
                                        String saveVideoUrl = dataObject.getString("saveVideoUrl");
                                        detailsMap.put("saveVideoUrl", saveVideoUrl);
                                    }
                                    // Each flag keeps its previous value when its key is missing
                                    // or null, and the defaults are false.
                                    if(dataObject.has("isAvailableInOfferedDiscount") && !dataObject.isNull("isAvailableInOfferedDiscount")) {
                                        offeredDiscountAvailable = dataObject.getBoolean("isAvailableInOfferedDiscount");
                                    }
                                    if(dataObject.has("isAvailableInAddToCart") && !dataObject.isNull("isAvailableInAddToCart")) {
                                        addToCartAvailable = dataObject.getBoolean("isAvailableInAddToCart");
                                    }
                                    if(dataObject.has("isAvailableInWishList") && !dataObject.isNull("isAvailableInWishList")) {
                                        wishListAvailable = dataObject.getBoolean("isAvailableInWishList");
                                    }

                                    // Milky and shade codes are shown unchanged, and a missing or
                                    // null value becomes "-".
                                    if (dataObject.has("codeOfMilky") && !dataObject.isNull("codeOfMilky")) {
                                        milkyView.setText(dataObject.getString("codeOfMilky"));
                                        detailsMap.put("codeOfMilky", dataObject.getString("codeOfMilky"));
                                    } else {
                                        milkyView.setText("-");
                                        detailsMap.put("codeOfMilky", "-");
                                    }
                                    if (dataObject.has("codeOfShade") && !dataObject.isNull("codeOfShade")) {
                                        shadeView.setText(dataObject.getString("codeOfShade"));
                                        detailsMap.put("codeOfShade", dataObject.getString("codeOfShade"));
                                    } else {
                                        shadeView.setText("-");
                                        detailsMap.put("codeOfShade", "-");
                                    }
                                    // The eye-clean value is shown unchanged, empty strings
                                    // included.
                                    if (dataObject.has("eyeClean") && !dataObject.isNull("eyeClean")) {
                                        String vc = dataObject.getString("eyeClean");
                                        cleanView.setText(vc);
                                        detailsMap.put("eyeClean", vc);
                                    } else {
                                        detailsMap.put("eyeClean", "-");
                                        cleanView.setText("-");
                                    }
                                    // getDouble also accepts numeric strings, so "57" or 57 both
                                    // show as "57.00". A value that cannot be read as a number
                                    // throws and ends the fill in the catch. The girdle, crown and
                                    // pavilion fields below follow the same rule.
                                    if (dataObject.has("tablePercentage") && !dataObject.isNull("tablePercentage")) {
                                        double dv = dataObject.getDouble("tablePercentage");
                                        tableView.setText(decimalFormat.format(dv));
                                        detailsMap.put("tablePercentage", decimalFormat.format(dv));
                                    } else {
                                        tableView.setText("-");
                                        detailsMap.put("tablePercentage", "-");
                                    }
                                    if (dataObject.has("girdle") && !dataObject.isNull("girdle")) {
                                        double dv = dataObject.getDouble("girdle");
                                        gridleView.setText(decimalFormat.format(dv));
                                        detailsMap.put("girdle", decimalFormat.format(dv));
                                    } else {
                                        gridleView.setText("-");
                                        detailsMap.put("girdle", "-");
                                    }
                                    if (dataObject.has("crownAngle") && !dataObject.isNull("crownAngle")) {
                                        double dv = dataObject.getDouble("crownAngle");
                                        crownAngleView.setText(decimalFormat.format(dv));
                                        detailsMap.put("crownAngle", decimalFormat.format(dv));
                                    } else {
                                        crownAngleView.setText("-");
                                        detailsMap.put("crownAngle", "-");
                                    }
                                    if (dataObject.has("crownHeight") && !dataObject.isNull("crownHeight")) {
                                        double dv = dataObject.getDouble("crownHeight");
                                        crownHeightView.setText(decimalFormat.format(dv));
                                        detailsMap.put("crownHeight", decimalFormat.format(dv));
                                    } else {
                                        crownHeightView.setText("-");
                                        detailsMap.put("crownHeight", "-");
                                    }
                                    if (dataObject.has("pavilionAngle") && !dataObject.isNull("pavilionAngle")) {
                                        double dv = dataObject.getDouble("pavilionAngle");
                                        pavilionAngleView.setText(decimalFormat.format(dv));
                                        detailsMap.put("pavilionAngle", decimalFormat.format(dv));
                                    } else {
                                        pavilionAngleView.setText("-");
                                        detailsMap.put("pavilionAngle", "-");
                                    }
                                    if (dataObject.has("pavilionHeight") && !dataObject.isNull("pavilionHeight")) {
                                        double dv = dataObject.getDouble("pavilionHeight");
                                        pavilionHeightView.setText(decimalFormat.format(dv));
                                        detailsMap.put("pavilionHeight", decimalFormat.format(dv));
                                    } else {
                                        pavilionHeightView.setText("-");
                                        detailsMap.put("pavilionHeight", "-");
                                    }
                                    // Culet and luster codes are shown unchanged; a missing or
                                    // null value becomes "-".
                                    if (dataObject.has("codeOfCulet") && !dataObject.isNull("codeOfCulet")) {
                                        culetView.setText(dataObject.getString("codeOfCulet"));
                                        detailsMap.put("codeOfCulet", dataObject.getString("codeOfCulet"));
                                    } else {
                                        culetView.setText("-");
                                        detailsMap.put("codeOfCulet", "-");
                                    }
                                    if (dataObject.has("codeOfLuster") && !dataObject.isNull("codeOfLuster")) {
                                        lusterView.setText(dataObject.getString("codeOfLuster"));
                                        detailsMap.put("codeOfLuster", dataObject.getString("codeOfLuster"));
                                    } else {
                                        lusterView.setText("-");
                                        detailsMap.put("codeOfLuster", "-");
                                    }

                                    // The measurement is built as length + "-" + width + "*" +
                                    // height, each part with two decimals. For example, 6.5, 6.52
                                    // and 4.01 give "6.50-6.52*4.01". Missing parts leave only the
                                    // separators, so with no length the result is "-6.52*4.01",
                                    // and with nothing at all it is "-*".
                                    String measurement = "";
                                    if (dataObject.has("length") && !dataObject.isNull("length")) {
                                        double v = dataObject.getDouble("length");
                                        measurement = (decimalFormat.format(v));
                                    }
                                    measurement = measurement+ "-";
                                    if (dataObject.has("width") && !dataObject.isNull("width")) {
                                        double v = dataObject.getDouble("width");
                                        measurement = measurement + (decimalFormat.format(v));
                                    }
                                    measurement = measurement+ "*";
                                    if (dataObject.has("height") && !dataObject.isNull("height")) {
                                        double v = dataObject.getDouble("height");
                                        measurement = measurement + (decimalFormat.format(v));
                                    }
                                    measurementView.setText(measurement);
                                    detailsMap.put("measurement", measurement);
                                    // Diameter and ratio are shown as the server's string form
                                    // with no rounding, unlike depth and table.
                                    if (dataObject.has("diameter") && !dataObject.isNull("diameter")) {
                                        avgDiaView.setText(dataObject.getString("diameter"));
                                        detailsMap.put("diameter", dataObject.getString("diameter"));
                                    } else {
                                        avgDiaView.setText("-");
                                        detailsMap.put("diameter", "-");
                                    }
                                    if (dataObject.has("ratio") && !dataObject.isNull("ratio")) {
                                        ratioView.setText(dataObject.getString("ratio"));
                                        detailsMap.put("ratio", dataObject.getString("ratio"));
                                    } else {
                                        ratioView.setText("-");
                                        detailsMap.put("ratio", "-");
                                    }

                                    // The comment is shown unchanged, and a missing or null value
                                    // becomes "-".
                                    if (dataObject.has("sgpComment") && !dataObject.isNull("sgpComment")) {
                                        sgpCommentView.setText(dataObject.getString("sgpComment"));
                                        detailsMap.put("sgpComment", dataObject.getString("sgpComment"));
                                    } else {
                                        sgpCommentView.setText("-");
                                        detailsMap.put("sgpComment", "-");
                                    }
                                    // Total depth is formatted to two decimals, the same way as
                                    // the table percentage.
                                    if (dataObject.has("totDepth") && !dataObject.isNull("totDepth")) {
                                        depthView.setText(decimalFormat.format(dataObject.getDouble("totDepth")));
                                        detailsMap.put("totDepth", decimalFormat.format(dataObject.getDouble("totDepth")));
                                    } else {
                                        depthView.setText("-");
                                        detailsMap.put("totDepth", "-");
                                    }
                                    // Empty strings and missing keys both show "-".
                                    if (dataObject.has("strLn") && !dataObject.isNull("strLn")) {
                                        String vc = dataObject.getString("strLn");
                                        if (!vc.equals("")) {
                                            strLengthView.setText(vc);
                                            detailsMap.put("strLn", vc);
                                        }else {
                                            strLengthView.setText("-");
                                            detailsMap.put("strLn", "-");
                                        }
                                    } else {
                                        strLengthView.setText("-");
                                        detailsMap.put("strLn", "-");
                                    }
                                    if (dataObject.has("lrHalf") && !dataObject.isNull("lrHalf")) {
                                        String vc = dataObject.getString("lrHalf");
                                        if(!vc.equals("")) {
                                            lHalfView.setText(vc);
                                            detailsMap.put("lrHalf", vc);
                                        } else {
                                            lHalfView.setText("-");
                                            detailsMap.put("lrHalf", "-");
                                        }

                                    } else {
                                        lHalfView.setText("-");
                                        detailsMap.put("lrHalf", "-");
                                    }

                                    // Extra-facet codes are shown as given, empty strings
                                    // included.
                                    if (dataObject.has("efCode") && !dataObject.isNull("efCode")) {
                                        String vc = dataObject.getString("efCode");
                                        extraFacetView.setText(String.valueOf(vc));
                                        detailsMap.put("efCode", String.valueOf(vc));
                                    } else {
                                        extraFacetView.setText("-");
                                        detailsMap.put("efCode", "-");
                                    }

                                    if (dataObject.has("keyToSym") && !dataObject.isNull("keyToSym")) {
                                        String vc = dataObject.getString("keyToSym");
                                        if (!vc.equals("")) {
                                            symbolView.setText(vc);
                                            detailsMap.put("keyToSym", vc);
                                        } else {
                                            symbolView.setText("-");
                                            detailsMap.put("keyToSym", "-");
                                        }
                                    } else {
                                        symbolView.setText("-");
                                        detailsMap.put("keyToSym", "-");
                                    }

                                    if (dataObject.has("comment") && !dataObject.isNull("comment")) {
                                        String vc = dataObject.getString("comment");
                                        if (!vc.equals("")) {
                                            commentView.setText(vc);
                                            detailsMap.put("comment", vc);
                                        } else {
                                            commentView.setText("-");
                                            detailsMap.put("comment", "-");
                                        }
                                    } else {
                                        commentView.setText("-");
                                        detailsMap.put("comment", "-");
                                    }

                                    // The six inclusion fields map in order to the table,
                                    // table-black, table-open, side, side-black and side-open
                                    // views. Each one treats an empty string like a missing value.
                                    if (dataObject.has("tinName") && !dataObject.isNull("tinName")) {
                                        String vc = dataObject.getString("tinName");
                                        if(!vc.equals("")) {
                                            incTableView.setText(vc);
                                            detailsMap.put("tinName", vc);
                                        } else {
                                            incTableView.setText("-");
                                            detailsMap.put("tinName", "-");
                                        }
                                    } else {
                                        incTableView.setText("-");
                                        detailsMap.put("tinName", "-");
                                    }

                                    if (dataObject.has("tbinName") && !dataObject.isNull("tbinName")) {
                                        String vc = dataObject.getString("tbinName");
                                        if (!vc.equals("")) {
                                            incTableBlackView.setText(vc);
                                            detailsMap.put("tbinName", vc);
                                        } else {
                                            incTableBlackView.setText("-");
                                            detailsMap.put("tbinName", "-");
                                        }
                                    } else {
                                        incTableBlackView.setText("-");
                                        detailsMap.put("tbinName", "-");
                                    }

                                    if (dataObject.has("toinName") && !dataObject.isNull("toinName")) {
                                        String vc = dataObject.getString("toinName");
                                        if (!vc.equals("")) {
                                            incTableOpenView.setText(vc);
                                            detailsMap.put("toinName", vc);
                                        } else {
                                            incTableOpenView.setText("-");
                                            detailsMap.put("toinName", "-");
                                        }
                                    } else {
                                        incTableOpenView.setText("-");
                                    }

                                    if (dataObject.has("sinName") && !dataObject.isNull("sinName")) {
                                        String vc = dataObject.getString("sinName");
                                        if (!vc.equals("")) {
                                            sideView.setText(vc);
                                            detailsMap.put("sinName", vc);
                                        } else {
                                            sideView.setText("-");
                                            detailsMap.put("sinName", "-");
                                        }
                                    } else {
                                        sideView.setText("-");
                                        detailsMap.put("sinName", "-");
                                    }

                                    if (dataObject.has("sbinName") && !dataObject.isNull("sbinName")) {
                                        String vc = dataObject.getString("sbinName");
                                        if (!vc.equals("")) {
                                            sideBlackView.setText(vc);
                                            detailsMap.put("sbinName", vc);
                                        } else {
                                            sideBlackView.setText("-");
                                            detailsMap.put("sbinName", "-");
                                        }
                                    } else {
                                        sideBlackView.setText("-");
                                        detailsMap.put("sbinName", "-");
                                    }

                                    if (dataObject.has("soinName") && !dataObject.isNull("soinName")) {
                                        String vc = dataObject.getString("soinName");
                                        if (!vc.equals("")) {
                                            sideOpenView.setText(vc);
                                            detailsMap.put("soinName", vc);
                                        } else {
                                            sideOpenView.setText("-");
                                            detailsMap.put("soinName", "-");
                                        }
                                    } else {
                                        sideOpenView.setText("-");
                                        detailsMap.put("soinName", "-");
                                    }

                                    // Only the search page reacts to the hold flag: a held stone
                                    // hides the bottom bar, and a free stone shows it.
                                    if (dataObject.has("isHold") && !dataObject.isNull("isHold")) {
                                        onHold = dataObject.getBoolean("isHold");
                                        if(pageType.equals(SearchSource.valueOf("search")) ) {
                                            if(onHold) {
                                                bottomLayout.setVisibility(View.GONE);
                                            } else {
                                                bottomLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                    // The single Discount, filled with id, stock, serial number,
                                    // discount and per-carat price where present, becomes the only
                                    // entry for the offer screen.
                                    discounts.add(discount);

                                    // The flag is cleared before the tour starts, so the tutorial
                                    // runs only after the first successful load while the stored
                                    // preference is set.
                                    if (PrefsStore.isStoneDetailTutorial(context)) {
                                        PrefsStore.setStoneDetailTutorial(context, false);
                                        showTutorial();
                                    }

                                } else {
                                    // A status-200 response whose "data" object is empty is
                                    // treated like missing data.
                                    ToastUtils.showToast(context, context.getResources().getString(R.string.dataNotFound));
                                    ((MainActivity) context).onBackPressed();
                                }
                            } else {
                                ToastUtils.showToast(context, context.getResources().getString(R.string.dataNotFound));
                                ((MainActivity) context).onBackPressed();
                            }
                        } else {
                            // On homeSearch a not-found answer swaps the details for the not-found
                            // image instead of toasting; other pages show the server message.
                            if (pageType.equals(SearchSource.valueOf("homeSearch"))) {
                                noStoneImage.setVisibility(View.VISIBLE);
                                detailsLayout.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                            } else {
                                ToastUtils.showToast(context, message);
                            }
                        }
                    } catch (JSONException e) {
                        // Any JSON type mismatch, such as "carat" holding non-numeric text, stops
                        // the fill at that point. Fields written before it keep their new values,
                        // and later ones keep their layout defaults.
                        e.printStackTrace();
                        ToastUtils.showToast(context, "Json Error" + e.getMessage());
                    }
                }
            });
        }
    }
    /**
     * The shape thumbnail view, bound in initViews and filled by Glide when "shapeImage" is
     * present.
     */
    private ImageView stoneThumbView;
    /**
     * Android delivers this callback only when the activity is kept alive through a configuration
     * change. The existing label views are therefore given their resource strings again, for
     * example after a locale change, and the action bar title is rebuilt with the app font.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        stoneTitle.setText(context.getResources().getString(R.string.stone_id));
        caratTitle.setText(context.getResources().getString(R.string.carat_title));
        shapeTitle.setText(context.getResources().getString(R.string.shapeTitle));
        colorTitle.setText(context.getResources().getString(R.string.colorTilte));
        clarityTitle.setText(context.getResources().getString(R.string.clarityTilte));
        cutTitle.setText(context.getResources().getString(R.string.cut));
        polishTitle.setText(context.getResources().getString(R.string.polish));
        symTitle.setText(context.getResources().getString(R.string.sym));
        labTitle.setText(context.getResources().getString(R.string.lab));
        reportTitle.setText(context.getResources().getString(R.string.report));
        fluorTitle.setText(context.getResources().getString(R.string.flo));
        rapRateTitle.setText(context.getResources().getString(R.string.rapRate));
        rapTitle.setText(context.getResources().getString(R.string.rap_perc));
        pricePerCaratTitle.setText(context.getResources().getString(R.string.priceCts));
        totalTitle.setText(context.getResources().getString(R.string.totalTilte));
        parameterTitle.setText(context.getResources().getString(R.string.parameterTitle));
        measurementTitle.setText(context.getResources().getString(R.string.measurement));
        ratioTitle.setText(context.getResources().getString(R.string.ratio));
        avgDiaTitle.setText(context.getResources().getString(R.string.avgDia));
        depthTitle.setText(context.getResources().getString(R.string.tDepth));
        tableTitle.setText(context.getResources().getString(R.string.table));
        crownAngleTitle.setText(context.getResources().getString(R.string.crownangel));
        crownHeightTitle.setText(context.getResources().getString(R.string.crownheight));
        pavilionAngleTitle.setText(context.getResources().getString(R.string.pavilionAngle));
        pavilionHeightTitle.setText(context.getResources().getString(R.string.pavilionHeight));
        strLengthTitle.setText(context.getResources().getString(R.string.sLength));
        lHalfTitle.setText(context.getResources().getString(R.string.lHalf));
        culetTitle.setText(context.getResources().getString(R.string.culet));
        otherDetailsView.setText(context.getResources().getString(R.string.otherDetails));
        lusterTitle.setText(context.getResources().getString(R.string.luster));
        milkyTitle.setText(context.getResources().getString(R.string.milkyTitle));
        shadeTitle.setText(context.getResources().getString(R.string.shade));
        cleanTitle.setText(context.getResources().getString(R.string.eyeClean));
        extraFacetTitle.setText(context.getResources().getString(R.string.extraFacet));
        tableInclusionTitle.setText(context.getResources().getString(R.string.tableInclusion));
        tableSubtitle.setText(context.getResources().getString(R.string.tableTitle));
        tableBlackTitle.setText(context.getResources().getString(R.string.tableBlack));
        tableOpenTitle.setText(context.getResources().getString(R.string.tableOpen));
        symbolTitle.setText(context.getResources().getString(R.string.keyToSymbol));
        commentTitle.setText(context.getResources().getString(R.string.comment));
        sideOpenTitle.setText(context.getResources().getString(R.string.sideOpen));
        gridleTitle.setText(context.getResources().getString(R.string.griddle));

        Typeface typeFaceTitle = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
        SpannableString titleText = new SpannableString(context.getResources().getString(R.string.stoneDetails));
        // The typeface span covers the whole title, from index 0 to its length, and is inclusive
        // at both ends.
        titleText.setSpan(new CustomTypefaceSpan(context, "", typeFaceTitle), 0, titleText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ((AppCompatActivity) context).getSupportActionBar().setTitle(titleText);
        // The superclass call comes last, after every label and the title have been updated.
        super.onConfigurationChanged(newConfig);
    }
}
