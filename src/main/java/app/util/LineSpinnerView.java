/*
 * Spinner drawn as eight short strokes arranged around the centre, each pulsing its alpha in turn.
 * initializeObjects builds the strokes from the view size, drawShapes rotates the canvas to place
 * each one, and setUpAnimation starts one looping animator per stroke. Each animator updates its
 * stroke's alpha and asks for a redraw. drawShapes needs initializeObjects to have filled the
 * lines array first.
 */
package app.util;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.nordalin.shivamjewels.Entity.Line;
import com.nordalin.shivamjewels.ViewFile.CircleView;

public class LineSpinnerView extends CircleView {
    private Line[] lines;
    private int lineCount = 8;

    @Override // com.nordalin.shivamjewels.ViewFile.CircleView
    public void drawShapes(Canvas canvas) {
        for (int i = 0; i < this.lineCount; i++) {
            canvas.save();
            // Rotating by i * 45 degrees spreads the eight strokes over a full 360; every stroke
            // has the same geometry, pointing straight up from the centre.
            canvas.rotate(i * 45, this.center.x, this.center.y);
            this.lines[i].draw(canvas);
            canvas.restore();
        }
    }

    @Override // com.nordalin.shivamjewels.ViewFile.CircleView
    public void initializeObjects() {
        // For a 200 by 100 view the smaller side 100 gives stroke width 10, with point 1 at
        // center.y - 40 and point 2 at center.y - 20, so each stroke lies inside half the smaller
        // side.
        float radius = Math.min(this.width, this.height);
        float width = radius / 10.0f;
        this.lines = new Line[this.lineCount];
        for (int i = 0; i < this.lineCount; i++) {
            this.lines[i] = new Line();
            this.lines[i].setColor(this.color);
            this.lines[i].setAlpha(126);
            this.lines[i].setWidth(width);
            this.lines[i].setPoint1(new PointF(this.center.x, (this.center.y - (radius / 2.0f)) + width));
            this.lines[i].setPoint2(new PointF(this.center.x, this.lines[i].getPoint1().y + (width * 2.0f)));
        }
    }

    @Override // com.nordalin.shivamjewels.ViewFile.CircleView
    public void setUpAnimation() {
        // Each layout builds a new set, so the set of the layout before is stopped first.
        stopAnimators();
        for (int i = 0; i < this.lineCount; i++) {
            final int lineIndex = i;
            ValueAnimator lineAnimator = ValueAnimator.ofInt(126, 255, 126);
            keep(lineAnimator);
            lineAnimator.setRepeatCount(ValueAnimator.INFINITE);
            lineAnimator.setDuration(1000L);
            // Delays step by 120 ms, so stroke 7 starts 840 ms after stroke 0 and the brightest
            // stroke appears to travel around the circle. Each cycle rises from alpha 126 to 255
            // and back within 1000 ms.
            lineAnimator.setStartDelay(lineIndex * 120);
            lineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override // android.animation.ValueAnimator.AnimatorUpdateListener
                public void onAnimationUpdate(ValueAnimator animation) {
                    LineSpinnerView.this.lines[lineIndex].setAlpha((Integer) animation.getAnimatedValue());
                    if (LineSpinnerView.this.invalidateListener != null) {
                        LineSpinnerView.this.invalidateListener.requestRedraw();
                    }
                }
            });
            lineAnimator.start();
        }
    }
}
