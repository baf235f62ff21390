package app.search;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import app.config.ApiUrls;
import app.listener.ItemClickListener;
import app.listener.ResponseCallback;
import app.model.LinkType;
import app.util.JsonApi;
import app.util.ToastUtils;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.R;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class StoneDetailFragment3 extends Fragment implements View.OnTouchListener, View.OnClickListener, ItemClickListener {

    private Context context;
    private String userId;
    private TextView dateText;
    private TextView proportionMessageText;
    private TextView lowerHalfText;
    private WebView proposalWebView;
    private String certificateUrl = "";
    private String plottingUrl = "";
    private String detailUrl = "";
    private String videoUrl = "";
    private String imageUrl = "";
    private String video360Url = "";
    private String shareBaseUrl = "https://gems-portal.example/share/phygital/";

    private ArrayList<String> downloadedFiles = new ArrayList<>();
    private DownloadManager downloadManager;
    private long downloadId;
    private ImageView imageCartButton;
    ArrayList<Long> downloadIds = new ArrayList<>();

    String girdleCondition;
    String culetCondition;
    String culetName;
    String currency;
    Double  defaultPrice;
    Double  minPrice;
    Double  maxPrice;
    Double  bidPrice;
    Double  depth;
    Double  lowestPrice;
    Double crHeight;
    Double averagePrice;
    Double crAngle;
    Double  offerPrice;
    Double cachedWeight;
    Double  basePrice2;
    Double discountAmount;
    Boolean  inStock;

    // used for tracking media inquiries
    private String serialNo;
    private LinkType linkType;

  /**
   * Fetches the proportion values for one stone and stores them in the fields above. A 200 reply
   * builds detailUrl; any other status clears it.
   */
  private  void loadStoneDetails(String stoneId) {

      String url = ApiUrls.getProportionDetailsByStoneIdUrl+stoneId;

      // Nothing happens on error, so detailUrl keeps whatever value it had before.
      JsonApi.getJson(getActivity(),url, new JSONObject(), true, new ResponseCallback() {
          @Override
          public void onSuccess(String response) {
              try {
                  JSONObject mainObject = new JSONObject(response);
                  int status = mainObject.getInt("status");
                  String msg = mainObject.getString("message");


                  if (status == 200) {
                      JSONObject dataObject = mainObject.getJSONObject("data");

                      // Every key is checked for presence and null before reading, because
                      // getString and getDouble throw JSONException on a missing key.
                      if (dataObject.has("girdleCondition") && !dataObject.isNull("girdleCondition")){
                          girdleCondition= dataObject.getString("girdleCondition");
                      }else {girdleCondition= "-"; }


                      if (dataObject.has("isflourColor") && !dataObject.isNull("isflourColor")){

                          // inStock is set only when the key is present and non-null. Otherwise it
                          // keeps its earlier value, which is null until a response first carries
                          // the key.
                          inStock = dataObject.getBoolean("isflourColor");
                      }


                      if (dataObject.has("culetCondition") && !dataObject.isNull("culetCondition")){
                          culetCondition= dataObject.getString("culetCondition");
                      }else {
                          culetCondition= "-";
                      }

                      if (dataObject.has("culetName") && !dataObject.isNull("culetName")){
                          culetName= dataObject.getString("culetName");
                      }else {
                          culetName= "-";
                      }

                      if (dataObject.has("girdleDescription") && !dataObject.isNull("girdleDescription")){
                          currency= dataObject.getString("girdleDescription");
                      }else {
                          currency= "-";
                      }
                      if (dataObject.has("girdle") && !dataObject.isNull("girdle")){
                          lowestPrice = dataObject.getDouble("girdle");
                      }else {
                          lowestPrice =0.0;
                      }


                      if (dataObject.has("length") && !dataObject.isNull("length")){
                          defaultPrice = dataObject.getDouble("length");
                      }else {
                          defaultPrice =0.0;
                      }

                      if (dataObject.has("pavAngle") && !dataObject.isNull("pavAngle")){
                          minPrice = dataObject.getDouble("pavAngle");
                      }else {
                          minPrice =0.0;
                      }

                      if (dataObject.has("lrHalf") && !dataObject.isNull("lrHalf")){

                          maxPrice = dataObject.getDouble("lrHalf");
                      }else {
                          maxPrice =0.0;
                      }

                      if ((dataObject.has("pavHeight") && !dataObject.isNull("pavHeight"))){
                          bidPrice = dataObject.getDouble("pavHeight");
                      }else {
                          bidPrice =0.0;
                      }

                      if (dataObject.has("depth") && !dataObject.isNull("depth")){
                          depth = dataObject.getDouble("depth");
                      }else {
                          depth =0.0;
                      }

                      if (dataObject.has("crHT") && !dataObject.isNull("crHT")){
                          crHeight = dataObject.getDouble("crHT");
                      }else {
                          crHeight =0.0;
                      }

                      if (dataObject.has("width")&&!dataObject.isNull("width")){
                          averagePrice = dataObject.getDouble("width");
                      }else {
                          averagePrice =0.0;
                      }

                      if (dataObject.has("crAngle") && !dataObject.isNull("crAngle")){
                          crAngle = dataObject.getDouble("crAngle");
                      }else {
                          crAngle =0.0;
                      }

                      if (dataObject.has("table") && !dataObject.isNull("table")){
                          cachedWeight = dataObject.getDouble("table");
                      }else {
                          cachedWeight =0.0;
                      }

                      if (dataObject.has("strLength") && !dataObject.isNull("strLength")){
                          offerPrice = dataObject.getDouble("strLength");
                      }else {
                          offerPrice =0.0;
                      }

                      if (dataObject.has("ratio") && !dataObject.isNull("ratio")){
                          basePrice2 = dataObject.getDouble("ratio");
                      }else {
                          basePrice2 =0.0;
                      }

                      if (dataObject.has("height") && !dataObject.isNull("height")){
                          discountAmount = dataObject.getDouble("height");
                      }else {
                          discountAmount =0.0;
                      }



                      // build the proportion image query
                      String fontSize="12px";
                      // Each value goes back under the JSON key it was read from, not under its
                      // field name: defaultPrice is sent as length, minPrice as pavAngle, currency
                      // as girdleDescription, and so on. A missing number is sent as "0.0" and a
                      // missing text value as "-", so a stone with only length 6.5 yields
                      // "length=6.5&width=0.0&...&culetCondition=-".
                      String proportionQuery="imageBig?length="+defaultPrice+"&width="+averagePrice+"&height="+discountAmount+"&crHT="+crHeight+"&table="+cachedWeight+"&strLength="+offerPrice+"&crAngle="+crAngle+"&pavAngle="+minPrice+"&lrHalf="+maxPrice+"&depth="+depth+"&culetCondition="+culetCondition+"&pavHeight="+bidPrice+"&girdleCondition="+girdleCondition+"&girdle="+lowestPrice+"&girdleDescription="+currency+"&ratio="+basePrice2+"&font="+fontSize;
              detailUrl=ApiUrls.proportionBaseUrl+proportionQuery ;

                  } else {
                     // A non-200 status clears detailUrl, so the proportion link of an earlier
                     // stone is not reused.
                     detailUrl="";
                  }
              } catch (JSONException e) {
                  // On a parse error detailUrl is left as it was, so it may still hold the
                  // previous stone's URL.
                  e.printStackTrace();
                  ToastUtils.show(context,"Json Error" + e.getMessage());
              }catch (NumberFormatException e) {
                  e.printStackTrace();
              }
          }

          @Override
          public void onError(String error) {
          }
      });
  }

    public static String emptyValue="";


  /**
   * Logs a media request for the current linkType, mapping it to the display name the server
   * receives.
   */
  private void logLinkDownload(){
         String linkTypeName;

        // linkType must be set before this runs, or the equals call throws. valueOf throws
        // IllegalArgumentException if LinkType has no constant with the given name.
        if(linkType.equals(LinkType.valueOf("imageLink"))){
            linkTypeName="Image";
        }else if(linkType.equals(LinkType.valueOf("videoLink"))){
            linkTypeName ="360 Video";
        }else if(linkType.equals(LinkType.valueOf("pdfLink"))){
            linkTypeName = "Certificate";
        }else if(linkType.equals(LinkType.valueOf("plottingLink"))){
            linkTypeName = "Plotting";
        }else if(linkType.equals(LinkType.valueOf("proportionLink"))){
            linkTypeName = "Proportion";
        }else {
            // Any other link type is logged with an empty type name.
            linkTypeName ="";
        }

        String encodeLinkType= Uri.encode(linkTypeName);
        String encodeUserId = Uri.encode(userId);

      // The format takes three arguments in this order: type name, serial number, user id. The
      // type name and user id are URL-encoded; serialNo is inserted as it is.
      String url = String.format(ApiUrls.generateMediaDemandUrl,encodeLinkType,serialNo,encodeUserId);

      JsonApi.getJson(getActivity(),url, new JSONObject(), true, new ResponseCallback() {
          @Override
          public void onSuccess(String response) {
              try {
                  JSONObject mainObject = new JSONObject(response);
                  int status = mainObject.getInt("status");
                  String msg = mainObject.getString("message");
                  // Any well-formed reply shows its message, whatever its status.
                  ToastUtils.show(context,msg);

              }catch (JSONException e) {
                  e.printStackTrace();
              }

          }

          @Override
          public void onError(String error) {
              ToastUtils.show(context,error);
          }
      });
  }

  /**
   * Same request as logLinkDownload, but the caller passes the type name directly instead of
   * deriving it from linkType.
   */
  private void logDownload(String type){
          String encodeType = Uri.encode(type);
          String encodeUserId = Uri.encode(userId);
      String url = String.format(ApiUrls.generateMediaDemandUrl,encodeType,serialNo,encodeUserId);

      JsonApi.getJson(getActivity(), url, new JSONObject(), true, new ResponseCallback() {
          @Override
          public void onSuccess(String response) {
              try{
                  JSONObject mainObject = new JSONObject(response);
                  int status = mainObject.getInt("status");
                  String msg = mainObject.getString("message");
                  ToastUtils.show(context,msg);
              }catch (JSONException e) {
                  e.printStackTrace();
              }
          }

          @Override
          public void onError(String error) {
              ToastUtils.show(context,error);
          }
      });

  }

    // midpoint between the first two touch pointers
    private void computeMidpoint(PointF point, MotionEvent event) {
                float x = event.getX(0) + event.getX(1);
                float y = event.getY(0) + event.getY(1);
                point.set(x / 2, y / 2);
            }

    /**
     * Shows the download choices. Each choice queues a DownloadManager request into
     * Downloads/gemHouse, named after serialNo.
     */
    private void showDownloadDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be dismissed with back or an outside tap. Only an option or imgClose
        // closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_option_layout);

        TextView txtDownloadImage = (TextView) dialog.findViewById(R.id.txtDownloadImage);
        TextView txtDownloadVideo = (TextView) dialog.findViewById(R.id.txtDownloadVideo);
        TextView txtDownloadCerti = (TextView) dialog.findViewById(R.id.txtDownloadCerti);
        TextView txtDownloadAll = (TextView) dialog.findViewById(R.id.txtDownloadAll);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);

        View viewAlt = (View) dialog.findViewById(R.id.viewAlt);
        TextView txtDownloadAltVideo = (TextView) dialog.findViewById(R.id.txtDownloadAltVideo);

        // The alternate-video row and its divider are shown only when a non-empty 360 URL exists.
        if (video360Url != null && !video360Url.isEmpty()) {
            txtDownloadAltVideo.setVisibility(View.VISIBLE);
            viewAlt.setVisibility(View.VISIBLE);
        } else {
            txtDownloadAltVideo.setVisibility(View.GONE);
            viewAlt.setVisibility(View.GONE);
        }

        txtDownloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the image option clears downloadIds; the other options add to whatever ids
                // are already listed.
                downloadIds.clear();
                // Only null is rejected here. An empty or non-http(s) URL makes the Request
                // constructor throw, which the catch below only prints, so the user sees no toast.
                if (imageUrl != null) {

                    try {
                        DownloadManager.Request request = new DownloadManager.Request(parseUri(imageUrl));
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        request.setAllowedOverRoaming(false);
                        request.setTitle("gemHouse Downloading ");
                        request.setDescription("Downloading " + serialNo + ".png");
                        request.setVisibleInDownloadsUi(true);
                        // The file is named serialNo plus ".png"; if serialNo is null the name
                        // becomes "null.png".
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemHouse//" + serialNo + ".png");
                        downloadId = downloadManager.enqueue(request);
                        downloadIds.add(downloadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }
                // The dialog closes whether or not the download was queued.
                dialog.dismiss();
            }
        });
        txtDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // As with the image, an empty videoUrl passes this check and fails inside the try.
                if (videoUrl != null) {

                    try {
                        DownloadManager.Request request = new DownloadManager.Request(parseUri(videoUrl));
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        request.setAllowedOverRoaming(false);
                        request.setTitle("gemHouse Downloading ");
                        request.setDescription("Downloading " + serialNo + ".mp4");
                        request.setVisibleInDownloadsUi(true);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemHouse//" + serialNo + ".mp4");
                        downloadId = downloadManager.enqueue(request);
                        downloadIds.add(downloadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        txtDownloadAltVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null is turned into "" so the isEmpty check below cannot throw.
                if (video360Url == null) {
                    video360Url = "";
                }
                if (!video360Url.isEmpty()) {
                    try {
                        DownloadManager.Request request = new DownloadManager.Request(parseUri(video360Url));
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        request.setAllowedOverRoaming(false);
                        request.setTitle("gemHouse Downloading ");
                        request.setDescription("Downloading " + serialNo + "-alternate.mp4");
                        request.setVisibleInDownloadsUi(true);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemHouse//" + serialNo + "-alternate.mp4");
                        downloadId = downloadManager.enqueue(request);
                        downloadIds.add(downloadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        txtDownloadCerti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The certificate, unlike the image and video options, also rejects an empty URL
                // and shows the toast.
                if (certificateUrl != null && !certificateUrl.equals("")) {
                    try {
                        DownloadManager.Request request = new DownloadManager.Request(parseUri(certificateUrl));
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        request.setAllowedOverRoaming(false);
                        request.setTitle("gemHouse Downloading ");
                        // The certificate is saved as serialNo followed by "certi_.jpg", with no
                        // separator.
                        request.setDescription("Downloading " + serialNo + "certi_.jpg");
                        request.setVisibleInDownloadsUi(true);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemHouse//" + serialNo + "certi_.jpg");
                        downloadId = downloadManager.enqueue(request);
                        downloadIds.add(downloadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        txtDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null is turned into "" so the isEmpty check below is safe.
                if (video360Url == null) {
                    video360Url = "";
                }
                ArrayList<FileInfo> fileInfoArrayList = new ArrayList<>();
                // Here the image is saved as ".jpg", while the single image option saves it as
                // ".png".
                String fileImage = serialNo + ".jpg";
                String fileVideo = serialNo + ".mp4";
                String fileCerti = serialNo + "certi_.jpg";
                // Null URLs become "" so the loop can skip them with isEmpty instead of throwing.
                fileInfoArrayList.add(new FileInfo(fileImage, imageUrl != null ? imageUrl : ""));
                fileInfoArrayList.add(new FileInfo(fileVideo, videoUrl != null ? videoUrl : ""));
                fileInfoArrayList.add(new FileInfo(fileCerti, certificateUrl != null ? certificateUrl : ""));
                // The alternate video is added only when present, so the list holds three or four
                // entries.
                if (!video360Url.isEmpty()) {
                    String fileAltVideo = serialNo + "-alternate.mp4";
                    fileInfoArrayList.add(new FileInfo(fileAltVideo, video360Url != null ? video360Url : ""));
                }
                // One try wraps the whole loop: if any request throws, the files after it are not
                // queued.
                try {
                    for (int i = 0; i < fileInfoArrayList.size(); i++) {
                        // Entries with an empty URL are skipped without a toast.
                        if (!fileInfoArrayList.get(i).getFileUrl().isEmpty()) {
                            DownloadManager.Request request = new DownloadManager.Request(parseUri(fileInfoArrayList.get(i).getFileUrl()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            request.setAllowedOverRoaming(false);
                            request.setTitle("gemHouse Downloading ");
                            request.setDescription("Downloading " + fileInfoArrayList.get(i).getFileName());
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/gemHouse//" + fileInfoArrayList.get(i).getFileName());
                            downloadId = downloadManager.enqueue(request);
                            // downloadId keeps only the last id queued; downloadIds collects all
                            // of them.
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
}
