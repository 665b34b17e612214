/*
 * Forwards Baidu push callbacks to BackgroundService as Bundles. A bind result is copied field by
 * field under fixed keys. A pass-through message is parsed as a JSON object, and each top-level
 * key becomes one string entry.
 */
package com.melronor.dong.baidupush;

import android.content.Context;
import android.os.Bundle;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends PushMessageReceiver {

    /**
     * 绑定结果交给BackgroundService
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId) {
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", errorCode);
        bundle.putString("appid", appid);
        bundle.putString("userId", userId);
        bundle.putString("channelId", channelId);
        bundle.putString("requestId", requestId);
        BackgroundService.startWithBind(context, bundle);
    }

    /**
     * 透传消息: 每个类型(link, image, shortcut)交给BackgroundService
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        try {
            JSONObject jsonObj = new JSONObject(message);
            Bundle bundle = new Bundle();
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Android's org.json getString turns a nested object into its JSON text, so
                // {"link": {...}} arrives as key link holding that inner object's text.
                bundle.putString(key, jsonObj.getString(key));
            }
            BackgroundService.startWithMessage(context, bundle);
        } catch (JSONException e) {
            // A message that is not a JSON object is dropped here, and BackgroundService is not
            // started for it.
            e.printStackTrace();
        }
    }
}
