/*
 * Shows a list of stones in a RecyclerView through OfferAdapter and lets the user enter a discount
 * or a per-carat price for each one, which the adapter reports back through OfferChangeListener
 * into the offers field. The send button checks each offer against its stone by position, builds a
 * JSON body and posts it to one of two endpoints. sellerMode decides the endpoint and the error
 * text, and it adds a confirmation dialog before the post. listType, selectedMode and stoneCount
 * only shape the action bar title set in onResume. Constructor arguments are written to the
 * saved-state Bundle and read back in onCreate, and the views exist only after onCreateView has
 * run initViews.
 */
package app.search;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.PlaceOffer;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import app.adapter.OfferAdapter;
import app.callback.OfferChangeListener;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.model.BidType2;
import app.type.OfferSource;
import app.session.SessionManager;
import app.util.JsonApi;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferDiscountFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Its text is set again in onConfigurationChanged from the current string resources.
     */
    TextView stoneIdLabel;
    Context context;
    SessionManager userSession;
    String userId;
    OfferAdapter offerAdapter;
    List<Discount> discountList;
    Button sendButton;
    RecyclerView recyclerView;
    /**
     * Replaced as a whole by the adapter callback in initViews. onClick reads offers.get(i) for
     * stones.get(i), so the two lists are expected to line up by position.
     */
    ArrayList<PlaceOffer> offers = new ArrayList<>();
    /**
     * Holds the result of the last offer checked in onClick. Every accepted offer sets it back to
     * false and every break sets it to true, so its value after the loop decides whether anything
     * is sent.
     */
    boolean hasDiscountError = false;
    /**
     * Set to true when the server answers with status 200 and to false for any other status.
     */
    boolean offerSubmitted;
    TextView discountPerLabel, addDiscountLabel;
    String title;
    /**
     * When true, onResume uses the searchResultsSelected title in place of the title tied to
     * listType.
     */
    boolean selectedMode = false;

    ProgressDialog progressDialog;
    /**
     * The stones passed to a constructor or restored in onCreate. The adapter shows this list, and
     * onClick builds one request entry per element.
     */
    List<Discount> stones;
    /**
     * When null, onResume leaves the title that onStart set.
     */
    BidType2 listType;
    /**
     * Added in parentheses to most titles in onResume, for example "(3)" for three stones.
     */
    int stoneCount;
    /**
     * Chooses the save endpoint, the error string and the confirmation step. It is also passed to
     * the adapter.
     */
    boolean sellerMode = false;

    /**
     * The system uses this constructor when it recreates the fragment, and onCreate then fills the
     * fields from the saved Bundle.
     */
    public OfferDiscountFragment2() {

    }

    /**
     * The stone list and count are held in fields. onSaveInstanceState keeps them, so an instance
     * the system recreates through the empty constructor gets them back in onCreate.
     */
    @SuppressLint("ValidFragment")
    public OfferDiscountFragment2(List<Discount> discbolist, int stoneCount) {
        this.stones = discbolist;
        this.stoneCount = stoneCount;
    }

    @SuppressLint("ValidFragment")
    public OfferDiscountFragment2(boolean sellerMode, List<Discount> discbolist, int stoneCount) {
        // listType stays null here, so onResume keeps the offer-discount title that onStart set.
        this.sellerMode = sellerMode;
        this.stones = discbolist;
        this.stoneCount = stoneCount;
    }

    @SuppressLint("ValidFragment")
    public OfferDiscountFragment2(String title, List<Discount> discbolist, int stoneCount, BidType2 listType) {
        // selectedMode stays false, so onResume picks the plain title for the given listType.
        this.title = title;
        this.stones = discbolist;
        this.stoneCount = stoneCount;
        this.listType = listType;
    }

    @SuppressLint("ValidFragment")
    public OfferDiscountFragment2(String title, List<Discount> discbolist, int stoneCount, OfferSource source) {
        // Maps the source to BidType2 by constant name, so an OfferSource constant named wishList
        // becomes BidType2.wishList. Enum.valueOf throws IllegalArgumentException if BidType2 has
        // no constant with that name.
        this(title, discbolist, stoneCount, BidType2.valueOf(source.name()));
    }

    @SuppressLint("ValidFragment")
    public OfferDiscountFragment2(boolean sellerMode, List<Discount> discbolist, int stoneCount, boolean selectedMode, BidType2 listType) {
        this.sellerMode = sellerMode;
        this.stones = discbolist;
        this.stoneCount = stoneCount;
        this.listType = listType;
        this.selectedMode = selectedMode;
    }

    /**
     * Posts params to the e-bid save URL in seller mode and to the offer-discount URL otherwise.
     * The reply must hold an integer "status" and a string "message". Status 200 shows the message
     * and leaves the screen. Any other status shows the message and stays. A malformed reply shows
     * the parse error text.
     */
    private void submitOffer(JSONObject params) {
        String url = sellerMode ? ApiUrls.saveEBidUrl : ApiUrls.saveOfferDiscountRequestUrl;
        JsonApi.postJsonChecked(getActivity(), url, params, true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The reply can arrive after the fragment has been detached, when getActivity()
                // would return null. Returning early stops the toast from running without an
                // activity.
                if (!isAdded()) return;
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // getInt and getString throw JSONException when the key is missing, and the
                    // catch block below handles that.
                    int status = jsonObj.getInt("status");
                    String message = jsonObj.getString("message");

                    if (status == 200) {
                        offerSubmitted = true;
                        DialogHelper.showToast(getActivity(), message);
                        // The back stack is popped only when it has an entry, so a fragment added
                        // without addToBackStack stays on screen after a successful post.
                        if (getFragmentManager().getBackStackEntryCount() > 0)
                            getFragmentManager().popBackStack();
                    } else {
                        offerSubmitted = false;
                        DialogHelper.showToast(getActivity(), message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showToast(getActivity(), e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                DialogHelper.showToast(getActivity(), error);
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled, with the given message and one Ok button. onClick
     * uses it when an offer holds a value that its flag does not allow.
     */
    private void showDiscountErrorDialog(String localizedMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, "Shivam Jewels"));
        builder.setMessage(UiUtils.createFontSpan(context, localizedMessage));
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        // AlertDialog creates its buttons only when the dialog is shown, so show() has to run
        // before getButton is called to set the typeface.
        final AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Shows a fixed message asking for a discount or a per-carat price. It appears when the offers
     * list is empty, or when a stone's discount and carat values both equal -999.
     */
    private void showNoDiscountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(UiUtils.createFontSpan(context, "Shivam Jewels"));
        builder.setMessage(UiUtils.createFontSpan(context, "New Discounts Or $/CTS. For All Stones(s) Are Required"));
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(context));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(context));
    }

    /**
     * Used only in seller mode. The dialog captures the request body that is already built.
     * Confirm posts it and Cancel closes the dialog without sending anything.
     */
    private void showConfirmDialog(final JSONObject params) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OfferDiscountFragment2.this.context);
        builder.setTitle(UiUtils.createFontSpan(OfferDiscountFragment2.this.context, OfferDiscountFragment2.this.context.getResources().getString(R.string.confirmEBidTitle)));
        builder.setMessage(UiUtils.createFontSpan(OfferDiscountFragment2.this.context, OfferDiscountFragment2.this.context.getResources().getString(R.string.doYouWantConfirmEbidStone)));
        builder.setCancelable(false);
        builder.setPositiveButton(OfferDiscountFragment2.this.context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int id) {
                submitOffer(params);

            }
        });

        builder.setNegativeButton(OfferDiscountFragment2.this.context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(OfferDiscountFragment2.this.context));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(OfferDiscountFragment2.this.context));
    }

    @SuppressLint("CutPasteId")
    private void initViews(View view) {
        // Must run after the layout is inflated. onClick and onConfigurationChanged rely on the
        // views and the adapter set up here.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyler_store_data);


        stoneIdLabel = (TextView) view.findViewById(R.id.txtStoneId);
        discountPerLabel = (TextView) view.findViewById(R.id.txtStoneId);
        addDiscountLabel = (TextView) view.findViewById(R.id.txtStoneId);

        sendButton = (Button) view.findViewById(R.id.offer_send);
        sendButton.setOnClickListener(this);

        discountList = new ArrayList<>();
        // The new empty list is replaced at once, so the adapter holds the same list object as
        // stones.
        discountList = this.stones;

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter calls this each time its offers change. The elements are copied into a fresh
        // list, so later changes to the adapter's own list do not change the offers field.
        OfferChangeListener changeListener = new OfferChangeListener() {
            @Override
            public void onOffersChanged(ArrayList<PlaceOffer> offers) {
                OfferDiscountFragment2.this.offers = new ArrayList<>();
                OfferDiscountFragment2.this.offers.addAll(offers);
            }
        };
        offerAdapter = new OfferAdapter(discountList, context, changeListener, sellerMode);
        recyclerView.setAdapter(offerAdapter);
        // The adapter already has its data when it is constructed, so this call simply refreshes
        // the list once.
        offerAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before any string resource is read, so the title and the layout
        // text come out in the app's chosen language.
        DialogHelper.setAppLocale(getActivity());
        context = getActivity();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        userSession = new SessionManager(context);
        HashMap<String, String> user = userSession.getUserDetails();
        // HashMap.get returns null when the session has no "uId" entry. That value is later put
        // into the request as "userId".
        userId = user.get("uId");


        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.offerdiscount));
        View view = inflater.inflate(R.layout.fragment_add_disc_custom, container, false);

        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart runs before onResume and sets the offer-discount title. When listType is null,
        // that title stays.
        if (listType != null) {
            // This local variable hides the title field, so the title passed to a constructor is
            // never used here.
            String title;
            if (listType.equals(BidType2.newArrival)) {
                if (!selectedMode)
                    title = context.getResources().getString(R.string.newArrivals) + "(" + stoneCount + ")";
                else
                    title = context.getResources().getString(R.string.searchResultsSelected) + "(" + stoneCount + ")";
            } else if (listType.equals(BidType2.wishList)) {
                if (!selectedMode)
                    title = context.getResources().getString(R.string.wishList) + "(" + stoneCount + ")";
                else
                    title = context.getResources().getString(R.string.searchResultsSelected) + "(" + stoneCount + ")";
            } else if (listType.equals(BidType2.offerDisc)) {
                if (!selectedMode)
                    title = context.getResources().getString(R.string.offerDisc) + "(" + stoneCount + ")";
                else
                    title = context.getResources().getString(R.string.searchResultsSelected) + "(" + stoneCount + ")";
            } else if (listType.equals(BidType2.alvorio)) {
                if (!selectedMode)
                    title = context.getResources().getString(R.string.alvoRio) + "(" + stoneCount + ")";
                else
                    title = context.getResources().getString(R.string.searchResultsSelected) + "(" + stoneCount + ")";
            } else if (listType.equals(BidType2.viewRequest)) {
                if (!selectedMode)
                    title = context.getResources().getString(R.string.set_adddic_title);
                else
                    title = context.getResources().getString(R.string.searchResultsSelected) + "(" + stoneCount + ")";
            } else if (listType.equals(BidType2.revisedPrice)) {
                if (!selectedMode)
                    title = context.getResources().getString(R.string.revisedPrice) + "(" + stoneCount + ")";
                else
                    title = context.getResources().getString(R.string.searchResultsSelected) + "(" + stoneCount + ")";
            } else if (listType.equals(BidType2.recommendedStone)) {
                if (!selectedMode)
                    title = context.getResources().getString(R.string.recommendedStones) + "(" + stoneCount + ")";
                else
                    title = context.getResources().getString(R.string.searchResultsSelected) + "(" + stoneCount + ")";
            } else if (listType.equals(BidType2.featuredStone)) {
                if (!selectedMode)
                    title = context.getResources().getString(R.string.featuredStone) + "(" + stoneCount + ")";
                else
                    title = context.getResources().getString(R.string.searchResultsSelected) + "(" + stoneCount + ")";
            } else if (listType.equals(BidType2.twinStone)) {
                if (!selectedMode)
                    title = context.getResources().getString(R.string.twinStone) + "(" + stoneCount + ")";
                else
                    title = context.getResources().getString(R.string.searchResultsSelected) + "(" + stoneCount + ")";
            } else if (listType.equals(BidType2.stoneDetails)) {
                // stoneDetails is the only branch that leaves out the count in both modes.
                if (!selectedMode)
                    title = context.getResources().getString(R.string.stoneDetails);
                else
                    title = context.getResources().getString(R.string.searchResultsSelected);
            } else {
                // The fallback branch for any other listType value.
                if (!selectedMode)
                    title = context.getResources().getString(R.string.searchResults) + "(" + stoneCount + ")";
                else
                    title = context.getResources().getString(R.string.searchResultsSelected) + "(" + stoneCount + ")";


            }
            UiUtils.setActionBarTitle(context, title);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem filter = menu.findItem(R.id.action_filter);
        filter.setVisible(false);

        MenuItem editSearch = menu.findItem(R.id.action_edit_search);
        editSearch.setVisible(false);

        MenuItem latest = menu.findItem(R.id.ic_selected_day);
        latest.setVisible(false);

        MenuItem share = menu.findItem(R.id.action_share);
        share.setVisible(false);

        MenuItem download = menu.findItem(R.id.action_download);
        download.setVisible(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen shows the offer-discount title again
        // before onResume may replace it.
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.offerdiscount));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.offer_send:

                boolean noInternet = !DialogHelper.isNetworkAvailable(this.context);
                if (noInternet) {
                    Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                    break;
                }

                // Build the request body
                if (stones.size() > 0) {

                    JSONObject jsonBody = new JSONObject();
                    try {
                        jsonBody.put("userId", userId);
                        // Only buyer requests carry flag2, and it is sent as the string "true",
                        // not as a boolean.
                        if (!sellerMode)
                            jsonBody.put("flag2", "true");

                        JSONArray jsonArray = new JSONArray();

                        JSONObject discObj;

                        for (int i = 0; i < stones.size(); i += 1) {
                            discObj = new JSONObject();
                            discObj.put("pktMasterId", stones.get(i).getPktMasterId());


                            // Checked again for each stone. When the list is empty, the branch
                            // below stops at the first stone.
                            if (offers.size() > 0) {


                                // Exactly one of the five branches below matches any offer: the
                                // discount value first decides the path, and then the isDiscount
                                // or isCarat flag decides it.
                                if (offers.get(i).getDiscountValue() == -999 && offers.get(i).getCaratValue() == -999) {
                                    hasDiscountError = true;
                                    showNoDiscountDialog();
                                    break;
                                } else if (offers.get(i).getDiscountValue() != -999 && offers.get(i).isDiscount()) {
                                    discObj.put("userDiscount", offers.get(i).getDiscountValue());
                                    hasDiscountError = false;
                                } else if (offers.get(i).getDiscountValue() != -999 && !offers.get(i).isDiscount()) {

                                    if (sellerMode)
                                        showDiscountErrorDialog(offers.get(i).getStoneTitle() + " : " + context.getResources().getString(R.string.discountError1));
                                    else
                                        showDiscountErrorDialog(offers.get(i).getStoneTitle() + " : " + context.getResources().getString(R.string.discountError));
                                    hasDiscountError = true;
                                    break;
                                } else if (offers.get(i).getDiscountValue() == -999 && offers.get(i).isCarat()) {
                                    discObj.put("userPerCaratePrice", offers.get(i).getCaratValue());
                                    hasDiscountError = false;
                                } else if (offers.get(i).getDiscountValue() == -999 && !offers.get(i).isCarat()) {

                                    if (sellerMode)
                                        showDiscountErrorDialog(offers.get(i).getStoneTitle() + " : " + context.getResources().getString(R.string.discountError1));
                                    else
                                        showDiscountErrorDialog(offers.get(i).getStoneTitle() + " : " + context.getResources().getString(R.string.discountError));
                                    hasDiscountError = true;
                                    break;
                                }


                            } else if (offers.size() == 0) {
                                hasDiscountError = true;
                                showNoDiscountDialog();
                                break;
                            }


                            // Reached only when no branch used break, so the array holds entries
                            // only for stones that passed the checks.
                            jsonArray.put(discObj);
                        }

                        // The key is left out when the array is empty, which happens only after a
                        // break on the first stone. hasDiscountError then blocks the send in any
                        // case.
                        if (jsonArray.length() > 0)
                            jsonBody.put("listOfJsonObject", jsonArray);

                        // Submission happens only if the last offer checked was accepted. Buyers
                        // post at once, while sellers must confirm first.
                        if (!hasDiscountError) {


                            if (!sellerMode) {
                                submitOffer(jsonBody);
                            } else {
                                showConfirmDialog(jsonBody);
                            }

                        }

                    } catch (JSONException e) {
                        // Only logged, so a JSON build error gives the user no message.
                        e.printStackTrace();
                    }
                }

                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.offerdiscount));
        stoneIdLabel.setText(context.getResources().getString(R.string.stone_id));
        discountPerLabel.setText(context.getResources().getString(R.string.discountPer));
        addDiscountLabel.setText(context.getResources().getString(R.string.addDiscount));
        sendButton.setText(context.getResources().getString(R.string.sendOffer));
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call the framework would not call onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        context = getActivity();
        super.onCreate(savedInstanceState);
        // The keys and types here must match the ones written in onSaveInstanceState. Both
        // getSerializable casts are unchecked.
        if (savedInstanceState != null) {
            stones = (List<Discount>) savedInstanceState.getSerializable("stones");
            stoneCount = savedInstanceState.getInt("stoneCount");
            sellerMode = savedInstanceState.getBoolean("sellerMode");
            selectedMode = savedInstanceState.getBoolean("selectedMode");
            listType = (BidType2) savedInstanceState.getSerializable("listType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copying into an ArrayList gives the Bundle a Serializable list whatever list type was
        // passed in. The Discount elements must be Serializable too.
        outState.putSerializable("stones", new ArrayList<>(stones));
        outState.putInt("stoneCount", stoneCount);
        outState.putBoolean("sellerMode", sellerMode);
        outState.putBoolean("selectedMode", selectedMode);
        outState.putSerializable("listType", listType);
    }

}
