/*
 * Describes one icon entry: id, name, image resource number, a layoutNameForClick string and a
 * counter held as text.
 */
package com.nordalin.shivamjewels.Entity;

public class UserIcon {
    private int id, imgRes;

    /**
     * Sets every field except counter, which keeps its initial "0".
     */
    public UserIcon(int id,String name,String layoutNameForClick, int imgRes) {
        this.id = id;
        this.name=name;
        this.layoutNameForClick=layoutNameForClick;
        this.imgRes = imgRes;
    }

    public UserIcon() {
        //a no-argument constructor
    }

    private String name,layoutNameForClick;

    /**
     * Field initializers run before any constructor body, wherever they appear in the class, so
     * counter is already "0" under both constructors; it is text, so a count must be parsed before
     * any arithmetic.
     */
    private String counter="0";

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public int getId() {
        return id;
    }

    public int getImgRes() {
        return imgRes;
    }

    public String getLayoutNameForClick() {
        return layoutNameForClick;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public void setLayoutNameForClick(String layoutNameForClick) {
        this.layoutNameForClick = layoutNameForClick;
    }

    public void setName(String name) {
        this.name = name;
    }
}
