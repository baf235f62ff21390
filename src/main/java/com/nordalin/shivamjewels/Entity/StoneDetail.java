/*
 * Mutable holder for one stone's stock, weight, rap rate, price per carat, discount and total, all
 * kept as String, so any arithmetic must parse them first; it has only the no-argument constructor
 * and is filled through setters.
 */
package com.nordalin.shivamjewels.Entity;

public class StoneDetail {
    private String stock,weight,rapRate,pricePerCarat,Disc,Total;

    public StoneDetail() {
        //a no argument constructor
    }


    public String getDisc() {
        return Disc;
    }

    public String getPricePerCarat() {
        return pricePerCarat;
    }

    public String getRapRate() {
        return rapRate;
    }

    public String getStock() {
        return stock;
    }

    public String getTotal() {
        return Total;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * The parameter disc differs from the field Disc only by case, so the bare assignment reaches
     * the field without this.
     */
    public void setDisc(String disc) {
        Disc = disc;
    }

    public void setPricePerCarat(String pricePerCarat) {
        this.pricePerCarat = pricePerCarat;
    }

    public void setRapRate(String rapRate) {
        this.rapRate = rapRate;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setTotal(String total) {
        Total = total;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Null fields print as the text null inside quotes; for example, stock A1 with nothing
        // else set gives StoneDetail{stock='A1', weight='null', ...}.
        return "StoneDetail{" +
                "stock='" + stock + '\'' +
                ", weight='" + weight + '\'' +
                ", rapRate='" + rapRate + '\'' +
                ", pricePerCarat='" + pricePerCarat + '\'' +
                ", Disc='" + Disc + '\'' +
                ", Total='" + Total + '\'' +
                '}';
    }
}
