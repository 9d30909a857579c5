/*
 * Drives the share popup on MainActivity under Robolectric. Clicking the title-bar text opens it,
 * and each share button must close it and start an activity whose extras decode into a
 * SendMessageToWX.Req with the expected scene and the ServerUrls.baseUrl page. After
 * WeChatApp.answer() the latest toast must read 分享成功. A second test checks that a touch or the
 * back key only dismisses the popup, leaving the activity running and starting nothing.
 */
package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.util.ServerUrls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.wechat.WeChatApp;

public class SharePopupWindowTest extends AppTest {

    /**
     * getLatestPopupWindow gives the most recently shown popup, so it is read straight after the
     * click. The isShowing check makes every caller fail at once if the title click no longer
     * opens it.
     */
    private static PopupWindow open(MainActivity main) {
        main.findViewById(R.id.tv_title_bar_text).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static void assertShared(MainActivity main, int button, int scene) throws Exception {
        PopupWindow popup = open(main);
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
        Bundle extras = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getExtras();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(extras);
        assertEquals(scene, req.scene);
        // The media object is cast to WXWebpageObject, so a message of any other type fails with a
        // ClassCastException rather than an assertion.
        assertEquals(ServerUrls.baseUrl, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        WeChatApp.answer();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesToChatAndMoments() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both buttons are checked on the same MainActivity, so the popup must open again after a
        // share. Session is the chat scene and Timeline is the moments scene.
        assertShared(main, R.id.btn_share_to_we_chat_session, SendMessageToWX.Req.WXSceneSession);
        assertShared(main, R.id.btn_share_to_we_chat_friend, SendMessageToWX.Req.WXSceneTimeline);
    }

    @Test
    public void touchOrBackOnlyClosesPopup() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PopupWindow popup = open(main);
        long now = SystemClock.uptimeMillis();
        // The ACTION_DOWN at (10, 10) goes to the activity's dispatchTouchEvent, not to the
        // popup's own views, with zero meta state; it must dismiss the popup.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(popup.isShowing());
        popup = open(main);
        // Back while the popup shows must only close it: the activity stays alive and no activity
        // is queued, which also proves the touch above launched nothing.
        main.onBackPressed();
        assertFalse(popup.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
