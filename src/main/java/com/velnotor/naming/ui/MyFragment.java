/*
 * Shows the user's avatar and a settings list whose first row is the account entry and whose other
 * rows are fixed links. initViews builds the list from two parallel title and subtitle arrays.
 * refreshUserItem keeps the first row's title in step with UserSession and runs on every resume
 * and after every NamingStatus event. The fragment registers with the default EventBus in onCreate
 * and unregisters in onDestroy, so it receives events for as long as the fragment exists,
 * including while its view is rebuilt. A click on the first row is routed by position, and a click
 * on any other row by its title text.
 */
package com.velnotor.naming.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;
import com.velnotor.naming.R;
import com.velnotor.naming.api.UserSession;
import com.velnotor.naming.status.FailureStatus;
import com.velnotor.naming.status.NamingStatus;
import com.velnotor.naming.status.SuccessStatus;
import com.velnotor.naming.http.PicassoHolder;
import com.velnotor.naming.model.SettingItem;
import com.velnotor.naming.ui.adapter.SettingsAdapter;
import com.velnotor.naming.util.ServerUrls;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends Fragment {
    private Context context;
    private ImageView avatarImage;
    private View rootView;
    private List<SettingItem> menuItems;
    private SettingsAdapter menuAdapter;
    /**
     * Parallel to menuSubtitles: item i takes title i and subtitle i, so both arrays must keep the
     * same length. When a user is logged in, initViews replaces index 0 with the nickname.
     */
    private String[] menuTitles = {"登录", "常见问题", "用户协议", "联系客服", "问题反馈", "关于我们"};
    private String[] menuSubtitles = {"", "", "", "QQ群：123456789", "", ""};
    public MyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the empty listener interface, or attaching throws.
        if (!(context instanceof OnMyFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
        context = getContext();
        // Paired with the unregister in onDestroy; the subscriber method below is called only
        // between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnMyFragmentInteractionListener {
    }

    /**
     * ThreadMode.MAIN delivers on the main thread whichever thread posts, so views can be changed
     * directly. A failure resets the avatar to the placeholder, and a success loads the avatar
     * only when a session with an avatar URL exists. Every event then refreshes the first row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamingStatus event) {
        if(event instanceof FailureStatus){
            avatarImage.setImageResource(R.mipmap.avatar_placeholder);
        }else if (event instanceof SuccessStatus) {
            if(UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getHeaderImageUrl() != null){
                RequestCreator requestCreator = PicassoHolder.getInstance().getPicasso()
                        .load(UserSession.getInstance().getHeaderImageUrl());
                requestCreator.placeholder(R.mipmap.avatar_placeholder);
                requestCreator.error(R.mipmap.avatar_placeholder_error);
                // Tagging with this fragment groups the request in Picasso so it can be paused or
                // cancelled by tag; passing a null callback means no result is reported back.
                requestCreator.tag(this);
                requestCreator.into(avatarImage, null);
            }
        }
        refreshUserItem();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Picks up login changes made on other screens while this one was hidden.
        refreshUserItem();
    }

    private void initViews() {
        avatarImage = (ImageView) rootView.findViewById(R.id.iv_header);
        // With no session or no URL, the image set in the layout stays.
        if(UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getHeaderImageUrl() != null){
            RequestCreator requestCreator = PicassoHolder.getInstance().getPicasso()
                    .load(UserSession.getInstance().getHeaderImageUrl());
            requestCreator.placeholder(R.mipmap.avatar_placeholder);
            requestCreator.error(R.mipmap.avatar_placeholder_error);
            requestCreator.tag(this);
            requestCreator.into(avatarImage, null);
        }
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.list_settings);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.list_item_divider));
        recyclerView.addItemDecoration(itemDecoration);
        // This writes into the shared array, so the nickname stays there; clicks on row 0 are
        // routed by position rather than title, so this does not change where they go.
        if(UserSession.getInstance().isLoggedIn()){
            menuTitles[0] = UserSession.getInstance().getNickName();
        }
        menuItems = new ArrayList<>();

        for (int i = 0, size = menuTitles.length; i < size; i ++) {
            SettingItem item = new SettingItem();
            item.setTitle(menuTitles[i]);
            item.setSubtitle(menuSubtitles[i]);
            menuItems.add(item);
        }
        menuAdapter = new SettingsAdapter(menuItems);
        menuAdapter.setOnItemClickListener(new SettingsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Row 0 opens the profile when logged in and the login screen otherwise. Other
                // rows are matched on title text, so renaming a title in menuTitles requires
                // changing the matching string here too.
                if (position == 0) {
                    if (UserSession.getInstance().isLoggedIn()) {
                        Intent i = new Intent(context, UserInfoActivity.class);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(context, LoginActivity.class);
                        startActivity(i);
                    }
                } else if("我的订单".equals(menuTitles[position])){
                    Intent i = new Intent(context, OrdersActivity.class);
                    startActivity(i);
                } else if("常见问题".equals(menuTitles[position])) {
                    // The row title also serves as the page title, and the page path is appended
                    // to ServerUrls.baseUrl.
                    Intent intent = new Intent(context, LoadWebActivity.class);
                    intent.putExtra("key_web_load_title", menuTitles[position]);
                    intent.putExtra("key_web_load_url", ServerUrls.baseUrl + "/questions.html");
                    startActivity(intent);
                } else if("用户协议".equals(menuTitles[position])) {
                    Intent intent = new Intent(context, LoadWebActivity.class);
                    intent.putExtra("key_web_load_title", menuTitles[position]);
                    intent.putExtra("key_web_load_url", ServerUrls.baseUrl + "/protocol.html");
                    startActivity(intent);
                } else if("问题反馈".equals(menuTitles[position])) {
                    Intent i = new Intent(context, FeedbackActivity.class);
                    startActivity(i);
                } else if("关于我们".equals(menuTitles[position])) {
                    Intent i = new Intent(context, AboutUsActivity.class);
                    startActivity(i);
                }
            }
        });
        recyclerView.setAdapter(menuAdapter);
    }

    /**
     * The null checks cover calls made before onCreateView built the list, such as an early event;
     * once the list is built, index 0 always exists because six items are added. When logged out,
     * the row shows the not_logged_in_tip string rather than the original first title.
     */
    private void refreshUserItem() {
        if (UserSession.getInstance().isLoggedIn()) {
            if (menuItems != null) {
                menuItems.get(0).setTitle(UserSession.getInstance().getNickName());
            }
        } else {
            if (menuItems != null) {
                menuItems.get(0).setTitle(context.getString(R.string.not_logged_in_tip));
            }
        }
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }
}
