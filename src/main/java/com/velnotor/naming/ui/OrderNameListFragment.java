/*
 * Shows the names bought for an order as a list and runs the pay panel that sells them. If the
 * host activity's intent has no order number, it fetches the goods list for the panel. If it has
 * one, the list is filled from the response text passed in through setOrderNamesResponse. Network
 * callbacks arrive off the main thread and post their body to the handler, which parses it and
 * updates views; message 4 checks visibility and login again to show or hide the panel. The pay
 * broadcast fetches the names for AppConfig.outTradeNo, and the loaded flag keeps the panel from
 * coming back once names exist.
 */
package com.velnotor.naming.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotor.naming.R;
import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.api.UserSession;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.util.AppConfig;
import com.velnotor.naming.model.Category;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.NameInfo;
import com.velnotor.naming.response.ListResponse;
import com.velnotor.naming.response.FreeNamesResponse;
import com.velnotor.naming.response.GoodsListResponse;
import com.velnotor.naming.status.PendingStatus;
import com.velnotor.naming.ui.adapter.CharacterAdapter;
import com.velnotor.naming.ui.widgets.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class OrderNameListFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so one login prompt is shared by every instance. It is set after LoginActivity is
     * started and cleared when this page is hidden, which allows one prompt each time the page
     * becomes visible.
     */
    public static boolean loginPrompted;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CharacterAdapter nameAdapter;
    private TextView emptyView;
    private View rootView;
    private Activity activity;
    /**
     * Public because UserAnalyzeActivity reads it to drop touches and to close it on back. It is
     * created once in initViews and kept across later initViews calls.
     */
    public PayPopupWindow payPanel;
    /**
     * Runs on an OkHttp worker thread, so it only reads the body and hands it to the handler as
     * message 0. A failure is only logged, and the panel keeps whatever goods it already had.
     */
    private Callback goodsCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            NamingLog.log("goods list exception=" + e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String body = response.body().string();
            NamingLog.log("goods list res=" + body);

            // 调用成功
            Message msg = handler.obtainMessage(0);
            msg.obj = body;
            handler.sendMessage(msg);
        }
    };
    /**
     * Used after the pay broadcast: success posts message 2 with the body, and failure posts
     * message 3, which shows the error toast.
     */
    private Callback orderCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            dismissLoading();
            NamingLog.log("get order name list exception =" + e.toString());
            handler.sendEmptyMessage(3);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            dismissLoading();
            String body = response.body().string();
            NamingLog.log("order goods list res=" + body);

            // 调用成功
            Message msg = handler.obtainMessage(2);
            msg.obj = body;
            handler.sendMessage(msg);
        }
    };
    /**
     * Becomes true once names are shown, an order number is present or a pay broadcast arrives.
     * While it is true, the pay panel is never shown by the visibility checks or the login
     * broadcast.
     */
    private boolean loaded = false;
    private List<Model> orderList = new ArrayList<>();
    private List<Model> goodsList = new ArrayList<>();
    private LoadingDialog loadingDialog;
    /**
     * Main-thread handler: 0 is the goods list for the panel, 2 is the order names, 3 is a failed
     * request and 4 is the delayed visibility check.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String goodsBody = (String) msg.obj;
                    ListResponse goodsResponse = new GoodsListResponse(goodsBody);
                    goodsList = goodsResponse.parseList();
                    // payPanel exists by now because onCreateView runs initViews right after
                    // starting the goods request, and the response is only handled after that code
                    // has returned.
                    payPanel.setGoodsList(goodsList);
                    break;
                case 2:
                    dismissLoading();
                    String body = (String) msg.obj;
                    ListResponse response = new FreeNamesResponse(body);
                    List<Model> list = response.parseList();
                    if (list.size() > 0) {
                        // When the first parsed item is a NameInfo, only its message is toasted
                        // and the list is left as it was; an empty parse changes nothing.
                        if (list.get(0) instanceof NameInfo) {
                            Toast.makeText(activity, ((NameInfo)list.get(0)).getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (nameAdapter != null) {
                                // Replaces the rows in place. With 5 old rows and 3 new ones, this
                                // removes rows 0–4 and then inserts rows 0–2, so the old count
                                // must be read before clear().
                                int itemCount = orderList.size();
                                orderList.clear();
                                nameAdapter.notifyItemRangeRemoved(0, itemCount);
                                orderList.addAll(list);
                                nameAdapter.notifyItemRangeInserted(0, list.size());
                            } else {
                                // The first fill builds the adapter over orderList with the click
                                // handler. Only this path sets loaded and posts PendingStatus; a
                                // later refill through the branch above does neither.
                                orderList.addAll(list);
                                nameAdapter = new CharacterAdapter(orderList);
                                nameAdapter.setOnItemClickListener(new CharacterAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                        Intent intent = new Intent(activity, NameDetailActivity.class);
                                        // The tapped item is cast to Category, so every
                                        // non-NameInfo item parsed by FreeNamesResponse must be
                                        // one. The row index is formatted by
                                        // CharacterAdapter.formatIndex for the detail page.
                                        intent.putExtra("key_name_id", ((Category) orderList.get(position)).getId());
                                        intent.putExtra("key_name_index", CharacterAdapter.formatIndex(position));
                                        startActivity(intent);
                                    }
                                });
                                recyclerView.setAdapter(nameAdapter);

                                loaded = true;
                                EventBus.getDefault().post(new PendingStatus());
                            }
                        }
                    }
                    break;
                case 3:
                    dismissLoading();
                    Toast.makeText(activity, R.string.msg_response_error, Toast.LENGTH_SHORT).show();
                    break;
                // Visibility check. activity is set in onCreateView, so until then this message
                // posts itself again every 100 ms.
                case 4:
                    if (activity == null) {    // activity可能还没有完成其初始化
                        handler.sendEmptyMessageDelayed(4, 100L);
                    } else {
                        if (visible) {
                            if (UserSession.getInstance().isLoggedIn()) {
                                // The panel shows only while the user is logged in and before
                                // names are loaded, so a page for a paid order never offers
                                // payment again.
                                if (payPanel != null && !loaded) {
                                    payPanel.show();
                                }
                            } else {
                                // Without the static flag, every resume or visibility change would
                                // open LoginActivity again while the user stays logged out.
                                if (!loginPrompted) {
                                    Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivity(intent);
                                    loginPrompted = true;
                                }
                            }
                        } else {
                            // Hiding the page, such as by switching tabs, closes the panel so it
                            // doesn't cover the other pages.
                            if (payPanel != null) {
                                payPanel.dismiss();
                            }
                        }
                    }
                    break;
            }
        }
    };
    private boolean visible = false;
    /**
     * Raw response text for the order names. It stays empty until setOrderNamesResponse supplies
     * it, and it is parsed again on each loadOrderList.
     */
    private String orderNamesResponse = "";
    private PayLoginReceiver payLoginReceiver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset so a newly created fragment can show the pay panel until its names load.
        loaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_name, container, false);
        activity = getActivity();
        payLoginReceiver = new PayLoginReceiver();
        IntentFilter filter = new IntentFilter("action_wecaht_pay");
        filter.addAction("action_wecaht_login");
        // The receiver is registered on the activity here and unregistered in onDestroyView, so
        // each registration is paired with one removal.
        getActivity().registerReceiver(payLoginReceiver, filter);
        // loadOrderList runs first so orderList is already filled when initViews decides whether
        // to build the adapter.
        loadOrderList();
        initViews();

        return rootView;
    }

    private void loadOrderList() {
        // The order number comes from the host activity's intent, the same key_order_no extra that
        // UserAnalyzeActivity reads. If it is present, the order is treated as paid and no goods
        // are fetched.
        String orderNoIntent = getActivity().getIntent().getStringExtra("key_order_no");
        if (!TextUtils.isEmpty(orderNoIntent)) {
            // Set before parsing, so the panel stays hidden even while no response has arrived
            // yet.
            loaded = true;
            if (!TextUtils.isEmpty(orderNamesResponse)) {
                ListResponse response = new FreeNamesResponse(orderNamesResponse);
                List<Model> list = response.parseList();
                if (list.size() > 0) {
                    if (list.get(0) instanceof NameInfo) {
                        Toast.makeText(activity, ((NameInfo)list.get(0)).getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        orderList.clear();
                        orderList.addAll(list);
                    }
                }
            }
        } else {
            NamingApi.fetchGoodsList(goodsCallback);
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_line_light_d));
        // setOrderNamesResponse runs this again on the same list, which keeps its one divider.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        // An empty or message-only list leaves the adapter unset; message 2 in the handler can
        // still build it later.
        if (orderList != null && orderList.size() != 0) {
            if (orderList.get(0) instanceof NameInfo) {
                Toast.makeText(getActivity(), ((NameInfo)orderList.get(0)).getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                nameAdapter = new CharacterAdapter(orderList);
                nameAdapter.setOnItemClickListener(new CharacterAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        Intent intent = new Intent(activity, NameDetailActivity.class);
                        intent.putExtra("key_name_id", ((Category) orderList.get(position)).getId());
                        intent.putExtra("key_name_index", CharacterAdapter.formatIndex(position));
                        startActivity(intent);
                    }
                });
                recyclerView.setAdapter(nameAdapter);
            }
        }

        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);

        // Kept across calls, so the second initViews run by setOrderNamesResponse doesn't create a
        // second panel.
        if (payPanel == null) {
            payPanel = new PayPopupWindow(getActivity(), rootView);
        }

        // Same check as message 4, run at once because the page may already be visible when its
        // view is built.
        if (visible) {
            if (UserSession.getInstance().isLoggedIn()) {
                if (payPanel != null && !loaded) {
                    payPanel.show();
                }
            } else if (!loginPrompted) {
                Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                loginPrompted = true;
            }
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Called by UserAnalyzeActivity with the names response body. initViews reads rootView, so the
     * view must already exist.
     */
    public void setOrderNamesResponse(String orderNamesResponse) {
        this.orderNamesResponse = orderNamesResponse;
        loadOrderList();
        initViews();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;

        // Sent with a 100 ms delay as message 4, because the ViewPager can call this before
        // onCreateView has set activity.
        handler.sendEmptyMessageDelayed(4, 100L);
        if (!this.visible) {
            // Clearing the flag on hide lets the login prompt appear once more the next time the
            // page is shown.
            loginPrompted = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(payLoginReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the check again on return, for example from LoginActivity, so a user who has just
        // logged in sees the pay panel.
        handler.sendEmptyMessageDelayed(4, 100L);
    }

    /**
     * Handles the pay and login actions registered in onCreateView.
     */
    private class PayLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NamingLog.log("receive broadcast");
            if ("action_wecaht_pay".equals(intent.getAction())) {
                NamingLog.log("receive wechat pay broadcast");
                showLoading();
                // Fetches names for AppConfig.outTradeNo. loaded is set right away, so neither the
                // login broadcast nor a visibility check can reopen the panel while the request
                // runs.
                NamingApi.fetchNameByOrder(AppConfig.outTradeNo, orderCallback);
                loaded = true;
                if (payPanel != null)
                    payPanel.dismiss();
            } else if ("action_wecaht_login".equals(intent.getAction())) {
                NamingLog.log("receive wechat ACTION_WECAHT_LOGIN broadcast");
                // After login, the panel opens unless names are already loaded.
                if (payPanel != null && !loaded) {
                    payPanel.show();
                }
            }
        }
    }
}
