/*
 * Gathers device and app facts into JSON strings, reads manifest meta-data, checks connectivity
 * and installed packages, opens apps, store pages, settings and browsers, saves and encodes
 * images, and calls view methods through reflection. Everything is static, so state is shared
 * across callers: the last openid in _openid, a cached test flag read from meta-data, the Activity
 * from the last install check, and the pending image-pick handler with a weak reference to its
 * Activity. The image-pick path must run in order: selectImage starts the picker, the host
 * Activity forwards its result to onActivityResult, and that calls compressAndEncodeImage, which
 * answers the stored handler. Both get_android_info variants build their openid from the temporary
 * id kept in DataManager, so it stays the same across launches once created.
 */
package com.calsanex.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calsanex.common.model.DataManager;
import com.calsanex.common.model.User;
import com.calsanex.common.operation.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import wendu.dsbridge.CompletionHandler;

/**
 * Static helpers only; callers never create an instance, and all shared state lives in the static
 * fields below.
 */
public class UUtils {

    /**
     * Set to the openid by each get_android_info variant, so it holds the id sent in the most
     * recent device-info JSON; it stays an empty string until one of them runs.
     */
    public static String _openid = "";

    /**
     * get利用Settings.Secure取得的android_id
     */
    public static String getAndroidReal(Context context) {
        // Any failure while reading the secure setting is logged and handled by the temporary-id
        // fallback below, so this method always returns some string.
        try {
            if (context != null) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!TextUtils.isEmpty(androidId)) {
                    // Trimming comes before the checks below, so a value of only whitespace is
                    // treated as empty and falls back to the temporary id.
                    androidId = androidId.trim();
                }
                // Besides empty values, one fixed literal is rejected as an android_id and sent to
                // the fallback as well.
                if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
                    return androidId;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getAndroidReal failed", e);
        }

        // Reached when the context is null, the id is empty or rejected, or the lookup threw.
        return getAndroidTempOpenId(context);
    }

    /**
     * 用户同意前暂时的openid,每个设备唯一
     */
    public static String getAndroidTempOpenId(Context context) {
        // The id is stored in DataManager, so after the first call every later call, including
        // ones after a restart, returns the same stored string.
        String temp = DataManager.getInstance().getStringValue(DataManager.KEY_TEMP_OPEN_ID);
        if (temp.length() == 0) {
            // Math.random() gives 0 to just under 1, so number falls in 0..999999; together with
            // the epoch milliseconds appended next the id looks like "temp_123456_" followed by
            // the time.
            int number = (int) (Math.random() * 1000000);
            temp = "temp_" + number + "_";
            temp += new Date().getTime();
            DataManager.getInstance().set(DataManager.KEY_TEMP_OPEN_ID, temp);
        }
        return temp;
    }

    /**
     * Builds the device-info JSON used before the user agreement is confirmed; unlike the
     * two-argument variant it leaves idfa and mac unset.
     */
    public static String get_android_info_temp(Context context) {

        User userdata = new User();

        String tempOpenId = getAndroidTempOpenId(context);
        // Also records the id in the shared _openid field, so other code reading _openid sees the
        // id sent here.
        _openid = tempOpenId;
        userdata.setOpenid(tempOpenId);
        userdata.setChannel("google");
        userdata.setApp_id("YOUR_APP_ID");
        userdata.setSdkver(android.os.Build.VERSION.SDK);
        String osVer = android.os.Build.VERSION.RELEASE;
        // Marks the OS version with a suffix when the ohos class check succeeds, e.g. a release of
        // "10" becomes "10+hm".
        if (isHarmonyOs()) {
            osVer += "+hm";
        }
        userdata.setOsver(osVer);
        userdata.setModel(android.os.Build.MODEL);
        userdata.setBrand(android.os.Build.BRAND);
        userdata.setNet(getNetworkType(context));
        userdata.setLanguage(getLanguage());
        // fastjson serialises the User through its getters, so the JSON field names come from the
        // User class.
        String userJson = JSON.toJSONString(userdata);

        Log.d(TAG, "get_android_info_temp" + userJson);

        return userJson;
    }

    public static String get_android_info(Context context) {
        // The stored flag picks the variant: true gives the full record from the two-argument
        // overload, anything else gives the temporary record.
        boolean isconfirm = DataManager.getInstance().getBoolean("isConfirmUserAgreement");
        if (isconfirm == true) {
            return get_android_info(context, 0);
        } else {
            return get_android_info_temp(context);
        }
    }

    /**
     * The item argument is not read; both openid values come from the same persisted temporary id.
     */
    public static String get_android_info(Context context, int item) {
        User userdata = new User();
        // 不允许的情况下,每个设备唯一
        String tempOpenId = getAndroidTempOpenId(context);

        String openid = getAndroidTempOpenId(context);

        _openid = openid;

        userdata.setOpenid(tempOpenId);
        userdata.setChannel("google");
        userdata.setApp_id("YOUR_APP_ID");
        userdata.setLanguage(getLanguage());
        // idfa and mac are set to empty strings, so these keys still appear in the JSON, with
        // empty values.
        userdata.setIdfa("");
        userdata.setMac("");
        userdata.setSdkver(android.os.Build.VERSION.SDK);
        String osVer = android.os.Build.VERSION.RELEASE;
        if (isHarmonyOs()) {
            osVer += "+hm";
        }
        userdata.setOsver(osVer);
        userdata.setModel(android.os.Build.MODEL);
        userdata.setBrand(android.os.Build.BRAND);
        userdata.setNet(getNetworkType(context));
        String userJson = JSON.toJSONString(userdata);
        Log.d(TAG, "get_android_info" + userJson);

        return userJson;
    }

    private static final String TAG = "UUtils";

    /**
     * Maps the active network to a short label: "NONE" with no active network, "WIFI", a
     * generation label for known mobile subtypes, or "NO DISPLAY" for unknown subtypes and for
     * roaming on LTE, EVDO_0 or CDMA.
     */
    public static String getNetworkType(Context context) {
        String strNetworkType = "NONE";
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when nothing is connected, which is the "NONE" case.
        if (networkInfo == null)
            return strNetworkType;
        // Network types other than Wi-Fi and mobile, such as ethernet, match neither branch and
        // keep "NONE" even though a connection exists.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            strNetworkType = "WIFI";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subtype = networkInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                // Roaming only changes the label for LTE, EVDO_0 and CDMA; UMTS, HSDPA, EDGE and
                // GPRS get their label whether or not the device is roaming.
                strNetworkType = telephonyManager.isNetworkRoaming() ? "NO DISPLAY" : "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                strNetworkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                strNetworkType = telephonyManager.isNetworkRoaming() ? "NO DISPLAY" : "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                strNetworkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                strNetworkType = telephonyManager.isNetworkRoaming() ? "NO DISPLAY" : "2G";
                break;
            default:
                strNetworkType = "NO DISPLAY";
            }
        }

        return strNetworkType;
    }

    /**
     * Looks only at the interface named wlan0 and formats its hardware address as colon-separated
     * upper-case hex; it returns "" when that interface reports no address.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two hex digits plus a colon, e.g. bytes 0x1A, 0x2B give
                    // "1A:2B:" before the trailing colon is removed below.
                    mac.append(String.format("%02X:", b));
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }

        } catch (Exception e) {
        }
        // Returned when no wlan0 interface exists or listing the interfaces threw, so callers
        // never get null from this method.
        return "02:00:00:00:00:00";
    }

    /***
     * 读取meta中的数据 自定义的参数
     */

    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // When the manifest has no meta-data bundle, metaData is null; the resulting exception
            // is caught below and null is returned.
            Object value = appInfo.metaData.get(metaKey);
            if (value instanceof Integer) {
                // Integer values are converted to their decimal text, e.g. 42 becomes "42";
                // Boolean and Float values match neither branch and give null.
                return String.valueOf((long) (int) value);
            } else if (value instanceof String) {
                return String.valueOf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void log(String message) {
        // Prints only non-null messages, with a "println " prefix, to standard output.
        if (message != null && message != "") {
            System.out.println("println " + message);
        }
    }

    public static void log(String label, Object value) {
        if (value != null) {
            // The value is serialised with fastjson, so objects print as JSON; nothing is printed
            // when the value is null.
            System.out.println("println " + label + ":" + JSON.toJSONString(value));
        }
    }

    public static void log(String label, Object value, Object extra) {
        // Nothing is printed unless both objects are non-null; the two JSON texts are joined with
        // ";;;".
        if (value != null && extra != null) {
            System.out.println("println " + label + ":" + JSON.toJSONString(value) + ";;;" + JSON.toJSONString(extra));
        }

    }

    public static String getRealCfgVal(Context context, String key) {
        return getRealCfgVal(context, key, "");
    }

    /**
     * Caches the "is_TopOn_test" meta-data value after the first read; it is re-read only while it
     * is still null, which includes when the key is absent.
     */
    private static String is_TopOn_test = null;

    /**
     * Looks up a manifest meta-data value, switching to a "_test" key when the test flag is "1";
     * e.g. key "banner_id" reads "banner_id_test" in test mode.
     */
    public static String getRealCfgVal(Context context, String key, String def) {
        if (is_TopOn_test == null) {
            is_TopOn_test = getMetaValue(context, "is_TopOn_test");
        }
        boolean isTest = "1".equals(is_TopOn_test);

        String metaKey = key;
        if (isTest) {
            metaKey += "_test";
        }
        String result = getMetaValue(context, metaKey);
        // Null or empty values both fall back to def, so a key present with an empty string
        // behaves like a missing key.
        if (!TextUtils.isEmpty(result)) {
            return result;
        } else {
            return def;
        }
    }

    /**
     * Scans every installed package and compares names exactly; the result depends on which
     * packages the platform lets this app see.
     */
    public static boolean isInstallApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        boolean installed = false;
        for (PackageInfo info : packages) {
            if ((info.packageName).equals(packageName)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    private static Activity app;

    /**
     * Stores the context cast to Activity in the static app field, so the context must be an
     * Activity or the cast throws.
     */
    public static boolean checkWechatIsInstall(Context context) {
        app = (Activity) context;

        // The package name is a literal; when it is not installed, a JSON result with a status of
        // "2000" and a memo is built and handed to sendPayResult before returning false.
        if (!isInstallApp(context, "com.tencent.mm")) {

            Map<String, String> result = new HashMap<String, String>();
            result.put("resultStatus", "2000");
            result.put("memo", "未安装微信。");
            String resultJson = JSON.toJSONString(result);
            sendPayResult(app, resultJson);
            return false;
        } else {
            return true;
        }
    }

    public static int openAppOrMarket(Context context, String name) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(name);
            if (intent != null) {
                // These extras carry this app's id, a type of 100 and the temporary openid to the
                // launched app.
                intent.putExtra("from_app_id", "YOUR_APP_ID");
                intent.putExtra("type", 100);
                intent.putExtra("from_app_userid", getAndroidTempOpenId(Global.getContext()));
                // NEW_TASK lets the launch work from a non-Activity context; RESET_TASK_IF_NEEDED
                // brings the target's existing task to its launch state.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
                return 2;
            } else {
                Uri uri = Uri.parse("market://details?id=" + name);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(i);
                return 1;
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // The store page is tried again here because the launch intent itself can fail to
            // start even when it resolved.
            try {
                Uri uri = Uri.parse("market://details?id=" + name);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(i);
                return 1;
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
                return 3;
            }
        }
    }

    public static void amazomAppraise(Activity context) {

    }
    
    public static void googleplayAppraise(Activity context) {
        // Calls a static helper found by class name through ReflectionCallUtil, passing the
        // Activity and a null review handler.
        ReflectionCallUtil.call("com.calsanex.libs.global_pay.Helper", "googleplayAppraise", new Class[] {Activity.class, wendu.dsbridge.ifc.ReviewFlowHandler.class}, context, null);
    }

    /**
     * Parallel arrays: the package at index i pairs with the activity class at the same index;
     * index 0 holds empty strings in both.
     */
    public interface NavigateToConfig {
        final static String[] packgeNames = { "", "com.tencent.android.qqdownloader", "cn.goapk.market" };
        final static String[] classNames = { "", "com.tencent.pangu.link.LinkProxyActivity",
                "com.anzhi.market.ui.AnzhiUriHandlerActivity" };

    }

    /**
     * Replaces the primary clipboard content with the given text under the fixed label "Label".
     */
    public static void setPtimatyClip(Context con, String str) {
        ClipboardManager clipboard = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", str));
    }

    /**
     * Decodes the image file at the path and saves it with saveImageToGallery; returns 1 on
     * success and 0 when the file can't be read, decoding fails or saving fails.
     */
    public static int saveAlbum(Context con, String imgPath) {
        try (FileInputStream fis = new FileInputStream(imgPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            if (bitmap != null && saveImageToGallery(con, bitmap)) {
                return 1;
            } else {
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes the bitmap as a PNG into a fixed folder under the external storage root and asks the
     * media scanner to index it; returns whether compress reported success.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        boolean result = false;
        // 首先保存图片
        String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        File appDir = new File(externalRoot + File.separator + "dearxy");
        if (!appDir.exists()) {
            // mkdir creates only this last folder level, and its result is not checked; a failure
            // shows up as an IOException when the file is opened below.
            appDir.mkdir();
        }
        // The file name is the current epoch milliseconds, so two saves in the same millisecond
        // would share one name.
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 60 for this format.
            result = bmp.compress(Bitmap.CompressFormat.PNG, 60, fos);
            fos.flush();
            fos.close();
            // 保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file);
            // The scan broadcast goes out after the stream is closed, so the scanner sees the
            // complete file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (result) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks only the single top running task and returns true only when its top activity has the
     * exact package and class named in the literals.
     */
    public static boolean checkMainActivityLaunch(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos.size() > 0) {
            ComponentName topClassName = runningTaskInfos.get(0).topActivity;
            if ("com.example.crosswalk".equals(topClassName.getPackageName())) {
                if (topClassName.getClassName()
                        .equals("com.example.littleGame.StartGameActivity")) {
                    return true;
                }
            }
        }
        return false;
    }

    // 检测网络是否已连接
    public static boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println(i + "===状态===" + info[i].getState());
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    // 判断当前网络状态是否为连接状态
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 创建桌面快捷方式
    public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    // 判断桌面快捷方式是否已存在
    public static boolean isShortCutExist(Context context, String title) {
        boolean isInstallShortcut = false;
        if ((context != null) && (!TextUtils.isEmpty(title))) {
            String authority = getAuthority();
            ContentResolver cr = context.getContentResolver();
            if (!TextUtils.isEmpty(authority)) {
                try {
                    Cursor c = cr.query(
                            Uri.parse(authority), new String[] { "title", "iconResource" }, "title=?",
                            new String[] { title }, null);
                    if (c != null) {
                        // moveToFirst is true exactly when the cursor has at least one row.
                        isInstallShortcut = c.moveToFirst();
                        c.close();
                    }
                } catch (Exception e) {
                    // A missing provider or a denied permission ends up here and the result stays
                    // false.
                    Log.e(TAG, "isShortCutExist:" + e.getMessage());
                }
            }
        }
        return isInstallShortcut;
    }

    /**
     * Matched against the whole permission string by Pattern.matches, so the permission must
     * contain "launcher" and end in "READ_SETTINGS".
     */
    private static final String PATTERN_LAUNCHER = ".*launcher.*READ_SETTINGS";

    /**
     * Resolves the default home activity, then returns the authority of the first provider in its
     * package whose read permission matches PATTERN_LAUNCHER; null when there is no home activity
     * or no match.
     */
    public static String getAuthorityFromPermission(Context context) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = context.getPackageManager();
        ResolveInfo reInfo = pm.resolveActivity(mainIntent, 0);
        if (null == reInfo) {
            return null;
        }
        List<ProviderInfo> providers = pm.queryContentProviders(reInfo.activityInfo.packageName,
                reInfo.activityInfo.applicationInfo.uid, PackageManager.GET_PROVIDERS);
        if (null != providers) {
            for (int i = 0; i < providers.size(); i++) {
                ProviderInfo pi = providers.get(i);
                if (null == pi.readPermission) {
                    continue;
                }
                if (pi.readPermission != null
                        && Pattern.matches(PATTERN_LAUNCHER, pi.readPermission)) {
                    return pi.authority;
                }
            }
        }
        return null;
    }

    /**
     * Asks the provider found through the READ_SETTINGS permission for a favorite with this title,
     * and falls back to isShortCutExist when that finds nothing or throws.
     */
    public static boolean hasShortcut(Context ctx, String title) {
        ContentResolver cr = ctx.getContentResolver();
        Uri uri = Uri.parse("content://"
                + getAuthorityFromPermission(ctx, "com.android.launcher.permission.READ_SETTINGS")
                + "/favorites?notify=true");

        boolean result = false;
        try {
            Cursor c = cr.query(uri, new String[] { "title" }, "title=?", new String[] { title }, null);
            if (c != null && c.getCount() > 0) {
                result = true;
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback runs only when the first query returned no row, so a hit here skips the
        // second query.
        return result ? result : isShortCutExist(ctx, title);
    }

    /**
     * Walks every installed package's providers and returns the authority of the first provider
     * whose read or write permission equals the given string; null when there is none or the
     * permission is null.
     */
    private static String getAuthorityFromPermission(Context context, String permission) {
        if (permission == null)
            return null;

        List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);

        if (packInfos != null) {

            for (PackageInfo info : packInfos) {

                ProviderInfo[] providers = info.providers;

                if (providers != null) {

                    for (ProviderInfo provider : providers) {

                        // The read permission is checked before the write permission for each
                        // provider, so a provider matching on either is returned at the first
                        // match in scan order.
                        if (permission.equals(provider.readPermission)) {

                            return provider.authority;

                        }

                        if (permission.equals(provider.writePermission)) {

                            return provider.authority;

                        }

                    }

                }

            }

        }

        return null;

    }

    /**
     * Returns a full content URI, not a bare authority, which isShortCutExist parses directly.
     */
    public static String getAuthority() {
        return "content://com.android.launcher3.settings/favorites?notify=true";
    }

    /**
     * Builds the intent for this app's system details screen; NEW_TASK allows it to be started
     * from outside an Activity task.
     */
    private static Intent getAppDetailSettingIntent(Activity activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }

    /**
     * True only when the named ohos class loads and its class loader has no parent, meaning it
     * came from the top-level loader; prints the loader it found.
     */
    public static boolean isOhos() {
        try {
            Class<?> abilityClazz = Class.forName("ohos.aafwk.ability.Ability");
            ClassLoader abilityClassLoader = abilityClazz.getClassLoader();
            System.out.println("abilityClassLoader: " + abilityClassLoader);
            if (abilityClassLoader != null && abilityClassLoader.getParent() == null) {
                return true;
            } else {
                return false;
            }
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断当前操作系统是否为HarmonyOS
     */
    public static boolean isHarmonyOs() {
        // Only the presence of the named class is tested; a ClassNotFoundException means false.
        try {
            Class.forName("ohos.abilityshell.HarmonyApplication");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // Locale.toString joins language and country with an underscore, e.g. "en_US" or "zh_CN".
        return locale.toString();
    }

    public static boolean isCN() {
        // Matches any locale string containing "zh_", e.g. "zh_CN" or "zh_TW"; a bare "zh" with no
        // country gives false.
        return Locale.getDefault().toString().indexOf("zh_") > -1;
    }

    public static void launchAppDetail(Context context, String appPkg) {
        try {
            if (TextUtils.isEmpty(appPkg))
                return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void CreateShortCut(Context context) throws FileNotFoundException {
    }

    public static void createShortCutLowApi(Context context) throws FileNotFoundException {
    }

    public static void createShortCut(Context context) throws FileNotFoundException {
    }

    public static void sendPayResult(Activity app, String result) {
    }

    /**
     * True when there is an active network and it reports itself available; false when there is no
     * active network.
     */
    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager.getActiveNetworkInfo() != null) {
            return connManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    /**
     * Inserts a PNG into MediaStore under the Pictures relative path and writes the bitmap to the
     * returned URI; any failure is only printed.
     */
    public static void saveBitmap(Context context, Bitmap mBitmap) {
        try {
            ContentValues values = new ContentValues();
            // The display name is the epoch milliseconds followed by "code.png", so each save gets
            // a new entry.
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, System.currentTimeMillis() + "code.png");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri insertUri = context.getContentResolver().insert(external, values);

            // insert can return null, which throws at toString; that exception is caught below
            // along with write errors.
            if (TextUtils.isEmpty(insertUri.toString())) {
                return;
            }
            OutputStream out = context.getContentResolver().openOutputStream(insertUri);

            // Quality 100 has no effect for PNG, which is lossless.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取总内存（单位GB，四舍五入）
     */
    public static int getTotalMemory(Context context) {

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes and is divided by decimal billions, then rounded; e.g.
        // 7,600,000,000 bytes gives 7.6 and rounds to 8.
        return (int) (Math.round(memoryInfo.totalMem / 1000.0 / 1000.0 / 1000.0));

    }

    public static boolean isEnableLowFrameRateMode() {
        // Devices whose rounded total memory is below 8 get true; with the rounding above, 7.4 GB
        // rounds to 7 and gives true, while 7.6 GB rounds to 8 and gives false.
        return getTotalMemory(Global.getContext()) < 8;
    }

    /**
     * Prints every frame of the current thread's stack, including the getStackTrace and
     * printCallStack frames themselves at the top.
     */
    public static void printCallStack() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTraceElements) {
            System.out.println(element.getClassName() + "." + element.getMethodName()
                    + "(" + element.getFileName() + ":" + element.getLineNumber() + ")");
        }
    }

    /**
     * 判断该app是否在前台
     * 
     * @param context 上下文
     */
    public static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        String packageName = context.getPackageName();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    /**
     * Holds the Activity that started the picker weakly, so a waiting pick does not keep a
     * finished Activity in memory.
     */
    private static WeakReference<Activity> mActivityWeakReference;

    private static Activity imgPickerActivity;
    /**
     * Only one pick can be pending: a second selectImage call replaces this handler before the
     * first result arrives.
     */
    private static CompletionHandler<String> imgPickerHandle;

    /**
     * Opens the system image picker with request code 1; the host Activity must forward its
     * onActivityResult to this class's onActivityResult for the handler to be answered.
     */
    public static void selectImage(Activity activity, CompletionHandler<String> handle) {
        imgPickerHandle = handle;
        mActivityWeakReference = new WeakReference<>(activity);

        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        activity.startActivityForResult(albumIntent, 1);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK and data is handled; a cancelled pick never reaches
        // the handler from here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            // If the Activity has been collected, the result is dropped and the handler is not
            // called.
            if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                compressAndEncodeImage(mActivityWeakReference.get(), selectedImageUri);
            }
        }
    }

    /**
     * 将选中的图片等比缩放到800x800以内，压缩为JPEG后以Base64字符串回传
     * 
     * @param context
     * @param selectedImageUri 选中图片的Uri
     */
    public static void compressAndEncodeImage(Activity context, Uri selectedImageUri) {

        try {
            InputStream inputStream = context.getContentResolver().openInputStream(selectedImageUri);
            Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            int maxSize = 800;
            // Scales by the smaller ratio to keep proportions; e.g. 1600x1200 gives min(0.5,
            // 0.667) = 0.5 and becomes 800x600, while a 400x300 image gives 2.0 and is enlarged to
            // 800x600.
            float ratio = Math.min(
                    (float) maxSize / originalBitmap.getWidth(),
                    (float) maxSize / originalBitmap.getHeight());

            int newWidth = Math.round(originalBitmap.getWidth() * ratio);
            int newHeight = Math.round(originalBitmap.getHeight() * ratio);

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                    originalBitmap, newWidth, newHeight, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // JPEG at quality 80 drops any alpha channel, so transparent areas do not survive the
            // encoding.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

            byte[] imageBytes = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks into long output, so the receiver must accept a
            // string with newlines.
            String base64String = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            if (imgPickerHandle != null) {
                imgPickerHandle.complete(base64String);
            }

        } catch (Exception e) {
            e.printStackTrace();

            if (imgPickerHandle != null) {
                imgPickerHandle.complete("");
            }
        }
    }

    /**
     * 权重随机算法
     * 
     * @param ratios 一个整型数组，表示每个条件的权重或概率
     * @return 返回一个整数，表示根据权重随机算法选中的条件索引
     */
    public static int weightedRandom(int[] ratios) {
        // Sums all weights to size the random range; e.g. weights {2, 3, 5} give a total of 10.
        int total = 0;
        // 计算总和
        for (int ratio : ratios)
            total += ratio;

        // 随机一个(0-总数之间)的数
        int random = (int) (Math.random() * total);

        // 随机数占用的概率区间.
        for (int i = 0, sum = 0; i < ratios.length; i++) {
            // 累加概率区间
            sum += ratios[i];
            // 判断是否占用该概率
            if (random < sum) {
                // The first running sum that exceeds the draw gives the index, so zero weights are
                // never chosen unless every weight is zero.
                return i;
            }
        }

        // 如果不存在,返回最后一个索引.
        return ratios.length - 1;
    }

    /**
     * Copies the stream into the private file "aa.png" in 1 KB chunks, overwriting any earlier
     * copy; the input stream is left open for the caller to close.
     */
    public static boolean saveIconToInternalStorage(Context context, InputStream inputStream) {
        try (FileOutputStream outputStream = context.openFileOutput("aa.png", Context.MODE_PRIVATE)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Limits value to the range min..max; e.g. clamp(12, 0, 10) gives 10 and clamp(-3, 0, 10)
     * gives 0.
     */
    private static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Tries the mobile operator settings, then wireless settings, then the main settings screen,
     * and shows a toast only when none of the three can be started.
     */
    public static void openNetworkSettings(Context ctx) {
        try {
            Intent intent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    ctx.startActivity(intent);
                } catch (ActivityNotFoundException e3) {
                    Toast.makeText(ctx, "请手动前往系统设置中的网络选项", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Does nothing for a null or finishing Activity; the launch itself runs on the UI thread.
     */
    public static void openInBrowser(Activity activity, final String url) {
        if (activity == null || activity.isFinishing())
            return;

        activity.runOnUiThread(() -> {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();

            // A Custom Tab is used when some app can handle its intent; otherwise a plain VIEW
            // intent is tried, and if nothing handles that either the URL is not opened.
            if (customTabsIntent.intent.resolveActivity(activity.getPackageManager()) != null) {
                customTabsIntent.launchUrl(activity, Uri.parse(url));
            } else {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (webIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(webIntent);
                }
            }
        });
    }

    public static void goToMarketSelf(Context context) {
        String packageName = "com.catgames.catgames";
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "goToMarket: packageName isNull! for gameid: ");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // PushManager passes the application context

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when either of the two packages checked by getWhatsAppPackage is installed.
     */
    public static boolean isWhatsAppInstalled(Context context) {
        return !TextUtils.isEmpty(getWhatsAppPackage(context));
    }

    /**
     * Shares the default store link of the calling app; a null Activity completes the handler with
     * "" right away.
     */
    public static void shareAppToWhatsApp(Activity activity, CompletionHandler<String> handle) {
        if (activity == null) {
            if (handle != null) {
                handle.complete("");
            }
            return;
        }

        String inviteLink = getDefaultShareAppLink(activity);
        shareAppToWhatsApp(activity, inviteLink, handle);
    }

    /**
     * Answers the handler with "1" once the send intent was started and with "" on a null
     * Activity, an empty link, neither app being installed, or any start failure.
     */
    public static void shareAppToWhatsApp(Activity activity, String link, CompletionHandler<String> handle) {
        if (activity == null || TextUtils.isEmpty(link)) {
            if (handle != null) {
                handle.complete("");
            }
            return;
        }

        // The work runs on the UI thread, so the handler is answered later on that thread, not
        // during this call.
        activity.runOnUiThread(() -> {
            try {
                String packageName = getWhatsAppPackage(activity);
                if (TextUtils.isEmpty(packageName)) {
                    if (handle != null) {
                        handle.complete("");
                    }
                    return;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                // Setting the package sends the text straight to that app instead of showing the
                // system chooser.
                shareIntent.setPackage(packageName);
                activity.startActivity(shareIntent);
                if (handle != null) {
                    handle.complete("1");
                }
            } catch (Exception ignored) {
                if (handle != null) {
                    handle.complete("");
                }
            }
        });
    }

    /**
     * Returns the first installed of the two package literals, checked in order, or "" when
     * neither is installed or the context is null.
     */
    private static String getWhatsAppPackage(Context context) {
        if (context == null) {
            return "";
        }
        if (isInstallApp(context, "com.whatsapp")) {
            return "com.whatsapp";
        }
        if (isInstallApp(context, "com.whatsapp.w4b")) {
            return "com.whatsapp.w4b";
        }
        return "";
    }

    /**
     * Builds the https store URL from the Activity's own package name, or "" for a null Activity.
     */
    public static String getDefaultShareAppLink(Activity activity) {
        return activity == null ? ""
                : "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    /**
     * Returns the path of a cached copy of the "share.png" asset, copying it into a cache
     * subfolder only when no non-empty copy exists yet; "" on a null Activity or any failure.
     */
    public static String ensureTikTokShareImagePath(Activity activity) {
        try {
            if (activity == null) {
                return "";
            }

            File shareDir = new File(activity.getCacheDir(), "share");
            File shareFile = new File(shareDir, "share.png");

            File shareParent = shareFile.getParentFile();
            if (shareParent != null && !shareParent.exists()) {
                shareParent.mkdirs();
            }

            // A non-empty existing file is reused as is, so a changed asset is not copied again
            // until the cache file is removed.
            if (shareFile.exists() && shareFile.length() > 0) {
                return shareFile.getAbsolutePath();
            }

            try (InputStream input = activity.getAssets().open("share.png");
                    FileOutputStream output = new FileOutputStream(shareFile)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = input.read(buffer)) > 0) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            }

            // Checked again after copying, so an empty asset or a failed write gives "" rather
            // than a path to an empty file.
            return (shareFile.exists() && shareFile.length() > 0) ? shareFile.getAbsolutePath() : "";
        } catch (Exception e) {
            Log.e(TAG, "ensureTikTokShareImagePath failed", e);
            return "";
        }
    }

    /**
     * Copies each top-level key into the Bundle as a string through getString, so nested objects
     * and numbers are stored as their text form.
     */
    public static Bundle jsonToBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        for (String key : json.keySet()) {
            bundle.putString(key, json.getString(key));
        }
        return bundle;
    }

    /**
     * 通过反射读取类中的静态常量
     */
    @SuppressWarnings("unchecked")
    public static <T> T getConstantValue(Class clazz, String constName) {
        try {
            // getDeclaredField finds only fields declared on this exact class, not inherited ones,
            // and get(null) works only for static fields.
            return (T) clazz.getDeclaredField(constName).get(null);
        } catch (NoSuchFieldException e) {
            Log.e("error", "can not find " + constName + " in " + clazz.getName());
        } catch (IllegalAccessException e) {
            Log.e("error", constName + " is not accessable");
        } catch (IllegalArgumentException e) {
            Log.e("error", "arguments error when get " + constName);
        } catch (Exception e) {
            Log.e("error", "can not get constant" + constName);
        }
        return null;
    }

    /**
     * 通过反射调用对象的公有方法
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethod(Object instance, String methodName, Class[] paramTypes, Object[] args) {
        Class<?> clazz = instance.getClass();
        try {
            // getMethod finds only public methods, including ones inherited from superclasses.
            return (T) clazz.getMethod(methodName, paramTypes).invoke(instance, args);
        } catch (NoSuchMethodException e) {
            Log.e("error", "can not find " + methodName + " in " + clazz.getName());
        } catch (IllegalAccessException e) {
            Log.e("error", methodName + " is not accessible");
        } catch (IllegalArgumentException e) {
            Log.e("error", "arguments are error when invoking " + methodName);
        } catch (InvocationTargetException e) {
            Log.e("error", "an exception was thrown by the invoked method when invoking " + methodName);
        }
        return null;
    }

    // 隐藏虚拟按键并进入沉浸式全屏
    public static void hideVirtualButton(Activity activity) {
        // Reads the six system UI flags from View by name, combines them with bitwise OR, and
        // calls setSystemUiVisibility on the window's decor view through reflection.
        Object[] args = new Object[1];
        int layoutHideNavigation = (Integer) getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
        int layoutFullscreen = (Integer) getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
        int hideNavigation = (Integer) getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
        int fullscreen = (Integer) getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
        int immersiveSticky = (Integer) getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
        // Each flag is a separate bit, so OR-ing them requests stable layout, layout behind the
        // navigation and status bars, hidden navigation and status bars, and sticky immersive mode
        // at once.
        args[0] = ((Integer) getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE")).intValue()
                | layoutHideNavigation | layoutFullscreen | hideNavigation | fullscreen | immersiveSticky;
        invokeInstanceMethod(activity.getWindow().getDecorView(), "setSystemUiVisibility",
                new Class[] { int.class }, args);
    }

    public static void notificationLoadScene(Context ctx) {
    }

    public static void notificationLogoShowOver() {
    }

}
