/*
 * Writes verbose logs under the tag GTName only when DeviceUtils reports a debuggable build; that
 * check runs once, when the class loads.
 */
package com.velnotor.naming.log;

import android.util.Log;

import com.velnotor.naming.util.DeviceUtils;

public class NamingLog {
    private static boolean enabled = DeviceUtils.isDebuggable();
    public static void log(String msg){
        if (enabled) {
            Log.v("GTName", msg);
        }
    }
}
