/*
 * Binds stone search results into RecyclerView rows where a user can bid either as a discount
 * percentage or as a per-carat price, and shows the resulting F PER and LCP figures. Each row's
 * two edit fields carry their own DiscountWatcher and CaratWatcher; these lock the other field,
 * store the entry in discountOffers at the row's index and call a validate or apply method that
 * recomputes hints and F PER and sets the entry's flags. Every F PER figure comes from one
 * formula: the Rap price reduced by the discount, by the terms benefit from BidFragment2, and by a
 * blind discount of 0.5, or 0 when the stone has a view request. onBindViewHolder must pad
 * discountOffers to the size of items before the watchers or click handlers index into it. Row
 * actions are sent as local broadcasts carrying the row position, and bid actions also carry the
 * whole discountOffers list; detail, video and certificate taps open StoneDetailFragment through
 * MainActivity.
 */
package app.adapter;

import android.annotation.SuppressLint;
import app.widget.PopupDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.search.BidFragment2;
import app.search.StoneDetailFragment;
import app.session.PrefsStore;
import app.util.BaseAdapter;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import com.bumptech.glide.Glide;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.PlaceOffer;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.model.LinkType;
import app.model.SearchSource;

/**
 * Rows come from BaseAdapter's items list. discountOffers runs in parallel to it, one PlaceOffer
 * per row index, and it is the list that bid broadcasts hand to their receiver.
 */
public class StoneBidAdapter extends BaseAdapter<SearchResult> {

    /**
     * The context must be the hosting activity, because it is cast to AppCompatActivity for the
     * tutorial prompt and to MainActivity to open detail fragments.
     */
    private Context context;
    boolean showWishlist;
    PopupDialog popupDialog;
    BidFragment2 config;

    /**
     * Always formats with exactly two decimals, so an F PER of 31.743 is shown as "31.74" and 5 is
     * shown as "5.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Entry i belongs to items[i]. A value of -999 in the discount or carat slot means nothing was
     * entered. Watchers and click handlers replace entries with new PlaceOffer objects instead of
     * editing them, so flags set on an old entry are lost when it is replaced.
     */
    ArrayList<PlaceOffer> discountOffers = new ArrayList<>();
    boolean isLoading = false;

    public StoneBidAdapter(Context context, boolean showWishlist, BidFragment2 config) {
        super(context);
        this.context = context;
        this.showWishlist = showWishlist;
        this.config = config;
    }

    public static boolean showTutorial = false;
    /**
     * Per-adapter guard that lets the add-bid tutorial start at most once while this adapter
     * lives. The stored preference is also cleared so that later adapters skip it too.
     */
    boolean tutorialPending=true;


    /**
     * Derives the discount from the entered carat price, updates the discount hint and F PER text
     * and validates the carat input.
     */

    private void applyDiscountInput(int position, StoneViewHolder holder, double disc) {

        // The blind discount is 0 for a stone that has a view request and 0.5 otherwise. The
        // initial 0.5 is always overwritten by the branch just below.
        double blindDisc = 0.5;
        double fperx = 0.0;
        double discountPlusPlus = 0.0;

        //EBID
        if(items.get(position).isHasViewRequest()){
            blindDisc = 0.0;
        }else {
            blindDisc = 0.5;
        }

        // -999 means the carat field was cleared. Otherwise disc holds the entered per-carat
        // price, not a discount, and the discount is the price's shortfall against Rap. Example:
        // with Rap 5000, entering 3500 gives 100 - 3500/5000*100 = 30.
        if (disc != -999) {
            discountPlusPlus = 100 - ((disc / Double.parseDouble(items.get(position).getgRap())) * 100);
            //terms benifit
            String strbedbuTerms = "";
            String strbedbuTermsDays = "";
            // A row with a saved bid (a non-null, non-empty bid id) uses the terms stored with
            // that bid. Every other row uses the terms currently picked in BidFragment2.
            if (items.get(position).getBidId() != null) {
                if (!items.get(position).getBidId().isEmpty()) {
                    strbedbuTerms = items.get(position).getBidTerms();
                    strbedbuTermsDays = items.get(position).getBidTermsDay();
                } else {
                    strbedbuTerms = BidFragment2.bidTerms;
                    strbedbuTermsDays = BidFragment2.bidTermsDays;
                }
            } else {
                strbedbuTerms = BidFragment2.bidTerms;
                strbedbuTermsDays = BidFragment2.bidTermsDays;
            }

            // saleTypeValue is the terms benefit in percent, and it enters the formula as one more
            // multiplicative reduction.
            double saleTypeValue = BidFragment2.getSignedSaleValue(strbedbuTerms, strbedbuTermsDays);
            // Weight is multiplied in and then divided out, and Rap cancels too, so F PER = 100 -
            // (1-d/100)(1-t/100)(1-b/100)*100. Example: d 30, t 2, b 0.5 give 0.7*0.98*0.995 =
            // 0.68257, so F PER is 31.74.
            fperx = 100 - ((Double.parseDouble(items.get(position).getgRap())) * ((100 - discountPlusPlus) / 100) * ((100 - saleTypeValue) / 100) * ((100 - blindDisc) / 100)) * 1 * (Double.parseDouble(items.get(position).getWeight()))
                    / Double.parseDouble(items.get(position).getWeight()) / Double.parseDouble(items.get(position).getgRap()) * 100;

            //autoMatic Disc fill when carat fill
            holder.discountEdit.setHint(String.format("%.2f", discountPlusPlus));


            // The F PER value is underlined to mark it as tappable; the fPerText click handler in
            // onBindViewHolder shows how it breaks down.
            SpannableString spannablefper = new SpannableString(String.valueOf(priceFormat.format(fperx)));
            spannablefper.setSpan(new UnderlineSpan(), 0, spannablefper.length(), 0);
            holder.fPerText.setText(spannablefper);



            double caratCt = Double.parseDouble(String.valueOf(holder.caratText.getText()));
            // Limits: the entered price may not exceed the stone's list per-carat price, and the
            // derived discount may not exceed the list discount plus 5. Example: Rap 5000, list
            // discount 25, list price 3750. Entering 3400 gives 32 > 30, and entering 3800 exceeds
            // 3750, so both are flagged.
            double rapCt = Double.parseDouble(items.get(position).getCarat());
            double discRap = Double.parseDouble(items.get(position).getDisc())+5;
            double etCaratFiledValue = disc;

            if (etCaratFiledValue > rapCt || discountPlusPlus > discRap) {
                if (etCaratFiledValue > rapCt || discountPlusPlus>discRap) {
                    String caratErrorFinal = context.getResources().getString(R.string.ctsErrorfinal);
                    // The error always goes on the carat field, and the entry's carat flag is
                    // cleared, so the bid is marked invalid in the list that gets broadcast.
                    holder.caratEdit.setError(caratErrorFinal);
                    holder.caratEdit.requestFocus();
                    discountOffers.get(position).setCarat(false);
                } else if (etCaratFiledValue > rapCt) {
                    String caratErrorFinal = context.getResources().getString(R.string.ctsErrorfinal);
                    holder.caratEdit.setError(caratErrorFinal);
                    holder.caratEdit.requestFocus();
                    discountOffers.get(position).setCarat(false);
                } else {
                    holder.caratEdit.setError(null);
                    discountOffers.get(position).setCarat(true);
                }
            } else if (discountPlusPlus > discRap) {
                // The message shown here is the same carat error string as above, not a separate
                // discount message.
                String discountErrorfinal = context.getResources().getString(R.string.ctsErrorfinal);
                holder.caratEdit.setError(discountErrorfinal);
                holder.caratEdit.requestFocus();
                discountOffers.get(position).setCarat(false);
            } else {
                // Within both limits, the derived discount is stored and the method returns early,
                // so the final store after the branches is not reached on this path.
                discountOffers.get(position).setHolderDiscountValue(discountPlusPlus);
                return;
            }


            // After an error the derived discount is still stored, so the receiver of
            // discountOffers sees the out-of-range value together with the cleared flag.
            discountOffers.get(position).setHolderDiscountValue(discountPlusPlus);
        } else {
            // Cleared carat field: the hint and F PER go back to their defaults, the carat flag is
            // set true, and discountPlusPlus stays 0.0, which is the value stored below.
            holder.caratEdit.setError(null);
            holder.discountEdit.setHint(context.getResources().getString(R.string.disc));
            holder.fPerText.setText("0");
            discountOffers.get(position).setCarat(true);


        }
        discountOffers.get(position).setHolderDiscountValue(discountPlusPlus);
    }

    /**
     * Fills F PER from a discount percentage. onBindViewHolder passes the stone's list discount,
     * so the F PER shown after a bind is what a bid at list discount nets after the terms benefit
     * and blind discount. -999 resets the fields instead. The rap local is assigned but never
     * read.
     */
    private void applyCaratPrice(int position, StoneViewHolder holder, double disc) {
        double blindDisc = 0.5;
        double fperx = 0.0;

        //EBID
        if(items.get(position).isHasViewRequest()){
            blindDisc = 0.0;
        }else {
            blindDisc = 0.5;
        }

        double rap, discount;

        if (disc != -999) {
            rap = Double.parseDouble(items.get(position).getgRap());
            //convert disc into Discount after rap
            discount = (100 - disc);
            //terms benifit
            String strbedbuTerms = "";
            String strbedbuTermsDays = "";
            if (items.get(position).getBidId() != null) {
                if (!items.get(position).getBidId().isEmpty()) {
                    strbedbuTerms = items.get(position).getBidTerms();
                    strbedbuTermsDays = items.get(position).getBidTermsDay();
                } else {
                    strbedbuTerms = BidFragment2.bidTerms;
                    strbedbuTermsDays = BidFragment2.bidTermsDays;
                }
            } else {
                strbedbuTerms = BidFragment2.bidTerms;
                strbedbuTermsDays = BidFragment2.bidTermsDays;
            }



            double saleTypeValue = BidFragment2.getSignedSaleValue(strbedbuTerms, strbedbuTermsDays);
            // Same F PER formula, with 100 - disc as the remaining share. Example: disc 25, terms
            // 2, blind 0.5 give 0.75*0.98*0.995 = 0.73133, so F PER is 26.87.
            fperx = 100 - ((Double.parseDouble(items.get(position).getgRap())) * (discount / 100) * ((100 - saleTypeValue) / 100) * ((100 - blindDisc) / 100)) * 1 * (Double.parseDouble(items.get(position).getWeight()))
                    / Double.parseDouble(items.get(position).getWeight()) / Double.parseDouble(items.get(position).getgRap()) * 100;



            holder.fPerText.setText(String.valueOf(priceFormat.format(fperx)));


            // The plain text set just before is replaced at once by this underlined copy, which
            // matches the underlined F PER that the other methods produce.
            SpannableString spannablefper = new SpannableString(String.valueOf(priceFormat.format(fperx)));
            spannablefper.setSpan(new UnderlineSpan(), 0, spannablefper.length(), 0);
            holder.fPerText.setText(spannablefper);
        } else {
            // The -999 path clears the discount field's error, restores the carat hint and marks
            // the entry's discount flag true.
            holder.discountEdit.setError(null);
            holder.caratEdit.setHint(context.getResources().getString(R.string.cts));
            holder.fPerText.setText("0");
            discountOffers.get(position).setDiscount(true);

        }
    }

    /**
     * Computes the same figure as applyCaratPrice, but writes it without underline to lbpText, the
     * LCP column. Its -999 branch resets F PER and the hints, not lbpText, which keeps its last
     * value.
     */
    private void applyLbpPrice(int position, StoneViewHolder holder, double disc) {
        double blindDisc = 0.5;
        double fperx = 0.0;

        //EBID
        if(items.get(position).isHasViewRequest()){
            blindDisc = 0.0;
        }else {
            blindDisc = 0.5;
        }

        double rap, discount;

        if (disc != -999) {
            rap = Double.parseDouble(items.get(position).getgRap());
            //convert disc into Discount after rap
            discount = (100 - disc);
            //terms benifit
            String strbedbuTerms = "";
            String strbedbuTermsDays = "";
            if (items.get(position).getBidId() != null) {
                if (!items.get(position).getBidId().isEmpty()) {
                    strbedbuTerms = items.get(position).getBidTerms();
                    strbedbuTermsDays = items.get(position).getBidTermsDay();
                } else {
                    strbedbuTerms = BidFragment2.bidTerms;
                    strbedbuTermsDays = BidFragment2.bidTermsDays;
                }
            } else {
                strbedbuTerms = BidFragment2.bidTerms;
                strbedbuTermsDays = BidFragment2.bidTermsDays;
            }



            double saleTypeValue = BidFragment2.getSignedSaleValue(strbedbuTerms, strbedbuTermsDays);
            fperx = 100 - ((Double.parseDouble(items.get(position).getgRap())) * (discount / 100) * ((100 - saleTypeValue) / 100) * ((100 - blindDisc) / 100)) * 1 * (Double.parseDouble(items.get(position).getWeight()))
                    / Double.parseDouble(items.get(position).getWeight()) / Double.parseDouble(items.get(position).getgRap()) * 100;



            // Since onBindViewHolder calls this with the same list discount as applyCaratPrice,
            // LCP and F PER show equal numbers right after a bind.
            holder.lbpText.setText(String.valueOf(priceFormat.format(fperx)));
        } else {
            holder.discountEdit.setError(null);
            holder.caratEdit.setHint(context.getResources().getString(R.string.cts));
            holder.fPerText.setText("0");
            discountOffers.get(position).setDiscount(true);

        }
    }

    /**
     * Shows a saved bid's offer discount. The carat hint becomes the per-carat price that discount
     * implies, F PER is recomputed, and the carat field is disabled so only the discount stays
     * editable. There is no -999 case, so callers pass a real discount; the add-bid click only
     * calls it when the offer discount is above 0.
     */
    private void applyBidOffer(int position, StoneViewHolder holder, double disc) {

        double blindDisc = 0.5;
        double fperx = 0.0;

        //EBID
        if(items.get(position).isHasViewRequest()){
            blindDisc = 0.0;
        }else {
            blindDisc = 0.5;
        }


            double rap = Double.parseDouble(items.get(position).getgRap());

            //for carat
            double discount = (100 - disc);
            // Per-carat price for the discount. Example: Rap 5000 at 30 gives 5000*70/100 = 3500,
            // shown as the hint "3500.00".
            double dollrapcalx = (rap * discount / 100);

            //for fper
            String strbedbuTerms = "";
            String strbedbuTermsDays = "";
            if (items.get(position).getBidId() != null) {
                if (!items.get(position).getBidId().isEmpty()) {
                    strbedbuTerms = items.get(position).getBidTerms();
                    strbedbuTermsDays = items.get(position).getBidTermsDay();
                } else {
                    strbedbuTerms = BidFragment2.bidTerms;
                    strbedbuTermsDays = BidFragment2.bidTermsDays;
                }
            } else {
                strbedbuTerms = BidFragment2.bidTerms;
                strbedbuTermsDays = BidFragment2.bidTermsDays;
            }



            double saleTypeValue = BidFragment2.getSignedSaleValue(strbedbuTerms, strbedbuTermsDays);
            fperx = 100 - ((Double.parseDouble(items.get(position).getgRap())) * (discount / 100) * ((100 - saleTypeValue) / 100) * ((100 - blindDisc) / 100)) * 1 * (Double.parseDouble(items.get(position).getWeight()))
                    / Double.parseDouble(items.get(position).getWeight()) / Double.parseDouble(items.get(position).getgRap()) * 100;

            holder.caratEdit.setHint(String.valueOf(priceFormat.format(dollrapcalx)));
            holder.fPerText.setText(String.valueOf(priceFormat.format(fperx)));
            SpannableString spannablefper = new SpannableString(String.valueOf(priceFormat.format(fperx)));
            spannablefper.setSpan(new UnderlineSpan(), 0, spannablefper.length(), 0);
            holder.fPerText.setText(spannablefper);

            // check booleen flage off carat for not carat validation
            if (discountOffers.size() > 0) {
                discountOffers.get(position).setDiscount(true);
            }
            holder.caratEdit.setEnabled(false);

    }

    // Lowest confirmation discount after the blind discount and the terms benefit.
    private double computeBidDiscount(int position, StoneViewHolder holder, double disc) {
        //EBID
        double blindDisc;
        // Both branches differ only in where the terms come from: the saved bid's own terms or
        // BidFragment2's current ones. The holder argument is never read.
        if(items.get(position).isHasViewRequest()){
            blindDisc = 0.0;
        }else {
            blindDisc = 0.5;
        }

        double rap = Double.parseDouble(items.get(position).getgRap());
        double dollrapcalx;
        double discount = (100 - disc);
        double saleTypeValue;

        if (items.get(position).getBidId() != null && !items.get(position).getBidId().isEmpty()) {
                saleTypeValue = BidFragment2.getSignedSaleValue(items.get(position).getBidTerms(), items.get(position).getBidTermsDay());
                dollrapcalx = rap * (discount / 100) * ((100-blindDisc)/100);
                double lbpx = dollrapcalx * ((100 - saleTypeValue) / 100);
                // Rap cancels, so the result is 100 - (1-d/100)(1-b/100)(1-t/100)*100, the same
                // value the F PER formula gives. Example: d 30, b 0.5, t 2 give 100 - 68.257 =
                // 31.743.
                double lbpxnewpercent = 100 - (lbpx / rap * 100);
                return lbpxnewpercent;
        }else {
            saleTypeValue = BidFragment2.getSignedSaleValue(BidFragment2.bidTerms, BidFragment2.bidTermsDays);
            dollrapcalx = rap * (discount / 100) * ((100-blindDisc)/100);
            double lbpx = dollrapcalx * ((100 - saleTypeValue) / 100);
            double lbpxnewpercent = 100 - (lbpx / rap * 100);

            return lbpxnewpercent;
        }
    }

    /**
     * Updates the carat hint and F PER text from the entered discount and validates the discount input.
     */

    private void validateDiscountInput(int position, StoneViewHolder holder, double disc) {

        // The blind discount rule here matches the other methods: 0 with a view request, 0.5
        // without.
        double blindDisc = 0.5;

        //EBID
        if(items.get(position).isHasViewRequest()){
            blindDisc = 0.0;
        }else {
            blindDisc = 0.5;
        }


        if (disc != -999) {
            double rap = Double.parseDouble(items.get(position).getgRap());
            // Per-carat price implied by the entered discount, shown as the carat hint. Example:
            // Rap 5000 at 28 gives 3600.00.
            double dollrapcal = (rap * (100 - disc) / 100);

            //terms benifit
            String strbedbuTerms = "";
            String strbedbuTermsDays = "";
            if (items.get(position).getBidId() != null) {
                if (!items.get(position).getBidId().isEmpty()) {
                    strbedbuTerms = items.get(position).getBidTerms();
                    strbedbuTermsDays = items.get(position).getBidTermsDay();
                } else {
                    strbedbuTerms = BidFragment2.bidTerms;
                    strbedbuTermsDays  = BidFragment2.bidTermsDays;
                }
            } else {
                strbedbuTerms = BidFragment2.bidTerms;
                strbedbuTermsDays  = BidFragment2.bidTermsDays;
            }
            double saleTypeValue = BidFragment2.getSignedSaleValue(strbedbuTerms,  strbedbuTermsDays);
            double fperx = 100 - ((Double.parseDouble(items.get(position).getgRap())) * ((100 - disc) / 100) * ((100 - saleTypeValue) / 100) * ((100 - blindDisc) / 100)) * 1 * (Double.parseDouble(items.get(position).getWeight()))
                    / Double.parseDouble(items.get(position).getWeight()) / Double.parseDouble(items.get(position).getgRap()) * 100;


            // Only the hint is set, not the text, so the carat field stays empty and CaratWatcher
            // does not fire.
            holder.caratEdit.setHint(String.valueOf(priceFormat.format(dollrapcal)));
            holder.fPerText.setText(String.valueOf(priceFormat.format(fperx)));
            SpannableString spannablefper = new SpannableString(String.valueOf(priceFormat.format(fperx)));
            spannablefper.setSpan(new UnderlineSpan(), 0, spannablefper.length(), 0);
            holder.fPerText.setText(spannablefper);


            // Bounds: anything below the stone's list discount is rejected. Above it, the limit is
            // the displayed discText plus 10 for fancy colour stones and plus 5 otherwise. With
            // bid fee enabled, discText holds the computeBidDiscount value rather than the list
            // discount. Example with list and shown discount 25: 24 fails, 28 passes, and 31 fails
            // unless the stone is fancy, where values up to 35 pass.
            Double discountVal = Double.valueOf(items.get(position).getDisc());
            // This second copy of the list discount is not read again in this method.
            double etDiscountFiledValue = Double.valueOf(items.get(position).getDisc());

            if (disc < discountVal) {
                if (disc < discountVal) {
                    String discountErrorabove = context.getResources().getString(R.string.discountErrorabove);
                    // Each failing branch returns, so the final setDiscount(true) at the end of
                    // the method is skipped and the entry keeps its false flag.
                    holder.discountEdit.setError(discountErrorabove);
                    holder.discountEdit.requestFocus();
                    discountOffers.get(position).setDiscount(false);
                    return;
                }
            } else if (items.get(position).isFancyColor()) {
                // discText is parsed back from the text onBindViewHolder wrote with Locale.US and
                // two decimals, so it reads as a plain number such as "25.00".
                if ((disc > (Double.parseDouble(holder.discText.getText().toString()) + 10))) {
                    String discountErrorfinal = context.getResources().getString(R.string.discountErrorfinal);
                    holder.discountEdit.setError(discountErrorfinal);
                    holder.discountEdit.requestFocus();
                    discountOffers.get(position).setDiscount(false);
                    return;
                } else {
                    holder.discountEdit.setError(null);
                    discountOffers.get(position).setDiscount(true);
                }
            } else if (disc > (Double.parseDouble(holder.discText.getText().toString()) + 5)) {
                String discountErrorfinal = context.getResources().getString(R.string.discountErrorfinal);
                holder.discountEdit.setError(discountErrorfinal);
                holder.discountEdit.requestFocus();
                discountOffers.get(position).setDiscount(false);
                return;
            } else {
                holder.discountEdit.setError(null);
                discountOffers.get(position).setDiscount(true);
            }
        } else {

            // Cleared field: only the error, the carat hint and F PER are reset here. The entry
            // itself was already replaced by DiscountWatcher.
            holder.discountEdit.setError(null);
            holder.caratEdit.setHint(context.getResources().getString(R.string.cts));
            holder.fPerText.setText("0");
        }
        // Reached on every passing entry and on the -999 path, so a cleared discount field also
        // leaves its placeholder entry with the discount flag set true.
        discountOffers.get(position).setDiscount(true);
    }

    /**
     * Watches the discount field: locks the carat field while a discount is entered and validates it.
     */

    class DiscountWatcher implements TextWatcher {
        /**
         * Position and holder are re-set by each onBindViewHolder, because the watcher travels
         * with its recycled view holder. afterTextChanged does nothing until setActive(true) has
         * been called.
         */
        private int position;
        private boolean active;
        private StoneViewHolder holder;


        void setActive(boolean active) {
            this.active = active;
        }

        void setHolder(StoneViewHolder holder) {
            this.holder = holder;
        }

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (discountOffers.isEmpty()) {
                discountOffers.set(position, new PlaceOffer(-999, -999, items.get(position).getSerialNo()));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only reacts once onBindViewHolder has activated the watcher for the current row.
            if (active) {
                double disc = 0;
                // Empty text: both fields become editable again with default hints. The old
                // entry's discount flag is cleared, then the entry is replaced by a -999
                // placeholder, and disc -999 makes validateDiscountInput reset the display.
                if (s.toString().equals("")) {
                    holder.caratEdit.setEnabled(true);
                    holder.caratEdit.setClickable(true);
                    holder.discountEdit.setEnabled(true);
                    holder.discountEdit.setClickable(true);
                    holder.discountEdit.setHint(context.getResources().getString(R.string.disc));
                    holder.caratEdit.setHint(context.getResources().getString(R.string.cts));
                    discountOffers.get(position).setDiscount(false);
                    discountOffers.set(position, new PlaceOffer(-999, -999, items.get(position).getSerialNo()));
                    disc = -999;
                } else {
                    // A value disables the carat field so a bid is entered in one unit only. The
                    // entry records the discount in its first slot, with -999 in the carat slot.
                    holder.caratEdit.setEnabled(false);
                    holder.caratEdit.setClickable(false);
                    holder.discountEdit.setEnabled(true);
                    holder.discountEdit.setClickable(true);
                    // A leading "." would make the text ".", which parseDouble rejects. A "0" is
                    // put in front, so "." reads as 0 and an entry like ".5" as 0.5.
                    if (!s.toString().startsWith(".")) {
                        disc = Double.parseDouble(s.toString());
                        discountOffers.set(position, new PlaceOffer(Double.parseDouble(s.toString()), -999, items.get(position).getSerialNo()));
                    } else {
                        disc = Double.parseDouble("0" + s.toString());
                        discountOffers.set(position, new PlaceOffer(Double.parseDouble("0" + s.toString()), -999, items.get(position).getSerialNo()));
                    }
                }
                // Runs for both branches, with -999 when the field was cleared, so the hints, F
                // PER and flags always follow the latest text.
                validateDiscountInput(position, holder, disc);
            }
        }
    }

    /**
     * Watches the carat field: locks the discount field while a carat price is entered and validates it.
     */
    class CaratWatcher implements TextWatcher {
        /**
         * Counterpart of DiscountWatcher for the per-carat price field. caratValue keeps the last
         * parsed price between callbacks and is -999 while the field is empty.
         */
        private int position;
        private boolean active;
        private StoneViewHolder holder;
        double caratValue = -999;

        void setActive(boolean active) {
            this.active = active;
        }

        void setHolder(StoneViewHolder holder) {
            this.holder = holder;
        }

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (discountOffers.isEmpty()) {
                discountOffers.set(position, new PlaceOffer(-999, -999, items.get(position).getSerialNo()));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (active) {

                // Empty text restores both fields and a -999 placeholder, as in DiscountWatcher,
                // but clears the carat flag instead of the discount flag.
                if (s.toString().equals("")) {
                    holder.caratEdit.setEnabled(true);
                    holder.caratEdit.setClickable(true);
                    holder.discountEdit.setEnabled(true);
                    holder.discountEdit.setClickable(true);
                    holder.discountEdit.setHint(context.getResources().getString(R.string.disc));
                    holder.caratEdit.setHint(context.getResources().getString(R.string.cts));
                    caratValue = -999;
                    discountOffers.get(position).setCarat(false);
                    discountOffers.set(position, new PlaceOffer(-999, -999, items.get(position).getSerialNo()));
                } else {
                    // A value disables the discount field. The entry stores the price in its
                    // second slot, with -999 in the discount slot, and a leading "." gets a "0" in
                    // front, as in the discount field.
                    holder.caratEdit.setEnabled(true);
                    holder.caratEdit.setClickable(true);
                    holder.discountEdit.setEnabled(false);
                    holder.discountEdit.setClickable(false);
                    if (!s.toString().startsWith(".")) {
                        caratValue = Double.parseDouble(s.toString());
                        discountOffers.set(position, new PlaceOffer(-999, Double.parseDouble(s.toString()), items.get(position).getSerialNo()));

                    } else {
                        caratValue = Double.parseDouble("0" + s.toString());
                        discountOffers.set(position, new PlaceOffer(-999, Double.parseDouble("0" + s.toString()), items.get(position).getSerialNo()));

                    }

                }
                // applyDiscountInput turns the price into a discount hint and an F PER value and
                // checks the price and discount limits.
                applyDiscountInput(position, holder, caratValue);
            }
        }
    }

    /**
     * While a finger is on the carat field, the parent chain is asked not to intercept the touch,
     * so a drag inside the field is not taken over by an enclosing scroll. The claim is released
     * on ACTION_UP. Returning false leaves the event to the EditText's own handling.
     */
    private static boolean onAddCtsTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.edtAddCts) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return false;
    }

    /**
     * Same touch handling as for the carat field, keyed to the discount field's id.
     */
    private static boolean onAddDiscTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.edtAddDisc) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }

        return false;
    }

    /**
     * Popup under the anchor that closes on a tap outside but not on a tap inside; it is used for
     * the F PER breakdown.
     */
    private void showPopup(View view, String message) {
        PopupDialog popupDialog = new PopupDialog.Builder(context)
                .anchorView(view)
                .text(message)
                .gravity(Gravity.BOTTOM)
                .dismissOnOutsideTouch(true)
                .dismissOnInsideTouch(false)
                .build();

        popupDialog.show();
    }

    /**
     * Shows the F PER note stored in PrefsStore under the tapped title. The mainLayout argument is
     * not used.
     */
    private void showDefaultPopup(View view, ViewGroup mainLayout) {
        PopupDialog popupDialog = new PopupDialog.Builder(context)
                .anchorView(view)
                .text(PrefsStore.getFperNote(context))
                .gravity(Gravity.BOTTOM)
                .dismissOnOutsideTouch(true)
                .dismissOnInsideTouch(false)
                .build();
        popupDialog.show();
    }

    /**
     * Row id taken from the search result's own id rather than from its position.
     */
    @Override
    public long getItemViewId(int position) {
        return items.get(position).getId();
    }

    /**
     * Redoes every view state and listener of a recycled row for the result at position. Each
     * listener captures this position, so it acts on that index until the row is bound again.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Rows of any other holder type are left untouched.
        if (holder instanceof StoneViewHolder) {
            final StoneViewHolder viewHolder = (StoneViewHolder) holder;
            // The add-bid tutorial runs only for row 0, only when this is not the first login, the
            // preference still allows it, this adapter has not shown it and BidFragment2 is in
            // carat mode. Both guards are cleared before showing, so rebinding row 0 does not
            // start it again.
            if(position == 0 && !PrefsStore.isFirstTimeLogin(context) && PrefsStore.isBidAdapterTutorial(context) && tutorialPending && BidFragment2.isCaratMode){
                tutorialPending = false;
                PrefsStore.setBidAdapterTutorial(context, false);

                // Both typefaces load the same font file; the prompt builder needs the context to
                // be an AppCompatActivity.
                Typeface specialFont = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-VariableFont_wght.ttf");
                Typeface latoBold = Typeface.createFromAsset(context.getAssets(),"fonts/Muli-VariableFont_wght.ttf");

                MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();
                sequence.addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) context).setTarget(viewHolder.addBidButton).
                        setPrimaryText(context.getResources().getString(R.string.addBid)).setPrimaryTextTypeface(latoBold).setSecondaryText(R.string.addbid_desc).
                        setSecondaryTextTypeface(specialFont).setPrimaryTextSize(context.getResources().getDimension(R.dimen.txt_20_sp)).setSecondaryTextSize(context.getResources().getDimension(R.dimen.txt_19_sp)).
                        setPromptFocal(new CirclePromptFocal()).setFocalRadius(context.getResources().getDimension(R.dimen.margin_40dp)).
                        setAutoDismiss(true).setAutoFinish(true).setFocalColour(Color.argb(255, 255, 127, 0)).setBackgroundColour(context.getResources().getColor(R.color.colorPrimary))).show();

            }

            // Column titles are underlined to mark them as tappable; each one opens an explanatory
            // popup.
            SpannableString spannableLBP = new SpannableString("LCP(%)");
            spannableLBP.setSpan(new UnderlineSpan(), 0, spannableLBP.length(), 0);
            viewHolder.lbpTitleText.setText(spannableLBP);

            SpannableString spannableTitleFPer = new SpannableString("F PER");
            spannableTitleFPer.setSpan(new UnderlineSpan(), 0, spannableTitleFPer.length(), 0);
            viewHolder.titleFPer.setText(spannableTitleFPer);

            viewHolder.lbpTitleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fixed explanation of LCP, anchored above the title.
                    new PopupDialog.Builder(context)
                            .anchorView(view)
                            .text("Lowest Confirmation Price i.e. the maximum difference of bid allowed along with the selected terms benefit and Blind Discount (if applicable).")
                            .gravity(Gravity.TOP)
                            .dismissOnOutsideTouch(true)
                            .dismissOnInsideTouch(false)
                            .build()
                    .show();
                }
            });

            // A -999 placeholder is appended for each row that has no entry yet. Entries already
            // made for other rows are kept in place.
            for (int i = discountOffers.size(); i < items.size(); i++) {
                discountOffers.add(i, new PlaceOffer(-999, -999, items.get(i).getSerialNo()));
            }
            final SearchResult item = items.get(position);

            // The view request icon follows the result on every bind, since the holder may carry
            // another row's state.
            if(item.isHasViewRequest()){
                viewHolder.viewRequestIcon.setVisibility(View.VISIBLE);
            }else {
                viewHolder.viewRequestIcon.setVisibility(View.GONE);
            }

            // Each badge is set both ways because recycled views keep the visibility left by their
            // previous row.
            if(item.isInWishlist()) viewHolder.wishlistIcon.setVisibility(View.VISIBLE);
            else viewHolder.wishlistIcon.setVisibility(View.GONE);

            if(item.isInOffer()) viewHolder.offIcon.setVisibility(View.VISIBLE);
            else viewHolder.offIcon.setVisibility(View.GONE);

            //with a view request, show the view request icon and hide the offer icon
            if(item.isHasViewRequest()){
                viewHolder.viewRequestIcon.setVisibility(View.VISIBLE);
                viewHolder.offIcon.setVisibility(View.GONE);
            }


            // Defaults for a recycled row: the button is shown and the edit area is collapsed. The
            // button then stays only if the result allows bid editing.
            viewHolder.addBidButton.setVisibility(View.VISIBLE);
            viewHolder.eBidAddLayout.setVisibility(View.GONE);
            if(items.get(position).isBideditallow()) viewHolder.addBidButton.setVisibility(View.VISIBLE);
            else viewHolder.addBidButton.setVisibility(View.GONE);

            // A saved bid turns the button into a green edit button and shows the delete icon;
            // otherwise it reads add bid in the primary colour with the delete icon hidden. The
            // button's background must be a GradientDrawable for the cast.
            if (items.get(position).getBidId() != null && !items.get(position).getBidId().isEmpty()) {
                    viewHolder.deleteBidIcon.setVisibility(View.VISIBLE);
                    viewHolder.deleteBidIcon.setVisibility(View.VISIBLE);
                    viewHolder.addBidButton.setText(context.getResources().getString(R.string.editEBid));
                    viewHolder.addBidButton.setTextColor(context.getResources().getColor(R.color.text_black));
                    ((GradientDrawable) viewHolder.addBidButton.getBackground()).setColor(Color.parseColor("#48C816")); // Changes this drawbale's color
            } else {
                viewHolder.addBidButton.setText(context.getResources().getString(R.string.addBid));
                viewHolder.addBidButton.setTextColor(context.getResources().getColor(R.color.white));
                ((GradientDrawable) viewHolder.addBidButton.getBackground()).setColor(context.getResources().getColor(R.color.colorPrimary)); // Changes this drawbale's color

                viewHolder.deleteBidIcon.setVisibility(View.GONE);
            }

            // Now hide if stone is sold
            if (items.get(position).isSold())
            {
                viewHolder.addBidButton.setVisibility(View.GONE);
                viewHolder.eBidAddLayout.setVisibility(View.GONE);
            }



            // Image
            Glide.with(context)
                    .load(item.getShapeImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.stoneImage);
            // Report
            viewHolder.stoneReport.setText(item.getReport());
            //Shape
            viewHolder.shapeText.setText(item.getStoneName());
            // Stock
            viewHolder.stockText.setText(item.getSerialNo());
            // Color
            viewHolder.colorText.setText(item.getColor().contains(",,") ?
                    item.getColor().replace(",,", ",  ,") :
                    item.getColor());

            // stone details
            String stoneDetail = item.getSerialNo() + " " + item.getWeight() + " "+
                    (item.getColor().contains(",,") ?
                            item.getColor().replace(",,", ",  ,") :
                            item.getColor()) + " "+
                    item.getClarity() + " "+item.getCut()+"  -  "+item.getPolish()+"  -  "+item.getSymmetry();

            // Colour the grading part and make the serial number clickable
            Spannable underlyingSpannableString = new SpannableString(stoneDetail);

            // The grading text is coloured from the first occurrence of the clarity string to the
            // end. indexOf takes the first match, so the colour starts earlier if the clarity text
            // also appears earlier in the string.
            int urlColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);
            underlyingSpannableString.setSpan(new ForegroundColorSpan(urlColor), stoneDetail.indexOf(item.getClarity()), stoneDetail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The serial number at the start of the detail string is a link that broadcasts
            // stoneDemandInfoClick with this row's position, like the stock and info taps further
            // down.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick (View widget){

                    Intent broadcastIntent = new Intent("stoneDemandInfoClick");
                    broadcastIntent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                }
                @Override
                public void updateDrawState (TextPaint ds){
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                }
            };
            // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
            viewHolder.stoneDetails.setMovementMethod(LinkMovementMethod.getInstance());

            underlyingSpannableString.setSpan(clickableSpan,stoneDetail.indexOf(item.getSerialNo()), stoneDetail.indexOf(item.getSerialNo()) + item.getSerialNo().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.stoneDetails.setText(underlyingSpannableString);

            // Lab
            viewHolder.stoneLocationButton.setText(item.getLab());
            // Florescence
            viewHolder.flourText.setText(item.getFlorescence());
            // Clarity
            viewHolder.clarityText.setText(item.getClarity());
            // Clarity
            viewHolder.clarity1Text.setText(item.getClarity());
            // Cut
            viewHolder.cutText.setText(item.getCut());
            // Cut
            viewHolder.cut1Text.setText(item.getCut());
            // Polish
            viewHolder.polishText.setText(item.getPolish());
            // Polish
            viewHolder.polish1Text.setText(item.getPolish());
            // Symmetry
            viewHolder.symmetryText.setText(item.getSymmetry());
            // Symmetry
            viewHolder.symmetry1Text.setText(item.getSymmetry());

            // With bid fee enabled, the disc column shows the discount after blind discount and
            // terms benefit, the carat column shows the matching price, and F PER is hidden.
            // Example: Rap 5000, list discount 30, blind 0.5, terms 2 give 31.74 and
            // 5000*68.257/100 = 3412.85.
            if(BidFragment2.bidFeeEnabled){

                //convert disc into Discount after rap
                viewHolder.discText.setText(String.format(Locale.US, "%.2f", computeBidDiscount(position, viewHolder, Double.parseDouble(item.getDisc()))));
                viewHolder.fPerLayout.setVisibility(View.GONE);
                double carat = (Double.parseDouble(item.getgRap()) * (100 - computeBidDiscount(position, viewHolder, Double.parseDouble(item.getDisc())))) / 100;
                viewHolder.caratText.setText(String.format(Locale.US, "%.2f", carat));

            }else{
                //BidFeeDisabled
                viewHolder.discText.setText(String.format(Locale.US, "%.2f", Double.parseDouble(item.getDisc())));
                // Without bid fee, the list discount and list price are shown as they are.
                // Locale.US keeps a dot decimal, so the later parseDouble calls on these texts can
                // read them.
                viewHolder.fPerLayout.setVisibility(View.VISIBLE);
                viewHolder.caratText.setText(String.format(Locale.US, "%.2f", Double.parseDouble(item.getCarat())));
            }

            // Total
            viewHolder.totalText.setText(item.getTotal());

            //Weight textview
            viewHolder.weightText.setText(item.getWeight());
            //Flouresenece Textview
            viewHolder.fluorescenceText.setText(item.getFlorescence());
            //Flouresenece fancy color Textview
            viewHolder.flu1Text.setText(item.getFlorescence());

            //Measurement View
            viewHolder.measurementText.setText(item.getMeasurement());
            //TablePercentage View
            viewHolder.tablePercentageText.setText(item.getTablePercentage());
            //TotalDepth View
            viewHolder.totalDepthText.setText(item.getTotDepth());
            //txtRatio View
            viewHolder.ratioText.setText(item.getRatio());
            //txtLocation
            viewHolder.locationText.setText(item.getLocation());


            // Bind the text watchers to this row
            viewHolder.discountWatcher.setPosition(position);
            // The watchers stay attached to the holder's fields; only their row index, holder and
            // active flag change here.
            viewHolder.discountWatcher.setActive(true);
            viewHolder.discountWatcher.setHolder(viewHolder);

            viewHolder.caratWatcher.setPosition(position);
            viewHolder.caratWatcher.setActive(true);
            viewHolder.caratWatcher.setHolder(viewHolder);

            // Apply Carat and discount value till now
            applyLbpPrice(position, viewHolder, Double.parseDouble(item.getDisc()));
            // Both calls get the list discount, so LCP and F PER start out at the list-level
            // figure. Neither call changes the edit fields' text, so the watchers do not fire.
            applyCaratPrice(position, viewHolder, Double.parseDouble(item.getDisc()));
            // Edit Add Bid


            viewHolder.addBidButton.setOnClickListener(new View.OnClickListener() {
                // The first tap opens the edit area. A tap while it is open broadcasts
                // bidActionClick with the whole discountOffers list. Before either, the row's
                // entry is rebuilt from the discount field.
                @Override
                public void onClick(View v) {

                    //for booleen values
                    if (!viewHolder.discountEdit.getText().toString().trim().matches("")) {
                        // A leading "." gets a "0" in front, as in the discount watcher.
                        String typedDiscount = viewHolder.discountEdit.getText().toString();
                        discountOffers.set(position, new PlaceOffer(Double.parseDouble(typedDiscount.startsWith(".") ? "0" + typedDiscount : typedDiscount), -999, items.get(position).getSerialNo()));
                        discountOffers.get(position).setDiscount(true);
                    } else if (viewHolder.discountEdit.getHint().toString().contains("Disc(%)")) {
                        // A hint that still contains "Disc(%)" counts as nothing entered, so the
                        // entry becomes a placeholder with the discount flag cleared.
                        discountOffers.set(position, new PlaceOffer(-999, -999, items.get(position).getSerialNo()));
                        discountOffers.get(position).setDiscount(false);
                    } else if (!viewHolder.discountEdit.getHint().toString().trim().matches("") && !viewHolder.discountEdit.getHint().toString().matches("Disc")) {

                        // Otherwise the hint holds the discount that applyDiscountInput derived
                        // from a typed carat price, such as "30.00", and that becomes the offered
                        // discount.
                        discountOffers.set(position, new PlaceOffer(Double.parseDouble(viewHolder.discountEdit.getHint().toString()), -999, items.get(position).getSerialNo()));
                        discountOffers.get(position).setDiscount(true);
                    }

                    // The edit area is already open, so this tap is a save and the entry built
                    // above is sent.
                    if(viewHolder.eBidAddLayout.getVisibility() == View.VISIBLE)
                    {
                        //for mdiscountArrlist values
                        Intent broadcastIntent = new Intent("bidActionClick");
                        broadcastIntent.putExtra("itemPosition", position);
                        broadcastIntent.putParcelableArrayListExtra("mdiscountArrlist", discountOffers);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                    }

                    // With no terms or term days chosen in BidFragment2, the list is broadcast and
                    // the handler stops before opening the edit area.
                    if(BidFragment2.bidTerms.isEmpty() || BidFragment2.bidTermsDays.isEmpty())
                    {
                        Intent broadcastIntent = new Intent("bidActionClick");
                        broadcastIntent.putExtra("itemPosition", position);
                        broadcastIntent.putParcelableArrayListExtra("mdiscountArrlist", discountOffers);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                        return;
                    }

                    viewHolder.discountEdit.setTag(Integer.valueOf(position));

                    // For a saved bid with an offer discount, an empty and enabled discount field
                    // is filled with that discount, which fires DiscountWatcher. applyBidOffer
                    // then sets the carat hint and locks the carat field.
                    if (items.size() > 0 && items.get(position).getBidId() != null && !items.get(position).getBidId().isEmpty()) {

                        if (item.getBidOfferDisc() > 0.0) {
                            if (viewHolder.discountEdit.getTag().toString().equals(String.valueOf(position))) {
                                if (viewHolder.discountEdit.getText().toString().trim().matches("") && viewHolder.discountEdit.isEnabled()) {
                                    viewHolder.discountEdit.setText(String.format(Locale.US, "%.2f",items.get(position).getBidOfferDisc()));
                                }
                                if (discountOffers.size() > 0) {
                                    applyBidOffer(position, viewHolder, items.get(position).getBidOfferDisc());
                                }
                            }
                        }
                    }

                    //add bid
                    viewHolder.addBidButton.setText(context.getResources().getString(R.string.saveBid));
                    viewHolder.addBidButton.setTextColor(context.getResources().getColor(R.color.white));
                    ((GradientDrawable) viewHolder.addBidButton.getBackground()).setColor(context.getResources().getColor(R.color.line_color)); // Changes this drawbale's color
                    // The button now reads save, and the delete icon is shown so the open entry
                    // can be dropped.
                    viewHolder.deleteBidIcon.setVisibility(View.VISIBLE);

                    viewHolder.eBidAddLayout.setVisibility(View.VISIBLE);
                }
            });

            //delete bid
            viewHolder.deleteBidIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A saved bid is deleted by sending its bid id and PktMasterId in a
                    // bidDeleteClick broadcast; an unsaved entry is reset here, on the row.
                    if (item.getBidId() != null && !item.getBidId().isEmpty()) {
                        Intent broadcastIntent = new Intent("bidDeleteClick");
                        broadcastIntent.putExtra("itemPosition", position);
                        broadcastIntent.putExtra("bidId", item.getBidId());
                        broadcastIntent.putExtra("PktMasterId", item.getPktMasterId());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

                    } else {
                        discountOffers.set(position, new PlaceOffer(-999, -999,  item.getSerialNo()));
                        viewHolder.discountEdit.setError(null);
                        viewHolder.caratEdit.setError(null);
                        viewHolder.discountEdit.setEnabled(true);
                        viewHolder.caratEdit.setEnabled(true);
                        discountOffers.get(position).setDiscount(false);
                        discountOffers.get(position).setCarat(false);
                        viewHolder.caratEdit.setHint(context.getResources().getString(R.string.cts));
                        viewHolder.discountEdit.setHint(context.getResources().getString(R.string.disc));
                        viewHolder.fPerText.setText("0");
                        // Clearing the texts fires both watchers, whose empty-text branches
                        // replace the entry with a new placeholder again and rerun their reset
                        // paths.
                        viewHolder.caratEdit.setText("");
                        viewHolder.discountEdit.setText("");
                        // The edit area collapses and the button returns to its add state, as on a
                        // fresh bind of a row without a bid.
                        viewHolder.eBidAddLayout.setVisibility(View.GONE);

                        viewHolder.addBidButton.setText(context.getResources().getString(R.string.addBid));
                        viewHolder.addBidButton.setTextColor(context.getResources().getColor(R.color.white));
                        ((GradientDrawable) viewHolder.addBidButton.getBackground()).setColor(context.getResources().getColor(R.color.colorPrimary)); // Changes this drawbale's color

                        viewHolder.deleteBidIcon.setVisibility(View.GONE);
                    }
                }
            });

            //add to cart or wish list
            viewHolder.wishlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the row position goes with this action.
                    Intent broadcastIntent = new Intent("cartStoneWishListClick");
                    broadcastIntent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                }
            });

            //Show stone demand info
            viewHolder.stockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadcastIntent = new Intent("stoneDemandInfoClick");
                    broadcastIntent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                }
            });
            //Show stone demand info
            viewHolder.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent broadcastIntent = new Intent("stoneDemandInfoClick");
                    broadcastIntent.putExtra("itemPosition", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                }
            });


            //check box action
            viewHolder.stoneCheck.setOnCheckedChangeListener(null);
            // The listener is detached while the recycled box takes this result's state, so a
            // listener left from earlier does not fire for it.
            viewHolder.stoneCheck.setChecked(item.isSelected());
            viewHolder.stoneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The background follows the sold state first, then, when the network is
                    // available, the checked state or the status colour chain.
                    if (items.get(position).isSold()) {
                        viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.colorGrey));
                        viewHolder.stoneCheck.setVisibility(View.GONE);
                    } else {
                        viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                        viewHolder.stoneCheck.setVisibility(View.VISIBLE);
                    }
                    //only when internet is on
                    if (DialogHelper.isNetworkAvailable(context)) {
                        if (isChecked) {
                            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
                        } else {
                            // Colour priority when unchecked: sold grey, hold orange, new arrival
                            // green, revised pink, twin, then white when not in view, and in-view
                            // yellow otherwise.
                            if (items.get(position).isSold()) {
                                viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.colorGrey));
                                viewHolder.stoneCheck.setVisibility(View.GONE);
                            } else if (items.get(position).isHold()) {
                                viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                            } else if (items.get(position).isNewArrival()) {
                                viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                            } else if (items.get(position).isRevised()) {
                                viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                            } else if (items.get(position).isTwin()) {
                                viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                            } else if (!items.get(position).isInView()) {
                                viewHolder.mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));  //Adding White color in Background
                                viewHolder.stoneCheck.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
                            }
                        }
                        // The broadcast carries the new checked state along with the position.
                        Intent broadcastIntent = new Intent("checkDemandClick");
                        broadcastIntent.putExtra("itemPosition", position);
                        broadcastIntent.putExtra("itemCheckedOrNot", isChecked);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                    } else {
                        // Offline, the change is undone with the listener detached so the revert
                        // does not show another toast or send a broadcast; then this same listener
                        // is attached again.
                        Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                        buttonView.setOnCheckedChangeListener(null);
                        buttonView.setChecked(!isChecked);
                        buttonView.setOnCheckedChangeListener(this);
                    }


                }
            });

            // Video
            if (items.get(position).isPhygitalActive()) {
                // Phygital stones get an animated icon, loaded through Glide as a GIF; the others
                // get the static video icon.
                Glide.with(context)
                        .asGif()
                        .load(R.drawable.ic_video_phyigital_star)
                        .into(viewHolder.videoIcon);
            } else {
                viewHolder.videoIcon.setImageResource(R.drawable.ic_vid);
            }
            viewHolder.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same icon opens the detail screen on the phygital link or the video
                    // link, with SearchSource.search.
                    LinkType linkType = items.get(position).isPhygitalActive()  ? LinkType.phygital : LinkType.videoLink;
                    String stockId = items.get(position).getStock();
                    String sid = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();
                    SearchSource source = SearchSource.search;
                    String screenName = StoneDetailFragment.class.getName();

                    StoneDetailFragment fragment = new StoneDetailFragment(searchId, stockId, sid, linkType, new HashMap<>(), true, source);

                    ((MainActivity) context).openFragment(fragment, screenName, true);
                }
            });

            //Certificate
            viewHolder.certificateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The certificate opens the same detail screen on the PDF link.
                    LinkType linkType = LinkType.pdfLink;
                    String stockId = items.get(position).getStock();
                    String sid = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();
                    String screenName = StoneDetailFragment.class.getName();
                    SearchSource source = SearchSource.search;
                    StoneDetailFragment fragment = new StoneDetailFragment(searchId, stockId, sid, linkType, new HashMap<>(), true, source);

                    ((MainActivity) context).openFragment(fragment, screenName, true);
                }
            });

            // Same background rules as the checkbox listener, applied at bind time: sold first,
            // then checked, then the status chain.
            if (items.get(position).isSold()) {
                viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.colorGrey));
                viewHolder.stoneCheck.setVisibility(View.GONE);
            } else {
                viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                viewHolder.stoneCheck.setVisibility(View.VISIBLE);
            }

            if (viewHolder.stoneCheck.isChecked()) {
                viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
            } else {
                if (items.get(position).isSold()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.colorGrey));
                    viewHolder.stoneCheck.setVisibility(View.GONE);
                } else if (items.get(position).isHold()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                } else if (items.get(position).isNewArrival()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                } else if (items.get(position).isRevised()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                } else if (items.get(position).isTwin()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                } else if (!items.get(position).isInView()) {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                    viewHolder.stoneCheck.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
                }
            }



            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String stockId = items.get(position).getStock();
                    String sid = items.get(position).getSerialNo();
                    String searchId = items.get(position).getSearchId();
                    String screenName = StoneDetailFragment.class.getName();
                    // A row tap opens the detail screen on the video link, but with
                    // SearchSource.Ebid, unlike the icon taps, which use search.
                    StoneDetailFragment fragment = new StoneDetailFragment(searchId, stockId, sid, LinkType.videoLink, new HashMap<>(), true, SearchSource.Ebid);
                    ((MainActivity) context).openFragment(fragment, screenName, true);
                }
            });

            //on fPer text click
            viewHolder.fPerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Gathers the inputs behind F PER for a breakdown popup. The terms benefit
                    // shown comes from getSaleTypeValue, while the calculations use
                    // getSignedSaleValue.
                    double blindDisc = 0.5;

                    //EBID
                    if(items.get(position).isHasViewRequest()){
                        blindDisc = 0.0;
                    }else {
                        blindDisc = 0.5;
                    }
                    String strbedbuTerms = "";
                    String strbedbuTermsDays = "";
                    if (items.get(position).getBidId() != null) {
                        if (!items.get(position).getBidId().isEmpty()) {
                            strbedbuTerms = items.get(position).getBidTerms();
                            strbedbuTermsDays = items.get(position).getBidTermsDay();
                        } else {
                            strbedbuTerms = BidFragment2.bidTerms;
                            strbedbuTermsDays = BidFragment2.bidTermsDays;
                        }
                    } else {
                        strbedbuTerms = BidFragment2.bidTerms;
                        strbedbuTermsDays = BidFragment2.bidTermsDays;
                    }
                    double saleTypeValue = BidFragment2.getSaleTypeValue(strbedbuTerms, strbedbuTermsDays);
                    String bidValue;
                    //bidValue
                    if (viewHolder.discountEdit.getText().toString().trim().isEmpty()) {
                        // An empty field with a non-default hint shows the LCP text as the bid;
                        // the hint value assigned first is replaced at once. The default hint
                        // gives an empty bid, and typed text is shown with " %" after it.
                        if (!viewHolder.discountEdit.getHint().toString().equals(context.getResources().getString(R.string.disc))) {
                            bidValue = viewHolder.discountEdit.getHint().toString();
                            bidValue = String.valueOf(viewHolder.lbpText.getText());
                        } else {
                            bidValue = "";
                        }
                    } else {
                        bidValue = viewHolder.discountEdit.getText().toString() + " %";
                    }
                    String fPerBasicDetails = context.getResources().getString(R.string.fPer_breakout);
                    String strRap = context.getResources().getString(R.string.rapTitle) + " " + item.getgRap();
                    String strBid = context.getResources().getString(R.string.bidTitle) + " " + bidValue;
                    // blindDisc is printed as a double, so it reads "0.5 %" or "0.0 %".
                    String strBlindDisc = context.getResources().getString(R.string.blindDisc) + " " + blindDisc + " %";
                    String strTermsBenifit = context.getResources().getString(R.string.termsBenifit) + " " + saleTypeValue + " %";
                    String strFPerTitle = context.getResources().getString(R.string.fPerTitle) + " " + viewHolder.fPerText.getText().toString() + " %";
                    // Heading, Rap, bid, blind discount, terms benefit and F PER are joined one
                    // per line.
                    String fPerResult = fPerBasicDetails + "\n" + strRap + "\n" + strBid + "\n" + strBlindDisc + "\n" + strTermsBenifit + "\n" + strFPerTitle;


                    showPopup(view, fPerResult);

                }
            });

            //F-PER title click
            viewHolder.titleFPer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title tap shows the general F PER note, while a tap on the value shows
                    // this row's breakdown.
                    showDefaultPopup(v, viewHolder.mainLayout);
                }
            });
            //highlight inscription
            if (item.isInscription()) {
                // A stone with an inscription gets a highlighted lab button; the others are reset
                // to transparent, because the view may be recycled.
                viewHolder.stoneLocationButton.setBackgroundColor(context.getResources().getColor(R.color.inscription_color));
            } else {
                viewHolder.stoneLocationButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
            //if flourColor
            if (item.isflourColor()) {
                viewHolder.flourText.setBackgroundColor(context.getResources().getColor(R.color.flour));
            } else {
                viewHolder.flourText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
            viewHolder.stoneLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The popup opens only for a stone with an inscription; for the others the tap
                    // does nothing.
                    if (item.isInscription()) {
                        PopupDialog popupDialog = new PopupDialog.Builder(context)
                                .anchorView(v)
                                .text(context.getResources().getString(R.string.noInscription))
                                .gravity(Gravity.BOTTOM)
                                .dismissOnOutsideTouch(true)
                                .dismissOnInsideTouch(false)
                                .build();

                        popupDialog.show();
                    }
                }
            });
            // The fluorescence colour text is captured once per bind for the popup below.
            final String flourColor = item.getflourcolor();
            viewHolder.flourText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isflourColor())
                        new PopupDialog.Builder(context)
                                .anchorView(v)
                                .text(flourColor)
                                .gravity(Gravity.BOTTOM)
                                .dismissOnOutsideTouch(true)
                                .dismissOnInsideTouch(false)
                                .build()
                                .show();
                }
            });

            //let the edit fields scroll inside the parent scroll view
            viewHolder.discountEdit.setOnTouchListener((view, event)->{
                 // The edit fields share the touch handling that keeps a drag inside them from
                 // being taken by the parent scroll.
                 return onAddDiscTouch(view, event);
            });
            viewHolder.caratEdit.setOnTouchListener((view, event)->{
                return onAddCtsTouch(view, event);
            });

            // The terms info icon appears only for a row with a saved bid.
            if (items.get(position).getBidId() != null && !items.get(position).getBidId().isEmpty()) {
                viewHolder.infoIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.infoIcon.setVisibility(View.GONE);
            }
            viewHolder.infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //bedbu terms, terms days
                    String bidText = "Bidded term \n\n" + items.get(position).getBidTerms() + " " + items.get(position).getBidTermsDay();
                    // The popup is kept in the popupDialog field, replacing whatever that field
                    // held before.
                    popupDialog = new PopupDialog.Builder(context)
                            .anchorView(viewHolder.infoIcon)
                            .text(bidText)
                            .gravity(Gravity.TOP)
                            .dismissOnOutsideTouch(true)
                            .dismissOnInsideTouch(false)
                            .build();
                    popupDialog.show();
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Each holder gets its own new watcher pair, so watcher state belongs to one row view and
        // is repointed on every bind.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.r_bid_adapter, parent, false);
        return new StoneViewHolder(v, new DiscountWatcher(), new CaratWatcher());
    }

    /**
     * Holds the row's views and its two watchers. The watchers are attached once here, and
     * onBindViewHolder only repoints them, so listeners do not pile up as rows are recycled.
     */
    public class StoneViewHolder extends RecyclerView.ViewHolder {
        private ImageView stoneImage, wishlistIcon, offIcon, viewRequestIcon, videoIcon, certificateIcon,
                infoButton, wishlistButton, infoIcon, deleteBidIcon;
        public TextView stoneReport, lbpText, lbpTitleText;
        private TextView shapeText, stockText, weightText, locationText, lab1Text, colorText, clarityText, cutText, polishText, symmetryText,
                fluorescenceText, labText, discText, totalText, caratText, flourText, stoneLocationButton, clarity1Text, cut1Text, polish1Text,
                symmetry1Text, flu1Text, ratioText, totalDepthText, tablePercentageText, measurementText, fPerText, addBidButton, titleFPer;
        private EditText discountEdit, caratEdit;

        private TextView stoneDetails;
        private LinearLayout mainLayout;

        private LinearLayout whiteColorLayout, fancyColorLayout, eBidAddLayout;

        public DiscountWatcher discountWatcher;
        public CaratWatcher caratWatcher;

        RelativeLayout fPerLayout;

        public CheckBox stoneCheck;

        public StoneViewHolder(View v, DiscountWatcher discountWatcher, CaratWatcher caratWatcher) {
            super(v);


            titleFPer = (TextView)v.findViewById(R.id.txtTitleFPer);
            stoneDetails = (TextView) v.findViewById(R.id.tvStoneDetails);
            stoneLocationButton = (TextView) v.findViewById(R.id.tvStoneLocation);
            flourText = (TextView) v.findViewById(R.id.tvflour);

            infoIcon = (ImageView) v.findViewById(R.id.iv_info);

            discountEdit = (EditText) v.findViewById(R.id.edtAddDisc);
            caratEdit = (EditText) v.findViewById(R.id.edtAddCts);

            // setFilters replaces any input filters set in the layout with a DecimalInputFilter on
            // each field.
            discountEdit.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2, discountEdit)});
            caratEdit.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2, caratEdit)});

            deleteBidIcon = (ImageView) v.findViewById(R.id.imgDeleteEBid);
            eBidAddLayout = (LinearLayout) v.findViewById(R.id.eBidAddLayout);
            addBidButton = (TextView) v.findViewById(R.id.txtEBidAdd);
            fPerText = (TextView) v.findViewById(R.id.txtFPer);
            stoneCheck = (CheckBox) v.findViewById(R.id.stone_check);
            offIcon = (ImageView) v.findViewById(R.id.imgAlreadyOff);
            viewRequestIcon = (ImageView) v.findViewById(R.id.imgHasViewReq);
            wishlistIcon = (ImageView) v.findViewById(R.id.imgAlreadyWishList);
            wishlistButton = (ImageView) v.findViewById(R.id.img_wishlist);
            stoneImage = (ImageView) v.findViewById(R.id.stone_img);
            stoneReport = (TextView) v.findViewById(R.id.stone_report);
            shapeText = (TextView) v.findViewById(R.id.stoneShape);
            stockText = (TextView) v.findViewById(R.id.stone_stock);
            weightText = (TextView) v.findViewById(R.id.stone_weight);
            locationText = (TextView) v.findViewById(R.id.stone_location);
            lab1Text = (TextView) v.findViewById(R.id.stone_lab1);
            colorText = (TextView) v.findViewById(R.id.stone_color);
            clarityText = (TextView) v.findViewById(R.id.stone_clearity);
            cutText = (TextView) v.findViewById(R.id.stone_cut);
            polishText = (TextView) v.findViewById(R.id.stone_polish);
            symmetryText = (TextView) v.findViewById(R.id.stone_symmetry);
            fluorescenceText = (TextView) v.findViewById(R.id.stone_flu);
            labText = (TextView) v.findViewById(R.id.stone_lab);
            discText = (TextView) v.findViewById(R.id.stone_disc);
            totalText = (TextView) v.findViewById(R.id.stone_total);
            caratText = (TextView) v.findViewById(R.id.stone_carat);
            infoButton = (ImageView) v.findViewById(R.id.img_info);
            mainLayout = (LinearLayout) v.findViewById(R.id.mainLayout);
            whiteColorLayout = (LinearLayout) v.findViewById(R.id.linearWhiteColorLayout);
            fancyColorLayout = (LinearLayout) v.findViewById(R.id.linearFancyColorLayout);
            clarity1Text = (TextView) v.findViewById(R.id.stone_clearity1);
            cut1Text = (TextView) v.findViewById(R.id.stone_cut1);
            polish1Text = (TextView) v.findViewById(R.id.stone_polish1);
            symmetry1Text = (TextView) v.findViewById(R.id.stone_symmetry1);
            flu1Text = (TextView) v.findViewById(R.id.stone_flu1);
            ratioText = (TextView) v.findViewById(R.id.txtRatio);
            totalDepthText = (TextView) v.findViewById(R.id.txtTotalDepth);
            tablePercentageText = (TextView) v.findViewById(R.id.txtTabPer);
            measurementText = (TextView) v.findViewById(R.id.txtMeasurement);
            videoIcon = (ImageView) v.findViewById(R.id.imgVideo);
            certificateIcon = (ImageView) v.findViewById(R.id.imgCertificate);

            this.discountWatcher = discountWatcher;
            // Attached once per holder; the watcher stays inactive until the first bind calls
            // setActive(true).
            this.discountEdit.addTextChangedListener(discountWatcher);

            this.caratWatcher = caratWatcher;
            this.caratEdit.addTextChangedListener(caratWatcher);

            // This layout is hidden when bid fee is enabled and shown otherwise.
            fPerLayout = (RelativeLayout) v.findViewById(R.id.rl_fper);

            lbpTitleText = (TextView) v.findViewById(R.id.txtTitleLBP);
            // lbpText holds the LCP value that applyLbpPrice writes.
            lbpText = (TextView) v.findViewById(R.id.stone_LBP);

        }
    }

}
