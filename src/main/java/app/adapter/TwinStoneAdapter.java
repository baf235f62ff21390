/*
 * Fills one list row per twin pair. Entry 0 of the pair list drives the left half of the row and
 * entry 1 the right half, each with an image, grading text, a clickable summary line and status
 * badges. Taps on serial numbers, info icons and the wishlist button, and checkbox changes made
 * while the network is available, are reported as local broadcasts ("TwinStoneInfoClick",
 * "TwinStoneWishListClick", "TwinCheckClick") for whatever receiver listens for those actions.
 * Taps on the halves and on their video and certificate icons open StoneDetailFragment3 through
 * MainActivity. The row background is picked from the pair's status flags, and a checked row
 * overrides every status.
 */
package app.adapter;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Entity.TwinStone;
import com.nordalin.shivamjewels.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import app.model.LinkType;
import app.model.SearchSource;
import app.search.StoneDetailFragment3;
import app.search.TwinStoneFragment;
import app.util.BaseAdapter;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.widget.PopupDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Builds on BaseAdapter, whose items list and inflater are read here. This class supplies only the
 * row binding, the item id and the row holder.
 */
public class TwinStoneAdapter extends BaseAdapter<TwinStone> {

    /**
     * Used for Glide requests, resources, toasts, popups and broadcasts. It is cast to
     * MainActivity on detail taps, so any Context that is not a MainActivity makes those taps
     * throw ClassCastException.
     */
    private Context context;

    TwinStoneFragment callback;

    /**
     * Passes the context to BaseAdapter as well as keeping its own copy for the bind code.
     */
    public TwinStoneAdapter(Context context, TwinStoneFragment callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    /**
     * Sets text, badges, images and listeners on each call because holders are reused, and values
     * from an earlier pair would otherwise stay on screen. The work runs in three stages. A loop
     * over the pair list fills each half, then click listeners are attached, then the checkbox
     * state and background are restored with the checkbox listener detached.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Holders of any other type are left untouched.
        if (holder instanceof TwinStoneViewHolder) {
            final TwinStoneViewHolder viewHolder = (TwinStoneViewHolder) holder;

            // Captured by the listeners below, so a tap reads the pair bound at that time, and the
            // checkbox broadcast reports this bind-time position.
            final TwinStone twinStoneSearch = items.get(position);
            viewHolder.pairTextView.setText(twinStoneSearch.getPairName());
            // Only indices 0 and 1 fill a half. Every pass, including any past index 1, also sets
            // checkbox visibility and the background, so the last entry in the list has the final
            // say on checkbox visibility.
            for (int i = 0; i < twinStoneSearch.getPairList().size(); i++) {

                final SearchResult finalSearchResult = twinStoneSearch.getPairList().get(i);

                // Left half. The summary line below reads entry 0 of the list directly, which is
                // the same object as finalSearchResult on this pass.
                if (i == 0) {

                    // Each badge is set in both branches, because a reused holder would otherwise
                    // keep a badge from its previous pair.
                    if (finalSearchResult.isInWishlist()) {
                        viewHolder.wishlistImageView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.wishlistImageView.setVisibility(View.GONE);
                    }

                    if (finalSearchResult.isInOffer()) {
                        viewHolder.offImageView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.offImageView.setVisibility(View.GONE);
                    }

                    // The view-request badge exists only for the left half. The next block decides
                    // what happens when it clashes with the offer badge.
                    if (finalSearchResult.isHasViewRequest()) {
                        viewHolder.hasViewRequestImageView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.hasViewRequestImageView.setVisibility(View.GONE);
                    }

                    // When a stone has both a view request and an offer, only the view-request
                    // badge stays. For example, offer true and view request true ends with
                    // offImageView GONE, although the block above made it VISIBLE.
                    if (finalSearchResult.isHasViewRequest() && finalSearchResult.isInOffer()) {
                        viewHolder.hasViewRequestImageView.setVisibility(View.VISIBLE);
                        viewHolder.offImageView.setVisibility(View.GONE);
                    }

                    // DiskCacheStrategy.ALL keeps both the downloaded data and the decoded image
                    // on disk, so a row shown again can load its shape image from the disk cache.
                    Glide.with(context)
                            .load(finalSearchResult.getShapeImageUrl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewHolder.stoneImageView);

                    // Report, shape name and serial number fill the header. The serial view also
                    // gets its own tap handler further down.
                    viewHolder.stoneReportView.setText(finalSearchResult.getReport());
                    viewHolder.stoneShapeView.setText(finalSearchResult.getStoneName());
                    viewHolder.stoneStockView.setText(finalSearchResult.getSerialNo());
                    // Two spaces are inserted inside every ",," in the colour text, so "D,,E" is
                    // shown as "D,  ,E". Text without ",," is shown unchanged. The same rewrite is
                    // repeated in both summary lines and in the right half.
                    viewHolder.stoneColorView.setText(finalSearchResult.getColor().contains(",,") ? finalSearchResult.getColor().replace(",,", ",  ,") : finalSearchResult.getColor());

                    // The summary line gives serial, weight, colour and clarity separated by
                    // single spaces, then cut, polish and symmetry separated by "  -  ". For
                    // serial "A1", weight "1.01", colour "F", clarity "VS1", cut "EX", polish "EX"
                    // and symmetry "VG", it reads "A1 1.01 F VS1 EX  -  EX  -  VG".
                    String stone_details = twinStoneSearch.getPairList().get(0).getSerialNo() + " "
                            + twinStoneSearch.getPairList().get(0).getWeight() + " "
                            + (twinStoneSearch.getPairList().get(0).getColor().contains(",,") ? twinStoneSearch.getPairList().get(0).getColor().replace(",,", ",  ,") : twinStoneSearch.getPairList().get(0).getColor()) + " "
                            + twinStoneSearch.getPairList().get(0).getClarity() + " "
                            + twinStoneSearch.getPairList().get(0).getCut() + "  -  "
                            + twinStoneSearch.getPairList().get(0).getPolish() + "  -  "
                            + twinStoneSearch.getPairList().get(0).getSymmetry();

                    Spannable wordsToSpan = new SpannableString(stone_details);
                    // Colours the line from the first occurrence of the clarity text to its end.
                    // In the example above "VS1" starts at index 10, so index 10 through the end
                    // take colorPrimaryDark. If the clarity text also occurs earlier, for instance
                    // inside the serial, the colour starts there instead.
                    wordsToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark)), stone_details.indexOf(finalSearchResult.getClarity()), stone_details.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Tapping the serial in the summary line sends the same "TwinStoneInfoClick"
                    // broadcast, with the same three extras for entry 0, as the stock number and
                    // the info icon do.
                    final ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            if (twinStoneSearch.getPairList().size() > 0) {
                                Intent intent = new Intent("TwinStoneInfoClick");
                                intent.putExtra("itemId", twinStoneSearch.getPairList().get(0).getPktMasterId());
                                intent.putExtra("itemStock", twinStoneSearch.getPairList().get(0).getStock());
                                intent.putExtra("serialNo", twinStoneSearch.getPairList().get(0).getSerialNo());
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }

                        // Overrides the span's default link styling, so the underlined serial
                        // takes colorPrimaryDark like the highlighted text.
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(true);
                            ds.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                        }
                    };

                    // Without LinkMovementMethod the TextView does not pass touches to the
                    // ClickableSpan, and the serial would not react to taps.
                    viewHolder.stoneDetailsView.setMovementMethod(LinkMovementMethod.getInstance());
                    // The serial opens the line, so indexOf returns 0 and the span covers [0,
                    // serial length); "A1" covers indices 0 and 1. 33 is the value of
                    // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, the flag named in the colour span above.
                    wordsToSpan.setSpan(clickableSpan, stone_details.indexOf(twinStoneSearch.getPairList().get(0).getSerialNo()), stone_details.indexOf(twinStoneSearch.getPairList().get(0).getSerialNo()) + twinStoneSearch.getPairList().get(0).getSerialNo().length(), 33);
                    viewHolder.stoneDetailsView.setText(wordsToSpan);
                    // This view shows the lab value. The stone's location goes to
                    // stoneLocationLabel further down.
                    viewHolder.stoneLocationView.setText(finalSearchResult.getLab());
                    viewHolder.flourView.setText(finalSearchResult.getFlorescence());

                    // Both branches set a colour, so a reused holder does not keep the inscription
                    // background of a previous pair.
                    if (twinStoneSearch.getPairList().get(0).isInscription()) {
                        viewHolder.stoneLocationView.setBackgroundColor(context.getResources().getColor(R.color.inscription_color));
                    } else {
                        viewHolder.stoneLocationView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    }

                    // Same pattern for the fluorescence field: it is highlighted only when
                    // isflourColor is true and made transparent otherwise.
                    if (twinStoneSearch.getPairList().get(0).isflourColor()) {
                        viewHolder.flourView.setBackgroundColor(context.getResources().getColor(R.color.flour));
                    } else {
                        viewHolder.flourView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    }

                    // The flag is read again at tap time. The popup, anchored to the tapped view
                    // and built with text from the noInscription string resource, appears only
                    // when entry 0 is flagged as inscribed.
                    viewHolder.stoneLocationView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (twinStoneSearch.getPairList().get(0).isInscription()) {
                                String text = context.getResources().getString(R.string.noInscription);
                                new PopupDialog.Builder(context)
                                        .anchor(v)
                                        .text(text)
                                        .gravity(Gravity.BOTTOM)
                                        .cancelable(true)
                                        .outsideTouchable(false)
                                        .build()
                                        .show();
                            }
                        }
                    });

                    // Read once at bind time, so the popup shows the value the stone had when the
                    // row was bound.
                    final String text = finalSearchResult.getflourcolor();
                    viewHolder.flourView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks finalSearchResult at tap time, so stones without isflourColor
                            // ignore the tap.
                            if (finalSearchResult.isflourColor()) {
                                new PopupDialog.Builder(context)
                                        .anchor(v)
                                        .text(text)
                                        .gravity(Gravity.BOTTOM)
                                        .cancelable(true)
                                        .outsideTouchable(false)
                                        .build()
                                        .show();
                            }
                        }
                    });

                    // Clarity, cut, polish, symmetry and fluorescence are each written to two
                    // views, a main one and an Alt one. Both must be kept in step when one of
                    // these fields changes.
                    viewHolder.stoneClarityView.setText(finalSearchResult.getClarity());
                    viewHolder.stoneClarityAltView.setText(finalSearchResult.getClarity());
                    viewHolder.stoneCutView.setText(finalSearchResult.getCut());
                    viewHolder.stoneCutAltView.setText(finalSearchResult.getCut());
                    viewHolder.stonePolishView.setText(finalSearchResult.getPolish());
                    viewHolder.stonePolishAltView.setText(finalSearchResult.getPolish());
                    viewHolder.stoneSymmetryView.setText(finalSearchResult.getSymmetry());
                    viewHolder.stoneSymmetryAltView.setText(finalSearchResult.getSymmetry());
                    // Lab, discount, total, carat and weight are written as the getters return
                    // them, with no formatting or unit added here.
                    viewHolder.stoneLabView.setText(finalSearchResult.getLab());
                    viewHolder.stoneDiscView.setText(finalSearchResult.getDisc());
                    viewHolder.stoneTotalView.setText(finalSearchResult.getTotal());
                    viewHolder.stoneCaratView.setText(finalSearchResult.getCarat());
                    viewHolder.stoneWeightView.setText(finalSearchResult.getWeight());
                    viewHolder.stoneFluView.setText(finalSearchResult.getFlorescence());
                    viewHolder.stoneFluAltView.setText(finalSearchResult.getFlorescence());

                    // Measurement, table percentage, total depth and ratio are likewise passed
                    // through as returned.
                    viewHolder.measurementView.setText(finalSearchResult.getMeasurement());
                    viewHolder.tablePercentageView.setText(finalSearchResult.getTablePercentage());
                    viewHolder.totalDepthView.setText(finalSearchResult.getTotDepth());
                    viewHolder.ratioView.setText(finalSearchResult.getRatio());

                    // The location label gets getLocation, while stoneLabLabel and
                    // stoneLocationView both show getLab.
                    viewHolder.stoneLocationLabel.setText(finalSearchResult.getLocation());
                    viewHolder.stoneLabLabel.setText(finalSearchResult.getLab());

                    // Each branch replaces the image, so a reused holder does not keep the icon of
                    // another stone. The phygital case loads its drawable as an animated GIF
                    // through Glide.
                    if (twinStoneSearch.getPairList().get(0).isPhygitalActive()) {
                        Glide.with(context).asGif().load(R.drawable.ic_video_phyigital_star).into(viewHolder.videoImageView);
                    } else {
                        viewHolder.videoImageView.setImageResource(R.drawable.ic_vid);
                    }

                }

                // Right half, filled from entry 1. Its summary line also appends florescence after
                // symmetry, separated by two spaces, and is highlighted in dark_gray rather than
                // colorPrimaryDark.
                if (i == 1) {

                    // With the earlier example values plus florescence "NON", the line reads "A1
                    // 1.01 F VS1 EX  -  EX  -  VG  NON".
                    String stone2_details = finalSearchResult.getSerialNo() + " "
                            + finalSearchResult.getWeight() + " "
                            + (finalSearchResult.getColor().contains(",,") ? finalSearchResult.getColor().replace(",,", ",  ,") : finalSearchResult.getColor()) + " "
                            + finalSearchResult.getClarity() + " "
                            + finalSearchResult.getCut() + "  -  "
                            + finalSearchResult.getPolish() + "  -  "
                            + finalSearchResult.getSymmetry() + "  "
                            + finalSearchResult.getFlorescence();

                    Spannable wordsToSpan = new SpannableString(stone2_details);
                    // Clarity span as in the left half. With the example text it again starts at
                    // index 10 and runs to the end, so it covers the florescence as well.
                    wordsToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.dark_gray)), stone2_details.indexOf(finalSearchResult.getClarity()), stone2_details.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Checks that the size is greater than 1 before reading entry 1, matching the
                    // other right-half tap handlers.
                    final ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            if (twinStoneSearch.getPairList().size() > 1) {
                                Intent intent = new Intent("TwinStoneInfoClick");
                                intent.putExtra("itemId", twinStoneSearch.getPairList().get(1).getPktMasterId());
                                intent.putExtra("itemStock", twinStoneSearch.getPairList().get(1).getStock());
                                intent.putExtra("serialNo", twinStoneSearch.getPairList().get(1).getSerialNo());
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(true);
                            ds.setColor(ContextCompat.getColor(context, R.color.dark_gray));
                        }
                    };

                    viewHolder.stoneDetailsView2.setMovementMethod(LinkMovementMethod.getInstance());
                    // Same serial span as the left half, starting at index 0 and as long as the
                    // serial.
                    wordsToSpan.setSpan(clickableSpan, stone2_details.indexOf(finalSearchResult.getSerialNo()), stone2_details.indexOf(finalSearchResult.getSerialNo()) + finalSearchResult.getSerialNo().length(), 33);
                    viewHolder.stoneDetailsView2.setText(wordsToSpan);
                    // As on the left, this view shows the lab, not the location.
                    viewHolder.stoneLocationView2.setText(finalSearchResult.getLab());
                    viewHolder.flourView2.setText(finalSearchResult.getFlorescence());

                    // Inscription background for entry 1. As on the left, both branches set a
                    // colour.
                    if (twinStoneSearch.getPairList().get(1).isInscription()) {
                        viewHolder.stoneLocationView2.setBackgroundColor(context.getResources().getColor(R.color.inscription_color));
                    } else {
                        viewHolder.stoneLocationView2.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    }

                    if (twinStoneSearch.getPairList().get(1).isflourColor()) {
                        viewHolder.flourView2.setBackgroundColor(context.getResources().getColor(R.color.flour));
                    } else {
                        viewHolder.flourView2.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    }

                    // Reads entry 1 at tap time. The popup shows only when that stone is flagged
                    // as inscribed.
                    viewHolder.stoneLocationView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (twinStoneSearch.getPairList().get(1).isInscription()) {
                                String text = context.getResources().getString(R.string.noInscription);
                                new PopupDialog.Builder(context)
                                        .anchor(v)
                                        .text(text)
                                        .gravity(Gravity.BOTTOM)
                                        .cancelable(true)
                                        .outsideTouchable(false)
                                        .build()
                                        .show();
                            }
                        }
                    });

                    // The right half has wishlist and offer badges only. No view-request badge or
                    // override applies to it.
                    if (finalSearchResult.isInWishlist()) {
                        viewHolder.wishlistImageView2.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.wishlistImageView2.setVisibility(View.GONE);
                    }

                    if (finalSearchResult.isInOffer()) {
                        viewHolder.offImageView2.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.offImageView2.setVisibility(View.GONE);
                    }

                    // Same disk-cached shape image load as the left half, into the second image
                    // view.
                    Glide.with(context)
                            .load(finalSearchResult.getShapeImageUrl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewHolder.stoneImageView2);

                    viewHolder.stoneReportView2.setText(finalSearchResult.getReport());
                    viewHolder.stoneShapeView2.setText(finalSearchResult.getStoneName());
                    // The serial number shown here has its own tap handler further down, which
                    // broadcasts entry 1's info.
                    viewHolder.stoneStockView2.setText(finalSearchResult.getSerialNo());
                    viewHolder.stoneColorView2.setText(finalSearchResult.getColor().contains(",,") ? finalSearchResult.getColor().replace(",,", ",  ,") : finalSearchResult.getColor());
                    viewHolder.stoneClarityView2.setText(finalSearchResult.getClarity());
                    viewHolder.stoneClarityAltView2.setText(finalSearchResult.getClarity());
                    viewHolder.stoneCutView2.setText(finalSearchResult.getCut());
                    viewHolder.stoneCutAltView2.setText(finalSearchResult.getCut());
                    viewHolder.stonePolishView2.setText(finalSearchResult.getPolish());
                    viewHolder.stonePolishAltView2.setText(finalSearchResult.getPolish());
                    viewHolder.stoneSymmetryView2.setText(finalSearchResult.getSymmetry());
                    viewHolder.stoneSymmetryAltView2.setText(finalSearchResult.getSymmetry());
                    viewHolder.stoneLabView2.setText(finalSearchResult.getLab());
                    viewHolder.stoneDiscView2.setText(finalSearchResult.getDisc());
                    viewHolder.stoneTotalView2.setText(finalSearchResult.getTotal());
                    viewHolder.stoneCaratView2.setText(finalSearchResult.getCarat());
                    viewHolder.stoneWeightView2.setText(finalSearchResult.getWeight());
                    viewHolder.stoneFluView2.setText(finalSearchResult.getFlorescence());
                    viewHolder.stoneFluAltView2.setText(finalSearchResult.getFlorescence());
                    viewHolder.measurementView2.setText(finalSearchResult.getMeasurement());
                    viewHolder.tablePercentageView2.setText(finalSearchResult.getTablePercentage());
                    viewHolder.totalDepthView2.setText(finalSearchResult.getTotDepth());
                    viewHolder.ratioView2.setText(finalSearchResult.getRatio());

                    viewHolder.stoneLocationLabel2.setText(finalSearchResult.getLocation());
                    viewHolder.stoneLabLabel2.setText(finalSearchResult.getLab());

                    // Phygital stones get the animated icon and others the static video icon, set
                    // in both branches for the same reuse reason as the left half.
                    if (twinStoneSearch.getPairList().get(1).isPhygitalActive()) {
                        Glide.with(context).asGif().load(R.drawable.ic_video_phyigital_star).into(viewHolder.videoImageView2);
                    } else {
                        viewHolder.videoImageView2.setImageResource(R.drawable.ic_vid);
                    }
                }

                // Set on every loop pass. For a pair [eBid false, eBid true] the checkbox ends
                // hidden, and for [eBid true, eBid false] it ends visible.
                if (finalSearchResult.isEbidActive()) {
                    viewHolder.stoneCheckBox.setVisibility(View.GONE);
                } else {
                    viewHolder.stoneCheckBox.setVisibility(View.VISIBLE);
                }

                // Row background reflects the pair's status, checked state first
                final SearchResult secondResult = twinStoneSearch.getPairList().get(twinStoneSearch.getPairList().size() > 1 ? 1 : 0);
                // The checkbox has not yet been restored for this pair, so isChecked reports the
                // state the holder had from its last bind. Priority here is checked, eBid, hold,
                // new arrival, revised, in view, then white. For a single-stone pair secondResult
                // is entry 0, so each test checks the same stone twice. For pairs of two or more
                // the colour is chosen again after the loop with eBid ranked after revised, so an
                // unchecked pair with hold and eBid both set ends orange, not view_bg.
                if (viewHolder.stoneCheckBox.isChecked()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
                } else if (twinStoneSearch.getPairList().get(0).isEbidActive() || secondResult.isEbidActive()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
                } else if (twinStoneSearch.getPairList().get(0).isHold() || secondResult.isHold()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                } else if (twinStoneSearch.getPairList().get(0).isNewArrival() || secondResult.isNewArrival()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                } else if (twinStoneSearch.getPairList().get(0).isRevised() || secondResult.isRevised()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                } else if (twinStoneSearch.getPairList().get(0).isInView() || secondResult.isInView()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
                } else {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

            }

            // Entry 0's phygital flag picks the link type: phygital when set, videoLink otherwise.
            // The detail fragment gets the stone's search id, stock and serial, an empty map, true
            // and SearchSource.twin.
            viewHolder.videoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (twinStoneSearch.getPairList().size() > 0) {
                        // Read at tap time, so the link type follows the stone's flag as it is
                        // then, not as it was at bind time.
                        LinkType linkType = twinStoneSearch.getPairList().get(0).isPhygitalActive() ? LinkType.phygital : LinkType.videoLink;
                        String itemId = twinStoneSearch.getPairList().get(0).getStock();
                        String serialNo = twinStoneSearch.getPairList().get(0).getSerialNo();
                        String searchId = twinStoneSearch.getPairList().get(0).getSearchId();
                        // The fragment's class name is the key passed to openFragment for every
                        // detail screen opened from this row.
                        String key = StoneDetailFragment3.class.getName();
                        ((MainActivity) context).openFragment(new StoneDetailFragment3(searchId, itemId, serialNo, linkType, new HashMap<String, String>(), true, SearchSource.twin), key, true);
                    }
                }
            });

            // Opens the same detail screen for entry 0, but with videoLink whatever the phygital
            // flag.
            viewHolder.mainLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String itemId = twinStoneSearch.getPairList().get(0).getStock();
                    String serialNo = twinStoneSearch.getPairList().get(0).getSerialNo();
                    String searchId = twinStoneSearch.getPairList().get(0).getSearchId();
                    String key = StoneDetailFragment3.class.getName();
                    ((MainActivity) context).openFragment(new StoneDetailFragment3(searchId, itemId, serialNo, LinkType.videoLink, new HashMap<String, String>(), true, SearchSource.twin), key, true);
                }
            });

            // Same detail screen for entry 0, opened with pdfLink.
            viewHolder.certificateImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (twinStoneSearch.getPairList().size() > 0) {
                        LinkType imageLink = LinkType.pdfLink;
                        String itemId = twinStoneSearch.getPairList().get(0).getStock();
                        String serialNo = twinStoneSearch.getPairList().get(0).getSerialNo();
                        String searchId = twinStoneSearch.getPairList().get(0).getSearchId();
                        String key = StoneDetailFragment3.class.getName();
                        ((MainActivity) context).openFragment(new StoneDetailFragment3(searchId, itemId, serialNo, imageLink, new HashMap<String, String>(), true, SearchSource.twin), key, true);
                    }
                }
            });

            // Tapping the second half reads entry 1, so it does nothing unless the pair list
            // holds at least two stones.
            viewHolder.mainLinearLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (twinStoneSearch.getPairList().size() > 1) {
                        // Opens entry 1's detail screen with videoLink regardless of its phygital
                        // flag.
                        String itemId = twinStoneSearch.getPairList().get(1).getStock();
                        String serialNo = twinStoneSearch.getPairList().get(1).getSerialNo();
                        String searchId = twinStoneSearch.getPairList().get(1).getSearchId();
                        String key = StoneDetailFragment3.class.getName();
                        ((MainActivity) context).openFragment(new StoneDetailFragment3(searchId, itemId, serialNo, LinkType.videoLink, new HashMap<String, String>(), true, SearchSource.twin), key, true);
                    }
                }
            });

            // Right-half video icon. It behaves like the left one but uses entry 1 and its
            // phygital flag.
            viewHolder.videoImageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check here makes sure index 1 exists before it is read below.
                    if (twinStoneSearch.getPairList().size() > 1) {
                        LinkType linkType = twinStoneSearch.getPairList().get(1).isPhygitalActive() ? LinkType.phygital : LinkType.videoLink;
                        String itemId = twinStoneSearch.getPairList().get(1).getStock();
                        String serialNo = twinStoneSearch.getPairList().get(1).getSerialNo();
                        String searchId = twinStoneSearch.getPairList().get(1).getSearchId();
                        String key = StoneDetailFragment3.class.getName();
                        ((MainActivity) context).openFragment(new StoneDetailFragment3(searchId, itemId, serialNo, linkType, new HashMap<String, String>(), true, SearchSource.twin), key, true);
                    }
                }
            });

            // Right-half certificate icon. It opens entry 1's detail screen with pdfLink and does
            // nothing for a single-stone pair.
            viewHolder.certificateImageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (twinStoneSearch.getPairList().size() > 1) {
                        LinkType imageLink = LinkType.pdfLink;
                        String itemId = twinStoneSearch.getPairList().get(1).getStock();
                        String serialNo = twinStoneSearch.getPairList().get(1).getSerialNo();
                        String searchId = twinStoneSearch.getPairList().get(1).getSearchId();
                        String key = StoneDetailFragment3.class.getName();
                        ((MainActivity) context).openFragment(new StoneDetailFragment3(searchId, itemId, serialNo, imageLink, new HashMap<String, String>(), true, SearchSource.twin), key, true);
                    }
                }
            });

            // The wishlist button sends both stones of the pair together. It reads entry 0, and
            // entry 1 when the pair has a second stone.
            viewHolder.wishlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (twinStoneSearch.getPairList().size() > 0) {
                        Intent intent = new Intent("TwinStoneWishListClick");

                        List<String> strings = new ArrayList<>();
                        // Entry 0's id comes first in the list, so the receiver sees the left
                        // stone before the right one.
                        strings.add(twinStoneSearch.getPairList().get(0).getPktMasterId());
                        if (twinStoneSearch.getPairList().size() > 1) {
                            strings.add(twinStoneSearch.getPairList().get(1).getPktMasterId());
                        }

                        // Each id becomes its own object, so ids "11" and "12" produce
                        // [{"pktMasterId":"11"},{"pktMasterId":"12"}]. If put throws
                        // JSONException, the stack trace is printed and no broadcast is sent.
                        try {
                            JSONArray jsonArray = new JSONArray();

                            for (int i = 0; i < strings.size(); i++) {

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("pktMasterId", strings.get(i));
                                jsonArray.put(jsonObject);
                            }

                            // The list travels as JSON text in the string extra pktIdList, so the
                            // receiver has to parse it to recover the ids.
                            intent.putExtra("pktIdList", jsonArray.toString());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // A stock-number tap sends entry 0's pktMasterId as itemId, its stock as itemStock and
            // its serialNo. These are the same extras as the info icon and the summary-line span
            // send.
            viewHolder.stoneStockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (twinStoneSearch.getPairList().size() > 0) {
                        Intent intent = new Intent("TwinStoneInfoClick");
                        intent.putExtra("itemId", twinStoneSearch.getPairList().get(0).getPktMasterId());
                        intent.putExtra("itemStock", twinStoneSearch.getPairList().get(0).getStock());
                        intent.putExtra("serialNo", twinStoneSearch.getPairList().get(0).getSerialNo());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            });

            // Repeats the stock-number handler, so the left info icon sends the same broadcast.
            viewHolder.infoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (twinStoneSearch.getPairList().size() > 0) {
                        Intent intent = new Intent("TwinStoneInfoClick");
                        intent.putExtra("itemId", twinStoneSearch.getPairList().get(0).getPktMasterId());
                        intent.putExtra("itemStock", twinStoneSearch.getPairList().get(0).getStock());
                        intent.putExtra("serialNo", twinStoneSearch.getPairList().get(0).getSerialNo());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            });

            // Right-half stock number. It sends nothing for a single-stone pair.
            viewHolder.stoneStockView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (twinStoneSearch.getPairList().size() > 1) {
                        Intent intent = new Intent("TwinStoneInfoClick");
                        intent.putExtra("itemId", twinStoneSearch.getPairList().get(1).getPktMasterId());
                        intent.putExtra("itemStock", twinStoneSearch.getPairList().get(1).getStock());
                        intent.putExtra("serialNo", twinStoneSearch.getPairList().get(1).getSerialNo());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            });

            // Right-half info icon, mirroring the right-half stock-number handler for entry 1.
            viewHolder.infoImageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (twinStoneSearch.getPairList().size() > 1) {
                        Intent intent = new Intent("TwinStoneInfoClick");
                        intent.putExtra("itemId", twinStoneSearch.getPairList().get(1).getPktMasterId());
                        intent.putExtra("itemStock", twinStoneSearch.getPairList().get(1).getStock());
                        intent.putExtra("serialNo", twinStoneSearch.getPairList().get(1).getSerialNo());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            });

            // Detached first, so the setChecked calls below, which restore saved state, neither
            // run the network check nor send a "TwinCheckClick" broadcast.
            viewHolder.stoneCheckBox.setOnCheckedChangeListener(null);

            // Single-stone pairs skip this block. Their checkbox keeps whatever state the holder
            // had, and their background stays as set in the loop.
            if (twinStoneSearch.getPairList().size() >= 2) {

                viewHolder.stoneCheckBox.setChecked(twinStoneSearch.getPairList().get(0).isSelected());
                viewHolder.stoneCheckBox.setChecked(twinStoneSearch.getPairList().get(1).isSelected());

                // Priority here is checked, hold, new arrival, revised, eBid, in view, then white,
                // the same order as the checkbox listener. This result replaces the colour set in
                // the loop.
                if (viewHolder.stoneCheckBox.isChecked()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
                } else if (twinStoneSearch.getPairList().get(0).isHold() || twinStoneSearch.getPairList().get(1).isHold()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                } else if (twinStoneSearch.getPairList().get(0).isNewArrival() || twinStoneSearch.getPairList().get(1).isNewArrival()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                } else if (twinStoneSearch.getPairList().get(0).isRevised() || twinStoneSearch.getPairList().get(1).isRevised()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                } else if (twinStoneSearch.getPairList().get(0).isEbidActive() || twinStoneSearch.getPairList().get(1).isEbidActive()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
                } else if (twinStoneSearch.getPairList().get(0).isInView() || twinStoneSearch.getPairList().get(1).isInView()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
                } else {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }

            // Attached after the state is restored, so it fires only on later changes such as a
            // user tap.
            viewHolder.stoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // With no connection the visual change and the broadcast are both skipped, and
                    // the checkbox is set back to its previous state without reaching this
                    // listener.
                    if (DialogHelper.isNetworkAvailable(context)) {
                        // Checked always wins. Otherwise the first matching status colour, in the
                        // order below, is used.
                        final SearchResult secondResult = twinStoneSearch.getPairList().get(twinStoneSearch.getPairList().size() > 1 ? 1 : 0);
                        if (isChecked) {
                            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
                        } else if (twinStoneSearch.getPairList().get(0).isHold() || secondResult.isHold()) {
                            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                        } else if (twinStoneSearch.getPairList().get(0).isNewArrival() || secondResult.isNewArrival()) {
                            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                        } else if (twinStoneSearch.getPairList().get(0).isRevised() || secondResult.isRevised()) {
                            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                        } else if (twinStoneSearch.getPairList().get(0).isEbidActive() || secondResult.isEbidActive()) {
                            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
                        } else if (twinStoneSearch.getPairList().get(0).isInView() || secondResult.isInView()) {
                            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
                        } else {
                            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                        }

                        // position is the bind-time index captured by this method, sent together
                        // with the new checked state.
                        Intent intent = new Intent("TwinCheckClick");
                        intent.putExtra("itemPosition", position);
                        intent.putExtra("itemCheckedOrNot", isChecked);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else {
                        // The message comes from the connection_off string resource and is shown
                        // for Toast.LENGTH_LONG.
                        Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                        buttonView.setOnCheckedChangeListener(null);
                        buttonView.setChecked(!isChecked);
                        // this is the anonymous listener itself, so the same instance is attached
                        // again for later taps.
                        buttonView.setOnCheckedChangeListener(this);
                    }

                }
            });
        }
    }

    /**
     * Returns the TwinStone's own id for the row at position rather than the position itself.
     */
    @Override
    public long getItemViewId(int position) {
        return items.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself.
        return new TwinStoneViewHolder(inflater.inflate(R.layout.twins_items, viewGroup, false));
    }

    /**
     * Looks up every row view once per inflated row, so binding only reads fields. Fields ending
     * in 2, plus views whose ids end in 1 such as tvStoneDetails1, belong to the right half.
     */
    public class TwinStoneViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mainLinearLayout, mainLinearLayout2;
        private TextView stoneDetailsView, stoneLocationView;
        private TextView stoneDetailsView2, stoneLocationView2;
        private TextView flourView, flourView2, pairTextView;
        private CheckBox stoneCheckBox;
        private ImageView offImageView2, wishlistImageView2, wishlistImageView, offImageView;
        private ImageView wishlistButton;
        private ImageView stoneImageView, stoneImageView2;
        private TextView stoneReportView, stoneLocationLabel, stoneReportView2, stoneLocationLabel2;
        private TextView stoneShapeView, stoneShapeView2, stoneLabLabel, stoneLabLabel2;
        private TextView stoneStockView, stoneWeightView;
        private TextView stoneStockView2, stoneWeightView2;
        private TextView stoneColorView, stoneClarityView;
        private TextView stoneColorView2, stoneClarityView2;
        private TextView stoneCutView, stonePolishView, stoneSymmetryView;
        private TextView stoneCutView2, stonePolishView2, stoneSymmetryView2;
        private TextView stoneFluView, stoneLabView, stoneDiscView, stoneTotalView, stoneCaratView;
        private TextView stoneFluView2, stoneLabView2, stoneDiscView2, stoneTotalView2, stoneCaratView2;
        private ImageView infoImageView, infoImageView2;
        private LinearLayout mainLayout, whiteColorLayout, whiteColorLayout2, fancyColorLayout, fancyColorLayout2;
        private TextView stoneClarityAltView, stoneClarityAltView2, stoneCutAltView, stoneCutAltView2;
        private TextView stonePolishAltView, stonePolishAltView2, stoneSymmetryAltView, stoneSymmetryAltView2;
        private TextView stoneFluAltView, stoneFluAltView2;
        private TextView ratioView, ratioView2, totalDepthView, totalDepthView2, tablePercentageView, tablePercentageView2;
        private TextView measurementView, measurementView2;
        private ImageView videoImageView, certificateImageView;
        private ImageView videoImageView2, certificateImageView2, hasViewRequestImageView;

        /**
         * Each id must exist in twins_items. findViewById returns null otherwise, and the bind
         * method throws NullPointerException when it uses that field.
         */
        public TwinStoneViewHolder(View itemView) {
            super(itemView);

            mainLinearLayout = itemView.findViewById(R.id.linear_main_1);
            mainLinearLayout2 = itemView.findViewById(R.id.linear_main_2);
            stoneDetailsView = itemView.findViewById(R.id.tvStoneDetails);
            stoneLocationView = itemView.findViewById(R.id.tvStoneLocation);
            // The right-half summary, location and fluorescence views use ids ending in 1, while
            // the right-half stone_* ids end in 2.
            stoneDetailsView2 = itemView.findViewById(R.id.tvStoneDetails1);
            stoneLocationView2 = itemView.findViewById(R.id.tvStoneLocation1);
            flourView = itemView.findViewById(R.id.tvflour);
            flourView2 = itemView.findViewById(R.id.tvflour1);
            pairTextView = itemView.findViewById(R.id.txtPair);
            stoneCheckBox = itemView.findViewById(R.id.stone_check);
            offImageView2 = itemView.findViewById(R.id.imgAlreadyOff2);
            wishlistImageView2 = itemView.findViewById(R.id.imgAlreadyWishList2);
            wishlistImageView = itemView.findViewById(R.id.imgAlreadyWishList);
            offImageView = itemView.findViewById(R.id.imgAlreadyOff);
            wishlistButton = itemView.findViewById(R.id.img_wishlist);

            stoneImageView = itemView.findViewById(R.id.stone_img);
            stoneImageView2 = itemView.findViewById(R.id.stone_img2);
            stoneReportView = itemView.findViewById(R.id.stone_report);
            stoneReportView2 = itemView.findViewById(R.id.stone_report2);
            stoneShapeView = itemView.findViewById(R.id.stoneShape);
            stoneShapeView2 = itemView.findViewById(R.id.stoneShape2);
            stoneLocationLabel = itemView.findViewById(R.id.stone_location);
            stoneLocationLabel2 = itemView.findViewById(R.id.stone_location2);
            stoneLabLabel = itemView.findViewById(R.id.stone_lab11);
            stoneLabLabel2 = itemView.findViewById(R.id.stone_lab22);
            stoneStockView = itemView.findViewById(R.id.stone_stock);
            stoneStockView2 = itemView.findViewById(R.id.stone_stock2);
            stoneWeightView = itemView.findViewById(R.id.stone_weight);
            stoneWeightView2 = itemView.findViewById(R.id.stone_weight2);
            stoneColorView = itemView.findViewById(R.id.stone_color);
            stoneColorView2 = itemView.findViewById(R.id.stone_color2);
            stoneClarityView = itemView.findViewById(R.id.stone_clearity);
            stoneClarityView2 = itemView.findViewById(R.id.stone_clearity2);
            stoneCutView = itemView.findViewById(R.id.stone_cut);
            stoneCutView2 = itemView.findViewById(R.id.stone_cut2);
            stonePolishView = itemView.findViewById(R.id.stone_polish);
            stonePolishView2 = itemView.findViewById(R.id.stone_polish2);
            stoneSymmetryView = itemView.findViewById(R.id.stone_symmetry);
            stoneSymmetryView2 = itemView.findViewById(R.id.stone_symmetry2);
            stoneFluView = itemView.findViewById(R.id.stone_flu);
            stoneFluView2 = itemView.findViewById(R.id.stone_flu2);
            stoneLabView = itemView.findViewById(R.id.stone_lab);
            stoneLabView2 = itemView.findViewById(R.id.stone_lab2);
            stoneDiscView = itemView.findViewById(R.id.stone_disc);
            stoneDiscView2 = itemView.findViewById(R.id.stone_disc2);
            stoneTotalView = itemView.findViewById(R.id.stone_total);
            stoneTotalView2 = itemView.findViewById(R.id.stone_total2);
            stoneCaratView = itemView.findViewById(R.id.stone_carat);
            stoneCaratView2 = itemView.findViewById(R.id.stone_carat2);
            infoImageView = itemView.findViewById(R.id.img_info);
            infoImageView2 = itemView.findViewById(R.id.img_info2);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            whiteColorLayout = itemView.findViewById(R.id.linearWhiteColorLayout);
            whiteColorLayout2 = itemView.findViewById(R.id.linearWhiteColorLayout2);
            fancyColorLayout = itemView.findViewById(R.id.linearFancyColorLayout);
            fancyColorLayout2 = itemView.findViewById(R.id.linearFancyColorLayout2);
            // Alt views map to ids ending in 1 for the left half and 12 for the right half.
            stoneClarityAltView = itemView.findViewById(R.id.stone_clearity1);
            stoneClarityAltView2 = itemView.findViewById(R.id.stone_clearity12);
            stoneCutAltView = itemView.findViewById(R.id.stone_cut1);
            stoneCutAltView2 = itemView.findViewById(R.id.stone_cut12);
            stonePolishAltView = itemView.findViewById(R.id.stone_polish1);
            stonePolishAltView2 = itemView.findViewById(R.id.stone_polish12);
            stoneSymmetryAltView = itemView.findViewById(R.id.stone_symmetry1);
            stoneSymmetryAltView2 = itemView.findViewById(R.id.stone_symmetry12);
            stoneFluAltView = itemView.findViewById(R.id.stone_flu1);
            stoneFluAltView2 = itemView.findViewById(R.id.stone_flu12);
            ratioView = itemView.findViewById(R.id.txtRatio);
            totalDepthView = itemView.findViewById(R.id.txtTotalDepth);
            tablePercentageView = itemView.findViewById(R.id.txtTabPer);
            measurementView = itemView.findViewById(R.id.txtMeasurement);
            videoImageView = itemView.findViewById(R.id.imgVideo);
            certificateImageView = itemView.findViewById(R.id.imgCertificate);
            ratioView2 = itemView.findViewById(R.id.txtRatio2);
            totalDepthView2 = itemView.findViewById(R.id.txtTotalDepth2);
            tablePercentageView2 = itemView.findViewById(R.id.txtTabPer2);
            measurementView2 = itemView.findViewById(R.id.txtMeasurement2);
            videoImageView2 = itemView.findViewById(R.id.imgVideo2);
            certificateImageView2 = itemView.findViewById(R.id.imgCertificate2);
            hasViewRequestImageView = itemView.findViewById(R.id.imgHasViewReq);
        }
    }
}
