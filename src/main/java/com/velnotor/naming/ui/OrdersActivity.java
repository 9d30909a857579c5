/*
 * Lists the logged-in user's orders and opens the name analysis for the order that is tapped. The
 * order request runs on an OkHttp thread. Success reaches the handler as message 0 after a 500 ms
 * delay, and failure arrives as message 1, both on the main thread. Tapping an order copies its
 * user fields into the static AppConfig values before starting UserAnalyzeActivity with the order
 * number. A SuccessStatus event on the EventBus runs the whole load again.
 */
package com.velnotor.naming.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotor.naming.R;
import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.api.UserSession;
import com.velnotor.naming.util.AppConfig;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.NameInfo;
import com.velnotor.naming.model.UserInfo;
import com.velnotor.naming.response.ListResponse;
import com.velnotor.naming.response.OrdersResponse;
import com.velnotor.naming.status.NamingStatus;
import com.velnotor.naming.status.SuccessStatus;
import com.velnotor.naming.ui.adapter.DetailAdapter;
import com.velnotor.naming.ui.widgets.LoadingDialog;
import com.velnotor.naming.wxapi.WXApiHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrdersActivity extends BaseActivity {

    private RecyclerView ordersView;
    private RelativeLayout emptyLayout;
    private TextView loginText;
    private LinearLayoutManager layoutManager;
    private DetailAdapter ordersAdapter;
    private LoadingDialog loadingDialog;
    private Context context;
    /**
     * Replaced by each parse in message 0. The click listener reads it, so rows match the latest
     * list.
     */
    private List<Model> orders = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 carries the response body; message 1 means the request failed and only
            // shows the empty layout.
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    String body = (String) msg.obj;
                    ListResponse response = new OrdersResponse(body);
                    // 调用成功
                    orders = response.parseList();
                    if (orders != null && orders.size() > 0) {
                        if (orders.get(0) instanceof NameInfo) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(context, ((NameInfo)orders.get(0)).getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            // A new adapter is built on every successful load, including reloads
                            // from the event.
                            ordersAdapter = new DetailAdapter(orders);
                            ordersAdapter.setOnItemClickListener(new DetailAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    UserInfo user = (UserInfo) orders.get(position);
                                    // An expired order only shows a toast and opens nothing.
                                    if (user.isExpired()) {
                                        Toast.makeText(context, R.string.msg_analyze_userinfo_disabled_since_3_days_later, Toast.LENGTH_SHORT).show();
                                    } else {
                                        AppConfig.familyName = user.getFamilyName();
                                        if (!TextUtils.isEmpty(user.getBornDateNongli())) {
                                            // Needs at least 11 characters. Characters 0–9 become
                                            // the date and everything from index 11 becomes the
                                            // time, so index 10 is skipped; for a 16-character
                                            // value the time is characters 11–15. A shorter value
                                            // makes substring throw.
                                            AppConfig.bornDateNongli = user.getBornDateNongli().substring(0, 10);
                                            AppConfig.bornTime = user.getBornDateNongli().substring(11);
                                        }
                                        if (!TextUtils.isEmpty(user.getBornDate())) {
                                            // Needs at least 10 characters and keeps only the
                                            // first 10.
                                            AppConfig.bornDate = user.getBornDate().substring(0, 10);
                                        }
                                        AppConfig.gender = user.getGenderText();
                                        Intent intent = new Intent(context, UserAnalyzeActivity.class);
                                        intent.putExtra("need_show_more_btn", false);
                                        // key_order_no makes UserAnalyzeActivity fetch this
                                        // order's names and makes its OrderNameListFragment skip
                                        // the pay panel.
                                        intent.putExtra("key_order_no", user.getOrderNo());
                                        startActivity(intent);
                                    }
                                }
                            });
                            ordersView.setAdapter(ordersAdapter);
                            emptyLayout.setVisibility(View.GONE);
                        }
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    dismissLoading();
                    emptyLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * When logged out, no request is made and the login prompt text is shown over the empty
     * layout; tapping it calls WXApiHelper.login.
     */
    private void loadOrdersIfLoggedIn() {
        context = this;
        if (UserSession.getInstance().isLoggedIn()) {
            showLoading();
            requestOrders();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.VISIBLE);
        }
    }

    private void initRecycler() {
        ordersView = (RecyclerView) findViewById(R.id.recycler_orders);
        layoutManager = new LinearLayoutManager(this);
        ordersView.setLayoutManager(layoutManager);
        ordersView.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_line_light_d));
        ordersView.addItemDecoration(dividerItemDecoration);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_orders;
    }

    @Override
    public void finishSelf(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        loginText = (TextView) findViewById(R.id.tv_prompt_login);
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXApiHelper.login(context);
            }
        });

        // Runs before initRecycler. This works because message 0 is handled on the main looper
        // only after onCreate returns, and ordersView exists by then.
        loadOrdersIfLoggedIn();
        initRecycler();

        // Registered after the first load, so later events reload through onEventMainThread until
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dismissLoading();
        // Drops a message 0 that is still waiting out its delay, so no view is touched after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * 请求已经下单用户列表
     */
    private void requestOrders() {
        NamingApi.fetchOrderList(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NamingLog.log("orders list exception=" + e.toString());
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                NamingLog.log("orders list res=" + body);

                // 调用成功
                Message msg = handler.obtainMessage(0);
                msg.obj = body;
                // Success is delayed 500 ms, while failure is sent at once.
                handler.sendMessageDelayed(msg, 500L);
            }
        });
    }

    /**
     * Delivered on the main thread, so it can touch views and the loading dialog directly; other
     * NamingStatus types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamingStatus status) {
        if (status instanceof SuccessStatus) {
            loadOrdersIfLoggedIn();
        }
    }

}
