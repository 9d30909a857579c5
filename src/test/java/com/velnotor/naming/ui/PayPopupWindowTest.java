/*
 * Robolectric tests of the pay panel on tab 2 of UserAnalyzeActivity. They cover the login it asks
 * for once per page and the order request it sends. They also cover a pay the stub app reports as
 * not done, a paid order that fills the names and reloads MainActivity's orders tab, a refusal
 * without a family name, and cancel. freeNaming fills MainActivity's form and returns the analysis
 * intent. popup gives the latest popup window, and openPanel waits until it shows three goods.
 */
package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.api.UserSession;
import com.velnotor.naming.util.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.naming.NamingServer;
import stubs.wechat.WeChatApp;

public class PayPopupWindowTest extends AppTest {

    @Test
    public void buyingAfterFreeNamingLogsInAndStaysUnpaid() throws Exception {
        // Reset so a true value left by another test cannot suppress the login prompt checked
        // next.
        OrderNameListFragment.loginPrompted = false; // a static of the app process
        ActivityController<UserAnalyzeActivity> screen = Robolectric.buildActivity(UserAnalyzeActivity.class,
                freeNaming(Robolectric.buildActivity(MainActivity.class).setup().get())).setup();
        UserAnalyzeActivity analyze = screen.get();
        ((TabLayout) analyze.findViewById(R.id.tabs)).getTabAt(2).select();
        // peekNextStartedActivity waits without taking the intent, so getNextStartedActivity can
        // take it next.
        waitUntil(() -> shadowOf(analyze).peekNextStartedActivity() != null);
        Intent login = shadowOf(analyze).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        screen.pause().resume(); // back without logging in: asked once only
        idle(1000);
        assertNull(shadowOf(analyze).getNextStartedActivity());
        ViewPager pager = analyze.findViewById(R.id.viewpager);
        pager.setCurrentItem(0, false); // away and back: the tab's page is made again, and asks once
        pager.setCurrentItem(2, false);
        idle(1000);
        assertEquals(LoginActivity.class.getName(), shadowOf(analyze).getNextStartedActivity().getComponent().getClassName());
        // Exactly one new login screen: a second would be left for this get.
        assertNull(shadowOf(analyze).getNextStartedActivity());

        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginScreen.findViewById(R.id.wx_login_button).performClick();
        WeChatApp.answer();
        // The panel opens by itself after the login.
        RecyclerView goods = openPanel();
        assertTrue(loginScreen.isFinishing());
        View first = goods.getChildAt(0), second = goods.getChildAt(1);
        assertEquals("吉名10个|￥39.90|￥19.90", texts(first, R.id.choice_name, R.id.choice_original_price, R.id.choice_meaning));
        // The original price is struck through, and the first goods item starts selected.
        assertTrue((((TextView) first.findViewById(R.id.choice_original_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(R.mipmap.choice_selected, shadowOf(((ImageView) first.findViewById(R.id.choice_icon)).getDrawable()).getCreatedFromResId());

        // Choosing the second item is what makes the goodsId sent below 2.
        second.performClick();
        popup().getContentView().findViewById(R.id.bt_ok).performClick();
        waitUntil(() -> !popup().isShowing());
        JSONObject sent = NamingServer.lastBody("/order/create_order");
        // The request echoes the form freeNaming filled, the birth dates with a 00:00:00 time, and
        // the session token.
        assertEquals("2|王|2020-01-25 00:00:00|2020-01-01 00:00:00|子|明|男|" + UserSession.getInstance().getAccessToken(),
                String.join("|", sent.getString("goodsId"), sent.getString("familyName"), sent.getString("bornDate"),
                        sent.getString("bornDateNongli"), sent.getString("needUse"), sent.getString("notUse"),
                        sent.getString("gender"), sent.getString("token")));

        // The stub app answers without setPaid(true), so the pay is reported cancelled and the
        // order's name list gets no adapter.
        WeChatApp.answer();
        idle(1000);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) analyze.findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void paidOrderListsItsNamesAndReloadsTheOrdersTab() throws Exception {
        // Logged in before the tab opens, so its list loads empty; the single row later proves it
        // reloaded by itself.
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = freeNaming(main);
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(2).performClick();
        idle(0);
        RecyclerView orders = main.findViewById(R.id.order_recycler_view);
        waitUntil(() -> main.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);

        UserAnalyzeActivity analyze = Robolectric.buildActivity(UserAnalyzeActivity.class, open).setup().get();
        ((TabLayout) analyze.findViewById(R.id.tabs)).getTabAt(2).select();
        openPanel();
        popup().getContentView().findViewById(R.id.bt_ok).performClick();
        waitUntil(() -> !popup().isShowing());
        // outTradeNo holds the order the panel just created; it is marked paid on the stub before
        // the stub app answers.
        String orderNo = AppConfig.outTradeNo;
        NamingServer.markPaid(orderNo);
        WeChatApp.setPaid(true);
        WeChatApp.answer();

        RecyclerView names = analyze.findViewById(R.id.recycler_view);
        waitUntil(() -> names.getAdapter() != null && names.getAdapter().getItemCount() == 10);
        // The ten names came from a fetch for this order number.
        assertEquals(orderNo, NamingServer.lastBody("/name/fetch_by_order").getString("orderNo"));
        waitUntil(() -> orders.getChildCount() == 1);
        assertEquals("吉名10个|有效|" + orderNo, texts(orders.getChildAt(0), R.id.detail_name, R.id.detail_status, R.id.detail_a));
    }

    @Test
    public void orderWithoutFamilyNameIsRefused() throws Exception {
        logIn();
        AppConfig.familyName = null; // as in a new app process, before any free naming
        UserAnalyzeActivity analyze = Robolectric.buildActivity(UserAnalyzeActivity.class).setup().get();
        ((TabLayout) analyze.findViewById(R.id.tabs)).getTabAt(2).select();
        openPanel();
        popup().getContentView().findViewById(R.id.bt_ok).performClick();
        waitUntil(() -> "姓氏不能为空，请重新起名".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(popup().isShowing());
    }

    @Test
    public void cancelClosesThePanelAndOrdersNothing() throws Exception {
        logIn();
        UserAnalyzeActivity analyze = Robolectric.buildActivity(UserAnalyzeActivity.class).setup().get();
        ((TabLayout) analyze.findViewById(R.id.tabs)).getTabAt(2).select();
        openPanel();
        // String.valueOf turns a missing request into the text null, so the compare works whether
        // or not an order was ever sent.
        String before = String.valueOf(NamingServer.lastBody("/order/create_order"));
        popup().getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(popup().isShowing());
        // Cancel must leave the window's alpha at exactly 1.
        assertEquals(1f, analyze.getWindow().getAttributes().alpha, 0f);
        Thread.sleep(500); // time for a request, had one been sent, to reach the server
        assertEquals(before, String.valueOf(NamingServer.lastBody("/order/create_order")));
    }

    /** Free naming on the app's 起名 tab: 王, born 2020-01-25 (阳历) at 子时, with 子 and without 明. */
    private static Intent freeNaming(MainActivity main) throws Exception {
        // Unlike the form in NameListActivityTest, this one also sets the month and the wanted and
        // unwanted characters, which the order request must echo.
        idle(0);
        ((EditText) main.findViewById(R.id.main_et_lastname)).setText("王");
        ((EditText) main.findViewById(R.id.main_et_middlename)).setText("子");
        ((EditText) main.findViewById(R.id.main_et_aftername)).setText("明");
        main.findViewById(R.id.main_et_date).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((NumberPicker) date.findViewById(R.id.date_year)).setValue(2020);
        ((NumberPicker) date.findViewById(R.id.date_month)).setValue(1);
        ((NumberPicker) date.findViewById(R.id.date_day)).setValue(25);
        date.findViewById(R.id.date_confirm).performClick();
        main.findViewById(R.id.btn_start_bazi).performClick();
        // Peeks so the wait does not use up the intent returned next.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Callers must first do what shows the panel; this only waits for it and its three goods rows.
     */
    private static RecyclerView openPanel() throws Exception {
        waitUntil(() -> popup() != null && popup().isShowing());
        RecyclerView goods = popup().getContentView().findViewById(R.id.i_recycler_view);
        waitUntil(() -> goods.getChildCount() == 3);
        return goods;
    }

}
