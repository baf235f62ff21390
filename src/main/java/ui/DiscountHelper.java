/*
 * Registers itself as the list's item touch listener and passes every intercepted event to a
 * GestureDetector. A horizontal fling opens or closes the row under the fling's start. A completed
 * single tap is resolved in onInterceptTouchEvent: first against the open row's option views, then
 * the open row itself, then as a plain row click. The only shared state is the one open row: its
 * shifted foreground view and its adapter position.
 */
package ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-to-reveal row helper for a stone list: a left swipe on a row slides its foreground view
 * aside and shows the option views behind it; a tap on a shown option reports the option's id and
 * the row, a tap elsewhere on the row reports a row click. Added to the list as a decoration; it
 * listens to the list's touches from the moment it is created.
 */
public class DiscountHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface SelectionListener {
        void onRowClicked(int checkedPosition);

        void onViewClicked(int checkedPosition, int uncheckedPosition);
    }

    public interface ItemClickListener {
        void onOptionClicked(int layoutId, int clickedPosition);
    }

    private final RecyclerView recyclerView;
    private final GestureDetector gestureDetector;
    private SelectionListener selectionListener;
    private ItemClickListener itemClickListener;
    private int[] optionViewIds = new int[0];
    private int foregroundId, backgroundId;
    private View openForeground;
    private int openPosition = RecyclerView.NO_POSITION;
    /**
     * Set by the detector's tap callback while onInterceptTouchEvent feeds it an event and cleared
     * before each event, so it is true only for the event that completes a tap.
     */
    private boolean tapped;

    public DiscountHelper(Activity activity, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tapped = true;
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a fling faster sideways than vertically counts. A leftward one (negative
                // velocityX) opens the row; a rightward one closes whatever row is open.
                return e1 != null && Math.abs(velocityX) > Math.abs(velocityY) && swipe(e1, velocityX < 0);
            }
        });
        recyclerView.addOnItemTouchListener(this);
    }

    public DiscountHelper setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
        return this;
    }

    public DiscountHelper setSwipeOptionViews(int... viewIds) {
        this.optionViewIds = viewIds;
        return this;
    }

    public DiscountHelper setSwipeable(int foregroundId, int backgroundId, ItemClickListener listener) {
        this.foregroundId = foregroundId;
        this.backgroundId = backgroundId;
        this.itemClickListener = listener;
        return this;
    }

    private boolean swipe(MotionEvent e, boolean open) {
        View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (row == null) return false;
        View foreground = row.findViewById(foregroundId);
        View background = row.findViewById(backgroundId);
        if (foreground == null) return false;
        // Any open row is closed first, so at most one row is open at a time; a rightward fling on
        // a different row closes it too.
        closeOpenRow();
        if (open) {
            // The shift is the background's width once laid out, otherwise a third of the
            // foreground: a 900 px foreground with an unmeasured background moves 300 px left.
            int width = background != null && background.getWidth() > 0 ? background.getWidth() : foreground.getWidth() / 3;
            foreground.setTranslationX(-width);
            openForeground = foreground;
            openPosition = recyclerView.getChildAdapterPosition(row);
        }
        return true;
    }

    private void closeOpenRow() {
        if (openForeground != null) {
            openForeground.setTranslationX(0);
            openForeground = null;
            openPosition = RecyclerView.NO_POSITION;
        }
    }

    private boolean hit(View view, MotionEvent e) {
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        int[] origin = new int[2];
        recyclerView.getLocationOnScreen(origin);
        // Event coordinates are relative to the list, so the list's screen origin is added before
        // comparing with the view's global visible rectangle: a tap at (50, 40) in a list at (0,
        // 300) is tested at (50, 340).
        return rect.contains((int) e.getX() + origin[0], (int) e.getY() + origin[1]);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        tapped = false;
        gestureDetector.onTouchEvent(e);
        if (!tapped) return false;
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null) return false;
        int position = rv.getChildAdapterPosition(row);
        if (position == RecyclerView.NO_POSITION) return false;
        // Options count only on the open row and only when an item listener is set; the row is
        // closed before the listener hears of the option.
        if (position == openPosition && itemClickListener != null) {
            for (int id : optionViewIds) {
                if (hit(row.findViewById(id), e)) {
                    closeOpenRow();
                    itemClickListener.onOptionClicked(id, position);
                    return true;
                }
            }
        }
        // A tap anywhere while some row is open just closes that row and is consumed, with no row
        // click.
        if (openForeground != null) {
            closeOpenRow();
            return true;
        }
        if (selectionListener != null) selectionListener.onRowClicked(position);
        // Returning false after the row click lets the row's own views receive the event as well.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
