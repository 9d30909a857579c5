/*
 * Keeps one static IWXAPI: register creates and registers it, and every other method builds an SDK
 * request and sends it through that instance. register must therefore run first, and getApi
 * returns null until it does. Nothing is returned here; WeChat's reply arrives later as an intent.
 */
package com.velnotor.naming.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Login, payment and sharing through the WeChat app. Its answers come back to WXEntryActivity and
 * WXPayEntryActivity.
 */
public class WXApiHelper {
    public static final String APP_ID = "wx5a1c0e9b7d3f2468";
    private static IWXAPI api;

    public static void register(Context context) {
        // The application context keeps the static field from holding on to an activity.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, false);
        api.registerApp(APP_ID);
    }

    public static IWXAPI getApi() {
        return api;
    }

    public static void login(Context context) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // state is sent with the request and returned with WeChat's answer.
        req.state = context.getPackageName();
        api.sendReq(req);
    }

    /**
     * data is the data object of a create_order answer.
     */
    public static void pay(JSONObject data) {
        PayReq req = new PayReq();
        // optString gives "" for a missing key, so an incomplete answer still sends a request,
        // with empty fields.
        req.appId = data.optString("appid");
        req.partnerId = data.optString("partnerid");
        req.prepayId = data.optString("prepayid");
        req.packageValue = data.optString("package");
        req.nonceStr = data.optString("noncestr");
        req.timeStamp = data.optString("timestamp");
        req.sign = data.optString("sign");
        api.sendReq(req);
    }

    /**
     * scene is SendMessageToWX.Req.WXSceneSession for a chat or WXSceneTimeline for moments.
     */
    public static void shareWebpage(String url, String description, String title, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction tags the request; the millisecond clock keeps it different between shares.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
