package app.search;

import android.content.Context;

import com.nordalin.shivamjewels.Config.AppController;

/**
 * Holds the application context for the list screens that build a layout manager while the
 * fragment's own context may be gone (filter chips of the short-hold and twin lists).
 */
public class AppContextHolder {
    public static Context appContext = AppController.getInstance();
}
