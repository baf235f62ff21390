/*
 * Holder for one country with an id, a full name, a short name and a sort order. toString returns
 * the full name, not shortName.
 */
package com.nordalin.shivamjewels.Entity;

public class Country {
    private String id;
    private String name;
    private String shortName;
    private int order;

    public Country() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public String toString() {
        // Returns null until setName is called, because the empty constructor sets no field.
        return name;
    }
}
