/*
 * Holds one selectable item with an id, a code, an item name and an int order, all set through
 * plain accessors.
 */
package com.nordalin.shivamjewels.Entity;

public class Cut {

    private int order;

    private String id;
    private String itemName;
    private String code;

    public Cut() {

    }
    public Cut(String itemName) {
        this.itemName = itemName;
    }



    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public int getOrder() {
        return order;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Returns only itemName, so any display built on toString shows the name, or null if no name
     * was ever set.
     */
    @Override
    public String toString() {
        return itemName;
    }
}
