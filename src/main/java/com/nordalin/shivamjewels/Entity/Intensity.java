/*
 * Holds one option with a string id, a display name and an int sort position that is 0 until set.
 * toString returns the name, so list widgets that print items show it.
 */
package com.nordalin.shivamjewels.Entity;

public class Intensity {
    private String id;
    private String name;
    private int order;

    public Intensity() {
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

    @Override
    public String toString() {
        return name;
    }
}
