/*
 * Holds one deal as a mutable bean with no logic. It has a numeric dealId and a String id, display
 * text, a packet count, summary attributes and averages kept as Strings, start and end Dates, and
 * three status flags. Each setter stores its argument as given and each getter returns it, so
 * nothing checks ranges, formats or consistency between fields.
 */
package com.nordalin.shivamjewels.Entity;

import java.util.Date;

public class DealsModel {

    /**
     * dealId and id are separate keys of different types; setting one does not affect the other.
     */
    private long dealId;
    private String id;
    private String stoneImage;
    private String dealTitle;

    private int pktCnt;
    private String carats;
    private String shape;
    private String clarity;
    private String colour;
    private String flo;
    private String cut;
    private String lab;
    /**
     * avgRap, avgDisc, avgPrice and totalPrice are Strings supplied by the caller. None of them is
     * computed from pktCnt or carats.
     */
    private String avgRap;
    private String avgDisc;
    private String avgPrice;
    private String totalPrice;

    /**
     * The Date objects are stored and returned by reference, so changing a Date after passing it
     * in or reading it out changes the deal itself. Nothing checks that startDate precedes
     * endDate.
     */
    private Date startDate;
    private Date endDate;
    /**
     * isActive, isSold and isHold are independent and all start false. Nothing derives isActive
     * from the dates, so callers must keep them consistent.
     */
    private boolean isActive;
    private boolean isSold;
    private boolean isHold;

    public long getDealId() {
        return dealId;
    }

    public void setDealId(long dealId) {
        this.dealId = dealId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStoneImage() {
        return stoneImage;
    }

    public void setStoneImage(String stoneImage) {
        this.stoneImage = stoneImage;
    }

    public String getDealTitle() {
        return dealTitle;
    }

    public void setDealTitle(String dealTitle) {
        this.dealTitle = dealTitle;
    }

    public int getPktCnt() {
        return pktCnt;
    }

    public void setPktCnt(int pktCnt) {
        this.pktCnt = pktCnt;
    }

    public String getCarats() {
        return carats;
    }

    public void setCarats(String carats) {
        this.carats = carats;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getClarity() {
        return clarity;
    }

    public void setClarity(String clarity) {
        this.clarity = clarity;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getFlo() {
        return flo;
    }

    public void setFlo(String flo) {
        this.flo = flo;
    }

    public String getCut() {
        return cut;
    }

    public void setCut(String cut) {
        this.cut = cut;
    }

    public String getLab() {
        return lab;
    }

    public void setLab(String lab) {
        this.lab = lab;
    }

    public String getAvgRap() {
        return avgRap;
    }

    public void setAvgRap(String avgRap) {
        this.avgRap = avgRap;
    }

    public String getAvgDisc() {
        return avgDisc;
    }

    public void setAvgDisc(String avgDisc) {
        this.avgDisc = avgDisc;
    }

    public String getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(String avgPrice) {
        this.avgPrice = avgPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isSold() {
        return isSold;
    }

    public void setSold(boolean sold) {
        isSold = sold;
    }

    public boolean isHold() {
        return isHold;
    }

    public void setHold(boolean hold) {
        isHold = hold;
    }
}
