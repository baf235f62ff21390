/*
 * Holds one option with an int id, a name, a code, an int sort position, an image url kept as a
 * plain string, and a short name. The other option classes use string ids, so this id type
 * differs. toString returns only the name.
 */
package com.nordalin.shivamjewels.Entity;

public class Shape {
    /**
     * Primitive int, so it reads 0 until setId is called.
     */
    private int id;
    private String name;
    private String code;
    private int order;
    /**
     * Kept as a plain string; nothing here loads or checks it.
     */
    private String shapeUrl;
    private String shortName;

    public Shape() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getShapeUrl() {
        return shapeUrl;
    }

    public void setShapeUrl(String shapeUrl) {
        this.shapeUrl = shapeUrl;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    @Override
    public String toString() {
        return name;
    }
}
