/*
 * Binds each SearchResult in the adapter's list to a RecyclerView row that shows grading text,
 * wishlist and offer markers, and a background tinted by the stone's flags. Most taps are not
 * handled here. They become LocalBroadcastManager intents carrying the bound position, such as
 * "stoneInfoClick", "checkClick" or "cartStoneDeleteClick", for a registered receiver to act on.
 * The video, certificate and row taps instead cast the context to MainActivity and open
 * StoneDetailFragment3 with a LinkType and a SearchSource. There are two holder kinds:
 * StoneViewHolder, whose layout is shaped once from the adapter's stoneType, and
 * CartStoneViewHolder, which uses cart action names and SearchSource.cart. Every listener captures
 * the position and item at bind time.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import app.util.BaseAdapter;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;

import app.widget.PopupDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.model.LinkType;
import app.model.SearchSource;
import app.model.SearchType;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.search.StoneDetailFragment3;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.nordalin.shivamjewels.Utility.DialogHelper;

/**
 * Rows are created by onCreateViewHolder and filled by onBindViewHolder. The items list and the
 * inflater it reads come from the BaseAdapter superclass. The stoneType given at construction
 * stays fixed and is read both when holders are built and when rows are bound.
 */
public class StoneSearchAdapter extends BaseAdapter<SearchResult> {


    /**
     * "0.00" always prints two decimals: 3.5 becomes "3.50" and 2 becomes "2.00". The "#.##"
     * pattern below drops trailing zeros instead: 3.5 stays "3.5", 1.0 becomes "1", and 1.456
     * rounds to "1.46".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    DecimalFormat ratioFormat= new DecimalFormat("#.##");
    private Context context;
    /**
     * Selects the screen variant. OfferDiscStone shows the offer layouts, and ConfirmStone hides
     * the selection checkbox. It also picks the SearchSource passed to the detail fragment from
     * the video and certificate icons of plain rows.
     */
    private SearchType stoneType;
    /**
     * getLabels returns this same list object, so a caller that changes it changes the adapter's
     * field.
     */
    public List<String> labels = new ArrayList<String>();
    public List<String> pendingLabels = new ArrayList<String>();
    private boolean loadingEnabled = false;
    private boolean autoSelect = true;

    /**
     * The context is kept for resource lookups, Glide, local broadcasts, popups and the
     * MainActivity cast in the click handlers. It must therefore be a MainActivity for any of the
     * detail-opening taps to work.
     */
    public StoneSearchAdapter(Context context, SearchType stoneType) {
        super(context);
        this.context = context;
        this.stoneType = stoneType;
    }

    /**
     * Two independent instanceof checks pick the branch for the holder kind. Every view and
     * listener is set on every call because RecyclerView reuses holders. Any value left unset here
     * would keep showing the previous row's data. The final position is captured by every listener
     * created below, so broadcasts report the index the row had when it was bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        if (holder instanceof StoneViewHolder) {
            final StoneViewHolder h = (StoneViewHolder) holder;

            // Both outcomes set the icon explicitly. On a reused holder, the filled heart from an
            // earlier wishlisted row is replaced by the drawable the layout had when the holder
            // was built.
            if (items.get(position).isInWishlist()) {
                h.alreadyWishlistIcon.setVisibility(View.VISIBLE);
                h.wishlistIcon.setImageResource(R.drawable.ic_heart_fill);
            } else {
                h.alreadyWishlistIcon.setVisibility(View.GONE);
                h.wishlistIcon.setImageDrawable(h.defaultWishlistDrawable);
            }
            if (items.get(position).isInOffer()) {
                h.alreadyOfferIcon.setVisibility(View.VISIBLE);
            } else {
                h.alreadyOfferIcon.setVisibility(View.GONE);
            }

            // Captured as a final local so the popup listeners below test the flags of the stone
            // bound now, not whatever sits at the index later.
            final SearchResult searchStone = items.get(position);

            // DiskCacheStrategy.ALL makes Glide keep both the fetched image and its resized result
            // on disk. Scrolling back to a shape then reloads it without a network request.
            Glide.with(context).load(items.get(position).getShapeImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(h.stoneImage);
            h.stoneReport.setText(items.get(position).getReport());

            h.stoneShape.setText(items.get(position).getStoneName());
            h.stoneStock.setText(items.get(position).getSerialNo());
            // A doubled comma is widened so an empty slot between commas stays visible. For
            // example, "D,,E" is shown as "D,  ,E". The same replacement is repeated inside the
            // summary string below.
            h.stoneColor.setText(items.get(position).getColor().contains(",,") ? items.get(position).getColor().replace(",,", ",  ,") : items.get(position).getColor());


            // Builds the one-line summary. With serial "A1", weight "1.01", color "D", clarity
            // "VS1", cut "EX", polish "VG" and symmetry "EX", it reads "A1 1.01 D VS1 EX  -  VG  -
            // EX". Span offsets below are found by searching this string.
            String textForWeightPercentage = items.get(position).getSerialNo() + " " + items.get(position).getWeight() + " " + (items.get(position).getColor().contains(",,") ? items.get(position).getColor().replace(",,", ",  ,") : (items.get(position).getColor())) + " " + items.get(position).getClarity() + " " + items.get(position).getCut() +
                    "  -  " + items.get(position).getPolish() + "  -  " + items.get(position).getSymmetry();
            Spannable spn = new SpannableString(textForWeightPercentage);

            // The color span runs from the first occurrence of the clarity text to the end. In the
            // example above "VS1" starts at index 10, so clarity, cut, polish and symmetry are
            // tinted. If the same text also appears earlier, for instance inside the weight, the
            // span starts at that earlier point. Clarity is always in the string, so indexOf
            // cannot return -1 here.
            spn.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark)), textForWeightPercentage.indexOf(items.get(position).getClarity()), textForWeightPercentage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Makes the serial number in the summary tappable. A tap broadcasts the same
            // "stoneInfoClick" intent as the stock and info views. updateDrawState keeps the link
            // underlined and in the primary dark color, instead of the theme's default link color.
            ClickableSpan stoneSerialNo = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent("stoneInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                }
            };
            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            // Without this line, the serial link would draw but do nothing.
            h.stoneDetails.setMovementMethod(LinkMovementMethod.getInstance());
            // The serial number leads the summary, so indexOf returns 0 and the span covers
            // exactly its characters: 0 to 2 for "A1". SPAN_EXCLUSIVE_EXCLUSIVE keeps the span
            // from growing if text is inserted at either edge.
            spn.setSpan(stoneSerialNo, textForWeightPercentage.indexOf(items.get(position).getSerialNo()), textForWeightPercentage.indexOf(items.get(position).getSerialNo()) + items.get(position).getSerialNo().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            h.stoneDetails.setText(spn);

            // This view shows the lab value and doubles as the inscription marker. Its background
            // and tap popup depend on isInscription further down.
            h.stoneLocationText.setText(items.get(position).getLab());
            h.stoneClarity.setText(items.get(position).getClarity());
            // Clarity, cut, polish and symmetry each fill two views, the stone_* one and its *1
            // counterpart from the layout.
            h.secondaryClarity.setText(items.get(position).getClarity());
            h.stoneCut.setText(items.get(position).getCut());
            h.secondaryCut.setText(items.get(position).getCut());
            h.stonePolish.setText(items.get(position).getPolish());
            h.secondaryPolish.setText(items.get(position).getPolish());
            h.stoneSymmetry.setText(items.get(position).getSymmetry());
            h.secondarySymmetry.setText(items.get(position).getSymmetry());
            h.stoneLab.setText(items.get(position).getLab());

            h.measurementText.setText(items.get(position).getMeasurement());
            h.tablePercentageText.setText(items.get(position).getTablePercentage());
            h.totalDepthText.setText(items.get(position).getTotDepth());
            h.ratioText.setText(items.get(position).getRatio());
            h.stoneLocation.setText(items.get(position).getLocation());
            h.stoneLab1.setText(items.get(position).getLab());

            // Both branches set a color, so a transparent background replaces the highlight left
            // by an earlier inscribed row on a reused holder. The same holds for the fluorescence
            // highlight next.
            if (items.get(position).isInscription()) {
                h.stoneLocationText.setBackgroundColor(context.getResources().getColor(R.color.inscription_color));
            } else {
                h.stoneLocationText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
            if (items.get(position).isflourColor()) {
                h.flourText.setBackgroundColor(context.getResources().getColor(R.color.flour));
            } else {
                h.flourText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            // eBid rows never show the checkbox. Otherwise it is hidden only for ConfirmStone.
            // Enum.valueOf resolves the constant by name and throws IllegalArgumentException if
            // SearchType has none by that name. This also re-asserts on each bind what the holder
            // constructor set for ConfirmStone.
            if (items.get(position).isEbidActive()) {
                h.stoneCheck.setVisibility(View.GONE);
            } else {
                h.stoneCheck.setVisibility(stoneType.equals(SearchType.valueOf("ConfirmStone")) ? View.GONE : View.VISIBLE);
            }

            // The popup shows only when the captured stone has the inscription flag. It uses the
            // noInscription string, anchored below the tapped view without an overlay. Taps on
            // rows without the flag do nothing.
            h.stoneLocationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchStone.isInscription()) {
                        new PopupDialog.Builder(context)
                                .anchor(view)
                                .text(context.getResources().getString(R.string.noInscription))
                                .gravity(Gravity.BOTTOM)
                                .animated(true)
                                .overlay(false)
                                .build()
                                .show();
                    }
                }
            });
            // The fluorescence color string is read at bind time. The popup therefore shows this
            // row's value even if the list changes before the tap.
            final String flu = items.get(position).getflourcolor();
            h.flourText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchStone.isflourColor()) {
                        new PopupDialog.Builder(context)
                                .anchor(view)
                                .text(flu)
                                .gravity(Gravity.BOTTOM)
                                .animated(true)
                                .overlay(false)
                                .build()
                                .show();

                    }
                }
            });
            // Fluorescence fills three views. The tvflourence one also carries the highlight and
            // popup set above.
            h.stoneDiscount.setText(items.get(position).getDisc());
            h.stoneCarat.setText(items.get(position).getCarat());
            h.stoneWeight.setText(items.get(position).getWeight());
            h.stoneFluorescence.setText(items.get(position).getFlorescence());
            h.secondaryFluorescence.setText(items.get(position).getFlorescence());
            h.flourText.setText(items.get(position).getFlorescence());
            // The stock number, the info icon and the serial link all send "stoneInfoClick" with
            // the same position, so one receiver sees the same request from any of them.
            h.stoneStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("stoneInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
            h.infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("stoneInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
            // The toggle view, id img_wishlist, sends the "cartStoneWishListClick" action, the
            // same action name the cart branch's wishlist icon uses.
            h.wishlistToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("cartStoneWishListClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
            // The old listener is removed before the stored selection is restored. Otherwise
            // setChecked on a reused holder would fire the previous row's listener, recoloring
            // that layout and broadcasting a "checkClick" nobody made.
            h.stoneCheck.setOnCheckedChangeListener(null);
            h.stoneCheck.setChecked(items.get(position).isSelected());
            // With a network, checking tints the row at once. Unchecking restores the flag color,
            // checked in a fixed order: eBid, hold, new arrival, revised, twin, in-view, then
            // white. A stone both on hold and twin therefore turns orange. Either way "checkClick"
            // is broadcast with the position and new state. Without a network, a toast is shown
            // and nothing is broadcast.
            h.stoneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (DialogHelper.isNetworkAvailable(context)) {
                        if (isChecked) {
                            h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
                        } else {
                            if (items.get(position).isEbidActive()) {
                                h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
                            } else if (items.get(position).isHold()) {
                                h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                            } else if (items.get(position).isNewArrival()) {
                                h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                            } else if (items.get(position).isRevised()) {
                                h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                            } else if (items.get(position).isTwin()) {
                                h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                            } else if (items.get(position).isInView()) {
                                h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
                            } else {
                                h.mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                        }
                        Intent intent = new Intent("checkClick");
                        intent.putExtra("itemPosition", position);
                        intent.putExtra("itemCheckedOrNot", isChecked);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Phygital rows play an animated GIF through Glide. For other rows, Glide.clear
            // cancels any GIF request still attached to this reused ImageView before the static
            // icon is set, so a late frame cannot overwrite it.
            if(items.get(position).isPhygitalActive()){
                Glide.with(context).asGif().load(R.drawable.ic_video_phyigital_star).into(h.videoIcon);

            }else{
                Glide.with(context).clear(h.videoIcon);
                h.videoIcon.setImageResource(R.drawable.ic_vid);

            }

            // The link type is read again from the item at click time: phygital when that flag is
            // set, otherwise a video link. The stock, serial number and search id go to
            // StoneDetailFragment3, together with an empty map and a flag of true.
            // MainActivity.openFragment receives the class name as the tag.
            h.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkType linkType;
                    if(items.get(position).isPhygitalActive()){
                        linkType =LinkType.phygital;
                    }else{
                        linkType=LinkType.videoLink;
                    }

                    String stockno= items.get(position).getStock();
                    String item_name=  items.get(position).getSerialNo();
                    String shape_name=items.get(position).getSearchId();
                    String fragmentname=StoneDetailFragment3.class.getName();

                    SearchSource searchSource;

                    // Maps the screen type to a search source. OfferDiscStone gives diskOffer,
                    // WishListStone gives wishList and ConfirmStone gives Confirm. SearchStone,
                    // newArrival, saveStone and any other type all give search.
                    if (stoneType.equals(SearchType.valueOf("SearchStone"))) {
                        searchSource = SearchSource.search;
                    } else if (stoneType.equals(SearchType.valueOf("OfferDiscStone"))) {
                        searchSource = SearchSource.diskOffer;
                    }  else if (stoneType.equals(SearchType.valueOf("WishListStone"))) {
                        searchSource = SearchSource.wishList;
                    } else if (stoneType.equals(SearchType.valueOf("ConfirmStone"))) {
                        searchSource = SearchSource.Confirm;
                    }  else if (stoneType.equals(SearchType.valueOf("newArrival"))) {
                        searchSource = SearchSource.search;
                    } else if (stoneType.equals(SearchType.valueOf("saveStone"))) {
                        searchSource = SearchSource.search;
                    }  else
                        searchSource = SearchSource.search;

                    ((MainActivity) context).openFragment(new StoneDetailFragment3(shape_name, stockno,item_name, linkType, new HashMap<String, String>(), true,searchSource), fragmentname,true);
                }
            });

            // Same path as the video icon, but always with LinkType.pdfLink and the same
            // stoneType-to-source mapping.
            h.certificateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkType linkType=LinkType.pdfLink;
                    String stockno= items.get(position).getStock();
                    String item_name=  items.get(position).getSerialNo();
                    String shape_name=items.get(position).getSearchId();
                    String fragmentname=StoneDetailFragment3.class.getName();

                    SearchSource searchSource;

                    if (stoneType.equals(SearchType.valueOf("SearchStone"))) {
                        searchSource = SearchSource.search;
                    } else if (stoneType.equals(SearchType.valueOf("OfferDiscStone"))) {
                        searchSource = SearchSource.diskOffer;
                    }  else if (stoneType.equals(SearchType.valueOf("WishListStone"))) {
                        searchSource = SearchSource.wishList;
                    } else if (stoneType.equals(SearchType.valueOf("ConfirmStone"))) {
                        searchSource = SearchSource.Confirm;
                    }  else if (stoneType.equals(SearchType.valueOf("newArrival"))) {
                        searchSource = SearchSource.search;
                    } else if (stoneType.equals(SearchType.valueOf("saveStone"))) {
                        searchSource = SearchSource.search;
                    }  else
                        searchSource = SearchSource.search;
                    ((MainActivity) context).openFragment(new StoneDetailFragment3(shape_name, stockno,item_name, linkType, new HashMap<String, String>(), true,searchSource), fragmentname,true);
                }
            });



            // The checkbox was just restored from isSelected, so this picks the initial tint from
            // the same rules the checkbox listener uses. A selected row gets the translucent
            // primary color, and an unselected one gets the first matching flag color in the order
            // eBid, hold, new arrival, revised, twin, in-view, or the white resource.
            if (h.stoneCheck.isChecked()) {
                h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
            } else {
                if (items.get(position).isEbidActive()) {
                    h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
                } else if (items.get(position).isHold()) {
                    h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                } else if (items.get(position).isNewArrival()) {
                    h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                } else if (items.get(position).isRevised()) {
                    h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                } else if (items.get(position).isTwin()) {
                    h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                } else if (items.get(position).isInView()) {
                    h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
                } else {
                    h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }

            // A tap anywhere on the row opens the detail fragment with a video link and
            // SearchSource.search, whatever stoneType is. Only the icons above vary the source.
            h.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stock, serial and search id are read when the tap happens, from the item
                    // at the captured position.
                    String stockno= items.get(position).getStock();
                    String item_name=  items.get(position).getSerialNo();
                    String shape_name=items.get(position).getSearchId();
                    String fragmentname=StoneDetailFragment3.class.getName();

                    ((MainActivity) context).openFragment(new StoneDetailFragment3(shape_name, stockno,item_name, LinkType.videoLink, new HashMap<String, String>(), true,SearchSource.search), fragmentname,true);
                }
            });
        }
        // This is a separate if rather than an else, so a holder of this class is bound by this
        // block alone. It uses the "cartStone…" broadcast names and passes SearchSource.cart to
        // the detail fragment.
        if (holder instanceof CartStoneViewHolder) {
            final CartStoneViewHolder h = (CartStoneViewHolder) holder;
            final SearchResult stone = items.get(position);
            // Same disk-cached shape image load as in the plain row.
            Glide.with(context).load(items.get(position).getShapeImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(h.stoneImage);

            h.stoneNameText.setText(items.get(position).getStoneName());
            h.reportText.setText(items.get(position).getReport());

            // Underlines the whole serial number. Passing 0 as flags gives the default span
            // behavior.
            SpannableString content = new SpannableString(stone.getSerialNo());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            h.serialNoText.setText(content);
            // setSelected(true) lets a TextView whose ellipsize mode is marquee scroll long color
            // text. Without selection, a marquee does not run.
            h.colorText.setText(items.get(position).getColor().contains(",,") ? items.get(position).getColor().replace(",,", ",  ,") : items.get(position).getColor());
            h.colorText.setSelected(true);

            // Like the plain row's summary, with two spaces and the fluorescence appended. For
            // example: "A1 1.01 D VS1 EX  -  VG  -  EX  NON". The color span from clarity to the
            // end therefore also tints the fluorescence.
            String textForWeightPercentage = items.get(position).getSerialNo() + " " + items.get(position).getWeight() + " " + (items.get(position).getColor().contains(",,") ? items.get(position).getColor().replace(",,", ",  ,") : (items.get(position).getColor())) + " " + items.get(position).getClarity() + " " + items.get(position).getCut() +
                    "  -  " + items.get(position).getPolish() + "  -  " + items.get(position).getSymmetry() + "  " + items.get(position).getFlorescence();
            Spannable spn = new SpannableString(textForWeightPercentage);

            spn.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark)), textForWeightPercentage.indexOf(items.get(position).getClarity()), textForWeightPercentage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Same link styling as the plain row, but it broadcasts "cartStoneInfoClick".
            ClickableSpan stoneSerialNo = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent("cartStoneInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                }
            };
            h.detailsText.setMovementMethod(LinkMovementMethod.getInstance());
            // The serial leads the string, so the clickable span starts at 0 and covers exactly
            // the serial's length.
            spn.setSpan(stoneSerialNo, textForWeightPercentage.indexOf(items.get(position).getSerialNo()), textForWeightPercentage.indexOf(items.get(position).getSerialNo()) + items.get(position).getSerialNo().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            h.detailsText.setText(spn);
            // Shows the lab value. The view's background and popup depend on isInscription below.
            h.inscriptionText.setText(items.get(position).getLab());

            h.clarityText.setText(items.get(position).getClarity());
            h.clarityText2.setText(items.get(position).getClarity());
            h.cutText.setText(items.get(position).getCut());
            h.cutText2.setText(items.get(position).getCut());
            h.polishText.setText(items.get(position).getPolish());
            h.polishText2.setText(items.get(position).getPolish());
            h.symmetryText.setText(items.get(position).getSymmetry());
            h.symmetryText2.setText(items.get(position).getSymmetry());
            h.labText.setText(items.get(position).getLab());
            h.discText.setText(items.get(position).getDisc());
            // The total is filled only in this branch.
            h.totalText.setText(items.get(position).getTotal());
            h.caratText.setText(items.get(position).getCarat());
            h.weightText.setText(items.get(position).getWeight());

            h.fluorescenceText.setText(items.get(position).getFlorescence());
            h.fluorescenceText2.setText(items.get(position).getFlorescence());
            // Three views show fluorescence. flourColorText also gets the highlight and popup.
            h.flourColorText.setText(items.get(position).getFlorescence());

            h.measurementText.setText(items.get(position).getMeasurement());
            h.tablePercentageText.setText(items.get(position).getTablePercentage());
            h.totalDepthText.setText(items.get(position).getTotDepth());
            h.ratioText.setText(items.get(position).getRatio());
            h.locationText.setText(items.get(position).getLocation());
            h.labTextBottom.setText(items.get(position).getLab());

            // Both branches set a background, so a reused holder loses the highlight from an
            // earlier row.
            if (items.get(position).isInscription()) {
                h.inscriptionText.setBackgroundColor(context.getResources().getColor(R.color.inscription_color));
            } else {
                h.inscriptionText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
            if (items.get(position).isflourColor()) {
                h.flourColorText.setBackgroundColor(context.getResources().getColor(R.color.flour));
            } else {
                h.flourColorText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
            // The popup appears only when the captured stone has the inscription flag. Otherwise
            // the tap has no effect.
            h.inscriptionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stone.isInscription()) {
                        new PopupDialog.Builder(context)
                                .anchor(view)
                                .text(context.getResources().getString(R.string.noInscription))
                                .gravity(Gravity.BOTTOM)
                                .animated(true)
                                .overlay(false)
                                .build()
                                .show();
                    }
                }
            });
            // Captured at bind so the popup shows this row's fluorescence color string.
            final String flu = items.get(position).getflourcolor();
            h.flourColorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stone.isflourColor()) {
                        new PopupDialog.Builder(context)
                                .anchor(view)
                                .text(flu)
                                .gravity(Gravity.BOTTOM)
                                .animated(true)
                                .overlay(false)
                                .build()
                                .show();

                    }
                }
            });
            // The underlined serial text, the info icon and the serial span all send
            // "cartStoneInfoClick" with the position.
            h.serialNoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("cartStoneInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
            h.infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("cartStoneInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
            // A delete request is only broadcast. Removing the item and notifying the adapter is
            // left to whatever receives "cartStoneDeleteClick".
            h.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("cartStoneDeleteClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
            // Sends "cartStoneWishListClick", the same action as the plain row's wishlist toggle.
            h.wishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("cartStoneWishListClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            // Phygital rows get the animated GIF, others the static video icon.
            if(items.get(position).isPhygitalActive()){
                Glide.with(context).asGif().load(R.drawable.ic_video_phyigital_star).into(h.videoIcon);
            }else{
                h.videoIcon.setImageResource(R.drawable.ic_vid);
            }
            h.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The link type follows the phygital flag at click time. The source is always
                    // SearchSource.cart, whatever stoneType is.
                    LinkType linkType;
                    if(items.get(position).isPhygitalActive()){
                        linkType =LinkType.phygital;
                    }else{
                        linkType= LinkType.videoLink;
                    }
                    String fragmentname=StoneDetailFragment3.class.getName();
                    String stockno= items.get(position).getStock();
                    String item_name=  items.get(position).getSerialNo();
                    String shape_name=items.get(position).getSearchId();


                    ((MainActivity) context).openFragment(new StoneDetailFragment3(shape_name, stockno,item_name, linkType, new HashMap<String, String>(), true,SearchSource.cart), fragmentname,true);
                }
            });
            // Opens the same detail fragment with a PDF link and the cart source.
            h.certificateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkType linkType=LinkType.pdfLink;
                    String fragmentname=StoneDetailFragment3.class.getName();
                    String stockno= items.get(position).getStock();
                    String item_name=  items.get(position).getSerialNo();
                    String shape_name=items.get(position).getSearchId();
                    ((MainActivity) context).openFragment(new StoneDetailFragment3(shape_name, stockno,item_name, linkType, new HashMap<String, String>(), true,SearchSource.cart), fragmentname,true);
                }
            });

            // This layout uses its own priority, with no checked state and no new-arrival or
            // revised colors. Hold takes the parsed color, then twin, eBid and in-view, then
            // white. A stone both on hold and eBid therefore gets the hold color, while twin wins
            // over eBid when there is no hold.
            if (items.get(position).isHold()) {
                h.holdBackgroundLayout.setBackgroundColor(Color.parseColor("#FFDBB0"));
            } else {

                if (items.get(position).isTwin()) {
                    h.holdBackgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                } else if (items.get(position).isEbidActive()) {
                    h.holdBackgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
                }else if (items.get(position).isInView()){
                    h.holdBackgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
                } else {
                    h.holdBackgroundLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

                }
            }
            // A tap on the row body opens details with a video link and the cart source.
            h.holdBackgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The values are read when the tap happens, from the item at the captured
                    // position.
                    String stockno= items.get(position).getStock();
                    String item_name=  items.get(position).getSerialNo();
                    String shape_name=items.get(position).getSearchId();
                    String fragmentname=StoneDetailFragment3.class.getName();

                    ((MainActivity) context).openFragment(new StoneDetailFragment3(shape_name, stockno,item_name, LinkType.videoLink, new HashMap<String, String>(), true,SearchSource.cart), fragmentname,true);

                }
            });

            // Unlike the plain row, the checkbox hides only for eBid stones. stoneType does not
            // affect it here.
            if (items.get(position).isEbidActive()) {
                h.stoneCheck.setVisibility(View.GONE);
            } else {
                h.stoneCheck.setVisibility(View.VISIBLE);
            }
            // The listener is cleared before restoring isSelected, so the restore does not
            // broadcast a "checkClick" for a reused holder.
            h.stoneCheck.setOnCheckedChangeListener(null);
            h.stoneCheck.setChecked(items.get(position).isSelected());
            // Unlike the plain row, this listener does not recolor. With a network it broadcasts
            // "checkClick" with the position and state. Without one it shows the connection-off
            // toast and sends nothing.
            h.stoneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (DialogHelper.isNetworkAvailable(context)) {
                        Intent intent = new Intent("checkClick");
                        intent.putExtra("itemPosition", position);
                        intent.putExtra("itemCheckedOrNot", isChecked);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    } else {
                        Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }

    /**
     * Returns the stone's own id for the row at position, read from the current items list.
     */
    @Override
    public long getItemViewId(int position) {
        return items.get(position).getId();
    }

    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself. The parent is
     * still passed so the layout's root layout parameters are resolved against it. Every call
     * builds a StoneViewHolder from adapter_newarrival.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new StoneViewHolder(inflater.inflate(R.layout.adapter_newarrival, parent, false));
    }

    /**
     * Returns the labels field itself, so changes made through it are visible to the adapter.
     */
    public List<String> getLabels() {
        return labels;
    }

    /**
     * An inner, non-static class, so its constructor can read the adapter's stoneType. Each view
     * is looked up once here, and binds then only set values on the cached fields.
     */
    public class StoneViewHolder extends RecyclerView.ViewHolder {
        private ImageView stoneImage;
        private TextView stoneDetails;
        private TextView stoneLocationText;
        public TextView flourText;
        private TextView differenceText;
        private TextView wishlistOfferDisc;
        private LinearLayout wishlistOfferLayout;
        private LinearLayout wishlistDifferenceLayout;
        private LinearLayout firstLeftLayout;
        private LinearLayout offerCaratLayout;
        private LinearLayout offerDiscountLayout;
        private LinearLayout newArrivalData;
        private LinearLayout rowBackground;
        private TextView offerCaratText;
        private TextView offerDiscText;
        private ImageView viewRequestIcon;
        private ImageView alreadyWishlistIcon;
        private ImageView wishlistIcon;
        private ImageView alreadyOfferIcon;
        private ImageView wishlistToggle;
        public CheckBox stoneCheck;
        private TextView stoneLocation;
        private TextView titleDiscText;

        private TextView stoneReport;
        private TextView stoneLab1;
        private TextView stoneShape;
        private TextView stoneStock;
        private TextView stoneWeight;
        private TextView stoneColor;
        private TextView stoneClarity;
        private TextView stoneCut;
        private TextView stonePolish;
        private TextView stoneSymmetry;
        private TextView stoneFluorescence;
        private TextView stoneLab;
        private TextView stoneDiscount;
        private TextView stoneTotal;
        private TextView stoneCarat;
        private ImageView infoIcon;

        private LinearLayout mainLayout;

        private LinearLayout whiteColorLayout;
        private LinearLayout fancyColorLayout;
        private TextView secondaryClarity;
        private TextView secondaryCut;
        private TextView secondaryPolish;
        private TextView secondarySymmetry;
        private TextView secondaryFluorescence;

        private TextView ratioText;
        private TextView totalDepthText;
        private TextView tablePercentageText;
        private TextView measurementText;
        private ImageView videoIcon;
        private ImageView certificateIcon;
        /**
         * Holds whatever drawable the layout gave img_Wishlist. Binding restores it for rows not
         * in the wishlist.
         */
        private Drawable defaultWishlistDrawable;
        public StoneViewHolder(View view) {
            super(view);

            stoneDetails = (TextView) view.findViewById(R.id.tvStoneDetails);
            stoneLocationText = (TextView) view.findViewById(R.id.tvStoneLocation);
            flourText = (TextView) view.findViewById(R.id.tvflourence);
            differenceText = (TextView) view.findViewById(R.id.txtDifference);
            wishlistOfferDisc = (TextView) view.findViewById(R.id.txtWishListOfferDisc);

            wishlistOfferDisc = (TextView) view.findViewById(R.id.txtWishListOfferDisc);

            wishlistOfferLayout = (LinearLayout) view.findViewById(R.id.wishlistOfferLayout);
            wishlistDifferenceLayout = (LinearLayout) view.findViewById(R.id.wishlistDifferenceLayout);
            firstLeftLayout = (LinearLayout) view.findViewById(R.id.firstLeftLayout);
            offerCaratLayout = (LinearLayout) view.findViewById(R.id.offerCaratLayout);
            offerDiscountLayout = (LinearLayout) view.findViewById(R.id.offerDiscountLayout);
            newArrivalData = (LinearLayout) view.findViewById(R.id.newarrivalData);
            rowBackground = (LinearLayout) view.findViewById(R.id.rowBG);
            offerCaratText = (TextView) view.findViewById(R.id.txtOfferCarat);
            offerDiscText = (TextView) view.findViewById(R.id.txtOfferDisc);
            stoneCheck = (CheckBox) view.findViewById(R.id.stone_check);
            stoneLocation = (TextView) view.findViewById(R.id.stone_location);
            titleDiscText = (TextView) view.findViewById(R.id.txtTitleDisc);

            // Offer layouts and, for ConfirmStone, the left block and checkbox are shaped once per
            // holder. stoneType never changes for this adapter, so binding does not reset these
            // except the checkbox. ConfirmStone hides the checkbox, left layout and both offer
            // layouts. OfferDiscStone shows the offer layouts, and any other type hides them.
            if (stoneType.equals(SearchType.valueOf("OfferDiscStone"))) {
                offerCaratLayout.setVisibility(View.VISIBLE);
                offerDiscountLayout.setVisibility(View.VISIBLE);
            } else if (stoneType.equals(SearchType.valueOf("ConfirmStone"))){
                firstLeftLayout.setVisibility(View.GONE);
                stoneCheck.setVisibility(View.GONE);
                offerCaratLayout.setVisibility(View.GONE);
                offerDiscountLayout.setVisibility(View.GONE);
            } else
            {
                offerCaratLayout.setVisibility(View.GONE);
                offerDiscountLayout.setVisibility(View.GONE);
            }
            viewRequestIcon = (ImageView) view.findViewById(R.id.imgHasViewReq);
            alreadyWishlistIcon = (ImageView) view.findViewById(R.id.imgAlreadyWishList);
            wishlistIcon = (ImageView) view.findViewById(R.id.img_Wishlist);
            // Read right after the lookup and before any bind has replaced the icon, so it is the
            // layout's original drawable.
            defaultWishlistDrawable = wishlistIcon.getDrawable();
            alreadyOfferIcon = (ImageView) view.findViewById(R.id.imgAlreadyOff);
            // img_wishlist and img_Wishlist are separate ids. The lowercase one gets the click
            // listener, and the capitalised one shows the filled or default heart.
            wishlistToggle = (ImageView) view.findViewById(R.id.img_wishlist);
            stoneImage = (ImageView) view.findViewById(R.id.stone_img);
            stoneReport = (TextView) view.findViewById(R.id.stone_report);

            stoneLab1=(TextView) view.findViewById(R.id.stone_lab1);
            stoneShape = (TextView) view.findViewById(R.id.stoneShape);
            stoneStock = (TextView) view.findViewById(R.id.stone_stock);
            stoneWeight = (TextView) view.findViewById(R.id.stone_weight);
            stoneColor = (TextView) view.findViewById(R.id.stone_color);
            stoneClarity = (TextView) view.findViewById(R.id.stone_clearity);
            stoneCut = (TextView) view.findViewById(R.id.stone_cut);
            stonePolish = (TextView) view.findViewById(R.id.stone_polish);
            stoneSymmetry = (TextView) view.findViewById(R.id.stone_symmetry);
            stoneFluorescence = (TextView) view.findViewById(R.id.stone_flu);
            stoneLab = (TextView) view.findViewById(R.id.stone_lab);
            stoneDiscount = (TextView) view.findViewById(R.id.stone_disc);
            stoneTotal = (TextView) view.findViewById(R.id.stone_total);
            stoneCarat = (TextView) view.findViewById(R.id.stone_carat);
            infoIcon = (ImageView) view.findViewById(R.id.img_info);

            mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);

            whiteColorLayout = (LinearLayout) view.findViewById(R.id.linearWhiteColorLayout);
            fancyColorLayout = (LinearLayout) view.findViewById(R.id.linearFancyColorLayout);
            secondaryClarity = (TextView) view.findViewById(R.id.stone_clearity1);
            secondaryCut = (TextView) view.findViewById(R.id.stone_cut1);
            secondaryPolish = (TextView) view.findViewById(R.id.stone_polish1);
            secondarySymmetry = (TextView) view.findViewById(R.id.stone_symmetry1);
            secondaryFluorescence = (TextView) view.findViewById(R.id.stone_flu1);

            ratioText = (TextView) view.findViewById(R.id.txtRatio);
            totalDepthText = (TextView) view.findViewById(R.id.txtTotalDepth);
            tablePercentageText = (TextView) view.findViewById(R.id.txtTabPer);
            measurementText = (TextView) view.findViewById(R.id.txtMeasurement);
            // The video icon shows either the phygital GIF or the static icon. Both icons open
            // StoneDetailFragment3, with different link types.
            videoIcon=(ImageView) view.findViewById(R.id.imgVideo);
            certificateIcon=(ImageView) view.findViewById(R.id.imgCertificate);

        }
    }

    /**
     * Holds the cart row's views, filled by the cart branch of onBindViewHolder. Like
     * StoneViewHolder, it is an inner class of the adapter.
     */
    public class CartStoneViewHolder extends RecyclerView.ViewHolder {
        private ImageView stoneImage;
        private TextView reportText;
        private TextView stoneNameText;
        private TextView serialNoText;
        private TextView weightText;
        private TextView colorText;
        private TextView clarityText;
        private TextView cutText;
        private TextView polishText;
        private TextView symmetryText;
        private TextView labText;
        private TextView labTextBottom;
        private TextView discText;
        private TextView totalText;
        private TextView caratText;
        private TextView fluorescenceText;
        private ImageView infoIcon;
        private ImageView deleteIcon;
        private ImageView wishlistIcon;
        private LinearLayout holdBackgroundLayout;

        private TextView clarityText2;
        private TextView cutText2;
        private TextView polishText2;
        private TextView symmetryText2;
        private TextView fluorescenceText2;

        private TextView locationText;
        private TextView ratioText;
        private TextView totalDepthText;
        private TextView tablePercentageText;
        private TextView measurementText;
        public CheckBox stoneCheck;
        private TextView detailsText;
        private TextView inscriptionText;
        private TextView flourColorText;
        private ImageView videoIcon,certificateIcon;
        protected CartStoneViewHolder() {
            super(null);
        }
    }

}
