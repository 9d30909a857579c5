/*
 * Static reporters that turn each user action into a fixed event name, some with a detail appended
 * after a space, and pass it to report.
 */
package com.velnotor.naming.util;

import com.velnotor.naming.log.NamingLog;

/**
 * Usage events; each one is reported through NamingLog.
 */
public class AnalyticsEvents {

    /**
     * Adds the "event " prefix, so every entry in NamingLog reads like "event buy_btn_click".
     */
    private static void report(String event) {
        NamingLog.log("event " + event);
    }

    /**
     * fromJieming picks the screen prefix, and the name follows after a space, so an empty name
     * leaves a trailing space.
     */
    public static void reportNoFamilyName(String name, boolean fromJieming) {
        report((fromJieming ? "jieming_no_family_name " : "home_no_family_name ") + name);
    }

    public static void reportHomepageConfirmClick() {
        report("homepage_confirm_click");
    }

    public static void reportJiemingStart() {
        report("jieming_start");
    }

    public static void reportJiemingWithoutCharacter(String message) {
        report("jieming_without_character " + message);
    }

    public static void reportFreeNamePageShow() {
        report("free_name_page_show");
    }

    public static void reportUserAnalyzeFragmentShow() {
        report("user_analyze_show");
    }

    public static void reportNameDetailPageShow() {
        report("name_detail_page_show");
    }

    public static void reportBuyDialogPopup() {
        report("buy_dialog_popup");
    }

    public static void reportBuyBtnClick() {
        report("buy_btn_click");
    }
}
