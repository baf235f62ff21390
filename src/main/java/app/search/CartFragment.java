/*
 * Shows a server-loaded, paged list of stones for one list mode (cart, confirmed, wishlist,
 * offers, new arrivals or search) and keeps running totals for the stones the user selects. The
 * selected stones feed the offer, confirm, wishlist, view-request, hold, quality-check, delete,
 * export and download actions. onViewCreated binds the views and calls refreshSummary, which
 * builds the adapter and calls fetchStones, whose reply parseStoneList appends to stoneList.
 * Selections arrive through the "checkClick" local broadcast or the select-all box and go through
 * toggleStoneSelection, which updates the totals and discountList, the list every action reads.
 * onResume registers the local receivers and reloads bid terms, onPause unregisters them, and
 * resetCart clears all state and reloads page 0.
 */
package app.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Entity.BaseModelAPIResponse;
import com.nordalin.shivamjewels.Entity.BidTermsData;
import com.nordalin.shivamjewels.Entity.DiscRange;
import com.nordalin.shivamjewels.Entity.Discount;
import com.nordalin.shivamjewels.Entity.FileInfo;
import com.nordalin.shivamjewels.Entity.SearchResult;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;
import com.nordalin.shivamjewels.Utility.WheelView;
import com.nordalin.shivamjewels.ViewFile.Tooltip;
import com.nordalin.shivamjewels.ViewFile.UnderlinedTextView;

import app.action.ActionDialog;
import app.action.OrderCheckDialog;
import app.action.TimeSelectionDialog;
import app.adapter.CartAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.config.ApiUrls;
import app.widget.PopupDialog;
import app.listener.NavigationHost;
import app.callback.ResponseCallback;
import com.google.gson.GsonBuilder;
import app.model.BidType2;
import app.model.SearchType;
import com.google.gson.reflect.TypeToken;
import app.session.PrefsStore;
import app.session.SessionManager;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;
import app.util.JsonApi;
import app.util.PaginationListener;
import app.util.PermissionHelper3;
import app.util.TooltipAnimation;
import app.util.UiUtils;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps view references, selection state and totals in instance fields that the network callbacks,
 * receivers and click handlers all share. The static fields are shared by every instance, so the
 * last instance to bind views or load terms overwrites them. Every view passed to
 * setClickListeners is routed to the single onClick switch by view id.
 */
public class CartFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static view references, assigned only in bindViews; they point at the views of whichever
	 * instance bound its layout last.
	 */
	static LinearLayout numberLayout;
	static ImageView addButton, wishlistButton, checkAllButton;
	/**
	 * Assigned in onViewCreated. showActionTour uses it to find the owning fragment, and the
	 * tutorial sequence uses it to look up the wishlist and delete icons. It stays null until a
	 * view has been created.
	 */
	static View rootView;
	/**
	 * Each entry must be "<number> <unit>": the hold submit handler splits the chosen entry on a
	 * space and sends the first word as "numb" and the second as "otherData". For example, "2
	 * hours" gives "2" and "hours".
	 */
	static final String[] holdTimeOptions = {"30 minutes", "2 hours", "4 hours", "8 hours", "18 hours"};
	/**
	 * Static flag that onResume sets to false each time this screen comes back to the front.
	 */
	public static boolean isBidScreenOpen = false;
	/**
	 * Static list, refilled by loadBidTerms with only the terms flagged for the bid screen, one
	 * entry per name-and-days option. applyBidTerm and showTermDialogForType search it by name and
	 * days.
	 */
	public static List<BidTermsData> bidTermsList = new ArrayList<>();
	/**
	 * Static copy of the current mode, set by the list-type constructor and switched to
	 * SearchType.blank by onPause when a search screen replaces this one.
	 */
	public static SearchType activeMode;
	public static boolean isFilterShown, reloadPending;

	LinearLayout bottomUpCartLayout, totalNewLayout, notifyLayout, totalsLayout, remainingLayout, totalPayableLayout;
	TextView selectedTermView, wvdTitleView, wvdTotalView, remainingTitleView, remainingTotalView, totalPayableTitleView, totalPayableView;
	UnderlinedTextView shippingCostView;
	ImageView confirmFromCartImage, shippingSummaryImage, editTermImage, lockTermImage, wvdInfoImage, wvdBreakOutImage;
	TextView commonFPercentView, commonFAmountView;
	/**
	 * Created in setUpCartView; loadMoreStones uses it to post the next-page request after the
	 * footer is shown.
	 */
	Handler handler;
	LinearLayout bottomUpLayout;
	LinearLayout contentLayout;
	DownloadManager downloadManager;
	/**
	 * Id of the request most recently queued with DownloadManager. The full set of pending ids is
	 * kept in downloadIds.
	 */
	long downloadId;
	/**
	 * Body sent by fetchStones. userId is written on every fetch, the badge filters add and remove
	 * their flag keys, and loadMoreStones writes startPosition and noOfRecords. It is saved and
	 * restored through the instance state, so active filters survive recreation.
	 */
	JSONObject requestParams = new JSONObject();
	/**
	 * Last parsed reply from fetchStones, kept as the JSONObject handed to parseStoneList.
	 */
	JSONObject lastResponse;
	String stoneIdText;
	String userId;
	String userIdOfUser;
	String userEmail;
	/**
	 * Read from the "confirmed_stone" argument in onCreateView; any non-null value makes
	 * updateViewVisibility show the confirm layout.
	 */
	String confirmedStoneFlag;
	RecyclerView stoneRecyclerView;
	LinearLayoutManager layoutManager;
	RelativeLayout topLinearLayout, confirmLayout, frameLayout, contentMainLayout;
	SessionManager sessionManager;
	ShimmerFrameLayout shimmerLayout;
	ProgressDialog progressDialog;

	TextView totalAllView, pricePerCaratView, totalDiscountView, totalCaratView, avgRapTotalView;
	TextView oldPricePerCaratView, oldTotalDiscountView, stoneCountView;
	TextView noTitleView, totalCaratTitleView, discountTitleView, rapRateTitleView, pricePerCaratTitleView, totalAllTitleView;

	ImageView moreImage300, noStoneImage;

	CheckBox allStoneCheckBox;
	TextView noFoundLayout;
	/**
	 * listType picks the endpoint, the parsing rules and the title. currentListType starts equal
	 * to it and is switched to blank by onPause under the same rule as activeMode.
	 */
	public SearchType listType, currentListType;
	ImageView moreImage, viewRequestImage, alvoRioImage, qcImage, deleteImage, checkImage;
	/**
	 * Snapshot of the fragment filling the content frame, taken in onResume. onPause compares
	 * against it to tell whether another screen has replaced this one.
	 */
	Fragment previousFragment;

	/**
	 * stoneList holds every loaded row in load order, and the adapter is given this same list, so
	 * positions from the adapter index into it. selectedStoneList is the selected subset;
	 * discountList below is what the actions send.
	 */
	List<SearchResult> stoneList = new ArrayList<>(), filteredStoneList = new ArrayList<>(), selectedStoneList = new ArrayList<>();
	/**
	 * Rows of the latest page only. parseStoneList replaces it on each reply and copies its items
	 * into stoneList.
	 */
	JSONArray stoneArray = new JSONArray();
	/**
	 * Reused as the stone being built inside the parse loop; a new instance is created for each
	 * row before it is added to stoneList.
	 */
	SearchResult currentStone;

	CartAdapter stoneAdapter;
	/**
	 * "#.##" drops trailing zeros (3.50 becomes "3.5") and follows the default locale, so it is
	 * used only for display strings such as measurements and the per-carat price.
	 */
	DecimalFormat priceFormat = new DecimalFormat("#.##");
	DecimalFormat carotFormat = new DecimalFormat("#.##");
	/**
	 * Locale.US and the "0.00" pattern always give a dot and two decimals with no grouping, for
	 * example 12345.6 becomes "12345.60". Weight, total, rap and discount strings built with it
	 * are later read back with Double.parseDouble, which needs exactly this form.
	 */
	DecimalFormat twoDecimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

	/**
	 * Running sums over the selected stones, kept up by toggleStoneSelection. totalRapRate and
	 * totalRapValue sum weight times rap rate and weight times gRap; finalDiscount, avgRapRate and
	 * finalPricePerCarat are derived from the sums after each change.
	 */
	double totalCarat, totalDiscountedPrice, totalRapValue, totalRapRate, avgRapRate, finalDiscount, finalPricePerCarat, finalTotal, oldTotal, oldDiscount, finalDiscountAmount, finalDiscountPercent, finalTcts;
	int pageNumber, totalStoneCount, selectedCount, holdLimit, holdUsed, stoneIdCounter;
	/**
	 * Rows per page for the cart endpoint. The re-selection loop in parseStoneList uses the
	 * literal 50 for the page start, so the two must stay equal.
	 */
	int pageSize = 50;
	double totalPrice;
	/**
	 * Sent in the confirm payloads and passed to the offer dialog. In this class they are only
	 * reset to zero by resetCart.
	 */
	double discountPercent, ebidTotal, doubleValue, oldDiscountValue, remainingAmount, totalForConfirm, wvdAmount;
	/**
	 * Filled from the estimation reply in fetchWvdDetails. wvdPercent is the deduction that
	 * applyDiscountPercent applies to totalPrice; the others are shown only in the WVD breakout
	 * tooltip.
	 */
	double wvdPercent, wvdSlabPercent, totalWvd, remainingWvd, remainingPercent, totalConfirmAmount;
	/**
	 * Hold the value from the last parsed stone that had each key. The cart and wishlist flags are
	 * also copied onto that stone.
	 */
	boolean isAvailableInAddToCart, isAvailableInWishList, isAvailableInOfferedDiscount;
	/**
	 * Tell which badge filter is active. The badge click handlers keep at most one of them true,
	 * and resetCart clears them all.
	 */
	boolean isNewArrivalFilter, isRevisedFilter, isTwinFilter, isBusinessFilter, isInViewFilter;
	/**
	 * Set when any loaded stone carries the matching mark, so refreshSummary can show the badges
	 * again when the view is rebuilt over an already loaded list.
	 */
	boolean hasHoldStone, hasNewArrivalStone, hasRevisedStone, hasInViewStone, hasTwinStone, hasEbidStone;
	boolean allSelected, isLabAlert, isSearchSelectedMode, offerFlag;
	/**
	 * While true, the confirm payloads send "flag": false and no "total"; the other branch adds
	 * totalForConfirm.
	 */
	boolean isCartFilterOn = true;
	boolean isSearchSelectedFlag = true;
	/**
	 * Copied onto each stone as its sent-discount flag. It also picks the offers-sent or
	 * offers-received title and gates the record count and the server-supplied totals in
	 * parseStoneList.
	 */
	boolean sendSearchResultsFlag = true;
	public boolean isChecked = false;
	TextView revisedBadge, inViewBadge, twinBadge, newArrivalBadge, businessBadge, activeBidBadge;
	/**
	 * Ids queued by the last download choice. Each choice clears the list first, and
	 * downloadCompleteReceiver removes ids as they complete and notifies once the list is empty.
	 */
	ArrayList<Long> downloadIds = new ArrayList<>();

	/**
	 * selectedHoldDuration defaults to the first wheel option and is reset to it each time the
	 * hold dialog opens, so submitting without moving the wheel sends "30" and "minutes".
	 */
	String volumeDiscountText = "", selectedSaleTypeCode, viewReqMessage = "", selectedHoldDuration = "30 minutes";
	JSONObject confirmPayload;
	/**
	 * The user's current payment term. Its sale type value is the percent taken off each stone
	 * total in totalPrice, and its sale type name is shown in the term tooltip and the confirm
	 * message.
	 */
	BidTermsData selectedBidTerm;
	/**
	 * Distinct term names in first-seen order, feeding the first step of the term picker.
	 */
	List<String> bidTermNames = new ArrayList<>();
	/**
	 * Kept in fields only so onPause can dismiss them if they are still showing.
	 */
	PopupDialog selectedTermTooltip, shippingTooltip, discountTooltip;
	/**
	 * One Discount per selected stone, in selection order. Every action button reads this list
	 * rather than selectedStoneList, so it must be kept in step with the selection flags.
	 */
	List<Discount> discountList = new ArrayList<>();
	/**
	 * Only a non-empty list enables the volume discount tooltip.
	 */
	List<DiscRange> volumeDiscountRanges = new ArrayList<>();
	/**
	 * Registered in onResume for the "viewRequestComplete" local broadcast. It drops every loaded
	 * stone and the selection, then reloads page 0.
	 */
	public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			resetCart();
		}
	};

	/**
	 * Used when the framework recreates the fragment; onCreate then restores listType and
	 * requestParams from the saved state.
	 */
	public CartFragment () {
	}

	//Intialize variables
	@SuppressLint("ValidFragment")
	public CartFragment ( SearchType listType ) {
		// Sets the instance mode and the static activeMode together, so code reading the static
		// mode sees the most recently constructed list type.
		this.listType = listType;
		this.currentListType = listType;
		activeMode = listType;
	}

	@SuppressLint("ValidFragment")
	public CartFragment ( JSONObject requestParams, SearchType listType ) {
		// Sets the mode through the other constructor first, then replaces the default empty
		// request body with the caller's criteria.
		this(listType);
		this.requestParams = requestParams;
	}

	public static void showSelectionTour () {
		// Delegates to the search results screen's tutorial.
		SearchResultsFragment.showTutorial();
	}

	public static void showActionTour () {
		if ( rootView != null ) {
			// FragmentManager.findFragment returns the fragment whose view is rootView, so the
			// confirm tutorial runs on the instance that owns the current layout.
			CartFragment fragment = FragmentManager.findFragment(rootView);
			fragment.showConfirmTutorial();
		}
	}

	/**
	 * Registers the download-complete receiver before the views are bound. It is unregistered in
	 * onDestroy.
	 */
	public void setUpCartView ( View view ) {
		// DownloadManager is fetched here because the download dialog enqueues into it. The
		// receiver is registered on the activity, so it gets ACTION_DOWNLOAD_COMPLETE for
		// downloads started from this screen.
		downloadManager = (DownloadManager) requireActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		requireActivity().registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// bindViews must run first, because every later step here reads the view fields it sets.
		bindViews(view);
		setClickListeners();
		updateViewVisibility();
		// The session must be loaded before refreshSummary, because refreshSummary may call
		// fetchStones, which sends userId in the body.
		loadUserSession();
		refreshSummary();
		handler = new Handler();
		// Non-cancelable, so a back press cannot dismiss it while it is showing.
		progressDialog = new ProgressDialog(requireContext());
		progressDialog.setCancelable(false);
		// Assigned last; onViewCreated shows and starts this shimmer as soon as setup returns, and
		// parseStoneList stops it once rows arrive.
		shimmerLayout = view.findViewById(R.id.shimmerSavedSearchLayout);
	}

	private void resetTotals () {
		// Clears the selection and every running total and writes zeros to the summary, but leaves
		// stoneList and discountList alone; the filter handlers clear those themselves before
		// calling this. pageNumber goes back to 0 because the handlers fetch with it right after.
		pageNumber = 0;
		selectedStoneList.clear();
		selectedCount = 0;
		totalsLayout.setVisibility(View.GONE);
		finalDiscount = 0;
		finalPricePerCarat = 0;
		totalCarat = 0;
		totalDiscountedPrice = 0;
		totalRapValue = 0;
		finalTotal = 0;
		totalRapRate = 0;
		oldTotal = 0;
		oldDiscount = 0;
		totalPrice = 0;
		finalDiscountAmount = 0;
		finalDiscountPercent = 0;
		avgRapRate = 0;
		oldTotalDiscountView.setText("0");
		oldPricePerCaratView.setText("0");
		oldPricePerCaratView.setVisibility(View.GONE);
		oldTotalDiscountView.setVisibility(View.GONE);
		// Unchecking the select-all box can run its listener, which deselects each loaded stone;
		// each stone's early return in toggleStoneSelection keeps the zeroed totals unchanged.
		allStoneCheckBox.setChecked(false);
		stoneCountView.setText(String.valueOf(selectedCount));
		// Every total has just been set to 0, so these branches all show "0.00". The NaN checks
		// mirror the display code in toggleStoneSelection.
		if ( Double.isNaN(totalCarat) ) {
			totalCaratView.setText("0");
		} else {
			totalCaratView.setText(twoDecimalFormat.format(Math.abs(totalCarat)));
		}
		if ( Double.isNaN(finalDiscount) ) {
			totalDiscountView.setText("0");
		} else {
			totalDiscountView.setText(twoDecimalFormat.format(finalDiscount));
		}
		if ( Double.isNaN(avgRapRate) ) {
			avgRapTotalView.setText("0");
		} else {
			avgRapTotalView.setText(twoDecimalFormat.format(avgRapRate));
		}
		if ( Double.isNaN(finalPricePerCarat) ) {
			pricePerCaratView.setText("0");
		} else {
			pricePerCaratView.setText(twoDecimalFormat.format(Math.abs(finalPricePerCarat)));
		}
		if ( Double.isNaN(finalTotal) ) {
			totalAllView.setText("0");
		} else {
			totalAllView.setText(twoDecimalFormat.format(Math.abs(finalTotal)));
		}
		// totalPrice is 0 at this point, so the else branch always runs and the WVD labels are
		// zeroed without a server call.
		if ( totalPrice > 0 ) {
			fetchWvdDetails(totalPrice);
		} else {
			commonFAmountView.setText("$0");
			commonFPercentView.setText("0%");
			wvdPercent = 0;
		}
		// Clearing first leaves exactly one pagination listener, so a scroll to the bottom
		// requests the next page once.
		stoneRecyclerView.clearOnScrollListeners();
		stoneRecyclerView.addOnScrollListener(new PaginationListener() {
			@Override
			public void onLoadMore () {
				loadMoreStones();
			}

			@Override
			public void onScrollUp () {
			}

			@Override
			public void onScrollDown () {
			}
		});
	}

	// Bid Term Apply API
	private void applyBidTerm ( String numb, String type, String days ) {
		// Sends the chosen sale type code as "numb". On status 200 it looks up the matching term
		// to get its percent and recomputes totalPrice with it; any other status just shows the
		// server message.
		String url = ApiUrls.changeConTermsUrl + userId;
		JSONObject parmas = new JSONObject();
		try {
			parmas.put("numb", numb);
			JsonApi.putJson(requireActivity(), url, parmas, true, new ResponseCallback() {
				@Override
				public void onError ( String errorMessage ) {
					// The reply can arrive after the fragment is detached; requireActivity would
					// throw then, so the callback returns early.
					if ( getActivity() == null ) return;
					DialogHelper.showToast(requireActivity(), errorMessage);
				}

				@Override
				public void onSuccess ( String json ) {
					if ( getActivity() == null ) return;
					try {
						JSONObject jsonObject = new JSONObject(json);
						int status = jsonObject.getInt("status");
						String message = jsonObject.getString("message");
						if ( status == 200 ) {
							// Defaults to "0" when no loaded term matches both the name and the
							// days (compared case-insensitively). selectedBidTerm is then left
							// unchanged, and the toast reports a 0% discount.
							String termValue = "0";
							if ( bidTermsList.size() > 0 ) {
								for ( int i = 0; i < bidTermsList.size(); i++ ) {
									if ( bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(type) ) {
										if ( bidTermsList.get(i).getWebTYPEDAYS().equalsIgnoreCase(days) ) {
											termValue = bidTermsList.get(i).getSaleTYPEVALUE();
											selectedBidTerm = bidTermsList.get(i);
											break;
										}
									}
								}
							}
							Toast.makeText(requireActivity(), "you will get " + termValue + "% additional discount", Toast.LENGTH_LONG).show();
							// With no stone selected there is nothing to recompute; the new
							// percent is applied on the next selection through selectedBidTerm.
							if ( discountList.size() > 0 ) {
								recalcDiscount(Double.parseDouble(termValue));
							}
						} else {
							DialogHelper.showToast(requireActivity(), message);
						}
					} catch ( JSONException e ) {
						e.printStackTrace();
						DialogHelper.showToast(requireActivity(), e.getMessage());
					}
				}
			});
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
	}

	// On Click of Stone
	private void toggleStoneSelection ( int pos, boolean isChk ) {
		// Updates the totals and discountList for one stone at pos in stoneList. The
		// already-selected test compares serial numbers with String.matches, so the loaded stone's
		// serial is used as a regular expression pattern, and a repeated check for the same stone
		// is detected and not counted twice.
		boolean isAlready = false;
		for ( int i = 0; i < selectedStoneList.size(); i++ ) {
			if ( selectedStoneList.get(i).getSerialNo().matches(stoneList.get(pos).getSerialNo()) ) {
				isAlready = true;
			}
		}
		// Deselecting a stone that was never counted only clears its flag. This lets select-all
		// unchecking walk every loaded stone without subtracting stones missing from the totals.
		if ( !isChk && !isAlready ) {
			stoneList.get(pos).setSelected(false);
			return;
		}
		try {
			SearchResult item = stoneList.get(pos);
			double rapRate = Double.parseDouble(item.getRapRate());
			// Term percent from the user's sale type, or 0 when no term or value is known. It
			// scales each stone's contribution to totalPrice.
			double termValue = 0;
			if ( selectedBidTerm != null ) {
				if ( selectedBidTerm.getSaleTYPEVALUE() != null )
					termValue = Double.parseDouble(selectedBidTerm.getSaleTYPEVALUE());
			}
			item.setSelected(isChk);
			if ( !item.isSelected() ) {
				// List.remove(Object) drops the first entry equal to this stone object; the
				// subtractions below reverse exactly what the add branch added.
				selectedStoneList.remove(stoneList.get(pos));
				selectedCount--;
				double weight = Double.parseDouble(item.getWeight());
				double total = Double.parseDouble(item.getTotal());
				double v = Double.parseDouble(item.getRapRate());
				double gRap = Double.parseDouble(item.getgRap());
				// A 0.5 percent deduction applies to stones without a view request. For example
				// viewReqPer is (100 - 0.5) / 100 = 0.995, and gRap 10000 at disc 40 gives 6000 *
				// 0.995 = 5970 per carat.
				double viewReqPrice = 0.5;
				if ( item.isHasViewRequest() ) {
					viewReqPrice = 0.0;
				}
				double discount = Double.parseDouble(item.getDisc());
				double discountedRate = gRap * (100 - discount) / 100;
				double viewReqPer = (100 - viewReqPrice) / 100;
				discountedRate = discountedRate * viewReqPer;

				totalCarat = totalCarat - weight;
				totalDiscountedPrice = totalDiscountedPrice - discountedRate * weight;
				totalRapValue = totalRapValue - weight * gRap;
				finalTotal = finalTotal - total;
				totalRapRate = totalRapRate - v * weight;

				// For example total 9000 with a 2 percent term and no view request removes 9000 *
				// 0.98 * 0.995 = 8775.9 from totalPrice.
				double termsPercent = (100 - termValue) / 100;
				totalPrice = totalPrice - total * termsPercent * viewReqPer;
				// These are recomputed by applyDiscountPercent when the WVD estimate for the new
				// totalPrice arrives.
				finalDiscountAmount = 0;
				finalDiscountPercent = 0;
				boolean isMatching = false;
				int matchIndex = -1;
				// Finds the first Discount with the same pktMasterId as this stone and removes it,
				// so discountList keeps one entry per selected stone.
				for ( int i = 0; i < stoneList.size(); i++ ) {
					for ( int j = 0; j < discountList.size(); j++ ) {
						if ( item.getPktMasterId().equals(discountList.get(j).getPktMasterId()) ) {
							isMatching = true;
							matchIndex = j;
							break;
						}
					}
					if ( isMatching ) {
						break;
					}
				}
				discountList.remove(matchIndex);
			} else {
				// Guards against counting a stone twice, for example when select-all re-runs over
				// stones that are already selected.
				if ( !isAlready ) {
					selectedStoneList.add(stoneList.get(pos));
					selectedCount++;
					double weight = Double.parseDouble(item.getWeight());
					double total = Double.parseDouble(item.getTotal());
					double v = Double.parseDouble(item.getRapRate());
					double gRap = Double.parseDouble(item.getgRap());
					double viewReqPrice = 0.5;
					if ( item.isHasViewRequest() ) {
						viewReqPrice = 0.0;
					}
					// Same factors as the removal branch, so a select followed by a deselect
					// brings totalPrice back to where it started.
					double termsPercent = (100 - termValue) / 100;
					double viewReqPer = (100 - viewReqPrice) / 100;
					totalPrice = totalPrice + total * termsPercent * viewReqPer;
					double discount = Double.parseDouble(item.getDisc());
					double discountedRate = gRap * (100 - discount) / 100;
					discountedRate = discountedRate * viewReqPer;
					totalCarat = totalCarat + weight;
					totalDiscountedPrice = totalDiscountedPrice + discountedRate * weight;
					totalRapValue = totalRapValue + weight * gRap;
					finalTotal = finalTotal + total;
					totalRapRate = totalRapRate + v * weight;
					// Snapshot of the stone's fields taken at selection time. The actions send
					// these values, such as pktMasterId, search id and urls, rather than
					// re-reading stoneList.
					discountList.add(new Discount(item.getUserDiscount(), item.isHasViewRequest(), item.getTotal(), item.getAlternateMp4Url(), item.getStoneVideo(), item.getImageUrl(), item.getCertificateUrl(), item.getStock(), item.getSerialNo(), item.getDisc(), item.isAvailableInAddToCart(), item.getSearchId(), item.isAvailableInWishList(), item.getPktMasterId(), item.getCarat(), Double.parseDouble(item.getgRap()), item.isInLab(), item.isHold()));
				}
			}
		} catch ( Exception in ) {
			in.printStackTrace();
		}
		avgRapRate = 0;
		// When the count reaches zero every sum is forced back to exactly 0, dropping the
		// floating-point residue left by repeated subtraction.
		if ( selectedCount <= 0 ) {
			selectedCount = 0;
			totalsLayout.setVisibility(View.GONE);
			finalDiscount = 0;
			finalPricePerCarat = 0;
			totalCarat = 0;
			totalDiscountedPrice = 0;
			totalRapValue = 0;
			finalTotal = 0;
			totalRapRate = 0;
			oldTotal = 0;
			oldDiscount = 0;
			totalPrice = 0;
			finalDiscountAmount = 0;
			finalDiscountPercent = 0;
			avgRapRate = 0;
			oldTotalDiscountView.setText("0");
			oldPricePerCaratView.setText("0");
			oldPricePerCaratView.setVisibility(View.GONE);
			oldTotalDiscountView.setVisibility(View.GONE);
			allStoneCheckBox.setChecked(false);
		} else {
			// Example: stones (1.0 ct, rap 10000, total 6000) and (0.5 ct, rap 8000, total 2800)
			// give totalRapRate 14000 and finalTotal 8800. finalDiscount is (1 - 8800/14000) * 100
			// = 37.14, avgRapRate is 14000/1.5 = 9333.33, and price per carat is 9333.33 * 0.6286
			// = 5866.67, which equals 8800/1.5.
			finalDiscount = (1 - (finalTotal / totalRapRate)) * 100;
			avgRapRate = totalRapRate / totalCarat;
			finalPricePerCarat = avgRapRate * ((100 - finalDiscount) / 100);
		}
		stoneCountView.setText(String.valueOf(selectedCount));
		// The NaN checks cover divisions by a zero total, for example when every selected stone
		// has weight 0; the label then shows "0".
		if ( Double.isNaN(totalCarat) ) {
			totalCaratView.setText("0");
		} else {
			totalCaratView.setText(twoDecimalFormat.format(Math.abs(totalCarat)));
		}
		if ( Double.isNaN(finalDiscount) ) {
			totalDiscountView.setText("0");
		} else {
			totalDiscountView.setText(twoDecimalFormat.format(finalDiscount));
		}
		if ( Double.isNaN(avgRapRate) ) {
			avgRapTotalView.setText("0");
		} else {
			avgRapTotalView.setText(twoDecimalFormat.format(avgRapRate));
		}
		if ( Double.isNaN(finalPricePerCarat) ) {
			pricePerCaratView.setText("0");
		} else {
			pricePerCaratView.setText(twoDecimalFormat.format(Math.abs(finalPricePerCarat)));
		}
		if ( Double.isNaN(finalTotal) ) {
			totalAllView.setText("0");
		} else {
			totalAllView.setText(twoDecimalFormat.format(Math.abs(finalTotal)));
		}
		// Only a positive amount is sent for an estimate; the reply fills commonFAmountView and
		// commonFPercentView through applyDiscountPercent.
		if ( totalPrice > 0 ) {
			fetchWvdDetails(totalPrice);
		} else {
			commonFAmountView.setText("$0");
			commonFPercentView.setText("0%");
			wvdPercent = 0;
		}
		//Select All Stones
		if ( selectedStoneList.size() == 0 ) {
			allStoneCheckBox.setChecked(false);
		}
		// Compares with the loaded rows only, not totalStoneCount, so the box shows checked once
		// every loaded stone is selected. Checking it here runs its listener, which adds nothing
		// because each stone is already selected.
		if ( selectedStoneList.size() == stoneList.size() ) {
			allStoneCheckBox.setChecked(true);
		} else {
			// The listener is detached while the box is unchecked here, so this programmatic
			// change does not deselect every stone. It is then reinstalled with the same logic as
			// the one set in bindViews.
			allStoneCheckBox.setOnCheckedChangeListener(null);
			allStoneCheckBox.setChecked(false);
			allStoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked ) {
					if ( isChecked ) {
						for ( int i = 0; i < stoneList.size(); i++ ) {
							stoneList.get(i).setSelected(true);
							stoneAdapter.notifyDataSetChanged();
						}

					} else {
						for ( int i = 0; i < stoneList.size(); i++ ) {
							stoneList.get(i).setSelected(false);
							stoneAdapter.notifyDataSetChanged();
						}
					}
					for ( int i = 0; i < stoneList.size(); i++ ) {
						toggleStoneSelection(i, isChecked);
					}
				}
			});
		}
	}

	//Load user session values
	private void loadUserSession () {
		// userId goes into most URLs and request bodies. HashMap.get returns null for any key the
		// session does not hold.
		sessionManager = new SessionManager(requireActivity());
		HashMap<String, String> user = sessionManager.getUserDetails();
		userId = user.get("uId");
		userIdOfUser = user.get("idOfUser");
		userEmail = user.get("email");
	}

	//Toolbar Title
	private void updateTitle () {
		// SearchType.valueOf resolves the constant by its exact name and throws
		// IllegalArgumentException if none exists. The count shown is totalStoneCount, which only
		// the cart reply sets, and the offer and confirmed modes also hide both bottom bars.
		if ( listType.equals(SearchType.valueOf("CartStone")) ) {
			UiUtils.setActionBarTitle(requireActivity(), getResources().getString(R.string.cartTilte) + "(" + totalStoneCount + ")");
			bottomUpLayout.setVisibility(View.VISIBLE);
		} else if ( listType.equals(SearchType.valueOf("OfferDiscStone")) ) {
			if ( sendSearchResultsFlag ) {
				UiUtils.setActionBarTitle(requireActivity(), getResources().getString(R.string.offerSent) + "(" + totalStoneCount + ")");
			} else {
				UiUtils.setActionBarTitle(requireActivity(), getResources().getString(R.string.offerRecv) + "(" + totalStoneCount + ")");
			}
			bottomUpLayout.setVisibility(View.GONE);
			totalNewLayout.setVisibility(View.GONE);
		} else if ( listType.equals(SearchType.valueOf("WishListStone")) ) {
			UiUtils.setActionBarTitle(requireActivity(), getResources().getString(R.string.wishList) + "(" + totalStoneCount + ")");
			bottomUpLayout.setVisibility(View.VISIBLE);
		} else if ( listType.equals(SearchType.valueOf("ConfirmStone")) ) {
			UiUtils.setActionBarTitle(requireActivity(), getResources().getString(R.string.confirmed) + "(" + totalStoneCount + ")");
			bottomUpLayout.setVisibility(View.GONE);
			totalNewLayout.setVisibility(View.GONE);
		} else if ( listType.equals(SearchType.valueOf("newArrival")) ) {
			UiUtils.setActionBarTitle(requireActivity(), getResources().getString(R.string.newArrivalsTilte) + "(" + totalStoneCount + ")");
			bottomUpLayout.setVisibility(View.VISIBLE);
		} else {
			UiUtils.setActionBarTitle(requireActivity(), getResources().getString(R.string.searchResults) + "(" + totalStoneCount + ")");
		}
	}

	private void updateViewVisibility () {
		// The lab flag is checked second, so it wins over the confirmed argument. The remaining
		// action icons and the bottom bar are shown in every mode.
		if ( confirmedStoneFlag != null ) {
			confirmLayout.setVisibility(View.VISIBLE);
		}
		if ( isLabAlert ) {
			confirmLayout.setVisibility(View.GONE);
		}
		deleteImage.setVisibility(View.VISIBLE);
		bottomUpLayout.setVisibility(View.VISIBLE);
		confirmFromCartImage.setVisibility(View.VISIBLE);
		shippingSummaryImage.setVisibility(View.VISIBLE);
	}

	private void applyDiscountPercent ( double discountPercent ) {
		// Takes the WVD percent off totalPrice, then finds the percent below the selection's gRap
		// value: the expression reduces to 100 - 100 * amount / totalRapValue. For example
		// totalPrice 8775.9 at 1 percent gives 8688.14, and with totalRapValue 15000 the result is
		// 42.08%.
		double amount = totalPrice - (discountPercent / 100) * totalPrice;
		finalDiscountAmount = amount;
		finalDiscountPercent = 100 - (1 * finalDiscountAmount / totalCarat) / ((totalRapValue / totalCarat) / 100);
		if ( Double.isNaN(finalDiscountAmount) ) {
			commonFAmountView.setText("$0");
		} else {
			// String.format follows the default locale, so the decimal separator shown may be a
			// comma.
			commonFAmountView.setText("$" + String.format("%.2f", finalDiscountAmount));
		}
		if ( Double.isNaN(finalDiscountPercent) ) {
			commonFPercentView.setText("0%");
		} else {
			commonFPercentView.setText(String.format("%.2f", finalDiscountPercent) + "%");
		}
	}

	//Parsing JSON response from server
	@SuppressLint("NotifyDataSetChanged")
	private void parseStoneList ( JSONObject json ) {
		// Appends the reply's rows to stoneList and never clears it; callers clear the list before
		// requesting page 0. Status 200 is needed, any other status shows the server message, and
		// a JSON error stops at the failing row with the earlier rows of the page already added.
		try {
			int status = json.getInt("status");
			if ( status == HttpURLConnection.HTTP_OK ) {
				// The cart endpoint wraps rows in data.content and supplies totalElements, which
				// loadMoreStones compares against; the other endpoints return the rows directly as
				// data.
				if ( listType.equals(SearchType.valueOf("CartStone")) ) {
					JSONObject jsonObject = json.getJSONObject("data");
					stoneArray = jsonObject.getJSONArray("content");
					totalStoneCount = jsonObject.getInt("totalElements");
					updateTitle();
				} else {
					stoneArray = json.getJSONArray("data");
				}
				//Set Values to model
				if ( stoneArray.length() > 0 ) {
					shimmerLayout.stopShimmer();
					stoneRecyclerView.setVisibility(View.VISIBLE);
					shimmerLayout.setVisibility(View.GONE);
					noFoundLayout.setVisibility(View.GONE);
					if ( listType != null && listType.equals(SearchType.valueOf("SearchStone")) ) {
						moreImage300.setVisibility(View.GONE);
						noStoneImage.setVisibility(View.GONE);
						notifyLayout.setVisibility(View.GONE);
					}
					for ( int i = 0; i < stoneArray.length(); i++ ) {
						JSONObject jsonObject = stoneArray.getJSONObject(i);
						currentStone = new SearchResult();
						// For each optional key, has() alone lets a JSON null through, so most
						// reads also check isNull before reading a number or object. Absent values
						// fall back to "-", "*", "" or 0 for the adapter.
						if ( jsonObject.has("id") ) {
							currentStone.setSearchId(jsonObject.getString("id"));
						} else {
							currentStone.setSearchId("-");
						}
						if ( jsonObject.has("offerDiscount") && !jsonObject.isNull("offerDiscount") ) {
							currentStone.setWishListOfferedDiscount(jsonObject.getDouble("offerDiscount"));
						} else {
							currentStone.setWishListOfferedDiscount(0);
						}

						if ( jsonObject.has("difference") && !jsonObject.isNull("difference") ) {
							currentStone.setWishListDifference(jsonObject.getDouble("difference"));
						} else {
							currentStone.setWishListDifference(0);
						}

						if ( jsonObject.has("userDiscount") && !jsonObject.isNull("userDiscount") ) {
							currentStone.setUserDiscount(jsonObject.getDouble("userDiscount"));
						} else {
							currentStone.setUserDiscount(0);
						}

						// Confirmed rows take their discount from the row itself; every other mode
						// reads pktMaster "disc" further down, so exactly one of the two sets it.
						if ( listType.equals(SearchType.valueOf("ConfirmStone")) ) {
							if ( jsonObject.has("discount") ) {
								currentStone.setDisc(twoDecimalFormat.format(jsonObject.getDouble("discount")));
							} else {
								currentStone.setDisc("0");
							}
						}
						currentStone.setSentDiscount(sendSearchResultsFlag);

						if ( jsonObject.has("totalPriceNew") ) {
							currentStone.setTotalPriceNew(jsonObject.getDouble("totalPriceNew"));
						} else {
							currentStone.setTotalPriceNew(0);
						}
						if ( jsonObject.has("userPerCaratePrice") && !jsonObject.isNull("userPerCaratePrice") ) {
							currentStone.setUserPerCaratePrice(jsonObject.getDouble("userPerCaratePrice"));
						} else {
							currentStone.setUserPerCaratePrice(0);
						}
						if ( jsonObject.has("perCaratePriceNew") && !jsonObject.isNull("perCaratePriceNew") ) {
							currentStone.setPerCaratePriceNew(jsonObject.getDouble("perCaratePriceNew"));
						} else {
							currentStone.setPerCaratePriceNew(0);
						}

						if ( jsonObject.has("discountNew") && !jsonObject.isNull("discountNew") ) {
							currentStone.setDiscountNew(jsonObject.getDouble("discountNew"));
						} else {
							currentStone.setDiscountNew(0);
						}

						// For modes other than cart, search and wishlist, the record count from
						// the row is shown in the counter, and only while sendSearchResultsFlag is
						// set.
						if ( jsonObject.has("totalNoOfRecords") && !jsonObject.isNull("totalNoOfRecords") ) {
							int totalRecords = jsonObject.getInt("totalNoOfRecords");

							if ( listType != null ) {
								if ( !listType.equals(SearchType.valueOf("CartStone")) &&
										!listType.equals(SearchType.valueOf("SearchStone")) &&
										!listType.equals(SearchType.valueOf("WishListStone")) ) {
									if ( sendSearchResultsFlag ) {
										stoneCountView.setText(String.valueOf(totalRecords));
									}
								}
							}
							updateTitle();
						}
						// getJSONObject throws when pktMaster is missing, which sends control to
						// the catch below, and the adapter is then not notified for this page.
						JSONObject pktMaster = jsonObject.getJSONObject("pktMaster");
						// Handle unique  Id programmatically
						stoneIdCounter++;
						currentStone.setId(stoneIdCounter);

						if ( pktMaster.has("mapOfOtherDetails") && !pktMaster.isNull("mapOfOtherDetails") ) {
							JSONObject mapOfOtherDetailsObj = pktMaster.getJSONObject("mapOfOtherDetails");
							if ( mapOfOtherDetailsObj.has("offerObj") && !mapOfOtherDetailsObj.isNull("offerObj") ) {
								JSONObject offerObj = mapOfOtherDetailsObj.getJSONObject("offerObj");
								if ( offerObj.has("userDiscount") && !offerObj.isNull("userDiscount") ) {
									currentStone.setUserDiscount(offerObj.getDouble("userDiscount"));
								}
							}
							// When the details map exists but lacks this key, the flag defaults to
							// true; with no map at all, the stone's setter is not called.
							if ( mapOfOtherDetailsObj.has("isflourColor") && !mapOfOtherDetailsObj.isNull("isflourColor") ) {
								if ( mapOfOtherDetailsObj.getBoolean("isflourColor") ) {
									currentStone.setIsflourColor(true);
								} else {
									currentStone.setIsflourColor(false);
								}
							} else {
								currentStone.setIsflourColor(true);
							}
						}
						if ( pktMaster.has("id") ) {
							currentStone.setPktMasterId(pktMaster.getString("id"));
						} else {
							currentStone.setPktMasterId("-");
						}
						if ( pktMaster.has("shapeImage") ) {
							String shapeImage = ApiUrls.shapeImageUrl + pktMaster.getString("shapeImage");
							currentStone.setShapeImageUrl(shapeImage);
						} else {
							currentStone.setShapeImageUrl("");
						}
						if ( pktMaster.has("codeOfShape") ) {
							String shape = pktMaster.getString("codeOfShape");
							currentStone.setStoneName(shape);
						} else {
							currentStone.setStoneName("");
						}
						if ( pktMaster.has("stoneId") ) {
							currentStone.setStock(pktMaster.getString("stoneId"));
							this.stoneIdText = pktMaster.getString("stoneId");
						} else {
							currentStone.setStock("-");
						}
						if ( pktMaster.has("serialNo") ) {
							currentStone.setSerialNo(pktMaster.getString("serialNo"));
						} else {
							currentStone.setSerialNo("-");
						}
						if ( pktMaster.has("codeOfColorForDisplay") ) {
							String color = pktMaster.getString("codeOfColorForDisplay");
							currentStone.setColor(color);
						} else {
							currentStone.setColor("-");
						}
						if ( pktMaster.has("country") ) {
							String country = pktMaster.getString("country");
							currentStone.setLocation(country);
						} else {
							currentStone.setLocation("-");
						}
						if ( pktMaster.has("flourColor") ) {
							String fColor = pktMaster.getString("flourColor");
							currentStone.setflourcolor(fColor);
						} else {
							currentStone.setflourcolor("-");
						}
						if ( pktMaster.has("codeOfClarity") ) {
							currentStone.setClarity(pktMaster.getString("codeOfClarity"));
						} else {
							currentStone.setClarity("*");
						}
						if ( pktMaster.has("codeOfCut") ) {
							currentStone.setCut(pktMaster.getString("codeOfCut"));
						} else {
							currentStone.setCut("*");
						}
						if ( pktMaster.has("codeOfPolish") ) {
							currentStone.setPolish(pktMaster.getString("codeOfPolish"));
						} else {
							currentStone.setPolish("");
						}
						if ( pktMaster.has("codeOfSymmentry") ) {
							currentStone.setSymmetry(pktMaster.getString("codeOfSymmentry"));
						} else {
							currentStone.setSymmetry("");
						}
						if ( pktMaster.has("fColor") ) {
							currentStone.setFancyColor(true);
						} else {
							currentStone.setFancyColor(false);
						}
						// setInscription receives false when an inscription text is present and
						// true when it is null, empty or absent.
						if ( pktMaster.has("inscription") && !pktMaster.isNull("inscription") ) {
							if ( !pktMaster.getString("inscription").isEmpty() ) {
								currentStone.setInscription(false);
							} else {
								currentStone.setInscription(true);
							}
						} else {
							currentStone.setInscription(true);
						}
						// Three rap values are kept apart: gRapAsRapRate is stored as rap for
						// display, gRap drives totalRapValue and the blind discount, and rapRate
						// drives totalRapRate and the average.
						if ( pktMaster.has("gRapAsRapRate") ) {
							double gRap = pktMaster.getDouble("gRapAsRapRate");
							currentStone.setRap(twoDecimalFormat.format(gRap));
						} else {
							currentStone.setRap("0");
						}
						if ( pktMaster.has("gRap") && !pktMaster.isNull("gRap") ) {
							double region = pktMaster.getDouble("gRap");
							String regionValue = twoDecimalFormat.format(region);
							currentStone.setgRap(regionValue);
						} else {
							currentStone.setgRap("0.0");
						}
						if ( pktMaster.has("rapRate") ) {
							double rapRate = pktMaster.getDouble("rapRate");
							currentStone.setRapRate(twoDecimalFormat.format(rapRate));
						} else {
							currentStone.setRapRate("0");
						}
						if ( !listType.equals(SearchType.valueOf("ConfirmStone")) ) {
							if ( pktMaster.has("disc") && !pktMaster.isNull("disc") ) {
								double disc = pktMaster.getDouble("disc");
								String discValue = twoDecimalFormat.format(disc);
								currentStone.setDisc(discValue);
							} else {
								currentStone.setDisc("0");
							}
						}

						// The stone total feeds finalTotal and, scaled by the term and
						// view-request factors, totalPrice.
						if ( pktMaster.has("totalPrice") ) {
							double total = pktMaster.getDouble("totalPrice");
							currentStone.setTotal(twoDecimalFormat.format(total));
						} else {
							currentStone.setTotal("0");
						}
						// The per-carat price is stored through setCarat while the weight comes
						// from "carat" below; the totals use the weight.
						if ( pktMaster.has("perCaratePrice") ) {
							double perCarat = pktMaster.getDouble("perCaratePrice");
							currentStone.setCarat(carotFormat.format(perCarat));
						} else {
							currentStone.setCarat("0");
						}
						if ( pktMaster.has("carat") ) {
							double weight = pktMaster.getDouble("carat");
							currentStone.setWeight(twoDecimalFormat.format(weight));
						} else {
							currentStone.setWeight("0");
						}
						if ( pktMaster.has("Shape") ) {
							String shape = pktMaster.getString("Shape");
							currentStone.setShapeName(shape);
						} else {
							currentStone.setShapeName("-");
						}
						if ( pktMaster.has("isAvailableInOfferedDiscount") && !pktMaster.isNull("isAvailableInOfferedDiscount") ) {
							isAvailableInOfferedDiscount = pktMaster.getBoolean("isAvailableInOfferedDiscount");
						}
						if ( pktMaster.has("isAvailableInAddToCart") && !pktMaster.isNull("isAvailableInAddToCart") ) {
							isAvailableInAddToCart = pktMaster.getBoolean("isAvailableInAddToCart");
							currentStone.setAvailableInAddToCart(isAvailableInAddToCart);
						}
						if ( pktMaster.has("isAvailableInWishList") && !pktMaster.isNull("isAvailableInWishList") ) {
							isAvailableInWishList = pktMaster.getBoolean("isAvailableInWishList");
							currentStone.setAvailableInWishList(isAvailableInWishList);
						}
						if ( pktMaster.has("isInLab") && !pktMaster.isNull("isInLab") ) {
							boolean isInLab = pktMaster.getBoolean("isInLab");
							currentStone.setInLab(isInLab);
						}
						if ( pktMaster.has("saveVideoUrl") && !pktMaster.isNull("saveVideoUrl") ) {
							String videoUrl = pktMaster.getString("saveVideoUrl");
							currentStone.setStoneVideo(videoUrl);
						} else {
							currentStone.setStoneVideo("");
						}
						if ( pktMaster.has("alternateMp4Url") && !pktMaster.isNull("alternateMp4Url") ) {
							String altVideoUrl = pktMaster.getString("alternateMp4Url");
							currentStone.setAlternateMp4Url(altVideoUrl);
						} else {
							currentStone.setAlternateMp4Url("");
						}
						if ( pktMaster.has("imageUrl") && !pktMaster.isNull("imageUrl") ) {
							String imageUrl = pktMaster.getString("imageUrl");
							currentStone.setImageUrl(imageUrl);
						} else {
							currentStone.setImageUrl("");
						}
						if ( pktMaster.has("certificateUrl") && !pktMaster.isNull("certificateUrl") ) {
							String certificateUrl = pktMaster.getString("certificateUrl");
							currentStone.setCertificateUrl(certificateUrl);
						} else {
							currentStone.setCertificateUrl("");
						}
						// Marked stones show the top bar with their badge and set a has-flag, so
						// refreshSummary can show the badge again when the view is rebuilt. The
						// in-viewing badge is set to GONE even when such stones exist.
						if ( pktMaster.has("isHold") && !pktMaster.isNull("isHold") ) {
							boolean isHold = pktMaster.getBoolean("isHold");
							if ( isHold ) {
								hasHoldStone = true;
								topLinearLayout.setVisibility(View.VISIBLE);
								businessBadge.setVisibility(View.VISIBLE);
							}
							currentStone.setHold(isHold);
						}
						if ( pktMaster.has("isEbid") && !pktMaster.isNull("isEbid") ) {
							boolean isEbidStatus = pktMaster.getBoolean("isEbid");
							if ( isEbidStatus ) {
								hasEbidStone = true;
								topLinearLayout.setVisibility(View.VISIBLE);
								activeBidBadge.setVisibility(View.VISIBLE);
							}
							currentStone.setEbidActive(isEbidStatus);
						}
						if ( pktMaster.has("twinNoSoftware") && !pktMaster.isNull("twinNoSoftware") ) {
							Integer twinNo = pktMaster.getInt("twinNoSoftware");
							if ( twinNo > 0 ) {
								currentStone.setTwin(true);
								hasTwinStone = true;
								topLinearLayout.setVisibility(View.VISIBLE);
								twinBadge.setVisibility(View.VISIBLE);
							} else {
								currentStone.setTwin(false);
							}
						} else {
							currentStone.setTwin(false);
						}
						// In the new-arrival list every row is new by definition, so the flag and
						// its badge are skipped there.
						if ( !listType.equals(SearchType.valueOf("newArrival")) ) {
							if ( pktMaster.has("isNewArrival") && !pktMaster.isNull("isNewArrival") ) {
								boolean isNewArr = pktMaster.getBoolean("isNewArrival");
								if ( isNewArr ) {
									hasNewArrivalStone = true;
									topLinearLayout.setVisibility(View.VISIBLE);
									newArrivalBadge.setVisibility(View.VISIBLE);
								}
								currentStone.setNewArrival(isNewArr);
							}
						}
						if ( pktMaster.has("isRevised") && !pktMaster.isNull("isRevised") ) {
							boolean isRevised = pktMaster.getBoolean("isRevised");
							if ( isRevised ) {
								hasRevisedStone = true;
								topLinearLayout.setVisibility(View.VISIBLE);
								revisedBadge.setVisibility(View.VISIBLE);
							}
							currentStone.setRevised(isRevised);
						}
						if ( pktMaster.has("isInViewing") && !pktMaster.isNull("isInViewing") ) {
							boolean isInViewing = pktMaster.getBoolean("isInViewing");
							if ( isInViewing ) {
								hasInViewStone = true;
								topLinearLayout.setVisibility(View.VISIBLE);
								inViewBadge.setVisibility(View.GONE);
							}
							currentStone.setisInViewing(isInViewing);
						}
						if ( pktMaster.has("isPhygitalActive") && !pktMaster.isNull("isPhygitalActive") ) {
							boolean isPhygitalActive = pktMaster.getBoolean("isPhygitalActive");
							currentStone.setPhygitalActive(isPhygitalActive);
						} else {
							currentStone.setPhygitalActive(false);
						}
						if ( pktMaster.has("lab") && !pktMaster.isNull("lab") ) {
							String lab = pktMaster.getString("lab");
							currentStone.setLab(lab);
						} else {
							currentStone.setLab("-");
						}
						if ( pktMaster.has("certNo") && !pktMaster.isNull("certNo") ) {
							String certNo = pktMaster.getString("certNo");
							currentStone.setReport(certNo);
						} else {
							currentStone.setReport("-");
						}
						if ( pktMaster.has("codeOfFluorescence") ) {
							String f = pktMaster.getString("codeOfFluorescence");
							currentStone.setFlorescence(f);
						} else {
							currentStone.setFlorescence("*");
						}
						// Builds "L-W*H" from the three sizes, for example 6.5, 6.52 and 4.01 give
						// "6.5-6.52*4.01". A missing size leaves its slot empty, such as "-*" when
						// all three are absent.
						String length = "", width = "", height = "";
						if ( pktMaster.has("length") && !pktMaster.isNull("length") ) {
							double value = pktMaster.getDouble("length");
							length = priceFormat.format(value);
						}
						if ( pktMaster.has("width") && !pktMaster.isNull("width") ) {
							double value = pktMaster.getDouble("width");
							width = priceFormat.format(value);
						}
						if ( pktMaster.has("height") && !pktMaster.isNull("height") ) {
							double value = pktMaster.getDouble("height");
							height = priceFormat.format(value);
						}
						currentStone.setMeasurement(length + "-" + width + "*" + height);
						if ( pktMaster.has("tablePercentage") && !pktMaster.isNull("tablePercentage") ) {
							double tablePer = pktMaster.getDouble("tablePercentage");
							currentStone.setTablePercentage(priceFormat.format(tablePer));
						} else {
							currentStone.setTablePercentage("");
						}
						if ( pktMaster.has("totDepth") && !pktMaster.isNull("totDepth") ) {
							double depth = pktMaster.getDouble("totDepth");
							currentStone.setTotDepth(priceFormat.format(depth));
						} else {
							currentStone.setTotDepth("");
						}
						if ( pktMaster.has("ratio") && !pktMaster.isNull("ratio") ) {
							double ratio = pktMaster.getDouble("ratio");
							currentStone.setRatio(priceFormat.format(ratio));
						} else {
							currentStone.setRatio("");
						}
						if ( pktMaster.has("hasViewRequest") && !pktMaster.isNull("hasViewRequest") ) {
							boolean hasViewRequest = pktMaster.getBoolean("hasViewRequest");
							currentStone.setHasViewRequest(hasViewRequest);
						}
						if ( pktMaster.has("isInOffer") && !pktMaster.isNull("isInOffer") ) {
							boolean isInOffer = pktMaster.getBoolean("isInOffer");
							currentStone.setInOffer(isInOffer);
						} else {
							currentStone.setInOffer(false);
						}
						if ( pktMaster.has("isInWishlist") && !pktMaster.isNull("isInWishlist") ) {
							boolean isInWishlist = pktMaster.getBoolean("isInWishlist");
							if ( isInWishlist ) {
								currentStone.setInWishlist(true);
							} else {
								currentStone.setInWishlist(false);
							}
						}
						if ( listType != null ) {
							if ( !listType.equals(SearchType.valueOf("WishListStone")) ) {
								// Only while the list is still empty and sent-discount mode is on,
								// outside the wishlist, the first row's server totals fill the
								// summary. They stay until a selection change recomputes the
								// summary locally.
								if ( stoneList.size() == 0 && sendSearchResultsFlag ) {
									if ( pktMaster.has("finalTCTS") ) {
										finalTcts = pktMaster.getDouble("finalTCTS");
										totalCaratView.setText(String.valueOf(twoDecimalFormat.format(finalTcts)));
									}
									if ( pktMaster.has("finalDiscountPercentage") ) {
										finalDiscount = pktMaster.getDouble("finalDiscountPercentage");
										totalDiscountView.setText(String.valueOf(twoDecimalFormat.format(finalDiscount)));
									}
									if ( pktMaster.has("finalRapRate") ) {
										avgRapTotalView.setText(String.valueOf(twoDecimalFormat.format(pktMaster.getDouble("finalRapRate"))));
									}
									if ( pktMaster.has("finalPriceOrFinalCarat") ) {
										pricePerCaratView.setText(twoDecimalFormat.format(Math.abs(pktMaster.getDouble("finalPriceOrFinalCarat"))));
									}
									if ( pktMaster.has("finalTotal") ) {
										totalAllView.setText(twoDecimalFormat.format(Math.abs(pktMaster.getDouble("finalTotal"))));
									}
								}
							}
						}
						stoneList.add(currentStone);
						// On later pages with select-all checked, each new row triggers selection
						// from index (pageNumber - 1) * 50. For page 2 that is index 50 onward;
						// rows already selected are skipped by the serial check, so only new rows
						// are added.
						if ( pageNumber != 0 ) {
							if ( allStoneCheckBox.isChecked() ) {
								for ( int j = (pageNumber - 1) * 50; j < stoneList.size(); j++ ) {
									stoneList.get(j).setSelected(true);
									toggleStoneSelection(j, true);
								}
							}
						}
					}
					// Notified once after the whole page, so the list redraws with every new row
					// at the same time.
					stoneAdapter.notifyDataSetChanged();
					if ( listType.equals(SearchType.valueOf("CartStone")) ) {
						// The preference is cleared before the tutorial starts, so a later load or
						// a reload does not show it again.
						if ( PrefsStore.isCartTutorial(requireActivity()) ) {
							PrefsStore.setCartTutorial(requireActivity(), false);
							if ( listType != null ) {
								if ( listType.equals(SearchType.valueOf("CartStone")) ) {
									showConfirmTutorial();
								}
							}
						}
					}
				} else {
					// An empty page changes the views only when nothing has been loaded at all.
					// Search mode shows the image and notify layouts, other modes show the
					// not-found text, and an empty later page leaves the list as it is.
					if ( stoneList.size() <= 0 ) {
						if ( listType != null ) {
							if ( listType.equals(SearchType.valueOf("SearchStone")) ) {
								shimmerLayout.stopShimmer();
								moreImage300.setVisibility(View.GONE);
								stoneRecyclerView.setVisibility(View.GONE);
								shimmerLayout.setVisibility(View.GONE);
								noStoneImage.setVisibility(View.VISIBLE);
								notifyLayout.setVisibility(View.VISIBLE);
								noFoundLayout.setVisibility(View.GONE);
							} else {
								shimmerLayout.stopShimmer();
								stoneRecyclerView.setVisibility(View.GONE);
								shimmerLayout.setVisibility(View.GONE);
								noStoneImage.setVisibility(View.GONE);
								notifyLayout.setVisibility(View.GONE);
								moreImage300.setVisibility(View.GONE);
								noFoundLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} else {
				String msg = json.getString("message");
				DialogHelper.showToast(requireActivity(), msg);
			}
		} catch ( JSONException e ) {
			e.printStackTrace();
			DialogHelper.showToast(requireActivity(), "Json Error" + e.getMessage());
		}
	}

	//Show  Volume Discount Tooltip
	private void showVolumeDiscountTooltip ( View anchorView ) {
		// Shown only when volume ranges exist. The range text is the list's toString with brackets
		// and commas replaced, for example "[a, b]" becomes " a b ", but its view is kept hidden,
		// so only volumeDiscountText is visible.
		int textColor = ContextCompat.getColor(requireActivity(), R.color.text_black);
		int tipSize = getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
		int cornerRadius = getResources().getDimensionPixelOffset(R.dimen.tip_radius);
		View view = getLayoutInflater().inflate(R.layout.volume_discount_tooltip_layout, null);
		TextView txtVolDisc = (TextView) view.findViewById(R.id.txtVolDisc);
		TextView txtVolDiscRange = (TextView) view.findViewById(R.id.txtVolDiscRange);
		if ( volumeDiscountRanges.size() > 0 ) {
			txtVolDisc.setText(volumeDiscountText);
			txtVolDiscRange.setVisibility(View.GONE);
			txtVolDiscRange.setText(volumeDiscountRanges.toString().replace("[", " ").replace(",", "").replace("]", ""));
		}
		// The tooltip is attached inside frameLayout and closes on touch or cancel.
		new Tooltip.TooltipBuilder(requireActivity())
				.anchor(anchorView, 1)
				.animate(new TooltipAnimation(4, 400))
				.autoAdjust(true)
				.content(view)
				.cancelable(true)
				.withShadow(true)
				.withTip(new Tooltip.TooltipStyle(tipSize, tipSize, textColor, cornerRadius))
				.into(frameLayout)
				.dismissOnTouch(true)
				.show();
	}

	//Show Shipping Cost Tooltip
	private void showShippingTooltip ( View anchorView ) {
		// Same builder settings as the volume tooltip, with a fixed layout and no data bound into
		// it.
		int textColor = ContextCompat.getColor(requireActivity(), R.color.text_black);
		int tipSize = getResources().getDimensionPixelSize(R.dimen.tip_dimen_regular);
		int cornerRadius = getResources().getDimensionPixelOffset(R.dimen.tip_radius);
		View view = getLayoutInflater().inflate(R.layout.shipping_cost_tooltip_cart_layout, null);
		new Tooltip.TooltipBuilder(requireActivity())
				.anchor(anchorView, 1)
				.animate(new TooltipAnimation(4, 400))
				.autoAdjust(true)
				.content(view)
				.cancelable(true)
				.withShadow(true)
				.withTip(new Tooltip.TooltipStyle(tipSize, tipSize, textColor, cornerRadius))
				.into(frameLayout)
				.dismissOnTouch(true)
				.show();
	}

	private void logOtherData ( String msg ) {
		// Sends a tracking line with userId and ignores both outcomes. The false argument is the
		// same one fetchStones passes as shouldLoader.
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("otherData", msg);
			JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveUserTrackingUrl, params, false, new ResponseCallback() {
				@Override
				public void onError ( String s ) { }

				@Override
				public void onSuccess ( String s ) { }
			});
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	// Recalculate discount after applying bid term
	private void recalcDiscount ( double termsPercent ) {
		// Rebuilds totalPrice from discountList with a new term percent, using the same per-stone
		// factors as toggleStoneSelection. For example totals 9000 and 4000 at 1.5 percent with no
		// view requests give (9000 + 4000) * 0.985 * 0.995 = 12740.83, which is then sent for a
		// WVD estimate.
		totalPrice = 0;
		for ( int i = 0; i < discountList.size(); i++ ) {
			double viewReqPer;
			double viewReqPrice = 0.5;
			if ( discountList.get(i).isHasViewRequest() ) {
				viewReqPrice = 0.0;
			}
			viewReqPer = (100 - viewReqPrice) / 100;
			double total = Double.parseDouble(discountList.get(i).getTotal());
			totalPrice = totalPrice + (total * ((100 - termsPercent) / 100) * viewReqPer);
		}
		if ( totalPrice > 0 ) {
			fetchWvdDetails(totalPrice);
		} else {
			commonFAmountView.setText("$0");
			commonFPercentView.setText("0%");
			wvdPercent = 0;
		}
	}

	//Bind View
	private void bindViews ( View view ) {
		totalNewLayout = view.findViewById(R.id.display_totalNew);
		selectedTermView = view.findViewById(R.id.txtSelectedTermView);
		commonFPercentView = view.findViewById(R.id.txtCommonFPer);
		commonFAmountView = view.findViewById(R.id.txtCommonFAmount);
		editTermImage = view.findViewById(R.id.imgEditTermbottom);
		wvdBreakOutImage = view.findViewById(R.id.imgWvdBrekOut);
		lockTermImage = view.findViewById(R.id.imglockTerm);
		oldPricePerCaratView = view.findViewById(R.id.txtOldPricePerCarat);
		oldTotalDiscountView = view.findViewById(R.id.txtOldTotalDiscount);
		shippingSummaryImage = view.findViewById(R.id.imgShippingSummary);
		bottomUpCartLayout = view.findViewById(R.id.bottomUpCart);
		confirmFromCartImage = view.findViewById(R.id.imgConfirmFromCart);
		shippingCostView = view.findViewById(R.id.txtShippingCost);
		notifyLayout = view.findViewById(R.id.notifyLayout);
		totalsLayout = view.findViewById(R.id.display_total2);
		remainingLayout = view.findViewById(R.id.remainingLayout);
		totalPayableLayout = view.findViewById(R.id.totalPayableLayout);
		wvdTitleView = view.findViewById(R.id.txtWDVTitle);
		wvdTotalView = view.findViewById(R.id.txtWDVTotal);
		remainingTitleView = view.findViewById(R.id.txtTitleRemaining);
		remainingTotalView = view.findViewById(R.id.txtRemainingTotal);
		totalPayableTitleView = view.findViewById(R.id.txtTotalPayableTitle);
		totalPayableView = view.findViewById(R.id.txtTotalPayable);
		wvdInfoImage = view.findViewById(R.id.imgWVDInfo);
		bottomUpLayout = view.findViewById(R.id.bottomUp2);
		confirmLayout = view.findViewById(R.id.confirmLayout);
		checkImage = view.findViewById(R.id.imgCheck);
		topLinearLayout = view.findViewById(R.id.topLinearLayout);
		newArrivalBadge = view.findViewById(R.id.txtArrival);
		businessBadge = view.findViewById(R.id.txtBusiness);
		twinBadge = view.findViewById(R.id.txtTwin);
		revisedBadge = view.findViewById(R.id.txtRevised);
		inViewBadge = view.findViewById(R.id.txtisInView);
		activeBidBadge = view.findViewById(R.id.txtActiveBid);
		frameLayout = view.findViewById(R.id.frame);

		totalAllView = view.findViewById(R.id.txtTotalAll);
		pricePerCaratView = view.findViewById(R.id.txtPricePerCarat);
		avgRapTotalView = view.findViewById(R.id.txtTotalRapRate);
		noTitleView = view.findViewById(R.id.txtTitleNo);
		totalCaratTitleView = view.findViewById(R.id.txtTitleTotalCarat);
		discountTitleView = view.findViewById(R.id.txtTitleTotalDiscount);
		rapRateTitleView = view.findViewById(R.id.txtTitleTotalRapRate);
		pricePerCaratTitleView = view.findViewById(R.id.txtTitlePricePerCarat);
		totalAllTitleView = view.findViewById(R.id.txtTitleTotalAll);
		totalDiscountView = view.findViewById(R.id.txtTotalDiscount);
		totalCaratView = view.findViewById(R.id.txtTotalCarat);

		numberLayout = view.findViewById(R.id.linearNumberLayout);
		stoneCountView = view.findViewById(R.id.txtNo);
		moreImage300 = view.findViewById(R.id.imgMore_300);
		noStoneImage = view.findViewById(R.id.imgNoStoneFound);
		stoneRecyclerView = view.findViewById(R.id.serachresultrecylcer);
		noFoundLayout = view.findViewById(R.id.txtNoFound);
		addButton = view.findViewById(R.id.add);
		wishlistButton = view.findViewById(R.id.wishlist);
		checkAllButton = view.findViewById(R.id.chkAll);
		moreImage = view.findViewById(R.id.imgMore);
		viewRequestImage = view.findViewById(R.id.imgViewRequest);
		alvoRioImage = view.findViewById(R.id.imgAlvoRio);
		qcImage = view.findViewById(R.id.imgqc);
		deleteImage = view.findViewById(R.id.imgDelete);
		allStoneCheckBox = view.findViewById(R.id.all_stone_check);
		// Marks every loaded row, then runs toggleStoneSelection for each one. Checking adds only
		// stones not yet counted, and unchecking subtracts only stones that are counted.
		// stoneAdapter is created later in refreshSummary, which is in place before the user can
		// tap the box.
		allStoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked ) {
				if ( isChecked ) {
					for ( int i = 0; i < stoneList.size(); i++ ) {
						stoneList.get(i).setSelected(true);
						stoneAdapter.notifyDataSetChanged();
					}

				} else {
					for ( int i = 0; i < stoneList.size(); i++ ) {
						stoneList.get(i).setSelected(false);
						stoneAdapter.notifyDataSetChanged();
					}
				}
				for ( int i = 0; i < stoneList.size(); i++ ) {
					toggleStoneSelection(i, isChecked);
				}
			}
		});
	}

	private void setClickListeners () {
		// All of these share the fragment's onClick, which branches on the view id.
		editTermImage.setOnClickListener(this);
		wvdBreakOutImage.setOnClickListener(this);
		selectedTermView.setOnClickListener(this);
		shippingSummaryImage.setOnClickListener(this);
		lockTermImage.setOnClickListener(this);
		wvdInfoImage.setOnClickListener(this);
		discountTitleView.setOnClickListener(this);
		numberLayout.setOnClickListener(this);
		checkImage.setOnClickListener(this);
		addButton.setOnClickListener(this);
		wishlistButton.setOnClickListener(this);
		checkAllButton.setOnClickListener(this);
		moreImage.setOnClickListener(this);
		viewRequestImage.setOnClickListener(this);
		alvoRioImage.setOnClickListener(this);
		qcImage.setOnClickListener(this);
		deleteImage.setOnClickListener(this);
		confirmFromCartImage.setOnClickListener(this);
		shippingCostView.setOnClickListener(this);
		newArrivalBadge.setOnClickListener(this);
		businessBadge.setOnClickListener(this);
		revisedBadge.setOnClickListener(this);
		inViewBadge.setOnClickListener(this);
		twinBadge.setOnClickListener(this);
	}

	//Confirm & Delete Stones
	private void confirmDeleteStones ( ArrayList<String> ids ) {
		// ids are cart entry ids (each Discount's search id), not pktMaster ids. The dialog cannot
		// be dismissed by touching outside it, so only Delete or Cancel closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		builder.setTitle(UiUtils.createFontSpan(requireActivity(), getResources().getString(R.string.confirmDeleteTitle)));
		builder.setMessage(UiUtils.createFontSpan(requireActivity(), getResources().getString(R.string.doYouWantDeleteStone)));
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
			public void onClick ( DialogInterface dialog, int id ) {
				try {
					// Sent as {"listOfStrings": [...]}. Any exception while building it is
					// swallowed, and no request is made.
					JSONArray jsonArray = new JSONArray(ids);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("listOfStrings", jsonArray);
					deleteStones(jsonObject);
				} catch ( Exception e ) {
				}
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick ( DialogInterface dialog, int id ) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// AlertDialog buttons exist only after show(), so the font is applied afterwards.
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(requireActivity()));
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(requireActivity()));
	}

	// Delete Stone API
	private void deleteStones ( JSONObject jsonObject ) {
		// On status 200 the cart is reloaded from page 0 by resetCart, which also clears the
		// selection of the deleted stones.
		JsonApi.postJsonChecked(requireActivity(), ApiUrls.deleteCartMultipleUrl, jsonObject, true, new ResponseCallback() {
			@Override
			public void onError ( String errorMessage ) {
				if ( getActivity() == null ) return;
				DialogHelper.showToast(requireActivity(), errorMessage);
			}

			@Override
			public void onSuccess ( String response ) {
				if ( getActivity() == null ) return;
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					String message = jsonObject.getString("message");
					if ( status == 200 ) {
						DialogHelper.showToast(requireActivity(), message);
						stoneAdapter.notifyDataSetChanged();
						resetCart();
					} else {
						DialogHelper.showToast(requireActivity(), message);
					}
				} catch ( Exception e ) {
				}
			}
		});
	}

	// Bid Term API
	private void loadBidTerms () {
		// Both lists are cleared before the request, so the term picker sees empty lists until the
		// reply arrives.
		bidTermsList.clear();
		bidTermNames.clear();
		String url = ApiUrls.getTermsUrl;
		JsonApi.getJson(requireActivity(), url, new JSONObject(), true, new ResponseCallback() {
			@Override
			public void onError ( String errorMessage ) {
				if ( getActivity() == null ) return;
				DialogHelper.showToast(requireActivity(), errorMessage);
			}

			@Override
			public void onSuccess ( String json ) {
				if ( getActivity() == null ) return;
				Type type = new TypeToken<BaseModelAPIResponse<BidTermsData>>() { }.getType();
				// Gson reads the reply into the generic response model; only terms flagged for the
				// bid screen are kept.
				BaseModelAPIResponse<BidTermsData> response = new GsonBuilder().create().fromJson(json, type);
				if ( response.getData() != null && response.getData().size() > 0 ) {
					for ( int i = 0; i < response.getData().size(); i++ ) {
						if ( response.getData().get(i).getWebIsBidScr() ) {
							bidTermsList.add(response.getData().get(i));
							bidTermNames.add(response.getData().get(i).getWebTYPENAME());
						}
					}
					// Remove duplicate term names
					LinkedHashSet<String> hashSet = new LinkedHashSet<>(bidTermNames);
					bidTermNames.clear();
					bidTermNames.addAll(hashSet);
				}
			}
		});
	}

	//Get All Stone API
	private void fetchStones ( int pageNumber, int pageSize, String userId, boolean shouldLoader ) {
		// The endpoint depends on the mode: the cart URL takes the page and size, the confirmed
		// URL takes the URL-encoded user id, and every other mode posts the search criteria held
		// in requestParams. With no listType the URL stays empty.
		String ulr = "";
		if ( listType != null ) {
			if ( listType.equals(SearchType.valueOf("CartStone")) ) {
				ulr = String.format(ApiUrls.getAllCartByFilterUrl, pageNumber, pageSize);
			} else if ( listType.equals(SearchType.valueOf("ConfirmStone")) ) {
				ulr = String.format(ApiUrls.getAllConfirmOrderUrl, Uri.encode(userId));
			} else {
				// A saved search or a list of stone ids: the request params are the criteria.
				ulr = ApiUrls.getStonesViaLazyLoadingUrl;
			}
		}
		try {
			// userId is written into the shared body on every call, so restored or filtered params
			// always carry the current user.
			requestParams.put("userId", userId);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		JsonApi.postJsonChecked(requireActivity(), ulr, requestParams, shouldLoader, new ResponseCallback() {
			@Override
			public void onError ( String errorMessage ) {
				if ( getActivity() == null ) return;
				DialogHelper.showToast(requireActivity(), errorMessage);
			}

			@Override
			public void onSuccess ( String json ) {
				if ( getActivity() == null ) return;
				try {
					JSONObject jsonObj = new JSONObject(json);
					lastResponse = jsonObj;
					parseStoneList(jsonObj);
				} catch ( JSONException e ) {
					e.printStackTrace();
					DialogHelper.showToast(requireActivity(), e.getMessage());
				}
			}
		});
	}

	//Show View Request Dialog
	private void showViewRequestDialog ( JSONObject jsonObject ) {
		// Loads the same-day, next-day and upcoming slot texts, then opens the time picker with
		// the selected stones' body. Missing slots stay empty, viewReqMessage keeps its previous
		// value when the key is absent, and a failed request shows nothing.
		JsonApi.getJson(requireActivity(), ApiUrls.getSameDayNextDayUrl, new JSONObject(), true, new ResponseCallback() {
			@Override
			public void onError ( String errorMessage ) {
			}

			@Override
			public void onSuccess ( String response ) {
				if ( getActivity() == null ) return;
				try {
					JSONObject result = new JSONObject(response);
					int status = result.getInt("status");
					String message = result.getString("message");

					if ( status == 200 ) {
						String sameDay = "";
						String nextDay = "";
						String upComming = "";
						JSONObject dataJson = result.getJSONObject("data");
						if ( dataJson.has("sameDay") && !dataJson.isNull("sameDay") ) {
							sameDay = dataJson.getString("sameDay");
						}
						if ( dataJson.has("nextDay") && !dataJson.isNull("nextDay") ) {
							nextDay = dataJson.getString("nextDay");
						}
						if ( dataJson.has("upcoming") && !dataJson.isNull("upcoming") ) {
							upComming = dataJson.getString("upcoming");
						}
						if ( dataJson.has("viewReq") && !dataJson.isNull("viewReq") ) {
							viewReqMessage = dataJson.getString("viewReq");
						}
						TimeSelectionDialog timeDialog = new TimeSelectionDialog(sameDay, nextDay, upComming, jsonObject, viewReqMessage, "");
						timeDialog.show(requireActivity().getSupportFragmentManager(), timeDialog.getTag());
					} else {
						DialogHelper.showToast(requireActivity(), getResources().getString(R.string.tryAgain));
					}
				} catch ( JSONException e ) {
					e.printStackTrace();
					DialogHelper.showToast(requireActivity(), "Json Error" + e.getMessage());
				}
			}
		});
	}

	private void fetchWvdDetails ( double total ) {
		// The estimate fields are zeroed before the request, so keys absent from the reply read as
		// 0 rather than as values from an earlier selection.
		wvdPercent = 0;
		wvdSlabPercent = 0;
		totalWvd = 0;
		remainingWvd = 0;
		remainingPercent = 0;
		totalConfirmAmount = 0;
		String url = String.format(ApiUrls.getEstimationWvdUrl, userId, total);
		JsonApi.getJson(requireActivity(), url, new JSONObject(), false, new ResponseCallback() {
			@Override
			public void onError ( String errorMessage ) {
				if ( getActivity() == null ) return;
				DialogHelper.showToast(requireActivity(), errorMessage);
			}

			@Override
			public void onSuccess ( String json ) {
				if ( getActivity() == null ) return;
				try {
					JSONObject jsonObject = new JSONObject(json);
					int status = jsonObject.getInt("status");
					if ( status == 200 ) {
						if ( jsonObject.has("data") ) {
							JSONObject dataJson = jsonObject.getJSONObject("data");

							if ( dataJson.has("WVD_PER") ) {
								if ( !dataJson.isNull("WVD_PER") )
									wvdSlabPercent = dataJson.getDouble("WVD_PER");
							}
							if ( dataJson.has("WVD_AMOUNT") ) {
								if ( !dataJson.isNull("WVD_AMOUNT") )
									totalWvd = dataJson.getDouble("WVD_AMOUNT");
							}

							if ( dataJson.has("REMAINING_AMT") ) {
								if ( !dataJson.isNull("REMAINING_AMT") )
									remainingWvd = dataJson.getDouble("REMAINING_AMT");
							}

							if ( dataJson.has("REMAINING_PER") ) {
								if ( !dataJson.isNull("REMAINING_PER") )
									remainingPercent = dataJson.getDouble("REMAINING_PER");
							}

							if ( dataJson.has("DEDUCT_WVD_PER") ) {
								if ( !dataJson.isNull("DEDUCT_WVD_PER") )
									wvdPercent = dataJson.getDouble("DEDUCT_WVD_PER");
							}

							if ( dataJson.has("TOTAL_CONFIRM_AMOUNT") ) {
								if ( !dataJson.isNull("TOTAL_CONFIRM_AMOUNT") )
									totalConfirmAmount = dataJson.getDouble("TOTAL_CONFIRM_AMOUNT");
							}
							// The deduction is applied to totalPrice as it stands when the reply
							// arrives, which may differ from the total sent if the selection
							// changed meanwhile.
							applyDiscountPercent(wvdPercent);
						}
					}
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
			}
		});
	}

	//Fetch Bid Terms API
	private void fetchBidTerms () {
		// Loads the user's current term into a new selectedBidTerm on status 200. sale_TYPE_CODE
		// is also kept in selectedSaleTypeCode, which the confirm action sends as "numb", and
		// isLock decides whether the edit or the lock icon is shown.
		String url = ApiUrls.getUserConTermsUrl + userId;
		JsonApi.getJson(requireActivity(), url, new JSONObject(), false, new ResponseCallback() {
			@Override
			public void onError ( String errorMessage ) {
				if ( getActivity() == null ) return;
				DialogHelper.showToast(requireActivity(), errorMessage);
			}

			@Override
			public void onSuccess ( String json ) {
				if ( getActivity() == null ) return;
				try {
					JSONObject jsonObject = new JSONObject(json);
					int httpStatus = jsonObject.getInt("status");
					if ( httpStatus == HttpURLConnection.HTTP_OK ) {
						selectedBidTerm = new BidTermsData();
						if ( jsonObject.has("data") ) {
							JSONObject termData = jsonObject.getJSONObject("data");
							if ( termData.has("is_CHARGE") && !termData.isNull("is_CHARGE") ) {
								boolean isCharge = termData.getBoolean("is_CHARGE");
								selectedBidTerm.setIsCHARGE(isCharge);
							}
							if ( termData.has("sale_TYPE") && !termData.isNull("sale_TYPE") ) {
								String saleType = termData.getString("sale_TYPE");
								selectedBidTerm.setSaleTYPE(saleType);
							}
							if ( termData.has("sale_TYPE_CODE") && !termData.isNull("sale_TYPE_CODE") ) {
								String saleCode = termData.getString("sale_TYPE_CODE");
								selectedBidTerm.setSaleTYPECODE(saleCode);
								selectedSaleTypeCode = saleCode;
							}
							if ( termData.has("sale_TYPE_VALUE") && !termData.isNull("sale_TYPE_VALUE") ) {
								String saleValue = termData.getString("sale_TYPE_VALUE");
								selectedBidTerm.setSaleTYPEVALUE(saleValue);
							}

							if ( termData.has("webIsConfirmScr") && !termData.isNull("webIsConfirmScr") ) {
								boolean isConfirmScr = termData.getBoolean("webIsConfirmScr");
								selectedBidTerm.setWebIsConfirmScr(isConfirmScr);
							}

							if ( termData.has("webIsBidScr") && !termData.isNull("webIsBidScr") ) {
								boolean isBidScr = termData.getBoolean("webIsBidScr");
								selectedBidTerm.setWebIsBidScr(isBidScr);
							}

							if ( termData.has("web_TYPE_DAYS") && !termData.isNull("web_TYPE_DAYS") ) {
								String type = termData.getString("web_TYPE_DAYS");
								selectedBidTerm.setWebTYPEDAYS(type);
							}

							if ( termData.has("web_TYPE_NAME") && !termData.isNull("web_TYPE_NAME") ) {
								String typeName = termData.getString("web_TYPE_NAME");
								selectedBidTerm.setWebTYPENAME(typeName);
							}

							if ( termData.has("isLock") && !termData.isNull("isLock") ) {
								boolean isLock = termData.getBoolean("isLock");
								if ( isLock ) {
									lockTermImage.setVisibility(View.VISIBLE);
									editTermImage.setVisibility(View.GONE);
								} else {
									lockTermImage.setVisibility(View.GONE);
									editTermImage.setVisibility(View.VISIBLE);
								}
							} else {
								lockTermImage.setVisibility(View.GONE);
								editTermImage.setVisibility(View.VISIBLE);
							}
						}
					}
					// Reached only when the reply parsed but was not 200 and no term had been set
					// before. The picker then opens only if the term lists are already filled.
					if ( selectedBidTerm == null ) {
						if ( bidTermsList.size() > 0 ) {
							if ( bidTermNames.size() > 0 ) {
								showTermDialog();
							}
						}
					}
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
			}
		});
		// Starts straight after the user-term request, not in its callback, so both replies can
		// arrive in either order.
		loadBidTerms();
	}

	/**
	 * Clears filters, rows, selection and totals, then reloads page 0. The request body's filter
	 * keys are not touched here; the badge handlers remove them before calling this. The title
	 * always uses the cart label with a count of 0.
	 */
	private void resetCart () {
		isBusinessFilter = false;
		isRevisedFilter = false;
		isTwinFilter = false;
		isNewArrivalFilter = false;
		isInViewFilter = false;
		// Drops the current row views and recycled holders before the backing list is cleared
		// below.
		stoneRecyclerView.removeAllViewsInLayout();
		stoneRecyclerView.getRecycledViewPool().clear();
		stoneRecyclerView.setVisibility(View.GONE);
		discountPercent = 0;
		ebidTotal = 0;
		doubleValue = 0;
		oldDiscountValue = 0;
		remainingAmount = 0;
		totalForConfirm = 0;
		wvdAmount = 0;
		allStoneCheckBox.setChecked(false);
		totalsLayout.setVisibility(View.GONE);
		wvdTitleView.setText(getResources().getString(R.string.wvd));
		wvdTotalView.setText("$0");
		remainingTitleView.setText(getResources().getString(R.string.remainingToGet));
		remainingTotalView.setText("$0");
		totalPayableTitleView.setText(getResources().getString(R.string.finalPayable));
		totalPayableView.setText("$0");
		pageNumber = 0;
		stoneIdCounter = 0;
		discountList.clear();
		stoneList.clear();
		selectedStoneList.clear();
		// The adapter's own name lists are cleared too, so it keeps no state from rows that are
		// gone.
		stoneAdapter.names.clear();
		stoneAdapter.selectedNames.clear();
		selectedCount = 0;
		finalDiscount = 0;
		finalPricePerCarat = 0;
		totalCarat = 0;
		totalDiscountedPrice = 0;
		totalRapValue = 0;
		finalTotal = 0;
		totalRapRate = 0;
		totalStoneCount = 0;
		oldTotal = 0;
		oldDiscount = 0;
		totalPrice = 0;
		finalDiscountAmount = 0;
		finalDiscountPercent = 0;

		stoneCountView.setText("0");
		totalCaratView.setText("0");
		totalDiscountView.setText("0");
		avgRapTotalView.setText("0");
		pricePerCaratView.setText("0");
		totalAllView.setText("0");
		commonFAmountView.setText("$" + priceFormat.format(Math.abs(0)));
		commonFPercentView.setText(priceFormat.format(Math.abs(0)) + "%");

		UiUtils.setActionBarTitle(requireActivity(), getResources().getString(R.string.cartTilte) + "(" + totalStoneCount + ")");
		fetchStones(pageNumber, pageSize, userId, true);
	}

	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		((NavigationHost) requireActivity()).setCheckedNavItem(R.id.nav_cart);
		if ( getArguments() != null ) {
			confirmedStoneFlag = getArguments().getString("confirmed_stone");
		}
		return inflater.inflate(R.layout.fragment_cart, container, false);
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		// Pairs with the registration in setUpCartView.
		if ( downloadCompleteReceiver != null )
			requireActivity().unregisterReceiver(downloadCompleteReceiver);
	}

	/**
	 * When no rows are loaded yet, shows the count, sets the title and fetches the current page.
	 * When rows survive a view rebuild, shows the badges and totals again from the fields. Either
	 * way it then attaches a new adapter to the existing stoneList.
	 */
	void refreshSummary () {
		if ( stoneList.size() == 0 ) {
			bottomUpLayout.setVisibility(View.VISIBLE);
			stoneCountView.setText(String.valueOf(selectedCount));
			updateTitle();
			stoneList.clear();
			fetchStones(pageNumber, pageSize, userId, true);
		} else {
			if ( hasHoldStone ) {
				topLinearLayout.setVisibility(View.VISIBLE);
				businessBadge.setVisibility(View.VISIBLE);
			}
			if ( hasTwinStone ) {
				topLinearLayout.setVisibility(View.VISIBLE);
				twinBadge.setVisibility(View.VISIBLE);
			}
			if ( hasEbidStone ) {
				topLinearLayout.setVisibility(View.VISIBLE);
				activeBidBadge.setVisibility(View.VISIBLE);
			}
			if ( hasNewArrivalStone ) {
				topLinearLayout.setVisibility(View.VISIBLE);
				newArrivalBadge.setVisibility(View.VISIBLE);
			}
			if ( hasRevisedStone ) {
				topLinearLayout.setVisibility(View.VISIBLE);
				revisedBadge.setVisibility(View.VISIBLE);
			}
			if ( hasInViewStone ) {
				topLinearLayout.setVisibility(View.VISIBLE);
				inViewBadge.setVisibility(View.GONE);
			}
			updateTitle();
			bottomUpLayout.setVisibility(View.VISIBLE);
			stoneCountView.setText(String.valueOf(selectedCount));
			if ( Double.isNaN(totalCarat) ) {
				totalCaratView.setText("0");
			} else {
				totalCaratView.setText(twoDecimalFormat.format(Math.abs(totalCarat)));
			}
			if ( Double.isNaN(finalDiscount) ) {
				totalDiscountView.setText("0");
			} else {
				totalDiscountView.setText(twoDecimalFormat.format(finalDiscount));
			}
			if ( Double.isNaN(avgRapRate) ) {
				avgRapTotalView.setText("0");
			} else {
				avgRapTotalView.setText(twoDecimalFormat.format(avgRapRate));
			}
			if ( Double.isNaN(finalPricePerCarat) ) {
				pricePerCaratView.setText("0");
			} else {
				pricePerCaratView.setText(twoDecimalFormat.format(Math.abs(finalPricePerCarat)));
			}
			if ( Double.isNaN(finalTotal) ) {
				totalAllView.setText("0");
			} else {
				totalAllView.setText(twoDecimalFormat.format(Math.abs(finalTotal)));
			}
			if ( Double.isNaN(finalDiscountAmount) ) {
				commonFAmountView.setText("$0");
			} else {
				commonFAmountView.setText("$" + String.format("%.2f", finalDiscountAmount));
			}
			if ( Double.isNaN(finalDiscountPercent) ) {
				commonFPercentView.setText("0%");
			} else {
				commonFPercentView.setText(String.format("%.2f", finalDiscountPercent) + "%");
			}
		}
		layoutManager = new LinearLayoutManager(requireActivity());
		stoneRecyclerView.setLayoutManager(layoutManager);
		// The adapter is given the same stoneList, so rows appended by parseStoneList appear after
		// its notifyDataSetChanged.
		stoneAdapter = new CartAdapter(requireActivity(), listType);
		stoneAdapter.setSelectable(true);
		stoneAdapter.setItems(stoneList);
		stoneRecyclerView.setAdapter(stoneAdapter);
		stoneRecyclerView.clearOnScrollListeners();
		// On load more the shimmer is also hidden, so the placeholder does not cover rows already
		// on screen.
		stoneRecyclerView.addOnScrollListener(new PaginationListener() {
			@Override
			public void onLoadMore () {
				loadMoreStones();
				shimmerLayout.setVisibility(View.GONE);
				shimmerLayout.stopShimmer();
			}

			@Override
			public void onScrollUp () {
			}

			@Override
			public void onScrollDown () {
			}
		});
	}

	// Show Cart Turtorial
	public void showConfirmTutorial () {
		// Highlights the toolbar confirm action; when that prompt is dismissed, a two-step
		// sequence points at the wishlist and delete icons. Both typefaces come from the same font
		// asset.
		Typeface titleFace = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
		Typeface bodyFace = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/Muli-VariableFont_wght.ttf");
		new MaterialTapTargetPrompt.Builder((AppCompatActivity) requireActivity())
				.setCaptureTouchEventOutsidePrompt(true)
				.setPrimaryText(R.string.confirm)
				.setSecondaryText(R.string.confirmSelectedStone)
				.setPromptBackground(new CirclePromptBackground())
				.setPromptFocal(new CirclePromptFocal())
				.setTarget(R.id.action_done)
				.setFocalColour(Color.argb(255, 255, 127, 0))
				.setAutoDismiss(true)
				.setAutoFinish(true)
				.setBackgroundColour(getResources().getColor(R.color.colorPrimary))
				.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
					@Override
					public void onPromptStateChanged ( MaterialTapTargetPrompt prompt, int state ) {
						// The follow-up wishlist and delete prompts start when the prompt
						// is dismissed. They need the root view, which is set in
						// onViewCreated.
						if ( state == MaterialTapTargetPrompt.STATE_DISMISSED ) {
							if ( rootView != null ) {
								ImageView imgWishlist = rootView.findViewById(R.id.imgWishlist);
								ImageView imgDelete = rootView.findViewById(R.id.imgDelete);

								new MaterialTapTargetSequence().addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) requireActivity())
												.setCaptureTouchEventOutsidePrompt(true)
												.setTarget(imgWishlist)
												.setPrimaryText(getResources().getString(R.string.moveWishList))
												.setPrimaryTextTypeface(bodyFace)
												.setSecondaryText(getResources().getString(R.string.moveWishListDesc))
												.setSecondaryTextTypeface(titleFace)
												.setPrimaryTextSize(getResources().getDimension(R.dimen.txt_20_sp))
												.setSecondaryTextSize(getResources().getDimension(R.dimen.txt_19_sp))
												.setPromptBackground(new CirclePromptBackground())
												.setPromptFocal(new CirclePromptFocal())
												.setFocalRadius(getResources().getDimension(R.dimen.margin_40dp))
												.setAutoDismiss(true)
												.setAutoFinish(true).setBackgroundColour(getResources().getColor(R.color.colorPrimary)))
										.addPrompt(new MaterialTapTargetPrompt.Builder((AppCompatActivity) requireActivity())
												.setCaptureTouchEventOutsidePrompt(true)
												.setTarget(imgDelete)
												.setPrimaryText(getResources().getString(R.string.removeStone))
												.setPrimaryTextTypeface(bodyFace)
												.setSecondaryText(getResources().getString(R.string.removeStoneDesc))
												.setSecondaryTextTypeface(titleFace)
												.setPrimaryTextSize(getResources().getDimension(R.dimen.txt_20_sp))
												.setSecondaryTextSize(getResources().getDimension(R.dimen.txt_19_sp))
												.setPromptBackground(new CirclePromptBackground())
												.setPromptFocal(new CirclePromptFocal())
												.setFocalRadius(getResources().getDimension(R.dimen.margin_40dp))
												.setAutoDismiss(true)
												.setAutoFinish(true).setBackgroundColour(getResources().getColor(R.color.colorPrimary)))
										.show();
							}
						}
					}
				})
				.show();
	}

	/**
	 * Receives "checkClick" broadcasts registered in onResume. The position must index stoneList
	 * in the adapter's order; missing extras give position 0 and false, which deselects the first
	 * stone if it is selected.
	 */
	public BroadcastReceiver checkClickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive ( Context context, Intent intent ) {
			int position = intent.getIntExtra("itemPosition", 0);
			boolean isCheckedOrNot = intent.getBooleanExtra("itemCheckedOrNot", false);
			toggleStoneSelection(position, isCheckedOrNot);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Open tooltips are dismissed so they do not stay on screen once this fragment is no
		// longer in front.
		if ( selectedTermTooltip != null )
			if ( selectedTermTooltip.isShowing() ) {
				selectedTermTooltip.dismiss();
			}
		if ( shippingTooltip != null )
			if ( shippingTooltip.isShowing() ) {
				shippingTooltip.dismiss();
			}

		if ( discountTooltip != null )
			if ( discountTooltip.isShowing() ) {
				discountTooltip.dismiss();
			}
		if ( listType != null )
			if ( listType.equals(SearchType.valueOf("SearchStone")) ) {
				// In search mode, if the content frame now holds a fragment other than the one
				// recorded in onResume, the search title and container layouts are brought back.
				// Fragment.toString begins with the class's simple name, which is what the
				// SearchFragment check relies on.
				final Fragment content = getContentFragment();
				if ( content != null ) {
					if ( previousFragment != null ) {
						if ( !content.equals(previousFragment) ) {
							if ( contentMainLayout != null )
								contentMainLayout.setVisibility(View.VISIBLE);
							if ( contentLayout != null )
								contentLayout.setVisibility(View.VISIBLE);
							UiUtils.setActionBarTitle(requireActivity(), getResources().getString(R.string.diamondSearch));
							if ( content.toString().startsWith("SearchFragment") ) {
								if ( isSearchSelectedFlag ) {
									currentListType = SearchType.blank;
									activeMode = currentListType;
								}
							}
						}
					}
				}
			}
		// These unregister the two receivers registered in onResume.
		LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(refreshReceiver);
		LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(checkClickReceiver);
	}

	//Broadcast Receiver for Download
	BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive ( Context context, Intent intent ) {
			// EXTRA_DOWNLOAD_ID defaults to -1. Long.valueOf makes remove() match by value instead
			// of treating the id as an index.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			downloadIds.remove(Long.valueOf(id));
			if ( downloadIds.isEmpty() ) {
				NotificationManager manager = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
				// Notification channels exist only from Android O on; creating one that already
				// exists does not add another.
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
					manager.createNotificationChannel(new NotificationChannel("download_channel", "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
				}
				NotificationCompat.Builder builder = new NotificationCompat.Builder(requireActivity(), "download_channel")
						.setSmallIcon(R.drawable.ic_notification2)
						.setContentTitle("lumenGems")
						.setContentText("Download completed").setAutoCancel(true);
				// The fixed notification id makes each new notice replace the previous one.
				manager.notify(455, builder.build());
			}
		}
	};

	/**
	 * Returns null if parsing throws. The download loops wrap request creation in try/catch, so a
	 * bad URL stops the remaining enqueues for that choice.
	 */
	protected Uri parseUri ( String uri ) {
		try {
			return Uri.parse(uri);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to this screen clears the static bid-screen flag and re-arms the search-mode
		// reset used in onPause.
		isBidScreenOpen = false;
		isSearchSelectedFlag = true;
		if ( listType != null )
			if ( listType.equals(SearchType.valueOf("SearchStone")) ) {
				// Both lookups return the same fragment, so the equality holds whenever the frame
				// has a fragment and the title is set from the search mode. The snapshot is what
				// onPause compares against.
				previousFragment = getContentFragment();
				final Fragment content = getContentFragment();
				if ( content != null ) {
					if ( previousFragment != null ) {
						if ( content.equals(previousFragment) ) {
							if ( isSearchSelectedMode ) {
								UiUtils.setActionBarTitle(requireActivity(), getResources().getString(R.string.searchResultsSelected) + "(" + selectedStoneList.size() + ")");
							} else {
								UiUtils.setActionBarTitle(requireActivity(), getResources().getString(R.string.searchResults) + "(" + totalStoneCount + ")");
							}
						}
					}
				}
			}
		if ( contentMainLayout != null )
			contentMainLayout.setVisibility(View.GONE);
		if ( contentLayout != null )
			contentLayout.setVisibility(View.GONE);

		// Paired with the unregister calls in onPause.
		LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(refreshReceiver, new IntentFilter("viewRequestComplete"));
		LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(checkClickReceiver, new IntentFilter("checkClick"));
		// Bid terms are reloaded on every resume, so a term changed on another screen is picked up
		// here.
		fetchBidTerms();
	}

	@Override
	public void onViewCreated ( View view, Bundle savedInstanceState ) {
		super.onViewCreated(view, savedInstanceState);
		// Set before setup so the static tour helpers can find this view; the shimmer then runs
		// until parseStoneList hides it.
		rootView = view;
		setUpCartView(view);
		shimmerLayout.setVisibility(View.VISIBLE);
		shimmerLayout.startShimmer();
	}

	//Load More Stones
	private void loadMoreStones () {
		// Requests more only while fewer rows are loaded than totalStoneCount, which only the cart
		// reply sets. For example with 120 stones, 50 loaded requests page 1, 100 loaded requests
		// page 2, and at 120 the footer is hidden.
		if ( stoneList.size() < totalStoneCount ) {
			stoneAdapter.setFooterVisible(true);
			stoneAdapter.notifyDataSetChanged();
			// Posting lets the footer spinner draw before the next page request starts.
			handler.postDelayed(new Runnable() {
				@Override
				public void run () {
					pageNumber++;
					try {
						// The page number, not a row offset, goes into startPosition; the cart URL
						// takes it as the page number.
						requestParams.put("startPosition", pageNumber);
						requestParams.put("noOfRecords", pageSize);
						fetchStones(pageNumber, pageSize, userId, true);
						stoneAdapter.setItems(stoneList);
						stoneAdapter.setFooterVisible(false);
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
				}
			}, 1);
		} else {
			stoneAdapter.setFooterVisible(false);
		}
	}

	// submit Encrypted Confirm Order
	public void submitEncryptedConfirm ( JSONObject jsonParams ) {
		// Posts the {"encData": ...} body built by showConfirmDialog. The reply must contain
		// "message", "error" and "status", since a missing key throws into the catch below. On 200
		// a data value of true, or no data, opens the confirmed screen; false shows the offer
		// dialog and reloads the cart.
		JsonApi.postJsonChecked(requireActivity(), ApiUrls.saveConfirmOrderUrl, jsonParams, true, new ResponseCallback() {
			@Override
			public void onError ( String errorMessage ) {
				if ( getActivity() == null ) return;
				DialogHelper.showToast(requireActivity(), errorMessage);
			}

			@Override
			public void onSuccess ( String response ) {
				if ( getActivity() == null ) return;
				try {
					JSONObject jsonObject = new JSONObject(response);
					String message = jsonObject.getString("message");
					String error = jsonObject.getString("error");
					int responseCode = jsonObject.getInt("status");
					if ( responseCode == 200 ) {
						Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
						if ( jsonObject.has("data") && !jsonObject.isNull("data") ) {
							if ( jsonObject.getBoolean("data") ) {
								CartFragment cartFragment = new CartFragment(SearchType.ConfirmStone);
								Bundle args = new Bundle();
								args.putString("confirmed_stone", "true");
								cartFragment.setArguments(args);

								String backStateName = ConfirmedFragment.class.getName();
								((MainActivity) requireContext()).openFragment(new ConfirmedFragment(), backStateName, true);
							} else {
								OfferDialogFragment feedbackDialog = new OfferDialogFragment(discountPercent, ebidTotal, totalForConfirm, wvdAmount);
								feedbackDialog.show(getParentFragmentManager(), feedbackDialog.getTag());
								resetCart();
							}
						} else {
							CartFragment cartFragment = new CartFragment(SearchType.ConfirmStone);
							Bundle args = new Bundle();
							args.putString("confirmed_stone", "true");
							cartFragment.setArguments(args);

							String backStateName = ConfirmedFragment.class.getName();
							((MainActivity) requireContext()).openFragment(new ConfirmedFragment(), backStateName, true);
						}
					} else {
						Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
					}
				} catch ( JSONException e ) {
					e.printStackTrace();
					Toast.makeText(requireActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public Fragment getContentFragment () {
		// Returns whatever fragment currently fills the content frame. onPause and onResume compare it to
		// decide toolbar titles.
		return getParentFragmentManager().findFragmentById(R.id.content_frame);
	}


	@Override
	public void onClick ( View view ) {

		switch ( view.getId() ) {
			case R.id.txtTitleTotalDiscount:
				// Term percent for the breakout text, or 0 when no term value is known.
				double ebidPercent = 0;
				if ( selectedBidTerm != null ) {
					if ( selectedBidTerm.getSaleTYPEVALUE() != null )
						ebidPercent = Double.parseDouble(selectedBidTerm.getSaleTYPEVALUE());
				}
				// Rounds the discounted sum to cents and measures it against totalRapValue. For
				// example rap value 15000 and discounted 8955 give (15000 - 8955) / 15000 * 100 =
				// 40.30%; with nothing selected the 0/0 gives NaN, shown as 0.
				double blindPerimen = Math.round(totalDiscountedPrice * 100) / 100.0;
				double blindDiscount = ((totalRapValue - blindPerimen) / totalRapValue) * 100;
				if ( Double.isNaN(blindDiscount) ) {
					blindDiscount = 0;
				}

				String msgDisc = getResources().getString(R.string.discountBreakout) + "\n" +
						"\n" + getResources().getString(R.string.avgRapTitle) + " $" + String.format("%.2f", avgRapRate) +
						"\n" + getResources().getString(R.string.discTitle) + String.format("%.2f", finalDiscount) + "%" +
						"\n" + getResources().getString(R.string.blindAdjusted) + String.format("%.2f", blindDiscount) + "%" +
						"\n" + getResources().getString(R.string.termsBenifit) + String.format("%.2f", ebidPercent) + "%" +
						"\n" + getResources().getString(R.string.wvdTitle) + wvdPercent + "%" +
						"\n" + getResources().getString(R.string.fPerTitle) + String.format("%.2f", finalDiscountPercent) + "%";
				// Kept in discountTooltip so onPause can dismiss it.
				discountTooltip = new PopupDialog.Builder(requireActivity())
						.anchorView(discountTitleView)
						.text(msgDisc)
						.gravity(Gravity.TOP)
						.animated(true)
						.transparentOverlay(false)
						.build();
				discountTooltip.show();
				break;
			case R.id.txtSelectedTermView:
				if ( selectedBidTerm != null ) {
					String msgTerm = getResources().getString(R.string.yourSelectedTerm) + "\n" + selectedBidTerm.getSaleTYPE();
					// Local variable with the same name as the field; it is copied to the field
					// below so onPause can dismiss it.
					PopupDialog selectedTermTooltip = new PopupDialog.Builder(requireActivity())
							.anchorView(view)
							.text(msgTerm)
							.gravity(Gravity.TOP)
							.animated(true)
							.transparentOverlay(false)
							.build();
					this.selectedTermTooltip = selectedTermTooltip;
					selectedTermTooltip.show();
				}
				break;

			case R.id.imgWvdBrekOut:
				// With nothing selected the estimate fields are zeroed, so the breakout does not
				// show values from an earlier estimate.
				if ( totalPrice == 0 ) {
					wvdPercent = 0;
					wvdSlabPercent = 0;
					totalWvd = 0;
					remainingWvd = 0;
					remainingPercent = 0;
					totalConfirmAmount = 0;
				}
				// Slab WVD is totalPrice times the slab percent, and additional WVD is the rest of
				// totalWvd. For example 8775.9 at 1 percent gives 87.76; with totalWvd 120 the
				// additional part is 32.24.
				double wvdSlab = totalPrice * (this.wvdSlabPercent / 100);
				double additonalWvd = totalWvd - (Math.abs(wvdSlab));
				String msgWvd = getResources().getString(R.string.wvdBreakOut) + "\n" +
						"\n" + getResources().getString(R.string.totalConfirmation) + " $" + String.format("%.2f", totalConfirmAmount) +
						"\n" + getResources().getString(R.string.wvdSlab) + " " + String.format("%.2f", this.wvdSlabPercent) + "%" +
						"\n" + getResources().getString(R.string.eligableWvd) + " $" + String.format("%.2f", wvdSlab) +
						"\n" + getResources().getString(R.string.additionalWvd) + " $" + String.format("%.2f", Math.abs(additonalWvd)) +
						"\n" + getResources().getString(R.string.totalWvd) + " $" + totalWvd +
						"\n" + getResources().getString(R.string.wvdTitle) + " " + String.format("%.4f", wvdPercent) + "%";
				// Kept in shippingTooltip, which onPause dismisses.
				shippingTooltip = new PopupDialog.Builder(requireActivity())
						.anchorView(wvdBreakOutImage)
						.text(msgWvd)
						.gravity(Gravity.TOP)
						.animated(true)
						.transparentOverlay(false)
						.build();
				shippingTooltip.show();
				break;
			case R.id.imgShippingSummary:
				showShippingTooltip(view);
				break;
			case R.id.txtShippingCost:
				showShippingTooltip(view);
				break;
			case R.id.imgWVDInfo:
				if ( volumeDiscountRanges.size() > 0 ) {
					showVolumeDiscountTooltip(wvdInfoImage);
				}
				break;
			// Each badge acts as a toggle, and at most one filter is active. The first tap sets
			// only its own request key, clears the rows, selection and totals, and fetches page 0,
			// since resetTotals has just reset pageNumber. A second tap removes every filter key
			// and resetCart reloads unfiltered.
			case R.id.txtArrival:
				isRevisedFilter = false;
				isBusinessFilter = false;
				isInViewFilter = false;
				isTwinFilter = false;

				if ( !isNewArrivalFilter ) {
					isNewArrivalFilter = true;
					stoneList.clear();
					filteredStoneList.clear();
					stoneRecyclerView.getRecycledViewPool().clear();
					layoutManager = new LinearLayoutManager(requireActivity());
					stoneRecyclerView.setLayoutManager(layoutManager);
					try {
						requestParams.put("isNewArrivalFilter", true);
						requestParams.remove("isRevisedPriceFilter");
						requestParams.remove("isAvailableOnly");
						requestParams.remove("isTwinStoneFilter");
						requestParams.remove("isInViewFilter");
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
					stoneList.clear();
					selectedStoneList.clear();
					discountList.clear();
					resetTotals();
					fetchStones(pageNumber, pageSize, userId, true);
				} else {
					stoneList.clear();
					isNewArrivalFilter = false;
					requestParams.remove("isNewArrivalFilter");
					requestParams.remove("isRevisedPriceFilter");
					requestParams.remove("isAvailableOnly");
					requestParams.remove("isTwinStoneFilter");
					requestParams.remove("isInViewFilter");
					resetCart();
				}
				break;
			// Same toggle as the other badges, with the key isInViewFilter; the hold icon is also
			// hidden while this filter is on and shown again when it is turned off.
			case R.id.txtisInView:
				alvoRioImage.setVisibility(View.GONE);
				isBusinessFilter = false;
				isNewArrivalFilter = false;
				isTwinFilter = false;
				isRevisedFilter = false;
				if ( !isInViewFilter ) {
					isInViewFilter = true;
					stoneList.clear();
					filteredStoneList.clear();
					stoneRecyclerView.getRecycledViewPool().clear();
					layoutManager = new LinearLayoutManager(requireActivity());
					stoneRecyclerView.setLayoutManager(layoutManager);
					try {
						requestParams.put("isInViewFilter", true);
						requestParams.remove("isNewArrivalFilter");
						requestParams.remove("isAvailableOnly");
						requestParams.remove("isTwinStoneFilter");
						requestParams.remove("isRevisedPriceFilter");

					} catch ( JSONException e ) {
						e.printStackTrace();
					}
					stoneList.clear();
					selectedStoneList.clear();
					discountList.clear();
					resetTotals();
					fetchStones(pageNumber, pageSize, userId, true);
				} else {
					alvoRioImage.setVisibility(View.VISIBLE);
					isInViewFilter = false;
					stoneList.clear();
					filteredStoneList.clear();
					stoneRecyclerView.getRecycledViewPool().clear();
					layoutManager = new LinearLayoutManager(requireActivity());
					stoneRecyclerView.setLayoutManager(layoutManager);
					requestParams.remove("isNewArrivalFilter");
					requestParams.remove("isRevisedPriceFilter");
					requestParams.remove("isAvailableOnly");
					requestParams.remove("isTwinStoneFilter");
					requestParams.remove("isInViewFilter");
					resetCart();
				}
				break;
			// Same toggle as the other badges, with the key isRevisedPriceFilter.
			case R.id.txtRevised:
				isBusinessFilter = false;
				isInViewFilter = false;
				isNewArrivalFilter = false;
				isTwinFilter = false;
				if ( !isRevisedFilter ) {
					isRevisedFilter = true;
					stoneList.clear();
					filteredStoneList.clear();
					stoneRecyclerView.getRecycledViewPool().clear();
					layoutManager = new LinearLayoutManager(requireActivity());
					stoneRecyclerView.setLayoutManager(layoutManager);
					try {
						requestParams.put("isRevisedPriceFilter", true);
						requestParams.remove("isNewArrivalFilter");
						requestParams.remove("isAvailableOnly");
						requestParams.remove("isTwinStoneFilter");
						requestParams.remove("isInViewFilter");
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
					stoneList.clear();
					selectedStoneList.clear();
					discountList.clear();
					resetTotals();
					fetchStones(pageNumber, pageSize, userId, true);
				} else {
					isRevisedFilter = false;
					stoneList.clear();
					filteredStoneList.clear();
					stoneRecyclerView.getRecycledViewPool().clear();
					layoutManager = new LinearLayoutManager(requireActivity());
					stoneRecyclerView.setLayoutManager(layoutManager);
					requestParams.remove("isNewArrivalFilter");
					requestParams.remove("isRevisedPriceFilter");
					requestParams.remove("isAvailableOnly");
					requestParams.remove("isTwinStoneFilter");
					requestParams.remove("isInViewFilter");
					resetCart();
				}
				break;
			// Same toggle as the other badges, with the key isTwinStoneFilter.
			case R.id.txtTwin:
				isNewArrivalFilter = false;
				isRevisedFilter = false;
				isBusinessFilter = false;
				isInViewFilter = false;
				if ( !isTwinFilter ) {
					isTwinFilter = true;
					stoneList.clear();
					filteredStoneList.clear();
					stoneRecyclerView.getRecycledViewPool().clear();
					layoutManager = new LinearLayoutManager(requireActivity());
					stoneRecyclerView.setLayoutManager(layoutManager);
					try {
						requestParams.remove("isRevisedPriceFilter");
						requestParams.remove("isNewArrivalFilter");
						requestParams.remove("isAvailableOnly");
						requestParams.put("isTwinStoneFilter", true);
						requestParams.remove("isInViewFilter");
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
					stoneList.clear();
					selectedStoneList.clear();
					discountList.clear();
					resetTotals();
					fetchStones(pageNumber, pageSize, userId, true);
				} else {
					isTwinFilter = false;
					stoneList.clear();
					filteredStoneList.clear();
					stoneRecyclerView.getRecycledViewPool().clear();
					layoutManager = new LinearLayoutManager(requireActivity());
					stoneRecyclerView.setLayoutManager(layoutManager);
					requestParams.remove("isNewArrivalFilter");
					requestParams.remove("isRevisedPriceFilter");
					requestParams.remove("isAvailableOnly");
					requestParams.remove("isTwinStoneFilter");
					requestParams.remove("isInViewFilter");
					resetCart();
				}
				break;
			// Same toggle as the other badges, but this filter sends isAvailableOnly with the
			// value false.
			case R.id.txtBusiness:
				isNewArrivalFilter = false;
				isRevisedFilter = false;
				isInViewFilter = false;
				isTwinFilter = false;
				if ( !isBusinessFilter ) {
					isBusinessFilter = true;
					stoneList.clear();
					filteredStoneList.clear();
					stoneRecyclerView.getRecycledViewPool().clear();
					layoutManager = new LinearLayoutManager(requireActivity());
					stoneRecyclerView.setLayoutManager(layoutManager);
					try {
						requestParams.remove("isRevisedPriceFilter");
						requestParams.remove("isNewArrivalFilter");
						requestParams.put("isAvailableOnly", false);
						requestParams.remove("isTwinStoneFilter");
						requestParams.remove("isInViewFilter");
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
					stoneList.clear();
					selectedStoneList.clear();
					discountList.clear();
					resetTotals();
					fetchStones(pageNumber, pageSize, userId, true);
				} else {
					isBusinessFilter = false;
					stoneList.clear();
					filteredStoneList.clear();
					stoneRecyclerView.getRecycledViewPool().clear();
					layoutManager = new LinearLayoutManager(requireActivity());
					stoneRecyclerView.setLayoutManager(layoutManager);
					requestParams.remove("isNewArrivalFilter");
					requestParams.remove("isRevisedPriceFilter");
					requestParams.remove("isAvailableOnly");
					requestParams.remove("isTwinStoneFilter");
					requestParams.remove("isInViewFilter");
					resetCart();
				}
				break;
			case R.id.imgEditTermbottom:
				showTermDialog();
				break;
			case R.id.imglockTerm:
				// Not kept in a field, so onPause does not dismiss it.
				PopupDialog lockTermTooltip = new PopupDialog.Builder(requireActivity())
						.anchorView(lockTermImage)
						.text(getResources().getString(R.string.termLockMsg))
						.gravity(Gravity.TOP)
						.animated(true)
						.transparentOverlay(false)
						.build();
				lockTermTooltip.show();
				break;
			// Opens the offer screen over the content frame with the selected Discount entries and
			// adds it to the back stack. If any selected stone is in a lab, the lab warning
			// appears first and its proceed button opens the same screen.
			case R.id.add:
				if ( DialogHelper.isNetworkAvailable(requireActivity()) ) {
					if ( discountList.size() > 0 ) {
						boolean isHasLab = false;
						for ( int i = 0; i < discountList.size(); i++ ) {
							if ( discountList.get(i).isInLab() ) {
								isHasLab = true;
								break;
							}
						}
						if ( isHasLab ) {
							showLabAlert("offerSend", new JSONObject(), new ArrayList<>());
						} else {
							String backStateName = OfferDiscountFragment2.class.getName();
							FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
							fragmentTransaction.replace(R.id.content_frame, new OfferDiscountFragment2(offerFlag, discountList, totalStoneCount, isSearchSelectedMode, BidType2.cart));
							fragmentTransaction.addToBackStack(backStateName);
							fragmentTransaction.commit();
							((MainActivity) requireActivity()).setBackArrowMode(true);
						}
					} else {
						Snackbar.make(frameLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(requireActivity(), getString(R.string.connection_off), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.chkAll:
				// Only toggles the flag and icon; stone selection is handled by the
				// allStoneCheckBox listener.
				if ( !allSelected ) {
					allSelected = true;
					checkAllButton.setImageResource(R.drawable.ic_check_select);
				} else {
					allSelected = false;
					checkAllButton.setImageResource(R.drawable.ic_check_unselect);
				}
				break;
			case R.id.imgConfirmFromCart:
				// Builds the plain confirm body: userId, then for the cart the flag, total,
				// percent, doubleValue and "numb" term code, plus one {pktMasterId, discount} item
				// per selected stone. It is stored in the field only when that list is non-empty.
				if ( discountList.size() > 0 ) {
					JSONObject confirmPayload = new JSONObject();
					try {
						confirmPayload.put("userId", userId);
						JSONArray pktMasterIdsArray = new JSONArray();

						if ( listType.equals(SearchType.valueOf("CartStone")) ) {
							if ( !isCartFilterOn ) {
								confirmPayload.put("total", totalForConfirm);
								confirmPayload.put("flag", true);
							} else {
								confirmPayload.put("flag", false);
							}
							confirmPayload.put("percent", discountPercent);
							confirmPayload.put("doubleValue", doubleValue);
							confirmPayload.put("numb", selectedSaleTypeCode);
						}

						for ( int i = 0; i < discountList.size(); i++ ) {
							JSONObject confirmJson = new JSONObject();
							confirmJson.put("pktMasterId", discountList.get(i).getPktMasterId());
							confirmJson.put("discount", discountList.get(i).getDiscount());
							pktMasterIdsArray.put(confirmJson);
						}
						if ( pktMasterIdsArray.length() > 0 ) {
							confirmPayload.put("listOfJsonObject", pktMasterIdsArray);
							this.confirmPayload = confirmPayload;
						}
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
				}
				if ( DialogHelper.isNetworkAvailable(requireActivity()) ) {
					if ( discountList.size() > 0 ) {
						JSONObject jsonObject = new JSONObject();
						try {
							JSONArray jsonArray = new JSONArray();
							for ( int i = 0; i < discountList.size(); i++ ) {
								jsonArray.put(discountList.get(i).getPktMasterId());
							}
							if ( jsonArray.length() > 0 ) {
								jsonObject.put("listOfStrings", jsonArray);
								jsonObject.put("numb", selectedSaleTypeCode);
							}

							// confirmPayload here is the field set above, because the payload
							// variable built above exists only inside its own block. The dialog
							// receives both the id list with the term code and the full payload.
							OrderCheckDialog dialog = new OrderCheckDialog(jsonObject, confirmPayload);
							dialog.show(getParentFragmentManager(), dialog.getTag());


						} catch ( JSONException e ) {
							e.printStackTrace();
						}
					} else {
						Snackbar.make(frameLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(requireActivity(), getString(R.string.connection_off), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.wishlist:
				if ( DialogHelper.isNetworkAvailable(requireActivity()) ) {
					if ( discountList.size() > 0 ) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("userId", userId);
							JSONArray jsonArray = new JSONArray();
							boolean isHasLab = false;
							// Any selected stone in a lab sends the flow through the lab warning,
							// whose proceed button opens the same wishlist dialog with
							// discountList.
							for ( int i = 0; i < discountList.size(); i++ ) {
								if ( discountList.get(i).isInLab() ) {
									isHasLab = true;
								}
								JSONObject stoneJson = new JSONObject();
								stoneJson.put("pktMasterId", discountList.get(i).getPktMasterId());
								jsonArray.put(stoneJson);
							}
							if ( jsonArray.length() > 0 ) {
								jsonObject.put("listOfJsonObject", jsonArray);
							}
							if ( isHasLab ) {
								showLabAlert("addToWishList", jsonObject, discountList);
							} else {
								DialogHelper.showWishListDialog(requireActivity(), discountList, userId);
							}
						} catch ( JSONException e ) {
							e.printStackTrace();
						}
					} else {
						Snackbar.make(frameLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(requireActivity(), getString(R.string.connection_off), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.imgViewRequest:
				if ( DialogHelper.isNetworkAvailable(requireActivity()) ) {
					if ( discountList.size() > 0 ) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("userId", userId);
							JSONArray jsonArray = new JSONArray();
							boolean isHasLab = false;
							for ( int i = 0; i < discountList.size(); i++ ) {
								if ( discountList.get(i).isInLab() ) {
									isHasLab = true;
								}
								JSONObject stoneJson = new JSONObject();
								stoneJson.put("pktMasterId", discountList.get(i).getPktMasterId());
								jsonArray.put(stoneJson);
							}
							if ( jsonArray.length() > 0 ) {
								jsonObject.put("listOfJsonObject", jsonArray);
							}
							// A lab stone blocks the request: that warning has only a close
							// button. Otherwise the time slots are fetched and the picker is
							// opened with this body.
							if ( isHasLab ) {
								showViewRequestLabAlert(jsonObject);
							} else {
								showViewRequestDialog(jsonObject);
							}
						} catch ( JSONException e ) {
							e.printStackTrace();
						}
					} else {
						Snackbar.make(frameLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(requireActivity(), getString(R.string.connection_off), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.imgqc:
				if ( discountList.size() > 0 ) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("userId", userId);
						JSONArray jsonArray = new JSONArray();
						JSONArray stoneIds = new JSONArray();
						for ( int i = 0; i < discountList.size(); i++ ) {
							JSONObject stoneJson = new JSONObject();
							stoneJson.put("pktMasterId", discountList.get(i).getPktMasterId());
							// Serial numbers are logged as the JSONArray's text, for example
							// ["S1","S2"], before the quality-check confirmation opens.
							stoneIds.put(discountList.get(i).getSerialNo());
							jsonArray.put(stoneJson);
						}
						logOtherData("StoneID :" + stoneIds + "  Added in QC check");
						if ( jsonArray.length() > 0 ) {
							jsonObject.put("listOfJsonObject", jsonArray);
							DialogHelper.confirmQualityCheck(requireActivity(), jsonObject);
						} else {
							Snackbar.make(frameLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT)
									.show();
						}
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
				} else {
					Snackbar.make(frameLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.imgDelete:
				if ( DialogHelper.isNetworkAvailable(requireActivity()) ) {
					if ( discountList.size() > 0 ) {
						if ( discountList.size() > 0 ) {
							// Deletion uses each Discount's search id, the cart entry id, which
							// confirmDeleteStones sends as listOfStrings.
							ArrayList<String> stringIds = new ArrayList<>();
							for ( int i = 0; i < discountList.size(); i++ ) {
								stringIds.add(discountList.get(i).getSearchId());
							}
							confirmDeleteStones(stringIds);
						}
					} else {
						Snackbar.make(frameLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(requireActivity(), getString(R.string.connection_off), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.imgAlvoRio:
				if ( DialogHelper.isNetworkAvailable(requireActivity()) ) {
					// The hold counters are reset before the limit check runs through
					// DialogHelper.
					holdLimit = 0;
					holdUsed = 0;
					DialogHelper.checkHoldLimit(requireActivity(), userId, discountList);
				} else {
					Toast.makeText(requireActivity(), getString(R.string.connection_off), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.imgMore:
				PopupMenu popup = new PopupMenu(requireActivity(), moreImage);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.more_option_menu, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick ( MenuItem item ) {
						switch ( item.getItemId() ) {
							// Sends the selected pktMaster ids as listOfStrings for the
							// spreadsheet export.
							case R.id.action_excel:
								if ( DialogHelper.isNetworkAvailable(requireActivity()) ) {
									if ( discountList.size() > 0 ) {
										JSONObject jsonObject = new JSONObject();
										try {
											jsonObject.put("userId", userId);
											JSONArray jsonArray = new JSONArray();
											for ( int i = 0; i < discountList.size(); i++ ) {
												jsonArray.put(discountList.get(i).getPktMasterId());
											}
											if ( jsonArray.length() > 0 ) {
												jsonObject.put("listOfStrings", jsonArray);
											}
											DialogHelper.postWithJsonErrorToast(requireActivity(), jsonObject);
										} catch ( JSONException e ) {
											e.printStackTrace();
										}
									} else {
										Snackbar.make(frameLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT)
												.show();
									}
								} else {
									Toast.makeText(requireActivity(), getString(R.string.connection_off), Toast.LENGTH_LONG).show();
								}
								return false;
							case R.id.action_vid_download:
								if ( DialogHelper.isNetworkAvailable(requireActivity()) ) {
									if ( discountList.size() > 0 ) {
										// At most five stones can be downloaded at once. On
										// Android M and later, missing permissions are requested
										// and the handler returns, so the user has to choose the
										// option again.
										if ( discountList.size() <= 5 ) {
											if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
												PermissionHelper3 permissionHelper = PermissionHelper3.getInstance(requireActivity());
												if ( !permissionHelper.hasAllPermissions() ) {
													permissionHelper.setActivity(requireActivity());
													permissionHelper.checkAndRequestPermissions();
													return false;
												}
											}
											showDownloadDialog();
										} else {
											Snackbar.make(frameLayout, getString(R.string.maxsizeVideo), Snackbar.LENGTH_SHORT)
													.show();
										}
									} else {
										Snackbar.make(frameLayout, getString(R.string.select_one_stone), Snackbar.LENGTH_SHORT)
												.show();
									}
								} else {
									Toast.makeText(requireActivity(), getString(R.string.connection_off), Toast.LENGTH_LONG).show();
								}
								return false;
							// Every branch returns false, which leaves the menu click unconsumed.
							default:
								return false;
						}
					}
				});
				popup.show();
				break;
		}
	}

	// Download Dialog
	private void showDownloadDialog () {
		// Each option clears downloadIds, then queues one DownloadManager request per non-empty
		// URL into the public Downloads folder under a fixed subfolder, named from each stone's
		// stock. The alternate video option appears only when exactly one stone is selected and it
		// has an alternate URL.
		final Dialog dialog = new Dialog(requireActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.download_option_layout);
		TextView txtDownloadImage = (TextView) dialog.findViewById(R.id.txtDownloadImage);
		TextView txtDownloadVideo = (TextView) dialog.findViewById(R.id.txtDownloadVideo);
		TextView txtDownloadCerti = (TextView) dialog.findViewById(R.id.txtDownloadCerti);
		TextView txtDownloadAll = (TextView) dialog.findViewById(R.id.txtDownloadAll);
		ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
		View view = dialog.findViewById(R.id.viewAlt);
		TextView txtDownloadAltVideo = (TextView) dialog.findViewById(R.id.txtDownloadAltVideo);
		if ( discountList.size() == 1 ) {
			if ( !discountList.get(0).getAlternateMp4Url().isEmpty() ) {
				view.setVisibility(View.VISIBLE);
				txtDownloadAltVideo.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
				txtDownloadAltVideo.setVisibility(View.GONE);
			}
		} else {
			view.setVisibility(View.GONE);
			txtDownloadAltVideo.setVisibility(View.GONE);
		}
		txtDownloadImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick ( View v ) {
				downloadIds.clear();
				try {
					for ( int i = 0; i < discountList.size(); i++ ) {
						if ( !discountList.get(i).getImageUrl().isEmpty() ) {
							DownloadManager.Request mRqRequest = new DownloadManager.Request(parseUri(discountList.get(i).getImageUrl()));
							mRqRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
							mRqRequest.setAllowedOverRoaming(false);
							mRqRequest.setTitle("lumenGems Downloading ");
							mRqRequest.setDescription("Downloading " + discountList.get(i).getStocks() + ".png");
							mRqRequest.setVisibleInDownloadsUi(true);
							mRqRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
									"/lumenGems/" + "/" + discountList.get(i).getStocks() + ".png");
							// Ids are recorded so downloadCompleteReceiver can tell when the whole
							// batch has finished.
							downloadId = downloadManager.enqueue(mRqRequest);
							downloadIds.add(downloadId);
						}
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		txtDownloadVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick ( View v ) {
				downloadIds.clear();
				try {
					for ( int i = 0; i < discountList.size(); i++ ) {
						if ( !discountList.get(i).getStoneVideo().isEmpty() ) {
							DownloadManager.Request mRqRequest = new DownloadManager.Request(parseUri(discountList.get(i).getStoneVideo()));
							mRqRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
							mRqRequest.setAllowedOverRoaming(false);
							mRqRequest.setTitle("lumenGems Downloading ");
							mRqRequest.setDescription("Downloading " + discountList.get(i).getStocks() + ".mp4");
							mRqRequest.setVisibleInDownloadsUi(true);
							mRqRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
									"/lumenGems/" + "/" + discountList.get(i).getStocks() + ".mp4");

							downloadId = downloadManager.enqueue(mRqRequest);
							downloadIds.add(downloadId);
						}
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		txtDownloadAltVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick ( View v ) {
				downloadIds.clear();
				try {
					for ( int i = 0; i < discountList.size(); i++ ) {
						if ( !discountList.get(i).getAlternateMp4Url().isEmpty() ) {
							DownloadManager.Request mRqRequest = new DownloadManager.Request(parseUri(discountList.get(i).getAlternateMp4Url()));
							mRqRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
							mRqRequest.setAllowedOverRoaming(false);
							mRqRequest.setTitle("lumenGems Downloading ");
							mRqRequest.setDescription("Downloading " + discountList.get(i).getStocks() + ".mp4");
							mRqRequest.setVisibleInDownloadsUi(true);
							mRqRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
									"/lumenGems/" + "/" + discountList.get(i).getStocks() + "-alternate.mp4");

							downloadId = downloadManager.enqueue(mRqRequest);
							downloadIds.add(downloadId);
						}
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		txtDownloadCerti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick ( View v ) {
				downloadIds.clear();
				try {
					for ( int i = 0; i < discountList.size(); i++ ) {
						if ( !discountList.get(i).getCertificateUrl().isEmpty() ) {
							DownloadManager.Request mRqRequest = new DownloadManager.Request(parseUri(discountList.get(i).getCertificateUrl()));
							mRqRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
							mRqRequest.setAllowedOverRoaming(false);
							mRqRequest.setTitle("lumenGems Downloading ");
							mRqRequest.setDescription("Downloading " + discountList.get(i).getStocks() + ".certi_.jpg");
							mRqRequest.setVisibleInDownloadsUi(true);
							mRqRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
									"/lumenGems/" + "/" + discountList.get(i).getStocks() + ".certi_.jpg");

							downloadId = downloadManager.enqueue(mRqRequest);
							downloadIds.add(downloadId);
						}
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		txtDownloadAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick ( View v ) {
				// Builds name and URL pairs before queueing: the alternate video when one stone is
				// selected, then image, video and certificate for every stone. Stock "X1" gives
				// "X1.jpg", "X1.mp4" and "X1certi_.jpg"; empty URLs are skipped by the isEmpty
				// check below.
				final List<FileInfo> files = new ArrayList<>();
				for ( int i = 0; i < discountList.size(); i++ ) {

					if ( discountList.size() == 1 ) {
						if ( !discountList.get(i).getAlternateMp4Url().isEmpty() ) {
							String altVideoName = discountList.get(i).getStocks() + "-alternate.mp4";
							String altVideoUrl = discountList.get(i).getAlternateMp4Url();
							files.add(new FileInfo(altVideoName, altVideoUrl));
						}
					}
					String imageName = discountList.get(i).getStocks() + ".jpg";
					String videoName = discountList.get(i).getStocks() + ".mp4";
					String certiName = discountList.get(i).getStocks() + "certi_.jpg";

					String imageUrl = discountList.get(i).getImageUrl();
					String videoUrl = discountList.get(i).getStoneVideo();
					String certiUrl = discountList.get(i).getCertificateUrl();

					files.add(new FileInfo(imageName, imageUrl));
					files.add(new FileInfo(videoName, videoUrl));
					files.add(new FileInfo(certiName, certiUrl));
				}
				downloadIds.clear();
				try {
					for ( int i = 0; i < files.size(); i++ ) {
						if ( !files.get(i).getFileUrl().isEmpty() ) {
							DownloadManager.Request mRqRequest = new DownloadManager.Request(parseUri(files.get(i).getFileUrl()));
							mRqRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
							mRqRequest.setAllowedOverRoaming(false);
							mRqRequest.setTitle("lumenGems Downloading ");
							mRqRequest.setDescription("Downloading " + files.get(i).getFileName());
							mRqRequest.setVisibleInDownloadsUi(true);
							mRqRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
									"/lumenGems/" + "/" + files.get(i).getFileName());

							downloadId = downloadManager.enqueue(mRqRequest);
							downloadIds.add(downloadId);
						}
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick ( View v ) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	//Hold Selection Dialog
	private void showHoldDurationDialog ( JSONObject jsonObject ) {
		// Opens with the first duration option and computes the holds left as holdLimit -
		// holdUsed. While isSubmit is true the submit button is disabled and the message shown;
		// when false, submit is enabled and the message hidden.
		selectedHoldDuration = "30 minutes";
		final Dialog dialog = new Dialog(requireActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.hold_duration_layout);
		boolean isSubmit = true;
		TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
		TextView txtLimit = (TextView) dialog.findViewById(R.id.txtLimit);
		TextView txtSubmit = (TextView) dialog.findViewById(R.id.txtSubmit);
		TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
		EditText edtComments = (EditText) dialog.findViewById(R.id.edtComments);
		WheelView whlTime = (WheelView) dialog.findViewById(R.id.whlTime);
		int remainingHold = holdLimit - holdUsed;
		txtLimit.setText(remainingHold + " " + getResources().getString(R.string.remainingOutOf) + " " + holdLimit);
		String alvoRioMsg = "";
		// Example: limit 10 and used 8 leave 2 holds. With 3 stones selected, 2 < 3 and 3 < 10
		// give the single-line message with submit disabled; with 2 stones selected, isSubmit
		// becomes false and submit is enabled. With 0 left the dialog shows the limit-reached
		// message with submit disabled.
		if ( remainingHold == 0 ) {
			alvoRioMsg = getResources().getString(R.string.count_0_Msg) + " " + holdLimit + " " + getResources().getString(R.string.stonesEnd);
		} else if ( remainingHold < discountList.size() ) {
			if ( discountList.size() >= holdLimit ) {
				String countMsg1 = getResources().getString(R.string.countMsg1) + " " + holdLimit + " " + getResources().getString(R.string.countMsg1_1);
				String countMsg2 = getResources().getString(R.string.countMsg2) + " " + remainingHold + " " + getResources().getString(R.string.countMsg2_2) + " " + holdLimit + " " + getResources().getString(R.string.stonesEnd);
				alvoRioMsg = countMsg1 + "\n" + countMsg2;
			} else if ( discountList.size() >= holdLimit ) {
				isSubmit = false;
			} else {
				alvoRioMsg = getResources().getString(R.string.countMsg2) + " " + remainingHold + " " + getResources().getString(R.string.countMsg2_2) + " " + holdLimit + " " + getResources().getString(R.string.stonesEnd);
			}
		} else {
			isSubmit = false;
		}
		if ( isSubmit ) {
			txtSubmit.setEnabled(false);
			txtSubmit.setClickable(false);
			txtMsg.setVisibility(View.VISIBLE);
			txtMsg.setText(alvoRioMsg);
		} else {
			txtSubmit.setEnabled(true);
			txtSubmit.setClickable(true);
			txtMsg.setVisibility(View.GONE);
			txtMsg.setText(alvoRioMsg);
		}
		whlTime.setOffset(1);
		whlTime.setItems(Arrays.asList(holdTimeOptions));
		whlTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected ( int selectedIndex, String item ) {
				selectedHoldDuration = item;
			}
		});
		txtSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick ( View view ) {
				// The chosen option is split into count and unit, for example "8 hours" gives
				// "numb": "8" and "otherData": "hours". A trimmed non-empty comment is added as
				// "stringVal".
				String[] arr = selectedHoldDuration.split(" ");
				try {
					jsonObject.put("numb", arr[0]);
					jsonObject.put("otherData", arr[1]);
					if ( !edtComments.getText().toString().trim().isEmpty() ) {
						jsonObject.put("stringVal", edtComments.getText().toString().trim());
					}
					jsonObject.put("otherData", arr[1]);
					DialogHelper.showAlvoRioConfirm(requireActivity(), jsonObject);
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick ( View v ) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	//Lab Warning Dialog
	private void showLabAlert ( String type, JSONObject requestJson, List<Discount> data ) {
		// Runs the action named by type, compared case-insensitively, only when the user taps
		// proceed: hold duration, wishlist, confirm or the offer screen. Any other type just
		// closes the dialog.
		final Dialog dialog = new Dialog(requireActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.lab_alert_layout);
		TextView txtProceed = (TextView) dialog.findViewById(R.id.txtProceed);
		TextView txtClose = (TextView) dialog.findViewById(R.id.txtClose);
		txtProceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick ( View v ) {
				if ( type.equalsIgnoreCase("addToAlvoRio") ) {
					showHoldDurationDialog(requestJson);
				} else if ( type.equalsIgnoreCase("addToWishList") ) {
					DialogHelper.showWishListDialog(requireActivity(), data, userId);
				} else if ( type.equalsIgnoreCase("addToConfirm") ) {
					showConfirmDialog();
				} else if ( type.equalsIgnoreCase("offerSend") ) {
					String backStateName = OfferDiscountFragment2.class.getName();
					FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.content_frame, new OfferDiscountFragment2(offerFlag, discountList, totalStoneCount, isSearchSelectedMode, BidType2.cart));
					fragmentTransaction.addToBackStack(backStateName);
					fragmentTransaction.commit();
					((MainActivity) requireActivity()).setBackArrowMode(true);
				}
				dialog.dismiss();
			}
		});
		txtClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick ( View v ) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	// View Request Lab Alert
	private void showViewRequestLabAlert ( JSONObject jsonObject ) {
		// A warning with only a close button, so the view-request flow ends here for selections
		// that include a lab stone.
		final Dialog dialog = new Dialog(requireActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.view_req_lab_alert_layout);
		TextView txtClose = (TextView) dialog.findViewById(R.id.txtClose);
		txtClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick ( View v ) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	//Confirm Stone Dailog
	public void showConfirmDialog () {
		// Needs selectedBidTerm to be set, by fetchBidTerms or applyBidTerm, because its sale type
		// is read into the message.
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		builder.setTitle(UiUtils.createFontSpan(requireActivity(), getResources().getString(R.string.confirmStoneTitle)));
		builder.setMessage(UiUtils.createFontSpan(requireContext(), requireContext().getResources().getString(R.string.doYouWantInstantStone) + " " + selectedBidTerm.getSaleTYPE() + ".\n" + getString(R.string.daw_note)));
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick ( DialogInterface dialog, int id ) {
				// Builds the same body as the confirm icon, without the term code, encrypts its
				// JSON text with UiUtils.encryptAes and sends it wrapped as {"encData": ...}. The
				// wrapper is also kept in confirmPayload.
				if ( discountList.size() > 0 ) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("userId", userId);
						JSONArray pktMasterIdsArray = new JSONArray();
						if ( listType.equals(SearchType.valueOf("CartStone")) ) {
							if ( !isCartFilterOn ) {
								jsonObject.put("total", totalForConfirm);
								jsonObject.put("flag", true);
							} else {
								jsonObject.put("flag", false);
							}
							jsonObject.put("percent", discountPercent);
							jsonObject.put("doubleValue", doubleValue);
						}
						for ( int i = 0; i < discountList.size(); i++ ) {
							JSONObject stoneJson = new JSONObject();
							stoneJson.put("pktMasterId", discountList.get(i).getPktMasterId());
							stoneJson.put("discount", discountList.get(i).getDiscount());
							pktMasterIdsArray.put(stoneJson);
						}
						if ( pktMasterIdsArray.length() > 0 ) {
							jsonObject.put("listOfJsonObject", pktMasterIdsArray);
							String encText = UiUtils.encryptAes(jsonObject.toString());
							JSONObject encBody = new JSONObject();
							try {
								encBody.put("encData", encText);
							} catch ( JSONException ex ) {
								ex.printStackTrace();
							}
							submitEncryptedConfirm(encBody);
							confirmPayload = encBody;
						} else {
							DialogHelper.showToast(requireActivity(), "stone(s) under business process.");
						}
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
				}
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick ( DialogInterface dialog, int id ) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(UiUtils.loadDefaultFont(requireActivity()));
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(UiUtils.loadDefaultFont(requireActivity()));
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		// On recreation through the no-argument constructor, the mode and the request body come
		// back from the saved state; activeMode and currentListType are not restored here.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		if ( savedInstanceState != null ) {
			listType = (SearchType) savedInstanceState.getSerializable("listType");
			try {
				requestParams = new JSONObject(savedInstanceState.getString("requestParams"));
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState ( Bundle outState ) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("listType", listType);
		outState.putString("requestParams", requestParams.toString());
	}

	public void showTermDialogForType ( final String typeName ) {
		// Second step of the term picker: lists every days option for the chosen name, with its
		// sale type code as the item value. Picking one sends that code through applyBidTerm.
		ActionDialog dialog = new ActionDialog(requireActivity());
		dialog.setMessageText(getResources().getString(R.string.ebidTermDaysMsg));
		if ( bidTermsList.size() > 0 ) {
			for ( int i = 0; i < bidTermsList.size(); i++ ) {
				if ( bidTermsList.get(i).getWebTYPENAME().equalsIgnoreCase(typeName) ) {
					dialog.addAction(bidTermsList.get(i).getWebTYPEDAYS(), bidTermsList.get(i).getSaleTYPECODE());
				}
			}
		}
		dialog.setListener(new ActionDialog.ActionDialogListener() {
			@Override
			public void onCancelled ( ActionDialog dialog ) {
				dialog.dismiss();
			}

			@Override
			public void onItemSelected ( ActionDialog dialog, ActionDialog.ActionItem item, int position ) {
				applyBidTerm(item.value.toString(), typeName, item.text);
			}
		});
		dialog.show();
	}

	/*Show Ebid Term Dailog*/
	public void showTermDialog () {
		// First step of the term picker: lists the distinct term names, and a tap opens the days
		// choices for that name.
		ActionDialog dialog = new ActionDialog(requireActivity());
		dialog.setTitleText(getResources().getString(R.string.TermTitle));
		dialog.setMessageText(getResources().getString(R.string.ebidTermMsg));
		if ( bidTermNames.size() > 0 ) {
			for ( int i = 0; i < bidTermNames.size(); i++ ) {
				dialog.addItem(bidTermNames.get(i));
			}
		}
		dialog.setListener(new ActionDialog.ActionDialogListener() {
			@Override
			public void onCancelled ( ActionDialog dialog ) {
				dialog.dismiss();
			}

			@Override
			public void onItemSelected ( ActionDialog dialog, ActionDialog.ActionItem item, int position ) {
				showTermDialogForType(item.text);
			}
		});
		dialog.show();
	}

	@Override
	public void onConfigurationChanged ( Configuration newConfig ) {
		// Label texts are read again so a changed locale or configuration shows the matching
		// strings without recreating the view.
		shippingCostView.setText(getResources().getString(R.string.shippingCost));
		noTitleView.setText(getResources().getString(R.string.no));
		totalCaratTitleView.setText(getResources().getString(R.string.t_cts));
		discountTitleView.setText(getResources().getString(R.string.disc));
		rapRateTitleView.setText(getResources().getString(R.string.rapRate));
		pricePerCaratTitleView.setText(getResources().getString(R.string.price_cts));
		totalAllTitleView.setText(getResources().getString(R.string.totalTilte));
		noFoundLayout.setText(getResources().getString(R.string.stone_not_found));
		updateTitle();
		// Drops all rows, selection and totals and reloads page 0. resetTotals already attached a
		// pagination listener, and the one added below replaces it after the clear, so one
		// remains.
		pageNumber = 0;
		stoneIdCounter = 0;
		stoneList.clear();
		selectedStoneList.clear();
		filteredStoneList.clear();
		stoneAdapter.names.clear();
		stoneAdapter.selectedNames.clear();
		discountList.clear();
		resetTotals();
		updateTitle();
		fetchStones(pageNumber, pageSize, userId, true);
		stoneRecyclerView.clearOnScrollListeners();
		stoneRecyclerView.addOnScrollListener(new PaginationListener() {
			@Override
			public void onLoadMore () {
				loadMoreStones();
			}

			@Override
			public void onScrollUp () {
			}

			@Override
			public void onScrollDown () {
			}
		});
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityCreated ( Bundle savedInstanceState ) {
		// Hides the soft keyboard using the root view's window token; the view exists here because
		// onViewCreated has already run.
		super.onActivityCreated(savedInstanceState);
		//hides the soft keyboard programmatically
		((InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}
}
