/*
 * A GraphicObject that draws a straight segment between two PointF ends using the Paint it
 * inherits.
 */
package com.nordalin.shivamjewels.Entity;

import android.graphics.Canvas;
import android.graphics.PointF;

public class Line extends GraphicObject  {
    /**
     * The setters keep the passed PointF objects themselves, so moving one of those points later
     * moves the line on the next draw.
     */
    private PointF point1, point2;

    public PointF getPoint1() {
        return point1;
    }

    public void setPoint1(PointF point1) {
        this.point1 = point1;
    }

    public PointF getPoint2() {
        return point2;
    }

    public void setPoint2(PointF point2) {
        this.point2 = point2;
    }

    @Override
    public void draw(Canvas canvas) {
        // Both points start null. Calling draw before setPoint1 and setPoint2 throws a
        // NullPointerException.
        canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
    }


}
