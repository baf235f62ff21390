/*
 * Carries one stone search result as a Serializable bean. Two constructors fill subsets of the
 * fields, and the rest are set one by one through setters with no validation or conversion. Rap,
 * carat, disc and total are Strings, while stone_weight is a double and raprate an int. The cart,
 * wish-list and check-status flags start false and change only through their setters.
 */
package com.nordalin.shivamjewels.Entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding, removing
 * or retyping members therefore makes previously serialized instances fail to deserialize.
 */
public class Data_Search_Result implements Serializable {


    private long id;
    private int stone_Img;
    private String stone_name_first;
    private String stone_stock_name;
    private String stone_rap;
    private String stone_carat;
    private String stone_disc;
    private String stone_total;
    private double stone_weight;
    private String stone_color;
    private String stone_clearity;
    private String stone_cut;
    private String stone_polish;
    private String stone_symmetry;
    /**
     * raprate is an int while stone_rap is a String; the two are stored and set independently.
     */
    private int raprate;
    private String add_disc;
    private String stone_shape;
    private boolean isAvailableInAddToCart;
    private boolean isAvailableInWishList;

    public String getStone_shape() {
        return stone_shape;
    }

    public void setStone_shape(String stone_shape) {
        this.stone_shape = stone_shape;
    }


    /**
     * Set only by the two-argument constructor or by setStone_ID; the thirteen-argument
     * constructor leaves it null.
     */
    private String stone_ID;


    /**
     * Fills the display fields but leaves id and raprate at 0, stone_ID, add_disc and stone_shape
     * null, and every flag false. Callers set those through setters afterwards if needed.
     */
    public Data_Search_Result(int stone_Img, String stone_name_first, String stone_stock_name, String stone_rap, String stone_carat, String stone_disc, String stone_total, double stone_weight, String stone_color, String stone_clearity, String stone_cut, String stone_polish, String stone_symmetry) {
        this.stone_Img = stone_Img;
        this.stone_name_first = stone_name_first;
        this.stone_stock_name = stone_stock_name;
        this.stone_rap = stone_rap;
        this.stone_carat = stone_carat;
        this.stone_disc = stone_disc;
        this.stone_total = stone_total;
        this.stone_weight = stone_weight;
        this.stone_color = stone_color;
        this.stone_clearity = stone_clearity;
        this.stone_cut = stone_cut;
        this.stone_polish = stone_polish;
        this.stone_symmetry = stone_symmetry;
    }

    /**
     * Builds a minimal result holding only stone_ID and its disc value; every other String is null
     * and every number 0.
     */
    public Data_Search_Result(String stone_ID, String stone_disc) {
        this.stone_ID = stone_ID;
        this.stone_disc = stone_disc;
    }

    public Data_Search_Result() {

    }

    public int getStone_Img() {
        return stone_Img;
    }

    public String getStone_ID() {
        return stone_ID;
    }

    public String getStone_name_first() {
        return stone_name_first;
    }

    /**
     * getstone_stock_name and setstone_stock_name read and write the same field as
     * getStone_stock_name and setStone_stock_name further down, so either pair gives the same
     * result.
     */
    public String getstone_stock_name() {
        return stone_stock_name;
    }

    public String getStone_rap() {
        return stone_rap;
    }

    public String getStone_disc() {
        return stone_disc;
    }

    public String getStone_carat() {
        return stone_carat;
    }

    public String getStone_total() {
        return stone_total;
    }

    public double getStone_weight() {
        return stone_weight;
    }

    public String getStone_color() {
        return stone_color;
    }

    public String getStone_clearity() {
        return stone_clearity;
    }

    public String getStone_cut() {
        return stone_cut;
    }

    public String getStone_polish() {
        return stone_polish;
    }

    public String getStone_symmetry() {
        return stone_symmetry;
    }

    public void setStone_ID(String stone_ID) {
        this.stone_ID = stone_ID;
    }

    public void setStone_Img(int stone_Img) {
        this.stone_Img = stone_Img;
    }

    public void setStone_name_first(String stone_name_first) {
        this.stone_name_first = stone_name_first;
    }

    public void setstone_stock_name(String stone_stock_name) {
        this.stone_stock_name = stone_stock_name;
    }

    public void setStone_rap(String stone_rap) {
        this.stone_rap = stone_rap;
    }

    public void setStone_carat(String stone_carat) {
        this.stone_carat = stone_carat;
    }

    public void setStone_disc(String stone_disc) {
        this.stone_disc = stone_disc;
    }

    public void setStone_weight(double stone_weight) {
        this.stone_weight = stone_weight;
    }

    public void setStone_total(String stone_total) {
        this.stone_total = stone_total;
    }

    public void setStone_color(String stone_color) {
        this.stone_color = stone_color;
    }

    public void setStone_clearity(String stone_clearity) {
        this.stone_clearity = stone_clearity;
    }

    public void setStone_cut(String stone_cut) {
        this.stone_cut = stone_cut;
    }

    public void setStone_polish(String stone_polish) {
        this.stone_polish = stone_polish;
    }

    public void setStone_symmetry(String stone_symmetry) {
        this.stone_symmetry = stone_symmetry;
    }

    public int getRaprate() {
        return raprate;
    }

    public void setRaprate(int raprate) {
        this.raprate = raprate;
    }

    public String getAdd_disc() {
        return add_disc;
    }

    public void setAdd_disc(String add_disc) {
        this.add_disc = add_disc;
    }

    public String getStone_stock_name() {
        return stone_stock_name;
    }

    public void setStone_stock_name(String stone_stock_name) {
        this.stone_stock_name = stone_stock_name;
    }

    /**
     * Package-private, unlike the other fields, so classes in this package can read or change it
     * without going through the accessors.
     */
    boolean ischeckstatus;

    public boolean isIscheckstatus() {
        return ischeckstatus;
    }

    public void setIscheckstatus(boolean ischeckstatus) {
        this.ischeckstatus = ischeckstatus;
    }

    public boolean isAvailableInAddToCart() {
        return isAvailableInAddToCart;
    }

    /**
     * Bean-style tools see these flags as the properties availableInAddToCart and
     * availableInWishList, without the is prefix the fields carry.
     */
    public void setAvailableInAddToCart(boolean availableInAddToCart) {
        isAvailableInAddToCart = availableInAddToCart;
    }

    public boolean isAvailableInWishList() {
        return isAvailableInWishList;
    }

    public void setAvailableInWishList(boolean availableInWishList) {
        isAvailableInWishList = availableInWishList;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
