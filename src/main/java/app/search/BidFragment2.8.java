/*
 * Runs the bid and wishlist actions for a list of stones: each action opens a confirmation dialog,
 * sends a JSON body to a server endpoint through JsonApi, reads the reply's "status" and "message"
 * and shows the message in a toast. The wishlist dialog gathers notification choices and, for a
 * single stone, a target discount or per-carat price, then builds two payloads for
 * showConfirmWishListDialog. All dialogs and toasts use the static appContext, so it must be set
 * before any of them run. Removing a bid edits searchResults in place and refreshes the adapter
 * and count label; deleting a stone or receiving the refresh broadcast reloads through
 * resetFilters instead.
 */
package app.search;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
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
import androidx.fragment.app.Fragment;
import app.adapter.StoneBidAdapter;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.model.BidType2;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.PlaceOffer;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as a click listener and as a MainActivity.ContentListener; the icons, timerText and menu
 * items are static, so every instance of this fragment shares them.
 */
public class BidFragment2 extends Fragment implements View.OnClickListener, MainActivity.ContentListener {
    public static boolean hasDiscountChange;
    /**
     * Read as they are when the instant-bid confirmation text is built, so they should be set
     * before showInstantBidDialog runs.
     */
    public static String bidTerms, bidTermsDays;

    static ImageView searchIcon, backIcon, viewRequestIcon, bidIcon, compareIcon, alertIcon,
            accountIcon, myBidIcon, certificateIcon, backButtonIcon, demandOnIcon;

    /**
     * Written by the countdown on each tick as hours:minutes:seconds.
     */
    static TextView timerText;
    TextView remainingLabel;
    StoneBidAdapter stoneAdapter;
    TextView demandLabel;
    String filterText = "";
    int bidCount = 0;
    double discountPercent2 = 0.0;
    List<SearchResult> searchResults = new ArrayList<>();
    List<SearchResult> searchResults2 = new ArrayList<>();
    /**
     * The pattern always gives two decimals; for example, 12.5 becomes "12.50" and 3 becomes
     * "3.00".
     */
    DecimalFormat priceFormat2 = new DecimalFormat("0.00");
    BidType2 bidType;
    String userId;
    static MenuItem filterMenuItem, sortMenuItem;
    /**
     * Holds the timer most recently started by startCountdown; each call replaces the reference.
     */
    CountDownTimer countDownTimer;
    /**
     * Every dialog builder, resource lookup and toast below goes through this context, so a null
     * value would fail at the first dialog.
     */
    private static Context appContext;
    /**
     * Any broadcast this receiver gets causes a reload through resetFilters; the intent's action
     * and extras are not read.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetFilters();
        }
    };

    /**
     * Asks the user to confirm an instant bid and, on Confirm, posts bidObject to the
     * instant-confirm endpoint; the server's message is toasted whatever the status. The dialog is
     * dismissed as soon as the post call returns, not when the reply arrives.
     */
    private void showInstantBidDialog(JSONObject bidObject) {

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmRBidTitle)));
        // The message is the localized prompt, then bidTerms and bidTermsDays, a full stop, a line
        // break and the text from Y(R.string.daw_note).
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantInstantStone) + " " + bidTerms + " " + bidTermsDays + ".\n" + Y(R.string.daw_note)));
        // The back button and outside touches do not close the dialog; only Confirm or Cancel
        // does.
        builder.setCancelable(false);
        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), (dialog, id) -> {
            JsonApi.postJsonChecked(q(), ApiUrls.INSTANT_CONFIRM_REQUEST_URL, bidObject, true, new ResponseCallback() {
                @Override
                public void onError(String message) {
                    DialogHelper.showToast(q(), message);
                }

                @Override
                public void onSuccess(String responseBody) {
                    try {
                        JSONObject object = new JSONObject(responseBody);
                        // getInt and getString throw if "status" or "message" is missing, and the
                        // catch below then shows nothing at all.
                        int status = object.getInt("status");
                        String message = object.getString("message");
                        // Both outcomes show the server message in the same way, so the user sees
                        // the reply text whether or not status is 200.
                        if (status == 200) {
                            DialogHelper.showToast(q(), message);
                        } else {
                            DialogHelper.showToast(q(), message);
                        }

                    } catch (Exception e) {
                    }
                }
            });
            dialog.dismiss();
        });

        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), (dialog, id) -> dialog.dismiss());
        // Show the dialog
        AlertDialog alertdialog = builder.create();
        // Fonts are applied after show(), once the dialog has set up its button views; the same
        // order is used in every dialog here.
        alertdialog.show();
        // Apply font to buttons
        alertdialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));
        alertdialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));

    }

    /**
     * On Confirm, a non-empty ebidId sends a PUT that edits that eBid through confirmEbid; a null
     * or empty id hands the same object to removeStones.
     */
    private void showEbidConfirmDialog(String ebidId, JSONObject object) {

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmRBidTitle)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantConfirmEbidStone)));
        builder.setCancelable(false);


        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), (dialog, id) -> {
            if (ebidId != null && !ebidId.isEmpty()) {
                confirmEbid(object, ebidId);
            } else {
                removeStones(object);
            }
            dialog.dismiss();
        });

        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), (dialog, id) -> dialog.dismiss());
        // Show the dialog
        AlertDialog alertdialog = builder.create();
        alertdialog.show();

        // Apply font to buttons
        alertdialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));
        alertdialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    /**
     * Delete posts the given stone JSON through deleteStone, and a successful reply reloads the
     * list; Cancel only closes the dialog.
     */
    private void showDeleteDialog(JSONObject stone) {

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmDeleteTitle)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantDeleteStone)));
        builder.setCancelable(false);

        builder.setPositiveButton(appContext.getResources().getString(R.string.delete), (dialog, id) -> deleteStone(stone));

        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        // Show the dialog
        AlertDialog alertdialog = builder.create();
        alertdialog.show();
        // Apply font to buttons
        alertdialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));
        alertdialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    /**
     * Confirm passes the stone to sendStoneAction only when it is non-null and has at least one
     * key, so an empty JSONObject does nothing.
     */
    private void showAddCartDialog(JSONObject stone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder
                .setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmAddCart)));
        builder
                .setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantAddStoneCart)));
        builder
                .setCancelable(false);

        builder
                .setPositiveButton(appContext.getResources().getString(R.string.confirm), (dialog, id) -> {
                    if (stone != null && stone.length() > 0) {
                        sendStoneAction(stone);
                    }
                });

        builder
                .setNegativeButton(appContext.getResources().getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        // Show the dialog
        AlertDialog alertdialog = builder.create();
        alertdialog.show();

        // Apply font to buttons
        alertdialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));
        alertdialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTypeface(UiUtils.loadDefaultFont(appContext));

    }

    /**
     * For every bid type except eBid, this opens the wishlist dialog for the given stones; for
     * eBid the list goes straight to submitDiscountList with no UI.
     */
    private void showWishlistDialog(List<Discount> discountList) {
        if (!bidType.equals(BidType2.valueOf("eBid"))) {

            final Dialog wishlistDialog = new Dialog(appContext);
            wishlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            wishlistDialog.setCancelable(false);
            wishlistDialog.setContentView(R.layout.wishlist_alert_layout);
            ImageView imgClose = (ImageView) wishlistDialog.findViewById(R.id.imgClose);
            TextView txtWishList = (TextView) wishlistDialog.findViewById(R.id.txtWishList);
            TextView txtCancel = (TextView) wishlistDialog.findViewById(R.id.txtCancel);
            CheckBox chkDisc = (CheckBox) wishlistDialog.findViewById(R.id.chkDisc);
            CheckBox chkPriceRevised = (CheckBox) wishlistDialog.findViewById(R.id.chkPriceRevised);
            CheckBox chkAvailable = (CheckBox) wishlistDialog.findViewById(R.id.chkAvailable);
            LinearLayout discLayout = (LinearLayout) wishlistDialog.findViewById(R.id.discLayout);
            TextView stoneNumber = (TextView) wishlistDialog.findViewById(R.id.offer_stone_id);
            TextView sstoneDiscount = (TextView) wishlistDialog.findViewById(R.id.offer_discount);
            TextView stoneCts = (TextView) wishlistDialog.findViewById(R.id.txtCTS);
            EditText add_disc = (EditText) wishlistDialog.findViewById(R.id.add_disc);
            EditText edt_add_cts = (EditText) wishlistDialog.findViewById(R.id.edtAddCts);

            // The discount field and the per-carat field each get a DecimalInputFilter, the
            // carat-price field with a larger first limit (8 against 2).
            add_disc.setFilters(new InputFilter[]{new DecimalInputFilter(2, 2, add_disc)});
            edt_add_cts.setFilters(new InputFilter[]{new DecimalInputFilter(8, 2, edt_add_cts)});

            chkDisc.setTypeface(UiUtils.loadDefaultFont(appContext));
            chkPriceRevised.setTypeface(UiUtils.loadDefaultFont(appContext));
            chkAvailable.setTypeface(UiUtils.loadDefaultFont(appContext));
            // Captured by both text watchers; clearing either field resets it to one PlaceOffer
            // for the first stone, with -999.00 in both value slots.
            List<PlaceOffer> offerlist = new ArrayList<>();
            // The availability notice only applies when at least one stone is on hold
            boolean flag = true;
            // Example: with three stones where only the second is on hold, the loop stops at index
            // 1 with flag false, so the availability checkbox stays usable.
            for (int i = 0; i < discountList.size(); i++) {
                if (discountList.get(i).isHold()) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                chkAvailable.setEnabled(false);
                chkAvailable.setChecked(false);
                chkAvailable.setClickable(false);
            }
            // Set in both cases, so a disabled checkbox keeps the same black text as an enabled
            // one.
            chkAvailable.setTextColor(appContext.getResources().getColor(R.color.text_black));

            // The discount-target option and the stone's serial number, discount and per-carat
            // price appear only when exactly one stone is passed; with several stones only the
            // notification checkboxes apply.
            if (discountList.size() == 1) {
                chkDisc.setVisibility(View.VISIBLE);
                stoneNumber.setText(discountList.get(0).getSerialNo());
                sstoneDiscount.setText(discountList.get(0).getDiscount());
                stoneCts.setText(discountList.get(0).getPerCaratPrice());
            } else {
                chkDisc.setVisibility(View.GONE);
            }

            // Checking the target-discount box disables the Wishlist button and shows the input
            // area; unchecking enables the button again and hides the area. While the box is
            // checked, txtWishList is also passed to the validation methods below.
            chkDisc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        txtWishList.setEnabled(false);
                        txtWishList.setClickable(false);
                        discLayout.setVisibility(View.VISIBLE);
                    } else {
                        txtWishList.setEnabled(true);
                        txtWishList.setClickable(true);
                        discLayout.setVisibility(View.GONE);
                    }
                }
            });
            // The discount and per-carat fields exclude each other: typing a discount locks the
            // per-carat field, and emptying it unlocks both. For example, typing "5" disables
            // edt_add_cts, and deleting the "5" enables it again.
            add_disc.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (s.toString().equals("")) {
                        edt_add_cts.setEnabled(true);
                        edt_add_cts.setClickable(true);
                        add_disc.setEnabled(true);
                        add_disc.setClickable(true);
                        add_disc.setHint("");
                        edt_add_cts.setHint("");
                        offerlist.clear();
                        // The placeholder offer always refers to the first stone, because the
                        // input area is only shown in single-stone mode.
                        offerlist.add(0, new PlaceOffer(-999.00, -999.00, discountList.get(0).getSerialNo()));
                        offerlist.get(0).setDiscount(false);
                    } else {

                        edt_add_cts.setEnabled(false);
                        edt_add_cts.setClickable(false);
                        add_disc.setEnabled(true);
                        add_disc.setClickable(true);
                    }

                    // Runs after every change, including clears, and always for index 0, the
                    // single stone.
                    validateDiscount2(discountList, 0, edt_add_cts, add_disc, txtWishList);
                }
            });
            // The mirror of the discount watcher: typing a per-carat price locks the discount
            // field, and emptying it unlocks both.
            edt_add_cts.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (s.toString().equals("")) {
                        edt_add_cts.setEnabled(true);
                        edt_add_cts.setClickable(true);
                        add_disc.setEnabled(true);
                        add_disc.setClickable(true);
                        add_disc.setHint("");
                        edt_add_cts.setHint("");
                        offerlist.clear();
                        offerlist.add(0, new PlaceOffer(-999.00, -999.00, discountList.get(0).getSerialNo()));
                        offerlist.get(0).setCarat(false);
                    } else {

                        edt_add_cts.setEnabled(true);
                        edt_add_cts.setClickable(true);
                        add_disc.setEnabled(false);
                        add_disc.setClickable(false);
                    }

                    // The per-carat watcher calls validateDiscount, whereas the discount watcher
                    // calls validateDiscount2; both get the same arguments.
                    validateDiscount(discountList, 0, edt_add_cts, add_disc, txtWishList);
                }
            });


            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wishlistDialog.dismiss();
                }
            });
            // Builds two payloads: discobj carries the notification settings for each stone, and
            // obj2 (with flag2 true) carries the typed offer. Both go to
            // showConfirmWishListDialog, and the wishlist dialog closes afterwards even if
            // building the JSON failed.
            txtWishList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean flag = false;
                    boolean valuesAvailable = false;
                    double percarate = 0;
                    double actualdiscount = 0;
                    // The typed values are parsed only in single-stone mode; valuesAvailable is
                    // set only when a discount was entered.
                    if (discountList.size() == 1) {

                        if (!TextUtils.isEmpty(edt_add_cts.getText().toString().trim())) {
                            percarate = Double.parseDouble(edt_add_cts.getText().toString().trim());
                        }
                        if (!TextUtils.isEmpty(add_disc.getText().toString().trim())) {
                            actualdiscount = Double.parseDouble(add_disc.getText().toString().trim());
                            valuesAvailable = true;
                        }

                    }
                    JSONObject discobj = new JSONObject();
                    JSONObject obj2 = new JSONObject();
                    try {
                        discobj.put("userId", userId);
                        obj2.put("userId", userId);
                        obj2.put("flag2", true);
                        JSONArray offerarray = new JSONArray();
                        JSONArray discaray = new JSONArray();
                        if (discountList.size() == 1) {
                            JSONObject itemobj = new JSONObject();
                            itemobj.put("pktMasterId", discountList.get(0).getPktMasterId());
                            // A stone that is not on hold always sends isAvailableNoti false, even
                            // if the checkbox is ticked.
                            if (discountList.get(0).isHold()) {
                                itemobj.put("isAvailableNoti", chkAvailable.isChecked());
                            } else {
                                itemobj.put("isAvailableNoti", false);
                            }

                            itemobj.put("isPriceRevNoti", chkPriceRevised.isChecked());
                            itemobj.put("dispDisc", discountList.get(0).getDiscount());
                            // With the target box checked, a typed discount is sent as a number;
                            // if the field is empty, the hint text is sent instead, as a string.
                            if (chkDisc.isChecked()) {
                                if (valuesAvailable)
                                    itemobj.put("discountChangeNoti", actualdiscount);
                                else
                                    itemobj.put("discountChangeNoti", add_disc.getHint().toString().trim());
                            }
                            discaray.put(itemobj);

                            JSONObject obj = new JSONObject();
                            obj.put("pktMasterId", discountList.get(0).getPktMasterId());
                            // The offer sends the raw trimmed text of both fields, so a field left
                            // empty goes out as an empty string.
                            obj.put("userDiscount", add_disc.getText().toString().trim());
                            obj.put("userPerCaratePrice", edt_add_cts.getText().toString().trim());
                            offerarray.put(obj);
                        } else {
                            // With several stones, each gets a notification entry but no
                            // discountChangeNoti, and no offer entry is built.
                            for (int i = 0; i < discountList.size(); i++) {
                                JSONObject itemobj = new JSONObject();
                                itemobj.put("pktMasterId", discountList.get(i).getPktMasterId());
                                itemobj.put("dispDisc", discountList.get(i).getDiscount());
                                if (discountList.get(i).isHold()) {
                                    itemobj.put("isAvailableNoti", chkAvailable.isChecked());
                                } else {
                                    itemobj.put("isAvailableNoti", false);
                                }
                                itemobj.put("isPriceRevNoti", chkPriceRevised.isChecked());
                                discaray.put(itemobj);
                            }

                        }
                        // The list key is added only to a non-empty array; for several stones,
                        // discobj gets the list and obj2 does not.
                        if (discaray.length() > 0)
                            discobj.put("listOfJsonObject", discaray);

                        if (offerarray.length() > 0)
                            obj2.put("listOfJsonObject", offerarray);

                        // The confirmation is told a discount target was set only for one stone
                        // with the target box checked.
                        if (discountList.size() == 1 && chkDisc.isChecked()) {
                            flag = true;
                        }
                        showConfirmWishListDialog(discobj, obj2, flag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    wishlistDialog.dismiss();
                }
            });
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wishlistDialog.dismiss();
                }
            });
            wishlistDialog.show();
            // The width is set after show() so the dialog spans the screen width and sizes its
            // height to the content.
            Window window = wishlistDialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            submitDiscountList(discountList);
        }

    }

    /**
     * Ticks every 1000 ms and writes the time left as hours:minutes:seconds. For example,
     * 3,725,000 ms gives 3725 s, so seconds 5, minutes 62 % 60 = 2 and hours 1, shown as
     * "01:02:05". Hours do not wrap, so 100 hours or more shows three digits.
     */
    private void startCountdown(long millisecond) {
        countDownTimer = new CountDownTimer(millisecond, 1000) {
            public void onTick(long millisUntilFinished) {
                // Calculate hours, minutes, and seconds
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)));
                // Update the TextView
                timerText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));

            }

            public void onFinish() {

            }
        }.start();
    }

    /**
     * Posts the removal request and, on status 200, drops the entries whose pktMasterId equals
     * pktId from searchResults. It then calls stoneAdapter.m() and shows the new count in the
     * label, for example "(4)" after the stone name text.
     */
    private void removeMyBid(JSONObject object, String pktId) {
        JsonApi.postJsonChecked(q(), ApiUrls.DELETE_BID_MULTIPLE_URL, object, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(appContext, message);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject o = new JSONObject(responseBody);
                    int status = o.getInt("status");
                    String message = o.getString("message");

                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        for (int i = 0; i < searchResults.size(); i++) {
                            if (searchResults.get(i).getPktMasterId().equals(pktId)) {
                                searchResults.remove(i);
                            }
                        }
                        stoneAdapter.m();
                        demandLabel.setText(appContext.getResources().getString(R.string.myBidStone) + "(" + searchResults.size() + ")");
                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or lacks status or message, shows "Json
                    // Error" followed by the parser's message.
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Unlike removeMyBid, a successful delete does not edit the local list; it reloads the whole
     * view through resetFilters.
     */
    private void deleteStone(JSONObject object) {
        JsonApi.postJsonChecked(q(), ApiUrls.DELETE_MULTIPLE_USER_VIEW_REQUEST_URL, object, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(appContext, message);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject o = new JSONObject(responseBody);
                    int status = o.getInt("status");
                    String message = o.getString("message");

                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        resetFilters();
                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sends a PUT rather than a POST, with the eBid id appended directly to the base URL; for
     * example, id "57" requests EDIT_EBID_URL followed by "57".
     */
    private void confirmEbid(JSONObject object, String ebidId) {

        String requestUrl = ApiUrls.EDIT_EBID_URL + ebidId;

        JsonApi.putJson(q(), requestUrl, object, true, new ResponseCallback() {
            @Override
            public void onError(String message) {
                DialogHelper.showToast(q(), message);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject o = new JSONObject(responseBody);
                    int status = o.getInt("status");
                    String message = o.getString("message");

                    // Success shows a long toast on appContext, while a failure status goes
                    // through DialogHelper with q().
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper.showToast(q(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
