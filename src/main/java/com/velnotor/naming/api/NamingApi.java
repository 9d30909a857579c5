/*
 * Builds JSON request bodies for the naming service's account, order, name and feedback endpoints
 * and sends each one through the shared OkHttpManager. Results come back only through the caller's
 * OkHttp Callback. Identity fields come from the UserSession singleton and DeviceUtils. Birth and
 * preference data come from static fields of AppConfig or BirthDateInfo, so those fields must be
 * filled in before calling a method that reads them. Each builder catches JSONException, prints it
 * and still sends whatever fields were added before the failure.
 */
package com.velnotor.naming.api;

import com.velnotor.naming.http.OkHttpManager;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.util.AppConfig;
import com.velnotor.naming.util.BirthDateInfo;
import com.velnotor.naming.util.DeviceUtils;

import okhttp3.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class NamingApi {

    /**
     * The order body combines the session's userId and token, the device id (sent twice, as attach
     * and as deviceId) and the naming inputs currently held in AppConfig.
     */
    public static void createOrder (String goodsId, String remark, Callback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("goodsId", goodsId);
            json.put("userId", UserSession.getInstance().getUserId());
            json.put("attach", DeviceUtils.getDeviceId());
            json.put("deviceId", DeviceUtils.getDeviceId());
            json.put("token", UserSession.getInstance().getAccessToken());

            json.put("familyName", AppConfig.familyName);
            // Date and time are joined with a single space; if either static field is null, Java
            // string concatenation inserts the text "null" in its place.
            json.put("bornDate", AppConfig.bornDate + " " + AppConfig.bornTime);
            // bornDateNongli gets the same bornTime suffix as bornDate, so both strings carry an
            // identical time part.
            json.put("bornDateNongli", AppConfig.bornDateNongli + " " + AppConfig.bornTime);
            json.put("needUse", AppConfig.needUse);
            json.put("notUse", AppConfig.notUse);
            json.put("gender", AppConfig.gender);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.naming.example:8888/order/create_order";
        NamingLog.log("url = " + url);
        // postJson only enqueues the call, so this method returns before the request finishes and
        // the callback later runs on an OkHttp dispatcher thread.
        OkHttpManager.getInstance().postJson(url, json.toString(), callback);
    }

    /**
     * Sends the code from the login flow along with the device id and fixed os and wxLoginType
     * values; no userId or token is included.
     */
    public static void loginWeixin (String code, Callback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("deviceId", DeviceUtils.getDeviceId());
            json.put("os", "android");
            json.put("wxLoginType", "APP");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.naming.example:8888/account/login/weixin";
        NamingLog.log("url = " + url);
        OkHttpManager.getInstance().postJson(url, json.toString(), callback);
    }
    
    /**
     * A plain GET with no body or identity, and unlike the other endpoints it is not logged.
     */
    public static void fetchMessage (Callback callback) {
        String url = "https://api.naming.example:8888/ops/fetch_message";
        OkHttpManager.getInstance().get(url, callback);
    }

    /**
     * The order list is looked up by the session's userId and token together with the device id.
     */
    public static void fetchOrderList (Callback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", UserSession.getInstance().getUserId());
            json.put("deviceId", DeviceUtils.getDeviceId());
            json.put("token", UserSession.getInstance().getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.naming.example:8888/order/list";
        NamingLog.log("url = " + url);
        OkHttpManager.getInstance().postJson(url, json.toString(), callback);
    }

    public static void fetchGoodsList (Callback callback) {
        String url = "https://api.naming.example:8888/goods/goodslist";
        NamingLog.log("url = " + url);
        OkHttpManager.getInstance().get(url, callback);
    }

    /**
     * Feedback carries the userId together with the user's contact and problem text, but no token
     * or device id.
     */
    public static void submitProblem (String contact, String problem, Callback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", UserSession.getInstance().getUserId());
            json.put("contact", contact);
            json.put("problem", problem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.naming.example:8888/ops/submit_problem";
        NamingLog.log("url = " + url);
        OkHttpManager.getInstance().postJson(url, json.toString(), callback);
    }

    /**
     * Unlike createOrder, the family name, needUse, notUse and gender come from the arguments;
     * birth date and time are still read from AppConfig.
     */
    public static void fetchNameByFree (String familyName, String needUse, String notUse, String gender, Callback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", UserSession.getInstance().getUserId());
            json.put("deviceId", DeviceUtils.getDeviceId());
            json.put("familyName", familyName);
            json.put("bornDate", AppConfig.bornDate + " " + AppConfig.bornTime);
            json.put("bornDateNongli", AppConfig.bornDateNongli + " " + AppConfig.bornTime);
            json.put("needUse", needUse);
            json.put("notUse", notUse);
            json.put("gender", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.naming.example:8888/name/fetch_by_free";
        NamingLog.log("url = " + url);
        OkHttpManager.getInstance().postJson(url, json.toString(), callback);
    }

    /**
     * The numeric id is sent as a string, so 42 becomes "42"; the family name comes from AppConfig
     * rather than from an argument.
     */
    public static void fetchNameDetail (int id, Callback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("fullNameId", String.valueOf(id));
            json.put("deviceId", DeviceUtils.getDeviceId());
            json.put("token", UserSession.getInstance().getAccessToken());
            json.put("familyName", AppConfig.familyName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.naming.example:8888/name/fetch_detail";
        NamingLog.log("url = " + url);
        OkHttpManager.getInstance().postJson(url, json.toString(), callback);
    }

    /**
     * Fetches the names tied to an order number, identified by userId, token and device id.
     */
    public static void fetchNameByOrder (String orderNo, Callback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", UserSession.getInstance().getUserId());
            json.put("deviceId", DeviceUtils.getDeviceId());
            json.put("token", UserSession.getInstance().getAccessToken());
            json.put("orderNo", orderNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.naming.example:8888/name/fetch_by_order";
        NamingLog.log("url = " + url);
        OkHttpManager.getInstance().postJson(url, json.toString(), callback);
    }

    /**
     * Sends the same identity body as fetchOrderList, but posts it to the account status endpoint.
     */
    public static void fetchUserStatus (Callback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", UserSession.getInstance().getUserId());
            json.put("deviceId", DeviceUtils.getDeviceId());
            json.put("token", UserSession.getInstance().getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.naming.example:8888/account/user/status";
        NamingLog.log("url = " + url);
        OkHttpManager.getInstance().postJson(url, json.toString(), callback);
    }

    /**
     * Birth data here comes from BirthDateInfo.solarDate and birthHour instead of AppConfig, and
     * no user or device identity is sent.
     */
    public static void analyzeName (String familyName, String firstName, String gender, Callback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("familyName", familyName);
            json.put("firstName", firstName);
            json.put("gender", gender);
            json.put("bornDate", BirthDateInfo.solarDate + " " + BirthDateInfo.birthHour);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://api.naming.example:8888/name/analysis";
        NamingLog.log("url = " + url);
        OkHttpManager.getInstance().postJson(url, json.toString(), callback);
    }
}
