/*
 * Draws ten circles in two groups of five, one group near the top edge and one near the bottom,
 * each spinning around the view center at its own angle. initializeObjects places and sizes the
 * circles. setUpAnimation starts one repeating animator per circle that writes into rotations, and
 * drawShapes reads those angles on each redraw, so initializeObjects must run before any draw.
 */
package app.util;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.nordalin.shivamjewels.Entity.Circle;
import com.nordalin.shivamjewels.ViewFile.CircleView;

public class CircleLoaderView2 extends CircleView {

  private Circle[] circles;
  private float[] rotations = new float[10];
  private int circleCount = 10;

  @Override
  public void drawShapes(Canvas canvas) {
    for (int i = 0; i < circleCount; i++) {
      // Saving and restoring around each rotation keeps one circle's angle from adding to the next
      // circle's angle.
      canvas.save();
      PointF point = center;
      canvas.rotate(rotations[i], point.x, point.y);
      circles[i].draw(canvas);
      canvas.restore();
    }
  }

  @Override
  public void initializeObjects() {
    final float min = Math.min(width, height);
    // Example: a min of 600 gives radius 60 and step 10, so each group's radii are 60, 50, 40, 30,
    // 20, with the top group at y 60 and the bottom group at y 540.
    final float radius = min / 10;
    final float step = radius / 6;
    circles = new Circle[circleCount];
    for (int i = 0; i < circleCount/2; i++) {
      circles[i] = new Circle();
      circles[i].setCenter(center.x, radius);
      circles[i].setColor(color);
      circles[i].setRadius(radius - (i * step));
    }
    for (int i = (circleCount/ 2); i < circleCount; i++) {
      circles[i] = new Circle();
      circles[i].setCenter(center.x,min - radius);
      circles[i].setColor(color);
      circles[i].setRadius(radius - ((i-5) * step));
    }
  }

  @Override
  public void setUpAnimation() {
    // Each layout builds a new set, so the set of the layout before is stopped first.
    stopAnimators();
    for (int i = 0; i < circleCount; i++) {
      // Circles i and i+5 share an index, so a top circle and its bottom partner start together,
      // with delays running from 0 to 400 ms.
      final int index = i >= (circleCount / 2) ? i - (circleCount / 2) : i;
      ValueAnimator animator = ValueAnimator.ofFloat(0, 360);
      keep(animator);
      animator.setRepeatCount(ValueAnimator.INFINITE);
      // One full 360-degree turn takes 1700 ms and repeats without end.
      animator.setDuration(1700);
      animator.setStartDelay(index * 100);
      final int rotationIndex = i;
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          rotations[rotationIndex] = (Float) animation.getAnimatedValue();
          if (invalidateListener != null) {
            invalidateListener.requestRedraw();
          }
        }
      });
      animator.start();
    }

  }

}
