/*
 * Covers the three places that start WeChat login, each from a fresh logged-out MainActivity: the
 * first settings row through LoginActivity, the login button on the 我的 page, and the login prompt
 * in OrdersActivity. It also covers a refused login. After WeChatApp.answer(), the shared check
 * needs several things: the server's nickname in the first row, an action_wecaht_login broadcast,
 * a non-resource avatar, a hidden login button, and an /order/list request carrying the new token.
 */
package com.velnotor.naming.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.api.UserSession;
import com.velnotor.naming.ui.LoginActivity;
import com.velnotor.naming.ui.MainActivity;
import com.velnotor.naming.ui.OrdersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.naming.NamingServer;
import stubs.wechat.WeChatApp;

public class WXEntryActivityTest extends AppTest {

    /** A logged-out main screen whose 订单 and 我的 tabs have been shown. */
    private static MainActivity loggedOutMain() throws Exception {
        // Clearing the token and the earlier broadcasts keeps each round separate, so sent.get(0)
        // in assertLoggedIn is this round's broadcast and not one left from the round before.
        UserSession.getInstance().clearAccessToken();
        shadowOf((Application) RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        bar.getChildAt(2).performClick();
        bar.getChildAt(3).performClick();
        idle(100);
        // Waits until the settings list has a first child, since firstRow would otherwise return
        // null when it is clicked or read.
        waitUntil(() -> firstRow(main) != null);
        return main;
    }

    private static View firstRow(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.list_settings)).getChildAt(0);
    }

    private static void assertLoggedIn(MainActivity main) throws Exception {
        UserSession session = UserSession.getInstance();
        // Matching the nickname against the row title shows that the screen, and not just the
        // session, took up the login.
        waitUntil(() -> session.isLoggedIn() && session.getNickName().equals(
                ((TextView) firstRow(main).findViewById(R.id.setting_title)).getText().toString()));
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        waitUntil(() -> !sent.isEmpty());
        assertEquals("action_wecaht_login", sent.get(0).getAction());
        ImageView avatar = main.findViewById(R.id.iv_header);
        waitUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
        assertEquals(View.GONE, main.findViewById(R.id.login_button).getVisibility());
        // The latest /order/list body must carry the new token; an older request may still be
        // stored at first, hence the wait.
        waitUntil(() -> session.getAccessToken().equals(NamingServer.lastBody("/order/list").optString("token")));
    }

    @Test
    public void loginFromEachPlaceReachesLoggedInState() throws Exception {
        MainActivity main = loggedOutMain();
        firstRow(main).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(R.id.wx_login_button).performClick();
        WeChatApp.answer();
        assertLoggedIn(main);
        // LoginActivity must close itself once login completes, while the MainActivity built
        // earlier shows the logged-in state.
        assertTrue(login.isFinishing());

        MainActivity main2 = loggedOutMain();
        main2.findViewById(R.id.login_button).performClick();
        WeChatApp.answer();
        assertLoggedIn(main2);

        MainActivity main3 = loggedOutMain();
        // OrdersActivity is built on its own, yet the login it starts must still update main3, the
        // MainActivity built just before it.
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        orders.findViewById(R.id.tv_prompt_login).performClick();
        WeChatApp.answer();
        assertLoggedIn(main3);
    }

    @Test
    public void refusedLoginStaysLoggedOut() throws Exception {
        // After refuseLogin(true), the test expects the next answer() to end in a failure toast,
        // no session, and LoginActivity still open.
        WeChatApp.refuseLogin(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wx_login_button).performClick();
        WeChatApp.answer();
        // idle(500) gives the failure time to reach the toast before the toast is read.
        idle(500);
        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
    }
}
