/*
 * Holds a from/to weight pair as whole ints. toString prints it as, for example, {fromWeight=1,
 * toWeight=3}.
 */
package com.nordalin.shivamjewels.Entity;

public class MultipleSize {
    /**
     * These are ints, so fractional weights cannot be stored. Nothing checks that fromWeight is at
     * most toWeight.
     */
    private int fromWeight;
    private int toWeight;

    public int getFromWeight() {
        return fromWeight;
    }

    public void setFromWeight(int fromWeight) {
        this.fromWeight = fromWeight;
    }

    public int getToWeight() {
        return toWeight;
    }

    public void setToWeight(int toWeight) {
        this.toWeight = toWeight;
    }

    @Override
    public String toString() {
        return "{" +
                "fromWeight=" + fromWeight +
                ", toWeight=" + toWeight +
                '}';
    }
}
