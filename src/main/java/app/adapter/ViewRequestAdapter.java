/*
 * Shows a list of SearchResult stones as RecyclerView rows with grading fields, flag icons, a
 * selection checkbox and, in timer mode, a live countdown. The constructor sets the showTimer and
 * readOnly mode flags and the host BidCartFragment, and setMode changes the flags and rebinds
 * every row. onBindViewHolder fills a StoneViewHolder and attaches click handlers. These open
 * StoneDetailFragment3 through MainActivity, show popups, or fetch time slots from the server and
 * open EditTimeRequestDialog. Countdown timers sit in a map keyed by the row's time TextView, so a
 * recycled row's old timer is cancelled before a new one starts. Checkbox changes are reported as
 * a local broadcast.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.action.EditTimeRequestDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.request.RequestOptions;
import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.widget.PopupDialog;
import app.model.LinkType;
import app.model.SearchSource;
import com.bumptech.glide.Glide;
import app.search.BidCartFragment;
import app.search.StoneDetailFragment3;
import app.session.SessionManager;
import app.util.BaseAdapter;
import app.util.JsonApi;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import app.util.UiUtils;

import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Rows come from the items list and inflater that BaseAdapter provides. Click handlers cast the
 * context to MainActivity, Activity and AppCompatActivity, so a context that is not a MainActivity
 * throws ClassCastException on the first such click.
 */
public class ViewRequestAdapter extends BaseAdapter<SearchResult> {

    /**
     * Supplies resources and the Glide scope, and is the activity that fragments and dialogs are
     * opened on.
     */
    Context context;
    /**
     * Holds the popup most recently built by showRequestedTime. Each call replaces it, and this
     * class never dismisses an earlier one.
     */
    PopupDialog dialog;
    int pageNumber = 1;
    /**
     * When true, the edit icon and time label are hidden and the video icon opens the detail
     * screen with the quality-check source.
     */
    boolean readOnly;
    /**
     * When true, rows get a countdown and non-flexible rows get the edit icon. Every editable bind
     * also copies this value into host.currentTab.
     */
    boolean showTimer;
    /**
     * The adapter reads groupedMode from it to choose the detail source, and writes currentTab and
     * calls loadCounts on it during binds.
     */
    BidCartFragment host;
    /**
     * Keyed by the TextView, not by the stone, because holders are recycled. A rebind of the same
     * view finds and cancels the timer that was writing to it.
     */
    private final HashMap<TextView, CountDownTimer> timers = new HashMap<>();

    public ViewRequestAdapter(Context context, boolean showTimer, boolean readOnly, BidCartFragment host) {
        super(context);
        this.context = context;
        this.showTimer = showTimer;
        this.readOnly = readOnly;
        this.host = host;
    }

    /**
     * Reads the item's appointment date as "yyyy-MM-dd HH:mm:ss.SSS" and reformats it as
     * day-month-year with 12-hour time and AM/PM. If the date is null or in another format, the
     * exception is caught and only a stack trace is printed, so no popup appears.
     */
    private void showRequestedTime(StoneViewHolder holder, int position) {
        try {
            String requestedTime;
            // Both formatters use the default time zone, so the wall-clock time is carried over
            // without shifting.
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            requestedTime = sdf.format(inputFormat.parse(items.get(position).getAppointmentDate()));

            // The popup is anchored under the row's time label and shows a fixed prefix with the
            // formatted time on the next line.
            dialog = new PopupDialog.Builder(context).anchorView(holder.timeLabel)
                    .text("Requested Time: \n" + requestedTime).gravity(Gravity.BOTTOM)
                    .animated(true)
                    .transparentOverlay(false)
                    .build();

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call starts a new timer writing to the given label, kept per label so a rebind can
     * cancel it. onFinish does nothing, so the label keeps the last tick's text.
     */
    private void startCountdown(long millisInFuture, TextView timeLabel) {

        // Clearing first ensures two timers never write the same label, for example after
        // notifyDataSetChanged rebinds a visible row.
        cancelCountdown(timeLabel);
        // Ticks every 1000 ms. The started timer is stored under the label so that cancelCountdown
        // can find it later.
        timers.put(timeLabel, new CountDownTimer(millisInFuture, 1000) {

            @SuppressLint("DefaultLocale")
            @Override
            public void onTick(long millisUntilFinished) {

                // Hours are not wrapped at 24. For example, 3,723,000 ms shows as 01:02:03, and
                // 90,000,000 ms (25 h) shows as 25:00:00.
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                // Each unit is taken from the whole remaining time. Minutes and seconds wrap at
                // 60, and hours are left unbounded.
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) (millisUntilFinished / (1000 * 60 * 60));

                // Each unit is padded to two digits. The lint suppression above accepts that the
                // default locale's digits are used.
                String formatedTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                timeLabel.setText(formatedTime);
            }

            @Override
            public void onFinish() {
            }
        }.start());
    }

    /**
     * Does nothing when the label has no timer. Otherwise it removes the map entry and cancels the
     * timer, so the map never keeps a stopped timer.
     */
    private void cancelCountdown(TextView timeLabel) {
        CountDownTimer old = timers.remove(timeLabel);
        if (old != null) {
            old.cancel();
        }
    }

    /**
     * The stone's id becomes the row id that BaseAdapter asks for.
     */
    @Override
    public long getItemViewId(int position) {
        return items.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {

        // Inflates with attachToRoot false: the parent only supplies layout params, and the
        // RecyclerView attaches the view itself.
        return new StoneViewHolder(inflater.inflate(R.layout.adpater_viewrequest, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {

        // Holders of any other type are left untouched by this adapter.
        if (h instanceof StoneViewHolder) {
            final StoneViewHolder holder = (StoneViewHolder) h;
            final SearchResult result = items.get(position);

            // Each flag icon is set in both branches because a recycled holder may still show the
            // previous stone's icons.
            if (result.isInOffer()) {
                holder.offIcon.setVisibility(View.VISIBLE);
            } else {
                holder.offIcon.setVisibility(View.GONE);
            }

            if (result.isInWishlist()) {
                holder.wishlistIcon.setVisibility(View.VISIBLE);
            } else {
                holder.wishlistIcon.setVisibility(View.GONE);
            }
            if (result.isHasViewRequest()) {
                holder.viewRequestedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.viewRequestedIcon.setVisibility(View.GONE);
            }


            // DiskCacheStrategy.ALL keeps both the downloaded and the resized shape image on disk
            // for later binds.
            Glide.with(context).load(result.getShapeImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
            holder.report.setText(result.getReport());
            holder.stock.setText(result.getSerialNo());
            // An empty entry between commas is widened so it shows as a gap. For example, "D,,F"
            // is shown as "D,  ,F".
            holder.color.setText(result.getColor().contains(",,") ? result.getColor().replace(",,", ",  ,") : result.getColor());

            // Builds the summary line. For serial "S1", weight "0.50", colour "D", clarity "VS1",
            // cut "EX", polish "VG" and symmetry "EX", it gives "S1 0.50 D VS1 EX  -  VG  -  EX",
            // which is 30 characters long.
            String stone_detail = result.getSerialNo() + " " + result.getWeight() + " " + (result.getColor().contains(",,") ? result.getColor().replace(",,", ",  ,") : result.getColor()) + " " + result.getClarity() + " " + result.getCut() + "  -  " + result.getPolish() + "  -  " + result.getSymmetry();
            Spannable w = new SpannableString(stone_detail);
            // Colours from the first occurrence of the clarity text to the end of the line. In the
            // example that is indices 10 to 30. An empty clarity matches at 0 and colours the
            // whole line.
            w.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark)),
                    stone_detail.indexOf(result.getClarity()),
                    stone_detail.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // This span is placed over the serial number below. It underlines that text and gives
            // it the dark primary colour.
            ClickableSpan clickableSpanClarity = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // Only reads the stone's identifiers; no popup is opened.
                    items.get(position).getStock();
                    items.get(position).getSerialNo();
                    items.get(position).getSerialNo();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                }
            };
            // ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
            holder.stoneDetails.setMovementMethod(LinkMovementMethod.getInstance());
            // The line starts with the serial, so the span covers indices 0 to the serial's
            // length. In the example that is 0 to 2.
            w.setSpan(clickableSpanClarity,
                    stone_detail.indexOf(result.getSerialNo()),
                    stone_detail.indexOf(result.getSerialNo()) + result.getSerialNo().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.stoneDetails.setText(w);
            holder.stoneLocation.setText(result.getLab());
            holder.flour.setText(result.getFlorescence());
            // Both branches set a colour so a recycled row drops the previous stone's inscription
            // highlight.
            if (result.isInscription()) {
                holder.stoneLocation.setBackgroundColor(context.getResources().getColor(R.color.inscription_color));
            } else {
                holder.stoneLocation.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
            if (result.isflourColor()) {
                holder.flour.setBackgroundColor(context.getResources().getColor(R.color.flour));
            } else {
                holder.flour.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
            // The popup opens only for stones with the inscription flag, and its text is the
            // noInscription string resource.
            holder.stoneLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (result.isInscription()) {
                        new PopupDialog.Builder(context)
                                .anchorView(v)
                                .text(context.getResources().getString(R.string.noInscription))
                                .gravity(Gravity.BOTTOM)
                                .animated(true)
                                .transparentOverlay(false)
                                .build()
                                .show();
                    }
                }
            });
            // The fluorescence colour name is read once per bind and captured by the listener
            // below.
            String flourColorName = result.getflourcolor();
            holder.flour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (result.isflourColor()) {
                        new PopupDialog.Builder(context)
                                .anchorView(v)
                                .text(flourColorName)
                                .gravity(Gravity.BOTTOM)
                                .animated(true)
                                .transparentOverlay(false)
                                .build()
                                .show();
                    }
                }
            });
            // Clarity, cut, polish, symmetry and fluorescence are each written to two separate
            // views in the row layout.
            holder.clarity.setText(result.getClarity());
            holder.clarity1.setText(result.getClarity());
            holder.cut.setText(result.getCut());
            holder.cut1.setText(result.getCut());
            holder.polish.setText(result.getPolish());
            holder.polish1.setText(result.getPolish());
            holder.symmetry.setText(result.getSymmetry());
            holder.symmetry1.setText(result.getSymmetry());
            holder.lab.setText(result.getLab());
            holder.discount.setText(result.getDisc());
            holder.total.setText(result.getTotal());
            holder.carat.setText(result.getCarat());
            holder.weight.setText(result.getWeight());
            holder.location.setText(result.getLocation());
            holder.lab1.setText(result.getLab());
            holder.fluorescence.setText(result.getFlorescence());
            holder.fluorescence1.setText(result.getFlorescence());

            holder.measurement.setText(result.getMeasurement());
            holder.tablePercentage.setText(result.getTablePercentage());
            holder.totalDepth.setText(result.getTotDepth());
            holder.ratio.setText(result.getRatio());

            holder.stock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only reads the stone's identifiers; no popup is opened.
                    items.get(position).getStock();
                    items.get(position).getSerialNo();
                    items.get(position).getSerialNo();
                }
            });
            // Phygital stones get an animated GIF through Glide. Other stones get the static video
            // icon set directly.
            if (items.get(position).isPhygitalActive()) {
                Glide.with(context)
                        .asGif()
                        .load(R.drawable.ic_video_phyigital_star)
                        .into(holder.videoIcon);
            } else {
                holder.videoIcon.setImageResource(R.drawable.ic_vid);
            }
            // The listener reads items at the captured bind position when it is clicked, so it
            // uses whatever the list holds at that index then.
            holder.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkType videoType;
                    if (items.get(position).isPhygitalActive()) {
                        videoType = LinkType.phygital;
                    } else {
                        videoType = LinkType.videoLink;
                    }
                    // The stock value is passed as the key, and the serial number fills both the
                    // searchID and stockNumber slots.
                    String key = items.get(position).getStock();
                    String searchID = items.get(position).getSerialNo();
                    String stockNumber = items.get(position).getSerialNo();

                    // Read-only rows open StoneDetailFragment3 with the phygital or video link
                    // type and the quality-check source. Editable rows always open
                    // StoneDetailFragment3 with the video link type and the view-request source.
                    if (readOnly) {

                        // The read-only branch uses the constructor without a leading search id
                        // and passes the phygital or video link type chosen above.
                        String TAG = StoneDetailFragment3.class.getName();
                        ((MainActivity) context).openFragment(
                                new StoneDetailFragment3(searchID, key, stockNumber, videoType, new HashMap<String, String>(),
                                        true, SearchSource.qualitycheck), TAG, true);
                    } else {

                        // The editable branch passes the item's search id first and always uses
                        // the video link type, whatever the phygital flag is.
                        String TAG = StoneDetailFragment3.class.getName();
                        ((MainActivity) context).openFragment(
                                new StoneDetailFragment3(items.get(position).getSearchId(),
                                        searchID,
                                        key,
                                        stockNumber,
                                        LinkType.videoLink,
                                        new HashMap<String, String>(),
                                        true,
                                        SearchSource.ViewRequest), TAG, true);

                    }
                }
            });

            // A tap on the whole row always opens the video-link detail. The host's groupedMode
            // picks the quality-check source over the view-request source.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String key = items.get(position).getStock();
                    String searchID = items.get(position).getSerialNo();
                    String stockNumber = items.get(position).getSerialNo();

                    if (host.groupedMode) {

                        String TAG = StoneDetailFragment3.class.getName();
                        ((MainActivity) context).openFragment(
                                new StoneDetailFragment3(items.get(position).getSearchId(),
                                        searchID,
                                        key,
                                        stockNumber,
                                        LinkType.videoLink,
                                        new HashMap<String, String>(),
                                        true,
                                        SearchSource.qualitycheck), TAG, true);
                    } else {

                        String TAG = StoneDetailFragment3.class.getName();
                        ((MainActivity) context).openFragment(
                                new StoneDetailFragment3(items.get(position).getSearchId(),
                                        searchID,
                                        key,
                                        stockNumber,
                                        LinkType.videoLink,
                                        new HashMap<String, String>(),
                                        true,
                                        SearchSource.ViewRequest), TAG, true);
                    }

                }
            });
            // Works like the row click, except that the item's search id fills both of the first
            // two arguments and the serial number is passed as the value.
            holder.certificateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkType type = LinkType.videoLink;
                    String key = items.get(position).getStock();
                    String value = items.get(position).getSerialNo();
                    String searchID = items.get(position).getSearchId();

                    if (host.groupedMode) {

                        String TAG = StoneDetailFragment3.class.getName();
                        ((MainActivity) context).openFragment(
                                new StoneDetailFragment3(items.get(position).getSearchId(),
                                        searchID,
                                        key,
                                        value,
                                        LinkType.videoLink,
                                        new HashMap<String, String>(),
                                        true,
                                        SearchSource.qualitycheck), TAG, true);
                    } else {

                        String TAG = StoneDetailFragment3.class.getName();
                        ((MainActivity) context).openFragment(
                                new StoneDetailFragment3(items.get(position).getSearchId(),
                                        searchID,
                                        key,
                                        value,
                                        LinkType.videoLink,
                                        new HashMap<String, String>(),
                                        true,
                                        SearchSource.ViewRequest), TAG, true);
                    }
                }
            });

            // Read-only rows hide both the edit icon and the time label, whatever showTimer is.
            if (readOnly) {
                holder.editIcon.setVisibility(View.GONE);
                holder.timeLabel.setVisibility(View.GONE);
            } else {
                if (showTimer) {

                    // Flexible items never get the edit icon, so their time cannot be changed from
                    // this row.
                    if (items.get(position).isFlexible()) {
                        holder.editIcon.setVisibility(View.GONE);
                    } else {
                        holder.editIcon.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.editIcon.setVisibility(View.GONE);
                }
                holder.timeLabel.setVisibility(View.VISIBLE);

                // This runs on every bind of an editable row, so loadCounts is called once per row
                // that is bound, including rebinds.
                host.currentTab = showTimer;
                host.loadCounts();
            }

            // The old timer is cancelled even when no new one starts, so a recycled row stops
            // counting down another stone's time.
            cancelCountdown(holder.timeText);
            // The duration runs from the first item's start date to this row's end date, as
            // computed by UiUtils.getDateDifference, and is passed as milliseconds.
            if (showTimer && items.get(0).getStartDate() != null && result.getEndDate() != null) {
                long parseDiff = UiUtils.getDateDifference(items.get(0).getStartDate(),
                        result.getEndDate());
                startCountdown(parseDiff, holder.timeText);

            }

            // Rows with an active e-bid hide the checkbox, so they cannot be selected here.
            if (result.isEbidActive()) {
                holder.selectCheck.setVisibility(View.GONE);
            } else {
                holder.selectCheck.setVisibility(View.VISIBLE);

            }

            // The old listener is detached before restoring the checked state. Otherwise
            // setChecked would fire the previous stone's listener and send a stray broadcast.
            holder.selectCheck.setOnCheckedChangeListener(null);
            holder.selectCheck.setChecked(result.isSelected());
            holder.selectCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // Offline, the checkbox is set back to its previous state, the background is
                    // not changed and no broadcast is sent. Only a toast is shown.
                    if (DialogHelper.isNetworkAvailable(context)) {
                        // A checked row takes the selection colour, which overrides every flag
                        // colour.
                        if (isChecked) {
                            holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
                        } else {
                            // When a row is unchecked, its background returns to the colour of its
                            // highest-priority flag: e-bid, then hold, twin, new arrival, revised,
                            // in-view, then white.
                            if (items.get(position).isEbidActive()) {
                                holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_gray));


                            } else if (items.get(position).isHold()) {
                                holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                            } else if (items.get(position).isTwin()) {
                                holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                            } else if (items.get(position).isNewArrival()) {
                                holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                            } else if (items.get(position).isRevised()) {
                                holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                            } else if (items.get(position).isInView()) {
                                holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
                            } else {
                                holder.mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                        }
                        // Receivers registered with LocalBroadcastManager for "checkHoldClick" get
                        // the row position and new state in-process. This listener does not change
                        // the item's selected flag, and a later bind reads the box state from
                        // result.isSelected().
                        Intent noti = new Intent("checkHoldClick");
                        noti.putExtra("itemPosition", position);
                        noti.putExtra("itemCheckedOrNot", isChecked);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(noti);
                    } else {
                        Toast.makeText(context, context.getString(R.string.connection_off), Toast.LENGTH_LONG).show();
                        // The listener is detached while the box is reverted and then reattached,
                        // so the revert does not call it again.
                        compoundButton.setOnCheckedChangeListener(null);
                        compoundButton.setChecked(!isChecked);
                        compoundButton.setOnCheckedChangeListener(this);
                    }
                }
            });

            // The initial background follows the same priority as the listener, with twin
            // checked before new arrival and revised.
            if (holder.selectCheck.isChecked()) {
                // A checked box wins over all flags, matching the listener's checked branch.
                holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_transparent2));
            } else {
                if (items.get(position).isEbidActive()) {
                    holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                } else if (items.get(position).isHold()) {
                    holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                } else if (items.get(position).isTwin()) {
                    holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.twin_bg));
                } else if (items.get(position).isNewArrival()) {
                    holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                } else if (items.get(position).isRevised()) {
                    holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_pink));
                } else if (items.get(position).isInView()) {
                    holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.inview_yellow));
                } else {
                    holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }
            // Tapping the time label shows the requested-time popup for this row.
            holder.timeLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRequestedTime(holder, position);
                }
            });

            holder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a request of the form {"userId": ..., "listOfJsonObject":
                    // [{"pktMasterId": ...}]} from the session user and this row's packet id.
                    try {
                        JSONObject jsonObj = new JSONObject();
                        // The user id is read from the session details under the key "uId".
                        SessionManager sessionManager = new SessionManager(context);
                        jsonObj.put("userId", sessionManager.getUserDetails().get("uId"));
                        JSONArray array = new JSONArray();

                        JSONObject jsonObjec = new JSONObject();
                        jsonObjec.put("pktMasterId", items.get(position).getPktMasterId());
                        array.put(jsonObjec);
                        if (array.length() > 0) {
                            jsonObj.put("listOfJsonObject", array);
                        }
                        showSlotDialog(jsonObj, items.get(position).getAppointmentDate(), items.get(position).getSearchId());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                // Posts the request to the same-day/next-day URL. onFailure is empty, so a failed
                // call shows nothing and opens no dialog.
                private void showSlotDialog(JSONObject jsonObj, String time, String searchId) {
                    JsonApi.getJson((Activity) context, ApiUrls.getSameDayNextDayUrl, jsonObj, true, new ResponseCallback() {
                        @Override
                        public void onFailure(String errMsg) {
                        }

                        @Override
                        public void onSuccess(String mainObj) {
                            try {
                                JSONObject jsonObject = new JSONObject(mainObj);
                                // A missing or non-integer "status", or a missing "message",
                                // throws JSONException, which the catch below shows as "Json
                                // Error" followed by the exception message.
                                int responseCode = jsonObject.getInt("status");
                                String responseMessage = jsonObject.getString("message");
                                if (responseCode == 200) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // Any slot field that is absent or JSON null stays an empty
                                    // string when passed to the dialog.
                                    String sameDay = "", nextDay = "", upcoming = "", viewReq = "";
                                    if (data.has("sameDay") && !data.isNull("sameDay")) {
                                        sameDay = data.getString("sameDay");
                                    }
                                    if (data.has("nextDay") && !data.isNull("nextDay")) {
                                        nextDay = data.getString("nextDay");
                                    }
                                    if (data.has("upcoming") && !data.isNull("upcoming")) {
                                        upcoming = data.getString("upcoming");
                                    }
                                    if (data.has("viewReq") && !data.isNull("viewReq")) {
                                        viewReq = data.getString("viewReq");
                                    }
                                    // The item is read when the response arrives. An active e-bid
                                    // passes the mode "Ebid", and otherwise the mode is empty.
                                    if (items.get(position).isEbidActive()) {

                                        EditTimeRequestDialog editTimeRequestDialog = new EditTimeRequestDialog(sameDay, nextDay, upcoming, jsonObj, viewReq, "Ebid", time, searchId);
                                        // The dialog is shown on the activity's support fragment
                                        // manager, which requires the context to be an
                                        // AppCompatActivity.
                                        editTimeRequestDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), editTimeRequestDialog.getTag());

                                    } else {
                                        EditTimeRequestDialog editTimeRequestDialog = new EditTimeRequestDialog(sameDay, nextDay, upcoming, jsonObj, viewReq, "", time, searchId);
                                        editTimeRequestDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), editTimeRequestDialog.getTag());
                                    }

                                } else {
                                    // Any status other than 200 shows the generic try-again
                                    // message.
                                    DialogHelper.showErrorMessage((Activity) context,
                                            context.getResources().getString(R.string.tryAgain));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogHelper.showErrorMessage((Activity) context,
                                        "Json Error"
                                                + e.getMessage());
                            }
                        }
                    });
                }

            });

        }
    }

    /**
     * Rebinding every row reapplies icon visibility, the host count refresh and the countdowns
     * under the new flags.
     */
    public void setMode(boolean showTimer, boolean readOnly) {
        this.showTimer = showTimer;
        this.readOnly = readOnly;
        notifyDataSetChanged();
    }

    /**
     * Looks up every row view once when the row is inflated, so binds only set values on cached
     * references.
     */
    public class StoneViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mainLayout, firstLeftLayout, whiteColorLayout, fancyColorLayout;
        public CheckBox selectCheck;
        TextView stoneDetails, stoneLocation, flour, timeText, lab1, location,
                report, stock, color, carat, weight, lab, discount, total, clarity, cut, polish, symmetry,
                fluorescence, clarity1, cut1, polish1, symmetry1, fluorescence1, measurement, tablePercentage,
                totalDepth, ratio, timeLabel;
        ImageView image, videoIcon, certificateIcon, editIcon, wishlistIcon, viewRequestedIcon,offIcon;

        public StoneViewHolder(View v) {
            super(v);

            stoneDetails = (TextView) v.findViewById(R.id.tvStoneDetails);
            stoneLocation = (TextView) v.findViewById(R.id.tvStoneLocation);
            flour = (TextView) v.findViewById(R.id.tvflour);
            timeText = (TextView) v.findViewById(R.id.txtTime);
            location = (TextView) v.findViewById(R.id.stone_location);
            lab1 = (TextView) v.findViewById(R.id.stone_lab1);
            selectCheck = (CheckBox) v.findViewById(R.id.stone_check);
            image = (ImageView) v.findViewById(R.id.stone_img);
            report = (TextView) v.findViewById(R.id.stone_report);
            stock = (TextView) v.findViewById(R.id.stone_stock);
            weight = (TextView) v.findViewById(R.id.stone_weight);
            color = (TextView) v.findViewById(R.id.stone_color);
            clarity = (TextView) v.findViewById(R.id.stone_clearity);
            cut = (TextView) v.findViewById(R.id.stone_cut);
            polish = (TextView) v.findViewById(R.id.stone_polish);
            symmetry = (TextView) v.findViewById(R.id.stone_symmetry);
            fluorescence = (TextView) v.findViewById(R.id.stone_flu);
            lab = (TextView) v.findViewById(R.id.stone_lab);
            discount = (TextView) v.findViewById(R.id.stone_disc);
            total = (TextView) v.findViewById(R.id.stone_total);
            carat = (TextView) v.findViewById(R.id.stone_carat);
            mainLayout = (LinearLayout) v.findViewById(R.id.mainLayout);
            firstLeftLayout = (LinearLayout) v.findViewById(R.id.firstLeftLayout);
            whiteColorLayout = (LinearLayout) v.findViewById(R.id.linearWhiteColorLayout);
            fancyColorLayout = (LinearLayout) v.findViewById(R.id.linearFancyColorLayout);


            clarity1 = (TextView) v.findViewById(R.id.stone_clearity1);
            cut1 = (TextView) v.findViewById(R.id.stone_cut1);
            polish1 = (TextView) v.findViewById(R.id.stone_polish1);
            symmetry1 = (TextView) v.findViewById(R.id.stone_symmetry1);
            fluorescence1 = (TextView) v.findViewById(R.id.stone_flu1);

            ratio = (TextView) v.findViewById(R.id.txtRatio);
            totalDepth = (TextView) v.findViewById(R.id.txtTotalDepth);
            tablePercentage = (TextView) v.findViewById(R.id.txtTabPer);
            measurement = (TextView) v.findViewById(R.id.txtMeasurement);

            videoIcon = (ImageView) v.findViewById(R.id.imgVideo);
            certificateIcon = (ImageView) v.findViewById(R.id.imgCertificate);
            timeLabel = (TextView) v.findViewById(R.id.tv_time);
            editIcon = (ImageView) v.findViewById(R.id.imgEdit);
            wishlistIcon = (ImageView) v.findViewById(R.id.imgAlreadyWishList);
            viewRequestedIcon = (ImageView) v.findViewById(R.id.imgAlreadyviewRequested);
            offIcon = (ImageView) v.findViewById(R.id.imgAlreadyOff);
            // These are made visible when the holder is created. A later bind can hide the
            // checkbox again for e-bid stones.
            firstLeftLayout.setVisibility(View.VISIBLE);
            selectCheck.setVisibility(View.VISIBLE);

        }
    }
}
