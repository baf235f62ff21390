/*
 * Pairs a code with a display name. toString returns the name, so widgets that print their items
 * show the name, while the code stays available through getCode.
 */
package com.nordalin.shivamjewels.Entity;

public class DisplayName {
    private String code;
    private String name;

    public DisplayName() {
    }

    public DisplayName(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
