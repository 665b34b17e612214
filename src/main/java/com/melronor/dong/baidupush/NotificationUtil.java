/*
 * Posts notifications through one shared NotificationCompat builder and NotificationManager.
 * getInstance creates the object once from the first context it is given, and later contexts are
 * ignored. createBigPicNotification fills a layout resource with a bitmap and hands it to
 * createCustomNotification. showNotificationA instead builds a Notification directly and swaps its
 * icon through reflection. Both paths end in notifyNotification, which posts under a counter id
 * and then increments it, so each notification adds a new entry instead of replacing the previous
 * one.
 */
package com.melronor.dong.baidupush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.lang.reflect.Field;

public class NotificationUtil {
    /**
     * Reused for every builder-based notification, so a value set by any setter stays in effect
     * for all later ones until it is changed.
     */
    private NotificationCompat.Builder cBuilder;
    private NotificationManager nm;
    private Context mContext;
    /**
     * Holds the most recently built notification; notifyNotification posts whatever is here, so it
     * must be assigned first.
     */
    private Notification notification;
    /**
     * Starts at 1 and grows by one per post, so the second notification uses id 2, the third id 3,
     * and so on.
     */
    private int notificationId = 1;
    private static NotificationUtil notificationUtil = null;
    /**
     * Fixed at construction as the uptime in milliseconds cast to int, so every PendingIntent made
     * by setContentIntent shares this request code.
     */
    int requestCode = (int) SystemClock.uptimeMillis(); // 获得当前CPU运行的毫秒数
    private NotificationUtil(Context context) {
        mContext = context;
        nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        cBuilder = new NotificationCompat.Builder(mContext);
    }

    /**
     * 获取通知的单例
     * 
     * @param context
     * @return
     */
    public static NotificationUtil getInstance(Context context) {
        // Creates the instance only on the first call; the context given then is kept for the life
        // of the process.
        if (notificationUtil == null) {
            notificationUtil = new NotificationUtil(context);
        }
        return notificationUtil;
    }

    /**
     * 设置通知图标
     * 
     * @param icon
     */
    public void setSmallIcon(int icon) {
        cBuilder.setSmallIcon(icon);
    }

    /**
     * 设置通知Ticker
     * 
     * @param ticker
     */
    public void setTicker(String ticker) {
        cBuilder.setTicker(ticker);
    }

    /**
     * 设置通知上的标题
     * 
     * @param title
     */
    public void setContentTitle(String title) {
        cBuilder.setContentTitle(title);
    }

    /**
     * 设置通知内容
     * 
     * @param text
     */
    public void setContentText(String text) {
        cBuilder.setContentText(text);
    }

    /**
     * 设置是否允许通知在点击之后消失
     * 
     * @param isAutoCancel
     */
    public void setAutoCancle(boolean isAutoCancel) {
        cBuilder.setAutoCancel(isAutoCancel);
    }

    /**
     * 设置通知类型,默认是呼吸灯,震动,声音
     * 
     * @param defalut
     */
    public void setDefaults(int defalut) {
        cBuilder.setDefaults(defalut);
    }

    /**
     * 设置点击通知以后的的处理Activity
     * 
     * @param intent
     */
    public void setContentIntent(Intent intent) {
        // Wraps the intent so that tapping the notification starts an Activity, using the
        // instance's fixed requestCode.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, requestCode, intent, 0);
        cBuilder.setContentIntent(pIntent);
    }

    /**
     * 创建自定义的通知
     * 
     * @param remoteViews
     */
    public void createCustomNotification(RemoteViews remoteViews, Intent intent, int smallIcon,
            String type) {
        // Maximum priority asks the system to show the notification prominently, and DEFAULT_ALL
        // adds the default sound, vibration and light.
        cBuilder.setPriority(Notification.PRIORITY_MAX);
        setContentIntent(intent);
        cBuilder.setContent(remoteViews);
        cBuilder.setSmallIcon(smallIcon);
        cBuilder.setDefaults(Notification.DEFAULT_ALL);
        notification = cBuilder.build();
        // Assigns the views directly on the built notification as well as through setContent. The
        // auto-cancel flag makes a tap dismiss the notification.
        notification.contentView = remoteViews;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notifyNotification();
    }

    /**
     * 创建带有大图的自定义通知
     * 
     * @param intent
     * @param smallIcon
     * @param bm
     * @param type
     */
    public void createBigPicNotification(Intent intent, int smallIcon, Bitmap bm, String type) {
        Resources resource = mContext.getResources();
        String pkgName = mContext.getPackageName();
        // Looks up the layout notification_big_picture and the view id ivBigPicture by name in
        // this app's resources; getIdentifier returns 0 when a name is missing.
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), resource.getIdentifier(
                "notification_big_picture", "layout", pkgName));
        remoteViews.setImageViewBitmap(resource.getIdentifier("ivBigPicture", "id", pkgName), bm);
        createCustomNotification(remoteViews, intent, smallIcon, type);
    }

    /**
     * 创建方法A的展示
     * @param title
     * @param text
     * @param url
     * @param bitmap
     * @param type
     */
    public void showNotificationA(String title, String text, String url, Bitmap bitmap, String type) {
        long when = System.currentTimeMillis();
        // 创建notification
        int resId = mContext.getResources().getIdentifier("icon", "drawable",  mContext.getPackageName());
        // Uses the app's drawable named icon if it exists, and otherwise falls back to the system
        // chat icon.
        if (0 != resId) {
            // The empty string means the notification shows no ticker text.
            notification = new Notification(resId, "", when);
        }else {
            notification = new Notification(android.R.drawable.stat_notify_chat, "", when);
        }

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        // 设置点击之后的Activity
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);

        // Uses request code 0 here rather than the instance's requestCode.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        notification.contentIntent = contentIntent;
        // setLatestEventInfo fills contentView with the platform's standard layout, which the
        // reflection below edits.
        notification.setLatestEventInfo(mContext, title, text, contentIntent);
        try {
            Class<?> idClass;
            // Reads the platform's internal R.id.icon value by reflection, which names the icon
            // view in that standard layout. If any reflection step fails, the error is printed and
            // the notification is still posted with its default icon.
            idClass = Class.forName("com.android.internal.R$id");
            Field field = idClass.getField("icon");
            field.setAccessible(true);
            int id_icon = field.getInt(null);
            // The bitmap replaces the icon only when contentView exists and the download
            // succeeded.
            if( notification.contentView != null ) {
                if( bitmap != null ) {
                    notification.contentView.setImageViewBitmap(id_icon, bitmap);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        notifyNotification();
    }

    // 通知
    private void notifyNotification() {
        // Posting under a fresh id each time keeps earlier notifications on screen.
        nm.notify(notificationId, notification);
        notificationId++;
    }
}
