/*
 * Exercises the name-analysis tab of the main screen end to end. openJieMing opens the tab and
 * types the names, pickDate drives the date dialog, and submit taps start and returns the toast.
 * submitAndOpenDetail builds the detail screen from the intent the fragment starts. Tests compare
 * NamingServer's request body with the form, then read the detail header and its two pager tabs.
 * The helpers share main, form and screen, so openJieMing must run first.
 */
package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.model.Profile;
import com.velnotor.naming.response.NameDetailResponse;
import com.velnotor.naming.ui.widgets.LoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


import stubs.naming.NamingServer;

public class JieMingFragmentTest extends AppTest {

    private MainActivity main;
    private View form;

    /**
     * Kept so a test can drive the activity's lifecycle while a request is still pending.
     */
    private ActivityController<MainActivity> screen;

    /** Opens the app's main screen, taps the 解名 tab of its bottom bar and types the name. */
    private void openJieMing(String surname, String given) {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        idle(100);
        form = main.getSupportFragmentManager().findFragmentByTag("解名").getView();
        ((TextView) form.findViewById(R.id.name_input)).setText(surname);
        ((TextView) form.findViewById(R.id.birth_place_input)).setText(given);
    }

    /** Taps the date field, picks the date in the picker (阳历 or 农历) and confirms or cancels. */
    private void pickDate(boolean lunar, int year, int month, int day, boolean confirm) {
        form.findViewById(R.id.birth_input).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The calendar mode is chosen before the numbers are set. The date field later shows the
        // matching 阳历 or 农历 prefix.
        picker.findViewById(lunar ? R.id.date_lunar : R.id.date_solar).performClick();
        ((NumberPicker) picker.findViewById(R.id.date_year)).setValue(year);
        ((NumberPicker) picker.findViewById(R.id.date_month)).setValue(month);
        ((NumberPicker) picker.findViewById(R.id.date_day)).setValue(day);
        // Cancelling must leave the date field unset, which the validation test relies on.
        picker.findViewById(confirm ? R.id.date_confirm : R.id.date_cancel).performClick();
    }

    /** Taps the submit button and returns the toast it showed, if any. */
    private String submit() {
        // Clearing earlier toasts makes the returned text belong to this tap alone, or null when
        // the tap showed none.
        ShadowToast.reset();
        form.findViewById(R.id.tv_start_naming).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Submits, waits for the detail page the fragment starts, and opens it. */
    private JieMingDetailActivity submitAndOpenDetail() throws Exception {
        submit();
        // Peeking leaves the intent queued for the get that follows. The framework does not start
        // the detail screen itself, so it is built from that intent.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(JieMingDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(JieMingDetailActivity.class, next).setup().get();
    }

    private static View tab(JieMingDetailActivity detail, int index) {
        // The tests use index 0 for the analysis tab and index 1 for the names tab.
        return detail.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static String grid(View tab, int card) {
        // Reads a grid card as label, number, 吉 or 凶, meaning and explanation, in the bar-joined
        // form the assertions compare.
        return texts(tab.findViewById(card), R.id.grid_label, R.id.grid_value, R.id.grid_extra, R.id.grid_meaning,
                R.id.grid_pinyin);
    }

    @Test
    public void mistakesAreToastedAndNothingIsSent() throws Exception {
        // String.valueOf turns a missing body into "null", so the comparison at the end holds even
        // when no analysis was ever posted.
        String before = String.valueOf(NamingServer.lastBody("/name/analysis"));
        Application app = RuntimeEnvironment.getApplication();
        // Each step fixes only what the previous toast named, so the checks follow the form's
        // order. That order is an empty surname, the refused surname 很好, an empty given name, then
        // no date.
        openJieMing("", "");
        assertEquals(app.getString(R.string.name_dont_empty), submit());
        ((TextView) form.findViewById(R.id.name_input)).setText("很好");
        assertEquals(app.getString(R.string.name_empty), submit());
        ((TextView) form.findViewById(R.id.name_input)).setText("张");
        assertEquals(app.getString(R.string.birth_empty), submit());
        ((TextView) form.findViewById(R.id.birth_place_input)).setText("三丰");
        assertEquals(app.getString(R.string.birthday_empty), submit());
        pickDate(false, 2020, 1, 25, false);
        assertEquals(app.getString(R.string.birthday_empty), submit());
        // The real sleep and the idle give any stray request time to reach NamingServer before the
        // body is compared.
        Thread.sleep(300);
        idle(1000);
        assertEquals(before, String.valueOf(NamingServer.lastBody("/name/analysis")));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void submittedNameFillsBothTabs() throws Exception {
        openJieMing("张", "三丰");
        form.findViewById(R.id.tv_gregorian).performClick();
        pickDate(true, 2020, 1, 1, true);
        // The field shows the picked day with a lunar prefix. The body below carries the matching
        // solar day, the same one the analysis tab shows.
        assertEquals("农历:2020-01-01", ((TextView) form.findViewById(R.id.birth_input)).getText().toString());
        ((Spinner) form.findViewById(R.id.hour_spinner)).setSelection(4);
        // Hour selection 4 comes out as 08:00:00 in bornDate, while MainFragmentTest's selection 3
        // gives 06:00:00.
        JieMingDetailActivity detail = submitAndOpenDetail();
        // The body is compared as whole JSON text, so key order and the string-typed gender are
        // checked too.
        assertEquals("{\"familyName\":\"张\",\"firstName\":\"三丰\",\"gender\":\"2\",\"bornDate\":\"2020-01-25 08:00:00\"}",
                NamingServer.lastBody("/name/analysis").toString());

        View header = detail.findViewById(R.id.first_item);
        assertEquals("张|zhāng|火|三|sān|金|丰|fēng|水", texts(header, R.id.tv_first_name, R.id.tv_first_pinyin,
                R.id.tv_first_meaning, R.id.tv_third_name, R.id.tv_third_pinyin, R.id.tv_third_meaning,
                R.id.tv_last_name, R.id.tv_last_pinyin, R.id.tv_last_meaning));
        // A three-character name fills the first, third and last header slots. second_group
        // appears only for a four-character name.
        assertEquals(View.GONE, header.findViewById(R.id.second_group).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.third_group).getVisibility());

        View analysis = tab(detail, 0);
        assertEquals("张|2020年01月25日|女|2020-01-25|己亥 丁丑 丁卯 甲辰|金0 木2 水1 火2 土3，五行缺金"
                        + "|生肖属猪，宽厚真诚，福气绵长。|1月25日出生，属水瓶座，思想独立，富有创意。",
                texts(analysis, R.id.tv_name, R.id.tv_uuid, R.id.tv_gender, R.id.tv_birthday, R.id.tv_surname,
                        R.id.tv_given, R.id.tv_nick_name, R.id.tv_mark));
        // Under the default channel tv_surname_tip stays visible; the channel test below hides it.
        assertEquals(View.VISIBLE, analysis.findViewById(R.id.tv_surname_tip).getVisibility());
        assertEquals(View.GONE, analysis.findViewById(R.id.bt_to_analyze).getVisibility());

        ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        idle(500);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.view_pager)).getCurrentItem());
        View names = tab(detail, 1);
        RecyclerView list = names.findViewById(R.id.name_platoon);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("总论|张三丰：名中“三”取多、吉数之意，“丰”取丰富、丰收之意，三才配置木火木（吉），人格14数凶，总格32数吉。",
                texts(list.getChildAt(0), R.id.name_title, R.id.name_subtitle));
        // char_item_2 shows the name's second character. For three characters item 3 is shown and
        // item 4 is hidden.
        assertEquals("[sān]|多，吉数|三|金|笔画：3 评分：3|独体结构，五行属金", texts(names.findViewById(R.id.char_item_2),
                R.id.char_name, R.id.pinyin_text, R.id.radical_value, R.id.tone_value, R.id.stroke_text, R.id.concept_text));
        assertEquals(View.VISIBLE, names.findViewById(R.id.char_item_3).getVisibility());
        assertEquals(View.GONE, names.findViewById(R.id.char_item_4).getVisibility());
        assertEquals("木|火|木|天格木、人格火、地格木，三才相生，基础稳固，成功顺利", texts(names.findViewById(R.id.name_card),
                R.id.name_pin1, R.id.name_pin2, R.id.name_pin3, R.id.name_meaning));
        assertEquals(R.drawable.first_class_flag,
                shadowOf(names.findViewById(R.id.name_badge).getBackground()).getCreatedFromResId());
        // In every card below, the 吉 or 凶 cell agrees with the verdict worded at the end of the
        // explanation.
        assertEquals("天格|12|凶|主掌祖传运势|天格为祖上所传，对运势影响较小；数12属木，数理欠佳，宜以后天努力补益",
                grid(names, R.id.heaven_card));
        assertEquals("人格|14|凶|主掌主体运势|人格为主运，影响性格与一生；数14属火，数理欠佳，宜以后天努力补益",
                grid(names, R.id.person_card));
        assertEquals("地格|21|吉|主掌早年运势|地格为前运，主少年时期；数21属木，数理吉祥，主顺遂安泰",
                grid(names, R.id.earth_card));
        assertEquals("外格|19|凶|主掌中年运势|外格为副运，主社交与人缘；数19属水，数理欠佳，宜以后天努力补益",
                grid(names, R.id.outer_card));
        assertEquals("总格|32|吉|主掌晚年运势|总格为后运，主中年以后；数32属木，数理吉祥，主顺遂安泰",
                grid(names, R.id.total_card));
    }

    @Test
    public void resultArrivingAfterTheScreenIsGoneOpensNothing() throws Exception {
        openJieMing("张", "三丰");
        pickDate(false, 2020, 1, 25, true);
        submit();
        // The loading dialog is captured before teardown, so the test can tell when the pending
        // reply has been handled.
        Dialog loading = shown(LoadingDialog.class);
        screen.pause().stop().destroy();
        waitUntil(() -> !loading.isShowing());
        // The late reply must start nothing, because the screen that asked for it has been
        // destroyed.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A success without data, and without 生肖, still gives a profile. */
    @Test
    public void analysisReplyWithoutDataOrZodiacStillParses() {
        // Without a shengxiao entry the getter gives an empty string, not null. That is why
        // nothing sits between the two bars.
        Profile profile = (Profile) new NameDetailResponse(
                "{\"code\":0,\"extra\":{\"bazi\":\"己亥\",\"xingzuo\":{\"explain\":\"水瓶座\"}}}").parseResponse();
        assertEquals("己亥||水瓶座", profile.getBazi() + "|" + profile.getShengxiao() + "|" + profile.getXingzuo());
    }

    @Test
    public void nameTheServerCannotAnalyseIsToastedAndReported() throws Exception {
        openJieMing("张", "龘");
        pickDate(false, 2021, 3, 5, true);
        assertEquals("阳历:2021-03-05", ((TextView) form.findViewById(R.id.birth_input)).getText().toString());
        // Clearing the log keeps only the lines this submit writes, so an earlier line cannot
        // satisfy the event check.
        ShadowLog.clear();
        submit();
        // Because submit cleared earlier toasts, waiting for any toast means waiting for the one
        // raised by the server's reply.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您的名字太牛了，我们暂时还没有能力为您解析，敬请期待新版本！", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"familyName\":\"张\",\"firstName\":\"龘\",\"gender\":\"1\",\"bornDate\":\"2021-03-05 00:00:00\"}",
                NamingServer.lastBody("/name/analysis").toString());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GTName")) {
            reported |= item.msg.equals("event jieming_without_character 暂无汉字龘的数据");
        }
        assertTrue(reported);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void huaweiChannelHidesBaziRowsOfAFourCharacterName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The channel entry is written into the package meta-data before the screen opens, so code
        // reading it at runtime sees the new value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "huawei");
        openJieMing("欧阳", "子涵");
        pickDate(false, 2020, 1, 25, true);
        JieMingDetailActivity detail = submitAndOpenDetail();

        View header = detail.findViewById(R.id.first_item);
        assertEquals("欧|阳|子|涵", texts(header, R.id.tv_first_name, R.id.tv_second_name, R.id.tv_third_name,
                R.id.tv_last_name));
        assertEquals(View.VISIBLE, header.findViewById(R.id.second_group).getVisibility());

        View analysis = tab(detail, 0);
        // Under this channel the bazi row and both tips are hidden, while the tv_given row stays
        // visible.
        for (int id : new int[] {R.id.tv_surname, R.id.tv_surname_tip, R.id.tv_given_tip}) {
            assertEquals(View.GONE, analysis.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, analysis.findViewById(R.id.tv_given).getVisibility());

        View names = tab(detail, 1);
        assertEquals(View.VISIBLE, names.findViewById(R.id.char_item_4).getVisibility());
        assertEquals("主掌祖传", texts(names.findViewById(R.id.heaven_card), R.id.grid_meaning));
    }
}
