/*
 * Logs in from the 我的 tab using the stubbed WeChat answer, opens UserInfoActivity from the first
 * settings row, and checks that its rows show the session's user ID and nickname. Tapping logout
 * must finish UserInfoActivity and reset MainActivity in place. The session is logged out, the
 * settings row shows the not-logged-in tip, the avatar returns to the placeholder mipmap, and the
 * login button and empty layout are both visible.
 */
package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.api.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.wechat.WeChatApp;

public class UserInfoActivityTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void logoutShowsLoggedOutTabs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        // Both the 订单 and 我的 tabs are opened, so their views exist for the login and logout checks
        // below.
        bar.getChildAt(2).performClick();
        bar.getChildAt(3).performClick();
        idle(100);
        main.findViewById(R.id.login_button).performClick();
        WeChatApp.answer();
        ImageView avatar = main.findViewById(R.id.iv_header);
        // getCreatedFromResId is -1 for a drawable not built from a resource, so this waits until
        // a non-resource avatar has replaced the placeholder, which marks the login as done.
        waitUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
        // The session is read after login, so the ID and nickname compared below are the ones the
        // login stored.
        UserSession session = UserSession.getInstance();
        RecyclerView menu = main.findViewById(R.id.list_settings);
        menu.getChildAt(0).performClick();

        // The intent queued by the row click is passed to buildActivity, so UserInfoActivity
        // starts with the extras MainActivity gave it.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = info.findViewById(R.id.user_info_list);
        assertEquals("用户ID：", text(rows.getChildAt(0), R.id.ilv_label));
        assertEquals(session.getUserId(), text(rows.getChildAt(0), R.id.ilv_value));
        assertEquals("昵称：", text(rows.getChildAt(1), R.id.ilv_label));
        assertEquals(session.getNickName(), text(rows.getChildAt(1), R.id.ilv_value));

        info.findViewById(R.id.tv_logout).performClick();
        idle(100);
        assertTrue(info.isFinishing());
        assertFalse(session.isLoggedIn());
        assertEquals(main.getString(R.string.not_logged_in_tip), text(menu.getChildAt(0), R.id.setting_title));
        assertEquals(R.mipmap.avatar_placeholder, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_button).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
    }
}
