/*
 * Lets the user download media for the selected stones, choose a hold duration, confirm actions
 * after a lab alert, and send offer or bid-term requests to the server. The download chooser
 * builds one system DownloadManager request per non-empty URL in discounts and records the
 * returned ids in downloadIds. The hold dialog compares holdLimit minus scrollOffset with the
 * number of stones and disables submit when the allowance is too small; otherwise it writes the
 * chosen duration and an optional comment into the request object and passes it to
 * showAlvoRioDialog. The lab alert routes a confirmed action to the cart, hold, wishlist or
 * offer flow. Every dialog and toast is built on the static appContext, and downloadManager must
 * be set before any download option is tapped.
 */
package app.search;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.model.BidType2;
import app.util.JsonApi;
import app.util.ToastUtils;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.WheelView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class BidFragment2 extends Fragment implements View.OnClickListener, MainActivity.ContentListener {

    /**
     * Wheel items for the hold dialog; each entry is split on its first space into the value sent
     * as numb and the value sent as otherData, so every entry needs a number and a unit, like the
     * default "30 minutes".
     */
    private static final String[] SORT_KEYS;

    /**
     * Every dialog, toast and resource lookup uses this context, and showLabAlertDialog casts it
     * to MainActivity, so it must hold the hosting activity.
     */
    private static Context appContext;

    /**
     * bidValidity is reset to "30 minutes" each time the hold dialog opens, so a submit without
     * turning the wheel sends numb 30 and otherData minutes.
     */
    String userId, bidValidity = "30 minutes";
    /**
     * The hold allowance left is holdLimit minus scrollOffset; bidCount is only passed on to
     * OfferDiscountFragment2 here.
     */
    int bidCount = 0, holdLimit = 0, scrollOffset = 0;
    double discountPercent2 = 0;
    public static String bidTerms, bidTermsDays;
    List<SearchResult> searchResults2 = new ArrayList<>();
    /**
     * The stones the download options, the hold-limit check and the offer screen all work on.
     */
    List<Discount> discounts = new ArrayList<>();
    static MenuItem eBidMenuItem, filterMenuItem;
    BidType2 bidType;
    static ImageView cartIcon, bidIcon, compareIcon, accountIcon, backButtonIcon, filterIcon2, cartIcon2;
    static LinearLayout contentLayout;
    static TextView titleText;
    DownloadManager downloadManager;
    /**
     * Ids returned by enqueue for the most recent tap, because every download option clears the
     * list first; downloadId keeps the last one queued.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    long downloadId;
    TextView totalWeightText;

    /**
     * Searched by applyAdditionalDiscount for the percentage that matches a type name and days
     * pair.
     */
    public static List<BidTermsData> bidTermsList;

    /**
     * Shows a non-cancelable chooser whose options each queue one kind of file for every stone and
     * then close the dialog; only the close icon leaves without downloading.
     */
    private void showDownloadDialog() {

        final Dialog dialog1 = new Dialog(appContext);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setCancelable(false);
        dialog1.setContentView(R.layout.download_option_layout);

        TextView txtDownloadImage = (TextView) dialog1.findViewById(R.id.txtDownloadImage);
        TextView txtDownloadVideo = (TextView) dialog1.findViewById(R.id.txtDownloadVideo);
        TextView txtDownloadCerti = (TextView) dialog1.findViewById(R.id.txtDownloadCerti);
        TextView txtDownloadAll = (TextView) dialog1.findViewById(R.id.txtDownloadAll);
        ImageView imgClose = (ImageView) dialog1.findViewById(R.id.imgClose);
        View viewAlt = (View) dialog1.findViewById(R.id.viewAlt);
        TextView txtDownloadAltVideo = (TextView) dialog1.findViewById(R.id.txtDownloadAltVideo);

        // The alternate-video option appears only when exactly one stone is selected and that
        // stone has an alternate URL; with two stones it stays hidden even if both have one.
        // Because of short-circuiting, get(0) runs only when the size is 1, so an empty list does
        // not throw here.
        if (discounts.size() == 1 && !discounts.get(0).getAlternateMp4Url().isEmpty()) {
            viewAlt.setVisibility(View.VISIBLE);
            txtDownloadAltVideo.setVisibility(View.VISIBLE);
        } else {
            viewAlt.setVisibility(View.GONE);
            txtDownloadAltVideo.setVisibility(View.GONE);
        }

        // Queues the alternate video of every stone with a non-empty alternate URL, saved in the
        // Downloads directory as the stock value plus "-alternate.mp4".
        txtDownloadAltVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();
                // One try wraps the whole loop, so an exception on one stone stops the stones
                // after it from being queued, while requests already enqueued stay queued; the
                // dialog closes either way.
                try {
                    String path = "/acmeGems/";
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getAlternateMp4Url().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(i).getAlternateMp4Url()));
                            // Downloads may use Wi-Fi or mobile data, but not while roaming.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeGems Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path + "/" + discounts.get(i).getStocks() + "-alternate.mp4");

                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog1.dismiss();
            }
        });

        // Same pattern for images: each non-empty image URL is saved as the stock value plus
        // ".png".
        txtDownloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();
                try {
                    String path = "/acmeGems/";
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getImageUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(i).getImageUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeGems Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path + "/" + discounts.get(i).getStocks() + ".png");

                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog1.dismiss();
            }
        });

        // Same pattern for stone videos, saved as the stock value plus ".mp4".
        txtDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();
                try {
                    String path = "/acmeGems/";
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getStoneVideo().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(i).getStoneVideo()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeGems Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path + "/" + discounts.get(i).getStocks() + ".mp4");

                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog1.dismiss();
            }
        });

        // Same pattern for certificates, saved as the stock value plus ".certi_.jpg".
        txtDownloadCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIds.clear();
                try {
                    String path = "/acmeGems/";
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getCertificateUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(i).getCertificateUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeGems Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".certi_.jpg");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path + "/" + discounts.get(i).getStocks() + ".certi_.jpg");

                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog1.dismiss();
            }
        });

        // Collects every file name and URL first and then queues them. For stones A and B this
        // gives six entries, A.jpg, A.mp4, Acerti_.jpg, B.jpg, B.mp4 and Bcerti_.jpg; these names
        // differ from the ones the single-kind options use.
        txtDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<FileInfo> fileUrls = new ArrayList<>();

                for (int i = 0; i < discounts.size(); i++) {
                    // The alternate video joins the list only when exactly one stone is selected,
                    // so a single stone with an alternate URL yields four entries, with the
                    // alternate first.
                    if (discounts.size() == 1 && !discounts.get(i).getAlternateMp4Url().isEmpty()) {
                        String altmp4Name = discounts.get(i).getStocks() + "-alternate.mp4";
                        fileUrls.add(new FileInfo(altmp4Name, discounts.get(i).getAlternateMp4Url()));
                    }

                    String imageName = discounts.get(i).getStocks() + ".jpg";
                    String videoName = discounts.get(i).getStocks() + ".mp4";
                    String certiName = discounts.get(i).getStocks() + "certi_.jpg";

                    fileUrls.add(new FileInfo(imageName, discounts.get(i).getImageUrl()));
                    fileUrls.add(new FileInfo(videoName, discounts.get(i).getStoneVideo()));
                    fileUrls.add(new FileInfo(certiName, discounts.get(i).getCertificateUrl()));
                }

                downloadIds.clear();
                String path = "/acmeGems/";
                for (int i = 0; i < fileUrls.size(); i++) {
                    // a failing file is skipped, the rest still get queued
                    try {
                        // Blank URLs are skipped only at this point, so every stone still adds its
                        // three names to the list even when some of its URLs are empty.
                        if (!fileUrls.get(i).getFileUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(fileUrls.get(i).getFileUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("acmeGems Downloading ");
                            request.setDescription("Downloading " + fileUrls.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path + "/" + fileUrls.get(i).getFileName());

                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dialog1.dismiss();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        dialog1.show();
    }

    /**
     * Checks the remaining hold allowance against the selection, lets the user pick a duration and
     * comment, and on submit adds them to jsonObject and passes it to showAlvoRioDialog.
     */
    private void showHoldDurationDialog(JSONObject jsonObject) {
        bidValidity = "30 minutes";
        final Dialog dialog1 = new Dialog(appContext);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setCancelable(false);
        dialog1.setContentView(R.layout.hold_duration_layout);

        boolean isAlrdStonesFinished = false;
        String alrdStoneFinishedMsg = "";

        TextView txtMsg = (TextView) dialog1.findViewById(R.id.txtMsg);
        TextView txtLimit = (TextView) dialog1.findViewById(R.id.txtLimit);
        TextView txtSubmit = (TextView) dialog1.findViewById(R.id.txtSubmit);
        TextView txtCancel = (TextView) dialog1.findViewById(R.id.txtCancel);
        EditText edtComments = (EditText) dialog1.findViewById(R.id.edtComments);
        WheelView wheelTime = dialog1.findViewById(R.id.whlTime);


        // Example: holdLimit 10 and scrollOffset 7 give 3 remaining, shown as 3, the
        // remainingOutOf text, then 10.
        int remainingStone = (holdLimit - scrollOffset);
        txtLimit.setText(remainingStone + " " + appContext.getResources().getString(R.string.remainingOutOf) + " " + holdLimit);

        // submit stays disabled when the remaining hold limit cannot cover the selected stones
        if (remainingStone == 0) {
            // Nothing is left to hold, so the message combines count_0_Msg, the limit and
            // stonesEnd.
            alrdStoneFinishedMsg = appContext.getResources().getString(R.string.count_0_Msg) + " " + holdLimit + " " + appContext.getResources().getString(R.string.stonesEnd);
            isAlrdStonesFinished = true;
        } else if (remainingStone < discounts.size()) {

            // The selection is at least the whole limit, for example limit 5, 2 remaining and 6
            // stones, so both the limit message and the remaining-count message are shown on two
            // lines.
            if (discounts.size() >= holdLimit) {
                String msg1 = appContext.getResources().getString(R.string.countMsg1) + " " + holdLimit + " " + appContext.getResources().getString(R.string.countMsg1_1);
                String msg2 = appContext.getResources().getString(R.string.countMsg2) + " " + remainingStone
                        + " " + appContext.getResources().getString(R.string.countMsg2_2) + " " + holdLimit + " " + appContext.getResources().getString(R.string.stonesEnd);

                alrdStoneFinishedMsg = msg1 + "\n" + msg2;
                isAlrdStonesFinished = true;
            } else if (discounts.size() >= holdLimit) {
                isAlrdStonesFinished = false;
            } else {
                // The selection fits the limit but not what is left, for example limit 10, 2
                // remaining and 3 stones, so only the remaining-count message is shown. When the
                // remaining count is at least the number of stones, none of these branches runs,
                // the message stays empty and submit is enabled.
                alrdStoneFinishedMsg = appContext.getResources().getString(R.string.countMsg2) + " " + remainingStone
                        + " " + appContext.getResources().getString(R.string.countMsg2_2) + " " + holdLimit + " " + appContext.getResources().getString(R.string.stonesEnd);
                isAlrdStonesFinished = true;
            }
        }

        if (isAlrdStonesFinished) {
            txtSubmit.setEnabled(false);
            txtSubmit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(alrdStoneFinishedMsg);
        } else {
            txtSubmit.setEnabled(true);
            txtSubmit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            // The message is still set while hidden, which leaves the view holding the empty
            // string in the allowed case.
            txtMsg.setText(alrdStoneFinishedMsg);
        }

        wheelTime.setOffset(1);
        wheelTime.setItems(Arrays.asList(SORT_KEYS));
        wheelTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(int position, String s) {
                // Each wheel change overwrites bidValidity, which is read only when submit is
                // tapped.
                bidValidity = s;
            }
        });


        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example "30 minutes" splits into "30", sent as numb, and "minutes", sent as
                // otherData.
                String[] TempArray = bidValidity.split(" ");
                try {
                    jsonObject.put("numb", TempArray[0]);
                    jsonObject.put("otherData", TempArray[1]);
                    // stringVal is added only when the trimmed comment is non-blank, so the key is
                    // absent otherwise.
                    if (!edtComments.getText().toString().trim().isEmpty()) {
                        jsonObject.put("stringVal", edtComments.getText().toString().trim());
                    }
                    jsonObject.put("otherData", TempArray[1]);
                    showAlvoRioDialog(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog closes after the request is handed on, and also when putting a value
                // throws a JSONException.
                dialog1.dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        dialog1.show();
        dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks for confirmation and then routes the action by a case-insensitive name match; an
     * unknown action only closes the dialog. jsonObject is used by the cart and hold flows, and
     * removedStones only by the wishlist flow.
     */
    private void showLabAlertDialog(String action, JSONObject jsonObject, List<Discount> removedStones) {

        final Dialog dialog1 = new Dialog(appContext);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setCancelable(false);
        dialog1.setContentView(R.layout.lab_alert_layout);

        TextView txtProceed = (TextView) dialog1.findViewById(R.id.txtProceed);
        TextView txtClose = (TextView) dialog1.findViewById(R.id.txtClose);

        txtProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action.equalsIgnoreCase("addToCart")) {
                    showAddCartDialog(jsonObject);
                } else if (action.equalsIgnoreCase("addToAlvoRio")) {
                    showHoldDurationDialog(jsonObject);
                } else if (action.equalsIgnoreCase("addToWishList")) {
                    showWishlistDialog(removedStones);
                } else if (action.equalsIgnoreCase("offerSend")) {
                    // The offer screen receives whether bidType is eBid, the current stones and
                    // bidCount, and is opened through the hosting MainActivity with the class name
                    // as its tag.
                    OfferDiscountFragment2 offerDiscountFragment2 = new OfferDiscountFragment2(bidType.equals(BidType2.eBid), discounts, bidCount);
                    String tag = OfferDiscountFragment2.class.getName();
                    ((MainActivity) appContext).openFragment(offerDiscountFragment2, tag, true);
                }
                dialog1.dismiss();
            }
        });

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });


        dialog1.show();
        // Once shown, the dialog window is stretched to full width, with its height fitting the
        // content.
        dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows information only; because the dialog cannot be cancelled, its close button is the only
     * way to leave it.
     */
    private void showViewRequirementDialog() {

        final Dialog dialog1 = new Dialog(appContext);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setCancelable(false);
        dialog1.setContentView(R.layout.view_req_lab_alert_layout);

        TextView txtClose = (TextView) dialog1.findViewById(R.id.txtClose);

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        dialog1.show();

        dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Posts jsonObject to the offer-discount URL. The response body must be JSON with status and
     * message; the message is toasted for every status, and only a status of 200 triggers
     * resetFilters and then loadTerms.
     */
    private void sendCartRequest(JSONObject jsonObject) {
        JsonApi.postJsonChecked(q(), ApiUrls.saveOfferDiscountRequestUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onError(String errorMsg) {
                ToastUtils.showToast(appContext, errorMsg);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject jsonObj = new JSONObject(responseBody);
                    int status = jsonObj.getInt("status");
                    String msg = jsonObj.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
                        resetFilters();
                        loadTerms();
                    } else {
                        Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or that lacks status or message, ends here, and the
                    // parser's text is shown after "Json Error".
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Saves the user's bid term, sending userId, storeId as otherData and saleValue as from. On
     * status 200 it looks up the matching percentage, toasts it, and then refreshes through
     * loadTermsAndFlags, showing filterIcon2, resetFilters and updateTabTitle, in that order.
     */
    final void applyAdditionalDiscount(String storeId, String saleValue, String discountValue) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("otherData", storeId);
            jsonObject.put("from", saleValue);

            JsonApi.postJsonChecked(q(), ApiUrls.saveEBidTermsUserUrl, jsonObject, true, new ResponseCallback() {
                @Override
                public void onError(String errorMsg) {
                    ToastUtils.showToast(appContext, errorMsg);
                }

                @Override
                public void onSuccess(String responseBody) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseBody);

                        int status = jsonObj.getInt("status");
                        String msg = jsonObj.getString("message");

                        if (status == 200) {
                            // Stays "0" when no term matches, so the toast then reports a 0%
                            // additional discount.
                            String discountPercent = "0";
                            if (bidTermsList.size() > 0) {
                                for (int i = 0; i < bidTermsList.size(); i++) {
                                    // The first term whose type name equals storeId and whose days
                                    // equal saleValue, both compared ignoring case, supplies the
                                    // percentage.
                                    if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(storeId)
                                            && bidTermsList.get(i).getWebTYPEDAYS().equalsIgnoreCase(saleValue)) {
                                        discountPercent = bidTermsList.get(i).getSaleTYPEVALUE();
                                        break;
                                    }
                                }
                            }

                            Toast.makeText(appContext, "you will get " + discountPercent + "% additional discount", Toast.LENGTH_LONG).show();

                            loadTermsAndFlags();

                            filterIcon2.setVisibility(View.VISIBLE);
                            resetFilters();
                            updateTabTitle();

                        } else {
                            Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (JSONException e) {
            // Reached only if building the request fails; no request is sent and nothing is shown
            // to the user.
            e.printStackTrace();
        }
    }

}
