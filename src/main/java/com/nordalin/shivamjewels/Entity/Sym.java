/*
 * Mutable record of code, id, item name and order, whose string form is just the item name.
 */
package com.nordalin.shivamjewels.Entity;

public class Sym {
    private String code;
    private String id;
    private String itemName;
    private int order;

    public Sym() {
    }

    /**
     * Sets only itemName; code and id stay null and order stays 0.
     */
    public Sym(String itemName) {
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
        // Any string conversion shows only itemName, so String.valueOf(sym) gives the text null
        // when itemName was never set.
        return itemName;
    }
}
