/*
 * Adapts a list of SearchResult stones to a RecyclerView, using one of two row layouts picked once
 * from the list type given at construction: a cart row, or a general stone row whose sections
 * change with the list type. Binding fills each row's text, status colours and icons from its
 * stone and wires its listeners. Most taps are not handled here; they are sent as local broadcasts
 * ("stoneInfoClick", "cartStoneInfoClick", "cartStoneDeleteClick", "cartStoneWishListClick",
 * "checkClick") that carry the adapter position. Video, certificate and whole-row taps instead
 * open a StoneDetailFragment3 through MainActivity.openFragment, so the context passed in must be
 * that activity. For list types whose checkbox sends no broadcast, the selection is kept in the
 * two public id lists.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.model.LinkType;
import app.model.SearchSource;
import app.model.SearchType;
import com.bumptech.glide.request.RequestOptions;
import app.widget.PopupDialog;
import app.search.StoneDetailFragment3;
import app.util.BaseAdapter;
import com.nordalin.shivamjewels.Utility.DialogHelper;

/**
 * Rows read their stones from the inherited items list and are inflated with the inherited
 * inflater. One instance serves a single SearchType for its whole life, so every row it creates
 * uses the same holder class.
 */
public class StoneListAdapter extends BaseAdapter<SearchResult> {
    /**
     * Returns the live list itself, not a copy, so callers see later checks and unchecks and can
     * also change it. The list is filled only by the stone-row checkbox listener, and only for
     * list types other than SearchStone, saveStone, newArrival, WishListStone and OfferDiscStone.
     */
    public List<String> getSelectedPktIds() {
        return selectedPktIds;
    }

    /**
     * Packet master ids of checked stones. The same listener step that updates this list also
     * updates selectedSearchIds, so the two lists always change together.
     */
    public List<String> selectedPktIds = new ArrayList<>();
    /**
     * Search ids of checked stones. Entries are appended and removed in the same calls that change
     * selectedPktIds.
     */
    public List<String> selectedSearchIds = new ArrayList<>();
    private boolean selectionMode = false;
    private Context context;
    private boolean enabled = true;
    /**
     * Fixed at construction. It picks the holder type, which sections are shown, what a checkbox
     * tap does and which SearchSource the detail screen gets. It is compared using
     * SearchType.valueOf(name), which throws IllegalArgumentException if the enum has no constant
     * with that name.
     */
    private SearchType listType;

    /**
     * Always prints two decimals: 1250.5 gives "1250.50" and -32 gives "-32.00". It is used for
     * the offer discount, the per-carat price and the total price in OfferDiscStone lists.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Prints at most two decimals and drops trailing zeros: 2.50 gives "2.5", 3.0 gives "3", and
     * 7.126 rounds to "7.13". It is used for the wishlist difference and the offered discount.
     */
    DecimalFormat weightFormat = new DecimalFormat("#.##");

    /**
     * The context is kept here as well as in the base class, because bind uses it for Glide,
     * resources, broadcasts, popups and the cast to MainActivity.
     */
    public StoneListAdapter(Context context, SearchType listType) {
        super(context);
        this.context = context;
        this.listType = listType;
    }

    /**
     * Only CartStone gets the cart layout and CartViewHolder. Every other list type gets
     * items_detail and StoneViewHolder, including types this method never names.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        if(listType.equals(SearchType.valueOf("CartStone"))){
            return new CartViewHolder(inflater.inflate(R.layout.cartlist_item, parent, false));
        }
        else
            return new StoneViewHolder(inflater.inflate(R.layout.items_detail, parent, false));
    }

    /**
     * Holds the views of one cart row, looked up once so that binding does no more findViewById
     * calls. It has no offer or wishlist-difference sections.
     */
    public class CartViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLayout,whiteColorLayout,fancyColorLayout;

        private TextView detailsText;
        private TextView location;
        private TextView report;
        private TextView shape;
        private TextView stockText;
        private TextView weightText;
        private TextView colorText,fluorescenceText;
        private TextView clarityText;
        private TextView cutText;
        private TextView polishText;
        private TextView symmetryText;
        private TextView caratText;
        private TextView labText,lab2Text;
        private TextView discText;
        private TextView totalText;
        private ImageView infoIcon;
        private ImageView stoneImage,viewRequestIcon;
        public CheckBox checkBox;
        private ImageView wishlistIcon,deleteIcon;

        private ImageView videoIcon,certificateIcon;
        private TextView clarityText2;
        private TextView cutText2;
        private TextView tablePercentageText;
        private TextView polishText2;
        private TextView symmetryText2;
        private TextView measurementText;
        private TextView fluorescenceText2;
        private TextView ratioText;
        private TextView totalDepthText;
        private TextView locationLabel,flourText;


        public CartViewHolder(View itemView) {
            super(itemView);

            detailsText = itemView.findViewById(R.id.tvStoneDetails);
            this.flourText = (TextView) itemView.findViewById(R.id.tvflour);
            locationLabel = itemView.findViewById(R.id.tvStoneLocation);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.stone_check);
            // These three controls are made visible when the holder is built. Bind later hides the
            // checkbox again for ebid stones, so this only sets the starting state.
            checkBox.setVisibility(View.VISIBLE);
            viewRequestIcon = itemView.findViewById(R.id.imgHasViewReq);
            this.stoneImage = itemView.findViewById(R.id.stone_img);
            deleteIcon = itemView.findViewById(R.id.imgDelete);
            wishlistIcon = itemView.findViewById(R.id.imgWishlist);
            deleteIcon.setVisibility(View.VISIBLE);
            wishlistIcon.setVisibility(View.VISIBLE);
            this.location = (TextView) itemView.findViewById(R.id.stone_location);
            this.report = (TextView) itemView.findViewById(R.id.stone_report);
            this.shape = (TextView) itemView.findViewById(R.id.stoneShape);
            this.stockText = (TextView) itemView.findViewById(R.id.stone_stock);
            // The underline paint flag applies to any text set on this view later. Bind also puts
            // an UnderlineSpan on the serial number, so the stock text is underlined either way.
            stockText.setPaintFlags(stockText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            this.weightText = (TextView) itemView.findViewById(R.id.stone_weight);
            this.colorText = (TextView) itemView.findViewById(R.id.stone_color);
            this.clarityText = (TextView) itemView.findViewById(R.id.stone_clearity);
            this.cutText = (TextView) itemView.findViewById(R.id.stone_cut);
            this.polishText = (TextView) itemView.findViewById(R.id.stone_polish);
            this.symmetryText = (TextView) itemView.findViewById(R.id.stone_symmetry);
            this.fluorescenceText = (TextView) itemView.findViewById(R.id.stone_flu);
            this.labText = (TextView) itemView.findViewById(R.id.stone_lab);
            this.lab2Text = (TextView) itemView.findViewById(R.id.stone_lab1);
            this.discText = (TextView) itemView.findViewById(R.id.stone_disc);
            this.totalText = (TextView) itemView.findViewById(R.id.stone_total);
            this.caratText = (TextView) itemView.findViewById(R.id.stone_carat);
            this.infoIcon = (ImageView) itemView.findViewById(R.id.img_info);

            mainLayout = itemView.findViewById(R.id.mainLayout);
            whiteColorLayout = itemView.findViewById(R.id.linearWhiteColorLayout);
            fancyColorLayout = itemView.findViewById(R.id.linearFancyColorLayout);

            this.clarityText2 = (TextView) itemView.findViewById(R.id.stone_clearity1);
            this.cutText2 = (TextView) itemView.findViewById(R.id.stone_cut1);
            this.polishText2 = (TextView) itemView.findViewById(R.id.stone_polish1);
            this.symmetryText2 = (TextView) itemView.findViewById(R.id.stone_symmetry1);
            this.fluorescenceText2 = (TextView) itemView.findViewById(R.id.stone_flu1);
            this.ratioText = (TextView) itemView.findViewById(R.id.txtRatio);
            this.totalDepthText = (TextView) itemView.findViewById(R.id.txtTotalDepth);
            this.tablePercentageText = (TextView) itemView.findViewById(R.id.txtTabPer);
            this.measurementText = (TextView) itemView.findViewById(R.id.txtMeasurement);

            this.videoIcon = (ImageView) itemView.findViewById(R.id.imgVideo);
            this.certificateIcon = (ImageView) itemView.findViewById(R.id.imgCertificate);
        }
    }

    /**
     * Holds the views of a row for every non-cart list type. Some sections are fixed here from
     * listType, because that is the same for all rows, and others are set per stone in bind.
     */
    public class StoneViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLayout,whiteColorLayout,fancyColorLayout;

        private TextView detailsText;
        private TextView location;
        private TextView report;
        private TextView shape;
        private TextView stockText;
        private TextView weightText;
        private TextView colorText,fluorescenceText;
        private TextView clarityText;
        private TextView cutText;
        private TextView polishText;
        private TextView symmetryText;
        private TextView caratText;
        private TextView labText, lab2Text;
        private TextView discText;
        private TextView totalText;
        private ImageView infoIcon;
        private ImageView stoneImage,viewRequestIcon;
        public CheckBox checkBox;
        private ImageView wishlistIcon,alreadyOfferIcon,alreadyWishListIcon;
        private TextView wishListOfferText;
        private TextView differenceText;
        private LinearLayout wishListOfferLayout,wishListDifferenceLayout,firstLeftLayout,offerCaratLayout,offerDiscountLayout;
        private TextView offerCaratText;
        private TextView offerDiscText,titleDiscText;

        private ImageView videoIcon,certificateIcon;
        private TextView clarityText2;
        private TextView cutText2;
        private TextView tablePercentageText;
        private TextView polishText2;
        private TextView symmetryText2;
        private TextView measurementText;
        private TextView fluorescenceText2;
        private TextView ratioText;
        private TextView totalDepthText;
        private TextView locationLabel,flourText;


        public StoneViewHolder(View itemView) {
            super(itemView);

            detailsText = itemView.findViewById(R.id.tvStoneDetails);
            this.flourText = (TextView) itemView.findViewById(R.id.tvflour);
            locationLabel = itemView.findViewById(R.id.tvStoneLocation);
            viewRequestIcon = itemView.findViewById(R.id.imgHasViewReq);
            differenceText = itemView.findViewById(R.id.txtDifference);
            wishListOfferText = itemView.findViewById(R.id.txtWishListOfferDisc);
            wishListOfferText = itemView.findViewById(R.id.txtWishListOfferDisc);
            wishListOfferLayout = itemView.findViewById(R.id.wishlistOfferLayout);
            wishListDifferenceLayout = itemView.findViewById(R.id.wishlistDifferenceLayout);

            firstLeftLayout = itemView.findViewById(R.id.firstLeftLayout);

            offerCaratLayout = itemView.findViewById(R.id.offerCaratLayout);
            offerDiscountLayout = itemView.findViewById(R.id.offerDiscountLayout);
            offerCaratText = itemView.findViewById(R.id.txtOfferCarat);
            offerDiscText = itemView.findViewById(R.id.txtOfferDisc);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.stone_check);
            this.location = (TextView) itemView.findViewById(R.id.stone_location);
            this.titleDiscText = (TextView) itemView.findViewById(R.id.txtTitleDisc);


            // These visibilities are set only once per holder. OfferDiscStone shows both offer
            // sections, ConfirmStone hides the left block, both offer sections and the checkbox,
            // and every other type hides the offer sections.
            if(listType.equals(SearchType.valueOf("OfferDiscStone"))){
                offerCaratLayout.setVisibility(View.VISIBLE);
                offerDiscountLayout.setVisibility(View.VISIBLE);
            }
            else if(listType.equals(SearchType.valueOf("ConfirmStone"))){
                firstLeftLayout.setVisibility(View.GONE);
                offerCaratLayout.setVisibility(View.GONE);
                offerDiscountLayout.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
            }
            else{
                offerCaratLayout.setVisibility(View.GONE);
                offerDiscountLayout.setVisibility(View.GONE);
            }


            alreadyWishListIcon = itemView.findViewById(R.id.imgAlreadyWishList);
            alreadyOfferIcon = itemView.findViewById(R.id.imgAlreadyOff);
            wishlistIcon = itemView.findViewById(R.id.img_wishlist);
            this.stoneImage = itemView.findViewById(R.id.stone_img);
            this.report = (TextView) itemView.findViewById(R.id.stone_report);
            this.lab2Text = (TextView) itemView.findViewById(R.id.stone_lab1);
            this.shape = (TextView) itemView.findViewById(R.id.stoneShape);
            this.stockText = (TextView) itemView.findViewById(R.id.stone_stock);
            this.weightText = (TextView) itemView.findViewById(R.id.stone_weight);
            this.colorText = (TextView) itemView.findViewById(R.id.stone_color);
            this.clarityText = (TextView) itemView.findViewById(R.id.stone_clearity);
            this.cutText = (TextView) itemView.findViewById(R.id.stone_cut);
            this.polishText = (TextView) itemView.findViewById(R.id.stone_polish);
            this.symmetryText = (TextView) itemView.findViewById(R.id.stone_symmetry);
            this.fluorescenceText = (TextView) itemView.findViewById(R.id.stone_flu);
            this.labText = (TextView) itemView.findViewById(R.id.stone_lab);
            this.discText = (TextView) itemView.findViewById(R.id.stone_disc);
            this.totalText = (TextView) itemView.findViewById(R.id.stone_total);
            this.caratText = (TextView) itemView.findViewById(R.id.stone_carat);
            this.infoIcon = (ImageView) itemView.findViewById(R.id.img_info);

            mainLayout = itemView.findViewById(R.id.mainLayout);
            whiteColorLayout = itemView.findViewById(R.id.linearWhiteColorLayout);
            fancyColorLayout = itemView.findViewById(R.id.linearFancyColorLayout);

            this.clarityText2 = (TextView) itemView.findViewById(R.id.stone_clearity1);
            this.cutText2 = (TextView) itemView.findViewById(R.id.stone_cut1);
            this.polishText2 = (TextView) itemView.findViewById(R.id.stone_polish1);
            this.symmetryText2 = (TextView) itemView.findViewById(R.id.stone_symmetry1);
            this.fluorescenceText2 = (TextView) itemView.findViewById(R.id.stone_flu1);
            this.ratioText = (TextView) itemView.findViewById(R.id.txtRatio);
            this.totalDepthText = (TextView) itemView.findViewById(R.id.txtTotalDepth);
            this.tablePercentageText = (TextView) itemView.findViewById(R.id.txtTabPer);
            this.measurementText = (TextView) itemView.findViewById(R.id.txtMeasurement);

            this.videoIcon = (ImageView) itemView.findViewById(R.id.imgVideo);
            this.certificateIcon = (ImageView) itemView.findViewById(R.id.imgCertificate);
        }
    }

    /**
     * Fills a row of either holder type. Only one instanceof check matches, since one adapter
     * makes one holder type. The listeners keep the position they were bound with, and many read
     * items.get(position) again at click time, so the list must be rebound after items are added
     * or removed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StoneViewHolder) {
            final StoneViewHolder stoneHolder = (StoneViewHolder) holder;
            // This stone is held by the listeners below. Popups, the sent-discount check and
            // setSelected act on this object, not on the list slot.
            SearchResult stone = items.get(position);



            // The branch taken is the same for every row, because listType does not change. Both
            // values pass through weightFormat, so a difference of 4.50 shows as "4.5".
            if(listType.equals(SearchType.valueOf("WishListStone"))){
                stoneHolder.wishListOfferLayout.setVisibility(View.VISIBLE);
                stoneHolder.wishListDifferenceLayout.setVisibility(View.VISIBLE);
                stoneHolder.differenceText.setText(""+weightFormat.format(stone.getWishListDifference()));
                stoneHolder.wishListOfferText.setText(""+weightFormat.format(stone.getWishListOfferedDiscount()));
            }
            else{
                stoneHolder.wishListOfferLayout.setVisibility(View.GONE);
                stoneHolder.wishListDifferenceLayout.setVisibility(View.GONE);
            }
            // Per-stone visibility for offer lists. A stone whose discount was sent hides both the
            // checkbox and the left block. A held stone shows the wishlist icon in place of the
            // checkbox. Any other stone shows the checkbox and hides the icon. For other list
            // types this block leaves the wishlist icon as the layout has it.
            if (listType.equals(SearchType.valueOf("OfferDiscStone"))) {
                if(stone.isSentDiscount()){
                    stoneHolder.checkBox.setVisibility(View.GONE);
                    stoneHolder.firstLeftLayout.setVisibility(View.GONE);
                }
                else{
                    stoneHolder.firstLeftLayout.setVisibility(View.VISIBLE);
                    if(stone.isHold()){
                        stoneHolder.wishlistIcon.setVisibility(View.VISIBLE);
                        stoneHolder.checkBox.setVisibility(View.GONE);
                    }else{
                        stoneHolder.checkBox.setVisibility(View.VISIBLE);
                        stoneHolder.wishlistIcon.setVisibility(View.GONE);
                    }

                }
            }

            // Each of these flags sets both branches, so a recycled holder never keeps an icon
            // left from the stone it showed before.
            if(stone.isInWishlist()){
                stoneHolder.alreadyWishListIcon.setVisibility(View.VISIBLE);
            }else{
                stoneHolder.alreadyWishListIcon.setVisibility(View.GONE);
            }

            if(stone.isInOffer()){
                stoneHolder.alreadyOfferIcon.setVisibility(View.VISIBLE);
            }else{
                stoneHolder.alreadyOfferIcon.setVisibility(View.GONE);
            }

            if (stone.isHasViewRequest())
                stoneHolder.viewRequestIcon.setVisibility(View.VISIBLE);
            else
                stoneHolder.viewRequestIcon.setVisibility(View.GONE);

            // Loads the shape image with default request options. A new Glide load into the same
            // ImageView replaces any earlier request on it, which matters when a holder is
            // recycled.
            Glide.with(context).load(stone.getShapeImageUrl()).apply(new RequestOptions()).into(stoneHolder.stoneImage);
            stoneHolder.report.setText(stone.getReport());
            stoneHolder.shape.setText(stone.getStoneName());
            stoneHolder.stockText.setText(stone.getSerialNo());

            // Puts two spaces between back-to-back commas, so "D,,E" is shown as "D,  ,E". A
            // colour without ",," is shown unchanged.
            String color = stone.getColor().contains(",,") ? stone.getColor().replace(",,", ",  ,") : stone.getColor();
            stoneHolder.colorText.setText(color);

            // Builds the one-line summary from serial, weight, colour, clarity and cut, then "  -
            // " before polish and before symmetry. For example, A12, 1.01, D, VS1, EX, EX, VG
            // gives "A12 1.01 D VS1 EX  -  EX  -  VG".
            final String text = stone.getSerialNo() + " " + stone.getWeight() + " " + (stone.getColor().contains(",,") ? stone.getColor().replace(",,", ",  ,") : stone.getColor()) + " " + stone.getClarity() + " " + stone.getCut() + "  -  " + stone.getPolish() + "  -  " + stone.getSymmetry();
            final Spannable spannable = new SpannableString(text);
            // Colours the text from the first place the clarity string occurs up to the end. In
            // the example above, clarity "VS1" starts at index 11, so "VS1 EX  -  EX  -  VG" is
            // coloured. If the same characters occur earlier, for example clarity "1" with weight
            // "1.01", the colouring starts inside the weight.
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorPrimaryDark)),
                    text.indexOf(stone.getClarity()),text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Tapping the serial inside the summary sends the same "stoneInfoClick" broadcast as
            // the stock text and the info icon. updateDrawState forces an underline and the
            // primary-dark colour in place of the default link look.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent("stoneInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
                }
            };

            // ClickableSpan gets no taps unless the TextView has LinkMovementMethod. Without this
            // line the serial in the summary could not be clicked.
            stoneHolder.detailsText.setMovementMethod(LinkMovementMethod.getInstance());

            // The summary starts with the serial, so indexOf returns 0 and the link covers the
            // serial exactly: serial "A12" gives the range from 0 to 3.
            spannable.setSpan(clickableSpan, text.indexOf(stone.getSerialNo()),
                    text.indexOf(stone.getSerialNo()) + stone.getSerialNo().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            stoneHolder.detailsText.setText(spannable);
            // This label shows the lab value, as labText and lab2Text also do. The stone's
            // location string goes only to the location view.
            stoneHolder.locationLabel.setText(stone.getLab());
            stoneHolder.flourText.setText(stone.getFlorescence());
            stoneHolder.clarityText.setText(stone.getClarity());
            stoneHolder.clarityText2.setText(stone.getClarity());
            stoneHolder.cutText.setText(stone.getCut());
            stoneHolder.cutText2.setText(stone.getCut());
            stoneHolder.polishText.setText(stone.getPolish());
            stoneHolder.polishText2.setText(stone.getPolish());
            stoneHolder.symmetryText.setText(stone.getSymmetry());
            stoneHolder.symmetryText2.setText(stone.getSymmetry());
            stoneHolder.labText.setText(stone.getLab());

            stoneHolder.measurementText.setText(stone.getMeasurement());
            stoneHolder.tablePercentageText.setText(stone.getTablePercentage());
            stoneHolder.totalDepthText.setText(stone.getTotDepth());
            stoneHolder.ratioText.setText(stone.getRatio());
            stoneHolder.location.setText(stone.getLocation());
            stoneHolder.lab2Text.setText(stone.getLab());

            // Offer lists prefer the user's values and fall back to the new values when a user
            // value is 0. For example, userDiscount 0 with discountNew -30.456 shows "-30.46", and
            // a user per-carat price of 5200 shows "5200.00". A user value of exactly 0 can never
            // be shown.
            if(listType.equals(SearchType.valueOf("OfferDiscStone"))){
                double userNewDiscount = 0.00;
                if(stone.getUserDiscount()!=0)
                    userNewDiscount = stone.getUserDiscount();
                else
                    userNewDiscount =stone.getDiscountNew();

                stoneHolder.offerDiscText.setText(priceFormat.format(userNewDiscount));

                double userNewPerCarate = 0.00;
                if(stone.getUserPerCaratePrice()!=0)
                    userNewPerCarate = stone.getUserPerCaratePrice();
                else
                    userNewPerCarate =stone.getPerCaratePriceNew();

                stoneHolder.offerCaratText.setText(priceFormat.format(userNewPerCarate));
                stoneHolder.totalText.setText(priceFormat.format(stone.getTotalPriceNew()));


            }else{
                // Other list types show the total string exactly as the stone gives it, without
                // priceFormat.
                stoneHolder.totalText.setText(stone.getTotal());

            }

            // The inscription tint and the flour tint below both set their two branches, so a
            // recycled row loses any highlight left from its previous stone.
            if(stone.isInscription()){
                stoneHolder.locationLabel.setBackgroundColor(context.getResources().getColor(R.color.inscription_color));
            }else{
                stoneHolder.locationLabel.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            if(stone.isflourColor()){
                stoneHolder.flourText.setBackgroundColor(context.getResources().getColor(R.color.flour));
            }else{
                stoneHolder.flourText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            // This runs after the offer-list block above, so for ebid stones it hides the checkbox
            // even where that block made it visible. Otherwise it shows the checkbox, except where
            // that block hid it. The last visibility set here is the one that shows.
            if(stone.isEbidActive()){
                stoneHolder.checkBox.setVisibility(View.GONE);
            }else if (!(listType.equals(SearchType.valueOf("OfferDiscStone")) && (stone.isSentDiscount() || stone.isHold()))) {
                stoneHolder.checkBox.setVisibility(View.VISIBLE);
            }

            // The popup opens only for stones that have the inscription flag. Tapping the label of
            // any other stone does nothing.
            stoneHolder.locationLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(stone.isInscription()) {
                        String msg = context.getResources().getString(R.string.noInscription);
                        new PopupDialog.Builder(context)
                                .anchor(view)
                                .text(msg)
                                .gravity(80)
                                .animated(true)
                                .transparentOverlay(false)
                                .build()
                                .show();
                    }
                }
            });

            // The text is read once at bind time. The popup below shows it unchanged, and only
            // when the stone's flour flag is set.
            String flourcolor = stone.getflourcolor();

            stoneHolder.flourText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(stone.isflourColor()) {

                        String msg = flourcolor;
                        new PopupDialog.Builder(context)
                                .anchor(view)
                                .text(msg)
                                .gravity(80)
                                .animated(true)
                                .transparentOverlay(false)
                                .build()
                                .show();
                    }
                }
            });

            // Disc, carat and weight are shown as the stone's own strings, with no DecimalFormat
            // applied.
            stoneHolder.discText.setText(stone.getDisc());
            stoneHolder.caratText.setText(stone.getCarat());
            stoneHolder.weightText.setText(stone.getWeight());
            stoneHolder.fluorescenceText2.setText(stone.getFlorescence());
            stoneHolder.fluorescenceText.setText(stone.getFlorescence());


            // The stock text, the info icon and the serial link in the summary all send the same
            // "stoneInfoClick" broadcast with this position.
            stoneHolder.stockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("stoneInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            stoneHolder.infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("stoneInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            // Stone rows use the same "cartStoneWishListClick" action name as cart rows. In this
            // adapter the icon is only made visible for held stones in OfferDiscStone lists.
            stoneHolder.wishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("cartStoneWishListClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            // Removes the old listener before setChecked. On a recycled holder, that listener
            // belongs to another position and would otherwise fire for it, sending a checkClick or
            // changing the selection lists for the wrong row.
            stoneHolder.checkBox.setOnCheckedChangeListener(null);
            stoneHolder.checkBox.setChecked(stone.isSelected());
            stoneHolder.checkBox.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // When offline, only the toast is shown. The checkbox keeps its new state, but
                    // nothing is broadcast, no list or flag changes, and the background stays as
                    // it was.
                    if (DialogHelper.isNetworkAvailable(context)) {
                        // Background priority while toggling: checked, then ebid, hold, new
                        // arrival, revised, twin, sold, not-in-view white, and else in-view
                        // yellow. At bind time sold comes right after ebid, so an unchecked stone
                        // that is both sold and held turns orange here but gray on the next bind.
                        if (isChecked)
                            stoneHolder.mainLayout.setBackgroundColor(context.getResources().
                                    getColor(R.color.primary_transparent2));
                        else if(items.get(position).isEbidActive())
                            stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
                        else if(items.get(position).isHold())
                            stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                        else if(items.get(position).isNewArrival())
                            stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                        else if(items.get(position).isRevised())
                            stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                        else if(items.get(position).isTwin())
                            stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                        else if(items.get(position).isSold())
                            stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.gray));
                        else if(!items.get(position).isInView())
                            stoneHolder.mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        else stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));

                        Intent intent = null;
                        // These list types, like WishListStone and OfferDiscStone below, only
                        // broadcast the position and the checked flag. They do not call
                        // setSelected, so after a rebind the checkbox shows whatever isSelected
                        // then holds.
                        if (listType.equals(SearchType.valueOf("SearchStone")) || listType.equals(SearchType.valueOf("saveStone")) ||
                                listType.equals(SearchType.valueOf("newArrival"))) {
                            intent = new Intent("checkClick");
                            intent.putExtra("itemPosition", position);
                            intent.putExtra("itemCheckedOrNot", isChecked);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        } else if (listType.equals(SearchType.valueOf("WishListStone"))) {
                            intent = new Intent("checkClick");
                            intent.putExtra("itemPosition", position);
                            intent.putExtra("itemCheckedOrNot", isChecked);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        } else if (listType.equals(SearchType.valueOf("OfferDiscStone"))) {
                            // A stone whose discount was sent sends nothing. Bind hides its
                            // checkbox in offer lists in any case.
                            if (stone.isSentDiscount()) {
                            } else {
                                intent = new Intent("checkClick");
                                intent.putExtra("itemPosition", position);
                                intent.putExtra("itemCheckedOrNot", isChecked);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }
                        else
                        {
                            // other list types keep the selection in this adapter
                            stone.setSelected(isChecked);
                            // add appends without checking for duplicates. remove(Object) deletes
                            // the first equal String. So checking a stone with ids "P1" and "S1"
                            // appends both, and unchecking it removes the first "P1" and the first
                            // "S1".
                            if(stone.isSelected())
                            {
                                selectedPktIds.add(items.get(position).getPktMasterId());
                                selectedSearchIds.add(items.get(position).getSearchId());
                            }
                            else
                            {
                                selectedPktIds.remove(items.get(position).getPktMasterId());
                                selectedSearchIds.remove(items.get(position).getSearchId());
                            }
                        }


                    } else
                        Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
            });

            // Phygital stones get an animated GIF icon. Otherwise the Glide request is cleared
            // first, so a GIF load left from a recycled row cannot later overwrite the static
            // icon.
            if(items.get(position).isPhygitalActive()){
                Integer img = R.drawable.ic_video_phyigital_star;
                Glide.with(context)
                        .asGif()
                        .load(img)
                        .into(stoneHolder.videoIcon);
            } else{
                Glide.with(context).clear(stoneHolder.videoIcon);
                stoneHolder.videoIcon.setImageResource(R.drawable.ic_vid);
            }


            stoneHolder.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link type is read at tap time: phygital if the stone at this position is
                    // phygital now, otherwise a video link.
                    LinkType linkType = LinkType.videoLink;
                    if(items.get(position).isPhygitalActive()){
                        linkType = LinkType.phygital;
                    }
                    String stoneno = items.get(position).getStock();
                    String packetNo = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();
                    String TAG_CLASS = StoneDetailFragment3.class.getName();
                    // Source mapping: SearchStone, newArrival, saveStone and any type not named
                    // here give search; OfferDiscStone gives diskOffer; WishListStone gives
                    // wishList; ConfirmStone gives Confirm.
                    SearchSource searchSource = SearchSource.search;
                    if (listType.equals(SearchType.valueOf("SearchStone"))) {
                        searchSource = SearchSource.search;
                    } else if (listType.equals(SearchType.valueOf("OfferDiscStone"))) {
                        searchSource = SearchSource.diskOffer;
                    }else if (listType.equals(SearchType.valueOf("WishListStone"))) {
                        searchSource = SearchSource.wishList;
                    }
                    else if (listType.equals(SearchType.valueOf("ConfirmStone"))) {
                        searchSource = SearchSource.Confirm;
                    }
                    else if (listType.equals(SearchType.valueOf("newArrival"))) {
                        searchSource = SearchSource.search;
                    }
                    else if (listType.equals(SearchType.valueOf("saveStone"))) {
                        searchSource = SearchSource.search;
                    }
                    // The detail screen gets search id, stock, serial, link type, an empty map and
                    // true. The cast to MainActivity throws ClassCastException if the adapter was
                    // built with any other context.
                    StoneDetailFragment3 stoneDetailFragment3 = new StoneDetailFragment3(searchId, stoneno, packetNo, linkType, new HashMap<String, String>(), true,searchSource);
                    ((MainActivity) context).openFragment(stoneDetailFragment3, TAG_CLASS, true);
                }
            });

            stoneHolder.certificateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same mapping and the same screen as the video icon, but it always asks for
                    // the PDF link.
                    LinkType pdfLink = LinkType.pdfLink;
                    String stoneno = items.get(position).getStock();
                    String packetNo = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();
                    String TAG_CLASS = StoneDetailFragment3.class.getName();
                    SearchSource searchSource = SearchSource.search;
                    if (listType.equals(SearchType.valueOf("SearchStone"))) {
                        searchSource = SearchSource.search;
                    } else if (listType.equals(SearchType.valueOf("OfferDiscStone"))) {
                        searchSource = SearchSource.diskOffer;
                    }else if (listType.equals(SearchType.valueOf("WishListStone"))) {
                        searchSource = SearchSource.wishList;
                    }
                    else if (listType.equals(SearchType.valueOf("ConfirmStone"))) {
                        searchSource = SearchSource.Confirm;
                    }
                    else if (listType.equals(SearchType.valueOf("newArrival"))) {
                        searchSource = SearchSource.search;
                    }
                    else if (listType.equals(SearchType.valueOf("saveStone"))) {
                        searchSource = SearchSource.search;
                    }
                    StoneDetailFragment3 stoneDetailFragment3 = new StoneDetailFragment3(searchId, stoneno, packetNo, pdfLink, new HashMap<String, String>(), true,searchSource);
                    ((MainActivity) context).openFragment(stoneDetailFragment3, TAG_CLASS, true);
                }
            });

            // The checkbox was just set from isSelected, so a selected stone always gets the
            // selection tint first. After that: ebid, sold, hold, new arrival, revised, twin,
            // in-view yellow, and else white.
            if(stoneHolder.checkBox.isChecked()) {

                stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));

            }
            else if(items.get(position).isEbidActive())
                stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.view_bg));

            else if(items.get(position).isSold())
                stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.gray));
            else if(items.get(position).isHold())
                stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
            else if(items.get(position).isNewArrival())
                stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
            else if(items.get(position).isRevised())
                stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
            else if(items.get(position).isTwin())
                stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
            else if(items.get(position).isInView())
                stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
            else
                stoneHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));

            // A whole-row tap always uses videoLink and SearchSource.search, whatever the list
            // type, unlike the video and certificate icons.
            stoneHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String stoneno = items.get(position).getStock();
                    String packetNo = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();
                    String TAG_CLASS = StoneDetailFragment3.class.getName();

                    StoneDetailFragment3 stoneDetailFragment3 = new StoneDetailFragment3(searchId, stoneno, packetNo, LinkType.videoLink, new HashMap<String, String>(), true,SearchSource.search);
                    ((MainActivity) context).openFragment(stoneDetailFragment3, TAG_CLASS, true);
                }
            });
        }

        // Cart rows show the same fields as stone rows but add delete and wishlist broadcasts, use
        // the "cart" action names and SearchSource.cart, and never touch the selection lists.
        if(holder instanceof CartViewHolder){
            final CartViewHolder cartVH = (CartViewHolder) holder;
            SearchResult stone = items.get(position);

            Glide.with(context).load(stone.getShapeImageUrl()).apply(new RequestOptions()).into(cartVH.stoneImage);
            cartVH.shape.setText(stone.getStoneName());
            cartVH.report.setText(stone.getReport());

                SpannableString content = new SpannableString(stone.getSerialNo());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                cartVH.stockText.setText(content);

            cartVH.colorText.setText(stone.getColor().contains(",,") ?
                    stone.getColor().replace(",,", ",  ,") : stone.getColor());
            // A TextView must be selected for marquee ellipsizing to scroll, so this lets a long
            // colour string scroll if the layout asks for marquee.
            cartVH.colorText.setSelected(true);

            // Same summary as in stone rows, with the florescence added after two spaces. So the
            // clarity colour span, which runs to the end, also covers the florescence: "A12 1.01 D
            // VS1 EX  -  EX  -  VG  NON".
            final String text = stone.getSerialNo() + " " + stone.getWeight() + " " + (stone.getColor().contains(",,") ? stone.getColor().replace(",,", ",  ,") : stone.getColor()) + " " + stone.getClarity() + " " + stone.getCut() + "  -  " + stone.getPolish() + "  -  " + stone.getSymmetry()+"  "+ stone.getFlorescence();
            final Spannable spannable = new SpannableString(text);


            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorPrimaryDark)),
                    text.indexOf(stone.getClarity()),text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The cart serial link sends "cartStoneInfoClick" rather than "stoneInfoClick", as the
            // cart stock text and info icon also do.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent("cartStoneInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
                }
            };
            cartVH.detailsText.setMovementMethod(LinkMovementMethod.getInstance());
            spannable.setSpan(clickableSpan, text.indexOf(stone.getSerialNo()),
                    text.indexOf(stone.getSerialNo()) + stone.getSerialNo().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            cartVH.detailsText.setText(spannable);

            cartVH.locationLabel.setText(stone.getLab());
            cartVH.flourText.setText(stone.getFlorescence());
            cartVH.clarityText.setText(stone.getClarity());
            cartVH.clarityText2.setText(stone.getClarity());
            cartVH.cutText.setText(stone.getCut());
            cartVH.cutText2.setText(stone.getCut());
            cartVH.polishText.setText(stone.getPolish());
            cartVH.polishText2.setText(stone.getPolish());
            cartVH.symmetryText.setText(stone.getSymmetry());
            cartVH.symmetryText2.setText(stone.getSymmetry());
            cartVH.labText.setText(stone.getLab());

            cartVH.discText.setText(stone.getDisc());
            cartVH.totalText.setText(stone.getTotal());
            cartVH.caratText.setText(stone.getCarat());
            cartVH.weightText.setText(stone.getWeight());
            cartVH.fluorescenceText.setText(stone.getFlorescence());
            cartVH.fluorescenceText2.setText(stone.getFlorescence());

            cartVH.measurementText.setText(stone.getMeasurement());
            cartVH.tablePercentageText.setText(stone.getTablePercentage());
            cartVH.totalDepthText.setText(stone.getTotDepth());
            cartVH.ratioText.setText(stone.getRatio());
            cartVH.location.setText(stone.getLocation());
            cartVH.lab2Text.setText(stone.getLab());

            if(stone.isInscription()){
                cartVH.locationLabel.setBackgroundColor(context.getResources().getColor(R.color.inscription_color));
            }else{
                cartVH.locationLabel.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            if(stone.isflourColor()){
                cartVH.flourText.setBackgroundColor(context.getResources().getColor(R.color.flour));
            }else{
                cartVH.flourText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            cartVH.locationLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(stone.isInscription()) {
                        String msg = context.getResources().getString(R.string.noInscription);
                        new PopupDialog.Builder(context)
                                .anchor(view)
                                .text(msg)
                                .gravity(80)
                                .animated(true)
                                .transparentOverlay(false)
                                .build()
                                .show();
                    }
                }
            });

            cartVH.stockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("cartStoneInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            cartVH.infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("cartStoneInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            // Only sends the position. This adapter does not remove the item or notify any change
            // itself.
            cartVH.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("cartStoneDeleteClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            cartVH.wishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("cartStoneWishListClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            if(items.get(position).isPhygitalActive()){
                Integer img = R.drawable.ic_video_phyigital_star;
                Glide.with(context)
                        .asGif()
                        .load(img)
                        .into(cartVH.videoIcon);
            } else{
                Glide.with(context).clear(cartVH.videoIcon);
                cartVH.videoIcon.setImageResource(R.drawable.ic_vid);
            }

            // Same link-type choice as in stone rows, but the source is always cart.
            cartVH.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    LinkType linkType = LinkType.videoLink;
                    if(items.get(position).isPhygitalActive()){
                        linkType = LinkType.phygital;
                    }
                    String stoneno = items.get(position).getStock();
                    String packetNo = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();
                    String TAG_CLASS = StoneDetailFragment3.class.getName();

                    StoneDetailFragment3 stoneDetailFragment3 = new StoneDetailFragment3(searchId, stoneno, packetNo, linkType, new HashMap<String, String>(), true,SearchSource.cart);
                    ((MainActivity) context).openFragment(stoneDetailFragment3, TAG_CLASS, true);
                }
            });

            cartVH.certificateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinkType pdfLink = LinkType.pdfLink;
                    String stoneno = items.get(position).getStock();
                    String packetNo = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();
                    String TAG_CLASS = StoneDetailFragment3.class.getName();

                    StoneDetailFragment3 stoneDetailFragment3 = new StoneDetailFragment3(searchId, stoneno, packetNo, pdfLink, new HashMap<String, String>(), true,SearchSource.cart);
                    ((MainActivity) context).openFragment(stoneDetailFragment3, TAG_CLASS, true);
                }
            });

            // Cart background priority: hold with a fixed peach hex colour, then sold, twin, ebid,
            // not-in-view white, and else in-view yellow. The checked state, new arrival and
            // revised are not considered here.
            if(items.get(position).isHold())
                cartVH.mainLayout.setBackgroundColor(Color.parseColor("#FFDBB0"));
            else if(items.get(position).isSold())
                cartVH.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.gray));
            else if(items.get(position).isTwin())
                cartVH.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
            else if(items.get(position).isEbidActive())
                cartVH.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
            else if(!items.get(position).isInView())
                cartVH.mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            else cartVH.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));



            cartVH.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String stoneno = items.get(position).getStock();
                    String packetNo = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();
                    String TAG_CLASS = StoneDetailFragment3.class.getName();

                    StoneDetailFragment3 stoneDetailFragment3 = new StoneDetailFragment3(searchId, stoneno, packetNo, LinkType.videoLink, new HashMap<String, String>(), true,SearchSource.cart);
                    ((MainActivity) context).openFragment(stoneDetailFragment3, TAG_CLASS, true);
                }
            });

            // Both branches are set, so a recycled cart row does not keep a checkbox hidden for an
            // earlier ebid stone.
            if(stone.isEbidActive()){
                cartVH.checkBox.setVisibility(View.GONE);
            }else {
                cartVH.checkBox.setVisibility(View.VISIBLE);
            }

            // Detaching the listener first stops the recycled holder's old listener from
            // broadcasting a checkClick for another position when setChecked runs.
            cartVH.checkBox.setOnCheckedChangeListener(null);
            cartVH.checkBox.setChecked(stone.isSelected());
            // Every online toggle sends "checkClick" with the position and the checked flag.
            // Offline, only the toast is shown, and isSelected and the id lists stay as they were.
            cartVH.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (DialogHelper.isNetworkAvailable(context)) {



                        Intent intent = new Intent("checkClick");
                        intent.putExtra("itemPosition", position);
                        intent.putExtra("itemCheckedOrNot", isChecked);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    } else
                        Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Gives the id of the stone at the position; List.get throws IndexOutOfBoundsException for a
     * position outside the list.
     */
    @Override
    public long getItemViewId(int position) {
        return items.get(position).getId();
    }

}
