/*
 * Binds SearchResult items from BaseAdapter's items list into stone rows, filling the text fields
 * and status icons and setting a background colour from the selection and status flags. User
 * actions leave the adapter in two ways. Taps on the stock, the info icon, the serial in the
 * details line and the end text, and checkbox changes, send local broadcasts that carry the row
 * position. Video, row and certificate taps open StoneDetailFragment3 through MainActivity, so
 * context has to be a MainActivity. When showTimer is on, each row runs a once-a-second countdown
 * whose CountDownTimer sits in the time view's tag, so a recycled row can cancel it.
 */
package app.adapter;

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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.model.LinkType;
import app.model.SearchSource;
import app.search.StoneDetailFragment3;
import com.bumptech.glide.Glide;
import app.util.BaseAdapter;
import app.util.UiUtils;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;

import java.util.HashMap;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.widget.PopupDialog;

public class SearchResultAdapter3 extends BaseAdapter<SearchResult> {

    private Context context;
    int columnCount = 1;
    /**
     * Decides whether rows show the end layout and run a countdown. It is read at bind time, so a
     * change only shows after rows are rebound, which setShowTimer does.
     */
    private boolean showTimer;

    public SearchResultAdapter3(Context context,boolean showTimer) {
        super(context);
        this.context = context;
        this.showTimer = showTimer;
    }

    // Shows the remaining time as HH:MM:SS, updated every second
    private void startCountdown(long timeInMilliseconds, TextView timeText) {

        // Each bind starts a new timer, kept in timeText's tag. The timer a recycled row had
        // before is cancelled first, so only one timer writes to timeText.
        cancelCountdown(timeText);
        // The tick interval is 1000 ms, so the text changes about once a second. onFinish is
        // empty, so when the timer ends the text keeps what the last tick wrote.
        CountDownTimer timer = new CountDownTimer(timeInMilliseconds, 1000) {

            public void onTick(long millisUntilFinished) {

                // Hours do not wrap, so a span of a day or more shows the total hours. For
                // example, 90061000 ms (25h 1m 1s) shows as 25:01:01.
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                // Hours are whole hours with no modulo, which gives the non-wrapping display
                // described above.
                int hours = (int) (millisUntilFinished / (1000 * 60 * 60));

                timeText.setText(String.format("%02d:%02d:%02d",hours,minutes,seconds));

            }

            public void onFinish() {

            }

        }.start();
        // Storing the timer in the tag is what lets cancelCountdown find and stop it on the next
        // bind of this view.
        timeText.setTag(timer);

    }

    // Cancels the timer kept in timeText's tag, if any.
    private void cancelCountdown(TextView timeText) {
        Object tag = timeText.getTag();
        if (tag instanceof CountDownTimer) {
            ((CountDownTimer) tag).cancel();
        }
        // Clearing the tag keeps a cancelled timer from being cancelled again, and leaves the tag
        // empty for rows that start no new timer.
        timeText.setTag(null);
    }


    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.items_detail, parent, false);
        return new StoneViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof StoneViewHolder) {
            final StoneViewHolder h = (StoneViewHolder) viewHolder;

            // The offer layout is hidden on every bind, whatever the item holds.
            h.offerLayout.setVisibility(View.GONE);

            if (showTimer){
                h.endLayout.setVisibility(View.VISIBLE);
            }else{
                h.endLayout.setVisibility(View.GONE);
            }

            // The click handlers below capture position as of this bind. Several of them read
            // items.get(position) again when tapped, so they see the item at that index at tap
            // time.
            final SearchResult result = items.get(position);

            // Rows with an active ebid cannot be selected, because their checkbox is hidden.
            if (result.isEbidActive()) {
                h.checkBox.setVisibility(View.GONE);
            } else {
                h.checkBox.setVisibility(View.VISIBLE);
            }


            if (result.isHasViewRequest())
                h.viewRequestImage.setVisibility(View.VISIBLE);
            else
                h.viewRequestImage.setVisibility(View.GONE);

            if(result.isInOffer())
                h.alreadyOffIcon.setVisibility(View.VISIBLE);
            else
                h.alreadyOffIcon.setVisibility(View.GONE);

            // When both flags are set, the view-request icon wins and the offer icon is hidden, so
            // at most one of the two shows.
            if(result.isHasViewRequest() && result.isInOffer()){
                h.viewRequestImage.setVisibility(View.VISIBLE);
                h.alreadyOffIcon.setVisibility(View.GONE);
            }


            if (result.isInWishlist())
                h.wishlistImage.setVisibility(View.VISIBLE);
            else
                h.wishlistImage.setVisibility(View.GONE);


            Glide.with(context).load(result.getShapeImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(h.stoneImage);
            h.reportText.setText(result.getReport());
            h.shapeText.setText(result.getStoneName());
            h.stockText.setText(result.getSerialNo());

            // Inserts two spaces between adjacent commas. For example, a colour of "D,,E" is shown
            // as "D,  ,E".
            if (result.getColor().contains(",,")) {
                h.colorText.setText(result.getColor().replace(",,", ",  ,"));
            }else{
                h.colorText.setText(result.getColor());
            }

            // The same comma spacing is repeated here. With serial S1, weight 1.01, colour D,
            // clarity VS1, cut EX, polish EX and symmetry VG, the text is "S1 1.01 D VS1 EX  -  EX
            // -  VG".
            final String stoneDetail = result.getSerialNo() + " " + result.getWeight() + " " + (result.getColor().contains(",,") ? result.getColor().replace(",,", ",  ,") : result.getColor()) + " " + result.getClarity() + " " + result.getCut() + "  -  " + result.getPolish() + "  -  " + result.getSymmetry();

            final Spannable sb = new SpannableString(stoneDetail);
            // Colours the text from the first occurrence of the clarity string to the end. In the
            // example that is "VS1 EX  -  EX  -  VG".
            sb.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimaryDark)), stoneDetail.indexOf(result.getClarity()), stoneDetail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    // Sends the same broadcast as the stock and info taps, so all three lead to
                    // the same handling of this position.
                    Intent i = new Intent("holdStoneInfoClick");
                    i.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimaryDark));
                }
            };

            // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan
            // and the serial link would do nothing.
            h.stoneDetails.setMovementMethod(LinkMovementMethod.getInstance());

            // The serial starts the string, so indexOf finds it at index 0. The link covers
            // characters 0 up to the serial's length, which is "S1" in the example.
            sb.setSpan(clickableSpan, stoneDetail.indexOf(result.getSerialNo()), stoneDetail.indexOf(result.getSerialNo()) + result.getSerialNo().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            h.stoneDetails.setText(sb);

            h.stoneLocation.setText(result.getLab());
            h.flourText.setText(result.getFlorescence());

            // The lab and fluorescence fields get a highlight colour only when the matching flag
            // is set; otherwise the background is made transparent so a recycled row loses its old
            // highlight.
            h.stoneLocation.setBackgroundColor(result.isInscription() ? context.getResources().getColor(R.color.inscription_color) : context.getResources().getColor(android.R.color.transparent));
            h.flourText.setBackgroundColor(result.isflourColor() ? context.getResources().getColor(R.color.flour) : context.getResources().getColor(android.R.color.transparent));

            h.stoneLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup opens only for highlighted rows, so a tap on an unhighlighted lab
                    // field does nothing.
                    if (result.isInscription()) {
                        new PopupDialog.Builder(context)
                            .anchorView(view)
                            .text(context.getResources().getString(R.string.noInscription))
                            .gravity(Gravity.BOTTOM)
                            .dismissOnOutsideTouch(true)
                            .dismissOnInsideTouch(false)
                            .build()
                            .show();

                    }
                }
            });
            // The fluorescence colour text is read at bind time and captured for the popup, so the
            // popup shows this bind's value.
            String flourColor = result.getflourcolor();
            h.flourText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (result.isflourColor()) {
                        new PopupDialog.Builder(context)
                            .anchorView(view)
                            .text(flourColor)
                            .gravity(Gravity.BOTTOM)
                            .dismissOnOutsideTouch(true)
                            .dismissOnInsideTouch(false)
                            .build()
                            .show();
                    }
                }
            });


            h.clarityText.setText(result.getClarity());
            h.clarityText2.setText(result.getClarity());
            h.cutText.setText(result.getCut());
            h.cutText2.setText(result.getCut());
            h.polishText.setText(result.getPolish());
            h.polishText2.setText(result.getPolish());
            h.symmetryText.setText(result.getSymmetry());

            h.symmetryText2.setText(result.getSymmetry());


            h.labText.setText(result.getLab());
            h.discText.setText(result.getDisc());
            h.totalText.setText(result.getTotal());
            h.caratText.setText(result.getCarat());
            h.weightText.setText(result.getWeight());
            h.locationText.setText(result.getLocation());
            h.labText2.setText(result.getLab());
            h.fluorescenceTextAlt.setText(result.getFlorescence());
            h.fluorescenceText2.setText(result.getFlorescence());

            h.measurementText.setText(result.getMeasurement());
            h.tablePercentageText.setText(result.getTablePercentage());
            h.totalDepthText.setText(result.getTotDepth());
            h.ratioText.setText(result.getRatio());

            h.stockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent("holdStoneInfoClick");
                    i.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }
            });

            h.infoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent("holdStoneInfoClick");
                    i.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }
            });

            // Phygital items show an animated GIF. Otherwise, the clear call cancels any Glide
            // load left on this recycled view, so a pending GIF cannot replace the static video
            // icon set next.
            if (items.get(position).isPhygitalActive()) {
                Glide.with(context).asGif().load(R.drawable.ic_video_phyigital_star).into(h.videoImage);

            } else {
                Glide.with(context).clear(h.videoImage);
                h.videoImage.setImageResource(R.drawable.ic_vid);
            }

            h.videoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The link type becomes phygital only if the item at this position is phygital
                    // when tapped; otherwise it stays videoLink.
                    LinkType linkType = LinkType.videoLink;
                    if (items.get(position).isPhygitalActive()) {
                        linkType = LinkType.phygital;
                    }

                    // Both searchId and color are filled from the serial number, and stock is
                    // passed as the second argument.
                    String stock = items.get(position).getStock();
                    String color = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSerialNo();

                    String tag = StoneDetailFragment3.class.getName();
                    ((MainActivity) context).openFragment(new StoneDetailFragment3(searchId, stock, color, linkType, new HashMap<String, String>(), true, SearchSource.search), tag, true);

                }
            });

            h.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A row tap always opens the detail with videoLink, whatever the phygital
                    // flag.
                    LinkType linkType = LinkType.videoLink;

                    String stock = items.get(position).getStock();
                    String color = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSerialNo();

                    String tag = StoneDetailFragment3.class.getName();
                    ((MainActivity) context).openFragment(new StoneDetailFragment3(searchId, stock, color, linkType, new HashMap<String, String>(), true, SearchSource.search), tag, true);
                }
            });

            h.certificateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The certificate tap passes pdfLink and uses the item's searchId instead of
                    // the serial for the first argument.
                    LinkType linkType = LinkType.pdfLink;

                    String url = items.get(position).getStock();
                    String color = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();
                    String tag = StoneDetailFragment3.class.getName();
                    ((MainActivity) context).openFragment(new StoneDetailFragment3(searchId, url, color, linkType, new HashMap<String, String>(), true, SearchSource.search), tag, true);
                }
            });

            // The cancel runs before the showTimer check, so a row that starts no timer does not
            // keep ticking with a timer from its previous item.
            cancelCountdown(h.timeText);
            if (showTimer) {

                // The start time comes from the first item in the list, and the end time from this
                // row. A row without both dates starts no timer, and its time text keeps whatever
                // it last showed.
                if (items.get(0).getStartDate() != null && result.getEndDate() != null) {
                    long TimeInMilliseconds = UiUtils.getDateDifference(items.get(0).getStartDate(), result.getEndDate());
                    startCountdown(TimeInMilliseconds, h.timeText);
                }
            }

            h.endText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The end action is only broadcast, with the row position, for the receiver to
                    // handle.
                    Intent i = new Intent("EndHoldStoneClick");
                    i.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }
            });

            // The listener is removed before setChecked, so restoring the saved state on bind does
            // not fire the old listener and send a checkHoldClick broadcast.
            h.checkBox.setOnCheckedChangeListener(null);
            h.checkBox.setChecked(result.isSelected());
            // Selection is not stored on result here; the listener only recolours the row and
            // reports the change by broadcast.
            h.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

                // With no network, the toast shows and the checkbox goes back to
                // result.isSelected. result.isSelected is not changed here, and no broadcast is sent.
                if (DialogHelper.isNetworkAvailable(context)) {
                    if (isChecked) {
                        // The colour rules in this listener match the ones applied after binding,
                        // so a live toggle looks the same as a rebind.
                        h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
                    } else {

                        if (items.get(position).isHold()) {
                            h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                        } else if (items.get(position).isNewArrival()) {
                            h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                        } else if (items.get(position).isRevised()) {
                            h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                        } else if(items.get(position).isTwin()) {
                            h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                        } else if(items.get(position).isInView()) {
                            h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
                        } else {
                            h.mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        }

                    }

                    // The broadcast carries both the position and the new checked state, so the
                    // receiver can update its own selection.
                    Intent i = new Intent("checkHoldClick");
                    i.putExtra("itemPosition", position);
                    i.putExtra("itemCheckedOrNot", isChecked);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                } else if (isChecked != result.isSelected()) {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                    // setChecked calls this listener again, with isChecked equal to
                    // result.isSelected. If the network is still off, the else-if test is then
                    // false, so no second toast shows.
                    buttonView.setChecked(result.isSelected());
                }

            });

            // This runs after setChecked, so the background matches the restored state. The order
            // of precedence is: selected, hold, new arrival, revised, twin, in view, then white. A
            // held stone that is also a new arrival shows orange.
            if (h.checkBox.isChecked()) {
                h.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
            } else {
                if (items.get(position).isHold()) {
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

        }
    }

    /**
     * Row ids come from the item's id, so RecyclerView can keep track of rows when the list
     * changes, as long as ids are unique.
     */
    @Override
    public long getStableItemId(int position) {
        return items.get(position).getId();
    }


    /**
     * notifyDataSetChanged rebinds every row, which shows or hides the end layout and starts or
     * cancels the countdowns.
     */
    public void setShowTimer(boolean showTimer) {
        this.showTimer = showTimer;
        notifyDataSetChanged();
    }

    /**
     * Looks up every view of a stone row once. The constructor forces the checkbox and the first
     * left layout to be visible before any bind.
     */
    public class StoneViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        private ImageView stoneImage,wishlistImage,viewRequestImage;
        private TextView reportText, shapeText, stockText, colorText, flourText, stoneLocation, clarityText, clarityText2, cutText, cutText2, polishText, polishText2, symmetryText, symmetryText2, fluorescenceText2,
                totalDepthText, tablePercentageText, measurementText, ratioText, labText, discText, totalText, caratText, weightText, locationText, labText2, stoneDetails
                ,fluorescenceTextAlt,timeText,endText;
        private ImageView infoImage;
        private ImageView videoImage;
        private ImageView certificateImage;
        private ImageView alreadyOffIcon;
        private LinearLayout mainLayout;
        private LinearLayout firstLeftLayout;
        private LinearLayout whiteColorLayout;
        private LinearLayout fancyColorLayout;
        private LinearLayout endLayout,offerLayout;


        public StoneViewHolder(View itemView) {
            super(itemView);

            alreadyOffIcon = itemView.findViewById(R.id.imgAlreadyOff);
            stoneDetails = itemView.findViewById(R.id.tvStoneDetails);
            stoneLocation = itemView.findViewById(R.id.tvStoneLocation);

            flourText = itemView.findViewById(R.id.tvflour);
            endLayout = itemView.findViewById(R.id.endLayout);
            timeText = itemView.findViewById(R.id.txtTime);
            endText = itemView.findViewById(R.id.txtEnd);

            locationText = itemView.findViewById(R.id.stone_location);
            labText2 = itemView.findViewById(R.id.stone_lab1);


            checkBox = itemView.findViewById(R.id.stone_check);
            // This is only the starting state; each bind then hides the checkbox for items with an
            // active ebid.
            checkBox.setVisibility(View.VISIBLE);

            stoneImage = itemView.findViewById(R.id.stone_img);
            reportText = itemView.findViewById(R.id.stone_report);
            shapeText = itemView.findViewById(R.id.stoneShape);
            stockText = itemView.findViewById(R.id.stone_stock);
            weightText = itemView.findViewById(R.id.stone_weight);
            colorText = itemView.findViewById(R.id.stone_color);
            clarityText = itemView.findViewById(R.id.stone_clearity);
            cutText = itemView.findViewById(R.id.stone_cut);
            polishText = itemView.findViewById(R.id.stone_polish);
            symmetryText = itemView.findViewById(R.id.stone_symmetry);
            fluorescenceTextAlt = itemView.findViewById(R.id.stone_flu);
            labText = itemView.findViewById(R.id.stone_lab);
            discText = itemView.findViewById(R.id.stone_disc);
            totalText = itemView.findViewById(R.id.stone_total);
            caratText = itemView.findViewById(R.id.stone_carat);
            infoImage = itemView.findViewById(R.id.img_info);
            mainLayout = itemView.findViewById(R.id.mainLayout);

            firstLeftLayout = itemView.findViewById(R.id.firstLeftLayout);
            firstLeftLayout.setVisibility(View.VISIBLE);
            whiteColorLayout = itemView.findViewById(R.id.linearWhiteColorLayout);
            fancyColorLayout = itemView.findViewById(R.id.linearFancyColorLayout);

            clarityText2 = itemView.findViewById(R.id.stone_clearity1);
            cutText2 = itemView.findViewById(R.id.stone_cut1);
            polishText2 = itemView.findViewById(R.id.stone_polish1);
            symmetryText2 = itemView.findViewById(R.id.stone_symmetry1);
            fluorescenceText2 = itemView.findViewById(R.id.stone_flu1);
            ratioText = itemView.findViewById(R.id.txtRatio);
            totalDepthText = itemView.findViewById(R.id.txtTotalDepth);
            tablePercentageText = itemView.findViewById(R.id.txtTabPer);
            measurementText = itemView.findViewById(R.id.txtMeasurement);

            videoImage=itemView.findViewById(R.id.imgVideo);
            certificateImage=itemView.findViewById(R.id.imgCertificate);

            wishlistImage = itemView.findViewById(R.id.imgAlreadyWishList);
            viewRequestImage = itemView.findViewById(R.id.imgHasViewReq);

            // The offer layout is looked up here and hidden again on every bind.
            offerLayout = itemView.findViewById(R.id.offerDiscountLayout);
        }

    }

}
