/*
 * Plain holder for an id, a name, a code, an integer sort order and a short name. toString returns
 * only the short name, so list adapters and string concatenation show that field.
 */
package com.nordalin.shivamjewels.Entity;

public class Brown {
    private String id;
    private String brnName;
    private String code;
    private int order;
    private String shortName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrnName() {
        return brnName;
    }

    public void setBrnName(String brnName) {
        this.brnName = brnName;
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

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    @Override
    public String toString() {
        // Returns null when shortName was never set, and concatenation then prints the text null.
        return shortName;
    }
}
