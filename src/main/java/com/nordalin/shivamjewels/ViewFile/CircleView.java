package com.nordalin.shivamjewels.ViewFile;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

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
    /** The animators of the set running now; they repeat forever, so they are paused and stopped here. */
    private final List<ValueAnimator> animators = new ArrayList<>();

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
        // Attached again, the paused set carries on.
        for (ValueAnimator animator : animators) {
            animator.resume();
        }
    }

    public boolean isDetached() {
        return invalidateListener == null;
    }

    public void onDetach() {
        invalidateListener = null;
        // Off the window the set pauses until setCallback attaches it again.
        for (ValueAnimator animator : animators) {
            animator.pause();
        }
    }

    /** Keeps an animator of the set that setUpAnimation starts. */
    protected void keep(ValueAnimator animator) {
        animators.add(animator);
    }

    /** Stops the set of the layout before. */
    protected void stopAnimators() {
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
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
