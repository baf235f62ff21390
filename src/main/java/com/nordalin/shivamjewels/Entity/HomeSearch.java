/*
 * Carries one stoneId string, with a toString that shows it as HomeSearch{stoneId='…'}.
 */
package com.nordalin.shivamjewels.Entity;

public class HomeSearch {
    private String stoneId;

    public String getStoneId() {
        return stoneId;
    }

    public void setStoneId(String stoneId) {
        this.stoneId = stoneId;
    }

    @Override
    public String toString() {
        return "HomeSearch{" +
                "stoneId='" + stoneId + '\'' +
                '}';
    }
}
