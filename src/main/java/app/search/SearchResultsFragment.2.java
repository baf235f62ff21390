/*
 * Lists stone search results and acts on the stones currently selected, which are held in
 * discounts. checkHoldLimit asks the server for the user's used and allowed short-hold counts and
 * stores them in alvoRioTo and holdCount. It then builds a request body from the selected
 * pktMasterIds and sends it either to the action dialog or to showHoldDialog, which reads those
 * two counts, so the hold dialog depends on that response being stored first. loadBidTerms2 fills
 * bidTerms and toggles the lock and edit icons. loadMoreStones pages through results using
 * startPosition and searchParams, and showDownloadOptions queues media files with DownloadManager
 * and records their ids in downloadIds.
 */
package app.search;

import app.adapter.StoneListAdapter;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.Utility.WheelView;
import app.config.ApiUrls;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import listener.ResponseCallback;
import model.SearchType;
import app.util.JsonApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so every instance of this fragment shares it. In the code shown, loadBidTerms2 only
     * reads its size to decide whether the term type dialog may open.
     */
    public static List<BidTermsData> bidTermsList = new ArrayList<>();
    public SearchType searchType;
    String userId;
    JSONObject searchParams;
    MenuItem menuItem;
    StoneListAdapter stoneAdapter;
    List<SearchResult> searchResults = new ArrayList<>();
    ImageView headerIcon, editTermImage, lockIcon, filterIcon;
    ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * Holds the label chosen on the duration wheel. showHoldDialog resets it to the first label on
     * each open, and submit splits it on a space, so it must always have the form "<number>
     * <unit>".
     */
    String bidDurationLabel = "30 minutes";
    /**
     * startPosition goes up by one for each extra page, and pageSize is sent as noOfRecords.
     * Paging stops once searchResults reaches resultCount. holdCount stores the server's userLimit
     * and alvoRioTo stores its used count; both start at 0 until checkHoldLimit fills them.
     */
    int startPosition = 0, pageSize = 50, resultCount = 0, holdCount = 0, alvoRioTo = 0;
    double caratAlt = 0.0, averageDiscount = 0.0, minPrice = 0.0, totalAmount = 0.0;
    private Handler handler;
    private static Context appContext;
    /**
     * The order here is the wheel's order, and the first entry matches the default
     * bidDurationLabel. Each entry needs exactly one space, because submit reads split parts [0]
     * and [1].
     */
    private static final String[] durationLabels = new String[]{"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
    private RelativeLayout headerLayout, rootLayout;
    private boolean isRefreshing, bidConfirmed, isRefreshing2;
    private boolean isLoadingMore = false, isSelectAll = false, isSortApplied = false, isFilterApplied = false,
            isCompareMode = false, isFirstLoad = false;
    private List<String> stoneIds = new ArrayList<>();
    private BidTermsData bidTerms;
    private DownloadManager downloadManager;
    /**
     * Every enqueue overwrites this value, so it keeps only the most recent id. downloadIds keeps
     * every id from the latest batch.
     */
    private long lastDownloadId;
    /**
     * The selected stones. Their pktMasterIds form the hold request, and their media URLs and
     * getStocks values feed the download options and file names.
     */
    private List<Discount> discounts = new ArrayList<>();

    /**
     * Refreshes the hold counts from the server first and only then opens a hold flow, so the
     * remaining-limit check in showHoldDialog uses the newest numbers.
     */
    private void checkHoldLimit() {
        // The userId is appended straight onto the base URL, with no separator added here.
        String url = ApiUrls.getShUsedCntUrl + userId;
        JsonApi.getJson(q(), url, new JSONObject(), true, new ResponseCallback() {
            @Override
            public void onError(String error) {
                DialogHelper.showToast(SearchResultsFragment.this.q(), error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // For any status other than 200, nothing happens: no dialog, no snackbar and
                    // no toast.
                    if (jsonObject.getInt("status") == 200) {
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            // A missing or null field keeps its earlier value. For example, used 3
                            // and userLimit 10 store alvoRioTo 3 and holdCount 10, so the hold
                            // dialog later shows 7 remaining.
                            if (dataObject.has("used") && !dataObject.isNull("used")) {
                                alvoRioTo = dataObject.getInt("used");
                            }
                            if (dataObject.has("userLimit") && !dataObject.isNull("userLimit")) {
                                holdCount = dataObject.getInt("userLimit");
                            }
                        }
                        // With nothing selected, the counts are still stored, but the user only
                        // sees a snackbar asking them to pick a stone.
                        if (discounts.size() > 0) {
                            int isLab = 0;
                            JSONObject jsonObject1 = new JSONObject();
                            try {
                                jsonObject1.put("userId", userId);
                                JSONArray jsonArraysynch = new JSONArray();
                                // One lab stone anywhere in the selection sets isLab, so the whole
                                // selection takes the lab route. Every stone's pktMasterId still
                                // goes into the array.
                                for (int i = 0; i < discounts.size(); i++) {
                                    if (discounts.get(i).isInLab()) {
                                        isLab = 1;
                                    }
                                    JSONObject jsonObject2 = new JSONObject();
                                    jsonObject2.put("pktMasterId", discounts.get(i).getPktMasterId());
                                    jsonArraysynch.put(jsonObject2);
                                }
                                if (jsonArraysynch.length() > 0)
                                    jsonObject1.put("listOfJsonObject", jsonArraysynch);
                                // Lab stones go through the action dialog instead of the hold duration picker
                                if (isLab == 1) {
                                    showActionDialog("addToAlvoRio", jsonObject1, new ArrayList<>());
                                } else {
                                    showHoldDialog(jsonObject1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            Snackbar.make(rootLayout, appContext.getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed response logs the exception and shows its message as a toast.
                    // Any counts already stored before the failure remain.
                    e.printStackTrace();
                    DialogHelper.showToast(SearchResultsFragment.this.q(), e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the user's sale and bid terms into a new BidTermsData and sets the lock and edit
     * icons from the isLock flag.
     */
    private void loadBidTerms2() {
        String url = ApiUrls.getUserConTermsUrl + userId;
        JsonApi.getJson(q(), url, new JSONObject(), false, new ResponseCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 200) {
                        // A fresh object replaces any earlier terms, but only on status 200. Each
                        // field is copied only when present and non-null, so absent ones keep
                        // BidTermsData's defaults.
                        bidTerms = new BidTermsData();
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            if (dataObject.has("is_CHARGE") && !dataObject.isNull("is_CHARGE")) {
                                boolean isCHARGE = dataObject.getBoolean("is_CHARGE");
                                bidTerms.setIsCHARGE(isCHARGE);
                            }
                            if (dataObject.has("sale_TYPE") && !dataObject.isNull("sale_TYPE")) {
                                String saleTYPE = dataObject.getString("sale_TYPE");
                                bidTerms.setSaleTYPE(saleTYPE);
                            }
                            if (dataObject.has("sale_TYPE_CODE") && !dataObject.isNull("sale_TYPE_CODE")) {
                                String saleTYPECODE = dataObject.getString("sale_TYPE_CODE");
                                bidTerms.setSaleTYPECODE(saleTYPECODE);
                            }
                            if (dataObject.has("sale_TYPE_VALUE") && !dataObject.isNull("sale_TYPE_VALUE")) {
                                String saleTYPEVALUE = dataObject.getString("sale_TYPE_VALUE");
                                bidTerms.setSaleTYPEVALUE(saleTYPEVALUE);
                            }
                            if (dataObject.has("webIsConfirmScr") && !dataObject.isNull("webIsConfirmScr")) {
                                boolean webIsConfirmScr = dataObject.getBoolean("webIsConfirmScr");
                                bidTerms.setWebIsConfirmScr(webIsConfirmScr);
                            }
                            if (dataObject.has("webIsBidScr") && !dataObject.isNull("webIsBidScr")) {
                                boolean webIsBidScr = dataObject.getBoolean("webIsBidScr");
                                bidTerms.setWebIsBidScr(webIsBidScr);
                            }
                            if (dataObject.has("web_TYPE_DAYS") && !dataObject.isNull("web_TYPE_DAYS")) {
                                String webTYPEDAYS = dataObject.getString("web_TYPE_DAYS");
                                bidTerms.setWebTYPEDAYS(webTYPEDAYS);
                            }
                            if (dataObject.has("web_TYPE_NAME") && !dataObject.isNull("web_TYPE_NAME")) {
                                String webTYPENAME = dataObject.getString("web_TYPE_NAME");
                                bidTerms.setWebTYPENAME(webTYPENAME);
                            }
                            // isLock true shows the lock icon and hides the edit icon. False, null
                            // or missing shows the edit icon. If "data" is absent altogether, the
                            // icons are not touched.
                            if (dataObject.has("isLock") && !dataObject.isNull("isLock")) {
                                if (dataObject.getBoolean("isLock")) {
                                    lockIcon.setVisibility(View.VISIBLE);
                                    editTermImage.setVisibility(View.GONE);
                                } else {
                                    lockIcon.setVisibility(View.GONE);
                                    editTermImage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                lockIcon.setVisibility(View.GONE);
                                editTermImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // bidTerms is null here only if no status-200 response has ever set it. In
                    // that case the term type dialog opens only when both bidTermsList and
                    // stoneIds are non-empty.
                    if (bidTerms == null) {
                        if (bidTermsList.size() > 0) {
                            if (stoneIds.size() > 0)
                                showTermTypeDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Called after getJson has been issued, from outside the callback, so it is not ordered
        // after this request's response.
        loadBidTerms();
    }

    /**
     * Loads the next page only while fewer results are held than resultCount. For example, with 50
     * of 120 loaded it fetches more; with 120 of 120 it just clears the loading state.
     */
    private void loadMoreStones() {
        if (searchResults.size() < resultCount) {
            // Switches on the loading state and notifies the adapter before the delayed work is
            // posted.
            stoneAdapter.setLoading(true);
            stoneAdapter.notifyDataSetChanged();
            // The paging work runs later on handler with a 1 ms delay, not inside this call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This increments by one, not by pageSize. The first extra load sends
                    // startPosition 1 with noOfRecords 50.
                    startPosition++;
                    try {
                        // Only the SearchStone and saveStone types request another page; any other
                        // type just rebinds the current list. valueOf throws if either name is not
                        // an enum constant.
                        if (searchType != null &&
                                (searchType.equals(SearchType.valueOf("SearchStone")) || searchType.equals(SearchType.valueOf("saveStone")))) {
                            searchParams.put("startPosition", startPosition);
                            searchParams.put("noOfRecords", pageSize);
                            loadPage(searchParams, true);
                        }
                        // The adapter is handed the current searchResults, and the loading state
                        // is cleared right after loadPage is called.
                        stoneAdapter.updateList(searchResults);
                        stoneAdapter.setLoading(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 1L);
        } else {
            stoneAdapter.setLoading(false);
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through the close icon or after one of the
     * download options runs.
     */
    private void showDownloadOptions() {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);
        TextView txtDownloadImage = dialog.findViewById(R.id.txtDownloadImage);
        TextView txtDownloadVideo = dialog.findViewById(R.id.txtDownloadVideo);
        TextView txtDownloadCerti = dialog.findViewById(R.id.txtDownloadCerti);
        TextView txtDownloadAll = dialog.findViewById(R.id.txtDownloadAll);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        View viewALt = dialog.findViewById(R.id.viewAlt);
        TextView txtDownloadAltVideo = dialog.findViewById(R.id.txtDownloadAltVideo);
        // The alternate video option is offered only for a single selected stone
        if (discounts.size() == 1 && !discounts.get(0).getAlternateMp4Url().isEmpty()) {
            viewALt.setVisibility(View.VISIBLE);
            txtDownloadAltVideo.setVisibility(View.VISIBLE);
        } else {
            viewALt.setVisibility(View.GONE);
            txtDownloadAltVideo.setVisibility(View.GONE);
        }
        // Each single-type option clears downloadIds, then enqueues one request for each selected
        // stone whose URL for that type is non-empty. Files are saved under Downloads, in a
        // subfolder, and named from getStocks plus an extension.
        txtDownloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.Request request;
                downloadIds.clear();
                try {
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getImageUrl().isEmpty()) {
                            request = new DownloadManager.Request(parseUri(discounts.get(i).getImageUrl()));
                            // Downloads may use Wi-Fi or mobile data, but not roaming.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("shivamJewels Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/shivamJewels/" + "/" + discounts.get(i).getStocks() + ".png");
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(lastDownloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        txtDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.Request request;
                downloadIds.clear();
                try {
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getStoneVideo().isEmpty()) {
                            request = new DownloadManager.Request(parseUri(discounts.get(i).getStoneVideo()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("shivamJewels Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/shivamJewels/" + "/" + discounts.get(i).getStocks() + ".mp4");
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(lastDownloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        txtDownloadAltVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.Request request;
                downloadIds.clear();
                try {
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getAlternateMp4Url().isEmpty()) {
                            request = new DownloadManager.Request(parseUri(discounts.get(i).getAlternateMp4Url()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("shivamJewels Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            // The "-alternate" suffix keeps this file apart from the ".mp4" that
                            // the main video option writes for the same stone.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/shivamJewels/" + "/" + discounts.get(i).getStocks() + "-alternate.mp4");
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(lastDownloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        txtDownloadCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.Request request;
                downloadIds.clear();
                try {
                    for (int i = 0; i < discounts.size(); i++) {
                        if (!discounts.get(i).getCertificateUrl().isEmpty()) {
                            request = new DownloadManager.Request(parseUri(discounts.get(i).getCertificateUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("shivamJewels Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".certi_.jpg");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/shivamJewels/" + "/" + discounts.get(i).getStocks() + ".certi_.jpg");
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(lastDownloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        // Builds a list of name/URL pairs: an image, a video and a certificate for each stone,
        // plus the alternate video only when exactly one stone is selected. For example, two
        // stones give 6 entries, and one stone with an alternate URL gives 4.
        txtDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.Request request;
                ArrayList<FileInfo> fileInfos = new ArrayList<>();
                for (int i = 0; i < discounts.size(); i++) {
                    if (discounts.size() == 1 && !discounts.get(i).getAlternateMp4Url().isEmpty()) {
                        String filename = discounts.get(i).getStocks() + "-alternate.mp4";
                        fileInfos.add(new FileInfo(filename, discounts.get(i).getAlternateMp4Url()));
                    }
                    String filename = discounts.get(i).getStocks() + ".jpg";
                    String videoFileName = discounts.get(i).getStocks() + ".mp4";
                    String certiFileName = discounts.get(i).getStocks() + "certi_.jpg";
                    fileInfos.add(new FileInfo(filename, discounts.get(i).getImageUrl()));
                    fileInfos.add(new FileInfo(videoFileName, discounts.get(i).getStoneVideo()));
                    fileInfos.add(new FileInfo(certiFileName, discounts.get(i).getCertificateUrl()));
                }
                // The old ids are cleared only after the file list is built. Entries with empty
                // URLs are skipped during the enqueue loop below.
                downloadIds.clear();
                try {
                    for (int i = 0; i < fileInfos.size(); i++) {
                        if (!fileInfos.get(i).getFileUrl().isEmpty()) {
                            request = new DownloadManager.Request(parseUri(fileInfos.get(i).getFileUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("shivamJewels Downloading ");
                            request.setDescription("Downloading " + fileInfos.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/shivamJewels/" + "/" + fileInfos.get(i).getFileName());
                            lastDownloadId = downloadManager.enqueue(request);
                            downloadIds.add(lastDownloadId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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

    /**
     * Shows the remaining short-hold allowance and a duration wheel, then passes the request body,
     * filled with the chosen duration and comment, on to showAlvoRioConfirm.
     */
    private void showHoldDialog(JSONObject jsonObject) {
        // Resets the label to match the wheel's first item, so a submit without scrolling sends
        // "30 minutes".
        bidDurationLabel = "30 minutes";
        final Dialog dialog = new Dialog(appContext);
        boolean showDialog = false;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.hold_duration_layout);
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        TextView txtLimit = dialog.findViewById(R.id.txtLimit);
        TextView txtSubmit = dialog.findViewById(R.id.txtSubmit);
        TextView txtCancel = dialog.findViewById(R.id.txtCancel);
        EditText edtComments = dialog.findViewById(R.id.edtComments);
        WheelView whlTime = dialog.findViewById(R.id.whlTime);
        // Example: holdCount 10 and alvoRioTo 8 give 2 remaining. With 3 stones selected, 2 is
        // less than 3, so submit is disabled and a message is shown. If used is greater than the
        // limit, the result is negative and also falls into the blocked branches.
        int holdRemaining = holdCount - alvoRioTo;
        String msgData = "";
        txtLimit.setText(holdRemaining + " " + appContext.getResources().getString(R.string.remainingOutOf) + " " + holdCount);
        // Submitting is blocked while the selection exceeds the remaining hold limit
        if (holdRemaining == 0) {
            showDialog = true;
            msgData = appContext.getResources().getString(R.string.count_0_Msg) + " " + holdCount + " " + appContext.getResources().getString(R.string.stonesEnd);
        } else if (holdRemaining < discounts.size()) {
            String finalMsg = "", msg1 = "", msg2 = "";
            showDialog = true;
            // When the selection is at least the whole limit, the message has two lines: one for
            // the limit itself and one for the remaining count. Otherwise only the remaining-count
            // line is shown.
            if (discounts.size() >= holdCount) {
                msg1 = appContext.getResources().getString(R.string.countMsg1) + " " + holdCount + " " + appContext.getResources().getString(R.string.countMsg1_1);
                msg2 = appContext.getResources().getString(R.string.countMsg2) + " " + holdRemaining + " " +
                        appContext.getResources().getString(R.string.countMsg2_2) + " " + holdCount + " " + appContext.getResources().getString(R.string.stonesEnd);
                finalMsg = msg1 + "\n" + msg2;
                msgData = finalMsg;
            } else if (discounts.size() >= holdCount) {
                finalMsg = "";
                showDialog = false;
            } else {
                finalMsg = appContext.getResources().getString(R.string.countMsg2) + " " + holdRemaining + " " +
                        appContext.getResources().getString(R.string.countMsg2_2) + " " + holdCount + " " + appContext.getResources().getString(R.string.stonesEnd);
                msgData = finalMsg;
            }
        } else {
            // Enough remains for the selection, for example 7 remaining with 3 selected, so submit
            // stays enabled and the message is hidden.
            showDialog = false;
        }
        if (showDialog) {
            txtSubmit.setEnabled(false);
            txtSubmit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(msgData);
        } else {
            txtSubmit.setEnabled(true);
            txtSubmit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            txtMsg.setText(msgData);
        }
        whlTime.setOffset(1);
        whlTime.setItems(Arrays.asList(durationLabels));
        // Scrolling the wheel updates bidDurationLabel. If the user never scrolls, the default
        // reset above stays in place.
        whlTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                bidDurationLabel = item;
            }
        });
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Label is "<number> <unit>", e.g. "30 minutes"
                String[] numberOfTime = bidDurationLabel.split(" ");
                try {
                    // "numb" gets the number part and "otherData" gets the unit; for example, "2
                    // hours" gives "2" and "hours".
                    jsonObject.put("numb", numberOfTime[0]);
                    jsonObject.put("otherData", numberOfTime[1]);
                    // The comment is added only when it is non-blank after trimming, and it is
                    // stored trimmed.
                    if (!edtComments.getText().toString().trim().isEmpty())
                        jsonObject.put("stringVal", edtComments.getText().toString().trim());
                    jsonObject.put("otherData", numberOfTime[1]);
                    // The same JSONObject passed in by the caller is filled in place and handed
                    // on, so the pktMasterId list built in checkHoldLimit travels with it.
                    showAlvoRioConfirm(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog closes even if filling the JSON failed, and in that case the confirm
                // step is not reached.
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
        // The window layout is set after show(), which makes the dialog span the full width and
        // fit its content in height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
