/*
 * Shows a dialog where the user bids on one stone, either as a discount or as a per-carat price,
 * and sends it as a new bid or as an edit of the user's existing bid on that stone. onCreateView
 * binds the views and then requests the stone. The stone's reply fills the list figures, stores
 * the stone in results and then requests the user's current bid terms, whose reply may rewrite the
 * list figures into after-terms values. The two inputs exclude each other: text in one disables
 * the other, and each change recomputes the other's hint and the final discount shown in fperView.
 * Terms come from the stone's own bid when it has a bidId, and otherwise from the static values in
 * BidListFragment.
 */
package app.action;

import android.app.Dialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.config.ApiUrls;
import app.callback.ResponseCallback;
import app.search.BidListFragment;
import app.search.StoneDetailFragment3;
import app.util.JsonApi;
import app.util.UiUtils;

import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Keeps the loaded stone and its list figures in fields so the network replies, the text watchers
 * and the click handlers can share them; every calculation reads the stone at index 0 of results.
 */
public class PlaceBidDialogFragment extends DialogFragment {

    EditText discInput, ctsInput;
    TextView stoneDetailsView, discView, caratPriceView, totalView, fperView, matchPriceView, bidTermsView, placeBidView, clearView, cancelView;
    ImageView stoneImageView;
    /**
     * Holds fperView; loadBidTerms hides it when the list figures already include the terms and
     * shows it otherwise.
     */
    LinearLayout fperLayout;

    /**
     * Two decimals with US symbols, so the strings it builds always use a dot and read back
     * through Double.parseDouble in any device locale; 1234.5 becomes "1234.50", with no grouping
     * and half-even rounding.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * The user's currently chosen bid terms as returned by loadBidTerms; they are static, so they
     * outlive this dialog and keep the last loaded values until a later reply overwrites them.
     */
    public static String currentBidTerms = "";
    public static String currentBidTermsDays = "";
    /**
     * True only once a terms reply carried both a non-empty terms and termsDays; a failed request
     * sets it back to false.
     */
    private boolean termsLoaded;
    /**
     * Set from the terms reply's isBidFper flag and static like the terms themselves.
     */
    public static boolean fperEnabled;

    /**
     * Filled by loadStoneDetails; the calculations, the bid payloads and updateBid's URL all read
     * the item at index 0.
     */
    List<SearchResult> results = new ArrayList<>();
    String stoneId, userId;

    /**
     * The server's list figures, kept unchanged so loadBidTerms can recompute from them in fper
     * mode or restore them when fper is off.
     */
    private double originalDiscount;
    private double originalCarat;
    private double originalPerCaratePrice;
    private double originalTotalPrice;

    // Constructor to accept values; they are kept in the arguments for a re-created dialog
    public PlaceBidDialogFragment(String stoneId, String userId) {
        this.stoneId = stoneId;
        this.userId = userId;
        Bundle args = new Bundle();
        args.putString("stoneId", stoneId);
        args.putString("userId", userId);
        setArguments(args);
    }

    /**
     * The framework re-creates a fragment through its public no-argument constructor; onCreate
     * then takes the ids back from the arguments.
     */
    public PlaceBidDialogFragment() {
    }

    private void loadStoneDetails() {
        // Both ids are URL-encoded before they are inserted into the format string, so characters
        // such as spaces or slashes cannot break the path.
        String url = String.format(
                ApiUrls.viewStoneByStoneIdAndUserIdUrl, Uri.encode(stoneId), Uri.encode(userId));
        JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String msg) {
                // Without the stone there is nothing to bid on: say why and close the dialog.
                if (getActivity() == null) return;
                DialogHelper.showToast(getActivity(), msg);
                getDialog().dismiss();
            }

            @Override
            public void onSuccess(String result) {

                try {
                    SearchResult item = new SearchResult();
                    JSONObject jobj = new JSONObject(result);
                    JSONObject data = jobj.getJSONObject("data");

                    // When the stone has a view request the calculations skip the extra 0.5
                    // percent cut; it stays false otherwise.
                    if (data.has("hasViewRequest") && !data.isNull("hasViewRequest")) {
                        item.setHasViewRequest(data.getBoolean("hasViewRequest"));
                    }

                    // gRap is kept as a formatted string and parsed again in every calculation;
                    // "0.0" is used when the server sends none.
                    String gRap = "0.0";
                    if (data.has("gRap") && !data.isNull("gRap")) {
                        double gRapDouble = data.getDouble("gRap");
                        gRap = decimalFormat.format(gRapDouble);
                    }
                    item.setgRap(gRap);

                    // Weight falls back to "0" when the key is missing, but the details line below
                    // reads carat directly and throws in that case.
                    if (data.has("carat")) {
                        double weight = data.getDouble("carat");
                        item.setWeight(decimalFormat.format(weight));
                    } else {
                        item.setWeight("0");
                    }

                    if (data.has("disc") && !data.isNull("disc")) {
                        double discount = data.getDouble("disc");
                        item.setDisc(decimalFormat.format(discount));
                    } else {
                        item.setDisc("0");
                    }
                    // "-" stands in for the packet id in bid payloads when the reply has no id.
                    item.setPktMasterId(data.has("id") ? data.getString("id") : "-");

                    Glide
                            .with(getActivity())
                            .load(ApiUrls.shapeImageUrl + data.getString("shapeImage"))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(stoneImageView);

                    // Each getString or getDouble here throws if its key is missing, which lands
                    // in the catch below and closes the dialog.
                    stoneDetailsView.setText(
                            data.getString("serialNo")    + "  " +
                            String.valueOf(data.getDouble("carat")) + "  " +
                            data.getString("codeOfColor") + "  " +
                            data.getString("codeOfClarity") + "  " +
                            data.getString("cutPolishSymmetry") + "  " +
                            data.getString("codeOfFluorescence") + "  " +
                            data.getString("lab")
                    );

                    // Stored before loadBidTerms runs, because its fper branch recomputes the list
                    // figures from these values.
                    originalDiscount = data.getDouble("disc");
                    originalCarat = data.getDouble("carat");

                    discView.setText(String.valueOf(data.getDouble("disc")));
                    originalPerCaratePrice = data.getDouble("perCaratePrice");
                    caratPriceView.setText(String.valueOf(data.getDouble("perCaratePrice")));
                    originalTotalPrice = data.getDouble("totalPrice");
                    totalView.setText(String.valueOf(data.getDouble("totalPrice")));

                    // Null when the key is absent or null. The auto-fill below then has no bid
                    // figures to fill in.
                    JSONObject otherDetails = data.optJSONObject("mapOfOtherDetails");

                    // Terms and the offer discount are read only when this nested object is
                    // present and not null.
                    if (data.has("mapOfOtherDetails") && !data.isNull("mapOfOtherDetails")) {
                        JSONObject mapOfOtherDetails = data.getJSONObject("mapOfOtherDetails");

                        String bidTermsDays = "";

                        if (mapOfOtherDetails.has("bidTermsDays") && !mapOfOtherDetails.isNull("bidTermsDays")) {
                            bidTermsDays = mapOfOtherDetails.getString("bidTermsDays");
                            item.setBidTermsDay(bidTermsDays);
                        }

                        if (mapOfOtherDetails.has("bidTerms") && !mapOfOtherDetails.isNull("bidTerms")) {
                            item.setBidTerms(mapOfOtherDetails.getString("bidTerms"));
                            // The bid's own terms are shown followed by its days; when the stone
                            // carries none, the fallback further down shows the global terms
                            // instead.
                            bidTermsView.setText(mapOfOtherDetails.getString("bidTerms") + " " + bidTermsDays);
                        }

                        if (mapOfOtherDetails.has("offerObj") && !mapOfOtherDetails.isNull("offerObj")) {
                            JSONObject offerObj = mapOfOtherDetails.getJSONObject("offerObj");

                            if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                double userDiscount = offerObj.getDouble("userDiscount");
                                item.setUserDiscount(userDiscount);
                            }
                        }
                    }

                    if (data.has("bidId") && !data.isNull("bidId")) {
                        item.setBidId(data.getString("bidId"));
                    }

                    // The stone must be in results before the inputs get text: setText fires the
                    // watchers, and they read results.get(0).
                    results.add(item);

                    // Auto fill discount/ct if bidId exists
                    if (data.has("bidId") && !data.isNull("bidId") && otherDetails != null) {
                        if (otherDetails.has("bidUserDiscount") && !otherDetails.isNull("bidUserDiscount")) {
                            discInput.setText(String.format(Locale.US, "%.2f", otherDetails.getDouble("bidUserDiscount")));
                            applyDiscountInput(0, Double.parseDouble(discInput.getText().toString()));
                        } else {
                            // Required when no bidUserDiscount is stored; its absence throws and
                            // the catch below closes the dialog.
                            ctsInput.setText(String.format(Locale.US, "%.2f", otherDetails.getDouble("bidUserPerCaratePrice")));
                            applyCtsInput(0, Double.parseDouble(ctsInput.getText().toString()));
                        }
                    } else {
                        // No previous bid: both inputs and the final discount start empty.
                        discInput.setText("");
                        ctsInput.setText("");
                        fperView.setText("");
                    }

                    // A stone without its own bid terms shows the global terms from
                    // BidListFragment.
                    if (results.get(0).getBidTerms() == null || results.get(0).getBidTerms().equals("")) {
                        bidTermsView.setText(BidListFragment.bidTerms + " " + BidListFragment.bidTermsDays);
                    }

                    // Requested only after the stone is stored, since its reply reads
                    // results.get(0) and the original list figures.
                    loadBidTerms();

                } catch (Exception e) {
                    e.printStackTrace();
                    // A stone that could not be read in full is not offered half-filled.
                    if (getActivity() == null) return;
                    DialogHelper.showToast(getActivity(), getString(R.string.somethingWrong));
                    getDialog().dismiss();
                }
            }
        });
    }

    /**
     * Turns a typed per-carat price into the equivalent discount (shown as discInput's hint) and
     * the final discount after terms (shown in fperView). It also flags a price below the listed
     * one. A value of -999 marks an emptied field and resets both.
     */
    private void applyCtsInput(int position, double ctsInputValue) {
        // Stones without a view request lose another 0.5 percent in the final figure.
        double discountFromDays = results.get(position).isHasViewRequest() ? 0 : 0.5;

        // -999 is the value the cts watcher passes when the field is empty.
        if (ctsInputValue != -999) {
            // Discount off gRap implied by the price: with gRap 1000 and a typed 700, 100 - 700 /
            // 1000 * 100 gives 30.
            double discount = (100 - (ctsInputValue / Double.parseDouble(results.get(position).getgRap()) * 100));

            // A stone that already has a bid is priced with that bid's terms; otherwise with the
            // global ones chosen in BidListFragment.
            String terms = (results.get(position).getBidId() != null && !results.get(position).getBidId().isEmpty())
                    ? results.get(position).getBidTerms() : BidListFragment.bidTerms;
            String days = (results.get(position).getBidId() != null && !results.get(position).getBidId().isEmpty())
                    ? results.get(position).getBidTermsDay() : BidListFragment.bidTermsDays;

            double discountTerms = BidListFragment.getSignedSaleValue(terms, days);
            double perCaratPrice = Double.parseDouble(results.get(position).getgRap())
                    * ((100 - discount) / 100);
            // The terms value is taken off the price as a percentage, then the 0.5 step: with 700
            // and a terms value of 2 this is 686, then 682.57 without a view request.
            double fperDiscount = perCaratPrice * ((100 - discountTerms) / 100);
            fperDiscount = fperDiscount * ((100 - discountFromDays) / 100);

            double cratesUsd = 1.00;

            double final_discount = ((fperDiscount * cratesUsd * Double.parseDouble(results.get(position).getWeight()))
                    / Double.parseDouble(results.get(position).getWeight()));

            // Back to a discount off gRap: 682.57 / 1000 gives 0.68257, so fperDisc becomes 100 -
            // 68.257, shown as "31.74".
            double fperDisc = final_discount / Double.parseDouble(results.get(position).getgRap());

            fperDisc = 100 - fperDisc * 100;

            discInput.setHint(String.format("%.2f", (discount)));
            fperView.setText(String.valueOf(decimalFormat.format(fperDisc)));
            fperView.setText(String.valueOf(decimalFormat.format(fperDisc)));

            // The price may not go below the per-carat price currently displayed; caratPriceView
            // holds the after-terms price when fper mode is on.
            double originalCtsValue = Double.parseDouble(caratPriceView.getText().toString());
            double originalDiscValue = Double.parseDouble(results.get(position).getDisc());

            if (ctsInputValue < originalCtsValue) {
                String errorMsg = getActivity().getResources().getString(R.string.ctsError1);
                ctsInput.setError(errorMsg);
                ctsInput.requestFocus();
            } else {
                ctsInput.setError(null);
            }
        } else {
            // Empty field: the error is cleared, discInput's hint goes back to its label and the
            // final discount shows 0.
            ctsInput.setError(null);
            discInput.setHint(getActivity().getResources().getString(R.string.disc));
            fperView.setText("0");
        }
    }

    /**
     * Computes the final discount the user pays once the 0.5 step and the bid terms are applied to
     * a given discount off gRap. loadBidTerms uses it to rewrite the list figures in fper mode.
     * For example, with gRap 1000, discount 30, no view request and a terms value of 2: 700, then
     * 696.5, then 682.57, returning about 31.74.
     */
    private double computeDiscount(int position, double originalDiscount) {
        double discountFromDays = results.get(position).isHasViewRequest() ? 0 : 0.5;

        double sellingDiscount = Double.parseDouble(results.get(position).getgRap());
        double discount = originalDiscount;

        double perCaratPrice;

        // Both branches compute the same per-carat price after the 0.5 step; the terms used are
        // chosen just below.
        if (results.get(position).getBidId() != null && !results.get(position).getBidId().isEmpty()) {
            double discountSigned = BidListFragment.getSignedSaleValue(results.get(position).getBidTerms(), results.get(position).getBidTermsDay());
            discount = (100 - originalDiscount);
            perCaratPrice = Double.parseDouble(results.get(position).getgRap()) * (discount / 100);
            discount = perCaratPrice * ((100 - discountFromDays) / 100);
        } else {
            double discountSigned = BidListFragment.getSignedSaleValue(BidListFragment.bidTerms, BidListFragment.bidTermsDays);
            discount = (100 - originalDiscount);
            perCaratPrice = Double.parseDouble(results.get(position).getgRap()) * (discount / 100);
            discount = perCaratPrice * ((100 - discountFromDays) / 100);
        }

        String terms = (results.get(position).getBidId() != null && !results.get(position).getBidId().isEmpty())
                ? results.get(position).getBidTerms() : BidListFragment.bidTerms;
        String days = (results.get(position).getBidId() != null && !results.get(position).getBidId().isEmpty())
                ? results.get(position).getBidTermsDay() : BidListFragment.bidTermsDays;

        // Terms come from the stone's bid when it has a bidId, otherwise from BidListFragment's
        // global choice.
        double discountTerms = BidListFragment.getSignedSaleValue(terms, days);
        double fperDiscount = discount * ((100 - discountTerms) / 100);

        double fperDisc = fperDiscount / Double.parseDouble(results.get(position).getgRap());

        // The price after terms is turned back into a discount off gRap.
        fperDisc = 100 - fperDisc * 100;

        return fperDisc;
    }

    /**
     * Turns a typed discount into the matching per-carat price (shown as ctsInput's hint) and the
     * final discount after terms (shown in fperView). It flags a discount above the listed one. A
     * value of -999 marks an emptied field.
     */
    private void applyDiscountInput(int position, double value) {

        double discountFromDays = results.get(position).isHasViewRequest() ? 0 : 0.5;

        if (value != -999) {

            double discAfter = Double.parseDouble(results.get(position).getgRap());

            double discGrap = (100 - value);
            // With gRap 1000 and a typed 30, discGrap is 70 and the per-carat price is 700.
            double perCaratPrice = discAfter * discGrap / 100;

            String terms = (results.get(position).getBidId() != null && !results.get(position).getBidId().isEmpty())
                    ? results.get(position).getBidTerms() : BidListFragment.bidTerms;
            String days = (results.get(position).getBidId() != null && !results.get(position).getBidId().isEmpty())
                    ? results.get(position).getBidTermsDay() : BidListFragment.bidTermsDays;

            double discountTerms = BidListFragment.getSignedSaleValue(terms, days);
            // Same chain as applyCtsInput: the price after discount, less the terms percentage,
            // then less 0.5 percent unless the stone has a view request.
            double fperDiscount = Double.parseDouble(results.get(position).getgRap()) * (discGrap / 100)
                    * ((100 - discountTerms) / 100);

            fperDiscount = fperDiscount * ((100 - discountFromDays) / 100);

            double cratesUsd = 1.00;

            double final_discount = ((fperDiscount * cratesUsd * Double.parseDouble(results.get(position).getWeight()))
                    / Double.parseDouble(results.get(position).getWeight()));

            double fperDisc = final_discount / Double.parseDouble(results.get(position).getgRap());

            fperDisc = 100 - fperDisc * 100;

            // The other field shows the equivalent price as a hint, so the user sees both forms
            // while only one is typed.
            ctsInput.setHint(String.valueOf(decimalFormat.format(perCaratPrice)));
            fperView.setText(String.valueOf(decimalFormat.format(fperDisc)));

            Double entDiscountValue = Double.valueOf(results.get(position).getDisc());
            Double entDisc = Double.valueOf(results.get(position).getDisc());
            double hometDisc = entDisc.doubleValue();

            // The discount may not exceed the one currently displayed in discView, which in fper
            // mode is the after-terms discount.
            if (value > Double.parseDouble(discView.getText().toString())) {
                String errorMsg = getActivity().getResources().getString(R.string.discountError1);
                discInput.setError(errorMsg);
                discInput.requestFocus();
            } else {
                discInput.setError(null);
            }
        } else {
            // Empty field: error cleared, the per-carat hint reset to its label and the final
            // discount shown as 0.
            discInput.setError(null);
            ctsInput.setHint(getActivity().getResources().getString(R.string.cts));
            fperView.setText("0");
        }
    }

    /**
     * Posts a new bid and, when the reply's status is 200, marks the stone as bid on in
     * StoneDetailFragment3 and closes this dialog.
     */
    private void placeBid(JSONObject jsonObject) {

        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveEBidUrl, jsonObject, true, new ResponseCallback() {

            @Override
            public void onError(String msg) {
                DialogHelper.showToast(getActivity(), msg);
            }

            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    // The HTTP call can succeed while the body reports a failure; only status 200
                    // counts as placed.
                    if (status == 200) {
                        DialogHelper.showToast(getActivity(), message);
                        // These are static views in StoneDetailFragment3: one bid icon is hidden
                        // and the other shown.
                        StoneDetailFragment3.bidIconOne.setVisibility(View.GONE);
                        StoneDetailFragment3.bidIconThree.setVisibility(View.VISIBLE);
                        getDialog().dismiss();
                    } else {
                        // Any other status shows the server's message and leaves the dialog open
                        // for another try.
                        DialogHelper.showToast(getActivity(), message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showToast(getActivity(), e.getMessage());
                }
            }
        });

    }

    /**
     * Sends the edited bid with PUT to the edit URL followed by the stone's bidId, closing the
     * dialog on status 200.
     */
    private void updateBid(JSONObject object) {

        String url = ApiUrls.editEbidUrl + results.get(0).getBidId();

        JsonApi.putJson(getActivity(), url, object, true, new ResponseCallback() {

            @Override
            public void onError(String msg) {
                DialogHelper.showToast(getActivity(), msg);
                // On failure both the server's message and the discount error text are shown as
                // toasts.
                Toast.makeText(getContext(), R.string.discountError1, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    if (status == 200) {
                        DialogHelper.showToast(getActivity(), message);
                        getDialog().dismiss();
                    } else {
                        DialogHelper.showToast(getActivity(), message);
                    }
                } catch (Exception e) {
                    DialogHelper.showToast(getActivity(), String.valueOf(e));
                }
            }
        });

    }

    /**
     * Looks up every view and wires the two inputs so that text in one disables the other and
     * recomputes the figures. Must run before loadStoneDetails, whose reply writes into these
     * views.
     */
    private void bindViews(View view) {
        bidTermsView = view.findViewById(R.id.tv_term);
        stoneImageView = view.findViewById(R.id.stone_img);

        stoneDetailsView = view.findViewById(R.id.tvStoneDetails);
        discView = view.findViewById(R.id.tv_Disc);
        caratPriceView = view.findViewById(R.id.tv_ct);
        totalView = view.findViewById(R.id.tv_amt);

        discInput = view.findViewById(R.id.et_AddDisc);
        ctsInput = view.findViewById(R.id.et_AddCts);
        // A re-created dialog gets no typed text back: its watchers would run before the stone is
        // loaded, and the stone's reply fills or clears both inputs anyway.
        discInput.setSaveEnabled(false);
        ctsInput.setSaveEnabled(false);

        fperView = view.findViewById(R.id.tv_FPer);
        matchPriceView = view.findViewById(R.id.tv_match_price);
        placeBidView = view.findViewById(R.id.tv_place_bid);
        clearView = view.findViewById(R.id.tv_clear);
        cancelView = view.findViewById(R.id.tv_cancle);

        discView.setSelected(true);
        caratPriceView.setSelected(true);
        totalView.setSelected(true);

        fperLayout = view.findViewById(R.id.li_fper);

        InputFilter[] discFilters = new InputFilter[1];
        discFilters[0] = new DecimalInputFilter(4, 2, discInput);
        discInput.setFilters(discFilters);

        InputFilter[] ctsFilters = new InputFilter[1];
        ctsFilters[0] = new DecimalInputFilter(7, 2, ctsInput);
        ctsInput.setFilters(ctsFilters);

        // The discount field: each change recomputes through applyDiscountInput and decides
        // whether the price field may be used.
        discInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                int position = 0;
                double discAmount;

                // An emptied field unlocks both inputs, restores both hints and passes -999 so the
                // calculation resets.
                if (s.toString().equals("")){
                    ctsInput.setEnabled(true);
                    ctsInput.setClickable(true);

                    discInput.setEnabled(true);
                    discInput.setClickable(true);

                    discInput.setHint(getActivity().getResources().getString(R.string.disc));
                    ctsInput.setHint(getActivity().getResources().getString(R.string.cts));

                    discAmount = -999;
                }else {

                    // While a discount is typed the price field is locked, so only one of the two
                    // values is entered by hand.
                    ctsInput.setEnabled(false);
                    ctsInput.setClickable(false);

                    discInput.setEnabled(true);
                    discInput.setClickable(true);

                    String discStr = s.toString();
                    // A leading dot would not parse; the text is replaced by "0.", which parses as
                    // 0.
                    if (discStr.startsWith(".")) {
                        discStr = "0.";
                    }
                    discAmount = Double.parseDouble(discStr);
                }
                applyDiscountInput(position, discAmount);
            }
        });

        // Mirror of the discount watcher for the per-carat price field, locking the discount field
        // while a price is typed.
        ctsInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                int position = 0;
                double ctsAmount;

                if (s.toString().equals("")) {
                    discInput.setEnabled(true);
                    discInput.setClickable(true);

                    ctsInput.setEnabled(true);
                    ctsInput.setClickable(true);

                    ctsInput.setHint(getActivity().getResources().getString(R.string.cts));
                    discInput.setHint(getActivity().getResources().getString(R.string.disc));

                    ctsAmount = -999;
                } else {
                    discInput.setEnabled(false);
                    discInput.setClickable(false);

                    ctsInput.setEnabled(true);
                    ctsInput.setClickable(true);

                    String discStr = s.toString();
                    if (discStr.startsWith(".")) {
                        discStr = "0.";
                    }
                    ctsAmount = Double.parseDouble(discStr);
                }
                applyCtsInput(position, ctsAmount);
            }
        });
    }

    /**
     * Wires the four actions: match the listed discount, place or edit the bid, clear the inputs
     * and close the dialog.
     */
    private void setupClickListeners() {

        matchPriceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = 0;

                // Copies the displayed discount into the input; setText fires the discount
                // watcher, and the explicit call recomputes the same figures.
                discInput.setText(discView.getText().toString());
                applyDiscountInput(position, Double.parseDouble(discView.getText().toString()));
            }
        });

        placeBidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A bidId means the user has already bid on this stone, so the bid is edited
                    // rather than placed.
                    if (results.get(0).getBidId() != null) {
                        // The edit goes straight through only when the bid's stored terms and
                        // days, trimmed, equal the user's current terms from loadBidTerms.
                        if (currentBidTerms.equals(results.get(0).getBidTerms().trim())
                                && currentBidTermsDays.equals(results.get(0).getBidTermsDay().trim())) {
                            // allow update
                            JSONObject jsonobj = new JSONObject();
                            // Edit payload: the bid fields wrapped in a jsonOfObject object,
                            // carrying the bid's own terms and both input texts, one of which is
                            // empty.
                            JSONObject jsonObject = new JSONObject();

                            jsonobj.put("pktMasterId", results.get(0).getPktMasterId());
                            jsonobj.put("userDiscount", discInput.getText().toString());
                            jsonobj.put("userPerCaratePrice", ctsInput.getText().toString());
                            jsonobj.put("terms", results.get(0).getBidTerms().trim());
                            jsonobj.put("termsDays", results.get(0).getBidTermsDay().trim());
                            jsonObject.put("jsonOfObject", jsonobj);

                            updateBid(jsonObject);

                        } else {
                            // Terms differ: the user must choose between editing with the bid's
                            // old terms or stopping here.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(UiUtils.createFontSpan(getActivity(), "Alert ! "));
                            builder.setMessage("The current chosen EBID Terms are "
                                    + currentBidTerms + currentBidTermsDays + " and the Bid entered for this stone was placed with "
                                    + results.get(0).getBidTerms().trim()
                                    + results.get(0).getBidTermsDay().trim() + " You can Proceed editing the bid with the old Bid Terms or Delete the bid to Apply New Terms");

                            builder.setCancelable(false);
                            // Proceed sends the same edit payload, keeping the terms the bid was
                            // placed with.
                            builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // allow with old terms
                                        JSONObject jsonobj = new JSONObject();
                                        JSONObject jsonObject = new JSONObject();

                                        jsonobj.put("pktMasterId", results.get(0).getPktMasterId());
                                        jsonobj.put("userDiscount", discInput.getText().toString());
                                        jsonobj.put("userPerCaratePrice", ctsInput.getText().toString());
                                        jsonobj.put("terms", results.get(0).getBidTerms().trim());
                                        jsonobj.put("termsDays", results.get(0).getBidTermsDay().trim());
                                        jsonObject.put("jsonOfObject", jsonobj);

                                        updateBid(jsonObject);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    dialog.dismiss();
                                }
                            });
                            // Cancel closes only the alert; the bid dialog stays open.
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

                            final AlertDialog alert = builder.create();
                            alert.show();

                            // AlertDialog creates its buttons when it is shown, so getButton is
                            // called after show().
                            Button nbutton = alert
                                    .getButton(AlertDialog.BUTTON_POSITIVE);
                            nbutton.setTypeface(UiUtils.loadDefaultFont(getActivity()));
                            Button pbutton = alert
                                    .getButton(AlertDialog.BUTTON_NEGATIVE);
                            pbutton.setTypeface(UiUtils.loadDefaultFont(getActivity()));
                        }

                    } else {
                        // First time bid placement -> allow
                        JSONObject bidObj = new JSONObject();
                        // New bid payload: one bid in listOfJsonObject plus the userId, with the
                        // global terms from BidListFragment.
                        bidObj.put("pktMasterId", results.get(0).getPktMasterId());
                        bidObj.put("userDiscount", discInput.getText().toString());
                        bidObj.put("userPerCaratePrice", ctsInput.getText().toString());
                        bidObj.put("terms", BidListFragment.bidTerms);
                        bidObj.put("termsDays", BidListFragment.bidTermsDays);

                        JSONArray listOfBids = new JSONArray();
                        listOfBids.put(bidObj);

                        JSONObject postData = new JSONObject();
                        postData.put("listOfJsonObject", listOfBids);
                        postData.put("userId", userId);

                        placeBid(postData);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the inputs fires both watchers, which unlock both fields and reset the
                // hints.
                discInput.setText("");
                ctsInput.setText("");
                fperView.setText("");
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the views must exist before the stone request, whose reply writes into
        // them.
        View view = inflater.inflate(R.layout.fragment_place_bid_dialog, container, false);
        DialogHelper.setAppLocale(getActivity());
        bindViews(view);
        loadStoneDetails();
        setupClickListeners();
        return view;
    }

    /**
     * Fetches the user's current bid terms into the static fields and applies the fper setting to
     * the list figures. Called from the stone reply, so results.get(0) and the original figures
     * are already set.
     */
    public void loadBidTerms() {

        String url = ApiUrls.getEBidTermsUserUrl + userId;

        JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {

            @Override
            public void onError(String msg) {
                // termsLoaded goes false; the static terms keep whatever they held before.
                termsLoaded = false;
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int status = jsonResponse.getInt("status");

                    if (status == 200 && jsonResponse.has("data")) {
                        JSONObject dataObj = jsonResponse.getJSONObject("data");

                        if (dataObj.has("terms") && !dataObj.isNull("terms")) {
                            currentBidTerms = dataObj.getString("terms");
                        }

                        if (dataObj.has("termsDays") && !dataObj.isNull("termsDays")) {
                            currentBidTermsDays = dataObj.getString("termsDays");
                        }

                        // Counts as loaded only when both parts are non-empty.
                        if (!currentBidTerms.isEmpty() && !currentBidTermsDays.isEmpty()) {
                            termsLoaded = true;
                        }

                        if (dataObj.has("isBidFper") && !dataObj.isNull("isBidFper")) {
                            fperEnabled = dataObj.getBoolean("isBidFper");

                            // fper on: the list figures become after-terms values. With gRap 1000,
                            // a list discount of 30 and a terms value of 2, the discount shown is
                            // about 31.74. The per-carat price is about 682.57, and for 2 carats
                            // the total is 1365.14.
                            if (fperEnabled) {
                                discView.setText(String.format(Locale.US, "%.2f", computeDiscount(0, originalDiscount)));
                                double perCaral = Double.parseDouble(results.get(0).getgRap());
                                double ctsPriceVal = perCaral * (100 - computeDiscount(0, originalDiscount)) / 100;
                                caratPriceView.setText(String.format(Locale.US, "%.2f", ctsPriceVal));
                                double total = ctsPriceVal * originalCarat;
                                totalView.setText(String.format("%.2f", total));
                                // The after-terms discount is already in the list figures, so the
                                // separate final discount row is hidden.
                                fperLayout.setVisibility(View.GONE);
                                applyDiscountInput(0, originalDiscount);

                            } else {
                                // fper off: the server's own list figures are shown again and the
                                // final discount row is visible.
                                discView.setText(String.format(Locale.US, "%.2f", originalDiscount));
                                caratPriceView.setText(String.format(Locale.US, "%.2f", originalPerCaratePrice));
                                totalView.setText(String.format("%.2f", originalTotalPrice));
                                fperLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStart() {
        // Widens the dialog window to the full screen width, with height fitting the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the sizing when the fragment resumes, after checking that a dialog exists.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be dropped before any content is set on the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        // A transparent background inset by 60 pixels on every side keeps a margin between the
        // dialog and the screen edges.
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 60);
        dialog.getWindow().setBackgroundDrawable(insetDrawable);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-read from the arguments so a dialog re-created through the empty constructor still
        // knows its stone and user.
        stoneId = requireArguments().getString("stoneId");
        userId = requireArguments().getString("userId");
    }

}
