/*
 * Binds a list of SearchResult stones into RecyclerView rows, filling in text, badges and colored
 * backgrounds and wiring up taps on each row. The adapter's BidType2 mode decides which parts of a
 * row appear. It also decides which SearchSource is passed when a row, video button or certificate
 * button opens a StoneDetailFragment3 through MainActivity. Info, stock, wishlist and checkbox
 * taps are not handled here; they go out as local broadcasts that carry the row position. Each row
 * has two linked inputs, a discount and a price. Typing in one locks the other, shows the derived
 * value as the other's hint, and flags a discount above the stone's listed one.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.search.StoneDetailFragment3;
import app.util.BaseAdapter;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;

import app.widget.PopupDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.model.BidType2;
import app.model.LinkType;
import app.model.SearchSource;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.HashMap;

public class StoneDetailAdapter extends BaseAdapter<SearchResult> {

    /**
     * Used for resources, Glide, toasts and broadcasts, and cast to MainActivity when a fragment
     * is opened, so it must be a MainActivity for those taps to work.
     */
    private Context context;
    /**
     * Mode compared by constant name: revisedPrice hides the discount area and changes the row tap
     * source, eBid shows the bid button, and userViewRequest changes the source passed on video
     * and certificate taps.
     */
    private BidType2 viewType;
    /**
     * Formats derived hints with at most two fraction digits and no trailing zeros, for example
     * 40.126 becomes "40.13" and 3.0 becomes "3".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");


    /**
     * Stores the context and the mode that every later bind reads; the mode stays fixed for this
     * adapter's life.
     */
    public StoneDetailAdapter(Context context, BidType2 type, int i) {
        super(context);
        this.context = context;
        this.viewType = type;
    }

    /**
     * Rebinds every part of a recycled row, listeners included, so nothing from the stone it
     * showed before carries over; holders of other types are left untouched.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StoneViewHolder) {
            final StoneViewHolder stoneViewHolder = (StoneViewHolder) holder;
            final SearchResult search = items.get(position);

            // BidType2.valueOf looks the constant up by its name, so this is a comparison with the
            // revisedPrice constant; in that mode the discount and price inputs are hidden.
            if (viewType.equals(BidType2.valueOf("revisedPrice"))) {
                stoneViewHolder.discountLayout.setVisibility(View.GONE);
            } else {
                stoneViewHolder.discountLayout.setVisibility(View.VISIBLE);
            }

            // In eBid mode, a stone that already has a bid id shows an edit label on a green fill
            // plus a delete icon. Otherwise it shows an add label on the primary color with no
            // delete icon. The casts require the button's background to be a GradientDrawable.
            if (viewType.equals(BidType2.valueOf("eBid"))) {
                stoneViewHolder.eBidAddText.setVisibility(View.VISIBLE);
                if (search.getBidId() != null && !search.getBidId().isEmpty()) {
                    stoneViewHolder.deleteEBidButton.setVisibility(View.VISIBLE);
                    stoneViewHolder.eBidAddText.setText(context.getResources().getString(R.string.editEBid));
                    stoneViewHolder.eBidAddText.setTextColor(context.getResources().getColor(R.color.text_black));
                    GradientDrawable gradientDrawable = (GradientDrawable) stoneViewHolder.eBidAddText.getBackground();
                    gradientDrawable.setColor(Color.parseColor("#48C816"));
                } else {
                    stoneViewHolder.eBidAddText.setText(context.getResources().getString(R.string.addBid));
                    stoneViewHolder.eBidAddText.setTextColor(context.getResources().getColor(R.color.white));
                    GradientDrawable gradientDrawable = (GradientDrawable) stoneViewHolder.eBidAddText.getBackground();
                    gradientDrawable.setColor(context.getResources().getColor(R.color.colorPrimary));
                    stoneViewHolder.deleteEBidButton.setVisibility(View.GONE);
                }

            } else {
                // Outside eBid mode both the bid layout and its button are hidden.
                stoneViewHolder.eBidAddLayout.setVisibility(View.GONE);
                stoneViewHolder.eBidAddText.setVisibility(View.GONE);
            }

            // Each badge is set both ways on every bind, because a recycled row may still show the
            // previous stone's badge.
            if (search.isInWishlist()) {
                stoneViewHolder.wishlistBadge.setVisibility(View.VISIBLE);
            } else {
                stoneViewHolder.wishlistBadge.setVisibility(View.GONE);
            }
            if (search.isInOffer()) {
                stoneViewHolder.offerBadge.setVisibility(View.VISIBLE);
            } else {
                stoneViewHolder.offerBadge.setVisibility(View.GONE);
            }

            if (search.isHasViewRequest()) {
                stoneViewHolder.viewRequestIcon.setVisibility(View.VISIBLE);
            } else {
                stoneViewHolder.viewRequestIcon.setVisibility(View.GONE);
            }

            // When a stone is both in a view request and in an offer, the view-request icon wins
            // and the offer badge set just above is hidden again.
            if (search.isHasViewRequest() && search.isInOffer()) {
                stoneViewHolder.viewRequestIcon.setVisibility(View.VISIBLE);
                stoneViewHolder.offerBadge.setVisibility(View.GONE);
            }

            // Glide loads the shape image asynchronously into the recycled ImageView, taking over
            // from any earlier request on that view.
            Glide.with(context).load(search.getShapeImageUrl()).apply(new RequestOptions()).into(stoneViewHolder.stoneImage);
            stoneViewHolder.reportText.setText(search.getReport());
            stoneViewHolder.shapeText.setText(search.getStoneName());
            stoneViewHolder.stockText.setText(search.getSerialNo());
            // A doubled comma is widened, so "D,,E" shows as "D,  ,E"; the same rule is repeated
            // for the summary line below.
            stoneViewHolder.colorText.setText(search.getColor().contains(",,") ? search.getColor().replace(",,", ",  ,") : search.getColor());

            // The summary line holds the serial number, weight, color and clarity, then cut,
            // polish and symmetry separated by dashes; two spans are laid over it below.
            String contentName = search.getSerialNo() + " " + search.getWeight() + " " + (search.getColor().contains(",,") ? search.getColor().replace(",,", ",  ,") : search.getColor()) + " " + search.getClarity() + " " + search.getCut() + "  -  " + search.getPolish() + "  -  " + search.getSymmetry();

            Spannable WordtoSpan = new SpannableString(contentName);
            // Colors the text from the first occurrence of the clarity value to the end, which
            // covers clarity, cut, polish and symmetry.
            WordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark)), contentName.indexOf(search.getClarity()), contentName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Makes the serial number in the summary act like the info button: a tap broadcasts
            // stoneDemandInfoClick with this row's position, and the text is drawn underlined in
            // the dark primary color.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Intent intent = new Intent("stoneDemandInfoClick");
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
            // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
            stoneViewHolder.details.setMovementMethod(LinkMovementMethod.getInstance());
            // The summary starts with the serial number, so this span runs from index 0 over the
            // serial number's length.
            WordtoSpan.setSpan(clickableSpan, contentName.indexOf(search.getSerialNo()), contentName.indexOf(search.getSerialNo()) + search.getSerialNo().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stoneViewHolder.details.setText(WordtoSpan);

            stoneViewHolder.locationView.setText(search.getLab());
            stoneViewHolder.fluorescenceView.setText(search.getFlorescence());

            // The location and fluorescence backgrounds mark stones that have an inscription or a
            // fluorescence color, and the tap listeners below show a popup only in those same
            // cases.
            if (search.isInscription()) {
                stoneViewHolder.locationView.setBackgroundColor(context.getResources().getColor(R.color.inscription_color));
            } else {
                stoneViewHolder.locationView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            if (search.isflourColor()) {
                stoneViewHolder.fluorescenceView.setBackgroundColor(context.getResources().getColor(R.color.flour));
            } else {
                stoneViewHolder.fluorescenceView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            // Tapping an unmarked location does nothing; on an inscribed stone, a popup with the
            // noInscription string is anchored to the tapped view.
            stoneViewHolder.locationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (search.isInscription()) {
                        new PopupDialog.Builder(context)
                                .anchorView(v)
                                .text(context.getResources().getString(R.string.noInscription))
                                .gravity(80)
                                .animated(true)
                                .transparentOverlay(false)
                                .build()
                                .show();
                    }
                }
            });

            // Captured once per bind, so the popup shows this stone's fluorescence color text.
            final String flourColor = search.getflourcolor();
            stoneViewHolder.fluorescenceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (search.isflourColor()) {
                        new PopupDialog.Builder(context)
                                .anchorView(v)
                                .text(flourColor)
                                .gravity(80)
                                .animated(true)
                                .transparentOverlay(false)
                                .build()
                                .show();
                    }
                }
            });

            // A stone with an active e-bid cannot be selected, because its checkbox is hidden.
            if (search.isEbidActive()) {
                stoneViewHolder.stoneCheck.setVisibility(View.GONE);
            } else {
                stoneViewHolder.stoneCheck.setVisibility(View.VISIBLE);
            }

            // Several values are written to two views each, the plain one and the "1" variant, so
            // a layout change must keep both in step.
            stoneViewHolder.clarityText.setText(search.getClarity());
            stoneViewHolder.clarityText1.setText(search.getClarity());
            stoneViewHolder.cutText.setText(search.getCut());
            stoneViewHolder.cutText1.setText(search.getCut());
            stoneViewHolder.polishText.setText(search.getPolish());
            stoneViewHolder.polishText1.setText(search.getPolish());
            stoneViewHolder.symmetryText.setText(search.getSymmetry());
            stoneViewHolder.symmetryText1.setText(search.getSymmetry());
            stoneViewHolder.labText.setText(search.getLab());
            stoneViewHolder.discText.setText(search.getDisc());
            stoneViewHolder.totalText.setText(search.getTotal());
            stoneViewHolder.caratText.setText(search.getCarat());

            stoneViewHolder.weightText.setText(search.getWeight());
            stoneViewHolder.fluorescenceValueText.setText(search.getFlorescence());
            stoneViewHolder.fluorescenceText1.setText(search.getFlorescence());

            stoneViewHolder.measurementText.setText(search.getMeasurement());
            stoneViewHolder.tablePercentageText.setText(search.getTablePercentage());
            stoneViewHolder.totalDepthText.setText(search.getTotDepth());
            stoneViewHolder.ratioText.setText(search.getRatio());
            stoneViewHolder.locationValue.setText(search.getLocation());
            stoneViewHolder.labValue.setText(search.getLab());


            // Holders are recycled, so the watcher from the previous bind is removed first;
            // otherwise it would keep firing for the old position alongside the new one.
            stoneViewHolder.discountInput.removeTextChangedListener(stoneViewHolder.discountWatcher);
            stoneViewHolder.discountWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // -999.0 marks an empty field; updatePriceFromDiscount then clears the error
                    // and the price hint instead of computing anything.
                    double lastDisc = -999.0;
                    if (editable.toString().equals("")) {
                        stoneViewHolder.caratInput.setEnabled(true);
                        stoneViewHolder.caratInput.setClickable(true);
                        stoneViewHolder.discountInput.setEnabled(true);
                        stoneViewHolder.discountInput.setClickable(true);
                        stoneViewHolder.discountInput.setHint("Disc");
                        stoneViewHolder.caratInput.setHint("Disc");
                    } else {
                        // A typed discount locks the price input, so only one of the two drives
                        // the other; clearing the discount unlocks both.
                        stoneViewHolder.caratInput.setEnabled(false);
                        stoneViewHolder.caratInput.setClickable(false);
                        stoneViewHolder.discountInput.setEnabled(true);
                        stoneViewHolder.discountInput.setClickable(true);
                        // Text starting with '.' is read with a leading zero
                        lastDisc = Double.parseDouble(editable.toString().startsWith(".")
                                ? "0" + editable.toString()
                                : editable.toString());
                    }

                    // Runs after every edit, deletions included, so the price hint and the error
                    // always match the current text.
                    updatePriceFromDiscount(position, stoneViewHolder, lastDisc);
                }
            };
            stoneViewHolder.discountInput.addTextChangedListener(stoneViewHolder.discountWatcher);

            // Removed for the same recycling reason as the discount watcher above.
            stoneViewHolder.caratInput.removeTextChangedListener(stoneViewHolder.caratWatcher);
            stoneViewHolder.caratWatcher = new TextWatcher() {
                // Unlike in the discount watcher, this value lives in the watcher between edits,
                // but every edit rewrites it before use.
                double lastDisc = -999.0;

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString().equals("")) {
                        stoneViewHolder.caratInput.setEnabled(true);
                        stoneViewHolder.caratInput.setClickable(true);
                        stoneViewHolder.discountInput.setEnabled(true);
                        stoneViewHolder.discountInput.setClickable(true);
                        stoneViewHolder.discountInput.setHint("Disc");
                        stoneViewHolder.caratInput.setHint("Disc");
                        lastDisc = -999.0;
                    } else {
                        stoneViewHolder.caratInput.setEnabled(true);
                        stoneViewHolder.caratInput.setClickable(true);
                        // A typed price locks the discount input, and the discount then shows only
                        // as a hint.
                        stoneViewHolder.discountInput.setEnabled(false);
                        stoneViewHolder.discountInput.setClickable(false);
                        // Text starting with '.' is read with a leading zero
                        lastDisc = Double.parseDouble(editable.toString().startsWith(".")
                                ? "0" + editable.toString()
                                : editable.toString());
                    }
                    // Sets only the discount field's hint, never its text, so the discount watcher
                    // is not triggered and the two watchers never feed each other.
                    updateDiscountFromPrice(position, stoneViewHolder, lastDisc);
                }
            };
            stoneViewHolder.caratInput.addTextChangedListener(stoneViewHolder.caratWatcher);


            stoneViewHolder.eBidAddText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the e-bid button does nothing here
                }
            });

            // Sends cartStoneWishListClick with the row position; whatever registered for that
            // action does the wishlist work.
            stoneViewHolder.wishlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("cartStoneWishListClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            // The stock number, the info button and the serial-number span all send the same
            // stoneDemandInfoClick broadcast.
            stoneViewHolder.stockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("stoneDemandInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            stoneViewHolder.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("stoneDemandInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            // The listener is cleared before setChecked, so restoring the saved selection does not
            // fire a change and broadcast a click the user never made.
            stoneViewHolder.stoneCheck.setOnCheckedChangeListener(null);
            stoneViewHolder.stoneCheck.setChecked(search.isSelected());

            stoneViewHolder.stoneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Without a network only a toast appears, and both the background change and
                    // the broadcast are skipped.
                    if (DialogHelper.isNetworkAvailable(context)) {
                        // Row background follows the selection, then the stone's state
                        if (isChecked) {
                            stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
                        } else if (items.get(position).isEbidActive()) {
                            stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
                        } else if (items.get(position).isHold()) {
                            stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                        } else if (items.get(position).isNewArrival()) {
                            stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                        } else if (items.get(position).isRevised()) {
                            stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                        } else if (items.get(position).isTwin()) {
                            stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                        } else if (items.get(position).isInView()) {
                            stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
                        } else {
                            stoneViewHolder.mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                        // Receivers get the position and the new checked state, the latter under
                        // itemCheckedOrNot.
                        Intent intent = new Intent("checkDemandClick");
                        intent.putExtra("itemPosition", position);
                        intent.putExtra("itemCheckedOrNot", isChecked);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Phygital stones show an animated GIF star and others a static video icon; the same
            // flag picks the link type on tap.
            if (items.get(position).isPhygitalActive()) {
                com.bumptech.glide.Glide.with(context).asGif().load(R.drawable.ic_video_phyigital_star).into(stoneViewHolder.videoButton);
            } else {
                stoneViewHolder.videoButton.setImageResource(R.drawable.ic_vid);
            }


            stoneViewHolder.videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkType linkType;
                    if (items.get(position).isPhygitalActive()) {
                        linkType = LinkType.phygital;
                    } else {
                        linkType = LinkType.videoLink;
                    }
                    // Values are read from items at tap time, using the position captured when
                    // this row was bound.
                    String stoneNumber = items.get(position).getStock();
                    String stoneName = items.get(position).getSerialNo();
                    String stoneKey = items.get(position).getSearchId();
                    HashMap<String, String> paramsMap = new HashMap<>();
                    SearchSource searchSource = SearchSource.search;

                    // The source defaults to search and becomes ViewRequest only in
                    // userViewRequest mode; a null mode keeps the default.
                    if (viewType != null) {
                        if (viewType.equals(BidType2.valueOf("userViewRequest"))) {
                            searchSource = SearchSource.ViewRequest;
                        }
                    }

                    // The fragment receives the stone's search id, stock, serial number, link
                    // type, an empty parameter map and the source. It is then opened through
                    // MainActivity under its class name.
                    StoneDetailFragment3 fragment = new StoneDetailFragment3(stoneKey, stoneNumber, stoneName, linkType, paramsMap, true, searchSource);
                    String fragmentToBeAdd = StoneDetailFragment3.class.getName();
                    ((MainActivity) context).openFragment(fragment, fragmentToBeAdd, true);
                }
            });

            stoneViewHolder.certificateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works like the video tap, but always uses the PDF link type and never the
                    // phygital one.
                    LinkType linkType = LinkType.pdfLink;
                    String stoneNumber = items.get(position).getStock();
                    String stoneName = items.get(position).getSerialNo();
                    String stoneKey = items.get(position).getSearchId();
                    String fragmentToBeAdd = StoneDetailFragment3.class.getName();
                    HashMap<String, String> paramsMap = new HashMap<>();
                    SearchSource searchSource = SearchSource.search;

                    if (viewType != null) {
                        if (viewType.equals(BidType2.valueOf("userViewRequest"))) {
                            searchSource = SearchSource.ViewRequest;
                        }
                    }

                    ((MainActivity) context).openFragment(new StoneDetailFragment3(stoneKey, stoneNumber, stoneName, linkType, paramsMap, true, searchSource), fragmentToBeAdd, true);
                }
            });

            // The bind-time background is chosen by the first true case in this order: checked,
            // active e-bid, hold, new arrival, revised, twin, in view, otherwise white. For
            // example, a stone that is both on hold and a new arrival shows orange. The checkbox
            // listener repeats this chain, so any change to the order must be made in both places.
            if (stoneViewHolder.stoneCheck.isChecked()) {
                stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
            } else if (items.get(position).isEbidActive()) {
                stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
            } else if (items.get(position).isHold()) {
                stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
            } else if (items.get(position).isNewArrival()) {
                stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
            } else if (items.get(position).isRevised()) {
                stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
            } else if (items.get(position).isTwin()) {
                stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
            } else if (items.get(position).isInView()) {
                stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
            } else {
                stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // Tapping the row opens the stone's detail with the video link; the source is
            // revisedPrice in that mode and cart in every other mode.
            stoneViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewType.equals(BidType2.valueOf("revisedPrice"))) {
                        String stoneNumber = items.get(position).getStock();
                        String stoneName = items.get(position).getSerialNo();
                        String stoneKey = items.get(position).getSearchId();
                        String fragmentToBeAdd = StoneDetailFragment3.class.getName();
                        ((MainActivity) context).openFragment(new StoneDetailFragment3(stoneKey, stoneNumber, stoneName, LinkType.videoLink, new HashMap<String, String>(), true, SearchSource.revisedPrice), fragmentToBeAdd, true);
                    } else {
                        String stoneNumber = items.get(position).getStock();
                        String stoneName = items.get(position).getSerialNo();
                        String stoneKey = items.get(position).getSearchId();
                        String fragmentToBeAdd = StoneDetailFragment3.class.getName();
                        ((MainActivity) context).openFragment(new StoneDetailFragment3(stoneKey, stoneNumber, stoneName, LinkType.videoLink, new HashMap<String, String>(), true, SearchSource.cart), fragmentToBeAdd, true);
                    }
                }
            });
        }

    }

    /**
     * Turns a typed price into a discount percent against the stone's gRap value: discount = 100 -
     * price / gRap * 100. With gRap "5000" and a price of 4000 this gives 20; if getDisc() is
     * "15", 20 is above 15 but not above 22, so discountError1 is set. A price of 3000 gives 40,
     * which is above 22, so discountError7 is set. Both getgRap() and getDisc() must hold numeric
     * text.
     */
    private void updateDiscountFromPrice(int position, StoneViewHolder stoneViewHolder, double lastDisc) {
        if (lastDisc != -999.0) {
            double discPerc = 100.0
                    - lastDisc / Double.parseDouble(items.get(position).getgRap()) * 100.0;
            // Written as a hint, so the discount field stays empty and its watcher does not fire.
            stoneViewHolder.discountInput.setHint(
                    String.valueOf(decimalFormat.format(discPerc)));

            String errorMsg;
            // The wider band is tested first. More than 7 points above the listed discount gives
            // discountError7, any smaller excess gives discountError1, and at or below the listed
            // discount the error is cleared.
            if (discPerc > Double.parseDouble(items.get(position).getDisc()) + 7.0) {
                errorMsg = context.getResources().getString(R.string.discountError7);
                stoneViewHolder.caratInput.setError(errorMsg);
                // Moving focus to the price field lets EditText show the error popup next to it.
                stoneViewHolder.caratInput.requestFocus();
            } else if (discPerc > Double.parseDouble(items.get(position).getDisc())) {
                errorMsg = context.getResources().getString(R.string.discountError1);
                stoneViewHolder.caratInput.setError(errorMsg);
                stoneViewHolder.caratInput.requestFocus();
            } else {
                stoneViewHolder.caratInput.setError(null);
            }

        } else {
            // An empty price clears the error and empties the derived discount hint.
            stoneViewHolder.caratInput.setError(null);
            stoneViewHolder.discountInput.setHint("");
        }
    }

    /**
     * The inverse of updateDiscountFromPrice: price = gRap * (100 - discount) / 100. With gRap
     * "5000" and a discount of 20, the price hint reads "4000". With getDisc() "15", a discount of
     * 20 gives discountError1, and 25 is above 22 so it gives discountError7.
     */
    private void updatePriceFromDiscount(int position, StoneViewHolder stoneViewHolder, double lastDisc) {
        if (lastDisc != -999.0) {
            double price = Double.parseDouble(items.get(position).getgRap())
                    * (100.0 - lastDisc) / 100.0;
            stoneViewHolder.caratInput.setHint(
                    String.valueOf(decimalFormat.format(price)));
            String errorMsg;
            if (lastDisc > Double.valueOf(items.get(position).getDisc())+7.0) {
                errorMsg = context.getResources().getString(R.string.discountError7);
                stoneViewHolder.discountInput.setError(errorMsg);
                stoneViewHolder.discountInput.requestFocus();
            } else if (lastDisc > Double.valueOf(items.get(position).getDisc())) {
                errorMsg = context.getResources().getString(R.string.discountError1);
                stoneViewHolder.discountInput.setError(errorMsg);
                stoneViewHolder.discountInput.requestFocus();
            } else {
                stoneViewHolder.discountInput.setError(null);
            }
        } else {
            // An empty discount clears the error and empties the derived price hint.
            stoneViewHolder.discountInput.setError(null);
            stoneViewHolder.caratInput.setHint("");
        }
    }

    @Override
    public long getItemViewId(int position) {
        // getId() must stay stable for a given stone for this id to identify the same row across
        // updates.
        return items.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the layout params are built correctly.
        return new StoneViewHolder(inflater.inflate(R.layout.items_detail, parent, false));
    }

    /**
     * Holds one row's views, looked up once when the holder is created so that each bind only sets
     * values.
     */
    public class StoneViewHolder extends RecyclerView.ViewHolder {

        private TextView shapeText, locationValue, locationView, stockText, colorText,
                clarityText, clarityText1, cutText, cutText1, polishText, polishText1, symmetryText, symmetryText1,
                fluorescenceValueText, fluorescenceView, fluorescenceText1, labText, labValue, discText, details,
                totalText, caratText, reportText, weightText, measurementText, tablePercentageText, totalDepthText,
                ratioText, percentText, eBidAddText;
        private ImageView stoneImage, wishlistBadge, offerBadge, wishlistButton, infoButton, videoButton,
                certificateButton, viewRequestIcon, deleteEBidButton;
        private LinearLayout eBidAddLayout, mainLayout, whiteColorLayout, fancyColorLayout, discountLayout;
        public CheckBox stoneCheck;
        private EditText discountInput, caratInput;
        /**
         * Kept per holder so that the next bind can remove exactly the watcher it added last time.
         */
        private TextWatcher discountWatcher, caratWatcher;


        public StoneViewHolder(final View view) {
            super(view);

            details = view.findViewById(R.id.tvStoneDetails);
            locationView = view.findViewById(R.id.tvStoneLocation);
            fluorescenceView = view.findViewById(R.id.tvflour);
            discountInput = view.findViewById(R.id.edtAddDisc);
            caratInput = view.findViewById(R.id.edtAddCts);
            // Input filters depend only on the view, so they are installed once per holder rather
            // than on every bind.
            discountInput.setFilters(new InputFilter[]{new DecimalInputFilter(4, 2, discountInput)});
            caratInput.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2, caratInput)});
            deleteEBidButton = view.findViewById(R.id.imgDeleteEBid);
            discountLayout = view.findViewById(R.id.offerDiscountLayout);
            eBidAddLayout = view.findViewById(R.id.eBidAddLayout);
            eBidAddText = view.findViewById(R.id.txtEBidAdd);
            percentText = view.findViewById(R.id.txtFPer);
            stoneCheck = view.findViewById(R.id.stone_check);
            wishlistBadge = view.findViewById(R.id.imgAlreadyWishList);
            offerBadge = view.findViewById(R.id.imgAlreadyOff);
            wishlistButton = view.findViewById(R.id.img_wishlist);
            stoneImage = view.findViewById(R.id.stone_img);
            reportText = view.findViewById(R.id.stone_report);
            shapeText = view.findViewById(R.id.stoneShape);
            stockText = view.findViewById(R.id.stone_stock);
            weightText = view.findViewById(R.id.stone_weight);
            locationValue = view.findViewById(R.id.stone_location);
            labValue = view.findViewById(R.id.stone_lab1);
            colorText = view.findViewById(R.id.stone_color);
            clarityText = view.findViewById(R.id.stone_clearity);
            cutText = view.findViewById(R.id.stone_cut);
            polishText = view.findViewById(R.id.stone_polish);
            symmetryText = view.findViewById(R.id.stone_symmetry);
            fluorescenceValueText = view.findViewById(R.id.stone_flu);
            labText = view.findViewById(R.id.stone_lab);
            discText = view.findViewById(R.id.stone_disc);
            totalText = view.findViewById(R.id.stone_total);
            caratText = view.findViewById(R.id.stone_carat);
            infoButton = view.findViewById(R.id.img_info);
            mainLayout = view.findViewById(R.id.mainLayout);
            whiteColorLayout = view.findViewById(R.id.linearWhiteColorLayout);
            fancyColorLayout = view.findViewById(R.id.linearFancyColorLayout);
            clarityText1 = view.findViewById(R.id.stone_clearity1);
            cutText1 = view.findViewById(R.id.stone_cut1);
            polishText1 = view.findViewById(R.id.stone_polish1);
            symmetryText1 = view.findViewById(R.id.stone_symmetry1);
            fluorescenceText1 = view.findViewById(R.id.stone_flu1);
            ratioText = view.findViewById(R.id.txtRatio);
            totalDepthText = view.findViewById(R.id.txtTotalDepth);
            tablePercentageText = view.findViewById(R.id.txtTabPer);
            measurementText = view.findViewById(R.id.txtMeasurement);
            videoButton = view.findViewById(R.id.imgVideo);
            certificateButton = view.findViewById(R.id.imgCertificate);
            viewRequestIcon = view.findViewById(R.id.imgHasViewReq);
        }
    }
}
