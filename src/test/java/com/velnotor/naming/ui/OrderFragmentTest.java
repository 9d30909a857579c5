/*
 * Tests the orders tab, MainActivity's third bottom-bar item. Three orders are made through order
 * with fixed AppConfig values, the stub marks one paid and expires another, and the statics are
 * cleared. The test checks row texts and that an expired order only shows a toast. The paid order
 * must open UserAnalyzeActivity with ten order names and three free ones; the unpaid one opens to
 * a not-paid toast.
 */
package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.util.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.naming.NamingServer;

public class OrderFragmentTest extends AppTest {

    @Test
    public void ordersTabListsOrdersAndOpensAValidOne() throws Exception {
        logIn();
        AppConfig.familyName = "王";
        AppConfig.bornDate = "2020-01-25";
        AppConfig.bornDateNongli = "2020-01-01";
        AppConfig.bornTime = "06:00:00";
        AppConfig.needUse = "子";
        AppConfig.notUse = "";
        AppConfig.gender = "男";
        // Rows come back in the order made here: paid at position 0, expired at 2.
        String paid = order("1"), unpaid = order("2"), expired = order("3");
        NamingServer.markPaid(paid);
        NamingServer.expire(expired);
        // After clearing, the 王, date and 男 checked on the analysis screen can only come from the
        // order's own data.
        AppConfig.familyName = AppConfig.bornDate = AppConfig.gender = null;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(2).performClick();
        idle(0);
        RecyclerView list = main.findViewById(R.id.order_recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("吉名10个|有效|" + paid + "|￥19.90", texts(row(list, 0), R.id.detail_name, R.id.detail_status,
                R.id.detail_a, R.id.detail_c));
        assertEquals("已过期|" + expired, texts(row(list, 2), R.id.detail_status, R.id.detail_a));

        row(list, 2).performClick();
        assertEquals("该订单已过期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        row(list, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(paid, open.getStringExtra("key_order_no"));
        UserAnalyzeActivity analyze = Robolectric.buildActivity(UserAnalyzeActivity.class, open).setup().get();
        RecyclerView orderNames = analyze.findViewById(R.id.recycler_view);
        RecyclerView freeNames = analyze.findViewById(R.id.rv_list);
        waitUntil(() -> orderNames.getAdapter() != null && orderNames.getAdapter().getItemCount() == 10);
        assertEquals("王|2020年01月25日|男|2020-01-25|己亥 丁丑 丁卯 癸卯", texts(analyze.getWindow().getDecorView(), R.id.tv_name, R.id.tv_uuid,
                R.id.tv_gender, R.id.tv_birthday, R.id.tv_surname));
        assertEquals(3, freeNames.getAdapter().getItemCount());
        String name = texts(row(orderNames, 0), R.id.item_character_char1, R.id.item_character_char3, R.id.item_character_char4);
        String free = texts(row(freeNames, 0), R.id.item_character_char1, R.id.item_character_char3, R.id.item_character_char4);
        // The message shows both names on failure; both must hold the needed 子, and the paid names
        // must differ from the free ones.
        assertTrue(name + " " + free, name.startsWith("王") && name.contains("子") && free.contains("子") && !name.equals(free));

        row(list, 1).performClick();
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(unpaid, open.getStringExtra("key_order_no"));
        Robolectric.buildActivity(UserAnalyzeActivity.class, open).setup();
        // The unpaid order still opens the analysis screen, which then shows the not-paid toast.
        waitUntil(() -> "订单尚未支付".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Scrolls first so the position has a bound holder; findViewHolderForAdapterPosition returns
     * null otherwise.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
