/*
 * Binds stone search results into detailed list rows: status badges, a shape image, grading fields
 * and a summary line whose serial number is a tappable link. Taps leave the adapter in two ways.
 * Stone-info taps and checkbox toggles go out as local broadcasts carrying the row position.
 * Video, certificate and whole-row taps push a StoneDetailFragment3 through the hosting
 * MainActivity. Checkbox state comes from each result's selected flag and drives the row
 * background, in the priority checked, hold, twin, e-bid, new arrival, in-view. The item list and
 * inflater come from BaseAdapter.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;

import java.util.HashMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.widget.PopupDialog;
import app.search.StoneDetailFragment3;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.model.LinkType;
import app.model.SearchSource;
import app.util.BaseAdapter;
import com.nordalin.shivamjewels.Utility.DialogHelper;

public class StoneSearchAdapter2 extends BaseAdapter<SearchResult> {

    /**
     * Used for colours, resources, Glide, broadcasts and the MainActivity cast in the tap
     * handlers, so it must be the hosting MainActivity, not an application context.
     */
    private Context context;

    public StoneSearchAdapter2(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new StoneViewHolder(inflater.inflate(R.layout.items_detail, parent, false));
    }

    @Override
    public long getStableItemId(int position) {
        // Each result's id is its row's stable id, so results in one list need distinct ids for
        // rows to be told apart.
        return items.get(position).getId();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StoneViewHolder) {
            final StoneViewHolder stoneHolder = (StoneViewHolder) holder;
            // Listeners below capture this bind-time position. Handlers that call
            // items.get(position) at tap time use whatever item sits at that index then, while
            // result stays the object seen at bind.
            final SearchResult result = items.get(position);

            // Each badge is set both ways on every bind because a recycled holder keeps the
            // visibility left by its previous item.
            if (result.isInOffer()){
                stoneHolder.offImage.setVisibility(View.VISIBLE);
            } else {
                stoneHolder.offImage.setVisibility(View.GONE);
            }

            if (result.isHasViewRequest()){
                stoneHolder.viewRequestImage.setVisibility(View.VISIBLE);
            } else {
                stoneHolder.viewRequestImage.setVisibility(View.GONE);
            }

            if (result.isInWishlist()){
                stoneHolder.wishlistImage.setVisibility(View.VISIBLE);
            } else {
                stoneHolder.wishlistImage.setVisibility(View.GONE);
            }

            // Offer and view-request badges never show together. When both flags are set, the
            // view-request badge wins and the offer badge set above is hidden again.
            if (result.isInOffer() && result.isHasViewRequest()){
                stoneHolder.viewRequestImage.setVisibility(View.VISIBLE);
                stoneHolder.offImage.setVisibility(View.GONE);
            }

            // DiskCacheStrategy.ALL keeps both the original download and the resized result on
            // disk, so scrolling back reuses cached shape images.
            Glide.with(context).load(result.getShapeImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(stoneHolder.stoneImage);
            stoneHolder.report.setText(result.getReport());
            stoneHolder.shape.setText(result.getStoneName());
            stoneHolder.stock.setText(result.getSerialNo());
            String color = result.getColor();
            // An empty value between two commas would collapse visually. Padding turns, for
            // example, D,,F into D,  ,F so the gap shows, and this padded text is also what goes
            // into the summary line.
            if (color.contains(",,")) {
                color = color.replace(",,", ",  ,");
            }
            stoneHolder.color.setText(color);

            // Summary line: highlighted from the clarity on, serial number clickable
            String details = result.getSerialNo() + " " + result.getWeight() + " " + color + " " + result.getClarity() + " " + result.getCut() + "  -  " + result.getPolish() + "  -  " + result.getSymmetry();
            // Worked example: serial A12, weight 0.50, colour D, clarity VS1, cut EX, polish VG
            // and symmetry EX give "A12 0.50 D VS1 EX  -  VG  -  EX", 31 characters long. The
            // clarity starts at index 11, so indices 11 to 31 are coloured, and the serial link
            // covers 0 to 3. Both ranges come from indexOf, so each marks the first place that
            // text occurs in the line.
            Spannable detailSpan = new SpannableString(details);
            detailSpan.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark)),
                    details.indexOf(result.getClarity()),
                    details.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // Tapping the serial inside the summary sends the same broadcast action as the stock
            // text and the info icon.
            ClickableSpan singleClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent("discountStoneInfoClick");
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

            // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
            stoneHolder.stoneDetails.setMovementMethod(LinkMovementMethod.getInstance());
            detailSpan.setSpan(singleClick, details.indexOf(result.getSerialNo()), details.indexOf(result.getSerialNo()) + result.getSerialNo().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stoneHolder.stoneDetails.setText(detailSpan);

            stoneHolder.stoneLocation.setText(result.getLab());
            stoneHolder.flourText.setText(result.getFlorescence());

            // Both branches set a colour so a recycled row never keeps the inscription or
            // fluorescence highlight of a previous stone.
            if (result.isInscription()){
                stoneHolder.stoneLocation.setBackgroundColor(context.getResources().getColor(R.color.inscription_color));
            } else {
                stoneHolder.stoneLocation.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
            if (result.isflourColor()){
                stoneHolder.flourText.setBackgroundColor(context.getResources().getColor(R.color.flour));
            } else {
                stoneHolder.flourText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }


            // Stones with an active e-bid get no checkbox, so they cannot be toggled into the
            // selection from this list.
            if (result.isEbidActive()){
                stoneHolder.checkBox.setVisibility(View.GONE);
            } else{
                stoneHolder.checkBox.setVisibility(View.VISIBLE);
            }

            // The lab text opens a popup only for stones flagged as inscribed, showing the
            // noInscription string. For other stones the tap does nothing.
            stoneHolder.stoneLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (result.isInscription()){
                        final PopupDialog dialog = new PopupDialog.Builder(context)
                                .anchor(v)
                                .text(context.getResources().getString(R.string.noInscription))
                                .gravity(Gravity.BOTTOM)
                                .focusable(true)
                                .outsideTouchable(false)
                                .create();
                        dialog.show();
                    }
                }
            });

            // Read at bind time and captured by the listener, so the popup shows the fluorescence
            // colour text of the stone this row was bound to.
            final String flourColor=result.getflourcolor();
            stoneHolder.flourText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (result.isflourColor()){
                        final PopupDialog dialog = new PopupDialog.Builder(context)
                                .anchor(v)
                                .text(flourColor)
                                .gravity(Gravity.BOTTOM)
                                .focusable(true)
                                .outsideTouchable(false)
                                .create();
                        dialog.show();
                    }
                }
            });

            // Several values go to a pair of views each, such as clarity and clarity1 or cut and
            // cut1, so both places in the layout show the same text.
            stoneHolder.clarity.setText(result.getClarity());
            stoneHolder.clarity1.setText(result.getClarity());
            stoneHolder.cut.setText(result.getCut());
            stoneHolder.cut1.setText(result.getCut());
            stoneHolder.polish.setText(result.getPolish());
            stoneHolder.polish1.setText(result.getPolish());
            stoneHolder.symmetry.setText(result.getSymmetry());
            stoneHolder.symmetry1.setText(result.getSymmetry());
            stoneHolder.lab.setText(result.getLab());
            stoneHolder.lab1.setText(result.getLab());
            stoneHolder.disc.setText(result.getDisc());
            stoneHolder.total.setText(result.getTotal());
            stoneHolder.carat.setText(result.getCarat());
            stoneHolder.weight.setText(result.getWeight());
            stoneHolder.fluorescence.setText(result.getFlorescence());
            stoneHolder.fluorescence1.setText(result.getFlorescence());
            stoneHolder.measurement.setText(result.getMeasurement());
            stoneHolder.tablePercentage.setText(result.getTablePercentage());
            stoneHolder.totalDepth.setText(result.getTotDepth());
            stoneHolder.ratio.setText(result.getRatio());
            stoneHolder.location.setText(result.getLocation());
            stoneHolder.lab1.setText(result.getLab());

            // Stock text, info icon and summary serial all broadcast discountStoneInfoClick with
            // the row position for a registered receiver to handle.
            stoneHolder.stock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("discountStoneInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            stoneHolder.infoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("discountStoneInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            // The listener is removed before setChecked because a recycled holder still holds the
            // previous row's listener. That listener would otherwise fire for the old position and
            // send a stray broadcast.
            stoneHolder.checkBox.setOnCheckedChangeListener(null);
            // Checked state comes only from result.isSelected(), and the toggle handler never
            // writes it back. Whatever receives the broadcast must update the model, or the tick
            // is lost on the next rebind.
            stoneHolder.checkBox.setChecked(result.isSelected());
            stoneHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // When offline, the toast is shown and the checkbox is switched back without
                    // firing this listener, so the background and broadcast are skipped.
                    if (DialogHelper.isNetworkAvailable(context)) {
                        // Background priority on toggle: checked, hold, twin, e-bid, new arrival,
                        // white when not in view, otherwise in-view yellow. This order matches
                        // the bind-time rule further down.
                        stoneHolder.mainLayout.setBackgroundColor(isChecked ? context.getResources().getColor(R.color.primary_transparent2) : items.get(position).isHold() ? context.getResources().getColor(R.color.orange) : items.get(position).isTwin() ? context.getResources().getColor(R.color.twin_bg) : items.get(position).isEbidActive() ? context.getResources().getColor(R.color.view_bg) : items.get(position).isNewArrival() ? context.getResources().getColor(R.color.light_green) : !items.get(position).isInView() ? Color.parseColor("#FFFFFF") : context.getResources().getColor(R.color.inview_yellow));
                        // The broadcast carries both the position and the new checked value, so
                        // the receiver can add or remove the stone without reading the checkbox.
                        Intent intent = new Intent("featureRecommCheckClick");
                        intent.putExtra("itemPosition", position);
                        intent.putExtra("itemCheckedOrNot", isChecked);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else{
                        Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                        compoundButton.setOnCheckedChangeListener(null);
                        compoundButton.setChecked(!isChecked);
                        // Inside the anonymous class, this is the listener itself, so the very
                        // same handler is restored after the silent revert.
                        compoundButton.setOnCheckedChangeListener(this);
                    }
                }
            });

            // Phygital stones show an animated GIF icon in the video slot, decoded through asGif.
            if (items.get(position).isPhygitalActive()) {
                Glide
                        .with(context)
                        .asGif()
                        .load(R.drawable.ic_video_phyigital_star)
                        .into(stoneHolder.videoImage);
            } else {
                // Clearing first cancels any GIF load still pending for this recycled view. Such a
                // load could otherwise finish later and replace the static video icon.
                Glide.with(context).clear(stoneHolder.videoImage);
                stoneHolder.videoImage.setImageResource(R.drawable.ic_vid);
            }

            stoneHolder.videoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link type is chosen at tap time from the current item: phygital for
                    // phygital stones, otherwise the plain video link.
                    LinkType type = items.get(position).isPhygitalActive() ? LinkType.phygital : LinkType.videoLink;
                    String searchType = items.get(position).getStock();
                    String searchValue = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();

                    // The fragment's class name serves as its tag. The cast below requires the
                    // adapter's context to be a MainActivity; any other context makes the tap
                    // throw ClassCastException.
                    String tag = StoneDetailFragment3.class.getName();
                    // The video and certificate openers pass SearchSource.search with an empty
                    // extras map and true, while a tap on the row itself passes
                    // SearchSource.recommend.
                    StoneDetailFragment3 fragment = new StoneDetailFragment3(searchId, searchType, searchValue, type, new HashMap<String, String>(), true, SearchSource.search);
                    ((MainActivity) context).openFragment(fragment, tag, true);
                }
            });

            stoneHolder.certificateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same route as the video icon, but always with the PDF link type so the
                    // certificate opens.
                    LinkType type = LinkType.pdfLink;
                    String searchType = items.get(position).getStock();
                    String searchValue = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();

                    String tag = StoneDetailFragment3.class.getName();
                    StoneDetailFragment3 fragment = new StoneDetailFragment3(searchId, searchType, searchValue, type, new HashMap<String, String>(), true, SearchSource.search);
                    ((MainActivity) context).openFragment(fragment, tag, true);
                }
            });

            // This runs after the checkbox was set from isSelected, so isChecked() here mirrors
            // the model. Moving it above that step would colour the row from the recycled holder's
            // old state.
            stoneHolder.mainLayout.setBackgroundColor(stoneHolder.checkBox.isChecked() ? context.getResources().getColor(R.color.primary_transparent2) : items.get(position).isHold() ? context.getResources().getColor(R.color.orange) : items.get(position).isTwin() ? context.getResources().getColor(R.color.twin_bg) : items.get(position).isEbidActive() ? context.getResources().getColor(R.color.view_bg) :items.get(position).isNewArrival() ? context.getResources().getColor(R.color.light_green) : items.get(position).isInView() ? context.getResources().getColor(R.color.inview_yellow) : context.getResources().getColor(R.color.white));


            // Open detail on recommendation
            stoneHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap always asks for the video link type, whatever the phygital flag
                    // says.
                    LinkType type = LinkType.videoLink;
                    String searchType = items.get(position).getStock();
                    String searchValue = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();

                    String tag = StoneDetailFragment3.class.getName();
                    StoneDetailFragment3 fragment = new StoneDetailFragment3(searchId, searchType, searchValue, type, new HashMap<String, String>(), true, SearchSource.recommend);
                    ((MainActivity) context).openFragment(fragment, tag, true);
                }
            });

        }
    }

    /**
     * Looks up each view of the row once per holder, so binding does not repeat findViewById
     * calls.
     */
    public class StoneViewHolder extends RecyclerView.ViewHolder {

        private TextView stoneDetails, stoneLocation, flourText;
        public CheckBox checkBox;
        private ImageView stoneImage, offImage;
        private TextView report;
        private TextView shape, location;
        private TextView stock, lab1;
        private TextView weight;
        private TextView color;
        private TextView clarity, clarity1;
        private TextView cut, cut1;
        private TextView polish, polish1;
        private TextView symmetry, symmetry1;
        private TextView fluorescence, fluorescence1;
        private TextView lab;
        private TextView disc;
        private TextView total;
        private TextView carat;
        private ImageView infoImage, videoImage, certificateImage, wishlistImage, viewRequestImage;
        private LinearLayout mainLayout, whiteLayout, fancyLayout;
        private TextView ratio, totalDepth, tablePercentage, measurement;

        public StoneViewHolder(View itemView) {
            super(itemView);

            offImage = itemView.findViewById(R.id.imgAlreadyOff);
            stoneDetails = itemView.findViewById(R.id.tvStoneDetails);
            stoneLocation = itemView.findViewById(R.id.tvStoneLocation);
            flourText = itemView.findViewById(R.id.tvflour);
            checkBox = itemView.findViewById(R.id.stone_check);
            // Visible by default; every bind then hides it again for stones with an active e-bid.
            checkBox.setVisibility(View.VISIBLE);
            stoneImage = itemView.findViewById(R.id.stone_img);
            report = itemView.findViewById(R.id.stone_report);
            shape = itemView.findViewById(R.id.stoneShape);
            stock = itemView.findViewById(R.id.stone_stock);
            weight = itemView.findViewById(R.id.stone_weight);
            color = itemView.findViewById(R.id.stone_color);
            lab1 = itemView.findViewById(R.id.stone_lab1);
            location = itemView.findViewById(R.id.stone_location);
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

            whiteLayout = itemView.findViewById(R.id.linearWhiteColorLayout);
            fancyLayout = itemView.findViewById(R.id.linearFancyColorLayout);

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
            wishlistImage = itemView.findViewById(R.id.imgAlreadyWishList);
            viewRequestImage = itemView.findViewById(R.id.imgHasViewReq);
        }

    }

}
