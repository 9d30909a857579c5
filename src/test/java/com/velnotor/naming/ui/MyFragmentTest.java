/*
 * Robolectric tests drive the settings list on MainActivity's fourth bottom-bar tab. They check
 * each row's title, what a tap starts, the two web pages, row 0 after a login, and the avatar's
 * placeholder and error image. myTab builds the activity into main, row scrolls a position into
 * view and returns its item view, and tap clicks it and returns the intent main started. page
 * opens LoadWebActivity from such an intent and returns the page title and the URL it loaded.
 */
package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.api.UserSession;
import com.velnotor.naming.ui.widgets.LoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.wechat.WeChatApp;

public class MyFragmentTest extends AppTest {
    /**
     * Set by myTab and by the avatar test; tap reads started activities from it, so myTab must run
     * before any tap.
     */
    private MainActivity main;

    /** Opens MainActivity and taps 我的 in its bottom bar; returns the settings list. */
    private RecyclerView myTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        idle(100);
        return main.findViewById(R.id.list_settings);
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for a position with no
     * bound holder, and itemView would then throw.
     */
    private static View row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        idle(20);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(RecyclerView list, int pos, int id) {
        return ((TextView) row(list, pos).findViewById(id)).getText().toString();
    }

    private Intent tap(RecyclerView list, int pos) {
        row(list, pos).performClick();
        // getNextStartedActivity hands each intent out once, so a tap sees only what its own click
        // started, or null when nothing started, as for row 3.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String page(Intent intent) throws Exception {
        LoadWebActivity web = Robolectric.buildActivity(LoadWebActivity.class, intent).setup().get();
        Dialog loading = shown(LoadingDialog.class);
        assertTrue(loading.isShowing());
        WebView view = web.findViewById(R.id.load_web_view);
        // Reporting progress 100 through the captured chrome client must hide the loading dialog
        // that was just checked as showing.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertFalse(loading.isShowing());
        return texts(web.getWindow().getDecorView(), R.id.page_title) + " " + shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        RecyclerView list = myTab();
        // Rows are checked by adapter position 0 to 5; row 0 holds the login prompt here and the
        // nickname once logged in, as the next test shows.
        String[] titles = {"未登录，点击登录", "常见问题", "用户协议", "联系客服", "问题反馈", "关于我们"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(list, i, R.id.setting_title));
        }
        assertEquals("QQ群：123456789", text(list, 3, R.id.setting_subtitle));

        assertEquals(LoginActivity.class.getName(), tap(list, 0).getComponent().getClassName());
        assertEquals("常见问题 https://api.naming.example:8888/questions.html", page(tap(list, 1)));
        assertEquals("用户协议 https://api.naming.example:8888/protocol.html", page(tap(list, 2)));
        assertNull(tap(list, 3));
        assertEquals(FeedbackActivity.class.getName(), tap(list, 4).getComponent().getClassName());
        Intent about = tap(list, 5);
        Activity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertTrue(shadowOf(aboutUs.getWindow().getDecorView()).innerText().contains("为您推荐好名字"));
    }

    @Test
    public void loginFromTheTabShowsTheNicknameAndThenOpensUserInfo() throws Exception {
        RecyclerView list = myTab();
        Intent login = tap(list, 0);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        activity.findViewById(R.id.wx_login_button).performClick();
        WeChatApp.answer();
        waitUntil(() -> activity.isFinishing());
        String nick = UserSession.getInstance().getNickName();
        assertTrue(nick.startsWith("微信用户"));
        // The same list, not a rebuilt one, now shows the nickname in row 0, and tapping that row
        // opens UserInfoActivity instead of LoginActivity.
        assertEquals(nick, text(list, 0, R.id.setting_title));
        assertEquals(UserInfoActivity.class.getName(), tap(list, 0).getComponent().getClassName());
    }

    @Test
    public void avatarShowsPlaceholderThenErrorImageForMissingImage() throws Exception {
        // Token and avatar URL are stored before the activity is built, so the tab starts logged
        // in with an image it cannot load.
        UserSession.getInstance().setAccessToken("token-of-a-stored-login");
        UserSession.getInstance().setHeaderImageUrl("https://api.naming.example:8888/avatar/nobody.png");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        // Runs only the pending fragment transactions, so the placeholder is seen before the image
        // request ends.
        main.getSupportFragmentManager().executePendingTransactions();
        ImageView avatar = main.findViewById(R.id.iv_header);
        assertEquals(R.mipmap.avatar_placeholder, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // The same view swaps to the error image once the failed load returns.
        waitUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.mipmap.avatar_placeholder_error);
    }
}
