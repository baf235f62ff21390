/*
 * Scroll view holding one vertical LinearLayout of fixed-height rows: offset blank rows, one row
 * per item, then offset blank rows again. The view measures itself to exactly 2*offset+1 rows, so
 * scroll position index*rowHeight puts item index in the middle. After a touch ends, scrollCheck
 * samples the scroll position every 50 ms until it stops changing. snapTo then rounds it to the
 * nearest row, scrolls there, recolours the rows and tells the listener. setOffset and setItems
 * each rebuild every row.
 */
package com.nordalin.shivamjewels.Utility;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows offset rows above and below the selected row, snaps to a row when the
 * scroll stops and reports the picked row (index into the items given, and its text).
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /**
     * Row height in dp, converted to pixels once in the constructor.
     */
    private static final int ROW_DP = 40;

    private final LinearLayout views;
    private final List<String> items = new ArrayList<>();
    /**
     * Blank rows above and below the items; with 1, the view shows three rows.
     */
    private int offset = 1;
    private int rowHeight;
    private int selectedIndex = 0;
    private OnWheelViewListener onWheelViewListener;

    /**
     * Detects that scrolling, including a fling, has settled when two samples 50 ms apart read the
     * same Y.
     */
    private final Runnable scrollCheck = new Runnable() {
        // Starts at -1 so the first sample never matches and at least one more check follows.
        private int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            // Reset so the next touch starts a fresh series of samples.
            lastY = -1;
            // For example, with 120 px rows and Y = 250, round(2.08) gives 2, so item 2 is chosen.
            snapTo(Math.round((float) y / rowHeight));
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Pixel height of one row from the display density; for example, 40 dp at density 3 gives
        // 120 px.
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_DP,
                getResources().getDisplayMetrics());
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single child, so all rows go inside this layout.
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        refreshRows();
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        // The pick returns to the first item; the listener is not called here.
        selectedIndex = 0;
        refreshRows();
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private void refreshRows() {
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(createRow(""));
        }
        for (String item : items) {
            views.addView(createRow(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createRow(""));
        }
        // The measured height in onMeasure depends on offset, so layout is requested again after a
        // rebuild.
        requestLayout();
        markSelected();
    }

    private TextView createRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(text);
        return tv;
    }

    private void markSelected() {
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            // Child i shows item i - offset; the blank rows fall outside the item range, never
            // match, and stay grey.
            tv.setTextColor(i - offset == selectedIndex ? Color.parseColor("#22295D") : Color.GRAY);
        }
    }

    private void snapTo(int index) {
        if (items.isEmpty()) {
            return;
        }
        // Clamped into the item range; for example, 7 with five items becomes 4, and -1 becomes 0.
        index = Math.max(0, Math.min(items.size() - 1, index));
        // Y = index*rowHeight centres item index, because the offset blank rows above it fill the
        // top of the view.
        smoothScrollTo(0, index * rowHeight);
        selectedIndex = index;
        markSelected();
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly 2*offset+1 rows whatever the parent asks; for example,
        // offset 1 with 120 px rows gives 360 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a finished or cancelled touch starts the settle check; a fling keeps moving after
        // the finger lifts, and the polling waits for it to stop.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Removing first leaves a single pending check when touches end in quick succession.
            removeCallbacks(scrollCheck);
            postDelayed(scrollCheck, 50);
        }
        return super.onTouchEvent(ev);
    }
}
