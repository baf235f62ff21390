package app.search;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.Utility.WheelView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import model.BidType2;
import org.json.JSONException;
import org.json.JSONObject;
import ui.PopupDialog;
import app.util.UiUtils;

public class NewArrivalsFragment extends Fragment implements View.OnClickListener {

    private static Context appContext;
    private static final String[] holdTimeOptions;
    private DownloadManager downloadManager;
    JSONObject filterJson;
    private BidTermsData bidTerms;
    private LinearLayout emptyLayout3, bottomLayout3;
    TextView arrivalText;
    private ImageView editTermIcon, lockTermIcon;
    private boolean isChecked;
    PopupDialog firstLoader, dataHolder;
    String userId;
    int page = 0;
    double minPrice = 0, maxPrice = 0;
    boolean isLoaded = false;
    List<Discount> discounts = new ArrayList<>();
    private boolean inSearchMode = false;
    private String defaultDuration = "30 minutes";
    private long downloadId;
    ArrayList<Long> downloadIds = new ArrayList<>();
    private int pageIndex = 0;
    private int heldCount = 0;
    double adjustedTotal = 0;
    double adjustedCarats = 0;
    Boolean allSelected = false;

    /**
     * Offers per-file downloads for every item in discounts; each choice queues files with
     * DownloadManager and closes the dialog.
     */
    private void showDownloadOptions() {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);
        TextView txtImage = dialog.findViewById(R.id.txtDownloadImage);
        TextView txtVideo = dialog.findViewById(R.id.txtDownloadVideo);
        TextView txtCerti = dialog.findViewById(R.id.txtDownloadCerti);
        TextView txtAll = dialog.findViewById(R.id.txtDownloadAll);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        View viewAlt = dialog.findViewById(R.id.viewAlt);
        TextView txtAltVideo = dialog.findViewById(R.id.txtDownloadAltVideo);

        // The alternate-video option is offered only when exactly one item is listed and that item
        // has an alternate video URL.
        if (discounts.size() == 1 && !discounts.get(0).getAlternateMp4Url().isEmpty()) {
            viewAlt.setVisibility(View.VISIBLE);
            txtAltVideo.setVisibility(View.VISIBLE);
        } else {
            viewAlt.setVisibility(View.GONE);
            txtAltVideo.setVisibility(View.GONE);
        }

        txtImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // downloadIds holds only the batch queued by the latest choice; earlier ids are
                // dropped here.
                downloadIds.clear();
                // One try surrounds the whole loop, so an exception on one item stops the items
                // after it from being queued, while those already queued stay queued.
                try {
                    for (int a = 0; a < discounts.size(); a++) {
                        // Items with an empty image URL are skipped rather than queued.
                        if (!discounts.get(a).getImageUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(a).getImageUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(a).getStocks() + ".png");
                            request.setVisibleInDownloadsUi(true);
                            // Files land in the public Downloads folder under gemVault, named by
                            // stock number, so a second download of the same stock targets the
                            // same name.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(a).getStocks() + ".png");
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

        txtVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int a = 0; a < discounts.size(); a++) {
                        if (!discounts.get(a).getStoneVideo().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(a).getStoneVideo()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(a).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(a).getStocks() + ".mp4");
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

        txtAltVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int a = 0; a < discounts.size(); a++) {
                        if (!discounts.get(a).getAlternateMp4Url().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(a).getAlternateMp4Url()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(a).getStocks() + ".mp4");
                            request.setVisibleInDownloadsUi(true);
                            // The "-alternate" suffix keeps this file apart from the main video
                            // saved as "<stock>.mp4".
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(a).getStocks() + "-alternate.mp4");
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

        txtCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadIds.clear();
                try {
                    for (int a = 0; a < discounts.size(); a++) {
                        if (!discounts.get(a).getCertificateUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(discounts.get(a).getCertificateUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + discounts.get(a).getStocks() + ".certi_.jpg");
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + discounts.get(a).getStocks() + ".certi_.jpg");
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

        // Builds one list of every file for every item, then queues them in a single pass.
        txtAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<FileInfo> fileInfos = new ArrayList<>();
                for (int a = 0; a < discounts.size(); a++) {
                    // As in the dialog setup, the alternate video is added only when exactly one
                    // item is listed.
                    if (discounts.size() == 1 && !discounts.get(a).getAlternateMp4Url().isEmpty()) {
                        String docName = discounts.get(a).getStocks() + "-alternate.mp4";
                        fileInfos.add(new FileInfo(docName, discounts.get(a).getAlternateMp4Url()));
                    }
                    // In this path the image is named ".jpg" and the certificate
                    // "<stock>certi_.jpg", unlike the ".png" and ".certi_.jpg" names used by the
                    // single-type options above.
                    String imageName = discounts.get(a).getStocks() + ".jpg";
                    String videoName = discounts.get(a).getStocks() + ".mp4";
                    String docName = discounts.get(a).getStocks() + "certi_.jpg";
                    fileInfos.add(new FileInfo(imageName, discounts.get(a).getImageUrl()));
                    fileInfos.add(new FileInfo(videoName, discounts.get(a).getStoneVideo()));
                    fileInfos.add(new FileInfo(docName, discounts.get(a).getCertificateUrl()));
                }
                downloadIds.clear();
                try {
                    for (int a = 0; a < fileInfos.size(); a++) {
                        // Entries with an empty URL are skipped, so an item lacking a video or
                        // certificate still gets its other files.
                        if (!fileInfos.get(a).getFileUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(fileInfos.get(a).getFileUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemVault Downloading ");
                            request.setDescription("Downloading " + fileInfos.get(a).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemVault//" + fileInfos.get(a).getFileName());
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
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks how long to hold the selected items, shows how many holds remain, and passes the
     * duration and comment on in data.
     */
    private void showHoldDurationDialog(final JSONObject data) {

        // Reset so a value picked in an earlier dialog does not carry over when the wheel is left
        // untouched.
        defaultDuration = "30 minutes";
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.hold_duration_layout);
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        TextView txtLimit = dialog.findViewById(R.id.txtLimit);
        TextView txtSubmit = dialog.findViewById(R.id.txtSubmit);
        TextView txtCancel = dialog.findViewById(R.id.txtCancel);
        EditText edtComments = dialog.findViewById(R.id.edtComments);
        WheelView whlTime = dialog.findViewById(R.id.whlTime);

        /// for dialog limit  set
        boolean enableButton = true;
        // For example, pageIndex 10 and heldCount 7 give 3, shown as "3 <remainingOutOf> 10".
        int remainingCount = (pageIndex - heldCount);
        String remainingMsg = "";
        txtLimit.setText(remainingCount + " " + appContext.getResources().getString(R.string.remainingOutOf) + " " + pageIndex);

        // With nothing left, the message states the full limit of pageIndex stones.
        if (remainingCount == 0) {
            remainingMsg = appContext.getResources().getString(R.string.count_0_Msg) + " " + pageIndex + " " + appContext.getResources().getString(R.string.stonesEnd);
        } else if (remainingCount < discounts.size()) {
            if (discounts.size() >= pageIndex) {
                String msg1 = appContext.getResources().getString(R.string.countMsg1) + " " + pageIndex + " " + appContext.getResources().getString(R.string.countMsg1_1);
                String msg2 = appContext.getResources().getString(R.string.countMsg2) + " " + remainingCount + " " + appContext.getResources().getString(R.string.countMsg2_2) + " " + pageIndex + " " + appContext.getResources().getString(R.string.stonesEnd);
                remainingMsg = msg1 + "\n" + msg2;
            } else if (discounts.size() >= pageIndex) {
                enableButton = false;
            } else {
                String msg2 = appContext.getResources().getString(R.string.countMsg2) + " " + remainingCount + " " + appContext.getResources().getString(R.string.countMsg2_2) + " " + pageIndex + " " + appContext.getResources().getString(R.string.stonesEnd);
                remainingMsg = msg2;
            }
        } else {
            // When remainingCount is at least the number of listed items, enableButton is false,
            // the message stays hidden and submitting is allowed.
            enableButton = false;
        }


        // While the limit message is shown, submitting is blocked
        if (enableButton) {
            txtSubmit.setEnabled(false);
            txtSubmit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(remainingMsg);
        } else {
            txtSubmit.setEnabled(true);
            txtSubmit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            txtMsg.setText(remainingMsg);
        }


        // The wheel's item list comes from holdTimeOptions; its entries must be "<number> <unit>"
        // for the split on submit.
        whlTime.setOffset(1);
        whlTime.setItems(Arrays.asList(holdTimeOptions));
        whlTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onValueChanged(int selectedIndex, String item) {
                defaultDuration = item;
            }
        });

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, "30 minutes" gives numb "30" and otherData "minutes". An entry
                // without a space would throw ArrayIndexOutOfBoundsException, which the
                // JSONException catch does not handle.
                String[] get_duration = defaultDuration.split(" ");
                try {
                    data.put("numb", get_duration[0]);
                    data.put("otherData", get_duration[1]);
                    // The comment is sent only when it is non-blank, and it is trimmed first.
                    if (!edtComments.getText().toString().trim().isEmpty()) {
                        data.put("stringVal", edtComments.getText().toString().trim());
                    }
                    data.put("otherData", get_duration[1]);
                    // The next dialog receives the same data object, now carrying the duration
                    // fields.
                    showAlvoRioDialog(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog closes even if writing to data failed.
                dialog.dismiss();
            }
        });


        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shown before a lab-related action; Proceed routes to the step named by action, compared
     * ignoring case.
     */
    private void showLabAlertDialog(final String action, final JSONObject data,
                                    final List<Discount> diamond_list) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.lab_alert_layout);
        TextView txtProceed = dialog.findViewById(R.id.txtProceed);
        TextView txtClose = dialog.findViewById(R.id.txtClose);
        txtProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An action matching none of these names just closes the dialog.
                if (action.equalsIgnoreCase("addToCart")) {
                    showAddCartConfirmDialog(data);
                } else if (action.equalsIgnoreCase("addToAlvoRio")) {
                    showHoldDurationDialog(data);
                } else if (action.equalsIgnoreCase("addToWishList")) {
                    // diamond_list is used only by the wish-list action; the other actions use
                    // data or the fragment's own fields.
                    DialogHelper.showWishListDialog(q(), diamond_list, userId);
                } else if (action.equalsIgnoreCase("offerSend")) {
                    String screenName = OfferDiscountFragment2.class.getName();
                    FragmentTransaction transaction = F().l();
                    // The offer screen gets the fragment's current list, page and search mode
                    // along with the newArrival bid type.
                    transaction.b(R.id.content_frame, new OfferDiscountFragment2(isChecked, discounts, page, inSearchMode, BidType2.newArrival));
                    transaction.g(screenName);
                    transaction.i();
                    ((MainActivity) appContext).setBackArrowMode(true);
                }

                dialog.dismiss();
            }
        });

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Shows a notice with a single Close button; data is not read here.
     */
    private void showLabRequestDialog(JSONObject data) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_req_lab_alert_layout);
        TextView txtClose = dialog.findViewById(R.id.txtClose);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks for a name and sends the current filter as a saved search; termCheck is not read here.
     */
    private void showSaveSearchDialog(String termCheck) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_search_dialog);
        dialog.setCancelable(false);

        TextView headerTitle = dialog.findViewById(R.id.txtDialogTitle);
        final TextInputLayout inputName = dialog.findViewById(R.id.txtInputSearchName);
        final TextInputEditText edtSearchName = dialog.findViewById(R.id.edtSearchName);
        TextView btnSave = dialog.findViewById(R.id.btnSave);
        TextView btnCancel = dialog.findViewById(R.id.btnCancel);


        headerTitle.setText(appContext.getResources().getString(R.string.saveSearch));
        inputName.setHint(appContext.getResources().getString(R.string.searchName));

        edtSearchName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The error is shown as soon as the field becomes blank and cleared once it holds
                // non-space text.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    inputName.setErrorEnabled(false);
                } else {
                    String msg_err = appContext.getResources().getString(R.string.err_nsg_save_name);
                    UiUtils.showInputError(appContext, msg_err, inputName);
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save search with name
                String searchName = edtSearchName.getText().toString().trim();
                if (!TextUtils.isEmpty(searchName)) {
                    inputName.setErrorEnabled(false);
                    try {
                        // filterJson is changed in place, so the name and the removed keys persist
                        // on the fragment's filter after saving.
                        filterJson.put("name", searchName);
                        // Paging keys are dropped so the saved search holds only filter criteria,
                        // not the current page window.
                        filterJson.remove("startPosition");
                        filterJson.remove("noOfRecords");
                        requestStoneSummary(filterJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The field is cleared before dismissing, so its watcher runs on empty text;
                    // the error it raises is cleared on the next line.
                    edtSearchName.setText("");
                    inputName.setErrorEnabled(false);
                    dialog.dismiss();
                } else {
                    String msg_err = appContext.getResources().getString(R.string.err_nsg_save_name);
                    UiUtils.showInputError(appContext, msg_err, inputName);
                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

}
