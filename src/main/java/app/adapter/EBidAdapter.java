/*
 * Drives one list row per stone on the bid screen. In each row the user enters either a bid
 * discount or a per-carat price, never both. Two text watchers per row store the entry in offers,
 * which stays index-aligned with items, then check it against the listing and show a final
 * percentage. That percentage combines the bid with a terms benefit from BidListFragment's static
 * state and a 0.5-point view discount. Other row actions are sent as LocalBroadcastManager intents
 * carrying the item position, or open StoneDetailFragment3 through MainActivity. Binding fills
 * offers first, silences the watchers while it restores the fields, then re-arms them for the new
 * position.
 */
package app.adapter;

import android.content.Context;
import app.widget.PopupDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.LinkType;
import app.model.SearchSource;
import app.search.BidListFragment;
import app.search.StoneDetailFragment3;
import app.session.PrefsStore;
import app.util.BaseAdapter;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.PlaceOffer;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class EBidAdapter extends BaseAdapter<SearchResult> {
    private Context context;
    boolean wishlistMode;
    /**
     * Formats prices and final percentages to two decimals, so 31.743 shows as "31.74" and 3500 as
     * "3500.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    public static boolean pendingRefresh = false;

    /**
     * Holds one PlaceOffer per row at the same index as items. A value of -999.0 in a slot means
     * nothing is entered. onBindViewHolder pads this list up to items.size(), and the add-bid and
     * save broadcasts send the whole list.
     */
    ArrayList<PlaceOffer> offers = new ArrayList<>();

    boolean loading = false;

    /**
     * Keeps the most recent bid-terms popup built by an info icon click; each click replaces it.
     */
    PopupDialog infoDialog;

    /**
     * Caches every view of one row and the two watchers that belong to it. The watchers are
     * created once per holder, and onBindViewHolder points them at a new position on every bind.
     * Any code that edits etDiscount or etCarat from outside must expect them to fire.
     */
    public class StoneViewHolder extends RecyclerView.ViewHolder {
        private TextView fPerTitle, stoneDetails, stoneLocation, flourView, stoneReport, stoneShape, stoneStock, stoneWeight, locationText,
                labText1, clarityText1, colorText, clarityText, cutText, polishText, symmetryText, florescenceText, labText, discText, totalText, caratText,
                cutText1, polishText1, symmetryText1, ratioText, totalDepthText, tablePercentText, measurementText, florescenceText1;
        private ImageView stoneImage, infoButton, deleteBidIcon, wishlistButton, wishlistIcon, offerIcon, viewRequestIcon, infoIcon, videoIcon, certificateIcon;
        public CheckBox stoneCheck;
        private LinearLayout mainLayout, fancyColorLayout, whiteColorLayout, bidAddLayout;

        private EditText etDiscount, etCarat;
        public DiscountWatcher discountWatcher;
        public CaratWatcher caratWatcher;
        RelativeLayout rlFper;
        private TextView fPerText, bidAddText;

        /**
         * The watchers are passed in rather than created here so that onBindViewHolder can reach
         * them through the public fields to switch them off and retarget them. They are attached
         * to the fields here, once, for the holder's lifetime.
         */
        public StoneViewHolder(View v, DiscountWatcher discountWatcher, CaratWatcher caratWatcher) {
            super(v);
            fPerTitle = v.findViewById(R.id.txtTitleFPer);
            stoneDetails = v.findViewById(R.id.tvStoneDetails);
            stoneLocation = v.findViewById(R.id.tvStoneLocation);
            flourView = v.findViewById(R.id.tvflour);
            infoIcon = v.findViewById(R.id.iv_info);
            etDiscount = v.findViewById(R.id.edtAddDisc);
            etCarat = v.findViewById(R.id.edtAddCts);
            // The filters are set before the watchers are attached, so typed text is filtered
            // before any watcher sees it. Each DecimalInputFilter also receives its own field.
            etDiscount.setFilters(new InputFilter[] { new DecimalInputFilter(4, 2,etDiscount)});
            etCarat.setFilters(new InputFilter[] { new DecimalInputFilter(7, 2,etCarat)});
            deleteBidIcon = v.findViewById(R.id.imgDeleteEBid);
            bidAddLayout = v.findViewById(R.id.eBidAddLayout);
            bidAddText = v.findViewById(R.id.txtEBidAdd);
            fPerText = v.findViewById(R.id.txtFPer);
            stoneCheck = v.findViewById(R.id.stone_check);
            wishlistIcon = v.findViewById(R.id.imgAlreadyWishList);
            offerIcon = v.findViewById(R.id.imgAlreadyOff);
            viewRequestIcon = v.findViewById(R.id.imgHasViewReq);
            wishlistButton = v.findViewById(R.id.img_wishlist);
            stoneImage = v.findViewById(R.id.stone_img);
            stoneReport = v.findViewById(R.id.stone_report);
            stoneShape = v.findViewById(R.id.stoneShape);
            stoneStock = v.findViewById(R.id.stone_stock);
            stoneWeight = v.findViewById(R.id.stone_weight);
            locationText = v.findViewById(R.id.stone_location);
            labText1 = v.findViewById(R.id.stone_lab1);
            colorText = v.findViewById(R.id.stone_color);
            clarityText = v.findViewById(R.id.stone_clearity);
            cutText = v.findViewById(R.id.stone_cut);
            polishText = v.findViewById(R.id.stone_polish);
            symmetryText = v.findViewById(R.id.stone_symmetry);
            florescenceText = v.findViewById(R.id.stone_flu);
            labText = v.findViewById(R.id.stone_lab);
            discText = v.findViewById(R.id.stone_disc);
            totalText = v.findViewById(R.id.stone_total);
            caratText = v.findViewById(R.id.stone_carat);
            infoButton = v.findViewById(R.id.img_info);
            mainLayout = v.findViewById(R.id.mainLayout);
            whiteColorLayout = v.findViewById(R.id.linearWhiteColorLayout);
            fancyColorLayout = v.findViewById(R.id.linearFancyColorLayout);
            clarityText1 = v.findViewById(R.id.stone_clearity1);
            cutText1 = v.findViewById(R.id.stone_cut1);
            polishText1 = v.findViewById(R.id.stone_polish1);
            symmetryText1 = v.findViewById(R.id.stone_symmetry1);
            florescenceText1 = v.findViewById(R.id.stone_flu1);

            ratioText = v.findViewById(R.id.txtRatio);
            totalDepthText = v.findViewById(R.id.txtTotalDepth);
            tablePercentText = v.findViewById(R.id.txtTabPer);
            measurementText = v.findViewById(R.id.txtMeasurement);
            videoIcon = v.findViewById(R.id.imgVideo);
            certificateIcon = v.findViewById(R.id.imgCertificate);

            // From here on, every text change in either field, whether typed or set in code,
            // reaches the matching watcher. The watcher acts only while its active flag is on.
            this.discountWatcher = discountWatcher;
            etDiscount.addTextChangedListener(discountWatcher);
            this.caratWatcher = caratWatcher;
            etCarat.addTextChangedListener(caratWatcher);
            rlFper = v.findViewById(R.id.rl_fper);
        }
    }

    /**
     * Handles a per-carat price entry. It turns the price into the equivalent discount off gRap
     * and shows that as the discount hint. It computes the final percentage, checks the price
     * against the listed carat value, and records both the validity flag and the derived discount
     * on the row's offer. -999.0 means the carat field is empty.
     */
    private void validateCarat(int pos, StoneViewHolder holder, double currentCarat) {
        double holderDiscount = 0.0;
        // The row gets an extra 0.5-point deduction only when it has no view request. The same
        // rule appears in every method that computes the final percentage.
        double viewDiscount =  items.get(pos).isHasViewRequest() ? 0.0 : 0.5;
        // An empty entry clears the error, restores the default discount hint, shows "0" as the
        // final percentage and counts the carat side as valid. holderDiscount stays 0.0 in this
        // case.
        if (currentCarat == -999.0) {
            holder.etCarat.setError(null);
            holder.etDiscount.setHint(context.getResources().getString(R.string.disc));
            holder.fPerText.setText("0");
            offers.get(pos).setCarat(true);
        } else {
            // Converts the price to a discount: with gRap 5000 and an entry of 3500, 3500 / 5000 ×
            // 100 = 70, so the discount is 30.
            holderDiscount = 100.0 - ((currentCarat / Double.parseDouble(items.get(pos).getgRap())) * 100);
            // A row with no bid id uses the screen-wide terms from BidListFragment. A row that
            // already has a bid uses the terms saved with that bid. The same choice is repeated in
            // each pricing method and in the breakdown popup.
            String entryPointTerms=items.get(pos).getBidId() == null || items.get(pos).getBidId().isEmpty() ?
                    BidListFragment.bidTerms : items.get(pos).getBidTerms();
            String entryPointTermsDay=items.get(pos).getBidId() == null || items.get(pos).getBidId().isEmpty() ?
                    BidListFragment.bidTermsDays : items.get(pos).getBidTermsDay();
            double benefitDiscount=BidListFragment.getSignedSaleValue(entryPointTerms,entryPointTermsDay);
            // gRap and weight both cancel out of this product, so the result depends only on the
            // three percentages. For a discount of 30, a benefit of 2 and a view discount of 0.5:
            // 70 × 0.98 × 0.995 = 68.257, so the final percentage is 31.743 and shows as "31.74".
            double fPer = 100.0 - Double.parseDouble(items.get(pos).getgRap()) * ((100.0 - holderDiscount) / 100.0)
                    * ((100.0 - benefitDiscount) / 100.0) * ((100.0 - viewDiscount) / 100.0) * 1.0
                    * Double.parseDouble(items.get(pos).getWeight()) / Double.parseDouble(items.get(pos).getWeight())
                    / Double.parseDouble(items.get(pos).getgRap()) * 100.0;

            // The derived discount goes into the other field's hint, not its text, so it does not
            // trigger the discount watcher.
            holder.etDiscount.setHint(String.format("%.2f", holderDiscount));
            holder.fPerText.setText(String.valueOf(priceFormat.format(fPer)));

            // The listing's carat value is the minimum accepted price. An entry below it sets the
            // ctsError1 error, takes focus and marks the carat side invalid. Any other entry
            // clears the error and marks it valid.
            double disc = Double.parseDouble(items.get(pos).getCarat());


            double innerDisc = Double.parseDouble(items.get(pos).getDisc());

            // validations
            if (currentCarat < disc) {
                String error = context.getResources().getString(R.string.ctsError1);
                holder.etCarat.setError(error);
                holder.etCarat.requestFocus();
                offers.get(pos).setCarat(false);

            } else {
                holder.etCarat.setError(null);
                offers.get(pos).setCarat(true);
            }
        }
        // The derived discount is stored on every path; it is 0.0 when the field is empty.
        offers.get(pos).setHolderDiscountValue(holderDiscount);
    }

    /**
     * Fills a row from a bid offer discount already on record. It shows the matching per-carat
     * price as the carat hint and the final percentage, and marks the discount side valid when
     * offers is non-empty. It then locks the carat field, so only the discount can be edited.
     */
    private void applyBidOffer(int pos, StoneViewHolder holder, double currentDiscount) {
        double viewDiscount =  items.get(pos).isHasViewRequest() ? 0.0 : 0.5;
        double laveDiscount = Double.parseDouble(items.get(pos).getgRap());
        // Price at the given discount: gRap 5000 at 30% gives 5000 × 70 / 100 = 3500, which shows
        // as "3500.00".
        double currentHolderRate = laveDiscount * (100.0 - currentDiscount) / 100.0;

        String entryPointTerms=items.get(pos).getBidId() == null || items.get(pos).getBidId().isEmpty() ?
                BidListFragment.bidTerms : items.get(pos).getBidTerms();
        String entryPointTermsDay=items.get(pos).getBidId() == null || items.get(pos).getBidId().isEmpty() ?
                BidListFragment.bidTermsDays : items.get(pos).getBidTermsDay();
        double benefitDiscount=BidListFragment.getSignedSaleValue(entryPointTerms,entryPointTermsDay);
        double fPer = 100.0 - Double.parseDouble(items.get(pos).getgRap()) * ((100.0 - currentDiscount) / 100.0)
                * ((100.0 - benefitDiscount) / 100.0) * ((100.0 - viewDiscount) / 100.0) * 1.0
                * Double.parseDouble(items.get(pos).getWeight()) / Double.parseDouble(items.get(pos).getWeight())
                / Double.parseDouble(items.get(pos).getgRap()) * 100.0;

        holder.etCarat.setHint(String.valueOf(priceFormat.format(currentHolderRate)));
        holder.fPerText.setText(String.valueOf(priceFormat.format(fPer)));

        // offers.get(pos) would throw on an empty list, so the flag is only set once binding has
        // filled it.
        if (offers.size()>0){
            offers.get(pos).setDiscount(true);
        }
        // Locks the carat field after the hint is set, so a stored discount keeps the two fields
        // exclusive, as DiscountWatcher does for typed ones.
        holder.etCarat.setEnabled(false);
    }
    /**
     * Returns the discount left after the view deduction and the terms benefit are applied to a
     * listed discount. When bid fees are on, this is the value a row displays. The rate is worked
     * out in price terms from gRap and then turned back into a discount.
     */
    private double computeBidDiscount(int pos, StoneViewHolder holder, double currentDiscount) {
        double viewDiscount= items.get(pos).isHasViewRequest() ? 0.0 : 0.5;
        double totalRap = Double.parseDouble(items.get(pos).getgRap());
        // bidRate starts as a percentage of gRap, 100 minus the discount, and the next step turns
        // it into a price.
        double bidRate = 100.0-currentDiscount;
        String entryPointTerms;
        String entryPointTermsDay;
        if (items.get(pos).getBidId() != null && !items.get(pos).getBidId().isEmpty()) {
            BidListFragment.getSignedSaleValue(items.get(pos).getBidTerms(), items.get(pos).getBidTermsDay());
            // With a discount of 25 and gRap 5000: 5000 × 0.75 × 0.995 = 3731.25. The two branches
            // compute the same rate and differ only in which terms they pick.
            bidRate = totalRap * (bidRate / 100.0) * ((100.0-viewDiscount) / 100.0);
            entryPointTerms = items.get(pos).getBidTerms();
            entryPointTermsDay = items.get(pos).getBidTermsDay();
        } else {
            BidListFragment.getSignedSaleValue(BidListFragment.bidTerms, BidListFragment.bidTermsDays);
            bidRate = totalRap * (bidRate / 100.0) * ((100.0-viewDiscount) / 100.0);
            entryPointTerms = BidListFragment.bidTerms;
            entryPointTermsDay = BidListFragment.bidTermsDays;
        }
        // The terms benefit is applied last. With a benefit of 2, 3731.25 × 0.98 = 3656.625.
        double saleValue=BidListFragment.getSignedSaleValue(entryPointTerms, entryPointTermsDay);
        bidRate = bidRate * ((100.0-saleValue )/ 100.0);
        // Converts the price back to a discount: 100 − 3656.625 / 5000 × 100 = 26.8675, so bind
        // shows "26.87".
        double bidDiscount = 100.0 - (bidRate / totalRap) * 100;
        return bidDiscount;
    }

    /**
     * Handles a bid discount entry. It shows the matching per-carat price as the carat hint and
     * the final percentage, checks the discount against the listed one plus the allowed margin,
     * and sets the offer's discount flag. -999.0 means the field is empty; it resets the hints and
     * leaves the flag valid.
     */
    private void validateDiscount(int pos, StoneViewHolder holder, double currentDiscount) {
        double viewDiscount = items.get(pos).isHasViewRequest() ? 0.0 : 0.5;
        // An empty field restores the default carat hint and shows "0". It then falls through to
        // the valid flag at the end.
        if (currentDiscount == -999.0) {
            holder.etDiscount.setError(null);
            holder.etCarat.setHint(context.getResources().getString(R.string.cts));
            holder.fPerText.setText("0");
        } else {
            double totalRap = Double.parseDouble(items.get(pos).getgRap());
            // Price at the entered discount: gRap 5000 at 30% gives 3500, which shows as "3500.00"
            // in the carat hint.
            double currentHolderRate = totalRap * (100.0 - currentDiscount) / 100.0;


             String entryPointTerms=items.get(pos).getBidId() == null || items.get(pos).getBidId().isEmpty() ?
                     BidListFragment.bidTerms : items.get(pos).getBidTerms();
             String entryPointTermsDay=items.get(pos).getBidId() == null || items.get(pos).getBidId().isEmpty() ?
                     BidListFragment.bidTermsDays : items.get(pos).getBidTermsDay();
             double benefitDiscount=BidListFragment.getSignedSaleValue(entryPointTerms,entryPointTermsDay);
             double fPer = 100.0 - Double.parseDouble(items.get(pos).getgRap()) * ((100.0 - currentDiscount) / 100.0)
                     * ((100.0 - benefitDiscount) / 100.0) * ((100.0 - viewDiscount) / 100.0) * 1.0
                     * Double.parseDouble(items.get(pos).getWeight()) / Double.parseDouble(items.get(pos).getWeight())
                     / Double.parseDouble(items.get(pos).getgRap()) * 100.0;

            // The carat field is disabled while a discount is entered, so only its hint is set
            // here and the carat watcher is not triggered.
            holder.etCarat.setHint(String.valueOf(priceFormat.format(currentHolderRate)));
            holder.fPerText.setText(String.valueOf(priceFormat.format(fPer)));

            double innerDisc = Double.valueOf(items.get(pos).getDisc());
            innerDisc = Double.valueOf(items.get(pos).getDisc());
            // This uses currentDiscount as already parsed by the watcher, so a field starting
            // with "." is read with a "0" in front.
            double currentDis = currentDiscount;
            // As on the other bid screens, the bid may exceed the listed discount by up to 5
            // points (10 for a fancy colour). On error it returns early, so the valid flag below
            // is skipped and the offer stays marked invalid.
            if (currentDis > innerDisc + (items.get(pos).isFancyColor() ? 10 : 5)) {
                String error = context.getResources().getString(R.string.discountError1);
                holder.etDiscount.setError(error);
                holder.etDiscount.requestFocus();
                offers.get(pos).setDiscount(false);
                return;
            } else {
                holder.etDiscount.setError(null);
            }
        }
        offers.get(pos).setDiscount(true);
    }

    /**
     * Reacts to edits in one row's carat field. It writes the entry into offers at the current
     * position and runs validateCarat. While the field holds text it disables the discount field;
     * when the field is cleared it re-enables both.
     */
    class CaratWatcher implements TextWatcher {
        private int pos;
        /**
         * Holds the last parsed entry, with -999.0 when the field is empty, and is passed to
         * validateCarat.
         */
        double currentAmount = -999.0;
        private StoneViewHolder holder;
        /**
         * Off while onBindViewHolder restores the field text, so programmatic setText calls do not
         * rewrite offers or run validation.
         */
        private boolean active;

        void setPosition(int pos) {
            this.pos = pos;
        }

        void setActive(boolean flag) {
            active = flag;
        }

        void setHolder(StoneViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (offers.isEmpty()) {
                offers.set(pos, new PlaceOffer(-999.0, -999.0, items.get(pos).getSerialNo()));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every change to offers and every validation below happens only while the watcher is
            // active.
            if(active) {
                // Clearing the field replaces the row's offer with a blank one and frees both
                // fields. validateCarat then runs with -999.0 and resets the hint and the final
                // percentage.
                if (editable.toString().equals("")) {
                    holder.etCarat.setEnabled(true);
                    holder.etCarat.setClickable(true);
                    holder.etDiscount.setEnabled(true);
                    holder.etDiscount.setClickable(true);
                    holder.etDiscount.setHint(context.getResources().getString(R.string.disc));
                    holder.etCarat.setHint(context.getResources().getString(R.string.cts));

                    // The setCarat(false) call acts on the offer that the next line replaces, so
                    // the new blank offer keeps whatever flags PlaceOffer starts with.
                    currentAmount = -999.0;
                    offers.get(pos).setCarat(false);
                    offers.set(pos, new PlaceOffer(-999.0, -999.0, items.get(pos).getSerialNo()));

                } else {
                    // While a carat price is entered, the discount field is disabled. Each row
                    // therefore stores at most one of the two values, with -999.0 in the other
                    // slot.
                    holder.etCarat.setEnabled(true);
                    holder.etCarat.setClickable(true);
                    holder.etDiscount.setEnabled(false);
                    holder.etDiscount.setClickable(false);
                    // A leading "." gets a "0" in front, so a lone "." reads as 0 while the user
                    // is still typing and ".5" as 0.5.
                    if (editable.toString().startsWith(".")) {
                        currentAmount = Double.parseDouble("0" + editable.toString());
                        offers.set(pos, new PlaceOffer(-999.0, Double.parseDouble("0" + editable.toString()), items.get(pos).getSerialNo()));
                    } else {
                        currentAmount = Double.parseDouble(editable.toString());
                        offers.set(pos, new PlaceOffer(-999.0, Double.parseDouble(editable.toString()), items.get(pos).getSerialNo()));
                    }
                }
                // Runs after the offer is replaced, so the flags and derived discount that
                // validateCarat sets land on the new offer.
                validateCarat(pos, holder, currentAmount);
            }
        }
    }

    /**
     * Mirrors CaratWatcher for the discount field: it stores the entry in offers at the current
     * position, locks the carat field while text is present and runs validateDiscount. It keeps no
     * parsed value between changes.
     */
    class DiscountWatcher implements TextWatcher {
        private int pos;
        private StoneViewHolder holder;
        private boolean active;

        void setPosition(int pos) {
            this.pos = pos;
        }

        void setActive(boolean flag) {
            this.active = flag;
        }

        void setHolder(StoneViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (offers.isEmpty()) {
                offers.set(pos, new PlaceOffer(-999.0, -999.0, items.get(pos).getSerialNo()));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Inactive while bind restores the text, so restoring a saved discount does not
            // replace the offer a second time.
            if (active) {
                double currentAmount;
                // An empty field frees both fields, restores both default hints and puts a blank
                // offer at the position. validateDiscount then receives -999.0.
                if (editable.toString().equals("")) {
                    holder.etCarat.setEnabled(true);
                    holder.etCarat.setClickable(true);
                    holder.etDiscount.setEnabled(true);
                    holder.etDiscount.setClickable(true);
                    holder.etDiscount.setHint(context.getResources().getString(R.string.disc));
                    holder.etCarat.setHint(context.getResources().getString(R.string.cts));

                    offers.get(pos).setDiscount(false);
                    currentAmount = -999.0;
                    offers.set(pos, new PlaceOffer(-999.0, -999.0, items.get(pos).getSerialNo()));

                } else {
                    // Disabling the carat field keeps the pair exclusive; a non-empty discount
                    // means the carat slot of the offer is -999.0.
                    holder.etCarat.setEnabled(false);
                    holder.etCarat.setClickable(false);
                    holder.etDiscount.setEnabled(true);
                    holder.etDiscount.setClickable(true);

                    // A value starting with "." is read with a "0" in front: "." as 0, ".5" as 0.5.
                    if (!editable.toString().startsWith(".")) {
                        currentAmount = Double.parseDouble(editable.toString());
                        offers.set(pos, new PlaceOffer(Double.parseDouble(editable.toString()), -999.0, items.get(pos).getSerialNo()));
                    } else {
                        currentAmount = Double.parseDouble("0" + editable.toString());
                        offers.set(pos, new PlaceOffer(Double.parseDouble("0" + editable.toString()), -999.0, items.get(pos).getSerialNo()));
                    }

                }
                // Runs after the new offer is stored, so the valid or invalid flag it sets is kept
                // on that offer.
                validateDiscount(pos, holder, currentAmount);
            }
        }
    }

    /**
     * The context is used for resources, broadcasts, Glide and popups. It is also cast to
     * MainActivity when a detail screen is opened, so it must be that activity.
     */
    public EBidAdapter(Context context, boolean wishlistMode) {
        super(context);
        this.context = context;
        this.wishlistMode = wishlistMode;
    }

    /**
     * Each holder gets its own new pair of watchers. They are bound to no position until
     * onBindViewHolder sets one.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_bid_adapter, parent, false);
        return new StoneViewHolder(v, new EBidAdapter.DiscountWatcher(), new EBidAdapter.CaratWatcher());
    }

    /**
     * Binds one row. It pads offers, sets the badges and the add or edit bid button, and fills the
     * stone fields and prices. It restores the row's own entry with the watchers off, then re-arms
     * them and wires every click. The listeners capture position and result from this bind, so
     * they act on this row until the holder is bound again.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof StoneViewHolder) {

            StoneViewHolder holder = (StoneViewHolder) viewHolder;

            // Adds an empty PlaceOffer for each item that has none yet, so every row keeps its
            // offer at its own position across binds.
            for (int i = offers.size(); i < items.size(); i++) {
                offers.add(i, new PlaceOffer(-999.0, -999.0, items.get(i).getSerialNo()));
            }

            // result and position are captured by the listeners below, so a click always refers to
            // the item this bind showed.
            SearchResult result = items.get(position);

            if(result.isHasViewRequest()) {
                holder.viewRequestIcon.setVisibility(View.VISIBLE);
            } else {
                holder.viewRequestIcon.setVisibility(View.GONE);
            }

            if (result.isInWishlist()) {
                holder.wishlistIcon.setVisibility(View.VISIBLE);
            } else {
                holder.wishlistIcon.setVisibility(View.GONE);
            }

            if (result.isInOffer()) {
                holder.offerIcon.setVisibility(View.VISIBLE);
            } else {
                holder.offerIcon.setVisibility(View.GONE);
            }

            // A view request takes priority over the offer badge: the view-request icon is shown
            // and the offer icon hidden even when the stone is also in an offer.
            if(result.isHasViewRequest()){
                holder.viewRequestIcon.setVisibility(View.VISIBLE);
                holder.offerIcon.setVisibility(View.GONE);
            }
            // Each bind starts with the input area closed and the button showing. A recycled
            // holder therefore never shows another row's open bid inputs.
            holder.bidAddText.setVisibility(View.VISIBLE);
            holder.bidAddLayout.setVisibility(View.GONE);
            // A row with a bid id shows the edit label on green with the delete icon. A row
            // without one shows the add label on the primary colour and hides the delete icon.
            if (items.get(position).getBidId()!=null && !items.get(position).getBidId().isEmpty()) {
                holder.deleteBidIcon.setVisibility(View.VISIBLE);
                holder.bidAddText.setText(context.getResources().getString(R.string.editEBid));
                holder.bidAddText.setTextColor(context.getResources().getColor(R.color.text_black));
                // The cast requires the button's background to be a GradientDrawable; its colour
                // is set on that drawable object.
                GradientDrawable drawable = (GradientDrawable)holder.bidAddText.getBackground();
                drawable.setColor(Color.parseColor("#48C816"));
            } else {
                holder.bidAddText.setText(context.getResources().getString(R.string.addBid));
                holder.bidAddText.setTextColor(context.getResources().getColor(R.color.white));
                GradientDrawable drawable = (GradientDrawable)holder.bidAddText.getBackground();
                drawable.setColor(context.getResources().getColor(R.color.colorPrimary));
                holder.deleteBidIcon.setVisibility(View.GONE);
            }
            Glide.with(context).load(result.getShapeImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.stoneImage);
            holder.stoneReport.setText(result.getReport());
            holder.stoneShape.setText(result.getStoneName());
            holder.stoneStock.setText(result.getSerialNo());
            // A double comma in the colour gets spaces inserted between the commas. The same
            // replacement is used again in the details line below.
            holder.colorText.setText(result.getColor().contains(",,") ? result.getColor().replace(",,", ",  ,") : result.getColor());

            // The summary line reads: serial, weight, colour, clarity, cut, polish and symmetry,
            // with the last three separated by "  -  ".
            String pktDetails = result.getSerialNo() + " " + result.getWeight() + " "
                    + (result.getColor().contains(",,") ? result.getColor().replace(",,", ",  ,") : result.getColor()) + " "
                    + result.getClarity() + " " + result.getCut() + "  -  " + result.getPolish() + "  -  "
                    + result.getSymmetry();
            Spannable stoneDetails = new SpannableString(pktDetails);
            // Everything from the first place the clarity text appears up to the end is drawn in
            // the dark primary colour. indexOf finds the first match, so a clarity string that
            // also occurs earlier in the line moves the start of the colouring.
            stoneDetails.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark)), pktDetails.indexOf(result.getClarity()), pktDetails.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View v) {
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
            // LinkMovementMethod lets the text view pass taps to any ClickableSpan in its text.
            holder.stoneDetails.setMovementMethod(LinkMovementMethod.getInstance());
            holder.stoneDetails.setText(stoneDetails);
            holder.stoneLocation.setText(result.getLab());
            holder.flourView.setText(result.getFlorescence());
            holder.clarityText.setText(result.getClarity());
            holder.clarityText1.setText(result.getClarity());
            holder.cutText.setText(result.getCut());
            holder.cutText1.setText(result.getCut());
            holder.polishText.setText(result.getPolish());
            holder.polishText1.setText(result.getPolish());
            holder.symmetryText.setText(result.getSymmetry());
            holder.symmetryText1.setText(result.getSymmetry());
            holder.labText.setText(result.getLab());
            // With bid fees off, the row shows the listed discount and carat value and the
            // final-percentage area. With fees on, it shows the values after computeBidDiscount's
            // deductions and hides that area.
            if (!BidListFragment.bidFeeEnabled) {
                holder.discText.setText(String.format("%.2f", Double.parseDouble("" + (Double.parseDouble(result.getDisc())))));
                holder.rlFper.setVisibility(View.VISIBLE);
                holder.caratText.setText(result.getCarat());
            } else {
                // computeBidDiscount is run twice with the same inputs, once for the discount text
                // and once for the price below.
                holder.discText.setText(String.format("%.2f", Double.parseDouble("" + (computeBidDiscount(position, holder, Double.parseDouble(result.getDisc()))))));
                holder.rlFper.setVisibility(View.GONE);
                // The displayed price is gRap at the adjusted discount: with gRap 5000 and
                // 26.8675, 5000 × 73.1325 / 100 ≈ 3656.6.
                double caratAmount=Double.parseDouble(result.getgRap()) * (100.0-computeBidDiscount(position, holder, Double.parseDouble(result.getDisc()))) / 100.0;
                holder.caratText.setText(String.format("%.2f", Double.parseDouble("" + (caratAmount))));
            }
            holder.totalText.setText(result.getTotal());
            holder.stoneWeight.setText(result.getWeight());
            holder.florescenceText.setText(result.getFlorescence());
            holder.florescenceText1.setText(result.getFlorescence());
            holder.measurementText.setText(result.getMeasurement());
            holder.tablePercentText.setText(result.getTablePercentage());
            holder.totalDepthText.setText(result.getTotDepth());
            holder.ratioText.setText(result.getRatio());
            holder.locationText.setText(result.getLocation());
            holder.labText1.setText(result.getLab());

            // The fields show this row's own entry, not the text and state left by the row this
            // holder showed before. The watchers are off while it is set; the hints follow it.
            holder.discountWatcher.setActive(false);
            holder.caratWatcher.setActive(false);
            PlaceOffer rowOffer = offers.get(position);
            holder.etDiscount.setText(rowOffer.getDiscountValue() == -999.0 ? "" : String.format(Locale.US, "%.2f", rowOffer.getDiscountValue()));
            holder.etCarat.setText(rowOffer.getCaratValue() == -999.0 ? "" : String.format(Locale.US, "%.2f", rowOffer.getCaratValue()));
            holder.etDiscount.setError(null);
            holder.etCarat.setError(null);
            holder.etDiscount.setEnabled(rowOffer.getCaratValue() == -999.0);
            holder.etDiscount.setClickable(rowOffer.getCaratValue() == -999.0);
            holder.etCarat.setEnabled(rowOffer.getDiscountValue() == -999.0);
            holder.etCarat.setClickable(rowOffer.getDiscountValue() == -999.0);
            holder.etDiscount.setHint(context.getResources().getString(R.string.disc));
            holder.etCarat.setHint(context.getResources().getString(R.string.cts));
            holder.fPerText.setText("0");
            if (rowOffer.getDiscountValue() != -999.0) {
                validateDiscount(position, holder, rowOffer.getDiscountValue());
            } else if (rowOffer.getCaratValue() != -999.0) {
                validateCarat(position, holder, rowOffer.getCaratValue());
            }

            // The watchers are turned back on only after the restored text and validation are in
            // place. They are then pointed at this position and holder, so the next user edit
            // updates the right offer.
            holder.discountWatcher.setPosition(position);
            holder.discountWatcher.setActive(true);
            holder.discountWatcher.setHolder(holder);

            holder.caratWatcher.setPosition(position);
            holder.caratWatcher.setActive(true);
            holder.caratWatcher.setHolder(holder);

            // The button works as a two-step control. The first tap opens the input area and
            // relabels the button. Once the area is open, a tap sends bidActionClick with the
            // position and the full offers list for the listener to save.
            holder.bidAddText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The open input area is how this handler tells a save tap from an opening
                    // tap.
                    if (holder.bidAddLayout.getVisibility() == View.VISIBLE) {
                        Intent intent = new Intent("bidActionClick");
                        intent.putExtra("itemPosition", position);
                        intent.putParcelableArrayListExtra("mdiscountArrlist", offers);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                    // Without screen-wide terms or term days the input area never opens. The tap
                    // is turned into a bidActionClick broadcast with the offers list and ends
                    // here.
                    if (BidListFragment.bidTerms.isEmpty()||BidListFragment.bidTermsDays.isEmpty()) {
                        Intent intent = new Intent("bidActionClick");
                        intent.putExtra("itemPosition", position);
                        intent.putParcelableArrayListExtra("mdiscountArrlist", offers);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        return;
                    }else {
                        // The field's tag is set to this position just before the check below
                        // reads it back.
                        holder.etDiscount.setTag(position);
                        if (items.size() > 0 && items.get(position).getBidId() != null && !items.get(position).getBidId().isEmpty()) {
                            // Only an existing bid with a positive recorded offer discount is
                            // pre-filled. Other rows open with whatever the fields already hold.
                            if (result.getBidOfferDisc()>0.0) {
                                if (holder.etDiscount.getTag().toString()
                                        .equals(String.valueOf(position))) {
                                    // Pre-fills only an empty field. Because the watcher is
                                    // active, this setText runs DiscountWatcher, which stores the
                                    // value in offers and validates it before applyBidOffer runs.
                                    if (holder.etDiscount.getText().toString().trim().matches(""))
                                        holder.etDiscount.setText(String
                                                .format(Locale.US, "%.2f", items.get(position).getBidOfferDisc()));
                                    // applyBidOffer then sets the carat hint from the offer
                                    // discount and locks the carat field.
                                    if (offers.size()>0)
                                        applyBidOffer(position, holder, items.get(position).getBidOfferDisc());
                                }
                            }
                        }
                        // Switches the button to the save label on the line colour and shows the
                        // delete icon, which for an unsaved row lets the user cancel the entry.
                        holder.bidAddText.setText(context.getResources().getString(R.string.saveBid));
                        holder.bidAddText.setTextColor(context.getResources().getColor(R.color.white));
                        GradientDrawable drawable = (GradientDrawable)holder.bidAddText.getBackground();
                        drawable.setColor(context.getResources().getColor(R.color.line_color));
                        holder.deleteBidIcon.setVisibility(View.VISIBLE);

                        // Opening the area here is what makes the next tap on this button count as
                        // a save.
                        holder.bidAddLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // For a saved bid, the tap sends bidDeleteClick with the bid id and PktMasterId, and
            // this row changes nothing itself. For an unsaved entry, it resets the row locally to
            // its add-bid state.
            holder.deleteBidIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (result.getBidId()!=null && !result.getBidId().isEmpty()) {
                        Intent intent = new Intent("bidDeleteClick");
                        intent.putExtra("itemPosition", position);
                        intent.putExtra("bidId", result.getBidId());
                        intent.putExtra("PktMasterId", result.getPktMasterId());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else {
                        // Replaces the row's offer with a blank one before the fields are cleared.
                        // setText("") below then runs the active watchers, which store a blank
                        // offer again and reset the hints.
                        offers.set(position, new PlaceOffer(-999.0, -999.0, result.getSerialNo()));
                        holder.etDiscount.setError(null);
                        holder.etCarat.setError(null);
                        holder.etDiscount.setEnabled(true);
                        holder.etCarat.setEnabled(true);
                        offers.get(position).setDiscount(false);
                        offers.get(position).setCarat(false);
                        holder.etCarat.setHint(context.getResources().getString(R.string.cts));
                        holder.etDiscount.setHint(context.getResources().getString(R.string.disc));
                        holder.fPerText.setText("0");
                        // Clearing the carat field first and the discount field second runs both
                        // watchers, so neither field is left disabled by the other.
                        holder.etCarat.setText("");
                        holder.etDiscount.setText("");
                        holder.bidAddLayout.setVisibility(View.GONE);
                        holder.bidAddText.setText(context.getResources().getString(R.string.addBid));
                        holder.bidAddText.setTextColor(context.getResources().getColor(R.color.white));
                        GradientDrawable drawable = (GradientDrawable)holder.bidAddText.getBackground();
                        drawable.setColor(context.getResources().getColor(R.color.colorPrimary));
                        holder.deleteBidIcon.setVisibility(View.GONE);
                    }
                }
            });

            // The wishlist, stock number and info button only broadcast the tapped position. The
            // stock number and info button send the same stoneDemandInfoClick action.
            holder.wishlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("cartStoneWishListClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            holder.stoneStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("stoneDemandInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            holder.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("stoneDemandInfoClick");
                    intent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
            // The old listener is removed before the checked state is set. This stops a recycled
            // holder's previous listener from broadcasting a toggle for the wrong row.
            holder.stoneCheck.setOnCheckedChangeListener(null);
            holder.stoneCheck.setChecked(result.isSelected());
            holder.stoneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // With no connection, the toggle is put back, and no colour change and no
                    // broadcast follow.
                    if (!DialogHelper.isNetworkAvailable(context)) {
                        Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                        compoundButton.setOnCheckedChangeListener(null);
                        compoundButton.setChecked(!isChecked);
                        compoundButton.setOnCheckedChangeListener(this);
                        return;
                    }
                    // The row colour picks the first match in this order: checked, hold, new
                    // arrival, revised, twin, in view, otherwise white.
                    holder.mainLayout.setBackgroundColor(isChecked ? context.getResources().getColor(R.color.primary_transparent2) :
                            (items.get(position).isHold() ? context.getResources().getColor(R.color.orange) :
                                    (items.get(position).isNewArrival() ? context.getResources().getColor(R.color.light_green) :
                                            (items.get(position).isRevised() ? context.getResources().getColor(R.color.light_pink) :
                                                    (items.get(position).isTwin() ? context.getResources().getColor(R.color.twin_bg) :
                                                        (items.get(position).isInView() ? context.getResources().getColor(R.color.inview_yellow): Color.parseColor("#FFFFFF")
                                            ))))));
                    // The checked state reaches the list's owner only through this broadcast; the
                    // adapter itself changes only the background.
                    Intent intent = new Intent("checkDemandClick");
                    intent.putExtra("itemPosition", position);
                    intent.putExtra("itemCheckedOrNot", isChecked);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
            // Rows with the phygital flag get an animated GIF icon loaded through Glide; other
            // rows get the static video icon.
            if(items.get(position).isPhygitalActive()){
                Glide.with(context)
                        .asGif()
                        .load(R.drawable.ic_video_phyigital_star)
                        .into(holder.videoIcon);
            }else {
                holder.videoIcon.setImageResource(R.drawable.ic_vid);
            }

            // Opens the detail screen on the phygital view or the video link, depending on the
            // row's flag, with SearchSource.search. The certificate icon opens the same screen on
            // the PDF link.
            holder.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinkType linkType =
                            items.get(position).isPhygitalActive() ? LinkType.phygital : LinkType.videoLink;
                    String stno =  items.get(position).getStock();
                    String pktNo = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();
                    String tag = StoneDetailFragment3.class.getName();
                    ((MainActivity) context).openFragment(new StoneDetailFragment3(searchId,stno, pktNo, linkType, new HashMap<>(), true, SearchSource.search), tag, true);
                }
            });
            holder.certificateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinkType linktype = LinkType.pdfLink;
                    String stno =  items.get(position).getStock();
                    String pktNo = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();
                    String tag = StoneDetailFragment3.class.getName();
                    ((MainActivity) context).openFragment(new StoneDetailFragment3(searchId,stno, pktNo, linktype, new HashMap<>(), true, SearchSource.search), tag, true);
                }
            });
            // At bind time the colour picks the first match in this order: checked, hold, twin,
            // new arrival, revised, in view, otherwise the white colour resource.
            holder.mainLayout.setBackgroundColor(
                    holder.stoneCheck.isChecked() ? context.getResources().getColor(R.color.primary_transparent2) :
                            (items.get(position).isHold() ? context.getResources().getColor(R.color.orange) :
                                            (items.get(position).isTwin() ? context.getResources().getColor(R.color.twin_bg) :
                                                    (items.get(position).isNewArrival() ? context.getResources().getColor(R.color.light_green) :
                                                            (items.get(position).isRevised() ? context.getResources().getColor(R.color.light_pink) :
                                                                (items.get(position).isInView() ? context.getResources().getColor(R.color.inview_yellow) : context.getResources().getColor(R.color.white))))))
                                            );
            // A tap anywhere else on the row opens the detail screen on the video link, with
            // SearchSource.Ebid as the source.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String stno =  items.get(position).getStock();
                    String pktNo = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();
                    String tag = StoneDetailFragment3.class.getName();
                    ((MainActivity) context).openFragment(new StoneDetailFragment3(searchId,stno, pktNo, LinkType.videoLink, new HashMap<>(), true, SearchSource.Ebid), tag, true);
                }
            });

            // Builds a text breakdown of the final percentage for a popup: rap, bid discount, view
            // deduction, terms benefit and the final value shown on the row.
            holder.fPerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view deduction here uses the same has-view-request rule as the pricing
                    // methods.
                    double viewDiscount=items.get(position).isHasViewRequest()?0.0:0.5;
                    String entryPointTerms = items.get(position).getBidId() == null || items.get(position).getBidId().isEmpty() ?
                            BidListFragment.bidTerms : items.get(position).getBidTerms();
                    String entryPointTermsDay = items.get(position).getBidId() == null || items.get(position).getBidId().isEmpty() ?
                            BidListFragment.bidTermsDays : items.get(position).getBidTermsDay();
                    // The benefit shown here comes from getSaleValue, while the pricing methods
                    // use getSignedSaleValue for the same terms.
                    double benefitDiscount=BidListFragment.getSaleValue(entryPointTerms,entryPointTermsDay);
                    String fPerDiscount = "";
                    // Typed text takes priority. An empty field falls back to the hint, which
                    // holds the discount derived from a carat entry; the default label counts as
                    // no value. A field showing 30 gives "30 %".
                    if (holder.etDiscount.getText().toString().trim().isEmpty()) {
                        if (holder.etDiscount.getHint().toString().equals(context.getResources().getString(R.string.disc))) {
                            fPerDiscount = "";
                        } else {
                            fPerDiscount = holder.etDiscount.getHint().toString() + " %";
                        }
                    } else {
                        fPerDiscount = holder.etDiscount.getText().toString() + " %";
                    }

                    String fPerTitle=context.getResources().getString(R.string.fPer_breakout);
                    String ratText=context.getResources().getString(R.string.rapTitle)+" "+result.getgRap();
                    String discText=context.getResources().getString(R.string.bidTitle)+" "+fPerDiscount;
                    String viewdiscText=context.getResources().getString(R.string.blindDisc)+" "+viewDiscount+" %";
                    String fpercent=context.getResources().getString(R.string.termsBenifit)+" "+benefitDiscount+" %";
                    String fper=context.getResources().getString(R.string.fPerTitle)+" "+holder.fPerText.getText().toString()+" %";

                    // The popup shows six lines: a title, then rap, bid, view deduction, terms
                    // benefit and the final percentage.
                    String totalPopText=fPerTitle+"\n"+ratText+ "\n"+discText+"\n"+viewdiscText+"\n"+fpercent+"\n"+fper;
                    showInfoPopup(view,totalPopText);
                }
            });
            // The final-percentage title shows the note saved in PrefsStore as a popup anchored to
            // the title.
            holder.fPerTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTermsPopup(view, holder.mainLayout);
                }
            });
            // The location and fluorescence cells are highlighted only when the stone has an
            // inscription or a fluorescence colour. Their popups below open only in those same
            // cases.
            if (result.isInscription()) {
                holder.stoneLocation.setBackgroundColor(context.getResources().getColor(R.color.inscription_color));
            } else {
                holder.stoneLocation.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            if (result.isflourColor()) {
                holder.flourView.setBackgroundColor(context.getResources().getColor(R.color.flour));
            } else {
                holder.flourView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
            holder.stoneLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
            // The fluorescence note is read once per bind and captured by the listener, so the
            // popup shows the value from the last bind.
            String florescenceinfo=result.getflourcolor();
            holder.flourView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (result.isflourColor()) {
                        new PopupDialog.Builder(context)
                                .anchorView(view)
                                .text(florescenceinfo)
                                .gravity(Gravity.BOTTOM)
                                .dismissOnOutsideTouch(true)
                                .dismissOnInsideTouch(false)
                                .build()
                                .show();
                    }
                }
            });

            // Blocks the parent from taking the gesture from the moment the discount field is
            // touched until the finger lifts. This keeps scrolling or dragging inside the field
            // from being taken over by the surrounding list.
            holder.etDiscount.setOnTouchListener((View touchedView, MotionEvent motionEvent) -> {
                if (touchedView.getId() == R.id.edtAddDisc) {
                    touchedView.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            touchedView.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves the touch to the EditText's own handling, so focus and
                // cursor placement still work.
                return false;
            });
            holder.etCarat.setOnTouchListener((View touchedView, MotionEvent motionEvent) -> {
                if (touchedView.getId() == R.id.edtAddCts) {
                    touchedView.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            touchedView.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            });

            // The bid-terms info icon appears only on rows that already have a bid.
            if (items.get(position).getBidId() != null && !items.get(position).getBidId().isEmpty()) {
                holder.infoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.infoIcon.setVisibility(View.GONE);
            }

            // Shows the terms saved with this row's bid in a popup above the icon, with a fixed
            // heading in front.
            holder.infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String BidTerms="Bidded term \n\n";
                    String info=BidTerms+items.get(position).getBidTerms()+" "+items.get(position).getBidTermsDay();
                    // The popup is kept in infoDialog, replacing any earlier one.
                    infoDialog = new PopupDialog.Builder(context)
                            .anchorView(((StoneViewHolder) viewHolder).infoIcon)
                            .text(info)
                            .gravity(Gravity.TOP)
                            .dismissOnOutsideTouch(true)
                            .dismissOnInsideTouch(false)
                            .build();
                    infoDialog.show();
                }
            });
        }
    }

    /**
     * Shows the text in a popup below the anchor. It closes on an outside touch but not on a touch
     * inside it.
     */
    private void showInfoPopup(View view,String info) {
        new PopupDialog.Builder(context)
                .anchorView(view)
                .text(info)
                .gravity(Gravity.BOTTOM)
                .dismissOnOutsideTouch(true)
                .dismissOnInsideTouch(false)
                .build()
                .show();
    }
    /**
     * Shows the final-percentage note stored in PrefsStore below the anchor, with the same closing
     * rules as showInfoPopup.
     */
    private void showTermsPopup(View view, ViewGroup parent) {
        new PopupDialog.Builder(context)
                .anchorView(view)
                .text(PrefsStore.getFperNote(context))
                .gravity(Gravity.BOTTOM)
                .dismissOnOutsideTouch(true)
                .dismissOnInsideTouch(false)
                .build()
                .show();
    }

    /**
     * Each row's id is the id of its SearchResult at that position.
     */
    @Override
    public long getItemViewId(int position) {
        return items.get(position).getId();
    }
}
