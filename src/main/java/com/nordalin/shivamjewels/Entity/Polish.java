/*
 * Holds one polish option with a code, id, display name and sort order; toString returns itemName,
 * so string conversion shows only the name, or null if unset.
 */
package com.nordalin.shivamjewels.Entity;

public class Polish {

    private String code;
    private String id;
    private String itemName;
    private int order;

    public Polish() {
    }

    /**
     * Sets only itemName; code and id stay null and order stays 0.
     */
    public Polish(String itemName) {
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

    @Override
    public String toString() {
        return itemName;
    }
}
