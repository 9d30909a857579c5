/*
 * Tests OrdersActivity. Without a login it shows the empty layout and a login prompt; tapping the
 * prompt and letting the WeChatApp stub answer logs in, and the list is asked for again with the
 * new token. Orders made afterwards appear in a freshly built screen. There the expired order only
 * toasts and the valid one opens UserAnalyzeActivity with its order number.
 */
package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.api.UserSession;
import com.velnotor.naming.util.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.naming.NamingServer;
import stubs.wechat.WeChatApp;

public class OrdersActivityTest extends AppTest {

    @Test
    public void ordersScreenReloadsOnLoginAndOpensOrders() throws Exception {
        OrdersActivity screen = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        View empty = screen.findViewById(R.id.rl_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_prompt_login).getVisibility());

        // the login arrives (SuccessStatus): the list is asked for again, with the new user's token
        screen.findViewById(R.id.tv_prompt_login).performClick();
        WeChatApp.answer();
        // All three must hold: logged in, an order list request seen by the stub, and that request
        // carrying the session's current token.
        waitUntil(() -> UserSession.getInstance().isLoggedIn() && NamingServer.lastBody("/order/list") != null
                && UserSession.getInstance().getAccessToken().equals(NamingServer.lastBody("/order/list").optString("token")));

        AppConfig.familyName = "李";
        AppConfig.bornDate = "2019-05-01";
        AppConfig.bornDateNongli = "2019-03-27";
        AppConfig.bornTime = "08:00:00";
        AppConfig.gender = "女";
        String valid = order("2"), expired = order("1");
        NamingServer.expire(expired);

        // A new screen is built so the orders made after the login are fetched.
        screen = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_orders);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_empty).getVisibility());
        assertEquals("有效|" + valid + "|￥39.90", texts(list.getChildAt(0), R.id.detail_status, R.id.detail_a, R.id.detail_c));
        assertEquals("已过期|" + expired, texts(list.getChildAt(1), R.id.detail_status, R.id.detail_a));

        list.getChildAt(1).performClick();
        // This screen's expiry toast differs from the one on MainActivity's orders tab.
        assertEquals("订单已超过3天有效期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        list.getChildAt(0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserAnalyzeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(valid, open.getStringExtra("key_order_no"));
    }

}
