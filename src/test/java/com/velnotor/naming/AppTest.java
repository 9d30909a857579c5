/*
 * Subclass tests get a fresh setup before each test, plus static helpers to drive the app.
 * waitUntil is the shared wait: logIn and order start real app requests whose replies arrive on
 * other threads, then poll until the result shows. idle only moves the main looper's clock. shown
 * and texts read dialogs and views back for assertions.
 */
package com.velnotor.naming;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.api.UserSession;
import com.velnotor.naming.wxapi.WXApiHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import stubs.naming.NamingServer;
import stubs.wechat.WeChatApp;

/**
 * Base of the app's tests: the naming stand-in server runs, WeChat is installed, and the process-wide singletons start
 * afresh for each test's new Application, as they do in a new app process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshProcess() throws Exception {
        NamingServer.start();
        WeChatApp.install();
        // Class and field names are strings; if one no longer exists, Class.forName or
        // getDeclaredField throws and every test fails at setup.
        clearStatic("com.velnotor.naming.api.UserSession", "instance");
        clearStatic("com.velnotor.naming.http.OkHttpManager", "instance");
        clearStatic("com.velnotor.naming.http.PicassoHolder", "instance");
        // EventBus.getDefault keeps its instance in this field, so clearing it drops subscribers
        // registered during earlier tests.
        clearStatic(EventBus.class.getName(), "defaultInstance");
    }

    private static void clearStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        // setAccessible lets private fields be written; the null target addresses a static field.
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time, until the condition holds (10 s at most).
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is in real time, while each pass moves the looper clock 50 ms. With at
        // least 10 ms of sleep per pass, 10 s allow at most about 1000 passes, or 50 s of looper
        // time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The sleep gives threads outside the looper, such as HTTP callbacks, time to deliver
            // their results.
            Thread.sleep(10);
        }
    }

    /**
     * Lets the main looper's clock run on by the given time.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Logs in through WeChat, answered by the WeChat stand-in, where a test is about something
     * else.
     */
    public static void logIn() throws Exception {
        WXApiHelper.login(RuntimeEnvironment.getApplication());
        // WeChatApp.answer delivers the reply, but the login only completes after the server
        // replies, hence the wait.
        WeChatApp.answer();
        waitUntil(() -> UserSession.getInstance().isLoggedIn());
    }

    /**
     * Creates an order of the logged-in user with the app's own request; gives its order number.
     */
    public static String order(String goodsId) throws Exception {
        // An AtomicReference carries the result from the callback thread to the waiting test
        // thread.
        AtomicReference<String> no = new AtomicReference<>();
        NamingApi.createOrder(goodsId, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures store their text, so the wait still ends and the caller receives that
                // text instead of an order number.
                no.set(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    no.set(new JSONObject(response.body().string()).getJSONObject("data").getString("outTradeNo"));
                } catch (JSONException e) {
                    no.set(e.toString());
                }
            }
        });
        waitUntil(() -> no.get() != null);
        return no.get();
    }

    /**
     * The showing dialog of the given type, the latest if several: a server reply may open
     * another dialog at any idle, so tests find theirs by type, not as the latest shown.
     */
    public static Dialog shown(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Later matches overwrite earlier ones, so the last shown dialog of the type wins;
            // dismissed dialogs are skipped.
            if (type.isInstance(d) && d.isShowing()) found = d;
        }
        return found;
    }

    /**
     * The texts of the given views inside root, joined by "|".
     */
    public static String texts(View root, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // Each id must name a TextView under root: otherwise the cast fails, or a missing view
            // gives a NullPointerException. For example, the texts "a" and "b" join to "a|b".
            sb.append(sb.length() == 0 ? "" : "|").append(((TextView) root.findViewById(id)).getText());
        }
        return sb.toString();
    }
}
