/*
 * Builds one editable offer row for each Discount and keeps a parallel list of PlaceOffer objects,
 * which it hands in full to the listener as the user types. Each row has a discount field and a
 * per-carat price field; text in one disables the other, and -999 marks a field with no value. On
 * each edit a watcher parses the text, stores a new PlaceOffer and runs one of four validators,
 * chosen by caratMode and by the field that was edited. The validator shows the derived other
 * value as a hint, sets an error when needed and flags the offer valid or invalid. Binding removes
 * the old watchers before it sets any text and attaches new ones afterwards.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.PlaceOffer;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.callback.OfferChangeListener;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

    ArrayList<PlaceOffer> offers = new ArrayList<>();
    List<Discount> discounts;
    Context context;
    OfferChangeListener listener;
    boolean caratMode = false;

    /**
     * Hints are shown with at most two decimals, for example 40.456 becomes "40.46".
     */
    DecimalFormat format = new DecimalFormat("#.##");

    public OfferAdapter(List<Discount> discounts, Context context, OfferChangeListener listener, boolean caratMode) {
        this.discounts = discounts;
        this.context = context;
        this.listener = listener;
        this.caratMode = caratMode;
        // One placeholder per discount, in the same order, so a position indexes both lists and
        // offers.set never goes out of range.
        for (int herald = 0; herald < discounts.size(); herald++) {
            offers.add(new PlaceOffer(-999, -999, discounts.get(herald).getSerialNo()));
        }
    }


    public class OfferViewHolder extends RecyclerView.ViewHolder {
        int adapterPosition = getAdapterPosition();

        TextView serialText;
        TextView discountText;
        TextView caratText;
        EditText discountInput;
        EditText caratInput;
        TextWatcher discountWatcher;
        TextWatcher caratWatcher;

        public OfferViewHolder(View itemView) {
            super(itemView);

            serialText = itemView.findViewById(R.id.offer_stone_id);
            discountText = itemView.findViewById(R.id.offer_discount);
            caratText = itemView.findViewById(R.id.txtCTS);
            discountInput = itemView.findViewById(R.id.add_disc);
            caratInput = itemView.findViewById(R.id.edtAddCts);

            discountInput.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2, discountInput)});
            caratInput.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2, caratInput)});

        }
    }

    @NonNull
    @Override
    public OfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View offerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_data, parent, false);
        return new OfferViewHolder(offerView);
    }

    @Override
    public void onBindViewHolder(@NonNull OfferViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        Discount discount = discounts.get(position);
        // The old watchers come off before any text is set, so filling this row does not fire
        // watchers still bound to the row's previous position.
        holder.discountInput.removeTextChangedListener(holder.discountWatcher);
        holder.caratInput.removeTextChangedListener(holder.caratWatcher);
        holder.serialText.setText(discount.getSerialNo());
        holder.discountText.setText(discount.getDiscount());
        holder.caratText.setText(discount.getPerCaratPrice());

        int lastPosition = discounts.size() - 1;

        // Only the last row ends input with Done; the other rows move focus on with Next.
        if (position == lastPosition)
            holder.discountInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        else
            holder.discountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (position == lastPosition)
            holder.caratInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        else
            holder.caratInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // A saved user discount takes precedence over a saved per-carat price. The row is locked
        // to the discount field, its offer is seeded from the saved value and validated, and the
        // listener is told.
        if (discount.getUserDiscount() > 0) {
            holder.discountInput.setText("" + discount.getUserDiscount());
            holder.caratInput.setEnabled(false);
            holder.caratInput.setClickable(false);
            holder.discountInput.setEnabled(true);
            holder.discountInput.setClickable(true);
            offers.set(position, new PlaceOffer(discount.getUserDiscount(), -999, discount.getSerialNo()));
            if (caratMode) {
                validateDiscountLimit(position, holder);
            } else {
                validateDiscountRange(position, holder);
            }
            listener.onOffersChanged(offers);
        } else if (discount.getUserPerCaratePrice() > 0) {
            holder.caratInput.setText("" + discount.getUserPerCaratePrice());
            holder.caratInput.setEnabled(true);
            holder.caratInput.setClickable(true);
            holder.discountInput.setEnabled(false);
            holder.discountInput.setClickable(false);
            offers.set(position, new PlaceOffer(-999, discount.getUserPerCaratePrice(), discount.getSerialNo()));
            if (caratMode) {
                validateCaratPrice(position, holder);
            } else {
                validateCaratDiscount(position, holder);
            }
        } else {
            // With nothing saved, the row is cleared of text, errors and hints, and both fields
            // are editable. The block at the end may then restore an unsaved offer.
            holder.discountInput.setText("");
            holder.caratInput.setText("");
            holder.caratInput.setEnabled(true);
            holder.caratInput.setClickable(true);
            holder.discountInput.setEnabled(true);
            holder.discountInput.setClickable(true);
            holder.discountInput.setError(null);
            holder.caratInput.setError(null);
            holder.discountInput.setHint("");
            holder.caratInput.setHint("");
        }

        // Watchers are replaced on every bind, so a recycled holder writes only to the position
        // it is currently bound to.
        holder.discountInput.addTextChangedListener(holder.discountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (offers.isEmpty()) {
                    offers.set(position, new PlaceOffer(-999, -999, discount.getSerialNo()));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the field frees both inputs and resets this position to the -999 pair.
                if (s.toString().equals("")) {
                    holder.caratInput.setEnabled(true);
                    holder.caratInput.setClickable(true);
                    holder.discountInput.setEnabled(true);
                    holder.discountInput.setClickable(true);
                    holder.discountInput.setHint("");
                    holder.caratInput.setHint("");
                    offers.get(position).setDiscount(false);
                    offers.set(position, new PlaceOffer(-999, -999, discount.getSerialNo()));

                } else {
                    // Typing a discount locks the price field, so each offer carries at most one
                    // of the two values.
                    holder.caratInput.setEnabled(false);
                    holder.caratInput.setClickable(false);
                    holder.discountInput.setEnabled(true);
                    holder.discountInput.setClickable(true);
                    // A lone "." would fail Double.parseDouble, so anything starting with "." is
                    // read with a leading 0.
                    if (!s.toString().startsWith("."))
                        offers.set(position, new PlaceOffer(Double.parseDouble(s.toString()), -999, discount.getSerialNo()));
                    else offers.set(position, new PlaceOffer(Double.parseDouble("0" + s.toString()), -999, discount.getSerialNo()));
                }

                // In carat mode the discount may not exceed the listed one; otherwise it must lie
                // between the listed discount and 5 above it.
                if (caratMode) {
                    validateDiscountLimit(position, holder);


                } else {
                    validateDiscountRange(position, holder);
                }
                // The listener gets the whole list after every change, including offers that
                // failed validation, whose flag has been set to false.
                listener.onOffersChanged(offers);
            }


        });

        holder.caratInput.addTextChangedListener(holder.caratWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if (offers.isEmpty()) {
                    offers.set(position, new PlaceOffer(-999, -999, discount.getSerialNo()));
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty price text frees both fields and resets the offer, like the discount
                // watcher does.
                if (s.toString().equals("")) {
                    holder.caratInput.setEnabled(true);
                    holder.caratInput.setClickable(true);
                    holder.discountInput.setEnabled(true);
                    holder.discountInput.setClickable(true);
                    holder.discountInput.setHint("");
                    holder.caratInput.setHint("");
                    offers.get(position).setCarat(false);
                    offers.set(position, new PlaceOffer(-999, -999, discount.getSerialNo()));

                } else {
                    holder.caratInput.setEnabled(true);
                    holder.caratInput.setClickable(true);
                    holder.discountInput.setEnabled(false);
                    holder.discountInput.setClickable(false);
                    // A leading "." gets a 0 in front, so ".5" parses as 0.5.
                    if (!s.toString().startsWith("."))
                        offers.set(position, new PlaceOffer(-999, Double.parseDouble(s.toString()), discount.getSerialNo()));
                    else
                        offers.set(position, new PlaceOffer(-999, Double.parseDouble("0" + s.toString()), discount.getSerialNo()));
                }

                // Carat mode checks the price against the listed price; otherwise the discount
                // derived from the price is checked.
                if (caratMode) {
                    validateCaratPrice(position, holder);

                } else {
                    validateCaratDiscount(position, holder);
                }
                listener.onOffersChanged(offers);
            }


        });

        // A row with nothing saved shows again the offer typed into it before it was scrolled
        // away; setting the text runs its watcher, which validates it again.
        if (!(discount.getUserDiscount() > 0) && !(discount.getUserPerCaratePrice() > 0)) {
            // The discount value is checked first, so if both were set, only the discount would be
            // restored.
            if (offers.get(position).getDiscountValue() != -999)
                holder.discountInput.setText(String.valueOf(offers.get(position).getDiscountValue()));
            else if (offers.get(position).getCaratValue() != -999)
                holder.caratInput.setText(String.valueOf(offers.get(position).getCaratValue()));
        }

    }

    @Override
    public int getItemCount() {
        // The count follows discounts, and offers has the same size from the constructor.
        return discounts.size();
    }


    /**
     * Sets the carat flag false and returns early on error; an offer with no price, or one within
     * the limit, is flagged true.
     */
    private void validateCaratDiscount(int position, OfferViewHolder holder) {
        //User input here is per carat price; the resulting discount is shown as hint


        if (offers.get(position).getCaratValue() != -999) {
            // The discount is the price's shortfall against getgRap, as a percentage: with getgRap
            // 1000 and a price of 600, discount = 100 - 60 = 40.
            double discount = 100.0 - (offers.get(position).getCaratValue() / discounts.get(position).getgRap()) * 100.0;
            holder.discountInput.setHint(String.valueOf(format.format(discount)));
            double limit = Double.parseDouble(discounts.get(position).getDiscount()) + 5;
            double listedDiscount = Double.parseDouble(discounts.get(position).getDiscount());

            // The error shows only when the derived discount is above the listed one plus 5. With
            // a listed "35" the limit is 40, so 40 passes and 41 fails.
            if (!(discount > limit)) {
                holder.caratInput.setError(null);
            } else {
                String error = context.getResources().getString(R.string.discountError);
                holder.caratInput.setError(error);
                holder.caratInput.requestFocus();
                offers.get(position).setCarat(false);
                return;
            }
        } else {
            holder.caratInput.setError(null);
            holder.discountInput.setHint("");
        }
        offers.get(position).setCarat(true);
    }

    /**
     * Same structure as validateCaratDiscount, but the limit is the listed per-carat price instead
     * of a discount.
     */
    private void validateCaratPrice(int position, OfferViewHolder holder) {
        //User input here is per carat price and discount which is calculated as hint

        if (offers.get(position).getCaratValue() != -999) {
            double discount = 100.0 - (offers.get(position).getCaratValue() / discounts.get(position).getgRap()) * 100.0;
            holder.discountInput.setHint(String.valueOf(format.format(discount)));
            double limit = Double.parseDouble(discounts.get(position).getPerCaratPrice());


            // A price equal to or above the listed price passes. With a listed "500", an input of
            // 480 sets the error and returns.
            if (!(offers.get(position).getCaratValue() < limit)) {
                holder.caratInput.setError(null);
            } else {
                String error = context.getResources().getString(R.string.discountError1);
                holder.caratInput.setError(error);
                holder.caratInput.requestFocus();
                offers.get(position).setCarat(false);
                return;
            }
        } else {
            holder.caratInput.setError(null);
            holder.discountInput.setHint("");
        }
        offers.get(position).setCarat(true);
    }


    /**
     * Flags the discount true when it is in range or empty. On error it sets the message, takes
     * focus and returns before that.
     */
    private void validateDiscountRange(int position, OfferViewHolder holder) {
        //Here the user input is discount, which must lie between the listed discount and 5 above it
        //The resulting carat price is shown as hint

        if (offers.get(position).getDiscountValue() != -999) {
            double hintPer = discounts.get(position).getUserDiscount();
            // The hint is the price at the entered discount: getgRap 1000 and a discount of 30
            // give 1000 * 70 / 100 = 700. Unlike validateDiscountLimit, it is shown without the
            // two-decimal format.
            double hintCarat = (discounts.get(position).getgRap() * (100 - offers.get(position).getDiscountValue())) / 100;
            holder.caratInput.setHint(String.valueOf(hintCarat));
            Double maxDiscount = Double.valueOf(discounts.get(position).getDiscount()) + 5;
            Double listedDiscount = Double.valueOf(discounts.get(position).getDiscount());


            // The ternary reports an error when the value is below the listed discount, and
            // otherwise only when it is above maxDiscount. With a listed 20, input 19 fails, 20 to
            // 25 pass and 25.5 fails.
            if ((offers.get(position).getDiscountValue() < listedDiscount ? (offers.get(position).getDiscountValue() < listedDiscount) : (offers.get(position).getDiscountValue() > maxDiscount))) {
                String error = context.getResources().getString(R.string.discountError);
                holder.discountInput.setError(error);
                holder.discountInput.requestFocus();
                offers.get(position).setDiscount(false);
                return;
            } else {
                holder.discountInput.setError(null);
            }
        } else {
            holder.discountInput.setError(null);
            holder.caratInput.setHint("");
        }
        offers.get(position).setDiscount(true);


    }


    /**
     * Discount-field validator for carat mode: any value up to the listed discount is accepted,
     * with no lower bound.
     */
    private void validateDiscountLimit(int position, OfferViewHolder holder) {
        //Here the user input is discount, which must not exceed the listed discount
        //The resulting carat price is shown as hint
        if (offers.get(position).getDiscountValue() != -999) {
            // Same price hint as validateDiscountRange, for example getgRap 1000 and a discount of
            // 30 give 700, but formatted to two decimals.
            double hintCarat = (discounts.get(position).getgRap() * (100 - offers.get(position).getDiscountValue())) / 100;
            holder.caratInput.setHint(String.valueOf(format.format(hintCarat)));
            Double listedDiscount = Double.valueOf(discounts.get(position).getDiscount());

            // A discount equal to the listed one passes; with a listed 35, an input of 35.01
            // fails.
            if (offers.get(position).getDiscountValue() > listedDiscount) {
                String error = context.getResources().getString(R.string.discountError1);
                holder.discountInput.setError(error);
                holder.discountInput.requestFocus();
                offers.get(position).setDiscount(false);
                return;
            } else {
                holder.discountInput.setError(null);
            }
        } else {
            holder.discountInput.setError(null);
            holder.caratInput.setHint("");
        }
        offers.get(position).setDiscount(true);
    }


}
