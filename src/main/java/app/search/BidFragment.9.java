/*
 * Runs the bid search results screen: it pages in more stones and offers dialogs that act on the
 * selected stones. The dialogs can download their files, place a short hold, confirm, wish-list or
 * send an offer. selectedDiscounts is the shared selection that the download, hold and lab-alert
 * dialogs all read, while totalCount, pageIndex, limitCount and lastStatus carry server counts
 * between calls. loadBidTerms2 fills bidTerms from the server, and the hold dialog only moves on
 * to the short-hold step once that object exists. The lab alert is a gate placed in front of the
 * cart, hold, wish-list and offer actions, and it routes to one of them by a type string.
 */
package app.search;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.adapter.StoneDetailAdapter;
import callback.ResponseCallback;
import app.config.ApiUrls;
import type.BidType2;
import app.util.JsonApi;
import app.util.NetworkUtil;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.Utility.WheelView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every view wired in bindClickListeners, and is also registered as the
 * activity's back-press handler.
 */
public class BidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {
    private Context context;
    StoneDetailAdapter adapter;
    String userId;
    BidType2 searchType;
    
    ImageView imageView, backgroundImage;


    TextView twinLabel, discountAnchor, colorText, ebidLabel, detailText;
    TextView offerText, holdLabel, newArrivalLabel, revisedLabel, countText2, certText;
    /**
     * Replaced by a new object on every status-200 terms response. While it is null, submitting
     * the hold dialog does not go on to showAlvoRioDialog.
     */
    private BidTermsData bidTerms;
    ImageView backIcon, headerImage,infoIcon, closeIcon, moreImage, filterIcon, moreIcon, actionIconMiddle, actionIconLeft, actionIconRight,deleteImage;
    Button addButton,bidButton;

    /**
     * Holds the wheel's current choice in the form "<number> <unit>". showHoldDialog resets it to
     * "30 minutes" on every open, so an earlier pick never carries over to a new dialog.
     */
    String holdDuration = "30 minutes";

    // Entries of the hold-duration wheel, each "<number> <unit>"
    private static final String[] durationOptions;

    /**
     * The two lists below start empty rather than null, so size checks on them are valid before
     * any data arrives.
     */
    List<DiscRange> discRanges=new ArrayList<>();
    List<SearchResult> searchResults=new ArrayList<>();
    /**
     * Holds the stones the current action applies to. The download, hold and offer dialogs all
     * read this list and never copy it.
     */
    List<Discount> selectedDiscounts=new ArrayList<>();

    DownloadManager downloadManager;
    /**
     * Holds the id of the most recently enqueued download; each enqueue in the download dialog
     * overwrites it.
     */
    long countdownStart;
    /**
     * Cleared at the start of every download click, so it only holds the ids of the latest batch.
     */
    ArrayList<Long> downloadIds=new ArrayList<>();
    /**
     * totalCount is the number of results the server reports, and pageIndex is the last page
     * requested. For holds, limitCount is the allowed number and lastStatus the number already
     * used, so their difference is what remains.
     */
    int totalCount=0, resultIdCounter=0, pageIndex=0, limitCount=0, lastStatus=0;
    /**
     * Always prints two decimals; for example, 1234.5 formats as "1234.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    Handler handler;
    /**
     * Static, so the flag is shared by every instance of this fragment.
     */
    public  static boolean filterChanged = false;
    double pendingWvd=0, discountedTotal=0;
    public static List<BidTermsData> bidTermsCache;
    private boolean allSelected3 = false;

    /**
     * When a broadcast arrives, opens the delete dialog for the bid id carried under "bidId".
     * Without a network connection, the broadcast is ignored.
     */
    public BroadcastReceiver bidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                intent.getIntExtra("itemPosition",0);
                String bidID = intent.getStringExtra("bidId");
                BidFragment.this.showDeleteStoneDialog(bidID);
            }
        }
    };
    MenuItem searchMenuItem,sortMenuItem, demandMenuItem;

    /**
     * Requests the next page only while fewer results are loaded than totalCount. For example,
     * with 40 loaded of 100 the loader shows and page pageIndex+1 is fetched; with 100 of 100 the
     * loader is hidden and nothing is fetched.
     */
    private void loadNextPage() {
        if (searchResults.size() < totalCount) {
            adapter.setLoadingVisible(true);
            // Notifies the adapter before posting, so the loading row appears before the fetch
            // runs.
            adapter.notifyDataChanged();
            // pageIndex is incremented inside the posted runnable, so the page number only
            // advances when the fetch actually runs.
            handler.postDelayed(new Runnable() {
                public void run() {
                    pageIndex++;
                    loadStones(pageIndex,true, false, false);
                }
            }, 1);
        } else {
            adapter.setLoadingVisible(false);
        }

    }

    /**
     * Builds a download menu that cannot be cancelled. Each option enqueues one DownloadManager
     * request per selected stone that has a non-empty URL of that kind, saved under
     * Downloads/exampleShop and named after the stone's stock value.
     */
    private void showDownloadDialog() {
        Dialog download = new Dialog(context);
        download.requestWindowFeature(Window.FEATURE_NO_TITLE);
        download.setCancelable(false);
        download.setContentView(R.layout.download_option_layout);

        TextView txtDownloadImage = (TextView) download.findViewById(R.id.txtDownloadImage);
        TextView txtDownloadVideo = (TextView) download.findViewById(R.id.txtDownloadVideo);
        TextView txtDownloadCerti = (TextView) download.findViewById(R.id.txtDownloadCerti);
        TextView txtDownloadAll = (TextView) download.findViewById(R.id.txtDownloadAll);
        ImageView imgClose = (ImageView) download.findViewById(R.id.imgClose);

        View viewAlt = (View) download.findViewById(R.id.viewAlt);
        TextView txtDownloadAltVideo = (TextView) download.findViewById(R.id.txtDownloadAltVideo);

        // The alternate-video option appears only when exactly one stone is selected and that
        // stone has an alternate MP4 URL.
        if (selectedDiscounts.size() == 1 && !selectedDiscounts.get(0).getAlternateMp4Url().isEmpty()) {
            viewAlt.setVisibility(View.VISIBLE);
            txtDownloadAltVideo.setVisibility(View.VISIBLE);
        } else {
            viewAlt.setVisibility(View.GONE);
            txtDownloadAltVideo.setVisibility(View.GONE);
        }

        txtDownloadAltVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                // The try surrounds the whole loop, so if one request throws, no later stone in
                // this batch is enqueued.
                try {
                    for (int i=0; i<selectedDiscounts.size(); i++) {
                        if (!selectedDiscounts.get(i).getAlternateMp4Url().isEmpty()) {
                            Uri Download_Uri = parseUri(selectedDiscounts.get(i).getAlternateMp4Url());
                            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                            // Downloads may use Wi-Fi or mobile data, but not roaming.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("exampleShop Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            // A stock value of "S1" saves as "S1-alternate.mp4".
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/exampleShop//" + selectedDiscounts.get(i).getStocks() + "-alternate.mp4");

                            countdownStart = downloadManager.enqueue(request);
                            downloadIds.add(countdownStart);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                download.dismiss();
            }
        });

        txtDownloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int i=0; i<selectedDiscounts.size(); i++) {
                        if (!selectedDiscounts.get(i).getImageUrl().isEmpty()) {
                            Uri Download_Uri = parseUri(selectedDiscounts.get(i).getImageUrl());
                            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("exampleShop Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            // A stock value of "S1" saves as "S1.png".
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/exampleShop//" + selectedDiscounts.get(i).getStocks() + ".png");

                            countdownStart = downloadManager.enqueue(request);
                            downloadIds.add(countdownStart);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                download.dismiss();
            }
        });

        txtDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int i=0; i<selectedDiscounts.size(); i++) {
                        if (!selectedDiscounts.get(i).getStoneVideo().isEmpty()) {
                            Uri Download_Uri = parseUri(selectedDiscounts.get(i).getStoneVideo());
                            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("exampleShop Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            // A stock value of "S1" saves as "S1.mp4".
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/exampleShop//" + selectedDiscounts.get(i).getStocks() + ".mp4");

                            countdownStart = downloadManager.enqueue(request);
                            downloadIds.add(countdownStart);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                download.dismiss();
            }
        });

        txtDownloadCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int i=0; i<selectedDiscounts.size(); i++) {
                        if (!selectedDiscounts.get(i).getCertificateUrl().isEmpty()) {
                            Uri Download_Uri = parseUri(selectedDiscounts.get(i).getCertificateUrl());
                            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("exampleShop Downloading ");
                            request.setDescription("Downloading " + selectedDiscounts.get(i).getStocks() + ".certi_.jpg");
                            request.setVisibleInDownloadsUi(true);
                            // A stock value of "S1" saves as "S1.certi_.jpg".
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/exampleShop//" + selectedDiscounts.get(i).getStocks() + ".certi_.jpg");
                            countdownStart = downloadManager.enqueue(request);
                            downloadIds.add(countdownStart);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                download.dismiss();
            }
        });

        txtDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds a list of name and URL pairs first, so that one loop can enqueue every
                // file type.
                ArrayList<FileInfo> fileInfos=new ArrayList<>();
                for (int i=0; i<selectedDiscounts.size(); i++) {
                    String certiJpegName, imageJpegName, VideoName;
                    // The alternate video is included only when a single stone is selected, which
                    // matches the visibility rule for the separate option.
                    if (selectedDiscounts.size() == 1 && !selectedDiscounts.get(i).getAlternateMp4Url().isEmpty()) {
                        String certiMP4Name = selectedDiscounts.get(i).getStocks() + "-alternate.mp4";
                        fileInfos.add(new FileInfo(certiMP4Name,selectedDiscounts.get(i).getAlternateMp4Url()));
                    }

                    // For a stock value of "S1", the names become "S1.jpg", "S1.mp4" and
                    // "S1certi_.jpg". Entries are added even when their URL is empty; those are
                    // skipped when the files are enqueued.
                    imageJpegName = selectedDiscounts.get(i).getStocks() + ".jpg";
                    VideoName = selectedDiscounts.get(i).getStocks() + ".mp4";
                    certiJpegName = selectedDiscounts.get(i).getStocks() + "certi_.jpg";
                    fileInfos.add(new FileInfo(imageJpegName,selectedDiscounts.get(i).getImageUrl()));
                    fileInfos.add(new FileInfo(VideoName,selectedDiscounts.get(i).getStoneVideo()));
                    fileInfos.add(new FileInfo(certiJpegName,selectedDiscounts.get(i).getCertificateUrl()));
                }

                downloadIds.clear();
                for (int i=0; i<fileInfos.size(); i++) {
                    // Here the try sits inside the loop, so a failing file is skipped and the
                    // remaining files are still enqueued.
                    try {
                        if (!fileInfos.get(i).getFileUrl().isEmpty()) {
                            Uri Download_Uri = parseUri(fileInfos.get(i).getFileUrl());
                            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("exampleShop Downloading ");
                            request.setDescription("Downloading " + fileInfos.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/exampleShop//" + fileInfos.get(i).getFileName());
                            countdownStart = downloadManager.enqueue(request);
                            downloadIds.add(countdownStart);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The dialog is dismissed whether or not any request succeeded.
                download.dismiss();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download.dismiss();
            }
        });
        download.show();
    }

    /**
     * Ids of the selected items. A non-empty list is one of the conditions for showing the terms
     * dialog after loading.
     */
    private List<String> selectedIds=new ArrayList<>();

    /**
     * Fetches this user's bid terms. A status-200 response rebuilds bidTerms from the "data"
     * object and sets the lock images. Any other status leaves bidTerms as it was.
     */
    private void loadBidTerms2() {
        String tremUrl = ApiUrls.getUserConTermsUrl + userId;
        JsonApi.getJson(q(), tremUrl,new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    // Only status 200 creates a new BidTermsData. Fields that are missing or null
                    // in "data" stay at that object's defaults.
                    if (status == 200) {
                        bidTerms = new BidTermsData();
                        if (json.has("data")) {
                            JSONObject logJson = json.getJSONObject("data");
                            boolean isCHARGE;
                            if (!logJson.isNull("is_CHARGE") && logJson.has("is_CHARGE")) {
                                isCHARGE = logJson.getBoolean("is_CHARGE");
                                bidTerms.setIsCHARGE(isCHARGE);
                            }

                            String saleTYPE;
                            if (!logJson.isNull("sale_TYPE") && logJson.has("sale_TYPE")) {
                                saleTYPE = logJson.getString("sale_TYPE");
                                bidTerms.setSaleTYPE(saleTYPE);
                            }

                            String sale_TYPECODE;
                            if (!logJson.isNull("sale_TYPE_CODE") && logJson.has("sale_TYPE_CODE")) {
                                sale_TYPECODE = logJson.getString("sale_TYPE_CODE");
                                bidTerms.setSaleTYPECODE(sale_TYPECODE);
                            }

                            String sale_TYPEVALUE;
                            if (!logJson.isNull("sale_TYPE_VALUE") && logJson.has("sale_TYPE_VALUE")) {
                                sale_TYPEVALUE = logJson.getString("sale_TYPE_VALUE");
                                bidTerms.setSaleTYPEVALUE(sale_TYPEVALUE);
                            }

                            boolean webIsConfirmScr;
                            if (!logJson.isNull("webIsConfirmScr") && logJson.has("webIsConfirmScr")) {
                                webIsConfirmScr = logJson.getBoolean("webIsConfirmScr");
                                bidTerms.setWebIsConfirmScr(webIsConfirmScr);
                            }

                            boolean webIsBidScr;
                            if (!logJson.isNull("webIsBidScr") && logJson.has("webIsBidScr")) {
                                webIsBidScr = logJson.getBoolean("webIsBidScr");
                                bidTerms.setWebIsBidScr(webIsBidScr);
                            }

                            String web_TYPE_DAYS;
                            if (!logJson.isNull("web_TYPE_DAYS") && logJson.has("web_TYPE_DAYS")) {
                                web_TYPE_DAYS = logJson.getString("web_TYPE_DAYS");
                                bidTerms.setWebTYPEDAYS(web_TYPE_DAYS);
                            }

                            String web_TYPE_NAME;
                            if (!logJson.isNull("web_TYPE_NAME") && logJson.has("web_TYPE_NAME")) {
                                web_TYPE_NAME = logJson.getString("web_TYPE_NAME");
                                bidTerms.setWebTYPENAME(web_TYPE_NAME);
                            }

                            // A true isLock shows imageView and hides backgroundImage. A false or
                            // absent isLock does the opposite, so the unlocked view is the
                            // default.
                            if (!logJson.isNull("isLock") && logJson.has("isLock")) {
                                boolean isLock = logJson.getBoolean("isLock");
                                if (isLock) {
                                    imageView.setVisibility(View.VISIBLE);
                                    backgroundImage.setVisibility(View.GONE);
                                } else {
                                    imageView.setVisibility(View.GONE);
                                    backgroundImage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                imageView.setVisibility(View.GONE);
                                backgroundImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // The terms dialog opens only when bidTerms is still null after the response,
                    // the static cache is not empty and at least one id is selected.
                    if (bidTerms == null && bidTermsCache.size() > 0 && selectedIds.size() > 0) {
                        showTermsDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
        // Called outside the callback, so loadBidTerms runs whether or not this request succeeds.
        loadBidTerms();
    }


    
    /**
     * Routes every tappable header, footer and filter view to this fragment's onClick, so all
     * clicks are told apart there by view.
     */
    private void bindClickListeners() {
        backgroundImage.setOnClickListener(this);

        closeIcon.setOnClickListener(this);
        twinLabel.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        discountAnchor.setOnClickListener(this);
        // A method reference to onClick, which behaves the same as passing this.
        backIcon.setOnClickListener(this::onClick);
        offerText.setOnClickListener(this);
        actionIconLeft.setOnClickListener(this);
        actionIconRight.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        infoIcon.setOnClickListener(this);
        actionIconMiddle.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        addButton.setOnClickListener(this);
        bidButton.setOnClickListener(this);

        holdLabel.setOnClickListener(this);
        revisedLabel.setOnClickListener(this);
        newArrivalLabel.setOnClickListener(this);
        countText2.setOnClickListener(this);
        colorText.setOnClickListener(this);
        ebidLabel.setOnClickListener(this);
        certText.setOnClickListener(this);
    }

    /**
     * Opens the short-hold dialog, which shows how many holds remain and lets the user pick a
     * duration. On submit, the duration and any comment are written into the given request object
     * and passed on to showAlvoRioDialog.
     */
    private void showHoldDialog(JSONObject object) {
        holdDuration = "30 minutes";
        Dialog holdDialog = new Dialog(context);
        holdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        holdDialog.setCancelable(false);
        holdDialog.setContentView(R.layout.hold_duration_layout);

        TextView txtMsg = (TextView) holdDialog.findViewById(R.id.txtMsg);
        TextView txtLimit = (TextView) holdDialog.findViewById(R.id.txtLimit);
        TextView txtSubmit = (TextView) holdDialog.findViewById(R.id.txtSubmit);
        TextView txtCancel = (TextView) holdDialog.findViewById(R.id.txtCancel);
        EditText edtComments = (EditText) holdDialog.findViewById(R.id.edtComments);
        WheelView whlTime = (WheelView) holdDialog.findViewById(R.id.whlTime);
        boolean commentsVisibility = false;
        String alvoRioMsg ="";
        // Example: limitCount 5 and lastStatus 3 give 2 remaining, shown as "2 <remainingOutOf>
        // 5".
        int remainingHoldCount = limitCount - lastStatus;
        String msgLimit=remainingHoldCount+" "+context.getResources().getString(R.string.remainingOutOf)+" "+limitCount;
        txtLimit.setText(msgLimit);

        // No holds left: a message is shown and submit is disabled.
        if (remainingHoldCount == 0) {
            commentsVisibility = true;
            alvoRioMsg = context.getResources().getString(R.string.count_0_Msg) + " " + limitCount + " " + context.getResources().getString(R.string.stonesEnd);
        } else if (remainingHoldCount < selectedDiscounts.size()) {
            if (selectedDiscounts.size() >= limitCount) {
                commentsVisibility = true;
                String msg1 = context.getResources().getString(R.string.countMsg1) + " " + limitCount + " " + context.getResources().getString(R.string.countMsg1_1);
                String msg2 = context.getResources().getString(R.string.countMsg2) + " " + remainingHoldCount + " " + context.getResources().getString(R.string.countMsg2_2) + " " + limitCount + " " + context.getResources().getString(R.string.stonesEnd);
                alvoRioMsg = msg1 + "\n" + msg2;
            } else if (selectedDiscounts.size() >= limitCount) {
                commentsVisibility = false;
            } else {
                commentsVisibility = true;
                alvoRioMsg = context.getResources().getString(R.string.countMsg2) + " " + remainingHoldCount + " " + context.getResources().getString(R.string.countMsg2_2) + " " + limitCount + " " + context.getResources().getString(R.string.stonesEnd);
            }
        } else {
            commentsVisibility = false;
        }

        if (commentsVisibility) {
            txtSubmit.setEnabled(false);
            txtSubmit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(alvoRioMsg);
        } else {
            txtSubmit.setEnabled(true);
            txtSubmit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            txtMsg.setText(alvoRioMsg);
        }

        whlTime.setOffset(1);
        whlTime.setItems( Arrays.asList(durationOptions));

        whlTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String item) {
                // Keeps the last selected wheel entry; if the wheel never reports a selection, the
                // value stays "30 minutes".
                holdDuration = item;
            }
        });

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splits the choice on a space, so "30 minutes" puts "30" under "numb" and
                // "minutes" under "otherData". This relies on every wheel entry having the form
                // "<number> <unit>".
                String[] arrOfStr = holdDuration.split(" ");
                try {
                    object.put("numb", arrOfStr[0]);
                    object.put("otherData", arrOfStr[1]);
                    // The comment is added only when it is non-blank after trimming, so the key is
                    // absent rather than empty.
                    if (!edtComments.getText().toString().trim().isEmpty()) {
                        object.put("stringVal",edtComments.getText().toString().trim());
                    }
                    object.put("otherData", arrOfStr[1]);
                    // Without loaded bid terms, submitting only closes the dialog; no hold request
                    // moves forward.
                    if (bidTerms != null) {
                        showAlvoRioDialog(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed in every case, including after a JSONException.
                holdDialog.dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holdDialog.dismiss();
            }
        });
        holdDialog.show();
        // Runs after show() so the window exists, then stretches the dialog to full width.
        holdDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A lab alert that can't be cancelled and stands in front of another action. Proceed picks the
     * action by matching type without regard to case, and an unrecognised type simply closes the
     * dialog.
     */
    private void showLabAlertDialog(String type, JSONObject object, List<Discount> discounts) {
        Dialog labAlertDialog = new Dialog(context);
        labAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        labAlertDialog.setCancelable(false);
        labAlertDialog.setContentView(R.layout.lab_alert_layout);

        TextView txtProceed = (TextView) labAlertDialog.findViewById(R.id.txtProceed);
        TextView txtClose = (TextView) labAlertDialog.findViewById(R.id.txtClose);

        txtProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equalsIgnoreCase("addToCart")) {
                    // "addToCart" goes on to the confirm dialog with the same request object.
                    showConfirmDialog(object);
                } else if (type.equalsIgnoreCase("addToAlvoRio")) {
                    // "addToAlvoRio" leads into the hold-duration flow.
                    showHoldDialog(object);
                } else if (type.equalsIgnoreCase("addToWishList")) {
                    // The wish-list path uses the discounts argument rather than
                    // selectedDiscounts.
                    DialogHelper.showWishListDialog(q(),discounts,userId);
                } else if (type.equalsIgnoreCase("offerSend")) {
                    // allsearch is true only when the current search type is the eBid constant.
                    boolean allsearch = searchType.equals(BidType2.valueOf("eBid"));
                    String OfferDiscountFragment = OfferDiscountFragment2.class.getName();
                    ((MainActivity) context).openFragment(new OfferDiscountFragment2(allsearch,selectedDiscounts,totalCount,allSelected3,BidType2.revisedPrice),OfferDiscountFragment,true);
                }
                // Closes after any choice; the next dialog or fragment has already been opened by
                // then.
                labAlertDialog.dismiss();
            }
        });

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labAlertDialog.dismiss();
            }
        });

        // Width is set after show(), the same way as in the hold dialog.
        labAlertDialog.show();
        labAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
