/*
 * SQLite store, in database "dashboard_view_data" version 1, for the dashboard widget list, kept
 * in one Widgets table keyed by widgetId. Each row holds a name, a layout name and integer columns
 * for visibility, added state and list order, read into and written from WidgetsName objects.
 * Reads return every row or only rows with isAdd = 0, and the update methods change state columns
 * of one widget chosen by id.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordalin.shivamjewels.Entity.WidgetsName;

import java.util.ArrayList;

public class WidgetStore extends SQLiteOpenHelper {
    private Context context;

    public WidgetStore(Context context) {
        super(context, "dashboard_view_data", null, 1);
        this.context = context;
    }

    public boolean deleteAllWidgets() {
        // True only when at least one row was removed; an already empty table gives false.
        return getWritableDatabase().delete("Widgets", null, null) > 0;
    }

    public ArrayList<WidgetsName> getUnaddedWidgets() {
        ArrayList<WidgetsName> widgetsList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // Only rows with isAdd = 0 are returned, in whatever order SQLite yields them, since the
        // query has no ORDER BY on listOrder.
        Cursor cursor = db.rawQuery("SELECT  * FROM Widgets WHERE isAdd = 0", null);
        // moveToFirst is false when there are no rows, so an empty result gives an empty list
        // rather than null.
        if (cursor.moveToFirst()) {
            do {
                WidgetsName widget = new WidgetsName();
                widget.setwId(cursor.getInt(cursor.getColumnIndex("widgetId")));
                widget.setName(cursor.getString(cursor.getColumnIndex("name")));
                widget.setLayoutName(cursor.getString(cursor.getColumnIndex("layoutName")));
                widget.setIsVisible(cursor.getInt(cursor.getColumnIndex("isVisible")));
                widget.setIsAdd(cursor.getInt(cursor.getColumnIndex("isAdd")));
                widget.setListOrder(cursor.getInt(cursor.getColumnIndex("listOrder")));
                widgetsList.add(widget);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return widgetsList;
    }

    public ArrayList<WidgetsName> getAllWidgets() {
        ArrayList<WidgetsName> widgetsList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // Same row mapping as getUnaddedWidgets, without the isAdd filter.
        Cursor cursor = db.rawQuery("SELECT  * FROM Widgets", null);
        if (cursor.moveToFirst()) {
            do {
                WidgetsName widget = new WidgetsName();
                widget.setwId(cursor.getInt(cursor.getColumnIndex("widgetId")));
                widget.setName(cursor.getString(cursor.getColumnIndex("name")));
                widget.setLayoutName(cursor.getString(cursor.getColumnIndex("layoutName")));
                widget.setIsVisible(cursor.getInt(cursor.getColumnIndex("isVisible")));
                widget.setIsAdd(cursor.getInt(cursor.getColumnIndex("isAdd")));
                widget.setListOrder(cursor.getInt(cursor.getColumnIndex("listOrder")));
                widgetsList.add(widget);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return widgetsList;
    }

    public long insertWidget(WidgetsName widget) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("widgetId", widget.getwId());
        values.put("name", widget.getName());
        values.put("layoutName", widget.getLayoutName());
        values.put("isVisible", widget.getIsVisible());
        values.put("isAdd", widget.getIsAdd());
        values.put("listOrder", widget.getListOrder());
        // insert returns the new row id, or -1 when the row is rejected, for example when the
        // widgetId is already in use or a NOT NULL column receives null.
        long result = db.insert("Widgets", null, values);
        db.close();
        return result;
    }

    public long updateWidgetState(int id, int isAdd, int isVisible, int order) {
        SQLiteDatabase db = getWritableDatabase();
        long result = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("isAdd", isAdd);
            values.put("isVisible", isVisible);
            values.put("listOrder", order);
            // update returns the number of rows changed, so 0 means no widget has this id; a
            // caught exception is printed and also gives 0.
            result = db.update("Widgets", values, "widgetId = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        // widgetId is the primary key and every other column is NOT NULL, with the flags and order
        // stored as integers.
        String CREATE_TABLE = "CREATE TABLE Widgets(widgetId INTEGER PRIMARY KEY ,name TEXT NOT NULL,layoutName TEXT NOT NULL,isVisible INTEGER NOT NULL,isAdd INTEGER NOT NULL,listOrder INTEGER NOT NULL)";
        db.execSQL(CREATE_TABLE);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and rebuilds it empty, so stored widgets are lost.
        db.execSQL("DROP TABLE IF EXISTS Widgets");
        onCreate(db);
    }

    public long updateWidgetOrder(int id, int order) {
        SQLiteDatabase db = getWritableDatabase();
        long result = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("listOrder", order);
            // Changes only listOrder; the result counts changed rows as in updateWidgetState.
            result = db.update("Widgets", values, "widgetId = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public long updateWidgetVisibility(int id, int isVisible) {
        SQLiteDatabase db = getWritableDatabase();
        long result = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("isVisible", isVisible);
            // Changes only isVisible; 0 again means no matching widget or a caught failure.
            result = db.update("Widgets", values, "widgetId = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
