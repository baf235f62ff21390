/*
 * Holds one stone as a mutable bean. Each field has a plain getter and setter with no validation,
 * conversion or derived values, so whatever a caller sets is returned unchanged. Most measures,
 * including carat, rapRate, Total and Disc, are kept as Strings, while userDiscount is a double,
 * stoneImage an int and id a long, so any arithmetic on the strings must parse them first. Unset
 * objects read as null, numbers as 0 and flags as false.
 */
package com.nordalin.shivamjewels.Entity;

public class ConfirmStone {

    /**
     * cartId and id are separate keys, one a String and one a long. A new object has cartId null
     * and id 0 until their setters run.
     */
    private String cartId;
    private long id;

    public String getCartId() {
        return cartId;
    }

    public long getId() {
        return id;
    }


    private String carat;
    private String clarity;
    private String color;
    private int stoneImage;
    private String stoneName;
    private String stock;
    private String cut;
    private String rapRate;
    /**
     * Total and Disc begin with a capital letter, so their setters assign the lower-case parameter
     * without this. The bean property names still come out as total and disc through getTotal and
     * getDisc.
     */
    private String Total;
    /**
     * The only fractional numeric field; unlike Disc it is a double, so it can be used in
     * calculations without parsing.
     */
    private double userDiscount;
    private String Disc;
    private String shapeName;
    private String rap;
    private String polish;
    private String florescence;
    private String symmetry;
    private String lab;
    private String report;
    /**
     * Read through isHold and written through setHold, so bean-style tools see a property named
     * hold rather than isHold. isFancyColor below follows the same pattern.
     */
    private boolean isHold;


    public String getCarat() {
        return carat;
    }

    public String getClarity() {
        return clarity;
    }

    public String getColor() {
        return color;
    }

    public int getStoneImage() {
        return stoneImage;
    }

    public String getStoneName() {
        return stoneName;
    }

    public String getStock() {
        return stock;
    }

    public String getCut() {
        return cut;
    }

    public String getRapRate() {
        return rapRate;
    }

    public String getTotal() {
        return Total;
    }

    public double getUserDiscount() {
        return userDiscount;
    }

    public String getDisc() {
        return Disc;
    }

    public String getShapeName() {
        return shapeName;
    }

    public String getRap() {
        return rap;
    }

    public String getPolish() {
        return polish;
    }

    public String getFlorescence() {
        return florescence;
    }

    public String getSymmetry() {
        return symmetry;
    }

    public String getLab() {
        return lab;
    }

    public String getReport() {
        return report;
    }

    public boolean isHold() {
        return isHold;
    }

    public boolean isFancyColor() {
        return isFancyColor;
    }

    public String getWeight() {
        return weight;
    }

    private boolean isFancyColor;
    private String weight;


    public void setCarat(String carat) {
        this.carat = carat;
    }

    public void setClarity(String clarity) {
        this.clarity = clarity;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setStoneImage(int stoneImage) {
        this.stoneImage = stoneImage;
    }

    public void setStoneName(String stoneName) {
        this.stoneName = stoneName;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setCut(String cut) {
        this.cut = cut;
    }

    public void setRapRate(String rapRate) {
        this.rapRate = rapRate;
    }

    public void setTotal(String total) {
        Total = total;
    }

    public void setUserDiscount(double userDiscount) {
        this.userDiscount = userDiscount;
    }

    public void setDisc(String disc) {
        Disc = disc;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public void setRap(String rap) {
        this.rap = rap;
    }

    public void setPolish(String polish) {
        this.polish = polish;
    }

    public void setFlorescence(String florescence) {
        this.florescence = florescence;
    }

    public void setSymmetry(String symmetry) {
        this.symmetry = symmetry;
    }

    public void setLab(String lab) {
        this.lab = lab;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public void setHold(boolean hold) {
        isHold = hold;
    }

    public void setFancyColor(boolean fancyColor) {
        isFancyColor = fancyColor;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public void setId(long id) {
        this.id = id;
    }
}
