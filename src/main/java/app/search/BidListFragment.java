package app.search;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import app.config.ApiUrls;
import app.model.BidType2;
import app.network.ResponseCallback;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.WheelView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class BidListFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {

    private static Context appContext;
    public BidType2 viewMode;

    static ImageView actionIconB3;
    static ImageView actionIconC3;
    static ImageView actionIconG3;
    static ImageView actionIconH3;
    static ImageView actionIconI3;
    static ImageView actionIconS3;
    static ImageView wvdInfoIcon;

    DownloadManager downloadManager;



    /**
     * Wheel entries for the hold duration, each expected as "<number> <unit>".
     */
    private static final String[] SALE_DURATIONS;


    /**
     * Selected hold duration; also changed by the wheel listener.
     */
    String defaultDuration = "30 minutes";


    TextView finalTctsText;

    List<Discount> discounts = new ArrayList<>();


    /**
     * Ids of the most recent download batch.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();



    int totalElements = 0;


    /**
     * Hold quota values; the dialog treats holdCount minus holdLimit as the number of holds left.
     */
    int holdCount = 0;
    int holdLimit = 0;


    boolean isInViewFilter = false;


    /**
     * Any broadcast reaching this receiver clears the screen through resetAll.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetAll();
        }
    };

    public BroadcastReceiver itemCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to position 0 and unchecked.
            int position = intent.getIntExtra("itemPosition", 0);
            boolean checked = intent.getBooleanExtra("itemCheckedOrNot", false);
            onItemCheckedChanged(position, checked);
        }
    };


    long lastDownloadId;


    /**
     * Builds the download chooser for the stones in discounts. Each option enqueues one
     * DownloadManager request per stone whose matching URL is non-empty, saving into the gemVault
     * folder under public Downloads with the stock number as the file name.
     */
    private void showDownloadOptionsDialog() {

        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);

        final TextView txtDownloadImage = dialog.findViewById(R.id.txtDownloadImage);
        final TextView txtDownloadVideo = dialog.findViewById(R.id.txtDownloadVideo);
        final TextView txtDownloadCerti = dialog.findViewById(R.id.txtDownloadCerti);
        final TextView txtDownloadAll = dialog.findViewById(R.id.txtDownloadAll);
        final ImageView imgClose = dialog.findViewById(R.id.imgClose);
        View viewAlt = dialog.findViewById(R.id.viewAlt);
        TextView txtDownloadAltVideo = dialog.findViewById(R.id.txtDownloadAltVideo);

        // Alternate video option only for a single stone that has an alternate video
        if (discounts.size() == 1 && !discounts.get(0).getAlternateMp4Url().isEmpty()) {

            viewAlt.setVisibility(View.VISIBLE);
            txtDownloadAltVideo.setVisibility(View.VISIBLE);


        } else {
            viewAlt.setVisibility(View.GONE);
            txtDownloadAltVideo.setVisibility(View.GONE);
        }


        txtDownloadAltVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // downloadIds only keeps the ids from the latest batch; earlier batches are
                // dropped, not merged.
                downloadIds.clear();
                // The try wraps the whole loop, so one exception (for example a URL parseUri
                // rejects) stops the remaining stones; those already enqueued keep downloading.
                try {

                    for (int i = 0; i < discounts.size(); i++) {

                        if (!discounts.get(i).getAlternateMp4Url().isEmpty()) {

                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(i).getAlternateMp4Url()));

                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + "gemVault" + "//" + discounts.get(i).getStocks() + "-alternate.mp4");

                            // lastDownloadId ends up holding the id of the last stone enqueued in
                            // this batch.
                            lastDownloadId = downloadManager.enqueue(request);

                            downloadIds.add(lastDownloadId);

                        }
                    }

                } catch (Exception r) {

                    r.printStackTrace();
                } // end catch


                // The dialog is dismissed even when nothing was enqueued, e.g. every URL was
                // empty.
                dialog.dismiss();

            }
        });

        txtDownloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadIds.clear();
                try {

                    for (int i = 0; i < discounts.size(); i++) {

                        if (!discounts.get(i).getImageUrl().isEmpty()) {

                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(i).getImageUrl()));

                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + "gemVault" + "//" + discounts.get(i).getStocks() + ".png");

                            lastDownloadId = downloadManager.enqueue(request);

                            downloadIds.add(lastDownloadId);

                        }
                    }

                } catch (Exception r) {

                    r.printStackTrace();
                } // end catch


                dialog.dismiss();

            }
        });

        txtDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadIds.clear();
                try {

                    for (int i = 0; i < discounts.size(); i++) {

                        if (!discounts.get(i).getStoneVideo().isEmpty()) {

                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(i).getStoneVideo()));

                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + "gemVault" + "//" + discounts.get(i).getStocks() + ".mp4");

                            lastDownloadId = downloadManager.enqueue(request);

                            downloadIds.add(lastDownloadId);

                        }
                    }

                } catch (Exception r) {

                    r.printStackTrace();
                } // end catch


                dialog.dismiss();

            }
        });

        txtDownloadCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadIds.clear();
                try {

                    for (int i = 0; i < discounts.size(); i++) {

                        if (!discounts.get(i).getCertificateUrl().isEmpty()) {

                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(i).getCertificateUrl()));

                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".certi_.jpg");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + "gemVault" + "//" + discounts.get(i).getStocks() + ".certi_.jpg");

                            lastDownloadId = downloadManager.enqueue(request);

                            downloadIds.add(lastDownloadId);

                        }
                    }

                } catch (Exception r) {

                    r.printStackTrace();
                } // end catch


                dialog.dismiss();

            }
        });

        txtDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();

                // Collects a name and URL for each stone's image, video and certificate. Entries
                // with empty URLs are kept here and skipped when enqueuing. For stock "A1" this
                // gives "A1.jpg", "A1.mp4" and "A1certi_.jpg"; the single-image option saves
                // ".png" instead.
                for (int i = 0; i < discounts.size(); i++) {


                    // The alternate video is added only when exactly one stone is selected,
                    // matching the visibility rule for the separate option.
                    if (discounts.size() == 1 && !discounts.get(i).getAlternateMp4Url().isEmpty()) {

                        String fileName = discounts.get(i).getStocks() + "-alternate.mp4";
                        fileInfoList.add(new FileInfo(fileName, discounts.get(i).getAlternateMp4Url()));


                    }

                    String fileName_ = discounts.get(i).getStocks() + ".jpg";
                    String fileName_1 = discounts.get(i).getStocks() + ".mp4";
                    String fileName_2 = discounts.get(i).getStocks() + "certi_.jpg";

                    fileInfoList.add(new FileInfo(fileName_, discounts.get(i).getImageUrl()));
                    fileInfoList.add(new FileInfo(fileName_1, discounts.get(i).getStoneVideo()));
                    fileInfoList.add(new FileInfo(fileName_2, discounts.get(i).getCertificateUrl()));

                }

                // Cleared after the list is built, so the ids again cover only this batch.
                downloadIds.clear();
                for (int i = 0; i < fileInfoList.size(); i++) {


                    // Here the try is inside the loop, so a failing file is skipped and the rest
                    // are still enqueued.
                    try {

                        if (!fileInfoList.get(i).getFileUrl().isEmpty()) {

                            DownloadManager.Request request = new DownloadManager.Request(parseUri(fileInfoList.get(i).getFileUrl()));

                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + fileInfoList.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + "gemVault" + "//" + fileInfoList.get(i).getFileName());

                            lastDownloadId = downloadManager.enqueue(request);

                            downloadIds.add(lastDownloadId);

                        }

                    } catch (Exception r) {

                        r.printStackTrace();
                    } // end catch

                }

                dialog.dismiss();

            }
        });


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();


    }


    //Stone Hold
    private void showHoldDurationDialog(JSONObject jsonO) {

        final JSONObject json = jsonO;

        // Reset on every open so a value picked in an earlier dialog is not reused when the wheel
        // is never moved.
        defaultDuration = "30 minutes";
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.hold_duration_layout);

        final TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
        final TextView txtLimit = (TextView) dialog.findViewById(R.id.txtLimit);
        final TextView txtSubmit = (TextView) dialog.findViewById(R.id.txtSubmit);
        final TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        final EditText edtComments = (EditText) dialog.findViewById(R.id.edtComments);
        final WheelView wheelView = dialog.findViewById(R.id.whlTime);

        String msg = "";
        boolean showMsg = false;
        // remaining is holdCount minus holdLimit. With holdCount 10 and holdLimit 7 the label
        // reads "3 ... 10".
        int remaining = holdCount - holdLimit;
        txtLimit.setText(remaining + " " + appContext.getResources().getString(R.string.remainingOutOf) + " " + holdCount);


        // A limit message blocks submission when nothing is left or the selection exceeds what is left
        if (remaining == 0) {

            msg = appContext.getResources().getString(R.string.count_0_Msg) + " " + holdCount + " " + appContext.getResources().getString(R.string.stonesEnd);
            showMsg = true;


        } else if (remaining < discounts.size()) {

            // The two-line message is used when the selection also reaches the whole holdCount;
            // otherwise only the remaining count is shown.
            if (discounts.size() >= holdCount) {

                String t1 = appContext.getResources().getString(R.string.countMsg1) + " " + holdCount + " " + appContext.getResources().getString(R.string.countMsg1_1);
                String t2 = appContext.getResources().getString(R.string.countMsg2) + " " + remaining + " " + appContext.getResources().getString(R.string.countMsg2_2) + " " + holdCount + " " + appContext.getResources().getString(R.string.stonesEnd);
                msg = t1 + "\n" + t2;

                showMsg = true;

            } else if (discounts.size() >= holdCount) {

                msg = "";
                showMsg = false;

            } else {

                msg = appContext.getResources().getString(R.string.countMsg2) + " " + remaining + " " + appContext.getResources().getString(R.string.countMsg2_2) + " " + holdCount + " " + appContext.getResources().getString(R.string.stonesEnd);
                showMsg = true;

            }


        } else {

            msg = "";
            showMsg = false;

        }

        if (showMsg) {
            txtSubmit.setEnabled(false);
            txtSubmit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(msg);
        } else {
            txtSubmit.setEnabled(true);
            txtSubmit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            txtMsg.setText(msg);
        }


        // The offset and items come from WheelView. Until onChanged fires, defaultDuration keeps
        // the reset value.
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(SALE_DURATIONS));
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            @Override
            public void onChanged(int selectedIndex, String item) {
                defaultDuration = item;
            }
        });


        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each wheel item must have the form "<number> <unit>". "30 minutes" gives numb
                // "30" and otherData "minutes". An item without a space would make durationStr[1]
                // throw ArrayIndexOutOfBoundsException, which the JSONException catch does not
                // handle.
                String[] durationStr = defaultDuration.split(" ");

                try {

                    json.put("numb", durationStr[0]);
                    json.put("otherData", durationStr[1]);

                    // stringVal is only set when the trimmed comment is non-empty; otherwise any
                    // value already in json is left as is.
                    if (!edtComments.getText().toString().trim().isEmpty()) {
                        json.put("stringVal", edtComments.getText().toString().trim());
                    }
                    json.put("otherData", durationStr[1]);


                    showAlvoRioDialog(json);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Dismissed even when a JSONException stops the flow before showAlvoRioDialog.
                dialog.dismiss();

            }
        });


        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });


        dialog.show();
        // The width is set after show(), so the dialog fills the screen width and its height
        // follows its content.
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


    }


    /**
     * Shows a lab warning, then continues the requested action on Proceed. action is matched
     * without regard to case; an unknown action only closes the dialog. Close cancels the action.
     */
    private void showLabAlertDialog(String action, JSONObject objectHold, List<Discount> arrayList) {


        final JSONObject json = objectHold;
        final List<Discount> selectedList = arrayList;
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.lab_alert_layout);

        final TextView txtProceed = (TextView) dialog.findViewById(R.id.txtProceed);
        final TextView txtClose = (TextView) dialog.findViewById(R.id.txtClose);


        txtProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (action.equalsIgnoreCase("addToCart")) {

                    showAddToCartDialog(json);

                } else if (action.equalsIgnoreCase("addToAlvoRio")) {

                    showHoldDurationDialog(json);

                } else if (action.equalsIgnoreCase("addToWishList")) {

                    showWishlistDialog(selectedList);

                } else if (action.equalsIgnoreCase("offerSend")) {

                    // BidType2.valueOf throws IllegalArgumentException if the enum has no constant
                    // named "eBid".
                    boolean isFromeBid = viewMode.equals(BidType2.valueOf("eBid"));
                    String title = OfferDiscountFragment2.class.getName();
                    // The offer screen receives the fragment's discounts field, not selectedList.
                    OfferDiscountFragment2 Offer = new OfferDiscountFragment2(isFromeBid, discounts, totalElements);
                    ((MainActivity) appContext).openFragment(Offer, title, true);

                }

                dialog.dismiss();

            }
        });


        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });


        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


    }


    /**
     * Notice only; it has no action besides closing.
     */
    private void showViewLabAlertDialog() {


        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_req_lab_alert_layout);

        final TextView txtClose = (TextView) dialog.findViewById(R.id.txtClose);


        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });


        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


    }


    /**
     * Posts an offer/discount request. Only status 200 resets the screen; any other status just
     * shows the server message. A missing "status" or "message" key, or a body that is not JSON,
     * shows "Json Error" plus the parser message.
     */
    private void sendPrimaryRequest(JSONObject jsonObject) {
        JsonApi.postJsonChecked(q(), ApiUrls.saveOfferDiscountRequestUrl, jsonObject, true, new ResponseCallback() {
            @Override public void onError(String error) {
                ToastUtils.showToast(appContext, error);
            }

            @Override public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int statusCode = jsonResponse.getInt("status");
                    String statusMsg = jsonResponse.getString("message");

                    if (statusCode == 200) {
                        Toast.makeText(appContext, statusMsg, Toast.LENGTH_LONG).show();
                        resetAll();
                    } else {
                        Toast.makeText(appContext, statusMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Same response handling as sendPrimaryRequest, but posts to the cart endpoint.
     */
    private void sendSecondaryRequest(JSONObject jsonObject) {

        JsonApi.postJsonChecked(q(), ApiUrls.saveCartUrl, jsonObject, true, new ResponseCallback() {
            @Override public void onError(String error) {
                ToastUtils.showToast(appContext, error);
            }

            @Override public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int statusCode = jsonResponse.getInt("status");
                    String statusMsg = jsonResponse.getString("message");

                    if (statusCode == 200) {
                        Toast.makeText(appContext, statusMsg, Toast.LENGTH_LONG).show();
                        resetAll();
                    } else {
                        Toast.makeText(appContext, statusMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Asks before confirming. A null object makes Confirm do nothing besides closing the dialog.
     */
    private void showConfirmStoneDialog(JSONObject object) {

        final JSONObject json = object;
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.styleText(appContext, appContext.getResources().getString(R.string.confirmStoneTitle)));
        builder.setMessage(UiUtils.styleText(appContext, appContext.getResources().getString(R.string.doYouWantConfirmStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (json != null) {
                    confirmStone(json);
                }
            }
        });
        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // getButton only returns the buttons once the dialog has been shown, so styling has to
        // come after show().
        Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        nbutton.setTypeface(UiUtils.getTypeface(appContext));
        Button pbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        pbutton.setTypeface(UiUtils.getTypeface(appContext));
    }

}
