/*
 * Sets up the stone-detail screen once its view exists. onViewCreated reads "searchValue" and
 * "viewId" from the arguments, listens for finished downloads, and reads the user id from the
 * session. It then binds every widget, routing taps to onClick and touches to onTouch, and fills
 * two lookup lists. Next it calls loadStoneDetails and then either fetchStoneDetails or
 * populateStoneDetails. Last, it hides or shows the action icons and the media panel based on
 * errorMessages.
 */
package app.search;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import app.model.SearchSource;
import app.session.SessionManager;
import app.util.UiUtils;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.DisplayName;
import com.nordalin.shivamjewels.Entity.InclusionCategory;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import java.util.ArrayList;

// Shows the details of a single stone.
public class StoneDetailFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, ItemClickListener {

    private Context context;
    private SearchSource searchSource;
    /**
     * Stays "" unless the "searchValue" argument is present and non-null, so later code never sees
     * null here from the arguments.
     */
    private String discountCode = "";
    /**
     * Filled from the "viewId" argument under the same rule as discountCode; "" when the argument
     * is absent.
     */
    private String certificateLab = "";
    /**
     * Passed to both loadStoneDetails and fetchStoneDetails; nothing in onViewCreated assigns it.
     */
    private String accountId;
    /**
     * Read from the session map key "uId" during onViewCreated and handed to fetchStoneDetails.
     */
    private String userId;
    /**
     * Chooses which detail call runs after loadStoneDetails: true calls fetchStoneDetails, false
     * (the default) calls populateStoneDetails.
     */
    private boolean isHoldAllowed = false;
    private TextView serialNoText;
    private TextView caratText;
    private TextView shapeText;
    private TextView colorText;
    private TextView clarityText;
    private TextView cutText;
    private TextView polishText;
    private TextView ctLabel;
    private TextView labText;
    private TextView reportText;
    private TextView certLabel;
    private TextView milkyText;
    private TextView lusterText;
    private TextView cleanText;
    private TextView ratioText;
    private TextView commentLabel;
    private TextView rapTitle;
    private TextView emptyLabel;
    private TextView infoLabel;
    private TextView countryText;
    private TextView colorLabelText;
    private TextView clarityLabelText;
    private TextView grapPriceText;
    private TextView amountView;
    private TextView bidText;
    private TextView rateLabel;
    private TextView sgpCommentText;
    private TextView discountLabel;
    private TextView bottomLabel;
    private TextView depthGradeLabel;
    private TextView proportionMessage;
    private TextView proportionRequestText;
    private LinearLayout contentLayout;
    private LinearLayout circleLayout;
    private LinearLayout plotSectionLayout;
    private LinearLayout plotInfoLayout;
    private LinearLayout actionLayout;
    private TextView errorText;
    private TextView extraFacetText;
    private TextView measurementText;
    private TextView avgDiaText;
    private TextView depthText;
    private TextView gradeLabel;
    private TextView crownAngleText;
    private TextView crownHeightText;
    private TextView pavilionAngleText;
    private TextView pavilionHeightText;
    private TextView availableLabel;
    private TextView lowerHalfText;
    private TextView culetText;
    private TextView conditionText;
    private TextView certDateLabel;
    private TextView cutQualityText;
    private TextView heightText;
    private TextView clarityGradeLabel;
    private TextView cutTypeText;
    private TextView keyToSymText;
    private TextView girdleGradeLabel;
    private TextView commentText;
    private TextView girdleText;
    private TextView countLabel;
    private TextView caratLabel;
    private TextView shapeLabel;
    private TextView colorLabel2;
    private TextView clarityLabel2;
    private TextView cutLabel2;
    private TextView polishLabel;
    private TextView priceLabel;
    private TextView labLabel;
    private TextView colorLabel;
    private TextView floLabel;
    private TextView gridleDescText;
    private TextView cutLabel;
    private TextView clarityLabel;
    private LinearLayout mediaPanel;
    private LinearLayout bottomLayout;
    private LinearLayout detailsLayout;
    private LinearLayout mediaLayout;
    private LinearLayout bottomUpLayout;
    private LinearLayout inclusionPlotLayout;
    private LinearLayout colorValueLayoutB;
    private LinearLayout actionLayout2;
    private LinearLayout clarityLayout;
    private LinearLayout colorCalLayout;
    ScrollView contentScroll;
    private RecyclerView discountList;
    private RecyclerView inclusionCatList;
    private RelativeLayout detailMainLayout;
    private LinearLayout phygitalLayout;
    /**
     * Checked at the end of onViewCreated; any entry present by then hides the action icons and
     * the media panel and shows the previous/next arrows instead.
     */
    private ArrayList<String> errorMessages = new ArrayList<>();
    /**
     * Holds a SessionManager, not an adapter; it is created in onViewCreated and used there to
     * read the user details map.
     */
    private SessionManager galleryAdapter;
    private ImageView stoneImageView;
    private ImageView videoImage;
    private ImageView nextImage;
    private ImageView fullscreenIcon2;
    private ImageView backupIcon;
    private ImageView proportionImage;
    private ImageView fullscreenIcon;
    private ImageView backImage;
    private ImageView baseImage;
    private ImageView certiImage;
    private ImageView parameterImage;
    private ProgressBar progressBar;
    private DownloadManager downloadManager;
    private WebView webView;
    private WebView webView2;
    private ImageView closeIcon;
    /**
     * Static, so each onViewCreated overwrites it with the newest view's widget; code elsewhere
     * that reads it gets whichever fragment view was bound last.
     */
    public static ImageView cartIcon;
    private ImageView backIcon;
    private ImageView backIcon2;
    private ImageView cartImage;
    private ImageView addOffDiscImage;
    private ImageView wishlistIcon;
    private ImageView deleteImage;
    private ImageView rotateButton;
    private ImageView certIcon;
    private ImageView certificateIcon;
    private ImageView pinIcon;
    private ImageView compareIcon;

    /**
     * Static like cartIcon and reassigned in onViewCreated, so they always point at the most
     * recently bound view.
     */
    public static ImageView viewMyBidRbidIcon, editMyBidIcon;
    Double currentPrice;
    Double height;
    /**
     * Maps short inclusion codes to the labels shown to the user; filled in onViewCreated.
     */
    private ArrayList<DisplayName> displayNameList = new ArrayList<>();
    /**
     * The four inclusion filter categories, each created with false; filled in onViewCreated.
     */
    private ArrayList<InclusionCategory> categoryList = new ArrayList<>();
    private ImageView playIcon;

    /**
     * Runs every time the fragment's view is created. Arguments and the session must be readable
     * at this point, because later steps depend on discountCode, certificateLab and userId.
     * Widgets are bound before any listener is set or any load call is made, because the load
     * calls and the visibility switch at the end use those fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stores the context once so that resources, system services and the session below all use
        // the same one.
        context = q();
        UiUtils.setActionBarTitle(this.context, this.context.getResources().getString(R.string.stoneDetails));
        DialogHelper.setAppLocale(q());
        // Clears the activity's static back-press handler, so a handler left by an earlier screen
        // does not run while this one is shown.
        MainActivity.backPressHandler = null;
        // Each key is null-checked before use. A missing or null value keeps the "" field default
        // instead of writing null into the field.
        if (v() != null) {
            if (v().getString("searchValue") != null) {
                discountCode = v().getString("searchValue");
            }
            if (v().getString("viewId") != null) {
                certificateLab = v().getString("viewId");
            }
        }
        // The DownloadManager service and a receiver for ACTION_DOWNLOAD_COMPLETE are set up here.
        // Every finished system download is then broadcast to downloadReceiver while it stays
        // registered. Each view creation registers it again.
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // A fresh SessionManager is built on each view creation. The cast of "uId" to String fails
        // with ClassCastException if the stored value has another type.
        galleryAdapter = new SessionManager(context);
        userId = (String) galleryAdapter.getUserDetails().get("uId");
        // Field names here do not always match their layout ids. For example, cutLabel is bound to
        // txtGirdleOpen and clarityLabel to txtPavillionOpen, so go by the id when tracing a
        // widget.
        gridleDescText = (TextView) view.findViewById(R.id.txtGridleDesc);
        cutLabel = (TextView) view.findViewById(R.id.txtGirdleOpen);
        clarityLabel = (TextView) view.findViewById(R.id.txtPavillionOpen);
        detailMainLayout = (RelativeLayout) view.findViewById(R.id.detailMainLayout);
        phygitalLayout = (LinearLayout) view.findViewById(R.id.llPhygital);
        mediaPanel = (LinearLayout) view.findViewById(R.id.table);
        // nextImage is bound to imgPrev and fullscreenIcon2 to imgNext. These are the two arrows
        // the error branch at the end makes visible.
        nextImage = (ImageView) view.findViewById(R.id.imgPrev);
        fullscreenIcon2 = (ImageView) view.findViewById(R.id.imgNext);
        certificateIcon = (ImageView) view.findViewById(R.id.imageViewCerti);
        colorValueLayoutB = (LinearLayout) view.findViewById(R.id.cutLayout);
        actionLayout2 = (LinearLayout) view.findViewById(R.id.fancyColorLayout);
        clarityLayout = (LinearLayout) view.findViewById(R.id.clarityLayout);
        colorCalLayout = (LinearLayout) view.findViewById(R.id.colCalLayout);
        countryText = (TextView) view.findViewById(R.id.stone_location);
        clarityLabelText = (TextView) view.findViewById(R.id.stone_calarity1);
        colorLabelText = (TextView) view.findViewById(R.id.stone_fcolor);
        bottomLabel = (TextView) view.findViewById(R.id.txtPlottingMessage);
        depthGradeLabel = (TextView) view.findViewById(R.id.txtPlottingRequest);
        proportionMessage = (TextView) view.findViewById(R.id.txtProportionMessage);
        proportionRequestText = (TextView) view.findViewById(R.id.txtProportionRequest);
        contentLayout = (LinearLayout) view.findViewById(R.id.proportionLayout);
        circleLayout = (LinearLayout) view.findViewById(R.id.proportionNotFoundLayout);
        plotSectionLayout = (LinearLayout) view.findViewById(R.id.plottingLayout);
        plotInfoLayout = (LinearLayout) view.findViewById(R.id.ppLayout);
        actionLayout = (LinearLayout) view.findViewById(R.id.plottingNotFoundLayout);
        inclusionCatList = (RecyclerView) view.findViewById(R.id.recInclusionCat);
        discountList = (RecyclerView) view.findViewById(R.id.recInclusionSubCat);
        inclusionPlotLayout = (LinearLayout) view.findViewById(R.id.inclusionPlotLayout);
        pinIcon = (ImageView) view.findViewById(R.id.imgShapeImage);
        compareIcon = (ImageView) view.findViewById(R.id.imageViewNotFound);
        detailsLayout = (LinearLayout) view.findViewById(R.id.notFoundLayout);
        bottomUpLayout = (LinearLayout) view.findViewById(R.id.bottomUp2);
        errorText = (TextView) view.findViewById(R.id.txtMessage);
        discountLabel = (TextView) view.findViewById(R.id.txtRequest);
        // The this::onClick method reference and passing this both send clicks to the same
        // onClick. Which widget was tapped must therefore be told apart by its view there.
        discountLabel.setOnClickListener(this::onClick);
        proportionRequestText.setOnClickListener(this::onClick);
        nextImage.setOnClickListener(this::onClick);
        fullscreenIcon2.setOnClickListener(this::onClick);
        depthGradeLabel.setOnClickListener(this::onClick);

        // Price section: the titles use the Title ids and the values use the stone_ ids, for
        // example stone_rap feeds amountView.
        contentScroll = (ScrollView) view.findViewById(R.id.scrDetailForm);
        commentLabel = (TextView) view.findViewById(R.id.txtRapRateTitle);
        rapTitle = (TextView) view.findViewById(R.id.txtRapTitle);
        emptyLabel = (TextView) view.findViewById(R.id.txtPricePerCaratTitle);
        infoLabel = (TextView) view.findViewById(R.id.txtTotalTitle);
        grapPriceText = (TextView) view.findViewById(R.id.stone_raprate);
        amountView = (TextView) view.findViewById(R.id.stone_rap);
        bidText = (TextView) view.findViewById(R.id.stone_pricects);
        rateLabel = (TextView) view.findViewById(R.id.stone_total);

        sgpCommentText = (TextView) view.findViewById(R.id.txtsgpComment);
        countLabel = (TextView) view.findViewById(R.id.txtStoneTitle);
        caratLabel = (TextView) view.findViewById(R.id.txtCaratTitle);
        shapeLabel = (TextView) view.findViewById(R.id.txtShapeTitle);
        colorLabel2 = (TextView) view.findViewById(R.id.txtColorTitle);
        clarityLabel2 = (TextView) view.findViewById(R.id.txtClarityTitle);
        cutLabel2 = (TextView) view.findViewById(R.id.txtCutTitle);
        polishLabel = (TextView) view.findViewById(R.id.txtPolishTilte);
        priceLabel = (TextView) view.findViewById(R.id.txtSymTitle);
        labLabel = (TextView) view.findViewById(R.id.txtLabTitle);
        colorLabel = (TextView) view.findViewById(R.id.txtReportTitle);
        floLabel = (TextView) view.findViewById(R.id.txtFluorTitle);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

        // Core grading values. ctLabel is bound to stone_symm and certLabel to stone_fiu despite
        // their names.
        serialNoText = (TextView) view.findViewById(R.id.stock);
        caratText = (TextView) view.findViewById(R.id.stone_carat);
        shapeText = (TextView) view.findViewById(R.id.stone_shape);
        colorText = (TextView) view.findViewById(R.id.stone_color);
        clarityText = (TextView) view.findViewById(R.id.stone_clearity);
        cutText = (TextView) view.findViewById(R.id.stone_cut);
        polishText = (TextView) view.findViewById(R.id.stone_polish);
        ctLabel = (TextView) view.findViewById(R.id.stone_symm);
        labText = (TextView) view.findViewById(R.id.stone_lab);
        reportText = (TextView) view.findViewById(R.id.stone_report);
        certLabel = (TextView) view.findViewById(R.id.stone_fiu);
        stoneImageView = (ImageView) view.findViewById(R.id.imgStone);
        videoImage = (ImageView) view.findViewById(R.id.imgVideo);
        certiImage = (ImageView) view.findViewById(R.id.imgCerti);
        parameterImage = (ImageView) view.findViewById(R.id.imgParameter);
        backImage = (ImageView) view.findViewById(R.id.imgPlotting);
        proportionImage = (ImageView) view.findViewById(R.id.imgProportion);
        fullscreenIcon = (ImageView) view.findViewById(R.id.imgPhysical);
        baseImage = (ImageView) view.findViewById(R.id.inclusionImageView);
        backupIcon = (ImageView) view.findViewById(R.id.imgInclusionCircle);
        mediaLayout = (LinearLayout) view.findViewById(R.id.parameterLayout);

        milkyText = (TextView) view.findViewById(R.id.txtMilky);
        lusterText = (TextView) view.findViewById(R.id.txtLuster);
        cleanText = (TextView) view.findViewById(R.id.txtClean);
        extraFacetText = (TextView) view.findViewById(R.id.txtExtraFacet);
        measurementText = (TextView) view.findViewById(R.id.txtMeasurement);
        avgDiaText = (TextView) view.findViewById(R.id.txtAvgDia);
        ratioText = (TextView) view.findViewById(R.id.txtRatio);
        depthText = (TextView) view.findViewById(R.id.txtDepth);
        gradeLabel = (TextView) view.findViewById(R.id.txtTable);
        crownAngleText = (TextView) view.findViewById(R.id.txtCAngle);
        crownHeightText = (TextView) view.findViewById(R.id.txtCHeight);
        pavilionAngleText = (TextView) view.findViewById(R.id.txtPAngle);
        pavilionHeightText = (TextView) view.findViewById(R.id.txtPHeight);
        availableLabel = (TextView) view.findViewById(R.id.txtSLength);
        lowerHalfText = (TextView) view.findViewById(R.id.txtLHalf);
        culetText = (TextView) view.findViewById(R.id.txtCulet);

        // Inclusion text fields for table, side, symbol, shade, comment and girdle. certDateLabel
        // and clarityGradeLabel hold the "Black" counts despite their names.
        conditionText = (TextView) view.findViewById(R.id.txtIncTable);
        certDateLabel = (TextView) view.findViewById(R.id.txtIncTabBlack);
        cutQualityText = (TextView) view.findViewById(R.id.txtIncTabOpen);
        heightText = (TextView) view.findViewById(R.id.txtSide);
        clarityGradeLabel = (TextView) view.findViewById(R.id.txtSideBlack);
        cutTypeText = (TextView) view.findViewById(R.id.txtSideOpen);
        keyToSymText = (TextView) view.findViewById(R.id.txtSymbol);
        girdleGradeLabel = (TextView) view.findViewById(R.id.txtShade);
        commentText = (TextView) view.findViewById(R.id.txtComment);
        girdleText = (TextView) view.findViewById(R.id.txtGridle);

        // Action icons. Each gets its listener right after lookup, so a tap can reach onClick even
        // before the load calls below finish.
        cartImage = (ImageView) view.findViewById(R.id.imgCart);
        cartImage.setOnClickListener(this::onClick);
        addOffDiscImage = (ImageView) view.findViewById(R.id.imgAddOffDisc);
        addOffDiscImage.setOnClickListener(this::onClick);
        wishlistIcon = (ImageView) view.findViewById(R.id.imgWishlist);
        wishlistIcon.setOnClickListener(this::onClick);
        deleteImage = (ImageView) view.findViewById(R.id.imgDelete);
        deleteImage.setOnClickListener(this::onClick);
        rotateButton = (ImageView) view.findViewById(R.id.imgViewRequest);
        rotateButton.setOnClickListener(this::onClick);

        // certIcon is bound to imgAlvoRio and playIcon to imgqc. fullscreenIcon, bound earlier
        // to imgPhysical, gets its listener here.
        certIcon = (ImageView) view.findViewById(R.id.imgAlvoRio);
        playIcon = (ImageView) view.findViewById(R.id.imgqc);
        certIcon.setOnClickListener(this::onClick);
        playIcon.setOnClickListener(this::onClick);
        fullscreenIcon.setOnClickListener(this::onClick);

        // Swap the action icon according to the search source
        if (searchSource != null) {
            // Runs only when searchSource is non-null. The first matching case wins and changes a
            // single icon. For example, "cart" turns the cart icon into a delete icon, and
            // "diskOffer" puts the view-request image on rotateButton. No case matches for other
            // sources, and every icon keeps its layout image.
            if (searchSource.equals(SearchSource.valueOf("cart"))) {
                cartImage.setImageResource(R.drawable.ic_delete);
            } else if (searchSource.equals(SearchSource.valueOf("wishList"))) {
                wishlistIcon.setImageResource(R.drawable.ic_delete);
            } else if (searchSource.equals(SearchSource.valueOf("ViewRequest"))) {
                rotateButton.setImageResource(R.drawable.ic_delete);
            } else if (searchSource.equals(SearchSource.valueOf("diskOffer"))) {
                rotateButton.setImageResource(R.drawable.ic_view_req_white);
            } else if (searchSource.equals(SearchSource.valueOf("recommend"))) {
                // "recommend" and "revisedPrice" both set the plain cart image on cartImage.
                cartImage.setImageResource(R.drawable.ic_cart);
            } else if (searchSource.equals(SearchSource.valueOf("revisedPrice"))) {
                cartImage.setImageResource(R.drawable.ic_cart);
            }
        }
        bottomLayout = (LinearLayout) view.findViewById(R.id.webLayout);
        webView = (WebView) view.findViewById(R.id.webView);
        webView2 = (WebView) view.findViewById(R.id.webPropo);
        closeIcon = (ImageView) view.findViewById(R.id.imgPlay);
        // The static fields are reassigned here from this view, replacing references to any
        // earlier view's widgets.
        cartIcon = (ImageView) view.findViewById(R.id.imgViewMyBid);
        viewMyBidRbidIcon = (ImageView) view.findViewById(R.id.imgViewMyBidRbid);
        editMyBidIcon = (ImageView) view.findViewById(R.id.imgeditMyBid);

        // Media and bid icons use the fragment itself as the listener. Their taps arrive in
        // onClick like the method-reference ones above.
        stoneImageView.setOnClickListener(this);
        videoImage.setOnClickListener(this);
        certiImage.setOnClickListener(this);
        proportionImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        parameterImage.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        viewMyBidRbidIcon.setOnClickListener(this);
        editMyBidIcon.setOnClickListener(this);
        backIcon = (ImageView) view.findViewById(R.id.imageView);
        backIcon2 = (ImageView) view.findViewById(R.id.imageView3);
        // Only these three views send touches to onTouch. backIcon2 is looked up but given no
        // listener here.
        backIcon.setOnTouchListener(this);
        certificateIcon.setOnTouchListener(this);
        baseImage.setOnTouchListener(this);
        // The lists are instance fields that outlive the view, and onViewCreated can run again on
        // the same instance. Clearing first keeps a recreated view from ending up with eight
        // categories instead of four.
        categoryList.clear();
        categoryList.add(new InclusionCategory("ALL", false));
        categoryList.add(new InclusionCategory("BLACK", false));
        categoryList.add(new InclusionCategory("OTHER", false));
        categoryList.add(new InclusionCategory("OPEN", false));
        displayNameList.clear();
        // Several codes share a label: BPP and PP both show PIN POINT, and BSPR and SPR both show
        // SPREADED. Do not search this list by label expecting a unique code. The -OPEN codes map
        // to the facet where the opening is (GIRDLE, PAVILION, TABLE, SIDE).
        displayNameList.add(new DisplayName("BPP", "PIN POINT"));
        displayNameList.add(new DisplayName("BMED", "MEDIUM"));
        displayNameList.add(new DisplayName("BSPR", "SPREADED"));
        displayNameList.add(new DisplayName("BHVY", "HEAVY"));
        displayNameList.add(new DisplayName("PP", "PIN POINT"));
        displayNameList.add(new DisplayName("SPR", "SPREADED"));
        displayNameList.add(new DisplayName("CRL", "CRYSTAL"));
        displayNameList.add(new DisplayName("FTR", "FEATHER"));
        displayNameList.add(new DisplayName("CLO", "CLOUD"));
        displayNameList.add(new DisplayName("SPOT", "SPOT"));
        displayNameList.add(new DisplayName("G-OPEN", "GIRDLE"));
        displayNameList.add(new DisplayName("P-OPEN", "PAVILION"));
        displayNameList.add(new DisplayName("T-OPEN", "TABLE"));
        displayNameList.add(new DisplayName("S-OPEN", "SIDE"));
        displayNameList.add(new DisplayName("NATURAL", "NATURAL"));
        displayNameList.add(new DisplayName("E-FACET", "E-FACET"));

        // loadStoneDetails always runs first. Then exactly one of the two detail calls runs,
        // chosen by isHoldAllowed. Because isHoldAllowed starts false and is not set above,
        // populateStoneDetails is the path taken unless something changes the flag before this
        // line.
        loadStoneDetails(accountId);
        if (isHoldAllowed) {
            fetchStoneDetails(accountId, userId);
        } else {
            populateStoneDetails();
        }
        // This check comes after the load calls, so errors recorded before this point decide the
        // layout. When there are none, only mediaPanel is shown, and the arrows and action icons
        // keep their layout visibility.
        if (errorMessages.size() > 0) {
            cartImage.setVisibility(View.GONE);
            addOffDiscImage.setVisibility(View.GONE);
            wishlistIcon.setVisibility(View.GONE);
            deleteImage.setVisibility(View.GONE);
            rotateButton.setVisibility(View.GONE);
            certIcon.setVisibility(View.GONE);
            mediaPanel.setVisibility(View.GONE);
            // In the error case, the two arrow views (imgNext and imgPrev) are made visible while
            // the media panel is hidden.
            fullscreenIcon2.setVisibility(View.VISIBLE);
            nextImage.setVisibility(View.VISIBLE);
        } else {
            // No errors: the media panel is shown. The other icons are not touched on this branch.
            mediaPanel.setVisibility(View.VISIBLE);
        }
    }

}
