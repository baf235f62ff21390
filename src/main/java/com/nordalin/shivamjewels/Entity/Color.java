/*
 * Holder for one color entry with an id, a name and a sort order. toString returns cName, the
 * field behind getcName and setcName.
 */
package com.nordalin.shivamjewels.Entity;

public class Color {
    private String id;
    private String cName;
    private int order;

    public Color() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return cName;
    }
}
