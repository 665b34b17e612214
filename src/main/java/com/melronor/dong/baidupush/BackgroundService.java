/*
 * Handles push messages off the main thread. The static starters put a bundle into an intent and
 * start the service, and onHandleIntent picks one handler by which key the bundle carries. Each
 * handler parses a JSON string and downloads an image over the network. It then either posts a
 * notification through the shared NotificationUtil instance or broadcasts a launcher shortcut
 * request. launchBaiduPushService starts the Baidu push client with an app key and turns on its
 * debug logging. Malformed JSON is printed and the message dropped, while a failed download only
 * leaves the bitmap null.
 */
package com.melronor.dong.baidupush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundService extends IntentService {
	
	/**
	 * Puts the bundle under the onBind extra key and starts the service; startService queues the
	 * intent for onHandleIntent.
	 */
	public static void startWithBind(Context context, Bundle bundle) {
		Intent intent = new Intent(context, BackgroundService.class);
	    intent.putExtra("MessageReceiver.onBind", bundle);
	    context.startService(intent);
    }
	
	/**
	 * Puts the bundle under the onMessage extra key, which is the key onHandleIntent reads, and
	 * starts the service.
	 */
	public static void startWithMessage(Context context, Bundle bundle) {
		Intent intent = new Intent(context, BackgroundService.class);
	    intent.putExtra("MessageReceiver.onMessage", bundle);
	    context.startService(intent);
    }

    public BackgroundService() {
    	// IntentService uses this name to label its worker thread.
    	super("HandleIntent");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    /**
     * Uses the application context, so the push client keeps no shorter-lived context such as an
     * Activity.
     */
    public static void launchBaiduPushService(Context context, String APPKey) {
    	PushManager.startWork(context.getApplicationContext(),
                0, 
                APPKey);
        // 打开Push的debug模式
        PushSettings.enableDebugMode(context.getApplicationContext(), true);	
    }

	/**
	 * Runs on the IntentService worker thread, one intent at a time, so the blocking downloads
	 * below do not stall the UI. Only the first matching key is handled, in the order link, image,
	 * shortcut; a bundle with both link and image keys shows only the link notification.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent.hasExtra("MessageReceiver.onMessage")) {
    		Bundle bundle = intent.getBundleExtra("MessageReceiver.onMessage");
			
			if(bundle.containsKey("link")) {
				handleLinkMessage(bundle.getString("link"));
			}else if(bundle.containsKey("image")) {
				handleImageMessage(bundle.getString("image"));
			}else if(bundle.containsKey("shortcut")) {
				handleShortcutMessage(bundle.getString("shortcut"));
			}
		}
	}
	
	/**
     * 消息显示的类型的处理
     * 
     * @param message
     */
    private void handleLinkMessage(String message) {
        try {
            JSONObject jsonObj = new JSONObject(message);
            // All four fields must be present or nothing is shown. For example, a message with
            // icon, title "Hi", content and url posts a notification titled "Hi" whose tap opens
            // that url.
            if (jsonObj.has("icon") && jsonObj.has("title")
                    && jsonObj.has("content") && jsonObj.has("url")) {
                String icon = jsonObj.getString("icon");
                String title = jsonObj.getString("title");
                String content = jsonObj.getString("content");
                String url = jsonObj.getString("url");
                String type = "1";
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(message)) {
                    // Blocks on the network; if the download fails the bitmap stays null and the
                    // notification is still posted with its default icon.
                    bitmap = downloadImage(icon);
                }
                // Passes this service as context, but the singleton keeps whichever context
                // reached getInstance first.
                NotificationUtil.getInstance(BackgroundService.this).showNotificationA(title, content, url, bitmap, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void handleImageMessage(String  message) {
        try {
            JSONObject jsonObj = new JSONObject(message);
            // Both image and url keys must exist, and an empty image URL posts nothing.
            if (jsonObj.has("image") && jsonObj.has("url")) {
                String imgUrl = jsonObj.getString("image");
                String url = jsonObj.getString("url");
                String type = "1";
                if (!TextUtils.isEmpty(imgUrl)) {
                    Bitmap bitmap = downloadImage(imgUrl);
                    // With an empty url the intent gets no action or data.
                    Intent intent = new Intent();
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                    }
                    // A failed image download means no notification at all, unlike the link case.
                    if (bitmap != null) {
                        // Looks up a drawable named icon in this app's package; getIdentifier
                        // returns 0 when none exists, and then the system chat icon is used.
                        int resId = getResources().getIdentifier("icon",
                                "drawable", getPackageName());
                        if (0 != resId) {
                            NotificationUtil.getInstance(getApplicationContext()).createBigPicNotification(intent, resId, bitmap, type);
                        } else {
                            NotificationUtil.getInstance(getApplicationContext()).createBigPicNotification(intent, android.R.drawable.stat_notify_chat, bitmap, type);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void handleShortcutMessage(String message) {
        try {
            JSONObject jsonObj = new JSONObject(message);
            if (jsonObj.has("icon") && jsonObj.has("name") && jsonObj.has("url")) {
                String icon = jsonObj.getString("icon");
                String name = jsonObj.getString("name");
                String url = jsonObj.getString("url");
                Bitmap bitmap = null;
                // An empty icon string skips the download, and the shortcut is requested with a
                // null icon.
                if (!TextUtils.isEmpty(icon)) {
                    bitmap = downloadImage(icon);
                }
                createShortcut(getApplicationContext(), name, url, bitmap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 创建快捷方式
     * 
     * @param context
     * @param name
     * @param url
     * @param bitmap
     */
    private void createShortcut(Context context, String name, String url, Bitmap bitmap) {
        // Launchers that listen for this broadcast add the shortcut; the request carries a name, a
        // view intent for the url and a bitmap icon.
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // 不允许重复创建
        addShortcutIntent.putExtra("duplicate", false);
        // 指定Action
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // Tapping the shortcut fires this ACTION_VIEW intent, which opens the url in whatever app
        // handles it.
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        // 发送Intent消息
        context.sendBroadcast(addShortcutIntent);
    }

    private Bitmap downloadImage(String imgUrl) {
        Bitmap bitmap = null;
        try {
            // The URL constructor throws MalformedURLException for a string with no known
            // protocol. openStream connects and decodeStream reads the whole body, returning null
            // if the bytes are not an image.
            URL url = new URL(imgUrl);
            url.openConnection();
            bitmap = BitmapFactory.decodeStream(url.openStream());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null on any failure, and each caller copes with a null bitmap.
        return bitmap;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
