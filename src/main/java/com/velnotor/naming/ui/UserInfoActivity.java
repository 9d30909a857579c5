/*
 * Shows the signed-in user's id and nickname in a divided list and offers a logout button. Both
 * values are read from UserSession once, when the activity is created. Logout clears the session
 * token, closes the screen and posts a FailureStatus on the default EventBus for whoever listens.
 */
package com.velnotor.naming.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velnotor.naming.R;
import com.velnotor.naming.api.UserSession;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.model.Tuple;
import com.velnotor.naming.status.FailureStatus;
import com.velnotor.naming.ui.adapter.LabelValueAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView logoutButton;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;


    private void initProfileList() {
        // tv_title is looked up inside the profile_title_bar view, so it finds that bar's own
        // title.
        TextView titleView = findViewById(R.id.profile_title_bar).findViewById(R.id.tv_title);
        titleView.setText(R.string.title_user_message);

        recyclerView = findViewById(R.id.user_info_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The divider between rows uses divider_blue_line instead of the default divider drawable.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_blue_line));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The rows appear in the order they are added here: user id first, then nickname.
        List<Tuple> infoList = new ArrayList<>();
        Tuple info = new Tuple();
        info.setKey("用户ID");
        info.setValue(UserSession.getInstance().getUserId());
        infoList.add(info);

        info = new Tuple();
        info.setKey("昵称");
        info.setValue(UserSession.getInstance().getNickName());
        infoList.add(info);


        LabelValueAdapter adapter = new LabelValueAdapter(infoList);
        // The listener is empty, so tapping a row does nothing.
        adapter.setOnItemClickListener(new LabelValueAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_logout) {
            // The token is cleared before the event is posted, so FailureStatus subscribers
            // already see a logged-out session.
            UserSession.getInstance().clearAccessToken();
            finish();
            EventBus.getDefault().post(new FailureStatus());
            NamingLog.log("post LogoutEvent");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up only after super.onCreate, so the layout from getLayoutId must
        // be in place by then.
        logoutButton = findViewById(R.id.tv_logout);
        logoutButton.setOnClickListener(this);
        initProfileList();
    }

    @Override
    protected int getLayoutId() {
        // Supplies the layout that holds tv_logout, profile_title_bar and user_info_list.
        return R.layout.activity_user_info;
    }

}
