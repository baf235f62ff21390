/*
 * Holds one recent search record: a numeric rId alongside a String id, plus stringData, pktCnt and
 * createdDate kept as strings; getters and setters only copy values.
 */
package com.nordalin.shivamjewels.Entity;

public class RecentSearch {
    /**
     * A long, so it is 0 until setrId is called, while the String fields default to null.
     */
    private long rId;
    private String id;
    private String stringData;
    private String pktCnt;
    private String createdDate;

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getId() {
        return id;
    }

    public String getPktCnt() {
        return pktCnt;
    }

    public String getStringData() {
        return stringData;
    }

    public long getrId() {
        return rId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPktCnt(String pktCnt) {
        this.pktCnt = pktCnt;
    }

    public void setStringData(String stringData) {
        this.stringData = stringData;
    }

    public void setrId(long rId) {
        this.rId = rId;
    }
}
