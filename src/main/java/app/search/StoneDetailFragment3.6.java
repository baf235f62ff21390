package app.search;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ScaleGestureDetector;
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
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.DisplayName;
import com.nordalin.shivamjewels.Entity.InclusionCategory;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import java.util.ArrayList;

/**
 * Stone detail screen. It shows a stone's grading, proportions, pricing and inclusion data, and it
 * offers item actions whose icons depend on the screen it was opened from. It handles clicks,
 * touches and list item clicks itself.
 */
public class StoneDetailFragment3 extends Fragment implements View.OnTouchListener, View.OnClickListener,
        ItemClickListener {

    /** Image/UI Elements */
    private ImageView imageRing;
    private ImageView imageWishlist;
    private ImageView imageCartButton;
    private ImageView imageHeartOne;
    private ImageView imageHeartTwo;
    private ImageView cartButton;
    private ImageView deleteButton;
    private ImageView ebidBadgeThree;
    private ImageView chartView;
    private ImageView imageBackButton;
    private ImageView certificateButton;
    private ImageView imageMenuButton;
    private ImageView certificateIcon;
    private ImageView imageSortButton;
    private ImageView imageDiamond;
    private ImageView imageFilterButton;
    private ImageView imageStoneFront;
    private ImageView imageNecklace;
    private ImageView certificateImage;
    public static ImageView bidIconOne;
    public static ImageView bidIconTwo;
    public static ImageView bidIconThree;
    private ImageView notFoundImage;
    private ImageView playButton;
    private ImageView addOffDiscButton;
    private ImageView imagePlotting;
    private ImageView detailImageView;

    /** Layouts */
    private LinearLayout bottomUpLayout;
    private LinearLayout webLayout;
    private LinearLayout notFoundLayout;
    private LinearLayout fancyColorLayout;
    private LinearLayout cutLayout;
    private LinearLayout cutLayout2;
    private LinearLayout layoutPlotting;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private LinearLayout actionLayout;
    private LinearLayout imageLayout;
    private LinearLayout colorCalibrationLayout;
    private LinearLayout clarityLayout;
    private LinearLayout layoutAddons;
    private LinearLayout actionPanel;
    private LinearLayout contentLayout;
    private LinearLayout detailsLayout;
    private RelativeLayout animatedPanel;
    private RecyclerView inclusionCategoryList;
    private RecyclerView inclusionSubCategoryList;

    /** Text / Labels / Numbers */
    private TextView  girdleOpenCodeText, reserveText, rapTitle, pricePerCaratTitle, textAlert, gRapText,
            infoText, minText, bidTotalText, reportText, descriptionText, stoneIdLabel, caratLabel,
            shapeLabel, colorLabel, clarityLabel, cutLabel, polishLabel, symLabel, labLabel, reportLabel,
            floLabel, caratText, shapeText, codeText, clarityText, clarity1Text,
            fancyColorText, plottingMessageText, plottingRequestText, proportionMessageText, proportionRequestText,
            cutText, caratText2, polishText, symmText, fluorescenceText2, heightText, fiuText, detailLabel, captionLabel,
            labelText, commentText, girdleText, lusterText, lowerHalfText, pavilionHeightText,
            discountText, pavilionAngleText, crownHeightText, crownAngleText, tableText, depthText,  girdleDescText,
            pavOpenCodeText, milkyText, cleanText, extraFacetText, measurementText, avgDiaText, certificateText,
            fluorescenceText, messageText, requestText, locationText, incTableText, amountText, appraisalText,
            sideBlackText, sideOpenText;

    /** Web Views */
    private WebView webView;
    private WebView proposalWebView;

    /** Miscellaneous */
    ScrollView      detailFormScroll;
    /**
     * defaultPrice, discountPrice and finalPrice are boxed Double values, so each stays null until
     * it is assigned.
     */
    Double          defaultPrice;
    Double          discountPrice;
    Double          finalPrice;
    private Context context;
    private DownloadManager downloadManager;
    private ProgressBar progressBar;
    private String userId;
    private SessionManager sessionManager;
    private String stoneFluorescence = "";
    /**
     * Starts false, which means the plain populate path runs unless something sets this before it
     * is checked.
     */
    private boolean showActions = false;
    private String searchKey = "";
    private ArrayList<DisplayName> displayNames = new ArrayList<>();
    private ArrayList<InclusionCategory> inclusionCategories = new ArrayList<>();
    /**
     * When non-empty, this list switches the screen into browse mode, hiding the item actions and
     * showing the previous/next arrows.
     */
    private ArrayList<String> downloadedFiles = new ArrayList<>();
    private String serialNo;
    /**
     * The source screen this detail was opened from. When null, the action icons keep their layout
     * defaults.
     */
    private SearchSource callbackHandler;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        context = q();

        UiUtils.setToolbarTitle(context, context.
                getResources().getString(R.string.stoneDetails));
        DialogHelper.setAppLocale(q());
        // Clears the shared static back handler so that a handler left by an earlier screen is not
        // run while this screen is showing.
        MainActivity.backPressHandler = null;
        // Each argument is copied only when present, so searchKey and stoneFluorescence keep their
        // empty-string defaults rather than becoming null.
        if (getArguments() != null) {
            if (getArguments().getString("searchValue") != null) {
                searchKey = getArguments().getString("searchValue");
            }
            // The "viewId" argument is stored in stoneFluorescence.
            if (getArguments().getString("viewId") != null) {
                stoneFluorescence = getArguments().getString("viewId");

            }
        }
        // The download service is fetched before the receiver is registered, so the manager is
        // ready once completion broadcasts arrive.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // From here on, downloadReceiver is called for every download-complete broadcast sent to
        // this context, not only for downloads started here.
        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        sessionManager = new SessionManager(context);
        // The user id is read from the stored session details under the key "uId". Both the
        // user-specific load and other user calls rely on this value.
        userId = (String) sessionManager.getUserDetails().get("uId");
        // The views are looked up after the arguments and session are read. The listener wiring
        // and icon changes further down need every field here to be non-null, so each id must
        // exist in the layout.
        girdleOpenCodeText = (TextView) v.findViewById(R.id.txtGirdleOpen);
        girdleDescText = (TextView) v.findViewById(R.id.txtGridleDesc);
        pavOpenCodeText = (TextView) v.findViewById(R.id.txtPavillionOpen);
        animatedPanel = (RelativeLayout) v.findViewById(R.id.detailMainLayout);
        actionLayout = (LinearLayout) v.findViewById(R.id.llPhygital);
        detailsLayout = (LinearLayout) v.findViewById(R.id.table);
        certificateIcon = (ImageView)v.findViewById(R.id.imgPrev);
        imageHeartTwo = (ImageView) v.findViewById(R.id.imgNext);
        certificateImage=(ImageView)v.findViewById(R.id.imageViewCerti);
        cutLayout  = (LinearLayout) v.findViewById(R.id.cutLayout);
        cutLayout2  = (LinearLayout) v.findViewById(R.id.cutLayout2);
        fancyColorLayout  = (LinearLayout) v.findViewById(R.id.fancyColorLayout);
        clarityLayout  = (LinearLayout) v.findViewById(R.id.clarityLayout);
        colorCalibrationLayout  = (LinearLayout) v.findViewById(R.id.colCalLayout);
        locationText  = (TextView) v.findViewById(R.id.stone_location);
        clarity1Text  = (TextView) v.findViewById(R.id.stone_calarity1);
        fancyColorText  = (TextView) v.findViewById(R.id.stone_fcolor);
        plottingMessageText = (TextView) v.findViewById(R.id.txtPlottingMessage);
        plottingRequestText = (TextView) v.findViewById(R.id.txtPlottingRequest);
        proportionMessageText = (TextView) v.findViewById(R.id.txtProportionMessage);
        proportionRequestText = (TextView) v.findViewById(R.id.txtProportionRequest);
        layoutAddons = (LinearLayout) v.findViewById(R.id.proportionLayout);
        layoutPlotting = (LinearLayout) v.findViewById(R.id.proportionNotFoundLayout);
        errorLayout = (LinearLayout) v.findViewById(R.id.plottingLayout);
        contentLayout = (LinearLayout) v.findViewById(R.id.ppLayout);
        emptyLayout = (LinearLayout) v.findViewById(R.id.plottingNotFoundLayout);
        inclusionCategoryList = (RecyclerView) v.findViewById(R.id.recInclusionCat);
        inclusionSubCategoryList = (RecyclerView) v.findViewById(R.id.recInclusionSubCat);
        actionPanel = (LinearLayout)  v.findViewById(R.id.inclusionPlotLayout);
        imageNecklace = (ImageView)v.findViewById(R.id.imgShapeImage);
        notFoundImage = (ImageView) v.findViewById(R.id.imageViewNotFound);
        notFoundLayout = (LinearLayout)v.findViewById(R.id.notFoundLayout);
        bottomUpLayout = (LinearLayout)v.findViewById(R.id.bottomUp2);
        messageText = (TextView) v.findViewById(R.id.txtMessage);
        requestText = (TextView) v.findViewById(R.id.txtRequest);
        detailFormScroll=(ScrollView)v.findViewById(R.id.scrDetailForm);
        reserveText=(TextView)v.findViewById(R.id.txtRapRateTitle);
        rapTitle=(TextView)v.findViewById(R.id.txtRapTitle);
        pricePerCaratTitle=(TextView)v.findViewById(R.id.txtPricePerCaratTitle);
        textAlert=(TextView)v.findViewById(R.id.txtTotalTitle);
        gRapText = (TextView) v.findViewById(R.id.stone_raprate);
        infoText = (TextView) v.findViewById(R.id.stone_rap);
        minText = (TextView) v.findViewById(R.id.stone_pricects);
        bidTotalText = (TextView) v.findViewById(R.id.stone_total);
        reportText = (TextView) v.findViewById(R.id.txtsgpComment);
        stoneIdLabel = (TextView) v.findViewById(R.id.txtStoneTitle);
        caratLabel = (TextView) v.findViewById(R.id.txtCaratTitle);
        shapeLabel = (TextView) v.findViewById(R.id.txtShapeTitle);
        colorLabel = (TextView) v.findViewById(R.id.txtColorTitle);
        clarityLabel = (TextView) v.findViewById(R.id.txtClarityTitle);
        cutLabel = (TextView) v.findViewById(R.id.txtCutTitle);
        polishLabel = (TextView) v.findViewById(R.id.txtPolishTilte);
        symLabel = (TextView) v.findViewById(R.id.txtSymTitle);
        labLabel = (TextView) v.findViewById(R.id.txtLabTitle);
        reportLabel = (TextView) v.findViewById(R.id.txtReportTitle);
        floLabel = (TextView) v.findViewById(R.id.txtFluorTitle);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        descriptionText = (TextView) v.findViewById(R.id.stock);
        caratText =  (TextView) v.findViewById(R.id.stone_carat);
        shapeText = (TextView) v.findViewById(R.id.stone_shape);
        codeText = (TextView) v.findViewById(R.id.stone_color);
        clarityText = (TextView) v.findViewById(R.id.stone_clearity);
        cutText = (TextView) v.findViewById(R.id.stone_cut);
        caratText2 = (TextView) v.findViewById(R.id.stone_cut2);
        fluorescenceText = (TextView) v.findViewById(R.id.stone_polish);
        symmText = (TextView) v.findViewById(R.id.stone_symm);
        fluorescenceText2 = (TextView) v.findViewById(R.id.stone_lab);
        heightText = (TextView) v.findViewById(R.id.stone_report);
        fiuText = (TextView) v.findViewById(R.id.stone_fiu);
        imageBackButton = (ImageView) v.findViewById(R.id.imgStone);
        imageCartButton  =  (ImageView) v.findViewById(R.id.imgVideo);
        certificateButton = (ImageView) v.findViewById(R.id.imgCerti);
        imageMenuButton = (ImageView) v.findViewById(R.id.imgParameter);
        imageSortButton = (ImageView) v.findViewById(R.id.imgPlotting);
        imageFilterButton = (ImageView) v.findViewById(R.id.imgProportion);
        imageDiamond = (ImageView) v.findViewById(R.id.imgPhysical);
        imageStoneFront = (ImageView) v.findViewById(R.id.inclusionImageView);
        imageRing = (ImageView) v.findViewById(R.id.imgInclusionCircle);
        imageLayout  = (LinearLayout) v.findViewById(R.id.parameterLayout);
        milkyText  = (TextView) v.findViewById(R.id.txtMilky);
        lusterText  = (TextView) v.findViewById(R.id.txtLuster);
        cleanText  = (TextView) v.findViewById(R.id.txtClean);
        extraFacetText  = (TextView) v.findViewById(R.id.txtExtraFacet);
        measurementText  = (TextView) v.findViewById(R.id.txtMeasurement);
        avgDiaText  = (TextView) v.findViewById(R.id.txtAvgDia);
        polishText  = (TextView) v.findViewById(R.id.txtRatio);
        depthText  = (TextView) v.findViewById(R.id.txtDepth);
        tableText  = (TextView) v.findViewById(R.id.txtTable);
        crownAngleText  = (TextView) v.findViewById(R.id.txtCAngle);
        crownHeightText  = (TextView) v.findViewById(R.id.txtCHeight);
        pavilionAngleText  = (TextView) v.findViewById(R.id.txtPAngle);
        pavilionHeightText  = (TextView) v.findViewById(R.id.txtPHeight);
        discountText  = (TextView) v.findViewById(R.id.txtSLength);
        lowerHalfText  = (TextView) v.findViewById(R.id.txtLHalf);
        certificateText  = (TextView) v.findViewById(R.id.txtCulet);
        incTableText  = (TextView) v.findViewById(R.id.txtIncTable);
        amountText  = (TextView) v.findViewById(R.id.txtIncTabBlack);
        appraisalText  = (TextView) v.findViewById(R.id.txtIncTabOpen);
        detailLabel  = (TextView) v.findViewById(R.id.txtSide);
        sideBlackText  = (TextView) v.findViewById(R.id.txtSideBlack);
        sideOpenText  = (TextView) v.findViewById(R.id.txtSideOpen);
        captionLabel  = (TextView) v.findViewById(R.id.txtSymbol);
        labelText  = (TextView) v.findViewById(R.id.txtShade);
        commentText  = (TextView) v.findViewById(R.id.txtComment);
        girdleText  = (TextView) v.findViewById(R.id.txtGridle);
        cartButton = (ImageView)v.findViewById(R.id.imgCart);
        addOffDiscButton = (ImageView)v.findViewById(R.id.imgAddOffDisc);
        imageWishlist = (ImageView)v.findViewById(R.id.imgWishlist);
        deleteButton = (ImageView)v.findViewById(R.id.imgDelete);
        imageHeartOne= (ImageView)v.findViewById(R.id.imgViewRequest);
        ebidBadgeThree = (ImageView) v.findViewById(R.id.imgAlvoRio);
        chartView = (ImageView)v.findViewById(R.id.imgqc);
        webLayout = (LinearLayout) v.findViewById(R.id.webLayout);
        webView = (WebView) v.findViewById(R.id.webView);
        proposalWebView = (WebView) v.findViewById(R.id.webPropo);
        playButton = (ImageView)v.findViewById(R.id.imgPlay);
        // These three fields are static, so other classes can reach them. They refer to the views
        // of the most recently created instance.
        bidIconOne = (ImageView) v.findViewById(R.id.imgViewMyBid);
        bidIconTwo = (ImageView) v.findViewById(R.id.imgViewMyBidRbid);
        bidIconThree = (ImageView) v.findViewById(R.id.imgeditMyBid);
        detailImageView = v.findViewById(R.id.imageView);
        imagePlotting = v.findViewById(R.id.imageView3);

        // Each of these click targets goes to this fragment's onClick, which has to tell them
        // apart by view.
        ebidBadgeThree.setOnClickListener(this);
        chartView.setOnClickListener(this);
        imageDiamond.setOnClickListener(this);
        requestText.setOnClickListener(this);
        proportionRequestText.setOnClickListener(this);
        imageHeartTwo.setOnClickListener(this);
        certificateIcon.setOnClickListener(this);
        plottingRequestText.setOnClickListener(this);
        imageHeartOne.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);
        addOffDiscButton.setOnClickListener(this);
        imageWishlist.setOnClickListener(this);
        imageBackButton.setOnClickListener(this);
        imageCartButton.setOnClickListener(this);
        certificateButton.setOnClickListener(this);
        imageFilterButton.setOnClickListener(this);
        imageSortButton.setOnClickListener(this);
        imageMenuButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        bidIconOne.setOnClickListener(this);
        bidIconTwo.setOnClickListener(this);
        bidIconThree.setOnClickListener(this);
        // The detail image, the certificate image and the inclusion image use this fragment's
        // touch handling.
        detailImageView.setOnTouchListener(this);
        certificateImage.setOnTouchListener(this);
        imageStoneFront.setOnTouchListener(this);
        // The detector is built with StoneZoomListener, which scales certificateImage.
        new ScaleGestureDetector(x(), new StoneZoomListener());

        // Picks the icons that match the screen this detail was opened from, and only the first
        // matching source applies. Without a source, and for any source not listed, the icons keep
        // their layout defaults. For cart, wishList and ViewRequest, the matching button shows a
        // delete icon instead.
        if (callbackHandler != null) {
            if (callbackHandler.equals(SearchSource.valueOf("cart"))) {
                cartButton.setImageResource(R.drawable.ic_delete);
            } else if (callbackHandler.equals(SearchSource.valueOf("wishList"))) {
                imageWishlist.setImageResource(R.drawable.ic_delete);
            } else if (callbackHandler.equals(SearchSource.valueOf("ViewRequest"))) {
                imageHeartOne.setImageResource(R.drawable.ic_delete);
            } else if (callbackHandler.equals(SearchSource.valueOf("diskOffer"))) {
                imageHeartOne.setImageResource(R.drawable.ic_view_req_white);
            } else if (callbackHandler.equals(SearchSource.valueOf("recommend"))) {
                cartButton.setImageResource(R.drawable.ic_cart);
            } else if (callbackHandler.equals(SearchSource.valueOf("revisedPrice"))) {
                cartButton.setImageResource(R.drawable.ic_cart);
            } else if (callbackHandler.equals(SearchSource.valueOf("twin"))) {
                cartButton.setImageResource(R.drawable.ic_cart);
            }
        }

        // Both lists are cleared before filling because their fields belong to the fragment
        // instance, which outlives its view. Without the clear, each recreation of the view would
        // append a second copy of every entry.
        inclusionCategories.clear();
        // These are the four inclusion filter tabs, and their order here is their display order.
        // Each one starts unselected.
        inclusionCategories.add(new InclusionCategory("ALL", false));
        inclusionCategories.add(new InclusionCategory("BLACK", false));
        inclusionCategories.add(new InclusionCategory("OTHER", false));
        inclusionCategories.add(new InclusionCategory("OPEN", false));
        // Maps inclusion codes to the labels shown to the user. Codes must stay unique. Labels may
        // repeat: "BPP" and "PP" both read "PIN POINT", and "BSPR" and "SPR" both read "SPREADED".
        displayNames.clear();
        displayNames.add(new DisplayName("BPP", "PIN POINT"));
        displayNames.add(new DisplayName("BMED", "MEDIUM"));
        displayNames.add(new DisplayName("BSPR", "SPREADED"));
        displayNames.add(new DisplayName("BHVY", "HEAVY"));
        displayNames.add(new DisplayName("PP", "PIN POINT"));
        displayNames.add(new DisplayName("SPR", "SPREADED"));
        displayNames.add(new DisplayName("CRL", "CRYSTAL"));
        displayNames.add(new DisplayName("FTR", "FEATHER"));
        displayNames.add(new DisplayName("CLO", "CLOUD"));
        displayNames.add(new DisplayName("SPOT", "SPOT"));
        displayNames.add(new DisplayName("G-OPEN", "GIRDLE"));
        displayNames.add(new DisplayName("P-OPEN", "PAVILION"));
        displayNames.add(new DisplayName("T-OPEN", "TABLE"));
        displayNames.add(new DisplayName("S-OPEN", "SIDE"));
        displayNames.add(new DisplayName("NATURAL", "NATURAL"));
        displayNames.add(new DisplayName("E-FACET", "E-FACET"));

        // This order matters. The stone details and the revised price flag load before showActions
        // is read, so anything those calls set decides which branch runs next.
        loadStoneDetails(serialNo);
        loadRevisedPriceFlag();
        // When showActions is true, the user-specific load is used. Otherwise the details already
        // held are shown as they are. Because the field starts as false, the plain populate path
        // runs unless something sets it first.
        if (showActions) {
            loadStoneDetailsForUser(serialNo, userId);
        } else {
            populateStoneDetails();
        }
        // A non-empty downloadedFiles list switches the screen into a browse mode. All item
        // actions and the details table are hidden, and the previous/next arrows are shown. With
        // an empty list, only the details table is made visible and the action buttons keep their
        // layout state.
        if (downloadedFiles.size() > 0) {
            cartButton.setVisibility(View.GONE);
            addOffDiscButton.setVisibility(View.GONE);
            imageWishlist.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            imageHeartOne.setVisibility(View.GONE);
            ebidBadgeThree.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE);
            imageHeartTwo.setVisibility(View.VISIBLE);
            certificateIcon.setVisibility(View.VISIBLE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Pinch-zoom handler for the certificate image. It multiplies the gesture factor into
     * zoomScale and clamps the result.
     */
    private class StoneZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous scale event, so it is multiplied into the
            // running scale rather than assigned. Returning true below lets the detector treat
            // each event as the new baseline.
            zoomScale *= detector.getScaleFactor();
            // Keeps the zoom between 0.1x and 10x. For example, a scale of 8 followed by a factor
            // of 1.5 gives 12, which is cut to 10. A scale of 0.2 followed by a factor of 0.4
            // gives 0.08, which is raised to 0.1.
            zoomScale = Math.max(0.1f, Math.min(zoomScale, 10f));
            // The same value goes on both axes so the image keeps its aspect ratio while zooming.
            certificateImage.setScaleX(zoomScale);
            certificateImage.setScaleY(zoomScale);
            return true;
        }
    }
}
