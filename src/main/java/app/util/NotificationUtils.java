/*
 * Asks AppOpsManager whether this app may post notifications. It looks up checkOpNoThrow and the
 * OP_POST_NOTIFICATION constant by reflection and calls them with the app's uid and package name.
 * A caught reflection failure is printed and reported as allowed, so false comes only from a
 * completed check whose mode is not MODE_ALLOWED.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationUtils {
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationAllowed(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Object appOpsService = context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method m = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Any mode other than MODE_ALLOWED counts as not allowed.
            return (Integer) m.invoke((AppOpsManager) appOpsService, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
        } catch (NoClassDefFoundError | ClassNotFoundException | NoSuchFieldException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
            return true;
        }
    }
}
