/*
 * Shows one stone's details and acts on them. It fetches proportion measurements and builds an
 * image URL from them, asks the server to generate media of a chosen type, and queues file
 * downloads through the system DownloadManager. It also collects a hold duration and a comment,
 * which it passes on to confirmAlvoRio. The network methods go through JsonApi.getJson with a
 * ResponseCallback and report results as toasts or by storing them in fields such as detailUrl.
 * The dialogs read context, accountId, userId and the media URL fields, so those must be filled
 * before a dialog opens. The ids of queued downloads collect in downLoadIds, and retryCount,
 * doneCount and cartStoneIds decide whether the hold dialog lets the user submit.
 */
package app.search;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Utility.WheelView;
import app.config.ApiUrls;
import java.util.ArrayList;
import java.util.Arrays;
import listener.ItemClickListener;
import listener.ResponseCallback;
import model.LinkType;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.JsonApi;
import app.util.ToastUtils;

/**
 * Holds one stone's parsed proportion values, its media URLs and the hold-limit counters as
 * instance state, which the network callbacks write and the dialogs read.
 */
public class StoneDetailFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, ItemClickListener {
    private LinearLayout mainLayout;
    private ImageView actionBarBackIcon;
    private ImageView deleteIcon;
    private TextView infoLabel;

    /**
     * Static, so a single ImageView reference is shared through the class by every instance rather
     * than held per fragment.
     */
    public static ImageView cartIcon;

    private TextView stockIdLabel;

    private TextView certificateLab;

    /**
     * Both conditions fall back to "-" in loadStoneDetails when the key is missing or null, so
     * they are never null after a status-200 parse.
     */
    String girdleCondition;
    String culetCondition;

    /**
     * loadStoneDetails fills cartStoneId from the "culetName" key and certificateNo from the
     * "girdleDescription" key, each defaulting to "-".
     */
    String cartStoneId;
    String certificateNo;
    Double girdle;

    /**
     * These numbers are filled from JSON keys that differ from several field names: maxPrice from
     * "pavAngle", basePrice2 from "lrHalf", discountRate from "pavHeight", basePrice3 from
     * "width", avgPrice from "table", finalPrice from "strLength" and currentPrice from "ratio". A
     * missing key gives 0.0.
     */
    Double length;
    Double maxPrice;
    Double avgPrice;
    Double currentPrice;
    Double height;
    Double crownHeight;
    Double basePrice3;
    Double crownAngle;
    Double finalPrice;
    Double basePrice2;
    Double discountRate;
    Double depth;
    double basePrice;
    /**
     * Unlike the other parsed fields, this gets no default: when "isflourColor" is absent or null
     * it keeps its earlier value, which starts as null.
     */
    Boolean flourColor;


    /**
     * The media URLs start as "" rather than null, and detailUrl is overwritten by every
     * status-200 or non-200 response from loadStoneDetails.
     */
    private String defaultVideoUrl = "";
    private String imageUrl = "";
    private String video360Url = "";
    private String detailUrl = "";
    private String mediaLink = "";

    /**
     * Holds the current wheel choice in "<count> <unit>" form. showHoldDialog resets it to "30
     * minutes" each time it opens, and the submit handler splits it on the space.
     */
    private String bidDuration = "30 minutes";
    private boolean has360 = false;
    /**
     * Ids returned by DownloadManager.enqueue. Only the single-image option clears the list first;
     * every other option appends to it.
     */
    ArrayList<Long> downLoadIds = new ArrayList<>();
    /**
     * Every entry is a number, one space and a unit, which is what the bidTime split in the submit
     * handler relies on to get exactly two parts.
     */
    private static final String[] durationOptions = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};


    private Context context;
    private LinkType linkType;
    private String accountId;
    private String userId;
    private String certificateUrl = "";
    private DownloadManager downloadManager;
    /**
     * Id of the most recently queued download; each option overwrites it and also adds it to
     * downLoadIds.
     */
    private long downloadId;

    /**
     * retryCount is the hold limit and doneCount the number already used; showHoldDialog takes
     * their difference as the remaining allowance and compares it with cartStoneIds.size().
     */
    private int retryCount = 0;
    private int doneCount = 0;
    private String pendingMediaUrl = "";
    private ArrayList<String> cartStoneIds = new ArrayList<>();


    /**
     * The parameter shadows the accountId field, so the id passed in, not the field, is appended
     * to the details URL.
     */
    private void loadStoneDetails(String accountId) {
        String url = ApiUrls.getProportionDetailsByStoneIdUrl + accountId;
        JSONObject params = new JSONObject();
        // The callback runs after the request completes, so detailUrl and the parsed fields are
        // only valid once a response has arrived.
        JsonApi.getJson(q(), url, params, true, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject1 = new JSONObject(response);
                    int status = jsonObject1.getInt("status");
                    String msg = jsonObject1.getString("message");
                    // Only status 200 fills the fields; any other status sets detailUrl to "" and
                    // leaves the parsed fields as they were.
                    if (status == 200) {
                        JSONObject dataObject = jsonObject1.getJSONObject("data");
                        // Each key is checked with has() and isNull(), so a missing key and an
                        // explicit JSON null both take the default instead of throwing
                        // JSONException.
                        if (dataObject.has("girdleCondition") && !dataObject.isNull("girdleCondition")) {
                            girdleCondition = dataObject.getString("girdleCondition");
                        }else{
                            girdleCondition = "-";
                        }
                        if(dataObject.has("isflourColor") && !dataObject.isNull("isflourColor")){
                            flourColor = dataObject.getBoolean("isflourColor");
                        }
                        if (dataObject.has("culetCondition") && !dataObject.isNull("culetCondition")) {
                            culetCondition = dataObject.getString("culetCondition");
                        }else{
                            culetCondition = "-";
                        }


                        if (dataObject.has("culetName") && !dataObject.isNull("culetName")) {
                            cartStoneId = dataObject.getString("culetName");
                        } else {
                            cartStoneId = "-";
                        }

                        if (dataObject.has("girdleDescription") && !dataObject.isNull("girdleDescription")) {
                            certificateNo = dataObject.getString("girdleDescription");
                        } else {
                            certificateNo = "-";
                        }

                        if (dataObject.has("girdle") && !dataObject.isNull("girdle")) {
                            girdle = dataObject.getDouble("girdle");
                        } else {
                            girdle = 0.0;
                        }
                        if (dataObject.has("length") && !dataObject.isNull("length")) {
                            length = dataObject.getDouble("length");
                        } else {
                            length = 0.0;
                        }
                        if (dataObject.has("pavAngle") && !dataObject.isNull("pavAngle")) {
                            maxPrice = dataObject.getDouble("pavAngle");
                        } else {
                            maxPrice = 0.0;
                        }
                        if (dataObject.has("lrHalf") && !dataObject.isNull("lrHalf")) {
                            basePrice2 = dataObject.getDouble("lrHalf");
                        } else {
                            basePrice2 = 0.0;
                        }
                        if (dataObject.has("pavHeight") && !dataObject.isNull("pavHeight")) {
                            discountRate = dataObject.getDouble("pavHeight");
                        } else {
                            discountRate = 0.0;
                        }
                        if (dataObject.has("depth") && !dataObject.isNull("depth")) {
                            depth = dataObject.getDouble("depth");
                        } else {
                            depth = 0.0;
                        }
                        if(dataObject.has("crHT") && !dataObject.isNull("crHT")){
                            crownHeight = dataObject.getDouble("crHT");
                        }else{
                            crownHeight = 0.0;
                        }
                        if(dataObject.has("width") && !dataObject.isNull("width")){
                            basePrice3 = dataObject.getDouble("width");
                        }else{
                            basePrice3 = 0.0;
                        }
                        if(dataObject.has("crAngle") && !dataObject.isNull("crAngle")){
                            crownAngle = dataObject.getDouble("crAngle");
                        }else{
                            crownAngle = 0.0;
                        }
                        if(dataObject.has("table") && !dataObject.isNull("table")){
                            avgPrice = dataObject.getDouble("table");
                        }else{
                            avgPrice = 0.0;
                        }
                        if(dataObject.has("strLength") && !dataObject.isNull("strLength")){
                            finalPrice = dataObject.getDouble("strLength");
                        }else{
                            finalPrice = 0.0;
                        }
                        if(dataObject.has("ratio") && !dataObject.isNull("ratio")){
                            currentPrice = dataObject.getDouble("ratio");
                        }else{
                            currentPrice = 0.0;
                        }
                        if(dataObject.has("height") && !dataObject.isNull("height")){
                            height = dataObject.getDouble("height");
                        }else{
                            height = 0.0;
                        }

                        // Proportion image URL built from the parsed measurements
                        String urlNew = "imageBig?length="+length+"&" +"width="+basePrice3+"&"+"height="+height+"&"+"crHT="+crownHeight+"&"+"table="+avgPrice+"&" +"strLength="+finalPrice+"&" +"crAngle="+crownAngle+"&" +"pavAngle="+maxPrice+"&" +"lrHalf="+basePrice2+"&" +"depth="+depth+"&" +"culetCondition="+culetCondition+"&" +"pavHeight="+discountRate+"&" +"girdleCondition="+girdleCondition+"&" +"girdle="+girdle+"&"+"girdleDescription="+certificateNo+"&" +"ratio="+currentPrice+"&" +"font=12px";
                        // Values are concatenated as they are. A length of 6.5 appears as
                        // "length=6.5", a missing value as "0.0", and string fields such as
                        // culetCondition are inserted without Uri.encode. An example start is
                        // "imageBig?length=6.5&width=6.52&...&font=12px".
                        detailUrl = ApiUrls.proportionBaseUrl+urlNew;
                    } else {
                        detailUrl = "";
                    }
                } catch (JSONException e) {
                    // A parse failure prints the trace and shows the exception text as a toast.
                    // Fields assigned before the failing key keep their new values.
                    e.printStackTrace();
                    ToastUtils.showToast(context, "Json Error" + e.getMessage());

                } catch (NumberFormatException ne) {
                    // A NumberFormatException is only printed, with no toast.
                    ne.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void sendLinkRequest() {
        // Maps linkType to the label the server expects. If linkType matches none of the five
        // constants, mediaType stays "" and the request is still sent, while a null linkType
        // throws at equals().
        String mediaType = "";
            if (linkType.equals(LinkType.valueOf("imageLink"))) {
                mediaType = "Image";
            } else if (linkType.equals(LinkType.valueOf("videoLink"))) {
                mediaType = "360 Video";
            } else if (linkType.equals(LinkType.valueOf("pdfLink"))) {
                mediaType = "Certificate";
            } else if (linkType.equals(LinkType.valueOf("plottingLink"))) {
                mediaType = "Plotting";
            } else if (linkType.equals(LinkType.valueOf("proportionLink"))) {
                mediaType = "Proportion";
            }

            // The format string's three placeholders take, in order, the encoded media label, the
            // raw accountId and the encoded userId. For example, "360 Video" becomes
            // "360%20Video".
            String url = String.format(ApiUrls.generateMediaDemandUrl, Uri.encode(mediaType), accountId, Uri.encode(userId));
        JSONObject params = new JSONObject();
        JsonApi.getJson(q(), url, params, true, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject1 = new JSONObject(response);
                    int status = jsonObject1.getInt("status");
                    String msg = jsonObject1.getString("message");
                    // The server's message is shown whatever the status value is, so a failure
                    // status still appears as a toast instead of an error.
                    ToastUtils.showToast(context, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }
        });
    }



    /**
     * Sends the same media-demand request as sendLinkRequest, but the caller passes the media
     * label directly instead of deriving it from linkType.
     */
    private void sendDownloadRequest(String mediaType) {
        String url = String.format(ApiUrls.generateMediaDemandUrl, Uri.encode(mediaType), accountId, Uri.encode(userId));
        JSONObject params = new JSONObject();
        JsonApi.getJson(q(), url, params, true, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject1 = new JSONObject(response);
                    int status = jsonObject1.getInt("status");
                    String msg = jsonObject1.getString("message");
                    ToastUtils.showToast(context, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onError(String error) {
                ToastUtils.showToast(context, error);
            }
        });
    }

    /**
     * Writes the midpoint of the first two pointers into pointF. Pointers at (100,200) and
     * (300,400) give (200,300). The event must contain at least two pointers, or getX(1) fails.
     */
    private void midpoint(PointF pointF, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        pointF.set(x / 2, y / 2);
    }

    /**
     * Builds a non-cancelable dialog, so only an option or the close icon dismisses it. Every
     * option dismisses the dialog after trying to queue its files, whether the queueing succeeded
     * or not.
     */
    private void showDownloadDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);

        TextView downloadImage = (TextView) dialog.findViewById(R.id.txtDownloadImage);
        TextView downloadVideo = (TextView) dialog.findViewById(R.id.txtDownloadVideo);
        TextView downloadCerti = (TextView) dialog.findViewById(R.id.txtDownloadCerti);
        TextView downloadAll = (TextView) dialog.findViewById(R.id.txtDownloadAll);
        ImageView close = (ImageView) dialog.findViewById(R.id.imgClose);
        View alternateViewLine = dialog.findViewById(R.id.viewAlt);
        TextView alternateVideo = (TextView) dialog.findViewById(R.id.txtDownloadAltVideo);

        // The alternate-video option and its divider line are shown only when video360Url is
        // non-null and non-empty.
        if (video360Url != null && !video360Url.isEmpty()) {
            alternateVideo.setVisibility(View.VISIBLE);
            alternateViewLine.setVisibility(View.VISIBLE);
        } else {
            alternateVideo.setVisibility(View.GONE);
            alternateViewLine.setVisibility(View.GONE);
        }

        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing first means that after this option downLoadIds holds only the image
                // download; a failed enqueue leaves the list empty.
                downLoadIds.clear();
                if (imageUrl != null) {
                    try {
                        DownloadManager.Request reqImage = new DownloadManager.Request(parseUri(imageUrl));
                        reqImage.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        reqImage.setAllowedOverRoaming(false);
                        reqImage.setTitle("acmeGems Downloading ");
                        reqImage.setDescription("Downloading " + accountId + ".png");

                        reqImage.setVisibleInDownloadsUi(true);
                        // The file lands under the public Downloads folder in a subfolder, named
                        // after accountId. An accountId of "A12" gives "A12.png".
                        reqImage.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeGems//" + accountId + ".png");

                        downloadId = downloadManager.enqueue(reqImage);
                        downLoadIds.add(downloadId);
                    } catch (Exception e) {
                        // Any failure building or enqueuing the request is printed only, with no
                        // message to the user.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        downloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only null is treated as unavailable here, and the file is saved as accountId +
                // ".mp4".
                if (defaultVideoUrl != null) {
                    try {
                        DownloadManager.Request requestVideo = new DownloadManager.Request(parseUri(defaultVideoUrl));
                        requestVideo.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        requestVideo.setAllowedOverRoaming(false);
                        requestVideo.setTitle("acmeGems Downloading ");
                        requestVideo.setDescription("Downloading " + accountId + ".mp4");
                        requestVideo.setVisibleInDownloadsUi(true);
                        requestVideo.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeGems//" + accountId + ".mp4");
                        downloadId = downloadManager.enqueue(requestVideo);
                        downLoadIds.add(downloadId);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        alternateVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turning null into "" lets the single isEmpty() check below cover both missing
                // cases. It also updates the field itself.
                if (video360Url == null) {
                    video360Url = "";
                }
                if (!video360Url.isEmpty()) {
                    try {
                        DownloadManager.Request requestVideo = new DownloadManager.Request(parseUri(video360Url));
                        requestVideo.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        requestVideo.setAllowedOverRoaming(false);
                        requestVideo.setTitle("acmeGems Downloading ");
                        requestVideo.setDescription("Downloading " + accountId + "-alternate.mp4");
                        requestVideo.setVisibleInDownloadsUi(true);
                        // The "-alternate" suffix keeps this file from overwriting the default
                        // video saved as accountId + ".mp4".
                        requestVideo.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeGems//" + accountId + "-alternate.mp4");
                        downloadId = downloadManager.enqueue(requestVideo);
                        downLoadIds.add(downloadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        });


        downloadCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The certificate needs a URL that is both non-null and non-empty before anything
                // is queued.
                if (certificateUrl != null && !certificateUrl.equals("")) {
                    try {
                        DownloadManager.Request requestCerti = new DownloadManager.Request(parseUri(certificateUrl));
                        requestCerti.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        requestCerti.setAllowedOverRoaming(false);
                        requestCerti.setTitle("acmeGems Downloading ");
                        requestCerti.setDescription("Downloading " + accountId + "certi_.jpg");
                        requestCerti.setVisibleInDownloadsUi(true);
                        // The name has no separator before the suffix, so accountId "A12" becomes
                        // "A12certi_.jpg".
                        requestCerti.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeGems//" + accountId + "certi_.jpg");

                        downloadId = downloadManager.enqueue(requestCerti);
                        downLoadIds.add(downloadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();

            }
        });

        downloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normalising null to "" here is what makes the isEmpty() check on the alternate
                // video below safe.
                if (video360Url == null) {
                    video360Url = "";
                }

                // Collects up to four name/URL pairs. The image is named accountId + ".jpg" here,
                // unlike the ".png" name used by the single-image option.
                ArrayList<FileInfo> allFiles = new ArrayList<FileInfo>();
                String bigImageName = accountId + ".jpg";
                String fullImageName = accountId + ".mp4";
                String certificateName = accountId + "certi_.jpg";

                // Null URLs are replaced with "" so the loop's isEmpty() check skips them instead
                // of throwing.
                allFiles.add(new FileInfo(bigImageName, imageUrl != null ? imageUrl : ""));
                allFiles.add(new FileInfo(fullImageName, defaultVideoUrl != null ? defaultVideoUrl : ""));
                allFiles.add(new FileInfo(certificateName, certificateUrl != null ? certificateUrl : ""));

                // The alternate video is added as a fourth entry only when its URL is present.
                if (!video360Url.isEmpty()) {
                    String hdImageName = accountId + "-alternate.mp4";
                    allFiles.add(new FileInfo(hdImageName, video360Url != null ? video360Url : ""));
                }

                // One try surrounds the whole loop, so an exception on one file stops the
                // remaining files from being queued, although the ones already queued stay in
                // downLoadIds.
                try {

                    // Files without a URL are skipped
                    for (int p = 0; p < allFiles.size(); p++) {
                        if (!allFiles.get(p).getFileUrl().isEmpty()) {
                            DownloadManager.Request requestCerti = new DownloadManager.Request(parseUri(allFiles.get(p).getFileUrl()));
                            requestCerti.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            requestCerti.setAllowedOverRoaming(false);
                            requestCerti.setTitle("acmeGems Downloading ");
                            requestCerti.setDescription("Downloading " + allFiles.get(p).getFileName());
                            requestCerti.setVisibleInDownloadsUi(true);
                            requestCerti.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/acmeGems//" + allFiles.get(p).getFileName());

                            downloadId = downloadManager.enqueue(requestCerti);
                            downLoadIds.add(downloadId);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.dismiss();


            }
        });

        // Closing is the only way out of the dialog without choosing an option, because it is not
        // cancelable.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Opens a non-cancelable dialog for choosing a hold duration and an optional comment. The
     * submit handler adds them to the caller's params object and forwards it to confirmAlvoRio.
     */
    private void showHoldDialog(JSONObject params) {
        // Resetting the duration means an earlier dialog's choice never carries over. bidDuration
        // changes only when the wheel's onSelected fires, so submitting without a selection sends
        // "30 minutes".
        bidDuration = "30 minutes";
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.hold_duration_layout);
        TextView submit = (TextView) dialog.findViewById(R.id.txtSubmit);
        TextView cancel = (TextView) dialog.findViewById(R.id.txtCancel);
        EditText edtComments = (EditText) dialog.findViewById(R.id.edtComments);
        WheelView wheelTime = (WheelView) dialog.findViewById(R.id.whlTime);
        TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
        TextView txtLimit = (TextView) dialog.findViewById(R.id.txtLimit);

        // With retryCount 10 and doneCount 7 the remaining allowance is 3, and the label reads "3
        // <remainingOutOf> 10".
        int remainingDoneHolds = retryCount - doneCount;
        txtLimit.setText(remainingDoneHolds + " " + context.getResources().getString(R.string.remainingOutOf) + " " + retryCount);

        // Submitting is blocked while a limit message is shown
        String message = "";
        boolean isShowMessage = false;
        // No allowance left always blocks submit. With an allowance of 3 and 5 stones in
        // cartStoneIds against a limit of 10, the last branch builds the single-part message and
        // blocks. With 12 stones, the two-part message is built instead. An allowance at least as
        // large as the stone count shows no message.
        if (remainingDoneHolds == 0) {
            message = context.getResources().getString(R.string.count_0_Msg) + " " + retryCount + " " + context.getResources().getString(R.string.stonesEnd);
            isShowMessage = true;
        } else {
            if (remainingDoneHolds < cartStoneIds.size()) {
                if (cartStoneIds.size() >= retryCount) {
                    String part1 = context.getResources().getString(R.string.countMsg1) + " " + retryCount + " " + context.getResources().getString(R.string.countMsg1_1);
                    String part2 = context.getResources().getString(R.string.countMsg2) + " " + remainingDoneHolds + " " + context.getResources().getString(R.string.countMsg2_2) + " " + retryCount + " " + context.getResources().getString(R.string.stonesEnd);
                    message = part1 + "\n" + part2;
                    isShowMessage = true;
                } else if (cartStoneIds.size() >= retryCount) {

                } else {
                    message = context.getResources().getString(R.string.countMsg2) + " " + remainingDoneHolds + " " + context.getResources().getString(R.string.countMsg2_2) + " " + retryCount + " " + context.getResources().getString(R.string.stonesEnd);
                    isShowMessage = true;
                }
            }
        }

        // Both setEnabled and setClickable are set together, so the blocked state covers both ways
        // a TextView can react to taps.
        if (isShowMessage) {
            submit.setEnabled(false);
            submit.setClickable(false);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(message);

        } else {
            submit.setEnabled(true);
            submit.setClickable(true);
            txtMsg.setVisibility(View.GONE);
            txtMsg.setText(message);
        }

        wheelTime.setOffset(1);
        // The wheel shows the five fixed durationOptions, whose text goes into bidDuration
        // unchanged.
        wheelTime.setItems(Arrays.asList(durationOptions));
        wheelTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                bidDuration = item;
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "2 hours" splits into ["2", "hours"], so "numb" becomes "2" and "otherData"
                // becomes "hours", both as strings.
                String[] bidTime = bidDuration.split(" ");
                try {
                    params.put("numb", bidTime[0]);
                    params.put("otherData", bidTime[1]);
                    // The comment is trimmed and written only when something remains, otherwise
                    // "stringVal" is not written by this handler.
                    if (!edtComments.getText().toString().trim().isEmpty()) {
                        params.put("stringVal", edtComments.getText().toString().trim());
                    }
                    params.put("otherData", bidTime[1]);
                    confirmAlvoRio(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The window is resized after show(), to the full screen width and the height of its
        // content.
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


}
