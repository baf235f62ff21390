/*
 * Draws a row of circles that all share one stored center and are spread apart only at draw time
 * by a canvas translation, then moves each circle's vertical center along a looping path with
 * staggered starts. initializeObjects must run before drawShapes or setUpAnimation, since both
 * index the circles array it creates.
 */
package app.util;

import android.animation.ValueAnimator;
import android.graphics.Canvas;

import com.nordalin.shivamjewels.Entity.Circle;
import com.nordalin.shivamjewels.ViewFile.CircleView;

/**
 * Loader of five circles in a row that bounce up and down one after another
 */
public class CircleLoaderView extends CircleView
{
    private int count = 5;

    /**
     * Slot of each circle, counted in diameters from the middle; count must not exceed this
     * array's length.
     */
    private int[] offsets = new int[]{-2, -1, 0, 1, 2};

    private float radius;

    private Circle[] circles;

    @Override public void drawShapes(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            canvas.save();
            canvas.translate(radius * 2 * offsets[i], 0);
            circles[i].draw(canvas);
            canvas.restore();
        }
    }

    @Override public void initializeObjects() {
        circles = new Circle[count];
        // Width 200 gives 20 - 2 = 18, so slots 36 apart make neighbours touch and the whole row
        // spans 180.
        radius = (float) width / 10 - (float) width / 100;
        for (int i = 0; i < count; i++) {
            circles[i] = new Circle();
            circles[i].setColor(color);
            circles[i].setRadius(radius);
            circles[i].setCenter(center.x, center.y);
        }
    }

    @Override public void setUpAnimation() {
        // Each layout builds a new set, so the set of the layout before is stopped first.
        stopAnimators();
        for (int i = 0; i < count; i++) {
            final int index = i;
            ValueAnimator v = ValueAnimator.ofFloat(center.y, (float) height / 4, (float) 3 * height / 4, center.y);
            keep(v);
            v.setDuration(1000);
            // Circle i lags by i times 120 ms, so the last one starts 480 ms after the first.
            v.setStartDelay(index * 120);
            v.setRepeatCount(ValueAnimator.INFINITE);
            v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    circles[index].setCenter(center.x, (float) animation.getAnimatedValue());
                    if (invalidateListener != null) invalidateListener.requestRedraw();
                }
            });
            v.start();
        }
    }
}
