/*
 * Shows the WeChat login button and starts the login through WXApiHelper. The static
 * currentActivity points at this screen only between onResume and onPause. As a result,
 * finishLogin closes the login screen only while it is in the foreground and otherwise does
 * nothing.
 */
package com.velnotor.naming.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnotor.naming.R;
import com.velnotor.naming.wxapi.WXApiHelper;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static Activity currentActivity;  // 当前顶部微信登录界面

    public static void finishLogin() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    @Override
    public void finishSelf(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.wx_login_button: {  // 使用微信登录
                // Clicks arrive while the screen is resumed, so currentActivity is this instance
                // here.
                WXApiHelper.login(currentActivity);
            }
            break;

        }
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        TextView wxLoginView = (TextView) findViewById(R.id.wx_login_button);
        wxLoginView.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the static reference on pause keeps finishLogin from finishing a screen that is
        // not on top and stops the static field from holding a paused activity.
        currentActivity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }
}
