/*
 * Broadcast receiver whose onReceive only compares the incoming intent's action with a fixed
 * action string and keeps no state.
 */
package com.velnotor.naming.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WechatPayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
       "action_wecaht_pay".equals(intent.getAction());
    }

}
