/*
 * Builds a floating view and positions it next to an anchor inside a container. TooltipBuilder
 * collects the anchor, position, content, tip style and options. show() constructs the Tooltip,
 * adds it to the container with wrap-content FrameLayout parameters, then calls place(), either at
 * once or on the first pre-draw pass. place() turns the window locations of anchor and container
 * into container-relative x and y, optionally clamps them, and fades the view in when an animation
 * was given.
 */
package com.nordalin.shivamjewels.ViewFile;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.util.TooltipAnimation;

/**
 * A content view shown inside a container, next to an anchor view, with a small tip pointing at
 * the anchor. Position 0 puts it above the anchor, any other value below it.
 */
public class Tooltip extends LinearLayout {

    /**
     * Size in pixels of the tip view, used as its layout width and height, plus its fill color and
     * corner radius; the Tooltip constructor reads these fields directly.
     */
    public static class TooltipStyle {
        final int tipWidth;
        final int tipHeight;
        final int color;
        final int radius;

        public TooltipStyle(int tipWidth, int tipHeight, int color, int radius) {
            this.tipWidth = tipWidth;
            this.tipHeight = tipHeight;
            this.color = color;
            this.radius = radius;
        }
    }

    public static class TooltipBuilder {
        private final Context context;
        private View anchor;
        private int position;
        private TooltipAnimation animation;
        private boolean autoAdjust;
        private View content;
        private boolean cancelable;
        private boolean checkForPreDraw;
        private TooltipStyle style;
        private ViewGroup container;
        private boolean debug;
        private boolean shadow;

        public TooltipBuilder(Context context) {
            this.context = context;
        }

        /**
         * Position 0 places the tooltip above the anchor and puts the tip after the content; every
         * other value places it below, with the tip first.
         */
        public TooltipBuilder anchor(View anchor, int position) {
            this.anchor = anchor;
            this.position = position;
            return this;
        }

        public TooltipBuilder animate(TooltipAnimation animation) {
            this.animation = animation;
            return this;
        }

        public TooltipBuilder autoAdjust(boolean autoAdjust) {
            this.autoAdjust = autoAdjust;
            return this;
        }

        public TooltipBuilder content(View content) {
            this.content = content;
            return this;
        }

        public TooltipBuilder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public TooltipBuilder checkForPreDraw(boolean checkForPreDraw) {
            this.checkForPreDraw = checkForPreDraw;
            return this;
        }

        public TooltipBuilder withTip(TooltipStyle style) {
            this.style = style;
            return this;
        }

        public TooltipBuilder into(ViewGroup container) {
            this.container = container;
            return this;
        }

        public TooltipBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TooltipBuilder animation(TooltipAnimation animation) {
            return animate(animation);
        }

        /**
         * Only false changes anything: it clears the style, so the tip gets no background or size.
         * A later withTip or style call sets a style again, so the last of these calls wins.
         */
        public TooltipBuilder withArrow(boolean withArrow) {
            if (!withArrow) {
                this.style = null;
            }
            return this;
        }

        public TooltipBuilder dismissOnClick(boolean dismiss) {
            return cancelable(dismiss);
        }

        public TooltipBuilder style(TooltipStyle style) {
            return withTip(style);
        }

        public TooltipBuilder container(ViewGroup container) {
            return into(container);
        }

        // The tooltip is drawn without an overlay.
        public TooltipBuilder withOverlay(boolean overlay) {
            return this;
        }

        public TooltipBuilder withShadow(boolean shadow) {
            this.shadow = shadow;
            return this;
        }

        public TooltipBuilder dismissOnTouch(boolean dismiss) {
            return cancelable(dismiss);
        }

        public Tooltip show() {
            final Tooltip tooltip = new Tooltip(this);
            // Without a container or an anchor the tooltip is returned unattached and never
            // placed.
            if (container == null || anchor == null) {
                return tooltip;
            }
            container.addView(tooltip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Above the anchor the tooltip needs its own height, known only once it is laid out.
            if (checkForPreDraw || position == 0) {
                // The listener runs before the first draw after the view was added, when
                // getHeight() holds the laid-out height; it removes itself first so place() runs
                // only once.
                tooltip.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        tooltip.getViewTreeObserver().removeOnPreDrawListener(this);
                        tooltip.place();
                        return true;
                    }
                });
            } else {
                tooltip.place();
            }
            return tooltip;
        }
    }

    private final TooltipBuilder builder;

    private Tooltip(final TooltipBuilder builder) {
        super(builder.context);
        this.builder = builder;
        setOrientation(VERTICAL);
        View tip = new View(builder.context);
        if (builder.style != null) {
            GradientDrawable tipShape = new GradientDrawable();
            tipShape.setColor(builder.style.color);
            tipShape.setCornerRadius(builder.style.radius);
            tip.setBackground(tipShape);
            tip.setLayoutParams(new LayoutParams(builder.style.tipWidth, builder.style.tipHeight));
        }
        // Above the anchor the content comes first and the tip last, so the tip sits at the edge
        // nearest the anchor; below it the order flips.
        if (builder.position == 0) {
            if (builder.content != null) addView(builder.content);
            addView(tip);
        } else {
            addView(tip);
            if (builder.content != null) addView(builder.content);
        }
        if (builder.shadow) {
            // 8 dp converted to pixels with the screen density: at density 2.0 the elevation is 16
            // px.
            setElevation(8 * builder.context.getResources().getDisplayMetrics().density);
        }
        if (builder.cancelable) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private void place() {
        int[] anchorAt = new int[2];
        int[] containerAt = new int[2];
        builder.anchor.getLocationInWindow(anchorAt);
        builder.container.getLocationInWindow(containerAt);
        // Both locations are window coordinates, so their difference is the anchor's offset inside
        // the container: an anchor at window x 300 in a container at window x 40 gives x 260.
        float x = anchorAt[0] - containerAt[0];
        // Above the anchor, the tooltip's top sits its own height above the anchor's top; below
        // it, the top is the anchor's bottom. With anchor y 900, container y 200 and anchor height
        // 60, below gives 760.
        float y = builder.position == 0
                ? anchorAt[1] - containerAt[1] - getHeight()
                : anchorAt[1] - containerAt[1] + builder.anchor.getHeight();
        if (builder.autoAdjust) {
            // x is limited to 0 through containerWidth minus tooltipWidth, so a 400 px tooltip at
            // x 900 in a 1080 px container moves to 680. The outer max applies last, so a tooltip
            // wider than the container lands at 0. y only gets a lower bound of 0.
            x = Math.max(0, Math.min(x, builder.container.getWidth() - getWidth()));
            y = Math.max(0, y);
        }
        setX(x);
        setY(y);
        if (builder.animation != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            animator.setStartDelay(builder.animation.getStartDelay());
            animator.setDuration(builder.animation.getDuration());
            builder.animation.applyVisibilityAnimation(animator, this);
            animator.start();
        }
    }

    public void dismiss() {
        // After a removal getParent() is null, so a second call does nothing.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
