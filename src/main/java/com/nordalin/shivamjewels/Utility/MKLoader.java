/*
 * Hosts a CircleView drawer that does the loader's drawing and animation, while this view supplies
 * the size, lifecycle and redraws. The drawer is built once from the mk_type and mk_color
 * attributes. It triggers invalidate through the requestRedraw callback, is bound again as that
 * callback when the view returns to a window after a detach, and is resized and set up again on
 * every layout pass.
 */
package com.nordalin.shivamjewels.Utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import app.resources.ResourceIds;
import com.nordalin.shivamjewels.R;

import com.nordalin.shivamjewels.ViewFile.LoaderFactory;
import com.nordalin.shivamjewels.ViewFile.CircleView;

import callback.LoaderCallback;

public class MKLoader extends View implements LoaderCallback {

    private CircleView drawer;

    public MKLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.mkLoaderAttrs);
        // The loader type defaults to -1 when absent.
        drawer = LoaderFactory.createLoader(array.getInt(R.styleable.MKLoader_mk_type, -1));
        // Falls back to a fixed default color when mk_color is not set.
        drawer.setColor(array.getColor(R.styleable.MKLoader_mk_color, Color.parseColor("#22295D")));
        // Recycling hands the TypedArray back, so every value must be read before this line.
        array.recycle();
    }

    @Override
    public void requestRedraw() {
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a drawer that reports itself detached gets this view back as its callback.
        if (drawer != null && drawer.isDetached())
            drawer.setCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (drawer != null)
            drawer.onDetach();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawer.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout pass: the current size is handed over first, and then the drawer's
        // objects and animation are set up again.
        drawer.setSize(getWidth(), getHeight());
        drawer.initializeObjects();
        drawer.setUpAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the drawer's desired size wherever the spec allows it. With a desired
        // size of 100, EXACTLY 200 gives 200, AT_MOST 80 gives 80 and UNSPECIFIED gives 100.
        setMeasuredDimension(resolveSize(drawer.getDesiredWidth(), widthMeasureSpec),
                resolveSize(drawer.getDesiredHeight(), heightMeasureSpec));
    }
}
