/*
 * Drives the feedback screen through its form and checks what it says and sends. The submit helper
 * fills the content and contact fields, taps send and waits. Each test then reads the latest
 * toast, whether the activity is finishing, and what NamingServer received. Refused submits must
 * leave the server's feedback list unchanged. A logged-in valid submit must post problem, contact
 * and the session's user id.
 */
package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.api.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.naming.NamingServer;

public class FeedbackActivityTest extends AppTest {

    /**
     * Returns the same activity, so a test can build, fill and submit in one expression. The 500
     * ms idle comes before any toast is read.
     */
    private static FeedbackActivity submit(FeedbackActivity a, String content, String contact) {
        ((EditText) a.findViewById(R.id.et_content)).setText(content);
        ((EditText) a.findViewById(R.id.et_contact)).setText(contact);
        a.findViewById(R.id.btn_feedback).performClick();
        idle(500);
        return a;
    }

    @Test
    public void mistakesAreToldAndNothingIsSent() throws Exception {
        // Counted before the screen opens, so the final equality proves that none of the three
        // refused submits posted anything.
        int sent = NamingServer.feedback().size();
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        submit(a, "名字太少", "13800000000");
        // Before logIn the submit is refused even though both fields are filled, so the session
        // check runs ahead of the field checks.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        logIn();
        submit(a, "", "13800000000");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        submit(a, "名字太少", "");
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(sent, NamingServer.feedback().size());
    }

    @Test
    public void sentFeedbackReachesTheServerAndCloses() throws Exception {
        logIn();
        FeedbackActivity a = submit(Robolectric.buildActivity(FeedbackActivity.class).setup().get(),
                "希望多些两字名", "qq 10001");
        waitUntil(() -> a.isFinishing());
        assertEquals("反馈成功，感谢您的意见", ShadowToast.getTextOfLatestToast());
        JSONObject body = NamingServer.lastBody("/ops/submit_problem");
        assertEquals("希望多些两字名", body.getString("problem"));
        assertEquals("qq 10001", body.getString("contact"));
        assertEquals(UserSession.getInstance().getUserId(), body.getString("userId"));
    }
}
