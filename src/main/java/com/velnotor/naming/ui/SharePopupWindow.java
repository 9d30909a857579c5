/*
 * Shows a full-width popup anchored to the bottom of the screen, with two buttons that share the
 * same webpage through WXApiHelper. show dims the activity window to half alpha. Closing the
 * popup, whether through a button or dismiss(), restores full alpha through the dismiss listener.
 */
package com.velnotor.naming.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.velnotor.naming.R;
import com.velnotor.naming.util.ServerUrls;
import com.velnotor.naming.wxapi.WXApiHelper;

public class SharePopupWindow implements View.OnClickListener {

    private Activity activity;
    private PopupWindow popupWindow;
    private View contentView;

    private View anchorView;

    private LayoutInflater inflater;

    public SharePopupWindow(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
        inflater = LayoutInflater.from(activity);
        initView();
        // MATCH_PARENT width combined with Gravity.BOTTOM in show makes the popup span the
        // screen's bottom edge.
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Restores window alpha whichever way the popup is closed.
        popupWindow.setOnDismissListener(new SharePopupDismissListener());
        // ShareAnimStyle supplies the enter and exit animations.
        popupWindow.setAnimationStyle(R.style.ShareAnimStyle);
    }

    class SharePopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            setBackgroundAlpha(1f);
        }
    }

    private void initView() {
        contentView = inflater.inflate(R.layout.dialog_share, null);

        // Both buttons route to onClick here, which tells them apart by view id.
        contentView.findViewById(R.id.btn_share_to_we_chat_session).setOnClickListener(this);
        contentView.findViewById(R.id.btn_share_to_we_chat_friend).setOnClickListener(this);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            setBackgroundAlpha(1f);
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void show() {
        // The guard keeps a second show call from stacking another dim.
        if (popupWindow != null && !popupWindow.isShowing()) {
            onPreShow();
            popupWindow.showAtLocation(
                    anchorView, Gravity.BOTTOM, 0, 0);
            setBackgroundAlpha(0.5f);
        }
    }

    private void onPreShow() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons share the same page and texts; only the scene differs, moments for
            // the friend button and a chat for the session button. The popup closes right after
            // the share call.
            case R.id.btn_share_to_we_chat_friend:
                WXApiHelper.shareWebpage(ServerUrls.baseUrl, activity.getString(R.string.prize_default_description), "分享赢大礼", SendMessageToWX.Req.WXSceneTimeline);
                dismiss();
                break;
            case R.id.btn_share_to_we_chat_session:
                WXApiHelper.shareWebpage(ServerUrls.baseUrl, activity.getString(R.string.prize_default_description), "分享赢大礼", SendMessageToWX.Req.WXSceneSession);
                dismiss();
                break;
            // No other view registers this listener, so this branch is reached only for unexpected
            // ids.
            default:
                break;

        }
    }

    /**
     * Sets alpha on the activity window behind the popup; 0.5 dims it and 1 restores it.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
