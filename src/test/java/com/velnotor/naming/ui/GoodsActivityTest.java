/*
 * Checks that the goods screen fetches its price list and holds it in a private field. The field
 * is read by reflection because no view shows the list.
 */
package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.model.Price;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

public class GoodsActivityTest extends AppTest {

    @Test
    public void goodsScreenLoadsAndKeepsTheGoodsList() throws Exception {
        GoodsActivity screen = Robolectric.buildActivity(GoodsActivity.class).setup().get();
        // the screen keeps the list without showing it (the first commit gave it no adapter)
        Field kept = GoodsActivity.class.getDeclaredField("goodsList");
        kept.setAccessible(true);
        // The list fills only when the fetch returns, so the test waits for its three entries
        // instead of reading it right after setup.
        waitUntil(() -> ((List<?>) kept.get(screen)).size() == 3);
        assertEquals("吉名30个", ((Price) ((List<?>) kept.get(screen)).get(1)).getLabel());
        assertNull(((RecyclerView) screen.findViewById(R.id.rv_goods)).getAdapter());
    }
}
