/*
 * Shows the user's wish-listed stones in a RecyclerView and lets each row drive navigation,
 * selection and wish-list alert settings. bindItemViewHolder fills a WishListViewHolder from the
 * SearchResult at a position and colours the row by the stone's state. It wires each click to one
 * of three things: a local broadcast carrying the position, StoneDetailFragment3 or
 * OfferDiscountFragment2 loaded through MainActivity, or showWishListDialog. That dialog edits the
 * alert options and takes either a target discount or an editTextCarat value; validateCarat and
 * validateDiscount keep the two in step, and typing in one field disables the other. Saving goes
 * through confirmAddToWishList, which asks once more and then sends a PUT with JsonApi.
 */
package app.adapter;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ResponseCallback;
import app.config.ApiUrls;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.PlaceOffer;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;

import app.search.OfferDiscountFragment2;
import app.search.StoneDetailFragment3;
import app.widget.PopupDialog;
import app.model.BidType2;
import app.model.LinkType;
import app.model.SearchSource;
import app.model.SearchType;
import app.util.BaseAdapter;
import app.util.JsonApi;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Rows come from the inherited items list. Every handler looks its stone up by the position
 * captured when the row was bound, so the adapter must be re-bound after items change, or handlers
 * will act on whatever stone now sits at that index.
 */
public class WishListAdapter extends BaseAdapter<SearchResult> {

    /**
     * Used for inflating, resources, toasts, broadcasts and dialogs. Several click handlers cast
     * it to MainActivity, so it must be that activity, not just any Context.
     */
    private Context context;

    public List<String> pendingNames = new ArrayList<>();
    public List<String> selectedNames = new ArrayList<>();
    private SearchType callback;
    /**
     * Supplies the fragment manager for the add-offer transaction, receives setBackArrowMode, and is
     * the context that JsonApi and the result toasts use.
     */
    MainActivity activity;

    /**
     * Only stores the collaborators and does no binding. Context and Rawapi are kept as separate
     * fields, even though handlers later treat context as a MainActivity as well.
     */
    public WishListAdapter(Context context, MainActivity Rawapi, SearchType fragment) {
        super(context);
        this.context = context;
        this.callback = fragment;
        this.activity = Rawapi;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_wishlist_view, parent, false);
        return new WishListViewHolder(v);
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // A holder that createItemViewHolder did not produce is left untouched, so the cast below
        // cannot fail.
        if (!(holder instanceof WishListViewHolder)) {
            return;
        }
        final WishListViewHolder viewHolder = (WishListViewHolder) holder;
        final SearchResult resultObj = items.get(position);

        // Both wish-list panels are shown for every row. The numbers are printed with two decimals
        // in the default locale, so 4.567 becomes 4.57.
        viewHolder.wishListOfferLayout.setVisibility(View.VISIBLE);
        viewHolder.wishListDifferenceLayout.setVisibility(View.VISIBLE);
        viewHolder.differenceView.setText(String.format("%.2f", resultObj.getWishListDifference()));
        viewHolder.wishListOfferDisc.setText(String.format("%.2f", resultObj.getWishListOfferedDiscount()));

        // The two markers are set independently, so a stone with both a view request and an offer
        // shows both icons.
        if (resultObj.isHasViewRequest())
            viewHolder.hasViewRequestImage.setVisibility(View.VISIBLE);
        else
            viewHolder.hasViewRequestImage.setVisibility(View.GONE);

        if (resultObj.isInOffer())
            viewHolder.alreadyOfferImage.setVisibility(View.VISIBLE);
        else
            viewHolder.alreadyOfferImage.setVisibility(View.GONE);

        if (resultObj.isHasViewRequest() && resultObj.isInOffer()) {
            viewHolder.hasViewRequestImage.setVisibility(View.VISIBLE);
            viewHolder.alreadyOfferImage.setVisibility(View.VISIBLE);
        }

        // The shape image is requested with DiskCacheStrategy.ALL, so a recycled row can reload it
        // from disk while scrolling.
        Glide.with(context).load(resultObj.getShapeImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.stoneImage);

        viewHolder.reportText.setText(resultObj.getReport());
        viewHolder.shapeText.setText(resultObj.getStoneName());
        viewHolder.stockText.setText(resultObj.getSerialNo());
        // An empty entry between two commas is padded with spaces, so D,,F becomes D,  ,F and the
        // gap stays visible. The summary line below pads the same way.
        viewHolder.colorText.setText(resultObj.getColor().contains(",,") ? resultObj.getColor().replace(",,", ",  ,") : resultObj.getColor());

        // The summary is serial, weight, colour, clarity and cut, then polish and symmetry set off
        // by dashes, for example A12 0.50 G VS1 EX  -  VG  -  EX.
        String stoneDetailText = resultObj.getSerialNo() + " " + resultObj.getWeight() + " "
                + (resultObj.getColor().contains(",,") ? resultObj.getColor().replace(",,", ",  ,") : resultObj.getColor())
                + " " + resultObj.getClarity() + " " + resultObj.getCut()
                + "  -  " + resultObj.getPolish() + "  -  " + resultObj.getSymmetry();

        // Everything from the clarity onwards is coloured, the serial number is a link to the stone info
        Spannable spannable = new SpannableString(stoneDetailText);
        // The colour span runs from the first match of the clarity text to the end of the string.
        // Because the string starts with the serial number, the link span below always begins at
        // index 0.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark)),
                stoneDetailText.indexOf(resultObj.getClarity()), stoneDetailText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Clicking the serial number sends the same stoneInfoClick broadcast as the stock text and
        // the info icon, so all three look alike to the receiver: only the bound position travels,
        // never the stone itself.
        ClickableSpan stockClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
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
        // LinkMovementMethod is what routes touches on the text to the ClickableSpan. Without it,
        // the serial number in the summary would not respond to clicks.
        viewHolder.stoneDetails.setMovementMethod(LinkMovementMethod.getInstance());
        spannable.setSpan(stockClickSpan, stoneDetailText.indexOf(resultObj.getSerialNo()),
                stoneDetailText.indexOf(resultObj.getSerialNo()) + resultObj.getSerialNo().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.stoneDetails.setText(spannable);

        viewHolder.locationView.setText(resultObj.getLab());
        viewHolder.clarityText.setText(resultObj.getClarity());
        viewHolder.clarity1Text.setText(resultObj.getClarity());
        viewHolder.cutText.setText(resultObj.getCut());
        viewHolder.cut1Text.setText(resultObj.getCut());
        viewHolder.polishText.setText(resultObj.getPolish());
        viewHolder.polish1Text.setText(resultObj.getPolish());
        viewHolder.symmetryText.setText(resultObj.getSymmetry());
        viewHolder.symmetry1Text.setText(resultObj.getSymmetry());
        viewHolder.labText.setText(resultObj.getLab());
        viewHolder.measurementText.setText(resultObj.getMeasurement());
        viewHolder.tablePercentageText.setText(resultObj.getTablePercentage());
        viewHolder.totalDepthText.setText(resultObj.getTotDepth());
        viewHolder.ratioText.setText(resultObj.getRatio());
        viewHolder.stoneLocationText.setText(resultObj.getLocation());
        viewHolder.lab1Text.setText(resultObj.getLab());
        viewHolder.totalText.setText(resultObj.getTotal());
        viewHolder.flourView.setText(resultObj.getFlorescence());

        // The location cell is tinted for stones with an inscription and reset to transparent
        // otherwise. The reset matters because a recycled row would otherwise keep the tint of its
        // previous stone; the fluorescence cell below follows the same rule.
        if (resultObj.isInscription())
            viewHolder.locationView.setBackgroundColor(context.getResources().getColor(R.color.inscription_color));
        else
            viewHolder.locationView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        if (resultObj.isflourColor())
            viewHolder.flourView.setBackgroundColor(context.getResources().getColor(R.color.flour));
        else
            viewHolder.flourView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        // The popup opens only for cells tinted by the rule above. For a stone without an
        // inscription the click does nothing.
        viewHolder.locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resultObj.isInscription()) {
                    new PopupDialog.Builder(context).anchorView(view)
                            .text(context.getResources().getString(R.string.noInscription)).gravity(Gravity.BOTTOM)
                            .animated(true).transparentOverlay(false).build().show();
                }
            }
        });

        // Read once at bind time, so the popup always shows the fluorescence text of the stone
        // this row was bound to.
        final String flourColor = resultObj.getflourcolor();
        viewHolder.flourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resultObj.isflourColor()) {
                    new PopupDialog.Builder(context).anchorView(view).text(flourColor).gravity(Gravity.BOTTOM)
                            .animated(true).transparentOverlay(false).build().show();
                }
            }
        });

        viewHolder.discText.setText(resultObj.getDisc());
        viewHolder.caratText.setText(resultObj.getCarat());
        viewHolder.weightText.setText(resultObj.getWeight());
        viewHolder.fluorescenceText.setText(resultObj.getFlorescence());
        viewHolder.flour1Text.setText(resultObj.getFlorescence());

        // The stock text and the info icon send the serial link's broadcast again, so any of the
        // three opens the same stone info.
        viewHolder.stockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("stoneInfoClick");
                intent.putExtra("itemPosition", position);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });

        viewHolder.infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("stoneInfoClick");
                intent.putExtra("itemPosition", position);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });

        // The wish-list icon only reports the position under cartStoneWishListClick. What happens
        // to the stone is left to whoever receives that action.
        viewHolder.wishListImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("cartStoneWishListClick");
                intent.putExtra("itemPosition", position);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });

        // Rows whose isEbidActive is true hide the check box. The checked state is still restored
        // from isSelected just below, after the listener is detached.
        viewHolder.stoneCheck.setOnCheckedChangeListener(null);
        if (resultObj.isEbidActive()) {
            viewHolder.stoneCheck.setVisibility(View.GONE);
            viewHolder.stoneCheck.setChecked(false);
        } else {
            viewHolder.stoneCheck.setVisibility(View.VISIBLE);
        }

        // Detach the listener so restoring the checked state does not fire it
        viewHolder.stoneCheck.setOnCheckedChangeListener(null);
        viewHolder.stoneCheck.setChecked(resultObj.isSelected());
        // A toggle counts only while online. If connected, the row is recoloured and checkClick
        // carries both the position and the new checked state. Offline, only the connection toast
        // is shown and no broadcast goes out.
        viewHolder.stoneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (DialogHelper.isNetworkAvailable(context)) {
                    // Priority when toggled: checked, then e-bid, hold, new arrival, revised,
                    // twin, in view, and white otherwise. The initial colouring further down tests
                    // twin before new arrival, so a stone that is both can change colour after a
                    // toggle.
                    if (isChecked) {
                        viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
                    } else if (items.get(position).isEbidActive()) {
                        viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
                    } else if (items.get(position).isHold()) {
                        viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                    } else if (items.get(position).isNewArrival()) {
                        viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                    } else if (items.get(position).isRevised()) {
                        viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                    } else if (items.get(position).isTwin()) {
                        viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                    } else if (items.get(position).isInView()) {
                        viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
                    } else {
                        viewHolder.mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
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

        // Phygital stones get a star video drawable loaded through Glide, and others get the plain
        // video icon. The same flag decides which LinkType the icon opens.
        if (items.get(position).isPhygitalActive()) {
            Glide.with(context).asGif().load(R.drawable.ic_video_phyigital_star).into(viewHolder.videoImage);
        } else {
            viewHolder.videoImage.setImageResource(R.drawable.ic_vid);
        }

        viewHolder.videoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail fragment on the phygital link when active, otherwise on the
                // video link. This handler always passes an empty map, true, and wishList as the
                // source.
                LinkType linkType = items.get(position).isPhygitalActive() ? LinkType.phygital : LinkType.videoLink;
                String stock = items.get(position).getStock();
                String serialNo = items.get(position).getSerialNo();
                String searchId = items.get(position).getSearchId();
                String name = StoneDetailFragment3.class.getName();
                SearchSource wishList = SearchSource.wishList;
                ((MainActivity) context).openFragment(new StoneDetailFragment3(searchId, stock, serialNo, linkType,
                        new HashMap<String, String>(), true, wishList), name, true);
            }
        });

        // Opens the same detail screen as the video icon, but on the PDF certificate link.
        viewHolder.certificateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkType pdfLink = LinkType.pdfLink;
                String stock = items.get(position).getStock();
                String serialNo = items.get(position).getSerialNo();
                String searchId = items.get(position).getSearchId();
                String name = StoneDetailFragment3.class.getName();
                SearchSource wishList = SearchSource.wishList;
                ((MainActivity) context).openFragment(new StoneDetailFragment3(searchId, stock, serialNo, pdfLink,
                        new HashMap<String, String>(), true, wishList), name, true);
            }
        });

        // The initial background is read after the checked state was restored, so selected rows
        // are tinted first. Order: checked, e-bid, hold, twin, new arrival, revised, in view, then
        // white. Every branch sets a colour, which recycled rows need.
        if (viewHolder.stoneCheck.isChecked()) {
            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
        } else if (items.get(position).isEbidActive()) {
            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
        } else if (items.get(position).isHold()) {
            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
        } else if (items.get(position).isTwin()) {
            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
        } else if (items.get(position).isNewArrival()) {
            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
        } else if (items.get(position).isRevised()) {
            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
        } else if (items.get(position).isInView()) {
            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
        } else {
            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // Tapping anywhere on the row opens the detail screen on the video link, as the video icon
        // does for non-phygital stones.
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String stock = items.get(position).getStock();
                String serialNo = items.get(position).getSerialNo();
                String searchId = items.get(position).getSearchId();
                String name = StoneDetailFragment3.class.getName();
                ((MainActivity) context).openFragment(new StoneDetailFragment3(searchId, stock, serialNo, LinkType.videoLink,
                        new HashMap<String, String>(), true, SearchSource.wishList), name, true);
            }
        });

        // The edit icon opens the wish-list alert dialog for the stone at this bound position.
        viewHolder.editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWishListDialog(position);
            }
        });

        // A user discount of zero or less counts as no offer yet: 0.0 shows the add-offer link,
        // while 2.0 hides it and shows the offered-discount text set above.
        if (items.get(position).getUserDiscount() <= 0.0) {
            viewHolder.addOfferView.setVisibility(View.VISIBLE);
            viewHolder.wishListOfferDisc.setVisibility(View.GONE);
        } else {
            viewHolder.addOfferView.setVisibility(View.GONE);
            viewHolder.wishListOfferDisc.setVisibility(View.VISIBLE);
        }

        // Runs after the block above, so an active e-bid hides the add-offer link and the edit
        // icon whatever the discount. The offered-discount text keeps the visibility that block
        // gave it.
        if (items.get(position).isEbidActive()) {
            viewHolder.addOfferView.setVisibility(View.GONE);
            viewHolder.editImage.setVisibility(View.GONE);
        } else {
            viewHolder.editImage.setVisibility(View.VISIBLE);
        }

        // Wraps this one stone in a single-element Discount list for OfferDiscountFragment2.
        // getgRap must hold a number, because parseDouble throws on null or text and nothing here
        // catches it.
        viewHolder.addOfferView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = OfferDiscountFragment2.class.getName();
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                List<Discount> discountList = new ArrayList<>();
                discountList.add(new Discount(resultObj.getUserDiscount(), resultObj.isHasViewRequest(), resultObj.getTotal(),
                        resultObj.getAlternateMp4Url(), resultObj.getStoneVideo(), resultObj.getImageUrl(),
                        resultObj.getCertificateUrl(), resultObj.getStock(), resultObj.getSerialNo(), resultObj.getDisc(),
                        resultObj.isAvailableInAddToCart(), resultObj.getSearchId(), resultObj.isAvailableInWishList(),
                        resultObj.getPktMasterId(), resultObj.getCarat(), Double.parseDouble(resultObj.getgRap()),
                        resultObj.isInLab(), resultObj.isHold()));
                // The fragment itself is loaded through MainActivity. The separate transaction
                // holds no fragment and only adds a back-stack entry under the fragment's class
                // name, after which the back arrow is shown.
                String fragmentName = OfferDiscountFragment2.class.getName();
                ((MainActivity) context).openFragment(new OfferDiscountFragment2(false, discountList, 1, false, BidType2.wishList), fragmentName, true);
                transaction.addToBackStack(name);
                transaction.commit();
                activity.setBackArrowMode(true);
            }
        });
    }

    /**
     * Returns the stone's own getId value for the row, not its position.
     */
    @Override
    public long getItemViewId(int position) {
        return items.get(position).getId();
    }

    /**
     * Looks up every view once, when the row is inflated, so binding only sets values and
     * listeners.
     */
    public class WishListViewHolder extends RecyclerView.ViewHolder {

        TextView lab1Text, shapeText, stockText, weightText, colorText, clarityText, cutText, polishText, symmetryText, fluorescenceText, labText, caratText, discText, totalText;
        TextView reportText, clarity1Text, cut1Text, polish1Text, symmetry1Text, flour1Text, ratioText, totalDepthText, measurementText;
        TextView tablePercentageText, stoneLocationText, stoneDetails, locationView;
        TextView offerCarat, offerDisc;
        TextView addOfferView;
        TextView wishListOfferDisc, flourView;

       public CheckBox stoneCheck;

        ImageView wishListImage, stoneImage;
        ImageView infoImage, videoImage, certificateImage, editImage, hasViewRequestImage;
        ImageView alreadyWishListImage, alreadyOfferImage;
        LinearLayout mainLayout;
        LinearLayout wishListOfferLayout, wishListDifferenceLayout, firstLeftLayout, offerCaratLayout, offerDiscountLayout, whiteColorLayout, fancyColorLayout;
        TextView titleDisc;
        TextView differenceView;


        public WishListViewHolder(View view) {
            super(view);

            stoneDetails = view.findViewById(R.id.tvStoneDetails);
            this.locationView = view.findViewById(R.id.tvStoneLocation);
            this.flourView = view.findViewById(R.id.tvflour);
            this.differenceView = view.findViewById(R.id.txtDifference);
            this.wishListOfferDisc = view.findViewById(R.id.txtWishListOfferDisc);
            this.wishListOfferLayout = view.findViewById(R.id.wishlistOfferLayout);
            this.wishListDifferenceLayout = view.findViewById(R.id.wishlistDifferenceLayout);
            this.firstLeftLayout = view.findViewById(R.id.firstLeftLayout);

            this.offerCaratLayout = view.findViewById(R.id.offerCaratLayout);
            this.offerDiscountLayout = view.findViewById(R.id.offerDiscountLayout);
            this.offerCarat = view.findViewById(R.id.txtOfferCarat);
            this.offerDisc = view.findViewById(R.id.txtOfferDisc);
            this.stoneCheck = view.findViewById(R.id.stone_check);
            this.stoneLocationText = view.findViewById(R.id.stone_location);

            this.titleDisc = view.findViewById(R.id.txtTitleDisc);
            // These two panels are hidden once here, and bindItemViewHolder never changes them, so
            // they stay hidden for the life of the row.
            offerCaratLayout.setVisibility(View.GONE);
            offerDiscountLayout.setVisibility(View.GONE);

            alreadyWishListImage = view.findViewById(R.id.imgAlreadyWishList);
            alreadyOfferImage = view.findViewById(R.id.imgAlreadyOff);
            wishListImage = view.findViewById(R.id.img_wishlist);

            this.stoneImage = view.findViewById(R.id.stone_img);
            this.reportText = view.findViewById(R.id.stone_report);
            this.lab1Text = view.findViewById(R.id.stone_lab1);
            this.shapeText = view.findViewById(R.id.stoneShape);
            this.stockText = view.findViewById(R.id.stone_stock);
            this.weightText = view.findViewById(R.id.stone_weight);
            this.colorText = view.findViewById(R.id.stone_color);
            this.clarityText = view.findViewById(R.id.stone_clearity);
            this.cutText = view.findViewById(R.id.stone_cut);
            this.polishText = view.findViewById(R.id.stone_polish);
            this.symmetryText = view.findViewById(R.id.stone_symmetry);
            this.fluorescenceText = view.findViewById(R.id.stone_flu);
            this.labText = view.findViewById(R.id.stone_lab);
            this.discText = view.findViewById(R.id.stone_disc);
            this.totalText = view.findViewById(R.id.stone_total);
            this.caratText = view.findViewById(R.id.stone_carat);
            this.infoImage = view.findViewById(R.id.img_info);
            mainLayout = view.findViewById(R.id.mainLayout);

            whiteColorLayout = view.findViewById(R.id.linearWhiteColorLayout);
            fancyColorLayout = view.findViewById(R.id.linearFancyColorLayout);
            this.clarity1Text = view.findViewById(R.id.stone_clearity1);
            this.cut1Text = view.findViewById(R.id.stone_cut1);
            this.polish1Text = view.findViewById(R.id.stone_polish1);
            this.symmetry1Text = view.findViewById(R.id.stone_symmetry1);
            this.flour1Text = view.findViewById(R.id.stone_flu1);
            this.ratioText = view.findViewById(R.id.txtRatio);
            this.totalDepthText = view.findViewById(R.id.txtTotalDepth);
            this.tablePercentageText = view.findViewById(R.id.txtTabPer);
            this.measurementText = view.findViewById(R.id.txtMeasurement);
            videoImage = view.findViewById(R.id.imgVideo);
            certificateImage = view.findViewById(R.id.imgCertificate);
            editImage = view.findViewById(R.id.imgEdit);

            addOfferView = view.findViewById(R.id.tv_addoffer);
            hasViewRequestImage = view.findViewById(R.id.imgHasViewReq);
        }
    }


    /**
     * Builds a custom dialog for the stone at wishListPos. In it the user turns on alerts for a
     * discount change, a price revision or availability, and may enter either a target discount or
     * a value in editTextCarat; the two fields fill each other's hints through validateCarat and
     * validateDiscount.
     */
    private void showWishListDialog(final int wishListPos) {

        // This is a one-element Discount copy of the stone, and validateDiscount always reads
        // index 0 of it. getgRap must parse as a number, or the dialog is never built.
        final List<Discount> discountlist = new ArrayList<Discount>();
        discountlist.add(new Discount(items.get(wishListPos).getUserDiscount(), items.get(wishListPos).isHasViewRequest(), items.get(wishListPos).getTotal(),
                items.get(wishListPos).getAlternateMp4Url(), items.get(wishListPos).getStoneVideo(), items.get(wishListPos).getImageUrl(),
                items.get(wishListPos).getCertificateUrl(), items.get(wishListPos).getStock(), items.get(wishListPos).getSerialNo(), items.get(wishListPos).getDisc(),
                items.get(wishListPos).isAvailableInAddToCart(), items.get(wishListPos).getSearchId(), items.get(wishListPos).isAvailableInWishList(),
                items.get(wishListPos).getPktMasterId(), items.get(wishListPos).getCarat(), Double.parseDouble(items.get(wishListPos).getgRap()),
                items.get(wishListPos).isInLab(), items.get(wishListPos).isHold()));

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key and outside taps do nothing. The close icon, Cancel and
        // Add are the only ways to dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.wishlist_alert_layout);

        ImageView imgCancel = dialog.findViewById(R.id.imgClose);
        TextView wishListAdd = dialog.findViewById(R.id.txtWishList);
        TextView wishListCancel = dialog.findViewById(R.id.txtCancel);
        CheckBox checkBoxDisc = dialog.findViewById(R.id.chkDisc);
        CheckBox checkBoxPriceRev = dialog.findViewById(R.id.chkPriceRevised);
        CheckBox checkBoxAvailable = dialog.findViewById(R.id.chkAvailable);
        LinearLayout discLayout = dialog.findViewById(R.id.discLayout);
        TextView stoneID = dialog.findViewById(R.id.offer_stone_id);
        TextView offerDiscount = dialog.findViewById(R.id.offer_discount);
        TextView textViewCTS = dialog.findViewById(R.id.txtCTS);

        final EditText editTextDisc = dialog.findViewById(R.id.add_disc);
        final EditText editTextCarat = dialog.findViewById(R.id.edtAddCts);

        checkBoxDisc.setVisibility(View.VISIBLE);

        // Sets the drawable level of each button background, 5 for Add and 6 for Cancel. What each
        // level looks like is decided by the drawables.
        wishListAdd.getBackground().setLevel(5);
        wishListCancel.getBackground().setLevel(6);

        // The availability alert can be toggled only for stones on hold. Its checked state still
        // mirrors the saved setting in both cases.
        if (items.get(wishListPos).isHold())
            checkBoxAvailable.setEnabled(true);
        else
            checkBoxAvailable.setEnabled(false);

        if (items.get(wishListPos).isAvailableNoti())
            checkBoxAvailable.setChecked(true);
        else
            checkBoxAvailable.setChecked(false);

        if (items.get(wishListPos).isPriceRevNoti())
            checkBoxPriceRev.setChecked(true);
        else
            checkBoxPriceRev.setChecked(false);

        stoneID.setText(items.get(wishListPos).getSerialNo());
        // The current discount is shown for reference. A saved alert value other than zero is
        // prefilled with two decimals, so 7.5 shows as 7.50.
        offerDiscount.setText(String.valueOf(items.get(wishListPos).getDisc()));
        if (items.get(wishListPos).getDiscountChangeNoti() != 0.0)
            editTextDisc.setText(String.format(Locale.US, "%.2f", items.get(wishListPos).getDiscountChangeNoti()));
        textViewCTS.setText(String.valueOf(items.get(wishListPos).getgRate()));

        // Only a positive saved value checks the box and opens the discount section. The prefill
        // happens before the text watchers are attached, so validateCarat is called by hand here
        // to fill the editTextCarat hint from it.
        if (items.get(wishListPos).getDiscountChangeNoti() > 0
        ) {
            checkBoxDisc.setChecked(true);
            discLayout.setVisibility(View.VISIBLE);
            validateCarat(items, wishListPos, editTextCarat, editTextDisc, wishListAdd);
        } else {
            checkBoxDisc.setChecked(false);
            discLayout.setVisibility(View.GONE);
        }

        // The discount field gets DecimalInputFilter(2, 2) and editTextCarat gets (8, 2). Because
        // they are set after the prefill, the filters do not act on the prefilled text.
        editTextDisc.setFilters(new InputFilter[]{new DecimalInputFilter(2, 2, editTextDisc)});
        editTextCarat.setFilters(new InputFilter[]{new DecimalInputFilter(8, 2, editTextCarat)});

        checkBoxDisc.setTypeface(UiUtils.loadDefaultFont(context));
        checkBoxPriceRev.setTypeface(UiUtils.loadDefaultFont(context));
        checkBoxAvailable.setTypeface(UiUtils.loadDefaultFont(context));

        // Reset to a single PlaceOffer holding -999 for both numbers whenever either field is
        // emptied.
        final ArrayList<PlaceOffer> placeOffers = new ArrayList<>();

        // The box only shows or hides its section. Typed text is kept, and it is sent only while
        // the box is checked.
        checkBoxDisc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()

        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    discLayout.setVisibility(View.VISIBLE);
                } else {
                    discLayout.setVisibility(View.GONE);
                }
            }
        });

        checkBoxPriceRev.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()

        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

            }
        });

        checkBoxAvailable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()

        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

            }
        });

        // Typing a discount disables editTextCarat, so only one input is active at a time.
        // Clearing it re-enables both fields, wipes both hints and resets placeOffers;
        // validateCarat then recomputes the editTextCarat hint.
        editTextDisc.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    editTextCarat.setEnabled(true);
                    editTextCarat.setClickable(true);
                    editTextDisc.setEnabled(true);
                    editTextDisc.setClickable(true);
                    editTextDisc.setHint("");
                    editTextCarat.setHint("");
                    placeOffers.clear();
                    // -999 is the same no-value marker the two validators use for an empty field.
                    placeOffers.add(0, new PlaceOffer((double) -999, (double) -999, items.get(wishListPos).getSerialNo()));
                    placeOffers.get(0).setDiscount(false);
                } else {

                    editTextCarat.setEnabled(false);
                    editTextCarat.setClickable(false);
                    editTextDisc.setEnabled(true);
                    editTextDisc.setClickable(true);

                }

                validateCarat(items, wishListPos, editTextCarat, editTextDisc, wishListAdd);
            }
        });

        // Mirrors the discount watcher: typing here disables the discount field. validateDiscount
        // then turns the value into a discount hint and enables or disables Add.
        editTextCarat.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    editTextCarat.setEnabled(true);
                    editTextCarat.setClickable(true);
                    editTextDisc.setEnabled(true);
                    editTextDisc.setClickable(true);
                    editTextDisc.setHint("");
                    editTextCarat.setHint("");
                    placeOffers.clear();
                    placeOffers.add(0, new PlaceOffer((double) -999, (double) -999, items.get(wishListPos).getSerialNo()));
                    placeOffers.get(0).setCarat(false);

                } else {

                    editTextCarat.setEnabled(true);
                    editTextCarat.setClickable(true);
                    editTextDisc.setEnabled(false);
                    editTextDisc.setClickable(false);

                }


                validateDiscount(discountlist, 0, editTextCarat, editTextDisc, wishListAdd);

            }
        });

        imgCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // The alert value sent is the typed discount or, when that field is empty, its hint. So a
        // value typed into editTextCarat still arrives as the discount computed from it. With the
        // box unchecked the key is left out, and the whole body is nested under jsonOfObject.
        wishListAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONObject jsonOfObject = new JSONObject();

                JSONObject jsonObject = new JSONObject();
                try {
                    if (checkBoxDisc.isChecked()) {
                        jsonObject.put("discountChangeNoti", editTextDisc.getText().toString().trim().matches("") ? editTextDisc.getHint().toString() : editTextDisc.getText().toString());
                    }
                    jsonObject.put("dispDisc", Double.parseDouble(items.get(wishListPos).getDisc()));
                    jsonObject.put("isAvailableNoti", checkBoxAvailable.isChecked());
                    jsonObject.put("isPriceRevNoti", checkBoxPriceRev.isChecked());
                    jsonObject.put("pktMasterId", items.get(wishListPos).getPktMasterId());
                    jsonOfObject.put("jsonOfObject", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The dialog closes at once. The confirmation alert opens in its place, and
                // nothing is sent unless that alert is confirmed.
                confirmAddToWishList(jsonOfObject, items.get(wishListPos).getSearchId());
                dialog.dismiss();
            }
        });

        wishListCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // The window is sized after show, to full width and content height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks for confirmation before sending. On confirm, jsonObject is sent by PUT to
     * UPDATE_WISH_LIST with searchIDs appended as is; Cancel only closes the alert and sends
     * nothing.
     */
    private void confirmAddToWishList(final JSONObject jsonObject, final String searchIDs) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(UiUtils.createFontSpan(context, context.getResources().getString(R.string.confirmWishListTitle)));
        dialogBuilder.setMessage(UiUtils.createFontSpan(context, context.getResources().getString(R.string.doYouWantAddStoneWishList)));
        dialogBuilder.setCancelable(false).setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                String url = ApiUrls.updateWishlistUrl + searchIDs;
                JsonApi.putJson(activity, url, jsonObject, true, new ResponseCallback() {

                    @Override
                    public void onError(String err) {
                        DialogHelper.showToast(activity, err);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            // This local jsonObject shadows the request body parameter. Both
                            // status branches show the server's message, and a reply without one
                            // only logs the exception.
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("status") == 200) {
                                DialogHelper.showToast(activity, jsonObject.getString("message"));
                            } else {
                                DialogHelper.showToast(activity, jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


            }
        }).setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // getButton returns the buttons only once the alert is shown, so the font is applied after
        // show.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Turns the editTextCarat value into a discount against getgRap of searchRow at
     * wishListPosition, and accepts it when it lies between getDiscount and five points above.
     * Example: gRap 1000 and value 900 give 100 - 90 = 10. With getDiscount "8" the range is 8 to
     * 13, so txtDone is enabled; a value of 950 gives 5, which is below 8, so the error shows and
     * txtDone is disabled.
     */
    void validateDiscount(List<Discount> searchRow, int wishListPosition, EditText editTextCarat, EditText editTextDisc, TextView txtDone) {
        double size = -999;
        if (!editTextCarat.getText().toString().trim().isEmpty()) {
            String stringText = editTextCarat.getText().toString().trim();
            // A leading point, as in .5, is replaced by 0 before parsing. Setting the text fires
            // the editTextCarat watcher, which runs this method again with 0.
            if (stringText.startsWith(".")) {
                editTextCarat.setText("0");
                stringText = "0";
            }
            size = Double.parseDouble(stringText);
        }

        // -999 means the field is empty. In that case the error and the discount hint are cleared,
        // and txtDone is disabled at the end.
        if (size != -999) {
            double discount = 100 - (size / searchRow.get(wishListPosition).getgRap()) * 100;
            // The hint shows the computed discount with two decimals. Submitting sends this hint
            // whenever the discount field itself is empty.
            editTextDisc.setHint(String.valueOf(String.format("%.2f", discount)));
            double range = 5;

            double maxDis = Double.parseDouble(searchRow.get(wishListPosition).getDiscount()) + range;
            double minDis = Double.parseDouble(searchRow.get(wishListPosition).getDiscount());

            // Both inner branches set the same error. Only the in-range case returns early; every
            // other path falls through and disables txtDone.
            if (discount > maxDis || discount < minDis) {
                if (discount > maxDis) {
                    editTextCarat.setError(context.getResources().getString(R.string.discountError));
                    editTextCarat.requestFocus();

                } else if (discount < minDis) {
                    editTextCarat.setError(context.getResources().getString(R.string.discountError));
                    editTextCarat.requestFocus();

                }

            } else {

                editTextCarat.setError(null);
                txtDone.setEnabled(true);
                txtDone.setClickable(true);
                return;

            }


        } else {
            editTextCarat.setError(null);
            editTextDisc.setHint("");
        }


        txtDone.setEnabled(false);
        txtDone.setClickable(false);


    }


    //Validating Carat
    void validateCarat(List<SearchResult> items, int wishListPosition, EditText editTextCarat, EditText editTextDisc, TextView txtDone) {

        // Turns a discount typed in editTextDisc into an editTextCarat hint from getgRap, rounded
        // to a whole number, and checks the discount against getDisc up to five points above.
        // Example: gRap "1000" and discount 10 give 1000 * 90 / 100 = 900, so the hint is 900.
        // With getDisc "8" the range is 8 to 13: 10 clears the error and enables txtDone, while 20
        // sets it and disables editTextCarat and txtDone.
        double caratdis = -999;
        if (!editTextDisc.getText().toString().trim().isEmpty()) {
            String stringText = editTextDisc.getText().toString().trim();
            // A leading point is replaced by 0 here too. The setText fires the discount watcher,
            // which calls this method again with 0.
            if (stringText.startsWith(".")) {
                editTextDisc.setText("0");
                stringText = "0";
            }
            caratdis = Double.parseDouble(stringText);
        }
        if (caratdis != -999) {

            double carat = ((Double.parseDouble(items.get(wishListPosition).getgRap()) * (100 - caratdis)) / 100);
            editTextCarat.setHint(String.valueOf(Math.round(carat)));
            Double range = 5.00;
            // Despite the names, minDisc holds the upper bound, getDisc plus 5, and maxDisc holds
            // the lower bound, getDisc itself.
            Double minDisc = Double.valueOf(items.get(wishListPosition).getDisc()) + range;
            Double maxDisc = Double.valueOf(items.get(wishListPosition).getDisc());


            // Outside the range, on either side, editTextCarat is disabled as well, so no value
            // can be typed there while the rejected discount stays.
            if ((caratdis < maxDisc) || (caratdis > minDisc)) {
                txtDone.setEnabled(false);
                txtDone.setClickable(false);
                if (caratdis < maxDisc) {
                    editTextDisc.setError(context.getResources().getString(R.string.discountError));
                    editTextDisc.requestFocus();
                    editTextCarat.setEnabled(false);
                    editTextCarat.setClickable(false);

                } else if (caratdis > minDisc) {
                    editTextDisc.setError(context.getResources().getString(R.string.discountError));
                    editTextDisc.requestFocus();
                    editTextCarat.setEnabled(false);
                    editTextCarat.setClickable(false);

                }

            } else {
                // In range, the error is cleared. editTextCarat stays as the discount watcher left
                // it, disabled while the discount field has text.
                editTextDisc.setError(null);
                txtDone.setEnabled(true);
                txtDone.setClickable(true);

            }

        } else {
            // An empty discount clears both the error and the editTextCarat hint.
            editTextDisc.setError(null);
            editTextCarat.setHint("");
        }
    }


}
