/*
 * Checks that a stored token the server refuses is dropped during the splash. The token must reach
 * /account/user/status, the session must end logged out, and the MainActivity started after the
 * splash must show the login button on its third tab.
 */
package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.api.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.naming.NamingServer;

public class SplashActivityTest extends AppTest {

    @Test
    public void refusedStoredTokenLeavesAppLoggedOut() throws Exception {
        UserSession.getInstance().setAccessToken("bogus-token");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> !UserSession.getInstance().isLoggedIn());
        // lastBody returns a copy of the JSON last posted to that path, so this proves the stored
        // token itself is what the splash sent.
        assertEquals("bogus-token", NamingServer.lastBody("/account/user/status").getString("token"));
        idle(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(2).performClick();
        idle(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_button).getVisibility());
    }
}
