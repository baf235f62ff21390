/*
 * Holds one stone offer row as plain mutable state: every field is private and reached only
 * through a matching getter and setter, with no validation, parsing or derived values. Most
 * measures, including carat, weight, rap, rapRate and Total, are kept as strings, while Disc and
 * userDiscount are doubles, so any arithmetic on the string fields needs parsing first.
 */
package com.nordalin.shivamjewels.Entity;

/**
 * No constructor is declared, so a new instance starts with null strings, false flags, zero id,
 * zero stoneImage and 0.0 for both discounts.
 */
public class OfferDisk {

    /**
     * String request key, separate from the numeric id below.
     */
    private String requestId;
    private long id;
    private String carat;
    private String clarity;
    private String color;
    private String cut;

    private String lab;
    private String polish;
    private String rap;
    private String rapRate;
    private String report;
    /**
     * Capitalised field name; setTotal assigns it without this because the parameter is spelled
     * total, so the names do not clash.
     */
    private String Total;
    private String symmetry;
    private String florescence;
    private String shapeName;
    private String weight;
    private String stock;
    private String stoneName;
    /**
     * The selection, fancy-colour and hold flags are primitive booleans, so they are never null
     * and default to false.
     */
    private boolean isSelected;
    private boolean isFancyColor;
    private boolean isHold;
    /**
     * An int, not a string like most other fields; it stays 0 until setStoneImage is called.
     */
    private int stoneImage;
    /**
     * Like Total, capitalised; setDisc writes it through the bare name Disc because the parameter
     * disc differs in case.
     */
    private double Disc;
    private double userDiscount;


    public String getCarat() {
        return carat;
    }

    public String getClarity() {
        return clarity;
    }

    public String getColor() {
        return color;
    }

    public String getCut() {
        return cut;
    }

    /**
     * Returns the double as stored; with no setter call it is 0.0, not a missing value, so callers
     * cannot tell unset from zero.
     */
    public double getDisc() {
        return Disc;
    }

    public String getFlorescence() {
        return florescence;
    }

    public long getId() {
        return id;
    }

    public String getLab() {
        return lab;
    }

    public String getPolish() {
        return polish;
    }

    public String getRap() {
        return rap;
    }

    public String getRapRate() {
        return rapRate;
    }

    public String getReport() {
        return report;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getShapeName() {
        return shapeName;
    }

    public String getStock() {
        return stock;
    }

    public int getStoneImage() {
        return stoneImage;
    }

    public String getStoneName() {
        return stoneName;
    }

    public String getSymmetry() {
        return symmetry;
    }

    /**
     * Returns the string unchanged, which is null until setTotal runs.
     */
    public String getTotal() {
        return Total;
    }

    public double getUserDiscount() {
        return userDiscount;
    }

    public String getWeight() {
        return weight;
    }

    public boolean isFancyColor() {
        return isFancyColor;
    }

    public boolean isHold() {
        return isHold;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCarat(String carat) {
        this.carat = carat;
    }

    public void setClarity(String clarity) {
        this.clarity = clarity;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCut(String cut) {
        this.cut = cut;
    }

    public void setDisc(double disc) {
        Disc = disc;
    }

    public void setFancyColor(boolean fancyColor) {
        isFancyColor = fancyColor;
    }

    public void setFlorescence(String florescence) {
        this.florescence = florescence;
    }

    public void setHold(boolean hold) {
        isHold = hold;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLab(String lab) {
        this.lab = lab;
    }

    public void setPolish(String polish) {
        this.polish = polish;
    }

    public void setRap(String rap) {
        this.rap = rap;
    }

    public void setRapRate(String rapRate) {
        this.rapRate = rapRate;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setStoneImage(int stoneImage) {
        this.stoneImage = stoneImage;
    }

    public void setStoneName(String stoneName) {
        this.stoneName = stoneName;
    }

    public void setSymmetry(String symmetry) {
        this.symmetry = symmetry;
    }

    public void setTotal(String total) {
        Total = total;
    }

    public void setUserDiscount(double userDiscount) {
        this.userDiscount = userDiscount;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
