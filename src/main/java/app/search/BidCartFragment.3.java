/*
 * Runs a cart screen for selected stones with two modal flows. One is a download chooser that
 * queues image, video, alternate video or certificate files for each entry in `discounts` through
 * the system DownloadManager. The other is a hold-duration picker that checks the remaining
 * short-hold quota and then passes an enriched JSON request on to showAlvoRioDialog. Both
 * dialogs treat the shared `discounts` list as the current selection and read fields that must
 * already be set, such as downloadManager, holdAlvoRioLimit and alvoRioSelectedCount.
 * initViews binds the layout widgets and wires the select-all checkbox to `searchResults` and
 * `adapter`.
 */
package app.search;

import android.app.Dialog;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SearchResultAdapter;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.WheelView;
import dialogs.PopupDialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the screen's view references plus the selection, hold-quota and download state that the
 * dialogs below read and write. It is declared as a View.OnClickListener for its own views.
 */
public class BidCartFragment extends Fragment implements View.OnClickListener {

    /**
     * Each entry must be "<number> <unit>" with exactly one space, because the hold submit handler
     * splits on the space. For example "2 hours" becomes numb "2" and otherData "hours". An entry
     * without a space would throw ArrayIndexOutOfBoundsException at count[1], which the
     * JSONException catch does not handle.
     */
    static final String[] durationOptions = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};

    //region Views(Common)
    ImageView qcImage;
    View currentView;
    PopupDialog popupDialog;
    View pastView;
    View qcView;
    RecyclerView alvoRioRecycler;
    LinearLayout totalDisplayLayout;
    LinearLayout remainingLayout;
    LinearLayout totalPayableLayout;
    LinearLayout currentLayout;
    LinearLayout pastLayout;
    SearchResultAdapter adapter;
    LinearLayout qcLayout;
    /**
     * Id of the most recently enqueued download. Each request in a batch overwrites it, so after a
     * batch it holds only the last id, while downloadIds holds all of them.
     */
    long downloadId;
    TextView activeBidText;
    /**
     * Must be assigned before any download option is tapped. If it is null, enqueue throws inside
     * the try block, the exception is printed, and the dialog is dismissed with nothing queued.
     */
    DownloadManager downloadManager;
    CheckBox selectAllCheckBox;
    TextView businessText;
    TextView twinText;
    TextView arrivalText;
    TextView revisedText;
    TextView noText;
    TextView totalCaratText;
    TextView totalDiscountText;
    TextView oldTotalDiscountText;
    TextView totalRapRateText;
    TextView pricePerCaratText;
    TextView oldPricePerCaratText;
    TextView totalAllText;
    TextView wdvTitleText;
    TextView wdvTotalText;
    TextView remainingTitleText;
    TextView remainingTotalText;
    TextView totalPayableTitleText;
    TextView totalPayableText;
    TextView currentText;
    TextView pastText;
    TextView qcText;
    TextView noDataText;
    TextView titleTotalDiscountText;
    TextView selectedTermText;
    TextView commonFeePercentText;
    TextView commonFeeAmountText;
    TextView titleNoText;
    ShimmerFrameLayout shimmerLayout;
    TextView inViewText;
    ImageView cartImage;
    HorizontalScrollView topScrollLayout;
    ImageView addImage;
    RelativeLayout holdMainLayout;
    ImageView wishlistImage;
    ImageView moreImage;
    ImageView wvdInfoImage;
    ImageView lockTermImage;
    ImageView editTermBottomImage;
    ImageView wvdBreakOutImage;
    ImageView alvoRioImage;
    ImageView deleteImage;
    ImageView deleteQcImage;
    ImageView viewRequestImage;
    //endregion

    public boolean isLoading = false;
    public boolean colorFilter = false;

    //region AlvoRio Dialog
    String selectedDuration = "30 minutes";
    int holdCount = 0;
    /**
     * Total short holds allowed. The dialog shows the remaining amount as this value minus
     * alvoRioSelectedCount.
     */
    int holdAlvoRioLimit = 0;
    int alvoRioSelectedCount = 0;
    double totalPrice = 0.0;
    double bidAmount = 0.0;
    double discountAmount = 0.0;
    /**
     * Ids from the latest download tap only. Every download handler clears this list before it
     * enqueues anything.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * Stones that the download and hold dialogs act on. Its size decides whether the alternate
     * video option appears and whether the remaining hold quota is enough.
     */
    List<Discount> discounts = new ArrayList<>();
    /**
     * Rows behind adapter. The select-all checkbox flips the selected flag on every element.
     */
    List<SearchResult> searchResults = new ArrayList<>();
    //endregion

    //region Dialog For Download Option
    private void showDownloadOptionsDialog() {
        // setCancelable(false) means a back press or an outside touch will not close this dialog,
        // so every option handler and the close icon must call dismiss themselves.
        Dialog dialog = new Dialog(q());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);
        TextView txtDownloadImage = dialog.findViewById(R.id.txtDownloadImage);
        TextView txtDownloadVideo = dialog.findViewById(R.id.txtDownloadVideo);
        TextView txtDownloadCerti = dialog.findViewById(R.id.txtDownloadCerti);
        TextView txtDownloadAll = dialog.findViewById(R.id.txtDownloadAll);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        View viewAlt = dialog.findViewById(R.id.viewAlt);
        TextView txtDownloadAltVideo = dialog.findViewById(R.id.txtDownloadAltVideo);

        // The alternate video option is only offered for a single stone
        if (discounts.size() == 1) {
            // The separator view and the option text are always shown or hidden together, so the
            // menu never shows a stray divider.
            if (!discounts.get(0).getAlternateMp4Url().isEmpty()) {
                viewAlt.setVisibility(View.VISIBLE);
                txtDownloadAltVideo.setVisibility(View.VISIBLE);
            } else {
                viewAlt.setVisibility(View.GONE);
                txtDownloadAltVideo.setVisibility(View.GONE);
            }
        } else {
            viewAlt.setVisibility(View.GONE);
            txtDownloadAltVideo.setVisibility(View.GONE);
        }
        txtDownloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Clearing first makes downloadIds describe only this batch and not ids left from
                // an earlier tap.
                downloadIds.clear();

                try {
                    for (int i = 0; i < discounts.size(); i++) {

                        // A stone with an empty image URL is skipped, so downloadIds can end up
                        // shorter than discounts.
                        if (!discounts.get(i).getImageUrl().isEmpty()) {
                            Uri uri = parseUri(discounts.get(i).getImageUrl());
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            // The download may use Wi-Fi or mobile data but not roaming, and it is
                            // listed in the system downloads UI.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            // The file is saved in the public Downloads directory under a folder,
                            // named by stock value with a .png extension. For example, stock "A12"
                            // gives A12.png. Two stones with the same stock value would target the
                            // same file name.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(i).getStocks() + ".png");
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);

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


                downloadIds.clear();

                try {
                    for (int i = 0; i < discounts.size(); i++) {

                        // Same flow as the image option but uses the stone video URL and saves
                        // <stock>.mp4.
                        if (!discounts.get(i).getStoneVideo().isEmpty()) {
                            Uri uri = parseUri(discounts.get(i).getStoneVideo());
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(i).getStocks() + ".mp4");
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);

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
                downloadIds.clear();

                try {
                    // This loop covers every discount, but the option is only visible when there
                    // is exactly one stone, so in practice it queues at most one file.
                    for (int i = 0; i < discounts.size(); i++) {

                        if (!discounts.get(i).getAlternateMp4Url().isEmpty()) {
                            Uri uri = parseUri(discounts.get(i).getAlternateMp4Url());
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            // The "-alternate" suffix keeps this file from overwriting the regular
                            // <stock>.mp4 video saved by the video option.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(i).getStocks() + "-alternate.mp4");
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);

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
                downloadIds.clear();
                try {
                    for (int i = 0; i < discounts.size(); i++) {

                        // Certificates are saved as <stock>.certi_.jpg. Stones without a
                        // certificate URL are skipped.
                        if (!discounts.get(i).getCertificateUrl().isEmpty()) {
                            Uri uri = parseUri(discounts.get(i).getCertificateUrl());
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(i).getStocks() + ".certi_.jpg");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(i).getStocks() + ".certi_.jpg");
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                dialog.dismiss();
            }
        });

        txtDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Download All first builds every (file name, URL) pair and then queues them in
                // one loop. Each stone adds three pairs, and a single stone with an alternate URL
                // adds a fourth, so two stones give 6 pairs and one stone with an alternate gives
                // 4.
                ArrayList<FileInfo> fileInfoArrayList = new ArrayList<>();
                for (int i = 0; i < discounts.size(); i++) {

                    // Define file names
                    if (discounts.size() == 1) {
                        if (!discounts.get(i).getAlternateMp4Url().isEmpty()) {
                            String FileName = discounts.get(i).getStocks() + "-alternate.mp4";
                            fileInfoArrayList.add(new FileInfo(FileName, discounts.get(i).getAlternateMp4Url()));
                        }
                    }
                    // These names differ from the single-option handlers. The image here is
                    // <stock>.jpg rather than .png, and the certificate is <stock>certi_.jpg with
                    // no dot before certi_, so the two paths produce different file names.
                    String JpgNames = discounts.get(i).getStocks() + ".jpg";
                    String StoneVideoName = discounts.get(i).getStocks() + ".mp4";
                    String CertificateUrlName = discounts.get(i).getStocks() + "certi_.jpg";

                    fileInfoArrayList.add(new FileInfo(JpgNames, discounts.get(i).getImageUrl()));
                    fileInfoArrayList.add(new FileInfo(StoneVideoName, discounts.get(i).getStoneVideo()));
                    fileInfoArrayList.add(new FileInfo(CertificateUrlName, discounts.get(i).getCertificateUrl()));
                }
                downloadIds.clear();

                try {
                    for (int i = 0; i < fileInfoArrayList.size(); i++) {

                        // Empty URLs are filtered here rather than when the list is built, so
                        // stones with missing media still add entries that are then skipped.
                        if (!fileInfoArrayList.get(i).getFileUrl().isEmpty()) {
                            Uri uri = parseUri(fileInfoArrayList.get(i).getFileUrl());
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + fileInfoArrayList.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + fileInfoArrayList.get(i).getFileName());
                            downloadId = downloadManager.enqueue(request);
                            downloadIds.add(downloadId);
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
    //endregion

    //region AlvoRio Dialog
    private void showHoldDurationDialog(JSONObject objHold) {
        // Reset to the first option every time the dialog opens, so a duration chosen in an
        // earlier dialog is not submitted by mistake.
        selectedDuration = durationOptions[0];
        Dialog dialog = new Dialog(q());
        boolean isNotEnough = false;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.hold_duration_layout);
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        TextView limitText = dialog.findViewById(R.id.txtLimit);
        TextView txtSubmit = dialog.findViewById(R.id.txtSubmit);
        TextView txtCancel = dialog.findViewById(R.id.txtCancel);
        EditText edtComments = dialog.findViewById(R.id.edtComments);
        WheelView whlTime = dialog.findViewById(R.id.whlTime);
        // Remaining holds for this user. For example, a limit of 5 with 3 already used gives 2,
        // and the label reads "2 <remainingOutOf> 5". If the used count exceeds the limit, the
        // result is negative.
        int count = holdAlvoRioLimit - alvoRioSelectedCount;
        String holdRulesMsg = "";


        limitText.setText(count + " " + q().getResources().getString(R.string.remainingOutOf) + " " + holdAlvoRioLimit);

        //Handle the messages when exceed limit or same as available stocks.
        if (count == 0) {
            // With no holds left, submit is always disabled and the message states the limit.
            isNotEnough = true;
            holdRulesMsg = q().getResources().getString(R.string.count_0_Msg) + " " + holdAlvoRioLimit + " " + q().getResources().getString(R.string.stonesEnd);

        } else {
            // Submit stays enabled only when the remaining count covers the whole selection. For
            // example, with count 2 and 2 stones, this block is skipped. With count 2, 3 stones
            // and a limit of 5, the final else applies. With count 2, 6 stones and a limit of 5,
            // the first branch gives a two-line message. A negative count always lands in one of
            // the disabling branches.
            if (count < discounts.size()) {
                //count selection exceed the remaining limit
                if (discounts.size() >= holdAlvoRioLimit) {
                    isNotEnough = true;
                    String StrCount1 = q().getResources().getString(R.string.countMsg1) + " " + holdAlvoRioLimit + " " + q().getResources().getString(R.string.countMsg1_1);
                    String StrCount2 = q().getResources().getString(R.string.countMsg2) + " " + count + " " + q().getResources().getString(R.string.countMsg2_2) + " " + holdAlvoRioLimit + " " + q().getResources().getString(R.string.stonesEnd);

                    holdRulesMsg = StrCount1 + "\n" + StrCount2;

                }
                //count selection is same as available stones limit
                else if (discounts.size() >= holdAlvoRioLimit) {
                    isNotEnough = false;

                } else {
                    isNotEnough = true;
                    holdRulesMsg = q().getResources().getString(R.string.countMsg2) + " " + count + " " + q().getResources().getString(R.string.countMsg2_2) + " " + holdAlvoRioLimit + " " + q().getResources().getString(R.string.stonesEnd);
                }
            }
        }
        if (isNotEnough) {
            // Both enabled and clickable are turned off so the submit listener cannot fire while
            // the quota is short.
            txtSubmit.setEnabled(false);
            txtSubmit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(holdRulesMsg);

        } else {
            txtSubmit.setEnabled(true);
            txtSubmit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            txtMsg.setText(holdRulesMsg);
        }

        whlTime.setOffset(1);
        // The wheel shows the same strings as durationOptions, and the listener stores the chosen
        // string unchanged into selectedDuration.
        whlTime.setItems(Arrays.asList(durationOptions));
        whlTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                selectedDuration = item;
            }
        });

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local array splits the duration text. It is separate from the
                // remaining-hold count above. For example, "30 minutes" becomes ["30", "minutes"].
                String[] count = selectedDuration.split(" ");
                try {

                    // The caller's objHold is changed in place, so the caller sees numb, otherData
                    // and possibly stringVal after submit.
                    objHold.put("numb", count[0]);
                    objHold.put("otherData", count[1]);
                    // A comment is added only when it is not blank after trimming. Otherwise the
                    // stringVal key is left unchanged on objHold.
                    if (!(edtComments.getText().toString().trim().isEmpty())) {

                        objHold.put("stringVal", edtComments.getText().toString().trim());
                    }

                    objHold.put("otherData", count[1]);

                    // The next dialog in the hold flow gets the same JSON object. If a
                    // JSONException occurs, that step is skipped, but this dialog is still
                    // dismissed.
                    showAlvoRioDialog(objHold);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
        // Makes the dialog window fill the screen width while its height wraps the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    //endregion

    //region Views(Init)
    private void initViews(View view) {
        // Every field below is looked up in the given root view. This must run before any handler
        // or dialog uses these fields, and an id missing from the layout leaves its field null.
        titleTotalDiscountText = view.findViewById(R.id.txtTitleTotalDiscount);
        lockTermImage = view.findViewById(R.id.imglockTerm);
        cartImage = view.findViewById(R.id.cart);
        addImage = view.findViewById(R.id.add);
        wishlistImage = view.findViewById(R.id.wishlist);
        moreImage = view.findViewById(R.id.imgMore);
        qcImage = view.findViewById(R.id.imgqc);
        selectedTermText = view.findViewById(R.id.txtSelectedTermView);
        commonFeePercentText = view.findViewById(R.id.txtCommonFPer);
        commonFeeAmountText = view.findViewById(R.id.txtCommonFAmount);
        editTermBottomImage = view.findViewById(R.id.imgEditTermbottom);
        wvdBreakOutImage = view.findViewById(R.id.imgWvdBrekOut);
        holdMainLayout = view.findViewById(R.id.holdMainLayout);
        topScrollLayout = view.findViewById(R.id.srcTopLayout);
        noDataText = view.findViewById(R.id.txtNoData);
        currentText = view.findViewById(R.id.txtCurrent);
        pastText = view.findViewById(R.id.txtPast);
        qcText = view.findViewById(R.id.txtqc);
        currentView = view.findViewById(R.id.currentView);
        pastView = view.findViewById(R.id.pastView);
        qcView = view.findViewById(R.id.qcView);
        currentLayout = view.findViewById(R.id.currentLayout);
        pastLayout = view.findViewById(R.id.pastLayout);
        qcLayout = view.findViewById(R.id.qcLayout);
        businessText = view.findViewById(R.id.txtBusiness);
        activeBidText = view.findViewById(R.id.txtActiveBid);
        twinText = view.findViewById(R.id.txtTwin);
        arrivalText = view.findViewById(R.id.txtArrival);
        revisedText = view.findViewById(R.id.txtRevised);
        inViewText = view.findViewById(R.id.txtisInView);
        noText = view.findViewById(R.id.txtNo);
        totalCaratText = view.findViewById(R.id.txtTotalCarat);
        totalDiscountText = view.findViewById(R.id.txtTotalDiscount);
        oldTotalDiscountText = view.findViewById(R.id.txtOldTotalDiscount);
        totalRapRateText = view.findViewById(R.id.txtTotalRapRate);
        pricePerCaratText = view.findViewById(R.id.txtPricePerCarat);
        oldPricePerCaratText = view.findViewById(R.id.txtOldPricePerCarat);
        totalAllText = view.findViewById(R.id.txtTotalAll);
        wdvTitleText = view.findViewById(R.id.txtWDVTitle);
        wdvTotalText = view.findViewById(R.id.txtWDVTotal);
        remainingTotalText = view.findViewById(R.id.txtRemainingTotal);
        totalPayableText = view.findViewById(R.id.txtTotalPayable);
        totalPayableTitleText = view.findViewById(R.id.txtTotalPayableTitle);
        remainingTitleText = view.findViewById(R.id.txtTitleRemaining);
        totalDisplayLayout = view.findViewById(R.id.display_total2);
        remainingLayout = view.findViewById(R.id.remainingLayout);
        totalPayableLayout = view.findViewById(R.id.totalPayableLayout);
        wvdInfoImage = view.findViewById(R.id.imgWVDInfo);
        shimmerLayout = view.findViewById(R.id.shimmerSavedSearchLayout);
        alvoRioRecycler = view.findViewById(R.id.AlvoRioRecycler);
        alvoRioImage = view.findViewById(R.id.imgAlvoRio);
        deleteImage = view.findViewById(R.id.imgDelete);
        deleteQcImage = view.findViewById(R.id.imgDeleteqc);
        viewRequestImage = view.findViewById(R.id.imgViewRequest);
        titleNoText = view.findViewById(R.id.txtTitleNo);
        // The label is built from a string resource followed by a fixed suffix.
        titleNoText.setText(q().getResources().getString(R.string.no) + "^V");
        selectAllCheckBox = view.findViewById(R.id.all_stone_check);
        // The adapter must be assigned before this checkbox can be toggled, or the notify call
        // fails. With an empty searchResults list, the listener does nothing.
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Select or clear every stone, then update each row
                if (isChecked) {
                    for (int i = 0; i < searchResults.size(); i++) {
                        searchResults.get(i).setSelected(true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    for (int i = 0; i < searchResults.size(); i++) {
                        searchResults.get(i).setSelected(false);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs only after every row's flag has been set, so each toggleItemSelection call
                // for index i sees the whole list already in its new state.
                for (int i = 0; i < searchResults.size(); i++) {
                    toggleItemSelection(i, isChecked);
                }
            }
        });
    }
    //endregion
}
