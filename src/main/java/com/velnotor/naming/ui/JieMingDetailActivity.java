/*
 * Displays a Profile passed in the "name_info" intent extra. A header shows each character of the
 * result title with two strings looked up in the result's word map. Below it, a ViewPager with
 * tabs holds two fragments: UserAnalyzeFragment receives the whole Profile, and NameDetailFragment
 * receives only its NamingResult. onCreate must read the extra before initViews runs, because
 * every view is filled from it.
 */
package com.velnotor.naming.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnotor.naming.R;
import com.velnotor.naming.model.NamingResult;
import com.velnotor.naming.model.Profile;
import com.velnotor.naming.ui.adapter.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class JieMingDetailActivity extends BaseActivity implements NameDetailFragment.OnFragmentInteractionListener {

    private RelativeLayout headerLayout;
    private View dividerTop, dividerBottom;
    private View secondGroup;
    private View thirdGroup;
    private TextView firstCharText;
    private TextView firstCharPinyin;
    private TextView firstCharMeaning;
    private TextView secondCharText;
    private TextView secondCharPinyin;
    private TextView secondCharMeaning;
    private TextView thirdCharText;
    private TextView thirdCharPinyin;
    private TextView thirdCharMeaning;
    private TextView lastCharText;
    private TextView lastCharPinyin;
    private TextView lastCharMeaning;
    private Profile nameInfo;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<String> tabTitleList;
    private UserAnalyzeFragment analyzeFragment;
    private NameDetailFragment detailFragment;
    private List<Fragment> fragments;
    private FragmentAdapter pagerAdapter;
    /**
     * Tab titles; index 0 labels the analysis fragment and index 1 labels the detail fragment,
     * matching the order fragments are added below.
     */
    private String[] tabTitles = new String[] { "资料分析", "姓名解析"};

    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.first_item);
        // The header reuses a list-row layout, so clicks are disabled and its dividers are hidden.
        headerLayout.setClickable(false);
        dividerTop = headerLayout.findViewById(R.id.divider_top);
        dividerTop.setVisibility(View.INVISIBLE);
        dividerBottom = headerLayout.findViewById(R.id.divider_bottom);
        dividerBottom.setVisibility(View.GONE);
        firstCharText = (TextView) headerLayout.findViewById(R.id.tv_first_name);
        firstCharPinyin = (TextView) headerLayout.findViewById(R.id.tv_first_pinyin);
        firstCharMeaning = (TextView) headerLayout.findViewById(R.id.tv_first_meaning);
        secondGroup = headerLayout.findViewById(R.id.second_group);
        secondCharText = (TextView) headerLayout.findViewById(R.id.tv_second_name);
        secondCharPinyin = (TextView) headerLayout.findViewById(R.id.tv_second_pinyin);
        secondCharMeaning = (TextView) headerLayout.findViewById(R.id.tv_second_meaning);
        thirdGroup = headerLayout.findViewById(R.id.third_group);
        thirdCharText = (TextView) headerLayout.findViewById(R.id.tv_third_name);
        thirdCharPinyin = (TextView) headerLayout.findViewById(R.id.tv_third_pinyin);
        thirdCharMeaning = (TextView) headerLayout.findViewById(R.id.tv_third_meaning);
        lastCharText = (TextView) headerLayout.findViewById(R.id.tv_last_name);
        lastCharPinyin = (TextView) headerLayout.findViewById(R.id.tv_last_pinyin);
        lastCharMeaning = (TextView) headerLayout.findViewById(R.id.tv_last_meaning);

        NamingResult namingResult = nameInfo.getResult();
        String title = namingResult.getTitle();
        // The first character of the title always fills the first slot, whatever the title's
        // length.
        String firstName = title.substring(0,1);
        // The view named pinyin receives the word's getCharacter value, and the view named meaning
        // receives getTone; the same pairing is used for every slot.
        String firstNamePinyin = namingResult.getWordMap().get(firstName).getCharacter();
        String firstNameMeaning = namingResult.getWordMap().get(firstName).getTone();
        String secondName = "";
        String thirdName = "";
        String lastName = "";
        // Title length selects the slots. For 2, e.g. "AB", it shows first and last. For 3, "ABC",
        // it shows first, third (B) and last (C). For 4, "ABCD", it fills all four. Any other
        // length leaves group visibility unchanged and lastName empty.
        if (title.length() == 2) {
            lastName = title.substring(1, 2);
            secondGroup.setVisibility(View.GONE);
            thirdGroup.setVisibility(View.GONE);
        } else if (title.length() == 3) {
            secondGroup.setVisibility(View.GONE);
            thirdGroup.setVisibility(View.VISIBLE);
            thirdName = title.substring(1, 2);
            lastName = title.substring(2, 3);
        } else if (title.length() == 4) {
            secondName = title.substring(1, 2);
            thirdName = title.substring(2, 3);
            lastName = title.substring(3, 4);
            secondGroup.setVisibility(View.VISIBLE);
            thirdGroup.setVisibility(View.VISIBLE);
            // The second slot is filled only inside the four-character branch, since only that
            // case makes it visible.
            secondCharText.setText(secondName);
            secondCharPinyin.setText(namingResult.getWordMap().get(secondName).getCharacter());
            secondCharMeaning.setText(namingResult.getWordMap().get(secondName).getTone());
        }

        firstCharText.setText(firstName);
        firstCharPinyin.setText(firstNamePinyin);
        firstCharMeaning.setText(firstNameMeaning);

        // The third slot is filled only when a character was assigned to it, that is, for three-
        // or four-character titles.
        if (!TextUtils.isEmpty(thirdName)) {
            thirdCharText.setText(thirdName);
            thirdCharPinyin.setText(namingResult.getWordMap().get(thirdName).getCharacter());
            thirdCharMeaning.setText(namingResult.getWordMap().get(thirdName).getTone());
        }
        lastCharText.setText(lastName);
        // lastName is looked up for every length, including lengths where it stays empty.
        lastCharPinyin.setText(namingResult.getWordMap().get(lastName).getCharacter());
        lastCharMeaning.setText(namingResult.getWordMap().get(lastName).getTone());
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // The pager height is fixed at 70% of the screen height, for example 1344 px on a 1920 px
        // display.
        layoutParams.height = (int)(getResources().getDisplayMetrics().heightPixels * 0.7);
        viewPager.setLayoutParams(layoutParams);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabTitleList = new ArrayList<>();
        tabTitleList.add(tabTitles[0]);
        tabTitleList.add(tabTitles[1]);
        fragments = new ArrayList<>();

        analyzeFragment = new UserAnalyzeFragment();
        Bundle analyzeData = new Bundle();
        analyzeData.putString("title", tabTitles[0]);
        // Both fragments receive their data under the key "userInfo", but with different types:
        // the Profile here and its NamingResult below.
        analyzeData.putBoolean("hideBottomBtn", true);
        analyzeData.putSerializable("userInfo", nameInfo);
        analyzeFragment.setArguments(analyzeData);
        fragments.add(analyzeFragment);

        detailFragment = new NameDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("userInfo", nameInfo.getResult());
        detailFragment.setArguments(args);
        fragments.add(detailFragment);
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, tabTitleList);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the pager adapter, so tabs follow the fragment
        // order added above.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nameInfo =(Profile) getIntent().getSerializableExtra("name_info");
        initViews();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_name_jiming;
    }

}
