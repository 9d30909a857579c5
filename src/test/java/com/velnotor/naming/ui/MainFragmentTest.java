/*
 * Covers the naming form on the main screen and the result screen it opens. The tests cover the
 * one-time server notice, parsing of free-names replies, the form's checks, and a full submit. The
 * full run compares the body, loading messages, toast and intent. It then builds
 * UserAnalyzeActivity from that intent and checks its rows against the raw reply in
 * MainFragment.lastResponse. logged scans the GTName tag where the app's events appear.
 */
package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.model.Category;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.NameInfo;
import com.velnotor.naming.response.FreeNamesResponse;
import com.velnotor.naming.ui.widgets.DateSelectDialog;
import com.velnotor.naming.ui.widgets.LoadingDialog;
import com.velnotor.naming.ui.widgets.NoticeDialog;
import com.velnotor.naming.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.naming.NamingServer;

public class MainFragmentTest extends AppTest {
    /**
     * Path of the free-names request; its last body shows whether a submit reached the server.
     */
    private static final String FREE = "/name/fetch_by_free";

    @Test
    public void serverNoticeShowsOnceAndItsButtonClosesIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shown(NoticeDialog.class) != null);
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        bar.getChildAt(1).performClick(); // to 解名 and back: the 起名 page is not made again
        idle(100);
        bar.getChildAt(0).performClick();
        // The long idle gives a second notice, if the return made one, time to appear before
        // dialogs are counted.
        idle(1000);
        int notices = 0;
        // getShownDialogs lists every dialog shown so far, so a count of one proves the notice
        // appeared once.
        for (Dialog d : ShadowDialog.getShownDialogs()) notices += d instanceof NoticeDialog ? 1 : 0;
        assertEquals(1, notices);
        Dialog notice = shown(NoticeDialog.class);
        assertTrue(text(notice.findViewById(R.id.notice_content)).contains("祝宝宝健康成长"));
        notice.findViewById(R.id.notice_ok).performClick();
        assertFalse(notice.isShowing());
    }

    /** A reply without 生肖, or one that is no JSON at all, still parses: the latter to one error entry. */
    @Test
    public void freeNamesReplyWithoutZodiacOrUnreadableStillParses() {
        // Parsing stores bazi, xingzuo and shengxiao in static AppConfig fields as a side effect,
        // so they are read there rather than from the list.
        List<Model> names = new FreeNamesResponse("{\"code\":0,\"data\":[{\"id\":7,\"fullName\":\"王明\"}],"
                + "\"extra\":{\"bazi\":\"己亥\",\"xingzuo\":{\"explain\":\"水瓶座\"}}}").parseList();
        // Nothing after the last bar shows that shengxiao is left as an empty string when the
        // reply has none.
        assertEquals("王明|己亥|水瓶座|", ((Category) names.get(0)).getFullName() + "|" + AppConfig.bazi + "|"
                + AppConfig.xingzuo + "|" + AppConfig.shengxiao);
        // A reply that is not JSON still yields a list, with one NameInfo entry for the error.
        List<Model> error = new FreeNamesResponse("<html>502 Bad Gateway</html>").parseList();
        assertEquals(1, error.size());
        assertTrue(error.get(0) instanceof NameInfo);
    }

    @Test
    public void checkedMistakesStopBeforeAnyRequest() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String before = String.valueOf(NamingServer.lastBody(FREE));
        TextView name = main.findViewById(R.id.main_et_lastname);
        // Each case pairs a surname with the toast it must raise. The cases are no surname, a word
        // refused as a surname, then a compound and a single surname that both pass and stop at
        // the missing date.
        Object[][] cases = {{"", R.string.please_input_name}, {"很好", R.string.maybe_not_family_name},
                {"欧阳", R.string.please_input_birthdate}, {"张", R.string.please_input_birthdate}};
        for (int i = 0; i < cases.length; i++) {
            if (i == 3) { // the date dialog opened but cancelled: still no date
                main.findViewById(R.id.main_et_date).performClick();
                shown(DateSelectDialog.class).findViewById(R.id.date_cancel).performClick();
            }
            name.setText((String) cases[i][0]);
            main.findViewById(R.id.btn_start_bazi).performClick();
            // The count rising by exactly one per tap proves no tap showed two toasts or none.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(main.getString((Integer) cases[i][1]), ShadowToast.getTextOfLatestToast());
        }
        // The sleep and idle leave time for any stray request before the body and the loading
        // dialog are checked.
        Thread.sleep(500);
        idle(500);
        assertEquals(before, String.valueOf(NamingServer.lastBody(FREE)));
        assertEquals(null, shown(LoadingDialog.class));
        assertTrue(logged("event home_no_family_name 很好"));
    }

    @Test
    public void submitSendsTheFormAndOpensBothTabsOfTheAnalysis() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.main_et_lastname)).setText("张");
        // Lunar mode is chosen before the date is picked. The body then carries the picked day as
        // bornDate and its lunar day as bornDateNongli.
        main.findViewById(R.id.reg_type_lunar).performClick();
        main.findViewById(R.id.main_et_date).performClick();
        Dialog date = shown(DateSelectDialog.class);
        ((NumberPicker) date.findViewById(R.id.date_year)).setValue(2020);
        ((NumberPicker) date.findViewById(R.id.date_month)).setValue(1);
        ((NumberPicker) date.findViewById(R.id.date_day)).setValue(25);
        date.findViewById(R.id.date_confirm).performClick();
        ((Spinner) main.findViewById(R.id.spinner_time)).setSelection(3);
        ((TextView) main.findViewById(R.id.main_et_middlename)).setText("雨");
        ((TextView) main.findViewById(R.id.main_et_aftername)).setText("涵");
        // Selection 3 on spinner_time becomes 06:00:00 in both dates. The middle and after fields
        // are sent as needUse and notUse.
        main.findViewById(R.id.btn_start_bazi).performClick();

        Dialog loading = shown(LoadingDialog.class);
        // The dialog shows two messages in turn. No screen may start before the second one
        // appears.
        assertEquals("正在根据您的出生年月，计算八字喜用神...", text(loading.findViewById(R.id.loading_message)));
        waitUntil(() -> "八字喜用神计算完成，正在根据八字喜用神起名...".equals(text(loading.findViewById(R.id.loading_message))));
        assertNull(shadowOf(main).getNextStartedActivity());
        // A one-slot array lets the lambda store the intent it finds, since lambdas capture only
        // effectively final locals.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertFalse(loading.isShowing());
        assertEquals("根据您的出生年月, 计算了八字喜用神，并为您推荐了吉名。", ShadowToast.getTextOfLatestToast());
        JSONObject body = NamingServer.lastBody(FREE);
        assertEquals("张", body.getString("familyName"));
        assertEquals("2020-01-25 06:00:00", body.getString("bornDate"));
        assertEquals("2020-01-01 06:00:00", body.getString("bornDateNongli"));
        assertEquals("雨", body.getString("needUse"));
        assertEquals("涵", body.getString("notUse"));
        assertEquals("2", body.getString("gender"));

        UserAnalyzeActivity analyze = Robolectric.buildActivity(UserAnalyzeActivity.class, next[0]).setup().get();
        idle(500);
        TabLayout tabs = analyze.findViewById(R.id.tabs);
        assertEquals("免费姓名", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        // The raw reply that MainFragment keeps statically is the expected data for every row
        // below.
        JSONObject reply = new JSONObject(MainFragment.lastResponse);
        JSONArray names = reply.getJSONArray("data");
        RecyclerView list = page(analyze, FreeNameListFragment.class).findViewById(R.id.rv_list);
        assertEquals(names.length(), list.getAdapter().getItemCount());
        // At least two rows must be laid out, because row 1 is clicked below.
        assertTrue(list.getChildCount() >= 2);
        int[][] slots = {{R.id.item_character_char1, R.id.item_character_pinyin1, R.id.item_character_meaning1},
                {R.id.item_character_char2, R.id.item_character_pinyin2, R.id.item_character_meaning2},
                {R.id.item_character_char3, R.id.item_character_pinyin3, R.id.item_character_meaning3},
                {R.id.item_character_char4, R.id.item_character_pinyin4, R.id.item_character_meaning4}};
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            JSONObject name = names.getJSONObject(i);
            // Positions are one-based and zero-padded, so row 1 reads 002, the value later sent as
            // key_name_index.
            assertEquals(String.format("%03d", i + 1), text(row.findViewById(R.id.item_character_index)));
            StringBuilder chars = new StringBuilder();
            for (int[] slot : slots) {
                // Hidden slots are skipped. The shown characters, joined in order, must spell the
                // row's fullName.
                if (!row.findViewById(slot[0]).isShown()) continue;
                String c = text(row.findViewById(slot[0]));
                chars.append(c);
                // Each shown character looks up its own wordInfos entry for the pinyin and wuxing
                // beneath it.
                JSONObject word = name.getJSONObject("wordInfos").getJSONObject(c);
                assertEquals(word.getString("pinyin"), text(row.findViewById(slot[1])));
                assertEquals(word.getString("wuxing"), text(row.findViewById(slot[2])));
            }
            assertEquals(name.getString("fullName"), chars.toString());
        }
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(analyze).getNextStartedActivity();
        assertEquals(NameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(names.getJSONObject(1).getInt("id"), detail.getIntExtra("key_name_id", 0));
        assertEquals("002", detail.getStringExtra("key_name_index"));
        // This button moves the pager to the 吉名天降 tab rather than starting a screen.
        page(analyze, FreeNameListFragment.class).findViewById(R.id.tv_free_name_analyze).performClick();
        idle(500);
        assertEquals("吉名天降", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());

        tabs.getTabAt(0).select();
        idle(500);
        View info = page(analyze, UserAnalyzeFragment.class);
        JSONObject extra = reply.getJSONObject("extra");
        assertEquals("张", text(info.findViewById(R.id.tv_name)));
        assertEquals("2020年01月25日", text(info.findViewById(R.id.tv_uuid)));
        assertEquals("2020-01-25", text(info.findViewById(R.id.tv_birthday)));
        assertEquals("女", text(info.findViewById(R.id.tv_gender)));
        assertEquals(extra.getString("bazi"), text(info.findViewById(R.id.tv_surname)));
        assertEquals(extra.getString("wuxing"), text(info.findViewById(R.id.tv_given)));
        assertEquals(extra.getJSONObject("shengxiao").getString("explain"), text(info.findViewById(R.id.tv_nick_name)));
        assertEquals(extra.getJSONObject("xingzuo").getString("explain"), text(info.findViewById(R.id.tv_mark)));
        // This button returns the pager to the free-names tab.
        info.findViewById(R.id.bt_to_analyze).performClick();
        idle(500);
        assertEquals("免费姓名", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        assertTrue(logged("event homepage_confirm_click"));
        assertTrue(logged("event free_name_page_show"));
        assertTrue(logged("event user_analyze_show"));
    }

    private static View page(UserAnalyzeActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        // Fails with the missing fragment's name instead of returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GTName")) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }
}
