/*
 * Builds one PopupWindow around a plain TextView in the private constructor, from values collected
 * by the nested Builder; the Builder's many alias methods forward to a few setters. show places
 * the window relative to the anchor, measuring the text first so an upward offset can be worked
 * out. The same window is reused by every later show and dismiss call.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small text tooltip shown beside an anchor view: above it for Gravity.TOP, below it
 * otherwise.
 */
public class PopupDialog {
    private final PopupWindow window;
    private final View anchor;
    private final int gravity;

    private PopupDialog(Builder builder) {
        this.anchor = builder.anchor;
        this.gravity = builder.gravity;
        TextView textView = new TextView(builder.context);
        textView.setText(builder.text);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.DKGRAY);
        // Converts 8 dp to pixels: at density 2.0 this is 16 px on each side, and the cast drops
        // any fraction.
        int padding = (int) (8 * builder.context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        window = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(builder.dismissOnOutsideTouch);
        window.setFocusable(builder.focusable);
        if (builder.animated) {
            window.setAnimationStyle(android.R.style.Animation_Dialog);
        }
        if (builder.dismissOnInsideTouch) {
            // Any touch on the text, starting with the first down event, closes the popup, and
            // returning true consumes that touch.
            textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return true;
                }
            });
        }
    }

    public void show() {
        // Without a window token the anchor is not attached yet, for example before the first
        // layout, and showing would throw. The call is therefore skipped and nothing appears.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        View content = window.getContentView();
        // Measuring with an unspecified spec gives the text's natural size, which is needed before
        // the window has ever been shown.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // showAsDropDown puts the popup's top at the anchor's bottom, so moving up by the anchor
        // height plus the popup height places it just above. With heights of 48 and 60 px, yOff is
        // -108. Any other gravity gives 0, directly below the anchor.
        int yOff = gravity == Gravity.TOP ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
        window.showAsDropDown(anchor, 0, yOff);
    }

    public void dismiss() {
        window.dismiss();
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private boolean animated;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private boolean focusable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder anchor(View anchor) {
            return anchorView(anchor);
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /**
         * show compares this value to Gravity.TOP exactly, so combined flags such as TOP | START
         * place the popup below the anchor.
         */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder overlay(boolean overlay) {
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        /**
         * Also reached through outsideTouchable, setCancelable, cancelable and
         * setDismissOnOutsideTouch.
         */
        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        /**
         * Also reached through dismissOnTouch and setDismissOnTouch.
         */
        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            return dismissOnInsideTouch(dismiss);
        }

        /**
         * Also reached through setFocusable and modal; it is off by default, so the popup does not
         * take focus.
         */
        public Builder focusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builder outsideTouchable(boolean touchable) {
            return dismissOnOutsideTouch(touchable);
        }

        public Builder setAnchor(View anchor) {
            return anchorView(anchor);
        }

        public Builder setMessage(CharSequence text) {
            return text(text);
        }

        public Builder message(CharSequence text) {
            return text(text);
        }

        public Builder setGravity(int gravity) {
            return gravity(gravity);
        }

        public Builder setPosition(int gravity) {
            return gravity(gravity);
        }

        /**
         * Cancelable maps only to outside-touch dismissal; touches on the text follow
         * dismissOnInsideTouch.
         */
        public Builder setCancelable(boolean cancelable) {
            return dismissOnOutsideTouch(cancelable);
        }

        public Builder cancelable(boolean cancelable) {
            return dismissOnOutsideTouch(cancelable);
        }

        public Builder setDismissOnOutsideTouch(boolean dismiss) {
            return dismissOnOutsideTouch(dismiss);
        }

        public Builder setDismissOnTouch(boolean dismiss) {
            return dismissOnInsideTouch(dismiss);
        }

        public Builder setFocusable(boolean focusable) {
            return focusable(focusable);
        }

        public Builder modal(boolean modal) {
            return focusable(modal);
        }

        // The tooltip is drawn without an arrow, highlight or close button.
        public Builder showArrow(boolean show) {
            return this;
        }

        public Builder setArrowVisible(boolean visible) {
            return this;
        }

        public Builder setHighlight(boolean highlight) {
            return this;
        }

        public Builder setShowClose(boolean show) {
            return this;
        }

        public PopupDialog create() {
            return build();
        }

        /**
         * Each call builds a new PopupDialog with its own window, so one Builder can produce
         * several popups.
         */
        public PopupDialog build() {
            return new PopupDialog(this);
        }
    }
}
