/*
 * Shows a list of generated names and lets a logged-in user open a payment panel to unlock more.
 * The list first comes from the raw response cached in MainFragment.lastResponse, and it is
 * replaced whenever names for an order number are fetched, either from the "order_no" extra or
 * after a WeChat pay broadcast. OkHttp callbacks run off the UI thread, so they only forward the
 * raw body to messageHandler, which parses it and updates the RecyclerView, the adapter and the
 * PayPopupWindow. onCreate must run loadInitialData before initViews so the adapter can be built
 * from the cached list.
 */
package com.velnotor.naming.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotor.naming.R;
import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.api.UserSession;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.model.Category;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.NameInfo;
import com.velnotor.naming.response.FreeNamesResponse;
import com.velnotor.naming.response.GoodsListResponse;
import com.velnotor.naming.response.ListResponse;
import com.velnotor.naming.ui.adapter.CharacterAdapter;
import com.velnotor.naming.ui.widgets.LoadingDialog;
import com.velnotor.naming.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NameListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private Context context;
    private List<Model> nameList;
    /**
     * Starts empty so the pay panel has a list before the goods response arrives; the
     * MSG_ON_GOODS_LIST branch replaces it.
     */
    private List<Model> goodsList = new ArrayList<>();
    private CharacterAdapter nameAdapter;
    private TextView payButton;
    private PayPopupWindow bottomPanel;
    private View bottomView;
    /**
     * Defaults to true and is set from the "need_show_more_btn" extra; it decides both whether the
     * cached list is loaded and whether the show-more button is visible.
     */
    private boolean showMoreButton = true;
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_name_list;
    }

    /**
     * Receives the goods list on the OkHttp thread; a failure is only logged, so the panel keeps
     * the empty goodsList.
     */
    private Callback goodsListCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            NamingLog.log("goods list exception=" + e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read here because string() blocks and must stay off the UI thread;
            // parsing waits until the handler runs.
            String res = response.body().string();
            NamingLog.log("goods list res=" + res);
            Message message = messageHandler.obtainMessage(MSG_ON_GOODS_LIST);
            message.obj = res;
            messageHandler.sendMessage(message);
        }
    };

    @Override
    public void finishSelf(View view) {
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //popupWindow 显示时拦截所有触摸事件
        if (bottomPanel != null && bottomPanel.isShowing()) {
            // Returning false without calling super means the event never reaches the activity's
            // views, so taps outside the panel do nothing.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // bottomPanel is created at the end of initViews, which onCreate always runs before a back
        // press can arrive.
        if (bottomPanel.isShowing()) {
            bottomPanel.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    private WechatBroadcastReceiver wechatReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous click listeners and messageHandler can start activities and show
        // toasts.
        context = this;
        // nameList must be filled before initViews, because initViews only builds the adapter when
        // the list is non-empty at that moment.
        loadInitialData();
        initViews();
        wechatReceiver = new WechatBroadcastReceiver();
        IntentFilter filter = new IntentFilter("action_wecaht_pay");
        filter.addAction("action_wecaht_login");
        // The same receiver object is unregistered in onDestroy, so it is registered exactly once
        // per activity instance.
        registerReceiver(wechatReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NamingLog.log("NameListActivity onDestroy");
        unregisterReceiver(wechatReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NamingLog.log("NameListActivity onResume");
    }

    private LinearLayoutManager layoutManager;

    private void loadInitialData() {
        showMoreButton = getIntent().getBooleanExtra("need_show_more_btn", true);
        nameList = new ArrayList<Model>();
        if (showMoreButton) {
            // The raw string is also kept in lastListResponse; it is parsed only when the string
            // is non-empty, otherwise nameList stays an empty list.
            lastListResponse = MainFragment.lastResponse;
            if (!TextUtils.isEmpty(lastListResponse)) {
                nameList = new FreeNamesResponse(lastListResponse).parseList();
            }
        }

        String orderNo = getIntent().getStringExtra("order_no");
        // With an order number, the loading dialog stays up until messageHandler receives
        // MSG_ON_ORDERS_LIST or MSG_ON_ORDERS_ERROR, and both of those hide it.
        if (!TextUtils.isEmpty(orderNo)) {
            showLoading();
            NamingApi.fetchNameByOrder(orderNo, orderNameCallback);
        }
        // The goods list is requested on every creation, whatever the extras say.
        NamingApi.fetchGoodsList(goodsListCallback);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.divider);
        divider.setDrawable(dividerDrawable);
        recyclerView.addItemDecoration(divider);

        if (nameList != null && nameList.size() != 0) {
            // A NameInfo as the first element carries a message from the server instead of names;
            // it is shown as a toast and no adapter is created, so nameAdapter stays null.
            if (nameList.get(0) instanceof NameInfo) {
                Toast.makeText(this, ((NameInfo) nameList.get(0)).getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                nameAdapter = new CharacterAdapter(nameList);
                nameAdapter.setOnItemClickListener(new CharacterAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(context, NameDetailActivity.class);
                        // The tapped position indexes nameList directly, so every non-NameInfo
                        // element is expected to be a Category.
                        intent.putExtra("key_name_id", ((Category) nameList.get(position)).getId());
                        intent.putExtra("key_name_index", CharacterAdapter.formatIndex(position));
                        startActivity(intent);
                    }
                });
                recyclerView.setAdapter(nameAdapter);
            }
        }

        payButton = (TextView) findViewById(R.id.show_more);
        payButton.setOnClickListener(this);
        if (showMoreButton) {
            payButton.setVisibility(View.VISIBLE);
        } else {
            payButton.setVisibility(View.GONE);
        }

        bottomView = findViewById(R.id.bottom_panel);
        // The panel is anchored to the bottom_panel view; onBackPressed, onClick, the login
        // broadcast and the goods handler all use this instance.
        bottomPanel = new PayPopupWindow(this, bottomView);
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_more:
                // Without a session the panel is never shown; a toast asks the user to log in and
                // LoginActivity is opened instead.
                if (UserSession.getInstance().isLoggedIn()) {
                    if (bottomPanel != null) {
                        bottomPanel.show();
                    }
                } else {
                    Toast.makeText(this, "支付需要登录，请先登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }


    private class WechatBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NamingLog.log("receive broadcast");
            if ("action_wecaht_pay".equals(intent.getAction())) {
                NamingLog.log("receive wechat pay broadcast");
                // The names are refetched by AppConfig.outTradeNo through the same
                // orderNameCallback, so the paid list replaces the current one in the
                // MSG_ON_ORDERS_LIST branch.
                NamingApi.fetchNameByOrder(AppConfig.outTradeNo, orderNameCallback);
                // After a payment the show-more button is hidden; the flag is forced to false, so
                // the check that follows always takes the GONE branch.
                showMoreButton = false;
                if (showMoreButton == true) {
                    payButton.setVisibility(View.VISIBLE);
                } else {
                    payButton.setVisibility(View.GONE);
                }
            } else if ("action_wecaht_login".equals(intent.getAction())) {
                NamingLog.log("receive wechat ACTION_WECAHT_LOGIN broadcast");
                // After a login broadcast the pay panel opens directly, so the user goes on from
                // the point where onClick sent them to LoginActivity.
                if (bottomPanel != null) {
                    bottomPanel.show();
                }
            }
        }
    }

    /**
     * Message codes shared by the two OkHttp callbacks and messageHandler.
     */
    public static final int MSG_ON_GOODS_LIST = 0;
    public static final int MSG_ON_ORDERS_LIST = 2;
    public static final int MSG_ON_ORDERS_ERROR = 3;

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, so all
     * list and panel updates here run on that thread and not on OkHttp's.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_ON_GOODS_LIST: {
                    String res = (String) msg.obj;
                    ListResponse response = new GoodsListResponse(res);
                    goodsList = response.parseList();
                    // Each goods response replaces the panel's whole list.
                    bottomPanel.setGoodsList(goodsList);
                    break;
                }

                case MSG_ON_ORDERS_LIST:
                    hideLoading();
                    String res = (String) msg.obj;
                    List<Model> orderList = new FreeNamesResponse(res).parseList();
                    // An empty parse result changes nothing; the current list and adapter stay as
                    // they are.
                    if (orderList.size() > 0) {
                        if (orderList.get(0) instanceof NameInfo) {
                            Toast.makeText(context, ((NameInfo) orderList.get(0)).getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (nameAdapter != null) {
                            // The old count is taken before clearing. For example, with 5 old
                            // names and 3 new ones, rows 0–4 are reported removed and then rows
                            // 0–2 inserted, which keeps the adapter's counts in step with
                            // nameList.
                            int itemCount = nameList.size();
                            nameList.clear();
                            nameAdapter.notifyItemRangeRemoved(0, itemCount);
                            nameList.addAll(orderList);
                            nameAdapter.notifyItemRangeInserted(0, orderList.size());
                        } else {
                            // The adapter is still null when the initial list was empty or began
                            // with a NameInfo, so one is built here around the same nameList with
                            // the same click behaviour as in initViews.
                            nameList.addAll(orderList);
                            nameAdapter = new CharacterAdapter(nameList);
                            nameAdapter.setOnItemClickListener(new CharacterAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    Intent intent = new Intent(context, NameDetailActivity.class);
                                    intent.putExtra("key_name_id", ((Category) nameList.get(position)).getId());
                                    intent.putExtra("key_name_index", CharacterAdapter.formatIndex(position));
                                    startActivity(intent);
                                }
                            });
                            recyclerView.setAdapter(nameAdapter);
                        }

                    }
                    break;
                case MSG_ON_ORDERS_ERROR:
                    hideLoading();
                    Toast.makeText(context, R.string.order_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private String lastListResponse;
    /**
     * Shared by the "order_no" fetch in loadInitialData and by the pay broadcast; failures become
     * MSG_ON_ORDERS_ERROR, so the loading dialog is hidden and an error toast is shown.
     */
    private Callback orderNameCallback = new Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            NamingLog.log("get order name list exception =" + e.toString());
            messageHandler.sendEmptyMessage(MSG_ON_ORDERS_ERROR);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String res = response.body().string();
            NamingLog.log("order goods list res=" + res);
            Message message = messageHandler.obtainMessage(MSG_ON_ORDERS_LIST);
            message.obj = res;
            messageHandler.sendMessage(message);
        }
    };

    private void showLoading() {
        // Created lazily and reused, so repeated fetches do not stack dialogs; hideLoading does
        // nothing if no dialog was ever created.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
