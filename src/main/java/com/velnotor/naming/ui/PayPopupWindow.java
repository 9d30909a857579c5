/*
 * Shows a centred purchase popup that lists goods, creates an order for the chosen one and hands
 * the server's order data to WXApiHelper.pay. setGoodsList must run before the confirm button can
 * do anything, because it fills goodsList and builds the ChoiceAdapter that holds the selected
 * row. While the popup is showing, the activity window is dimmed to half alpha, and any dismissal
 * restores it. The order reply reaches payCallback, which parses the JSON, stores outTradeNo in
 * AppConfig on success, and returns to the UI thread to dismiss the popup or show a toast.
 */
package com.velnotor.naming.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.velnotor.naming.R;
import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.api.UserSession;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.Price;
import com.velnotor.naming.result.ResultCode;
import com.velnotor.naming.ui.adapter.ChoiceAdapter;
import com.velnotor.naming.util.AnalyticsEvents;
import com.velnotor.naming.util.AppConfig;
import com.velnotor.naming.wxapi.WXApiHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPopupWindow implements View.OnClickListener {
    private Activity activity;
    private PopupWindow popupWindow;
    private View contentView;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ChoiceAdapter adapter;
    /**
     * Filled only by setGoodsList, and this same list instance is handed to each new
     * ChoiceAdapter.
     */
    private List<Model> goodsList = new ArrayList<>();


    private View anchorView;

    private LayoutInflater inflater;

    /**
     * The popup is neither focusable nor outside-touchable, so taps outside and the back key do
     * not close it; it closes through 取消, dismiss() or a successful order.
     */
    public PayPopupWindow(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
        inflater = LayoutInflater.from(activity);
        initView();
        // WRAP_CONTENT in both directions sizes the popup to the inflated popup_pay_layout.
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The listener restores full window alpha on every dismissal path, not just the dismiss()
        // method.
        popupWindow.setOnDismissListener(new PayPopupDismissListener());
    }


    private void initView() {
        contentView = inflater.inflate(R.layout.popup_pay_layout, null);

        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);

        recyclerView = contentView.findViewById(R.id.i_recycler_view);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        contentView.findViewById(R.id.bt_ok).setOnClickListener(this);
    }

    class PayPopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            setBackgroundAlpha(1f);
        }
    }

    public void show() {
        // The guard stops a second show from re-dimming the window or reporting the popup event
        // twice.
        if (popupWindow != null && !popupWindow.isShowing()) {
            onPreShow();
            popupWindow.showAtLocation(
                    anchorView, Gravity.CENTER, 0, 0);
            // The alpha applies to the whole activity window behind the popup, so 0.5 dims
            // everything but the popup.
            setBackgroundAlpha(0.5f);
            AnalyticsEvents.reportBuyDialogPopup();
        }
    }

    private void onPreShow() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_ok) {
            // A non-empty list means setGoodsList ran, so adapter is non-null here. Every entry must
            // be a Price, or the cast fails.
            if (goodsList != null && goodsList.size() > 0) {
                // The id goes through intValue and then String.valueOf, so a goods id of 12 is
                // sent as "12". The reply arrives in payCallback.
                NamingApi.createOrder(String.valueOf(((Price) goodsList.get
                        (adapter.getSelectedPosition())).getGoodsId().intValue()), UserSession.getInstance().getUserId(), payCallback);
            }
            // Reported on every confirm tap, including taps where goodsList is empty and no order
            // is sent.
            AnalyticsEvents.reportBuyBtnClick();
        } else if (v.getId() == R.id.btn_cancel) {
            dismiss();
        }
    }

    /**
     * Each call replaces the list contents and builds a fresh adapter, so any earlier selection is
     * dropped in favour of the new adapter's initial one.
     */
    public void setGoodsList(List<Model> models) {
        goodsList.clear();
        goodsList.addAll(models);
        if (goodsList != null) {
            adapter = new ChoiceAdapter(goodsList);
            adapter.setOnItemClickListener(new ChoiceAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The selection lives in the adapter. notifyDataSetChanged redraws every row,
                    // so both the old and the new selected row update.
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }


    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Does nothing when already hidden. The dismiss listener also sets alpha back to 1.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            setBackgroundAlpha(1f);
        }
    }


    /**
     * Writes the alpha into the activity window's attributes; 1 is fully opaque and 0.5 is half
     * transparent.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    private Callback payCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // A network failure is only logged, and the popup stays open for another try.
            e.printStackTrace();
            NamingLog.log("e = " + e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                // The response body can be read as a string only once, so the logged and parsed
                // text share resStr.
                String resStr = response.body().string();
                NamingLog.log("res = " + resStr);
                if (resStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(resStr);
                        // optInt yields 0 instead of throwing when "code" is missing or not
                        // numeric. The value is then matched against the ResultCode constants.
                        int code = jsonObject.optInt("code");
                        if (ResultCode.SUCCESS.getCode() == code) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                NamingLog.log("jsonBodyStr=" + data.toString());
                                // optString stores the trade number in static AppConfig so later
                                // code can refer to this order.
                                AppConfig.outTradeNo = data.optString("outTradeNo");
                                WXApiHelper.pay(data);
                            }
                            // The popup closes on any success code, even when "data" is absent and
                            // no payment is started. runOnUiThread is used because dismiss touches
                            // views.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            });

                        } else if (ResultCode.NAME_EMPTY.getCode() == code) {
                            // A NAME_EMPTY reply keeps the popup open and shows a toast. Other
                            // codes leave both the popup and the UI unchanged.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, R.string.hint_name_empty, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed, with no message to the user.
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

}
