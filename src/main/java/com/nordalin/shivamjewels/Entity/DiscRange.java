/*
 * Pairs a numeric range with a discount value and formats it as display text.
 */
package com.nordalin.shivamjewels.Entity;

public class DiscRange {
    private double min;
    private double max;
    private double discount;

    public DiscRange(double min, double max, double discount){
        this.min = min;
        this.max = max;
        this.discount = discount;
    }
    public double getDiscount() {
        return discount;
    }

    public double getMax() {
        return max;
    }

    public double getMin() {
        return min;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public void setMin(double min) {
        this.min = min;
    }

    /**
     * Compares min and max with exact double equality. For min 1, max 5 and discount 2 it returns
     * "1.0 to 5.0 : 2.0% Volume Discount" plus a newline. For min and max both 10 with discount 5
     * it returns "10.0+  : 5.0% Volume Discount" with no newline.
     */
    @Override
    public String toString(){
        if(getMin() != getMax()){
            return getMin()+ " to "+getMax()+" : " + getDiscount() +"% Volume Discount\n";
        }
        else{
            return getMin()+ "+  : " + getDiscount()+"% Volume Discount";
        }
    }
}
