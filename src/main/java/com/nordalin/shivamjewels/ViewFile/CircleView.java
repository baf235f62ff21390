package com.nordalin.shivamjewels.ViewFile;

import android.graphics.Canvas;
import android.graphics.PointF;

import callback.LoaderCallback;

/**
 * Drawing of one MKLoader style. MKLoader gives it its size and colour, asks it to build its
 * shapes and animation on layout and to draw on each frame; the animation asks for a redraw
 * through the callback while one is attached.
 */
public abstract class CircleView {

    protected int color;
    protected int width;
    protected int height;
    protected int desiredWidth = 150;
    protected int desiredHeight = 150;
    protected PointF center = new PointF();
    protected LoaderCallback invalidateListener;

    public void setColor(int color) {
        this.color = color;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.center = new PointF(width / 2.0f, height / 2.0f);
    }

    public void setCallback(LoaderCallback callback) {
        this.invalidateListener = callback;
    }

    public boolean isDetached() {
        return invalidateListener == null;
    }

    public void onDetach() {
        invalidateListener = null;
    }

    public int getDesiredWidth() {
        return desiredWidth;
    }

    public int getDesiredHeight() {
        return desiredHeight;
    }

    public void draw(Canvas canvas) {
        drawShapes(canvas);
    }

    public abstract void drawShapes(Canvas canvas);

    public abstract void initializeObjects();

    public abstract void setUpAnimation();
}
