package com.nordalin.shivamjewels.Entity;

/**
 * A volume-discount tier as the server lists it: id, the amount it starts at and its discount.
 */
public class VolumeDiscount {
    private String id;
    private double amount;
    private double discount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }
}
