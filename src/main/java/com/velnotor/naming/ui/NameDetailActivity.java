/*
 * Shows the detail page for one generated name: the candidate list, a card for each character, a
 * level badge and five grid cards. onCreate reads an id and an index from the launching Intent,
 * shows a loading dialog, finds every view, then asks NamingApi for the detail through an OkHttp
 * callback. That callback parses the body on a worker thread and stores a NamingResult in
 * nameDetail. It then posts message 0 to a main-thread Handler, which calls bindCharacterCards,
 * and that method ends by calling bindGridValues. On a failed request, or a body that parses to a
 * NameInfo, the callback posts message 1 instead, and the page shows a toast and closes. The
 * binding methods read view fields that initViews fills, so views must be found before any binding
 * runs with data.
 */
package com.velnotor.naming.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotor.naming.R;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.NameInfo;
import com.velnotor.naming.model.NamingResult;
import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.response.NameInfoResponse;
import com.velnotor.naming.ui.adapter.NameAdapter;
import com.velnotor.naming.ui.widgets.LoadingDialog;
import com.velnotor.naming.util.AnalyticsEvents;
import com.velnotor.naming.util.AppConfig;
import com.velnotor.naming.util.DeviceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * @class description Naming detail 姓名详情页面
 */
public class NameDetailActivity extends BaseActivity {
    /**
     * Set to the activity in onCreate so the anonymous Handler can build its failure Toast.
     */
    private Context context;
    /**
     * Null until onResponse stores a parsed result; bindCharacterCards and bindGridValues do
     * nothing while it is null, which makes the early call during initViews harmless. It is
     * written on the OkHttp thread and read on the main thread after message 0 arrives.
     */
    private NamingResult nameDetail;
    /**
     * Taken from the "key_name_id" extra, -1 when the extra is absent, and passed unchanged to
     * NamingApi.fetchNameDetail.
     */
    private int nameId;
    /**
     * The "001" default is replaced in onCreate by the "key_name_index" extra, which
     * Intent.getStringExtra returns as null when absent; bindNameCard shows the value in
     * nameIndexView.
     */
    private String nameIndex = "001";

    /**
     * 页面布局信息--start
     */
    private TextView titleView;//名字
    private TextView surnameView;//姓氏
    private TextView subtitleView;//小标题
    private TextView summaryView;
    /**
     * One card per character of the title; the first two are always filled, the third and fourth
     * are shown or set GONE depending on title length in bindCharacterCards.
     */
    private View firstCardView, secondCardView, thirdCardView, fourthCardView;

    /**
     * RecyclerView 控件相关
     */
    private RecyclerView recyclerView;
    /**
     * Vertical linear layout for the candidate list built in bindCharacterCards.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Container of the summary rows; every row view below is looked up inside it, not in the whole
     * window.
     */
    private View nameCardView;
    /**
     * Shows nameIndex, set once in bindNameCard.
     */
    private TextView nameIndexView;
    private TextView charView;//姓
    private TextView meaningView;
    private TextView strokeView;
    /**
     * Row for the second character of a four-character title; set GONE for lengths 2 and 3 and
     * VISIBLE for length 4.
     */
    private View secondRow;
    private TextView secondCharView;//名
    private TextView secondMeaningView;
    private TextView secondStrokeView;

    /**
     * Row used for lengths 3 and 4; for length 2 it is made INVISIBLE, so it keeps its space in
     * the layout while showing nothing.
     */
    private View thirdRow;
    private TextView thirdCharView;//名
    private TextView thirdMeaningView;
    private TextView thirdStrokeView;

    /**
     * The fourth row always carries the last character of the title, whatever the length, e.g. the
     * second of two or the third of three.
     */
    private TextView fourthCharView;//名
    private TextView fourthMeaningView;
    private TextView fourthStrokeView;


    /**
     * Its background drawable is chosen from nameDetail.nameParts.first in bindGridValues.
     */
    private TextView levelBadge;
    /**
     * These three views take the first three characters of nameParts.last.
     */
    private TextView levelFirstCharView;
    private TextView levelSecondCharView;
    private TextView levelThirdCharView;
    /**
     * Holds nameParts.middle; some locals in bindCharacterCards share this name but do not touch
     * this field.
     */
    private TextView pinyinView;
    /**
     * 天格
     */
    private TextView tianGeTitleView;
    /**
     * The five grid cards share one child layout, so each card's five TextViews are found by the
     * same ids inside a different parent.
     */
    private TextView tianGeStrokesView;
    private TextView tianGeLuckView;
    private TextView tianGeMeaningView;
    private TextView tianGeSoundView;

    /**
     * 人格
     */
    private TextView renGeTitleView;
    private TextView renGeStrokesView;
    private TextView renGeLuckView;
    private TextView renGeMeaningView;
    private TextView renGeSoundView;


    /**
     * 地格
     */
    private TextView diGeTitleView;
    private TextView diGeStrokesView;
    private TextView diGeLuckView;
    private TextView diGeMeaningView;
    private TextView diGeSoundView;


    /**
     * 外格
     */
    private TextView waiGeTitleView;
    private TextView waiGeStrokesView;
    private TextView waiGeLuckView;
    private TextView waiGeMeaningView;
    private TextView waiGeSoundView;

    /**
     * 总格
     */
    private TextView zongGeTitleView;
    private TextView zongGeStrokesView;
    private TextView zongGeLuckView;
    private TextView zongGeMeaningView;
    private TextView zongGeSoundView;

    /**
     * Indexed 0 to 4 in the same order as gridLabels; each entry passes through
     * DeviceUtils.removeFortuneText before it is shown in the matching luck view.
     */
    private String[] periodLabels = {"主掌祖传运势", "主掌主体运势", "主掌早年运势", "主掌中年运势", "主掌晚年运势"};
    /**
     * Titles for the five grid cards; index i pairs with periodLabels[i] and with one field of
     * nameDetail.sections.
     */
    private String[] gridLabels = {"天格", "人格", "地格", "外格", "总格"};
    /**
     * Created lazily by showLoading and reused afterwards; dismissLoading checks it for null.
     */
    private LoadingDialog loadingDialog;
    /**
     * 页面布局信息--end
     **/


    private void showLoading() {
        // Creates the dialog only on the first call, so repeated calls reuse one instance.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        // Acts only on a dialog that exists and is showing, so it does nothing when called before
        // showLoading or a second time.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Finds the level card and the five grid cards and stores their children in fields;
     * bindGridValues later writes into them, so it must run before any binding with data.
     */
    private void bindFiveGrids() {
        //名字词语
        View wordLevelCard = findViewById(R.id.word_level_view);
        // Lookups are scoped to wordLevelCard, so ids that are reused in other cards resolve to
        // this card's views.
        levelBadge = (TextView) wordLevelCard.findViewById(R.id.level_badge);
        levelFirstCharView = (TextView) wordLevelCard.findViewById(R.id.first_char_view);
        levelSecondCharView = (TextView) wordLevelCard.findViewById(R.id.level_second_char_view);
        levelThirdCharView = (TextView) wordLevelCard.findViewById(R.id.level_third_char_view);
        pinyinView = (TextView) wordLevelCard.findViewById(R.id.bottom_pinyin_view);

        /*** 天格---＞开始 ****/
        View tianGeCard = findViewById(R.id.tian_ge_view);
        // title_view and the other four ids exist in every grid card; scoping each lookup to its
        // card keeps the five sets apart.
        tianGeTitleView = (TextView) tianGeCard.findViewById(R.id.title_view);
        tianGeStrokesView = (TextView) tianGeCard.findViewById(R.id.strokes_view);
        tianGeLuckView = (TextView) tianGeCard.findViewById(R.id.luck_view);
        tianGeMeaningView = (TextView) tianGeCard.findViewById(R.id.meaning_view);
        tianGeSoundView = (TextView) tianGeCard.findViewById(R.id.sound_view);
        /*** 天格---＞结束 ****/

        /*** 人格---＞开始 ****/
        View renGeCard = findViewById(R.id.ren_ge_view);
        renGeTitleView = (TextView) renGeCard.findViewById(R.id.title_view);
        renGeStrokesView = (TextView) renGeCard.findViewById(R.id.strokes_view);
        renGeLuckView = (TextView) renGeCard.findViewById(R.id.luck_view);
        renGeMeaningView = (TextView) renGeCard.findViewById(R.id.meaning_view);
        renGeSoundView = (TextView) renGeCard.findViewById(R.id.sound_view);
        /*** 人格---＞结束 ****/

        /*** 地格---＞开始 ****/
        View diGeCard = findViewById(R.id.di_ge_view);
        diGeTitleView = (TextView) diGeCard.findViewById(R.id.title_view);
        diGeStrokesView = (TextView) diGeCard.findViewById(R.id.strokes_view);
        diGeLuckView = (TextView) diGeCard.findViewById(R.id.luck_view);
        diGeMeaningView = (TextView) diGeCard.findViewById(R.id.meaning_view);
        diGeSoundView = (TextView) diGeCard.findViewById(R.id.sound_view);
        /*** 地格---＞结束 ****/

        /*** 外格---＞开始 ****/
        View waiGeCard = findViewById(R.id.wai_ge_view);
        waiGeTitleView = (TextView) waiGeCard.findViewById(R.id.title_view);
        waiGeStrokesView = (TextView) waiGeCard.findViewById(R.id.strokes_view);
        waiGeLuckView = (TextView) waiGeCard.findViewById(R.id.luck_view);
        waiGeMeaningView = (TextView) waiGeCard.findViewById(R.id.meaning_view);
        waiGeSoundView = (TextView) waiGeCard.findViewById(R.id.sound_view);
        /*** 外格---＞结束 ****/

        /*** 总格---＞开始 ****/
        View zongGeCard = findViewById(R.id.zong_ge_view);
        zongGeTitleView = (TextView) zongGeCard.findViewById(R.id.title_view);
        zongGeStrokesView = (TextView) zongGeCard.findViewById(R.id.strokes_view);
        zongGeLuckView = (TextView) zongGeCard.findViewById(R.id.luck_view);
        zongGeMeaningView = (TextView) zongGeCard.findViewById(R.id.meaning_view);
        zongGeSoundView = (TextView) zongGeCard.findViewById(R.id.sound_view);
        /*** 总格---＞结束 ****/
    }

    /**
     * Called twice: first from bindNameCard during initViews, when nameDetail is null and nothing
     * happens, then from the Handler on message 0. That first call comes before initRecyclerView,
     * bindCardViews and bindFiveGrids have run, so only the null guard keeps it from using unset
     * fields.
     */
    private void bindCharacterCards() {
        if (nameDetail != null) {
            //recyclerView  start
            List<NamePair> names = new ArrayList<>();
            // Each candidate is split on "-" and only the first two pieces are kept, e.g.
            // "AB-CD-EF" gives firstPart "AB" and secondPart "CD"; str[1] requires at least one
            // hyphen in every candidate.
            for (String s : nameDetail.getCandidates()) {
                String[] str = s.split("-");
                NamePair namePair = new NamePair();
                namePair.firstPart = str[0];
                namePair.secondPart = str[1];
                names.add(namePair);

            }
            // A new adapter is set on each bind, replacing whatever list the RecyclerView held.
            NameAdapter nameAdapter = new NameAdapter(names);
            recyclerView.setAdapter(nameAdapter);
            //recyclerView   end

            //名字 1个字
            String namesStr = nameDetail.getTitle();
            // The title length picks the layout: 2 means one given character after the surname, 3
            // two, 4 three. Any other length binds no rows or cards but still reaches
            // bindGridValues. Each character is taken with substring(i, i + 1), so it is one
            // UTF-16 unit.
            if (namesStr.length() == 2) {
                String name1 = namesStr.substring(0, 1);
                charView.setText(name1);
                // Every single-character piece of the title must be a key in getWordMap(); its
                // entry supplies character, tone, radical, meaning, strokes, score and pinyin for
                // the row and card.
                meaningView.setText(nameDetail.getWordMap().get(name1).getCharacter());
                strokeView.setText(nameDetail.getWordMap().get(name1).getTone());

                secondRow.setVisibility(View.GONE);
                // Card children share ids across the four cards, so each lookup goes through the
                // card view it belongs to.
                TextView chinese = ((TextView) firstCardView.findViewById(R.id.font_name_card_view));
                chinese.setText("[" + nameDetail.getWordMap().get(name1).getCharacter() + "]");
                TextView radical = ((TextView) firstCardView.findViewById(R.id.radical_name_card_view));
                radical.setText(nameDetail.getWordMap().get(name1).getRadical());
                TextView pinyin = ((TextView) firstCardView.findViewById(R.id.pinyin_name_card_view));
                pinyin.setText(nameDetail.getWordMap().get(name1).getTone());
                TextView meaning = ((TextView) firstCardView.findViewById(R.id.meaning_name_card_view));
                meaning.setText(nameDetail.getWordMap().get(name1).getMeaning());
                TextView strokes = ((TextView) firstCardView.findViewById(R.id.strokes_number_name_card_view));
                // The strokes_name_card_view string resource is a format string filled with the
                // strokes value and then the score.
                String s = String.format(getString(R.string.strokes_name_card_view), nameDetail.getWordMap().get(name1).getStrokes(), nameDetail.getWordMap().get(name1).getScore());
                strokes.setText(s);
                TextView subtitle = ((TextView) firstCardView.findViewById(R.id.subtitle_name_card_view));
                subtitle.setText(nameDetail.getWordMap().get(name1).getPinyin());

                // With title "AB", A fills the top row and first card, B fills the fourth row and
                // second card; the third row is hidden but keeps its space.
                thirdRow.setVisibility(View.INVISIBLE);
                // The second character goes to the fourth row, not the second, because the fourth
                // row always holds the last character.
                String name2 = namesStr.substring(1, 2);
                fourthCharView.setText(name2);
                fourthMeaningView.setText(nameDetail.getWordMap().get(name2).getCharacter());
                fourthStrokeView.setText(nameDetail.getWordMap().get(name2).getTone());

                TextView chinese2 = ((TextView) secondCardView.findViewById(R.id.font_name_card_view));
                chinese2.setText("[" + nameDetail.getWordMap().get(name2).getCharacter() + "]");
                TextView radical2 = ((TextView) secondCardView.findViewById(R.id.radical_name_card_view));
                radical2.setText(nameDetail.getWordMap().get(name2).getRadical());
                TextView pinyin2 = ((TextView) secondCardView.findViewById(R.id.pinyin_name_card_view));
                pinyin2.setText(nameDetail.getWordMap().get(name2).getTone());
                TextView meaning2 = ((TextView) secondCardView.findViewById(R.id.meaning_name_card_view));
                meaning2.setText(nameDetail.getWordMap().get(name2).getMeaning());
                TextView strokes2 = ((TextView) secondCardView.findViewById(R.id.strokes_number_name_card_view));
                String s2 = String.format(getString(R.string.strokes_name_card_view), nameDetail.getWordMap().get(name2).getStrokes(), nameDetail.getWordMap().get(name2).getScore());
                strokes2.setText(s2);
                TextView subtitle2 = ((TextView) secondCardView.findViewById(R.id.subtitle_name_card_view));
                subtitle2.setText(nameDetail.getWordMap().get(name2).getPinyin());

                // Only two cards are needed for two characters, so the other two are removed from
                // layout.
                thirdCardView.setVisibility(View.GONE);
                fourthCardView.setVisibility(View.GONE);

            }

            //名字 2个字
            if (namesStr.length() == 3) {
                // With title "ABC", A goes to the top row and first card, B to the third row and
                // second card, C to the fourth row and third card; the second row and fourth card
                // are GONE.
                String name1 = namesStr.substring(0, 1);
                charView.setText(name1);
                // This line still writes the meaningView field, because the local of the same name
                // declared below is not yet in scope.
                meaningView.setText(nameDetail.getWordMap().get(name1).getCharacter());
                strokeView.setText(nameDetail.getWordMap().get(name1).getTone());
                secondRow.setVisibility(View.GONE);
                TextView chineseView = ((TextView) firstCardView.findViewById(R.id.font_name_card_view));
                chineseView.setText("[" + nameDetail.getWordMap().get(name1).getCharacter() + "]");
                TextView radicalView = ((TextView) firstCardView.findViewById(R.id.radical_name_card_view));
                radicalView.setText(nameDetail.getWordMap().get(name1).getRadical());
                // This local and the meaningView and subtitleView locals below shadow the fields
                // of the same names for the rest of this block; the fields are not changed here.
                TextView pinyinView = ((TextView) firstCardView.findViewById(R.id.pinyin_name_card_view));
                pinyinView.setText(nameDetail.getWordMap().get(name1).getTone());
                TextView meaningView = ((TextView) firstCardView.findViewById(R.id.meaning_name_card_view));
                meaningView.setText(nameDetail.getWordMap().get(name1).getMeaning());
                TextView strokesView = ((TextView) firstCardView.findViewById(R.id.strokes_number_name_card_view));
                String s = String.format(getString(R.string.strokes_name_card_view), nameDetail.getWordMap().get(name1).getStrokes(), nameDetail.getWordMap().get(name1).getScore());
                strokesView.setText(s);
                TextView subtitleView = ((TextView) firstCardView.findViewById(R.id.subtitle_name_card_view));
                subtitleView.setText(nameDetail.getWordMap().get(name1).getPinyin());

                // Set explicitly because the length-2 branch makes this row INVISIBLE; each branch
                // sets the visibility of the rows and cards it depends on.
                thirdRow.setVisibility(View.VISIBLE);
                String name2 = namesStr.substring(1, 2);
                thirdCharView.setText(name2);
                thirdMeaningView.setText(nameDetail.getWordMap().get(name2).getCharacter());
                thirdStrokeView.setText(nameDetail.getWordMap().get(name2).getTone());

                TextView chineseView2 = ((TextView) secondCardView.findViewById(R.id.font_name_card_view));
                chineseView2.setText("[" + nameDetail.getWordMap().get(name2).getCharacter() + "]");
                TextView radicalView2 = ((TextView) secondCardView.findViewById(R.id.radical_name_card_view));
                radicalView2.setText(nameDetail.getWordMap().get(name2).getRadical());
                TextView pinyinView2 = ((TextView) secondCardView.findViewById(R.id.pinyin_name_card_view));
                pinyinView2.setText(nameDetail.getWordMap().get(name2).getTone());
                TextView meaningView2 = ((TextView) secondCardView.findViewById(R.id.meaning_name_card_view));
                meaningView2.setText(nameDetail.getWordMap().get(name2).getMeaning());
                TextView strokesView2 = ((TextView) secondCardView.findViewById(R.id.strokes_number_name_card_view));
                String s2 = String.format(getString(R.string.strokes_name_card_view), nameDetail.getWordMap().get(name2).getStrokes(), nameDetail.getWordMap().get(name2).getScore());
                strokesView2.setText(s2);
                TextView subtitleView2 = ((TextView) secondCardView.findViewById(R.id.subtitle_name_card_view));
                subtitleView2.setText(nameDetail.getWordMap().get(name2).getPinyin());

                String name3 = namesStr.substring(2, 3);
                fourthCharView.setText(name3);
                fourthMeaningView.setText(nameDetail.getWordMap().get(name3).getCharacter());
                fourthStrokeView.setText(nameDetail.getWordMap().get(name3).getTone());

                // Made visible here because the length-2 branch sets this card GONE.
                thirdCardView.setVisibility(View.VISIBLE);
                TextView chineseView3 = ((TextView) thirdCardView.findViewById(R.id.font_name_card_view));
                chineseView3.setText("[" + nameDetail.getWordMap().get(name3).getCharacter() + "]");
                TextView radicalView3 = ((TextView) thirdCardView.findViewById(R.id.radical_name_card_view));
                radicalView3.setText(nameDetail.getWordMap().get(name3).getRadical());
                TextView pinyinView3 = ((TextView) thirdCardView.findViewById(R.id.pinyin_name_card_view));
                pinyinView3.setText(nameDetail.getWordMap().get(name3).getTone());
                TextView meaningView3 = ((TextView) thirdCardView.findViewById(R.id.meaning_name_card_view));
                meaningView3.setText(nameDetail.getWordMap().get(name3).getMeaning());
                TextView strokesView3 = ((TextView) thirdCardView.findViewById(R.id.strokes_number_name_card_view));
                String s3 = String.format(getString(R.string.strokes_name_card_view), nameDetail.getWordMap().get(name3).getStrokes(), nameDetail.getWordMap().get(name3).getScore());
                strokesView3.setText(s3);
                TextView subtitleView3 = ((TextView) thirdCardView.findViewById(R.id.subtitle_name_card_view));
                subtitleView3.setText(nameDetail.getWordMap().get(name3).getPinyin());

                // Three characters use three cards, so the fourth is removed from layout.
                fourthCardView.setVisibility(View.GONE);

            }

            //名字 3个字
            if (namesStr.length() == 4) {
                // With title "ABCD", A, B, C and D go to the first through fourth rows and cards,
                // and every row and card is made visible.
                String name1 = namesStr.substring(0, 1);
                charView.setText(name1);
                // Still the meaningView field; the local that shadows it is declared a few lines
                // below.
                meaningView.setText(nameDetail.getWordMap().get(name1).getCharacter());
                strokeView.setText(nameDetail.getWordMap().get(name1).getTone());

                TextView chineseView = ((TextView) firstCardView.findViewById(R.id.font_name_card_view));
                chineseView.setText("[" + nameDetail.getWordMap().get(name1).getCharacter() + "]");
                TextView radicalView = ((TextView) firstCardView.findViewById(R.id.radical_name_card_view));
                radicalView.setText(nameDetail.getWordMap().get(name1).getRadical());
                // Same shadowing as in the length-3 branch: pinyinView, meaningView and
                // subtitleView here are locals, not fields.
                TextView pinyinView = ((TextView) firstCardView.findViewById(R.id.pinyin_name_card_view));
                pinyinView.setText(nameDetail.getWordMap().get(name1).getTone());
                TextView meaningView = ((TextView) firstCardView.findViewById(R.id.meaning_name_card_view));
                meaningView.setText(nameDetail.getWordMap().get(name1).getMeaning());
                TextView strokesView = ((TextView) firstCardView.findViewById(R.id.strokes_number_name_card_view));
                String s = String.format(getString(R.string.strokes_name_card_view), nameDetail.getWordMap().get(name1).getStrokes(), nameDetail.getWordMap().get(name1).getScore());
                strokesView.setText(s);
                TextView subtitleView = ((TextView) firstCardView.findViewById(R.id.subtitle_name_card_view));
                subtitleView.setText(nameDetail.getWordMap().get(name1).getPinyin());

                // The only branch that shows the second row, since only four-character titles have
                // a fourth character.
                secondRow.setVisibility(View.VISIBLE);
                String name2 = namesStr.substring(1, 2);
                secondCharView.setText(name2);
                secondMeaningView.setText(nameDetail.getWordMap().get(name2).getCharacter());
                secondStrokeView.setText(nameDetail.getWordMap().get(name2).getTone());

                TextView chineseView2 = ((TextView) secondCardView.findViewById(R.id.font_name_card_view));
                chineseView2.setText("[" + nameDetail.getWordMap().get(name2).getCharacter() + "]");
                TextView radicalView2 = ((TextView) secondCardView.findViewById(R.id.radical_name_card_view));
                radicalView2.setText(nameDetail.getWordMap().get(name2).getRadical());
                TextView pinyinView2 = ((TextView) secondCardView.findViewById(R.id.pinyin_name_card_view));
                pinyinView2.setText(nameDetail.getWordMap().get(name2).getTone());
                TextView meaningView2 = ((TextView) secondCardView.findViewById(R.id.meaning_name_card_view));
                meaningView2.setText(nameDetail.getWordMap().get(name2).getMeaning());
                TextView strokesView2 = ((TextView) secondCardView.findViewById(R.id.strokes_number_name_card_view));
                String s2 = String.format(getString(R.string.strokes_name_card_view), nameDetail.getWordMap().get(name2).getStrokes(), nameDetail.getWordMap().get(name2).getScore());
                strokesView2.setText(s2);
                TextView subtitleView2 = ((TextView) secondCardView.findViewById(R.id.subtitle_name_card_view));
                subtitleView2.setText(nameDetail.getWordMap().get(name2).getPinyin());

                thirdRow.setVisibility(View.VISIBLE);
                String name3 = namesStr.substring(2, 3);
                thirdCharView.setText(name3);
                thirdMeaningView.setText(nameDetail.getWordMap().get(name3).getCharacter());
                thirdStrokeView.setText(nameDetail.getWordMap().get(name3).getTone());
                thirdCardView.setVisibility(View.VISIBLE);
                TextView chineseView3 = ((TextView) thirdCardView.findViewById(R.id.font_name_card_view));
                chineseView3.setText("[" + nameDetail.getWordMap().get(name3).getCharacter() + "]");
                TextView radicalView3 = ((TextView) thirdCardView.findViewById(R.id.radical_name_card_view));
                radicalView3.setText(nameDetail.getWordMap().get(name3).getRadical());
                TextView pinyinView3 = ((TextView) thirdCardView.findViewById(R.id.pinyin_name_card_view));
                pinyinView3.setText(nameDetail.getWordMap().get(name3).getTone());
                TextView meaningView3 = ((TextView) thirdCardView.findViewById(R.id.meaning_name_card_view));
                meaningView3.setText(nameDetail.getWordMap().get(name3).getMeaning());
                TextView strokesView3 = ((TextView) thirdCardView.findViewById(R.id.strokes_number_name_card_view));
                String s3 = String.format(getString(R.string.strokes_name_card_view), nameDetail.getWordMap().get(name3).getStrokes(), nameDetail.getWordMap().get(name3).getScore());
                strokesView3.setText(s3);
                TextView subtitleView3 = ((TextView) thirdCardView.findViewById(R.id.subtitle_name_card_view));
                subtitleView3.setText(nameDetail.getWordMap().get(name3).getPinyin());

                String name4 = namesStr.substring(3, 4);
                fourthCharView.setText(name4);
                fourthMeaningView.setText(nameDetail.getWordMap().get(name4).getCharacter());
                fourthStrokeView.setText(nameDetail.getWordMap().get(name4).getTone());
                // Made visible because the two- and three-character branches set this card GONE.
                fourthCardView.setVisibility(View.VISIBLE);
                TextView chineseView4 = ((TextView) fourthCardView.findViewById(R.id.font_name_card_view));
                chineseView4.setText("[" + nameDetail.getWordMap().get(name4).getCharacter() + "]");
                TextView radicalView4 = ((TextView) fourthCardView.findViewById(R.id.radical_name_card_view));
                radicalView4.setText(nameDetail.getWordMap().get(name4).getRadical());
                TextView pinyinView4 = ((TextView) fourthCardView.findViewById(R.id.pinyin_name_card_view));
                pinyinView4.setText(nameDetail.getWordMap().get(name4).getTone());
                TextView meaningView4 = ((TextView) fourthCardView.findViewById(R.id.meaning_name_card_view));
                meaningView4.setText(nameDetail.getWordMap().get(name4).getMeaning());
                TextView strokesView4 = ((TextView) fourthCardView.findViewById(R.id.strokes_number_name_card_view));
                String s4 = String.format(getString(R.string.strokes_name_card_view), nameDetail.getWordMap().get(name4).getStrokes(), nameDetail.getWordMap().get(name4).getScore());
                strokesView4.setText(s4);
                TextView subtitleView4 = ((TextView) fourthCardView.findViewById(R.id.subtitle_name_card_view));
                subtitleView4.setText(nameDetail.getWordMap().get(name4).getPinyin());


            }

            // The grid values are bound after the character cards and only when nameDetail is
            // non-null, so they also wait for the response.
            bindGridValues();

        }
    }

    /**
     * Fills the level card from nameDetail.nameParts and the five grid cards from
     * nameDetail.sections; each part is skipped when its container is null.
     */
    private void bindGridValues() {
        if (nameDetail != null) {
            if (nameDetail.nameParts != null) {
                String name = nameDetail.nameParts.last;
                if (!TextUtils.isEmpty(name)) {
                    // A non-empty nameParts.last must be at least three characters long, because
                    // substring(2, 3) reads the third one.
                    levelFirstCharView.setText(name.substring(0, 1));
                    levelSecondCharView.setText(name.substring(1, 2));
                    levelThirdCharView.setText(name.substring(2, 3));
                }
                pinyinView.setText(nameDetail.nameParts.middle);
                String level = nameDetail.nameParts.first;
                if (!TextUtils.isEmpty(level)) {
                    // Only the four listed levels set a background; any other value leaves the
                    // badge as the layout defines it.
                    if ("吉".equals(level)) {
                        levelBadge.setBackgroundResource(R.mipmap.jj_color);
                    } else if ("中吉".equals(level)) {
                        levelBadge.setBackgroundResource(R.mipmap.zj_color);
                    } else if ("小吉".equals(level)) {
                        levelBadge.setBackgroundResource(R.mipmap.xj_color);
                    } else if ("一般".equals(level)) {
                        levelBadge.setBackgroundResource(R.mipmap.yb_color);
                    }
                }
            }

            // Each of the five section fields must be non-null once sections exists, since every
            // one is read without a check.
            if (nameDetail != null && nameDetail.sections != null) {
                //天格
                tianGeTitleView.setText(gridLabels[0]);
                // The grid card gets score, jieYu and jiXiong from its section, while the title
                // and luck lines come from the fixed label arrays, not the response.
                tianGeStrokesView.setText(nameDetail.sections.tianGe.score);
                // The luck text is a fixed label per grid passed through
                // DeviceUtils.removeFortuneText with this activity as context.
                tianGeLuckView.setText(DeviceUtils.removeFortuneText(this, periodLabels[0]));
                tianGeMeaningView.setText(nameDetail.sections.tianGe.jieYu);
                tianGeSoundView.setText(nameDetail.sections.tianGe.jiXiong);
                //人格
                renGeTitleView.setText(gridLabels[1]);
                renGeStrokesView.setText(nameDetail.sections.renGe.score);
                renGeLuckView.setText(DeviceUtils.removeFortuneText(this, periodLabels[1]));
                renGeMeaningView.setText(nameDetail.sections.renGe.jieYu);
                renGeSoundView.setText(nameDetail.sections.renGe.jiXiong);
                //地格
                diGeTitleView.setText(gridLabels[2]);
                diGeStrokesView.setText(nameDetail.sections.diGe.score);
                diGeLuckView.setText(DeviceUtils.removeFortuneText(this, periodLabels[2]));
                diGeMeaningView.setText(nameDetail.sections.diGe.jieYu);
                diGeSoundView.setText(nameDetail.sections.diGe.jiXiong);
                //外格
                waiGeTitleView.setText(gridLabels[3]);
                waiGeStrokesView.setText(nameDetail.sections.waiGe.score);
                waiGeLuckView.setText(DeviceUtils.removeFortuneText(this, periodLabels[3]));
                waiGeMeaningView.setText(nameDetail.sections.waiGe.jieYu);
                waiGeSoundView.setText(nameDetail.sections.waiGe.jiXiong);
                //总格
                zongGeTitleView.setText(gridLabels[4]);
                zongGeStrokesView.setText(nameDetail.sections.zongGe.score);
                zongGeLuckView.setText(DeviceUtils.removeFortuneText(this, periodLabels[4]));
                zongGeMeaningView.setText(nameDetail.sections.zongGe.jieYu);
                zongGeSoundView.setText(nameDetail.sections.zongGe.jiXiong);

            }
        }
    }


    /**
     * Two halves of one hyphen-split candidate string, built in bindCharacterCards and handed to
     * NameAdapter.
     */
    public static class NamePair {
        public String firstPart;
        public String secondPart;
    }

    /**
     * Finds the summary rows inside the name card, hides the check image and shows nameIndex, then
     * calls bindCharacterCards, which has no data at this point and returns at once.
     */
    private void bindNameCard() {
        nameCardView = findViewById(R.id.name_card_detail_view);
        View checkView = nameCardView.findViewById(R.id.choosed_check_image);
        // INVISIBLE hides the check mark but keeps its space in the card.
        checkView.setVisibility(View.INVISIBLE);

        nameIndexView = (TextView) nameCardView.findViewById(R.id.name_index_view);
        // nameIndex already holds the intent extra, because onCreate reads it before calling
        // initViews.
        nameIndexView.setText(nameIndex);

        // First character
        charView = (TextView) nameCardView.findViewById(R.id.char_view);
        meaningView = (TextView) nameCardView.findViewById(R.id.first_meaning_view);
        strokeView = (TextView) nameCardView.findViewById(R.id.first_strokes_view);

        /*** first second rows--start ****/
        secondRow = nameCardView.findViewById(R.id.second_row);

        // Second
        secondCharView = (TextView) nameCardView.findViewById(R.id.second_char_view);
        secondMeaningView = (TextView) nameCardView.findViewById(R.id.second_meaning_view);
        secondStrokeView = (TextView) nameCardView.findViewById(R.id.second_strokes_view);

        // Third
        thirdRow = nameCardView.findViewById(R.id.third_row);
        thirdCharView = (TextView) nameCardView.findViewById(R.id.third_char_view);
        thirdMeaningView = (TextView) nameCardView.findViewById(R.id.third_meaning_view);
        thirdStrokeView = (TextView) nameCardView.findViewById(R.id.third_strokes_view);

        //fourth
        fourthCharView = (TextView) nameCardView.findViewById(R.id.fourth_char_view);
        fourthMeaningView = (TextView) nameCardView.findViewById(R.id.fourth_meaning_view);
        fourthStrokeView = (TextView) nameCardView.findViewById(R.id.fourth_strokes_view);
        // At this point recyclerView and the card views are still unset; the null check on
        // nameDetail is what lets this call pass safely.
        bindCharacterCards();
    }


    /**
     * Order matters only in that every view bindCharacterCards and bindGridValues use has been
     * found by the time this returns; the Handler binds data only after that.
     */
    private void initViews() {
        bindNameCard();
        bindHeaderViews();
        bindCardViews();
        bindFiveGrids();
        initRecyclerView();
    }

    /**
     * Fills the header from static AppConfig values, not from the response, so it does not wait
     * for the network; familyName appears converted in surnameView and unchanged in summaryView.
     */
    private void bindHeaderViews() {
        titleView = (TextView) findViewById(R.id.name_title_view);
        titleView.setText(AppConfig.titleText);
        surnameView = (TextView) findViewById(R.id.surname_view);
        surnameView.setText(AppConfig.toSurname(AppConfig.familyName));
        //小标题
        subtitleView = (TextView) findViewById(R.id.subtitle_view);
        subtitleView.setText(AppConfig.subtitleText);
        summaryView = (TextView) findViewById(R.id.summary_view);
        summaryView.setText(AppConfig.familyName);
    }

    /**
     * Stores the four character cards that bindCharacterCards fills and shows or hides.
     */
    private void bindCardViews() {
        firstCardView = findViewById(R.id.first_card_view);
        secondCardView = findViewById(R.id.second_card_view);
        thirdCardView = findViewById(R.id.third_card_view);
        fourthCardView = findViewById(R.id.fourth_card_view);
    }

    /**
     * Prepares the candidate list with a vertical layout, a fixed size hint and a divider drawn
     * from R.drawable.divider; the adapter is set later in bindCharacterCards.
     */
    private void initRecyclerView() {
        //获取RecyclerView控件
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);

        //设置RecyclerView布局
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        //如果可以确定每个Item的高度是固定的，设置这个选项可以提高性能
        recyclerView.setHasFixedSize(true);
        //设置分割线
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Closes this page.
     */
    @Override
    public void finishSelf(View view) {
        finish();
    }

    /**
     * Bridges the OkHttp callback thread to the main thread; it is assigned in onCreate before the
     * request starts.
     */
    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = this.getIntent();
        // -1 is used when the extra is missing, and that value is still sent to fetchNameDetail.
        nameId = intent.getIntExtra("key_name_id", -1);
        // Replaces the "001" default, with null if the extra is missing.
        nameIndex = intent.getStringExtra("key_name_index");
        // The dialog opens before the views are found and stays up until either network callback
        // dismisses it.
        showLoading();
        // On this first pass nameDetail is still null, so bindCharacterCards inside
        // bindNameCard returns without binding. Views used later by the handler are all found
        // here.
        initViews();
        // The callback reads this field once a response arrives, so it is assigned before the
        // request starts. The no-argument Handler uses the looper of the calling thread, which is
        // the main thread in onCreate, so handleMessage may update views.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message codes: 0 means nameDetail holds a parsed result and the cards can be
                // bound. 1 means the request failed or the response parsed to a NameInfo, and the
                // page shows a toast and closes.
                switch (msg.what) {
                    // Binds the characters, candidate list and grids from the nameDetail that
                    // onResponse stored before posting this code.
                    case 0:
                        bindCharacterCards();
                        break;

                    case 1:
                        // Uses the saved context field to show the failure text before the page
                        // closes.
                        Toast.makeText(context, "获取姓名信息失败", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            }
        };
        // The request starts after initViews and messageHandler, which its answer needs. The
        // callback runs on an OkHttp worker thread, so it touches no views directly and hands
        // results to messageHandler.
        NamingApi.fetchNameDetail(nameId, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Both callbacks dismiss the dialog first, so it closes whatever the outcome.
                dismissLoading();
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissLoading();
                // The whole body is read into one string; an OkHttp body can be consumed only
                // once. The HTTP status is not checked, so any response body goes to the parser.
                String recvStr = response.body().string();
                NamingLog.log("get nameDetail res =" + recvStr);
                // parseResponse must yield either a NameInfo, treated as failure, or a
                // NamingResult; the cast below assumes no other type is returned.
                Model model = new NameInfoResponse(recvStr).parseResponse();
                if (model instanceof NameInfo) {
                    // obtainMessage takes a Message from the pool with what set to 1, the failure
                    // code.
                    Message message = messageHandler.obtainMessage(1);
                    messageHandler.sendMessage(message);
                } else {
                    // nameDetail is stored before message 0 is posted, so when the Handler runs
                    // bindCharacterCards on the main thread the field already holds the result.
                    nameDetail = (NamingResult) model;
                    Message message = messageHandler.obtainMessage(0);
                    messageHandler.sendMessage(message);
                }
            }
        });
        // The page-show event is reported as soon as the request is started, without waiting for
        // it to finish.
        AnalyticsEvents.reportNameDetailPageShow();
    }

    @Override
    protected int getLayoutId() {
        // Layout resource holding every id that the find calls in this class look up.
        return R.layout.activity_name_detail;
    }


}
