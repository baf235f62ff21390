/*
 * Draws a circle with the inherited paint at a stored center and radius. The center point is
 * created once in the constructor and updated in place by setCenter.
 */
package com.nordalin.shivamjewels.Entity;

import android.graphics.Canvas;
import android.graphics.PointF;

// Circle Class
public class Circle extends GraphicObject {
    private PointF center;
    private float radius;


    public Circle() {
        center = new PointF();
    }

    public void setCenter(float x, float y) {
        // Center of the Circle
        center.set(x, y);
    }

    public void setRadius(float radius) {

        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(center.x, center.y, radius, paint);
    }
}
