/*
 * Shows the splash layout for 3 seconds, then starts MainActivity and finishes. If a session is
 * logged in, it also asks the server for the user status. It clears the stored access token unless
 * the reply's code equals that of ResultCode.SUCCESS; a network failure is ignored.
 */
package com.velnotor.naming.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.velnotor.naming.R;
import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.api.UserSession;
import com.velnotor.naming.result.ResultCode;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private Activity activity;

    private Handler delayHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        activity = this;

        delayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    startActivity(intent);
                    activity.finish();
                }
            }
        };

        // The delay runs regardless of the status request, which never holds up or cancels the
        // move to MainActivity.
        delayHandler.sendEmptyMessageDelayed(0, 3000L);
        if (UserSession.getInstance().isLoggedIn()) {
            NamingApi.fetchUserStatus(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    try {
                        JSONObject o = new JSONObject(body);
                        // optInt gives 0 for a missing or non-numeric code, so such a reply also
                        // clears the token unless the success code is 0.
                        int code = o.optInt("code");
                        if (ResultCode.SUCCESS.getCode() != code) {
                            UserSession.getInstance().clearAccessToken();
                        }
                    } catch (JSONException e) {
                        // A body that can't be parsed only prints the trace and keeps the token.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving within the 3 seconds opens no main screen.
        delayHandler.removeCallbacksAndMessages(null);
    }

}
