/*
 * Robolectric tests open NameDetailActivity for names from the NamingServer stub. They check two-,
 * three- and four-character names, an unknown id, and another app channel. freeNameId asks for
 * free names through NamingApi, blocking on a future until the callback answers, and returns the
 * first id of the wanted length. open stores the family name in the shared AppConfig, starts the
 * page with that id and waits until it lists candidates or closes. charCard, grid and visibility
 * read the filled views back.
 */
package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import stubs.naming.NamingServer;

public class NameDetailActivityTest extends AppTest {

    /** The id of the first free name of that length the server gives for the family name, asked as the app asks. */
    private static int freeNameId(String family, String needUse, int length) throws Exception {
        // Birth date and time are fixed in the shared AppConfig statics first, so every test asks
        // with the same values.
        AppConfig.bornDate = "2020-01-25";
        AppConfig.bornTime = "08:00:00";
        // Bridges the asynchronous OkHttp callback to the test thread; a failure completes the
        // future exceptionally, so get throws at once instead of waiting out its ten-second
        // timeout.
        CompletableFuture<String> body = new CompletableFuture<>();
        NamingApi.fetchNameByFree(family, needUse, "", "1", new Callback() {
            @Override public void onFailure(Call call, IOException e) { body.completeExceptionally(e); }
            @Override public void onResponse(Call call, Response response) throws IOException {
                body.complete(response.body().string());
            }
        });
        JSONArray names = new JSONObject(body.get(10, TimeUnit.SECONDS)).getJSONArray("data");
        // The loop has no bound: when no name has the wanted length, getJSONObject throws once i
        // passes the end, failing the test.
        for (int i = 0; ; i++) {
            JSONObject name = names.getJSONObject(i);
            // Length counts the family name too: 张 with two given characters, like the 张伟丰 checked
            // below, has length 3 and its id is returned.
            if (name.getString("fullName").length() == length) return name.getInt("id");
        }
    }

    /** Opens the page as a name list does and waits for its candidate list, or for it to close. */
    private static NameDetailActivity open(int id, String family) throws Exception {
        AppConfig.familyName = family;
        // The 003 passed as key_name_index is expected back as the first text of the name card.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NameDetailActivity.class)
                .putExtra("key_name_id", id).putExtra("key_name_index", "003");
        NameDetailActivity page = Robolectric.buildActivity(NameDetailActivity.class, intent).setup().get();
        // Waiting on either outcome lets the unknown-id test get back a page that closed itself
        // instead of timing out.
        waitUntil(() -> page.isFinishing()
                || ((RecyclerView) page.findViewById(R.id.recycler_view)).getChildCount() > 0);
        return page;
    }

    /**
     * Reads one character card's six fields in this id order; the expected strings join them with
     * | in that order, as in [zhāng]|开张，舒展|張|....
     */
    private static String charCard(View root, int card) {
        return texts(root.findViewById(card), R.id.font_name_card_view, R.id.subtitle_name_card_view, R.id.radical_name_card_view,
                R.id.pinyin_name_card_view, R.id.strokes_number_name_card_view, R.id.meaning_name_card_view);
    }

    /**
     * Reads one grid's title, number, verdict, luck text and meaning, as in 天格|12|凶|... for the
     * three-character name.
     */
    private static String grid(View root, int card) {
        return texts(root.findViewById(card), R.id.title_view, R.id.strokes_view, R.id.sound_view, R.id.luck_view, R.id.meaning_view);
    }

    /**
     * Looks the id up inside the given parent, so a row of the same id elsewhere on the page is
     * not picked.
     */
    private static int visibility(View root, int parent, int id) {
        return root.findViewById(parent).findViewById(id).getVisibility();
    }

    @Test
    public void threeCharacterNameFillsThePage() throws Exception {
        int id = freeNameId("张", "丰", 3);
        View page = open(id, "张").getWindow().getDecorView();
        // The stub saw the id as a string under fullNameId, the id the page was opened with.
        assertEquals(String.valueOf(id), NamingServer.lastBody("/name/fetch_detail").getString("fullNameId"));

        assertEquals("吉名详解|张氏|姓名五格 三才配置|张", texts(page,
                R.id.name_title_view, R.id.surname_view, R.id.subtitle_view, R.id.summary_view));
        assertEquals("003|张|zhāng|火|伟|wěi|土|丰|fēng|水", texts(page.findViewById(R.id.name_card_detail_view), R.id.name_index_view,
                R.id.char_view, R.id.first_meaning_view, R.id.first_strokes_view,
                R.id.third_char_view, R.id.third_meaning_view, R.id.third_strokes_view,
                R.id.fourth_char_view, R.id.fourth_meaning_view, R.id.fourth_strokes_view));
        // Three characters hide the second row and show the third; two characters leave the third
        // row INVISIBLE and four show both, as checked below.
        assertEquals(View.GONE, visibility(page, R.id.name_card_detail_view, R.id.second_row));
        assertEquals(View.VISIBLE, visibility(page, R.id.name_card_detail_view, R.id.third_row));

        assertEquals("[zhāng]|开张，舒展|張|火|笔画：7 评分：11|左右结构，五行属火", charCard(page, R.id.first_card_view));
        assertEquals("[wěi]|伟大，宏伟|偉|土|笔画：6 评分：11|左右结构，五行属土", charCard(page, R.id.second_card_view));
        assertEquals("[fēng]|丰富，丰收|豐|水|笔画：4 评分：18|独体结构，五行属水", charCard(page, R.id.third_card_view));
        assertEquals(View.VISIBLE, page.findViewById(R.id.third_card_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.fourth_card_view).getVisibility());

        assertEquals("木|木|水|天格木、人格木、地格水，三才一生一和，运势平稳向上", texts(page.findViewById(R.id.word_level_view),
                R.id.first_char_view, R.id.level_second_char_view, R.id.level_third_char_view, R.id.bottom_pinyin_view));
        View badge = page.findViewById(R.id.level_badge);
        assertEquals(R.mipmap.zj_color, shadowOf(badge.getBackground()).getCreatedFromResId());

        assertEquals("天格|12|凶|主掌祖传运势|天格为祖上所传，对运势影响较小；数12属木，数理欠佳，宜以后天努力补益",
                grid(page, R.id.tian_ge_view));
        assertEquals("人格|22|凶|主掌主体运势|人格为主运，影响性格与一生；数22属木，数理欠佳，宜以后天努力补益",
                grid(page, R.id.ren_ge_view));
        assertEquals("地格|29|吉|主掌早年运势|地格为前运，主少年时期；数29属水，数理吉祥，主顺遂安泰",
                grid(page, R.id.di_ge_view));
        assertEquals("外格|19|凶|主掌中年运势|外格为副运，主社交与人缘；数19属水，数理欠佳，宜以后天努力补益",
                grid(page, R.id.wai_ge_view));
        assertEquals("总格|40|半吉|主掌晚年运势|总格为后运，主中年以后；数40属水，吉凶参半，宜守成稳进",
                grid(page, R.id.zong_ge_view));

        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        // getChildAt counts laid-out child views, which match adapter positions here only because
        // the list has not been scrolled.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("性格|人格属木，为人仁厚正直，积极上进，富有同情心。",
                texts(list.getChildAt(1), R.id.name_title, R.id.name_subtitle));
    }

    @Test
    public void twoCharacterNameFillsThePage() throws Exception {
        View page = open(freeNameId("张", "丰", 2), "张").getWindow().getDecorView();
        // For two characters the given character fills the fourth_ views and the third_ views are
        // skipped.
        assertEquals("003|张|zhāng|火|丰|fēng|水", texts(page.findViewById(R.id.name_card_detail_view), R.id.name_index_view,
                R.id.char_view, R.id.first_meaning_view, R.id.first_strokes_view,
                R.id.fourth_char_view, R.id.fourth_meaning_view, R.id.fourth_strokes_view));
        assertEquals(View.GONE, visibility(page, R.id.name_card_detail_view, R.id.second_row));
        assertEquals(View.INVISIBLE, visibility(page, R.id.name_card_detail_view, R.id.third_row));
        assertEquals("[zhāng]|开张，舒展|張|火|笔画：7 评分：11|左右结构，五行属火", charCard(page, R.id.first_card_view));
        assertEquals("[fēng]|丰富，丰收|豐|水|笔画：4 评分：18|独体结构，五行属水", charCard(page, R.id.second_card_view));
        assertEquals(View.GONE, page.findViewById(R.id.third_card_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.fourth_card_view).getVisibility());
        assertEquals("木|水|水|天格木、人格水、地格水，三才一生一和，运势平稳向上", texts(page.findViewById(R.id.word_level_view),
                R.id.first_char_view, R.id.level_second_char_view, R.id.level_third_char_view, R.id.bottom_pinyin_view));
        assertEquals("人格|29|吉|主掌主体运势|人格为主运，影响性格与一生；数29属水，数理吉祥，主顺遂安泰",
                grid(page, R.id.ren_ge_view));
        assertEquals("外格|2|凶|主掌中年运势|外格为副运，主社交与人缘；数2属木，数理欠佳，宜以后天努力补益",
                grid(page, R.id.wai_ge_view));
        assertEquals("总论|张丰：名中“丰”取丰富、丰收之意，三才配置木水水（中吉），人格29数吉，总格29数吉。",
                texts(((RecyclerView) page.findViewById(R.id.recycler_view)).getChildAt(0), R.id.name_title, R.id.name_subtitle));
    }

    @Test
    public void unknownNameIdClosesThePage() throws Exception {
        // The page still sends id 99, then shows the failure toast and finishes, which is what
        // lets open return.
        NameDetailActivity page = open(99, "张");
        assertEquals("99", NamingServer.lastBody("/name/fetch_detail").getString("fullNameId"));
        assertEquals("获取姓名信息失败", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void fourCharacterNameOnHuaweiChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The channel meta-data is set in the reported package info before the page is built; on
        // this channel the luck texts come out shorter, 主掌祖传 and 主掌晚年.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "huawei");
        // The family name 欧阳 plus two given characters makes a four-character name, so length 4 is
        // asked for.
        View page = open(freeNameId("欧阳", "子涵", 4), "欧阳").getWindow().getDecorView();
        assertEquals("欧阳氏|欧|阳", texts(page, R.id.surname_view, R.id.char_view, R.id.second_char_view));
        assertEquals(View.VISIBLE, visibility(page, R.id.name_card_detail_view, R.id.second_row));
        assertEquals(View.VISIBLE, visibility(page, R.id.name_card_detail_view, R.id.third_row));
        assertEquals(View.VISIBLE, page.findViewById(R.id.fourth_card_view).getVisibility());
        assertEquals("天格|32|吉|主掌祖传|天格为祖上所传，对运势影响较小；数32属木，数理吉祥，主顺遂安泰",
                grid(page, R.id.tian_ge_view));
        assertEquals("主掌晚年", texts(page.findViewById(R.id.zong_ge_view), R.id.luck_view));
    }
}
