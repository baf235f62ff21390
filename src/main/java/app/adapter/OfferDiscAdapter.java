/*
 * Binds each SearchResult in the adapter's items list to a stone row for an offer/discount list in
 * a RecyclerView. Each bind fills the row's text, badges and images, builds a details line whose
 * serial number is a link, and wires taps. Stock and serial taps send the local broadcast
 * "holdStoneInfoClick", and checkbox changes send "checkHoldClick". Image and row taps open
 * StoneDetailFragment3 through MainActivity.openFragment. The editMode flag decides whether a row
 * shows a countdown and an edit-offer button. Edit offer opens OfferDiscountFragment2, after a
 * confirmation dialog when the stone is in a lab, and every bind also updates the owning
 * OfferDiscountFragment.
 */
package app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.widget.PopupDialog;
import app.search.OfferDiscountFragment;
import app.search.OfferDiscountFragment2;
import app.search.StoneDetailFragment3;
import app.model.BidType2;
import app.model.LinkType;
import app.model.SearchSource;
import app.util.BaseAdapter;
import app.util.UiUtils;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OfferDiscAdapter extends BaseAdapter<SearchResult> {

    private Context context;
    int viewType = 1;
    /**
     * Read on every bind: it starts the countdown, shows the edit-offer button and is copied into
     * fragment.isOfferSent. Change it through setEditMode so the visible rows are rebound.
     */
    private boolean editMode;
    /**
     * Used only for its fragment manager when the edit-offer flow begins a transaction.
     */
    MainActivity activity;
    /**
     * Must be non-null, because every bind writes isOfferSent on it and calls loadOfferCounts.
     */
    OfferDiscountFragment fragment;

    /**
     * The context is later cast to MainActivity and Activity, so it must be a MainActivity for the
     * row taps and the offline toast to work.
     */
    public OfferDiscAdapter(Context context, boolean editMode, MainActivity activity, OfferDiscountFragment fragment) {
        super(context);
        this.context = context;
        this.editMode = editMode;
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Gives each row the item's own id instead of its position.
     */
    @Override
    public long getItemViewId(int position) {
        return items.get(position).getId();
    }

    /**
     * Inflates with attachToRoot false, so the RecyclerView attaches the row view itself.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.adpater_offerdisc, parent, false);
        return new OfferDiscAdapter.StoneViewHolder(view);
    }

    /**
     * Runs a CountDownTimer that ticks once per second and writes the remaining time as HH:MM:SS.
     * The timer is kept in the TextView's tag so that a rebind can cancel it before a new one
     * starts writing to the same TextView.
     */
    private void startCountdown(long timeLeft, TextView txtTime) {
        // CountDownTimer.start() returns the same timer, so the tag holds the running instance
        // that cancelCountdown later stops.
        txtTime.setTag(R.id.txtTime, new CountDownTimer(timeLeft, 1000) {

            public void onTick(long millis) {
                long totalSeconds = millis / 1000;
                // The cast binds before the modulo, so totalSeconds is narrowed to int first. Values are
                // exact while the remaining seconds fit in an int.
                int seconds = (int) totalSeconds % 60;
                // Minutes wrap within the hour. For example, 3,725 s gives 3725 / 60 = 62 and 62 %
                // 60 = 2.
                int minutes = (int) (totalSeconds / 60 % 60);
                // Hours include whole days, so 90,061,000 ms (1 day, 1 h, 1 min, 1 s) displays as
                // 25:01:01.
                int hours = (int) (totalSeconds / 3600);
                txtTime.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            }

            // Nothing runs at the end, so the text keeps whatever the last tick wrote.
            public void onFinish() {
            }
        }.start());
    }

    /**
     * Stops the timer that an earlier bind left on this TextView. The instanceof check also covers
     * the first bind, when the tag is still null.
     */
    private void cancelCountdown(TextView txtTime) {
        Object previous = txtTime.getTag(R.id.txtTime);
        if (previous instanceof CountDownTimer) {
            ((CountDownTimer) previous).cancel();
        }
        // Clearing the tag means a second call finds nothing to cancel.
        txtTime.setTag(R.id.txtTime, null);
    }

    /**
     * Caches every view of one row, so binding does not repeat findViewById lookups.
     */
    public class StoneViewHolder extends RecyclerView.ViewHolder {
       TextView details;
       TextView location;
        TextView flour;
        TextView time;
        TextView stoneLocation;
        TextView lab1;
         public CheckBox stoneCheck;
         ImageView stoneImage;
         TextView report,stock,weight,color,clarity,cut,polish,symmetry,fluorescence,lab,disc,total,carat;
        LinearLayout mainLayout, firstLeftLayout, whiteColorLayout, fancyColorLayout;
        TextView clarity1,cut1,polish1,symmetry1,fluorescence1;
        TextView ratio,totalDepth,tablePercentage,measurement;
        ImageView videoImage, certificateImage;
        TextView editOffer;
        TextView offerCarat,offerDisc;
        ImageView wishListImage,offerImage,viewRequestImage;

        public StoneViewHolder(View v) {
            super(v);
            details = v.findViewById(R.id.tvStoneDetails);
            location = v.findViewById(R.id.tvStoneLocation);
            flour = v.findViewById(R.id.tvflour);
            time = v.findViewById(R.id.txtTime);
            stoneLocation = v.findViewById(R.id.stone_location);
            lab1 = v.findViewById(R.id.stone_lab1);

            stoneCheck = v.findViewById(R.id.stone_check);
            // Shown by default here. bindItemViewHolder hides it again for rows with an active
            // e-bid.
            stoneCheck.setVisibility(View.VISIBLE);
            stoneImage = v.findViewById(R.id.stone_img);
            report = v.findViewById(R.id.stone_report);
            stock = v.findViewById(R.id.stone_stock);
            weight = v.findViewById(R.id.stone_weight);
            color = v.findViewById(R.id.stone_color);
            clarity = v.findViewById(R.id.stone_clearity);
            cut = v.findViewById(R.id.stone_cut);
            polish = v.findViewById(R.id.stone_polish);
            symmetry = v.findViewById(R.id.stone_symmetry);
            fluorescence = v.findViewById(R.id.stone_flu);
            lab = v.findViewById(R.id.stone_lab);
            disc = v.findViewById(R.id.stone_disc);
            total = v.findViewById(R.id.stone_total);
            carat = v.findViewById(R.id.stone_carat);

            mainLayout = v.findViewById(R.id.mainLayout);
            firstLeftLayout = v.findViewById(R.id.firstLeftLayout);
            firstLeftLayout.setVisibility(View.VISIBLE);
            whiteColorLayout = v.findViewById(R.id.linearWhiteColorLayout);
            fancyColorLayout = v.findViewById(R.id.linearFancyColorLayout);

            clarity1 = v.findViewById(R.id.stone_clearity1);
            cut1 = v.findViewById(R.id.stone_cut1);
            polish1 = v.findViewById(R.id.stone_polish1);
            symmetry1 = v.findViewById(R.id.stone_symmetry1);
            fluorescence1 = v.findViewById(R.id.stone_flu1);

            ratio = v.findViewById(R.id.txtRatio);
            totalDepth = v.findViewById(R.id.txtTotalDepth);
            tablePercentage = v.findViewById(R.id.txtTabPer);
            measurement = v.findViewById(R.id.txtMeasurement);

            videoImage = v.findViewById(R.id.imgVideo);
            certificateImage = v.findViewById(R.id.imgCertificate);

            editOffer = v.findViewById(R.id.tv_edit_offer);
            offerCarat = v.findViewById(R.id.txtOfferCarat);
            offerDisc = v.findViewById(R.id.txtOfferDisc);
            wishListImage = v.findViewById(R.id.imgAlreadyWishList);
            offerImage = v.findViewById(R.id.imgAlreadyOff);
            viewRequestImage = v.findViewById(R.id.imgHasViewReq);

        }
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // Only StoneViewHolder rows are filled. Any other holder type passed in is left as it is.
        if (viewHolder instanceof OfferDiscAdapter.StoneViewHolder) {

            final OfferDiscAdapter.StoneViewHolder holder = (OfferDiscAdapter.StoneViewHolder) viewHolder;

            SearchResult searchResult = items.get(position);
            if(searchResult.isInWishlist())
                holder.wishListImage.setVisibility(View.VISIBLE);
            else
                holder.wishListImage.setVisibility(View.GONE);

            if(searchResult.isInOffer())
                holder.offerImage.setVisibility(View.VISIBLE);
            else
                holder.offerImage.setVisibility(View.GONE);

            if(searchResult.isHasViewRequest())
                holder.viewRequestImage.setVisibility(View.VISIBLE);
            else
                holder.viewRequestImage.setVisibility(View.GONE);

            // When a stone has both a view request and an offer, only the view-request badge stays
            // visible and the offer badge is hidden.
            if(searchResult.isHasViewRequest() && searchResult.isInOffer()) {
                holder.viewRequestImage.setVisibility(View.VISIBLE);
                holder.offerImage.setVisibility(View.GONE);
            }

            // The RequestOptions is empty, so Glide uses its default loading behaviour for the
            // shape image.
            Glide.with(context)
                    .load(searchResult.getShapeImageUrl())
                    .apply(new RequestOptions())
                    .into(holder.stoneImage);

            holder.report.setText(searchResult.getReport());
            holder.stock.setText(searchResult.getSerialNo());
            String colorValue=searchResult.getColor();
            // Empty slots in the color list are widened, so "D,,E" shows as "D,  ,E". getColor
            // must not return null, or contains throws.
            holder.color.setText(colorValue.contains(",,")?colorValue.replace(",,",",  ,"):colorValue);

            // The same widening is repeated so the details line matches the color cell.
            String colorVal=searchResult.getColor();
            String color=colorVal.contains(",,")?colorVal.replace(",,",",  ,"):colorVal;
            // With serial "A1", weight "1.01", color "D", clarity "VS1", cut "EX", polish "VG" and
            // symmetry "EX", the text is "A1 1.01 D VS1 EX  -  VG  -  EX".
            String text = searchResult.getSerialNo() + " " + searchResult.getWeight() + " " + color + " " + searchResult.getClarity() + " " + searchResult.getCut() + "  -  " + searchResult.getPolish() + "  -  " + searchResult.getSymmetry();
            Spannable spannable = new SpannableString(text);
            // The color span runs from the clarity text to the end of the line. The search starts
            // after the serial, weight and color, so earlier matches there are skipped.
            spannable.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark)),text.indexOf(searchResult.getClarity(), (searchResult.getSerialNo() + " " + searchResult.getWeight() + " " + color + " ").length()),text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The position is captured at bind time, and the receiver of the broadcast uses it to
            // find the stone.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Intent intent = new Intent("holdStoneInfoClick");
                    intent.putExtra("itemPosition",position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark)); // set the text color
                }
            };
            // Without LinkMovementMethod the TextView would not send touches to the ClickableSpan,
            // and the serial link would not respond.
            holder.details.setMovementMethod(LinkMovementMethod.getInstance());
            // The text begins with the serial, so the link spans from 0 to its length. For "A1"
            // that is 0 to 2, and the underline and color come from updateDrawState.
            spannable.setSpan(clickableSpan, text.indexOf(searchResult.getSerialNo()), text.indexOf(searchResult.getSerialNo()) + searchResult.getSerialNo().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.details.setText(spannable);

            // The location cell shows the lab value, and the fluorescence cell shows the
            // fluorescence value.
            holder.location.setText(searchResult.getLab());
            holder.flour.setText(searchResult.getFlorescence());

                // Both branches set a color, so a recycled row never keeps the inscription tint
                // from an earlier stone.
                if(searchResult.isInscription())
                    holder.location.setBackgroundColor(context.getResources().getColor(R.color.inscription_color));
                else
                    holder.location.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

                if(searchResult.isflourColor())
                    holder.flour.setBackgroundColor(context.getResources().getColor(R.color.flour));
                else
                    holder.flour.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

            // The popup appears only for inscription stones and shows the noInscription string
            // anchored under the tapped cell. Taps on other stones do nothing.
            holder.location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchResult.isInscription()) {
                        new PopupDialog.Builder(context)
                                .anchorView(view)
                                .text(context.getResources().getString(R.string.noInscription))
                                .gravity(Gravity.BOTTOM)
                                .animated(true).transparentOverlay(false)
                                .build().show();
                    }
                }
            });

            // Read once at bind time, so the popup shows the fluorescence color of the stone bound
            // here.
            String fluorsColor=searchResult.getflourcolor();
            holder.flour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchResult.isflourColor()) {
                        new PopupDialog.Builder(context)
                                .anchorView(view)
                                .text(fluorsColor)
                                .gravity(Gravity.BOTTOM)
                                .animated(true).transparentOverlay(false)
                                .build().show();

                    }

                }
            });
            // Each grade is written to both its plain view and its "1" view, so both rows of cells
            // show the same values.
            holder.clarity.setText(searchResult.getClarity());
            holder.clarity1.setText(searchResult.getClarity());
            holder.cut.setText(searchResult.getCut());
            holder.cut1.setText(searchResult.getCut());
            holder.polish.setText(searchResult.getPolish());
            holder.polish1.setText(searchResult.getPolish());
            holder.symmetry.setText(searchResult.getSymmetry());
            holder.symmetry1.setText(searchResult.getSymmetry());
            holder.lab.setText(searchResult.getLab());
            holder.disc.setText(searchResult.getDisc());
            holder.total.setText(searchResult.getTotal());
            holder.carat.setText(searchResult.getCarat());
            holder.weight.setText(searchResult.getWeight());
            holder.stoneLocation.setText(searchResult.getLocation());
            holder.lab1.setText(searchResult.getLab());
            holder.fluorescence.setText(searchResult.getFlorescence());
            holder.fluorescence1.setText(searchResult.getFlorescence());

            holder.measurement.setText(searchResult.getMeasurement());
            holder.tablePercentage.setText(searchResult.getTablePercentage());
            holder.totalDepth.setText(searchResult.getTotDepth());
            holder.ratio.setText(searchResult.getRatio());

            // A tap on the stock cell sends the same broadcast as the serial link in the details
            // line.
            holder.stock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("holdStoneInfoClick");
                    intent.putExtra("itemPosition",position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            // Phygital stones get an animated icon loaded through Glide. Other stones get a static
            // video drawable set directly.
            if (items.get(position).isPhygitalActive()) {
                Glide.with(context)
                        .asGif() /*you have to do this, otherwise it won't treat it as a GIF*/
                        .load(R.drawable.ic_video_phyigital_star)
                        .into(holder.videoImage);
            } else {
                holder.videoImage.setImageResource(R.drawable.ic_vid);
            }

            // The link type follows the phygital flag, so this tap opens the phygital view or the
            // video view. Both report arguments are the serial number.
            holder.videoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinkType linkType;
                    if (items.get(position).isPhygitalActive()) {
                        linkType = LinkType.phygital;
                    } else {
                        linkType = LinkType.videoLink;
                    }
                    // Values are read from items at tap time using the bound position, so the list
                    // must still hold that position when the tap happens.
                    String stoneId = items.get(position).getStock();
                    String reportNo = items.get(position).getSerialNo();

                    String reportNo2 = items.get(position).getSerialNo();
                    String targetFragmentTag = StoneDetailFragment3.class.getName();
                    HashMap<String, String> hashMapIsWishlistSelected = new HashMap<>();
                    StoneDetailFragment3 frag = new StoneDetailFragment3(items.get(position).getSearchId(), reportNo, stoneId, reportNo2, linkType, hashMapIsWishlistSelected, true, SearchSource.diskOffer);
                    ((MainActivity) context).openFragment(frag, targetFragmentTag, true);
                }
            });

            // A tap on the rest of the row always opens the stone detail with the video link type.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String stoneId = items.get(position).getStock();
                    String reportNo = items.get(position).getSerialNo();

                    String reportNo2 = items.get(position).getSerialNo();
                    String targetFragmentTag = StoneDetailFragment3.class.getName();
                    HashMap<String, String> hashMapIsWishlistSelected = new HashMap<>();
                    StoneDetailFragment3 frag = new StoneDetailFragment3(items.get(position).getSearchId(), reportNo, stoneId, reportNo2, LinkType.videoLink, hashMapIsWishlistSelected, true, SearchSource.diskOffer);
                    ((MainActivity) context).openFragment(frag, targetFragmentTag, true);

                }
            });

            // Opens the detail with the PDF link type. Here the second constructor argument is the
            // search id and the fourth is the serial number.
            holder.certificateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinkType linkType = LinkType.pdfLink;
                    String stoneId = items.get(position).getStock();
                    String reportNo = items.get(position).getSerialNo();
                    String reportNo2 = items.get(position).getSearchId();
                    String targetFragmentTag = StoneDetailFragment3.class.getName();
                    HashMap<String, String> hashMapIsWishlistSelected = new HashMap<>();
                    StoneDetailFragment3 frag = new StoneDetailFragment3(items.get(position).getSearchId(), reportNo2, stoneId, reportNo, linkType, hashMapIsWishlistSelected, true, SearchSource.diskOffer);
                    ((MainActivity) context).openFragment(frag, targetFragmentTag, true);
                }
            });

            // Cancelling first stops the timer of a recycled row before a new one starts or
            // editMode leaves the cell unchanged.
            cancelCountdown(holder.time);
            if (editMode) {
                // The start date comes from the first item for every row, and the end date from
                // this row. The difference from UiUtils.getDateDifference is used as the timer's
                // millisInFuture.
                if (items.get(0).getStartDate() != null && searchResult.getEndDate() != null) {
                    long timeLeft = UiUtils.getDateDifference(items.get(0).getStartDate(), searchResult.getEndDate());
                    startCountdown(timeLeft,((OfferDiscAdapter.StoneViewHolder) holder).time);
                }
            }

                // Rows with an active e-bid cannot be selected, so their checkbox is hidden.
                if (searchResult.isEbidActive()) {
                ((OfferDiscAdapter.StoneViewHolder) holder).stoneCheck.setVisibility(View.GONE);
                } else {
                    ((OfferDiscAdapter.StoneViewHolder) holder).stoneCheck.setVisibility(View.VISIBLE);
                }

            ((OfferDiscAdapter.StoneViewHolder) holder).stoneCheck.setOnCheckedChangeListener(null);
            ((OfferDiscAdapter.StoneViewHolder) holder).stoneCheck.setChecked(searchResult.isSelected());
            ((OfferDiscAdapter.StoneViewHolder) holder).stoneCheck
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        // The listener was removed before setChecked restored the saved selection,
                        // so binding itself does not send a broadcast.
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // When offline, the checkbox is switched back to its previous state,
                            // because neither the background nor the broadcast is updated.
                            if (DialogHelper.isNetworkAvailable(context)) {
                            // A checked row gets the selection tint. An unchecked row takes the
                            // first match in this order: hold, twin, new arrival, revised, not in
                            // view (white) and otherwise in view (yellow).
                            if (isChecked) {
                                holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));

                            } else {
                                if(items.get(position).isHold()){
                                    holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                                }
                                else if(items.get(position).isTwin()){
                                    holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                                }
                                else if(items.get(position).isNewArrival()){
                                    holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                                }
                                else if(items.get(position).isRevised()){
                                    holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                                }
                                else if(!items.get(position).isInView()){
                                    holder.mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                }
                                else{
                                    holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
                                }

                            }
                               // The receiver gets the row position and the new checked state. The
                               // background has already been updated here.
                               Intent intent = new Intent("checkHoldClick");
                                intent.putExtra("itemPosition",position);
                                intent.putExtra("itemCheckedOrNot",isChecked);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        } else {
                            Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            // The listener is detached while the checkbox is switched back, so the
                            // revert does not call this method again, and then it is reattached.
                            compoundButton.setOnCheckedChangeListener(null);
                            compoundButton.setChecked(!isChecked);
                            compoundButton.setOnCheckedChangeListener(this);
                        }
                    }
                    });


                 // Gives the row its starting background from the restored checked state, using
                 // the same order of colors as the listener.
                 if ( ((OfferDiscAdapter.StoneViewHolder) holder).stoneCheck.isChecked())
                    ((OfferDiscAdapter.StoneViewHolder) holder).mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
                 else{
                    if(items.get(position).isHold()){
                    ((OfferDiscAdapter.StoneViewHolder) holder).mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                   }
                    else if(items.get(position).isTwin()){
                        ((OfferDiscAdapter.StoneViewHolder) holder).mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                    }
                    else if(items.get(position).isNewArrival()){
                        ((OfferDiscAdapter.StoneViewHolder) holder).mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                    }
                    else if(items.get(position).isRevised()){
                        ((OfferDiscAdapter.StoneViewHolder) holder).mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                    }
                    else if(items.get(position).isInView()){
                        ((OfferDiscAdapter.StoneViewHolder) holder).mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
                    }
                    else {
                        ((OfferDiscAdapter.StoneViewHolder) holder).mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                    }

                }

                // Both offer values are shown with String.valueOf, so numbers appear in Java's
                // default text form.
                holder.offerCarat.setText(String.valueOf(items.get(position).getPerCaratePriceNew()));
            holder.offerDisc.setText(String.valueOf(items.get(position).getUserDiscount()));

            holder.editOffer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Offline, a toast is shown and nothing opens. Online, lab stones first get
                    // the confirmation dialog, and other stones go straight to
                    // OfferDiscountFragment2.
                    if (DialogHelper.isNetworkAvailable(context)) {
                                if(items.get(position).isInLab())

                                showOfferDialog("offerSend",new JSONObject(),new ArrayList<>(),searchResult);
                                else {
                                    String fragmentTag = OfferDiscountFragment2.class.getName();
                                    FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                                    List<Discount> searchResult_ = new ArrayList<Discount>();
                                    // Wraps this stone in a single Discount for the offer screen.
                                    // getgRap must hold a parseable number, or Double.parseDouble
                                    // throws before anything opens.
                                    Discount discount = new Discount(searchResult.getUserDiscount(), searchResult.isHasViewRequest(), searchResult.getTotal(), searchResult.getAlternateMp4Url(), searchResult.getStoneVideo(), searchResult.getImageUrl(), searchResult.getCertificateUrl(), searchResult.getStock(), searchResult.getSerialNo(),searchResult.getDisc(), searchResult.isAvailableInAddToCart(), searchResult.getSearchId(), searchResult.isAvailableInWishList(), searchResult.getPktMasterId(), searchResult.getCarat(), Double.parseDouble(searchResult.getgRap()),searchResult.isInLab(),searchResult.isHold());
                                    searchResult_.add(discount);
                                    String targetFragTag = OfferDiscountFragment2.class.getName();
                                    ((MainActivity) context).openFragment(new OfferDiscountFragment2(false, searchResult_, 1, false, BidType2.offerDisc), targetFragTag, true);
                                    // The transaction from the activity's fragment manager gets
                                    // only a back stack entry named by the tag before commit. The
                                    // fragment itself is opened through openFragment.
                                    fragmentTransaction.addToBackStack(fragmentTag);
                                    fragmentTransaction.commit();
                                    ((MainActivity) context).setBackArrowMode(true);
                                }
                    }
                    else {
                        // Casts the context to Activity for the toast helper.
                        DialogHelper.showToast(((Activity)context),context.getString(R.string.connection_off));
                    }
                }
            });

          // The edit-offer button follows editMode on every bind, so recycled rows pick up the
          // current mode.
          if (editMode) {
                holder.editOffer.setVisibility(View.VISIBLE);
            } else {
                holder.editOffer.setVisibility(View.GONE);
            }
            // Runs once for each bound row, so loadOfferCounts is called every time a row scrolls
            // into view or the list is refreshed.
            fragment.isOfferSent=  this.editMode;
            fragment.loadOfferCounts();

        }

    }

   /**
    * Shows a dialog that cannot be cancelled, so only Close or Proceed dismiss it. Proceed opens
    * the offer screen only when action equals "offerSend", ignoring case, and then dismisses in
    * every case.
    */
   private void showOfferDialog(final String action, JSONObject jsonValue, List<Discount> searchresultlist, SearchResult searchResult) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.lab_alert_layout);
        TextView txtProceed=(TextView)dialog.findViewById(R.id.txtProceed);
        TextView txtClose=(TextView)dialog.findViewById(R.id.txtClose);

        txtProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(action.equalsIgnoreCase("offerSend")) {
                    String fragmentTag = OfferDiscountFragment2.class.getName();
                    FragmentTransaction fragmentTransaction= activity.getFragmentManager().beginTransaction();
                    List<Discount> searchResult_ = new ArrayList<Discount>();
                    Discount discount = new Discount( searchResult.getUserDiscount(),searchResult.isHasViewRequest() ,searchResult.getTotal(), searchResult.getAlternateMp4Url(),searchResult.getStoneVideo(), searchResult.getImageUrl(),searchResult.getCertificateUrl(),searchResult.getStock(), searchResult.getSerialNo(),searchResult.getDisc(),searchResult.isAvailableInAddToCart(),searchResult.getSearchId(),searchResult.isAvailableInWishList(),searchResult.getPktMasterId(),searchResult.getCarat(),Double.parseDouble(searchResult.getgRap()),searchResult.isInLab(),searchResult.isHold());
                    searchResult_.add(discount);
                    String targetFragTag = OfferDiscountFragment2.class.getName();
                    ((MainActivity)context).openFragment(new OfferDiscountFragment2(false,searchResult_,1,false, BidType2.offerDisc),targetFragTag,true);
                    fragmentTransaction.addToBackStack(fragmentTag);
                    fragmentTransaction.commit();
                    ((MainActivity)context).setBackArrowMode(true);
                }
                // The dialog is dismissed after the offer screen is opened, or right away for any
                // other action.
                dialog.dismiss();
            }
        });
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        Window window = dialog.getWindow();
        // The width is set after show(), so the dialog fills the screen width and its height
        // follows the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so countdowns, edit buttons and the
     * fragment's isOfferSent follow the new mode.
     */
    public void setEditMode(boolean editMode1){
       this.editMode=editMode1;
       notifyDataSetChanged();
    }
}
