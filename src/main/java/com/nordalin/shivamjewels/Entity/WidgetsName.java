/*
 * Holds one widget row and the schema of the Widgets table that stores such rows. The COLUMN_
 * constants name the columns, CREATE_TABLE joins them into the create statement, and the instance
 * fields mirror those columns. The five-argument constructor fills every column except the widget
 * id.
 */
package com.nordalin.shivamjewels.Entity;

public class WidgetsName {
    /**
     * isVisible and isAdd are int to match their INTEGER NOT NULL columns; wId stays 0 when the
     * five-argument constructor is used.
     */
    private int  listOrder,wId, isVisible, isAdd;

    public int getIsAdd() {
        return isAdd;
    }

    public int getIsVisible() {
        return isVisible;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public int getListOrder() {
        return listOrder;
    }

    public String getName() {
        return name;
    }

    public int getwId() {
        return wId;
    }

    public void setIsAdd(int isAdd) {
        this.isAdd = isAdd;
    }

    public void setIsVisible(int isVisible) {
        this.isVisible = isVisible;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public void setListOrder(int listOrder) {
        this.listOrder = listOrder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setwId(int wId) {
        this.wId = wId;
    }

    private String name, layoutName;

    public static final String
            COLUMN_IS_ADD = "isAdd",
            COLUMN_NAME = "name",
            COLUMN_WIDGET_ID = "widgetId",
            COLUMN_LAYOUT_NAME="layoutName",
            COLUMN_IS_VISIBLE="isVisible",
            COLUMN_ORDER="listOrder",
            TABLE_NAME = "Widgets";


    /**
     * Joined from the constants into CREATE TABLE Widgets(widgetId INTEGER PRIMARY KEY ,name TEXT
     * NOT NULL,layoutName TEXT NOT NULL,isVisible INTEGER NOT NULL,isAdd INTEGER NOT
     * NULL,listOrder INTEGER NOT NULL). Renaming a constant therefore changes the schema, and an
     * insert with a null name or layoutName is rejected.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + WidgetsName.TABLE_NAME +
            "(" +
            WidgetsName.COLUMN_WIDGET_ID + " INTEGER PRIMARY KEY ," +
            WidgetsName.COLUMN_NAME + " TEXT NOT NULL," +
            WidgetsName.COLUMN_LAYOUT_NAME + " TEXT NOT NULL," +
            WidgetsName.COLUMN_IS_VISIBLE + " INTEGER NOT NULL," +
            WidgetsName.COLUMN_IS_ADD + " INTEGER NOT NULL," +
            WidgetsName.COLUMN_ORDER + " INTEGER NOT NULL" +
            ")";

    public WidgetsName() {
//a no arg constructor
    }

    public WidgetsName(String name, String layoutName, int isVisible,int isAdd, int listOrder) {
        this.name = name;
        this.layoutName = layoutName;
        this.isVisible = isVisible;
        this.isAdd = isAdd;
        this.listOrder = listOrder;
    }

    @Override
    public String toString() {
        // Prints the name and the order; for example, name Search with listOrder 2 gives Search :
        // 2.
        return name + " : " + listOrder;
    }
}
