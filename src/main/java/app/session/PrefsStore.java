/*
 * Keeps app-wide settings and flags as key/value pairs in one private SharedPreferences file,
 * through static setters and getters that each take a Context. Every method reopens the same named
 * file, so a value written by one setter is seen by the matching getter whichever Context is
 * passed. Setters write through a fresh editor and commit before returning. Getters supply a
 * default when a key is absent, and clearPreferences removes only a fixed subset of keys, so
 * tokens, device data and tutorial flags outlive it.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    /**
     * These key names are public, static and not final, so other code can reassign one; the setter
     * and getter for that key read the field on each call, so both follow the change, while values
     * already stored under the old name stay in the file but are no longer read.
     */
    public static String tokenKey= "token";
    public static String deviceIdKey = "device_id";
    /**
     * The stored key is the lowercase string on this line, not the mixed-case spelling of the
     * field or method names.
     */
    public static String deviceInfoKey = "deviceinfo";
    public static String fireBaseTokenKey = "fireBasetoken";
    /**
     * Read by isFingerTouch with a false default; SessionManager writes false here on both of its
     * logout paths.
     */
    public static String fingerTouchKey = "isFingerTouch";
    public static String notificationPrefKey = "PrefNotification";


    /**
     * GET String value from SharedPrefStore
     */
    public static String getDeviceInfo(Context context){
        // Returns an empty string, not null, until setDeviceInfo stores a value; storing null
        // through putString removes the key, so the empty default comes back then as well.
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getString(deviceInfoKey, "");
    }
    /**
     * The key is "isBIDAdapterTutorial"; isBidAdapterTutorial reads it with a true default, so it
     * reports true on a fresh store until this is called with false.
     */
    public static  void setBidAdapterTutorial(Context context,boolean isTutorial){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isBIDAdapterTutorial", isTutorial);
        // commit writes to disk on the calling thread before returning; every setter below ends
        // the same way.
        edit.commit();
    }
    public static void setBidTutorial(Context context,boolean isTutorial){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isBIDTutorial", isTutorial);
        edit.commit();
    }
    public static void setCartTutorial(Context context,boolean isTutorial){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isCartTutorial", isTutorial);
        edit.commit();
    }

    /**
     * The count is kept as a String, not an int; getNotificationCount returns "0" when nothing is
     * stored, so callers that need a number must parse it.
     */
    public static void setNotificationCount(Context context,String countNotification){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("countNotification", countNotification);
        edit.commit();
    }

    /**
     * This key is one of those clearPreferences removes, after which isDashboardSettingUpdate
     * falls back to false.
     */
    public static void setDashboardSettingUpdate(Context context,boolean isDashboardSettingChanged){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isDashboardSettingUpdate",isDashboardSettingChanged);
        edit.commit();
    }
    public static void setDashboardTutorial(Context context,boolean isDashboardTutorial){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isDashboardTutorial",isDashboardTutorial);
        edit.commit();
    }
    /**
     * feedBackMsg is not among the keys clearPreferences removes, so it keeps its value through
     * that call; isFeedbackMsg defaults to false.
     */
    public static void  setFeedbackMsg(Context context,boolean feedbackMsg){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("feedBackMsg", feedbackMsg);
        edit.commit();
    }
    /**
     * filterName is removed by clearPreferences, after which getFilterName returns "".
     */
    public static  void setFilterName(Context context,String filterName){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("filterName", filterName);
        edit.commit();
    }

    /**
     * Written under the shared fingerTouchKey field, which isFingerTouch reads.
     */
    public static void setFingerTouch(Context context, boolean isTouch){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(fingerTouchKey, isTouch);
        edit.commit();
    }

    /**
     * Stored under fireBaseTokenKey; clearPreferences does not remove it, so getFireBaseToken
     * still returns it after that call.
     */
    public static void setFireBaseToken(Context context,String fireBasetoken){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(fireBaseTokenKey, fireBasetoken);
        edit.commit();
    }

    /**
     * isFirstTimeLogin reads this with a true default, so a store where it was never written
     * reports true.
     */
    public static void setFirstTimeLogin(Context context,boolean firstTimeLogin){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isFirstTimeLogin", firstTimeLogin);
        edit.commit();
    }
    /**
     * sendEmail is removed by clearPreferences; because isSendEmail defaults to true, a cleared
     * store reports true rather than false.
     */
    public static void setSendEmail(Context context,boolean sendEmail){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("sendEmail", sendEmail);
        edit.commit();
    }
    public static void setFperNote(Context context,String fperNote){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("fperNote", fperNote);
        edit.commit();
    }
    /**
     * The language and lastDate keys are kept through clearPreferences; their getters return ""
     * when absent.
     */
    public static void setLanguage(Context context,String language){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("language", language);
        edit.commit();
    }

    public static void setLastDate(Context context,String lastDateMail){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("lastDate", lastDateMail);
        edit.commit();

    }
    /**
     * Stored as an int under notificationPrefKey; getNotificationPref returns 0 when the key is
     * absent, including right after clearPreferences removes it.
     */
    public static void setNotificationPref(Context context,int notificationPref){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(notificationPrefKey, notificationPref);
        edit.commit();
    }
    /**
     * The filter object is stored as a plain string; getRevisedFilterObject returns "" when
     * absent, so code that parses it must handle the empty case.
     */
    public static void setRevisedFilterObject(Context context,String revisedFilterObject){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("revisedFilterObject", revisedFilterObject);
        edit.commit();
    }
    public static void setSearchResultTutorial(Context context,boolean searchTutorial){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isSearchResultTutorial", searchTutorial);
        edit.commit();

    }
    public static void setSearchTutorial(Context context,boolean setSearchTutorial){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isSearchTutorial", setSearchTutorial);
        edit.commit();
    }
    /**
     * isShowDataFilled and showEvent, written by the next setter, are both removed by
     * clearPreferences and both read back with a false default.
     */
    public static void setShowDataFilled(Context context,boolean showDataFilled){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isShowDataFilled", showDataFilled);
        edit.commit();

    }
    public static void setShowEvent(Context context,boolean showEvent){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("showEvent", showEvent);
        edit.commit();

    }
    /**
     * sortName and shortOrder are separate keys, and clearPreferences removes both.
     */
    public static void setSortName(Context context,String sortName){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("sortName", sortName);
        edit.commit();

    }
    public static void setShortOrder(Context context,String shortOrder){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("shortOrder", shortOrder);
        edit.commit();

    }
    public static void setStoneDetailTutorial(Context context,boolean stoneDetailTutorial){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isStoneDetailTutorial", stoneDetailTutorial);
        edit.commit();
    }
    /**
     * The token key is not removed by clearPreferences; getToken returns "" when the token is
     * missing or was stored as null.
     */
    public static  void setToken(Context context,String token){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(tokenKey, token);
        edit.commit();
    }
    /**
     * Queues removal of eleven keys on one editor and commits them together, since a commit
     * applies its edits atomically. Example: after setSendEmail(context, false) and
     * setToken(context, "abc"), this call makes isSendEmail return true again while getToken still
     * returns "abc".
     */
    public static void clearPreferences(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(notificationPrefKey);
        // Once isVerify is removed, isVerify() falls back to false.
        edit.remove("isVerify");
        edit.remove("filterName");
        edit.remove("sortName");
        edit.remove("shortOrder");
        edit.remove("revisedFilterObject");
        edit.remove("sendEmail");
        edit.remove("showEvent");
        edit.remove("isShowDataFilled");
        edit.remove("isDashboardSettingUpdate");
        edit.remove("widgetList");

        // Removing a key that is not present has no effect, so this can run on a fresh store
        // without error.
        edit.commit();

    }
    /**
     * Read back by isVerify with a false default.
     */
    public static void setVerify(Context context,boolean isVerify){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isVerify", isVerify);
        edit.commit();
    }

    /**
     * Returns true on a fresh store or whenever the key has not been written.
     */
    public static boolean isBidAdapterTutorial(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getBoolean("isBIDAdapterTutorial",true);
    }

    /**
     * The key is the all-lowercase "viewrequestselection"; clearPreferences does not remove it.
     */
    public static void setViewRequestSelection(Context context,boolean viewRequestSelection){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("viewrequestselection", viewRequestSelection);
        edit.commit();
    }



    public static boolean isBidTutorial(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getBoolean("isBIDTutorial",true);
    }

    /**
     * Same steps as the other setters, written as one statement; getDeviceId reads this key with
     * an empty-string default.
     */
    public static  void setDeviceId(Context context,String deviceId){
        SharedPreferences prefs = context.getSharedPreferences("AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(deviceIdKey, deviceId);
        edit.commit();
    }
    /**
     * Returns the stored string or "0"; since setNotificationCount stores strings, a count saved
     * as "5" comes back as "5".
     */
    public static String getNotificationCount(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getString("countNotification","0");
    }

    /**
     * Writes under deviceInfoKey, the key getDeviceInfo reads.
     */
    public static void setDeviceInfo(Context context,String deviceinfo){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(deviceInfoKey, deviceinfo);
        edit.commit();
    }

    /**
     * Returns false until setFeedbackMsg stores true.
     */
    public static boolean isFeedbackMsg(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getBoolean("feedBackMsg",false);

    }
    /**
     * Returns "" when no token has been stored.
     */
    public static String getFireBaseToken(Context context){
        SharedPreferences prefs = context.getSharedPreferences("AURUM", Context.MODE_PRIVATE);
        return prefs.getString(fireBaseTokenKey,"");
    }
    public  static String getFperNote(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getString("fperNote","");

    }
    /**
     * Like the other tutorial flags, defaults to true when unset.
     */
    public static boolean isCartTutorial(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getBoolean("isCartTutorial",true);
    }
    public static boolean isDashboardSettingUpdate(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getBoolean("isDashboardSettingUpdate",false);
    }
    public static boolean isDashboardTutorial(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getBoolean("isDashboardTutorial",true);
    }
    /**
     * The false default matches what both SessionManager logout paths write.
     */
    public static boolean isFingerTouch(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getBoolean(fingerTouchKey,false);
    }
    public static boolean isFirstTimeLogin(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getBoolean("isFirstTimeLogin",true);
    }
    /**
     * Defaults to true, so this returns true again after clearPreferences removes sendEmail.
     */
    public static boolean  isSendEmail(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getBoolean("sendEmail",true);

    }
    public static boolean isSearchResultTutorial(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getBoolean("isSearchResultTutorial",true);
    }
    public static boolean isSearchTutorial(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getBoolean("isSearchTutorial",true);

    }
    public static boolean isShowDataFilled(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getBoolean("isShowDataFilled",false);
    }
    public static boolean isShowEvent(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getBoolean("showEvent",false);

    }
    /**
     * Defaults to true when the key has not been written.
     */
    public static boolean isStoneDetailTutorial(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getBoolean("isStoneDetailTutorial",true);

    }
    public static String getLanguage(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getString("language","");

    }
    public static  String getLastDate(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getString("lastDate","");

    }
    /**
     * getInt throws ClassCastException if the key holds a value of another type; in this class
     * only setNotificationPref writes this key, always through putInt.
     */
    public static int getNotificationPref(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getInt(notificationPrefKey,0);

    }
    public static String getRevisedFilterObject(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getString("revisedFilterObject","");

    }
    public static String getSortName(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getString("sortName","");
    }

    /**
     * Returns "" rather than null when absent, so callers test for an empty string, not null.
     */
    public static  String getToken(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getString(tokenKey,"");

    }
    public static boolean isVerify(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getBoolean("isVerify",false);
    }
    public static String getDeviceId(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getString(deviceIdKey,"");
    }

    /**
     * isLoggedOut is not among the keys clearPreferences removes, so it keeps its value across
     * that call.
     */
    public static void setLoggedOut(Context context, boolean isLoggedOut){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isLoggedOut", isLoggedOut);
        edit.commit();
    }

    /**
     * Returns "" when no filter name is stored or after clearPreferences removed it.
     */
    public static String getFilterName(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        return prefs.getString("filterName","");
    }

    /**
     * The count is stored as a String under pastSearchCount, and clearPreferences leaves it in
     * place.
     */
    public static void setPastSearchCount(Context context,String pastSearchCount){
        SharedPreferences prefs = context.getSharedPreferences(
                "AURUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("pastSearchCount", pastSearchCount);
        edit.commit();
    }
}
