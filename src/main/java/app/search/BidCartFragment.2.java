/*
 * Shows a list of selected stones and sends them to the server for hold or confirmation, loading
 * the list one page at a time. A broadcast receiver passes each item's position and checked state
 * to toggleItemSelection, and the selected entries are kept in discounts. fetchWvdDetails,
 * checkUserLimitAndHold and loadBidTerms2 each send a GET request and write the parsed values into
 * fields that later requests and the UI read. Paging uses currentPage, pageSize and totalElements,
 * and groupedMode decides which loader runs. showConfirmDialog builds its request from the
 * selection and from rate fields set elsewhere in the class.
 */
package app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import app.adapter.ViewRequestAdapter;
import app.config.ApiUrls;
import app.dialog.PopupDialog;
import app.network.ResponseCallback;
import app.util.JsonApi;
import app.util.UiUtils;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidCartFragment extends Fragment implements View.OnClickListener {

  /**
   * Fixed labels ordered from shortest to longest duration; static final, so every instance shares
   * one array.
   */
  static final String[] durationOptions = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};

  /**
   * Static, so one reference is shared by all instances of this fragment and outlives any one of
   * them.
   */
  static MenuItem menuItem;

  ImageView cartIcon2;
  ImageView editButton;

  TextView currentCountText;
  TextView discountText2;
  TextView amountView;

  TextView actionButton;

  RelativeLayout bottomBar;

  /**
   * Besides paging, this flag decides whether the confirm request carries "total" with flag true
   * (when false) or just flag false (when true).
   */
  public boolean canLoadMore = true;
  public boolean isLoading = false;
  public boolean colorFilter = false;
  /**
   * When true, confirm skips the held-stone check and adds "from" = "sh" to the request.
   */
  public boolean currentTab = true;
  /**
   * Cleared at the start of loadNextPage and set when a stone page response fails to parse.
   */
  public boolean hasError = false;
  /**
   * Chooses loadStonesPage over loadPage when fetching the next page.
   */
  public boolean groupedMode = false;

  ViewRequestAdapter adapter;
  Handler handler;
  PopupDialog popupDialog;

  String userId = "";
  /**
   * Incremented just before each next-page request, so it always holds the page most recently
   * requested.
   */
  int currentPage = 0;
  int pageSize = 50;
  /**
   * Compared with searchResults.size() to decide whether another page exists.
   */
  int totalElements = 0;
  /**
   * heldCount is read from "used" and holdCount from "userLimit"; each keeps its old value when
   * its key is absent.
   */
  int holdCount = 0, heldCount = 0;

  double totalPrice = 0.00;

  /**
   * bidRate is sent as "percent", extraC as "doubleValue", and extraF as "total" in the confirm
   * request.
   */
  double bidRate = 0.00, bidAmount = 0.00, extraC = 0.00, extraF = 0.00;
  double cgst = 0.00, discountAmount = 0.00, igst = 0.00, remainingAmount = 0.00, makingCharge = 0.00;
  double shippingCost=0;

  /**
   * Reused across page requests; only userId is rewritten each time, so any other keys carry over
   * between calls.
   */
  JSONObject filterParams = new JSONObject();
  /**
   * Each entry gives a pktMasterId, plus a discount for confirm, and inLab/hold flags; when empty,
   * both hold and confirm stop with a toast.
   */
  List<Discount> discounts = new ArrayList<>();

  List<SearchResult> searchResults = new ArrayList<>();
  List<SearchResult> deliveryResults = new ArrayList<>();

  List<String> bidTypeNames = new ArrayList<>();

  public static List<BidTermsData> bidTerms2 = new ArrayList<>();

  /**
   * Null until the first status-200 terms response; each such response replaces it with a new
   * object.
   */
  BidTermsData bidTerms;

  public BroadcastReceiver itemCheckReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Missing extras default to position 0 and unchecked, so a malformed broadcast unchecks the
      // first item.
      int itemPosition = intent.getIntExtra("itemPosition", 0);
      boolean itemChecked = intent.getBooleanExtra("itemCheckedOrNot", false);

      toggleItemSelection(itemPosition, itemChecked);
    }
  };

  /**
   * Resets the estimate fields, requests them for userId and the given percent, and passes the
   * deducted value to applyDiscount.
   */
  private void fetchWvdDetails(double percent) {
    // Zeroed first, so a key missing from the response, or a failed request, leaves 0 instead of a
    // value from an earlier call.
    cgst = 0.00;
    discountAmount = 0.00;
    igst = 0.00;
    remainingAmount = 0.00;
    makingCharge = 0.00;
    shippingCost = 0.00;

    // userId fills the first placeholder and percent the second.
    String wvdDetailUrl = String.format(ApiUrls.getEstimationWvdUrl, userId, percent);
    JsonApi.getJson(getActivity(), wvdDetailUrl, new JSONObject(), false, new ResponseCallback() {
      @Override
      public void onError(String errorResponse) {

      }

      @Override
      public void onSuccess(String successResponse) {
        try {

          JSONObject responseObject = new JSONObject(successResponse);
          int status = responseObject.getInt("status");

          if(status == 200) {

            if(responseObject.has("data")) {

              JSONObject dataObject = responseObject.getJSONObject("data");
               // Keys map to fields as follows: WVD_PER to discountAmount, WVD_AMOUNT to igst,
               // REMAINING_AMT to remainingAmount, REMAINING_PER to makingCharge, DEDUCT_WVD_PER
               // to cgst, TOTAL_CONFIRM_AMOUNT to shippingCost.
               if(dataObject.has("WVD_PER") && !dataObject.isNull("WVD_PER")) {
                 discountAmount = dataObject.getDouble("WVD_PER");
               }

               if(dataObject.has("WVD_AMOUNT") && !dataObject.isNull("WVD_AMOUNT")) {
                 igst = dataObject.getDouble("WVD_AMOUNT");
               }

               if(dataObject.has("REMAINING_AMT") && !dataObject.isNull("REMAINING_AMT")) {
                 remainingAmount = dataObject.getDouble("REMAINING_AMT");
               }

               if(dataObject.has("REMAINING_PER") && !dataObject.isNull("REMAINING_PER")) {
                 makingCharge = dataObject.getDouble("REMAINING_PER");
               }

               if(dataObject.has("DEDUCT_WVD_PER") && !dataObject.isNull("DEDUCT_WVD_PER")) {
                 cgst = dataObject.getDouble("DEDUCT_WVD_PER");
               }

               if(dataObject.has("TOTAL_CONFIRM_AMOUNT") && !dataObject.isNull("TOTAL_CONFIRM_AMOUNT")) {
                 shippingCost = dataObject.getDouble("TOTAL_CONFIRM_AMOUNT");
               }

              // Runs only on status 200 with a "data" object, and receives the DEDUCT_WVD_PER
              // value, or 0 when that key was absent.
              applyDiscount(cgst);
            }

          }

        }catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }


  /**
   * Reads the user's hold usage and limit, then builds a hold request from the current selection
   * and opens the in-lab or duration dialog.
   */
  private void checkUserLimitAndHold() {

    String userLimitUrl = ApiUrls.getUserLimitUrl + userId;
    JsonApi.getJson(getActivity(), userLimitUrl, new JSONObject(), true, new ResponseCallback() {

      @Override
      public void onError(String errorResponse) {
      }

      @Override
      public void onSuccess(String successResponse) {

        try {

          JSONObject responseObject = new JSONObject(successResponse);
          int status = responseObject.getInt("status");
          if(status == 200) {

            if(responseObject.has("data")) {

              JSONObject dataObject = responseObject.getJSONObject("data");

              if (dataObject.has("used") && !dataObject.isNull("used")) {
                heldCount = dataObject.getInt("used");
              }

              if (dataObject.has("userLimit") && !dataObject.isNull("userLimit")) {
                holdCount = dataObject.getInt("userLimit");
              }
            }

            // The empty-selection check runs only after a status-200 reply, so an empty selection
            // still costs one request.
            if(discounts.size() > 0) {

              JSONObject reqObj = new JSONObject();
              try {

                reqObj.put("userId", userId);

                JSONArray stoneArray = new JSONArray();

                boolean isInLab = false;

                // Every selected entry is added; a single in-lab entry is enough to send the whole
                // request down the in-lab dialog path.
                for (int i = 0; i < discounts.size(); i++) {

                  if(discounts.get(i).isInLab()) {
                    isInLab = true;
                  }

                  JSONObject innerObject = new JSONObject();
                  innerObject.put("pktMasterId", discounts.get(i).getPktMasterId());
                  stoneArray.put(innerObject);

                }

                if(stoneArray.length() > 0) {
                  reqObj.put("listOfJsonObject", stoneArray);
                }

                if(isInLab) {
                  showInLabDialog("addToAlvoRio", reqObj);
                } else{
                  showHoldDurationDialog(reqObj);
                }

              }  catch (JSONException e) {
                e.printStackTrace();
              }

            } else{
              DialogHelper.showToast(getActivity(), getActivity().getString(R.string.select_one_stone));
            }

          }

        }  catch (JSONException e) {
          e.printStackTrace();
        }

      }
    });
  }

  /**
   * Fetches bid terms into a new BidTermsData, switches between the lock icon and edit button,
   * then starts loadBidTerms.
   */
  private void loadBidTerms2() {

    String bidTermsUrl = ApiUrls.getBidTermsUrl + userId;
    JsonApi.getJson(getActivity(), bidTermsUrl, new JSONObject(), false, new ResponseCallback() {

      @Override
      public void onError(String errorResponse) {
      }

      @Override
      public void onSuccess(String successResponse) {

        try {

          JSONObject responseObject = new JSONObject(successResponse);
          int status = responseObject.getInt("status");
          if(status == 200) {

            // Created on every status-200 reply even when "data" is missing, so bidTerms is then
            // non-null but has no values set.
            bidTerms = new BidTermsData();

            if(responseObject.has("data")) {

              JSONObject dataObject = responseObject.getJSONObject("data");

              if (dataObject.has("is_CHARGE") && !dataObject.isNull("is_CHARGE")) {
                boolean isCharge = dataObject.getBoolean("is_CHARGE");
                bidTerms.setIsCHARGE(isCharge);
              }

              if (dataObject.has("sale_TYPE") && !dataObject.isNull("sale_TYPE")) {
                String saleType = dataObject.getString("sale_TYPE");
                bidTerms.setSaleTYPE(saleType);
              }

              if (dataObject.has("sale_TYPE_CODE") && !dataObject.isNull("sale_TYPE_CODE")) {
                String saleTypeCode = dataObject.getString("sale_TYPE_CODE");
                bidTerms.setSaleTYPECODE(saleTypeCode);
              }

              if (dataObject.has("sale_TYPE_VALUE") && !dataObject.isNull("sale_TYPE_VALUE")) {
                String saleTypeValue = dataObject.getString("sale_TYPE_VALUE");
                bidTerms.setSaleTYPEVALUE(saleTypeValue);
              }

              if (dataObject.has("webIsConfirmScr") && !dataObject.isNull("webIsConfirmScr")) {
                boolean isConfirmScr = dataObject.getBoolean("webIsConfirmScr");
                bidTerms.setWebIsConfirmScr(isConfirmScr);
              }

              if (dataObject.has("webIsBidScr") && !dataObject.isNull("webIsBidScr")) {
                boolean isBidScr = dataObject.getBoolean("webIsBidScr");
                bidTerms.setWebIsBidScr(isBidScr);
              }

              if (dataObject.has("web_TYPE_DAYS") && !dataObject.isNull("web_TYPE_DAYS")) {
                String typeDays = dataObject.getString("web_TYPE_DAYS");
                bidTerms.setWebTYPEDAYS(typeDays);
              }

              if (dataObject.has("web_TYPE_NAME") && !dataObject.isNull("web_TYPE_NAME")) {
                String typeName = dataObject.getString("web_TYPE_NAME");
                bidTerms.setWebTYPENAME(typeName);
              }

              // A missing or null isLock is handled the same as false: edit button shown, icon
              // hidden.
              if (dataObject.has("isLock") && !dataObject.isNull("isLock")) {
                boolean isLock = dataObject.getBoolean("isLock");

                if(isLock) {
                  cartIcon2.setVisibility(View.VISIBLE);
                  editButton.setVisibility(View.GONE);
                } else{
                  cartIcon2.setVisibility(View.GONE);
                  editButton.setVisibility(View.VISIBLE);
                }

              } else{
                cartIcon2.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
              }

            }

          }

          // bidTerms can only be null here if no status-200 reply has arrived yet, so the terms
          // dialog opens only in that case.
          if(bidTerms == null) {
            if (bidTerms2.size() > 0 && bidTypeNames.size() > 0) {
              showTermsDialog();
            }
          }

        }  catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
    // Runs as soon as getJson returns, not from inside the callback, so it does not wait for this
    // response's result.
    loadBidTerms();
  }

  /**
   * Posts filterParams to the paged stone endpoint and passes the parsed response to
   * handleSearchResponse.
   */
  private void loadStonesPage(int pageNum, boolean showLoader) {

    try {

      // Format arguments are page number, page size and the constant true, in that order.
      String url = String.format(ApiUrls.getStonePageUrl, pageNum, pageSize, true);

      // Writing userId into the shared filterParams means it is added to every later request that
      // uses this object.
      filterParams.put("userId", userId);
      JsonApi.postJsonChecked(getActivity(), url, filterParams, showLoader, new ResponseCallback() {

        @Override
        public void onError(String errorResponse) {
          DialogHelper.showToast(getActivity(), errorResponse);
        }

        @Override
        public void onSuccess(String successResponse) {

          try {

            JSONObject responseObject = new JSONObject(successResponse);
            handleSearchResponse(responseObject);

          } catch (JSONException e) {
            e.printStackTrace();
            // Only parse failures set hasError; a network error shows a toast and leaves the flag
            // unchanged.
            hasError = true;
          }
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Requests the next page when fewer results are loaded than totalElements; otherwise clears the
   * adapter's loading state.
   */
  private void loadNextPage() {

    hasError = false;

    // For example, 50 loaded of 120 fetches page currentPage+1; 120 of 120 only clears the loading
    // flag.
    if (searchResults.size() < totalElements) {

      adapter.setLoading(true);

      adapter.notifyDataSetChanged();

      // The page counter is incremented inside the posted runnable, so it changes only when the
      // request is about to be made.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          currentPage = currentPage + 1;

          if (groupedMode) {
            loadStonesPage(currentPage, true);
          } else {
            loadPage(currentPage, true);
          }

        }
      }, 1);

    } else {

      adapter.setLoading(false);

    }

  }

  /**
   * Asks for confirmation, then checks the selection and builds the confirm request from the rate
   * fields and each entry's id and discount.
   */
  private void showConfirmDialog() {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(UiUtils.createFontSpan(getActivity(), getActivity().getResources().getString(R.string.confirmStoneTitle)));
    builder.setMessage(UiUtils.createFontSpan(getActivity(), getActivity().getResources().getString(R.string.doYouWantConfirmStone)));
    builder.setCancelable(false);
    builder.setPositiveButton(getActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {

        if(discounts.size() > 0) {
          boolean hasHeld = false;

          // Held stones are checked only when currentTab is false; a held entry there blocks the
          // confirm with a toast.
          if (!currentTab) {
            for (int i1 = 0; i1 < discounts.size(); i1++) {
              if (discounts.get(i1).isHold()) {
                hasHeld = true;
                break;
              }
            }
          }

          if (!hasHeld) {

            JSONObject reqObject = new JSONObject();
            try {

              reqObject.put("userId", userId);
              if(!canLoadMore) {
                reqObject.put("total", extraF);
                reqObject.put("flag", true);
              }else{
                reqObject.put("flag", false);
              }

              reqObject.put("percent", bidRate);
              reqObject.put("doubleValue", extraC);

              if(currentTab) {
                reqObject.put("from", "sh");
              }

              JSONArray array = new JSONArray();
              boolean isInLab = false;
              for (int i1 = 0; i1 < discounts.size(); i1++) {

                if(discounts.get(i1).isInLab()) {
                  isInLab = true;
                }

                JSONObject innerObject = new JSONObject();
                innerObject.put("pktMasterId",discounts.get(i1).getPktMasterId());
                innerObject.put("discount",discounts.get(i1).getDiscount());
                array.put(innerObject);

              }

              if(array.length() > 0) {
                reqObject.put("listOfJsonObject", array);
              }

              // The request is always encrypted, but only confirmStone receives the encData
              // wrapper; the in-lab path gets the plain reqObject.
              String encData = UiUtils.encryptAes(reqObject.toString());
              JSONObject encObj = new JSONObject();
              try {
                encObj.put("encData", encData);
              }catch (JSONException e) {
                e.printStackTrace();
              }

              if(isInLab) {
                showInLabDialog("addToConfirm", reqObject);
              } else{
                confirmStone(encObj);
              }

            }  catch (JSONException e) {
              e.printStackTrace();
            }

          } else {
            DialogHelper.showToast(getActivity(), getResources().getString(R.string.err_hold_stone));
          }

        } else{
          DialogHelper.showToast(getActivity(), getResources().getString(R.string.select_one_stone));
        }

      }
    });
    builder.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
      }
    });

    AlertDialog alertDialog = builder.create();
    alertDialog.show();
    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(getActivity()));
    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(getActivity()));

  }

}
