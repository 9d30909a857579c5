/*
 * Opens the app's private SharedPreferences file, named after the package plus "_preferences"; for
 * a package a.b the file is a.b_preferences.
 */
package com.velnotor.naming.api;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    private static int getPreferencesMode() {
        return Context.MODE_PRIVATE;
    }

    private static String getPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(getPreferencesName(context), getPreferencesMode());
    }
}
