/*
 * Holds an outlined shape's placement as integer x, y, height and width, plus a free-form
 * lineStyle string and an optional id. It only stores these values and does no drawing or
 * validation.
 */
package com.nordalin.shivamjewels.Entity;

public class InclusionCircleValue {
    private String id;
    /**
     * These are plain ints, so negative or zero sizes are stored as given. The accessors are
     * getxVal, setxVal, getyVal and setyVal, with a lowercase letter after get and set.
     */
    private int xVal;
    private int yVal;
    private int height;
    private int width;
    private String lineStyle;

    public InclusionCircleValue() {
    }

    /**
     * Height comes before width in this signature. For example, (10, 20, 30, 40, s) stores height
     * 30 and width 40. id is left null.
     */
    public InclusionCircleValue(int xVal, int yVal, int height, int width, String lineStyle) {
        this.xVal = xVal;
        this.yVal = yVal;
        this.height = height;
        this.width = width;
        this.lineStyle = lineStyle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getxVal() {
        return xVal;
    }

    public void setxVal(int xVal) {
        this.xVal = xVal;
    }

    public int getyVal() {
        return yVal;
    }

    public void setyVal(int yVal) {
        this.yVal = yVal;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(String lineStyle) {
        this.lineStyle = lineStyle;
    }
}
