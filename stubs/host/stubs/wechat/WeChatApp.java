/*
 * Mimics the WeChat app under Robolectric: install registers a com.tencent.mm package, and answer
 * takes the latest activity started for it, builds a login, payment or share response and sends it
 * through MMessageActV2.send to the app's entry activity, which it builds and returns. Static
 * flags set login refusal and the payment outcome, and install resets them.
 */
package stubs.wechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plain stand-in for the WeChat app (package com.tencent.mm), which these machines lack. On the
 * Robolectric side it takes the request that the real WeChat OpenSDK started for com.tencent.mm
 * and answers it as WeChat does, through the SDK's own MMessageActV2.send, to the app's
 * wxapi.WXEntryActivity or wxapi.WXPayEntryActivity: a login with a new code (or a refusal), a
 * share with success, a payment unpaid (user cancelled) unless a test's own call set it paid.
 */
public class WeChatApp {
    private static final String PACKAGE = "com.tencent.mm";
    private static int codes;
    private static boolean refuseLogin;
    private static boolean paid;

    /**
     * Installs a fresh WeChat app on the device: it grants logins and leaves payments unpaid.
     */
    public static void install() {
        refuseLogin = false;
        paid = false;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static void refuseLogin(boolean refuse) {
        refuseLogin = refuse;
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Answers the latest request the app sent to WeChat and returns the app's entry activity that
     * took the answer, or null when the latest started activity is no WeChat request.
     */
    public static Activity answer() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = shadowOf(app).peekNextStartedActivity();
        if (request == null || request.getComponent() == null
                || !PACKAGE.equals(request.getComponent().getPackageName())) {
            return null;
        }
        shadowOf(app).getNextStartedActivity();
        Bundle extras = request.getExtras();
        BaseResp resp;
        String entry = ".wxapi.WXEntryActivity";
        switch (extras.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Req auth = new SendAuth.Req(extras);
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.state = auth.state;
                if (refuseLogin) {
                    authResp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
                } else {
                    authResp.code = "wxcode" + (++codes);
                }
                resp = authResp;
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                PayReq pay = new PayReq();
                pay.fromBundle(extras);
                PayResp payResp = new PayResp();
                payResp.prepayId = pay.prepayId;
                // No payment happens here: the result comes only from the paid flag, where the
                // real app waits for the user to confirm.
                payResp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                resp = payResp;
                entry = ".wxapi.WXPayEntryActivity";
                break;
            default:
                resp = new SendMessageToWX.Resp();
                break;
        }
        resp.transaction = extras.getString("_wxapi_basereq_transaction");
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + entry;
        args.bundle = answer;
        MMessageActV2.send(app, args);
        Intent reply = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> entryClass = Class.forName(args.targetClassName).asSubclass(Activity.class);
        return Robolectric.buildActivity(entryClass, reply).setup().get();
    }
}
