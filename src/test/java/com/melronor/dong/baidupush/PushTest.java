/*
 * Checks under Robolectric that pushed link, image and shortcut messages become a notification or
 * a shortcut broadcast carrying the pushed URL and icon. It also checks that bind results reach
 * BackgroundService, that custom notifications keep the caller's settings, and that bad messages
 * post nothing. The PushExample helpers push messages, run queued services and read posted
 * notifications. A PNG written to a temporary folder serves as the icon or image.
 */
package com.melronor.dong.baidupush;

import static com.melronor.dong.baidupush.PushExample.link;
import static com.melronor.dong.baidupush.PushExample.posted;
import static com.melronor.dong.baidupush.PushExample.push;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RemoteViews;

import air.com.melronor.PartyDressUp.GetVersionCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newNotificationUtil() throws Exception {
        // NotificationUtil keeps a static instance, and clearing it by reflection before each test
        // stops one test's settings, such as a ticker, from carrying into the next.
        Field instance = NotificationUtil.class.getDeclaredField("notificationUtil");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** a 7x3 PNG file, as a file: URL */
    private String png() throws Exception {
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 7x3 bitmap; its width of 7 is what the icon checks look for to prove the
            // pushed file was actually loaded.
            Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    private int iconWidth(Notification n) {
        // Inflates the notification's RemoteViews to read the bitmap set on the standard icon
        // view.
        ImageView icon = n.contentView.apply(app, null).findViewById(android.R.id.icon);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void versionIsPrinted() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out));
        GetVersionCode.main(new String[0]);
        System.setOut(stdout);
        // trim drops surrounding whitespace such as a trailing line break before comparing.
        assertEquals("1.0.3", out.toString().trim());
    }

    @Test
    public void launchStartsServiceWithBind() {
        BackgroundService.launchBaiduPushService(app, "apiKey");
        // runServices idles the looper, so the bind broadcast posted by PushManager is delivered
        // and the first started service carries the onBind Bundle.
        Bundle bind = PushExample.runServices(app).get(0).getBundleExtra("MessageReceiver.onBind");
        assertEquals(0, bind.getInt("errorCode"));
        assertNotNull(bind.getString("channelId"));
    }

    @Test
    public void linkMessagePostsNotification() throws Exception {
        push(app, "{\"link\": {\"icon\": \"" + png() + "\", \"title\": \"Party\", \"content\": \"Dresses\", \"url\": \"http://example.com/a\"}}");
        Notification n = posted(app).get(0);
        assertEquals("Party", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Dresses", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(7, iconWidth(n));
        assertEquals(Uri.parse("http://example.com/a"), link(n));
    }

    @Test
    public void imageMessagePostsBigPicture() throws Exception {
        push(app, "{\"image\": {\"image\": \"" + png() + "\", \"url\": \"http://example.com/b\"}}");
        Notification n = posted(app).get(0);
        assertEquals("notification_big_picture", app.getResources().getResourceEntryName(n.contentView.getLayoutId()));
        assertEquals(Uri.parse("http://example.com/b"), link(n));
    }

    @Test
    public void shortcutMessageInstallsShortcut() throws Exception {
        push(app, "{\"shortcut\": {\"icon\": \"" + png() + "\", \"name\": \"Party\", \"url\": \"http://example.com/c\"}}");
        // Index 1 is used because index 0 is the message broadcast that push itself sent.
        Intent sent = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
        assertEquals("Party", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(Uri.parse("http://example.com/c"), ((Intent) sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getData());
        assertEquals(7, ((Bitmap) sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
    }

    @Test
    public void customNotificationKeepsCallersSettings() {
        RemoteViews views = new RemoteViews(app.getPackageName(), android.R.layout.simple_list_item_1);
        NotificationUtil util = NotificationUtil.getInstance(app);
        util.setTicker("Ticker");
        util.createCustomNotification(views, new Intent(), android.R.drawable.stat_notify_chat, "1");
        Notification n = posted(app).get(0);
        assertEquals("Ticker", n.tickerText);
        // assertSame shows the RemoteViews object passed in is posted as given, not rebuilt.
        assertSame(views, n.contentView);
    }

    @Test
    public void mistakesPostNothing() throws Exception {
        String unreadable = tmp.newFile().toURI().toString();
        // This link has no url, and the next two pushes are not JSON and an empty image file, so
        // none of the three may post anything.
        push(app, "{\"link\": {\"icon\": \"" + png() + "\", \"title\": \"T\", \"content\": \"C\"}}");
        push(app, "not JSON");
        push(app, "{\"image\": {\"image\": \"" + unreadable + "\", \"url\": \"http://example.com/b\"}}");
        assertTrue(posted(app).isEmpty());
        // With an unreadable icon the notification is still posted, but its icon is not the
        // 7-pixel test image.
        push(app, "{\"link\": {\"icon\": \"" + unreadable + "\", \"title\": \"T\", \"content\": \"C\", \"url\": \"http://example.com/a\"}}");
        assertNotEquals(7, iconWidth(posted(app).get(0)));
    }
}
