package com.umeng.commonsdk;

import android.content.Context;

import com.velnotor.naming.log.NamingLog;

/**
 * Plain stand-in for the Umeng analytics SDK's UMConfigure, which this machine cannot have: init
 * only logs its values and sends nothing anywhere.
 */
public class UMConfigure {
    /**
     * pushSecret is neither used nor logged here, whereas the real UMConfigure.init keeps it for
     * Umeng push.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        NamingLog.log("UMConfigure.init " + context.getPackageName() + " deviceType=" + deviceType);
    }
}
