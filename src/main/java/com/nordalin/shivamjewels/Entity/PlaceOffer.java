/*
 * Carries an offer's stone title, discount and carat values, their holder copies and two flags,
 * and can be passed through an Android Parcel. writeToParcel and the Parcel constructor must
 * handle the seven fields in the same order and with the same types, since a Parcel is read back
 * sequentially; CREATOR is what Android uses to rebuild instances from that stream.
 */
package com.nordalin.shivamjewels.Entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceOffer implements Parcelable {

    private String stoneTitle;
    private double discountValue;
    private double holderDiscountValue;
    private double caratValue;
    private double holderCaratValue;
    private boolean isDiscount = false;
    private boolean isCarat = false;

    /**
     * Sets only the discount, carat and title; the holder values start at 0.0 and both flags at
     * false.
     */
    public PlaceOffer(double discountValue, double caratValue, String stoneTitle) {
        this.discountValue = discountValue;
        this.caratValue = caratValue;
        this.stoneTitle = stoneTitle;
    }

    /**
     * Reads in the exact order writeToParcel writes: title, discount, holder discount, carat,
     * holder carat, then the two flag bytes; a byte of 0 becomes false and any other value true.
     */
    protected PlaceOffer(Parcel in) {
        stoneTitle = in.readString();
        discountValue = in.readDouble();
        holderDiscountValue = in.readDouble();
        caratValue = in.readDouble();
        holderCaratValue = in.readDouble();
        isDiscount = in.readByte() != 0;
        isCarat = in.readByte() != 0;
    }

    public static final Creator<PlaceOffer> CREATOR = new Creator<PlaceOffer>() {
        @Override
        public PlaceOffer createFromParcel(Parcel in) {
            return new PlaceOffer(in);
        }

        @Override
        public PlaceOffer[] newArray(int size) {
            return new PlaceOffer[size];
        }
    };

    public double getCaratValue() {
        return caratValue;
    }

    public double getDiscountValue() {
        return discountValue;
    }

    public double getHolderCaratValue() {
        return holderCaratValue;
    }

    public double getHolderDiscountValue() {
        return holderDiscountValue;
    }

    public String getStoneTitle() {
        return stoneTitle;
    }

    public boolean isCarat() {
        return isCarat;
    }

    public boolean isDiscount() {
        return isDiscount;
    }

    public void setCarat(boolean carat) {
        isCarat = carat;
    }

    public void setCaratValue(double caratValue) {
        this.caratValue = caratValue;
    }

    public void setDiscount(boolean discount) {
        isDiscount = discount;
    }

    public void setDiscountValue(double discountValue) {
        this.discountValue = discountValue;
    }

    public void setHolderCaratValue(double holderCaratValue) {
        this.holderCaratValue = holderCaratValue;
    }

    public void setHolderDiscountValue(double holderDiscountValue) {
        this.holderDiscountValue = holderDiscountValue;
    }

    public void setStoneTitle(String stoneTitle) {
        this.stoneTitle = stoneTitle;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores its flags argument i; each boolean is written as one byte, 1 for true and 0 for
     * false. Adding a field means adding it here and in the Parcel constructor at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(stoneTitle);
        parcel.writeDouble(discountValue);
        parcel.writeDouble(holderDiscountValue);
        parcel.writeDouble(caratValue);
        parcel.writeDouble(holderCaratValue);
        parcel.writeByte((byte) (isDiscount ? 1 : 0));
        parcel.writeByte((byte) (isCarat ? 1 : 0));
    }

    /**
     * Lists all seven fields, for example PlaceOffer{stoneTitle='X', discountValue=2.5, ...}, with
     * a null title printed as null.
     */
    @Override
    public String toString() {
        return "PlaceOffer{" +
                "stoneTitle='" + stoneTitle + '\'' +
                ", discountValue=" + discountValue +
                ", holderDiscountValue=" + holderDiscountValue +
                ", caratValue=" + caratValue +
                ", holderCaratValue=" + holderCaratValue +
                ", isDiscount=" + isDiscount +
                ", isCarat=" + isCarat +
                '}';
    }
}
