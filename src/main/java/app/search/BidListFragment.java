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
import app.callback.ResponseCallback;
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
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;
import android.widget.LinearLayout;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.SearchResult;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import android.os.Handler;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.StoneDetailAdapter;
import app.util.LoadingIndicator;
import org.json.JSONArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import app.adapter.EBidAdapter;
import app.util.PaginationListener;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import androidx.core.content.ContextCompat;
import app.util.TooltipAnimation;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.PlaceOffer;
import com.nordalin.shivamjewels.ViewFile.DecimalInputFilter;
import com.nordalin.shivamjewels.ViewFile.Tooltip;
import android.net.Uri;
import android.os.CountDownTimer;
import androidx.appcompat.app.AppCompatActivity;
import app.action.TimeSelectionDialog;
import app.session.PrefsStore;
import app.util.Logger;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.VolumeDiscount;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import androidx.core.app.NotificationCompat;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.session.SessionManager;
import java.util.HashMap;
import android.os.Bundle;
import app.model.SearchType;
import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.snackbar.Snackbar;
import app.action.ActionDialog;
import app.widget.PopupDialog;
import android.os.Build;
import android.view.MenuItem;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import app.action.FperSettingAltDialog;
import app.filter.DiamondFilterSheet;
import app.util.PermissionHelper3;
import android.content.res.Configuration;
import android.os.AsyncTask;
import app.model.LinkType;
import app.model.SearchSource;

/**
 * Screen that lists bid-related stones and keeps running totals (carats, amounts, rap rates) over
 * the rows the user has selected, shown in a summary block.
 *
 * This fragment lists stones for a bid type and sends the demand, bid, discount and term requests
 * for them. Many views and the term lists are static, so they are shared across instances and hold
 * the views of the last fragment bound.
 *
 * Lists one page of search results for bids and demands, keeps the result lists and badge flags
 * across pages, and sends a stone confirmation to the server. Its state lives in instance fields,
 * so each new page adds to what earlier pages built.
 *
 * Screen for bids and demand or revised-price stones. One layout serves both modes, and bidType
 * picks the mode: eBid, or any other value.
 */
public class BidListFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {

    /**
     * Static so the context outlives a single instance; every dialog and toast in this class uses
     * it except the JSON error toast, which uses getContext().
     *
     * Static, so it is shared by every instance. The adapters and the delete dialog are built from
     * it.
     *
     * These views and the context are static, so every instance of this fragment shares them and
     * the last inflated layout wins.
     */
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
    private static final String[] SALE_DURATIONS = new String[]{"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};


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
        // Any matching broadcast clears the whole selection state through resetAll.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any refresh broadcast clears the whole screen state through resetAll.
            resetAll();
        }
    };

    public BroadcastReceiver itemCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to position 0 and unchecked.
            int position = intent.getIntExtra("itemPosition", 0);
            boolean checked = intent.getBooleanExtra("itemCheckedOrNot", false);
            setResultSelected(position, checked);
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

                String holdCountMsg = appContext.getResources().getString(R.string.countMsg1) + " " + holdCount + " " + appContext.getResources().getString(R.string.countMsg1_1);
                String remainingMsg = appContext.getResources().getString(R.string.countMsg2) + " " + remaining + " " + appContext.getResources().getString(R.string.countMsg2_2) + " " + holdCount + " " + appContext.getResources().getString(R.string.stonesEnd);
                msg = holdCountMsg + "\n" + remainingMsg;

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
            public void onSelected(int selectedIndex, String item) {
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
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveOfferDiscountRequestUrl, jsonObject, true, new ResponseCallback() {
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

        JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveCartUrl, jsonObject, true, new ResponseCallback() {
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
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmStoneTitle)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantConfirmStone)));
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
        nbutton.setTypeface(UiUtils.loadDefaultFont(appContext));
        Button pbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        pbutton.setTypeface(UiUtils.loadDefaultFont(appContext));
    }



    /**
     * The value is assigned outside the shown declaration and is used as the fragment tag.
     */
    public static final String TAG = "o";


    static ImageView filterIcon;
    public static List<BidTermsData> bidTermsList = new ArrayList<>();
    List<SearchResult> results = new ArrayList<>();
    private BidTermsData selectedTerm;
    static ImageView toolbarIcon;
    static ImageView headerIcon;
    double totalCarats = 0;
    double finalDiscountPercent = 0;
    double finalPriceOrCarat = 0;
    double finalTotal = 0;
    double finalRapRate = 0;
    double averageRapPrice = 0;
    double bidSum = 0;
    double discountedTotal = 0;
    double deductedPercent = 0;
    double discountedAmount = 0;
    double adjustedSum = 0;
    double finalPrice = 0;
    TextView averageDiscountView, selectedCountText, finalRapRateText, demandTitle, caratsValue, averagePriceView, caratText, discountPercent, infoText, commonDiscountAmountText;
    LinearLayout summaryLayout;
    int selectedCount = 0;
    boolean bidSubmitted = false;
    static ImageView myBidSelectedIcon;
    DecimalFormat priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    static ImageView myBidIcon;
    public static boolean bidFeeEnabled = false;
    /**
     * The state is static, so it is shared across every instance of this fragment and outlives any
     * single one.
     */
    public static boolean dataLoaded = false;
    /**
     * Toggles one row and adds or subtracts its share from every running total, then redraws the
     * summary. Calling it twice with the same flag counts the row twice, so callers must pass only
     * real state changes.
     */
    private void setResultSelected(int position, boolean selected) {
        SearchResult result = results.get(position);
        Discount discount = new Discount();
        Double rapRate = Double.parseDouble(result.getRapRate());
        Double targetDiscount = null;
        if (selectedTerm != null) {
            if (selectedTerm.getSaleTYPEVALUE() != null) {
                // The term's sale value is read as a percentage; with no term, or no value on the
                // term, the percentage is 0 and the discounted amount equals the plain total.
                targetDiscount = Double.parseDouble(selectedTerm.getSaleTYPEVALUE());
            } else {
                targetDiscount = 0.0;
            }
        } else {
            targetDiscount = 0.0;
        }
        result.setSelected(selected);
        if (result.isSelected()) {
            if (bidFeeEnabled) {
                selectedCount++;
                Double carat = Double.parseDouble(result.getWeight());
                Double disc = Double.parseDouble(result.getDisc());
                Double rate = Double.parseDouble(result.getgRap());
                // The stone rate is rounded to two decimals through its text form before use, so
                // totals follow the same rounded figure the user sees. String.format follows the
                // US locale, so parseDouble reads it whatever the device's decimal separator.
                double apiRate = Double.parseDouble(String.format(Locale.US, "%.2f", calculateStoneRate(position, disc)));
                // The amount is computed rather than read from the row: for example gRap 5000,
                // rate 30 and weight 1.2 give 5000 * 0.70 * 1.2 = 4200.
                Double rap = Double.valueOf((rate * ((100 - apiRate) / 100)) * Double.parseDouble(result.getWeight()));


                Double total = rap;
                rapRate = Double.parseDouble(result.getRapRate());
                rate = Double.parseDouble(result.getgRap());

                totalCarats = totalCarats + carat;
                finalTotal = finalTotal + total;
                finalRapRate = finalRapRate + rapRate * carat;
                bidSum = bidSum + (carat * rate);

// Calculate viewFee factor
                double viewFee = result.isHasViewRequest() ? 0.0 : 1.0;
                // Rows without a view request lose 0.5 percent: the factor is 0.995, otherwise
                // 1.0.
                double viewFactor = (100 - 0.5 * viewFee) / 100;

// Compute discount
                double discountedAmount = (total) * ((100 - targetDiscount) / 100) * viewFactor;
                discountedTotal = discountedTotal + discountedAmount;

// Compute final price (excluding targetDiscount, including view factor)
                double finalAmount = (rate) * ((100 - Double.parseDouble(result.getDisc())) / 100) * viewFactor * carat;
                finalPrice = finalPrice + finalAmount;
                // One Discount entry is kept for each selected row. Deselecting finds it again by
                // PktMasterId.
                discounts.add(new Discount(result.getUserDiscount(), result.isHasViewRequest(), result.getTotal(), result.getAlternateMp4Url(),
                        result.getStoneVideo(), result.getImageUrl(), result.getCertificateUrl(), result.getStock(), result.getSerialNo(), result.getDisc(), result.isAvailableInAddToCart(), result.isAvailableInWishList(),
                        result.getPktMasterId(), result.getRequestId(), result.getCarat(), Double.parseDouble(result.getgRap()), result.isInLab(), result.isHold()));
            } else {
                selectedCount++;
                Double carat = Double.parseDouble(result.getWeight());
                Double total = Double.parseDouble(result.getTotal());
                rapRate = Double.parseDouble(result.getRapRate());
                Double rate = Double.parseDouble(result.getgRap());

                totalCarats = totalCarats + carat;
                finalTotal = finalTotal + total;
                finalRapRate = finalRapRate + rapRate * carat;
                bidSum = bidSum + (carat * rate);

// Calculate viewFee factor
                double viewFee = result.isHasViewRequest() ? 0.0 : 1.0;
                double viewFactor = (100 - 0.5 * viewFee) / 100;

// Compute discount
                double discountedAmount = (total) * ((100 - targetDiscount) / 100) * viewFactor;
                discountedTotal = discountedTotal + discountedAmount;

// Compute final price (excluding targetDiscount, including view factor)
                double finalAmount = (rate) * ((100 - Double.parseDouble(result.getDisc())) / 100) * viewFactor * carat;
                finalPrice = finalPrice + finalAmount;
                discounts.add(new Discount(result.getUserDiscount(), result.isHasViewRequest(), result.getTotal(), result.getAlternateMp4Url(),
                        result.getStoneVideo(), result.getImageUrl(), result.getCertificateUrl(), result.getStock(), result.getSerialNo(), result.getDisc(), result.isAvailableInAddToCart(), result.isAvailableInWishList(),
                        result.getPktMasterId(), result.getRequestId(), result.getCarat(), Double.parseDouble(result.getgRap()), result.isInLab(), result.isHold()));
            }
        } else {
            // Removal must repeat the add-side formula exactly, including the rounded stone rate,
            // or the running totals drift after select/deselect cycles.
            if (bidFeeEnabled) {
                selectedCount--;
                Double carat = Double.parseDouble(result.getWeight());
                Double disc = Double.parseDouble(result.getDisc());
                Double rate = Double.parseDouble(result.getgRap());
                // The rate is recomputed at deselect time, so it can only cancel the earlier
                // addition if calculateStoneRate still returns the same value for this position.
                double apiRate = Double.parseDouble(String.format(Locale.US, "%.2f", calculateStoneRate(position, disc)));
                Double rap = Double.valueOf((rate * ((100 - apiRate) / 100)) * Double.parseDouble(result.getWeight()));


                Double total = rap;
                rapRate = Double.parseDouble(result.getRapRate());
                rate = Double.parseDouble(result.getgRap());// Calculate viewFactor
                double viewFee = result.isHasViewRequest() ? 0.0 : 1.0;
                double viewFactor = (100 - 0.5 * viewFee) / 100;

                double stoneDiscountedAmount = (total) * ((100 - targetDiscount) / 100) * viewFactor;
// Subtract from totals
                totalCarats = totalCarats - carat;
                finalTotal = finalTotal - total;
                finalRapRate = finalRapRate - rapRate * carat;
                bidSum = bidSum - (carat * rate);
                discountedTotal = discountedTotal - stoneDiscountedAmount;
                // Any amount from showDiscountedPrice is reset because it no longer matches the
                // changed selection.
                this.discountedAmount = 0;
                this.adjustedSum = 0;

// Subtract final price (including viewFactor)
                double finalAmount = (rate) * ((100 - Double.parseDouble(result.getDisc())) / 100) * viewFactor * carat;
                finalPrice = finalPrice - finalAmount;
                int index = -1;
                boolean isMatch = false;
                // The outer loop does not use i, so it does no work beyond the inner search. The
                // first Discount with a matching PktMasterId is removed; if none matches, index
                // stays -1 and nothing is removed.
                for (int i = 0; i < results.size(); i++) {
                    for (int j = 0; j < discounts.size(); j++) {
                        if (result.getPktMasterId().equals(discounts.get(j).getPktMasterId())) {
                            index = j;
                            isMatch = true;
                        } else {
                            isMatch = false;
                        }
                        if (isMatch) {
                            break;
                        }
                    }
                    if (isMatch) {
                        break;
                    }

                }
                // Both checks together keep the index within 0..size-1.
                if (discounts.size() > index) {
                    if (index >= 0) {
                        discounts.remove(index);
                    }
                }
            } else {
                selectedCount--;
                // This branch subtracts the row's stored total, the same value its add side used.
                Double carat = Double.valueOf(result.getWeight());
                Double total = Double.valueOf(result.getTotal());
                rapRate = Double.valueOf(result.getRapRate());
                Double rate = Double.valueOf(result.getgRap());// Calculate viewFactor
                double viewFee = result.isHasViewRequest() ? 0.0 : 1.0;
                double viewFactor = (100 - 0.5 * viewFee) / 100;

                double stoneDiscountedAmount = (total) * ((100 - targetDiscount) / 100) * viewFactor;
// Subtract from totals
                totalCarats = totalCarats - carat;
                finalTotal = finalTotal - total;
                finalRapRate = finalRapRate - rapRate * carat;
                bidSum = bidSum - (carat * rate);
                discountedTotal = discountedTotal - stoneDiscountedAmount;
                this.discountedAmount = 0;
                this.adjustedSum = 0;

// Subtract final price (including viewFactor)
                double finalAmount = (rate) * ((100 - Double.parseDouble(result.getDisc())) / 100) * viewFactor * carat;
                finalPrice = finalPrice - finalAmount;
                int index = -1;
                boolean isMatch = false;
                for (int i = 0; i < results.size(); i++) {
                    for (int j = 0; j < discounts.size(); j++) {
                        if (result.getPktMasterId().equals(discounts.get(j).getPktMasterId())) {
                            index = j;
                            isMatch = true;
                        } else {
                            isMatch = false;
                        }
                        if (isMatch) {
                            break;
                        }
                    }
                    if (isMatch) {
                        break;
                    }

                }
                if (discounts.size() > index) {
                    if (index >= 0) {
                        discounts.remove(index);
                    }
                }
            }
        }

        // When the count drops to zero, every accumulator is cleared, so rounding left over from
        // floating-point subtraction cannot carry into the next selection.
        averageRapPrice = 0;
        if (selectedCount == 0) {
            summaryLayout.setVisibility(View.GONE);
            finalDiscountPercent = 0;
            finalPriceOrCarat = 0;
            totalCarats = 0;
            finalPrice = 0;
            bidSum = 0;
            finalTotal = 0;
            finalRapRate = 0;
            averageRapPrice = 0;
            infoText.setText("0");
            averageDiscountView.setText("0");
            averageDiscountView.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            discountedTotal = 0;
            discountedAmount = 0;
            adjustedSum = 0;
        } else {
            // Outside eBid the summary is hidden on every change, including when rows are
            // selected.
            if (!viewMode.equals(BidType2.valueOf("eBid"))) {
                summaryLayout.setVisibility(View.GONE);
            }
            // This is a weighted discount against rap. For example, a total of 9000 against a rap
            // sum of 12000 gives 25 percent. If the rap sum is 0, the result is infinite or NaN,
            // which the checks below catch.
            finalDiscountPercent = (1 - finalTotal / finalRapRate) * 100;
            // For example, a rap sum of 12000 over 3 carats gives 4000 per carat.
            averageRapPrice = finalRapRate / totalCarats;
            finalPriceOrCarat = averageRapPrice * ((100 - finalDiscountPercent) / 100);
        }
        selectedCountText.setText(String.valueOf(selectedCount));
        // NaN shows as "0". Abs is used because subtraction can leave tiny negative values near
        // zero.
        if (Double.isNaN(totalCarats)) {
            finalTctsText.setText("0");
        } else {
            finalTctsText.setText(priceFormat.format(Math.abs(totalCarats)));
        }
        if (Double.isNaN(finalDiscountPercent)) {
            caratsValue.setText("0");
        } else {
            caratsValue.setText(priceFormat.format(finalDiscountPercent));
        }
        if (Double.isNaN(averageRapPrice)) {
            finalRapRateText.setText("0");
        } else {
            finalRapRateText.setText(priceFormat.format(averageRapPrice));
        }
        if (Double.isNaN(finalPriceOrCarat)) {
            averagePriceView.setText("0");
        } else {
            averagePriceView.setText(priceFormat.format(Math.abs(finalPriceOrCarat)));
        }
        if (Double.isNaN(finalTotal)) {
            caratText.setText("0");
        } else {
            caratText.setText(priceFormat.format(Math.abs(finalTotal)));
        }
        if (!viewMode.equals(BidType2.valueOf("eBid"))) {
            // The discount summary is loaded only for a positive discounted total. Otherwise the
            // amount and percentage are reset to zero.
            if (discountedTotal >0){
                loadDiscountSummary(discountedTotal);
            }else {
                commonDiscountAmountText.setText("$0");
                discountPercent.setText("0%");
                deductedPercent = 0;
            }


        }
    }
    private boolean isEbidStoneSelected = false;

    /**
     * The dialog uses the static appContext, so it must be set before this runs and must be able
     * to host a dialog.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext);
        alertDialogBuilder.setTitle(UiUtils.createFontSpan(appContext, "Acme Gems"));
        alertDialogBuilder.setMessage(UiUtils.createFontSpan(appContext, message));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
        // No negative button is set on this builder, so getButton may return null for
        // BUTTON_NEGATIVE.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    /**
     * The header text depends on viewMode. In eBid mode the in-fragment title is used instead, and
     * it also switches the my-bid icons.
     */
    private void updateTitle() {
        if (viewMode != null) {


            if (viewMode.equals(BidType2.valueOf("revisedPrice"))) {
                // BidType2.valueOf throws if the name does not exist, so these literals must match
                // the constant names exactly.
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.revisedPrice) + "(" + totalElements + ")");
            } else if (viewMode.equals(BidType2.valueOf("DemandList"))) {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.yourDemand) + "(" + totalElements + ")");
            } else if (viewMode.equals(BidType2.valueOf("userViewRequest"))) {
                UiUtils.setActionBarTitle(appContext, appContext.getResources().getString(R.string.viewReuest) + "(" + totalElements + ")");
            } else if (viewMode.equals(BidType2.valueOf("eBid"))) {
                if (bidSubmitted) {
                    demandTitle.setText(appContext.getResources().getString(R.string.myBidStone) + "(" + totalElements + ")");
                    myBidIcon.setVisibility(View.VISIBLE);

                    // Only one of the two my-bid icons is left visible, depending on whether an
                    // eBid stone is selected.
                    if (isEbidStoneSelected) {
                        myBidIcon.setVisibility(View.GONE);
                        myBidSelectedIcon.setVisibility(View.VISIBLE);
                    } else {
                        myBidIcon.setVisibility(View.VISIBLE);
                        myBidSelectedIcon.setVisibility(View.GONE);
                    }
                    filterIcon.setVisibility(View.GONE);

                } else {
                    demandTitle.setText(appContext.getResources().getString(R.string.ebid) + "(" + totalElements + ")");
                }

            }
        }
    }

    private void showDiscountHelpDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext);
        alertDialogBuilder.setTitle(UiUtils.createFontSpan(appContext, "Acme Gems"));
        alertDialogBuilder.setMessage(UiUtils.createFontSpan(appContext, "New Discounts Or $/CTS. For All Stones(s) Are Required"));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    /**
     * Applies a further percentage to discountedTotal and shows the result both as an amount and
     * as a percentage below the average rate.
     */
    private void showDiscountedPrice(double selectedDiscount) {
        // For example, 2 percent of 10000 is 200, leaving 9800.
        double remaining = selectedDiscount / 100 * discountedTotal;
        double finalPrice = discountedTotal - remaining;
        this.discountedAmount = finalPrice;
        // This simplifies to 100 - discountedAmount * 100 / bidSum. For example, 9800 against a
        // bidSum of 12000 gives about 18.33 percent. With no carats or a zero bidSum the result is
        // NaN or infinite.
        this.adjustedSum = 100 - discountedAmount / totalCarats / (bidSum / totalCarats / 100);

        // A NaN amount, such as one computed from an empty selection, is shown as "$0".
        if (Double.isNaN(this.discountedAmount)) {
            commonDiscountAmountText.setText("$0");
        } else {
            commonDiscountAmountText.setText("$" + String.format("%.2f", discountedAmount));
        }
        if (Double.isNaN(adjustedSum)) {
            discountPercent.setText("0" + "%");
        } else {
            discountPercent.setText(String.format("%.2f", adjustedSum) + "%");
        }
    }

    public BidType2 bidType;
    LoadingIndicator loadingDialog;
    TextView ebidBadge, newArrivalBadge, revisedBadge, viewingBadge, emptyText;
    RecyclerView recyclerView;
    Handler handler;
    /**
     * "#.##" drops trailing zeros, e.g. 6.5 prints as "6.5" and 6.0 as "6", while "0.00" always
     * keeps two decimals, e.g. 6.5 prints as "6.50".
     *
     * "#.##" drops trailing zeros, so 4.10 shows as "4.1". "0.00" always keeps two decimals, so
     * 4.1 shows as "4.10". Both round to two places.
     */
    DecimalFormat measureFormat = new DecimalFormat("#.##");
    DecimalFormat caratFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
    // E. Bid
    TextView twinBadge, holdBadge;


    StoneDetailAdapter resultAdapter;
    List<SearchResult> allResults = new ArrayList<>();
    /**
     * These summary values persist across calls and are only replaced by fields present on the
     * first stone.
     *
     * Taken from the first row's finalTCTS and written to caratTotalView. updateSummary writes
     * totalCarats to the same view, so whichever runs last decides what is shown.
     */
    double finalTcts;
    private void parseResults(JSONObject response) {
        try {
            int status = response.getInt("status");
            String message = response.getString("message");
            // Any status other than 200 only hides the indicator and shows the server message; the
            // lists and views stay as they were.
            if (status == 200) {
                JSONObject dataObject = response.getJSONObject("data");
                // totalElements, the title and the demand count are left unchanged when the field
                // is missing or null.
                if(dataObject.has("totalElements") && !dataObject.isNull("totalElements")){
                    totalElements = dataObject.getInt("totalElements");
                    updateTitle();
                    // The demand count reflects totalElements from the server, not the number of
                    // stones parsed so far.
                    demandTitle.setText(appContext.getResources().getString(R.string.yourDemand) + "(" + totalElements + ")");
                }
                JSONArray content = dataObject.getJSONArray("content");
                // An empty page only shows the empty text when nothing was loaded before, so a
                // later empty page keeps the stones already listed and does not hide the loading
                // indicator.
                if (content.length() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject object = content.getJSONObject(i);
                        SearchResult result = new SearchResult();
                        // searchId and pktMasterId both come from the same "id" field, falling
                        // back to "-" when it is absent.
                        if (object.has("id"))
                            result.setSearchId(object.getString("id"));
                        else
                            result.setSearchId("-");
                        // mainId is only ever incremented and never reset here, so local ids keep
                        // counting across pages, e.g. two pages of 20 give ids 1 to 40.
                        result.setId(++mainId);
                        if (object.has("id"))
                            result.setPktMasterId(object.getString("id"));
                        else
                            result.setPktMasterId("-");
                        if (object.has("shapeImage"))
                            result.setShapeImageUrl(ApiUrls.shapeImageUrl + object.getString("shapeImage"));
                        else
                            result.setShapeImageUrl("");
                        if (object.has("stoneId"))
                            result.setStock(object.getString("stoneId"));
                        else
                            result.setStock("-");
                        if (object.has("serialNo"))
                            result.setSerialNo(object.getString("serialNo"));
                        else
                            result.setSerialNo("-");
                        if(object.has("mapOfOtherDetails") && !object.isNull("mapOfOtherDetails")){
                            JSONObject mapOfOtherDetails = object.getJSONObject("mapOfOtherDetails");
                            if(mapOfOtherDetails.has("offerObj") && !mapOfOtherDetails.isNull("offerObj")){
                                JSONObject offerObj = mapOfOtherDetails.getJSONObject("offerObj");
                                if(offerObj.has("userDiscount") && !offerObj.isNull("userDiscount"))
                                    result.setUserDiscount(offerObj.getDouble("userDiscount"));
                            }
                        }
                        if (object.has("codeOfColorForDisplay"))
                            result.setColor(object.getString("codeOfColorForDisplay"));
                        else
                            result.setColor("-");
                        if (object.has("country"))
                            result.setLocation(object.getString("country"));
                        else
                            result.setLocation("-");
                        if (object.has("codeOfClarity"))
                            result.setClarity(object.getString("codeOfClarity"));
                        else
                            result.setClarity("*");
                        if (object.has("codeOfCut"))
                            result.setCut(object.getString("codeOfCut"));
                        else
                            result.setCut("*");
                        if(object.has("codeOfPolish"))
                            result.setPolish(object.getString("codeOfPolish"));
                        else
                           result.setPolish("");
                        if(object.has("codeOfSymmentry"))
                            result.setSymmetry(object.getString("codeOfSymmentry"));
                        else
                            result.setSymmetry("");
                        if (object.has("fColor"))
                            result.setFancyColor(true);
                        else
                            result.setFancyColor(false);
                        if(object.has("inscription") && !object.isNull("inscription")){
                            // The inscription flag is true when the field is missing, null or an
                            // empty string, and false only when it holds text.
                            if(object.getString("inscription").isEmpty())
                                result.setInscription(true);
                            else
                                result.setInscription(false);
                        } else
                            result.setInscription(true);
                        // Fields checked with has() alone, without isNull(), throw a JSONException
                        // on an explicit null, which ends the whole parse and shows the error
                        // toast.
                        if (object.has("gRapAsRapRate")) {
                            double gRapAsRapRate = object.getDouble("gRapAsRapRate");
                            result.setRap(priceFormat.format(gRapAsRapRate));
                        } else
                            result.setRap("0");
                        String grap = "0.0";
                        if (object.has("gRap") && !object.isNull("gRap")) {
                            double gRapAsRapRate = object.getDouble("gRap");
                            grap = priceFormat.format(gRapAsRapRate);
                        }
                        result.setgRap(grap);
                        if (object.has("rapRate")) {
                            double rapRate = object.getDouble("rapRate");
                            result.setRapRate(priceFormat.format(rapRate));
                        } else
                            result.setRapRate("0");
                        if (object.has("disc") && !object.isNull("disc")) {
                            double disc = object.getDouble("disc");
                            result.setDisc(priceFormat.format(disc));
                        } else
                            result.setDisc("0");
                        if (object.has("totalPrice")) {
                            double totalPrice = object.getDouble("totalPrice");
                            result.setTotal(priceFormat.format(totalPrice));
                        } else
                            result.setTotal("0");
                        if (object.has("perCaratePrice")) {
                            double perCaratePrice = object.getDouble("perCaratePrice");
                            // Per-carat price uses the "#.##" pattern while every other price uses
                            // "0.00", so 1200.5 shows as "1200.5" here but would be "1200.50"
                            // elsewhere.
                            result.setCarat(caratFormat.format(perCaratePrice));
                        } else
                            result.setCarat("0");
                        if (object.has("carat")) {
                            double weight = object.getDouble("carat");
                            result.setWeight(priceFormat.format(weight));
                        } else
                            result.setWeight("0");
                        if (object.has("Shape"))
                            result.setShapeName(object.getString("Shape"));
                        else
                            result.setShapeName("-");
                        if(object.has("isInLab") && !object.isNull("isInLab"))
                            result.setInLab(object.getBoolean("isInLab"));
                        if(object.has("saveVideoUrl") && !object.isNull("saveVideoUrl"))
                            result.setStoneVideo(object.getString("saveVideoUrl"));
                        else
                            result.setStoneVideo("");
                        if(object.has("alternateMp4Url") && !object.isNull("alternateMp4Url"))
                            result.setAlternateMp4Url(object.getString("alternateMp4Url"));
                        else
                            result.setAlternateMp4Url("");
                        if(object.has("imageUrl") && !object.isNull("imageUrl"))
                            result.setImageUrl(object.getString("imageUrl"));
                        else
                            result.setImageUrl("");
                        if(object.has("certificateUrl") && !object.isNull("certificateUrl"))
                           result.setCertificateUrl(object.getString("certificateUrl"));
                        else
                            result.setCertificateUrl("");
                        // eBid and hold badges are only collected outside the eBid list; in the
                        // eBid list isEbid and isHold are not read at all, so those result flags
                        // keep whatever SearchResult starts with.
                        if(!bidType.equals(BidType2.valueOf("eBid"))){
                            if (object.has("isEbid") && !object.isNull("isEbid")) {
                                boolean isEbid = object.getBoolean("isEbid");
                                if (isEbid) {
                                    hasEbid = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    ebidBadge.setVisibility(View.VISIBLE);
                                }
                                result.setEbidActive(isEbid);
                            }
                            if (object.has("isHold") && !object.isNull("isHold")) {
                                boolean isHold = object.getBoolean("isHold");
                                if (isHold) {
                                    hasHold = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    holdBadge.setVisibility(View.VISIBLE);
                                }
                                result.setHold(isHold);
                            }
                        }
                        if(object.has("twinNo") && !object.isNull("twinNo")){
                            // The value is read only so a twinNo that is not an integer throws a
                            // JSONException and aborts parsing; any integer marks the stone as a
                            // twin.
                            object.getInt("twinNo");
                            result.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinBadge.setVisibility(View.VISIBLE);
                        } else {
                            result.setTwin(false);
                        }
                        if (object.has("isNewArrival") && !object.isNull("isNewArrival")) {
                            boolean isNewArrival = object.getBoolean("isNewArrival");
                            if (isNewArrival) {
                                hasNewArrival = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                newArrivalBadge.setVisibility(View.VISIBLE);
                                result.setNewArrival(true);
                            } else
                                result.setNewArrival(false);
                        }
                        if (object.has("isRevised") && !object.isNull("isRevised")) {
                            boolean isRevised = object.getBoolean("isRevised");
                            if (isRevised){
                                hasRevised = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedBadge.setVisibility(View.VISIBLE);
                                result.setRevised(true);
                            } else
                                result.setRevised(false);
                        }
                        if (object.has("isInViewing") && !object.isNull("isInViewing")) {
                            boolean isInViewing = object.getBoolean("isInViewing");
                            if (isInViewing) {
                                hasInViewing = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                // The viewing flag makes the badge row visible but sets the
                                // viewing badge itself to GONE, so a page with only viewing stones
                                // shows the row with no viewing badge.
                                viewingBadge.setVisibility(View.GONE);
                            }
                            result.setisInViewing(isInViewing);
                        }
                        if (object.has("isPhygitalActive") && !object.isNull("isPhygitalActive"))
                            result.setPhygitalActive(object.getBoolean("isPhygitalActive"));
                        else
                            result.setPhygitalActive(false);
                        if(object.has("lab") && !object.isNull("lab"))
                            result.setLab(object.getString("lab"));
                        else
                            result.setLab("-");
                        if (object.has("certNo") && !object.isNull("certNo"))
                            result.setReport(object.getString("certNo"));
                        else
                            result.setReport("-");
                        if(object.has("codeOfFluorescence"))
                            result.setFlorescence(object.getString("codeOfFluorescence"));
                        else
                            result.setFlorescence("*");
                        String length = "", width = "", height = "";
                        if(object.has("length") && !object.isNull("length"))
                            length = measureFormat.format(object.getDouble("length"));
                        if(object.has("width") && !object.isNull("width"))
                            width = measureFormat.format(object.getDouble("width"));
                        if(object.has("height") && !object.isNull("height"))
                            height = measureFormat.format(object.getDouble("height"));
                        // Missing dimensions stay empty, so a stone with only a length of 6.5
                        // shows "6.5-*".
                        result.setMeasurement(length + "-" + width + "*" + height);
                        if(object.has("tablePercentage") && !object.isNull("tablePercentage")){
                            double tablePercentage = object.getDouble("tablePercentage");
                            result.setTablePercentage(measureFormat.format(tablePercentage));
                        } else
                            result.setTablePercentage("");
                        if(object.has("totDepth") && !object.isNull("totDepth")){
                            double totDepth = object.getDouble("totDepth");
                            result.setTotDepth(measureFormat.format(totDepth));
                        } else
                            result.setTotDepth("");
                        if(object.has("ratio") && !object.isNull("ratio")){
                            double ratio = object.getDouble("ratio");
                            result.setRatio(measureFormat.format(ratio));
                        } else
                            result.setRatio("");
                        boolean isInWishlist = false;
                        if(object.has("isInWishlist") && !object.isNull("isInWishlist"))
                            isInWishlist = object.getBoolean("isInWishlist");
                        result.setInWishlist(isInWishlist);
                        boolean isInOffer = false;
                        if(object.has("isInOffer") && !object.isNull("isInOffer"))
                            isInOffer = object.getBoolean("isInOffer");
                        result.setInOffer(isInOffer);
                        // The summary totals are read from the first stone of the list
                        if(results.size() == 0) {
                            if (object.has("finalTCTS")) {
                                finalTcts = object.getDouble("finalTCTS");
                                finalTctsText.setText(String.valueOf(priceFormat.format(finalTcts)));
                            }
                            if (object.has("finalDiscountPercentage")) {
                                finalDiscountPercent = object.getDouble("finalDiscountPercentage");
                                caratsValue.setText(String.valueOf(priceFormat.format(finalDiscountPercent)));
                            }
                            if (object.has("finalRapRate")) {
                                finalRapRateText.setText(String.valueOf(priceFormat.format(object.getDouble("finalRapRate"))));
                            }
                            if (object.has("finalPriceOrFinalCarat")) {
                                finalPriceOrCarat = object.getDouble("finalPriceOrFinalCarat");
                                // The average is shown as an absolute value, so a negative value
                                // of -350 displays as "350.00"; the signed value stays in
                                // finalPriceOrCarat.
                                averagePriceView.setText(priceFormat.format(Math.abs(finalPriceOrCarat)));
                            }
                            if (object.has("finalTotal")) {
                                caratText.setText(String.valueOf(priceFormat.format(object.getDouble("finalTotal"))));
                            }
                        }
                        // Each stone goes into both lists; allResults keeps the full set while
                        // results is what the adapter displays.
                        results.add(result);
                        allResults.add(result);
                    }
                    // The adapter is refreshed once per page after all stones are added rather
                    // than per item.
                    resultAdapter.notifyDataSetChanged();
                    loadingDialog.dismiss();
                } else {
                    if(results.size() == 0) {
                        loadingDialog.dismiss();
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                loadingDialog.dismiss();
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            loadingDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getContext(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    int mainId = 0;
    boolean hasTwin = false, hasHold = false, hasNewArrival = false, hasRevised = false, hasEbid = false, hasInViewing = false;
    static ImageView actionIcon, secondActionIcon, thirdActionIcon;
    RelativeLayout badgeLayout;

    /**
     * Asks for confirmation before a short hold; the dialog cannot be dismissed by back or outside
     * touch, only by its buttons.
     */
    private void showAlvoRioDialog(JSONObject jsonObject) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
        dialog.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.alvoRio)));
        dialog.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources()
                .getString(R.string.doYouWantConfirmAlvoRioStone)));
        dialog.setCancelable(false);
        dialog.setPositiveButton(appContext.getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null request object makes the confirm button close the dialog without
                        // submitting.
                        if(jsonObject != null)
                            submitDemand(jsonObject);
                    }
                });
        dialog.setNegativeButton(appContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = dialog.create();
        // The buttons exist only after show(), so the typeface must be applied after it or
        // getButton returns null.
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
    }
    LinearLayoutManager layoutManager;
    List<SearchResult> bidResults = new ArrayList<>();

    EBidAdapter resultAdapter2;
    static ImageView infoIcon, downloadIcon, shareIcon, breakOutIcon;

    int resultIdCounter = 0;
    private ShimmerFrameLayout shimmerLayout;


    /**
     * Parses one page of stones and appends it to the lists the adapter already holds. Nothing is
     * cleared here, so earlier pages stay in results, bidResults and allResults. The "status"
     * checked is a field in the JSON body, not the HTTP status. Any value other than 200 shows the
     * empty state.
     */
    private void parseStonesResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getInt("status") == 200) {
                JSONArray data = object.getJSONArray("data");
                // An empty data array shows the empty text and hides the list. Rows from earlier
                // pages stay in the lists.
                if (data.length() > 0) {
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.stopShimmer();

                    if (data.length() > 0) {
                        // totalElements is the size of this response's data array, not a running
                        // total. After two pages of 20 it is still 20.
                        totalElements = data.length();
                        updateTitle();
                    }

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject stoneJson = data.getJSONObject(i);
                        SearchResult srcBean = new SearchResult();
                        // resultIdCounter is pre-incremented and never reset here, so ids keep
                        // rising across pages. A first page of 20 gets 1..20 and the next page
                        // starts at 21. The stone adapter is given stable ids, so these must stay
                        // unique across appends.
                        srcBean.setId(++resultIdCounter);
                        // Keys checked with has() alone are read with getString, which gives the
                        // text "null" for a JSON null. Keys that also check isNull fall back to
                        // the default text instead.
                        if (stoneJson.has("id"))
                            srcBean.setPktMasterId(stoneJson.getString("id"));
                        else
                            srcBean.setPktMasterId("-");

                        if (stoneJson.has("pId"))
                            srcBean.setSearchId(stoneJson.getString("pId"));
                        else
                            srcBean.setSearchId("-");

                        if (stoneJson.has("shapeImage"))
                            srcBean.setShapeImageUrl(ApiUrls.shapeImageUrl + stoneJson.getString("shapeImage"));
                        else
                            srcBean.setShapeImageUrl("");
                        if (stoneJson.has("codeOfShape"))
                            srcBean.setStoneName(stoneJson.getString("codeOfShape"));
                        else
                            srcBean.setStoneName("");
                        if (stoneJson.has("stoneId"))
                            srcBean.setStock(stoneJson.getString("stoneId"));
                        else
                            srcBean.setStock("-");
                        if (stoneJson.has("serialNo"))
                            srcBean.setSerialNo(stoneJson.getString("serialNo"));
                        else
                            srcBean.setSerialNo("-");

                        // mapOfOtherDetails is read here only for the user discount and read again
                        // below for the bid terms. When userDiscount is absent or null it is left
                        // unset.
                        if (stoneJson.has("mapOfOtherDetails") && !stoneJson.isNull("mapOfOtherDetails")) {
                            JSONObject otherDetailsObj = stoneJson.getJSONObject("mapOfOtherDetails");
                            if (otherDetailsObj.has("offerObj") && !otherDetailsObj.isNull("offerObj")) {
                                JSONObject discountObj = otherDetailsObj.getJSONObject("offerObj");
                                if (discountObj.has("userDiscount") && !discountObj.isNull("userDiscount")) {
                                    srcBean.setUserDiscount(discountObj.getDouble("userDiscount"));
                                }
                            }
                        }

                        if (stoneJson.has("codeOfColorForDisplay"))
                            srcBean.setColor(stoneJson.getString("codeOfColorForDisplay"));
                        else
                            srcBean.setColor("-");

                        if (stoneJson.has("country"))
                            srcBean.setLocation(stoneJson.getString("country"));
                        else
                            srcBean.setLocation("-");
                        if (stoneJson.has("codeOfClarity"))
                            srcBean.setClarity(stoneJson.getString("codeOfClarity"));
                        else
                            srcBean.setClarity("*");
                        if (stoneJson.has("codeOfCut"))
                            srcBean.setCut(stoneJson.getString("codeOfCut"));
                        else
                            srcBean.setCut("*");
                        if (stoneJson.has("codeOfPolish"))
                            srcBean.setPolish(stoneJson.getString("codeOfPolish"));
                        else
                            srcBean.setPolish("");
                        if (stoneJson.has("codeOfSymmentry"))
                            srcBean.setSymmetry(stoneJson.getString("codeOfSymmentry"));
                        else
                            srcBean.setSymmetry("");
                        // Only the presence of the key counts. An fColor that is JSON null still
                        // marks the stone as fancy colored.
                        if (stoneJson.has("fColor"))
                            srcBean.setFancyColor(true);
                        else
                            srcBean.setFancyColor(false);
                        if (stoneJson.has("inscription") && !stoneJson.isNull("inscription")) {
                            if (stoneJson.getString("inscription").isEmpty()) {
                                srcBean.setInscription(true);
                            } else {
                                srcBean.setInscription(false);
                            }
                        } else
                            srcBean.setInscription(true);


                        if (stoneJson.has("gRapAsRapRate"))
                            srcBean.setRap(priceFormat.format(stoneJson.getDouble("gRapAsRapRate")));
                        else
                            srcBean.setRap("0");


                        // gRap falls back to "0.0" while the other prices fall back to "0".
                        // Neither matches the "0.00" that a formatted zero would produce.
                        if (stoneJson.has("gRap") && !stoneJson.isNull("gRap"))
                            srcBean.setgRap(priceFormat.format(stoneJson.getDouble("gRap")));
                        else
                            srcBean.setgRap("0.0");

                        if (stoneJson.has("rapRate"))
                            srcBean.setRapRate(priceFormat.format(stoneJson.getDouble("rapRate")));
                        else
                            srcBean.setRapRate("0");
                        if (stoneJson.has("disc") && !stoneJson.isNull("disc"))
                            srcBean.setDisc(priceFormat.format(stoneJson.getDouble("disc")));
                        else
                            srcBean.setDisc("0");
                        if (stoneJson.has("totalPrice"))
                            srcBean.setTotal(priceFormat.format(stoneJson.getDouble("totalPrice")));
                        else
                            srcBean.setTotal("0");
                        if (stoneJson.has("perCaratePrice"))
                            srcBean.setCarat(caratFormat.format(stoneJson.getDouble("perCaratePrice")));
                        else
                            srcBean.setCarat("0");
                        if (stoneJson.has("carat"))
                            srcBean.setWeight(priceFormat.format(stoneJson.getDouble("carat")));
                        else
                            srcBean.setWeight("0");
                        if (stoneJson.has("Shape"))
                            srcBean.setShapeName(stoneJson.getString("Shape"));
                        else
                            srcBean.setShapeName("-");

                        // isInLab has no else branch, so when it is absent or null the
                        // SearchResult default stands. hasViewRequest below behaves the same way.
                        if (stoneJson.has("isInLab") && !stoneJson.isNull("isInLab"))
                            srcBean.setInLab(stoneJson.getBoolean("isInLab"));

                        if (stoneJson.has("saveVideoUrl") && !stoneJson.isNull("saveVideoUrl"))
                            srcBean.setStoneVideo(stoneJson.getString("saveVideoUrl"));
                        else
                            srcBean.setStoneVideo("");

                        //Set Optional urls
                        if (stoneJson.has("alternateMp4Url") && !stoneJson.isNull("alternateMp4Url"))
                            srcBean.setAlternateMp4Url(stoneJson.getString("alternateMp4Url"));
                        else
                            srcBean.setAlternateMp4Url("");
                        if (stoneJson.has("imageUrl") && !stoneJson.isNull("imageUrl"))
                            srcBean.setImageUrl(stoneJson.getString("imageUrl"));
                        else
                            srcBean.setImageUrl("");
                        if (stoneJson.has("certificateUrl") && !stoneJson.isNull("certificateUrl"))
                            srcBean.setCertificateUrl(stoneJson.getString("certificateUrl"));
                        else
                            srcBean.setCertificateUrl("");

                        // Badges are only ever switched on while parsing, never back off, so a
                        // badge shown by an earlier page stays shown. The has* flags likewise stay
                        // true once set.
                        if (stoneJson.has("twinNo") && !stoneJson.isNull("twinNo")) {
                            srcBean.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinBadge.setVisibility(View.VISIBLE);
                        } else
                            srcBean.setTwin(false);

                        if (stoneJson.has("isNewArrival") && !stoneJson.isNull("isNewArrival")) {
                            if (stoneJson.getBoolean("isNewArrival")) {
                                hasNewArrival = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                newArrivalBadge.setVisibility(View.VISIBLE);
                                srcBean.setNewArrival(true);
                            } else {
                                srcBean.setNewArrival(false);
                            }
                        }
                        if (stoneJson.has("isRevised") && !stoneJson.isNull("isRevised")) {
                            if (stoneJson.getBoolean("isRevised")) {
                                hasRevised = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedBadge.setVisibility(View.VISIBLE);
                                srcBean.setRevised(true);
                            } else {
                                srcBean.setRevised(false);
                            }
                        }

                        if (stoneJson.has("isInViewing") && !stoneJson.isNull("isInViewing")) {
                            boolean isInViewing = stoneJson.getBoolean("isInViewing");
                            if (isInViewing) {
                                hasInViewing = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                viewingBadge.setVisibility(View.GONE);
                            }
                            srcBean.setisInViewing(isInViewing);
                        }

                        // eBid lists skip the hold and eBid flags entirely. Those fields keep
                        // their SearchResult defaults and the hold and eBid badges are left as
                        // they are.
                        if (!bidType.equals(BidType2.valueOf("eBid"))) {
                            if (stoneJson.has("isHold") && !stoneJson.isNull("isHold")) {
                                boolean isHold = stoneJson.getBoolean("isHold");
                                if (isHold) {
                                    hasHold = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    holdBadge.setVisibility(View.VISIBLE);
                                }
                                srcBean.setHold(isHold);
                            }
                            if (stoneJson.has("isEbid") && !stoneJson.isNull("isEbid")) {
                                boolean isEbid = stoneJson.getBoolean("isEbid");
                                if (isEbid) {
                                    hasEbid = true;
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    ebidBadge.setVisibility(View.VISIBLE);
                                }
                                srcBean.setEbidActive(isEbid);
                            }
                        }

                        // A missing, null or false value all give false.
                        srcBean.setPhygitalActive(stoneJson.has("isPhygitalActive") && !stoneJson.isNull("isPhygitalActive") && stoneJson.getBoolean("isPhygitalActive"));

                        if (stoneJson.has("lab") && !stoneJson.isNull("lab"))
                            srcBean.setLab(stoneJson.getString("lab"));
                        else
                            srcBean.setLab("-");

                        if (stoneJson.has("certNo") && !stoneJson.isNull("certNo"))
                            srcBean.setReport(stoneJson.getString("certNo"));
                        else
                            srcBean.setReport("-");

                        if (stoneJson.has("codeOfFluorescence"))
                            srcBean.setFlorescence(stoneJson.getString("codeOfFluorescence"));
                        else
                            srcBean.setFlorescence("*");

                        String len = "", width = "", height = "";
                        if (stoneJson.has("length") && !stoneJson.isNull("length"))
                            len = measureFormat.format(stoneJson.getDouble("length"));

                        if (stoneJson.has("width") && !stoneJson.isNull("width"))
                            width = measureFormat.format(stoneJson.getDouble("width"));

                        if (stoneJson.has("height") && !stoneJson.isNull("height"))
                            height = measureFormat.format(stoneJson.getDouble("height"));
                        // Measurement reads "length-width*height", with missing parts left empty.
                        // For example 6.5, 6.52 and 4.01 give "6.5-6.52*4.01", and no values at
                        // all give "-*".
                        srcBean.setMeasurement(len + "-" + width + "*" + height);

                        if (stoneJson.has("tablePercentage") && !stoneJson.isNull("tablePercentage"))
                            srcBean.setTablePercentage(measureFormat.format(stoneJson.getDouble("tablePercentage")));
                        else
                            srcBean.setTablePercentage("");


                        if (stoneJson.has("totDepth") && !stoneJson.isNull("totDepth"))
                            srcBean.setTotDepth(measureFormat.format(stoneJson.getDouble("totDepth")));
                        else
                            srcBean.setTotDepth("");

                        if (stoneJson.has("ratio") && !stoneJson.isNull("ratio"))
                            srcBean.setRatio(measureFormat.format(stoneJson.getDouble("ratio")));
                        else
                            srcBean.setRatio("");

                        srcBean.setInWishlist(stoneJson.has("isInWishlist") && !stoneJson.isNull("isInWishlist")
                                && stoneJson.getBoolean("isInWishlist"));
                        srcBean.setInOffer(stoneJson.has("isInOffer") && !stoneJson.isNull("isInOffer")
                                && stoneJson.getBoolean("isInOffer"));

                        if (stoneJson.has("offerDisc") && !stoneJson.isNull("offerDisc"))
                            srcBean.setBidOfferDisc(stoneJson.getDouble("offerDisc"));
                        else
                            srcBean.setBidOfferDisc(0.0);

                        if (stoneJson.has("hasViewRequest") && !stoneJson.isNull("hasViewRequest"))
                            srcBean.setHasViewRequest(stoneJson.getBoolean("hasViewRequest"));

                        if (stoneJson.has("mapOfOtherDetails") && !stoneJson.isNull("mapOfOtherDetails")) {
                            JSONObject mapOfOtherDetails = stoneJson.getJSONObject("mapOfOtherDetails");
                            if (mapOfOtherDetails.has("bidTermsDays") && !mapOfOtherDetails.isNull("bidTermsDays")) {
                                srcBean.setBidTermsDay(mapOfOtherDetails.getString("bidTermsDays"));
                            }
                            if (mapOfOtherDetails.has("bidTerms") && !mapOfOtherDetails.isNull("bidTerms")) {
                                srcBean.setBidTerms(mapOfOtherDetails.getString("bidTerms"));
                            }
                        }
                        // Only rows carrying a bidId go into bidResults. Every row goes into
                        // results and allResults.
                        if (stoneJson.has("bidId") && !stoneJson.isNull("bidId")) {
                            srcBean.setBidId(stoneJson.getString("bidId"));
                            bidResults.add(srcBean);
                        }
                        results.add(srcBean);
                        allResults.add(srcBean);
                    }

                    // The adapter follows bidType: eBid uses EBidAdapter and every other type uses
                    // StoneDetailAdapter. Both are handed the same results list, so later pages
                    // only need a notify rather than a new adapter.
                    if (!bidType.equals(BidType2.valueOf("eBid"))) {
                        if (resultAdapter != null)
                            resultAdapter.notifyDataSetChanged();
                        else {
                            // This runs for the first page only. The layout manager, adapter and
                            // pagination listener are created once. Creating them again would
                            // stack a second scroll listener and call loadMoreIfNeeded twice per
                            // scroll.
                            layoutManager = new LinearLayoutManager(appContext);
                            recyclerView.setLayoutManager(layoutManager);
                            // results.size() is read at creation, so the count passed in is that
                            // of the first page only.
                            resultAdapter = new StoneDetailAdapter(appContext, bidType, results.size());
                            resultAdapter.setHasStableIds(true);
                            resultAdapter.setItems(results);
                            recyclerView.setAdapter(resultAdapter);
                            recyclerView.addOnScrollListener(new PaginationListener() {
                                @Override
                                public void onLoadMore() {
                                    loadMoreIfNeeded();
                                }

                                @Override
                                public void onScrollUp() {

                                }

                                @Override
                                public void onScrollDown() {

                                }
                            });
                        }

                        recyclerView.setVisibility(View.VISIBLE);
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                        loadingDialog.dismiss();

                    } else {
                        if (resultAdapter2 != null) {
                            // This static flag is set before notifying, so EBidAdapter sees it
                            // during the redraw that follows the append.
                            EBidAdapter.pendingRefresh = true;
                            resultAdapter2.notifyDataSetChanged();
                        } else {
                            layoutManager = new LinearLayoutManager(appContext);
                            recyclerView.setLayoutManager(layoutManager);
                            resultAdapter2 = new EBidAdapter(appContext, true);
                            resultAdapter2.setItems(results);
                            recyclerView.setAdapter(resultAdapter2);
                            recyclerView.addOnScrollListener(new PaginationListener() {
                                @Override
                                public void onLoadMore() {
                                    loadMoreIfNeeded();
                                }

                                @Override
                                public void onScrollUp() {

                                }

                                @Override
                                public void onScrollDown() {

                                }
                            });
                            recyclerView.setVisibility(View.VISIBLE);
                            shimmerLayout.setVisibility(View.GONE);
                            shimmerLayout.stopShimmer();
                        }
                        loadingDialog.dismiss();
                    }

                } else {
                    loadingDialog.dismiss();
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.stopShimmer();
                }
            } else {
                loadingDialog.dismiss();
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }

    /**
     * Asks before deleting one stone. On confirm, the id is wrapped in a one-element array under
     * "listOfStrings" and passed with type to cancelBid. The dialog cannot be dismissed by tapping
     * outside, so the user has to pick a button.
     */
    private void confirmDelete(final String id, final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmDeleteTitle)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantDeleteStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(appContext.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JSONObject requestJson = new JSONObject();
                    JSONArray array = new JSONArray();
                    array.put(id);
                    requestJson.put("listOfStrings", array);
                    cancelBid(requestJson, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // getButton returns the buttons
        // only after show(), so these lines must stay after alert.show().
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    String dateText = "";
    static ImageView lockTermIcon;
    static ImageView statusIcon;

    private void handleSearchResponse(JSONObject responseObject) {
        try {
            int statusCode = responseObject.getInt("status");
            String message = responseObject.getString("message");
            if (statusCode == 200) {
                JSONObject data = responseObject.getJSONObject("data");
                dateText = responseObject.getString("path");

                JSONArray contentArray;
                JSONObject contentData = null;
                // Only the eBid type nests the list one level deeper, under data.content.content;
                // other types read data.content directly. contentData stays null for them, so
                // totalElements and the title are updated only for eBid.
                if (bidType.equals(BidType2.valueOf("eBid"))) {
                    contentData = data.getJSONObject("content");
                    contentArray = contentData.getJSONArray("content");
                } else {
                    contentArray = data.getJSONArray("content");
                }

                if (contentData != null && contentData.has("totalElements") && !contentData.isNull("totalElements")) {
                    totalElements = contentData.getInt("totalElements");
                    updateTitle();
                }

                if (contentArray.length() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    shimmerLayout.setVisibility(View.GONE);
                    // Same call as in the first-page path below; made after hiding the shimmer
                    // layout, each time a non-empty page arrives.
                    shimmerLayout.stopShimmer();
                    emptyText.setVisibility(View.GONE);

                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject object = contentArray.getJSONObject(i);
                        SearchResult searchResult = new SearchResult();

                        // Ids come from a counter kept across pages and never reset here, so each
                        // row gets a unique, increasing id even when pages are appended (first
                        // page 1..n, next page n+1..).
                        searchResult.setId(++resultIdCounter);

                        if (object.has("id")) {
                            searchResult.setPktMasterId(object.getString("id"));
                        } else {
                            searchResult.setPktMasterId("-");
                        }

                        if (object.has("pId")) {
                            searchResult.setSearchId(object.getString("pId"));
                        } else {
                            searchResult.setSearchId("-");
                        }

                        if (object.has("shapeImage")) {
                            String shapeUrl = ApiUrls.shapeImageUrl + object.getString("shapeImage");
                            searchResult.setShapeImageUrl(shapeUrl);
                        } else {
                            searchResult.setShapeImageUrl("");
                        }

                        if (object.has("codeOfShape")) {
                            searchResult.setStoneName(object.getString("codeOfShape"));
                        } else {
                            searchResult.setStoneName("");
                        }

                        if (object.has("stoneId")) {
                            searchResult.setStock(object.getString("stoneId"));
                        } else {
                            searchResult.setStock("-");
                        }

                        if (object.has("serialNo")) {
                            searchResult.setSerialNo(object.getString("serialNo"));
                        } else {
                            searchResult.setSerialNo("-");
                        }
                        // Only the user discount is taken from offerObj here; mapOfOtherDetails is
                        // read again further down for the bid terms. When offerObj or userDiscount
                        // is absent or null, setUserDiscount is never called.
                        if (object.has("mapOfOtherDetails") && !object.isNull("mapOfOtherDetails")) {
                            JSONObject other = object.getJSONObject("mapOfOtherDetails");
                            if (other.has("offerObj") && !other.isNull("offerObj")) {
                                JSONObject offerObj = other.getJSONObject("offerObj");

                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    double userDisc = offerObj.getDouble("userDiscount");
                                    searchResult.setUserDiscount(userDisc);

                                }
                            }
                        }

                        if (object.has("codeOfColorForDisplay")) {
                            searchResult.setColor(object.getString("codeOfColorForDisplay"));
                        } else {
                            searchResult.setColor("-");
                        }

                        if (object.has("country")) {
                            searchResult.setLocation(object.getString("country"));
                        } else {
                            searchResult.setLocation("-");
                        }

                        if (object.has("codeOfClarity")) {
                            searchResult.setClarity(object.getString("codeOfClarity"));
                        } else {
                            searchResult.setClarity("*");
                        }

                        if (object.has("codeOfCut")) {
                            searchResult.setCut(object.getString("codeOfCut"));
                        } else {
                            searchResult.setCut("*");
                        }

                        if (object.has("codeOfPolish")) {
                            searchResult.setPolish(object.getString("codeOfPolish"));
                        } else {
                            searchResult.setPolish("");
                        }

                        if (object.has("codeOfSymmentry")) {
                            searchResult.setSymmetry(object.getString("codeOfSymmentry"));
                        } else {
                            searchResult.setSymmetry("");
                        }

                        // Only the presence of the key matters; a key holding null still marks the
                        // stone as fancy color.
                        if (object.has("fColor")) {
                            searchResult.setFancyColor(true);
                        } else {
                            searchResult.setFancyColor(false);
                        }

                        if (object.has("inscription") && !object.isNull("inscription")) {
                            String inscription = object.getString("inscription");

                            // The flag is inverted: an empty inscription string sets true, a
                            // non-empty one sets false, and a missing or null key also sets true.
                            if (inscription.isEmpty()) {
                                searchResult.setInscription(true);
                            } else {
                                searchResult.setInscription(false);
                            }
                        } else {
                            searchResult.setInscription(true);
                        }

                        // Keys checked with has() alone and no isNull() check make getDouble throw
                        // JSONException on a JSON null, and that aborts the whole page in the
                        // catch block below. The keys gRapAsRapRate, rapRate, totalPrice,
                        // perCaratePrice and carat are checked this way.
                        if (object.has("gRapAsRapRate")) {
                            double raprate = object.getDouble("gRapAsRapRate");
                            // priceFormat always keeps two decimals, so 1234.5 becomes "1234.50",
                            // while the fallback when the key is missing is the bare "0".
                            String format = priceFormat.format(raprate);
                            searchResult.setRap(format);

                        } else {
                            searchResult.setRap("0");
                        }

                        if (object.has("gRap") && !object.isNull("gRap")) {
                            double gRap = object.getDouble("gRap");
                            String formatted = priceFormat.format(gRap);
                            searchResult.setgRap(formatted);
                        } else {
                            searchResult.setgRap("0.0");
                        }


                        if (object.has("rapRate")) {
                            double raprate = object.getDouble("rapRate");

                            String format = priceFormat.format(raprate);
                            searchResult.setRapRate(format);

                        } else {
                            searchResult.setRapRate("0");
                        }

                        // The raw discount is kept as a double for calculations, and a two-decimal
                        // string is kept for display; both fall back to zero.
                        if (object.has("disc") && !object.isNull("disc")) {

                            double disc = object.getDouble("disc");
                            searchResult.setStoneDisc(disc);

                            String format = priceFormat.format(disc);
                            searchResult.setDisc(format);


                        } else {
                            searchResult.setStoneDisc(0.0);
                            searchResult.setDisc("0");
                        }

                        if (object.has("totalPrice")) {
                            double total = object.getDouble("totalPrice");
                            String format = priceFormat.format(total);
                            searchResult.setTotal(format);
                        } else {
                            searchResult.setTotal("0");
                        }

                        if (object.has("perCaratePrice")) {

                            double carat = object.getDouble("perCaratePrice");

                            // caratFormat drops trailing zeros, so 1250.0 shows as "1250" and
                            // 1250.456 as "1250.46", unlike the fixed two decimals of priceFormat.
                            String format = caratFormat.format(carat);
                            searchResult.setCarat(format);

                        } else {
                            searchResult.setCarat("0");
                        }

                        if (object.has("carat")) {
                            double weight = object.getDouble("carat");

                            // Weight uses priceFormat with its fixed two decimals, so 0.5 shows as
                            // "0.50".
                            String format = priceFormat.format(weight);
                            searchResult.setWeight(format);
                        } else {
                            searchResult.setWeight("0");
                        }

                        if (object.has("Shape")) {
                            searchResult.setShapeName(object.getString("Shape"));
                        } else {
                            searchResult.setShapeName("-");
                        }

                        if (object.has("isAvailableInOfferedDiscount") && !object.isNull("isAvailableInOfferedDiscount")) {
                            // The value is read and then discarded; nothing is set on the result
                            // from it.
                            object.getBoolean("isAvailableInOfferedDiscount");
                        }

                        // The availability flags below are only set when the key is present and
                        // non-null; otherwise the SearchResult keeps whatever default it starts
                        // with.
                        if (object.has("isAvailableInAddToCart") && !object.isNull("isAvailableInAddToCart")) {
                            boolean isAvailableInAddToCart = object.getBoolean("isAvailableInAddToCart");
                            searchResult.setAvailableInAddToCart(isAvailableInAddToCart);
                        }

                        if (object.has("isAvailableInWishList") && !object.isNull("isAvailableInWishList")) {
                            boolean isAvailableInWishList = object.getBoolean("isAvailableInWishList");
                            searchResult.setAvailableInWishList(isAvailableInWishList);
                        }

                        if (object.has("isInLab") && !object.isNull("isInLab")) {
                            boolean isLab = object.getBoolean("isInLab");
                            searchResult.setInLab(isLab);
                        }

                        if (object.has("saveVideoUrl") && !object.isNull("saveVideoUrl")) {
                            searchResult.setStoneVideo(object.getString("saveVideoUrl"));
                        } else {
                            searchResult.setStoneVideo("");
                        }

                        if (object.has("alternateMp4Url") && !object.isNull("alternateMp4Url")) {
                            searchResult.setAlternateMp4Url(object.getString("alternateMp4Url"));
                        } else {
                            searchResult.setAlternateMp4Url("");
                        }

                        if (object.has("imageUrl") && !object.isNull("imageUrl")) {
                            searchResult.setImageUrl(object.getString("imageUrl"));
                        } else {
                            searchResult.setImageUrl("");
                        }

                        if (object.has("certificateUrl") && !object.isNull("certificateUrl")) {
                            searchResult.setCertificateUrl(object.getString("certificateUrl"));
                        } else {
                            searchResult.setCertificateUrl("");
                        }

                        if (object.has("isEbid") && !object.isNull("isEbid")) {
                            boolean isEbidActive = object.getBoolean("isEbid");
                            searchResult.setEbidActive(isEbidActive);
                        }

                        // Any non-null twinNo marks the row as twin. The number itself is only
                        // read, which still throws when it is not an int. The row also turns the
                        // twin badge on, and nothing here turns it off again for later pages.
                        if (object.has("twinNo") && !object.isNull("twinNo")) {
                            object.getInt("twinNo");
                            searchResult.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinBadge.setVisibility(View.VISIBLE);
                        } else {
                            searchResult.setTwin(false);
                        }

                        // The badge flags only ever move to true across pages, so a badge stays
                        // visible once any loaded row has set it.
                        if (object.has("isNewArrival") && !object.isNull("isNewArrival")) {
                            boolean newArrival = object.getBoolean("isNewArrival");
                            if (newArrival) {
                                hasNewArrival = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                newArrivalBadge.setVisibility(View.VISIBLE);
                                searchResult.setNewArrival(true);
                            } else {
                                searchResult.setNewArrival(false);
                            }
                        }

                        if (object.has("isRevised") && !object.isNull("isRevised")) {
                            boolean isRevised = object.getBoolean("isRevised");
                            if (isRevised) {
                                hasRevised = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedBadge.setVisibility(View.VISIBLE);
                                searchResult.setRevised(true);
                            } else {
                                searchResult.setRevised(false);
                            }
                        }

                        if (object.has("isInViewing") && !object.isNull("isInViewing")) {
                            boolean isInViewing = object.getBoolean("isInViewing");
                            if (isInViewing) {
                                hasInViewing = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                // Unlike the other badges, the viewing badge is set to GONE even
                                // when a row is in viewing; only the container is made visible.
                                viewingBadge.setVisibility(View.GONE);
                            }
                            searchResult.setisInViewing(isInViewing);
                        }

                        // isPhygitalActive, isInWishlist and isInOffer are always set, with false
                        // as the default, unlike the flags above that are left untouched when
                        // missing.
                        boolean isPhygitalActive = object.has("isPhygitalActive") && !object.isNull("isPhygitalActive")
                                ? object.getBoolean("isPhygitalActive")
                                : false;

                        searchResult.setPhygitalActive(isPhygitalActive);

                        if (object.has("lab") && !object.isNull("lab")) {
                            searchResult.setLab(object.getString("lab"));
                        } else {
                            searchResult.setLab("-");
                        }

                        if (object.has("certNo") && !object.isNull("certNo")) {
                            searchResult.setReport(object.getString("certNo"));
                        } else {
                            searchResult.setReport("-");
                        }

                        if (object.has("codeOfFluorescence")) {
                            searchResult.setFlorescence(object.getString("codeOfFluorescence"));
                        } else {
                            searchResult.setFlorescence("*");
                        }

                        // Measurement shown as "length-width*height"
                        String length = (object.has("length") && !object.isNull("length")) ? measureFormat.format(object.getDouble("length")) : "";
                        String width = (object.has("width") && !object.isNull("width")) ? measureFormat.format(object.getDouble("width")) : "";
                        String height = (object.has("height") && !object.isNull("height")) ? measureFormat.format(object.getDouble("height")) : "";
                        String meas = length + "-" + width + "*" + height;

                        searchResult.setMeasurement(meas);

                        if (object.has("tablePercentage") && !object.isNull("tablePercentage")) {
                            double tabPer = object.getDouble("tablePercentage");
                            String format = measureFormat.format(tabPer);
                            searchResult.setTablePercentage(format);
                        } else {
                            searchResult.setTablePercentage("");
                        }

                        if (object.has("totDepth") && !object.isNull("totDepth")) {
                            double totalDepth = object.getDouble("totDepth");
                            String format = measureFormat.format(totalDepth);
                            searchResult.setTotDepth(format);
                        } else {
                            searchResult.setTotDepth("");
                        }

                        if (object.has("ratio") && !object.isNull("ratio")) {
                            double ratio = object.getDouble("ratio");
                            String format = measureFormat.format(ratio);
                            searchResult.setRatio(format);
                        } else {
                            searchResult.setRatio("");
                        }

                        boolean isInWishlist = object.has("isInWishlist") && !object.isNull("isInWishlist")
                                ? object.getBoolean("isInWishlist")
                                : false;

                        searchResult.setInWishlist(isInWishlist);

                        boolean isInOffer = object.has("isInOffer") && !object.isNull("isInOffer")
                                ? object.getBoolean("isInOffer")
                                : false;

                        searchResult.setInOffer(isInOffer);

                        if (object.has("offerDisc") && !object.isNull("offerDisc")) {
                            searchResult.setBidOfferDisc(object.getDouble("offerDisc"));
                        } else {
                            searchResult.setBidOfferDisc(0.0);
                        }

                        if (object.has("hasViewRequest") && !object.isNull("hasViewRequest")) {
                            searchResult.setHasViewRequest(object.getBoolean("hasViewRequest"));
                        }

                        // bidTermsDays is read with getString, so a numeric value comes back as
                        // its string form.
                        if (object.has("mapOfOtherDetails") && !object.isNull("mapOfOtherDetails")) {
                            JSONObject mapOfOtherDetails = object.getJSONObject("mapOfOtherDetails");

                            if (mapOfOtherDetails.has("bidTermsDays") && !mapOfOtherDetails.isNull("bidTermsDays")) {
                                searchResult.setBidTermsDay(mapOfOtherDetails.getString("bidTermsDays"));
                            }

                            if (mapOfOtherDetails.has("bidTerms") && !mapOfOtherDetails.isNull("bidTerms")) {
                                searchResult.setBidTerms(mapOfOtherDetails.getString("bidTerms"));
                            }
                        }

                        // A row with a bidId is also kept in bidResults; every row, with or
                        // without a bidId, goes into both results and allResults.
                        if (object.has("bidId") && !object.isNull("bidId")) {
                            searchResult.setBidId(object.getString("bidId"));
                            bidResults.add(searchResult);
                        }

                        results.add(searchResult);
                        allResults.add(searchResult);
                    }

                    // After the first page the adapter already holds the results list, so new rows
                    // appended to that same list only need a refresh. The layout manager, adapter
                    // and pagination listener are created once, on the first non-empty page.
                    if  (null != resultAdapter2) {
                        EBidAdapter.pendingRefresh = true;
                        resultAdapter2.notifyDataSetChanged();
                        loadingDialog.dismiss();
                    }  else {
                        layoutManager = new LinearLayoutManager(appContext);
                        recyclerView.setLayoutManager(layoutManager);
                        // The adapter is given the live results list rather than a copy, so later
                        // appends to results show up after the refresh.
                        resultAdapter2 = new EBidAdapter(appContext, true);

                        resultAdapter2.setItems(results);
                        recyclerView.setAdapter(resultAdapter2);

                        recyclerView.clearOnScrollListeners();
                        recyclerView.addOnScrollListener(new PaginationListener() {
                            @Override
                            public void onLoadMore() {
                                // Pagination fires loadMoreIfNeeded, which fetches the next page
                                // back into this method, so rows accumulate instead of being
                                // replaced.
                                loadMoreIfNeeded();
                            }

                            @Override
                            public void onScrollUp() {

                            }

                            @Override
                            public void onScrollDown() {

                            }
                        });
                        recyclerView.setVisibility(View.VISIBLE);

                        loadingDialog.dismiss();
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                    }

                } else {
                    loadingDialog.dismiss();
                    // An empty page after rows already exist means the end of the list, so the
                    // current rows stay and the empty state is not shown.
                    if (results.size() > 0) {
                        return;
                    }
                    // The empty state is only shown when no rows have ever loaded and a bid type
                    // is set.
                    if (bidType != null) {
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                    }
                }
            } else {
                // Any status other than 200 shows the server message and leaves the current list
                // as it is.
                loadingDialog.dismiss();
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A malformed field anywhere aborts the whole page. Rows already appended to the lists
            // before the failure stay there, but the adapter is not refreshed for them.
            loadingDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(requireContext(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A non-empty bidId means an existing bid, so confirming updates that bid. A null or empty
     * bidId removes the item from the results instead.
     */
    private void showConfirmDialog(String bidId, JSONObject object) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmEBidTitle)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantConfirmEbidStone)));
        // The dialog can only be closed with one of its buttons, so the choice is always explicit.
        builder.setCancelable(false);

        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (bidId != null && !bidId.isEmpty()) {
                    updateBid(object, bidId) ;
                } else {
                    removeSearchResult(object);
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        // The buttons exist only after show(), so the typeface must be applied after it; calling
        // getButton earlier returns null.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(appContext));

        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    static ImageView bidIcon, optionsIcon;

    boolean hasSeparator = false;

    private void parseSearchResponse(JSONObject response) {
        try {
            int status = response.getInt("status");
            String message = response.getString("message");

            // A non-200 status shows the server message and leaves the current list and views
            // untouched.
            if (status == 200) {
                JSONObject data = response.getJSONObject("data");

                // The count shown in both titles comes from the server total, not from the number
                // of rows parsed, so it can exceed the loaded list size while pages are still
                // coming.
                if (data.has("totalElements") && !data.isNull("totalElements")) {
                    totalElements = data.getInt("totalElements");
                    updateTitle();
                    demandTitle.setText(appContext.getResources().getString(R.string.yourDemand) + "(" + totalElements + ")");
                }

                JSONArray dataArray = data.getJSONArray("content");
                // An empty page only shows the empty state when nothing was loaded before; an
                // empty later page leaves the existing rows on screen.
                if (dataArray.length() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerLayout.stopShimmer();

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject contentObj = dataArray.getJSONObject(i);

                        SearchResult result = new SearchResult();

                        if (contentObj.has("id") && !contentObj.isNull("id")) {
                            result.setRequestId(contentObj.getString("id"));
                        } else {
                            result.setRequestId("");
                        }

                        // getJSONObject throws when pktMaster is absent or null, which aborts the
                        // whole page into the catch block; stones already added from this page
                        // stay in the lists.
                        JSONObject pktMaster = contentObj.getJSONObject("pktMaster");

                        // pktMaster id feeds both searchId and pktMasterId with the same "-"
                        // fallback, so the two always hold the same value.
                        if (pktMaster.has("id"))
                            result.setSearchId(pktMaster.getString("id"));
                        else
                            result.setSearchId("-");

                        // The counter is a field and is never reset here, so local ids keep
                        // increasing across pages and stay unique within this fragment's lifetime
                        // even when the server id is missing.
                        result.setId(++resultIdCounter);

                        if (pktMaster.has("id"))
                            result.setPktMasterId(pktMaster.getString("id"));
                        else
                            result.setPktMasterId("-");

                        // The image path is appended to the base URL only when the key exists; a
                        // JSON null here becomes the text "null" after the base URL, since only
                        // has() is checked.
                        if (pktMaster.has("shapeImage"))
                            result.setShapeImageUrl(ApiUrls.shapeImageUrl + pktMaster.getString("shapeImage"));
                        else
                            result.setShapeImageUrl("");

                        if (pktMaster.has("stoneId"))
                            result.setStock(pktMaster.getString("stoneId"));
                        else
                            result.setStock("-");

                        if (pktMaster.has("serialNo"))
                            result.setSerialNo(pktMaster.getString("serialNo"));
                        else
                            result.setSerialNo("-");

                        if (pktMaster.has("mapOfOtherDetails")
                                && !pktMaster.isNull("mapOfOtherDetails")) {
                            JSONObject mapOther = pktMaster.getJSONObject("mapOfOtherDetails");
                            // userDiscount stays at the SearchResult default when any level of
                            // this nesting is missing or null.
                            if (mapOther.has("offerObj") && !mapOther.isNull("offerObj")) {
                                JSONObject offerObj = mapOther.getJSONObject("offerObj");
                                if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                    result.setUserDiscount(offerObj.getDouble("userDiscount"));
                                }
                            }
                        }

                        if (pktMaster.has("codeOfColorForDisplay"))
                            result.setColor(pktMaster.getString("codeOfColorForDisplay"));
                        else
                            result.setColor("-");

                        if (pktMaster.has("country"))
                            result.setLocation(pktMaster.getString("country"));
                        else
                            result.setLocation("-");

                        if (pktMaster.has("codeOfClarity"))
                            result.setClarity(pktMaster.getString("codeOfClarity"));
                        else
                            result.setClarity("*");

                        if (pktMaster.has("codeOfCut"))
                            result.setCut(pktMaster.getString("codeOfCut"));
                        else
                            result.setCut("*");

                        if (pktMaster.has("codeOfPolish"))
                            result.setPolish(pktMaster.getString("codeOfPolish"));
                        else
                            result.setPolish("");

                        if (pktMaster.has("codeOfSymmentry"))
                            result.setSymmetry(pktMaster.getString("codeOfSymmentry"));
                        else
                            result.setSymmetry("");

                        if (pktMaster.has("fColor"))
                            result.setFancyColor(true);
                        else
                            result.setFancyColor(false);

                        // The flag is true when the inscription is missing, null or empty and
                        // false when it has text, so it marks the absence of an inscription.
                        if (pktMaster.has("inscription") && !pktMaster.isNull("inscription")) {
                            if (pktMaster.getString("inscription").isEmpty())
                                result.setInscription(true);
                            else
                                result.setInscription(false);
                        } else
                            result.setInscription(true);

                        // Keys checked only with has() still throw on a JSON null, because
                        // getDouble cannot convert it, which sends the page to the catch block.
                        if (pktMaster.has("gRapAsRapRate")) {
                            double ramPrice = pktMaster.getDouble("gRapAsRapRate");
                            // priceFormat always keeps two decimals, for example 1234.5 becomes
                            // "1234.50", while caratFormat and measureFormat drop trailing zeros,
                            // so 1234.5 becomes "1234.5" and 6.0 becomes "6".
                            String formatedRamPrice = priceFormat.format(ramPrice);
                            result.setRap(formatedRamPrice);
                        } else
                            result.setRap("0");

                        // The missing-value fallbacks differ between fields ("0", "0.0", "-", "*",
                        // ""), and adapters comparing these strings must expect each form.
                        if (pktMaster.has("gRap") && !pktMaster.isNull("gRap")) {
                            double gRap = pktMaster.getDouble("gRap");
                            String formatedGRamPrice = priceFormat.format(gRap);
                            result.setgRap(formatedGRamPrice);
                        } else
                            result.setgRap("0.0");

                        if (pktMaster.has("rapRate")) {
                            double rap = pktMaster.getDouble("rapRate");
                            String formatedRap = priceFormat.format(rap);
                            result.setRapRate(formatedRap);
                        } else
                            result.setRapRate("0");

                        if (pktMaster.has("disc") && !pktMaster.isNull("disc")) {
                            double disc = pktMaster.getDouble("disc");
                            String formatedDisc = priceFormat.format(disc);
                            result.setDisc(formatedDisc);
                        } else
                            result.setDisc("0");

                        if (pktMaster.has("totalPrice")) {
                            double total = pktMaster.getDouble("totalPrice");
                            String formatedTotal = priceFormat.format(total);
                            result.setTotal(formatedTotal);
                        } else
                            result.setTotal("0");

                        if (pktMaster.has("perCaratePrice")) {
                            double carat = pktMaster.getDouble("perCaratePrice");
                            String formatedCarat = caratFormat.format(carat);
                            result.setCarat(formatedCarat);
                        } else
                            result.setCarat("0");

                        if (pktMaster.has("carat")) {
                            double weight = pktMaster.getDouble("carat");
                            String formatedWeight = priceFormat.format(weight);
                            result.setWeight(formatedWeight);
                        } else
                            result.setWeight("0");

                        if (pktMaster.has("Shape"))
                            result.setShapeName(pktMaster.getString("Shape"));
                        else
                            result.setShapeName("-");

                        // inLab is left at its default when the key is missing, unlike most flags,
                        // which are set to false explicitly.
                        if (pktMaster.has("isInLab") && !pktMaster.isNull("isInLab")) {
                            boolean isLab = pktMaster.getBoolean("isInLab");
                            result.setInLab(isLab);
                        }

                        if (pktMaster.has("saveVideoUrl") && !pktMaster.isNull("saveVideoUrl")) {
                            String video = pktMaster.getString("saveVideoUrl");
                            result.setStoneVideo(video);
                        } else
                            result.setStoneVideo("");

                        if (pktMaster.has("alternateMp4Url") && !pktMaster.isNull("alternateMp4Url")) {
                            String alternateMp4Url = pktMaster.getString("alternateMp4Url");
                            result.setAlternateMp4Url(alternateMp4Url);
                        } else
                            result.setAlternateMp4Url("");

                        if (pktMaster.has("imageUrl") && !pktMaster.isNull("imageUrl")) {
                            String image = pktMaster.getString("imageUrl");
                            result.setImageUrl(image);
                        } else
                            result.setImageUrl("");

                        if (pktMaster.has("certificateUrl") && !pktMaster.isNull("certificateUrl")) {
                            String certi = pktMaster.getString("certificateUrl");
                            result.setCertificateUrl(certi);
                        } else
                            result.setCertificateUrl("");

                        // The badge flags only ever move from false to true here, so one eBid,
                        // hold or twin stone on any page keeps its badge visible for the rest of
                        // the list.
                        if (pktMaster.has("isEbid") && !pktMaster.isNull("isEbid")) {
                            boolean isEbid = pktMaster.getBoolean("isEbid");
                            if (isEbid) {
                                hasEbid = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                ebidBadge.setVisibility(View.VISIBLE);
                            }
                            result.setEbidActive(isEbid);
                        }

                        if (pktMaster.has("isHold") && !pktMaster.isNull("isHold")) {
                            boolean isHold = pktMaster.getBoolean("isHold");
                            if (isHold) {
                                hasHold = true;
                                badgeLayout.setVisibility(View.VISIBLE);
                                holdBadge.setVisibility(View.VISIBLE);
                            }
                            result.setHold(isHold);
                        }

                        // The value itself is discarded; a non-numeric twinNo throws and fails the
                        // whole page rather than marking the stone as a twin.
                        if (pktMaster.has("twinNo") && !pktMaster.isNull("twinNo")) {
                            // Throws when twinNo is not a number
                            pktMaster.getInt("twinNo");
                            result.setTwin(true);
                            hasTwin = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinBadge.setVisibility(View.VISIBLE);
                        } else
                            result.setTwin(false);

                        if (pktMaster.has("isPhygitalActive") && !pktMaster.isNull("isPhygitalActive")) {
                            boolean isPhygitalActive = pktMaster.getBoolean("isPhygitalActive");
                            result.setPhygitalActive(isPhygitalActive);
                        } else
                            result.setPhygitalActive(false);

                        if (pktMaster.has("lab") && !pktMaster.isNull("lab")) {
                            result.setLab(pktMaster.getString("lab"));
                        } else
                            result.setLab("-");

                        if (pktMaster.has("certNo") && !pktMaster.isNull("certNo")) {
                            result.setReport(pktMaster.getString("certNo"));
                        } else
                            result.setReport("-");

                        if (pktMaster.has("codeOfFluorescence"))
                            result.setFlorescence(pktMaster.getString("codeOfFluorescence"));
                        else
                            result.setFlorescence("*");
                        String length = "", width = "", height = "";

                        if (pktMaster.has("length") && !pktMaster.isNull("length"))
                            length = measureFormat.format(pktMaster.getDouble("length"));
                        if (pktMaster.has("width") && !pktMaster.isNull("width"))
                            width = measureFormat.format(pktMaster.getDouble("width"));
                        if (pktMaster.has("height") && !pktMaster.isNull("height"))
                            height = measureFormat.format(pktMaster.getDouble("height"));

                        // Missing dimensions become empty strings, so a stone with no measurements
                        // shows just "-*"; the separators are always present.
                        result.setMeasurement(length + "-" + width + "*" + height);

                        if (pktMaster.has("tablePercentage") && !pktMaster.isNull("tablePercentage")) {
                            double tablePer = pktMaster.getDouble("tablePercentage");
                            result.setTablePercentage(measureFormat.format(tablePer));
                        } else
                            result.setTablePercentage("");

                        if (pktMaster.has("totDepth") && !pktMaster.isNull("totDepth")) {
                            double totDepth = pktMaster.getDouble("totDepth");
                            result.setTotDepth(measureFormat.format(totDepth));
                        } else
                            result.setTotDepth("");

                        String ratio = "";
                        if (pktMaster.has("ratio") && !pktMaster.isNull("ratio")) {
                            double rt = pktMaster.getDouble("ratio");
                            ratio = measureFormat.format(rt);
                        }
                        result.setRatio(ratio);

                        // Summary values are read only from the first stone added while the list
                        // is empty, so every stone must carry the same totals for the whole
                        // selection; later rows and later pages never overwrite the summary views.
                        if (this.results.size() == 0) {
                            if (pktMaster.has("finalTCTS")) {
                                finalTcts = pktMaster.getDouble("finalTCTS");
                                finalTctsText.setText(String.valueOf(priceFormat.format(finalTcts)));
                            }
                            if (pktMaster.has("finalDiscountPercentage")) {
                                finalDiscountPercent = pktMaster.getDouble("finalDiscountPercentage");
                                caratsValue.setText(String.valueOf(priceFormat.format(finalDiscountPercent)));
                            }
                            if (pktMaster.has("finalRapRate")) {
                                finalRapRateText.setText(String.valueOf(priceFormat.format(pktMaster.getDouble("finalRapRate"))));
                            }
                            // Only the absolute value is shown for the average price and the
                            // total, so a negative server value shows as positive while
                            // finalPriceOrCarat keeps its sign.
                            if (pktMaster.has("finalPriceOrFinalCarat")) {
                                finalPriceOrCarat = pktMaster.getDouble("finalPriceOrFinalCarat");
                                averagePriceView.setText(priceFormat.format(Math.abs(finalPriceOrCarat)));
                            }
                            if (pktMaster.has("finalTotal")) {
                                caratText.setText(priceFormat.format(Math.abs(pktMaster.getDouble("finalTotal"))));
                            }
                        }

                        // Each parsed stone goes into both lists; allResults keeps the full set,
                        // so filtering of results must not remove from it.
                        this.results.add(result);
                        this.allResults.add(result);
                    }
                    // The adapter is notified and the loader dismissed once per page, after all
                    // rows are added, rather than per row.
                    resultAdapter.notifyDataSetChanged();
                    loadingDialog.dismiss();
                } else {
                    loadingDialog.dismiss();
                    if (this.results.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                    }
                }
            } else {
                loadingDialog.dismiss();
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            loadingDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(requireContext(), "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The request body is held by the dialog callback and sent only when Delete is pressed; Cancel
     * just closes the dialog.
     */
    private void showDeleteConfirm(JSONObject param) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmDeleteTitle)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantDeleteStone)));
        // Not cancelable, so back and outside taps cannot dismiss it; the user must pick one of
        // the two buttons.
        builder.setCancelable(false);

        builder.setPositiveButton(appContext.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                submitRequest(param);
            }
        });
        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();

        // getButton returns the buttons only after show(), so the typeface is applied after the
        // dialog appears.
        dialog.show();

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTypeface(UiUtils.loadDefaultFont(appContext));
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTypeface(UiUtils.loadDefaultFont(appContext));
    }
    static ImageView secondaryActionIcon;
    static ImageView listActionIcon;
    static ImageView bidActionIcon;
    static ImageView requestIcon;
    static ImageView extraActionIcon;
    static ImageView viewRequestIcon;
    static ImageView clearFilterIcon;
    static ImageView lockTermUpIcon;
    static ImageView moreActionIcon;
    public static String searchQuery;
    TextView wvdTitleText;
    TextView wvdValueText;
    TextView remainingTitleText;
    TextView remainingValueText;
    TextView finalPayableTitleText;
    TextView finalPayableValueText;
    TextView discPerText;
    TextView avgRapText;
    TextView viewRequestText;
    RelativeLayout tooltipContainer;
    String userId;
    TextView caratAvgText;
    TextView finalText;
    TextView totalText;
    TextView totalCaratText;
    TextView ebidTitleText;
    TextView finalTotalText;
    TextView newArrivalText;
    TextView holdText;
    TextView revisedText;
    TextView twinText;
    String volumeDiscountText = "";
    public List<DiscRange> discountRanges = new ArrayList<>();
    double totalCarat = 0;
    double total = 0;
    double Final = 0;
    double caratAvg = 0;
    double final_total = 0;
    double avg_rap = 0;
    double discPer = 0;
    boolean isTwin = false;
    boolean isHold = false;
    boolean isNewArrival = false;
    boolean isRevised = false;
    boolean isInViewing = false;
    /**
     * Pattern "0.00" always prints two decimals, e.g. 3.5 becomes "3.50".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    JSONObject discountData;

    // Shows the toolbar icons for the current view mode and fills in the selection summary.
    private void refreshView() {
        // In user view-request mode only the view-request and list icons are turned on here; the
        // others keep whatever visibility they already had.
        if (viewMode.equals(BidType2.valueOf("userViewRequest"))) {
            requestIcon.setVisibility(View.GONE);
            bidIcon.setVisibility(View.GONE);
            viewRequestIcon.setVisibility(View.VISIBLE);
            listActionIcon.setVisibility(View.VISIBLE);
        } else if (viewMode.equals(BidType2.valueOf("eBid"))) {
            bidIcon.setVisibility(View.VISIBLE);
            secondaryActionIcon.setVisibility(View.GONE);
            bidActionIcon.setVisibility(View.VISIBLE);
            requestIcon.setVisibility(View.VISIBLE);
            extraActionIcon.setVisibility(View.GONE);
            listActionIcon.setVisibility(View.GONE);
            moreActionIcon.setVisibility(View.GONE);
        } else {
            requestIcon.setVisibility(View.VISIBLE);
            listActionIcon.setVisibility(View.VISIBLE);
            viewRequestIcon.setVisibility(View.GONE);
            bidIcon.setVisibility(View.GONE);
        }
        // Only eBid mode wires the badge texts and the demand icons as click targets (their
        // branches reload through the e-bid adapter); the other modes show the badges without
        // making them clickable here.
        if (viewMode.equals(BidType2.valueOf("eBid"))) {
            newArrivalText.setOnClickListener(this);
            revisedText.setOnClickListener(this);
            viewRequestText.setOnClickListener(this);
            twinText.setOnClickListener(this);
            myDemandIcon.setOnClickListener(this);
            myDemandRedIcon.setOnClickListener(this);
            // In eBid mode with results, the summary is filled and the method returns early, so
            // the zeroing of the WVD, remaining and final-payable rows further down never applies
            // to eBid.
            if (results.size() != 0) {
                updateTitle();
                // The badge flags only ever make views visible here; hiding them is left to
                // resetAll, so a flag turning false does not hide its badge until the next reset.
                if (isHold) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    holdText.setVisibility(View.VISIBLE);
                }
                if (isTwin) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    twinText.setVisibility(View.VISIBLE);
                }
                if (isNewArrival) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    newArrivalText.setVisibility(View.VISIBLE);
                }
                if (isRevised) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    revisedText.setVisibility(View.VISIBLE);
                }
                // While viewing is in progress the view-request badge is hidden rather than shown,
                // so the user cannot request the same view again.
                if (isInViewing) {
                    badgeLayout.setVisibility(View.VISIBLE);
                    viewRequestText.setVisibility(View.GONE);
                }
                selectedCountText.setText(String.valueOf(selectedCount));
                // A total is NaN when an average was computed with no selected stones (0 / 0), so
                // each figure falls back to a literal zero instead of printing "NaN".
                if (Double.isNaN(totalCarat)) {
                    totalCaratText.setText("0");
                } else {
                    // Carat, final and carat-average totals are shown as absolute values, while
                    // total and final total keep their sign.
                    totalCaratText.setText(decimalFormat.format(Math.abs(totalCarat)));
                }
                if (Double.isNaN(total)) {
                    totalText.setText("0");
                } else {
                    totalText.setText(decimalFormat.format(total));
                }
                if (Double.isNaN(final_total)) {
                    finalTotalText.setText("0");
                } else {
                    finalTotalText.setText(decimalFormat.format(final_total));
                }
                if (Double.isNaN(Final)) {
                    finalText.setText("0");
                } else {
                    finalText.setText(decimalFormat.format(Math.abs(Final)));
                }
                if (Double.isNaN(caratAvg)) {
                    caratAvgText.setText("0");
                } else {
                    caratAvgText.setText(decimalFormat.format(Math.abs(caratAvg)));
                }
                if (Double.isNaN(avg_rap)) {
                    avgRapText.setText("$0");
                } else {
                    // String.format uses the default locale, unlike decimalFormat, so the decimal
                    // separator of these two figures can differ from the others on some devices.
                    avgRapText.setText("$" + String.format("%.2f", Double.valueOf(avg_rap)));
                }
                if (Double.isNaN(discPer)) {
                    discPerText.setText("0%");
                    return;
                }
                discPerText.setText(String.format("%.2f", Double.valueOf(discPer)) + "%");
                return;
            }
            // With no results in eBid mode, the stored discount data is reloaded in the background
            // and the title shows the element count kept from the last load.
            if (discountData != null) {
                new DiscountLoadTask(discountData.toString()).execute(new Void[0]);
                if (!viewMode.equals(BidType2.valueOf("eBid"))) {
                    return;
                }
                ebidTitleText.setText(appContext.getResources().getString(R.string.ebid) + "(" + totalElements + ")");
                return;
            }
        } else if (results.size() != 0) {
            updateTitle();
            if (isHold) {
                badgeLayout.setVisibility(View.VISIBLE);
                holdText.setVisibility(View.VISIBLE);
            }
            if (isTwin) {
                badgeLayout.setVisibility(View.VISIBLE);
                twinText.setVisibility(View.VISIBLE);
            }
            if (isNewArrival) {
                badgeLayout.setVisibility(View.VISIBLE);
                newArrivalText.setVisibility(View.VISIBLE);
            }
            if (isRevised) {
                badgeLayout.setVisibility(View.VISIBLE);
                revisedText.setVisibility(View.VISIBLE);
            }
            if (isInViewing) {
                badgeLayout.setVisibility(View.VISIBLE);
                viewRequestText.setVisibility(View.GONE);
            }
            selectedCountText.setText(String.valueOf(selectedCount));
            if (Double.isNaN(totalCarat)) {
                totalCaratText.setText("0");
            } else {
                totalCaratText.setText(decimalFormat.format(Math.abs(totalCarat)));
            }
            if (Double.isNaN(total)) {
                totalText.setText("0");
            } else {
                totalText.setText(decimalFormat.format(total));
            }
            if (Double.isNaN(final_total)) {
                finalTotalText.setText("0");
            } else {
                finalTotalText.setText(decimalFormat.format(final_total));
            }
            if (Double.isNaN(Final)) {
                finalText.setText("0");
            } else {
                finalText.setText(decimalFormat.format(Math.abs(Final)));
            }
            if (Double.isNaN(caratAvg)) {
                caratAvgText.setText("0");
            } else {
                caratAvgText.setText(decimalFormat.format(Math.abs(caratAvg)));
            }
            if (Double.isNaN(avg_rap)) {
                avgRapText.setText("$0");
            } else {
                avgRapText.setText("$" + String.format("%.2f", Double.valueOf(avg_rap)));
            }
            if (Double.isNaN(discPer)) {
                discPerText.setText("0%");
            } else {
                discPerText.setText(String.format("%.2f", Double.valueOf(discPer)) + "%");
            }
            // With zero selected stones, the summary panel is hidden and every money row is reset
            // to "$0", so stale values from an earlier selection never stay on screen.
            if (selectedCount == 0) {
                summaryLayout.setVisibility(View.GONE);
                wvdTitleText.setText(appContext.getResources().getString(R.string.wvd));
                wvdValueText.setText("$0");
                remainingTitleText.setText(appContext.getResources().getString(R.string.remainingToGet));
                remainingValueText.setText("$0");
                finalPayableTitleText.setText(appContext.getResources().getString(R.string.finalPayable));
                finalPayableValueText.setText("$0");
            }
            return;
        }
        // Reached when there are no results and, in eBid mode, no stored discount data either.
        resetAll();
    }

    /**
     * Asks before adding to the cart; the request is sent only on confirm and only when the JSON
     * object has at least one key.
     */
    private void showAddToCartDialog(JSONObject wishlistObj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmAddCart)));
        builder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantAddStoneCart)));
        builder.setCancelable(false);
        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (wishlistObj != null && wishlistObj.length() > 0) {
                    sendSecondaryRequest(wishlistObj);
                }
            }
        });
        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        // getButton returns the buttons only after show() has built the dialog, so the typeface
        // must be set after this call.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    /**
     * Shows the volume-discount tooltip anchored to the given view inside tooltipContainer; the
     * text comes from volumeDiscountText, which must already be prepared.
     */
    private void showVolumeDiscountTooltip(View relativeLayout) {
        appContext.getResources().getDimensionPixelOffset(R.dimen.tooltip_width);
        int tipColor = ContextCompat.getColor(appContext, R.color.text_black);
        appContext.getResources().getDimensionPixelOffset(R.dimen.margin_5dp);
        appContext.getResources().getDimensionPixelSize(R.dimen.tip_dimen_small);
        int tipSize = appContext.getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
        int tipRadius = appContext.getResources().getDimensionPixelOffset(R.dimen.tip_radius);
        View tooltipView = getLayoutInflater().inflate(R.layout.volume_discount_tooltip_layout, null);
        LinearLayout linearLayout = (LinearLayout) tooltipView.findViewById(R.id.linearToolTip);
        TextView volDiscText = (TextView) tooltipView.findViewById(R.id.txtVolDisc);
        TextView volDiscRangeText = (TextView) tooltipView.findViewById(R.id.txtVolDiscRange);
        // With no discount ranges, the tooltip is shown with whatever placeholder text the layout
        // holds.
        if (discountRanges.size() > 0) {
            appContext.getResources().getString(R.string.volDiscTitle1);
            discountRanges.get(0).getMin();
            appContext.getResources().getString(R.string.volDiscTitle2);
            volDiscText.setText(volumeDiscountText);
            // The range list is written into a hidden view, so only the summary line is visible.
            volDiscRangeText.setVisibility(View.GONE);
            // List.toString gives "[a, b]"; removing brackets and commas leaves the items
            // separated by spaces.
            volDiscRangeText.setText(discountRanges.toString().replace("[", " ").replace(",", "").replace("]", ""));
        }
        new Tooltip.TooltipBuilder(appContext)
                .anchor(relativeLayout, 1).animate(
                    new TooltipAnimation(4, 400)).autoAdjust(true).
                content(tooltipView).withShadow(true).cancelable(true)
                .withTip(new Tooltip.TooltipStyle(tipSize, tipSize, tipColor, tipRadius))
                .into(tooltipContainer).cancelable(true).show();
    }

    /**
     * Outside eBid mode the user picks wishlist notifications in a dialog; in eBid mode the
     * discounts are sent straight away without a dialog.
     */
    private void showWishlistDialog(List<Discount> wishlistCartDetails) {
        if (!viewMode.equals(BidType2.valueOf("eBid"))) {

            Dialog wishlistDialog = new Dialog(appContext);
            wishlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            wishlistDialog.setCancelable(false);
            wishlistDialog.setContentView(R.layout.wishlist_alert_layout);
            ImageView imgClose = (ImageView) wishlistDialog.findViewById(R.id.imgClose);
            TextView btnWishList = (TextView) wishlistDialog.findViewById(R.id.txtWishList);
            TextView discHint = (TextView) wishlistDialog.findViewById(R.id.txtCancel);
            CheckBox checkDisc = (CheckBox) wishlistDialog.findViewById(R.id.chkDisc);
            CheckBox checkPriceRev = (CheckBox) wishlistDialog.findViewById(R.id.chkPriceRevised);
            CheckBox checkBoxAvail = (CheckBox) wishlistDialog.findViewById(R.id.chkAvailable);
            LinearLayout linearDiscount = (LinearLayout) wishlistDialog.findViewById(R.id.discLayout);
            TextView offerStoneId = (TextView) wishlistDialog.findViewById(R.id.offer_stone_id);
            TextView offerDiscount = (TextView) wishlistDialog.findViewById(R.id.offer_discount);
            TextView caratText = (TextView) wishlistDialog.findViewById(R.id.txtCTS);
            EditText discount = (EditText) wishlistDialog.findViewById(R.id.add_disc);
            EditText carat = (EditText) wishlistDialog.findViewById(R.id.edtAddCts);
            discount.setFilters(new InputFilter[]{new DecimalInputFilter(2, 2, discount)});
            carat.setFilters(new InputFilter[]{new DecimalInputFilter(8, 2, carat)});
            checkDisc.setTypeface(UiUtils.loadDefaultFont(appContext));
            checkPriceRev.setTypeface(UiUtils.loadDefaultFont(appContext));
            checkBoxAvail.setTypeface(UiUtils.loadDefaultFont(appContext));
            // Starts true and becomes false as soon as any stone is on hold, so the loop below
            // stops at the first held stone.
            boolean isAllHold = true;
            ArrayList<PlaceOffer> placeOffers = new ArrayList<>();

            int i = 0;
            while (true) {
                if (i >= wishlistCartDetails.size()) {
                    break;
                } else if (wishlistCartDetails.get(i).isHold()) {
                    isAllHold = false;
                    break;
                } else {
                    i++;
                }
            }

            // The availability notification only applies to stones on hold.
            if (isAllHold) {
                checkBoxAvail.setEnabled(false);
                checkBoxAvail.setChecked(false);
                checkBoxAvail.setClickable(false);
            }
            checkBoxAvail.setTextColor(appContext.getResources().getColor(R.color.text_black));
            // Offer fields for discount or per-carat price are only offered for a single stone,
            // because the watchers and submit code read index 0 only.
            if (wishlistCartDetails.size() == 1) {
                checkDisc.setVisibility(View.VISIBLE);
                offerStoneId.setText(wishlistCartDetails.get(0).getSerialNo());
                offerDiscount.setText(wishlistCartDetails.get(0).getDiscount());
                caratText.setText(wishlistCartDetails.get(0).getPerCaratPrice());
            } else {
                checkDisc.setVisibility(View.GONE);
            }
            checkDisc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the discount box shows the discount inputs and
                    // disables the wishlist button; unchecking hides them and
                    // enables the button again.
                    TextView textView = btnWishList;
                    int visibility = View.VISIBLE;
                    if (isChecked) {
                        textView.setEnabled(false);
                        btnWishList.setClickable(false);
                    } else {
                        textView.setEnabled(true);
                        btnWishList.setClickable(true);
                        visibility = View.GONE;
                    }
                    linearDiscount.setVisibility(visibility);
                }
            });
            // Discount and per-carat price are mutually exclusive: typing a discount locks the
            // price field, and clearing it unlocks both.
            discount.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString().equals("")) {
                        carat.setEnabled(true);
                        carat.setClickable(true);
                        discount.setEnabled(true);
                        discount.setClickable(true);
                        discount.setHint("");
                        carat.setHint("");
                        // Clearing the field rebuilds the single offer entry for the first stone
                        // with placeholder values and marks the discount as unset.
                        placeOffers.clear();
                        placeOffers.add(0, new PlaceOffer(-999.0D, -999.0D, wishlistCartDetails.get(0).getSerialNo()));
                        placeOffers.get(0).setDiscount(false);
                    } else {
                        carat.setEnabled(false);
                        carat.setClickable(false);
                        discount.setEnabled(true);
                        discount.setClickable(true);
                    }
                    // Runs on every change, including clearing, so the derived price and the
                    // button state follow the discount field.
                    updatePriceFromDiscount(wishlistCartDetails, 0, carat, discount, btnWishList);
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
            });
            // Mirror of the discount watcher: typing a price locks the discount field, and
            // clearing it unlocks both and marks the carat value as unset.
            carat.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().equals("")) {
                        carat.setEnabled(true);
                        carat.setClickable(true);
                        discount.setEnabled(true);
                        discount.setClickable(true);
                        discount.setHint("");
                        carat.setHint("");
                        placeOffers.clear();
                        placeOffers.add(0, new PlaceOffer(-999.0, -999.0, wishlistCartDetails.get(0).getSerialNo()));
                        placeOffers.get(0).setCarat(false);
                    } else {
                        carat.setEnabled(true);
                        carat.setClickable(true);
                        discount.setEnabled(false);
                        discount.setClickable(false);
                    }
                    updateDiscountFromPrice(wishlistCartDetails, 0, carat, discount, btnWishList);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wishlistDialog.dismiss();
                }
            });
            // Builds two payloads: the first holds per-stone notification settings for every
            // stone, the second holds the user's offered discount and price and is filled only for
            // a single stone.
            btnWishList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double caratDis = 0.0d;
                    boolean isDiscounted = false;
                    if (wishlistCartDetails.size() == 1) {
                        // The price is parsed only to reject non-numeric text; the raw trimmed
                        // string is what gets sent as userPerCaratePrice.
                        if (!TextUtils.isEmpty(carat.getText().toString().trim())) {
                            Double.parseDouble(carat.getText().toString().trim());
                        }
                        // A typed discount wins over the field hint when the discount-change
                        // notification is requested.
                        if (!TextUtils.isEmpty(discount.getText().toString().trim())) {
                            caratDis = Double.parseDouble(discount.getText().toString().trim());
                            isDiscounted = true;
                        }
                    }
                    JSONObject notificationJson = new JSONObject();
                    JSONObject offerJson = new JSONObject();
                    try {
                        notificationJson.put("userId", userId);
                        offerJson.put("userId", userId);
                        // flag2 is set only on the offer payload, which keeps it apart from the
                        // notification payload.
                        offerJson.put("flag2", true);
                        JSONArray notificationArray = new JSONArray();
                        JSONArray offerArray = new JSONArray();
                        int i = 0;
                        if (wishlistCartDetails.size() == 1) {
                            JSONObject stoneNotifyJson = new JSONObject();
                            stoneNotifyJson.put("pktMasterId", wishlistCartDetails.get(0).getPktMasterId());
                            // The availability notification can only be true for a stone on hold;
                            // others always send false, whatever the checkbox shows.
                            if (wishlistCartDetails.get(0).isHold()) {
                                stoneNotifyJson.put("isAvailableNoti", checkBoxAvail.isChecked());
                            } else {
                                stoneNotifyJson.put("isAvailableNoti", false);
                            }
                            stoneNotifyJson.put("isPriceRevNoti", checkPriceRev.isChecked());
                            stoneNotifyJson.put("dispDisc", wishlistCartDetails.get(0).getDiscount());
                            if (checkDisc.isChecked()) {
                                if (isDiscounted) {
                                    stoneNotifyJson.put("discountChangeNoti", caratDis);
                                } else {
                                    stoneNotifyJson.put("discountChangeNoti", discount.getHint().toString().trim());
                                }
                            }
                            notificationArray.put(stoneNotifyJson);
                            JSONObject stoneOfferJson = new JSONObject();
                            stoneOfferJson.put("pktMasterId", wishlistCartDetails.get(0).getPktMasterId());
                            stoneOfferJson.put("userDiscount", discount.getText().toString().trim());
                            stoneOfferJson.put("userPerCaratePrice", carat.getText().toString().trim());
                            offerArray.put(stoneOfferJson);
                        } else {
                            while (i < wishlistCartDetails.size()) {
                                JSONObject stoneNotifyJson = new JSONObject();
                                stoneNotifyJson.put("pktMasterId", wishlistCartDetails.get(i).getPktMasterId());
                                stoneNotifyJson.put("dispDisc", wishlistCartDetails.get(i).getDiscount());
                                if (wishlistCartDetails.get(i).isHold()) {
                                    stoneNotifyJson.put("isAvailableNoti", checkBoxAvail.isChecked());
                                } else {
                                    stoneNotifyJson.put("isAvailableNoti", false);
                                }
                                stoneNotifyJson.put("isPriceRevNoti", checkPriceRev.isChecked());
                                notificationArray.put(stoneNotifyJson);
                                i++;
                            }
                        }
                        // listOfJsonObject is added only when non-empty, so the offer payload for
                        // several stones carries just the user id and flag.
                        if (notificationArray.length() > 0) {
                            notificationJson.put("listOfJsonObject", notificationArray);
                        }
                        if (offerArray.length() > 0) {
                            offerJson.put("listOfJsonObject", offerArray);
                        }
                        // Tells the confirmation step whether the offer payload should be sent
                        // too: only for one stone with the discount box checked.
                        boolean sendOffer = wishlistCartDetails.size() == 1 && checkDisc.isChecked();
                        showWishListConfirm(notificationJson, offerJson, sendOffer);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog closes even when building the JSON failed, in which case nothing
                    // is sent.
                    wishlistDialog.dismiss();
                }
            });
            discHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wishlistDialog.dismiss();
                }
            });
            wishlistDialog.show();
            // Sets width to MATCH_PARENT and height to WRAP_CONTENT; this must come
            // after show(), because the window layout is applied when the dialog is shown.
            wishlistDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return;
        }

        sendDiscounts(wishlistCartDetails);
    }
    CountDownTimer countDownTimer;
    TextView bidTotalText, remainingLabel, countdownText, finalPayableLabel;
    static ImageView actionIconN3, actionIconO3, actionIconP3, actionIconR3, actionIconT3;
    String searchText = "", filterText = "";
    LinearLayout countdownLayout;
    JSONObject filterJson;
    JSONObject lastResponse;
    List<VolumeDiscount> volumeDiscounts = new ArrayList<>();
    double offerCarat = 0, offerDiscount = 0, offerTotal = 0, offerMinimum = 0, offerMaximum = 0;

    int pageIndex = 0;
    int pageSize = 50;

    public static String bidTerms = "";
    public static String bidTermsDays = "";
    public static boolean termsLoaded = false;
    public static List<BidTermsData> bidTermsAll = new ArrayList<>();
    private List<String> savedDiscountNames = new ArrayList<>();
    boolean isNewArrivalFilter = false, isRevisedPriceFilter = false, isTwinStoneFilter = false;

    /**
     * Starts a countdown that ticks every second until the bid session ends.
     * @param countdownMillis remaining duration in milliseconds
     */
    private void startCountdown(long countdownMillis) {
        // Ticks every 1000 ms for the full duration. onFinish does nothing, so the last shown
        // value stays on screen after the timer ends.
        countDownTimer = new CountDownTimer(countdownMillis, 1000) {

            public void onTick(long millisUntilFinished) {
                // Minutes and seconds wrap at 60, but hours do not wrap at 24. For example,
                // 90061000 ms shows as "25:01:01".
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)));
                // Each field is zero-padded to at least two digits, so 5 s shows as "00:00:05".
                // Hours above 99 widen the field.
                String timeLeftFormatted = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                countdownText.setText(timeLeftFormatted);
            }

            public void onFinish() {
            }
        }.start();
    }

    /**
     * Deletes the bid and removes the matching stone from the list.
     * @param object request payload
     * @param pktMasterId packet id of the stone to remove
     */
    private void cancelBid(JSONObject object, String pktMasterId) {
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.deleteBidMultipleUrl, object, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        // Rows are matched by packet id. The title and adapter refresh only after
                        // the server confirms the delete with status 200.
                        for (int i = 0; i < results.size(); i++) {
                            if (results.get(i).getPktMasterId().equals(pktMasterId)) {
                                results.remove(i);
                            }
                        }
                        resultAdapter2.notifyDataSetChanged();
                        // The title count is rebuilt from the list after removal, so it shows the
                        // remaining rows.
                        demandTitle.setText(appContext.getResources().getString(R.string.myBidStone) + "(" + results.size() + ")");
                    } else {
                        // For any non-200 status, the server message is shown and the list is left
                        // as it was.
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
     * Submits tracking data for the current user.
     * @param data other tracking payload
     */
    private void submitOtherData(String data) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("otherData", data);
            // Tracking errors and responses are ignored and no loader is shown, so a failure never
            // interrupts the user.
            JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveUserTrackingUrl, object, false, new ResponseCallback() {
                @Override
                public void onError(String errorMessage) {
                }

                @Override
                public void onSuccess(String responseBody) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the given request and resets the screen on success.
     * @param data request payload
     */
    private void submitRequest(JSONObject data) {
        JsonApi.postJsonChecked(requireActivity(), ApiUrls.deleteMultipleUserViewRequestUrl, data, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        // The screen is reset only on status 200. Other statuses keep the current
                        // state and show the server message.
                        resetAll();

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
     * Calculates the combined discounted price for all discount rows.
     * @param discount selected discount percentage
     */
    private void calculateDiscountTotal(double discount) {
        // Reset first because the loop accumulates into the field. Without the reset, repeated
        // calls would add onto the previous total.
        discountedTotal = 0;
        for (int i = 0; i < discounts.size(); i++) {
            double firstValue = 0.0;
            // Rows that already have a view request are exempt from the 0.5% charge. All other
            // rows pay it.
            if (discounts.get(i).isHasViewRequest()) {
                firstValue = 0.0;
            } else {
                firstValue = 0.5;
            }
            // Each row's total is reduced by the selected discount. Rows without a view request
            // also lose another 0.5%. For example, a total of 1000 with discount 10 and no view
            // request gives 1000 × 0.90 × 0.995 = 895.5. With a view request it gives 900.
            double tb_total = Double.valueOf(discounts.get(i).getTotal()) * ((100 - discount) / 100) * ((100 - firstValue) / 100);
            discountedTotal = discountedTotal + tb_total;
        }
        // An empty discount list, or totals that sum to zero or less, skips the server call.
        // Instead it shows $0 and 0% and clears deductedPercent, so no stale estimate stays on
        // screen.
        if (discountedTotal > 0) {
            loadDiscountSummary(discountedTotal);
        } else {
            commonDiscountAmountText.setText("$" + 0);
            discountPercent.setText(0 + "%");
            deductedPercent = 0.0;
        }
    }

    /**
     * Updates one edited eBid row.
     * @param rowJson updated row data
     * @param rowId row id to update
     */
    private void updateBid(JSONObject rowJson, String rowId) {
        // The row id is appended directly to the base URL, so it must already be path-safe.
        String url = ApiUrls.editEbidUrl + rowId;
        JsonApi.putJson(requireActivity(), url, rowJson, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                // Transport errors and non-200 statuses both show the same error dialog.
                showErrorDialog(requireActivity());
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    } else {
                        showErrorDialog(requireActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Confirms adding a selection to the wish list.
     * @param stoneRowJson selected row; nothing is saved when it is empty
     * @param selectedStonesArray stone data passed on to the save call
     * @param callConfirmApi flag passed on to the save call
     */
    private void showWishListConfirm(final JSONObject stoneRowJson, final JSONObject selectedStonesArray, final boolean callConfirmApi) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext);
        alertDialogBuilder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.confirmWishListTitle)));
        alertDialogBuilder.setMessage(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.doYouWantAddStoneWishList)));
        // Not cancelable, so the user must pick one of the two buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty or null row closes the dialog without saving anything.
                if (stoneRowJson != null && stoneRowJson.length() > 0) {
                    saveBidAndRefresh(stoneRowJson, selectedStonesArray, callConfirmApi);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // getButton returns the buttons only after show() has created them. Setting the typeface
        // before show would fail.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    /**
     * Loads the bid-screen terms and collects their distinct type names.
     */
    private void loadBidTermTypes() {
        // Both lists are cleared before the request is sent and stay empty until the response
        // arrives. They also stay empty if the request fails or the response has no data.
        bidTermsAll.clear();
        savedDiscountNames.clear();
        String bidTermsUrl = ApiUrls.getTermsUrl;
        JsonApi.getJson(requireActivity(), bidTermsUrl, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                Logger.log(TAG, "getTermsBid onError: " + errorMessage);
                ToastUtils.showToast(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String responseBody) {
                Type mType = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();
                GsonBuilder gsonBuilder = new GsonBuilder();
                BaseModelAPIResponse<BidTermsData> response = gsonBuilder.create().fromJson(responseBody, mType);
                // A null or empty data list leaves both lists empty.
                if (response.getData() != null && response.getData().size() > 0) {
                    for (int i = 0; i < response.getData().size(); i++) {
                        // Only terms flagged for the bid screen are kept. The other terms are
                        // dropped from both lists.
                        if (response.getData().get(i).getWebIsBidScr()) {
                            bidTermsAll.add(response.getData().get(i));
                            savedDiscountNames.add(response.getData().get(i).getWebTYPENAME());
                        }
                    }
                    // A LinkedHashSet removes repeated type names but keeps the order in which
                    // each name first appeared. For example, A, B, A becomes A, B.
                    LinkedHashSet<String> hashSet = new LinkedHashSet<>(savedDiscountNames);
                    savedDiscountNames.clear();
                    savedDiscountNames.addAll(hashSet);
                }
            }
        });
    }

    /**
     * Loads same-day, next-day and upcoming options and opens the time selection dialog.
     * @param sendJson selected stone row
     */
    private void showDeliveryDialog(final JSONObject sendJson) {
        String url = ApiUrls.getSameDayNextDayUrl;
        JsonApi.getJson(requireActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        JSONObject dataObject = response.getJSONObject("data");
                        String sameDay = "", nextDay = "", upcoming = "";
                        // Missing or null keys leave empty strings, which are passed on to the
                        // dialog as they are.
                        if (dataObject.has("sameDay") && !dataObject.isNull("sameDay")) {
                            sameDay = dataObject.getString("sameDay");
                        }
                        if (dataObject.has("nextDay") && !dataObject.isNull("nextDay")) {
                            nextDay = dataObject.getString("nextDay");
                        }
                        if (dataObject.has("upcoming") && !dataObject.isNull("upcoming")) {
                            upcoming = dataObject.getString("upcoming");
                        }
                        // When viewReq is absent, searchText keeps its earlier value, which is
                        // then passed to the dialog.
                        if (dataObject.has("viewReq") && !dataObject.isNull("viewReq")) {
                            searchText = dataObject.getString("viewReq");
                        }
                        String listType = "";
                        // The dialog receives "Ebid1" only in eBid mode. Every other mode passes
                        // an empty string.
                        if (viewMode.equals(BidType2.valueOf("eBid"))) {
                            listType = "Ebid1";
                        }
                        TimeSelectionDialog timeSelectionDialog = new TimeSelectionDialog(sameDay, nextDay, upcoming, sendJson, searchText, listType);
                        // The cast requires appContext to be an AppCompatActivity. Any other
                        // context type throws here.
                        timeSelectionDialog.show(((AppCompatActivity) appContext).getSupportFragmentManager(), timeSelectionDialog.getTag());
                    } else {
                        // Non-200 responses show a generic retry message instead of the server
                        // message.
                        ToastUtils.showToast(appContext, appContext.getResources().getString(R.string.tryAgain));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Loads eBid/revised-price/demand/view-request rows for the current view mode.
     */
    private void loadViewModeStones(int pageIndex, boolean isLoader, boolean isBidConfirm, boolean isDemandStoneList) {
        // A null viewMode loads nothing and leaves the current list unchanged.
        if (viewMode != null) {
            if (viewMode.equals(BidType2.valueOf("eBid"))) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userId", userId);
                    // Each filter flag is sent only when set. Unset filters are omitted from the
                    // body, never sent as false.
                    if (isNewArrivalFilter) {
                        jsonObject.put("isNewArrivalFilter", true);
                    }
                    if (isTwinStoneFilter) {
                        jsonObject.put("isTwinStoneFilter", true);
                    }
                    if (isRevisedPriceFilter) {
                        jsonObject.put("isRevisedPriceFilter", true);
                    }
                    if (isInViewFilter) {
                        jsonObject.put("isInViewFilter", true);
                    }
                    if (isDemandStoneList) {
                        jsonObject.put("isMyDemand", true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = "";
                // The confirm variant uses a different URL that takes an extra trailing true
                // argument. Argument order must match each format string.
                if (isBidConfirm) {
                    // userId is URL-encoded so reserved characters do not break the path or query.
                    url = String.format(ApiUrls.getEbidStonesPageMobileUrl, Uri.encode(userId), pageIndex, pageSize, true);
                } else {
                    url = String.format(ApiUrls.getEbidStonesPageUrl, Uri.encode(userId), pageIndex, pageSize);
                }
                JsonApi.postJsonChecked(requireActivity(), url, jsonObject, isLoader, new ResponseCallback() {
                    @Override
                    public void onError(String errorMessage) {
                        ToastUtils.showToast(appContext, errorMessage);
                    }

                    @Override
                    public void onSuccess(String responseBody) {
                        populateResults(responseBody, isBidConfirm, isDemandStoneList);
                    }
                });
            } else {
                String url = "";
                // Modes other than eBid are fetched with GET and no body. Each URL takes its
                // arguments in its own order.
                if (viewMode.equals(BidType2.valueOf("revisedPrice"))) {
                    url = String.format(ApiUrls.getRecentDiscountChangedStonesPageUrl, Uri.encode(userId), pageIndex, pageSize);
                } else if (viewMode.equals(BidType2.valueOf("DemandList"))) {
                    url = String.format(ApiUrls.getDemandWidgetByUserIdUrl, pageIndex, pageSize, Uri.encode(userId));
                } else if (viewMode.equals(BidType2.valueOf("userViewRequest"))) {
                    url = String.format(ApiUrls.getAllUserViewRequestUrl, Uri.encode(userId), pageIndex, pageSize);
                }
                JsonApi.getJson(requireActivity(), url, new JSONObject(), isLoader, new ResponseCallback() {
                    @Override
                    public void onError(String errorMessage) {
                        ToastUtils.showToast(appContext, errorMessage);
                    }

                    @Override
                    public void onSuccess(String responseBody) {
                        try {
                            JSONObject response = new JSONObject(responseBody);
                            if (viewMode.equals(BidType2.valueOf("revisedPrice")) || viewMode.equals(BidType2.valueOf("eBid"))) {
                                parseStonesResponse(responseBody);
                            } else if (viewMode.equals(BidType2.valueOf("DemandList"))) {
                                parseResults(response);
                            } else if (viewMode.equals(BidType2.valueOf("userViewRequest"))) {
                                parseSearchResponse(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads the eBid countdown from the server, then loads the terms.
     */
    private void loadCountdown() {
        JsonApi.getJson(requireActivity(), ApiUrls.getEBidCountDownUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.getInt("status");
                    if (status == 200 && response.has("data")) {
                        // The layout is shown as soon as the data object exists. It stays visible
                        // even if the times are missing or fail to parse and no timer starts.
                        countdownLayout.setVisibility(View.VISIBLE);
                        JSONObject dataObject = response.getJSONObject("data");
                        String currentTime = "", endtTime = "";
                        if (dataObject.has("currentTime") && !dataObject.isNull("currentTime")) {
                            currentTime = dataObject.getString("currentTime");
                        }
                        if (dataObject.has("endTime") && !dataObject.isNull("endTime")) {
                            endtTime = dataObject.getString("endTime");
                        }
                        // Both times are required. If either is missing, no timer is created.
                        if (!currentTime.isEmpty() && !endtTime.isEmpty()) {
                            // Both server times must match this pattern exactly, including
                            // milliseconds. If either fails to parse, the ParseException is caught
                            // and no countdown starts.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            Date currenttimeTime = sdf.parse(currentTime);
                            Date endTimeTime = sdf.parse(endtTime);
                            long difference = UiUtils.getDateDifference(currenttimeTime, endTimeTime);
                            startCountdown(difference);
                        }
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // This is called right after the countdown request is queued, not from its callback. Terms
        // and fees load whether or not the countdown succeeds, and in no fixed order relative to
        // it.
        loadTermsAndFee();
    }

    /**
     * Loads filtered stone content for the given filter payload.
     * @param sendJson filter payload
     */
    private void loadStoneContent(JSONObject sendJson) {
        // The filter is kept before the request is sent, so later page loads can reuse it even if
        // this request fails.
        filterJson = sendJson;
        String url = String.format(ApiUrls.getStonesViaLazyLoadingPageUrl, pageIndex, pageSize, userId);
        JsonApi.postJsonChecked(requireActivity(), url, sendJson, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    // The raw response is stored before parsing the content. If the data or
                    // content object is missing, the JSONException is caught and
                    // handleSearchResponse is skipped.
                    lastResponse = response;
                    JSONObject dataObject = response.getJSONObject("data").getJSONObject("content");
                    handleSearchResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the server-calculated discount summary for the given total.
     * @param price discounted total
     */
    private void loadDiscountSummary(double price) {
        // All summary fields are cleared before the request. A failed call, a non-200 status, or
        // missing keys then leave zeros rather than values from an earlier total.
        deductedPercent = 0;
        offerCarat = 0;
        offerDiscount = 0;
        offerTotal = 0;
        offerMinimum = 0;
        offerMaximum = 0;
        String url = String.format(ApiUrls.getEstimationWvdUrl, userId, price);
        JsonApi.getJson(requireActivity(), url, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    int status = response.getInt("status");
                    if (status == 200 && response.has("data")) {
                        JSONObject dataObject = response.getJSONObject("data");
                        // Each key is read only when it is present and non-null. Absent keys keep
                        // the zero set above. The field names differ from the server keys, so map
                        // them as written here.
                        if (dataObject.has("WVD_PER") && !dataObject.isNull("WVD_PER")) {
                            offerCarat = dataObject.getDouble("WVD_PER");
                        }
                        if (dataObject.has("WVD_AMOUNT") && !dataObject.isNull("WVD_AMOUNT")) {
                            offerDiscount = dataObject.getDouble("WVD_AMOUNT");
                        }
                        if (dataObject.has("REMAINING_AMT") && !dataObject.isNull("REMAINING_AMT")) {
                            offerTotal = dataObject.getDouble("REMAINING_AMT");
                        }
                        if (dataObject.has("REMAINING_PER") && !dataObject.isNull("REMAINING_PER")) {
                            offerMinimum = dataObject.getDouble("REMAINING_PER");
                        }
                        if (dataObject.has("DEDUCT_WVD_PER") && !dataObject.isNull("DEDUCT_WVD_PER")) {
                            deductedPercent = dataObject.getDouble("DEDUCT_WVD_PER");
                        }
                        if (dataObject.has("TOTAL_CONFIRM_AMOUNT") && !dataObject.isNull("TOTAL_CONFIRM_AMOUNT")) {
                            offerMaximum = dataObject.getDouble("TOTAL_CONFIRM_AMOUNT");
                        }
                        // Runs only on a 200 response that has data. On error the zeros set above
                        // stay, and the displayed price is not refreshed.
                        showDiscountedPrice(deductedPercent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the bid terms text and stores it.
     */
    private void loadBidTermsText() {
        String termsUrl = ApiUrls.getFperNoteBidUrl;
        JsonApi.getJson(requireActivity(), termsUrl, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                Logger.log(TAG, "getTermsBid onError: " + errorMessage);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    // Terms are stored only when the status is 200 and data exists. Failures are
                    // only logged, so the previously stored terms stay.
                    if (response.getInt("status") == 200 && response.has("data")) {
                        String data = response.getString("data");
                        PrefsStore.setFperNote(appContext, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the stone's rate percentage after the given discount, the view-request
     * charge and the selected sale terms are applied to its gRap price.
     */
    private double calculateStoneRate(int position, double discount) {
        double firstValue = 0.0;
        // Same 0.5% view-request rule as calculateDiscountTotal. Keep the two in step so list
        // rates and totals agree.
        if (results.get(position).isHasViewRequest()) {
            firstValue = 0.0;
        } else {
            firstValue = 0.5;
        }
        double rapPrice = Double.parseDouble(results.get(position).getgRap());
        double stoneDiscount = Double.parseDouble(results.get(position).getgRap());
        // The same gRap value is used as both numerator and denominator, so the returned rate
        // depends only on the three factors. For example, discount 10, no view request and a sale
        // value of 1 give 0.90 × 0.995 × 0.99 = 0.886545. That makes per 88.6545, and the method
        // returns 11.3455. A gRap of 0 gives 0/0, which is NaN.
        double formulaResult = stoneDiscount * ((100 - discount) / 100) * ((100 - firstValue) / 100) * ((100 - getSignedSaleValue(bidTerms, bidTermsDays)) / 100);
        // Converts the reduced price back to a percentage of the gRap price. The method then
        // returns how far below gRap it lies.
        double per = (formulaResult / rapPrice) * 100;
        return 100 - per;
    }
    Button confirmButton, cancelButton;
    List<String> bidTermTitles = new ArrayList<>();
    TextView changeTermText, selectedTermText;
    TextView clearText, ratioText, discountLabel;
    static ImageView clearIcon, refreshIcon, cartIcon, selectAllIcon, changeTermIcon, termInfoIcon, changeTermUpIcon, sortIcon, noFilterIcon, newArrivalIcon, twinStoneIcon, inViewIcon, revisedPriceIcon;
    JSONObject bidResponseObject;
    JSONObject pendingRequest, ebidJson;
    boolean bidded = false;

    public BidListFragment() {

    }

    @SuppressLint("ValidFragment")
    public BidListFragment(BidType2 viewType) {
        this.viewMode = viewType;
        this.bidType = viewType;
    }

    public BidListFragment(BidType2 viewMode, JSONObject pendingRequest, JSONObject ebidJson) {
        this.viewMode = viewMode;
        this.bidType = viewMode;
        this.pendingRequest = pendingRequest;
        this.ebidJson = ebidJson;
    }

    /**
     * Returns the sale value of the first term matching both name and days, ignoring case. Yields
     * 0 when the list is empty, nothing matches, or the value does not parse, so 0 cannot be told
     * apart from a real zero.
     */
    public static double getSaleValue(String webTypeName, String webTypeDays) {
        double saleValue = 0;
        try {
            if (bidTermsList.size() > 0) {
                for (int i = 0; i < bidTermsList.size(); i++) {
                    if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(webTypeName) && bidTermsList.get(i).getWebTYPEDAYS().equalsIgnoreCase(webTypeDays)) {
                        saleValue = Double.parseDouble(bidTermsList.get(i).getSaleTYPEVALUE());
                        return saleValue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saleValue;
    }

    // Charged terms are returned as negative values.
    public static double getSignedSaleValue(String webTypeName, String webTypeDays) {
        double saleValue = 0;
        try {
            if (bidTermsList.size() > 0) {
                for (int i = 0; i < bidTermsList.size(); i++) {
                    if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(webTypeName) && bidTermsList.get(i).getWebTYPEDAYS().equalsIgnoreCase(webTypeDays)) {
                        String sign = bidTermsList.get(i).getSaleTYPEVALUE();
                        if (bidTermsList.get(i).getIsCHARGE()){
                            sign= "-"+sign;
                        }
                        saleValue = Double.parseDouble(sign);
                        return saleValue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saleValue;
    }

    private void loadBidTerms() {
        String url = ApiUrls.getTermsBidUrl;
        JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String jsonResponse) {

                Type typeObject = new TypeToken<BaseModelAPIResponse<BidTermsData>>() {
                }.getType();
                BaseModelAPIResponse<BidTermsData> response = new GsonBuilder().create().fromJson(jsonResponse, typeObject);
                // A null or empty data list leaves the previous bidTermsList and titles untouched.
                if (response.getData() != null && response.getData().size() > 0) {
                    // bidTermsList is static, so the loaded terms are shared with every instance
                    // and with the static lookups below.
                    bidTermsList = response.getData();
                    for (int i = 0; i < bidTermsList.size(); i++) {
                        bidTermTitles.add(bidTermsList.get(i).getWebTYPENAME());
                    }
                    // Drop duplicate titles while keeping their order
                    LinkedHashSet<String> hashSet = new LinkedHashSet<String>(bidTermTitles);
                    bidTermTitles.clear();
                    bidTermTitles.addAll(hashSet);
                }

            }

            @Override
            public void onError(String message) {
                Logger.log(TAG, "getTermsBid onError: " + message);
                ToastUtils.showToast(BidListFragment.appContext, message);
            }
        });
    }

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id yields -1, which matches nothing in downloadIds, so the list is left
            // unchanged.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The id is removed by value via Long.valueOf; remove(long) would be taken as an
            // index. The notification fires only once every tracked download has finished.
            downloadIds.remove(Long.valueOf(downloadId));
            if (downloadIds.isEmpty()) {
                String channelId = "download_complete";
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(appContext, channelId)
                                .setSmallIcon(R.drawable.ic_notification2)
                                .setContentTitle("Gem Auctions")
                                .setContentText("Download completed")
                                .setAutoCancel(true);

                NotificationManager mNotifyMgr =
                        (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mNotifyMgr.createNotificationChannel(new NotificationChannel(channelId, "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
                }
                // Fixed id 455 means each completion notice replaces the previous one instead of
                // stacking.
                mNotifyMgr.notify(455, mBuilder.build());
            }
        }
    };

    public BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogHelper.isNetworkAvailable(appContext)) {
                String filterObj = intent.getStringExtra("filterObj");
                try {
                    // If filterObj is not valid JSON, bidResponseObject keeps its previous value
                    // and is still used below.
                    bidResponseObject = new JSONObject(filterObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String revisedObject = PrefsStore.getRevisedFilterObject(appContext);
                // A stored revised filter means a filter is active: results are cleared and paging
                // restarts at 0 before reloading with the broadcast filter.
                if (revisedObject != null && !revisedObject.isEmpty()) {
                    results.clear();
                    pageIndex = 0;
                    filterIcon.setImageResource(R.drawable.ic_filter_selected);
                    noFilterIcon.setVisibility(View.GONE);
                    boolean isReviseMode = viewMode.equals(BidType2.valueOf("revisedPrice"));
                    if (isReviseMode) {
                        String billingTitle = appContext.getResources().getString(R.string.revisedPrice);
                        // totalElements is shown before the reload finishes, so the count is the
                        // one from the previous load.
                        UiUtils.setActionBarTitle(appContext, billingTitle + "(" + totalElements + ")");
                        DiscountLoadTask task = new DiscountLoadTask(filterObj);
                        task.execute();
                    } else if (viewMode.equals(BidType2.valueOf("eBid"))) {
                        loadStoneContent(bidResponseObject);
                        String eBidTitle = appContext.getResources().getString(R.string.rbid);
                        UiUtils.setActionBarTitle(appContext, eBidTitle + "(" + totalElements + ")");
                    }
                } else {
                    results.clear();
                    pageIndex = 0;
                    if (filterIcon != null)
                        filterIcon.setImageResource(R.drawable.ic_filter);
                    // With no active filter, the stored ebid request is replayed if present;
                    // otherwise every filter is reset and terms and fees load fresh.
                    String ebidJsonString = ebidJson!=null?ebidJson.toString():"";
                    if (ebidJsonString!=null && !ebidJsonString.isEmpty()){
                        try {
                            if (viewMode.equals(BidType2.valueOf("eBid"))) {
                                JSONObject jsonObject = new JSONObject(ebidJsonString);
                                loadStoneContent(jsonObject);

                            } else {
                                JSONObject jsonObject = new JSONObject(ebidJsonString);
                                loadSavedDiscounts(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        filterJson = null;
                        resetAll();
                        PrefsStore.setRevisedFilterObject(appContext, "");
                        loadTermsAndFee();
                    }
                }

                // Cleared after every online broadcast so the next load is treated as not yet
                // done.
                dataLoaded = false;
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }

        }
    };

    private void loadSelectedTerm() {
        String url = ApiUrls.getUserConTermsUrl + userId;
        JsonApi.getJson(getActivity(), url, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onSuccess(String jsonResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        // selectedTerm is replaced by a fresh object on every 200 response, even
                        // without "data", so fields absent from the response become unset rather
                        // than keeping old values.
                        selectedTerm = new BidTermsData();
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            if (dataObject.has("is_CHARGE") && !dataObject.isNull("is_CHARGE")) {
                                boolean isCharge = dataObject.getBoolean("is_CHARGE");
                                selectedTerm.setIsCHARGE(isCharge);
                            }
                            if (dataObject.has("sale_TYPE") && !dataObject.isNull("sale_TYPE")) {
                                String saleType = dataObject.getString("sale_TYPE");
                                selectedTerm.setSaleTYPE(saleType);
                            }
                            if (dataObject.has("sale_TYPE_CODE") && !dataObject.isNull("sale_TYPE_CODE")) {
                                String saleTypeCode = dataObject.getString("sale_TYPE_CODE");
                                selectedTerm.setSaleTYPECODE(saleTypeCode);
                            }
                            if (dataObject.has("sale_TYPE_VALUE") && !dataObject.isNull("sale_TYPE_VALUE")) {
                                String saleTypeValue = dataObject.getString("sale_TYPE_VALUE");
                                selectedTerm.setSaleTYPEVALUE(saleTypeValue);
                            }
                            if (dataObject.has("webIsConfirmScr") && !dataObject.isNull("webIsConfirmScr")) {
                                boolean isConfirmScr = dataObject.getBoolean("webIsConfirmScr");
                                selectedTerm.setWebIsConfirmScr(isConfirmScr);
                            }
                            if (dataObject.has("webIsBidScr") && !dataObject.isNull("webIsBidScr")) {
                                boolean isBidScr = dataObject.getBoolean("webIsBidScr");
                                selectedTerm.setWebIsBidScr(isBidScr);
                            }
                            if (dataObject.has("web_TYPE_DAYS") && !dataObject.isNull("web_TYPE_DAYS")) {
                                String webTypeDays = dataObject.getString("web_TYPE_DAYS");
                                selectedTerm.setWebTYPEDAYS(webTypeDays);
                            }
                            if (dataObject.has("web_TYPE_NAME") && !dataObject.isNull("web_TYPE_NAME")) {
                                String webTypeName = dataObject.getString("web_TYPE_NAME");
                                selectedTerm.setWebTYPENAME(webTypeName);
                            }

                            // A locked term hides the change controls; unlocked or missing isLock
                            // shows them. The term text is made non-clickable in both unlocked
                            // branches.
                            if (dataObject.has("isLock") && !dataObject.isNull("isLock")) {
                                boolean isLock = dataObject.getBoolean("isLock");
                                if (isLock){
                                    lockTermIcon.setVisibility(View.VISIBLE);
                                    lockTermUpIcon.setVisibility(View.VISIBLE);
                                    changeTermIcon.setVisibility(View.GONE);
                                    changeTermUpIcon.setVisibility(View.GONE);
                                    changeTermText.setVisibility(View.GONE);
                                }else {
                                    lockTermIcon.setVisibility(View.GONE);
                                    lockTermUpIcon.setVisibility(View.GONE);
                                    changeTermUpIcon.setVisibility(View.VISIBLE);
                                    changeTermIcon.setVisibility(View.VISIBLE);
                                    changeTermText.setVisibility(View.VISIBLE);
                                    selectedTermText.setClickable(false);
                                }

                            }else {
                                lockTermIcon.setVisibility(View.GONE);
                                lockTermUpIcon.setVisibility(View.GONE);
                                changeTermUpIcon.setVisibility(View.VISIBLE);
                                changeTermIcon.setVisibility(View.VISIBLE);
                                changeTermText.setVisibility(View.VISIBLE);
                                selectedTermText.setClickable(false);
                            }

                        }
                    }
                    // This check only passes when the status is not 200 and no term was ever
                    // loaded, since a 200 response always sets selectedTerm.
                    if (selectedTerm == null && bidTermsAll.size() > 0 && savedDiscountNames.size() > 0) {
                        showBidTermDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String message) {

            }
        });
        // Runs right after the request is queued, not after it returns, so it cannot rely on
        // selectedTerm being set.
        loadBidTermTypes();

    }

    /**
     * Builds the filter from the active toggle flags; only flags that are on are sent, so the
     * server sees no key rather than false.
     */
    private void loadStones(int pageNo, boolean load, boolean isForCalc, boolean myBid) {
        if (viewMode != null) {

            JSONObject filter = new JSONObject();
            try {
                filter.put("userId", userId);
                if (isNewArrivalFilter) {
                    filter.put("isNewArrivalFilter", true);
                }
                if (isTwinStoneFilter) {
                    filter.put("isTwinStoneFilter", true);
                }
                if (isRevisedPriceFilter) {
                    filter.put("isRevisedPriceFilter", true);
                }
                if (isInViewFilter){
                    filter.put("isInViewFilter", true);
                }
                if (myBid){
                    filter.put("isMyDemand",true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url;
            // Calculation loads ignore pageNo and fetch the first 500 stones in one request.
            if (isForCalc){
                url = String.format(ApiUrls.getEbidStonesPageMobileUrl, Uri.encode(userId), 0, 500,true);
            }else {
                url = String.format(ApiUrls.getEbidStonesPageUrl, Uri.encode(userId), pageNo, pageSize);

            }
            JsonApi.postJsonChecked(getActivity(), url, filter, load, new ResponseCallback() {
                @Override
                public void onSuccess(String jsonResponse) {
                    populateResults(jsonResponse, isForCalc,myBid);

                }

                @Override
                public void onError(String message) {
                    ToastUtils.showToast(appContext, message);
                }
            });
        }

    }

    /**
     * Same as loadStones but never adds isMyDemand, even when myBid is true; myBid only reaches
     * populateResults.
     */
    private void loadStonesPage(int pageNo, boolean load, boolean isForCalc, boolean myBid) {
        if (viewMode != null) {

            JSONObject filter = new JSONObject();
            try {
                filter.put("userId", userId);
                if (isNewArrivalFilter) {
                    filter.put("isNewArrivalFilter", true);
                }
                if (isTwinStoneFilter) {
                    filter.put("isTwinStoneFilter", true);
                }
                if (isRevisedPriceFilter) {
                    filter.put("isRevisedPriceFilter", true);
                }
                if (isInViewFilter){
                    filter.put("isInViewFilter", true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url;
            if (isForCalc){
                url = String.format(ApiUrls.getEbidStonesPageMobileUrl, Uri.encode(userId), 0, 500,true);
            }else {
                url = String.format(ApiUrls.getEbidStonesPageUrl, Uri.encode(userId), pageNo, pageSize);

            }
            JsonApi.postJsonChecked(getActivity(), url, filter, load, new ResponseCallback() {
                @Override
                public void onSuccess(String jsonResponse) {
                    populateResults(jsonResponse, isForCalc,myBid);

                }

                @Override
                public void onError(String message) {
                    ToastUtils.showToast(appContext, message);
                }
            });
        }

    }

    private void loadMyBidStatus() {
        JSONObject filter = new JSONObject();
        String url = ApiUrls.getUserBidDetailsUrl;
        JsonApi.getJson(getActivity(), url, filter, false, new ResponseCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int status = jsonObject.getInt("status");
                    // The bid icon changes only when isMybid is present and non-null; otherwise
                    // the icon and bidded flag are left as they were.
                    if (status == 200 && jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("isMybid") && !data.isNull("isMybid")) {
                            bidded = data.getBoolean("isMybid");
                            if (bidded) {
                                bidIcon.setImageResource(R.drawable.ic_bidded);
                            }else {
                                bidIcon.setImageResource(R.drawable.ic_mybid);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void setClickListeners() {
        changeTermIcon.setOnClickListener(this);
        termInfoIcon.setOnClickListener(this);
        discountLabel.setOnClickListener(this);
        bidIcon.setOnClickListener(this);
        clearText.setOnClickListener(this);
        wvdInfoIcon.setOnClickListener(this);
        changeTermText.setOnClickListener(this);
        selectedTermText.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        breakOutIcon.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        downloadIcon.setOnClickListener(this);
        revisedPriceIcon.setOnClickListener(this);
        selectAllIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        noFilterIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        newArrivalIcon.setOnClickListener(this);
        twinStoneIcon.setOnClickListener(this);
        sortIcon.setOnClickListener(this);
        inViewIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        wishlistIcon.setOnClickListener(this);
        viewRequestIcon.setOnClickListener(this);
        alvoRioIcon.setOnClickListener(this);
        qcIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        termTitleUpText.setOnClickListener(this);
        termsText.setOnClickListener(this);
        editTermBottomIcon.setOnClickListener(this);
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BidListFragment.appContext);
        builder.setTitle(UiUtils.createFontSpan(appContext, appContext.getResources().getString(R.string.ConfirmStone)));
        // bidTerms and bidTermsDays are joined with no separating spaces.
        String msg = "Your selected Term is" + bidTerms + bidTermsDays + "Are You Sure you want to Confirm Stones with selected term?";

        builder.setMessage(UiUtils.createFontSpan(appContext, msg));
        builder.setCancelable(false);
        builder.setPositiveButton(appContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                JSONObject object = new JSONObject();
                try {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < discounts.size(); i++) {
                        JSONObject stoneJson = new JSONObject();
                        stoneJson.put("pktMasterId", discounts.get(i).getPktMasterId());
                        // Discounts are paired with results by position, so both lists must stay
                        // in the same order and results must hold at least as many entries as
                        // discounts, or get(i) throws.
                        stoneJson.put("userDiscount", results.get(i).getDisc());
                        array.put(stoneJson);
                    }
                    object.put("listOfJsonObject", array);
                    object.put("userId", userId);
                    showResult(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        builder.setNegativeButton(appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the buttons
        // only after show(), so this must follow it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
    }

    // Loads the next page of eBid stones while more results remain.
    private void loadMoreIfNeeded() {
        // Paging applies only to eBid mode and stops once a bid has been submitted.
        if (!bidSubmitted && viewMode.equals(BidType2.valueOf("eBid"))) {
            // More pages are fetched only while fewer rows are held than the server total;
            // otherwise the loading footer is hidden.
            if (results.size() < totalElements) {
                resultAdapter2.setFooterVisible(true);
                // The 1 ms delay moves the load out of the current callback so the footer can
                // appear first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageIndex advances before the request, so the request asks for the next
                        // page.
                        pageIndex++;
                        String revisedObject = PrefsStore.getRevisedFilterObject(appContext);
                        if (revisedObject != null && !revisedObject.isEmpty()) {
                            if (filterIcon != null)
                                filterIcon.setImageResource(R.drawable.ic_filter_selected);
                            // A filtered load sends bidResponseObject again, not pageIndex, so the
                            // filter object must carry the paging itself.
                            loadStoneContent(bidResponseObject);
                            String eBidTitle = appContext.getResources().getString(R.string.rbid);
                            UiUtils.setActionBarTitle(appContext, eBidTitle + "(" + totalElements + ")");
                        } else {
                            if (filterIcon != null)
                                filterIcon.setImageResource(R.drawable.ic_filter);
                            loadViewModeStones(pageIndex, true, bidSubmitted, false);
                        }

                        dataLoaded = false;

                    }
                }, 1);
            } else {
                resultAdapter2.setFooterVisible(false);
            }
        }
    }

    static ImageView deleteIcon;
    SessionManager session;
    static ImageView addIcon, wishlistIcon, moreIcon, instantConfirmIcon, editTermBottomIcon, myDemandRedIcon, backIcon, myDemandIcon, settingsIcon, editTermIcon, alvoRioIcon, qcIcon;
    TextView numberTitleText, totalCaratTitleText, remainingTotalText, finalPayableAmount, wvdLabel, oldTotalDiscountText, rapRateTitleText, pricePerCaratTitleText, totalAllTitleText, termsText, termTitleUpText, totalDiscountText;
    Button   myDemandButton;
    LinearLayout bottomUpLayout, remainingLayout, totalPayableLayout;
    LinearLayout bottomBarLayout,termsUpLayout;
    RelativeLayout rootLayout;
    double giftTotal = 0.0;

    /**
     * Sends the demand and resets the screen only when the server returns status 200.
     */
    private void submitDemand(JSONObject jsonData) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveViewRequestUrl, jsonData, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();

                        // A confirmed demand clears the screen state. An error status leaves the
                        // selection in place so the user can retry.
                        resetAll();

                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext,"Json Error"+e.getMessage(),Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Asks the server to apply a term. On success it reports the matching local discount and
     * reloads the terms.
     */
    final void showTermDiscount(String termName, String days, String termId) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("userId", userId);
            requestJson.put("otherData", termName);
            requestJson.put("from", days);
            JsonApi.postJsonChecked(getActivity(), ApiUrls.saveEBidTermsUserUrl, requestJson, true, new ResponseCallback() {
                @Override
                public void onError(String errorMessage) {
                    ToastUtils.showToast(appContext, errorMessage);

                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int status = object.getInt("status");
                        String message = object.getString("message");
                        if (status == 200) {
                            String discountVal = "0";
                            // The discount shown is looked up locally after the server accepts the
                            // term. The response body is used only for status and message.
                            if (bidTermsList.size() > 0) {
                                for (int k = 0; k < bidTermsList.size(); k++) {
                                    // Both the term name and the days must match, ignoring case.
                                    // If neither list entry matches, the toast reports 0%.
                                    if (bidTermsList.get(k).getWebTYPENAME().equalsIgnoreCase(termName) && bidTermsList.get(k).getWebTYPEDAYS().equalsIgnoreCase(days)) {
                                        discountVal = bidTermsList.get(k).getSaleTYPEVALUE();
                                        break;
                                    }
                                }


                            }

                            Toast.makeText(appContext, "you will get " + discountVal + "% additional discount", Toast.LENGTH_LONG).show();
                            // The terms are reloaded after a successful change so the list
                            // reflects what the server now holds.
                            loadTermsAndRefresh();
                        } else {
                            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(appContext,"Json Error"+e.getMessage(),Toast.LENGTH_LONG).show();
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Saves a bid and then either sends biddingJson or resets the screen, depending on
     * needApiCall.
     */
    private void saveBidAndRefresh(JSONObject jsonData,JSONObject biddingJson,boolean needApiCall) {
        JsonApi.postJsonChecked(getActivity(), ApiUrls.saveWishlistUrl, jsonData, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        // needApiCall chains a second request with biddingJson after the save
                        // succeeds. Otherwise the screen is reset straight away.
                        if(needApiCall){
                            // sendPrimaryRequest runs only after saveWishlistUrl returns status 200, so a
                            // failed save never sends biddingJson.
                            sendPrimaryRequest(biddingJson);
                        }else{
                            resetAll();

                        }

                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext,"Json Error"+e.getMessage(),Toast.LENGTH_LONG).show();
                }

            }
        });
    }


    private void removeSearchResult(JSONObject jsonData) {
        String url =ApiUrls.saveEBidUrl;
        JsonApi.postJsonChecked(getActivity(), url, jsonData, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                // A failed remove request shows a fixed string resource rather than the server's
                // message, unlike the other calls here.
                Toast.makeText(getContext(), R.string.discountError1, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        // The ids to drop are read back from the request that was sent, not from
                        // the response, so jsonData must still hold "listOfJsonObject" when this
                        // callback runs.
                        JSONArray objectArray = jsonData.getJSONArray("listOfJsonObject");
                        // Only the last sent stone id is taken out of the shown results
                        String deletedPktMaster = "";
                        for(int x = 0; x < objectArray.length(); x++){
                            deletedPktMaster = objectArray.getJSONObject(x).getString("pktMasterId");
                        }
                        // Only stones whose pktMasterId matches the id picked above are removed
                        // from results, so the list shown keeps every other stone.
                        for(int y = 0; y < results.size(); y++){
                            if(results.get(y).getPktMasterId().equals(deletedPktMaster)){
                                results.remove(y);
                            }
                        }
                        // This refreshes only the eBid adapter, so it relies on the eBid branch of
                        // setupRecycler having created resultAdapter2.
                        resultAdapter2.notifyDataSetChanged();

                    }else {
                        // A non-200 status opens the error dialog instead of a toast and leaves
                        // results unchanged.
                        showErrorDialog(getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext,"Json Error"+e.getMessage(),Toast.LENGTH_LONG).show();
                }



            }
        });

    }

    private void bindViews(View view) {

        lockTermIcon = view.findViewById(R.id.imglockTerm);
        lockTermUpIcon = view.findViewById(R.id.imglockTermup);
        lockTermIcon.setOnClickListener(this);
        lockTermUpIcon.setOnClickListener(this);

        bottomBarLayout = view.findViewById(R.id.display_totalNew);
        termsUpLayout = view.findViewById(R.id.termslayoutup);
        clearText = view.findViewById(R.id.txtSelectedTermView);
        discountPercent = view.findViewById(R.id.txtCommonFPer);
        commonDiscountAmountText = view.findViewById(R.id.txtCommonFAmount);
        editTermBottomIcon = view.findViewById(R.id.imgEditTermbottom);
        breakOutIcon = view.findViewById(R.id.imgWvdBrekOut);
        bidIcon = view.findViewById(R.id.imgViewMyBid);
        instantConfirmIcon = view.findViewById(R.id.imgInstantConfirm);
        averageDiscountView = view.findViewById(R.id.txtOldPricePerCarat);
        oldTotalDiscountText = view.findViewById(R.id.txtOldTotalDiscount);


        summaryLayout = view.findViewById(R.id.display_total2);
        remainingLayout = view.findViewById(R.id.remainingLayout);
        totalPayableLayout = view.findViewById(R.id.totalPayableLayout);
        countdownLayout = view.findViewById(R.id.timerLayout);
        termsText = view.findViewById(R.id.txtTerms);
        termTitleUpText = view.findViewById(R.id.termtitleup);
        countdownText = view.findViewById(R.id.timerText);
        wvdLabel = view.findViewById(R.id.txtWDVTitle);
        bidTotalText = view.findViewById(R.id.txtWDVTotal);
        remainingLabel = view.findViewById(R.id.txtTitleRemaining);
        remainingTotalText = view.findViewById(R.id.txtRemainingTotal);
        finalPayableLabel = view.findViewById(R.id.txtTotalPayableTitle);
        finalPayableAmount = view.findViewById(R.id.txtTotalPayable);
        wvdInfoIcon = view.findViewById(R.id.imgWVDInfo);
        // The Handler has no Looper argument, so it binds to the thread that calls bindViews,
        // normally the main thread.
        handler= new Handler();

        rootLayout = view.findViewById(R.id.frame);


        badgeLayout = view.findViewById(R.id.topLinearLayout);

        newArrivalBadge = view.findViewById(R.id.txtArrival);

        holdBadge = view.findViewById(R.id.txtBusiness);

        twinBadge = view.findViewById(R.id.txtTwin);

        ebidBadge = view.findViewById(R.id.txtActiveBid);

        revisedBadge = view.findViewById(R.id.txtRevised);
        viewingBadge = view.findViewById(R.id.txtisInView);


        // The session is read through the static appContext, so that context must be set before
        // bindViews runs. userId is null if the session has no "uId".
        session = new SessionManager(appContext);
        HashMap<String, String> sesion = session.getUserDetails();

        userId = sesion.get("uId");


        caratText = view.findViewById(R.id.txtTotalAll);


        averagePriceView = view.findViewById(R.id.txtPricePerCarat);

        finalRapRateText = view.findViewById(R.id.txtTotalRapRate);

        numberTitleText = view.findViewById(R.id.txtTitleNo);
        totalCaratTitleText = view.findViewById(R.id.txtTitleTotalCarat);
        discountLabel = view.findViewById(R.id.txtTitleTotalDiscount);
        rapRateTitleText = view.findViewById(R.id.txtTitleTotalRapRate);
        pricePerCaratTitleText = view.findViewById(R.id.txtTitlePricePerCarat);
        totalAllTitleText = view.findViewById(R.id.txtTitleTotalAll);
        totalDiscountText = view.findViewById(R.id.txtTotalDiscount);
        caratsValue = view.findViewById(R.id.txtTotalCarat);
        selectedCountText = view.findViewById(R.id.txtNo);
        recyclerView = view.findViewById(R.id.serachresultrecylcer);
        emptyText = view.findViewById(R.id.txtNoFound);
        demandTitle = view.findViewById(R.id.txtTitle);
        bottomUpLayout = view.findViewById(R.id.bottomUp2);
        myDemandButton = view.findViewById(R.id.btn_mydemand);
        cancelButton = view.findViewById(R.id.btn_Ebid);
        editTermIcon = view.findViewById(R.id.imgeditterm);
        editTermIcon.setOnClickListener(this);
        newArrivalText = newArrivalBadge;
        revisedText = revisedBadge;
        viewRequestText = viewingBadge;
        twinText = twinBadge;
        holdText = holdBadge;
        averageRateView = view.findViewById(R.id.averageRateView);
        avgRapText = view.findViewById(R.id.avgRapText);
        bidActionIcon = view.findViewById(R.id.bidActionIcon);
        bidTermsView = view.findViewById(R.id.bidTermsView);
        caratAvgText = view.findViewById(R.id.caratAvgText);
        changeTermIcon = view.findViewById(R.id.changeTermIcon);
        changeTermText = view.findViewById(R.id.changeTermText);
        changeTermUpIcon = view.findViewById(R.id.changeTermUpIcon);
        clearIcon = view.findViewById(R.id.clearIcon);
        confirmButton = view.findViewById(R.id.confirmButton);
        discPerText = view.findViewById(R.id.discPerText);
        downloadIcon = view.findViewById(R.id.downloadIcon);
        ebidTitleText = view.findViewById(R.id.ebidTitleText);
        extraActionIcon = view.findViewById(R.id.extraActionIcon);
        finalPayableTitleText = view.findViewById(R.id.finalPayableTitleText);
        finalPayableValueText = view.findViewById(R.id.finalPayableValueText);
        finalTctsText = view.findViewById(R.id.finalTctsText);
        finalText = view.findViewById(R.id.finalText);
        finalTotalText = view.findViewById(R.id.finalTotalText);
        inViewIcon = view.findViewById(R.id.inViewIcon);
        infoText = view.findViewById(R.id.infoText);
        listActionIcon = view.findViewById(R.id.listActionIcon);
        moreActionIcon = view.findViewById(R.id.moreActionIcon);
        myBidIcon = view.findViewById(R.id.myBidIcon);
        myBidSelectedIcon = view.findViewById(R.id.myBidSelectedIcon);
        newArrivalIcon = view.findViewById(R.id.newArrivalIcon);
        noFilterIcon = view.findViewById(R.id.noFilterIcon);
        numberHeaderText = view.findViewById(R.id.numberHeaderText);
        pricePerCaratHeaderText = view.findViewById(R.id.pricePerCaratHeaderText);
        rapRateHeaderText = view.findViewById(R.id.rapRateHeaderText);
        refreshIcon = view.findViewById(R.id.refreshIcon);
        remainingAmountText = view.findViewById(R.id.txtRemainingTotal);
        remainingTitleText = view.findViewById(R.id.remainingTitleText);
        remainingValueText = view.findViewById(R.id.remainingValueText);
        requestIcon = view.findViewById(R.id.requestIcon);
        revisedPriceIcon = view.findViewById(R.id.revisedPriceIcon);
        secondaryActionIcon = view.findViewById(R.id.secondaryActionIcon);
        secondaryValueText = view.findViewById(R.id.secondaryValueText);
        selectAllIcon = view.findViewById(R.id.selectAllIcon);
        selectedTermText = view.findViewById(R.id.selectedTermText);
        shareIcon = view.findViewById(R.id.shareIcon);
        sortIcon = view.findViewById(R.id.sortIcon);
        termInfoIcon = view.findViewById(R.id.termInfoIcon);
        totalCaratText = view.findViewById(R.id.totalCaratText);
        totalCaratsHeaderText = view.findViewById(R.id.totalCaratsHeaderText);
        totalHeaderText = view.findViewById(R.id.totalHeaderText);
        totalText = view.findViewById(R.id.totalText);
        twinStoneIcon = view.findViewById(R.id.twinStoneIcon);
        wvdTitleText = view.findViewById(R.id.wvdTitleText);
        wvdValueText = view.findViewById(R.id.wvdValueText);

        // valueOf throws IllegalArgumentException if BidType2 has no constant named exactly
        // "eBid". bidType must be set before the views are bound, or equals throws
        // NullPointerException.
        if(bidType.equals(BidType2.valueOf("eBid"))) {
            bottomUpLayout.setVisibility(View.VISIBLE);
            // Both branches use the same page size of 50. Only the visibility of the bottom panel
            // differs between bid types.
            pageSize=50;

        }else {
            pageSize=50;
            bottomUpLayout.setVisibility(View.GONE);
        }

        cartIcon =view.findViewById(R.id.cart);
        addIcon =view.findViewById(R.id.add);
        wishlistIcon = view.findViewById(R.id.wishlist);
        moreIcon = view.findViewById(R.id.imgMore);

        viewRequestIcon = view.findViewById(R.id.imgViewRequest);
        alvoRioIcon = view.findViewById(R.id.imgAlvoRio);
        qcIcon = view.findViewById(R.id.imgqc);
        deleteIcon = view.findViewById(R.id.imgDelete);

        shimmerLayout = view.findViewById(R.id.shimmerSavedSearchLayout);
        // The shimmer starts while views are bound and keeps running until the data loading stops
        // it.
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();


        backIcon = view.findViewById(R.id.iv_back_button);
        backIcon.setOnClickListener(this);
         myDemandIcon = view.findViewById(R.id.iv_mydemand);
        filterIcon = view.findViewById(R.id.iv_filter);
        settingsIcon = view.findViewById(R.id.iv_settings);
        settingsIcon.setOnClickListener(this);
        bidSettingsIcon = settingsIcon;
        myDemandRedIcon= view.findViewById(R.id.iv_mydemand_red);

    }

    /**
     * Builds a request with one entry per stone discount and hands it to the wish-list
     * confirmation instead of sending it directly.
     */
    private void sendDiscounts(List<Discount> discounts) {


        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("userId", userId);
            JSONArray parentArray = new JSONArray();
            JSONArray jsonObjectArray = new JSONArray();
            for (int x = 0; x < discounts.size(); x++) {
                JSONObject jsonObected = new JSONObject();
                jsonObected.put("pktMasterId", discounts.get(x).getPktMasterId());
                jsonObected.put("dispDisc", discounts.get(x).getDiscount());
                // Both notification flags are always sent as false for every stone in this
                // request.
                jsonObected.put("isAvailableNoti", false);
                jsonObected.put("isPriceRevNoti", false);
                jsonObjectArray.put(jsonObected);


            }
            // "listOfJsonObject" is put only when at least one discount exists. An empty list
            // sends just userId.
            if (jsonObjectArray.length() > 0) {
                jsonData.put("listOfJsonObject", jsonObjectArray);
            }

            JSONObject jsonDataBid = new JSONObject();

            // An empty JSON object is passed as the bid payload, and needApiCall is false, so no
            // follow-up request is meant here.
            showWishListConfirm(jsonData, jsonDataBid, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    private void applyTermDiscount(String discountRange, String termName, String days) {
        // The user id is added to the path here, while "numb" goes in the PUT body.
        String url = ApiUrls.changeConTermsUrl+userId;




        JSONObject object = new JSONObject();

        try {
            object.put("numb", discountRange);
            JsonApi.putJson(getActivity(),url, object, true, new ResponseCallback() {
                @Override
                public void onSuccess(String jsonObject) {
                    try {
                        JSONObject object = new JSONObject(jsonObject);
                        int status = object.getInt("status");
                        String message = object.getString("message");
                        if (status == 200) {
                            String discountVal = "0";
                            // The term is looked up in bidTermsAll, not bidTermsList as in
                            // showTermDiscount, so the two lists can give different values for the
                            // same name and days.
                            if (bidTermsAll.size() > 0) {
                                for (int k = 0; k < bidTermsAll.size(); k++) {
                                    // The name and days are matched ignoring case, and the first
                                    // match wins. If nothing matches, discountVal stays "0" and
                                    // selectedTerm keeps its old value.
                                    if (bidTermsAll.get(k).getWebTYPENAME().equalsIgnoreCase(termName) && bidTermsAll.get(k).getWebTYPEDAYS().equalsIgnoreCase(days)) {
                                        discountVal = bidTermsAll.get(k).getSaleTYPEVALUE();
                                        // This remembers the applied term so later totals can use
                                        // it. It is set only when a term matches.
                                        selectedTerm=bidTermsAll.get(k);
                                        break;
                                    }
                                }


                            }

                            Toast.makeText(appContext, "you will get " + discountVal + "% additional discount", Toast.LENGTH_LONG).show();
                            // With no discounts loaded there is nothing to recalculate, so only
                            // the toast is shown.
                            if(discounts.size() >  0){
                                // parseDouble throws NumberFormatException for text that is not a
                                // number, and the JSONException catch below does not handle it.
                                // The value comes straight from getSaleTYPEVALUE(); for example
                                // "2.5" passes 2.5.
                                calculateDiscountTotal(Double.parseDouble(discountVal));
                            }
                        } else {
                            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(appContext,"Json Error"+e.getMessage(),Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onError(String errorMessage) {
                    ToastUtils.showToast(appContext, errorMessage);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showResult(JSONObject jsonData) {
        String url = ApiUrls.saveConfirmOrderUrl;
        JsonApi.postJsonChecked(getActivity(), url, jsonData, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    if (status == 200) {
                        // The same toast appears whether or not the status is 200, so this call
                        // gives the user feedback only.
                        DialogHelper.showToast(getActivity(), message);

                    } else {
                        DialogHelper.showToast(getActivity(), message);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showToast(getActivity(), e.getMessage());

                }

            }
        });

    }

    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(layoutManager);

        // The same eBid check as in bindViews chooses which adapter type is used. Code that
        // refreshes the list must use the matching adapter field.
        if(bidType.equals(BidType2.valueOf("eBid"))) {
            resultAdapter2 = new EBidAdapter(appContext, true);
            resultAdapter2.setFooterVisible(true);
            resultAdapter2.setItems(results);
            recyclerView.setAdapter(resultAdapter2);
        }else {

            // The non-eBid adapter is given the result count at creation time, which is 0 when
            // results has not been filled yet.
            resultAdapter = new StoneDetailAdapter(appContext, bidType, results.size());
            resultAdapter.setFooterVisible(true);

            resultAdapter.setItems(results);

            recyclerView.setAdapter(resultAdapter);
        }
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                // Paging requests are passed to loadMoreIfNeeded, which decides whether another
                // page is fetched. Start and end events are ignored.
                BidListFragment.this.loadMoreIfNeeded();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
            }
        });
    }


    private void loadSavedDiscounts(JSONObject jsonData) {
        String url = String.format(ApiUrls.findAllRevicedPricedByFilterUrl, userId);

        JsonApi.postJsonChecked(getActivity(), url, jsonData, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showToast(appContext, errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The response is parsed once to check that it is valid JSON and then passed
                    // on as a string for the background task to parse again.
                    new DiscountLoadTask(object.toString()).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(appContext, e.getMessage());
                }

            }
        });
    }
    static ImageView actionIconD3;
    double  dueSum= 0, bidMinimum= 0, bidMaximum= 0;
    int lastTotalElements = 0;

    /**
     * Parses one page of results and appends it to the lists. flagBid makes the adapter's source
     * the bid list, and isDemand writes the count into the demand title. A JSONException,
     * including a missing "status", "data" or "content", only hides the loading dialog and leaves
     * the lists as they were. A status other than 200 adds nothing and still hides the dialog.
     */
    private void populateResults(String response, boolean flagBid, boolean isDemand) {
        try {
            JSONObject responseJson = new JSONObject(response);
            int responseStatus = responseJson.getInt("status");

            if (responseStatus == 200) {
                JSONObject data = responseJson.getJSONObject("data");

                JSONArray content = data.getJSONArray("content");
                // The server total replaces the current count only while a bid has been submitted,
                // on the demand view, or while a badge filter is on. In any other mode,
                // totalElements keeps the value it had before.
                if (data.has("totalElements") && !data.isNull("totalElements")) {
                    if (bidSubmitted) {
                        totalElements = data.getInt("totalElements");
                        lastTotalElements = data.getInt("totalElements");
                        updateTitle();
                    }
                    if (isDemand) {
                        totalElements = data.getInt("totalElements");
                        lastTotalElements = data.getInt("totalElements");
                        demandTitle.setText(appContext.getResources().getString(R.string.yourDemand) + " (" + totalElements + ")");
                    }
                    if (isNewArrivalFilter || isTwinStoneFilter || isRevisedPriceFilter || isInViewFilter) {
                        totalElements = data.getInt("totalElements");
                        lastTotalElements = data.getInt("totalElements");
                        updateTitle();
                    }
                }
                // An empty page counts as end of data. The empty message appears only when nothing
                // has loaded yet, so an empty later page keeps the rows already shown. The method
                // returns early in both cases, so the shimmer and adapter steps below never run
                // for an empty page.
                if (content.length() > 0) {
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    // When rows already exist, this branch returns without hiding the loading
                    // dialog.
                    if (results.size() <= 0) {
                        if (resultAdapter2 != null)
                            resultAdapter2.setFooterVisible(false);
                        loadingDialog.dismiss();
                        emptyText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                    }
                    return;
                }
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();


                for (int i = 0; i < content.length(); i++) {

                    JSONObject stoneJson = content.getJSONObject(i);
                    SearchResult result = new SearchResult();


                    // Local ids keep rising across pages and are never reset here, so ids stay
                    // unique within the fragment. For example, after a first page of 20 rows, the
                    // next page starts at 21.
                    int idValue = ++resultIdCounter;
                    result.setId(idValue);

                    if (stoneJson.has("id")) {
                        result.setPktMasterId(stoneJson.getString("id"));
                    } else {
                        result.setPktMasterId("-");
                    }
                    if (stoneJson.has("pId")) {
                        result.setSearchId(stoneJson.getString("pId"));
                    } else {
                        result.setSearchId("-");
                    }
                    if (stoneJson.has("shapeImage")) {
                        String shapImgUrl = ApiUrls.shapeImageUrl + stoneJson.getString("shapeImage");
                        result.setShapeImageUrl(shapImgUrl);
                    } else {
                        result.setShapeImageUrl("");
                    }

                    if (stoneJson.has("codeOfShape")) {
                        result.setStoneName(stoneJson.getString("codeOfShape"));
                    } else {
                        result.setStoneName("");
                    }
                    if (stoneJson.has("stoneId")) {
                        result.setStock(stoneJson.getString("stoneId"));
                    } else {
                        result.setStock("-");
                    }
                    if (stoneJson.has("serialNo")) {
                        result.setSerialNo(stoneJson.getString("serialNo"));
                    } else {
                        result.setSerialNo("-");
                    }
                    if (stoneJson.has("mapOfOtherDetails") && !stoneJson.isNull("mapOfOtherDetails")) {
                        JSONObject otherDetails = stoneJson.getJSONObject("mapOfOtherDetails");
                        if (otherDetails.has("offerObj") && !otherDetails.isNull("offerObj")) {
                            JSONObject offerObj = otherDetails.getJSONObject("offerObj");
                            if (offerObj.has("userDiscount") && !offerObj.isNull("userDiscount")) {
                                result.setUserDiscount(offerObj.getDouble("userDiscount"));
                            }
                        }
                    }

                    if (stoneJson.has("codeOfColorForDisplay")) {
                        String colorForDisplay = stoneJson.getString("codeOfColorForDisplay");
                        result.setColor(colorForDisplay);
                    } else {
                        result.setColor("-");
                    }
                    if (stoneJson.has("country")) {
                        result.setLocation(stoneJson.getString("country"));
                    } else {
                        result.setLocation("-");
                    }

                    if (stoneJson.has("codeOfClarity")) {
                        result.setClarity(stoneJson.getString("codeOfClarity"));
                    } else {
                        result.setClarity("*");
                    }
                    if (stoneJson.has("codeOfCut")) {
                        result.setCut(stoneJson.getString("codeOfCut"));
                    } else {
                        result.setCut("*");
                    }

                    if (stoneJson.has("codeOfPolish")) {
                        result.setPolish(stoneJson.getString("codeOfPolish"));
                    } else {
                        result.setPolish("");
                    }
                    if (stoneJson.has("codeOfSymmentry")) {
                        result.setSymmetry(stoneJson.getString("codeOfSymmentry"));
                    } else {
                        result.setSymmetry("");
                    }
                    // Only whether the key is present counts. Even a null "fColor" marks the stone
                    // as fancy color.
                    if (stoneJson.has("fColor")) {
                        result.setFancyColor(true);
                    } else {
                        result.setFancyColor(false);
                    }
                    if (stoneJson.has("inscription") && !stoneJson.isNull("inscription")) {
                        String value = stoneJson.getString("inscription");
                        // The flag is the reverse of what the name suggests. An empty or missing
                        // inscription sets it to true, and any text sets it to false.
                        if (value.isEmpty())
                            result.setInscription(true);
                        else
                            result.setInscription(false);
                    } else {
                        result.setInscription(true);
                    }
                    if (stoneJson.has("gRapAsRapRate")) {
                        // Prices use two decimals with "0.00", so 5.5 shows as "5.50". Fallbacks
                        // differ by field: gRap falls back to "0.0" and the others to "0".
                        result.setRap(priceFormat.format(stoneJson.getDouble("gRapAsRapRate")));
                    } else {
                        result.setRap("0");
                    }
                    if (stoneJson.has("gRap") && !stoneJson.isNull("gRap")) {
                        result.setgRap(priceFormat.format(stoneJson.getDouble("gRap")));
                    } else {
                        result.setgRap("0.0");
                    }

                    // Check if rapRate field exists
                    if (stoneJson.has("rapRate")) {
                        result.setRapRate(priceFormat.format(stoneJson.getDouble("rapRate")));
                    } else {
                        result.setRapRate("0");
                    }
                    if (stoneJson.has("disc") && !stoneJson.isNull("disc")) {
                        result.setDisc(priceFormat.format(stoneJson.getDouble("disc")));
                    } else {
                        result.setDisc("0");
                    }
                    if (stoneJson.has("totalPrice")) {
                        result.setTotal(priceFormat.format(stoneJson.getDouble("totalPrice")));
                    } else {
                        result.setTotal("0");
                    }

                    if (stoneJson.has("perCaratePrice")) {
                        // caratFormat "#.##" drops trailing zeros, so 1200.50 shows as "1200.5"
                        // and 1200.0 as "1200".
                        result.setCarat(caratFormat.format(stoneJson.getDouble("perCaratePrice")));
                    } else {
                        result.setCarat("0");
                    }
                    if (stoneJson.has("carat")) {
                        // Weight uses the fixed two-decimal price format, so 1.5 carat shows as
                        // "1.50".
                        result.setWeight(priceFormat.format(stoneJson.getDouble("carat")));
                    } else {
                        result.setWeight("0");
                    }

                    if (stoneJson.has("Shape")) {
                        result.setShapeName(stoneJson.getString("Shape"));
                    } else {
                        result.setShapeName("-");
                    }

                    if (stoneJson.has("isInLab") && !stoneJson.isNull("isInLab")) {
                        result.setInLab(stoneJson.getBoolean("isInLab"));
                    }


                    if (stoneJson.has("saveVideoUrl") && !stoneJson.isNull("saveVideoUrl")) {
                        result.setStoneVideo(stoneJson.getString("saveVideoUrl"));
                    } else {
                        result.setStoneVideo("");
                    }
                    if (stoneJson.has("alternateMp4Url") && !stoneJson.isNull("alternateMp4Url")) {
                        result.setAlternateMp4Url(stoneJson.getString("alternateMp4Url"));
                    } else {
                        result.setAlternateMp4Url("");
                    }
                    if (stoneJson.has("imageUrl") && !stoneJson.isNull("imageUrl")) {
                        result.setImageUrl(stoneJson.getString("imageUrl"));
                    } else {
                        result.setImageUrl("");
                    }
                    if (stoneJson.has("certificateUrl") && !stoneJson.isNull("certificateUrl")) {
                        result.setCertificateUrl(stoneJson.getString("certificateUrl"));
                    } else {
                        result.setCertificateUrl("");
                    }
                    if (stoneJson.has("twinNo") && !stoneJson.isNull("twinNo")) {
                        result.setTwin(true);
                        hasTwin = true;
                        if (!bidSubmitted) {
                            badgeLayout.setVisibility(View.VISIBLE);
                            twinBadge.setVisibility(View.VISIBLE);
                        }
                    } else {
                        result.setTwin(false);
                    }
                    if (stoneJson.has("isNewArrival") && !stoneJson.isNull("isNewArrival")) {
                        if (stoneJson.getBoolean("isNewArrival")) {
                            hasNewArrival = true;
                            if (!bidSubmitted) {
                                badgeLayout.setVisibility(View.VISIBLE);
                                newArrivalBadge.setVisibility(View.VISIBLE);
                            }
                            result.setNewArrival(true);
                        } else {
                            result.setNewArrival(false);
                        }
                    }
                    if (stoneJson.has("isRevised") && !stoneJson.isNull("isRevised")) {
                        if (stoneJson.getBoolean("isRevised")) {
                            hasRevised = true;
                            if (!bidSubmitted) {
                                badgeLayout.setVisibility(View.VISIBLE);
                                revisedBadge.setVisibility(View.VISIBLE);
                            }
                            result.setRevised(true);
                        } else {
                            result.setRevised(false);
                        }
                    }

                    // Unlike the other badges, this branch does not check bidSubmitted. It shows
                    // the badge container but sets the viewing badge itself to GONE.
                    if (stoneJson.has("isInViewing") && !stoneJson.isNull("isInViewing")) {
                        boolean isInView = stoneJson.getBoolean("isInViewing");
                        if (isInView) {
                            hasInViewing = true;
                            badgeLayout.setVisibility(View.VISIBLE);
                            viewingBadge.setVisibility(View.GONE);
                        }
                        result.setisInViewing(isInView);
                    }


                    // Hold and eBid flags are read only outside eBid mode. In eBid mode they stay
                    // unset on every row and never raise their badges. valueOf throws if BidType2
                    // has no constant named "eBid".
                    if (!viewMode.equals(BidType2.valueOf("eBid"))) {
                        if (stoneJson.has("isHold") && !stoneJson.isNull("isHold")) {
                            boolean isHold = stoneJson.getBoolean("isHold");
                            if (isHold) {
                                hasHold = true;
                                if (!bidSubmitted) {
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    holdBadge.setVisibility(View.VISIBLE);
                                }
                            }
                            result.setHold(isHold);
                        }
                        if (stoneJson.has("isEbid") && !stoneJson.isNull("isEbid")) {
                            boolean isEbid = stoneJson.getBoolean("isEbid");
                            if (isEbid) {
                                hasEbid = true;
                                if (!bidSubmitted) {
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    ebidBadge.setVisibility(View.VISIBLE);
                                }
                            }
                            result.setEbidActive(isEbid);
                        }
                    }

                    boolean isPhygitalActive = stoneJson.has("isPhygitalActive") && !stoneJson.isNull("isPhygitalActive")
                            ? stoneJson.getBoolean("isPhygitalActive")
                            : false;
                    result.setPhygitalActive(isPhygitalActive);
                    if (stoneJson.has("lab") && !stoneJson.isNull("lab")) {
                        result.setLab(stoneJson.getString("lab"));
                    } else {
                        result.setLab("-");
                    }
                    if (stoneJson.has("certNo") && !stoneJson.isNull("certNo")) {
                        result.setReport(stoneJson.getString("certNo"));
                    } else {
                        result.setReport("-");
                    }
                    if (stoneJson.has("codeOfFluorescence")) {
                        result.setFlorescence(stoneJson.getString("codeOfFluorescence"));
                    } else {
                        result.setFlorescence("*");
                    }

                    // Missing dimensions become empty strings, so the separators still appear. For
                    // example, 6.5 × 6.52 with no height gives "6.5-6.52*".
                    String length = (stoneJson.has("length") && !stoneJson.isNull("length")) ? measureFormat.format(stoneJson.getDouble("length")) : "";
                    String width = (stoneJson.has("width") && !stoneJson.isNull("width")) ? measureFormat.format(stoneJson.getDouble("width")) : "";
                    String depth = (stoneJson.has("height") && !stoneJson.isNull("height")) ? measureFormat.format(stoneJson.getDouble("height")) : "";
                    result.setMeasurement(length + "-" + width + "*" + depth);

                    if (stoneJson.has("tablePercentage") && !stoneJson.isNull("tablePercentage")) {
                        result.setTablePercentage(measureFormat.format(stoneJson.getDouble("tablePercentage")));
                    } else {
                        result.setTablePercentage("");
                    }
                    if (stoneJson.has("totDepth") && !stoneJson.isNull("totDepth")) {
                        result.setTotDepth(measureFormat.format(stoneJson.getDouble("totDepth")));
                    } else {
                        result.setTotDepth("");
                    }
                    if (stoneJson.has("ratio") && !stoneJson.isNull("ratio")) {
                        result.setRatio(measureFormat.format(stoneJson.getDouble("ratio")));
                    } else {
                        result.setRatio("");
                    }


                    boolean wishlistStatus = stoneJson.has("isInWishlist") && !stoneJson.isNull("isInWishlist")
                            ? stoneJson.getBoolean("isInWishlist")
                            : false;
                    result.setInWishlist(wishlistStatus);


                    boolean isInOffer = stoneJson.has("isInOffer") && !stoneJson.isNull("isInOffer")
                            ? stoneJson.getBoolean("isInOffer")
                            : false;
                    result.setInOffer(isInOffer);
                    if (stoneJson.has("offerDisc") && !stoneJson.isNull("offerDisc")) {
                        result.setBidOfferDisc(stoneJson.getDouble("offerDisc"));
                    } else {
                        result.setBidOfferDisc(0.0);
                    }

                    if (stoneJson.has("hasViewRequest") && !stoneJson.isNull("hasViewRequest")) {
                        result.setHasViewRequest(stoneJson.getBoolean("hasViewRequest"));
                    }


                    // mapOfOtherDetails is parsed a second time here for bid terms. Terms that are
                    // missing leave whatever the SearchResult defaults to.
                    if (stoneJson.has("mapOfOtherDetails") && !stoneJson.isNull("mapOfOtherDetails")) {
                        JSONObject otherDetails = stoneJson.getJSONObject("mapOfOtherDetails");
                        if (otherDetails.has("bidTermsDays") && !otherDetails.isNull("bidTermsDays")) {
                            String bidTermsDays = otherDetails.getString("bidTermsDays");
                            result.setBidTermsDay(bidTermsDays);
                        }
                        if (otherDetails.has("bidTerms") && !otherDetails.isNull("bidTerms")) {
                            String bidTerms = otherDetails.getString("bidTerms");
                            result.setBidTerms(bidTerms);
                        }
                    }
                    // A row with a bidId goes only to bidResults. A row without one goes to
                    // results and allResults. The removes act on the newly made object, so they
                    // only matter if SearchResult equality matches an earlier row.
                    if (stoneJson.has("bidId") && !stoneJson.isNull("bidId")) {
                        String bidId = stoneJson.getString("bidId");
                        result.setBidId(bidId);

                        bidResults.add(result);
                        results.remove(result);
                    } else {
                        bidResults.remove(result);
                        results.add(result);
                        allResults.add(result);
                    }


                }

                // This makes results the same list object as bidResults, so later adds to either
                // list show up in both. The list set on the adapter is not swapped here.
                if (flagBid)
                    results = bidResults;
                // An adapter that already exists is refreshed in place, and a new pagination
                // listener is attached on every page. pendingRefresh is a static flag shared by
                // all EBidAdapter instances.
                if (resultAdapter2 != null) {
                    EBidAdapter.pendingRefresh = true;
                    resultAdapter2.notifyDataSetChanged();
                    recyclerView.clearOnScrollListeners();
                    recyclerView.addOnScrollListener(new PaginationListener() {
                        @Override
                        public void onLoadMore() {
                            loadMoreIfNeeded();
                        }

                        @Override
                        public void onScrollStarted() {
                        }

                        @Override
                        public void onScrollStopped() {
                        }
                    });
                } else {

                    // On the first non-empty page, the layout manager and adapter are built from
                    // the results list as it stands now, after any flagBid swap above.
                    layoutManager = new LinearLayoutManager(appContext);
                    recyclerView.setLayoutManager(layoutManager);
                    resultAdapter2 = new EBidAdapter(appContext, true);

                    resultAdapter2.setItems(results);

                    recyclerView.setAdapter(resultAdapter2);
                    recyclerView.clearOnScrollListeners();
                    recyclerView.addOnScrollListener(new PaginationListener() {
                        @Override
                        public void onLoadMore() {
                            loadMoreIfNeeded();
                        }

                        @Override
                        public void onScrollStarted() {
                        }

                        @Override
                        public void onScrollStopped() {
                        }
                    });
                    recyclerView.setVisibility(View.VISIBLE);

                }
            }
            loadingDialog.dismiss();


        } catch (JSONException e) {
            e.printStackTrace();
            loadingDialog.dismiss();

        }
    }

    /**
     * Posts the confirmation body and acts on the server reply. Results appear as toasts on
     * appContext, which must be a MainActivity for the navigation cast to work.
     */
    private void confirmStone(JSONObject jsonObject) {

        JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveConfirmOrderUrl, jsonObject, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int status = responseJson.getInt("status");
                    String message = responseJson.getString("message");

                    if (status == 200) {
                        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                        // A false "data" value opens the offer dialog with the current gift, due
                        // and bid-range totals. A true value, or no "data" at all, goes to the
                        // confirmed-stone list. getBoolean throws when "data" is not a boolean,
                        // and that case falls into the JSON error toast.
                        if (responseJson.has("data") && !responseJson.isNull("data")) {

                            boolean isOfferActive = responseJson.getBoolean("data");
                            if (!isOfferActive) {
                                OfferDialogFragment offerDialog = new OfferDialogFragment(giftTotal, dueSum, bidMinimum, bidMaximum);
                                offerDialog.show(getParentFragmentManager(), offerDialog.getTag());
                            } else {
                                Fragment fragment = new CartFragment(SearchType.ConfirmStone);
                                Bundle bundle = new Bundle();
                                // The flag is passed as the string "true", not a boolean, so the
                                // receiving side must read it with getString.
                                bundle.putString("confirmed_stone", "true"); // set flag
                                fragment.setArguments(bundle);
                                ((MainActivity) appContext).openFragment(fragment, CartFragment.class.getName(), true);


                            }
                        } else {
                            Fragment fragment = new CartFragment(SearchType.ConfirmStone);
                            Bundle bundle = new Bundle();
                            bundle.putString("confirmed_stone", "true"); // set flag
                            fragment.setArguments(bundle);
                            ((MainActivity) appContext).openFragment(fragment, CartFragment.class.getName(), true);


                        }
                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The parser message is added to the toast with no space after "Json Error".
                    Toast.makeText(appContext, "Json Error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(appContext, error, Toast.LENGTH_LONG).show();
            }
        });
    }
    static ImageView menuIcon;
    static ImageView searchIcon;
    public static boolean ebidActive;

    TextView headerText;
    TextView remainingAmountText;
    PopupDialog infoDialog;
    PopupDialog discountDialog;
    PopupDialog bidDialog;
    TextView rapRateText;
    TextView timerText;
    TextView totalAmountText;

    public Dialog errorDialog;

    double discountPercentValue = 0, bidAmount = 0, doubleValue = 0, bidCarat = 0;

    int userHoldLimit = 0, usedHoldCount = 0;

    private List<String> saleTermTitles = new ArrayList<>();

    /**
     * Reads the user's hold usage and limit first. It then either asks about lab stones or asks
     * for the hold duration directly.
     */
    private void checkUsageAndSubmit() {
        String url = ApiUrls.getShUsedCntUrl + userId;

        JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onFailure(String error) {
                ToastUtils.showToast(appContext, error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Nothing happens unless the body carries status 200. Any other status ends
                    // quietly with no message to the user; onFailure shows the error.
                    if (json.getInt("status") == 200) {
                        if (json.has("data")) {
                            JSONObject data = json.getJSONObject("data");
                            // An absent or null "used" or "userLimit" keeps the value from the
                            // last call. Both start at 0.
                            if (data.has("used") && !data.isNull("used")) {
                                usedHoldCount = data.getInt("used");
                            }
                            if (data.has("userLimit") && !data.isNull("userLimit")) {
                                userHoldLimit = data.getInt("userLimit");
                            }
                        }
                        // The stone list is checked only after the usage call succeeds. An empty
                        // selection costs a network round trip before the snackbar shows.
                        if (discounts.size() > 0) {
                            JSONObject reqObj = new JSONObject();
                            try {
                                reqObj.put("userId", userId);
                                JSONArray jsArr = new JSONArray();
                                boolean isInLab = false;
                                for (int i = 0; i < discounts.size(); i++) {
                                    // If even one selected stone is in a lab, the whole request
                                    // goes through the lab alert instead of the duration dialog.
                                    if (discounts.get(i).isInLab()) {
                                        isInLab = true;
                                    }
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("pktMasterId", discounts.get(i).getPktMasterId());
                                    jsArr.put(jsonObject);
                                }
                                // This is always true here, since discounts is non-empty. The
                                // guard only matters if the loop ever starts skipping entries.
                                if (jsArr.length() > 0) {
                                    reqObj.put("listOfJsonObject", jsArr);
                                }
                                if (isInLab) {
                                    showLabAlertDialog("addToAlvoRio", reqObj, new ArrayList<>());
                                } else {
                                    showHoldDurationDialog(reqObj);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_demand_and_revised_price_list, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (downloadReceiver != null) {
            // This pairs with the registerReceiver in onViewCreated on the same appContext. Both
            // must use the same context, or the unregister throws IllegalArgumentException.
            appContext.unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // These pair with the registrations in onResume, so the row broadcasts reach only a
        // visible fragment.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(viewStoneReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(itemCheckReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(filterReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discountListReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(placeOfferReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(bidUpdateReceiver);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
        if (bidDialog != null && bidDialog.isShowing()) {
            bidDialog.dismiss();
        }
        if (discountDialog != null && discountDialog.isShowing()) {
            discountDialog.dismiss();
        }
    }

    /**
     * Lists the day options for one term. The name is matched case-insensitively, and each
     * matching entry adds one action. If nothing matches, the dialog has no choices.
     */
    public void showTermDaysDialog(String termName) {
        ActionDialog dialog = new ActionDialog(appContext);
        dialog.setTitleText(appContext.getResources().getString(R.string.ebidTermDaysTitle));
        dialog.setMessageText(appContext.getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTermsList.size() > 0) {
            for (int i = 0; i < bidTermsList.size(); i++) {
                if (bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(termName)) {
                    dialog.addItem(bidTermsList.get(i).getWebTYPEDAYS());
                }
            }
        }
        // The chosen day count is handled together with termName by StoneSelectionListener.
        dialog.setListener(new StoneSelectionListener(this, termName));
        dialog.show();
    }

    public void showBidTermDialog() {
        ActionDialog dialog = new ActionDialog(appContext);
        dialog.setTitleText(appContext.getResources().getString(R.string.ebidTermTitle));
        dialog.setMessageText(appContext.getResources().getString(R.string.ebidTermMsg));
        if (bidTermTitles.size() > 0) {
            for (int i = 0; i < bidTermTitles.size(); i++) {
                dialog.addItem(bidTermTitles.get(i));
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog actionDialog) {
                actionDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog actionDialog, ActionDialog.ActionItem action, int position) {
                // The second step of the bid-term flow: choosing a term title opens that term's
                // day choices.
                showTermDaysDialog(action.text);
            }
        });
        dialog.show();
    }

    public void showSaleTermDaysDialog(String termName) {
        ActionDialog dialog = new ActionDialog(appContext);
        dialog.setTitleText(appContext.getResources().getString(R.string.ebidTermDaysTitle));
        dialog.setMessageText(appContext.getResources().getString(R.string.ebidTermDaysMsg));
        if (bidTermsAll.size() > 0) {
            for (int i = 0; i < bidTermsAll.size(); i++) {
                if (bidTermsAll.get(i).getWebTYPENAME().equalsIgnoreCase(termName)) {
                    // The sale type code rides along as the action value. It is read back as
                    // action.value in the click handler.
                    dialog.addAction(bidTermsAll.get(i).getWebTYPEDAYS(), bidTermsAll.get(i).getSaleTYPECODE());
                }
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog actionDialog) {
                actionDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog actionDialog, ActionDialog.ActionItem action, int position) {
                // Sends the code, the term name and the visible day text together. All three come
                // from the same dialog entry.
                applyTermDiscount(action.value.toString(), termName, action.text);
            }
        });
        dialog.show();
    }

    public void showSaleTermDialog() {
        ActionDialog dialog = new ActionDialog(appContext);
        dialog.setTitleText(appContext.getResources().getString(R.string.ebidTermTitle));
        dialog.setMessageText(appContext.getResources().getString(R.string.ebidTermMsg));
        if (saleTermTitles.size() > 0) {
            for (int i = 0; i < saleTermTitles.size(); i++) {
                dialog.addItem(saleTermTitles.get(i));
            }
        }
        dialog.setListener(new ActionDialog.ActionDialogListener() {
            @Override
            public void onCancelled(ActionDialog actionDialog) {
                actionDialog.dismiss();
            }

            @Override
            public void onItemSelected(ActionDialog actionDialog, ActionDialog.ActionItem action, int position) {
                showSaleTermDaysDialog(action.text);
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        // The filter icon shows whether a saved filter string exists. Any non-empty value counts
        // as a filter.
        String filterJson = PrefsStore.getRevisedFilterObject(appContext);
        if (filterJson != null && !filterJson.isEmpty()) {
            if (filterIcon != null) {
                filterIcon.setImageResource(R.drawable.ic_filter_selected);
            }
        } else {
            if (filterIcon != null) {
                filterIcon.setImageResource(R.drawable.ic_filter);
            }
        }

        // BidType2.valueOf needs an enum constant named exactly "eBid", or it throws. bidType must
        // be set before onResume, because unlike in onViewCreated it is not null-checked here.
        if (bidType.equals(BidType2.valueOf("eBid"))) {
            ((MainActivity) getActivity()).setBackPressHandler(this);
            bottomBarLayout.setVisibility(View.GONE);
        }

        if (!bidType.equals(BidType2.valueOf("eBid"))) {
            ((MainActivity) appContext).setBackArrowMode(false);
            bottomBarLayout.setVisibility(View.VISIBLE);
        }

        LocalBroadcastManager.getInstance(appContext).registerReceiver(viewStoneReceiver, new IntentFilter("stoneDemandInfoClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(itemCheckReceiver, new IntentFilter("checkDemandClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(filterReceiver, new IntentFilter("revisedFilterClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(discountListReceiver, new IntentFilter("cartStoneWishListClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(refreshReceiver, new IntentFilter("deleteViewRequest"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(placeOfferReceiver, new IntentFilter("bidActionClick"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(bidUpdateReceiver, new IntentFilter("bidDeleteClick"));

        // Stops any timer left from the last visible period. In eBid mode the countdown is started
        // by loadCountdown in onViewCreated.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (bidSubmitted) {
            // After a submit, the count from before the submit is restored, so the header total
            // matches the list the user last saw.
            totalElements = lastTotalElements;
            if (sortIcon != null) {
                sortIcon.setVisibility(View.GONE);
            }
            if (filterIcon != null) {
                filterIcon.setVisibility(View.GONE);
            }
            // While submitted bids are shown, sort, filter and the badge are hidden and the icon
            // shows the "bidded" pressed state.
            bidIcon.setImageResource(R.drawable.ic_bidded_click);
            badgeLayout.setVisibility(View.GONE);
        } else {
            if (sortIcon != null) {
                sortIcon.setVisibility(View.VISIBLE);
            }
            if (filterIcon != null) {
                filterIcon.setVisibility(View.VISIBLE);
            }
            // bidded picks between the "has bids" and the plain "my bid" icon when the normal list
            // is shown.
            if (bidded) {
                bidIcon.setImageResource(R.drawable.ic_bidded);
            } else {
                bidIcon.setImageResource(R.drawable.ic_mybid);
            }
            badgeLayout.setVisibility(View.VISIBLE);
        }
        loadSelectedTerm();
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
    }

    /**
     * Clears all filters, selection, totals and views, then reloads. Every counter must be zero
     * before the load at the end, because loadStones is called with pageIndex 0.
     */
    public void resetAll() {
        isRevisedPriceFilter = false;
        isInViewFilter = false;
        isTwinStoneFilter = false;
        isNewArrivalFilter = false;

        // Dropping the recycled views keeps stale rows from reappearing before the new data binds.
        recyclerView.removeAllViewsInLayout();
        recyclerView.getRecycledViewPool().clear();
        recyclerView.setVisibility(View.GONE);

        DialogHelper.showProgressDialog(getActivity());

        pageIndex = 0;
        selectedCount = 0;
        discountPercentValue = 0;
        finalPriceOrCarat = 0;
        totalCarats = 0;
        finalPrice = 0;
        bidSum = 0;
        finalTotal = 0;
        bidAmount = 0;
        totalElements = 0;
        resultIdCounter = 0;
        results.clear();
        allResults.clear();
        discounts.clear();
        bidResults.clear();
        bidSubmitted = false;
        giftTotal = 0;
        dueSum = 0;
        doubleValue = 0;
        bidCarat = 0;
        bidMinimum = 0;
        bidMaximum = 0;
        discountedTotal = 0;
        discountedAmount = 0;
        adjustedSum = 0;
        finalRapRate = 0;

        // The visible totals are reset to match the zeroed fields. For example, the selected count
        // shows 0 and the amounts show "$0".
        averagePriceView.setText("$" + 0);
        discountPercent.setText("0%");
        averageDiscountView.setText("0");
        commonDiscountAmountText.setText("0");
        selectedCountText.setText(String.valueOf(selectedCount));
        finalTctsText.setText("0");
        caratsValue.setText("0");
        finalRapRateText.setText("0");
        caratText.setText("0");
        holdBadge.setText("0");
        summaryLayout.setVisibility(View.GONE);
        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
        bidTotalText.setText("$0");
        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
        remainingAmountText.setText("$0");
        finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
        finalPayableAmount.setText("$0");
        bidIcon.setImageResource(R.drawable.ic_mybid);

        deleteIcon.setVisibility(View.GONE);
        sortIcon.setVisibility(View.VISIBLE);
        filterIcon.setVisibility(View.VISIBLE);

        loadMyBidStatus();
        loadTermsAndFee();
        updateTitle();

        String filterJson = PrefsStore.getRevisedFilterObject(appContext);
        JSONObject ebidJsonTemp = ebidJson;
        String ebidString = "";
        if (ebidJsonTemp != null) {
            ebidString = ebidJsonTemp.toString();
        }

        // Data source priority: a saved filter first, then ebidJson, then the unfiltered first
        // page. eBid mode loads stone content; the other mode loads saved discounts.
        if (filterJson != null && !filterJson.isEmpty()) {
            try {
                if (bidType.equals(BidType2.valueOf("eBid"))) {
                    JSONObject jsonObject = new JSONObject(filterJson);
                    loadStoneContent(jsonObject);
                } else {
                    JSONObject jsonObject = new JSONObject(filterJson);
                    loadSavedDiscounts(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ebidString != null && !ebidString.isEmpty()) {
            try {
                if (bidType.equals(BidType2.valueOf("eBid"))) {
                    JSONObject ebidJson = new JSONObject(ebidString);
                    loadStoneContent(ebidJson);
                } else {
                    JSONObject jsonObject = new JSONObject(ebidString);
                    loadSavedDiscounts(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            loadViewModeStones(pageIndex, false, bidSubmitted, false);
            // Clears the stored filter, so the next onResume shows the plain filter icon.
            PrefsStore.setRevisedFilterObject(appContext, "");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        appContext = getActivity();
        DialogHelper.setAppLocale(getActivity());
        loadingDialog = new LoadingIndicator(appContext);
        downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // Receives completion of system downloads for as long as the fragment exists. It is
        // unregistered in onDestroy, not onPause.
        appContext.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Views must be bound before listeners, refreshView and the recycler setup use them.
        bindViews(view);
        setClickListeners();
        refreshView();
        setupRecycler();

        // Only eBid mode checks bid status and runs the countdown. Bid status is skipped once bids
        // are submitted.
        if (bidType != null && bidType.equals(BidType2.valueOf("eBid"))) {
            if (!bidSubmitted) {
                loadMyBidStatus();
            }
            loadCountdown();
        }
        loadBidTerms();
        loadBidTermsText();
        submitOtherData("User opened E-Bid");
    }

    public void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void handleBack() {
        // Back with no saved filter leaves the screen. Back with a filter clears it and reloads
        // the full list.
        String filterJson = PrefsStore.getRevisedFilterObject(appContext);
        if (filterJson == null || filterJson.isEmpty()) {
            if (filterIcon != null) {
                filterIcon.setImageResource(R.drawable.ic_filter);
            }
            // The handler is cleared before delegating, so onBackPressed does not route straight
            // back into handleBack.
            MainActivity.backPressHandler = null;
            ((MainActivity) appContext).onBackPressed();
        } else {
            PrefsStore.setRevisedFilterObject(appContext, "");
            resetAll();
            if (filterIcon != null) {
                filterIcon.setImageResource(R.drawable.ic_filter);
            }
        }
    }

    public void showErrorDialog(Activity activity) {
        // A finishing or absent activity cannot host a dialog. Showing one would throw a window
        // leak or bad token error.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        errorDialog = new Dialog(activity);
        errorDialog.setContentView(R.layout.error_dialog);
        // The dialog can only be closed with its OK button. Back and outside taps are ignored.
        errorDialog.setCancelable(false);
        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Window window = errorDialog.getWindow();
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        windowManagerParams.gravity = Gravity.CENTER;
        windowManagerParams.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowManagerParams.dimAmount = 0.8f;
        window.setAttributes(windowManagerParams);

        errorDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        errorDialog.show();

        ((TextView) errorDialog.findViewById(R.id.txtOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissErrorDialog();
            }
        });
    }

    /**
     * Returns null instead of throwing when parsing fails, so callers must check for null.
     */
    protected Uri parseUri(String uriString) {
        try {
            return Uri.parse(uriString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    static ImageView sumdircountHead;
    PopupDialog termPopup, bidFetcher;
    boolean flatDiscount = true;
    static ImageView bidHistoryIcon;

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.iv_settings) {
            FperSettingAltDialog newFragmentss = new FperSettingAltDialog(BidListFragment.this, bidFeeEnabled);
            // The hosting activity must be an AppCompatActivity for this cast to succeed.
            FragmentManager fragmentManager = ((AppCompatActivity) requireActivity()).getSupportFragmentManager();
            newFragmentss.show(fragmentManager, newFragmentss.getTag());
        } else if (id == R.id.txtArrival) {
            // The four list filters are mutually exclusive. Choosing one clears the other three,
            // and tapping the active one again turns it off and reloads the full list through
            // resetAll.
            isRevisedPriceFilter = false;
            isInViewFilter = false;
            isTwinStoneFilter = false;
            if (!isNewArrivalFilter) {
                isNewArrivalFilter = true;
                new FilterLoadTask().execute();
            } else {
                isNewArrivalFilter = false;
                resetAll();
            }
        } else if (id == R.id.txtRevised) {
            isNewArrivalFilter = false;
            isInViewFilter = false;
            isTwinStoneFilter = false;
            if (!isRevisedPriceFilter) {
                isRevisedPriceFilter = true;
                new FilterLoadTask().execute();
            } else {
                isRevisedPriceFilter = false;
                resetAll();
            }
        } else if (id == R.id.txtisInView) {
            isNewArrivalFilter = false;
            isTwinStoneFilter = false;
            isRevisedPriceFilter = false;
            if (!isInViewFilter) {
                isInViewFilter = true;
                new FilterLoadTask().execute();
            } else {
                isInViewFilter = false;
                resetAll();
            }
        } else if (id == R.id.txtTwin) {
            isNewArrivalFilter = false;
            isInViewFilter = false;
            isRevisedPriceFilter = false;
            if (!isTwinStoneFilter) {
                isTwinStoneFilter = true;
                new FilterLoadTask().execute();
            } else {
                isTwinStoneFilter = false;
                resetAll();
            }
        } else if (id == R.id.txtTerms || id == R.id.imgeditterm) {
            showBidTermDialog();

        } else if (id == R.id.imgEditTermbottom) {
            showSaleTermDialog();

        } else if (id == R.id.imgAlvoRio) {
            if (DialogHelper.isNetworkAvailable(appContext)) {
                // Both hold counters start from zero before every short-hold attempt, so a
                // previous attempt's counts never carry over into this one.
                holdCount = 0;
                holdLimit = 0;
                checkUsageAndSubmit();
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.iv_back_button) {
            filterJson = null;
            PrefsStore.setRevisedFilterObject(requireActivity(), "");
            filterIcon.setImageResource(R.drawable.ic_filter);
            requireActivity().onBackPressed();
        } else if (id == R.id.cart) {

            if (DialogHelper.isNetworkAvailable(appContext)) {
                // Every stone action needs at least one selected stone and a network connection.
                // The two failures show different messages.
                if (discounts.size() > 0) {
                    JSONObject output = new JSONObject();
                    try {
                        output.put("userId", userId);

                        JSONArray jsonArray = new JSONArray();
                        boolean inLab = false;
                        // This loop does not stop at the first in-lab stone, because every
                        // selected packet id must still go into the request. The in-lab flag only
                        // chooses which dialog receives it.
                        for (int i = 0; i < discounts.size(); i++) {
                            if (discounts.get(i).isInLab()) {
                                inLab = true;
                            }
                            JSONObject packetJson = new JSONObject();
                            packetJson.put("pktMasterId", discounts.get(i).getPktMasterId());
                            jsonArray.put(packetJson);
                        }
                        if (jsonArray.length() > 0) {
                            output.put("listOfJsonObject", jsonArray);
                        }
                        // Any in-lab stone in the selection routes through the lab alert, passing
                        // the prepared request and an empty list.
                        if (inLab) {
                            showLabAlertDialog("addToCart", output, new ArrayList<>());
                        } else showAddToCartDialog(output);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.add) {
            if (DialogHelper.isNetworkAvailable(appContext)) {
                if (discounts.size() > 0) {
                    boolean inLab = false;
                    // Only the in-lab flag is needed here, so the loop stops at the first match.
                    for (int i = 0; i < discounts.size(); i++) {
                        if (discounts.get(i).isInLab()) {
                            inLab = true;
                            break;
                        }
                    }
                    if (inLab) {
                        showLabAlertDialog("offerSend", new JSONObject(), new ArrayList<>());
                    } else {
                        // BidType2.valueOf throws IllegalArgumentException if no constant is named
                        // "eBid". The comparison tells the next screen whether it is in eBid mode.
                        boolean i = viewMode.equals(BidType2.valueOf("eBid"));
                        String fName = OfferDiscountFragment2.class.getName();
                        OfferDiscountFragment2 myCoupenFragment = new OfferDiscountFragment2(i, discounts, totalElements);
                        ((MainActivity) appContext).openFragment(myCoupenFragment, fName, true);
                    }
                } else {
                    Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.imgViewRequest) {
            if (DialogHelper.isNetworkAvailable(appContext)) {
                if (discounts.size() > 0) {
                    JSONObject output = new JSONObject();
                    try {
                        output.put("userId", userId);

                        JSONArray jsonArray = new JSONArray();
                        boolean inLab = false;
                        for (int i = 0; i < discounts.size(); i++) {
                            if (discounts.get(i).isInLab()) {
                                inLab = true;
                            }
                            JSONObject packetJson = new JSONObject();
                            packetJson.put("pktMasterId", discounts.get(i).getPktMasterId());
                            jsonArray.put(packetJson);
                        }
                        if (jsonArray.length() > 0) {
                            output.put("listOfJsonObject", jsonArray);
                        }
                        if (inLab) {
                            showViewLabAlertDialog();
                        } else {
                            showDeliveryDialog(output);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.wishlist) {
            if (DialogHelper.isNetworkAvailable(appContext)) {
                if (discounts.size() > 0) {
                    JSONObject output = new JSONObject();
                    try {
                        output.put("userId", userId);

                        JSONArray jsonArray = new JSONArray();
                        boolean inLab = false;
                        for (int i = 0; i < discounts.size(); i++) {
                            if (discounts.get(i).isInLab()) {
                                inLab = true;
                            }
                            JSONObject packetJson = new JSONObject();
                            packetJson.put("pktMasterId", discounts.get(i).getPktMasterId());
                            jsonArray.put(packetJson);
                        }
                        if (jsonArray.length() > 0) {
                            output.put("listOfJsonObject", jsonArray);
                        }
                        if (inLab) {
                            // The wishlist path passes the selected discounts on, both through the
                            // lab alert and directly.
                            showLabAlertDialog("addToWishList", output, discounts);
                        } else showWishlistDialog(discounts);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.imgInstantConfirm) {
            // Offline, instant confirm shows no message and does nothing.
            if (DialogHelper.isNetworkAvailable(appContext)) {
                if (discounts.size() > 0) {
                    showConfirmDialog();
                } else {
                    Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.imgViewMyBid) {
            // This icon toggles between the submitted-bids view and the normal list. bidSubmitted
            // records which one is showing. The badge, demand and filter icons are hidden only in
            // the bids view.
            if (!bidSubmitted) {
                badgeLayout.setVisibility(View.GONE);
                myDemandIcon.setVisibility(View.GONE);
                filterIcon.setVisibility(View.GONE);
                bidSubmitted = true;
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                new BidLoadTask().execute();
                bidIcon.setImageResource(R.drawable.ic_bidded_click);
                myDemandRedIcon.setVisibility(View.GONE);
            } else {
                badgeLayout.setVisibility(View.VISIBLE);
                myDemandIcon.setVisibility(View.VISIBLE);
                filterIcon.setVisibility(View.VISIBLE);
                bidSubmitted = false;
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadTermsAndFee();
                resetAll();
                // The icon returns to the bidded variant when a bid exists, otherwise to the plain
                // one.
                bidIcon.setImageResource(bidded ? R.drawable.ic_bidded : R.drawable.ic_mybid);
            }
        } else if (id == R.id.txtSelectedTermView) {
            // The selected-term popup appears only once a term is chosen. The same text serves
            // both the top and bottom term views.
            if (selectedTerm != null) {
                String msg = appContext.getResources().getString(R.string.yourSelectedTerm) + "\n" + selectedTerm.getSaleTYPE();
                termPopup = new PopupDialog.Builder(appContext).anchor(view)
                        .text(msg).gravity(Gravity.TOP).dismissOnOutsideTouch(true)
                        .setShowClose(false)
                        .build();
                termPopup.show();
            }
        } else if (id == R.id.termtitleup) {
            if (selectedTerm != null) {
                String msg = appContext.getResources().getString(R.string.yourSelectedTerm) + "\n" + selectedTerm.getSaleTYPE();
                termPopup = new PopupDialog.Builder(appContext).anchor(view)
                        .text(msg).gravity(Gravity.TOP)
                        .dismissOnOutsideTouch(true).setShowClose(false)
                        .build();
                termPopup.show();
            }
        } else if (id == R.id.txtTitleTotalDiscount) {
            // The discount breakdown popup appears only outside eBid mode. In eBid mode this tap
            // does nothing.
            if (!viewMode.equals(BidType2.valueOf("eBid"))) {
                // The term benefit falls back to 0.0 when no term is selected or the term has no
                // value. A non-numeric value would throw NumberFormatException here.
                double termPer = selectedTerm != null && selectedTerm.getSaleTYPEVALUE() != null
                        ? Double.parseDouble(selectedTerm.getSaleTYPEVALUE()) : 0.0;
                // Rounds finalPrice to at most two decimals by formatting with "#.##" and parsing
                // back. For example, 950.456 becomes 950.46, so the breakdown uses the same figure
                // the user sees.
                double total = Double.valueOf(measureFormat.format(finalPrice));
                // Percentage of the bid sum removed by rounding down to the final price. For
                // example, bidSum 1000 and total 950 give (1000 - 950) / 1000 * 100 = 5.0. When
                // both are 0 the result is NaN, which the next line shows as 0.00.
                double diff = (bidSum - total) / bidSum * 100;
                double totalDiscAmt = Double.isNaN(diff) ? 0.00 : diff;
                String msg = appContext.getResources().getString(R.string.discountBreakout) + "\n" +
                        "\n" +
                        appContext.getResources().getString(R.string.avgRapTitle) + " $" +
                        String.format("%.2f", averageRapPrice) + "\n" +
                        appContext.getResources().getString(R.string.discTitle) +
                        String.format("%.2f", finalDiscountPercent) + "%" + "\n" +
                        appContext.getResources().getString(R.string.blindAdjusted) +
                        String.format("%.2f", totalDiscAmt) + "%" + "\n" +
                        appContext.getResources().getString(R.string.termsBenifit) +
                        String.format("%.2f", termPer) + "%" + "\n" +
                        appContext.getResources().getString(R.string.wvdTitle) + deductedPercent + "%" + "\n" +
                        appContext.getResources().getString(R.string.fPerTitle) + String.format("%.2f", adjustedSum) + "%";

                discountDialog = new PopupDialog.Builder(appContext).anchor(discountLabel)
                        .text(msg).gravity(Gravity.TOP).dismissOnOutsideTouch(true)
                        .setShowClose(false)
                        .build();
                discountDialog.show();
            }
        } else if (id == R.id.imgMore) {
            PopupMenu popup = new PopupMenu(appContext, moreIcon);
            popup.getMenuInflater().inflate(R.menu.more_option_menu, popup.getMenu());
            // The view-request entry is looked up but the menu is left unchanged.
            popup.getMenu().findItem(R.id.action_add_view_request);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_vid_download:
                            if (DialogHelper.isNetworkAvailable(appContext)) {
                                if (discounts.size() > 0) {
                                    // Video download is limited to at most five selected stones.
                                    // Larger selections get a snackbar and no download.
                                    if (discounts.size() <= 5) {
                                        // Before Android M, permissions are granted at install
                                        // time, so the runtime check runs only on M and later.
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(requireActivity());
                                            if (!permissionHelper.hasAllPermissions()) {
                                                permissionHelper.setActivity(requireActivity());
                                                permissionHelper.checkAndRequestPermissions();
                                                // After asking for permission, the download does not
                                                // start. The user has to choose the menu item again
                                                // once permission is granted.
                                                return false;
                                            }
                                        }

                                        showDownloadOptionsDialog();
                                        return false;
                                    } else {
                                        Snackbar.make(rootLayout, appContext.getString(R.string.maxsizeVideo), Snackbar.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;

                        case R.id.action_excel:
                            if (DialogHelper.isNetworkAvailable(appContext)) {
                                if (discounts.size() > 0) {
                                    JSONObject output = new JSONObject();
                                    try {
                                        output.put("userId", userId);
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < discounts.size(); i++) {
                                            // Unlike the other requests, this one sends bare
                                            // packet ids as strings under "listOfStrings" rather
                                            // than objects under "listOfJsonObject".
                                            jsonArray.put(discounts.get(i).getPktMasterId());
                                        }
                                        if (jsonArray.length() > 0) {
                                            output.put("listOfStrings", jsonArray);
                                        }
                                        JSONObject jsonObject = new JSONObject();
                                        // Whether the fee calculation is applied follows the
                                        // current bidFeeEnabled setting at the moment of export.
                                        jsonObject.put("calculateFper", bidFeeEnabled);
                                        output.put("mapOfOtherData", jsonObject);
                                        DialogHelper.postWithJsonErrorToast(requireActivity(), output);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;

                        case R.id.action_confirm:
                            if (DialogHelper.isNetworkAvailable(appContext)) {
                                if (discounts.size() > 0) {
                                    JSONObject output = new JSONObject();
                                    try {
                                        output.put("userId", userId);
                                        // A non-flat discount sends the minimum bid as "total"
                                        // with flag true. A flat discount sends only flag false
                                        // and no total.
                                        if (!flatDiscount) {
                                            output.put("total", bidMinimum);
                                            output.put("flag", true);
                                        } else {
                                            output.put("flag", false);
                                        }
                                        output.put("percent", giftTotal);
                                        output.put("doubleValue", doubleValue);


                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < discounts.size(); i++) {
                                            JSONObject packetJson = new JSONObject();
                                            packetJson.put("pktMasterId", discounts.get(i).getPktMasterId());
                                            // Each stone carries its own discount alongside its
                                            // packet id.
                                            packetJson.put("discount", discounts.get(i).getDiscount());
                                            jsonArray.put(packetJson);
                                        }
                                        if (jsonArray.length() > 0) {
                                            output.put("listOfJsonObject", jsonArray);
                                        }
                                        // The whole request is serialised and encrypted, then sent
                                        // wrapped as the single field "encData".
                                        String encKey = UiUtils.encryptAes(output.toString());
                                        JSONObject object = new JSONObject();
                                        try {
                                            object.put("encData", encKey);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // If putting "encData" fails, the dialog still receives
                                        // the object without that field.
                                        showConfirmStoneDialog(object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;

                        case R.id.action_short_hold:
                            if (DialogHelper.isNetworkAvailable(appContext)) {
                                // Same reset as the short-hold icon, so the menu entry and the
                                // icon start from the same state.
                                holdCount = 0;
                                holdLimit = 0;
                                checkUsageAndSubmit();
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;

                        case R.id.action_add_view_request:
                            if (DialogHelper.isNetworkAvailable(appContext)) {
                                if (discounts.size() > 0) {
                                    JSONObject output = new JSONObject();
                                    try {
                                        output.put("userId", userId);
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < discounts.size(); i++) {
                                            JSONObject packetJson = new JSONObject();
                                            packetJson.put("pktMasterId", discounts.get(i).getPktMasterId());
                                            jsonArray.put(packetJson);
                                        }
                                        if (jsonArray.length() > 0) {
                                            output.put("listOfJsonObject", jsonArray);
                                        }
                                        showDeliveryDialog(output);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                            }
                            return false;
                    }
                    // Every branch returns false, including entries that are not handled.
                    return false;
                }
            });
            popup.show();
        } else if (id == R.id.btn_Ebid) {
            // The lists are replaced rather than cleared, and the adapter is emptied before being
            // dropped, so the reload starts from a fresh adapter.
            results = new ArrayList<>();
            bidResults = new ArrayList<>();
            resultAdapter2.setItems(bidResults);
            resultAdapter2 = null;
            loadViewModeStones(pageIndex, false, bidSubmitted, false);
            cancelButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_mydemand) {
            results = new ArrayList<>();
            bidResults = new ArrayList<>();
            // Unlike the eBid button, the adapter is kept here and is only emptied before
            // reloading.
            resultAdapter2.setItems(bidResults);
            loadViewModeStones(pageIndex, true, false, true);
            cancelButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        } else if (id == R.id.iv_mydemand) {
            // The demand view opens only when the current list reports elements. Otherwise a toast
            // is shown and the view is left unchanged.
            if (totalElements > 0) {
                results = new ArrayList<>();
                bidResults = new ArrayList<>();
                resultAdapter2.setItems(bidResults);
                loadStones(0, true, false, true);
                isEbidStoneSelected = true;
                myDemandIcon.setVisibility(View.GONE);
                myDemandRedIcon.setVisibility(View.VISIBLE);
                filterIcon.setVisibility(View.GONE);
            } else {
                ToastUtils.showToast(appContext, "No Bided stones Available");
            }

        } else if (id == R.id.iv_mydemand_red){
            // Leaving the demand view resets paging to the first page of 50 before reloading
            // whichever view bidSubmitted selects.
            pageIndex = 0;
            pageSize = 50;
            results = new ArrayList<>();
            bidResults = new ArrayList<>();
            resultAdapter2.setItems(bidResults);
            resultAdapter2 = null;
            isEbidStoneSelected =false;
            // Returning from the demand view goes to the submitted-bids list if that view was
            // active, otherwise back to the normal list with terms and fee reloaded.
            if (bidSubmitted) {

                myDemandIcon.setVisibility(View.GONE);
                myDemandRedIcon.setVisibility(View.VISIBLE);
                new BidLoadTask().execute();
            } else {

                myDemandIcon.setVisibility(View.VISIBLE);
                myDemandRedIcon.setVisibility(View.GONE);
                loadTermsAndFee();
                resetAll();
            }
        } else if (id == R.id.imgqc) {

            if (discounts.size() > 0) {
                JSONObject output = new JSONObject();
                try {
                    output.put("userId", userId);

                    JSONArray jsonArray = new JSONArray();
                    JSONArray serialNos = new JSONArray();
                    for (int i = 0; i < discounts.size(); i++) {
                        JSONObject packetJson = new JSONObject();
                        packetJson.put("pktMasterId", discounts.get(i).getPktMasterId());
                        jsonArray.put(packetJson);
                        serialNos.put(discounts.get(i).getSerialNo());
                    }
                    // This runs before the request is built. The size check above guarantees at
                    // least one serial number, so the list in the message is never empty here.
                    submitOtherData("StoneID :" + serialNos + "  Added in QC check");
                    if (jsonArray.length() > 0) {
                        output.put("listOfJsonObject", jsonArray);
                        DialogHelper.confirmQualityCheck(requireActivity(), output);
                    } else {
                        Snackbar.make(rootLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Snackbar.make(rootLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
            }
        } else if (id == R.id.imgDelete) {
            if (DialogHelper.isNetworkAvailable(appContext)) {

                if (discounts.size() > 0) {
                    JSONObject output = new JSONObject();
                    try {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < discounts.size(); i++) {
                            JSONObject entryJson = new JSONObject();
                            // Deletion identifies entries by their request id, not by packet id as
                            // the other actions do.
                            entryJson.put("id", discounts.get(i).getRequestId());
                            jsonArray.put(entryJson);
                        }
                        if (jsonArray.length() > 0) {
                            output.put("listOfJsonObject", jsonArray);
                        }
                        showDeleteConfirm(output);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.imgWVDInfo) {
            // The volume discount tooltip shows only when discount ranges exist.
            if (discountRanges.size() > 0) {
                showVolumeDiscountTooltip(wvdInfoIcon);
            }
        } else if (id == R.id.iv_filter) {
            // The filter sheet opens only while dataLoaded is false. The flag is set before the
            // sheet is shown, so repeated taps cannot open it twice. It is static, so it is shared
            // by every instance of this fragment.
            if (!dataLoaded) {
                if (DialogHelper.isNetworkAvailable(appContext)) {
                    // Set only when online. An offline tap leaves the flag false, so a later tap
                    // can still open the sheet.
                    dataLoaded = true;
                    boolean i = viewMode.equals(BidType2.valueOf("eBid"));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isEbid", i);

                    DiamondFilterSheet myCoupenFragment = new DiamondFilterSheet();
                    myCoupenFragment.setArguments(bundle);
                    FragmentManager recognitionFragment = getParentFragmentManager();
                    myCoupenFragment.show(recognitionFragment, myCoupenFragment.getTag());
                }else{
                    Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.imglockTerm) {
            PopupDialog lockPopup = new PopupDialog.Builder(appContext)
                    .anchor(lockTermIcon)
                    .text(appContext.getResources().getString(R.string.termLockMsg))
                    .gravity(Gravity.TOP).dismissOnOutsideTouch(true).
                    setShowClose(false).build();
            lockPopup.show();
        } else if (id == R.id.imglockTermup) {
            PopupDialog lockPopup = new PopupDialog.Builder(appContext)
                    .anchor(lockTermUpIcon)
                    .text(appContext.getResources().getString(R.string.termLockMsg))
                    .gravity(Gravity.TOP).dismissOnOutsideTouch(true).
                    setShowClose(false).build();
            lockPopup.show();
        } else if (id == R.id.imgWvdBrekOut) {
            // With nothing discounted, every offer figure is zeroed first, so the popup shows
            // zeros instead of values left over from an earlier selection.
            if (discountedTotal == 0) {
                offerCarat = 0.0;
                offerDiscount = 0.0;
                offerTotal = 0.0;
                offerMinimum = 0.0;
                offerMaximum = 0.0;
                deductedPercent = 0.0;
            }
            // The eligible volume discount is the slab percentage applied to the discounted total.
            // For example, 10000 * (2 / 100) = 200. With offerDiscount 250, dr is 250 - 200 = 50,
            // shown as the additional amount.
            double d = discountedTotal * (offerCarat / 100);
            // Math.abs keeps the eligible part positive, so dr stays the total minus that part
            // whatever sign d carries.
            double dr = offerDiscount - (Math.abs(d));
            String msg = appContext.getResources().getString(R.string.wvdBreakOut) + "\n" +
                    "\n" +
                    appContext.getResources().getString(R.string.totalConfirmation) + " $"
                    + String.format("%.2f", offerMaximum) + "\n" +
                    appContext.getResources().getString(R.string.wvdSlab) + " " +
                    String.format("%.2f", offerCarat) + "%" + "\n" +
                    appContext.getResources().getString(R.string.eligableWvd) +
                    " $" + String.format("%.2f", d) + "\n" +
                    appContext.getResources().getString(R.string.additionalWvd) +
                    " $" + String.format("%.2f", Math.abs(dr)) + "\n" +
                    appContext.getResources().getString(R.string.totalWvd) +
                    " $" + offerDiscount + "\n" +
                    appContext.getResources().getString(R.string.wvdTitle) +
                    " " + String.format("%.4f", deductedPercent) + "%";

            bidFetcher = new PopupDialog.Builder(appContext).anchor(breakOutIcon)
                    .text(msg).gravity(Gravity.TOP).dismissOnOutsideTouch(true)
                    .setShowClose(false).build();
            bidFetcher.show();

        }

    }
    TextView totalCaratsHeaderText, pricePerCaratHeaderText, totalHeaderText, rapRateHeaderText, numberHeaderText, averageRateView;
    boolean isChecked = false;
    TextView bidTermsView;
    static ImageView bidSettingsIcon, actionIconU3, actionIconA3;
    LinearLayoutManager linearLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appContext = getActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        numberHeaderText.setText(appContext.getResources().getString(R.string.no));
        totalCaratsHeaderText.setText(appContext.getResources().getString(R.string.t_cts));
        discountLabel.setText(appContext.getResources().getString(R.string.disc));
        rapRateHeaderText.setText(appContext.getResources().getString(R.string.rapRate));
        pricePerCaratHeaderText.setText(appContext.getResources().getString(R.string.price_cts));
        totalHeaderText.setText(appContext.getResources().getString(R.string.totalTilte));
        emptyText.setText(appContext.getResources().getString(R.string.stone_not_found));

        selectedCount = 0;
        totalCarats = 0.0;
        finalDiscountPercent = 0;
        finalPriceOrCarat = 0.0;
        finalPrice = 0;
        bidSum = 0.0;
        finalTotal = 0.0;
        finalRapRate = 0;
        selectedCountText.setText(String.valueOf(selectedCount));
        finalTctsText.setText("0");
        caratsValue.setText("0");
        finalRapRateText.setText("0");
        averagePriceView.setText("0");
        caratText.setText("0");
        resultIdCounter = 0;
        results.clear();
        allResults.clear();
        discounts.clear();
        bidResults.clear();
        bidSubmitted = false;
        totalElements = 0;
        pageIndex = 0;
        giftTotal = 0.0;
        dueSum = 0;
        doubleValue = 0;
        bidAmount = 0;
        bidCarat = 0;
        bidMinimum =0 ;
        bidMaximum =0;
        discountedTotal = 0.0;
        discountedAmount = 0;
        adjustedSum = 0.0;
        commonDiscountAmountText.setText("$0");
        discountPercent.setText("0%");
        summaryLayout.setVisibility(View.GONE);
        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
        bidTotalText.setText("$0");
        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
        remainingAmountText.setText("$0");
        finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
        finalPayableAmount.setText("$0");
        loadViewModeStones(pageIndex, false, bidSubmitted, false);
        if(!bidType.equals(BidType2.valueOf("eBid"))) {
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new PaginationListener() {
                @Override
                public void onLoadMore() {
                    loadMoreIfNeeded();
                }

                @Override
                public void onHide() {

                }

                @Override
                public void onShow() {

                }
            });
        }
        super.onConfigurationChanged(newConfig);
    }


    void updateDiscountFromPrice(List<Discount> itemTypeList, int position, EditText priceAmountEditText, EditText discountEditText, TextView discountDoneTextView) {
        // -999 marks "no price entered", so a blank field disables the done control instead of
        // being read as a price of zero.
        double dollar = -999;
        if (!priceAmountEditText.getText().toString().trim().isEmpty()) {

            String amount = priceAmountEditText.getText().toString().trim();
            // A leading dot is replaced by "0" in the field itself, so the parsed value and the
            // visible text agree.
            if(amount.startsWith(".")){
                priceAmountEditText.setText("0");
                amount = "0";
            }
            dollar = Double.parseDouble(amount);
        }
        if(dollar != -999 ) {

            double rate = itemTypeList.get(position).getgRap();
            // Discount is the percent below the stone's rap rate, for example rate 5000 and price
            // 4000 give 100 - (4000/5000)*100 = 20.00. A rate of 0 gives an infinite or NaN
            // discount here.
            double newDiscount = (100 - (dollar / rate) * 100);
            // The computed discount is shown only as a hint in the other field, so the user's own
            // entry there is never overwritten.
            discountEditText.setHint(String.valueOf(priceFormat.format(newDiscount)));

            // The discount may not exceed the stone's listed discount by more than 5 points
            if (newDiscount > (Double.parseDouble(itemTypeList.get(position).getDiscount()) + 5)) {

                // On error the done control falls through to being disabled below; only the valid
                // branch returns early with it enabled.
                priceAmountEditText.setError(appContext.getResources().getString(R.string.discountError));
                priceAmountEditText.requestFocus();

            }
            else{

                priceAmountEditText.setError(null);
                discountDoneTextView.setEnabled(true);
                discountDoneTextView.setClickable(true);
                return;
            }

        }
        else {

           
            // A blank price clears both the error and the paired hint, leaving the done control
            // disabled.
            priceAmountEditText.setError(null);
            discountEditText.setHint("");
            
        }
        discountDoneTextView.setEnabled(false);
        discountDoneTextView.setClickable(false);
    }

    void updatePriceFromDiscount(List<Discount> itemTypeList, int position, EditText priceAmountEditText, EditText discountEditText, TextView discountDoneTextView) {
        double rate;

        // Same -999 sentinel as the price path: blank discount means nothing to validate.
        double discount = -999;
        if (!discountEditText.getText().toString().trim().isEmpty()) {

            String amount = discountEditText.getText().toString().trim();
            if(amount.startsWith(".")){
                discountEditText.setText("0");
                amount = "0";
            }
            discount = Double.parseDouble(amount);
        }
        if(discount != -999) {

            // Price is the rap rate times the remaining percent, for example rate 5000 and
            // discount 20 give 5000 * 80 / 100 = 4000.00.
            rate = (100 - discount);
            double newDisc = itemTypeList.get(position).getgRap() * rate / 100;
            priceAmountEditText.setHint(String.valueOf(priceFormat.format(newDisc)));
            double cuttOff = Double.valueOf(itemTypeList.get(position).getDiscount());
            // Same rule as the price path: the entered discount may be at most 5 points above the
            // stone's listed discount, for example listed 30 allows up to 35.
            if (discount > (cuttOff + 5)) {

                discountEditText.setError(appContext.getResources().getString(R.string.discountError));
                discountEditText.requestFocus();
               
            }
            else{
                
                discountEditText.setError(null);
                discountDoneTextView.setEnabled(true);
                discountDoneTextView.setClickable(true);
                return;
            }

        }
        else {

            
            discountEditText.setError(null);
            priceAmountEditText.setHint("");
            
        }
        discountDoneTextView.setEnabled(false);
        discountDoneTextView.setClickable(false);
    }


    /**
     * Fetches bid terms and the fee and demand flags for the current user, and shows the server
     * count of e-bid stones only when no filter is active. Values absent or null in the response
     * keep their previous static values.
     */
    public void loadTermsAndFee() {
        String url = ApiUrls.getEBidTermsUserUrl+userId;
        JSONObject jsonObject = new JSONObject();
        JsonApi.getJson(getActivity(), url, jsonObject, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    if(status == 200) {
                        if(object.has("data")) {
                                JSONObject dataObject = object.getJSONObject("data");

                                if(dataObject.has("terms")) {
                                    if(!dataObject.isNull("terms")) {
                                        bidTerms = dataObject.getString("terms");
                                    }
                                }
                                if(dataObject.has("termsDays")) {
                                    if(!dataObject.isNull("termsDays")) {
                                        bidTermsDays = dataObject.getString("termsDays");
                                    }
                                }
                                // termsLoaded becomes true only when both values are non-empty; a
                                // success response never sets it back to false, only a failed
                                // request does.
                                if(!bidTerms.isEmpty() && !bidTermsDays.isEmpty()){
                                    termsLoaded = true;
                                }
                                if(dataObject.has("isBidFper")) {
                                    if(!dataObject.isNull("isBidFper")) {

                                        bidFeeEnabled = dataObject.getBoolean("isBidFper");
                                        // The settings icon reflects the fee flag; the icon is
                                        // static and may not be set up yet, hence the null checks.
                                        if(bidFeeEnabled) {
                                            if(bidSettingsIcon != null)
                                                bidSettingsIcon.setImageResource(R.drawable.ic_settings_red);
                                        }
                                        else {
                                            if(bidSettingsIcon != null)
                                                bidSettingsIcon.setImageResource(R.drawable.ic_settings);
                                        }

                                    }
                                }

                                if(dataObject.has("isMyDemand")) {
                                    if(!dataObject.isNull("isMyDemand")) {
                                        isChecked = dataObject.getBoolean("isMyDemand");
                                        if(isChecked)
                                            myDemandIcon.setVisibility(View.VISIBLE);
                                        else
                                            myDemandIcon.setVisibility(View.GONE);
                                    }
                                }
                            // Once a bid is submitted the title count is left as it stands, so
                            // this refresh does not replace it with the server total.
                            if(!bidSubmitted) {

                                String filterObj = PrefsStore.getRevisedFilterObject(appContext);
                                String ebidFilter = "";
                                // An active e-bid filter object also counts as a filter, and it
                                // hides the demand icon even if the server just turned it on.
                                if(ebidJson != null){
                                    ebidFilter = ebidJson.toString();
                                    myDemandIcon.setVisibility(View.GONE);
                                }
                                // Only show the server-side count when no filter is active
                                if((filterObj == null || filterObj.isEmpty()) &&
                                        (ebidFilter == null || ebidFilter.isEmpty())) {
                                    if (dataObject.has("ebidCnt")) {
                                        if (!dataObject.isNull("ebidCnt")) {

                                            // ebidCnt is read as a string and parsed, so a
                                            // non-numeric value throws NumberFormatException,
                                            // which the JSONException catch does not cover.
                                            totalElements = Integer.parseInt(dataObject.getString("ebidCnt"));
                                            updateTitle();
                                        }

                                    }
                                }
                            }
                            bidTermsView.setText(bidTerms+"-"+bidTermsDays);

                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                termsLoaded = false;
            }
        });

    }

    /**
     * Same terms fetch as loadTermsAndFee, but a present, non-null fee flag also triggers resetAll
     * so the list is rebuilt under the new fee setting. Demand flag and count are not read here.
     */
    public void loadTermsAndRefresh() {
        String url = ApiUrls.getEBidTermsUserUrl+userId;
        JSONObject jsonObject = new JSONObject();
        JsonApi.getJson(getActivity(), url, jsonObject, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    if(status == 200) {
                        if(object.has("data")) {
                            JSONObject dataObject = object.getJSONObject("data");
                            if(dataObject.has("terms")) {
                                if(!dataObject.isNull("terms")) {
                                    bidTerms = dataObject.getString("terms");
                                }
                            }
                            if(dataObject.has("termsDays")) {
                                if(!dataObject.isNull("termsDays")) {
                                    bidTermsDays = dataObject.getString("termsDays");
                                }
                            }
                            if(!bidTerms.isEmpty() && !bidTermsDays.isEmpty()){
                                termsLoaded = true;
                            }
                            if(dataObject.has("isBidFper")) {
                                if(!dataObject.isNull("isBidFper")) {

                                    bidFeeEnabled = dataObject.getBoolean("isBidFper");
                                    if(bidFeeEnabled) {
                                        if(bidSettingsIcon != null)
                                            bidSettingsIcon.setImageResource(R.drawable.ic_settings_red);
                                    }
                                    else {
                                        if(bidSettingsIcon != null)
                                            bidSettingsIcon.setImageResource(R.drawable.ic_settings);
                                    }

                                    // The reset runs only when the fee flag is in the response; if
                                    // it is missing, the list is kept as it is.
                                    resetAll();
                                }
                            }
                            bidTermsView.setText(bidTerms+"-"+bidTermsDays);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                termsLoaded = false;
            }
        });




    }

    /**
     * Clears the current list and summary and reloads the first page under the active filter
     * flags. The work runs on the UI thread after a short pause; the background thread only
     * sleeps.
     */
    private class FilterLoadTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show("Loading");

        }

        @Override
        protected Void doInBackground(Void... arg0) {


            try {

                // The 600 ms pause lets the loading dialog show before the UI thread is busy
                // rebuilding the list.
                Thread.sleep(600);
            } catch (
                    InterruptedException e) {
                e.printStackTrace();
            }

            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        loadingDialog.show("Loading");
                        // Selection flags are cleared before the adapter is notified and the list
                        // emptied, so no stone stays selected into the next load.
                        for(int i = 0; i < results.size();i++)
                        {
                            results.get(i).setSelected(false);
                        }
                        resultAdapter2.notifyItemRangeRemoved(0, results.size());
                        results.clear();
                        discounts.clear();


                        recyclerView.removeAllViewsInLayout();
                        recyclerView.getRecycledViewPool().clear();
                        // A fresh layout manager resets the scroll position to the top for the
                        // reloaded first page.
                        linearLayoutManager = new LinearLayoutManager(appContext);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        pageIndex = 0;
                        selectedCount = 0;
                        totalCarats = 0.0;
                        finalDiscountPercent = 0;
                        finalPriceOrCarat = 0.0;
                        finalPrice = 0;
                        bidSum = 0.0;
                        finalTotal = 0.0;
                        finalRapRate = 0;
                        totalElements = 0;
                        resultIdCounter = 0;
                        giftTotal = 0.0;
                        dueSum = 0;
                        doubleValue = 0;
                        bidAmount = 0;
                        bidCarat = 0;
                        bidMinimum =0 ;
                        bidMaximum =0;

                        averageDiscountView.setText("0");
                        averageRateView.setText("0");
                        selectedCountText.setText(String.valueOf(selectedCount));
                        finalTctsText.setText("0");
                        caratsValue.setText("0");
                        finalRapRateText.setText("0");
                        averagePriceView.setText("0");
                        caratText.setText("0");
                        discountedTotal = 0.0;
                        discountedAmount = 0.0;
                        adjustedSum = 0.0;
                        commonDiscountAmountText.setText("$0");
                        discountPercent.setText("0%");
                        summaryLayout.setVisibility(View.GONE);


                        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
                        bidTotalText.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
                        remainingAmountText.setText("$0");
                        finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                        finalPayableAmount.setText("$0");
                        // For eBid the adapter is discarded so the next load builds a new one
                        // instead of reusing stale rows.
                        if(bidType != null &&
                                bidType.equals(BidType2.valueOf("eBid"))) {
                            recyclerView.setAdapter(null);
                            resultAdapter2 = null;
                        }


                        bidSubmitted = false;
                        // Each active filter flag calls loadViewModeStones once, so with several flags
                        // set the first page is requested several times.
                        if(isNewArrivalFilter)
                            loadViewModeStones(pageIndex,true,false,false);
                        if(isTwinStoneFilter)
                            loadViewModeStones(pageIndex,true,false,false);
                        if(isRevisedPriceFilter)
                            loadViewModeStones(pageIndex,true,false,false);
                        if(isInViewFilter)
                            loadViewModeStones(pageIndex,true,false,false);

                        // The dialog is dismissed here and again in onPostExecute; whichever runs
                        // later still finds it dismissed.
                        loadingDialog.dismiss();                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);



            loadingDialog.dismiss();
        }

    }

    /**
     * Rebuilds the list from a JSON response given by the caller rather than a new request, after
     * resetting the same state as FilterLoadTask, and routes parsing by bid type.
     */
    private class DiscountLoadTask extends AsyncTask<Void, Void, Void> {
        String json;
        public DiscountLoadTask(String json){
            this.json = json;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show("Loading");

        }

        @Override
        protected Void doInBackground(Void... arg0) {


            try {

                Thread.sleep(600);
            } catch (
                    InterruptedException e) {
                e.printStackTrace();
            }

            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        loadingDialog.show("Loading");
                        results.clear();
                        allResults.clear();
                        recyclerView.removeAllViewsInLayout();
                        recyclerView.getRecycledViewPool().clear();
                        // The adapter is dropped for every bid type here, unlike FilterLoadTask
                        // which does so only for eBid.
                        recyclerView.setAdapter(null);
                        resultAdapter2 = null;
                        totalElements = 0;
                        selectedCount = 0;
                        totalCarats=0;
                        finalDiscountPercent = 0;
                        finalPriceOrCarat = 0.0;
                        finalPrice = 0;
                        bidSum = 0.0;
                        finalTotal = 0.0;
                        finalRapRate = 0;
                        totalElements = 0;
                        resultIdCounter = 0;
                        discounts.clear();
                        bidResults.clear();
                        bidSubmitted = false;
                        giftTotal = 0.0;
                        dueSum = 0;
                        doubleValue = 0;
                        bidAmount = 0;
                        bidCarat = 0;
                        bidMinimum =0 ;
                        bidMaximum =0;
                        discountedTotal = 0.0;
                        discountedAmount = 0;
                        adjustedSum = 0.0;
                        commonDiscountAmountText.setText("$0");
                        discountPercent.setText("0%");
                        selectedCountText.setText(String.valueOf(selectedCount));
                        finalTctsText.setText("0");
                        caratsValue.setText("0");
                        finalRapRateText.setText("0");
                        averagePriceView.setText("0");
                        caratText.setText("0");
                        summaryLayout.setVisibility(View.GONE);
                        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
                        bidTotalText.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
                        remainingAmountText.setText("$0");
                        finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                        finalPayableAmount.setText("$0");
                        averageDiscountView.setText("0");
                        averageRateView.setText("0");
                        averageDiscountView.setVisibility(View.GONE);
                        averageRateView.setVisibility(View.GONE);

                        pageIndex = 0;
                        // Scrolls back to the top only when a layout manager exists, since it is
                        // created lazily.
                        if(linearLayoutManager!= null)
                            linearLayoutManager.scrollToPositionWithOffset(0,0);
                        // The loading dialog closes before parsing, so a slow parse runs with no
                        // loading indicator shown.
                        loadingDialog.dismiss();


                        // A malformed json string throws JSONException, leaving the list empty
                        // after the reset above.
                        JSONObject responseJson = new JSONObject(json);

                        // Only revisedPrice and eBid responses are handled; for any other bid type
                        // the list stays empty.
                        if (bidType.equals(BidType2.valueOf("revisedPrice"))) {
                            // The revised-price adapter is nulled so parseStonesResponse builds a
                            // fresh one for the new results.
                            resultAdapter = null;
                            parseStonesResponse(responseJson.toString());

                        } else if (bidType.equals(BidType2.valueOf("eBid"))) {
                            handleSearchResponse(responseJson);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            loadingDialog.dismiss();
        }

    }
    static ImageView compareIcon, emailIcon, issuesIcon, offlineIcon, notAvailableIcon, breakOutStatusIcon, errorIcon;
    TextView lockTermLabel, filterButton, promptLabel, termsInfoText, statusText, noteText, messageText;
    PopupDialog resultDialog;
    LinearLayout filterLayout, termsLayout, optionsLayout;
    double totalDiscount = 0, minDiscount = 0;

    public BroadcastReceiver bidUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Deleting a bid needs the network; offline broadcasts are ignored without notice,
            // unlike viewStoneReceiver, which shows a toast.
            if (DialogHelper.isNetworkAvailable(ctx)) {
                // The position extra is read but never used; only the bid id and stone id reach
                // confirmDelete.
                int bidPosition = intent.getIntExtra("itemPosition", 0);
                String bidIdds = intent.getStringExtra("bidId");
                String stoneIddds = intent.getStringExtra("PktMasterId");
                confirmDelete(bidIdds, stoneIddds);

            }
        }
    };
    public BroadcastReceiver placeOfferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (DialogHelper.isNetworkAvailable(ctx)) {
                int itemPosition = intent.getIntExtra("itemPosition", 0);
                boolean isTermsEmpty = intent.getBooleanExtra("isTermsEmpty", false);
                List<PlaceOffer> mdiscountArrlist = intent.getParcelableArrayListExtra("mdiscountArrlist");
                // The stone's listed discount is read before any validation, so a non-numeric
                // getDisc() throws here, and that exception falls outside the JSONException catch
                // below.
                double discountPercentage = Double.parseDouble(results.get(itemPosition).getDisc());

                // Offers need chosen bid terms; the check passes when either the terms or the term
                // days are non-empty, and otherwise the user is sent to pick a bid type first.
                if (!bidTerms.isEmpty() || !bidTermsDays.isEmpty()) {
                    // The offer list is indexed by the same position as results, so a shorter list
                    // silently drops the broadcast.
                    if (mdiscountArrlist.size() > itemPosition) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("pktMasterId", results.get(itemPosition).getPktMasterId());
                            // -999.0 marks an empty input field
                            if (!(mdiscountArrlist.get(itemPosition).getDiscountValue() == -999.0 && mdiscountArrlist.get(itemPosition).getCaratValue() == -999.0)) {
                                boolean hasError = false;
                                // When a discount was entered, the carat price is sent as an empty
                                // string, and the reverse for a carat-only entry, so the request
                                // always carries both keys.
                                if (!(mdiscountArrlist.get(itemPosition).getDiscountValue() == -999.0)) {// a discount value takes precedence over a carat price
                                    // isDiscount() gates the discount field; when it is false the
                                    // entry is rejected with discountError1 and hasError stops any
                                    // request from being sent for this stone.
                                    if (mdiscountArrlist.get(itemPosition).isDiscount()) {
                                        jsonObject.put("userDiscount", mdiscountArrlist.get(itemPosition).getDiscountValue());
                                        jsonObject.put("userPerCaratePrice", "");
                                    } else {
                                        hasError = true;
                                        String toastText = mdiscountArrlist.get(itemPosition).getStoneTitle() + " : " + appContext.getResources().getString(R.string.discountError1);
                                        showMessageDialog(toastText);
                                    }
                                } else {
                                    // The carat branch mirrors the discount branch: isCarat() must
                                    // hold, otherwise ctsError1 is shown and nothing is submitted.
                                    if (mdiscountArrlist.get(itemPosition).isCarat()) {
                                        jsonObject.put("userPerCaratePrice", mdiscountArrlist.get(itemPosition).getCaratValue());
                                        jsonObject.put("userDiscount", "");
                                    } else {
                                        hasError = true;
                                        String toastText = mdiscountArrlist.get(itemPosition).getStoneTitle() + " : " + appContext.getResources().getString(R.string.ctsError1);
                                        showMessageDialog(toastText);
                                    }
                                }

                                if (jsonObject.has("userDiscount") || jsonObject.has("userPerCaratePrice")) {
                                    if (!hasError) {
                                        // A stone with no bid id gets a new bid that uses the
                                        // currently chosen terms; a stone that already has a bid
                                        // keeps the terms it was placed with.
                                        if (results.get(itemPosition).getBidId() == null || results.get(itemPosition).getBidId().isEmpty()) {

                                            jsonObject.put("terms", bidTerms);
                                            jsonObject.put("termsDays", bidTermsDays);
                                            JSONObject mainJson = new JSONObject();

                                            // The bid id was just checked to be null or empty, so
                                            // this branch always builds the listOfJsonObject form
                                            // with userId.
                                            if (results.get(itemPosition).getBidId() != null && !results.get(itemPosition).getBidId().isEmpty()) {
                                                mainJson.put("jsonOfObject", jsonObject);
                                            } else {
                                                JSONArray jsonArray = new JSONArray();
                                                jsonArray.put(jsonObject);
                                                mainJson.put("listOfJsonObject", jsonArray);
                                                mainJson.put("userId", userId);
                                            }
                                            // When no discount was typed, the held discount value
                                            // stands in for the bound check below.
                                            double discCalc;
                                            if (!(mdiscountArrlist.get(itemPosition).getDiscountValue() == -999.0)) {
                                                discCalc = mdiscountArrlist.get(itemPosition).getDiscountValue();
                                            } else {
                                                discCalc = mdiscountArrlist.get(itemPosition).getHolderDiscountValue();
                                            }

                                            // offers more than 20 below the stone's discount are refused
                                            if (discCalc < (discountPercentage - 20) && discCalc != (discountPercentage - 20)) {
                                                showErrorDialog(getActivity());
                                            } else {
                                                showConfirmDialog(results.get(itemPosition).getBidId(), mainJson);
                                            }
                                        } else {

                                            // Terms are compared after trimming the stored values,
                                            // so surrounding whitespace saved with the earlier bid
                                            // does not count as a change of terms.
                                            if (!bidTerms.equals(results.get(itemPosition).getBidTerms().trim()) || !bidTermsDays.equals(results.get(itemPosition).getBidTermsDay().trim())) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                                builder.setTitle(UiUtils.createFontSpan(appContext, "Alert ! "));
                                                // The user must choose between keeping the old terms
                                                // or cancelling; the dialog is not cancelable, so
                                                // back or an outside tap cannot dismiss it without a
                                                // choice.
                                                builder.setMessage("The current chosen EBID Terms are " + bidTerms + bidTermsDays + " and the Bid entered for this stone was placed with " + results.get(itemPosition).getBidTerms().trim() + results.get(itemPosition).getBidTermsDay().trim() + " You can Proceed editing the bid with the old Bid Terms or Delete the bid to Apply New Terms");
                                                builder.setCancelable(false);
                                                builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            // Proceeding resubmits the bid under the stone's
                                                            // original terms, not the current selection.
                                                            jsonObject.put("terms", results.get(itemPosition).getBidTerms().trim());
                                                            jsonObject.put("termsDays", results.get(itemPosition).getBidTermsDay().trim());
                                                            JSONObject mainJson = new JSONObject();

                                                            // This stone already has a bid id, so the single
                                                            // jsonOfObject form is the one used here.
                                                            if (results.get(itemPosition).getBidId() != null && !results.get(itemPosition).getBidId().isEmpty()) {
                                                                mainJson.put("jsonOfObject", jsonObject);
                                                            } else {
                                                                JSONArray jsonArray = new JSONArray();
                                                                jsonArray.put(jsonObject);
                                                                mainJson.put("listOfJsonObject", jsonArray);
                                                                mainJson.put("userId", userId);
                                                            }
                                                            // This path calls updateBid directly, with no
                                                            // confirm dialog and no 20-point lower bound check,
                                                            // and then reloads the bid list.
                                                            updateBid(mainJson, results.get(itemPosition).getBidId());
                                                            badgeLayout.setVisibility(View.GONE);
                                                            bidSubmitted = true;
                                                            new BidLoadTask().execute();
                                                            bidIcon.setImageResource(R.drawable.ic_bidded_click);

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss(); // Dismiss the dialog
                                                    }
                                                });
                                                AlertDialog alert = builder.create();
                                                alert.show();
                                                // getButton only returns the buttons after show(),
                                                // so the typeface is set after the dialog is shown.
                                                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
                                                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(appContext));
                                            } else {
                                                // The terms are unchanged, so the stored terms equal
                                                // the current ones; trimmed stored values are sent.
                                                jsonObject.put("terms", results.get(itemPosition).getBidTerms().trim());
                                                jsonObject.put("termsDays", results.get(itemPosition).getBidTermsDay().trim());
                                                JSONObject mainJson = new JSONObject();
                                                if (results.get(itemPosition).getBidId() != null && !results.get(itemPosition).getBidId().isEmpty()) {
                                                    mainJson.put("jsonOfObject", jsonObject);
                                                } else {
                                                    JSONArray jsonArray = new JSONArray();
                                                    jsonArray.put(jsonObject);
                                                    mainJson.put("listOfJsonObject", jsonArray);
                                                    mainJson.put("userId", userId);
                                                }
                                                double discCalc;
                                                if (!(mdiscountArrlist.get(itemPosition).getDiscountValue() == -999.0)) {
                                                    discCalc = mdiscountArrlist.get(itemPosition).getDiscountValue();
                                                } else {
                                                    discCalc = mdiscountArrlist.get(itemPosition).getHolderDiscountValue();
                                                }
                                                // Same floor check as for a new bid: no more than 20
                                                // below the stone's listed discount.
                                                if (discCalc < (discountPercentage - 20) && discCalc != (discountPercentage - 20)) {
                                                    showErrorDialog(getActivity());
                                                } else {
                                                    showConfirmDialog(results.get(itemPosition).getBidId(), mainJson);
                                                }
                                                // The badge and icon switch to the bidded state even
                                                // when the error dialog was shown and nothing was
                                                // sent.
                                                badgeLayout.setVisibility(View.GONE);
                                                bidSubmitted = true;
                                                bidIcon.setImageResource(R.drawable.ic_bidded_click);
                                            }
                                        }
                                    }
                                }
                            } else {
                                showDiscountHelpDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else showBidTermDialog();
            }
        }
    };


    public BroadcastReceiver viewStoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (DialogHelper.isNetworkAvailable(ctx)) {
                int position = intent.getIntExtra("itemPosition", 0);
                String stock = results.get(position).getStock();
                String searchId = results.get(position).getSearchId();
                String serialId = results.get(position).getSerialNo();
                // The serial number is passed as the refined id.
                String refinedId = serialId;
                String fragmentTag = StoneDetailFragment3.class.getName();

                LinkType linkType = LinkType.videoLink;
                SearchSource searchSource;
                // Stones opened from the view-request list are tagged as ViewRequest so the detail
                // screen can tell where they came from; every other mode counts as a normal
                // search.
                if (viewMode.equals(BidType2.valueOf("userViewRequest")))
                    searchSource = SearchSource.ViewRequest;
                else searchSource = SearchSource.search;

                StoneDetailFragment3 fragment = new StoneDetailFragment3(searchId, stock, refinedId, linkType, new HashMap<String, String>(), true, searchSource);

                Bundle bundle = new Bundle();
                // The request id travels in the arguments bundle rather than the constructor.
                bundle.putString("viewId", results.get(position).getRequestId());
                fragment.setArguments(bundle);
                ((MainActivity) appContext).openFragment(fragment, fragmentTag, true);

            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };

    public BroadcastReceiver discountListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            // This check uses the stored appContext rather than the receiver's context.
            if (DialogHelper.isNetworkAvailable(appContext)) {
                int itemPosition = intent.getIntExtra("itemPosition", 0);

                // Only emptiness is checked, so a stale position beyond results.size() still
                // throws.
                if (results.size() > 0) {
                    List<Discount> discList = new ArrayList<>();
                    SearchResult temp = results.get(itemPosition);

                    // Double.parseDouble on getgRap() throws NumberFormatException for a blank or
                    // non-numeric value, and nothing here catches it.
                    Discount discount = new Discount(temp.getUserDiscount(), temp.isHasViewRequest(), temp.getTotal(), temp.getAlternateMp4Url(), temp.getStoneVideo(), temp.getImageUrl(), temp.getCertificateUrl(), temp.getStock(), temp.getSerialNo(), temp.getDisc(), temp.isAvailableInAddToCart(), temp.getSearchId(), temp.isAvailableInWishList(), temp.getPktMasterId(), temp.getCarat(), Double.parseDouble(temp.getgRap()), temp.isInLab(), temp.isHold());
                    discList.add(discount);
                    // The list always holds exactly one entry at this point, so the dialog is
                    // always shown.
                    if (!discList.isEmpty() && discList != null)
                        showWishlistDialog(discList);
                }

            } else {
                Toast.makeText(appContext, appContext.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        }
    };
    TextView secondaryValueText;

    /**
     * Reloads the stone list from scratch: clears selection, lists and every running total, resets
     * the labels, then fetches page 0 again.
     */
    private class BidLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Short delay before resetting the list
                Thread.sleep(600L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Reset the list and totals on the main thread
            ((AppCompatActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // This progress dialog is dismissed at the end of the block. If an
                        // exception is thrown first, the catch only logs it and this dismiss is
                        // skipped.
                        DialogHelper.showProgressDialog(requireActivity());
                        // Selection flags are cleared and the adapter is notified over the old
                        // range before the list is emptied, so rows still on screen are redrawn as
                        // unselected.
                        for (int i = 0; i < results.size(); i++) {
                            results.get(i).setSelected(false);
                        }
                        if (results.size() != 0) {
                            resultAdapter2.notifyItemRangeRemoved(0, results.size());
                        }

                        results.clear();
                        discounts.clear();
                        // bidResults gets a new list here rather than being cleared, so any other
                        // holder of the old list keeps its contents.
                        bidResults = new ArrayList<>();


                        // Dropping the laid-out views and the recycled pool, then installing a new
                        // layout manager, keeps rows built for the old data from being reused.
                        recyclerView.removeAllViewsInLayout();
                        recyclerView.getRecycledViewPool().clear();

                        layoutManager = new LinearLayoutManager(appContext);
                        recyclerView.setLayoutManager(layoutManager);
                        // Paging restarts at 0 and the counters return to zero, so totals from the
                        // next load are not added to stale sums.
                        pageIndex = 0;
                        selectedCount = 0;
                        finalDiscountPercent = 0.0;
                        finalPriceOrCarat = 0.0;
                        totalCarats = 0.0;
                        bidSum = 0;
                        finalTotal = 0.0;
                        discountedTotal = 0.0;
                        discountedAmount = 0;
                        adjustedSum = 0;
                        finalRapRate = 0;
                        totalElements = 0;
                        resultIdCounter = 0;
                        giftTotal = 0;
                        dueSum = 0;
                        doubleValue = 0;
                        bidAmount = 0;
                        bidCarat = 0;
                        bidMinimum = 0;
                        bidMaximum = 0;
                        averageDiscountView.setText("0");
                        secondaryValueText.setText("0");
                        selectedCountText.setText(String.valueOf(selectedCount));
                        finalTctsText.setText("0");
                        caratsValue.setText("0");
                        finalRapRateText.setText("0");
                        averagePriceView.setText("0");
                        caratText.setText("0");
                        summaryLayout.setVisibility(View.GONE);
                        wvdLabel.setText(appContext.getResources().getString(R.string.wvd));
                        bidTotalText.setText("$0");
                        remainingLabel.setText(appContext.getResources().getString(R.string.remainingToGet));
                        remainingAmountText.setText("$0");
                        finalPayableLabel.setText(appContext.getResources().getString(R.string.finalPayable));
                        finalPayableAmount.setText("$0");
                        commonDiscountAmountText.setText("$0");
                        discountPercent.setText("0%");


                        // In eBid mode the adapter is detached and set to null, so the next load
                        // has to build a new one.
                        if (viewMode != null && viewMode.equals(BidType2.valueOf("eBid"))) {
                            recyclerView.setAdapter(null);

                            resultAdapter2 = null;
                        }
                        // bidSubmitted decides which loader refills the list. Both are called with
                        // page 0 and the flag true.
                        if (bidSubmitted) {
                            loadStonesPage(pageIndex, true, bidSubmitted, false);
                        } else {
                            loadStones(pageIndex, true, bidSubmitted, false);

                        }
                        DialogHelper.dismissProgressDialog();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(requireActivity());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogHelper.dismissProgressDialog();
        }
    }

}
