/*
 * Stand-in for Baidu Push's client SDK (com.baidu.android.pushservice), which no registry serves.
 * There is no push server here: startWork answers at once with a bind result made for this start,
 * broadcast to the calling app's own package as the SDK does after registering.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        final Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        bind.setPackage(context.getPackageName());
        bind.putExtra("method", "method_bind");
        bind.putExtra("error_msg", 0);
        bind.putExtra("app_id", UUID.nameUUIDFromBytes(apiKey.getBytes()).toString());
        bind.putExtra("user_id", UUID.randomUUID().toString());
        bind.putExtra("channel_id", UUID.randomUUID().toString());
        bind.putExtra("request_id", UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (PushSettings.debug) {
                    Log.d("PushManager", "bind: " + bind.getExtras());
                }
                context.sendBroadcast(bind);
            }
        });
    }
}
