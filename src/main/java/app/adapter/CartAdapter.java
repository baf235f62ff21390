/*
 * Fills cart rows with the details of each SearchResult: text fields, a shape image, status icons
 * and a summary line whose serial number is a tappable link. Taps on the row, the serial link, the
 * video icon and the certificate icon all open StoneDetailFragment3 through the hosting
 * MainActivity, and they differ only in the LinkType passed. The row background follows a fixed
 * order of item flags. The checkbox reports each change with a local broadcast, so another
 * component can keep track of the selection. The items list and the inflater come from
 * BaseAdapter; rows are built in createItemViewHolder and filled in bindItemViewHolder.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.request.RequestOptions;
import app.search.StoneDetailFragment3;
import com.bumptech.glide.Glide;
import app.widget.PopupDialog;
import app.model.LinkType;
import app.model.SearchSource;
import app.model.SearchType;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.util.BaseAdapter;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Binds cart rows of SearchResult into StoneHolder views; rows are told apart by getItemViewId, which
 * returns each result's id.
 */
public class CartAdapter extends BaseAdapter<SearchResult> {

    public List<String> names = new ArrayList<String>();
    public List<String> selectedNames = new ArrayList<String>();


    private boolean isEditable = false, isEnabled = true;
    private Context context;
    private SearchType cartListener;

    DecimalFormat priceFormat = new DecimalFormat("0.00");
    DecimalFormat weightFormat = new DecimalFormat("#.##");

    /**
     * Passes the context to BaseAdapter and keeps its own copy, which every click handler below
     * casts to MainActivity; with a context of any other type, those taps throw
     * ClassCastException.
     */
    public CartAdapter(Context context, SearchType cartListener) {
        super(context);
        this.context = context;
        this.cartListener = cartListener;
    }

    public void setSelectable(boolean selectable) {
        this.isEditable = selectable;
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only StoneHolder rows are filled; any other holder type passed in is left as it is.
        if (holder instanceof app.adapter.CartAdapter.StoneHolder) {

            final app.adapter.CartAdapter.StoneHolder stoneholder = (app.adapter.CartAdapter.StoneHolder) holder;
            // The item is read once per bind and captured by every listener created below.
            final SearchResult result = items.get(position);


            // Visibility is set in both directions because holders are reused and would otherwise
            // keep the icons of the item they showed before.
            stoneholder.offerIcon.setVisibility(result.isInOffer() ?
                    View.VISIBLE : View.GONE);

            stoneholder.viewRequestIcon.setVisibility(result.isHasViewRequest() ?
                    View.VISIBLE : View.GONE);


            // Glide loads the shape image asynchronously into the reused ImageView and replaces
            // any request still pending on that view.
            Glide.with(context)
                    .load(result.getShapeImageUrl())
                    .apply(new RequestOptions())
                    .into(stoneholder.stoneImage);

            stoneholder.shapeText.setText(result.getStoneName());
            stoneholder.reportText.setText(result.getReport());
            // The underline span covers the whole serial number, from index 0 to its length.
            SpannableString content = new SpannableString(result.getSerialNo());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            stoneholder.stockText.setText(content);
            // Two commas in a row get two spaces between them, so "D,,F" is shown as "D,  ,F";
            // values without ",," are shown unchanged.
            stoneholder.colorText.setText(result.getColor().contains(",,")
                    ? result.getColor().replace(",,", ",  ,") : result.getColor());
            stoneholder.colorText.setSelected(true);

            // Serial number, weight, color, clarity and cut are joined with single spaces, and
            // polish and symmetry with "  -  ". With serial A1, weight 1.01, color D, clarity VS1,
            // cut EX, polish EX and symmetry VG the line reads "A1 1.01 D VS1 EX  -  EX  -  VG",
            // 30 characters long.
            String summaryLine = result.getSerialNo() + " " + result.getWeight() + " " + (result
                    .getColor().contains(",,") ? result.getColor().replace(",,", ",  ,") : result
                    .getColor()) + " " + result.getClarity() + " " + result.getCut()
                    + "  -  " + result.getPolish() + "  -  " + result.getSymmetry();

            // In that example the colored tail "VS1 EX  -  EX  -  VG" is 20 characters long, so
            // the span runs from index 10 to 30 and leaves serial, weight and color in the default
            // text color.
            Spannable spannable = new SpannableString(summaryLine);
            // Colors from the clarity text to the end of the string. The start is counted back
            // from the end of the line, so the same text appearing earlier is not used.
            spannable.setSpan(new ForegroundColorSpan(ContextCompat
                            .getColor(context, R.color.colorPrimaryDark)),
                    summaryLine.length() - (result.getClarity() + " " + result.getCut() + "  -  "
                            + result.getPolish() + "  -  " + result.getSymmetry()).length(),
                    summaryLine.length(), Spannable
                            .SPAN_EXCLUSIVE_EXCLUSIVE);

            // The span turns the serial number into a link that opens the detail screen with the
            // video link type, the same target as a tap on the row.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The click handlers read the item bound to this row, so a list change
                    // without a rebind does not point them at a different item.
                    LinkType video_link = LinkType.videoLink;

                    ((MainActivity) context).openFragment(
                            new StoneDetailFragment3(
                                    result.getSearchId(), result.getStock()
                                    , result.getSerialNo(), video_link,
                                    new HashMap<>(), true, SearchSource.cart), StoneDetailFragment3.class.getName(), true);

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The parent call applies the default link styling first; the two lines after
                    // it then override that styling with the app's own look.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);                    // show underline
                    ds.setColor(ContextCompat.getColor(context, R.color
                            .colorPrimaryDark));    // set text color
                }
            };


            // A ClickableSpan receives taps only when its TextView has a LinkMovementMethod;
            // without this line the serial link would not react.
            stoneholder.detailsText.setMovementMethod(LinkMovementMethod.getInstance());
            // The link covers only the first occurrence of the serial number, which is always at
            // index 0 because summaryLine begins with it.
            spannable.setSpan(clickableSpan, summaryLine.indexOf(result.getSerialNo()),
                    (summaryLine.indexOf(result.getSerialNo()) + result.getSerialNo().length()),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stoneholder.detailsText.setText(spannable);

            // Several values appear in more than one view, such as clarity in clarityText and
            // clarityValue, or lab in labView, labText and labAltText. Each copy has its own view
            // in the row layout, and all of them are refreshed on every bind.
            stoneholder.labView.setText(result.getLab());
            stoneholder.flourView.setText(result.getFlorescence());
            stoneholder.clarityText.setText(result.getClarity());
            stoneholder.clarityValue.setText(result.getClarity());
            stoneholder.cutText.setText(result.getCut());
            stoneholder.cutValue.setText(result.getCut());
            stoneholder.polishText.setText(result.getPolish());
            stoneholder.polishValue.setText(result.getPolish());
            stoneholder.symmetryText.setText(result.getSymmetry());
            stoneholder.symmetryValue.setText(result.getSymmetry());
            stoneholder.labText.setText(result.getLab());
            stoneholder.discText.setText(result.getDisc());
            stoneholder.totalText.setText(result.getTotal());
            stoneholder.caratText.setText(result.getCarat());
            stoneholder.weightText.setText(result.getWeight());
            stoneholder.florescenceLabel.setText(result.getFlorescence());
            stoneholder.florescenceValue.setText(result.getFlorescence());
            stoneholder.measurementText.setText(result.getMeasurement());
            stoneholder.tablePercentageText.setText(result.getTablePercentage());
            stoneholder.totalDepthText.setText(result.getTotDepth());
            stoneholder.ratioText.setText(result.getRatio());

            stoneholder.locationText.setText(result.getLocation());
            stoneholder.labAltText.setText(result.getLab());

            // The lab view is tinted only for items with an inscription. It is reset to
            // transparent otherwise, so a reused row drops the tint.
            stoneholder.labView.setBackgroundColor(result.isInscription() ?
                    context.getResources().getColor(R.color.inscription_color) :
                    context.getResources().getColor(android.R.color.transparent));

            stoneholder.flourView.setBackgroundColor(result.isflourColor() ?
                    context.getResources().getColor(R.color.flour) :
                    context.getResources().getColor(android.R.color.transparent));


            // The popup appears only for inscription items, matching the tint above. It is
            // anchored below the tapped view and shows the noInscription string resource.
            stoneholder.labView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (result.isInscription()) {
                        new PopupDialog.Builder(context)
                                .anchorView(view)
                                .text(context.getResources().getString(R.string.noInscription))
                                .gravity(Gravity.BOTTOM)
                                .animated(true)
                                .transparentOverlay(false)
                                .build().show();
                    }
                }
            });

            // The flourcolor text is read at bind time and held for the popup below, which shows
            // it only while isflourColor() is true.
            final String flourColor = result.getflourcolor();

            stoneholder.flourView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (result.isflourColor()) {
                        new PopupDialog.Builder(context)
                                .anchorView(view)
                                .text(flourColor)
                                .gravity(Gravity.BOTTOM)
                                .animated(true)
                                .transparentOverlay(false)
                                .build().show();
                    }
                }
            });

            /*--- phygital logic ---*/

            if (items.get(position).isPhygitalActive()) {
                // Items with phygital active get an animated GIF icon loaded through Glide; the
                // else branch puts the static video icon back on reused rows.
                Glide.with(context)
                        .asGif()
                        .load(R.drawable.ic_video_phyigital_star)
                        .into(stoneholder.videoIcon);
            } else {
                stoneholder.videoIcon.setImageResource(R.drawable.ic_vid);
            }


            stoneholder.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes LinkType.phygital for items with phygital active and
                    // LinkType.videoLink otherwise; every other argument matches the row tap.
                    LinkType video_link = result.isPhygitalActive() ? LinkType
                            .phygital : LinkType.videoLink;

                    ((MainActivity) context).openFragment(
                            new StoneDetailFragment3(
                                    result.getSearchId(), result.getStock()
                                    , result.getSerialNo(), video_link,
                                    new HashMap<>(), true, SearchSource.cart), StoneDetailFragment3.class.getName(), true);

                }
            });

            stoneholder.certificateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The certificate icon opens the same detail screen with pdfLink as the link
                    // type.
                    LinkType video_link = LinkType.pdfLink;

                    ((MainActivity) context).openFragment(
                            new StoneDetailFragment3(
                                    result.getSearchId(), result.getStock()
                                    , result.getSerialNo(), video_link,
                                    new HashMap<>(), true, SearchSource.cart), StoneDetailFragment3.class.getName(), true);

                }
            });

            // The first flag that is set picks the color, in this order: isEbidActive, isHold,
            // isNewArrival, isRevised, isTwin, isInView; if none is set, the row is white. An item
            // that is both on hold and a twin therefore gets the hold color #FFDBB0.
            stoneholder.mainLayout.setBackgroundColor(items.get(position).isEbidActive() ?
                    context.getResources().getColor(R.color.view_bg) :
                    items.get(position).isHold() ?
                            Color.parseColor("#FFDBB0") :

                            items.get(position).isNewArrival() ?
                                    context.getResources().getColor(R.color.light_green) :

                                    items.get(position).isRevised() ?
                                            context.getResources().getColor(R.color.light_pink) :

                                            items.get(position).isTwin() ?
                                                    context.getResources().getColor(R
                                                            .color.twin_bg) :

                                                    items.get(position).isInView() ?
                                                            context.getResources()
                                                                    .getColor(R.color
                                                                            .inview_yellow) :

                                                            Color.parseColor("#FFFFFF"));

            // A tap anywhere on the row opens the detail screen with the video link type, the same
            // target as the serial link.
            stoneholder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LinkType video_link = LinkType.videoLink;

                    ((MainActivity) context).openFragment(
                            new StoneDetailFragment3(
                                    result.getSearchId(), result.getStock()
                                    , result.getSerialNo(), video_link,
                                    new HashMap<>(), true, SearchSource.cart), StoneDetailFragment3.class.getName(), true);

                }
            });

            // isEbidActive items get no checkbox, so they cannot be selected from this row; the
            // else branch shows it again on reused rows.
            if (result.isEbidActive())
                stoneholder.selectCheck.setVisibility(View.GONE);
            else
                stoneholder.selectCheck.setVisibility(View.VISIBLE);


            // The listener is removed before setChecked. Otherwise, restoring the state on a
            // reused holder would fire the previous item's listener and send a broadcast for a
            // change the user never made.
            stoneholder.selectCheck.setOnCheckedChangeListener(null);
            // The box shows result.isSelected(); toggling it here does not write that flag, and
            // the change is reported only through the broadcast below.
            stoneholder.selectCheck.setChecked(result.isSelected());

            stoneholder.selectCheck.setOnCheckedChangeListener(new CompoundButton
                    .OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Offline, no broadcast is sent and no background change happens; the
                    // checkbox is put back to its previous state so the view and the receiver's
                    // selection state stay in step.
                    if (DialogHelper.isNetworkAvailable(context)) {

                        // When online, a checked row takes the selection color at once, and an
                        // unchecked row falls back to colors picked from the item's flags in the
                        // same order as at bind.
                        stoneholder.mainLayout.setBackgroundColor(isChecked ?
                                context.getResources().getColor(R.color.primary_transparent2) :
                                items.get(position).isEbidActive() ?
                                        context.getResources().getColor(R.color.view_bg) :
                                        items.get(position).isHold() ?
                                                context.getResources().getColor(R.color.orange) :
                                                items.get(position).isNewArrival() ?
                                                        context.getResources().getColor(R.color
                                                                .light_green) :
                                                        items.get(position).isRevised() ?
                                                                context.getResources().getColor(R
                                                                        .color.light_pink) :

                                                                items.get(position).isTwin() ?
                                                                        context.getResources()
                                                                                .getColor(R.color
                                                                                        .twin_bg) :

                                                                        items.get(position).isInView() ?
                                                                                context
                                                                                        .getResources()
                                                                                        .getColor
                                                                                                (R
                                                                                                        .color.inview_yellow) :

                                                                                                Color
                                                                                                        .parseColor("#FFFFFF"));


                        // Receivers registered with LocalBroadcastManager for the "checkClick"
                        // action get the position this holder was bound at and the new checked
                        // state; the broadcast stays inside the app process.
                        Intent intent = new Intent("checkClick");
                        intent.putExtra("itemPosition", position);
                        intent.putExtra("itemCheckedOrNot", isChecked);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    } else {
                        // When offline, the user sees the connection_off message and the toggle is
                        // undone.
                        Toast.makeText(context, context.getString(R.string
                                .connection_off), Toast.LENGTH_LONG).show();
                        // The listener is detached while the box is flipped back, so the revert
                        // does not call onCheckedChanged again and loop; the same listener is then
                        // attached again.
                        buttonView.setOnCheckedChangeListener(null);
                        buttonView.setChecked(!isChecked);
                        buttonView.setOnCheckedChangeListener(this);
                    }
                }
            });

            // Set in both directions, like the other status icons, so a reused row does not keep
            // the wishlist icon.
            stoneholder.wishlistIcon.setVisibility(result.isInWishlist() ?
                    View.VISIBLE : View.GONE);

        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        // Rows are inflated from cart_adapter with attachToRoot false because RecyclerView adds
        // the view itself; inflater is the one inherited from BaseAdapter.
        return new app.adapter.CartAdapter.StoneHolder(inflater.inflate(R.layout.cart_adapter,
                parent, false));
    }

    @Override
    public long getItemViewId(int position) {
        // position must lie inside items, or get throws IndexOutOfBoundsException.
        return items.get(position).getId();
    }

    /**
     * Looks up every view of a cart row once, when the holder is created, so binding only sets
     * values.
     */
    public class StoneHolder extends RecyclerView.ViewHolder {

        private TextView detailsText, labView, locationText,
                reportText, shapeText, stockText, weightText,
                colorText, clarityText, cutText, polishText, symmetryText, florescenceLabel,
                labText, labAltText, discText, totalText, caratText;
        public TextView flourView;
        private LinearLayout mainLayout;
        private ImageView stoneImage;
        public CheckBox selectCheck;
        private LinearLayout whiteColorLayout, fancyColorLayout;
        private TextView clarityValue, cutValue, polishValue, symmetryValue,
                florescenceValue, ratioText, totalDepthText, tablePercentageText, measurementText;
        private ImageView videoIcon, certificateIcon, wishlistIcon, viewRequestIcon, offerIcon;


        public StoneHolder(View view) {
            super(view);


            detailsText = (TextView) view.findViewById(R.id.tvStoneDetails);
            labView = (TextView) view.findViewById(R.id.tvStoneLocation);
            selectCheck = ((CheckBox) view.findViewById(R.id.stone_check));
            // The checkbox starts visible; bindItemViewHolder then hides it for isEbidActive
            // items.
            selectCheck.setVisibility(View.VISIBLE);
            stoneImage = (ImageView) view.findViewById(R.id.stone_img);
            locationText = (TextView) view.findViewById(R.id.stone_location);
            flourView = (TextView) view.findViewById(R.id.tvflour);
            reportText = (TextView) view.findViewById(R.id.stone_report);
            shapeText = (TextView) view.findViewById(R.id.stoneShape);
            stockText = (TextView) view.findViewById(R.id.stone_stock);
            // The paint flag underlines whatever text the view shows, separately from the
            // UnderlineSpan set on each bind.
            stockText.setPaintFlags(stockText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            weightText = (TextView) view.findViewById(R.id.stone_weight);
            colorText = (TextView) view.findViewById(R.id.stone_color);
            clarityText = (TextView) view.findViewById(R.id.stone_clearity);
            cutText = (TextView) view.findViewById(R.id.stone_cut);
            polishText = (TextView) view.findViewById(R.id.stone_polish);
            symmetryText = (TextView) view.findViewById(R.id.stone_symmetry);
            florescenceLabel = (TextView) view.findViewById(R.id.stone_flu);
            labText = (TextView) view.findViewById(R.id.stone_lab);
            labAltText = (TextView) view.findViewById(R.id.stone_lab1);
            discText = (TextView) view.findViewById(R.id.stone_disc);
            totalText = (TextView) view.findViewById(R.id.stone_total);
            caratText = (TextView) view.findViewById(R.id.stone_carat);
            mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
            whiteColorLayout = (LinearLayout) view.findViewById(R.id.linearWhiteColorLayout);
            fancyColorLayout = (LinearLayout) view.findViewById(R.id.linearFancyColorLayout);
            clarityValue = (TextView) view.findViewById(R.id.stone_clearity1);
            cutValue = (TextView) view.findViewById(R.id.stone_cut1);
            polishValue = (TextView) view.findViewById(R.id.stone_polish1);
            symmetryValue = (TextView) view.findViewById(R.id.stone_symmetry1);
            florescenceValue = (TextView) view.findViewById(R.id.stone_flu1);
            ratioText = (TextView) view.findViewById(R.id.txtRatio);
            totalDepthText = (TextView) view.findViewById(R.id.txtTotalDepth);
            tablePercentageText = (TextView) view.findViewById(R.id.txtTabPer);
            measurementText = (TextView) view.findViewById(R.id.txtMeasurement);
            videoIcon = (ImageView) view.findViewById(R.id.imgVideo);
            certificateIcon = (ImageView) view.findViewById(R.id.imgCertificate);
            wishlistIcon = (ImageView) view.findViewById(R.id.imgAlreadyWishList);
            viewRequestIcon = (ImageView) view.findViewById(R.id.imgHasViewReq);
            offerIcon = (ImageView) view.findViewById(R.id.imgAlreadyOff);

        }
    }
}
