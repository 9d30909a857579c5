/*
 * Application subclass whose onCreate keeps itself as a static context, creates the OkHttpManager
 * singleton, registers with WXApiHelper and calls UMConfigure.init.
 */
package com.velnotor.naming;

import android.app.Application;
import android.content.Context;

import com.velnotor.naming.http.OkHttpManager;
import com.velnotor.naming.wxapi.WXApiHelper;
import com.umeng.commonsdk.UMConfigure;

public class NamingApplication extends Application {

    private static Context appContext;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext(){
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        OkHttpManager.getInstance();

        // 注册到微信
        WXApiHelper.register(this);

        // 友盟：接入设置
        UMConfigure.init(this, 1, null);
    }
}
