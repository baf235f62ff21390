/*
 * Holds a name and a picked flag, which can be set through the two-argument constructor or later
 * through the setters. toString returns the name, so list widgets show it.
 */
package com.nordalin.shivamjewels.Entity;

public class InclusionCategory {
    private String name;
    private boolean selected;

    public InclusionCategory() {
    }

    /**
     * Sets both fields at once; the no-argument constructor leaves name null and selected false.
     */
    public InclusionCategory(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
