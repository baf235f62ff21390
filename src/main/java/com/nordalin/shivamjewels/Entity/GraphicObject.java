/*
 * Base for shapes that draw themselves onto an Android Canvas. Each instance builds one
 * anti-aliased Paint in its constructor. The setters forward stroke width, style, alpha and colour
 * to that Paint, and subclasses use it in draw.
 */
package com.nordalin.shivamjewels.Entity;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class GraphicObject {
    protected Paint paint;

    public GraphicObject() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    /**
     * Paint.setColor also sets alpha from the colour's top byte. Calling setColor after setAlpha
     * therefore replaces the alpha set here.
     */
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public abstract void draw(Canvas canvas);
}
