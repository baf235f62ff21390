/*
 * Binds SearchResult stone records into detailed list rows: a shape image loaded with Glide,
 * grading fields, a summary line with a tinted tail and a clickable serial number, and bid fields
 * that depend on the ebid flag. Rows come from the inherited items list, and each bind rewrites
 * every view in the holder because holders are reused. Most row taps open the stone's detail page
 * through openStoneDetails. The serial-number span instead sends a local broadcast with the row
 * position, and the lab label may show a popup. setEbidEnabled switches the bid display for all
 * rows by forcing a full rebind.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;

import app.util.BaseAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DecimalFormat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.widget.PopupDialog;

public class SearchResultAdapter extends BaseAdapter<SearchResult> {

    private Context context;
    /**
     * Set at construction and changed through setEbidEnabled; when false the four bid value fields
     * show a dash instead of figures.
     */
    private boolean ebidEnabled;
    /**
     * Always gives two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");

    public SearchResultAdapter(Context context, boolean ebidActive) {
        super(context);
        this.context = context;
        this.ebidEnabled = ebidActive;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only SearchResultViewHolder rows are filled; any other holder type is left as it is.
        if (holder instanceof SearchResultViewHolder) {
            final SearchResultViewHolder itemHolder = (SearchResultViewHolder) holder;

            final SearchResult result = items.get(position);
            // DiskCacheStrategy.ALL keeps both the downloaded image and its decoded form on disk,
            // so scrolling back to a row need not fetch the shape image again.
            Glide.with(context)
                    .load(result.getShapeImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(itemHolder.stoneImage);

            itemHolder.report.setText(result.getReport());
            itemHolder.shape.setText(result.getStoneName());
            itemHolder.stock.setText(result.getSerialNo());

            // Visibility is set in both branches so a recycled row never keeps the previous
            // stone's checkbox state; an ebid-active stone has no checkbox.
            if (result.isEbidActive()) {
                itemHolder.checkBox.setVisibility(View.GONE);
            } else {
                itemHolder.checkBox.setVisibility(View.VISIBLE);
            }

            // Every ",," is widened to ",  ," before display, e.g. "D,,F" shows as "D,  ,F"; the
            // summary line below applies the same rewrite so both views match.
            itemHolder.color.setText(result.getColor().contains(",,") ? result.getColor().replace(",,", ",  ,") : result.getColor());

            // Order is serial, weight, colour, clarity, cut, polish, symmetry and fluorescence,
            // with "  -  " only around polish. The span offsets below are found by searching this
            // string, so reordering it moves them.
            String fullTxt = result.getSerialNo() + " " + result.getWeight() + " " + (result.getColor().contains(",,") ? result.getColor().replace(",,", ",  ,") : result.getColor()) + " " + result.getClarity() + " " + result.getCut() + "  -  " + result.getPolish() + "  -  " + result.getSymmetry() + "  " + result.getFlorescence();
            Spannable spannable = new SpannableString(fullTxt);
            // Tints from where indexOf first finds the clarity text to the end, so clarity through
            // fluorescence all take colorPrimaryDark.
            spannable.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark)),
                    fullTxt.indexOf(result.getClarity()),
                    fullTxt.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // Tapping the serial number does not navigate; it broadcasts the bind-time position
            // under the action holdStoneInfoClick for whatever local receiver is registered.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent("holdStoneInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    // super applies the default link styling first; the overrides then force an
                    // underline and the dark primary colour in place of the theme's link colour.
                    super.updateDrawState(paint);
                    paint.setUnderlineText(true);
                    paint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                }
            };

            // ClickableSpan taps reach onClick only through LinkMovementMethod; without it the
            // span would draw but ignore taps.
            itemHolder.stoneDetails.setMovementMethod(LinkMovementMethod.getInstance());
            // fullTxt begins with the serial, so this span runs from 0 to its length, e.g. serial
            // "AB12" covers characters 0 to 4.
            spannable.setSpan(
                    clickableSpan,
                    fullTxt.indexOf(result.getSerialNo()),
                    fullTxt.indexOf(result.getSerialNo()) + result.getSerialNo().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            itemHolder.stoneDetails.setText(spannable);
            itemHolder.stoneLocation.setText(result.getLab());
            // Inscribed stones get a highlight behind the lab text; others get transparent, which
            // also clears a highlight left on a recycled row.
            itemHolder.stoneLocation.setBackgroundColor(result.isInscription() ? context.getResources().getColor(R.color.inscription_color) : context.getResources().getColor(android.R.color.transparent));
            itemHolder.stoneLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an inscribed stone's label opens the popup, anchored to the tapped view
                    // and closed by touching outside; taps on other labels do nothing.
                    if (result.isInscription()) {

                        new PopupDialog.Builder(context)
                                .anchorView(v)
                                .text(context.getResources().getString(R.string.noInscription))
                                .gravity(Gravity.BOTTOM)
                                .dismissOnOutsideTouch(true)
                                .dismissOnInsideTouch(false)
                                .build()
                                .show();
                    }
                }
            });

            // Each grading value is written to two separate widgets, the plain one and its "1"
            // counterpart; setting only one would leave the other showing a recycled row's value.
            itemHolder.clarity.setText(result.getClarity());
            itemHolder.clarity1.setText(result.getClarity());
            itemHolder.cut.setText(result.getCut());
            itemHolder.cut1.setText(result.getCut());
            itemHolder.polish.setText(result.getPolish());
            itemHolder.polish1.setText(result.getPolish());
            itemHolder.symmetry.setText(result.getSymmetry());
            itemHolder.symmetry1.setText(result.getSymmetry());

            itemHolder.lab.setText(result.getLab());
            itemHolder.disc.setText(result.getDisc());
            itemHolder.total.setText(result.getTotal());
            itemHolder.carat.setText(result.getCarat());
            itemHolder.weight.setText(result.getWeight());
            itemHolder.location.setText(result.getLocation());

            itemHolder.labInfo.setText(result.getLab());
            itemHolder.fluorescence.setText(result.getFlorescence());
            itemHolder.fluorescence1.setText(result.getFlorescence());

            itemHolder.measurement.setText(result.getMeasurement());
            itemHolder.tablePercentage.setText(result.getTablePercentage());
            itemHolder.totalDepth.setText(result.getTotDepth());
            itemHolder.ratio.setText(result.getRatio());

            //EBID RESUTL
            itemHolder.bidDisc.setText(result.getBidDisc());
            itemHolder.blind.setText(result.getBlind());
            // Joins the two term values with a hyphen, e.g. "30" and "2" give "30-2"; a null part
            // prints as "null" under string concatenation.
            itemHolder.term.setText(result.getUserTerms() + "-" + result.getUserTermsPer());
            // newDrawable builds a fresh instance from the saved state, so rows do not share one
            // drawable's mutable state; if the layout had no background at creation, none is set.
            itemHolder.mainLayout.setBackground(itemHolder.defaultBackground != null ? itemHolder.defaultBackground.newDrawable() : null);
            if (ebidEnabled) {
                itemHolder.fAssign.setText(result.getFAssign());
                // Bid figures go through priceFormat, e.g. an fRate of 1234.5 shows as "1234.50".
                itemHolder.bidFPer.setText("" + priceFormat.format(result.getfPer()));
                itemHolder.bidFRate.setText("" + priceFormat.format(result.getfRate()));
                itemHolder.bidFAmt.setText("" + priceFormat.format(result.getfAmt()));
                // A sold row turns grey; the layout's own background is restored above on every
                // bind.
                if (result.isSold()) {
                    itemHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.colorGrey));
                }

            } else {
                // With ebid off the bid values are dashes, and since the grey sold background is
                // applied only in the ebid branch, sold rows look normal here.
                itemHolder.fAssign.setText("-");
                itemHolder.bidFPer.setText("-");
                itemHolder.bidFRate.setText("-");
                itemHolder.bidFAmt.setText("-");
            }

            // Phygital stones get an animated GIF in the video slot; others get a static icon.
            if(items.get(position).isPhygitalActive()){
                Glide.with(context)
                        .asGif()
                        .load(R.drawable.ic_video_phyigital_star)
                        .into(itemHolder.videoImage);
            } else {
                // clear cancels any GIF load still running into this recycled ImageView, so it
                // cannot overwrite the static icon afterwards.
                Glide.with(context).clear(itemHolder.videoImage);
                itemHolder.videoImage.setImageResource(R.drawable.ic_vid);
            }

            // Six views open the same detail page. Each listener captures the bound result, so
            // rebinding replaces it with the new stone's serial.
            itemHolder.stock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStoneDetails(result.getSerialNo());
                }
            });

            itemHolder.stoneDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStoneDetails(result.getSerialNo());
                }
            });

            itemHolder.infoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStoneDetails(result.getSerialNo());
                }
            });

            itemHolder.videoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStoneDetails(result.getSerialNo());
                }
            });

            itemHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStoneDetails(result.getSerialNo());
                }
            });

            itemHolder.certificateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStoneDetails(result.getSerialNo());
                }
            });
        }
    }

    /**
     * Appends the serial number to a fixed base address and asks the system to view it. If no
     * installed app handles ACTION_VIEW, startActivity throws ActivityNotFoundException, which is
     * caught and reported in a long toast.
     */
    private void openStoneDetails(String SerialNo) {
        try {
            String url = "https://stones.example/detail/id/" + SerialNo;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No application can handle this request." + " Please install a webbrowser", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public long getStableId(int position) {
        // Returns the stone's own id for the row, so identity follows the record rather than its
        // position in items.
        return items.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        // Every item row uses items_detail, inflated through the inherited inflater without
        // attaching to parent.
        return new SearchResultViewHolder(inflater.inflate(R.layout.items_detail, parent, false));
    }

    /**
     * Changing the flag alone would not update rows already on screen, so notifyDataSetChanged
     * rebinds them all with the new bid display.
     */
    public void setEbidEnabled(boolean enabled) {
        this.ebidEnabled = enabled;
        notifyDataSetChanged();
    }

    //region ResultViewHolder
    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout bidResultLayout;
        private TextView bidDisc;
        private TextView term;
        private TextView blind;
        private TextView fAssign;
        private TextView bidFPer;
        private TextView bidFRate;
        private TextView bidFAmt;
        private TextView stoneDetails;
        private TextView stoneLocation;

        private TextView location;
        private TextView labInfo;
        public CheckBox checkBox;
        private ImageView stoneImage;
        private TextView report;
        private TextView shape;
        private TextView stock;
        private TextView weight;
        private TextView color;
        private TextView clarity;
        private TextView cut;
        private TextView polish;
        private TextView symmetry;

        private TextView fluorescence;
        private TextView lab;
        private TextView disc;
        private TextView total;
        private TextView carat;
        private ImageView infoImage;
        private LinearLayout mainLayout;
        private Drawable.ConstantState defaultBackground;
        private LinearLayout firstLeftLayout;
        private LinearLayout whiteColorLayout;
        private LinearLayout fancyColorLayout;
        private TextView clarity1;
        private TextView cut1;
        private TextView polish1;
        private TextView symmetry1;
        private TextView fluorescence1;
        private TextView ratio;
        private TextView totalDepth;
        private TextView tablePercentage;
        private TextView measurement;

        private ImageView videoImage;
        private ImageView certificateImage;
        public SearchResultViewHolder(View itemView) {
            super(itemView);

            bidResultLayout = itemView.findViewById(R.id.eBidResultLayout);
            // The bid block is shown for every row; ebidEnabled only switches its contents between
            // figures and dashes.
            bidResultLayout.setVisibility(View.VISIBLE);
            bidDisc = itemView.findViewById(R.id.txtBidDisc);
            term = itemView.findViewById(R.id.txtTerm);
            blind = itemView.findViewById(R.id.txtBlind);
            fAssign = itemView.findViewById(R.id.txtFAssign);
            bidFPer = itemView.findViewById(R.id.txtBidFPer);
            bidFRate = itemView.findViewById(R.id.txtBidFRate);
            bidFAmt = itemView.findViewById(R.id.txtBidFAmt);

            stoneDetails = itemView.findViewById(R.id.tvStoneDetails);
            stoneLocation = itemView.findViewById(R.id.tvStoneLocation);

            labInfo = itemView.findViewById(R.id.stone_lab1);
            location = itemView.findViewById(R.id.stone_location);

            checkBox = itemView.findViewById(R.id.stone_check);
            // Hidden until the first bind decides visibility from isEbidActive.
            checkBox.setVisibility(View.GONE);
            stoneImage = itemView.findViewById(R.id.stone_img);
            report = itemView.findViewById(R.id.stone_report);
            shape = itemView.findViewById(R.id.stoneShape);
            stock = itemView.findViewById(R.id.stone_stock);
            weight = itemView.findViewById(R.id.stone_weight);
            color = itemView.findViewById(R.id.stone_color);
            clarity = itemView.findViewById(R.id.stone_clearity);
            cut = itemView.findViewById(R.id.stone_cut);
            polish = itemView.findViewById(R.id.stone_polish);
            symmetry = itemView.findViewById(R.id.stone_symmetry);

            fluorescence = itemView.findViewById(R.id.stone_flu);
            lab = itemView.findViewById(R.id.stone_lab);
            disc = itemView.findViewById(R.id.stone_disc);
            total = itemView.findViewById(R.id.stone_total);
            carat = itemView.findViewById(R.id.stone_carat);
            infoImage = itemView.findViewById(R.id.img_info);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            // Captured once, before any bind can paint the layout grey, so each bind can restore
            // the original background.
            defaultBackground = mainLayout.getBackground() != null ? mainLayout.getBackground().getConstantState() : null;
            firstLeftLayout = itemView.findViewById(R.id.firstLeftLayout);
            // Hidden here and never shown again by this adapter, so this section of items_detail
            // stays hidden in every row.
            firstLeftLayout.setVisibility(View.GONE);

            whiteColorLayout = itemView.findViewById(R.id.linearWhiteColorLayout);
            fancyColorLayout = itemView.findViewById(R.id.linearFancyColorLayout);

            clarity1 = itemView.findViewById(R.id.stone_clearity1);
            cut1 = itemView.findViewById(R.id.stone_cut1);
            polish1 = itemView.findViewById(R.id.stone_polish1);
            symmetry1 = itemView.findViewById(R.id.stone_symmetry1);
            fluorescence1 = itemView.findViewById(R.id.stone_flu1);

            ratio = itemView.findViewById(R.id.txtRatio);
            totalDepth = itemView.findViewById(R.id.txtTotalDepth);
            tablePercentage = itemView.findViewById(R.id.txtTabPer);
            measurement = itemView.findViewById(R.id.txtMeasurement);
            videoImage = itemView.findViewById(R.id.imgVideo);
            certificateImage = itemView.findViewById(R.id.imgCertificate);
        }
    }
    //endregion
}
