/*
 * Shows the full breakdown of one naming result: a list built from the result's candidate strings,
 * one detail card per character of its title, a name grid with a rating badge, and five scored
 * grid cards. The data arrives once, as a serialized NamingResult passed through setArguments, and
 * is kept in nameInfo for the life of the fragment. onCreate stores the host activity as
 * hostContext. onCreateView then inflates the layout, binds every view field through initViews,
 * and fills them through showCharDetails, which ends by calling showNameInfo. Both fill methods
 * read fields that initViews binds, so they may only run after it.
 */
package com.velnotor.naming.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotor.naming.R;
import com.velnotor.naming.model.NamingResult;
import com.velnotor.naming.util.DeviceUtils;
import com.velnotor.naming.ui.adapter.NameAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement OnFragmentInteractionListener, or attaching the fragment
 * throws. Every view field below stays null until onCreateView has inflated rootView and run
 * initViews.
 */
public class NameDetailFragment extends Fragment {

    private RecyclerView itemList;
    private LinearLayoutManager layoutManager;
    private Context hostContext;
    /**
     * Bound inside summaryCard, which bindCharViews hides, so this text is not shown unless that
     * card is made visible.
     */
    private TextView codeText;//编号
    /**
     * Written into codeText once, at bind time. Nothing in this class changes it afterwards.
     */
    private String defaultCode = "001";//默认编号
    private TextView firstChar;//第一个字
    private TextView firstMeaning;
    private TextView firstStroke;
    /**
     * Set to GONE for titles of two or three characters and to VISIBLE for four, so a reused view
     * does not keep an earlier state.
     */
    private View firstRow;
    private TextView secondChar;
    private TextView secondMeaning;
    private TextView secondStroke;
    /**
     * Made INVISIBLE for two-character titles, which keeps its space, and VISIBLE for three or
     * four.
     */
    private View secondRow;
    private TextView thirdChar;
    private TextView thirdMeaning;
    private TextView thirdStroke;
    private TextView fourthChar;
    private TextView fourthMeaning;
    private TextView fourthStroke;

    private TextView nameChar1;//姓名格第一个字
    private TextView nameChar2;//姓名格第二个字
    private TextView nameChar3;//姓名格第三个字
    private TextView nameMeaning;
    /**
     * Only its background changes, and only for the four badge labels that showNameInfo
     * recognises.
     */
    private TextView badgeView;//徽标

    private TextView heavenLabel;//天格标识
    private TextView heavenValue;
    private TextView heavenMeaning;
    private TextView heavenPinyin;
    private TextView heavenExtra;
    private TextView personLabel;//人格标识
    private TextView personValue;
    private TextView personMeaning;
    private TextView personPinyin;
    private TextView personExtra;
    private TextView earthLabel;//地格标识
    private TextView earthValue;
    private TextView earthMeaning;
    private TextView earthPinyin;
    private TextView earthExtra;
    private TextView outerLabel;//外格标识
    private TextView outerValue;
    private TextView outerMeaning;
    private TextView outerPinyin;
    private TextView outerExtra;
    private TextView totalLabel;//总格标识
    private TextView totalValue;
    private TextView totalMeaning;
    private TextView totalPinyin;
    private TextView totalExtra;

    /**
     * The inflated layout. Every lookup in the bind methods starts from it, so it must be set
     * before initViews runs.
     */
    private View rootView;

    /**
     * The four per-character detail cards. They share the same child ids, so each field lookup in
     * showCharDetails is scoped to one card.
     */
    private View charCard1;
    private View charCard2;
    private View charCard3;
    private View charCard4;

    /**
     * Each entry is passed through DeviceUtils.removeFortuneText with hostContext before display,
     * so hostContext must already be set.
     */
    private String[] periodLabels = new String[]{"主掌祖传运势","主掌主体运势","主掌早年运势","主掌中年运势","主掌晚年运势"};//五格说明
    /**
     * gridLabels and periodLabels are parallel. Index i of each belongs to the same grid, in the order
     * heaven, person, earth, outer, total that showNameInfo uses for indices 0 to 4. Reordering
     * one array without the other pairs a label with the wrong explanation.
     */
    private String[] gridLabels = new String[]{"天格","人格","地格","外格","总格"};//五格标识
    /**
     * Assigned only in setArguments. It stays null if no arguments were given, and both show
     * methods then skip their data.
     */
    private NamingResult nameInfo;//姓名信息

    /**
     * The card that holds the first to fourth character rows. bindCharViews hides it with GONE.
     */
    private View summaryCard;

    //初始化view
    private void initViews(){
        // Hidden before anything else is bound. The other steps need rootView, so initViews must
        // follow the inflate in onCreateView.
        rootView.findViewById(R.id.top_tip_bar).setVisibility(View.GONE);
        setupRecycler();//初始化Recycler
        initPlaceholder();
        bindCharCards();//绑定字卡片
        bindCharViews();
        bindGridViews();//绑定五格
    }
//初始化Recycler
private void setupRecycler() {
    // setupRecycler uses rootView and hostContext, so it must run after onCreateView has inflated
    // the layout and after onCreate has set the context.
    itemList = rootView.findViewById(R.id.name_platoon);
    // Uses hostContext, so this must run after onCreate has set it.
    layoutManager = new LinearLayoutManager(hostContext);
    itemList.setLayoutManager(layoutManager);
    // Tells RecyclerView that adapter changes do not resize the list, so it can skip a full
    // relayout when items change.
    itemList.setHasFixedSize(true);
    // Turns off nested scrolling, so the list does not join a parent's nested scroll as its own
    // scrolling child.
    itemList.setNestedScrollingEnabled(false);
    DividerItemDecoration divider = new DividerItemDecoration(hostContext, DividerItemDecoration.VERTICAL);
    // DividerItemDecoration.setDrawable rejects a null drawable with IllegalArgumentException, so
    // this drawable resource must resolve.
    Drawable drawable = ContextCompat.getDrawable(hostContext, R.drawable.recycler_divider);
    divider.setDrawable(drawable);
    itemList.addItemDecoration(divider);
}

    //绑定字卡片
    private void bindCharCards() {
        // The layout must contain all four ids, because showCharDetails calls findViewById on each
        // card without a null check.
        charCard1 = rootView.findViewById(R.id.char_item_1);
        charCard2 = rootView.findViewById(R.id.char_item_2);
        charCard3 = rootView.findViewById(R.id.char_item_3);
        charCard4 = rootView.findViewById(R.id.char_item_4);
    }
    /**
     * Binds the rows of the summary card. Lookups are scoped to summaryCard, so the ids need only
     * be unique inside it.
     */
    private void bindCharViews(){
        summaryCard = rootView.findViewById(R.id.custom_tip);
        summaryCard.setVisibility(View.GONE);

        View topText = summaryCard.findViewById(R.id.top_text);
        // INVISIBLE keeps the space this view takes in the layout, while GONE on summaryCard
        // removes the whole card.
        topText.setVisibility(View.INVISIBLE);
        this.codeText = summaryCard.findViewById(R.id.number_code);//编号
        this.codeText.setText(this.defaultCode);
        this.firstChar = summaryCard.findViewById(R.id.nickname_char1);
        this.firstMeaning = summaryCard.findViewById(R.id.meaning_char1);
        this.firstStroke = summaryCard.findViewById(R.id.stroke_char1);
        this.firstRow = summaryCard.findViewById(R.id.char1_row);
        this.secondChar = summaryCard.findViewById(R.id.nickname_char2);
        this.secondMeaning = summaryCard.findViewById(R.id.meaning_char2);
        this.secondStroke = summaryCard.findViewById(R.id.stroke_char2);
        this.secondRow = summaryCard.findViewById(R.id.char2_row);
        this.thirdChar = summaryCard.findViewById(R.id.nickname_char3);
        this.thirdMeaning = summaryCard.findViewById(R.id.meaning_char3);
        this.thirdStroke = summaryCard.findViewById(R.id.stroke_char3);
        this.fourthChar = summaryCard.findViewById(R.id.nickname_char4);
        this.fourthMeaning = summaryCard.findViewById(R.id.meaning_char4);
        this.fourthStroke = summaryCard.findViewById(R.id.stroke_char4);
    }

    //绑定姓名五格
    private void bindGridViews() {
        // All five grid cards reuse the same child ids, for example grid_label and grid_value.
        // Searching inside each card is what keeps their fields apart, and a card missing from the
        // layout would make the next lookup throw.
        View nameGrid = rootView.findViewById(R.id.name_card);//姓名卡片
        badgeView = nameGrid.findViewById(R.id.name_badge);//徽标
        this.nameChar1 = nameGrid.findViewById(R.id.name_pin1);//第一个字
        this.nameChar2 = nameGrid.findViewById(R.id.name_pin2);//第二个字
        this.nameChar3 = nameGrid.findViewById(R.id.name_pin3);//第三个字
        this.nameMeaning = nameGrid.findViewById(R.id.name_meaning);

        View heavenGrid = rootView.findViewById(R.id.heaven_card);//天格卡片
        this.heavenLabel = heavenGrid.findViewById(R.id.grid_label);//天格标识
        this.heavenValue = heavenGrid.findViewById(R.id.grid_value);
        this.heavenMeaning = heavenGrid.findViewById(R.id.grid_meaning);
        this.heavenPinyin = heavenGrid.findViewById(R.id.grid_pinyin);
        this.heavenExtra = heavenGrid.findViewById(R.id.grid_extra);

        View personGrid = rootView.findViewById(R.id.person_card);//人格卡片
        this.personLabel = personGrid.findViewById(R.id.grid_label);//人格标识
        this.personValue = personGrid.findViewById(R.id.grid_value);
        this.personMeaning = personGrid.findViewById(R.id.grid_meaning);
        this.personPinyin = personGrid.findViewById(R.id.grid_pinyin);
        this.personExtra = personGrid.findViewById(R.id.grid_extra);

        View earthGrid = rootView.findViewById(R.id.earth_card);//地格卡片
        this.earthLabel = earthGrid.findViewById(R.id.grid_label);//地格标识
        this.earthValue = earthGrid.findViewById(R.id.grid_value);
        this.earthMeaning = earthGrid.findViewById(R.id.grid_meaning);
        this.earthPinyin = earthGrid.findViewById(R.id.grid_pinyin);
        this.earthExtra = earthGrid.findViewById(R.id.grid_extra);

        View outerGrid = rootView.findViewById(R.id.outer_card);//外格卡片
        this.outerLabel = outerGrid.findViewById(R.id.grid_label);//外格标识
        this.outerValue = outerGrid.findViewById(R.id.grid_value);
        this.outerMeaning = outerGrid.findViewById(R.id.grid_meaning);
        this.outerPinyin = outerGrid.findViewById(R.id.grid_pinyin);
        this.outerExtra = outerGrid.findViewById(R.id.grid_extra);

        View totalGrid = rootView.findViewById(R.id.total_card);//总格卡片
        this.totalLabel = totalGrid.findViewById(R.id.grid_label);//总格标识
        this.totalValue = totalGrid.findViewById(R.id.grid_value);
        this.totalMeaning = totalGrid.findViewById(R.id.grid_meaning);
        this.totalPinyin = totalGrid.findViewById(R.id.grid_pinyin);
        this.totalExtra = totalGrid.findViewById(R.id.grid_extra);
    }

    private void initPlaceholder() {
    }

    //显示姓名格与五格信息
    private void showNameInfo(){
        // Both levels are checked, because nameParts can be absent even when nameInfo is present.
        // The grid sections are checked separately below.
        if(nameInfo != null){
            if(nameInfo.nameParts != null){
                String full_name = nameInfo.nameParts.last;
                //设置姓名格
                if(!TextUtils.isEmpty(full_name)){
                    // The name must have at least three characters, or substring throws
                    // StringIndexOutOfBoundsException. For example, "甲乙丙" fills the three slots
                    // with 甲, 乙 and 丙, a fourth character would be ignored, and "甲乙" throws on the
                    // third call.
                    this.nameChar1.setText(full_name.substring(0,1));//第一个字
                    this.nameChar2.setText(full_name.substring(1,2));//第二个字
                    this.nameChar3.setText(full_name.substring(2,3));//第三个字
                }
                // Runs even when the name is empty. A null middle part leaves the TextView empty,
                // since TextView shows null as an empty string.
                this.nameMeaning.setText(nameInfo.nameParts.middle);
                //设置徽标
                String badgeStr = nameInfo.nameParts.first;
                // The badge is set only when the label equals one of the four exact strings. Any
                // other label keeps the background from the layout.
                if(!TextUtils.isEmpty(badgeStr)){
                    // Mapping: 吉 to first_class_flag, 中吉 to normal_flag, 小吉 to pre_first_class,
                    // and 一般 to pre_normal_flag.
                    if("吉".equals(badgeStr)){
                        this.badgeView.setBackgroundResource(R.drawable.first_class_flag);
                    }else if("中吉".equals(badgeStr)){
                        this.badgeView.setBackgroundResource(R.drawable.normal_flag);
                    }else if("小吉".equals(badgeStr)){
                        this.badgeView.setBackgroundResource(R.drawable.pre_first_class);
                    }else if("一般".equals(badgeStr)){
                        this.badgeView.setBackgroundResource(R.drawable.pre_normal_flag);
                    }
                }
            }
        }
        // Once sections is non-null, each of its five grids must also be non-null, or the field
        // access throws NullPointerException.
        if(nameInfo != null && nameInfo.sections != null){
            //填充天格值
            this.heavenLabel.setText(gridLabels[0]);//天格标识
            // Each grid card gets its label from gridLabels, its explanation from periodLabels,
            // and its score, jieYu and jiXiong values from the matching section: tianGe, renGe,
            // diGe, waiGe or zongGe, in that order.
            this.heavenValue.setText(nameInfo.sections.tianGe.score);
            // The explanation text comes from the fixed periodLabels entry, not from nameInfo, so it
            // is the same for every name.
            this.heavenMeaning.setText(DeviceUtils.removeFortuneText(hostContext,periodLabels[0]));
            this.heavenPinyin.setText(nameInfo.sections.tianGe.jieYu);
            this.heavenExtra.setText(nameInfo.sections.tianGe.jiXiong);
            //填充人格数值
            this.personLabel.setText(gridLabels[1]);//人格标识
            this.personValue.setText(nameInfo.sections.renGe.score);
            this.personMeaning.setText(DeviceUtils.removeFortuneText(hostContext,periodLabels[1]));
            this.personPinyin.setText(nameInfo.sections.renGe.jieYu);
            this.personExtra.setText(nameInfo.sections.renGe.jiXiong);
            //填充地格值
            this.earthLabel.setText(gridLabels[2]);//地格标识
            this.earthValue.setText(nameInfo.sections.diGe.score);
            this.earthMeaning.setText(DeviceUtils.removeFortuneText(hostContext,periodLabels[2]));
            this.earthPinyin.setText(nameInfo.sections.diGe.jieYu);
            this.earthExtra.setText(nameInfo.sections.diGe.jiXiong);
            //填充外格值
            this.outerLabel.setText(gridLabels[3]);//外格标识
            this.outerValue.setText(nameInfo.sections.waiGe.score);
            this.outerMeaning.setText(DeviceUtils.removeFortuneText(hostContext,periodLabels[3]));
            this.outerPinyin.setText(nameInfo.sections.waiGe.jieYu);
            this.outerExtra.setText(nameInfo.sections.waiGe.jiXiong);
            //填充总格值
            this.totalLabel.setText(gridLabels[4]);//总格标识
            this.totalValue.setText(nameInfo.sections.zongGe.score);
            this.totalMeaning.setText(DeviceUtils.removeFortuneText(hostContext,periodLabels[4]));
            this.totalPinyin.setText(nameInfo.sections.zongGe.jieYu);
            this.totalExtra.setText(nameInfo.sections.zongGe.jiXiong);
        }
    }

    //显示各字详情
    private void showCharDetails(){
        //如果获取到数据
        if(nameInfo != null){
            // Rebuilt from scratch on each call, so the list never keeps rows from an earlier
            // result.
            List<NameDetailActivity.NamePair> titles = new ArrayList<NameDetailActivity.NamePair>();
            //每项格式为"前半-后半"
            List<String> candidate = nameInfo.getCandidates();
            // Each candidate must contain a dash. "甲-乙" gives firstPart 甲 and secondPart 乙. In
            // "甲-乙-丙" the part after the second dash is dropped. "甲" or "甲-" split into a single
            // element, because split drops trailing empty strings, so t[1] throws
            // ArrayIndexOutOfBoundsException.
            for(String temp:candidate){
                String[] t = temp.split("-");
                NameDetailActivity.NamePair p = new NameDetailActivity.NamePair();
                p.firstPart = t[0];
                p.secondPart = t[1];
                titles.add(p);
            }
            // A new adapter replaces any earlier one. The list depends on setupRecycler having set
            // the layout manager first.
            NameAdapter recommendedNameAdapter = new NameAdapter(titles);
            itemList.setAdapter(recommendedNameAdapter);
            // getTitle must not return null, because length() is called on it. Titles of any
            // length other than two to four match no branch and leave the character views as they
            // were.
            String title = nameInfo.getTitle();
            // Across the three branches, the first character always goes to the first slot and the
            // last character always goes to the fourth slot. Middle characters fill the second and
            // third slots. Each character must have an entry in getWordMap(), because the entry is
            // used directly.
            if(title.length() == 2){
                //设置第一个字
                String char1 = title.substring(0,1);
                firstChar.setText(char1);
                firstMeaning.setText(nameInfo.getWordMap().get(char1).getCharacter());
                firstStroke.setText(nameInfo.getWordMap().get(char1).getTone());
                // With fewer than four characters, the first row is hidden. Only the
                // four-character branch makes it visible again.
                firstRow.setVisibility(View.GONE);
                //设置详细信息内第一个字
                TextView charItem = charCard1.findViewById(R.id.char_name);
                charItem.setText("["+nameInfo.getWordMap().get(char1).getCharacter()+"]");
                charItem = charCard1.findViewById(R.id.radical_value);
                charItem.setText(nameInfo.getWordMap().get(char1).getRadical());
                charItem = charCard1.findViewById(R.id.tone_value);
                charItem.setText(nameInfo.getWordMap().get(char1).getTone());
                charItem = charCard1.findViewById(R.id.stroke_text);
                // format_stroke_score receives two arguments, the stroke count and then the score.
                // Its placeholders must accept the types these getters return, or String.format
                // throws.
                String str = String.format(getString(R.string.format_stroke_score),nameInfo.getWordMap().get(char1).getStrokes(),nameInfo.getWordMap().get(char1).getScore());
                charItem.setText(str);
                charItem = charCard1.findViewById(R.id.concept_text);
                charItem.setText(nameInfo.getWordMap().get(char1).getMeaning());
                charItem = charCard1.findViewById(R.id.pinyin_text);
                charItem.setText(nameInfo.getWordMap().get(char1).getPinyin());
                //设置第二个字
                secondRow.setVisibility(View.INVISIBLE);
                String char2 = title.substring(1,2);
                // With two characters, the second one goes into the fourth slot, not the second,
                // matching the rule that the last character always sits in the fourth slot.
                fourthChar.setText(char2);
                fourthMeaning.setText(nameInfo.getWordMap().get(char2).getCharacter());
                fourthStroke.setText(nameInfo.getWordMap().get(char2).getTone());
                //设置详细信息内第二个字
                charItem = charCard2.findViewById(R.id.char_name);
                charItem.setText("["+nameInfo.getWordMap().get(char2).getCharacter()+"]");
                charItem = charCard2.findViewById(R.id.radical_value);
                charItem.setText(nameInfo.getWordMap().get(char2).getRadical());
                charItem = charCard2.findViewById(R.id.tone_value);
                charItem.setText(nameInfo.getWordMap().get(char2).getTone());
                charItem = charCard2.findViewById(R.id.stroke_text);
                str = String.format(getString(R.string.format_stroke_score),nameInfo.getWordMap().get(char2).getStrokes(),nameInfo.getWordMap().get(char2).getScore());
                charItem.setText(str);
                charItem = charCard2.findViewById(R.id.concept_text);
                charItem.setText(nameInfo.getWordMap().get(char2).getMeaning());
                charItem = charCard2.findViewById(R.id.pinyin_text);
                charItem.setText(nameInfo.getWordMap().get(char2).getPinyin());
                //隐藏第三、四字卡片
                charCard3.setVisibility(View.GONE);
                charCard4.setVisibility(View.GONE);
            }
            // Second character to the third slot and third character to the fourth. The second row
            // is shown and the first row hidden.
            if(title.length() == 3){
                //设置第一个字
                String char1 = title.substring(0,1);//第一个字
                firstChar.setText(char1);
                firstMeaning.setText(nameInfo.getWordMap().get(char1).getCharacter());
                firstStroke.setText(nameInfo.getWordMap().get(char1).getTone());
                firstRow.setVisibility(View.GONE);
                //设置详细信息内第一个字
                TextView charItem = charCard1.findViewById(R.id.char_name);
                charItem.setText("["+nameInfo.getWordMap().get(char1).getCharacter()+"]");
                charItem = charCard1.findViewById(R.id.radical_value);
                charItem.setText(nameInfo.getWordMap().get(char1).getRadical());
                charItem = charCard1.findViewById(R.id.tone_value);
                charItem.setText(nameInfo.getWordMap().get(char1).getTone());
                charItem = charCard1.findViewById(R.id.stroke_text);
                String str = String.format(getString(R.string.format_stroke_score),nameInfo.getWordMap().get(char1).getStrokes(),nameInfo.getWordMap().get(char1).getScore());
                charItem.setText(str);
                charItem = charCard1.findViewById(R.id.concept_text);
                charItem.setText(nameInfo.getWordMap().get(char1).getMeaning());
                charItem = charCard1.findViewById(R.id.pinyin_text);
                charItem.setText(nameInfo.getWordMap().get(char1).getPinyin());
                //设置第二个字
                secondRow.setVisibility(View.VISIBLE);
                String char2 = title.substring(1,2);
                thirdChar.setText(char2);
                thirdMeaning.setText(nameInfo.getWordMap().get(char2).getCharacter());
                thirdStroke.setText(nameInfo.getWordMap().get(char2).getTone());
                //设置详细信息内第二个字
                charItem = charCard2.findViewById(R.id.char_name);
                charItem.setText("["+nameInfo.getWordMap().get(char2).getCharacter()+"]");
                charItem = charCard2.findViewById(R.id.radical_value);
                charItem.setText(nameInfo.getWordMap().get(char2).getRadical());
                charItem = charCard2.findViewById(R.id.tone_value);
                charItem.setText(nameInfo.getWordMap().get(char2).getTone());
                charItem = charCard2.findViewById(R.id.stroke_text);
                str = String.format(getString(R.string.format_stroke_score),nameInfo.getWordMap().get(char2).getStrokes(),nameInfo.getWordMap().get(char2).getScore());
                charItem.setText(str);
                charItem = charCard2.findViewById(R.id.concept_text);
                charItem.setText(nameInfo.getWordMap().get(char2).getMeaning());
                charItem = charCard2.findViewById(R.id.pinyin_text);
                charItem.setText(nameInfo.getWordMap().get(char2).getPinyin());

                //设置第三个字
                String char3 = title.substring(2,3);
                fourthChar.setText(char3);
                fourthMeaning.setText(nameInfo.getWordMap().get(char3).getCharacter());
                fourthStroke.setText(nameInfo.getWordMap().get(char3).getTone());
                //设置详细信息内第三个字
                charCard3.setVisibility(View.VISIBLE);
                charItem = charCard3.findViewById(R.id.char_name);
                charItem.setText("["+nameInfo.getWordMap().get(char3).getCharacter()+"]");
                charItem = charCard3.findViewById(R.id.radical_value);
                charItem.setText(nameInfo.getWordMap().get(char3).getRadical());
                charItem = charCard3.findViewById(R.id.tone_value);
                charItem.setText(nameInfo.getWordMap().get(char3).getTone());
                charItem = charCard3.findViewById(R.id.stroke_text);
                str = String.format(getString(R.string.format_stroke_score),nameInfo.getWordMap().get(char3).getStrokes(),nameInfo.getWordMap().get(char3).getScore());
                charItem.setText(str);
                charItem = charCard3.findViewById(R.id.concept_text);
                charItem.setText(nameInfo.getWordMap().get(char3).getMeaning());
                charItem = charCard3.findViewById(R.id.pinyin_text);
                charItem.setText(nameInfo.getWordMap().get(char3).getPinyin());
                //隐藏第四个字卡片
                charCard4.setVisibility(View.GONE);
            }
            // All four slots and all four cards are used. Each visibility is set to VISIBLE,
            // undoing what a shorter title may have hidden.
            if(title.length() == 4){
                //设置第一个字
                String char1 = title.substring(0,1);//第一个字
                firstChar.setText(char1);
                firstMeaning.setText(nameInfo.getWordMap().get(char1).getCharacter());
                firstStroke.setText(nameInfo.getWordMap().get(char1).getTone());
                TextView charItem = charCard1.findViewById(R.id.char_name);
                charItem.setText("["+nameInfo.getWordMap().get(char1).getCharacter()+"]");
                charItem = charCard1.findViewById(R.id.radical_value);
                charItem.setText(nameInfo.getWordMap().get(char1).getRadical());
                charItem = charCard1.findViewById(R.id.tone_value);
                charItem.setText(nameInfo.getWordMap().get(char1).getTone());
                charItem = charCard1.findViewById(R.id.stroke_text);
                String str = String.format(getString(R.string.format_stroke_score),nameInfo.getWordMap().get(char1).getStrokes(),nameInfo.getWordMap().get(char1).getScore());
                charItem.setText(str);
                charItem = charCard1.findViewById(R.id.concept_text);
                charItem.setText(nameInfo.getWordMap().get(char1).getMeaning());
                charItem = charCard1.findViewById(R.id.pinyin_text);
                charItem.setText(nameInfo.getWordMap().get(char1).getPinyin());
                //设置第二个字
                firstRow.setVisibility(View.VISIBLE);
                String char2 = title.substring(1,2);
                secondChar.setText(char2);
                secondMeaning.setText(nameInfo.getWordMap().get(char2).getCharacter());
                secondStroke.setText(nameInfo.getWordMap().get(char2).getTone());

                charItem = charCard2.findViewById(R.id.char_name);
                charItem.setText("["+nameInfo.getWordMap().get(char2).getCharacter()+"]");
                charItem = charCard2.findViewById(R.id.radical_value);
                charItem.setText(nameInfo.getWordMap().get(char2).getRadical());
                charItem = charCard2.findViewById(R.id.tone_value);
                charItem.setText(nameInfo.getWordMap().get(char2).getTone());
                charItem = charCard2.findViewById(R.id.stroke_text);
                str = String.format(getString(R.string.format_stroke_score),nameInfo.getWordMap().get(char2).getStrokes(),nameInfo.getWordMap().get(char2).getScore());
                charItem.setText(str);
                charItem = charCard2.findViewById(R.id.concept_text);
                charItem.setText(nameInfo.getWordMap().get(char2).getMeaning());
                charItem = charCard2.findViewById(R.id.pinyin_text);
                charItem.setText(nameInfo.getWordMap().get(char2).getPinyin());
                //设置第三个字
                secondRow.setVisibility(View.VISIBLE);
                String char3 = title.substring(2,3);
                thirdChar.setText(char3);
                thirdMeaning.setText(nameInfo.getWordMap().get(char3).getCharacter());
                thirdStroke.setText(nameInfo.getWordMap().get(char3).getTone());
                charCard3.setVisibility(View.VISIBLE);
                charItem = charCard3.findViewById(R.id.char_name);
                charItem.setText("["+nameInfo.getWordMap().get(char3).getCharacter()+"]");
                charItem = charCard3.findViewById(R.id.radical_value);
                charItem.setText(nameInfo.getWordMap().get(char3).getRadical());
                charItem = charCard3.findViewById(R.id.tone_value);
                charItem.setText(nameInfo.getWordMap().get(char3).getTone());
                charItem = charCard3.findViewById(R.id.stroke_text);
                str = String.format(getString(R.string.format_stroke_score),nameInfo.getWordMap().get(char3).getStrokes(),nameInfo.getWordMap().get(char3).getScore());
                charItem.setText(str);
                charItem = charCard3.findViewById(R.id.concept_text);
                charItem.setText(nameInfo.getWordMap().get(char3).getMeaning());
                charItem = charCard3.findViewById(R.id.pinyin_text);
                charItem.setText(nameInfo.getWordMap().get(char3).getPinyin());
                //设置第四个字
                String char4 = title.substring(3,4);
                fourthChar.setText(char4);
                fourthMeaning.setText(nameInfo.getWordMap().get(char4).getCharacter());
                fourthStroke.setText(nameInfo.getWordMap().get(char4).getTone());
                // Card 4 is hidden by both shorter branches, so it must be shown again here.
                charCard4.setVisibility(View.VISIBLE);
                charItem = charCard4.findViewById(R.id.char_name);
                charItem.setText("["+nameInfo.getWordMap().get(char4).getCharacter()+"]");
                charItem = charCard4.findViewById(R.id.radical_value);
                charItem.setText(nameInfo.getWordMap().get(char4).getRadical());
                charItem = charCard4.findViewById(R.id.tone_value);
                charItem.setText(nameInfo.getWordMap().get(char4).getTone());
                charItem = charCard4.findViewById(R.id.stroke_text);
                str = String.format(getString(R.string.format_stroke_score),nameInfo.getWordMap().get(char4).getStrokes(),nameInfo.getWordMap().get(char4).getScore());
                charItem.setText(str);
                charItem = charCard4.findViewById(R.id.concept_text);
                charItem.setText(nameInfo.getWordMap().get(char4).getMeaning());
                charItem = charCard4.findViewById(R.id.pinyin_text);
                charItem.setText(nameInfo.getWordMap().get(char4).getPinyin());
            }
        }
        // Runs even when nameInfo is null. showNameInfo makes its own null checks and then leaves
        // the grid views as inflated.
        this.showNameInfo();//显示姓名基本信息
    }

    //宿主Activity须实现此接口
    public interface OnFragmentInteractionListener {

    }

    /**
     * Fails fast with RuntimeException when the host context does not implement
     * OnFragmentInteractionListener, naming that context in the message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener ofil = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs before onCreateView, which is why hostContext is set here and not later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
        // hostContext is null before onCreate, so setupRecycler and the toast depend on running
        // after this line.
        this.hostContext = getActivity();
        // A Handler created with no arguments uses the looper of the current thread, which is the
        // main thread during onCreate. Message what 0 refills the details, 1 shows a failure
        // toast, and any other value is ignored.
        new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                    case 0:
                        // Calls the same fill path as onCreateView, so it touches bound views and
                        // depends on onCreateView having run.
                        showCharDetails();
                        break;
                    case 1:
                        Toast.makeText(hostContext,"获取姓名信息失败",Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        };
    }
    //填充布局文件
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself. The
        // container supplies only layout parameters.
        this.rootView = inflater.inflate(R.layout.custom_name,container,false);
        this.initViews();//初始化卡片
        // Must come after initViews, because it writes into the fields that initViews binds.
        this.showCharDetails();
        return this.rootView;
    }
    //Activity传递数据给Fragment
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if(args != null){
            // The value stored under "userInfo" must be a NamingResult, or the cast throws
            // ClassCastException. A missing key gives null. This must happen before onCreateView,
            // since that method reads nameInfo.
            this.nameInfo = (NamingResult) args.getSerializable("userInfo");//获取姓名信息
        }
    }
}
