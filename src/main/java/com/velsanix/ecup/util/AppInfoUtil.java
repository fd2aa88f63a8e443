/*
 * Reads facts about the running app's own package from PackageManager: icon, package name, version
 * name and code, label, requested permissions and first signature. Each getter looks up
 * context.getPackageName() on its own. If that lookup throws NameNotFoundException, the getter
 * prints the trace and returns null, or 0 for the version code. compareVersion works on strings
 * alone and needs no Context. registerOwnReceiver picks the registerReceiver overload by API
 * level.
 */
package com.velsanix.ecup.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class AppInfoUtil {

    /**
     * 得到应用的图标
     * @param context
     * @return
     */
    public static Drawable getAppIcon(Context context){
        // The result stays null when the lookup throws; the trace is printed rather than rethrown,
        // as in the other getters.
        Drawable appIcon = null;
        try {
            PackageManager packageManager  = context.getPackageManager();
            // Flags 0 gives the basic ApplicationInfo, which is enough for loadIcon and loadLabel.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appIcon = applicationInfo.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIcon;
    }

    /**
     * 得到应用的包名
     * @param context
     * @return
     */
    public static String getAppPackageName(Context context){
        String appPackageName = null;
        try {
            PackageManager packageManager  = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appPackageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appPackageName;
    }

    /**
     * 得到应用的版本名称
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context){
        String appVersionName = null;
        try {
            PackageManager packageManager  = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    /**
     * 按段比较两个版本号，如 1.2 比 1.1.5 新
     * @return 前者较新时为正数，相同为0
     */
    public static int compareVersion(String version1, String version2){
        // split takes a regex, so the dot is escaped. A segment that is not an integer makes
        // Integer.parseInt throw NumberFormatException out of this method, and a null argument
        // throws as well.
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        int diff = 0;
        // The loop stops at the first segment pair that differs. Trace for 1.2 against 1.1.5: i=0
        // gives 1-1=0, and i=1 gives 2-1=1, so 1 is returned and the 5 is never read.
        for (int i = 0; diff == 0 && i < Math.max(parts1.length, parts2.length); i++) {
            // A side that has run out of segments counts as 0, so 1.0 and 1 compare equal.
            diff = (i < parts1.length ? Integer.parseInt(parts1[i]) : 0) - (i < parts2.length ? Integer.parseInt(parts2[i]) : 0);
        }
        // The sign carries the meaning, while the size is the gap in the first differing segment:
        // 1.9 against 1.2 returns 7, not 1.
        return diff;
    }

    /**
     * 得到应用的版本号
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context){
        // Stays 0 if the package lookup fails.
        int appVersionCode = 0;
        try {
            PackageManager packageManager  = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionCode;
    }

    /**
     * 得到应用的名称
     * @param context
     * @return
     */
    public static String getAppName(Context context){
        String appName = null;
        try {
            PackageManager packageManager  = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            // loadLabel returns a CharSequence, which is turned into a String here.
            appName = applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 得到应用的所需权限
     * @param context
     * @return
     */
    public static String[] getAppPermission(Context context){
        String[] appPermissionStr = null;
        try {
            PackageManager packageManager  = context.getPackageManager();
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            appPermissionStr = packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appPermissionStr;
    }

    /**
     * 得到应用的签名
     * @param context
     * @return
     */
    public static String getAppSignature(Context context){
        String appSignature = null;
        try {
            PackageManager packageManager  = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first entry of the signatures array is used.
            Signature signature = packageInfo.signatures[0];
            // toCharsString gives the signature bytes as hex text.
            appSignature = signature.toCharsString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appSignature;
    }

    /**
     * 注册只收本应用广播的接收者. From API 33 a runtime receiver must declare whether it is
     * exported; NOT_EXPORTED limits delivery to broadcasts sent from this app.
     */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
