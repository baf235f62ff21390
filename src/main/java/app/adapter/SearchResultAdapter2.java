/*
 * Binds stone search results to detailed rows in a RecyclerView list, built on BaseAdapter's items
 * list and inflater. Each bind fills the stone's grading fields and builds a one-line summary
 * whose serial number is a tappable link. It also sets the wishlist and offer badges, picks an
 * animated or static video icon, and colours the row by its state. Taps on the summary link and on
 * the wishlist, video and certificate buttons go to one optional ItemClickListener with the row
 * position. Checkbox changes are instead sent as a local broadcast, and only while the network is
 * available.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.BaseAdapter;

import com.bumptech.glide.Glide;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;

import app.listener.ItemClickListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordalin.shivamjewels.Utility.DialogHelper;

public class SearchResultAdapter2 extends BaseAdapter<SearchResult> {

    private ItemClickListener itemClickListener;
    private Context context;

    public SearchResultAdapter2(Context mContext) {
        super(mContext);
        context = mContext;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof SearchResultViewHolder) {
            SearchResultViewHolder searchHolder = (SearchResultViewHolder) holder;
            final SearchResult result = items.get(position);

            // Both badges are set to VISIBLE or GONE on every bind, so a recycled row never keeps
            // a badge from its previous stone.
            if (result.isInWishlist()) {
                searchHolder.wishlistBadge.setVisibility(View.VISIBLE);
            } else {
                searchHolder.wishlistBadge.setVisibility(View.GONE);
            }

            if (result.isInOffer()) {
                searchHolder.offBadge.setVisibility(View.VISIBLE);
            } else {
                searchHolder.offBadge.setVisibility(View.GONE);
            }

            // DiskCacheStrategy.ALL keeps both the downloaded source and the resized image on
            // disk, so showing the same shape image again can be served from the cache.
            Glide.with(context)
                    .load(result.getShapeImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(searchHolder.stoneImage);

            searchHolder.report.setText(result.getReport());
            searchHolder.stoneShapeView.setText(result.getStoneName());
            searchHolder.stock.setText(result.getSerialNo());
            // Empty entries between commas get padded with spaces
            searchHolder.color.setText((result.getColor().contains(",,")) ? result.getColor().replace(",,", ",  ,") : result.getColor());

            // The summary reads serial, weight, colour, clarity, cut, polish, symmetry and
            // fluorescence in that order, with spaced dashes between cut, polish and symmetry. The
            // colour goes through the same comma padding as above, so "D,,F" appears as "D,  ,F".
            String text = result.getSerialNo() + " " + result.getWeight() + " " + ((result.getColor().contains(",,")) ? result.getColor().replace(",,", ",  ,") : result.getColor()) +
                    " " + result.getClarity() + " " + result.getCut() + "  -  " + result.getPolish() + "  -  " + result.getSymmetry() + "  " + result.getFlorescence();

            final Spannable spannableText = new SpannableString(text);
            // The primary-dark colour runs from the first place the clarity text appears to the
            // end of the summary. That is the clarity field itself unless the same characters
            // occur earlier, in the serial, weight or colour.
            spannableText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark)), text.indexOf(result.getClarity()), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The serial number part of the summary acts as a link
            ClickableSpan clickableSpan = new ClickableSpan() {
                // The holder's current position is reported, not the one captured at bind time.
                public void onClick(View textView) {
                    int currentPosition = holder.getAdapterPosition();
                    // RecyclerView.NO_POSITION is returned while the row has no current adapter
                    // position, and taps at such a moment are dropped.
                    if (itemClickListener != null && currentPosition != RecyclerView.NO_POSITION)
                        itemClickListener.onItemClick(textView, currentPosition);
                }

                // Draws the link underlined in the primary-dark colour instead of the default link
                // colour.
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                }
            };

            // LinkMovementMethod is what routes touches on the TextView to the ClickableSpan;
            // without it the link would not react.
            searchHolder.stoneDetails.setMovementMethod(LinkMovementMethod.getInstance());
            // Because the summary starts with the serial number, indexOf returns 0 and the link
            // covers exactly its first serialNo.length() characters.
            spannableText.setSpan(clickableSpan, text.indexOf(result.getSerialNo()), text.indexOf(result.getSerialNo()) + result.getSerialNo().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            searchHolder.stoneDetails.setText(spannableText);
            searchHolder.stoneLocation.setText(result.getLab());

            // Clarity, cut, polish, symmetry and fluorescence each fill two views of the row
            // layout with the same text.
            searchHolder.clarity.setText(result.getClarity());
            searchHolder.clarity1.setText(result.getClarity());

            searchHolder.cut.setText(result.getCut());
            searchHolder.cut1.setText(result.getCut());

            searchHolder.polish.setText(result.getPolish());
            searchHolder.polish1.setText(result.getPolish());

            searchHolder.symmetry.setText(result.getSymmetry());
            searchHolder.symmetry1.setText(result.getSymmetry());

            searchHolder.lab.setText(result.getLab());
            searchHolder.disc.setText(result.getDisc());
            searchHolder.total.setText(result.getTotal());
            searchHolder.carat.setText(result.getCarat());
            searchHolder.weight.setText(result.getWeight());
            searchHolder.fluorescence.setText(result.getFlorescence());
            searchHolder.flu1.setText(result.getFlorescence());
            searchHolder.measurement.setText(result.getMeasurement());
            searchHolder.tablePercentage.setText(result.getTablePercentage());
            searchHolder.totalDepth.setText(result.getTotDepth());
            searchHolder.ratio.setText(result.getRatio());
            searchHolder.location.setText(result.getLocation());

            // The old listener is removed before setChecked. Otherwise restoring the saved
            // selection on a recycled row would fire the listener left from an earlier bind and
            // send a broadcast for it.
            searchHolder.checkBox.setOnCheckedChangeListener(null);
            searchHolder.checkBox.setChecked(result.isSelected());
            searchHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Offline, only a toast appears and nothing is broadcast, while the box still
                    // shows its new state.
                    if (DialogHelper.isNetworkAvailable(context)) {
                        // Row colour priority is checked, then hold, twin and new arrival, then
                        // white when not revised and light pink for a revised stone. The same
                        // order is applied again at the end of the bind.
                        if (isChecked) {
                            searchHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
                        } else if (items.get(position).isHold()) {
                            searchHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                        } else if (items.get(position).isTwin()) {
                            searchHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                        } else if (items.get(position).isNewArrival()) {
                            searchHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                        } else if (!items.get(position).isRevised()) {
                            searchHolder.mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        } else {
                            searchHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                        }

                        // Receivers of the "checkDealClick" action get the position under
                        // "itemPosition" and the new state under "itemCheckedOrNot". This position
                        // is the one captured when the row was bound, not the holder's current
                        // one.
                        Intent intent = new Intent("checkDealClick");
                        intent.putExtra("itemPosition", position);
                        intent.putExtra("itemCheckedOrNot", isChecked);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Phygital stones get an animated GIF icon loaded through Glide's asGif.
            if (items.get(position).isPhygitalActive()) {
                Glide.with(context)
                        .asGif()
                        .load(R.drawable.ic_video_phyigital_star)
                        .into(searchHolder.videoButton);
            } else {
                // Clearing the Glide request first stops a GIF load started for this view on an
                // earlier bind from later replacing the static icon.
                Glide.with(context).clear(searchHolder.videoButton);
                searchHolder.videoButton.setImageResource(R.drawable.ic_vid);
            }

            // Bind hold/twin/newArrival/revised
            if (searchHolder.checkBox.isChecked()) {
                // This runs after setChecked above, so a row whose result.isSelected is true takes
                // this colour regardless of its other flags.
                searchHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
            } else if (items.get(position).isHold()) {
                searchHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
            } else if (items.get(position).isTwin()) {
                searchHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
            } else if (items.get(position).isNewArrival()) {
                searchHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
            } else if (!items.get(position).isRevised()) {
                searchHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                searchHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
            }

        }
    }

    @Override
    public long getItemViewId(int position) {
        // Supplies the result's id as the row identifier to BaseAdapter.
        return items.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {

        View view = inflater.inflate(R.layout.items_detail, parent, false);
        return new SearchResultViewHolder(view);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CheckBox checkBox;
        private TextView report, stoneShapeView, stock, location, color, clarity, cut, polish, symmetry,
                lab, disc, total, caratTitle, carat, discTitle, fluorescence, weight, clarity1, cut1, polish1, symmetry1,
                flu1, measurement, tablePercentage, totalDepth, ratio, stoneLocation, stoneDetails;
        private ImageView stoneImage, wishlistBadge, offBadge, wishlistButton, infoButton, videoButton, certificateButton;
        private LinearLayout mainLayout, rightLayout, leftLayout, whiteColorLayout, fancyColorLayout;
        private View rightView;

        public SearchResultViewHolder(View itemView) {
            super(itemView);

            stoneDetails = (TextView) itemView.findViewById(R.id.tvStoneDetails);
            stoneLocation = (TextView) itemView.findViewById(R.id.tvStoneLocation);
            checkBox = (CheckBox) itemView.findViewById(R.id.stone_check);
            // The checkbox starts hidden, yet binding still sets its checked state, which drives
            // the row colour.
            checkBox.setVisibility(View.GONE);
            wishlistBadge = (ImageView) itemView.findViewById(R.id.imgAlreadyWishList);
            offBadge = (ImageView) itemView.findViewById(R.id.imgAlreadyOff);
            wishlistButton = (ImageView) itemView.findViewById(R.id.img_wishlist);
            stoneImage = (ImageView) itemView.findViewById(R.id.stone_img);
            report = (TextView) itemView.findViewById(R.id.stone_report);
            stoneShapeView = (TextView) itemView.findViewById(R.id.stoneShape);
            location = (TextView) itemView.findViewById(R.id.stone_location);
            stock = (TextView) itemView.findViewById(R.id.stone_stock);
            weight = (TextView) itemView.findViewById(R.id.stone_weight);
            color = (TextView) itemView.findViewById(R.id.stone_color);
            clarity = (TextView) itemView.findViewById(R.id.stone_clearity);
            cut = (TextView) itemView.findViewById(R.id.stone_cut);
            polish = (TextView) itemView.findViewById(R.id.stone_polish);
            symmetry = (TextView) itemView.findViewById(R.id.stone_symmetry);
            fluorescence = (TextView) itemView.findViewById(R.id.stone_flu);
            lab = (TextView) itemView.findViewById(R.id.stone_lab);
            disc = (TextView) itemView.findViewById(R.id.stone_disc);
            total = (TextView) itemView.findViewById(R.id.stone_total);
            carat = (TextView) itemView.findViewById(R.id.stone_carat);
            caratTitle = (TextView) itemView.findViewById(R.id.txtTitleCarat);
            discTitle = (TextView) itemView.findViewById(R.id.txtTitleDisc);
            // The discount and carat values with their titles, and the left layout, are hidden for
            // every row built by this adapter.
            disc.setVisibility(View.GONE);
            discTitle.setVisibility(View.GONE);
            carat.setVisibility(View.GONE);
            caratTitle.setVisibility(View.GONE);
            infoButton = (ImageView) itemView.findViewById(R.id.img_info);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.mainLayout);
            rightLayout = (LinearLayout) itemView.findViewById(R.id.linearRightLayout);
            leftLayout = (LinearLayout) itemView.findViewById(R.id.firstLeftLayout);
            rightView = itemView.findViewById(R.id.viewRight);
            leftLayout.setVisibility(View.GONE);

            whiteColorLayout = (LinearLayout) itemView.findViewById(R.id.linearWhiteColorLayout);
            fancyColorLayout = (LinearLayout) itemView.findViewById(R.id.linearFancyColorLayout);
            clarity1 = (TextView) itemView.findViewById(R.id.stone_clearity1);
            cut1 = (TextView) itemView.findViewById(R.id.stone_cut1);
            polish1 = (TextView) itemView.findViewById(R.id.stone_polish1);
            symmetry1 = (TextView) itemView.findViewById(R.id.stone_symmetry1);
            flu1 = (TextView) itemView.findViewById(R.id.stone_flu1);
            ratio = (TextView) itemView.findViewById(R.id.txtRatio);
            totalDepth = (TextView) itemView.findViewById(R.id.txtTotalDepth);
            tablePercentage = (TextView) itemView.findViewById(R.id.txtTabPer);
            measurement = (TextView) itemView.findViewById(R.id.txtMeasurement);
            videoButton = (ImageView) itemView.findViewById(R.id.imgVideo);
            certificateButton = (ImageView) itemView.findViewById(R.id.imgCertificate);

            // Wishlist, video and certificate taps share one handler; the listener tells them
            // apart by the View it receives.
            wishlistButton.setOnClickListener(this);
            videoButton.setOnClickListener(this);
            certificateButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Forwards the tapped view with the holder's position at tap time, and does nothing
            // while no listener is set.
            if (itemClickListener != null)
                itemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
