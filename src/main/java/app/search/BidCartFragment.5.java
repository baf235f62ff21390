/*
 * Turns a paged search response into SearchResult rows for a RecyclerView list, and keeps the
 * surrounding views in step with what was loaded. parseSearchResponse checks the status and reads
 * the total count. It then builds one SearchResult per content entry from that entry's pktMaster
 * object, appends it to both result lists, and refreshes the adapter once at the end. While
 * parsing, it raises badge flags and shows the matching labels and the badge strip whenever a
 * stone carries a badge. On later pages it also selects items when select-all is checked.
 * applyDiscount works separately, on the stored price fields, and writes a discounted amount and
 * its percentage into two text views.
 */
package app.search;

import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ViewRequestAdapter;
import app.config.ApiUrls;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list widgets, badge labels, summary text views and the parse state in plain fields.
 * The parse method writes to these fields directly, so they must be bound before a response is
 * handled.
 */
public class BidCartFragment extends Fragment implements View.OnClickListener {
    RecyclerView recyclerView;
    ViewRequestAdapter adapter;
    TextView ebidLabel;
    TextView holdLabel;
    CheckBox selectAllCheckBox;
    TextView twinLabel;
    TextView newArrivalLabel;
    TextView revisedLabel;
    TextView emptyView;
    TextView countView;
    TextView commonFeePercentText;
    TextView amountView;
    ShimmerFrameLayout shimmerLayout;
    TextView additionalDiscountText;
    HorizontalScrollView badgeScroll;

    /**
     * The badge flags below are only ever set to true in the parse method and are never cleared
     * there, so once a badge has appeared it stays raised for later pages.
     */
    public boolean hasBadgeR = false;
    public boolean isLoading = false;
    public boolean hasBadgeT = false;
    public boolean hasInViewing = false;
    public boolean hasBadgeV = false;
    public boolean ebidFilter = false;
    public boolean hasShapeFilter = false;
    public boolean hasColorFilter = false;
    public boolean colorFilter6 = false;
    public boolean clarityFilter = false;
    public boolean cutFilter = false;
    public boolean isFiltered = false;
    public boolean hasError = false;

    /**
     * currentPage decides whether the select-all pass runs. It is read here and never changed by
     * the parse method.
     */
    int currentPage = 0;
    int totalElements = 0;
    /**
     * Running id source for parsed rows. The parse method pre-increments it, so the first row gets
     * id 1, and nothing shown resets it, so ids keep climbing across responses.
     */
    int resultIdCounter = 0;

    /**
     * "#.##" drops trailing zeros and keeps at most two decimals, so 6.50 becomes "6.5" and 6.0
     * becomes "6".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * "0.00" always prints two decimals, so 1234.5 becomes "1234.50". It is used for price, rap
     * and weight text.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    DecimalFormat caratFormat = new DecimalFormat("#.##");

    /**
     * These price fields feed applyDiscount. amount and discountPercent are its outputs, and the
     * rest are inputs set elsewhere.
     */
    double profit = 0.0;
    double discount = 0.0;
    double totalPrice = 0.0;
    double bidAmount = 0.0;
    double extraH = 0.0;
    double eligibleWvdBase = 0.0;
    double amount = 0.0;
    double discountPercent = 0.0;

    /**
     * Every parsed row is added to both lists as the same object, so a change made through one
     * list is seen through the other.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> deliveryResults = new ArrayList<>();

    /**
     * Takes a percentage off eligibleWvdBase and shows the result. For example, a base of 1000
     * with discount 10 gives 1000 - 0.1 * 1000 = 900.
     */
    private void applyDiscount(double discount) {
        amount = eligibleWvdBase - (discount / 100) * eligibleWvdBase;
        // Algebraically this is 100 - 100 * amount / extraH, because profit cancels out. With
        // amount 900 and extraH 1200 it gives 100 - 75 = 25. When profit is 0, both divisions give
        // infinity and their quotient is NaN, which the check below turns into "0%".
        discountPercent = 100 - (amount / profit / (extraH / profit / 100));

        // NaN appears only when an input is NaN or a zero meets an infinity. In that case the view
        // shows "$0" instead of the text "NaN".
        if (Double.isNaN(amount))
            amountView.setText("$" + 0);
        else
            amountView.setText("$" + String.format("%.2f", (amount)));

        if (Double.isNaN(discountPercent))
            commonFeePercentText.setText("0%");
        else
            commonFeePercentText.setText(String.format("%.2f", (discountPercent)) + "%");
    }


    /**
     * Every failure path ends in the catch blocks below. A missing status, message, data, content
     * or pktMaster key throws JSONException. Rows added before the exception stay in both lists,
     * but the adapter is not notified for them.
     */
    private void parseSearchResponse(JSONObject response) {
        try {
            int status = response.getInt("status");
            // message is read even on success, so a response without it is rejected as a JSON
            // error.
            String message = response.getString("message");

            if (status == 200) {
                JSONObject data = response.getJSONObject("data");

                // totalElements keeps its previous value when the key is absent or null.
                if (data.has("totalElements") && !data.isNull("totalElements")) {
                    int totalEle = data.getInt("totalElements");
                    totalElements = totalEle;

                    // loadCounts runs only while at least one of these six filter flags is set,
                    // and only when a total count was present.
                    if (hasShapeFilter || hasColorFilter || colorFilter6 || clarityFilter || isFiltered || cutFilter) {
                        loadCounts();
                    }
                }

                JSONArray itemArr = data.getJSONArray("content");

                // A non-empty page shows the list and hides the shimmer and the empty view before
                // any rows are parsed.
                if (itemArr.length() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    shimmerLayout.p();
                    shimmerLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);

                    for (int i = 0; i < itemArr.length(); i++) {
                        JSONObject jsonObject = itemArr.getJSONObject(i);

                        SearchResult sr = new SearchResult();

                        // Keys checked only with has also accept an explicit JSON null. With
                        // Android's org.json, getString then returns the text "null", while
                        // getDouble or getInt throws JSONException and aborts the whole parse.
                        if (jsonObject.has("id")) {
                            sr.setSearchId(jsonObject.getString("id"));
                        } else {
                            sr.setSearchId("-");
                        }
                        if (jsonObject.has("currentDateTime") && !jsonObject.isNull("currentDateTime")) {
                            String st = jsonObject.getString("currentDateTime");
                            // The date text must match this pattern exactly, including
                            // milliseconds, for example "2021-03-04 10:15:30.123". It is read in
                            // the default time zone. A mismatch throws ParseException, which stops
                            // the loop and shows no message.
                            Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(st);
                            sr.setStartDate(startDate);
                        }
                        if (jsonObject.has("endDate") && !jsonObject.isNull("endDate")) {
                            String e = jsonObject.getString("endDate");
                            Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(e);
                            sr.setEndDate(endDate);
                        }
                        if (jsonObject.has("isFlexible") && !jsonObject.isNull("isFlexible")) {
                            boolean r = jsonObject.getBoolean("isFlexible");
                            sr.setFlexible(r);
                        }

                        // Every stone field below comes from this nested object. An entry without
                        // it throws and ends parsing.
                        JSONObject stoneMaster = jsonObject.getJSONObject("pktMaster");

                        int id = ++resultIdCounter;
                        sr.setId(id);

                        if (stoneMaster.has("id")) {
                            sr.setPktMasterId(stoneMaster.getString("id"));
                        } else {
                            sr.setPktMasterId("-");
                        }

                        if (stoneMaster.has("shapeImage")) {
                            // The image name is appended directly to the configured base URL, with
                            // no separator added.
                            String su = ApiUrls.shapeImageUrl + stoneMaster.getString("shapeImage");
                            sr.setShapeImageUrl(su);
                        } else {
                            sr.setShapeImageUrl("");
                        }

                        // Missing fields get different placeholders: "-" for ids, stock, serial,
                        // colour and location, "*" for clarity, cut and fluorescence, and "" for
                        // polish, symmetry and media URLs.
                        if (stoneMaster.has("codeOfShape")) {
                            sr.setStoneName(stoneMaster.getString("codeOfShape"));
                        } else {
                            sr.setStoneName("");
                        }

                        if (stoneMaster.has("stoneId")) {
                            sr.setStock(stoneMaster.getString("stoneId"));
                        } else {
                            sr.setStock("-");
                        }

                        if (stoneMaster.has("hasViewRequest") && !stoneMaster.isNull("hasViewRequest")) {
                            sr.setHasViewRequest(stoneMaster.getBoolean("hasViewRequest"));
                        }

                        if (stoneMaster.has("serialNo")) {
                            sr.setSerialNo(stoneMaster.getString("serialNo"));
                        } else {
                            sr.setSerialNo("-");
                        }

                        if (stoneMaster.has("mapOfOtherDetails") && !stoneMaster.isNull("mapOfOtherDetails")) {
                            JSONObject offerDetails = stoneMaster.getJSONObject("mapOfOtherDetails");

                            // The user discount and per-carat defaults of 0 apply only when
                            // offerObj itself is present. Without it, neither setter is called.
                            if (offerDetails.has("offerObj") && !offerDetails.isNull("offerObj")) {
                                JSONObject offerObj = offerDetails.getJSONObject("offerObj");

                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    sr.setUserDiscount(offerObj.getDouble("userDiscount"));
                                } else {
                                    sr.setUserDiscount(0);
                                }

                                if (offerObj.has("userPerCaratePrice") && !offerObj.isNull("userPerCaratePrice")) {
                                    sr.setUserPerCaratePrice(offerObj.getDouble("userPerCaratePrice"));
                                } else {
                                    sr.setUserPerCaratePrice(0);
                                }
                            }
                            // A missing or null isflourColor counts as true. This default applies
                            // only when mapOfOtherDetails exists; otherwise the setter is never
                            // called.
                            if (offerDetails.has("isflourColor") && !offerDetails.isNull("isflourColor")) {
                                if (offerDetails.getBoolean("isflourColor")) {
                                    sr.setIsflourColor(true);
                                } else {
                                    sr.setIsflourColor(false);
                                }
                            } else {
                                sr.setIsflourColor(true);
                            }
                        }


                        if (stoneMaster.has("codeOfColorForDisplay")) {
                            sr.setColor(stoneMaster.getString("codeOfColorForDisplay"));
                        } else {
                            sr.setColor("-");
                        }

                        boolean isInOffer = false;
                        if (stoneMaster.has("isInOffer") && !stoneMaster.isNull("isInOffer")) {
                            isInOffer = stoneMaster.getBoolean("isInOffer");
                        }
                        sr.setInOffer(isInOffer);

                        boolean isInWishlist = false;
                        if (stoneMaster.has("isInWishlist") && !stoneMaster.isNull("isInWishlist")) {
                            isInWishlist = stoneMaster.getBoolean("isInWishlist");
                        }
                        sr.setInWishlist(isInWishlist);

                        if (stoneMaster.has("country")) {
                            sr.setLocation(stoneMaster.getString("country"));
                        } else {
                            sr.setLocation("-");
                        }

                        if (stoneMaster.has("flourColor")) {
                            sr.setflourcolor(stoneMaster.getString("flourColor"));
                        } else {
                            sr.setflourcolor("-");
                        }

                        if (stoneMaster.has("codeOfClarity")) {
                            sr.setClarity(stoneMaster.getString("codeOfClarity"));
                        } else {
                            sr.setClarity("*");
                        }

                        if (stoneMaster.has("codeOfCut")) {
                            sr.setCut(stoneMaster.getString("codeOfCut"));
                        } else {
                            sr.setCut("*");
                        }

                        if (stoneMaster.has("codeOfPolish")) {
                            sr.setPolish(stoneMaster.getString("codeOfPolish"));
                        } else {
                            sr.setPolish("");
                        }

                        if (stoneMaster.has("codeOfSymmentry")) {
                            sr.setSymmetry(stoneMaster.getString("codeOfSymmentry"));
                        } else {
                            sr.setSymmetry("");
                        }

                        // Only the presence of fColor matters. Its value, even null, is never
                        // read.
                        if (stoneMaster.has("fColor")) {
                            sr.setFancyColor(true);
                        } else {
                            sr.setFancyColor(false);
                        }

                        // The flag is true when there is no inscription text. An empty string, a
                        // null or a missing key give true, and "ABC123" gives false.
                        if (stoneMaster.has("inscription") && !stoneMaster.isNull("inscription")) {
                            String inscription = stoneMaster.getString("inscription");
                            if (inscription.isEmpty()) {
                                sr.setInscription(true);
                            } else {
                                sr.setInscription(false);
                            }
                        } else {
                            sr.setInscription(true);
                        }

                        // The gRap default is "0.0", while the other price fields below default to
                        // "0". The two read differently in the list.
                        String rapAmt = "0.0";

                        if (stoneMaster.has("gRap") && !stoneMaster.isNull("gRap")) {
                            double r = stoneMaster.getDouble("gRap");
                            rapAmt = priceFormat.format(r);
                        }

                        sr.setgRap(rapAmt);

                        // gRapAsRapRate, rapRate, totalPrice, perCaratePrice and carat are checked
                        // with has only, so an explicit null for any of them throws and ends the
                        // parse.
                        if (stoneMaster.has("gRapAsRapRate")) {
                            double rapA = stoneMaster.getDouble("gRapAsRapRate");
                            sr.setRap(priceFormat.format(rapA));
                        } else {
                            sr.setRap("0");
                        }

                        if (stoneMaster.has("rapRate")) {
                            double rap = stoneMaster.getDouble("rapRate");
                            sr.setRapRate(priceFormat.format(rap));
                        } else {
                            sr.setRapRate("0");
                        }

                        if (stoneMaster.has("disc") && !stoneMaster.isNull("disc")) {
                            // This local shadows the discount field, so the field used by
                            // applyDiscount is not touched here.
                            double discount = stoneMaster.getDouble("disc");
                            sr.setDisc(priceFormat.format(discount));
                        } else {
                            sr.setDisc("0");
                        }

                        if (stoneMaster.has("totalPrice")) {
                            double price = stoneMaster.getDouble("totalPrice");
                            sr.setTotal(priceFormat.format(price));
                        } else {
                            sr.setTotal("0");
                        }

                        if (stoneMaster.has("perCaratePrice")) {
                            Double carat = stoneMaster.getDouble("perCaratePrice");
                            sr.setCarat(caratFormat.format(carat));
                        } else {
                            sr.setCarat("0");
                        }

                        if (stoneMaster.has("carat")) {
                            double weight = stoneMaster.getDouble("carat");
                            sr.setWeight(priceFormat.format(weight));
                        } else {
                            sr.setWeight("0");
                        }

                        if (stoneMaster.has("Shape")) {
                            sr.setShapeName(stoneMaster.getString("Shape"));
                        } else {
                            sr.setShapeName("-");
                        }

                        boolean isPhygitalActive = false;
                        if (stoneMaster.has("isPhygitalActive") && !stoneMaster.isNull("isPhygitalActive")) {
                            isPhygitalActive = stoneMaster.getBoolean("isPhygitalActive");
                        }
                        sr.setPhygitalActive(isPhygitalActive);

                        if (stoneMaster.has("lab") && !stoneMaster.isNull("lab")) {
                            sr.setLab(stoneMaster.getString("lab"));
                        } else {
                            sr.setLab("-");
                        }

                        if (stoneMaster.has("certNo") && !stoneMaster.isNull("certNo")) {
                            sr.setReport(stoneMaster.getString("certNo"));
                        } else {
                            sr.setReport("-");
                        }

                        if (stoneMaster.has("codeOfFluorescence")) {
                            sr.setFlorescence(stoneMaster.getString("codeOfFluorescence"));
                        } else {
                            sr.setFlorescence("*");
                        }

                        String length = "", width = "", height = "";

                        if (stoneMaster.has("length") && !stoneMaster.isNull("length")) {
                            double l = stoneMaster.getDouble("length");
                            length = decimalFormat.format(l);
                        }

                        if (stoneMaster.has("width") && !stoneMaster.isNull("width")) {
                            double w = stoneMaster.getDouble("width");
                            width = decimalFormat.format(w);
                        }

                        if (stoneMaster.has("height") && !stoneMaster.isNull("height")) {
                            double h = stoneMaster.getDouble("height");
                            height = decimalFormat.format(h);
                        }

                        // Dimensions are joined as length-width*height. For example, 6.52, 6.55
                        // and 4.01 give "6.52-6.55*4.01", and with all three missing the text is
                        // "-*".
                        String measure = length + "-" + width + "*" + height;
                        sr.setMeasurement(measure);

                        if (stoneMaster.has("tablePercentage") && !stoneMaster.isNull("tablePercentage")) {
                            Double table = stoneMaster.getDouble("tablePercentage");
                            sr.setTablePercentage(decimalFormat.format(table));
                        } else {
                            sr.setTablePercentage("");
                        }

                        if (stoneMaster.has("totDepth") && !stoneMaster.isNull("totDepth")) {
                            Double depth = stoneMaster.getDouble("totDepth");
                            sr.setTotDepth(decimalFormat.format(depth));
                        } else {
                            sr.setTotDepth("");
                        }

                        if (stoneMaster.has("ratio") && !stoneMaster.isNull("ratio")) {
                            Double ratio = stoneMaster.getDouble("ratio");
                            sr.setRatio(decimalFormat.format(ratio));
                        } else {
                            sr.setRatio("");
                        }

                        // Each badge below does three things when set: it raises its flag, shows
                        // the badge strip, and shows that badge's own label. It never hides them
                        // again.
                        if (stoneMaster.has("isNewArrival") && !stoneMaster.isNull("isNewArrival")) {
                            if (stoneMaster.getBoolean("isNewArrival")) {
                                isLoading = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                newArrivalLabel.setVisibility(View.VISIBLE);
                                // isLoading is always true at this point, so the row is marked as
                                // a new arrival.
                                sr.setNewArrival(isLoading);
                            }
                        }

                        if (stoneMaster.has("isRevised") && !stoneMaster.isNull("isRevised")) {
                            if (stoneMaster.getBoolean("isRevised")) {
                                hasBadgeT = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                revisedLabel.setVisibility(View.VISIBLE);
                                sr.setRevised(hasBadgeT);
                            }
                        }

                        // Unlike the other badges, a stone in viewing hides additionalDiscountText
                        // instead of showing a label. The row's flag is stored whether the value
                        // is true or false.
                        if (stoneMaster.has("isInViewing") && !stoneMaster.isNull("isInViewing")) {
                            boolean is = stoneMaster.getBoolean("isInViewing");
                            if (is) {
                                hasInViewing = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                additionalDiscountText.setVisibility(View.GONE);
                            }
                            sr.setisInViewing(is);
                        }

                        // The hold flag is written to the row only when it is true. A false value
                        // leaves the row's hold setting untouched.
                        if (stoneMaster.has("isHold") && !stoneMaster.isNull("isHold")) {
                            boolean isHold = stoneMaster.getBoolean("isHold");
                            if (isHold) {
                                hasBadgeR = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                holdLabel.setVisibility(View.VISIBLE);
                                sr.setHold(isHold);
                            }
                        }

                        if (stoneMaster.has("isEbid") && !stoneMaster.isNull("isEbid")) {
                            if (stoneMaster.getBoolean("isEbid")) {
                                ebidFilter = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                ebidLabel.setVisibility(View.VISIBLE);
                                sr.setEbidActive(true);
                            } else {
                                sr.setEbidActive(false);
                            }
                        }

                        // The twin state is set in two passes. A positive twinNoSoftware sets it,
                        // zero or less leaves it unset, and an absent or null key sets it false.
                        // Any non-null twinNo then forces it true, so with twinNoSoftware absent
                        // and twinNo 3 the row ends up as a twin.
                        if (stoneMaster.has("twinNoSoftware") && !stoneMaster.isNull("twinNoSoftware")) {
                            Integer twin = stoneMaster.getInt("twinNoSoftware");
                            if (twin > 0) {
                                sr.setTwin(true);
                                hasBadgeV = true;
                                badgeScroll.setVisibility(View.VISIBLE);
                                twinLabel.setVisibility(View.VISIBLE);
                            }
                        } else {
                            sr.setTwin(false);
                        }

                        if (stoneMaster.has("twinNo") && !stoneMaster.isNull("twinNo")) {
                            // read for validation only; a non-numeric value raises JSONException
                            stoneMaster.getInt("twinNo");
                            sr.setTwin(true);
                            hasBadgeV = true;
                            badgeScroll.setVisibility(View.VISIBLE);
                            twinLabel.setVisibility(View.VISIBLE);
                        }

                        if (stoneMaster.has("saveVideoUrl") && !stoneMaster.isNull("saveVideoUrl")) {
                            sr.setStoneVideo(stoneMaster.getString("saveVideoUrl"));
                        } else {
                            sr.setStoneVideo("");
                        }

                        if (stoneMaster.has("alternateMp4Url") && !stoneMaster.isNull("alternateMp4Url")) {
                            sr.setAlternateMp4Url(stoneMaster.getString("alternateMp4Url"));
                        } else {
                            sr.setAlternateMp4Url("");
                        }

                        if (stoneMaster.has("imageUrl") && !stoneMaster.isNull("imageUrl")) {
                            sr.setImageUrl(stoneMaster.getString("imageUrl"));
                        } else {
                            sr.setImageUrl("");
                        }

                        if (stoneMaster.has("certificateUrl") && !stoneMaster.isNull("certificateUrl")) {
                            sr.setCertificateUrl(stoneMaster.getString("certificateUrl"));
                        } else {
                            sr.setCertificateUrl("");
                        }

                        if (jsonObject.has("appointmentDate") && !jsonObject.isNull("appointmentDate")) {
                            sr.setAppointmentDate(jsonObject.getString("appointmentDate"));
                        } else {
                            sr.setAppointmentDate("");
                        }

                        searchResults.add(sr);
                        deliveryResults.add(sr);

                        // The guard keeps the start index from going negative. Page 0 would start
                        // at -50, and get(-50) would throw.
                        if (currentPage != 0) {
                            // This pass runs inside the item loop. Each new row extends the
                            // selected range to the end of the list, so on page 2 every index from
                            // 50 up is selected. Nothing runs if the start index is past the list
                            // size.
                            if (selectAllCheckBox.isChecked()) {
                                // pages hold 50 items; select everything loaded from the current page on
                                for (int j = (currentPage - 1) * 50; j < searchResults.size(); j++) {
                                    searchResults.get(j).setSelected(true);
                                    toggleItemSelection(j, true);
                                }
                            }
                        }
                    }

                    // The adapter is refreshed once after all rows are added, rather than once per
                    // row.
                    adapter.notifyDataSetChanged();
                    // hasError ends up true on every path through this method, success included.
                    hasError = true;
                } else {
                    hasError = true;
                    // An empty page shows the empty view only when earlier pages loaded nothing.
                    // Otherwise the existing list stays visible.
                    if (searchResults.size() <= 0) {
                        recyclerView.setVisibility(View.GONE);
                        shimmerLayout.p();
                        shimmerLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                hasError = true;
                // Any status other than 200 shows the server's message and adds no rows.
                DialogHelper.showToast(q(), message);
            }
        } catch (JSONException e) {
            hasError = true;
            e.printStackTrace();
            // The toast shows the exception text appended directly after "Json Error", with no
            // separator.
            Toast.makeText(q(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (ParseException e) {
            // A bad date ends the parse with only a stack trace, and the user sees no message.
            hasError = true;
            e.printStackTrace();
        }


    }


}
