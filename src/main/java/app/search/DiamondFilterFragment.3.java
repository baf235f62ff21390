/*
 * Builds a diamond search filter screen from server master data and starts the eBid flow.
 * fetchFilterMasters downloads every master list in one response, replaces the fragment's option
 * lists with fresh ones built from it, and only then sets up the views, wires labels and
 * re-applies saved criteria when apiEndpoint is set. fetchBidTimer reads the bid countdown and
 * sets isRevisedPriceBid, and openBidResults later reads that flag to choose between BidListFragment
 * and BidFragment2. The flag starts false, so results open as BidListFragment until a countdown
 * response has reported a revised-price bid.
 */
package app.search;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.gson.Gson;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.Brown;
import com.nordalin.shivamjewels.Entity.Clarity;
import com.nordalin.shivamjewels.Entity.Color;
import com.nordalin.shivamjewels.Entity.Country;
import com.nordalin.shivamjewels.Entity.Cut;
import com.nordalin.shivamjewels.Entity.FancyColor;
import com.nordalin.shivamjewels.Entity.Flou;
import com.nordalin.shivamjewels.Entity.Intensity;
import com.nordalin.shivamjewels.Entity.Lab;
import com.nordalin.shivamjewels.Entity.MasterDetModel;
import com.nordalin.shivamjewels.Entity.Milky;
import com.nordalin.shivamjewels.Entity.Overtone;
import com.nordalin.shivamjewels.Entity.Polish;
import com.nordalin.shivamjewels.Entity.Shape;
import com.nordalin.shivamjewels.Entity.Sym;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Spinner.MultiSelectSpinner;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import app.config.ApiUrls;
import bid.BidType2;
import network.ResponseCallback;
import app.session.PrefsStore;
import app.util.JsonApi;
import app.util.ToastUtils;
import app.util.UiUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click and item-selected listener interfaces, so the fragment itself can be
 * registered as the listener for its own views and spinners.
 */
public class DiamondFilterFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {


    ImageView bottomArrow;

    /**
     * Compared with "saveSearch" once the master data loads, but only while apiEndpoint is
     * non-null, so it must be set whenever apiEndpoint is. A null value there throws inside
     * onSuccess, and the catch there stops the remaining setup.
     */
    private String filterKey;

    private MultiSelectSpinner keyToSymbolSpinner;
    /**
     * Only its toString prefix is checked, to decide whether the search tutorial may be shown
     * after the masters load.
     */
    Fragment parentFragment;

    private ArrayList<String> culetConditions=new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this fragment. openBidResults casts it to
     * MainActivity, so it must hold that activity. It is also the context for the tutorial
     * preference and for error toasts.
     */
    private static Context appContext;


    /**
     * Despite the name, fetchFilterMasters fills this with fancy overtone names, not cut names.
     */
    ArrayList<String> cutNames;
    /**
     * These three are reassigned on every pass of the cut/polish/symmetry loop, so after a load
     * each holds the object built from the last master entry. Each is also a member of its list.
     */
    Cut selectedCut;

    Sym selectedSym;
    Polish selectedPolish;


    private LinearLayout cutFilter;
    private LinearLayout eBidLayout;


    RelativeLayout bottomPanel;

    private TextView exButton,bidTypeText;
    private String apiEndpoint;


    /**
     * Formatted into the lazy-loading stones URL by openBidResults. With these defaults the
     * request asks for page 0 with 50 stones per page.
     */
    int pageIndex = 0;

    int pageSize = 50;

    ArrayList<Shape> shapes = new ArrayList<>();


    /**
     * Holds the fancy colour names from fancyColorMaster, while colorNames holds the fancy
     * intensity names.
     */
    ArrayList<String> colorChoices;
    ArrayList<String> colorNames;
    /**
     * Raw list whose elements are the SubShapeMaster JSONObjects, each with an added shapeName
     * key. Shape objects for the same sub-shapes go into shapes.
     */
    ArrayList subShapes = new ArrayList<>();

    ArrayList<String> caratNames = new ArrayList<>();

    ArrayList<Color> colorList = new ArrayList<>();


    private ArrayList<Cut> cutItems = new ArrayList<>();

    private ArrayList<Polish> polishItems = new ArrayList<>();
    private ArrayList<Sym> symItems = new ArrayList<>();
    private ArrayList<Clarity> clarities = new ArrayList<>();
    private ArrayList<Clarity> selectedClarities = new ArrayList<>();

    private boolean busy = false;

    /**
     * Set only by fetchBidTimer and read by openBidResults to choose the result fragment.
     */
    boolean isRevisedPriceBid = false;

    private ArrayList<Flou> flouItems = new ArrayList<>();

    private ArrayList<Milky> milkyList = new ArrayList<>();

    private ArrayList<Brown> brownList = new ArrayList<>();

    private ArrayList<Lab> labList = new ArrayList<>();
    private ArrayList<Country> countryList = new ArrayList<>();

    private boolean isEnabled = false;
    private boolean hasSearch = false;

    private ArrayList<String> keyToSymNames = new ArrayList<>();

    private ArrayList<String> roughOriginOptions = new ArrayList<>();
    ArrayList<String> extraFacetOptions = new ArrayList<>();
    TextView pavilionAngleLabel;

    private ArrayList<String> extraNames = new ArrayList<>();

    /**
     * Issues a GET with an empty JSON body and rebuilds every filter option list from the
     * response. The view setup, label listeners and saved-criteria steps run only after all lists
     * are filled.
     */
    private void fetchFilterMasters() {
        JSONObject params = new JSONObject();
        JsonApi.getJson(q(), ApiUrls.getAllMasterDetailsUrl, params, true, new ResponseCallback() {

            @Override
            public void onSuccess(String responseBody) {
                try {


                    // The body is parsed twice. Gson gives typed access to most master lists,
                    // while the raw JSONObject is needed because SubShapeMaster is read directly
                    // by key below.
                    MasterDetModel model = new Gson().fromJson(responseBody, MasterDetModel.class);
                    JSONObject allData = new JSONObject(responseBody);
                    // Any status other than 200 shows the server message and leaves every list and
                    // view as it was.
                    if (model.status == 200) {
                        // Each list gets a new instance instead of being cleared. Calling this
                        // method again therefore never adds duplicate entries to the previous
                        // contents.
                        roughOriginOptions = new ArrayList<>();

                        shapes = new ArrayList<>();
                        subShapes = new ArrayList<>();

                        colorChoices = new ArrayList<>();
                        colorNames = new ArrayList<>();
                        cutNames = new ArrayList<>();
                        colorList = new ArrayList<>();

                        clarities = new ArrayList<>();
                        cutItems = new ArrayList<>();
                        polishItems = new ArrayList<>();
                        symItems = new ArrayList<>();
                        flouItems = new ArrayList<>();
                        countryList = new ArrayList<>();

                        milkyList = new ArrayList<>();
                        brownList = new ArrayList<>();
                        labList = new ArrayList<>();
                        keyToSymNames = new ArrayList<>();
                        // matches treats "true" as a pattern for the whole string, so only the
                        // exact lowercase text shows the eBid layout. Null, "TRUE" or any other
                        // value hides it, and updateTabStyles runs only in the visible case.
                        String isEbid = model.data.isEBid;
                        if (isEbid != null) {
                            if (isEbid.matches("true")) {
                                eBidLayout.setVisibility(View.VISIBLE);
                                updateTabStyles();
                            } else {
                                eBidLayout.setVisibility(View.GONE);
                            }
                        } else {
                            eBidLayout.setVisibility(View.GONE);
                        }

                        // A synthetic entry placed at index 0 ahead of all server shapes. It has a
                        // name and drawable id but no code, order or image URL.
                        Shape all = new Shape();
                        all.setName("All Shape");
                        all.setId(R.drawable.ic_all_shapes);
                        shapes.add(all);

                        // Server shapes keep the server's list order after the "All Shape" entry.
                        // Each drawable check is an independent, case-sensitive equals, so a name
                        // that matches none of them gets no setId call. A null shapeName throws
                        // here and abandons the rest of the load through the outer catch.
                        for(int i=0;i<model.data.shapeMaster.size();i++){
                            Shape name=new Shape();
                            name.setName(model.data.shapeMaster.get(i).shapeName);
                            name.setCode(model.data.shapeMaster.get(i).shortName);
                            name.setOrder(model.data.shapeMaster.get(i).shapeOrder);
                            name.setShapeUrl(ApiUrls.shapeImageUrl + model.data.shapeMaster.get(i).shapeImage);
                                if(model.data.shapeMaster.get(i).shapeName.equals("ROUND")){
                                    name.setId(R.drawable.a);
                                }


                            if(model.data.shapeMaster.get(i).shapeName.equals("A")){
                                name.setId(R.drawable.a);
                            }

                                if(model.data.shapeMaster.get(i).shapeName.equals("CUSHION")){
                                    name.setId(R.drawable.c);
                                }
                                    if(model.data.shapeMaster.get(i).shapeName.equals("CM")){
                                        name.setId(R.drawable.cm);
                                    }
                                        if(model.data.shapeMaster.get(i).shapeName.equals("CSC")){
                                            name.setId(R.drawable.csc);
                                        }
                                            if(model.data.shapeMaster.get(i).shapeName.equals("EMERALD")){
                                                name.setId(R.drawable.e);
                                            }
                            if(model.data.shapeMaster.get(i).shapeName.equals("HEART")){
                                name.setId(R.drawable.h);
                            }
                            if(model.data.shapeMaster.get(i).shapeName.equals("MARQUISE")){
                                name.setId(R.drawable.m);
                            }
                                                if(model.data.shapeMaster.get(i).shapeName.equals("OVAL")){
                                                    name.setId(R.drawable.o);
                                                }
                                                    if(model.data.shapeMaster.get(i).shapeName.equals("PEAR")){
                                                        name.setId(R.drawable.p);
                                                    }
                            if(model.data.shapeMaster.get(i).shapeName.equals("PRINCESS")){
                                name.setId(R.drawable.pr);
                            }
                            if(model.data.shapeMaster.get(i).shapeName.equals("RADIANT")){
                                name.setId(R.drawable.ra);
                            }
                            if(model.data.shapeMaster.get(i).shapeName.equals("RCRMB")){
                                name.setId(R.drawable.rcrmb);
                            }

                            if(model.data.shapeMaster.get(i).shapeName.equals("OTHER")){
                                name.setId(R.drawable.ic_all_shapes);
                            }
                            shapes.add(name);

                        }

                        // Sub-shapes are appended after all main shapes, so shapes ends up as "All
                        // Shape", then the server shapes, then the sub-shapes. A missing data or
                        // SubShapeMaster key just skips this block.
                        if (allData.has("data")) {
                            JSONObject dataObj = allData.getJSONObject("data");
                            if (dataObj.has("SubShapeMaster")) {
                                JSONArray subShapeMaster = dataObj.getJSONArray("SubShapeMaster");
                                if (subShapeMaster.length() > 0) {
                                    for (int i = 0; i < subShapeMaster.length(); i++) {
                                        // copy subShapeName under the shapeName key
                                        JSONObject shapeObj = subShapeMaster.getJSONObject(i).put("shapeName", subShapeMaster.getJSONObject(i).get("subShapeName"));
                                        // put returns the same object it changed, so the element
                                        // stored here is the array's own JSONObject, now carrying
                                        // a shapeName key.
                                        subShapes.add(shapeObj);


                                        Shape name1=new Shape();
                                        // get throws JSONException when subShapeName, shortName or
                                        // shapeImage is absent, and the outer catch then stops the
                                        // load. A JSON null is turned into a text value by
                                        // String.valueOf instead of throwing.
                                        name1.setName(String.valueOf(subShapeMaster.getJSONObject(i).get("subShapeName")));
                                        name1.setCode(String.valueOf(subShapeMaster.getJSONObject(i).get("shortName")));
                                        name1.setShapeUrl(ApiUrls.shapeImageUrl + subShapeMaster.getJSONObject(i).get("shapeImage"));
                                        shapes.add(name1);
                                    }
                                }
                            }
                        }
                        FancyColor allcolor1 = new FancyColor();
                        allcolor1.setName("Color");

                        Intensity allcolor2 = new Intensity();
                        allcolor2.setName("Intensity");

                        Overtone allcolor3 = new Overtone();
                        allcolor3.setName("Overtone");

                        // Only the names are kept: each fancy colour name is appended to
                        // colorChoices in server order.
                        for (int i = 0; i < model.data.fancyColorMaster.size(); i++) {
                            FancyColor color = new FancyColor();
                            color.setName(model.data.fancyColorMaster.get(i).fancyColorName);
                            color.setSelected(false);
                            colorChoices.add(model.data.fancyColorMaster.get(i).fancyColorName);
                        }

                        for (int i = 0; i < model.data.fancyColorIntensityMaster.size(); i++) {
                            Intensity color2 = new Intensity();
                            color2.setName(model.data.fancyColorIntensityMaster.get(i).fancyIntensityName);
                            colorNames.add(model.data.fancyColorIntensityMaster.get(i).fancyIntensityName);
                        }

                        // Overtone names go into cutNames. No list of Overtone objects is kept.
                        for (int i = 0; i < model.data.fancyOvertoneMaster.size(); i++) {
                            Overtone color3 = new Overtone();
                            cutNames.add(model.data.fancyOvertoneMaster.get(i).fancyOvertoneName);
                        }



                        // Plain colour grades keep their id and order alongside the name, unlike
                        // the fancy lists above, which keep names only.
                        for (int i = 0; i < model.data.colorMaster.size(); i++) {
                            Color color1 = new Color();
                            color1.setId(model.data.colorMaster.get(i).id);
                            color1.setcName(model.data.colorMaster.get(i).colorName);
                            color1.setOrder(model.data.colorMaster.get(i).colorOrder);

                            colorList.add(color1);
                        }

                        // One master list feeds cut, symmetry and polish. Each entry becomes three
                        // separate objects with the same id, name and order, so each list owns its
                        // own items.
                        for (int i = 0; i < model.data.cutPolishSymmetryMaster.size(); i++) {
                            selectedCut = new Cut();
                            selectedCut.setId(model.data.cutPolishSymmetryMaster.get(i).id);
                            selectedCut.setItemName(model.data.cutPolishSymmetryMaster.get(i).cutPolishSymmentryMasterName);
                            selectedCut.setOrder(model.data.cutPolishSymmetryMaster.get(i).cutPolishSymmentryMasterOrder);
                            cutItems.add(selectedCut);

                            selectedSym = new Sym();
                            selectedSym.setId(model.data.cutPolishSymmetryMaster.get(i).id);
                            selectedSym.setItemName(model.data.cutPolishSymmetryMaster.get(i).cutPolishSymmentryMasterName);
                            selectedSym.setOrder(model.data.cutPolishSymmetryMaster.get(i).cutPolishSymmentryMasterOrder);
                            symItems.add(selectedSym);

                            selectedPolish = new Polish();
                            selectedPolish.setId(model.data.cutPolishSymmetryMaster.get(i).id);
                            selectedPolish.setItemName(model.data.cutPolishSymmetryMaster.get(i).cutPolishSymmentryMasterName);
                            selectedPolish.setOrder(model.data.cutPolishSymmetryMaster.get(i).cutPolishSymmentryMasterOrder);
                            polishItems.add(selectedPolish);
                        }

                        for (int i = 0; i < model.data.clarityMaster.size(); i++) {
                            Clarity clarity = new Clarity();
                            clarity.setId(model.data.clarityMaster.get(i).id);
                            clarity.setName(model.data.clarityMaster.get(i).clarityMasterName);
                            clarity.setOrder(model.data.clarityMaster.get(i).clarityMasterOrder);
                            clarities.add(clarity);
                        }
                        // setItemName is called twice, and the later call wins, so each
                        // fluorescence item's name ends up as the master's shortName.
                        for (int i = 0; i < model.data.fluorescenceMaster.size(); i++) {
                            Flou flou = new Flou();
                            flou.setId(model.data.fluorescenceMaster.get(i).id);
                            flou.setItemName(model.data.fluorescenceMaster.get(i).fluorescenceMasterName);
                            flou.setItemName(model.data.fluorescenceMaster.get(i).shortName);
                            flou.setOrder(model.data.fluorescenceMaster.get(i).fluorescenceMasterOrder);
                            flouItems.add(flou);
                        }

                        for (int i = 0; i < model.data.countryMaster.size(); i++) {
                            Country country = new Country();
                            country.setId(model.data.countryMaster.get(i).id);
                            country.setName(model.data.countryMaster.get(i).countryMasterName);
                            country.setShortName(model.data.countryMaster.get(i).shortName);
                            country.setOrder(model.data.countryMaster.get(i).countryMasterOrder);
                            countryList.add(country);
                        }
                        for (int i = 0; i < model.data.milkMaster.size(); i++) {
                            Milky country = new Milky();
                            country.setId(model.data.milkMaster.get(i).id);
                            country.setName(model.data.milkMaster.get(i).milkMasterName);
                            country.setShortName(model.data.milkMaster.get(i).shortName);
                            country.setOrder(model.data.milkMaster.get(i).milkMasterOrder);
                            milkyList.add(country);
                        }
                        // Both shortName and brnName are taken from the master's shortName. The
                        // brown shade's full name is not read.
                        for (int i = 0; i < model.data.brownShadeMaster.size(); i++) {
                            Brown country = new Brown();
                            country.setId(model.data.brownShadeMaster.get(i).id);
                            country.setShortName(model.data.brownShadeMaster.get(i).shortName);
                            country.setBrnName(model.data.brownShadeMaster.get(i).shortName);
                            country.setOrder(model.data.brownShadeMaster.get(i).brownShadeMasterOrder);
                            brownList.add(country);
                        }
                        for (int i = 0; i < model.data.labMaster.size(); i++) {
                            Lab country = new Lab();
                            country.setId(model.data.labMaster.get(i).id);
                            country.setName(model.data.labMaster.get(i).labMasterName);
                            country.setOrder(model.data.labMaster.get(i).labMasterOrder);
                            labList.add(country);
                        }

                        // Key-to-symbol and rough-origin options are kept as plain strings in
                        // server order.
                        for (int i = 0; i < model.data.keyToSymMaster.size(); i++) {
                            keyToSymNames.add(model.data.keyToSymMaster.get(i).keyToSymName);
                        }

                        for (int i = 0; i < model.data.roughOrigin.size(); i++) {
                            roughOriginOptions.add(model.data.roughOrigin.get(i).name);
                        }


                        // View setup runs only here, after every option list has been rebuilt, so
                        // it always works from the fresh lists. It never runs when the status is
                        // not 200 or an earlier step threw.
                        setupRecyclerViews();
                        setLabelListeners();
                        configureLabelStyle();
                        // A non-null apiEndpoint means there are criteria to re-apply. The cut
                        // filter is visible only in the "saveSearch" mode, and applyCriteria runs
                        // in every mode that has an endpoint.
                        if (apiEndpoint != null) {
                            if (filterKey.equals("saveSearch")) {
                                cutFilter.setVisibility(View.VISIBLE);
                            } else {
                                cutFilter.setVisibility(View.GONE);
                            }
                            applyCriteria();
                        } else {
                            cutFilter.setVisibility(View.GONE);
                        }
                        // The preference is cleared before showTutorial runs. The tutorial is
                        // therefore shown once, and only when the parent's toString begins with
                        // "SearchFragment".
                        if (parentFragment != null && parentFragment.toString().startsWith("SearchFragment") && PrefsStore.isSearchTutorial(appContext)) {
                            PrefsStore.setSearchTutorial(appContext,false);
                            showTutorial();
                        }
                    } else {
                        DialogHelper.showToast(q(), model.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(String error) {
                // Network errors only show a toast, and the option lists keep their previous
                // contents.
                DialogHelper.showToast(q(), error);
            }
        });
    }


    /**
     * POSTs the caller's filter params to the lazy-loading URL built from pageIndex and pageSize.
     * On success it opens the result fragment, passing it both the parsed response and the same
     * params.
     */
    private void openBidResults(JSONObject params) {
        String ebiadUrl = String.format(ApiUrls.getStonesViaLazyLoadingPageUrl, pageIndex, pageSize);
        JsonApi.postJson(q(), ebiadUrl, params, true, new ResponseCallback() {

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject responseObj = new JSONObject(responseBody);

                    // Both fragments receive BidType2.eBid. Only isRevisedPriceBid, as last set by
                    // fetchBidTimer, decides whether BidListFragment or BidFragment2 opens.
                    if (!isRevisedPriceBid) {
                        ((MainActivity) appContext).openFragment(new BidListFragment(BidType2.eBid, responseObj, params), BidListFragment.class.getName(), true);
                    } else {
                        ((MainActivity) appContext).openFragment(new BidFragment2(BidType2.eBid, responseObj, params), BidFragment2.class.getName(), true);
                    }

                } catch (JSONException e) {
                    // A body that is not a JSON object is logged, and no fragment is opened.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Errors are shown through the static appContext, not the context from q().
                ToastUtils.showToast(appContext, error);
            }
        });
    }

    /**
     * Fetches the bid countdown with an empty JSON body. It updates isRevisedPriceBid and the bid
     * type label, then computes the time left when both timestamps are present.
     */
    private void fetchBidTimer() {
        JSONObject params = new JSONObject();
        JsonApi.getJson(q(), ApiUrls.getEBidCountDownUrl, params, false, new ResponseCallback() {

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject object = new JSONObject(responseBody);
                    // getInt throws when status is missing, and that is logged below. A status
                    // other than 200 changes nothing.
                    if (object.getInt("status") == 200) {
                        if (object.has("data")) {
                            JSONObject data = object.getJSONObject("data");
                            // Both times default to empty text, so a missing or JSON-null value
                            // skips the date parsing below while the label is still updated.
                            String currentTime = "";
                            if(data.has("currentTime") && !data.isNull("currentTime")){
                                currentTime = data.getString("currentTime");
                            }
                            String endTime = "";
                            if(data.has("endTime") && !data.isNull("endTime")){
                                endTime = data.getString("endTime");
                            }
                            // The flag changes only when the response carries a non-null value.
                            // Otherwise it keeps its previous value, which is false on a fresh
                            // fragment.
                            if(data.has("isRevisedPriceBid") && !data.isNull("isRevisedPriceBid")){
                                isRevisedPriceBid = data.getBoolean("isRevisedPriceBid");
                            }
                            // The label is refreshed on every successful response, even when the
                            // times are absent.
                            if(isRevisedPriceBid) {
                                bidTypeText.setText(R.string.rbid);
                            } else {
                                bidTypeText.setText(R.string.ebid);
                            }
                            if(!currentTime.isEmpty() && !endTime.isEmpty()) {

                                // The pattern expects a four-digit year, month and day, a 24-hour
                                // time and three millisecond digits. Both values are parsed with
                                // the same formatter in the device's default time zone.
                                @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                // Text that does not match the pattern throws ParseException,
                                // caught below, so no difference is computed. The label and flag
                                // set above keep their new values.
                                Date startTime = df.parse(currentTime);
                                Date bidEndTime = df.parse(endTime);

                                UiUtils.getDateDifference(startTime, bidEndTime);
                            }
                        }
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
