/*
 * All fields are static and start null; nothing here resets them, so readers see the last written
 * values until the process ends.
 */
package com.velnotor.naming.util;

/**
 * Values of the current name analysis (解名), written by JieMingFragment and read by NamingApi and
 * UserAnalyzeFragment.
 */
public class BirthDateInfo {
    public static String name;
    public static String givenName;
    public static String genderCode;
    public static String genderLabel;
    public static String solarDate;
    public static String lunarDate;
    public static String birthHour;
}
