/*
 * Mutable holder for one cart row: grading fields, price values kept as text, an int image value,
 * and flags for selection, fancy colour and hold. Nothing is computed or validated; each String
 * reads null, each boolean false and each number zero until its setter runs.
 */
package com.nordalin.shivamjewels.Entity;

//Cart details
public class Cart {

    /**
     * Total and Disc begin with a capital letter, so their setters can assign them without this,
     * since the parameters total and disc differ in case.
     */
    private String Total;
    private String Disc;
    private String lab;
    private String color;
    private String shapeName;
    private String clarity;
    private String cut;
    private String polish;
    private String symmetry;
    private String stock;
    private String florescence;
    private String report;
    private String rap;
    private String carat;
    /**
     * The only int field; every other descriptive field is a String.
     */
    private int stoneImage;
    private String stoneName;
    /**
     * Boolean getters keep the is prefix and setters drop it, e.g. isSelected() paired with
     * setSelected(boolean).
     */
    private boolean isSelected;
    /**
     * Primitive long, reading 0 until set, separate from the text cartId.
     */
    private long id;
    /**
     * Primitive double defaulting to 0.0, while Total, Disc, rap and rapRate are held as strings.
     */
    private double userDiscount;
    private String cartId;

    /**
     * weight and carat are two separate fields; neither is derived from the other, and setting one
     * leaves the other unchanged.
     */
    private String weight;

    private String rapRate;

    private boolean isFancyColor;
    private boolean isHold;

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getCarat() {

        return carat;
    }

    public void setCarat(String carat) {
        this.carat = carat;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getRapRate() {
        return rapRate;
    }

    public void setRapRate(String rapRate) {
        this.rapRate = rapRate;
    }

    public boolean isFancyColor() {
        return isFancyColor;
    }

    public void setFancyColor(boolean fancyColor) {
        // The parameter is named fancyColor, so isFancyColor is reached without a this qualifier.
        isFancyColor = fancyColor;
    }

    public boolean isHold() {
        return isHold;
    }

    public void setHold(boolean hold) {
        isHold = hold;
    }

    //Getter Setter
    public String getTotal() {
        return Total;
    }

    public void setTotal(String total) {
        // Stores the text as given, so a caller doing arithmetic must parse it and handle null or
        // non-numeric values.
        Total = total;
    }

    public String getDisc() {
        return Disc;
    }

    public void setDisc(String disc) {
        Disc = disc;
    }

    public String getLab() {
        return lab;
    }

    public String getFlorescence() {
        return florescence;
    }

    public void setFlorescence(String florescence) {
        this.florescence = florescence;
    }

    public String getStoneName() {
        return stoneName;
    }

    public void setStoneName(String stoneName) {
        this.stoneName = stoneName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public double getUserDiscount() {
        return userDiscount;
    }

    public void setUserDiscount(double userDiscount) {
        this.userDiscount = userDiscount;
    }

    /**
     * setLab sits apart from getLab but works like the other setters, storing the value without
     * checks.
     */
    public void setLab(String lab) {

        this.lab = lab;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getShapeName() {
        return shapeName;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public String getClarity() {
        return clarity;
    }

    public void setClarity(String clarity) {
        this.clarity = clarity;
    }

    public String getCut() {
        return cut;
    }

    public void setCut(String cut) {
        this.cut = cut;
    }

    public String getPolish() {
        return polish;
    }

    public void setPolish(String polish) {
        this.polish = polish;
    }

    public String getSymmetry() {
        return symmetry;
    }

    public void setSymmetry(String symmetry) {
        this.symmetry = symmetry;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getRap() {
        return rap;
    }

    public void setRap(String rap) {
        this.rap = rap;
    }

    public int getStoneImage() {
        return stoneImage;
    }

    public void setStoneImage(int stoneImage) {
        this.stoneImage = stoneImage;
    }

}
