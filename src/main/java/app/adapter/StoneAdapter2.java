/*
 * Fills each adapter_qc row with one SearchResult from the base adapter's items: status icons, a
 * Glide-loaded shape image, a spannable summary line, grading fields, popups and a selection
 * checkbox. Requests for stone details leave the adapter as local broadcasts named
 * "discountStoneInfoClick" carrying the row position, and checkbox toggles as
 * "featureRecommCheckClick" carrying the position and the new state. The adapter never writes the
 * stone's selected flag itself; each bind re-reads isSelected() to set the checkbox and the row
 * background. The video icon, certificate icon and row body open StoneDetailFragment3 through the
 * context, which must be a MainActivity.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.LinkType;
import app.model.SearchSource;
import app.search.StoneDetailFragment3;
import com.bumptech.glide.Glide;
import app.util.BaseAdapter;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.widget.PopupDialog;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;

import java.util.HashMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class StoneAdapter2 extends BaseAdapter<SearchResult> {

    /**
     * Shared by Glide loads, color and string lookups, broadcasts and popups, and cast to
     * MainActivity for navigation.
     */
    private Context context;


    public StoneAdapter2(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView without adding it; the RecyclerView attaches it later.
        return new StoneAdapter2.StoneViewHolder(inflater.inflate(R.layout.adapter_qc, parent, false));
    }



    /**
     * Holds every view of one row, looked up once when the row is created so that binding only
     * sets values and listeners.
     */
    public class StoneViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mainLayout;
        public CheckBox stoneCheck;
        private ImageView stoneImage;
        private TextView  clarityText, reportText, cutText, polishText, symmetryText, labText, discText, totalText, caratText,fluorescenceText ,weightText, colorText, locationView, flourView,stockText,shapeText,cutText1,clarityText1,polishText1,symmetryText1,fluorescenceText1,ratioText, totalDepthText,tablePercentText,measurementText,locationText,lab1Text;
        private ImageView infoIcon,videoIcon,certificateIcon,wishListIcon,viewRequestIcon;
        private ImageView alreadyOffIcon;
        private TextView stoneDetails;
        private LinearLayout whiteColorLayout,fancyColorLayout;

        public StoneViewHolder(@NonNull View itemView) {
            super(itemView);
            alreadyOffIcon = itemView.findViewById(R.id.imgAlreadyOff);
            stoneDetails = itemView.findViewById(R.id.tvStoneDetails);
            locationView = itemView.findViewById(R.id.tvStoneLocation);
            flourView = itemView.findViewById(R.id.tvflour);
            stoneCheck = itemView.findViewById(R.id.stone_check);
            // Visible by default; each bind hides it again for stones with an active ebid.
            stoneCheck.setVisibility(View.VISIBLE);
            stoneImage = itemView.findViewById(R.id.stone_img);
            reportText = itemView.findViewById(R.id.stone_report);
            shapeText = itemView.findViewById(R.id.stoneShape);
            stockText = itemView.findViewById(R.id.stone_stock);
            weightText = itemView.findViewById(R.id.stone_weight);
            colorText = itemView.findViewById(R.id.stone_color);
            lab1Text = itemView.findViewById(R.id.stone_lab1);
            locationText = itemView.findViewById(R.id.stone_location);
            clarityText = itemView.findViewById(R.id.stone_clearity);
            cutText = itemView.findViewById(R.id.stone_cut);
            polishText = itemView.findViewById(R.id.stone_polish);
            symmetryText = itemView.findViewById(R.id.stone_symmetry);
            fluorescenceText = itemView.findViewById(R.id.stone_flu);
            labText = itemView.findViewById(R.id.stone_lab);
            discText = itemView.findViewById(R.id.stone_disc);
            totalText = itemView.findViewById(R.id.stone_total);
            caratText=itemView.findViewById(R.id.stone_carat);
            infoIcon=itemView.findViewById(R.id.img_info);
            mainLayout=itemView.findViewById(R.id.mainLayout);
            whiteColorLayout = itemView.findViewById(R.id.linearWhiteColorLayout);
            fancyColorLayout = itemView.findViewById(R.id.linearFancyColorLayout);
            clarityText1 = itemView.findViewById(R.id.stone_clearity1);
            cutText1 = itemView.findViewById(R.id.stone_cut1);
            polishText1 =itemView.findViewById(R.id.stone_polish1);
            symmetryText1 = itemView.findViewById(R.id.stone_symmetry1);
            fluorescenceText1 = itemView.findViewById(R.id.stone_flu1);
            ratioText = itemView.findViewById(R.id.txtRatio);
            totalDepthText = itemView.findViewById(R.id.txtTotalDepth);
            tablePercentText = itemView.findViewById(R.id.txtTabPer);
            measurementText=itemView.findViewById(R.id.txtMeasurement);
            videoIcon=itemView.findViewById(R.id.imgVideo);
            certificateIcon=itemView.findViewById(R.id.imgCertificate);



            wishListIcon = itemView.findViewById(R.id.imgAlreadyWishList);
            viewRequestIcon = itemView.findViewById(R.id.imgHasViewReq);

        }
    }

    @Override
    public long getStableItemId(int position) {
        // The id is taken from the stone itself rather than from its position.
        return items.get(position).getId();
    }

    @Override
    public void bindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left untouched by this method.
        if (holder instanceof StoneAdapter2.StoneViewHolder) {
            StoneAdapter2.StoneViewHolder stoneViewHolder = (StoneAdapter2.StoneViewHolder) holder;
            SearchResult stone = items.get(position);
            // Each status icon is shown or hidden on every bind because recycled holders keep the
            // visibility left by their previous stone.
            if(stone.isInOffer()){
                stoneViewHolder.alreadyOffIcon.setVisibility(View.VISIBLE);
            }else {
                stoneViewHolder.alreadyOffIcon.setVisibility(View.GONE);
            }

            if(stone.isHasViewRequest()){
                stoneViewHolder.viewRequestIcon.setVisibility(View.VISIBLE);
            }else {
                stoneViewHolder.viewRequestIcon.setVisibility(View.GONE);
            }

            if(stone.isInWishlist()){
                stoneViewHolder.wishListIcon.setVisibility(View.VISIBLE);
            }else {
                stoneViewHolder.wishListIcon.setVisibility(View.GONE);
            }

            // When a stone is both in an offer and has a view request, only the view-request icon
            // shows; the two checks above would otherwise show both.
            if(stone.isInOffer() && stone.isHasViewRequest()){
                stoneViewHolder.viewRequestIcon.setVisibility(View.VISIBLE);
                stoneViewHolder.alreadyOffIcon.setVisibility(View.GONE);
            }



            // DiskCacheStrategy.ALL keeps both the downloaded image and its resized version on
            // disk, so later loads of the same URL can come from disk.
            Glide.with(context).load(stone.getShapeImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL) .into( stoneViewHolder.stoneImage);

            stoneViewHolder.reportText.setText(stone.getReport());


            stoneViewHolder.shapeText.setText(stone.getStoneName());
            stoneViewHolder.stockText.setText(stone.getSerialNo());

            // A double comma is widened with two spaces, so "D,,F" displays as "D,  ,F"; the same
            // rewrite is used in the title below. A null color throws NullPointerException here.
            stoneViewHolder.colorText.setText(stone.getColor().contains(",,") ? stone.getColor().replace(",,", ",  ,") : stone.getColor());


            String title;
            // For serial "S1", weight "1.01", color "D", clarity "VS1", cut "EX", polish "EX" and
            // symmetry "VG", the title is "S1 1.01 D VS1 EX  -  EX  -  VG", 30 characters long.
            title= stone.getSerialNo() + " " + stone.getWeight() + " " + (stone.getColor().contains(",,") ? stone.getColor().replace(",,", ",  ,") : stone.getColor()) + " " + stone.getClarity() + " " + stone.getCut() + "  -  " + stone.getPolish() + "  -  " + stone.getSymmetry();





            // With the example above, the colored span starts at 30 minus the 20-character suffix
            // "VS1 EX  -  EX  -  VG", so it runs from index 10 to 30; the suffix is rebuilt from
            // the same getters so its length matches the title's tail.
            Spannable spannable = new SpannableString(title);
            // Colors the text from the clarity value to the end of the title.
            spannable.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark)),
                    title.length() - (stone.getClarity() + " " + stone.getCut() + "  -  " + stone.getPolish() + "  -  " + stone.getSymmetry()).length(),
                    title.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );


            // Makes the serial number a link that sends the same info broadcast as the stock text
            // and info icon.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent("discountStoneInfoClick");
                    // You can also include some extra data.
                    intent.putExtra("itemPosition", position);
                    // Local broadcasts stay inside this app process; a receiver registered with
                    // LocalBroadcastManager for the same action is needed to get them.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Underlines the link and paints it in colorPrimaryDark, overriding the
                    // default link color.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                }

            };
            // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan,
            // so the serial link would not react.
            stoneViewHolder.stoneDetails.setMovementMethod(LinkMovementMethod.getInstance());

            // indexOf finds the first occurrence of the serial, which is index 0 because the title
            // starts with it; in the example the link covers indices 0 to 2.
            spannable.setSpan(clickableSpan, title.indexOf(stone.getSerialNo()),
                    title.indexOf(stone.getSerialNo())+stone.getSerialNo().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            stoneViewHolder.stoneDetails.setText(spannable);

            // This view shows the lab value; its background and popup depend on the inscription
            // flag below.
            stoneViewHolder.locationView.setText(stone.getLab());
            stoneViewHolder.flourView.setText(stone.getFlorescence());


            // The background is reset to transparent in the else branch so a recycled row does not
            // keep the inscription color.
            if (stone.isInscription()) {
                stoneViewHolder.locationView.setBackgroundColor(context.getResources().getColor(R.color.inscription_color));
            } else {
                stoneViewHolder.locationView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            // Same pattern for the fluorescence view: the flour color marks stones whose
            // isflourColor() is true, transparent otherwise.
            if (stone.isflourColor()) {
                stoneViewHolder.flourView.setBackgroundColor(context.getResources().getColor(R.color.flour));
            } else {
                stoneViewHolder.flourView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            // Ebid-active stones get no checkbox, so they cannot be toggled from this row.
            if (stone.isEbidActive()) {
                stoneViewHolder.stoneCheck.setVisibility(View.GONE);
            }else {
                stoneViewHolder.stoneCheck.setVisibility(View.VISIBLE);
            }



            // Tapping the view opens a popup only for inscribed stones; for others the tap does
            // nothing.
            stoneViewHolder.locationView.setOnClickListener(view -> {
                if (stone.isInscription()) {
                    new PopupDialog.Builder(context)
                            .anchor(view)
                            .text(context.getResources().getString(R.string.noInscription))
                            .gravity(Gravity.BOTTOM)
                            .dismissOnTouch(true)
                            .setHighlight(false)
                            .build()
                            .show();
                }
            });

            // Read once per bind and captured by the popup listener below.
            String colorText = stone.getflourcolor();

            // Like the inscription popup, this one is shown only when the flag is set, anchored
            // below the tapped view and dismissed on touch.
            stoneViewHolder.flourView.setOnClickListener(view -> {
                if (stone.isflourColor()) {
                    new PopupDialog.Builder(context)
                            .anchor(view)
                            .text(colorText)
                            .gravity(Gravity.BOTTOM)
                            .dismissOnTouch(true)
                            .setHighlight(false)
                            .build()

                            .show();
                }
            });



            // Each grade is written to both of its paired views with the same value.
            stoneViewHolder.clarityText.setText(stone.getClarity());
            stoneViewHolder.clarityText1.setText(stone.getClarity());

            stoneViewHolder.cutText.setText(stone.getCut());
            stoneViewHolder.cutText1.setText(stone.getCut());

            stoneViewHolder.polishText.setText(stone.getPolish());
            stoneViewHolder.polishText1.setText(stone.getPolish());

            stoneViewHolder.symmetryText.setText(stone.getSymmetry());
            stoneViewHolder.symmetryText1.setText(stone.getSymmetry());

            stoneViewHolder.labText.setText(stone.getLab());
            stoneViewHolder.lab1Text.setText(stone.getLab());

            // Discount, total, carat and weight are set as returned, with no formatting in this
            // adapter.
            stoneViewHolder.discText.setText(stone.getDisc());

            stoneViewHolder.totalText.setText(stone.getTotal());
            stoneViewHolder.caratText.setText(stone.getCarat());
            stoneViewHolder.weightText.setText(stone.getWeight());

            stoneViewHolder.fluorescenceText.setText(stone.getFlorescence());
            stoneViewHolder.fluorescenceText1.setText(stone.getFlorescence());
            stoneViewHolder.measurementText.setText(stone.getMeasurement());

            stoneViewHolder.tablePercentText.setText(stone.getTablePercentage());
            stoneViewHolder.totalDepthText.setText(stone.getTotDepth());

            stoneViewHolder.ratioText.setText(stone.getRatio());
            stoneViewHolder.locationText.setText(stone.getLocation());
            stoneViewHolder.lab1Text.setText(stone.getLab());


            // The stock text, info icon and serial link all send this same broadcast, so a
            // receiver cannot tell the three apart from the intent.
            stoneViewHolder.stockText.setOnClickListener(view -> {
                Intent intent = new Intent("discountStoneInfoClick");
                // You can also include some extra data.
                intent.putExtra("itemPosition", position);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            });

            stoneViewHolder.infoIcon.setOnClickListener(view -> {
                Intent intent = new Intent("discountStoneInfoClick");
                // You can also include some extra data.
                intent.putExtra("itemPosition", position);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            });

            // The listener is cleared before setChecked so that setting the recycled checkbox to
            // this stone's state does not fire the previous row's listener and send a broadcast
            // for the wrong position.
            stoneViewHolder.stoneCheck.setOnCheckedChangeListener(null);
            stoneViewHolder.stoneCheck.setChecked(stone.isSelected());

            stoneViewHolder.stoneCheck.setOnCheckedChangeListener((CompoundButton compoundButton, boolean collected) -> {
                // When offline, the toggle is not broadcast and the checkbox returns to the stored
                // selection.
                if( DialogHelper.isNetworkAvailable(context)) {
                    // When online, a checked box turns the row primary_transparent2; an unchecked
                    // one falls back through ebid, hold, new arrival and twin colors before white,
                    // and the toggle is broadcast either way.
                    if (collected) {
                        stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
                    } else {
                        // This fallback order differs from the one used at bind time below: a
                        // stone that is both on hold and ebid-active is painted orange on bind but
                        // view_bg after being unchecked here.
                        if(items.get(position).isEbidActive()){
                            stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
                        }
                        else if (items.get(position).isHold()) {
                            stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                        } else if (items.get(position).isNewArrival()) {
                            stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                        } else if(items.get(position).isTwin()){
                            stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                        } else {
                            stoneViewHolder.mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        }

                    }

                    // The broadcast carries the position and the new checked state; the stored
                    // selection is not changed here.
                    Intent intent = new Intent("featureRecommCheckClick");
                    // You can also include some extra data.
                    intent.putExtra("itemPosition", position);
                    intent.putExtra("itemCheckedOrNot", collected);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else if (collected != stone.isSelected()) {
                    // setChecked calls this listener again with the stored value; since collected
                    // then equals isSelected(), the else-if is false and no second toast appears.
                    compoundButton.setChecked(stone.isSelected());
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
            });

            // Phygital stones get an animated GIF icon via Glide's asGif(); others get the static
            // ic_vid drawable.
            if(items.get(position).isPhygitalActive()){
                Glide.with(context).asGif().load(R.drawable.ic_video_phyigital_star).into(stoneViewHolder.videoIcon);
            }else {
                stoneViewHolder.videoIcon.setImageResource(R.drawable.ic_vid);
            }
            // Opens the detail screen with the phygital link type when that flag is set, otherwise
            // with videoLink.
            stoneViewHolder.videoIcon.setOnClickListener(view -> {
                LinkType linkType;
                linkType=LinkType.videoLink;
                if(items.get(position).isPhygitalActive()){
                    linkType=LinkType.phygital;
                }

                // Stock, serial number and search id are read from the item at the position
                // captured at bind time.
                String stoneId=items.get(position).getStock();
                String seriadNo=items.get(position).getSerialNo();
                String searchId=items.get(position).getSearchId();
                String tag = StoneDetailFragment3.class.getName();
                MainActivity mainActivity=((MainActivity) context);
                mainActivity.openFragment(new StoneDetailFragment3(searchId,
                        stoneId,
                        seriadNo,
                        linkType,
                        new HashMap<>(),true, SearchSource.search),tag,true);
            });
            // The certificate icon opens the same detail screen with pdfLink as the link type.
            stoneViewHolder.certificateIcon.setOnClickListener(view -> {
                LinkType linkType;

                linkType=LinkType.pdfLink;


                String stoneId=items.get(position).getStock();
                String seriadNo=items.get(position).getSerialNo();
                String searchId=items.get(position).getSearchId();
                String tag = StoneDetailFragment3.class.getName();
                MainActivity mainActivity=((MainActivity) context);
                mainActivity.openFragment(new StoneDetailFragment3(searchId,
                        stoneId,
                        seriadNo,
                        linkType,
                        new HashMap<>(),true, SearchSource.search),tag,true);
            });

            // The initial background follows the checkbox state set above; unchecked rows use
            // hold, twin, ebid, new arrival, then white, and the first match wins.
            if (stoneViewHolder.stoneCheck.isChecked()) {
                stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
            }else {
                if(items.get(position).isHold()) {
                    stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                }else if(items.get(position).isTwin()){
                    stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                }else if (items.get(position).isEbidActive()) {
                    stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
                } else if (items.get(position).isNewArrival()) {
                    stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                } else {
                    stoneViewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }


            // A tap on the row body opens the detail screen with videoLink, whatever the phygital
            // flag.
            stoneViewHolder.mainLayout.setOnClickListener(view -> {
                String stoneId=items.get(position).getStock();
                String seriadNo=items.get(position).getSerialNo();
                String searchId=items.get(position).getSearchId();
                LinkType linkType;
                linkType=LinkType.videoLink;
                String tag = StoneDetailFragment3.class.getName();
                MainActivity mainActivity=((MainActivity) context);
                mainActivity.openFragment(new StoneDetailFragment3(searchId,
                        stoneId,
                        seriadNo,
                        linkType,
                        new HashMap<>(),true, SearchSource.search),tag,true);
            });
        }
    }
}
