package com.nordalin.shivamjewels.Dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import app.resources.ResourceIds;
import com.nordalin.shivamjewels.R;

/**
 * FrameLayout that clips its children to a rounded rectangle; each corner can be rounded or left
 * square from XML attributes.
 */
public class RoundCornerLayout extends FrameLayout {

    private boolean roundTopLeft = true;
    private boolean roundTopRight = true;
    private boolean roundBottomLeft = true;
    private boolean roundBottomRight = true;

    /**
     * Field default in pixels; setupAttributes overwrites it with 10dp converted to pixels when
     * the attribute is absent.
     */
    private float radius = 10.0f;

    public RoundCornerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupAttributes(attrs);

        // Draw with a software layer
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    // Convert dp to pixels
    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    // Read corner settings from the layout attributes
    private void setupAttributes(AttributeSet attrs) {
        // Default corner radius of 10dp
        float defaultRadius = dpToPx(10.0f);
        // Obtain a typed array of attributes
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,ResourceIds.roundCornerLayoutAttrs);
        // Extract custom attributes into member variables
        radius = typedArray.getDimension(R.styleable.RoundCornerLayout_roundRadius, defaultRadius);
        // One attribute for both top corners, else each top corner on its own
        if (typedArray.hasValue(R.styleable.RoundCornerLayout_roundTop)) {
            // The combined top attribute, when set, overrides any single top-left or top-right
            // value.
            roundTopLeft = roundTopRight = typedArray.getBoolean(R.styleable.RoundCornerLayout_roundTop, true);
        } else {
            roundTopLeft = typedArray.getBoolean(R.styleable.RoundCornerLayout_roundTopLeft, true);
            roundTopRight = typedArray.getBoolean(R.styleable.RoundCornerLayout_roundTopRight, true);
        }
        // One attribute for both bottom corners, else each bottom corner on its own
        if (typedArray.hasValue(R.styleable.RoundCornerLayout_roundBottom)) {
            // Same rule for the bottom pair: the combined value wins over the single corner
            // values.
            roundBottomRight = roundBottomLeft = typedArray.getBoolean(R.styleable.RoundCornerLayout_roundBottom, true);
        } else {
            roundBottomLeft = typedArray.getBoolean(R.styleable.RoundCornerLayout_roundBottomLeft, true);
            roundBottomRight = typedArray.getBoolean(R.styleable.RoundCornerLayout_roundBottomRight, true);
        }

        // TypedArray objects are shared and must be recycled.
        typedArray.recycle();
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        // Saved so the clip is removed after the children are drawn and does not leak into later
        // drawing on this canvas.
        int count = canvas.save();


        Path path = new Path();
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // Eight values, an x and y radius per corner, in order top-left, top-right, bottom-right,
        // bottom-left; zero leaves a corner square.
        float radii[] = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };

        if (roundTopLeft) {
            radii[1] = radii[0] = radius;
        }
        if (roundTopRight) {
            radii[3] = radii[2] = radius;
        }
        if (roundBottomRight) {
            radii[5] = radii[4] = radius;
        }
        if (roundBottomLeft) {
            radii[7] = radii[6] = radius;
        }

        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.clipPath(path);

        super.dispatchDraw(canvas);

        canvas.restoreToCount(count);
    }

    // Return Corner Radius
    public float getRadius() {
        return radius;
    }

    /**
     * Value is in pixels, not dp; invalidate redraws with the new clip.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }
}
