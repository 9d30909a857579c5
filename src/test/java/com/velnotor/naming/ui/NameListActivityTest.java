/*
 * Robolectric tests of the name list screen: the free names shown after free naming on
 * MainActivity, and the login and pay panel behind show more. They also check the ten names a paid
 * order brings. One test binds CharacterAdapter rows directly to check that a reused row keeps
 * nothing of its last name. Another stops the NamingServer stub and checks three failing order
 * requests. freeNaming fills the 起名 form; popup returns the latest popup window, here the pay
 * panel.
 */
package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.model.Category;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.WordInfo;
import com.velnotor.naming.ui.adapter.CharacterAdapter;
import com.velnotor.naming.ui.widgets.LoadingDialog;
import com.velnotor.naming.util.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.naming.NamingServer;
import stubs.wechat.WeChatApp;

public class NameListActivityTest extends AppTest {

    @Test
    public void nameListShowsFreeNamesAndAPaidOrdersNames() throws Exception {
        // Free naming runs first; the list screen is then built with no extras and must show six
        // names.
        freeNaming(Robolectric.buildActivity(MainActivity.class).setup().get());
        NameListActivity screen = Robolectric.buildActivity(NameListActivity.class).setup().get();
        RecyclerView names = screen.findViewById(R.id.recycler_view);
        View more = screen.findViewById(R.id.show_more);
        assertEquals(6, names.getAdapter().getItemCount());
        idle(100);
        names.getChildAt(0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(NameDetailActivity.class.getName(), detail.getComponent().getClassName());
        // getIntExtra defaults to 0, so a positive value shows the row passed a real name id.
        assertTrue(detail.getIntExtra("key_name_id", 0) > 0);

        more.performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logging in through LoginActivity and the WeChatApp stub brings the pay panel up by
        // itself, without a second tap on show more.
        Robolectric.buildActivity(LoginActivity.class, login).setup().get().findViewById(R.id.wx_login_button).performClick();
        WeChatApp.answer();
        waitUntil(() -> popup() != null && popup().isShowing());
        // Back closes the panel rather than the screen, and the next tap on show more opens it
        // again.
        screen.onBackPressed();
        assertFalse(popup().isShowing());
        more.performClick();
        assertTrue(popup().isShowing());

        RecyclerView goods = popup().getContentView().findViewById(R.id.i_recycler_view);
        waitUntil(() -> goods.getChildCount() == 3);
        popup().getContentView().findViewById(R.id.bt_ok).performClick();
        waitUntil(() -> !popup().isShowing());
        // outTradeNo holds the order the panel just created; it is marked paid on the stub before
        // the stub app answers with success, so the names fetched next belong to a paid order.
        NamingServer.markPaid(AppConfig.outTradeNo);
        WeChatApp.setPaid(true);
        WeChatApp.answer();
        waitUntil(() -> names.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, more.getVisibility());
    }

    /** A row bound again for a name without word data keeps nothing of the name before. */
    @Test
    public void reboundRowShowsNothingOfTheNameBefore() {
        Category known = new Category(), unknown = new Category();
        known.setFullName("王明");
        WordInfo wang = new WordInfo();
        wang.setCharacter("wáng");
        wang.setTone("土");
        known.getWordMap().put("王", wang);
        unknown.setFullName("李四");
        CharacterAdapter adapter = new CharacterAdapter(Arrays.<Model>asList(known, unknown));
        // A FrameLayout is the parent for inflation, and the one holder is bound to position 0
        // then 1, as a recycled row would be.
        CharacterAdapter.CharacterHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // 李|| means the first character with both other fields empty; a leftover wáng or 土 from
        // position 0 fails the check.
        assertEquals("李||", texts(row.itemView, R.id.item_character_char1, R.id.item_character_pinyin1,
                R.id.item_character_meaning1));
    }

    /** The names of an order fail on the network: on this screen, the orders tab and after a pay. */
    @Test
    public void orderNamesFailingOnTheNetworkCloseTheLoadingAndSaySo() throws Exception {
        NamingServer.stop();
        ActivityController<NameListActivity> list = Robolectric.buildActivity(NameListActivity.class,
                new Intent().putExtra("order_no", "N1")).setup();
        waitUntil(() -> ShadowToast.showedToast("获取订单失败"));
        assertNull(shown(LoadingDialog.class));
        list.destroy();

        // Toasts are reset between parts so showedToast only sees toasts from the part that
        // follows.
        ShadowToast.reset();
        UserAnalyzeActivity analyze = Robolectric.buildActivity(UserAnalyzeActivity.class,
                new Intent().putExtra("key_order_no", "N1")).setup().get();
        waitUntil(() -> ShadowToast.showedToast("服务器开小差了，请稍后再试"));
        assertNull(shown(LoadingDialog.class));

        ShadowToast.reset();
        // The action string is used as it stands; the screen must answer it with the same failure
        // toast and no loading dialog.
        analyze.sendBroadcast(new Intent("action_wecaht_pay"));
        waitUntil(() -> ShadowToast.showedToast("服务器开小差了，请稍后再试"));
        assertNull(shown(LoadingDialog.class));
    }

    /** Free naming on the app's 起名 tab: 王, born 2020-01-25. */
    private static void freeNaming(MainActivity main) throws Exception {
        idle(0);
        ((EditText) main.findViewById(R.id.main_et_lastname)).setText("王");
        main.findViewById(R.id.main_et_date).performClick();
        // Only year and day are set; the month stays at whatever the dialog opens with.
        Dialog date = ShadowDialog.getLatestDialog();
        ((NumberPicker) date.findViewById(R.id.date_year)).setValue(2020);
        ((NumberPicker) date.findViewById(R.id.date_day)).setValue(25);
        date.findViewById(R.id.date_confirm).performClick();
        main.findViewById(R.id.btn_start_bazi).performClick();
        // The lambda calls getNextStartedActivity, which hands the intent out, so the started
        // intent is dropped here.
        waitUntil(() -> shadowOf(main).getNextStartedActivity() != null);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
