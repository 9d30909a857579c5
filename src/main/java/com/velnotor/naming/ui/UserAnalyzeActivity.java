/*
 * Hosts three tabs in a ViewPager (user analysis, free names and ordered names) and opens on the
 * middle one. When started with key_order_no, it fetches that order's names. The OkHttp callback
 * posts the body to the handler, which on success refreshes the analysis and free-name tabs and
 * hands the body to OrderNameListFragment. While that fragment's pay panel is showing, touches to
 * this activity are dropped and back closes the panel.
 */
package com.velnotor.naming.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.velnotor.naming.R;
import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.NameInfo;
import com.velnotor.naming.response.ListResponse;
import com.velnotor.naming.response.FreeNamesResponse;
import com.velnotor.naming.ui.adapter.FragmentAdapter;
import com.velnotor.naming.ui.widgets.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserAnalyzeActivity extends BaseActivity implements OrderFragment.OnFragmentInteractionListener{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentAdapter pagerAdapter;
    private List<Fragment> fragments;
    private List<String> titles;
    /**
     * Tab titles, in the same order as the fragments list; titles copies all three.
     */
    private String[] titleArray = {"资料分析", "免费姓名", "吉名天降"};
    private LoadingDialog loadingDialog;
    private Context context;
    private UserAnalyzeFragment analyzeFragment;
    private FreeNameListFragment freeNameFragment;
    private OrderNameListFragment orderNameFragment;

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without calling super drops every touch on this window while the panel
        // shows, so the tabs and pages behind it can't be used.
        if (orderNameFragment != null) {
            PayPopupWindow panel = orderNameFragment.payPanel;
            if (panel != null && panel.isShowing()) {
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the panel; the next one leaves the activity.
        if (orderNameFragment != null) {
            PayPopupWindow panel = orderNameFragment.payPanel;
            if (panel != null && panel.isShowing()) {
                orderNameFragment.payPanel.dismiss();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        titles.add(titleArray[0]);
        titles.add(titleArray[1]);
        titles.add(titleArray[2]);

        String orderNo = getIntent().getStringExtra("key_order_no");
        if (!TextUtils.isEmpty(orderNo)) {
            showLoading();
            // Started before the fragments exist. The result is handled by the main-thread handler
            // only after onCreate returns, by which time all three fragments have been created.
            NamingApi.fetchNameByOrder(orderNo, orderCallback);
        }

        analyzeFragment = new UserAnalyzeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", titleArray[0]);
        analyzeFragment.setArguments(bundle);
        fragments.add(analyzeFragment);

        freeNameFragment = new FreeNameListFragment();
        Bundle bundle2 = new Bundle();
        if (!TextUtils.isEmpty(orderNo)) {
            // is_order tells the fragment whether an order number was supplied;
            // OrderNameListFragment decides from the activity intent instead.
            bundle2.putBoolean("is_order", true);
        } else {
            bundle2.putBoolean("is_order", false);
        }
        freeNameFragment.setArguments(bundle2);
        fragments.add(freeNameFragment);

        orderNameFragment = new OrderNameListFragment();
        Bundle bundle3 = new Bundle();
        if (!TextUtils.isEmpty(orderNo)) {
            bundle3.putBoolean("is_order", true);
        } else {
            bundle3.putBoolean("is_order", false);
        }
        orderNameFragment.setArguments(bundle3);
        fragments.add(orderNameFragment);

        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Index 1 is the free-names tab.
        selectTab(1);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    protected void selectTab(int position) {
        // Positions out of range, or a call before viewPager is set, are ignored.
        if (viewPager != null && position >=0 && position < fragments.size()) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_analyze;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    dismissLoading();
                    String body = (String) msg.obj;
                    ListResponse response = new FreeNamesResponse(body);
                    List<Model> list = response.parseList();
                    // An empty parse only closes the loading dialog; a NameInfo first item toasts
                    // its message and refreshes nothing.
                    if (list.size() > 0) {
                        if (list.get(0) instanceof NameInfo) {
                            Toast.makeText(context, ((NameInfo)list.get(0)).getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (analyzeFragment != null) {
                                analyzeFragment.refresh();
                            }
                            if (freeNameFragment != null) {
                                freeNameFragment.refreshList();
                            }
                            if (orderNameFragment != null) {
                                // The raw body is passed rather than the parsed list, and the
                                // fragment parses it again itself.
                                orderNameFragment.setOrderNamesResponse(body);
                            }
                        }
                    }
                    break;
                case 3:
                    dismissLoading();
                    Toast.makeText(context, R.string.msg_response_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Runs on an OkHttp thread and only posts messages: 2 with the body on success, and 3 on
     * failure, which closes the loading dialog and toasts the error.
     */
    private Callback orderCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            NamingLog.log("get order name list exception =" + e.toString());
            handler.sendEmptyMessage(3);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String body = response.body().string();
            NamingLog.log("order goods list res=" + body);

            // 调用成功
            Message msg = handler.obtainMessage(2);
            msg.obj = body;
            handler.sendMessage(msg);
        }
    };
}
