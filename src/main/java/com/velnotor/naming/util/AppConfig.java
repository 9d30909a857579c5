/*
 * Static string fields shared by every screen of the process. They start null except the two title
 * texts, and nothing here resets them. The two helpers only format values for display.
 */
package com.velnotor.naming.util;

import android.text.TextUtils;

/**
 * Process-wide values of the current naming job. NamingApi reads the birth and name fields; the
 * screens write them before a request and read the chart fields that FreeNamesResponse fills.
 */
public class AppConfig {
    public static String familyName;
    public static String needUse;
    public static String notUse;
    public static String gender;
    public static String calendarType;
    public static String bornDate;
    public static String bornDateNongli;
    public static String bornTime;

    public static String bazi;
    public static String wuxing;
    public static String xingzuo;
    public static String shengxiao;
    /**
     * Free names of the last reply, rewrapped as a list reply by FreeNamesResponse.
     */
    public static String orderResponse;
    public static String outTradeNo;

    public static String titleText = "吉名详解";
    public static String subtitleText = "姓名五格 三才配置";

    /**
     * "张" gives "张氏"; an empty family name gives "".
     */
    public static String toSurname(String familyName) {
        return TextUtils.isEmpty(familyName) ? "" : familyName + "氏";
    }

    /**
     * "2020-01-25" gives "2020年01月25日"; any other text is returned unchanged.
     */
    public static String formatBirthday(String date) {
        // matches covers the whole string, so "2020-1-5" or a date with a time comes back
        // unchanged; null comes back as null.
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return date;
        }
        // Indices 0-4, 5-7 and 8-10 take the year, month and day around the dashes.
        return date.substring(0, 4) + "年" + date.substring(5, 7) + "月" + date.substring(8, 10) + "日";
    }
}
