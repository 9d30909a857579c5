/*
 * Fills a profile summary screen (name, birthday, gender and four chart fields) from either a
 * Profile argument or static AppConfig values. setArguments must run before onCreateView, because
 * it sets userInfo and hideBottomButton, which initViews reads. refresh re-runs the whole fill.
 * The bottom button switches the host UserAnalyzeActivity to its second tab.
 */
package com.velnotor.naming.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnotor.naming.R;
import com.velnotor.naming.model.Profile;
import com.velnotor.naming.util.AnalyticsEvents;
import com.velnotor.naming.util.AppConfig;
import com.velnotor.naming.util.BirthDateInfo;
import com.velnotor.naming.util.DeviceUtils;

public class UserAnalyzeFragment extends Fragment {
    private View rootView;

    private TextView nameView;
    private TextView idView;
    private TextView genderView;
    private TextView birthView;


    /**
     * Set only from the "userInfo" argument. When it is null, initViews falls back to AppConfig.
     */
    private Profile userInfo;
    /**
     * Defaults to false, so the analyze button shows unless the argument turns it off.
     */
    private boolean hideBottomButton = false;

    private void initViews() {

        nameView = rootView.findViewById(R.id.tv_name);
        idView = rootView.findViewById(R.id.tv_uuid);
        genderView = rootView.findViewById(R.id.tv_gender);
        birthView = rootView.findViewById(R.id.tv_birthday);

        TextView givenView = rootView.findViewById(R.id.tv_given);
        TextView surnameView = rootView.findViewById(R.id.tv_surname);
        TextView surnameTipView = rootView.findViewById(R.id.tv_surname_tip);
        TextView givenTipView = rootView.findViewById(R.id.tv_given_tip);
        // On Huawei devices the surname value and both tip labels are hidden, but the given-name
        // value stays visible.
        if (DeviceUtils.isHuawei(getActivity())) {
            surnameView.setVisibility(View.GONE);
            surnameTipView.setVisibility(View.GONE);
            givenTipView.setVisibility(View.GONE);
        }
        TextView nicknameView = rootView.findViewById(R.id.tv_nick_name);
        TextView remarkView = rootView.findViewById(R.id.tv_mark);


        // With a Profile passed in, name, gender and birthday still come from BirthDateInfo; only
        // bazi, wuxing, shengxiao and xingzuo come from the profile. Without one, every field
        // comes from AppConfig.
        if (userInfo != null) {
            nameView.setText(BirthDateInfo.name);
            // idView shows the formatted birthday, not a user id.
            idView.setText(AppConfig.formatBirthday(BirthDateInfo.solarDate));

            genderView.setText(BirthDateInfo.genderLabel);
            birthView.setText(BirthDateInfo.solarDate);

            givenView.setText(userInfo.getWuxing());
            surnameView.setText(userInfo.getBazi());
            nicknameView.setText(userInfo.getShengxiao());
            remarkView.setText(userInfo.getXingzuo());
        } else {

            nameView.setText(AppConfig.familyName);
            idView.setText(AppConfig.formatBirthday(AppConfig.bornDate));

            genderView.setText(AppConfig.gender);
            birthView.setText(AppConfig.bornDate);

            givenView.setText(AppConfig.wuxing);
            surnameView.setText(AppConfig.bazi);
            nicknameView.setText(AppConfig.shengxiao);
            remarkView.setText(AppConfig.xingzuo);
        }



        TextView toAnalyzeView = rootView.findViewById(R.id.bt_to_analyze);
        // The visibility is set explicitly in both branches, so refresh gives the right state even
        // if the flag changed.
        if (hideBottomButton) {
            toAnalyzeView.setVisibility(View.GONE);
        } else {
            toAnalyzeView.setVisibility(View.VISIBLE);
            // The cast needs the host activity to be a UserAnalyzeActivity; any other host throws
            // ClassCastException on tap. Index 1 selects its second tab.
            toAnalyzeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UserAnalyzeActivity) getActivity()).selectTab(1);
                }
            });
        }
    }

    /**
     * Valid only after onCreateView has set rootView. It looks the views up again and re-binds
     * every text and listener.
     */
    public void refresh() {
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_analyzing, container, false);
        initViews();
        // The show event is reported here at view creation and again in setUserVisibleHint
        // whenever the fragment becomes visible.
        AnalyticsEvents.reportUserAnalyzeFragmentShow();
        return rootView;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        if (bundle != null) {
            // getBoolean returns false when the key is missing.
            hideBottomButton = bundle.getBoolean("hideBottomBtn");
            // The cast expects a Profile under "userInfo"; a missing key gives null, which selects
            // the AppConfig path.
            userInfo = (Profile) bundle.getSerializable("userInfo");
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AnalyticsEvents.reportUserAnalyzeFragmentShow();
        }
    }
}
