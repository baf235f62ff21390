package app.search;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.EBidAdapter;
import app.adapter.StoneDetailAdapter;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.model.BidType2;
import app.session.PrefsStore;
import app.util.JsonApi;
import app.util.LoadingIndicator;
import app.util.PaginationListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing bid stones with a running summary of selection totals and bid payable amounts;
 * it reloads from the server on filter, discount or configuration changes, and every reload path
 * resets the same counters and summary texts to zero.
 */
public class EBidFragment extends Fragment implements View.OnClickListener
        , MainActivity.ContentListener {
    Handler handler;
    List<SearchResult> results = new ArrayList<>();
    List<SearchResult> bidResults = new ArrayList<>();
    List<SearchResult> allResults = new ArrayList<>();
    StoneDetailAdapter resultAdapter;
    EBidAdapter resultAdapter2;
    TextView emptyText, caratText,totalCaratsHeaderText,pricePerCaratHeaderText,caratsValue,totalHeaderText
            ,selectedCountText,finalTctsText,finalRapRateText,rapRateHeaderText,averagePriceView
            ,commonDiscountAmountText,discountPercent
            ,wvdLabel,bidTotalText,remainingLabel,remainingAmountText,finalPayableLabel,finalPayableAmount,
            numberHeaderText,averageDiscountView,averageRateView,discountLabel
            ,revisedBadge;
    double totalCarats = 0.0,discountPercent2 = 0,finalPriceOrCarat = 0.0,finalTotal = 0.0,finalRapRate = 0.0,
            giftTotal = 0.0,dueSum = 0,doubleValue = 0,bidAmount= 0,bidCarat = 0,bidMinimum =0 ,bidMaximum =0,
            bidSum = 0.0,discountedTotal = 0.0, discountedAmount = 0.0, adjustedSum = 0.0,finalPrice = 0;

    int totalElements = 0,selectedCount = 0,resultIdCounter = 0,pageIndex = 0;
    boolean bidSubmitted = false,
            isNewArrivalFilter = false,isRevisedPriceFilter = false,isTwinStoneFilter = false
            ,isChecked = false,isInViewFilter = false;
    RecyclerView recyclerView;
    public static String bidTerms,bidTermsDays;
    TextView bidTermsView;
    public static boolean bidFeeEnabled = false,termsLoaded = false;
    static ImageView actionIconS3, myDemandIcon, bidSettingsIcon, actionIconU3,actionIconD3,filterIcon,
          actionIconI3,actionIconT3,wvdInfoIcon,actionIconA3;
    private static Context appContext;
    LoadingIndicator loadingDialog;
    public BidType2 bidType;
    JSONObject ebidJson;
    ShimmerFrameLayout shimmerLayout;
    LinearLayout summaryLayout;
    LinearLayoutManager linearLayoutManager;
    String userId;
    List<Discount> discounts = new ArrayList<>();

    DecimalFormat priceFormat = new DecimalFormat("0.00");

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
        discountPercent2 = 0;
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
        loadStones2(pageIndex, false, bidSubmitted, false);
        if(!bidType.equals(BidType2.valueOf("eBid"))) {
            recyclerView.u();
            recyclerView.l(new PaginationListener() {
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
                        resultAdapter2.q(0, results.size());
                        results.clear();
                        discounts.clear();


                        recyclerView.removeAllViewsInLayout();
                        recyclerView.getRecycledViewPool().b();
                        // A fresh layout manager resets the scroll position to the top for the
                        // reloaded first page.
                        linearLayoutManager = new LinearLayoutManager(appContext);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        pageIndex = 0;
                        selectedCount = 0;
                        totalCarats = 0.0;
                        discountPercent2 = 0;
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
                        // Each active filter flag calls loadStones2 once, so with several flags
                        // set the first page is requested several times.
                        if(isNewArrivalFilter)
                            loadStones2(pageIndex,true,false,false);
                        if(isTwinStoneFilter)
                            loadStones2(pageIndex,true,false,false);
                        if(isRevisedPriceFilter)
                            loadStones2(pageIndex,true,false,false);
                        if(isInViewFilter)
                            loadStones2(pageIndex,true,false,false);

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
                        recyclerView.getRecycledViewPool().b();
                        // The adapter is dropped for every bid type here, unlike FilterLoadTask
                        // which does so only for eBid.
                        recyclerView.setAdapter(null);
                        resultAdapter2 = null;
                        totalElements = 0;
                        selectedCount = 0;
                        totalCarats=0;
                        discountPercent2 = 0;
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
                            linearLayoutManager.z2(0,0);
                        // The loading dialog closes before parsing, so a slow parse runs with no
                        // loading indicator shown.
                        loadingDialog.dismiss();


                        // A malformed json string throws JSONException, leaving the list empty
                        // after the reset above.
                        JSONObject obj = new JSONObject(json);

                        // Only revisedPrice and eBid responses are handled; for any other bid type
                        // the list stays empty.
                        if (bidType.equals(BidType2.valueOf("revisedPrice"))) {
                            // The revised-price adapter is nulled so parseStonesResponse builds a
                            // fresh one for the new results.
                            resultAdapter = null;
                            parseStonesResponse(obj.toString());

                        } else if (bidType.equals(BidType2.valueOf("eBid"))) {
                            handleSearchResponse(obj);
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

}
