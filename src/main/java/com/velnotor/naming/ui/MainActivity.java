/*
 * Hosts the four tab fragments through BottomBar, plus a title bar whose text opens a share popup.
 * It implements each fragment's listener interface because the fragments check their host on
 * attach, as JieMingFragment does. While sharePopup is showing, any touch or the back key closes
 * it instead of reaching the screen.
 */
package com.velnotor.naming.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velnotor.naming.R;
import com.velnotor.naming.ui.widgets.BottomBar;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity
        implements MainFragment.OnFragmentInteractionListener,
        JieMingFragment.FragmentInteractionListener, OrderFragment.OnFragmentInteractionListener,
        MyFragment.OnMyFragmentInteractionListener, View.OnClickListener {
    private BottomBar bottomBar;

    private SharePopupWindow sharePopup;

    /**
     * Adds the tabs in display order and calls build() only after every addItem, then sets up the
     * title bar. sharePopup is created last, which is why the touch and back handlers check it for
     * null.
     */
    private void initBottomBar() {
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        bottomBar.setContainerId(R.id.fragment_container);
        bottomBar.setColors("#cbcbcb", "#000000");
        bottomBar.addItem(MainFragment.class,
                "起名",
                R.mipmap.home,
                R.mipmap.home_hl);
        bottomBar.addItem(JieMingFragment.class,
                "解名",
                R.mipmap.service,
                R.mipmap.service_hl);
        bottomBar.addItem(OrderFragment.class,
                "订单",
                R.mipmap.order,
                R.mipmap.order_hl);
        bottomBar.addItem(MyFragment.class,
                "我的",
                R.mipmap.user,
                R.mipmap.user_hl);
        bottomBar.build();
        View titleView = findViewById(R.id.tv_title_bar);
        // INVISIBLE hides the back arrow but keeps its space in the title bar. Tapping the title
        // text opens sharePopup.
        titleView.findViewById(R.id.tv_title_bar_back).setVisibility(View.INVISIBLE);
        TextView mainTitleView = (TextView) titleView.findViewById(R.id.tv_title_bar_text);
        mainTitleView.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.mipmap.share_right_arrow);
        mainTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        mainTitleView.setCompoundDrawablePadding(1);
        mainTitleView.setOnClickListener(this);
        sharePopup = new SharePopupWindow(this, getWindow().getDecorView());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false swallows the touch that closed the popup, so it does not also reach the
        // view underneath.
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back first closes sharePopup. The activity handles back only once the popup is closed.
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_title_bar_text:
                // The null check covers a click arriving before initBottomBar has created the
                // popup.
                if (sharePopup != null) {
                    sharePopup.show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        initBottomBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
}
