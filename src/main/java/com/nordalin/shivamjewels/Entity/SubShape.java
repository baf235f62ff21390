/*
 * Mutable holder for a sub-shape's name, image, short name and parent shape id, filled through the
 * default constructor and setters.
 */
package com.nordalin.shivamjewels.Entity;

public class SubShape {
private String subShapeName,shapeImage,Shapeid,shortName;
/**
 * The int id starts at 0 until setId runs, while the separate Shapeid is a String that stays null
 * if it is never set.
 */
private int id;

    public int getId() {
        return id;
    }

    public String getShapeImage() {
        return shapeImage;
    }

    public String getShapeid() {
        return Shapeid;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSubShapeName() {
        return subShapeName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShapeImage(String shapeImage) {
        this.shapeImage = shapeImage;
    }

    public void setShapeid(String shapeid) {
        Shapeid = shapeid;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setSubShapeName(String subShapeName) {
        this.subShapeName = subShapeName;
    }
}
