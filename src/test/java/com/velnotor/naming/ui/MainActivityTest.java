/*
 * Follows the app from the splash screen into the main screen and checks its four-tab bottom bar.
 * Each tap must leave exactly one visible fragment, placed in fragment_container. Every tab's
 * title color and icon must be repainted so that only the tapped tab is highlighted.
 */
package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void splashLeadsToMainWhoseTabsShowTheirOwnFragment() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started after 2900 ms, and the main screen has started after 3100 ms in
        // total. The splash delay therefore lies between those two figures.
        idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The splash's intent is not run by the framework, so the main screen is built from it
        // here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        String[] titles = {"起名", "解名", "订单", "我的"};
        Class<?>[] pages = {MainFragment.class, JieMingFragment.class, OrderFragment.class, MyFragment.class};
        int[] icons = {R.mipmap.home, R.mipmap.service, R.mipmap.order, R.mipmap.user};
        int[] selectedIcons = {R.mipmap.home_hl, R.mipmap.service_hl, R.mipmap.order_hl, R.mipmap.user_hl};
        assertEquals(4, bar.getChildCount());
        // Tab 0 comes last, so the first page is also checked after switching away from it.
        for (int tab : new int[] {1, 2, 3, 0}) {
            bar.getChildAt(tab).performClick();
            idle(10);
            Fragment shown = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    assertNull("one page at a time", shown);
                    shown = f;
                }
            }
            assertEquals(pages[tab], shown.getClass());
            assertTrue(main.findViewById(R.id.fragment_container) == shown.getView().getParent());
            for (int i = 0; i < 4; i++) {
                ViewGroup item = (ViewGroup) bar.getChildAt(i);
                TextView title = (TextView) item.getChildAt(1);
                assertEquals(titles[i], title.getText().toString());
                // Every pass rechecks all four tabs. A tab that keeps its black title or
                // highlighted icon after losing focus fails as well.
                assertEquals(Color.parseColor(i == tab ? "#000000" : "#cbcbcb"), title.getCurrentTextColor());
                assertEquals(i == tab ? selectedIcons[i] : icons[i],
                        shadowOf(((ImageView) item.getChildAt(0)).getDrawable()).getCreatedFromResId());
            }
        }
    }
}
