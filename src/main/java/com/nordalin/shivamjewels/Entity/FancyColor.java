/*
 * Holds one pickable option with a string id, a display name, an int sort position and a picked
 * flag. toString returns only the name, so list widgets that print items through toString show the
 * name.
 */
package com.nordalin.shivamjewels.Entity;

public class FancyColor {
    private String id;
    private String name;
    /**
     * Plain int sort key that is 0 until setOrder is called.
     */
    private int order;
    private boolean selected;

    public FancyColor() {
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return name;
    }
}
