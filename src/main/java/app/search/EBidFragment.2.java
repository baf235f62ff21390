package app.search;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.adapter.EBidAdapter;
import app.adapter.StoneDetailAdapter;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.model.BidType2;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.PaginationListener;
import app.util.ToastUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment lists stones for a bid type and sends the demand, bid, discount and term requests
 * for them. Many views and the term lists are static, so they are shared across instances and hold
 * the views of the last fragment bound.
 */
public class EBidFragment extends Fragment implements View.OnClickListener, MainActivity.BackPressHandler {

    static ImageView lockTermIcon,lockTermUpIcon,deleteIcon;
    SessionManager session;
    private static Context appContext;
    RecyclerView recyclerView;
    public static List<BidTermsData> bidTermsList;
    public static List<BidTermsData> bidTermsAll;
    static ImageView bidIcon, filterIcon,addIcon, wishlistIcon,moreIcon, viewRequestIcon,instantConfirmIcon, editTermBottomIcon,myDemandRedIcon,backIcon, myDemandIcon,breakOutIcon ,settingsIcon,editTermIcon,wvdInfoIcon,alvoRioIcon,qcIcon,cartIcon;
    TextView caratText, selectedCountText, demandTitle, bidTotalText,clearText, remainingLabel,finalPayableLabel
            , discountPercent, numberTitleText, totalCaratTitleText,remainingTotalText,finalPayableAmount,commonDiscountAmountText, finalRapRateText, averagePriceView, averageDiscountView,
             ebidBadge, newArrivalBadge,holdBadge,twinBadge,revisedBadge,viewingBadge,wvdLabel,oldTotalDiscountText,rapRateTitleText, pricePerCaratTitleText, totalAllTitleText,termsText,termTitleUpText, discountLabel,countdownText,totalDiscountText,caratsValue;
    Button   confirmButton2, cancelButton;
    String userId;
    LinearLayout bottomUpLayout,summaryLayout,remainingLayout,totalPayableLayout,countdownLayout;
    LinearLayout bottomBarLayout,termsUpLayout;
    RelativeLayout badgeLayout,rootLayout;
    TextView emptyText;
    LinearLayoutManager layoutManager;
    StoneDetailAdapter resultAdapter;
    EBidAdapter resultAdapter2;
    Handler handler;
    List<DiscRange> discountRanges = new ArrayList<>();
    List<SearchResult> results=new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    private BidTermsData selectedTerm;


    ShimmerFrameLayout shimmerLayout;
    double giftTotal = 0.0;
    double discountedAmount = 0.0;
    int pageSize=50;
    private List<String> savedDiscountNames = new ArrayList<>();
    boolean isInViewFilter = false;

    public BidType2 bidType;

    /**
     * Sends the demand and resets the screen only when the server returns status 200.
     */
    private void submitDemand(JSONObject jsonData) {
        JsonApi.getJson(getActivity(), ApiUrls.SUBMIT_DEMAND, jsonData, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showMessage(appContext, errorMessage);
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
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("otherData", termName);
            obj.put("from", days);
            JsonApi.getJson(getActivity(), ApiUrls.TERM_DISCOUNT, obj, true, new ResponseCallback() {
                @Override
                public void onError(String errorMessage) {
                    ToastUtils.showMessage(appContext, errorMessage);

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
        JsonApi.getJson(getActivity(), ApiUrls.SAVE_BID, jsonData, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showMessage(appContext, errorMessage);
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
                            // sendPrimaryRequest runs only after SAVE_BID returns status 200, so a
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
        String url =ApiUrls.REMOVE_STONE;
        JsonApi.getJson(getActivity(), url, jsonData, true, new ResponseCallback() {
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
        confirmButton2 = view.findViewById(R.id.btn_mydemand);
        cancelButton = view.findViewById(R.id.btn_Ebid);
        editTermIcon = view.findViewById(R.id.imgeditterm);
        editTermIcon.setOnClickListener(this);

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
         myDemandIcon = view.findViewById(R.id.iv_mydemand);
        filterIcon = view.findViewById(R.id.iv_filter);
        settingsIcon = view.findViewById(R.id.iv_settings);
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
        String url = ApiUrls.APPLY_TERM+userId;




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
                    ToastUtils.showMessage(appContext, errorMessage);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showResult(JSONObject jsonData) {
        String url = ApiUrls.SHOW_RESULT;
        JsonApi.getJson(getActivity(), url, jsonData, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showMessage(appContext, errorMessage);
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
            resultAdapter2.setLoadingEnabled(true);
            resultAdapter2.setData(results);
            recyclerView.setAdapter(resultAdapter2);
        }else {

            // The non-eBid adapter is given the result count at creation time, which is 0 when
            // results has not been filled yet.
            resultAdapter = new StoneDetailAdapter(appContext, bidType, results.size());
            resultAdapter.setLoadingEnabled(true);

            resultAdapter.setData(results);

            recyclerView.setAdapter(resultAdapter);
        }
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onLoadMore() {
                // Paging requests are passed to loadMoreIfNeeded, which decides whether another
                // page is fetched. Start and end events are ignored.
                EBidFragment.this.loadMoreIfNeeded();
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
        String url = ApiUrls.SAVED_DISCOUNTS;

        JsonApi.getJson(getActivity(), url, jsonData, true, new ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.showMessage(appContext, errorMessage);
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
                    ToastUtils.showMessage(appContext, e.getMessage());
                }

            }
        });
    }

}
