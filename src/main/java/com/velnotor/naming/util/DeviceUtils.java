/*
 * Static device helpers. A persistent device id is built from the MAC address, the telephony
 * device id or the android_id setting, hashed with md5Hex and cached in shared preferences under
 * "key_device_id" so later calls return the cached value. MAC lookup reads the wlan0 or eth0
 * network interface or WifiManager, depending on API level. hasPermission gates the telephony and
 * Wi-Fi reads. Other helpers read the debuggable flag and the UMENG_CHANNEL metadata; the channel
 * drives a text filter for the "huawei" channel.
 */
package com.velnotor.naming.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velnotor.naming.NamingApplication;
import com.velnotor.naming.api.PreferencesHelper;
import com.velnotor.naming.log.NamingLog;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceUtils {

    public static boolean hasPermission( final Context context,final String permission){
        if (context == null) {
            return false;
        }
        // On API 23+ Context.checkSelfPermission is called through reflection; any failure in that
        // lookup or call is treated as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                final Method checkSelfPermissionMethod= Class.forName("android.content.Context").getMethod("checkSelfPermission", String.class);
                final int result=(Integer)checkSelfPermissionMethod.invoke(context, permission);
                return result == PackageManager.PERMISSION_GRANTED;
            } catch (Throwable ignored) {
                return false;
            }
        } else {
            // Below API 23 the install-time grant is queried through PackageManager for this app's
            // own package.
            final int result = context.getPackageManager().checkPermission(permission, context.getPackageName());
            return result == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static String getDeviceId(){
        try {
            // A cached id wins, so the hash is computed once per install and then read from
            // preferences on every later call.
            String savedId = loadSavedDeviceId();
            if (!TextUtils.isEmpty(savedId)) {
                return savedId;
            }
            Context context = NamingApplication.getAppContext();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = null;
            if (hasPermission(context,Manifest.permission.READ_PHONE_STATE)) {
                deviceId = tm.getDeviceId();
            }
            String macAddress = getMacAddress(context);
            // With MAC M and device id I, the string hashed is "M"+"I". Without a device id it
            // becomes "M"+"M", and android_id is appended only when both are empty.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = macAddress;
            }
            deviceId = macAddress + (TextUtils.isEmpty(deviceId) ? Settings.Secure.getString(context.getContentResolver(), "android_id") : deviceId);
            // md5Hex yields 32 uppercase hex characters. Any exception skips saving and returns
            // null, so a later call tries again.
            String hash = md5Hex(deviceId);
            saveDeviceId(hash);
            return hash;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @TargetApi(9)
   private static String getEthernetMac(){
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                // Only wlan0 and eth0 are examined, and the first one found decides: an empty
                // hardware address returns null without checking the other.
                if (!"wlan0".equals(iface.getName()) && !"eth0".equals(iface.getName())) {
                    continue;
                }
                byte[] macBytes = iface.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X formats a negative Byte as its unsigned 8-bit value, so bytes 0x0A,
                    // 0xA7 build "0A:A7:"; the trailing colon is removed and the result lowercased
                    // to "0a:a7".
                    sb.append(String.format("%02X:", b));
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString().toLowerCase(Locale.getDefault());
            }
        } catch (Throwable ignored) {
        }
        return null;
    }


    public static boolean isDebuggable() {
        Context context = NamingApplication.getAppContext();
        try {
            // True only when the FLAG_DEBUGGABLE bit is set in the app's ApplicationInfo flags; a
            // failure reading them reports false.
            return (context.getApplicationInfo().flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
        } catch (Exception e) {
        }
        return false;
    }


    public static final String md5Hex(String str) {
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        try {
            // getBytes uses the platform default charset, and a null input throws inside the try,
            // so md5Hex returns null.
            byte[] bytes = str.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(bytes);
            byte[] md = mdTemp.digest();
            int length = md.length;
            // MD5 gives 16 bytes, and each becomes two hex characters, so the result is always 32
            // characters.
            char[] strDigest = new char[length * 2];
            int n = 0;
            for (int i = 0; i < length; i++) {
                byte b = md[i];
                // High nibble first, then low. The 0xF mask drops sign extension, so byte 0xA7
                // gives 'A' then '7'.
                strDigest[n++] = hexDigits[b >>> 4 & 0xF];
                strDigest[n++] = hexDigits[b & 0xF];
            }
            return new String(strDigest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getWifiMac(final Context context){
        if (context == null) {
            return "";
        }
        try {
            final WifiManager wifi=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            // Without ACCESS_WIFI_STATE, or on any failure, the empty string is returned instead
            // of an address.
            if(hasPermission(context,"android.permission.ACCESS_WIFI_STATE")){
                final WifiInfo info=wifi.getConnectionInfo();
                return info.getMacAddress();
            }
        } catch (Throwable ignored) {

        }
        return "";
    }
    public static String getMacAddress(final Context context){
        if (context == null) {
            return "";
        }
        String addr;
        // Below API 23 only WifiManager is asked. From API 23 the network interfaces are read
        // first, with WifiManager as the fallback when that gives nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            addr = getWifiMac(context);
        } else {
            addr = getEthernetMac();
            if (TextUtils.isEmpty(addr)) {
                addr = getWifiMac(context);
            }
        }
        return addr;
    }

    private static String loadSavedDeviceId() {
        SharedPreferences sp = PreferencesHelper.getPreferences(NamingApplication.getAppContext());
        return sp.getString("key_device_id", "");
    }

    private static void saveDeviceId(String deviceId) {
        SharedPreferences sp = PreferencesHelper.getPreferences(NamingApplication.getAppContext());
        // commit writes synchronously, so the id is on disk before getDeviceId returns it.
        sp.edit().putString("key_device_id", deviceId).commit();
    }

    public static String getChannel(Context context) {
        String channel = "";
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the UMENG_CHANNEL entry from the application's manifest meta-data. An unknown
            // package leaves the result as "", and an absent key gives null.
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (channel != null) {
            NamingLog.log("channel = " + channel);
        }
        return channel;
    }

    public static boolean isHuawei(Context context) {
        // Exact, case-sensitive match against the channel value.
        return "huawei".equals(getChannel(context));
    }

    public static String removeFortuneText(Context context, String text){
        if (isHuawei(context)) {
            // On that channel every occurrence of the phrase is removed; other channels get the
            // text unchanged.
            return text.replace("运势", "");
        } else {
            return text;
        }
    }
}
