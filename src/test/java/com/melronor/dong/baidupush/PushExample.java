/*
 * Drives the push flow under Robolectric without a device. It starts the push service with a key
 * and runs each queued service Intent through BackgroundService by hand. If a message property is
 * given, it broadcasts that message as the push server would. It then prints each posted
 * notification and each shortcut install broadcast. PushTest reuses the static helpers.
 */
package com.melronor.dong.baidupush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动Push: 做应用(AIR)和Push服务器的部分, 打印Android会显示的内容.
 * mvn -q test -Dtest=PushExample -Dkey=<API key> -Dmessage='<push message JSON>'
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    /** 把Robolectric记下的service intent交给BackgroundService */
    static List<Intent> runServices(Application app) {
        // Idling the main looper first delivers Handler posts and pending broadcasts, so the bind
        // broadcast reaches MessageReceiver and its service start is recorded before the loop
        // reads the queue.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<Intent>();
        // Robolectric only records startService calls, so each recorded Intent gets a freshly
        // created service that handles it directly; the loop stops when the queue yields null.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(BackgroundService.class, intent).create().get().onHandleIntent(intent);
            started.add(intent);
        }
        return started;
    }

    /** 像Push服务器一样发送消息 */
    static void push(Application app, String message) {
        // Uses the action and extra key the receiver reads, and restricts delivery to this app's
        // package.
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .setPackage(app.getPackageName()).putExtra("message_string", message));
        runServices(app);
    }

    static List<Notification> posted(Application app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** 点击通知后查看的链接 */
    static Uri link(Notification n) {
        // The URL is the data of the Intent saved inside the notification's content PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent().getData();
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        BackgroundService.launchBaiduPushService(app, System.getProperty("key"));
        for (Intent started : runServices(app)) {
            System.out.println("bind: " + started.getBundleExtra("MessageReceiver.onBind"));
        }
        if (System.getProperty("message") != null) {
            push(app, System.getProperty("message"));
        }
        Resources res = app.getResources();
        List<String> shown = new ArrayList<String>();
        for (Notification n : posted(app)) {
            // A layout id from the app's own package marks a custom view such as the big-picture
            // one; otherwise the title and text extras describe it.
            int layout = n.contentView == null ? 0 : n.contentView.getLayoutId();
            String what = layout != 0 && app.getPackageName().equals(res.getResourcePackageName(layout))
                    ? "layout=" + res.getResourceEntryName(layout)
                    : "title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
            shown.add("notification: " + what + " link=" + link(n));
        }
        // Shortcuts are not notifications, so they are picked out of the sent broadcasts by the
        // launcher install action.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                Intent view = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                shown.add("shortcut: name=" + sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + " link=" + view.getData());
            }
        }
        System.out.println(shown.isEmpty() ? "nothing posted" : String.join("\n", shown));
    }
}
