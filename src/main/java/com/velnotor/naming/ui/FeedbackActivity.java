/*
 * Lets a logged-in user send feedback text with contact details. onCreate binds the two inputs and
 * the button, and builds the Handler. onClick validates the input, shows a loading dialog and
 * calls NamingApi.submitProblem. The OkHttp callback dismisses the dialog and passes the raw
 * response body to the Handler as message 0. The Handler parses the JSON and closes the screen
 * only when its code matches ResultCode.SUCCESS.
 */
package com.velnotor.naming.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velnotor.naming.R;
import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.api.UserSession;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.result.ResultCode;
import com.velnotor.naming.ui.widgets.LoadingDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentInput;
    private EditText contactInput;
    private Handler handler;
    private LoadingDialog loadingDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback:
                // Login is checked before any field is read, so a logged-out user gets the auth
                // toast even when both fields are empty.
                if (!UserSession.getInstance().isLoggedIn()) {
                    Toast.makeText(this, R.string.msg_auth_failed, Toast.LENGTH_SHORT).show();
                    return;
                }

                final String contact = contactInput.getText().toString();
                final String content = contentInput.getText().toString();
                // Content is validated before contact, so with both fields empty only the content
                // toast (a numeric string resource id) appears.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, 2131623936, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(contact)) {
                    Toast.makeText(this, 2131624012, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is shown before the request starts, and both callback paths dismiss
                // it, so neither failure nor success leaves it on screen.
                showLoading();
                NamingApi.submitProblem(contact, content, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissLoading();
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissLoading();
                        // The body can be consumed only once, so it is read into a string here and
                        // that string is what gets logged and forwarded.
                        String res = response.body().string();
                        NamingLog.log( "feedback res=" + res);
                        // obtainMessage reuses a pooled Message; what 0 is the value handleMessage
                        // checks before parsing.
                        Message msg = handler.obtainMessage(0);
                        msg.obj = res;
                        handler.sendMessage(msg);
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentInput = (EditText) findViewById(R.id.et_content);
        contactInput = (EditText) findViewById(R.id.et_contact);
        findViewById(R.id.btn_feedback).setOnClickListener(this);

        // A Handler built with no Looper argument binds to the looper of the thread running
        // onCreate, so the toast and finish run on that thread rather than on the callback thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String res = (String) msg.obj;
                    if (!TextUtils.isEmpty(res)) {
                        try {
                            JSONObject obj = new JSONObject(res);
                            // optInt yields 0 when "code" is missing or not numeric, and a parse
                            // failure is swallowed below; either way no toast appears and the
                            // screen stays open.
                            int code = obj.optInt("code");
                            if (ResultCode.SUCCESS.getCode() == code) {
                                Toast.makeText(FeedbackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    private void dismissLoading() {
        // Guards against dismissing before the first showLoading, and against dismissing a dialog
        // that is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        // The dialog is created lazily on the first submit and reused on later ones.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }
}
