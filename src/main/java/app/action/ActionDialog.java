/*
 * Builds a bottom-anchored, full-width action-sheet dialog whose rows come from a list of
 * ActionItem entries shown in a ListView. Callers add rows with addItem or addAction, and may set
 * a title and message, which appear in a header only when at least one of them is non-empty.
 * Tapping a row reports the item and its position to the ActionDialogListener and then dismisses.
 * Tapping the cancel area dismisses and then reports onCancelled. The items list is shared with
 * the adapter, so added rows appear after the adapter is notified.
 */
package app.action;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordalin.shivamjewels.R;

import java.util.ArrayList;

public class ActionDialog extends Dialog implements OnClickListener, OnItemClickListener{

	private TextView titleView = null;
	private TextView messageView = null;
	private TextView cancelView = null;
	
	private LinearLayout headerLayout = null;
	private RelativeLayout cancelLayout = null;
	
	private ListView listView = null;
	private ActionAdapter adapter = null;
	
	private ActionDialogListener listener = null;
	
	/**
	 * This same list instance is handed to ActionAdapter, so items.get(position) in onItemClick
	 * matches the row the adapter drew.
	 */
	private ArrayList<ActionItem> items = new ArrayList<ActionItem>();
	
	public ActionDialog(final Context context) {
		super(context, R.style.SkyActionDialog);
		initViews();
		configureWindow();
	}
	
	private void initViews(){
		
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.sky_dialog_action, null);
		setContentView(contentView);
		
		headerLayout = (LinearLayout) contentView.findViewById(R.id.sky_action_dialog_layout_header);
		// The header, title and message start hidden and are revealed only through setTitleText or
		// setMessageText.
		headerLayout.setVisibility(View.GONE);
		
		titleView = (TextView) contentView.findViewById(R.id.sky_action_dialog_text_title);
		titleView.setVisibility(View.GONE);
		
		messageView = (TextView) contentView.findViewById(R.id.sky_action_dialog_text_message);
		messageView.setVisibility(View.GONE);
		
		adapter = new ActionAdapter(getContext(), items);
		listView = (ListView) contentView.findViewById(R.id.sky_action_dialog_list_content);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		cancelLayout = (RelativeLayout) contentView.findViewById(R.id.sky_action_dialog_layout_cancel);
		cancelLayout.setOnClickListener(this);
		
		cancelView = (TextView) contentView.findViewById(R.id.sky_action_dialog_text_cancel);
	}
	
	// Full-width dialog anchored to the bottom of the screen
	private void configureWindow(){
		Window w = getWindow();
		LayoutParams lp = w.getAttributes();
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		lp.width = metrics.widthPixels;
		w.setAttributes(lp);
		w.setGravity(Gravity.BOTTOM);
	}
	
	/**
	 * Recomputes the header from its children: the header is visible if either text view is
	 * visible. For example, a title set and an empty message still shows the header.
	 */
	private void updateHeaderVisibility(){
		
		int vis = View.GONE;
		
		if(titleView.getVisibility() == View.VISIBLE || messageView.getVisibility() == View.VISIBLE){
			vis = View.VISIBLE;
		}
		
		headerLayout.setVisibility(vis);
	}
	
	public void addItem(final String text){
		// Passes null, so such items carry a null value rather than ActionItem's default of 0.
		addAction(text, null);
	}
	
	public void addAction(final String text, final Object object){
		
		ActionItem item = new ActionItem();
		item.text = text;
		item.value = object;
		items.add(item);
		
		// Needed because the list was mutated directly rather than through the adapter, so the
		// ListView would not otherwise redraw.
		adapter.notifyDataSetChanged();
	}
	
	public void setListener(ActionDialogListener listener){
		this.listener = listener;
	}
	
	public void setMessageText(final String message){
		
		// Null and "" both hide the message instead of showing an empty line.
		if(!TextUtils.isEmpty(message)){
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		}else{
			messageView.setVisibility(View.GONE);
		}
		
		updateHeaderVisibility();
	}
	
	public void setTitleText(final String title){
		
		if(!TextUtils.isEmpty(title)){
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}else{
			titleView.setVisibility(View.GONE);
		}
		
		updateHeaderVisibility();
	}
	
	@Override
	public void onClick(View v) {
		if(v==cancelLayout){
			// Dismisses before notifying, so the listener sees an already-dismissed dialog.
			dismiss();
			if(listener!=null){
				listener.onCancelled(this);
			}
		}
	}
	
	private class ActionAdapter extends ArrayAdapter<ActionItem>{

		private LayoutInflater inflater = null;
		
		public ActionAdapter(Context context, ArrayList<ActionItem> items) {
			super(context, 0, items);
			inflater = LayoutInflater.from(getContext());
		}

		private int resolveColor(int res){
			return getContext().getResources().getColor(res);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			// Recycled rows are reused, which is why text and colour are both reset below for
			// every position.
			if(v==null){
				v = inflater.inflate(R.layout.sky_list_item_action, parent, false);
			}
			
			ActionItem item = getItem(position);
			
			TextView titleView = (TextView) v.findViewById(R.id.sky_action_item_text_title);
			titleView.setText(item.text);
			
			int color;
			// addAction never sets highlighted, so rows are blue unless a caller sets the public
			// field on an item.
			if(item.highlighted){
				color = resolveColor(R.color.sky_action_dialog_red);
			}else{
				color = resolveColor(R.color.sky_action_dialog_blue);
			}
			
			titleView.setTextColor(color);
			
			return v;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(listener!=null){
			// Unlike cancel, the listener runs before dismiss.
			listener.onItemSelected(this, items.get(position), position);
		}
		dismiss();
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		// Routes the standard Dialog title into the custom header so it becomes visible there.
		setTitleText(getContext().getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// A null title maps to null, which setTitleText treats as empty and hides.
		setTitleText(title == null ? null : title.toString());
	}


	
	public static interface ActionDialogListener{
		public void onCancelled(ActionDialog view);
		public void onItemSelected(ActionDialog view, ActionItem item, int position);
	}

	public static class ActionItem{
		
		public boolean highlighted = false;
		public String text = null;
		/**
		 * This is a boxed Integer 0. addAction always overwrites it.
		 */
		public Object value = 0;
	}

}
