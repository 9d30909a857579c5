package com.velnotor.naming;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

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
        clearStatic("com.velnotor.naming.api.UserSession", "instance");
        clearStatic("com.velnotor.naming.http.OkHttpManager", "instance");
        clearStatic("com.velnotor.naming.http.PicassoHolder", "instance");
        clearStatic(EventBus.class.getName(), "defaultInstance");
    }

    private static void clearStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time, until the condition holds (10 s at most).
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Lets the main looper's clock run on by the given time.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
