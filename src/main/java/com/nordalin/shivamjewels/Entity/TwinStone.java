/*
 * Groups a named pair of SearchResult items with an id, a serial number and a selection flag.
 */
package com.nordalin.shivamjewels.Entity;

import java.util.ArrayList;
import java.util.List;

public class TwinStone {
    long id;
    private String pairName;
    private String serialNo;

    /**
     * Starts as an empty list, so getPairList is non-null unless setPairList stores null;
     * setPairList keeps the caller's list itself, so later changes on either side show in both.
     */
    private List<SearchResult> pairList=new ArrayList<>();
    /**
     * Boxed and null until setSelected runs; the boolean argument is autoboxed on assignment.
     */
    Boolean isSelected;

    public long getId() {
        return id;
    }

    public List<SearchResult> getPairList() {
        return pairList;
    }

    public String getPairName() {
        return pairName;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPairList(List<SearchResult> pairList) {
        this.pairList = pairList;
    }

    public void setPairName(String pairName) {
        this.pairName = pairName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
