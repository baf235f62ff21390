/*
 * Shows a bid form for one stone. It fetches the stone's figures and any existing bid, and lets
 * the user bid either as a discount percentage or as a per-carat price. As the user types, it
 * recalculates the F PER figure, then submits a new bid, an edit of the existing bid, or an
 * instant-confirmation request. loadStoneDetails stores one SearchResult at index 0 of
 * searchResults, which every calculation and the place-bid handler read back, and it then chains
 * into loadBidTerms, which fills the static current terms and may switch the shown prices to F
 * PER-based values. Views and text watchers must exist before the fetch returns, because its
 * callback writes into them and may prefill an input.
 */
package app.action;

import android.app.Dialog;
import com.bumptech.glide.Glide;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.config.ApiUrls;
import app.callback.ResponseCallback;
import app.session.PrefsStore;
import app.util.JsonApi;
import app.util.UiUtils;
import app.widget.PopupDialog;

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

import app.search.BidFragment2;
import app.search.StoneDetailFragment;

/**
 * Every price figure here uses one chain: final = gRap × (100 − discount)/100 × (100 − terms
 * value)/100 × (100 − blindDisc)/100, and F PER = 100 − final/gRap × 100. blindDisc is 0.5 unless
 * the stone reports a view request, in which case it is 0. The terms value comes from BidFragment2
 * using the existing bid's stored terms when a bidId is present, otherwise BidFragment2's own
 * bidTerms and bidTermsDays.
 */
public class PlaceBidDialog extends DialogFragment {

    TextView termsText, stoneDetailsText, discountText, perCaratePriceText, totalPriceText, fPerText, matchPriceText, placeBidText, clearText, cancelText, lcpText, lbpTitleText, labText, fPerTitleText;
    ImageView stoneImage;
    /**
     * discountInput and ctsInput are the two ways to enter a bid; their watchers disable whichever
     * one is not being typed in, so only one drives the figures at a time.
     */
    EditText discountInput, ctsInput;
    LinearLayout fperLayout;
    /**
     * Set by loadBidTerms: true only when both current terms strings are non-empty after a
     * successful response, false when that request reports an error.
     */
    private boolean termsLoaded;

    /**
     * Formats every displayed figure with exactly two decimals, for example 31.743 becomes
     * "31.74".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Holds the stone model built by loadStoneDetails. All calculation methods and the place-bid
     * handler read index 0, so they depend on that fetch having succeeded first.
     *
     * Both result lists are replaced by fresh empty lists whenever the screen switches between bid
     * and demand modes.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    String stoneId;
    String userId;
    /**
     * Raw server numbers kept alongside the text views so loadBidTerms can recompute the shown
     * prices later. discountValue is the stone's own discount, not the user's bid.
     */
    private double discountValue;
    private double caratValue;
    private double totalPriceValue;
    private double perCaratePriceValue;
    /**
     * These statics outlive any single dialog. Until loadBidTerms overwrites them they keep the
     * values from an earlier dialog, or "" on first use, and the place-bid handler compares them
     * with the existing bid's terms.
     */
    public static String currentTermsDays = "";
    public static String currentTerms = "";
    public static boolean isBidFper = false;

    public PlaceBidDialog() {
    }

    /**
     * Both ids are kept for the stone lookup URL, the terms URL and the userId field of
     * instant-confirm and new-bid request bodies, and in the arguments for a re-created dialog.
     */
    public PlaceBidDialog(String stoneId, String userId) {
        this.stoneId = stoneId;
        this.userId = userId;
        Bundle args = new Bundle();
        args.putString("stoneId", stoneId);
        args.putString("userId", userId);
        setArguments(args);
    }

    /**
     * Fetches the stone and any existing bid for this user, fills the read-only views, builds the
     * single SearchResult and seeds the F PER figures. It ends by calling loadBidTerms. A failed
     * request, or an exception anywhere in the callback, stops every later step, including the
     * terms request, and closes the dialog with a notice.
     */
    private void loadStoneDetails() {
        String encodedStoneId = Uri.encode(stoneId);
        String encodedUserId = Uri.encode(userId);
        // Both ids are URL-encoded before being formatted into the URL template, so characters
        // such as spaces or slashes cannot change the request path or query.
        String url = String.format(ApiUrls.viewStoneByStoneIdAndUserIdUrl, encodedStoneId, encodedUserId);

        JsonApi.getJson(requireActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                // Without the stone there is nothing to bid on: say why and close the dialog.
                if (getActivity() == null) return;
                DialogHelper.showToast(getActivity(), message);
                getDialog().dismiss();
            }

            @Override
            public void onSuccess(String json) {
                try {
                    SearchResult model = new SearchResult();
                    JSONObject jsonRequestObject = new JSONObject(json);
                    // The response is expected to wrap the stone under a "data" object.
                    // getJSONObject throws when it is absent, which ends the callback in the catch
                    // below.
                    JSONObject data = jsonRequestObject.getJSONObject("data");

                    if (data.has("hasViewRequest") && !data.isNull("hasViewRequest")) {
                        model.setHasViewRequest(data.getBoolean("hasViewRequest"));
                    }

                    // gRap falls back to "0.0" when missing or null. Every later formula parses
                    // this string back with Double.parseDouble.
                    String grap = "0.0";
                    if (data.has("gRap") && !data.isNull("gRap")) {
                        double _grap = data.getDouble("gRap");
                        grap = priceFormat.format(_grap);
                    }
                    model.setgRap(grap);

                    // The carat weight is stored as two-decimal text. Without a "carat" key it
                    // becomes "0".
                    if (data.has("carat")) {
                        double _carat = data.getDouble("carat");
                        model.setWeight(priceFormat.format(_carat));
                    } else
                        model.setWeight("0");

                    // The lab view is filled from the "country" key, and shows "-" when that key
                    // is missing or null.
                    if (data.has("country") && !data.isNull("country")) {
                        String lab = data.getString("country");
                        labText.setText(lab);
                    } else {
                        labText.setText("-");
                    }

                    // The fancy flag defaults to whether an "fColor" key exists at all, even a
                    // null one. A non-null "isFancy" then overrides it. The flag widens the upper
                    // discount bound in validateDiscountInput from 5 to 10 points.
                    if (data.has("fColor"))
                        model.setFancyColor(true);
                    else
                        model.setFancyColor(false);

                    if (data.has("isFancy") && !data.isNull("isFancy"))
                        model.setFancyColor(data.getBoolean("isFancy"));

                    // The stone discount defaults to "0" when missing. updateLcpFromDiscount and
                    // updateFPer receive it parsed back as a double.
                    if (data.has("disc") && !data.isNull("disc")) {
                        double _disc = data.getDouble("disc");
                        model.setDisc(priceFormat.format(_disc));
                    } else
                        model.setDisc("0");

                    // The "id" value becomes pktMasterId, which identifies the stone in every
                    // request body built by the place-bid handler.
                    if (data.has("id"))
                        model.setPktMasterId(data.getString("id"));
                    else
                        model.setPktMasterId("-");

                    // The shape image URL is the configured base followed by the server's
                    // shapeImage value.
                    Glide.with(requireActivity()).load(ApiUrls.shapeImageUrl + data.getString("shapeImage")).into(stoneImage);
                    String fPer = fPerText.getText().toString();
                    // These keys are read without presence checks, so a stone missing any of them
                    // throws here and skips all of the steps below.
                    stoneDetailsText.setText(data.getString("serialNo") + "  " + data.getDouble("carat") + "  " + data.getString("codeOfColor") + "  " + data.getString("codeOfClarity") +
                            "  " + data.getString("cutPolishSymmetry") + "  " + data.getString("codeOfFluorescence") + "  " + data.getString("lab"));
                    // The raw discount and carat are cached for the isBidFper recalculation in
                    // loadBidTerms.
                    discountValue = data.getDouble("disc");
                    caratValue = data.getDouble("carat");
                    // discountText is the baseline the user's bid is checked against.
                    // validateDiscountInput and the place-bid handler parse it back from the view,
                    // so it must always hold plain numeric text.
                    discountText.setText(String.format(Locale.US, "%.2f", Double.parseDouble(data.getString("disc"))));
                    String disk = String.valueOf(Double.parseDouble(data.getString("disc")));

                    // The per-carat and total prices are cached so loadBidTerms can restore them
                    // when isBidFper is false.
                    perCaratePriceValue = data.getDouble("perCaratePrice");
                    perCaratePriceText.setText(String.valueOf(data.getDouble("perCaratePrice")));
                    String ct = String.valueOf(data.getDouble("perCaratePrice"));

                    totalPriceValue = data.getDouble("totalPrice");
                    totalPriceText.setText(String.valueOf(data.getDouble("totalPrice")));

                    JSONObject mapOfOterDetails = data.optJSONObject("mapOfOtherDetails") != null ? data.getJSONObject("mapOfOtherDetails") : new JSONObject();
                    if (data.has("mapOfOtherDetails") && !data.isNull("mapOfOtherDetails")) {
                        // The days value is read before the terms so it can be appended. With
                        // terms "X" and days "30" the terms view shows "X 30".
                        String bidTermsDays = "";

                        JSONObject mapOfOtherDetails = data.getJSONObject("mapOfOtherDetails");
                        if (mapOfOtherDetails.has("bidTermsDays") && !mapOfOtherDetails.isNull("bidTermsDays")) {
                            bidTermsDays = mapOfOtherDetails.getString("bidTermsDays");
                            model.setBidTermsDay(bidTermsDays);
                        }

                        if (mapOfOtherDetails.has("bidTerms") && !mapOfOtherDetails.isNull("bidTerms")) {
                            model.setBidTerms(mapOfOtherDetails.getString("bidTerms"));
                            termsText.setText(mapOfOtherDetails.getString("bidTerms") + " " + bidTermsDays);
                        }

                        // A user discount inside offerObj is stored on the model only. Nothing in
                        // this dialog shows it.
                        if (mapOfOtherDetails.has("offerObj") && !mapOfOtherDetails.isNull("offerObj")) {
                            JSONObject offerObj = mapOfOtherDetails.getJSONObject("offerObj");
                            if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                model.setUserDiscount(offerObj.getDouble("userDiscount"));
                            }
                        }

                    }

                    // A bidId marks an existing bid. Its presence makes every calculation use the
                    // bid's stored terms, and it sends the place-bid handler down the edit path
                    // instead of the new-bid path.
                    if (data.has("bidId") && !data.isNull("bidId")) {
                        model.setBidId(data.getString("bidId"));
                    }


                    // The model must be added before the calculation calls below, because they all
                    // read searchResults index 0.
                    searchResults.add(model);
                    // The LCP view is filled from the stone's own discount, so it shows the F PER
                    // the listed price would reach under the chosen terms.
                    updateLcpFromDiscount(0, Double.parseDouble(model.getDisc()));
                    // For an existing bid, the saved bid is written back into the matching input.
                    // Setting the text also fires that input's watcher, which disables the other
                    // input and runs the same calculation. The explicit call after it repeats that
                    // calculation once more.
                    if (data.has("bidId") && !data.isNull("bidId")) {
                        if (mapOfOterDetails.has("bidUserDiscount") && !mapOfOterDetails.isNull("bidUserDiscount")) {
                            discountInput.setText(String.format(Locale.US, "%.2f", mapOfOterDetails.getDouble("bidUserDiscount")));
                            validateDiscountInput(0, Double.parseDouble(discountInput.getText().toString()));
                        } else {
                            // With no saved discount, the saved per-carat price is used instead.
                            // For example 700 on a gRap of 1000 yields an implied discount of
                            // 30.00 inside updateBidWithCts.
                            ctsInput.setText(String.format(Locale.US, "%.2f", mapOfOterDetails.getDouble("bidUserPerCaratePrice")));
                            updateBidWithCts(0, Double.parseDouble(ctsInput.getText().toString()));
                        }
                    } else
                        updateFPer(0, Double.parseDouble(model.getDisc()));
                    if (searchResults.get(0).getBidTerms() == null || searchResults.get(0).getBidTerms().equals("")) {
                        // When the stone carries no bid terms, the terms view falls back to the
                        // terms held statically by BidFragment2.
                        termsText.setText(BidFragment2.bidTerms + " " + BidFragment2.bidTermsDays);
                    }

                    // The terms request runs last because its isBidFper branch reads searchResults
                    // index 0, which is only filled by now.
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
     * Asks the user to confirm an instant request for the given body, naming the static current
     * terms in the message. Confirming posts the body to instantConfirmRequestUrl, and cancelling
     * just closes this alert; the bid dialog itself stays open either way.
     */
    private void showConfirmInstantDialog(final JSONObject jsonRequestObject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(UiUtils.createFontSpan(requireActivity(), requireActivity().getResources().getString(R.string.confirmRBidTitle)));
        // The message appends the static currentTerms and currentTermsDays, so it names whatever
        // terms loadBidTerms last stored, or empty strings if it has not finished.
        builder.setMessage(UiUtils.createFontSpan(requireActivity(), requireActivity().getResources().getString(R.string.doYouWantInstantStone) + " " + currentTerms + " " + currentTermsDays));
        builder.setCancelable(false);

        builder.setPositiveButton(requireActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                JsonApi.postJsonChecked(requireActivity(), ApiUrls.instantConfirmRequestUrl, jsonRequestObject, true, new ResponseCallback() {
                    @Override
                    public void onError(String message) {
                        DialogHelper.showToast(requireActivity(), message);
                    }

                    @Override
                    public void onSuccess(String json) {
                        try {

                            JSONObject jsonResponseObject = new JSONObject(json);
                            int status = jsonResponseObject.getInt("status");
                            // Both status branches show the server message the same way, so any
                            // status other than 200 only differs in its text. A response without
                            // "status" or "message" is only printed.
                            if (status == 200) {
                                DialogHelper.showToast(requireActivity(), jsonResponseObject.getString("message"));
                            } else {
                                DialogHelper.showToast(requireActivity(), jsonResponseObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // The alert closes as soon as the request is started, without waiting for the
                // response, so the toast appears after the alert is gone.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(requireActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The alert is built and shown before its buttons are fetched, and both buttons then get
        // the app's default font.
        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTypeface(UiUtils.loadDefaultFont(requireActivity()));
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTypeface(UiUtils.loadDefaultFont(requireActivity()));
    }

    /**
     * Recalculates the figures from a per-carat price typed into ctsInput. It converts the price
     * into the implied discount, shows that discount as the hint of discountInput, and writes the
     * resulting F PER, underlined, into fPerText. It marks ctsInput with an error when the bid is
     * out of range. A ct of -999 means the input was emptied, which resets the hint, clears the
     * error and sets F PER to "0".
     */
    private void updateBidWithCts(int pos, double ct) {
        double blindDisc = 0.5;
        if (searchResults.get(pos).isHasViewRequest()) {
            blindDisc = 0;
        }
        if (ct != -999) {
            // Implied discount = 100 − ct/gRap × 100. For example ct 700 on a gRap of 1000 gives
            // 100 − 70 = 30.
            double bidDisc = (100 - ct / Double.parseDouble(searchResults.get(pos).getgRap()) * 100);
            String bidTerms;
            String bidTermsDay;
            if (searchResults.get(pos).getBidId() != null && !searchResults.get(pos).getBidId().isEmpty()) {
                bidTerms = searchResults.get(pos).getBidTerms();
                bidTermsDay = searchResults.get(pos).getBidTermsDay();
            } else {
                bidTerms = BidFragment2.bidTerms;
                bidTermsDay = BidFragment2.bidTermsDays;
            }
            double _baseSalePrice = BidFragment2.getSignedSaleValue(bidTerms, bidTermsDay);
            // This is the shared price chain with the implied discount. Weight multiplies in and
            // then divides out, so only gRap, the discount, the terms value and blindDisc affect F
            // PER. Example: gRap 1000, discount 30, terms value 2, blindDisc 0.5 gives 1000 × 0.70
            // × 0.98 × 0.995 = 682.57, which makes F PER 31.74.
            double y = Double.parseDouble(searchResults.get(pos).getgRap()) * ((100 - bidDisc) / 100) * ((100 - _baseSalePrice) / 100) * ((100 - blindDisc) / 100);
            double net = y * 1 * Double.parseDouble(searchResults.get(pos).getWeight());
            double gross = net / Double.parseDouble(searchResults.get(pos).getWeight());
            double tot = gross / Double.parseDouble(searchResults.get(pos).getgRap()) * 100;
            double fPer = 100 - tot;
            // Showing the implied discount as the discount hint matters later. When discountInput
            // is empty, the place-bid handler parses this hint to decide whether the bid differs
            // from the listed discount.
            discountInput.setHint(String.format(Locale.US, "%.2f", bidDisc));
            fPerText.setText(String.valueOf(priceFormat.format(fPer)));
            SpannableString content = new SpannableString(String.valueOf(priceFormat.format(fPer)));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            fPerText.setText(content);
            double currentCt = Double.parseDouble(perCaratePriceText.getText().toString());
            // The upper bound is the stone's discount plus 5 points. A discount of 30 allows an
            // implied discount up to 35.
            double cts = Double.parseDouble(searchResults.get(pos).getDisc()) + 5;
            double currentBidVal = ct;
            // If the entered price is above the displayed per-carat price, the error is shown.
            // Otherwise it is shown only when the implied discount exceeds the upper bound. For
            // example, with a displayed price of 700 and a discount of 30, a price of 720 is
            // flagged, while 600 gives an implied 40, which is above 35 and is also flagged.
            if (currentBidVal > currentCt ? currentBidVal > currentCt : bidDisc > cts) {
                String errorMessage = requireContext().getResources().getString(R.string.ctsErrorfinal);
                ctsInput.setError(errorMessage);
                ctsInput.requestFocus();
            } else {
                ctsInput.setError(null);
            }
        } else {
            ctsInput.setError(null);
            discountInput.setHint(requireContext().getResources().getString(R.string.disc));
            fPerText.setText("0");
        }
    }

    /**
     * Computes the F PER that a given discount reaches under the chosen terms and blindDisc, and
     * writes it to lcpText. loadStoneDetails calls it with the stone's own discount, so lcpText
     * shows the figure for the listed price. The -999 branch resets the discount error, the
     * per-carat hint and fPerText instead.
     */
    private void updateLcpFromDiscount(int pos, double discount) {
        double blindDisc = 0.5;
        if (searchResults.get(pos).isHasViewRequest()) {
            blindDisc = 0;
        }
        double ct = Double.parseDouble(searchResults.get(pos).getgRap());
        double saleTypePercentage = 100 - discount;
        if (discount != -999) {
            double t = Double.parseDouble(searchResults.get(pos).getgRap());
            String bidTerms;
            String bidTermsDay;
            if (searchResults.get(pos).getBidId() != null && !searchResults.get(pos).getBidId().isEmpty()) {
                bidTerms = searchResults.get(pos).getBidTerms();
                bidTermsDay = searchResults.get(pos).getBidTermsDay();
            } else {
                bidTerms = BidFragment2.bidTerms;
                bidTermsDay = BidFragment2.bidTermsDays;
            }
            double _baseSalePrice = BidFragment2.getSignedSaleValue(bidTerms, bidTermsDay);

            // The shared price chain, using the discount passed in rather than any typed bid.
            double x = Double.parseDouble(searchResults.get(pos).getgRap()) * (saleTypePercentage / 100) * ((100 - _baseSalePrice) / 100) * ((100 - blindDisc) / 100);
            double y = x * 1 * Double.parseDouble(searchResults.get(pos).getWeight());
            double gross = y / Double.parseDouble(searchResults.get(pos).getWeight());
            double tot = gross / Double.parseDouble(searchResults.get(pos).getgRap()) * 100;
            double fPer = 100 - tot;

            lcpText.setText(String.valueOf(priceFormat.format(fPer)));
            double cts = Double.valueOf(searchResults.get(pos).getDisc());
            double currentDiscount = Double.valueOf(searchResults.get(pos).getDisc());
        } else {
            discountInput.setError(null);
            ctsInput.setHint(requireActivity().getResources().getString(R.string.cts));
            fPerText.setText("0");
        }
    }

    /**
     * Returns the F PER for a discount without touching any view, using the same chain in two
     * steps: blindDisc is applied first, then the terms value. For gRap 1000, discount 30, terms
     * value 2 and blindDisc 0.5 it returns 100 − 68.257 = 31.743. loadBidTerms uses it to replace
     * the listed discount when isBidFper is set.
     */
    private double calculateFPer(int pos, double discount) {
        double blindDisc = 0.5;
        if (searchResults.get(pos).isHasViewRequest()) {
            blindDisc = 0;
        }
        double ct = Double.parseDouble(searchResults.get(pos).getgRap());
        double saleTypePercentage = 100 - discount;
        String bidTerms;
        String bidTermsDay;
        double cts = 0;

        if (searchResults.get(pos).getBidId() != null && !searchResults.get(pos).getBidId().isEmpty()) {
            bidTerms = searchResults.get(pos).getBidTerms();
            bidTermsDay = searchResults.get(pos).getBidTermsDay();
            BidFragment2.getSignedSaleValue(bidTerms, bidTermsDay);
            cts = (Double.parseDouble(searchResults.get(pos).getgRap()) * (saleTypePercentage / 100) * ((100 - blindDisc) / 100));
            bidTerms = searchResults.get(pos).getBidTerms();
            bidTermsDay = searchResults.get(pos).getBidTermsDay();
        } else {
            BidFragment2.getSignedSaleValue(BidFragment2.bidTerms, BidFragment2.bidTermsDays);
            cts = (Double.parseDouble(searchResults.get(pos).getgRap()) * (saleTypePercentage / 100) * ((100 - blindDisc) / 100));
            bidTerms = BidFragment2.bidTerms;
            bidTermsDay = BidFragment2.bidTermsDays;
        }

        // The terms value is looked up here from whichever terms the branch above chose, and
        // applied to the partial price.
        double total = cts * ((100 - BidFragment2.getSignedSaleValue(bidTerms, bidTermsDay)) / 100);
        double rapFraction = total / Double.parseDouble(searchResults.get(pos).getgRap());
        double rapPercent = rapFraction * 100;
        double fPer = 100 - rapPercent;
        return fPer;
    }

    /**
     * Recalculates the figures from a discount typed into discountInput. It shows the matching
     * per-carat price as the hint of ctsInput, writes F PER to fPerText, and sets or clears an
     * error on discountInput against bounds around the displayed discount. A disc of -999 means
     * the input was emptied, which resets the hint, clears the error and sets F PER to "0".
     */
    private void validateDiscountInput(int pos, double disc) {
        double blindDisc = 0.5;
        if (searchResults.get(pos).isHasViewRequest()) {
            blindDisc = 0;
        }
        double ct = Double.parseDouble(searchResults.get(pos).getgRap());
        double saleTypePercentage = 100 - disc;
        if (disc != -999) {
            // The per-carat hint is the discount applied to gRap only, without the terms value or
            // blindDisc. A discount of 30 on a gRap of 1000 shows 700.00.
            double cts = (Double.parseDouble(searchResults.get(pos).getgRap()) * saleTypePercentage / 100);
            String bidTerms;
            String bidTermsDay;
            if (searchResults.get(pos).getBidId() != null && !searchResults.get(pos).getBidId().isEmpty()) {
                bidTerms = searchResults.get(pos).getBidTerms();
                bidTermsDay = searchResults.get(pos).getBidTermsDay();
            } else {
                bidTerms = BidFragment2.bidTerms;
                bidTermsDay = BidFragment2.bidTermsDays;
            }
            double _baseSalePrice = BidFragment2.getSignedSaleValue(bidTerms, bidTermsDay);
            double gRap = Double.parseDouble(searchResults.get(pos).getgRap());
            // The same F PER chain written inline. The weight again multiplies in and divides out,
            // so the result matches updateFPer for the same discount.
            double lcp = (100 - gRap * ((100 - disc) / 100) * ((100 - _baseSalePrice) / 100) * ((100 - blindDisc) / 100) * 1 * Double.parseDouble(searchResults.get(pos).getWeight()) / Double.parseDouble(searchResults.get(pos).getWeight()) / Double.parseDouble(searchResults.get(pos).getgRap()) * 100);
            ctsInput.setHint(String.valueOf(priceFormat.format(cts)));
            fPerText.setText(String.valueOf(priceFormat.format(lcp)));
            SpannableString spannableString = new SpannableString(String.valueOf(priceFormat.format(lcp)));
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            fPerText.setText(spannableString);
            double entertDisc = Double.valueOf(searchResults.get(pos).getDisc());
            double currentDisc = Double.valueOf(searchResults.get(pos).getDisc());
            // Bounds are read back from discountText, so they follow whatever that view shows,
            // including the F PER-based value loadBidTerms may put there. With 30.00 shown, 28
            // gets the "above" error, 33 is accepted, and 36 gets the final error unless the stone
            // is fancy, where the upper limit is 40.
            if (disc < Double.parseDouble(discountText.getText().toString())) {
                if (disc < Double.parseDouble(discountText.getText().toString())) {
                    String errorMessage = requireActivity().getResources().getString(R.string.discountErrorabove);
                    discountInput.setError(errorMessage);
                    discountInput.requestFocus();
                }
            } else {
                String errorMessage = "";
                if (searchResults.get(pos).isFancyColor() ? disc > Double.parseDouble(discountText.getText().toString()) + 10 : disc > Double.parseDouble(discountText.getText().toString()) + 5) {
                    errorMessage = requireActivity().getResources().getString(R.string.discountErrorfinal);
                    discountInput.setError(errorMessage);
                    discountInput.requestFocus();
                } else {
                    errorMessage = null;
                    discountInput.setError(errorMessage);

                }
            }

        } else {
            discountInput.setError(null);
            ctsInput.setHint(requireActivity().getResources().getString(R.string.cts));
            fPerText.setText("0");
        }
    }

    /**
     * Writes the underlined F PER for a discount into fPerText without validating the input.
     * loadStoneDetails uses it to seed the figure when there is no existing bid. For gRap 1000,
     * discount 30, terms value 2 and blindDisc 0.5 the view shows 31.74.
     */
    private void updateFPer(int pos, double disc) {

        double blindDisc = 0.5;
        if (searchResults.get(pos).isHasViewRequest()) {
            blindDisc = 0;
        }
        double ct = Double.parseDouble(searchResults.get(pos).getgRap());
        double saleTypePercentage = 100 - disc;
        if (disc != -999) {
            double cts = Double.parseDouble(searchResults.get(pos).getgRap());
            String bidTerms;
            String bidTermsDay;
            if (searchResults.get(pos).getBidId() != null && !searchResults.get(pos).getBidId().isEmpty()) {
                bidTerms = searchResults.get(pos).getBidTerms();
                bidTermsDay = searchResults.get(pos).getBidTermsDay();
            } else {
                bidTerms = BidFragment2.bidTerms;
                bidTermsDay = BidFragment2.bidTermsDays;
            }
            double _baseSalePrice = BidFragment2.getSignedSaleValue(bidTerms, bidTermsDay);
            double x = Double.parseDouble(searchResults.get(pos).getgRap()) * (saleTypePercentage / 100) * ((100 - _baseSalePrice) / 100) * ((100 - blindDisc) / 100);
            double y = x * 1 * Double.parseDouble(searchResults.get(pos).getWeight());
            double gross = y / Double.parseDouble(searchResults.get(pos).getWeight());
            double tot = gross / Double.parseDouble(searchResults.get(pos).getgRap());
            double fPer = tot * 100;
            // F PER is 100 minus the final price as a percentage of gRap: a final price that is
            // 68.257% of gRap gives 31.743.
            double finalFper = 100 - fPer;
            fPerText.setText(String.valueOf(priceFormat.format(finalFper)));
            SpannableString spannableString = new SpannableString(String.valueOf(priceFormat.format(finalFper)));
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            fPerText.setText(spannableString);
            double finalDisc = Double.valueOf(searchResults.get(pos).getDisc());
            double finalDiscountAmount = Double.valueOf(searchResults.get(pos).getDisc());
        } else {
            discountInput.setError(null);
            ctsInput.setHint(requireActivity().getResources().getString(R.string.cts));
            fPerText.setText("0");
        }
    }

    /**
     * Shows msg in a popup below the anchor view, with an arrow and without taking focus.
     */
    private void showTooltip(View anchor, String msg) {
        PopupDialog popup = new PopupDialog.Builder(requireContext())
                .anchor(anchor)
                .text(msg)
                .gravity(Gravity.BOTTOM)
                .showArrow(true)
                .setFocusable(false)
                .build();
        popup.show();
    }

    /**
     * Posts a new bid body to saveEBidUrl. On status 200 it swaps the two static bid buttons on
     * StoneDetailFragment and dismisses this dialog; any other status only shows the server
     * message. A network error shows the discountErrorfinal string, not the message it receives.
     */
    private void placeInstantBid(final JSONObject jsonRequestObject) {


        JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveEBidUrl, jsonRequestObject, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                Toast.makeText(requireContext(), R.string.discountErrorfinal, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String json) {

                try {
                    JSONObject jsonRequestObject = new JSONObject(json);
                    int code = jsonRequestObject.getInt("status");
                    String message = jsonRequestObject.getString("message");
                    if (code == 200) {
                        DialogHelper.showToast(requireActivity(), message);
                        // These buttons are static fields on StoneDetailFragment, so this line
                        // changes whichever stone-detail screen last assigned them.
                        StoneDetailFragment.bidButtonPrimary.setVisibility(View.GONE);
                        StoneDetailFragment.bidButtonAlt.setVisibility(View.VISIBLE);
                        getDialog().dismiss();
                    } else {
                        DialogHelper.showToast(requireActivity(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showToast(requireActivity(), e.getMessage());
                }
            }
        });

    }

    /**
     * Sends the edited bid with PUT to editEbidUrl with the existing bidId appended. The dialog is
     * dismissed only on status 200; any other status, an error or a parse failure shows a toast
     * and leaves the form open.
     */
    private void updateBid(final JSONObject jsonRequestObject) {

        String bidEditUrl = ApiUrls.editEbidUrl + searchResults.get(0).getBidId();

        JsonApi.putJson(requireActivity(), bidEditUrl, jsonRequestObject, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                DialogHelper.showToast(requireActivity(), message);
            }

            @Override
            public void onSuccess(String json) {

                try {
                    JSONObject jsonResponseObject = new JSONObject(json);
                    int status = jsonResponseObject.getInt("status");
                    String message = jsonResponseObject.getString("message");
                    if (status == 200) {
                        DialogHelper.showToast(requireActivity(), message);
                        getDialog().dismiss();
                    } else {
                        DialogHelper.showToast(requireActivity(), message);
                    }
                } catch (Exception e) {
                    DialogHelper.showToast(requireActivity(), String.valueOf(e));
                }

            }
        });

    }

    /**
     * Looks up every view the dialog writes to and attaches the two input watchers. It must run
     * before loadStoneDetails, whose callback fills these views and may set input text that fires
     * the watchers.
     */
    private void bindViews(View root) {
        lbpTitleText = root.findViewById(R.id.txtTitleLBP);
        fPerTitleText = root.findViewById(R.id.txtTitleFPer);
        labText = root.findViewById(R.id.tv_lab);
        termsText = root.findViewById(R.id.tv_term);
        stoneImage = root.findViewById(R.id.stone_img);
        stoneDetailsText = (TextView) root.findViewById(R.id.tvStoneDetails);
        discountText = (TextView) root.findViewById(R.id.tv_Disc);
        lcpText = (TextView) root.findViewById(R.id.tv_LCP);
        perCaratePriceText = (TextView) root.findViewById(R.id.tv_ct);
        totalPriceText = (TextView) root.findViewById(R.id.tv_amt);
        discountInput = (EditText) root.findViewById(R.id.et_AddDisc);
        ctsInput = (EditText) root.findViewById(R.id.et_AddCts);
        fPerText = (TextView) root.findViewById(R.id.tv_FPer);
        matchPriceText = (TextView) root.findViewById(R.id.tv_match_price);
        placeBidText = (TextView) root.findViewById(R.id.tv_place_bid);
        clearText = (TextView) root.findViewById(R.id.tv_clear);
        cancelText = (TextView) root.findViewById(R.id.tv_cancle);

        discountText.setSelected(true);
        perCaratePriceText.setSelected(true);
        totalPriceText.setSelected(true);
        lcpText.setSelected(true);
        fperLayout = root.findViewById(R.id.li_fper);

        // Add watchers; -999 marks an empty input
        discountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // An empty discount is passed on as -999 and re-enables both inputs with their
                // label hints. Any other text disables ctsInput, so only the discount drives the
                // figures until it is cleared.
                double discount = 0d;
                if (s.toString().equals("")) {
                    discount = -999;
                    ctsInput.setEnabled(true);
                    ctsInput.setClickable(true);
                    discountInput.setEnabled(true);
                    discountInput.setClickable(true);
                    discountInput.setHint(requireActivity().getResources().getString(R.string.disc));
                    ctsInput.setHint(requireActivity().getResources().getString(R.string.cts));
                } else {
                    ctsInput.setEnabled(false);
                    ctsInput.setClickable(false);
                    discountInput.setEnabled(true);
                    discountInput.setClickable(true);
                    // Text that begins with "." is parsed as "0.", which is 0, so a dot typed
                    // first does not throw.
                    discount = Double.parseDouble(s.toString().startsWith(".") ? "0." : s.toString());
                }
                // Always index 0, the single stone loaded by loadStoneDetails.
                if (!searchResults.isEmpty())
                    validateDiscountInput(0, discount);
            }
        });


        ctsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // This mirrors the discount watcher: an empty price becomes -999 and re-enables
                // both inputs, while any other text disables discountInput and drives the figures
                // from the per-carat price.
                double ct = 0d;
                if (s.toString().equals("")) {
                    ct = -999;
                    discountInput.setEnabled(true);
                    discountInput.setClickable(true);
                    ctsInput.setEnabled(true);
                    ctsInput.setClickable(true);
                    ctsInput.setHint(requireActivity().getResources().getString(R.string.cts));
                    discountInput.setHint(requireActivity().getResources().getString(R.string.disc));
                } else {
                    discountInput.setEnabled(false);
                    discountInput.setClickable(false);
                    ctsInput.setEnabled(true);
                    ctsInput.setClickable(true);
                    ct = Double.parseDouble(s.toString().startsWith(".") ? "0." : s.toString());
                }
                // Always index 0; a price watcher firing before the stone has loaded would find
                // searchResults empty.
                if (!searchResults.isEmpty())
                    updateBidWithCts(0, ct);
            }
        });
    }

    /**
     * Sets input filters, underlines the two tappable titles, and wires the info popups,
     * place-bid, clear and cancel actions. It runs after loadStoneDetails has been started, but
     * the handlers only read searchResults when tapped.
     */
    private void setupListeners() {
        discountInput.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2, discountInput)});
        ctsInput.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2, ctsInput)});

        SpannableString content = new SpannableString("LCP(%): ");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        lbpTitleText.setText(content);

        SpannableString spannableString = new SpannableString("F PER: ");
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        fPerTitleText.setText(spannableString);

        // Tapping the F PER title shows a note read from PrefsStore.
        fPerTitleText.setOnClickListener(v -> {
            PopupDialog popup = new PopupDialog.Builder(requireContext()).anchor(v).text(PrefsStore.getFperNote(requireContext())).gravity(Gravity.BOTTOM).showArrow(true).setFocusable(false).build();
            popup.show();
        });

        // Tapping the F PER value shows a breakdown for each loaded result: gRap, bid, blindDisc,
        // terms benefit and the current F PER text. With one loaded stone this is one popup.
        fPerText.setOnClickListener(v -> {
            for (int i = 0; i < searchResults.size(); i++) {
                SearchResult result = searchResults.get(i);
                double blindDisc = searchResults.get(i).isHasViewRequest() ? 0 : 0.5;

                String bidTerms;
                String bidTermsDay;
                if (searchResults.get(i).getBidId() != null && !searchResults.get(i).getBidId().isEmpty()) {
                    bidTerms = searchResults.get(i).getBidTerms();
                    bidTermsDay = searchResults.get(i).getBidTermsDay();
                } else {
                    bidTerms = BidFragment2.bidTerms;
                    bidTermsDay = BidFragment2.bidTermsDays;
                }
                // The breakdown takes the terms figure from getSaleTypeValue, while the
                // calculations use getSignedSaleValue, so this line and the figure behind F PER
                // come from different BidFragment2 methods.
                double _baseSalePrice = BidFragment2.getSaleTypeValue(bidTerms, bidTermsDay);
                // The bid line shows the typed discount with " %". When discountInput is empty but
                // its hint is no longer the label, meaning a per-carat price set it, lcpText's
                // text is shown instead. Otherwise the bid line is empty.
                String bdisc = discountInput.getText().toString().trim().isEmpty() ? (!discountInput.getHint().toString().equals(requireContext().getResources().getString(R.string.disc)) ? lcpText.getText().toString() : "") : discountInput.getText().toString() + " %";
                String bfper = (requireContext().getResources().getString(R.string.fPer_breakout) + "\n" + requireContext().getResources().getString(R.string.rapTitle) + " " + result.getgRap() + "\n" + requireContext().getResources().getString(R.string.bidTitle) + " " + bdisc + "\n" + requireContext().getResources().getString(R.string.blindDisc) + " " + blindDisc + " %" + "\n" + requireContext().getResources().getString(R.string.termsBenifit) + " " + (((double) _baseSalePrice)) + " %" + "\n" + requireContext().getResources().getString(R.string.fPerTitle) + " " + fPerText.getText().toString() + " %");
                showTooltip(v, bfper);
            }
        });

        // Tapping the LCP title shows a fixed explanation above it.
        lbpTitleText.setOnClickListener(v -> new PopupDialog.Builder(requireContext()).anchor(v).text("Lowest Confirmation Price i.e. the maximum difference of bid allowed along with the selected terms benefit and Blind Discount (if applicable).").gravity(Gravity.TOP).showArrow(true).setFocusable(false).build().show());

        // Chooses among three requests. If the displayed discount differs from the bid, an
        // existing bid is edited through updateBid or a new one is posted through placeInstantBid.
        // If they are equal, an instant-confirmation request is offered. The bid is the typed
        // discount, or the discount hint when only a per-carat price was typed. The listed
        // discount 30.00 with a bid of 30 leads to confirmation; a bid of 32 sends userDiscount
        // "32".
        placeBidText.setOnClickListener(view -> {
            try {
                if (searchResults.get(0).getBidId() != null) {
                    // If the static current terms match the terms stored on the existing bid, the
                    // bid is edited directly. Otherwise the user is first warned below.
                    if (currentTerms.equals(searchResults.get(0).getBidTerms().trim()) && currentTermsDays.equals(searchResults.get(0).getBidTermsDay().trim())) {
                        if (discountInput.getText().toString().trim().matches("")) {
                            // With discountInput empty, its hint is parsed as the bid;
                            // updateBidWithCts set that hint to the implied discount, for example
                            // 30.00 for 700 on a gRap of 1000.
                            if (Double.parseDouble(discountText.getText().toString()) != Double.parseDouble(discountInput.getHint().toString().trim())) {
                                JSONObject jsonObject = new JSONObject();
                                JSONObject jsonObjectWithListObject = new JSONObject();

                                jsonObject.put("pktMasterId", searchResults.get(0).getPktMasterId());
                                jsonObject.put("userDiscount", discountInput.getText().toString());
                                jsonObject.put("userPerCaratePrice", ctsInput.getText().toString());
                                jsonObject.put("terms", searchResults.get(0).getBidTerms().trim());
                                jsonObject.put("termsDays", searchResults.get(0).getBidTermsDay().trim());
                                jsonObjectWithListObject.put("jsonOfObject", jsonObject);
                                // Edit bodies wrap a single object under "jsonOfObject" and always
                                // keep the existing bid's terms, not the current ones.
                                updateBid(jsonObjectWithListObject);
                            } else {
                                try {
                                    JSONArray jsonArray = new JSONArray();
                                    JSONObject jsonRequestObject = new JSONObject();
                                    jsonRequestObject.put("pktMasterId", searchResults.get(0).getPktMasterId());
                                    jsonArray.put(jsonRequestObject);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("userId", userId);
                                    jsonObject.put("listOfJsonObject", jsonArray);
                                    // Instant-confirm bodies carry only the stone id in a
                                    // one-element list plus userId.
                                    showConfirmInstantDialog(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (Double.parseDouble(discountText.getText().toString()) != Double.parseDouble(discountInput.getText().toString().trim())) {
                                JSONObject jsonObject = new JSONObject();
                                JSONObject jsonObjectWithListObject = new JSONObject();

                                jsonObject.put("pktMasterId", searchResults.get(0).getPktMasterId());
                                jsonObject.put("userDiscount", discountInput.getText().toString());
                                jsonObject.put("userPerCaratePrice", ctsInput.getText().toString());
                                jsonObject.put("terms", searchResults.get(0).getBidTerms().trim());
                                jsonObject.put("termsDays", searchResults.get(0).getBidTermsDay().trim());
                                jsonObjectWithListObject.put("jsonOfObject", jsonObject);
                                updateBid(jsonObjectWithListObject);
                            } else {
                                try {
                                    JSONArray jsonArray = new JSONArray();
                                    JSONObject jsonRequestObject = new JSONObject();
                                    jsonRequestObject.put("pktMasterId", searchResults.get(0).getPktMasterId());
                                    jsonArray.put(jsonRequestObject);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("userId", userId);
                                    jsonObject.put("listOfJsonObject", jsonArray);
                                    showConfirmInstantDialog(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // Shown when the stored bid's terms differ from the current ones. Both
                        // strings are joined into the message without a space.
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                        builder.setTitle(UiUtils.createFontSpan(requireActivity(), "Alert ! "));
                        builder.setMessage("The current chosen DAW Terms are " + currentTerms + currentTermsDays + " and the Bid entered for this stone was placed with " + searchResults.get(0).getBidTerms().trim() + searchResults.get(0).getBidTermsDay().trim() + " You can Proceed editing the bid with the old Bid Terms or Delete the bid to Apply New Terms");
                        builder.setCancelable(false);

                        // Proceeding runs the same edit-or-confirm choice as the matching-terms
                        // branch, keeping the bid's old terms, and then closes this alert.
                        builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {

                                    if (discountInput.getText().toString().trim().matches("")) {
                                        if (Double.parseDouble(discountText.getText().toString()) != Double.parseDouble(discountInput.getHint().toString().trim())) {
                                            JSONObject jsonObject = new JSONObject();
                                            JSONObject jsonObjectWithListObject = new JSONObject();

                                            jsonObject.put("pktMasterId", searchResults.get(0).getPktMasterId());
                                            jsonObject.put("userDiscount", discountInput.getText().toString());
                                            jsonObject.put("userPerCaratePrice", ctsInput.getText().toString());
                                            jsonObject.put("terms", searchResults.get(0).getBidTerms().trim());
                                            jsonObject.put("termsDays", searchResults.get(0).getBidTermsDay().trim());
                                            jsonObjectWithListObject.put("jsonOfObject", jsonObject);
                                            updateBid(jsonObjectWithListObject);
                                        } else {
                                            try {
                                                JSONArray jsonArray = new JSONArray();
                                                JSONObject jsonRequestObject = new JSONObject();
                                                jsonRequestObject.put("pktMasterId", searchResults.get(0).getPktMasterId());
                                                jsonArray.put(jsonRequestObject);
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("userId", userId);
                                                jsonObject.put("listOfJsonObject", jsonArray);
                                                showConfirmInstantDialog(jsonObject);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        if (Double.parseDouble(discountText.getText().toString()) != Double.parseDouble(discountInput.getText().toString().trim())) {
                                            JSONObject jsonObject = new JSONObject();
                                            JSONObject jsonObjectWithListObject = new JSONObject();

                                            jsonObject.put("pktMasterId", searchResults.get(0).getPktMasterId());
                                            jsonObject.put("userDiscount", discountInput.getText().toString());
                                            jsonObject.put("userPerCaratePrice", ctsInput.getText().toString());
                                            jsonObject.put("terms", searchResults.get(0).getBidTerms().trim());
                                            jsonObject.put("termsDays", searchResults.get(0).getBidTermsDay().trim());
                                            jsonObjectWithListObject.put("jsonOfObject", jsonObject);
                                            updateBid(jsonObjectWithListObject);
                                        } else {
                                            try {
                                                JSONArray jsonArray = new JSONArray();
                                                JSONObject jsonRequestObject = new JSONObject();
                                                jsonRequestObject.put("pktMasterId", searchResults.get(0).getPktMasterId());
                                                jsonArray.put(jsonRequestObject);
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("userId", userId);
                                                jsonObject.put("listOfJsonObject", jsonArray);
                                                showConfirmInstantDialog(jsonObject);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        final AlertDialog alertDialog = builder.create();

                        alertDialog.show();
                        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        positiveButton.setTypeface(UiUtils.loadDefaultFont(requireActivity()));
                        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        negativeButton.setTypeface(UiUtils.loadDefaultFont(requireActivity()));

                    }

                } else {
                    // Without a bidId this is a new bid; it carries BidFragment2's static terms
                    // and is posted through placeInstantBid.
                    if (discountInput.getText().toString().trim().matches("")) {
                        if (Double.parseDouble(discountText.getText().toString()) != Double.parseDouble(discountInput.getHint().toString().trim())) {
                            JSONObject jsonObject = new JSONObject();
                            JSONObject jsonObjectWithListObject = new JSONObject();

                            jsonObject.put("pktMasterId", searchResults.get(0).getPktMasterId());
                            jsonObject.put("userDiscount", discountInput.getText().toString());
                            jsonObject.put("userPerCaratePrice", ctsInput.getText().toString());
                            jsonObject.put("terms", BidFragment2.bidTerms);
                            jsonObject.put("termsDays", BidFragment2.bidTermsDays);

                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(jsonObject);

                            // New-bid bodies put the bid object in a one-element
                            // "listOfJsonObject" array next to userId, unlike edit bodies.
                            jsonObjectWithListObject.put("listOfJsonObject", jsonArray);
                            jsonObjectWithListObject.put("userId", userId);

                            placeInstantBid(jsonObjectWithListObject);
                        } else {
                            try {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonRequestObject = new JSONObject();
                                jsonRequestObject.put("pktMasterId", searchResults.get(0).getPktMasterId());
                                jsonArray.put(jsonRequestObject);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("userId", userId);
                                jsonObject.put("listOfJsonObject", jsonArray);
                                showConfirmInstantDialog(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (Double.parseDouble(discountText.getText().toString()) != Double.parseDouble(discountInput.getText().toString().trim())) {
                            JSONObject jsonObject = new JSONObject();
                            JSONObject jsonObjectWithListObject = new JSONObject();

                            jsonObject.put("pktMasterId", searchResults.get(0).getPktMasterId());
                            jsonObject.put("userDiscount", discountInput.getText().toString());
                            jsonObject.put("userPerCaratePrice", ctsInput.getText().toString());
                            jsonObject.put("terms", BidFragment2.bidTerms);
                            jsonObject.put("termsDays", BidFragment2.bidTermsDays);

                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(jsonObject);

                            jsonObjectWithListObject.put("listOfJsonObject", jsonArray);
                            jsonObjectWithListObject.put("userId", userId);

                            placeInstantBid(jsonObjectWithListObject);
                        } else {
                            try {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonRequestObject = new JSONObject();
                                jsonRequestObject.put("pktMasterId", searchResults.get(0).getPktMasterId());
                                jsonArray.put(jsonRequestObject);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("userId", userId);
                                jsonObject.put("listOfJsonObject", jsonArray);
                                showConfirmInstantDialog(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }


            } catch (Exception e) {
                // Any exception above lands here. For example getBidTerms may return null, or the
                // hint may still hold its label text and not parse. The handler then retries the
                // new-bid or confirm choice with BidFragment2's terms, and a second failure is
                // only printed.
                e.printStackTrace();
                try {
                    if (Double.parseDouble(discountText.getText().toString()) != Double.parseDouble(discountInput.getHint().toString().trim())) {
                        JSONObject jsonObject = new JSONObject();
                        JSONObject jsonRequestObject = new JSONObject();

                        jsonObject.put("pktMasterId", searchResults.get(0).getPktMasterId());
                        jsonObject.put("userDiscount", discountInput.getText().toString());
                        jsonObject.put("userPerCaratePrice", ctsInput.getText().toString());
                        jsonObject.put("terms", BidFragment2.bidTerms);
                        jsonObject.put("termsDays", BidFragment2.bidTermsDays);

                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jsonObject);

                        jsonRequestObject.put("listOfJsonObject", jsonArray);
                        jsonRequestObject.put("userId", userId);

                        placeInstantBid(jsonRequestObject);
                    } else {
                        try {
                            JSONArray jsonArray = new JSONArray();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("pktMasterId", searchResults.get(0).getPktMasterId());
                            jsonArray.put(jsonObject);


                            JSONObject jsonRequestObject = new JSONObject();
                            jsonRequestObject.put("userId", userId);
                            jsonRequestObject.put("listOfJsonObject", jsonArray);

                            showConfirmInstantDialog(jsonRequestObject);

                        } catch (Exception e1) {

                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        // Setting both inputs to empty fires their watchers, which re-enable both inputs and
        // restore the hints. fPerText is cleared after those watchers have set it to "0".
        clearText.setOnClickListener(view -> {
            discountInput.setText("");
            ctsInput.setText("");
            fPerText.setText("");
        });

        // The Dialog returned by b2() is dismissed without sending anything.
        cancelText.setOnClickListener(view -> getDialog().dismiss());
    }

    /**
     * Inflates the form, binds views and watchers, starts the stone request and then wires the
     * buttons. The request must come after bindViews, because its callback writes into the bound
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View view = inflater.inflate(R.layout.fragment_place_bidfor_rbid_dialog, container, false);
        DialogHelper.setAppLocale(requireActivity());
        bindViews(view);
        loadStoneDetails();

        setupListeners();

        return view;
    }


    /**
     * Fetches the user's current terms into the static currentTerms and currentTermsDays and shows
     * them. When the server sets isBidFper, it replaces the listed discount, per-carat price and
     * total with F PER-based figures. It must run after searchResults holds the stone, which
     * loadStoneDetails ensures by calling it last.
     */
    public void loadBidTerms() {
        String ebidTermsUrl = ApiUrls.getEBidTermsUserUrl + userId;

        JsonApi.getJson(requireActivity(), ebidTermsUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                // On error only the flag is reset. The statics keep whatever they held before.
                termsLoaded = false;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonResponseObject = new JSONObject(result);
                    if (jsonResponseObject.getInt("status") == 200) {
                        if (jsonResponseObject.has("data")) {
                            JSONObject data = jsonResponseObject.getJSONObject("data");

                            if (data.has("terms") && !data.isNull("terms")) {
                                // Each field is overwritten only when present and non-null. The
                                // terms view is refreshed only when termsDays is present, so terms
                                // alone leave the older text in place.
                                currentTerms = data.getString("terms");
                            }
                            if (data.has("termsDays") && !data.isNull("termsDays")) {
                                currentTermsDays = data.getString("termsDays");
                                termsText.setText(currentTerms + " " + currentTermsDays);
                            }
                            if (!currentTerms.isEmpty() && !currentTermsDays.isEmpty()) {
                                termsLoaded = true;
                            }
                            if (data.has("isBidFper") && !data.isNull("isBidFper")) {
                                isBidFper = data.getBoolean("isBidFper");
                                if (isBidFper) {
                                    // With isBidFper, discountText shows the F PER of the listed
                                    // discount. For gRap 1000, discount 30, terms value 2 and
                                    // blindDisc 0.5 that is 31.74; the per-carat price becomes
                                    // 1000 × 68.257/100 = 682.57, and for 1.5 carats the total is
                                    // 1023.86. Because discountText changed, the validation bounds
                                    // and place-bid comparisons now use 31.74.
                                    discountText.setText(String.format(Locale.US, "%.2f", calculateFPer(0, discountValue)));

                                    double grap = Double.parseDouble(searchResults.get(0).getgRap());
                                    double percentage = 100 - calculateFPer(0, discountValue);
                                    double perCaratePrice = grap * percentage / 100;

                                    perCaratePriceText.setText(String.format(Locale.US, "%.2f", perCaratePrice));

                                    double stonePrice = perCaratePrice * caratValue;

                                    totalPriceText.setText(String.format("%.2f", stonePrice));
                                    // The separate F PER row is hidden in this mode, since the
                                    // listed figures already include it.
                                    fperLayout.setVisibility(View.GONE);
                                } else {
                                    // Without isBidFper the cached server prices are restored with
                                    // two decimals and the F PER row is shown. When isBidFper is
                                    // absent, nothing in this block runs.
                                    perCaratePriceText.setText(String.format(Locale.US, "%.2f", perCaratePriceValue));
                                    totalPriceText.setText(String.format("%.2f", totalPriceValue));
                                    fperLayout.setVisibility(View.VISIBLE);
                                }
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
    public void onResume() {
        // The window is widened to full width with wrapped height before the superclass call.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public void onStart() {
        // After the superclass call the window is sized again, guarded against a null Dialog from
        // b2().
        super.onStart();
        // Override the dialog's width/height
        Dialog d = getDialog();
        if (d != null) {
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature is removed on the window before the dialog's content exists. The
        // transparent background set first is then replaced by an inset version, so the content
        // sits 60 pixels inside the window edges with nothing drawn around it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Remove default title bar
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // Make background transparent
        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);

        // Add padding on all sides, in pixels
        int padding = 60;
        InsetDrawable insetDrawable = new InsetDrawable(drawable, padding);

        dialog.getWindow().setBackgroundDrawable(insetDrawable);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The two ids come back from the arguments, for a dialog the framework re-created.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stoneId = getArguments().getString("stoneId");
            userId = getArguments().getString("userId");
        }
    }
}
