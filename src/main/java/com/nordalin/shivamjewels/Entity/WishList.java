/*
 * Mutable record for one stone in a list. It holds descriptive values such as carat, color,
 * clarity, rap, discount and total as text, plus a double user discount, an int stoneImage, a long
 * id and several boolean flags. There is only the default constructor, so every value comes
 * through setters, and unset fields read as null, 0 or false.
 */
package com.nordalin.shivamjewels.Entity;

public class WishList {
    /**
     * All of these are String, so numeric ones such as carat, rap and Total compare as text unless
     * parsed; "10" sorts before "9" in a plain string comparison.
     */
    private String carat, clarity, color, cut, Disc, florescence, lab, polish, rap, rapRate, report, shapeName, stock, symmetry, Total, weight, stoneName;
    /**
     * stoneId is text and separate from the long id; neither is derived from the other here.
     */
    private String stoneId;
    /**
     * A double that defaults to 0.0, unlike the String Disc field.
     */
    private double userDiscount;
    private boolean isFancyColor;
    private boolean isSelected;
    private long id;
    /**
     * All three default to false. Accessors drop the is prefix from the field name, so isHold is
     * read with isHold() and written with setHold(...).
     */
    private boolean isHold,isAvailableInAddToCart,isAvailableInWishList;
    /**
     * An int that stays 0 when setStoneImage is never called.
     */
    private int stoneImage;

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

    public String getDisc() {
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


    public String getShapeName() {
        return shapeName;
    }

    public String getStock() {
        return stock;
    }

    public String getStoneId() {
        return stoneId;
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

    public String getTotal() {
        return Total;
    }

    public double getUserDiscount() {
        return userDiscount;
    }

    public String getWeight() {
        return weight;
    }

    public boolean isAvailableInAddToCart() {
        return isAvailableInAddToCart;
    }

    public boolean isAvailableInWishList() {
        return isAvailableInWishList;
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

    /**
     * The parameter lacks the is prefix, so the bare assignment reaches the field without this;
     * the same holds for setFancyColor, setHold, setSelected and setAvailableInWishList.
     */
    public void setAvailableInAddToCart(boolean availableInAddToCart) {
        isAvailableInAddToCart = availableInAddToCart;
    }

    public void setAvailableInWishList(boolean availableInWishList) {
        isAvailableInWishList = availableInWishList;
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

    /**
     * Disc and disc differ only by case, so this assignment targets the field.
     */
    public void setDisc(String disc) {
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

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setStoneId(String stoneId) {
        this.stoneId = stoneId;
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
