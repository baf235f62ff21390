/*
 * A lookup entry with id, display name, short name, code and integer sort order. toString returns
 * only itemName, so anything that renders it through toString shows just the name.
 */
package com.nordalin.shivamjewels.Entity;

public class Flou {
    private String id;
    private String itemName;
    private String shortName;
    private String code;
    /**
     * An int, so it reads 0 when never set.
     */
    private int order;

    public Flou() {
    }

    /**
     * Sets only itemName. id, shortName and code stay null, and order stays 0.
     */
    public Flou(String itemName) {
        this.itemName = itemName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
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

    @Override
    public String toString() {
        // Returns null, not the text "null", when itemName was never set.
        return itemName;
    }
}
