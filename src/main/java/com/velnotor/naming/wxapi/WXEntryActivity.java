/*
 * Opened by WeChat with its reply: onCreate hands the intent to the shared IWXAPI, which calls
 * onResp, and the activity finishes at once. onResp toasts share results. For a successful login
 * it sends the code to NamingApi.loginWeixin. On a success reply it posts a SuccessStatus event,
 * broadcasts action_wecaht_login and calls LoginActivity.finishLogin on the main thread.
 */
package com.velnotor.naming.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.Placeholder;
import com.velnotor.naming.response.UserResponse;
import com.velnotor.naming.status.SuccessStatus;
import com.velnotor.naming.ui.LoginActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Receives WeChat's answers to a login or a share. A login code is exchanged for the user at the
 * naming server.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXApiHelper.getApi().handleIntent(getIntent(), this);
        // Work that outlives this screen uses the application context and a main-looper handler,
        // not the activity.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        final Context context = getApplicationContext();
        // Every answer that is not an auth answer is treated as a share result.
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            Toast.makeText(context, resp.errCode == BaseResp.ErrCode.ERR_OK ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(context, "微信登录失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The HTTP callback may run off the main thread, so toasts and finishLogin are posted to
        // this handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        NamingApi.loginWeixin(((SendAuth.Resp) resp).code, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NamingLog.log("login weixin exception=" + e.toString());
                toast(handler, context, "微信登录失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once. parseResponse signals success with a
                // Placeholder, and any other model counts as failure.
                Model model = new UserResponse(response.body().string()).parseResponse();
                if (!(model instanceof Placeholder)) {
                    toast(handler, context, "微信登录失败");
                    return;
                }
                // On success the EventBus event goes first, then the broadcast; finishLogin runs
                // later, on the main thread.
                EventBus.getDefault().post(new SuccessStatus());
                context.sendBroadcast(new Intent("action_wecaht_login"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity.finishLogin();
                    }
                });
            }
        });
    }

    /**
     * Static so both callback methods can share it; the Toast is built on the main thread
     * whichever thread calls.
     */
    private static void toast(Handler handler, final Context context, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
