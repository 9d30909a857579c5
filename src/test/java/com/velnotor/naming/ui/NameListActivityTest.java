package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.util.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.naming.NamingServer;
import stubs.wechat.WeChatApp;

public class NameListActivityTest extends AppTest {

    @Test
    public void nameListShowsFreeNamesAndAPaidOrdersNames() throws Exception {
        freeNaming(Robolectric.buildActivity(MainActivity.class).setup().get());
        NameListActivity screen = Robolectric.buildActivity(NameListActivity.class).setup().get();
        RecyclerView names = screen.findViewById(R.id.recycler_view);
        View more = screen.findViewById(R.id.show_more);
        assertEquals(6, names.getAdapter().getItemCount());
        idle(100);
        names.getChildAt(0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(NameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getIntExtra("key_name_id", 0) > 0);

        more.performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, login).setup().get().findViewById(R.id.wx_login_button).performClick();
        WeChatApp.answer();
        waitUntil(() -> popup() != null && popup().isShowing());
        screen.onBackPressed();
        assertFalse(popup().isShowing());
        more.performClick();
        assertTrue(popup().isShowing());

        RecyclerView goods = popup().getContentView().findViewById(R.id.i_recycler_view);
        waitUntil(() -> goods.getChildCount() == 3);
        popup().getContentView().findViewById(R.id.bt_ok).performClick();
        waitUntil(() -> !popup().isShowing());
        NamingServer.markPaid(AppConfig.outTradeNo);
        WeChatApp.setPaid(true);
        WeChatApp.answer();
        waitUntil(() -> names.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, more.getVisibility());
    }

    /** Free naming on the app's 起名 tab: 王, born 2020-01-25. */
    private static void freeNaming(MainActivity main) throws Exception {
        idle(0);
        ((EditText) main.findViewById(R.id.main_et_lastname)).setText("王");
        main.findViewById(R.id.main_et_date).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((NumberPicker) date.findViewById(R.id.date_year)).setValue(2020);
        ((NumberPicker) date.findViewById(R.id.date_day)).setValue(25);
        date.findViewById(R.id.date_confirm).performClick();
        main.findViewById(R.id.btn_start_bazi).performClick();
        waitUntil(() -> shadowOf(main).getNextStartedActivity() != null);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
